/*
 * Drives a character in the world whose position, animation and queued attacks are advanced frame
 * by frame. Its name and id are matched against the local party and team lists to pick a draw
 * layer. The constructor places it at a spawn point, which also starts as its movement target and
 * is where it is reset when neither it, its target nor its spawn is in view. update moves it,
 * takes pending attacks one at a time and pings the server while hidden. draw renders it from the
 * same state value, and state 4 takes a separate path in both. onSpawn picks an action by kind and
 * interactMode, and handleKey falls back to it.
 */
package game4;

public final class PlayerCharacter extends Enemy {

    public PlayerCharacter(short id, byte kind, String displayName, int posX, int posY) {
        new ObjectList("Other_Player.vecEffShip");
        super.frameHeight = 52;
        // Mode 4 uses a 100-pixel frame width and setSize(4, 3); every other mode uses a 26-pixel
        // width and setSize(7, 7).
        if (Config3.mode == 4) {
            super.setSize(4, 3);
            super.frameWidth = 100;
        } else {
            super.setSize(7, 7);
            super.frameWidth = 26;
        }
        this.kind = kind;
        this.displayName = displayName;
        this.id = id;
        this.posX = posX;
        this.posY = posY;
        // Target and spawn both start at the initial position, so the character has no movement
        // pending and has a point to be reset to.
        super.targetX = posX;
        super.targetY = posY;
        super.spawnX = posX;
        super.spawnY = posY;
        this.spawnDelay = 0;
        // Starting at a random tick staggers the animation phase between characters created
        // together.
        super.animTick = MathUtil.randomInt(frameSeq.length);
        this.state = 0;
        this.drawLayer = 5;
        computeNameWidth();
    }

    /**
     * Sets the frame count and frame table for the state and zeroes frameWidth, which makes draw
     * derive both frame dimensions from the loaded image on its next call. Unlisted states fall
     * back to five DEFAULT frames. State 19 also resets pendingIndex to 0, the index draw passes
     * to drawEffect.
     */
    public final void setState(byte state) {
        frameWidth = 0;
        this.stateId = state;
        switch (state) {
            case 0: // '\0'
                frameCount = 5;
                animFrames = AnimState.STAND;
                break;
            case 1: // '\001'
                frameCount = 7;
                animFrames = AnimState.WALK;
                break;
            case 2: // '\002'
                frameCount = 8;
                animFrames = AnimState.ATTACK;
                break;
            case 4: // '\004'
                frameCount = 7;
                animFrames = AnimState.HURT;
                break;
            case 13: // '\r'
                frameCount = 9;
                animFrames = Stance.SKILL;
                break;
            case 19: // '\023'
                frameCount = 2;
                animFrames = AnimState.DIE;
                pendingIndex = 0;
                break;
            default:
                frameCount = 5;
                animFrames = AnimState.DEFAULT;
                break;
        }
    }

    public final void draw(Graphics g) {
        if (!super.visible) return;

        // The layer defaults to drawLayer, which the constructor sets to 5. A party name match
        // changes it to 4 and a team id match to 6, and the team check wins because it runs
        // second.
        byte layer = this.drawLayer;

        // Party members and team members are drawn on their own layers
        if (Player.party.size() > 0) {
            for (int i = 0; i < Player.party.size(); i++) {
                Actor obj = (Actor) Player.party.get(i);
                if (obj.name.compareTo(displayName) == 0) {
                    layer = 4;
                    break;
                }
            }
        }

        if (Player.teamIds.length > 0) {
            for (int i = 0; i < Player.teamIds.length; i++) {
                if (super.id == Player.teamIds[i]) {
                    layer = 6;
                }
            }
        }

        if (isTargetable()) {
            if (this.state == 4) {
                if (!super.showEffect) {
                    // In state 4 without showEffect only a shadow and a bar are drawn. With
                    // showEffect the name tag (except in mode 4) and an animated bubble frame are
                    // drawn.
                    g.drawImage(Character.shadowSprite, super.barX + 1, super.barY, 3);
                    drawBar(g, super.barX, super.barY - super.barOffset);
                } else {
                    if (Config3.mode != 4) {
                        drawNameTag(g, super.posX);
                    }
                    // The bubble sheet row advances every five ticks and wraps at its frame count.
                    // For example, animTick 12 with 4 frames gives 12 / 5 = 2 and 2 % 4 = 2, so
                    // the source y is 2 * frameHeight. flyOffset / 10 is added to the drawn
                    // height.
                    g.drawRegion(BaseHandler.bubbleSheet.image, 0,
                                 super.animTick / 5 % BaseHandler.bubbleSheet.frameCount * BaseHandler.bubbleSheet.frameHeight,
                                 BaseHandler.bubbleSheet.frameWidth, BaseHandler.bubbleSheet.frameHeight - 2 + super.flyOffset / 10, 0,
                                 super.posX - 4, super.posY - super.effectOffset, 36);
                }
            } else {
                drawFigure(g, 0);
            }
        } else {
            // While not targetable, state 19 draws the pending effect. In state 4 it also draws a
            // frame from sheet 1000, mirrored when direction is 2. effectOffset is then cleared,
            // so the body below is drawn at the unshifted y.
            if (super.stateId == 19) {
                if (this.state == 4) {
                    if (super.pendingIndex >= 0) {
                        drawEffect(g, super.posX, 0, super.pendingIndex);
                    }
                    ImageRef deadImageRef;
                    if ((deadImageRef = Resources.load(super.spriteId, Resources.defaultSheet, (short) 1000)) != null && deadImageRef.image != null) {
                        g.drawRegion(deadImageRef.image, 0, animFrames[this.state][animTick] * frameHeight, super.frameWidth, super.frameHeight, super.direction == 2 ? 2 : 0, super.posX, super.posY - super.effectOffset, 33);
                    }
                }
                super.effectOffset = 0;
            }

            if (this.state != 4) {
                if (animFrames != null) {
                    ImageRef imageRef = Resources.load(super.spriteId, Resources.defaultSheet, (short) 1000);
                    int row = this.state;
                    // Walking while mounted uses the standing row
                    if ((Config3.mode == 4 || super.mountPhase != 0) && super.mount != null && this.state == 1) {
                        row = 0;
                    }
                    // Both indexes are guarded: a state beyond the frame table falls back to row
                    // 0, and a tick past the end of its row restarts at 0, so tick 8 on an 8-entry
                    // row becomes 0.
                    if (row > animFrames.length - 1) {
                        row = 0;
                    }
                    if (animTick > animFrames[row].length - 1) {
                        animTick = 0;
                    }
                    // Sprite id 999 is drawn without the ground shadow.
                    if (super.spriteId != 999) {
                        g.drawImage(BaseHandler.groundShadow, super.posX, super.posY - 3, 3);
                    }
                    if (imageRef != null && imageRef.image != null) {
                        // Zero dimensions, as left by setState, are derived from the image. A
                        // sheet 260 pixels tall with frameCount 5 gives frames 52 high, each as
                        // wide as the sheet.
                        if (frameWidth <= 0 || frameHeight <= 0) {
                            frameHeight = ImageLoader.heightOf(imageRef.image.source) / frameCount;
                            frameWidth = ImageLoader.widthOf(imageRef.image.source);
                        }
                        int drawY = super.posY - super.effectOffset;
                        // By Java precedence this reads: (mode is not 4 and mountPhase is 0) or
                        // there is no mount or the mount has another id. Only otherwise does the
                        // mount draw itself instead of the sprite, in base, body, rider, front
                        // order.
                        if (Config3.mode != 4 && super.mountPhase == 0 || super.mount == null || super.mount.id != super.id) {
                            g.drawRegion(imageRef.image, 0, animFrames[row][animTick] * frameHeight, frameWidth, frameHeight, super.flip, super.posX, drawY, 33);
                        } else {
                            super.mount.drawBase(g);
                            super.mount.drawBody(g);
                            super.mount.drawRider(g);
                            super.mount.drawFront(g);
                        }
                    }
                }
            }
        }
        // The overlay is drawn on every visible path, using the layer chosen above.
        drawOverlay(g, layer, 0);
    }

    public final void update() {
        // State 4 only advances its frame while targetable and skips all movement, attacks and the
        // view check.
        if (this.state == 4) {
            if (isTargetable()) {
                updateFrame();
            }
        } else {
            // updateState and moveToTarget run only while mountPhase is non-zero, and movement is
            // also skipped in state 5.
            if (super.mountPhase != 0) {
                updateState();
                if (this.state != 5) {
                    moveToTarget();
                }
            }
            checkTimeout();
            if (Config3.mode == 3) {
                moveVertical();
            }

            // Ping the server at most every ten seconds while hidden
            if (!super.visible && Game.frameCount % 20 == 0 && (Game.time - super.lastPingTime) / 1000L > 10L) {
                super.lastPingTime = Game.time;
                NetClient.get().sendPing(super.id);
            }

            if (isTargetable()) {
                updateFrame();
            } else {
                updateMovement(false);
                updateFacing();
                if (this.state != 2) {
                    updateKnockback();
                }
            }

            // Attacks run one at a time. The queue head becomes current before it is removed, and
            // movement stops and the spawn point is reloaded as it starts.
            if (super.currentAttack == null && super.pendingAttacks.size() > 0) {
                super.currentAttack = (Attack) super.pendingAttacks.get(0);
                stopMoving();
                loadSpawnPoint();
                super.pendingAttacks.removeAt(0);
            }

            if (super.currentAttack != null) {
                if (super.currentAttack.finished) {
                    super.currentAttack = null;
                } else if (MathUtil.abs(super.posX - super.targetX) < super.hitRange && MathUtil.abs(super.posY - super.targetY) < super.hitRange) {
                    returnToSpawn();
                    super.currentAttack.apply();
                }
            }

            // Nothing of this player is in view: reset to the spawn point
            if (!Character.isInViewOf(this) && !Character.isInView(super.targetX, super.targetY, super.frameWidth, super.frameHeight) && !Character.isInView(super.spawnX, super.spawnY, super.frameWidth, super.frameHeight)) {
                targetX = spawnX;
                targetY = spawnY;

                posX = targetX;
                posY = targetY;

                velX = 0;
                velY = 0;
                if (this.state != 4) {
                    this.state = 0;
                }
                return;
            }

            // The tile applied is the one at the next position, posX + velX and posY + velY. It is
            // not looked up while mounted or in state 2.
            if (super.mountPhase == 0 && this.state != 2) {
                snapToTarget();
                applyTile(Game.tileMap.tileAt(super.posX + super.velX, super.posY + super.velY));
            }
        }

        super.update();
    }

    public final void onSpawn() {
       // Kind 2 always sends player info. Other kinds act on interactMode 0, 1 or 2 and do nothing
       // for any other value.
       if (kind == 2) {
          sendPlayerInfo();
       } else if (interactMode == 0) {
          openShop();
       } else if (interactMode == 1) {
          showMessage(Strings.TALK, true);
       } else if (interactMode == 2) {
          showMessage(Strings.TRADE, true);
       }
    }

    public final void leaveWorld() {
        // Game.blocked is cleared whether or not addPlayer succeeds; startRain runs only when it
        // returns true.
        if (GameScreen.localPlayer.addPlayer(this)) {
            Game.blocked = false;
            GameScreen.localPlayer.startRain();
        } else {
            Game.blocked = false;
        }
    }

    public final void handleKey(int keyCode) {
        // addPlayer is called on every key. When it fails or the tile map is blocked, only key
        // code 2 does anything, by running onSpawn.
        if (GameScreen.localPlayer.addPlayer(this) && !Game.tileMap.isBlocked()) {
            GameScreen.localPlayer.handleTargetKey(keyCode);
        } else if (keyCode == 2) {
            onSpawn();
        }
    }
}
