/*
 * Draws and animates a visual effect chosen by a numeric buff id, either as a looping sprite-sheet
 * animation or as a small particle system. The constructor picks the sprite sheets, frame delay,
 * draw layer and starting particles for each id. update advances the effect once per tick and sets
 * finished once more than the duration given to setLifetime has passed since that call. render
 * draws the main pass at a given position, and renderOverlay draws a second pass for ids 2053,
 * 2032 and 2028. Sprite animation is driven by the shared Game.frameCount, so effects with the
 * same id animate in step.
 */
package game10;

public final class BuffEffect
{
	/**
	 * Selects the branch taken in the constructor, render, renderOverlay, update and
	 * adjustForTarget; an id with no case draws nothing, but still finishes on time.
	 */
	public short buffId;
	public short amount;
	public byte drawLayer;
	/**
	 * Holds the duration passed to setLifetime rather than a time; update compares the elapsed
	 * time against it.
	 */
	public int startTime;
	/**
	 * Vertical shift added to y by the sprite branches; adjustForTarget overwrites it for ids
	 * 2053, 1002 and 1003.
	 */
	private int offsetY;
	public int colour;
	/**
	 * Counts update calls for ids 2054, 2028 and 2032, which schedule their particle spawns by it.
	 */
	private int tickCount;
	/**
	 * Number of particles that are recycled when they leave the top; update removes any particle
	 * at a higher index instead.
	 */
	private int baseParticleCount = 0;
	private long activatedAt;
	/**
	 * Number of game frames each animation frame is shown, used as the divisor of Game.frameCount;
	 * the constructor always sets it to 6 before the switch.
	 */
	private byte frameDelay = 1;
	private SpriteSheet sprite;
	private SpriteSheet secondarySprite;
	/**
	 * For id 2053, one sheet per animation step: render draws frame 0 of the current sheet and
	 * renderOverlay draws frame 1.
	 */
	private SpriteSheet[] sprites;
	public boolean finished = false;
	public boolean paused = false;
	public ObjectList infoAttachments = new ObjectList("MainBuff.vecInfoAtt");
	private ObjectList particles = new ObjectList("MainBuff.vecEffBuff");
	public short speedY;
	public short extraX;
	public short extraY;
	/**
	 * Maps a position in the animation cycle to a frame or sheet index; id 2042 uses 0, 1, 2, 1 so
	 * the animation plays forward and back.
	 */
	private int frameSequence[];
	/**
	 * For id 2054, the spawn origin of new particles; render copies its x and y here, and update
	 * moves anchorX by driftX.
	 */
	private int anchorX;
	private int anchorY;
	private int driftX;

	public BuffEffect(short buffId)
	{
		this.buffId = buffId;
		this.drawLayer = 0;
		frameDelay = 6;
		// Particle count for id 1002, halved in low-detail mode.
		int count = 12;

		switch (this.buffId)
		{
			case 1002:
				sprite = new SpriteSheet(110, 5, 5);

				if (Game.isLowDetail())
				{
					count = 6;
				}

				for (int i = 0; i < count; i++)
				{
					Particle p = new Particle(RandomUtil.nextSigned(22), 8 - RandomUtil.nextInt(18));
					p.frame = RandomUtil.nextInt(sprite.frames);
					// The start position is kept so that update can send the particle back here
					// each time its age reaches its lifetime.
					p.startX = p.x;
					p.startY = p.y;
					p.vx = 0;
					p.vy = -RandomUtil.nextBetween(2, 4);
					p.lifetime = RandomUtil.nextBetween(15, 20);
					particles.addElement(p);
				}

				break;

			case 1003:
			{
				sprite = new SpriteSheet(90, 26, 19);

				break;
			}

			case 1010:
			case 1011:
			case 1012:
			case 1013:
			case 1014:
			{
				sprite = new SpriteSheet(176, 3, 25, 1);

				int c = 16;

				if (Game.isLowDetail())
				{
					c = 8;
				}

				// Recorded so that update recycles exactly the particles made here.
				baseParticleCount = c;

				for (int i = 0; i < c; i++)
				{
					Particle p = new Particle();
					resetParticle(p);
					// Set after resetParticle, which leaves vy alone, so each particle rises 5
					// pixels per tick until update recycles it at y <= -90.
					p.vy = -5;
					particles.addElement(p);
				}
			} break;

			case 1019:
			case 1020:
			case 1021:
			case 1022:
			case 1023:
			{
				if (buffId == 1019)
				{
					colour = 0xff87aa47;
				}
				else if (buffId == 1020)
				{
					colour = 0xffb680a3;
				}
				else if (buffId == 1021)
				{
					colour = 0xffe1973f;
				}
				else if (buffId == 1022)
				{
					colour = 0xff6f8db1;
				}
				else if (buffId == 1023)
				{
					colour = 0xffb42925;
				}
				int c = 16;

				if (Game.isLowDetail())
				{
					c = 8;
				}

				baseParticleCount = c;

				for (int i = 0; i < c; i++)
				{
					Particle p = new Particle();
					p.x = RandomUtil.nextSigned(15);
					p.y = 10 - RandomUtil.nextInt(40);
					// Used by render as the side length in pixels of the filled square, so each
					// square is 1, 2 or 3 pixels wide.
					p.variant = 1 + RandomUtil.nextInt(3);
					p.vy = -4;
					particles.addElement(p);
				}
			} break;

			case 2008:
			{
				sprite = new SpriteSheet(105, 5, 5);
				int c = 16;

				if (Game.isLowDetail())
				{
					c = 8;
				}

				for (int i = 0; i < c; i++)
				{
					Particle p = new Particle();
					p.frame = RandomUtil.nextInt(4);
					// Places particles in five columns by i % 8: 0 gives -16, 1 and 2 give -8, 3
					// and 4 give 0, 5 and 6 give 8, and 7 gives 16. Even indices rise from y 0 and
					// odd indices fall from y -50.
					p.x = -16 + ((1 + (i % 8)) / 2 << 3);
					p.y = 0;

					if (i % 2 == 1)
					{
						p.y = -50;
					}
					p.startX = p.x;
					p.startY = p.y;
					p.vx = 0;

					if (i % 2 == 1)
					{
						p.vy = 3;
					}
					else
					{
						p.vy = -3;
					}

					p.lifetime = 20;

					if (i >= 8)
					{
						// Set after startY is stored, so the second eight particles begin halfway
						// along with age 10 of 20, but later reset to 0 or -50 like the first
						// eight.
						p.y = -25;
						p.age = p.lifetime / 2;
					}

					particles.addElement(p);
				}
			} break;

			case 2010:
			{
				sprite = new SpriteSheet(105, 5, 5);
				secondarySprite = new SpriteSheet(110, 5, 5);

				int c = 16;

				if (Game.isLowDetail())
				{
					c = 8;
				}

				for (int i = 0; i < c; i++)
				{
					Particle p = new Particle();
					// Pairs share a column because i / 2 is the same for i = 2k and 2k + 1. For
					// example, i of 0 and 1 give -16, 2 to 5 give -8, and 6 and 7 give 0. In each
					// pair, one particle rises from the primary sheet and one falls from the
					// secondary sheet.
					p.x = -16 + ((1 + (i / 2)) / 2 << 3);
					p.y = 0;

					if (i % 2 == 1)
					{
						p.variant = 1;
						p.y = -50;
						p.frame = RandomUtil.nextInt(secondarySprite.frames);
					}
					else
					{
						p.variant = 0;
						p.frame = RandomUtil.nextInt(sprite.frames);
					}
					p.startX = p.x;
					p.startY = p.y;
					p.vx = 0;

					if (i % 2 == 1)
					{
						p.vy = 5;
					}
					else
					{
						p.vy = -5;
					}

					p.lifetime = 10;
					particles.addElement(p);
				}
				break;
			}

			case 2017:
			{
				sprite = new SpriteSheet(180, 32, 63);
				frameDelay = 2;
				offsetY = 5;
				break;
			}

			case 2018:
			{
				drawLayer = -1;
				frameDelay = 3;
				sprite = new SpriteSheet(203, 33, 24);
				break;
			}

			case 2019:
			{
				drawLayer = -1;
				frameDelay = 3;
				sprite = new SpriteSheet(203, 33, 24);
				break;
			}

			case 2020:
			{
				drawLayer = -1;
				frameDelay = 3;
				sprite = new SpriteSheet(203, 33, 24);
				break;
			}

			case 2028:
			{
				sprite = new SpriteSheet(249, 42, 19);
				drawLayer = -1;
				break;
			}

			case 2032:
			{
				sprite = new SpriteSheet(248, 40, 15);
				drawLayer = -1;
				break;
			}

			case 2054:
			{
				sprite = new SpriteSheet(ImageLoader.loadImage("/eff/n2.png"), 66, 15, 55, 1);
				secondarySprite = new SpriteSheet(ImageLoader.loadImage("/eff/n3.png"), 67, 3, 25, 1);

				// The anchor is still 0, 0 here, so this first batch spawns around the origin
				// until render supplies the real position.
				spawnParticles();
				break;
			}

			case 2035:
			{
				sprite = new SpriteSheet(308, 43, 30);
				frameDelay = 2;
				drawLayer = -1;
				break;
			}

			case 2053:
			{
				sprites = new SpriteSheet[6];

				sprites[0] = new SpriteSheet(360, 32, 40);
				sprites[1] = new SpriteSheet(361, 32, 40);
				sprites[2] = new SpriteSheet(362, 32, 40);
				sprites[3] = new SpriteSheet(363, 32, 40);
				sprites[4] = new SpriteSheet(364, 32, 40);
				sprites[5] = new SpriteSheet(365, 32, 40);
				frameDelay = 2;
				drawLayer = -1;
				// The array starts zeroed, so together with the assignments below it runs 0 to 5
				// through the six sheets in order.
				frameSequence = new int[6];
				frameSequence[1] = 1;
				frameSequence[2] = 2;
				frameSequence[3] = 3;
				frameSequence[4] = 4;
				frameSequence[5] = 5;
				break;
			}

			case 2042:
			{
				sprite = new SpriteSheet(250, 57, 57);
				frameDelay = 4;
				frameSequence = new int[4];
				frameSequence[1] = 1;
				frameSequence[2] = 2;
				frameSequence[3] = 1;
				offsetY = 10;
				break;
			}

			case 2057:
			{
				break;
			}
		}
	}

	/**
	 * Adds ten variant-0 particles scattered around the anchor; it reads secondarySprite, which
	 * only the 2054 and 2010 cases create, and only the 2054 paths call it.
	 */
	private void spawnParticles()
	{
		for (int i = 0; i < 10; i++)
		{
			Particle p = new Particle(anchorX + RandomUtil.nextSigned(20), anchorY - RandomUtil.nextInt(30) + 10);
			p.vy = -2 - RandomUtil.nextInt(4);
			p.variant = 0;
			p.frame = RandomUtil.nextInt(secondarySprite.frames);
			p.lifetime = RandomUtil.nextBetween(12, 20);
			particles.addElement(p);
		}
	}

	/**
	 * update sets finished when currentTime - activatedAt is strictly greater than lifetime. For
	 * example, with activatedAt 1000 and lifetime 500, an update at 1500 does not finish the
	 * effect, but one at 1501 does.
	 */
	public final void setLifetime(int lifetime)
	{
		activatedAt = Game.currentTime;
		startTime = lifetime;
	}

	public final void adjustForTarget(PlayerEntity target)
	{
		// A null target leaves offsetY unchanged. For ids 2053 and 1003, a bodyHeight of 40 gives
		// -40 / 2 + 5 = -15, which lifts the sprite toward the middle of the body.
		if (target != null)
		{
			switch (buffId)
			{
				case 2053:
					offsetY = -target.bodyHeight / 2 + 5;
					break;
				case 1002:
					offsetY = 0;
					break;
				case 1003:
					offsetY = -target.bodyHeight / 2 + 5;
					break;
			}
		}
	}

	/**
	 * Particle positions are relative to x and y, except for id 2054, whose particles are stored
	 * in absolute coordinates because they spawn from the anchor saved below.
	 */
	public final void render(GameGraphics g, int x, int y)
	{
		switch (buffId)
		{
			case 1010:
			case 1011:
			case 1012:
			case 1013:
			case 1014:
			{
				for (int i = 0; i < particles.size(); i++)
				{
					Particle p = (Particle) particles.elementAt(i);
					// Each colour variant owns a row of five frames in the sheet. For example, id
					// 1012 gives variant 3, which draws frames 15 to 19.
					sprite.paintFrame(p.frame + p.variant * 5, x + p.x, y + p.y, 0, 3, g);
				}
			} break;

			case 1019:
			case 1020:
			case 1021:
			case 1022:
			case 1023:
			{
				g.setColor(colour);
				for (int i = 0; i < particles.size(); i++)
				{
					Particle p = (Particle) particles.elementAt(i);
					g.fillRect(x + p.x, y + p.y, p.variant, p.variant);
				}
				break;
			}

			case 1003:
			{
				sprite.drawFrame((Game.frameCount / frameDelay) % sprite.frames, x, y + offsetY, 0, 3, g);
				break;
			}

			case 2042:
			{
				// With frameDelay 4, frameCount 0–3 picks frame 0, 4–7 picks 1, 8–11 picks 2,
				// 12–15 picks 1, and 16 starts the cycle again.
				int i = Game.frameCount / frameDelay % frameSequence.length;
				sprite.drawFrame(frameSequence[i], x, y + offsetY, 0, 33, g);
				break;
			}

			case 2017:
			{
				// one extra slot in the cycle where nothing is drawn, giving a blink
				int i = (Game.frameCount / frameDelay) % (sprite.frames + 1);

				if (i < sprite.frames)
				{
					sprite.drawFrame(i, x, y + offsetY, 0, 33, g);
				}
				break;
			}

			case 2053:
			{
				int i = Game.frameCount / frameDelay % frameSequence.length;
				// Uses the same cycle formula as renderOverlay, so both passes pick the same sheet
				// on the same frame.
				sprites[frameSequence[i]].drawFrame(0, x, y + offsetY, 0, 3, g);
				break;
			}

			case 2054:
			{
				for (int i = 0; i < particles.size(); i++)
				{
					Particle p = (Particle) particles.elementAt(i);

					if (p.variant == 1)
					{
						sprite.paintFrame((p.age / 2) % sprite.frames, p.x, p.y, 0, 33, g);
					}
					else if (p.variant == 0)
					{
						secondarySprite.paintFrame((p.frame + (p.age / 2)) % secondarySprite.frames, p.x, p.y, 0, 3, g);
					}
				}

				// Saved after drawing so that the next update spawns particles around the position
				// drawn last.
				anchorX = x;
				anchorY = y;
			} break;

			case 2035:
			{
				sprite.drawFrame((Game.frameCount / frameDelay) % sprite.frames, x, y + offsetY, 0, 3, g);
				break;
			}

			case 2018:
			{
				// Ids 2018, 2020 and 2019 share a 24-frame cycle and show in turn during frames
				// 0–7, 8–15 and 16–23. Each alternates its own frame pair (0/1, 2/3 and 4/5) every
				// 3 frames.
				if (Game.frameCount % 24 < 8)
				{
					sprite.drawFrame((Game.frameCount / frameDelay) % 2, x, y + offsetY, 0, 3, g);
				}
				break;
			}

			case 2019:
			{
				if (Game.frameCount % 24 >= 16)
				{
					sprite.drawFrame(4 + ((Game.frameCount / frameDelay) % 2), x, y + offsetY, 0, 3, g);
				}
				break;
			}

			case 2020:
			{
				if ((Game.frameCount % 24 >= 8) && (Game.frameCount % 24 < 16))
				{
					sprite.drawFrame(2 + ((Game.frameCount / frameDelay) % 2), x, y + offsetY, 0, 3, g);
				}
				break;
			}

			case 1002:
			case 2008:
			{
				for (int i = 0; i < particles.size(); i++)
				{
					Particle p = (Particle) particles.elementAt(i);
					// Adding age to the random start frame restarts the animation whenever update
					// resets the particle's age.
					sprite.drawFrame((p.frame + p.age) % sprite.frames, x + p.x, y + p.y, 0, 3, g);
				}
				break;
			}

			case 2010:
			{
				for (int i = 0; i < particles.size(); i++)
				{
					Particle p = (Particle) particles.elementAt(i);

					if (p.variant == 0)
					{
						sprite.drawFrame((p.frame + p.age) % sprite.frames, x + p.x, y + p.y, 0, 3, g);
					}
					else
					{
						secondarySprite.drawFrame((p.frame + p.age) % secondarySprite.frames, x + p.x, y + p.y, 0, 3, g);
					}
				}
				break;
			}

			case 2032:
			{
				for (int i = 0; i < particles.size(); i++)
				{
					Particle p = (Particle) particles.elementAt(i);

					if (sprite.getImage() != null)
					{
						// Draws only the top 8 rows of the particle's frame here; renderOverlay
						// draws the remaining rows starting at row 8, 7 pixels lower, so other
						// drawing can fall between the two halves.
						g.drawRegion(sprite.getImage(), 0, p.frame * sprite.frameHeight, sprite.frameWidth, 8, 0, x + p.x, ((y + p.y) - 7) + 3, 33);
					}
				}
				break;
			}

			case 2028:
			{
				for (int i = 0; i < particles.size(); i++)
				{
					Particle p = (Particle) particles.elementAt(i);

					if (sprite.getImage() != null)
					{
						g.drawRegion(sprite.getImage(), 0, p.frame * sprite.frameHeight, sprite.frameWidth, 10, 0, x + p.x, ((y + p.y) - 9) + 3, 33);
					}
				}
				break;
			}

		}
	}

	/**
	 * Second drawing pass for the ids whose look is split around other drawing; all other ids draw
	 * nothing here.
	 */
	public final void renderOverlay(GameGraphics g, int x, int y)
	{
		switch (buffId)
		{
			case 2053:
			{
				int i = (Game.frameCount / frameDelay) % frameSequence.length;
				sprites[frameSequence[i]].drawFrame(1, x, y + offsetY, 0, 3, g);
				break;
			}

			case 2032:
			{
				for (int i = 0; i < particles.size(); i++)
				{
					Particle p = (Particle) particles.elementAt(i);

					if (sprite.getImage() != null)
					{
						g.drawRegion(sprite.getImage(), 0, (p.frame * sprite.frameHeight) + 8, sprite.frameWidth, 7, 0, x + p.x, ((y + p.y) + 3), 33);
					}
				}
				break;
			}

			case 2028:
			{
				for (int i = 0; i < particles.size(); i++)
				{
					Particle p = (Particle) particles.elementAt(i);

					if (sprite.getImage() != null)
					{
						g.drawRegion(sprite.getImage(), 0, (p.frame * sprite.frameHeight) + 10, sprite.frameWidth, 9, 0, x + p.x, ((y + p.y) + 3), 33);
					}
				}
				break;
			}
		}
	}

	public final void update()
	{
		switch (buffId)
		{
			case 1002:
			case 2008:
			case 2010:
			{
				for (int i = 0; i < particles.size(); i++)
				{
					Particle p = (Particle) particles.elementAt(i);
					p.update();

					// Particles are reset instead of removed, so the particle count for these ids
					// stays the same as the constructor made it.
					if (p.age >= p.lifetime)
					{
						p.age = 0;
						p.x = p.startX;
						p.y = p.startY;
					}
				}
				break;
			}

			case 2054:
			{
				// Timeline: every fifth game frame adds ten particles; tick 6 adds one variant-1
				// particle at the anchor; from tick 8 on, the anchor and that particle move by -25
				// each tick; and ticks 2, 5 and 8 each add four more particles.
				tickCount++;

				if (Game.frameCount % 5 == 0)
				{
					spawnParticles();
				}
				anchorX += driftX;

				if (tickCount == 6)
				{
					Particle p = new Particle(anchorX, anchorY);
					p.vy = 0;
					p.variant = 1;
					p.frame = 0;
					p.lifetime = 10;
					particles.addElement(p);
				}

				if (tickCount == 8)
				{
					driftX = -25;
				}

				for (int i = 0; i < particles.size(); i++)
				{
					Particle p = (Particle) particles.elementAt(i);
					p.update();

					if (p.variant == 1)
					{
						p.vy = driftX;
					}

					if (p.age >= p.lifetime)
					{
						particles.removeElement(p);
						// The step back keeps the element that shifted into slot i from being
						// skipped.
						i--;
					}
				}

				if (tickCount < 10)
				{
					if (tickCount % 3 == 2)
					{
						for (int i = 0; i < 4; i++)
						{
							Particle p = new Particle(anchorX + RandomUtil.nextSigned(20), anchorY - RandomUtil.nextInt(30) + 10);
							p.vy = -2 - RandomUtil.nextInt(4);
							p.variant = 0;
							p.frame = RandomUtil.nextInt(secondarySprite.frames);
							p.lifetime = RandomUtil.nextBetween(12, 20);
							particles.addElement(p);
						}
					}
				}
				break;
			}

			case 1010:
			case 1011:
			case 1012:
			case 1013:
			case 1014:
			{
				for (int i = 0; i < particles.size(); i++)
				{
					Particle p = (Particle) particles.elementAt(i);
					p.x += p.vx;
					p.y += p.vy;

					if (p.y <= -90)
					{
						// particles beyond the base count are dropped, the rest are recycled
						if (i >= baseParticleCount)
						{
							particles.removeElementAt(i);
							i--;
						}
						else
						{
							// resetParticle changes position, frame and variant but keeps vy at
							// -5, so the particle rises again from its new spot.
							p = resetParticle(p);
						}
					}
				}
			} break;

			case 1023:
			case 1022:
			case 1021:
			case 1020:
			case 1019:
			{
				for (int i = 0; i < particles.size(); i++)
				{
					Particle p = (Particle) particles.elementAt(i);
					p.x += p.vx;
					p.y += p.vy;

					if (p.y <= -70)
					{
						if (i >= baseParticleCount)
						{
							particles.removeElementAt(i);
							i--;
						}
						else
						{
							p.x = RandomUtil.nextSigned(15);
							p.y = 10 - RandomUtil.nextInt(40);
							p.variant = 1 + RandomUtil.nextInt(3);
						}
					}
				}
				break;
			}

			case 2028:
			case 2032:
			{
				tickCount++;

				for (int i = 0; i < particles.size(); i++)
				{
					Particle p = (Particle) particles.elementAt(i);

					if (p.variant == 1)
					{
						p.age++;

						if (p.age >= p.lifetime)
						{
							particles.removeElement(p);
							i--;
						}
					}
				}

				// Every 12 ticks, starting at tick 12, six variant-1 particles appear on even
				// ticks. Each is 6 pixels higher than the one before, with lifetime falling from 8
				// to 3, so the column rises and fades.
				if (tickCount % 12 == 0)
				{
					Particle p = new Particle();
					p.y = 4;
					p.frame = 0;
					p.variant = 1;
					p.lifetime = 8;
					particles.addElement(p);
				}
				else if (tickCount % 12 == 2)
				{
					Particle p = new Particle();
					p.y = -2;
					p.frame = 0;
					p.variant = 1;
					p.lifetime = 7;
					particles.addElement(p);
				}
				else if (tickCount % 12 == 4)
				{
					Particle p = new Particle();
					p.y = -8;
					p.frame = 1;
					p.variant = 1;
					p.lifetime = 6;
					particles.addElement(p);
				}
				else if (tickCount % 12 == 6)
				{
					Particle p = new Particle();
					p.y = -14;
					p.frame = 2;
					p.variant = 1;
					p.lifetime = 5;
					particles.addElement(p);
				}
				else if (tickCount % 12 == 8)
				{
					Particle p = new Particle();
					p.y = -20;
					p.frame = 3;
					p.variant = 1;
					p.lifetime = 4;
					particles.addElement(p);
				}
				else if (tickCount % 12 == 10)
				{
					Particle p = new Particle();
					p.y = -26;
					p.frame = 3;
					p.variant = 1;
					p.lifetime = 3;
					particles.addElement(p);
				}
				break;
			}

			case 2017:
			{
				int t = (Game.frameCount / frameDelay) % (sprite.frames + 1);

				// The frameCount % frameDelay test limits the flip to the first game frame of the
				// blank slot, so drawLayer switches between 0 and -1 once per cycle.
				if (t == sprite.frames && Game.frameCount % frameDelay == 0)
				{
					if (drawLayer != -1)
					{
						drawLayer = -1;
					}
					else
					{
						drawLayer = 0;
					}
				}
			} break;

		}

		if ((Game.currentTime - activatedAt) > startTime)
		{
			finished = true;
		}
	}

	/**
	 * Moves the same particle object to a random spot and gives it a variant by id: 1010 gives 0,
	 * 1011 gives 1, 1012 gives 3, 1013 gives 2 and 1014 gives 4.
	 */
	private Particle resetParticle(Particle p)
	{
		p.frame = RandomUtil.nextInt(5);
		p.x = RandomUtil.nextSigned(15);
		p.y = 10 - RandomUtil.nextInt(40);

		if (buffId == 1010)
		{
			p.variant = 0;
		}
		else if (buffId == 1011)
		{
			p.variant = 1;
		}
		else if (buffId == 1012)
		{
			p.variant = 3;
		}
		else if (buffId == 1013)
		{
			p.variant = 2;
		}
		else if (buffId == 1014)
		{
			p.variant = 4;
		}

		return p;
	}
}
