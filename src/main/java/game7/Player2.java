/*
 * Client-side model and renderer for one character in the world. It holds position, a movement
 * target (homeX/homeY), combat numbers, equipment ids and lists of attached effects. Per-tick
 * methods (update, updateAnimation, updateWander) move the character toward its target, choose
 * animation frames and age or remove effects. Paint methods draw in layers: shadow, back effects,
 * body, then front effects. drawParts builds the body from up to seven equipment slots placed with
 * the static offsetTable, and relies on values the equipment setters cache (eye placement, effect
 * images, size offset). Static tables come from cinitclone and are released by clears, so drawing
 * needs cinitclone to have run since the last clears.
 */
package game7;

public class Player2 extends BaseHandler
{
	public String title = "";
	public String displayName = "";
	/**
	 * Queued text; updateBubble shows it in a speech bubble on the next update and then clears it
	 * back to null.
	 */
	public String displayText = null;
	public String label = "";
	public static String[] nameTable;
	public static int tableCount;
	public short serial;
	public short templateId;
	public short ownerId;
	public short classId;
	/**
	 * Frame sequences indexed by state; advanceFrame only uses their lengths to decide when a
	 * sequence wraps.
	 */
	public int[][] frameSeqs;
	public int[] altFrames;
	public short[] hitFrames;
	public int[] specialFrames;
	public PartSprite[] partSprites;
	public byte status;
	/**
	 * Equipment slot ids use -1 for an empty slot; layerItem and drawEquipSet only look up ids of
	 * 0 or more.
	 */
	public short weaponId = -1;
	public short headId = -1;
	public short handId = -1;
	public short legId = -1;
	public short armorId = -1;
	public short capeId = -1;
	public short bootsId = -1;
	/**
	 * Snapshot written by setEquipment and written back by restoreEquipment, so a transform buff
	 * can swap gear and later undo it.
	 */
	private short prevWeaponId = -1;
	private short prevHeadId = -1;
	private short prevHandId = -1;
	private short prevArmorId = -1;
	public int posX;
	public int posY;
	private int spawnX;
	private int spawnY;
	/**
	 * Subtracted from posX for every body and shadow draw in paintFull.
	 */
	public int offsetX;
	/**
	 * Height above the ground in pixels; it is subtracted from posY for the body, name and hp bar,
	 * and updateJump drives it back to 0.
	 */
	public int jumpHeight;
	public int extraX;
	public int extraY;
	/**
	 * Kept in tenths of a pixel: paintFull and petRef.follow use bobHeight / 10, so the range 0 to
	 * about -50 becomes 0 to -5 pixels.
	 */
	public int bobHeight;
	public int bobStep;
	/**
	 * Per-tick velocity added to posX/posY by update and updateWander; the move helpers set it
	 * from walkSpeed or runSpeed.
	 */
	public int moveDx;
	public int moveDy;
	public int hitRadius;
	public int nameHeight;
	public int walkSpeed;
	public int runSpeed;
	public int swingTimer;
	public int lastAction;
	public int frame;
	/**
	 * When not -1, drawParts shows this animation frame instead of the normal one for two draw
	 * calls and then clears it.
	 */
	public int overrideFrame = -1;
	/**
	 * Movement target; moveToTarget and stepToTarget steer toward it and several methods set it to
	 * the current position to stop.
	 */
	public int homeX;
	public int homeY;
	/**
	 * Position that returnHome restores as the target when invulnTimer is exactly 0.
	 */
	public int originX;
	public int originY;
	public int areaX;
	public int areaY;
	/**
	 * Sign of the wander direction in updateWander: a negative sign picks targets at larger x and
	 * marks the character fled once it passes the right screen edge.
	 */
	public int facingSign;
	public int attackPower;
	public int defense;
	public int exp;
	public int gold;
	public int speedBonus;
	public int slideSpeed;
	public int hitCount;
	public int comboCount;
	private int nameWidth = 60;
	public int nameBoxWidth;
	/**
	 * Counts down once per update until it reaches -1; revive sets -1 directly, and returnHome
	 * only reacts to the value 0.
	 */
	public int invulnTimer = 0;
	private int idleCounter;
	public int debugValue;
	public int shakeTimer = 0;
	public int stunTimer;
	public int kills;
	public int deaths;
	public int shadowOffset = 0;
	private int chargeTick;
	public int maxStamina = 50;
	public int knockX;
	public int knockY;
	public int knockLift;
	public int knockVelX;
	public int knockVelY;
	public int hp;
	/**
	 * Lagging hp value; drawInfoPanel passes it to the bar, and update lowers it toward hp after a
	 * delay.
	 */
	public int trailHp;
	public int mp;
	public int maxHp;
	public int maxMp;
	public int level;
	public int xpGain;
	public int xpNeeded;
	public int goldGain;
	public int rewardTimer;
	public int awakenLevel;
	public int bountyValue;
	public int titleRank = -1;
	/**
	 * Selects the branch in updateAnimation: 0 idle frames, 1 walk frames, 2 scripted frames via
	 * runScript, 3 finishAction, 4 knocked back (fixed frame 38), 5 fixed frame 60.
	 */
	public int state;
	/**
	 * Direction of travel as used by moveInDirection: 0 is -x, 1 is -y, 2 is +x, 3 is +y.
	 */
	public int moveDir;
	/**
	 * Value 2 mirrors the body in drawParts (transform 2, reversed part order) and flips several
	 * small offsets; other values draw unmirrored.
	 */
	public int facing;
	public int labelOffset;
	/**
	 * Limits how often changeAxis can swap the movement axis; see changeAxis for the counting.
	 */
	private int turnCount = 0;
	public int pvpFlag;
	public int pvpTimer = 0;
	public int idleSeed;
	public int cooldown;
	public int hideTimer;
	public int attackTimer;
	/**
	 * Idle ticks, capped at 100 by updateAnimation and reset by any other state; drawBody shows
	 * the enchant layers from 35 ticks on.
	 */
	private int idleTicks = 0;
	public int mountId;
	public int walkCounter;
	public int bubbleOffset = 30;
	private int teleportTimer = 0;
	/**
	 * Remaining protection time in seconds measured from safeStart; updateSafeTime clears it and
	 * drawStatusIcons shows an icon while it is above 0.
	 */
	public int safeRemaining;
	public long safeStart = 0L;
	public long lastSeen = 0L;
	public Command command;
	public Player2 owner;
	public Quest petState;
	public static ImageLoader shadowImage;
	private static ImageLoader shadowImage2;
	private static ImageLoader shadowImage3;
	public Inventory inventory = new Inventory();
	public SpeechBubble speechBubble;
	public Action pendingTrade = null;
	public Message scriptRunner;
	public byte subType;
	private byte seqNo;
	public byte nameColor;
	public byte chargeCount = 0;
	public byte team = -1;
	public byte sizeOffset = 0;
	public byte colorTone;
	public byte classKind;
	public byte side;
	public byte alignment;
	public byte vipLevel;
	public byte pkIcon = -1;
	public byte guildIcon = -1;
	public byte partyRole;
	public byte busyFlag;
	public byte relation;
	public byte rageLevel = 0;
	public byte stealthLevel = 0;
	public byte boostMode;
	public byte mapSlot;
	public byte vendorIcon;
	/**
	 * Cape visibility mode read by layerItem, drawParts and drawEquipPreview; 0 shows the cape
	 * slot normally and 1 hides it.
	 */
	public byte capeMode = 0;
	public byte altSkinFlag;
	public byte hatTier;
	public byte nameStyle = 0;
	public byte bowLevel = 0;
	/**
	 * Chooses which of the leg (slot 3) or boots (slot 6) ids layerItem returns; see layerItem.
	 */
	public byte bootsMode = 0;
	public byte weaponClass = 0;
	public byte shieldClass = 0;
	/**
	 * Eye overlay placement and sprite column, chosen in setWeapon; eyeType -1 turns the overlay
	 * off.
	 */
	private byte eyeShiftX;
	private byte eyeShiftY;
	private byte eyeType;
	public byte enchantLevel = 0;
	/**
	 * Mark rows drawn above the status icons by drawMarks; -1 means none, 0 animates, and 1 to 3
	 * pick fixed rows.
	 */
	public byte topMark = -1;
	public byte bottomMark = -1;
	/**
	 * Set to 1 by refreshHeadGear for two head ids, which makes update spawn repeating effects; -1
	 * disables this.
	 */
	public byte specialMode = -1;
	public long lastAttackTime;
	public long floatTicks;
	/**
	 * Axis preference for moveToTarget: true closes the x gap first, false the y gap first;
	 * changeAxis toggles it.
	 */
	private boolean wasMoving;
	public boolean dead;
	public boolean canAttack = true;
	public boolean hidden = false;
	public boolean canUseSkill = true;
	public boolean hasAltFrames = false;
	public boolean invisible = false;
	public boolean inRespawn = false;
	/**
	 * Set only for head id 748 in refreshHeadGear; while capeMode is 0 it makes drawParts swap
	 * armor and cape visibility depending on attackTimer.
	 */
	private boolean showCape = false;
	public boolean dismounted = false;
	public boolean fled = false;
	public boolean pinned = false;
	public boolean attackable = false;
	public boolean frozen = false;
	public boolean blocking;
	public boolean hasPath;
	public short[] pathX;
	public short[] emoteIds;
	public ObjectList skillFires = new ObjectList("Mainobject.vecSkillFires");
	public ObjectList effBuffs = new ObjectList("Mainobject.vecEffBuff");
	public ObjectList effSpecs = new ObjectList("Mainobject.vecEffspec");
	public ObjectList tradeList = new ObjectList("Mainobject.vecTrade");
	private ObjectList effFasList = new ObjectList("Mainobject.veceffFas");
	public byte auraTier = 0;
	public int pvpScore = 0;
	public int duelScore = 0;
	public long lastRespawn = 0L;
	public int petCount = 0;
	public static int[][] lookupTable;
	public GuildInfo guildInfo;
	public Pet petRef;
	public ObjectList effectList = new ObjectList();
	/**
	 * Tick at which the guild emblem animation last advanced; drawGuildEmblem compares it with
	 * Client.tick.
	 */
	private int lastFrameTick = 0;
	private int animFrame = 0;
	private int petFacing = 0;
	public int shakeCounter = 0;
	private int summonTimer = 0;
	private int jumpVelocity;
	/**
	 * Shape is [animation frame][layer][3]; drawParts indexes it with the frame number, and layers
	 * 0 to 6 line up with the slot numbers, except that slot 6 borrows layer 3.
	 */
	private static int[][][] offsetTable;
	public int[] idleFrames;
	public int[] walkFrames;
	public int[] attackFrames;
	/**
	 * One 124-byte row per classKind 2 to 5, holding an x,y byte pair for each offsetTable frame;
	 * drawParts adds it to slot 3 only when sizeOffset is non-zero.
	 */
	private static byte[][] partOffsets;
	/**
	 * Slots 0 to 4 hold back enchant sprites and 5 to 9 front ones; entries are created lazily the
	 * first time they are needed.
	 */
	private static Sprite[] effectSprites;
	public int armorFxFrames;
	private int overrideTicks;
	private int headFxFrames;
	private int headFxSeq;
	private int headFxStep;
	public int weaponFxFrames;
	private int bootsFxStep;
	private int bootsFxSeq;
	/**
	 * 0 shows no weapon effect, and a value n above 0 draws effect frame n-1; resolveWeaponFx
	 * advances it.
	 */
	private int weaponFxPhase;
	private int handFxFrames;
	private int bootsFxFrames;
	private Sprite hatSprite;
	private ImageResource armorFxImage;
	private ImageResource weaponFxImage;
	private ImageResource headFxImage;
	private ImageResource handFxImage;
	private ImageResource bootsFxImage;
	/**
	 * Each row lists effect frame numbers; the head and boots effects step through one row every 4
	 * ticks and pick a random row when a row ends.
	 */
	private int[][] fxSequences;
	private int hatOffsetX;
	private int hatOffsetY;
	private int hatFrames;
	private int hatHidden;
	private int hatFrame;
	private static byte loadState;
	public static short[] hatIds;
	private short armorFxId;
	private short headFxId;
	private short handFxId;
	private short bootsFxId;
	public static short[] chargeIds;
	/**
	 * Order in which slots are drawn, back to front, when unmirrored; partOrderLeft is used when
	 * drawParts mirrors the body.
	 */
	private int[] partOrderRight;
	private int[] partOrderLeft;
	public static short[] noBootsIds;
	private static int[] previewParts;
	public static short[] tallHatIds;
	private int resyncCount;
	private int scriptTicks;
	private int blinkLength;
	/**
	 * 0 and 1 choose the eye sprite row; 2 means no eye overlay is drawn; updateBlink cycles
	 * through them.
	 */
	private int blinkState;
	private int blinkCount;
	public byte emote;
	public byte emoteFrame;
	/**
	 * Amount trailHp drops per tick while it catches up with hp; hpDropDelay counts ticks before
	 * the drop starts.
	 */
	private int hpDropStep;
	private int hpDropDelay;

	static {
		// Runs once at class load and builds the static tables the drawing code indexes.
		Static.regClass(39);
		cinitclone();
	}

	public static void cinitclone() {
		tableCount = 0;
		// Default rows; randomizeLookup replaces this table with jittered copies of
		// Player.spawnOffsets.
		lookupTable = new int[][] { { 5, 10 }, { 18, 9 }, { 24, 12 } };
		// per animation frame, per body slot: { image index, x offset, y offset }
		offsetTable = new int[][][] {
			{ { 0, -5, -42 }, { 0, -11, -18 }, { 0, -8, -30 }, { 0, -15, -39 }, { 0, -9, -44 }, { 0, -8, -44 }, { 0, -29, -57 } },
			{ { 0, -5, -41 }, { 0, -11, -18 }, { 0, -8, -29 }, { 0, -15, -38 }, { 0, -9, -43 }, { 0, -8, -43 }, { 0, -29, -57 } },
			{ { 0, -11, -40 }, { 1, -18, -18 }, { 1, -11, -31 }, { 1, -18, -42 }, { 0, -15, -42 }, { 0, -14, -42 }, { 0, -29, -57 } },
			{ { 0, -11, -41 }, { 2, -6, -18 }, { 2, -7, -30 }, { 2, -14, -43 }, { 0, -15, -43 }, { 0, -14, -43 }, { 0, -29, -57 } },
			{ { 0, -11, -43 }, { 3, -6, -22 }, { 3, -17, -37 }, { 3, -17, -45 }, { 0, -15, -45 }, { 0, -14, -45 }, { 0, -29, -57 } },
			{ { 0, -11, -41 }, { 4, -14, -20 }, { 3, -17, -35 }, { 4, -17, -43 }, { 0, -15, -43 }, { 0, -14, -43 }, { 0, -29, -57 } },
			{ { 0, -11, -42 }, { 5, -5, -19 }, { 2, -7, -31 }, { 2, -14, -44 }, { 0, -15, -44 }, { 0, -14, -44 }, { 0, -29, -57 } },
			{ { 0, -11, -44 }, { 6, -9, -23 }, { 4, -13, -35 }, { 5, -17, -46 }, { 0, -15, -46 }, { 0, -14, -46 }, { 0, -29, -57 } },
			{ { 1, -7, -40 }, { 7, -12, -17 }, { 5, -15, -29 }, { 6, -22, -47 }, { 0, -11, -42 }, { 0, -10, -42 }, { 0, -29, -57 } },
			{ { 1, -7, -39 }, { 7, -12, -17 }, { 5, -15, -28 }, { 6, -22, -46 }, { 0, -11, -41 }, { 0, -10, -41 }, { 0, -29, -57 } },
			{ { 3, -6, -39 }, { 7, -12, -17 }, { 5, -15, -28 }, { 6, -22, -46 }, { 0, -10, -41 }, { 0, -9, -41 }, { 0, -29, -57 } },
			{ { 2, -7, -42 }, { 6, -9, -18 }, { 5, -15, -31 }, { 7, -22, -43 }, { 0, -11, -44 }, { 0, -10, -44 }, { 0, -29, -57 } },
			{ { 1, -7, -41 }, { 5, -4, -16 }, { 5, -15, -30 }, { 8, -22, -42 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } },
			{ { 1, -10, -41 }, { 8, -17, -18 }, { 2, -6, -30 }, { 9, -18, -32 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } },
			{ { 1, -10, -42 }, { 6, -8, -18 }, { 2, -6, -31 }, { 9, -18, -33 }, { 0, -14, -44 }, { 0, -13, -44 }, { 0, -29, -57 } },
			{ { 2, -13, -39 }, { 9, -21, -18 }, { 6, -19, -28 }, { 10, -1, -31 }, { 0, -17, -41 }, { 0, -16, -41 }, { 0, -29, -57 } },
			{ { 2, -13, -39 }, { 14, -9, -18 }, { 6, -19, -28 }, { 10, -1, -31 }, { 0, -17, -41 }, { 0, -16, -41 }, { 0, -29, -57 } },
			{ { 4, -13, -40 }, { 9, -21, -18 }, { 7, -19, -29 }, { 11, 5, -17 }, { 1, -17, -42 }, { 1, -16, -42 }, { 0, -29, -57 } },
			{ { 4, -13, -40 }, { 14, -9, -18 }, { 7, -19, -29 }, { 11, 5, -17 }, { 1, -17, -42 }, { 1, -16, -42 }, { 0, -29, -57 } },
			{ { 1, -10, -41 }, { 8, -17, -18 }, { 8, -2, -46 }, { 12, -9, -55 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } },
			{ { 1, -10, -41 }, { 6, -8, -18 }, { 8, -2, -46 }, { 12, -9, -55 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } },
			{ { 1, -10, -41 }, { 8, -17, -18 }, { 9, -2, -48 }, { 13, -4, -56 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } },
			{ { 1, -10, -41 }, { 6, -8, -18 }, { 9, -2, -48 }, { 13, -4, -56 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } },
			{ { 1, -12, -39 }, { 8, -17, -18 }, { 10, -4, -32 }, { 14, 4, -50 }, { 0, -16, -41 }, { 0, -15, -41 }, { 0, -29, -57 } },
			{ { 1, -12, -39 }, { 6, -8, -18 }, { 10, -4, -32 }, { 14, 4, -50 }, { 0, -16, -41 }, { 0, -15, -41 }, { 0, -29, -57 } },
			{ { 2, -10, -40 }, { 9, -21, -18 }, { 11, -18, -29 }, { 15, 5, -17 }, { 0, -14, -42 }, { 0, -13, -42 }, { 0, -29, -57 } },
			{ { 2, -10, -40 }, { 14, -9, -18 }, { 11, -18, -29 }, { 15, 5, -17 }, { 0, -14, -42 }, { 0, -13, -42 }, { 0, -29, -57 } },
			{ { 1, -5, -44 }, { 10, -21, -27 }, { 12, -9, -32 }, { 16, -16, -41 }, { 0, -9, -46 }, { 0, -8, -46 }, { 0, -29, -57 } },
			{ { 2, -7, -44 }, { 11, -23, -29 }, { 13, -12, -32 }, { 17, -17, -41 }, { 0, -11, -46 }, { 0, -10, -46 }, { 0, -29, -57 } },
			{ { 2, -7, -44 }, { 12, -28, -25 }, { 13, -12, -32 }, { 17, -17, -41 }, { 0, -11, -46 }, { 0, -10, -46 }, { 0, -29, -57 } },
			{ { 2, -7, -44 }, { 13, -17, -37 }, { 13, -12, -32 }, { 17, -17, -41 }, { 0, -11, -46 }, { 0, -10, -46 }, { 0, -29, -57 } },
			{ { 1, -7, -41 }, { 8, -17, -18 }, { 14, -16, -29 }, { 18, -25, -42 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } },
			{ { 1, -7, -41 }, { 14, -9, -17 }, { 14, -16, -29 }, { 18, -25, -42 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } },
			{ { 1, -4, -41 }, { 8, -17, -18 }, { 15, -11, -34 }, { 19, -16, -47 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } },
			{ { 1, -4, -41 }, { 14, -9, -17 }, { 15, -11, -34 }, { 19, -16, -47 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } },
			{ { 1, -7, -41 }, { 8, -17, -18 }, { 16, -19, -30 }, { 20, -28, -43 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } },
			{ { 1, -7, -41 }, { 14, -9, -17 }, { 16, -19, -30 }, { 20, -28, -43 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } },
			{ { 1, -4, -41 }, { 8, -17, -18 }, { 17, -15, -34 }, { 21, -20, -48 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } },
			{ { 1, -4, -41 }, { 14, -9, -17 }, { 17, -15, -34 }, { 21, -20, -48 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } },
			{ { 2, -7, -41 }, { 8, -17, -18 }, { 18, -13, -29 }, { 22, -26, -31 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } },
			{ { 2, -7, -41 }, { 14, -9, -17 }, { 18, -13, -29 }, { 22, -26, -31 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } },
			{ { 2, -2, -41 }, { 9, -19, -18 }, { 19, -9, -29 }, { 23, -19, -39 }, { 0, -6, -43 }, { 0, -5, -43 }, { 0, -29, -57 } },
			{ { 2, -2, -41 }, { 14, -8, -17 }, { 19, -9, -29 }, { 23, -19, -39 }, { 0, -6, -43 }, { 0, -5, -43 }, { 0, -29, -57 } },
			{ { 1, -13, -39 }, { 1, -18, -17 }, { 10, -5, -32 }, { 14, 3, -50 }, { 0, -17, -41 }, { 0, -16, -41 }, { 0, -29, -57 } },
			{ { 1, -13, -40 }, { 2, -6, -18 }, { 10, -5, -33 }, { 14, 3, -51 }, { 0, -17, -42 }, { 0, -16, -42 }, { 0, -29, -57 } },
			{ { 1, -13, -42 }, { 3, -6, -22 }, { 10, -5, -35 }, { 14, 3, -53 }, { 0, -17, -44 }, { 0, -16, -44 }, { 0, -29, -57 } },
			{ { 1, -13, -40 }, { 4, -14, -19 }, { 10, -5, -33 }, { 14, 3, -51 }, { 0, -17, -42 }, { 0, -16, -42 }, { 0, -29, -57 } },
			{ { 1, -13, -41 }, { 5, -5, -19 }, { 10, -5, -34 }, { 14, 3, -52 }, { 0, -17, -43 }, { 0, -16, -43 }, { 0, -29, -57 } },
			{ { 1, -13, -44 }, { 6, -9, -23 }, { 10, -5, -37 }, { 14, 3, -55 }, { 0, -17, -46 }, { 0, -16, -46 }, { 0, -29, -57 } },
			{ { 3, -3, -41 }, { 8, -17, -18 }, { 17, -14, -34 }, { 21, -19, -48 }, { 0, -7, -43 }, { 0, -6, -43 }, { 0, -29, -57 } },
			{ { 3, -4, -41 }, { 14, -9, -17 }, { 17, -15, -34 }, { 21, -20, -48 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } },
			{ { 3, -4, -42 }, { 5, -5, -19 }, { 17, -15, -35 }, { 21, -20, -49 }, { 0, -8, -44 }, { 0, -7, -44 }, { 0, -29, -57 } },
			{ { 2, -13, -39 }, { 1, -18, -17 }, { 6, -19, -28 }, { 10, -1, -31 }, { 0, -17, -41 }, { 0, -16, -41 }, { 0, -29, -57 } },
			{ { 4, -13, -40 }, { 1, -18, -17 }, { 7, -19, -29 }, { 11, 5, -17 }, { 1, -17, -42 }, { 1, -16, -42 }, { 0, -29, -57 } },
			{ { 2, -10, -40 }, { 1, -18, -17 }, { 11, -18, -29 }, { 15, 5, -17 }, { 0, -14, -42 }, { 0, -13, -42 }, { 0, -29, -57 } },
			{ { 0, -17, -44 }, { 11, -23, -29 }, { 4, -19, -35 }, { 5, -23, -46 }, { 0, -21, -46 }, { 0, -20, -46 }, { 0, -29, -57 } },
			{ { 2, -15, -44 }, { 12, -28, -25 }, { 4, -18, -34 }, { 5, -22, -45 }, { 0, -19, -46 }, { 0, -18, -46 }, { 0, -29, -57 } },
			{ { 2, -20, -43 }, { 12, -28, -25 }, { 6, -26, -32 }, { 10, -8, -35 }, { 0, -24, -45 }, { 0, -23, -45 }, { 0, -29, -57 } },
			{ { 4, -19, -44 }, { 12, -28, -25 }, { 7, -25, -33 }, { 11, -1, -21 }, { 1, -23, -46 }, { 1, -22, -46 }, { 0, -29, -57 } },
			{ { 4, -19, -44 }, { 11, -23, -29 }, { 7, -25, -33 }, { 11, -1, -21 }, { 1, -23, -46 }, { 1, -22, -46 }, { 0, -29, -57 } },
			{ { 1, -11, -40 }, { 14, -9, -18 }, { 1, -11, -31 }, { 1, -18, -42 }, { 0, -15, -42 }, { 0, -14, -42 }, { 0, -29, -57 } },
			{ { 1, -8, -42 }, { 0, -11, -18 }, { 5, -16, -31 }, { 6, -23, -49 }, { 0, -12, -44 }, { 0, -11, -44 }, { 0, -29, -57 } }
		};
		// Per-class slot 3 adjustments: the row index is classKind - 2, and each frame has an x
		// byte at 2*frame and a y byte at 2*frame+1; unset bytes stay 0.
		byte[][] partTable = new byte[4][];
		byte[] p1 = new byte[124];
		p1[1] = -3;
		p1[3] = -3;
		p1[5] = -5;
		p1[7] = -5;
		p1[9] = -5;
		p1[11] = -5;
		p1[13] = -5;
		p1[15] = -5;
		p1[17] = -5;
		p1[19] = -5;
		p1[21] = -5;
		p1[23] = -5;
		p1[25] = -5;
		p1[26] = 3;
		p1[27] = -6;
		p1[28] = 3;
		p1[29] = -6;
		p1[39] = -11;
		p1[41] = -11;
		p1[42] = -1;
		p1[43] = -9;
		p1[44] = -1;
		p1[45] = -9;
		p1[46] = -2;
		p1[47] = -8;
		p1[48] = -2;
		p1[49] = -8;
		p1[55] = -5;
		p1[57] = -5;
		p1[59] = -5;
		p1[61] = -5;
		p1[86] = -2;
		p1[87] = -8;
		p1[88] = -2;
		p1[89] = -8;
		p1[90] = -2;
		p1[91] = -8;
		p1[92] = -2;
		p1[93] = -8;
		p1[94] = -2;
		p1[95] = -8;
		p1[96] = -2;
		p1[97] = -8;
		p1[111] = -5;
		p1[113] = -5;
		p1[121] = -5;
		p1[123] = -5;
		partTable[0] = p1;

		byte[] p2 = new byte[124];
		p2[0] = -1;
		p2[1] = -2;
		p2[2] = -1;
		p2[3] = -2;
		p2[4] = -3;
		p2[5] = -5;
		p2[6] = -2;
		p2[7] = -10;
		p2[8] = -2;
		p2[9] = -5;
		p2[10] = -2;
		p2[11] = -6;
		p2[13] = -9;
		p2[15] = -9;
		p2[16] = -6;
		p2[17] = -5;
		p2[18] = -6;
		p2[19] = -5;
		p2[20] = -6;
		p2[21] = -5;
		p2[22] = -5;
		p2[23] = -5;
		p2[24] = -5;
		p2[25] = -5;
		p2[26] = -2;
		p2[27] = -4;
		p2[28] = -2;
		p2[29] = -4;
		p2[30] = -2;
		p2[31] = -7;
		p2[32] = -2;
		p2[33] = -7;
		p2[39] = -9;
		p2[41] = -9;
		p2[46] = -2;
		p2[47] = -5;
		p2[48] = -2;
		p2[49] = -5;
		p2[50] = -2;
		p2[51] = -7;
		p2[52] = -2;
		p2[53] = -7;
		p2[54] = -2;
		p2[55] = -5;
		p2[56] = -2;
		p2[57] = -5;
		p2[58] = -2;
		p2[59] = -5;
		p2[60] = -2;
		p2[61] = -5;
		p2[86] = -2;
		p2[87] = -5;
		p2[88] = -2;
		p2[89] = -5;
		p2[90] = -2;
		p2[91] = -5;
		p2[92] = -2;
		p2[93] = -5;
		p2[94] = -2;
		p2[95] = -5;
		p2[96] = -2;
		p2[97] = -5;
		p2[104] = -2;
		p2[105] = -7;
		p2[108] = -2;
		p2[109] = -7;
		p2[111] = -9;
		p2[113] = -9;
		p2[120] = -2;
		p2[121] = -4;
		p2[122] = -5;
		p2[123] = -5;
		partTable[1] = p2;

		byte[] p3 = new byte[124];
		p3[1] = -9;
		p3[3] = -9;
		p3[5] = -7;
		p3[7] = -7;
		p3[9] = -7;
		p3[11] = -7;
		p3[13] = -7;
		p3[15] = -9;
		p3[17] = -6;
		p3[19] = -6;
		p3[21] = -6;
		p3[23] = -8;
		p3[25] = -7;
		p3[26] = -5;
		p3[27] = -11;
		p3[28] = -5;
		p3[29] = -11;
		p3[39] = -7;
		p3[41] = -7;
		p3[43] = -7;
		p3[45] = -7;
		p3[47] = -6;
		p3[49] = -6;
		p3[54] = -2;
		p3[55] = -7;
		p3[56] = -2;
		p3[57] = -7;
		p3[58] = -2;
		p3[59] = -7;
		p3[60] = -2;
		p3[61] = -7;
		p3[62] = -3;
		p3[63] = -5;
		p3[64] = -3;
		p3[65] = -5;
		p3[66] = -1;
		p3[67] = -5;
		p3[68] = -1;
		p3[69] = -5;
		p3[70] = -3;
		p3[71] = -6;
		p3[72] = -3;
		p3[73] = -6;
		p3[74] = -3;
		p3[75] = -6;
		p3[76] = -3;
		p3[77] = -6;
		p3[78] = -2;
		p3[79] = -6;
		p3[80] = -2;
		p3[81] = -6;
		p3[83] = -5;
		p3[85] = -5;
		p3[87] = -6;
		p3[89] = -6;
		p3[91] = -6;
		p3[93] = -6;
		p3[95] = -6;
		p3[97] = -6;
		p3[98] = -3;
		p3[99] = -6;
		p3[100] = -3;
		p3[101] = -6;
		p3[102] = -3;
		p3[103] = -6;
		p3[111] = -6;
		p3[113] = -6;
		p3[121] = 9;
		p3[123] = 6;
		partTable[2] = p3;

		byte[] p4 = new byte[124];
		p4[0] = 2;
		p4[1] = -6;
		p4[2] = 2;
		p4[3] = -6;
		p4[4] = -4;
		p4[5] = -4;
		p4[6] = -4;
		p4[7] = -4;
		p4[8] = -1;
		p4[9] = -5;
		p4[10] = -1;
		p4[11] = -5;
		p4[12] = -4;
		p4[13] = -4;
		p4[14] = -3;
		p4[15] = -6;
		p4[16] = -4;
		p4[17] = -6;
		p4[18] = -4;
		p4[19] = -6;
		p4[20] = -4;
		p4[21] = -6;
		p4[22] = -4;
		p4[23] = -6;
		p4[24] = -4;
		p4[25] = -6;
		p4[26] = -3;
		p4[27] = -6;
		p4[28] = -3;
		p4[29] = -6;
		p4[30] = -4;
		p4[31] = -6;
		p4[32] = -4;
		p4[33] = -6;
		p4[39] = -9;
		p4[41] = -9;
		p4[46] = 4;
		p4[47] = -2;
		p4[48] = 4;
		p4[49] = -2;
		p4[54] = -2;
		p4[55] = -6;
		p4[56] = -2;
		p4[57] = -6;
		p4[58] = -2;
		p4[59] = -6;
		p4[60] = -2;
		p4[61] = -6;
		p4[62] = -2;
		p4[63] = -6;
		p4[64] = -2;
		p4[65] = -6;
		p4[66] = -1;
		p4[67] = -5;
		p4[68] = -1;
		p4[69] = -5;
		p4[70] = -1;
		p4[71] = -6;
		p4[72] = -1;
		p4[73] = -6;
		p4[74] = -2;
		p4[75] = -6;
		p4[76] = -2;
		p4[77] = -6;
		p4[79] = -5;
		p4[81] = -5;
		p4[82] = -1;
		p4[83] = -5;
		p4[84] = -1;
		p4[85] = -5;
		p4[86] = 4;
		p4[87] = -2;
		p4[88] = 4;
		p4[89] = -2;
		p4[90] = 4;
		p4[91] = -2;
		p4[92] = 4;
		p4[93] = -2;
		p4[94] = 4;
		p4[95] = -2;
		p4[96] = 4;
		p4[97] = -2;
		p4[98] = -2;
		p4[99] = -6;
		p4[100] = -2;
		p4[101] = -6;
		p4[102] = -2;
		p4[103] = -6;
		p4[104] = -4;
		p4[105] = -6;
		p4[110] = -3;
		p4[111] = -6;
		p4[112] = -3;
		p4[113] = -6;
		p4[114] = -4;
		p4[115] = -6;
		p4[120] = -4;
		p4[121] = -4;
		p4[122] = -4;
		p4[123] = -6;
		partTable[3] = p4;
		partOffsets = partTable;
		// Ten slots: back enchant sprites at 0 to 4 and front ones at 5 to 9, filled on demand by
		// drawEnchantBack/Front.
		effectSprites = new Sprite[10];
		byte[][] emptyRows = { new byte[0], new byte[0], new byte[0] };
		loadState = 0;
		// Head ids that resolveHatSprite recognises and draws with an extra animated hat sprite.
		hatIds = new short[] { 798, 799, 801, 802 };
		// Weapon ids that run the weaponFxPhase cycle in resolveWeaponFx.
		chargeIds = new short[] { 815 };
		// Boots ids for which isRegularBoots returns false, which changes whether layerItem shows
		// legs or boots.
		noBootsIds = new short[] { 803, 804, 805, 806 };
		// Slot numbers that drawEquipSet draws, in order, for its weapon, armor and third id.
		previewParts = new int[] { 0, 5, 4 };
		// Head ids that make refreshHeadGear raise the name by 10 pixels and apply sizeOffset -6.
		tallHatIds = new short[] { 719, 748, 751, 756, 798, 799, 801, 802, 849 };
		new Inventory();
	}

	public Player2() {
		// Frame number per tick; idleAnimation and the walk branch index these arrays with
		// walkCounter and wrap at their length.
		idleFrames = new int[] { 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0 };
		walkFrames = new int[] { 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7 };
		attackFrames = new int[] { 8, 8, 10, 10, 10, 10 };
		int[][] frameTable = {
			{ 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 1, 1, 1, 1, 0, 0, 0, 0,
				7, 7, 7, 7, 7, 7, 7, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 1, 1, 1, 1, 0, 0, 0, 0 },
			{ 0, 0, 27, 27, 27, 27, 27, 27, 28, 28, 28, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 29, 29, 29, 1, 1, 1, 1,
				0, 0, 0, 0, 1, 1, 1, 1 },
			{ 0, 0, 14, 14, 14, 13, 13, 13, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41 }
		};
		armorFxFrames = 0;
		overrideTicks = 0;
		headFxFrames = 0;
		headFxSeq = 0;
		headFxStep = 0;
		weaponFxFrames = 0;
		bootsFxStep = 0;
		bootsFxSeq = 0;
		weaponFxPhase = 0;
		handFxFrames = 0;
		bootsFxFrames = 0;
		hatSprite = null;
		armorFxImage = null;
		weaponFxImage = null;
		headFxImage = null;
		handFxImage = null;
		bootsFxImage = null;
		// frame sequences for the animated equipment effects
		fxSequences = new int[][] {
			{ 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 0, 0, 0, 0 },
			{ 0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 0, 0 }
		};
		armorFxId = -1;
		headFxId = -1;
		handFxId = -1;
		bootsFxId = -1;
		// Part order when unmirrored; slot 1 is drawn first (furthest back) and slot 6 last.
		partOrderRight = new int[] { 1, 2, 0, 5, 4, 3, 6 };
		partOrderLeft = new int[] { 1, 2, 3, 6, 0, 5, 4 };
		resyncCount = 0;
		scriptTicks = 0;
		blinkState = 2;
		emote = 0;
		hpDropStep = 0;
		hpDropDelay = 0;
	}

	/**
	 * Handles a choice from this character's menu. Option 0 lists the tasks linked to this serial,
	 * but if any task is in state 2 it closes the dialog and answers that task at once, without
	 * showing a menu. Option 1 answers the task whose id is val, options 2 and 3 send an accept,
	 * and options 4 and 5 send an invite.
	 */
	public final void performAction(int option, int val) {
		switch(option) {
			case 0: // '\0'
			{
				ObjectList menuItems = findTasks();
				ObjectList menu = new ObjectList();
				for(int i = 0; i < menuItems.size(); i++) {
					Task task;
					if((task = (Task)menuItems.elementAt(i)).state == 2) {
						Client.npcDialog.open = false;
						Client.npcDialog.current = null;
						task.respond(serial);
						return;
					}
					BulletinEntry entry = new BulletinEntry(task.title + (task.suffixMode == 0 ? task.suffix() : ""), 1, task.iconId, this);
					// Tasks sent by this character use icon row state+1; tasks in state 2
					// addressed to it use row 2.
					if(task.senderId == serial)
						entry.setIcon(BaseHandler.partyIconSet, 1, task.state + 1, 3);
					else
					if(task.state == 2 && task.receiverId == serial)
						entry.setIcon(BaseHandler.partyIconSet, 1, 2, 3);
					menu.addElement(entry);
				}
				Client.menuHost.showMenu(menu, 2, Strings.TRADE);
				return;
			}
			case 1: // '\001'
			{
				Task task;
				if((task = Task.find((short) val)) != null) {
					task.respond(serial);
					return;
				}
				break;
			}
			case 2: // '\002'
			Network.instance().sendAccept(serial);
			Client.npcDialog.open = false;
			return;
			case 3: // '\003'
			Network.instance().sendAccept(serial);
			Client.npcDialog.open = false;
			return;
			case 4: // '\004'
			Network.instance().sendInvite(serial);
			return;
			case 5: // '\005'
			Network.instance().sendInvite(serial);
			break;
			default:
			break;
		}
	}

	public void paint(Graphics g) {
	}

	public final void drawSelector(Graphics g, int dy) {
		// Drawn only in layout 0 and only for the current partner, shifted 2 pixels toward the
		// facing side like the shadow.
		if(Renderer.layout == 0 && this == Renderer.partner) {
			int off = 2;
			if(facing == 2)
				off = -2;
			BaseHandler.selectorSet.drawFrame(Client.animTick % BaseHandler.selectorSet.frameCount, posX + off, posY, 0, 3, g);
		}
	}

	public final void drawShadow(Graphics g, int x) {
		drawShadowAt(g, x, posY);
	}

	/**
	 * Offset of +2 pixels, or -2 when facing 2, so the shadow stays under the body when it is
	 * mirrored.
	 */
	public final void drawShadowAt(Graphics g, int i, int j) {
		int off = 2;
		if(facing == 2)
			off = -2;
		g.drawImage(shadowImage, i + off, j, 3);
	}

	/**
	 * j chooses the shadow style: 0 default image, 1 shared fallback, 2 and 3 images loaded on
	 * first use, 4 two halves of the default image placed 9 pixels either side. i lifts the shadow
	 * from posY.
	 */
	public final void drawShadowType(Graphics g, int dy, int i, int j) {
		if(j == 0) {
			g.drawImage(shadowImage, dy, posY + i, 3);
		} else if(j == 1) {
			g.drawImage(BaseHandler.shadowFallback, dy, posY + i, 3);
		} else if(j == 2) {
			if(shadowImage2 == null)
				shadowImage2 = ImageUtil.load("/shadow2.png");
			g.drawImage(shadowImage2, dy, posY + i, 3);
		} else if(j == 3) {
			try {
				if(shadowImage3 == null)
					shadowImage3 = ImageUtil.load("/shadow3.png");
				g.drawImage(shadowImage3, dy, posY + i, 3);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else if(j == 4) {
			// Each half uses the 18x10 corner of the image; the second copy uses transform 2, the
			// same value drawParts uses for mirrored parts.
			g.drawImage(shadowImage, 0, 0, 18, 10, 0, dy - 9, posY + i, 3);
			g.drawImage(shadowImage, 0, 0, 18, 10, 2, dy + 9, posY + i, 3);
		}
	}

	public final void drawBodyAt(Graphics g, int i, int j) {
		drawBody(g, i, j);
	}

	/**
	 * Layer order matters: the mount's back layer, then the body, then the mount overlay, then
	 * front effects, so the rider sits between mount layers. y is passed as the shadow style for
	 * side 1.
	 */
	public final void paintFull(Graphics g, int y) {
		drawSelector(g, 0);
		int bodyY = posY - jumpHeight;
		// While riding its own mount (petRef.serial equals this serial), the body bobs with
		// bobHeight/10 instead of being lifted by a jump, and no shadow is drawn.
		if(isRiding() && petRef != null && petRef.serial == serial) {
			petRef.drawBehind(g);
			if(jumpHeight == 0)
				bodyY = posY - bobHeight / 10;
			petRef.drawFront(g);
		} else if(!dead) {
			if(side == 1) {
				drawShadowType(g, posX - offsetX, shadowOffset, y);
			} else {
				drawShadow(g, posX - offsetX);
			}
		}
		if(!dead) {
			drawFasEffects(g, -1);
			drawBuffsBack(g, posX - offsetX, bodyY);
			drawSpecsBack(g);
			drawBody(g, posX - offsetX, bodyY);
		}
		if(isRiding() && petRef != null && petRef.serial == serial)
			petRef.drawOverlay(g);
		if(!dead) {
			drawFasEffects(g, 0);
			drawBuffsFront(g, posX - offsetX, bodyY);
			drawSpecsFront(g);
		}
	}

	/**
	 * Back pass: draws only buffs whose layer is -1.
	 */
	public final void drawBuffsBack(Graphics g, int i, int j) {
		for(int a = 0; a < effBuffs.size(); a++) {
			BuffEffect b;
			if((b = (BuffEffect)effBuffs.elementAt(a)).layer == -1)
				b.draw(g, i, j);
		}
	}

	/**
	 * Front pass: draws buffs whose layer is not -1, and calls drawOverlay for every buff whatever
	 * its layer.
	 */
	public final void drawBuffsFront(Graphics g, int i, int j) {
		for(int a = 0; a < effBuffs.size(); a++) {
			BuffEffect b;
			if((b = (BuffEffect)effBuffs.elementAt(a)).layer != -1)
				b.draw(g, i, j);
			b.drawOverlay(g, i, j);
		}
	}

	public final void drawSpecsFront(Graphics g) {
		for(int i = 0; i < effSpecs.size(); i++) {
			CombatEffect ce;
			if((ce = (CombatEffect)effSpecs.elementAt(i)).layer != -1)
				ce.draw(g);
		}
	}

	/**
	 * Back pass for combat effects: draws those with layer -1 and calls drawOverlay for every one
	 * of them; drawSpecsFront draws the rest.
	 */
	public final void drawSpecsBack(Graphics g) {
		for(int i = 0; i < effSpecs.size(); i++) {
			CombatEffect ce;
			if((ce = (CombatEffect)effSpecs.elementAt(i)).layer == -1)
				ce.draw(g);
			ce.drawOverlay(g);
		}
	}

	/**
	 * Draws the name, optional guild and title icons, charge pips and status icons. i below 0
	 * forces the name to be drawn and skips the per-player font overrides; i equal to 1 selects
	 * the drawText overload with an extra argument of 7. Status icons are drawn for any i of 0 or
	 * more, even when the name is hidden.
	 */
	public void drawName(Graphics g, byte font, int i) {
		if(Renderer.isBlocked((byte) 0))
			return;
		if(Renderer.showAllNames || Renderer.localPlayer != null && this == Renderer.localPlayer || Renderer.partner != null && this == Renderer.partner || i < 0) {
			int extra = 0;
			if(state == 4)
				extra = 5;
			// Baseline 18 pixels above the head; state 4 lowers it by 5.
			int j2 = (posY - jumpHeight - nameHeight - 18) + extra;
			String name = displayName;
			if(Renderer.showDebugInfo)
				name = displayName + " " + serial + " f=" + frame;
			if(Renderer.showValues && side == 0 && i >= 0)
				name = String.valueOf(debugValue);
			int fontVar = 0;
			if(Renderer.showNameTags || i < 0) {
				// Bit flags: 1 means a guild emblem is shown, 2 means a title icon (titleRank 0 to
				// 99); 3 shows both, placed 10 pixels further out on each side.
				int j3 = 0;
				if(guildInfo != null && (Client.currentScreen == Client.arenaScreen || GameData.mapType != 4))
					j3 = 1;
				if(titleRank < 100 && titleRank >= 0 && i >= 0)
					j3 += 2;
				if(j3 > 0) {
					// Icons sit at the name's half width; when the name itself is hidden they
					// collapse onto posX.
					int halfWidth = TextMetrics.defaultFont.stringWidth(displayName) / 2;
					if(!canShowName() && i >= 0)
						halfWidth = 0;
					if(j3 == 1) {
						fontVar = 10;
						drawGuildEmblem(g, posX - halfWidth, j2 + 5);
					} else
					if(j3 == 2) {
						fontVar = -10;
						drawTitleIcon(g, posX + halfWidth, j2 + 6);
					} else
					if(j3 == 3) {
						drawTitleIcon(g, posX + halfWidth + 10, j2 + 6);
						drawGuildEmblem(g, (posX - halfWidth) - 10, j2 + 5);
					}
				}
				if(canShowName() || i < 0) {
					if(i >= 0 && !Renderer.showValues && this != Renderer.localPlayer) {
						// Party members matched by name get font 4, targets matched by serial get
						// font 6; the target check runs second, so it wins.
						if(World.party.size() > 0) {
							for(int k3 = 0; k3 < World.party.size(); k3++) {
								Entity e;
								if((e = (Entity)World.party.elementAt(k3)).name.compareTo(displayName) == 0) {
									font = 4;
									break;
								}
							}

						}
						if(World.targetIds.length > 0) {
							for(int l3 = 0; l3 < World.targetIds.length; l3++)
								if(serial == World.targetIds[l3]) {
									font = 6;
									break;
								}

						}
					}
					if(Renderer.showValues && side == 0 && i >= 0)
						font = nameColor;
					// With plainPkNames, side 0 players with pkIcon 11 to 13 and no stun get the
					// default font without styling.
					if(Renderer.plainPkNames && side == 0 && i >= 0 && stunTimer <= 0 && pkIcon >= 11 && pkIcon <= 13)
						TextMetrics.defaultFont.drawString(g, name, posX + fontVar, j2, 2);
					else
					if(i == 1)
						BaseHandler.drawText(g, name, posX + fontVar, j2, 2, font, 7);
					else
					if(nameStyle == 1 && i == 0)
						BaseHandler.drawText(g, name, posX + fontVar, j2, 2, -1);
					else
					if(Client.lowDetail)
						BaseHandler.fontFor(font).drawString(g, name, posX + fontVar, j2, 2);
					else
						BaseHandler.drawText(g, name, posX + fontVar, j2, 2, font);
					if(i >= 0)
						drawCharges(g, posX + fontVar, j2 + 14);
				}
			}
		}
		if(i >= 0)
			drawStatusIcons(g);
	}

	/**
	 * i is the y position and j the x. topMark 0 animates through rows 0 to 2 using animTick, and
	 * values 1 to 3 pick rows 3 to 5; bottomMark works the same way in the second image and sits
	 * 14 or 12 pixels higher when a top mark is present.
	 */
	public final void drawMarks(Graphics g, int i, int j) {
		int k = 0;
		if(topMark >= 0) {
			if(topMark == 0) {
				g.drawImage(BaseHandler.markIcons[0], 0, (Client.animTick % 3) * 15, 63, 15, 0, j, i, 3);
				k += 14;
			} else
			if(topMark >= 1 && topMark <= 3) {
				g.drawImage(BaseHandler.markIcons[0], 0, (topMark + 2) * 15, 63, 15, 0, j, i, 3);
				k += 12;
			}
		}
		if(bottomMark >= 0)
			if(bottomMark == 0)
				g.drawImage(BaseHandler.markIcons[1], 0, (Client.animTick % 3) * 15, 52, 15, 0, j, i - k, 3);
			else
			if(bottomMark >= 1 && bottomMark <= 3)
				g.drawImage(BaseHandler.markIcons[1], 0, (bottomMark + 2) * 15, 52, 15, 0, j, i - k, 3);
	}

	/**
	 * Only map type 11 hides names: there a player other than the local one is named only when
	 * both have guild info with the same guildId.
	 */
	private boolean canShowName() {
		if(GameData.mapType != 11)
			return true;
		if(Renderer.localPlayer != null && Renderer.localPlayer != this) {
			if(guildInfo != null && Renderer.localPlayer.guildInfo != null) {
				if(Renderer.localPlayer.guildInfo.guildId == guildInfo.guildId)
					return true;
				return false;
			}
			return false;
		}
		return true;
	}

	/**
	 * Draws chargeCount pips 6 pixels apart, centred on dy. a = (tick % 40) / 4 walks 0..9 and
	 * lights the pip with that index; b picks a frame pair that changes every 20 ticks. Example:
	 * with 3 charges at dy=100, pips sit at 94, 100 and 106.
	 */
	private void drawCharges(Graphics g, int dy, int i) {
		if(chargeCount > 0) {
			byte a = (byte) ((Client.tick % 40) / 4);
			byte b = (byte) ((Client.tick / 20) % (BaseHandler.chargeIcons.frameCount / 2));
			for(int j = 0; j < chargeCount; j++)
				BaseHandler.chargeIcons.drawFrame((b << 1) + (a == j ? 1 : 0), (dy - (chargeCount - 1) * 3) + j * 6, i, 0, 3, g);
		}
	}

	public final void drawLevel(Graphics g, byte font) {
		BaseHandler.drawText(g, new StringBuffer(String.valueOf(Strings.LEVEL)).append(" ").append(level).toString(), posX, (posY - jumpHeight - nameHeight) - 28, 2, font);
	}

	public final void drawPartyIcon(Graphics g, int x) {
		BaseHandler.partyIconSet.drawFrame(partyRole, x, (posY - nameHeight) - 31, 0, 3, g);
	}

	public final void drawVendorIcon(Graphics g, int x) {
		BaseHandler.vendorIconSet.drawFrame(vendorIcon, x, (posY - nameHeight) - 30, 0, 3, g);
	}

	/**
	 * First pass moves iconX left by the width of each icon to come, then each icon draws and
	 * steps right. Example: guildIcon 1 and pkIcon 5 give iconX = 8 - 8 - 8 = -8, so the guild
	 * icon is at posX-8 and the pk icon at posX+8.
	 */
	public final void drawStatusIcons(Graphics g) {
		int iconX = 8;
		int iconY = ((posY - nameHeight) - jumpHeight) - 25;
		int offset = 0;
		if(GameData.mapType == 11)
			iconY -= 3;
		if(guildIcon > -1 && guildIcon <= 2)
			iconX -= 8;
		if(pkIcon >= 0)
			if(pkIcon > 10)
				iconX -= 9;
			else
				iconX -= 8;
		if(safeRemaining > 0)
			iconX -= 8;
		if(!Renderer.showNameTags && guildInfo != null) {
			iconX -= 10;
			iconY += 10;
			drawGuildEmblem(g, posX + iconX, iconY);
			iconX += 16;
		}
		if(guildIcon > -1 && guildIcon <= 2) {
			BaseHandler.guildIconSet.drawFrame(guildIcon, posX + iconX, iconY, 0, 3, g);
			iconX += 16;
			offset = 14;
		}
		if(pkIcon >= 0) {
			if(pkIcon > 10) {
				// The large pk sheet and the safe icon are loaded on first use; that call only
				// loads, so the icon first appears on the next draw, though its space is still
				// reserved.
				if(BaseHandler.pkIconsLarge == null) {
					BaseHandler.pkIconsLarge = ImageUtil.load("/interface/iconpk2.png", 16, 16);
				} else {
					BaseHandler.pkIconsLarge.drawFrame(((pkIcon - 11) * 3) + (Client.tick / 6) % 3, posX + iconX, iconY - 1, 0, 3, g);
				}
				iconX += 18;
			} else {
				BaseHandler.pkIcons.drawFrame((pkIcon * 3) + (Client.tick / 4) % 3, posX + iconX, iconY + 1, 0, 3, g);
				iconX += 16;
			}
			offset = 14;
		}
		if(safeRemaining > 0) {
			if(BaseHandler.safeIcon == null) {
				BaseHandler.safeIcon = ImageLoader.load("/interface/safe.png");
			} else {
				g.drawImage(BaseHandler.safeIcon, posX + iconX, iconY, 3);
			}
			offset = 14;
		}
		// When any icon is shown, offset lifts the marks 14 pixels above the icon row.
		drawMarks(g, iconY - offset - 2, posX);
	}

	/**
	 * Draws the guild emblem with an animated rank frame (cells per level, starting at level 1)
	 * and a coloured bar for roles 0 and 1. Multi-frame emblems are vertical strips of square
	 * frames. Each frame advances after more than 3 ticks, and the last frame is held for more
	 * than 15 ticks before wrapping.
	 */
	private void drawGuildEmblem(Graphics g, int dy, int i) {
		ImageResource emblem;
		if((emblem = ItemTemplate.lookup(guildInfo.emblemId)) != null && emblem.image != null) {
			if(guildInfo.level >= 1)
				BaseHandler.rankSprite.drawCell((guildInfo.level - 1) * BaseHandler.rankSprite.cellCount + Client.tick / 3 % BaseHandler.rankSprite.cellCount, dy, i, 0, 3, g);
			int color = -1;
			if(guildInfo.role == 0)
				color = 10;
			else
			if(guildInfo.role == 1)
				color = 2;
			if(color != -1)
				Item2.healthBar.drawBar(dy - 1, i, color, 15, g, 0, true);
			if(emblem.frameCount == -1)
				emblem.ensureLoaded();
			if(emblem.frameCount <= 1) {
				g.drawImage(emblem.image, dy, i + 1, 3);
				return;
			}
			int speed;
			if(animFrame >= emblem.frameCount - 1)
				speed = 15;
			else
				speed = 3;
			if(RandomUtil.abs(Client.tick - lastFrameTick) > speed) {
				animFrame++;
				if(animFrame >= emblem.frameCount)
					animFrame = 0;
				lastFrameTick = Client.tick;
			}
			g.drawImage(emblem.image, 0, animFrame * emblem.frameSize, emblem.frameSize, emblem.frameSize, 0, dy, i + 1, 3);
		}
	}

	/**
	 * Rank 0 cycles frames 0 to 3 and then rests on frame 0 for six steps of 6 ticks; rank 1 does
	 * the same with frames 4 to 6; rank 2 uses 7, ranks 3 to 9 use 8, and higher ranks use 9.
	 */
	private void drawTitleIcon(Graphics g, int i, int j) {
		if(titleRank == 0) {
			int k;
			if((k = (Client.tick / 6) % 10) > 3)
				k = 0;
			BaseHandler.titleIcons.drawFrame(k, i, j, 0, 3, g);
			return;
		}
		if(titleRank == 1) {
			int l;
			if((l = (Client.tick / 6) % 10) > 2)
				l = 0;
			BaseHandler.titleIcons.drawFrame(l + 4, i, j, 0, 3, g);
			return;
		}
		if(titleRank == 2) {
			BaseHandler.titleIcons.drawFrame(7, i, j, 0, 3, g);
			return;
		}
		if(titleRank < 10) {
			BaseHandler.titleIcons.drawFrame(8, i, j, 0, 3, g);
			return;
		}
		BaseHandler.titleIcons.drawFrame(9, i, j, 0, 3, g);
	}

	/**
	 * Draws the character without movement state: the first idle frame, or the idle frame for the
	 * current tick when flag is set. Enchant layers are always drawn here, unlike drawBody.
	 */
	public final void drawPreview(Graphics g, int i, int j, boolean flag) {
		drawEffects(g, i, j, 1);
		drawEnchantBack(g, i + 1, j);
		int k = idleFrames[0];
		if(flag)
			k = idleFrames[Client.tick % idleFrames.length];
		updateBlink();
		drawParts(g, i, j, k, 0, flag);
		drawEnchantFront(g, i + 1, j + 1);
		drawEffects(g, i, j, 0);
	}

	public final void drawPose(Graphics g, int i, int j, int k, int l) {
		updateBlink();
		drawParts(g, i, j, l, k, true);
	}

	/**
	 * One game tick of movement and effects. The order matters: velocity is applied before the
	 * bubble follows, the mount is updated after buffs and effects, and finished entries are
	 * removed while iterating by stepping the index back.
	 */
	public void update() {
		// While a boost is active, onBoostTick runs every 250 updates.
		if(boostMode != 0) {
			shakeCounter++;
			if(shakeCounter >= 250) {
				onBoostTick();
				shakeCounter = 0;
			}
		}
		// When the attack timer runs out, frame 7 is forced for the next two draws.
		if(attackTimer > 0) {
			attackTimer--;
			if(attackTimer == 0)
				overrideFrame = 7;
		}
		if(invulnTimer >= 0)
			invulnTimer--;
		posX += moveDx;
		posY += moveDy;
		updateBubble(bubbleOffset);
		if(teleportTimer > 0) {
			teleportTimer--;
			// Moves home at 1 and clears dead at 0, so the character reappears one tick after the
			// jump.
			if(teleportTimer == 1) {
				posX = homeX;
				posY = homeY;
			}
			if(teleportTimer == 0)
				dead = false;
		}
		updateBuffs();
		updateBlink();
		updateSpecs();
		if(isRiding() && petRef != null && petRef.serial == serial) {
			petRef.update();
			updatePetBob();
			// States 2 and 4 freeze the mount's facing, and state 2 also stops it following.
			if(state != 2 && state != 4)
				petFacing = facing;
			if(state != 2)
				petRef.follow(posX, posY, bobHeight / 10, (byte) petFacing);
			// Leaving the boost on tile type 0 resets both speeds to 7.
			if(boostMode != 0 && Client.tileMap.tileAt(posX, posY) == 0) {
				setSpeeds(7, 7);
				boostMode = 0;
			}
		}
		// the trailing hp bar shrinks toward the current hp after a short delay
		if(trailHp > hp) {
			// Worked example: trailHp 500 and hp 200 give a step of max(20, 300/10) = 30; after
			// more than 10 ticks of delay the bar drops 30 per tick, and any overshoot below hp is
			// snapped back by the else branch on the next tick.
			hpDropDelay++;
			if(hpDropStep <= 0)
				hpDropStep = 20;
			if(hpDropStep < (trailHp - hp) / 10)
				hpDropStep = (trailHp - hp) / 10;
			if(hpDropDelay > 10)
				trailHp -= hpDropStep;
		} else {
			trailHp = hp;
			hpDropStep = 0;
			hpDropDelay = 0;
		}
		updateKnockback();
		if(state == 1) {
			idleCounter++;
			if(idleCounter >= 20) {
				idleCounter = 0;
				if(this != Renderer.localPlayer)
					RandomUtil.nextInt(5);
			}
		}
		// The safe timer only needs checking every 10 ticks because it counts in seconds.
		if(Client.tick % 10 == 0)
			updateSafeTime();
		for(int i = 0; i < effFasList.size(); i++) {
			BaseScene s;
			(s = (BaseScene)effFasList.elementAt(i)).update();
			if(s.finished) {
				effFasList.removeElementAt(i);
				i--;
			}
		}
		// Mode 1 is set by refreshHeadGear: when idle it spawns effect 161 after a random 10 to 34
		// tick wait, and when walking it spawns effect 160 every second tick.
		switch(specialMode) {
			case 1:
				if(state == 0) {
					summonTimer--;
					if(summonTimer < 0) {
						summonTimer = 10 + RandomUtil.nextInt(25);
						effFasList.addElement(Renderer.createEffect((short)161,
							(byte)(classKind == 4 ? 1 : 0), posX, posY, serial, side,
							(byte)moveDir, this));
					}
					break;
				}
				if(state == 1 && Client.tick % 2 == 0) {
					effFasList.addElement(Renderer.createEffect((short)160, (byte)(classKind == 4 ? 1 : 0),
						posX, posY, serial, side, (byte)moveDir, this));
				}
			break;
			default:
			break;
		}
		for(int i = 0; i < effectList.size(); i++) {
			Effect effect;
			if((effect = (Effect)effectList.elementAt(i)) != null) {
				effect.update();
				if(effect.finished) {
					effectList.removeElementAt(i);
					i--;
				}
			}
		}
	}

	/**
	 * Layer 0 is the front pass and 1 the behind pass; nameHeight is passed so effects can place
	 * themselves relative to the head.
	 */
	private void drawEffects(Graphics g, int x, int y, int layer) {
		for(int i = 0; i < effectList.size(); i++) {
			Effect effect;
			if((effect = (Effect)effectList.elementAt(i)) != null) {
				if(layer == 0)
					effect.draw(g, x, y, nameHeight);
				if(layer == 1)
					effect.drawBehind(g, x, y, nameHeight);
			}
		}
	}

	private void drawFasEffects(Graphics g, int i) {
		for(int j = 0; j < effFasList.size(); j++) {
			BaseScene basescene;
			if((basescene = (BaseScene)effFasList.elementAt(j)).layer == i)
				basescene.draw(g);
		}
	}

	/**
	 * Example: safeRemaining 30 and 31 seconds elapsed since safeStart clear the protection;
	 * integer division means 30.9 seconds still counts as 30.
	 */
	public void updateSafeTime() {
		if(safeRemaining > 0 && (Client.nowMillis - safeStart) / 1000L > safeRemaining)
			safeRemaining = 0;
	}

	/**
	 * Self-driven wandering used when there is no server movement. It applies velocity, steers
	 * toward home, advances frames, and sometimes picks a new target or starts a script. It marks
	 * the character fled once it leaves the screen on the side it wanders toward.
	 */
	public final void updateWander() {
		posX += moveDx;
		posY += moveDy;
		moveToTarget();
		walkCounter++;
		switch(state) {
			case 0:
			idleAnimation();
			break;
			case 1:
			{
				// While riding, walking uses the idle frames so the rider does not step.
				int frames[] = walkFrames;
				if(isRiding() && petRef != null)
					frames = idleFrames;
				if(walkCounter > frames.length - 1)
					walkCounter = 0;
				if(moveDx == 0 && moveDy == 0 && pathX == null) {
					state = 0;
					walkCounter = 0;
				}
				frame = frames[walkCounter];
			}
			break;
			case 2:
			runScript();
			break;
			default:
			break;
		}
		updateFacing();
		if(moveDx == 0 && moveDy == 0 && state == 1) {
			state = 0;
			walkCounter = 0;
		}
		if(petRef != null) {
			// With a mount, a 1-in-20 idle roll picks a target 40 to 120 pixels along the wander
			// direction, with y clamped to between screenHeight-170 and screenHeight-100.
			if(state == 0 && RandomUtil.nextInt(20) == 0) {
				int xRange = RandomUtil.between(40, 120);
				homeX = posX + (facingSign < 0 ? xRange : -xRange);
				homeY = posY + RandomUtil.range(24, 48);
				if(homeY < Config2.screenHeight - 170)
					homeY = Config2.screenHeight - 170;
				if(homeY > Config2.screenHeight - 100)
					homeY = Config2.screenHeight - 100;
				state = 1;
			}
		} else if(state == 0 && RandomUtil.nextInt(40) == 0) {
			if(RandomUtil.nextInt(2) == 0) {
				Command cmd = new Command((short) 0, classId);
				scriptRunner = new Message(cmd, this, null, true);
				halt();
				state = 2;
			} else {
				int xRange = RandomUtil.between(40, 120);
				homeX = posX + (facingSign < 0 ? xRange : -xRange);
				homeY = posY + RandomUtil.range(24, 48);
				if(homeY < Config2.screenHeight - 70)
					homeY = Config2.screenHeight - 70;
				if(homeY > Config2.screenHeight)
					homeY = Config2.screenHeight;
				state = 1;
			}
		}
		if(facingSign < 0 && posX > Config2.screenWidth + 30) {
			fled = true;
			return;
		}
		if(facingSign > 0 && posX < -30)
			fled = true;
	}

	/**
	 * Knockback flight: the horizontal speed grows by 2 per tick in its own direction and the lift
	 * by 10. Example: knockVelX 12 moves knockX by 14, 16, 18 and so on. After 20 ticks dismounted
	 * ends the flight.
	 */
	public final void updateKnockback() {
		if(state == 4 && !dismounted) {
			if(knockVelX > 0)
				knockVelX += 2;
			else
				knockVelX -= 2;
			knockX += knockVelX;
			knockY += knockVelY;
			knockLift += 10;
			floatTicks += 1L;
			if(floatTicks >= 20L) {
				dismounted = true;
				floatTicks = 0L;
			}
		}
	}

	/**
	 * Mount bob: bobHeight moves by 4 per tick between about 0 and -50 (tenths), with a 1-in-40
	 * chance per tick of a random direction change. Particles are emitted at the lowest point and,
	 * while walking, at fixed tick intervals and by chance.
	 */
	public void updatePetBob() {
		if(RandomUtil.nextInt(40) == 0) {
			if(RandomUtil.nextInt(2) == 0)
				bobStep = 4;
			else
				bobStep = -4;
		}
		if(bobHeight > 0 && bobStep > 0)
			bobStep = -4;
		else
		if(bobHeight < -50 && bobStep < 0) {
			bobStep = 4;
			if(state == 1)
				petRef.emit(posX, posY, 0, (byte)(facing == 0 ? 2 : 0), 0);
			else
				petRef.emit(posX, posY, 1, (byte) 0, 0);
		}
		bobHeight += bobStep;
		if(state == 1) {
			if(Client.tick % 8 == 0)
				petRef.emit(posX, posY, -1, (byte) facing, 0);
			if(RandomUtil.nextInt(8) == 0)
				petRef.emit(posX, posY, 0, (byte)(facing == 0 ? 2 : 0), 0);
			if(Client.tick % 6 == 0)
				petRef.emit(posX, posY, 2, (byte) facing, 0);
		} else
		if(RandomUtil.nextInt(20) == 0)
			petRef.emit(posX, posY, 1, (byte) 0, 0);
		if(moveDy != 0)
			petRef.onVerticalMove();
	}

	/**
	 * Updates combat effects and drops finished ones; removing an id 15 effect re-spaces the
	 * remaining ones through arrangeSpecs.
	 */
	public final void updateSpecs() {
		for(int i = 0; i < effSpecs.size(); i++) {
			CombatEffect ce = (CombatEffect)effSpecs.elementAt(i);
			ce.update();
			if(ce.done) {
				effSpecs.removeElement(ce);
				if(ce.id == 15)
					arrangeSpecs();
			}
		}

	}

	/**
	 * When an expired buff had transformed the character, the saved equipment is put back and
	 * skill 3/166/0 is played before the buff is removed.
	 */
	public final void updateBuffs() {
		for(int i = 0; i < effBuffs.size(); i++) {
			BuffEffect be;
			(be = (BuffEffect)effBuffs.elementAt(i)).update();
			if(be.expired) {
				if(be.transforms) {
					restoreEquipment();
					useSkill((byte)3, (short)166, (short)0);
				}
				effBuffs.removeElement(be);
				i--;
			}
		}
	}

	/**
	 * i is the bubble's height above the name line; a bubble is dropped when done, or for side 1
	 * while knocked back.
	 */
	public final void updateBubble(int i) {
		if(displayText != null) {
			say(displayText, true);
			displayText = null;
		}
		if(speechBubble != null) {
			speechBubble.setPosition(posX, (posY - nameHeight) - i);
			if(speechBubble.isDone() || side == 1 && state == 4)
				speechBubble = null;
		}
	}

	/**
	 * Gravity of 2 per tick, while the height is positive. A negative height is reflected upward
	 * with zero speed, and heights under 3 snap to the ground. Example: height 10 at speed 0 goes
	 * 8, then 4, then -2 which becomes 2 and snaps to 0.
	 */
	public final void updateJump() {
		if(jumpHeight > 0) {
			jumpVelocity -= 2;
			jumpHeight += jumpVelocity;
		}
		if(jumpHeight < 0) {
			jumpHeight = -jumpHeight;
			jumpVelocity = 0;
		}
		if(jumpHeight < 3)
			jumpHeight = 0;
	}

	/**
	 * Slide speed halves each tick and only applies while the new x stays inside the map width.
	 * Example: 12 moves 12+6+3+1 = 22 pixels, then the target is reset to the stop point.
	 */
	public final void updateSlide() {
		if(!isInactive() && slideSpeed != 0 && posX + slideSpeed > 0 && posX + slideSpeed < Client.tileMap.widthPx) {
			posX += slideSpeed;
			slideSpeed /= 2;
			if(slideSpeed == 0) {
				homeX = posX;
				homeY = posY;
			}
		}
	}

	/**
	 * Calls with i of +1 or -1 stop movement and swap the preferred axis; other values count
	 * turnCount down. After 10 swaps turnCount jumps to 25, and swaps stay blocked while it is 12
	 * or more, so 14 counting calls are needed before the next swap.
	 */
	public final void changeAxis(int i) {
		if(boostMode != 0)
			return;
		if(i != 1 && i != -1 || turnCount >= 12) {
			if(turnCount > 0)
				turnCount--;
			return;
		}
		moveDx = 0;
		moveDy = 0;
		wasMoving = !wasMoving;
		turnCount++;
		if(turnCount >= 10)
			turnCount = 25;
	}

	/**
	 * Horizontal margin x2 on both sides; vertically the margin is half of y2 above the view and
	 * one and a half times y2 below it.
	 */
	public static boolean isOnScreen(int x, int y, int x2, int y2) {
		if(x >= BaseScreen.camera.x - x2 && x <= BaseScreen.camera.x + Config2.screenWidth + x2 && y >= BaseScreen.camera.y - y2 / 2 && y <= BaseScreen.camera.y + Config2.screenHeight + y2 * 3 / 2)
			return true;
		return false;
	}

	public static boolean isVisible(Player2 p) {
		if(p.posX >= BaseScreen.camera.x - p.hitRadius && p.posX <= BaseScreen.camera.x + Config2.screenWidth + p.hitRadius && p.posY >= BaseScreen.camera.y - p.nameHeight && p.posY <= BaseScreen.camera.y + Config2.screenHeight + p.nameHeight * 3 / 2)
			return true;
		return false;
	}

	/**
	 * Integer distance through RandomUtil.sqrt; a 3,4 difference passes 25 to it.
	 */
	public static int distance(int x, int y, int x2, int y2) {
		return length(x - x2, y - y2);
	}

	public static int length(int x, int y) {
		return RandomUtil.sqrt(x * x + y * y);
	}

	/**
	 * Searches the entity list from the end; for type 10 it matches ownerId instead of serial. If
	 * the first match has fled it returns null rather than looking further.
	 */
	public static Player2 find(int id, byte type) {
		for(int i = Renderer.entities.size() - 1; i >= 0; i--) {
			if(i == Renderer.entities.size())
				continue;
			Player2 be;
			if((be = (Player2)Renderer.entities.elementAt(i)) == null)
				continue;
			if(be.side != type)
				continue;
			short other = be.serial;
			if(type == 10)
				other = be.ownerId;
			if(other != id)
				continue;
			if(be.fled)
				return null;
			return be;
		}

		return null;
	}

	/**
	 * Text that Network.idOf maps to an id is shown by id, anything else as raw text; the bubble
	 * is placed 30 pixels above the head. flag is not read.
	 */
	public final void say(String text, boolean flag) {
		if(speechBubble == null)
			speechBubble = new SpeechBubble();
		short textId;
		if((textId = Network.idOf(text)) == -1)
			speechBubble.setText(text, true);
		else
			speechBubble.setTextId(textId);
		speechBubble.setPosition(posX, (posY - nameHeight) - 30);
	}

	/**
	 * Any exception while setting the icon is swallowed, leaving the bubble as it was.
	 */
	public final void showBubbleIcon(short s, byte b, short word0) {
		try {
			if(speechBubble == null)
				speechBubble = new SpeechBubble();
			speechBubble.setIcon(s, b, word0);
			speechBubble.setPosition(posX, (posY - nameHeight) - 30);
			return;
		} catch(Exception e) {
			return;
		}
	}

	/**
	 * Closes the x gap before the y gap, one full step per call while a gap exceeds walkSpeed;
	 * once both gaps are at most walkSpeed, movement stops. Downward steps use runSpeed on map
	 * type 4, during a boost or on the event screen.
	 */
	public final void stepToTarget() {
		if(RandomUtil.abs(posX - homeX) > walkSpeed) {
			moveDy = 0;
			state = 1;
			if(RandomUtil.abs(posX - homeX) > walkSpeed) {
				if(posX > homeX) {
					moveDx = -walkSpeed;
					moveDir = 0;
				} else {
					moveDx = walkSpeed;
					moveDir = 2;
				}
				return;
			} else {
				moveDx = homeX - posX;
				return;
			}
		}
		if(RandomUtil.abs(posY - homeY) > walkSpeed) {
			moveDx = 0;
			state = 1;
			if(RandomUtil.abs(posY - homeY) > walkSpeed) {
				if(posY > homeY) {
					if(isRiding())
						moveDy = -runSpeed;
					else
						moveDy = -walkSpeed;
					moveDir = 1;
				} else {
					if(GameData.mapType != 4 && boostMode == 0 && Client.currentScreen != Client.eventScreen)
						moveDy = walkSpeed;
					else
						moveDy = runSpeed;
					moveDir = 3;
				}
				return;
			} else {
				moveDy = homeY - posY;
				return;
			}
		} else {
			moveDx = 0;
			moveDy = 0;
			return;
		}
	}

	/**
	 * True when fled, or on side 0 unless attackable; updateSlide does nothing for inactive
	 * characters.
	 */
	public final boolean isInactive() {
		if(!fled && (side != 0 || attackable))
			return false;
		return true;
	}

	/**
	 * A 30-pixel bar centred on posX just above the head, 4 pixels lower when charge pips are
	 * shown; level 100 and above uses icon set 106 instead of 102.
	 */
	public final void drawHpBar(Graphics g) {
		if(dead)
			return;
		int type = 0;
		int drawY = posY - jumpHeight - nameHeight - 4;
		if(chargeCount > 0)
			drawY += 4;
		int drawX = posX - 15;
		int healthIcon = 102;
		if(level >= 100)
			healthIcon = 106;
		BattleState2.drawBar(g, (byte) healthIcon, hp, maxHp, drawX, drawY, 0, 4, 30, -1, false, 0, false, colorTone);
	}

	public final void resetTargets() {
		homeX = posX;
		homeY = posY;
		originX = posX;
		originY = posY;
		moveDx = 0;
		moveDy = 0;
	}

	/**
	 * Sets state 4 on every hit, but only the first hit since the last revive starts a flight
	 * (inRespawn guards it). The flight goes away from the attacker, or toward +x with no
	 * attacker, with effect 82 spawned on that side.
	 */
	public void knockBack(Player2 from) {
		stopMoving();
		if(dead)
			dead = false;
		if(state != 4)
			state = 4;
		if(inRespawn)
			return;
		inRespawn = true;
		dismounted = false;
		floatTicks = 0L;
		knockX = posX;
		knockY = posY;
		knockVelY = -12;
		knockLift = 0;
		if(from == null || from.posX < posX) {
			knockVelX = 12;
			Renderer.spawnEffect((short)82, 0, posX + 10, posY, (byte)2, this);
		} else {
			knockVelX = -12;
			Renderer.spawnEffect((short)82, 0, posX - 10, posY, (byte)0, this);
		}
	}

	/**
	 * Unlike halt, this also resets walkCounter and returns to idle, except in states 2, 3 and 4,
	 * which finish on their own.
	 */
	public void stopMoving() {
		walkCounter = 0;
		moveDy = 0;
		moveDx = 0;
		homeX = posX;
		homeY = posY;
		if(state != 2 && state != 4 && state != 3)
			state = 0;
	}

	public final void halt() {
		moveDy = 0;
		moveDx = 0;
		homeX = posX;
		homeY = posY;
	}

	/**
	 * Takes one step along the preferred axis first (x when wasMoving, otherwise y) while that gap
	 * is at least walkSpeed, then the other axis; smaller gaps stop movement.
	 */
	public final void moveToTarget() {
		if(wasMoving) {
			if(RandomUtil.abs(posX - homeX) >= walkSpeed) {
				moveHorizontal();
				return;
			}
			if(RandomUtil.abs(posY - homeY) >= walkSpeed) {
				moveVertical();
				return;
			}
			moveDx = 0;
			moveDy = 0;
			return;
		}
		if(RandomUtil.abs(posY - homeY) >= walkSpeed) {
			moveVertical();
			return;
		}
		if(RandomUtil.abs(posX - homeX) >= walkSpeed) {
			moveHorizontal();
			return;
		} else {
			moveDx = 0;
			moveDy = 0;
			return;
		}
	}

	/**
	 * The else branch is reached only for a gap below walkSpeed, where it moves exactly onto the
	 * target.
	 */
	private void moveHorizontal() {
		moveDy = 0;
		state = 1;
		if(RandomUtil.abs(posX - homeX) >= walkSpeed) {
			if(posX >= homeX) {
				moveDx = -walkSpeed;
				moveDir = 0;
			} else {
				moveDx = walkSpeed;
				moveDir = 2;
			}
			return;
		} else {
			moveDx = homeX - posX;
			return;
		}
	}

	/**
	 * Vertical steps use runSpeed while riding, otherwise walkSpeed.
	 */
	private void moveVertical() {
		moveDx = 0;
		state = 1;
		if(RandomUtil.abs(posY - homeY) >= walkSpeed) {
			if(posY > homeY) {
				if(isRiding())
					moveDy = -runSpeed;
				else
					moveDy = -walkSpeed;
				moveDir = 1;
			} else {
				if(isRiding())
					moveDy = runSpeed;
				else
					moveDy = walkSpeed;
				moveDir = 3;
			}
			return;
		} else {
			moveDy = homeY - posY;
			return;
		}
	}

	public final void moveInDirection(int i) {
		switch(moveDir) {
			case 0: // '\0'
			moveDy = 0;
			moveDx = -i;
			break;
			case 1: // '\001'
			moveDy = -i;
			moveDx = 0;
			break;
			case 2: // '\002'
			moveDy = 0;
			moveDx = i;
			break;
			case 3: // '\003'
			moveDy = i;
			moveDx = 0;
			break;
			default:
			break;
		}
	}

	public void onSkill(Command action, ObjectList queue) {
	}

	public void onSkillHit(Command action, ObjectList queue) {
	}

	/**
	 * Clears all skill, buff and combat effects, restores the saved equipment, refills hp and mp
	 * and plays effect 83. The local player also reports its position to the server.
	 */
	public void revive() {
		inRespawn = false;
		skillFires.removeAllElements();
		effBuffs.removeAllElements();
		effSpecs.removeAllElements();
		restoreEquipment();
		state = 0;
		invulnTimer = -1;
		mp = maxMp;
		hp = maxHp;
		Renderer.spawnEffect((short)83, 0, 0, 0, serial, side, (byte)moveDir, this);
		if(this == Renderer.localPlayer)
			Network.instance().sendPosition((short) posX, (short) posY);
	}

	/**
	 * Target panel at the right edge: 45 pixels tall with a kills-deaths line for pkIcon 11 to 13,
	 * otherwise 36. Under the name it draws an hp bar, or the GameData info lines for kinds 0 and
	 * 2. Kind 99 shows GameData.bossHp instead of this character's hp.
	 */
	public void drawInfoPanel(Graphics g, int dy, int i) {
		int k = 0;
		int j1 = 3;
		int k1 = 0;
		if(Client.compactLayout)
			k1 = 5;
		if(pkIcon >= 11 && pkIcon <= 13) {
			BaseHandler.drawPanel(g, (Config2.screenWidth - nameWidth - 4) - k1, i - 1, nameWidth, 45);
			TextMetrics.killFont.drawString(g, new StringBuffer().append(kills).toString(), (Config2.screenWidth - nameWidth / 2 - 3) - 4 - k1, i + 32, 1);
			TextMetrics.deathFont.drawString(g, new StringBuffer().append(deaths).toString(), (Config2.screenWidth - nameWidth / 2 - 3) + 4 - k1, i + 32, 0);
			TextMetrics.dashFont.drawString(g, "-", (Config2.screenWidth - nameWidth / 2 - 3) - k1, i + 32, 2);
		} else {
			BaseHandler.drawPanel(g, (Config2.screenWidth - nameWidth - 4) - k1, i - 1, nameWidth, 36);
		}
		int l1 = 102;
		if(Client.showNames && side != 2) {
			BaseHandler.drawText(g, new StringBuffer(String.valueOf(displayName)).append(" (").append(level).append(")").toString(), dy + 48, i, 1);
			i += 13;
		} else {
			String name = displayName;
			if(getKind() == 99)
				name = new StringBuffer(String.valueOf(Strings.TITLE_PREFIX)).append(" ").append(GameData.title()).toString();
			if(side != 2) {
				int i2 = 0;
				// For side 1 the name colour reflects how far the level is above the local
				// player's, which must then be set. Example: 1 or 2 levels gives colour 5, 3 or 4
				// gives 3, 5 or more gives 6.
				int diff;
				if(side == 1 && (diff = level - Renderer.localPlayer.level) > 0)
					if(diff <= 2)
						i2 = 5;
					else
					if(diff <= 4)
						i2 = 3;
					else
						i2 = 6;
				j1 = 2;
				BaseHandler.drawText(g, name, (Config2.screenWidth - nameWidth / 2 - 3) - k1, i + 1, 2, (byte) i2);
				i += Client.lineHeight;
				// Level 100 and above shows awakenLevel next to an icon and switches the bar to
				// set 106.
				if(level >= 100) {
					g.drawImage(BattleState2.barImage, 0, 22, 10, 11, 0, dy - 14, i + 5, 3);
					BaseHandler.drawText(g, new StringBuffer().append(awakenLevel).toString(), dy - 1, i - 3, 2, (byte) 1);
					l1 = 106;
				} else {
					BaseHandler.drawText(g, new StringBuffer(String.valueOf(Strings.LEVEL)).append(level).toString(), dy - 6, i - 3, 2);
				}
			} else {
				k = 14;
				BaseHandler.drawText(g, name, (Config2.screenWidth - nameWidth / 2 - 3) - k1, i + 1, 2);
				i += Client.lineHeight;
			}
		}
		if(getKind() == 99) {
			g.setColor(-3426402);
			g.fillRect((dy + 8 - k) - 2, i - 1, 46, 8);
			BattleState2.drawBar(g, (byte) 102, GameData.bossHp, GameData.bossMaxHp, (dy + 8 - k) - 1, i, 10, 6, 44, j1, false, trailHp, false, 0);
			return;
		}
		if(getKind() != 0 && getKind() != 2) {
			g.setColor(-3426402);
			g.fillRect((dy + 9 - k) - 2, i - 2, 46, 8);
			BattleState2.drawBar(g, Client.lowDetail ? (byte) 104 : (byte) l1, hp, maxHp, (dy + 9 - k) - 1, i - 1, 10, 6, 44, j1, false, trailHp, false, colorTone);
		} else
		if(GameData.infoLines != null) {
			int l = 0;
			if(GameData.infoLines.length >= 2)
				l = 3;
			for(int j2 = 0; j2 < GameData.infoLines.length; j2++)
				BaseHandler.drawTextPlain(g, GameData.infoLines[j2], dy + 17, (i - l) + (Client.lineHeight - l) * j2, 2, (byte) 0);
			return;
		}
	}

	/**
	 * Enchant layers appear after 35 idle ticks (flickering off on every third tick until 40) or
	 * always from enchantLevel 4, shifted 1 pixel toward the facing side. Any effect of type 2
	 * hides the body parts while its effects still draw.
	 */
	public final void drawBody(Graphics g, int i, int j) {
		boolean flag = false;
		int b0 = 1;
		if(idleTicks >= 40 || idleTicks > 34 && idleTicks % 3 != 2 || enchantLevel >= 4) {
			if(facing == 2)
				b0 = -1;
			flag = true;
		}
		if(flag)
			drawEnchantBack(g, i + b0, j);
		drawEffects(g, i, j, 1);
		boolean hideBody = false;
		if(effectList.size() != 0) {
			for(int i1 = 0; i1 < effectList.size(); i1++) {
				Effect effect;
				if((effect = (Effect)effectList.elementAt(i1)) != null && effect.type == 2) {
					hideBody = true;
					break;
				}
			}
		}
		if(!hideBody)
			drawParts(g, i, j, frame, facing, true);
		if(flag)
			drawEnchantFront(g, i + b0, j + 1);
		drawEffects(g, i, j, 0);
	}

	/**
	 * Level 5 stacks sprites 2 to 4 back to front, each skipped on a random 1 in 10 draws; levels
	 * 1 to 4 use sprite level-1. A missing sprite is created and that draw is skipped. With
	 * sizeOffset non-zero, an 8-pixel bottom strip fills the gap and the main sprite is drawn 6
	 * pixels higher.
	 */
	private void drawEnchantBack(Graphics g, int i, int j) {
		if(enchantLevel > 0) {
			int k = (Client.tick / 5) % 3;
			int i1 = 0;
			if(enchantLevel == 5) {
				for(int j1 = 2; j1 >= 0; j1--) {
					if(effectSprites[j1 + 2] != null && effectSprites[j1 + 2].image != null && effectSprites[j1 + 2].image.handle != null) {
						if(RandomUtil.nextInt(10) != 2) {
							if(sizeOffset != 0) {
								i1 = 6;
								g.drawImage(effectSprites[j1 + 2].image, 0, effectSprites[j1 + 2].frameHeight - 8 + k * effectSprites[j1 + 2].frameHeight, effectSprites[j1 + 2].frameWidth, 8, facing, i, j, 33);
							}
							effectSprites[j1 + 2].draw(k, i, j - i1, facing, 33, g);
						}
					} else {
						effectSprites[j1 + 2] = new Sprite(j1 + 373, 3);
					}
				}

				return;
			}
			if(effectSprites[enchantLevel - 1] == null || effectSprites[enchantLevel - 1].image == null || effectSprites[enchantLevel - 1].image.handle == null) {
				effectSprites[enchantLevel - 1] = new Sprite(370 + enchantLevel, 3);
				return;
			}
			if(sizeOffset != 0) {
				i1 = 6;
				g.drawImage(effectSprites[enchantLevel - 1].image, 0, effectSprites[enchantLevel - 1].frameHeight - 8 + k * effectSprites[enchantLevel - 1].frameHeight, effectSprites[enchantLevel - 1].frameWidth, 8, facing, i, j, 33);
			}
			effectSprites[enchantLevel - 1].draw(k, i, j - i1, facing, 33, g);
		}
	}

	/**
	 * Front sprites live at index 5 + level - 1 and animate on animTick rather than tick. A
	 * missing one is created on this call and drawn from the next.
	 */
	private void drawEnchantFront(Graphics g, int i, int j) {
		if(enchantLevel > 0) {
			int k = Client.animTick % 3;
			if(effectSprites[5 + enchantLevel - 1] == null || effectSprites[5 + enchantLevel - 1].image == null || effectSprites[5 + enchantLevel - 1].image.handle == null) {
				effectSprites[5 + enchantLevel - 1] = new Sprite(375 + enchantLevel, 3);
				return;
			}
			if(sizeOffset != 0)
				g.drawImage(effectSprites[5 + enchantLevel - 1].image, 0, effectSprites[5 + enchantLevel - 1].frameHeight - 8 + k * effectSprites[5 + enchantLevel - 1].frameHeight, effectSprites[5 + enchantLevel - 1].frameWidth, 8, facing, i, j, 33);
			effectSprites[5 + enchantLevel - 1].draw(k, i, j, facing, 33, g);
		}
	}

	/**
	 * Composes the body from equipment slots in back-to-front order. Each slot's image comes from
	 * the item's parts, chosen by offsetTable for the frame and layer, and is positioned by the
	 * table offset plus the part offset, with mirroring subtracting the horizontal terms. Effect
	 * images can replace a slot's normal sprite. Eyes are drawn over slot 0, and the hat comes
	 * last.
	 */
	public final void drawParts(Graphics g, int dy, int i, int baseFrame, int dir, boolean flag) {
		int transform = dir == 2 ? 2 : 0;
		int animIdx = baseFrame;
		// overrideFrame counts its own draws, so it lasts two calls even when drawParts runs
		// several times per tick.
		if(overrideFrame != -1) {
			animIdx = overrideFrame;
			overrideTicks++;
			if(overrideTicks >= 2) {
				overrideTicks = 0;
				overrideFrame = -1;
			}
		}
		int anchor = 0;
		int eyeTransform = 0;
		int[] order;
		int eyeX;
		if(transform == 0) {
			order = partOrderRight;
			eyeX = 3 + eyeShiftX;
		} else {
			order = partOrderLeft;
			anchor = 24;
			eyeTransform = 2;
			eyeX = -8 - eyeShiftX;
		}
		for(int k = 0; k < order.length; k++) {
			int part = order[k];
			ItemDef itemDef;
			// while spectating, other players are drawn with the default outfit of their class
			if(this != Renderer.localPlayer && Client.isSpectating() && Client.gameScreen != null && Client.currentScreen == Client.gameScreen) {
				// Substitute outfits use fixed item ids per side and classKind; slot 3 keeps the
				// real legId, and unlisted slots are left empty.
				if(side == 1 && altSkinFlag != 0) {
					itemDef = layerItem(part);
				} else {
					short itemID;
					if(side == 1) {
						if(part == 0) {
							itemID = 8;
						} else if(part == 1) {
							itemID = 10;
						} else if(part == 2) {
							itemID = 9;
						} else if(part == 3) {
							itemID = legId;
						} else {
							itemID = -1;
						}
					} else if(part == 0) {
						itemID = 0;
					} else {
						switch(classKind) {
							case 1:
								if(part == 1) {
									itemID = 4;
								} else if(part == 2) {
									itemID = 3;
								} else if(part == 5) {
									itemID = 1;
								} else if(part == 3) {
									itemID = legId;
								} else {
									itemID = -1;
								}
								break;
							case 2:
								if(part == 1) {
									itemID = 27;
								} else if(part == 2) {
									itemID = 26;
								} else if(part == 5) {
									itemID = 24;
								} else if(part == 3) {
									itemID = legId;
								} else {
									itemID = -1;
								}
								break;
							case 3:
								if(part == 1) {
									itemID = 31;
								} else if(part == 2) {
									itemID = 30;
								} else if(part == 5) {
									itemID = 28;
								} else if(part == 3) {
									itemID = legId;
								} else {
									itemID = -1;
								}
								break;
							case 4:
								if(part == 1) {
									itemID = 35;
								} else if(part == 2) {
									itemID = 34;
								} else if(part == 5) {
									itemID = 32;
								} else if(part == 3) {
									itemID = legId;
								} else {
									itemID = -1;
								}
								break;
							case 5:
								if(part == 1) {
									itemID = 39;
								} else if(part == 2) {
									itemID = 38;
								} else if(part == 5) {
									itemID = 36;
								} else if(part == 3) {
									itemID = legId;
								} else {
									itemID = -1;
								}
								break;
							default:
								if(part == 1) {
									itemID = 4;
								} else if(part == 2) {
									itemID = 3;
								} else if(part == 5) {
									itemID = 1;
								} else if(part == 3) {
									itemID = legId;
								} else {
									itemID = -1;
								}
								break;
						}
					}
					itemDef = null;
					if(itemID >= 0)
						itemDef = ItemTable.lookup(itemID);
				}
			} else {
				itemDef = layerItem(part);
			}
			// Slot 6 has no offset row of its own and shares layer 3's placement.
			int layer = part;
			if(part == 6)
				layer = 3;
			// With capeMode 0 and showCape set, layer 5 is hidden unless attacking and layer 4 is
			// hidden while attacking.
			if((capeMode != 0 || !showCape || (attackTimer > 0 || layer != 5) && (attackTimer <= 0 || layer != 4)) && itemDef != null && itemDef.parts != null) {
				int drawY = dy + offsetTable[animIdx][layer][2] + itemDef.parts[offsetTable[animIdx][layer][0]].offsetY;
				int drawX;
				if(transform == 0) {
					drawX = i + offsetTable[animIdx][layer][1] + itemDef.parts[offsetTable[animIdx][layer][0]].offsetX;
				} else {
					drawX = i - offsetTable[animIdx][layer][1] - itemDef.parts[offsetTable[animIdx][layer][0]].offsetX;
				}
				// Classes 2 to 5 with a size offset get the per-frame slot 3 correction from
				// partOffsets.
				if(part == 3 && sizeOffset != 0 && classKind != 1 && classKind != 0) {
					if(transform == 0)
						drawX += partOffsets[classKind - 2][animIdx << 1];
					else
						drawX -= partOffsets[classKind - 2][animIdx << 1];
					drawY += partOffsets[classKind - 2][(animIdx << 1) + 1];
				}
				// Layers 0, 4 and 5 move with sizeOffset, so a tall hat lifts them 6 pixels.
				if(layer == 0 || layer == 5 || layer == 4)
					drawY += sizeOffset;
				short armorEffect = resolveArmorFx();
				short headEffect = resolveHeadFx();
				short handEffect = handFxId;
				short bootsEffect = bootsFxId;
				// resolveWeaponFx advances its phase counter on every call, and this runs once per
				// drawn slot, so the counter moves several times per draw.
				short weaponEffect = resolveWeaponFx();
				boolean renderFlag = true;
				if(part == 5 && armorEffect >= 0 && isFacingFrame(animIdx)) {
					if(armorFxImage == null || armorFxImage.image == null)
						armorFxImage = ResourceCache.load(armorEffect, ResourceCache.effectPack, (short) 23000);
					ImageResource itemBmp;
					if(armorFxImage.image != null && (itemBmp = ResourceCache.load(itemDef.parts[offsetTable[animIdx][layer][0]].imageId, ResourceCache.itemPack, (short) 10000)).image != null) {
						// On the first pass the effect is only measured: the frame size is taken
						// from the item bitmap and the frame count is effect height / item height.
						// From then on it shows frame animTick % (frames+1), which falls back to
						// the plain sprite on the last step; for 3 frames, steps 0 to 2 show the
						// effect and step 3 the plain item.
						if(armorFxFrames == 0) {
							armorFxImage.image.width = ImageLoader.width(itemBmp.image.handle);
							armorFxImage.image.height = ImageLoader.height(itemBmp.image.handle);
							armorFxFrames = ImageLoader.height(armorFxImage.image.handle) / armorFxImage.image.height;
						} else
						if(Client.animTick % (armorFxFrames + 1) < armorFxFrames) {
							g.drawImage(armorFxImage.image, 0, armorFxImage.image.height * (Client.animTick % (armorFxFrames + 1)), armorFxImage.image.width, armorFxImage.image.height, transform, drawX, drawY, anchor);
							renderFlag = false;
						}
					}
				} else
				if(part == 2 && headEffect >= 0) {
					// The head sequence advances every 4 ticks even on frames where the effect is
					// not drawn.
					if(Client.tick % 4 == 0)
						headFxStep++;
					if(headFxStep >= fxSequences[headFxSeq].length) {
						headFxStep = 0;
						headFxSeq = RandomUtil.nextInt(fxSequences.length);
					}
					// Head, hand and boots effects are only drawn on animation frames 0 and 1.
					if(animIdx == 0 || animIdx == 1) {
						if(headFxImage == null || headFxImage.image == null)
							headFxImage = ResourceCache.load(headEffect, ResourceCache.effectPack, (short) 23000);
						ImageResource itemBmp;
						if(headFxImage.image != null && (itemBmp = ResourceCache.load(itemDef.parts[offsetTable[animIdx][layer][0]].imageId, ResourceCache.itemPack, (short) 10000)).image != null)
							if(headFxFrames == 0) {
								headFxImage.image.width = ImageLoader.width(headFxImage.image.handle);
								headFxImage.image.height = ImageLoader.height(itemBmp.image.handle);
								headFxFrames = ImageLoader.height(headFxImage.image.handle) / headFxImage.image.height;
							} else
							if(fxSequences[headFxSeq][headFxStep] < headFxFrames) {
								g.drawImage(headFxImage.image, 0, headFxImage.image.height * fxSequences[headFxSeq][headFxStep], headFxImage.image.width, headFxImage.image.height, transform, drawX, drawY, anchor);
								renderFlag = false;
							}
					}
				} else
				if(part == 1 && handEffect >= 0 && (animIdx == 0 || animIdx == 1)) {
					if(handFxImage == null || handFxImage.image == null)
						handFxImage = ResourceCache.load(handEffect, ResourceCache.effectPack, (short) 23000);
					ImageResource itemBmp;
					if(handFxImage.image != null && (itemBmp = ResourceCache.load(itemDef.parts[offsetTable[animIdx][layer][0]].imageId, ResourceCache.itemPack, (short) 10000)).image != null)
						if(handFxFrames == 0) {
							handFxImage.image.width = ImageLoader.width(handFxImage.image.handle);
							handFxImage.image.height = ImageLoader.height(itemBmp.image.handle);
							handFxFrames = ImageLoader.height(handFxImage.image.handle) / handFxImage.image.height;
						} else
						if(fxSequences[headFxSeq][headFxStep] < handFxFrames) {
							g.drawImage(handFxImage.image, 0, handFxImage.image.height * fxSequences[headFxSeq][headFxStep], handFxImage.image.width, handFxImage.image.height, transform, drawX, drawY, anchor);
							renderFlag = false;
						}
				} else
				if(part == 0 && weaponEffect >= 0) {
					// The weapon effect is limited to frames 0 to 7 and shows frame
					// weaponFxPhase-1 only while the phase is above 0.
					if(animIdx <= 7) {
						if(weaponFxImage == null || weaponFxImage.image == null)
							weaponFxImage = ResourceCache.load(weaponEffect, ResourceCache.effectPack, (short) 23000);
						ImageResource itemBmp;
						if(weaponFxImage.image != null && (itemBmp = ResourceCache.load(itemDef.parts[offsetTable[animIdx][layer][0]].imageId, ResourceCache.itemPack, (short) 10000)).image != null)
							if(weaponFxFrames == 0) {
								weaponFxImage.image.width = ImageLoader.width(itemBmp.image.handle);
								weaponFxImage.image.height = ImageLoader.height(itemBmp.image.handle);
								weaponFxFrames = ImageLoader.height(weaponFxImage.image.handle) / weaponFxImage.image.height;
							} else
							if(weaponFxPhase > 0) {
								g.drawImage(weaponFxImage.image, 0, weaponFxImage.image.height * (weaponFxPhase - 1), weaponFxImage.image.width, weaponFxImage.image.height, transform, drawX, drawY, anchor);
								renderFlag = false;
							}
					}
				} else
				if((part == 3 && bootsId == -1 || part == 6 && bootsId != -1) && bootsEffect >= 0) {
					if(Client.tick % 4 == 0)
						bootsFxStep++;
					if(bootsFxStep >= fxSequences[bootsFxSeq].length) {
						bootsFxStep = 0;
						bootsFxSeq = RandomUtil.nextInt(fxSequences.length);
					}
					if(animIdx == 0 || animIdx == 1) {
						if(bootsFxImage == null || bootsFxImage.image == null)
							bootsFxImage = ResourceCache.load(bootsEffect, ResourceCache.effectPack, (short) 23000);
						ImageResource itemBmp;
						if(bootsFxImage.image != null && (itemBmp = ResourceCache.load(itemDef.parts[offsetTable[animIdx][layer][0]].imageId, ResourceCache.itemPack, (short) 10000)).image != null)
							if(bootsFxFrames == 0) {
								bootsFxImage.image.width = ImageLoader.width(bootsFxImage.image.handle);
								bootsFxImage.image.height = ImageLoader.height(bootsFxImage.image.handle) / 3;
								bootsFxFrames = ImageLoader.height(bootsFxImage.image.handle) / bootsFxImage.image.height;
							} else
							if(fxSequences[bootsFxSeq][bootsFxStep] < bootsFxFrames) {
								g.drawImage(bootsFxImage.image, 0, bootsFxImage.image.height * fxSequences[bootsFxSeq][bootsFxStep], bootsFxImage.image.width, bootsFxImage.image.height, transform, drawX, drawY, anchor);
								renderFlag = false;
							}
					}
				}
				// renderFlag is false once an effect frame has been drawn in place of the plain
				// sprite.
				if(renderFlag)
					Draw.drawSprite(g, itemDef.parts[offsetTable[animIdx][layer][0]].imageId, drawX, drawY, transform, anchor);
				// Eyes sit on slot 0, on frames that isFacingFrame accepts, and only while
				// blinkState is 0 or 1; its row selects the eye sprite. Items 770 and 769 (the
				// latter only at scale above 1) get a second 2-pixel strip.
				if(!Client.lowDetail && flag && isFacingFrame(animIdx) && layer == 0 && eyeType >= 0 && blinkState < 2) {
					g.drawImage(BaseHandler.eyeSheet, eyeType * 5, blinkState * 5, 5, 5, eyeTransform, drawX + eyeX, drawY + 6 + eyeShiftY, 0);
					if(weaponId == 770)
						g.drawImage(BaseHandler.eyeSheet, eyeType * 5 + 2, blinkState * 5, 2, 5, eyeTransform, drawX + eyeX + (facing == 0 ? -3 : 6), drawY + 6 + eyeShiftY, 0);
					else
					if(weaponId == 769 && Graphics.scale > 1)
						g.drawImage(BaseHandler.eyeSheet, eyeType * 5 + 2, blinkState * 5, 2, 5, eyeTransform, drawX + eyeX + (facing == 0 ? -2 : 5), drawY + 6 + eyeShiftY, 0);
				}
			}
		}

		short itemId;
		if((itemId = resolveHatSprite()) >= 0) {
			// The first call only creates the hat sprite and returns, so the hat shows from the
			// next draw.
			if(hatSprite == null) {
				hatSprite = new Sprite(itemId, hatFrames);
				return;
			}
			if(hatHidden == 0) {
				int hatX = i + hatOffsetX;
				if(facing == 2)
					hatX = i - hatOffsetX;
				hatSprite.draw(hatFrame, hatX, dy + hatOffsetY, facing, 3, g);
			}
		}
	}

	/**
	 * Frames 17, 18, 53, 58 and 59 are excluded from the armor effect and the eye overlay.
	 */
	private static boolean isFacingFrame(int i) {
		if(i != 17 && i != 18 && i != 53 && i != 58 && i != 59)
			return true;
		return false;
	}

	/**
	 * Besides returning sprite 384 for any listed head, this sets the hat placement and advances
	 * hatFrame through 0 to 3 on ticks divisible by 5, with a 5-in-6 chance each time, so callers
	 * change the animation.
	 */
	private short resolveHatSprite() {
		for(int i = 0; i < hatIds.length; i++) {
			if(headId != hatIds[i])
				continue;
			hatOffsetX = 3;
			hatOffsetY = -47;
			hatFrames = 4;
			hatHidden = 0;
			if(Client.tick % 5 == 0 && RandomUtil.nextInt(6) != 0) {
				hatFrame++;
				if(hatFrame >= 4)
					hatFrame = 0;
			}
			return 384;
		}

		return -1;
	}

	/**
	 * Fixed armor-to-effect mapping; any other armor yields armorFxId, which this class sets only
	 * to -1.
	 */
	private short resolveArmorFx() {
		switch(armorId) {
			case 714:
				return 200;
			case 715:
				return 201;
			case 716:
				return 202;
			case 717:
				return 203;
			case 718:
				return 204;
			case 771:
				return 205;
			case 772:
				return 206;
			case 773:
				return 207;
			case 774:
				return 208;
			case 775:
				return 209;
			case 776:
				return 210;
			case 777:
				return 211;
			default:
				return armorFxId;
		}
	}

	/**
	 * Listed heads have fixed effects; otherwise the id stored by setHeadFx is used.
	 */
	private short resolveHeadFx() {
		switch(headId) {
			case 719:
			return 301;
			case 748:
			return 300;
			case 756:
			return 302;
			default:
			return headFxId;
		}
	}

	/**
	 * Phase cycle for listed weapons, counted in calls: phase 0 waits more than 400 calls and then
	 * has a 1-in-60 chance per call to start; phase 1 lasts 5 calls; phase 2 lasts more than 120
	 * calls and then has a 1-in-30 chance per call to end. Any other phase value resets to 0.
	 */
	private short resolveWeaponFx() {
		for(int i = 0; i < chargeIds.length; i++)
			if(weaponId == chargeIds[i]) {
				chargeTick++;
				if(weaponFxPhase == 0) {
					if(chargeTick > 400 && RandomUtil.nextInt(60) == 0) {
						weaponFxPhase = 1;
						chargeTick = 0;
					}
				} else
				if(weaponFxPhase == 1) {
					if(chargeTick > 4) {
						weaponFxPhase = 2;
						chargeTick = 0;
					}
				} else
				if(weaponFxPhase != 2 || chargeTick > 120 && RandomUtil.nextInt(30) == 0) {
					weaponFxPhase = 0;
					chargeTick = 0;
				}
				return 303;
			}

		return -1;
	}

	/**
	 * Maps a slot to the item drawn there. Slot 1 depends on canUseSkill; slot 3 shows legs when
	 * canAttack and bootsMode is 1 or regular boots are worn; slot 4 shows the cape unless
	 * capeMode is 1; slot 6 shows boots when bootsMode is 0 (also needing canAttack for
	 * non-regular boots). updateAnimation sets both flags back to true outside state 2.
	 */
	private ItemDef layerItem(int part) {
		ItemDef itemDef = null;
		short itemId = -1;
		switch(part) {
			case 0: // '\0'
			itemId = weaponId;
			break;
			case 1: // '\001'
			if(canUseSkill)
				itemId = handId;
			break;
			case 2: // '\002'
			itemId = headId;
			break;
			case 3: // '\003'
			if(canAttack && (bootsMode == 1 || isRegularBoots()))
				itemId = legId;
			break;
			case 4: // '\004'
			if(capeMode != 1 && (capeMode == 0 || showCape))
				itemId = capeId;
			break;
			case 5: // '\005'
			itemId = armorId;
			break;
			case 6: // '\006'
			if(isRegularBoots()) {
				if(bootsMode == 0)
					itemId = bootsId;
				break;
			}
			if(canAttack && bootsMode == 0)
				itemId = bootsId;
			break;
			default:
			break;
		}
		if(itemId >= 0)
			itemDef = ItemTable.lookup(itemId);
		return itemDef;
	}

	private boolean isRegularBoots() {
		for(int i = 0; i < noBootsIds.length; i++)
			if(bootsId == noBootsIds[i])
				return false;

		return true;
	}

	/**
	 * Draws one slot of item i using frame 0 placement; j is the layer and k,l the position. A
	 * negative id draws nothing.
	 */
	public static void drawItemPart(Graphics g, int i, int j, int k, int l, int i1) {
		int j1 = i;
		ItemDef itemDef = null;
		if(j1 > -1)
			itemDef = ItemTable.lookup((short) j1);
		ItemDef itemDef1 = itemDef;
		if(itemDef != null && itemDef1.parts != null) {
			int k2 = offsetTable[0][j][1];
			Draw.drawSprite(g, itemDef1.parts[offsetTable[0][j][0]].imageId, k + offsetTable[0][j][1] + itemDef1.parts[offsetTable[0][j][0]].offsetX, l + k2 + itemDef1.parts[offsetTable[0][j][0]].offsetY, 0, 0);
		}
	}

	/**
	 * The cape is passed only when capeMode is 0, and the set is drawn 38 pixels lower.
	 */
	public void drawEquipPreview(Graphics g, int i, int j, int k) {
		short l = -1;
		if(capeMode == 0)
			l = capeId;
		drawEquipSet(g, weaponId, armorId, l, i, j + 38, k);
	}

	/**
	 * Draws weapon, armor and third id at slots 0, 5 and 4 using frame 0 offsets; a non-zero k
	 * mirrors them with anchor 24 and subtracted horizontal offsets.
	 */
	public static void drawEquipSet(Graphics g, short weaponId, short armorId, short shieldId, int i, int j, int k) {
		for(int l = 0; l < 3; l++) {
			int i1 = previewParts[l];
			ItemDef itemDef = null;
			if(l == 0 && weaponId >= 0)
				itemDef = ItemTable.lookup(weaponId);
			else
			if(l == 1 && armorId >= 0)
				itemDef = ItemTable.lookup(armorId);
			else
			if(l == 2 && shieldId >= 0)
				itemDef = ItemTable.lookup(shieldId);
			if(itemDef == null || itemDef.parts == null)
				continue;
			if(k == 0)
				Draw.drawSprite(g, itemDef.parts[offsetTable[0][i1][0]].imageId, i + offsetTable[0][i1][1] + itemDef.parts[offsetTable[0][i1][0]].offsetX, j + offsetTable[0][i1][2] + itemDef.parts[offsetTable[0][i1][0]].offsetY, k, 0);
			else
				Draw.drawSprite(g, itemDef.parts[offsetTable[0][i1][0]].imageId, i - offsetTable[0][i1][1] - itemDef.parts[offsetTable[0][i1][0]].offsetX, j + offsetTable[0][i1][2] + itemDef.parts[offsetTable[0][i1][0]].offsetY, k, 24);
		}

	}

	public void onSelect() {
	}

	/**
	 * Always lists the label entry, and adds a trade entry when any task is linked to this serial.
	 */
	public final void openMenu() {
		ObjectList menu;
		(menu = new ObjectList()).addElement(new BulletinEntry(label, 2, this));
		if(findTasks().size() > 0)
			menu.addElement(new BulletinEntry(Strings.TRADE, 0, this));
		Client.menuHost.showMenu(menu, title, serial, side, false, 0, false);
	}

	/**
	 * Needs Client.gameScreen and Renderer.localPlayer. The chat item appears only when a chat
	 * channel is set, the friend item only on platform 0, and guild invite or join only when
	 * exactly one of the two players has guild info.
	 */
	public final void openActionMenu() {
		Renderer.lastSelected = Renderer.partner;
		ObjectList menu = new ObjectList();
		if(PacketHandler.chatChannel >= 0) {
			Client.gameScreen.chatItem.argument = PacketHandler.lastMessage;
			menu.addElement(Client.gameScreen.chatItem);
		}
		menu.addElement(Client.gameScreen.profileItem);
		if(Client.platform == 0)
			menu.addElement(Client.gameScreen.friendItem);
		menu.addElement(Client.gameScreen.tradeItem);
		menu.addElement(Client.gameScreen.partyItem);
		menu.addElement(Client.gameScreen.duelItem);
		if(Renderer.layoutMode == 1)
			menu.addElement(Client.gameScreen.compareItem);
		menu.addElement(Client.gameScreen.blockItem);
		menu.addElement(Client.gameScreen.whisperItem);
		if(guildInfo == null && Renderer.localPlayer.guildInfo != null)
			menu.addElement(Client.gameScreen.guildInviteItem);
		if(guildInfo != null && Renderer.localPlayer.guildInfo == null)
			menu.addElement(Client.gameScreen.guildJoinItem);
		Client.menuHost.showMenu(menu, 2, Strings.MENU_ACTIONS);
	}

	/**
	 * Collects tasks where this serial is sender or receiver, in questList order.
	 */
	private ObjectList findTasks() {
		ObjectList list = new ObjectList();
		for(int i = 0; i < World.questList.size(); i++) {
			Task info;
			if((info = (Task)World.questList.elementAt(i)).senderId == serial || info.receiverId == serial)
				list.addElement(info);
		}

		return list;
	}

	public BulletinEntry menuItem() {
		return null;
	}

	/**
	 * Only weapon, head, hand and armor come from the snapshot; legs and cape are left as they
	 * are.
	 */
	public final void restoreEquipment() {
		setWeapon(prevWeaponId);
		headId = prevHeadId;
		handId = prevHandId;
		setArmor(prevArmorId);
		refreshHeadGear();
	}

	/**
	 * Array layout: 0 legs, 1 cape (0 means none), 3 head, 5 hand. The snapshot is taken before
	 * applyTransform so that a transform buff's gear never becomes the saved gear; weapon and
	 * armor are snapshotted from their current values.
	 */
	public final void setEquipment(short aword0[]) {
		legId = aword0[0];
		capeId = aword0[1];
		if(capeId == 0)
			capeId = -1;
		headId = aword0[3];
		handId = aword0[5];
		prevWeaponId = weaponId;
		prevHeadId = headId;
		prevHandId = handId;
		prevArmorId = armorId;
		applyTransform();
		// weaponClass is derived from legId for classKind 4 and 2; for classKind 2, unlisted ids
		// leave it unchanged.
		if(classKind == 4) {
			switch(legId) {
				case 6:
				case 227:
				case 463:
				weaponClass = 0;
				break;
				case 177:
				case 246:
				weaponClass = 2;
				break;
				case 182:
				weaponClass = 1;
				break;
				case 262:
				weaponClass = 3;
				break;
				case 467:
				weaponClass = 4;
				break;
				default:
				weaponClass = 0;
				break;
			}
		} else if(classKind == 2) {
			switch(legId) {
				case 5:
				case 225:
				case 244:
				case 260:
				case 461:
				weaponClass = 0;
				break;
				case 183:
				weaponClass = 1;
				break;
				case 465:
				weaponClass = 2;
				break;
				default:
				break;
			}
		}
		refreshHeadGear();
	}

	/**
	 * Resetting weaponFxFrames makes drawParts measure the new weapon effect again. The eye
	 * overlay exists only for the listed ids (and not with cape 460), with separate placement for
	 * scale 1 and larger; every other id sets eyeType -1.
	 */
	public final void setWeapon(short word0) {
		weaponId = word0;
		weaponFxFrames = 0;
		short word1 = resolveWeaponFx();
		armorFxImage = null;
		if(word1 >= 0)
			weaponFxImage = ResourceCache.load(word1, ResourceCache.effectPack, (short) 23000);
		// eye position and sprite depend on the item in slot 0 and the display scale
		if(capeId != 460 && (weaponId == 0 || weaponId == 487 || weaponId == 488 || weaponId == 489 || weaponId == 573 || weaponId == 574 || weaponId == 575 || weaponId == 614 || weaponId == 769 || weaponId == 770 || weaponId == 768 || weaponId == 731)) {
			if(Graphics.scale <= 1) {
				if(weaponId == 573) {
					eyeShiftX = 3;
					eyeShiftY = 0;
					eyeType = 0;
				} else if(weaponId == 574) {
					eyeShiftX = 1;
					eyeShiftY = -1;
					eyeType = 1;
				} else if(weaponId == 575) {
					eyeShiftX = 1;
					eyeShiftY = 0;
					eyeType = 0;
				} else if(weaponId == 731 || weaponId == 614) {
					eyeShiftX = 2;
					eyeShiftY = -1;
					eyeType = 2;
				} else if(weaponId == 768) {
					eyeShiftX = 5;
					eyeShiftY = -2;
					eyeType = 3;
				} else if(weaponId == 769) {
					eyeShiftX = 1;
					eyeShiftY = -1;
					eyeType = 4;
				} else if(weaponId == 770) {
					eyeShiftX = 1;
					eyeShiftY = 0;
					eyeType = 0;
				} else {
					eyeShiftX = 0;
					eyeShiftY = 0;
					eyeType = 0;
				}
			} else if(weaponId == 573) {
				eyeShiftX = 2;
				eyeShiftY = 0;
				eyeType = 0;
			} else if(weaponId == 574) {
				eyeShiftX = 0;
				eyeShiftY = 0;
				eyeType = 1;
			} else if(weaponId == 575) {
				eyeShiftX = 0;
				eyeShiftY = -1;
				eyeType = 0;
			} else if(weaponId == 731 || weaponId == 614) {
				eyeShiftX = 0;
				eyeShiftY = -1;
				eyeType = 2;
			} else if(weaponId == 768) {
				eyeShiftX = 4;
				eyeShiftY = -2;
				eyeType = 3;
			} else if(weaponId == 769) {
				eyeShiftX = 1;
				eyeShiftY = -1;
				eyeType = 4;
			} else if(weaponId == 770) {
				eyeShiftX = 1;
				eyeShiftY = -1;
				eyeType = 0;
			} else {
				eyeShiftX = 0;
				eyeShiftY = 0;
				eyeType = 0;
			}
		} else {
			eyeType = -1;
		}
	}

	/**
	 * Resetting armorFxFrames makes drawParts measure the new armor effect on its next pass.
	 */
	public final void setArmor(short word0) {
		armorFxFrames = 0;
		armorId = word0;
		short word1 = resolveArmorFx();
		armorFxImage = null;
		if(word1 >= 0)
			armorFxImage = ResourceCache.load(word1, ResourceCache.effectPack, (short) 23000);
	}

	/**
	 * Clears hat, head effect and special mode and derives them from headId. Only side 0 gets the
	 * size and name height changes: tall hats use sizeOffset -6 and nameHeight 62, others 0 and
	 * 52.
	 */
	public final void refreshHeadGear() {
		hatSprite = null;
		specialMode = -1;
		headFxFrames = 0;
		headFxImage = null;
		boolean flag = false;
		for(int i = 0; i < tallHatIds.length; i++)
			if(headId == tallHatIds[i])
				flag = true;

		if(side == 0) {
			showCape = false;
			if(flag) {
				sizeOffset = -6;
				nameHeight = 62;
				if(headId == 748)
					showCape = true;
				short itemId;
				if(headId == 798 && (itemId = resolveHatSprite()) >= 0)
					hatSprite = new Sprite(itemId, hatFrames);
			} else {
				sizeOffset = 0;
				nameHeight = 52;
			}
			if(headId == 810 || headId == 813)
				specialMode = 1;
			short s1;
			if((s1 = resolveHeadFx()) != -1)
				headFxImage = ResourceCache.load(s1, ResourceCache.effectPack, (short) 23000);
		}
	}

	/**
	 * Array layout: 0 weapon, 1 head, 2 hand, 3 legs.
	 */
	public final void setAppearance(short aword0[]) {
		setWeapon(aword0[0]);
		headId = aword0[1];
		handId = aword0[2];
		legId = aword0[3];
	}

	/**
	 * The first active transforming buff sets weapon, head and hand from the buff and removes the
	 * armor.
	 */
	public final void applyTransform() {
		for(int i = 0; i < effBuffs.size(); i++) {
			BuffEffect be;
			if((be = (BuffEffect)effBuffs.elementAt(i)).transforms && !be.expired) {
				setWeapon(be.weaponId);
				headId = be.headId;
				handId = be.handId;
				setArmor((short) -1);
				return;
			}
		}

	}

	/**
	 * Negative entries keep the current value. Array layout: 0 legs, 1 cape, 3 head, 5 hand, 6
	 * weapon, 7 armor. A cape value of -2 clears both cape and armor and overrides entry 7.
	 */
	public final void updateEquipment(short aword0[]) {
		if(aword0[0] >= 0)
			legId = aword0[0];
		if(aword0[1] == -2)
			capeId = -1;
		else
		if(aword0[1] >= 0) {
			capeId = aword0[1];
			if(capeId == 0)
				capeId = -1;
		}
		if(aword0[3] >= 0)
			headId = aword0[3];
		if(aword0[5] >= 0)
			handId = aword0[5];
		if(aword0[1] == -2)
			setArmor((short) -1);
		else
		if(aword0[7] >= 0)
			setArmor(aword0[7]);
		if(aword0[6] >= 0)
			setWeapon(aword0[6]);
	}

	public void onLoaded() {
	}

	public void onAction(int i) {
	}

	public void setMode(byte i) {
	}

	public final void setSpeeds(int i, int j) {
		walkSpeed = i;
		runSpeed = j;
	}

	/**
	 * Event 2 snaps to the map edge when within 100 pixels of it. Event 1 hides the character for
	 * 6 animation ticks. Event 3 spawns at the spawnTable row for the current map: column 2 is
	 * passed as a byte, 3 is the default x, 4 the y, and 5 multiplies the spacing after the last
	 * pet.
	 */
	public final void handleEvent(byte byte0) {
		if(byte0 == 2) {
			if(posX < 100) {
				homeX = posX;
				posX = 0;
				return;
			}
			if(posX > Client.tileMap.widthPx - 100) {
				homeX = posX;
				posX = Client.tileMap.widthPx;
				return;
			}
		} else
		if(byte0 == 1) {
			dead = true;
			hideTimer = 6;
			if(Renderer.showAllNames) {
				Renderer.spawnEffect((short)32, 0, posX, posY, serial, side, (byte)facing, null);
				return;
			}
		} else
		if(byte0 == 3) {
			int j = 0;
			int i = -1;
			for(int k = 0; k < GameData.spawnTable.length; k++)
				if(GameData.spawnTable[k][0] == Client.tileMap.mapId) {
					j = GameData.spawnTable[k][3];
					i = k;
					break;
				}

			if(i == -1)
				return;
			if(Renderer.pets.size() > 0) {
				// Spacing shrinks as pets accumulate: 40 pixels, 20 above 6 pets, 5 above 10.
				// Example: 8 pets with column 5 equal to 1 gives x = last pet x + 20.
				int l = 40;
				if(Renderer.pets.size() > 6)
					l = 20;
				if(Renderer.pets.size() > 10)
					l = 5;
				if(Renderer.pets.size() > 0) {
					Player2 last = (Pet)Renderer.pets.elementAt(Renderer.pets.size() - 1);
					if(i != -1)
						j = last.posX + GameData.spawnTable[i][5] * l;
				}
			}
			spawnAt((byte)GameData.spawnTable[i][2], j, GameData.spawnTable[i][4]);
		}
	}

	/**
	 * Per-tick frame selection by state, followed by facing, jump and the per-tick reset of
	 * canAttack and canUseSkill. State 4 returns early after its own jump update, and a dead
	 * character stays hidden until hideTimer runs out.
	 */
	public final void updateAnimation() {
		walkCounter++;
		if(state != 0)
			idleTicks = 0;
		else
		if(idleTicks < 100)
			idleTicks++;
		switch(state) {
			case 0:
			idleAnimation();
			break;
			case 1:
			{
				int[] frames = walkFrames;
				if(isRiding() && petRef != null) {
					frames = idleFrames;
				} else if(Client.tick % 3 == 0) {
					if(Client.tileMap.tileAt(posX, posY) == 0 && attackable)
						Renderer.addFootprint((byte) 0, posX, posY, facing, seqNo++);
					if(enchantLevel == 5) {
						int trailX = posX;
						int trailY = posY + 4;
						int trailDir = facing;
						seqNo++;
						Renderer.addTrail((short)157, trailX, trailY, trailDir);
					}
					if(seqNo > 100)
						seqNo = 0;
				}
				if(walkCounter > frames.length - 1)
					walkCounter = 0;
				if(moveDx == 0 && moveDy == 0 && pathX == null && !hasPath) {
					state = 0;
					walkCounter = 0;
				}
				frame = frames[walkCounter];
				break;
			}
			case 2:
			runScript();
			break;
			case 3:
			finishAction();
			break;
			case 4:
				frame = 38;
				updateJump();
			return;
			case 5:
				frame = 60;
			break;
			default:
			break;
		}
		updateFacing();
		if(state != 2) {
			updateJump();
			if(!canAttack)
				canAttack = true;
			if(!canUseSkill)
				canUseSkill = true;
			if(dead) {
				if(hideTimer > 0) {
					hideTimer--;
					return;
				}
				dead = false;
			}
		}

	}

	public void idleAnimation() {
		if(walkCounter > idleFrames.length - 1)
			walkCounter = 0;
		frame = idleFrames[walkCounter];
	}

	/**
	 * Wraps walkCounter at the end of the current sequence; finishing a state 2 or 3 sequence
	 * returns to idle and stops. With flag set, idle uses altFrames when present; without it,
	 * riding while walking is timed by the idle sequence.
	 */
	public final void advanceFrame(boolean flag) {
		walkCounter++;
		if(frameSeqs == null)
			return;
		int l = state;
		if(isRiding() && petRef != null && state == 1)
			l = 0;
		int i = 0;
		if(flag) {
			if(hasAltFrames && state == 0) {
				if(walkCounter > altFrames.length - 1)
					i = 1;
			} else
			if(walkCounter > frameSeqs[state].length - 1)
				i = 1;
		} else
		if(walkCounter > frameSeqs[l].length - 1)
			i = 1;
		if(i != 0) {
			walkCounter = 0;
			if(state == 3 || state == 2) {
				state = 0;
				moveDx = 0;
				moveDy = 0;
			}
		}
		if(state == 1 && moveDx == 0 && moveDy == 0) {
			state = 0;
			walkCounter = 0;
		}
		if(cooldown > 0)
			cooldown--;
	}

	/**
	 * Each step of the script returns the next frame or -1 when done; scripts are also cut off
	 * after 200 ticks. Every third finished script of the local player resends its position.
	 */
	public void runScript() {
		if(scriptRunner != null) {
			scriptTicks++;
			int i;
			if((i = scriptRunner.step()) == -1 || scriptTicks >= 200) {
				if(Renderer.localPlayer != null && this == Renderer.localPlayer) {
					resyncCount++;
					if(resyncCount >= 3) {
						Network.instance().sendPosition((short) posX, (short) posY);
						resyncCount = 0;
					}
				}
				scriptRunner = null;
				state = 0;
				stopMoving();
				scriptTicks = 0;
				return;
			}
			frame = i;
		}
	}

	/**
	 * For moveDir 1 or 2 the facing follows the target's x side; then moveDir 0 forces facing 0
	 * and moveDir 2 forces facing 2.
	 */
	public final void updateFacing() {
		if(moveDir == 1 || moveDir == 2) {
			if(homeX > posX)
				facing = 2;
			else
			if(homeX < posX)
				facing = 0;
		}
		if(moveDir == 0 && facing == 2)
			facing = 0;
		else
		if(moveDir == 2 && facing == 0)
			facing = 2;
	}

	public void finishAction() {
		state = 0;
	}

	/**
	 * Sent tasks rank state 2 (role 3) above state 0 (role 1) above state 1 (role 2); a received
	 * task gives role 2 only when no role is set yet. Role 3 ends the scan. Example: sent tasks in
	 * states 1 then 0 give 2 and then 1.
	 */
	public final void updatePartyRole() {
		partyRole = 0;
		for(int i = 0; i < World.questList.size(); i++) {
			Task info;
			if((info = (Task)World.questList.elementAt(i)).senderId == serial) {
				if(partyRole == 0) {
					if(info.state == 0)
						partyRole = 1;
					if(info.state == 1)
						partyRole = 2;
					if(info.state == 2)
						partyRole = 3;
				} else
				if(partyRole == 1) {
					if(info.state == 2)
						partyRole = 3;
				} else
				if(partyRole == 2) {
					if(info.state == 0)
						partyRole = 1;
					if(info.state == 2)
						partyRole = 3;
				}
			} else
			if(info.receiverId == serial && partyRole == 0)
				partyRole = 2;
			if(partyRole == 3)
				return;
		}

	}

	/**
	 * Eight-tick blink phase: counts 2 to 5 use row 1 and the others row 0. It is followed by
	 * state 2, with no eyes drawn, for RandomUtil.between(50, 100) ticks, or (20, 70) for
	 * classKind 4. The paused local player is held at row 1.
	 */
	public final void updateBlink() {
		if(this == Renderer.localPlayer && World.paused) {
			blinkState = 1;
			return;
		}
		if(blinkState < 2) {
			blinkCount++;
			if(blinkCount > 1 && blinkCount < 6)
				blinkState = 1;
			else
				blinkState = 0;
			if(blinkCount >= 8) {
				blinkCount = 0;
				blinkState = 2;
				if(classKind != 4)
					blinkLength = RandomUtil.between(50, 100);
				else
					blinkLength = RandomUtil.between(20, 70);
			}
		} else {
			blinkCount++;
			if(blinkCount >= blinkLength) {
				blinkCount = 0;
				blinkState = 0;
			}
		}
	}

	/**
	 * Replaces any buffs with the same id before attaching the new one, so each id appears at most
	 * once.
	 */
	public void addBuff(BuffEffect effect) {
		for(int i = 0; i < effBuffs.size(); i++) {
			BuffEffect be;
			if((be = (BuffEffect)effBuffs.elementAt(i)).id == effect.id) {
				effBuffs.removeElementAt(i);
				i--;
			}
		}
		effect.attach(this);
		effBuffs.addElement(effect);
	}

	/**
	 * Rebuilds three rows of two values from Player.spawnOffsets[0], each jittered by
	 * RandomUtil.nextSigned(2); that source must not have more than 3 rows or 2 values per row.
	 */
	public final void randomizeLookup() {
		emoteIds = new short[] { 21, 34, 38 };
		lookupTable = new int[3][];
		idleSeed = RandomUtil.nextInt(70);
		for(int i = 0; i < Player.spawnOffsets[0].length; i++) {
			lookupTable[i] = new int[2];
			for(int j = 0; j < Player.spawnOffsets[0][i].length; j++)
				lookupTable[i][j] = Player.spawnOffsets[0][i][j] + RandomUtil.nextSigned(2);

		}

	}

	/**
	 * Returns 1 here; drawInfoPanel chooses its bar and text layout from this value.
	 */
	public int getKind() {
		return 1;
	}

	/**
	 * Keeps an existing effect of the same id when its level is higher than word1; otherwise that
	 * effect is replaced by a new one at word1.
	 */
	public final void addSpec(short word0, short word1) {
		int i = 0;
		while(i < effSpecs.size()) {
			CombatEffect spec;
			if((spec = (CombatEffect)effSpecs.elementAt(i)).id != word0) {
				i++;
				continue;
			}
			if(spec.level() > word1)
				return;
			effSpecs.removeElement(spec);
			break;
		}

		BaseScene ce = new CombatEffect(this, word0, word1);
		effSpecs.addElement(ce);
		if(ce.id == 15)
			arrangeSpecs();
	}

	/**
	 * invulnTimer passes 0 once while counting down, and that tick retargets to the origin. Within
	 * walkSpeed on both axes the character snaps to idle, except in states 2 to 4; otherwise it
	 * keeps stepping.
	 */
	public final void returnHome() {
		if(invulnTimer == 0) {
			homeX = originX;
			homeY = originY;
		}
		if(posX == homeX && posY == homeY)
			return;
		if(RandomUtil.abs(posX - homeX) <= walkSpeed && RandomUtil.abs(posY - homeY) <= walkSpeed) {
			if(state != 2 && state != 3 && state != 4) {
				homeX = posX;
				homeY = posY;
				moveDx = 0;
				moveDy = 0;
				state = 0;
			}
			return;
		} else {
			moveToTarget();
			return;
		}
	}

	public void spawnAt(byte byte0, int i, int j) {
	}

	public final boolean isTargetable() {
		if(relation != 2 && relation != 3)
			return true;
		return false;
	}

	public int getIconId() {
		return -1;
	}

	/**
	 * Example: a text width of 51 gives 59, rounded to the even 60, plus 6 is 66, which is raised
	 * to the minimum 74; a width of 80 gives 88 and 94.
	 */
	public final void measureName() {
		nameBoxWidth = TextMetrics.boldFont.stringWidth(displayName) + 8;
		nameBoxWidth += nameBoxWidth % 2;
		nameWidth = nameBoxWidth + 6;
		if(nameWidth < 74)
			nameWidth = 74;
	}

	/**
	 * Riding applies on map type 4, during a boost, on the event screen, or on map types 5 and 8
	 * when free movement is off.
	 */
	private boolean isRiding() {
		if(GameData.mapType != 4 && boostMode == 0 && Client.currentScreen != Client.eventScreen && (GameData.freeMovement || GameData.mapType != 5 && GameData.mapType != 8))
			return false;
		return true;
	}

	/**
	 * Wraps the skill as a Command with a single EntityInfo carrying current hp and passes it to
	 * onSkill, which does nothing in this class.
	 */
	public void useSkill(byte byte0, short word0, short word1) {
		ObjectList events = new ObjectList();
		EntityInfo info;
		(info = new EntityInfo(serial, side)).set(0, hp, 0);
		events.addElement(info);
		Command action;
		(action = new Command((short) -1, word0)).configure(byte0, word0, word1);
		onSkill(action, events);
	}

	/**
	 * Only entities on side 10 are matched, by ownerId, in list order.
	 */
	public static Player2 findByOwner(short s) {
		for(int i = 0; i < Renderer.entities.size(); i++)
		{
			Player2 be;
			if((be = (Player2)Renderer.entities.elementAt(i)).side == 10 && be.ownerId == s)
				return be;
		}

		return null;
	}

	public final void setPosition(int i, int j) {
		posX = i;
		posY = j;
		homeX = i;
		homeY = j;
		jumpHeight = 0;
		state = 0;
		walkCounter = 0;
	}

	public final void loadSpawn() {
		Spawn info;
		if((info = Renderer.findSpawn(serial, side)) != null) {
			spawnX = info.x;
			spawnY = info.y;
		}
	}

	/**
	 * Jumps to the stored spawn point with effect 56 only if it is more than 48 pixels away, then
	 * sets both to -1 so it is not applied again.
	 */
	public final void applySpawn() {
		if(spawnX >= 0 && spawnY >= 0) {
			if(distance(posX, posY, spawnX, spawnY) > 48) {
				Renderer.spawnEffect((short)56, 0, posX, posY, serial, side, (byte)moveDir, this);
				homeX = spawnX;
				homeY = spawnY;
				posX = spawnX;
				posY = spawnY;
			}
			spawnX = -1;
			spawnY = -1;
		}
	}

	/**
	 * Keeps at most one effect with id 3; word0 is not read.
	 */
	public final void setEffect(short word0, int i) {
		for(int j = 0; j < effectList.size(); j++) {
			Effect effect;
			if((effect = (Effect)effectList.elementAt(j)) != null && effect.id == 3)
				effectList.removeElementAt(j);
		}

		Effect effect = new Effect((short) 3, i);
		effectList.addElement(effect);
	}

	public final void setEffect(short word0, int i, byte byte0, byte byte1) {
		for(int j = 0; j < effectList.size(); j++) {
			Effect effect;
			if((effect = (Effect)effectList.elementAt(j)) != null && effect.id == word0)
				effectList.removeElementAt(j);
		}

		Effect effect = new Effect(word0, i, byte0, byte1);
		effectList.addElement(effect);
	}

	public final void removeEffect(short word0) {
		for(int i = 0; i < effectList.size(); i++) {
			Effect effect;
			if((effect = (Effect)effectList.elementAt(i)) != null && effect.id == word0)
				effectList.removeElementAt(i);
		}

	}

	public void onStatus(short word0, short word1, byte byte0) {
	}

	public void onRemove() {
	}

	public void onBoostTick() {
	}

	public void onRefresh() {
	}

	public void onPacket(Packet packet) {
	}

	/**
	 * Only -1 or ids of 300 and above are stored; other values still reset the frame count and
	 * reload the current effect image.
	 */
	public final void setHeadFx(short word0) {
		if(word0 == -1 || word0 >= 300)
			headFxId = word0;
		headFxFrames = 0;
		short s2;
		if((s2 = resolveHeadFx()) != -1)
			headFxImage = ResourceCache.load(s2, ResourceCache.effectPack, (short) 23000);
	}

	public final void setHandFx(short word0) {
		if(word0 == -1 || word0 >= 300)
			handFxId = word0;
		handFxFrames = 0;
		short word1;
		if((word1 = handFxId) != -1)
			handFxImage = ResourceCache.load(word1, ResourceCache.effectPack, (short) 23000);
	}

	public final void setBootsFx(short word0) {
		if(word0 == -1 || word0 >= 300)
			bootsFxId = word0;
		bootsFxFrames = 0;
		short word1;
		if((word1 = bootsFxId) != -1)
			bootsFxImage = ResourceCache.load(word1, ResourceCache.effectPack, (short) 23000);
	}

	public boolean isSpecial() {
		return false;
	}

	/**
	 * With two or more id 15 effects, the first two entries of effSpecs are offset by -7 and +7;
	 * with one, the first entry is centred.
	 */
	private void arrangeSpecs() {
		if(effSpecs.size() == 0)
			return;
		ObjectList effects = new ObjectList();
		for(int i = 0; i < effSpecs.size(); i++) {
			CombatEffect ce;
			if((ce = (CombatEffect)effSpecs.elementAt(i)).id == 15)
				effects.addElement(ce);
		}

		if(effects.size() >= 2) {
			CombatEffect ce;
			(ce = (CombatEffect)effSpecs.elementAt(0)).setOffset(-7);
			CombatEffect ce1;
			(ce1 = (CombatEffect)effSpecs.elementAt(1)).setOffset(7);
			return;
		}
		if(effects.size() > 0) {
			CombatEffect ce;
			(ce = (CombatEffect)effSpecs.elementAt(0)).setOffset(0);
		}
	}

	/**
	 * Releases every static table and image; cinitclone has to run again before any drawing.
	 */
	public static void clears() {
		nameTable = null;
		tableCount = 0;
		shadowImage = null;
		shadowImage2 = null;
		shadowImage3 = null;
		lookupTable = null;
		offsetTable = null;
		partOffsets = null;
		effectSprites = null;
		loadState = 0;
		hatIds = null;
		chargeIds = null;
		noBootsIds = null;
		previewParts = null;
		tallHatIds = null;
	}
}
