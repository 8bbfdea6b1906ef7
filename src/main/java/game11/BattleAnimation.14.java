package game11;

/**
 * Per-tick handlers for battle animations; each handler reads tick against fixed frame numbers and
 * calls resolveHits once the sequence is over, usually only after every shot or particle in
 * effects has expired.
 */
public final class BattleAnimation extends AnimationBase {
	// next entry of hitList that gets a shot
	private int parIdx;
	// position the caster returns to after a dash
	private int castX;
	private int castY;
	private int[][] burstOffsets;
	private Fighter target;
	private ObjectList effects;
	private ObjectList equipList;
	// x the effect origin is placed around
	private int anchorX;
	private int auxValue;

	private void drawWarningEffects() {
		if (this.tick == 7) {
			if (!this.targetGone(1)) {
				Effects.spawnEffectA((short)30, 0, this.caster.posX, this.caster.posY - this.caster.height, 250, this.facing, this.effectLayer);
			}
		}

		if ((this.tick == 4 || this.tick == 16) && !this.targetGone(1)) {
			int j = 20;
			if (this.facing == 0) {
				j = -20;
			}

			if (!this.targetGone(1)) {
				Effects.spawnEffectB((short)16, 0, this.originX, this.caster.posY - this.caster.height / 2 - 10, this.facing, this.effectLayer);
				Effects.spawnEffectB((short)16, 1, this.originX + j, this.caster.posY - this.caster.height / 2 - 10, this.facing, this.effectLayer);
			}
		}

		if (!this.targetGone(3)) {
			if (this.tick == 5 || this.tick == 17) {
				int j = 0;
				// The last value passed to spawnEffectD is 2 when the target is to the caster's
				// right, otherwise 0.
				if (this.caster.posX < this.target.posX) {
					j = 2;
				}

				int off = 18;
				if (this.facing == 0) {
					off *= -1;
				}

				Effects.spawnEffectD((short)27, 1, this.caster.posX + off, this.caster.posY - this.caster.elevation - this.caster.height / 2, this.target.serverId, this.target.category, (byte)j, this.effectLayer);
			}
		}

		// Resolves only when no tracked effects remain, and spawns the closing effect at dest on
		// each tick that does so.
		if (this.tick >= this.duration) {
			if (this.effects.size() == 0) {
				Effects.spawnEffectB((short)1, 0, this.destX, this.destY, this.facing, this.effectLayer);
				this.resolveHits();
			}
		}
	}

	private void drawSummonEffects() {
		if (this.tick == 5) {
			int j = 20;
			if (this.facing == 0) {
				j = -20;
			}

			this.hitTarget(0, this.target);
			if (!this.targetGone(2)) {
				Effects.spawnEffectB((short)10, 0, this.target.posX, this.target.posY - this.target.height / 2, this.facing, this.effectLayer);
				Effects.spawnEffectB((short)93, 0, this.target.posX, this.target.posY - this.target.height / 2, this.facing, this.effectLayer);
			}
			if (!this.targetGone(1)) {
				Effects.spawnEffectB((short)16, 1, this.originX + j, this.caster.posY - this.caster.height / 2 - 10 + 5, this.facing, this.effectLayer);
			}
		}
		if (this.tick == 10) {
			int j = 30;
			if (this.facing == 0) {
				j = -30;
			}
			this.hitTarget(0, this.target);
			if (!this.targetGone(2)) {
				Effects.spawnEffectB((short)10, 0, this.target.posX, this.target.posY - this.target.height / 2, this.facing, this.effectLayer);
				Effects.spawnEffectB((short)93, 0, this.target.posX, this.target.posY - this.target.height / 2, this.facing, this.effectLayer);
			}
			if (!this.targetGone(1)) {
				Effects.spawnEffectB((short)16, 2, this.originX + j, this.caster.posY - this.caster.height / 2 + 5, this.facing, this.effectLayer);
			}
		}
		if (this.tick == 15) {
			int j = 20;
			if (this.facing == 0) {
				j = -20;
			}

			this.hitTarget(1, this.target);
			if (!this.targetGone(2)) {
				Effects.spawnEffectB((short)19, 0, this.target.posX, this.target.posY - this.target.height / 2, this.facing, this.effectLayer);
				Effects.spawnEffectB((short)93, 0, this.target.posX, this.target.posY - this.target.height / 2, this.facing, this.effectLayer);
			}
			if (!this.targetGone(1)) {
				Effects.spawnEffectB((short)16, 1, this.originX + j, this.caster.posY - this.caster.height / 2 - 10 + 5, this.facing, this.effectLayer);
			}
		}

		if (this.tick >= this.duration) {
			this.resolveHits();
		}
	}

	private void drawChargeEffects() {
		// Unlike the projectile variant there is no return here, so movement and the tick-7 hit
		// code still run on the tick that resolves.
		if (this.tick >= this.duration || this.targetGone(1)) {
			this.resolveHits();
			if (this.caster == Effects.focusFighter) {
				Effects.setPaused(false);
			}
		}

		// Dashes at three times moveSpeed for ticks 0-6, then stops for the hit on tick 7.
		if (this.tick < 7) {
			if (this.facing == 0) {
				this.caster.velX = -this.caster.moveSpeed * 3;
			} else {
				this.caster.velX = this.caster.moveSpeed * 3;
			}
		} else {
			this.caster.velX = 0;
		}

		if (this.tick == 7) {
			this.hitTarget(1, this.target);
			int j = 20;
			if (this.facing == 0) {
				j *= -1;
			}

			Effects.spawnEffectB((short)1, 0, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.height / 4 * 3), this.facing, this.effectLayer);
			Effects.spawnEffectB((short)93, 0, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.height / 4 * 3), this.facing, this.effectLayer);
			Effects.spawnEffectB((short)0, 0, this.caster.posX + j, this.caster.posY - this.caster.height / 2 + 2, this.facing, this.effectLayer);
		}
	}

	private void updateProjectileEffects() {
		// Returns at once on resolution so no movement or hit is applied after the animation has
		// ended.
		if (this.tick >= this.duration || this.targetGone(1)) {
			this.resolveHits();
			if (this.caster == Effects.focusFighter) {
				Effects.setPaused(false);
			}
			return;
		}

		// The caster dashes at three times moveSpeed for ticks 0-5, then stops; the hit lands on
		// tick 6.
		if (this.tick < 6) {
			if (this.facing == 0) {
				this.caster.velX = -this.caster.moveSpeed * 3;
			} else {
				this.caster.velX = this.caster.moveSpeed * 3;
			}
			if (this.tick % 2 == 1) {
				// One trail particle on ticks 1, 3 and 5, placed half a step behind the caster.
				Particle p = new Particle(this.caster.posX - this.caster.velX / 2, this.caster.posY);
				this.effects.add(p);
			}
		} else {
			this.caster.velX = 0;
		}

		for (int i = 0; i < this.effects.size(); i++) {
			Particle p = (Particle)this.effects.get(i);
			p.age++;
			// Trail particles live for 6 ticks, since age/2 reaches 3 at age 6.
			if (p.age / 2 >= 3) {
				this.effects.remove(p);
				i--;
			}
		}

		if (this.tick == 6) {
			this.hitTarget(2, this.target);

			int j = 20;
			if (this.facing == 0) {
				j = -20;
			}

			Effects.spawnEffectB((short)8, 0, this.target.posX, this.target.posY - this.caster.height / 2, this.facing, this.effectLayer);
			Effects.spawnEffectB((short)0, 0, this.caster.posX + j, this.caster.posY - this.caster.height / 2 + 2, this.facing, this.effectLayer);
		}
	}

	private void spawnAndUpdateBullets() {
		if (!this.targetGone(1)) {
			if (this.caster.moveDir == 0) {
				this.originX = this.anchorX - 20;
			} else {
				this.originX = this.anchorX + 20;
			}
		}

		// Shots start after tick 5 and then come every third tick; aniId 55 and 31 fire from tick
		// 6, all others wait until tick 9 or later, so the first shot is at tick 12 for them. No
		// new shot is spawned after duration.
		if (this.tick > 5 && (this.aniId == 55 || this.aniId == 31 || this.tick >= 10) && this.tick % 3 == 0 && this.tick <= this.duration) {
			if (this.parIdx < this.hitList.size()) {
				// parIdx advances even when the entry is null or its fighter is gone, so each
				// hitList entry gets at most one attempt.
				final SpawnEntry se = (SpawnEntry)this.hitList.get(this.parIdx++);
				Fighter victim;
				if (se != null && (victim = Fighter.findByServerId((int)se.id, se.type)) != null) {
					int yOffset = victim.height / 2;
					// These ids aim at a point 20 above the victim's head instead of its middle,
					// matching the impact effect placed at the same height below.
					if (this.aniId == 56 || this.aniId == 191 || this.aniId == 223) {
						yOffset = victim.height + 20;
					}
					final Shot shot = this.aimShot(victim.posX - this.originX, victim.posY - yOffset - this.originY, new Shot());
					shot.victim = victim;
					this.effects.add(shot);
				}
			} else if (this.aniId == 223 && !Game.frozen) {
				int i = 0;
				final Shot shot = this.aimShot(Rand.spread(100), -50 + Rand.spread(60), new Shot());
				this.effects.add(shot);
			}
		}

		for (int i = 0; i < this.effects.size(); i++) {
			final Shot shot = (Shot)this.effects.get(i);
			shot.advance();

			if (shot.elapsed >= shot.lifetime) {
				if (this.aniId == 31) {
					Effects.spawnEffectB((short)38, 0, shot.x, shot.y, this.facing, this.effectLayer);
				} else if (this.aniId == 55) {
					Effects.spawnEffectB((short)41, 0, shot.x, shot.y, this.facing, this.effectLayer);
				} else if (this.aniId == 56 || this.aniId == 191 || this.aniId == 191 || this.aniId == 223) {
					this.shakeScreen(5, 5, 10, true);
					int srcN = 0;
					if (this.aniId == 191) {
						srcN = 1;
					} else if (this.aniId == 223) {
						srcN = 2;
					}

					// Shots without a victim, only the random ones above, spawn a free effect at
					// their end point; others attach the effect to the victim by server id.
					if (shot.victim == null) {
						Effects.spawnEffectB((short)39, srcN, shot.x, shot.y, this.facing, this.effectLayer);
					} else {
						Effects.spawnEffectD((short)39, srcN, shot.victim.posX, shot.victim.posY - shot.victim.height - 20, shot.victim.serverId, shot.victim.category, (byte)0, this.effectLayer);
					}
				}
				Effects.spawnEffectB((short)93, 1, shot.x, shot.y, this.facing, this.effectLayer);
				this.effects.remove(shot);
				i--;
			}
		}
		// Uses > rather than >=, so resolution waits one tick past duration and also until every
		// shot has landed.
		if (this.tick > this.duration) {
			if (this.effects.size() == 0) {
				this.resolveHits();
				return;
			}
		}
	}

	private void drawAttackFlashes() {
		if (this.tick >= this.duration) {
			this.resolveHits();
			return;
		}

		if (this.tick > 4) {
			if (this.tick % 5 == 0) {
				if (!this.targetGone(2)) {
					if (this.aniId == 16) {
						this.hitTarget(0, this.target);
						Effects.spawnEffectB((short)3, 0, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.height / 4 * 3), this.facing, this.effectLayer);
					} else if (this.aniId == 51) {
						this.hitTarget(1, this.target);
						Effects.spawnEffectB((short)1, 0, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.height / 4 * 3), this.facing, this.effectLayer);
					}

					Effects.spawnEffectB((short)93, 1, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.height / 4 * 3), this.facing, this.effectLayer);
				}
			}
		}
	}

	private void updatePlayerMovement() {
		// Ending branch also runs when the caster is gone; the caster state reset and hit are then
		// skipped but resolveHits still runs.
		if (this.tick >= this.duration || this.targetGone(1)) {
			if (!this.targetGone(1)) {
				this.caster.velX = 0;
				this.caster.velY = 0;
				this.caster.dashing = false;
				// Returns the caster's action handler to mode 0 so control resumes after the dash.
				if (this.caster.actionHandler != null) {
					this.caster.actionHandler.setMode((byte)0);
				}
			}

			int j = 30;
			if (this.facing == 0) {
				j = -30;
			}

			if (!this.targetGone(1)) {
				if (this.aniId == 29) {
					this.hitTarget(2, this.target);
					Effects.spawnEffectB((short)26, 0, this.caster.posX + j, this.caster.posY - 5, this.facing, this.effectLayer);
				} else {
					Effects.spawnEffectB((short)19, 0, this.caster.posX + j, this.caster.posY - this.caster.height / 2, this.facing, this.effectLayer);
					this.hitTarget(1, this.target);
				}
				Effects.spawnEffectB((short)93, 0, this.caster.posX + j, this.caster.posY - this.caster.height / 2, this.facing, this.effectLayer);
			}

			this.resolveHits();
			return;
		}

		// Moves by the fixed step each tick until the end tick.
		this.caster.velX = this.stepX;
		this.caster.velY = this.stepY;

		// stop when the next position is blocked
		if (this.solidTiles.contains(Game.tileMap.tileAt(this.caster.posX + this.caster.velX, this.caster.posY + this.caster.velY))) {
			this.caster.velX = 0;
			this.caster.velY = 0;
		}
	}

	private void updateSparkEffects() {
		if (this.tick >= this.duration) {
			if (this.effects.size() == 0) {
				this.resolveHits();
			}
		}

		for (int i = 0; i < this.effects.size(); i++) {
			final Shot shot = (Shot)this.effects.get(i);
			shot.advance();

			if (shot.elapsed >= shot.lifetime) {
				if (shot.kind == 0) {
					Effects.spawnEffectB((short)1, 0, this.destX + Rand.spread(20), this.destY + Rand.spread(20), this.facing, this.effectLayer);
					Effects.spawnEffectB((short)35, 0, this.destX, this.destY, this.facing, this.effectLayer);
				} else if (shot.kind == 1) {
					Effects.spawnEffectB((short)1, 0, this.destX + Rand.spread(20), this.destY + Rand.spread(20), this.facing, this.effectLayer);
					Effects.spawnEffectB((short)35, 0, this.destX, this.destY, this.facing, this.effectLayer);
				}
				this.effects.remove(shot);
				i--;
			}
		}

		if (this.tick == 3) {
			final Shot shot = this.aimShot(this.destX - this.originX, this.destY - this.originY, new Shot());
			shot.kind = 1;
			Effects.spawnEffectB((short)1, 0, this.originX, this.originY, this.facing, this.effectLayer);
			this.effects.add(shot);
		}
	}

	private void updateDashEffects() {
		// && binds tighter than ||, so this resolves either when duration is reached with no live
		// shots, or at once if the caster is gone.
		if (this.tick >= this.duration && this.effects.size() == 0
				|| this.targetGone(1)) {
			this.resolveHits();
		}

		for (int i = 0; i < this.effects.size(); i++) {
			final Shot shot = (Shot)this.effects.get(i);
			shot.advance();

			if (shot.elapsed >= shot.lifetime) {
				this.shakeScreen(5, 5, 10, true);

				if (shot.kind == 0) {
					Effects.spawnEffectB((short)1, 0, shot.hitX + Rand.spread(20), shot.hitY + Rand.spread(20), this.facing, this.effectLayer);
					Effects.spawnEffectB((short)35, 0, shot.hitX, shot.hitY, this.facing, this.effectLayer);
				} else if (shot.kind == 1) {
					Effects.spawnEffectB((short)1, 0, shot.hitX + Rand.spread(20), shot.hitY + Rand.spread(20), this.facing, this.effectLayer);
					Effects.spawnEffectB((short)35, 0, shot.hitX, shot.hitY, this.facing, this.effectLayer);
				}

				this.effects.remove(shot);
				i--;
			}
		}

		// dashing is on for ticks 5-8 and 15-18.
		if (this.tick == 5 || this.tick == 15) {
			this.caster.dashing = true;
		}
		if (this.tick == 7) {
			// Tick 7 knocks the caster back by recoil*10 and down by 20 or 40, then recomputes the
			// shot origin 30 in front at chest height minus 6.
			this.caster.posX -= this.recoil * 10;
			this.caster.posY += Rand.range(1, 2) * 20;
			this.originY = this.caster.posY - this.caster.height / 2;
			this.originX = this.caster.posX;
			this.originY -= 6;
			if (this.facing == 0) {
				this.originX -= 30;
			} else {
				this.originX += 30;
			}
		}
		if (this.tick == 9 || this.tick == 19) {
			this.caster.dashing = false;
		}
		if (this.tick == 17) {
			// Tick 17 puts the caster back at castX/castY and recomputes the origin the same way.
			this.caster.posX = this.castX;
			this.caster.posY = this.castY;
			this.originY = this.caster.posY - this.caster.height / 2;
			this.originX = this.caster.posX;
			this.originY -= 6;
			if (this.facing == 0) {
				this.originX -= 30;
			} else {
				this.originX += 30;
			}
		}

		if (this.tick == 3 || this.tick == 10 || this.tick == 13 || this.tick == 20 || this.tick == 13) {
			if (!this.targetGone(3)) {
				int j = 30;
				if (this.facing == 0) {
					j = -30;
				}

				final Shot shot = this.aimShotFrom(this.target.posX - (this.caster.posX + j), this.target.posY - this.target.height / 2 - (this.caster.posY - this.caster.height / 2), new Shot(), this.caster.posX + j, this.caster.posY - this.caster.height / 2, this.target.posX, this.target.posY - this.target.height / 2);
				shot.kind = 1;

				Effects.spawnEffectB((short)1, 0, this.originX, this.originY, this.facing, this.effectLayer);
				this.effects.add(shot);
			}
		}
	}

	private void updateBurstEffects() {
		if (this.tick >= this.duration && this.effects.size() == 0
				|| this.targetGone(1)) {
			this.resolveHits();
		}

		for (int i = 0; i < this.effects.size(); i++) {
			final Shot shot = (Shot)this.effects.get(i);
			shot.advance();

			if (shot.elapsed >= shot.lifetime) {
				this.shakeScreen(5, 5, 10, true);

				if (this.aniId == 192) {
					Effects.spawnEffectB((short)25, 4, shot.hitX + Rand.spread(20), shot.hitY + Rand.spread(20), this.facing, this.effectLayer);
					Effects.spawnEffectB((short)108, 7, shot.hitX, shot.hitY, this.facing, this.effectLayer);
				} else {
					Effects.spawnEffectB((short)1, 0, shot.hitX + Rand.spread(20), shot.hitY + Rand.spread(20), this.facing, this.effectLayer);
					if (shot.kind == 2) {
						Effects.spawnEffectB((short)108, 5, shot.hitX, shot.hitY, this.facing, this.effectLayer);
					}
				}
				Effects.spawnEffectB((short)35, 0, shot.hitX, shot.hitY, this.facing, this.effectLayer);
				this.effects.remove(shot);
				i--;
			}
		}

		// dashing is on for ticks 5-8 and again from 14 until tick 15 turns it off.
		if (this.tick == 5 || this.tick == 14) {
			this.caster.dashing = true;
		}
		if (this.tick == 7) {
			this.caster.posX -= this.recoil * 10;
			this.caster.posY += Rand.range(1, 2) * 20;
			this.originY = this.caster.posY - this.caster.height / 2;
			this.originX = this.caster.posX;
			this.originY -= 6;
			if (this.facing == 0) {
				this.originX -= 30;
			} else {
				this.originX += 30;
			}
		}
		if (this.tick == 15) {
			this.caster.posX = this.castX;
			this.caster.posY = this.castY;
			this.originY = this.caster.posY - this.caster.height / 2;
			this.originX = this.caster.posX;
			this.originY -= 6;
			if (this.facing == 0) {
				this.originX -= 30;
			} else {
				this.originX += 30;
			}
		}

		if (this.tick == 9 || this.tick == 15) {
			this.caster.dashing = false;
		}
		if (this.tick == 3 || this.tick == 10 || this.tick == 13) {
			if (!this.targetGone(3)) {
				int j = 30;
				if (this.facing == 0) {
					j = -30;
				}

				final Shot shot = this.aimShotFrom(this.target.posX - (this.caster.posX + j), this.target.posY - this.target.height / 2 - (this.caster.posY - this.caster.height / 2), new Shot(), this.caster.posX + j, this.caster.posY - this.caster.height / 2, this.target.posX, this.target.posY - this.target.height / 2);
				shot.kind = 1;
				// The tick-10 shot is kind 2, which adds an extra impact effect on landing unless
				// aniId is 192.
				if (this.tick == 10) {
					shot.kind = 2;
				}

				Effects.spawnEffectB((short)1, 0, this.originX, this.originY, this.facing, this.effectLayer);
				this.effects.add(shot);
			}
		}
	}

	private void updateHomingEffects() {
		if (this.tick >= this.duration && this.effects.size() == 0
				|| this.targetGone(1)) {
			// caster is null-checked here before dashing is cleared.
			if (this.caster != null) {
				this.caster.dashing = false;
			}
			this.resolveHits();
		}

		for (int i = 0; i < this.effects.size(); i++) {
			final Shot shot = (Shot)this.effects.get(i);
			shot.advance();

			if (shot.elapsed >= shot.lifetime) {
				this.shakeScreen(5, 5, 10, true);

				int spS = 4;
				// Kind 2 shots, fired on ticks 8 and 14, use variant 3 of the impact effect
				// instead of 4.
				if (shot.kind == 2) {
					spS = 3;
				}

				Effects.spawnEffectB((short)25, spS, shot.hitX + Rand.spread(20), shot.hitY + Rand.spread(20), this.facing, this.effectLayer);
				Effects.spawnEffectB((short)108, 7, shot.hitX, shot.hitY, this.facing, this.effectLayer);
				Effects.spawnEffectB((short)35, 0, shot.hitX, shot.hitY, this.facing, this.effectLayer);
				this.effects.remove(shot);
				i--;
			}
		}

		// dashing is on for ticks 2-14.
		if (this.tick == 2) {
			this.caster.dashing = true;
		} else if (this.tick == 15) {
			this.caster.dashing = false;
		}

		if (this.tick > 3) {
			if (this.tick % 2 == 0) {
				if (!this.targetGone(3)) {
					int j = 25;
					int sc;
					// One burst shot per even tick from tick 4: tick 4 uses row 1, tick 6 row 2,
					// and so on; once the row index reaches burstOffsets.length the method returns
					// early, so the equipList update below is skipped on those ticks.
					if ((sc = (this.tick - 2) / 2) >= this.burstOffsets.length) {
						return;
					}

					if (this.facing == 0) {
						j = -25;
					}

					// Both the x and y offsets read column 0 of the burstOffsets row.
					final Shot shot = this.aimShotFrom((this.caster.posX + this.burstOffsets[sc][0]) - this.target.posX + j, (this.caster.posY - this.caster.height / 2 + this.burstOffsets[sc][0]) - (this.target.posY - this.target.height / 2), new Shot(), this.caster.posX + this.burstOffsets[sc][0] + j, this.caster.posY - this.caster.height / 2 + this.burstOffsets[sc][0], this.target.posX, this.target.posY - this.target.height / 2);
					shot.kind = 1;
					if (this.tick == 8 || this.tick == 14) {
						shot.kind = 2;
					}

					Effects.spawnEffectB((short)1, 0, this.caster.posX + this.burstOffsets[sc][0] + j, this.caster.posY - this.caster.height / 2 + this.burstOffsets[sc][0] - 10, this.facing, this.effectLayer);
					this.effects.add(shot);
				}
			}
		}
		if (this.aniId == 301) {
			for (int i = 0; i < this.equipList.size(); i++) {
				// Entry i starts advancing only after tick 4*i, so entry 0 moves from tick 1,
				// entry 1 from tick 5, entry 2 from tick 9.
				if (this.tick > (i << 2)) {
					Shot ss;
					(ss = (Shot)this.equipList.get(i)).advance();
				}
			}
			return;
		}
	}

	private void updateDustEffects() {
		if (this.tick >= this.duration) {
			this.resolveHits();
		} else {
			// A hit every 5 ticks from tick 5 until duration.
			if (this.tick > 4 && this.tick % 5 == 0 && this.target != null) {
				this.shakeScreen(5, 5, 10, true);
				this.hitTarget(1, this.target);
				int sc = 1;

				if (this.aniId == 221 && Rand.nextInt(2) == 0) {
					sc = 3;
				}

				Effects.spawnEffectB((short)38, sc, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.height / 4 * 3), this.facing, this.effectLayer);

				// The extra effect appears only on tick 10, except for aniId 221 where it appears
				// on every hit.
				if (this.tick == 10 || this.aniId == 221) {
					sc = 3;
					if (this.aniId == 221 && Rand.nextInt(2) == 0) {
						sc = 8;
					}
					Effects.spawnEffectB((short)108, sc, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.height / 4 * 3), this.facing, this.effectLayer);
				}
			}
			if ((this.aniId == 189 || this.aniId == 221) && this.tick > 4 && this.tick % 3 == 0 && this.target != null) {
				int sc = 38;
				if (this.aniId == 221 && Rand.nextInt(2) == 0) {
					sc = 138;
				}
				Effects.spawnEffectB((short)sc, 2, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.height / 4 * 3), this.facing, this.effectLayer);
			}

			if (this.caster != null && !Game.frozen) {
				int spawnX = this.originX - 20;
				if (this.facing == 0) {
					spawnX = this.originX + 20;
				}

				int ysc = 25;
				// Vertical spread is half the caster's height, or 25 when height is 0 or 1.
				if (this.caster.height > 1) {
					ysc = this.caster.height / 2;
				}

				final Particle p = new Particle(spawnX + Rand.spread(20), this.originY + Rand.spread(ysc));
				if (this.aniId == 221 && Rand.nextInt(2) == 0) {
					p.variant = 1;
				}
				this.effects.add(p);
			}
		}

		for (int i = 0; i < this.effects.size(); i++) {
			final Particle p = (Particle)this.effects.get(i);
			p.age++;
			// Dust particles last 4 ticks.
			if (p.age >= 4) {
				this.effects.remove(p);
				i--;
			}
		}
	}

	private void updateShotEffects() {
		if (this.tick >= 4) {
			if (this.caster != null) {
				// From tick 4 the caster jitters by a random offset about half the time; the
				// offset is cleared when the animation resolves.
				final int ss = Rand.nextInt(2);
				if (ss == 0) {
					this.caster.wobble = Rand.spread(2);
					this.wobble = this.caster.wobble;
				}
			}

			// One shot on every even tick from tick 4 until hitList is used up; each shot gets a
			// random kind from 0 to 5.
			if (this.tick % 2 == 0 && this.parIdx < this.hitList.size()) {
				final SpawnEntry se = (SpawnEntry)this.hitList.get(this.parIdx++);
				Fighter victim;
				if (se != null && (victim = Fighter.findByServerId((int)se.id, se.type)) != null) {
					Shot sh;
					(sh = this.aimShot(victim.posX - this.originX, victim.posY - this.caster.height / 2 - this.originY, new Shot())).kind = Rand.nextInt(6);
					this.effects.add(sh);
				}
			}
		}

		// Resolves only once duration is reached and all shots have landed; the return skips the
		// shot update loop.
		if (this.tick >= this.duration) {
			if (this.effects.size() == 0) {
				if (this.caster != null) {
					this.caster.wobble = 0;
				}
				this.resolveHits();
				return;
			}
		}

		for (int i = 0; i < this.effects.size(); i++) {
			final Shot shot = (Shot)this.effects.get(i);
			shot.advance();
			if (shot.elapsed >= shot.lifetime) {
				if (this.aniId == 49) {
					Effects.spawnEffectB((short)1, 0, shot.x, shot.y, this.facing, this.effectLayer);
				} else if (this.aniId == 50) {
					Effects.spawnEffectB((short)35, 0, shot.x, shot.y, this.facing, this.effectLayer);
				}

				Effects.spawnEffectB((short)93, 2, shot.x, shot.y, this.facing, this.effectLayer);
				this.effects.remove(shot);
				i--;
			}
		}
	}

	private void drawBlockEffects() {
		// Hits every 5 ticks while the target exists with positive height; aniId 33 uses hit type
		// 2, all others type 0.
		if (this.target != null && this.target.height > 0 && this.tick % 5 == 0) {
			int uu = 0;
			if (this.aniId == 33) {
				uu = 2;
				if (!this.targetGone(2)) {
					Effects.spawnEffectB((short)8, 0, this.target.posX, this.target.posY - this.target.height / 2, this.facing, this.effectLayer);
				}
			}
			this.hitTarget(uu, this.target);

			if (!this.targetGone(1)) {
				int j = 28;

				// Offset side follows the caster's moveDir rather than facing.
				if (this.caster.moveDir == 0) {
					j *= -1;
				}

				if (this.aniId == 176) {
					// aniId 176 shifts its effect back by recoil*8 and passes moveDir as the
					// direction.
					Effects.spawnEffectB((short)114, 0, this.caster.posX + j - (this.recoil << 3), this.caster.posY - this.caster.elevation - (this.caster.height / 3 << 1) + 5, (byte)this.caster.moveDir, this.effectLayer);
					Effects.spawnEffectB((short)10, 0, this.target.posX, this.target.posY - this.target.elevation - this.target.height / 2, this.facing, this.effectLayer);
				} else {
					Effects.spawnEffectB((short)25, uu, this.caster.posX + j, this.caster.posY - this.caster.elevation - (this.caster.height / 3 << 1) + 10, this.facing, this.effectLayer);
					Effects.spawnEffectB((short)93, 0, this.caster.posX + j, this.caster.posY - this.caster.elevation - (this.caster.height / 3 << 1) + 10, this.facing, this.effectLayer);
				}
			}
		}

		if (this.tick >= this.duration) {
			if (this.aniId == 176) {
				if (!this.targetGone(1)) {
					Effects.spawnEffectB((short)10, 0, this.target.posX, this.target.posY - this.target.elevation - this.target.height / 2, this.facing, this.effectLayer);
				}
			}

			this.resolveHits();
		}
	}

	private void drawAttackSequence() {
		// Ticks 0, 5, 10 and 15 push the target back by 6 and spawn effects; only tick 32 calls
		// hitTarget.
		if (this.tick < 20) {
			if ((this.tick % 5) == 0) {
				int j = 28;

				if (this.facing == 0) {
					j = -j;
				}

				if (!this.targetGone(2)) {
					AnimationBase.pushBack(-6, this.target);

					if (this.target.category == 1) {
						// A category-1 target is set to moveState 3 unless it is already in state
						// 4.
						if (this.target.moveState != 4) {
							this.target.moveState = 3;
						}
					}

					Effects.spawnEffectB((short)8, 0, this.target.posX, this.target.posY - this.caster.height / 2, this.facing, this.effectLayer);
				}

				if (!this.targetGone(1)) {
					Effects.spawnEffectB((short)25, 2, this.caster.posX + j, this.caster.posY - this.caster.elevation - (this.caster.height / 3 << 1) + 10, this.facing, this.effectLayer);
				}
			}
		}

		// Tick 20 starts the long effect 15 behind the origin before the tick-32 finishing hit.
		if (this.tick == 20) {
			int n = -15;

			if (this.facing == 0) {
				n = +15;
			}
			Effects.spawnEffectA((short)30, 0, this.originX + n, this.originY, 450, this.facing, this.effectLayer);
		}

		if (this.tick == 32) {
			// Tick 32 shakes the screen and applies the hit before any effect checks, so the hit
			// is applied even if the caster or target is gone.
			this.shakeScreen(5, 5, 10, true);
			this.hitTarget(2, this.target);

			int j = 28;
			if (this.facing == 0) {
				j = -j;
			}

			if (!this.targetGone(2)) {
				Effects.spawnEffectB((short)8, 0, this.target.posX, this.target.posY - this.caster.height / 2, this.facing, this.effectLayer);
			}

			if (!this.targetGone(1)) {
				Effects.spawnEffectB((short)25, 2, this.caster.posX + j, this.caster.posY - this.caster.elevation - (this.caster.height / 3 << 1) + 10, this.facing, this.effectLayer);
				Effects.spawnEffectB((short)54, 0, this.caster.posX + j, this.caster.posY - this.caster.elevation - (this.caster.height / 3 << 1) + 10, this.facing, this.effectLayer);
			}
		}

		if (this.tick >= this.duration) {
			this.resolveHits();
		}
	}
}
