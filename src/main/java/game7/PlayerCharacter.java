/*
 * Runs a player-side character each frame. updateMovement slides it around blocked tiles, stops
 * its pet on contact with other riders' pets in mode 4, and searches outward to free it when it
 * stands on a blocked tile. moveVertical makes it wander when idle and queue an action against a
 * nearby side-1 player. onOther starts a scripted sequence chosen by inDuel (1 to 4) and records
 * its anchor points. updateScripted then advances that sequence through faceDir phases and
 * stepIndex-driven jumps. checkTimeout abandons the sequence after 120 ticks of timer, which
 * updateScripted increments.
 */
package game7;

public class PlayerCharacter extends Player2
{

	/**
	 * Counters start at zero, and each info list is created with its own label.
	 */
	public PlayerCharacter()
	{
		hitCount = 0;
		spawnCount = 0;
		allInfo = new ObjectList("MainPlayer.vecAllInfo");
		partyInfo = new ObjectList("MainPlayer.vecAllInfoParty");
	}

	/**
	 * Fills attackTable with six groups of three value pairs. The static initializer calls this,
	 * and clears() nulls the table, so this must run again before the table is read after a clear.
	 */
	public static void cinitclone()
	{
		attackTable = (new short[][][]
				{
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
	 * Does nothing while a scripted sequence is active (inDuel != 0). Tile value 1 blocks
	 * movement, while 0 and 2 are treated as walkable.
	 */
	public final void updateMovement(boolean move)
	{
		if (inDuel != 0)
		{
			return;
		}
		int tile;
		if ((tile = Client.map.tileAt(posX + moveDx, posY + moveDy)) == 1)
		{
			int hitTile = Client.map.tileIndexAt(posX + moveDx, posY + moveDy);
			if (moveDy != 0)
			{
				// hitTile % columns > 0 keeps the left probe on the map. The slide left is taken
				// only if both the cell diagonal to the target and the cell beside the current
				// position are walkable.
				if (hitTile % Client.map.columns > 0 && (Client.map.tileAt(posX + moveDx - GameData.tileSize, posY
						+ moveDy) == 0 || Client.map.tileAt(posX + moveDx - GameData.tileSize, posY + moveDy) == 2)
						&& (Client.map.tileAt(posX + moveDx - GameData.tileSize, posY) == 0 || Client.map.tileAt(posX + moveDx - GameData.tileSize, posY) == 2))
				{
					moveDx = -walkSpeed;
					moveDir = 0;
					moveDy = 0;
				}
				else if (hitTile % Client.map.columns < Client.map.columns - 1
						&& (Client.map.tileAt(posX + moveDx + GameData.tileSize, posY + moveDy) == 0 || Client.map.tileAt(posX + moveDx + GameData.tileSize, posY + moveDy) == 2)
						&& (Client.map.tileAt(posX + moveDx + GameData.tileSize, posY) == 0 || Client.map.tileAt(posX + moveDx + GameData.tileSize, posY) == 2))
				{
					// Mirror of the left test: the column must be below columns - 1 so the right
					// probe stays on the map.
					moveDx = walkSpeed;
					moveDir = 2;
					moveDy = 0;
				}
				else
				{
					// Neither side is open, so vertical motion is simply cancelled.
					moveDy = 0;
				}
			}
			else if (moveDx != 0)
			{
				// For a horizontal move, the cells above are tried first, then the cells below,
				// using the same two-cell walkability test as the vertical case.
				if ((Client.map.tileAt(posX + moveDx, posY + moveDy - GameData.tileSize) == 0 || Client.map.tileAt(posX
						+ moveDx, posY + moveDy - GameData.tileSize) == 2)
						&& (Client.map.tileAt(posX, posY + moveDy - GameData.tileSize) == 0 || Client.map.tileAt(posX, posY + moveDy - GameData.tileSize) == 2))
				{
					moveDy = -walkSpeed;
					moveDir = 1;
				}
				else if ((Client.map.tileAt(posX + moveDx, posY + moveDy + GameData.tileSize) == 0 || Client.map.tileAt(posX
						+ moveDx, posY + moveDy + GameData.tileSize) == 2)
						&& (Client.map.tileAt(posX, posY + moveDy + GameData.tileSize) == 0 || Client.map.tileAt(posX, posY + moveDy + GameData.tileSize) == 2))
				{
					moveDy = walkSpeed;
					moveDir = 3;
				}
				// Horizontal motion is always dropped here; if neither vertical side was open, the
				// character ends up with no motion at all.
				moveDx = 0;
			}
			// State 4 is kept even when motion stops; any other state falls back to 0.
			if (moveDx == 0 && moveDy == 0 && state != 4)
			{
				state = 0;
			}
		}
		else if (GameData.mode == 4 && petRef != null && serial == petRef.serial)
		{
			// Applies only when this character rides its own pet (its serial matches the pet's).
			// The pet takes the rider's velocity, and other visible riders' pets are frozen for
			// this check.
			petRef.setVelocity(moveDx, moveDy);
			for (int i = 0; i < GameScreen.players.size(); i++)
			{
				Player2 p2 = (Player2)GameScreen.players.get(i);
				if (p2 != this && p2.petRef != null && p2.serial == p2.petRef.serial && Player2.isInView(p2.posX, p2.posY, 50, 50))
				{
					p2.petRef.setVelocity(0, 0);
					if (RandomUtil.overlaps(petRef, p2.petRef))
					{
						// Motion is cancelled only when it heads toward the other rider on the
						// moving axis, so two overlapping pets can still move apart.
						if (moveDx > 0 && posX < p2.posX || moveDx < 0 && posX > p2.posX || moveDy > 0 && posY <= p2.posY || moveDy < 0 && posY > p2.posY)
						{
							if (state != 4)
							{
								state = 0;
							}
							moveDx = 0;
							moveDy = 0;
							break;
						}
					}
				}
			}

		}
		// Returns unless the character is standing still on a tile GameData reports as blocked.
		// Only in that case does the escape search below run.
		if (moveDx != 0 || moveDy != 0 || !GameData.isBlocked(tile = Client.map.tileAt(posX, posY)))
		{
			return;
		}
		// search outward in rings (fixed-point, 1/1000 tile units) until a walkable tile is found
		int r = 24;
		// Angle advances 44 per probe, so each ring tries nine directions (0, 44, ..., 352) before
		// r grows by 24. The loop keeps widening until a probe lands on a tile of 0 or 2.
		int angle = 0;
		boolean found;
		do
		{
			found = false;
			int tx = RandomUtil.cos(angle);
			int ty = RandomUtil.sin(angle);
			int nx = posX * 1000 + tx * r;
			int ny = posY * 1000 + ty * r;
			// Probes with a negative coordinate are skipped rather than divided back onto the map.
			if (nx >= 0 && ny >= 0)
			{
				tile = Client.map.tileAt(nx / 1000, ny / 1000);
				if (tile == 0 || tile == 2)
				{
					posX = nx / 1000;
					posY = ny / 1000;
					// stop() also moves home to the new spot, so the character is not pulled back
					// onto the blocked tile.
					stop();
					found = true;
				}
			}
			angle += 44;
			if (angle >= 360)
			{
				angle = 0;
				r += 24;
			}
		}
		while (!found);

	}

	/**
	 * Clearing home to the current position ends any pending walk. States 2 and 4 are kept.
	 */
	public void stop()
	{
		moveDy = 0;
		moveDx = 0;
		homeX = posX;
		homeY = posY;
		if (state != 2 && state != 4)
		{
			state = 0;
		}
	}

	/**
	 * State 2 marks a running dialog; moveVertical will not pick a wander target while it is set.
	 */
	public final void onActionEnd(Skill boat, ObjectList scriptBoats)
	{
		scriptRunner = new Dialog4(boat, this, scriptBoats);
		idleFrame();
		state = 2;
	}

	/**
	 * Any pending trade is cancelled first; the action itself is queued in deferredActions rather
	 * than run here.
	 */
	public void onAction(Skill targetBoat, ObjectList attackerBoats)
	{
		if (pendingTrade != null)
		{
			pendingTrade.cancel();
		}
		deferredActions.add(new Action(this, attackerBoats, targetBoat));
	}

	/**
	 * Every 75 frames (offset by idleSeed), a random(3) roll of 0 picks a random home from
	 * lookupTable, unless the character is in state 2 or trading. That early return skips
	 * idleTimer. Otherwise, after more than 80 counted calls and only when pathY exists, the
	 * character re-anchors home and queues one action against the first side-1 player within
	 * attackRange, cycling patrolIndex through pathY.
	 */
	public void moveVertical()
	{
		if ((Client.frameCount + idleSeed) % 75 == 0 && RandomUtil.random(3) == 0 && state != 2 && pendingTrade == null)
		{
			int i = RandomUtil.random(Player2.lookupTable.length);
			homeX = Player2.lookupTable[i][0];
			homeY = Player2.lookupTable[i][1];
			return;
		}
		idleTimer++;
		if (idleTimer <= 80 || pathY == null)
		{
			return;
		}
		idleTimer = 0;
		homeX = posX;
		homeY = posY;
		ObjectList boats = new ObjectList();
		for (int i = 0; i < GameScreen.players.size(); i++)
		{
			Player2 p2 = (Player2)GameScreen.players.get(i);
			if (Player2.distance(posX, posY, p2.posX, p2.posY) < Player.attackRange && p2.side == 1)
			{
				SpawnEntry entry = new SpawnEntry(p2.serial, p2.side);
				// Example: totalHp 250 and maxDisplayHp 40 give set(25, 15, 0).
				entry.set(p2.totalHp / 10, p2.maxDisplayHp - p2.totalHp / 10, 0);
				boats.add(entry);
				onAction(new Skill((short)-1, pathY[patrolIndex]), boats);
				patrolIndex++;
				if (patrolIndex >= pathY.length)
				{
					patrolIndex = 0;
				}
				break;
			}
		}

	}

	/**
	 * In each mode, faceDir 0 is the approach-and-jump phase and faceDir 1 is the follow-up. State
	 * 5 is the jump, whose fallSpeed follows stepIndex; this method reads stepIndex but never
	 * advances it.
	 */
	public final void updateScripted()
	{
		if (inDuel == 1)
		{
			if (faceDir == 0)
			{
				if (state == 5)
				{
					// Worked arc: stepIndex 0, 1, 2, 3, 4, 5 give fallSpeed 5, 10, 12, 12, 7, 2.
					if (stepIndex < 2)
					{
						fallSpeed = (stepIndex + 1) * 5;
					}
					else if (stepIndex == 2 || stepIndex == 3)
					{
						fallSpeed = 12;
					}
					else if (stepIndex > 3)
					{
						fallSpeed = 12 - (stepIndex - 3) * 5;
					}
					if (stepIndex == 6)
					{
						// On landing, the character snaps onto the anchor and claims the MapObject
						// with its own serial as petRef, marking it unavailable. If none exists,
						// onTimer flags it as fled.
						posX = attackPower;
						posY = defense;
						homeX = posX;
						homeY = posY;
						fallSpeed = 0;
						state = 0;
						moveDx = 0;
						moveDy = 0;
						faceDir = 1;
						setCombat(3, 3);
						for (int i = 0; i < GameScreen.boats.size(); i++)
						{
							MapObject boat = (MapObject)GameScreen.boats.get(i);
							if (boat.serial == serial)
							{
								boat.available = false;
								petRef = boat;
								break;
							}
						}

						if (petRef == null)
						{
							onTimer();
						}
					}
					facing = 2;
					moveDir = 2;
				}
				else
				{
					armDir++;
					// The jump starts within 48 px of the anchor, or once armDir passes 40 ticks.
					// Dividing the gap by 6 covers it in six steps; for example, a 60 px gap moves
					// 10 per step.
					if (pathX == null && (Player2.distance(posX, posY, attackPower, defense) <= 48 || armDir > 40))
					{
						moveDx = (attackPower - posX) / 6;
						moveDy = (defense - posY) / 6;
						stepIndex = 0;
						state = 5;
						facing = 2;
						moveDir = 2;
						armDir = 0;
					}
				}
			}
			else if (faceDir == 1)
			{
				// Twenty ticks into this phase the character heads 120 px right; at tick 50 it is
				// flagged as fled.
				armDir++;
				if (armDir == 20)
				{
					setTarget(posX + 120, posY);
				}
				if (armDir == 50)
				{
					onTimer();
				}
			}
		}
		else if (inDuel == 2)
		{
			if (faceDir == 0)
			{
				if (state == 5)
				{
					// Landing after five steps restores combat values 7 and heads back to the
					// start position saved in facingSign and mana.
					if (stepIndex == 5)
					{
						fallSpeed = 0;
						state = 0;
						moveDx = 0;
						moveDy = 0;
						faceDir = 1;
						setCombat(7, 7);
						setTarget(facingSign, mana);
					}
					else if (stepIndex < 2)
					{
						fallSpeed = (stepIndex + 1) * 5;
					}
					else if (stepIndex == 2 || stepIndex == 3)
					{
						fallSpeed = 12;
					}
					else if (stepIndex > 3)
					{
						fallSpeed = 12 - (stepIndex - 3) * 5;
					}
				}
				else if (pathX == null)
				{
					armDir++;
					// Jumps straight down at 6 per step once within 72 px, or after 10 ticks. The
					// carried petRef is handed back to GameScreen and released.
					if (Player2.distance(posX, posY, attackPower, defense) <= 72 || armDir >= 10)
					{
						moveDx = 0;
						moveDy = 6;
						stepIndex = 0;
						state = 5;
						facing = 2;
						moveDir = 2;
						if (petRef != null)
						{
							GameScreen.addBoat(petRef, true);
							petRef = null;
						}
					}
				}
			}
			else if (faceDir == 1)
			{
				// The sequence ends when the character is back within 48 px of its saved start.
				if (pathX == null && Player2.distance(posX, posY, facingSign, mana) <= 48)
				{
					inDuel = 0;
				}
			}
		}
		else if (inDuel == 3)
		{
			if (faceDir == 0)
			{
				if (state == 5)
				{
					if (stepIndex < 2)
					{
						fallSpeed = (stepIndex + 1) * 5;
					}
					else if (stepIndex == 2 || stepIndex == 3)
					{
						fallSpeed = 12;
					}
					else if (fallSpeed > 3)
					{
						fallSpeed = 12 - (stepIndex - 3) * 5;
					}
					if (stepIndex == 6)
					{
						// Same landing as mode 1, but home is not reset to the anchor here.
						posX = attackPower;
						posY = defense;
						fallSpeed = 0;
						state = 0;
						moveDx = 0;
						moveDy = 0;
						faceDir = 1;
						setCombat(3, 3);
						for (int i = 0; i < GameScreen.boats.size(); i++)
						{
							MapObject boat = (MapObject)GameScreen.boats.get(i);
							if (boat.serial == serial)
							{
								boat.available = false;
								petRef = boat;
								break;
							}
						}

						if (petRef == null)
						{
							onTimer();
						}
					}
					facing = 2;
					moveDir = 2;
				}
				else
				{
					armDir++;
					// Same as mode 1 except the trigger distance is 72 px.
					if (pathX == null && (Player2.distance(posX, posY, attackPower, defense) <= 72 || armDir > 40))
					{
						moveDx = (attackPower - posX) / 6;
						moveDy = (defense - posY) / 6;
						stepIndex = 0;
						state = 5;
						facing = 2;
						moveDir = 2;
						armDir = 0;
					}
				}
			}
			else if (faceDir == 1)
			{
				armDir++;
				if (armDir == 20)
				{
					setTarget(posX + 120, posY);
				}
				if (armDir == 50)
				{
					onTimer();
				}
			}
		}
		else if (inDuel == 4)
		{
			if (faceDir == 0)
			{
				if (state == 5)
				{
					if (stepIndex < 2)
					{
						fallSpeed = (stepIndex + 1) * 5;
					}
					else if (stepIndex == 2 || stepIndex == 3)
					{
						fallSpeed = 12;
					}
					else if (fallSpeed > 3)
					{
						fallSpeed = 12 - (stepIndex - 3) * 5;
					}
					// Mode 4 mirrors mode 2 but jumps upward at -12 per step. Its approach, above,
					// triggers on distance only, with no tick limit.
					if (stepIndex == 5)
					{
						fallSpeed = 0;
						state = 0;
						moveDx = 0;
						moveDy = 0;
						faceDir = 1;
						setCombat(7, 7);
						setTarget(facingSign, mana);
					}
				}
				else if (pathX == null && Player2.distance(posX, posY, attackPower, defense) <= 48)
				{
					moveDx = 0;
					moveDy = -12;
					stepIndex = 0;
					state = 5;
					facing = 2;
					moveDir = 2;
					if (petRef != null)
					{
						GameScreen.addBoat(petRef, true);
						petRef = null;
					}
				}
			}
			else if (faceDir == 1 && pathX == null && Player2.distance(posX, posY, facingSign, mana) <= 48)
			{
				inDuel = 0;
			}
		}
		// Counted on every call in any mode; checkTimeout reads it.
		timer++;
	}

	/**
	 * Resets the shared phase fields before branching. Modes 1 and 3 derive their anchor from the
	 * MapObject carrying this serial. Modes 2 and 4 take px/py as the anchor, save the current
	 * position, start 80 px left of the anchor, and replace the listed MapObject with a fresh
	 * petRef.
	 */
	public final void onOther(byte format, int px, int py)
	{
		inDuel = format;
		armDir = 0;
		pathX = null;
		faceDir = 0;
		attackPower = 0;
		defense = 0;
		timer = 0;
		if (inDuel == 1)
		{
			for (int i = 0; i < GameScreen.boats.size(); i++)
			{
				MapObject po = (MapObject)GameScreen.boats.get(i);
				if (po.serial == serial)
				{
					// The anchor is offset by halfLength depending on moveDir. Example: posX 200
					// and halfLength 30 give 170 when moveDir is 2, and 230 otherwise.
					attackPower = po.posX - (po.moveDir != 2 ? -po.halfLength : po.halfLength);
					defense = po.posY;
					break;
				}
			}

			// A zero coordinate counts as "not found", so the character is flagged as fled and the
			// mode is cancelled.
			if (attackPower == 0 || defense == 0)
			{
				onTimer();
				inDuel = 0;
			}
			else
			{
				setTargetSpot();
			}
		}
		else if (inDuel == 2)
		{
			attackPower = px;
			defense = py;
			facingSign = posX;
			mana = posY;
			posY = defense;
			posX = attackPower - 80;
			petRef = new MapObject(serial, posX, posY, 0, (byte) facing);
			petRef.setAppearance(hitFrames, guildIcon);
			resetTarget2();
			for(int i = 0; i < GameScreen.boats.size(); i++)
			{
				MapObject obp = (MapObject)GameScreen.boats.get(i);
				if(obp.serial == serial)
				{
					GameScreen.boats.remove(obp);
					break;
				}
			}

			setCombat(3, 3);
			hpStep = 4;
		}
		else if (inDuel == 3)
		{
			for (int i = 0; i < GameScreen.boats.size(); i++)
			{
				MapObject po = (MapObject)GameScreen.boats.get(i);
				if (po.serial == serial)
				{
					attackPower = po.posX - (po.moveDir != 2 ? -po.halfLength : po.halfLength);
					defense = po.posY;
					break;
				}
			}

			if (attackPower == 0 || defense == 0)
			{
				onTimer();
				inDuel = 0;
			}
			else
			{
				setTargetSpot();
			}
		}
		else if (inDuel == 4)
		{
			attackPower = px;
			defense = py;
			facingSign = posX;
			mana = posY;
			posY = defense;
			posX = attackPower - 80;
			resetTarget2();
			petRef = new MapObject(serial, posX, posY, 0, (byte) facing);
			petRef.setAppearance(hitFrames, guildIcon);
			for(int i = 0; i < GameScreen.boats.size(); i++)
			{
				MapObject obp = (MapObject)GameScreen.boats.get(i);
				if(obp.serial == serial)
				{
					GameScreen.boats.remove(obp);
					break;
				}
			}

			setCombat(3, 3);
			hpStep = 4;
		}
	}

	/**
	 * Acts only with a petRef, outside mode 4, and after more than 120 ticks. Modes 1 and 3 flag
	 * fled; modes 2 and 4 restore combat values and drop petRef without returning it to
	 * GameScreen.
	 */
	public final void checkTimeout()
	{
		if (petRef != null && GameData.mode != 4 && timer > 120)
		{
			if (inDuel == 1 || inDuel == 3)
			{
				onTimer();
			}
			else if (inDuel == 2 || inDuel == 4)
			{
				setCombat(7, 7);
				petRef = null;
				timer = 0;
			}
			inDuel = 0;
		}
	}

	public void resetTarget2()
	{
		homeX = attackPower;
		homeY = defense;
	}

	/**
	 * Only raises the fled flag; callers reset inDuel themselves where needed.
	 */
	public void onTimer()
	{
		fled = true;
	}

	/**
	 * Places home 24 px left of the anchor, 12 px above it for mode 1 or 12 px below for mode 3.
	 * Other modes leave home unchanged.
	 */
	public void setTargetSpot()
	{
		if (inDuel == 1)
		{
			homeX = attackPower - 24;
			homeY = defense - 12;
		}
		else
		if (inDuel == 3)
		{
			homeX = attackPower - 24;
			homeY = defense + 12;
		}
	}

	public void setTarget(int x, int y)
	{
		homeX = x;
		homeY = y;
	}

	/**
	 * The shared target entry is exposed only once the map reports loaded; otherwise this returns
	 * null.
	 */
	public final BulletinEntry findTarget()
	{
		if (Client.map.isLoaded())
		{
			return GameScreen.targetEntry;
		}
		else
		{
			return null;
		}
	}

	public static void clears()
	{
		attackTable = null;
	}

	public static short attackTable[][][];
	public int hitCount;
	/**
	 * Counts moveVertical calls between automatic actions; reset after each scan past 80.
	 */
	private int idleTimer;
	/**
	 * Next pathY entry to use, wrapping to 0 at the end.
	 */
	private int patrolIndex;
	public int spawnCount;
	public int rank2;
	public int level3;
	public ObjectList allInfo;
	public ObjectList partyInfo;
	/**
	 * Ticks since onOther started the current sequence.
	 */
	private int timer;

	/**
	 * Registers the class with Static under id 32, then builds attackTable.
	 */
	static
	{
		Static.regClass(32);
		cinitclone();
	}
}
