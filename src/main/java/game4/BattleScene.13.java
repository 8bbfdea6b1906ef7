/*
 * Plays the per-tick visuals of battle skills: init methods pick sprite layers, timing scales and
 * starting offsets, and each update method scripts one skill by matching the inherited tickCount
 * against fixed frame numbers. Updates spawn screen effects through GameScreen.spawnEffect and
 * advance their own Bullet or Particle lists in effects and effects2. They call applyHits once
 * tickCount reaches speedScale, usually only after those lists have emptied. All methods share
 * inherited state (posX, posY, limitX, limitY, side, mode, caster), and the code checks isIdle(1)
 * before touching caster, isIdle(2) before target, and isIdle(3) before both.
 */
package game4;

public final class BattleScene extends Actor2 {

	/**
	 * Set to 0 or 1 by the coin flip in initRise, recording whether limitX was nudged right (0) or
	 * left (1).
	 */
	private int phase;
	/**
	 * Cursor into entityList, advanced once per consumed entry; updateSpawn keeps advancing it
	 * past the end, and its parity picks the bullet kind.
	 */
	private int spawnIndex;
	/**
	 * Caster position captured by initEntry before any offsets are applied.
	 */
	private int savedX;
	private int savedY;
	private Actor target; // target actor
	/**
	 * Holds Bullet objects in most updates but Particle objects in updateEffects; the casts assume
	 * one type per skill.
	 */
	private ObjectList effects; // active bullets or particles
	/**
	 * Filled only by updateSpread (mode 222) and updateSpawn, one trail per live bullet per tick.
	 */
	private ObjectList effects2; // trail particles
	/**
	 * Set by initEntry from posX before posX itself is shifted, so it is relative to the unshifted
	 * origin.
	 */
	private int anchorX;
	private int anchorY;
	private int auxValue;

	private void initRise() {
		bodyLayer = new Sprite(207, 14, 14);
		stepScale = 14;
		// Side 0 shifts the origin 5 px left, any other side 5 px right; the rise then starts 20
		// px higher.
		if (side == 0) {
			posX = posX - 5;
		} else {
			posX += 5;
		}

		posY -= 20;
		// The coin flip moves the aim point 6 px sideways and stores the choice in phase.
		if (RandomUtil.roll(2) == 0) {
			phase = 0;
			limitX += 6;
		} else {
			phase = 1;
			limitX -= 6;
		}
		// Aims at the target's vertical middle, then drops 14 px; e.g. target posY 100 and height
		// 40 give 80, then 94.
		if (!isIdle(2)) {
			limitY = target.posY - target.height / 2;
		}
		limitY += 14;
		// The null template means no bullet is kept; the call's return value is ignored.
		fitToBounds(limitX - posX, limitY - posY, null);
	}

	private void initAim() {
		bodyLayer = new Sprite(205, 20, 20);
		headLayer = new Sprite(206, 20, 20);
		stepScale = 18;
		if (side == 0) {
			posX = posX - 10;
		} else {
			posX += 10;
		}

		posY -= 10;
		// The angle comes from the same dx and dy passed to fitToBounds, so angleFrame matches the
		// travel direction.
		int dx = limitX - posX;
		int dy = limitY - posY;
		int angle = RandomUtil.angleOf(dx, dy);
		fitToBounds(dx, dy, null);
		angleFrame = distanceToIndex(angle);
	}

	private void initEntry() {
		// Side is copied from caster.facing, and side 2 is the case that mirrors the offsets
		// below.
		side = (byte) caster.facing;
		// Modes 185 and 217 use the four-argument Sprite with a taller 50x74 body; all other modes
		// get the 27x50 body.
		if (mode == 185 || mode == 217) {
			bodyLayer = new Sprite(280, 50, 74, 2);
		} else {
			bodyLayer = new Sprite(165, 27, 50);
		}
		headLayer = new Sprite(167, 78, 22);
		tailLayer = new Sprite(16, 55, 55);
		shadowLayer = new Sprite(17, 55, 55);
		glowLayer = new Sprite(8, 40, 47, 40, 47);
		speedScale = 30;
		stepScale = 12;
		int offsetX = -15;
		savedX = caster.posX;
		savedY = caster.posY;
		anchorX = posX - 5;
		anchorY = caster.posY - 22;
		// Clears any jump height left on the caster so the entry starts from the ground.
		caster.jumpOffset = 0;
		// For side 2 the horizontal offset flips to +15 and the anchor moves 73 px left of the
		// origin instead of 5.
		if (side == 2) {
			offsetX = 15;
			anchorX = posX - 73;
		}

		posX += offsetX;
		posY -= 5;
	}

	private void initWait() {
		speedScale = 24;
		stepScale = 12;
		bodyLayer = new Sprite(8, 40, 47, 40, 47);
	}

	private void updateEffects() {
		// Every third tick, while entries remain, one SpawnPoint is consumed, so targets are hit
		// one at a time in list order.
		if (target != null && tickCount % 3 == 0 && spawnIndex < entityList.size()) {
			SpawnPoint data = (SpawnPoint) entityList.get(spawnIndex++);
			if (data != null) {
				Actor victim = Actor.findById((int) data.id, data.slot);
				if (victim != null) {
					// Direction 2 means the victim stands to the right of the caster; otherwise 0.
					int direction = 0;
					if (caster.posX < victim.posX) {
						direction = 2;
					}

					int offsetX = 12;
					if (side == 0) {
						offsetX = -12;
					}

					int variant = 0;
					if (mode == 37) {
						variant = 2;
					}

					// The effect starts at chest height: height / 3 << 1 is (height / 3) * 2, so
					// height 60 with no jump gives posY - 40 + 10.
					GameScreen.spawnEffect((short) 13, variant, caster.posX + offsetX, caster.posY - caster.jumpOffset - (caster.height / 3 << 1) + 10, victim.id, victim.kind, (byte) direction, anchor);
				}
			}
		}
		// After speedScale no new particles spawn, and applyHits waits until the last one has aged
		// out.
		if (tickCount >= speedScale) {
			if (effects.size() == 0) {
				applyHits();
			}
		} else if (mode == 37 && tickCount % 2 == 0) {
			Particle particle = new Particle(posX + RandomUtil.randomUpTo(15), posY + RandomUtil.randomUpTo(20));
			effects.add(particle);
		}
		for (int i = 0; i < effects.size(); i++) {
			Particle particle = (Particle) effects.get(i);
			particle.age++;
			// Particles live three ticks; the i-- keeps the loop from skipping the element that
			// slides into the removed slot.
			if (particle.age >= 3) {
				effects.remove(particle);
				i--;
			}
		}
	}

	private void updateCast() {
		// Tick 1 starts the cast flash 15 px ahead of the origin, mirrored for side 0.
		if (tickCount == 1) {
			int offsetX = 15;
			if (side == 0) {
				offsetX = -15;
			}

			GameScreen.spawnEffect((short) 30, 0, posX + offsetX, posY - caster.height / 2, 300, side, anchor);
		}
		if (tickCount == 8 && caster != null) {
			int offsetX = 27;
			if (side == 0) {
				offsetX = -27;
			}
			// Only modes 47 and 48 launch a projectile at tick 8, with variant 1 for mode 48.
			if (mode == 47 || mode == 48) {
				int variant = 0;
				if (mode == 48) {
					variant = 1;
				}
				if (!isIdle(2)) {
					GameScreen.spawnEffect((short) 37, variant, posX + offsetX, posY - caster.height / 2, target.id, target.kind, side, anchor);
				}
			}
		}
		// No list check here: hits apply as soon as the duration is reached, after attackFrame is
		// reset.
		if (tickCount >= speedScale) {
			caster.attackFrame = 0;
			applyHits();
		}
	}

	private void updateShout() {
		// Each tick the caster is kept hidden in state 2 and moves with this scene's velX.
		if (!isIdle(1)) {
			caster.invisible = true;
			caster.state = 2;
			caster.velX = velX;
		}
		// On completion the caster is shown again in state 0, with one effect 20 px off the origin
		// and another 25 px below the aim point.
		if (tickCount >= speedScale) {
			if (!isIdle(1)) {
				caster.invisible = false;
				caster.state = 0;
			}
			GameScreen.spawnEffect((short) 86, 0, posX + (side == 0 ? 20 : -20), posY, side, anchor);
			GameScreen.spawnEffect((short) 9, 0, limitX, limitY + 25, side, anchor);
			applyHits();
		}
	}

	private void updateDash() {
		// Ticks 0 and 1 give spanX -3 and 0, a short lead-in before the jump at tick 4.
		if (tickCount < 2) {
			spanX = -3 + tickCount * 3;
		}
		if (tickCount == 4) {
			// Only the local player's client moves the caster and reports each step over the
			// network.
			if (!isIdle(1) && caster == GameScreen.localPlayer) {
				int originX = posX;
				int destX = limitX;
				int originY = posY;
				// The caster lands at the aim point plus half the body sprite height.
				int destY = limitY + bodyLayer.height / 2;
				int fromY = originY;
				int toX = destX;
				int fromX = originX;
				Actor2 self = this;
				if (caster == GameScreen.localPlayer) {
					boolean near = Actor.distanceBetween(fromX, fromY, toX, destY) <= 30;
					if (near) {
						self.caster.posX = toX;
						self.caster.posY = destY;
					}
					// Distance is the larger of the horizontal and vertical gaps, so diagonal
					// moves use the longer axis.
					int distance = RandomUtil.abs(fromX - toX);
					if (distance < RandomUtil.abs(fromY - destY)) {
						distance = RandomUtil.abs(fromY - destY);
					}
					// send the move in steps of at most 20 pixels
					int steps = distance / 20;
					if (steps == 0) {
						steps = 1;
					}
					// Example: from (100,200) to (170,180) the distance is 70, giving 3 steps of
					// (+23,-6); the caster reaches (169,182), and the final snap below sends
					// (170,180) to cover the rounding loss.
					int stepX = (toX - fromX) / steps;
					int stepY = (destY - fromY) / steps;
					for (int i = 0; !near && i < steps; i++) {
						self.caster.posX += stepX;
						self.caster.posY += stepY;
						Network.current().sendPosition((short) self.caster.posX, (short) self.caster.posY);
					}
					self.caster.posX = toX;
					self.caster.posY = destY;
					Network.current().sendPosition((short) self.caster.posX, (short) self.caster.posY);
				} else {
					self.caster.posX = toX;
					self.caster.posY = destY;
				}
			}
			// The scene itself jumps to the aim point at the same tick the caster does.
			spanX = 0;
			posX = limitX;
			posY = limitY;
		}
		// From tick 6 spanX falls by 3 per tick: 0, -3, -6 and so on.
		if (tickCount > 5) {
			spanX = 3 - (tickCount - 5) * 3;
		}
		if (tickCount >= speedScale) {
			if (!isIdle(1)) {
				caster.invisible = false;
				// Before the closing effects the caster is made visible and its pending action, if
				// any, is performed with 0.
				if (caster.activeAction != null) {
					caster.activeAction.perform((byte) 0);
				}
			}
			if (!isIdle(2)) {
				GameScreen.spawnEffect((short) 9, 0, target.posX, target.posY + 25, side, anchor);
			}
			GameScreen.spawnEffect((short) 86, 0, posX + (side == 0 ? -10 : 10), posY - 25, side, anchor);
			applyHits();
		}
	}

	private void updateThrow() {
		// Each bullet advances once per tick; when its timer reaches its life it is removed and an
		// impact appears where it was drawn.
		for (int i = 0; i < effects.size(); i++) {
			Bullet bullet = (Bullet) effects.get(i);
			bullet.update();
			if (bullet.timer >= bullet.life) {
				effects.remove(bullet);
				i--;
				GameScreen.spawnEffect((short) 1, 0, bullet.drawX, bullet.drawY, side, anchor);
			}
		}
		// Three shots at ticks 10, 13 and 15, each re-aimed at the target's middle with a random
		// vertical jitter.
		if (tickCount == 10 || tickCount == 13 || tickCount == 15) {
			if (!isIdle(2)) {
				limitX = target.posX;
				limitY = target.posY - target.height / 2 + RandomUtil.randomUpTo(8);
			}
			// The side is refreshed before each shot, and the caster's moveDir follows it so it
			// faces the throw.
			updateSide();
			if (!isIdle(1)) {
				caster.moveDir = side;
			}
			int dx = limitX - posX;
			int dy = limitY - posY;
			int angle = RandomUtil.angleOf(dx, dy);
			Bullet bullet = fitToBounds(dx, dy, new Bullet());
			// The bullet's sprite frame comes from the shot angle via distanceToIndex.
			bullet.kind = distanceToIndex(angle);
			effects.add(bullet);
			GameScreen.spawnEffect((short) 3, 0, posX, posY, side, anchor);
			GameScreen.spawnEffect((short) 93, 2, posX, posY, side, anchor);
		}
		// The skill ends only when the duration has passed and every bullet has landed.
		if (tickCount >= speedScale && effects.size() == 0) {
			applyHits();
		}
	}

	private void updateVolley() {
		for (int i = 0; i < effects.size(); i++) {
			Bullet bullet = (Bullet) effects.get(i);
			bullet.update();
			if (bullet.timer >= bullet.life) {
				// A landed bullet shows two stacked impact effects before it is dropped.
				GameScreen.spawnEffect((short) 81, 0, bullet.drawX, bullet.drawY, side, anchor);
				GameScreen.spawnEffect((short) 1, 0, bullet.drawX, bullet.drawY, side, anchor);
				effects.remove(bullet);
				i--;
			}
		}
		// Shots at ticks 4, 9, 14 and 19; when caster and target are both available the origin is
		// reset to 22 px in front of the caster, 6 px above its middle.
		if (tickCount == 4 || tickCount == 9 || tickCount == 14 || tickCount == 19) {
			if (!isIdle(3)) {
				limitX = target.posX;
				limitY = target.posY - target.height / 2 + RandomUtil.randomUpTo(8);
				posY = caster.posY - caster.height / 2 - 6;
				if (side == 0) {
					posX = caster.posX - 22;
				} else {
					posX = caster.posX + 22;
				}
			}
			GameScreen.spawnEffect((short) 3, 0, posX, posY, side, anchor);
			updateSide();
			if (!isIdle(1)) {
				caster.moveDir = side;
			}
			int count = 1;
			// Ticks 9 and 19 fire a pair, so a full volley is 1+2+1+2 = 6 bullets.
			if (tickCount == 9 || tickCount == 19) {
				count = 2;
			}
			for (int n = 0; n < count; n++) {
				if (n == 1) {
					// The second bullet of a pair starts 10 px higher; the shift remains until the
					// next reposition.
					posY -= 10;
				}
				int dx = limitX - posX;
				int dy = limitY - posY;
				int angle = RandomUtil.angleOf(dx, dy);
				Bullet bullet = fitToBounds(dx, dy, new Bullet());
				bullet.kind = distanceToIndex(angle);
				effects.add(bullet);
			}
		}
		if (tickCount >= speedScale && effects.size() == 0) {
			applyHits();
		}
	}

	private void updateShower() {
		if (tickCount == 10 && !isIdle(2)) {
			GameScreen.spawnEffect((short) 108, 1, target.posX, target.posY - target.height / 2, side, anchor);
		}
		for (int i = 0; i < effects.size(); i++) {
			Bullet bullet = (Bullet) effects.get(i);
			bullet.update();
			if (bullet.timer >= bullet.life) {
				effects.remove(bullet);
				i--;
			}
		}
		// Bursts on ticks 6, 9, 12, 15 and 18 only.
		if (tickCount > 4 && tickCount % 3 == 0 && tickCount <= 19) {
			GameScreen.spawnEffect((short) 3, 0, posX, posY, side, anchor);
			int count = RandomUtil.randomRange(6, 9);
			for (int i = 0; i < count; i++) {
				Bullet bullet;
				(bullet = new Bullet()).worldX = posX * 10;
				bullet.worldY = posY * 10;
				bullet.velX = stepScale * 10 * facingSign + RandomUtil.randomUpTo(7);
				// The burst is fanned by 13 per bullet around zero; for count 6 the vertical
				// speeds are -39, -26, -13, 0, 13 and 26.
				bullet.velY = -(count * 13) / 2 + i * 13;
				bullet.kind = 0;
				bullet.life = 16;
				bullet.side = side;
				effects.add(bullet);
			}
			setTimedShake(5, 5, 10, true);
		}
		if (tickCount >= speedScale && effects.size() == 0) {
			applyHits();
		}
	}

	private void updateBurst() {
		if (tickCount == 3) {
			GameScreen.spawnEffect((short) 3, 0, posX, posY, side, anchor);
		}
		// An impact shows two ticks before the end and again at the end, each at a random offset
		// around the aim point.
		if (tickCount == speedScale - 2) {
			GameScreen.spawnEffect((short) 1, 0, limitX + RandomUtil.randomUpTo(12), limitY + RandomUtil.randomUpTo(12), side, anchor);
			GameScreen.spawnEffect((short) 93, 1, limitX + RandomUtil.randomUpTo(12), limitY + RandomUtil.randomUpTo(12), side, anchor);
		}
		if (tickCount >= speedScale) {
			GameScreen.spawnEffect((short) 1, 0, limitX + RandomUtil.randomUpTo(12), limitY + RandomUtil.randomUpTo(12), side, anchor);
			GameScreen.spawnEffect((short) 93, 1, limitX + RandomUtil.randomUpTo(12), limitY + RandomUtil.randomUpTo(12), side, anchor);
			applyHits();
		}
	}

	private void updateCaster() {
		if (tickCount == 1) {
			GameScreen.spawnEffect((short) 5, 0, posX, posY, side, anchor);
		}
		if (tickCount >= speedScale) {
			GameScreen.spawnEffect((short) 1, 0, limitX + RandomUtil.randomUpTo(12), limitY + RandomUtil.randomUpTo(12), side, anchor);
			// Mode 64 adds effect 12 at the end; mode 66 applies applyTurn(1, target) and adds
			// effect 4 instead.
			if (mode == 64) {
				GameScreen.spawnEffect((short) 12, 1, limitX + RandomUtil.randomUpTo(12), limitY + RandomUtil.randomUpTo(12), side, anchor);
			} else if (mode == 66) {
				applyTurn(1, target);
				GameScreen.spawnEffect((short) 4, 2, limitX + RandomUtil.randomUpTo(12), limitY + RandomUtil.randomUpTo(12), side, anchor);
			}
			GameScreen.spawnEffect((short) 93, 2, limitX + RandomUtil.randomUpTo(12), limitY + RandomUtil.randomUpTo(12), side, anchor);
			applyHits();
		}
	}

	private void updateHit() {
		// Ticks 0 and 1 are skipped, so bullets first move at tick 2.
		if (tickCount <= 1) {
			return;
		}
		for (int i = 0; i < effects.size(); i++) {
			Bullet bullet = (Bullet) effects.get(i);
			bullet.update();
			if (bullet.timer >= bullet.life) {
				// Each landed bullet applies applyTurn(1, target), then a mode-specific impact;
				// modes 53 and 163 also switch the closing effect to variant 1.
				applyTurn(1, target);
				int variant = 0;
				if (mode == 9) {
					GameScreen.spawnEffect((short) 3, 0, limitX, limitY, side, anchor);
				} else if (mode == 53) {
					GameScreen.spawnEffect((short) 38, 1, limitX, limitY, side, anchor);
					variant = 1;
				} else if (mode == 163) {
					setTimedShake(5, 5, 10, true);
					GameScreen.spawnEffect((short) 42, 0, limitX, limitY, side, anchor);
					variant = 1;
				}
				GameScreen.spawnEffect((short) 6, variant, limitX, limitY, side, anchor);
				GameScreen.spawnEffect((short) 93, 1, limitX, limitY, side, anchor);
				effects.remove(bullet);
				i--;
			}
		}
		// No duration check: hits apply as soon as the list is empty, which is immediate if it was
		// empty at tick 2.
		if (effects.size() == 0) {
			applyHits();
		}
	}

	private void updateSpread() {
		// Two shots at ticks 12 and 22, each starting 5 px lower than the last; the second is kind
		// 1 and gets the larger blast.
		if (tickCount == 12 || tickCount == 22) {
			posY += 5;
			int variant = 0;
			int dx = limitX - posX;
			int dy = limitY - posY;
			Bullet bullet = fitToBounds(dx, dy, new Bullet());
			if (tickCount == 22) {
				bullet.kind = 1;
			}
			effects.add(bullet);
		}
		if (mode == 222) {
			for (int i = 0; i < effects2.size(); i++) {
				Particle particle = (Particle) effects2.get(i);
				particle.age++;
				// Trail particles last twice the shadow sprite's frame count, showing each frame
				// for two ticks.
				if (particle.age / 2 >= shadowLayer.frameCount) {
					effects2.removeAt(i);
					i--;
				}
			}
		}
		if (tickCount > 1) {
			for (int i = 0; i < effects.size(); i++) {
				Bullet bullet = (Bullet) effects.get(i);
				if (mode == 222 && !Game.paused) {
					// Mode 222 drops a trail at each bullet's world position every tick unless the
					// game is paused.
					Particle trail = new Particle(bullet.worldX, bullet.worldY);
					effects2.add(trail);
				}
				bullet.update();
				// This skill removes a bullet one tick later than the others, since the test is
				// strictly greater than its life.
				if (bullet.timer > bullet.life) {
					applyTurn(1, target);
					// Hit variant is 1 by default, 2 for mode 190 and 3 for mode 222.
					int hitVariant = 1;
					if (mode == 190) {
						hitVariant = 2;
					} else if (mode == 222) {
						hitVariant = 3;
					}
					setTimedShake(5, 5, 10, true);
					if (bullet.kind == 1) {
						int blastVariant = 2;
						if (mode == 190 || mode == 222) {
							blastVariant = 8;
							GameScreen.spawnEffect((short) 108, 3, limitX, limitY, side, anchor);
						}
						GameScreen.spawnEffect((short) 54, blastVariant, limitX, limitY, side, anchor);
					} else if (mode == 222 && !Game.paused) {
						GameScreen.spawnEffect((short) 139, 0, limitX, limitY, side, anchor);
					}
					GameScreen.spawnEffect((short) 42, 0, limitX, limitY, side, anchor);
					GameScreen.spawnEffect((short) 6, hitVariant, limitX, limitY, side, anchor);
					GameScreen.spawnEffect((short) 108, 8, limitX, limitY, side, anchor);
					effects.remove(bullet);
					i--;
				}
			}
		}
		if (tickCount >= speedScale && effects.size() == 0) {
			applyHits();
		}
	}

	private void updateHeal() {
		// A single bullet is fired at the target on tick 10; the finish effects appear on the
		// target's middle once it has landed.
		if (tickCount == 10 && !isIdle(2)) {
			Bullet bullet = fitToBounds(target.posX - posX, target.posY - posY, new Bullet());
			effects.add(bullet);
		}
		for (int i = 0; i < effects.size(); i++) {
			Bullet bullet = (Bullet) effects.get(i);
			bullet.update();
			if (bullet.timer >= bullet.life) {
				effects.remove(bullet);
				i--;
			}
		}
		if (tickCount >= speedScale && effects.size() == 0) {
			if (!isIdle(2)) {
				GameScreen.spawnEffect((short) 8, 0, target.posX, target.posY - target.height / 2, side, anchor);
				GameScreen.spawnEffect((short) 93, 1, target.posX, target.posY - target.height / 2, side, anchor);
			}
			applyHits();
		}
	}

	private void updateSummon() {
		// The caster is hidden for ticks 2 to 16 and shown outside that window.
		if (tickCount < 2 || tickCount > 16) {
			caster.visible = true;
		} else if (!isIdle(1)) {
			caster.visible = false;
		}
		// The one projectile leaves at tick 14, near the end of the hidden window.
		if (tickCount == 14 && !isIdle(2)) {
			Bullet bullet = fitToBounds(target.posX - posX, target.posY - posY, new Bullet());
			effects.add(bullet);
		}
		for (int i = 0; i < effects.size(); i++) {
			Bullet bullet = (Bullet) effects.get(i);
			bullet.update();
			if (bullet.timer >= bullet.life) {
				effects.remove(bullet);
				i--;
			}
		}
		if (tickCount >= speedScale && effects.size() == 0) {
			if (!isIdle(2)) {
				GameScreen.spawnEffect((short) 41, 0, target.posX, target.posY - target.height / 2, side, anchor);
				GameScreen.spawnEffect((short) 8, 0, target.posX, target.posY - target.height / 2, side, anchor);
			}
			applyHits();
		}
	}

	private void updateBarrage() {
		if (tickCount < 2 || tickCount > 16) {
			caster.visible = true;
		} else if (!isIdle(1)) {
			caster.visible = false;
		}
		// Between ticks 24 and 34 each tick has a three-in-four chance to drop one to three
		// effects, randomly offset horizontally from the target.
		if (tickCount >= 24 && tickCount <= 34 && !isIdle(2) && RandomUtil.roll(4) != 0) {
			int count = RandomUtil.randomRange(1, 3);
			for (int i = 0; i < count; i++) {
				GameScreen.spawnEffect((short) 90, 1, RandomUtil.randomBetween(0, 25) + target.posX, target.posY - 10, side, anchor);
			}
		}
		for (int i = 0; i < effects.size(); i++) {
			Bullet bullet = (Bullet) effects.get(i);
			bullet.update();
			if (bullet.timer >= bullet.life) {
				effects.remove(bullet);
				i--;
			}
		}
		if ((tickCount == 10 || tickCount == 16) && !isIdle(3)) {
			// Two arcing shots at ticks 10 and 16 start from the caster's middle height and end 70
			// px above the target.
			Bullet bullet = launchArc(target.posX - posX, target.posY - 60 - posY, new Bullet(), posX, caster.posY - caster.height / 2, target.posX, target.posY - 70);
			bullet.kind = 1;
			effects.add(bullet);
		}
		if (tickCount >= speedScale && effects.size() == 0) {
			if (!isIdle(2)) {
				setTimedShake(5, 5, 10, true);
				GameScreen.spawnEffect((short) 41, 0, target.posX, target.posY - target.height / 2, side, anchor);
				GameScreen.spawnEffect((short) 8, 0, target.posX, target.posY - target.height / 2, side, anchor);
				GameScreen.spawnEffect((short) 108, 8, target.posX, target.posY - target.height / 2, side, anchor);
			}
			applyHits();
		}
	}

	private void updateSpawn() {
		if (tickCount == 4) {
			setTimedShake(5, 5, 10, true);
		}
		// Between tick 6 and the duration, attackFrame is randomly changed on about half the
		// ticks, and spanX mirrors it.
		if (tickCount >= 6 && tickCount <= speedScale) {
			if (!isIdle(1) && RandomUtil.roll(2) == 0) {
				caster.attackFrame = RandomUtil.randomUpTo(2);
				spanX = caster.attackFrame;
			}
			if (tickCount % 3 == 0) {
				if (spawnIndex < entityList.size()) {
					SpawnPoint data = (SpawnPoint) entityList.get(spawnIndex++);
					if (data != null) {
						Actor victim = Actor.findById((int) data.id, data.slot);
						if (victim != null) {
							int dx = victim.posX - posX;
							// The vertical aim uses the caster's half height, not the victim's.
							int dy = victim.posY - caster.height / 2 - posY;
							Bullet template = new Bullet();
							int oldPosY = posY;
							// The origin is jittered downward only for this shot and restored
							// right after.
							posY += RandomUtil.randomUpTo(15);
							Bullet bullet = fitToBounds(dx, dy, template);
							posY = oldPosY;
							// Side 1 marks a bullet aimed at a real victim; only those show an
							// impact when they land.
							bullet.side = 1;
							bullet.delay = 0;
							if (mode == 220) {
								bullet.delay = 5;
							}
							bullet.kind = spawnIndex % 2;
							effects.add(bullet);
						}
					}
				} else if (!Game.paused) {
					spawnIndex++;
					int dx = facingSign * 140 + RandomUtil.randomUpTo(20);
					int dy = RandomUtil.randomUpTo(80);
					Bullet template = new Bullet();
					int oldPosY = posY;
					posY += RandomUtil.randomUpTo(15);
					Bullet bullet = fitToBounds(dx, dy, template);
					posY = oldPosY;
					bullet.side = 0;
					if (mode == 220) {
						bullet.delay = 5;
					}
					bullet.kind = spawnIndex % 2;
					effects.add(bullet);
				}
			}
		}
		// The end waits on the trail list: every live bullet adds a trail each tick, so it can
		// only empty after all bullets are gone and their last trails have aged out.
		if (tickCount >= speedScale && effects2.size() == 0) {
			if (!isIdle(1)) {
				caster.attackFrame = 0;
			}
			applyHits();
		}
		for (int i = 0; i < effects2.size(); i++) {
			Particle particle = (Particle) effects2.get(i);
			particle.age++;
			if (particle.age >= shadowLayer.frameCount) {
				effects2.remove(particle);
				i--;
			}
		}
		for (int i = 0; i < effects.size(); i++) {
			Bullet bullet = (Bullet) effects.get(i);
			bullet.update();
			Particle trail;
			trail = new Particle(bullet.worldX, bullet.worldY);
			trail.kind = bullet.kind;
			effects2.add(trail);
			// The impact fires on the exact tick the timer equals the life, so it shows once even
			// while a delay keeps the bullet alive.
			if (bullet.timer == bullet.life && bullet.side == 1) {
				GameScreen.spawnEffect((short) 35, 0, bullet.worldX, bullet.worldY, side, anchor);
				GameScreen.spawnEffect((short) 108, 7, bullet.worldX, bullet.worldY, side, anchor);
			}
			// Mode 220 adds a delay of 5, keeping bullets and their trails alive five ticks past
			// their life.
			if (bullet.timer >= bullet.life + bullet.delay) {
				effects.remove(bullet);
				i--;
			}
		}
	}

	private void updateSpeak() {
		// Every fourth tick while the target has a positive height; the vertical scatter reaches
		// three quarters of that height, e.g. height 40 gives up to 30.
		if (target != null && target.height > 0 && tickCount % 4 == 0) {
			if (mode == 14) {
				applyTurn(0, target);
			}
			if (!isIdle(2)) {
				GameScreen.spawnEffect((short) 1, 0, target.posX + RandomUtil.randomUpTo(15), target.posY - RandomUtil.randomRange(0, target.height / 4 * 3), side, anchor);
				GameScreen.spawnEffect((short) 93, 2, target.posX + RandomUtil.randomUpTo(15), target.posY - RandomUtil.randomRange(0, target.height / 4 * 3), side, anchor);
			}
			// Mode 44 adds applyTurn(1, target), a second hit spark and a flash at the caster's
			// chest height.
			if (mode == 44) {
				applyTurn(1, target);
				if (!isIdle(2)) {
					GameScreen.spawnEffect((short) 1, 0, target.posX + RandomUtil.randomUpTo(15), target.posY - RandomUtil.randomRange(0, target.height / 4 * 3), side, anchor);
				}
				int offsetX = 25;
				if (side == 0) {
					offsetX = -25;
				}
				if (!isIdle(1)) {
					GameScreen.spawnEffect((short) 35, 0, caster.posX + offsetX, caster.posY - caster.jumpOffset - (caster.height / 3 << 1) + 10, side, anchor);
				}
			}
		}
		if (tickCount >= speedScale) {
			applyHits();
		}
	}

	private void updateTaunt() {
		if ((tickCount == 4 || tickCount == 10) && !isIdle(1)) {
			GameScreen.spawnEffect((short) 30, 0, caster.posX, caster.posY - caster.height / 2, 200, side, anchor);
		}
		// Jump curve: ticks 1 to 4 rise 14 px per tick to 56, ticks 5 to 13 hold at 56, and ticks
		// 14 to 17 fall to 42, 28, 14 and 0.
		if (tickCount >= 1 && tickCount <= 4 && !isIdle(1)) {
			caster.jumpOffset = tickCount * 14;
		}
		if (tickCount >= 5 && tickCount <= 13 && !isIdle(1)) {
			caster.jumpOffset = 56;
		}
		if (tickCount >= 14 && tickCount <= 17 && !isIdle(1)) {
			caster.jumpOffset = (17 - tickCount) * 14;
		}
		if (tickCount == 5 || tickCount == 11) {
			int offsetX = 20;
			if (side == 0) {
				offsetX = -20;
			}
			if (!isIdle(1)) {
				// Both effects are raised by the current jump height so they follow the airborne
				// caster.
				GameScreen.spawnEffect((short) 16, 0, posX, caster.posY - caster.height / 2 - 10 - caster.jumpOffset, side, anchor);
				GameScreen.spawnEffect((short) 16, 1, posX + offsetX, caster.posY - caster.height / 2 - 10 - caster.jumpOffset, side, anchor);
			}
		}
		// Ticks 6 and 12 shake the screen and send effect 27 at the target, with direction 2 when
		// the target is to the caster's right.
		if (!isIdle(3) && (tickCount == 6 || tickCount == 12)) {
			setTimedShake(5, 5, 10, true);
			int direction = 0;
			if (caster.posX < target.posX) {
				direction = 2;
			}
			int offsetX = 18;
			if (side == 0) {
				offsetX = -18;
			}
			GameScreen.spawnEffect((short) 27, 2, caster.posX + offsetX, caster.posY - caster.jumpOffset - caster.height / 2, target.id, target.kind, (byte) direction, anchor);
		}
		if (tickCount >= speedScale && effects.size() == 0) {
			// The jump height is cleared at the end so the caster is not left in the air.
			if (!isIdle(1)) {
				caster.jumpOffset = 0;
			}
			GameScreen.spawnEffect((short) 1, 0, limitX, limitY, side, anchor);
			applyHits();
		}
	}
}
