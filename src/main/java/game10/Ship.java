/*
 * Ship is a map actor for a ship. The constructor sets its speed, body size, positions and a
 * random starting frame. onStateChange maps a state code to a frame rate and an animation table.
 * drawCore chooses what to draw from direction, state and isOnScreen, and tags the name for party
 * members and path targets. tick runs each frame: animation, optional scripted movement, periodic
 * player refresh, queued actions, an off-view resync and free stepping, then hands off to
 * PlayerActor. onLoaded, onActivate and onHit respond when the ship is selected, activated or hit
 * from a slot.
 */
package game10;

public final class Ship extends PlayerActor {
	public Ship(short id, byte shipType, String name, int x, int y) {
		new ObjectList("Other_Player.vecEffShip");
		this.bodyHeight = 52;
		// Variant 4 uses speeds 4 and 3 with a 100-wide body. Every other variant uses 7 and 7
		// with a 26-wide body.
		if(Config.variant == 4) {
			this.setMoveSpeeds(4, 3);
			this.bodyWidth = 100;
		} else {
			this.setMoveSpeeds(7, 7);
			this.bodyWidth = 26;
		}

		this.shipType = shipType;
		this.displayName = name;
		this.id = id;
		// Home, start and last positions all begin at the spawn point, so the off-view resync in
		// tick finds no drift until the ship moves.
		this.homeX2 = x;
		this.homeY2 = y;
		this.startX = x;
		this.startY = y;
		this.lastX = x;
		this.lastY = y;
		this.frameTimer = 0;
		// A random idle frame keeps ships spawned together from animating in step.
		this.frameIndex3 = RandomUtil.nextInt(idleSeq.length);
		this.direction = 0;
		this.drawState = 5;
		// Runs after displayName is assigned because updateNameWidth measures it.
		this.updateNameWidth();
	}

	public final void onStateChange(byte state) {
		// A width of 0 makes drawCore recompute both body dimensions from the sprite image on its
		// next draw. The height becomes the image height divided by frameRate. For example, a
		// 260-high image in state 0 (rate 5) gives 52.
		this.bodyWidth = 0;
		this.state = state;
		switch(state) {
		case 0:
			this.frameRate = 5;
			this.animSet = AnimSets.idle;
			break;
		case 1:
			this.frameRate = 7;
			this.animSet = AnimSets.walk;
			break;
		case 2:
			this.frameRate = 8;
			this.animSet = AnimSets.attack;
			break;
		case 4:
			this.frameRate = 7;
			this.animSet = AnimSets.hurt;
			break;
		case 13:
			this.frameRate = 9;
			this.animSet = ObjectSpawn.atStart;
			break;
		case 19:
			this.frameRate = 2;
			this.animSet = AnimSets.special;
			this.weaponTier = 0;
			break;
		// Any state code without a case, such as 3, falls back to rate 5 with the standard table.
		default:
			this.frameRate = 5;
			this.animSet = AnimSets.standard;
		}

	}

	public final void drawCore(Canvas canvas) {
		if(this.cannotEnter) {
			byte tagState = this.drawState;
			// party members and path targets get their own name tag state
			if(Player.partyList.size() > 0) {
				for(int i = 0; i < Player.partyList.size(); ++i) {
					Player2 member;
					if((member = (Player2)Player.partyList.get(i)).name.compareTo(this.displayName) == 0) {
						tagState = 4;
						break;
					}
				}
			}

			// This runs after the party check, so a ship that is both a party member and on the
			// path ends up with tag 6.
			if(Player.pathCopy.length > 0) {
				for(int i = 0; i < Player.pathCopy.length; ++i) {
					if(this.id == Player.pathCopy[i]) {
						tagState = 6;
					}
				}
			}

			// When isOnScreen is true, only the direction-4 drawing or drawDying runs. The normal
			// body sprite is drawn in the else branch.
			if(this.isOnScreen()) {
				if(this.direction == 4) {
					if(!this.deathDone) {
						canvas.drawImage(PlayerEntity.sharedImage, this.fallStartX + 1, this.fallStartY, 3);
						this.drawBodyLayers(canvas, this.fallStartX, this.fallStartY - this.fallTime);
					} else {
						if(Config.variant != 4) {
							this.drawShadowAt(canvas, this.homeX2);
						}

						// The source row is frameIndex3 / 5 % frameCount * frameWidth. For
						// example, frameIndex3 12 with 4 frames gives row 2 * frameWidth. The
						// region height also grows by velocityY / 10.
						canvas.drawRegion(BaseCanvas.effectSheet.image, 0, this.frameIndex3 / 5 % BaseCanvas.effectSheet.frameCount * BaseCanvas.effectSheet.frameWidth, BaseCanvas.effectSheet.offsetX, BaseCanvas.effectSheet.frameWidth - 2 + this.velocityY / 10, 0, this.homeX2 - 4, this.homeY2 - this.jumpOffset, 36);
					}
				} else {
					this.drawDying(canvas, 0);
				}
			} else {
				if(this.state == 19) {
					if(this.direction == 4) {
						if(this.weaponTier >= 0) {
							this.drawWeaponItem(canvas, this.homeX2, 0, this.weaponTier);
						}

						Icon sprite;
						if((sprite = ResourceCache.load(this.groupId, ResourceCache.spriteGroup, (short)1000)) != null && sprite.image != null) {
							canvas.drawRegion(sprite.image, 0, this.animSet[this.direction][this.frameIndex3] * this.bodyHeight, this.bodyWidth, this.bodyHeight, this.moveDirection == 2?2:0, this.homeX2, this.homeY2 - this.jumpOffset, 33);
						}
					}

					// Cleared after the state-19 draw, so the body sprite below is drawn at homeY2
					// with no lift.
					this.jumpOffset = 0;
				}

				if(this.direction != 4) {
					if(this.animSet != null) {
						Icon sprite = ResourceCache.load(this.groupId, ResourceCache.spriteGroup, (short)1000);
						int row = this.direction;
						// With variant 4 or a running pacifyTimer, a mounted ship facing direction
						// 1 uses row 0.
						if((Config.variant == 4 || this.pacifyTimer != 0) && this.mount != null && this.direction == 1) {
							row = 0;
						}

						// Row and frame are pulled back to 0 when they exceed the current table,
						// which onStateChange may have just swapped for a shorter one.
						if(row > this.animSet.length - 1) {
							row = 0;
						}

						if(this.frameIndex3 > this.animSet[row].length - 1) {
							this.frameIndex3 = 0;
						}

						// groupId 999 draws no shadow.
						if(this.groupId != 999) {
							canvas.drawImage(BaseCanvas.shadowImage, this.homeX2, this.homeY2 - 3, 3);
						}

						if(sprite != null && sprite.image != null) {
							if(this.bodyWidth <= 0 || this.bodyHeight <= 0) {
								this.bodyHeight = ImageLoader.heightOf(sprite.image.handle) / this.frameRate;
								this.bodyWidth = ImageLoader.widthOf(sprite.image.handle);
							}

							int drawY = this.homeY2 - this.jumpOffset;
							// When the mount carries this ship's own id, the mount's four layers
							// are drawn in place of the body sprite.
							if((Config.variant == 4 || this.pacifyTimer != 0) && this.mount != null && this.mount.id == this.id) {
								this.mount.drawBase(canvas);
								this.mount.drawTop(canvas);
								this.mount.drawFront(canvas);
								this.mount.drawBack(canvas);
							} else {
								canvas.drawRegion(sprite.image, 0, this.animSet[row][this.frameIndex3] * this.bodyHeight, this.bodyWidth, this.bodyHeight, this.facingState, this.homeX2, drawY, 33);
							}
						}
					}
				}
			}

			// The name tag is drawn whenever cannotEnter holds, even when no sprite was loaded.
			this.drawNameTag(canvas, tagState, 0);
		}
	}

	public final void tick() {
		// Direction 4 only animates while on screen. It skips movement and actions but still
		// reaches super.tick.
		if(this.direction == 4) {
			if(this.isOnScreen()) {
				this.updateAnimation();
			}
		} else {
			if(this.pacifyTimer != 0) {
				this.updateScripted();
				if(this.direction != 5) {
					this.updateDestination();
				}
			}

			this.checkRelease();
			if(Config.variant == 3) {
				this.moveVertical();
			}

			// The check runs every 20 frames and needs more than 10 whole seconds since
			// sessionStart. For example, 10999 ms gives 10 and waits; 11000 ms gives 11, sends the
			// request and restarts the timer.
			if(!this.cannotEnter && Game.frameCount % 20 == 0 && (Game.nowMillis - this.sessionStart) / 1000L > 10L) {
				this.sessionStart = Game.nowMillis;
				HudPanel.getInstance().requestPlayer(this.id);
			}

			if(this.isOnScreen()) {
				this.updateAnimation();
			} else {
				// Off screen, frames advance without the full updateAnimation.
				this.advanceFrame(false);
				this.updateFacing();
				if(this.direction != 2) {
					this.updateHopping();
				}
			}

			// The next queued action starts only when none is active. The ship is stopped and its
			// spawn point loaded before the entry is removed from the queue.
			if(this.currentGuild == null && this.skillFires.size() > 0) {
				this.currentGuild = (Action)this.skillFires.get(0);
				this.stopAt();
				this.loadSpawnPoint();
				this.skillFires.removeAt(0);
			}

			if(this.currentGuild != null) {
				if(this.currentGuild.done) {
					this.currentGuild = null;
				} else if(RandomUtil.abs(this.homeX2 - this.startX) < this.moveSpeed && RandomUtil.abs(this.homeY2 - this.startY) < this.moveSpeed) {
					this.returnHome();
					this.currentGuild.execute();
				}
			}

			// When the ship and both its start and last positions are out of view, it snaps to the
			// last position and stops moving. The early return also skips super.tick for this
			// frame.
			if(!PlayerEntity.isVisible(this) && !PlayerEntity.isInView(this.startX, this.startY, this.bodyWidth, this.bodyHeight) && !PlayerEntity.isInView(this.lastX, this.lastY, this.bodyWidth, this.bodyHeight)) {
				this.startX = this.lastX;
				this.startY = this.lastY;
				this.homeX2 = this.startX;
				this.homeY2 = this.startY;
				this.moveDx = 0;
				this.moveDy = 0;
				if(this.direction != 4) {
					this.direction = 0;
				}

				return;
			}

			// Free stepping runs only when no script is active and direction is not 2. tryStep
			// receives the tile at the next position.
			if(this.pacifyTimer == 0 && this.direction != 2) {
				this.settleIfNear();
				this.tryStep(Game.TileMap.tileAt(this.homeX2 + this.moveDx, this.homeY2 + this.moveDy));
			}
		}

		super.tick();
	}

	public final void onLoaded() {
		// shipType 2 always opens the name menu. Otherwise the stance decides, and stances other
		// than 0–2 do nothing.
		if(this.shipType == 2) {
			this.showNameMenu();
		} else if(this.stance == 0) {
			this.openPartyMenu();
		} else if(this.stance == 1) {
			this.showChat(Strings.neutralReply, true);
		} else if(this.stance == 2) {
			this.showChat(Strings.hostileReply, true);
		}
	}

	public final void onActivate() {
		// Game.consumed is cleared in both branches. getSkillFxId is only called on a target the
		// player can attack.
		if(GameScreen.player.canAttackTarget(this)) {
			Game.consumed = false;
			GameScreen.player.getSkillFxId();
		} else {
			Game.consumed = false;
		}
	}

	public final void onHit(int slot) {
		// A slot is used only on an attackable target while the tile map is not blocked. Otherwise
		// slot 2 falls back to the onLoaded interaction.
		if(GameScreen.player.canAttackTarget(this) && !Game.TileMap.isBlocked()) {
			GameScreen.player.useSlot(slot);
		} else if(slot == 2) {
			this.onLoaded();
		}

	}
}
