/*
 * Plays one attack's effect sequence frame by frame, driven by the inherited ticks counter. Each
 * update method acts at fixed tick values: it moves or hides the actor, spawns particles or
 * projectiles into effects2 (and effects3), and fires screen effects. It then calls applyEffects
 * once ticks reaches maxSteps or the frame budget since startFrame runs out. Entries in effects2
 * are aged every call and removed once old enough, and the loop index is stepped back so the
 * element that shifts into the gap is not skipped. Hit lists come from entityList, whose Spawn
 * entries are turned into live Character objects through Character.find on every pass, so a
 * character that has vanished is simply skipped.
 */
package unnamed;

public final class AttackAnimation extends Entity {
	/**
	 * Next entityList entry to turn into a marker or shot; it grows by one each time an entry is
	 * taken, so each spawn is used at most once, even when its character can no longer be found.
	 */
	private int spawnIndex;
	/**
	 * Where updateMarkAll puts the actor back at tick 24.
	 */
	private int originX;
	private int originY;
	/**
	 * The single character aimed at by the one-target attacks; most uses are guarded by
	 * targetGone(2) or targetGone(3).
	 */
	private Character target;
	/**
	 * Live particles or projectiles of the running attack; each update method casts every element
	 * to the one type it adds itself, Particle or Projectile.
	 */
	private ObjectList effects2;
	/**
	 * Short-lived particles that updateSpray leaves behind each moving shot.
	 */
	private ObjectList effects3;
	/**
	 * Grows by velocityX on every tick of updateMarkAll and is reset at tick 24.
	 */
	private int trailX;
	private int trailY;
	private int stepCount;

	// Expanding rings of particles around the attack origin.
	private void updateRingBurst() {
		// Rings appear at ticks 2, 8 and 14 and grow from 8 to 12 to 16 particles. Each offset is
		// the cos or sin value times a radius, divided by 1000, so every ring is wider than it is
		// tall, for example 43 by 23 for the first.
		if (ticks == 2) {
			int angle = 0;
			for (int n = 0; n < 8; n++) {
				// The angle is wrapped before use so it stays within 0..359; in the 22-degree ring
				// the last angle 45+15*22 = 375 becomes 15.
				angle %= 360;
				Particle particle = new Particle(posX + RandomUtil.cos(angle) * 43 / 1000, posY + RandomUtil.sin(angle) * 23 / 1000);
				effects2.add(particle);
				Screen.playEffect((short)66, 0, particle.x, particle.y, side, owner);
				angle += 45;
			}
		}
		if (ticks == 8) {
			int angle = 22;
			for (int n = 0; n < 12; n++) {
				angle %= 360;
				Particle particle = new Particle(posX + RandomUtil.cos(angle) * 65 / 1000, posY + RandomUtil.sin(angle) * 40 / 1000);
				effects2.add(particle);
				Screen.playEffect((short)66, 0, particle.x, particle.y, side, owner);
				angle += 30;
			}
		}
		if (ticks == 14) {
			int angle = 45;
			applyMode(2, 6, 12, false);
			for (int n = 0; n < 16; n++) {
				angle %= 360;
				Particle particle = new Particle(posX + RandomUtil.cos(angle) * 100 / 1000, posY + RandomUtil.sin(angle) * 65 / 1000);
				effects2.add(particle);
				Screen.playEffect((short)66, 0, particle.x, particle.y, side, owner);
				angle += 22;
			}
		}
		// Each particle lives 8 calls, counting from the call that created it.
		for (int i = 0; i < effects2.size(); i++) {
			Particle particle = (Particle)effects2.get(i);
			particle.age++;
			if (particle.age >= 8) {
				effects2.remove(particle);
				i--;
			}
		}
		if (ticks >= maxSteps) {
			applyEffects();
		}
	}

	// The actor jumps up, stays hidden in the air and lands on the target point.
	private void updateLeap() {
		// The leap runs only while steps remain and targetGone(1) is false; either condition
		// failing goes straight to applyEffects.
		if (ticks < maxSteps && !targetGone(1)) {
			// Lift climbs 0, 40 … 200 over ticks 0-5, then jumps to 480 while the actor is hidden
			// for ticks 6-12.
			if (ticks < 6) {
				actor.lift = ticks * 40;
			}
			if (ticks >= 6 && ticks <= 12) {
				actor.lift = 480;
				actor.hidden = true;
			}
			// The actor reappears already placed at limitX/limitY, so the sideways travel happens
			// while it is unseen.
			if (ticks == 13) {
				actor.hidden = false;
				actor.x = limitX;
				actor.y = limitY;
			}
			// Descent runs 360, 240, 120, 0 over ticks 14-17, so the actor has landed one tick
			// before the impact at 18.
			if (ticks > 13 && ticks < 18) {
				actor.lift = (17 - ticks) * 120;
			}
			if (ticks >= 18) {
				actor.lift = 0;
			}
			if (ticks == 18) {
				applyMode(2, 6, 10, false);
				Screen.playEffect((short)65, 0, actor.x, actor.y + 22, side, owner);
				Screen.playEffect((short)59, 0, actor.x + RandomUtil.randomNonZero(10), actor.y, side, owner);
				Screen.playEffect((short)59, 0, actor.x + RandomUtil.randomNonZero(10), actor.y, side, owner);
			}
			return;
		}
		applyEffects();
	}

	/**
	 * Puts a particle at limitX/limitY on tick 15 and another at stage 2 on tick 17. On ticks 19
	 * and 21, particles at stage 2 or 4 advance by 2; from tick 26 on, every particle ages
	 * instead. The end is judged by frames since startFrame, not by ticks.
	 */
	private void updateTrail() {
		if (ticks == 15) {
			Particle particle = new Particle(limitX, limitY);
			effects2.add(particle);
		}
		if (game.x - startFrame >= lifeFrames) {
			applyEffects();
		}
		if (ticks == 17) {
			Particle particle = new Particle(limitX, limitY);
			particle.stage = 2;
			effects2.add(particle);
		}
		if (ticks == 19 || ticks == 21 || ticks > 25) {
			for (int i = 0; i < effects2.size(); i++) {
				Particle particle = (Particle)effects2.get(i);
				if (ticks >= 25) {
					particle.age++;
				} else if (particle.stage == 2 || particle.stage == 4) {
					particle.stage += 2;
				}
			}
			return;
		}
	}

	// Marks every hit character, then strikes all marked ones at the end.
	private void updateMarkAll() {
		if (ticks < maxSteps && !targetGone(1)) {
			trailX += velocityX;
			// The slide starts at tick 6 at speed 8, or -8 when side is 0, and stops at tick 14,
			// by which time the actor is hidden.
			if (ticks == 6) {
				velocityX = 8;
				if (side == 0) {
					velocityX = -8;
				}
				actor.slideSpeed = velocityX;
			}
			// This extra effect plays only for pendingState 217 while the game is not frozen.
			if (ticks == 10 && pendingState == 217 && !game.frozen) {
				Screen.playEffect((short)137, 0, actor.x, actor.y + 10, side, owner);
			}
			if (ticks == 12) {
				actor.hidden = true;
			}
			if (ticks == 14) {
				velocityX = 0;
				actor.slideSpeed = velocityX;
				actor.hidden = true;
			}
			// Tick 20 plays hit effects on every spawn that still resolves to a character.
			if (ticks == 20) {
				for (int i = 0; i < entityList.size(); i++) {
					Spawn spawn;
					Character hit;
					if ((spawn = (Spawn)entityList.get(i)) != null && (hit = Character.find((int)spawn.typeId, spawn.id)) != null) {
						Screen.playEffect((short)108, 1, hit.x, hit.y - hit.len / 2, side, owner);
						Screen.playEffect((short)24, 0, hit.x, hit.y, hit.objectId, hit.kind, (byte)0, null);
					}
				}
			}
			// From tick 18, every third tick (18, 21, 24 …) gives one more spawn a marker bound to
			// its character; a spawn that fails to resolve still uses up its index.
			if (ticks >= 16 && ticks % 3 == 0 && spawnIndex < entityList.size()) {
				Spawn spawn = (Spawn)entityList.get(spawnIndex);
				spawnIndex++;
				Character hit;
				if (spawn != null && (hit = Character.find((int)spawn.typeId, spawn.id)) != null) {
					Particle particle = new Particle(hit.x, hit.y - hit.len / 2);
					particle.target = hit;
					effects2.add(particle);
				}
			}
			// Markers follow their character every call, half its len above its feet, so each
			// marker's target must stay non-null.
			for (int i = 0; i < effects2.size(); i++) {
				Particle particle = (Particle)effects2.get(i);
				particle.age++;
				particle.x = particle.target.x;
				particle.y = particle.target.y - particle.target.len / 2;
			}
			// Tick 24 flips side and restores the actor to originX/originY. It then rebuilds
			// posX/posY beside the chest: for an actor at (100,200) with len 40 whose new side is
			// 2, posX becomes 115, posY 175 and trailX 37.
			if (ticks == 24) {
				toggleDirection();
				actor.facing = side;
				actor.x = originX;
				actor.y = originY;
				posX = actor.x;
				posY = actor.y - actor.len / 2;
				trailX = posX - 15;
				trailY = actor.y - 22;
				int offset = -15;
				if (side == 2) {
					offset = 15;
					trailX = posX - 63;
				}
				posX += offset;
				posY -= 5;
			}
			if (ticks == 26) {
				actor.hidden = false;
			}
			return;
		}
		// Finish: a possible camera shake for the local player, then each marker plays its burst
		// (variant 1 when pendingState is 185) and applyMode(1, …) is called on its character
		// before applyEffects.
		applyMode(10, 5, 10, true);
		for (int i = 0; i < effects2.size(); i++) {
			Particle particle = (Particle)effects2.get(i);
			int variant = 0;
			if (pendingState == 185) {
				variant = 1;
			}
			Screen.playEffect((short)64, variant, particle.x, particle.y, side, owner);
			applyMode(1, particle.target);
		}
		applyEffects();
	}

	private void toggleDirection() {
		// Side holds 0 or 2; any value other than 2 becomes 2.
		side = (byte)(side == 2 ? 0 : 2);
	}

	// Randomly shakes the camera; with localOnly set only while the actor is the local player.
	private void applyMode(int chance, int minShake, int maxShake, boolean localOnly) {
		// With localOnly false the actor test is skipped entirely; with it true, targetGone(1) is
		// checked before the actor is compared with the local player. The shake, drawn from
		// minShake..maxShake, happens only when RandomUtil.randomInt(chance) yields 0.
		if ((!localOnly || !targetGone(1) && actor == Screen.localPlayer) && RandomUtil.randomInt(chance) == 0) {
			camera.shake = RandomUtil.randomInRange(minShake, maxShake);
		}
	}

	private void updateChainShots() {
		// Tick 15 flashes every resolvable hit character before any shot is fired.
		if (ticks == 15) {
			for (int i = 0; i < entityList.size(); i++) {
				Spawn spawn;
				Character hit;
				if ((spawn = (Spawn)entityList.get(i)) != null && (hit = Character.find((int)spawn.typeId, spawn.id)) != null) {
					Screen.playEffect((short)24, 0, hit.x, hit.y, hit.objectId, hit.kind, (byte)0, null);
				}
			}
		}
		// From tick 21, every third tick fires one shot from posX toward the next spawn's
		// character. The shot starts at the actor's y when the actor exists, otherwise at posY.
		if (ticks > 20 && ticks % 3 == 0 && spawnIndex < entityList.size()) {
			Spawn spawn = (Spawn)entityList.get(spawnIndex);
			spawnIndex++;
			Character hit;
			if (spawn != null && (hit = Character.find((int)spawn.typeId, spawn.id)) != null) {
				Projectile projectile = new Projectile();
				int sourceY = this.posY;
				if (!targetGone(1)) {
					sourceY = actor.y;
				}
				Projectile shot = config(hit.x - posX, hit.y - sourceY, projectile, posX, sourceY, hit.x, hit.y);
				shot.targetObj = hit;
				effects2.add(shot);
			}
		}
		// At age == dur the shot stops on its character and applyMode(1, …) runs once. For the
		// next 3 steps applyMode(-1, …) repeats, and the character is lifted 20-30 on every step
		// until the shot is removed at dur+8.
		for (int i = 0; i < effects2.size(); i++) {
			Projectile shot = (Projectile)effects2.get(i);
			shot.step();
			if (shot.age == shot.dur) {
				applyMode(1, shot.targetObj);
				shot.velX = 0;
				shot.velY = 0;
				shot.x = shot.targetObj.x;
				shot.y = shot.targetObj.y;
			}
			if (shot.age > shot.dur) {
				shot.targetObj.lift = RandomUtil.randomInRange(20, 30);
				if (shot.age < shot.dur + 4) {
					applyMode(-1, shot.targetObj);
				}
				if (shot.age >= shot.dur + 8) {
					effects2.remove(shot);
					i--;
				}
			}
		}
		// This end check does not wait for shots still flying, unlike updateVolley and
		// updateSpray.
		if (ticks >= maxSteps) {
			applyEffects();
		}
	}

	private void updateGroupHit() {
		// There are two passes over the hit list: a flash at tick 15, then at tick 23 an impact at
		// each character's mid-height plus applyMode(0, hit). Characters are looked up again for
		// the second pass.
		if (ticks == 15) {
			for (int i = 0; i < entityList.size(); i++) {
				Spawn spawn;
				Character hit;
				if ((spawn = (Spawn)entityList.get(i)) != null && (hit = Character.find((int)spawn.typeId, spawn.id)) != null) {
					Screen.playEffect((short)24, 0, hit.x, hit.y, hit.objectId, hit.kind, (byte)0, null);
				}
			}
		}
		if (ticks == 23) {
			for (int i = 0; i < entityList.size(); i++) {
				Spawn spawn;
				Character hit;
				if ((spawn = (Spawn)entityList.get(i)) != null && (hit = Character.find((int)spawn.typeId, spawn.id)) != null) {
					Screen.playEffect((short)11, 0, hit.x, hit.y - hit.len / 2, side, owner);
					applyMode(0, hit);
				}
			}
		}
		if (ticks >= maxSteps) {
			applyEffects();
		}
	}

	private void updateTripleHit() {
		// Strikes land at ticks 1, 5 and 10, and the middle one uses variant 2. applyMode(0,
		// target) runs whatever targetGone returns, while the actor-side effect sits 20 px right
		// of posX, or left when side is 0.
		if (ticks == 1 || ticks == 5 || ticks == 10) {
			int offset = 20;
			if (side == 0) {
				offset = -20;
			}
			applyMode(0, target);
			if (!targetGone(2)) {
				Screen.playEffect((short)35, 0, target.x, target.y - target.len / 2, side, owner);
			}
			if (!targetGone(1)) {
				Screen.playEffect((short)72, ticks == 5 ? 2 : 1, posX + offset, actor.y - actor.len / 2, side, owner);
			}
		}
		if (ticks >= maxSteps) {
			applyEffects();
		}
	}

	private void updateVolley() {
		// Existing shots move first, so shots fired later in this call do not move until the next
		// call.
		for (int i = 0; i < effects2.size(); i++) {
			Projectile p = (Projectile)effects2.get(i);
			p.step();
			if (p.age >= p.dur) {
				Screen.playEffect((short)93, 0, p.x, p.y, side, owner);
				Screen.playEffect((short)8, 0, p.x, p.y, side, owner);
				effects2.remove(p);
				i--;
			}
		}
		if ((ticks == 3 || ticks == 11) && !targetGone(2)) {
			for (int i = 0; i < 2; i++) {
				Projectile p3 = new Projectile(posX, posY);
				Projectile p = config(target.x - posX, target.y - target.len / 2 - posY, p3);
				p.type = RandomUtil.randomInt(3);
				p.side = side;
				effects2.add(p);
			}
		}
		// Completion needs both the step limit and every shot to have landed, so a late shot
		// extends the animation.
		if (ticks >= maxSteps && effects2.size() == 0) {
			applyEffects();
		}
	}

	private void updateSpray() {
		for (int i = 0; i < effects2.size(); i++) {
			Projectile p = (Projectile)effects2.get(i);
			p.step();
			if (p.age >= p.dur) {
				Screen.playEffect((short)8, 0, p.x, p.y, side, owner);
				Screen.playEffect((short)108, 4, p.x, p.y, side, owner);
				effects2.remove(p);
				i--;
			} else if (pendingState == 135) {
				Particle p2 = new Particle(p.x, p.y);
				effects3.add(p2);
			}
		}
		for (int i = 0; i < effects3.size(); i++) {
			Particle p = (Particle)effects3.get(i);
			p.age++;
			if (p.age >= 4) {
				effects3.remove(p);
				i--;
			}
		}
		// Lift goes 8, 16, 24, 32 over ticks 10-13 ((ticks-9)<<3), holds 32 for ticks 14-16, then
		// falls 24, 16, 8, 0 over ticks 17-20.
		if (ticks >= 10 && ticks <= 13 && !targetGone(1)) {
			actor.lift = (ticks - 9) << 3;
		}
		if (ticks >= 14 && ticks <= 16 && !targetGone(1)) {
			actor.lift = 32;
		}
		if (ticks >= 17 && ticks <= 20 && !targetGone(1)) {
			actor.lift = (20 - ticks) << 3;
		}
		if ((ticks == 3 || ticks == 6) && !targetGone(2)) {
			for (int i = 0; i < 2; i++) {
				Projectile p3 = new Projectile(posX, posY);
				Projectile p = config(target.x - posX, target.y - target.len / 2 - posY, p3);
				p.type = RandomUtil.randomInt(3);
				p.side = side;
				if (pendingState == 135) {
					p.fastStop = 1;
				}
				effects2.add(p);
			}
		}
		// The tick-15 shot starts from the lifted height posY - actor.lift, which is 32 above posY
		// at that tick, and its type is picked from four values instead of three.
		if (ticks == 15 && !targetGone(3)) {
			Projectile p4 = new Projectile(posX, posY);
			Projectile p2 = config(target.x - posX, target.y - target.len / 2 - (posY - actor.lift), p4, posX, posY - actor.lift, target.x, target.y - target.len / 2);
			p2.fastStop = 1;
			p2.type = RandomUtil.randomInt(4);
			p2.side = side;
			effects2.add(p2);
		}
		if (ticks >= maxSteps && effects2.size() == 0) {
			if (!targetGone(1)) {
				// Lift is cleared before finishing so the actor is not left in the air.
				actor.lift = 0;
			}
			applyEffects();
		}
	}

	private void updateDash() {
		// The actor is hidden for ticks 0-4 and 11-15 and visible otherwise. It is moved beside
		// the target at tick 2 and back to posX/posY at tick 12, both while hidden.
		if (ticks > 4 && (ticks < 11 || ticks > 15)) {
			if (!targetGone(1)) {
				actor.hidden = false;
			}
		} else if (!targetGone(1)) {
			actor.hidden = true;
		}
		if (ticks == 2 && !targetGone(3)) {
			// The actor stands 20 px left of the target, or right when side is 0.
			int destX = target.x - 20;
			if (side == 0) {
				destX = target.x + 20;
			}
			actor.x = destX;
			actor.y = target.y;
		}
		if (ticks == 12 && !targetGone(1)) {
			actor.x = posX;
			actor.y = posY;
		}
		// Sparks at ticks 6 and 9 land at a random height within the lower three quarters of
		// target.len; the division happens first, so len 30 gives a top of 21.
		if (target != null && target.len > 0 && (ticks == 6 || ticks == 9) && !targetGone(2)) {
			Screen.playEffect((short)1, 0, target.x + RandomUtil.randomNonZero(15), target.y - RandomUtil.randomInRange(0, target.len / 4 * 3), side, owner);
			Screen.playEffect((short)93, 2, target.x + RandomUtil.randomNonZero(15), target.y - RandomUtil.randomInRange(0, target.len / 4 * 3), side, owner);
		}
		if (ticks >= maxSteps) {
			if (!targetGone(1)) {
				actor.x = posX;
				actor.y = posY;
			}
			applyEffects();
		}
	}

	// The actor strikes from one side of the target, then from the other.
	private void updateCrossSlash() {
		// The actor is visible on ticks 5-7, 14-18 and from 20 on, and hidden on 0-4, 8-13 and 19,
		// so each change of position happens unseen.
		if (ticks > 4 && (ticks < 8 || ticks > 13) && ticks != 19) {
			if (!targetGone(1)) {
				actor.hidden = false;
			}
		} else if (!targetGone(1)) {
			actor.hidden = true;
		}
		if (ticks == 2 && !targetGone(3)) {
			int destX = target.x - 20;
			if (side == 0) {
				destX = target.x + 20;
			}
			actor.x = destX;
			actor.y = target.y;
			actor.facing = side;
		}
		if (ticks == 12 && !targetGone(3)) {
			// The second pass mirrors the first: the actor stands 20 px on the other side of the
			// target and faces the opposite way.
			int destX = target.x + 20;
			if (side == 0) {
				destX = target.x - 20;
			}
			actor.x = destX;
			actor.y = target.y;
			actor.facing = side == 0 ? 2 : 0;
		}
		if (ticks == 19 && !targetGone(1)) {
			actor.x = posX;
			actor.y = posY;
			actor.facing = side;
		}
		// Slashes land at ticks 4, 6, 14 and 16. The blade effect sits 25 px toward the facing
		// side and 2*(len/3) - 10 above the feet, less the lift, so len 30 gives 10. pendingState
		// 137 uses a different hit effect and never shakes the camera.
		if (target != null && target.len > 0 && (ticks == 4 || ticks == 6 || ticks == 14 || ticks == 16) && !targetGone(3)) {
			if (actor.len > 0) {
				int offset = 25;
				if (actor.facing == 0) {
					offset = -25;
				}
				Screen.playEffect((short)36, 0, actor.x + offset, actor.y - actor.lift - (actor.len / 3 << 1) + 10, side, owner);
			}
			if (pendingState == 137) {
				Screen.playEffect((short)1, 0, target.x + RandomUtil.randomNonZero(15), target.y - RandomUtil.randomInRange(0, target.len / 4 * 3), side, owner);
			} else {
				Screen.playEffect((short)4, 0, target.x + RandomUtil.randomNonZero(15), target.y - RandomUtil.randomInRange(0, target.len / 4 * 3) - 10, side, owner);
				applyMode(5, 5, 10, true);
			}
		}
		if (ticks >= maxSteps) {
			// Position, facing and visibility are restored together at the end.
			if (!targetGone(1)) {
				actor.x = posX;
				actor.y = posY;
				actor.facing = side;
				actor.hidden = false;
			}
			applyEffects();
		}
	}

	private void updateStun() {
		// Only players of kind 0 within distance 60 of the actor at tick 1 are stunned; anyone who
		// comes within range later is unaffected.
		if (ticks == 1 && !targetGone(1)) {
			for (int i = 0; i < Screen.playersList.size(); i++) {
				Character c = (Character)Screen.playersList.get(i);
				if (c.kind == 0 && Character.distance(c.x, c.y, actor.x, actor.y) <= 60) {
					applyMode(-1, c);
					Screen.playEffect((short)3, 0, c.x, c.y - c.len / 2, side, owner);
				}
			}
		}
		if (ticks >= maxSteps) {
			applyEffects();
		}
	}

	private void updateCaged() {
		// The end check comes first, so no other step runs on the final call.
		if (ticks >= maxSteps) {
			applyEffects();
			return;
		}
		// Tick 15 starts the path 30 px beside posX and 6 px up, with speed 12 and 2 signed toward
		// the target's mid-height, before setupPath is called; here target must be non-null.
		if (ticks == 15) {
			limitX = target.x;
			limitY = target.y - target.len / 2;
			posY -= 6;
			if (side == 0) {
				posX -= 30;
			} else {
				posX += 30;
			}
			if (limitX > posX) {
				velocityX = 12;
			} else {
				velocityX = -12;
			}
			if (limitY > posY) {
				velocityY = 2;
			} else {
				velocityY = -2;
			}
			setupPath();
			Screen.playEffect((short)57, 0, posX, posY, side, owner);
			applyMode(5, 5, 10, true);
		}
		// With pendingState 225, an effect follows the moving point on every call after launch
		// while the game is not frozen.
		if (ticks > 15 && ticks < maxSteps && pendingState == 225 && !game.frozen) {
			Screen.playEffect((short)140, 0, posX, posY + 40, side, owner);
		}
		// The impact comes 10 ticks before the end, or 16 with pendingState 225; maxSteps 40 gives
		// tick 30 or 24. && binds tighter than ||, so each state checks only its own tick.
		if (pendingState != 225 && ticks == maxSteps - 10 || pendingState == 225 && ticks == maxSteps - 16) {
			applyMode(2, target);
			if (!targetGone(2)) {
				Screen.playEffect((short)4, 2, target.x + RandomUtil.randomNonZero(12), target.y - target.len / 2 + RandomUtil.randomNonZero(12), side, owner);
				Screen.playEffect((short)108, 7, target.x, target.y - target.len / 2, side, owner);
			}
		}
	}

	private void updateCagedVariant() {
		if (ticks >= maxSteps) {
			actor.hidden = false;
			applyEffects();
			return;
		}
		if (ticks == 15) {
			limitX = target.x;
			limitY = target.y - target.len / 2;
			posY -= 6;
			if (side == 0) {
				posX -= 30;
			} else {
				posX += 30;
			}
			if (limitX > posX) {
				velocityX = 12;
			} else {
				velocityX = -12;
			}
			if (limitY > posY) {
				velocityY = 2;
			} else {
				velocityY = -2;
			}
			setupPath();
			Screen.playEffect((short)168, 2, posX, posY, side, owner);
			applyMode(5, 5, 10, true);
		}
		if (ticks > 15 && ticks < maxSteps && !game.frozen) {
			Screen.playEffect((short)167, 0, posX, posY + 40, side, owner);
		}
		// Unlike updateCaged, both impact ticks fire whatever the pendingState.
		if (ticks == maxSteps - 10 || ticks == maxSteps - 16) {
			applyMode(2, target);
			if (!targetGone(2)) {
				int offset = 0;
				Screen.playEffect((short)4, 2, target.x + RandomUtil.randomNonZero(12), target.y - target.len / 2 + RandomUtil.randomNonZero(12), side, owner);
				Screen.playEffect((short)108, 7, target.x, target.y - target.len / 2, side, owner);
			}
		}
		if (ticks > 2 && ticks < 6) {
			// Steer the first projectile towards its target point
			Projectile p = (Projectile)effects2.get(0);
			// Each velocity moves one step per call toward the target point and stays within
			// -4..4; for example, velX 3 with x left of targetX becomes 4 and then holds.
			if (p.x < p.targetX) {
				if (p.velX < 4) {
					p.velX++;
				}
			} else if (p.velX > -4) {
				p.velX--;
			}
			if (p.y < p.targetY) {
				if (p.velY < 4) {
					p.velY++;
				}
			} else if (p.velY > -4) {
				p.velY--;
			}
			int dx = p.targetX - p.x;
			int dy = p.targetY - p.y;
			// The projectile halts once both distances are under fastStop; with fastStop 0 it
			// never halts, since abs is never below 0.
			if (RandomUtil.abs(dx) < p.fastStop && RandomUtil.abs(dy) < p.fastStop) {
				p.velX = 0;
				p.velY = 0;
			} else {
				p.x += p.velX;
				p.y += p.velY;
			}
		}
		// The actor is hidden for ticks 3-14 and visible on every other call.
		if (ticks > 2 && ticks < 15) {
			actor.hidden = true;
			return;
		}
		actor.hidden = false;
	}

	private void updateWave() {
		// From tick 24, every 12th tick spawns a particle 15 px toward facingSign from the actor,
		// or from posX/posY once the actor is gone.
		if (ticks > 12 && ticks % 12 == 0) {
			Particle particle = new Particle();
			particle.offsetX = facingSign * 15;
			if (!targetGone(1)) {
				particle.y = actor.y;
				particle.x = actor.x + particle.offsetX;
			} else {
				particle.y = posY;
				particle.x = posX + particle.offsetX;
			}
			effects2.add(particle);
		}
		for (int i = 0; i < effects2.size(); i++) {
			Particle particle = (Particle)effects2.get(i);
			particle.step();
			// After age 6 a particle gains one stage per call and is removed once its stage
			// reaches 3.
			if (particle.age > 6) {
				particle.stage++;
			}
			if (particle.stage >= 3) {
				effects2.remove(particle);
				i--;
			}
		}
		if (game.x - startFrame >= lifeFrames) {
			applyEffects();
		}
	}

	private void updateLoop() {
		if (ticks < maxSteps && !targetGone(3)) {
			// The actor is hidden only on ticks 10, 11, 20, 21, 30 and 31, which covers each jump
			// to a new spot.
			if (ticks % 10 <= 9 && ticks % 10 > 1 || ticks <= 5 || ticks >= 35) {
				actor.hidden = false;
			} else {
				actor.hidden = true;
			}
			// At ticks 10, 20 and 30 the actor stands 30 px from the target. The last two swap
			// side first, so the actor alternates sides, and facingSign becomes 1 for side 2 and
			// -1 otherwise.
			if (ticks == 10 || ticks == 20 || ticks == 30) {
				if (ticks > 10) {
					toggleDirection();
					facingSign = -1;
					if (side == 2) {
						facingSign = 1;
					}
					actor.facing = side;
				}
				actor.x = target.x - facingSign * 30;
				actor.y = target.y;
			}
			// Hits land on ticks ending in 2 or 7, from 12 through 37, six in all.
			if (ticks < 40 && ticks >= 10 && (ticks % 10 == 2 || ticks % 10 == 7)) {
				applyMode(5, 5, 10, true);
				Screen.playEffect((short)36, 0, actor.x + facingSign * 25, actor.y - actor.lift - (actor.len / 3 << 1) + 10, side, owner);
				Screen.playEffect((short)25, 0, target.x - facingSign * 5, target.y - target.len / 2 + RandomUtil.randomNonZero(10), side, owner);
				applyMode(0, target);
			}
			// Tick 42 flips side once more and sends the hidden actor back to posX/posY; it
			// reappears on the next call because ticks of 35 and up are always visible.
			if (ticks == 42) {
				actor.hidden = true;
				toggleDirection();
				facingSign = -1;
				if (side == 2) {
					facingSign = 1;
				}
				actor.facing = side;
				actor.x = posX;
				actor.y = posY;
			}
			return;
		}
		// This point is also reached early when targetGone(3) becomes true.
		if (!targetGone(1)) {
			actor.hidden = false;
		}
		applyEffects();
	}
}
