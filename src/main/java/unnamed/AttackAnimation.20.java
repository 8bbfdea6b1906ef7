/*
 * Plays scripted attack animations tick by tick and applies the damage those attacks queue. The
 * step methods run on the shared ticks counter against maxSteps: they move target next to victim,
 * flip target.isDead on chosen ticks, spawn effects through GameScreen.spawnEffect and call
 * applyMode, and when the sequence ends or the target is gone they call applyEffects. The draw
 * methods read the same ticks, side, stage and spanX/spanY values, plus the effects2 and effects3
 * lists, to pick layer frames. mergeDamage, applyDamage and applyEffect update queued Spawn
 * entries by id, then lower HP, run effect codes and show damage numbers.
 */
package unnamed;

public final class AttackAnimation extends Entity {
	private int          savedX;
	/**
	 * Two x/y offset pairs relative to x and y; drawMarkers uses pair 0 for ticks 11 and 12 and
	 * pair 1 for ticks 13 to 17.
	 */
	private int[][]      offsets;
	/**
	 * The character the target is placed against; the step methods write its height and velX
	 * directly.
	 */
	private Character    victim;
	/**
	 * Holds Projectile entries for some draw routines and Particle entries for others, so its
	 * contents must match the routine in use or the casts fail.
	 */
	private ObjectList   effects2;
	private ObjectList   effects3;
	/**
	 * Anchor point used by the slash bars, bursts and impacts; drawBurst adds it to the target's
	 * position.
	 */
	private int          savedX2, savedY2;
	private int          counter;

	private void stepSwing() {
		// The sequence ends on timeout or when targetGone(3) holds; target.isDead is cleared on
		// the way out only if targetGone(1) is false.
		if (ticks >= maxSteps || targetGone(3)) {
			if (!targetGone(1)) target.isDead = false;
			applyEffects();
			return;
		}
		// target.isDead is true only on ticks 6 to 24 whose last digit is 0 or 1, which are ticks
		// 10, 11, 20 and 21; every other tick clears it.
		if (ticks % 10 <= 9 && ticks % 10 > 1 || (ticks <= 5 || ticks >= 25)) target.isDead = false;
		else target.isDead = true;
		// On ticks 1, 10 and 20 the direction flips and the target moves 30 pixels from the
		// victim. waitTicks is used here as a direction sign, recomputed after the flip so it
		// matches the current side: side 2 gives +1 and places the target 30 to the victim's left,
		// any other side gives -1 and places it to the right.
		if (ticks == 1 || ticks == 10 || ticks == 20) {
			toggleDirection();

			waitTicks = -1;

			if (side == 2) waitTicks = 1;

			target.facing = side;
			target.x = victim.x - (waitTicks * 30);
			target.y = victim.y;
		}
		// Hits land on ticks 2, 7, 12, 17 and 22, where ticks % 10 is 2 or 7 and ticks is below
		// 24.
		if (ticks < 24 && (ticks % 10 == 2 || ticks % 10 == 7)) {
			// Without pendingState 187 this effect appears only on ticks ending in 2; with 187 it
			// appears on every hit tick.
			if (ticks % 10 == 2 || pendingState == 187) GameScreen.spawnEffect((short)108, 7, victim.x - (waitTicks * 5), victim.y - victim.bodyHeight / 2 + RandomUtil.randomNonZero(10), side, owner);

			setEffectRange(5, 5, 10, true);
			GameScreen.spawnEffect((short)36, 0, target.x + (waitTicks * 25), target.y - target.height - (target.bodyHeight / 3 << 1) + 10, side, owner);
			int i;
			i = 0;
			// Variant 4 of effect 25 is used only while pendingState is 187; otherwise variant 0.
			if (pendingState == 187) i = 4;
			GameScreen.spawnEffect((short)25, i, victim.x - (waitTicks * 5), victim.y - victim.bodyHeight / 2 + RandomUtil.randomNonZero(10), side, owner);
			if (pendingState == 187) GameScreen.spawnEffect((short)119, 2, target.x + (waitTicks * 25), target.y - target.bodyHeight / 2 + 2, (byte)target.facing, owner);

			applyMode(0, victim);
		}
		// Tick 22 also runs a hit above, then sets target.isDead, flips direction again and
		// returns the target to this animation's own x and y.
		if (ticks == 22) {
			target.isDead = true;
			toggleDirection();

			waitTicks = -1;

			if (side == 2) waitTicks = 1;

			target.facing = side;
			target.x = x;
			target.y = y;
		}
	}

	private void stepCharge() {
		// Unlike stepSwing, both checks here use targetGone(3), and victim.velX is zeroed so the
		// knockback push stops.
		if (ticks >= maxSteps || targetGone(3)) {
			if (!targetGone(3)) {
				target.isDead = false;
				victim.velX = 0;
			}
			applyEffects();
			return;
		}
		if (ticks == 10) {
			target.x = victim.x - (waitTicks * 30);
			target.y = victim.y;
		}
		if (ticks == 12 || ticks == 17) {
			if (pendingState == 177) {
				GameScreen.spawnEffect((short)19, 0, target.x + (waitTicks * 25), target.y - target.height - (target.bodyHeight / 3 << 1) + 10, side, owner);

				GameScreen.spawnEffect((short)108, 1, target.x + (waitTicks * 25), target.y - target.height - (target.bodyHeight / 3 << 1) + 10, side, owner);
			} else GameScreen.spawnEffect((short)36, 0, target.x + (waitTicks * 25), target.y - target.height - (target.bodyHeight / 3 << 1) + 10, side, owner);

			GameScreen.spawnEffect((short)25, 0, victim.x - (waitTicks * 5), victim.y - victim.bodyHeight / 2 + RandomUtil.randomNonZero(10), side, owner);
		}
		// Lift phase: from tick 20 to 27 the victim's height follows spanY, which rises by a step
		// that starts at 35 and shrinks by 5 each tick. The steps 35, 30, 25, 20, 15, 10, 5 and 0
		// add 140 in total. Height is assigned before the add, so the victim trails spanY by one
		// step.
		if (ticks == 20) {
			stepSize = 35;
			target.isDead = true;
		}
		if (ticks >= 20 && ticks <= 27) {
			victim.height = spanY;
			spanY += stepSize;

			if (stepSize > 0) stepSize -= 5;
			applyMode(-1, victim);
		}
		if (ticks == 25) target.isDead = false;
		// At tick 23 the target is raised to height 105, turned around and placed 30 pixels from
		// the victim on the new side, with an effect spawned at its raised position.
		if (ticks == 23) {
			target.height = 105;
			toggleDirection();

			waitTicks = -1;

			if (side == 2) waitTicks = 1;

			target.facing = side;
			target.x = victim.x - (waitTicks * 30);

			GameScreen.spawnEffect((short)30, 0, target.x - (waitTicks * 5), target.y - target.bodyHeight / 2 - target.height, 400, side, owner);
		}
		// Ticks 23 to 40 keep the target at height 105; the victim is held there too from tick 27,
		// once its lift has finished.
		if (ticks >= 23 && ticks <= 40) {
			target.height = 105;
			if (ticks >= 27) victim.height = 105;

			applyMode(-1, victim);
		}
		if (ticks == 40) {
			setEffectRange(5, 5, 10, true);
			if (pendingState == 177) {
				GameScreen.spawnEffect((short)19, 0, target.x + (waitTicks * 25), target.y - target.height - (target.bodyHeight / 3 << 1) + 10, side, owner);

				GameScreen.spawnEffect((short)108, 1, target.x + (waitTicks * 25), target.y - target.height - (target.bodyHeight / 3 << 1) + 10, side, owner);
			} else {
				GameScreen.spawnEffect((short)36, 0, target.x + (waitTicks * 25), target.y - target.height - (target.bodyHeight / 3 << 1) + 10, side, owner);

				GameScreen.spawnEffect((short)35, 0, victim.x - (waitTicks * 5), victim.y - victim.height - victim.bodyHeight / 2, side, owner);
			}
			// Drop phase setup: spanY starts at 120 with a step of 10 that grows by 5 on each of
			// ticks 41 to 46.
			stepSize = 10;
			spanY = 120;
		}
		// Traced drop: spanY goes 110, 95, 75, 50, 20, -15, and the clamp below turns the last
		// value into 0. Meanwhile the victim is pushed at 15 per tick in the waitTicks direction.
		if (ticks >= 41 && ticks <= 46) {
			spanY -= stepSize;
			victim.height = spanY;
			stepSize += 5;

			if (victim.height < 0) victim.height = 0;
			victim.velX = waitTicks * 15;

			target.updateFall();
		}
		// velX is cleared only after tick 47, so the push set on tick 46 still applies on tick 47.
		if (ticks > 47) victim.velX = 0;
	}

	private void stepBlock() {
		if (ticks >= maxSteps || targetGone(3)) {
			if (!targetGone(3)) {
				target.isDead = false;
				victim.velX = 0;
			}
			applyEffects();
			return;
		}
		// The target is placed once, on tick 1, 30 pixels from the victim in the waitTicks
		// direction.
		if (ticks == 1) {
			target.x = victim.x - (waitTicks * 30);
			target.y = victim.y;
		}
		if (ticks == 7 || ticks == 10 || ticks == 13) {
			applyMode(0, victim);

			int i = 0;
			// With pendingState 218 the hit effect uses variant 1 on ticks 7 and 13; the middle
			// hit on tick 10 keeps variant 0.
			if (pendingState == 218 && ticks != 10) i = 1;
			GameScreen.spawnEffect((short)36, i, target.x + (waitTicks * 25), target.y - target.height - (target.bodyHeight / 3 << 1) + 10, side, owner);

			int j = 0;
			if (pendingState == 186) j = 4;
			GameScreen.spawnEffect((short)25, j, victim.x - (waitTicks * 5), victim.y - victim.bodyHeight / 2 + RandomUtil.randomNonZero(10), side, owner);
			// The middle hit on tick 10 is the strongest: it adds effect 108, plus effect 119
			// variant 1 for state 186 or variant 4 for state 218.
			if (ticks == 10) {
				GameScreen.spawnEffect((short)108, 7, target.x + (waitTicks * 25), target.y - target.height - (target.bodyHeight / 3 << 1) + 10, side, owner);
				if (pendingState == 186) GameScreen.spawnEffect((short)119, 1, target.x + (waitTicks * 25), target.y - target.bodyHeight / 2 + 2, side, owner);

				if (pendingState == 218) GameScreen.spawnEffect((short)119, 4, target.x + (waitTicks * 20), target.y - target.bodyHeight / 2 + 2, side, owner);
			}
		}
	}

	private void drawBurst(Canvas canvas) {
		// Ticks 15 to 20 give frames (ticks - 11) / 3, that is 1, 1, 2, 2, 2, 3; ticks 25 to 30
		// give frames 0 and 1 drawn 10 pixels lower.
		if (ticks >= 15 && ticks <= 20) {
			frontLayer.draw((ticks - 11) / 3, savedX2 + target.x, savedY2 + target.y, side, 3, canvas);
			return;
		}
		if (ticks >= 25 && ticks <= 30) {
			frontLayer.draw((ticks - 25) / 3, savedX2 + target.x, savedY2 + target.y + 10, side, 3, canvas);
		}
	}

	private void drawMarkers(Canvas canvas) {
		// Markers show only on ticks 11 to 17.
		if (ticks <= 10 || ticks >= 18) return;
		int i = x + offsets[1][0];
		int j = y + offsets[1][1];
		int k = 1;
		if (ticks < 13) {
			i = x + offsets[0][0];
			j = y + offsets[0][1];
			k = 0;
		}
		frontLayer.draw(k, i, j, side, 3, canvas);
	}

	private void drawBodies(Canvas canvas) {
		if (ticks < maxSteps) {
			int i = savedX;
			// Frame choice: ticks 0 to 3 give ticks / 2, ticks 4 to 16 give 2, and later ticks
			// count down as 22 - ticks, so tick 17 gives 5 and tick 21 gives 1. The x shifts by
			// spanX on ticks 10 to 12 and 19 to 20, and by twice spanX after tick 20.
			int j = ticks / 2;
			if (ticks > 16) {
				j = 22 - ticks;
				if (ticks > 20) i = savedX + (spanX << 1);
				else if (ticks > 18) i = savedX + spanX;
			} else if (ticks >= 4) j = 2;
			// Frame 2 is replaced by 3 here, which also covers tick 20, where 22 - ticks is 2.
			if (j == 2) j = 3;
			if (ticks >= 10 && ticks <= 12) i = savedX + spanX;
			frontLayer.draw(j, i, y, side, 3, canvas);
		}
		for (int l = 0; l < effects2.size(); l++) {
			Projectile projectile = (Projectile) effects2.get(l);
			backLayer.draw(0, projectile.x, projectile.y, side, 3, canvas);
		}
		// effects3 entries are cast to Projectile here, and their variant cycles through the
		// shadow layer's frames.
		for (int i1 = 0; i1 < effects3.size(); i1++) {
			Projectile projectile1 = (Projectile) effects3.get(i1);
			shadowLayer.draw(projectile1.variant % shadowLayer.frameCount, projectile1.x, projectile1.y, side, 3, canvas);
		}
	}

	private void drawShadows(Canvas canvas) {
		// Same frame and x schedule as drawBodies, but based on x instead of savedX and without
		// the 2-to-3 remap.
		if (ticks < maxSteps) {
			int i = x;
			int j = ticks / 2;
			if (ticks > 16) {
				j = 22 - ticks;
				if (ticks > 20) i = x + (spanX << 1);
				else if (ticks > 18) i = x + spanX;
			} else if (ticks >= 4) j = 2;
			if (ticks >= 10 && ticks <= 12) i = x + spanX;
			frontLayer.draw(j, i, y, side, 3, canvas);
		}
		for (int k = 0; k < effects2.size(); k++) {
			Projectile projectile = (Projectile) effects2.get(k);
			drawLayer(canvas, backLayer, projectile.phase, projectile.x, projectile.y);
		}
	}

	private void drawSlashArcs(Canvas canvas) {
		// Ticks below 28 give no extension (l = 0); tick 28 gives l = 5 and lifts the later
		// backLayer draw by 6; ticks after 28 give l = 10.
		int k = 0;
		int l = 5;
		if (ticks == 28) k = -6;
		else if (ticks > 28) {
			k = 0;
			l = 10;
		} else l = 0;
		for (int i1 = 0; i1 < effects2.size(); i1++) {
			Projectile projectile = (Projectile) effects2.get(i1);
			// Three nested bars 14, 12 and 8 high are centred on savedY2, each of length
			// |projectile.x - savedX2| + l. For side 2 they start l left of savedX2 and run right.
			// Otherwise they end l right of savedX2. Example: savedX2 100, projectile.x 160, l 10,
			// side 2 covers 90 to 160.
			if (side == 2) {
				canvas.setColor(0xFFF37A18);
				canvas.fillRect(savedX2 - l, savedY2 - 7, RandomUtil.abs(projectile.x - savedX2) + l, 14);
				canvas.setColor(0xFFF3EB0B);
				canvas.fillRect(savedX2 - l, savedY2 - 6, RandomUtil.abs(projectile.x - savedX2) + l, 12);
				canvas.setColor(0xFFFDFDFD);
				canvas.fillRect(savedX2 - l, savedY2 - 4, RandomUtil.abs(projectile.x - savedX2) + l, 8);
			} else {
				canvas.setColor(0xFFF37A18);
				canvas.fillRect(savedX2 - RandomUtil.abs(projectile.x - savedX2), savedY2 - 7, RandomUtil.abs(projectile.x - savedX2) + l, 14);
				canvas.setColor(0xFFF3EB0B);
				canvas.fillRect(savedX2 - RandomUtil.abs(projectile.x - savedX2), savedY2 - 6, RandomUtil.abs(projectile.x - savedX2) + l, 12);
				canvas.setColor(0xFFFDFDFD);
				canvas.fillRect(savedX2 - RandomUtil.abs(projectile.x - savedX2), savedY2 - 4, RandomUtil.abs(projectile.x - savedX2) + l, 8);
			}
			glowLayer.draw(0, projectile.x, projectile.y, side, 3, canvas);
		}
		if (ticks > 8 && ticks < 42) {
			// For side 2, l is negated so the backLayer draw shifts the opposite way.
			if (side == 2) l = -l;
			int j = 0;
			if (ticks < 16) j = 2;
			else if (ticks == 16 || ticks == 17) j = 1;
			backLayer.draw(j, x + l, y + 38 + k, side, 33, canvas);
		}
		if (ticks >= 18 && ticks <= 20) shadowLayer.draw(ticks % shadowLayer.frameCount, savedX2, savedY2, side, 3, canvas);
		if (ticks < 12) {
			// On ticks 2 to 9 the frame alternates every two ticks between 2 and 1; ticks 0, 1, 10
			// and 11 use frame 0.
			int k1 = 1 + ticks / 2 % 2;
			if (ticks < 2 || ticks > 9) k1 = 0;
			frontLayer.draw(k1, x, y, side, 17, canvas);
		}
		if (ticks > 40) {
			// After tick 40 the same alternation resumes until tick 46, then frame 0 holds.
			int l1 = 1 + ticks / 2 % 2;
			if (ticks > 46) l1 = 0;
			frontLayer.draw(l1, x, y, side, 17, canvas);
		}
	}

	private void drawProjectileIcons(Canvas canvas) {
		for (int i = 0; i < effects3.size(); i++) {
			Particle particle;
			// Over its first three ages a particle steps through shadow frames 2, 1 and 0; after
			// that the target's current sprite is drawn at the particle's position.
			if ((particle = (Particle) effects3.get(i)).age < 3) shadowLayer.draw(2 - particle.age, particle.x, particle.y, side, 33, canvas);
			else target.drawSprite(canvas, particle.x, particle.y, target.frame, target.facing, true);
			int k = -20;
			if (side == 2) k = 20;
			// stage divides ticks here, so it must be non-zero before this runs; drawCharge is one
			// method that sets it.
			if (ticks > 20) frontLayer.draw(ticks / stage % frontLayer.frameCount, particle.x + k, particle.y - target.bodyHeight / 2, side, 3, canvas);
		}

		if (ticks > 20) frontLayer.draw(ticks / stage % frontLayer.frameCount, x, y, side, 3, canvas);
	}

	private void drawFlashes(Canvas canvas) {
		if (target != null) {
			if (ticks == 1) backLayer.draw(0, x, y + target.bodyHeight / 2, side, 33, canvas);
			// The flash shows on ticks 9 to 11 and 26 to 32, placed 16 pixels to the left for side
			// 0 and 16 to the right otherwise.
			if (ticks >= 9 && ticks <= 11 || ticks > 25 && ticks < 33) {
				int i = 16;
				if (side == 0) i = -16;
				frontLayer.draw(2, target.x + i, target.y - target.bodyHeight / 2 + 2, side, 3, canvas);
			}
		}
		// Ticks 12 to 15 give backLayer frames 0, 0, 1, 1, and ticks 17 to 20 give the same
		// shadowLayer frames.
		if (ticks >= 12 && ticks <= 15) backLayer.draw((ticks - 12) / 2, x, y, side, 3, canvas);
		if (ticks >= 17 && ticks <= 20) shadowLayer.draw((ticks - 17) / 2, x, y, side, 3, canvas);
		for (int j = 0; j < effects2.size(); j++) {
			Particle particle = (Particle) effects2.get(j);
			backLayer.draw(particle.age / 2, particle.x, particle.y, side, 33, canvas);
		}
	}

	private void drawBursts(Canvas canvas) {
		// Unlike drawFlashes, this flash is raised by target.height and appears on ticks 2, 3 and
		// 17 to 21.
		if (target != null && (ticks >= 2 && ticks <= 3 || ticks > 16 && ticks < 22)) {
			int i = 16;
			if (side == 0) i = -16;
			frontLayer.draw(2, target.x + i, target.y - target.bodyHeight / 2 + 2 - target.height, side, 3, canvas);
		}
		if (ticks >= 3 && ticks <= 6) backLayer.draw((ticks - 3) / 2, x, y, side, 3, canvas);
		if (ticks >= 8 && ticks <= 11) shadowLayer.draw((ticks - 8) / 2, x, y, side, 3, canvas);
		for (int j = 0; j < effects2.size(); j++) {
			Particle particle = (Particle) effects2.get(j);
			backLayer.draw(particle.age / 2, particle.x, particle.y, side, 33, canvas);
		}

		// Only pendingState 213 draws effects3, choosing the glow frame by each particle's kind.
		if (pendingState == 213) {
			for (int k = 0; k < effects3.size(); k++) {
				Particle particle1 = (Particle) effects3.get(k);
				glowLayer.draw(particle1.kind, particle1.x, particle1.y, side, 33, canvas);
			}

			return;
		}
	}

	private void drawImpacts(Canvas canvas) {
		// The front layer runs from tick 4, shifted left by spanX, advancing one frame every stage
		// ticks.
		if (ticks >= 4 && ticks < maxSteps) frontLayer.draw((ticks - 4) / stage % frontLayer.frameCount, x - spanX, y, side, 3, canvas);
		// States 49 and 50 use Projectile entries; backLayer is optional, and the shadow frame
		// combines variant and phase modulo the frame count.
		if (pendingState == 49 || pendingState == 50) {
			for (int i = 0; i < effects2.size(); i++) {
				Projectile projectile = (Projectile) effects2.get(i);
				if (backLayer != null) backLayer.draw(projectile.variant % backLayer.frameCount, projectile.x, projectile.y, side, 3, canvas);
				shadowLayer.draw((projectile.variant + projectile.phase) % shadowLayer.frameCount, projectile.x, projectile.y, side, 3, canvas);
			}
			return;
		}
		if (pendingState == 220) {
			// The ring is drawn on ticks 2 to maxSteps - 2; a fresh particle (age 0) shows the
			// shadow frame for its kind offset by 5 pixels in the waitTicks direction, and older
			// ones use glowLayer for kind 0 or overlayLayer otherwise, with frame equal to age.
			if (ticks > 1 && ticks < maxSteps - 1 && backLayer != null) backLayer.draw(ticks / 2 % backLayer.frameCount, savedX2, savedY2 + 5, side, 33, canvas);
			for (int j = 0; j < effects3.size(); j++) {
				Particle particle;
				if ((particle = (Particle) effects3.get(j)).age == 0) shadowLayer.draw(particle.kind, particle.x + (waitTicks * 5), particle.y + 4, side, 3, canvas);
				else if (particle.kind == 0) glowLayer.draw(particle.age, particle.x, particle.y, side, 3, canvas);
				else overlayLayer.draw(particle.age, particle.x, particle.y, side, 3, canvas);
			}
			return;
		}
		if (ticks > 1 && ticks < maxSteps - 1 && backLayer != null) backLayer.draw(ticks / 2 % backLayer.frameCount, savedX2, savedY2 + 5, side, 33, canvas);
		for (int k = 0; k < effects3.size(); k++) {
			Particle particle1;
			if ((particle1 = (Particle) effects3.get(k)).age == 0) shadowLayer.draw(particle1.age, particle1.x, particle1.y, side, 3, canvas);
			else glowLayer.draw(particle1.age, particle1.x, particle1.y, side, 3, canvas);
		}
	}

	private void drawCharge(Canvas canvas) {
		int i = 2;
		// This writes the shared stage field, which drawProjectileIcons and drawImpacts also
		// divide by. Up to tick 40, two frames alternate every 4 ticks. After that the whole layer
		// cycles every 2 ticks, so tick 44 shows frame 22 % frameCount.
		stage = 4;
		if (ticks > 40) {
			i = frontLayer.frameCount;
			stage = 2;
		}
		frontLayer.draw(ticks / stage % i, target.x, target.y - target.bodyHeight / 2, side, 3, canvas);
	}

	private void drawCountdown(Canvas canvas) {
		int i;
		i = 3;
		// The first three frames cycle every 2 ticks until tick 20, then all frames cycle.
		if (ticks > 20) i = frontLayer.frameCount;
		frontLayer.draw(ticks / 2 % i, target.x, target.y, side, 3, canvas);
		for (int j = 0; j < effects2.size(); j++) {
			Particle particle = (Particle) effects2.get(j);
			// Each particle is drawn four times, once for each side value 0, 2, 1 and 3 with its
			// own flag, and its frame alternates between kind and kind + 1 every three ages.
			backLayer.draw(particle.kind + particle.age / 3 % 2, particle.x, particle.y, 0, 40, canvas);
			backLayer.draw(particle.kind + particle.age / 3 % 2, particle.x, particle.y, 2, 36, canvas);
			backLayer.draw(particle.kind + particle.age / 3 % 2, particle.x, particle.y, 1, 24, canvas);
			backLayer.draw(particle.kind + particle.age / 3 % 2, particle.x, particle.y, 3, 0, canvas);
		}
	}

	/**
	 * Overwrites each queued damage entry with the entry of the same id from
	 * the given list.
	 */
	public final void mergeDamage(ObjectList objectList) {
		// Each listener entry takes only the first matching id; null entries on either side are
		// skipped. The log line prints the old damage before it is overwritten. The new arrays are
		// all sized from the source's codes, so the source's params and levels must be at least
		// that long.
		for (int i = 0; i < listener.size(); i++) {
			Spawn spawn = (Spawn) listener.get(i);
			if (spawn == null) continue;

			for (int j = 0; j < objectList.size(); j++) {
				Spawn spawn1;
				if ((spawn1 = (Spawn) objectList.get(j)) != null && spawn.id == spawn1.id) {
					if (GameScreen.showDamageLog) Game.messageLog.addMessage(Strings.damageLabel, "+DAM: ", spawn.damage + "", (byte)1, false);

					spawn.damage = spawn1.damage;
					spawn.element = spawn1.element;
					spawn.codes = new int[spawn1.codes.length];
					spawn.params = new int[spawn1.codes.length];
					spawn.levels = new int[spawn1.codes.length];

					for (int k = 0; k < spawn.codes.length; k++) {
						spawn.codes[k] = spawn1.codes[k];
						spawn.params[k] = spawn1.params[k];
						spawn.levels[k] = spawn1.levels[k];
					}

					break;
				}
			}
		}
	}

	/**
	 * Applies the queued damage entries to their characters, dropping entries
	 * whose character can no longer be found. Characters in state 4 are skipped.
	 * When {@code applyStatus} is false only the HP is lowered; no effect,
	 * damage number or death handling runs.
	 */
	public static void applyDamage(ObjectList objectList, Character attacker, boolean applyStatus) {
		// Removing an entry and stepping i back keeps the loop on the element that moved into slot
		// i.
		for (int i = 0; i < objectList.size(); i++) {
			Spawn spawn;
			Character character;
			if ((character = Character.findCharacter((int)(spawn = (Spawn) objectList.get(i)).id, spawn.slot)) == null) {
				objectList.remove(spawn);
				i--;
			} else if (character.state != 4) {
				// HP is only ever lowered to hpAfter, never raised.
				if (spawn.hpAfter < character.hp) character.hp = spawn.hpAfter;
				if (applyStatus) {
					boolean flag = applyEffect(spawn, character, attacker, attacker);
					// Style 15 is the default and 13 marks the local player's hits. Attacker kind
					// 1 overrides both with 14 and shows the damage negated. A zero amount uses
					// 17, and a shown 1010 effect upgrades a nonzero amount to 16. Example: local
					// player, kind 0, damage 30, 1010 shown gives style 16.
					int i1 = 15;
					int j1 = spawn.damage;
					if (attacker == GameScreen.localPlayer) i1 = 13;
					if (attacker.kind == 1) {
						i1 = 14;
						j1 = -j1;
					}
					if (attacker == GameScreen.localPlayer && GameScreen.showDamageLog) Game.messageLog.addMessage(Strings.damageLabel, "+DAM: ", spawn.damage + "", (byte)1, false);

					// While Game.frozen is set, damage numbers appear only for hits involving the
					// local player.
					if (attacker == GameScreen.localPlayer || character == GameScreen.localPlayer || !Game.frozen) {
						if (spawn.damage == 0) GameScreen.showDamage(j1, spawn.element, character.x, character.y - character.bodyHeight, (byte)17);
						else {
							if (flag) i1 = 16;
							GameScreen.showDamage(j1, spawn.element, character.x, character.y - character.bodyHeight, (byte)i1);
						}
					}

					if (character.hp <= 0) character.killedBy(attacker);
				}
			}
		}
	}

	/**
	 * Runs the effect codes of one damage entry on its character and spawns
	 * their visuals; returns true when a 1010 effect was shown.
	 */
	private static boolean applyEffect(Spawn spawn, Character character, Character character1, Character character2) {
		// character2 is passed on as the effects' owner and may be null; applyDamage passes the
		// attacker for both roles.
		if (spawn == null || character == null || character1 == null) return false;

		boolean flag = false;

		// levels is indexed alongside codes, so it must be at least as long.
		for (int i = 0; i < spawn.codes.length; i++) {
			switch (spawn.codes[i]) {
				case 1: case 2: case 3: case 4: case 5: case 6:
				case 7: case 8: case 9: case 10: case 15: case 16: case 17:
					character.applyStat((short)spawn.codes[i], (short)spawn.levels[i]);
					break;

				case 12:
					GameScreen.showText(new StringBuffer(String.valueOf(spawn.damage)).append(Strings.damageSuffix).toString(), character.x, character.y - character.bodyHeight, (byte)11);
					break;

				case 1021: case 1022:
					GameScreen.spawnEffect((short)22, (byte)((spawn.codes[i] == 1021) ? 1 : 0), character.x, character.y - character.bodyHeight / 2, character1.objectId, character1.kind, (byte)character1.facing, character2);
					break;

				case 1010:
					// A 1010 code with damage of 1 or less returns false at once and skips every
					// later code in this entry.
					if (spawn.damage <= 1) return false;

					GameScreen.spawnEffect((short)20, 0, character.x, character.y - character.bodyHeight / 2, (byte)character.facing, character2);
					flag = true;
					break;

				case 1014:
					// Effect 23 is given both the hit character's centre and character1's centre.
					GameScreen.spawnEffect((short)23, 0, character.x, character.y - character.bodyHeight / 2, character1.x, character1.y - character1.bodyHeight / 2, (byte)character.facing, character2);
					break;

				case 1013:
					GameScreen.spawnEffect((short)21, 0, character.x, character.y - character.bodyHeight / 2, (byte)character.facing, character2);
					break;

				default:
					break;
			}
		}

		return flag;
	}
}
