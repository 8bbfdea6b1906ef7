/*
 * Drives a non-player map actor on each tick. updateMovement steers around blocked tiles and moves
 * the actor off a blocked tile. updateIdle makes it wander or speak to nearby players. updateMount
 * runs the boarding and leaving sequences chosen by setState. setState stores the mode, resets the
 * shared stepTimer, phase, dock point and ageTicks, and sets the first target. updateMount then
 * moves phase 0 to phase 1, and in modes 2 and 4 returns to mode 0, while checkTimeout ends a
 * mounted sequence once ageTicks passes 120.
 */
package game4;

public class Enemy extends Actor
{
	public int hitCount=0;
	/**
	 * Counts updateIdle calls that did not pick a wander point; it is reset to 0 once it passes
	 * 80.
	 */
	private int idleTimer;

	/**
	 * Index of the next entry of phrases to speak; it wraps to 0 after the last entry.
	 */
	private int targetIndex=0;		

	public int bonusCount=0;
		
	public int spawnX;
	public int spawnY;		
	
	public ObjectList  playerInfo = new ObjectList("MainPlayer.vecAllInfo");
	public ObjectList partyInfo = new ObjectList("MainPlayer.vecAllInfoParty");
	
	/**
	 * Incremented at the end of every updateMount call and zeroed by setState; checkTimeout ends
	 * the mount sequence when it exceeds 120.
	 */
	private int ageTicks;

	/**
	 * Registers the class and builds patrolTable when the class is loaded.
	 */
	static
	{
		Static.regClass(32);
		cinitclone();
	}
	
	public final void updateMovement(boolean isLocal)
	{
		// Tile steering only runs in mode 0; in modes 1 to 4, updateMount sets the velocity
		// instead.
		if (mode != 0)
			return;
		int tileType;
        // A tile of type 1 at the next position (position plus velocity) stops straight movement;
        // the checks below treat tile types 0 and 2 as passable.
        if (Game.TileMap.tileAt(posX + velX, posY + velY)/*blocked*/ == 1)
        {
            
            Actor actor = this;
            Actor actor1 = this;
            // Map cell index of the next position; the index modulo columns is its column, used to
            // keep sidesteps inside the map's left and right edges.
            int i = Game.TileMap.indexAt(actor1.posX + actor1.velX, actor1.posY + actor1.velY);
            if (actor.velY != 0)
            {
            	// Moving vertically into a wall: sidestep left if not in column 0 and the cells
            	// one tile to the left of both the next and the current position are passable; the
            	// right side is tried only when left fails.
            	if ((i % Game.TileMap.columns) > 0 
						&& ((  (tileType =Game.TileMap.tileAt(actor.posX + actor.velX - GameData.tileSize, actor.posY + actor.velY)) ==0|| tileType == 2)
							&& ((tileType= Game.TileMap.tileAt(actor.posX + actor.velX - GameData.tileSize, actor.posY)) ==0|| tileType == 2)))
                {
                    actor.velX = -actor.walkSpeed;
                    actor.moveDir = 0;
                    actor.velY = 0;
                }
                else
                if ((i % Game.TileMap.columns) < ((Game.TileMap.columns) - 1)
						&& (((tileType = Game.TileMap.tileAt(actor.posX + actor.velX + GameData.tileSize, actor.posY + actor.velY)) ==0|| tileType == 2)
							&& ((tileType = Game.TileMap.tileAt(actor.posX + actor.velX + GameData.tileSize, actor.posY)) ==0|| tileType == 2)))
                {
                    actor.velX = actor.walkSpeed;
                    actor.moveDir = 2;
                    actor.velY = 0;
                }
                else
                {
                    // No free side, so only the vertical motion is dropped and velX keeps its
                    // value.
                    actor.velY = 0;
                }
            }
            else if (actor.velX != 0)
            {
                // Moving horizontally into a wall: try stepping up, then down, checking the cell
                // one tile above or below both the next and the current position; velX is cleared
                // whichever branch runs.
                if (((tileType = Game.TileMap.tileAt(actor.posX + actor.velX, actor.posY + actor.velY - GameData.tileSize)) ==0|| tileType == 2)
						&& ((tileType = Game.TileMap.tileAt(actor.posX, actor.posY + actor.velY - GameData.tileSize)) ==0||tileType == 2))
                {
                    actor.velY = -actor.walkSpeed;
                    actor.moveDir = 1;
                }
                else if (((tileType = Game.TileMap.tileAt(actor.posX + actor.velX, actor.posY + actor.velY + GameData.tileSize)) ==0|| tileType == 2)
						&& ((tileType = Game.TileMap.tileAt(actor.posX, actor.posY + actor.velY + GameData.tileSize)) ==0|| tileType == 2))
                {
                    actor.velY = actor.walkSpeed;
                    actor.moveDir = 3;
                }
                actor.velX = 0;
            }
            
            // Stopped by the wall, the actor returns to state 0 unless it is in state 4, which is
            // kept.
            if (velX == 0 && velY == 0 && state != 4)
            {
                state = 0;
            }
        }
        else
        if (GameData.mapMode == 4)
        {
            Actor actor = this;
            Actor actor2 = this;
            if (actor2.mount != null && actor2.id == actor2.mount.id)
            {
                actor2.mount.setTarget(actor2.velX, actor2.velY);
                for (int i = 0; i < Renderer.players.size(); i++)
                {
                    Actor a = (Actor) Renderer.players.get(i);
                    if (a != actor2 && a.mount != null && a.id == a.mount.id && isInView(a.posX, a.posY, 50, 50))
                    {
                        // Each other mounted player in view has its mount's target zeroed before
                        // overlap is tested.
                        a.mount.setTarget(0, 0);
                        if (!RandomUtil.overlaps(actor2.mount, a.mount))
                        {
                            continue;
                        }
                        // The actor stops only when moving toward the overlapping mount, e.g. velX
                        // > 0 with the other actor further right; moving away keeps the velocity,
                        // so the mounts can separate.
                        if (actor2.velX > 0 && actor2.posX < a.posX || actor2.velX < 0 && actor2.posX > a.posX || 
                            actor2.velY > 0 && actor2.posY < a.posY || actor2.velY < 0 && actor2.posY > a.posY)
                        {
                            if (actor.state != 4)
                            {
                                actor.state = 0;
                            }
                            actor.velX = 0;
                            actor.velY = 0;
                            break;
                        }
                    }
                }

            }
        }
        // standing on a blocked tile: search outward in rings for a free tile
        if (velX == 0 && velY == 0 && GameData.isBlocked(Game.TileMap.tileAt(posX, posY)))
        {
            // id is the ring radius, starting at 24 and growing by 24 per ring; positions are
            // multiplied by 1000, the RandomUtil.cos/sin offset is added, and the sum is divided
            // back by 1000.
            int id = 24;
            int i = posX * 1000;
            int l1 = posY * 1000;
            int l2 = 0;
            int cnt = 0;
            boolean flag = false;
            do
            {
                if (flag)
                {
                    break;
                }
                int x0 = i + RandomUtil.cos(l2) * id;
                int y0 = l1 + RandomUtil.sin(l2) * id;
                int tileType8 = 0;
                // The first candidate with non-negative coordinates on a tile of type 0 or 2
                // becomes the new position, and halt() clears velocity and target; the loop has no
                // other exit, so it keeps widening until a candidate is found.
                if (x0 >= 0 && y0 >= 0 && ((tileType8 = Game.TileMap.tileAt(x0 / 1000, y0 / 1000)) == 0 || tileType8 == 2))
                {
                    posX = x0 / 1000;
                    posY = y0 / 1000;
                    halt();
                    flag = true;
                }
                // The angle steps by 44 (0, 44, …, 352), giving nine samples per ring; at 396 it
                // reaches 360, so the angle resets and the radius grows, e.g. from 24 to 48.
                l2 += 0x2c /*44*/;
                if (l2 >= 360)
                {
                    l2 = 0;
                    id += 24;
                }
            } while (true);
        }
    }
	 
	 /**
	  * Stops the actor in place and sets its target to the current position; states 2 (set by
	  * beginDialog) and 4 are kept, and any other state becomes 0.
	  */
	 public void halt()
	 {
		 velY=0;
	    velX=0;
	    targetX=posX;
	    targetY=posY;
	    
	    if (state != 2 && state != 4)
	    {
	        state = 0;
	    }
	}
	
	/**
	 * Starts a Dialog4 as the active action, stops motion and sets state 2, which updateIdle
	 * checks to skip wandering and which halt leaves unchanged.
	 */
	public final void beginDialog(Command command,ObjectList info)
	{
		activeAction = new Dialog4(command,this,info);
		stopMoving();
		state =2;
	}

	/**
	 * Cancels any running path search and appends an Action to the end of effectQueue, so earlier
	 * queued actions stay ahead of it.
	 */
	public void queueAction(Command command,ObjectList info)
	{
		if(pathFinder!=null){
			pathFinder.cancel();
		}
		effectQueue.add(new Action(this,info,command));
	}
	
	public void updateIdle()
	{

		// Adding spawnTick shifts each actor's 75-tick slot. On that tick, a one-in-three roll
		// picks a random row of wanderPoints as the target, if the actor is not in state 2 and has
		// a pathFinder. This return skips the idleTimer increment.
		if ((Game.tick + spawnTick ) % 75 == 0 
			&& RandomUtil.nextInt(3)== 0 
			&& state != 2 
			&& pathFinder != null)
		{
			int index= RandomUtil.nextInt(wanderPoints.length);
			targetX = wanderPoints[index][0];
			targetY = wanderPoints[index][1];
			return;
		}

		idleTimer++;

		// Once the timer passes 80 and phrases is set, the timer restarts and the actor stops at
		// its position, whether or not a player is found.
		if (idleTimer > 80 
			&& phrases != null)
		{
			idleTimer = 0;
			targetX = posX;
			targetY = posY;

			ObjectList info = new ObjectList();

			for (int i = 0; i < Renderer.players.size(); i++)
			{
				Actor a = (Actor) Renderer.players.get(i);
				// Only the first player of kind 1 closer than World.nearDistance is addressed.
				if (distanceBetween(posX, posY, a.posX, a.posY) < World.nearDistance && a.kind == 1)
				{
					SpawnPoint spawn_t = new SpawnPoint(a.id, a.kind);
					// The values passed are one tenth of max HP and HP minus that tenth, e.g. hp
					// 100 and maxHp 200 give 20 and 80.
					spawn_t.setValues(a.maxHp / 10, a.hp - a.maxHp / 10, 0);
					info.add(spawn_t);
					// Phrases cycle in order: with 3 phrases, targetIndex goes 0, 1, 2, 0.
					queueAction(new Command((short) -1, phrases[targetIndex]), info);
					targetIndex++;
					if (targetIndex >= phrases.length)
					{
						targetIndex = 0;
					}
					return;
				}
			}
			return;
		}

	}
	/**
	 * Advances the sequence started by setState. Modes 1 and 3 walk to the dock, jump on, take the
	 * matching boat and leave; modes 2 and 4 jump off the mount and walk back to the origin.
	 */
	public final void updateMount()
	{
		
		if (mode == 1)
        {
            Enemy self = this;
            // Phase 0 runs the approach and the jump; phase 1 runs the departure.
            if (phase == 0)
            {
                if (self.state == 5)
                {
                    // Jump height by animTick: 0 gives 5, 1 gives 10, 2 and 3 give 12, 4 gives 7
                    // and 5 gives 2.
                    if (self.animTick < 2)
                    {
                        self.jumpOffset = (self.animTick + 1) * 5;
                    } else
                    if (self.animTick == 2 || self.animTick == 3)
                    {
                        self.jumpOffset = 12;
                    } else
                    if (self.animTick > 3)
                    {
                        self.jumpOffset = 12 - (self.animTick - 3) * 5;
                    }
                    // At animTick 6 the jump lands: the actor snaps to the dock and claims the
                    // first boat in Renderer.boats with its id, marking that boat unavailable.
                    if (self.animTick == 6)
                    {
                        self.posX = self.dockX;
                        self.posY = self.dockY;
                        self.targetX = self.posX;
                        self.targetY = self.posY;

                        self.jumpOffset = 0;
                        self.state = 0;
                        self.velX = 0;
                        self.velY = 0;
                        self.phase = 1;
                        
                        self.setAnimation(3, 3);
                        for (int i = 0; i < Renderer.boats.size(); i++)
                        {
                            MapObject boat = (MapObject)Renderer.boats.get(i);
                            if (boat.id == self.id)
                            {
                                boat.available = false;
                                self.mount = boat;
                                break;
                            }
                        }

                        // If no boat matches, the actor is removed instead of sailing.
                        if (self.mount == null)
                        {
                            self.markRemoved();
                        } 
                    }
                    self.facing = 2;
                    self.moveDir = 2;
                } else
                {
                    self.stepTimer++;
                    // The jump starts when no moveTarget is pending and the actor is within 48 of
                    // the dock or more than 40 ticks have passed; velocity is one sixth of the
                    // gap, e.g. a 30-pixel gap gives velX 5.
                    if (self.moveTarget == null && (distanceBetween(self.posX, self.posY, self.dockX, self.dockY) <= 48 || self.stepTimer > 40))
                    {
                        self.velX = (self.dockX - self.posX) / 6;
                        self.velY = (self.dockY - self.posY) / 6;
                        self.animTick = 0;
                        self.state = 5;
                        self.facing = 2;
                        self.moveDir = 2;
                        self.stepTimer = 0;
                    }
                }
            } else
            if (self.phase == 1)
            {
                // After landing, the actor waits 20 ticks, targets a point 120 to the right, and
                // is removed at tick 50.
                self.stepTimer++;
                if (self.stepTimer == 20)
                {
                    self.setTarget(self.posX + 120, self.posY);
                }
                if (self.stepTimer == 50)
                {
                    self.markRemoved();
                }
            }
        } else
        if (mode == 2)
        {
            Enemy self = this;
            if (phase == 0)
            {
                if (self.state == 5)
                {
                    // Mode 2 lands at animTick 5, one step earlier than mode 1, then heads back to
                    // originX/originY with animation 7.
                    if (self.animTick == 5)
                    {
                        self.jumpOffset = 0;
                        self.state = 0;
                        self.velX = 0;
                        self.velY = 0;
                        self.phase = 1;
                        
                        self.setAnimation(7, 7);
                        self.setTarget(self.originX, self.originY);
                    } else
                    if (self.animTick < 2)
                    {
                        self.jumpOffset = (self.animTick + 1) * 5;
                    } else
                    if (self.animTick == 2 || self.animTick == 3)
                    {
                        self.jumpOffset = 12;
                    } else
                    if (self.animTick > 3)
                    {
                        self.jumpOffset = 12 - (self.animTick - 3) * 5;
                    }
                } else
                if (self.moveTarget == null)
                {
                    self.stepTimer++;
                    // The actor jumps off when within 72 of the dock or after 10 waiting ticks;
                    // velY 6 moves it down in y while the mount is handed to the renderer as a
                    // drawable.
                    if (distanceBetween(self.posX, self.posY, self.dockX, self.dockY) <= 72 || self.stepTimer >= 10)
                    {
                        self.velX = 0;
                        self.velY = 6;
                        self.animTick = 0;
                        self.state = 5;
                        self.facing = 2;
                        self.moveDir = 2;
                        if (self.mount != null)
                        {
                            Renderer.addDrawable(self.mount, true);
                            self.mount = null;
                        }
                    }
                }
            } else
            if (self.phase == 1 && 
                self.moveTarget == null && distanceBetween(self.posX, self.posY, self.originX, self.originY) <= 48)
            {
                self.mode = 0;
            }
        } else
        if (mode == 3)
        {
            // Mode 3 repeats mode 1 with a 72 dock radius; approachDock puts its target 12 further
            // down in y instead of up.
            Enemy self = this;
            if (phase == 0)
            {
                if (self.state == 5)
                {
                    if (self.animTick < 2)
                    {
                        self.jumpOffset = (self.animTick + 1) * 5;
                    } else
                    if (self.animTick == 2 || self.animTick == 3)
                    {
                        self.jumpOffset = 12;
                    } else
                    if (self.jumpOffset > 3)
                    {
                        self.jumpOffset = 12 - (self.animTick - 3) * 5;
                    }
                    if (self.animTick == 6)
                    {
                        self.posX = self.dockX;
                        self.posY = self.dockY;
                        self.jumpOffset = 0;
                        self.state = 0;
                        self.velX = 0;
                        self.velY = 0;
                        self.phase = 1;
                        
                        self.setAnimation(3, 3);
                        for (int i = 0; i < Renderer.boats.size(); i++)
                        {
                            MapObject boat = (MapObject)Renderer.boats.get(i);
                            if (boat.id == self.id)
                            {
                                boat.available = false;
                                self.mount = boat;
                                break;
                            }
                        }

                        if (self.mount == null)
                        {
                            self.markRemoved();
                        } 
                    }
                    self.facing = 2;
                    self.moveDir = 2;
                } else
                {
                    self.stepTimer++;
                    if (self.moveTarget == null && (distanceBetween(self.posX, self.posY, self.dockX, self.dockY) <= 72 || self.stepTimer > 40))
                    {
                        self.velX = (self.dockX - self.posX) / 6;
                        self.velY = (self.dockY - self.posY) / 6;
                        self.animTick = 0;
                        self.state = 5;
                        self.facing = 2;
                        self.moveDir = 2;
                        self.stepTimer = 0;
                    }
                }
            } else
            if (self.phase == 1)
            {
                self.stepTimer++;
                if (self.stepTimer == 20)
                {
                    self.setTarget(self.posX + 120, self.posY);
                }
                if (self.stepTimer == 50)
                {
                    self.markRemoved();
                }
            }
        } else
        if (mode == 4)
        {
            // Mode 4 mirrors mode 2, but it jumps with velY -12 and waits only for the 48
            // distance, with no tick limit.
            Enemy self = this;
            if (phase == 0)
            {
                if (self.state == 5)
                {
                    if (self.animTick < 2)
                    {
                        self.jumpOffset = (self.animTick + 1) * 5;
                    } else
                    if (self.animTick == 2 || self.animTick == 3)
                    {
                        self.jumpOffset = 12;
                    } else
                    if (self.jumpOffset > 3)
                    {
                        self.jumpOffset = 12 - (self.animTick - 3) * 5;
                    }
                    if (self.animTick == 5)
                    {
                        self.jumpOffset = 0;
                        self.state = 0;
                        self.velX = 0;
                        self.velY = 0;
                        self.phase = 1;

                        self.setAnimation(7, 7);
                        self.setTarget(self.originX, self.originY);
                    }
                } else
                if (self.moveTarget == null && (distanceBetween(self.posX, self.posY, self.dockX, self.dockY) <= 48))
                {
                    self.velX = 0;
                    self.velY = -12;
                    self.animTick = 0;
                    self.state = 5;
                    self.facing = 2;
                    self.moveDir = 2;
                    if (self.mount != null)
                    {
                        Renderer.addDrawable(self.mount, true);
                        self.mount = null;
                    }
                }
            } else
            if (self.phase == 1 && 
                self.moveTarget == null && distanceBetween(self.posX, self.posY, self.originX, self.originY) <= 48)
            {
                self.mode = 0;
            }
        }
        // Counted on every call, whatever the mode, for checkTimeout.
        ageTicks++;
    }
	/**
	 * Starts a mode sequence; x and y are used as the dock only in modes 2 and 4. Modes 1 and 3
	 * take the dock from the boat with this actor's id, offset by its dockOffset: moveDir 2 gives
	 * boat.posX minus dockOffset, any other direction gives posX plus dockOffset.
	 */
	public final void setState(byte newMode, int x, int y)
	{
		mode = newMode;
		stepTimer = 0;
		moveTarget = null;
		phase = 0;
		dockX = 0;
		dockY = 0;
		ageTicks = 0;
		if (mode == 1)
		{
			for(int i=0;i<Renderer.boats.size();i++)
			{
				MapObject boat=(MapObject)Renderer.boats.get(i);
				if(boat.id==id)
				{
					dockX=boat.posX-(boat.moveDir==2? boat.dockOffset:-boat.dockOffset);
					dockY=boat.posY;
					break;
				}
			}
			// dockX and dockY were zeroed above, so a zero here is read as no matching boat; the
			// actor is then removed and left in mode 0.
			if(dockX == 0|| dockY ==0)
			{
				markRemoved();
				mode = 0;
				return;
			}
			approachDock();
		}
		else if (mode == 2)
		{
			// Mode 2 records the current spot as the origin, starts 80 to the left of the dock,
			// and rides a new MapObject that copies its appearance, taking the place of any boat
			// with its id in Renderer.boats.
			dockX = x;
			dockY = y;
			originX = posX;
			originY = posY;
			posY = this.dockY;
			posX = this.dockX - 80;

			mount = new MapObject(id, posX, posY, 0, (byte) facing);
			mount.setAppearance(appearance, skinColor);			
			// Sets the dock point as the movement target.
			nearbyItems();
		
			for (int i = 0; i < Renderer.boats.size(); i++)
			{
				MapObject boat = (MapObject)Renderer.boats.get(i);
				if (boat.id == id)
				{
					Renderer.boats.remove(boat);
					break;
				}
			}

			setAnimation(3, 3);
			flySpeed = 4;
		}
		else if (mode == 3)
		{
			for(int i=0;i<Renderer.boats.size();i++)
			{
				MapObject boat=(MapObject)Renderer.boats.get(i);
				if(boat.id==id)
				{
					dockX=boat.posX-(boat.moveDir==2? boat.dockOffset:-boat.dockOffset);
					dockY=boat.posY;
					break;
				}
			}
			if(dockX == 0|| dockY ==0)
			{
				markRemoved();
				mode = 0;
				return;
			}
			approachDock();
		}
		else if (mode == 4)
		{
			dockX = x;
			dockY = y;
			originX = posX;
			originY = posY;
			posY = this.dockY;
			posX = this.dockX - 80;
			// Mode 4 sets the same fields as mode 2; only the order of building the mount and
			// targeting the dock differs.
			nearbyItems();		
			mount = new MapObject(id, posX,posY, 0, (byte) facing);
			mount.setAppearance(appearance,   skinColor);	

			for (int i = 0; i < Renderer.boats.size(); i++)
			{
				MapObject boat = (MapObject)Renderer.boats.get(i);
				if (boat.id == id)
				{
					Renderer.boats.remove(boat);
					break;
				}
			}

			setAnimation(3, 3);
			flySpeed = 4;
		}
	}
	/**
	 * Ends a mounted sequence once it has run more than 120 ticks, except in map mode 4. Modes 1
	 * and 3 remove the actor; modes 2 and 4 drop the mount and restart the age. The mode then
	 * becomes 0 in both cases.
	 */
	public final void checkTimeout()
	{
		
		if(mount != null)
        {
            if (GameData.mapMode != 4)
            {
            	if(ageTicks > 120)
            	{
	                if (mode == 1 || mode == 3)
	                {
	                    markRemoved();
	                    
	                } else
	                if (mode == 2 || mode == 4)
	                {
	                    setAnimation(7, 7);
	                    mount = null;
	                    ageTicks = 0;
	                }
	                mode = 0;
                }
                
            } 
        }
        
	}
	/**
	 * Sets the movement target to the dock point stored by setState.
	 */
	public void nearbyItems()
	{
		targetX=dockX;
		targetY=dockY ;
	}
	public void markRemoved()
	{
		removed=true;
	}
	/**
	 * Targets a point 24 left of the dock, 12 up in mode 1 or 12 down in mode 3; other modes leave
	 * the target unchanged.
	 */
	public void approachDock()
	{
		if(mode==1)
		{
			targetX = dockX - 24;
	        targetY = dockY - 12;
		}
		else if(mode == 3)
		{
			targetX = dockX - 24;
	        targetY = dockY + 12;
		}
	}
	public void setTarget(int x,int y)
	{
		targetX=x;targetY=y;
	}
	
	/**
	 * Returns the renderer's map title button when the tile map has a title, otherwise null.
	 */
	public final Button getTitle()
	{
		if(Game.TileMap.hasTitle())
		{
			return Renderer.mapTitle;
		}
		return null;
	}
	/**
	 * Six groups of three coordinate pairs, filled by cinitclone and set to null by clears.
	 */
	public static short[][][]patrolTable;

	public static void cinitclone()
	{
		patrolTable = new short[][][] {
											{
												{ 4, 11 }, 
												{ 16, 10 }, 
												{ 24, 10 } 
											}, 
											{ 
												{ 9, 9 }, 
												{ 16, 7 }, 
												{ 23, 8 } 
											}, 
											{ 
												{ 11, 9 }, 
												{ 20, 8 }, 
												{ 16, 7 } 
											}, 
											{ 
												{ 7, 9 }, 
												{ 15, 13 }, 
												{ 24,10 } 
											}, 
											{ 
												{ 11, 11 }, 
												{ 16, 9 }, 
												{ 21, 12 } 
											}, 
											{ 
												{ 10, 11 }, 
												{ 17, 10 }, 
												{ 23, 12 } 
											} };
	}

	   /**
	    * Releases patrolTable; cinitclone must run again before the table is read.
	    */
	   public static void clears(){
		   patrolTable = null;
	   }
}
