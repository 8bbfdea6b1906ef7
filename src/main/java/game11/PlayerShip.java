package game11;

public final class PlayerShip extends Walker {

    public PlayerShip(short id, byte kind, String name, int x, int y) {
        new ObjectList("Other_Player.vecEffShip");
        this.frameHeight = 52;
        // Mode 4 uses a different sprite sheet with 100-pixel frames. Every other mode uses
        // 26-pixel frames.
        if (Flags2.mode == 4) {
            this.setImageResource(4, 3);
            this.frameWidth = 100;
        } else {
            this.setImageResource(7, 7);
            this.frameWidth = 26;
        }
        this.kind = kind;
        this.name = name;
        this.serverId = id;

        this.posX = x;
        this.posY = y;

        this.targetX = x;
        this.targetY = y;
        this.spawnX = x;
        this.spawnY = y;
        this.waitTimer = 0;
        // A random starting frame keeps several idle ships from animating in step.
        this.frameIndex = Rand.nextInt(idleFrames.length);
        this.Walker_moveState = 0;
        this.badge = 5;

        this.resetSpawn();
    }

    /**
     * Clearing frameWidth makes draw() measure the frame size again from the image the next time
     * it draws.
     */
    public final void setState(byte state) {
        this.frameWidth = 0;
        this.state = state;
        switch (state) {
            case 0:
                this.frameSpeed = 5;
                this.animations = Anims.stand;
                break;
            case 1:
                this.frameSpeed = 7;
                this.animations = Anims.walk;
                break;
            case 2:
                this.frameSpeed = 8;
                this.animations = Anims.attack;
                break;
            case 4:
                this.frameSpeed = 7;
                this.animations = Anims.sit;
                break;
            case 13:
                this.frameSpeed = 9;
                this.animations = ObjectSpawn.frames;
                break;
            case 19:
                this.frameSpeed = 2;
                this.animations = Anims.dash;
                this.dashBoost = 0;
                break;
            default:
                this.frameSpeed = 5;
                this.animations = Anims.basic;
                break;
        }
    }

    public final void draw(Painter g) {
        if (!this.visible) {
            return;
        }
        byte badgeType = this.badge;
        if (Player.markedNames.size() > 0) {
            for (int i = 0; i < Player.markedNames.size(); i++) {
                EntityInfo ei;
                // A name on the marked list uses badge 4 in place of the ship's own badge.
                if ((ei = (EntityInfo) Player.markedNames.get(i)).name.compareTo(this.name) == 0) {
                    badgeType = 4;
                    break;
                }
            }
        }

        if (Player.markedIds.length > 0) {
            for (int i = 0; i < Player.markedIds.length; i++) {
                // An id match wins over a name match because it is checked later; the loop keeps
                // going after a match, with the same result.
                if (this.serverId == Player.markedIds[i]) {
                    badgeType = 6;
                }
            }
        }
        if (this.isDisplayed()) {
            if (this.Walker_moveState == 4) {
                if (!this.carrying) {
                    g.drawImage(Fighter.bodyImage, this.carryX + 1, this.carryY, 3);
                    this.drawShadow(g, this.carryX, this.carryY - this.carryOffset);
                } else {
                    if (Flags2.mode != 4) {
                        this.drawFootShadow(g, this.posX);
                    }
                    g.drawRegion(Assets.carryEffect.image, 0, (this.frameIndex / 5 % Assets.carryEffect.frameCount) * Assets.carryEffect.frameHeight, Assets.carryEffect.width, Assets.carryEffect.frameHeight - 2 + this.verticalSpeed / 10, 0, this.posX - 4, this.posY - this.frameOffset, 36);
                }
            } else {
                drawAll(g, 0);
            }
        } else {
            if (this.state == 19) {
                if (this.Walker_moveState == 4) {
                    if (this.dashBoost >= 0) {
                        drawWaiting(g, this.posX, 0, this.dashBoost);
                    }
                    ImageEntry entry = ResourceCache.get(this.imageId, ResourceCache.spriteGroup, (short) 1000);
                    if (entry != null && entry.image != null) {
                        g.drawRegion(entry.image, 0, this.animations[this.Walker_moveState][this.frameIndex] * this.frameHeight, this.frameWidth, this.frameHeight, this.lookDirection == 2 ? 2 : 0, this.posX, this.posY - this.frameOffset, 33);
                    }
                }
                this.frameOffset = 0;
            }
            if (this.Walker_moveState != 4) {
                Painter g2 = g;
                Fighter self = this;
                if (this.animations != null) {
                    ImageEntry entry = ResourceCache.get(self.imageId, ResourceCache.spriteGroup, (short) 1000);
                    int state = self.Walker_moveState;
                    /* a walking rider is drawn with the standing frames */
                    if ((Flags2.mode == 4 || self.routeMode != 0) && self.mount != null && self.Walker_moveState == 1) {
                        state = 0;
                    }

                    // Out-of-range states and frame indexes fall back to 0, so a shorter animation
                    // table never indexes past its end.
                    if (state > self.animations.length - 1) {
                        state = 0;
                    }
                    if (self.frameIndex > self.animations[state].length - 1) {
                        self.frameIndex = 0;
                    }

                    {
                        Painter g3 = g2;
                        Fighter s3 = self;
                        if (self.imageId != 999) {
                            g3.drawImage(Assets.shadowImage, s3.posX, s3.posY - 3, 3);
                        }
                    }

                    if (entry != null && entry.image != null) {
                        if (self.frameWidth <= 0 || self.frameHeight <= 0) {
                            // The sprite sheet is a vertical strip, so the frame height is the
                            // image height divided by frameSpeed.
                            self.frameHeight = ResourceLoader.getHeight(entry.image.handle) / self.frameSpeed;
                            self.frameWidth = ResourceLoader.getWidth(entry.image.handle);
                        }

                        int y = self.posY - self.frameOffset;
                        // When the mount has this ship's own server id, the mount's layers are
                        // drawn in place of the ship's frame.
                        if (!(Flags2.mode == 4 || self.routeMode != 0) || self.mount == null || self.mount.serverId != self.serverId) {
                            g2.drawRegion(entry.image, 0, self.animations[state][self.frameIndex] * self.frameHeight, self.frameWidth, self.frameHeight, self.facing, self.posX, y, 33);
                        } else {
                            self.mount.drawBody(g2);
                            self.mount.drawHead(g2);
                            self.mount.drawGear(g2);
                            self.mount.drawOverlay(g2);
                        }
                    }
                }
            }
        }
        drawBadge(g, badgeType, 0);
    }

    public final void update() {
        if (this.Walker_moveState == 4) {
            if (this.isDisplayed()) {
                this.stopMove();
            }
        } else {
            if (this.routeMode != 0) {
                this.tickMount();
                if (this.Walker_moveState != 5) {
                    this.steerTowardTarget();
                }
            }
            this.tickKnockback();
            if (Flags2.mode == 3) {
                this.moveVertical();
            }
            /* ask the server for this player's info at most every ten seconds */
            Fighter self = this;
            if (!self.visible) {
                if (Game.frameTick % 20 == 0) {
                    // The check runs only on every 20th tick and sends only when more than 10
                    // whole seconds have passed, so the server is asked at most once per ten
                    // seconds.
                    if ((Game.nowMillis - self.lastSyncTime) / 1000L > 10L) {
                        self.lastSyncTime = Game.nowMillis;
                        Network.getInstance().sendPlayerInfo(self.serverId);
                    }
                }
            }

            if (this.isDisplayed()) {
                this.stopMove();
            } else {
                this.advanceFrame(false);
                this.updateFacing();

                if (this.Walker_moveState != 2) {
                    this.tickAnimation();
                }
            }
            // Takes one queued action at a time and removes it from the queue only once it has
            // become current.
            if (this.currentAction == null && this.actionQueue.size() > 0) {
                this.currentAction = (Action) this.actionQueue.get(0);
                this.tickCasting();
                this.resetStale();
                this.actionQueue.removeAt(0);
            }

            if (this.currentAction != null) {
                if (this.currentAction.done) {
                    this.currentAction = null;
                } else if (Rand.abs(this.posX - this.targetX) < this.stepSize && Rand.abs(this.posY - this.targetY) < this.stepSize) {
                    this.returnToSpawn();
                    this.currentAction.execute();
                }
            }

            // When the ship, its target and its spawn point are all out of view, it jumps straight
            // to spawn and stops, skipping the rest of the movement update.
            if (!Fighter.isInView(this) && !Fighter.isAreaInView(this.targetX, this.targetY, this.frameWidth, this.frameHeight) && !Fighter.isAreaInView(this.spawnX, this.spawnY, this.frameWidth, this.frameHeight)) {
                this.targetX = this.spawnX;
                this.targetY = this.spawnY;
                this.posX = this.targetX;
                this.posY = this.targetY;
                this.velX = 0;
                this.velY = 0;
                if (this.Walker_moveState != 4) {
                    this.Walker_moveState = 0;
                }
                return;
            }
            if (this.routeMode == 0 && this.Walker_moveState != 2) {
                this.stepMovement();
                // The tile looked up is the one at the next position, so the tile under the ship's
                // next step takes effect.
                this.applyTile(Game.map.tileAt(this.posX + this.velX, this.posY + this.velY));
            }
        }
        super.update();
    }

    public final void onInteract() {
        if (this.kind == 2) {
            this.openStall();
            return;
        }
        // Kind 2 opens a stall. Otherwise talkMode 0 opens trade, and 1 and 2 reply with a busy or
        // away message.
        if (this.talkMode == 0) {
            this.openTradeMenu();
            return;
        }
        if (this.talkMode == 1) {
            this.showChat(Strings.busyReply, true);
            return;
        }
        if (this.talkMode == 2) {
            this.showChat(Strings.awayReply, true);
        }
    }

    public final void onDeselect() {
        if (GameScreen.localPlayer.isTarget(this)) {
            Game.targeting = false;
            GameScreen.localPlayer.clearTarget();
            return;
        }
        Game.targeting = false;
    }

    public final void onKey(int key) {
        // While this ship is the local player's target and the map is not busy, keys go to
        // targeting; otherwise key 2 interacts.
        if (GameScreen.localPlayer.isTarget(this) && !Game.map.isBusy()) {
            GameScreen.localPlayer.handleTargetKey(key);
            return;
        }
        if (key == 2) {
            onInteract();
        }
    }
}
