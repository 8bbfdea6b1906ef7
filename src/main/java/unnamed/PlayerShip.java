/*
 * A movable map character with its own drawing, update and interaction rules. The constructor sets
 * the frame size from GameData.mode and records the start position as the current, home and spawn
 * point. setStance picks an animation table and frame count for each action code. render chooses a
 * drawMode from party membership and clearedSlots, draws either the effect sheet, the sprite or a
 * pet's layers, and then hands drawMode to drawEffect. update moves the ship, takes queued
 * skillSlots entries into currentAction, and puts the ship back at spawn when no collision check
 * holds.
 */
package unnamed;

public final class PlayerShip extends Creature {

	public PlayerShip(short objectId, byte kind, String displayName, int x, int y) {
		new ObjectList("Other_Player.vecEffShip");
		this.frameHeight = 52;

		if(GameData.mode == 4) {
			this.setSize(4, 3);
			this.frameWidth = 100;
		} else {
			this.setSize(7, 7);
			this.frameWidth = 26;
		}

		this.kind = kind;
		this.displayName = displayName;
		this.objectId = objectId;
		this.x = x;
		this.y = y;
		// Home and spawn both start at the given point; update later copies spawn into home and
		// position when it resets the ship.
		this.homeX = x;
		this.homeY = y;
		this.spawnX = x;
		this.spawnY = y;
		this.stepCount = 0;
		this.frameIndex = RandomUtil.nextInt(frames.length);
		this.state = 0;
		this.holdTimer = 5;
		this.measureName();
	}

	public final void setStance(byte action) {
		// A zero width makes render, once a sprite is loaded, recompute frameWidth from the image
		// and frameHeight as ResourceLoader.frameHeight divided by frameCount, so the new table's
		// frame count takes effect.
		this.frameWidth = 0;
		this.action = action;
		switch (action) {
			case 0:
				this.frameCount = 5;
				this.animFrames = AnimSet.stand;
				break;
			case 1:
				this.frameCount = 7;
				this.animFrames = AnimSet.run;
				break;
			case 2:
				this.frameCount = 8;
				this.animFrames = AnimSet.attack;
				break;
			case 4:
				this.frameCount = 7;
				this.animFrames = AnimSet.cast;
				break;
			case 13:
				this.frameCount = 9;
				this.animFrames = ObjectSpawn.stunAnim;
				break;
			case 19:
				this.frameCount = 2;
				this.animFrames = AnimSet.sit;
				// Sitting also restarts effectTimer; render draws at effectTimer while state is 4
				// and the timer is not negative.
				this.effectTimer = 0;
				break;
			default:
				this.frameCount = 5;
				this.animFrames = AnimSet.idle;
		}
	}

   public final void render(Canvas canvas) {
		if(!this.visible) {
			return;
		}

		// drawMode starts as holdTimer. A party member with exactly this name sets it to 4, and a
		// match in clearedSlots sets 6, which wins because it is checked second.
		byte drawMode = this.holdTimer;
		int i;
		if(Player2.party.size() > 0) {
			i = 0;

			while(true) {
				if(i < Player2.party.size()) {
					if(((Friend)Player2.party.get(i)).name.compareTo(this.displayName) != 0) {
						++i;
						continue;
					}

					drawMode = 4;
					break;
				}

				break;
			}
      }

      if(Player2.clearedSlots.length > 0) {
			i = 0;

			while(i < Player2.clearedSlots.length) {
				if(this.objectId == Player2.clearedSlots[i]) {
					drawMode = 6;
				}

				++i;
			}
      }

      if(this.isFree()) {
			if(this.state == 4) {
				if(!this.ascended) {
					canvas.drawImage(Character.shadowImage, this.labelX + 1, this.labelY, 3);
					this.drawLabel(canvas, this.labelX, this.labelY - this.labelHeight);
				} else {
					if(GameData.mode != 4) {
						this.drawBack(canvas, this.x);
					}

               // The effect sheet row advances every 5 frames and wraps by its frameCount:
               // frameIndex 12 with 2 frames gives 12 / 5 = 2 and 2 % 2 = 0, the first row. The
               // drawn height is frameSize minus 2 plus swimOffset / 10.
               canvas.drawImage(BaseCanvas.effectSheet.image, 0, BaseCanvas.effectSheet.frameSize * (this.frameIndex / 5 % BaseCanvas.effectSheet.frameCount), BaseCanvas.effectSheet.frameX, BaseCanvas.effectSheet.frameSize - 2 + this.swimOffset / 10, 0, this.x - 4, this.y - this.nameOffset, 36);
				}
			} else {
				this.renderSprite(canvas, 0);
			}
		} else {
			Icon icon;
			if(this.action == 19) {
				if(this.state == 4) {
					if(this.effectTimer >= 0) {
						this.drawAt(canvas, this.x, 0, this.effectTimer);
					}

					icon = ResourceCache.get(this.spriteId, ResourceCache.spriteGroup, (short)1000);
					if(icon != null && icon.image != null) {
						canvas.drawImage(icon.image, 0, this.animFrames[this.state][this.frameIndex] * this.frameHeight, this.frameWidth, this.frameHeight, this.flip == 2? 2 : 0, this.x, this.y - this.nameOffset, 33);
					}
				}

				// After the sitting pose, nameOffset is cleared so the sprite code below draws at
				// y.
				this.nameOffset = 0;
			}

			if(this.state != 4) {
				Canvas target = canvas;
				Character self = this;
				if(this.animFrames != null) {
					Icon sprite = ResourceCache.get(self.spriteId, ResourceCache.spriteGroup, (short)1000);
					int row = self.state;
					// With a pet in state 1, and either mode 4 or a movement flag set, row 0 is
					// used instead of the state's row.
					if((GameData.mode == 4 || self.moveFlag != 0) && self.pet != null && self.state == 1) {
						row = 0;
					}

					// Row and frame are clamped before indexing: state 5 with a 3-row table falls
					// back to row 0, and an out-of-range frameIndex restarts at 0.
					if(row > self.animFrames.length - 1) {
						row = 0;
					}

					if(self.frameIndex > self.animFrames[row].length - 1) {
						self.frameIndex = 0;
					}

					Canvas shadowTarget = target;
					Character owner = self;
					if(self.spriteId != 999) {
						shadowTarget.drawImage(BaseCanvas.shadowImage, owner.x, owner.y - 3, 3);
					}

					if(sprite != null && sprite.image != null) {
						if(self.frameWidth <= 0 || self.frameHeight <= 0) {
							self.frameHeight = ResourceLoader.frameHeight(sprite.image.data) / self.frameCount;
							self.frameWidth = ResourceLoader.frameWidth(sprite.image.data);
						}

						i = self.y - self.nameOffset;
						// The ship's own frame is drawn unless mode 4 or moveFlag applies and the
						// pet carries the ship's objectId; in that case the pet's four draw calls
						// stand in for it.
						if((GameData.mode != 4 && self.moveFlag == 0) || self.pet == null || self.pet.objectId != self.objectId) {
							target.drawImage(sprite.image, 0, self.animFrames[row][self.frameIndex] * self.frameHeight, self.frameWidth, self.frameHeight, self.facing, self.x, i, 33);
						} else {
							self.pet.drawBase(target);
							self.pet.drawTop(target);
							self.pet.drawSide(target);
							self.pet.drawExtra(target);
						}
					}
				}
			}
		}

      this.drawEffect(canvas, drawMode, 0);
   }

	public final void update() {
		// In state 4 the only work is updateShip, and only while isFree holds, before the base
		// update.
		if(this.state == 4) {
			if(this.isFree()) {
				this.updateShip();
			}
		} else {
			if(this.moveFlag != 0) {
				this.updateTimers();
				if(this.state != 5) {
					this.chooseMoveAxis();
				}
			}

			this.checkTimeout();
			if(GameData.mode == 3) {
				this.updateIdle();
			}

			// An invisible ship re-sends its objectId on every 20th frame once the elapsed time,
			// divided by 1000 with integer division, exceeds 10: an elapsed 10999 gives 10 and
			// waits, while 11000 gives 11 and sends.
			if(!this.visible && Game.frameCounter % 20 == 0 && (Game.time - this.lastPing) / 1000L > 10L) {
				this.lastPing = Game.time;
				EventBus.get().send(this.objectId);
			}

			if(this.isFree()) {
				this.updateShip();
			} else {
				this.updateMovement(false);
				this.updateFacing();
				if(this.state != 2) {
					this.updateFall();
				}
			}

			// Queued actions run one at a time in order: the head of skillSlots becomes
			// currentAction, the action and route are reset, and the entry is removed.
			if(currentAction == null && this.skillSlots.size() > 0) {
				this.currentAction = (Action)this.skillSlots.get(0);
				this.resetAction();
				this.resetRoute();
				this.skillSlots.remove(0);
			}

			if(this.currentAction != null) {
				if(this.currentAction.done) {
					this.currentAction = null;
				} else if(RandomUtil.abs(this.x - this.homeX) < snapRange && RandomUtil.abs(this.y - this.homeY) < snapRange) {
					this.returnToSpawn();
					this.currentAction.tick();
				}
			}

			// If none of the three checks holds, the ship returns to spawn with zero velocity.
			// State goes to 0 unless it is 4, and the return skips super.update for this frame.
			if(Character.isBlocked(this) || Character.collides(this.homeX, this.homeY, this.frameWidth, this.frameHeight) || Character.collides(this.spawnX, this.spawnY, this.frameWidth, this.frameHeight)) {
				if(this.moveFlag == 0 && this.state != 2) {
					// A tile step is taken only when no movement is pending and state is not 2;
					// the tile is looked up at position plus velocity.
					this.prepareTileMove();
					this.setTile(Game.tileMap.getTile(this.x + this.velX, this.y + this.velY));
				}
			} else {
				this.homeX = this.spawnX;
				this.homeY = this.spawnY;
				this.x = this.homeX;
				this.y = this.homeY;
				this.velX = 0;
				this.velY = 0;
				if(this.state != 4) {
					this.state = 0;
				}

				return;
			}
		}

		super.update();
	}

	public final void performAction() {
		// kind 2 always shows the menu options. Otherwise dialogState 0, 1 and 2 choose the action
		// menu, the talk dialog or the leave dialog, and any other value does nothing.
		if(this.kind == 2) {
			this.showMenuOptions();
		} else if(this.dialogState == 0) {
			this.showActionMenu();
		} else if(this.dialogState == 1) {
			this.showDialog(Strings.labelTalk, true);
		} else if(this.dialogState == 2) {
			this.showDialog(Strings.labelLeave, true);
		}
	}

	public final void clearFocus() {
	   // Input is unlocked either way; the local player's target is cleared only when this ship
	   // controls it.
	   if(GameScreen.localPlayer.isControlledBy(this)) {
			Game.inputLocked = false;
			GameScreen.localPlayer.clearTarget();
		} else {
			Game.inputLocked = false;
		}
	}

	public final void onCommand(int command) {
		// While this ship controls the local player and the tile map is idle, every command
		// becomes a skill; otherwise only command 2 acts, through performAction.
		if(GameScreen.localPlayer.isControlledBy(this) && !Game.tileMap.isBusy()) {
			GameScreen.localPlayer.useSkill(command);
		} else {
			if(command == 2) {
				this.performAction();
			}

		}
	}
}
