/*
 * Runs the locally controlled player character, most of whose session state lives in static fields
 * shared by every instance. cinitclone sets those fields to defaults at class load, and clears()
 * sets them to zero or null. Each frame, update() handles blocking effects, death and revive, path
 * following, position reports, potion use, automatic attacks, drop pickup and a small
 * return-and-hunt state machine, then hands off to the superclass. updateLaneRun, updateRunOut and
 * updateEscort are the per-frame routines for the special modes. Key presses go through
 * handleInput to useSlot and useSkill. Casts pass through useItem, which builds a target list and
 * a SkillCast and starts an Action.
 */
package game6;

import java.util.Enumeration;

/**
 * A player creature whose collections, slots, timers and modes are mostly static, so every
 * instance reads and writes the same values. The instance fields only cover lane running,
 * key-press ordering, potion caching and target scanning.
 */
public final class Player2 extends Creature {

	/**
	 * Set to true by cinitclone and to false by clears(); update() sets it back to true and
	 * records lastX/lastY once no path is active. Position reports are sent only while it is true.
	 */
	public static boolean started, paused;
	/**
	 * aggression is 0 when auto-attack is off and 1 or more when on, and the value 2 makes the
	 * attack loop use a fixed slot. setAttackMode(true) copies aggressionDefault into it.
	 */
	public static byte aggression, activeSet, autoAttack, aggressionDefault, autoMode, mode;
	/**
	 * Counts consecutive selectNearest calls that found no candidate; a successful call sets it
	 * back to 0.
	 */
	private int idleCount = 0;
	/**
	 * attackRange is the radius, in pixels, for acquiring targets, cycling targets and picking up
	 * drops. A target is dropped only beyond attackRange + 60, and selectNearest searches up to
	 * 1.5 times this value.
	 */
	public static int attackRange, maxRange, maxLevel, level2;
	public static ObjectList inventory, chest, clanInventory, maxLevelAttributes;
	/**
	 * While tradeState is 1, canAttack allows only entity ids listed in skillSlots. update()
	 * replaces skillSlots with a copy of pendingRoute whenever pendingRoute is non-null.
	 */
	public static short[] skillSlots, pendingRoute;
	public static byte[] hotkeys, slotFlags;
	/**
	 * Two rows of six slots, built by the constructor; activeSet chooses which row the hotkeys,
	 * the auto-attack loop and setSlot use.
	 */
	public static InventorySlot[][] slotGrid;
	/**
	 * Holds up to six self-target skills, filled in list order by refreshQuickSlots.
	 */
	public static InventorySlot[] quickSlots;
	/**
	 * Maps keys to Variable timers; update() lowers each value by the milliseconds of clock time
	 * elapsed since its updatedAt.
	 */
	public static StatusMap statusEffects;
	public static Slot[] npcList;
	public static short[] skillLevels2;
	public static ObjectList skills, quests, ghostInput, uniforms;
	public static byte tradeMode, maxCount;
	public static byte flagF;
	public static String lastMessage, logText;
	public static boolean dialogOpen;
	public static short selectedItem, selectedSlot;
	public static NameData currentQuest;
	public static ByteBuffer2[] guiPanels;
	/**
	 * Besides any other use, updateIdle stores the index of the waypoint it last chose here, so
	 * the next pick can avoid repeating it.
	 */
	public static int selectedSkill, inventoryLimit, chestLimit, prevTargetX, prevTargetY;
	public static short armor, shield, resist, absorb, rage, boost;
	public static ObjectList party, friendList, events;
	private static boolean timerFired;
	private static int timerCount;
	public static int[][] requiredLevels;
	public static String[] labels;
	public static boolean canUseSkills, canUseItems;
	/**
	 * Anchor point, taken from the session position when setAttackMode(true) turns auto-attack on.
	 * Auto-hunting walks back to it and measures drift from it, and deathState treats (0, 0) here
	 * as no anchor.
	 */
	public static int targetX4, targetY4;
	/**
	 * True while the auto-attack logic is walking back to the anchor; no attacks are attempted in
	 * that time.
	 */
	private static boolean seekingTarget;
	/**
	 * Base drift radius from the anchor; the thresholds for walking back are seekRange, seekRange
	 * + 100 and seekRange + 200.
	 */
	private static int seekRange;
	/**
	 * updatePenalty stores the sum of bonusPct and extraPct in penaltyPct. setItemPrice then
	 * shortens unfixed cooldowns by penaltyPct per mille.
	 */
	public static short bonusPct, extraPct;
	/**
	 * timeoutCounter counts frames between automatic revive requests while dead with autoMode on.
	 */
	private static short penaltyPct, timeoutCounter;
	/**
	 * Per-mille surcharge that scaledCost adds to every skill cost.
	 */
	public static short costBonus;
	public static Companion companion;

	/**
	 * Lane indexes 0 to 3 for lane running. currentLane is the lane being moved to and lastLane
	 * the lane last settled in; a difference between them starts a vertical move.
	 */
	public int currentLane = 2, lastLane = 2;
	/**
	 * laneCooldownTicks counts the frames left in a lane move, and laneCooldown is the number of
	 * frames before a random lane change may happen again.
	 */
	private int laneCooldownTicks = 0, laneCooldown = 0;
	/**
	 * In updateLaneRun, idleTicks selects the behaviour: 0 or 2 dodges obstacles, and 1 runs the
	 * stop-and-retreat branch.
	 */
	public int laneChangeCounter = 0, idleTicks = 0;
	public static boolean laneChangeRequested;
	/**
	 * Phase of the race run; updateLaneRun and updateRunOut move it through 0, 1, 2, 11, 12 and
	 * 22.
	 */
	public static int aiMode;
	/**
	 * Movement style used by updateEscort: 0, 1 and 3 walk forward, and 2 falls under gravity.
	 */
	public int animState = 0;
	/**
	 * Cached potions for the two low-health checks, re-chosen by findAlly when empty or stale.
	 */
	public Item2 primaryAlly, secondaryAlly;
	/**
	 * Frame counters that force findAlly to search again after 500 frames, so a better potion
	 * picked up later is found.
	 */
	private int allyTimer1 = 0, allyTimer2 = 0;
	public static boolean inventoryFull;
	public boolean needsRetarget = false;
	/**
	 * Running stamp handed to each newly pressed direction in handleInput; it goes back to 0 when
	 * no direction is held.
	 */
	private int attackCounter = 0;
	/**
	 * Per-direction press stamp, or -1 while that direction is not held; the highest stamp marks
	 * the most recent press.
	 */
	private int[] laneWeights = { -1, -1, -1, -1 };
	/**
	 * Index where the last best target was found; selectTarget starts its circular scan here.
	 */
	private int scanIndex = 0;
	/**
	 * Clock time of the last automatic slot attack; the auto-attack loop waits more than 1000 ms
	 * between attacks.
	 */
	private long lastAttackTime2 = 0L;
	/**
	 * Slot where the round-robin auto-attack starts next; in fixed mode it is set to 2 after each
	 * try.
	 */
	public static int nextSlot;
	/**
	 * Target of the last cast of kind 1 or 4, compared with the current target to decide whether
	 * to check drift from the anchor.
	 */
	private Player3 lastTarget = null;
	/**
	 * Frames spent seeking the anchor; above 200 the seek is abandoned.
	 */
	private int seekTicks = 0;
	private static int lastDistance;
	/**
	 * Value shown for statValue, stepped down towards it each frame rather than jumping.
	 */
	public static long gameTime;
	private static long timeStep;
	/**
	 * State of the auto-hunt sequence run at the end of update(): 0 decides, 1 plans a path to the
	 * anchor, 2 waits to arrive, 5 retargets every 200 frames, and 3, 4 and 6 do nothing.
	 */
	public static byte deathState;
	private static int stateTicks;

	static {
		Static.regClass(21);
		// Runs the defaults at class load, so the static lists exist before any instance is built;
		// calling cinitclone again restores them after clears().
		cinitclone();
	}

	/**
	 * Assigns the defaults for every static field, creating fresh, empty named lists. These
	 * defaults differ from what clears() writes: for example, started is true and attackRange is
	 * 140 here.
	 */
	public static void cinitclone() {
		started = true;
		paused = false;
		aggression = 0;
		activeSet = 0;
		autoAttack = 0;
		aggressionDefault = 1;
		autoMode = 0;
		mode = -1;
		attackRange = 140;
		maxLevel = 10;
		level2 = 0;
		inventory = new ObjectList("Player.vecInventory");
		chest = new ObjectList("Player.vecChest");
		clanInventory = new ObjectList("Player.vecInvenClan");
		maxLevelAttributes = new ObjectList("Player.vecMaxLevelAttri");
		skillSlots = new short[5];
		hotkeys = new byte[4];
		slotFlags = new byte[4];
		statusEffects = new StatusMap();
		npcList = new Slot[5];
		skills = new ObjectList("Player.vecListSkill");
		quests = new ObjectList("Player.vecQuest");
		ghostInput = new ObjectList("Player.vecGhostInput");
		uniforms = new ObjectList("Player.vecUniform");
		tradeMode = 0;
		maxCount = 10;
		lastMessage = "";
		logText = "";
		dialogOpen = false;
		selectedItem = 0;
		selectedSlot = -1;
		currentQuest = null;
		guiPanels = new ByteBuffer2[2];
		selectedSkill = 0;
		inventoryLimit = 40;
		chestLimit = 10;
		prevTargetX = -1;
		prevTargetY = -1;
		armor = 0;
		shield = 0;
		resist = 0;
		absorb = 0;
		rage = 0;
		boost = 0;
		party = new ObjectList("Player.vecParty");
		friendList = new ObjectList("Player.vecFriendList");
		events = new ObjectList("Player.vecEvent");
		requiredLevels = new int[][] { { 0, 2, 3, 4, 10, 11, 14 }, { 0, 0, 0, 0, 0, 0, 0 } };
		labels = new String[] { "", "", "", "", "", "" };
		canUseSkills = true;
		canUseItems = true;
		seekingTarget = false;
		seekRange = 200;
		bonusPct = 0;
		extraPct = 0;
		penaltyPct = 0;
		timeoutCounter = 100;
		costBonus = 0;
		companion = null;
		final int[] slotWeights = new int[10];
		slotWeights[2] = 1;
		slotWeights[3] = 1;
		slotWeights[4] = 2;
		slotWeights[5] = 2;
		slotWeights[6] = 2;
		slotWeights[7] = 2;
		slotWeights[8] = 1;
		slotWeights[9] = 1;
		laneChangeRequested = false;
		aiMode = 0;
		inventoryFull = false;
		nextSlot = 0;
		lastDistance = 0;
		deathState = 0;
		stateTicks = 0;
	}

	/**
	 * Places the player at the centre of the display with 100 hp, then builds new slotGrid and
	 * quickSlots arrays. Because both are static, building a second instance throws away the slots
	 * set up for the first.
	 */
	public Player2() {
		this.hitboxHeight = 52;
		this.hitboxHalfWidth = 26;
		this.setState(7, 7);
		this.posX = Display.width / 2;
		this.posY = Display.height / 2;
		this.hp = 100;
		this.prevHp = 100;
		this.hpMaxTarget = 100;
		this.hpTarget = 100;
		this.expToNext = 0;
		this.mana = 0;
		this.state = 0;
		slotGrid = new InventorySlot[2][];
		quickSlots = new InventorySlot[6];
		for (int i = 0; i < slotGrid.length; ++i) {
			slotGrid[i] = new InventorySlot[6];
			for (int j = 0; j < slotGrid[i].length; ++j) {
				slotGrid[i][j] = new InventorySlot();
			}
		}
		this.equipSlots = new short[] { 4, 5, 6, 7 };
		this.skillLevelsArray = new int[2];
		this.poseIndex = 0;
	}

	/**
	 * Draws nothing while GameScreen.mode is 1. In state 4 it draws the body and shadow until
	 * deathDone; after that it draws one frame of the hit sheet in place of the body.
	 */
	public final void draw(Graphics g) {
		if (GameScreen.mode == 1) {
			return;
		}
		if (state == 4) {
			if (!deathDone) {
				g.drawImage(Player3.shadowImage, drawX + 1, drawY, 3);
				drawBody(g, drawX, drawY - drawOffsetY);
			} else {
				if (GameData.gameMode != 4) {
					drawShadow(g, posX);
				}
				// frameIndex / 5 holds each hit frame for five ticks, and the region grows by
				// fallSpeed / 10 pixels. For example, frameIndex 12 with frameCount 3 gives
				// (12/5)%3 = 2, which selects the third frame row.
				g.drawRegion(SpriteSheetHit.hitSheet.image, 0,
						(frameIndex / 5 % SpriteSheetHit.hitSheet.frameCount) * SpriteSheetHit.hitSheet.frameHeight,
						SpriteSheetHit.hitSheet.frameWidth, SpriteSheetHit.hitSheet.frameHeight - 2 + fallSpeed / 10, 0,
						posX - 4, posY - bodyHeight, 36);
			}
		} else {
			drawBodies(g, 0);
		}
		if (!paused && GameScreen.hudMode != 1) {
			drawHud(g, (byte) 0, 0);
		}
		if (GameScreen.showCoordinates) {
			Fonts.normal.drawString(g, new StringBuffer(String.valueOf(posX)).append(" - ").append(posY).toString(),
					posX, posY + 5, 2);
		}
	}

	/**
	 * Draws the player in layers: companion back and middle (or the shadow), then shots, followers
	 * and body, then the companion front, then effects and sparks. Each layer covers the ones
	 * drawn before it.
	 */
	public final void drawPlayer(Graphics g) {

		this.drawAt(g, 0);

		int _y = this.posY - this.bodyHeight;
		if (Player2.companion != null) {
			Player2.companion.drawBack(g);
			// With a companion and no bodyHeight, the drawing base is raised by fallSpeed / 10
			// instead.
			if (this.bodyHeight == 0) {
				_y = this.posY - this.fallSpeed / 10;
			}
			Player2.companion.drawMiddle(g);
		} else {
			if (!this.dead) {
				this.drawShadow(g, this.posX - this.offsetX);
			}
		}
		if (!this.dead) {
			this.drawShots(g, this.posX - this.offsetX, _y);
			this.drawAnimated(g);
			// Followers are drawn from the end of the list, each 7 pixels closer than the one
			// before, and face the same way as the player. For example, with three players and
			// this one at index 0, index 2 is drawn at +21 and index 1 at +14.
			for (int i = GameScreen.players.size(), j = GameScreen.players.size() - 1; j >= 0; --j) {
				Player3 _entity = (Player3) GameScreen.players.get(j);
				if (_entity != this) {
					_entity.facing = this.facing;
					_entity.drawFollower(g, this.posX - this.offsetX + i * 7, _y);
					--i;
				}
			}
			this.drawBody(g, this.posX - this.offsetX, _y);
		}
		if (Player2.companion != null) {
			Player2.companion.drawFront(g);
		}
		if (!this.dead) {
			this.drawEffects(g, this.posX - this.offsetX, _y);
			this.drawSparks(g);
		}
	}

	/**
	 * Per-frame update for the player. Its steps run in a fixed order: blocking effects, tick and
	 * movement, death handling, path following, position reporting, crowd separation, targeting,
	 * automatic healing, attacking and pickup, pending actions, status timers, the displayed-value
	 * catch-up, the auto-hunt state machine, and finally super.update().
	 */
	public final void update() {
		if (this.spawnMode != 0) {
			this.updateState();
		}
		this.expireTarget();
		// While a blocking effect is on, the player cannot move or follow a path. An unfinished
		// action keeps stepping and refreshes cooldownTimer to 150. bonusCooldown is set to 20
		// only when cooldownTimer had already run out.
		if (this.hasBlockingEffect()) {
			this.velocityX = 0;
			this.velocityY = 0;
			if (this.state == 1) {
				this.state = 0;
			}
			if (this.currentAction != null) {
				if (this.currentAction.finished) {
					this.currentAction = null;
				} else {
					this.currentAction.stepAction();
					if (this.cooldownTimer <= 0) {
						this.bonusCooldown = 20;
					}
					this.cooldownTimer = 150;
				}
			}
			if (this.pathPoints != null) {
				this.pathPoints = null;
			}
			// Status 1 keeps the player facing its last direction.
			if (this.hasStatus((short) 1)) {
				this.moveDirection = this.lastDirection;
			}
		}
		this.tick();
		// Movement is skipped in state 2 and during a spawn walk, which moveForward handles
		// further down instead.
		if (this.state != 2 && !this.spawnDone) {
			this.updateMovement(true);
		}

		if (GameData.gameMode == 3) {
			this.updateIdle();
		}

		// On death the hp and cost pools are clamped to 0. Until state 4 is reached, the frame
		// drops movement, finishes any action, turns auto-attack off, clears the chat messages and
		// counts deathTicks. markCorpse runs once 40 frames have been counted.
		if (this.hp <= 0) {
			this.hp = 0;
			this.prevHp = 0;
			if (this.state != 4) {
				if (this.moveTask != null) {
					this.moveTask = null;
				}
				if (this.currentAction != null) {
					this.currentAction.finished = true;
				}
				if (this.pathPoints != null) {
					this.pathPoints = null;
				}
				Player2.setAttackMode(false);
				ChatLog.messages.clear();
				this.syncGameState();
				this.deathTicks += 1L;
				if (this.deathTicks >= 40L) {
					this.markCorpse((Player3) null);
				}
			}
			// With autoMode on, a revive is requested after timeoutCounter counts down from 100,
			// which is about once every 101 frames, and the counter is then reset.
			if (Player2.autoMode != 0) {
				if (Player2.timeoutCounter <= 0) {
					Network.instance().requestRevive((byte) 1);
					Player2.timeoutCounter = 100;
				} else {
					--Player2.timeoutCounter;
				}
			}
		}
		// Follow the current path one tile at a time.
		if (this.pathPoints != null) {
			// Each path entry packs the tile x in its high byte and the tile y in its low byte,
			// and the target becomes the centre of that tile. With a tile size of 16, entry 0x0305
			// gives tile (3, 5) and target (56, 88). extraFlag is the index of the next entry.
			if (Rng.abs(this.posX - this.targetX) <= this.walkStep
					&& Rng.abs(this.posY - this.targetY) <= this.walkStep) {
				if (this.extraFlag > this.pathPoints.length - 1) {
					this.extraFlag = 0;
					this.pathPoints = null;
					this.startX = 0;
					this.startY = 0;
				} else {
					final byte tileX = (byte) (this.pathPoints[this.extraFlag] >> 8);
					final byte tileY = (byte) this.pathPoints[this.extraFlag];
					this.targetX = tileX * GameData.tileSize + GameData.tileSize / 2;
					this.targetY = tileY * GameData.tileSize + GameData.tileSize / 2;
					++this.extraFlag;
				}
			}
			this.moveToTarget();
		} else if (!Player2.started) {
			Player2.started = true;
			this.lastX = this.posX;
			this.lastY = this.posY;
		}
		final int dist;
		// A position is reported after moving 50 pixels from the last reported point, after more
		// than 20 idle frames, or when stunTimer has just reached 0. Each trigger is set to -1
		// afterwards so it fires only once.
		if ((dist = Player3.distance(this.lastX, this.lastY, this.posX, this.posY)) >= 50 || this.extraCount > 20
				|| this.stunTimer == 0) {
			this.lastX = this.posX;
			this.lastY = this.posY;
			if (this.extraCount > 20) {
				this.extraCount = -1;
			}
			if (this.stunTimer == 0) {
				this.stunTimer = -1;
			}
			// No report is sent before start-up, while blocked, in mode 3, or during a spawn walk.
			if (Player2.started && !this.hasBlockingEffect() && GameData.gameMode != 3 && this.spawnMode == 0) {
				Network.instance().sendPosition((short) this.posX, (short) this.posY);
			}
		}
		// pendingRoute is copied into a new skillSlots array and then cleared, so it is applied
		// only once.
		if (Player2.pendingRoute != null) {
			Player2.skillSlots = new short[Player2.pendingRoute.length];
			for (int i = 0; i < Player2.pendingRoute.length; ++i) {
				Player2.skillSlots[i] = Player2.pendingRoute[i];
			}
			Player2.pendingRoute = null;
		}
		// Push overlapping idle players apart in battle matches.
		if (GameData.gameMode == 4 && this.petEntity != null && this.petEntity.entityId == this.entityId
				&& Game.frame % 20 == 0) {
			this.petEntity.resetBounds(0, 0);
			for (int i = 0; i < GameScreen.players.size(); ++i) {
				final Player3 other;
				if ((other = (Player3) GameScreen.players.get(i)) != this && other.petEntity != null
						&& other.petEntity.entityId == other.entityId && other.velocityX == 0
						&& other.velocityY == 0) {
					other.petEntity.resetBounds(0, 0);
					if (Rng.overlaps(this.petEntity, other.petEntity)) {
						// An overlapping player that is within 48 pixels of its previous point is
						// sent back to that point. Otherwise it gets up to four random offsets of
						// 24 to 48 pixels right and down, stopping at the first passable tile. If
						// none is passable, the last offset tried is kept.
						if (Rng.abs(other.prevX - other.posX) < 48 && Rng.abs(other.prevY - other.posY) < 48) {
							other.targetX = other.prevX;
							other.targetY = other.prevY;
							other.prevX = other.posX;
							other.prevY = other.posY;
						} else {
							int newX = 0;
							int newY = 0;
							for (int j = 0; j < 4; ++j) {
								newX = other.posX + Rng.range(24, 48);
								newY = other.posY + Rng.range(24, 48);
								final int tile;
								if (GameData.isPassable(tile = Game.tileMap.tileAt(newX, newY))) {
									break;
								}
							}
							other.targetX = newX;
							other.targetY = newY;
							other.prevX = other.posX;
							other.prevY = other.posY;
						}
					}
				}
			}
		}

		// Refreshes the target before the AI below reads GameScreen.target.
		this.selectTarget(false);
		this.syncGameState();
		this.allyTimer1++;
		this.allyTimer2++;
		aiBlock: {
			// The AI only runs while alive, not in state 4 and not paused; in any other case
			// auto-attack is switched off.
			if (this.state != 4 && this.hp > 0 && !paused) {
				if (canUseSkills) {
					// Type 1 compares hp with its maximum, and type 2 compares prevHp, the pool
					// that skill costs are paid from, with hpTarget. A potion is used on every
					// frame the check holds, as long as the cached stack still has items.
					if (this.isLowHealth((byte) 1)) {
						if (this.primaryAlly == null || this.primaryAlly.count <= 0 || this.allyTimer1 >= 500) {
							this.primaryAlly = findAlly((byte) 1);
							this.allyTimer1 = 0;
						}
						if (this.primaryAlly != null && this.primaryAlly.count > 0) {
							this.primaryAlly.use();
						}
					}
					if (this.isLowHealth((byte) 2)) {
						if (this.secondaryAlly == null || this.secondaryAlly.count <= 0 || this.allyTimer2 >= 500) {
							this.secondaryAlly = findAlly((byte) 2);
							this.allyTimer2 = 0;
						}
						if (this.secondaryAlly != null && this.secondaryAlly.count > 0) {
							this.secondaryAlly.use();
						}
					}
				}

				if (aggression >= 1 && this.state != 2 && ChatLog.autoEnabled) {
					final boolean fixedSlot = aggression == 2;

					attackBlock: {
						// Auto-attack decisions are made at most every fifth frame, more than 1000
						// ms after the last automatic attack, and only when no action is running.
						if (Game.frame % 5 == 0 && Game.clock - this.lastAttackTime2 > 1000L
								&& this.currentAction == null) {
							if (seekingTarget) {
								// Seeking ends once the player is within two tiles of the anchor.
								// Until then, a path to the anchor of up to 80 steps is planned
								// whenever idle with no path, and longer results are dropped. The
								// session target is reset first to stop the current step.
								if (Player3.distance(this.posX, this.posY, targetX4, targetY4) <= GameData.tileSize << 1) {
									seekingTarget = false;
								}
								if (this.pathPoints == null && this.state == 0) {
									GameScreen.session.targetX = GameScreen.session.posX;
									GameScreen.session.targetY = GameScreen.session.posY;
									this.pathPoints = Game.tileMap.findPath(targetX4 / GameData.tileSize,
											targetY4 / GameData.tileSize, this.posX / GameData.tileSize,
											this.posY / GameData.tileSize, 80, this);
									if (this.pathPoints != null && this.pathPoints.length > 80) {
										this.pathPoints = null;
									}
								}
							} else if (this.lastTarget == null || GameScreen.target == null
									|| this.lastTarget != GameScreen.target) {
								// Return to the starting point when drifting too far from it.
								if ((lastDistance = Player3.distance(this.posX, this.posY, targetX4,
										targetY4)) <= seekRange + 200) {
									if (lastDistance > seekRange + 100 && (GameScreen.target == null
											|| GameScreen.target.hp > GameScreen.target.hpMaxTarget / 10
											|| GameScreen.target.db == 0)) {
										seekingTarget = true;
									} else if (lastDistance > seekRange && (GameScreen.target == null
											|| GameScreen.target.hp > GameScreen.target.hpMaxTarget
													- GameScreen.target.hpMaxTarget / 20
											|| GameScreen.target.db == 0)) {
										seekingTarget = true;
									}
								} else {
									seekingTarget = true;
								}
							}

							if (!seekingTarget) {
								this.seekTicks = 0;
								final Player3 current;
								// A team 0 target is kept only while canAttack allows it;
								// otherwise auto-attack is switched off.
								if ((current = GameScreen.target) != null && current.team == 0
										&& (this.lastTarget == null || this.lastTarget.team == 0)) {
									if (!this.canAttack(current)) {
										aggression = 0;
										break attackBlock;
									}
								} else {
									// When there is no live team 1 target, the nearest one is
									// chosen and locked through GameScreen.setSlot. The attack
									// round is skipped if the result is not on team 1.
									if (current == null || current.isDead() || current.team != 1
											|| current.deathDone || current.hp <= 0) {
										this.selectNearest();
										if (GameScreen.target != null) {
											if (GameScreen.target.team != 1) {
												break attackBlock;
											}
											GameScreen.setSlot((short) 24, 0, GameScreen.target.posX,
													GameScreen.target.posY, GameScreen.target.entityId,
													GameScreen.target.team, (byte) 0, null);
											ChatLog.targetLocked = true;
										}
									}
									final Player3 next;
									if ((next = GameScreen.target) == null || next.team != 1) {
										break attackBlock;
									}
								}
								// Tries each slot of the active row in a circle, starting at
								// nextSlot. A slot must hold a ready, non-kind-2 skill whose
								// scaled cost is no more than prevHp. For example, with six slots
								// and nextSlot 4 the order is 4, 5, 0, 1, 2, 3; a hit on slot 5
								// sets nextSlot to 6, so the next round starts at 0.
								final int length = slotGrid[0].length;
								for (int i = 0; i < length; ++i) {
									int slot = (i + nextSlot) % length;
									// In fixed mode only slot nextSlot % length is tried, once,
									// and every later round uses slot 2.
									if (fixedSlot) {
										slot = nextSlot % length;
										nextSlot = 2;
									}
									final InventorySlot slotEntry;
									Item skill;
									if ((slotEntry = slotGrid[activeSet][slot]).skill != null
											&& Variable.get(slotEntry.skill.cooldownId).isSet()
											&& (skill = Item.get(slotEntry.skill.skillId)) != null
											&& skill.kind != 2
											&& scaledCost(skill.manaCost) <= this.prevHp) {
										GameScreen.target.attackWithSlot(slot);
										this.lastAttackTime2 = Game.clock;
										if (!fixedSlot) {
											nextSlot = slot + 1;
										}
										break;
									}
									if (fixedSlot) {
										break;
									}
								}
							} else {
								this.seekTicks++;
								if (this.seekTicks > 200) {
									seekingTarget = false;
								}
							}
						}
					}
					// The loop has no body because its condition does the work. It walks
					// Codec.entries until one whose second value is 1 names an affordable, ready
					// skill that useItem manages to cast.
					if (Player2.autoAttack == 1 && Codec.entries != null && Game.frame % 5 == 1) {
						Item skill;
						for (int i = 0; i < Codec.entries.length && (Codec.entries[i][1] != 1
								|| (skill = Item.get(Codec.entries[i][0])) == null
								|| scaledCost(skill.manaCost) > this.prevHp
								|| !Variable.get(skill.cooldownId).isSet()
								|| !this.useItem(skill)); ++i) {
						}
					}
				}

				if (canUseItems) {
					// Every 200 frames the inventory is checked against its limit. Once it is
					// marked full, later checks show a message and skip pickup for that frame;
					// nothing in this method clears the flag.
					if (Game.frame % 200 == 0) {
						if (inventoryFull) {
							ChatLog.addMessage(Strings.inventoryFullText, Fonts.alert);
							break aiBlock;
						}
						if (Player2.inventory.size() >= Player2.inventoryLimit) {
							inventoryFull = true;
						}
					}

					// Request pickup of nearby drops allowed by the pickup settings.
					for (int i = 0; i < GameScreen.players.size(); ++i) {
						final Player3 drop;
						if ((drop = (Player3) GameScreen.players.get(i)) != null && !drop.claimed
								&& drop.holder == null) {
							boolean eligible = false;
							// Drops of teams 5 and 7 are always taken. Team 4 depends on rank and
							// settings 1 and 2, and team 3 depends on settings 0 and a non-full
							// inventory; a setting of 3 turns that kind off. For example, with
							// settings[0] = 2, a team 3 drop of rank 3 is taken and one of rank 2
							// is not.
							if (drop.team != 5 && drop.team != 7) {
								if (drop.team == 4 || drop.team == 3) {
									boolean allowed;
									if (drop.team == 4) {
										if (drop.rank == 5) {
											allowed = SkillFlags.settings[2] == 0;
										} else if (SkillFlags.settings[1] != 3) {
											if (SkillFlags.settings[1] == 0) {
												allowed = true;
											} else if (drop.rank == 4 && SkillFlags.settings[1] == 2) {
												allowed = true;
											} else if (drop.rank == 6 && SkillFlags.settings[1] == 1) {
												allowed = true;
											} else {
												allowed = false;
											}
										} else {
											allowed = false;
										}
									} else if (drop.team == 3 && !inventoryFull && SkillFlags.settings[0] != 3) {
										if (SkillFlags.settings[0] == 0) {
											allowed = true;
										} else if (drop.rank > SkillFlags.settings[0]) {
											allowed = true;
										} else {
											allowed = false;
										}
									} else {
										allowed = false;
									}
									if (allowed) {
										eligible = true;
									}
								}
							} else {
								eligible = true;
							}
							if (eligible && Player3.distance(this.posX, this.posY, drop.posX,
									drop.posY) < Player2.attackRange) {
								// Marking the drop claimed stops the request from being sent again
								// on later frames.
								Network.instance().requestPickup(drop.entityId, drop.team);
								drop.claimed = true;
							}
						}
					}
				}
			} else {
				setAttackMode(false);
			}
		}

		// During a spawn walk the player walks forward, ignoring any path, until it is closer than
		// walkStep to the target on both axes.
		if (this.spawnDone) {
			this.moveForward();
			if (this.pathPoints != null) {
				this.pathPoints = null;
			}
			if (Rng.abs(this.posX - this.targetX) < this.walkStep
					&& Rng.abs(this.posY - this.targetY) < this.walkStep) {
				this.spawnDone = false;
			}
		} else if (this.pathPoints == null && this.currentAction != null) {
			if (this.currentAction.finished) {
				this.currentAction = null;
			} else {
				this.currentAction.startAction();
			}
		}
		final Enumeration keys = Player2.statusEffects.keys();
		while (keys.hasMoreElements()) {
			final String key = (String) keys.nextElement();
			final Variable status;
			// Timers at -150 or below stay frozen. For example, value 5000 updated at clock 10000
			// becomes 4700 at clock 10300.
			if ((status = (Variable) Player2.statusEffects.get(key)).value > -150) {
				status.value = (int) (status.value - (Game.clock - status.updatedAt));
				status.updatedAt = Game.clock;
			}
		}
		// timerFired becomes true after 61 frames and only clears() sets it back to false.
		if (!Player2.timerFired && ++Player2.timerCount > 60) {
			Player2.timerFired = true;
			Player2.timerCount = 0;
		}
		if (GameScreen.suspended && this.state != 2) {
			GameScreen.suspended = false;
		}

		// Let the displayed value catch up with the real one in steps.
		if (Player2.gameTime > this.statValue) {
			ChatLog.highlightTicks = 60;
			ChatLog.highlightStep = 0;
			if (Player2.timeStep == 0L) {
				// The step is a tenth of the gap, but at least 100. A gap of 2500 closes in ten
				// steps of 250; a gap of 500 closes in five steps of 100, with the last step
				// clamped to statValue.
				Player2.timeStep = (Player2.gameTime - this.statValue) / 10L;
				if (Player2.timeStep < 100L) {
					Player2.timeStep = 100L;
				}
			} else {
				Player2.gameTime -= Player2.timeStep;
				if (Player2.gameTime <= this.statValue) {
					Player2.gameTime = this.statValue;
					Player2.timeStep = 0L;
				}
			}
		} else {
			Player2.gameTime = this.statValue;
			Player2.timeStep = 0L;
		}
		if (Player2.deathState != 4 && Player2.deathState != 3 && Player2.deathState != 6) {
			if (Player2.deathState == 0) {
				Player2.stateTicks = 0;
				// In a safe zone, or with no anchor recorded, the sequence goes straight to the
				// idle state 4.
				if (!Game.tileMap.isSafeZone()) {
					if (Player2.targetX4 != 0 && Player2.targetY4 != 0) {
						Player2.deathState = 1;
					} else {
						Player2.deathState = 4;
					}
				} else {
					Player2.deathState = 4;
				}
			} else if (Player2.deathState == 1) {
				// Plans a path of up to 200 steps back to the anchor; state 2 then waits for the
				// path to be used up.
				GameScreen.session.targetX = GameScreen.session.posX;
				GameScreen.session.targetY = GameScreen.session.posY;
				this.pathPoints = Game.tileMap.findPath(Player2.targetX4 / GameData.tileSize,
						Player2.targetY4 / GameData.tileSize, this.posX / GameData.tileSize,
						this.posY / GameData.tileSize, 200, this);
				Player2.deathState = 2;
			} else if (Player2.deathState == 2) {
				// On arrival the nearest target is chosen, auto-attack is switched on, and a
				// timestamped line is appended to logText and shown in a dialog.
				if (this.pathPoints == null) {
					this.selectNearest();
					Player2.setAttackMode(true);
					Player2.deathState = 5;
					final String previous = Player2.logText;
					Player2.logText = new StringBuffer(String.valueOf(previous)).append(Strings.autoLogEntry)
							.append(Game.currentTimeText()).append("\n").toString();
					Game.dialog.show(Strings.autoLogTitle, "", Player2.logText, (byte) 1, false);
				}
			} else if (Player2.deathState == 5 && ++Player2.stateTicks % 200 == 0) {
				// Every 200 frames: if auto-attack has been switched off, up to ten selectNearest
				// tries look for a team 1 target and attack mode is switched back on. If
				// auto-attack is still on, the sequence ends in state 4.
				if (Player2.aggression != Player2.aggressionDefault) {
					int tries = 0;
					do {
						++tries;
						this.selectNearest();
					} while (tries != 10 && (GameScreen.target == null || GameScreen.target.team != 1));
					Player2.setAttackMode(true);
					Player2.stateTicks = 0;
				} else {
					Player2.deathState = 4;
				}
			}
		}
		super.update();
	}

	/**
	 * Per-frame update for lane running; it works only while petEntity is set and always ends with
	 * the sprite and movement sync, unless it returns early. A lane move runs at ±4 pixels for 6
	 * frames, which is exactly the 24-pixel spacing between lanes, and then snaps to the lane's y.
	 * Lane 0 sits at laneBaseY - 48 and lane 3 at laneBaseY + 24.
	 */
	public final void updateLaneRun() {
		if (this.petEntity != null) {
			this.posY += this.velocityY;
			this.posX += this.velocityX;
			if (this.laneCooldown > 0) {
				--this.laneCooldown;
			}
			if (this.currentLane != this.lastLane) {
				this.laneCooldownTicks = 6;
				if (this.currentLane > this.lastLane) {
					this.velocityY = 4;
				} else {
					this.velocityY = -4;
				}
				this.lastLane = this.currentLane;
				this.laneCooldown = 50;
			}
			// A requested change first snaps to the settled lane if no move is under way. It then
			// moves one lane inward from an edge, or at random up or down from a middle lane.
			if (Player2.laneChangeRequested) {
				if (this.laneCooldownTicks == 0) {
					this.posY = Background.laneBaseY - 48 + this.lastLane * 24;
				}
				if (this.currentLane == 0) {
					this.currentLane = 1;
				} else if (this.currentLane == 3) {
					this.currentLane = 2;
				} else if (Rng.next(2) == 0) {
					++this.currentLane;
				} else {
					--this.currentLane;
				}
				Player2.laneChangeRequested = false;
			}
			if (this.petEntity != null) {
				this.petEntity.moveTo(this.posX, this.posY, 0, (byte) this.facing);
			}
			if (this.velocityY != 0) {
				this.petEntity.step();
			}
			if (this.laneCooldownTicks > 0) {
				--this.laneCooldownTicks;
				if (this.laneCooldownTicks == 0) {
					this.velocityY = 0;
					this.posY = Background.laneBaseY - 48 + this.lastLane * 24;
				}
			}
			// Trail particles are spawned every 8th frame, on one frame in four at random, and
			// every 6th frame.
			if (Game.frame % 8 == 0) {
				this.petEntity.spawnParticle(this.posX, this.posY, -1, (byte) this.facing, -3);
			}
			if (Rng.next(4) == 0) {
				this.petEntity.spawnParticle(this.posX, this.posY, 0, (byte) ((this.facing == 0) ? 2 : 0), -3);
			}
			if (Game.frame % 6 == 0) {
				this.petEntity.spawnParticle(this.posX, this.posY, 2, (byte) this.facing, -3);
			}
			if (this.petEntity != null) {
				this.petEntity.update();
			}
			// A random lane change comes on about one frame in 120, but only after the 50-frame
			// cooldown, with the lane settled and in the dodging role.
			if (this.laneCooldown <= 0 && Rng.next(120) == 0 && this.lastLane == this.currentLane
					&& this.idleTicks == 0) {
				if (this.currentLane == 0) {
					this.currentLane = 1;
				} else if (this.currentLane == 3) {
					this.currentLane = 2;
				} else if (Rng.next(2) == 0) {
					++this.currentLane;
				} else {
					--this.currentLane;
				}
			}
			if (this.idleTicks == 0 || this.idleTicks == 2) {
				for (int i = 0; i < Background.obstacles.size(); ++i) {
					final Particle obstacle = (Particle) Background.obstacles.get(i);
					// An obstacle whose right edge lies 80 to 120 pixels past scrollX in the
					// current lane triggers a change. The method then returns before the sprite
					// and movement sync for that frame.
					if (obstacle.lane == this.currentLane && obstacle.x + obstacle.width > Background.scrollX + 80
							&& obstacle.x + obstacle.width < Background.scrollX + 120) {
						Player2.laneChangeRequested = true;
						return;
					}
				}
				if (Player2.aiMode == 2) {
					++this.laneChangeCounter;
					// Phase 2 ends when no obstacles are left or after more than 100 frames. The
					// background then stops and the session runs right at 5 until it passes width
					// - 50, which finishes the background.
					if (Background.obstacles.size() == 0 || this.laneChangeCounter > 100) {
						Player2.aiMode = 12;
						Background.speed = 0;
						GameScreen.session.velocityX = 5;
					}
				}
				if (Player2.aiMode == 12 && this.posX > Display.width - 50) {
					Background.finish();
				}
			} else if (this.idleTicks == 1) {
				if (Player2.aiMode == 0) {
					for (int i = 0; i < Background.obstacles.size(); ++i) {
						final Particle obstacle = (Particle) Background.obstacles.get(i);
						// In the retreat role, an obstacle 50 to 65 pixels ahead stops the
						// background and backs the session off at -3. It drifts down from lanes 0
						// and 1 and up from lanes 2 and 3.
						if (obstacle.lane == this.currentLane
								&& obstacle.x + obstacle.width > Background.scrollX + 50
								&& obstacle.x + obstacle.width < Background.scrollX + 65) {
							Player2.aiMode = 1;
							Background.speed = 0;
							GameScreen.session.velocityX = -3;
							if (this.lastLane < 2) {
								GameScreen.session.velocityY = 1;
								return;
							}
							GameScreen.session.velocityY = -1;
							return;
						}
					}
				} else if (Player2.aiMode == 1 && this.posX < 0) {
					// Once off the left edge, the race result is sent and the phase moves to 11,
					// so the result is sent only once.
					Network.instance().sendRaceResult((byte) 1, (byte) 0);
					Player2.aiMode = 11;
				}
			}
		}
		this.updateSprite();
		this.syncMovementState(this.moveState);
	}

	/**
	 * Runs the player right at 3 pixels per frame. On one in four of every tenth frame it toggles
	 * a 1-pixel downward drift. Passing width - 50 in phase 12 sends the result once and moves to
	 * phase 22.
	 */
	public final void updateRunOut() {
		this.velocityX = 3;
		if (Game.frame % 10 == 0 && Rng.next(4) == 0) {
			if (this.velocityY == 0) {
				this.velocityY = 1;
			} else {
				this.velocityY = 0;
			}
		}
		this.posY += this.velocityY;
		this.posX += this.velocityX;
		if (this.petEntity != null) {
			this.petEntity.moveTo(this.posX, this.posY, 0, (byte) this.facing);
		}
		if (this.velocityY != 0) {
			this.petEntity.step();
		}
		if (Game.frame % 8 == 0) {
			this.petEntity.spawnParticle(this.posX, this.posY, -1, (byte) this.facing, -3);
		}
		if (Rng.next(4) == 0) {
			this.petEntity.spawnParticle(this.posX, this.posY, 0, (byte) ((this.facing == 0) ? 2 : 0), -3);
		}
		if (Game.frame % 6 == 0) {
			this.petEntity.spawnParticle(this.posX, this.posY, 2, (byte) this.facing, -3);
		}
		if (this.petEntity != null) {
			this.petEntity.update();
		}
		this.updateSprite();
		this.syncMovementState(this.moveState);
		if (Player2.aiMode == 12 && this.posX > Display.width - 50) {
			Network.instance().sendRaceResult((byte) 2, (byte) 0);
			Player2.aiMode = 22;
		}
	}

	/**
	 * While no companion is ready, it is built from the actor whose entity id equals the ownerId
	 * of the first party entry. ready becomes true only on a pass after the companion already
	 * exists, and only if that actor has both equipSlots and monsterData, so at least two passes
	 * are needed.
	 */
	public final void updateEscort() {
		if (Player2.companion == null || !Player2.companion.ready) {
			for (int i = GameScreen.players.size() - 1; i >= 0; --i) {
				final Player3 actor = (Player3) GameScreen.players.get(i);
				final Actor leader;
				if (Player2.party.size() > 0 && (leader = (Actor) Player2.party.get(0)).ownerId == actor.entityId) {
					boolean ready = false;
					if (Player2.companion == null) {
						Player2.companion = new Companion(actor.entityId, actor.posX, actor.posY, 0,
								(byte) actor.facing);
					} else {
						ready = true;
					}
					if (actor.equipSlots != null) {
						Player2.companion.setEquipment(actor.equipSlots, actor.guild);
					} else {
						ready = false;
					}
					if (actor.monsterData != null) {
						Player2.companion.iconId = actor.monsterData.iconId;
					} else {
						ready = false;
					}
					Player2.companion.ready = ready;
				}
			}
		}

		if (Player2.companion != null) {

			if (Player2.companion != null) {
				Player2.companion.moveTo(this.posX, this.posY, 0, (byte) this.facing);
			}

			if (this.velocityY != 0) {
				Player2.companion.step();
			}
			if (this.animState != 2) {

				if (Game.frame % 8 == 0) {
					Player2.companion.spawnParticle(this.posX, this.posY, -1, (byte) this.facing, -3);
				}
				if (Rng.next(4) == 0) {
					Player2.companion.spawnParticle(this.posX, this.posY, 0, (byte) ((this.facing == 0) ? 2 : 0), -3);
				}
				if (Game.frame % 6 == 0) {
					Player2.companion.spawnParticle(this.posX, this.posY, 2, (byte) this.facing, -3);
				}
			}
			Player2.companion.update();
		}
		// States 0, 1 and 3 walk forward and then apply velocity. State 2 falls instead, gaining 1
		// pixel per frame of downward speed up to 10.
		if (this.animState == 0) {
			this.moveForward();
			this.posY += this.velocityY;
			this.posX += this.velocityX;
		} else if (this.animState == 1) {
			this.moveForward();
			this.posY += this.velocityY;
			this.posX += this.velocityX;
		} else if (this.animState == 2) {
			this.posY += this.velocityY;
			this.posX += this.velocityX;
			if (this.velocityY < 10) {
				++this.velocityY;
			}
		} else if (this.animState == 3) {
			this.moveForward();
			this.posY += this.velocityY;
			this.posX += this.velocityX;
		}
		if (!Cutscene.active) {
			// The camera keeps the session at mid-width and two thirds of the way down. For
			// example, a height of 320 gives an offset of (320/3)<<1 = 212.
			BaseScreen.camera.centerOn(GameScreen.session.posX - Display.width / 2,
					GameScreen.session.posY - (Display.height / 3 << 1));
		}
		this.updateSprite();
		this.updateBuffs();
		this.updateAnimation();
	}

	/**
	 * Returns true when the percentage, using integer division, is at or below the tuned
	 * threshold. For example, hp 45 of 150 gives 30, which passes a threshold of 30. Type 1 always
	 * returns false on maps 986 and 985, and any other type always returns false.
	 */
	private boolean isLowHealth(final byte type) {
		if (type == 1) {
			if (Game.tileMap.mapId == 986 || Game.tileMap.mapId == 985) {
				return false;
			}
			if (this.hp * 100 / this.hpMaxTarget <= Tuning.hpThreshold) {
				return true;
			}
		} else if (type == 2 && this.prevHp * 100 / this.hpTarget <= Tuning.manaThreshold) {
			return true;
		}
		return false;
	}

	/**
	 * Looks for category 4 items with the given subType and a positive count. potionOrder 0 picks
	 * the lowest value and 1 the highest. Ties keep the earlier item, any other order keeps the
	 * first match, and null is returned when nothing matches.
	 */
	private static Item2 findAlly(final byte specialization) {
		Item2 best = null;
		for (int j = 0; j < Player2.inventory.size(); ++j) {
			final Item2 candidate;
			if ((candidate = (Item2) Player2.inventory.get(j)).category == 4
					&& specialization == candidate.subType
					&& candidate.count > 0
					&& (best == null || Tuning.potionOrder == 0
							&& candidate.value < best.value
							|| Tuning.potionOrder == 1
							&& candidate.value > best.value)) {
				best = candidate;
			}
		}
		return best;
	}

	/**
	 * Training-mode routine, called from update() when gameMode is 3. It forces the training
	 * soft-key commands and sends a ping every 125 frames.
	 */
	public final void updateIdle() {
		if (Game.playScreen.leftCommand != Game.playScreen.trainingLeftCommand
				|| Game.playScreen.rightCommand != Game.playScreen.trainingRightCommand) {
			Game.playScreen.leftCommand = Game.playScreen.trainingLeftCommand;
			Game.playScreen.rightCommand = Game.playScreen.trainingRightCommand;
			this.pendingCommand = null;
		}

		if (Game.frame % 125 == 0) {
			Network.instance().sendTrainingPing((byte) 0);
		}

		// Wander to a random waypoint now and then.
		if ((Game.frame % 75 == 0 || !this.needsRetarget) && Rng.next(3) == 0 && this.state != 2) {
			GameScreen.session.targetX = GameScreen.session.posX;
			GameScreen.session.targetY = GameScreen.session.posY;
			if (GameScreen.session.pathPoints != null) {
				GameScreen.session.extraFlag = 1;
			}
			for (int i = 0; i < 10; ++i) {
				final int pick;
				if ((pick = Rng.next(Player3.waypoints.length)) != Player2.selectedSkill) {
					Player2.selectedSkill = pick;
					break;
				}
			}
			this.pathPoints = Game.tileMap.findPath(Player3.waypoints[Player2.selectedSkill][0],
					Player3.waypoints[Player2.selectedSkill][1], GameScreen.session.posX / GameData.tileSize,
					GameScreen.session.posY / GameData.tileSize, 200, this);
			Player2.aggression = 0;
			this.needsRetarget = true;
		}
		// Once the wander path is used up, auto-attack is switched back on, which records the
		// current position as the anchor.
		if (this.pathPoints == null) {
			Player2.setAttackMode(true);
		}
	}

	/**
	 * Reads the keys each frame. Mode 3 and spawn walks ignore it entirely. Movement and the keys
	 * 6 and 8 apply only while not paused. Slot, soft-key, chat and menu keys are read even when
	 * paused.
	 */
	public final void handleInput() {
		if (GameData.gameMode == 3 || this.spawnMode != 0) {
			return;
		}
		if (!Player2.paused) {
			boolean moved = false;
			// Manual movement needs a live, idle or walking player that has started and has no
			// path; otherwise the velocity is left unchanged.
			if (this.state != 4 && this.state != 2 && this.state != 3 && Player2.started
					&& this.pathPoints == null && this.hp > 0) {
				this.velocityX = 0;
				this.velocityY = 0;
				// The most recently pressed direction wins.
				for (int i = 0; i < 4; ++i) {
					// For example, holding left stamps it 0, and then holding up stamps it 1, so
					// up wins. Releasing up returns to left, and releasing both sets the stamp
					// counter back to 0.
					if (Game.isDirectionHeld(i)) {
						if (this.laneWeights[i] == -1) {
							this.laneWeights[i] = this.attackCounter;
							++this.attackCounter;
						}
					} else {
						this.laneWeights[i] = -1;
					}
				}
				int newest = -1;
				int direction = -1;
				for (int i = 0; i < this.laneWeights.length; ++i) {
					if (this.laneWeights[i] > newest) {
						newest = this.laneWeights[i];
						direction = i;
					}
				}
				if (direction > -1) {
					// Directions 0 and 2 are left and right and also set the facing; 1 and 3 move
					// vertically and use runStep in mode 4.
					switch (direction) {
					case 0:
						this.state = 1;
						this.moveDirection = 0;
						this.velocityX = -this.walkStep;
						this.velocityY = 0;
						break;
					case 1:
						this.state = 1;
						if (GameData.gameMode == 4) {
							this.velocityY = -this.runStep;
						} else {
							this.velocityY = -this.walkStep;
						}
						this.velocityX = 0;
						break;
					case 2:
						this.state = 1;
						this.moveDirection = 2;
						this.velocityX = this.walkStep;
						this.velocityY = 0;
						break;
					case 3:
						this.state = 1;
						if (GameData.gameMode == 4) {
							this.velocityY = this.runStep;
						} else {
							this.velocityY = this.walkStep;
						}
						this.velocityX = 0;
						break;
					default:
						break;
					}
				} else {
					this.attackCounter = 0;
				}
				// Standing still counts idle frames unless the counter is at -1, which means a
				// report was already sent. Moving resets it and turns auto-attack off.
				if (this.velocityX == 0 && this.velocityY == 0) {
					if (this.extraCount != -1) {
						++this.extraCount;
					}
				} else {
					moved = true;
					this.extraCount = 0;
					Player2.setAttackMode(false);
				}
			}
			if (moved) {
				this.currentAction = null;
			}
			if (Game.isKeyPressed(6) && GameScreen.target != null) {
				Game.consumeKey(6);
				if (!Game.tileMap.isSafeZone()) {
					GameScreen.hud.open(2);
				}
			}
			if (Game.isKeyPressed(8)) {
				Game.consumeKey(8);
				Game.playScreen.key8Command.perform();
			}
		}
		// Only one slot key is handled per frame, checked in the order 1, 3, 5, 7, 9 for slots 0
		// to 4.
		if (Game.isKeyPressed(1)) {
			this.useSlot(0);
		} else if (Game.isKeyPressed(3)) {
			this.useSlot(1);
		} else if (Game.isKeyPressed(5)) {
			this.useSlot(2);
		} else if (Game.isKeyPressed(7)) {
			this.useSlot(3);
		} else if (Game.isKeyPressed(9)) {
			this.useSlot(4);
		}
		if (Game.isKeyPressed(10)) {
			Game.consumeKey(10);
			Game.playScreen.key10Command.perform();
		}
		// Keys 12 and 13 act as the soft keys only when online; both key pairs are cleared
		// whenever either key fires.
		if (Game.keys[40] || Game.online && Game.keys[12]) {
			Game.clearKey(40);
			Game.clearKey(12);
			Game.playScreen.leftSoftCommand.perform();
		}
		if (Game.keys[41] || Game.online && Game.keys[13]) {
			Game.clearKey(41);
			Game.clearKey(13);
			Game.playScreen.rightSoftCommand.perform();
		}
		if (Game.isKeyPressed(4)) {
			Game.consumeKey(4);
			if (Game.online) {
				ChatLog.openChat();
			} else {
				this.useSkill((byte) 4);
			}
		}

		// With the menu open, keys 11 to 14 and 16 open the matching action tab, and key 15 runs
		// its own command; only the first pressed key in that order is handled.
		if (Game.isMenuOpen()) {
			if (Game.isKeyPressed(11)) {
				Game.consumeKey(11);
				this.useSkill((byte) 11);
			} else if (Game.isKeyPressed(12)) {
				Game.consumeKey(12);
				this.useSkill((byte) 12);
			} else if (Game.isKeyPressed(13)) {
				Game.consumeKey(13);
				this.useSkill((byte) 13);
			} else if (Game.isKeyPressed(14)) {
				Game.consumeKey(14);
				this.useSkill((byte) 14);
			} else {
				if (Game.isKeyPressed(16)) {
					Game.consumeKey(16);
					this.useSkill((byte) 16);
					return;
				}
				if (Game.isKeyPressed(15)) {
					Game.consumeKey(15);
					Game.playScreen.key15Command.perform();
				}
			}
		}
	}

	/**
	 * Closes any panel, resets motion and input, and then picks the tab: 11 → 0, 16 → 1, 13 → 2,
	 * 14 → 3, 12 → 4, and 4 → 5 only when there are six tabs. Nothing is selected or opened unless
	 * the action screen is the active screen at that point.
	 */
	private void useSkill(final byte b) {
		Network.instance().closePanel();
		Game.menu.setMode((byte) 0);
		Game.actionScreen.setParent(Game.playScreen);
		this.resetMotion();
		Game.clearInput();
		if (Game.activeScreen == Game.actionScreen) {
			if (b == 11) {
				Game.actionScreen.selectedTab = 0;
			} else if (b == 12) {
				Game.actionScreen.selectedTab = 4;
			} else if (b == 13) {
				Game.actionScreen.selectedTab = 2;
			} else if (b == 14) {
				Game.actionScreen.selectedTab = 3;
			} else if (b == 16) {
				Game.actionScreen.selectedTab = 1;
			} else if (b == 4 && Game.actionScreen.tabs.size() == 6) {
				Game.actionScreen.selectedTab = 5;
			}
			Game.actionScreen.refresh();
			Game.actionScreen.openCommand.perform();
		}
	}

	/**
	 * Drops the target once it is a dead team 1 creature or more than attackRange + 60 away, so a
	 * target caught at 140 is kept until 200. A new target is then looked for only when none is
	 * set and the player is not in state 2 or 4.
	 */
	public final void selectTarget(final boolean skipFriendly) {
		if (GameScreen.target != null
				&& (GameScreen.target.team == 1
						&& (GameScreen.target.state == 4 || GameScreen.target.deathDone)
						|| Player3.distance(GameScreen.target.posX, GameScreen.target.posY, this.posX,
								this.posY) > Player2.attackRange + 60)) {
			GameScreen.target = null;
			Game.playScreen.centerCommand = null;
			if (ChatLog.targetLocked) {
				ChatLog.targetLocked = false;
			}
		}
		if (this.state != 2 && this.state != 4) {
			if (GameScreen.target == null) {
				final int count = GameScreen.players.size();
				// Keeps the start index inside the list; with an empty list it becomes -1 and the
				// loop does not run.
				if (this.scanIndex > count - 1) {
					this.scanIndex = count - 1;
				}
				int bestDistance = 1000;
				final int start = this.scanIndex;
				int bestPriority = -1;
				Player3 best = null;
				for (int i = 0; i < count; ++i) {
					final Player3 candidate;
					final int dist;
					if ((dist = Player3.distance((candidate = (Player3) GameScreen.players
							.get((i + start) % count)).posX, candidate.posY, this.posX,
							this.posY)) <= Player2.attackRange) {
						final byte team = candidate.team;
						int priority = -1;
						// Priority by team: 0 → 0, 1 → 1, 3 and 4 → 2, 2 → 3; other teams keep -1.
						switch (team) {
						case 0:
							priority = 0;
							break;
						case 1:
							priority = 1;
							break;
						case 2:
							priority = 3;
							break;
						case 3:
						case 4:
							priority = 2;
							break;
						default:
							break;
						}
						// A higher priority always wins and a nearer candidate wins a tie. For
						// example, a team 1 creature at 100 pixels loses to a team 2 one at 130.
						// With equal distances the first found wins, which is why the scan resumes
						// at scanIndex.
						if (priority >= bestPriority
								&& !isInvalidTarget(candidate)
								&& (candidate.team != 2 || !skipFriendly)
								&& (dist < bestDistance || priority > bestPriority)) {
							best = candidate;
							bestDistance = dist;
							this.scanIndex = (i + start) % count;
							bestPriority = priority;
						}
					}
				}
				if (best != null) {
					GameScreen.target = best;
					if (!Game.online) {
						Game.playScreen.centerCommand = GameScreen.target.infoCommand();
					}
				}
			}
		}
	}

	/**
	 * Returns false for a usable target: not the session, alive (team 0 may be dead), on the map,
	 * not the current target and not team 10. Because the current target counts as invalid,
	 * cycling always moves on to another.
	 */
	private static boolean isInvalidTarget(final Player3 actor) {
		if (actor != GameScreen.session && (actor.state != 4 && !actor.deathDone || actor.team == 0)
				&& !actor.offMap && (GameScreen.target == null || actor != GameScreen.target)
				&& actor.team != 10) {
			return false;
		}
		return true;
	}

	/**
	 * Cycles the target and turns auto-attack off. With tradeState 0 it first looks for team 0
	 * players from the current index onward. It then looks for others from that index and finally
	 * wraps round from 0, taking only candidates closer than attackRange.
	 */
	public final void selectNextTarget() {
		setAttackMode(false);
		if (this.state != 2) {
			int start = -1;
			if (GameScreen.target != null) {
				for (int i = 0; i < GameScreen.players.size(); ++i) {
					if ((Player3) GameScreen.players.get(i) == GameScreen.target) {
						start = i;
						break;
					}
				}
			}
			if (this.tradeState == 0) {
				if (start >= 0) {
					for (int i = start; i < GameScreen.players.size(); ++i) {
						final Player3 candidate;
						if ((candidate = (Player3) GameScreen.players.get(i)).team == 0
								&& !isInvalidTarget(candidate)
								&& Player3.distance(candidate.posX, candidate.posY, this.posX,
										this.posY) < Player2.attackRange) {
							GameScreen.target = candidate;
							if (!Game.online) {
								Game.playScreen.centerCommand = GameScreen.target.infoCommand();
							}
							return;
						}
					}
				} else {
					// With no current target, start is set past the end, so the second pass is
					// skipped and the wrap-round pass scans the whole list.
					start = GameScreen.players.size();
				}
			}
			if (start >= 0) {
				for (int i = start; i < GameScreen.players.size(); ++i) {
					final Player3 candidate;
					if (!isInvalidTarget(candidate = (Player3) GameScreen.players.get(i))
							&& (this.tradeState != 0 || candidate.team != 0)
							&& Player3.distance(candidate.posX, candidate.posY, this.posX,
									this.posY) < Player2.attackRange) {
						GameScreen.target = candidate;
						if (!Game.online) {
							Game.playScreen.centerCommand = GameScreen.target.infoCommand();
						}
						return;
					}
				}
			} else {
				start = GameScreen.players.size();
			}
			for (int i = 0; i < start; ++i) {
				final Player3 candidate;
				if (!isInvalidTarget(candidate = (Player3) GameScreen.players.get(i))
						&& (this.tradeState != 0 || candidate.team != 0)
						&& Player3.distance(candidate.posX, candidate.posY, this.posX,
								this.posY) < Player2.attackRange) {
					GameScreen.target = candidate;
					if (!Game.online) {
						Game.playScreen.centerCommand = GameScreen.target.infoCommand();
					}
					return;
				}
			}
		}
	}

	/**
	 * Picks the closest live, unclaimed team 1 creature strictly within 1.5 times attackRange, for
	 * example 210 pixels for the default 140.
	 */
	private void selectNearest() {
		int bestDistance = Player2.attackRange * 3 / 2;
		Player3 nearest = null;
		for (int i = 0; i < GameScreen.players.size(); ++i) {
			final Player3 candidate;
			final int dist;
			if ((candidate = (Player3) GameScreen.players.get(i)) != null
					&& candidate.state != 4
					&& !candidate.claimed
					&& candidate.team != 10
					&& candidate.team == 1
					&& (dist = Player3.distance(this.posX, this.posY, candidate.posX,
							candidate.posY)) < bestDistance) {
				bestDistance = dist;
				nearest = candidate;
			}
		}
		if (nearest != null) {
			GameScreen.target = nearest;
			this.idleCount = 0;
		} else {
			++this.idleCount;
		}
	}

	public final void useSlot(final int slot) {
		Game.clearInput();
		// While paused, the key is sent as ghost input instead; only the last four presses are
		// kept locally.
		if (Player2.paused) {
			final Shot input;
			(input = new Shot()).key = slot;
			Player2.ghostInput.add(input);
			if (Player2.ghostInput.size() > 4) {
				Player2.ghostInput.removeAt(0);
			}
			Network.instance().sendGhostInput((byte) slot);
			return;
		}
		if (this.state != 2 && this.state != 4 && this.hp > 0) {
			final InventorySlot slotEntry;
			// An item in the slot is used first. A self-cast skill is cast outside safe zones when
			// canUseItem allows it. Otherwise the slot is used as an attack on the current target.
			if ((slotEntry = slotGrid[Player2.activeSet][slot]).item != null) {
				slotEntry.item.use();
			} else if (slotEntry.skill != null
					&& slotEntry.skill.selfCast
					&& !Game.tileMap.isSafeZone()
					&& canUseItem(slotEntry)) {
				this.useSlotItem(slotEntry);
			} else if (GameScreen.target != null) {
				GameScreen.target.attackWithSlot(slot);
			}
		}
	}

	public final void useQuickSlot(final int slot) {
		Game.clearInput();
		if (this.state != 2 && this.state != 4 && this.hp > 0) {
			final InventorySlot slotEntry;
			if ((slotEntry = Player2.quickSlots[slot]) == null) {
				return;
			}
			if (slotEntry.skill != null && !Game.tileMap.isSafeZone() && canUseItem(slotEntry)) {
				this.useSlotItem(slotEntry);
			}
		}
	}

	/**
	 * Only kind 2 skills qualify: target modes 1 and 2 are always allowed, and mode 3 needs an
	 * attackable current target.
	 */
	private boolean canUseItem(final InventorySlot slotEntry) {
		final Item skill;
		if ((skill = Item.get(slotEntry.skill.skillId)).kind == 2) {
			if (skill.targetMode == 1 || skill.targetMode == 2) {
				return true;
			}
			if (skill.targetMode == 3) {
				return this.canAttack(GameScreen.target);
			}
		}
		return false;
	}

	public final void autoUseItem() {
		if (this.state != 4 && this.hp > 0) {
			for (int i = 0; i < slotGrid[0].length; ++i) {
				int n__; int _n;
				_n = n__ = i;
				// Try the third slot first, then the first two.
				if (n__ == 0) {
					n__ = 2;
				} else if (n__ <= 2) {
					n__ = _n - 1;
				}
				final InventorySlot slotEntry = slotGrid[Player2.activeSet][n__];
				final Item skill;
				if (slotEntry.skill != null
						&& Variable.get((skill = Item.get(slotEntry.skill.skillId)).cooldownId)
								.isSet() && this.prevHp >= scaledCost(skill.manaCost)) {
					this.useSlotItem(slotEntry);
					return;
				}
			}
		}
	}

	/**
	 * Returns true only when an action was started. It switches auto-attack on before any check,
	 * so even a failed attempt can set a new anchor. Mode 4 refuses kind 1, and all other modes
	 * refuse kind 4.
	 */
	private boolean useItem(final Item skill) {
		if (skill == null) {
			return false;
		}
		setAttackMode(true);
		if (!Variable.get(skill.cooldownId).isSet()) {
			return false;
		}
		if (GameData.gameMode == 4 && skill.kind == 1 || GameData.gameMode != 4 && skill.kind == 4) {
			ChatLog.addMessage(Strings.skillBlockedText, Fonts.alert);
			return false;
		}
		if (this.prevHp < scaledCost(skill.manaCost)) {
			ChatLog.addMessage(Strings.noManaText, Fonts.alert);
			return false;
		}
		boolean blocked = false;
		// Effect types 1 and 5, or an animation of kind 1, prevent casting; this list is not the
		// same as the one hasBlockingEffect uses.
		for (int i = 0; i < this.effectSpecs.size(); ++i) {
			final Actor2 effect;
			if ((effect = (Effect) this.effectSpecs.get(i)).typeId == 1 || effect.typeId == 5) {
				blocked = true;
				break;
			}
		}
		if (!blocked) {
			for (int i = 0; i < this.animEffects.size(); ++i) {
				final AnimEffect anim;
				if ((anim = (AnimEffect) this.animEffects.get(i)) != null && anim.kind == 1) {
					blocked = true;
					break;
				}
			}
		}
		if (blocked) {
			return false;
		}
		new ObjectList();
		final ObjectList targets = new ObjectList();
		// Non-self skills need a target and add up to maxTargets - 1 attackable creatures of the
		// same team within 120 pixels of it. For example, maxTargets 3 allows the target and two
		// others.
		if (skill.kind != 2) {
			if (GameScreen.target == null) {
				return false;
			}
			targets.add(new SpawnPoint(GameScreen.target.entityId, GameScreen.target.team));
			final byte team = GameScreen.target.team;
			for (int i = 0; i < GameScreen.players.size() && targets.size() < skill.maxTargets; ++i) {
				final Player3 other;
				if ((other = (Player3) GameScreen.players.get(i)).team == team
						&& other != GameScreen.target
						&& this.canAttack(other)
						&& Player3.distance(GameScreen.target.posX, GameScreen.target.posY, other.posX,
								other.posY) <= 120) {
					targets.add(new SpawnPoint(other.entityId, team));
				}
			}
		} else {
			if (skill.targetMode == 1 || skill.targetMode == 2 || skill.targetMode == 2) {
				targets.add(new SpawnPoint(this.entityId, this.team));
			}
			if (GameScreen.target != null
					&& (skill.targetMode == 2 && GameScreen.target.team == 0 || skill.targetMode == 3)) {
				targets.add(new SpawnPoint(GameScreen.target.entityId, GameScreen.target.team));
			}
		}
		// In mode 3 each target is given a preset hit of a tenth of its maximum hp.
		if (GameData.gameMode == 3) {
			for (int i = 0; i < targets.size(); ++i) {
				final SpawnPoint entry;
				final Player3 victim;
				if ((victim = Player3.find((int) (entry = (SpawnPoint) targets.get(i)).entityId,
						entry.team)) != null) {
					entry.setDamage(victim.hpMaxTarget / 10, victim.hp - victim.hpMaxTarget / 10, 0);
				}
			}
		}
		final SkillCast cast;
		if (skill == null) {
			cast = null;
		} else {
			final SkillCast built = new SkillCast(skill.iconId, skill.id);
			if (skill.kind == 2) {
				built.setEffect((byte) 1, (short) 46, (short) 0);
			}
			built.damage = skill.power;
			built.effectTime = skill.duration;
			built.cooldownId = skill.cooldownId;
			built.cost = skill.manaCost;
			built.level = skill.level;
			built.extra = skill.effect;
			cast = built;
		}
		if (cast != null && targets.size() != 0) {
			if (skill.kind == 1 || skill.kind == 4) {
				this.lastTarget = GameScreen.target;
			}
			this.currentAction = new Action(this, targets, cast);
			this.currentAction.startAction();
			// Status 8 marks the new action finished right after it starts.
			if (this.hasStatus((short) 8)) {
				this.currentAction.finished = true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Adds costBonus per mille, truncated. For example, cost 50 with costBonus 200 gives 50 +
	 * 10000/1000 = 60.
	 */
	private static int scaledCost(final int n) {
		return n + n * Player2.costBonus / 1000;
	}

	public final void useTile(final int slot) {
		this.useSlotItem(slotGrid[Player2.activeSet][slot]);
	}

	private void useSlotItem(final InventorySlot slotEntry) {
		if (slotEntry.skill == null) {
			return;
		}
		this.useItem(Item.get(slotEntry.skill.skillId));
	}

	/**
	 * Sets the soft-key commands for the current mode. Mode 3 uses the training commands. A dead
	 * player gets the death command, except in game modes 1, 2, 10 and 11. Otherwise the normal
	 * commands apply. Offline the left key carries the death command and online the centre one
	 * does. GameScreen.mode 1 uses the alternate pair with no centre command.
	 */
	private void syncGameState() {
		if (GameScreen.mode == 0) {
			if (Game.activeScreen == Game.playScreen) {
				if (GameData.gameMode == 3) {
					if (Game.playScreen.leftCommand != Game.playScreen.trainingLeftCommand
							|| Game.playScreen.rightCommand != Game.playScreen.trainingRightCommand) {
						Game.playScreen.leftCommand = Game.playScreen.trainingLeftCommand;
						Game.playScreen.rightCommand = Game.playScreen.trainingRightCommand;
						this.pendingCommand = null;
						return;
					}
				} else if (this.state == 4) {
					final boolean b = GameData.gameMode != 1 && GameData.gameMode != 2 && GameData.gameMode != 10
							&& GameData.gameMode != 11;
					if (b) {
						if (!Game.online) {
							if (Game.playScreen.leftCommand != Game.playScreen.deathCommand) {
								Game.playScreen.leftCommand = Game.playScreen.deathCommand;
								return;
							}
						} else if (Game.playScreen.centerCommand != Game.playScreen.deathCommand) {
							Game.playScreen.centerCommand = Game.playScreen.deathCommand;
							// Online, the death command is converted only on the frame it is first
							// placed on the centre key.
							Game.playScreen.deathCommand = SpriteSheetHit.convert(Game.playScreen.deathCommand, 0);
						}
					}
				} else {
					if (!Game.online) {
						if (Game.playScreen.leftCommand != Game.playScreen.leftSoftCommand) {
							Game.playScreen.leftCommand = Game.playScreen.leftSoftCommand;
						}
						if (Game.playScreen.rightCommand != Game.playScreen.rightSoftCommand) {
							Game.playScreen.rightCommand = Game.playScreen.rightSoftCommand;
						}
					} else if (Game.playScreen.centerCommand == Game.playScreen.deathCommand
							|| Game.playScreen.centerCommand == Game.playScreen.extraCommand) {
						Game.playScreen.centerCommand = null;
					}
				}
			}
		} else if (GameScreen.mode == 1) {
			if (Game.playScreen.leftCommand != Game.playScreen.altLeftCommand) {
				Game.playScreen.leftCommand = Game.playScreen.altLeftCommand;
			}
			if (Game.playScreen.rightCommand != Game.playScreen.altRightCommand) {
				Game.playScreen.rightCommand = Game.playScreen.altRightCommand;
			}
			if (Game.playScreen.centerCommand != null) {
				Game.playScreen.centerCommand = null;
			}
		}
	}

	/**
	 * Checks run in order and the first match decides. Team 1 is attackable unless it is
	 * channeling with the same tradeState, team 2 never is, and guild rules come before tradeState
	 * rules. For example, tradeState 3 against a player of tradeState 2 from another clan returns
	 * true. Under tradeState 1, only ids listed in skillSlots can be attacked.
	 */
	public final boolean canAttack(final Player3 actor) {
		if (actor == null || actor.isDead() || actor.state == 4) {
			return false;
		}
		if (Game.tileMap.isSafeZone()) {
			return false;
		}
		if (actor.team == 1) {
			return !actor.isChanneling() || this.tradeState != actor.tradeState;
		}
		if (actor.team == 2) {
			return false;
		}
		if (this.guild != -1) {
			if (actor.guild == this.guild && actor.owner == this.entityId) {
				return false;
			}
			if ((this.guild == 0 || this.guild == 1) && actor.guild == 2) {
				return true;
			}
			if (this.guild == 2 && actor.guild != -1) {
				return true;
			}
		}
		if (actor.level < 0) {
			return false;
		}
		if (this.tradeState == 0) {
			return true;
		}
		if (actor.tradeState == 0) {
			return true;
		}
		if (actor.tradeState == 1) {
			return true;
		}
		if (this.tradeState == 2 && actor.tradeState >= 0) {
			return true;
		}
		if (this.tradeState == 3) {
			final boolean sameClan = this.monsterData == null ? false
					: actor.monsterData == null ? false
							: this.monsterData.clanId == actor.monsterData.clanId;
			if (!sameClan && actor.tradeState >= 0) {
				return true;
			}
		}
		if (this.tradeState >= 4 && actor.tradeState >= 0 && actor.tradeState != this.tradeState
				&& actor.attackMode != 2 && actor.attackMode != 3) {
			return true;
		}
		if (this.tradeState == 1) {
			for (int i = 0; i < Player2.skillSlots.length; ++i) {
				if (actor.entityId == Player2.skillSlots[i]) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public final void queueAction(final SkillCast cast, final ObjectList targets) {
		// Setting stunTimer to 70 means a position report follows once updateFrame has counted it
		// down to 0.
		this.stunTimer = 70;
		if (GameScreen.feedbackMode == 2) {
			HitFeedback.trigger(false);
		}
		// Count kills towards the requirements of active quests.
		SpawnPoint entry;
		// The loop stops at the first target that is not on team 1. For each killed target, the
		// first unfinished kill requirement for that monster template advances by one in an active
		// quest. The quest chosen is the first of type 1 that matches, or else the last one that
		// matches. Any exception skips that target.
		for (int i = 0; i < targets.size() && (entry = (SpawnPoint) targets.get(i)).team == 1; ++i) {
			if (entry.hp <= 0) {
				try {
					final short id;
					final Monster monster;
					if ((monster = (Monster) Player3.find((int) (id = entry.entityId), (byte) 1)) != null) {
						NameData quest = null;
						boolean done = false;
						for (int j = 0; j < Player2.quests.size() && !done; ++j) {
							final NameData candidate;
							if ((candidate = (NameData) Player2.quests.get(j)).status == 1) {
								for (int k = 0; k < candidate.requirements.size(); ++k) {
									final Requirement requirement;
									if ((requirement = (Requirement) candidate.requirements.get(k)).type == 1
											&& requirement.targetId == monster.templateId
											&& requirement.progress < requirement.required) {
										quest = candidate;
										if (candidate.type == 1) {
											done = true;
										}
										break;
									}
								}
							}
						}
						if (quest != null) {
							for (int j = 0; j < quest.requirements.size(); ++j) {
								final Requirement requirement;
								if ((requirement = (Requirement) quest.requirements.get(j)).type == 1
										&& requirement.targetId == monster.templateId
										&& requirement.progress < requirement.required) {
									++requirement.progress;
									break;
								}
							}
						}
					}
				} catch (Exception ignored) {
				}
			}
		}
		boolean showNew = true;
		// A pending effect of the same type that the session cast earlier takes these targets,
		// instead of a new hit display being shown.
		for (int i = 0; i < GameScreen.effects.size(); ++i) {
			final Actor2 effect;
			if ((effect = (Actor2) GameScreen.effects.get(i)).state == 0
					&& !effect.applied && !effect.cancelled && effect.typeId == cast.typeId
					&& effect.slot == -1 && effect.caster != null
					&& effect.caster == GameScreen.session) {
				effect.setTargets(targets);
				effect.pending = false;
				effect.applied = true;
				showNew = false;
				break;
			}
		}
		Dialogs.showHits(targets, this, showNew);
	}

	/**
	 * A skill takes precedence over an item when both are given; outside mode 4 the checksum is
	 * refreshed after any call.
	 */
	public static void setSlot(final int slot, final SkillCast skill, final Item2 item) {
		if (skill != null) {
			slotGrid[Player2.activeSet][slot].setSkill(skill, skill.cooldown);
		} else if (item != null) {
			slotGrid[Player2.activeSet][slot].setItem(item);
		}
		if (GameData.gameMode != 4) {
			DataChecksum.refresh();
		}
	}

	/**
	 * Online only: rebuilds the quick slots from the skills with order 0 or above and kind 2, in
	 * list order, stopping at six.
	 */
	public static void refreshQuickSlots() {
		if (!Game.online) {
			return;
		}
		if (Player2.skills == null) {
			return;
		}
		if (Player2.quickSlots == null) {
			Player2.quickSlots = new InventorySlot[6];
		}
		for (int i = 0; i < Player2.quickSlots.length; ++i) {
			Player2.quickSlots[i] = null;
		}
		int filled = 0;
		for (int i = 0; i < Player2.skills.size(); ++i) {
			final Item skill;
			if ((skill = (Item) Player2.skills.get(i)).order >= 0 && skill.kind == 2) {
				final SkillCast cast = new SkillCast(skill.iconId, skill.id);
				Player2.quickSlots[filled] = new InventorySlot();
				cast.cooldownId = skill.cooldownId;
				Player2.quickSlots[filled].setSkill(cast, skill.cooldown);
				++filled;
			}
			if (filled == 6) {
				return;
			}
		}
	}

	/**
	 * Starts the cooldown timer with the given id. An unfixed duration is raised by half under
	 * status 8 and then cut by penaltyPct per mille. Every duration is at least 1000. For example,
	 * 4000 under status 8 becomes 6000, and with penaltyPct 100 it becomes 5400; a duration of 800
	 * becomes 1000.
	 */
	public static void setItemPrice(final int id, int duration, final boolean fixed, final byte kind) {
		final Variable cooldown = Variable.get(id);
		if (!fixed) {
			if (GameScreen.session.hasStatus((short) 8)) {
				duration += duration / 2;
			}
			duration -= duration * Player2.penaltyPct / 1000;
		}
		if (duration < 1000) {
			duration = 1000;
		}
		cooldown.updatedAt = Game.clock;
		cooldown.value = duration;
		cooldown.max = duration;
		cooldown.kind = kind;
	}

	public final void reduceCost(final int n) {
		// Pays the scaled cost out of prevHp, the same pool the cost checks compare against.
		this.prevHp -= scaledCost(n);
	}

	/**
	 * Switching on only acts when aggression differs from its default, and then stores the session
	 * position as the anchor. Switching off sets aggression to 0.
	 */
	public static void setAttackMode(final boolean b) {
		if (b) {
			if (Player2.aggression != Player2.aggressionDefault) {
				Player2.aggression = Player2.aggressionDefault;
				Player2.targetX4 = GameScreen.session.posX;
				Player2.targetY4 = GameScreen.session.posY;
			}
		} else if (Player2.aggression >= 1) {
			Player2.aggression = 0;
		}
	}

	private boolean hasStatus(final short kind) {
		for (int i = 0; i < this.effectSpecs.size(); ++i) {
			final Effect effect;
			if ((effect = (Effect) this.effectSpecs.get(i)).typeId == kind) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Effect types 1 and 8, or an animation of kind 1, freeze the player in update().
	 */
	private boolean hasBlockingEffect() {
		for (int i = 0; i < this.effectSpecs.size(); ++i) {
			final Actor2 effect;
			if ((effect = (Effect) this.effectSpecs.get(i)).typeId == 1 || effect.typeId == 8) {
				return true;
			}
		}
		for (int i = 0; i < this.animEffects.size(); ++i) {
			final AnimEffect anim;
			if ((anim = (AnimEffect) this.animEffects.get(i)) != null && anim.kind == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For spawn modes 1 and 3, tries paths of up to 20 steps to points 24 pixels left and then
	 * right of the spawn: 24 below for mode 1 and 48 above for mode 3. If both fail, the player is
	 * placed at the left point.
	 */
	public final void alignTarget() {
		this.targetX = this.posX;
		this.targetY = this.posY;
		if (this.spawnMode == 1) {
			final int leftX = this.spawnX - 24;
			final int leftY = this.spawnY + 24;
			this.pathPoints = Game.tileMap.findPath(leftX / GameData.tileSize, leftY / GameData.tileSize,
					this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
			if (this.pathPoints == null || this.pathPoints.length > 20) {
				final int rightX = this.spawnX + 24;
				final int rightY = this.spawnY + 24;
				this.pathPoints = Game.tileMap.findPath(rightX / GameData.tileSize, rightY / GameData.tileSize,
						this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
			}
			if (this.pathPoints == null || this.pathPoints.length > 20) {
				this.pathPoints = null;
				this.posX = this.spawnX - 24;
				this.posY = this.spawnY + 24;
				return;
			}
		} else if (this.spawnMode == 3) {
			final int leftX = this.spawnX - 24;
			final int leftY = this.spawnY - 48;
			this.pathPoints = Game.tileMap.findPath(leftX / GameData.tileSize, leftY / GameData.tileSize,
					this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
			if (this.pathPoints == null || this.pathPoints.length > 20) {
				final int rightX = this.spawnX + 24;
				final int rightY = this.spawnY - 48;
				this.pathPoints = Game.tileMap.findPath(rightX / GameData.tileSize, rightY / GameData.tileSize,
						this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
			}
			if (this.pathPoints == null || this.pathPoints.length > 20) {
				this.pathPoints = null;
				this.posX = this.spawnX - 24;
				this.posY = this.spawnY - 48;
			}
		}
	}

	/**
	 * Plans a path of up to 20 steps back to the spawn point, or places the player there when no
	 * such path exists.
	 */
	public final void setTargetToPending() {
		this.targetX = this.posX;
		this.targetY = this.posY;
		final int spawnX = this.spawnX;
		final int spawnY = this.spawnY;
		this.pathPoints = Game.tileMap.findPath(spawnX / GameData.tileSize, spawnY / GameData.tileSize,
				this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
		GameScreen.session.extraFlag = 1;
		if (this.pathPoints == null || this.pathPoints.length > 20) {
			this.pathPoints = null;
			this.posX = this.spawnX;
			this.posY = this.spawnY;
		}
	}

	public final void markForRemoval() {
		if (PacketHandler.enabled) {
			Game.sound.resume(Game.sound.track, Game.sound.volume);
		} else {
			Game.sound.play(Game.sound.track, Game.sound.volume);
		}
		this.dropTimer = 0;
	}

	/**
	 * Plans a path of up to 30 steps to a pixel point; targetX and targetY are first set to the
	 * current position, so walking starts from the first path entry.
	 */
	public final void setTarget(final int x, final int y) {
		this.targetX = this.posX;
		this.targetY = this.posY;
		this.pathPoints = Game.tileMap.findPath(x / GameData.tileSize, y / GameData.tileSize,
				this.posX / GameData.tileSize, this.posY / GameData.tileSize, 30, this);
		GameScreen.session.extraFlag = 1;
	}

	/**
	 * Sends every category 7 inventory item, tagged with location 1; syncChest does the same for
	 * the chest with location 2.
	 */
	public static void syncInventory(final byte b) {
		for (int i = 0; i < Player2.inventory.size(); ++i) {
			final Item2 item;
			if ((item = (Item2) Player2.inventory.get(i)).category == 7) {
				Network.instance().sendItemSync((byte) 1, item.templateId, item.category, item.count);
			}
		}
	}

	public static void syncChest(final byte b) {
		for (int i = 0; i < Player2.chest.size(); ++i) {
			final Item2 item;
			if ((item = (Item2) Player2.chest.get(i)).category == 7) {
				Network.instance().sendItemSync((byte) 2, item.templateId, item.category, item.count);
			}
		}
	}

	/**
	 * Sends category 4 items with template ids 44 to 79 inclusive, from the inventory here and
	 * from the chest in syncChestWeapons.
	 */
	public static void syncWeapons() {
		for (int i = 0; i < Player2.inventory.size(); ++i) {
			final Item2 item;
			if ((item = (Item2) Player2.inventory.get(i)).category == 4
					&& item.templateId >= 44
					&& item.templateId <= 79) {
				Network.instance().sendItemSync((byte) 1, item.templateId, item.category, item.count);
			}
		}
	}

	public static void syncChestWeapons() {
		for (int i = 0; i < Player2.chest.size(); ++i) {
			final Item2 item;
			if ((item = (Item2) Player2.chest.get(i)).category == 4
					&& item.templateId >= 44
					&& item.templateId <= 79) {
				Network.instance().sendItemSync((byte) 2, item.templateId, item.category, item.count);
			}
		}
	}

	@Override
	public final void resetMotion() {
		// Clearing the press stamps makes keys still held down count as new presses afterwards.
		this.laneWeights = new int[] { -1, -1, -1, -1 };
		super.resetMotion();
	}

	/**
	 * Counts stunTimer down to 0, which is the value that triggers the next position report. It
	 * wraps frameIndex back to 0 past the table's end, and pause holds frame 0.
	 */
	public final void updateFrame() {
		if (this.stunTimer > 0) {
			--this.stunTimer;
		}
		if (this.frameIndex > this.frameTable.length - 1) {
			this.frameIndex = 0;
		}
		if (Player2.paused) {
			this.frameIndex = 0;
		}
		this.currentFrame = this.frameTable[this.frameIndex];
	}

	public static void updatePenalty() {
		// Without a party, extraPct is dropped, so the cooldown cut comes from bonusPct alone.
		if (Player2.party.size() == 0) {
			Player2.extraPct = 0;
		}
		Player2.penaltyPct = (short) (Player2.extraPct + Player2.bonusPct);
	}

	public final void updateTimers() {
		final int elapsed;
		// Each call takes at most one second off safeTimer. Advancing lastSafeTime by 1000 rather
		// than to the clock lets a lag catch up over several calls; for example, 3500 ms behind
		// takes three calls.
		if (this.safeTimer > 0 && (elapsed = (int) (Game.clock - this.lastSafeTime)) > 1000) {
			--this.safeTimer;
			this.lastSafeTime += 1000L;
		}
	}

	/**
	 * Steps any current action once, then sends a self-targeted cast carrying the current hp
	 * through dispatchAction.
	 */
	public final void castSkill(final byte b, final short n, final short n2) {
		if (this.currentAction != null) {
			this.currentAction.stepAction();
		}
		final ObjectList targets = new ObjectList();
		final SpawnPoint self;
		(self = new SpawnPoint(this.entityId, this.team)).setDamage(0, this.hp, 0);
		targets.add(self);
		final SkillCast cast;
		(cast = new SkillCast((short) -1, n)).setEffect(b, n, n2);
		this.dispatchAction(cast, targets);
	}

	/**
	 * Removes any buff of the same type and marks its matching category 9 log entries expired;
	 * stepping i back rechecks the index after removal. The new buff is applied and logged with a
	 * fixed cooldown, which skips the penalty but keeps the 1000 minimum.
	 */
	public final void pickUp(final BuffEffect buff) {
		for (int i = 0; i < this.buffs.size(); ++i) {
			final BuffEffect existing;
			if ((existing = (BuffEffect) this.buffs.get(i)).typeId == buff.typeId) {
				this.buffs.removeAt(i);
				final short typeId = buff.typeId;
				for (int j = 0; j < ChatLog.messages.size(); ++j) {
					final Item2 item;
					if ((item = (Item2) ChatLog.messages.get(j)).category == 9 && item.templateId == typeId) {
						item.expired = true;
					}
				}
				--i;
			}
		}
		buff.apply(this);
		this.buffs.add(buff);
		final Item2 summon;
		ChatLog.add(summon = new Summon(buff.iconId, buff.typeId, 1000));
		setItemPrice(summon.cooldownId, buff.duration, true, (byte) 0);
	}

	/**
	 * Sets every static field to zero, false or null, which is not the same as the defaults in
	 * cinitclone. For example, started, canUseSkills and canUseItems become false and attackRange
	 * becomes 0. The lists are left null, so code that reads them needs cinitclone to run again
	 * first.
	 */
	public static void clears() {
		Player2.started = false;
		Player2.paused = false;
		Player2.aggression = 0;
		Player2.activeSet = 0;
		Player2.autoAttack = 0;
		Player2.aggressionDefault = 0;
		Player2.autoMode = 0;
		Player2.mode = 0;
		Player2.attackRange = 0;
		Player2.maxRange = 0;
		Player2.maxLevel = 0;
		Player2.level2 = 0;
		Player2.inventory = null;
		Player2.chest = null;
		Player2.clanInventory = null;
		Player2.maxLevelAttributes = null;
		Player2.skillSlots = null;
		Player2.pendingRoute = null;
		Player2.hotkeys = null;
		Player2.slotFlags = null;
		Player2.slotGrid = null;
		Player2.quickSlots = null;
		Player2.statusEffects = null;
		Player2.npcList = null;
		Player2.skillLevels2 = null;
		Player2.skills = null;
		Player2.quests = null;
		Player2.ghostInput = null;
		Player2.uniforms = null;
		Player2.tradeMode = 0;
		Player2.maxCount = 0;
		Player2.flagF = 0;
		Player2.lastMessage = null;
		Player2.logText = null;
		Player2.dialogOpen = false;
		Player2.selectedItem = 0;
		Player2.selectedSlot = 0;
		Player2.currentQuest = null;
		Player2.guiPanels = null;
		Player2.selectedSkill = 0;
		Player2.inventoryLimit = 0;
		Player2.chestLimit = 0;
		Player2.prevTargetX = 0;
		Player2.prevTargetY = 0;
		Player2.armor = 0;
		Player2.shield = 0;
		Player2.resist = 0;
		Player2.absorb = 0;
		Player2.rage = 0;
		Player2.boost = 0;
		Player2.party = null;
		Player2.friendList = null;
		Player2.events = null;
		Player2.timerFired = false;
		Player2.timerCount = 0;
		Player2.requiredLevels = null;
		Player2.labels = null;
		Player2.canUseSkills = false;
		Player2.canUseItems = false;
		Player2.targetX4 = 0;
		Player2.targetY4 = 0;
		Player2.seekingTarget = false;
		Player2.seekRange = 0;
		Player2.bonusPct = 0;
		Player2.extraPct = 0;
		Player2.penaltyPct = 0;
		Player2.timeoutCounter = 0;
		Player2.costBonus = 0;
		Player2.companion = null;
		Player2.laneChangeRequested = false;
		Player2.aiMode = 0;
		Player2.inventoryFull = false;
		Player2.nextSlot = 0;
		Player2.lastDistance = 0;
		Player2.gameTime = 0L;
		Player2.timeStep = 0L;
		Player2.deathState = 0;
		Player2.stateTicks = 0;
	}
}
