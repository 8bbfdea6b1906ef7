/*
 * Moves a character across the tile map and scripts its boarding of and leaving from a boat it
 * uses as a mount. moveAlongPath checks the next step against the tiles. It slides or stops at
 * walls, stops mounts from running into each other in game mode 4, and moves an actor that has
 * stopped on a blocked tile out to a walkable one. setState starts one of four scripted events (1
 * and 3 board, 2 and 4 land). updateState must then be called once per frame to advance it through
 * stage, stageTimer and animTick, and tryReturn ends an event that runs past 120 frames. The
 * events share GameScreen.boats with other actors, each boat matched to an actor by serverId.
 */
package game9;

public class Actor extends Character {

    /**
     * Six groups, each holding three (x, y) pairs of shorts. cinitclone fills it and clears
     * releases it.
     */
    public static short[][][] spawnTable;

    public int mode;
    /**
     * Counts moveVertical calls that did not pick a wander target. It is reset once it passes 80.
     */
    private int idleTimer;
    /**
     * Round-robin index into bonusSkills for the next queued action. It wraps back to 0 at the end
     * of the array.
     */
    private int targetIndex;
    public int hitCount;

    public int homeX;
    public int homeY;

    public ObjectList allInfoList;
    public ObjectList partyInfoList;

    /**
     * Frames since the last setState. updateState increments it on every call, setState resets it,
     * and tryReturn compares it with 120.
     */
    private int frameCounter;

    static {
        // Registers the class under id 32 and then builds the static tables. cinitclone is public,
        // so the tables can be rebuilt after clears.
        Static.regClass(32);
        cinitclone();
    }

    public Actor() {
        mode = 0;
        hitCount = 0;
        allInfoList = new ObjectList("MainPlayer.vecAllInfo");
        partyInfoList = new ObjectList("MainPlayer.vecAllInfoParty");
    }

    public static void cinitclone() {
        spawnTable = new short[][][]{{{4, 11}, {16, 10}, {24, 10}},
        {{9, 9}, {16, 7}, {23, 8}},
        {{11, 9}, {20, 8}, {16, 7}},
        {{7, 9}, {15, 13}, {24, 10}},
        {{11, 11}, {16, 9}, {21, 12}},
        {{10, 11}, {17, 10}, {23, 12}}};
    }

    /**
     * Does nothing while a scripted event is running (eventType not 0). The next position is posX
     * + velX, posY + velY. A blocked step is turned into a slide along the wall or a stop. A free
     * step may move the mount and check it for collisions. After either branch, an actor with zero
     * velocity standing on a tile that GameConfig.isBlocked rejects is moved to the nearest
     * walkable spot found.
     */
    public final void moveAlongPath(boolean flag) {
        if (eventType != 0) {
            return;
        }
        int tile = 0;
        // Only tile value 1 at the next position counts as a wall here. Any other value lets the
        // step go ahead.
        if ((tile = App.tileMap.tileAt(posX + velX, posY + velY)) != 1) {
            // Applies only in game mode 4 to an actor whose mount carries its own serverId. The
            // mount moves with the actor, and then the mounts of other players are checked for
            // overlap.
            if (GameConfig.gameMode == 4 && mount != null && serverId == mount.serverId) {
                mount.moveBy(velX, velY);
                //check collision
                for (int i = 0; i < GameScreen.players.size(); i++) {
                    Character person = (Character) GameScreen.players.get(i);
                    if (person != this && person.mount != null && person.serverId == person.mount.serverId) {
                        if (Character.inRange(person.posX, person.posY, 50, 50)) {
                            // The other mount gets a zero move, so it goes through the same moveBy
                            // step as this one before Random.collides compares the two.
                            person.mount.moveBy(0, 0);
                            if (Random.collides(mount, person.mount)) {
                                // Stops only when this actor is heading toward the other player.
                                // For example, velX > 0 with posX < person.posX means moving right
                                // at someone further right, while moving away keeps going. Only
                                // the first blocking player matters, because the loop breaks.
                                if ((velX > 0 && posX < person.posX) || (velX < 0 && posX > person.posX) || (velY > 0 && posY <= person.posY) || (velY < 0 && posY > person.posY)) {
                                    // State 4 is kept through a collision stop; any other state
                                    // falls back to 0.
                                    if (state != 4) {
                                        state = 0;
                                    }
                                    velX = 0;
                                    velY = 0;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // tileCorner % width is the column of the blocked tile. The column checks keep the
            // left and right probes inside the map row.
            int tileCorner = App.tileMap.tileIndex(posX + velX, posY + velY);
            if (velY != 0) {
                // When a vertical move hits a wall, the actor tries a sideways slide. It goes left
                // if the tiles one tileSize to the left, in both the target row and the current
                // row, are 0 or 2. Otherwise it tries the same test on the right, and failing both
                // it only drops velY. Example: velY = 4 into a wall with free tiles on the left
                // gives velX = -moveRange, velY = 0, moveDirection 0.
                if (tileCorner % App.tileMap.width > 0 && (App.tileMap.tileAt(posX + velX - GameConfig.tileSize, posY + velY) == 0 || App.tileMap.tileAt(posX + velX - GameConfig.tileSize, posY + velY) == 2) && (App.tileMap.tileAt(posX + velX - GameConfig.tileSize, posY) == 0 || App.tileMap.tileAt(posX + velX - GameConfig.tileSize, posY) == 2)) {
                    velX = -moveRange;
                    moveDirection = 0;
                    velY = 0;
                } else if (tileCorner % App.tileMap.width < App.tileMap.width - 1 && (App.tileMap.tileAt(posX + velX + GameConfig.tileSize, posY + velY) == 0 || App.tileMap.tileAt(posX + velX + GameConfig.tileSize, posY + velY) == 2) && (App.tileMap.tileAt(posX + velX + GameConfig.tileSize, posY) == 0 || App.tileMap.tileAt(posX + velX + GameConfig.tileSize, posY) == 2)) {
                    velX = moveRange;
                    moveDirection = 2;
                    velY = 0;
                } else {
                    velY = 0;
                }
            } else if (velX != 0) {
                // When a horizontal move hits a wall, the actor steps up if both tiles one
                // tileSize above are 0 or 2. Otherwise it steps down if both tiles below are free.
                // velX is always cleared. In this branch velY is 0 on entry, so if neither side is
                // free the actor stops.
                if ((App.tileMap.tileAt(posX + velX, posY + velY - GameConfig.tileSize) != 0 && App.tileMap.tileAt(posX + velX, posY + velY - GameConfig.tileSize) != 2) || (App.tileMap.tileAt(posX, posY + velY - GameConfig.tileSize) != 0 && App.tileMap.tileAt(posX, posY + velY - GameConfig.tileSize) != 2)) {
                    if ((App.tileMap.tileAt(posX + velX, posY + velY + GameConfig.tileSize) == 0 || App.tileMap.tileAt(posX + velX, posY + velY + GameConfig.tileSize) == 2) && (App.tileMap.tileAt(posX, posY + velY + GameConfig.tileSize) == 0 || App.tileMap.tileAt(posX, posY + velY + GameConfig.tileSize) == 2)) {
                        velY = moveRange;
                        moveDirection = 3;
                    }
                } else {
                    velY = -moveRange;
                    moveDirection = 1;
                }
                velX = 0;
            }
            // A full stop drops the actor to state 0 unless it is in state 4.
            if (velX == 0 && velY == 0 && state != 4) {
                state = 0;
            }
        }
        if (velX == 0 && velY == 0 && GameConfig.isBlocked(tile = App.tileMap.tileAt(posX, posY))) {
            // search outward in growing rings for a walkable tile
            int radius = 24;
            // Positions are scaled by 1000 so the ring offsets from Random.cos and Random.sin can
            // be added in fixed point. The candidate is divided back to tile coordinates before
            // the lookup.
            int px = posX * 1000;
            int py = posY * 1000;
            int angle = 0;
            int r = 0;
            do {
                boolean find = false;
                int tx = px + Random.cos(angle) * radius;
                int ty = py + Random.sin(angle) * radius;
                // Negative candidates are skipped. Only tile values 0 or 2 are accepted as a
                // landing spot.
                if (tx >= 0 && ty >= 0 && ((tile = App.tileMap.tileAt(tx / 1000, ty / 1000)) == 0 || tile == 2)) {
                    posX = tx / 1000;
                    posY = ty / 1000;
                    resetMovement();
                    find = true;
                }
                // Angles 0, 44, …, 352 give nine samples per ring. The angle then wraps to 0 and
                // the ring radius grows by 24, so nearer spots are always tried first.
                angle += 44;
                if (angle >= 360) {
                    angle = 0;
                    radius += 24;
                }
                if (find) {
                    break;
                }
            } while (true);
        }
    }

    /**
     * Clearing the target to the current position cancels any pending walk. States 2 and 4
     * survive; any other state becomes 0.
     */
    public void resetMovement() {
        velY = 0;
        velX = 0;
        targetX = posX;
        targetY = posY;
        if (state != 2 && state != 4) {
            state = 0;
        }
    }

    /**
     * Starts a Dialog4 script for the skill and stops movement. State 2 then keeps resetMovement
     * from clearing the state and blocks the random wander in moveVertical.
     */
    public final void beginAction(Attribute s, ObjectList abstractCharacters) {
        script = new Dialog4(s, this, abstractCharacters);
        stopMoving();
        state = 2;
    }

    /**
     * Any open chatTarget is closed before the Action is appended to vecSkillFires, which holds
     * queued skill actions.
     */
    public void queueAction(Attribute s, ObjectList abstractCharacters) {
        if (chatTarget != null) {
            chatTarget.close();
        }
        vecSkillFires.add(new Action(this, abstractCharacters, s));
    }

    /**
     * The random wander runs only when (globalTick + phaseOffset) is a multiple of 75. It then
     * passes a one-in-three roll, and only while the actor is not in state 2 and has a chatTarget.
     * The wander picks a random (x, y) row of Character.skillLevels as the target. On every other
     * call idleTimer grows. After 81 idle calls, an actor with bonusSkills stops and queues its
     * next bonus skill against the first player of charType 1 closer than Player.aggroRange.
     */
    public void moveVertical() {
        if ((App.globalTick + phaseOffset) % 75 == 0 && Random.nextInt(3) == 0 && state != 2 && chatTarget != null) {
            int idx = Random.nextInt(Character.skillLevels.length);
            targetX = Character.skillLevels[idx][0];
            targetY = Character.skillLevels[idx][1];
        } else {
            idleTimer++;
            if (idleTimer > 80 && bonusSkills != null) {
                idleTimer = 0;
                targetX = posX;
                targetY = posY;
                ObjectList targets = new ObjectList();
                for (int i = 0; i < GameScreen.players.size(); i++) {
                    Character person = (Character) GameScreen.players.get(i);
                    if (Character.distance(posX, posY, person.posX, person.posY) < Player.aggroRange) {
                        if (person.charType == 1) {
                            SpawnPoint t = new SpawnPoint(person.serverId, person.charType);
                            // Worked numbers: maxHp 500 and hpCurrent 300 give setPosition(50,
                            // 250, 0).
                            t.setPosition(person.maxHp / 10, person.hpCurrent - person.maxHp / 10, 0);
                            targets.add(t);
                            queueAction(new Attribute((short) (-1), bonusSkills[targetIndex]), targets);
                            targetIndex++;
                            if (targetIndex >= bonusSkills.length) {
                                targetIndex = 0;
                            }
                            // At most one action is queued per idle period; players later in the
                            // list are not considered.
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Advances the active event by one frame. Events 1 and 3 walk to the boat, jump onto it over
     * six animTicks, hide the boat and take it as the mount, then after 20 frames head 120 to the
     * right and go offscreen at frame 50. Events 2 and 4 jump off the mount and walk back to
     * returnX, returnY, and they end by setting eventType to 0.
     */
    public final void updateState() {
        if (eventType == 1) {
            Actor actor = this;
            if (actor.stage == 0) {
                if (actor.state == 5) {
                    // Jump arc by animTick: 0→5, 1→10, 2 and 3→12, 4→7, 5→2. At tick 6 the actor
                    // lands and the height goes back to 0.
                    if (actor.animTick < 2) {
                        actor.jumpHeight = (actor.animTick + 1) * 5;
                    } else if (actor.animTick == 2 || actor.animTick == 3) {
                        actor.jumpHeight = 12;
                    } else if (actor.animTick > 3) {
                        actor.jumpHeight = 12 - (actor.animTick - 3) * 5;
                    }
                    // Landing snaps the actor exactly onto destX, destY and clears the target, so
                    // leftover velocity rounding cannot leave it off the boat.
                    if (actor.animTick == 6) {
                        actor.posX = actor.destX;
                        actor.posY = actor.destY;
                        actor.targetX = actor.posX;
                        actor.targetY = actor.posY;
                        actor.jumpHeight = 0;
                        actor.state = 0;
                        actor.velX = 0;
                        actor.velY = 0;
                        actor.stage = 1;
                        actor.setAnim(3, 3);
                        // The boat sharing this actor's serverId becomes the mount and is hidden.
                        // Without one, onTick takes the actor offscreen at once.
                        for (int i = 0; i < GameScreen.boats.size(); i++) {
                            Layer boat = (Layer) GameScreen.boats.get(i);
                            if (boat.serverId == actor.serverId) {
                                boat.visible = false;
                                actor.mount = boat;
                                break;
                            }
                        }
                        if (actor.mount == null) {
                            actor.onTick();
                        }
                    }
                    actor.facing = 2;
                    actor.moveDirection = 2;
                } else {
                    actor.stageTimer++;
                    // The jump starts once no path remains and the actor is within 48 of the
                    // boarding point, or after 40 waiting frames. Velocity is one sixth of the
                    // gap, so the six jump ticks cover it. For example, a gap of 60 gives velX =
                    // 10.
                    if (actor.pathPoints == null && (Character.distance(actor.posX, actor.posY, actor.destX, actor.destY) <= 48 || actor.stageTimer > 40)) {
                        actor.velX = (actor.destX - actor.posX) / 6;
                        actor.velY = (actor.destY - actor.posY) / 6;
                        actor.animTick = 0;
                        actor.state = 5;
                        actor.facing = 2;
                        actor.moveDirection = 2;
                        actor.stageTimer = 0;
                    }
                }
            } else if (actor.stage == 1) {
                actor.stageTimer++;
                if (actor.stageTimer == 20) {
                    actor.setTarget(actor.posX + 120, actor.posY);
                }
                if (actor.stageTimer == 50) {
                    actor.onTick();
                }
            }
        } else if (eventType == 2) {
            Actor actor = this;
            if (actor.stage == 0) {
                if (actor.state == 5) {
                    // Landing jumps end at animTick 5. The actor then plays animation 7 and walks
                    // back to the position saved by setState.
                    if (actor.animTick == 5) {
                        actor.jumpHeight = 0;
                        actor.state = 0;
                        actor.velX = 0;
                        actor.velY = 0;
                        actor.stage = 1;
                        actor.setAnim(7, 7);
                        actor.setTarget(actor.returnX, actor.returnY);
                    } else if (actor.animTick < 2) {
                        actor.jumpHeight = (actor.animTick + 1) * 5;
                    } else if (actor.animTick == 2 || actor.animTick == 3) {
                        actor.jumpHeight = 12;
                    } else if (actor.animTick > 3) {
                        actor.jumpHeight = 12 - (actor.animTick - 3) * 5;
                    }
                } else if (actor.pathPoints == null) {
                    actor.stageTimer++;
                    // The jump off starts within 72 of the landing point or after 10 frames,
                    // moving down 6 per tick. The mount is handed back to GameScreen.addLayer and
                    // dropped from the actor.
                    if (Character.distance(actor.posX, actor.posY, actor.destX, actor.destY) <= 72 || actor.stageTimer >= 10) {
                        actor.velX = 0;
                        actor.velY = 6;
                        actor.animTick = 0;
                        actor.state = 5;
                        actor.facing = 2;
                        actor.moveDirection = 2;
                        if (actor.mount != null) {
                            GameScreen.addLayer(actor.mount, true);
                            actor.mount = null;
                        }
                    }
                }
            } else if (actor.stage == 1) {
                // The event ends only when no path remains and the actor is within 48 of its
                // return point.
                if (actor.pathPoints == null && Character.distance(actor.posX, actor.posY, actor.returnX, actor.returnY) <= 48) {
                    actor.eventType = 0;
                }
            }
        } else if (eventType == 3) {
            // Same sequence as event 1, except that the approach radius is 72 and isNotSpecial
            // aims the walk 12 below the boarding point instead of above.
            Actor actor = this;
            if (actor.stage == 0) {
                if (actor.state == 5) {
                    if (actor.animTick < 2) {
                        actor.jumpHeight = (actor.animTick + 1) * 5;
                    } else if (actor.animTick == 2 || actor.animTick == 3) {
                        actor.jumpHeight = 12;
                    } else if (actor.jumpHeight > 3) {
                        actor.jumpHeight = 12 - (actor.animTick - 3) * 5;
                    }
                    if (actor.animTick == 6) {
                        actor.posX = actor.destX;
                        actor.posY = actor.destY;
                        actor.jumpHeight = 0;
                        actor.state = 0;
                        actor.velX = 0;
                        actor.velY = 0;
                        actor.stage = 1;
                        actor.setAnim(3, 3);
                        for (int i = 0; i < GameScreen.boats.size(); i++) {
                            Layer boat = (Layer) GameScreen.boats.get(i);
                            if (boat.serverId == actor.serverId) {
                                boat.visible = false;
                                actor.mount = boat;
                                break;
                            }
                        }
                        if (actor.mount == null) {
                            actor.onTick();
                        }
                    }
                    actor.facing = 2;
                    actor.moveDirection = 2;
                } else {
                    actor.stageTimer++;
                    if (actor.pathPoints == null && (Character.distance(actor.posX, actor.posY, actor.destX, actor.destY) <= 72 || actor.stageTimer > 40)) {
                        actor.velX = (actor.destX - actor.posX) / 6;
                        actor.velY = (actor.destY - actor.posY) / 6;
                        actor.animTick = 0;
                        actor.state = 5;
                        actor.facing = 2;
                        actor.moveDirection = 2;
                        actor.stageTimer = 0;
                    }
                }
            } else if (actor.stage == 1) {
                actor.stageTimer++;
                if (actor.stageTimer == 20) {
                    actor.setTarget(actor.posX + 120, actor.posY);
                }
                if (actor.stageTimer == 50) {
                    actor.onTick();
                }
            }
        } else if (eventType == 4) {
            // Like event 2, but the jump goes upward at 12 per tick and starts only within 48 of
            // the landing point, with no timeout.
            Actor actor = this;
            if (actor.stage == 0) {
                if (actor.state == 5) {
                    if (actor.animTick < 2) {
                        actor.jumpHeight = (actor.animTick + 1) * 5;
                    } else if (actor.animTick == 2 || actor.animTick == 3) {
                        actor.jumpHeight = 12;
                    } else if (actor.jumpHeight > 3) {
                        actor.jumpHeight = 12 - (actor.animTick - 3) * 5;
                    }
                    if (actor.animTick == 5) {
                        actor.jumpHeight = 0;
                        actor.state = 0;
                        actor.velX = 0;
                        actor.velY = 0;
                        actor.stage = 1;
                        actor.setAnim(7, 7);
                        actor.setTarget(actor.returnX, actor.returnY);
                    }
                } else if (actor.pathPoints == null && Character.distance(actor.posX, actor.posY, actor.destX, actor.destY) <= 48) {
                    actor.velX = 0;
                    actor.velY = -12;
                    actor.animTick = 0;
                    actor.state = 5;
                    actor.facing = 2;
                    actor.moveDirection = 2;
                    if (actor.mount != null) {
                        GameScreen.addLayer(actor.mount, true);
                        actor.mount = null;
                    }
                }
            } else if (actor.stage == 1) {
                if (actor.pathPoints == null && Character.distance(actor.posX, actor.posY, actor.returnX, actor.returnY) <= 48) {
                    actor.eventType = 0;
                }
            }
        }
        // Counted on every call, even when no event is active.
        frameCounter++;
    }

    /**
     * Resets stage, timers, path and destination, then prepares the chosen event. px and py are
     * used only by landing events 2 and 4.
     */
    public final void setState(byte state, int px, int py) {
        eventType = state;
        stageTimer = 0;
        pathPoints = null;
        stage = 0;
        destX = 0;
        destY = 0;
        frameCounter = 0;
        if (eventType == 1) {
            for (int i = 0; i < GameScreen.boats.size(); i++) {
                Layer boat = (Layer) GameScreen.boats.get(i);
                if (boat.serverId == serverId) {
                    // The boarding point sits on the boat's trailing side. With posX 300 and
                    // offset 20, moveDirection 2 gives destX 280 and any other direction gives
                    // 320.
                    destX = boat.posX - (boat.moveDirection == 2 ? boat.offset : -boat.offset);
                    destY = boat.posY;
                    break;
                }
            }
            // If no matching boat set a destination, the actor goes offscreen and the event is
            // cancelled at once.
            if (destX == 0 || destY == 0) {
                onTick();
                eventType = 0;
                return;
            }
            isNotSpecial();
        } else if (eventType == 2) {
            // Events 2 and 4 remember the current position as the return point and place the actor
            // 80 left of the landing point on a new mount Layer. They aim the walk at the landing
            // point and remove any existing boat with this serverId from GameScreen.boats.
            destX = px;
            destY = py;
            returnX = posX;
            returnY = posY;
            posY = destY;
            posX = destX - 80;
            mount = new Layer(serverId, posX, posY, 0, (byte) facing);
            mount.init(mountKind, guildRank);
            getNearbyItems();
            for (int i = 0; i < GameScreen.boats.size(); i++) {
                Layer boat = (Layer) GameScreen.boats.get(i);
                if (boat.serverId == serverId) {
                    GameScreen.boats.remove(boat);
                    break;
                }
            }
            setAnim(3, 3);
            gravity = 4;
        } else if (eventType == 3) {
            for (int i = 0; i < GameScreen.boats.size(); i++) {
                Layer boat = (Layer) GameScreen.boats.get(i);
                if (boat.serverId == serverId) {
                    destX = boat.posX - (boat.moveDirection == 2 ? boat.offset : -boat.offset);
                    destY = boat.posY;
                    break;
                }
            }
            if (destX == 0 || destY == 0) {
                onTick();
                eventType = 0;
                return;
            }
            isNotSpecial();
        } else if (eventType == 4) {
            destX = px;
            destY = py;
            returnX = posX;
            returnY = posY;
            posY = destY;
            posX = destX - 80;
            getNearbyItems();
            mount = new Layer(serverId, posX, posY, 0, (byte) facing);
            mount.init(mountKind, guildRank);
            for (int i = 0; i < GameScreen.boats.size(); i++) {
                Layer boat = (Layer) GameScreen.boats.get(i);
                if (boat.serverId == serverId) {
                    GameScreen.boats.remove(boat);
                    break;
                }
            }
            setAnim(3, 3);
            gravity = 4;
        }
    }

    /**
     * Only outside game mode 4 and only while mounted. After more than 120 frames, boarding events
     * 1 and 3 send the actor offscreen. Landing events 2 and 4 drop the mount and restart the
     * counter. Every forced end clears eventType.
     */
    public final void tryReturn() {
        if (mount != null && GameConfig.gameMode != 4) {
            if (frameCounter > 120) {
                if (eventType == 1 || eventType == 3) {
                    onTick();
                } else if (eventType == 2 || eventType == 4) {
                    setAnim(7, 7);
                    mount = null;
                    frameCounter = 0;
                }
                eventType = 0;
            }
        }
    }

    /**
     * Aims the walk at the event destination.
     */
    public void getNearbyItems() {
        targetX = destX;
        targetY = destY;
    }

    public void onTick() {
        offscreen = true;
    }

    /**
     * Only boarding events move the target: 24 left of the boarding point, and 12 above it for
     * event 1 or 12 below it for event 3. Other events leave the target unchanged.
     */
    public void isNotSpecial() {
        if (eventType == 1) {
            targetX = destX - 24;
            targetY = destY - 12;
        } else if (eventType == 3) {
            targetX = destX - 24;
            targetY = destY + 12;
        }
    }

    /**
     * The parameters shadow the destX and destY fields. Only the walk target changes, and the
     * stored event destination stays as it is.
     */
    public void setTarget(int destX, int destY) {
        targetX = destX;
        targetY = destY;
    }

    /**
     * Returns the shared name-tag button once the tile map is ready, and null before that.
     */
    public final MenuItem2 getNameTag() {
        if (App.tileMap.isReady()) {
            return GameScreen.nameTagButton;
        }
        return null;
    }

    public static void clears() {
        // Drops the spawn table; cinitclone must run again before it is used.
        spawnTable = null;
    }
}
