/*
 * Drives a Character on the shared tile map, player list and boat list. updateMovement resolves
 * free movement (mode 0): it slides around blocked tiles, keeps boats apart in game mode 4, and
 * relocates a stationary unit with an outward ring search. setMode starts one of four scripted
 * boat sequences. Each frame updateState advances that sequence through an approach, a jump shaped
 * by frameTick and jumpHeight, and a follow-up phase that ends in markDone or a return to mode 0.
 * checkRelease uses the ticks that updateState counts to end a boat sequence after 120 updates,
 * and updateAI picks wander points or queues attacks through sendCommand.
 */
package game8;

public class PlayerUnit extends Character {

    public static short[][][] stats;
    public int moveTimer = 0;
    /**
     * Counts updateAI calls that did not pick a wander point; the attack scan runs once it passes
     * 80.
     */
    private int idleTimer;
    private int targetIndex;
    public int lifeTime = 0;
    public int bonusX;
    public int bonusY;
    public ObjectList allInfo = new ObjectList("MainPlayer.vecAllInfo");
    public ObjectList partyInfo = new ObjectList("MainPlayer.vecAllInfoParty");
    /**
     * Counts updateState calls since the last setMode or mode 2/4 release; checkRelease compares
     * it with 120.
     */
    private int ticks;

    static {
        Static.regClass(32);
        cinitclone();
    }

    /**
     * stats is a 6 by 3 table of short pairs; clears sets it to null and only this method refills
     * it.
     */
    public static void cinitclone() {
        stats = new short[][][]{
            {{4, 11}, {16, 10}, {24, 10}},
            {{9, 9}, {16, 7}, {23, 8}},
            {{11, 9}, {20, 8}, {16, 7}},
            {{7, 9}, {15, 13}, {24, 10}},
            {{11, 11}, {16, 9}, {21, 12}},
            {{10, 11}, {17, 10}, {23, 12}}
        };
    }

    public final void updateMovement(boolean updateTarget) {
        // Only mode 0 is resolved here; the boat modes set position and velocity in setMode and
        // updateState.
        if (mode != 0) {
            return;
        }
        if (Game.tileMap.getTile(posX + velX, posY + velY) == 1) {
            // blocked: try to slide sideways around the obstacle
            int tileIndex = Game.tileMap.getTileIndex(posX + velX, posY + velY);
            // Vertical move into tile 1: slide left, else right. A side is taken only inside the
            // map columns, and only if both the tile beside the target and the tile beside the
            // current spot are type 0 or 2; otherwise vertical motion just stops.
            if (velY != 0) {
                if (tileIndex % Game.tileMap.columns > 0
                        && (Game.tileMap.getTile(posX + velX - GameData.tileSize, posY + velY) == 0
                        || Game.tileMap.getTile(posX + velX - GameData.tileSize, posY + velY) == 2)
                        && (Game.tileMap.getTile(posX + velX - GameData.tileSize, posY) == 0
                        || Game.tileMap.getTile(posX + velX - GameData.tileSize, posY) == 2)) {
                    velX = -speed;
                    moveDir = 0;
                    velY = 0;
                } else if (tileIndex % Game.tileMap.columns < Game.tileMap.columns - 1
                        && (Game.tileMap.getTile(posX + velX + GameData.tileSize, posY + velY) == 0
                        || Game.tileMap.getTile(posX + velX + GameData.tileSize, posY + velY) == 2)
                        && (Game.tileMap.getTile(posX + velX + GameData.tileSize, posY) == 0
                        || Game.tileMap.getTile(posX + velX + GameData.tileSize, posY) == 2)) {
                    velX = speed;
                    moveDir = 2;
                    velY = 0;
                } else {
                    velY = 0;
                }
            } else if (velX != 0) {
                // Horizontal move into tile 1: if either tile one row up is not passable, slide
                // down when both tiles one row down are passable; otherwise slide up. Up is
                // preferred, and horizontal motion stops either way.
                if (Game.tileMap.getTile(posX + velX, posY + velY - GameData.tileSize) != 0
                        && Game.tileMap.getTile(posX + velX, posY + velY - GameData.tileSize) != 2
                        || Game.tileMap.getTile(posX, posY + velY - GameData.tileSize) != 0
                        && Game.tileMap.getTile(posX, posY + velY - GameData.tileSize) != 2) {
                    if ((Game.tileMap.getTile(posX + velX, posY + velY + GameData.tileSize) == 0
                            || Game.tileMap.getTile(posX + velX, posY + velY + GameData.tileSize) == 2)
                            && (Game.tileMap.getTile(posX, posY + velY + GameData.tileSize) == 0
                            || Game.tileMap.getTile(posX, posY + velY + GameData.tileSize) == 2)) {
                        velY = speed;
                        moveDir = 3;
                    }
                } else {
                    velY = -speed;
                    moveDir = 1;
                }
                velX = 0;
            }
            if (velX == 0 && velY == 0 && state != 4) {
                state = 0;
            }
        } else if (GameData.gameMode == 4 && boat != null && entityId == boat.entityId) {
            boat.setVelocity(velX, velY);

            //check for collisions
            for (int i = 0; i < GameScreen.players.size(); i++) {
                Character unit = (Character) GameScreen.players.get(i);
                if (unit != this && unit.boat != null && unit.entityId == unit.boat.entityId && Character.isOnScreen(unit.posX, unit.posY, 50, 50)) {
                    unit.boat.setVelocity(0, 0);
                    if (MathUtil.aligned(boat, unit.boat)) {
                        if ((velX > 0 && posX < unit.posX)
                                || (velX < 0 && posX > unit.posX)
                                || (velY > 0 && posY <= unit.posY)
                                || (velY < 0 && posY > unit.posY)) {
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
        // A stationary unit whose tile GameData.isWalkable accepts searches rings for a tile of
        // type 0 or 2 and moves there; coordinates are scaled by 1000 before MathUtil.cos/sin
        // times dist is added and are divided back after.
        if (velX == 0 && velY == 0 && GameData.isWalkable(Game.tileMap.getTile(posX, posY))) {
            int dist = 24;
            int rotation = 0;
            int rotationStepDegrees = 44;
            int origPosX = posX * 1000;
            int origPosY = posY * 1000;
            boolean findPos = false;

            int px = 0, py = 0;
            do {
                findPos = false;
                px = origPosX + MathUtil.cos(rotation) * dist;
                py = origPosY + MathUtil.sin(rotation) * dist;
                if (px >= 0 && py >= 0) {
                    int tile = Game.tileMap.getTile(px / 1000, py / 1000);
                    if (tile == 0 || tile == 2) {
                        findPos = true;
                        posX = px / 1000;
                        posY = py / 1000;
                        resetMove();
                    }
                }
                // Steps of 44 degrees give 9 probes per ring (0, 44, …, 352), then dist grows by
                // 24. The loop exits only on a type 0 or 2 tile, and probes with a negative
                // coordinate are skipped.
                rotation += rotationStepDegrees;
                if (rotation >= 360) {
                    rotation = 0;
                    dist += 24;
                }
            } while (!findPos);
        }
    }

    /**
     * Aims the goal at the current spot; states 2 and 4 survive, and any other state becomes 0.
     */
    public void resetMove() {
        velY = 0;
        velX = 0;

        goalX = posX;
        goalY = posY;

        if (state != 2 && state != 4) {
            state = 0;
        }
    }

    /**
     * state is set after beginCast returns, so 2 is the state on return.
     */
    public final void castEffect(Attack action, ObjectList targets) {
        castController = new Controller(action, this, targets);
        beginCast();
        state = 2;
    }

    /**
     * Only the running command is cancelled; the new Action queues behind anything already in
     * actionQueue.
     */
    public void sendCommand(Attack action, ObjectList targets) {
        if (activeCommand != null) {
            activeCommand.cancel();
        }
        actionQueue.add(new Action(this, targets, action));
    }

    public void updateAI() {
        //Idle
        if ((Game.frameCounter + idOffset) % 75 == 0 && MathUtil.nextInt(3) == 0 && state != 2 && activeCommand != null) {
            int num = MathUtil.nextInt(Character.wanderPoints.length);
            goalX = Character.wanderPoints[num][0];
            goalY = Character.wanderPoints[num][1];
        } else {
            idleTimer++;
            // After 81 counted calls the unit stops and attacks the first kind 1 unit within
            // Player.attackRange, with SpawnEntry offset (maxHp/10, hp - maxHp/10, 0), e.g. maxHp
            // 200 and hp 150 give (20, 130, 0). targetIndex cycles through attacks.
            if (idleTimer > 80 && attacks != null) {
                idleTimer = 0;
                goalX = posX;
                goalY = posY;
                ObjectList targets = new ObjectList();
                for (int i = 0; i < GameScreen.players.size(); i++) {
                    Character unit = (Character) GameScreen.players.get(i);
                    if (Character.distanceBetween(posX, posY, unit.posX, unit.posY) < Player.attackRange && unit.kind == 1) {
                        SpawnEntry spawn = new SpawnEntry(unit.entityId, unit.kind);
                        spawn.setOffset(unit.maxHp / 10, unit.hp - unit.maxHp / 10, 0);
                        targets.add(spawn);
                        sendCommand(new Attack((short) -1, attacks[targetIndex]), targets);
                        targetIndex++;
                        if (targetIndex >= attacks.length) {
                            targetIndex = 0;
                        }
                        return;
                    }
                }
            }
        }
    }

    public final void updateState() {

        if (mode == 1) {
            // Mode 1: walk to the approach point until within 48 of dest or after 40 updates, then
            // jump. The arc by frameTick is 0→5, 1→10, 2 and 3→12, 4→7, 5→2; at 6 the unit lands.
            if (phase == 0) {
                if (state == 5) {
                    if (frameTick < 2) {
                        jumpHeight = (frameTick + 1) * 5;
                    } else if (frameTick == 2 || frameTick == 3) {
                        jumpHeight = 12;
                    } else if (frameTick > 3) {
                        jumpHeight = 12 - (frameTick - 3) * 5;
                    }
                    if (frameTick == 6) {
                        // Landing snaps to dest, so the remainder lost in (dest - pos) / 6 does
                        // not matter.
                        posX = destX;
                        posY = destY;
                        goalX = posX;
                        goalY = posY;
                        jumpHeight = 0;
                        state = 0;
                        velY = 0;
                        velX = 0;
                        phase = 1;
                        setAnimation(3, 3);
                        //remove boat
                        for (int i = 0; i < GameScreen.boats.size(); i++) {
                            EntityData otherBoat = (EntityData) GameScreen.boats.get(i);
                            if (otherBoat.entityId == entityId) {
                                otherBoat.active = false;
                                boat = otherBoat;
                                break;
                            }
                        }
                        if (boat == null) {
                            markDone();
                        }
                    }
                    facing = 2;
                    moveDir = 2;
                } else {
                    timer++;
                    if (target == null && (Character.distanceBetween(posX, posY, destX, destY) <= 48
                            || timer > 40)) {
                        // timer resets here and does not advance during the jump, so phase 1
                        // counts from zero: at 20 the unit heads 120 to the right, and at 50 it is
                        // done.
                        velX = (destX - posX) / 6;
                        velY = (destY - posY) / 6;
                        frameTick = 0;
                        state = 5;
                        facing = 2;
                        moveDir = 2;
                        timer = 0;
                    }
                }
            } else if (phase == 1) {
                timer++;
                if (timer == 20) {
                    setTarget(posX + 120, posY);
                }
                if (timer == 50) {
                    markDone();
                }
            }
        } else if (mode == 2) {
            // Mode 2: starting 80 left of dest, once target is null the unit jumps with velY 6
            // when within 72 of dest or after 10 updates, and hands its boat to
            // GameScreen.addEntity. It lands at frameTick 5, walks back to returnX/returnY, and
            // returns to mode 0 within 48 of it.
            if (phase == 0) {
                if (state == 5) {
                    if (frameTick == 5) {
                        jumpHeight = 0;
                        state = 0;
                        velY = 0;
                        velX = 0;
                        phase = 1;
                        setAnimation(7, 7);
                        setTarget(returnX, returnY);
                    } else if (frameTick < 2) {
                        jumpHeight = (frameTick + 1) * 5;
                    } else if (frameTick == 2 || frameTick == 3) {
                        jumpHeight = 12;
                    } else if (frameTick > 3) {
                        jumpHeight = 12 - (frameTick - 3) * 5;
                    }
                } else {
                    if (target == null) {
                        timer++;
                        if ((Character.distanceBetween(posX, posY, destX, destY) <= 72 || timer >= 10)) {
                            velX = 0;
                            velY = 6;
                            frameTick = 0;
                            state = 5;
                            facing = 2;
                            moveDir = 2;
                            if (boat != null) {
                                GameScreen.addEntity(boat, true);
                                boat = null;
                            }
                        }
                    }
                }
            } else if (phase == 1) {
                if (target == null && Character.distanceBetween(posX, posY, returnX, returnY) <= 48) {
                    mode = 0;
                }
            }
        } else if (mode == 3) {
            // Same as mode 1 except the trigger distance is 72 and the descent tests jumpHeight,
            // so heights go 4→7, 5→2, then stay at 2 until landing; this landing leaves
            // goalX/goalY unchanged.
            if (phase == 0) {
                if (state == 5) {
                    if (frameTick < 2) {
                        jumpHeight = (frameTick + 1) * 5;
                    } else if (frameTick == 2 || frameTick == 3) {
                        jumpHeight = 12;
                    } else if (jumpHeight > 3) {
                        jumpHeight = 12 - (frameTick - 3) * 5;
                    }
                    if (frameTick == 6) {
                        posX = destX;
                        posY = destY;
                        jumpHeight = 0;
                        state = 0;
                        velY = 0;
                        velX = 0;
                        phase = 1;
                        setAnimation(3, 3);
                        //remove boat
                        for (int i = 0; i < GameScreen.boats.size(); i++) {
                            EntityData otherBoat = (EntityData) GameScreen.boats.get(i);
                            if (otherBoat.entityId == entityId) {
                                otherBoat.active = false;
                                boat = otherBoat;
                                break;
                            }
                        }
                        if (boat == null) {
                            markDone();
                        }
                    }

                    facing = 2;
                    moveDir = 2;
                } else {
                    timer++;
                    if (target == null && (Character.distanceBetween(posX, posY, destX, destY) <= 72
                            || timer > 40)) {
                        velX = (destX - posX) / 6;
                        velY = (destY - posY) / 6;
                        frameTick = 0;
                        state = 5;
                        facing = 2;
                        moveDir = 2;
                        timer = 0;
                    }
                }
            } else if (phase == 1) {
                timer++;
                if (timer == 20) {
                    setTarget(posX + 120, posY);
                }
                if (timer == 50) {
                    markDone();
                }
            }
        } else if (mode == 4) {
            // Like mode 2, but the jump starts only within 48 of dest with no timer fallback, velY
            // is -12, and the descent tests jumpHeight as in mode 3.
            if (phase == 0) {
                if (state == 5) {
                    if (frameTick < 2) {
                        jumpHeight = (frameTick + 1) * 5;
                    } else if (frameTick == 2 || frameTick == 3) {
                        jumpHeight = 12;
                    } else if (jumpHeight > 3) {
                        jumpHeight = 12 - (frameTick - 3) * 5;
                    }
                    if (frameTick == 5) {
                        jumpHeight = 0;
                        state = 0;
                        velY = 0;
                        velX = 0;
                        phase = 1;
                        setAnimation(7, 7);
                        setTarget(returnX, returnY);
                    }
                } else {
                    if (target == null && Character.distanceBetween(posX, posY, destX, destY) <= 48) {
                        velX = 0;
                        velY = -12;
                        frameTick = 0;
                        state = 5;
                        facing = 2;
                        moveDir = 2;
                        if (boat != null) {
                            GameScreen.addEntity(boat, true);
                            boat = null;
                        }
                    }
                }
            } else if (phase == 1) {
                if (target == null && Character.distanceBetween(posX, posY, returnX, returnY) <= 48) {
                    mode = 0;
                }
            }
        }
        ticks++;
    }

    /**
     * Every mode starts at phase 0 with timer, ticks and dest cleared, so a mode 1/3 lookup that
     * finds no boat leaves dest at 0.
     */
    public final void setMode(byte m, int destx, int desty) {
        mode = m;
        timer = 0;
        target = null;
        phase = 0;
        destX = 0;
        destY = 0;
        ticks = 0;

        if (mode == 1) {
            //find boat
            for (int i = 0; i < GameScreen.boats.size(); i++) {
                EntityData otherBoat = (EntityData) GameScreen.boats.get(i);
                if (otherBoat.entityId == entityId) {
                    // moveDir 2 subtracts the boat's offset and any other direction adds it, e.g.
                    // posX 300 and offset 20 give 280 or 320.
                    destX = otherBoat.posX - (otherBoat.moveDir == 2 ? otherBoat.offset : -otherBoat.offset);
                    destY = otherBoat.posY;
                    break;
                }
            }
            // With no matching boat, or with a boat at X or Y 0, the sequence is marked done and
            // mode returns to 0.
            if (destX == 0 || destY == 0) {
                markDone();
                mode = 0;
                return;
            }
            setTargetOffset();
        } else if (mode == 2) {
            // Remember the start as the return point, teleport 80 left of dest on its row, build a
            // new boat from this unit's sprite, aim at dest, and remove the listed boat with the
            // same entityId.
            destX = destx;
            destY = desty;
            returnX = posX;
            returnY = posY;
            posY = destY;
            posX = destX - 80;
            boat = new EntityData(entityId, posX, posY, 0, (byte) facing);
            boat.setSprite(spriteSet, spriteIndex);
            getNearbyTrades();
            //remove boat from renderings
            for (int i = 0; i < GameScreen.boats.size(); i++) {
                EntityData otherBoat = (EntityData) GameScreen.boats.get(i);
                if (otherBoat.entityId == entityId) {
                    GameScreen.boats.remove(otherBoat);
                    break;
                }
            }
            setAnimation(3, 3);
            stepDelay = 4;
        } else if (mode == 3) {
            for (int i = 0; i < GameScreen.boats.size(); i++) {
                EntityData otherBoat = (EntityData) GameScreen.boats.get(i);
                if (otherBoat.entityId == entityId) {
                    destX = otherBoat.posX - (otherBoat.moveDir == 2 ? otherBoat.offset : -otherBoat.offset);
                    destY = otherBoat.posY;
                    break;
                }
            }

            if (destX == 0 || destY == 0) {
                markDone();
                mode = 0;
                return;
            }
            setTargetOffset();
        } else if (mode == 4) {
            destX = destx;
            destY = desty;
            returnX = posX;
            returnY = posY;

            posY = destY;
            posX = destX - 80;
            getNearbyTrades();
            boat = new EntityData(entityId, posX, posY, 0, (byte) facing);
            boat.setSprite(spriteSet, spriteIndex);
            //remove boat from renderings
            for (int i = 0; i < GameScreen.boats.size(); i++) {
                EntityData otherBoat = (EntityData) GameScreen.boats.get(i);
                if (otherBoat.entityId == entityId) {
                    GameScreen.boats.remove(otherBoat);
                    break;
                }
            }
            setAnimation(3, 3);
            stepDelay = 4;
        }
    }

    /**
     * Only while a boat is held outside game mode 4: after more than 120 ticks, modes 1 and 3 end
     * via markDone, modes 2 and 4 drop the boat and reset ticks, and mode becomes 0.
     */
    public final void checkRelease() {
        if (boat != null && GameData.gameMode != 4) {
            if (ticks > 120) {
                if (mode == 1 || mode == 3) {
                    markDone();
                } else if (mode == 2 || mode == 4) {
                    setAnimation(7, 7);
                    boat = null;
                    ticks = 0;
                }
                mode = 0;
            }
        }
    }

    public void getNearbyTrades() {
        goalX = destX;
        goalY = destY;
    }

    public void markDone() {
        done = true;
    }

    /**
     * Approach point 24 left of dest, with Y 12 less in mode 1 and 12 more in mode 3; other modes
     * leave the goal unchanged.
     */
    public void setTargetOffset() {
        if (mode == 1) {
            goalX = destX - 24;
            goalY = destY - 12;
        } else if (mode == 3) {
            goalX = destX - 24;
            goalY = destY + 12;
        }
    }

    public void setTarget(int gx, int gy) {
        goalX = gx;
        goalY = gy;
    }

    /**
     * Returns the shared GameScreen.hoverButton only while the tile map reports a hover, otherwise
     * null.
     */
    public final MenuItem getHoverTarget() {
        if (Game.tileMap.hasHover()) {
            return GameScreen.hoverButton;
        }
        return null;
    }

    public static void clears() {
        stats = null;
    }
}
