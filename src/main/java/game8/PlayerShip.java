/*
 * Models a ship unit on the map and renders it each frame. The constructor places it and starts
 * its animation at a random frame. setAction swaps the animation table. draw picks a name layer,
 * then draws the cast or special animation, the sit overlay, or the normal sprite with its shadow.
 * update runs buffs, timers, movement and the action queue, and snaps the ship back to safeX/safeY
 * when it and both stored points are off screen. Key and interact input go first to the local
 * player's targeting and otherwise fall back to onInteract.
 */
package game8;

public final class PlayerShip extends PlayerUnit {

    public PlayerShip(short shipId, byte type, String playerName, int x, int y) {
        new ObjectList("Other_Player.vecEffShip");
        this.frameHeight = 52;
        // Collision.mode 4 uses a 4x3 frame grid 100 pixels wide; every other mode uses 7x7 at 26
        // pixels. frameHeight is 52 in both cases.
        if (Collision.mode == 4) {
            super.setFrameSize(4, 3);
            this.frameWidth = 100;
        } else {
            super.setFrameSize(7, 7);
            this.frameWidth = 26;
        }

        this.type = type;
        this.displayName = playerName;
        this.shipId = shipId;
        this.posX = x;
        this.posY = y;
        // lastX/lastY and safeX/safeY all start at the spawn point, so update's off-screen
        // snap-back returns the ship here until they are moved.
        this.lastX = x;
        this.lastY = y;
        this.safeX = x;
        this.safeY = y;
        this.hitCounter = 0;
        // Starts at a random index below frames.length, so ships created together do not animate
        // in step.
        this.frameTick = MathUtil.randomInt(this.frames.length);
        this.state = 0;
        // Layer 5 is the default name layer that draw passes to drawAt unless the party or
        // knownIds checks override it.
        this.layer = 5;
        this.initAppearance();
    }

    // picks the animation table and frame divisor for the given action
    public final void setAction(byte action) {
        // Zeroing frameWidth makes draw recompute frame width and height from the sprite sheet on
        // its next call, using the divisor chosen below.
        this.frameWidth = 0;
        this.action = action;
        switch (action) {
            case 0:
                this.frameDivisor = 5;
                this.animTable = AnimationSet.idle;
                return;
            case 1:
                this.frameDivisor = 7;
                this.animTable = AnimationSet.walk;
                return;
            case 2:
                this.frameDivisor = 8;
                this.animTable = AnimationSet.attack;
                return;
            case 4:
                this.frameDivisor = 7;
                this.animTable = AnimationSet.hurt;
                return;
            case 13:
                this.frameDivisor = 9;
                this.animTable = ObjectSpawn.defaultAnim;
                return;
            case 19:
                this.frameDivisor = 2;
                this.animTable = AnimationSet.sit;
                // Sitting restarts at sit frame 0; draw only shows the sit frame while sitFrame is
                // non-negative.
                this.sitFrame = 0;
                return;
            default:
                this.frameDivisor = 5;
                this.animTable = AnimationSet.defaultAnim;
        }
    }

    /**
     * Draws nothing while hidden; the name is drawn last through drawAt with the chosen layer.
     */
    public final void draw(Graphics g) {
        if (!this.visible) {
            return;
        }

        // party members and listed ship ids are drawn with a different layer
        byte nameLayer = this.layer;
        Friend friend;
        if (Player.party.size() > 0) {
            for (int i = 0; i < Player.party.size(); ++i) {
                if ((friend = (Friend) Player.party.get(i)).name.compareTo(this.displayName) == 0) {
                    nameLayer = 4;
                    break;
                }
            }
        }

        // This check runs after the party check and has no break, so a ship that is both a party
        // member and in knownIds gets layer 6.
        if (Player.knownIds.length > 0) {
            for (int i = 0; i < Player.knownIds.length; ++i) {
                if (this.shipId == Player.knownIds[i]) {
                    nameLayer = 6;
                }
            }
        }

        if (this.isAnimating()) {
            if (this.state == 4) {
                if (!this.casting) {
                    g.draw(Character.markerImage, this.effectX + 1, this.effectY, 3);
                    this.drawOverlay(g, this.effectX, this.effectY - this.effectOffsetY);
                } else {
                    if (Collision.mode != 4) {
                        this.drawShadow(g, this.posX);
                    }

                    // The cast sheet advances one frame every 5 ticks: frameTick 12 with
                    // frameCount 4 gives 12/5=2, 2%4=2, so source x is 2*frameSize. The width
                    // grows by one pixel per 10 points of castProgress.
                    g.draw(Art.castSheet.image, 0, this.frameTick / 5 % Art.castSheet.frameCount * Art.castSheet.frameSize, Art.castSheet.offsetY, Art.castSheet.frameSize - 2 + this.castProgress / 10, 0, this.posX - 4, this.posY - this.drawOffsetY, 36);
                }
            } else {
                this.drawSpecial(g, 0);
            }
        } else {
            if (this.action == 19) {
                Icon icon;
                if (this.state == 4) {
                    if (this.sitFrame >= 0) {
                        this.drawSitFrame(g, this.posX, 0, this.sitFrame);
                    }

                    if ((icon = ResourceCache.get(this.imageId, ResourceCache.sound, (short) 1000)) != null && icon.image != null) {
                        g.draw(icon.image, 0, this.animTable[this.state][this.frameTick] * this.frameHeight, this.frameWidth, this.frameHeight, this.flags == 2 ? 2 : 0, this.posX, this.posY - this.drawOffsetY, 33);
                    }
                }

                // Sitting resets drawOffsetY every frame, so the regular sprite below is drawn at
                // posY.
                this.drawOffsetY = 0;
            }

            if (this.state != 4) {
                Graphics target = g;
                Character self = this;
                if (this.animTable != null) {
                    Icon sprite = ResourceCache.get(self.imageId, ResourceCache.sound, (short) 1000);
                    int row = self.state;
                    // While the pet stands in for the ship (mode 4 or statusFlag set), state 1
                    // uses row 0.
                    if ((Collision.mode == 4 || self.statusFlag != 0) && self.pet != null && self.state == 1) {
                        row = 0;
                    }

                    // Clamping row and frameTick keeps both table lookups in range when state or
                    // tick outgrow the current animTable.
                    if (row > self.animTable.length - 1) {
                        row = 0;
                    }

                    if (self.frameTick > self.animTable[row].length - 1) {
                        self.frameTick = 0;
                    }

                    Graphics shadowTarget = target;
                    Character owner = self;
                    // imageId 999 gets no shadow.
                    if (self.imageId != 999) {
                        shadowTarget.draw(Art.shadow, owner.posX, owner.posY - 3, 3);
                    }

                    if (sprite != null && sprite.image != null) {
                        if (self.frameWidth <= 0 || self.frameHeight <= 0) {
                            // Frame height is the sheet height split by frameDivisor: a 364-pixel
                            // sheet with divisor 7 gives 52. Source y is then
                            // animTable[row][frameTick] * 52, so entry 3 gives 156.
                            self.frameHeight = ResourceLoader.getHeight(sprite.image.handle) / self.frameDivisor;
                            self.frameWidth = ResourceLoader.getWidth(sprite.image.handle);
                        }

                        int drawY = self.posY - self.drawOffsetY;
                        // When the pet shares this ship's shipId, its four draw calls replace the
                        // ship's own sprite.
                        if ((Collision.mode == 4 || self.statusFlag != 0) && self.pet != null && self.pet.shipId == self.shipId) {
                            self.pet.drawBack(g);
                            self.pet.drawHud(g);
                            self.pet.drawStatus(g);
                            self.pet.drawLabel(g);
                        } else {
                            target.draw(sprite.image, 0, self.animTable[row][self.frameTick] * self.frameHeight, self.frameWidth, self.frameHeight, self.facing, self.posX, drawY, 33);
                        }
                    }
                }
            }
        }

        this.drawAt(g, nameLayer, 0);
    }

    /**
     * State 4 only advances the special animation. Every other state runs buffs, timers, sync,
     * movement and the action queue before the base update.
     */
    public final void update() {
        Character self = this;
        if (this.state == 4) {
            if (this.isAnimating()) {
                this.updateSpecial();
            }
        } else {
            if (this.statusFlag != 0) {
                this.updateBuff();
                if (this.state != 5) {
                    // updateDeath runs only while statusFlag is set and state is not 5.
                    this.updateDeath();
                }
            }

            this.updateTimers();
            if (Collision.mode == 3) {
                this.syncMode();
            }

            // hidden ships ask the server for their info at most every ten seconds
            if (!this.visible && Game.frameCounter % 20 == 0 && (Game.time - this.lastSync) / 1000L > 10L) {
                // Stamping lastSync before the request restarts the window. Elapsed time is
                // integer-divided, so 10999 ms gives 10, which is not above 10, and the next
                // request needs at least 11000 ms.
                this.lastSync = Game.time;
                Network.getInstance().requestShipInfo(self.shipId);
            }

            if (this.isAnimating()) {
                this.updateSpecial();
            } else {
                this.updateIdle(false);
                this.updateMove();
                if (this.state != 2) {
                    this.updateFollow();
                }
            }

            // A queued Action is taken only when none is pending. It is prepared and loaded before
            // it is removed from the head of the queue.
            if (this.pendingAction == null && this.actionQueue.size() > 0) {
                this.pendingAction = (Action) this.actionQueue.get(0);
                this.prepareCommand();
                this.loadCommand();
                this.actionQueue.remove(0);
            }

            // A finished action is dropped. An unfinished one runs only while posX/posY are
            // strictly within rangeLimit of lastX/lastY on both axes; otherwise it waits.
            if (this.pendingAction != null) {
                if (this.pendingAction.done) {
                    this.pendingAction = null;
                } else if (MathUtil.abs(this.posX - this.lastX) < this.rangeLimit && MathUtil.abs(this.posY - this.lastY) < this.rangeLimit) {
                    this.beginAction();
                    this.pendingAction.run();
                }
            }

            // off screen: snap back to the last safe position
            if (!Character.isVisible(this) && !Character.isOnScreen(this.lastX, this.lastY, this.frameWidth, this.frameHeight) && !Character.isOnScreen(this.safeX, this.safeY, this.frameWidth, this.frameHeight)) {
                // Velocity is zeroed, and the return below skips super.update() for this frame.
                this.lastX = this.safeX;
                this.lastY = this.safeY;
                this.posX = this.lastX;
                this.posY = this.lastY;
                this.velX = 0;
                this.velY = 0;
                if (this.state != 4) {
                    this.state = 0;
                }

                return;
            } else {
                // When on screen with no statusFlag and state not 2, the path is cleared and the
                // position is taken from the tile at the next step, posX+velX, posY+velY.
                if (this.statusFlag == 0 && this.state != 2) {
                    this.clearPath();
                    this.setPosition(Game.tileMap.tileAt(this.posX + this.velX, this.posY + this.velY));
                }
            }
        }

        super.update();
    }

    public final void onInteract() {
        // type 2 takes precedence over interactType; interactType values other than 0, 1 and 2 do
        // nothing.
        if (this.type == 2) {
            this.interactPlayer();
        } else if (this.interactType == 0) {
            this.interactNpc();
        } else if (this.interactType == 1) {
            this.showMessage(Strings.msgGreet, true);
        } else if (this.interactType == 2) {
            this.showMessage(Strings.msgWait, true);
        }
    }

    public final void releaseTarget() {
        // Game.busy is cleared in both branches; the player's target is released only when it is
        // this ship.
        if (Renderer.player.isTargeting(this)) {
            Game.busy = false;
            Renderer.player.release();
        } else {
            Game.busy = false;
        }

    }

    public final void handleKey(int key) {
        // Keys go to the player while it targets this ship and the tile map is not blocked;
        // otherwise only key 2 triggers onInteract.
        if (Renderer.player.isTargeting(this) && !Game.tileMap.isBlocked()) {
            Renderer.player.useKey(key);
        } else if (key == 2) {
            this.onInteract();
        }
    }
}
