/*
 * A moving game entity that adds movement, AI and a boat travel sequence to Fighter. stepMovement
 * slides it around blocked tiles, keeps mounted riders from pushing into each other, and moves it
 * off a blocked tile by searching outward in rings. wanderOrGuard picks random wander points and,
 * when guard commands are set, attacks a nearby side-1 fighter in turn. startTravel sets
 * travelMode and the boarding or landing target, and updateAiState then advances that mode each
 * tick through a jump (mode 5) and the stage after it. Modes 1 and 3 board the walker's own boat
 * and then ride off and request removal; modes 2 and 4 arrive on a fresh mount, jump off and walk
 * back to where they started. resetStale ends a travel that has been mounted for more than 120
 * ticks, and removeRequested is only a flag for other code to act on.
 */
package game11;

public class Walker extends Fighter
{
    public int scoreBonus;
    private int idleTimer;
    /**
     * Position in guardCommands of the next command to fire; it wraps to 0 after the last one.
     */
    private int guardIndex;
    public int cooldown;
    public int spawnX;
    public int spawnY;
    public ObjectList allInfo = new ObjectList("MainPlayer.vecAllInfo");
    public ObjectList partyInfo = new ObjectList("MainPlayer.vecAllInfoParty");
    /**
     * Ticks since startTravel, counted by updateAiState and checked by resetStale.
     */
    private int frameCount;
    public static short moveTable[][][];
    /**
     * 0 means no travel, and stepMovement only runs then; 1 to 4 are the modes set by startTravel.
     */
    public int travelMode;
    /**
     * 0 while approaching and jumping; 1 after the jump, riding off (modes 1, 3) or walking back
     * (modes 2, 4).
     */
    public int travelStage;
    public int travelTimer;
    public int destX;
    public int destY;
    public int returnX;
    public int returnY;
    public short[] currentPath;
    public Action currentTask;
    public Action activeMessage;
    /**
     * Each row is an {x, y} target that wanderOrGuard may pick at random.
     */
    public int[][] wanderPoints;
    public short[] guardCommands;
    public byte mountStyle;
    public byte mountColor;
    public int renderLayer;
    /**
     * Added to Game.tick so that walkers do not all run their wander check on the same tick.
     */
    public int tickOffset;
    public boolean removeRequested;
    public Action currentAction;

    static 
    {
        Static.regClass(32);
        cinitclone();
    }

    public static void cinitclone()
    {
        // Six groups of three short pairs; clears sets the table to null, so this must run again
        // to rebuild it.
        moveTable = (new short[][][] {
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

    public final void stepMovement(boolean flag)
    {
        if(travelMode != 0)
            return;
        // Tile code 1 at the next position blocks the move; codes 0 and 2 count as passable
        // throughout.
        if(Game.tileMap.tileAt(posX + velX, posY + velY) == 1)
        {
            int tileIndex = Game.tileMap.tileIndexAt(posX + velX, posY + velY);
            if(velY != 0)
            {
                // For a blocked vertical move, the walker slides left when it is not in column 0
                // and the tiles one tile left of both the next and the current position are
                // passable. Otherwise it slides right under the same test, and if neither works it
                // just stops moving vertically.
                if(tileIndex % Game.tileMap.columns > 0 && (Game.tileMap.tileAt(posX + velX - GameData.tileSize, posY + velY) == 0 || Game.tileMap.tileAt(posX + velX - GameData.tileSize, posY + velY) == 2) && (Game.tileMap.tileAt(posX + velX - GameData.tileSize, posY) == 0 || Game.tileMap.tileAt(posX + velX - GameData.tileSize, posY) == 2))
                {
                    velX = -moveSpeed;
                    facing = 0;
                    velY = 0;
                } else
                if(tileIndex % Game.tileMap.columns < Game.tileMap.columns - 1 && (Game.tileMap.tileAt(posX + velX + GameData.tileSize, posY + velY) == 0 || Game.tileMap.tileAt(posX + velX + GameData.tileSize, posY + velY) == 2) && (Game.tileMap.tileAt(posX + velX + GameData.tileSize, posY) == 0 || Game.tileMap.tileAt(posX + velX + GameData.tileSize, posY) == 2))
                {
                    velX = moveSpeed;
                    facing = 2;
                    velY = 0;
                } else
                {
                    velY = 0;
                }
            } else
            if(velX != 0)
            {
                // For a blocked horizontal move, up is tried before down, using the same two-tile
                // passability test. velX is cleared either way.
                if((Game.tileMap.tileAt(posX + velX, posY + velY - GameData.tileSize) == 0 || Game.tileMap.tileAt(posX + velX, posY + velY - GameData.tileSize) == 2) && (Game.tileMap.tileAt(posX, posY + velY - GameData.tileSize) == 0 || Game.tileMap.tileAt(posX, posY + velY - GameData.tileSize) == 2))
                {
                    velY = -moveSpeed;
                    facing = 1;
                } else
                if((Game.tileMap.tileAt(posX + velX, posY + velY + GameData.tileSize) == 0 || Game.tileMap.tileAt(posX + velX, posY + velY + GameData.tileSize) == 2) && (Game.tileMap.tileAt(posX, posY + velY + GameData.tileSize) == 0 || Game.tileMap.tileAt(posX, posY + velY + GameData.tileSize) == 2))
                {
                    velY = moveSpeed;
                    facing = 3;
                }
                velX = 0;
            }
            // A walker that ended with no velocity returns to mode 0, unless it is in mode 4.
            if(velX == 0 && velY == 0 && mode != 4)
                mode = 0;
        } else
        if(GameData.gameMode == 4)
        {
            // In game mode 4 a walker riding its own mount (same charId) passes its velocity to
            // the mount. It then stops when its mount touches another rider's mount, within 50
            // pixels on screen, that lies in the direction of travel.
            if(mount != null && charId == mount.charId)
            {
                mount.setVelocity(velX, velY);
                for(int j = 0; j < GameScreen.vecPlayers.size(); j++)
                {
                    Fighter other;
                    if((other = (Fighter)GameScreen.vecPlayers.get(j)) != this && other.mount != null && other.charId == other.mount.charId && Fighter.isOnScreen(other.posX, other.posY, 50, 50))
                    {
                        // The other rider's mount is stopped before the collision test.
                        other.mount.setVelocity(0, 0);
                        if(Rand.collides(mount, other.mount) && (velX > 0 && posX < other.posX || velX < 0 && posX > other.posX || velY > 0 && posY < other.posY || velY < 0 && posY > other.posY))
                        {
                            if(mode != 4)
                                mode = 0;
                            velX = 0;
                            velY = 0;
                            break;
                        }
                    }
                }

            }
        }
        // Unsticks a stationary walker standing on a blocked tile. Candidates are taken at radius
        // 24, at angles 0, 44, ... 352 (nine per ring), and the radius then grows by 24. The loop
        // only ends once a passable tile is found.
        if(velX == 0 && velY == 0 && GameData.isBlocked(Game.tileMap.tileAt(posX, posY)))
        {
            int radius = 24;
            // Positions are scaled by 1000 here and candidates are divided by 1000 again, so the
            // trig offsets are added at that finer scale.
            int baseX = posX * 1000;
            int baseY = posY * 1000;
            int angle = 0;
            boolean found;
            // search in widening circles for a free tile
            do
            {
                found = false;
                int candidateX = baseX + Rand.cos(angle) * radius;
                int candidateY = baseY + Rand.sin(angle) * radius;
                int tile;
                // Candidates with a negative coordinate are skipped.
                if(candidateX >= 0 && candidateY >= 0 && ((tile = Game.tileMap.tileAt(candidateX / 1000, candidateY / 1000)) == 0 || tile == 2))
                {
                    posX = candidateX / 1000;
                    posY = candidateY / 1000;
                    resetMotion();
                    found = true;
                }
                angle += 44;
                if(angle >= 360)
                {
                    angle = 0;
                    radius += 24;
                }
            } while(!found);
        }
    }

    /**
     * Stops the walker in place by setting its target to where it stands. Modes 2 and 4 survive
     * this; any other mode becomes 0.
     */
    public void resetMotion()
    {
        velY = 0;
        velX = 0;
        targetX = posX;
        targetY = posY;
        if(mode != 2 && mode != 4)
            mode = 0;
    }

    public final void beginTalk(Packet packet, ObjectList targets)
    {
        activeMessage = new Action(packet, this, targets);
        onSelect();
        // Mode 2 blocks random wandering and is kept by resetMotion.
        mode = 2;
    }

    public void onAttacked(Packet packet, ObjectList targets)
    {
        // Any running task is cancelled before the attack action is queued in skillFires.
        if(currentTask != null)
            currentTask.cancel();
        skillFires.add(new Action(packet, this, targets));
    }

    public void wanderOrGuard()
    {
        // Every 75 ticks, offset per walker, an idle walker (no task) that has wander points has a
        // one-in-three chance of picking a random one.
        if((Game.tick + tickOffset) % 75 == 0 && Rand.nextInt(3) == 0 && mode != 2 && currentTask == null && wanderPoints != null)
        {
            int j = Rand.nextInt(wanderPoints.length);
            targetX = wanderPoints[j][0];
            targetY = wanderPoints[j][1];
            return;
        }
        // Not reached on a tick that picked a wander point, because that path returns early.
        idleTimer++;
        // The guard check fires once idleTimer passes 80, that is every 81st counted call, and
        // only when guard commands exist.
        if(idleTimer > 80 && guardCommands != null)
        {
            idleTimer = 0;
            // The walker stops where it stands before looking for a target, even if none is found.
            targetX = posX;
            targetY = posY;
            for(int i = 0; i < GameScreen.vecPlayers.size(); i++)
            {
                Fighter entity;
                // Only the first fighter in vecPlayers that is in attack range and has sideType 1
                // is attacked.
                if(Fighter.distance(posX, posY, (entity = (Fighter)GameScreen.vecPlayers.get(i)).posX, entity.posY) < Player.attackRange && entity.sideType == 1)
                {
                    ObjectList targets = new ObjectList();
                    SpawnEntry hit = new SpawnEntry(entity.charId, entity.sideType);
                    // The hit is a tenth of maxHp: maxHp 250 and hp 200 give 25 damage and 175
                    // remaining.
                    hit.set(entity.maxHp / 10, entity.hp - entity.maxHp / 10, 0);
                    targets.add(hit);
                    // The command used is the one at guardIndex, so successive attacks cycle
                    // through guardCommands.
                    onAttacked(new Packet((short)-1, guardCommands[guardIndex]), targets);
                    guardIndex++;
                    if(guardIndex >= guardCommands.length)
                        guardIndex = 0;
                    return;
                }
            }

        }
    }

    /**
     * Runs once per tick and advances whichever travel mode is set; it also counts frameCount in
     * every mode, including 0.
     */
    public final void updateAiState()
    {
        if(travelMode == 1)
        {
            if(travelStage == 0)
            {
                if(mode == 5)
                {
                    // jump height by animation frame
                    if(frameIndex < 2)
                        jumpHeight = (frameIndex + 1) * 5;
                    else
                    if(frameIndex == 2 || frameIndex == 3)
                        jumpHeight = 12;
                    else
                    if(frameIndex > 3)
                        jumpHeight = 12 - (frameIndex - 3) * 5;
                    // Mode 1 jump arc by frame: heights 5, 10, 12, 12, 7, 2. On frame 6 the walker
                    // lands exactly on the boarding point.
                    if(frameIndex == 6)
                    {
                        posX = destX;
                        posY = destY;
                        targetX = posX;
                        targetY = posY;
                        jumpHeight = 0;
                        mode = 0;
                        velX = 0;
                        velY = 0;
                        travelStage = 1;
                        // Speed drops to 3 while riding.
                        setSpeed(3, 3);
                        // The walker takes its own boat from vecBoat as its mount and hides the
                        // boat.
                        for(int j = 0; j < GameScreen.vecBoat.size(); j++)
                        {
                            Avatar boat;
                            if((boat = (Avatar)GameScreen.vecBoat.get(j)).charId == charId)
                            {
                                boat.visibleFlag = false;
                                mount = boat;
                                break;
                            }
                        }

                        // If no boat matches charId, the walker is removed.
                        if(mount == null)
                            requestRemoval();
                    }
                    facing = 2;
                    facing = 2;
                } else
                {
                    travelTimer++;
                    // The jump starts once no path is pending and the walker is within 48 pixels
                    // of the boarding point, or after more than 40 ticks. Its velocity is one
                    // sixth of the gap, so a 60-pixel gap gives 10 per tick, truncated by integer
                    // division.
                    if(currentPath == null && (Fighter.distance(posX, posY, destX, destY) <= 48 || travelTimer > 40))
                    {
                        velX = (destX - posX) / 6;
                        velY = (destY - posY) / 6;
                        frameIndex = 0;
                        mode = 5;
                        facing = 2;
                        facing = 2;
                        travelTimer = 0;
                    }
                }
            } else
            if(travelStage == 1)
            {
                // After boarding, the walker heads 120 pixels right at tick 20 and asks to be
                // removed at tick 50.
                travelTimer++;
                if(travelTimer == 20)
                    setTarget(posX + 120, posY);
                if(travelTimer == 50)
                    requestRemoval();
            }
        } else
        if(travelMode == 2)
        {
            if(travelStage == 0)
            {
                if(mode == 5)
                {
                    // On frame 5 the walker lands from the mount, gets speed 7 and walks back to
                    // the point it came from.
                    if(frameIndex == 5)
                    {
                        jumpHeight = 0;
                        mode = 0;
                        velX = 0;
                        velY = 0;
                        travelStage = 1;
                        setSpeed(7, 7);
                        setTarget(returnX, returnY);
                    } else
                    if(frameIndex < 2)
                        jumpHeight = (frameIndex + 1) * 5;
                    else
                    if(frameIndex == 2 || frameIndex == 3)
                        jumpHeight = 12;
                    else
                    if(frameIndex > 3)
                        jumpHeight = 12 - (frameIndex - 3) * 5;
                } else
                if(currentPath == null)
                {
                    travelTimer++;
                    // The dismount jump starts within 72 pixels of the landing point or once
                    // travelTimer reaches 10. It moves straight down at 6 per tick.
                    if(Fighter.distance(posX, posY, destX, destY) <= 72 || travelTimer >= 10)
                    {
                        velX = 0;
                        velY = 6;
                        frameIndex = 0;
                        mode = 5;
                        facing = 2;
                        facing = 2;
                        if(mount != null)
                        {
                            // The mount goes back to GameScreen as a boat, and the walker no
                            // longer rides it.
                            GameScreen.addBoat(mount, true);
                            mount = null;
                        }
                    }
                }
            } else
            if(travelStage == 1 && currentPath == null && Fighter.distance(posX, posY, returnX, returnY) <= 48)
                travelMode = 0;
        } else
        if(travelMode == 3)
        {
            // Follows mode 1, except that the jump starts within 72 pixels and the approach target
            // from setGoalOffset is below the boarding point.
            if(travelStage == 0)
            {
                if(mode == 5)
                {
                    if(frameIndex < 2)
                        jumpHeight = (frameIndex + 1) * 5;
                    else
                    if(frameIndex == 2 || frameIndex == 3)
                        jumpHeight = 12;
                    else
                    if(jumpHeight > 3)
                        jumpHeight = 12 - (frameIndex - 3) * 5;
                    // Lands on the boarding point and takes the boat with the same charId, or
                    // requests removal if there is none.
                    if(frameIndex == 6)
                    {
                        posX = destX;
                        posY = destY;
                        jumpHeight = 0;
                        mode = 0;
                        velX = 0;
                        velY = 0;
                        travelStage = 1;
                        setSpeed(3, 3);
                        for(int k = 0; k < GameScreen.vecBoat.size(); k++)
                        {
                            Avatar boat;
                            if((boat = (Avatar)GameScreen.vecBoat.get(k)).charId == charId)
                            {
                                boat.visibleFlag = false;
                                mount = boat;
                                break;
                            }
                        }

                        if(mount == null)
                            requestRemoval();
                    }
                    facing = 2;
                    facing = 2;
                } else
                {
                    travelTimer++;
                    // When the jump starts, travelTimer is reset, so the ride-off stage counts
                    // from 0.
                    if(currentPath == null && (Fighter.distance(posX, posY, destX, destY) <= 72 || travelTimer > 40))
                    {
                        velX = (destX - posX) / 6; 
                        velY = (destY - posY) / 6;
                        frameIndex = 0;
                        mode = 5;
                        facing = 2;
                        facing = 2;
                        travelTimer = 0;
                    }
                }
            } else
            if(travelStage == 1)
            {
                // Same ride-off as mode 1: move 120 pixels right at tick 20, then request removal
                // at tick 50.
                travelTimer++;
                if(travelTimer == 20)
                    setTarget(posX + 120, posY);
                if(travelTimer == 50)
                    requestRemoval();
            }
        } else
        if(travelMode == 4)
        {
            // Follows mode 2, except that the dismount jumps upward at 12 per tick and starts only
            // on distance, with no timer.
            if(travelStage == 0)
            {
                if(mode == 5)
                {
                    if(frameIndex < 2)
                        jumpHeight = (frameIndex + 1) * 5;
                    else
                    if(frameIndex == 2 || frameIndex == 3)
                        jumpHeight = 12;
                    else
                    if(jumpHeight > 3)
                        jumpHeight = 12 - (frameIndex - 3) * 5;
                    // Landing on frame 5 hands control to the walk back to returnX, returnY at
                    // speed 7.
                    if(frameIndex == 5)
                    {
                        jumpHeight = 0;
                        mode = 0;
                        velX = 0;
                        velY = 0;
                        travelStage = 1;
                        setSpeed(7, 7);
                        setTarget(returnX, returnY);
                    }
                } else
                if(currentPath == null && Fighter.distance(posX, posY, destX, destY) <= 48)
                {
                    velX = 0;
                    velY = -12;
                    frameIndex = 0;
                    mode = 5;
                    facing = 2;
                    facing = 2;
                    if(mount != null)
                    {
                        GameScreen.addBoat(mount, true);
                        mount = null;
                    }
                }
            } else
            if(travelStage == 1 && currentPath == null && Fighter.distance(posX, posY, returnX, returnY) <= 48)
                travelMode = 0;
        }
        // resetStale measures how long a travel has run from this count.
        frameCount++;
    }

    // modes 1 and 3 head for this entity's boat; modes 2 and 4 start on a new mount near (x, y)
    public final void startTravel(byte mode, int x, int y)
    {
        travelMode = mode;
        // All travel state is cleared first, so a new call overrides any travel in progress.
        travelTimer = 0;
        currentPath = null;
        travelStage = 0;
        destX = destY = 0;
        frameCount = 0;
        if(travelMode == 1)
        {
            // The boarding point lies beside the walker's boat: sideOffset is subtracted when the
            // boat faces 2 and added otherwise.
            for(int k = 0; k < GameScreen.vecBoat.size(); k++)
            {
                Avatar boat;
                if((boat = (Avatar)GameScreen.vecBoat.get(k)).charId == charId)
                {
                    destX = boat.posX - (boat.facing == 2 ? boat.sideOffset : -boat.sideOffset);
                    destY = boat.posY;
                    break;
                }
            }
            // A destination of 0 doubles as not found, so a missing boat, or one that gives a 0
            // coordinate, leads to removal and no travel.
            if(destX == 0 || destY == 0)
            {
                requestRemoval();
                travelMode = 0;
            } else
            {
                setGoalOffset();
            }
        } else
        if(travelMode == 2)
        {
            destX = x;
            destY = y;
            // Remembers where the walker stood, so it can return there in stage 1.
            returnX = posX;
            returnY = posY;
            posY = destY;
            // The walker is placed 80 pixels left of the landing point on the same row, on a newly
            // created mount.
            posX = destX - 80;
            mount = new Avatar(charId, posX, posY, 0, (byte)facing);
            mount.setAppearance(mountStyle, mountColor);
            headForDest();
            // Removes the walker's existing boat from vecBoat while the new mount carries it;
            // updateAiState hands the mount back with addBoat.
            for(int l = 0; l < GameScreen.vecBoat.size(); l++)
            {
                Avatar boat;
                if((boat = (Avatar)GameScreen.vecBoat.get(l)).charId == charId)
                {
                    GameScreen.vecBoat.remove(boat);
                    break;
                }
            }

            setSpeed(3, 3);
            // Riders are set to render layer 4 during the approach.
            renderLayer = 4;
        } else
        if(travelMode == 3)
        {
            for(int k = 0; k < GameScreen.vecBoat.size(); k++)
            {
                Avatar boat;
                if((boat = (Avatar)GameScreen.vecBoat.get(k)).charId == charId)
                {
                    destX = boat.posX - (boat.facing == 2 ? boat.sideOffset : -boat.sideOffset);
                    destY = boat.posY;
                    break;
                }
            }

            // The same not-found rule as mode 1: a 0 destination ends travel with a removal
            // request.
            if(destX == 0 || destY == 0)
            {
                requestRemoval();
                travelMode = 0;
            } else
            {
                setGoalOffset();
            }
        } else
        if(travelMode == 4)
        {
            destX = x;
            destY = y;
            returnX = posX;
            returnY = posY;
            posY = destY;
            // As in mode 2, the walker starts 80 pixels left of the landing point, remembering its
            // return position.
            posX = destX - 80;
            headForDest();
            mount = new Avatar(charId, posX, posY, 0, (byte)facing);
            mount.setAppearance(mountStyle, mountColor);
            for(int l = 0; l < GameScreen.vecBoat.size(); l++)
            {
                Avatar boat;
                if((boat = (Avatar)GameScreen.vecBoat.get(l)).charId == charId)
                {
                    GameScreen.vecBoat.remove(boat);
                    break;
                }
            }

            setSpeed(3, 3);
            renderLayer = 4;
        }
    }

    public final void resetStale()
    {
        // Applies only while mounted outside game mode 4, once a travel has run more than 120
        // ticks.
        if(mount != null && GameData.gameMode != 4 && frameCount > 120)
        {
            // Boarding modes give up by asking for removal.
            if(travelMode == 1 || travelMode == 3)
                requestRemoval();
            else
            if(travelMode == 2 || travelMode == 4)
            {
                // Landing modes drop the mount and restore walking speed 7.
                setSpeed(7, 7);
                mount = null;
                frameCount = 0;
            }
            travelMode = 0;
        }
    }

    public void headForDest()
    {
        targetX = destX;
        targetY = destY;
    }

    public void requestRemoval()
    {
        removeRequested = true;
    }

    /**
     * Aims 24 pixels left of the boarding point, 12 above it in mode 1 or 12 below it in mode 3;
     * the jump covers the rest. Other modes leave the target unchanged.
     */
    public void setGoalOffset()
    {
        if(travelMode == 1)
        {
            targetX = destX - 24;
            targetY = destY - 12;
        } else
        if(travelMode == 3)
        {
            targetX = destX - 24;
            targetY = destY + 12;
        }
    }

    public void setTarget(int x, int y)
    {
        targetX = x;
        targetY = y;
    }

    public final Fighter findHoverTarget()
    {
        // No hover target is reported while the tile map is inactive.
        if(Game.tileMap.isActive())
            return GameScreen.hoverTarget;
        else
            return null;
    }

    public static void clears()
    {
        // Only the movement table is static here; cinitclone rebuilds it.
        moveTable = null;
    }

}
