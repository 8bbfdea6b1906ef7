/*
 * Drives a set of scripted attack animations one frame at a time. Each attack method reads the
 * inherited tick counter and, at fixed tick values, moves the owner and target, shows screen
 * sprites, starts shakes, and adds or ages entries in two effect lists. Every method has the same
 * shape. While the attack is still running (tick below stepScale or effects still pending, and the
 * owner not idle) it plays its choreography; otherwise it settles the owner and calls applyHits.
 * The fields carry state from one tick to the next, and most steps test for an exact tick value,
 * so a method must be called once per tick with tick rising by one.
 */
package game4;

public final class BattleScene extends Effect {
	/**
	 * Next entry of EntityList to shoot at in the volley and barrage attacks. It only ever rises,
	 * so each listed entry gets one round, and once it passes the end the random spread takes
	 * over.
	 */
	private int spawnIndex;
	/**
	 * Character that the choreography lifts, turns and shows hit sprites on; it is dereferenced
	 * without a null check in every attack.
	 */
	private Character target;
	/**
	 * Short-lived items that are aged and dropped each tick: Bullets in swoop, dive and pierce,
	 * Particles in the other attacks. The cast must match the attack that filled the list.
	 */
	private ObjectList effects;
	/**
	 * Particles marking the owner's copies in volley and barrage, each a point that shots are also
	 * fired from; in the rush's mode 213 it holds the afterimage trail instead.
	 */
	private ObjectList effects2;
	private int counter;
	/**
	 * Amount added to the target's jumpOffset on the current tick of a throw; it falls by 2 each
	 * tick.
	 */
	private int bounceSpeed;

	/**
	 * Swoop: opening blows at ticks 5 and 10, a throw launched at tick 21, the owner closing in
	 * from tick 24 and pinning the target in the air after tick 26, then further blows at ticks
	 * 37, 42 and 47.
	 */
	private void attackSwoop() {
		if (tick < stepScale && !isIdle(3)) {
			Bullet b;
			// Every bullet is updated. On the tick after its start age it is snapped onto the
			// target with its offsets cleared, and it is dropped once its age passes startAge +
			// 10. After a removal i is stepped back, so the next pass reads the same index again.
			for (int i = 0; i < effects.size(); i++) {
				b = (Bullet)effects.get(i);
				
				b.update();
				if (b.age == b.startAge + 1) {
					b.offsetX = 0;
					b.offsetY = 0;
					
					b.x = target.posX;
					b.y = target.posY;
				}
				if (b.age > b.startAge + 10) {
					effects.remove(b);
					i--;
				}
			}

			if (tick <= stepScale) {
				if (tick == 21) {
					bounceSpeed = 12;
				}

				// the target is thrown up and slowed down each tick
				if (tick >= 21 && tick <= 26) {
					// Starting at 12 on tick 21, the steps 12, 10, 8, 6, 4 and 2 raise the target
					// by 42 over ticks 21 to 26; the pin below then overrides the height with 45.
					target.jumpOffset += bounceSpeed;
					bounceSpeed -= 2;
				}

				// From tick 27 the owner is locked to the target's row with no horizontal speed.
				// Both are held in the air, the owner at 40 and the target at 45.
				if (tick > 26) {
					bounceSpeed = 0;
					applyTurn(-1, target);
					owner.posY = target.posY;
					owner.velX = 0;
					owner.jumpOffset = 40;
					target.jumpOffset = 45;
				}

				else if (tick == 24) {
					// On tick 24 the owner aims at a point 10 units beside the target, on the side
					// chosen by side, and takes a quarter of the gap as its speed. For example,
					// owner at 100, target at 200 and side 2 give 190 - 100 = 90, and integer
					// division yields a velX of 22.
					applyTurn(-1, target);
					int td = target.posX - 10;
					if (side == 0) {
						td = target.posX + 10;
					}

					int d = td - owner.posX;
					owner.velX = d / 4;
				}

				else if (tick >= 22) {
					// Ticks 22, 23, 25 and 26 only refresh the turn on the target; tick 21 gets no
					// turn from this chain.
					applyTurn(-1, target);
				}
			}

			// Ticks 5 and 37 share the blow sprites, but only tick 5 also calls applyTurn. The
			// horizontal offset is negated when side is 0.
			if (tick == 5 || tick == 37) {
				setTimedShake(5, 5, 10, true);

				if (tick == 5) {
					applyTurn(0, target);
				}

				int d = 20;
				if (side == 0) {
					d = -20;
				}

				GameScreen.showSprite((short) 10, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
				GameScreen.showSprite((short) 16, 1, owner.posX + d, owner.posY - owner.jumpOffset - owner.height / 2 - 10 + 5, side, anchor);
			}

			// Ticks 10 and 42 split the same way, with the owner's sprite placed 30 out and 10
			// lower than on tick 5.
			if (tick == 10 || tick == 42) {
				if (tick == 10) {
					applyTurn(0, target);
				}

				int d = 30;
				if (side == 0) {
					d = -30;
				}

				GameScreen.showSprite((short) 10, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
				GameScreen.showSprite((short) 16, 2, owner.posX + d, owner.posY - owner.jumpOffset - owner.height / 2 + 5, side, anchor);
			}

			if (tick == 47) {
				int d = 20;
				if (side == 0) {
					d = -20;
				}

				GameScreen.showSprite((short) 19, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
				GameScreen.showSprite((short) 16, 1, owner.posX + d, owner.posY - owner.jumpOffset - owner.height / 2 - 10 + 5, side, anchor);
			}

			// Tick 12 passes an extra 300 to showSprite and ignores jumpOffset for the owner.
			if (tick == 12) {
				GameScreen.showSprite((short) 30, 0, owner.posX, owner.posY - owner.height / 2, 300, side, anchor);
			}

			// Tick 22 places the owner's sprite from originX rather than owner.posX. It also adds
			// a bullet built by fitToBounds from the target's offset to the origin, which the loop
			// above snaps onto the target on its next age step.
			if (tick == 22) {
				setTimedShake(5, 5, 10, true);

				int d = 20;
				if (side == 0) {
					d = -20;
				}

				applyTurn(0, target);
				GameScreen.showSprite((short) 19, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
				GameScreen.showSprite((short) 16, 1, originX + d, owner.posY - owner.jumpOffset - owner.height / 2 - 10 + 5, side, anchor);
				
				b = fitToBounds(target.posX - originX, target.posY - originY, new Bullet());
				effects.add(b);
			}
		} else {
			// Wind-down: unless the owner is idle, its speed and height are cleared before
			// applyHits. This branch runs on every tick once the choreography has ended.
			if (!isIdle(1)) {
				owner.velX = 0;
				owner.jumpOffset = 0;
			}
			applyHits();
		}
	}
	
	/**
	 * Dive: the swoop's throw and pin compressed into ticks 1 to 14, with blows on ticks 8 and 12
	 * and the bullet added on tick 1. Modes 183 and 215 change the bullet and the second owner
	 * sprite.
	 */
	private void attackDive() {
		if (tick < stepScale && !isIdle(3)) {
			Bullet b;
			for (int i = 0; i < effects.size(); i++) {
				b = (Bullet)effects.get(i);
				
				b.update();
				if (b.age == b.startAge + 1) {
					b.offsetX = 0;
					b.offsetY = 0;
					// Modes 183 and 215 lift the bullet by 4 and keep it until startAge + 8
					// instead of startAge + 6.
					if (mode == 183 || mode == 215) {
						b.offsetY = -4;
					}
					
					b.x = target.posX;
					b.y = target.posY;
				}
				
				if (mode == 183 || mode == 215) {
					if (b.age > b.startAge + 7) {
						effects.remove(b);
						i--;
					}
				} else {
					if (b.age > b.startAge + 5) {
						effects.remove(b);
						i--;
					}
				}
			}

			if (tick <= 14) {
				if (tick == 1) {
					bounceSpeed = 12;
				}

				// Same throw as the swoop, shifted earlier: 42 units of rise over ticks 1 to 6,
				// the pin from tick 7, and the approach speed set on tick 4.
				if (tick >= 1 && tick <= 6) {
					target.jumpOffset += bounceSpeed;
					bounceSpeed -= 2;
				}

				if (tick > 6) {
					bounceSpeed = 0;
					applyTurn(-1, target);
					owner.posY = target.posY;
					owner.velX = 0;
					owner.jumpOffset = 40;
					target.jumpOffset = 45;
				}

				else if (tick == 4) {
					applyTurn(-1, target);
					int td = target.posX - 10;
					if (side == 0) {
						td = target.posX + 10;
					}

					int d = td - owner.posX;
					owner.velX = d / 4;
				}

				else if (tick >= 2) {
					applyTurn(-1, target);
				}
			}

			if (tick == 8 || tick == 12) {
				setTimedShake(5, 5, 10, true);
				applyTurn(1, target);

				int d = 20;
				if (side == 0) {
					d = -20;
				}

				// ft picks the frame of sprite 16: -1 in mode 183 and 1 otherwise. Mode 215 draws
				// sprite 135 in its place.
				int ft = 1;
				if (mode == 183) {
					ft = -1;
				}

				GameScreen.showSprite((short) 10, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
				GameScreen.showSprite((short) 108, 2, owner.posX + d, owner.posY - owner.jumpOffset - owner.height / 2 - 10 + 5, side, anchor);
				if (mode == 215) {
					GameScreen.showSprite((short) 135, 0, owner.posX + d, owner.posY - owner.jumpOffset - owner.height / 2 - 5 + 5, side, anchor);
				} else {
					GameScreen.showSprite((short) 16, ft, owner.posX + d, owner.posY - owner.jumpOffset - owner.height / 2 - 10 + 5, side, anchor);
				}
			}

			if (tick == 1) {
				b = fitToBounds(target.posX - originX, target.posY - originY, new Bullet());
				effects.add(b);
			}
		} else {
			if (!isIdle(1)) {
				owner.velX = 0;
				owner.jumpOffset = 0;
			}
			applyHits();
		}
	}

	/**
	 * Pierce: like the dive, but the owner is hidden from tick 1. The bullet gets offsetY -4 on
	 * its first age step and is never re-snapped to the target; it is dropped at startAge + 8.
	 */
	private void attackPierce() {
		if (tick < stepScale && !isIdle(3)) {
			Bullet b;
			for (int i = 0; i < effects.size(); i++) {
				b = (Bullet)effects.get(i);
				
				b.update();
				if (b.age == b.startAge + 1) {
					b.offsetX = 0;
					b.offsetY = -4;
				}
				
				if (b.age > b.startAge + 7) {
					effects.remove(b);
					i--;
				}
			}

			if (tick <= 14) {
				if (tick == 1) {
					bounceSpeed = 12;
				}

				if (tick >= 1 && tick <= 6) {
					target.jumpOffset += bounceSpeed;
					bounceSpeed -= 2;
				}

				if (tick > 6) {
					bounceSpeed = 0;
					applyTurn(-1, target);
					owner.posY = target.posY;
					owner.velX = 0;
					owner.jumpOffset = 40;
					target.jumpOffset = 45;
				}

				else if (tick == 4) {
					applyTurn(-1, target);
					int td = target.posX - 10;
					if (side == 0) {
						td = target.posX + 10;
					}

					int d = td - owner.posX;
					owner.velX = d / 4;
				}

				else if (tick >= 2) {
					applyTurn(-1, target);
				}
			}

			if (tick == 8 || tick == 12) {
				setTimedShake(5, 5, 10, true);
				applyTurn(1, target);

				int d = 20;
				if (side == 0) {
					d = -20;
				}

				int ft = 0;

				GameScreen.showSprite((short) 10, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
				GameScreen.showSprite((short) 108, 2, owner.posX + d, owner.posY - owner.jumpOffset - owner.height / 2 - 10 + 5, side, anchor);
			}

			if (tick == 1) {
				// The wind-down branch shows the owner again only when isIdle(1) is false.
				owner.hidden = true;

				// fitToBounds receives no horizontal offset, and the bullet is then placed
				// directly on the target.
				b = fitToBounds(0, target.posY - originY, new Bullet());
				b.x = target.posX;
				b.y = target.posY;
				effects.add(b);
				
				int o = side == 0 ? 5 : -5;
				GameScreen.showSprite((short) 170, 0, owner.posX + o, owner.posY + 22, side, anchor);
			}
		} else {
			if (!isIdle(1)) {
				owner.velX = 0;
				owner.jumpOffset = 0;
				owner.hidden = false;
			}
			applyHits();
		}
	}
	
	/**
	 * Volley: copies of the owner appear on ticks 5, 10 and 15, then from tick 18 every third tick
	 * fires a round from the owner and each copy. It keeps running past stepScale until effects is
	 * empty, and stops at once when isIdle(1) is true.
	 */
	private void attackVolley() {
		if (!(tick >= stepScale && effects.size() == 0) && !isIdle(1)) {
			if (tick == 5) {
				int d = 30;
				// Here side 2, not side 0, flips the copy offsets. The first copy lands 30 to one
				// side, and the next two land 10 to the other side, 35 above and 35 below.
				if (side == 2) {
					d = -30;
				}
				Particle p = new Particle(owner.posX + d, owner.posY);
				effects2.add(p);
			}

			if (tick == 10) {
				int d = -10;
				if (side == 2) {
					d = 10;
				}
				Particle p = new Particle(owner.posX + d, owner.posY - 35);
				effects2.add(p);
			}

			if (tick == 15) {
				int d = -10;
				if (side == 2) {
					d = 10;
				}
				Particle p = new Particle(owner.posX + d, owner.posY + 35);
				effects2.add(p);
			}

			// Shots fire on ticks 18, 21, 24 and so on, but the shake is restarted on every tick
			// from 18, whether or not a shot fires.
			if (tick >= 18) {
				if (tick % 3 == 0) {
					// spawnIndex is consumed even when the cell or its character is missing, so
					// such an entry costs a round without a shot.
					if (spawnIndex < EntityList.size()) {
						// one listed target per shot, fired from the owner and every copy
						Cell c = (Cell)EntityList.get(spawnIndex);
						spawnIndex++;
						if (c != null) {
							Character t = Character.findById((int) c.x, c.y);
							if (t != null) {
								// fd is 2 when the target lies to the owner's right and 0
								// otherwise; it is passed as a byte to showSprite together with
								// the target's id and kind.
								int fd = 0; if (owner.posX < t.posX) fd = 2;
								int d = 12;
								if (side == 0) {
									d = -12;
								}
								int ft = 2;
								if (mode == 182) ft = 3;

								// The shot starts two thirds of the owner's height up, then 10
								// lower. For example, height 60 gives (60 / 3) << 1 = 40, so y is
								// posY - jumpOffset - 30.
								GameScreen.showSprite((short) 13, ft, owner.posX + d, owner.posY - owner.jumpOffset - (owner.height / 3 << 1) + 10, t.id, t.kind, (byte)fd, anchor);

								// Copies fire from their own point, shifted a further 20 with the
								// sign set by side 2 and raised by half the owner's height.
								int o = -20; if (side == 2) o = 20;
								for (int n = 0; n < effects2.size(); n++) {
									Particle p = (Particle)effects2.get(n);
									GameScreen.showSprite((short) 13, ft, p.x + d + o, p.y - owner.height / 2, t.id, t.kind, (byte)fd, anchor);
								}
							}
						}
						
					} else {
						// no targets left: random shots ahead
						int d = 12;
						if (side == 0) {
							d = -12;
						}
						
						int ft = 0;
						if (mode == 182) ft = 3;
						
						// Each shooter fires on its own only when MathUtil.chance(3) returns 0.
						// The aim point is 120 along headingOffset plus MathUtil.nextInt jitter,
						// and this x, y pair takes the place of the target id and kind in the
						// showSprite call.
						if (MathUtil.chance(3) == 0) {
							int fd = owner.posX + d + headingOffset * 120 + MathUtil.nextInt(20);
							int fe = owner.posY - owner.jumpOffset - (owner.height / 3 << 1) + 10 - owner.height / 2 + MathUtil.nextInt(80);
							GameScreen.showSprite((short) 13, (byte)ft, owner.posX + d, owner.posY - owner.jumpOffset - (owner.height / 3 << 1) + 10, fd, fe, side, anchor);
						}
						
						for (int i = 0; i < effects2.size(); i++) {
							Particle p = (Particle)effects2.get(i);
							
							if (MathUtil.chance(3) == 0) {
								int o = -20; if (side == 2) o = 20;
								int fd = p.x + d + o + headingOffset * 120 + MathUtil.nextInt(20);
								int fe = p.y - owner.height / 2 + MathUtil.nextInt(80);
								GameScreen.showSprite((short) 13, (byte)ft, p.x + d + o, p.y - owner.height / 2, fd, fe, side, anchor);
							}
						}
					}
				}

				setTimedShake(15, 5, 10, true);
			}

			// Copies only age here and are never removed, so they stay for the whole attack.
			for (int i = 0; i < effects2.size(); i++) {
				Particle p = (Particle)effects2.get(i);
				p.age++;
			}

			// effects entries are dropped once their age reaches 3.
			for (int i = 0; i < effects.size(); i++) {
				Particle p = (Particle)effects.get(i);
				p.age++;

				if (p.age >= 3) {
					effects.remove(p);
					i--;
				}
			}
		} else {
			// Unlike the melee attacks, nothing on the owner is reset before applyHits.
			applyHits();
		}
	}

	/**
	 * Barrage: the volley performed with the owner in the air, with every shot drawn using frame
	 * 4.
	 */
	private void attackBarrage() {
		if (!(tick >= stepScale && effects.size() == 0) && !isIdle(1)) {
			if (tick < 4) {
				// Ticks 0 to 3 move the owner 7 per unit of headingOffset against its heading and
				// raise it by 20, 17, 14 and 11, 62 in all. It is then held at 60 with no speed
				// until three ticks before stepScale.
				owner.velX = -(headingOffset * 7);
				owner.jumpOffset += 20 - tick * 3;
			} else if (tick < stepScale - 3) {
				owner.jumpOffset = 60;
				owner.velX = 0;
			} else {
				// The landing divides the height by 3 each tick and snaps it to 0 at 10 or below:
				// 60, then 20, then 6, then 0.
				if (owner.jumpOffset <= 10) {
					owner.jumpOffset = 0;
				}
				if (owner.jumpOffset != 0) {
					owner.jumpOffset /= 3;
				}
			}

			// Copies spawn relative to the owner's current height, so they appear in the air
			// beside it.
			if (tick == 5) {
				int d = 40;
				if (side == 2) {
					d = -40;
				}
				Particle p = new Particle(owner.posX + d, owner.posY - owner.jumpOffset);
				effects2.add(p);
			}

			if (tick == 10) {
				int d = 15;
				if (side == 2) {
					d = -15;
				}
				Particle p = new Particle(owner.posX + d, owner.posY - owner.jumpOffset - 45);
				effects2.add(p);
			}

			if (tick == 15) {
				int d = 15;
				if (side == 2) {
					d = -15;
				}
				Particle p = new Particle(owner.posX + d, owner.posY - owner.jumpOffset + 45);
				effects2.add(p);
			}

			if (tick >= 18) {
				if (tick % 3 == 0) {
					if (spawnIndex < EntityList.size()) {
						Cell c = (Cell)EntityList.get(spawnIndex);
						spawnIndex++;
						if (c != null) {
							Character t = Character.findById((int) c.x, c.y);
							if (t != null) {
								int fd = 0; if (owner.posX < t.posX) fd = 2;
								int d = 12;
								if (side == 0) {
									d = -12;
								}
								int ft = 0;

								GameScreen.showSprite((short) 13, 4, owner.posX + d, owner.posY - owner.jumpOffset - (owner.height / 3 << 1) + 10, t.id, t.kind, (byte)fd, anchor);

								int o = -20; if (side == 2) o = 20;
								for (int n = 0; n < effects2.size(); n++) {
									Particle p = (Particle)effects2.get(n);
									
									GameScreen.showSprite((short) 13, 4, p.x + d + o, p.y - owner.height / 2, t.id, t.kind, (byte)fd, anchor);
								}
							}
						}

					} else {
						// The random spread is skipped while Game.paused is true, but the shake is
						// still restarted.
						if (Game.paused == false) {
							int d = 12;
							if (side == 0) {
								d = -12;
							}
							
							int ft = 0;
							
							if (MathUtil.chance(3) == 0) {
								int fd = owner.posX + d + headingOffset * 120 + MathUtil.nextInt(20);
								int fe = owner.posY - owner.jumpOffset - (owner.height / 3 << 1) + 10 - owner.height / 2 + MathUtil.nextInt(80);
								GameScreen.showSprite((short) 13, 4, owner.posX + d, owner.posY - owner.jumpOffset - (owner.height / 3 << 1) + 10, fd, fe, side, anchor);
							}
							
							for (int i = 0; i < effects2.size(); i++) {
								Particle p = (Particle)effects2.get(i);
								
								if (MathUtil.chance(3) == 0) {
									int o = -20; if (side == 2) o = 20;
									int fd = p.x + d + o + headingOffset * 120 + MathUtil.nextInt(20);
									int fe = p.y - owner.height / 2 + MathUtil.nextInt(80);
									GameScreen.showSprite((short) 13, 4, p.x + d + o, p.y - owner.height / 2, fd, fe, side, anchor);
								}
							}
						}
					}
				}

				setTimedShake(15, 5, 10, true);
			}

			for (int i = 0; i < effects2.size(); i++) {
				Particle p = (Particle)effects2.get(i);
				p.age++;
			}

			for (int i = 0; i < effects.size(); i++) {
				Particle p = (Particle)effects.get(i);
				p.age++;

				if (p.age >= 3) {
					effects.remove(p);
					i--;
				}
			}
		} else {
			applyHits();
		}
	}
	
	/**
	 * Dash: the owner is hidden from tick 12 to 20, reappears 220 units across on tick 16 facing
	 * the other way, runs back on ticks 21 to 26, and lands the hit effect on tick 29.
	 */
	private void attackDash() {
		if (tick < stepScale && !isIdle(1)) {
			if (tick >= 12 && tick <= 20) {
				owner.hidden = true;
				// While the owner is hidden, Player.positionSet is cleared for the local player;
				// it is set again from tick 27, when the run stops.
				if (owner == GameScreen.localPlayer) {
					Player.positionSet = false;
				}
			} else {
				owner.hidden = false;	
			}

			// jump to the other side and turn around
			if (tick == 16) {
				// The owner moves the full 220 in the direction side points (negative for side 0),
				// and this spot becomes the new originX. side then flips 0 to 2 and any other
				// value to 0, and is copied to moveDir so later offsets and the run are mirrored.
				int d = 220;
				if (side == 0) {
					d = -220;
				}

				owner.posX += d;
				originX = owner.posX;
				side = (byte)(side == 0 ? 2 : 0);
				owner.moveDir = side;
			}

			if (tick == 12) {
				Effect.setAnimation(-10, target);

				int d = 20;
				if (side == 0) {
					d = -20;
				}

				GameScreen.showSprite((short) 0, 0, owner.posX + d, owner.posY - owner.height / 2 + 2, side, anchor);
			}

			if (tick == 29) {
				setTimedShake(5, 5, 10, true);
				applyTurn(2, target);

				int d = 20;
				if (side == 0) {
					d = -20;
				}

				// The hit sprite on the target is skipped when isIdle(2) is true; the owner's
				// sprite is drawn regardless.
				if (!isIdle(2)) {
					GameScreen.showSprite((short) 8, 0, target.posX, target.posY - target.height / 2, side, anchor);
				}
				GameScreen.showSprite((short) 0, 0, owner.posX + d, owner.posY - owner.height / 2 + 2, side, anchor);
			}

			// On ticks 21 to 26 the owner runs at four times dashSpeed toward the new side. It
			// drops a trail particle half a step behind on even ticks, or on every tick in mode
			// 35.
			if (tick > 20) {
				if (tick < 27) {
					if (side == 0) {
						owner.velX = -(owner.dashSpeed << 2);
					} else {
						owner.velX = owner.dashSpeed << 2;
					}

					if (tick % 2 == 0 || mode == 35) {
						Particle f = new Particle(owner.posX - owner.velX / 2, owner.posY);
						effects.add(f);
					}
				} else {
					if (owner == GameScreen.localPlayer) {
						Player.positionSet = true;
					}
					owner.velX = 0;
				}

				// Trail particles age on every tick after 20 and are removed when age / 2 reaches
				// 3, that is at age 6.
				for (int i = 0; i < effects.size(); i++) {
					Particle d = (Particle)effects.get(i);
					d.age++;

					if (d.age / 2 >= 3) {
						effects.remove(d);
						i--;
					}
				}
			}
		} else {
			applyHits();
			
			// The local player's input is enabled again on every tick of the wind-down.
			if (owner == GameScreen.localPlayer) {
				GameScreen.setInputEnabled(true);
			}
		}
	}

	/**
	 * Rush: the dash timeline moved earlier (hidden 4 to 11, jump on 7, run 12 to 17, hit on 20),
	 * with the end test checked first. isIdle(1) ends the attack at once, and in mode 213 it also
	 * waits for effects2 to empty so the afterimages can finish.
	 */
	private void attackRush() {
		if ((tick >= stepScale && (mode != 213 || effects2.size() == 0))|| isIdle(1)) {
			applyHits();
			
			if (owner == GameScreen.localPlayer) {
				GameScreen.setInputEnabled(true);
			}
		} else {
			if (tick >= 4 && tick <= 11) {
				owner.hidden = true;
				if (owner == GameScreen.localPlayer) {
					Player.positionSet = false;
				}
			} else {
				owner.hidden = false;	
			}

			// jump to the other side and turn around
			if (tick == 7) {
				int d = 220;
				if (side == 0) {
					d = -220;
				}

				owner.posX += d;
				originX = owner.posX;
				side = (byte)(side == 0 ? 2 : 0);
				owner.moveDir = side;
			}

			if (tick == 3) {
				Effect.setAnimation(-10, target);

				int d = 20;
				if (side == 0) {
					d = -20;
				}

				GameScreen.showSprite((short) 0, 0, owner.posX + d, owner.posY - owner.height / 2 + 2, side, anchor);
			}

			if (tick == 20) {
				setTimedShake(5, 5, 10, true);
				applyTurn(2, target);

				int d = 20;
				if (side == 0) {
					d = -20;
				}

				if (!isIdle(2)) {
					GameScreen.showSprite((short) 8, 0, target.posX, target.posY - target.height / 2, side, anchor);
					GameScreen.showSprite((short) 108, 5, target.posX, target.posY - target.height / 2, side, anchor);
				}
				if (!isIdle(1)) {
					GameScreen.showSprite((short) 0, 0, owner.posX + d, owner.posY - owner.height / 2 + 2, side, anchor);
					// Modes 181 and 213 add sprite 119 placed 10 units out, with frame 3 for mode
					// 213 and frame 0 for mode 181.
					if (mode == 181 || mode == 213) {
						int rd = 10;
						if (side == 0) {
							rd = -10;
						}

						GameScreen.showSprite((short) 119, (mode == 213 ? 3 : 0), owner.posX + rd, owner.posY - owner.height / 2 + 2, side, anchor);
					}
				}
			}

			if (tick > 11) {
				if (tick < 18) {
					if (side == 0) {
						owner.velX = -(owner.dashSpeed << 2);
					} else {
						owner.velX = owner.dashSpeed << 2;
					}

					if (tick % 2 == 0 || mode == 35) {
						Particle f = new Particle(owner.posX - owner.velX / 2, owner.posY);
						effects.add(f);
					}

					if (!isIdle(1)) {
						GameScreen.showSprite((short) 109, 0, owner.posX, owner.posY + 5, side, anchor);
					}

					// In mode 213 each running tick leaves an afterimage with frame (tick - 12) /
					// 2, clamped below shadowLayer.stepScale; for example, tick 17 gives frame 2.
					if (mode == 213) {
						Particle p = new Particle(owner.posX, owner.posY + 2);
						p.frame = (tick - 12) / 2;
						if (p.frame >= shadowLayer.stepScale) {
							p.frame = shadowLayer.stepScale - 1;
						}
						effects2.add(p);
					}
				} else {
					if (owner == GameScreen.localPlayer) {
						Player.positionSet = true;
					}
					owner.velX = 0;
				}

				for (int i = 0; i < effects.size(); i++) {
					Particle d = (Particle)effects.get(i);
					d.age++;

					if (d.age / 2 >= 3) {
						effects.remove(d);
						i--;
					}
				}
				if (mode == 213) {
					// Afterimages age on every tick after 11 and are removed by index once their
					// age reaches 5.
					for (int i = 0; i < effects2.size(); i++) {
						Particle d = (Particle)effects2.get(i);
						d.age++;

						if (d.age >= 5) {
							effects2.removeAt(i);
							i--;
						}
					}
				}
			}
		}
	}

	/**
	 * Burst: velX is deltaX on ticks 0 and 1, -deltaX on ticks 2 to 4, then 0. At tick ==
	 * stepScale an impact sprite is shown around limitX, limitY with random jitter. Hits are
	 * applied on that tick when stepScale is at least 4, otherwise on tick 4, so a short burst
	 * still lands after its back-step.
	 */
	private void attackBurst() {
		if (!isIdle(1)) {
			if (tick < 2) {
				owner.velX = deltaX;
			} else if (tick < 5) {
				owner.velX = -deltaX;
			} else {
				owner.velX = 0;
			}
		}

		if (tick == stepScale) {
			if (!isIdle(1)) {
				owner.velX = 0;
			}
			
			// Mode 144 uses sprite 11 with a tighter jitter and turns the target; other modes use
			// sprite 1.
			if (mode == 144) {
				GameScreen.showSprite((short) 11, 0, limitX + MathUtil.nextInt(5), limitY + MathUtil.nextInt(10), side, anchor);
				applyTurn(0, target);
			} else {
				GameScreen.showSprite((short) 1, 0, limitX + MathUtil.nextInt(15), limitY + MathUtil.nextInt(15), side, anchor);	
			}
			
			if (stepScale >= 4) {
				if (!isIdle(1)) {
					owner.velX = 0;
				}
				applyHits();
			}
		}

		if (stepScale < 4) {
			if (tick == 4) {
				if (!isIdle(1)) {
					owner.velX = 0;
				}
				applyHits();
			}
		}
	}
	
	/**
	 * Retreat: velX is speedX on ticks 0 and 1 and -speedX after that until stepScale. From then
	 * on every tick stops the owner, shows the mode's impact sprite near limitX, limitY and calls
	 * applyHits.
	 */
	private void attackRetreat() {
		if (!isIdle(1)) {
			if (tick < 2) {
				owner.velX = speedX;
			} else {
				owner.velX = -speedX;
			}
		}

		if (tick >= stepScale) {
			if (!isIdle(1)) {
				owner.velX = 0;
			}
			
			// Mode 149 uses sprite 8 and mode 143 uses sprite 11, both turning the target; any
			// other mode gets sprite 1 with a wider jitter.
			if (mode == 149) {
				GameScreen.showSprite((short) 8, 0, limitX + MathUtil.nextInt(5), limitY + MathUtil.nextInt(10), side, anchor);
				applyTurn(0, target);
			} else {
				if (mode == 143) {
					GameScreen.showSprite((short) 11, 0, limitX + MathUtil.nextInt(5), limitY + MathUtil.nextInt(10), side, anchor);
					applyTurn(0, target);
				} else {
					GameScreen.showSprite((short) 1, 0, limitX + MathUtil.nextInt(15), limitY + MathUtil.nextInt(15), side, anchor);	
				}
			}
			
			applyHits();
		}
	}

}
