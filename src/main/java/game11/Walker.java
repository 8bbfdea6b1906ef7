package game11;

public class Walker extends Fighter
{
    public int scoreBonus;
    private int idleTimer;
    private int guardIndex;
    public int cooldown;
    public int spawnX;
    public int spawnY;
    public ObjectList allInfo = new ObjectList("MainPlayer.vecAllInfo");
    public ObjectList partyInfo = new ObjectList("MainPlayer.vecAllInfoParty");
    private int frameCount;
    public static short moveTable[][][];
    public int travelMode;
    public int travelStage;
    public int travelTimer;
    public int destX;
    public int destY;
    public int returnX;
    public int returnY;
    public short[] currentPath;
    public Action currentTask;
    public Action activeMessage;
    public int[][] wanderPoints;
    public short[] guardCommands;
    public byte mountStyle;
    public byte mountColor;
    public int renderLayer;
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
        // Normal collision handling is skipped while a travel sequence is running.
        if(travelMode != 0)
            return;
        int clipType;
        if((clipType = Game.tileMap.tileAt(posX + velX, posY + velY)) == 1)
        {
            Fighter fighter = this;
            int clipInfo = Game.tileMap.tileIndexAt(fighter.posX + fighter.velX, fighter.posY + fighter.velY);
            // On hitting a blocked tile while moving vertically, the walker tries to slide
            // sideways, first to the left and then to the right. It only slides when both the
            // target column and the current row beside it are free (tile 0 or 2). The column check
            // keeps it from wrapping past a map edge.
            if(fighter.velY != 0)
            {
                if(clipInfo % Game.tileMap.columns > 0 && (Game.tileMap.tileAt(fighter.posX + fighter.velX - GameData.tileSize, fighter.posY + fighter.velY) == 0 || Game.tileMap.tileAt(fighter.posX + fighter.velX - GameData.tileSize, fighter.posY + fighter.velY) == 2) && (Game.tileMap.tileAt(fighter.posX + fighter.velX - GameData.tileSize, fighter.posY) == 0 || Game.tileMap.tileAt(fighter.posX + fighter.velX - GameData.tileSize, fighter.posY) == 2))
                {
                    fighter.velX = -fighter.moveSpeed;
                    fighter.facing = 0;
                    fighter.velY = 0;
                } else
                if(clipInfo % Game.tileMap.columns < Game.tileMap.columns - 1 && (Game.tileMap.tileAt(fighter.posX + fighter.velX + GameData.tileSize, fighter.posY + fighter.velY) == 0 || Game.tileMap.tileAt(fighter.posX + fighter.velX + GameData.tileSize, fighter.posY + fighter.velY) == 2) && (Game.tileMap.tileAt(fighter.posX + fighter.velX + GameData.tileSize, fighter.posY) == 0 || Game.tileMap.tileAt(fighter.posX + fighter.velX + GameData.tileSize, fighter.posY) == 2))
                {
                    fighter.velX = fighter.moveSpeed;
                    fighter.facing = 2;
                    fighter.velY = 0;
                } else
                {
                    fighter.velY = 0;
                }
            } else
            if(fighter.velX != 0)
            {
                if((Game.tileMap.tileAt(fighter.posX + fighter.velX, fighter.posY + fighter.velY - GameData.tileSize) == 0 || Game.tileMap.tileAt(fighter.posX + fighter.velX, fighter.posY + fighter.velY - GameData.tileSize) == 2) && (Game.tileMap.tileAt(fighter.posX, fighter.posY + fighter.velY - GameData.tileSize) == 0 || Game.tileMap.tileAt(fighter.posX, fighter.posY + fighter.velY - GameData.tileSize) == 2))
                {
                    fighter.velY = -fighter.moveSpeed;
                    fighter.facing = 1;
                } else
                if((Game.tileMap.tileAt(fighter.posX + fighter.velX, fighter.posY + fighter.velY + GameData.tileSize) == 0 || Game.tileMap.tileAt(fighter.posX + fighter.velX, fighter.posY + fighter.velY + GameData.tileSize) == 2) && (Game.tileMap.tileAt(fighter.posX, fighter.posY + fighter.velY + GameData.tileSize) == 0 || Game.tileMap.tileAt(fighter.posX, fighter.posY + fighter.velY + GameData.tileSize) == 2))
                {
                    fighter.velY = fighter.moveSpeed;
                    fighter.facing = 3;
                }
                fighter.velX = 0;
            }
            if(fighter.velX == 0 && fighter.velY == 0 && fighter.mode != 4)
                fighter.mode = 0;
        } else
        if(GameData.gameMode == 4)
        {
            Fighter self = this;
            Fighter mover = this;
            if(self.mount != null && self.charId == self.mount.charId)
            {
                self.mount.setVelocity(self.velX, self.velY);
                for(int j = 0; j < GameScreen.vecPlayers.size(); j++)
                {
                    Fighter other;
                    if((other = (Fighter)GameScreen.vecPlayers.get(j)) != self && other.mount != null && other.charId == other.mount.charId && Fighter.isOnScreen(other.posX, other.posY, 50, 50))
                    {
                        other.mount.setVelocity(0, 0);
                        if(Rand.collides(self.mount, other.mount) && (self.velX > 0 && self.posX < other.posX || self.velX < 0 && self.posX > other.posX || self.velY > 0 && self.posY < other.posY || self.velY < 0 && self.posY > other.posY))
                        {
                            if(mover.mode != 4)
                                mover.mode = 0;
                            mover.velX = 0;
                            mover.velY = 0;
                            break;
                        }
                    }
                }

            }
        }
        int clipInfo2;
        // When the walker stands on a blocked tile it is pushed out by searching points on rings
        // around it. Coordinates are scaled by 1000 to keep the trig results precise. The angle
        // steps by 44 degrees and the radius grows by 24 each full turn. The loop only ends when a
        // free tile is found.
        if(velX == 0 && velY == 0 && GameData.isBlocked(clipInfo2 = Game.tileMap.tileAt(posX, posY)))
        {
            int radius = 24;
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

    public void resetMotion()
    {
        velY = 0;
        velX = 0;
        targetX = posX;
        targetY = posY;
        // States 2 (talking) and 4 are kept; every other state returns to idle.
        if(mode != 2 && mode != 4)
            mode = 0;
    }

    public final void beginTalk(Packet cmd, ObjectList param)
    {
        activeMessage = new Action(cmd, this, param);
        onSelect();
        mode = 2;
    }

    public void onAttacked(Packet cmd, ObjectList param)
    {
        if(currentTask != null)
            currentTask.cancel();
        skillFires.add(new Action(cmd, this, param));
    }

    public void moveVertical()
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
        idleTimer++;
        // After 80 idle frames a guard attacks the first nearby entity of type 1, taking its
        // commands from guardCommands in turn and wrapping back to the start.
        if(idleTimer > 80 && guardCommands != null)
        {
            idleTimer = 0;
            targetX = posX;
            targetY = posY;
            for(int i = 0; i < GameScreen.vecPlayers.size(); i++)
            {
                Fighter entity;
                if(Fighter.distance(posX, posY, (entity = (Fighter)GameScreen.vecPlayers.get(i)).posX, entity.posY) < Player.attackRange && entity.sideType == 1)
                {
                    ObjectList vector = new ObjectList();
                    SpawnEntry cmsg = new SpawnEntry(entity.charId, entity.sideType);
                    cmsg.set(entity.maxHp / 10, entity.hp - entity.maxHp / 10, 0);
                    vector.add(cmsg);
                    onAttacked(new Packet((short)-1, guardCommands[guardIndex]), vector);
                    guardIndex++;
                    if(guardIndex >= guardCommands.length)
                        guardIndex = 0;
                    return;
                }
            }

        }
    }

    public final void updateAiState()
    {
    	Walker self;
        if(travelMode == 1)
        {
            self = this;
            if(self.travelStage == 0)
            {
                // In the jump, height rises 5, 10, then stays at 12, then falls by 5 per frame; at
                // frame 6 the walker lands on dest and boards its boat.
                if(self.mode == 5)
                {
                    // jump height by animation frame
                    if(self.frameIndex < 2)
                        self.jumpHeight = (self.frameIndex + 1) * 5;
                    else
                    if(self.frameIndex == 2 || self.frameIndex == 3)
                        self.jumpHeight = 12;
                    else
                    if(self.frameIndex > 3)
                        self.jumpHeight = 12 - (self.frameIndex - 3) * 5;
                    if(self.frameIndex == 6)
                    {
                        self.posX = self.destX;
                        self.posY = self.destY;
                        self.targetX = self.posX;
                        self.targetY = self.posY;
                        self.jumpHeight = 0;
                        self.mode = 0;
                        self.velX = 0;
                        self.velY = 0;
                        self.travelStage = 1;
                        self.setSpeed(3, 3);
                        for(int j = 0; j < GameScreen.vecBoat.size(); j++)
                        {
                            Avatar boat;
                            if((boat = (Avatar)GameScreen.vecBoat.get(j)).charId == self.charId)
                            {
                                boat.visibleFlag = false;
                                self.mount = boat;
                                break;
                            }
                        }

                        // If no boat matches serverId, the walker is removed.
                        if(self.mount == null)
                            self.requestRemoval();
                    }
                    self.facing = 2;
                    self.facing = 2;
                } else
                {
                    self.travelTimer++;
                    // The jump starts when within 48 of dest, or after 40 frames of waiting;
                    // velocity covers the distance in 6 steps.
                    if(self.currentPath == null && (Fighter.distance(self.posX, self.posY, self.destX, self.destY) <= 48 || self.travelTimer > 40))
                    {
                        self.velX = (self.destX - self.posX) / 6;
                        self.velY = (self.destY - self.posY) / 6;
                        self.frameIndex = 0;
                        self.mode = 5;
                        self.facing = 2;
                        self.facing = 2;
                        self.travelTimer = 0;
                    }
                }
            } else
            if(self.travelStage == 1)
            {
                self.travelTimer++;
                // After boarding it moves 120 right at frame 20 and is removed at frame 50.
                if(self.travelTimer == 20)
                    self.setTarget(self.posX + 120, self.posY);
                if(self.travelTimer == 50)
                    self.requestRemoval();
            }
        } else
        if(travelMode == 2)
        {
            self = this;
            if(self.travelStage == 0)
            {
                if(self.mode == 5)
                {
                    // Mode 2 lands at frame 5, then walks back to where it stood before the mode
                    // began.
                    if(self.frameIndex == 5)
                    {
                        self.jumpHeight = 0;
                        self.mode = 0;
                        self.velX = 0;
                        self.velY = 0;
                        self.travelStage = 1;
                        self.setSpeed(7, 7);
                        self.setTarget(self.returnX, self.returnY);
                    } else
                    if(self.frameIndex < 2)
                        self.jumpHeight = (self.frameIndex + 1) * 5;
                    else
                    if(self.frameIndex == 2 || self.frameIndex == 3)
                        self.jumpHeight = 12;
                    else
                    if(self.frameIndex > 3)
                        self.jumpHeight = 12 - (self.frameIndex - 3) * 5;
                } else
                if(self.currentPath == null)
                {
                    self.travelTimer++;
                    // It jumps down (velY 6) after 10 frames or when within 72; the mount is
                    // handed to the scene to be drawn.
                    if(Fighter.distance(self.posX, self.posY, self.destX, self.destY) <= 72 || self.travelTimer >= 10)
                    {
                        self.velX = 0;
                        self.velY = 6;
                        self.frameIndex = 0;
                        self.mode = 5;
                        self.facing = 2;
                        self.facing = 2;
                        if(self.mount != null)
                        {
                            GameScreen.addBoat(self.mount, true);
                            self.mount = null;
                        }
                    }
                }
            } else
            if(self.travelStage == 1 && self.currentPath == null && Fighter.distance(self.posX, self.posY, self.returnX, self.returnY) <= 48)
                self.travelMode = 0;
        } else
        if(travelMode == 3)
        {
            self = this;
            if(self.travelStage == 0)
            {
                if(self.mode == 5)
                {
                    if(self.frameIndex < 2)
                        self.jumpHeight = (self.frameIndex + 1) * 5;
                    else
                    if(self.frameIndex == 2 || self.frameIndex == 3)
                        self.jumpHeight = 12;
                    else
                    if(self.jumpHeight > 3)
                        self.jumpHeight = 12 - (self.frameIndex - 3) * 5;
                    if(self.frameIndex == 6)
                    {
                        self.posX = self.destX;
                        self.posY = self.destY;
                        self.jumpHeight = 0;
                        self.mode = 0;
                        self.velX = 0;
                        self.velY = 0;
                        self.travelStage = 1;
                        self.setSpeed(3, 3);
                        for(int k = 0; k < GameScreen.vecBoat.size(); k++)
                        {
                            Avatar boat;
                            if((boat = (Avatar)GameScreen.vecBoat.get(k)).charId == self.charId)
                            {
                                boat.visibleFlag = false;
                                self.mount = boat;
                                break;
                            }
                        }

                        if(self.mount == null)
                            self.requestRemoval();
                    }
                    self.facing = 2;
                    self.facing = 2;
                } else
                {
                    self.travelTimer++;
                    if(self.currentPath == null && (Fighter.distance(self.posX, self.posY, self.destX, self.destY) <= 72 || self.travelTimer > 40))
                    {
                        self.velX = (self.destX - self.posX) / 6; 
                        self.velY = (self.destY - self.posY) / 6;
                        self.frameIndex = 0;
                        self.mode = 5;
                        self.facing = 2;
                        self.facing = 2;
                        self.travelTimer = 0;
                    }
                }
            } else
            if(self.travelStage == 1)
            {
                self.travelTimer++;
                if(self.travelTimer == 20)
                    self.setTarget(self.posX + 120, self.posY);
                if(self.travelTimer == 50)
                    self.requestRemoval();
            }
        } else
        if(travelMode == 4)
        {
            self = this;
            if(self.travelStage == 0)
            {
                if(self.mode == 5)
                {
                    if(self.frameIndex < 2)
                        self.jumpHeight = (self.frameIndex + 1) * 5;
                    else
                    if(self.frameIndex == 2 || self.frameIndex == 3)
                        self.jumpHeight = 12;
                    else
                    if(self.jumpHeight > 3)
                        self.jumpHeight = 12 - (self.frameIndex - 3) * 5;
                    if(self.frameIndex == 5)
                    {
                        self.jumpHeight = 0;
                        self.mode = 0;
                        self.velX = 0;
                        self.velY = 0;
                        self.travelStage = 1;
                        self.setSpeed(7, 7);
                        self.setTarget(self.returnX, self.returnY);
                    }
                } else
                if(self.currentPath == null && Fighter.distance(self.posX, self.posY, self.destX, self.destY) <= 48)
                {
                    self.velX = 0;
                    // Mode 4 jumps upward (velY -12) without a timeout, starting only once it is
                    // within 48.
                    self.velY = -12;
                    self.frameIndex = 0;
                    self.mode = 5;
                    self.facing = 2;
                    self.facing = 2;
                    if(self.mount != null)
                    {
                        GameScreen.addBoat(self.mount, true);
                        self.mount = null;
                    }
                }
            } else
            if(self.travelStage == 1 && self.currentPath == null && Fighter.distance(self.posX, self.posY, self.returnX, self.returnY) <= 48)
                self.travelMode = 0;
        }
        frameCount++;
    }

    // modes 1 and 3 head for this entity's boat; modes 2 and 4 start on a new mount near (x, y)
    public final void setMode(byte mode, int x, int y)
    {
        travelMode = mode;
        travelTimer = 0;
        currentPath = null;
        travelStage = 0;
        // dest is zeroed so that a missing boat leaves 0, which the check below treats as not
        // found.
        destX = destY = 0;
        frameCount = 0;
        if(travelMode == 1)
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
            // A boat at coordinate 0 on either axis is treated the same as no boat.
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
            returnX = posX;
            returnY = posY;
            posY = destY;
            // The new mount starts 80 to the left of the given point.
            posX = destX - 80;
            mount = new Avatar(charId, posX, posY, 0, (byte)facing);
            mount.setAppearance(mountStyle, mountColor);
            collectTradeOffers();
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
            posX = destX - 80;
            collectTradeOffers();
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
        // Outside game mode 4, a travel sequence still holding a mount after 120 frames is
        // abandoned.
        if(mount != null && GameData.gameMode != 4 && frameCount > 120)
        {
            if(travelMode == 1 || travelMode == 3)
                requestRemoval();
            else
            if(travelMode == 2 || travelMode == 4)
            {
                setSpeed(7, 7);
                mount = null;
                frameCount = 0;
            }
            travelMode = 0;
        }
    }

    public void collectTradeOffers()
    {
        targetX = destX;
        targetY = destY;
    }

    public void requestRemoval()
    {
        removeRequested = true;
    }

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

    public void setTarget(int i, int j)
    {
        targetX = i;
        targetY = j;
    }

    public final Fighter findHoverTarget()
    {
        if(Game.tileMap.isActive())
            return GameScreen.hoverTarget;
        else
            return null;
    }

    public static void clears()
    {
        moveTable = null;
    }

}
