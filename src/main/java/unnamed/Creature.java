/*
 * Drives a map creature's per-tick behaviour on top of Character. It covers tile-based movement
 * that slides around blocked tiles and spiral-searches for an open tile, idle wandering with
 * automatic attacks on nearby players, and four scripted modes that jump onto or off a drop held
 * in GameScreen.boatsList. setMode picks a mode and sets its goal, and updateMode steps that
 * mode's phase machine each tick while counting stateTimer. checkTimeout abandons the mode once
 * that timer passes 120 while a pet drop is held. updateMovement returns early whenever mode is
 * non-zero, so scripted modes and normal walking do not run together.
 */
package unnamed;

public class Creature extends Character
{

    /**
     * Each creature gets its own pair of named info lists and starts with both counters at zero.
     */
    public Creature()
    {
        allInfoList = new ObjectList("MainPlayer.vecAllInfo");
        partyInfoList = new ObjectList("MainPlayer.vecAllInfoParty");
        hitCount = 0;
        extraCount = 0;
    }

    /**
     * Resolves this tick's velocity against the tile map. When the next position is a type-1 tile,
     * it turns the move sideways if an open tile (type 0 or 2) lies beside both the next and the
     * current position, and otherwise zeroes the blocked axis. If the creature is then motionless
     * on a tile that Config2.isWalkable accepts, it moves to the first open tile found by a
     * widening circular probe.
     */
    public final void updateMovement(boolean flag)
    {
        if(mode != 0)
            return;
        int i = Game.TileMap.tileType(x + velX, y + velY);
        if(i == 1)
        {
            // j is the tile's linear index, so j % columns is its column; the column checks keep
            // the side probe from wrapping onto the previous or next row.
            int j = Game.TileMap.tileIndex(x + velX, y + velY);
            // A blocked vertical move tries left first, then right. The side tile must be open in
            // both the target row and the current row, so the slide does not cut a corner.
            if(velY != 0)
            {
                if(j % Game.TileMap.columns > 0 && (Game.TileMap.tileType((x + velX) - Config2.tileSize, y + velY) == 0 || Game.TileMap.tileType((x + velX) - Config2.tileSize, y + velY) == 2) && (Game.TileMap.tileType((x + velX) - Config2.tileSize, y) == 0 || Game.TileMap.tileType((x + velX) - Config2.tileSize, y) == 2))
                {
                    velX = -speed;
                    moveDir = 0;
                    velY = 0;
                } else
                if(j % Game.TileMap.columns < Game.TileMap.columns - 1 && (Game.TileMap.tileType((x + velX) + Config2.tileSize, y + velY) == 0 || Game.TileMap.tileType((x + velX) + Config2.tileSize, y + velY) == 2) && (Game.TileMap.tileType((x + velX) + Config2.tileSize, y) == 0 || Game.TileMap.tileType((x + velX) + Config2.tileSize, y) == 2))
                {
                    velX = speed;
                    moveDir = 2;
                    velY = 0;
                } else
                {
                    velY = 0;
                }
            } else
            if(velX != 0)
            {
                // A blocked horizontal move tries up, then down, with the same two-row check; velX
                // is cleared whichever way it turns, and also when neither side is open.
                if((Game.TileMap.tileType(x + velX, (y + velY) - Config2.tileSize) == 0 || Game.TileMap.tileType(x + velX, (y + velY) - Config2.tileSize) == 2) && (Game.TileMap.tileType(x, (y + velY) - Config2.tileSize) == 0 || Game.TileMap.tileType(x, (y + velY) - Config2.tileSize) == 2))
                {
                    velY = -speed;
                    moveDir = 1;
                } else
                if((Game.TileMap.tileType(x + velX, y + velY + Config2.tileSize) == 0 || Game.TileMap.tileType(x + velX, y + velY + Config2.tileSize) == 2) && (Game.TileMap.tileType(x, y + velY + Config2.tileSize) == 0 || Game.TileMap.tileType(x, y + velY + Config2.tileSize) == 2))
                {
                    velY = speed;
                    moveDir = 3;
                }
                velX = 0;
            }
            // A creature left with no velocity goes idle, unless it is in state 4, which survives
            // the stop.
            if(velX == 0 && velY == 0 && state != 4)
                state = 0;
        } else
        if(Config2.gameType == 4 && pet != null && objectId == pet.objectId)
        {
            // In game type 4, when the pet drop shares this creature's objectId, the pet takes the
            // same velocity. Every other such player accepted by isWithin has its pet halted, and
            // if the two pets' rectangles overlap while this creature heads toward that player,
            // this creature stops too; the break means only the first blocking player counts.
            pet.setVelocity(velX, velY);
            for(int i1 = 0; i1 < GameScreen.playersList.size(); i1++)
            {
                Character player = (Character)GameScreen.playersList.get(i1);
                if(player != this && player.pet != null && player.objectId == player.pet.objectId && Character.isWithin(player.x, player.y, 50, 50))
                {
                    player.pet.setVelocity(0, 0);
                    if(!RandomUtil.rectsOverlap(pet, player.pet))
                        continue;
                    // Only moving toward the other player blocks: velX > 0 with x < player.x is
                    // heading right at a player further right, while moving away never stops the
                    // creature.
                    if((velX > 0 && x < player.x) || (velX < 0 && x > player.x) || (velY > 0 && y <= player.y) || (velY < 0 && y > player.y))
                    {
                        if(state != 4)
                            state = 0;
                        velX = 0;
                        velY = 0;
                        break;
                    }
                }
            }

        }
        // Runs after both branches, so a creature stopped by a wall or by another pet is also
        // checked for standing on a tile it must leave.
        if(velX == 0 && velY == 0)
        {
            i = Game.TileMap.tileType(x, y);
            if(Config2.isWalkable(i))
            {
                // Coordinates are multiplied by 1000 so dist * cos(angle) and dist * sin(angle)
                // are added in that scaled space, and probe points are divided by 1000 again
                // before the tile lookup; the first ring is 24 out.
                int dist = 24;
                int startX = x * 1000;
                int startY = y * 1000;
                int angle = 0;
                boolean foundSpot = false;

                // Probe in widening circles until a free tile is found
                do
                {
                    foundSpot = false;
                    int testX = startX + dist * RandomUtil.cos(angle);
                    int testY = startY + dist * RandomUtil.sin(angle);
                    // Probe points with a negative coordinate are skipped rather than looked up.
                    if(testX >= 0 && testY >= 0)
                    {
                        int newTileType = Game.TileMap.tileType(testX / 1000, testY / 1000);
                        // The first probe landing on a type 0 or 2 tile wins: the creature is
                        // placed there and resetMove clears its velocity and target.
                        if(newTileType == 0 || newTileType == 2)
                        {
                            x = testX / 1000;
                            y = testY / 1000;
                            resetMove();
                            foundSpot = true;
                        }
                    }
                    // Angles step by 44 degrees, giving nine probes per ring (0, 44 … 352) before
                    // the radius grows by 24, so rings run 24, 48, 72 and so on.
                    angle += 44;
                    if(angle >= 360)
                    {
                        angle = 0;
                        dist += 24;
                    }
                } while(!foundSpot);
            }
        }
    }

    /**
     * Stops the creature where it stands by zeroing velocity and making the current position the
     * target; states 2 and 4 survive the reset, and any other state returns to 0.
     */
    public void resetMove()
    {
        velY = 0;
        velX = 0;
        targetX = x;
        targetY = y;
        if(state != 2 && state != 4)
            state = 0;
    }

    /**
     * Runs an action at once: builds its Effect from the packet and target list, clears movement,
     * then enters state 2, which resetMove keeps and which blocks idle wandering.
     */
    public final void startAction(Packet p, ObjectList objectList)
    {
        script = new Effect(p, this, objectList);
        clearMovement();
        state = 2;
    }

    /**
     * Defers an action instead of running it: stops the AI, if any, and appends an Action to
     * skillSlots.
     */
    public void queueAction(Packet p, ObjectList objectList)
    {
        if(ai != null)
            ai.stop();
        skillSlots.add(new Action(this, objectList, p));
    }

    /**
     * Every 75 ticks (shifted by tickOffset), an AI-driven creature not in state 2 has a
     * one-in-three chance to retarget a random wander point, and idleTimer does not count on that
     * call. Otherwise idleTimer counts up, and once it passes 80, a creature with attackCodes
     * stops in place and attacks the first kind-1 player within Player2.attackRange.
     */
    public void updateIdle()
    {
        if((Game.tick + tickOffset) % 75 == 0 && RandomUtil.randomInt(3) == 0 && state != 2 && ai != null)
        {
            int point = RandomUtil.randomInt(Character.wanderPoints.length);
            targetX = Character.wanderPoints[point][0];
            targetY = Character.wanderPoints[point][1];
            return;
        } else
        {
            idleTimer++;
            if(idleTimer > 80 && attackCodes != null)
            {
                // The timer resets even when no player is in range, so the next scan comes 81
                // calls later.
                idleTimer = 0;
                targetX = x;
                targetY = y;
                ObjectList targetList = new ObjectList();
                for(int i = 0; i < GameScreen.playersList.size(); i++)
                {
                    Character player = (Character)GameScreen.playersList.get(i);
                    if(Character.distance(x, y, player.x, player.y) < Player2.attackRange && player.kind == 1)
                    {
                        // The Spawn carries bodyHeight / 10 and hp minus that amount; for example,
                        // bodyHeight 50 and hp 30 give 5 and 25.
                        Spawn spawn = new Spawn(player.objectId, player.kind);
                        spawn.setValues(player.bodyHeight / 10, player.hp - player.bodyHeight / 10, 0);
                        targetList.add(spawn);
                        // Sends opcode -1 with the next attack code, then wraps nextTargetIndex:
                        // with three codes it runs 0, 1, 2, 0.
                        queueAction(new Packet((short)-1, attackCodes[nextTargetIndex]), targetList);
                        nextTargetIndex++;
                        if(nextTargetIndex >= attackCodes.length)
                            nextTargetIndex = 0;
                        // Only the first player found in range is attacked per scan.
                        return;
                    }
                }

                return;
            }
            return;
        }
    }

    /**
     * Steps the active scripted mode. Modes 1 and 3 walk to a spot beside this creature's drop,
     * jump over steps 0 to 6, take the drop as pet, then head 120 to the right until markFinished
     * at phaseTicks 50. Modes 2 and 4 start beside the goal holding a new pet drop, release it and
     * jump until step 5, then walk back to the saved position and return to mode 0.
     */
    public final void updateMode()
    {
        if(mode == 1)
        {
            if(phase == 0)
            {
                if(state == 5)
                {
                    // Jump height by step: 5, 10, 12, 12, 7, 2 for steps 0 to 5; step 6 lands at
                    // height 0.
                    if(step < 2)
                        jumpHeight = (step + 1) * 5;
                    else
                    if(step == 2 || step == 3)
                        jumpHeight = 12;
                    else
                    if(step > 3)
                        jumpHeight = 12 - (step - 3) * 5;
                    // Landing snaps exactly onto the goal, because velocity (goal - position) / 6
                    // can drop a remainder: 61 units gives 10 per step, so six steps cover only
                    // 60.
                    if(step == 6)
                    {
                        x = goalX;
                        y = goalY;
                        targetX = x;
                        targetY = y;
                        jumpHeight = 0;
                        state = 0;
                        velX = 0;
                        velY = 0;
                        phase = 1;
                        setSize(3, 3);
                        // Takes the drop with this creature's objectId from boatsList, hides it
                        // and keeps it as pet; if no drop matches, the creature is marked
                        // finished.
                        for(int j = 0; j < GameScreen.boatsList.size(); j++)
                        {
                            Drop dropItem = (Drop)GameScreen.boatsList.get(j);
                            if(dropItem.objectId != objectId)
                                continue;
                            dropItem.visible = false;
                            pet = dropItem;
                            break;
                        }

                        if(pet == null)
                            markFinished();
                    }
                    facing = 2;
                    moveDir = 2;
                } else
                {
                    phaseTicks++;
                    // Unless chasing, the jump starts once the creature is within 48 of the goal
                    // or after more than 40 ticks of approach; a goal 60 units to the right gives
                    // velX 10.
                    if(chaseTarget == null && (distance(x, y, goalX, goalY) <= 48 || phaseTicks > 40))
                    {
                        velX = (goalX - x) / 6;
                        velY = (goalY - y) / 6;
                        step = 0;
                        state = 5;
                        facing = 2;
                        moveDir = 2;
                        phaseTicks = 0;
                    }
                }
            } else
            if(phase == 1)
            {
                // Twenty ticks after landing, the creature heads 120 to the right, and at 50 ticks
                // it is marked finished.
                phaseTicks++;
                if(phaseTicks == 20)
                    setTargetPos(x + 120, y);
                if(phaseTicks == 50)
                    markFinished();
            }
        } else
        if(mode == 2)
        {
            if(phase == 0)
            {
                if(state == 5)
                {
                    // Step 5 ends this jump, one step earlier than modes 1 and 3. It restores size
                    // 7x7 and heads back to the saved spot.
                    if(step == 5)
                    {
                        jumpHeight = 0;
                        state = 0;
                        velX = 0;
                        velY = 0;
                        phase = 1;
                        setSize(7, 7);
                        setTargetPos(savedX, savedY);
                    } else
                    if(step < 2)
                        jumpHeight = (step + 1) * 5;
                    else
                    if(step == 2 || step == 3)
                        jumpHeight = 12;
                    else
                    if(step > 3)
                        jumpHeight = 12 - (step - 3) * 5;
                } else
                if(chaseTarget == null)
                {
                    phaseTicks++;
                    // The drop jump starts within 72 of the goal or after 10 ticks. The pet drop
                    // is handed back through GameScreen.releaseDrop before the jump, and the
                    // reference is cleared.
                    if(distance(x, y, goalX, goalY) <= 72 || phaseTicks >= 10)
                    {
                        velX = 0;
                        velY = 6;
                        step = 0;
                        state = 5;
                        facing = 2;
                        moveDir = 2;
                        if(pet != null)
                        {
                            GameScreen.releaseDrop(pet, true);
                            pet = null;
                        }
                    }
                }
            } else
            if(phase == 1 && chaseTarget == null && distance(x, y, savedX, savedY) <= 48)
                mode = 0;
        } else
        if(mode == 3)
        {
            // Same route as mode 1, but the jump starts within 72 of the goal, and setGoalOffset
            // aims below the goal instead of above it.
            if(phase == 0)
            {
                if(state == 5)
                {
                    if(step < 2)
                    {
                        jumpHeight = (step + 1) * 5;
                    } else
                    {
                        if(step == 2 || step == 3)
                        {
                            jumpHeight = 12;
                        } else
                        {
                            // The descending arc applies only while jumpHeight is above 3: steps 4
                            // and 5 give 7 and 2, and step 6 keeps 2 until the landing below sets
                            // 0.
                            if(jumpHeight > 3)
                                jumpHeight = 12 - (step - 3) * 5;
                        }
                    }
                    if(step == 6)
                    {
                        x = goalX;
                        y = goalY;
                        jumpHeight = 0;
                        state = 0;
                        velX = 0;
                        velY = 0;
                        phase = 1;
                        setSize(3, 3);
                        for(int i = 0; i < GameScreen.boatsList.size(); i++)
                        {
                            Drop dropItem = (Drop)GameScreen.boatsList.get(i);
                            if(dropItem.objectId != objectId)
                                continue;
                            dropItem.visible = false;
                            pet = dropItem;
                            break;
                        }

                        if(pet == null)
                            markFinished();
                    }
                    facing = 2;
                    moveDir = 2;
                } else
                {
                    phaseTicks++;
                    if(chaseTarget == null && (distance(x, y, goalX, goalY) <= 72 || phaseTicks > 40))
                    {
                        velX = (goalX - x) / 6;
                        velY = (goalY - y) / 6;
                        step = 0;
                        state = 5;
                        facing = 2;
                        moveDir = 2;
                        phaseTicks = 0;
                    }
                }
            } else
            if(phase == 1)
            {
                phaseTicks++;
                if(phaseTicks == 20)
                    setTargetPos(x + 120, y);
                if(phaseTicks == 50)
                    markFinished();
            }
        } else
        if(mode == 4)
            if(phase == 0)
            {
                // Like mode 2, but the jump runs upward at -12 per step and starts only on
                // distance, with no tick limit.
                if(state == 5)
                {
                    if(step < 2)
                    {
                        jumpHeight = (step + 1) * 5;
                    } else
                    {
                        if(step == 2 || step == 3)
                        {
                            jumpHeight = 12;
                        } else
                        {
                            if(jumpHeight > 3)
                                jumpHeight = 12 - (step - 3) * 5;
                        }
                    }
                    if(step == 5)
                    {
                        jumpHeight = 0;
                        state = 0;
                        velX = 0;
                        velY = 0;
                        phase = 1;
                        setSize(7, 7);
                        setTargetPos(savedX, savedY);
                    }
                } else
                if(chaseTarget == null && distance(x, y, goalX, goalY) <= 48)
                {
                    velX = 0;
                    velY = -12;
                    step = 0;
                    state = 5;
                    facing = 2;
                    moveDir = 2;
                    if(pet != null)
                    {
                        GameScreen.releaseDrop(pet, true);
                        pet = null;
                    }
                }
            } else
            if(phase == 1 && chaseTarget == null && distance(x, y, savedX, savedY) <= 48)
                mode = 0;
        // Counted on every call, including in mode 0; setMode resets it and checkTimeout reads it.
        stateTimer++;
    }

    /**
     * Switches to a scripted mode after clearing the phase counters, chase target, goal and
     * stateTimer. Modes 2 and 4 use destX and destY as the goal. Modes 1 and 3 ignore them and
     * derive the goal from this creature's drop.
     */
    public final void setMode(byte newMode, int destX, int destY)
    {
        mode = newMode;
        phaseTicks = 0;
        chaseTarget = null;
        phase = 0;
        goalX = 0;
        goalY = 0;
        stateTimer = 0;
        if(mode == 1)
        {
            for(int k = 0; k < GameScreen.boatsList.size(); k++)
            {
                Drop dropItem = (Drop)GameScreen.boatsList.get(k);
                if(dropItem.objectId != objectId)
                    continue;
                // The goal sits offset away from the drop: with x 200 and offset 30, a drop with
                // moveDir 2 gives 170, and any other moveDir gives 230.
                goalX = dropItem.x - (dropItem.moveDir != 2 ? -dropItem.offset : dropItem.offset);
                goalY = dropItem.y;
                break;
            }

            // A zero goal coordinate, which includes the case where no drop matched, ends the mode
            // at once and marks the creature finished.
            if(goalX == 0 || goalY == 0)
            {
                markFinished();
                mode = 0;
                return;
            } else
            {
                setGoalOffset();
                return;
            }
        }
        if(mode == 2)
        {
            goalX = destX;
            goalY = destY;
            // The current position becomes the walk-back point, the creature is placed 80 left of
            // the goal, and a fresh pet drop is created with its sprite.
            savedX = x;
            savedY = y;
            y = goalY;
            x = goalX - 80;
            pet = new Drop(objectId, x, y, 0, (byte)facing);
            pet.setSprite(spriteSheet, spriteFrame);
            collectTradeItems();
            // Any existing drop with this objectId leaves boatsList; the break right after remove
            // keeps the index loop off the shifted list.
            for(int l = 0; l < GameScreen.boatsList.size(); l++)
            {
                Drop dropItem = (Drop)GameScreen.boatsList.get(l);
                if(dropItem.objectId != objectId)
                    continue;
                GameScreen.boatsList.remove(dropItem);
                break;
            }

            setSize(3, 3);
            pauseTimer = 4;
            return;
        }
        if(mode == 3)
        {
            for(int i1 = 0; i1 < GameScreen.boatsList.size(); i1++)
            {
                Drop dropItem = (Drop)GameScreen.boatsList.get(i1);
                if(dropItem.objectId != objectId)
                    continue;
                goalX = dropItem.x - (dropItem.moveDir != 2 ? -dropItem.offset : dropItem.offset);
                goalY = dropItem.y;
                break;
            }

            if(goalX == 0 || goalY == 0)
            {
                markFinished();
                mode = 0;
                return;
            } else
            {
                setGoalOffset();
                return;
            }
        }
        if(mode == 4)
        {
            goalX = destX;
            goalY = destY;
            savedX = x;
            savedY = y;
            y = goalY;
            x = goalX - 80;
            // Same setup as mode 2; collectTradeItems only sets the target to the goal, so calling
            // it before the pet is created changes nothing.
            collectTradeItems();
            pet = new Drop(objectId, x, y, 0, (byte)facing);
            pet.setSprite(spriteSheet, spriteFrame);
            for(int j1 = 0; j1 < GameScreen.boatsList.size(); j1++)
            {
                Drop dropItem = (Drop)GameScreen.boatsList.get(j1);
                if(dropItem.objectId != objectId)
                    continue;
                GameScreen.boatsList.remove(dropItem);
                break;
            }

            setSize(3, 3);
            pauseTimer = 4;
        }
    }

    /**
     * Abandons a mode that has run more than 120 updateMode calls while holding a pet, except in
     * game type 4. Modes 1 and 3 mark the creature finished; modes 2 and 4 restore size 7x7, clear
     * the pet reference and restart the timer. Mode 0 follows in every case.
     */
    public final void checkTimeout()
    {
        if(pet != null && Config2.gameType != 4 && stateTimer > 120)
        {
            if(mode == 1 || mode == 3)
                markFinished();
            else
            if(mode == 2 || mode == 4)
            {
                setSize(7, 7);
                pet = null;
                stateTimer = 0;
            }
            mode = 0;
        }
    }

    /**
     * Aims the creature at the current mode goal.
     */
    public void collectTradeItems()
    {
        targetX = goalX;
        targetY = goalY;
    }

    /**
     * Only sets escaped; modes 1 and 3 call it when their route ends or cannot start.
     */
    public void markFinished()
    {
        escaped = true;
    }

    /**
     * Sets the boarding target 24 left of the goal, 12 above it in mode 1 and 12 below it in mode
     * 3; other modes leave the target unchanged.
     */
    public void setGoalOffset()
    {
        if(mode == 1)
        {
            targetX = goalX - 24;
            targetY = goalY - 12;
        } else
        if(mode == 3)
        {
            targetX = goalX - 24;
            targetY = goalY + 12;
        }
    }

    public void setTargetPos(int x, int y)
    {
        targetX = x;
        targetY = y;
    }

    /**
     * Returns GameScreen.mapView only once the tile map reports it is loaded, and null before
     * that, so callers must handle null.
     */
    public final Attribute getMapView()
    {
        if(Game.TileMap.isLoaded())
            return GameScreen.mapView;
        else
            return null;
    }

    /**
     * Fills coordTable with six groups of three short (x, y) pairs.
     */
    public static void cinitclone()
    {
        coordTable = (new short[][][] {
            {
                {
                    4, 11
                }, {
                    16, 10
                }, {
                    24, 10
                }
            }, {
                {
                    9, 9
                }, {
                    16, 7
                }, {
                    23, 8
                }
            }, {
                {
                    11, 9
                }, {
                    20, 8
                }, {
                    16, 7
                }
            }, {
                {
                    7, 9
                }, {
                    15, 13
                }, {
                    24, 10
                }
            }, {
                {
                    11, 11
                }, {
                    16, 9
                }, {
                    21, 12
                }
            }, {
                {
                    10, 11
                }, {
                    17, 10
                }, {
                    23, 12
                }
            }
        });
    }

    /**
     * After this, coordTable reads as null until cinitclone runs again.
     */
    public static void clears()
    {
        coordTable = null;
    }

    /**
     * When the class loads, it registers with Static under 32 and then builds coordTable.
     */
    static 
    {
        Static.regClass(32);
        cinitclone();
    }

    public int hitCount;
    /**
     * Counts updateIdle calls without a wander retarget; passing 80 triggers an attack scan.
     */
    private int idleTimer;
    /**
     * Index of the next entry in attackCodes; it wraps to 0 after the last one.
     */
    private int nextTargetIndex;
    public int extraCount;
    public int homeX;
    public int homeY;
    public ObjectList allInfoList;
    public ObjectList partyInfoList;
    /**
     * Counts updateMode calls since the last setMode; more than 120 while holding a pet lets
     * checkTimeout end the mode.
     */
    private int stateTimer;
    public static short coordTable[][][];
}
