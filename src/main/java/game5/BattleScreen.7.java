/*
 * Drives the scripted attack patterns of a battle actor, one private method per pattern, each
 * keyed on the inherited stage counter and endStage. Two lists hold the moving parts: effects
 * carries the live hits, shots or projectiles, and particles carries trails, smoke and sparks. The
 * pattern methods age or update these lists, remove expired entries in place, and spawn engine
 * effects through gameScreen.addEffectSimple. Damage goes through strikeTarget, mostly guarded by
 * checkTargetsGone, while the player's shake, inputLocked and aimLocked flags are set and cleared
 * at fixed stages. Patterns call finishLevel once they reach endStage and the lists they check
 * have drained, except spinRings, which counts its own calls.
 */
package game5;

public final class BattleScreen extends ActorBase
{
	/**
	 * Actor that seekTarget chases and that the strike patterns hit; its position also seeds
	 * focusX and focusY.
	 */
	private Player3 target;
	/**
	 * Active hits, shots or projectiles; the element type cast on read differs per pattern,
	 * Particle in some and Projectile in others.
	 */
	private ObjectList effects;
	/**
	 * Short-lived trail, smoke and spark particles; in most patterns the finish check waits for
	 * this list to empty.
	 */
	private ObjectList particles;
	private int anchorX;
	private int anchorY;
	/**
	 * In seekTarget, the horizontal velocity component: speed times cos(angle), shifted right by
	 * 10.
	 */
	private int burstCount;
	/**
	 * In seekTarget, the vertical velocity component, built the same way from sin(angle).
	 */
	private int deltaY;
	/**
	 * Current heading of seekTarget in degrees, turned toward the target by up to 15 per call.
	 */
	private int angle;
	/**
	 * Per-ring angles in degrees for spinRings; each draw advances every entry by 15, capped at
	 * 360.
	 */
	private int[] angleSteps;
	/**
	 * Ring radius in spinRings, grown by 5 on every call.
	 */
	private int hitCount;
	/**
	 * Call counter in spinRings; finishLevel fires when it reaches a multiple of 5.
	 */
	private int bounceCount;
	/**
	 * Draw parity counter in spinRings, so the rings are drawn only on every second call.
	 */
	private int burstCount2;

	/** Steers toward the target, turning at most 15 degrees per step, and records the path as trail particles. */
	private  void seekTarget ()
	{
		// Type -1 records its trail point before moving, and every other type records it after
		// moving at the end, so each call adds exactly one trail particle either way.
		if (typeId == -1)
		{
			Particle p;

			p = (new Particle());
			p.x = posX;
			p.y = posY;
			effects.add (p);
		}

		// With no live target or the stages used up, the pattern jumps straight to endStage so the
		// caller sees it as finished.
		if (this.target == null || this.target.dead || this.stage >= this.endStage)
		{
			this.stage = endStage;
			return ;
		}

		int dx = this.target.posX - this.posX;
		// Aims at the target's vertical middle, half its height above posY.
		int dy = this.target.posY - (this.target.height >> 1) - this.posY;

		ticks++;
		// Arrival means being within 16 pixels on both axes. ticks also caps the flight at
		// endStage calls even if the target keeps running.
		if ((MathUtil.abs (dx) < 16 && MathUtil.abs (dy) < 16) || this.ticks > this.endStage)
		{
			this.stage = endStage;
			return ;
		}

		int heading = MathUtil.atan2 (dx, dy);

		// Turning is skipped when the target is 90 or more degrees off the heading and within 64
		// pixels (squared distance at most 4096), so a near miss keeps flying past instead of
		// circling.
		if (Math.abs (heading - this.angle) < 90 || dx * dx + dy * dy > 64 * 64)
		{
			if (Math.abs (heading - this.angle) < 15)
			{
				this.angle = heading;
			}
			else if (heading - this.angle >= 0 && heading - this.angle < 180 || heading - this.angle < -180)
			{
				this.angle = MathUtil.wrapDegrees (this.angle + 15);
			}
			else
			{
				this.angle = MathUtil.wrapDegrees (this.angle - 15);
			}
		}

		// Speed accelerates by 3096 per call until it reaches 8 * 1024. Starting from 0 it goes
		// 3096, 6192, 9288 and then stops growing.
		if (this.speed < 8 * 1024)
		{
			this.speed += 3096;
		}

		this.burstCount = (this.speed * MathUtil.cos (this.angle)) >> 10;
		this.deltaY = (this.speed * MathUtil.sin (this.angle)) >> 10;
		dx += this.burstCount;
		// The step applied is the remaining offset plus the velocity component, shifted right by
		// 10.
		dx >>= 10;
		this.posX += dx;
		dy += this.deltaY;
		dy >>= 10;
		this.posY += dy;

		if (this.typeId != -1)
		{
			Particle p;

			p = (new Particle());
			p.x = posX;
			p.y = posY;
			effects.add (p);
		}
	}

	/** Advances the projectiles, leaving a trail behind them; ends once the trail has faded. */
	private  void updatePhase1 ()
	{
		// Decrementing the index after removeAt makes the loop revisit the slot that the next
		// particle shifted into.
		for (int particleIndex = 0; particleIndex < particles.size (); particleIndex++)
		{
			Particle particle = (Particle) particles.get (particleIndex);

			particle.age++;

			if (particle.age >= particle.life)
			{
				particles.removeAt (particleIndex);
				particleIndex--;
			}
		}

		for (int effectIndex = 0; effectIndex < effects.size (); effectIndex++)
		{
			Projectile projectile = (Projectile) effects.get (effectIndex);

			projectile.update ();

			// A finished projectile becomes effect 25 at its last position with its own variant.
			// Otherwise it leaves a 5-step trail particle each call.
			if (projectile.progress >= projectile.duration)
			{
				this.gameScreen.addEffectSimple ((short) 25, 4, projectile.x, projectile.y, (byte) projectile.variant, this.sourceActor);
				effects.removeAt (effectIndex);
				effectIndex--;
			}
			else
			{
				Particle particle = new Particle (projectile.x, projectile.y);

				particle.life = 5;
				particles.add (particle);
			}
		}

		// Only the trail list is checked here, so the pattern ends once the last trail particle
		// has aged out after endStage.
		if (this.stage >= endStage && particles.size () == 0)
		{
			finishLevel ();
		}
	}

	/** Spawns alternating, widening arcs of hazards around this actor on open tiles. */
	private  void spawnSpikeRing ()
	{
		for (int particleIndex = 0; particleIndex < particles.size (); particleIndex++)
		{
			Particle particle = (Particle) particles.get (particleIndex);

			particle.age++;

			// Kind 1 particles, which are spawned for typeId 244, revert to kind 0 after 6 steps
			// and restart their age. Kind 1 therefore lives 6 steps longer in total.
			if (particle.kind == 1 && particle.age >= 6)
			{
				particle.kind = 0;
				particle.age = 0;
			}

			// Integer division removes a particle once its age reaches 12.
			if (particle.age / 3 >= 4) {
				particles.remove (particle);
				particleIndex--;
			}
		}

		// Rings are spawned on the even stages 12 to 30. step rises every 4 stages and widens the
		// arc. Stage 12 gives 4 points at radius 30 spaced 25 degrees apart, stage 16 gives 5
		// points at radius 65 spaced 20 apart, and stage 30 gives 8 points at radius 170 spaced 12
		// apart.
		if (this.stage >= 12 && this.stage % 2 == 0 && this.stage <= 30)
		{
			int step = (this.stage - 12) / 4;
			int count = step + 4;
			int radius = 30 + step * 35;
			int angle;
			int angleStep = 100 / count;

			// On stages divisible by 4, the arc is centred on 180 degrees and walked downward. At
			// stage 12 it starts at 180 + 50 = 230, then visits 205, 180 and 155.
			if (this.stage % 4 == 0)
			{
				angle = 180 + ((count * angleStep) / 2);

				for (int ringIndex = 0; ringIndex < count; ringIndex++)
				{
					Particle particle = new Particle ();

					// The cos and sin products with the radius are divided by 1000 here, unlike
					// the >> 10 and / 1024 used elsewhere in this class.
					particle.x = this.posX + ((MathUtil.cos (MathUtil.wrapDegrees (angle)) * radius) / 1000);
					particle.y = this.posY + ((MathUtil.sin (MathUtil.wrapDegrees (angle)) * radius) / 1000);

					if (typeId == 244)
					{
						particle.kind = 1;
					}

					// Only tiles 0 and 2 get a spike and its effects. A blocked point is skipped,
					// but the angle still advances, leaving a gap in the arc.
					int tile = game.tileMap.tileAt (particle.x, particle.y);

					if (tile == 0 || tile == 2)
					{
						particles.add (particle);

						// Every second point of the arc also gets effect 110. All placed points
						// get effect 63, 5 pixels lower.
						if (ringIndex % 2 == 0)
						{
							this.gameScreen.addEffectSimple ((short) 110, 0, particle.x, particle.y, this.effectKind, sourceActor);
						}

						this.gameScreen.addEffectSimple ((short) 63, 0, particle.x, particle.y + 5, this.effectKind, sourceActor);
					}

					angle -= angleStep;
				}
			}

			// Stages of the form 4k + 2 draw the mirrored arc around 360 degrees, 15 pixels
			// further out. At stage 14 it starts at 310 with radius 45 and climbs in 25-degree
			// steps.
			if (this.stage % 4 == 2)
			{
				angle = 360 - ((count * angleStep) / 2);
				radius += 15;

				for (int ringIndex = 0; ringIndex < count; ringIndex++)
				{
					Particle particle = new Particle ();

					particle.x = this.posX + ((MathUtil.cos (MathUtil.wrapDegrees (angle)) * radius) / 1000);
					particle.y = this.posY + ((MathUtil.sin (MathUtil.wrapDegrees (angle)) * radius) / 1000);

					if (typeId == 244)
					{
						particle.kind = 1;
					}

					int tile = game.tileMap.tileAt (particle.x, particle.y);

					if (tile == 0 || tile == 2)
					{
						particles.add(particle);

						if (ringIndex % 2 == 0)
						{
							this.gameScreen.addEffectSimple((short) 110, 0, particle.x, particle.y, this.effectKind, sourceActor);
						}

						this.gameScreen.addEffectSimple((short) 63, 0, particle.x, particle.y + 5, this.effectKind, sourceActor);
					}

					angle += angleStep;
				}
			}
		}

		if (this.stage >= endStage && particles.size () == 0)
		{
			finishLevel ();
		}
	}

	/** Shakes the screen, locks the player's input and rains falling hits on the target while striking it. */
	private  void updatePhase3 ()
	{
		for (int effectIndex = 0; effectIndex < effects.size (); effectIndex++)
		{
			Particle particle = (Particle) effects.get (effectIndex);

			particle.update ();

			// An expired falling hit becomes effect 2. One time in four it also adds effects 110
			// and 63.
			if (particle.age >= particle.life)
			{
				MathUtil.nextInt (2);

				effects.remove (particle);
				this.gameScreen.addEffectSimple ((short) 2, 0, particle.x, particle.y, this.effectKind, sourceActor);

				if (MathUtil.nextInt (4) == 0)
				{
					this.gameScreen.addEffectSimple ((short) 110, 1, particle.x, particle.y, this.effectKind, sourceActor);
					this.gameScreen.addEffectSimple ((short) 63, 0, particle.x, particle.y + 5, effectKind, sourceActor);
				}

				effectIndex--;
			}
		}

		// The shake ramps up by 30 per stage from 30 at stage 7 to 180 at stage 12, but only while
		// the target check passes.
		if (this.stage >= 7 && this.stage <= 12)
		{
			if (!this.checkTargetsGone (1))
			{
				this.player.shake = (this.stage - 6) * 30;
			}
		}

		if (this.stage >= 14 && this.stage <= 26)
		{
			// The focus point on the target and the player's anchor position are captured once, at
			// stage 14, and the falling hits of later stages aim at that stored point.
			if (this.stage == 14)
			{
				if (!this.checkTargetsGone (3))
				{
					this.focusY = this.target.posY;
					this.focusX = this.target.posX;
					this.anchorX = this.player.posX;
					this.anchorY = this.player.posY;
				}
			}

			if (!this.checkTargetsGone (1))
			{
				this.player.inputLocked = true;
			}

			// The odd stages 17 to 25 each drop 2 to 4 hits around the focus: up to 50 pixels off
			// horizontally, started vy * 3 above it plus up to 20, with a life of 3.
			if (this.stage > 15 && this.stage % 2 == 1 && this.stage <= 25)
			{
				int count = MathUtil.randomRange (2, 4);

				for (int particleIndex = 0; particleIndex < count; particleIndex++)
				{
					Particle particle = new Particle ();

					particle.vy = MathUtil.randomRange (25, 35);
					particle.x = this.focusX + MathUtil.randomSpread (0, 50);
					particle.y = (this.focusY - (particle.vy * 3)) + MathUtil.randomSpread (0, 20) + 5;
					particle.kind = MathUtil.nextInt (Options.variants);
					particle.life = 3;
					effects.add (particle);
				}
			}

			// Within stages 14 to 26, this matches stages 19 and 25, so the target is struck
			// twice, each strike followed by applyDelayedOffset.
			if (this.stage % 6 == 1)
			{
				strikeTarget (0, this.target);
				applyDelayedOffset (1, 6, 12, false);
			}
		}

		// Stage 27 releases the input lock and starts the shake at 80. Stages 28 to 30 then ease
		// it to 60, 40 and 20.
		if (this.stage == 27)
		{
			if (!this.checkTargetsGone (1))
			{
				this.player.shake = 80;
				this.player.inputLocked = false;
			}
		}

		if (this.stage > 27 && this.stage <= 30)
		{
			if (!this.checkTargetsGone (1))
			{
				this.player.shake = 80 - ((this.stage - 27) * 20);
			}
		}

		// The input lock is released again at the end in case stage 27 was skipped, before
		// finishLevel runs.
		if (this.stage >= this.endStage)
		{
			if (!this.checkTargetsGone (1))
			{
				this.player.inputLocked = false;
			}

			finishLevel ();
		}
	}

	/** Like updatePhase3, with rising trails behind the falling hits and the player's aim released meanwhile. */
	private  void updatePhase4 ()
	{
		for (int particleIndex = 0; particleIndex < particles.size (); particleIndex++)
		{
			Particle particle = (Particle) particles.get (particleIndex);

			particle.age++;
			// Trail particles here are moved by hand by vy and dropped once they reach
			// Tuning.lifespan steps.
			particle.y += particle.vy;

			if (particle.age >= Tuning.lifespan) {
				particles.removeAt (particleIndex);
				particleIndex--;
			}
		}

		for (int effectIndex = 0; effectIndex < effects.size (); effectIndex++)
		{
			Particle particle = (Particle) effects.get (effectIndex);
			// Every live falling hit sheds a trail particle 30 pixels above it each step, drifting
			// upward at 4 per step.
			Particle rain = new Particle (particle.x, particle.y - 30);

			rain.vy = -4;
			particles.add (rain);
			particle.update ();

			if (particle.age >= particle.life)
			{
				byte value = (byte) MathUtil.nextInt (2);

				effects.remove (particle);

				// Half of the expired hits become effect 141 with the actor's level plus one as
				// its parameter, or 0 for typeId 228. The rest become effect 2.
				if (MathUtil.nextInt (2) == 0)
				{
					value = (byte) this.level;

					value++;

					if (this.typeId == 228)
					{
						value = 0;
					}

					this.gameScreen.addEffectSimple ((short) 141, value, particle.x, particle.y, this.effectKind, sourceActor);
				}
				else
				{
					this.gameScreen.addEffectSimple ((short) 2, 0, particle.x, particle.y, this.effectKind, sourceActor);
				}

				if (MathUtil.nextInt (2) == 0)
				{
					this.gameScreen.addEffectSimple ((short) 110, 1, particle.x, particle.y, this.effectKind, sourceActor);
					this.gameScreen.addEffectSimple ((short) 63, 0, particle.x, particle.y + 5, this.effectKind, sourceActor);
				}

				effectIndex--;
			}
		}

		// The aim lock is cleared on every step from 4 to 26 and set again at stage 27 together
		// with the input unlock.
		if (this.stage >= 4 && this.stage <= 26)
		{
			this.player.aimLocked = false;
		}

		if (this.stage >= 7 && this.stage <= 12)
		{
			if (!this.checkTargetsGone (1))
			{
				// The shake here grows by 40 per stage, from 40 at stage 7 to 240 at stage 12.
				this.player.shake = (this.stage - 6) * 40;
			}
		}

		if (this.stage >= 14 && this.stage <= 26)
		{
			if (this.stage == 14)
			{
				if (!this.checkTargetsGone (3))
				{
					this.focusY = this.target.posY;
					this.focusX = this.target.posX;
					this.anchorX = this.player.posX;
					this.anchorY = this.player.posY;
				}
			}

			if (!this.checkTargetsGone (1))
			{
				this.player.inputLocked = true;
			}

			if (this.stage > 15 && this.stage % 2 == 1 && this.stage <= 25)
			{
				int count = MathUtil.randomRange (2, 4);

				for (int particleIndex = 0; particleIndex < count; particleIndex++)
				{
					Particle particle = new Particle ();

					particle.vy = MathUtil.randomRange (25, 35);
					particle.x = this.focusX + MathUtil.randomSpread (0, 50);
					particle.y = (this.focusY - (particle.vy * 3)) + MathUtil.randomSpread (0, 20) + 5;
					particle.kind = MathUtil.nextInt (Options.variants);
					particle.life = 3;
					effects.add (particle);
				}
			}

			if (this.stage % 6 == 1)
			{
				strikeTarget (0, this.target);
				applyDelayedOffset (1, 6, 12, false);
			}
		}

		if (this.stage == 27)
		{
			if (!this.checkTargetsGone (1))
			{
				this.player.shake = 80;
				this.player.inputLocked = false;
				this.player.aimLocked = true;
			}
		}

		if (this.stage > 27 && this.stage <= 30)
		{
			if (!this.checkTargetsGone (1))
			{
				this.player.shake = 80 - ((this.stage - 27) * 20);
			}
		}

		if (this.stage >= this.endStage) {
			if (!this.checkTargetsGone (1))
			{
				this.player.inputLocked = false;
			}

			finishLevel ();
		}
	}

	/** Fires radial bursts of shots from this actor, then strikes the actor at every spawn point. */
	private  void updatePhase5 ()
	{
		for (int effectIndex = 0; effectIndex < particles.size (); effectIndex++)
		{
			Particle particle = (Particle) particles.get (effectIndex);

			particle.update ();

			// Kind 0 particles are removed once their age reaches 10, and any other kind at its
			// own life.
			if (particle.kind == 0)
			{
				if ((particle.age / 2) >= 5)
				{
					particles.remove (particle);
					effectIndex--;
				}
			}
			else if (particle.age >= particle.life)
			{
				particles.remove (particle);
				effectIndex--;
			}
		}

		for (int effectIndex = 0; effectIndex < effects.size (); effectIndex++)
		{
			Particle particle = (Particle) effects.get (effectIndex);

			particle.update ();

			if (particle.kind == 1)
			{
				// Kind 1 shots drop a trail particle on stages divisible by 4. Starting its age at
				// 0 to 2 and adding that to the life keeps its remaining span at 8 to 10 steps
				// while staggering the fade.
				if (this.stage % 4 == 0)
				{
					Particle other = new Particle ();

					// shots move in thousandths of a pixel
					other.x = particle.x / 1000;
					other.y = particle.y / 1000;
					other.kind = 1;
					other.life = MathUtil.randomRange (8, 10);
					other.age = MathUtil.nextInt (3);
					other.life += other.age;
					particles.add (other);
				}
			}

			if (particle.age >= particle.life)
			{
				effects.remove (particle);
				effectIndex--;
			}
		}

		// Until stage 10, sparks rise around the actor on about half the steps.
		if (this.stage <= 10 && MathUtil.nextInt (2) == 0)
		{
			Particle particle = new Particle ();

			particle.x = this.posX + MathUtil.nextSigned (10);
			particle.y = (this.posY - 10) - MathUtil.nextInt (20);
			particle.vx = MathUtil.nextSigned (3);
			particle.vy = -MathUtil.randomRange (3, 7);
			particles.add (particle);
		}

		// Stage 15 fires a ring of kind 0 shots: 12 for typeId 3 at 30-degree spacing, otherwise
		// 16 at 360 / 16 = 22 degrees, so the last gap is 30. Halving the vertical speed flattens
		// the ring into an ellipse.
		if (this.stage == 15)
		{
			int count = 12;
			int angle = 0;

			if (this.typeId != 3)
			{
				count = 16;
			}

			for (int index2 = 0; index2 < count; index2++)
			{
				int currentAngle = angle % 360;
				// Shot positions are held scaled by 1000, matching the division when their trail
				// particles are dropped.
				Particle particle = new Particle (this.posX * 1000, this.posY * 1000);

				particle.vx = MathUtil.cos (currentAngle) * this.shotSpeed;
				particle.vy = MathUtil.sin (currentAngle) * (this.shotSpeed / 2);
				particle.life = 7;
				particle.kind = 0;
				effects.add (particle);
				angle = currentAngle + (360 / count);
			}
		}

		// Stage 20 fires a second ring of kind 1 shots offset to start at 15 degrees: 16 for
		// typeId 3 or 20 otherwise, each with a life of 12 and a random delay.
		if (this.stage == 20)
		{
			applyDelayedOffset (1, 6, 12, true);

			int angle = 15;
			int count = 16;

			if (this.typeId != 3)
			{
				count = 20;
			}

			for (int index2 = 0; index2 < count; index2++)
			{
				int currentAngle = angle % 360;
				Particle particle = new Particle (this.posX * 1000, this.posY * 1000);

				particle.vx = MathUtil.cos (currentAngle) * this.shotSpeed;
				particle.vy = MathUtil.sin (currentAngle) * (this.shotSpeed / 2);
				particle.life = 12;
				particle.delay = MathUtil.nextInt (Options.variants);
				particle.kind = 1;
				effects.add (particle);
				angle = currentAngle + (360 / count);
			}
		}

		// Only types other than 3 get a third ring at stage 23: 24 shots at 15-degree steps
		// starting from 30 degrees, each with a life of 16.
		if (this.typeId != 3 && this.stage == 23)
		{
			applyDelayedOffset (1, 6, 12, true);

			int angle = 30;

			for (int index2 = 0; index2 < 24; index2++)
			{
				int currentAngle = angle % 360;
				Particle particle = new Particle (this.posX * 1000, this.posY * 1000);

				particle.vx = MathUtil.cos (currentAngle) * this.shotSpeed;
				particle.vy = MathUtil.sin (currentAngle) * (this.shotSpeed / 2);
				particle.life = 16;
				particle.delay = MathUtil.nextInt (Options.variants);
				particle.kind = 1;
				effects.add (particle);
				angle += 15;
			}
		}

		// Stage 26 strikes whatever Player3.findActor returns at each non-null spawn point.
		if (this.stage == 26)
		{
			for (int index = 0; index < this.spawnPoints.size (); index++)
			{
				SpawnPoint spawnPoint = (SpawnPoint) this.spawnPoints.get (index);

				if (spawnPoint != null)
				{
					Player3 actor = Player3.findActor ((int) spawnPoint.x, spawnPoint.y);

					strikeTarget (1, actor);
				}
			}
		}

		// The pattern ends only when both lists are empty, so every shot and spark must expire
		// first.
		if (this.stage >= this.endStage && effects.size () == 0 && particles.size () == 0)
		{
			if (!this.checkTargetsGone (1))
			{
				this.player.inputLocked = false;
			}

			finishLevel ();
		}
	}

	/** Draws a widening ring of effects around this actor and finishes every fifth step. */
	private void spinRings ()
	{
		// The radius grows on every call, but rings are drawn only on even calls. For example, the
		// second call draws at radius 10, and the fourth call at radius 20.
		this.hitCount += 5;
		this.burstCount2++;

		if (this.burstCount2 % 2 == 0)
		{
			for (int index = 0; index < this.angleSteps.length; index++)
			{
				// The horizontal offset is doubled, which stretches the ring sideways.
				this.gameScreen.addEffectSimple ((short) 166, 0, 2 * (MathUtil.cos (this.angleSteps[index]) * this.hitCount) / 1024 + this.posX, ((MathUtil.sin (this.angleSteps[index]) * this.hitCount) / 1024) + this.posY, effectKind, sourceActor);

				this.angleSteps[index] += 15;

				if (this.angleSteps[index] > 360)
				{
					// Angles stop at 360 instead of wrapping, so a ring point that reaches it
					// stays fixed there on later draws.
					this.angleSteps[index] = this.angleSteps[index] = 360;
				}
			}
		}

		this.bounceCount++;

		// finishLevel runs on the 5th, 10th and every further multiple-of-5 call, independent of
		// stage.
		if (this.bounceCount % 5 == 0)
		{
			finishLevel ();
		}
	}

	/** Drops delayed falling hits on the player and on the actors at the spawn points, then strikes them. */
	private  void updatePhase7 ()
	{
		for (int particleIndex = 0; particleIndex < particles.size (); particleIndex++)
		{
			Particle particle = (Particle) particles.get (particleIndex);

			particle.update ();

			if (particle.age >= particle.life)
			{
				particles.remove (particle);
				particleIndex--;
			}
		}

		for (int effectIndex = 0; effectIndex < effects.size (); effectIndex++)
		{
			Particle particle = (Particle) effects.get (effectIndex);

			// Until a hit's age reaches its delay, only the age advances, so delayed hits wait in
			// place without moving.
			if (particle.age >= particle.delay)
			{
				if (this.typeId == 230)
				{
					Particle spark = new Particle (particle.x, particle.y - 25);

					spark.vy = -4;
					spark.age = MathUtil.nextInt (2);
					spark.life = 6;
					particles.add (spark);
				}

				particle.update ();
			}
			else
			{
				particle.age++;
			}

			// Kind 0 is a falling hit. When its life ends, it stops, turns into kind 1 with a
			// fresh life of 10 to 12, and spawns effect 17, plus effect 110 on half of the
			// landings.
			if (particle.kind == 0)
			{
				if (particle.age >= particle.life)
				{
					particle.vy = 0;
					particle.kind = 1;
					particle.life = MathUtil.randomRange (10, 12);
					particle.age = 0;
					this.gameScreen.addEffectSimple ((short) 17, MathUtil.randomRange (20, 30), particle.x, particle.y, effectKind, sourceActor);

					if (MathUtil.nextInt (2) == 0)
					{
						this.gameScreen.addEffectSimple ((short) 110, 2, particle.x, particle.y, this.effectKind, sourceActor);
					}
				}
			}
			else if (particle.kind == 1)
			{
				// A landed kind 1 hit is removed with effect 14 when its age equals its life.
				if (particle.age == particle.life)
				{
					this.gameScreen.addEffectSimple ((short) 14, 0, particle.x, particle.y, this.effectKind, sourceActor);
					effects.remove (particle);
					effectIndex--;
				}
			}
		}

		if (this.stage <= 25 && MathUtil.nextInt (4) == 0)
		{
			Particle particle = new Particle ();

			particle.x = this.posX + MathUtil.nextSigned (15);
			particle.y = this.posY - MathUtil.nextInt (20);
			particle.vx = MathUtil.nextSigned (3);
			particle.vy = -MathUtil.randomRange (3, 7);
			particle.life = 10;
			particles.add (particle);
		}

		// For typeId 230, stages 16 to 19 each add one more hit near the player with a delay of
		// 10.
		if (this.typeId == 230)
		{
			if (this.stage >= 16 && this.stage < 20)
			{
				Particle particle = new Particle ();

				particle.vy = MathUtil.randomRange (30, 40);
				particle.size = MathUtil.randomRange (25, 35);
				particle.delay = 10;
				particle.x = this.player.posX + MathUtil.nextSigned (Display.width / 2);
				particle.y = (this.player.posY - (particle.vy << 2)) - 60;
				particle.kind = 0;
				particle.life = 5 + particle.delay + MathUtil.nextInt (3);
				effects.add (particle);
			}
		}

		// Stage 20 drops a hit on each actor found at a spawn point. It starts vy * 4 pixels above
		// that actor plus 0 to 4.
		if (this.stage == 20)
		{
			for (int index = 0; index < this.spawnPoints.size (); index++)
			{
				SpawnPoint spawnPoint = (SpawnPoint) this.spawnPoints.get (index);

				if (spawnPoint != null)
				{
					Player3 target = Player3.findActor ((int) spawnPoint.x, spawnPoint.y);

					if (target != null)
					{
						Particle particle = new Particle ();

						particle.vy = MathUtil.randomRange (30, 40);
						particle.size = MathUtil.randomRange (25, 35);
						particle.life = 4;
						particle.x = target.posX;
						particle.y = (target.posY - (particle.vy * particle.life)) + MathUtil.nextInt (5);
						particle.kind = 0;
						effects.add(particle);
					}
				}
			}

			if (!this.checkTargetsGone (1))
			{
				// Five hits are also aimed around the player, within half the display width, with
				// delays of 0, 3, 6, 9 and 12. Their life of 5 + delay + 0 to 2 keeps roughly 5
				// active steps after each one's delay.
				for (int lineIndex = 0; lineIndex < 5; lineIndex++)
				{
					Particle particle = new Particle ();

					particle.vy = MathUtil.randomRange (30, 40);
					particle.size = MathUtil.randomRange (25, 35);
					particle.delay = lineIndex * 3;
					particle.x = this.player.posX + MathUtil.nextSigned (Display.width / 2);
					particle.y = (this.player.posY - (particle.vy << 2)) - 60;
					particle.kind = 0;
					particle.life = 5 + particle.delay + MathUtil.nextInt (3);
					effects.add (particle);
				}
			}
		}

		if (this.stage == 24)
		{
			applyDelayedOffset (1, 6, 12, true);

			for (int index = 0; index < this.spawnPoints.size (); index++)
			{
				SpawnPoint spawnPoint = (SpawnPoint) this.spawnPoints.get (index);

				if (spawnPoint != null)
				{
					Player3 target = Player3.findActor ((int) spawnPoint.x, spawnPoint.y);

					strikeTarget (1, target);
				}
			}
		}

		// Only the hit list gates the finish, so leftover sparks may still be alive when
		// finishLevel runs.
		if (this.stage >= this.endStage && effects.size () == 0) {
			finishLevel ();
		}
	}

	/** Launches a trailing projectile from in front of this actor at the target and strikes it on arrival. */
	private  void updatePhase8 ()
	{
		for (int particleIndex = 0; particleIndex < particles.size (); particleIndex++)
		{
			Particle particle = (Particle) particles.get (particleIndex);

			particle.update ();

			// Trail particles are removed once their age reaches 10.
			if (particle.age / 2 >= 5)
			{
				particles.remove (particle);
				particleIndex--;
			}
		}

		for (int effectIndex = 0; effectIndex < effects.size (); effectIndex++)
		{
			Projectile projectile = (Projectile) effects.get (effectIndex);

			projectile.update ();

			Particle particle = new Particle (projectile.x, projectile.y);

			particle.vx = MathUtil.nextSigned (3);
			particle.vy = -MathUtil.randomRange (3, 7);
			particles.add (particle);

			// Arrival is detected by exact equality of progress and duration.
			if (projectile.progress == projectile.duration)
			{
				if (!this.checkTargetsGone (2))
				{
					strikeTarget (1, this.target);
				}

				// For typeId 231, the impact pair depends on distance. If the player is within 60
				// pixels of the target, two effects are placed symmetrically 30 pixels to each
				// side. Otherwise both go behind the impact along facing, stepped up or down by
				// the sign of velY. For example, with positive velY they land at +40 and +20
				// behind, lifted by 15 and 7.
				if (this.typeId == 231)
				{
					if (!this.checkTargetsGone (3) && Player3.distance (this.player.posX, this.player.posY, this.target.posX, this.target.posY) < 60)
					{
						this.gameScreen.addEffectSimple ((short) 142, 1, projectile.x - 30, projectile.y + 8, this.effectKind, sourceActor);
						this.gameScreen.addEffectSimple ((short) 142, 1, projectile.x + 30, projectile.y + 8, this.effectKind, sourceActor);
					}
					else
					{
						int newDy = 1;
						if (projectile.velY < 0)
						{
							newDy = -1;
						}
						if (projectile.velY == 0)
						{
							newDy = 0;
						}

						this.gameScreen.addEffectSimple ((short) 142, 0, projectile.x - 40 * facing, projectile.y + 8 - newDy * 15, this.effectKind, sourceActor);
						this.gameScreen.addEffectSimple ((short) 142, 1, projectile.x - 20 * facing, projectile.y + 8 - newDy * 7, this.effectKind, sourceActor);
					}
				}

				this.gameScreen.addEffectSimple ((short) 88, 0, projectile.x, projectile.y + 8, this.effectKind, sourceActor);
				applyDelayedOffset (2, 6, 12, true);
				effects.remove (projectile);
				effectIndex--;
			}
		}

		if (this.stage <= 15 && MathUtil.nextInt (4) == 0)
		{
			Particle particle = new Particle ();

			particle.x = this.posX + MathUtil.nextSigned (15);
			particle.y = this.posY - MathUtil.nextInt (20);
			particle.vx = MathUtil.nextSigned (3);
			particle.vy = -MathUtil.randomRange (3, 7);
			particles.add (particle);
		}

		// Stage 18 refreshes the focus from the target if it is still present, otherwise it keeps
		// the last focus. It then launches from 75 pixels ahead of the actor along facing.
		if (this.stage == 18)
		{
			if (!this.checkTargetsGone (2))
			{
				this.focusX = this.target.posX;
				this.focusY = this.target.posY;
			}

			int dx = this.focusX - (this.posX + (this.facing * 75));
			int dy = this.focusY - this.posY;
			Projectile projectile = new Projectile ();
			Projectile newProjectile = launchProjectile (dx, dy, projectile, this.posX + (this.facing * 75), this.posY, this.focusX, this.focusY);
			effects.add (newProjectile);
			applyDelayedOffset (2, 6, 12, true);
			this.gameScreen.addEffectSimple ((short) 110, 2, newProjectile.x, newProjectile.y, this.effectKind, sourceActor);
			this.gameScreen.addEffectSimple ((short) 110, 2, newProjectile.x, newProjectile.y, this.effectKind, sourceActor);
		}

		if (this.stage >= this.endStage && particles.size () == 0)
		{
			finishLevel ();
		}
	}

	/** Launches a smoking projectile at the target's middle that strikes once it has landed and finished animating. */
	private  void updatePhase9 ()
	{
		for (int particleIndex = 0; particleIndex < particles.size (); particleIndex++)
		{
			Particle particle = (Particle) particles.get (particleIndex);

			particle.update ();

			if (particle.age >= particle.life)
			{
				particles.remove (particle);
				particleIndex--;
			}
		}

		for (int effectIndex = 0; effectIndex < effects.size (); effectIndex++)
		{
			Projectile projectile = (Projectile) effects.get (effectIndex);

			projectile.update ();

			// For typeId 232, the projectile also leaves a kind 1 particle on even stages, but not
			// while the game is frozen.
			if (this.typeId == 232)
			{
				if (this.stage % 2 == 0 && !this.game.frozen)
				{
					Particle particle = new Particle ();

					particle.x = projectile.x;
					particle.y = projectile.y;
					particle.life = 7;
					particle.kind = 1;
					particles.add (particle);
				}
			}

			Particle particle = new Particle ();

			particle.x = projectile.x + MathUtil.nextSigned (5);
			particle.y = projectile.y;
			particle.vx = 0;
			particle.vy = -MathUtil.randomRange (1, 4);
			particle.life = MathUtil.randomRange (4, 7);
			particles.add (particle);
			// The projectile's age counts steps independently of its flight progress.
			projectile.age++;

			// After landing, the projectile is pinned to homeX and homeY with zero velocity.
			// During flight its age is held at no more than 2 * (maxBounces - 1).
			if (projectile.progress >= projectile.duration)
			{
				projectile.velX = 0;
				projectile.velY = 0;
				projectile.x = projectile.homeX;
				projectile.y = projectile.homeY;
			}
			else if (projectile.age / 2 > Config.maxBounces - 1)
			{
				projectile.age = (Config.maxBounces - 1) << 1;
			}

			// The strike and impact effects wait until the projectile has landed and its age has
			// reached Config.maxBounces.
			if (projectile.progress >= projectile.duration && projectile.age >= Config.maxBounces)
			{
				if (!this.checkTargetsGone (2))
				{
					strikeTarget (2, this.target);
				}

				this.gameScreen.addEffectSimple ((short) 18, 0, projectile.x, projectile.y, this.effectKind, sourceActor);
				this.gameScreen.addEffectSimple ((short) 108, 4, projectile.x, projectile.y, this.effectKind, sourceActor);
				this.gameScreen.addEffectSimple ((short) 54, 3, this.focusX, this.focusY, this.effectKind, sourceActor);

				if (this.typeId == 232)
				{
					this.gameScreen.addEffectSimple ((short) 146, 0, this.focusX, this.focusY, this.effectKind, sourceActor);
				}

				effects.remove (projectile);
				effectIndex--;
			}
		}

		// Ambient smoke appears on about a quarter of the steps up to stage 10 and again in stages
		// 21 to 25. Between stages 11 and 20 it is denser and larger, shifted 10 pixels behind the
		// facing.
		if (this.stage <= 10 || (this.stage > 20 && this.stage < 26))
		{
			if (MathUtil.nextInt (4) == 0)
			{
				Particle particle = new Particle ();

				particle.x = this.posX + MathUtil.nextSigned (15);
				particle.y = this.posY + MathUtil.nextInt (20);
				particle.vx = MathUtil.nextSigned (3);
				particle.vy = -MathUtil.randomRange (3, 7);
				particle.life = MathUtil.randomRange (6, 10);
				particles.add (particle);
			}
		}
		else if (this.stage > 10 && this.stage <= 20)
		{
			if (MathUtil.nextInt (2) == 0)
			{
				Particle particle = new Particle ();

				particle.x = (this.posX + MathUtil.nextSigned (15)) - (this.facing * 10);
				particle.y = this.posY + MathUtil.nextInt (20);
				particle.vx = MathUtil.nextSigned (4);
				particle.vy = -MathUtil.randomRange (4, 8);
				particle.life = MathUtil.randomRange (8, 14);
				particles.add (particle);
			}
		}

		// Stage 24 aims at the target's vertical middle, or at the last focus if the target is
		// gone, and launches from the actor's own position.
		if (this.stage == 24)
		{
			if (!this.checkTargetsGone (2))
			{
				this.focusX = this.target.posX;
				this.focusY = this.target.posY - (this.target.height / 2);
			}

			int dx = this.focusX - this.posX;
			int dy = this.focusY - this.posY;
			Projectile projectile = new Projectile ();
			Projectile newProjectile = this.launchProjectile (dx, dy, projectile, this.posX, this.posY, this.focusX, this.focusY);

			effects.add (newProjectile);
			applyDelayedOffset (5, 6, 12, true);
		}

		// Both lists must empty before finishing, so the smoke spawned at launch has to fade too.
		if (this.stage >= this.endStage && effects.size () == 0 && particles.size () == 0)
		{
			finishLevel ();
		}
	}
}
