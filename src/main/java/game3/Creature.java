/*
 * Adds movement correction, idle chatter and scripted transit sequences to a Player2.
 * updateMovement adjusts velocity before a move: it slides around walls, halts a mount that is
 * heading into another mount in map mode 4, and moves a stationary creature off a blocked tile.
 * setMode picks a transitMode from 1 to 4 and its first destination. updateMode, called
 * repeatedly, then drives that mode through transitStep 0, an approach and a jump while moveState
 * is 5, and transitStep 1, leaving or returning. checkReset clears a transit that still has a
 * mount after stateTimer passes 120.
 */
package game3;

public class Creature extends Player2
{
    /**
     * Six groups of three short pairs, filled by cinitclone and released by clears, so cinitclone
     * must run again before this is read after a clears call.
     */
    public static short[][][] frameAnchors;
    
    public int actionCounter = 0;
    
    /**
     * Counted up by moveVertical on calls that do not pick a wander target; past 80 it triggers an
     * idle line and is zeroed.
     */
    private int idleTimer;
    
    /**
     * Index of the next idleLines entry to queue; it wraps to 0 at the array end.
     */
    private int patrolIndex;
    
    public int rollCount = 0;
    
    public int hitX;
    
    public int hitY;
    
    public ObjectList allInfo = new ObjectList("MainPlayer.vecAllInfo");
    
    public ObjectList allInfoParty = new ObjectList("MainPlayer.vecAllInfoParty");
    
    /**
     * Incremented once per updateMode call and zeroed by setMode and by checkReset's mode 2/4
     * branch; checkReset compares it against 120.
     */
    private int stateTimer;
    
    static 
    {
        Static.regClass(32);
		cinitclone();
    }
    
    public static void cinitclone() {
    	frameAnchors = (new short[][][]{{{4, 11}, {16, 10}, {24, 10}}, {{9, 9}, {16, 7}, {23, 8}}, {{11, 9}, {20, 8}, {16, 7}}, {{7, 9}, {15, 13}, {24, 10}},
				{{11, 11}, {16, 9}, {21, 12}}, {{10, 11}, {17, 10}, {23, 12}}});
    }
    
    public final void updateMovement(boolean ignoreObjects)
	{
		// A running transit sets its own velocities and targets, so no wall or collision
		// correction is applied while transitMode is nonzero.
		if (transitMode != 0)
			return;

		int tileType;

		// Tile type 1 is treated as a wall here, and the checks below accept types 0 and 2 as
		// walkable.
		if ((tileType = Game.TileMap.tileAt(posX + velX, posY + velY)) == 1)
		{
			Player2 p = this;
			// The column of the blocked tile, i % columns, stops a sidestep past the left edge
			// (column 0) or the right edge (column columns-1).
			int i = Game.TileMap.tileIndexAt(p.posX + p.velX, p.posY + p.velY);

			if (p.velY != 0)
			{
				// Moving vertically into a wall, try sliding left, then right. The side tile must
				// be walkable both beside the blocked target and beside the current position. Left
				// sets moveDir 0, right sets 2. If neither side is open, only velY is cancelled.
				if ((i % Game.TileMap.columns > 0) && ((Game.TileMap.tileAt(p.posX + p.velX - GameData.tileSize, p.posY + p.velY) == 0) || (Game.TileMap.tileAt(p.posX + p.velX - GameData.tileSize, p.posY + p.velY) == 2))
						&& ((Game.TileMap.tileAt(p.posX + p.velX - GameData.tileSize, p.posY) == 0) || (Game.TileMap.tileAt(p.posX + p.velX - GameData.tileSize, p.posY) == 2)))
				{
					p.velX = -p.moveSpeed;
					p.moveDir = 0;
					p.velY = 0;
				}
				else if ((i % Game.TileMap.columns < Game.TileMap.columns - 1) && ((Game.TileMap.tileAt(p.posX + p.velX + GameData.tileSize, p.posY + p.velY) == 0) || (Game.TileMap.tileAt(p.posX + p.velX + GameData.tileSize, p.posY + p.velY) == 2))
						&& ((Game.TileMap.tileAt(p.posX + p.velX + GameData.tileSize, p.posY) == 0) || (Game.TileMap.tileAt(p.posX + p.velX + GameData.tileSize, p.posY) == 2)))
				{
					p.velX = p.moveSpeed;
					p.moveDir = 2;
					p.velY = 0;
				}
				else
					p.velY = 0;
			}
			else if (p.velX != 0)
			{
				// This branch runs only when velY is 0, so the probes look one tile up, then one
				// tile down. Up sets moveDir 1 and down sets 3. Horizontal motion is dropped
				// either way.
				if (((Game.TileMap.tileAt(p.posX + p.velX, p.posY + p.velY - GameData.tileSize) == 0) || (Game.TileMap.tileAt(p.posX + p.velX, p.posY + p.velY - GameData.tileSize) == 2))
						&& ((Game.TileMap.tileAt(p.posX, p.posY + p.velY - GameData.tileSize) == 0) || (Game.TileMap.tileAt(p.posX, p.posY + p.velY - GameData.tileSize) == 2)))
				{
					p.velY = -p.moveSpeed;
					p.moveDir = 1;
				}
				else if (((Game.TileMap.tileAt(p.posX + p.velX, p.posY + p.velY + GameData.tileSize) == 0) || (Game.TileMap.tileAt(p.posX + p.velX, p.posY + p.velY + GameData.tileSize) == 2))
						&& ((Game.TileMap.tileAt(p.posX, p.posY + p.velY + GameData.tileSize) == 0) || (Game.TileMap.tileAt(p.posX, p.posY + p.velY + GameData.tileSize) == 2)))
				{
					p.velY = p.moveSpeed;
					p.moveDir = 3;
				}
				p.velX = 0;
			}

			// A fully cancelled move goes back to moveState 0, except state 4, which is kept.
			if ((p.velX == 0) && (p.velY == 0) && (p.moveState != 4))
				p.moveState = 0;
		}
		else if (GameData.mapMode == 4)
		{
			Player2 p = this;
			Player2 p1 = this;

			// Only the owner of its mount moves it. Other mount owners for which
			// isInRange(p2.posX, p2.posY, 50, 50) holds get moveBy(0, 0) before the overlap test.
			if ((p.mount != null) && (p.playerId == p.mount.ownerId))
			{
				p.mount.moveBy(p.velX, p.velY);

				for (int i = 0; i < GameScreen.players.size(); ++i)
				{
					Player2 p2 = (Player2)GameScreen.players.get(i);

					if ((p2 != p) && (p2.mount != null) && (p2.playerId == p2.mount.ownerId) && (Player2.isInRange(p2.posX, p2.posY, 50, 50)))
					{
						p2.mount.moveBy(0, 0);

						// The stop applies only when heading toward the other mount. For example,
						// velX > 0 with posX < p2.posX stops, but moving away keeps the velocity
						// so overlapping mounts can separate.
						if (MathUtil.overlaps(p.mount, p2.mount))
							if (((p.velX > 0) && (p.posX < p2.posX)) || ((p.velX < 0) && (p.posX > p2.posX))
									|| ((p.velY > 0) && (p.posY < p2.posY)) || ((p.velY < 0) && (p.posY > p2.posY)))
							{
								if (p1.moveState != 4)
									p1.moveState = 0;

								p1.velX = 0;
								p1.velY = 0;
								break;
							}
					}
				}
			}
		}

		// Runs only when standing still on a tile that GameData.isBlocked rejects.
		if ((velX == 0) && (velY == 0) && (GameData.isBlocked(tileType = Game.TileMap.tileAt(posX, posY))))
		{
			// search outward in widening circles for a free tile (coordinates scaled by 1000)
			int range = 24;
			int rx = posX * 1000;
			int ry = posY * 1000;
			int angle = 0;
			int attempts = 0;

			boolean found;

			do
			{
				found = false;
				// Probes run at angles 0, 44, 88 and so on up to 352, which is nine per ring. Then
				// 352 + 44 = 396 wraps the angle to 0 and widens range by 24. The loop only ends
				// when a tile of type 0 or 2 is found.
				int tx = rx + MathUtil.cos(angle) * range;
				int ty = ry + MathUtil.sin(angle) * range;

				if ((tx >= 0) && (ty >= 0))
				{
					if (((tileType = Game.TileMap.tileAt(tx / 1000, ty / 1000)) == 0) || (tileType == 2))
					{
						posX = tx / 1000;
						posY = ty / 1000;
						// Clears velocity and pins the target to the new position, so the creature
						// does not walk back onto the blocked tile.
						resetMove();
						found = true;
					}
				}

				angle += 44;

				if (angle >= 360)
				{
					angle = 0;
					range += 24;
				}
			}
			while (!found);
		}
	}
    
    /**
     * Pins the target to the current position so nothing steers the creature. moveState 2 (set by
     * startTalk) and 4 survive the reset.
     */
    public void resetMove()
	{
		velX = 0;
		velY = 0;
		targetX = posX;
		targetY = posY;

		if ((moveState != 2) && (moveState != 4))
			moveState = 0;
	}
    
    /**
     * moveState 2 keeps moveVertical from picking wander targets and survives resetMove.
     */
    public final void startTalk(MapCell event, ObjectList msgList)
	{
		speech = new ActorState(event, this, msgList);
		stopAll();
		moveState = 2;
	}
    
    /**
     * Cancels any current activeEvent first, then appends the new Effect to skillFires.
     */
    public void queueEvent(MapCell event, ObjectList msgList)
	{
		if (activeEvent != null)
			activeEvent.cancel();

		skillFires.add(new Effect(this, msgList, event));
	}
    
    public void moveVertical()
	{
		// Once every 75 ticks, shifted by tickOffset, and only when MathUtil.random(3) returns 0,
		// pick a wander point. This requires that the creature is not in moveState 2 and has no
		// active event. The early return skips idleTimer for that call.
		if (((Game.tick + tickOffset) % 75 == 0) && (MathUtil.random(3) == 0) && (moveState != 2) && (activeEvent == null))
		{
			int dir = MathUtil.random(Player2.wanderPoints.length);
			targetX = Player2.wanderPoints[dir][0];
			targetY = Player2.wanderPoints[dir][1];
			return;
		}

		++idleTimer;

		// idleTimer is zeroed and the creature stops even if no player is nearby to receive the
		// line.
		if ((idleTimer > 80) && (idleLines != null))
		{
			idleTimer = 0;
			targetX = posX;
			targetY = posY;
			ObjectList msgs = new ObjectList();

			for (int i = 0; i < GameScreen.players.size(); ++i)
			{
				Player2 p = (Player2)GameScreen.players.get(i);

				// Only the first player of kind 1 within World.talkRange is addressed, because of
				// the break below.
				if ((Player2.distanceBetween(posX, posY, p.posX, p.posY) < World.talkRange) && (p.kind == 1))
				{
					Spawn spawn = new Spawn(p.playerId, p.kind);
					// For example, maxHp 200 and hp 150 give setStats(20, 130, 0).
					spawn.setStats(p.maxHp / 10, p.hp - p.maxHp / 10, 0);
					msgs.add(spawn);
					queueEvent(new MapCell((short)-1, idleLines[patrolIndex]), msgs);
					++patrolIndex;

					if (patrolIndex >= idleLines.length)
						patrolIndex = 0;

					break;
				}
			}
		}
	}
    
    public final void updateMode()
	{
		if (transitMode == 1)
		{
			Creature dm = this;

			if (transitStep == 0)
			{
				if (dm.moveState == 5)
				{
					// The jump arc follows frameIndex: 0→5, 1→10, 2 and 3→12, 4→7, 5→2, then
					// landing at frame 6.
					if (dm.frameIndex < 2)
						dm.jumpHeight = (dm.frameIndex + 1) * 5;
					else if ((dm.frameIndex == 2) || (dm.frameIndex == 3))
						dm.jumpHeight = 12;
					else if (dm.frameIndex > 3)
						dm.jumpHeight = 12 - (dm.frameIndex - 3) * 5;

					if (dm.frameIndex == 6)
					{
						// Landing snaps exactly to dest, so the rounding of the /6 velocity below
						// cannot leave an offset.
						dm.posX = dm.destX;
						dm.posY = dm.destY;
						dm.targetX = dm.posX;
						dm.targetY = dm.posY;
						dm.jumpHeight = 0;
						dm.moveState = 0;
						dm.velX = 0;
						dm.velY = 0;
						dm.transitStep = 1;
						dm.setSpeed(3, 3);

						// Mounts the first boat owned by this playerId. With none, onFrame marks
						// the creature dead.
						for (int i = 0; i < GameScreen.boats.size(); ++i)
						{
							Drop boat = (Drop)GameScreen.boats.get(i);

							if (boat.ownerId == dm.playerId)
							{
								boat.idle = false;
								dm.mount = boat;
								break;
							}
						}

						if (dm.mount == null)
							dm.onFrame();
					}

					dm.facing = 2;
					dm.moveDir = 2;
				}
				else
				{
					++dm.transitTimer;

					// The jump starts once no route remains and either the creature is within 48
					// px of dest or more than 40 calls have passed.
					if ((dm.route == null) && ((Player2.distanceBetween(dm.posX, dm.posY, dm.destX, dm.destY) <= 48) || (dm.transitTimer > 40)))
					{
						// One sixth of the remaining offset, for example 60 px to dest giving velX
						// 10.
						dm.velX = (dm.destX - dm.posX) / 6;
						dm.velY = (dm.destY - dm.posY) / 6;
						dm.frameIndex = 0;
						dm.moveState = 5;
						dm.facing = 2;
						dm.moveDir = 2;
						dm.transitTimer = 0;
					}
				}
			}
			else if (transitStep == 1)
			{
				// transitTimer was zeroed when the jump started. At 20 the target moves 120 px
				// right, and at 50 the creature is marked dead.
				++dm.transitTimer;

				if (dm.transitTimer == 20)
					dm.setPosition2(dm.posX + 120, dm.posY);

				if (dm.transitTimer == 50)
					dm.onFrame();
			}
		}
		else if (transitMode == 2)
		{
			Creature dm = this;

			if (transitStep == 0)
			{
				if (dm.moveState == 5)
				{
					// Mode 2 lands at frame 5. The check comes before the arc, so frame 5 never
					// gets a height.
					if (dm.frameIndex == 5)
					{
						dm.jumpHeight = 0;
						dm.moveState = 0;
						dm.velX = 0;
						dm.velY = 0;
						dm.transitStep = 1;
						dm.setSpeed(7, 7);
						// Steps back toward the spot saved by setMode, at speed 7.
						dm.setPosition2(dm.returnX, dm.returnY);
					}
					else if (dm.frameIndex < 2)
						dm.jumpHeight = (dm.frameIndex + 1) * 5;
					else if ((dm.frameIndex == 2) || (dm.frameIndex == 3))
						dm.jumpHeight = 12;
					else if (dm.frameIndex > 3)
						dm.jumpHeight = 12 - (dm.frameIndex - 3) * 5;
				}
				else if (dm.route == null)
				{
					++dm.transitTimer;

					// Starts a straight downward jump, velY 6, within 72 px or after 10 route-free
					// calls. The mount is handed to GameScreen.addObject and dropped.
					if ((Player2.distanceBetween(dm.posX, dm.posY, dm.destX, dm.destY) <= 72) || (dm.transitTimer >= 10))
					{
						dm.velX = 0;
						dm.velY = 6;
						dm.frameIndex = 0;
						dm.moveState = 5;
						dm.facing = 2;
						dm.moveDir = 2;

						if (dm.mount != null)
						{
							GameScreen.addObject(dm.mount, true);
							dm.mount = null;
						}
					}
				}
			}
			else if (transitStep == 1)
			{
				// Mode 2 ends once within 48 px of the return point.
				if ((dm.route == null) && (Player2.distanceBetween(dm.posX, dm.posY, dm.returnX, dm.returnY) <= 48))
					dm.transitMode = 0;
			}
		}
		else if (transitMode == 3)
		{
			Creature dm = this;

			if (transitStep == 0)
			{
				if (dm.moveState == 5)
				{
					if (dm.frameIndex < 2)
						dm.jumpHeight = (dm.frameIndex + 1) * 5;
					else if ((dm.frameIndex == 2) || (dm.frameIndex == 3))
						dm.jumpHeight = 12;
					else if (dm.jumpHeight > 3)
						dm.jumpHeight = 12 - (dm.frameIndex - 3) * 5;

					if (dm.frameIndex == 6)
					{
						dm.posX = dm.destX;
						dm.posY = dm.destY;
						dm.jumpHeight = 0;
						dm.moveState = 0;
						dm.velX = 0;
						dm.velY = 0;
						dm.transitStep = 1;
						dm.setSpeed(3, 3);

						for (int i = 0; i < GameScreen.boats.size(); ++i)
						{
							Drop boat = (Drop)GameScreen.boats.get(i);

							if (boat.ownerId == dm.playerId)
							{
								boat.idle = false;
								dm.mount = boat;
								break;
							}
						}

						if (dm.mount == null)
							dm.onFrame();
					}

					dm.facing = 2;
					dm.moveDir = 2;
				}
				else
				{
					++dm.transitTimer;

					if ((dm.route == null) && ((Player2.distanceBetween(dm.posX, dm.posY, dm.destX, dm.destY) <= 72) || (dm.transitTimer > 40)))
					{
						dm.velX = (dm.destX - dm.posX) / 6;
						dm.velY = (dm.destY - dm.posY) / 6;
						dm.frameIndex = 0;
						dm.moveState = 5;
						dm.facing = 2;
						dm.moveDir = 2;
						dm.transitTimer = 0;
					}
				}
			}
			else if (transitStep == 1)
			{
				++dm.transitTimer;

				if (dm.transitTimer == 20)
					dm.setPosition2(dm.posX + 120, dm.posY);

				if (dm.transitTimer == 50)
					dm.onFrame();
			}
		}
		else if (transitMode == 4)
		{
			Creature dm = this;

			if (transitStep == 0)
			{
				if (dm.moveState == 5)
				{
					if (dm.frameIndex < 2)
						dm.jumpHeight = (dm.frameIndex + 1) * 5;
					else if ((dm.frameIndex == 2) || (dm.frameIndex == 3))
						dm.jumpHeight = 12;
					else if (dm.jumpHeight > 3)
						dm.jumpHeight = 12 - (dm.frameIndex - 3) * 5;

					if (dm.frameIndex == 5)
					{
						dm.jumpHeight = 0;
						dm.moveState = 0;
						dm.velX = 0;
						dm.velY = 0;
						dm.transitStep = 1;
						dm.setSpeed(7, 7);
						dm.setPosition2(dm.returnX, dm.returnY);
					}
				}
				else if (dm.route == null)
				{
					// Unlike mode 2, there is no timer fallback, so the upward jump (velY -12)
					// needs a 48 px approach.
					if (Player2.distanceBetween(dm.posX, dm.posY, dm.destX, dm.destY) <= 48)
					{
						dm.velX = 0;
						dm.velY = -12;
						dm.frameIndex = 0;
						dm.moveState = 5;
						dm.facing = 2;
						dm.moveDir = 2;

						if (dm.mount != null)
						{
							GameScreen.addObject(dm.mount, true);
							dm.mount = null;
						}
					}
				}
			}
			else if (transitStep == 1)
			{
				if ((dm.route == null) && (Player2.distanceBetween(dm.posX, dm.posY, dm.returnX, dm.returnY) <= 48))
					dm.transitMode = 0;
			}
		}

		++stateTimer;
	}
    
    public final void setMode(byte index, int px, int py)
	{
		// destX and destY are zeroed so modes 1 and 3 can detect the lack of an owned boat. The px
		// and py arguments are used only by modes 2 and 4.
		transitMode = index;
		transitTimer = 0;
		route = null;
		transitStep = 0;
		destX = 0;
		destY = 0;
		stateTimer = 0;

		if (transitMode == 1)
		{
			for (int i = 0; i < GameScreen.boats.size(); ++i)
			{
				Drop boat = (Drop)GameScreen.boats.get(i);

				if (boat.ownerId == playerId)
				{
					// The point is one boat length behind the boat. For example, x 300, length 40
					// and direction 2 give 260, while any other direction gives 340.
					destX = boat.x - ((boat.direction == 2) ? boat.length : -boat.length);
					destY = boat.y;
					break;
				}
			}

			if ((destX == 0) || (destY == 0))
			{
				onFrame();
				transitMode = 0;
			}
			else
				hasOffhand();
		}
		else if (transitMode == 2)
		{
			destX = px;
			destY = py;
			returnX = posX;
			returnY = posY;
			// Starts 80 px left of dest on the same row and saves the old position for the return.
			posY = destY;
			posX = destX - 80;
			mount = new Drop(playerId, posX, posY, 0, (byte)facing);
			mount.applyLook(skillIds, outfit);
			getPendingRequests();

			for (int i = 0; i < GameScreen.boats.size(); ++i)
			{
				Drop boat = (Drop)GameScreen.boats.get(i);

				if (boat.ownerId == playerId)
				{
					GameScreen.boats.remove(boat);
					break;
				}
			}

			setSpeed(3, 3);
			zOrder = 4;
		}
		else if (transitMode == 3)
		{
			for (int i = 0; i < GameScreen.boats.size(); ++i)
			{
				Drop boat = (Drop)GameScreen.boats.get(i);

				if (boat.ownerId == playerId)
				{
					destX = boat.x - ((boat.direction == 2) ? boat.length : -boat.length);
					destY = boat.y;
					break;
				}
			}

			if ((destX == 0) || (destY == 0))
			{
				onFrame();
				transitMode = 0;
			}
			else
				hasOffhand();
		}
		else if (transitMode == 4)
		{
			destX = px;
			destY = py;
			returnX = posX;
			returnY = posY;
			posY = destY;
			posX = destX - 80;
			getPendingRequests();
			mount = new Drop(playerId, posX, posY, 0, (byte)facing);
			mount.applyLook(skillIds, outfit);

			for (int i = 0; i < GameScreen.boats.size(); ++i)
			{
				Drop boat = (Drop)GameScreen.boats.get(i);

				if (boat.ownerId == playerId)
				{
					GameScreen.boats.remove(boat);
					break;
				}
			}

			setSpeed(3, 3);
			zOrder = 4;
		}
	}
    
    public final void checkReset()
	{
		// A transit that still has a mount outside map mode 4 is abandoned 120 updateMode calls
		// after setMode. Modes 1 and 3 kill the creature, and modes 2 and 4 drop the mount.
		if ((mount != null) && (GameData.mapMode != 4) && (stateTimer > 120))
		{
			if ((transitMode == 1) || (transitMode == 3))
				onFrame();
			else if ((transitMode == 2) || (transitMode == 4))
			{
				setSpeed(7, 7);
				mount = null;
				stateTimer = 0;
			}

			transitMode = 0;
		}
	}
    
    public void getPendingRequests()
	{
		targetX = destX;
		targetY = destY;
	}
    
    public void onFrame()
	{
		// Only flags the creature; nothing here removes it.
		dead = true;
	}
    
    public void hasOffhand()
	{
		// Offsets the approach target from the boat point: 12 px above it for mode 1 and 12 px
		// below for mode 3, both 24 px left.
		if (transitMode == 1)
		{
			targetX = destX - 24;
			targetY = destY - 12;
		}
		else if (transitMode == 3)
		{
			targetX = destX - 24;
			targetY = destY + 12;
		}
	}
    
    public void setPosition2(int tx, int ty)
	{
		// Sets only the target; the position itself is not changed here.
		targetX = tx;
		targetY = ty;
	}
    
    public final Button getNameTag()
	{
		// Callers must handle null when the menu is disabled.
		if (Game.TileMap.isMenuEnabled())
			return GameScreen.bgMenu;

		return null;
	}
    
    public static void clears()
	{
		frameAnchors = null;
	}
}
