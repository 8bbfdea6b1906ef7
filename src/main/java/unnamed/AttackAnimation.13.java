/*
 * Runs an attack's visual sequence one tick at a time. Each update routine compares the inherited
 * ticks counter with fixed values and, at those ticks, spawns effects through
 * GameScreen.spawnEffect, moves or locks the attacker, or launches projectiles and particles into
 * effects2 and effects3. Some routines check pendingState to pick a variant. Every routine calls
 * applyEffects once ticks reaches maxSteps, and most also wait for effects2 to empty so that shots
 * still in flight land first. Reads of attacker or target fields are mostly behind a targetGone
 * check.
 */
package unnamed;

public final class AttackAnimation extends Entity
{
	/**
	 * Cursor into EntityList, shared by updateSparks2 and updateWave; each spawn wave takes the
	 * next entry and moves the cursor on, so entries are never visited twice.
	 */
	private int spawnIndex;
	private int savedX;
	private int savedY;
	private Character target;
	/**
	 * The entry type depends on the routine: updateSparks2 stores Particle objects and the other
	 * routines store Projectile objects. Each routine casts every entry to its own type, so only
	 * one routine may drive this list.
	 */
	private ObjectList effects2;
	/** Trail particles left behind by the projectiles. */
	private ObjectList effects3;
	private int savedX2;
	private int savedY2;
	private int subState;

	/**
	 * Picks the layer sprites from pendingState and snapshots the attacker's position before the
	 * entity shifts toward the attacker's facing side.
	 */
	private void initSetup()
	{
		side = (byte)attacker.facing;
		if (pendingState == 185 || pendingState == 217) {
			frontLayer = new Sprite(280, 50, 74, 2);
		}
		else {
			frontLayer = new Sprite(165, 27, 50);
		}
		backLayer = new Sprite(167, 78, 22);
		shadowLayer = new Sprite(16, 55, 55);
		glowLayer = new Sprite(17, 55, 55);
		overlayLayer = new Sprite(8, 40, 47, 40, 47);
		// Gives 30 ticks, twice the 15 used as a base.
		maxSteps = 15 << 1;
		scaleBase = 12;
		int offset = -15;
		savedX = attacker.x;
		savedY = attacker.y;
		// Taken from x before the shift below. With side 2 it becomes x - 73 instead of x - 5.
		savedX2 = x - 5;
		savedY2 = attacker.y - 11 * 2;
		// Clears any lift left on the attacker, so the attacker starts at ground level.
		attacker.lift = 0;
		if (side == 2) {
			offset = 15;
			savedX2 = x - 5 - 34 - 34;
		}
		// Side 2 moves the entity 15 right and any other side moves it 15 left. For example, x =
		// 100 gives 115 or 85.
		x += offset;
		y -= 5;
	}

	private void initSimple()
	{
		// Gives 24 ticks.
		maxSteps = 12 << 1;
		scaleBase = 12;
		frontLayer = new Sprite(8, 40, 47, 40, 47);
	}

	/**
	 * On every third tick, while a target is set, takes one EntityList entry and spawns a directed
	 * effect from the attacker toward that spawn's character. flip is 2 when the character is to
	 * the right. Local particles are removed once they reach age 3.
	 */
	private void updateSparks2()
	{
		// The spawnIndex bound stops the cursor at the end of the list, so later ticks spawn
		// nothing more.
		if (target != null && ticks % 3 == 0 && spawnIndex < EntityList.size())
		{
			final Spawn spawn;
			final Character spawnChar;
			spawn = (Spawn)EntityList.get(spawnIndex);
			spawnIndex++;
			if (spawn != null)
			{
				if ((spawnChar = Character.findCharacter((int)spawn.objectId, spawn.slot)) != null)
				{
					int flip;
					flip = 0;
					if (attacker.x < spawnChar.x) {
						flip = 2;
					}
					int dx = 12;
					if (side == 0) {
						dx = -12;
					}
					int mode;
					mode = 0;
					if (pendingState == 37) {
						mode = 2;
					}
					// The y offset is two thirds of the attacker's height minus 10, above the feet
					// and lift. A height of 60 gives (20 << 1) - 10 = 30.
					GameScreen.spawnEffect((short)13, mode, attacker.x + dx, attacker.y - attacker.lift - ((attacker.height / 3 << 1) - 10), spawnChar.objectId, spawnChar.kind, (byte)flip, owner);
				}
			}
		}
		if (ticks >= maxSteps)
		{
			// The end waits until every particle has aged out, so the last sparks are drawn before
			// applyEffects runs.
			if (effects2.size() == 0) {
				applyEffects();
			}
		}
		else if (pendingState == 37 && ticks % 2 == 0)
		{
			final Particle particle;
			particle = new Particle(x + RandomUtil.randomNonZero(15), y + RandomUtil.randomNonZero(20));
			effects2.add(particle);
		}
		// Decrementing i after a removal keeps the loop from skipping the element that moves into
		// the freed index.
		for (int i = 0; i < effects2.size(); i++)
		{
			final Particle particle;
			particle = (Particle)effects2.get(i);
			if (++particle.age >= 3)
			{
				effects2.remove(particle);
				i--;
			}
		}
	}

	/**
	 * Swaps in smaller sprites, nudges the origin 10 toward the facing side and 10 up, then aims
	 * at limitX/limitY. The angle to that point chooses repeatCount through lookupValue.
	 */
	private void aimAtTarget()
	{
		frontLayer = new Sprite(205, 20, 20);
		backLayer = new Sprite(206, 20, 20);
		scaleBase = 18;
		if (side == 0) {
			x -= 10;
		}
		else {
			x += 10;
		}
		y -= 10;
		int dx, dy;
		final int angle;
		dx = limitX - x;
		dy = limitY - y;
		angle = RandomUtil.atan2Degrees(dx, dy);
		// A null is passed, so the returned value is not used here; only the side effects on this
		// entity matter.
		configure(dx, dy, null);
		repeatCount = lookupValue(angle);
	}

	/**
	 * Tick 1 spawns a charge effect at half the attacker's height. Tick 8 fires the pendingState
	 * 47/48 shot 27 units ahead; mode is 1 only for 48. At the end the attacker's shake is
	 * cleared.
	 */
	private void updateCast()
	{
		if (ticks == 1)
		{
			int dx = 15;
			if (side == 0) {
				dx = -15;
			}
			GameScreen.spawnEffect((short)30, 0, x + dx, y - attacker.height / 2, 300, side, owner);
		}
		if (ticks == 8 && attacker != null)
		{
			int dx;
			dx = 9 * 3;
			if (side == 0) {
				dx = -dx;
			}
			if (pendingState == 47 || pendingState == 48)
			{
				int mode;
				mode = 0;
				if (pendingState == 48) {
					mode = 1;
				}
				// The target fields are read only after this check passes, because target may no
				// longer be usable by tick 8.
				if (!targetGone(2)) {
					GameScreen.spawnEffect((short)37, mode, x + dx, y - attacker.height / 2, target.objectId, target.kind, side, owner);
				}
			}
		}
		if (ticks >= maxSteps)
		{
			attacker.shake = 0;
			applyEffects();
		}
	}

	/**
	 * While the attacker is present, it is held in state 2 with isDead set and velX forced to
	 * pushX on every tick. At maxSteps it is released back to state 0 before the departure and
	 * landing effects spawn.
	 */
	private void updateRetreat()
	{
		if (!targetGone(1))
		{
			attacker.isDead = true;
			attacker.state = 2;
			attacker.velX = pushX;
		}
		if (ticks >= maxSteps)
		{
			if (!targetGone(1))
			{
				attacker.isDead = false;
				attacker.state = 0;
			}
			GameScreen.spawnEffect((short)86, 0, x + (side == 0 ? 20 : -20), y, side, owner);
			GameScreen.spawnEffect((short)9, 0, limitX, limitY + 25, side, owner);
			applyEffects();
		}
	}

	/**
	 * Ticks 0 and 1 set spanX to -3 and 0. Tick 4 teleports the attacker to limitX/limitY. From
	 * tick 6 spanX falls by 3 per tick: 0, -3, -6 and so on.
	 */
	private void updateDash()
	{
		if (ticks < 2)
		{
			spanX = -3 + ticks * 3;
		}
		if (ticks == 4)
		{
			// Only the local player's movement is sent through EventBus; other attackers are left
			// to their own updates.
			if (!targetGone(1) && attacker == GameScreen.localPlayer)
			{
				final int startX = x;
				final int startY = y;
				final int destX = limitX;
				// Lands the attacker half a front sprite lower than limitY.
				final int destY = limitY + frontLayer.height / 2;
				if (attacker == GameScreen.localPlayer)
				{
					if (Character.distance(startX, startY, destX, destY) <= 30)
					{
						attacker.x = destX;
						attacker.y = destY;
					}
					// steps is the larger axis distance divided by 20, at least 1. Start (100,50)
					// and destination (190,80) give 4 steps of (22,7), which reach (188,78).
					int distance = RandomUtil.abs(startX - destX);
					if (distance < RandomUtil.abs(startY - destY)) {
						distance = RandomUtil.abs(startY - destY);
					}
					int steps = distance / 20;
					if (steps == 0) {
						steps = 1;
					}
					final int stepX = (destX - startX) / steps;
					final int stepY = (destY - startY) / steps;
					// Move in steps so that every intermediate position is reported.
					for (int step = 0; step < steps && (attacker.x != destX || attacker.y != destY); step++)
					{
						attacker.x += stepX;
						attacker.y += stepY;
						EventBus.get().send((short)attacker.x, (short)attacker.y);
					}
					// Integer division leaves a remainder, so the position is snapped to the exact
					// destination and sent once more.
					attacker.x = destX;
					attacker.y = destY;
					EventBus.get().send((short)attacker.x, (short)attacker.y);
				}
				else
				{
					attacker.x = destX;
					attacker.y = destY;
				}
			}
			spanX = 0;
			// After the jump the entity itself moves to the landing point, so the end-of-dash
			// effects are placed there.
			x = limitX;
			y = limitY;
		}
		if (ticks > 5)
		{
			spanX = 3 - (ticks - 5) * 3;
		}
		if (ticks >= maxSteps)
		{
			if (!targetGone(1))
			{
				attacker.isDead = false;
				// script may be null, so the state reset is guarded.
				if (attacker.script != null) {
					attacker.script.setState((byte)0);
				}
			}
			if (!targetGone(2))
			{
				GameScreen.spawnEffect((short)9, 0, target.x, target.y + 25, side, owner);
			}
			GameScreen.spawnEffect((short)86, 0, x + (side == 0 ? -10 : 10), y - 25, side, owner);
			applyEffects();
		}
	}

	/**
	 * Fires at ticks 10, 13 and 15, re-aiming at the target's mid-height with a small random
	 * offset each time. Each landed projectile spawns a hit effect where it was drawn.
	 */
	private void updateShots2()
	{
		for (int i = 0; i < effects2.size(); i++)
		{
			final Projectile proj;
			proj = (Projectile)effects2.get(i);
			proj.advance();
			if (proj.elapsed >= proj.duration)
			{
				effects2.remove(proj);
				GameScreen.spawnEffect((short)1, 0, proj.drawX, proj.drawY, side, owner);
				i--;
			}
		}
		if (ticks == 10 || ticks == 13 || ticks == 15)
		{
			if (!targetGone(2))
			{
				limitX = target.x;
				limitY = target.y - target.height / 2 + RandomUtil.randomNonZero(8);
			}
			// Called before dx/dy are measured, so the projectile starts from the position
			// stepToward leaves behind.
			stepToward();
			if (!targetGone(1)) {
				attacker.lastSide = side;
			}
			int dx, dy;
			final int angle;
			final Projectile proj;
			dx = limitX - x;
			dy = limitY - y;
			angle = RandomUtil.atan2Degrees(dx, dy);
			proj = configure(dx, dy, new Projectile());
			proj.variant = lookupValue(angle);
			effects2.add(proj);
			GameScreen.spawnEffect((short)3, 0, x, y, side, owner);
			GameScreen.spawnEffect((short)93, 2, x, y, side, owner);
		}
		if (ticks >= maxSteps && effects2.size() == 0) {
			applyEffects();
		}
	}

	/**
	 * Volleys come at ticks 4, 9, 14 and 19. Ticks 9 and 19 fire two shots, so six projectiles in
	 * all.
	 */
	private void updateVolley()
	{
		Projectile proj;
		for (int i = 0; i < effects2.size(); i++)
		{
			proj = (Projectile)effects2.get(i);
			proj.advance();
			if (proj.elapsed >= proj.duration)
			{
				GameScreen.spawnEffect((short)81, 0, proj.drawX, proj.drawY, side, owner);
				GameScreen.spawnEffect((short)1, 0, proj.drawX, proj.drawY, side, owner);
				effects2.remove(proj);
				i--;
			}
		}
		if (ticks == 4 || ticks == 9 || ticks == 14 || ticks == 19)
		{
			if (!targetGone(3))
			{
				limitX = target.x;
				limitY = target.y - target.height / 2 + RandomUtil.randomNonZero(8);
				// The origin is reset to 22 units in front of the attacker at mid-height minus 6.
				// This undoes the y shift made by the previous double shot, but only when the
				// target check passes.
				y = attacker.y - attacker.height / 2 - 6;
				if (side == 0) {
					x = (attacker.x - 22);
				}
				else {
					x = attacker.x + 22;
				}
			}
			GameScreen.spawnEffect((short)3, 0, x, y, side, owner);
			stepToward();
			if (!targetGone(1)) {
				attacker.lastSide = side;
			}
			int shotCount = 1;
			int dx, dy;
			if (ticks == 9 || ticks == 19) {
				shotCount = 2;
			}
			int angle;
			for (int i = 0; i < shotCount; i++)
			{
				// The second shot of a pair leaves from 10 units higher, and y keeps that value
				// after the loop.
				if (i == 1) {
					y -= 10;
				}
				dx = limitX - x;
				dy = limitY - y;
				angle = RandomUtil.atan2Degrees(dx, dy);
				proj = configure(dx, dy, new Projectile());
				proj.variant = lookupValue(angle);
				effects2.add(proj);
			}
		}
		if (ticks >= maxSteps && effects2.size() == 0) {
			applyEffects();
		}
	}

	/**
	 * Bursts come at ticks 6, 9, 12, 15 and 18, each with 6 to 9 pellets. Positions and velocities
	 * are in tenths, because px and py start at ten times x and y.
	 */
	private void updateBurst3()
	{
		if (ticks == 10 && !targetGone(2)) {
			GameScreen.spawnEffect((short)108, 1, target.x, target.y - target.height / 2, side, owner);
		}
		for (int i = 0; i < effects2.size(); i++)
		{
			final Projectile proj;
			proj = (Projectile)effects2.get(i);
			proj.advance();
			if (proj.elapsed >= proj.duration)
			{
				effects2.remove(proj);
				i--;
			}
		}
		if (ticks > 4 && ticks % 3 == 0 && ticks <= 19)
		{
			int i;
			Projectile proj;
			GameScreen.spawnEffect((short)3, 0, x, y, side, owner);
			final int shotCount = RandomUtil.randomInRange(6, 9);
			for (i = 0; i < shotCount; i++)
			{
				proj = new Projectile();
				proj.px = x * 10;
				proj.py = y * 10;
				proj.vx = scaleBase * 10 * waitTicks + RandomUtil.randomNonZero(7);
				// Spreads the pellets vertically in steps of 13. For 6 pellets the start is -78/2
				// = -39, giving -39, -26, -13, 0, 13, 26.
				proj.vy = -(10 + 3) * shotCount / 2 + i * (10 + 3);
				proj.variant = 0;
				proj.duration = 16;
				proj.side = side;
				effects2.add(proj);
			}
			// Runs on every burst tick, not once, so the call repeats with each volley.
			setEffectRange(5, 5, 10, true);
		}
		if (ticks >= maxSteps && effects2.size() == 0) {
			applyEffects();
		}
	}

	/**
	 * Only timed effects: a launch effect at tick 3, then two impacts scattered around
	 * limitX/limitY at maxSteps-2 and again at maxSteps.
	 */
	private void updateFlash2()
	{
		if (ticks == 3) {
			GameScreen.spawnEffect((short)3, 0, x, y, side, owner);
		}
		if (ticks == maxSteps - 2)
		{
			GameScreen.spawnEffect((short)1, 0, limitX + RandomUtil.randomNonZero(12), limitY + RandomUtil.randomNonZero(12), side, owner);
			GameScreen.spawnEffect((short)93, 1, limitX + RandomUtil.randomNonZero(12), limitY + RandomUtil.randomNonZero(12), side, owner);
		}
		if (ticks >= maxSteps)
		{
			GameScreen.spawnEffect((short)1, 0, limitX + RandomUtil.randomNonZero(12), limitY + RandomUtil.randomNonZero(12), side, owner);
			GameScreen.spawnEffect((short)93, 1, limitX + RandomUtil.randomNonZero(12), limitY + RandomUtil.randomNonZero(12), side, owner);
			applyEffects();
		}
	}

	/**
	 * The landing adds a variant effect for pendingState 64. For 66 it also calls applyMode(1,
	 * target) before the extra effect.
	 */
	private void updateHit()
	{
		if (ticks == 1) {
			GameScreen.spawnEffect((short)5, 0, x, y, side, owner);
		}
		if (ticks >= maxSteps)
		{
			GameScreen.spawnEffect((short)1, 0, limitX + RandomUtil.randomNonZero(12), limitY + RandomUtil.randomNonZero(12), side, owner);
			if (pendingState == 64) {
				GameScreen.spawnEffect((short)12, 1, limitX + RandomUtil.randomNonZero(12), limitY + RandomUtil.randomNonZero(12), side, owner);
			}
			else if (pendingState == 66)
			{
				applyMode(1, target);
				GameScreen.spawnEffect((short)4, 2, limitX + RandomUtil.randomNonZero(12), limitY + RandomUtil.randomNonZero(12), side, owner);
			}
			GameScreen.spawnEffect((short)93, 2, limitX + RandomUtil.randomNonZero(12), limitY + RandomUtil.randomNonZero(12), side, owner);
			applyEffects();
		}
	}

	/**
	 * Projectiles are not advanced on ticks 0 and 1. Each landing calls applyMode(1, target), and
	 * pendingState 9, 53 or 163 adds its own extra effect. mode is 1 for 53 and 163 and 0
	 * otherwise.
	 */
	private void updateImpact()
	{
		Projectile proj;
		if (ticks > 1)
		{
			for (int i = 0; i < effects2.size(); i++)
			{
				proj = (Projectile)effects2.get(i);
				proj.advance();
				if (proj.elapsed >= proj.duration)
				{
					applyMode(1, target);
					int mode;
					mode = 0;
					if (pendingState == 9) {
						GameScreen.spawnEffect((short)3, 0, limitX, limitY, side, owner);
					}
					else if (pendingState == 53)
					{
						GameScreen.spawnEffect((short)38, 1, limitX, limitY, side, owner);
						mode = 1;
					}
					else if (pendingState == 163)
					{
						setEffectRange(5, 5, 10, true);
						GameScreen.spawnEffect((short)42, 0, limitX, limitY, side, owner);
						mode = 1;
					}
					GameScreen.spawnEffect((short)6, mode, limitX, limitY, side, owner);
					GameScreen.spawnEffect((short)93, 1, limitX, limitY, side, owner);
					effects2.remove(proj);
					i--;
				}
			}
			// This routine does not wait for maxSteps: it finishes once ticks passes 1 and the
			// list is empty.
			if (effects2.size() == 0) {
				applyEffects();
			}
		}
	}

	/**
	 * Shots leave at ticks 12 and 22; the second is variant 1 and gets the larger blast.
	 * pendingState 222 also leaves a trail in effects3, held from spawning while Game.frozen is
	 * set.
	 */
	private void updateSpawnShots()
	{
		int i;
		Projectile proj;
		if (ticks == 12 || ticks == 22)
		{
			// y grows by 5 at each shot and is never restored, so the second shot starts 10 below
			// the original.
			y += 5;
			i = 0;
			proj = configure(limitX - x, limitY - y, new Projectile());
			if (ticks == 22) {
				proj.variant = 1;
			}
			effects2.add(proj);
		}
		if (pendingState == 222)
		{
			for (i = 0; i < effects3.size(); i++)
			{
				final Particle particle;
				particle = (Particle)effects3.get(i);
				// Trail particles advance one glowLayer frame every two ticks. With 4 frames a
				// particle is removed at age 8.
				if (++particle.age / 2 >= glowLayer.frameCount)
				{
					effects3.removeAt(i);
					i--;
				}
			}
		}
		if (ticks > 1)
		{
			int mode;
			for (i = 0; i < effects2.size(); i++)
			{
				proj = (Projectile)effects2.get(i);
				if (pendingState == 222 && !Game.frozen)
				{
					final Particle particle;
					particle = new Particle(proj.px, proj.py);
					effects3.add(particle);
				}
				proj.advance();
				// The comparison is strict, so projectiles here live one tick longer than
				// duration, unlike the >= checks elsewhere.
				if (proj.elapsed > proj.duration)
				{
					applyMode(1, target);
					mode = 1;
					if (pendingState == 190) {
						mode = 2;
					}
					else if (pendingState == 222) {
						mode = 3;
					}
					setEffectRange(5, 5, 10, true);
					if (proj.variant == 1)
					{
						int kind;
						kind = 2;
						if (pendingState == 190 || pendingState == 222)
						{
							kind = 8;
							GameScreen.spawnEffect((short)108, 3, limitX, limitY, side, owner);
						}
						GameScreen.spawnEffect((short)54, kind, limitX, limitY, side, owner);
					}
					else if (pendingState == 222 && !Game.frozen)
					{
						GameScreen.spawnEffect((short)139, 0, limitX, limitY, side, owner);
					}
					GameScreen.spawnEffect((short)42, 0, limitX, limitY, side, owner);
					GameScreen.spawnEffect((short)6, mode, limitX, limitY, side, owner);
					GameScreen.spawnEffect((short)108, 8, limitX, limitY, side, owner);
					effects2.remove(proj);
					i--;
				}
			}
		}
		if (ticks >= maxSteps && effects2.size() == 0) {
			applyEffects();
		}
	}

	/**
	 * Fires one projectile at tick 10 from the entity's position toward the target's feet. The
	 * target impact plays only after maxSteps and once that projectile has landed.
	 */
	private void updateHoming()
	{
		if (ticks == 10 && !targetGone(2))
		{
			final Projectile proj;
			proj = configure(target.x - x, target.y - y, new Projectile());
			effects2.add(proj);
		}
		for (int i = 0; i < effects2.size(); i++)
		{
			final Projectile proj;
			proj = (Projectile)effects2.get(i);
			proj.advance();
			if (proj.elapsed >= proj.duration)
			{
				effects2.remove(proj);
				i--;
			}
		}
		if (ticks >= maxSteps && effects2.size() == 0)
		{
			if (!targetGone(2))
			{
				GameScreen.spawnEffect((short)8, 0, target.x, target.y - target.height / 2, side, owner);
				GameScreen.spawnEffect((short)93, 1, target.x, target.y - target.height / 2, side, owner);
			}
			applyEffects();
		}
	}

	/**
	 * Sets canAct to false on ticks 2 to 16 and back to true outside them. The projectile leaves
	 * at tick 14, and the end effects wait for it to land.
	 */
	private void updateDrop()
	{
		if (ticks >= 2 && ticks <= 16)
		{
			if (!targetGone(1)) {
				attacker.canAct = false;
			}
		}
		else {
			// Unlike the lock above, this line does not check targetGone(1) first.
			attacker.canAct = true;
		}
		if (ticks == 14 && !targetGone(2))
		{
			final Projectile proj;
			proj = configure(target.x - x, target.y - y, new Projectile());
			effects2.add(proj);
		}
		for (int i = 0; i < effects2.size(); i++)
		{
			final Projectile proj;
			proj = (Projectile)effects2.get(i);
			proj.advance();
			if (proj.elapsed >= proj.duration)
			{
				effects2.remove(proj);
				i--;
			}
		}
		if (ticks >= maxSteps && effects2.size() == 0)
		{
			if (!targetGone(2))
			{
				GameScreen.spawnEffect((short)41, 0, target.x, target.y - target.height / 2, side, owner);
				GameScreen.spawnEffect((short)8, 0, target.x, target.y - target.height / 2, side, owner);
			}
			applyEffects();
		}
	}

	/**
	 * The attacker is locked on ticks 2 to 16. Arcing shots leave at ticks 10 and 16 from the
	 * attacker's mid-height toward a point 70 above the target. On ticks 24 to 34, with a 3 in 4
	 * chance, one to three extra effects spawn around the target.
	 */
	private void updateSummon()
	{
		Projectile proj;
		if (ticks >= 2 && ticks <= 16)
		{
			if (!targetGone(1)) {
				attacker.canAct = false;
			}
		}
		else {
			attacker.canAct = true;
		}
		if (ticks >= 24 && ticks <= 34 && !targetGone(2) && RandomUtil.randomInt(4) != 0)
		{
			int i;
			final int spawnCount = RandomUtil.randomInRange(1, 3);
			for (i = 0; i < spawnCount; i++) {
				GameScreen.spawnEffect((short)90, 1, RandomUtil.randomSigned(0, 25) + target.x, target.y - 10, side, owner);
			}
		}
		for (int i = 0; i < effects2.size(); i++)
		{
			proj = (Projectile)effects2.get(i);
			proj.advance();
			if (proj.elapsed >= proj.duration)
			{
				effects2.remove(proj);
				i--;
			}
		}
		if ((ticks == 10 || ticks == 16) && !targetGone(3))
		{
			// This overload takes explicit start and end points. The direction is aimed 60 above
			// the target while the end point is 70 above it.
			proj = configure(target.x - x, target.y - 60 - y, new Projectile(), x, attacker.y - attacker.height / 2, target.x, target.y - 70);
			proj.variant = 1;
			effects2.add(proj);
		}
		if (ticks >= maxSteps && effects2.size() == 0)
		{
			if (!targetGone(2))
			{
				setEffectRange(5, 5, 10, true);
				GameScreen.spawnEffect((short)41, 0, target.x, target.y - target.height / 2, side, owner);
				GameScreen.spawnEffect((short)8, 0, target.x, target.y - target.height / 2, side, owner);
				GameScreen.spawnEffect((short)108, 8, target.x, target.y - target.height / 2, side, owner);
			}
			applyEffects();
		}
	}

	/**
	 * From tick 6 to maxSteps the attacker shakes at random, and every third tick fires one
	 * projectile. It aims at the next EntityList spawn while entries remain; after that it fires
	 * at random points ahead unless Game.frozen is set. Every projectile leaves a trail particle
	 * each tick.
	 */
	private void updateWave()
	{
		int i, dx, dy, oldY;
		Character spawnChar;
		Spawn spawn;
		Particle particle;
		Projectile proj, proj2;
		if (ticks == 4) {
			setEffectRange(5, 5, 10, true);
		}
		if (ticks >= 6 && ticks <= maxSteps)
		{
			if (!targetGone(1) && RandomUtil.randomInt(2) == 0)
			{
				attacker.shake = RandomUtil.randomNonZero(2);
				spanX = attacker.shake;
			}
			if (ticks % 3 == 0)
			{
				if (spawnIndex < EntityList.size())
				{
					spawn = (Spawn)EntityList.get(spawnIndex);
					spawnIndex++;
					if (spawn != null)
					{
						if ((spawnChar = Character.findCharacter((int)spawn.objectId, spawn.slot)) != null)
						{
							dx = spawnChar.x - x;
							dy = spawnChar.y - attacker.height / 2 - y;
							proj = new Projectile();
							// y is jittered only for the configure call and then restored, so the
							// launch height varies while the entity stays in place.
							oldY = this.y;
							this.y += RandomUtil.randomNonZero(15);
							proj2 = configure(dx, dy, proj);
							this.y = oldY;
							proj2.side = 1;
							proj2.delay = 0;
							if (pendingState == 220) {
								proj2.delay = 5;
							}
							// spawnIndex keeps growing after the list is used up, so variant keeps
							// alternating between 0 and 1.
							proj2.variant = spawnIndex % 2;
							effects2.add(proj2);
						}
					}
				}
				else if (!Game.frozen)
				{
					spawnIndex++;
					// The target is waitTicks * 140 units out with a random offset, and up to 80
					// units of vertical spread.
					dx = waitTicks * 140 + RandomUtil.randomNonZero(20);
					dy = RandomUtil.randomNonZero(80);
					proj = new Projectile();
					oldY = this.y;
					this.y += RandomUtil.randomNonZero(15);
					proj2 = configure(dx, dy, proj);
					this.y = oldY;
					proj2.side = 0;
					if (pendingState == 220) {
						proj2.delay = 5;
					}
					proj2.variant = spawnIndex % 2;
					effects2.add(proj2);
				}
			}
		}
		// Waits on effects3 rather than effects2. Each live projectile adds a particle every tick,
		// so the end comes only after the projectiles are gone and their trails have aged out.
		if (ticks >= maxSteps && effects3.size() == 0)
		{
			if (!targetGone(1)) {
				attacker.shake = 0;
			}
			applyEffects();
		}
		for (i = 0; i < effects3.size(); i++)
		{
			particle = (Particle)effects3.get(i);
			if (++particle.age >= glowLayer.frameCount)
			{
				effects3.remove(particle);
				i--;
			}
		}
		for (i = 0; i < effects2.size(); i++)
		{
			proj = (Projectile)effects2.get(i);
			proj.advance();
			particle = new Particle(proj.px, proj.py);
			particle.phase = proj.variant;
			effects3.add(particle);
			// The impact plays only at exactly duration, and only for side 1 shots, which are the
			// ones aimed at spawned characters.
			if (proj.elapsed == proj.duration)
			{
				if (proj.side == 1)
				{
					GameScreen.spawnEffect((short)35, 0, proj.px, proj.py, side, owner);
					GameScreen.spawnEffect((short)108, 7, proj.px, proj.py, side, owner);
				}
			}
			// The projectile stays for delay more ticks after its impact; pendingState 220 uses 5.
			// A shot aimed at a spawn gets delay 0 unless pendingState is 220.
			if (proj.elapsed >= proj.duration + proj.delay)
			{
				effects2.remove(proj);
				i--;
			}
		}
	}

	/**
	 * Every fourth tick, while the target has positive height, spawns hits at random points up to
	 * three quarters of its height. A height of 60 gives a range of 0 to 45. pendingState 14 adds
	 * applyMode(0, target) and 44 adds applyMode(1, target) and a burst in front of the attacker.
	 */
	private void updateAttack()
	{
		if (target != null && target.height > 0 && ticks % 4 == 0)
		{
			if (pendingState == 14) {
				applyMode(0, target);
			}
			if (!targetGone(2))
			{
				GameScreen.spawnEffect((short)1, 0, target.x + RandomUtil.randomNonZero(15), target.y - RandomUtil.randomInRange(0, target.height / 4 * 3), side, owner);
				GameScreen.spawnEffect((short)93, 2, target.x + RandomUtil.randomNonZero(15), target.y - RandomUtil.randomInRange(0, target.height / 4 * 3), side, owner);
			}
			if (pendingState == 44)
			{
				applyMode(1, target);
				if (!targetGone(2)) {
					GameScreen.spawnEffect((short)1, 0, target.x + RandomUtil.randomNonZero(15), target.y - RandomUtil.randomInRange(0, target.height / 4 * 3), side, owner);
				}
				int dx = 25;
				if (side == 0) {
					dx = -25;
				}
				if (!targetGone(1)) {
					GameScreen.spawnEffect((short)35, 0, attacker.x + dx, attacker.y - attacker.lift - ((attacker.height / 3 << 1) - 10), side, owner);
				}
			}
		}
		if (ticks >= maxSteps) {
			applyEffects();
		}
	}

	/**
	 * Lift rises 14, 28, 42, 56 over ticks 1 to 4, holds at 56 on ticks 5 to 13, and falls 42, 28,
	 * 14, 0 on ticks 14 to 17. The beam fires at ticks 6 and 12, just after the muzzle effects at
	 * 5 and 11.
	 */
	private void updateBeam()
	{
		if ((ticks == 4 || ticks == 10) && !targetGone(1)) {
			GameScreen.spawnEffect((short)30, 0, attacker.x, attacker.y - attacker.height / 2, 200, side, owner);
		}
		if (ticks >= 1 && ticks <= 4 && !targetGone(1)) {
			attacker.lift = ticks * 14;
		}
		if (ticks >= 5 && ticks <= 13 && !targetGone(1)) {
			attacker.lift = 56;
		}
		if (ticks >= 14 && ticks <= 17 && !targetGone(1)) {
			attacker.lift = (17 - ticks) * 14;
		}
		int dx;
		if (ticks == 5 || ticks == 11)
		{
			dx = 20;
			if (side == 0) {
				dx = -dx;
			}
			if (!targetGone(1))
			{
				GameScreen.spawnEffect((short)16, 0, x, attacker.y - attacker.height / 2 - 10 - attacker.lift, side, owner);
				GameScreen.spawnEffect((short)16, 1, x + dx, attacker.y - attacker.height / 2 - 10 - attacker.lift, side, owner);
			}
		}
		int flip;
		if (!targetGone(3) && (ticks == 6 || ticks == 12))
		{
			setEffectRange(5, 5, 10, true);
			flip = 0;
			if (attacker.x < target.x) {
				flip = 2;
			}
			dx = 18;
			if (side == 0) {
				dx = -dx;
			}
			// flip is 2 when the target is to the right of the attacker, so the beam effect faces
			// the target.
			GameScreen.spawnEffect((short)27, 2, attacker.x + dx, attacker.y - attacker.lift - attacker.height / 2, target.objectId, target.kind, (byte)flip, owner);
		}
		if (ticks >= maxSteps && effects2.size() == 0)
		{
			if (!targetGone(1)) {
				attacker.lift = 0;
			}
			GameScreen.spawnEffect((short)1, 0, limitX, limitY, side, owner);
			applyEffects();
		}
	}

	/**
	 * A single-shot form of the beam sequence: charge at tick 1, muzzle effects at tick 11 and one
	 * beam at tick 12. The attacker is never lifted, although the beam height still subtracts any
	 * existing lift.
	 */
	private void updateFinale()
	{
		if (ticks == 1 && !targetGone(1)) {
			GameScreen.spawnEffect((short)30, 0, attacker.x, attacker.y - attacker.height / 2, 300, side, owner);
		}
		int dx;
		if (ticks == 11)
		{
			dx = 20;
			if (side == 0) {
				dx = -dx;
			}
			if (!targetGone(1))
			{
				GameScreen.spawnEffect((short)16, 0, x, attacker.y - attacker.height / 2 - 10, side, owner);
				GameScreen.spawnEffect((short)16, 1, x + dx, attacker.y - attacker.height / 2 - 10, side, owner);
			}
		}
		int flip;
		if (!targetGone(3) && ticks == 12)
		{
			flip = 0;
			if (attacker.x < target.x) {
				flip = 2;
			}
			dx = 18;
			if (side == 0) {
				dx = -dx;
			}
			GameScreen.spawnEffect((short)27, 0, attacker.x + dx, attacker.y - attacker.lift - attacker.height / 2, target.objectId, target.kind, (byte)flip, owner);
		}
		if (ticks >= maxSteps && effects2.size() == 0)
		{
			GameScreen.spawnEffect((short)1, 0, limitX, limitY, side, owner);
			applyEffects();
		}
	}
}
