/*
 * Drives the per-tick animation of several battle skills, each as a private update routine that
 * reads the inherited tickCount and stepScale to decide what to spawn on a given tick. Every
 * routine keeps two lists, projectiles for moving objects and particles for short-lived visual
 * bits, ages or moves their entries, and drops finished ones with an index step-back so the next
 * entry is not skipped. Timed ticks spawn screen effects, call applyTurn on the target or on each
 * unit in entityList, and start screen shakes. A routine calls applyHits only once tickCount has
 * reached stepScale and its lists have emptied, except updateSpinAttack, which calls it on a fixed
 * cadence instead.
 */
package game4;

/**
 * Skill effect with per-tick update routines for its animation phases.
 */
public final class BattleScene extends Effect
{
	/**
	 * Unit the homing and strike routines aim at; several routines read its position without a
	 * null check, so they need it set whenever the isIdle gate lets them through.
	 */
	private Character target;
	/**
	 * Moving objects; updateProjectiles, updateStrikeDrop and updateChargeRain cast its entries to
	 * Bullet, the other routines cast them to Particle.
	 */
	private ObjectList projectiles;
	private ObjectList particles;
	/**
	 * Caster position recorded at tick 14 by the summon routines; nothing shown here reads it
	 * back.
	 */
	private int anchorX;
	private int anchorY;
	/**
	 * In steerTowardTarget this and flashTimer hold the per-tick x and y velocity from throttle
	 * and angle, not a timer.
	 */
	private int phaseTimer;
	private int flashTimer;
	/**
	 * Heading in degrees used by steerTowardTarget; it turns toward the target at most 15 degrees
	 * per call.
	 */
	private int angle;
	/**
	 * Per-arm angles for updateSpinAttack; each grows by 15 degrees per spawn and is clamped at
	 * 360.
	 */
	private int[] spinAngles;
	/**
	 * Spiral radius for updateSpinAttack, growing by 5 each call.
	 */
	private int phase;
	private int lastPhase;
	private int hitCount;

	/**
	 * Steers toward the target, leaving a trail of points behind.
	 */
	private void steerTowardTarget()
	{
		// Mode -1 records a trail point before the move, while other modes record it after, at the
		// new position.
		if (mode == -1)
		{	Particle e = new Particle();
			e.x = posX;
			e.y = posY;
			projectiles.add(e);
		}
		// A lost target or an expired run forces tickCount to stepScale, which lets the projectile
		// routine finish the skill.
		if (target == null || target.removed || tickCount >= stepScale)
		{
			tickCount = stepScale;
			return;
		}
		int dx = target.posX - posX;
		// Aims at the target's vertical middle, half its height above posY.
		int dy = target.posY - (target.height >> 1) - posY;
		ticksSinceSteer++;
		// Arrival inside a 16 pixel box, or steering for more than stepScale calls, also ends the
		// homing.
		if ((MathUtil.absValue(dx) < 16 && MathUtil.absValue(dy) < 16) || ticksSinceSteer > stepScale)
		{	tickCount = stepScale;
			return;
		}
		int goalAngle = MathUtil.angleOf(dx, dy);
		// Turns only when the goal is within 90 degrees of the heading or the target is over 64
		// pixels away; comparing squared distance to 64*64 avoids a square root.
		if (Math.abs(goalAngle - angle) < 90
				|| dx * dx + dy * dy > 64 * 64)
		{	if (Math.abs(goalAngle - angle) < 15)
			{	angle = goalAngle;
			} else if ((goalAngle - angle >= 0 && goalAngle - angle < 180) || (goalAngle - angle < -180))
			{
				angle = MathUtil.normalizeAngle(angle + 15);
			} else
			{
				angle = MathUtil.normalizeAngle(angle - 15);
			}
		}
		// Throttle accelerates in steps of 3096 until it passes 8192; from 0 it goes 3096, 6192,
		// 9288 and then stays.
		if (throttle < 8 * 1024)
		{
			throttle += 3096;
		}
		phaseTimer = (throttle * MathUtil.cosine(angle)) >> 10;
		flashTimer = (throttle * MathUtil.sine(angle)) >> 10;
		dx += phaseTimer;
		posX += (dx >> 10) ;
		dy += flashTimer;
		posY += (dy >> 10);
		if (mode != -1)
		{	Particle effect = new Particle();
			effect.x = posX;
			effect.y = posY;
			projectiles.add(effect);
		}
	}

	/**
	 * Moves the projectiles and leaves a short-lived particle behind each one.
	 */
	private void updateProjectiles()
	{
		// Trail particles age by one per call and leave at maxAge; the i-- keeps the loop from
		// skipping the entry that slides into slot i.
		for (int i = 0; i < particles.size(); i++)
		{	Particle p = (Particle) particles.get(i);
			p.age++;
			if (p.age >= p.maxAge)
			{	particles.removeAt(i);
				i--;
			}
		}
		for (int i = 0; i < projectiles.size(); i++)
		{	Bullet p = (Bullet) projectiles.get(i);
			p.update();
			// On arrival the bullet spawns an impact effect with its kind and is dropped; until
			// then it leaves a five-tick particle behind.
			if (p.progress >= p.required)
			{	gameScreen.spawnEffect((short) 25, 4, p.x, p.y, (byte) p.kind, anchor);
				projectiles.removeAt(i);
				i--;
			} else
			{	Particle particle = new Particle(p.x, p.y);
				particle.maxAge = 5;
				particles.add(particle);
			}
		}
		// The skill ends only after steering has pushed tickCount to stepScale and the last trail
		// particle has faded.
		if (tickCount >= stepScale && particles.size() == 0)
		{
			applyHits();
		}
	}

	/**
	 * Ring blast: spawns widening half-rings of particles around the position.
	 */
	private void updateRingBlast()
	{
		for (int i = 0; i < particles.size(); i++)
		{	Particle p = (Particle) particles.get(i);
			p.age++;
			// Kind 1 particles get a six-tick first stage, then restart as kind 0 at age 0; kind 0
			// is removed at age 12 (12 / 3 = 4), so kind 1 lives 18 ticks.
			if (p.kind == 1 && p.age >= 6)
			{
				p.kind = 0;
				p.age = 0;
			}
			if (p.age / 3 >= 4)
			{
				particles.remove(p);
				i--;
			}
		}
		// Rings spawn on even ticks 12 to 30, and each group of four ticks gets one more particle
		// and a wider ring. At tick 12, k = 0, so four particles at radius 30 and 25 degrees apart
		// start at 230 and run down 205, 180, 155.
		if (tickCount >= 12 && tickCount % 2 == 0 && tickCount <= 30)
		{
			int k = (tickCount - 12) / 4;
			int m = k + 4;
			int radius = 30 + k * 35;
			int step = 100 / m;
			if (tickCount % 4 == 0)
			{
				// Centers the arc on 180 degrees: half the arc's width is added, then the loop
				// subtracts step each time.
				int angle = 180 + m * step / 2;
				for (int i = 0; i < m; i++)
				{	Particle particle = new Particle();
					particle.x = posX + MathUtil.cosine(MathUtil.normalizeAngle(angle)) * radius / 1000;
					particle.y = posY + MathUtil.sine(MathUtil.normalizeAngle(angle)) * radius / 1000;
					if (mode == 244)
					{
						particle.kind = 1;
					}
					int tile = game.tileMap.getTile(particle.x, particle.y);
					// Particles landing on tiles other than 0 or 2 are dropped and spawn no
					// effects.
					if (tile == 0 || (tile == 2))
					{
						particles.add(particle);
						if (i % 2 == 0)
						{
							gameScreen.spawnEffect((short) 110, 0, particle.x, particle.y, side, anchor);
						}
						gameScreen.spawnEffect((short) 63, 0, particle.x, particle.y + 5, side, anchor);
					}
					angle -= step;
				}
			}
			// Ticks 14, 18 and so on give the matching arc centered on 360 degrees, 15 pixels
			// further out; at tick 14 that is radius 45 starting at 310.
			if (tickCount % 4 == 2)
			{
				radius += 15;
				int angle = 360 - m * step / 2;
				for (int i = 0; i < m; i++)
				{	Particle particle = new Particle();
					particle.x = posX + MathUtil.cosine(MathUtil.normalizeAngle(angle)) * radius / 1000;
					particle.y = posY + MathUtil.sine(MathUtil.normalizeAngle(angle)) * radius / 1000;
					if (mode == 244)
					{
						particle.kind = 1;
					}
					int tile = game.tileMap.getTile(particle.x, particle.y);
					if (tile == 0 || (tile == 2))
					{
						particles.add(particle);
						if (i % 2 == 0)
						{
							gameScreen.spawnEffect((short) 110, 0, particle.x, particle.y, side, anchor);
						}
						gameScreen.spawnEffect((short) 63, 0, particle.x, particle.y + 5, side, anchor);
					}
					angle += step;
				}
			}
		}
		if (tickCount >= stepScale && particles.size() == 0)
		{
			applyHits();
		}
	}

	/**
	 * Lifts the caster off the ground and drops falling objects on the target.
	 */
	private void updateStarSummon()
	{
		for (int i = 0; i < projectiles.size(); i++)
		{	Particle p = (Particle) projectiles.get(i);
			p.update();
			if (p.age >= p.maxAge)
			{	MathUtil.randomInt(2);
				projectiles.remove(p);
				gameScreen.spawnEffect((short) 2, 0, p.x, p.y, side, anchor);
				if (MathUtil.randomInt(4) == 0)
				{	gameScreen.spawnEffect((short) 110, 1, p.x, p.y, side, anchor);
					gameScreen.spawnEffect((short) 63, 0, p.x, p.y + 5, side, anchor);
				}
				i--;
			}
		}
		// Raises the caster 30 per tick on ticks 7 to 12, from 30 up to 180.
		if (tickCount >= 7 && tickCount <= 12 && !isIdle(1))
		{
			caster.jumpOffset = (tickCount - 6) * 30;
		}
		if (tickCount >= 14 && tickCount <= 26)
		{
			// Target and caster positions are frozen on tick 14, so later drops land where the
			// target stood then.
			if (tickCount == 14 && !isIdle(3))
			{
				limitY = target.posY;
				limitX = target.posX;
				anchorX = caster.posX;
				anchorY = caster.posY;
			}
			if (!isIdle(1))
			{
				caster.invisible = true;
			}
			// On odd ticks 17 to 25, two to four objects spawn within 50 of the frozen target
			// point, placed velY*3 above it so three steps of velY would bring them back near that
			// row.
			if (tickCount > 15 && tickCount % 2 == 1 && tickCount <= 25)
			{
				int k = MathUtil.randomRange(2, 4);
				for (int i = 0; i < k; i++)
				{	Particle effect = new Particle();
					effect.velY = MathUtil.randomRange(25, 35);
					effect.x = limitX + MathUtil.randomOffset(0, 50);
					effect.y = limitY - effect.velY * 3 + MathUtil.randomOffset(0, 20) + 5;
					effect.kind = MathUtil.randomInt(SpriteSheet.spriteCount);
					effect.maxAge = 3;
					projectiles.add(effect);
				}
			}
			// Within ticks 14 to 26 this hits on ticks 19 and 25.
			if (tickCount % 6 == 1)
			{
				applyTurn(0, target);
				setTimedShake(1, 6, 12, false);
			}
		}
		if (tickCount == 27 && !isIdle(1))
		{
			caster.jumpOffset = 80;
			caster.invisible = false;
		}
		// The caster lands in steps of 20 after reappearing at 80: 60, 40, 20 on ticks 28 to 30.
		if (tickCount > 27 && tickCount <= 30 && !isIdle(1))
		{
			caster.jumpOffset = 80 - (tickCount - 27) * 20;
		}
		// The caster is made visible again before applyHits, so the skill never ends with it
		// hidden.
		if (tickCount >= stepScale)
		{
			if (!isIdle(1))
			{
				caster.invisible = false;
			}
			applyHits();
		}
	}

	/**
	 * Like the star summon, but the falling objects leave rising trails.
	 */
	private void updateDivingSwarm()
	{
		for (int i = 0; i < particles.size(); i++)
		{	Particle p = (Particle) particles.get(i);
			p.age++;
			// Trail particles move by velY each call here, so the -4 given at creation makes them
			// rise.
			p.y += p.velY;
			if (p.age >= Timing.lifetime)
			{	particles.removeAt(i);
				i--;
			}
		}
		// Every falling object leaves a trail particle 30 pixels above itself each call.
		for (int i = 0; i < projectiles.size(); i++)
		{	Particle p = (Particle) projectiles.get(i);
			Particle trail = new Particle(p.x, p.y - 30);
			trail.velY = -4;
			particles.add(trail);
			p.update();
			if (p.age >= p.maxAge)
			{	MathUtil.randomInt(2);
				projectiles.remove(p);
				if (MathUtil.randomInt(2) == 0)
				{
					// On landing, half of the objects spawn effect 141 with kind spinDir + 1, or 0
					// in mode 228; the rest spawn effect 2.
					byte kind = (byte) (spinDir + 1);
					if (mode == 228)
					{
						kind = 0;
					}
					gameScreen.spawnEffect((short) 141, kind, p.x, p.y, side, anchor);
				} else
				{
					gameScreen.spawnEffect((short) 2, 0, p.x, p.y, side, anchor);
				}
				if (MathUtil.randomInt(2) == 0)
				{	gameScreen.spawnEffect((short) 110, 1, p.x, p.y, side, anchor);
					gameScreen.spawnEffect((short) 63, 0, p.x, p.y + 5, side, anchor);
				}
				i--;
			}
		}
		// waveActive is off through ticks 4 to 26 and turned back on at tick 27.
		if (tickCount >= 4 && tickCount <= 26)
		{
			caster.waveActive = false;
		}
		if (tickCount >= 7 && tickCount <= 12 && !isIdle(1))
		{
			// Same rise as the star summon but 40 per tick, reaching 240 at tick 12.
			caster.jumpOffset = (tickCount - 6) * 40;
		}
		if (tickCount >= 14 && tickCount <= 26)
		{
			if (tickCount == 14 && !isIdle(3))
			{
				limitY = target.posY;
				limitX = target.posX;
				anchorX = caster.posX;
				anchorY = caster.posY;
			}
			if (!isIdle(1))
			{
				caster.invisible = true;
			}
			if (tickCount > 15 && tickCount % 2 == 1 && tickCount <= 25)
			{
				int k = MathUtil.randomRange(2, 4);
				for (int i = 0; i < k; i++)
				{	Particle effect = new Particle();
					effect.velY = MathUtil.randomRange(25, 35);
					effect.x = limitX + MathUtil.randomOffset(0, 50);
					effect.y = limitY - effect.velY * 3 + MathUtil.randomOffset(0, 20) + 5;
					effect.kind = MathUtil.randomInt(SpriteSheet.spriteCount);
					effect.maxAge = 3;
					projectiles.add(effect);
				}
			}
			if (tickCount % 6 == 1)
			{
				applyTurn(0, target);
				setTimedShake(1, 6, 12, false);
			}
		}
		if (tickCount == 27 && !isIdle(1))
		{
			caster.jumpOffset = 80;
			caster.invisible = false;
			caster.waveActive = true;
		}
		if (tickCount > 27 && tickCount <= 30 && !isIdle(1))
		{
			caster.jumpOffset = 80 - (tickCount - 27) * 20;
		}
		if (tickCount >= stepScale)
		{
			if (!isIdle(1))
			{
				caster.invisible = false;
			}
			applyHits();
		}
	}

	/**
	 * Fires rings of projectiles outward from the position in several waves.
	 */
	private void updateRadialBurst()
	{
		for (int i = 0; i < particles.size(); i++)
		{	Particle p = (Particle) particles.get(i);
			p.update();
			if (p.kind == 0)
			{
				// Kind 0 particles vanish at age 10; kind 1 particles use their own maxAge.
				if (p.age / 2 >= 5)
				{
					particles.remove(p);
					i--;
				}
			} else if (p.age >= p.maxAge) 
			{
					particles.remove(p);
					i--;
			}
		}
		for (int i = 0; i < projectiles.size(); i++)
		{	Particle p = (Particle) projectiles.get(i);
			p.update();
			// Projectile coordinates are stored times 1000, so trail positions divide by 1000 to
			// get back to pixels.
			if (p.kind == 1 && tickCount % 4 == 0)
			{	Particle trail = new Particle();
				trail.x = p.x / 1000;
				trail.y = p.y / 1000;
				trail.kind = 1;
				// Adding the random starting age to maxAge keeps the gap between them at the 8 to
				// 10 draw.
				trail.maxAge = MathUtil.randomRange(8, 10);
				trail.age = MathUtil.randomInt(3);
				trail.maxAge += trail.age;
				particles.add(trail);
			}
			if (p.age >= p.maxAge)
			{
				projectiles.remove(p);
				i--;
			}
		}
		// Ticks up to 10 rise sparks near the position on about half the calls.
		if (tickCount <= 10 && MathUtil.randomInt(2) == 0)
		{	Particle trail = new Particle();
			trail.x = posX + MathUtil.randomSigned(10);
			trail.y = posY - 10 - MathUtil.randomInt(20);
			trail.velX = MathUtil.randomSigned(3);
			trail.velY = -MathUtil.randomRange(3, 7);
			particles.add(trail);
		}
		if (tickCount == 15)
		{
			// First ring: 12 or 16 projectiles. Integer 360 / 16 = 22, so with 16 the angles run
			// 0, 22 up to 330. velY uses half the speed, so the ring is flattened vertically.
			int r = (mode == 3) ? 12 : 16;
			int slot = 0;
			for (int i = 0; i < r; i++)
			{
				int angle = slot % 360;
				Particle p = new Particle(posX * 1000, posY * 1000);
				p.velX = MathUtil.cosine(angle) * speed;
				p.velY = MathUtil.sine(angle) * (speed / 2);
				p.maxAge = 7;
				p.kind = 0;
				projectiles.add(p);
				slot = angle + 360 / r;
			}
		}
		if (tickCount == 20)
		{
			setTimedShake(1, 6, 12, true);
			// Second ring starts at 15 degrees, offset from the first, with a longer life of 12.
			int slot = 15;
			int r = (mode == 3) ? 16 : 20;
			for (int i = 0; i < r; i++)
			{
				int angle = slot % 360;
				Particle p = new Particle(posX * 1000, posY * 1000);
				p.velX = MathUtil.cosine(angle) * speed;
				p.velY = MathUtil.sine(angle) * (speed / 2);
				p.maxAge = 12;
				p.delayTicks = MathUtil.randomInt(SpriteSheet.spriteCount);
				p.kind = 1;
				projectiles.add(p);
				slot = angle + 360 / r;
			}
		}
		// The third ring is skipped in mode 3; its 24 projectiles at 15 degree steps, from 30
		// wrapping round to 15, cover every multiple of 15 once.
		if (mode != 3 && tickCount == 23)
		{
			setTimedShake(1, 6, 12, true);
			int slot = 30;
			for (int i = 0; i < 24; i++)
			{
				slot = slot % 360;
				Particle p = new Particle(posX * 1000, posY * 1000);
				p.velX = MathUtil.cosine(slot) * speed;
				p.velY = MathUtil.sine(slot) * (speed / 2);
				p.maxAge = 16;
				p.delayTicks = MathUtil.randomInt(SpriteSheet.spriteCount);
				p.kind = 1;
				projectiles.add(p);
				slot += 15;
			}
		}
		// Tick 26 applies the turn to each listed unit; null cells are skipped.
		if (tickCount == 26)
		{
			for (int i = 0; i < entityList.size(); i++)
			{	Cell pair = (Cell)entityList.get(i);
				if (pair == null)
				{
					continue;
				}
				applyTurn(1, Character.findById((int) pair.typeId, pair.slot));
			}
		}
		// Finishing waits for both lists to be empty as well as for stepScale.
		if (tickCount >= stepScale && projectiles.size() == 0 && particles.size() == 0)
		{
			if (!isIdle(1))
			{
				caster.invisible = false;
			}
			applyHits();
		}
	}

	/**
	 * Spin attack: spawns effects along widening spiral arms.
	 */
	private void updateSpinAttack()
	{
		phase += 5;
		hitCount++;
		// Effects spawn on every second call, and x uses twice the cosine term, so each spiral is
		// twice as wide as it is tall.
		if (hitCount % 2 == 0)
		{
			for (int i = 0; i < spinAngles.length; i++)
			{
				gameScreen.spawnEffect((short) 166, 0, 2
						* (MathUtil.cosine(spinAngles[i]) * phase) / 1024 + posX, MathUtil.sine(spinAngles[i])
						* phase / 1024 + posY, side, anchor);
				spinAngles[i] += 15;
				// Clamping at 360 makes an arm stop turning once it gets there, so later spawns
				// only move outward.
				if (spinAngles[i] > 360)
				{
					spinAngles[i] = 360;
				}
			}
		}
		lastPhase++;
		// applyHits runs on every fifth call, with no end condition checked here.
		if (lastPhase % 5 == 0)
		{
			applyHits();
		}
	}

	/**
	 * Rain phase: objects fall on the caster's surroundings and on listed units.
	 */
	private void updateRainPhase()
	{
		for (int i = 0; i < particles.size(); i++)
		{	Particle p = (Particle) particles.get(i);
			p.update();
			if (p.age >= p.maxAge)
			{
				particles.remove(p);
				i--;
			}
		}
		for (int i = 0; i < projectiles.size(); i++)
		{	Particle p = (Particle) projectiles.get(i);
			// Queued objects count age up without moving until delayTicks, which staggers the
			// drops.
			if (p.age >= p.delayTicks)
			{
				if (mode == 230)
				{	Particle trail = new Particle(p.x, p.y - 25);
					trail.velY = -4;
					trail.age = MathUtil.randomInt(2);
					trail.maxAge = 6;
					particles.add(trail);
				}
				p.update();
			} else
			{
				p.age++;
			}
			if (p.kind == 0)
			{
				// A falling object that reaches maxAge turns into kind 1, a resting object with
				// velY 0 and a fresh 10 to 12 tick life, and spawns landing effects.
				if (p.age >= p.maxAge)
				{
					p.velY = 0;
					p.kind = 1;
					p.maxAge = MathUtil.randomRange(10, 12);
					p.age = 0;
					gameScreen.spawnEffect((short) 17, MathUtil.randomRange(20, 30), p.x, p.y, side, anchor);
					if (MathUtil.randomInt(2) == 0)
					{
						gameScreen.spawnEffect((short) 110, 2, p.x, p.y, side, anchor);
					}
				}
			} else if (p.kind == 1)
			{
				// Resting objects leave on the exact tick age equals maxAge, after spawning effect
				// 14.
				if (p.age == p.maxAge)
				{
					gameScreen.spawnEffect((short) 14, 0, p.x, p.y, side, anchor);
					projectiles.remove(p);
					i--;
				}
			}
		}
		if (tickCount <= 25 && MathUtil.randomInt(4) == 0)
		{	Particle trail = new Particle();
			trail.x = posX + MathUtil.randomSigned(15);
			trail.y = posY - MathUtil.randomInt(20);
			trail.velX = MathUtil.randomSigned(3);
			trail.velY = -MathUtil.randomRange(3, 7);
			trail.maxAge = 10;
			particles.add(trail);
		}
		// Mode 230 adds one extra drop per tick on ticks 16 to 19, within half a screen width of
		// the caster and velY*4 + 60 above it.
		if (mode == 230 && tickCount >= 16 && tickCount < 20)
		{
			Particle p = new Particle();
			p.velY = MathUtil.randomRange(30, 40);
			p.speed = MathUtil.randomRange(25, 35);
			p.delayTicks = 10;
			p.x = caster.posX + MathUtil.randomSigned(Display.screenWidth / 2);
			p.y = caster.posY - (p.velY << 2) - 60;
			p.kind = 0;
			p.maxAge = 5 + p.delayTicks + MathUtil.randomInt(3);
			projectiles.add(p);
		}
		// Tick 20 drops one object on each listed unit, starting velY*maxAge above it, plus five
		// drops around the caster with delays 0, 3, 6, 9 and 12 unless isIdle(1).
		if (tickCount == 20)
		{
			for (int i = 0; i < entityList.size(); i++)
			{	Cell pair = (Cell)entityList.get(i);
				if (pair == null)
				{
					continue;
				}
				Character pawn = Character.findById((int) pair.typeId, pair.slot);
				if (pawn != null)
				{
					Particle drop;
					(drop = new Particle()).velY = MathUtil.randomRange(30, 40);
					drop.speed = MathUtil.randomRange(25, 35);
					drop.maxAge = 4;
					drop.x = pawn.posX;
					drop.y = pawn.posY - drop.velY * drop.maxAge
							+ MathUtil.randomInt(5);
					drop.kind = 0;
					projectiles.add(drop);
				}
			}
			if (!isIdle(1))
			{
				for (int i = 0; i < 5; i++)
				{
					Particle p = new Particle();
					p.velY = MathUtil.randomRange(30, 40);
					p.speed = MathUtil.randomRange(25, 35);
					p.delayTicks = i * 3;
					p.x = caster.posX + MathUtil.randomSigned(Display.screenWidth / 2);
					p.y = caster.posY - (p.velY << 2) - 60;
					p.kind = 0;
					p.maxAge = 5 + p.delayTicks + MathUtil.randomInt(3);
					projectiles.add(p);
				}
			}
		}
		// Tick 24 shakes the screen and applies the turn to each listed unit.
		if (tickCount == 24)
		{
			setTimedShake(1, 6, 12, true);
			for (int i = 0; i < entityList.size(); i++)
			{	Cell pair = (Cell)entityList.get(i);
				if (pair == null)
				{
					continue;
				}
				applyTurn(1, Character.findById((int) pair.typeId, pair.slot));
			}
		}
		// Only the projectile list must be empty to finish; remaining particles do not delay
		// applyHits.
		if (tickCount >= stepScale && projectiles.size() == 0)
		{
			applyHits();
		}
	}

	/**
	 * Strike drop: launches a bullet at the target and bursts on arrival.
	 */
	private void updateStrikeDrop()
	{
		for (int i = 0; i < particles.size(); i++)
		{	Particle p = (Particle) particles.get(i);
			p.update();
			if (p.age / 2 >= 5)
			{
				particles.remove(p);
				i--;
			}
		}
		for (int i = 0; i < projectiles.size(); i++)
		{	Bullet p = (Bullet) projectiles.get(i);
			p.update();
			Particle trail = new Particle(p.x, p.y);
			trail.velX = MathUtil.randomSigned(3);
			trail.velY = -MathUtil.randomRange(3, 7);
			particles.add(trail);
			// The burst fires only on the tick progress equals required exactly.
			if (p.progress == p.required)
			{
				if (!isIdle(2))
				{
					applyTurn(1, target);
				}
				if (mode == 231)
				{
					// Mode 231 at range 60 or more, or when isIdle(3), places two effects behind
					// along the heading, shifted against the sign of velY: with velY < 0 tilt is
					// -1, giving y offsets of 23 and 15. Nearer, they sit 30 pixels either side
					// instead.
					if (isIdle(3) || Character.distanceBetween(caster.posX, caster.posY, target.posX, target.posY) >= 60)
					{
						int tilt = 1;
						if (p.velY < 0)
						{
							tilt = -1;
						}
						if (p.velY == 0)
						{
							tilt = 0;
						}
						gameScreen.spawnEffect((short) 142, 0, p.x - 40 * headingOffset, p.y + 8 - tilt * 15, side, anchor);
						gameScreen.spawnEffect((short) 142, 1, p.x - 20 * headingOffset, p.y + 8 - tilt * 7, side, anchor);
					} else
					{
						gameScreen.spawnEffect((short) 142, 1, p.x - 30, p.y + 8, side, anchor);
						gameScreen.spawnEffect((short) 142, 1, p.x + 30, p.y + 8, side, anchor);
					}
				}
				gameScreen.spawnEffect((short) 88, 0, p.x, p.y + 8, side, anchor);
				setTimedShake(2, 6, 12, true);
				projectiles.remove(p);
				i--;
			}
		}
		if (tickCount <= 15 && MathUtil.randomInt(4) == 0)
		{	Particle trail = new Particle();
			trail.x = posX + MathUtil.randomSigned(15);
			trail.y = posY - MathUtil.randomInt(20);
			trail.velX = MathUtil.randomSigned(3);
			trail.velY = -MathUtil.randomRange(3, 7);
			particles.add(trail);
		}
		// Unless isIdle(2), the aim point is refreshed from the target, then a bullet launches
		// from 75 pixels ahead of the caster along its heading.
		if (tickCount == 18)
		{
			if (!isIdle(2))
			{
				limitX = target.posX;
				limitY = target.posY;
			}
			Bullet p = new Bullet();
			Bullet b = setBounds(limitX - (posX + headingOffset * 75), limitY - posY, p, posX + headingOffset
					* 75, posY, limitX, limitY);
			projectiles.add(b);
			setTimedShake(2, 6, 12, true);
			gameScreen.spawnEffect((short) 110, 2, b.x, b.y, side, anchor);
			gameScreen.spawnEffect((short) 110, 2, b.x, b.y, side, anchor);
		}
		if (tickCount >= stepScale && particles.size() == 0)
		{
			applyHits();
		}
	}

	/**
	 * Charge rain: charges up, then fires a bullet that explodes at the target.
	 */
	private void updateChargeRain()
	{
		for (int i = 0; i < particles.size(); i++)
		{	Particle p = (Particle) particles.get(i);
			p.update();
			if (p.age >= p.maxAge)
			{
				particles.remove(p);
				i--;
			}
		}
		for (int i = 0; i < projectiles.size(); i++)
		{	Bullet p = (Bullet) projectiles.get(i);
			p.update();
			// Mode 232 adds a seven-tick kind 1 spark every even tick while the game is not
			// paused.
			if (mode == 232 && tickCount % 2 == 0 && !game.paused)
			{	Particle effect = new Particle();
				effect.x = p.x;
				effect.y = p.y;
				effect.maxAge = 7;
				effect.kind = 1;
				particles.add(effect);
			}
			Particle trail = new Particle();
			trail.x = p.x + MathUtil.randomSigned(5);
			trail.y = p.y;
			trail.velX = 0;
			trail.velY = -MathUtil.randomRange(1, 4);
			trail.maxAge = MathUtil.randomRange(4, 7);
			particles.add(trail);
			p.frame++;
			// An arrived bullet stops and snaps to homeX and homeY. Before that, frame is held so
			// frame / 2 stays at most lastStep - 1; with lastStep 4, reaching 8 resets it to 6.
			if (p.progress >= p.required)
			{
				p.velX = p.velY = 0;
				p.x = p.homeX;
				p.y = p.homeY;
			} else if (p.frame / 2 > Config.lastStep - 1)
			{
				p.frame = (Config.lastStep - 1) << 1;
			}
			// The explosion waits until the bullet has arrived and its frame count has reached
			// Config.lastStep.
			if (p.progress >= p.required && p.frame >= Config.lastStep)
			{
				if (!isIdle(2))
				{
					applyTurn(2, target);
				}
				gameScreen.spawnEffect((short) 18, 0, p.x, p.y, side, anchor);
				gameScreen.spawnEffect((short) 108, 4, p.x, p.y, side, anchor);
				gameScreen.spawnEffect((short) 54, 3, limitX, limitY, side, anchor);
				if (mode == 232)
				{
					gameScreen.spawnEffect((short) 146, 0, limitX, limitY, side, anchor);
				}
				projectiles.remove(p);
				i--;
			}
		}
		// Ticks 11 to 20 give heavier sparks behind the heading on about half the calls, ticks 26
		// on give none, and ticks up to 10 and 21 to 25 give light sparks on about a quarter.
		if (tickCount > 10 && (tickCount <= 20 || tickCount >= 26))
		{
			if (tickCount <= 20 && MathUtil.randomInt(2) == 0)
			{	Particle trail = new Particle();
				trail.x = posX + MathUtil.randomSigned(15) - headingOffset * 10;
				trail.y = posY + MathUtil.randomInt(20);
				trail.velX = MathUtil.randomSigned(4);
				trail.velY = -MathUtil.randomRange(4, 8);
				trail.maxAge = MathUtil.randomRange(8, 14);
				particles.add(trail);
			}
		} else if (MathUtil.randomInt(4) == 0)
		{	Particle trail = new Particle();
			trail.x = posX + MathUtil.randomSigned(15);
			trail.y = posY + MathUtil.randomInt(20);
			trail.velX = MathUtil.randomSigned(3);
			trail.velY = -MathUtil.randomRange(3, 7);
			trail.maxAge = MathUtil.randomRange(6, 10);
			particles.add(trail);
		}
		if (tickCount == 24)
		{
			if (!isIdle(2))
			{
				limitX = target.posX;
				// Aims at the target's vertical middle unless isIdle(2), in which case the last
				// stored point is used.
				limitY = target.posY - target.height / 2;
			}
			Bullet p = new Bullet();
			Bullet b = setBounds(limitX - posX, limitY - posY, p, posX, posY, limitX, limitY);
			projectiles.add(b);
			setTimedShake(5, 6, 12, true);
		}
		// The skill finishes only after stepScale and once the bullet and every particle are gone.
		if (tickCount >= stepScale && projectiles.size() == 0 && particles.size() == 0)
		{
			applyHits();
		}
	}

}
