/*
 * A map character that walks, runs queued actions and draws itself with a name badge, and answers
 * a key or touch with a talk window, a player menu or a busy or away reply. The constructor fixes
 * its size, speed and spawn point. update() moves it each tick and paint() draws the result. Both
 * share mode, state, frameIndex and the position fields, and setState() picks the animation table
 * that paint() indexes by mode and frameIndex. Most branches also depend on the global
 * GameData.mode and on whether a chat script is set.
 */
package game11;

import javax.microedition.lcdui.Graphics;

public final class PlayerShip extends Walker {

    public byte talkMode;
    public byte state;
    public byte badge;
    public int dashBoost;
    public int waitTimer;
    public int prevY;
    public long statusTime;
    public Scene2 effect;

    /**
     * With GameData.mode 4 the character moves at speed (4, 3) with a 100-wide frame, otherwise at
     * (7, 7) with a 26-wide frame. Target and spawn both start at the given point, so it stands
     * still until a new target is set.
     */
    public PlayerShip(short id, byte kind, String name, int x, int y) {
        new ObjectList("Other_Player.vecEffShip");
        this.frameHeight = 52;
        if (GameData.mode == 4) {
            this.setSpeed(4, 3);
            this.frameWidth = 100;
        } else {
            this.setSpeed(7, 7);
            this.frameWidth = 26;
        }
        this.kind = kind;
        this.sideType = kind;
        this.name = name;
        this.charId = id;

        this.posX = x;
        this.posY = y;

        this.targetX = x;
        this.targetY = y;
        this.spawnX = x;
        this.spawnY = y;
        this.waitTimer = 0;
        // Starting at a random idle frame keeps frameIndex inside idleFrames.
        this.frameIndex = Rand.nextInt(idleFrames.length);
        this.mode = 0;
        // 5 is the badge that paint() hands to drawName when the name is in neither marked list.
        this.badge = 5;

        this.loadSpawn();
    }

    /**
     * Clearing frameWidth makes paint() measure the frame size again from the image the next time
     * it draws.
     */
    public final void setState(byte state) {
        this.frameWidth = 0;
        this.state = state;
        // frameSpeed also counts the frames stacked in the sprite image: paint() divides the image
        // height by it once frameWidth is 0. A 416-pixel-high image in state 2 therefore gives
        // 52-pixel frames.
        switch (state) {
            case 0:
                this.frameSpeed = 5;
                this.animFrames = Anims.stand;
                break;
            case 1:
                this.frameSpeed = 7;
                this.animFrames = Anims.walk;
                break;
            case 2:
                this.frameSpeed = 8;
                this.animFrames = Anims.attack;
                break;
            case 4:
                this.frameSpeed = 7;
                this.animFrames = Anims.sit;
                break;
            case 13:
                this.frameSpeed = 9;
                this.animFrames = Anims.spawn;
                break;
            case 19:
                this.frameSpeed = 2;
                this.animFrames = Anims.dash;
                // A dash starts with dashBoost 0, so paint() draws its shadow from the first step.
                this.dashBoost = 0;
                break;
            default:
                this.frameSpeed = 5;
                this.animFrames = Anims.basic;
                break;
        }
    }

    public final void paint(Graphics g) {
        if (!this.visibleFlag) {
            return;
        }
        // A marked name turns the badge into 4 and a marked id into 6; the id check runs second,
        // so a character in both lists gets 6.
        byte badgeType = this.badge;
        if (Player.markedNames.size() > 0) {
            for (int i = 0; i < Player.markedNames.size(); i++) {
                // compareTo of 0 means the names are equal character for character.
                if (((EntityInfo) Player.markedNames.get(i)).name.compareTo(this.name) == 0) {
                    badgeType = 4;
                    break;
                }
            }
        }

        if (Player.markedIds.length > 0) {
            for (int i = 0; i < Player.markedIds.length; i++) {
                if (this.charId == Player.markedIds[i]) {
                    badgeType = 6;
                }
            }
        }
        if (this.chatScript != null) {
            if (this.mode == 4) {
                if (!this.ghostForm) {
                    g.drawImage(Fighter.bodyImage, this.corpseX + 1, this.corpseY, Graphics.HCENTER | Graphics.VCENTER);
                    this.drawShadowAt(g, this.corpseX, this.corpseY - this.corpseHeight);
                } else {
                    if (GameData.mode != 4) {
                        this.drawShadow(g, this.posX);
                    }
                    // The strip row is frameIndex / 5 modulo frameCount, so each effect frame
                    // holds for five frameIndex steps: with frameIndex 12 and 2 frames, 12 / 5 = 2
                    // and 2 % 2 = 0 picks the first row. The drawn height grows by verticalSpeed /
                    // 10.
                    g.drawRegion(Assets.carryEffect.image, 0, (this.frameIndex / 5 % Assets.carryEffect.frameCount) * Assets.carryEffect.frameHeight, Assets.carryEffect.width, Assets.carryEffect.frameHeight - 2 + this.verticalSpeed / 10, 0, this.posX - 4, this.posY - this.frameOffset, Graphics.BOTTOM | Graphics.LEFT);
                }
            } else {
                paintCharacter(g, 0);
            }
        } else {
            if (this.state == 19) {
                if (this.mode == 4) {
                    if (this.dashBoost >= 0) {
                        drawShadowType(g, this.posX, 0, this.dashBoost);
                    }
                    Frame entry = ResourceCache.get(this.imageId, ResourceCache.spriteGroup, (short) 1000);
                    if (entry != null && entry.image != null) {
                        g.drawRegion(entry.image.handle, 0, this.animFrames[this.mode][this.frameIndex] * this.frameHeight, this.frameWidth, this.frameHeight, this.facing == 2 ? 2 : 0, this.posX, this.posY - this.frameOffset, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                // The lift is cleared after a dash frame, so later drawing stands on posY again.
                this.frameOffset = 0;
            }
            if (this.mode != 4) {
                if (this.animFrames != null) {
                    Frame entry = ResourceCache.get(this.imageId, ResourceCache.spriteGroup, (short) 1000);
                    int state = this.mode;
                    /* a walking rider is drawn with the standing frames */
                    if ((GameData.mode == 4 || this.routeMode != 0) && this.mount != null && this.mode == 1) {
                        state = 0;
                    }

                    // An out-of-range mode falls back to row 0, and a frameIndex past the row's
                    // end wraps to 0: a row of 4 frames with frameIndex 4 shows frame 0.
                    if (state > this.animFrames.length - 1) {
                        state = 0;
                    }
                    if (this.frameIndex > this.animFrames[state].length - 1) {
                        this.frameIndex = 0;
                    }

                    {
                        // Sprite id 999 is drawn without the ground shadow.
                        if (this.imageId != 999) {
                            g.drawImage(Assets.shadowImage, this.posX, this.posY - 3, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }

                    if (entry != null && entry.image != null) {
                        // The size is measured only after setState() cleared frameWidth, from the
                        // full image width and its height split into frameSpeed frames.
                        if (this.frameWidth <= 0 || this.frameHeight <= 0) {
                            this.frameHeight = ResourceLoader.getHeight(entry.image.handle) / this.frameSpeed;
                            this.frameWidth = ResourceLoader.getWidth(entry.image.handle);
                        }

                        int y = this.posY - this.frameOffset;
                        // The character's own sprite is skipped only when it rides (mode 4 or a
                        // route) on a mount with its own charId; the mount then draws its body and
                        // layers 0, 1 and 2 in that order.
                        if (!(GameData.mode == 4 || this.routeMode != 0) || this.mount == null || this.mount.charId != this.charId) {
                            g.drawRegion(entry.image.handle, 0, this.animFrames[state][this.frameIndex] * this.frameHeight, this.frameWidth, this.frameHeight, this.facing, this.posX, y, Graphics.HCENTER | Graphics.BOTTOM);
                        } else {
                            this.mount.paintBody(g);
                            this.mount.paintLayer(g, 0);
                            this.mount.paintLayer(g, 1);
                            this.mount.paintLayer(g, 2);
                        }
                    }
                }
            }
        }
        // The name is drawn on every visible frame, even when no sprite was found.
        drawName(g, badgeType, 0);
    }

    public final void update() {
        // In mode 4 only the chat script runs before the base update; movement and actions are
        // left alone.
        if (this.mode == 4) {
            if (this.chatScript != null) {
                this.updateScript();
            }
        } else {
            // On a route the character hovers and heads for its target, except in mode 5.
            if (this.routeMode != 0) {
                this.updateHover();
                if (this.mode != 5) {
                    this.moveToTarget();
                }
            }
            this.updatePush();
            if (GameData.mode == 3) {
                this.wanderOrGuard();
            }
            /* ask the server for this player's info at most every ten seconds */
            if (!this.visibleFlag) {
                if (Game.tick % 20 == 0) {
                    // Only one tick in 20 checks the clock, and the whole-second division needs 11
                    // seconds to pass: a gap of 10999 ms gives 10, which is not above 10.
                    if ((Game.currentTime - this.lastSyncTime) / 1000L > 10L) {
                        this.lastSyncTime = Game.currentTime;
                        ClientState.getInstance().sendPlayerInfo(this.charId);
                    }
                }
            }

            if (this.chatScript != null) {
                this.updateScript();
            } else {
                this.updateFrames(false);
                this.updateFacing();

                if (this.mode != 2) {
                    this.updateAnimation();
                }
            }
            // Queued skill actions run one at a time, first in first out: the head of the list
            // becomes current, movement stops, and it is removed.
            if (this.currentAction == null && this.skillFires.size() > 0) {
                this.currentAction = (Action) this.skillFires.get(0);
                this.stopMoving();
                this.resetStale();
                this.skillFires.removeAt(0);
            }

            if (this.currentAction != null) {
                if (this.currentAction.done) {
                    this.currentAction = null;
                } else if (Rand.abs(this.posX - this.targetX) < this.moveSpeed && Rand.abs(this.posY - this.targetY) < this.moveSpeed) {
                    this.stopMoving();
                    this.currentAction.update();
                }
            }

            // When the character, its target and its spawn are all off screen, it is put back at
            // spawn at rest. The early return also skips super.update() for this tick.
            if (!Fighter.isVisible(this) && !Fighter.isOnScreen(this.targetX, this.targetY, this.frameWidth, this.frameHeight) && !Fighter.isOnScreen(this.spawnX, this.spawnY, this.frameWidth, this.frameHeight)) {
                this.targetX = this.spawnX;
                this.targetY = this.spawnY;
                this.posX = this.targetX;
                this.posY = this.targetY;
                this.velX = 0;
                this.velY = 0;
                if (this.mode != 4) {
                    this.mode = 0;
                }
                return;
            }
            // Free walking applies only off a route and outside mode 2. The tile hit is the one at
            // the next position, posX + velX and posY + velY.
            if (this.routeMode == 0 && this.mode != 2) {
                this.moveToTarget();
                this.stepMovement(false);
                this.handleCollision(Game.tileMap.tileAt(this.posX + this.velX, this.posY + this.velY));
            }
        }
        super.update();
    }

    public final void onInteract() {
        // kind 2 always opens the talk window. Otherwise talkMode 0 opens the player menu, 1 and 2
        // give the busy and away replies, and any other value does nothing.
        if (this.kind == 2) {
            this.openTalk();
            return;
        }
        if (this.talkMode == 0) {
            this.openPlayerMenu();
            return;
        }
        if (this.talkMode == 1) {
            this.say(Strings.busyReply, true);
            return;
        }
        if (this.talkMode == 2) {
            this.say(Strings.awayReply, true);
        }
    }

    /**
     * Targeting ends in both cases; the focused character is cleared only when it is this one.
     */
    public final void onDeselect() {
        if (GameScreen.focusChar == this) {
            Game.targeting = false;
            GameScreen.focusChar = null;
            return;
        }
        Game.targeting = false;
    }

    public final void onKey(int key) {
        // While this character is focused and the map is not busy, any key cycles the target;
        // otherwise only key 2 interacts.
        if (GameScreen.focusChar == this && !Game.tileMap.isBusy()) {
            GameScreen.player.cycleTarget();
            return;
        }
        if (key == 2) {
            onInteract();
        }
    }
}
