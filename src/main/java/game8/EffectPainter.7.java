/*
 * Sets up one-shot visual effects. Each private setup method works alone and calls none of the
 * others: it chooses sprite frames, lifetime and sometimes layer, position or velocity, then fills
 * the particles list with Particle or Shot objects. Their offsets, velocities and frames are
 * random. The byte field variant, and for some methods the stage or detail setting, picks which
 * branch runs. Some methods read target, player or game, so those must be set before the method
 * runs. The static cache is shared by every instance, and clears() resets it.
 */
package game8;

public final class EffectPainter extends Entity {

	/**
	 * Branch selector read by most setup methods; spawnRandomBurst may reset it to 0 in low
	 * detail.
	 */
	private byte variant = 0;
	/**
	 * Receives every Particle, and the Shot built in spawnHook, that the setup methods create.
	 */
	private ObjectList particles = new ObjectList();
	private ObjectList effects = new ObjectList();
	private int frame = 0;
	private int frameTimer = 0;
	private int size;
	/**
	 * Aim point for aimAndFire, spawnChain and spawnHook, and anchor for spawnTurret; aimAndFire
	 * and spawnChain read it without a null check.
	 */
	private Character target;
	private boolean active = true;
	/**
	 * Step table: 20 entries from initSequence or a short pattern from spawnWall, whose length
	 * sets the matching lifetime.
	 */
	private int[] cells;
	private int[][] cellGrid;
	private long lastTime;
	private int cooldown;
	/**
	 * Per-step values built by spawnChain, one per unit of life.
	 */
	private int[] angles;
	/**
	 * Particle total recorded by spawnRain; the local count in spawnScatter and spawnRing shadows
	 * it and leaves it untouched.
	 */
	private int count = 0;
	private int[] palette;
	private int timer;
	/**
	 * Static, so all instances share it until clears() nulls it.
	 */
	private static int[][] cache;
	private int[] offsets;
	private int baseX;
	private int baseY;
	private int step;

	private void spawnWave() {
		int i;
		life = MathUtil.randomRange(24, 40);
		sprite = new SpriteFrame(139, 10, 10);
		int num = MathUtil.randomRange(4, 8);
		life = MathUtil.randomRange(34, 60);
		if (stage == 107) {
			sprite = new SpriteFrame(162, 10, 20);
			num = MathUtil.randomRange(3, 5);
			life = MathUtil.randomRange(10, 16);
		} else if (stage == 110) {
			sprite = new SpriteFrame(227, 10, 10, 4);
			secondSprite = new SpriteFrame(226, 13, 11, 3);
			life = MathUtil.randomRange(34, 60);
		} else if (stage == 115) {
			num = MathUtil.randomRange(10, 14);
			sprite = new SpriteFrame(262, 20, 15);
			secondSprite = new SpriteFrame(261, 61, 33);
			life = MathUtil.randomRange(104, 130);
		}
		for (i = 0; i < num; i++) {
			Particle particle = new Particle();
			particle.x = posX + MathUtil.randomOffset(5);
			particle.y = posY + MathUtil.randomOffset(7);
			// Must follow the stage branch, because frameCount comes from whichever sprite was
			// chosen last.
			particle.frame = MathUtil.randomInt(sprite.frameCount);
			particle.delay = MathUtil.randomRange(12, 16);
			particle.style = MathUtil.randomInt(2);
			// The draw is shifted down by 6, so a draw of 3 gives vy = -3.
			particle.vy = MathUtil.randomBetween(2, 5) - 6;
			particle.vx = MathUtil.randomInt(5);
			particle.life = life;
			if (stage == 110) {
				particle.frame = MathUtil.randomInt(4);
				particle.life = life;
			} else if (stage == 115) {
				particle.y = particle.y - 15;
				if (i == 0) {
					particle.frame = 3;
				} else {
					particle.frame = MathUtil.randomInt(3);
				}
				particle.delay = MathUtil.randomRange(8, 12);
				// Stage 115 particles outlive their delay: with delay 10 and a draw of 80, life is
				// 90.
				particle.life = particle.delay + MathUtil.randomRange(70, 100);
				particle.vx = 1 + MathUtil.randomInt(5);
				// Runs on every iteration for stage 115, but only the final value -1 matters.
				state = -1;
			} else if (stage == 107) {
				particle.style = MathUtil.randomInt(2);
				particle.vy = MathUtil.randomBetween(2, 5);
				particle.vx = MathUtil.randomRange(2, 5);
			}
			// Even indices negate vx, so with num 5 particles 0, 2 and 4 move opposite to 1 and 3.
			if (i % 2 == 0) {
				particle.vx = -particle.vx;
			}
			particles.add(particle);
		}
	}

	private void spawnEarlyWave() {
		life = MathUtil.randomRange(10, 14);
		int num = MathUtil.randomRange(5, 9);
		// Variant 1 gives fewer and shorter particles; any variant other than 1 or 2 falls to the
		// last branch.
		if (variant == 1) {
			num = MathUtil.randomRange(3, 7);
			life = MathUtil.randomRange(6, 10);
			secondSprite = new SpriteFrame(79, 25, 25);
			sprite = new SpriteFrame(142, 10, 10);
		} else if (variant == 2) {
			secondSprite = new SpriteFrame(87, 35, 35, 28, 28);
			sprite = new SpriteFrame(214, 8, 8);
		} else {
			secondSprite = new SpriteFrame(141, 50, 54, 36, 39);
			sprite = new SpriteFrame(142, 10, 10);
		}
		for (int i = 0; i < num; i++) {
			int value = posX + MathUtil.randomOffset(20);
			int startY = posY + MathUtil.randomOffset(20);
			Particle particle = new Particle();
			particle.x = value;
			particle.y = startY;
			particle.frame = MathUtil.randomInt(sprite.frameCount);
			particle.style = MathUtil.randomInt(2);
			// No flip is applied to vy, unlike vx below.
			particle.vy = MathUtil.randomBetween(1, 4);
			particle.vx = MathUtil.randomRange(1, 4);
			if (i % 2 == 0) {
				particle.vx = -particle.vx;
			}
			particles.add(particle);
		}
	}

	private void spawnRandomBurst() {
		int i;
		int startY;
		int startX;
		Particle particle;
		sprite = new SpriteFrame(27, 24, 32);
		life = 10;
		// In low detail, variants 4 and up drop to 0, which keeps the sprite and life set just
		// above.
		if (game.isLowDetail() && variant >= 4) {
			variant = 0;
		}
		if (variant == 1 || variant == 11 || variant == 12) {
			sprite = new SpriteFrame(99, 32, 32);
			secondSprite = new SpriteFrame(138, 62, 64, 47, 48);
			life = 14;
		} else if (variant == 2) {
			sprite = new SpriteFrame(225, 24, 32);
		} else if (variant == 3) {
			sprite = new SpriteFrame(85, 34, 34, 28, 28);
		} else if (variant >= 4 && variant <= 7) {
			// Maps variants 4–7 to kind 0–3; for example, variant 6 gives kind 2. Variant 8 leaves
			// kind as it was.
			kind = variant - 4;
			sprite = new SpriteFrame(273, 24, 32, 3);
		} else if (variant == 8) {
			sprite = new SpriteFrame(273, 24, 32, 3);
		} else if (variant == 9) {
			kind = 2;
			sprite = new SpriteFrame(273, 24, 32, 3);
		} else if (variant == 10) {
			sprite = new SpriteFrame(99, 32, 32);
		}
		// Always three particles, each within a random offset of 15 around the position.
		for (i = 0; i < 3; i++) {
			startX = posX + MathUtil.randomOffset(15);
			startY = posY + MathUtil.randomOffset(15);
			particle = new Particle(startX, startY);
			particles.add(particle);
		}
	}

	private void spawnRowFormation() {
		sprite = new SpriteFrame(113, 25, 25);
		secondSprite = new SpriteFrame(52, 5, 5);
		life = 16;
		layer = 2;
		// Ten particles near the position, each with its own velocity and a phase drawn from
		// randomInt(4).
		for (int i = 0; i < 10; i++) {
			Particle particle = new Particle(posX + MathUtil.randomOffset(3), posY + MathUtil.randomOffset(3));
			particle.vx = MathUtil.randomOffset(5);
			particle.vy = -5 + MathUtil.randomOffset(5);
			particle.phase = MathUtil.randomInt(4);
			particles.add(particle);
		}
	}

	private void aimAtTarget() {
		sprite = new SpriteFrame(112, 20, 14);
		speed = 12;
		int dx = targetX - posX;
		int dy = targetY - posY;
		// Moves toward the target at speed 12, which must be set first; kind then stores the
		// direction of the same dx, dy.
		moveToward(dx, dy, null);
		this.kind = toDirection(MathUtil.angle(dx, dy));
	}

	private void spawnChaser() {
		if (variant == 1) {
			sprite = new SpriteFrame(107, 50, 54, 38, 41);
		} else {
			sprite = new SpriteFrame(108, 38, 38, 32, 32);
		}
		secondSprite = new SpriteFrame(110, 5, 5);
		thirdSprite = new SpriteFrame(109, 9, 9);
		life = 30;
		layer = 2;
		for (int i = 0; i < 30; i++) {
			Particle particle = new Particle(posX + MathUtil.randomOffset(3), posY + MathUtil.randomOffset(3));
			particle.vx = MathUtil.randomOffset(5);
			particle.vy = -5 + MathUtil.randomOffset(5);
			particle.phase = MathUtil.randomInt(4);
			// kind is not set here, so this test uses whatever value kind already had.
			if (this.kind == 1) {
				particle.frame = MathUtil.randomInt(secondSprite.frameCount);
			} else {
				// The frame range grows with variant: variant 1 draws from randomInt(3).
				particle.frame = MathUtil.randomInt(2 + variant);
			}
			particles.add(particle);
		}
	}

	private void spawnGroupB() {
		// Variant 1 forces kind 1, variant 2 forces kind 0, and anything else picks one of the two
		// at random.
		if (variant == 1) {
			this.kind = 1;
		} else if (variant == 2) {
			this.kind = 0;
		} else {
			this.kind = MathUtil.randomInt(2);
		}
		if (this.kind == 0) {
			sprite = new SpriteFrame(108, 38, 38, 32, 32);
			secondSprite = new SpriteFrame(110, 5, 5);
			thirdSprite = new SpriteFrame(109, 9, 9);
		} else {
			sprite = new SpriteFrame(113, 25, 25);
			secondSprite = new SpriteFrame(221, 5, 5, 4);
			thirdSprite = new SpriteFrame(220, 9, 9, 4);
		}
		life = 30;
		layer = 2;
		for (int i = 0; i < 30; i++) {
			Particle particle = new Particle(posX + MathUtil.randomOffset(3), posY + MathUtil.randomOffset(3));
			particle.vx = MathUtil.randomOffset(6);
			particle.vy = -7 + MathUtil.randomOffset(5);
			particle.phase = MathUtil.randomInt(4);
			if (this.kind == 1) {
				// Only kind 1 particles get a start delay; kind 0 particles keep the Particle
				// default.
				particle.delay = MathUtil.randomInt(9);
			}
			particle.frame = MathUtil.randomInt(3);
			particles.add(particle);
		}
	}

	private void spawnGroupC() {
		// Any non-zero variant becomes kind directly. A kind other than 1 or 2, such as 3, takes
		// the last sprite set.
		if (variant != 0) {
			this.kind = variant;
		} else {
			this.kind = MathUtil.randomInt(3);
		}
		if (this.kind == 1) {
			sprite = new SpriteFrame(19, 5);
			secondSprite = new SpriteFrame(110, 5, 5);
			thirdSprite = new SpriteFrame(109, 9, 9);
		} else if (this.kind == 2) {
			sprite = new SpriteFrame(50, 3);
			secondSprite = new SpriteFrame(109, 9, 9);
			thirdSprite = new SpriteFrame(220, 9, 9, 4);
		} else {
			sprite = new SpriteFrame(113, 25, 25);
			secondSprite = new SpriteFrame(221, 5, 5, 4);
			thirdSprite = new SpriteFrame(51, 9, 9);
		}
		life = 30;
		layer = 2;
		for (int i = 0; i < 30; i++) {
			Particle particle = new Particle(posX + MathUtil.randomOffset(3), posY + MathUtil.randomOffset(3));
			particle.vx = MathUtil.randomOffset(6);
			particle.vy = -7 + MathUtil.randomOffset(5);
			particle.phase = MathUtil.randomInt(4);
			if (this.kind == 1) {
				particle.delay = MathUtil.randomInt(9);
			}
			particle.frame = MathUtil.randomInt(3);
			particles.add(particle);
		}
	}

	private void chooseVariant() {
		// Picks one of three sprite sets at random, with a fixed life of 10 and no particles.
		kind = MathUtil.randomInt(3);
		if (kind == 0) {
			sprite = new SpriteFrame(108, 5);
		} else if (kind == 1) {
			sprite = new SpriteFrame(50, 3);
		} else {
			sprite = new SpriteFrame(113, 5);
		}
		life = 10;
	}

	private void spawnCross() {
		sprite = new SpriteFrame(78, 22, 28);
		// One spread value is shared, so the two particles leave along mirror-image diagonals.
		int spread = MathUtil.randomBetween(1, 4);
		Particle particle = new Particle(posX, posY);
		particle.vx = spread;
		particle.vy = -3;
		particle.life = MathUtil.randomRange(7, 12);
		particles.add(particle);

		particle = new Particle(posX, posY);
		particle.vx = -spread;
		particle.vy = 3;
		particle.life = MathUtil.randomRange(7, 12);
		particles.add(particle);

		// Variant 1 adds the other diagonal pair, giving four particles, and these two live 10–14
		// instead of 7–12.
		if (variant == 1) {
			particle = new Particle(posX, posY);
			particle.vx = -spread;
			particle.vy = -3;
			particle.life = MathUtil.randomRange(10, 14);
			particles.add(particle);

			particle = new Particle(posX, posY);
			particle.vx = spread;
			particle.vy = 3;
			particle.life = MathUtil.randomRange(10, 14);
			particles.add(particle);
		}
	}

	private void spawnScatter() {
		// In low detail the effect finishes at once, and no sprite or particles are created.
		if (game.isLowDetail()) {
			finish();
			return;
		}
		if (variant == 2) {
			sprite = new SpriteFrame(110, 5, 5);
		} else if (variant == 1) {
			sprite = new SpriteFrame(52, 5, 5);
		} else {
			sprite = new SpriteFrame(54, 5, 5);
		}
		int count = MathUtil.randomRange(4, 7);
		for (int i = 0; i < count; i++) {
			// vx takes no sign flip here, so every particle shares the horizontal direction that
			// randomBetween(1, 5) gives.
			Particle particle = new Particle(posX + MathUtil.randomOffset(5), posY + MathUtil.randomOffset(5));
			particle.vx = MathUtil.randomBetween(1, 5);
			particle.vy = -7 + MathUtil.randomRange(1, 4);
			particle.life = MathUtil.randomRange(10, 14);
			particle.frame = MathUtil.randomInt(sprite.frameCount);
			particles.add(particle);
		}
	}

	private void spawnBossIntro() {
		life = 15;
		sprite = new SpriteFrame(66, 15, 55, 1);
		secondSprite = new SpriteFrame(67, 3, 25, 1);
		// Raised by 150 before the particle is made, so the particle starts at the raised point,
		// and its vy copies the 30 set next.
		posY -= 150;
		velocityY = 30;
		Particle particle = new Particle(posX, posY);
		particle.vy = velocityY;
		particle.style = 1;
		particle.frame = 0;
		particle.life = 10;
		particles.add(particle);
	}

	private void spawnEnemyColumn() {
		life = 15;
		sprite = new SpriteFrame(66, 15, 55, 1);
		secondSprite = new SpriteFrame(67, 3, 25, 1);
		for (int i = 0; i < 10; i++) {
			// Vertical start is posY - randomInt(30) + 10; a draw of 25 gives posY - 15.
			Particle particle = new Particle(posX + MathUtil.randomOffset(20), posY - MathUtil.randomInt(30) + 10);
			particle.vy = -2 - MathUtil.randomInt(4);
			particle.style = 0;
			particle.frame = MathUtil.randomInt(secondSprite.frameCount);
			particle.life = MathUtil.randomRange(12, 20);
			particles.add(particle);
		}
	}

	private void spawnBoxes() {
		sprite = new SpriteFrame(199, 30, 16);
		life = 10;
		for (int i = 0; i < 4; i++) {
			Particle particle = new Particle();
			particle.x = posX + MathUtil.randomOffset(10);
			particle.y = posY + MathUtil.randomOffset(5);
			// Even i has base -2 and odd i has base +2 ((1 << 2) = 4, minus 2), so the boxes split
			// left and right before jitter.
			particle.vx = -2 + ((i % 2) << 2) + MathUtil.randomOffset(2);
			particle.vy = -1 + MathUtil.randomOffset(3);
			particle.frame = MathUtil.randomInt(2);
			particle.life = MathUtil.randomRange(6, 10);
			particles.add(particle);
		}
	}

	private void spawnBoss() {
		// Records the start tick together with a duration of 1000.
		startTick = game.tick;
		sprite = new SpriteFrame(179, 54, 25);
		secondSprite = new SpriteFrame(121, 32, 32);
		duration = 1000;
		for (int i = 0; i < 3; i++) {
			// x is left at the Particle default and y holds only a value from 0 down to the
			// negative randomInt draw; posX and posY are not added.
			int startY = -MathUtil.randomInt(30);
			int speedY = MathUtil.randomBetween(3, 8);
			// Frames come from 3 + randomInt(3), so the three lowest indices are never drawn.
			int idx = 3 + MathUtil.randomInt(3);
			Particle particle = new Particle();
			particle.y = startY;
			particle.vy = speedY;
			particle.frame = idx;
			particles.add(particle);
		}
	}

	private void spawnRing() {
		sprite = new SpriteFrame(51, 9, 9);
		secondSprite = new SpriteFrame(52, 5, 5);
		int count = MathUtil.randomRange(25, 40);
		for (int i = 0; i < count; i++) {
			Particle particle = new Particle(posX + MathUtil.randomOffset(6), posY + MathUtil.randomOffset(6));
			particle.life = MathUtil.randomRange(20, 30);
			particle.vx = MathUtil.randomBetween(1, 6);
			particle.vy = MathUtil.randomBetween(1, 6);
			particle.frame = MathUtil.randomInt(3);
			particles.add(particle);
		}
	}

	private void spawnSpiral() {
		life = MathUtil.randomRange(12, 18);
		secondSprite = new SpriteFrame(220, 9, 9, 4);
		sprite = new SpriteFrame(221, 5, 5, 4);
		int count = MathUtil.randomRange(8, 12);
		for (int i = 0; i < count; i++) {
			Particle particle = new Particle();
			particle.x = posX + MathUtil.randomOffset(3);
			particle.y = posY + MathUtil.randomOffset(5);
			particle.frame = MathUtil.randomInt(4);
			particle.style = MathUtil.randomInt(3);
			particle.vy = MathUtil.randomBetween(1, 4) - 5;
			particle.vx = MathUtil.randomInt(6);
			if (i % 2 == 0) {
				particle.vx = -particle.vx;
			}
			particles.add(particle);
		}
	}

	private void spawnLeftWave() {
		// The position is fixed on screen: with a display width of 320, variant 0 puts posX at 100
		// and any other variant at 260, with posY at 40.
		if (variant == 0) {
			posX = Display.width / 2 - 60;
		} else {
			posX = Display.width / 2 + 100;
		}
		posY = 40;
		life = MathUtil.randomRange(16, 22);
		sprite = new SpriteFrame(139, 10, 10);
		int count = MathUtil.randomRange(5, 9);
		for (int i = 0; i < count; i++) {
			Particle particle = new Particle();
			particle.x = posX + MathUtil.randomOffset(5);
			particle.y = posY + MathUtil.randomOffset(7);
			particle.frame = MathUtil.randomInt(sprite.frameCount);
			particle.style = MathUtil.randomInt(2);
			// vy is always the negation of randomRange(6, 9), unlike spawnWave's shifted draw.
			particle.vy = -MathUtil.randomRange(6, 9);
			particle.vx = MathUtil.randomRange(1, 4);
			if (i % 2 == 0) {
				particle.vx = -particle.vx;
			}
			particles.add(particle);
		}
	}

	private void spawnSideEnemies() {
		if (variant == 0) {
			posX = Display.width / 2 - 60;
		} else {
			posX = Display.width / 2 + 100;
		}
		posY = 40;
		sprite = new SpriteFrame(204, 7, 7);
		life = 12;
		// Same fixed screen anchor as spawnLeftWave, with six particles spread 30 across and 10
		// down.
		for (int i = 0; i < 6; i++) {
			int startX = posX + MathUtil.randomOffset(30);
			int startY = posY + MathUtil.randomOffset(10);
			Particle particle = new Particle(startX, startY);
			particle.life = MathUtil.randomRange(8, 11);
			particle.vy = -MathUtil.randomRange(5, 7);
			particles.add(particle);
		}
	}

	private void initSequence() {
		sprite = new SpriteFrame(210, 63, 75, 44, 52);
		// Indices 0–1 and 17–19 stay 0, indices 2–4 and 15–16 are 1, and indices 5–14 are 2; life
		// then equals 20, so it covers every entry.
		cells = new int[20];
		cells[2] = 1;
		cells[3] = 1;
		cells[4] = 1;
		cells[5] = 2;
		cells[6] = 2;
		cells[7] = 2;
		cells[8] = 2;
		cells[9] = 2;
		cells[10] = 2;
		cells[11] = 2;
		cells[12] = 2;
		cells[13] = 2;
		cells[14] = 2;
		cells[15] = 1;
		cells[16] = 1;
		life = cells.length;
	}

	private void spawnTurret() {
		sprite = new SpriteFrame(207, 14, 14);
		secondSprite = new SpriteFrame(78, 22, 28);
		life = 30;
		// With no target the position is kept. Otherwise it sits 6 to the right (variant 0) or
		// left of the target; for example, target.posY 200 and height 60 give posY 184.
		if (target != null) {
			if (variant == 0) {
				posX = target.posX + 6;
			} else {
				posX = target.posX - 6;
			}
			posY = target.posY - target.height / 2 + 14;
		}
	}

	private void spawnTrail() {
		sprite = new SpriteFrame(204, 7, 7);
		life = 12;
		for (int i = 0; i < 4; i++) {
			int startX = posX + MathUtil.randomOffset(20);
			int startY = posY + MathUtil.randomOffset(10);
			Particle particle = new Particle(startX, startY);
			particle.life = MathUtil.randomRange(8, 11);
			particle.vy = -MathUtil.randomRange(5, 7);
			particles.add(particle);
		}
	}

	private void aimAndFire() {
		speed = 18;
		// Dereferences target without a null check, unlike spawnTurret and spawnHook.
		moveToward(target.posX - posX, target.posY - posY, null);
		sprite = new SpriteFrame(10, 40, 47);
		secondSprite = new SpriteFrame(183, 20, 54);
	}

	private void spawnHook() {
		if (target != null) {
			// The hook starts 25 higher, and the shot is aimed from this raised point toward the
			// middle of the target's height.
			posY -= 25;
			speed = 16;
			sprite = new SpriteFrame(188, 9, 16);
			Shot shot = new Shot();
			Shot particle = makeBullet(target.posX - posX, target.posY - target.height / 2 - (posY - target.baseY), shot,
					posX, posY, target.posX, target.posY - target.height / 2);
			particles.add(particle);
		} else {
			// No target means nothing is spawned and the entity is flagged for removal.
			removed = true;
		}
	}

	private void spawnGuardian() {
		life = 8;
		if (stage == 159) {
			sprite = new SpriteFrame(387, 24, 240);
			secondSprite = new SpriteFrame(26, 40, 20);
		} else {
			sprite = new SpriteFrame(24, 15, 240);
			secondSprite = new SpriteFrame(26, 40, 20);
		}
		// Registers a second effect, id 59, at this effect's own position and facing.
		effectSystem.addEffect((short) 59, 0, posX, posY, facing, player);
	}

	private void spawnPair() {
		sprite = new SpriteFrame(283, 22, 28);
		if (stage == 140) {
			secondSprite = new SpriteFrame(78, 22, 28);
		} else {
			secondSprite = new SpriteFrame(78, 22, 28, 5);
		}
		// The centre is jittered first, and each of the two particles is jittered again around the
		// new centre, with frames 0 and 1.
		posX += MathUtil.randomOffset(5);
		posY += MathUtil.randomOffset(5);
		Particle particle = new Particle(posX + MathUtil.randomOffset(3), posY + MathUtil.randomOffset(3));
		particle.frame = 0;
		particles.add(particle);
		particle = new Particle(posX + MathUtil.randomOffset(3), posY + MathUtil.randomOffset(3));
		particle.frame = 1;
		particles.add(particle);
		life = MathUtil.randomRange(8, 20);
	}

	private void spawnVolley() {
		// Facing 2 flips the horizontal velocity to +10; every other facing keeps -10.
		velocityX = -10;
		if (facing == 2) {
			velocityX = 10;
		}
		sprite = new SpriteFrame(322, 32, 60);
		layer = 1;
		life = 12;
		for (int i = 0; i < 3; i++) {
			// The three particles sit 15 apart vertically and step 6 further per index, against
			// the facing direction.
			Particle particle = new Particle(posX, posY - 15 + (i * 15));
			if (facing == 2) {
				particle.x -= (i * 6);
			} else {
				particle.x += (i * 6);
			}
			particle.life = 12;
			particles.add(particle);
			int x = particle.x;
			if (facing == 2) {
				x += 10;
			} else {
				x -= 10;
			}
			// Each particle also spawns effect 62 from a point 10 away to a point 12 velocity
			// steps further on; with facing 2 and x 100, it runs from 110 to 230.
			effectSystem.addEffect((short) 62, 0, x, particle.y - 17, x + (12 * velocityX), particle.y - 17, facing, player);
		}
	}

	private void spawnRain() {
		sprite = new SpriteFrame(307, 4, 5, 6);
		int num = 20;
		// Low detail halves the drop count from 20 to 10, and the field count records the chosen
		// number.
		if (game.isLowDetail()) {
			num = 10;
		}
		this.count = num;
		for (int i = 0; i < num; i++) {
			// x and y are not offset by posX or posY.
			int startX = MathUtil.randomOffset(15);
			int startY = 10 - MathUtil.randomInt(40);
			int idx = 1 + MathUtil.randomInt(3);
			// This local shadows the speed field, so -4 goes only into each particle's vy.
			int speed = -4;
			Particle particle = new Particle();
			particle.x = startX;
			particle.y = startY;
			particle.style = idx;
			particle.vy = speed;
			particle.frame = MathUtil.randomInt(12);
			particles.add(particle);
		}
	}

	private void spawnMeteors() {
		sprite = new SpriteFrame(302, 16, 16);
		secondSprite = new SpriteFrame(192, 25, 25);
		thirdSprite = new SpriteFrame(303, 49, 25);
		life = 40;
		// Position is scaled by 100, so velocities are in the same scaled units; posX 50 becomes
		// 5000, and a vx of 200 is two whole units.
		posX *= 100;
		posY *= 100;
		velocityX = MathUtil.randomBetween(100, 300);
		velocityY = -MathUtil.randomRange(600, 700);
		speed = 50;
	}

	private void spawnDebris() {
		sprite = new SpriteFrame(302, 16, 16);
		life = MathUtil.randomRange(10, 16);
		posX *= 100;
		posY *= 100;
		velocityX = MathUtil.randomBetween(200, 500);
		velocityY = -MathUtil.randomRange(400, 600);
		speed = 50;
	}

	private void spawnChain() {
		sprite = new SpriteFrame(302, 16, 16);
		life = 40;
		speed = 8;
		posY = player.posY - (player.height / 2) + 6;
		// Only the last decimal digit of variant is used, so variant 13 gives kind 3.
		kind = variant % 10;
		player.frame = 33;
		// Turns both this effect and the player toward the target and shifts the start 10 units to
		// that side before aiming.
		if (target.posX < player.posX) {
			facing = 0;
			player.facing = 0;
			posX = posX - 10;
		} else {
			facing = 2;
			player.facing = 2;
			posX = posX + 10;
		}
		moveToward(target.posX - posX, target.posY - 10 - posY, null);
		if (life <= 0) {
			life = 1;
		}
		// rises by 3 up to the middle, then falls by 3 without going below 0
		angles = new int[life];
		angles[0] = 3;
		// With life 40, half is 20: values rise from 3 to 63 at index 20, then fall to 6 at index
		// 39, so the zero clamp is not reached.
		int half = life / 2;
		for (int i = 1; i < angles.length; i++) {
			if (i <= half) {
				angles[i] = angles[i - 1] + 3;
			} else {
				int angle = angles[i - 1] - 3;
				if (angle < 0) {
					angle = 0;
				}
				angles[i] = angle;
			}
		}
	}

	private void spawnWall() {
		sprite = new SpriteFrame(274, 22, 74, 3);
		layer = 1;
		life = 7;
		Particle particle = new Particle();
		particle.x = posX;
		particle.y = posY;
		if (facing == 0) {
			particle.vx = -6;
		} else {
			particle.vx = 6;
		}
		// Variants 1 and 2 shorten life to match their 5- and 4-entry patterns, and the other
		// patterns have 7 entries, matching the default life of 7.
		if (variant == 1) {
			cells = new int[] { 3, 4, 4, 4, 3 };
			life = 5;
		} else if (variant == 2) {
			cells = new int[] { 3, 4, 4, 3 };
			life = 4;
		} else if (variant == 3) {
			cells = new int[] { 0, 4, 2, 6, 2, 4, 0 };
			if (facing == 0) {
				particle.vx = -8;
			} else {
				particle.vx = 8;
			}
		} else if (variant == 4) {
			cells = new int[] { 3, 10, 5, 11, 5, 10, 3 };
			if (facing == 0) {
				particle.vx = -4;
			} else {
				particle.vx = 4;
			}
		} else {
			cells = new int[] { 0, 1, 2, 2, 2, 1, 0 };
		}
		// The particle lives one step per pattern entry.
		particle.life = cells.length;
		particles.add(particle);
	}

	private void spawnOrbit() {
		life = 25;
		speed = 5;
		for (int i = 0; i < 16; i++) {
			// Integer division truncates, so i = 1 gives 22 and i = 15 gives 337.
			int angle = (i * 225 / 10);
			// The horizontal factor of 2 against 1 vertically stretches the spread sideways; both
			// are scaled by speed 5.
			int g = 2 * MathUtil.cos(angle) * speed;
			int h = 1 * MathUtil.sin(angle) * speed;
			Particle particle = new Particle();
			// Positions are scaled by 1000, so the velocities here are in those units too.
			particle.x = posX * 1000;
			particle.y = posY * 1000;
			particle.vx = g;
			particle.vy = h;
			particle.phase = 0;
			particles.add(particle);
		}
	}

	public static void clears() {
		// Drops the shared static table for all instances.
		cache = null;
	}
}
