/*
 * Runs battle animations as a set of per-tick handlers, each keyed on the inherited stage counter:
 * a handler ages and prunes its effect list, spawns particles or projectiles at fixed stages,
 * applies hits to targets looked up from spawnList slots, and ends the sequence through
 * finishLevel. The handlers share the effects list, spawnIndex, the anchor fields and the origin
 * point, so only one handler should drive a given sequence. Most handlers wait for effects to
 * drain before finishing; updateExplosions and the teleport-style handlers finish as soon as stage
 * reaches lastStage.
 */
package game5;

public final class BattleScreen extends ActorBase {

	private int[][] layoutGrid;
	private int phaseCounter;
	/**
	 * Counts spawnList entries already consumed by volleys; a handler stops adding targeted shots
	 * once it reaches spawnList.size() or tops up untargeted shots until it reaches 5.
	 */
	private int spawnIndex;
	private int holdTicks;
	private int repeatCount;
	private int[][] rowValues;
	private int[][] columnValues;
	/**
	 * Stage at which updateTargetBeams switches from emitting beam particles to the single impact
	 * effect.
	 */
	private int savedDelay;
	private Element[] elements;
	private boolean locked;
	/**
	 * Hit target for the single-target handlers; stages that read target.x skip only when a
	 * checkTargetsGone guard says so.
	 */
	private Player3 target;
	/**
	 * Holds Particle or Projectile objects depending on the active handler; each handler casts
	 * every element to one type, so the list must not mix them.
	 */
	private ObjectList effects;
	private ObjectList particles;
	/**
	 * Reused per handler: the saved player position for the teleport handlers, the spiral offset
	 * times 1000 in updateSpawnRings, and the base x in updateBarrage.
	 */
	private int anchorX;
	private int anchorY;
	private int endDelay;
	/**
	 * Set only when a teleport actually moved the player, so the stage 11 return never overwrites
	 * a position that was not saved.
	 */
	private boolean movedToTarget;

	private void updateExplosions() {
		if (stage >= lastStage)
			finishLevel();

		// Removal shifts later elements down, so i is decremented to revisit the same index;
		// effects last exactly 3 ticks here.
		for (int i = 0; i < effects.size(); i++) {
			Particle p = (Particle) effects.get(i);
			p.age++;
			if (p.age >= 3) {
				effects.remove(p);
				i--;
			}
		}
		for (int i = 0; i < particles.size(); i++) {
			Particle p = (Particle) particles.get(i);
			p.age++;
			if (p.age >= p.lifetime) {
				particles.remove(p);
				i--;
			}
		}
		// emit
		if (stage == 0 || stage == 9) {
			int a = 0;
			// Eight points with the angle stepping 0, 45 up to 315, on an ellipse 30 wide and 25
			// tall; the sine and cosine results are divided by 1000.
			for (int i = 0; i < 8; i++) {
				Particle p = new Particle(originX + MathUtil.cos(a) * 30 / 1000, originY + MathUtil.sin(a) * 25 / 1000);
				effects.add(p);
				a += 45;
			}
		}
		// emit 2
		if (stage == 3 || stage == 12) {
			int a = 0;
			// Twelve points with the angle stepping by 30, from 0 to 330, on a wider 40 by 30
			// ellipse.
			for (int i = 0; i < 12; i++) {
				Particle p = new Particle(originX + MathUtil.cos(a) * 40 / 1000, originY + MathUtil.sin(a) * 30 / 1000);
				effects.add(p);
				a += 30;
			}
		}
		// emit 3
		if (stage == 15) {
			int a = 0;
			// Sixteen points with the angle stepping by 22 reach 330, on the largest 55 by 35
			// ellipse, followed by one central particle in the separate particles list.
			for (int i = 0; i < 16; i++) {
				Particle p = new Particle(originX + MathUtil.cos(a) * 55 / 1000, originY + MathUtil.sin(a) * 35 / 1000);
				effects.add(p);
				a += 22;
			}
			Particle p = new Particle(originX, originY);
			p.kind = 0;
			p.lifetime = 4;
			particles.add(p);
		}
		// emit 4
		if (stage == 18) {
			Particle p = new Particle(originX, originY);
			p.kind = 1;
			p.lifetime = 4;
			particles.add(p);
		}
		// apply effects to targets
		if (stage == 22) {
			// Null entries are skipped, but a slot with no player still reaches applyHit with a
			// null target.
			for (int i = 0; i < spawnList.size(); i++) {
				SpawnEntry sp = (SpawnEntry) spawnList.get(i);
				if (sp == null)
					continue;
				Player3 t = Player3.findAt((int) sp.slotX, sp.slotY);
				applyHit(2, t);
			}
			gameScreen.addEffectSimple((short) 121, 0, originX, originY, facing, owner);
		}

	}

	private void updateStart() {
		if (stage == 4) {
			// scale shifted left by 3 gives eight times scale.
			speed = scale << 3;
			for (int i = 0; i < spawnList.size(); i++) {
				SpawnEntry sp = (SpawnEntry) spawnList.get(i);
				if (sp == null)
					continue;
				Player3 t = Player3.findAt((int) sp.slotX, sp.slotY);
				if (t == null)
					continue;
				applyHit(2, t);
				gameScreen.addEffectSimple((short) 42, 0, t.x, t.y, facing, t);
			}
		}
		if (stage >= lastStage)
			finishLevel();
	}

	private void updateProjectiles() {
		for (int i = 0; i < effects.size(); i++) {
			Projectile p = (Projectile) effects.get(i);
			p.tick();
			// Alternates the frame between 2 and 3 on even and odd ages.
			p.frame = 2 + p.age % 2;
			if (p.age >= p.duration) {
				gameScreen.addEffectSimple((short) 122, 0, p.x, p.y, facing, owner);
				effects.removeAt(i);
				i--;
			}
		}
		// lock-on
		if (stage == 8) {
			for (int i = 0; i < spawnList.size(); i++) {
				SpawnEntry sp = (SpawnEntry) spawnList.get(i);
				Player3 t;
				if (sp != null && (t = Player3.findAt((int) sp.slotX, sp.slotY)) != null) {
					Projectile p = new Projectile();
					p.x = originX;
					p.y = originY;
					p = createProjectile(t.x - p.x, t.y - t.height / 2 - p.y, p);
					p.target = t;
					p.frame = 1;
					if (p.duration < 3)
						p.duration = 3;
					effects.add(p);
				}
				// Advances once per entry, even for null or empty slots, so the filler loop below
				// counts slots rather than hits; with 3 entries and spawnIndex starting at 0, two
				// filler shots are made.
				spawnIndex++;
			}
			for (int i = spawnIndex; i < 5; i++) {
				Projectile p = new Projectile();
				p.x = originX;
				p.y = originY;
				// Filler shots fly forward 110 times scale plus up to 50, with up to 40 of
				// vertical spread.
				p = createProjectile(110 * scale + MathUtil.randomUpTo(50), MathUtil.randomUpTo(40), p);
				p.target = null;
				p.frame = 1;
				if (p.duration < 3)
					p.duration = 3;
				effects.add(p);
			}
		}
		if (stage >= lastStage && effects.size() == 0)
			finishLevel();
	}

	private void updateLaunch() {
		// Hides the player for stages 4 to 8 and from stage 13 on, and shows them for stages 0 to
		// 3 and 9 to 12.
		if (stage >= 4 && (stage < 9 || stage >= 13)) {
			player.drawPlayer = false;
		} else {
			player.drawPlayer = true;
		}
		// The position is saved on stage 2 and restored on stage 11; the return happens whenever
		// the teleport did, even if the target is gone by then.
		if (stage == 2 && !checkTargetsGone(3)) {
			// save
			anchorX = player.x;
			anchorY = player.y;
			movedToTarget = true;
			// move in front of the target
			player.x = target.x - scale * 30;
			player.y = target.y;
			originX = player.x;
			originY = player.y;
		}
		if (stage == 11 && movedToTarget) {
			movedToTarget = false;
			// reset to saved position
			player.x = anchorX;
			player.y = anchorY;
			originX = player.x;
			originY = player.y;
		}
		if (stage == 7) {
			gameScreen.addEffectSimple((short) 123, 1, target.x + MathUtil.randomUpTo(15),
					target.y - target.height / 2 - 10 + MathUtil.randomUpTo(15), facing, owner);
			applyHit(2, target);
		}
		if (stage >= lastStage)
			finishLevel();
	}

	private void updateHomingShots() {
		for (int i = 0; i < effects.size(); i++) {
			Projectile p = (Projectile) effects.get(i);
			p.tick();
			// The hit fires once, on the exact arrival tick, while the projectile stays drawn for
			// 3 more ticks before removal.
			if (p.age == p.duration && p.target != null) {
				gameScreen.addEffectSimple((short) 123, 3, p.x, p.y, facing, owner);
				applyHit(2, p.target);
			}
			if (p.age >= p.duration + 3) {
				effects.removeAt(i);
				i--;
			}
		}
		// Fires on stages 10, 12, 14, 16 and 18. The first call consumes every spawnList entry, so
		// on later even stages spawnIndex is at least the list size and a single untargeted shot
		// is fired instead; an empty list gives five untargeted shots.
		if (stage >= 10 && stage % 2 == 0 && stage < 20) {
			if (spawnIndex < spawnList.size()) {
				for (int i = 0; i < spawnList.size(); i++) {
					SpawnEntry sp = (SpawnEntry) spawnList.get(i);
					if (sp == null)
						continue;
					Player3 t = Player3.findAt((int) sp.slotX, sp.slotY);
					if (t != null) {
						Projectile p = new Projectile();
						p.x = originX;
						p.y = originY;
						p = createProjectile(t.x - p.x, t.y - t.height / 2 - p.y, p);
						p.target = t;
						p.frame = MathUtil.randomBelow(4);
						effects.add(p);
					}
					spawnIndex++;
				}
			} else {
				Projectile p = new Projectile();
				p.x = originX;
				p.y = originY;
				p = createProjectile(150 * scale + MathUtil.randomUpTo(50), MathUtil.randomUpTo(40), p);
				p.target = null;
				p.frame = MathUtil.randomBelow(4);
				// Untargeted shots fly 5 ticks longer than their computed travel time.
				p.duration += 5;
				effects.add(p);
			}
		}
		if (stage == 20)
			player.launchReady = true;
		if (stage >= lastStage && effects.size() == 0)
			finishLevel();
	}

	private void updateVolleys() {
		for (int i = 0; i < effects.size(); i++) {
			Projectile p = (Projectile) effects.get(i);
			p.tick();
			// Leaves a trail effect on every odd age.
			if (p.age % 2 == 1) {
				gameScreen.addEffectSimple((short) 66, 0, p.x, p.y, facing, owner);
			}
			if (p.age == p.duration) {
				// impact effects only on tile types 0 and 2
				int terrain = Game.tileMap.tileAt(p.x, p.y);
				if (terrain == 0 || terrain == 2) {
					gameScreen.addEffectSimple((short) 124, 0, p.x, p.y, facing, owner);
					gameScreen.addEffectSimple((short) 125, 0, p.x, p.y + 8, facing, owner);
				}
				if (p.target != null)
					applyHit(2, p.target);
				effects.removeAt(i);
				i--;
			}
		}
		// fire at players
		if (stage == 10) {
			for (int i = 0; i < spawnList.size(); i++) {
				SpawnEntry sp = (SpawnEntry) spawnList.get(i);
				Player3 t;
				if (sp != null && (t = Player3.findAt((int) sp.slotX, sp.slotY)) != null) {
					Projectile p = new Projectile();
					p.x = originX;
					p.y = originY;
					p = createProjectile(t.x - p.x, t.y - t.height / 2 - p.y, p);
					p.target = t;
					p.frame = 1;
					if (p.duration < 3)
						p.duration = 3;
					effects.add(p);
				}
				spawnIndex++;
			}
			for (int i = spawnIndex; i < 5; i++) {
				Projectile p = new Projectile();
				p.x = originX;
				p.y = originY;
				p = createProjectile(MathUtil.randomRange(60, 140), MathUtil.randomUpTo(60), p);
				p.target = null;
				p.frame = 1;
				if (p.duration < 3)
					p.duration = 3;
				effects.add(p);
			}
		}
		if (stage >= lastStage && effects.size() == 0)
			finishLevel();
	}

	private void updateBombing2() {
		for (int i = 0; i < effects.size(); i++) {
			Projectile p = (Projectile) effects.get(i);
			p.tick();
			// follow the target after arrival
			if (p.age > p.duration && p.target != null) {
				p.x = p.target.x;
				p.y = p.target.y - p.target.height / 2;
			}
			// First true at duration plus 6, so a targeted shot clings to its target for 6 ticks
			// before bursting and hitting.
			if (p.age > p.duration + 5) {
				gameScreen.addEffectSimple((short) 123, 0, p.x, p.y, facing, owner);
				applyHit(2, p.target);
				effects.removeAt(i);
				i--;
			}
			if (p.age == p.duration) {
				// Untargeted shots burst and vanish on arrival; targeted ones stop moving and
				// attach to the target.
				if (p.target == null) {
					gameScreen.addEffectSimple((short) 123, 0, p.x, p.y, facing, owner);
					effects.removeAt(i);
					i--;
				} else {
					p.dx = 0;
					p.dy = 0;
					p.x = p.target.x;
					p.y = p.target.y - p.target.height / 2;
				}
			}
		}
		// fire at players
		if (stage == 11 && !checkTargetsGone(1)) {
			for (int i = 0; i < spawnList.size(); i++) {
				SpawnEntry sp = (SpawnEntry) spawnList.get(i);
				Player3 t;
				if (sp != null && (t = Player3.findAt((int) sp.slotX, sp.slotY)) != null) {
					Projectile p = new Projectile();
					// Shots start 30 times scale ahead of the player's x and 10 above their
					// mid-height, not at originX.
					p.x = player.x + scale * 30;
					p.y = player.y - player.height / 2 - 10;
					p = createProjectile(t.x - p.x, t.y - t.height / 2 - p.y, p);
					p.target = t;
					p.frame = 1;
					effects.add(p);
				}
				spawnIndex++;
			}
			for (int i = spawnIndex; i < 5; i++) {
				Projectile p = new Projectile();
				p.x = player.x + scale * 30;
				p.y = player.y - player.height / 2 - 10;
				p = createProjectile(MathUtil.randomRange(60, 140), MathUtil.randomUpTo(60), p);
				p.target = null;
				p.frame = 0;
				if (p.duration < 3)
					p.duration = 3;
				effects.add(p);
			}
		}
		if (stage >= lastStage && effects.size() == 0)
			finishLevel();
	}

	private void updateRetreat() {
		// Only stages 0 to 3 draw the player.
		if (stage < 4) {
			player.drawPlayer = true;
		} else {
			player.drawPlayer = false;
		}
		if (stage == 2 && !checkTargetsGone(3)) {
			// save
			anchorX = player.x;
			anchorY = player.y;
			// The position is saved whenever checkTargetsGone(3) is false, but the move happens
			// only if checkTargetsGone(2) is also false; the effect below then uses whichever
			// origin resulted.
			if (!checkTargetsGone(2)) {
				// move in front of the target
				player.x = target.x - scale * 30;
				player.y = target.y;
				originX = player.x;
				originY = player.y;
			}
			gameScreen.addEffect((short) 30, 0, originX, originY - player.height / 2 - 10, 140, facing, owner);

		}
		if (stage == 14) {
			gameScreen.addEffectSimple((short) 123, 0, target.x + MathUtil.randomUpTo(15),
					target.y - target.height / 2 - 15 + MathUtil.randomUpTo(15), facing, owner);
			applyHit(2, target);
		}
		if (stage >= lastStage)
			finishLevel();
	}

	private void updateShockwaves() {
		int targetX = this.centerX;
		int targetY = this.centerY;
		for (int i = 0; i < effects.size(); i++) {
			Particle p = (Particle) effects.get(i);
			p.tick();
			// Vertical speed drops by 1 per tick up to age 10 and by 2 after that, starting from 9
			// at spawn.
			if (p.age > 10)
				p.vy -= 2;
			else
				p.vy--;
			// Age 10 matches the launch numbers below: 24 times scale per tick over ten ticks
			// equals the 240 times scale starting offset.
			if (p.age == 10 && !checkTargetsGone(2)) {
				gameScreen.addEffectSimple((short) 123, 0, target.x, target.y - target.height / 2, facing, owner);
				applyHit(2, target);
			}
			if (p.age >= p.lifetime) {
				effects.remove(p);
				i--;
			}
		}
		if (stage == 10) {
			Particle p = new Particle();
			int tx = targetX;
			int ty = targetY;
			// Falls back to centerX and centerY when no target remains.
			if (!checkTargetsGone(2)) {
				tx = target.x;
				ty = target.y - target.height / 2;
			}
			p.x = tx - scale * 240;
			p.vx = 24 * scale;
			p.y = ty - 55;
			p.vy = 9;
			p.sprite = facing;
			p.lifetime = 20;
			effects.add(p);
		}
		if (stage >= lastStage && effects.size() == 0)
			finishLevel();
	}

	private void updateSpawnRings() {
		for (int i = 0; i < effects.size(); i++) {
			Particle p = (Particle) effects.get(i);
			p.age++;
			if (p.age >= p.lifetime) {
				effects.removeAt(i);
				i--;
			}
		}
		if (stage == 10) {
			originX += scale * 20;
			// Facing 0 pulls the shifted origin back by 30 after the 20 times scale advance.
			if (facing == 0)
				originX += -30;
			multiplier = 5;
			speed = scale * multiplier;
		}
		// spiral offsets, scaled by 1000
		if (stage > 10) {
			// Angle in degrees steps back 30 each stage: stage 11 gives 30, stage 12 gives 360,
			// stage 13 gives 330.
			int cx = 360 - stage % 12 * 30;
			// Radius grows every 4 stages: stage 11 gives 26 + 2 * 3 = 32, and the x radius is (32
			// * 2) / 3 = 21, so the spiral is flattened horizontally.
			int p = 26 + stage / 4 * 3;
			int sx = MathUtil.cos(MathUtil.toRadians(cx)) * ((p << 1) / 3);
			int sy = MathUtil.sin(MathUtil.toRadians(cx)) * p;
			anchorX = sx;
			anchorY = sy;
			// No ring is added at lastStage, letting the list drain so finishLevel can run.
			if (stage < lastStage) {
				Particle part = new Particle(originX + anchorX / 1000, originY + anchorY / 1000);
				part.lifetime = 12;
				effects.add(part);
			}
		}
		// apply damage
		if (stage == 20) {
			for (int i = 0; i < spawnList.size(); i++) {
				SpawnEntry sp = (SpawnEntry) spawnList.get(i);
				if (sp == null)
					continue;
				Player3 t = Player3.findAt((int) sp.slotX, sp.slotY);
				if (t != null)
					applyHit(1, t);
			}
		}
		if (stage >= lastStage && effects.size() == 0)
			finishLevel();
	}

	private void updateTargetBeams() {
		int targetX = this.centerX;
		int targetY = this.centerY;
		for (int i = 0; i < effects.size(); i++) {
			Particle p = (Particle) effects.get(i);
			p.tick();
			if (p.age >= p.lifetime) {
				effects.removeAt(i);
				i--;
			}
		}
		// Before savedDelay one 6-tick beam particle is emitted per tick at the origin; exactly at
		// savedDelay the impact lands within 12 of centerX and centerY; after that nothing is
		// added.
		if (stage == savedDelay) {
			gameScreen.addEffectSimple((short) 1, 0, targetX + MathUtil.randomUpTo(12),
					targetY + MathUtil.randomUpTo(12), facing, owner);
		} else if (stage < savedDelay) {
			Particle p = new Particle();
			p.x = originX;
			p.y = originY;
			p.lifetime = 6;
			effects.add(p);
		}
		if (stage >= lastStage && effects.size() == 0)
			finishLevel();
	}

	private void updateSparks() {
		int cx = this.centerX;
		int cy = this.centerY;
		for (int i = 0; i < effects.size(); i++) {
			Particle p = (Particle) effects.get(i);
			p.age++;
			if (p.age >= p.lifetime) {
				effects.removeAt(i);
				i--;
			}
		}
		// One 5-tick spark per stage until lastStage, so finishLevel waits for the last sparks to
		// age out.
		if (stage < lastStage) {
			Particle p = new Particle(originX, originY);
			p.lifetime = 5;
			effects.add(p);
		}
		if (stage == lastStage) {
			gameScreen.addEffectSimple((short) 25, 4, cx, cy, facing, owner);
		}
		if (stage >= lastStage && effects.size() == 0)
			finishLevel();
	}

	private void updateBarrage() {
		if (stage == 2 || stage == 4 || stage == 6)
			originX = anchorX - scale * 24;
		// Speed rises by twice scale per tick while it is at most 20, so the last step can pass
		// 20.
		if (stage >= 7 && speed <= 20)
			speed += scale << 1;
		if (stage == 8) {
			applyHit(2, target);
			gameScreen.addEffect((short) 132, (byte) mode, originX + scale * 10, player.y - player.height / 2 - 5, 0,
					facing, owner);
		}
		for (int i = 0; i < effects.size(); i++) {
			Particle p = (Particle) effects.get(i);
			p.tick();
			// In mode 0, each particle switches to kind 0 once it reaches age 2.
			if (mode == 0 && p.age == 2)
				p.kind = 0;
			if (p.age >= p.lifetime) {
				effects.remove(p);
				i--;
			}
		}
		if (stage < lastStage) {
			if (mode == 1) {
				// waveCounts must have an entry for every stage below lastStage. Mode 1 emits
				// waveCounts[stage] + 1 particles spaced 20 apart and centered on originY; for a
				// count of 2 the offsets are -20, 0 and +20.
				for (int i = 0; i <= waveCounts[stage]; i++) {
					Particle p = new Particle();
					p.x = originX;
					p.y = originY - waveCounts[stage] * 10 + i * 20;
					if (waveCounts[stage] < 2) {
						p.lifetime = 2;
					} else if (waveCounts[stage] == 2) {
						if (i == 1) {
							p.lifetime = 4;
						} else {
							p.lifetime = 2;
						}
					} else if (waveCounts[stage] == 3) {
						if (i == 1 || i == 2) {
							p.lifetime = 4;
						} else {
							p.lifetime = 2;
						}
					} else if (i == 2) {
						p.lifetime = 6;
					} else if (i == 1 || i == 3) {
						p.lifetime = 4;
					} else {
						p.lifetime = 2;
					}
					effects.add(p);
				}
			} else if (waveCounts[stage] == 2) {
				Particle p = new Particle();
				p.x = originX;
				p.y = originY;
				p.kind = 1;
				p.lifetime = 4;
				effects.add(p);
			}
		}
		if (stage >= lastStage && effects.size() == 0)
			finishLevel();
	}

	private void updateWave() {
		if (stage >= 2 && stage <= 22) {
			applyDelayedOffset(2, 5, 12, true);
		}
		if (stage == 15) {
			int offX = player.x - gameScreen.localPlayer.x;
			// Offsets are taken from the local player, with the vertical offset halved, and added
			// to the display offset.
			int offY = (player.y - gameScreen.localPlayer.y) / 2;

			originX = Display.offsetX + 30 + MathUtil.randomUpTo(10) + offX;
			originY = Display.offsetY + MathUtil.randomUpTo(10) + offY;
			anchorX = originX - 90 + MathUtil.randomUpTo(10);
			anchorY = originY + MathUtil.randomUpTo(10);
		}
		if (stage == 22) {
			gameScreen.addEffectSimple((short) 133, 0, player.x, player.y, facing, owner);
			if (variant == 243)
				gameScreen.addEffectSimple((short) 113, 2, player.x, player.y, facing, owner);
			player.y += 3;
		}
		int r = 0;
		// Strikes on even stages 22 to 32; the first call walks the list through spawnIndex, and
		// later calls place one random strike 110 to 140 ahead and 10 to 40 below the player.
		if (stage >= 22 && stage % 2 == 0 && stage <= 32) {
			if (spawnIndex < spawnList.size()) {
				for (int i = 0; i < spawnList.size(); i++) {
					SpawnEntry sp = (SpawnEntry) spawnList.get(spawnIndex);
					// r is not reset inside the loop, so once a coin flip picks 1, the remaining
					// entries in the same call also use variant 1.
					if (variant == 243 && MathUtil.randomBelow(2) == 0)
						r = 1;
					if (sp != null) {
						Player3 t = Player3.findAt((int) sp.slotX, sp.slotY);
						if (t != null) {
							applyHit(2, t);
							gameScreen.addEffectSimple((short) 134, r, t.x, t.y, facing, owner);
						}
					}
					spawnIndex++;
				}
			} else {
				if (variant == 243 && MathUtil.randomBelow(2) == 0)
					r = 1;
				gameScreen.addEffectSimple((short) 134, r, player.x + MathUtil.randomRange(110, 140),
						player.y + MathUtil.randomRange(10, 40), facing, owner);
			}
		}
		if (stage >= lastStage && effects.size() == 0)
			finishLevel();
	}
}
