/*
 * Drives one on-screen buff effect chosen by effectId: the constructor picks sprites and seeds the
 * particle list, update advances the particles once per call, and render plus renderOffset draw
 * them relative to a screen point. Every switch branches on the same effectId, so a new id needs
 * matching cases in the constructor, update and both render methods. setDuration should be called
 * before update, because update sets finished once Client.currentTime minus startTime exceeds
 * duration, and both stay 0 until then. For id 2054, render records the screen point in
 * anchorX/anchorY, which update then uses as the spawn origin.
 */
package game7;

/**
 * 可显示的buff
 */
public final class BuffEffect {
	public short effectId;
	public int duration;
	/**
	 * Primary sprite; it stays null for the smoke ids 1019–1023 and for 2053, which draw with
	 * color and frameSets instead.
	 */
	private Sprite frames;
	/**
	 * Second sprite, set only for 2010 (variant 1 particles) and 2054 (variant 0 particles).
	 */
	private Sprite secondaryFrames;
	/**
	 * Used only by 2053; render draws frame 0 of the chosen sprite, and renderOffset draws frame
	 * 1.
	 */
	private Sprite[] frameSets;
	/**
	 * Defaults to 0; several ids start at -1, and 2017 flips it between -1 and 0 in update.
	 */
	public byte state;
	/**
	 * Game ticks per animation frame; the constructor replaces the initial 1 with 6 before any
	 * case overrides it.
	 */
	private byte frameStep = 1;
	/**
	 * Added to screenY by the single-sprite branches of render; set by the constructor or by
	 * alignToTarget.
	 */
	private int yOffset;
	/**
	 * Only for 2054: the last screen position given to render, used as the spawn point in update
	 * and spawnParticles.
	 */
	private int 	 anchorX;
	private int 	 anchorY;
	/**
	 * Counts update calls for 2028, 2032 and 2054; it drives their spawn schedules.
	 */
	private int 	 tick;
	/**
	 * Order in which frames play; 2042 uses 0,1,2,1 to swing back and forth.
	 */
	private int[] frameIndices;
	/**
	 * Fill color for the smoke squares of ids 1019–1023.
	 */
	private int color;
	/** buff结束为true */
	public boolean finished = false;
	public boolean hidden = false;
	private long 	startTime;
	/**
	 * 0 until tick 8 of 2054, then -25; added to anchorX on each update and copied into vy of
	 * variant 1 particles.
	 */
	private int 	 driftSpeed;
	/**
	 * Pool size for 1010–1014 and 1019–1023; a particle at an index at or past this is dropped
	 * instead of recycled.
	 */
	private int 	 maxParticles = 0;

	public ObjectList infoList = new ObjectList("MainBuff.vecInfoAtt");

	/** 粒子vector */
	private ObjectList particles = new ObjectList("MainBuff.vecEffBuff");

	public short spawnX;
	public short spawnY;
	public short baseX;
	public short baseY;

	public BuffEffect(final short effectId) {
		this.effectId = effectId;
		state = 0;
		// Default animation speed; some cases below lower it.
		frameStep = 6;

		switch (this.effectId) {
		case 1003:// 胜利

			frames = new Sprite(90, 26, 19);
			break;
		case 1002:// 动画, 用作npc, 复活点 or 传送门

			frames = new Sprite(110, 5, 5);
			// Halved when Client.isLowEnd() is true; the same split sizes the other particle
			// pools.
			final int particleCount = Client.isLowEnd() ? 6 : 12;
			for (int i = 0; i < particleCount; i++) {
				int width;
				// width is set inside the first argument, so y = 8 - nextInt(18).
				Particle particle = new Particle(RandomUtil.nextSigned((width = 22)),
						8 - RandomUtil.nextInt(width - 4));
				// A random start frame keeps the particles out of step; render adds age to it.
				particle.frame = RandomUtil.nextInt(frames.frameCount);
				// The origin is kept so update can return the particle here each time its lifetime
				// runs out.
				particle.originX = particle.x;
				particle.originY = particle.y;
				particle.vx = 0;
				particle.vy = -RandomUtil.nextBetween(2, 4);
				particle.lifetime = RandomUtil.nextBetween(15, 20);
				particles.add(particle);
			}
			break;
		case 1010:// 火焰
		case 1011:// 寒冰
		case 1012:// 暗砂
		case 1013:// 藤蔓
		case 1014:// 眩晕
			
			frames = new Sprite(176, 3, 25, 1);
			maxParticles = Client.isLowEnd() ? 8 : 16;
			for (int i = 0; i < maxParticles; i++) {
				Particle particle = new Particle();
				// initParticle sets frame, position and variant; vy -5 is set once and survives
				// later recycling.
				initParticle(particle).vy = -5;
				particles.add(particle);
			}
			break;
		case 1019:// 黑色烟雾
		case 1020:// 蓝色烟雾
		case 1021:// 绿色烟雾
		case 1022:// 橙色烟雾
		case 1023:// 红色烟雾
			// The five smoke ids share one particle setup and differ only in color.
			if (this.effectId == 1019) {
				color = -7886265;
			} else if (this.effectId == 1020) {
				color = -4816733;
			} else if (this.effectId == 1021) {
				color = -1992897;
			} else if (this.effectId == 1022) {
				color = -9466447;
			} else if (this.effectId == 1023) {
				color = -4970203;
			}
			maxParticles = Client.isLowEnd() ? 8 : 16; // 粒子数
			for (int i1 = 0; i1 < maxParticles; i1++) {
				Particle particle = new Particle();
				particle.x = RandomUtil.nextSigned(15);
				particle.y = 10 - RandomUtil.nextInt(40);
				// variant doubles as the side length in pixels of the square filled in render.
				particle.variant = 1 + RandomUtil.nextInt(3);
				particle.vy = -4;
				particles.add(particle);
			}
			break;
		case 2008:// 绿色箭雨
			frames = new Sprite(105, 5, 5);
			final int greenCount = Client.isLowEnd() ? 8 : 16;
			for (int i = 0; i < greenCount; i++) {
				Particle particle = new Particle();
				particle.frame = RandomUtil.nextInt(4);
				// Columns step by 8 pixels: i=0 gives -16, i=1 and 2 give -8, i=3 gives 0, and i=7
				// gives 16.
				particle.x = -16 + ((i % 8 + 1) / 2 << 3);
				particle.y = 0;
				// Odd particles start 50 above and carry a positive vy, opposite to the even ones.
				if ((i % 2) == 1) {
					particle.y = -50;
				}
				particle.originX = particle.x;
				particle.originY = particle.y;
				particle.vx = 0;
				if ((i % 2) == 1) {
					particle.vy = 3;
				} else {
					particle.vy = -3;
				}
				particle.lifetime = 20;
				// The second eight start at y -25 with age 10, half their lifetime, so they are
				// half a cycle out of phase; low-end clients never reach this branch.
				if (i >= 8) {
					particle.y = -25;
					particle.age = particle.lifetime / 2;
				}
				particles.add(particle);
			}
			break;
		case 2010:// 金色箭雨
			frames = new Sprite(105, 5, 5);
			secondaryFrames = new Sprite(110, 5, 5);
			final int goldCount = Client.isLowEnd() ? 8 : 16;
			for (int i = 0; i < goldCount; i++) {
				Particle particle = new Particle();
				// Pairs share a column: i=0,1 give -16, i=2,3 give -8, i=4,5 give -8, and i=6,7
				// give 0.
				particle.x = -16 + ((i / 2 + 1) / 2 << 3);
				particle.y = 0;
				if ((i % 2) == 1) {
					particle.variant = 1;
					particle.y = -50;
					// The frame is bounded by the sprite this particle will be drawn from.
					particle.frame = RandomUtil.nextInt(secondaryFrames.frameCount);
				} else {
					particle.variant = 0;
					particle.frame = RandomUtil.nextInt(frames.frameCount);
				}
				particle.originX = particle.x;
				particle.originY = particle.y;
				particle.vx = 0;
				if ((i % 2) == 1) {
					particle.vy = 5;
				} else {
					particle.vy = -5;
				}
				particle.lifetime = 10;
				particles.add(particle);
			}
			break;
		case 2018:// 绿色禁疗
			// 2018, 2019 and 2020 share one sprite; render gives each its own third of a 24-tick
			// cycle.
			state = -1;
			frameStep = 3;
			frames = new Sprite(203, 33, 24);
			break;
		case 2019:// 红色禁疗
			state = -1;
			frameStep = 3;
			frames = new Sprite(203, 33, 24);
			break;
		case 2020:// 橙色禁疗
			state = -1;
			frameStep = 3;
			frames = new Sprite(203, 33, 24);
			break;
		case 2028:// 小雪球
			frames = new Sprite(249, 42, 19);
			state = -1;
			break;
		case 2032:// 冰霜片
			frames = new Sprite(248, 40, 15);
			state = -1;
			break;
		case 2035:// 天使降临
			frames = new Sprite(308, 43, 30);
			frameStep = 2;
			state = -1;
			break;
		case 2042:// 蓝色禁魔
			frames = new Sprite(250, 57, 57);
			frameStep = 4;
			frameIndices = (new int[] {
			0, 1, 2, 1 });
			yOffset = 10;
			break;
		case 2017:// 睡眠
			frameStep = 2;
			yOffset = 5;
			frames = new Sprite(180, 32, 63);
			break;
		case 2053:// 头顶三颗星
			// Six sprites are cycled through frameIndices, which plays them in order.
			frameSets = new Sprite[] { new Sprite(360, 32, 40),
					new Sprite(361, 32, 40), new Sprite(362, 32, 40),
					new Sprite(363, 32, 40), new Sprite(364, 32, 40),
					new Sprite(365, 32, 40), };
			frameStep = 2;
			state = -1;
			frameIndices = (new int[] { 0, 1, 2, 3, 4, 5 });
			break;
		case 2054:// 蓝色花
			// secondaryFrames must be assigned before spawnParticles reads its frameCount. The
			// first burst centres on anchor (0,0), because render has not run yet.
			frames = new Sprite(ImageLoader.load("/eff/n2.png"), 66, 15, 55, 1);
			secondaryFrames = new Sprite(ImageLoader.load("/eff/n3.png"), 67, 3, 25, 1);
			spawnParticles();
			break;
		}
	}

	/**
	 * 设置buff持续时间
	 * 
	 * @param duration 时间
	 */
	public final void setDuration(final int duration) {
		// The timer starts from the current client time, so calling this again restarts the
		// countdown.
		startTime = Client.currentTime;
		this.duration = duration;
	}

	/**
	 * 使用对象的大小指定偏移量
	 * 
	 * @param actor
	 */
	public final void alignToTarget(final Player2 actor) {
		// A null actor leaves yOffset as it was, and only ids 1002, 1003 and 2053 react. Example:
		// nameHeight 40 gives yOffset -20 + 5 = -15.
		if (actor != null) {
			switch (effectId) {
			case 1002:// 动画, 用作npc, 复活点 or 传送门
				yOffset = 0;
				break;
			case 1003:// 胜利
				yOffset = -actor.nameHeight / 2 + 5;
				break;
			case 2053:// 头顶三颗星
				yOffset = -actor.nameHeight / 2 + 5;
				break;
			}
		}
	}

	/**
	 * 渲染buff
	 * 
	 * @param graphics
	 * @param screenX  屏幕x
	 * @param screenY  屏幕y
	 */
	public final void render(final Graphics graphics, final int screenX, final int screenY) {
		switch (effectId) {
		case 1002:// 动画, 用作npc, 复活点 or 传送门
		case 2008:// 绿色箭雨
			Particle particle;
			Sprite sprite;
			for (int i = 0; i < particles.size(); i++) {
				sprite = frames;
				int a, b;
				particle = (Particle) particles.get(i);
				// Adding age animates each particle as it ages, starting from its own random
				// frame.
				sprite.drawFrame((particle.frame + particle.age) % frames.frameCount,
						(a = screenX) + particle.x, (b = screenY)
								+ particle.y, 0, 3, graphics);
			}
			break;
		case 1003:// 胜利

			sprite = frames;
			// The frame comes from the global Client.gameTick, so every instance stays in step.
			// Example: gameTick 30 with frameStep 6 gives frame 5 modulo frameCount.
			sprite.drawFrame((Client.gameTick / frameStep) % sprite.frameCount, screenX, screenY
					+ yOffset, 0, 3, graphics);
			break;
		case 1010:// 火焰
		case 1011:// 寒冰
		case 1012:// 暗砂
		case 1013:// 藤蔓
		case 1014:// 眩晕
			final int a = screenX;
			final int b = screenY;
			for (int i = 0; i < particles.size(); i++) {
				particle = (Particle) particles.get(i);
				// The sprite holds 5 frames per element. Example: 1012 has variant 3, so frame 2
				// draws index 17.
				frames.paintFrame(particle.frame + particle.variant * 5, a + particle.x, b + particle.y, 0, 3,
						graphics);
			}
			break;
		case 1019:// 黑色烟雾
		case 1020:// 蓝色烟雾
		case 1021:// 绿色烟雾
		case 1022:// 橙色烟雾
		case 1023:// 红色烟雾
			graphics.setColor(color);
			for (int i = 0; i < particles.size(); i++) {
				particle = (Particle) particles.get(i);
				graphics.fillRect(screenX + particle.x, screenY + particle.y, particle.variant, particle.variant);
			}
			break;
		case 2042:// 蓝色禁魔
			// Example: gameTick 13 with frameStep 4 gives 3 % 4 = 3, which maps through
			// frameIndices to frame 1.
			final int index = (Client.gameTick / frameStep) % frameIndices.length;
			frames.drawFrame(frameIndices[index], screenX, screenY + yOffset, 0, 33, graphics);
			break;
		case 2010:// 金色箭雨
			for (int i = 0; i < particles.size(); i++) {
				particle = (Particle) particles.get(i);
				if (particle.variant == 0) {
					frames.drawFrame((particle.frame + particle.age) % frames.frameCount, screenX + particle.x, screenY
							+ particle.y, 0, 3, graphics);
				} else {
					secondaryFrames.drawFrame((particle.frame + particle.age) % secondaryFrames.frameCount, screenX
							+ particle.x, screenY + particle.y, 0, 3, graphics);
				}
			}
			break;
		case 2018:// 绿色禁疗
			sprite = frames;
			// gameTick % 24 decides who draws: 2018 in ticks 0–7, 2020 in 8–15 and 2019 in 16–23,
			// each with its own frame pair (0/1, 2/3, 4/5). Example: gameTick 10 with frameStep 3
			// makes 2020 draw frame 2 + 3 % 2 = 3.
			if ((Client.gameTick % 24) < 8) {
				sprite.drawFrame((Client.gameTick / frameStep) % 2, screenX, screenY + yOffset, 0, 3, graphics);
			}
			break;
		case 2019:// 红色禁疗
			sprite = frames;
			if ((Client.gameTick % 24) >= 16) {
				sprite.drawFrame(4 + (Client.gameTick / frameStep) % 2, screenX, screenY + yOffset, 0, 3, graphics);
			}
			break;
		case 2020:// 橙色禁疗
			sprite = frames;
			if ((Client.gameTick % 24) >= 8 && (Client.gameTick % 24) < 16) {
				sprite.drawFrame(2 + (Client.gameTick / frameStep) % 2, screenX, screenY + yOffset, 0, 3, graphics);
			}
			break;
		case 2017:// 睡眠
			// The modulus frameCount + 1 adds one empty slot to each cycle, which draws nothing;
			// update toggles state on that slot.
			final int frameIndex = (Client.gameTick / frameStep) % (frames.frameCount + 1);
			if (frameIndex < frames.frameCount) {
				frames.drawFrame(frameIndex, screenX, screenY + yOffset, 0, 33, graphics);
			}
			break;
		case 2028:// 小雪球
			for (int i = 0; i < particles.size(); i++) {
				particle = (Particle) particles.get(i);
				if (frames.getImage() != null) {
					// Draws rows 0–9 of the particle's frame 6 pixels above point y; renderOffset
					// draws the rows from 10 on at y + 3, so the frame is split across two draw
					// passes.
					graphics.drawRegion(frames.getImage(), 0, particle.frame * frames.frameHeight, frames.frameWidth, 10, 0, screenX
							+ particle.x, (screenY + particle.y) - 9 + 3, 33);
				}
			}
			break;
		case 2032:// 冰霜片
			for (int i = 0; i < particles.size(); i++) {
				particle = (Particle) particles.get(i);
				if (frames.getImage() != null) {
					graphics.drawRegion(frames.getImage(), 0, particle.frame * frames.frameHeight, frames.frameWidth, 8, 0, screenX
							+ particle.x, (screenY + particle.y) - 7 + 3, 33);
				}
			}
			break;
		case 2035:// 天使降临
			sprite = frames;
			sprite.drawFrame((Client.gameTick / frameStep) % sprite.frameCount, screenX, screenY + yOffset, 0, 3, graphics);
			break;
		case 2053:// 头顶三颗星
			final int imgIndex = (Client.gameTick / frameStep) % frameIndices.length;
			frameSets[frameIndices[imgIndex]].drawFrame(0, screenX, screenY + yOffset, 0, 3,
					graphics);
			break;
		case 2054:// 花
			Sprite drawImage;
			for (int i = 0; i < particles.size(); i++) {
				particle = (Particle) particles.get(i);
				if (particle.variant == 1) {
					drawImage = frames;
					// Positions here are absolute, because they were seeded from anchorX/anchorY,
					// so screenX/screenY are not added.
					drawImage.paintFrame((particle.age / 2) % frames.frameCount, particle.x, particle.y, 0, 33, graphics);
				} else if (particle.variant == 0) {
					drawImage = secondaryFrames;
					drawImage.paintFrame((particle.frame + particle.age / 2) % secondaryFrames.frameCount, particle.x, particle.y, 0, 3, graphics);
				}
			}
			// Recorded for update, which spawns new 2054 particles around this point.
			anchorX = screenX;
			anchorY = screenY;
			break;
		}
	}

	/**
	 * Second draw pass: only 2028, 2032 and 2053 draw anything here, namely the lower slices of
	 * their frames or frame 1.
	 */
	public final void renderOffset(final Graphics graphics, final int screenX, final int screenY) {
		Particle particle;
		switch (effectId) {
		case 2028:// 小雪球
			for (int i = 0; i < particles.size(); i++) {
				particle = (Particle) particles.get(i);
				if (frames.getImage() != null) {
					graphics.drawRegion(frames.getImage(), 0, particle.frame * frames.frameHeight + 10, frames.frameWidth, 9, 0, screenX
							+ particle.x, (screenY + particle.y) + 3, 33);
				}
			}
			break;
		case 2032:// 冰霜片
			for (int i = 0; i < particles.size(); i++) {
				particle = (Particle) particles.get(i);
				if (frames.getImage() != null) {
					graphics.drawRegion(frames.getImage(), 0, particle.frame * frames.frameHeight + 8, frames.frameWidth, 7, 0, screenX
							+ particle.x, (screenY + particle.y) + 3, 33);
				}
			}
			break;
		case 2053:// 头顶三颗星
			final int imageIndex = (Client.gameTick / frameStep) % frameIndices.length;
			frameSets[frameIndices[imageIndex]].drawFrame(1, screenX, screenY + yOffset, 0, 3,
					graphics);
			break;
		}
	}

	public final void update() {
		// 粒子效果更新
		switch (effectId) {
		case 1002:// 动画
		case 2008:// 绿色箭雨
		case 2010:// 金色箭雨
		{
			for (int i = 0; i < particles.size(); i++) {
				Particle particle = (Particle) particles.get(i);
				particle.update();
				// Expired particles go back to their origin with age 0, so the effect loops for as
				// long as the buff lasts; velocity is kept.
				if (particle.age >= particle.lifetime) {
					particle.age = 0;
					particle.x = particle.originX;
					particle.y = particle.originY;
				}
			}
		}
			break;
		case 1010:// 火焰
		case 1011:// 寒冰
		case 1012:// 暗砂
		case 1013:// 藤蔓
		case 1014:// 眩晕
		{
			for (int i = 0; i < particles.size(); i++) {
				Particle particle = (Particle) particles.get(i);
				Particle particle2 = particle;
				particle.x += particle2.vx;
				particle2.y += particle2.vy;
				// A particle that has risen to -90 is recycled through initParticle, which keeps
				// its vy.
				if (particle2.y <= -90) {
					if (i >= maxParticles) {
						particles.removeAt(i);
						// After removeAt, stepping back keeps the element that shifted into index
						// i from being skipped.
						i--;
					} else {
						initParticle(particle2);
					}
				}
			}
			break;
		}
		case 1019:// 黑色烟雾
		case 1020:// 蓝色烟雾
		case 1021:// 绿色烟雾
		case 1022:// 橙色烟雾
		case 1023:// 红色烟雾
			for (int i1 = 0; i1 < particles.size(); i1++) {
				Particle particle = (Particle) particles.get(i1);
				Particle particle3 = particle;
				particle.x += particle3.vx;
				particle3.y += particle3.vy;
				// Smoke recycles at -70 with a new position and size; vy stays -4.
				if (particle3.y <= -70) {
					if (i1 >= maxParticles) {
						particles.removeAt(i1);
						i1--;
					} else {
						particle3.x = RandomUtil.nextSigned(15);
						particle3.y = 10 - RandomUtil.nextInt(40);
						particle3.variant = 1 + RandomUtil.nextInt(3);
					}
				}
			}
			break;
		case 2017:// 睡眠
			// The check holds during the empty slot that render skips.
			if ((Client.gameTick / frameStep) % (frames.frameCount + 1) == frames.frameCount) {
				if (state != -1) {
					state = -1;
				} else {
					state = 0;
				}
			}
			break;
		case 2032:// 冰霜片
		case 2028:// 小雪球
			tick++;
			for (int i2 = 0; i2 < particles.size(); i2++) {
				final Particle particle = (Particle) particles.get(i2);
				// Only variant 1 particles age here, and they do not move; every 2028/2032
				// particle the code creates has variant 1.
				if (particle.variant != 1) continue;
				final Particle particle4 = particle;
				particle.age++;
				if (particle4.age >= particle4.lifetime) {
					particles.remove(particle4);
					i2--;
				}
			}
			// Spawns at the even residues of tick % 12: y climbs from 4 to -26 in steps of 6, and
			// lifetime falls from 8 to 3. Example: tick 16 gives residue 4, a particle at y -8
			// with frame 1 that lives 6 updates.
			switch (tick % 12) {
			case 0: {
				final Particle particle = new Particle();
				particle.y = 4;
				particle.frame = 0;
				particle.variant = 1;
				particle.lifetime = 8;
				particles.add(particle);
				break;
			}
			case 2: {
				final Particle particle = new Particle();
				particle.y = -2;
				particle.frame = 0;
				particle.variant = 1;
				particle.lifetime = 7;
				particles.add(particle);
				break;
			}
			case 4: {
				final Particle particle = new Particle();
				particle.y = -8;
				particle.frame = 1;
				particle.variant = 1;
				particle.lifetime = 6;
				particles.add(particle);
				break;
			}
			case 6: {
				final Particle particle = new Particle();
				particle.y = -14;
				particle.frame = 2;
				particle.variant = 1;
				particle.lifetime = 5;
				particles.add(particle);
				break;
			}
			case 8: {
				final Particle particle = new Particle();
				particle.y = -20;
				particle.frame = 3;
				particle.variant = 1;
				particle.lifetime = 4;
				particles.add(particle);
				break;
			}
			case 10: {
				final Particle particle = new Particle();
				particle.y = -26;
				particle.frame = 3;
				particle.variant = 1;
				particle.lifetime = 3;
				particles.add(particle);
				break;
			}
			}
			break;
		case 2054:// 花
			tick++;
			final int spawnInterval = 5;// 每5帧产生一次
			// This spawn follows the global Client.gameTick, not this effect's tick.
			if ((Client.gameTick % spawnInterval) == 0) {
				spawnParticles();
			}

			/* 花朵移动的距离 */
			anchorX += driftSpeed;
			// At the sixth update a single variant 1 particle is added at the anchor; render draws
			// it from frames.
			if (tick == 6) {// 释放延迟
				Particle greenClude = new Particle(anchorX, anchorY);
				greenClude.vy = 0;
				greenClude.variant = 1;
				greenClude.frame = 0;
				greenClude.lifetime = 10;// 粒子存在时间
				particles.add(greenClude);
			}
			// From tick 8 on, the anchor drifts 25 left per update, and variant 1 particles take
			// vy -25.
			if (tick == 8) {
				driftSpeed = -25;
			}

			Particle particle;
			for (int i = 0; i < particles.size(); i++) {
				particle = (Particle) particles.get(i);
				particle.update();

				if (particle.variant == 1) {
					// Set after particle.update(), so the new vy takes effect from the next
					// update.
					particle.vy = driftSpeed;
				}

				if (particle.age >= particle.lifetime) {
					particles.remove(particle);
					i--;
				}
			}

			// Extra bursts of 4 come only at ticks 2, 5 and 8.
			if (tick < spawnInterval * 2 && tick % 3 == 2) {
				for (int i = 0; i < 4; i++) {
					particle = new Particle(anchorX + RandomUtil.nextSigned(20), anchorY - RandomUtil.nextInt(30)
							+ 10);
					particle.vy = -2 - (RandomUtil.nextInt(4));
					particle.variant = 0;
					particle.frame = RandomUtil.nextInt(secondaryFrames.frameCount);
					particle.lifetime = RandomUtil.nextBetween(12, 20);
					particles.add(particle);
				}
			}
			break;
		}
		// 效果延时时间
		if (Client.currentTime - startTime > duration) {
			finished = true;
		}
	}

	/**
	 * Adds 10 rising variant 0 particles around the anchor; secondaryFrames must not be null, and
	 * it is called only from the 2054 paths.
	 */
	private void spawnParticles() {
		for (int i = 0; i < 10; i++) {
			Particle p = new Particle(anchorX + RandomUtil.nextSigned(20), anchorY - RandomUtil.nextInt(30)
					+ 10);
			p.vy = -2 - (RandomUtil.nextInt(4));
			p.variant = 0;
			p.frame = RandomUtil.nextInt(secondaryFrames.frameCount);
			p.lifetime = RandomUtil.nextBetween(12, 20);
			particles.add(p);
		}
	}

	/**
	 * Resets frame and position and picks variant from effectId, leaving vx and vy untouched; it
	 * returns the same particle so the call can be chained.
	 */
	private Particle initParticle(final Particle particle) {
		particle.frame = RandomUtil.nextInt(5);
		particle.x = RandomUtil.nextSigned(15);
		particle.y = 10 - RandomUtil.nextInt(40);
		if (effectId == 1010) {
			particle.variant = 0;
		} else if (effectId == 1011) {
			particle.variant = 1;
		} else if (effectId == 1012) {
			particle.variant = 3;
		} else if (effectId == 1013) {
			particle.variant = 2;
		} else if (effectId == 1014) {
			particle.variant = 4;
		}
		return particle;
	}
}
