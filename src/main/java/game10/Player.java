/*
 * Runs the locally controlled character: each frame tick() handles stuns, death, path following,
 * position reports, the auto-play helpers (potions, auto attack, buffs, item pickup), cooldown
 * timers and a small auto-hunt state machine, then hands over to the superclass. handleInput()
 * turns key state into walking, skill use and menu opening, while selectTarget(), cycleTarget()
 * and findNearbyTarget() write the shared GameScreen.target. castSkill() checks cooldown, mana and
 * status effects, builds a target list and a Command, and stores the running cast in guildHolder,
 * which tick() keeps advancing. move(), runForward() and updateJump() move the character in
 * lane-based and mounted modes. Most state is static: cinitclone() sets it up and clears() nulls
 * it.
 */
package game10;

import java.util.Enumeration;

/**
 * Almost every field here is static, so all Player instances share one set of values. Only the
 * lane, potion, key-order and targeting counters are kept per instance.
 */
public final class Player extends PlayerActor
{
	public static boolean atStart;
	public static boolean ghostMode;
	/**
	 * 0 means auto attack is off and any value of 1 or more means it is on. Value 2 pins the
	 * rotation to one skill slot. setAutoAttack(true) copies lockedMode into this field.
	 */
	public static byte targetMode;
	public static byte tabIndex;
	public static byte moveMode;
	/**
	 * The value that setAutoAttack(true) writes into targetMode. State 5 of the auto-hunt machine
	 * compares the two to see whether auto attack is still running.
	 */
	public static byte lockedMode;
	/**
	 * When nonzero, a dead player asks the server for a revive each time the timer countdown runs
	 * out.
	 */
	public static byte autoRevive;
	public static byte cachedKind;
	private int targetMissCount = 0;
	/**
	 * Pixel radius used for choosing targets and for auto pickup. With the default 140, a target
	 * is dropped beyond 200 px and findNearbyTarget searches out to 210 px.
	 */
	public static int attackRange;
	public static int unusedCounter;
	public static int maxLevel;
	public static int zeroCounter;
	public static ObjectList inventory4;
	public static ObjectList chest;
	public static ObjectList clanInventory;
	public static ObjectList maxLevelAttrs;
	/**
	 * Actor ids that canAttack() treats as fair targets when badgeType is 1. tick() replaces it
	 * with a fresh copy of pendingPathCopy whenever one is waiting.
	 */
	public static short[] pathCopy;
	public static short[] pendingPathCopy;
	public static byte[] buffA;
	public static byte[] buffB;
	/**
	 * Indexed as [tab][slot]. The constructor builds two tabs of six cells each, and tabIndex
	 * chooses which tab the keys and the auto attack rotation use.
	 */
	public static TileCell[][] skillSlots;
	/**
	 * Up to six self-targeted skills. rebuildQuickSlots() fills it in touch mode, and unused
	 * entries stay null.
	 */
	public static TileCell[] quickSlots;
	/**
	 * Cooldown Variables keyed by string. tick() counts their remaining time down on every frame.
	 */
	public static StatusMap statusTable;
	public static Slot[] skillBars;
	public static short[] idTable;
	public static ObjectList skillList;
	public static ObjectList questList;
	public static ObjectList ghostInputs;
	public static ObjectList uniforms;
	public static byte mode;
	public static byte maxCount;
	public static byte tmpMode;
	public static String statusText;
	public static String autoLog;
	public static boolean extraFlag;
	public static short spawnX;
	public static short spawnY;
	public static NameData activeQuest;
	public static ItemCache[] equipment;
	public static int selectedSlot;
	/**
	 * Once inventory4 holds this many items, inventoryFull is set and auto pickup of kind-3 drops
	 * stops.
	 */
	public static int inventoryLimit;
	public static int pickCount;
	public static int lastSlot;
	public static int previousSlot;
	public static short jobId;
	public static short statB;
	public static short statC;
	public static short statD;
	public static short statE;
	public static short statF;
	public static ObjectList partyList;
	public static ObjectList friendList;
	public static ObjectList eventList;
	/**
	 * Becomes true after 61 ticks have passed and then stays true.
	 */
	private static boolean chatReady;
	private static int readyTicks;
	public static int[][] slotTypes;
	public static String[] slotNames;
	public static boolean canMove2;
	public static boolean canAttack2;
	/**
	 * Anchor point recorded when auto attack is switched on. Both the chase logic and the
	 * auto-hunt state machine plan paths back to it.
	 */
	public static int targetX7;
	public static int targetY7;
	/**
	 * True while the player is walking back to the anchor instead of attacking. It clears within
	 * two tiles of the anchor or after 200 checks.
	 */
	private static boolean chasing;
	private static int chaseRange;
	public static short bonusAttr;
	public static short bonusDef;
	/**
	 * Cooldown reduction in thousandths, kept equal to bonusDef + bonusAttr by updateBonusTotal().
	 */
	private static short bonusTotal;
	/**
	 * Countdown in ticks between automatic revive requests.
	 */
	private static short timer;
	/**
	 * Extra mana cost in thousandths, applied by scaledCost().
	 */
	public static short levelBonus;
	/**
	 * Mount object copied from the party leader's appearance. When it is set, it is drawn around
	 * the player and moved with the player.
	 */
	public static MapObject pet;
	/**
	 * Lane numbers run from 0 to 3. A lane's y is laneBaseY - 48 + row * 24, so row 0 sits 48 px
	 * above the base and row 3 sits 24 px below it. row is the lane being steered to and targetRow
	 * is the lane the sprite settles on.
	 */
	public int row = 2;
	public int targetRow = 2;
	private int moveTicks = 0;
	private int turnTicks = 0;
	public int idleIdx = 0;
	public int moveStep = 0;
	/**
	 * Set when an obstacle lies ahead in the player's lane. The next move() then switches to an
	 * adjacent lane.
	 */
	public static boolean turnPending;
	/**
	 * Stage of the lane sequence. move() and runForward() use the values 0, 1, 2, 11, 12 and 22.
	 */
	public static int phase;
	/**
	 * In mode 2 the player falls under gravity, with no velocity applied. Modes 0, 1 and 3 move by
	 * applied velocity.
	 */
	public int flightMode = 0;
	public Item hpPotion;
	public Item mpPotion;
	/**
	 * Counts ticks since the last potion search. After 500 ticks the search runs again, so a
	 * better potion that has arrived since gets picked up.
	 */
	private int hpPotionTicks = 0;
	private int mpPotionTicks = 0;
	public static boolean inventoryFull;
	public boolean hasTarget = false;
	private int keyIndex = 0;
	/**
	 * For each of the four direction keys, the order in which it was pressed, or -1 while it is
	 * not held.
	 */
	private int[] keyStates =
				{-1, -1, -1, -1};
	/**
	 * Rotating start index for selectTarget's scan. It makes ties resolve in favour of the actor
	 * found last time.
	 */
	private int nearestIndex = 0;
	/**
	 * Auto attack fires at most once per 1000 ms after this time.
	 */
	private long lastAttackTime = 0L;
	/**
	 * Slot where the auto attack rotation starts its next search.
	 */
	public static int nextSkill;
	/**
	 * Target of the last skill cast with target type 1 or 4.
	 */
	private PlayerEntity lastTarget = null;
	private int chaseTicks = 0;
	private static int targetDistance;
	/**
	 * Experience value shown on screen. It follows the real experience downward in steps instead
	 * of jumping.
	 */
	public static long clock;
	private static long clockStep;
	/**
	 * Auto-hunt state. States 3, 4 and 6 are left alone by tick(); 0, 1, 2 and 5 move it forward.
	 */
	public static byte state;
	private static int stateTicks;

	/**
	 * Registers the class and sets up all static state as soon as the class loads.
	 */
	static
	{
		Static.regClass(21);
		cinitclone();
	}

	/**
	 * Gives every static field its starting value and creates fresh lists. It must run before a
	 * Player is built or ticked again after clears(), because clears() sets these lists to null
	 * and zeroes values such as lockedMode and attackRange that auto attack and targeting depend
	 * on.
	 */
	public static void cinitclone()
	{
		atStart = true;
		ghostMode = false;
		targetMode = 0;
		tabIndex = 0;
		moveMode = 0;
		lockedMode = 1;
		autoRevive = 0;
		cachedKind = -1;
		attackRange = 140;
		maxLevel = 10;
		zeroCounter = 0;
		inventory4 = new ObjectList("Player.vecInventory");
		chest = new ObjectList("Player.vecChest");
		clanInventory = new ObjectList("Player.vecInvenClan");
		maxLevelAttrs = new ObjectList("Player.vecMaxLevelAttri");
		pathCopy = new short[5];
		buffA = new byte[4];
		buffB = new byte[4];
		statusTable = new StatusMap();
		skillBars = new Slot[5];
		skillList = new ObjectList("Player.vecListSkill");
		questList = new ObjectList("Player.vecQuest");
		ghostInputs = new ObjectList("Player.vecGhostInput");
		uniforms = new ObjectList("Player.vecUniform");
		mode = 0;
		maxCount = 10;
		statusText = "";
		autoLog = "";
		extraFlag = false;
		spawnX = 0;
		spawnY = -1;
		activeQuest = null;
		equipment = new ItemCache[2];
		selectedSlot = 0;
		inventoryLimit = 40;
		pickCount = 10;
		lastSlot = -1;
		previousSlot = -1;
		jobId = 0;
		statB = 0;
		statC = 0;
		statD = 0;
		statE = 0;
		statF = 0;
		partyList = new ObjectList("Player.vecParty");
		friendList = new ObjectList("Player.vecFriendList");
		eventList = new ObjectList("Player.vecEvent");
		slotTypes = new int[][] {{0, 2, 3, 4, 10, 11, 14}, new int[7]};
		slotNames = new String[] {"", "", "", "", "", ""};
		canMove2 = true;
		canAttack2 = true;
		chasing = false;
		chaseRange = 200;
		bonusAttr = 0;
		bonusDef = 0;
		bonusTotal = 0;
		timer = 100;
		levelBonus = 0;
		pet = null;
		int[] unusedTable = new int[10];
		unusedTable[2] = 1;
		unusedTable[3] = 1;
		unusedTable[4] = 2;
		unusedTable[5] = 2;
		unusedTable[6] = 2;
		unusedTable[7] = 2;
		unusedTable[8] = 1;
		unusedTable[9] = 1;
		turnPending = false;
		phase = 0;
		inventoryFull = false;
		nextSkill = 0;
		targetDistance = 0;
		state = 0;
		stateTicks = 0;
	}

	/**
	 * Sets up body size, speeds and full health, and places the player at the screen centre. It
	 * also replaces the static skillSlots and quickSlots, so building a second Player empties the
	 * skill bars that all instances share.
	 */
	public Player()
	{
		bodyHeight = 52;
		bodyWidth = 26;
		setMoveSpeeds(7, 7);
		x = ClientInfo.screenWidth / 2;
		y = ClientInfo.screenHeight / 2;
		realHp = 100;
		savedMp = 100;
		baseHp = 100;
		baseMp = 100;
		levelNumber = 0;
		damage = 0;
		actionState = 0;
		skillSlots = new TileCell[2][];
		quickSlots = new TileCell[6];

		for (int i = 0; i < skillSlots.length; i++)
		{
			skillSlots[i] = new TileCell[6];

			for (int j = 0; j < skillSlots[i].length; j++)
			{
				skillSlots[i][j] = new TileCell();
			}
		}

		idleFrames = new short[]
					{4, 5, 6, 7};
		walkFrames = new int[2];
		fameCount = 0;
	}

	/**
	 * Draws nothing while screenMode is 1. A dying player is drawn falling at the fall start
	 * point. Once deathDone is set, the player is drawn as an animated ghost sprite that bobs with
	 * velocityY.
	 */
	public final void draw(GameGraphics canvas)
	{
		if (GameScreen.screenMode == 1)
		{
			return;
		}

		if (actionState == 4)
		{
			if (!deathDone)
			{
				canvas.drawImage(PlayerEntity.fallShadow, fallStartX + 1, fallStartY, 3);
				drawBodyLayers(canvas, fallStartX, fallStartY - fallTime);
			}
			else
			{
				if (Config.platform != 4)
				{
					drawShadowAt(canvas, x);
				}

				// Advances the ghost frame every five ticks. For example, frameTick 23 with four
				// frames gives 23 / 5 = 4, and 4 % 4 = 0, which is row 0. The drawn height is
				// trimmed by 2 px and changed by velocityY / 10.
				canvas.drawRegion(Assets.ghostSprite.image, 0, (frameTick / 5 % Assets.ghostSprite.frameCount) * Assets.ghostSprite.frameHeight, Assets.ghostSprite.frameWidth, Assets.ghostSprite.frameHeight - 2 + (velocityY / 10), 0, x - 4, y - jumpOffset, 0x24);
			}
		}
		else
		{
			drawCore(canvas, 0);
		}

		if (!ghostMode && GameScreen.dialogMode != 1)
		{
			drawLevelText(canvas, (byte) 0, 0);
		}

		if (GameScreen.debugMode)
		{
			Fonts.small.drawString(canvas, new StringBuffer(String.valueOf(x)).append(" - ").append(y).toString(), x, y + 5, 2);
		}
	}

	/**
	 * Drawing order matters here: the mount's back, then the player body, then party followers,
	 * then the body layers, then the mount's front, and last the name. Each draw covers the one
	 * before it.
	 */
	public final void drawWithParty(GameGraphics canvas)
	{
		drawWithItems(canvas, 0);
		int labelY = y - jumpOffset;

		if (pet != null)
		{
			pet.drawBack(canvas);

			if (jumpOffset == 0)
			{
				// When riding and not jumping, the body and label bob with velocityY instead of
				// following the jump offset.
				labelY = y - (velocityY / 10);
			}

			pet.drawBody(canvas);
		}
		else if (!dead)
		{
			drawShadowAt(canvas, x - drawOffsetX);
		}

		if (!dead)
		{
			drawBodyAt(canvas, x - drawOffsetX, labelY);
			drawShadowXY(canvas);
			// Followers are placed from the end of the actor list. slotIdx goes down only for
			// actors other than the player, so each follower sits 7 px further left than the one
			// placed before it.
			int slotIdx = GameScreen.actors.size();
			PlayerEntity other;

			for (int i = GameScreen.actors.size() - 1; i >= 0; i--)
			{
				if ((other = (PlayerEntity) GameScreen.actors.elementAt(i)) != this)
				{
					other.facingState = facingState;
					other.drawFollower(canvas, x - drawOffsetX + (slotIdx * 7), labelY);
					slotIdx--;
				}
			}

			drawBodyLayers(canvas, x - drawOffsetX, labelY);
		}

		if (pet != null)
		{
			pet.drawFront(canvas);
		}

		if (!dead)
		{
			drawNameAndStatus(canvas, x - drawOffsetX, labelY);
			drawSpecialFx(canvas);
		}
	}

	/**
	 * Runs the player's per-frame logic. Every branch below ends by falling through to
	 * super.tick().
	 */
	public final void tick()
	{
		int i;

		if (pendingId != 0)
		{
			drawHitEffect();
		}

		updateTargetSearch2();

		// While stunned, the player cannot move or walk a path, and a running cast is interrupted.
		// The push of 20 is applied only if buffTimer has already run out; then the 150-tick timer
		// restarts.
		if (isStunned())
		{
			moveDx = 0;
			moveDy = 0;

			if (actionState == 1)
			{
				actionState = 0;
			}

			if (guildHolder != null)
			{
				if (guildHolder.finished)
				{
					guildHolder = null;
				}
				else
				{
					guildHolder.interrupt();

					if (buffTimer <= 0)
					{
						pushVelocity = 20;
					}

					buffTimer = 150;
				}
			}

			if (pathData != null)
			{
				pathData = null;
			}

			if (hasEffect((short) 1))
			{
				direction = defaultDirection;
			}
		}

		updateMoveCheck();

		if (actionState != 2 && !isHolding)
		{
			checkCollision(true);
		}

		if (Config.platform == 3)
		{
			wanderRandomly();
		}

		// Each tick until actionState reaches 4, HP and MP are pinned at 0, casts and auto attack
		// are cancelled, and deathCount grows. If deathCount reaches 40 before the death state
		// takes over, onKilled is called directly.
		if (realHp <= 0)
		{
			realHp = 0;
			savedMp = 0;

			if (actionState != 4)
			{
				if (moveTask != null)
				{
					moveTask = null;
				}

				if (guildHolder != null)
				{
					guildHolder.finished = true;
				}

				if (pathData != null)
				{
					pathData = null;
				}

				setAutoAttack(false);
				ChatState.itemEffects.removeAllElements();
				updateSoftKeys();
				deathCount += 1L;

				if (deathCount >= 40)
				{
					onKilled(null);
				}
			}

			if (autoRevive != 0)
			{
				// The counter starts at 100 and the request goes out on the tick after it reaches
				// 0, so requests are 101 ticks apart.
				if (timer <= 0)
				{
					Network.getInstance().requestRevive((byte) 1);
					timer = 100;
				}
				else
				{
					timer--;
				}
			}
		}

		if (pathData != null)
		{
			// A new waypoint is taken only once the player is within moveSpeed of the current one
			// on both axes. After the last entry the path and its offsets are cleared.
			if (CellMath.abs(x - destX) <= moveSpeed && CellMath.abs(y - destY) <= moveSpeed)
			{
				if (pathIndex > pathData.length - 1)
				{
					pathIndex = 0;
					pathData = null;
					pathOffsetX = 0;
					pathOffsetY = 0;
				}
				else
				{
					// each path step holds the tile column in the high byte and the tile row in the low byte
					byte tileX = (byte) (pathData[pathIndex] >> 8);
					byte tileY = (byte) pathData[pathIndex];
					// Aims at the tile centre. For example, with a tile size of 24, column 3 gives
					// 3 * 24 + 12 = 84.
					destX = tileX * Config.tileSize + Config.tileSize / 2;
					destY = tileY * Config.tileSize + Config.tileSize / 2;
					pathIndex++;
				}
			}

			stopMoving();
		}
		else if (!atStart)
		{
			atStart = true;
			originX = x;
			originY = y;
		}

		// The position is sent after 50 px of travel, after more than 20 idle ticks, or when the
		// maxSpeed countdown has reached exactly 0. Setting idleTicks and maxSpeed to -1 makes
		// those two triggers fire only once, because handleInput and updateAnimation stop counting
		// at -1.
		if ((i = PlayerEntity.distance(originX, originY, x, y)) >= 50 || idleTicks > 20 || maxSpeed == 0)
		{
			originX = x;
			originY = y;

			if (idleTicks > 20)
			{
				idleTicks = -1;
			}

			if (maxSpeed == 0)
			{
				maxSpeed = -1;
			}

			if (atStart && !isStunned() && Config.platform != 3 && pendingId == 0)
			{
				Network.getInstance().sendPosition((short) x, (short) y);
			}
		}

		// Takes the waiting id list as an element-by-element copy, then clears the pending slot so
		// the copy happens only once.
		if (pendingPathCopy != null)
		{
			pathCopy = new short[pendingPathCopy.length];

			for (i = 0; i < pendingPathCopy.length; i++)
			{
				pathCopy[i] = pendingPathCopy[i];
			}

			pendingPathCopy = null;
		}

		// On platform 4, every 20 frames, any other stationary actor riding its own mount whose
		// mount overlaps the player's mount is moved aside.
		if (Config.platform == 4 && mount != null && mount.id == id && Game.frameCount % 20 == 0)
		{
			PlayerEntity me = this;
			PlayerEntity other;
			mount.updateBounds(0, 0);

			for (int j = 0; j < GameScreen.actors.size(); j++)
			{
				if ((other = (PlayerEntity) GameScreen.actors.elementAt(j)) == me || other.mount == null || other.mount.id != other.id || other.moveDx != 0 || other.moveDy != 0)
				{
					continue;
				}

				other.mount.updateBounds(0, 0);

				if (CellMath.overlaps(me.mount, other.mount))
				{
					// An actor 48 px or more from its home is sent to a random point 24 to 48 px
					// away. Up to four points are tried, and the last one is used even if all four
					// are blocked. Otherwise the actor is sent back home. Either way its home
					// becomes its current spot.
					if (CellMath.abs(other.homeX - other.x) >= 48 || CellMath.abs(other.homeY - other.y) >= 48)
					{
						int tx = 0;
						int ty = 0;

						for (int k = 0; k < 4; k++)
						{
							tx = other.x + CellMath.randomRange(24, 48);
							ty = other.y + CellMath.randomRange(24, 48);
							int tile = Game.map.tileAt(tx, ty);

							if (!Config.isBlocked(tile))
							{
								break;
							}
						}

						other.destX = tx;
						other.destY = ty;
						other.homeX = other.x;
						other.homeY = other.y;
					}
					else
					{
						other.destX = other.homeX;
						other.destY = other.homeY;
						other.homeX = other.x;
						other.homeY = other.y;
					}
				}
			}
		}

		selectTarget(false);
		updateSoftKeys();
		hpPotionTicks++;
		mpPotionTicks++;

		autoPlay:
		{
			if (actionState != 4 && realHp > 0 && !ghostMode)
			{
				if (canMove2)
				{
					// Potions are used only while canMove2 is set. The HP and MP thresholds come
					// from needsPotion().
					if (needsPotion((byte) 1))
					{
						if (hpPotion == null || hpPotion.quantity <= 0 || hpPotionTicks >= 500)
						{
							hpPotion = findPotion((byte) 1);
							hpPotionTicks = 0;
						}

						if (hpPotion != null && hpPotion.quantity > 0)
						{
							hpPotion.use();
						}
					}

					if (needsPotion((byte) 2))
					{
						if (mpPotion == null || mpPotion.quantity <= 0 || mpPotionTicks >= 500)
						{
							mpPotion = findPotion((byte) 2);
							mpPotionTicks = 0;
						}

						if (mpPotion != null && mpPotion.quantity > 0)
						{
							mpPotion.use();
						}
					}
				}

				if (targetMode >= 1 && actionState != 2 && ChatState.autoEnabled)
				{
					boolean fixedSlot = targetMode == 2;

					autoAttack:
					{
						// Auto attack is checked every fifth frame, more than a second after the
						// last attack, and only while no cast is running.
						if (Game.frameCount % 5 == 0 && Game.currentTime - lastAttackTime > 1000L && guildHolder == null)
						{
							if (chasing)
							{
								// walk back toward the spot where auto attack was switched on
								if (PlayerEntity.distance(x, y, targetX7, targetY7) <= Config.tileSize << 1)
								{
									chasing = false;
								}

								if (pathData == null && actionState == 0)
								{
									GameScreen.player.destX = GameScreen.player.x;
									GameScreen.player.destY = GameScreen.player.y;
									pathData = Game.map.findPath(targetX7 / Config.tileSize, targetY7 / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 80, this);

									if (pathData != null && pathData.length > 80)
									{
										pathData = null;
									}
								}
							}
							else if (lastTarget == null || GameScreen.target == null || lastTarget != GameScreen.target)
							{
								// Beyond chaseRange + 200 (400 px by default), the player always
								// chases. Between 300 and 400 px it keeps fighting only if the
								// target is at or below a tenth of its max HP and has aggro.
								// Between 200 and 300 px it keeps fighting only if the target has
								// lost more than a twentieth. For example, with a max HP of 1000,
								// that means 950 HP or less.
								if ((targetDistance = PlayerEntity.distance(x, y, targetX7, targetY7)) <= chaseRange + 200)
								{
									if (targetDistance > chaseRange + 100 && (GameScreen.target == null || GameScreen.target.realHp > GameScreen.target.baseHp / 10 || GameScreen.target.aggroState == 0))
									{
										chasing = true;
									}
									else if (targetDistance > chaseRange && (GameScreen.target == null || GameScreen.target.realHp > GameScreen.target.baseHp - GameScreen.target.baseHp / 20 || GameScreen.target.aggroState == 0))
									{
										chasing = true;
									}
								}
								else
								{
									chasing = true;
								}
							}

							if (!chasing)
							{
								chaseTicks = 0;
								PlayerEntity current;

								// An attackable player target is kept. If that player target
								// cannot be attacked, auto attack switches off.
								if ((current = GameScreen.target) != null && current.kind == 0 && (lastTarget == null || lastTarget.kind == 0))
								{
									if (!canAttack(current))
									{
										targetMode = 0;
										break autoAttack;
									}
								}
								else
								{
									// If the target is not a living, unprotected monster, a new
									// one is searched for. A marker effect is placed on whatever
									// is found.
									if (current == null || current.isProtected() || current.kind != 1 || current.deathDone || current.realHp <= 0)
									{
										findNearbyTarget();

										if (GameScreen.target != null)
										{
											if (GameScreen.target.kind != 1)
											{
												break autoAttack;
											}

											GameScreen.spawnEffect((short) 24, 0, GameScreen.target.x, GameScreen.target.y, GameScreen.target.id, GameScreen.target.kind, (byte) 0, null);
											ChatState.autoTargeted = true;
										}
									}

									PlayerEntity next;

									if ((next = GameScreen.target) == null || next.kind != 1)
									{
										break autoAttack;
									}
								}

								// Tries each slot once, starting at nextSkill. For example, with
								// six slots and nextSkill 4, the order is 4, 5, 0, 1, 2, 3; a cast
								// from slot 5 sets nextSkill to 6, so the next search starts at
								// slot 0. In fixed mode only nextSkill % length is tried, and
								// nextSkill then becomes 2.
								int length = skillSlots[0].length;

								for (int i2 = 0; i2 < length; i2++)
								{
									int slot = (i2 + nextSkill) % length;

									if (fixedSlot)
									{
										slot = nextSkill % length;
										nextSkill = 2;
									}

									TileCell cell;
									Skill skill;

									// A slot is used only if it holds a command whose cooldown is
									// ready, its skill is not self-targeted (type 2), and its
									// scaled mana cost can be paid.
									if ((cell = skillSlots[tabIndex][slot]).command != null && Variable.get(cell.command.cooldownId).isReady()
											&& (skill = Skill.get(cell.command.skillId)) != null && skill.targetType != 2 && scaledCost(skill.mpCost) <= savedMp)
									{
										GameScreen.target.useSkillOn(slot);
										lastAttackTime = Game.currentTime;

										if (!fixedSlot)
										{
											nextSkill = slot + 1;
										}

										break;
									}

									if (fixedSlot)
									{
										break;
									}
								}
							}
							else
							{
								// While chasing, the counter grows once per check. After more than
								// 200 checks the chase is dropped.
								chaseTicks++;

								if (chaseTicks > 200)
								{
									chasing = false;
								}
							}
						}
					}

					// Each autoBuffs row holds a skill id and an enabled flag. On frames where
					// frameCount % 5 is 1, the first enabled, affordable and ready buff is cast.
					if (moveMode == 1 && LogEvent.autoBuffs != null && Game.frameCount % 5 == 1)
					{
						Skill skill;

						for (int i2 = 0; i2 < LogEvent.autoBuffs.length; i2++)
						{
							if (LogEvent.autoBuffs[i2][1] == 1)
							{
								if ((skill = Skill.get(LogEvent.autoBuffs[i2][0])) != null && scaledCost(skill.mpCost) <= savedMp)
								{
									if (Variable.get(skill.cooldownId).isReady())
									{
										if (castSkill(skill))
										{
											break;
										}
									}
								}
							}
						}
					}
				}

				if (canAttack2)
				{
					PlayerEntity me = this;

					// Every 200 frames the inventory size is checked. Once inventoryFull is set,
					// that check shows a warning and skips the rest of this auto-play block for
					// the tick.
					if (Game.frameCount % 200 == 0)
					{
						if (inventoryFull)
						{
							ChatState.showMessage(Strings.inventoryFullText, Fonts.warning);
							break autoPlay;
						}

						if ((i = inventory4.size()) >= inventoryLimit)
						{
							inventoryFull = true;
						}
					}

					PlayerEntity other;
					boolean ok = false;
					int j;

					// Kinds 5 and 7 are always picked up. Kind 4 uses pickupFilter[2] for
					// stateFlag 5, and pickupFilter[1] for the rest: 0 takes all, 2 takes
					// stateFlag 4, 1 takes stateFlag 6. Kind 3 uses pickupFilter[0] as a
					// threshold, so 2 takes stateFlag 3 and above. A filter value of 3 turns that
					// category off.
					for (j = 0; j < GameScreen.actors.size(); j++)
					{
						if ((other = (PlayerEntity) GameScreen.actors.elementAt(j)) == null || other.claimed)
						{
							continue;
						}

						if (other.holder == null)
						{
							ok = false;

							if (other.kind == 5 || other.kind == 7)
							{
								ok = true;
							}
							else if (other.kind == 4 || other.kind == 3)
							{
								PlayerEntity drop = other;

								if (other.kind == 4)
								{
									if (drop.stateFlag == 5)
									{
										if (TabPanel.pickupFilter[2] != 0)
										{
											ok = false;
										}
										else
										{
											ok = true;
										}
									}
									else if (TabPanel.pickupFilter[1] != 3)
									{
										if (TabPanel.pickupFilter[1] == 0)
										{
											ok = true;
										}
										else if (drop.stateFlag == 4 && TabPanel.pickupFilter[1] == 2)
										{
											ok = true;
										}
										else if (drop.stateFlag == 6 && TabPanel.pickupFilter[1] == 1)
										{
											ok = true;
										}
									}
								}
								else if (drop.kind == 3 && !inventoryFull && TabPanel.pickupFilter[0] != 3)
								{
									if (TabPanel.pickupFilter[0] == 0)
									{
										ok = true;
									}
									else
									{
										if (drop.stateFlag > TabPanel.pickupFilter[0])
										{
											ok = true;
										}
									}
								}
							}

							// Marking the drop as claimed stops the pickup request from being sent
							// again on later ticks.
							if (ok && PlayerEntity.distance(me.x, me.y, other.x, other.y) < attackRange)
							{
								Network.getInstance().sendPickup(other.id, other.kind);
								other.claimed = true;
							}
						}
					}
				}
			}
			else
			{
				setAutoAttack(false);
			}
		}

		// During a push, velocity moves the player and any path is dropped. The push ends within
		// moveSpeed of the destination on both axes.
		if (isHolding)
		{
			applyVelocity();

			if (pathData != null)
			{
				pathData = null;
			}

			if (CellMath.abs(x - destX) < moveSpeed && CellMath.abs(y - destY) < moveSpeed)
			{
				isHolding = false;
			}
		}
		else if (pathData == null && guildHolder != null)
		{
			if (guildHolder.finished)
			{
				guildHolder = null;
			}
			else
			{
				guildHolder.update();
			}
		}

		// Each cooldown loses the time passed since its last update, and its start time moves up
		// to now. For example, 800 ms left with 50 ms passed leaves 750. Updates stop once the
		// value falls to -150 or below.
		Enumeration enumeration = statusTable.keys();

		while (enumeration.hasMoreElements())
		{
			Variable cooldown = (Variable) statusTable.get((String) enumeration.nextElement());

			if (cooldown.remaining > -150)
			{
				cooldown.remaining = (int) ((cooldown.remaining - (Game.currentTime - cooldown.startTime)));
				cooldown.startTime = Game.currentTime;
			}
		}

		if (!chatReady)
		{
			if (++readyTicks > 60)
			{
				chatReady = true;
				readyTicks = 0;
			}
		}

		if (GameScreen.attackRequested && actionState != 2)
		{
			GameScreen.attackRequested = false;
		}

		PlayerEntity self = this;

		// When the real experience falls below the shown value, the first tick sets a step of one
		// tenth of the gap, at least 100. Each later tick subtracts that step. For example, a gap
		// of 2000 gives a step of 200 and reaches the real value in ten more ticks.
		if (clock > self.experience)
		{
			ChatState.expFlashTicks = 60;
			ChatState.expFlashFrame = 0;

			if (clockStep == 0)
			{
				clockStep = ((clock - self.experience) / 10);

				if (clockStep < 100)
				{
					clockStep = 100;
				}
			}
			else
			{
				clock -= clockStep;

				if (clock <= self.experience)
				{
					clock = self.experience;
					clockStep = 0;
				}
			}
		}
		else
		{
			clock = self.experience;
			clockStep = 0;
		}

		// State 0 goes to state 1 only outside a safe zone with an anchor set, and otherwise to 4.
		// State 1 plans a path of up to 200 steps back to the anchor. State 2 waits for that path
		// to end, then turns on auto attack and adds a line to the log dialog.
		if (state != 4 && state != 3 && state != 6)
		{
			Player player = this;

			if (state == 0)
			{
				stateTicks = 0;

				if (!Game.map.isSafeZone())
				{
					if ((targetX7 != 0 && targetY7 != 0))
					{
						state = 1;
					}
					else
					{
						state = 4;
					}
				}
				else
				{
					state = 4;
				}
			}
			else if (state == 1)
			{
				GameScreen.player.destX = GameScreen.player.x;
				GameScreen.player.destY = GameScreen.player.y;
				player.pathData = Game.map.findPath(targetX7 / Config.tileSize, targetY7 / Config.tileSize, player.x / Config.tileSize, player.y / Config.tileSize, 200, player);
				state = 2;
			}
			else if (state == 2)
			{
				if (player.pathData == null)
				{
					player.findNearbyTarget();
					setAutoAttack(true);
					state = 5;
					autoLog += new StringBuffer(String.valueOf(Strings.autoStoppedText)).append(Game.timeText()).append("\n").toString();
					Game.dialog.show(Strings.autoLogTitle, "", autoLog, (byte) 1, false);
				}
			}
			else if (state == 5)
			{
				// Every 200 ticks, if auto attack is no longer in lockedMode, the player tries up
				// to ten times to find a monster and turns auto attack back on. If auto attack is
				// still in lockedMode, the machine goes to state 4 and stops.
				stateTicks++;

				if (stateTicks % 200 == 0)
				{
					if (targetMode != lockedMode)
					{
						int findCount = 0;

						do
						{
							findCount++;
							player.findNearbyTarget();
						}
						while (findCount != 10 && (GameScreen.target == null || GameScreen.target.kind != 1));

						setAutoAttack(true);
						stateTicks = 0;
					}
					else
					{
						state = 4;
					}
				}
			}
		}

		super.tick();
	}

	/**
	 * When mounted, the player moves between lanes, spawns trail particles and reacts to obstacles
	 * depending on moveStep. In every case it then does the horizontal move and the facing update,
	 * unless an obstacle check returns early.
	 */
	public final void move()
	{
		if (mount != null)
		{
			y += moveDy;
			x += moveDx;

			if (turnTicks > 0)
			{
				turnTicks--;
			}

			// A lane change moves 4 px per tick for 6 ticks, which is exactly the 24 px between
			// lanes. The move then snaps onto the new lane. turnTicks blocks random lane changes
			// for 50 ticks.
			if (row != targetRow)
			{
				moveTicks = 6;

				if (row > targetRow)
				{
					moveDy = 4;
				}
				else
				{
					moveDy = -4;
				}

				targetRow = row;
				turnTicks = 50;
			}

			// Snaps to the current lane if no move is running, then steers to a neighbouring lane.
			// Lanes 0 and 3 can only turn inward.
			if (turnPending)
			{
				if (moveTicks == 0)
				{
					y = (ObjectList2.laneBaseY - 48) + (targetRow * 24);
				}

				if (row == 0)
				{
					row = 1;
				}
				else if (row == 3)
				{
					row = 2;
				}
				else
				{
					if (CellMath.random(2) == 0)
					{
						row++;
					}
					else
					{
						row--;
					}
				}

				turnPending = false;
			}

			if (mount != null)
			{
				mount.setPosition(x, y, 0, (byte) facingState);
			}

			if (moveDy != 0)
			{
				mount.shake();
			}

			if (moveTicks > 0)
			{
				moveTicks--;

				if (moveTicks == 0)
				{
					moveDy = 0;
					y = (ObjectList2.laneBaseY - 48) + (targetRow * 24);
				}
			}

			if (Game.frameCount % 8 == 0)
			{
				mount.spawnParticle(x, y, -1, (byte) facingState, -3);
			}

			if (CellMath.random(4) == 0)
			{
				mount.spawnParticle(x, y, 0, (byte) (facingState == 0 ? 2 : 0), -3);
			}

			if (Game.frameCount % 6 == 0)
			{
				mount.spawnParticle(x, y, 2, (byte) facingState, -3);
			}

			if (mount != null)
			{
				mount.update();
			}

			// When settled and not turning, there is about a 1 in 120 chance per tick of drifting
			// to a neighbouring lane, but only when moveStep is 0.
			if (turnTicks <= 0 && CellMath.random(120) == 0 && targetRow == row)
			{
				if (moveStep == 0)
				{
					if (row == 0)
					{
						row = 1;
					}
					else if (row == 3)
					{
						row = 2;
					}
					else
					{
						if (CellMath.random(2) == 0)
						{
							row++;
						}
						else
						{
							row--;
						}
					}
				}
			}

			if (moveStep == 0 || moveStep == 2)
			{
				Particle particle;

				// An obstacle 80 to 120 px ahead of the scroll position in the same lane requests
				// a turn. It also ends this move() early, so the horizontal move is skipped for
				// that tick.
				for (int i = 0; i < ObjectList2.obstacles.size(); i++)
				{
					particle = (Particle) ObjectList2.obstacles.elementAt(i);

					if (particle.lane == row)
					{
						if (particle.posX + particle.offsetX > ObjectList2.scrollX + 80 && particle.posX + particle.offsetX < ObjectList2.scrollX + 120)
						{
							turnPending = true;
							return;
						}
					}
				}

				// Phase 2 ends when no obstacles remain or after more than 100 ticks. Scrolling
				// stops and the player runs right, and phase 12 finishes once the player is within
				// 50 px of the right edge.
				if (phase == 2)
				{
					idleIdx++;

					if (ObjectList2.obstacles.size() == 0 || idleIdx > 100)
					{
						phase = 12;
						ObjectList2.scrollSpeed = 0;
						GameScreen.player.moveDx = 5;
					}
				}

				if (phase == 12)
				{
					if (x > ClientInfo.screenWidth - 50)
					{
						ObjectList2.finish();
					}
				}
			}
			else if (moveStep == 1)
			{
				// In moveStep 1, an obstacle 50 to 65 px ahead stops the scroll. The player backs
				// off to the left while drifting toward the middle lanes. Leaving the left edge
				// reports state 1 and moves to phase 11.
				if (phase == 0)
				{
					for (int i = 0; i < ObjectList2.obstacles.size(); i++)
					{
						Particle particle = (Particle) ObjectList2.obstacles.elementAt(i);

						if (particle.lane == row)
						{
							if (particle.posX + particle.offsetX > (ObjectList2.scrollX + 50) && particle.posX + particle.offsetX < (ObjectList2.scrollX + 65))
							{
								phase = 1;
								ObjectList2.scrollSpeed = 0;
								GameScreen.player.moveDx = -3;

								if (targetRow < 2)
								{
									GameScreen.player.moveDy = 1;
									return;
								}

								GameScreen.player.moveDy = -1;
								return;
							}
						}
					}
				}
				else if (phase == 1)
				{
					if (x < 0)
					{
						Network.getInstance().sendRaceState((byte) 1, (byte) 0);
						phase = 11;
					}
				}
			}
		}

		moveHorizontal2();
		updateFacing(speed);
	}

	/**
	 * Runs right at 3 px per tick. Every tenth frame there is a 1 in 4 chance of turning a 1 px
	 * downward drift on or off. Reaching the right edge in phase 12 reports state 2 and moves to
	 * phase 22.
	 */
	public final void runForward()
	{
		moveDx = 3;

		if (Game.frameCount % 10 == 0)
		{
			if (CellMath.random(4) == 0)
			{
				if (moveDy == 0)
				{
					moveDy = 1;
				}
				else
				{
					moveDy = 0;
				}
			}
		}

		y += moveDy;
		x += moveDx;

		if (mount != null)
		{
			mount.setPosition(x, y, 0, (byte) facingState);
		}

		if (moveDy != 0)
		{
			mount.shake();
		}

		if (Game.frameCount % 8 == 0)
		{
			mount.spawnParticle(x, y, -1, (byte) facingState, -3);
		}

		if (CellMath.random(4) == 0)
		{
			mount.spawnParticle(x, y, 0, (byte) (facingState == 0 ? 2 : 0), -3);
		}

		if (Game.frameCount % 6 == 0)
		{
			mount.spawnParticle(x, y, 2, (byte) facingState, -3);
		}

		if (mount != null)
		{
			mount.update();
		}

		moveHorizontal2();
		updateFacing(speed);

		if (phase == 12)
		{
			if (x > ClientInfo.screenWidth - 50)
			{
				Network.getInstance().sendRaceState((byte) 2, (byte) 0);
				phase = 22;
			}
		}
	}

	/**
	 * Until the mount is ready, it is built from the first party entry's leader. ready is set only
	 * once the leader's frames and clan membership are both known, so the copy is retried each
	 * call until then.
	 */
	public final void updateJump()
	{
		if (pet == null || !pet.ready)
		{
			for (int i = GameScreen.actors.size() - 1; i >= 0; i--)
			{
				PlayerEntity leader = (PlayerEntity) GameScreen.actors.elementAt(i);
				Party partyMember;

				if (partyList.size() > 0)
				{
					if ((partyMember = (Party) partyList.elementAt(0)).leaderId == leader.id)
					{
						boolean complete = true;

						if (pet == null)
						{
							pet = new MapObject(leader.id, leader.x, leader.y, 0, (byte) leader.facingState);
						}

						if (leader.idleFrames != null)
						{
							pet.setFrames(leader.idleFrames, leader.guildBadge);
						}
						else
						{
							complete = false;
						}

						if (leader.membership != null)
						{
							pet.clanIcon = leader.membership.clanIcon;
						}
						else
						{
							complete = false;
						}

						pet.ready = complete;
					}
				}
			}
		}

		if (pet != null)
		{
			if (pet != null)
			{
				pet.setPosition(x, y, 0, (byte) facingState);
			}

			if (moveDy != 0)
			{
				pet.shake();
			}

			if (flightMode != 2)
			{
				if (Game.frameCount % 8 == 0)
				{
					pet.spawnParticle(x, y, -1, (byte) facingState, -3);
				}

				if (CellMath.random(4) == 0)
				{
					pet.spawnParticle(x, y, 0, (byte) (facingState == 0 ? 2 : 0), -3);
				}

				if (Game.frameCount % 6 == 0)
				{
					pet.spawnParticle(x, y, 2, (byte) facingState, -3);
				}
			}

			pet.update();
		}

		// Modes 0, 1 and 3 apply velocity before moving. Mode 2 adds one to moveDy per tick, up to
		// 10, which gives a fall.
		if (flightMode == 0)
		{
			applyVelocity();
			y += moveDy;
			x += moveDx;
		}
		else if (flightMode == 1)
		{
			applyVelocity();
			y += moveDy;
			x += moveDx;
		}
		else if (flightMode == 2)
		{
			y += moveDy;
			x += moveDx;

			if (moveDy < 10)
			{
				moveDy++;
			}
		}
		else if (flightMode == 3)
		{
			applyVelocity();
			y += moveDy;
			x += moveDx;
		}

		// Keeps the player centred horizontally and two thirds of the way down the screen. For
		// example, a screen 320 px tall gives (320 / 3) << 1 = 212.
		if (!DataChecksum.locked)
		{
			Arena.camera.moveTo(GameScreen.player.x - (ClientInfo.screenWidth / 2), GameScreen.player.y - ((ClientInfo.screenHeight / 3) << 1));
		}

		moveHorizontal2();
		updateEffects();
		updateOverlays();
	}

	/**
	 * Compares whole-number percentages. For example, 45 HP out of 200 is 22 %, which needs a
	 * potion when the threshold is 30. Maps 985 and 986 never call for HP potions. baseHp and
	 * baseMp must be nonzero here.
	 */
	private boolean needsPotion(byte potionType)
	{
		if (potionType == 1)
		{
			if (Game.map.mapId == 986 || Game.map.mapId == 985)
			{
				return false;
			}

			if ((realHp * 100) / baseHp <= Settings2.hpPercent)
			{
				return true;
			}
		}
		else if (potionType == 2)
		{
			if (((savedMp * 100) / baseMp) <= Settings2.mpPercent)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Picks from the inventory a category-4 item of the requested subtype with stock left. A
	 * potionOrder of 0 prefers the lowest power and 1 the highest; with any other order, or on
	 * ties, the first match is kept. Returns null when none is found.
	 */
	private static Item findPotion(byte potionType)
	{
		Item best = null;
		Item cand;

		for (int i = 0; i < inventory4.size(); i++)
		{
			cand = (Item) inventory4.elementAt(i);

			if (cand.category == 4)
			{
				if (potionType == cand.subType)
				{
					if (cand.quantity > 0)
					{
						if (best == null || (Settings2.potionOrder == 0 && cand.power < best.power) || (Settings2.potionOrder == 1 && cand.power > best.power))
						{
							best = cand;
						}
					}
				}
			}
		}

		return best;
	}

	/**
	 * On platform 3, forces the quiz soft keys and pings the server every 125 frames. Every 75
	 * frames, or while no wander target is set, there is a 1 in 3 chance of walking to a different
	 * waypoint. Auto attack turns on whenever no path is active.
	 */
	public final void wanderRandomly()
	{
		if (Game.mainScreen.leftCommand != Game.mainScreen.quizLeft || Game.mainScreen.rightCommand != Game.mainScreen.quizRight)
		{
			Game.mainScreen.leftCommand = Game.mainScreen.quizLeft;
			Game.mainScreen.rightCommand = Game.mainScreen.quizRight;
			centerCommand = null;
		}

		if (Game.frameCount % 125 == 0)
		{
			Network.getInstance().sendQuizPing((byte) 0);
		}

		if (Game.frameCount % 75 == 0 || !hasTarget)
		{
			if (CellMath.random(3) == 0)
			{
				if (actionState != 2)
				{
					GameScreen.player.destX = GameScreen.player.x;
					GameScreen.player.destY = GameScreen.player.y;

					if (GameScreen.player.pathData != null)
					{
						GameScreen.player.pathIndex = 1;
					}

					// Up to ten random picks are made to find a waypoint other than the current
					// one. If all ten repeat it, the old waypoint is used again.
					for (int i = 0; i < 10; i++)
					{
						int pick = CellMath.random(PlayerEntity.waypoints.length);

						if (pick != selectedSlot)
						{
							selectedSlot = pick;
							break;
						}
					}

					pathData = Game.map.findPath(PlayerEntity.waypoints[selectedSlot][0], PlayerEntity.waypoints[selectedSlot][1],
										GameScreen.player.x / Config.tileSize, GameScreen.player.y / Config.tileSize, 200, this);
					targetMode = 0;
					hasTarget = true;
				}
			}
		}

		if (pathData == null)
		{
			setAutoAttack(true);
		}
	}

	/**
	 * Walking is read only when the player is alive, idle, at rest and not following a path.
	 * Skill, menu and chat keys are handled in any state except while a pending transfer is
	 * waiting.
	 */
	public final void handleInput()
	{
		Player self;

		if (Config.platform != 3 && pendingId == 0)
		{
			if (!ghostMode)
			{
				if (actionState != 4 && actionState != 2 && actionState != 3)
				{
					if (atStart)
					{
						if (pathData == null)
						{
							if (realHp > 0)
							{
								moveDx = 0;
								moveDy = 0;
								boolean pressed = false;
								int moveIdx = -1;
								int pos = -1;
								self = this;

								// remember the order the direction keys were pressed in, the latest one wins
								for (int i = 0; i < 4; i++)
								{
									if (Game.isKeyHeld(i))
									{
										if (self.keyStates[i] == -1)
										{
											self.keyStates[i] = self.keyIndex;
											self.keyIndex++;
										}
									}
									else
									{
										self.keyStates[i] = -1;
									}
								}

								// The held key with the highest press order wins. For example,
								// with left pressed first (0) and then up (1), the player moves
								// up; releasing up lets left take over. When no key is held, the
								// order counter restarts at 0.
								for (int i = 0; i < self.keyStates.length; i++)
								{
									if (self.keyStates[i] > pos)
									{
										pos = self.keyStates[i];
										moveIdx = i;
									}
								}

								if (moveIdx > -1)
								{
									int dir = moveIdx;
									PlayerEntity me = self;

									switch (dir)
									{
										case 0:
											me.actionState = 1;
											me.direction = 0;
											me.moveDx = -me.moveSpeed;
											me.moveDy = 0;
											break;
										case 1:
											me.actionState = 1;

											if (Config.platform == 4)
											{
												me.moveDy = -me.runSpeed;
											}
											else
											{
												me.moveDy = -me.moveSpeed;
											}

											me.moveDx = 0;
											break;
										case 2:
											me.actionState = 1;
											me.direction = 2;
											me.moveDx = me.moveSpeed;
											me.moveDy = 0;
											break;
										case 3:
											me.actionState = 1;

											if (Config.platform == 4)
											{
												me.moveDy = me.runSpeed;
											}
											else
											{
												me.moveDy = me.moveSpeed;
											}

											me.moveDx = 0;
											break;
										default:
											break;
									}
								}
								else
								{
									self.keyIndex = 0;
								}

								// Standing still counts idle ticks for the position report. Any
								// movement resets the count, turns off auto attack and drops the
								// running cast.
								if (moveDx == 0 && moveDy == 0)
								{
									if (idleTicks != -1)
									{
										idleTicks++;
									}
								}
								else
								{
									pressed = true;
									idleTicks = 0;
									setAutoAttack(false);
								}

								if (pressed)
								{
									guildHolder = null;
								}
							}
						}
					}
				}

				if (Game.isKeyPressed(6))
				{
					if (GameScreen.target != null)
					{
						Game.consumeKey(6);

						if (!Game.map.isSafeZone())
						{
							GameScreen.menu.open(2);
						}
					}
				}

				if (Game.isKeyPressed(8))
				{
					Game.consumeKey(8);
					Game.mainScreen.key8Command.perform();
				}
			}

			// Keys 1, 3, 5, 7 and 9 map to slots 0 to 4. Only the first pressed key is used each
			// tick, and useSkillSlot resets all keys.
			if (Game.isKeyPressed(1))
			{
				useSkillSlot(0);
			}
			else if (Game.isKeyPressed(3))
			{
				useSkillSlot(1);
			}
			else if (Game.isKeyPressed(5))
			{
				useSkillSlot(2);
			}
			else if (Game.isKeyPressed(7))
			{
				useSkillSlot(3);
			}
			else if (Game.isKeyPressed(9))
			{
				useSkillSlot(4);
			}

			if (Game.isKeyPressed(10))
			{
				Game.consumeKey(10);
				Game.mainScreen.key10Command.perform();
			}

			// Keys 40 and 41, or 12 and 13 in touch mode, open the menu and chat. Both key codes
			// are released either way.
			if (Game.keys[40] || (Game.touchMode && Game.keys[12]))
			{
				Game.releaseKey(40);
				Game.releaseKey(12);
				Game.mainScreen.menuCommand.perform();
			}

			if (Game.keys[41] || (Game.touchMode && Game.keys[13]))
			{
				Game.releaseKey(41);
				Game.releaseKey(13);
				Game.mainScreen.chatCommand.perform();
			}

			if (Game.isKeyPressed(4))
			{
				Game.consumeKey(4);

				if (Game.touchMode)
				{
					ChatState.openQuickMenu();
				}
				else
				{
					openMenuTab((byte) 4);
				}
			}

			// Each menu key opens its tab and ends input handling for this tick.
			if (Game.isMenuEnabled())
			{
				if (Game.isKeyPressed(11))
				{
					Game.consumeKey(11);
					openMenuTab((byte) 11);
					return;
				}

				if (Game.isKeyPressed(12))
				{
					Game.consumeKey(12);
					openMenuTab((byte) 12);
					return;
				}

				if (Game.isKeyPressed(13))
				{
					Game.consumeKey(13);
					openMenuTab((byte) 13);
					return;
				}

				if (Game.isKeyPressed(14))
				{
					Game.consumeKey(14);
					openMenuTab((byte) 14);
					return;
				}

				if (Game.isKeyPressed(16))
				{
					Game.consumeKey(16);
					openMenuTab((byte) 16);
					return;
				}

				if (Game.isKeyPressed(15))
				{
					Game.consumeKey(15);
					Game.mainScreen.key15Command.perform();
				}
			}
		}
	}

	/**
	 * Tells the server and resets input. The tab is chosen only if the menu screen is already
	 * current: 11 goes to tab 0, 16 to 1, 13 to 2, 14 to 3, 12 to 4, and 4 to tab 5 only when
	 * there are six tabs.
	 */
	private void openMenuTab(byte key)
	{
		Network.getInstance().sendMenuOpen();
		Game.hud.setState((byte) 0);
		Game.menuScreen.setParent(Game.mainScreen);
		resetInput();
		Game.resetKeys();

		if (Game.currentScreen == Game.menuScreen)
		{
			if (key == 11)
			{
				Game.menuScreen.tab = 0;
			}
			else if (key == 12)
			{
				Game.menuScreen.tab = 4;
			}
			else if (key == 13)
			{
				Game.menuScreen.tab = 2;
			}
			else if (key == 14)
			{
				Game.menuScreen.tab = 3;
			}
			else if (key == 16)
			{
				Game.menuScreen.tab = 1;
			}
			else if (key == 4)
			{
				if (Game.menuScreen.tabs.size() == 6)
				{
					Game.menuScreen.tab = 5;
				}
			}

			Game.menuScreen.refresh();
			Game.menuScreen.selectCommand.perform();
		}
	}

	/**
	 * First drops a dead monster target, or any target beyond attackRange + 60. If none is left,
	 * it picks a new one within attackRange. A higher rank always wins, and within one rank the
	 * nearer actor wins. Ranks are NPC 3, drops 2, monsters 1, players 0. skipNpcs leaves NPCs
	 * out.
	 */
	public final void selectTarget(boolean skipNpcs)
	{
		if (GameScreen.target != null)
		{
			if ((GameScreen.target.kind == 1 && (GameScreen.target.actionState == 4 || GameScreen.target.deathDone)) || PlayerEntity.distance(GameScreen.target.x, GameScreen.target.y, x, y) > attackRange + 60)
			{
				GameScreen.target = null;
				Game.mainScreen.centerCommand = null;

				if (ChatState.autoTargeted)
				{
					ChatState.autoTargeted = false;
				}
			}
		}

		if (actionState != 2 && actionState != 4)
		{
			if (GameScreen.target == null)
			{
				int count = GameScreen.actors.size();

				if (nearestIndex > count - 1)
				{
					nearestIndex = count - 1;
				}

				PlayerEntity best = null;
				PlayerEntity cand;

				int bestDist = 1000;
				int bestRank = -1;
				int start = nearestIndex;

				// The scan starts at nearestIndex and wraps around. For example, with five actors
				// and a start of 3, the order is 3, 4, 0, 1, 2.
				for (int i = 0; i < count; i++)
				{
					int rank = -1;
					int dist;

					if ((dist = PlayerEntity.distance((cand = (PlayerEntity) GameScreen.actors.elementAt((i + start) % count)).x, cand.y, x, y)) <= attackRange)
					{
						switch (cand.kind)
						{
							case 0:
								rank = 0;
								break;
							case 1:
								rank = 1;
								break;
							case 2:
								rank = 3;
								break;
							case 3:
							case 4:
								rank = 2;
								break;
							default:
								break;
						}

						if (rank >= bestRank)
						{
							if (!isUntargetable(cand))
							{
								if (cand.kind != 2 || !skipNpcs)
								{
									if (dist < bestDist || rank > bestRank)
									{
										best = cand;
										bestDist = dist;
										nearestIndex = (i + start) % count;
										bestRank = rank;
									}
								}
							}
						}
					}
				}

				if (best != null)
				{
					GameScreen.target = best;

					if (!Game.touchMode)
					{
						Game.mainScreen.centerCommand = GameScreen.target.getTargetCommand();
					}
				}
			}
		}
	}

	/**
	 * Returns false only for an actor other than the player that is alive (or a player, even a
	 * dead one), not removed, not the current target and not kind 10.
	 */
	private static boolean isUntargetable(PlayerEntity cand)
	{
		if (cand != GameScreen.player && ((cand.actionState != 4 && !cand.deathDone) || cand.kind == 0))
		{
			if (!cand.removed)
			{
				if (GameScreen.target == null || cand != GameScreen.target)
				{
					if (cand.kind != 10)
					{
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Moves to the next actor in list order within attackRange and wraps to the start. Because the
	 * current target counts as untargetable, it is skipped. With badgeType 0, players after the
	 * current target are tried first, and the later passes then skip players.
	 */
	public final void cycleTarget()
	{
		setAutoAttack(false);

		if (actionState == 2)
		{
			return;
		}

		int start = -1;
		PlayerEntity cand;

		if (GameScreen.target != null)
		{
			for (int i = 0; i < GameScreen.actors.size(); i++)
			{
				if ((cand = (PlayerEntity) GameScreen.actors.elementAt(i)) == GameScreen.target)
				{
					start = i;
					break;
				}
			}
		}

		if (badgeType == 0)
		{
			if (start >= 0)
			{
				for (int i = start; i < GameScreen.actors.size(); i++)
				{
					cand = (PlayerEntity) GameScreen.actors.elementAt(i);

					if (cand.kind == 0)
					{
						if (!isUntargetable(cand))
						{
							if (PlayerEntity.distance(cand.x, cand.y, x, y) < attackRange)
							{
								GameScreen.target = cand;

								if (!Game.touchMode)
								{
									Game.mainScreen.centerCommand = GameScreen.target.getTargetCommand();
								}

								return;
							}
						}
					}
				}
			}
			else
			{
				start = GameScreen.actors.size();
			}
		}

		if (start >= 0)
		{
			for (int i = start; i < GameScreen.actors.size(); i++)
			{
				cand = (PlayerEntity) GameScreen.actors.elementAt(i);

				if (!isUntargetable(cand) && (badgeType != 0 || cand.kind != 0))
				{
					if (PlayerEntity.distance(cand.x, cand.y, x, y) < attackRange)
					{
						GameScreen.target = cand;

						if (!Game.touchMode)
						{
							Game.mainScreen.centerCommand = GameScreen.target.getTargetCommand();
						}

						return;
					}
				}
			}
		}
		else
		{
			start = GameScreen.actors.size();
		}

		for (int i = 0; i < start; i++)
		{
			cand = (PlayerEntity) GameScreen.actors.elementAt(i);

			if (!isUntargetable(cand) && (badgeType != 0 || cand.kind != 0))
			{
				if (PlayerEntity.distance(cand.x, cand.y, x, y) < attackRange)
				{
					GameScreen.target = cand;

					if (!Game.touchMode)
					{
						Game.mainScreen.centerCommand = GameScreen.target.getTargetCommand();
					}

					return;
				}
			}
		}
	}

	/**
	 * Targets the nearest living, unclaimed monster within 1.5 × attackRange. Each search that
	 * finds nothing adds to targetMissCount.
	 */
	private void findNearbyTarget()
	{
		int range = attackRange * 3 / 2;
		PlayerEntity best = null;
		PlayerEntity cand;
		int dist;

		for (int i = 0; i < GameScreen.actors.size(); i++)
		{
			if ((cand = (PlayerEntity) GameScreen.actors.elementAt(i)) != null && cand.actionState != 4 && !cand.claimed)
			{
				if (cand.kind != 10 && cand.kind == 1)
				{
					if ((dist = PlayerEntity.distance(x, y, cand.x, cand.y)) < range)
					{
						range = dist;
						best = cand;
					}
				}
			}
		}

		if (best != null)
		{
			GameScreen.target = best;
			targetMissCount = 0;
		}
		else
		{
			targetMissCount++;
		}
	}

	/**
	 * In ghost mode, the slot press is queued (the last four are kept) and sent. Otherwise an item
	 * in the slot is used. A self-target command is cast directly outside safe zones, and anything
	 * else is used on the current target.
	 */
	public final void useSkillSlot(int slot)
	{
		Game.resetKeys();

		if (ghostMode)
		{
			Projectile proj = new Projectile();
			proj.slot = slot;
			ghostInputs.addElement(proj);

			if (ghostInputs.size() > 4)
			{
				ghostInputs.removeElementAt(0);
			}

			Network.getInstance().sendGhostInput((byte) slot);
		}
		else
		{
			if (actionState != 2 && actionState != 4)
			{
				if (realHp > 0)
				{
					TileCell cell = skillSlots[tabIndex][slot];

					if (cell.item != null)
					{
						cell.item.use();
						return;
					}
					else
					{
						if (cell.command != null)
						{
							if (cell.command.selfCast)
							{
								if (!Game.map.isSafeZone())
								{
									if (isDirectCast(cell))
									{
										castCell(cell);
										return;
									}
								}
							}
						}

						if (GameScreen.target != null)
						{
							GameScreen.target.useSkillOn(slot);
						}
					}
				}
			}
		}
	}

	public final void useQuickSlot(int index)
	{
		Game.resetKeys();

		if (actionState != 2 && actionState != 4)
		{
			if (realHp > 0)
			{
				TileCell cell = quickSlots[index];

				if (cell == null)
				{
					return;
				}

				if (cell.command != null)
				{
					if (!Game.map.isSafeZone())
					{
						if (isDirectCast(cell))
						{
							castCell(cell);
						}
					}
				}
			}
		}
	}

	/**
	 * Only self-target skills (type 2) are cast directly. Scopes 1 and 2 always qualify, and scope
	 * 3 needs an attackable target. The skill id must resolve to a skill.
	 */
	private boolean isDirectCast(TileCell cell)
	{
		Skill skill;

		if ((skill = Skill.get(cell.command.skillId)).targetType == 2)
		{
			if (skill.targetScope == 1 || skill.targetScope == 2)
			{
				return true;
			}
			else if (skill.targetScope == 3)
			{
				return canAttack(GameScreen.target);
			}
		}

		return false;
	}

	/**
	 * Casts the first ready, affordable skill, trying slots in the order 2, 0, 1, 3, 4, 5. Skills
	 * other than self-target ones also need a target.
	 */
	public final void useFirstReadySkill()
	{
		if (actionState != 4 && realHp > 0)
		{
			int idx;
			for (int i = 0; i < skillSlots[0].length; i++)
			{
				idx = i;

				if (i == 0)
				{
					idx = 2;
				}
				else if (i <= 2)
				{
					idx = i - 1;
				}

				TileCell cell = skillSlots[tabIndex][idx];
				Skill skill;
				Variable cooldown;

				if (cell.command != null)
				{
					skill = Skill.get(cell.command.skillId);

					if ((cooldown = Variable.get(skill.cooldownId)).isReady() && savedMp >= scaledCost(skill.mpCost) && (skill.targetType == 2 || GameScreen.target != null))
					{
						castCell(cell);
						return;
					}
				}
			}
		}
	}

	/**
	 * Returns true once a cast has started. It turns on auto attack even when the cast is refused.
	 * Refusal happens on cooldown, a target type not allowed on this platform, too little mana, an
	 * effect of kind 1 or 5, or a floating text of type 1.
	 */
	private boolean castSkill(Skill skill)
	{
		if (skill == null)
		{
			return false;
		}

		setAutoAttack(true);
		Variable cooldown;

		if (!(cooldown = Variable.get(skill.cooldownId)).isReady())
		{
			return false;
		}

		if ((Config.platform == 4 && skill.targetType == 1) || (Config.platform != 4 && skill.targetType == 4))
		{
			ChatState.showMessage(Strings.wrongPlatformText, Fonts.warning);
			return false;
		}

		if (savedMp < scaledCost(skill.mpCost))
		{
			ChatState.showMessage(Strings.lowMpText, Fonts.warning);
			return false;
		}

		int flag = 0;
		PlayerEntity self = this;
		Effect sp;

		for (int i = 0; i < self.specialEffects.size(); i++)
		{
			if (((sp = (Effect) self.specialEffects.elementAt(i)).kind == 1 || sp.kind == 5))
			{
				flag = 1;
				break;
			}
		}

		if (flag == 0)
		{
			Decompressor ft;

			for (int i = 0; i < self.floatingTexts.size(); i++)
			{
				if ((ft = (Decompressor) self.floatingTexts.elementAt(i)) != null && ft.type == 1)
				{
					flag = 1;
					break;
				}
			}
		}

		if (flag != 0)
		{
			return false;
		}

		new ObjectList();
		Object unused = null;
		Skill skill2 = skill;

		Player caster = this;
		ObjectList targets = new ObjectList();
		byte targetKind;
		PlayerEntity cand;
		SpawnEntry se;

		// A skill other than a self-target one needs a current target. It hits that target, plus
		// other attackable actors of the same kind within 120 px of it, up to maxTargets in total.
		if (skill2.targetType != 2)
		{
			targets.addElement(new SpawnEntry(GameScreen.target.id, GameScreen.target.kind));
			targetKind = GameScreen.target.kind;

			for (int i = 0; i < GameScreen.actors.size(); i++)
			{
				if (targets.size() >= skill2.maxTargets)
				{
					break;
				}

				cand = (PlayerEntity) GameScreen.actors.elementAt(i);

				if (cand.kind == targetKind)
				{
					if (cand != GameScreen.target && caster.canAttack(cand))
					{
						if (PlayerEntity.distance(GameScreen.target.x, GameScreen.target.y, cand.x, cand.y) <= 120)
						{
							targets.addElement(new SpawnEntry(cand.id, targetKind));
						}
					}
				}
			}
		}
		else
		{
			// Self-target skills list the caster for scopes 1 and 2. The target is added for scope
			// 3, or for scope 2 when the target is a player.
			if (skill2.targetScope == 1 || skill2.targetScope == 2 || skill2.targetScope == 2)
			{
				targets.addElement(new SpawnEntry(caster.id, caster.kind));
			}

			if (GameScreen.target != null && ((skill2.targetScope == 2 && GameScreen.target.kind == 0) || skill2.targetScope == 3))
			{
				targets.addElement(new SpawnEntry(GameScreen.target.id, GameScreen.target.kind));
			}
		}

		ObjectList list = targets;

		// On platform 3 each entry is given values of one tenth of max HP and the target's current
		// HP minus that amount.
		if (Config.platform == 3)
		{
			for (int i = 0; i < list.size(); i++)
			{
				se = (SpawnEntry) list.elementAt(i);
				cand = PlayerEntity.find((int) se.id, se.kind);

				if (cand != null)
				{
					se.setValues(cand.baseHp / 10, cand.realHp - cand.baseHp / 10, 0);
				}
			}
		}

		Command built;
		Skill skill3 = skill;

		if (skill == null)
		{
			built = null;
		}
		else
		{
			Command command = new Command(skill3.iconId, skill3.id);

			if (skill3.targetType == 2)
			{
				command.addEffect((byte) 1, (short) 46, (short) 0);
			}

			command.range = skill3.range;
			command.effectId = skill3.effectId;
			command.cooldownId = skill3.cooldownId;
			command.mpCost = skill3.mpCost;
			command.castTime = skill3.castTime;
			command.level = skill3.level;
			built = command;
		}

		Command cmd = built;

		if (built == null || list.size() == 0)
		{
			return false;
		}

		if ((skill.targetType == 1 || skill.targetType == 4))
		{
			lastTarget = GameScreen.target;
		}

		// The cast is stored in guildHolder and advanced once right away. An effect of kind 8
		// marks it finished at once.
		guildHolder = new Action(this, list, cmd);
		guildHolder.update();

		if (hasEffect((short) 8))
		{
			guildHolder.finished = true;
		}

		return true;
	}

	/**
	 * Adds levelBonus thousandths, truncated. For example, a cost of 40 with a bonus of 250 gives
	 * 40 + 10000 / 1000 = 50.
	 */
	private static int scaledCost(int cost)
	{
		return cost + ((cost * levelBonus) / 1000);
	}

	public final void castSlotSkill(int slot)
	{
		castCell(skillSlots[tabIndex][slot]);
	}

	private void castCell(TileCell cell)
	{
		if (cell.command == null)
		{
			return;
		}

		castSkill(Skill.get(cell.command.skillId));
	}

	/**
	 * Keeps the main screen's soft keys in line with the mode. Platform 3 gets quiz keys. A dead
	 * player gets the revive command, except on platforms 1, 2, 10 and 11. Otherwise the keys are
	 * menu and chat, or in touch mode the centre key is cleared.
	 */
	private void updateSoftKeys()
	{
		if (GameScreen.screenMode == 0)
		{
			if (Game.currentScreen == Game.mainScreen)
			{
				if (Config.platform == 3)
				{
					if (Game.mainScreen.leftCommand != Game.mainScreen.quizLeft || Game.mainScreen.rightCommand != Game.mainScreen.quizRight)
					{
						Game.mainScreen.leftCommand = Game.mainScreen.quizLeft;
						Game.mainScreen.rightCommand = Game.mainScreen.quizRight;
						centerCommand = null;
						return;
					}
				}
				else if (actionState == 4)
				{
					boolean flag = Config.platform != 1 && Config.platform != 2 && Config.platform != 10 && Config.platform != 11;

					if (flag)
					{
						if (!Game.touchMode)
						{
							if (Game.mainScreen.leftCommand != Game.mainScreen.reviveCommand)
							{
								Game.mainScreen.leftCommand = Game.mainScreen.reviveCommand;
								return;
							}
						}
						else if (Game.mainScreen.centerCommand != Game.mainScreen.reviveCommand)
						{
							Game.mainScreen.centerCommand = Game.mainScreen.reviveCommand;
							Game.mainScreen.reviveCommand = Assets.copyCommand(Game.mainScreen.reviveCommand, 0);
							return;
						}
					}
				}
				else if (!Game.touchMode)
				{
					if (Game.mainScreen.leftCommand != Game.mainScreen.menuCommand)
					{
						Game.mainScreen.leftCommand = Game.mainScreen.menuCommand;
					}

					if (Game.mainScreen.rightCommand != Game.mainScreen.chatCommand)
					{
						Game.mainScreen.rightCommand = Game.mainScreen.chatCommand;
						return;
					}
				}
				else if (Game.mainScreen.centerCommand == Game.mainScreen.reviveCommand || Game.mainScreen.centerCommand == Game.mainScreen.closeCommand)
				{
					Game.mainScreen.centerCommand = null;
					return;
				}
			}
		}
		else if (GameScreen.screenMode == 1)
		{
			if (Game.mainScreen.leftCommand != Game.mainScreen.altLeft)
			{
				Game.mainScreen.leftCommand = Game.mainScreen.altLeft;
			}

			if (Game.mainScreen.rightCommand != Game.mainScreen.altRight)
			{
				Game.mainScreen.rightCommand = Game.mainScreen.altRight;
			}

			if (Game.mainScreen.centerCommand != null)
			{
				Game.mainScreen.centerCommand = null;
			}
		}
	}

	/**
	 * Monsters can be attacked unless they share the player's team badge, and NPCs never can.
	 * Guild badges decide next, then a negative pvpLevel rules the actor out, and then the
	 * badgeType rules apply. With badgeType 1, ids listed in pathCopy are the last way to qualify.
	 */
	public final boolean canAttack(PlayerEntity cand)
	{
		if (cand == null || cand.isProtected() || cand.actionState == 4)
		{
			return false;
		}

		if (Game.map.isSafeZone())
		{
			return false;
		}

		if (cand.kind == 1)
		{
			if (cand.hasTeam())
			{
				if (badgeType == cand.badgeType)
				{
					return false;
				}
			}

			return true;
		}

		if (cand.kind == 2)
		{
			return false;
		}

		if (guildBadge != -1)
		{
			if (cand.guildBadge == guildBadge && cand.ownerId == id)
			{
				return false;
			}
			else if ((guildBadge == 0 || guildBadge == 1) && cand.guildBadge == 2)
			{
				return true;
			}
			else if (guildBadge == 2)
			{
				if (cand.guildBadge != -1)
				{
					return true;
				}
			}
		}

		if (cand.pvpLevel < 0)
		{
			return false;
		}

		if (badgeType == 0)
		{
			return true;
		}
		else if (cand.badgeType == 0)
		{
			return true;
		}
		else if (cand.badgeType == 1)
		{
			return true;
		}
		else if (badgeType == 2)
		{
			if (cand.badgeType >= 0)
			{
				return true;
			}
		}
		else if (badgeType == 3)
		{
			PlayerEntity other = cand;

			// Evaluates to 1 only when both sides have a membership with the same clanId. Only
			// then is attack ruled out under badge 3.
			if ((membership == null ? 0 : (other.membership == null ? 0 : membership.clanId != other.membership.clanId ? 0 : 1)) == 0)
			{
				if (cand.badgeType >= 0)
				{
					return true;
				}
			}
		}
		else if (badgeType >= 4)
		{
			if (cand.badgeType >= 0 && cand.badgeType != badgeType)
			{
				if (cand.stance == 2 || cand.stance == 3)
				{
					return false;
				}

				return true;
			}
		}

		if (badgeType == 1)
		{
			for (int i = 0; i < pathCopy.length; i++)
			{
				if (cand.id == pathCopy[i])
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Setting maxSpeed to 70 starts the countdown that triggers a position report when it reaches
	 * 0. Kill credit is handled only for the leading run of monster entries; the loop stops at the
	 * first entry of another kind.
	 */
	public final void onSkillHit(Command cmd, ObjectList list)
	{
		SpawnEntry entry;

		maxSpeed = 70;

		if (GameScreen.feedbackMode == 2)
		{
			Feedback.play(false);
		}

		for (int i = 0; i < list.size() && (entry = (SpawnEntry) list.elementAt(i)).kind == 1; i++)
		{
			if (entry.remainingHp <= 0)
			{
				try
				{
					short monsterId;
					Monster monster;
					NameData candidate;
					QuestCondition cond;

					if ((monster = (Monster) PlayerEntity.find((int) (monsterId = entry.id), (byte) 1)) != null)
					{
						NameData quest = null;
						boolean found = false;

						// For a monster killed by this hit, the quest chosen is the first kill
						// quest of status 1 with an unmet condition for that monster template.
						// Otherwise the last such quest is used. Only its first unmet matching
						// condition gains one, and any exception is ignored.
						for (int i3 = 0; i3 < questList.size() && !found; i3++)
						{
							if ((candidate = (NameData) questList.elementAt(i3)).progressType == 1)
							{
								for (int i4 = 0; i4 < candidate.conditions.size(); i4++)
								{
									cond = (QuestCondition) candidate.conditions.elementAt(i4);

									if (cond.type == 1)
									{
										if (cond.targetId == monster.templateId)
										{
											if (cond.progress < cond.required)
											{
												quest = candidate;

												if (candidate.status == 1)
												{
													found = true;
												}

												break;
											}
										}
									}
								}
							}
						}

						if (quest != null)
						{
							for (int i3 = 0; i3 < quest.conditions.size(); i3++)
							{
								cond = (QuestCondition) quest.conditions.elementAt(i3);

								if (cond.type == 1)
								{
									if (cond.targetId == monster.templateId)
									{
										if (cond.progress < cond.required)
										{
											cond.progress += 1;
											break;
										}
									}
								}
							}
						}
					}
				}
				catch (Exception e) {}
			}
		}

		Actor actor;
		boolean spawnNew = true;

		// Reuses the player's own unlaunched projectile of the same kind, if there is one, by
		// giving it the targets. In that case spawnHits is told not to spawn a new one.
		for (int i = 0; i < GameScreen.effects.size(); i++)
		{
			actor = (Actor) GameScreen.effects.elementAt(i);

			if (actor.state == 0)
			{
				if (!actor.launched && !actor.finished)
				{
					if (actor.kind == cmd.kind)
					{
						if (actor.targetId == -1)
						{
							if (actor.source != null)
							{
								if (actor.source == GameScreen.player)
								{
									actor.setTargets(list);
									actor.visible = false;
									actor.launched = true;
									spawnNew = false;
									break;
								}
							}
						}
					}
				}
			}
		}

		ActorSprite.spawnHits(list, this, spawnNew);
	}

	/**
	 * Fills a slot on the current tab. A command takes priority over an item.
	 */
	public static void assignSlot(int slot, Command cmd, Item item)
	{
		if (cmd != null)
		{
			skillSlots[tabIndex][slot].setCommand(cmd, cmd.cooldown);
		}
		else if (item != null)
		{
			skillSlots[tabIndex][slot].setItem(item);
		}

		if (Config.platform != 4)
		{
			SkillBarView.refresh();
		}
	}

	/**
	 * In touch mode only, clears the quick slots and fills them in skill-list order with up to six
	 * self-target skills that have a shortcut index.
	 */
	public static void rebuildQuickSlots()
	{
		if (!Game.touchMode)
		{
			return;
		}

		if (skillList == null)
		{
			return;
		}

		if (quickSlots == null)
		{
			quickSlots = new TileCell[6];
		}

		for (int i = 0; i < quickSlots.length; i++)
		{
			quickSlots[i] = null;
		}

		Skill sk;
		Command cmd;
		int slot = 0;

		for (int i = 0; i < skillList.size(); i++)
		{
			sk = (Skill) skillList.elementAt(i);

			if (sk.shortcutIndex >= 0 && sk.targetType == 2)
			{
				cmd = new Command(sk.iconId, sk.id);
				quickSlots[slot] = new TileCell();
				cmd.cooldownId = sk.cooldownId;
				quickSlots[slot].setCommand(cmd, sk.cooldown);
				slot++;
			}

			if (slot == 6)
			{
				return;
			}
		}
	}

	/**
	 * Cooldowns that are not fixed grow by half under effect 8 and then shrink by bonusTotal
	 * thousandths. For example, 4000 ms becomes 6000, and with a bonus of 100 becomes 5400. The
	 * result is never below 1000 ms.
	 */
	public static void startCooldown(int id, int duration, boolean fixed, byte type)
	{
		Variable cooldown = Variable.get(id);

		if (!fixed)
		{
			if (GameScreen.player.hasEffect((short) 8))
			{
				duration += duration / 2;
			}

			duration -= (duration * bonusTotal) / 1000;
		}

		if (duration < 1000)
		{
			duration = 1000;
		}

		cooldown.startTime = Game.currentTime;
		cooldown.remaining = duration;
		cooldown.duration = duration;
		cooldown.type = type;
	}

	public final void consumeMp(int amount)
	{
		savedMp -= scaledCost(amount);
	}

	/**
	 * Turning auto attack on records the anchor only when the mode actually changes, so calling it
	 * again keeps the first anchor.
	 */
	public static void setAutoAttack(boolean enable)
	{
		if (enable)
		{
			if (targetMode != lockedMode)
			{
				targetMode = lockedMode;
				targetX7 = GameScreen.player.x;
				targetY7 = GameScreen.player.y;
			}
		}
		else
		{
			if (targetMode >= 1)
			{
				targetMode = 0;
			}
		}
	}

	private boolean hasEffect(short effectKind)
	{
		Effect eff;

		for (int i = 0; i < specialEffects.size(); i++)
		{
			if ((eff = (Effect) specialEffects.elementAt(i)).kind == effectKind)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Effect kinds 1 and 8, or a floating text of type 1, count as stunned. castSkill checks kinds
	 * 1 and 5 instead.
	 */
	private boolean isStunned()
	{
		Effect sp;

		for (int i = 0; i < specialEffects.size(); i++)
		{
			if ((sp = (Effect) specialEffects.elementAt(i)).kind == 1
					|| sp.kind == 8)
			{
				return true;
			}
		}

		Decompressor ft;

		for (int i = 0; i < floatingTexts.size(); i++)
		{
			if ((ft = (Decompressor) floatingTexts.elementAt(i)) != null && ft.type == 1)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Walks up to 20 steps to a spot beside the portal, trying the left side first and then the
	 * right. The spot is 24 px below the portal for id 1 and 48 px above it for id 3. If neither
	 * path works, the player is placed on the left spot directly.
	 */
	public final void walkToEntrance()
	{
		destX = x;
		destY = y;

		if (pendingId == 1)
		{
			int tx = this.portalX - 24;
			int ty = this.portalY + 24;
			pathData = Game.map.findPath(tx / Config.tileSize, ty / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);

			if (pathData == null || pathData.length > 20)
			{
				tx = this.portalX + 24;
				ty = this.portalY + 24;
				pathData = Game.map.findPath(tx / Config.tileSize, ty / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);
			}

			if (pathData == null || pathData.length > 20)
			{
				pathData = null;
				x = this.portalX - 24;
				y = this.portalY + 24;
			}
		}
		else if (pendingId == 3)
		{
			int tx = this.portalX - 24;
			int ty = this.portalY - 48;
			pathData = Game.map.findPath(tx / Config.tileSize, ty / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);

			if (pathData == null || pathData.length > 20)
			{
				tx = this.portalX + 24;
				ty = this.portalY - 48;
				pathData = Game.map.findPath(tx / Config.tileSize, ty / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);
			}

			if (pathData == null || pathData.length > 20)
			{
				pathData = null;
				x = this.portalX - 24;
				y = this.portalY - 48;
			}
		}
	}

	/**
	 * Walks to the portal point, starting from the path's second entry. If there is no path or it
	 * is longer than 20 steps, the player is moved there directly.
	 */
	public final void walkToMark()
	{
		destX = x;
		destY = y;
		int portalX = this.portalX;
		int portalY = this.portalY;
		pathData = Game.map.findPath(portalX / Config.tileSize, portalY / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);
		GameScreen.player.pathIndex = 1;

		if (pathData == null || pathData.length > 20)
		{
			pathData = null;
			x = portalX;
			y = portalY;
		}
	}

	/**
	 * Reconnects to the stored host and port if already connected, otherwise connects fresh, then
	 * clears the revive state.
	 */
	public final void resetRevive()
	{
		if (Network2.connected)
		{
			Game.connector.reconnect(Game.connector.host, Game.connector.port);
		}
		else
		{
			Game.connector.connect(Game.connector.host, Game.connector.port);
		}

		reviveState = 0;
	}

	/**
	 * Plans a path of up to 30 steps, starting from its second entry. Unlike walkToMark, nothing
	 * happens when no path is found.
	 */
	public final void walkTo(int tx, int ty)
	{
		destX = x;
		destY = y;
		pathData = Game.map.findPath(tx / Config.tileSize, ty / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 30, this);
		GameScreen.player.pathIndex = 1;
	}

	/**
	 * Reports each category-7 inventory item with source code 1; the chest version uses 2.
	 */
	public static void syncInventorySpecial(byte unusedArg)
	{
		Item item;

		for (int i = 0; i < inventory4.size(); i++)
		{
			item = (Item) inventory4.elementAt(i);

			if (item.category == 7)
			{
				Network.getInstance().sendItemInfo((byte) 1, item.templateId, item.category, item.quantity);
			}
		}
	}

	public static void syncChestSpecial(byte unusedArg)
	{
		Item item;

		for (int i = 0; i < chest.size(); i++)
		{
			item = (Item) chest.elementAt(i);

			if (item.category == 7)
			{
				Network.getInstance().sendItemInfo((byte) 2, item.templateId, item.category, item.quantity);
			}
		}
	}

	/**
	 * Reports potions with template ids 44 to 79, from the inventory with code 1 and from the
	 * chest with code 2.
	 */
	public static void syncInventoryPotions()
	{
		Item item;

		for (int i = 0; i < inventory4.size(); i++)
		{
			item = (Item) inventory4.elementAt(i);

			if (item.category == 4 && item.templateId >= 44 && item.templateId <= 79)
			{
				Network.getInstance().sendItemInfo((byte) 1, item.templateId, item.category, item.quantity);
			}
		}
	}

	public static void syncChestPotions()
	{
		Item item;

		for (int i = 0; i < chest.size(); i++)
		{
			item = (Item) chest.elementAt(i);

			if (item.category == 4 && item.templateId >= 44 && item.templateId <= 79)
			{
				Network.getInstance().sendItemInfo((byte) 2, item.templateId, item.category, item.quantity);
			}
		}
	}

	/**
	 * Forgets the key press order so that no direction stays latched after menus or screen
	 * changes.
	 */
	public final void resetInput()
	{
		keyStates = new int[]
				{-1, -1, -1, -1};
		super.resetInput();
	}

	/**
	 * Counts down the maxSpeed timer, wraps frameTick past the end of frameTable, and holds frame
	 * 0 in ghost mode.
	 */
	public final void updateAnimation()
	{
		if (maxSpeed > 0)
		{
			maxSpeed--;
		}

		if (frameTick > frameTable.length - 1)
		{
			frameTick = 0;
		}

		if (ghostMode)
		{
			frameTick = 0;
		}

		frameIndex = frameTable[frameTick];
	}

	/**
	 * The party bonus counts only while in a party.
	 */
	public static void updateBonusTotal()
	{
		if (partyList.size() == 0)
		{
			bonusDef = 0;
		}

		bonusTotal = (short) (bonusDef + bonusAttr);
	}

	/**
	 * Ticks down once per second of game time. Adding exactly 1000 to the start keeps the seconds
	 * from drifting, and a gap of several seconds is made up one per call.
	 */
	public final void tickSafeTimer()
	{
		int elapsed;

		if (safeTimer > 0)
		{
			if ((elapsed = (int) (Game.currentTime - safeStartTime)) > 1000)
			{
				safeTimer--;
				safeStartTime += 1000L;
			}
		}
	}

	/**
	 * Interrupts any cast, then applies a one-off effect to the player through a single-entry
	 * target list that carries the current HP.
	 */
	public final void applySelfEffect(byte effectType, short effectId, short value)
	{
		if (guildHolder != null)
		{
			guildHolder.interrupt();
		}

		SpawnEntry entry;
		ObjectList list = new ObjectList();
		entry = new SpawnEntry(id, kind);
		entry.setValues(0, realHp, 0);
		list.addElement(entry);
		Command command;
		(command = new Command((short) -1, effectId)).addEffect(effectType, effectId, value);
		applyCommand(command, list);
	}

	/**
	 * Replaces any buff with the same id and marks its category-9 item effects expired. The i--
	 * re-checks the entry that shifted into the removed index. The new buff gets a HUD icon and a
	 * fixed cooldown for its duration.
	 */
	public final void addBuff(BuffEffect buff)
	{
		BuffEffect other;

		for (int i = 0; i < buffEffects.size(); i++)
		{
			if ((other = (BuffEffect) buffEffects.elementAt(i)).buffId == buff.buffId)
			{
				buffEffects.removeElementAt(i);
				short buffId = buff.buffId;

				for (int j = 0; j < ChatState.itemEffects.size(); j++)
				{
					Item item;

					if ((item = (Item) ChatState.itemEffects.elementAt(j)).category == 9)
					{
						if (item.templateId == buffId)
						{
							item.expired = true;
						}
					}
				}

				i--;
			}
		}

		buff.attach(this);
		buffEffects.addElement(buff);
		Item item;
		ChatState.addItem(item = new Summon(buff.iconId, buff.buffId, 1000));
		startCooldown(item.cooldownId, buff.duration, true, (byte) 0);
	}

	/**
	 * Zeroes and nulls all static state. cinitclone() must run before any Player is used again.
	 */
	public static void clears()
	{
		atStart = false;
		ghostMode = false;
		targetMode = 0;
		tabIndex = 0;
		moveMode = 0;
		lockedMode = 0;
		autoRevive = 0;
		cachedKind = 0;
		attackRange = 0;
		unusedCounter = 0;
		maxLevel = 0;
		zeroCounter = 0;
		inventory4 = null;
		chest = null;
		clanInventory = null;
		maxLevelAttrs = null;
		pathCopy = null;
		pendingPathCopy = null;
		buffA = null;
		buffB = null;
		skillSlots = null;
		quickSlots = null;
		statusTable = null;
		skillBars = null;
		idTable = null;
		skillList = null;
		questList = null;
		ghostInputs = null;
		uniforms = null;
		mode = 0;
		maxCount = 0;
		tmpMode = 0;
		statusText = null;
		autoLog = null;
		extraFlag = false;
		spawnX = 0;
		spawnY = 0;
		activeQuest = null;
		equipment = null;
		selectedSlot = 0;
		inventoryLimit = 0;
		pickCount = 0;
		lastSlot = 0;
		previousSlot = 0;
		jobId = 0;
		statB = 0;
		statC = 0;
		statD = 0;
		statE = 0;
		statF = 0;
		partyList = null;
		friendList = null;
		eventList = null;
		chatReady = false;
		readyTicks = 0;
		slotTypes = null;
		slotNames = null;
		canMove2 = false;
		canAttack2 = false;
		targetX7 = 0;
		targetY7 = 0;
		chasing = false;
		chaseRange = 0;
		bonusAttr = 0;
		bonusDef = 0;
		bonusTotal = 0;
		timer = 0;
		levelBonus = 0;
		pet = null;
		turnPending = false;
		phase = 0;
		inventoryFull = false;
		nextSkill = 0;
		targetDistance = 0;
		clock = 0L;
		clockStep = 0L;
		state = 0;
		stateTicks = 0;
	}
}
