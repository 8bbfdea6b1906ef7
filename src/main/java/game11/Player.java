/*
 * Holds the state and per-tick behaviour of the locally controlled character, most of it in static
 * fields shared with the rest of the game and some in instance fields of the one player object.
 * update is the main tick: it applies effects and immobilisation, handles death, walks the current
 * path node by node, sends the position to the server, then runs automatic potions, auto fight
 * with a leash around an anchor point, automatic pickup, status timers, the displayed clock and a
 * staged walk back to the anchor. handleInput turns held arrow keys into velocity and number keys
 * into hotbar use, and useSlot, useFirstReadySkill and the auto fight path all end in castItem or
 * requestSkill. updateMove, updateSailing and updateTravel are separate ticks for lane runs,
 * sailing and travel behind a copied party leader. cinitclone builds the statics and clears sets
 * them to zero or null, so the lists must be built again before any tick touches them.
 */
package game11;

import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;

public final class Player extends Walker {
	
	/**
	 * Gates position sending: update sends only while this is true, and the first tick with no
	 * path sets it and copies the current position into lastSentX and lastSentY; handleInput also
	 * needs it before arrow keys move the player.
	 */
	public static boolean firstTick;
	/**
	 * While set, arrow movement, the name label and all automatic actions are off, hotbar keys go
	 * into ghostInput and out through sendGhostKey, and updateFrame holds frame 0.
	 */
	public static boolean disabled;
	public static byte fightMode; // 0: off, 1: auto fight, 2: auto fight with a fixed slot
	public static byte slot; // Hotbar page
	/**
	 * A value of 1 enables the preset casts from SkillPresets, tried on ticks where tick % 5 == 1.
	 */
	public static byte state;
	/**
	 * The fight mode setFollowMode(true) switches to; stage 5 of the anchor walk keeps retrying
	 * until fightMode equals it again.
	 */
	public static byte defaultMode;
	/**
	 * When nonzero, a dead player sends a revive request each time deathTimer has counted down
	 * from 100.
	 */
	public static byte autoMode;
	public static byte lastTarget;
	private int searchMisses;
	/**
	 * Pixel radius for auto targeting, cycling and pickup; the focus is dropped beyond attackRange
	 * + 60 and targetNearestMonster searches up to 1.5 times it, so 140 gives 200 and 210.
	 */
	public static int attackRange;
	public static int bonusRange;
	public static int maxSlots;
	public static int frameCount2;
	/**
	 * Carried items as Actor entries; findPotion, the full-bag check, collectItems, restoreItems
	 * and refreshBag all read it.
	 */
	public static ObjectList inventory;
	/**
	 * Stored items as Actor entries, sent out by collectBank and collectBankPotions with action 2.
	 */
	public static ObjectList chest;
	public static ObjectList clanInventory;
	public static ObjectList maxLevelAttri;
	/**
	 * In pkMode 1 isValidTarget compares target character ids with these entries; update replaces
	 * the array with a copy of pendingCooldowns whenever that is set.
	 */
	public static short[] skillCooldowns;
	/**
	 * Staged array that the next update copies into skillCooldowns and then sets back to null, so
	 * a value is taken only once.
	 */
	public static short[] pendingCooldowns;
	public static byte[] skillLevels;
	public static byte[] skillFlags;
	/**
	 * Hotbar pages of cells, built by the constructor as 2 pages of 6; slot picks the page that
	 * keys and auto fight use.
	 */
	public static TileCell[][] itemSlots;
	/**
	 * Six touch-mode cells, filled with skills by refreshSlots and used by useQuickSlot; unfilled
	 * entries stay null.
	 */
	public static TileCell[] quickSlots;
	/**
	 * Status timers keyed by string, each a Variable whose remaining time update counts down from
	 * real elapsed time.
	 */
	public static StatusTable statusMap;
	public static Slot[] buffSlots;
	public static short[] buffCooldowns;
	public static ObjectList skillList;
	public static ObjectList questList;
	/**
	 * The last four hotbar keys pressed while disabled; useSlot drops the oldest once a fifth
	 * arrives.
	 */
	public static ObjectList ghostInput;
	public static ObjectList uniform;
	public static byte vipFlag;
	public static byte tempFlag;
	public static byte chatMode;
	public static String statusText;
	public static String hint;
	public static boolean dead;
	public static short sellIndex;
	public static short selectedIndex;
	public static PotionQuestData pendingIndex;
	public static VisibleEntry[] visibleRange;
	/**
	 * Index into Fighter.waypoints of the demo walk's current goal; updateDemoWalk tries to pick a
	 * different one each time.
	 */
	public static int pickRange;
	/**
	 * Inventory size at which the 200-tick check marks the bag as full (40 after cinitclone).
	 */
	public static int lastIndex;
	public static int stepLimit;
	public static int pendingId;
	public static int pendingSubId;
	public static short attributePoints;
	public static short skillPoints;
	public static short attackBonus;
	public static short defenseBonus;
	public static short hitBonus;
	public static short evadeBonus;
	public static ObjectList partyList;
	public static ObjectList friendList;
	public static ObjectList eventList;
	/**
	 * Becomes true once warmupTicks has passed 60 updates and then stays true until clears.
	 */
	private static boolean warmedUp;
	private static int warmupTicks;
	/**
	 * Two rows of seven values; cinitclone fills row 0 with 0, 2, 3, 4, 10, 11, 14 and leaves row
	 * 1 all zero.
	 */
	public static int[][] skillTable;
	public static String[] slotNames;
	public static boolean canMove;
	public static boolean canAttack;
	/**
	 * Point the auto fight is leashed to, set from the player's position by setFollowMode(true)
	 * whenever the mode changes; the stage machine treats it as unset unless both coordinates are
	 * nonzero.
	 */
	public static int fightAnchorX;
	public static int fightAnchorY;
	private static boolean returning; // Walking back to the anchor point (fightAnchorX, fightAnchorY)
	/**
	 * Distance from the anchor beyond which auto fight starts walking back, with looser rules at
	 * leashRange + 100 and leashRange + 200.
	 */
	private static int leashRange;
	public static short baseBonus;
	public static short extraBonus;
	/**
	 * Cooldown cut in thousandths, rebuilt by updateBonus as baseBonus + extraBonus and applied in
	 * setCooldown.
	 */
	private static short cooldownReduction;
	/**
	 * Ticks left before the next automatic revive request; counts down only while dead with
	 * autoMode on.
	 */
	private static short deathTimer;
	/**
	 * Surcharge on mana costs in thousandths, added by scaleCost.
	 */
	public static short levelBonus;
	/**
	 * Avatar drawn under the player by drawAll; updateTravel builds it as a copy of the party
	 * leader.
	 */
	public static Avatar pet;
	/**
	 * Lane 0 to 3 the mount should be on; lastLane is the lane it is on or shifting into, and a
	 * difference between the two starts a shift.
	 */
	public int lane;
	public int lastLane;
	/**
	 * Ticks left of a lane shift; 6 ticks at 4 px each move exactly the 24 px between lanes.
	 */
	private int laneShiftTicks;
	/**
	 * Ticks after a lane change before a random change may happen again; set to 50 by each change.
	 */
	private int laneCooldown;
	public int idleCount;
	/**
	 * Behaviour on lane runs: 0 and 2 dodge obstacles by turning, 1 stops and backs out, and only
	 * 0 also changes lane at random.
	 */
	public int aiMode;
	/**
	 * Set when an obstacle is ahead in the target lane; the next updateMove moves the target lane
	 * one step and clears it.
	 */
	public static boolean turning;
	/**
	 * Stage of the lane run and sailing sequence; updateMove and updateSailing move it through 0,
	 * 1, 2, 11, 12 and 22 and send voyage events on the way.
	 */
	public static int phase;
	/**
	 * Movement style in updateTravel: 2 falls with velY growing up to 10 and no steering, the
	 * others steer with stepToTarget.
	 */
	public int actionState;
	public Actor hpPotion;
	public Actor mpPotion;
	/**
	 * Ticks since the cached HP potion was looked up; at 500 the inventory is searched again even
	 * if it still has stock.
	 */
	private int hpPotionTicks;
	private int mpPotionTicks;
	/**
	 * Set by the 200-tick check once the bag holds lastIndex items; afterwards that check shows
	 * the full-bag message and skips pickup, and type 3 drops are no longer picked up.
	 */
	public static boolean hasWaited;
	public boolean pathed;
	private int keyPressOrder;
	private int[] keyPressRank;
	/**
	 * Index where findNearestTarget starts its wrap-around scan, kept at the last chosen target so
	 * ties rotate.
	 */
	private int targetCursor;
	/**
	 * Time of the last auto fight skill; the next one waits until more than 1000 ms have passed.
	 */
	private long lastSkillTime;
	public static int skillCursor;
	/**
	 * Focus at the time of the last kind 1 or 4 cast; auto fight only reconsiders the leash once
	 * the focus differs from it.
	 */
	private Fighter lastAttackTarget;
	/**
	 * Checks spent walking back to the anchor; past 200 the return is given up.
	 */
	private int returnTicks;
	/** Path of packed tiles (x high byte, y low byte) being walked, and the next node */
	public short[] path;
	public int pathIndex;
	public int pathOffsetX;
	public int pathOffsetY;
	/** Door being walked through: transitionType 1 below it, 3 above it */
	public int doorX;
	public int doorY;
	public byte doorState;
	public byte transitionType;
	/**
	 * While set, update steps straight towards targetX and targetY, drops any path, and clears the
	 * flag once both axes are within moveSpeed.
	 */
	public boolean forcedMove;
	/**
	 * Resend timer: -1 idle, set to 70 by onAttacked, counted down in updateFrame; reaching 0
	 * forces a position send in update, which sets it back to -1.
	 */
	public int syncTimer = -1;
	/**
	 * Ticks with no arrow movement; above 20 it forces a position send and becomes -1, which stops
	 * the count until a key moves the player again.
	 */
	public int stillTicks;
	public int lastSentX;
	public int lastSentY;
	/**
	 * Time from the server that the displayed clock slews down to.
	 */
	public long serverClock;
	public int drawOffsetX;
	public ObjectList summons = new ObjectList();
	public Fighter interaction;
	/**
	 * Seconds left on the party countdown, stepped by updateTimer against partyTimerStart.
	 */
	public int partyTimer;
	public long partyTimerStart;
	/**
	 * Update ticks spent at zero hp before die is called at 40.
	 */
	public long deathTicks;
	public String commandHint;
	/**
	 * Ticks a cast stays blocked after an immobilising effect cancels it; castFlash is set to 20
	 * only when a new block starts.
	 */
	public int castTimer;
	public int castFlash;
	/**
	 * Where the corpse image is drawn when dead and not in ghost form.
	 */
	public int corpseX;
	public int corpseY;
	public int corpseHeight;
	/**
	 * Facing forced on every tick while effect 1 is active.
	 */
	public int defaultFacing = 2;
	public int titleId;
	public int rankPoints;
	public int honorPoints;
	public int[] partColors;
	public int[] frameSequence = {0};
	public int currentFrame;
	public boolean frameDelay;
	/**
	 * Last measured distance from the anchor, computed by the leash check.
	 */
	private static int anchorDistance;
	/**
	 * Displayed clock; when ahead of serverClock it steps down in chunks rather than jumping.
	 */
	public static long clock;
	private static long clockStep;
	/**
	 * Anchor walk stage: 0 decides, 1 finds a path, 2 walks it, 5 keeps auto fight running, and 3,
	 * 4 and 6 are idle.
	 */
	public static byte stage;
	private static int stageTicks;
	/** Hotbar restore once the map is loaded: 1 items, 2 skills, 3 both */
	public static byte restoreMode;
	/**
	 * Enable automatic HP and MP potions; the thresholds are percentages read from Settings.
	 */
	public static boolean autoHp;
	public static boolean autoMp;
	public static byte clanState;
	public static byte tradeLevel;
	public static String countdownText;
	public static ObjectList queue;
	public byte acceptParty;
	public byte acceptTrade;
	public static boolean hasNewItems;
	public static boolean overlayOn;
	public static int overlayLevel;
	public static boolean eyesClosed;
	public static boolean started;
	public static boolean showNames;
	public static boolean showHealthBars;
	public static boolean isAutoWalking;
	public static int zoomLevel;
	public static int viewMode;
	public static int cycle;
	public static int targetState;
	public static int travelStartX;
	public static int guildRank;
	public static int bonusSpeed;
	public static int bonusKind;
	public static int bonusCrit;
	public static long lastActionTime;
	public static Object pendingTrade;
	public static short[] questIds;
	public static short[] markedIds;
	public static short[] enemyIds;
	public static ObjectList markedNames;
	public static ObjectList blacklist;
	public static ObjectList applicants;
	public static ObjectList previewItems;
	public static ObjectList localData;
	public static NpcDef[] items = new NpcDef[8];
	public short str;
	public short agi;
	public short vit;
	public short luk;
	public byte cls;
	public int maxExp;
	public long goldValue;
	public int cashValue;
	public int honorValue;
	public int coins;
	public int[] stats = new int[2];
	public short defaultUnit;
	public short currentUnit;
	public short[] skillIds;
	public int index;
	public int bodyColor;
	public boolean loaded;
	public boolean autoMove;
	public Object pendingDialog;
	public ObjectList equipped = new ObjectList();
	public Hashtable equipMap = new Hashtable();
	/** The three bays of the own character's info, -1 where none */
	public short[] bays = {-1, -1, -1};
	
	static {
		// Registers class id 21 and then builds all statics, so they exist before any Player is
		// constructed.
		Static.regClass(21);
		cinitclone();
	}
	
	/**
	 * Sets every static to its starting value and builds new empty lists, so calling it again
	 * drops any inventory, quests or party held before.
	 */
	public static void cinitclone() {
		firstTick = true;
		disabled = false;
		fightMode = 0;
		slot = 0;
		state = 0;
		defaultMode = 1;
		autoMode = 0;
		lastTarget = -1;
		attackRange = 140;
		maxSlots = 10;
		frameCount2 = 0;
		inventory = new ObjectList("Player.vecInventory");
		chest = new ObjectList("Player.vecChest");
		clanInventory = new ObjectList("Player.vecInvenClan");
		maxLevelAttri = new ObjectList("Player.vecMaxLevelAttri");
		skillCooldowns = new short[5];
		skillLevels = new byte[4];
		skillFlags = new byte[4];
		statusMap = new StatusTable();
		buffSlots = new Slot[5];
		skillList = new ObjectList("Player.vecListSkill");
		questList = new ObjectList("Player.vecQuest");
		ghostInput = new ObjectList("Player.vecGhostInput");
		uniform = new ObjectList("Player.vecUniform");
		vipFlag = 0;
		tempFlag = 10;
		statusText = "";
		hint = "";
		dead = false;
		sellIndex = 0;
		selectedIndex = -1;
		pendingIndex = null;
		visibleRange = new VisibleEntry[2];
		pickRange = 0;
		lastIndex = 40;
		stepLimit = 10;
		pendingId = -1;
		pendingSubId = -1;
		attributePoints = 0;
		skillPoints = 0;
		attackBonus = 0;
		defenseBonus = 0;
		hitBonus = 0;
		evadeBonus = 0;
		partyList = new ObjectList("Player.vecParty");
		friendList = new ObjectList("Player.vecFriendList");
		eventList = new ObjectList("Player.vecEvent");
		// Builds skillTable as two rows of seven ints, row 0 as 0, 2, 3, 4, 10, 11, 14 and row 1
		// zeros.
		int[][] table = new int[2][];
		int[] firstRow = new int[7];
		firstRow[1] = 2;
		firstRow[2] = 3;
		firstRow[3] = 4;
		firstRow[4] = 10;
		firstRow[5] = 11;
		firstRow[6] = 14;
		table[0] = firstRow;
		table[1] = new int[7];
		skillTable = table;
		slotNames = new String[] {"", "", "", "", "", ""};
		canMove = true;
		canAttack = true;
		returning = false;
		leashRange = 200;
		baseBonus = 0;
		extraBonus = 0;
		cooldownReduction = 0;
		deathTimer = 100;
		levelBonus = 0;
		pet = null;
		turning = false;
		phase = 0;
		hasWaited = false;
		skillCursor = 0;
		anchorDistance = 0;
		stage = 0;
		stageTicks = 0;
		restoreMode = 3;
		autoHp = false;
		autoMp = false;
		clanState = 0;
		tradeLevel = 0;
		countdownText = "";
		queue = new ObjectList("Player.vecQueue");
		questIds = new short[0];
		markedIds = new short[0];
		enemyIds = new short[0];
		markedNames = new ObjectList("Player.vecMarkedNames");
		blacklist = new ObjectList("Player.vecBlacklist");
		applicants = new ObjectList("Player.vecApplicants");
		previewItems = new ObjectList("Player.vecPreviewItems");
		localData = new ObjectList("Player.vecLocalData");
	}
	
	/**
	 * itemSlots and quickSlots are static, so each new Player replaces the shared hotbar with
	 * empty cells; the player starts at the screen centre with 100 of 100 hp and mp.
	 */
	public Player() {
		this.lane = 2;
		this.lastLane = 2;
		this.laneShiftTicks = 0;
		this.laneCooldown = 0;
		this.idleCount = 0;
		this.aiMode = 0;
		this.actionState = 0;
		this.hpPotionTicks = 0;
		this.mpPotionTicks = 0;
		this.pathed = false;
		this.keyPressOrder = 0;
		// One entry per arrow key, -1 while the key is up; handleInput stores the press order
		// here.
		this.keyPressRank = new int[] {-1, -1, -1, -1};
		this.targetCursor = 0;
		this.lastSkillTime = 0L;
		this.lastAttackTarget = null;
		this.returnTicks = 0;
		this.frameWidth = 52;
		this.frameHeight = 26;
		// Walking speed on foot, the speed a dismount goes back to.
		this.setSpeed(7, 7);
		this.setTile(7, 7);
		this.posX = Layout.screenWidth / 2;
		this.posY = Layout.screenHeight / 2;
		this.hp = 100;
		this.mp = 100;
		this.maxHp = 100;
		this.maxMp = 100;
		this.rankPoints = 0;
		this.honorPoints = 0;
		this.mode = 0;
		// Two pages of six cells each; quickSlots starts as six nulls until refreshSlots fills it.
		itemSlots = new TileCell[2][];
		quickSlots = new TileCell[6];
		// Set up item slots
		for (int i = 0; i < itemSlots.length; i++) {
			itemSlots[i] = new TileCell[6];
			for (int j = 0; j < itemSlots[i].length; j++) {
				itemSlots[i][j] = new TileCell();
			}
		}
		this.parts = new short[] {4, 5, 6, 7};
		this.partColors = new int[2];
		this.titleId = 0;
	}
	
	/**
	 * Nothing is drawn in view mode 1; a dead player shows as a corpse image or, in ghost form, as
	 * the ghost sprite, and any other mode draws the normal character.
	 */
	public final void paint(Graphics g) {
		if(GameScreen.viewMode == 1) {
			return;
		}
		if(this.mode == 4) {
			if(!this.ghostForm) {
				g.drawImage(Fighter.bodyImage, this.corpseX + 1, this.corpseY, Graphics.HCENTER | Graphics.VCENTER);
				this.drawName(g, (byte) 0, 0);
			} else {
				if(GameData.mapType != 4) {
					this.drawShadow(g, this.posX);
				}
				// The ghost frame advances once per 5 frameIndex steps and wraps at frameCount;
				// its drawn height grows by bobStep / 10, so a bobStep of 20 adds 2 px.
				g.drawRegion(Assets.ghostSprite.image, 0, this.frameIndex / 5 % Assets.ghostSprite.frameCount * Assets.ghostSprite.frameHeight, Assets.ghostSprite.frameWidth, Assets.ghostSprite.frameHeight - 2 + this.bobStep / 10, 0, this.posX - 4, this.posY - this.jumpHeight, Graphics.BOTTOM | Graphics.LEFT);
			}
		} else {
			this.paintCharacter(g, 0);
		}
		if(!Player.disabled && GameScreen.statusMode != 1) {
			this.drawName(g, (byte) 0, 0);
		}
		// Debug label with the pixel position, drawn 5 px below the player.
		if(GameScreen.showCoordinates) {
			Fonts.small.drawString(g, new StringBuffer(String.valueOf(this.posX)).append(" - ").append(this.posY).toString(), this.posX, this.posY + 5, 2);
		}
	}
	
	/**
	 * Draw order from back to front: back effects, pet body and its layer 0, shadow, back buffs,
	 * body, the other entries of vecPlayers, name, pet layer 1, front buffs and front effects.
	 */
	public final void drawAll(Graphics g) {
		this.drawEffectsBack(g);
		// On a pet at ground level the body bobs with bobStep and ignores elevation.
		int offsetY = this.posY - this.jumpHeight;
		if(pet != null) {
			pet.paintBody(g);
			if(this.jumpHeight == 0) {
				offsetY = this.posY - this.bobStep / 10;
			}
			pet.paintLayer(g, 0);
		} else if(!this.hiding) {
			this.drawShadow(g, this.posX - this.drawOffsetX);
		}
		if(!this.hiding) {
			this.drawBuffsBack(g, this.posX - this.drawOffsetX, offsetY);
			this.drawBody(g, this.posX - this.drawOffsetX, offsetY);
			// Every other entry of vecPlayers is drawn with the player's facing, stepped 7 px
			// apart to the right; with three entries the first other one found from the end sits
			// 21 px right, the next 14 px.
			int followerSlot = GameScreen.vecPlayers.size();
			for(int i = GameScreen.vecPlayers.size() - 1; i >= 0; i--) {
				Fighter other;
				if((other = (Fighter) GameScreen.vecPlayers.get(i)) != this) {
					other.facing = this.facing;
					other.drawBody(g, this.posX - this.drawOffsetX + followerSlot * 7, offsetY);
					followerSlot--;
				}
			}
			this.drawName(g, (byte) 0, 0);
		}
		if(pet != null) {
			pet.paintLayer(g, 1);
		}
		if(!this.hiding) {
			this.drawBuffsFront(g, this.posX - this.drawOffsetX, offsetY);
			this.drawEffectsFront(g);
		}
	}
	
	/**
	 * Order matters: movement and the path step run before the position send, and the stage
	 * machine and super.update run last so they see this tick's position.
	 */
	public final void update() {
		int i, j;
		// A door walk lasts until its path is used up; updateTransition then clears
		// transitionType.
		if(this.transitionType != 0) {
			this.updateTransition();
		}
		this.updateEffects();
		// An immobilising effect stops movement, ends walking, cancels any running action, drops
		// the path and, for effect 1, forces defaultFacing.
		if(this.isImmobilized()) {
			this.velX = 0;
			this.velY = 0;
			if(this.mode == 1) {
				this.mode = 0;
			}
			if(this.currentAction != null) {
				if(this.currentAction.done) {
					this.currentAction = null;
				} else {
					this.currentAction.cancel();
					// castFlash restarts only when no block was running; castTimer restarts at 150
					// on every cancel.
					if(this.castTimer <= 0) {
						this.castFlash = 20;
					}
					this.castTimer = 150;
				}
			}
			if(this.path != null) {
				this.path = null;
			}
			if(this.hasEffect((short) 1)) {
				this.facing = this.defaultFacing;
			}
		}
		this.updateStatus();
		// Free movement from velocity is skipped in mode 2 and during a forced move.
		if(this.mode != 2 && !this.forcedMove) {
			this.stepMovement(true);
		}
		if(GameData.mapType == 3) {
			this.updateDemoWalk();
		}
		
		// Check if player is dead
		if(this.hp <= 0) {
			this.hp = 0;
			this.mp = 0;
			// These steps run on each tick at zero hp until die switches mode to 4; auto fight is
			// turned off, picked items are cleared and die is called on the 40th tick.
			if(this.mode != 4) {
				if(this.interaction != null) {
					this.interaction = null;
				}
				if(this.currentAction != null) {
					this.currentAction.done = true;
				}
				if(this.path != null) {
					this.path = null;
				}
				setFollowMode(false);
				GameWorld.activeItems.clear();
				this.updateCommands();
				this.deathTicks += 1L;
				if(this.deathTicks >= 40L) {
					this.die(null);
				}
			}
			// The revive countdown runs in mode 4 too: 100 decrements then a send, so one request
			// every 101 ticks while dead with autoMode on.
			if(Player.autoMode != 0) {
				if(Player.deathTimer <= 0) {
					ClientState.getInstance().sendRevive((byte) 1);
					Player.deathTimer = 100;
				} else {
					Player.deathTimer--;
				}
			}
		}
		// A node counts as reached once both axes are within moveSpeed; the path is cleared only
		// after the last node has been reached.
		if(this.path != null) {
			if(Rand.abs(this.posX - this.targetX) <= this.moveSpeed && Rand.abs(this.posY - this.targetY) <= this.moveSpeed) { // Take the next node in the path
				if(this.pathIndex > this.path.length - 1) { // Stop pathfinding if finished
					this.pathIndex = 0;
					this.path = null;
					this.pathOffsetX = 0;
					this.pathOffsetY = 0;
				} else { // If still there are more nodes in the path
					// Each node packs the tile x in the high byte and tile y in the low byte; node
					// 0x0A05 with a tileSize of 24 gives tile (10, 5) and target centre (252,
					// 132).
					byte tileX = (byte) (this.path[this.pathIndex] >> 8);
					byte tileY = (byte) this.path[this.pathIndex];
					this.targetX = tileX * GameData.tileSize + GameData.tileSize / 2;
					this.targetY = tileY * GameData.tileSize + GameData.tileSize / 2;
					this.pathIndex++;
				}
			}
			this.moveToTarget();
		} else {
			if(!Player.firstTick) {
				Player.firstTick = true;
				this.lastSentX = this.posX; // Update last position of player
				this.lastSentY = this.posY;
			}
		}
		// A send is due after 50 px of travel, more than 20 still ticks or an expired syncTimer;
		// lastSent is updated even when the send itself is suppressed below.
		if(Fighter.distance(this.lastSentX, this.lastSentY, this.posX, this.posY) >= 50 || this.stillTicks > 20 || this.syncTimer == 0) {
			this.lastSentX = this.posX; // Update last position of player
			this.lastSentY = this.posY;
			if(this.stillTicks > 20) {
				this.stillTicks = -1;
			}
			// A value of -1 marks that the syncTimer expiry has been handled. onAttacked sets it
			// to 70 again.
			if(this.syncTimer == 0) {
				this.syncTimer = -1;
			}
			// No position goes out before firstTick, while immobilised, on map type 3 or during a
			// door walk.
			if(Player.firstTick && !this.isImmobilized() && GameData.mapType != 3 && this.transitionType == 0) {
				ClientState.getInstance().sendPosition((short) this.posX, (short) this.posY); // Notify server that player has moved
			}
		}
		
		// The copy is taken once and pendingCooldowns is cleared, so later writes to it need a
		// fresh array.
		if(Player.pendingCooldowns != null) {
			Player.skillCooldowns = new short[Player.pendingCooldowns.length];
			for(i = 0; i < Player.pendingCooldowns.length; i++) {
				Player.skillCooldowns[i] = Player.pendingCooldowns[i];
			}
			Player.pendingCooldowns = null;
		}
		// Push idle mounts apart when they overlap the own mount
		if(GameData.mapType == 4 && this.mount != null && this.mount.ownerId == this.charId && Game.tick % 20 == 0) {
			this.mount.setAnimation(0, 0);
			for(i = 0; i < GameScreen.vecPlayers.size(); i++) {
				Fighter other;
				if((other = (Fighter) GameScreen.vecPlayers.get(i)) != this) {
					if(other.mount != null && other.mount.ownerId == other.charId && other.velX == 0 && other.velY == 0) {
						other.mount.setAnimation(0, 0);
						if(Rand.collides(this.mount, other.mount)) {
							// A colliding idle mount that has moved 48 px or more from its anchor
							// on either axis gets a new spot 24 to 48 px down and right; otherwise
							// it goes back to its anchor, so pushes alternate.
							if(Rand.abs(other.anchorX - other.posX) >= 48 || Rand.abs(other.anchorY - other.posY) >= 48) {
								int spotX = 0;
								int spotY = 0;
								// Up to four spots are tried; if all are blocked the last one
								// tried is used anyway.
								for(j = 0; j < 4; j++) {
									spotX = other.posX + Rand.between(24, 48);
									spotY = other.posY + Rand.between(24, 48);
									if(!GameData.isBlocked(Game.tileMap.tileAt(spotX, spotY))) { // Is walkable
										break;
									}
								}
								other.targetX = spotX;
								other.targetY = spotY;
								other.anchorX = other.posX;
								other.anchorY = other.posY;
							} else {
								other.targetX = other.anchorX;
								other.targetY = other.anchorY;
								other.anchorX = other.posX;
								other.anchorY = other.posY;
							}
						}
					}
				}
			}
		}
		
		// The focus is checked and refilled before commands and automatic actions run, so they see
		// this tick's target.
		this.findNearestTarget(false);
		this.updateCommands();
		this.hpPotionTicks++;
		this.mpPotionTicks++;
		// A break out of this block skips the rest of the automatic actions only; forced moves,
		// timers and the stage machine below still run.
		autoActions: {
			// While dead or disabled, auto fight is kept off on every tick.
			if(this.mode == 4 || this.hp <= 0 || Player.disabled) {
				setFollowMode(false);
			} else {
				// Automatic potion usage
				if(Player.canMove) {
					if(Player.autoHp && this.needsPotion((byte) 1)) {
						// The cached potion is looked up again when it is gone, empty or was found
						// 500 or more ticks ago.
						if(this.hpPotion == null || this.hpPotion.quantity <= 0 || this.hpPotionTicks >= 500) {
							this.hpPotion = findPotion((byte) 1);
							this.hpPotionTicks = 0;
						}
						if(this.hpPotion != null && this.hpPotion.quantity > 0) {
							this.hpPotion.use();
						}
					}
					if(Player.autoMp && this.needsPotion((byte) 2)) {
						if(this.mpPotion == null || this.mpPotion.quantity <= 0 || this.mpPotionTicks >= 500) {
							this.mpPotion = findPotion((byte) 2);
							this.mpPotionTicks = 0;
						}
						if(this.mpPotion != null && this.mpPotion.quantity > 0) {
							this.mpPotion.use();
						}
					}
				}
				
				// Auto fight
				if(Player.fightMode >= 1 && this.mode != 2 && GameWorld.autoEnabled) {
					boolean fixedSlot = Player.fightMode == 2;
					autoFight: {
						// The throttle allows one decision every fifth tick, more than 1000 ms
						// after the last auto skill and only with no action running.
						if(Game.tick % 5 == 0 && Game.currentTime - this.lastSkillTime > 1000L && this.currentAction == null) {
							if(Player.returning) {
								// Returning ends within two tiles of the anchor; until then a path
								// of at most 80 nodes is requested whenever the player stands idle
								// without one.
								if(Fighter.distance(this.posX, this.posY, Player.fightAnchorX, Player.fightAnchorY) <= GameData.tileSize << 1) {
									Player.returning = false;
								}
								if(this.path == null && this.mode == 0) {
									GameScreen.player.targetX = GameScreen.player.posX;
									GameScreen.player.targetY = GameScreen.player.posY;
									this.path = Game.tileMap.findPath(Player.fightAnchorX / GameData.tileSize, Player.fightAnchorY / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 80, this);
									if(this.path != null && this.path.length > 80) {
										this.path = null;
									}
								}
							} else if(this.lastAttackTarget == null || GameScreen.focusChar == null || this.lastAttackTarget != GameScreen.focusChar) {
								if((Player.anchorDistance = Fighter.distance(this.posX, this.posY, Player.fightAnchorX, Player.fightAnchorY)) <= Player.leashRange + 200) {
									// With leashRange 200: past 400 px it always returns; past 300
									// px it returns unless the focus is at or below a tenth of its
									// hp and has threat; past 200 px it returns unless the focus
									// has lost more than a twentieth of its hp and has threat.
									if(Player.anchorDistance > Player.leashRange + 100 && (GameScreen.focusChar == null || GameScreen.focusChar.hp > GameScreen.focusChar.maxHp / 10 || GameScreen.focusChar.threat == 0)) {
										Player.returning = true;
									} else if(Player.anchorDistance > Player.leashRange && (GameScreen.focusChar == null || GameScreen.focusChar.hp > GameScreen.focusChar.maxHp - GameScreen.focusChar.maxHp / 20 || GameScreen.focusChar.threat == 0)) {
										Player.returning = true;
									}
								} else {
									Player.returning = true;
								}
							}
							
							// Leaving the return resets returnTicks, then a target is checked or
							// picked and one hotbar skill is fired.
							if(!Player.returning) {
								this.returnTicks = 0;
								Fighter target;
								// A player focus is kept only when the last attack target is unset
								// or also a player; if isValidTarget rejects it, auto fight is
								// switched off.
								if((target = GameScreen.focusChar) != null && target.sideType == 0 && (this.lastAttackTarget == null || this.lastAttackTarget.sideType == 0)) {
									if(!this.isValidTarget(target)) {
										Player.fightMode = 0;
										break autoFight;
									}
								} else {
									// Otherwise the nearest monster is picked when the focus is
									// missing, untargetable, not a monster, a ghost or dead, and a
									// skill effect 24 marks the new focus.
									if(target == null || target.isUntargetable() || target.sideType != 1 || target.ghostForm || target.hp <= 0) {
										this.targetNearestMonster();
										if(GameScreen.focusChar != null) {
											if(GameScreen.focusChar.sideType != 1) {
												break autoFight;
											}
											GameScreen.addSkillEffect((short) 24, 0, GameScreen.focusChar.posX, GameScreen.focusChar.posY, GameScreen.focusChar.charId, GameScreen.focusChar.sideType, (byte) 0, null);
											GameWorld.attacking = true;
										}
									}
									if((target = GameScreen.focusChar) == null || target.sideType != 1) {
										break autoFight;
									}
								}
								// Skills are tried on the current page from skillCursor onward
								// with wrap-around; with cursor 4, cell 4 on cooldown and cell 5
								// ready, cell 5 is used and the next scan starts at cell 0.
								int length = itemSlots[0].length;
								for(j = 0; j < length; j++) {
									int index = (j + Player.skillCursor) % length;
									// Fixed-slot mode tries only cell skillCursor % 6 and then
									// sets the cursor to 2, so after the first try it always uses
									// cell 2.
									if(fixedSlot) {
										index = Player.skillCursor % length;
										Player.skillCursor = 2;
									}
									TileCell cell;
									Item item;
									// A cell fires only with a skill on it, its cooldown ready, a
									// kind other than 2 and enough mana after scaleCost.
									if((cell = itemSlots[Player.slot][index]).packet != null && Variable.get(cell.packet.cooldownId).isReady()
											&& (item = Item.get(cell.packet.itemId)) != null && item.kind != 2 && scaleCost(item.mpCost) <= this.mp) {
										GameScreen.focusChar.requestSkill(index);
										this.lastSkillTime = Game.currentTime;
										if(!fixedSlot) { // Rotate through the slots
											Player.skillCursor = index + 1;
										}
										break;
									}
									if(fixedSlot) {
										break;
									}
								}
							} else {
								// Counted only on throttled checks, so giving up takes at least
								// 1000 ticks.
								this.returnTicks++;
								if(this.returnTicks > 200) {
									Player.returning = false;
								}
							}
						}
					}
					
					// Preset skill casts
					if(Player.state == 1 && SkillPresets.entries != null && Game.tick % 5 == 1) {
						Item item;
						for(j = 0; j < SkillPresets.entries.length; j++) {
							if(SkillPresets.entries[j][1] == 1 && (item = Item.get(SkillPresets.entries[j][0])) != null && scaleCost(item.mpCost) <= this.mp && Variable.get(item.cooldownId).isReady()) {
								if(this.castItem(item)) {
									break;
								}
							}
						}
					}
				}
				
				// Automatic pickup
				if(Player.canAttack) {
					// Every 200 ticks: once the bag was found full, the message is shown and this
					// tick's pickup is skipped; otherwise the count is compared with lastIndex.
					if(Game.tick % 200 == 0) {
						if(Player.hasWaited) {
							GameWorld.showMessage(Strings.inventoryFull, Fonts.alert);
							break autoActions;
						}
						int count = inventory.size();
						if(count >= Player.lastIndex) {
							Player.hasWaited = true;
						}
					}
					for(i = 0; i < GameScreen.vecPlayers.size(); i++) {
						Fighter other;
						// Only entries not yet claimed and not carried are picked; claimed is set
						// after a send so each is requested once.
						if((other = (Fighter) GameScreen.vecPlayers.get(i)) != null && !other.claimed && other.carrier == null) {
							boolean near = false;
							// Types 5 and 7 are always picked; types 3 and 4 go through the
							// TargetFilter levels, where level 3 turns a group off; any other type
							// is never picked.
							if(other.sideType != 5 && other.sideType != 7) {
								if(other.sideType == 4 || other.sideType == 3) {
									boolean fulfilled = false;
									// For type 4, subType 5 needs levels[2] == 0; other subtypes
									// pass at levels[1] == 0, subType 4 at level 2 and subType 6
									// at level 1.
									if(other.sideType == 4) {
										if(other.subType == 5) {
											if(TargetFilter.levels[2] == 0) {
												fulfilled = true;
											}
										} else if(TargetFilter.levels[1] != 3) {
											if(TargetFilter.levels[1] == 0) {
												fulfilled = true;
											} else if(other.subType == 4 && TargetFilter.levels[1] == 2) {
												fulfilled = true;
											} else if(other.subType == 6 && TargetFilter.levels[1] == 1) {
												fulfilled = true;
											}
										}
									} else if(other.sideType == 3 && !Player.hasWaited && TargetFilter.levels[0] != 3) {
										// Type 3 passes everything at level 0; otherwise only
										// subtypes above the level, so level 1 takes subtypes 2
										// and up.
										if(TargetFilter.levels[0] == 0) {
											fulfilled = true;
										} else if(other.subType > TargetFilter.levels[0]) {
											fulfilled = true;
										}
									}
									if(fulfilled) {
										near = true;
									}
								}
							} else {
								near = true;
							}
							if(near && Fighter.distance(this.posX, this.posY, other.posX, other.posY) < Player.attackRange) {
								ClientState.getInstance().sendPickup(other.charId, other.sideType);
								other.claimed = true;
							}
						}
					}
				}
			}
		}
		// A forced move steps straight at the target and ignores the pathfinder; the flag clears
		// once both axes are closer than moveSpeed.
		if(this.forcedMove) {
			this.stepToTarget();
			if(this.path != null) {
				this.path = null;
			}
			if(Rand.abs(this.posX - this.targetX) < this.moveSpeed && Rand.abs(this.posY - this.targetY) < this.moveSpeed) { // Player reached his destination
				this.forcedMove = false;
			}
		} else {
			// The current action advances only while no path is being walked, so walking pauses a
			// cast.
			if(this.path == null && this.currentAction != null) {
				if(this.currentAction.done) {
					this.currentAction = null;
				} else {
					this.currentAction.update();
				}
			}
		}
		// Count down the running status timers
		Enumeration enumeration = Player.statusMap.keys();
		while(enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			Variable timer;
			if((timer = (Variable) Player.statusMap.get(key)).remaining > -150) {
				timer.remaining = (int) (timer.remaining - (Game.currentTime - timer.startTime));
				timer.startTime = Game.currentTime;
			}
		}
		// Counts 61 updates after start or clears, then sets warmedUp for good.
		if(!Player.warmedUp && ++Player.warmupTicks > 60) {
			Player.warmedUp = true;
			Player.warmupTicks = 0;
		}
		if(GameScreen.gathering && this.mode != 2) {
			GameScreen.gathering = false;
		}
		// Let the displayed clock catch up with the server clock
		if(Player.clock > this.serverClock) {
			GameWorld.flashTimer = 60;
			GameWorld.flashFrame = 0;
			// The step is a tenth of the gap, at least 100, and is taken from the next tick on: a
			// 5000 gap closes in 10 steps of 500, a 300 gap in 3 steps of 100.
			if(Player.clockStep == 0L) {
				if((Player.clockStep = (Player.clock - this.serverClock) / 10L) < 100L) {
					Player.clockStep = 100L;
				}
			} else {
				if((Player.clock -= Player.clockStep) <= this.serverClock) {
					Player.clock = this.serverClock;
					Player.clockStep = 0L;
				}
			}
		} else {
			Player.clock = this.serverClock;
			Player.clockStep = 0L;
		}

		// Walk to the anchor point and resume auto fight there
		if(Player.stage != 4 && Player.stage != 3 && Player.stage != 6) {
			// Stage 0 sends the walk to stage 1 only on a map that is not peaceful and with an
			// anchor set; otherwise it ends at stage 4.
			if(Player.stage == 0) {
				Player.stageTicks = 0;
				if(!Game.tileMap.isPeaceful()) {
					if(Player.fightAnchorX != 0 && Player.fightAnchorY != 0) {
						Player.stage = 1;
					} else {
						Player.stage = 4;
					}
				} else {
					Player.stage = 4;
				}
			} else if(Player.stage == 1) {
				GameScreen.player.targetX = GameScreen.player.posX;
				GameScreen.player.targetY = GameScreen.player.posY;
				// findPath takes the goal tile first and the start tile second, here with a limit
				// of 200; targetX and targetY are reset so the first node is taken on the next
				// tick.
				this.path = Game.tileMap.findPath(Player.fightAnchorX / GameData.tileSize, Player.fightAnchorY / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 200, this);
				Player.stage = 2;
			} else if(Player.stage == 2) {
				// The path becomes null on arrival, or at once when findPath found none; either
				// way auto fight restarts from here with a new anchor if the mode changed.
				if(this.path == null) { // Arrived there
					this.targetNearestMonster();
					setFollowMode(true);
					Player.stage = 5;
					String previous = Player.hint;
					// The arrival line, with the current clock text, is appended to hint and the
					// whole hint is posted to the chat panel.
					Player.hint = new StringBuffer(String.valueOf(previous)).append(Strings.arrivalText).append(Game.clockText()).append("\n").toString();
					Game.chatPanel.addMessage(Strings.arrivalTitle, "", Player.hint, (byte) 1, false);
				}
			} else if(Player.stage == 5 && ++Player.stageTicks % 200 == 0) {
				if(Player.fightMode != Player.defaultMode) {
					int tries = 0;
					do {
						tries++;
						this.targetNearestMonster();
					} while(tries != 10 && (GameScreen.focusChar == null || GameScreen.focusChar.sideType != 1));
					setFollowMode(true);
					Player.stageTicks = 0;
				} else {
					Player.stage = 4;
				}
			}
		}
		// The pose, as other players' PlayerShip.update runs it: walking (mode 1) with no velocity
		// left, i.e. once the keys are released, falls back to idle.
		this.updateAnimation();
		super.update();
	}
	
	/**
	 * Lane-based movement for a mounted player. There are four lanes, lane 0 to 3, each 24 px
	 * apart.
	 */
	public final void updateMove() {
		// Lane logic runs only with a mount; without one only the pose and frames update.
		if(this.mount != null) {
			this.posY += this.velY;
			this.posX += this.velX;
			if(this.laneCooldown > 0) {
				this.laneCooldown--;
			}
			// A new target lane starts a 6-tick shift at 4 px per tick towards it; lastLane takes
			// the new value at once and random changes pause for 50 ticks.
			if(this.lane != this.lastLane) {
				this.laneShiftTicks = 6;
				if(this.lane > this.lastLane) {
					this.velY = 4;
				} else {
					this.velY = -4;
				}
				this.lastLane = this.lane;
				this.laneCooldown = 50;
			}

			// A turn first snaps to the exact y of lastLane unless a shift is running, then moves
			// the target lane one step: lanes 0 and 3 bounce inward, lanes 1 and 2 go either way
			// at random.
			if(Player.turning) {
				if(this.laneShiftTicks == 0) {
					// The lane is snapped to y = Background.groundY - 48 + lastLane*24, so lanes 0 to 3 sit at -48,
					// -24, 0 and +24.
					this.posY = Background.groundY - 48 + this.lastLane * 24;
				}
				if(this.lane == 0) {
					this.lane = 1;
				} else if(this.lane == 3) {
					this.lane = 2;
				} else {
					if(Rand.nextInt(2) == 0) {
						this.lane++;
					} else {
						this.lane--;
					}
				}
				Player.turning = false;
			}
			
			if(this.mount != null) {
				this.mount.place(this.posX, this.posY, 0, (byte) this.facing);
			}
			if(this.velY != 0) {
				this.mount.bounce();
			}
			
			// When the shift ends, vertical speed stops and y snaps to the lane, so rounding can
			// never leave the mount between lanes.
			if(this.laneShiftTicks > 0) {
				this.laneShiftTicks--;
				if(this.laneShiftTicks == 0) {
					this.velY = 0;
					this.posY = Background.groundY - 48 + this.lastLane * 24;
				}
			}
		
			// Wake particles: kind -1 every 8 ticks, kind 0 facing the other way on a 1 in 4
			// chance each tick, kind 2 every 6 ticks.
			if((Game.tick % 8) == 0) {
				this.mount.spawnParticle(this.posX, this.posY, -1, (byte) this.facing, -3);
			}
			if(Rand.nextInt(4) == 0) {
				this.mount.spawnParticle(this.posX, this.posY, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
			}
			if((Game.tick % 6) == 0) {
				this.mount.spawnParticle(this.posX, this.posY, 2, (byte) this.facing, -3);
			}
			if(this.mount != null) {
				this.mount.update();
			}
			
			// Randomly change the lane
			if(this.laneCooldown <= 0) {
				if(Rand.nextInt(120) == 0 && this.lastLane == this.lane && this.aiMode == 0) {
					if(this.lane == 0) {
						this.lane = 1;
					} else if(this.lane == 3) {
						this.lane = 2;
					} else {
						if(Rand.nextInt(2) == 0) {
							this.lane++;
						} else {
							this.lane--;
						}
					}
				}
			}
			
			int i;
			// Modes 0 and 2 look ahead in the target lane; an obstacle whose right edge is 80 to
			// 120 px past scrollX sets turning and returns, skipping this tick's animation update.
			if(this.aiMode == 0 || this.aiMode == 2) {
				for(i = 0; i < Background.obstacles.size(); i++) {
					Particle obstacle;
					if((obstacle = (Particle) Background.obstacles.get(i)).lane == this.lane) {
						if(obstacle.x + obstacle.width > Background.scrollX + 80 && obstacle.x + obstacle.width < Background.scrollX + 120) {
							Player.turning = true;
							return;
						}
					}
				}
				
				// Phase 2 ends after more than 100 ticks or when no obstacles are left: scrolling
				// stops and the player drives right at 5 px per tick.
				if(Player.phase == 2) {
					this.idleCount++;
					if(Background.obstacles.size() == 0 || this.idleCount > 100) {
						Player.phase = 12;
						Background.speed = 0;
						GameScreen.player.velX = 5;
					}
				}
				// At phase 12 the run finishes once the player is within 50 px of the right screen
				// edge.
				if(Player.phase == 12 && this.posX > Layout.screenWidth - 50) {
					Background.finish();
				}
			} else if(this.aiMode == 1) {
				if(Player.phase == 0) {
					for(i = 0; i < Background.obstacles.size(); i++) {
						Particle obstacle;
						if((obstacle = (Particle) Background.obstacles.get(i)).lane == this.lane) {
							// Mode 1 stops when an obstacle's right edge is 50 to 65 px past
							// scrollX and backs out left at 3 px per tick, drifting 1 px per tick
							// towards higher lanes from lanes 0 and 1 and towards lower lanes from
							// 2 and 3.
							if(obstacle.x + obstacle.width > Background.scrollX + 50 && obstacle.x + obstacle.width < Background.scrollX + 65) {
								Player.phase = 1;
								Background.speed = 0;
								GameScreen.player.velX = -3;
								if(this.lastLane < 2) {
									GameScreen.player.velY = 1;
									return;
								}
								GameScreen.player.velY = -1;
								return;
							}
						}
					}
				} else if(Player.phase == 1) {
					// Once the player has left the screen on the left, voyage event 1 goes out and
					// phase 11 keeps it from being sent again.
					if(this.posX < 0) {
						ClientState.getInstance().sendVoyageEvent((byte) 1, (byte) 0);
						Player.phase = 11;
					}
				}
			}
		}
		
		this.updateAnimation();
		this.updateFrames(this.frameDelay);
	}
	
	/**
	 * Sails right at 3 px per tick; every 10 ticks a 1 in 4 chance toggles a 1 px downward drift,
	 * so velY is only ever 0 or 1.
	 */
	public final void updateSailing() {
		this.velX = 3;
		if((Game.tick % 10) == 0 && Rand.nextInt(4) == 0) {
			if(this.velY == 0) {
				this.velY = 1;
			} else {
				this.velY = 0;
			}
		}
		this.posY += this.velY;
		this.posX += this.velX;
		if(this.mount != null) {
			this.mount.place(this.posX, this.posY, 0, (byte) this.facing);
		}
		if(this.velY != 0) {
			this.mount.bounce();
		}
	
		if((Game.tick % 8) == 0) {
			this.mount.spawnParticle(this.posX, this.posY, -1, (byte) this.facing, -3);
		}
		if(Rand.nextInt(4) == 0) {
			this.mount.spawnParticle(this.posX, this.posY, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
		}
		if((Game.tick % 6) == 0) {
			this.mount.spawnParticle(this.posX, this.posY, 2, (byte) this.facing, -3);
		}
		if(this.mount != null) {
			this.mount.update();
		}
		
		this.updateAnimation();
		this.updateFrames(this.frameDelay);
		// Phase 22 after the send means voyage event 2 goes out only once.
		if(Player.phase == 12 && this.posX > Layout.screenWidth - 50) {
			ClientState.getInstance().sendVoyageEvent((byte) 2, (byte) 0);
			Player.phase = 22;
		}
	}
	
	/**
	 * Follows targetX and targetY with the party leader copied as the pet, keeping the camera on
	 * the player unless a dialog is open.
	 */
	public final void updateTravel() {
		// Copy the party leader into the pet object
		if(pet == null || !pet.complete) {
			for(int i = GameScreen.vecPlayers.size() - 1; i >= 0; i--) {
				Fighter other = (Fighter) GameScreen.vecPlayers.get(i);
				// The leader is partyList entry 0, found in vecPlayers by character id.
				if(partyList.size() > 0 && ((EntityInfo) partyList.get(0)).memberId == other.charId) {
					boolean complete = true;
					// The pet stays incomplete, and is copied again next tick, until the leader's
					// parts and title are both known.
					if(pet == null) {
						// The Avatar is created once at the leader's position and then updated on
						// each tick until its parts and emblem are both set.
						pet = new Avatar(other.charId, other.posX, other.posY, 0, (byte) other.facing);
					}
					if(other.parts != null) {
						pet.setParts(other.parts, other.sideType);
					} else {
						complete = false;
					}
					if(other.titleInfo != null) {
						pet.emblem = other.titleInfo.emblem;
					} else {
						complete = false;
					}
					pet.complete = complete;
				}
			}
		}
		
		if(pet != null) {
			if(pet != null) {
				pet.place(this.posX, this.posY, 0, (byte) this.facing);
			}
			if(this.velY != 0) {
				pet.bounce();
			}
	
			// No wake particles are made while falling in action state 2.
			if(this.actionState != 2) {
				if((Game.tick % 8) == 0) {
					pet.spawnParticle(this.posX, this.posY, -1, (byte) this.facing, -3);
				}
				if(Rand.nextInt(4) == 0) {
					pet.spawnParticle(this.posX, this.posY, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
				}
				if((Game.tick % 6) == 0) {
					pet.spawnParticle(this.posX, this.posY, 2, (byte) this.facing, -3);
				}
			}
			pet.update();
		}
		
		if(this.actionState == 0) {
			this.stepToTarget();
			this.posY += this.velY;
			this.posX += this.velX;
		} else if(this.actionState == 1) {
			this.stepToTarget();
			this.posY += this.velY;
			this.posX += this.velX;
		} else if(this.actionState == 2) {
			this.posY += this.velY;
			this.posX += this.velX;
			if(this.velY < 10) {
				this.velY++;
			}
		} else if(this.actionState == 3) {
			this.stepToTarget();
			this.posY += this.velY;
			this.posX += this.velX;
		}

		// The camera keeps the player centred horizontally and two thirds down the screen; a 320
		// px high screen gives 320 / 3 = 106, doubled to 212.
		if(Game.currentDialog == null) {
			BaseScreen.camera.setTarget(GameScreen.player.posX - Layout.screenWidth / 2, GameScreen.player.posY - (Layout.screenHeight / 3 << 1));
		}
		this.updateAnimation();
		this.updateBubble(0);
		this.updateEmote();
	}
	
	/** Checks whether to use hp or mp potions */
	private boolean needsPotion(byte potionType) {
		// HP is never topped up on maps 985 and 986.
		if(potionType == 1) {
			if (Game.tileMap.mapId == 986 || Game.tileMap.mapId == 985) {
				return false;
			}
			// Integer percentage: 290 of 1000 hp gives 29, which triggers at a threshold of 30 or
			// more.
			if(this.hp * 100 / this.maxHp <= Settings.hpThreshold) {
				return true;
			}
		} else if(potionType == 2) {
			if(this.mp * 100 / this.maxMp <= Settings.mpThreshold) {
				return true;
			}
		}
		return false;
	}
	
	/** Finds the potion of the given type (its level: 1 HP, 2 MP) to use, weakest or strongest first */
	private static Actor findPotion(byte potionLevel) {
		// Matches category 4 entries with stock whose level is the requested type; potionOrder 0
		// keeps the weakest, 1 the strongest, and with any other order or equal power the first
		// match stays.
		Actor best = null;
		for(int i = 0; i < Player.inventory.size(); i++) {
			Actor potion;
			if((potion = (Actor) Player.inventory.get(i)).category == 4 && potionLevel == potion.level && potion.quantity > 0) {
				if(best == null || (Settings.potionOrder == 0 && potion.power < best.power || Settings.potionOrder == 1 && potion.power > best.power)) {
					best = potion;
				}
			}
		}
		return best;
	}
	
	/** Walks between random waypoints */
	public final void updateDemoWalk() {
		// The demo keeps return and focus action on the soft keys and clears the command hint
		// whenever it has to set them.
		if(Game.gameScreen.leftCommand != Game.gameScreen.cmdReturn || Game.gameScreen.rightCommand != Game.gameScreen.cmdFocusAction) {
			Game.gameScreen.leftCommand = Game.gameScreen.cmdReturn;
			Game.gameScreen.rightCommand = Game.gameScreen.cmdFocusAction;
			this.commandHint = null;
		}
		// A heartbeat goes out every 125 ticks.
		if(Game.tick % 125 == 0) {
			ClientState.getInstance().sendHeartbeat((byte) 0);
		}
		// A new goal is chosen with a 1 in 3 chance on every 75th tick, or on any tick until the
		// first path was made, and never in mode 2.
		if((Game.tick % 75 == 0 || !this.pathed) && Rand.nextInt(3) == 0 && this.mode != 2) {
			GameScreen.player.targetX = GameScreen.player.posX;
			GameScreen.player.targetY = GameScreen.player.posY;
			// A path already being walked continues from its second node.
			if(GameScreen.player.path != null) {
				GameScreen.player.pathIndex = 1;
			}
			
			// Try up to 10 times to pick a waypoint other than the current one
			for(int i = 0; i < 10; i++) {
				int next;
				if((next = Rand.nextInt(Fighter.waypoints.length)) != Player.pickRange) {
					Player.pickRange = next;
					break;
				}
			}
			// If all ten tries hit the current waypoint, the old goal is kept and walked again;
			// auto fight is switched off for the walk.
			this.path = Game.tileMap.findPath(Fighter.waypoints[Player.pickRange][0], Fighter.waypoints[Player.pickRange][1], GameScreen.player.posX / GameData.tileSize, GameScreen.player.posY / GameData.tileSize, 200, this);
			Player.fightMode = 0;
			this.pathed = true;
		}
		// With no path left, auto fight is switched back on at the current position.
		if(this.path == null) {
			setFollowMode(true);
		}
	}
	
	/**
	 * Arrow movement needs firstTick, no path, hp above zero and a mode other than 2, 3 or 4;
	 * hotbar and menu keys work even while disabled.
	 */
	public final void handleInput() {
		if(GameData.mapType != 3 && this.transitionType == 0) {
			if(!Player.disabled) {
				boolean keyMoved = false;
				// Velocity is cleared first, so releasing every arrow key stops the player on this
				// tick.
				if(this.mode != 4 && this.mode != 2 && this.mode != 3 && Player.firstTick && this.path == null && this.hp > 0) {
					this.velX = 0;
					this.velY = 0;
					// Remember the order in which the arrow keys were pressed
					for(int i = 0; i < 4; i++) {
						// A held key keeps the order number it got when first pressed; a released
						// key goes back to -1.
						if(Game.isKeyDown(i)) {
							if(this.keyPressRank[i] == -1) {
								this.keyPressRank[i] = this.keyPressOrder;
								this.keyPressOrder++;
							}
						} else {
							this.keyPressRank[i] = -1;
						}
					}
					// The most recently pressed held key wins: holding left (rank 0) then up (rank
					// 1) moves up, and releasing up moves left again.
					int latest = -1;
					int key = -1;
					for(int i = 0; i < this.keyPressRank.length; i++) {
						if(this.keyPressRank[i] > latest) {
							latest = this.keyPressRank[i];
							key = i;
						}
					}
					if(key > -1) {
						switch(key) {
							case 0: { // Left arrow
								this.mode = 1;
								this.facing = 0;
								this.velX = -this.moveSpeed;
								this.velY = 0;
								break;
							}
							case 1: { // Up arrow
								this.mode = 1;
								// Up and down use runSpeed on map type 4 and moveSpeed elsewhere;
								// they leave the facing unchanged.
								if(GameData.mapType == 4) {
									this.velY = -this.runSpeed;
								} else {
									this.velY = -this.moveSpeed;
								}
								this.velX = 0;
								break;
							}
							case 2: { // Right arrow
								this.mode = 1;
								this.facing = 2;
								this.velX = this.moveSpeed;
								this.velY = 0;
								break;
							}
							case 3: { // Down arrow
								this.mode = 1;
								if(GameData.mapType == 4) {
									this.velY = this.runSpeed;
								} else {
									this.velY = this.moveSpeed;
								}
								this.velX = 0;
								break;
							}
							default:
								break;
						}
					} else {
						// The order counter restarts only when no arrow key is held, so ranks
						// never fall behind earlier presses.
						this.keyPressOrder = 0;
					}
					// Standing still counts stillTicks unless it is -1 after a forced send; any
					// movement resets it and turns auto fight off.
					if(this.velX == 0 && this.velY == 0) {
						if(this.stillTicks != -1) {
							this.stillTicks++;
						}
					} else {
						keyMoved = true;
						this.stillTicks = 0;
						setFollowMode(false);
					}
				}
				// Moving by key drops the current action, so a cast does not go on after the
				// player walks away.
				if(keyMoved) {
					this.currentAction = null;
				}
				// The player menu of the focus opens only on maps that are not peaceful, but the
				// key is used up either way.
				if(Game.wasPressed(6) && GameScreen.focusChar != null) {
					Game.releaseKey(6);
					if(!Game.tileMap.isPeaceful()) {
						GameScreen.focusChar.openPlayerMenu();
					}
				}
				if(Game.wasPressed(8)) {
					Game.releaseKey(8);
					Game.gameScreen.mapCommand.press();
				}
			}

			// Keys 1, 3, 5, 7 and 9 use hotbar cells 0 to 4; only the first pressed one acts per
			// call.
			if(Game.wasPressed(1)) {
				this.useSlot(0);
			} else if(Game.wasPressed(3)) {
				this.useSlot(1);
			} else if(Game.wasPressed(5)) {
				this.useSlot(2);
			} else if(Game.wasPressed(7)) {
				this.useSlot(3);
			} else if(Game.wasPressed(9)) {
				this.useSlot(4);
			}
			
			if(Game.wasPressed(10)) {
				Game.releaseKey(10);
				Game.gameScreen.cmdCharRequest.press();
			}
			// Menu and inventory open from keys 40 and 41, or from 12 and 13 in touch mode; both
			// keys of a pair are released.
			if(Game.keyStates[40] || Game.touchMode && Game.keyStates[12]) {
				Game.releaseKey(40);
				Game.releaseKey(12);
				Game.gameScreen.cmdMenu.press();
			}
			if(Game.keyStates[41] || Game.touchMode && Game.keyStates[13]) {
				Game.releaseKey(41);
				Game.releaseKey(13);
				Game.gameScreen.inventoryCommand.press();
			}
			if(Game.wasPressed(4)) {
				Game.releaseKey(4);
				if(Game.touchMode) {
					GameWorld.skipCutscene();
				} else {
					this.openMenu((byte) 4);
				}
			}
			
			// Only one menu tab key is handled per call; the first pressed opens its tab and ends
			// input handling.
			if(Game.menuKeysEnabled()) {
				if(Game.wasPressed(11)) {
					Game.releaseKey(11);
					this.openMenu((byte) 11);
					return;
				}
				if(Game.wasPressed(12)) {
					Game.releaseKey(12);
					this.openMenu((byte) 12);
					return;
				}
				if(Game.wasPressed(13)) {
					Game.releaseKey(13);
					this.openMenu((byte) 13);
					return;
				}
				if(Game.wasPressed(14)) {
					Game.releaseKey(14);
					this.openMenu((byte) 14);
					return;
				}
				if(Game.wasPressed(16)) {
					Game.releaseKey(16);
					this.openMenu((byte) 16);
					return;
				}
				if(Game.wasPressed(15)) {
					Game.releaseKey(15);
					Game.gameScreen.cmdListRequest.press();
				}
			}
		}
	}
	
	/**
	 * The tab is chosen only if the menu window actually opened. Key 4 picks tab 5 only when six
	 * tabs exist.
	 */
	public final void openMenu(byte key) {
		// The server is told first, then the overlay is reset, the menu entered and held keys and
		// movement cleared.
		ClientState.getInstance().sendMenuOpened();
		Game.overlay.setState((byte) 0);
		Game.menuScreen.enter();
		// reset clears the arrow key ranks and stops the player, so no movement carries over once
		// the menu closes.
		this.reset();
		Game.clearInput();
		if(Game.menuWindow == Game.menuScreen) {
			// Key to tab: 11 gives 0, 16 gives 1, 13 gives 2, 14 gives 3, 12 gives 4 and 4 gives
			// 5.
			if(key == 11) {
				Game.menuScreen.selectedIndex = 0;
			} else if(key == 12) {
				Game.menuScreen.selectedIndex = 4;
			} else if(key == 13) {
				Game.menuScreen.selectedIndex = 2;
			} else if(key == 14) {
				Game.menuScreen.selectedIndex = 3;
			} else if(key == 16) {
				Game.menuScreen.selectedIndex = 1;
			} else if(key == 4) {
				if(Game.menuScreen.items.size() == 6) {
					Game.menuScreen.selectedIndex = 5;
				}
			}
			Game.menuScreen.layoutItems();
			Game.menuScreen.moveCursor();
		}
	}
	
	/** Drops an invalid target and selects a new one by type priority and distance */
	public final void findNearestTarget(boolean keepStatic) { // keepStatic skips NPCs (type 2)
		// Target died or is out of range
		if(GameScreen.focusChar != null && (GameScreen.focusChar.sideType == 1 && (GameScreen.focusChar.mode == 4 || GameScreen.focusChar.ghostForm) || Fighter.distance(GameScreen.focusChar.posX, GameScreen.focusChar.posY, this.posX, this.posY) > Player.attackRange + 60)) {
			// The focus is dropped when a monster focus is dead or a ghost, or any focus is past
			// attackRange + 60 px, and attack mode ends with it.
			GameScreen.focusChar = null;
			Game.gameScreen.centerCommand = null;
			if(GameWorld.attacking) {
				GameWorld.attacking = false;
			}
		}
		
		// A new focus is searched only outside modes 2 and 4 and only when none is held.
		if(this.mode != 2 && this.mode != 4) {
			if(GameScreen.focusChar == null) {
				int count = GameScreen.vecPlayers.size();
				// Clamps the start index when vecPlayers has shrunk.
				if(this.targetCursor > count - 1) {
					this.targetCursor = count - 1;
				}
				// The search starts at 1000 px, so every entry inside attackRange can qualify.
				int bestDist = 1000;
				int bestIndex = this.targetCursor;
				int bestPriority = -1;
				Fighter best = null;
				for(int n = 0; n < count; n++) {
					Fighter other;
					int dist;
					if((dist = Fighter.distance((other = (Fighter) GameScreen.vecPlayers.get((n + this.targetCursor) % count)).posX, other.posY, this.posX, this.posY)) <= Player.attackRange) {
						byte type = other.sideType;
						int priority = -1;
						// Priority by type: NPC 3, types 3 and 4 at 2, monster 1, player 0,
						// anything else -1.
						switch(type) {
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
						// A higher priority always wins whatever the distance, a nearer entry wins
						// within the same priority, and ties keep the earlier one in the scan; an
						// NPC at 130 px beats a monster at 20 px.
						if(priority >= bestPriority && !isExcludedTarget(other) && (other.sideType != 2 || !keepStatic) && (dist < bestDist || priority > bestPriority)) {
							best = other;
							bestDist = dist;
							bestIndex = (n + this.targetCursor) % count;
							bestPriority = priority;
						}
					}
				}
				// The chosen index becomes the next start, and without touch the centre soft key
				// becomes the focus's menu command.
				if(best != null) {
					this.targetCursor = bestIndex;
					GameScreen.focusChar = best;
					if(!Game.touchMode) {
						Game.gameScreen.centerCommand = GameScreen.focusChar.getMenuCommand();
					}
				}
			}
		}
	}
	
	/**
	 * Excluded are the player, the current focus, entries flagged excluded, type 10, and dead or
	 * ghost entries that are not players.
	 */
	private static boolean isExcludedTarget(Fighter other) {
		if(other != GameScreen.player && (other.mode != 4 && !other.ghostForm || other.sideType == 0) && !other.excluded && (GameScreen.focusChar == null || other != GameScreen.focusChar) && other.sideType != 10) {
			return false;
		}
		return true;
	}
	
	/**
	 * Auto fight is turned off first; with pkMode 0, players are offered only from the current
	 * focus onward, then other types, then a wrap from the start that skips players.
	 */
	public final void cycleTarget() {
		setFollowMode(false);
		Fighter other;
		if(this.mode == 2) {
			return;
		}
		
		int current = -1;
		// Find the index of the current target
		if (GameScreen.focusChar != null) {
			for(int i = 0; i < GameScreen.vecPlayers.size(); i++) {
				if((other = (Fighter) GameScreen.vecPlayers.get(i)) == GameScreen.focusChar) {
					current = i;
					break;
				}
			}
		}
		// The scan starts at the current focus, which is excluded, so the next entry after it is
		// the first candidate.
		if(this.pkMode == 0) {
			if(current >= 0) {
				for(int j = current; j < GameScreen.vecPlayers.size(); j++) {
					if((other = (Fighter) GameScreen.vecPlayers.get(j)).sideType == 0 && !isExcludedTarget(other) && Fighter.distance(other.posX, other.posY, this.posX, this.posY) < Player.attackRange) {
						GameScreen.focusChar = other;
						if(!Game.touchMode) {
							Game.gameScreen.centerCommand = GameScreen.focusChar.getMenuCommand();
						}
						return;
					}
				}
			} else {
				current = GameScreen.vecPlayers.size();
			}
		}
		// With no focus, current was set to the list size, so this scan is empty and the wrap
		// below covers the whole list.
		if(current >= 0) {
			for(int n = current; n < GameScreen.vecPlayers.size(); n++) {
				if(!isExcludedTarget(other = (Fighter) GameScreen.vecPlayers.get(n))
						&& ((this.pkMode != 0) || (other.sideType != 0))
						&& Fighter.distance(other.posX, other.posY, this.posX, this.posY) < Player.attackRange) {
					GameScreen.focusChar = other;
					if(!Game.touchMode) {
						Game.gameScreen.centerCommand = GameScreen.focusChar.getMenuCommand();
					}
					return;
				}
			}
		} else {
			current = GameScreen.vecPlayers.size();
		}
		// The wrap covers the entries before the current focus and still keeps players out in
		// pkMode 0.
		for(int k = 0; k < current; k++) {
			if(!isExcludedTarget(other = (Fighter) GameScreen.vecPlayers.get(k)) && (this.pkMode != 0 || other.sideType != 0) && Fighter.distance(other.posX, other.posY, this.posX, this.posY) < Player.attackRange) {
				GameScreen.focusChar = other;
				if(!Game.touchMode) {
					Game.gameScreen.centerCommand = GameScreen.focusChar.getMenuCommand();
				}
				return;
			}
		}
	}
	
	/** Targets the nearest monster within range */
	private void targetNearestMonster() {
		// Searches up to 1.5 times attackRange: 140 gives 210 px.
		int bestDist = Player.attackRange * 3 / 2;
		Fighter nearest = null;
		
		for(int i = 0; i < GameScreen.vecPlayers.size(); i++) {
			Fighter choice;
			int dist;
			// Only living, unclaimed monsters qualify, and the nearest one wins.
			if((choice = (Fighter) GameScreen.vecPlayers.get(i)) != null && choice.mode != 4 && !choice.claimed && choice.sideType != 10 && choice.sideType == 1
					&& (dist = Fighter.distance(this.posX, this.posY, choice.posX, choice.posY)) < bestDist) {
				bestDist = dist;
				nearest = choice;
			}
		}
		if(nearest != null) {
			GameScreen.focusChar = nearest;
			this.searchMisses = 0;
			return;
		}
		// Counts consecutive failed searches; any success resets it.
		this.searchMisses++;
	}
	
	/**
	 * Held keys are cleared first so one press fires one use.
	 */
	public final void useSlot(int cellIndex) {
		Game.clearInput();
		// While disabled the key goes only into ghostInput and to the server.
		if(Player.disabled) {
			Shot input;
			(input = new Shot()).key = cellIndex;
			ghostInput.add(input);
			if(ghostInput.size() > 4) {
				ghostInput.remove(0);
			}
			ClientState.getInstance().sendGhostKey((byte) cellIndex);
			return;
		}
		if(this.mode != 2 && this.mode != 4 && this.hp > 0) {
			TileCell ref;
			// An item on the cell is used directly and no skill is tried.
			if((ref = itemSlots[Player.slot][cellIndex]).actor != null) {
				ref.actor.use();
				return;
			}
			// A quick-cast skill that can target the player or a valid focus is cast locally on
			// maps that are not peaceful; other skills go to the focus by cell index.
			if(ref.packet != null && ref.packet.quickCast && !Game.tileMap.isPeaceful() && this.canSelfCast(ref)) {
				this.castCell(ref);
				return;
			}
			if(GameScreen.focusChar != null) {
				GameScreen.focusChar.requestSkill(cellIndex);
			}
		}
	}
	
	/** Quick slot */
	public final void useQuickSlot(int cellIndex) {
		Game.clearInput();
		if(this.mode != 2 && this.mode != 4 && this.hp > 0) {
			TileCell ref;
			// Unfilled quick cells are null and do nothing.
			if((ref = quickSlots[cellIndex]) == null) {
				return;
			} else if(ref.packet != null && !Game.tileMap.isPeaceful() && this.canSelfCast(ref)) {
				this.castCell(ref);
			}
		}
	}
	
	/**
	 * True only for kind 2 skills: target types 1 and 2 always pass, type 3 needs a valid focus.
	 */
	private boolean canSelfCast(TileCell cell) {
		Item item;
		if((item = Item.get(cell.packet.itemId)).kind == 2) {
			if(item.targetType == 1 || item.targetType == 2) {
				return true;
			} else if(item.targetType == 3) {
				return this.isValidTarget(GameScreen.focusChar);
			}
		}
		return false;
	}
	
	/** Uses the first ready skill from the hotbar */
	public final void useFirstReadySkill() {
		// Prevent from casting when dead
		if(this.mode == 4 || this.hp <= 0) {
			return;
		}
		
		int cost;
		TileCell ref;
		Item item;
		for(int i = 0; i < itemSlots[0].length; i++) {
			// Check slot 2 first, then slots 0 and 1, then the rest
			int slotIndex = i;
			// Cells are tried in the order 2, 0, 1, 3, 4, 5 on the current page.
			if(i == 0) {
				slotIndex = 2;
			} else if(i <= 2) {
				slotIndex = i - 1;
			}
			if((ref = itemSlots[Player.slot][slotIndex]).packet != null) {
				if(!Variable.get((item = Item.get(ref.packet.itemId)).cooldownId).isReady()) {
					continue;
				}
				cost = scaleCost(item.mpCost);
				// An affordable ready cell is cast and ends the scan; cells too dear for the
				// current mana are passed over.
				if(this.mp >= cost) {
					this.castCell(ref);
					return;
				}
			}
		}
	}
	
	/** Casts the given skill or item; returns true when the action was started */
	private boolean castItem(Item selected) {
		if(selected == null) {
			return false;
		}
		// Auto fight is switched on before any check, so it stays on even when the cast is refused
		// below.
		setFollowMode(true);
		if(!Variable.get(selected.cooldownId).isReady()) {
			return false;
		}
		// Kind 1 is refused on map type 4 and kind 4 everywhere else, with a wrong-area message.
		if(GameData.mapType == 4 && selected.kind == 1 || GameData.mapType != 4 && selected.kind == 4) {
			GameWorld.showMessage(Strings.wrongArea, Fonts.alert);
			return false;
		}
		// Check MP
		int cost = scaleCost(selected.mpCost);
		if(this.mp < cost) {
			GameWorld.showMessage(Strings.notEnoughMp, Fonts.alert);
			return false;
		}
		// No casting while an effect of type 1 or 5 or a hit effect of type 1 is active
		boolean blocked = false;
		// Effects 1 and 5 and hit effect type 1 each block casting with no message.
		for(int i = 0; i < this.effects.size(); i++) {
			Effect effect;
			if((effect = (Effect) this.effects.get(i)).id == 1 || effect.id == 5) {
				blocked = true;
				break;
			}
		}
		if(!blocked) {
			for(int i = 0; i < this.hitEffects.size(); i++) {
				HitEffect hit;
				if((hit = (HitEffect) this.hitEffects.get(i)) != null && hit.type == 1) {
					blocked = true;
					break;
				}
			}
		}
		if(blocked) {
			return false;
		}
		new ObjectList();
		// Collect the targets
		ObjectList targets = new ObjectList();
		// Skills other than kind 2 need a focus and add nearby entries of the same side within 120
		// px of it; the size check runs first, so maxTargets 3 gives the focus plus two more.
		if(selected.kind != 2) {
			if(GameScreen.focusChar == null) {
				return false;
			}
			targets.add(new SpawnEntry(GameScreen.focusChar.charId, GameScreen.focusChar.sideType));
			byte targetType = GameScreen.focusChar.sideType;
			for(int n = 0; n < GameScreen.vecPlayers.size(); n++) {
				Fighter other;
				if(targets.size() >= selected.maxTargets) {
					break;
				}
				if(((other = (Fighter) GameScreen.vecPlayers.get(n)).sideType == targetType) && (other != GameScreen.focusChar) && this.isValidTarget(other) && (Fighter.distance(GameScreen.focusChar.posX, GameScreen.focusChar.posY, other.posX, other.posY) <= 120)) {
					targets.add(new SpawnEntry(other.charId, targetType));
				}
			}
		} else {
			// Kind 2 targets the player for target types 1 and 2, and adds the focus for type 3,
			// or for type 2 when the focus is a player.
			if(selected.targetType == 1 || selected.targetType == 2 || selected.targetType == 2) {
				targets.add(new SpawnEntry(this.charId, this.sideType));
			}
			if(GameScreen.focusChar != null && ((selected.targetType == 2 && GameScreen.focusChar.sideType == 0) || selected.targetType == 3)) {
				targets.add(new SpawnEntry(GameScreen.focusChar.charId, GameScreen.focusChar.sideType));
			}
		}
		// On map type 3 each found target's record is filled locally: maxHp 500 and hp 300 give
		// set(50, 250, 0).
		if(GameData.mapType == 3) {
			for(int n = 0; n < targets.size(); n++) {
				SpawnEntry target;
				Fighter other;
				if((other = Fighter.findChar((target = (SpawnEntry) targets.get(n)).id, target.type)) != null) {
					target.set(other.maxHp / 10, other.hp - other.maxHp / 10, 0);
				}
			}
		}
		Packet packet;
		if(selected == null) {
			packet = null;
		} else {
			packet = new Packet(selected.iconId, selected.id);
			// Kind 2 packets also carry effect (1, 46, 0).
			if(selected.kind == 2) {
				packet.addEffect((byte) 1, (short) 46, (short) 0);
			}
			packet.range = selected.range;
			packet.area = selected.area;
			packet.cooldownId = selected.cooldownId;
			packet.mpCost = selected.mpCost;
			packet.effectType = selected.effectType;
			packet.animation = selected.animation;
		}
		// An empty target list returns false with no action and no cooldown started.
		if(packet != null && targets.size() != 0) {
			if(selected.kind == 1 || selected.kind == 4) {
				this.lastAttackTarget = GameScreen.focusChar;
			}
			this.currentAction = new Action(packet, this, targets);
			this.currentAction.update();
			// The record gives no cooldown time: the skill's timer (type 1) runs setCooldown's floor.
			setCooldown(selected.cooldownId, 0, false, (byte) 1);
			// Effect 8 marks the new action done at once; its cooldown is already running.
			if(this.hasEffect((short) 8)) {
				this.currentAction.done = true;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Adds levelBonus thousandths with integer division: cost 40 at 250 gives 50, cost 3 at 250
	 * stays 3.
	 */
	private static int scaleCost(int cost) {
		return cost + cost * Player.levelBonus / 1000;
	}
	
	/** Slot use */
	public final void castSlot(int cellIndex) {
		// Casts from the current hotbar page; an empty cell does nothing.
		this.castCell(itemSlots[Player.slot][cellIndex]);
	}
	
	private void castCell(TileCell cell) {
		if(cell.packet == null) {
			return;
		}
		this.castItem(Item.get(cell.packet.itemId));
	}
	
	/**
	 * Each branch writes a soft key only when it differs; some return after their first write, so
	 * a full set can take more than one tick.
	 */
	private void updateCommands() {
		if(GameScreen.viewMode == 0) {
			if(Game.currentScreen == Game.gameScreen) {
				// The demo map keeps return and focus action and clears the command hint whenever
				// it has to set them.
				if(GameData.mapType == 3) {
					if(Game.gameScreen.leftCommand != Game.gameScreen.cmdReturn || Game.gameScreen.rightCommand != Game.gameScreen.cmdFocusAction) {
						Game.gameScreen.leftCommand = Game.gameScreen.cmdReturn;
						Game.gameScreen.rightCommand = Game.gameScreen.cmdFocusAction;
						this.commandHint = null;
						return;
					}
				} else if(this.mode == 4) {
					// While dead outside map types 1, 2, 10 and 11, revive sits on the left key,
					// or on the centre in touch mode where it is also turned into a soft key.
					if(GameData.mapType != 1 && GameData.mapType != 2 && GameData.mapType != 10 && GameData.mapType != 11) {
						if(!Game.touchMode) {
							if(Game.gameScreen.leftCommand != Game.gameScreen.reviveCommand) {
								Game.gameScreen.leftCommand = Game.gameScreen.reviveCommand;
								return;
							}
						} else {
							if(Game.gameScreen.centerCommand != Game.gameScreen.reviveCommand) {
								Game.gameScreen.centerCommand = Game.gameScreen.reviveCommand;
								Game.gameScreen.reviveCommand = Assets.toSoftKey(Game.gameScreen.reviveCommand, 0);
								return;
							}
						}
					}
				} else {
					// While alive the keys show menu and inventory; in touch mode a leftover
					// revive or focus action command is cleared from the centre.
					if(!Game.touchMode) {
						if(Game.gameScreen.leftCommand != Game.gameScreen.cmdMenu) {
							Game.gameScreen.leftCommand = Game.gameScreen.cmdMenu;
						}
						if(Game.gameScreen.rightCommand != Game.gameScreen.inventoryCommand) {
							Game.gameScreen.rightCommand = Game.gameScreen.inventoryCommand;
							return;
						}
					} else if(Game.gameScreen.centerCommand == Game.gameScreen.reviveCommand || Game.gameScreen.centerCommand == Game.gameScreen.cmdFocusAction) {
						Game.gameScreen.centerCommand = null;
						return;
					}
				}
			}
		} else if(GameScreen.viewMode == 1) {
			// View mode 1 shows its own menu and exit keys and no centre command.
			if(Game.gameScreen.leftCommand != Game.gameScreen.cmdSpectateMenu) {
				Game.gameScreen.leftCommand = Game.gameScreen.cmdSpectateMenu;
			}
			if(Game.gameScreen.rightCommand != Game.gameScreen.cmdSpectateExit) {
				Game.gameScreen.rightCommand = Game.gameScreen.cmdSpectateExit;
			}
			if(Game.gameScreen.centerCommand != null) {
				Game.gameScreen.centerCommand = null;
			}
		}
	}
	
	/** Checks if the target is valid */
	public final boolean isValidTarget(Fighter other) {
		// Untargetable, dead or null entries fail, and on a peaceful map everything fails; checks
		// run in this order, so an earlier return decides.
		if(other != null && !other.isUntargetable() && other.mode != 4) {
			if(Game.tileMap.isPeaceful()) {
				return false;
			}
			if(other.sideType == 1) { // Monster
				// A monster is valid unless it is owned and shares the player's pkMode.
				if(other.isOwned() && this.pkMode == other.pkMode) {
					return false;
				}
				return true;
			}
			if(other.sideType == 2) {
				return false;
			}
			// With a side type set, the player's own summons on the same side are never valid.
			if(this.sideType != -1) {
				if(other.sideType == this.sideType && other.ownerId == this.charId) {
					return false;
				}
				if((this.sideType == 0 || this.sideType == 1) && other.sideType == 2) {
					return true;
				}
				if(this.sideType == 2 && other.sideType != -1) {
					return true;
				}
			}
			// A negative zoneLevel protects the entry whatever the pkModes.
			if(other.zoneLevel < 0) {
				return false;
			}
			// In pkMode 0 any remaining entry is valid; in other modes targets in pkMode 0 or 1
			// are always valid, and pkMode 2 accepts any nonnegative pkMode.
			if(this.pkMode == 0) {
				return true;
			}
			if(other.pkMode == 0) {
				return true;
			} else if(other.pkMode == 1) {
				return true;
			} else if(this.pkMode == 2 && other.pkMode >= 0) {
				return true;
			} else if(this.pkMode == 3) {
				// Only outside the own guild
				if((this.titleInfo == null ? 0 : other.titleInfo == null ? 0 : this.titleInfo.id != other.titleInfo.id ? 0 : 1) == 0) {
					// The value above is 1 only when both sides have titleInfo with the same id,
					// so a missing titleInfo on either side counts as outside the guild.
					if(other.pkMode >= 0) {
						return true;
					}
				}
			}
			// pkMode 4 and up accepts a different nonnegative pkMode unless the relation is 2 or
			// 3.
			if(this.pkMode >= 4 && other.pkMode >= 0 && other.pkMode != this.pkMode && other.relation != 2 && other.relation != 3) {
				return true;
			}
			// In pkMode 1 the remaining entries are valid only when their charId appears in
			// skillCooldowns.
			if(this.pkMode == 1) {
				for(int i = 0; i < Player.skillCooldowns.length; i++) {
					if(other.charId == Player.skillCooldowns[i]) {
						return true;
					}
				}
				return false;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * The syncTimer restart makes the position go out again within 70 frames.
	 */
	public final void onAttacked(Packet packet, ObjectList targets) {
		this.syncTimer = 70;
		if(GameScreen.feedbackMode == 2) {
			Feedback.trigger(false);
		}
		
		// Update quest kills for monsters
		SpawnEntry target;
		// The scan stops at the first entry that is not a monster, so only the leading run of
		// monster targets is counted.
		for(int i = 0; i < targets.size() && (target = (SpawnEntry) targets.get(i)).type == 1; i++) {
			if(target.hp <= 0) {
				try {
					short monsterId = (short) target.id;
					Monster monster;
					if((monster = (Monster) Fighter.findChar(monsterId, (byte) 1)) != null) {
						PotionQuestData quest = null;
						boolean found = false;
						// Among active quests with an unfinished kill condition for this monster,
						// the first repeatable one is taken; if none is repeatable, the last match
						// wins.
						for(int j = 0; j < questList.size() && !found; j++) {
							PotionQuestData candidate;
							if((candidate = (PotionQuestData) questList.get(j)).status == 1) {
								for(int k = 0; k < candidate.conditions.size(); k++) {
									QuestCondition condition;
									if((condition = (QuestCondition) candidate.conditions.get(k)).type == 1 && condition.targetId == monster.monsterId && condition.count < condition.required) {
										quest = candidate;
										if(candidate.repeatable == 1) {
											found = true;
										}
										break;
									}
								}
							}
						}
						// Only one condition is counted per kill: the first unfinished one for
						// this monster.
						if(quest != null) {
							for(int j = 0; j < quest.conditions.size(); j++) {
								QuestCondition condition;
								if((condition = (QuestCondition) quest.conditions.get(j)).type == 1 && condition.targetId == monster.monsterId && condition.count < condition.required) {
									condition.count++;
									break;
								}
							}
						}
					}
				} catch (Exception e) {}
			}
		}
		
		// Hand the targets to a pending scene of the own caster
		boolean unhandled = true;
		int i = 0;
		// The targets go to the first waiting scene of this skill cast by the player. When none
		// matches, applyEffects is told the hits are unhandled.
		while(i < GameScreen.vecEffect.size()) {
			Scene2 scene;
			// A scene qualifies only at phase 0, not finished or cancelled, with this skill id, no
			// target id yet and the player as caster.
			if((scene = (Scene2) GameScreen.vecEffect.get(i)).phase != 0 || scene.finished || scene.cancelled || scene.skillId != packet.id || scene.targetId != -1 || scene.caster == null
					|| scene.caster != GameScreen.player) {
				i++;
				continue;
			}
			scene.setTargets(targets);
			scene.active = false;
			scene.finished = true;
			unhandled = false;
			break;
		}
		// The hits are applied either way; unhandled tells applyEffects that no scene took the
		// targets.
		BattleAnimation.applyEffects(targets, this, unhandled);
	}
	
	/**
	 * A packet takes precedence over an item; with both null the cell is left as is but the hotbar
	 * is still saved, except on map type 4.
	 */
	public static void setSlot(int index, Packet packet, Actor item) {
		if(packet != null) {
			itemSlots[Player.slot][index].set(packet, packet.level);
		} else if(item != null) {
			itemSlots[Player.slot][index].set(item);
		}
		if(GameData.mapType != 4) {
			SlotStore.save();
		}
	}
	
	/**
	 * Touch mode only: clears all six quick cells and refills them with the kind 2 skills whose
	 * order is not negative, in list order, stopping at six.
	 */
	public static void refreshSlots() {
		if(!Game.touchMode) {
			return;
		}
		
		if(Player.skillList == null) {
			return;
		}
		
		// Clean arrays
		if(Player.quickSlots == null) {
			Player.quickSlots = new TileCell[6];
		}
		for(int i = 0; i < Player.quickSlots.length; i++) {
			Player.quickSlots[i] = null;
		}
		
		// Fill the quick slots with up to six skills
		int filled = 0;
		for(int i = 0; i < Player.skillList.size(); i++) {
			Item item;
			if((item = (Item) Player.skillList.get(i)).order >= 0 && item.kind == 2) {
				Packet packet = new Packet(item.iconId, item.id);
				Player.quickSlots[filled] = new TileCell();
				packet.cooldownId = item.cooldownId;
				Player.quickSlots[filled].set(packet, item.level);
				filled++;
			}
			if(filled == 6) {
				return;
			}
		}
	}
	
	/**
	 * With applyModifier false, effect 8 adds half and cooldownReduction then cuts thousandths:
	 * 4000 becomes 6000, then 5400 at 100; every result is raised to at least 1000 ms.
	 */
	public static void setCooldown(int id, int time, boolean applyModifier, byte type) {
		Variable timer = Variable.get(id);
		if(!applyModifier) {
			if(GameScreen.player.hasEffect((short) 8)) {
				time += time / 2;
			}
			time -= time * cooldownReduction / 1000; // Reduce by multiplier
		}
		if(time < 1000) {
			time = 1000;
		}
		timer.startTime = Game.currentTime;
		timer.remaining = time;
		timer.duration = time;
		timer.type = type;
	}
	
	/**
	 * Spends the cost after scaleCost, the same figure the checks compare against; nothing here
	 * keeps mp from going negative.
	 */
	public final void consumeMp(int cost) {
		this.mp -= scaleCost(cost);
	}
	
	/**
	 * Switching on sets defaultMode and re-anchors at the current position only when the mode
	 * changes, so an active fight keeps its anchor; switching off sets mode 0.
	 */
	public static void setFollowMode(boolean enable) {
		if(enable) {
			if(Player.fightMode != Player.defaultMode) {
				Player.fightMode = Player.defaultMode;
				Player.fightAnchorX = GameScreen.player.posX;
				Player.fightAnchorY = GameScreen.player.posY;
				return;
			}
		} else if(Player.fightMode >= 1) {
			Player.fightMode = 0;
		}
	}

	/**
	 * Linear scan of effects for the id.
	 */
	private boolean hasEffect(short effectId) {
		for(int i = 0; i < this.effects.size(); i++) {
			if(((Effect) this.effects.get(i)).id == effectId) {
				return true;
			}
		}
		return false;
	}
	
	/** Whether an effect keeps the player from acting */
	private boolean isImmobilized() {
		// Effects 1 and 8 or a hit effect of type 1 immobilise; castItem blocks on 1 and 5
		// instead.
		for(int i = 0; i < this.effects.size(); i++) {
			Effect effect;
			if((effect = (Effect) this.effects.get(i)).id == 1 || effect.id == 8) {
				return true;
			}
		}
		for(int i = 0; i < this.hitEffects.size(); i++) {
			HitEffect hit;
			if((hit = (HitEffect) this.hitEffects.get(i)) != null && hit.type == 1) {
				return true;
			}
		}
		return false;
	}

	public final void walkToDoor() {
		// Resetting the target to the current position makes update take the first path node on
		// the next tick.
		this.targetX = this.posX;
		this.targetY = this.posY;
		
		// Below a door, a spot 24 px left and 24 px down is tried, then 24 px right; paths over 20
		// nodes are refused and the player is placed on the left spot.
		if(this.transitionType == 1) {
			int destX = this.doorX - 24;
			int destY = this.doorY + 24;
			this.path = Game.tileMap.findPath(destX / GameData.tileSize, destY / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
			if(this.path == null || this.path.length > 20) {
				destX = this.doorX + 24;
				destY = this.doorY + 24;
				this.path = Game.tileMap.findPath(destX / GameData.tileSize, destY / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
			}
			if(this.path == null || this.path.length > 20) {
				// No usable path: place the player directly
				this.path = null;
				this.posX = this.doorX - 24;
				this.posY = this.doorY + 24;
				return;
			}
		} else if(this.transitionType == 3) {
			// Above a door the spots lie 48 px up; any other transition type does nothing.
			int destX = this.doorX - 24;
			int destY = this.doorY - 48;
			this.path = Game.tileMap.findPath(destX / GameData.tileSize, destY / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
			if(this.path == null || this.path.length > 20) {
				destX = this.doorX + 24;
				destY = this.doorY - 48;
				this.path = Game.tileMap.findPath(destX / GameData.tileSize, destY / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
			}
			if(this.path == null || this.path.length > 20) {
				// No usable path: place the player directly
				this.path = null;
				this.posX = this.doorX - 24;
				this.posY = this.doorY - 48;
			}
		}
	}
	
	public final void walkToSpawn() {
		this.targetX = this.posX;
		this.targetY = this.posY;
		
		int destX = this.doorX;
		int destY = this.doorY;
		this.path = Game.tileMap.findPath(destX / GameData.tileSize, destY / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
		// The walk starts at the second node; with no path of 20 nodes or fewer the player is
		// placed on the spot.
		GameScreen.player.pathIndex = 1;
		if(this.path == null || this.path.length > 20) {
			// No usable path: place the player directly
			this.path = null;
			this.posX = this.doorX;
			this.posY = this.doorY;
		}
	}

	public final void toggleDoor() {
		if(DoorState.closed) {
			Game.door.close(Game.door.tileX, Game.door.tileY);
		} else {
			Game.door.open(Game.door.tileX, Game.door.tileY);
		}
		// doorState goes back to 0 after either call.
		this.doorState = 0;
	}
	
	public final void walkTo(int posX, int posY) {
		this.targetX = this.posX;
		this.targetY = this.posY;
		
		// Limit of 30 nodes with no fallback; a null path leaves the player standing.
		this.path = Game.tileMap.findPath(posX / GameData.tileSize, posY / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 30, this);
		GameScreen.player.pathIndex = 1;
	}
	
	/**
	 * Sends action 1 for every category 7 entry of the inventory with its full quantity.
	 */
	public static void collectItems(byte yesno) {
		for(int i = 0; i < inventory.size(); i++) {
			Actor item;
			if((item = (Actor) inventory.get(i)).category == 7) {
				ClientState.getInstance().sendItemAction((byte) 1, item.itemId, item.category, item.quantity);
			}
		}
	}
	
	/**
	 * Sends action 2 for every category 7 entry of the chest with its full quantity.
	 */
	public static void collectBank(byte yesNo) {
		for(int i = 0; i < chest.size(); i++) {
			Actor item;
			if((item = (Actor) chest.get(i)).category == 7) {
				ClientState.getInstance().sendItemAction((byte) 2, item.itemId, item.category, item.quantity);
			}
		}
	}
	
	public static void collectPotions() {
		for(int i = 0; i < inventory.size(); i++) {
			Actor item;
			// Potions are category 4 entries with item ids 44 to 79 inclusive.
			if((item = (Actor) inventory.get(i)).category == 4 && (item.itemId >= 44 && item.itemId <= 79)) {
				ClientState.getInstance().sendItemAction((byte) 1, item.itemId, item.category, item.quantity);
			}
		}
	}
	
	/**
	 * Same potion range as collectPotions, sent with action 2 from the chest.
	 */
	public static void collectBankPotions() {
		for(int i = 0; i < Player.chest.size(); i++) {
			Actor item;
			if((item = (Actor) Player.chest.get(i)).category == 4 && (item.itemId >= 44 && item.itemId <= 79)) {
				ClientState.getInstance().sendItemAction((byte) 2, item.itemId, item.category, item.quantity);
			}
		}
	}
	
	/**
	 * Clears arrow key ranks so no held key wins after the reset, then stops movement.
	 */
	public final void reset() {
		this.keyPressRank = new int[] {-1, -1, -1, -1}; // Reset key order
		super.stopMoving();
	}
	
	public final void updateFrame() {
		// syncTimer counts down here, once per frame; from 70 it reaches 0 after 70 calls and
		// update then sends the position.
		if(this.syncTimer > 0) {
			this.syncTimer--;
		}
		// A frame index past the sequence wraps to 0, and disabled players always show frame 0.
		if(this.frameIndex > this.frameSequence.length - 1) {
			this.frameIndex = 0;
		}
		if(Player.disabled) {
			this.frameIndex = 0;
		}
		this.currentFrame = this.frameSequence[this.frameIndex];
	}

	/**
	 * The party part of the cut is dropped outside a party; base 50 and extra 30 give 80, so
	 * cooldowns are 8 percent shorter.
	 */
	public static void updateBonus() {
		if(partyList.size() == 0) {
			extraBonus = 0;
		}
		Player.cooldownReduction = (short) (Player.extraBonus + Player.baseBonus);
	}
	
	public final void updateTimer() {
		// One second is counted per call and the start moves on by exactly 1000 ms, so no time is
		// lost; after a long pause the backlog drains one second per call.
		if(this.partyTimer > 0 && (int) (Game.currentTime - this.partyTimerStart) > 1000) {
			this.partyTimer--;
			this.partyTimerStart += 1000L;
		}
	}
	
	public final void applySelfEffect(byte action, short skillId, short value) {
		if(this.currentAction != null) {
			this.currentAction.cancel();
		}
		// The player is the only target, recorded with its current hp, and the packet carries icon
		// -1.
		ObjectList targets = new ObjectList();
		SpawnEntry self;
		(self = new SpawnEntry(this.charId, this.sideType)).set(0, this.hp, 0);
		targets.add(self);
		Packet packet;
		(packet = new Packet((short) -1, skillId)).addEffect(action, skillId, value);
		this.castSkill(packet, targets);
	}
	
	/** Adds a summon effect, replacing one with the same id */
	public final void addSummon(Effect effect) {
		// An existing summon with the same id is removed along with its active category 9 items,
		// and i steps back so the shifted entry is checked.
		for(int i = 0; i < this.summons.size(); i++) {
			if(((Effect) this.summons.get(i)).id == effect.id) {
				this.summons.remove(i);
				short effectId = effect.id;
				for(int j = 0; j < GameWorld.activeItems.size(); j++) {
					Actor item;
					if((item = (Actor) GameWorld.activeItems.get(j)).category == 9 && item.itemId == effectId) {
						item.expired = true;
					}
				}
				i--;
			}
		}
		effect.attach(this);
		this.summons.add(effect);
		Actor summon;
		GameWorld.addActor(summon = new Summon(effect.iconId, effect.id, 1000));
		// applyModifier true keeps effect 8 and the cooldown cut out, but the 1000 ms floor still
		// applies.
		setCooldown(summon.cooldownId, effect.duration, true, (byte) 0);
	}
	
	/**
	 * Sets statics to zero, false or null, not to cinitclone's values (defaultMode and attackRange
	 * become 0); instance fields and some statics such as autoHp are left as they are.
	 */
	public static void clears() {
		Player.firstTick = false;
		Player.disabled = false;
		Player.fightMode = 0;
		Player.slot = 0;
		Player.state = 0;
		Player.defaultMode = 0;
		Player.autoMode = 0;
		Player.lastTarget = 0;
		Player.attackRange = 0;
		Player.bonusRange = 0;
		Player.maxSlots = 0;
		Player.frameCount2 = 0;
		Player.inventory = null;
		Player.chest = null;
		Player.clanInventory = null;
		Player.maxLevelAttri = null;
		Player.skillCooldowns = null;
		Player.pendingCooldowns = null;
		Player.skillLevels = null;
		Player.skillFlags = null;
		Player.itemSlots = null;
		Player.quickSlots = null;
		Player.statusMap = null;
		Player.buffSlots = null;
		Player.buffCooldowns = null;
		Player.skillList = null;
		Player.questList = null;
		Player.ghostInput = null;
		Player.uniform = null;
		Player.vipFlag = 0;
		Player.tempFlag = 0;
		Player.chatMode = 0;
		Player.statusText = null;
		Player.hint = null;
		Player.dead = false;
		Player.sellIndex = 0;
		Player.selectedIndex = 0;
		Player.pendingIndex = null;
		Player.visibleRange = null;
		Player.pickRange = 0;
		Player.lastIndex = 0;
		Player.stepLimit = 0;
		Player.pendingId = 0;
		Player.pendingSubId = 0;
		Player.attributePoints = 0;
		Player.skillPoints = 0;
		Player.attackBonus = 0;
		Player.defenseBonus = 0;
		Player.hitBonus = 0;
		Player.evadeBonus = 0;
		Player.partyList = null;
		Player.friendList = null;
		Player.eventList = null;
		Player.warmedUp = false;
		Player.warmupTicks = 0;
		Player.skillTable = null;
		Player.slotNames = null;
		Player.canMove = false;
		Player.canAttack = false;
		Player.fightAnchorX = 0;
		Player.fightAnchorY = 0;
		Player.returning = false;
		Player.leashRange = 0;
		Player.baseBonus = 0;
		Player.extraBonus = 0;
		Player.cooldownReduction = 0;
		Player.deathTimer = 0;
		Player.levelBonus = 0;
		Player.pet = null;
		Player.turning = false;
		Player.phase = 0;
		Player.hasWaited = false;
		Player.skillCursor = 0;
		Player.anchorDistance = 0;
		Player.clock = 0L;
		Player.clockStep = 0L;
		Player.stage = 0;
		Player.stageTicks = 0;
		Player.restoreMode = 0;
		Player.countdownText = null;
		Player.queue = null;
	}
	
	/** Acts on the focused character: talks to an NPC, opens the menu of another player (or shows its busy or away reply), attacks a monster */
	public final void interact() {
		// Needs a focus; an NPC opens talk, a PlayerShip handles itself, a player opens the player
		// menu, and anything else is attacked with the first ready skill.
		Fighter other = GameScreen.focusChar;
		if(other.sideType == 2) {
			other.openTalk();
		} else if(other instanceof PlayerShip) {
			((PlayerShip) other).onInteract();
		} else if(other.sideType == 0) {
			other.openPlayerMenu();
		} else {
			this.useFirstReadySkill();
		}
	}
	
	/** Puts the saved hotbar items of the category back into their cells */
	public static void restoreItems(byte category) {
		// Saved pages hold pairs per cell: tag at j * 2 and id at j * 2 + 1; tag 2 marks an item
		// looked up by category and id in the inventory.
		short[][] saved = SlotStore.load();
		for(int i = 0; saved != null && i < itemSlots.length; i++) {
			for(int j = 0; j < itemSlots[i].length; j++) {
				Actor item;
				// Cells whose saved item is no longer carried keep what they had.
				if(saved[i][j * 2] == 2 && (item = Actor.find(category, saved[i][j * 2 + 1], inventory)) != null) {
					itemSlots[i][j].set(item);
				}
			}
		}
	}
	
	/** Puts the saved hotbar skills back into their cells */
	public static void restoreSkills() {
		short[][] saved = SlotStore.load();
		for(int i = 0; saved != null && i < itemSlots.length; i++) {
			for(int j = 0; j < itemSlots[i].length; j++) {
				// Tag 1 marks a skill, matched by id in skillList; a skill that is no longer
				// listed leaves the cell as it was.
				if(saved[i][j * 2] != 1) {
					continue;
				}
				for(int k = 0; k < skillList.size(); k++) {
					Item item;
					if((item = (Item) skillList.get(k)).id == saved[i][j * 2 + 1]) {
						Packet packet = new Packet(item.iconId, item.id);
						packet.cooldownId = item.cooldownId;
						itemSlots[i][j].set(packet, item.level);
						break;
					}
				}
			}
		}
	}
	
	/** Places the player on the tile */
	public final void setTile(int tileX, int tileY) {
		// Sets only the grid position; posX and posY are not changed.
		this.posGx = tileX;
		this.posGy = tileY;
	}
	
	/** A door walk ends once its path has been walked */
	public final void updateTransition() {
		if(this.path == null) {
			this.transitionType = 0;
		}
	}
	
	/** Runs down the cast block and its flash */
	public final void updateStatus() {
		if(this.castTimer > 0) {
			this.castTimer--;
		}
		if(this.castFlash > 0) {
			this.castFlash--;
		}
	}
	
	/** The emote shows in the chat bubble, which updateBubble runs; nothing else is kept per tick */
	public final void updateEmote() {
	}
	
	/**
	 * The new action replaces the current one without cancelling it and takes its first step at
	 * once.
	 */
	public final void castSkill(Packet packet, ObjectList targets) {
		this.currentAction = new Action(packet, this, targets);
		this.currentAction.update();
	}
	
	/** The pose the player is held in after a map load: the row of the mount's ride and the frame shown */
	public final void setState(int row, int frame) {
		if(this.mount != null) {
			this.mount.setAnimation(row, frame);
		}
		this.forceFrame = frame;
	}
	
	/**
	 * Bay 0 of the own info; the setters below fill bays 1 and 2.
	 */
	public final void setBayFirst(short id) {
		this.bays[0] = id;
	}
	
	public final void setBaySecond(short id) {
		this.bays[1] = id;
	}
	
	public final void setBayThird(short id) {
		this.bays[2] = id;
	}
	
	/** After the inventory is read again, hotbar cells point at the new items, or are emptied when the item is gone */
	public static void refreshBag() {
		for(int i = 0; i < itemSlots.length; i++) {
			for(int j = 0; j < itemSlots[i].length; j++) {
				TileCell cell = itemSlots[i][j];
				if(cell.actor != null) {
					// Each item cell is looked up again by category and item id; a miss leaves the
					// cell without an actor.
					cell.actor = Actor.find(cell.actor.category, cell.actor.itemId, inventory);
				}
			}
		}
	}
	
	/** Plays the local event that a map change waits for */
	public final void playEvent(byte type, int argA, int argB) {
		Cutscene.play(type);
	}

	/** The quest shown as the player's hint (a kind-0 quest not yet handed in). */
	public static PotionQuestData hintQuest;

	/** Starts a timed buff on the own player for durationMs. */
	public static void addBuff(short buffId, int durationMs, boolean own, byte kind) {
		// Only the id and the duration are used to build the buff, which is always added to the
		// own player.
		BuffEffect buff = new BuffEffect(buffId);
		buff.duration = durationMs;
		GameScreen.player.addBuff(buff);
	}
}
