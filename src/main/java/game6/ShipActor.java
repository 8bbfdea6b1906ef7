/*
 * Drives one map actor: the constructor and setFace fix the sprite layout, draw renders death,
 * idle, pet or sheet frames plus an overlay, and update advances it each tick. A half-width of
 * zero tells draw to derive the frame size from the loaded sheet and rowCount. update runs in a
 * fixed order: state and route, target expiry, periodic ping, movement, the action queue, a
 * fallback to spawn, the tile under the next step, then the base update. Key presses reach the
 * session open for this actor, or call triggerAction on key 2.
 */
package game6;

public final class ShipActor extends Creature {

    public ShipActor(short entityId, byte teamType, String displayName, int posX, int posY) {
        new ObjectList("Other_Player.vecEffShip");

        hitboxHeight = 52;
        // Difficulty 4 uses a 4 by 3 frame grid and a 100-pixel half-width; every other value uses
        // 7 by 7 and 26.
        if (GameData.difficulty == 4) {
            setFrameSize(4, 3);
            hitboxHalfWidth = 100;
        } else {
            setFrameSize(7, 7);
            hitboxHalfWidth = 26;
        }
        this.teamType = teamType;
        this.displayName = displayName;
        this.entityId = entityId;

        // Position, target and spawn all start at the same point, so nothing moves until a target
        // is set, and the spawn fallback in update returns the actor here.
        this.posX = posX;
        this.posY = posY;
        targetX = posX;
        targetY = posY;
        spawnX = posX;
        spawnY = posY;
        maxMana = 0;

        frameIndex = Rng.nextInt(idleFrames.length);
        state = 0;
        attackMode = 5;

        initAnimations();
    }

    public final void setFace(byte faceIndex) {
        // Zeroing the half-width makes draw recompute the frame size from the weapon sheet,
        // dividing its height by the rowCount chosen below.
        hitboxHalfWidth = 0;
        this.faceIndex = faceIndex;
        switch (faceIndex) {
            default:
                rowCount = 5;
                animFrames = AnimSet.defaultFrames;
                break;
            case 19:
                rowCount = 2;
                animFrames = AnimSet.face19Frames;
                // Face 19 also selects role slot 0, which draw uses to place the badge while in
                // state 4.
                roleSlot = 0;
                break;
            case 13:
                rowCount = 9;
                animFrames = ObjectSpawn.animBlink;
                break;
            case 0:
                rowCount = 5;
                animFrames = AnimSet.face0Frames;
                break;
            case 4:
                rowCount = 7;
                animFrames = AnimSet.face4Frames;
                break;
            case 1:
                rowCount = 7;
                animFrames = AnimSet.face1Frames;
                break;
            case 2:
                rowCount = 8;
                animFrames = AnimSet.face2Frames;
                break;
        }
    }

    public final void draw(Graphics g) {
        if (!flyingFlag) {
            return;
        }

        // A local copy: a party member with the same name sets mode 4 and a matching skill slot
        // sets 6, only for the drawOverlay call below, and the field keeps its value. A skill
        // match wins because that loop runs second.
        byte attackMode = this.attackMode;

        if (Player2.party.size() > 0) {
            for (int i = 0; i < Player2.party.size(); i++) {
                Actor player;
                if ((player = (Actor) Player2.party.get(i)).name.compareTo(displayName) == 0) {
                    attackMode = 4;
                    break;
                }
            }
        }

        if (Player2.skillSlots.length > 0) {
            for (int i = 0; i < Player2.skillSlots.length; i++) {
                if (entityId == Player2.skillSlots[i]) {
                    attackMode = 6;
                }
            }
        }

        if (isInactive()) {
            if (state == 4) {
                if (!deathDone) {
                    g.drawImage(Player3.sharedSprite, deathX + 1, deathY, 3);
                    drawDeath(g, deathX, deathY - deathRise);
                } else {
                    if (GameData.difficulty != 4) {
                        drawShadow(g, posX);
                    }

                    // The frame is frameIndex / 5 modulo frameCount, so each frame lasts five
                    // ticks: frameIndex 12 on a two-frame sheet gives 2 % 2 = 0, the top frame.
                    // The drawn height grows by one pixel per 10 of fallSpeed.
                    g.drawRegion(
                            PacketHandler2.sprite.image, 0,
                            frameIndex / 5
                                    % PacketHandler2.sprite.frameCount
                                    * PacketHandler2.sprite.frameHeight,
                            PacketHandler2.sprite.width,
                            PacketHandler2.sprite.frameHeight
                                    - 2 + fallSpeed / 10,
                            0,
                            posX - 4, posY
                                    - jumpHeight,
                            36);
                }
            } else {
                drawIdle(g, 0);
            }
        } else {
            if (faceIndex == 19) {
                if (state == 4) {
                    if (roleSlot >= 0) {
                        drawBadge(g, posX, 0, roleSlot);
                    }

                    Icon icon3;
                    // Face 19 in state 4 draws its weapon-sheet frame here, mirrored when heading
                    // is 2; afterwards its jump height is cleared.
                    if ((icon3 = ResourceCache.get(weaponVariant, ResourceCache.itemKind, (short) 1000)) != null
                            && icon3.image != null) {
                        g.drawRegion(
                                icon3.image, 0,
                                animFrames[state][frameIndex]
                                        * hitboxHeight,
                                hitboxHalfWidth,
                                hitboxHeight,
                                heading == 2 ? 2 : 0,
                                posX, posY - jumpHeight,
                                33);
                    }
                }
                jumpHeight = 0;
            }

            if (state != 4) {
                final Graphics graphicsLocal = g;
                Player3 self = this;

                if (animFrames != null) {
                    Icon itemIcon = ResourceCache.get(self.weaponVariant, ResourceCache.itemKind, (short) 1000);

                    int stateIndex = self.state;
                    // With difficulty 4 or channeling, an attached pet and state 1, the row for
                    // state 0 is drawn instead.
                    if ((GameData.difficulty == 4 || self.channeling != 0)
                            && self.petEntity != null
                            && self.state == 1) {
                        stateIndex = 0;
                    }

                    // Out-of-range states fall back to row 0, and an out-of-range frame resets the
                    // field itself to 0, so a short row after a long one never indexes past its
                    // end.
                    if (stateIndex > self.animFrames.length - 1) {
                        stateIndex = 0;
                    }

                    if (self.frameIndex > self.animFrames[stateIndex].length - 1) {
                        self.frameIndex = 0;
                    }

                    if (self.weaponVariant != 999) {
                        graphicsLocal.drawImage(PacketHandler2.shadow, self.posX,
                                self.posY - 3, 3);
                    }

                    if (itemIcon != null && itemIcon.image != null) {
                        // frame size is taken from the sheet when not yet known
                        if (self.hitboxHalfWidth <= 0 || self.hitboxHeight <= 0) {
                            // Example: a 100 by 350 sheet with rowCount 7 gives frames 50 high and
                            // 100 wide, the full sheet width.
                            self.hitboxHeight = ResourceLoader.getHeight(itemIcon.image.data) / self.rowCount;
                            self.hitboxHalfWidth = ResourceLoader.getWidth(itemIcon.image.data);
                        }

                        int drawY = self.posY - self.jumpHeight;

                        // When the pet belongs to this actor, its four parts are drawn in this
                        // order, each over the last, in place of the sheet frame.
                        if ((GameData.difficulty == 4
                                || self.channeling != 0)
                                && self.petEntity != null
                                && self.petEntity.entityId == self.entityId) {
                            self.petEntity.drawPet(graphicsLocal);
                            self.petEntity.drawPetHead(graphicsLocal);
                            self.petEntity.drawPetBody(graphicsLocal);
                            self.petEntity.drawPetTail(graphicsLocal);
                        } else {
                            graphicsLocal.drawRegion(
                                    itemIcon.image, 0,
                                    self.animFrames[stateIndex][self.frameIndex]
                                            * self.hitboxHeight,
                                    self.hitboxHalfWidth,
                                    self.hitboxHeight,
                                    self.facing,
                                    self.posX, drawY,
                                    33);

                        }
                    }
                }
            }
        }

        // Reached by every path except the early return when flyingFlag is off.
        drawOverlay(g, attackMode, 0);

        return;
    }

    public final void update() {
        if (state == 4) {
            if (isInactive()) {
                tick();
            }
        } else {
            if (channeling != 0) {
                updateState();
                if (state != 5) {
                    updateRoute();
                }
            }

            expireTarget();

            if (GameData.difficulty == 3) {
                updateIdle();
            }

            Player3 player3 = this;

            if (!flyingFlag) {
                // Checked once every 20 frames: when the elapsed time divided by 1000 exceeds 10
                // (11000 units, not 10999), the timestamp resets and a ping carries this entity
                // id.
                if (Game.frame % 20 == 0) {
                    long timeDelta = (Game.time - player3.lastAttackTime) / 1000;

                    if (timeDelta > 10) {
                        player3.lastAttackTime = Game.time;
                        Minimap.getInstance().sendPing(player3.entityId);
                    }
                }
            }

            if (isInactive()) {
                tick();
            } else {
                applyMovement(false);
                updateAttack();
                if (state != 2) {
                    updatePath();
                }
            }

            // The head of the queue becomes current only when none is running; it is started and
            // the path cleared before it leaves the queue.
            if (currentAction == null
                    && actionQueue.size() > 0) {
                currentAction =
                        (Action) actionQueue
                                .get(0);
                startCurrent();
                clearPath();
                actionQueue.remove(0);
            }

            if (currentAction != null) {
                // A finished action is dropped and the next is picked up on a later tick; an
                // unfinished one is started and run on every tick while the actor is within
                // walkStep of its target on both axes.
                if (currentAction.done) {
                    currentAction = null;
                } else if (Rng.abs(posX - targetX) < walkStep
                        && Rng.abs(posY - targetY) < walkStep) {
                    startAction();
                    currentAction.run();
                }
            }

            // When the actor is not blocked but isPathClear fails at both target and spawn, it is
            // snapped to the spawn and stopped, and the tile check and base update are skipped
            // this tick.
            if (!Player3.isBlocked(this)
                    && !Player3.isPathClear(
                            targetX + 0,
                            targetY + 0,
                            hitboxHalfWidth,
                            hitboxHeight)
                    && !Player3.isPathClear(
                            spawnX + 0,
                            spawnY + 0,
                            hitboxHalfWidth,
                            hitboxHeight)) {
                targetX = spawnX;
                targetY = spawnY;
                posX = targetX;
                posY = targetY;
                velocityX = 0;
                velocityY = 0;
                if (state != 4) {
                    state = 0;
                }
                return;
            }

            // The tile looked up is the one under the next position, pos plus velocity.
            if (channeling == 0 && state != 2) {
                beginTileCheck();
                applyTile(
                        Game.map.tileAt(
                                posX + velocityX,
                                posY + velocityY));
            }
        }

        super.update();
    }

    public final void triggerAction() {
        // Team type 2 always uses fireOne; other teams act by tradeState, and values other than 0
        // to 2 do nothing.
        if (teamType != 2) {
            if (tradeState == 0) {
                fireTwo();
            } else if (tradeState == 1) {
                showPrompt(Strings.firstStatePrompt, true);
            } else if (tradeState == 2) {
                showPrompt(Strings.secondStatePrompt, true);
            }
        } else {
            fireOne();
        }
    }

    public final void resetScreen() {
        // dialogOpen is cleared either way; the session is closed only when it is open for this
        // actor.
        if (Renderer.session.isOpen(this)) {
            Game.dialogOpen = false;
            Renderer.session.close();
        } else {
            Game.dialogOpen = false;
        }
    }

    public final void onKeyPress(int key) {
        // Input goes to the session only when it is open for this actor and the map is idle;
        // otherwise key 2 triggers the action and other keys are ignored.
        if (!Renderer.session.isOpen(this) || Game.map.isBusy()) {
            if (key == 2) {
                triggerAction();
            }
        } else {
            Renderer.session.press(key);
        }

    }
}
