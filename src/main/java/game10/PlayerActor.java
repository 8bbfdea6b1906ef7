/*
 * Extends PlayerEntity with grid movement, automatic actions and four scripted jump sequences tied
 * to GameScreen.boats. moveOnGrid turns the actor around tiles of type 1 onto a free perpendicular
 * tile, stops moves into other players' mounts in Config.mode 4, and, when standing still on a
 * rest tile, spirals outward to a tile of type 0 or 2. onSkillEffect picks a sequence in
 * pacifyTimer and seeds its target in pushVelocity/armor; updateScripted steps it each tick
 * through recoilX phases, and checkRelease ends it after 120 ticks. moveVertical periodically
 * fires equipOverride entries at nearby players of kind 1.
 */
package game10;

public class PlayerActor extends PlayerEntity {
	public ObjectList allInfo, partyInfo;
	public int originX, originY;
	public int frameIndex2 = 0;
	public int moveCount = 0;
	private int tickCounter, targetIndex, idleTimer;

	/**
	 * Six rows of three {x, y} pairs; this class only creates and clears it.
	 */
	public static short[][][] frameTable3;
	static {
		Static.regClass(32);
		cinitclone();
	}
	public static void cinitclone() {
		frameTable3 = new short[][][] {
				{{4 * 1, 11 * 1}, {16 * 1, 10 * 1}, {24 * 1, 10 * 1}},
				{{9 * 1, 9 * 1}, {16 * 1, 7 * 1}, {23 * 1, 8 * 1}},
				{{11 * 1, 9 * 1}, {20 * 1, 8 * 1}, {16 * 1, 7 * 1}},
				{{7 * 1, 9 * 1}, {15 * 1, 13 * 1}, {24 * 1, 10 * 1}},
				{{11 * 1, 11 * 1}, {16 * 1, 9 * 1}, {21 * 1, 12 * 1}},
				{{10 * 1, 11 * 1}, {17 * 1, 10 * 1}, {23 * 1, 12 * 1}}};
	}

	public PlayerActor() {
		allInfo = new ObjectList("MainPlayer.vecAllInfo");
		partyInfo = new ObjectList("MainPlayer.vecAllInfoParty");
		idleTimer = 0;
	}

	/**
	 * Runs only with no scripted sequence active (pacifyTimer 0). Looks one move ahead: type 1
	 * blocks, while 0 and 2 count as passable throughout.
	 */
	public final void moveOnGrid(boolean isAI) {
		if (pacifyTimer != 0) return;

		if (Game.tileMap.tileAt(x + moveDx, y + moveDy) == 1) {
			int index = Game.tileMap.tileIndex(x + moveDx, y + moveDy);

			// Moving vertically into a block tries a sidestep left, then right, needing both the
			// diagonal tile and the tile beside the current one passable; the index % columns
			// checks stop a sidestep from wrapping past the map's left or right edge.
			if (moveDy != 0) {
				if ((index % Game.tileMap.columns > 0) && (Game.tileMap.tileAt(x + moveDx - Config.tileStep, y + moveDy) == 0 || Game.tileMap.tileAt(x + moveDx - Config.tileStep, y + moveDy) == 2) && (Game.tileMap.tileAt(x + moveDx - Config.tileStep, y) == 0 || Game.tileMap.tileAt(x + moveDx - Config.tileStep, y) == 2)) {
					moveDx = -moveSpeed;
					moveDirection = 0;
					moveDy = 0;
				} else if ((index % Game.tileMap.columns < Game.tileMap.columns - 1) && (Game.tileMap.tileAt(x + moveDx + Config.tileStep, y + moveDy) == 0 || Game.tileMap.tileAt(x + moveDx + Config.tileStep, y + moveDy) == 2) && (Game.tileMap.tileAt(x + moveDx + Config.tileStep, y) == 0 || Game.tileMap.tileAt(x + moveDx + Config.tileStep, y) == 2)) {
					moveDx = moveSpeed;
					moveDirection = 2;
					moveDy = 0;
				} else moveDy = 0;
			} else if (moveDx != 0) {
				// Moving horizontally into a block tries up, then down, under the same two-tile
				// rule; horizontal motion is always dropped, so with neither side free the actor
				// stops.
				if (((Game.tileMap.tileAt(x + moveDx, y + moveDy - Config.tileStep) == 0 || Game.tileMap.tileAt(x + moveDx, y + moveDy - Config.tileStep) == 2) && (Game.tileMap.tileAt(x, y + moveDy - Config.tileStep) == 0 || Game.tileMap.tileAt(x, y + moveDy - Config.tileStep) == 2))) {
					moveDy = -moveSpeed;
					moveDirection = 1;
				} else if ((Game.tileMap.tileAt(x + moveDx, y + moveDy + Config.tileStep) == 0 || Game.tileMap.tileAt(x + moveDx, y + moveDy + Config.tileStep) == 2) && (Game.tileMap.tileAt(x, y + moveDy + Config.tileStep) == 0 || Game.tileMap.tileAt(x, y + moveDy + Config.tileStep) == 2)) {
					moveDy = moveSpeed;
					moveDirection = 3;
				}
				moveDx = 0;
			}

			// Resets the animation state when both sidesteps failed, unless actionState is 4.
			if (moveDx == 0 && moveDy == 0 && actionState != 4) actionState = 0;
		} else if (Config.mode == 4) {
			PlayerEntity t1 = this, t2;

			// Only an actor whose mount shares its id moves the mount, then tests it against each
			// other such player that PlayerEntity.isInView accepts with 50, 50.
			if (t1.mount != null && t1.id == t1.mount.id) {
				t1.mount.move(t1.moveDx, t1.moveDy);

				for (int i = 0; i < GameScreen.players.size(); i++) {
					if ((t2 = (PlayerEntity) GameScreen.players.get(i)) != t1 && t2.mount != null && t2.id == t2.mount.id && PlayerEntity.isInView(t2.x, t2.y, 50, 50)) {
						t2.mount.move(0, 0);

						// Cancels the move only when the mounts overlap and the actor heads toward
						// the other, e.g. moving right while left of it; moving away from an
						// overlap still works.
						if (RandomUtil.collides(t1.mount, t2.mount) && (
								(t1.moveDx > 0 && t1.x < t2.x) || (t1.moveDx < 0 && t1.x > t2.x) || (t1.moveDy > 0 && t1.y <= t2.y) || (t1.moveDy < 0 && t1.y > t2.y))) {
							if (t1.actionState != 4) actionState = 0;
							t1.moveDx = 0;
							t1.moveDy = 0;
							break;
						}
					}
				}
			}
		}

		if (moveDx == 0 && moveDy == 0) {
			int tileType = Game.tileMap.tileAt(x, y);

			if (Config.isRestTile(tileType)) {
				// search outward in widening circles for a walkable tile
				int baseRadius = 24;
				// The search works in thousandths: position * 1000 plus trig value * radius,
				// divided by 1000 to return to map units.
				int xx = x * 1000, yy = y * 1000;
				boolean found = false;
				int angle = 0, segment = 0;

				while (! found) {
					// Candidate points with a negative coordinate are skipped.
					if (xx + RandomUtil.cosDeg(angle) * baseRadius >= 0 && yy + RandomUtil.sinDeg(angle) * baseRadius >= 0) {
						int tile = Game.tileMap.tileAt((xx + RandomUtil.cosDeg(angle) * baseRadius) / 1000, (yy + RandomUtil.sinDeg(angle) * baseRadius) / 1000);

						if (tile == 0 || tile == 2) {
							x = (xx + RandomUtil.cosDeg(angle) * baseRadius) / 1000;
							y = (yy + RandomUtil.sinDeg(angle) * baseRadius) / 1000;
							stopMoving();
							found = true;
						}
					}

					// Steps of 44 degrees give 9 angles per ring (0 to 352) before the radius
					// grows by 24; the loop ends only once a tile of type 0 or 2 is found.
					angle += 44;
					if (angle >= 360) {
						angle = 0;
						baseRadius += 24;
					}
				}
			}
		}
	}

	/**
	 * Pins the destination to the current position so no walk continues; actionState 2 and 4
	 * survive.
	 */
	public void stopMoving() {
		moveDy = 0;
		moveDx = 0;
		destX = x;
		destY = y;
		if (actionState != 2 && actionState != 4) actionState = 0;
	}

	/**
	 * actionState 2 is kept by stopMoving and blocks the random retargeting in moveVertical.
	 */
	public final void onPacketSent(Color packet, ObjectList list) {
		moveTask = new PlayerState(packet, this, list);
		stopAt();
		actionState = 2;
	}

	/**
	 * Cancels currentGuild first when one is set, then queues an Action on skillFires.
	 */
	public void onPacketReceived(Color packet, ObjectList list) {
		if (currentGuild != null) currentGuild.cancel();
		skillFires.add(new Action(this, list, packet));
	}

	/**
	 * Every 75 frames offset by randomSeed, with a 1-in-3 chance, an actor with currentGuild set
	 * and actionState not 2 takes a random faceOffsets row as destination and does nothing else
	 * that call.
	 */
	public void moveVertical() {
		if ((Game.frame + randomSeed) % 75 == 0 && RandomUtil.randomInt(3) == 0 && actionState != 2 && currentGuild != null) {
			int t2 = RandomUtil.randomInt(PlayerEntity.faceOffsets.length);
			destX = PlayerEntity.faceOffsets[t2][0];
			destY = PlayerEntity.faceOffsets[t2][1];
			return;
		}

		idleTimer++;

		// After more than 80 calls with equipOverride set, the actor stops and fires at a nearby
		// kind-1 player; the timer resets even when none is in range.
		if (idleTimer > 80 && equipOverride != null) {
			idleTimer = 0;
			destX = x;
			destY = y;
			ObjectList list = new ObjectList();

			for (int i = 0; i < GameScreen.players.size(); i++) {
				PlayerEntity t2 = (PlayerEntity) GameScreen.players.get(i);

				if (PlayerEntity.distanceBetween(x, y, t2.x, t2.y) < Player.attackRange) {
					if (t2.kind == 1) {
						SpawnEntry t3;
						(t3 = new SpawnEntry(t2.id, t2.kind)).setOffset(t2.baseHp / 10, t2.realHp - t2.baseHp / 10, 0);
						list.add(t3);
						onPacketReceived(new Color((short) -1, equipOverride[targetIndex]), list);
						// targetIndex cycles through equipOverride, wrapping to 0 after the last
						// entry; only the first kind-1 player in range is used.
						targetIndex++;
						if (targetIndex >= equipOverride.length) targetIndex = 0;
						return;
					}
				}
			}
		}
	}

	/**
	 * Advances the active sequence one tick. Sequences 1 and 3 jump to the point in
	 * pushVelocity/armor, then take the boat entry with this id as mount; 2 and 4 jump, put the
	 * mount back on the map and walk to the point saved in facingDir/expGain. recoilX is the
	 * phase: 0 up to the end of the jump, 1 after.
	 */
	public final void updateScripted() {
		if (pacifyTimer == 1) {
			PlayerActor t2 = this;

			if (t2.recoilX == 0) {
				if (t2.actionState == 5) {
					// jumpOffset traces the arc over frameTick: 5, 10, 12, 12, then 5 less per
					// tick, e.g. 2 at frameTick 5; the jump ends at 6.
					if (t2.frameTick < 2) t2.jumpOffset = (t2.frameTick + 1) * 5;
					else if (t2.frameTick == 2 || t2.frameTick == 3) t2.jumpOffset = 12;
					else if (t2.frameTick > 3) t2.jumpOffset = 12 - (t2.frameTick - 3) * 5;

					if (t2.frameTick == 6) {
						// Lands exactly on the target, dropping any remainder left by the division
						// by 6 when the jump started.
						t2.x = t2.pushVelocity;
						t2.y = t2.armor;
						t2.destX = t2.x;
						t2.destY = t2.y;
						t2.jumpOffset = 0;
						t2.actionState = 0;
						t2.moveDx = 0;
						t2.moveDy = 0;
						t2.recoilX = 1;
						t2.setMoveSpeeds(3, 3);

						// Takes the first boat with this id as mount and deactivates it; with none
						// found the actor is removed.
						for (int i = 0; i < GameScreen.boats.size(); i++) {
							MapObject t3;
							if ((t3 = (MapObject) GameScreen.boats.get(i)).id == t2.id) {
								t3.active = false;
								t2.mount = t3;
								break;
							}
						}

						if (t2.mount == null) t2.onTimeout();
					}

					t2.facingState = 2;
					t2.moveDirection = 2;
				} else {
					t2.drawLayer++;

					// The jump starts within 48 of the target with no path left, or after more
					// than 40 ticks; each step covers a sixth of the gap, e.g. 60 pixels gives 10
					// per step.
					if (t2.pathData == null && (PlayerEntity.distanceBetween(t2.x, t2.y, t2.pushVelocity, t2.armor) <= 48 || t2.drawLayer > 40)) {
						t2.moveDx = (t2.pushVelocity - t2.x) / 6;
						t2.moveDy = (t2.armor - t2.y) / 6;
						t2.frameTick = 0;
						t2.actionState = 5;
						t2.facingState = 2;
						t2.moveDirection = 2;
						t2.drawLayer = 0;
					}
				}
			} else if (t2.recoilX == 1) {
				t2.drawLayer++;
				// After landing, walks 120 to the right at tick 20 and is removed at tick 50.
				if (t2.drawLayer == 20) t2.setTarget(t2.x + 120, t2.y);
				if (t2.drawLayer == 50) t2.onTimeout();
			}
		} else if (pacifyTimer == 2) {
			PlayerActor t2 = this;

			if (t2.recoilX == 0) {
				if (t2.actionState == 5) {
					// The jump lasts 5 ticks, then the actor walks at speed 7 back to the position
					// saved when the sequence began.
					if (t2.frameTick == 5) {
						t2.jumpOffset = 0;
						t2.actionState = 0;
						t2.moveDx = 0;
						t2.moveDy = 0;
						t2.recoilX = 1;
						t2.setMoveSpeeds(7, 7);
						t2.setTarget(t2.facingDir, t2.expGain);
					} else {
						if (t2.frameTick < 2) t2.jumpOffset = (t2.frameTick + 1) * 5;
						else if (t2.frameTick == 2 || t2.frameTick == 3) t2.jumpOffset = 12;
						else if (t2.frameTick > 3) t2.jumpOffset = 12 - (t2.frameTick - 3) * 5;
					}
				} else {
					if (t2.pathData == null) {
						t2.drawLayer++;

						// Jumps straight down 6 per tick once within 72, or after 10 ticks with no
						// path; the mount goes back on the map as the jump starts.
						if (PlayerEntity.distanceBetween(t2.x, t2.y, t2.pushVelocity, t2.armor) <= 72 || t2.drawLayer >= 10) {
							t2.moveDx = 0;
							t2.moveDy = 6;
							t2.frameTick = 0;
							t2.actionState = 5;
							t2.facingState = 2;
							t2.moveDirection = 2;

							if (t2.mount != null) {
								GameScreen.placeObject(t2.mount, true);
								t2.mount = null;
							}
						}
					}
				}
			} else if (t2.recoilX == 1) {
				// The sequence ends once the actor is within 48 of the saved position with no path
				// left.
				if (t2.pathData == null && PlayerEntity.distanceBetween(t2.x, t2.y, t2.facingDir, t2.expGain) <= 48) t2.pacifyTimer = 0;
			}
		} else if (pacifyTimer == 3) {
			PlayerActor t2 = this;

			if (t2.recoilX == 0) {
				if (t2.actionState == 5) {
					if (t2.frameTick < 2) t2.jumpOffset = (t2.frameTick + 1) * 5;
					else if (t2.frameTick == 2 || t2.frameTick == 3) t2.jumpOffset = 12;
					else if (t2.jumpOffset > 3) t2.jumpOffset = 12 - (t2.frameTick - 3) * 5;

					// Unlike sequence 1, the landing here leaves destX/destY unchanged.
					if (t2.frameTick == 6) {
						t2.x = t2.pushVelocity;
						t2.y = t2.armor;
						t2.jumpOffset = 0;
						t2.actionState = 0;
						t2.moveDx = 0;
						t2.moveDy = 0;
						t2.recoilX = 1;
						t2.setMoveSpeeds(3, 3);

						for (int i = 0; i < GameScreen.boats.size(); i++) {
							MapObject t3;
							if ((t3 = (MapObject) GameScreen.boats.get(i)).id == t2.id) {
								t3.active = false;
								t2.mount = t3;
								break;
							}
						}

						if (t2.mount == null) t2.onTimeout();
					}

					t2.facingState = 2;
					t2.moveDirection = 2;
				} else {
					t2.drawLayer++;

					// Same as sequence 1, but the jump starts within 72 rather than 48.
					if (t2.pathData == null && (PlayerEntity.distanceBetween(t2.x, t2.y, t2.pushVelocity, t2.armor) <= 72 || t2.drawLayer > 40)) {
						t2.moveDx = (t2.pushVelocity - t2.x) / 6;
						t2.moveDy = (t2.armor - t2.y) / 6;
						t2.frameTick = 0;
						t2.actionState = 5;
						t2.facingState = 2;
						t2.moveDirection = 2;
						t2.drawLayer = 0;
					}
				}
			} else if (t2.recoilX == 1) {
				t2.drawLayer++;
				if (t2.drawLayer == 20) t2.setTarget(t2.x + 120, t2.y);
				if (t2.drawLayer == 50) t2.onTimeout();
			}
		} else if (pacifyTimer == 4) {
			PlayerActor t2 = this;

			if (t2.recoilX == 0) {
				if (t2.actionState == 5) {
					if (t2.frameTick < 2) t2.jumpOffset = (t2.frameTick + 1) * 5;
					else if (t2.frameTick == 2 || t2.frameTick == 3) t2.jumpOffset = 12;
					else if (t2.jumpOffset > 3) t2.jumpOffset = 12 - (t2.frameTick - 3) * 5;

					if (t2.frameTick == 5) {
						t2.jumpOffset = 0;
						t2.actionState = 0;
						t2.moveDx = 0;
						t2.moveDy = 0;
						t2.recoilX = 1;
						t2.setMoveSpeeds(7, 7);
						t2.setTarget(t2.facingDir, t2.expGain);
					}
				} else {
					// Sequence 4 jumps upward at 12 per tick and waits on distance alone, with no
					// tick limit.
					if (t2.pathData == null && PlayerEntity.distanceBetween(t2.x, t2.y, t2.pushVelocity, t2.armor) <= 48) {
						t2.moveDx = 0;
						t2.moveDy = -12;
						t2.frameTick = 0;
						t2.actionState = 5;
						t2.facingState = 2;
						t2.moveDirection = 2;

						if (t2.mount != null) {
							GameScreen.placeObject(t2.mount, true);
							t2.mount = null;
						}
					}
				}
			} else if (t2.recoilX == 1) {
				if (t2.pathData == null && PlayerEntity.distanceBetween(t2.x, t2.y, t2.facingDir, t2.expGain) <= 48) t2.pacifyTimer = 0;
			}
		}

		// Counts every call whatever the sequence; checkRelease reads it.
		tickCounter++;
	}

	/**
	 * Starts sequence state (1 to 4) and resets the shared phase fields. For 1 and 3 the x, y
	 * arguments are ignored and the target comes from the boat with this id; for 2 and 4 the
	 * target is x, y, the current position is saved in facingDir/expGain, and the actor moves 80
	 * left of the target at its height.
	 */
	public final void onSkillEffect(byte state, int x, int y) {
		pacifyTimer = state;
		drawLayer = 0;
		pathData = null;
		recoilX = 0;
		pushVelocity = 0;
		armor = 0;
		tickCounter = 0;

		if (pacifyTimer == 1) {
			for (int i = 0; i < GameScreen.boats.size(); i++) {
				MapObject t2;
				if ((t2 = (MapObject) GameScreen.boats.get(i)).id == id) {
					// Shifts the boat's x by halfWidth against its direction: x 200, halfWidth 16,
					// moveDirection 2 gives 184, any other direction 216.
					pushVelocity = t2.x - (t2.moveDirection == 2 ? t2.halfWidth : (- t2.halfWidth));
					armor = t2.y;
					break;
				}
			}

			// A zero coordinate counts as no boat found, so the actor is removed and the sequence
			// cancelled.
			if (pushVelocity == 0 || armor == 0) {
				onTimeout();
				pacifyTimer = 0;
				return;
			} else {
				isHatAllowed();
				return;
			}
		} else if (pacifyTimer == 2) {
			pushVelocity = x;
			armor = y;
			facingDir = this.x;
			expGain = this.y;
			this.y = armor;
			this.x = pushVelocity - 80;
			// Builds a fresh mount; the boat entry with this id is then taken out of the list.
			mount = new MapObject(id, this.x, this.y, 0, (byte) facingState);
			mount.setFrames(idleFrames, guildBadge);
			collectTradeItems();

			for (int i = 0; i < GameScreen.boats.size(); i++) {
				MapObject t2;
				if ((t2 = (MapObject) GameScreen.boats.get(i)).id == id) {
					GameScreen.boats.remove(t2);
					break;
				}
			}

			setMoveSpeeds(3, 3);
			gravity = 4;
			return;
		} else if (pacifyTimer == 3) {
			for (int i = 0; i < GameScreen.boats.size(); i++) {
				MapObject t2;
				if ((t2 = (MapObject) GameScreen.boats.get(i)).id == id) {
					pushVelocity = t2.x - (t2.moveDirection == 2 ? t2.halfWidth : (- t2.halfWidth));
					armor = t2.y;
					break;
				}
			}

			if (pushVelocity == 0 || armor == 0) {
				onTimeout();
				pacifyTimer = 0;
				return;
			} else isHatAllowed();
		} else if (pacifyTimer == 4) {
			pushVelocity = x;
			armor = y;
			facingDir = this.x;
			expGain = this.y;
			this.y = armor;
			this.x = pushVelocity - 80;
			collectTradeItems();
			mount = new MapObject(id, this.x, this.y, 0, (byte) facingState);
			mount.setFrames(idleFrames, guildBadge);

			for (int i = 0; i < GameScreen.boats.size(); i++) {
				MapObject t2;
				if ((t2 = (MapObject) GameScreen.boats.get(i)).id == id) {
					GameScreen.boats.remove(t2);
					break;
				}
			}

			setMoveSpeeds(3, 3);
			gravity = 4;
		}
	}

	public void collectTradeItems() {
		destX = pushVelocity;
		destY = armor;
	}

	public void onTimeout() {
		removed = true;
	}

	/**
	 * Approach point is 24 left of the target and 12 less in y for sequence 1, 12 more for
	 * sequence 3.
	 */
	public void isHatAllowed() {
		if (pacifyTimer == 1) {
			destX = pushVelocity - 24;
			destY = armor - 12;
		} else if (pacifyTimer == 3) {
			destX = pushVelocity - 24;
			destY = armor + 12;
		}
	}

	public void setTarget(int x, int y) {
		destX = x;
		destY = y;
	}

	/**
	 * Outside mode 4, once a mounted actor passes 120 ticks: sequences 1 and 3 remove it, 2 and 4
	 * drop the mount and restore speed 7; pacifyTimer then resets.
	 */
	public final void checkRelease() {
		if (mount != null && Config.mode != 4 && tickCounter > 120) {
			if (pacifyTimer == 1 || pacifyTimer == 3) onTimeout();
			else if (pacifyTimer == 2 || pacifyTimer == 4) {
				setMoveSpeeds(7, 7);
				mount = null;
				tickCounter = 0;
			}
			pacifyTimer = 0;
		}
	}

	/**
	 * Offers GameScreen.toolButton only while Game.tileMap.isOpen() holds; otherwise no popup.
	 */
	public final ActionTrigger getPopupMenu() {
		if (Game.tileMap.isOpen()) return GameScreen.toolButton;
		return null;
	}

	public static void clears() { frameTable3 = null; }
}
