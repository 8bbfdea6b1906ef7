/*
 * Runs a staged battle effect one call at a time. Each tick method reads the inherited stage
 * counter, adds Particle or Projectile objects to the effects and particles lists at set stages,
 * advances and culls them, and emits visual effects, cues and sounds through GameScreen. Each
 * method casts every effects entry to one type, so the list must hold only that type while that
 * method drives it. Spawn entries are consumed through the shared spawnIndex cursor, and anchorY
 * is raised by tickSprites and drained by the two spark-burst methods. Every method calls
 * finishLevel once stage reaches endStage, and some first wait for their lists to empty.
 */
package game5;

public final class BattleScreen extends ActorBase {

	/**
	 * Cursor into spawns shared by tickBullets, tickStagePhases and tickFallingShots. It advances
	 * even when the entry is null or its entity is not found, so that turn spawns nothing.
	 */
	private int spawnIndex;

	/**
	 * Primary live list. Its element type depends on the tick method in use: Particle for the
	 * sprite, diamond and flash methods, and Projectile for bullets, shots, missiles and falling
	 * shots.
	 */
	private ObjectList effects;
	/**
	 * Secondary list for what landed projectiles or bursts leave behind (sparks, explosions, hit
	 * stars). tickMissiles and tickFallingShots wait for it to empty before finishing.
	 */
	private ObjectList particles;
	
	/**
	 * Entity that receives cues, and the fallback aim point in tickShots and tickFallingShots.
	 */
	private Player3 target;


	private boolean paused;

	private ObjectList effects2;


	/**
	 * Horizontal offsets from baseX, picked at random for the skill effects in tickSparkBursts;
	 * they must be set before that method runs.
	 */
	private short[] spawnOffsets;

	private int anchorX;
	/**
	 * Raised by 60 per call in tickSprites during stages 7 to 19 and capped at 480, then lowered
	 * by 120 per call after stage 16 in the spark-burst methods. From 480 it reaches 0 after four
	 * calls, which unlocks their late spawning.
	 */
	private int anchorY;
	private int burstCount;
	private int deltaY;
	private int angle;

	private int hitCount;
	/**
	 * Counts splash waves in tickSprites so that successive waves alternate side 1, 0, 1 and so
	 * on.
	 */
	private int bounceCount2;
	/**
	 * Counts how often effect 164 fired at stage 16; the check lets it fire at most twice.
	 */
	private int effectCueCount;
	

	/**
	 * Positions are kept in thousandths and divided by 1000 for tile lookups and effects. Before
	 * stage 7 each call drops a shrinking ring of four particles; odd stages 7 to 19 drop a
	 * growing four-point ring.
	 */
	private void tickSprites() {
		for (int i = 0; i < effects.size(); i++) {
			Particle sprite = (Particle) effects.get(i);
			sprite.age++;
			// Each particle reacts once, on its first aged call. On side 0, tile id 0 or 2 adds
			// ground effect 63 (variant 0 for kind 0, variant 3 for kind 1), and any other tile
			// marks it done.
			if (sprite.age == 1) {
				if (sprite.side == 0) {
					int id = Game.tileMap.getTile(sprite.x / 1000,
							sprite.y / 1000);
					if (id == 0 || id == 2) {
						if (sprite.kind == 0)
							GameScreen.addEffectSimple(
									(short) 63, 0, sprite.x / 1000,
									sprite.y / 1000, facing, owner);
						if (sprite.kind == 1)
							GameScreen.addEffectSimple(
									(short) 63, 3, sprite.x / 1000,
									sprite.y / 1000, facing, owner);

					} else{
						sprite.done=true;
					}
				}
				if (MathUtil.randomInt(6) == 0) {
					GameScreen.addEffectSimple(
							(short) 110, sprite.kind,
							sprite.x / 1000, sprite.y / 1000, facing, owner);
				}
			}

			// Lifetime is twice Options.frameCount calls; done particles leave early. Decrementing
			// i after removal keeps the element that shifts into slot i from being skipped.
			if (sprite.age / 2 >= Options.frameCount || sprite.done) {
				effects.remove(sprite);
				i--;
			}
		}
		// The radius factor (6 - stage) shrinks the ring: stage 0 gives 6, and stage 6 gives 0,
		// putting all four points on the base. The vertical radius uses radiusScale - 4. On level
		// 239 the ring turns 10 degrees per stage.
		if (stage < 7) {
			int baseAngleOffset = 0;
			if (level == 239)
				baseAngleOffset = stage * 10;
			Particle sprite = new Particle();
			sprite.x = baseX * 1000
					+ MathUtil.cos(35 + baseAngleOffset)
					* (6 - stage) * radiusScale;
			sprite.y = baseY * 1000
					+ MathUtil.sin(35 + baseAngleOffset)
					* (6 - stage) * (radiusScale - 4);
			sprite.side = (stage % 2);
			sprite.variant = 0;
			effects.add(sprite);

			Particle next = new Particle();
			next.x = baseX
					* 1000
					+ MathUtil.cos(145 + baseAngleOffset)
					* (6 - stage) * radiusScale;
			next.y = baseY
					* 1000
					+ MathUtil.sin(145 + baseAngleOffset)
					* (6 - stage) * (radiusScale - 4);
			next.side = (stage % 2);
			next.variant = 1;
			effects.add(next);

			next = new Particle();
			next.x = baseX
					* 1000
					+ MathUtil.cos(215 + baseAngleOffset)
					* (6 - stage) * radiusScale;
			next.y = baseY
					* 1000
					+ MathUtil.sin(215 + baseAngleOffset)
					* (6 - stage) * (radiusScale - 4);
			next.side = (stage % 2);
			next.variant = 2;
			effects.add(next);

			// Only the 325-degree point is normalized, because with the level 239 turn of up to 60
			// degrees only it can pass 360 (325 + 60 = 385). The points at 35, 145 and 215 degrees
			// stay below.
			next = new Particle();
			next.x = baseX
					* 1000
					+ MathUtil.cos(MathUtil.normalizeAngle(325 + baseAngleOffset))
					* (6 - stage) * radiusScale;
			next.y = baseY
					* 1000
					+ MathUtil.sin(MathUtil.normalizeAngle(325 + baseAngleOffset))
					* (6 - stage) * (radiusScale - 4);
			next.side = (stage % 2);
			next.variant = 3;
			effects.add(next);

			// only the first particle of the wave is checked here
			int id = 0;
			if (sprite.age % 2 == 1) {
				id = Game.tileMap.getTile(sprite.x / 10, sprite.y / 10);
				if (id == 0 || id == 2) {
					GameScreen.addEffectSimple(
							(short) 63, 0, sprite.x / 10, sprite.y / 10,
							facing, owner);
				}
			}

			if (stage % 4 == 2) {
				if (paused) {

				}
			}
		}else if (stage < 20) {
			// At the first stage past the ring, cue 2 goes to target unless checkTargetsGone(2)
			// reports the targets gone.
			if (stage == 7) {
				if (!checkTargetsGone(2))
					this.playCue(2, target);
			}
			GameScreen
					.addEffectSimple((short) 108, 7, baseX, baseY
							- MathUtil.randomInt(240), facing, owner);
			if (MathUtil.randomInt(3) == 0) {
				GameScreen.addEffectSimple((short) 110, 1, baseX,
						baseY, facing, owner);
			}
			// Rises 60 per call and caps at 480, which is reached after eight calls from 0.
			anchorY += 60;
			if (anchorY > 480) {
				anchorY = 480;
			}
			// The radius factor (stage - 5) / 2 grows from 1 at stage 7 to 7 at stage 19. On level
			// 239 the ring turns 5 degrees per wave, reaching 30 at stage 19. These particles are
			// kind 1, so their ground effect uses variant 3.
			if (stage % 2 == 1) {
				int baseAngleOffset = 0;
				if (level == 239)
					baseAngleOffset = (stage - 7) / 2 * 5;
				bounceCount2++;
				Particle splash = new Particle();
				splash.x = baseX
						* 1000
						+ MathUtil.cos(MathUtil.normalizeAngle(0 + baseAngleOffset))
						* ((stage - 5) / 2) * radiusScale;
				splash.y = baseY
						* 1000
						+ MathUtil.sin(MathUtil.normalizeAngle(0 + baseAngleOffset))
						* ((stage - 5) / 2)
						* (radiusScale - 4);
				splash.kind = 1;
				splash.side = (bounceCount2 % 2);
				splash.variant = 0;
				effects.add(splash);

				splash = new Particle();
				splash.x = baseX
						* 1000
						+ MathUtil.cos(90 + baseAngleOffset)
						* ((stage - 5) / 2) * radiusScale;
				splash.y = baseY
						* 1000
						+ MathUtil.sin(90 + baseAngleOffset)
						* ((stage - 5) / 2)
						* (radiusScale - 4);
				splash.kind = 1;
				splash.variant = 1;
				splash.side = (bounceCount2 % 2);
				effects.add(splash);

				splash = new Particle();
				splash.x = baseX
						* 1000
						+ MathUtil.cos(180 + baseAngleOffset)
						* ((stage - 5) / 2) * radiusScale;
				splash.y = baseY
						* 1000
						+ MathUtil.sin(180 + baseAngleOffset)
						* ((stage - 5) / 2)
						* (radiusScale - 4);
				splash.kind = 1;
				splash.side = (bounceCount2 % 2);
				splash.variant = 2;
				effects.add(splash);

				splash = new Particle();
				splash.x = baseX
						* 1000
						+ MathUtil.cos(MathUtil.normalizeAngle(270 + baseAngleOffset))
						* ((stage - 5) / 2) * radiusScale;
				splash.y = baseY
						* 1000
						+ MathUtil.sin(MathUtil.normalizeAngle(270 + baseAngleOffset))
						* ((stage - 5) / 2)
						* (radiusScale - 4);
				splash.kind = 1;
				splash.variant = 3;
				splash.side = (bounceCount2 % 2);
				effects.add(splash);
			}
		}

		// Five stages before the end, target gets cue 2 and effect 112 marks the base.
		if (stage ==
				endStage - 5) {
			this.playCue(2, target);
			GameScreen.addEffectSimple((short) 112, 1, baseX,
					baseY, facing, owner);
		}
		// Returning here skips the periodic sound below on the final calls.
		if (stage >= endStage) {

			finishLevel();
			return;
		}

		// Every fourth stage plays sound 105 and adds effect 59 with signed random jitter around a
		// point 5 below the base.
		if (stage % 4 == 0) {
			ClientInfo.sound = 105;
			GameScreen.addEffectSimple((short) 59, 0, baseX
					+ MathUtil.randomSigned(15), baseY + 5 + MathUtil.randomSigned(5),
					facing, owner);

		}
	}

	/**
	 * While stage is below endStage and targets remain, the player is focused on the base with
	 * shake 4, and odd stages add a diamond that lives four calls.
	 */
	private void tickParticles() {
		if (stage < endStage) {

			if (!checkTargetsGone(1)) {
				player.focusX = baseX;
				player.focusY = baseY;
				player.shake = 4;
			}
			if (stage % 2 == 1) {
				Particle diamond = new Particle(baseX, baseY);
				diamond.kind = 0;
				effects.add(diamond);
			}
		}
		for (int i = 0; i < effects.size(); i++) {
			Particle diamond = (Particle) effects.get(i);
			diamond.age++;
			if (diamond.age >= 4) {
				effects.remove(diamond);
				i--;
			}
		}
		// At the final stage the flash and counters are reset and a kind 1 cross flash is placed
		// 24 above the target point. It is added after the aging loop, starts at age 0 and keeps
		// the list non-empty, so finishLevel runs on the fourth following call.
		if (stage == endStage) {
			player.flash.setState((byte) 0);
			countA = 0;
			countB = 0;
			if (!checkTargetsGone(1)) {
				player.shake = 0;
			}

			Particle crossFlash = new Particle(targetX,
					targetY - 24);
			crossFlash.kind = 1;
			effects.add(crossFlash);
		}
		if (stage >= endStage) {

			if (effects.size() == 0) {
				finishLevel();
				return;
			}
		}
	}

	private void tickBullets() {

		// Stage 4 adds effect 30 once, with an extra argument of 200.
		if (stage == 4) {
			GameScreen.addEffect((short) 30, 0,
					baseX, baseY, 200, facing, owner);

		}

		// From stage 9 through endStage, every third stage (9, 12, 15 and so on) fires one
		// projectile. It is aimed, relative to the base, at the next spawned enemy's mid-body
		// (posY minus half its bodyHeight).
		if (stage >= 9
				&& stage <= endStage
				&& stage % 3 == 0) {

			if (spawnIndex < spawns.size()) {
				SpawnEntry spawn = (SpawnEntry) spawns.get(spawnIndex);
				spawnIndex++;
				if (spawn != null) {
					Player3 enemy = Player3.find((int) spawn.entityId,
							spawn.entityType);
					if (enemy != null) {
						Projectile missile = new Projectile();
						missile = launchProjectile(enemy.posX
								- baseX, enemy.posY - enemy.bodyHeight / 2
								- baseY, missile);
						effects.add(missile);
					}
				}
			}
			else {
				// Once the spawns are used up, the shot goes 120 plus jitter sideways and up to
				// random jitter vertically; facing 0 mirrors it to the left.
				Projectile missile = new Projectile();
				int offsetX = 20 * 6 + MathUtil
						.randomSigned(30);
				int offsetY = MathUtil.randomSigned(50);
				if (facing == 0)
					offsetX = -offsetX;
				missile = launchProjectile(offsetX, offsetY, missile);
				effects.add(missile);
			}
		}

		for (int i = 0; i < effects.size(); i++) {
			Projectile missile = (Projectile) effects.get(i);
			missile.tick();
			// A landed projectile adds effect 57 at its start point and is removed. The sequence
			// ends only when stage has reached endStage and nothing remains in flight.
			if (missile.timer >= missile.duration) {
				GameScreen.addEffectSimple(
						(short) 57, 0, missile.startX,
						missile.startY, facing, owner);
				effects.remove(missile);
				i--;
			}
		}

		if (stage >= endStage) {

			if (effects.size() == 0) {
				finishLevel();
				return;
			}
		}
	}

	private void tickShots() {

		for (int i = 0; i < effects.size(); i++) {
			Projectile missile = (Projectile) effects.get(i);
			missile.tick();
			// On arrival each shot adds effect 103 at its target point. If it carries a target
			// entity, that entity is cued and gets hit effect 8 at its mid-body.
			if (missile.timer >= missile.duration) {
				GameScreen.addEffectSimple((short) 103, 0,
						missile.targetX, missile.targetY, facing, owner);

				if (missile.target != null) {
					playCue(2, missile.target);
					GameScreen.addEffectSimple(
							(short) 8, 0, missile.target.posX,
							missile.target.posY - missile.target.bodyHeight
									/ 2, facing, missile.target);
				}
				effects.remove(missile);
				i--;
			}
		}

		if (stage == 9) {
			if (!checkTargetsGone(2)) {
				// With several spawns, one shot is fired per found enemy, aimed at its posY rather
				// than its mid-body, and the run is fixed at 25 stages. delay carries the facing
				// value.
				if ((spawns.size() > 1)) {
					endStage = 25;
					for (int i = 0; i < spawns.size(); i++) {
						SpawnEntry spawn = (SpawnEntry) spawns.get(i);
						if (spawn != null) {

							Player3 enemy = Player3.find((int) spawn.entityId,
									spawn.entityType);
							if (enemy != null) {
								Projectile missile = new Projectile();
								missile = launchProjectile(
										enemy.posX - baseX, enemy.posY
												- baseY, missile, baseX, baseY,
										enemy.posX, enemy.posY);
								missile.delay = facing;
								missile.target = enemy;
								effects.add(missile);
							}
						}
					}
				} else {
					// With a single target, the aim point is 10 past target.posX (+10 for facing
					// 0, -10 otherwise) and 5 below its posY. The run ends 15 stages past the
					// shot's duration: duration 8 gives endStage 23.
					if (facing == 0) {
						targetX = target.posX + 10;
					} else {
						targetX = target.posX - 10;
					}
					targetY = target.posY + 5;
					Projectile missile = new Projectile();
					missile = launchProjectile(targetX - baseX,
							targetY - baseY, missile);
					missile.delay = facing;
					missile.target = target;
					effects.add(missile);
					endStage = 15
							+ missile.duration;
				}

			}
		}

		// Ends at endStage without waiting for shots still in flight.
		if (stage >= endStage) {

			finishLevel();
			return;
		}
	}

	private void tickMissiles() {

		// Stages 1 and 10 each fire one missile per found enemy at its mid-body; the stage selects
		// kind 0 or kind 1.
		if (stage == 1
				|| stage == 10) {

			for (int i = 0; i < spawns.size(); i++) {
				SpawnEntry spawn = (SpawnEntry) spawns.get(i);
				if (spawn != null) {

					Player3 enemy = Player3.find((int) spawn.entityId, spawn.entityType);
					if (enemy != null) {
						Projectile missile = new Projectile();
						missile.target = enemy;
						missile = launchProjectile(enemy.posX
								- baseX, enemy.posY - enemy.bodyHeight / 2
								- baseY, missile);
						if (stage == 1)
							missile.kind = 0;
						if (stage == 10)
							missile.kind = 1;
						effects.add(missile);
					}
				}
			}
		}

		// Stage 6 shows the skill text if targets remain.
		if (stage == 6) {

			if (!checkTargetsGone(1)) {
				player.showText(Strings.skillText, true);
			}
		}

		for (int i = 0; i < effects.size(); i++) {
			Projectile missile = (Projectile) effects.get(i);
			missile.tick();
			if (missile.timer >= missile.duration) {

				// Landing turns a missile into a spark in particles. Kind 0 lives 2 * duration +
				// 10 calls (duration 10 gives 30); kind 1 lives randomRange(12, 20) calls.
				if (missile.kind == 0) {

					Particle spark = new Particle();
					spark.kind = missile.kind;
					spark.lifetime = (missile.duration << 1) + 10;
					spark.source = missile.target;
					particles.add(spark);
				} else {

					Particle spark = new Particle();
					spark.kind = missile.kind;
					spark.lifetime = MathUtil.randomRange(12, 20);
					spark.source = missile.target;
					particles.add(spark);
				}

				effects.remove(missile);
				i--;
			}
		}
		{

			for (int i = 0; i < particles.size(); i++) {
				Particle spark = (Particle) particles.get(i);
				spark.tick();

				if (spark.age >= spark.lifetime) {
					particles.remove(spark);
					i--;
				}
			}

		}
		// Both lists must be empty, so the last sparks play out past endStage.
		if (stage >= endStage) {

			if (effects.size() == 0 && particles.size() == 0) {
				finishLevel();
				return;
			}

		}
	}

	private void tickStagePhases() {
		// Stages 30 to 33 unlock the player and step shake through -20, -10, 10 and 20, setting
		// reverse for the last two. Stages 2 to 29 keep the player locked. Each setting applies
		// only while checkTargetsGone(1) is false.
		if (stage >= 30) {
			if (!checkTargetsGone(1)
					&& (stage == 30)) {

				player.locked = false;
				player.reverse = false;
				player.shake = -20;
			}
			if (!checkTargetsGone(1)
					&& (stage == 31)) {

				player.locked = false;
				player.reverse = false;
				player.shake = -10;
			}
			if (!checkTargetsGone(1)
					&& (stage == 32)) {

				player.locked = false;
				player.reverse = true;
				player.shake = 10;
			}
			if (!checkTargetsGone(1)
					&& (stage == 33)) {

				player.locked = false;
				player.reverse = true;
				player.shake = 20;
			}
		} else if (stage >= 2
				&& stage < 30) {
			if (!checkTargetsGone(1)) {
				player.locked = true;
			}
		}

		{

			// From stage 8, every fifth stage (10, 15, 20 and so on) takes the next spawn. It adds
			// a 12-call flash at the enemy, a 20-call explosion 10 below it, and cue 2.
			// applyDelayedOffset runs on these stages even when the spawn or enemy is missing.
			if (stage >= 8
					&& ((stage % 5) == 0
					&& spawnIndex < spawns.size())) {
				SpawnEntry spawn = (SpawnEntry) spawns
						.get(spawnIndex);
				spawnIndex++;
				if (spawn != null) {

					Player3 enemy = Player3.find((int) spawn.entityId,
							spawn.entityType);
					if (enemy != null) {
						Particle flash = new Particle();
						flash.x = enemy.posX;
						flash.y = enemy.posY;
						flash.lifetime = 12;
						effects.add(flash);
						Particle explosion = new Particle();
						explosion.x = enemy.posX;
						explosion.y = enemy.posY + 10;
						explosion.lifetime = 20;
						particles.add(explosion);
						playCue(2, enemy);
					}
				}
				applyDelayedOffset(3,
						5,
						10, false);
			}

			for (int i = 0; i < effects.size(); i++) {
				Particle flash = (Particle) effects.get(i);
				flash.tick();
				if (flash.age >= flash.lifetime) {
					effects.remove(flash);
					i--;
				}
			}
			for (int i = 0; i < particles.size(); i++) {
				Particle explosion = (Particle) particles.get(i);
				explosion.tick();

				// fade in over the first ticks and out over the last ones
				if (explosion.age < 3) {
					explosion.kind = explosion.age;
				}
				// With lifetime 20, ages 18 and 19 give kind 2 and 1, and age 20 removes the
				// explosion.
				if (explosion.age > explosion.lifetime
						- 3) {
					explosion.kind = explosion.lifetime - explosion.age;
				}
				if (explosion.age >= explosion.lifetime) {
					particles.remove(explosion);
					i--;
				}
			}


		}

		// Releases the player lock and finishes at once, without waiting for flashes or
		// explosions.
		if (stage >= endStage) {
			if (!checkTargetsGone(1)) {
				player.locked = false;
			}

			finishLevel();
			return;
		}
	}

	private void tickSparkBursts() {

		{
			// Keyed to Game.tickCount, not stage: every 20th game tick each non-null spawn gets
			// two skill effects. They sit at random spawnOffsets positions, 200 above the base,
			// with vertical jitter between -10 and 10.
			if ((Game.tickCount
					% 20 == 0)) {
				for (int i = 0; i < spawns.size(); i++) {
					SpawnEntry spawn = (SpawnEntry) spawns.get(i);
					if (spawn != null) {

						GameScreen.addSkillEffect(
								(short) -1, player, spawn,
								baseX + spawnOffsets[MathUtil
										.randomInt(spawnOffsets.length - 1)], baseY
										- 200
										+ MathUtil.randomBetween(-10, 10));
						GameScreen.addSkillEffect(
								(short) -1, player, spawn,
								baseX + spawnOffsets[MathUtil
										.randomInt(spawnOffsets.length - 1)], baseY
										- 200
										+ MathUtil.randomBetween(-10, 10));
					}
				}
			}
		}
		if (stage == 16 && effectCueCount <= 1) {
			effectCueCount++;
			GameScreen.addEffectSimple((short) 164, 0, baseX,
					baseY, facing, owner);
		}

		// Spark positions are in tenths of a unit, placed 80 left, 40 above, 40 below and 80 right
		// of the base. Each spark lives 22 calls.
		if (stage == 10
				|| stage == 16) {

			// four sparks from the left, top, bottom and right
			for (int i = 0; i < 4; i++) {
				Particle spark = new Particle();
				if (i == 0) {
					spark.x = (baseX - 80)
							* 10;
					spark.y = baseY * 10;
					spark.velX = MathUtil
							.randomRange(30,
									50);
					spark.velY = MathUtil
							.randomRange(30,
									50);
				} else if (i == 1) {
					spark.x = baseX * 10;
					spark.y = (baseY - 40)
							* 10;
					spark.velX = -MathUtil
							.randomRange(40,
									60);
					spark.velY = MathUtil
							.randomRange(20,
									40);
				} else if (i == 2) {
					spark.x = baseX * 10;
					spark.y = (baseY + 40)
							* 10;
					spark.velX = MathUtil
							.randomRange(40,
									60);
					spark.velY = -MathUtil
							.randomRange(25,
									45);
				} else if (i == 3) {
					spark.x = (baseX + 80)
							* 10;
					spark.y = baseY * 10;
					spark.velX = -MathUtil
							.randomRange(30,
									50);
					spark.velY = -MathUtil
							.randomRange(30,
									50);
				}
				// Stage 10 makes the odd-index sparks (top, right) kind 1; stage 16 makes the
				// even-index ones (left, bottom) kind 1.
				if ((i % 2 == 1 && stage == 10)
						|| (i % 2 == 0 && stage == 16)) {
					spark.kind = 1;
				}
				spark.lifetime = 22;
				particles.add(spark);
			}
		}

		// There is no return here, so the aging and late spawning below still run on the finishing
		// call.
		if (stage >= endStage) {

			if (effects.size() == 0) {
				finishLevel();
			}

		}

		{

			for (int i = 0; i < effects.size(); i++) {
				Particle flash = (Particle) effects.get(i);
				flash.age++;
				if (flash.age >= 6) {
					effects.remove(flash);
					i--;
				}
			}

			// After stage 16 anchorY drains by 120 per call. Only once it is 0, and before
			// endStage, do random sparks appear near the base and sound 105 play every fourth
			// stage.
			if (stage > 16) {

				if (anchorY > 0) {
					anchorY -= 120;
					if (anchorY < 0) {
						anchorY = 0;
					}
				}
				if (anchorY == 0
						&& stage < endStage) {
					if ((MathUtil.randomInt(2) == 0)) {
						Particle spark = new Particle(baseX
								+ MathUtil.randomSigned(20), baseY + 5
								+ MathUtil.randomSigned(10));
						effects.add(spark);
					}
					if (stage % 4 == 0) {
						ClientInfo.sound = 105;
					}
				}

			}
		}
	}

	/**
	 * Mirrors tickSparkBursts, but stage 16 sparks and their kind pattern apply only on level 237.
	 * Flashes live Tuning.frameCount * 2 calls, sparks leave ground effects, and the late phase
	 * adds effects 108 and 110.
	 */
	private void tickSparkBurstsLate() {

		if (stage == 10
				|| (stage == 16 && level ==
						237)) {

			// four sparks from the left, top, bottom and right
			for (int i = 0; i < 4; i++) {
				Particle spark = new Particle();
				if (i == 0) {
					spark.x = (baseX - 80)
							* 10;
					spark.y = baseY * 10;
					spark.velX = MathUtil
							.randomRange(30,
									50);
					spark.velY = MathUtil
							.randomRange(30,
									50);
				} else if (i == 1) {
					spark.x = baseX * 10;
					spark.y = (baseY - 40)
							* 10;
					spark.velX = -MathUtil
							.randomRange(40,
									60);
					spark.velY = MathUtil
							.randomRange(20,
									40);
				} else if (i == 2) {
					spark.x = baseX * 10;
					spark.y = (baseY + 40)
							* 10;
					spark.velX = MathUtil
							.randomRange(40,
									60);
					spark.velY = -MathUtil
							.randomRange(25,
									45);
				} else if (i == 3) {
					spark.x = (baseX + 80)
							* 10;
					spark.y = baseY * 10;
					spark.velX = -MathUtil
							.randomRange(30,
									50);
					spark.velY = -MathUtil
							.randomRange(30,
									50);
				}
				if (level == 237) {

					if ((i % 2 == 1 && stage == 10)
							|| (i % 2 == 0 && stage == 16)) {
						spark.kind = 1;
					}
				}
				spark.lifetime = 22;
				particles.add(spark);
			}
		}

		if (stage == endStage - 5) {
			playCue(2, target);
			GameScreen.addEffectSimple((short) 112, 0, baseX,
					baseY + 10, facing, owner);
		}

		if (stage >= endStage) {

			if (effects.size() == 0) {
				finishLevel();
			}

		}

		{

			for (int i = 0; i < effects.size(); i++) {
				Particle flash = (Particle) effects.get(i);
				flash.age++;
				if (flash.age >= Tuning.frameCount * 2) {
					effects.remove(flash);
					i--;
				}
			}

			for (int i = 0; i < particles.size(); i++) {
				Particle spark = (Particle) particles.get(i);
				spark.tick();
				// Every fifth age, a spark looks up the tile under it (tenths divided by 10) and
				// adds ground effect 63 on tile 0 or 2.
				if (spark.age
						% 5 == 0) {
					int id = Game.tileMap.getTile(spark.x / 10, spark.y / 10);
					if (id == 0 || id == 2) {
						GameScreen.addEffectSimple(
								(short) 63, 0, spark.x / 10, spark.y / 10,
								facing, owner);
					}
				}
				if (spark.age >= spark.lifetime) {
					particles.remove(spark);
					i--;
				}
			}

			if (stage > 16) {

				if (anchorY > 0) {
					anchorY -= 120;
					if (anchorY < 0) {
						anchorY = 0;
					}
				}
				if (anchorY == 0
						&& stage < endStage) {

					GameScreen.addEffectSimple(
							(short) 108, 6, baseX, baseY
									- MathUtil.randomInt(240), facing, owner);

					if ((MathUtil.randomInt(2) == 0)) {
						Particle spark = new Particle(baseX
								+ MathUtil.randomSigned(20), baseY + 5
								+ MathUtil.randomSigned(10));
						effects.add(spark);
					}

					if (stage % 4 == 0) {
						ClientInfo.sound = 105;
						GameScreen.addEffectSimple((short) 110, 0, baseX
								+ MathUtil.randomSigned(15), baseY + 5
								+ MathUtil.randomSigned(5), facing, owner);

					}
				}
			}
		}

	}

	private void tickFallingShots() {

		// Each call in stages 10 to 20 fires arrows: at the next spawn's enemy while spawns last,
		// otherwise around target if targets remain.
		if (stage >= 10
				&& stage <= 20) {


				if (spawnIndex < spawns.size()) {
					SpawnEntry spawn = (SpawnEntry) spawns.get(spawnIndex);
					spawnIndex++;
					if (spawn != null) {

						Player3 enemy = Player3.find((int) spawn.entityId,
								spawn.entityType);
						if (enemy != null) {

							// Each arrow starts 300 to the side (negated when facing is 2) and 400
							// above the enemy, and lands within jitter of 20 and 10 around it.
							// delay, from 16 to 30, is how long it lingers after landing. The
							// first arrow is flagged so that it always leaves a hit particle.
							int loop = 1
									+ MathUtil.randomInt(
											2);
							for (int c = 0; c < loop; c++) {
								Projectile arrow = new Projectile();
								arrow.startX = enemy.posX
										+ 300;
								if (facing == 2) {
									arrow.startX = enemy.posX
											- 300;
								}

								arrow.startY = enemy.posY
										- 400;
								arrow.targetX = enemy.posX
										+ MathUtil.randomSigned(20);
								arrow.targetY = enemy.posY
										+ MathUtil.randomSigned(10);
								arrow = launchProjectile(arrow.targetX
										- arrow.startX, arrow.targetY
										- arrow.startY, arrow, arrow.startX,
										arrow.startY, arrow.targetX,
										arrow.targetY);
								arrow.delay = MathUtil
										.randomRange(16,
												30);
								arrow.spread = MathUtil
										.randomRange(10,
												25);
								arrow.kind = MathUtil
										.randomInt(Options.frameCount);
								if (c == 0) {
									arrow.flagA = 1;
								}
								// On level 238, a zero draw of randomInt(2) sets flagB, which
								// becomes the kind of the arrow's hit particle.
								if (level == 238) {
									if (MathUtil
											.randomInt(2) == 0) {
										arrow.flagB = 1;
									}
								}
								effects.add(arrow);
							}
						}
					}
				}

				else {
					if (!checkTargetsGone(2)) {
						// randomInt(4) / 3 uses integer division, so a second arrow comes only
						// from a draw of 3 or more. The wider jitter of 160 and 80 scatters these
						// arrows around target.
						int loop = 1
								+ MathUtil
										.randomInt(4)
								/ 3;
						for (int c = 0; c < loop; c++) {
							Projectile arrow = new Projectile();
							arrow.startX = target.posX
									+ 300;
							if (facing == 2) {
								arrow.startX = target.posX
										- 300;
							}

							arrow.startY = target.posY
									- 400;
							arrow.targetX = target.posX
									+ MathUtil
											.randomSigned(160);
							arrow.targetY = target.posY
									+ MathUtil
											.randomSigned(80);
							arrow = launchProjectile(arrow.targetX
									- arrow.startX, arrow.targetY
									- arrow.startY, arrow, arrow.startX,
									arrow.startY, arrow.targetX, arrow.targetY);
							arrow.delay = MathUtil
									.randomRange(16,
											30);
							arrow.spread = MathUtil
									.randomRange(10,
											25);
							arrow.kind = MathUtil
									.randomInt(Options.frameCount);
							if (level == 238) {
								if (MathUtil
										.randomInt(2) == 0) {
									arrow.flagB = 1;
								}
							}
							effects.add(arrow);
						}
					}
				}


		}

		for (int i = 0; i < effects.size(); i++) {
			Projectile arrow = (Projectile) effects.get(i);
			arrow.tick();
			// The landing tick is the one where timer equals duration. The arrow snaps its start
			// point to its target point and may drop a hit particle (on a zero draw of
			// randomInt(3), or when flagA is set). It then either ends at once on tile -1 or adds
			// ground effect 63.
			if (arrow.timer == arrow.duration) {
				arrow.hitX = 0;
				arrow.hitY = 0;
				arrow.startX = arrow.targetX;
				arrow.startY = arrow.targetY;
				if (MathUtil.randomInt(3) == 0 || arrow.flagA == 1) {
					Particle flieHit = new Particle();
					flieHit.x = arrow.startX * 10;
					flieHit.y = arrow.startY * 10;
					flieHit.velX = MathUtil
							.randomSigned(30);
					flieHit.velY = MathUtil
							.randomSigned(30);
					flieHit.lifetime = 14
							+ MathUtil
									.randomInt(6);
					flieHit.kind = arrow.flagB;
					particles.add(flieHit);
					GameScreen.addEffectSimple((short) 59, 0, arrow.startX,
							arrow.startY, facing, owner);
				}
				
				
				int id = Game.tileMap.getTile(arrow.startX, arrow.startY);
				if (id == -1) {
					arrow.done = true;
					
				} else {
					GameScreen.addEffectSimple((short) 63, 0,
							arrow.startX, arrow.startY, facing, owner);
				}
			}

			// On every even timer the frame advances, wrapping to 0 at Options.frameLimit.
			if (arrow.timer % 2 == 0) {
				arrow.kind++;
				if (arrow.kind >= Options.frameLimit) {
					arrow.kind = 0;
				}
			}

			// Arrows stay until duration + delay: duration 12 with delay 20 removes the arrow at
			// timer 32.
			if (arrow.timer >= (arrow.duration + arrow.delay)
					|| arrow.done) {
				effects.remove(arrow);
				i--;
			}
		}


		for (int i = 0; i < particles.size(); i++) {
			Particle star = (Particle) particles.get(i);
			star.tick();

			// Every eighth age, stars leave ground effect 63 on tile 0 or 2.
			if (star.age % 8 == 0) {
				int id = Game.tileMap.getTile(star.x / 10, star.y / 10);
				if ((id == 0 || id == 2)) {
					GameScreen.addEffectSimple((short) 63, 0, star.x / 10,
							star.y / 10, facing, owner);
				}
			}

			if (star.age >= star.lifetime) {
				particles.remove(star);
				i--;
			}
		}

		


		// Finishes only when stage has reached endStage and both lists are empty.
		if (stage >= endStage && effects.size() == 0
				&& particles.size() == 0) {
			finishLevel();
		}


	}
}
