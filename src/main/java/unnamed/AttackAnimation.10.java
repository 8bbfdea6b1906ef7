/*
 * Drives several timed attack sequences, each in its own update method keyed on the inherited
 * ticks counter. Each method spawns Particle or Projectile objects into effects2 and effects3 at
 * fixed ticks. It ages or updates every live object on each call and removes it once its age
 * reaches its limit. It calls applyEffects once ticks reaches maxSteps, usually only after the
 * lists have drained. Targets come from the Spawn entries in EntityList through Character.findAt,
 * with the target field as the fallback. Particle positions are kept scaled by 1000 or by 10 and
 * divided back down before tile lookups and effects.
 */
package unnamed;

// Update steps for the attack phases: particles and projectiles are spawned, moved and removed
// each tick, and the characters taking part are moved or flagged as the sequence runs.
public final class AttackAnimation extends Entity {
	/**
	 * Cursor into EntityList used by updateAimedShots, updateRoutePhase and updateRainPhase, which
	 * take one spawn per firing step. A null spawn, or one with no character at its spot, still
	 * advances the cursor, so that step fires nothing. Once the cursor passes the list end, those
	 * methods switch to their fallback behaviour.
	 */
	private int spawnIndex;
	private boolean active;
	/**
	 * Character given mode 2 through applyMode in updatePhaseOne and updateFinalPhase; the
	 * single-target path of updateHomingShots and the fallback of updateRainPhase aim at it.
	 */
	private Character target;
	/**
	 * Primary list of live Particle or Projectile objects; most methods will not call applyEffects
	 * until it is empty.
	 */
	private ObjectList effects2;
	/**
	 * Secondary particle list; updateMissiles and updateRainPhase also wait for it to empty before
	 * finishing.
	 */
	private ObjectList effects3;
	private ObjectList bullets;
	/**
	 * Table of x offsets; updateBurst2 picks one at random each time it places an effect.
	 */
	private short[] costs;
	private int angle;
	/**
	 * Raised by 60 per tick up to a cap of 480 in updatePhaseOne, then lowered by 120 per tick
	 * after tick 16 in the burst and final phases. From 480 it reaches 0 after four ticks, around
	 * tick 20, and only then do those phases start their ground particles.
	 */
	private int savedY2;
	private int counter;
	private int index;
	private int endX;
	private int endY;
	/**
	 * Counts the spawn rounds in the second stage of updatePhaseOne; its parity alternates the
	 * phase of each new ring.
	 */
	private int index2;
	/**
	 * Lets updateBurst2 play its tick-16 effect at most twice over the object's life, while the
	 * value is 0 and then 1.
	 */
	private int burstCount;
	
	/**
	 * Stage one runs for ticks 0 to 6 and stage two for ticks 7 to 19. After that, only the timed
	 * calls near and past maxSteps remain.
	 */
	private void updatePhaseOne() {
		Particle particle;
		
		for (int i = 0; i < effects2.size(); i++) {
			particle = (Particle) effects2.get(i);
			
			// The age becomes 1 on the first pass after a spawn, so the one-time tile check below
			// runs exactly once per particle.
			particle.age++;
			
			if (particle.age == 1) {
				int ground;
				
				if (particle.phase == 0) {
					ground = Game.tileMap.tileAt(particle.x / 1000, particle.y / 1000);
					
					// A phase-0 particle that lands on any tile other than 0 or 2 is marked dead
					// and dropped in the same pass.
					if (ground == 0 || ground == 2) {
						if (particle.kind == 0) {
							GameScreen.playEffect((short) 63, 0, particle.x / 1000, particle.y / 1000, side, owner);
						}
						
						if (particle.kind == 1) {
							GameScreen.playEffect((short) 63, 3, particle.x / 1000, particle.y / 1000, side, owner);
						}
					} else {
						particle.dead = true;
					}
				}
			
				if (RandomUtil.randomInt(6) == 0) {
					GameScreen.playEffect((short) 110, particle.kind, particle.x / 1000, particle.y / 1000, side, owner);
				}
			}
			
			// Lifetime is twice EffectSheet.count. The i-- keeps the loop from skipping the
			// element that shifts into the removed slot.
			if (particle.age / 2 >= EffectSheet.count || particle.dead) {
				effects2.remove(particle);
				i--;
			}
		}
		
		if (ticks < 7) {
			int offsetAngle;
			Particle first;
			
			offsetAngle = 0;
			
			// When pendingState is 239, every angle in the group is advanced by ticks*10, so the
			// ring rotates from tick to tick.
			if (pendingState == 239) {
				offsetAngle = ticks * 10;
			}
			
			particle = new Particle();
			// Four particles sit at angles 35, 145, 215 and 325 on an ellipse, with the y radius
			// using scaleBase-4. The radius factor 7-1-ticks shrinks the ring: 6 at tick 0, 3 at
			// tick 3, and 0 at tick 6, where all four land on the centre.
			particle.x = posX * 1000 + RandomUtil.cos(offsetAngle + 35) * (7 - 1 - ticks) * scaleBase;
			particle.y = posY * 1000 + RandomUtil.sin(offsetAngle + 35) * (7 - 1 - ticks) * (scaleBase - 4);
			particle.phase = ticks % 2;
			particle.index = 0;
			effects2.add(particle);
			first = particle;
			
			particle = new Particle();
			particle.x = posX * 1000 + RandomUtil.cos(offsetAngle + 145) * (7 - 1 - ticks) * scaleBase;
			particle.y = posY * 1000 + RandomUtil.sin(offsetAngle + 145) * (7 - 1 - ticks) * (scaleBase - 4);
			particle.phase = ticks % 2;
			particle.index = 1;
			effects2.add(particle);
			
			particle = new Particle();
			particle.x = posX * 1000 + RandomUtil.cos(offsetAngle + 215) * (7 - 1 - ticks) * scaleBase;
			particle.y = posY * 1000 + RandomUtil.sin(offsetAngle + 215) * (7 - 1 - ticks) * (scaleBase - 4);
			particle.phase = ticks % 2;
			particle.index = 2;
			effects2.add(particle);
			
			particle = new Particle();
			particle.x = posX * 1000 + RandomUtil.cos(RandomUtil.normalizeAngle(offsetAngle + 325)) * (7 - 1 - ticks) * scaleBase;
			particle.y = posY * 1000 + RandomUtil.sin(RandomUtil.normalizeAngle(offsetAngle + 325)) * (7 - 1 - ticks) * (scaleBase - 4);
			particle.phase = ticks % 2;
			particle.index = 3;
			effects2.add(particle);
			
			if (first.age % 2 == 1) {
				int ground;
				ground = Game.tileMap.tileAt(first.x / 10, first.y / 10);
				if (ground == 0 || ground == 2) {
					GameScreen.playEffect((short) 63, 0, first.x / 10, first.y / 10, side, owner);
				}
			}
			
			if (ticks % 4 == 2 && active) {
			}
		} else if (ticks < 7 + 13) {
			
			// Runs once, at the first tick of stage two, and only if targetGone(2) reports the
			// target still present.
			if (ticks == 7 && !targetGone(2)) {
				applyMode(2, target);
			}
			
			GameScreen.playEffect((short) 108, 7, posX, posY - RandomUtil.randomInt(10 * 24), side, owner);
			
			if (RandomUtil.randomInt(3) == 0) {
				GameScreen.playEffect((short) 110, 1, posX, posY, side, owner);
			}
			
			// Starting from 0 the value hits the 480 cap after eight ticks, by tick 14 of this
			// stage.
			savedY2 += 60;
			
			if (savedY2 > 480) {
				savedY2 = 480;
			}
			
			// Rings spawn only on odd ticks, so stage two makes seven rings, at ticks 7, 9 and so
			// on up to 19.
			if (ticks % 2 == 1) {
				int offsetAngle;

				offsetAngle = 0;
				
				if (pendingState == 239) {
					// The rotation here grows by 5 every two ticks: tick 7 gives 0, tick 9 gives
					// 5, and tick 19 gives 30.
					offsetAngle = (ticks - 7) / 2 * 5;
				}
				
				index2++;
				
				particle = new Particle();
				// The radius factor (ticks-5)/2 grows outward: 1 at tick 7, 4 at tick 13, 7 at
				// tick 19. The angles 0, 90, 180 and 270 form a cross, unlike stage one's
				// diagonals.
				particle.x = posX * 1000 + RandomUtil.cos(RandomUtil.normalizeAngle(offsetAngle + 0)) * ((ticks - 5) / 2) * scaleBase;
				particle.y = posY * 1000 + RandomUtil.sin(RandomUtil.normalizeAngle(offsetAngle + 0)) * ((ticks - 5) / 2) * (scaleBase - 4);
				particle.kind = 1;
				particle.phase = index2 % 2;
				particle.index = 0;
				effects2.add(particle);
				
				particle = new Particle();
				particle.x = posX * 1000 + RandomUtil.cos(offsetAngle + 90) * ((ticks - 5) / 2) * scaleBase;
				particle.y = posY * 1000 + RandomUtil.sin(offsetAngle + 90) * ((ticks - 5) / 2) * (scaleBase - 4);
				particle.kind = 1;
				particle.index = 1;	
				particle.phase = index2 % 2;
				effects2.add(particle);
				
				particle = new Particle();
				particle.x = posX * 1000 + RandomUtil.cos(offsetAngle + 180) * ((ticks - 5) / 2) * scaleBase;
				particle.y = posY * 1000 + RandomUtil.sin(offsetAngle + 180) * ((ticks - 5) / 2) * (scaleBase - 4);
				particle.kind = 1;	
				particle.phase = index2 % 2;
				particle.index = 2;
				effects2.add(particle);
				
				particle = new Particle();
				particle.x = posX * 1000 + RandomUtil.cos(RandomUtil.normalizeAngle(offsetAngle + 270)) * ((ticks - 5) / 2) * scaleBase;
				particle.y = posY * 1000 + RandomUtil.sin(RandomUtil.normalizeAngle(offsetAngle + 270)) * ((ticks - 5) / 2) * (scaleBase - 4);
				particle.kind = 1;
				particle.index = 3;
				particle.phase = index2 % 2;
				effects2.add(particle);
			}			
		}
		
		// The target gets mode 2 a second time, five ticks before the sequence ends.
		if (ticks == maxSteps - 5) {
			applyMode(2, target);
			GameScreen.playEffect((short) 112, 1, posX, posY, side, owner);
		}
		
		// From maxSteps on, applyEffects is called on every pass without waiting for effects2 to
		// drain. Before that, every fourth tick queues sound 105 and a jittered effect just below
		// the centre.
		if (ticks >= maxSteps) {
			applyEffects();
		} else if (ticks % 4 == 0) {
			Config2.pendingSound = 105;
			GameScreen.playEffect((short) 59, 0, posX + RandomUtil.randomNonZero(15), (posY + 5) + RandomUtil.randomNonZero(5), side, owner);
		}
	}
	
	/**
	 * While ticks is below maxSteps, the caster is pinned to the current position in move mode 4,
	 * and a particle lasting four passes is spawned on each odd tick. At maxSteps the caster is
	 * released and one closing particle is placed at limitX, limitY-24.
	 */
	private void updateEntrance() {
		Particle particle;
		
		if (ticks < maxSteps) {
			if (!targetGone(1)) {
				// Copied on every tick so the caster follows posX and posY for as long as the
				// entrance runs.
				caster.x = posX;
				caster.y = posY;
				caster.moveMode = 4;
			}
			
			if (ticks % 2 == 1) {
				particle = new Particle(posX, posY);
				particle.kind = 0;
				effects2.add(particle);
			}
		}
		
		for (int i = 0; i < effects2.size(); i++) {
			particle = (Particle) effects2.get(i);
			
			particle.age++;
			
			// A particle is removed on the pass where its age reaches 4, so each lives for four
			// updates.
			if (particle.age >= 4) {
				effects2.remove(particle);
				i--;
			}
		}
		
		if (ticks == maxSteps) {
			// Ordering: the reset runs before the velocity is cleared and the caster released. The
			// closing particle is added after the aging loop, so it first ages on the next call.
			caster.script.play((byte) 0);
			
			velocityX = 0;
			velocityY = 0;
			
			if (!targetGone(1)) {
				caster.moveMode = 0;
			}
			
			particle = new Particle(limitX, limitY - 24);
			particle.kind = 1;
			effects2.add(particle);
		}
		
		// The closing particle needs four more passes to expire, so applyEffects runs no earlier
		// than four calls after ticks reaches maxSteps.
		if (ticks >= maxSteps && effects2.size() == 0) {
			applyEffects();
		}
	}
	
	/**
	 * Sets up one shot every third tick from tick 9 through maxSteps, at ticks 9, 12, 15 and so
	 * on, then waits for every shot to land.
	 */
	private void updateAimedShots() {
		if (ticks == 4) {
			GameScreen.playEffect((short) 30, 0, posX, posY, 200, side, owner);
		}
		
		if (ticks >= 9 && ticks <= maxSteps) {
			if (ticks % 3 == 0) {
				if (spawnIndex < EntityList.size()) {
					Spawn spawn;
					Character spawnTarget;
					
					spawn = (Spawn) EntityList.get(spawnIndex);
					spawnIndex++;
					spawnTarget = null;
					
					if (spawn != null) {
						spawnTarget = Character.findAt((int) spawn.spawnX, spawn.spawnY);
					}
					
					if (spawnTarget != null) {
						Projectile p;
						
						p = new Projectile();
						// Aims at the character's vertical middle by subtracting half its height;
						// the offset is taken relative to the current position.
						p = configure(spawnTarget.x - posX, spawnTarget.y - spawnTarget.height / 2 - posY, p);
						effects2.add(p);
					}
				} else {
					Projectile p;
					int offsetX;
					int offsetY;
					
					p = new Projectile();
					// Once the spawns are used up, shots go to a random point about 120 units out
					// horizontally. The sign is flipped for side 0 so they point the other way.
					offsetX = 120 + RandomUtil.randomNonZero(30);
					offsetY = RandomUtil.randomNonZero(50);
					
					if (side == 0) {
						offsetX = -offsetX;
					}
					
					p = configure(offsetX, offsetY, p);
					effects2.add(p);
				}
			}
		}
		
		for (int i = 0; i < effects2.size(); i++) {
			Projectile p;
			
			p = (Projectile) effects2.get(i);
			p.update();
			
			// A shot ends when its age reaches its duration, and an impact effect is played where
			// it stopped.
			if (p.age >= p.duration) {
				GameScreen.playEffect((short) 57, 0, p.x, p.y, side, owner);
				
				effects2.remove(p);
				i--;
			}
		}
		
		if (ticks >= maxSteps && effects2.size() == 0) {
			applyEffects();
		}
	}
	
	/**
	 * Existing shots are updated before the tick-9 volley is created, so new shots first move on
	 * the next call. A shot that arrives gives mode 2 to its own target.
	 */
	private void updateHomingShots() {
		for (int i = 0; i < effects2.size(); i++) {
			Projectile p;
			
			p = (Projectile) effects2.get(i);
			p.update();
			
			if (p.age >= p.duration) {
				GameScreen.playEffect((short) 103, 0, p.targetX, p.targetY, side, owner);

				if (p.target != null) {
					applyMode(2, p.target);
					GameScreen.playEffect((short) 8, 0, p.target.x, p.target.y - p.target.height / 2, side, p.target);
				}
				
				effects2.remove(p);
				i--;
			}
		}
		
		if (ticks == 9 && !targetGone(2)) {
			// With more than one spawn, one homing shot goes to each spawn's character and the end
			// is fixed at tick 25. Otherwise a single shot flies to a point just in front of
			// target, and maxSteps is stretched to 15 past its flight time.
			if (EntityList.size() > 1) {
				maxSteps = 25;
				
				for (int i = 0; i < EntityList.size(); i++) {
					Spawn spawn;
					Character spawnTarget;
					
					spawn = (Spawn) EntityList.get(i);
					spawnTarget = null;
					
					if (spawn != null) {
						spawnTarget = Character.findAt((int) spawn.spawnX, spawn.spawnY);
					}
					
					if (spawnTarget != null) {
						Projectile p;
						
						p = new Projectile();
						p = configureWith(spawnTarget.x - posX, spawnTarget.y - posY, p, posX, posY, spawnTarget.x, spawnTarget.y);
						p.extra = side;
						p.target = spawnTarget;
						effects2.add(p);
					}
				}
			} else {
				if (side == 0) {
					// The aim point sits 10 units toward the caster's side of the target: +10 for
					// side 0 and -10 otherwise. It is stored in limitX and limitY.
					limitX = target.x + 10;
				} else {
					limitX = target.x - 10;
				}
				
				limitY = target.y + 5;
				
				Projectile p;
				
				p = configure(limitX - posX, limitY - posY, new Projectile());
				p.extra = side;
				p.target = target;
				effects2.add(p);
				maxSteps = 15 + p.duration;
			}
		}
		
		// Unlike the other phases, this one finishes at maxSteps even if shots are still in
		// flight.
		if (ticks >= maxSteps) {
			applyEffects();
		}
	}
	
	private void updateMissiles() {
		Particle particle;
		
		// Two volleys, one shot per spawn character each. Shots from tick 1 get frame 0 and shots
		// from tick 10 get frame 1, and that frame later selects the lingering particle's
		// lifetime.
		if (ticks == 1 || ticks == 10) {
			for (int i = 0; i < EntityList.size(); i++) {
				Spawn spawn;
				Character spawnTarget;
				
				spawn = (Spawn) EntityList.get(i);
				spawnTarget = null;
				
				if (spawn != null) {
					spawnTarget = Character.findAt((int) spawn.spawnX, spawn.spawnY);
				}
				
				if (spawnTarget != null) {
					Projectile p;
					
					p = new Projectile();
					p.target = spawnTarget;
					p = configure(spawnTarget.x - posX, spawnTarget.y - spawnTarget.height / 2 - posY, p);
				
					if (ticks == 1) {
						p.frame = 0;
					}
					
					if (ticks == 10) {
						p.frame = 1;
					}
					
					effects2.add(p);
				}
			}
		}
		
		if (ticks == 6 && !targetGone(1)) {
			caster.showMessage(Strings.ALERT, true);
		}
		
		for (int i = 0; i < effects2.size(); i++) {
			Projectile p;

			p = (Projectile) effects2.get(i);
			p.update();
			
			if (p.age >= p.duration) {
				// A landed shot becomes a particle in effects3 that keeps the same target. A
				// first-volley shot lives for twice its duration plus 10, so a duration of 8 gives
				// 26; a second-volley shot gets a random 12 to 20.
				if (p.frame == 0) {
					particle = new Particle();
					particle.kind = p.frame;
					particle.life = (p.duration << 1) + 10;
					particle.target = p.target;
					effects3.add(particle);
				} else {
					particle = new Particle();
					particle.kind = p.frame;
					particle.life = RandomUtil.randomInRange(12, 20);
					particle.target = p.target;
					effects3.add(particle);
				}
				
				effects2.remove(p);
				i--;
			}
		}
		
		for (int i = 0; i < effects3.size(); i++) {
			particle = (Particle) effects3.get(i);
			particle.update();
			
			if (particle.age >= particle.life) {
				effects3.remove(particle);
				i--;
			}
		}
		
		// Both the flight list and the lingering list must be empty before the phase finishes.
		if (ticks >= maxSteps && effects2.size() == 0 && effects3.size() == 0) {
			applyEffects();
		}
	}
	
	/**
	 * The caster's isDead flag is held true for ticks 2 to 29. On ticks 30 to 33 it is cleared
	 * step by step, with moveMode going through -20, -10, 10 and 20, and airborne switching on
	 * from tick 32.
	 */
	private void updateRoutePhase() {
		Particle particle;
		
		if (ticks >= 30) {
			if (!targetGone(1) && ticks == 30) {
				caster.isDead = false;
				caster.airborne = false;
				caster.moveMode = -20;
			}
			
			if (!targetGone(1) && ticks == 30 + 1) {
				caster.isDead = false;
				caster.airborne = false;
				caster.moveMode = -10;
			}
			
			if (!targetGone(1) && ticks == 30 + 2) {
				caster.isDead = false;
				caster.airborne = true;
				caster.moveMode = 10;
			}
			
			if (!targetGone(1) && ticks == 30 + 3) {
				caster.isDead = false;
				caster.airborne = true;
				caster.moveMode = 20;
			}
		} else if (ticks >= 2) {
			if (ticks < 30 && !targetGone(1)) {
				caster.isDead = true;
			}
		}
		
		// Tick 8 is not a multiple of 5, so the first hit lands at tick 10, and later hits follow
		// every five ticks while spawns remain.
		if (ticks >= 8) {
			if (ticks % 5 == 0) {
				if (spawnIndex < EntityList.size()) {
					Spawn spawn;
					Character spawnTarget;
					
					spawn = (Spawn) EntityList.get(spawnIndex);
					spawnIndex++;
					spawnTarget = null;
					
					if (spawn != null) {
						spawnTarget = Character.findAt((int) spawn.spawnX, spawn.spawnY);
					}
					
					if (spawnTarget != null) {
						particle = new Particle();
						particle.x = spawnTarget.x;
						particle.y = spawnTarget.y;
						particle.life = 12;
						effects2.add(particle);

						particle = new Particle();
						particle.x = spawnTarget.x;
						particle.y = spawnTarget.y + 10;
						particle.life = 20;
						effects3.add(particle);
						
						// Each hit character gets two markers: one lasting 12 passes at its feet
						// and one lasting 20 passes 10 units lower in y. It also gets mode 2.
						applyMode(2, spawnTarget);
					}
					
					// Called for every spawn consumed, even one with no character at its spot.
					setEffectRange(3, 5, 10, false);
				}
			}
		}
		
		for (int i = 0; i < effects2.size(); i++) {
			particle = (Particle) effects2.get(i);
			particle.update();
			
			if (particle.age >= particle.life) {
				effects2.remove(particle);
				i--;
			}
		}
		
		for (int i = 0; i < effects3.size(); i++) {
			particle = (Particle) effects3.get(i);
			particle.update();
			
			// fade in over the first ticks and out over the last ones
			if (particle.age < 3) {
				particle.kind = particle.age;
			}
			
			if (particle.age > particle.life - 3) {
				// With a life of 20, ages 18 and 19 give kinds 2 and 1, mirroring the ramp-up of
				// ages 0 to 2 at the start.
				particle.kind = particle.life - particle.age;
			}
			
			if (particle.age >= particle.life) {
				effects3.remove(particle);
				i--;
			}
		}
		
		if (ticks >= maxSteps) {
			// The flag is cleared before applyEffects so the caster does not end the phase still
			// marked as dead.
			if (!targetGone(1)) {
				caster.isDead = false;
			}
			
			applyEffects();
		}
	}
	
	private void updateBurst2() {
		Particle particle;
		
		// Keyed on the global Game.frameCount rather than ticks, so it fires on every 20th frame
		// whatever the phase start. Each pass puts two effects per spawn 200 units above the
		// centre, with x taken from costs.
		if (Game.frameCount % 20 == 0) {
			for (int i = 0; i < EntityList.size(); i++) {
				Spawn spawn;
				
				spawn = (Spawn) EntityList.get(i);
				
				if (spawn != null) {
					GameScreen.playEffect((short) -1, caster, spawn, posX + costs[RandomUtil.randomInt(costs.length)], posY - 200 + RandomUtil.randomSigned(-10, 10));
					GameScreen.playEffect((short) -1, caster, spawn, posX + costs[RandomUtil.randomInt(costs.length)], posY - 200 + RandomUtil.randomSigned(-10, 10));
				}
			}
		}
		
		if (ticks == 16) {
			if (burstCount <= 1) {
				burstCount++;
				GameScreen.playEffect((short) 164, 0, posX, posY, side, owner);
			}
		}

		if (ticks == 10 || ticks == 16) {
			// Four particles start at offsets (-80,0), (0,-40), (0,+40) and (+80,0) in the ×10
			// scale. Each velocity sign points back across the centre.
			for (int i = 0; i < 4; i++) {
				Particle p;
				
				p = new Particle();
				
				if (i == 0) {
					p.x = (posX - 80) * 10;
					p.y = posY * 10;
					p.velX = RandomUtil.randomInRange(30, 50);
					p.velY = RandomUtil.randomInRange(30, 50);
				} else if (i == 1) {
					p.x = posX * 10;
					p.y = (posY - 40) * 10;
					p.velX = -RandomUtil.randomInRange(40, 60);
					p.velY = RandomUtil.randomInRange(20, 40);
				} else if (i == 2) {
					p.x = posX * 10;
					p.y = (posY + 40) * 10;
					p.velX = RandomUtil.randomInRange(40, 60);
					p.velY = -RandomUtil.randomInRange(25, 45);
				} else if (i == 3) {
					p.x = (posX + 80) * 10;
					p.y = posY * 10;
					p.velX = -RandomUtil.randomInRange(30, 50);
					p.velY = -RandomUtil.randomInRange(30, 50);
				}
				
				// Since && binds tighter than ||, odd-indexed particles get kind 1 at tick 10 and
				// even-indexed ones at tick 16.
				if (i % 2 == 1 && ticks == 10 || i % 2 == 0 && ticks == 16) {
					p.kind = 1;
				}
				
				p.life = 22;
				effects3.add(p);
			}
		}
		
		// Only effects2 is checked before finishing; the four burst particles in effects3 do not
		// hold the phase open.
		if (ticks >= maxSteps && effects2.size() == 0) {
			applyEffects();
		}
		
		for (int i = 0; i < effects2.size(); i++) {
			particle = (Particle) effects2.get(i);
			particle.age++;
			
			if (particle.age >= 6) {
				effects2.remove(particle);
				i--;
			}
		}
		
		if (ticks > 16) {
			if (savedY2 > 0) {
				savedY2 -= 120; 
				
				if (savedY2 < 0) {
					savedY2 = 0;
				}
			}

			// Dust particles and sound start only once savedY2 has drained to 0, and they stop at
			// maxSteps.
			if (savedY2 == 0) {
				if (ticks < maxSteps) {
					if (RandomUtil.randomInt(2) == 0) {
						particle = new Particle(posX + RandomUtil.randomNonZero(20), posY + 5 + RandomUtil.randomNonZero(10));
						effects2.add(particle);
					}
					
					if (ticks % 4 == 0) {
						Config2.pendingSound = 105;
					}
				}
			}
		}
	}
	
	private void updateFinalPhase() {
		Particle particle;
		int ground;
		
		// Precedence makes tick 10 always fire the burst, while tick 16 fires it only when
		// pendingState is 237.
		if (ticks == 10 || ticks == 16 && pendingState == 237) {
			for (int i = 0; i < 4; i++) {
				Particle p;
				
				p = new Particle();
				
				if (i == 0) {
					p.x = (posX - 80) * 10;
					p.y = posY * 10;
					p.velX = RandomUtil.randomInRange(30, 50);
					p.velY = RandomUtil.randomInRange(30, 50);
				} else if (i == 1) {
					p.x = posX * 10;
					p.y = (posY - 40) * 10;
					p.velX = -RandomUtil.randomInRange(40, 60);
					p.velY = RandomUtil.randomInRange(20, 40);
				} else if (i == 2) {
					p.x = posX * 10;
					p.y = (posY + 40) * 10;
					p.velX = RandomUtil.randomInRange(40, 60);
					p.velY = -RandomUtil.randomInRange(25, 45);
				} else if (i == 3) {
					p.x = (posX + 80) * 10;
					p.y = posY * 10;
					p.velX = -RandomUtil.randomInRange(30, 50);
					p.velY = -RandomUtil.randomInRange(30, 50);
				}
				
				if (pendingState == 237) {
					if (i % 2 == 1 && ticks == 10 || i % 2 == 0 && ticks == 16) {
						p.kind = 1;
					}
				}
				
				p.life = 22;
				effects3.add(p);
			}
		}
			
		if (ticks == maxSteps - 5) {
			applyMode(2, target);
			GameScreen.playEffect((short) 112, 0, posX, posY + 10, side, owner);
		}
		
		if (ticks >= maxSteps && effects2.size() == 0) {
			applyEffects();
		}
		
		for (int i = 0; i < effects2.size(); i++) {
			particle = (Particle) effects2.get(i);
			particle.age++;
			
			// Particles in effects2 live for twice Difficulty.maxAge.
			if (particle.age >= Difficulty.maxAge << 1) {
				effects2.remove(particle);
				i--;
			}
		}
		
		for (int i = 0; i < effects3.size(); i++) {
			particle = (Particle) effects3.get(i);
			particle.update();
			
			// Every fifth pass, a particle on tile 0 or 2 plays a ground effect; the ×10 position
			// is divided back before the lookup.
			if (particle.age % 5 == 0) {
				ground = Game.tileMap.tileAt(particle.x / 10, particle.y / 10);
				
				if (ground == 0 || ground == 2) {
					GameScreen.playEffect((short) 63, 0, particle.x / 10, particle.y / 10, side, owner);
				}
			}
			
			if (particle.age >= particle.life) {
				effects3.remove(particle);
				i--;
			}
		}
		
		if (ticks > 16) {
			if (savedY2 > 0) {
				savedY2 -= 120;
				
				if (savedY2 < 0) {
					savedY2 = 0;
				}
			}

			if (savedY2 == 0) {
				if (ticks < maxSteps) {
					GameScreen.playEffect((short) 108, 6, posX, posY - RandomUtil.randomInt(10 * 24), side, owner);
					
					if (RandomUtil.randomInt(2) == 0) {
						particle = new Particle(posX + RandomUtil.randomNonZero(20), posY + 5 + RandomUtil.randomNonZero(10));
						effects2.add(particle);
					}
					
					if (ticks % 4 == 0) {
						Config2.pendingSound = 105;
						GameScreen.playEffect((short) 110, 0, posX + RandomUtil.randomNonZero(15), (posY + 5) + RandomUtil.randomNonZero(5), side, owner);
					}
				}	
			}
		}
	}
	
	private void updateRainPhase() {
		Particle particle;
		Projectile p;
		int ground;
		
		// From tick 10 to 20, one spawn is taken per tick and gets 1 + randomInt(2) falling shots.
		// Each starts 300 units across, on the left when side is 2, and 400 up in y from the
		// character, and lands within a small scatter of it.
		if (ticks >= 10 && ticks <= 20) {
			if (spawnIndex < EntityList.size()) {
				Spawn spawn;
				Character spawnTarget;
				
				spawn = (Spawn) EntityList.get(spawnIndex);
				spawnIndex++;
				spawnTarget = null;
				
				if (spawn != null) {
					spawnTarget = Character.findAt((int) spawn.spawnX, spawn.spawnY);
				}
				
				if (spawnTarget != null) {
					int mode;
					
					mode = 1 + RandomUtil.randomInt(2);
					
					for (int i = 0; i < mode; i++) {
						p = new Projectile();
						p.x = spawnTarget.x + 300;
						
						if (side == 2) {
							p.x = spawnTarget.x - 300;
						}
						
						p.y = spawnTarget.y - 400;
						p.targetX = spawnTarget.x + RandomUtil.randomNonZero(20);
						p.targetY = spawnTarget.y + RandomUtil.randomNonZero(10);
						p = configureWith(p.targetX - p.x, p.targetY - p.y, p, p.x, p.y, p.targetX, p.targetY);
						p.extra = RandomUtil.randomInRange(16, 30);
						p.speed = RandomUtil.randomInRange(10, 25);
						p.frame = RandomUtil.randomInt(EffectSheet.count);
						
						// The first shot per character always gets kind 1, which forces a splash
						// particle when it lands.
						if (i == 0) {
							p.kind = 1;
						}
						
						if (pendingState == 238 && RandomUtil.randomInt(2) == 0) {
							p.flag = 1;
						}
						
						effects2.add(p);
					}
				}
			} else {
				if (!targetGone(2)) {
					int mode;
					
					// The fallback volley aims loosely at target with a wider scatter of 160 by
					// 80. Integer division makes the count 2 only when randomInt(4) returns 3 or
					// more.
					mode = 1 + RandomUtil.randomInt(4) / 3;
					
					for (int i = 0; i < mode; i++) {
						p = new Projectile();
						p.x = target.x + 300;
						
						if (side == 2) {
							p.x = target.x - 300;
						}
						
						p.y = target.y - 400;
						p.targetX = target.x + RandomUtil.randomNonZero(160);
						p.targetY = target.y + RandomUtil.randomNonZero(80);
						p = configureWith(p.targetX - p.x, p.targetY - p.y, p, p.x, p.y, p.targetX, p.targetY);
						p.extra = RandomUtil.randomInRange(16, 30);
						p.speed = RandomUtil.randomInRange(10, 25);
						p.frame = RandomUtil.randomInt(EffectSheet.count);
						
						if (pendingState == 238 && RandomUtil.randomInt(2) == 0) {
							p.flag = 1;
						}
						
						effects2.add(p);
					}
				}
			}
		}
		
		for (int i = 0; i < effects2.size(); i++) {
			p = (Projectile) effects2.get(i);
			p.update();
			
			// Runs once, on the exact landing pass. The shot snaps to its aim point with offsets
			// cleared, and the splash particle copies the shot's flag into its kind.
			if (p.age == p.duration) {
				p.offsetX = 0;
				p.offsetY = 0;
				
				p.x = p.targetX;
				p.y = p.targetY;
				
				if (RandomUtil.randomInt(3) == 0 || p.kind == 1) {
					particle = new Particle();
					particle.x = p.x * 10;
					particle.y = p.y * 10;
					particle.velX = RandomUtil.randomNonZero(30);
					particle.velY = RandomUtil.randomNonZero(30);
					particle.life = 14 + RandomUtil.randomInt(6);
					particle.kind = p.flag;
					effects3.add(particle);
					GameScreen.playEffect((short) 59, 0, p.x, p.y, side, owner);
				}
				
				ground = Game.tileMap.tileAt(p.x, p.y);
				
				// A landing tile of -1 removes the shot at once; otherwise it lingers and plays a
				// ground effect.
				if (ground == -1) {
					p.dead = true;
				} else {
					GameScreen.playEffect((short) 63, 0, p.x, p.y, side, owner);
				}
			}
			
			if (p.age % 2 == 0) {
				p.frame++;
				
				if (p.frame >= EffectSheet.cycle) {
					p.frame = 0;
				}
			}
			
			// A landed shot stays for extra passes (16 to 30) after its duration before removal,
			// with its frame cycling through EffectSheet.cycle every two passes.
			if (p.age >= p.duration + p.extra || p.dead) {
				effects2.remove(p);
				i--;
			}
		}
		
		for (int i = 0; i < effects3.size(); i++) {
			particle = (Particle) effects3.get(i);
			particle.update();
			
			// Splash particles check the tile under their ×10 position every eighth pass.
			if (particle.age % 8 == 0) {
				ground = Game.tileMap.tileAt(particle.x / 10, particle.y / 10);
				
				if (ground == 0 || ground == 2) {
					GameScreen.playEffect((short) 63, 0, particle.x / 10, particle.y / 10, side, owner);
				}
			}
			
			if (particle.age >= particle.life) {
				effects3.remove(particle);
				i--;
			}
		}
		
		if (ticks >= maxSteps && effects2.size() == 0 && effects3.size() == 0) {
			applyEffects();
		}
	}
}
