/*
 * Represents an on-screen actor: it holds position, movement, animation, equipment and
 * visual-effect state, and draws itself as stacked equipment layers. Each tick, update() applies
 * velocity, runs down timers, advances buffs, spell effects, summons and skill effects, and eases
 * the displayed hp. updateAnimation() or updateMovement() then turns moveState and the velocities
 * into currentFrame, which is a pose index into the static partOffsets table. drawWithEffects()
 * draws the shadow, rear effects, figure and front effects in that order, and drawLayers() places
 * each equipment part set for the current pose. The equipment setters reset the cached effect
 * images and frame counts that drawLayers fills lazily on a later pass. The static tables are
 * built when the class loads and released by clears().
 */
package game3;

public class Player2 extends UiUtil {
	public String title;
	public String displayName;
	public String pendingText;
	public String shopName;
	public static String[] cachedNames;
	public static int cacheIndex;
	public short playerId;
	public short ownerId;
	public short charId;
	public short level;
	/**
	 * Frame sequences indexed by moveState; advanceFrame only reads their lengths to decide when
	 * frameIndex wraps, and it returns early while this is null.
	 */
	public int[][] frameSeqs;
	public int[] restFrames;
	public short[] skillIds;
	public int[] statPoints;
	public ItemSlot[] slots;
	public byte mode;
	public short weaponId;
	public short handId;
	public short hatId;
	public short faceId;
	public short auxId;
	public short backId;
	public short bodyId;
	/**
	 * Equipment snapshot taken in setEquipment before any transforming buff overrides the live
	 * ids; restoreEquipment writes these back when such a buff ends or the actor respawns.
	 */
	private short prevWeaponId;
	private short prevHandId;
	private short prevHatId;
	private short prevAuxId;
	public int posX;
	public int posY;
	/**
	 * Pending server correction written by fetchSyncPosition and consumed by applySyncPosition,
	 * which resets both to -1 so each correction is applied at most once.
	 */
	private int spawnX;
	private int spawnY;
	public int anchorX;
	/**
	 * Height above the ground in pixels; it is subtracted from posY wherever the body, name and hp
	 * bar are drawn, and updateJump decays it back to zero.
	 */
	public int jumpHeight;
	public int extraHeight;
	public int statusTimer;
	/**
	 * Kept in tenths of a pixel: drawWithEffects and the mount use bobOffset / 10. updateCompanion
	 * swings it by 4 per tick and reverses it above 0 and below -50.
	 */
	public int bobOffset;
	public int bobSpeed;
	public int velX;
	public int velY;
	public int halfWidth;
	public int bodyHeight;
	public int moveSpeed;
	public int runSpeed;
	public int spawnTimer;
	public int idleDelay;
	public int currentFrame;
	public int frameOverride;
	public int targetX;
	public int targetY;
	public int homeX;
	public int homeY;
	public int pathX;
	public int pathY;
	public int spawnSide;
	public int lastDx;
	public int lastDy;
	public int wanderX;
	public int wanderY;
	public int dragX;
	/**
	 * Horizontal push applied by applyKnockbackStep, which halves it after every step until it
	 * reaches zero.
	 */
	public int knockback;
	public int dragY;
	public int slideX;
	/**
	 * Width of the info panel drawn by drawInfoPanel; it starts at 60 and measureName raises it to
	 * at least 74.
	 */
	private int nameWidth;
	public int nameWidthPx;
	public int returnTimer;
	private int walkTicks;
	public int debugValue;
	public int lastSpeed;
	public int pkScore;
	public int scoreA;
	public int scoreB;
	public int drawBaseY;
	/**
	 * Counts calls to getWeaponFxId while the current beamStage lasts; it is reset on each stage
	 * change.
	 */
	private int phaseTimer;
	public int energy;
	public int fallX;
	public int fallY;
	public int fallOffsetY;
	public int fallVelX;
	public int fallVelY;
	public int hp;
	/**
	 * Displayed hp that lags behind hp so the bar drains visibly; update() eases it down and snaps
	 * it up.
	 */
	public int shownHp;
	public int mana;
	public int maxHp;
	public int maxMana;
	public int combatLevel;
	public int rankXp;
	public int spare1;
	public int statA;
	public int statB;
	public int rebirthCount;
	public int statC;
	/**
	 * -1 shows no spoil badge; drawName shows drawSpoilBadge only for values 0 to 99.
	 */
	public int spoilState;
	/**
	 * Selects the per-tick behaviour: 0 plays idleFrames, 1 plays walkFrames, 2 runs the speech
	 * script, 3 drops back to 0, 4 is the death fall with pose 38, and 5 holds pose 60.
	 */
	public int moveState;
	/**
	 * Axis and sign of travel as used by setMoveSpeed: 0 negative x, 1 negative y, 2 positive x, 3
	 * positive y.
	 */
	public int moveDir;
	/**
	 * Either 0 or 2. A value of 2 mirrors the drawn parts (transform 2) and flips the sign of most
	 * horizontal offsets.
	 */
	public int facing;
	public int pivotX;
	/**
	 * Consecutive blocked moves counted by handleCollision; it jumps to 25 at the tenth so that
	 * dodging pauses until the count falls back below 12.
	 */
	private int dodgeCount;
	public int pivotY;
	public int pendingAck;
	public int seed;
	public int cooldown;
	public int deathFrames;
	public int stunTicks;
	/**
	 * Ticks spent idle, capped at 100 and reset by any movement; drawFigure shows the aura once it
	 * reaches 40 and flickers it from 35 to 39.
	 */
	private int idleCounter;
	public int actionCount;
	public int frameIndex;
	public int nameOffsetY;
	/**
	 * Counts down in update(): at 1 the actor jumps to targetX/targetY, and at 0 knockedBack is
	 * cleared.
	 */
	private int warpTimer;
	/**
	 * Protection duration in seconds, measured from lastSafeTime in milliseconds; expireSafe
	 * clears it once elapsed time exceeds it.
	 */
	public int safeTimer;
	public long lastSafeTime;
	public long safeStart;
	public MapCell cell;
	public Player2 linkedPlayer;
	public Task pendingTask;
	public static ResourceLoader shadowImage;
	private static ResourceLoader shadowImage2;
	private static ResourceLoader shadowImage3;
	public AttributeMap attributes;
	public TextLabel bubble;
	public Effect activeEffect;
	public ActorState speech;
	public byte colorSet;
	private byte emoteTick;
	public byte tint;
	public byte stackCount;
	public byte pendingMove;
	/**
	 * Vertical shift added to slots 0, 4 and 5 in drawLayers; refreshSprites sets it to -6 for
	 * hand items listed in specialIds, otherwise 0.
	 */
	public byte bodyLift;
	public byte nameColor;
	public byte classId;
	public byte kind;
	public byte typeA;
	public byte typeB;
	public byte pkLevel;
	public byte badge;
	public byte rankTier;
	public byte spare2;
	public byte tradeFlag;
	public byte tradeState;
	public byte dialogStep;
	public byte rideState;
	public byte travelFlag;
	public byte titleIcon;
	public byte backMode;
	public byte maskFlag;
	public byte extraFlag;
	public byte nameStyle;
	public byte effectFlag;
	public byte layerMode;
	public byte stanceType;
	public byte stanceFlag;
	/**
	 * layerDx, layerDy and layerSlot place the eye overlay drawn over slot 0; setWeapon sets them
	 * per weapon, and a layerSlot of -1 turns the overlay off.
	 */
	private byte layerDx;
	private byte layerDy;
	private byte layerSlot;
	/**
	 * 0 disables the side auras; values 1 to 5 pick entries of partSprites in drawLeftSideEffect
	 * and drawRightSideEffect.
	 */
	public byte auraLevel;
	public byte topBadge;
	public byte bottomBadge;
	/**
	 * 1 makes update() spawn trailing summon effects; refreshSprites sets 1 for hand items 810 and
	 * 813 and -1 otherwise.
	 */
	public byte specialMode;
	public long stamp;
	public long animTimer;
	/**
	 * Which axis updateTargetMovement closes first; handleCollision toggles it so a blocked actor
	 * tries the other axis next.
	 */
	private boolean preferX;
	public boolean knockedBack;
	public boolean canHold;
	public boolean spareFlag;
	public boolean showHat;
	public boolean hasRestFrames;
	public boolean markedFlag;
	public boolean dying;
	/**
	 * Set by refreshSprites for hand item 748. With backMode 0 it hides slot 5 normally and slot 4
	 * while stunned, and it lets other non-1 backModes still show the back part.
	 */
	private boolean specialArmor;
	public boolean deathFinished;
	public boolean dead;
	public boolean selectedFlag;
	public boolean ghost;
	public boolean pausedFlag;
	public boolean lockedFlag;
	public boolean holdFrame;
	public short[] pathNodes;
	public short[] ownedSkills;
	public ObjectList skillFires;
	public ObjectList buffs;
	public ObjectList spellEffects;
	public ObjectList trades;
	private ObjectList summons;
	public byte eventFlag;
	public int counterA;
	public int counterB;
	public long lastTickMs;
	public int counterC;
	public static int[][] randomTraits;
	public StatusEffect statusEffect;
	public Drop mount;
	public ObjectList skillEffects;
	/**
	 * lastAnimTick and animFrame drive the guild icon animation in drawGuildIcon independently of
	 * the global frame counter.
	 */
	private int lastAnimTick;
	private int animFrame;
	/**
	 * Facing copy passed to the mount; update() freezes it while moveState is 2 or 4 so the mount
	 * keeps its last heading.
	 */
	private int returnX;
	public int idleTicks;
	private int summonTimer;
	/**
	 * Vertical velocity used only by updateJump, which lowers it by 2 per tick while airborne.
	 */
	private int jumpVel;
	// per pose and body part: { part sprite index, dx, dy }
	private static int[][][] partOffsets;
	/**
	 * Each entry lasts one tick and holds a pose index, that is, a row of partOffsets; frameIndex
	 * walks through the array and wraps at its end.
	 */
	public int[] idleFrames;
	public int[] walkFrames;
	public int[] jumpFrames;
	/**
	 * One row per classId from 2 to 5, each holding 62 (dx, dy) byte pairs indexed by pose;
	 * drawLayers adds the pair to part 3 when bodyLift is non-zero.
	 */
	private static byte[][] partBytes;
	/**
	 * Lazily created aura sprites: indices 0 to 3 serve levels 1 to 4 and indices 2 to 4 serve
	 * level 5 on the left side, while indices 5 to 9 serve levels 1 to 5 on the right.
	 */
	private static Sprite[] partSprites;
	/**
	 * Number of rows in the aux effect sheet; 0 means not yet measured, so the next drawLayers
	 * pass measures it instead of drawing.
	 */
	public int fxFrameCount;
	/**
	 * Counts drawLayers calls while frameOverride is shown; the override is cleared after two.
	 */
	private int sidePulse;
	/**
	 * auraRow and auraCol select the current cell of fxFrameTable for the hand and alt effects;
	 * auraFrames is the measured row count of the hand effect sheet.
	 */
	private int auraFrames;
	private int auraRow;
	private int auraCol;
	/**
	 * Row count of the weapon beam sheet, re-measured after setWeapon resets it to 0.
	 */
	public int weaponFxFrames;
	/**
	 * Separate fxFrameTable cursor for the extra effect, so it animates out of step with the hand
	 * effect.
	 */
	private int chainCol;
	private int chainRow;
	/**
	 * Beam state from getWeaponFxId: 0 draws the plain weapon, and 1 or 2 draw row beamStage - 1
	 * of the weapon effect sheet.
	 */
	private int beamStage;
	private int ringFrames;
	private int orbFrames;
	private Sprite auraSprite;
	private ImageData auxFx;
	private ImageData weaponFx;
	private ImageData handFx;
	private ImageData altFx;
	private ImageData extraFx;
	/**
	 * Rows of effect sheet row indices, each repeated so that a value holds for two column steps;
	 * when a row ends, drawLayers picks the next one at random.
	 */
	private int[][] fxFrameTable;
	/**
	 * fxOffsetX, fxOffsetY, fxFrames, fxPaused and fxIndex are filled by pickHandAura to place and
	 * animate auraSprite.
	 */
	private int fxOffsetX;
	private int fxOffsetY;
	private int fxFrames;
	private int fxPaused;
	private int fxIndex;
	private static byte spawnFlag;
	/**
	 * Hand items that get the extra aura sprite from pickHandAura; they are also members of
	 * specialIds.
	 */
	public static short[] auraHandIds;
	private short auxBaseId;
	private short handBaseId;
	private short altBaseId;
	private short extraBaseId;
	public static short[] weaponAuraIds;
	/**
	 * Part drawing orders for facing right (A) and mirrored (B); later entries are painted over
	 * earlier ones.
	 */
	private int[] partOrderA;
	private int[] partOrderB;
	public static short[] shieldIds;
	/**
	 * Maps the three drawEquipPreview slots (weapon, aux, back) to partOffsets slot rows 0, 5 and
	 * 4.
	 */
	private static int[] offsetIdx;
	public static short[] specialIds;
	/**
	 * Counts scripts of the local player that ended without completing; each third one triggers a
	 * position report.
	 */
	private int noResponse;
	private int waitTimer;
	/**
	 * randomWait, blinkState and blinkCounter drive updateBlink: blinkState 0 or 1 picks the eye
	 * row, and 2 hides the eyes while the counter runs up to randomWait.
	 */
	private int randomWait;
	private int blinkState;
	private int blinkCounter;
	public byte extraByteA;
	public byte extraByteB;
	/**
	 * dmgStep is the hp drained per tick from shownHp; dmgCount delays the drain until it exceeds
	 * 10.
	 */
	private int dmgStep;
	private int dmgCount;

	static {
		Static.regClass(39);
		// The tables are built once when the class loads; after clears() nulls them,
		// initStaticTables must run again before any drawing, since drawLayers reads partOffsets
		// without a null check.
		initStaticTables();
	}

	public static void initStaticTables() {
		Player2.cacheIndex = 0;
		// Starting trait pairs shared by every instance; initRandomTraits replaces the whole
		// table.
		Player2.randomTraits = new int[][] { { 5, 10 }, { 18, 9 }, { 24, 12 } };
		// 62 poses with 7 slot rows each; drawLayers indexes the table by pose (currentFrame or
		// frameOverride), so pose values must stay between 0 and 61.
		int[][][] partOffsets2 = new int[62][][];
		partOffsets2[0] = new int[][] { { 0, -5, -42 }, { 0, -11, -18 }, { 0, -8, -30 }, { 0, -15, -39 }, { 0, -9, -44 }, { 0, -8, -44 }, { 0, -29, -57 } };
		partOffsets2[1] = new int[][] { { 0, -5, -41 }, { 0, -11, -18 }, { 0, -8, -29 }, { 0, -15, -38 }, { 0, -9, -43 }, { 0, -8, -43 }, { 0, -29, -57 } };
		partOffsets2[2] = new int[][] { { 0, -11, -40 }, { 1, -18, -18 }, { 1, -11, -31 }, { 1, -18, -42 }, { 0, -15, -42 }, { 0, -14, -42 }, { 0, -29, -57 } };
		partOffsets2[3] = new int[][] { { 0, -11, -41 }, { 2, -6, -18 }, { 2, -7, -30 }, { 2, -14, -43 }, { 0, -15, -43 }, { 0, -14, -43 }, { 0, -29, -57 } };
		partOffsets2[4] = new int[][] { { 0, -11, -43 }, { 3, -6, -22 }, { 3, -17, -37 }, { 3, -17, -45 }, { 0, -15, -45 }, { 0, -14, -45 }, { 0, -29, -57 } };
		partOffsets2[5] = new int[][] { { 0, -11, -41 }, { 4, -14, -20 }, { 3, -17, -35 }, { 4, -17, -43 }, { 0, -15, -43 }, { 0, -14, -43 }, { 0, -29, -57 } };
		partOffsets2[6] = new int[][] { { 0, -11, -42 }, { 5, -5, -19 }, { 2, -7, -31 }, { 2, -14, -44 }, { 0, -15, -44 }, { 0, -14, -44 }, { 0, -29, -57 } };
		partOffsets2[7] = new int[][] { { 0, -11, -44 }, { 6, -9, -23 }, { 4, -13, -35 }, { 5, -17, -46 }, { 0, -15, -46 }, { 0, -14, -46 }, { 0, -29, -57 } };
		partOffsets2[8] = new int[][] { { 1, -7, -40 }, { 7, -12, -17 }, { 5, -15, -29 }, { 6, -22, -47 }, { 0, -11, -42 }, { 0, -10, -42 }, { 0, -29, -57 } };
		partOffsets2[9] = new int[][] { { 1, -7, -39 }, { 7, -12, -17 }, { 5, -15, -28 }, { 6, -22, -46 }, { 0, -11, -41 }, { 0, -10, -41 }, { 0, -29, -57 } };
		partOffsets2[10] = new int[][] { { 3, -6, -39 }, { 7, -12, -17 }, { 5, -15, -28 }, { 6, -22, -46 }, { 0, -10, -41 }, { 0, -9, -41 }, { 0, -29, -57 } };
		partOffsets2[11] = new int[][] { { 2, -7, -42 }, { 6, -9, -18 }, { 5, -15, -31 }, { 7, -22, -43 }, { 0, -11, -44 }, { 0, -10, -44 }, { 0, -29, -57 } };
		partOffsets2[12] = new int[][] { { 1, -7, -41 }, { 5, -4, -16 }, { 5, -15, -30 }, { 8, -22, -42 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } };
		partOffsets2[13] = new int[][] { { 1, -10, -41 }, { 8, -17, -18 }, { 2, -6, -30 }, { 9, -18, -32 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } };
		partOffsets2[14] = new int[][] { { 1, -10, -42 }, { 6, -8, -18 }, { 2, -6, -31 }, { 9, -18, -33 }, { 0, -14, -44 }, { 0, -13, -44 }, { 0, -29, -57 } };
		partOffsets2[15] = new int[][] { { 2, -13, -39 }, { 9, -21, -18 }, { 6, -19, -28 }, { 10, -1, -31 }, { 0, -17, -41 }, { 0, -16, -41 }, { 0, -29, -57 } };
		partOffsets2[16] = new int[][] { { 2, -13, -39 }, { 14, -9, -18 }, { 6, -19, -28 }, { 10, -1, -31 }, { 0, -17, -41 }, { 0, -16, -41 }, { 0, -29, -57 } };
		partOffsets2[17] = new int[][] { { 4, -13, -40 }, { 9, -21, -18 }, { 7, -19, -29 }, { 11, 5, -17 }, { 1, -17, -42 }, { 1, -16, -42 }, { 0, -29, -57 } };
		partOffsets2[18] = new int[][] { { 4, -13, -40 }, { 14, -9, -18 }, { 7, -19, -29 }, { 11, 5, -17 }, { 1, -17, -42 }, { 1, -16, -42 }, { 0, -29, -57 } };
		partOffsets2[19] = new int[][] { { 1, -10, -41 }, { 8, -17, -18 }, { 8, -2, -46 }, { 12, -9, -55 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } };
		partOffsets2[20] = new int[][] { { 1, -10, -41 }, { 6, -8, -18 }, { 8, -2, -46 }, { 12, -9, -55 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } };
		partOffsets2[21] = new int[][] { { 1, -10, -41 }, { 8, -17, -18 }, { 9, -2, -48 }, { 13, -4, -56 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } };
		partOffsets2[22] = new int[][] { { 1, -10, -41 }, { 6, -8, -18 }, { 9, -2, -48 }, { 13, -4, -56 }, { 0, -14, -43 }, { 0, -13, -43 }, { 0, -29, -57 } };
		partOffsets2[23] = new int[][] { { 1, -12, -39 }, { 8, -17, -18 }, { 10, -4, -32 }, { 14, 4, -50 }, { 0, -16, -41 }, { 0, -15, -41 }, { 0, -29, -57 } };
		partOffsets2[24] = new int[][] { { 1, -12, -39 }, { 6, -8, -18 }, { 10, -4, -32 }, { 14, 4, -50 }, { 0, -16, -41 }, { 0, -15, -41 }, { 0, -29, -57 } };
		partOffsets2[25] = new int[][] { { 2, -10, -40 }, { 9, -21, -18 }, { 11, -18, -29 }, { 15, 5, -17 }, { 0, -14, -42 }, { 0, -13, -42 }, { 0, -29, -57 } };
		partOffsets2[26] = new int[][] { { 2, -10, -40 }, { 14, -9, -18 }, { 11, -18, -29 }, { 15, 5, -17 }, { 0, -14, -42 }, { 0, -13, -42 }, { 0, -29, -57 } };
		partOffsets2[27] = new int[][] { { 1, -5, -44 }, { 10, -21, -27 }, { 12, -9, -32 }, { 16, -16, -41 }, { 0, -9, -46 }, { 0, -8, -46 }, { 0, -29, -57 } };
		partOffsets2[28] = new int[][] { { 2, -7, -44 }, { 11, -23, -29 }, { 13, -12, -32 }, { 17, -17, -41 }, { 0, -11, -46 }, { 0, -10, -46 }, { 0, -29, -57 } };
		partOffsets2[29] = new int[][] { { 2, -7, -44 }, { 12, -28, -25 }, { 13, -12, -32 }, { 17, -17, -41 }, { 0, -11, -46 }, { 0, -10, -46 }, { 0, -29, -57 } };
		partOffsets2[30] = new int[][] { { 2, -7, -44 }, { 13, -17, -37 }, { 13, -12, -32 }, { 17, -17, -41 }, { 0, -11, -46 }, { 0, -10, -46 }, { 0, -29, -57 } };
		partOffsets2[31] = new int[][] { { 1, -7, -41 }, { 8, -17, -18 }, { 14, -16, -29 }, { 18, -25, -42 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } };
		partOffsets2[32] = new int[][] { { 1, -7, -41 }, { 14, -9, -17 }, { 14, -16, -29 }, { 18, -25, -42 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } };
		partOffsets2[33] = new int[][] { { 1, -4, -41 }, { 8, -17, -18 }, { 15, -11, -34 }, { 19, -16, -47 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } };
		partOffsets2[34] = new int[][] { { 1, -4, -41 }, { 14, -9, -17 }, { 15, -11, -34 }, { 19, -16, -47 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } };
		partOffsets2[35] = new int[][] { { 1, -7, -41 }, { 8, -17, -18 }, { 16, -19, -30 }, { 20, -28, -43 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } };
		partOffsets2[36] = new int[][] { { 1, -7, -41 }, { 14, -9, -17 }, { 16, -19, -30 }, { 20, -28, -43 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } };
		partOffsets2[37] = new int[][] { { 1, -4, -41 }, { 8, -17, -18 }, { 17, -15, -34 }, { 21, -20, -48 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } };
		partOffsets2[38] = new int[][] { { 1, -4, -41 }, { 14, -9, -17 }, { 17, -15, -34 }, { 21, -20, -48 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } };
		partOffsets2[39] = new int[][] { { 2, -7, -41 }, { 8, -17, -18 }, { 18, -13, -29 }, { 22, -26, -31 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } };
		partOffsets2[40] = new int[][] { { 2, -7, -41 }, { 14, -9, -17 }, { 18, -13, -29 }, { 22, -26, -31 }, { 0, -11, -43 }, { 0, -10, -43 }, { 0, -29, -57 } };
		partOffsets2[41] = new int[][] { { 2, -2, -41 }, { 9, -19, -18 }, { 19, -9, -29 }, { 23, -19, -39 }, { 0, -6, -43 }, { 0, -5, -43 }, { 0, -29, -57 } };
		partOffsets2[42] = new int[][] { { 2, -2, -41 }, { 14, -8, -17 }, { 19, -9, -29 }, { 23, -19, -39 }, { 0, -6, -43 }, { 0, -5, -43 }, { 0, -29, -57 } };
		partOffsets2[43] = new int[][] { { 1, -13, -39 }, { 1, -18, -17 }, { 10, -5, -32 }, { 14, 3, -50 }, { 0, -17, -41 }, { 0, -16, -41 }, { 0, -29, -57 } };
		partOffsets2[44] = new int[][] { { 1, -13, -40 }, { 2, -6, -18 }, { 10, -5, -33 }, { 14, 3, -51 }, { 0, -17, -42 }, { 0, -16, -42 }, { 0, -29, -57 } };
		partOffsets2[45] = new int[][] { { 1, -13, -42 }, { 3, -6, -22 }, { 10, -5, -35 }, { 14, 3, -53 }, { 0, -17, -44 }, { 0, -16, -44 }, { 0, -29, -57 } };
		partOffsets2[46] = new int[][] { { 1, -13, -40 }, { 4, -14, -19 }, { 10, -5, -33 }, { 14, 3, -51 }, { 0, -17, -42 }, { 0, -16, -42 }, { 0, -29, -57 } };
		partOffsets2[47] = new int[][] { { 1, -13, -41 }, { 5, -5, -19 }, { 10, -5, -34 }, { 14, 3, -52 }, { 0, -17, -43 }, { 0, -16, -43 }, { 0, -29, -57 } };
		partOffsets2[48] = new int[][] { { 1, -13, -44 }, { 6, -9, -23 }, { 10, -5, -37 }, { 14, 3, -55 }, { 0, -17, -46 }, { 0, -16, -46 }, { 0, -29, -57 } };
		partOffsets2[49] = new int[][] { { 3, -3, -41 }, { 8, -17, -18 }, { 17, -14, -34 }, { 21, -19, -48 }, { 0, -7, -43 }, { 0, -6, -43 }, { 0, -29, -57 } };
		partOffsets2[50] = new int[][] { { 3, -4, -41 }, { 14, -9, -17 }, { 17, -15, -34 }, { 21, -20, -48 }, { 0, -8, -43 }, { 0, -7, -43 }, { 0, -29, -57 } };
		partOffsets2[51] = new int[][] { { 3, -4, -42 }, { 5, -5, -19 }, { 17, -15, -35 }, { 21, -20, -49 }, { 0, -8, -44 }, { 0, -7, -44 }, { 0, -29, -57 } };
		partOffsets2[52] = new int[][] { { 2, -13, -39 }, { 1, -18, -17 }, { 6, -19, -28 }, { 10, -1, -31 }, { 0, -17, -41 }, { 0, -16, -41 }, { 0, -29, -57 } };
		partOffsets2[53] = new int[][] { { 4, -13, -40 }, { 1, -18, -17 }, { 7, -19, -29 }, { 11, 5, -17 }, { 1, -17, -42 }, { 1, -16, -42 }, { 0, -29, -57 } };
		partOffsets2[54] = new int[][] { { 2, -10, -40 }, { 1, -18, -17 }, { 11, -18, -29 }, { 15, 5, -17 }, { 0, -14, -42 }, { 0, -13, -42 }, { 0, -29, -57 } };
		partOffsets2[55] = new int[][] { { 0, -17, -44 }, { 11, -23, -29 }, { 4, -19, -35 }, { 5, -23, -46 }, { 0, -21, -46 }, { 0, -20, -46 }, { 0, -29, -57 } };
		partOffsets2[56] = new int[][] { { 2, -15, -44 }, { 12, -28, -25 }, { 4, -18, -34 }, { 5, -22, -45 }, { 0, -19, -46 }, { 0, -18, -46 }, { 0, -29, -57 } };
		partOffsets2[57] = new int[][] { { 2, -20, -43 }, { 12, -28, -25 }, { 6, -26, -32 }, { 10, -8, -35 }, { 0, -24, -45 }, { 0, -23, -45 }, { 0, -29, -57 } };
		partOffsets2[58] = new int[][] { { 4, -19, -44 }, { 12, -28, -25 }, { 7, -25, -33 }, { 11, -1, -21 }, { 1, -23, -46 }, { 1, -22, -46 }, { 0, -29, -57 } };
		partOffsets2[59] = new int[][] { { 4, -19, -44 }, { 11, -23, -29 }, { 7, -25, -33 }, { 11, -1, -21 }, { 1, -23, -46 }, { 1, -22, -46 }, { 0, -29, -57 } };
		partOffsets2[60] = new int[][] { { 1, -11, -40 }, { 14, -9, -18 }, { 1, -11, -31 }, { 1, -18, -42 }, { 0, -15, -42 }, { 0, -14, -42 }, { 0, -29, -57 } };
		partOffsets2[61] = new int[][] { { 1, -8, -42 }, { 0, -11, -18 }, { 5, -16, -31 }, { 6, -23, -49 }, { 0, -12, -44 }, { 0, -11, -44 }, { 0, -29, -57 } };
		Player2.partOffsets = partOffsets2;
		// Four rows of 124 bytes hold one (dx, dy) pair for each of the 62 poses; unset entries
		// stay 0, which means no shift.
		byte[][] pb = new byte[4][];
		byte[] pb0 = new byte[124];
		pb0[1] = -3;
		pb0[3] = -3;
		pb0[5] = -5;
		pb0[7] = -5;
		pb0[9] = -5;
		pb0[11] = -5;
		pb0[13] = -5;
		pb0[15] = -5;
		pb0[17] = -5;
		pb0[19] = -5;
		pb0[21] = -5;
		pb0[23] = -5;
		pb0[25] = -5;
		pb0[26] = 3;
		pb0[27] = -6;
		pb0[28] = 3;
		pb0[29] = -6;
		pb0[39] = -11;
		pb0[41] = -11;
		pb0[42] = -1;
		pb0[43] = -9;
		pb0[44] = -1;
		pb0[45] = -9;
		pb0[46] = -2;
		pb0[47] = -8;
		pb0[48] = -2;
		pb0[49] = -8;
		pb0[55] = -5;
		pb0[57] = -5;
		pb0[59] = -5;
		pb0[61] = -5;
		pb0[86] = -2;
		pb0[87] = -8;
		pb0[88] = -2;
		pb0[89] = -8;
		pb0[90] = -2;
		pb0[91] = -8;
		pb0[92] = -2;
		pb0[93] = -8;
		pb0[94] = -2;
		pb0[95] = -8;
		pb0[96] = -2;
		pb0[97] = -8;
		pb0[111] = -5;
		pb0[113] = -5;
		pb0[121] = -5;
		pb0[123] = -5;
		pb[0] = pb0;
		byte[] pb1 = new byte[124];
		pb1[0] = -1;
		pb1[1] = -2;
		pb1[2] = -1;
		pb1[3] = -2;
		pb1[4] = -3;
		pb1[5] = -5;
		pb1[6] = -2;
		pb1[7] = -10;
		pb1[8] = -2;
		pb1[9] = -5;
		pb1[10] = -2;
		pb1[11] = -6;
		pb1[13] = -9;
		pb1[15] = -9;
		pb1[16] = -6;
		pb1[17] = -5;
		pb1[18] = -6;
		pb1[19] = -5;
		pb1[20] = -6;
		pb1[21] = -5;
		pb1[22] = -5;
		pb1[23] = -5;
		pb1[24] = -5;
		pb1[25] = -5;
		pb1[26] = -2;
		pb1[27] = -4;
		pb1[28] = -2;
		pb1[29] = -4;
		pb1[30] = -2;
		pb1[31] = -7;
		pb1[32] = -2;
		pb1[33] = -7;
		pb1[39] = -9;
		pb1[41] = -9;
		pb1[46] = -2;
		pb1[47] = -5;
		pb1[48] = -2;
		pb1[49] = -5;
		pb1[50] = -2;
		pb1[51] = -7;
		pb1[52] = -2;
		pb1[53] = -7;
		pb1[54] = -2;
		pb1[55] = -5;
		pb1[56] = -2;
		pb1[57] = -5;
		pb1[58] = -2;
		pb1[59] = -5;
		pb1[60] = -2;
		pb1[61] = -5;
		pb1[86] = -2;
		pb1[87] = -5;
		pb1[88] = -2;
		pb1[89] = -5;
		pb1[90] = -2;
		pb1[91] = -5;
		pb1[92] = -2;
		pb1[93] = -5;
		pb1[94] = -2;
		pb1[95] = -5;
		pb1[96] = -2;
		pb1[97] = -5;
		pb1[104] = -2;
		pb1[105] = -7;
		pb1[108] = -2;
		pb1[109] = -7;
		pb1[111] = -9;
		pb1[113] = -9;
		pb1[120] = -2;
		pb1[121] = -4;
		pb1[122] = -5;
		pb1[123] = -5;
		pb[1] = pb1;
		byte[] pb2 = new byte[124];
		pb2[1] = -9;
		pb2[3] = -9;
		pb2[5] = -7;
		pb2[7] = -7;
		pb2[9] = -7;
		pb2[11] = -7;
		pb2[13] = -7;
		pb2[15] = -9;
		pb2[17] = -6;
		pb2[19] = -6;
		pb2[21] = -6;
		pb2[23] = -8;
		pb2[25] = -7;
		pb2[26] = -5;
		pb2[27] = -11;
		pb2[28] = -5;
		pb2[29] = -11;
		pb2[39] = -7;
		pb2[41] = -7;
		pb2[43] = -7;
		pb2[45] = -7;
		pb2[47] = -6;
		pb2[49] = -6;
		pb2[54] = -2;
		pb2[55] = -7;
		pb2[56] = -2;
		pb2[57] = -7;
		pb2[58] = -2;
		pb2[59] = -7;
		pb2[60] = -2;
		pb2[61] = -7;
		pb2[62] = -3;
		pb2[63] = -5;
		pb2[64] = -3;
		pb2[65] = -5;
		pb2[66] = -1;
		pb2[67] = -5;
		pb2[68] = -1;
		pb2[69] = -5;
		pb2[70] = -3;
		pb2[71] = -6;
		pb2[72] = -3;
		pb2[73] = -6;
		pb2[74] = -3;
		pb2[75] = -6;
		pb2[76] = -3;
		pb2[77] = -6;
		pb2[78] = -2;
		pb2[79] = -6;
		pb2[80] = -2;
		pb2[81] = -6;
		pb2[83] = -5;
		pb2[85] = -5;
		pb2[87] = -6;
		pb2[89] = -6;
		pb2[91] = -6;
		pb2[93] = -6;
		pb2[95] = -6;
		pb2[97] = -6;
		pb2[98] = -3;
		pb2[99] = -6;
		pb2[100] = -3;
		pb2[101] = -6;
		pb2[102] = -3;
		pb2[103] = -6;
		pb2[111] = -6;
		pb2[113] = -6;
		pb2[121] = 9;
		pb2[123] = 6;
		pb[2] = pb2;
		byte[] pb3 = new byte[124];
		pb3[0] = 2;
		pb3[1] = -6;
		pb3[2] = 2;
		pb3[3] = -6;
		pb3[4] = -4;
		pb3[5] = -4;
		pb3[6] = -4;
		pb3[7] = -4;
		pb3[8] = -1;
		pb3[9] = -5;
		pb3[10] = -1;
		pb3[11] = -5;
		pb3[12] = -4;
		pb3[13] = -4;
		pb3[14] = -3;
		pb3[15] = -6;
		pb3[16] = -4;
		pb3[17] = -6;
		pb3[18] = -4;
		pb3[19] = -6;
		pb3[20] = -4;
		pb3[21] = -6;
		pb3[22] = -4;
		pb3[23] = -6;
		pb3[24] = -4;
		pb3[25] = -6;
		pb3[26] = -3;
		pb3[27] = -6;
		pb3[28] = -3;
		pb3[29] = -6;
		pb3[30] = -4;
		pb3[31] = -6;
		pb3[32] = -4;
		pb3[33] = -6;
		pb3[39] = -9;
		pb3[41] = -9;
		pb3[46] = 4;
		pb3[47] = -2;
		pb3[48] = 4;
		pb3[49] = -2;
		pb3[54] = -2;
		pb3[55] = -6;
		pb3[56] = -2;
		pb3[57] = -6;
		pb3[58] = -2;
		pb3[59] = -6;
		pb3[60] = -2;
		pb3[61] = -6;
		pb3[62] = -2;
		pb3[63] = -6;
		pb3[64] = -2;
		pb3[65] = -6;
		pb3[66] = -1;
		pb3[67] = -5;
		pb3[68] = -1;
		pb3[69] = -5;
		pb3[70] = -1;
		pb3[71] = -6;
		pb3[72] = -1;
		pb3[73] = -6;
		pb3[74] = -2;
		pb3[75] = -6;
		pb3[76] = -2;
		pb3[77] = -6;
		pb3[79] = -5;
		pb3[81] = -5;
		pb3[82] = -1;
		pb3[83] = -5;
		pb3[84] = -1;
		pb3[85] = -5;
		pb3[86] = 4;
		pb3[87] = -2;
		pb3[88] = 4;
		pb3[89] = -2;
		pb3[90] = 4;
		pb3[91] = -2;
		pb3[92] = 4;
		pb3[93] = -2;
		pb3[94] = 4;
		pb3[95] = -2;
		pb3[96] = 4;
		pb3[97] = -2;
		pb3[98] = -2;
		pb3[99] = -6;
		pb3[100] = -2;
		pb3[101] = -6;
		pb3[102] = -2;
		pb3[103] = -6;
		pb3[104] = -4;
		pb3[105] = -6;
		pb3[110] = -3;
		pb3[111] = -6;
		pb3[112] = -3;
		pb3[113] = -6;
		pb3[114] = -4;
		pb3[115] = -6;
		pb3[120] = -4;
		pb3[121] = -4;
		pb3[122] = -4;
		pb3[123] = -6;
		pb[3] = pb3;
		Player2.partBytes = pb;
		Player2.partSprites = new Sprite[10];
		byte[][] emptyRows = { new byte[0], new byte[0], new byte[0] };
		Player2.spawnFlag = 0;
		// Hand ids checked by pickHandAura; a match draws the extra aura sprite.
		Player2.auraHandIds = new short[] { 798, 799, 801, 802 };
		Player2.weaponAuraIds = new short[] { 815 };
		// Body ids that isNotShield treats specially in getPartSet when deciding whether part 3
		// and part 6 are shown.
		Player2.shieldIds = new short[] { 803, 804, 805, 806 };
		Player2.offsetIdx = new int[] { 0, 5, 4 };
		// Hand ids that trigger bodyLift -6 and bodyHeight 62 in refreshSprites.
		Player2.specialIds = new short[] { 719, 748, 751, 756, 798, 799, 801, 802, 849 };
		new AttributeMap();
	}

	public Player2() {
		this.title = "";
		this.displayName = "";
		this.pendingText = null;
		this.shopName = "";
		// -1 marks an empty equipment slot; getPartSet and the preview code look up only ids of 0
		// or more.
		this.weaponId = -1;
		this.handId = -1;
		this.hatId = -1;
		this.faceId = -1;
		this.auxId = -1;
		this.backId = -1;
		this.bodyId = -1;
		this.prevWeaponId = -1;
		this.prevHandId = -1;
		this.prevHatId = -1;
		this.prevAuxId = -1;
		// -1 means no override; any other value replaces the pose for two drawLayers calls.
		this.frameOverride = -1;
		// Minimum panel width until measureName runs.
		this.nameWidth = 60;
		this.returnTimer = 0;
		this.lastSpeed = 0;
		this.drawBaseY = 0;
		this.energy = 50;
		this.spoilState = -1;
		this.dodgeCount = 0;
		this.pendingAck = 0;
		this.idleCounter = 0;
		this.nameOffsetY = 30;
		this.warpTimer = 0;
		this.lastSafeTime = 0L;
		this.safeStart = 0L;
		this.attributes = new AttributeMap();
		this.activeEffect = null;
		this.stackCount = 0;
		this.pendingMove = -1;
		this.bodyLift = 0;
		this.pkLevel = -1;
		this.badge = -1;
		this.tradeState = 0;
		this.dialogStep = 0;
		this.backMode = 0;
		this.nameStyle = 0;
		this.effectFlag = 0;
		this.layerMode = 0;
		this.stanceType = 0;
		this.stanceFlag = 0;
		this.auraLevel = 0;
		this.topBadge = -1;
		this.bottomBadge = -1;
		this.specialMode = -1;
		this.canHold = true;
		this.spareFlag = false;
		this.showHat = true;
		this.hasRestFrames = false;
		this.markedFlag = false;
		this.dying = false;
		this.specialArmor = false;
		this.deathFinished = false;
		this.dead = false;
		this.selectedFlag = false;
		this.ghost = false;
		this.pausedFlag = false;
		this.skillFires = new ObjectList("Mainobject.vecSkillFires");
		this.buffs = new ObjectList("Mainobject.vecEffBuff");
		this.spellEffects = new ObjectList("Mainobject.vecEffspec");
		this.trades = new ObjectList("Mainobject.vecTrade");
		this.summons = new ObjectList("Mainobject.veceffFas");
		this.eventFlag = 0;
		this.counterA = 0;
		this.counterB = 0;
		this.lastTickMs = 0L;
		this.counterC = 0;
		this.skillEffects = new ObjectList();
		this.lastAnimTick = 0;
		this.animFrame = 0;
		this.returnX = 0;
		this.idleTicks = 0;
		this.summonTimer = 0;
		// 13 ticks of idle: pose 0 four times, pose 1 five times, then pose 0 four more.
		this.idleFrames = new int[] { 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0 };
		// 18-tick walk cycle: poses 2 to 7, three ticks each.
		this.walkFrames = new int[] { 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7 };
		this.jumpFrames = new int[] { 8, 8, 10, 10, 10, 10 };
		final int[][] frameTables = new int[3][];
		frameTables[0] = new int[] { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 1, 1, 1, 1, 0, 0, 0, 0,
				7, 7, 7, 7, 7, 7, 7, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 1, 1, 1, 1, 0, 0, 0, 0 };
		frameTables[1] = new int[] { 0, 0, 27, 27, 27, 27, 27, 27, 28, 28, 28, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 29, 29, 29, 1, 1,
				1, 1, 0, 0, 0, 0, 1, 1, 1, 1 };
		frameTables[2] = new int[] { 0, 0, 14, 14, 14, 13, 13, 13, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41 };
		this.fxFrameCount = 0;
		this.sidePulse = 0;
		this.auraFrames = 0;
		this.auraRow = 0;
		this.auraCol = 0;
		this.weaponFxFrames = 0;
		this.chainCol = 0;
		this.chainRow = 0;
		this.beamStage = 0;
		this.ringFrames = 0;
		this.orbFrames = 0;
		this.auraSprite = null;
		this.auxFx = null;
		this.weaponFx = null;
		this.handFx = null;
		this.altFx = null;
		this.extraFx = null;
		// Five rows for fxFrameTable; with values up to 2, at most three sheet rows are ever used.
		this.fxFrameTable = new int[][] { { 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0 },
				{ 0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0 },
				{ 0, 0, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 0, 0, 0, 0 },
				{ 0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0 }, { 0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 0, 0 } };
		this.auxBaseId = -1;
		this.handBaseId = -1;
		this.altBaseId = -1;
		this.extraBaseId = -1;
		// Part numbers follow getPartSet: 0 weapon, 1 hat, 2 hand, 3 face, 4 back, 5 aux, 6 body.
		this.partOrderA = new int[] { 1, 2, 0, 5, 4, 3, 6 };
		this.partOrderB = new int[] { 1, 2, 3, 6, 0, 5, 4 };
		this.noResponse = 0;
		this.waitTimer = 0;
		// Starts in the hidden-eyes wait state; because randomWait starts at 0, the first blink
		// begins on the next updateBlink call.
		this.blinkState = 2;
		this.extraByteA = 0;
		this.dmgStep = 0;
		this.dmgCount = 0;
	}

	/**
	 * Handles a menu selection aimed at this actor: code 0 lists relation entries, code 1 applies
	 * one by slot, codes 2 and 3 kick, and codes 4 and 5 invite.
	 */
	public final void onMenuAction(final int code, final int value) {
		switch (code) {
		case 0: {
			final ObjectList entries = this.getPendingRequests();
			final ObjectList buttons = new ObjectList();
			for (int idx = 0; idx < entries.size(); ++idx) {
				final NameTable entry = (NameTable) entries.get(idx);
				// An entry of rank 2 skips the menu: the main view is closed and the entry applied
				// right away, even if earlier entries were already collected into buttons.
				if (entry.rank == 2) {
					Game.mainView.isOpen = false;
					Game.mainView.owner = null;
					entry.apply(this.playerId);
					return;
				}
				// The button label gets the entry's suffix only while openState is 0; the entry's
				// slot is the value that comes back as code 1.
				final MenuOption button = new MenuOption(entry.shortLabel + (entry.openState == 0 ? entry.suffix() : ""), 1, entry.slot, this);
				if (entry.leaderId == this.playerId) {
					// Icon frame rank + 1 marks entries led by this actor.
					button.setIcon(UiUtil.rankIcons, 1, entry.rank + 1, 3);
				} else if (entry.rank == 2 && entry.partnerId == this.playerId) {
					button.setIcon(UiUtil.rankIcons, 1, 2, 3);
				}
				buttons.add(button);
			}
			Game.popupMenu.open(buttons, 2, Strings.questLabel);
			break;
		}
		case 1: {
			// The value is narrowed to short to match the slot key NameTable.find expects; an
			// unknown slot does nothing.
			final NameTable entry = NameTable.find((short) value);
			if (entry != null) {
				entry.apply(this.playerId);
				break;
			}
			break;
		}
		case 2: {
			Battle.instance().kickPlayer(this.playerId);
			Game.mainView.isOpen = false;
			break;
		}
		case 3: {
			Battle.instance().kickPlayer(this.playerId);
			Game.mainView.isOpen = false;
			break;
		}
		case 4: {
			Battle.instance().invitePlayer(this.playerId);
			break;
		}
		case 5: {
			Battle.instance().invitePlayer(this.playerId);
			break;
		}
		default:
			break;
		}
	}

	public void paint(final Graphics gfx) {
	}

	public final void drawSelection(final Graphics gfx, final int offset) {
		// Drawn only in view mode 0 and only for the current target; the cursor cycles through its
		// frames with the global frame count and sits 2 px toward the facing side.
		if (GameScreen.viewMode == 0 && this == GameScreen.targetPlayer) {
			int dx = 2;
			if (this.facing == 2) {
				dx = -2;
			}
			UiUtil.cursorSprite.draw(Game.frameCount % UiUtil.cursorSprite.count, this.posX + dx, this.posY, 0, 3, gfx);
		}
	}

	public final void drawShadow(final Graphics gfx, final int x) {
		this.drawShadowAt(gfx, x, this.posY);
	}

	/**
	 * Offsets the shadow 2 px right, or 2 px left when facing is 2, with anchor 3 centring it on
	 * the point.
	 */
	public final void drawShadowAt(final Graphics gfx, final int x, final int y) {
		int dx = 2;
		if (this.facing == 2) {
			dx = -2;
		}
		gfx.drawImage(Player2.shadowImage, x + dx, y, 3);
	}

	/**
	 * Type 0 uses the default shadow, 1 a fallback image, and 2 and 3 images loaded on first use;
	 * type 4 draws two 18x10 halves, the right one mirrored, centred at x - 9 and x + 9 for a
	 * double-wide shadow. Any other type draws nothing. The vertical position is posY + y, not y
	 * alone.
	 */
	public final void drawShadowType(final Graphics gfx, final int x, final int y, final int type) {
		if (type == 0) {
			gfx.drawImage(Player2.shadowImage, x, this.posY + y, 3);
		} else if (type == 1) {
			gfx.drawImage(UiUtil.shadowFallback, x, this.posY + y, 3);
		} else if (type == 2) {
			if (Player2.shadowImage2 == null) {
				Player2.shadowImage2 = ImageFiles.load("/shadow2.png");
			}
			gfx.drawImage(Player2.shadowImage2, x, this.posY + y, 3);
		} else if (type == 3) {
			try {
				// Only this load is wrapped in try; a failure prints the trace and skips the
				// shadow for this call, so the next call tries to load it again.
				if (Player2.shadowImage3 == null) {
					Player2.shadowImage3 = ImageFiles.load("/shadow3.png");
				}
				gfx.drawImage(Player2.shadowImage3, x, this.posY + y, 3);
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		} else if (type == 4) {
			gfx.drawRegion(Player2.shadowImage, 0, 0, 18, 10, 0, x - 9, this.posY + y, 3);
			gfx.drawRegion(Player2.shadowImage, 0, 0, 18, 10, 2, x + 9, this.posY + y, 3);
		}
	}

	public final void drawBody(final Graphics gfx, final int x, final int y) {
		this.drawFigure(gfx, x, y);
	}

	/**
	 * Draws in back-to-front order: selection cursor, mount underside or shadow, rear summons,
	 * buffs and spells, the figure, mount top, then front summons, buffs and spells. While
	 * knockedBack only the cursor and mount parts are drawn.
	 */
	public final void drawWithEffects(final Graphics gfx, final int shadowType) {
		this.drawSelection(gfx, 0);
		int baseY = this.posY - this.jumpHeight;
		// Riding counts only when the mount belongs to this actor (matching playerId).
		if (this.isRiding() && this.mount != null && this.mount.playerId == this.playerId) {
			this.mount.drawBelow(gfx);
			if (this.jumpHeight == 0) {
				// On the ground while riding, the body follows the mount bob: for example, a
				// bobOffset of -30 gives baseY = posY + 3.
				baseY = this.posY - this.bobOffset / 10;
			}
			this.mount.drawMain(gfx);
		} else if (!this.knockedBack) {
			// kind 1 passes shadowType and drawBaseY through to drawShadowType; every other kind
			// gets the plain shadow at posY.
			if (this.kind == 1) {
				this.drawShadowType(gfx, this.posX - this.anchorX, this.drawBaseY, shadowType);
			} else {
				this.drawShadow(gfx, this.posX - this.anchorX);
			}
		}
		if (!this.knockedBack) {
			this.drawSummonsLayer(gfx, -1);
			this.drawBuffsBehind(gfx, this.posX - this.anchorX, baseY);
			this.drawSpellsBack(gfx);
			this.drawFigure(gfx, this.posX - this.anchorX, baseY);
		}
		if (this.isRiding() && this.mount != null && this.mount.playerId == this.playerId) {
			this.mount.drawAbove(gfx);
		}
		if (!this.knockedBack) {
			this.drawSummonsLayer(gfx, 0);
			this.drawBuffsFront(gfx, this.posX - this.anchorX, baseY);
			this.drawSpellsFront(gfx);
		}
	}

	public final void drawBuffsBehind(final Graphics gfx, final int x, final int y) {
		for (int idx = 0; idx < this.buffs.size(); ++idx) {
			final BuffEffect buff = (BuffEffect) this.buffs.get(idx);
			if (buff.layer == -1) {
				buff.draw(gfx, x, y);
			}
		}
	}

	/**
	 * The front pass draws buffs whose layer is not -1, and calls drawBack on every buff, whatever
	 * its layer.
	 */
	public final void drawBuffsFront(final Graphics gfx, final int x, final int y) {
		for (int idx = 0; idx < this.buffs.size(); ++idx) {
			final BuffEffect buff = (BuffEffect) this.buffs.get(idx);
			if (buff.layer != -1) {
				buff.draw(gfx, x, y);
			}
			buff.drawBack(gfx, x, y);
		}
	}

	public final void drawSpellsFront(final Graphics gfx) {
		for (int idx = 0; idx < this.spellEffects.size(); ++idx) {
			final SpellEffect spell = (SpellEffect) this.spellEffects.get(idx);
			if (spell.layer != -1) {
				spell.draw(gfx);
			}
		}
	}

	/**
	 * The back pass draws spells whose layer is -1, then calls drawBack on every spell.
	 */
	public final void drawSpellsBack(final Graphics gfx) {
		for (int idx = 0; idx < this.spellEffects.size(); ++idx) {
			final SpellEffect spell = (SpellEffect) this.spellEffects.get(idx);
			if (spell.layer == -1) {
				spell.draw(gfx);
			}
			spell.drawBack(gfx);
		}
	}

	/**
	 * Draws the name, its icons and the badges above the head. A negative visible value forces the
	 * name and details on and skips the badge row; visible 1 picks a different drawText overload.
	 */
	public void drawName(final Graphics gfx, byte tintIn, final int visible) {
		if (GameScreen.blockedFlag((byte) 0)) {
			return;
		}
		// Names show for everyone only when showAllNames is set; otherwise only for the local
		// player, the current target, or forced drawing.
		if (GameScreen.showAllNames || (GameScreen.localPlayer != null && this == GameScreen.localPlayer) || (GameScreen.targetPlayer != null && this == GameScreen.targetPlayer) || visible < 0) {
			int offY = 0;
			if (this.moveState == 4) {
				offY = 5;
			}
			// Example: posY 200, jumpHeight 0, bodyHeight 52 gives textY 130, or 135 while dying
			// (moveState 4).
			final int textY = this.posY - this.jumpHeight - this.bodyHeight - 18 + offY;
			String text = this.displayName;
			// Debug text appends the id and current pose; the showNumbers mode below replaces the
			// whole text with debugValue for kind 0.
			if (GameScreen.debugInfo) {
				text = new StringBuffer(String.valueOf(this.displayName)).append(" ").append(this.playerId).append(" f=").append(this.currentFrame)
						.toString();
			}
			if (GameScreen.showNumbers && this.kind == 0 && visible >= 0) {
				text = new StringBuffer(String.valueOf(this.debugValue)).toString();
			}
			int extra = 0;
			if (GameScreen.showNameDetails || visible < 0) {
				// Bit 1 marks a guild icon and bit 2 a spoil badge. The guild icon is skipped on
				// map type 4 unless the spectate view is active.
				int icons = 0;
				if (this.statusEffect != null && (Game.activeView == Game.spectateView || MapInfo.mapType != 4)) {
					icons = 1;
				}
				if (this.spoilState < 100 && this.spoilState >= 0 && visible >= 0) {
					icons += 2;
				}
				if (icons > 0) {
					// Icons sit at the ends of the name, half its pixel width from posX;
					// unselectable actors collapse this to 0. A lone icon also shifts the text 10
					// px away from it.
					int half = Fonts.main.width(this.displayName) / 2;
					if (!this.isSelectable() && visible >= 0) {
						half = 0;
					}
					if (icons == 1) {
						extra = 10;
						this.drawGuildIcon(gfx, this.posX - half, textY + 5);
					} else if (icons == 2) {
						extra = -10;
						this.drawSpoilBadge(gfx, this.posX + half, textY + 6);
					} else if (icons == 3) {
						this.drawSpoilBadge(gfx, this.posX + half + 10, textY + 6);
						this.drawGuildIcon(gfx, this.posX - half - 10, textY + 5);
					}
				}
				if (this.isSelectable() || visible < 0) {
					if (visible >= 0 && !GameScreen.showNumbers && this != GameScreen.localPlayer) {
						// Friend names tint 4 and ally ids tint 6; because allies are checked
						// second, an ally who is also a friend ends up with 6.
						if (World.friends.size() > 0) {
							for (int n2 = 0; n2 < World.friends.size(); ++n2) {
								final Friend friend = (Friend) World.friends.get(n2);
								if (friend.name.compareTo(this.displayName) == 0) {
									tintIn = 4;
									break;
								}
							}
						}
						if (World.allyIds.length > 0) {
							for (int n3 = 0; n3 < World.allyIds.length; ++n3) {
								if (this.playerId == World.allyIds[n3]) {
									tintIn = 6;
									break;
								}
							}
						}
					}
					if (GameScreen.showNumbers && this.kind == 0 && visible >= 0) {
						tintIn = this.tint;
					}
					// In this case the name uses the plain main font, with no tint, for kind 0
					// actors with pkLevel 11 to 13 and no positive pkScore.
					if (GameScreen.showPkTags && this.kind == 0 && visible >= 0 && this.pkScore <= 0 && this.pkLevel >= 11 && this.pkLevel <= 13) {
						Fonts.main.draw(gfx, text, this.posX + extra, textY, 2);
					} else if (visible == 1) {
						UiUtil.drawText(gfx, text, this.posX + extra, textY, 2, tintIn, 7);
					} else if (this.nameStyle == 1 && visible == 0) {
						UiUtil.drawText(gfx, text, this.posX + extra, textY, 2, -1);
					} else if (Game.frozen) {
						UiUtil.fontFor(tintIn).draw(gfx, text, this.posX + extra, textY, 2);
					} else {
						UiUtil.drawText(gfx, text, this.posX + extra, textY, 2, tintIn);
					}
					if (visible >= 0) {
						this.drawStackIcons(gfx, this.posX + extra, textY + 14);
					}
				}
			}
		}
		if (visible >= 0) {
			this.drawBadges(gfx);
		}
	}

	/**
	 * Stacks head marks upward from y: topBadge first, then bottomBadge lifted by the top mark's
	 * height (14 for value 0, 12 for values 1 to 3).
	 */
	public final void drawStatusIcons(final Graphics gfx, final int y, final int x) {
		int stacked = 0;
		if (this.topBadge >= 0) {
			if (this.topBadge == 0) {
				// Value 0 animates over sheet rows 0 to 2 (15 px each); values 1 to 3 show fixed
				// rows 3 to 5.
				gfx.drawRegion(UiUtil.headMarks[0], 0, Game.frameCount % 3 * 15, 63, 15, 0, x, y, 3);
				stacked += 14;
			} else if (this.topBadge >= 1 && this.topBadge <= 3) {
				gfx.drawRegion(UiUtil.headMarks[0], 0, (this.topBadge + 2) * 15, 63, 15, 0, x, y, 3);
				stacked += 12;
			}
		}
		if (this.bottomBadge >= 0) {
			if (this.bottomBadge == 0) {
				gfx.drawRegion(UiUtil.headMarks[1], 0, Game.frameCount % 3 * 15, 52, 15, 0, x, y - stacked, 3);
				return;
			}
			if (this.bottomBadge >= 1 && this.bottomBadge <= 3) {
				gfx.drawRegion(UiUtil.headMarks[1], 0, (this.bottomBadge + 2) * 15, 52, 15, 0, x, y - stacked, 3);
			}
		}
	}

	/**
	 * Only map type 11 restricts selection: there another actor is selectable only if both it and
	 * the local player have a statusEffect with the same groupId.
	 */
	private boolean isSelectable() {
		if (MapInfo.mapType != 11) {
			return true;
		}
		if (GameScreen.localPlayer != null && GameScreen.localPlayer != this) {
			if (this.statusEffect != null && GameScreen.localPlayer.statusEffect != null) {
				if (GameScreen.localPlayer.statusEffect.groupId == this.statusEffect.groupId) {
					return true;
				}
				return false;
			}
			return false;
		}
		return true;
	}

	/**
	 * Draws stackCount icons 6 px apart, centred on x; for 3 stacks they land at x - 6, x and x +
	 * 6.
	 */
	private void drawStackIcons(final Graphics gfx, final int x, final int y) {
		if (this.stackCount > 0) {
			// blink runs 0 to 9 across 40 ticks, lighting each icon in turn and none while it
			// exceeds the stack count.
			final byte blink = (byte) (Game.animTick % 40 / 4);
			// Icon frames come in pairs, so (frame << 1) picks the normal image and + 1 its lit
			// variant.
			final byte frame = (byte) (Game.animTick / 20 % (UiUtil.stackIcons.count / 2));
			for (int idx = 0; idx < this.stackCount; ++idx) {
				UiUtil.stackIcons.draw((frame << 1) + (blink == idx ? 1 : 0), x - (this.stackCount - 1) * 3 + idx * 6, y, 0, 3, gfx);
			}
		}
	}

	public final void drawLevelText(final Graphics gfx, final byte tintIn) {
		UiUtil.drawText(gfx, new StringBuffer(String.valueOf(Strings.levelPrefix)).append(" ").append(this.combatLevel).toString(), this.posX,
				this.posY - this.jumpHeight - this.bodyHeight - 28, 2, tintIn);
	}

	public final void drawRankIcon(final Graphics gfx, final int x) {
		UiUtil.rankIcons.draw(this.rankTier, x, this.posY - this.bodyHeight - 31, 0, 3, gfx);
	}

	public final void drawTitleIcon(final Graphics gfx, final int x) {
		UiUtil.titleIcons.draw(this.titleIcon, x, this.posY - this.bodyHeight - 30, 0, 3, gfx);
	}

	/**
	 * Lays out the badge row left to right. Each badge present first moves the start point sx left
	 * by half the row growth, so the row stays roughly centred on posX.
	 */
	public final void drawBadges(final Graphics gfx) {
		int sx = 8;
		int by = this.posY - this.bodyHeight - this.jumpHeight - 25;
		int extraH = 0;
		if (MapInfo.mapType == 11) {
			by -= 3;
		}
		if (this.badge > -1 && this.badge <= 2) {
			// Example: a badge plus pkLevel 5 gives sx = 8 - 8 - 8 = -8, so the badge lands at
			// posX - 8 and the pk icon at posX + 8.
			sx -= 8;
		}
		if (this.pkLevel >= 0) {
			if (this.pkLevel > 10) {
				sx -= 9;
			} else {
				sx -= 8;
			}
		}
		if (this.safeTimer > 0) {
			sx -= 8;
		}
		if (!GameScreen.showNameDetails && this.statusEffect != null) {
			sx -= 10;
			by += 10;
			this.drawGuildIcon(gfx, this.posX + sx, by);
			sx += 16;
		}
		if (this.badge > -1 && this.badge <= 2) {
			UiUtil.badgeIcons.draw(this.badge, this.posX + sx, by, 0, 3, gfx);
			sx += 16;
			extraH = 14;
		}
		if (this.pkLevel >= 0) {
			if (this.pkLevel > 10) {
				// Icon sheets load on first use and draw from the next call, so a badge can be
				// missing for one frame.
				if (UiUtil.pkIcons == null) {
					UiUtil.pkIcons = ImageFiles.loadSized("/interface/iconpk2.png", 16, 16);
				} else {
					// pkLevel 11 to 13 picks a block of three animated frames; for example,
					// pkLevel 12 cycles frames 3 to 5.
					UiUtil.pkIcons.draw((this.pkLevel - 11) * 3 + Game.animTick / 6 % 3, this.posX + sx, by - 1, 0, 3, gfx);
				}
				sx += 18;
			} else {
				UiUtil.rankBadges.draw(this.pkLevel * 3 + Game.animTick / 4 % 3, this.posX + sx, by + 1, 0, 3, gfx);
				sx += 16;
			}
			extraH = 14;
		}
		if (this.safeTimer > 0) {
			if (UiUtil.safeIcon == null) {
				UiUtil.safeIcon = ResourceLoader.loadImage("/interface/safe.png");
			} else {
				gfx.drawImage(UiUtil.safeIcon, this.posX + sx, by, 3);
			}
			extraH = 14;
		}
		// extraH lifts the head marks above the badge row when any badge was drawn.
		this.drawStatusIcons(gfx, by - extraH - 2, this.posX);
	}

	/**
	 * Draws the status item icon, with an optional level frame and a coloured bar. Multi-frame
	 * icons advance every 3 ticks but hold the last frame for 15, using this actor's own animFrame
	 * state.
	 */
	private void drawGuildIcon(final Graphics gfx, final int x, final int y) {
		final ImageData icon = IconCache.lookup(this.statusEffect.itemId);
		if (icon == null || icon.sprite == null) {
			return;
		}
		// Level frames are grouped per level: level 2 uses cells frames to 2*frames - 1 of the
		// guild sheet.
		if (this.statusEffect.level >= 1) {
			UiUtil.guildIcons.drawCell((this.statusEffect.level - 1) * UiUtil.guildIcons.frames + Game.animTick / 3 % UiUtil.guildIcons.frames, x, y, 0, 3, gfx);
		}
		int bar = -1;
		if (this.statusEffect.slot == 0) {
			bar = 10;
		} else if (this.statusEffect.slot == 1) {
			bar = 2;
		}
		if (bar != -1) {
			Item.itemSprites.drawBar(x - 1, y, bar, 15, gfx, 0, true);
		}
		// A frame count of -1 means the icon has not been measured yet; ensureLoaded fills it in
		// before the frame test below.
		if (icon.frames == -1) {
			icon.ensureLoaded();
		}
		if (icon.frames <= 1) {
			gfx.drawImage(icon.sprite, x, y + 1, 3);
			return;
		}
		int limit;
		if (this.animFrame >= icon.frames - 1) {
			limit = 15;
		} else {
			limit = 3;
		}
		// abs allows for Game.animTick going backwards, such as after a reset.
		if (MathUtil.abs(Game.animTick - this.lastAnimTick) > limit) {
			++this.animFrame;
			if (this.animFrame >= icon.frames) {
				this.animFrame = 0;
			}
			this.lastAnimTick = Game.animTick;
		}
		gfx.drawRegion(icon.sprite, 0, this.animFrame * icon.frameSize, icon.frameSize, icon.frameSize, 0, x, y + 1, 3);
	}

	/**
	 * Badge by spoilState: 0 cycles frames 0 to 3, 1 cycles 4 to 6, 2 shows 7, 3 to 9 show 8, and
	 * higher values show 9.
	 */
	private void drawSpoilBadge(final Graphics gfx, final int x, final int y) {
		if (this.spoilState == 0) {
			int frame;
			// Out of each 10 steps, values above 3 show frame 0, so the animation rests on frame 0
			// most of the time.
			if ((frame = Game.animTick / 6 % 10) > 3) {
				frame = 0;
			}
			UiUtil.statusIcons.draw(frame, x, y, 0, 3, gfx);
		} else if (this.spoilState == 1) {
			int frame;
			if ((frame = Game.animTick / 6 % 10) > 2) {
				frame = 0;
			}
			UiUtil.statusIcons.draw(frame + 4, x, y, 0, 3, gfx);
		} else if (this.spoilState == 2) {
			UiUtil.statusIcons.draw(7, x, y, 0, 3, gfx);
		} else if (this.spoilState < 10) {
			UiUtil.statusIcons.draw(8, x, y, 0, 3, gfx);
		} else {
			UiUtil.statusIcons.draw(9, x, y, 0, 3, gfx);
		}
	}

	/**
	 * Draws a standalone portrait: skill effects behind, left aura, the idle pose (animated if
	 * asked), right aura, skill effects in front. Blinking is advanced here because update() may
	 * not run for a preview actor.
	 */
	public final void drawLook(final Graphics gfx, final int x, final int y, final boolean animate) {
		this.drawEffectsLayer(gfx, x, y, 1);
		this.drawLeftSideEffect(gfx, x + 1, y);
		int frame = this.idleFrames[0];
		if (animate) {
			frame = this.idleFrames[Game.animTick % this.idleFrames.length];
		}
		this.updateBlink();
		this.drawLayers(gfx, x, y, frame, 0, animate);
		this.drawRightSideEffect(gfx, x + 1, y + 1);
		this.drawEffectsLayer(gfx, x, y, 0);
	}

	public final void drawLookFrame(final Graphics gfx, final int x, final int y, final int dir, final int frame) {
		this.updateBlink();
		this.drawLayers(gfx, x, y, frame, dir, true);
	}

	/**
	 * Per-tick logic. Order matters: velocity is applied before the bubble is repositioned, and
	 * buffs are advanced before blink and spells, so a finished transform buff restores equipment
	 * before this tick's draw.
	 */
	public void update() {
		if (this.rideState != 0) {
			// rideState non-zero counts toward onIdleTimeout, which fires every 250 ticks.
			++this.idleTicks;
			if (this.idleTicks >= 250) {
				this.onIdleTimeout();
				this.idleTicks = 0;
			}
		}
		if (this.stunTicks > 0) {
			--this.stunTicks;
			if (this.stunTicks == 0) {
				// Pose 7 is shown for two draws when a stun ends.
				this.frameOverride = 7;
			}
		}
		// Stops at -1, so returnHome sees returnTimer == 0 on exactly one tick.
		if (this.returnTimer >= 0) {
			--this.returnTimer;
		}
		this.posX += this.velX;
		this.posY += this.velY;
		this.updateBubble(this.nameOffsetY);
		if (this.warpTimer > 0) {
			--this.warpTimer;
			if (this.warpTimer == 1) {
				// The jump happens at 1, one tick before knockedBack clears at 0.
				this.posX = this.targetX;
				this.posY = this.targetY;
			}
			if (this.warpTimer == 0) {
				this.knockedBack = false;
			}
		}
		this.updateBuffs();
		this.updateBlink();
		this.updateSpellEffects();
		if (this.isRiding() && this.mount != null && this.mount.playerId == this.playerId) {
			this.mount.step();
			this.updateCompanion();
			if (this.moveState != 2 && this.moveState != 4) {
				this.returnX = this.facing;
			}
			if (this.moveState != 2) {
				this.mount.follow(this.posX, this.posY, this.bobOffset / 10, (byte) this.returnX);
			}
			// Leaving a tile that reads 0 while riding resets both speeds to 7 and ends the ride
			// state.
			if (this.rideState != 0 && Game.tileMap.tileAt(this.posX, this.posY) == 0) {
				this.setSpeed(7, 7);
				this.rideState = 0;
			}
		}
		// eases the displayed hp toward the real value
		final Player2 self = this;
		if (self.shownHp > self.hp) {
			++self.dmgCount;
			if (self.dmgStep <= 0) {
				self.dmgStep = 20;
			}
			// Example: shownHp 500, hp 300 gives dmgStep max(20, 200 / 10) = 20; from the 11th
			// tick shownHp drops 20 per tick, and any overshoot below hp is undone next tick by
			// the else branch.
			if (self.dmgStep < (self.shownHp - self.hp) / 10) {
				self.dmgStep = (self.shownHp - self.hp) / 10;
			}
			if (self.dmgCount > 10) {
				self.shownHp -= self.dmgStep;
			}
		} else {
			self.shownHp = self.hp;
			self.dmgStep = 0;
			self.dmgCount = 0;
		}
		this.animateDeath();
		if (this.moveState == 1) {
			++this.walkTicks;
			if (this.walkTicks >= 20) {
				this.walkTicks = 0;
				if (this != GameScreen.localPlayer) {
					MathUtil.random(5);
				}
			}
		}
		// Checking once every 10 animation ticks is enough, since safeTimer is in whole seconds.
		if (Game.animTick % 10 == 0) {
			this.expireSafe();
		}
		final Player2 self2 = this;
		// Decrementing idx after removeAt keeps the next entry from being skipped.
		for (int idx = 0; idx < self2.summons.size(); ++idx) {
			final Entity ent = (Entity) self2.summons.get(idx);
			ent.update();
			if (ent.removed) {
				self2.summons.removeAt(idx);
				--idx;
			}
		}
		// Special mode 1 leaves a trail: while idle, effect 161 every 10 to 34 ticks; while
		// walking, effect 160 every other tick. classId 4 selects variant 1.
		switch (self2.specialMode) {
		case 1:
			if (self2.moveState == 0) {
				--self2.summonTimer;
				if (self2.summonTimer < 0) {
					self2.summonTimer = 10 + MathUtil.random(25);
					self2.summons.add(GameScreen.createSummonEffect((short) 161, (byte) ((self2.classId == 4) ? 1 : 0), self2.posX, self2.posY, self2.playerId,
							self2.kind, (byte) self2.moveDir, self2));
				}
				break;
			}
			if (self2.moveState == 1 && Game.animTick % 2 == 0) {
				self2.summons.add(GameScreen.createSummonEffect((short) 160, (byte) ((self2.classId == 4) ? 1 : 0), self2.posX, self2.posY, self2.playerId,
						self2.kind, (byte) self2.moveDir, self2));
			}
			break;
		default:
			break;
		}
		final Player2 self3 = this;
		for (int idx = 0; idx < self3.skillEffects.size(); ++idx) {
			final SkillEffect eff = (SkillEffect) self3.skillEffects.get(idx);
			if (eff != null) {
				eff.update();
				if (eff.finished) {
					self3.skillEffects.removeAt(idx);
					--idx;
				}
			}
		}
	}

	/**
	 * Layer 1 calls drawFront before the body is drawn and layer 0 calls draw after it, so each
	 * effect decides what goes behind and what in front.
	 */
	private void drawEffectsLayer(final Graphics gfx, final int x, final int y, final int layer) {
		for (int idx = 0; idx < this.skillEffects.size(); ++idx) {
			final SkillEffect eff = (SkillEffect) this.skillEffects.get(idx);
			if (eff != null) {
				if (layer == 0) {
					eff.draw(gfx, x, y, this.bodyHeight);
				}
				if (layer == 1) {
					eff.drawFront(gfx, x, y, this.bodyHeight);
				}
			}
		}
	}

	private void drawSummonsLayer(final Graphics gfx, final int layer) {
		for (int idx = 0; idx < this.summons.size(); ++idx) {
			final Entity ent = (Entity) this.summons.get(idx);
			if (ent.layer == layer) {
				ent.draw(gfx);
			}
		}
	}

	/**
	 * Example: safeTimer 30 and 31000 ms since lastSafeTime give 31 > 30, so protection ends.
	 */
	public void expireSafe() {
		if (this.safeTimer > 0 && (Game.nowMs - this.lastSafeTime) / 1000L > this.safeTimer) {
			this.safeTimer = 0;
		}
	}

	/**
	 * Movement for wandering actors. It applies velocity, steers toward the target, picks the
	 * frame, sometimes starts a new wander or a speech script, and marks the actor dead once it
	 * walks off the far screen edge.
	 */
	public final void updateMovement() {
		this.posX += this.velX;
		this.posY += this.velY;
		this.updateTargetMovement();
		final Player2 self = this;
		++this.frameIndex;
		switch (self.moveState) {
		case 0: {
			self.playIdle();
			break;
		}
		case 1: {
			int[] walk = self.walkFrames;
			if (self.isRiding() && self.mount != null) {
				walk = self.idleFrames;
			}
			if (self.frameIndex > walk.length - 1) {
				self.frameIndex = 0;
			}
			// A path still in progress keeps the walk state even when velocity is zero.
			if (self.velX == 0 && self.velY == 0 && self.pathNodes == null) {
				self.moveState = 0;
				self.frameIndex = 0;
			}
			self.currentFrame = walk[self.frameIndex];
			break;
		}
		case 2: {
			self.updateScripted();
			break;
		}
		default:
			break;
		}
		this.updateFacing();
		if (this.velX == 0 && this.velY == 0 && this.moveState == 1) {
			this.moveState = 0;
			this.frameIndex = 0;
		}
		if (this.mount != null) {
			// With a mount, about one idle tick in 20 picks a new target 40 to 120 px onward,
			// clamped to the band from height - 170 to height - 100.
			if (this.moveState == 0 && MathUtil.random(20) == 0) {
				final int c = MathUtil.randomBetween(40, 120);
				// spawnSide < 0 walks toward positive x; for example c = 80 gives targetX = posX +
				// 80.
				this.targetX = this.posX + ((this.spawnSide < 0) ? c : (-c));
				this.targetY = this.posY + MathUtil.randomRange(24, 48);
				if (this.targetY < Screen2.height - 170) {
					this.targetY = Screen2.height - 170;
				}
				if (this.targetY > Screen2.height - 100) {
					this.targetY = Screen2.height - 100;
				}
				this.moveState = 1;
			}
		} else if (this.moveState == 0 && MathUtil.random(40) == 0) {
			// Without a mount, an idle roll picks either a speech script (moveState 2) or a wander
			// target clamped between height - 70 and height.
			if (MathUtil.random(2) == 0) {
				final MapCell cellNew = new MapCell((short) 0, this.level);
				this.speech = new ActorState(cellNew, this, null, true);
				this.stopAll();
				this.moveState = 2;
			} else {
				final int c = MathUtil.randomBetween(40, 120);
				this.targetX = this.posX + ((this.spawnSide < 0) ? c : (-c));
				this.targetY = this.posY + MathUtil.randomRange(24, 48);
				if (this.targetY < Screen2.height - 70) {
					this.targetY = Screen2.height - 70;
				}
				if (this.targetY > Screen2.height) {
					this.targetY = Screen2.height;
				}
				this.moveState = 1;
			}
		}
		// Dead here only marks the actor; findPlayer then treats it as gone.
		if (this.spawnSide < 0 && this.posX > Screen2.width + 30) {
			this.dead = true;
		} else if (this.spawnSide > 0 & this.posX < -30) {
			this.dead = true;
		}
	}

	/**
	 * Death fall: fallVelX grows by 2 in its sign each tick from ±12, fallOffsetY grows by 10, and
	 * after 20 ticks deathFinished is set. Starting at 12, the fall covers 14 + 16 + ... + 52 =
	 * 660 px.
	 */
	public final void animateDeath() {
		if (this.moveState == 4 && !this.deathFinished) {
			if (this.fallVelX > 0) {
				this.fallVelX += 2;
			} else {
				this.fallVelX -= 2;
			}
			this.fallX += this.fallVelX;
			this.fallY += this.fallVelY;
			this.fallOffsetY += 10;
			this.animTimer += 1L;
			if (this.animTimer >= 20L) {
				this.deathFinished = true;
				this.animTimer = 0L;
			}
		}
	}

	/**
	 * Bobs the rider while mounted. bobSpeed flips at random 1 time in 40 and reverses at the
	 * bounds; hitting the bottom spawns a mount drop. Walking also spawns drops every 8 and every
	 * 6 ticks, plus at random.
	 */
	public void updateCompanion() {
		if (MathUtil.random(40) == 0) {
			if (MathUtil.random(2) == 0) {
				this.bobSpeed = 4;
			} else {
				this.bobSpeed = -4;
			}
		}
		// The bounds are checked before the step, so bobOffset can reach 4 at the top or -54 at
		// the bottom.
		if (this.bobOffset > 0 && this.bobSpeed > 0) {
			this.bobSpeed = -4;
		} else if (this.bobOffset < -50 && this.bobSpeed < 0) {
			this.bobSpeed = 4;
			if (this.moveState == 1) {
				this.mount.spawnDrop(this.posX, this.posY, 0, (byte) ((this.facing == 0) ? 2 : 0), 0);
			} else {
				this.mount.spawnDrop(this.posX, this.posY, 1, (byte) 0, 0);
			}
		}
		this.bobOffset += this.bobSpeed;
		if (this.moveState == 1) {
			if (Game.animTick % 8 == 0) {
				this.mount.spawnDrop(this.posX, this.posY, -1, (byte) this.facing, 0);
			}
			if (MathUtil.random(8) == 0) {
				this.mount.spawnDrop(this.posX, this.posY, 0, (byte) ((this.facing == 0) ? 2 : 0), 0);
			}
			if (Game.animTick % 6 == 0) {
				this.mount.spawnDrop(this.posX, this.posY, 2, (byte) this.facing, 0);
			}
		} else if (MathUtil.random(20) == 0) {
			this.mount.spawnDrop(this.posX, this.posY, 1, (byte) 0, 0);
		}
		if (this.velY != 0) {
			this.mount.moveStep();
		}
	}

	/**
	 * Removing an effect with id 15 reruns arrangeSpellEffects so the remaining ones are
	 * re-centred.
	 */
	public final void updateSpellEffects() {
		for (int idx = 0; idx < this.spellEffects.size(); ++idx) {
			final SpellEffect spell = (SpellEffect) this.spellEffects.get(idx);
			final Entity ent = spell;
			spell.update();
			if (ent.finished) {
				this.spellEffects.remove(ent);
				--idx;
				if (ent.effectId == 15) {
					this.arrangeSpellEffects();
				}
			}
		}
	}

	public final void updateBuffs() {
		for (int idx = 0; idx < this.buffs.size(); ++idx) {
			final BuffEffect buff = (BuffEffect) this.buffs.get(idx);
			buff.update();
			if (buff.finished) {
				// A transforming buff that ends puts back the saved equipment and queues buff
				// effect 166 through addBuffFx.
				if (buff.transforms) {
					this.restoreEquipment();
					this.addBuffFx((byte) 3, (short) 166, (short) 0);
				}
				this.buffs.remove(buff);
				--idx;
			}
		}
	}

	public final void updateBubble(final int offsetY) {
		// Text queued in pendingText is shown on the next update, when the position is current.
		if (this.pendingText != null) {
			this.showChat(this.pendingText, true);
			this.pendingText = null;
		}
		if (this.bubble != null) {
			this.bubble.setPosition(this.posX, this.posY - this.bodyHeight - offsetY);
			// Dying kind 1 actors drop their bubble at once.
			if (this.bubble.isDone() || this.kind == 1 && this.moveState == 4) {
				this.bubble = null;
			}
		}
	}

	/**
	 * Example: jumpHeight 10, jumpVel 0 goes 8, 4, then -2, which is reflected to 2 with velocity
	 * zeroed and then snapped to 0 because it is under 3.
	 */
	public final void updateJump() {
		if (this.jumpHeight > 0) {
			this.jumpVel -= 2;
			this.jumpHeight += this.jumpVel;
		}
		if (this.jumpHeight < 0) {
			this.jumpHeight = -this.jumpHeight;
			this.jumpVel = 0;
		}
		if (this.jumpHeight < 3) {
			this.jumpHeight = 0;
		}
	}

	public final void applyKnockbackStep() {
		// Each step moves by knockback and halves it: 20 moves 20, 10, 5, 2, 1 for 38 px in all. A
		// step that would leave the map is skipped, and knockback keeps its value.
		if (!this.isImmobile() && this.knockback != 0 && this.posX + this.knockback > 0 && this.posX + this.knockback < Game.tileMap.width) {
			this.posX += this.knockback;
			this.knockback /= 2;
			if (this.knockback == 0) {
				// Once the push is spent, the target is pinned so steering does not walk the actor
				// back.
				this.targetX = this.posX;
				this.targetY = this.posY;
			}
		}
	}

	/**
	 * A blocked move (dir ±1) stops the actor and flips preferX. The tenth block in a row sets the
	 * count to 25, and other calls then count it down, so dodging resumes after 14 more calls
	 * bring it under 12.
	 */
	public final void handleCollision(final int dir) {
		if (this.rideState != 0) {
			return;
		}
		if (dir != 1 && dir != -1 || this.dodgeCount >= 12) {
			if (this.dodgeCount > 0) {
				--this.dodgeCount;
			}
		} else {
			this.velX = 0;
			this.velY = 0;
			this.preferX = !this.preferX;
			++this.dodgeCount;
			if (this.dodgeCount >= 10) {
				this.dodgeCount = 25;
			}
		}
	}

	/**
	 * Loose visibility test against the viewport: w of slack on each side, h / 2 above and 3h / 2
	 * below.
	 */
	public static boolean isInRange(final int x, final int y, final int w, final int h) {
		if (x >= Arena.viewport.x - w && x <= Arena.viewport.x + Screen2.width + w && y >= Arena.viewport.y - h / 2
				&& y <= Arena.viewport.y + Screen2.height + h * 3 / 2) {
			return true;
		}
		return false;
	}

	public static boolean isOnScreen(final Player2 p) {
		if (p.posX >= Arena.viewport.x - p.halfWidth && p.posX <= Arena.viewport.x + Screen2.width + p.halfWidth && p.posY >= Arena.viewport.y - p.bodyHeight
				&& p.posY <= Arena.viewport.y + Screen2.height + p.bodyHeight * 3 / 2) {
			return true;
		}
		return false;
	}

	/**
	 * Integer distance using MathUtil.sqrt of the squared deltas.
	 */
	public static int distanceBetween(final int x1, final int y1, final int x2, final int y2) {
		return hypot(x1 - x2, y1 - y2);
	}

	public static int hypot(final int dx, final int dy) {
		return MathUtil.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Scans from the end of the list. kind 10 matches on charId and other kinds on playerId; a
	 * matching actor that is dead ends the search with null.
	 */
	public static Player2 findPlayer(final int id, final byte kind) {
		for (int idx = GameScreen.players.size() - 1; idx >= 0; --idx) {
			final Player2 p;
			if (idx != GameScreen.players.size() && (p = (Player2) GameScreen.players.get(idx)) != null && p.kind == kind) {
				short key = p.playerId;
				if (kind == 10) {
					key = p.charId;
				}
				if (key == id) {
					if (p.dead) {
						return null;
					}
					return p;
				}
			}
		}
		return null;
	}

	public final void showChat(final String text, final boolean flag) {
		if (this.bubble == null) {
			this.bubble = new TextLabel();
		}
		final short id;
		// Known phrases are shown by their id; any other text is set verbatim.
		if ((id = Battle.lookupId(text)) == -1) {
			this.bubble.setText(text, true);
		} else {
			this.bubble.setTextId(id);
		}
		this.bubble.setPosition(this.posX, this.posY - this.bodyHeight - 30);
	}

	public final void showChatEffect(final short id, final byte style, final short value) {
		try {
			if (this.bubble == null) {
				this.bubble = new TextLabel();
			}
			this.bubble.setTextEffect(id, style, value);
			this.bubble.setPosition(this.posX, this.posY - this.bodyHeight - 30);
		} catch (final Exception ex) {
		}
	}

	/**
	 * Steps the x axis first and y only when x is within moveSpeed. A gap of moveSpeed or less on
	 * both axes stops the actor without closing that last gap.
	 */
	public final void moveTowardTarget() {
		if (MathUtil.abs(this.posX - this.targetX) > this.moveSpeed) {
			this.velY = 0;
			this.moveState = 1;
			if (MathUtil.abs(this.posX - this.targetX) > this.moveSpeed) {
				if (this.posX > this.targetX) {
					this.velX = -this.moveSpeed;
					this.moveDir = 0;
				} else {
					this.velX = this.moveSpeed;
					this.moveDir = 2;
				}
			} else {
				this.velX = this.targetX - this.posX;
			}
		} else if (MathUtil.abs(this.posY - this.targetY) > this.moveSpeed) {
			this.velX = 0;
			this.moveState = 1;
			if (MathUtil.abs(this.posY - this.targetY) > this.moveSpeed) {
				if (this.posY > this.targetY) {
					if (this.isRiding()) {
						this.velY = -this.runSpeed;
					} else {
						this.velY = -this.moveSpeed;
					}
					this.moveDir = 1;
				} else {
					// Downward speed mirrors isRiding's first three tests: runSpeed on map type 4,
					// while riding, or in the ride view.
					if (MapInfo.mapType != 4 && this.rideState == 0 && Game.activeView != Game.rideView) {
						this.velY = this.moveSpeed;
					} else {
						this.velY = this.runSpeed;
					}
					this.moveDir = 3;
				}
			} else {
				this.velY = this.targetY - this.posY;
			}
		} else {
			this.velX = 0;
			this.velY = 0;
		}
	}

	/**
	 * True when dead, or when kind 0 and not a ghost; knockback is skipped for immobile actors.
	 */
	public final boolean isImmobile() {
		if (!this.dead && (this.kind != 0 || this.ghost)) {
			return false;
		}
		return true;
	}

	/**
	 * Bar is 30 px wide, centred on posX, with colour 106 from combat level 100 and 4 px lower
	 * when stacks are shown.
	 */
	public final void drawHpBar(final Graphics gfx) {
		if (this.knockedBack) {
			return;
		}
		final int lift = 0;
		int y = this.posY - this.jumpHeight - this.bodyHeight - 4;
		if (this.stackCount > 0) {
			y += 4;
		}
		final int x = this.posX - 15;
		int color = 102;
		if (this.combatLevel >= 100) {
			color = 106;
		}
		Menus.drawHp(gfx, (byte) color, this.hp, this.maxHp, x, y, 0, 4, 30, -1, false, 0, false, this.nameColor);
	}

	public final void syncTargetToPosition() {
		this.targetX = this.posX;
		this.targetY = this.posY;
		this.homeX = this.posX;
		this.homeY = this.posY;
		this.velX = 0;
		this.velY = 0;
	}

	/**
	 * Starts the death fall once: the body is pushed away from the killer at 12 px per tick, or
	 * toward positive x when there is no killer, and effect 82 spawns on that side. Repeat calls
	 * only keep moveState at 4.
	 */
	public void startDeath(final Player2 killer) {
		this.resetMove();
		if (this.knockedBack) {
			this.knockedBack = false;
		}
		if (this.moveState != 4) {
			this.moveState = 4;
		}
		if (!this.dying) {
			this.dying = true;
			this.deathFinished = false;
			this.animTimer = 0L;
			this.fallX = this.posX;
			this.fallY = this.posY;
			this.fallVelY = -12;
			this.fallOffsetY = 0;
			if (killer == null || killer.posX < this.posX) {
				this.fallVelX = 12;
				GameScreen.createEffect((short) 82, 0, this.posX + 10, this.posY, (byte) 2, this);
			} else {
				this.fallVelX = -12;
				GameScreen.createEffect((short) 82, 0, this.posX - 10, this.posY, (byte) 0, this);
			}
		}
	}

	/**
	 * Stops motion and pins the target, but keeps states 2, 3 and 4 so scripts and the death fall
	 * are not cut short.
	 */
	public void resetMove() {
		this.frameIndex = 0;
		this.velY = 0;
		this.velX = 0;
		this.targetX = this.posX;
		this.targetY = this.posY;
		if (this.moveState != 2 && this.moveState != 4 && this.moveState != 3) {
			this.moveState = 0;
		}
	}

	public final void stopAll() {
		this.velY = 0;
		this.velX = 0;
		this.targetX = this.posX;
		this.targetY = this.posY;
	}

	/**
	 * Closes one axis at a time, choosing the first by preferX. An axis counts as reached once its
	 * gap is under moveSpeed, so up to moveSpeed - 1 px can remain.
	 */
	public final void updateTargetMovement() {
		if (this.preferX) {
			if (MathUtil.abs(this.posX - this.targetX) >= this.moveSpeed) {
				this.moveHorizontalInner();
			} else if (MathUtil.abs(this.posY - this.targetY) >= this.moveSpeed) {
				this.moveVertical();
			} else {
				this.velX = 0;
				this.velY = 0;
			}
		} else if (MathUtil.abs(this.posY - this.targetY) >= this.moveSpeed) {
			this.moveVertical();
		} else if (MathUtil.abs(this.posX - this.targetX) >= this.moveSpeed) {
			this.moveHorizontalInner();
		} else {
			this.velX = 0;
			this.velY = 0;
		}
	}

	private void moveHorizontalInner() {
		this.velY = 0;
		this.moveState = 1;
		if (MathUtil.abs(this.posX - this.targetX) >= this.moveSpeed) {
			if (this.posX >= this.targetX) {
				this.velX = -this.moveSpeed;
				this.moveDir = 0;
			} else {
				this.velX = this.moveSpeed;
				this.moveDir = 2;
			}
		} else {
			this.velX = this.targetX - this.posX;
		}
	}

	private void moveVertical() {
		this.velX = 0;
		this.moveState = 1;
		if (MathUtil.abs(this.posY - this.targetY) >= this.moveSpeed) {
			if (this.posY > this.targetY) {
				if (this.isRiding()) {
					this.velY = -this.runSpeed;
				} else {
					this.velY = -this.moveSpeed;
				}
				this.moveDir = 1;
			} else {
				if (this.isRiding()) {
					this.velY = this.runSpeed;
				} else {
					this.velY = this.moveSpeed;
				}
				this.moveDir = 3;
			}
		} else {
			this.velY = this.targetY - this.posY;
		}
	}

	/**
	 * Turns a speed into velocity along moveDir; an unknown direction leaves the velocity as it
	 * was.
	 */
	public final void setMoveSpeed(final int speed) {
		switch (this.moveDir) {
		case 0: {
			this.velY = 0;
			this.velX = -speed;
			break;
		}
		case 1: {
			this.velY = -speed;
			this.velX = 0;
			break;
		}
		case 2: {
			this.velY = 0;
			this.velX = speed;
			break;
		}
		case 3: {
			this.velY = speed;
			this.velX = 0;
			break;
		}
		default:
			break;
		}
	}

	public void queueEvent(final MapCell action, final ObjectList targets) {
	}

	public void startTalk(final MapCell action, final ObjectList targets) {
	}

	/**
	 * Full revive: clears every effect list, restores saved equipment and fills hp and mana. Only
	 * the local player reports its position to the server.
	 */
	public void respawnReset() {
		this.dying = false;
		this.skillFires.clear();
		this.buffs.clear();
		this.spellEffects.clear();
		this.restoreEquipment();
		this.moveState = 0;
		this.returnTimer = -1;
		this.mana = this.maxMana;
		this.hp = this.maxHp;
		GameScreen.addEffect((short) 83, 0, 0, 0, this.playerId, this.kind, (byte) this.moveDir, this);
		if (this == GameScreen.localPlayer) {
			Battle.instance().reportPosition((short) this.posX, (short) this.posY);
		}
	}

	/**
	 * Draws the target info panel in the top-right corner. It is taller (45) with a score line for
	 * pkLevel 11 to 13, and fills the name line, then the level or rebirth line, then an hp bar or
	 * map info lines.
	 */
	public void drawInfoPanel(final Graphics gfx, final int x, int y) {
		int shift = 0;
		int barStyle = 3;
		int margin = 0;
		if (Game.wideHud) {
			margin = 5;
		}
		if (this.pkLevel >= 11 && this.pkLevel <= 13) {
			UiUtil.drawPanel(gfx, Screen2.width - this.nameWidth - 4 - margin, y - 1, this.nameWidth, 45);
			Fonts.scoreLeft.draw(gfx, new StringBuffer().append(this.scoreA).toString(), Screen2.width - this.nameWidth / 2 - 3 - 4 - margin, y + 32, 1);
			Fonts.scoreRight.draw(gfx, new StringBuffer().append(this.scoreB).toString(), Screen2.width - this.nameWidth / 2 - 3 + 4 - margin, y + 32, 0);
			Fonts.separator.draw(gfx, "-", Screen2.width - this.nameWidth / 2 - 3 - margin, y + 32, 2);
		} else {
			UiUtil.drawPanel(gfx, Screen2.width - this.nameWidth - 4 - margin, y - 1, this.nameWidth, 36);
		}
		int color = 102;
		if (Game.showLevels && this.kind != 2) {
			UiUtil.drawText(gfx, new StringBuffer(String.valueOf(this.displayName)).append(" (").append(this.combatLevel).append(")").toString(),
					x + 48, y, 1);
			y += 13;
		} else {
			String text = this.displayName;
			if (this.getTeamType() == 99) {
				text = new StringBuffer(String.valueOf(Strings.eventPrefix)).append(" ").append(MapInfo.getName()).toString();
			}
			if (this.kind != 2) {
				int nameTint = 0;
				int gap;
				// Monsters (kind 1) above the local player's level tint by the gap: 1 to 2 gives
				// 5, 3 to 4 gives 3, 5 or more gives 6.
				if (this.kind == 1 && (gap = this.combatLevel - GameScreen.localPlayer.combatLevel) > 0) {
					if (gap <= 2) {
						nameTint = 5;
					} else if (gap <= 4) {
						nameTint = 3;
					} else {
						nameTint = 6;
					}
				}
				barStyle = 2;
				UiUtil.drawText(gfx, text, Screen2.width - this.nameWidth / 2 - 3 - margin, y + 1, 2, (byte) nameTint);
				y += Game.lineHeight;
				// From level 100, rebirthCount is shown beside a level icon, and the bar colour
				// switches to 106.
				if (this.combatLevel >= 100) {
					gfx.drawRegion(Menus.levelIcon, 0, 22, 10, 11, 0, x - 14, y + 5, 3);
					UiUtil.drawText(gfx, new StringBuffer().append(this.rebirthCount).toString(), x - 1, y - 3, 2, (byte) 1);
					color = 106;
				} else {
					UiUtil.drawText(gfx, new StringBuffer(String.valueOf(Strings.levelPrefix)).append(this.combatLevel).toString(), x - 6, y - 3, 2);
				}
			} else {
				shift = 14;
				UiUtil.drawText(gfx, text, Screen2.width - this.nameWidth / 2 - 3 - margin, y + 1, 2);
				y += Game.lineHeight;
			}
		}
		// Team type 99 shows the map boss hp instead of this actor's hp; this class returns 1 from
		// getTeamType.
		if (this.getTeamType() == 99) {
			gfx.setColor(-3426402);
			gfx.fillRect(x + 8 - shift - 2, y - 1, 46, 8);
			Menus.drawHp(gfx, (byte) 102, MapInfo.bossHp, MapInfo.bossMaxHp, x + 8 - shift - 1, y, 10, 6, 44, barStyle, false, this.shownHp, false, 0);
			return;
		}
		// Types 0 and 2 get the map's info lines instead of an hp bar; lines squeeze up 3 px when
		// there are two or more.
		if (this.getTeamType() != 0 && this.getTeamType() != 2) {
			gfx.setColor(-3426402);
			gfx.fillRect(x + 9 - shift - 2, y - 2, 46, 8);
			Menus.drawHp(gfx, Game.frozen ? (byte) 104 : (byte) color, this.hp, this.maxHp, x + 9 - shift - 1, y - 1, 10, 6, 44, barStyle, false,
					this.shownHp, false, this.nameColor);
		} else if (MapInfo.infoLines != null) {
			int lineShift = 0;
			if (MapInfo.infoLines.length >= 2) {
				lineShift = 3;
			}
			for (int idx = 0; idx < MapInfo.infoLines.length; ++idx) {
				UiUtil.drawTextLine(gfx, MapInfo.infoLines[idx], x + 17, y - lineShift + (Game.lineHeight - lineShift) * idx, 2, (byte) 0);
			}
		}
	}

	/**
	 * Draws the body between its skill effects and, when active, the side auras.
	 */
	public final void drawFigure(final Graphics gfx, final int x, final int y) {
		int auraOn = 0;
		int shift = 1;
		// The aura turns on after 40 idle ticks, flickers from 35 to 39 (off when idleCounter % 3
		// is 2), and stays on for auraLevel 4 or more; it only draws when auraLevel is above 0.
		if (this.idleCounter >= 40 || this.idleCounter > 34 && this.idleCounter % 3 != 2 || this.auraLevel >= 4) {
			if (this.facing == 2) {
				shift = -1;
			}
			auraOn = 1;
		}
		if (auraOn != 0) {
			this.drawLeftSideEffect(gfx, x + shift, y);
		}
		this.drawEffectsLayer(gfx, x, y, 1);
		final Player2 self = this;
		int hideBody;
		// Any skill effect of kind 2 hides the body layers while it lasts.
		if (this.skillEffects.size() != 0) {
			int idx = 0;
			while (true) {
				if (idx >= self.skillEffects.size()) {
					hideBody = 0;
					break;
				}
				final SkillEffect eff;
				if ((eff = (SkillEffect) self.skillEffects.get(idx)) != null && eff.kind == 2) {
					hideBody = 1;
					break;
				}
				++idx;
			}
		} else {
			hideBody = 0;
		}
		if (hideBody == 0) {
			this.drawLayers(gfx, x, y, this.currentFrame, this.facing, true);
		}
		if (auraOn != 0) {
			this.drawRightSideEffect(gfx, x + shift, y + 1);
		}
		this.drawEffectsLayer(gfx, x, y, 0);
	}

	private void drawLeftSideEffect(final Graphics gfx, final int x, final int y) {
		if (this.auraLevel > 0) {
			final int frame = Game.animTick / 5 % 3;
			int lift = 0;
			// Level 5 stacks three sprites (indices 4, 3, 2). Each one is skipped on 1 draw in 10
			// at random, which makes it flicker.
			if (this.auraLevel == 5) {
				for (int part = 2; part >= 0; --part) {
					final Sprite sprite = Player2.partSprites[part + 2];
					if (sprite != null && sprite.sheet != null && sprite.sheet.handle != null) {
						if (MathUtil.random(10) != 2) {
							// When lifted, the bottom 8 px of the frame is drawn at ground level
							// and the full frame 6 px higher, which stretches the aura under the
							// raised body.
							if (this.bodyLift != 0) {
								lift = 6;
								gfx.drawRegion(sprite.sheet, 0, sprite.frameHeight - 8 + frame * sprite.frameHeight, sprite.frameWidth, 8, this.facing, x, y,
										33);
							}
							sprite.draw(frame, x, y - lift, this.facing, 33, gfx);
						}
					} else {
						// A missing sprite is created here and shows from the next call on.
						Player2.partSprites[part + 2] = new Sprite(part + 373, 3);
					}
				}
				return;
			}
			final Sprite sprite = Player2.partSprites[this.auraLevel - 1];
			if (sprite == null || sprite.sheet == null || sprite.sheet.handle == null) {
				Player2.partSprites[this.auraLevel - 1] = new Sprite(370 + this.auraLevel, 3);
				return;
			}
			if (this.bodyLift != 0) {
				lift = 6;
				gfx.drawRegion(sprite.sheet, 0, sprite.frameHeight - 8 + frame * sprite.frameHeight, sprite.frameWidth, 8, this.facing, x, y, 33);
			}
			sprite.draw(frame, x, y - lift, this.facing, 33, gfx);
		}
	}

	private void drawRightSideEffect(final Graphics gfx, final int x, final int y) {
		if (this.auraLevel > 0) {
			final int frame = Game.frameCount % 3;
			// Right-side sprites use indices 5 to 9 for levels 1 to 5.
			final Sprite sprite = Player2.partSprites[5 + this.auraLevel - 1];
			if (sprite == null || sprite.sheet == null || sprite.sheet.handle == null) {
				Player2.partSprites[5 + this.auraLevel - 1] = new Sprite(375 + this.auraLevel, 3);
				return;
			}
			if (this.bodyLift != 0) {
				gfx.drawRegion(sprite.sheet, 0, sprite.frameHeight - 8 + frame * sprite.frameHeight, sprite.frameWidth, 8, this.facing, x, y, 33);
			}
			sprite.draw(frame, x, y, this.facing, 33, gfx);
		}
	}

	/**
	 * Composes the figure from equipment part sets in a fixed order. For each part it looks up the
	 * pose offsets, applies class shifts and bodyLift, optionally swaps the plain image for an
	 * animated effect sheet, and draws eyes over slot 0, then draws the hand aura on top.
	 */
	public final void drawLayers(final Graphics gfx, final int x, final int y, final int frame, final int dir, final boolean showEyes) {
		final int transform = dir == 2 ? 2 : 0;
		int pose = frame;
		// frameOverride wins for two calls, counted by sidePulse, and then clears itself.
		if (this.frameOverride != -1) {
			pose = this.frameOverride;
			++this.sidePulse;
			if (this.sidePulse >= 2) {
				this.sidePulse = 0;
				this.frameOverride = -1;
			}
		}
		int anchor = 0;
		int eyeTransform = 0;
		int[] order;
		int eyeOffsetX;
		// Mirrored drawing uses order B, anchor 24 and a flipped eye transform; the eye offset
		// moves to the other side of the head.
		if (transform == 0) {
			order = this.partOrderA;
			eyeOffsetX = 3 + this.layerDx;
		} else {
			order = this.partOrderB;
			anchor = 24;
			eyeTransform = 2;
			eyeOffsetX = -8 - this.layerDx;
		}
		for (int idx = 0; idx < order.length; ++idx) {
			final int part = order[idx];
			final Player2 self = this;
			PartSet found;
			lookup: {
				// preview screens show class default parts for other players
				if (this != GameScreen.localPlayer && Game.isPreview() && Game.playView != null && Game.activeView == Game.playView) {
					// kind 1 uses fixed part ids unless maskFlag is set; other kinds take weapon
					// id 0 and per-class hat, hand and aux ids. Any part not listed maps to -1 and
					// is hidden.
					PartSet preset = null;
					short id;
					if (self.kind == 1) {
						if (self.maskFlag != 0) {
							found = self.getPartSet(part);
							break lookup;
						}
						if (part == 0) {
							id = 8;
						} else if (part == 1) {
							id = 10;
						} else if (part == 2) {
							id = 9;
						} else if (part == 3) {
							id = self.faceId;
						} else {
							id = -1;
						}
					} else if (part == 0) {
						id = 0;
					} else {
						switch (self.classId) {
						case 1:
							if (part == 1) {
								id = 4;
								break;
							}
							if (part == 2) {
								id = 3;
								break;
							}
							if (part == 5) {
								id = 1;
								break;
							}
							if (part == 3) {
								id = self.faceId;
								break;
							}
							id = -1;
							break;
						case 2:
							if (part == 1) {
								id = 27;
								break;
							}
							if (part == 2) {
								id = 26;
								break;
							}
							if (part == 5) {
								id = 24;
								break;
							}
							if (part == 3) {
								id = self.faceId;
								break;
							}
							id = -1;
							break;
						case 3:
							if (part == 1) {
								id = 31;
								break;
							}
							if (part == 2) {
								id = 30;
								break;
							}
							if (part == 5) {
								id = 28;
								break;
							}
							if (part == 3) {
								id = self.faceId;
								break;
							}
							id = -1;
							break;
						case 4:
							if (part == 1) {
								id = 35;
								break;
							}
							if (part == 2) {
								id = 34;
								break;
							}
							if (part == 5) {
								id = 32;
								break;
							}
							if (part == 3) {
								id = self.faceId;
								break;
							}
							id = -1;
							break;
						case 5:
							if (part == 1) {
								id = 39;
								break;
							}
							if (part == 2) {
								id = 38;
								break;
							}
							if (part == 5) {
								id = 36;
								break;
							}
							if (part == 3) {
								id = self.faceId;
								break;
							}
							id = -1;
							break;
						default:
							if (part == 1) {
								id = 4;
								break;
							}
							if (part == 2) {
								id = 3;
								break;
							}
							if (part == 5) {
								id = 1;
								break;
							}
							if (part == 3) {
								id = self.faceId;
								break;
							}
							id = -1;
							break;
						}
					}
					if (id >= 0) {
						preset = PartCache.get(id);
					}
					found = preset;
				} else {
					found = self.getPartSet(part);
				}
			}
			final PartSet set = found;
			int slot = part;
			// Part 6 reuses slot 3's offsets, so it is placed where part 3 goes.
			if (part == 6) {
				slot = 3;
			}
			// With backMode 0 and specialArmor set, slot 5 is hidden unless stunned and slot 4 is
			// hidden while stunned.
			if ((this.backMode != 0 || !this.specialArmor || (this.stunTicks > 0 || slot != 5) && (this.stunTicks <= 0 || slot != 4)) && set != null
					&& set.parts != null) {
				// offset[0] chooses which image of the set to use, and offset[1] and offset[2] are
				// added to x and y along with that image's own offsets.
				final int[] offset = Player2.partOffsets[pose][slot];
				int py = y + offset[2] + set.parts[offset[0]].offsetY;
				int px;
				if (transform == 0) {
					px = x + offset[1] + set.parts[offset[0]].offsetX;
				} else {
					px = x - offset[1] - set.parts[offset[0]].offsetX;
				}
				// Classes 2 to 5 shift part 3 by their pose pair from partBytes when bodyLift is
				// set; classId - 2 must be 0 to 3 for the row lookup.
				if (part == 3 && this.bodyLift != 0 && this.classId != 1 && this.classId != 0) {
					if (transform == 0) {
						px += Player2.partBytes[this.classId - 2][pose << 1];
					} else {
						px -= Player2.partBytes[this.classId - 2][pose << 1];
					}
					py += Player2.partBytes[this.classId - 2][(pose << 1) + 1];
				}
				if (slot == 0 || slot == 5 || slot == 4) {
					py += this.bodyLift;
				}
				// The ids are fetched for every part, so getWeaponFxId's beam timer advances once
				// per part, seven times per call.
				final short auxFxId = this.getAuxFxId();
				final short handFxId = this.getHandFxId();
				final short altId = this.altBaseId;
				final short extraId = this.extraBaseId;
				final short weaponFxId = this.getWeaponFxId();
				int drawPlain = 1;
				fx: {
					// The aux effect is measured on its first successful load (frame size from the
					// base part, row count from the sheet) and draws plain that pass. After that
					// it cycles over fxFrameCount + 1 steps, the extra step showing the plain
					// part; with 3 rows, frameCount % 4 of 0 to 2 draw effect rows and 3 draws
					// plain.
					if (part == 5 && auxFxId >= 0 && allowsFx(pose)) {
						if (this.auxFx == null || this.auxFx.sprite == null) {
							this.auxFx = ImageLoader.load(auxFxId, ImageLoader.partKind, (short) 23000);
						}
						final ImageData base;
						if (this.auxFx.sprite != null && (base = ImageLoader.load(set.parts[offset[0]].image, ImageLoader.itemKind, (short) 10000)).sprite != null) {
							if (this.fxFrameCount == 0) {
								this.auxFx.sprite.width = ResourceLoader.widthOf(base.sprite.handle);
								this.auxFx.sprite.height = ResourceLoader.heightOf(base.sprite.handle);
								this.fxFrameCount = ResourceLoader.heightOf(this.auxFx.sprite.handle) / this.auxFx.sprite.height;
							} else if (Game.frameCount % (this.fxFrameCount + 1) < this.fxFrameCount) {
								gfx.drawRegion(this.auxFx.sprite, 0, this.auxFx.sprite.height * (Game.frameCount % (this.fxFrameCount + 1)), this.auxFx.sprite.width,
										this.auxFx.sprite.height, transform, px, py, anchor);
								drawPlain = 0;
							}
						}
					} else {
						if (part == 2 && handFxId >= 0) {
							final Player2 self4 = this;
							// The column advances every 4 ticks; at the end of a row a random new
							// row starts.
							if (Game.animTick % 4 == 0) {
								++self4.auraCol;
							}
							if (self4.auraCol >= self4.fxFrameTable[self4.auraRow].length) {
								self4.auraCol = 0;
								self4.auraRow = MathUtil.random(self4.fxFrameTable.length);
							}
							// The hand effect replaces the part only in poses 0 and 1; break fx
							// skips the remaining effect checks for this part.
							if ((pose != 0 && pose != 1 ? 0 : 1) != 0) {
								if (this.handFx == null || this.handFx.sprite == null) {
									this.handFx = ImageLoader.load(handFxId, ImageLoader.partKind, (short) 23000);
								}
								final ImageData base;
								if (this.handFx.sprite != null
										&& (base = ImageLoader.load(set.parts[offset[0]].image, ImageLoader.itemKind, (short) 10000)).sprite != null) {
									if (this.auraFrames == 0) {
										// Hand and alt effects take their width from their own
										// sheet and their height from the base part, so a sheet
										// can be wider than the part.
										this.handFx.sprite.width = ResourceLoader.widthOf(this.handFx.sprite.handle);
										this.handFx.sprite.height = ResourceLoader.heightOf(base.sprite.handle);
										this.auraFrames = ResourceLoader.heightOf(this.handFx.sprite.handle) / this.handFx.sprite.height;
									} else if (this.fxFrameTable[this.auraRow][this.auraCol] < this.auraFrames) {
										gfx.drawRegion(this.handFx.sprite, 0, this.handFx.sprite.height * this.fxFrameTable[this.auraRow][this.auraCol],
												this.handFx.sprite.width, this.handFx.sprite.height, transform, px, py, anchor);
										drawPlain = 0;
									}
								}
								break fx;
							}
						}
						if (part == 1 && altId >= 0 && (pose != 0 && pose != 1 ? 0 : 1) != 0) {
							if (this.altFx == null || this.altFx.sprite == null) {
								this.altFx = ImageLoader.load(altId, ImageLoader.partKind, (short) 23000);
							}
							final ImageData base;
							if (this.altFx.sprite != null
									&& (base = ImageLoader.load(set.parts[offset[0]].image, ImageLoader.itemKind, (short) 10000)).sprite != null) {
								if (this.ringFrames == 0) {
									this.altFx.sprite.width = ResourceLoader.widthOf(this.altFx.sprite.handle);
									this.altFx.sprite.height = ResourceLoader.heightOf(base.sprite.handle);
									this.ringFrames = ResourceLoader.heightOf(this.altFx.sprite.handle) / this.altFx.sprite.height;
								} else if (this.fxFrameTable[this.auraRow][this.auraCol] < this.ringFrames) {
									gfx.drawRegion(this.altFx.sprite, 0, this.altFx.sprite.height * this.fxFrameTable[this.auraRow][this.auraCol],
											this.altFx.sprite.width, this.altFx.sprite.height, transform, px, py, anchor);
									drawPlain = 0;
								}
							}
						} else {
							// The weapon beam applies only to poses 0 to 7. Stages 1 and 2 draw
							// sheet rows 0 and 1, and stage 0 leaves the plain weapon.
							if (part == 0 && weaponFxId >= 0) {
								if ((pose <= 7 ? 1 : 0) != 0) {
									if (this.weaponFx == null || this.weaponFx.sprite == null) {
										this.weaponFx = ImageLoader.load(weaponFxId, ImageLoader.partKind, (short) 23000);
									}
									final ImageData base;
									if (this.weaponFx.sprite != null
											&& (base = ImageLoader.load(set.parts[offset[0]].image, ImageLoader.itemKind, (short) 10000)).sprite != null) {
										if (this.weaponFxFrames == 0) {
											this.weaponFx.sprite.width = ResourceLoader.widthOf(base.sprite.handle);
											this.weaponFx.sprite.height = ResourceLoader.heightOf(base.sprite.handle);
											this.weaponFxFrames = ResourceLoader.heightOf(this.weaponFx.sprite.handle) / this.weaponFx.sprite.height;
										} else if (this.beamStage > 0) {
											gfx.drawRegion(this.weaponFx.sprite, 0, this.weaponFx.sprite.height * (this.beamStage - 1), this.weaponFx.sprite.width,
													this.weaponFx.sprite.height, transform, px, py, anchor);
											drawPlain = 0;
										}
									}
									break fx;
								}
							}
							// The extra effect sits on the face (part 3) when no body item is
							// worn, otherwise on the body layer (part 6).
							if ((part == 3 && this.bodyId == -1 || part == 6 && this.bodyId != -1) && extraId >= 0) {
								final Player2 self4 = this;
								if (Game.animTick % 4 == 0) {
									++self4.chainCol;
								}
								if (self4.chainCol >= self4.fxFrameTable[self4.chainRow].length) {
									self4.chainCol = 0;
									self4.chainRow = MathUtil.random(self4.fxFrameTable.length);
								}
								if ((pose != 0 && pose != 1 ? 0 : 1) != 0) {
									if (this.extraFx == null || this.extraFx.sprite == null) {
										this.extraFx = ImageLoader.load(extraId, ImageLoader.partKind, (short) 23000);
									}
									if (this.extraFx.sprite != null
											&& ImageLoader.load(set.parts[offset[0]].image, ImageLoader.itemKind, (short) 10000).sprite != null) {
										if (this.orbFrames == 0) {
											this.extraFx.sprite.width = ResourceLoader.widthOf(this.extraFx.sprite.handle);
											// The frame height is a third of the sheet height, and
											// orbFrames is the sheet height divided by that.
											this.extraFx.sprite.height = ResourceLoader.heightOf(this.extraFx.sprite.handle) / 3;
											this.orbFrames = ResourceLoader.heightOf(this.extraFx.sprite.handle) / this.extraFx.sprite.height;
										} else if (this.fxFrameTable[this.chainRow][this.chainCol] < this.orbFrames) {
											gfx.drawRegion(this.extraFx.sprite, 0, this.extraFx.sprite.height * this.fxFrameTable[this.chainRow][this.chainCol],
													this.extraFx.sprite.width, this.extraFx.sprite.height, transform, px, py, anchor);
											drawPlain = 0;
										}
									}
								}
							}
						}
					}
				}
				// The plain image is drawn whenever no effect row replaced it, including passes
				// where a sheet is still loading or being measured.
				if (drawPlain != 0) {
					PartRenderer.draw(gfx, set.parts[offset[0]].image, px, py, transform, anchor);
				}
				// Eyes are a 5x5 cell: column layerSlot, row blinkState. Weapons 770 (and 769 when
				// zoom is above 1) add a 2 px strip on the facing side.
				if (!Game.frozen && showEyes && allowsFx(pose) && slot == 0 && this.layerSlot >= 0 && this.blinkState < 2) {
					gfx.drawRegion(UiUtil.eyeSheet, this.layerSlot * 5, this.blinkState * 5, 5, 5, eyeTransform, px + eyeOffsetX, py + 6 + this.layerDy, 0);
					if (this.weaponId == 770) {
						gfx.drawRegion(UiUtil.eyeSheet, this.layerSlot * 5 + 2, this.blinkState * 5, 2, 5, eyeTransform,
								px + eyeOffsetX + (this.facing == 0 ? -3 : 6), py + 6 + this.layerDy, 0);
					} else if (this.weaponId == 769 && Graphics.zoom > 1) {
						gfx.drawRegion(UiUtil.eyeSheet, this.layerSlot * 5 + 2, this.blinkState * 5, 2, 5, eyeTransform,
								px + eyeOffsetX + (this.facing == 0 ? -2 : 5), py + 6 + this.layerDy, 0);
					}
				}
			}
		}
		final short auraId;
		if ((auraId = this.pickHandAura()) >= 0) {
			// The aura sprite is created on the first call and shown from the next; returning here
			// skips only this draw.
			if (this.auraSprite == null) {
				this.auraSprite = new Sprite(auraId, this.fxFrames);
				return;
			}
			if (this.fxPaused == 0) {
				int ax = x + this.fxOffsetX;
				if (this.facing == 2) {
					ax = x - this.fxOffsetX;
				}
				this.auraSprite.draw(this.fxIndex, ax, y + this.fxOffsetY, this.facing, 3, gfx);
			}
		}
	}

	/**
	 * Poses 17, 18, 53, 58 and 59 suppress the aux effect and the eye overlay.
	 */
	private static boolean allowsFx(final int pose) {
		if (pose != 17 && pose != 18 && pose != 53 && pose != 58 && pose != 59) {
			return true;
		}
		return false;
	}

	/**
	 * A hand item listed in auraHandIds returns sprite 384 and sets its placement. fxIndex cycles
	 * through 4 frames, advancing on ticks divisible by 5 with a 5 in 6 chance.
	 */
	private short pickHandAura() {
		for (int idx = 0; idx < Player2.auraHandIds.length; ++idx) {
			if (this.handId == Player2.auraHandIds[idx]) {
				this.fxOffsetX = 3;
				this.fxOffsetY = -47;
				this.fxFrames = 4;
				this.fxPaused = 0;
				if (Game.animTick % 5 == 0 && MathUtil.random(6) != 0) {
					++this.fxIndex;
					if (this.fxIndex >= 4) {
						this.fxIndex = 0;
					}
				}
				return 384;
			}
		}
		return -1;
	}

	/**
	 * Hard-wired aux ids map to effect sheets 200 to 211; any other aux uses auxBaseId, which is
	 * -1 unless set elsewhere.
	 */
	private short getAuxFxId() {
		switch (this.auxId) {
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
			return this.auxBaseId;
		}
	}

	private short getHandFxId() {
		switch (this.handId) {
		case 719:
			return 301;
		case 748:
			return 300;
		case 756:
			return 302;
		default:
			return this.handBaseId;
		}
	}

	/**
	 * Also runs the beam state machine on each call. Stage 0 waits more than 400 calls and then
	 * has a 1 in 60 chance to start; stage 1 lasts 5 calls; stage 2 ends after more than 120 calls
	 * with a 1 in 30 chance per call. Any other stage value drops to 0.
	 */
	private short getWeaponFxId() {
		for (int idx = 0; idx < Player2.weaponAuraIds.length; ++idx) {
			if (this.weaponId == Player2.weaponAuraIds[idx]) {
				++this.phaseTimer;
				if (this.beamStage == 0) {
					if (this.phaseTimer > 400 && MathUtil.random(60) == 0) {
						this.beamStage = 1;
						this.phaseTimer = 0;
					}
				} else if (this.beamStage == 1) {
					if (this.phaseTimer > 4) {
						this.beamStage = 2;
						this.phaseTimer = 0;
					}
				} else if (this.beamStage != 2 || this.phaseTimer > 120 && MathUtil.random(30) == 0) {
					this.beamStage = 0;
					this.phaseTimer = 0;
				}
				return 303;
			}
		}
		return -1;
	}

	/**
	 * Maps a part number to the equipped id, applying the visibility flags, and returns the cached
	 * part set, or null for hidden or empty slots.
	 */
	private PartSet getPartSet(final int part) {
		PartSet set = null;
		short id = -1;
		switch (part) {
		case 0:
			id = this.weaponId;
			break;
		case 1:
			if (this.showHat) {
				id = this.hatId;
			}
			break;
		case 2:
			id = this.handId;
			break;
		case 3:
			// The face shows when canHold is set and either layerMode is 1 or the body item is not
			// in shieldIds.
			if (this.canHold && (this.layerMode == 1 || this.isNotShield())) {
				id = this.faceId;
			}
			break;
		case 4:
			// backMode 1 always hides the back, 0 shows it, and other values show it only with
			// specialArmor.
			if (this.backMode != 1 && (this.backMode == 0 || this.specialArmor)) {
				id = this.backId;
			}
			break;
		case 5:
			id = this.auxId;
			break;
		case 6:
			// The body shows only in layerMode 0; shield bodies also need canHold.
			if (this.isNotShield()) {
				if (this.layerMode == 0) {
					id = this.bodyId;
				}
				break;
			}
			if (this.canHold && this.layerMode == 0) {
				id = this.bodyId;
			}
			break;
		default:
			break;
		}
		if (id >= 0) {
			set = PartCache.get(id);
		}
		return set;
	}

	private boolean isNotShield() {
		for (int idx = 0; idx < Player2.shieldIds.length; ++idx) {
			if (this.bodyId == Player2.shieldIds[idx]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Draws one part at pose 0 with no mirroring, for single-item displays.
	 */
	public static void drawPart(final Graphics gfx, final int partId, final int slot, final int x, final int y, final int unused) {
		final int id = partId;
		PartSet found = null;
		if (id > -1) {
			found = PartCache.get((short) id);
		}
		final PartSet set = found;
		if (found != null && set.parts != null) {
			final int offY = Player2.partOffsets[0][slot][1];
			PartRenderer.draw(gfx, set.parts[Player2.partOffsets[0][slot][0]].image,
					x + Player2.partOffsets[0][slot][1] + set.parts[Player2.partOffsets[0][slot][0]].offsetX,
					y + offY + set.parts[Player2.partOffsets[0][slot][0]].offsetY, 0, 0);
		}
	}

	/**
	 * Shows weapon, aux and back only; the back is left out unless backMode is 0. The + 38 moves
	 * the pose-0 offsets, which reach about 40 px upward, onto the given point.
	 */
	public void drawPreview(final Graphics gfx, final int x, final int y, final int dir) {
		short back = -1;
		if (this.backMode == 0) {
			back = this.backId;
		}
		drawEquipPreview(gfx, this.weaponId, this.auxId, back, x, y + 38, dir);
	}

	/**
	 * Mirrors drawLayers at pose 0: any non-zero dir subtracts the x offsets and uses anchor 24,
	 * the same as the mirrored branch of drawLayers.
	 */
	public static void drawEquipPreview(final Graphics gfx, final short weapon, final short aux, final short back, final int x, final int y, final int dir) {
		for (int idx = 0; idx < 3; ++idx) {
			final int slot = Player2.offsetIdx[idx];
			PartSet set = null;
			if (idx == 0 && weapon >= 0) {
				set = PartCache.get(weapon);
			} else if (idx == 1 && aux >= 0) {
				set = PartCache.get(aux);
			} else if (idx == 2 && back >= 0) {
				set = PartCache.get(back);
			}
			if (set != null && set.parts != null) {
				if (dir == 0) {
					PartRenderer.draw(gfx, set.parts[Player2.partOffsets[0][slot][0]].image,
							x + Player2.partOffsets[0][slot][1] + set.parts[Player2.partOffsets[0][slot][0]].offsetX,
							y + Player2.partOffsets[0][slot][2] + set.parts[Player2.partOffsets[0][slot][0]].offsetY, dir, 0);
				} else {
					PartRenderer.draw(gfx, set.parts[Player2.partOffsets[0][slot][0]].image,
							x - Player2.partOffsets[0][slot][1] - set.parts[Player2.partOffsets[0][slot][0]].offsetX,
							y + Player2.partOffsets[0][slot][2] + set.parts[Player2.partOffsets[0][slot][0]].offsetY, dir, 24);
				}
			}
		}
	}

	public void onLeave() {
	}

	/**
	 * The shop entry always comes first; the quest entry appears only when relation entries
	 * involve this actor.
	 */
	public final void openNameMenu() {
		ObjectList list;
		(list = new ObjectList()).add(new MenuOption(this.shopName, 2, this));
		if (this.getPendingRequests().size() > 0) {
			list.add(new MenuOption(Strings.questLabel, 0, this));
		}
		Game.popupMenu.open(list, this.title, this.playerId, this.kind, false, 0, false);
	}

	/**
	 * Records the target before building the menu so the chosen action goes to it. Talk, trade,
	 * board and party or check entries depend on dialog state, game level, menu flag and which of
	 * the two actors has a statusEffect.
	 */
	public final void openPartyMenu() {
		GameScreen.lastMenuTarget = GameScreen.targetPlayer;
		final ObjectList list = new ObjectList();
		if (DialogState.talkIndex >= 0) {
			Game.playView.menuTalk.label = DialogState.talkLabel;
			list.add(Game.playView.menuTalk);
		}
		list.add(Game.playView.menuFollow);
		if (Game.level == 0) {
			list.add(Game.playView.menuTrade);
		}
		list.add(Game.playView.menuChat);
		list.add(Game.playView.menuGuard);
		list.add(Game.playView.menuInfo);
		if (GameScreen.menuFlag == 1) {
			list.add(Game.playView.menuBoard);
		}
		list.add(Game.playView.menuDrop);
		list.add(Game.playView.menuMount);
		if (this.statusEffect == null && GameScreen.localPlayer.statusEffect != null) {
			list.add(Game.playView.menuParty);
		}
		if (this.statusEffect != null && GameScreen.localPlayer.statusEffect == null) {
			list.add(Game.playView.menuCheck);
		}
		Game.popupMenu.open(list, 2, Strings.actionsTitle);
	}

	/**
	 * Collects the relation entries where this actor is leader or partner; onMenuAction and
	 * openNameMenu read it.
	 */
	private ObjectList getPendingRequests() {
		final ObjectList list = new ObjectList();
		for (int idx = 0; idx < World.relations.size(); ++idx) {
			NameTable entry;
			if ((entry = (NameTable) World.relations.get(idx)).leaderId == this.playerId || entry.partnerId == this.playerId) {
				list.add(entry);
			}
		}
		return list;
	}

	public MenuOption getNameTag() {
		return null;
	}

	/**
	 * Goes through setWeapon and setAuxItem rather than plain assignment so their effect caches
	 * reset, then refreshSprites recomputes the hand-driven state.
	 */
	public final void restoreEquipment() {
		this.setWeapon(this.prevWeaponId);
		this.handId = this.prevHandId;
		this.hatId = this.prevHatId;
		this.setAuxItem(this.prevAuxId);
		this.refreshSprites();
	}

	/**
	 * Reads face from index 0, back from 1 (0 meaning none), hand from 3 and hat from 5. The
	 * result is saved as the restore point before a running transform buff overrides it, so
	 * restoreEquipment returns to real gear.
	 */
	public final void setEquipment(final short[] ss) {
		this.faceId = ss[0];
		this.backId = ss[1];
		if (this.backId == 0) {
			this.backId = -1;
		}
		this.handId = ss[3];
		this.hatId = ss[5];
		this.prevWeaponId = this.weaponId;
		this.prevHandId = this.handId;
		this.prevHatId = this.hatId;
		this.prevAuxId = this.auxId;
		this.applyActiveItemEffect();
		final Player2 self = this;
		// classId 4 maps face ids to a stance, with 0 as the default. classId 2 maps some faces
		// and leaves stanceType unchanged for the rest.
		if (this.classId == 4) {
			switch (self.faceId) {
			case 6:
			case 227:
			case 463: {
				self.stanceType = 0;
				break;
			}
			case 177:
			case 246: {
				self.stanceType = 2;
				break;
			}
			case 182: {
				self.stanceType = 1;
				break;
			}
			case 262: {
				self.stanceType = 3;
				break;
			}
			case 467: {
				self.stanceType = 4;
				break;
			}
			default: {
				self.stanceType = 0;
				break;
			}
			}
		} else if (self.classId == 2) {
			switch (self.faceId) {
			case 5:
			case 225:
			case 244:
			case 260:
			case 461: {
				self.stanceType = 0;
				break;
			}
			case 183: {
				self.stanceType = 1;
				break;
			}
			case 465: {
				self.stanceType = 2;
				break;
			}
			default:
				break;
			}
		}
		this.refreshSprites();
	}

	/**
	 * Besides storing the id, it resets the beam sheet measurement, reloads the beam image, and
	 * picks eye overlay offsets per weapon. Separate tables apply at zoom 1 or below and above 1,
	 * and back item 460 or an unlisted weapon turns the eyes off.
	 */
	public final void setWeapon(final short weapon) {
		this.weaponId = weapon;
		this.weaponFxFrames = 0;
		final short fxId = this.getWeaponFxId();
		this.auxFx = null;
		if (fxId >= 0) {
			this.weaponFx = ImageLoader.load(fxId, ImageLoader.partKind, (short) 23000);
		}
		final Player2 self = this;
		if (this.backId != 460 && (self.weaponId == 0 || self.weaponId == 487 || self.weaponId == 488 || self.weaponId == 489 || self.weaponId == 573
				|| self.weaponId == 574 || self.weaponId == 575 || self.weaponId == 614 || self.weaponId == 769 || self.weaponId == 770
				|| self.weaponId == 768 || self.weaponId == 731)) {
			if (Graphics.zoom <= 1) {
				if (self.weaponId == 573) {
					self.layerDx = 3;
					self.layerDy = 0;
					self.layerSlot = 0;
				} else if (self.weaponId == 574) {
					self.layerDx = 1;
					self.layerDy = -1;
					self.layerSlot = 1;
				} else if (self.weaponId == 575) {
					self.layerDx = 1;
					self.layerDy = 0;
					self.layerSlot = 0;
				} else if (self.weaponId == 731 || self.weaponId == 614) {
					self.layerDx = 2;
					self.layerDy = -1;
					self.layerSlot = 2;
				} else if (self.weaponId == 768) {
					self.layerDx = 5;
					self.layerDy = -2;
					self.layerSlot = 3;
				} else if (self.weaponId == 769) {
					self.layerDx = 1;
					self.layerDy = -1;
					self.layerSlot = 4;
				} else if (self.weaponId == 770) {
					self.layerDx = 1;
					self.layerDy = 0;
					self.layerSlot = 0;
				} else {
					self.layerDx = 0;
					self.layerDy = 0;
					self.layerSlot = 0;
				}
			} else if (self.weaponId == 573) {
				self.layerDx = 2;
				self.layerDy = 0;
				self.layerSlot = 0;
			} else if (self.weaponId == 574) {
				self.layerDx = 0;
				self.layerDy = 0;
				self.layerSlot = 1;
			} else if (self.weaponId == 575) {
				self.layerDx = 0;
				self.layerDy = -1;
				self.layerSlot = 0;
			} else if (self.weaponId == 731 || self.weaponId == 614) {
				self.layerDx = 0;
				self.layerDy = -1;
				self.layerSlot = 2;
			} else if (self.weaponId == 768) {
				self.layerDx = 4;
				self.layerDy = -2;
				self.layerSlot = 3;
			} else if (self.weaponId == 769) {
				self.layerDx = 1;
				self.layerDy = -1;
				self.layerSlot = 4;
			} else if (self.weaponId == 770) {
				self.layerDx = 1;
				self.layerDy = -1;
				self.layerSlot = 0;
			} else {
				self.layerDx = 0;
				self.layerDy = 0;
				self.layerSlot = 0;
			}
		} else {
			self.layerSlot = -1;
		}
	}

	/**
	 * Resetting fxFrameCount makes drawLayers re-measure the new aux sheet before drawing it.
	 */
	public final void setAuxItem(final short aux) {
		this.fxFrameCount = 0;
		this.auxId = aux;
		final short fxId = this.getAuxFxId();
		this.auxFx = null;
		if (fxId >= 0) {
			this.auxFx = ImageLoader.load(fxId, ImageLoader.partKind, (short) 23000);
		}
	}

	/**
	 * Recomputes hand-driven visuals: aura sprite, special mode, hand effect and, for kind 0 only,
	 * bodyLift, bodyHeight and specialArmor.
	 */
	public final void refreshSprites() {
		this.auraSprite = null;
		this.specialMode = -1;
		this.auraFrames = 0;
		this.handFx = null;
		int special = 0;
		for (int idx = 0; idx < Player2.specialIds.length; ++idx) {
			if (this.handId == Player2.specialIds[idx]) {
				special = 1;
			}
		}
		if (this.kind == 0) {
			this.specialArmor = false;
			if (special != 0) {
				this.bodyLift = -6;
				this.bodyHeight = 62;
				if (this.handId == 748) {
					this.specialArmor = true;
				}
				short auraId;
				// Hand item 798 gets its aura sprite here; other aura hands create it lazily in
				// drawLayers.
				if (this.handId == 798 && (auraId = this.pickHandAura()) >= 0) {
					this.auraSprite = new Sprite(auraId, this.fxFrames);
				}
			} else {
				this.bodyLift = 0;
				this.bodyHeight = 52;
			}
			if (this.handId == 810 || this.handId == 813) {
				this.specialMode = 1;
			}
			final short fxId;
			if ((fxId = this.getHandFxId()) != -1) {
				this.handFx = ImageLoader.load(fxId, ImageLoader.partKind, (short) 23000);
			}
		}
	}

	/**
	 * Sets weapon, hand, hat and face in that array order without calling refreshSprites or taking
	 * a restore snapshot.
	 */
	public final void setEquipmentSubset(final short[] ss) {
		this.setWeapon(ss[0]);
		this.handId = ss[1];
		this.hatId = ss[2];
		this.faceId = ss[3];
	}

	/**
	 * The first unfinished transforming buff wins; its look replaces weapon, hand and hat and
	 * clears the aux item.
	 */
	public final void applyActiveItemEffect() {
		for (int idx = 0; idx < this.buffs.size(); ++idx) {
			final BuffEffect buff = (BuffEffect) this.buffs.get(idx);
			if (buff.transforms && !buff.finished) {
				this.setWeapon(buff.weaponId);
				this.handId = buff.handId;
				this.hatId = buff.hatId;
				this.setAuxItem((short) (-1));
				return;
			}
		}
	}

	/**
	 * Partial update: negative entries keep the current value. -2 at index 1 clears both back and
	 * aux; index 6 is the weapon and index 7 the aux.
	 */
	public final void updateEquipment(final short[] ss) {
		if (ss[0] >= 0) {
			this.faceId = ss[0];
		}
		if (ss[1] == -2) {
			this.backId = -1;
		} else if (ss[1] >= 0) {
			this.backId = ss[1];
			if (this.backId == 0) {
				this.backId = -1;
			}
		}
		if (ss[3] >= 0) {
			this.handId = ss[3];
		}
		if (ss[5] >= 0) {
			this.hatId = ss[5];
		}
		if (ss[1] == -2) {
			this.setAuxItem((short) (-1));
		} else if (ss[7] >= 0) {
			this.setAuxItem(ss[7]);
		}
		if (ss[6] >= 0) {
			this.setWeapon(ss[6]);
		}
	}

	public void onSpawned() {
	}

	public void onHit(final int damage) {
	}

	public void onStateChange(final byte state) {
	}

	public final void setSpeed(final int speedX, final int speedY) {
		this.moveSpeed = speedX;
		this.runSpeed = speedY;
	}

	public final void onEvent(final byte ev) {
		// Event 2 snaps an actor within 100 px of a map edge onto that edge, keeping its old x as
		// the target.
		if (ev == 2) {
			if (this.posX < 100) {
				this.targetX = this.posX;
				this.posX = 0;
			} else if (this.posX > Game.tileMap.width - 100) {
				this.targetX = this.posX;
				this.posX = Game.tileMap.width;
			}
		} else if (ev == 1) {
			this.knockedBack = true;
			// Event 1 knocks the actor back for 6 animation ticks, counted down in
			// updateAnimation.
			this.deathFrames = 6;
			if (GameScreen.showAllNames) {
				GameScreen.addEffect((short) 32, 0, this.posX, this.posY, this.playerId, this.kind, (byte) this.facing, null);
			}
		} else if (ev == 3) {
			// Event 3 finds this map's row in the event table. The value comes from column 3, or
			// from the last pet's x plus column 5 times a spacing of 40, 20 above 6 pets, or 5
			// above 10. With 8 pets, column 5 = 2 and the last pet at 300 give 340.
			int value = 0;
			int found = -1;
			for (int idx = 0; idx < MapInfo.eventTable.length; ++idx) {
				if (MapInfo.eventTable[idx][0] == Game.tileMap.mapId) {
					value = MapInfo.eventTable[idx][3];
					found = idx;
					break;
				}
			}
			if (found == -1) {
				return;
			}
			if (GameScreen.pets.size() > 0) {
				int spacing = 40;
				if (GameScreen.pets.size() > 6) {
					spacing = 20;
				}
				if (GameScreen.pets.size() > 10) {
					spacing = 5;
				}
				if (GameScreen.pets.size() > 0) {
					final Player2 last = (Drop) GameScreen.pets.get(GameScreen.pets.size() - 1);
					if (found != -1) {
						value = last.posX + MapInfo.eventTable[found][5] * spacing;
					}
				}
			}
			this.onMapEvent((byte) MapInfo.eventTable[found][2], value, MapInfo.eventTable[found][4]);
		}
	}

	/**
	 * Main per-tick animation step. It tracks idle time, picks the pose for moveState, updates
	 * facing, then for non-scripted states runs the jump, restores canHold and showHat, and counts
	 * down knockback.
	 */
	public final void updateAnimation() {
		++this.frameIndex;
		if (this.moveState != 0) {
			this.idleCounter = 0;
		} else if (this.idleCounter < 100) {
			++this.idleCounter;
		}
		switch (this.moveState) {
		case 0: {
			this.playIdle();
			break;
		}
		case 1: {
			int[] walk = this.walkFrames;
			if (this.isRiding() && this.mount != null) {
				walk = this.idleFrames;
			} else if (Game.animTick % 3 == 0) {
				// Ghosts leave footprints on tiles that read 0, and auraLevel 5 leaves effect 157,
				// both every third tick; emoteTick is wrapped after it passes 100.
				if (Game.tileMap.tileAt(this.posX, this.posY) == 0 && this.ghost) {
					GameScreen.addFootprint((byte) 0, this.posX, this.posY, this.facing, this.emoteTick++);
				}
				if (this.auraLevel == 5) {
					final int px = this.posX;
					final int py = this.posY + 4;
					final int dir = this.facing;
					++this.emoteTick;
					GameScreen.addEffectAt((short) 157, px, py, dir);
				}
				if (this.emoteTick > 100) {
					this.emoteTick = 0;
				}
			}
			if (this.frameIndex > walk.length - 1) {
				this.frameIndex = 0;
			}
			// holdFrame keeps the walk state even when the actor has stopped.
			if (this.velX == 0 && this.velY == 0 && this.pathNodes == null && !this.holdFrame) {
				this.moveState = 0;
				this.frameIndex = 0;
			}
			this.currentFrame = walk[this.frameIndex];
			break;
		}
		case 2: {
			this.updateScripted();
			break;
		}
		case 3: {
			this.resetToIdle();
			break;
		}
		// Dying skips the facing update and the flag restores below.
		case 4: {
			this.currentFrame = 38;
			this.updateJump();
			return;
		}
		case 5: {
			this.currentFrame = 60;
			break;
		}
		default:
			break;
		}
		this.updateFacing();
		if (this.moveState != 2) {
			this.updateJump();
			// canHold and showHat are turned back on every tick, so clearing them hides the parts
			// for one tick at a time.
			if (!this.canHold) {
				this.canHold = true;
			}
			if (!this.showHat) {
				this.showHat = true;
			}
			if (this.knockedBack) {
				if (this.deathFrames > 0) {
					--this.deathFrames;
					return;
				}
				this.knockedBack = false;
			}
		}
	}

	public void playIdle() {
		if (this.frameIndex > this.idleFrames.length - 1) {
			this.frameIndex = 0;
		}
		this.currentFrame = this.idleFrames[this.frameIndex];
	}

	/**
	 * Advances frameIndex against frameSeqs; wrapping ends one-shot states 2 and 3 and stops the
	 * actor. With flag set, idle uses restFrames when present; without it, riding plus walking
	 * uses the idle sequence length.
	 */
	public final void advanceFrame(final boolean flag) {
		++this.frameIndex;
		if (this.frameSeqs == null) {
			return;
		}
		int state = this.moveState;
		if (this.isRiding() && this.mount != null && this.moveState == 1) {
			state = 0;
		}
		int wrap = 0;
		if (flag) {
			if (this.hasRestFrames && this.moveState == 0) {
				if (this.frameIndex > this.restFrames.length - 1) {
					wrap = 1;
				}
			} else if (this.frameIndex > this.frameSeqs[this.moveState].length - 1) {
				wrap = 1;
			}
		} else if (this.frameIndex > this.frameSeqs[state].length - 1) {
			wrap = 1;
		}
		if (wrap != 0) {
			this.frameIndex = 0;
			if (this.moveState == 3 || this.moveState == 2) {
				this.moveState = 0;
				this.velX = 0;
				this.velY = 0;
			}
		}
		if (this.moveState == 1 && this.velX == 0 && this.velY == 0) {
			this.moveState = 0;
			this.frameIndex = 0;
		}
		if (this.cooldown > 0) {
			--this.cooldown;
		}
	}

	/**
	 * Plays the speech script frame by frame. It gives up when the script ends or after 200 ticks,
	 * and every third such end for the local player resyncs its position with the server.
	 */
	public void updateScripted() {
		if (this.speech != null) {
			++this.waitTimer;
			int next;
			if ((next = this.speech.nextFrame()) == -1 || this.waitTimer >= 200) {
				if (GameScreen.localPlayer != null && this == GameScreen.localPlayer) {
					++this.noResponse;
					if (this.noResponse >= 3) {
						Battle.instance().reportPosition((short) this.posX, (short) this.posY);
						this.noResponse = 0;
					}
				}
				this.speech = null;
				this.moveState = 0;
				this.resetMove();
				this.waitTimer = 0;
				return;
			}
			this.currentFrame = next;
		}
	}

	/**
	 * For vertical moves facing follows the target's x side; horizontal moveDir 0 and 2 then force
	 * facing 0 and 2.
	 */
	public final void updateFacing() {
		if (this.moveDir == 1 || this.moveDir == 2) {
			if (this.targetX > this.posX) {
				this.facing = 2;
			} else if (this.targetX < this.posX) {
				this.facing = 0;
			}
		}
		if (this.moveDir == 0 && this.facing == 2) {
			this.facing = 0;
		} else if (this.moveDir == 2 && this.facing == 0) {
			this.facing = 2;
		}
	}

	public void resetToIdle() {
		this.moveState = 0;
	}

	/**
	 * Derives the rank icon from relations, where tier 3 wins over 1 and 1 over 2. For example,
	 * leading a rank 1 entry then a rank 0 entry gives 2 and then 1; the scan stops once it
	 * reaches 3.
	 */
	public final void computeBadgeTier() {
		this.rankTier = 0;
		for (int idx = 0; idx < World.relations.size(); ++idx) {
			NameTable entry;
			if ((entry = (NameTable) World.relations.get(idx)).leaderId == this.playerId) {
				if (this.rankTier == 0) {
					if (entry.rank == 0) {
						this.rankTier = 1;
					}
					if (entry.rank == 1) {
						this.rankTier = 2;
					}
					if (entry.rank == 2) {
						this.rankTier = 3;
					}
				} else if (this.rankTier == 1) {
					if (entry.rank == 2) {
						this.rankTier = 3;
					}
				} else if (this.rankTier == 2) {
					if (entry.rank == 0) {
						this.rankTier = 1;
					}
					if (entry.rank == 2) {
						this.rankTier = 3;
					}
				}
			} else if (entry.partnerId == this.playerId && this.rankTier == 0) {
				this.rankTier = 2;
			}
			if (this.rankTier == 3) {
				return;
			}
		}
	}

	/**
	 * Blink cycle of 8 ticks: at counter 1 the eyes are open (state 0), 2 to 5 closed (state 1), 6
	 * and 7 open, then hidden for a random wait of 50 to 100 ticks, or 20 to 70 for classId 4. A
	 * resting local player keeps state 1.
	 */
	public final void updateBlink() {
		if (this == GameScreen.localPlayer && World.resting) {
			this.blinkState = 1;
			return;
		}
		if (this.blinkState < 2) {
			++this.blinkCounter;
			if (this.blinkCounter > 1 && this.blinkCounter < 6) {
				this.blinkState = 1;
			} else {
				this.blinkState = 0;
			}
			if (this.blinkCounter >= 8) {
				this.blinkCounter = 0;
				this.blinkState = 2;
				if (this.classId != 4) {
					this.randomWait = MathUtil.randomBetween(50, 100);
				} else {
					this.randomWait = MathUtil.randomBetween(20, 70);
				}
			}
		} else {
			++this.blinkCounter;
			if (this.blinkCounter >= this.randomWait) {
				this.blinkCounter = 0;
				this.blinkState = 0;
			}
		}
	}

	/**
	 * A buff with the same buffId replaces the old one rather than stacking.
	 */
	public void addBuff(final BuffEffect buff) {
		for (int idx = 0; idx < this.buffs.size(); ++idx) {
			BuffEffect old;
			if ((old = (BuffEffect) this.buffs.get(idx)).buffId == buff.buffId) {
				this.buffs.removeAt(idx);
				--idx;
			}
		}
		buff.attach(this);
		this.buffs.add(buff);
	}

	/**
	 * Rebuilds the static trait table, shared by all instances, from the first trait table row
	 * plus a random offset per value; the table has room for 3 rows of 2 values.
	 */
	public final void initRandomTraits() {
		this.ownedSkills = new short[] { 21, 34, 38 };
		Player2.randomTraits = new int[3][];
		this.seed = MathUtil.random(70);
		for (int idx = 0; idx < NpcData.traitTable[0].length; ++idx) {
			Player2.randomTraits[idx] = new int[2];
			for (int j = 0; j < NpcData.traitTable[0][idx].length; ++j) {
				Player2.randomTraits[idx][j] = NpcData.traitTable[0][idx][j] + MathUtil.randomOffset(2);
			}
		}
	}

	public int getTeamType() {
		return 1;
	}

	/**
	 * An existing effect with the same id and a higher level blocks the new one; otherwise the old
	 * one is replaced.
	 */
	public final void addSpellEffect(final short id, final short value) {
		int idx = 0;
		while (idx < this.spellEffects.size()) {
			SpellEffect spell;
			if ((spell = (SpellEffect) this.spellEffects.get(idx)).effectId != id) {
				++idx;
				continue;
			}
			if (spell.level() > value) {
				return;
			}
			this.spellEffects.remove(spell);
			break;
		}
		final Entity added = new SpellEffect(this, id, value);
		this.spellEffects.add(added);
		if (added.effectId == 15) {
			this.arrangeSpellEffects();
		}
	}

	/**
	 * While returnTimer is 0 the target becomes home. Within moveSpeed on both axes the actor
	 * stops in place, unless it is scripted, resetting or dying.
	 */
	public final void returnHome() {
		if (this.returnTimer == 0) {
			this.targetX = this.homeX;
			this.targetY = this.homeY;
		}
		if (this.posX == this.targetX && this.posY == this.targetY) {
			return;
		}
		if (MathUtil.abs(this.posX - this.targetX) <= this.moveSpeed && MathUtil.abs(this.posY - this.targetY) <= this.moveSpeed) {
			if (this.moveState != 2 && this.moveState != 3 && this.moveState != 4) {
				this.targetX = this.posX;
				this.targetY = this.posY;
				this.velX = 0;
				this.velY = 0;
				this.moveState = 0;
			}
			return;
		}
		this.updateTargetMovement();
	}

	public void onMapEvent(final byte type, final int x, final int y) {
	}

	public final boolean canTrade() {
		if (this.tradeFlag != 2 && this.tradeFlag != 3) {
			return true;
		}
		return false;
	}

	public int getTypeId() {
		return -1;
	}

	/**
	 * Example: a text width of 51 gives 59, rounded up to an even 60, giving a panel of 66 that is
	 * raised to the minimum 74.
	 */
	public final void measureName() {
		this.nameWidthPx = Fonts.nameFont.width(this.displayName) + 8;
		this.nameWidthPx += this.nameWidthPx % 2;
		this.nameWidth = this.nameWidthPx + 6;
		if (this.nameWidth < 74) {
			this.nameWidth = 74;
		}
	}

	/**
	 * Riding counts on map type 4, with a non-zero rideState, in the ride view, or on map types 5
	 * and 8 unless mounts are hidden.
	 */
	private boolean isRiding() {
		if (MapInfo.mapType != 4 && this.rideState == 0 && Game.activeView != Game.rideView
				&& (MapInfo.mountsHidden || MapInfo.mapType != 5 && MapInfo.mapType != 8)) {
			return false;
		}
		return true;
	}

	/**
	 * Wraps a buff visual as an action on this actor alone, carrying its current hp, and hands it
	 * to queueEvent, which has an empty body in this class.
	 */
	public void addBuffFx(final byte type, final short skill, final short value) {
		final ObjectList targets = new ObjectList();
		DamageInfo info;
		(info = new DamageInfo(this.playerId, this.kind)).set(0, this.hp, 0);
		targets.add(info);
		MapCell action;
		(action = new MapCell((short) -1, skill)).setAction(type, skill, value);
		this.queueEvent(action, targets);
	}

	/**
	 * Unlike findPlayer, this returns the first kind 10 match even when it is dead.
	 */
	public static Player2 findByCharId(final short id) {
		for (int idx = 0; idx < GameScreen.players.size(); ++idx) {
			Player2 p;
			if ((p = (Player2) GameScreen.players.get(idx)).kind == 10 && p.charId == id) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Teleports and clears the target, jump and animation so no movement carries over.
	 */
	public final void setPosition(final int x, final int y) {
		this.posX = x;
		this.posY = y;
		this.targetX = x;
		this.targetY = y;
		this.jumpHeight = 0;
		this.moveState = 0;
		this.frameIndex = 0;
	}

	public final void fetchSyncPosition() {
		SyncPoint point;
		if ((point = GameScreen.findSyncPoint(this.playerId, this.kind)) != null) {
			this.spawnX = point.x;
			this.spawnY = point.y;
		}
	}

	/**
	 * Corrections larger than 48 px teleport the actor with effect 56; smaller ones are dropped.
	 * Both cases clear the pending point.
	 */
	public final void applySyncPosition() {
		if (this.spawnX >= 0 && this.spawnY >= 0) {
			if (distanceBetween(this.posX, this.posY, this.spawnX, this.spawnY) > 48) {
				GameScreen.addEffect((short) 56, 0, this.posX, this.posY, this.playerId, this.kind, (byte) this.moveDir, this);
				this.targetX = this.spawnX;
				this.targetY = this.spawnY;
				this.posX = this.spawnX;
				this.posY = this.spawnY;
			}
			this.spawnX = -1;
			this.spawnY = -1;
		}
	}

	/**
	 * Always installs an effect with id 3 and the given duration, after removing existing id 3
	 * entries.
	 */
	public final void addSkillEffect(final short id, final int duration) {
		for (int idx = 0; idx < this.skillEffects.size(); ++idx) {
			SkillEffect eff;
			if ((eff = (SkillEffect) this.skillEffects.get(idx)) != null && eff.effectId == 3) {
				this.skillEffects.removeAt(idx);
			}
		}
		final SkillEffect added = new SkillEffect((short) 3, duration);
		this.skillEffects.add(added);
	}

	public final void replaceSkillEffect(final short id, final int duration, final byte argA, final byte argB) {
		for (int idx = 0; idx < this.skillEffects.size(); ++idx) {
			SkillEffect eff;
			if ((eff = (SkillEffect) this.skillEffects.get(idx)) != null && eff.effectId == id) {
				this.skillEffects.removeAt(idx);
			}
		}
		final SkillEffect added = new SkillEffect(id, duration, argA, argB);
		this.skillEffects.add(added);
	}

	public final void removeSkillEffect(final short id) {
		for (int idx = 0; idx < this.skillEffects.size(); ++idx) {
			SkillEffect eff;
			if ((eff = (SkillEffect) this.skillEffects.get(idx)) != null && eff.effectId == id) {
				this.skillEffects.removeAt(idx);
			}
		}
	}

	public void onSkillUsed(final short skill, final short target, final byte type) {
	}

	public void onRemoved() {
	}

	public void onIdleTimeout() {
	}

	public void onReset() {
	}

	public void handleMessage(final Message msg) {
	}

	/**
	 * Only -1 or ids of 300 and up replace handBaseId; the frame count is reset and the sheet
	 * reloaded either way.
	 */
	public final void setHandFx(final short id) {
		if (id == -1 || id >= 300) {
			this.handBaseId = id;
		}
		this.auraFrames = 0;
		final short fxId;
		if ((fxId = this.getHandFxId()) != -1) {
			this.handFx = ImageLoader.load(fxId, ImageLoader.partKind, (short) 23000);
		}
	}

	public final void setAltFx(final short altId) {
		if (altId == -1 || altId >= 300) {
			this.altBaseId = altId;
		}
		this.ringFrames = 0;
		final short fxId;
		if ((fxId = this.altBaseId) != -1) {
			this.altFx = ImageLoader.load(fxId, ImageLoader.partKind, (short) 23000);
		}
	}

	public final void setExtraFx(final short extraId) {
		if (extraId == -1 || extraId >= 300) {
			this.extraBaseId = extraId;
		}
		this.orbFrames = 0;
		final short fxId;
		if ((fxId = this.extraBaseId) != -1) {
			this.extraFx = ImageLoader.load(fxId, ImageLoader.partKind, (short) 23000);
		}
	}

	public boolean isBlocking() {
		return false;
	}

	private void arrangeSpellEffects() {
		// An empty list returns early without allocating.
		if (this.spellEffects.size() == 0) {
			return;
		}
		final ObjectList list = new ObjectList();
		for (int idx = 0; idx < this.spellEffects.size(); ++idx) {
			final SpellEffect spell = (SpellEffect) this.spellEffects.get(idx);
			if (spell.effectId == 15) {
				list.add(spell);
			}
		}
		// Offsets go to the first two effects of id 15 (-7 and +7 px) when at least two
		// effects of id 15 exist. A single one is centred.
		if (list.size() >= 2) {
			final SpellEffect first = (SpellEffect) list.get(0);
			first.setOffset(-7);
			final SpellEffect second = (SpellEffect) list.get(1);
			second.setOffset(7);
		} else if (list.size() > 0) {
			final SpellEffect only = (SpellEffect) list.get(0);
			only.setOffset(0);
		}
	}

	/**
	 * Releases the shared tables and images; initStaticTables must run again before any instance
	 * is drawn.
	 */
	public static void clears() {
		Player2.cachedNames = null;
		Player2.cacheIndex = 0;
		Player2.shadowImage = null;
		Player2.shadowImage2 = null;
		Player2.shadowImage3 = null;
		Player2.randomTraits = null;
		Player2.partOffsets = null;
		Player2.partBytes = null;
		Player2.partSprites = null;
		Player2.spawnFlag = 0;
		Player2.auraHandIds = null;
		Player2.weaponAuraIds = null;
		Player2.shieldIds = null;
		Player2.offsetIdx = null;
		Player2.specialIds = null;
	}
}
