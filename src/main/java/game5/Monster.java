/*
 * Moves a Player3-based unit each frame. updateMovement steers around the tile that blocks the
 * next step and pushes a stuck unit off a blocked tile, and updateIdle either wanders to random
 * waypoints or queues skills against nearby side-1 players. updateState runs a jump-based sequence
 * for modes 1 to 4. setState must be called to enter a mode, since it resets the tick, phase,
 * target and stateTimer fields that updateState and checkReturn read. Modes 1 and 3 jump onto the
 * matching avatar in GameScreen.boats and then leave; modes 2 and 4 start beside the target with a
 * new avatar, jump, and head back to the saved position.
 */
package game5;

public class Monster extends Player3 {

    /**
     * Six groups of three coordinate pairs, built in cinitclone and released by clears.
     */
    public static short[][][] spriteFrames;

    public int moveSpeed = 0;
    /**
     * Frames spent in updateIdle since the last skill attempt; it is reset once it passes 80.
     */
    private int idleTimer;
    /**
     * Round-robin position in skillIds for the next queued skill; it wraps to 0 at the end.
     */
    private int targetIndex;
    public int direction = 0;
    public int homeX, homeY;
    public ObjectList allInfo = new ObjectList("MainPlayer.vecAllInfo");
    public ObjectList partyInfo = new ObjectList("MainPlayer.vecAllInfoParty");
    /**
     * Counts updateState calls since setState or the last timeout; checkReturn acts once it
     * exceeds 120.
     */
    private int stateTimer;

    static {
// Registers the class id, then fills spriteFrames; cinitclone can refill it after clears.
Static.regClass(32);
cinitclone();
    }

    public static void cinitclone() {
spriteFrames = new short[][][] { { { 4, 11 }, { 16, 10 }, { 24, 10 } }, { { 9, 9 }, { 16, 7 }, { 23, 8 } }, { { 11, 9 }, { 20, 8 }, { 16, 7 } }, { { 7, 9 }, { 15, 13 }, { 24, 10 } }, { { 11, 11 }, { 16, 9 }, { 21, 12 } }, { { 10, 11 }, { 17, 10 }, { 23, 12 } } };
    }

    /**
     * Checks the tile that the current velocity would reach. Only mode 0 is handled, so a unit in
     * a boarding or landing sequence skips all collision logic.
     */
    public final void updateMovement(boolean flag) {
        if (this.mode != 0)
            return;
        // Tile value 1 at the next position starts sliding; tiles 0 and 2 count as open in every
        // check below.
        int index = Game.map.tileAt(this.posX + this.velX, this.posY + this.velY);
        if (index == 1) {
            Player3 unit = this;
            int i = Game.map.tileIndexAt(unit.posX + unit.velX, unit.posY + unit.velY);
            if (unit.velY != 0) {
                // A blocked vertical move first tries turning left. That needs a column to the
                // left and an open left-hand tile at both the intended row and the current row, so
                // the unit cannot cut a corner.
                if (i % Game.map.columns > 0 && (Game.map.tileAt(unit.posX + unit.velX - ClientInfo.tileSize, unit.posY + unit.velY) == 0 || Game.map.tileAt(unit.posX + unit.velX - ClientInfo.tileSize, unit.posY + unit.velY) == 2) && (Game.map.tileAt(unit.posX + unit.velX - ClientInfo.tileSize, unit.posY) == 0 || Game.map.tileAt(unit.posX + unit.velX - ClientInfo.tileSize, unit.posY) == 2)) {
                    unit.velX = -unit.moveSpeed2;
                    unit.animState = 0;
                    unit.velY = 0;
                } else if (i % Game.map.columns < Game.map.columns - 1 && (Game.map.tileAt(unit.posX + unit.velX + ClientInfo.tileSize, unit.posY + unit.velY) == 0 || Game.map.tileAt(unit.posX + unit.velX + ClientInfo.tileSize, unit.posY + unit.velY) == 2) && (Game.map.tileAt(unit.posX + unit.velX + ClientInfo.tileSize, unit.posY) == 0 || Game.map.tileAt(unit.posX + unit.velX + ClientInfo.tileSize, unit.posY) == 2)) {
                    // Otherwise the unit turns right under the same two-row test, guarded by the
                    // last column; if neither side is open, the vertical move is just cancelled.
                    unit.velX = unit.moveSpeed2;
                    unit.animState = 2;
                    unit.velY = 0;
                } else
                    unit.velY = 0;
            } else if (unit.velX != 0) {
                // A blocked horizontal move tries turning up first, then down, testing the tile
                // one row over at both the next column and the current one; velX is cleared
                // whatever the outcome.
                if ((Game.map.tileAt(unit.posX + unit.velX, unit.posY + unit.velY - ClientInfo.tileSize) == 0 || Game.map.tileAt(unit.posX + unit.velX, unit.posY + unit.velY - ClientInfo.tileSize) == 2) && (Game.map.tileAt(unit.posX, unit.posY + unit.velY - ClientInfo.tileSize) == 0 || Game.map.tileAt(unit.posX, unit.posY + unit.velY - ClientInfo.tileSize) == 2)) {
                    unit.velY = -unit.moveSpeed2;
                    unit.animState = 1;
                } else if ((Game.map.tileAt(unit.posX + unit.velX, unit.posY + unit.velY + ClientInfo.tileSize) == 0 || Game.map.tileAt(unit.posX + unit.velX, unit.posY + unit.velY + ClientInfo.tileSize) == 2) && (Game.map.tileAt(unit.posX, unit.posY + unit.velY + ClientInfo.tileSize) == 0 || Game.map.tileAt(unit.posX, unit.posY + unit.velY + ClientInfo.tileSize) == 2)) {
                    unit.velY = unit.moveSpeed2;
                    unit.animState = 3;
                }
                unit.velX = 0;
            }
            // A unit left with no velocity drops to state 0, except that state 4 is kept.
            if (unit.velX == 0 && unit.velY == 0 && unit.state != 4)
                unit.state = 0;
        } else if (ClientInfo.mapMode == 4) {
            Player3 unit = this;
            Player3 monster = this;
            // In map mode 4, collisions use sprite overlap instead of tiles, and only when the
            // sprite belongs to this unit.
            if (unit.sprite != null && unit.unitId == unit.sprite.unitId) {
                unit.sprite.setMotion(unit.velX, unit.velY);
                for (int i = 0; i < GameScreen.players.size(); i++) {
                    Player3 monster2;
                    // Another player counts only when its own sprite matches it and it passes the
                    // 50 by 50 view test; its sprite motion is zeroed, so only this unit's motion
                    // is tested.
                    if ((monster2 = (Player3) GameScreen.players.get(i)) != unit && monster2.sprite != null && monster2.unitId == monster2.sprite.unitId && isInView(monster2.posX, monster2.posY, 50, 50)) {
                        monster2.sprite.setMotion(0, 0);
                        // The unit stops only when it overlaps a player that lies ahead in its
                        // direction of travel, so it can still move away from one it touches; the
                        // first such hit ends the scan.
                        if (MathUtil.intersects(unit.sprite, monster2.sprite) && ((unit.velX > 0 && unit.posX < monster2.posX) || (unit.velX < 0 && unit.posX > monster2.posX) || (unit.velY > 0 && unit.posY < monster2.posY) || (unit.velY < 0 && unit.posY > monster2.posY))) {
                            if (monster.state != 4)
                                monster.state = 0;
                            monster.velX = 0;
                            monster.velY = 0;
                            break;
                        }
                    }
                }
            }
        }
        // A stationary unit on a blocked tile is pushed out by probing rings around it.
        if (this.velX == 0 && this.velY == 0 && ClientInfo.isBlocked(Game.map.tileAt(this.posX, this.posY))) {
            // Search outward in widening circles until a walkable tile is found
            int step = 24;
            // Positions are scaled by 1000 while probing and divided back when a spot is accepted.
            int posX = this.posX * 1000;
            int posY = this.posY * 1000;
            int angle = 0;
            int attempts = 0;
            boolean moved;
            do {
                moved = false;
                int newX = posX + MathUtil.cos(angle) * step;
                int newY = posY + MathUtil.sin(angle) * step;
                int terrain;
                // A probe is rejected when either scaled coordinate is negative or when its tile
                // is neither 0 nor 2.
                if (((newX < 0) || (newY < 0) || (((terrain = Game.map.tileAt(newX / 1000, newY / 1000)) != 0) && (terrain != 2))) ? false : true) {
                    this.posX = newX / 1000;
                    this.posY = newY / 1000;
                    resetMove();
                    moved = true;
                }
                // Angles 0, 44, ... 352 give nine probes per ring. The next step passes 360, so
                // the angle restarts and the radius grows by 24. The loop runs until a probe is
                // accepted.
                if ((angle += 44) >= 360) {
                    angle = 0;
                    step += 24;
                }
            } while (!moved);
        }
    }

    /**
     * Stops the unit where it stands by clearing velocity and setting the destination to the
     * current position. States 2 and 4 are kept; any other state becomes 0.
     */
    public void resetMove() {
        this.velX = this.velY = 0;
        this.destX = this.posX;
        this.destY = this.posY;
        if (this.state != 2 && this.state != 4)
            this.state = 0;
    }

    /**
     * Wraps the skill in a ChildEntity as the pending action, prepares it, then sets state 2,
     * which resetMove keeps and which blocks waypoint wandering in updateIdle.
     */
    public final void startSkill(Coord skillInfo, ObjectList targets) {
        this.pendingAction = new ChildEntity(skillInfo, this, targets);
        prepareAction();
        this.state = 2;
    }

    /**
     * Cancels any running action first, then appends the new Effect to actionQueue.
     */
    public void queueAction(Coord effectInfo, ObjectList targets) {
        if (this.currentAction != null)
            this.currentAction.cancel();
        this.actionQueue.add(new Effect(this, targets, effectInfo));
    }

    public void updateIdle() {
        // On every 75th frame, offset by seed, a unit outside state 2 that has a current action
        // picks a random waypoint when MathUtil.random(3) returns 0. That frame skips the idle
        // counter.
        if ((Game.frameCount + this.seed) % 75 == 0 && MathUtil.random(3) == 0 && this.state != 2 && this.currentAction != null) {
            int randIndex = MathUtil.random(waypoints.length);
            this.destX = waypoints[randIndex][0];
            this.destY = waypoints[randIndex][1];
            return;
        }
        this.idleTimer++;
        // After 81 idle frames, a unit with skills halts and queues a skill against the first
        // side-1 player within Player2.attackRange. The counter resets even when nobody is in
        // range.
        if (this.idleTimer > 80 && this.skillIds != null) {
            this.idleTimer = 0;
            this.destX = this.posX;
            this.destY = this.posY;
            ObjectList targetList = new ObjectList();
            for (int i = 0; i < GameScreen.players.size(); i++) {
                Player3 nearby = (Player3) GameScreen.players.get(i);
                if (distance(this.posX, this.posY, nearby.posX, nearby.posY) < Player2.attackRange && nearby.side == 1) {
                    SpawnEntry spawnInfo = new SpawnEntry(nearby.unitId, nearby.side);
                    // The target values are a tenth of max hp, and hp minus that tenth; for
                    // example, maxHp 500 and hp 300 give 50 and 250.
                    spawnInfo.setValues(nearby.maxHp / 10, nearby.hp - nearby.maxHp / 10, 0);
                    targetList.add(spawnInfo);
                    // Skills are used in turn: with three skill ids, targetIndex goes 0, 1, 2, 0.
                    Coord skill = new Coord((short) -1, this.skillIds[this.targetIndex]);
                    queueAction(skill, targetList);
                    this.targetIndex++;
                    if (this.targetIndex >= this.skillIds.length)
                        this.targetIndex = 0;
                    return;
                }
            }
            return;
        }
    }

    /**
     * Advances the sequence chosen by setState once per call: phase 0 approaches and jumps, and
     * phase 1 finishes. stateTimer grows on every call, whatever the mode.
     */
    public final void updateState() {
        if (this.mode == 1) {
            if (this.phase == 0) {
                // State 5 is the jump: jumpHeight follows frame as 5, 10, 12, 12, 7, 2 for frames
                // 0 to 5.
                if (this.state == 5) {
                    if (this.frame < 2)
                        this.jumpHeight = (this.frame + 1) * 5;
                    else if (this.frame != 2 && this.frame != 3) {
                        if (this.frame > 3)
                            this.jumpHeight = 12 - (this.frame - 3) * 5;
                    } else
                        this.jumpHeight = 12;
                    // On frame 6 the unit lands exactly on the target, stops, and attaches to the
                    // avatar with its unitId, marking that avatar not free; if there is no such
                    // avatar, the unit is removed.
                    if (this.frame == 6) {
                        this.posX = this.targetX;
                        this.posY = this.targetY;
                        this.destX = this.posX;
                        this.destY = this.posY;
                        this.jumpHeight = 0;
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                        this.phase = 1;
                        playEffect(3, 3);
                        for (int i = 0; i < GameScreen.boats.size(); i++) {
                            Avatar boat = (Avatar) GameScreen.boats.get(i);
                            if (boat.unitId == this.unitId) {
                                boat.isFree = false;
                                this.sprite = boat;
                                break;
                            }
                        }
                        if (this.sprite == null)
                            markRemoval();
                    }
                    this.kind = 2;
                    this.animState = 2;
                } else {
                    this.tick++;
                    // The jump starts once no path remains and the target is within 48, or once 40
                    // ticks have passed. Dividing the gap by 6 spreads it over six frames; for
                    // example, a 30-pixel gap moves 5 per frame. Remainders from integer division
                    // are dropped, but the landing snaps to the target anyway.
                    if (this.currentPath == null && (distance(this.posX, this.posY, this.targetX, this.targetY) <= 48 || this.tick > 40)) {
                        this.velX = (this.targetX - this.posX) / 6;
                        this.velY = (this.targetY - this.posY) / 6;
                        this.frame = 0;
                        this.state = 5;
                        this.kind = 2;
                        this.animState = 2;
                        this.tick = 0;
                    }
                }
            } else if (this.phase == 1) {
                // Once boarded, the destination moves 120 to the right at tick 20, and the unit is
                // removed at tick 50.
                this.tick++;
                if (this.tick == 20)
                    setPosition(this.posX + 120, this.posY);
                if (this.tick == 50)
                    markRemoval();
            }
        } else if (this.mode == 2) {
            if (this.phase == 0) {
                if (this.state == 5) {
                    // Mode 2 lands on frame 5 rather than 6 and sends the unit back toward the
                    // position saved by setState; once it is within 48 of that spot with no path,
                    // the mode returns to 0.
                    if (this.frame == 5) {
                        this.jumpHeight = 0;
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                        this.phase = 1;
                        playEffect(7, 7);
                        setPosition(this.prevX, this.prevY);
                    } else if (this.frame < 2)
                        this.jumpHeight = (this.frame + 1) * 5;
                    else if (this.frame != 2 && this.frame != 3) {
                        if (this.frame > 3)
                            this.jumpHeight = 12 - (this.frame - 3) * 5;
                    } else
                        this.jumpHeight = 12;
                } else if (this.currentPath == null) {
                    this.tick++;
                    // Leaving starts within 72 of the target or after 10 ticks; the jump moves
                    // straight down at 6 per frame, and the temporary avatar is released.
                    if (distance(this.posX, this.posY, this.targetX, this.targetY) <= 72 || this.tick >= 10) {
                        this.velX = 0;
                        this.velY = 6;
                        this.frame = 0;
                        this.state = 5;
                        this.kind = 2;
                        this.animState = 2;
                        if (this.sprite != null) {
                            GameScreen.releaseAvatar(this.sprite, true);
                            this.sprite = null;
                        }
                    }
                }
            } else if (this.phase == 1 && this.currentPath == null && distance(this.posX, this.posY, this.prevX, this.prevY) <= 48)
                this.mode = 0;
        } else if (this.mode == 3) {
            // Mode 3 follows the approach, jump, boarding and exit of mode 1, but it starts the
            // jump within 72 instead of 48, and its landing leaves destX and destY unchanged.
            if (this.phase == 0) {
                if (this.state == 5) {
                    if (this.frame < 2)
                        this.jumpHeight = (this.frame + 1) * 5;
                    else if (this.frame != 2 && this.frame != 3) {
                        if (this.jumpHeight > 3)
                            this.jumpHeight = 12 - (this.frame - 3) * 5;
                    } else
                        this.jumpHeight = 12;
                    if (this.frame == 6) {
                        this.posX = this.targetX;
                        this.posY = this.targetY;
                        this.jumpHeight = 0;
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                        this.phase = 1;
                        playEffect(3, 3);
                        for (int i = 0; i < GameScreen.boats.size(); i++) {
                            Avatar boat = (Avatar) GameScreen.boats.get(i);
                            if (boat.unitId == this.unitId) {
                                boat.isFree = false;
                                this.sprite = boat;
                                break;
                            }
                        }
                        if (this.sprite == null)
                            markRemoval();
                    }
                    this.kind = 2;
                    this.animState = 2;
                } else {
                    this.tick++;
                    if (this.currentPath == null && (distance(this.posX, this.posY, this.targetX, this.targetY) <= 72 || this.tick > 40)) {
                        this.velX = (this.targetX - this.posX) / 6;
                        this.velY = (this.targetY - this.posY) / 6;
                        this.frame = 0;
                        this.state = 5;
                        this.kind = 2;
                        this.animState = 2;
                        this.tick = 0;
                    }
                }
            } else if (this.phase == 1) {
                this.tick++;
                if (this.tick == 20)
                    setPosition(this.posX + 120, this.posY);
                if (this.tick == 50)
                    markRemoval();
            }
        } else if (this.mode == 4) {
            // Mode 4 follows mode 2, but it jumps upward at 12 per frame and waits for the
            // 48-pixel distance with no tick fallback.
            if (this.phase == 0) {
                if (this.state == 5) {
                    if (this.frame < 2)
                        this.jumpHeight = (this.frame + 1) * 5;
                    else if (this.frame != 2 && this.frame != 3) {
                        if (this.jumpHeight > 3)
                            this.jumpHeight = 12 - (this.frame - 3) * 5;
                    } else
                        this.jumpHeight = 12;
                    if (this.frame == 5) {
                        this.jumpHeight = 0;
                        this.state = 0;
                        this.velX = 0;
                        this.velY = 0;
                        this.phase = 1;
                        playEffect(7, 7);
                        setPosition(this.prevX, this.prevY);
                    }
                } else if (this.currentPath == null && distance(this.posX, this.posY, this.targetX, this.targetY) <= 48) {
                    this.velX = 0;
                    this.velY = -12;
                    this.frame = 0;
                    this.state = 5;
                    this.kind = 2;
                    this.animState = 2;
                    if (this.sprite != null) {
                        GameScreen.releaseAvatar(this.sprite, true);
                        this.sprite = null;
                    }
                }
            } else if (this.phase == 1 && this.currentPath == null && distance(this.posX, this.posY, this.prevX, this.prevY) <= 48)
                this.mode = 0;
        }
        this.stateTimer++;
    }

    /**
     * Enters a mode and clears the per-mode fields that updateState relies on; the targetX and
     * targetY parameters are used only by modes 2 and 4.
     */
    public final void setState(byte mode, int targetX, int targetY) {
        Monster m = this;
        m.mode = mode;
        m.tick = 0;
        m.currentPath = null;
        m.phase = 0;
        m.targetX = 0;
        m.targetY = 0;
        m.stateTimer = 0;
        if (m.mode == 1) {
            for (int i = 0; i < GameScreen.boats.size(); i++) {
                Avatar boat = (Avatar) GameScreen.boats.get(i);
                if (boat.unitId == m.unitId) {
                    // The unit stands beside the avatar on the side given by its animState: with
                    // posX 300 and offset 20, animState 2 gives 280 and any other value gives 320.
                    m.targetX = boat.posX - (boat.animState == 2 ? boat.offset : -boat.offset);
                    m.targetY = boat.posY;
                    break;
                }
            }
            // A zero in either target coordinate is read as no matching avatar, so the unit is
            // removed and returned to mode 0.
            if (m.targetX == 0 || m.targetY == 0) {
                m.markRemoval();
                m.mode = 0;
                return;
            }
            m.setTargetPosition();
            return;
        } else if (m.mode == 2) {
            m.targetX = targetX;
            m.targetY = targetY;
            // The current spot is saved for the way back. The unit is then placed 80 left of the
            // target with a new avatar, and its destination is set on the target.
            m.prevX = m.posX;
            m.prevY = m.posY;
            m.posY = m.targetY;
            m.posX = m.targetX - 80;
            m.sprite = new Avatar(m.unitId, m.posX, m.posY, 0, (byte) m.kind);
            m.sprite.setSkin(m.spriteSet, m.spriteIndex);
            m.snapToTarget();
            // Only the first avatar with this unitId is dropped from GameScreen.boats.
            for (int i = 0; i < GameScreen.boats.size(); i++) {
                Avatar boat = (Avatar) GameScreen.boats.get(i);
                if (boat.unitId == m.unitId) {
                    GameScreen.boats.remove(boat);
                    break;
                }
            }
            m.playEffect(3, 3);
            m.cooldown = 4;
            return;
        } else if (m.mode == 3) {
            for (int i = 0; i < GameScreen.boats.size(); i++) {
                Avatar boat = (Avatar) GameScreen.boats.get(i);
                if (boat.unitId == m.unitId) {
                    m.targetX = boat.posX - (boat.animState == 2 ? boat.offset : -boat.offset);
                    m.targetY = boat.posY;
                    break;
                }
            }
            if (m.targetX == 0 || m.targetY == 0) {
                m.markRemoval();
                m.mode = 0;
                return;
            }
            m.setTargetPosition();
            return;
        } else if (m.mode == 4) {
            m.targetX = targetX;
            m.targetY = targetY;
            m.prevX = m.posX;
            m.prevY = m.posY;
            m.posY = m.targetY;
            m.posX = m.targetX - 80;
            m.snapToTarget();
            m.sprite = new Avatar(m.unitId, m.posX, m.posY, 0, (byte) m.kind);
            m.sprite.setSkin(m.spriteSet, m.spriteIndex);
            for (int i = 0; i < GameScreen.boats.size(); i++) {
                Avatar boat = (Avatar) GameScreen.boats.get(i);
                if (boat.unitId == m.unitId) {
                    GameScreen.boats.remove(boat);
                    break;
                }
            }
            m.playEffect(3, 3);
            m.cooldown = 4;
        }
    }

    /**
     * Times out a sequence after more than 120 updateState calls, but only while a sprite is
     * attached and the map mode is not 4. Modes 1 and 3 remove the unit, modes 2 and 4 drop the
     * sprite, and every case ends in mode 0.
     */
    public final void checkReturn() {
        if (this.sprite != null && ClientInfo.mapMode != 4 && this.stateTimer > 120) {
            if (this.mode != 1 && this.mode != 3) {
                if (this.mode == 2 || this.mode == 4) {
                    playEffect(7, 7);
                    this.sprite = null;
                    this.stateTimer = 0;
                }
            } else
                markRemoval();
            this.mode = 0;
        }
    }

    public void snapToTarget() {
        this.destX = this.targetX;
        this.destY = this.targetY;
    }

    public void markRemoval() {
        this.removed = true;
    }

    /**
     * Aims 24 left of the target, and either 12 above it in mode 1 or 12 below it in mode 3; other
     * modes leave the destination unchanged.
     */
    public void setTargetPosition() {
        if (this.mode == 1) {
            this.destX = this.targetX - 24;
            this.destY = this.targetY - 12;
        } else if (this.mode == 3) {
            this.destX = this.targetX - 24;
            this.destY = this.targetY + 12;
        }
    }

    /**
     * Only destX and destY change; posX and posY stay as they are.
     */
    public void setPosition(int x, int y) {
        this.destX = x;
        this.destY = y;
    }

    /**
     * Returns GameScreen.hoverButton while the map is active, otherwise null.
     */
    public final Button getHoverTarget() {
        if (Game.map.isActive())
            return GameScreen.hoverButton;
        return null;
    }

    /**
     * Releases spriteFrames; cinitclone rebuilds it.
     */
    public static void clears() {
        spriteFrames = null;
    }

}
