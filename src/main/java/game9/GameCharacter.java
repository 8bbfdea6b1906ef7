/*
 * Holds the state of one character on the map, player or not, and drives its per-tick movement,
 * animation and layered drawing. Each tick update() advances timers, position, the speech bubble,
 * buffs, blinking, special effects, the mount bob, the sliding hp display and the attached effect
 * lists, while updateAnimation, updateMonsterAnim or updateWander pick the frame from the state
 * field. drawAll paints in a fixed order: target marker, shadow or mount back, buff and aura
 * layers, then the figure, which drawParts builds from up to seven equipment parts placed by the
 * static per-pose offset table. Equipment setters drop cached overlay images and frame counts, so
 * the next drawParts call measures them again. The static tables are built by cinitclone at class
 * load and emptied by clears().
 */
package game9;

public class GameCharacter extends BaseHandler {
    public String guildName = "";
    public String displayName = "";
    /**
     * Text queued for the bubble; updateSpeech passes it to say on the next tick and then sets it
     * back to null, so each value is shown once.
     */
    public String pendingSpeech = null;
    public String talkText = "";
    public static String[] nameTable;
    public static int nameCount;
    public short serverId;
    public short serverIdAlt;
    public short mountId;
    public short actionSkillId;
    /**
     * Frame rows indexed by state; updateMonsterAnim wraps animTick at the length of the row for
     * the current state.
     */
    public int[][] animFrames;
    /**
     * When customIdle is set and state is 0, updateMonsterAnim uses this array's length, not the
     * state-0 row of animFrames, to decide when the idle loop wraps.
     */
    public int[] riderFrames;
    public short[] pathPoints;
    public int[] bonusSkills;
    public SlotInfo[] equipSlots;
    public byte kind;
    /**
     * Equipment part ids; -1 means nothing in that slot, because partFor and drawPreviewParts only
     * look up ids that are zero or more.
     */
    public short weaponId = -1;
    public short helmetId = -1;
    public short shieldId = -1;
    public short cosmeticId = -1;
    public short accessoryId = -1;
    public short wearId = -1;
    public short ringId = -1;
    /**
     * Snapshot of the equipped look taken by setEquip before applyMorph runs; restoreLook writes
     * these back when a morph buff ends or the character revives.
     */
    private short prevWeaponId = -1;
    private short prevHelmetId = -1;
    private short prevShieldId = -1;
    private short prevAccessoryId = -1;
    public int posX;
    public int posY;
    private int respawnX;
    private int respawnY;
    /**
     * Subtracted from posX to get the x at which drawAll paints shadow, figure and effects.
     */
    public int hitRadius;
    /**
     * Pixels the figure is lifted above posY; updateJump shrinks it to 0, and drawName,
     * drawHeadIcons and drawHpBar move up by the same amount.
     */
    public int jumpHeight;
    public int jumpBase;
    public int bounce;
    /**
     * Mount bob in tenths of a pixel; updateMountBob adds gravity to it every tick and keeps it
     * swinging between about -50 and 0.
     */
    public int jumpVelocity;
    public int gravity;
    public int velX;
    public int velY;
    public int halfWidth;
    public int heightOffset;
    /**
     * Pixels moved per tick by the step methods, and also the distance at which a target counts as
     * reached.
     */
    public int moveRange;
    public int moveRangeY;
    public int frameLimit;
    public int shakeAmount;
    public int frame;
    /**
     * Pose forced onto the next draws; drawParts uses it for two calls and then resets it to -1.
     * update sets it to 7 when poisonTimer runs out.
     */
    public int forcedFrame = -1;
    public int targetX;
    public int targetY;
    public int lastTargetX;
    public int lastTargetY;
    public int spawnX;
    public int spawnY;
    /**
     * Only its sign is read: below zero the wander target lies to the right and the character
     * leaves past the right edge, above zero it leaves past the left.
     */
    public int facingDir;
    public int power;
    public int agility;
    public int defense;
    public int accuracy;
    public int evasion;
    public int pushX;
    public int critical;
    public int resist;
    /**
     * Width of the info panel box; measureName sets it to the name width plus 6, never below 74.
     */
    private int nameBoxWidth = 60;
    public int nameWidth;
    /**
     * Counts down by one per update while zero or more, so it stops at -1; returnHome restores the
     * last target only on the tick it reads exactly 0.
     */
    public int retreatTimer = 0;
    private int idleCounter;
    public int debugNumber;
    public int killCount = 0;
    public int pkPenalty;
    public int scoreRed;
    public int scoreBlue;
    public int shadowOffsetY = 0;
    private int weaponFxTicks;
    public int hpRatio = 50;
    /**
     * Knockdown arc: start point, height, horizontal speed and vertical step, set by knockDown and
     * advanced by updateKnockback while state is 4.
     */
    public int knockStartX;
    public int knockStartY;
    public int knockHeight;
    public int knockVelX;
    public int knockStep;
    public int hpCurrent;
    /**
     * Hp value shown on bars; it follows hpCurrent down with a delay (see update) and jumps
     * straight up to it when hp rises.
     */
    public int hpDisplay;
    public int prevHp;
    public int maxHp;
    public int maxHpBase;
    public int level;
    public int experience;
    public int experienceMax;
    public int potential;
    public int fame;
    public int rebirthLevel;
    public int gold;
    /**
     * -1 means no tier; values 0 to 99 make drawName reserve room for a tier icon and drawTierIcon
     * pick its cell.
     */
    public int tier = -1;
    /**
     * Animation state read by updateAnimation: 0 idle frames, 1 walk frames, 2 frames from the
     * script, 3 endAction, 4 knocked down with frame 38, 5 fixed frame 60.
     */
    public int state;
    /**
     * Axis and sign of travel set by the step methods: 0 is -x, 1 is -y, 2 is +x, 3 is +y.
     */
    public int moveDirection;
    /**
     * Either 0 or 2; 2 mirrors parts, shadow offset, eyes and auras when drawn.
     */
    public int facing;
    public int targetIndex;
    /**
     * Block counter for onBlocked; once it reaches 10 it jumps to 25 and then counts down on later
     * calls before blocks count again.
     */
    private int pauseTimer = 0;
    public int charmPoints;
    public int questState = 0;
    public int idleSeed;
    public int stunTimer;
    public int hitTimer;
    public int poisonTimer;
    /**
     * Ticks spent in state 0, capped at 100 and reset by any other state; drawFigure shows the
     * aura from 40 on and makes it flicker from 35 to 39.
     */
    private int crouchCounter = 0;
    public int fadeTimer;
    public int animTick;
    public int nameYOffset = 30;
    /**
     * While positive, update counts it down, snaps the position to the target when it reaches 1
     * and clears isDying when it reaches 0.
     */
    private int waitTimer = 0;
    /**
     * Seconds the head icon stays; updateSafeTimer clears it once that many whole seconds have
     * passed since safeStartTime.
     */
    public int safeTimer;
    public long safeStartTime = 0L;
    public long lastClock = 0L;
    public Attribute skillBook;
    public GameCharacter parent;
    public Caption labelRef;
    public static GameImage shadowImage;
    private static GameImage shadowImage2;
    private static GameImage shadowImage3;
    public AttrTable inventoryAttr = new AttrTable();
    public Bubble speechBubble;
    public ChatAction chatTarget = null;
    public Dialog4 script;
    public byte statusFlags;
    private byte stepCounter;
    public byte nameColor;
    /**
     * Number of stars drawn under the name; any value above 0 also moves the hp bar down by 4
     * pixels.
     */
    public byte auraLevel = 0;
    public byte sortKey = -1;
    /**
     * Vertical shift added to rows 0, 4 and 5 in drawParts and the trigger for the extra aura
     * strip; refreshHelmet sets it to -6 for helmets listed in layerIgnore.
     */
    public byte effectOffset = 0;
    public byte nameTagStyle;
    public byte job;
    public byte charType;
    public byte gender;
    public byte country;
    public byte titleIcon = -1;
    public byte guildRank = -1;
    public byte tradeState;
    public byte teamIcon;
    public byte moveType;
    public byte hairStyle = 0;
    public byte faceStyle = 0;
    public byte vehicleType;
    public byte pose;
    public byte statusIconId;
    public byte cloakMode = 0;
    public byte appearanceMode;
    public byte emotion;
    public byte nameOutline = 0;
    public byte talkMode = 0;
    public byte cosmeticMode = 0;
    public byte wingType = 0;
    public byte petState = 0;
    /**
     * Eye overlay placement chosen by setWeapon: x shift, y shift and column in the eye image; a
     * layerIndex of -1 turns the eye overlay off.
     */
    private byte layerShift;
    private byte layerX2;
    private byte layerIndex;
    /**
     * Selects the aura animations in layerImages: values 1 to 4 use one back and one front layer,
     * 5 stacks three back layers; 4 and above also keep the aura visible in drawFigure.
     */
    public byte fightLevel = 0;
    public byte flagIcon = -1;
    public byte teamFlag = -1;
    /**
     * When 1, update spawns trail auras under the character; refreshHelmet resets it to -1 and
     * sets 1 only for helmets 810 and 813.
     */
    public byte trailType = -1;
    public long lastActionTime;
    public long deathTimer;
    /**
     * Flipped by onBlocked; stepToTarget closes the x gap first when it is set and the y gap first
     * when it is clear, so a blocked walker tries the other axis.
     */
    private boolean facingFlip;
    public boolean isDying;
    public boolean canAttack = true;
    public boolean hidden = false;
    public boolean canWalk = true;
    public boolean customIdle = false;
    public boolean frozen = false;
    public boolean isDead = false;
    /**
     * Set by refreshHelmet only for helmet 748 on characters of type 0; with cloakMode 0 it hides
     * row 5 or row 4 in drawParts and lets partFor show wearId.
     */
    private boolean hasTitle = false;
    public boolean deathDone = false;
    public boolean offscreen = false;
    public boolean pinned = false;
    public boolean active = false;
    public boolean marked = false;
    public boolean visibleInMap;
    public boolean autoWalk;
    public short[] movePath;
    public short[] specialSkillIds;
    public ObjectList vecSkillFires = new ObjectList("Mainobject.vecSkillFires");
    public ObjectList vecEffBuff = new ObjectList("Mainobject.vecEffBuff");
    public ObjectList vecEffSpec = new ObjectList("Mainobject.vecEffspec");
    public ObjectList vecTrade = new ObjectList("Mainobject.vecTrade");
    /**
     * Short-lived Actor2 effects (trails) owned by this character; update advances and drops
     * finished ones, drawAuras paints those whose layer matches.
     */
    private ObjectList vecEffFas = new ObjectList("Mainobject.veceffFas");
    public byte comboCount = 0;
    public int comboTimer = 0;
    public int comboDamage = 0;
    public long comboTime = 0L;
    public int comboIndex = 0;
    public static int[][] skillLevels;
    public PartyInfo context;
    public Layer mount;
    /**
     * Timed overlays; an entry of kind 2 makes drawFigure skip the body, and add methods replace
     * an existing entry with the same id.
     */
    public ObjectList vecTimedEffects = new ObjectList();
    /**
     * App.tick of the last party-icon frame step and the frame shown, used by drawPartyIcon to
     * animate the icon strip.
     */
    private int iconTick = 0;
    private int iconFrame = 0;
    /**
     * Facing passed to the mount; update copies facing into it except in states 2 and 4, so the
     * mount keeps its direction during a cast or knockdown.
     */
    private int mountFacing = 0;
    public int vehicleTimer = 0;
    private int auraCooldown = 0;
    private int jumpSpeed;
    /**
     * Indexed [pose][row]: {index into the part's image list, x offset, y offset}; rows follow
     * part slots and slot 6 reuses row 3.
     */
    private static int[][][] frameOffsets;
    /**
     * Pose lists read one entry per tick: standFrames holds pose 0 for 4 ticks, pose 1 for 5, pose
     * 0 for 4; walkFrames holds poses 2 to 7 for 3 ticks each.
     */
    public int[] standFrames;
    public int[] walkFrames;
    public int[] attackFrames;
    /**
     * One row per job from job 2 on, holding an x and y pair per pose, read at p*2 and p*2+1;
     * drawParts applies it to slot 3 only while effectOffset is non-zero.
     */
    private static byte[][] layerTable;
    /**
     * Ten lazily built aura animations: entries 0 to 4 are back layers by fightLevel (2 to 4
     * stacked for level 5), entries 5 to 9 are front layers.
     */
    private static Animation[] layerImages;
    public int accessoryFrames;
    private int forcedFrameTicks;
    private int helmetFrames;
    /**
     * Position and row in fxSequences for the helmet overlay; the shield overlay reads the same
     * pair, so both animate in step.
     */
    private int helmetSeq;
    private int helmetSeqPos;
    public int weaponFrames;
    private int ringSeqPos;
    private int ringSeq;
    /**
     * Weapon overlay state from weaponEffectId: 0 draws nothing, 1 and 2 draw strip rows 0 and 1.
     */
    private int weaponFxState;
    private int shieldFrames;
    private int ringFrames;
    private Animation effectSprite;
    private Item3 itemIconA;
    private Item3 itemIconD;
    private Item3 itemIconB;
    private Item3 itemIconC;
    private Item3 itemIconE;
    /**
     * Rows of overlay frame indices (0 to 2); drawParts advances one entry every 4 ticks and picks
     * a new random row when one ends.
     */
    private int[][] fxSequences;
    private int effectOffsetX;
    private int effectOffsetY;
    private int effectMode;
    private int effectHidden;
    private int effectFrame;
    private static byte layerMask;
    public static short[] helmetFx;
    private short accessoryFxOverride;
    private short helmetFxOverride;
    private short shieldFxOverride;
    private short ringFxOverride;
    public static short[] weaponFx;
    /**
     * Draw order of the seven slots for each facing; A is used when not mirrored, B when mirrored,
     * so the rear parts are painted first.
     */
    private int[] layerOrderA;
    private int[] layerOrderB;
    public static short[] hiddenIds;
    /**
     * Rows used by drawPreviewParts for its three parts: 0 for the first id, 5 for the second, 4
     * for the third.
     */
    private static int[] layerSlotIdx;
    public static short[] layerIgnore;
    /**
     * Counts ended scripts for the player in updateCast; every third one resends the position.
     */
    private int castFailCount;
    private int castTicks;
    /**
     * Blink cycle: eyeState 0 open and 1 closed draw the eye overlay, 2 waits blinkDelay ticks
     * without it; blinkTicks counts calls to updateBlink.
     */
    private int blinkDelay;
    private int eyeState;
    private int blinkTicks;
    public byte auraFlag;
    public byte glowFlag;
    /**
     * Slide speed and wait counter for hpDisplay catching up with hpCurrent in update.
     */
    private int hpDropStep;
    private int hpDropDelay;

    static {
        Static.regClass(39);
        // Runs at class load; clears() nulls the same tables, so cinitclone has to run again
        // before any character is drawn after that.
        cinitclone();
    }

    /**
     * Builds the shared lookup tables; every static reset in clears() is set again here except
     * nameTable and the shadow images.
     */
    public static void cinitclone() {
        nameCount = 0;
        // Starting values only; initSkills replaces this shared table for all characters.
        skillLevels = new int[][]{{5, 10}, {18, 9}, {24, 12}};
        // per pose: {image index, x offset, y offset} for each of the 7 body parts
        frameOffsets = new int[][][]{
            {{0, -5, -42}, {0, -11, -18}, {0, -8, -30}, {0, -15, -39}, {0, -9, -44}, {0, -8, -44}, {0, -29, -57}},
            {{0, -5, -41}, {0, -11, -18}, {0, -8, -29}, {0, -15, -38}, {0, -9, -43}, {0, -8, -43}, {0, -29, -57}},
            {{0, -11, -40}, {1, -18, -18}, {1, -11, -31}, {1, -18, -42}, {0, -15, -42}, {0, -14, -42}, {0, -29, -57}},
            {{0, -11, -41}, {2, -6, -18}, {2, -7, -30}, {2, -14, -43}, {0, -15, -43}, {0, -14, -43}, {0, -29, -57}},
            {{0, -11, -43}, {3, -6, -22}, {3, -17, -37}, {3, -17, -45}, {0, -15, -45}, {0, -14, -45}, {0, -29, -57}},
            {{0, -11, -41}, {4, -14, -20}, {3, -17, -35}, {4, -17, -43}, {0, -15, -43}, {0, -14, -43}, {0, -29, -57}},
            {{0, -11, -42}, {5, -5, -19}, {2, -7, -31}, {2, -14, -44}, {0, -15, -44}, {0, -14, -44}, {0, -29, -57}},
            {{0, -11, -44}, {6, -9, -23}, {4, -13, -35}, {5, -17, -46}, {0, -15, -46}, {0, -14, -46}, {0, -29, -57}},
            {{1, -7, -40}, {7, -12, -17}, {5, -15, -29}, {6, -22, -47}, {0, -11, -42}, {0, -10, -42}, {0, -29, -57}},
            {{1, -7, -39}, {7, -12, -17}, {5, -15, -28}, {6, -22, -46}, {0, -11, -41}, {0, -10, -41}, {0, -29, -57}},
            {{3, -6, -39}, {7, -12, -17}, {5, -15, -28}, {6, -22, -46}, {0, -10, -41}, {0, -9, -41}, {0, -29, -57}},
            {{2, -7, -42}, {6, -9, -18}, {5, -15, -31}, {7, -22, -43}, {0, -11, -44}, {0, -10, -44}, {0, -29, -57}},
            {{1, -7, -41}, {5, -4, -16}, {5, -15, -30}, {8, -22, -42}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}},
            {{1, -10, -41}, {8, -17, -18}, {2, -6, -30}, {9, -18, -32}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}},
            {{1, -10, -42}, {6, -8, -18}, {2, -6, -31}, {9, -18, -33}, {0, -14, -44}, {0, -13, -44}, {0, -29, -57}},
            {{2, -13, -39}, {9, -21, -18}, {6, -19, -28}, {10, -1, -31}, {0, -17, -41}, {0, -16, -41}, {0, -29, -57}},
            {{2, -13, -39}, {14, -9, -18}, {6, -19, -28}, {10, -1, -31}, {0, -17, -41}, {0, -16, -41}, {0, -29, -57}},
            {{4, -13, -40}, {9, -21, -18}, {7, -19, -29}, {11, 5, -17}, {1, -17, -42}, {1, -16, -42}, {0, -29, -57}},
            {{4, -13, -40}, {14, -9, -18}, {7, -19, -29}, {11, 5, -17}, {1, -17, -42}, {1, -16, -42}, {0, -29, -57}},
            {{1, -10, -41}, {8, -17, -18}, {8, -2, -46}, {12, -9, -55}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}},
            {{1, -10, -41}, {6, -8, -18}, {8, -2, -46}, {12, -9, -55}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}},
            {{1, -10, -41}, {8, -17, -18}, {9, -2, -48}, {13, -4, -56}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}},
            {{1, -10, -41}, {6, -8, -18}, {9, -2, -48}, {13, -4, -56}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}},
            {{1, -12, -39}, {8, -17, -18}, {10, -4, -32}, {14, 4, -50}, {0, -16, -41}, {0, -15, -41}, {0, -29, -57}},
            {{1, -12, -39}, {6, -8, -18}, {10, -4, -32}, {14, 4, -50}, {0, -16, -41}, {0, -15, -41}, {0, -29, -57}},
            {{2, -10, -40}, {9, -21, -18}, {11, -18, -29}, {15, 5, -17}, {0, -14, -42}, {0, -13, -42}, {0, -29, -57}},
            {{2, -10, -40}, {14, -9, -18}, {11, -18, -29}, {15, 5, -17}, {0, -14, -42}, {0, -13, -42}, {0, -29, -57}},
            {{1, -5, -44}, {10, -21, -27}, {12, -9, -32}, {16, -16, -41}, {0, -9, -46}, {0, -8, -46}, {0, -29, -57}},
            {{2, -7, -44}, {11, -23, -29}, {13, -12, -32}, {17, -17, -41}, {0, -11, -46}, {0, -10, -46}, {0, -29, -57}},
            {{2, -7, -44}, {12, -28, -25}, {13, -12, -32}, {17, -17, -41}, {0, -11, -46}, {0, -10, -46}, {0, -29, -57}},
            {{2, -7, -44}, {13, -17, -37}, {13, -12, -32}, {17, -17, -41}, {0, -11, -46}, {0, -10, -46}, {0, -29, -57}},
            {{1, -7, -41}, {8, -17, -18}, {14, -16, -29}, {18, -25, -42}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}},
            {{1, -7, -41}, {14, -9, -17}, {14, -16, -29}, {18, -25, -42}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}},
            {{1, -4, -41}, {8, -17, -18}, {15, -11, -34}, {19, -16, -47}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}},
            {{1, -4, -41}, {14, -9, -17}, {15, -11, -34}, {19, -16, -47}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}},
            {{1, -7, -41}, {8, -17, -18}, {16, -19, -30}, {20, -28, -43}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}},
            {{1, -7, -41}, {14, -9, -17}, {16, -19, -30}, {20, -28, -43}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}},
            {{1, -4, -41}, {8, -17, -18}, {17, -15, -34}, {21, -20, -48}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}},
            {{1, -4, -41}, {14, -9, -17}, {17, -15, -34}, {21, -20, -48}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}},
            {{2, -7, -41}, {8, -17, -18}, {18, -13, -29}, {22, -26, -31}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}},
            {{2, -7, -41}, {14, -9, -17}, {18, -13, -29}, {22, -26, -31}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}},
            {{2, -2, -41}, {9, -19, -18}, {19, -9, -29}, {23, -19, -39}, {0, -6, -43}, {0, -5, -43}, {0, -29, -57}},
            {{2, -2, -41}, {14, -8, -17}, {19, -9, -29}, {23, -19, -39}, {0, -6, -43}, {0, -5, -43}, {0, -29, -57}},
            {{1, -13, -39}, {1, -18, -17}, {10, -5, -32}, {14, 3, -50}, {0, -17, -41}, {0, -16, -41}, {0, -29, -57}},
            {{1, -13, -40}, {2, -6, -18}, {10, -5, -33}, {14, 3, -51}, {0, -17, -42}, {0, -16, -42}, {0, -29, -57}},
            {{1, -13, -42}, {3, -6, -22}, {10, -5, -35}, {14, 3, -53}, {0, -17, -44}, {0, -16, -44}, {0, -29, -57}},
            {{1, -13, -40}, {4, -14, -19}, {10, -5, -33}, {14, 3, -51}, {0, -17, -42}, {0, -16, -42}, {0, -29, -57}},
            {{1, -13, -41}, {5, -5, -19}, {10, -5, -34}, {14, 3, -52}, {0, -17, -43}, {0, -16, -43}, {0, -29, -57}},
            {{1, -13, -44}, {6, -9, -23}, {10, -5, -37}, {14, 3, -55}, {0, -17, -46}, {0, -16, -46}, {0, -29, -57}},
            {{3, -3, -41}, {8, -17, -18}, {17, -14, -34}, {21, -19, -48}, {0, -7, -43}, {0, -6, -43}, {0, -29, -57}},
            {{3, -4, -41}, {14, -9, -17}, {17, -15, -34}, {21, -20, -48}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}},
            {{3, -4, -42}, {5, -5, -19}, {17, -15, -35}, {21, -20, -49}, {0, -8, -44}, {0, -7, -44}, {0, -29, -57}},
            {{2, -13, -39}, {1, -18, -17}, {6, -19, -28}, {10, -1, -31}, {0, -17, -41}, {0, -16, -41}, {0, -29, -57}},
            {{4, -13, -40}, {1, -18, -17}, {7, -19, -29}, {11, 5, -17}, {1, -17, -42}, {1, -16, -42}, {0, -29, -57}},
            {{2, -10, -40}, {1, -18, -17}, {11, -18, -29}, {15, 5, -17}, {0, -14, -42}, {0, -13, -42}, {0, -29, -57}},
            {{0, -17, -44}, {11, -23, -29}, {4, -19, -35}, {5, -23, -46}, {0, -21, -46}, {0, -20, -46}, {0, -29, -57}},
            {{2, -15, -44}, {12, -28, -25}, {4, -18, -34}, {5, -22, -45}, {0, -19, -46}, {0, -18, -46}, {0, -29, -57}},
            {{2, -20, -43}, {12, -28, -25}, {6, -26, -32}, {10, -8, -35}, {0, -24, -45}, {0, -23, -45}, {0, -29, -57}},
            {{4, -19, -44}, {12, -28, -25}, {7, -25, -33}, {11, -1, -21}, {1, -23, -46}, {1, -22, -46}, {0, -29, -57}},
            {{4, -19, -44}, {11, -23, -29}, {7, -25, -33}, {11, -1, -21}, {1, -23, -46}, {1, -22, -46}, {0, -29, -57}},
            {{1, -11, -40}, {14, -9, -18}, {1, -11, -31}, {1, -18, -42}, {0, -15, -42}, {0, -14, -42}, {0, -29, -57}},
            {{1, -8, -42}, {0, -11, -18}, {5, -16, -31}, {6, -23, -49}, {0, -12, -44}, {0, -11, -44}, {0, -29, -57}}};
        // per job (from job 2 on): x and y shift of the cosmetic part for each pose
        layerTable = new byte[][]{
            {
                0, -3, 0, -3, 0, -5, 0, -5, 0, -5,
                0, -5, 0, -5, 0, -5, 0, -5, 0, -5,
                0, -5, 0, -5, 0, -5, 3, -6, 3, -6,
                0, 0, 0, 0, 0, 0, 0, 0, 0, -11,
                0, -11, -1, -9, -1, -9, -2, -8, -2, -8,
                0, 0, 0, 0, 0, -5, 0, -5, 0, -5,
                0, -5, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, -2, -8, -2, -8,
                -2, -8, -2, -8, -2, -8, -2, -8, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, -5, 0, -5, 0, 0, 0, 0, 0, 0,
                0, -5, 0, -5
            },
            {
                -1, -2, -1, -2, -3, -5, -2, -10, -2, -5,
                -2, -6, 0, -9, 0, -9, -6, -5, -6, -5,
                -6, -5, -5, -5, -5, -5, -2, -4, -2, -4,
                -2, -7, -2, -7, 0, 0, 0, 0, 0, -9,
                0, -9, 0, 0, 0, 0, -2, -5, -2, -5,
                -2, -7, -2, -7, -2, -5, -2, -5, -2, -5,
                -2, -5, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, -2, -5, -2, -5,
                -2, -5, -2, -5, -2, -5, -2, -5, 0, 0,
                0, 0, 0, 0, -2, -7, 0, 0, -2, -7,
                0, -9, 0, -9, 0, 0, 0, 0, 0, 0,
                -2, -4, -5, -5
            },
            {
                0, -9, 0, -9, 0, -7, 0, -7, 0, -7,
                0, -7, 0, -7, 0, -9, 0, -6, 0, -6,
                0, -6, 0, -8, 0, -7, -5, -11, -5, -11,
                0, 0, 0, 0, 0, 0, 0, 0, 0, -7,
                0, -7, 0, -7, 0, -7, 0, -6, 0, -6,
                0, 0, 0, 0, -2, -7, -2, -7, -2, -7,
                -2, -7, -3, -5, -3, -5, -1, -5, -1, -5,
                -3, -6, -3, -6, -3, -6, -3, -6, -2, -6,
                -2, -6, 0, -5, 0, -5, 0, -6, 0, -6,
                0, -6, 0, -6, 0, -6, 0, -6, -3, -6,
                -3, -6, -3, -6, 0, 0, 0, 0, 0, 0,
                0, -6, 0, -6, 0, 0, 0, 0, 0, 0,
                0, 9, 0, 6
            },
            {
                2, -6, 2, -6, -4, -4, -4, -4, -1, -5,
                -1, -5, -4, -4, -3, -6, -4, -6, -4, -6,
                -4, -6, -4, -6, -4, -6, -3, -6, -3, -6,
                -4, -6, -4, -6, 0, 0, 0, 0, 0, -9,
                0, -9, 0, 0, 0, 0, 4, -2, 4, -2,
                0, 0, 0, 0, -2, -6, -2, -6, -2, -6,
                -2, -6, -2, -6, -2, -6, -1, -5, -1, -5,
                -1, -6, -1, -6, -2, -6, -2, -6, 0, -5,
                0, -5, -1, -5, -1, -5, 4, -2, 4, -2,
                4, -2, 4, -2, 4, -2, 4, -2, -2, -6,
                -2, -6, -2, -6, -4, -6, 0, 0, 0, 0,
                -3, -6, -3, -6, -4, -6, 0, 0, 0, 0,
                -4, -4, -4, -6
            }};
        // Entries start empty; drawAuraBack and drawAuraFront create each animation the first time
        // its fightLevel is drawn.
        layerImages = new Animation[10];
        byte[][] emptyRows = {new byte[0], new byte[0], new byte[0]};
        layerMask = 0;
        // Helmet ids that get the animated overlay from helmetOverlayId.
        helmetFx = new short[]{798, 799, 801, 802};
        // Weapon ids that run the weaponEffectId flash cycle and overlay 303.
        weaponFx = new short[]{815};
        // Ring ids for which ringAllowed returns false, which changes what partFor shows in slots
        // 3 and 6.
        hiddenIds = new short[]{803, 804, 805, 806};
        layerSlotIdx = new int[]{0, 5, 4};
        // Helmets that make refreshHelmet raise heightOffset to 62 and set effectOffset to -6.
        layerIgnore = new short[]{719, 748, 751, 756, 798, 799, 801, 802, 849};
        new AttrTable();
    }

    /**
     * Sets per-instance frame lists, overlay counters and draw orders; the frame counts of cached
     * overlays start at 0 so the first drawParts call measures them.
     */
    public GameCharacter() {
        standFrames = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0};
        walkFrames = new int[]{2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7};
        attackFrames = new int[]{8, 8, 10, 10, 10, 10};
        int[][] frameCounts = {
            {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 1, 1, 1, 1,
                0, 0, 0, 0, 7, 7, 7, 7, 7, 7, 7, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6,
                1, 1, 1, 1, 0, 0, 0, 0},
            {0, 0, 27, 27, 27, 27, 27, 27, 28, 28, 28, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 29, 29, 29,
                1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1},
            {0, 0, 14, 14, 14, 13, 13, 13, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41}};
        accessoryFrames = 0;
        forcedFrameTicks = 0;
        helmetFrames = 0;
        helmetSeq = 0;
        helmetSeqPos = 0;
        weaponFrames = 0;
        ringSeqPos = 0;
        ringSeq = 0;
        weaponFxState = 0;
        shieldFrames = 0;
        ringFrames = 0;
        effectSprite = null;
        itemIconA = null;
        itemIconD = null;
        itemIconB = null;
        itemIconC = null;
        itemIconE = null;
        // Five sequences of frame indices 0 to 2; each entry is shown for 4 ticks.
        fxSequences = new int[][]{
            {0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0},
            {0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0},
            {0, 0, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 0, 0, 0, 0},
            {0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0},
            {0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 0, 0}};
        accessoryFxOverride = -1;
        helmetFxOverride = -1;
        shieldFxOverride = -1;
        ringFxOverride = -1;
        layerOrderA = new int[]{1, 2, 0, 5, 4, 3, 6};
        layerOrderB = new int[]{1, 2, 3, 6, 0, 5, 4};
        castFailCount = 0;
        castTicks = 0;
        // Starts in the waiting state; blinkDelay is 0, so the first updateBlink call starts a
        // blink.
        eyeState = 2;
        auraFlag = 0;
        hpDropStep = 0;
        hpDropDelay = 0;
    }

    /**
     * Runs a menu choice for this character. Action 0 lists the requests involving it, but if any
     * of them has status 2 it hides the chat and answers that one straight away instead of showing
     * the menu. Action 1 answers the request with the given id; 2 and 3 answer a request and hide
     * the chat; 4 and 5 answer an invite.
     */
    public final void performAction(int action, int requestId) {
        switch (action) {
            case 0: {
                ObjectList list = requests();
                ObjectList menu = new ObjectList();
                for (int i = 0; i < list.size(); i++) {
                    NameData entry;
                    if ((entry = (NameData) list.get(i)).status == 2) {
                        App.chat.visible = false;
                        App.chat.target = null;
                        entry.respond(serverId);
                        return;
                    }
                    // The label appends the entry's suffix only for kind 0; the icon row shows the
                    // request status when this character is the sender.
                    MenuItem2 item = new MenuItem2(new StringBuffer(String.valueOf(entry.name))
                            .append(entry.kind == 0 ? entry.suffix() : "").toString(), 1, entry.itemType, this);
                    if (entry.senderId == serverId) {
                        item.setIcon(BaseHandler.tradeIcons, 1, entry.status + 1, 3);
                    } else if (entry.status == 2 && entry.receiverId == serverId) {
                        item.setIcon(BaseHandler.tradeIcons, 1, 2, 3);
                    }
                    menu.add(item);
                }
                App.menu.show(menu, 2, Strings.requests);
                return;
            }
            case 1: {
                NameData entry;
                if ((entry = NameData.find((short) requestId)) != null) {
                    entry.respond(serverId);
                    return;
                }
                break;
            }
            case 2:
                ClientState.getInstance().answerRequest(serverId);
                App.chat.visible = false;
                return;
            case 3:
                ClientState.getInstance().answerRequest(serverId);
                App.chat.visible = false;
                return;
            case 4:
                ClientState.getInstance().answerInvite(serverId);
                return;
            case 5:
                ClientState.getInstance().answerInvite(serverId);
                break;
            default:
                break;
        }
    }

    public void draw(GameGraphics g) {}

    /**
     * Paints the animated arrow only in view mode 0 on the focused character, shifted 2 pixels
     * toward the side it faces; the frame follows App.frameCount.
     */
    public final void drawTargetMarker(GameGraphics g, int i) {
        if (GameScreen.viewMode == 0 && this == GameScreen.focused) {
            int dx = 2;
            if (facing == 2) {
                dx = -2;
            }
            BaseHandler.targetArrow.paint(App.frameCount % BaseHandler.targetArrow.frameCount, posX + dx, posY, 0, 3, g);
        }
    }

    public final void drawShadow(GameGraphics g, int i) {
        drawFrame(g, i, posY);
    }

    /**
     * Draws the shadow image at (i, i1) shifted 2 pixels right, or left when facing is 2, with
     * anchor 3.
     */
    public final void drawFrame(GameGraphics g, int i, int i1) {
        int i2 = 2;
        if (facing == 2) {
            i2 = -2;
        }
        g.drawImage(shadowImage, i + i2, i1, 3);
    }

    /**
     * Draws shadow style i2 at x i and posY plus i1. Styles 2 and 3 load their image on first use;
     * style 4 draws the left 18 by 10 region twice, the second mirrored, 9 pixels either side of
     * i. Other values draw nothing.
     */
    public final void drawShadowStyle(GameGraphics g, int i, int i1, int i2) {
        if (i2 == 0) {
            g.drawImage(shadowImage, i, posY + i1, 3);
            return;
        }
        if (i2 == 1) {
            g.drawImage(BaseHandler.bigShadow, i, posY + i1, 3);
            return;
        }
        if (i2 == 2) {
            if (shadowImage2 == null) {
                shadowImage2 = ImageLoader.loadImage("/shadow2.png");
            }
            g.drawImage(shadowImage2, i, posY + i1, 3);
            return;
        }
        if (i2 == 3) {
            try {
                if (shadowImage3 == null) {
                    shadowImage3 = ImageLoader.loadImage("/shadow3.png");
                }
                g.drawImage(shadowImage3, i, posY + i1, 3);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (i2 == 4) {
            g.drawRegion(shadowImage, 0, 0, 18, 10, 0, i - 9, posY + i1, 3);
            g.drawRegion(shadowImage, 0, 0, 18, 10, 2, i + 9, posY + i1, 3);
        }
    }

    public final void drawAt(GameGraphics g, int i, int i1) {
        drawFigure(g, i, i1);
    }

    /**
     * Paints one character in layers. The mount back and body go under the character, the mount
     * front over it, and the aura and buff layers split around drawFigure. A dying character keeps
     * only the marker and mount. Shadow style i is used only for characters of type 1.
     */
    public final void drawAll(GameGraphics g, int i) {
        drawTargetMarker(g, 0);
        // Body y is posY minus the jump lift; the mount branch may replace it with the bob.
        int y = posY - jumpHeight;
        if (isRiding() && mount != null && mount.serverId == serverId) {
            mount.paintBack(g);
            // While riding on the ground, the body follows the mount's bob. The bob is
            // jumpVelocity in tenths of a pixel, the value the mount is placed with (follow), so
            // body and mount move together; -50, where the spray is emitted, is the lowest point.
            if (jumpHeight == 0) {
                y = posY - jumpVelocity / 10;
            }
            mount.paintBody(g);
        } else if (!isDying) {
            if (charType == 1) {
                drawShadowStyle(g, posX - hitRadius, shadowOffsetY, i);
            } else {
                drawShadow(g, posX - hitRadius);
            }
        }
        // Back layers first (auras of layer -1, buffs of layer -1, front-ranked spec effects),
        // then the figure.
        if (!isDying) {
            drawAuras(g, -1);
            drawCharacter(g, posX - hitRadius, y);
            drawSpecFront(g);
            drawFigure(g, posX - hitRadius, y);
        }
        if (isRiding() && mount != null && mount.serverId == serverId) {
            mount.paintFront(g);
        }
        // Front layers after the figure: auras of layer 0, the remaining buffs and every buff
        // overlay, then spec effects whose layer is not -1.
        if (!isDying) {
            drawAuras(g, 0);
            drawSpecEffects(g, posX - hitRadius, y);
            drawSpecBack(g);
        }
    }

    /**
     * Paints only buffs whose layer is -1; drawSpecEffects paints the rest, so each buff body is
     * drawn once per frame.
     */
    public final void drawCharacter(GameGraphics g, int i, int i1) {
        for (int i2 = 0; i2 < vecEffBuff.size(); i2++) {
            EffectBuff buff;
            if ((buff = (EffectBuff) vecEffBuff.get(i2)).layer == -1) {
                buff.paint(g, i, i1);
            }
        }
    }

    /**
     * Paints buffs whose layer is not -1, then every buff's overlay whatever its layer.
     */
    public final void drawSpecEffects(GameGraphics g, int i, int i1) {
        for (int i2 = 0; i2 < vecEffBuff.size(); i2++) {
            EffectBuff buff;
            if ((buff = (EffectBuff) vecEffBuff.get(i2)).layer != -1) {
                buff.paint(g, i, i1);
            }
            buff.paintOverlay(g, i, i1);
        }
    }

    /**
     * Paints spec effects whose layer is not -1; their counterparts with layer -1 and all top
     * layers come from drawSpecFront.
     */
    public final void drawSpecBack(GameGraphics g) {
        for (int i = 0; i < vecEffSpec.size(); i++) {
            Skill sk;
            if ((sk = (Skill) vecEffSpec.get(i)).layer != -1) {
                sk.paint(g);
            }
        }
    }

    /**
     * Paints spec effects of layer -1 and the top layer of every spec effect; drawAll calls it
     * before the figure.
     */
    public final void drawSpecFront(GameGraphics g) {
        for (int i = 0; i < vecEffSpec.size(); i++) {
            Skill sk;
            if ((sk = (Skill) vecEffSpec.get(i)).layer == -1) {
                sk.paint(g);
            }
            sk.paintTop(g);
        }
    }

    /**
     * Draws the name (and its icons and stars) and the head icons. A negative i forces the name
     * even when names are off or the map hides it; i of 1 draws it bordered, 0 allows the outline
     * style. Parameter b is the colour, which friend or enemy lists may replace.
     */
    public void drawName(GameGraphics g, byte b, int i) {
        if (GameScreen.isBusy((byte) 0)) {
            return;
        }
        // Names appear when all names are on, for the player, for the focused character, or when
        // forced by a negative i.
        if (GameScreen.showAllNames || GameScreen.player != null && this == GameScreen.player
                || GameScreen.focused != null && this == GameScreen.focused || i < 0) {
            int lift = 0;
            if (state == 4) {
                lift = 5;
            }
            // Name baseline sits 18 pixels above the top of the figure; a knocked-down character
            // (state 4) gets it 5 pixels lower.
            int y = posY - jumpHeight - heightOffset - 18 + lift;
            String name = this.displayName;
            if (GameScreen.debugInfo) {
                name = new StringBuffer(String.valueOf(this.displayName)).append(" ").append(serverId).append(" f=")
                        .append(frame).toString();
            }
            if (GameScreen.showIds && charType == 0 && i >= 0) {
                name = new StringBuffer(String.valueOf(debugNumber)).toString();
            }
            int shift = 0;
            // Icons form a bitmask: 1 for a party, 2 for a tier. With one icon the name shifts 10
            // pixels away from it; with both the icons move 10 pixels further out and the name
            // stays centred.
            if (GameScreen.showNames || i < 0) {
                int icons = 0;
                if (context != null && (App.currentScreen == App.worldScreen || Config.mapType != 4)) {
                    icons = 1;
                }
                if (tier < 100 && tier >= 0 && i >= 0) {
                    icons += 2;
                }
                if (icons > 0) {
                    int half = Fonts.regular.width(this.displayName) / 2;
                    // When the name is hidden on this map the icons sit at the centre instead of
                    // at the name's edges.
                    if (!canSeeName() && i >= 0) {
                        half = 0;
                    }
                    if (icons == 1) {
                        shift = 10;
                        drawPartyIcon(g, posX - half, y + 5);
                    } else if (icons == 2) {
                        shift = -10;
                        drawTierIcon(g, posX + half, y + 6);
                    } else if (icons == 3) {
                        drawTierIcon(g, posX + half + 10, y + 6);
                        drawPartyIcon(g, posX - half - 10, y + 5);
                    }
                }
                if (canSeeName() || i < 0) {
                    if (i >= 0 && !GameScreen.showIds && this != GameScreen.player) {
                        // A friend with the same name turns the colour to 4; a matching enemy id
                        // checked after it turns it to 6, so the enemy colour wins.
                        if (Player.friends.size() > 0) {
                            for (int k = 0; k < Player.friends.size(); k++) {
                                Friend friend;
                                if ((friend = (Friend) Player.friends.get(k)).name.compareTo(this.displayName) == 0) {
                                    b = 4;
                                    break;
                                }
                            }
                        }
                        if (Player.enemyIds.length > 0) {
                            for (int k = 0; k < Player.enemyIds.length; k++) {
                                if (serverId == Player.enemyIds[k]) {
                                    b = 6;
                                    break;
                                }
                            }
                        }
                    }
                    if (GameScreen.showIds && charType == 0 && i >= 0) {
                        b = nameColor;
                    }
                    // In the score mode, characters of type 0 with titles 11 to 13 and no penalty
                    // use the plain font, whatever other style applies.
                    if (GameScreen.pkScoreMode && charType == 0 && i >= 0 && pkPenalty <= 0 && titleIcon >= 11
                            && titleIcon <= 13) {
                        Fonts.regular.drawString(g, name, posX + shift, y, 2);
                    } else if (i == 1) {
                        BaseHandler.drawTextBordered(g, name, posX + shift, y, 2, b, 7);
                    } else if (nameOutline == 1 && i == 0) {
                        BaseHandler.drawTextColor(g, name, posX + shift, y, 2, (byte) -1);
                    } else if (App.simpleMode) {
                        BaseHandler.fontFor(b).drawString(g, name, posX + shift, y, 2);
                    } else {
                        BaseHandler.drawTextColor(g, name, posX + shift, y, 2, b);
                    }
                    if (i >= 0) {
                        drawStars(g, posX + shift, y + 14);
                    }
                }
            }
        }
        // Head icons are skipped only for forced draws with a negative i.
        if (i >= 0) {
            drawHeadIcons(g);
        }
    }

    /**
     * Parameter i is the y and i1 the x. Flag 0 cycles the first three 15-pixel rows of the
     * 63-wide strip; flags 1 to 3 take rows 3 to 5. The team icon goes above it, 14 or 12 pixels
     * higher when a flag is shown.
     */
    public final void drawEventIcons(GameGraphics g, int i, int i1) {
        int i2 = 0;
        if (flagIcon >= 0) {
            if (flagIcon == 0) {
                g.drawRegion(BaseHandler.eventIcons[0], 0, App.frameCount % 3 * 15, 63, 15, 0, i1, i, 3);
                i2 += 14;
            } else if (flagIcon >= 1 && flagIcon <= 3) {
                g.drawRegion(BaseHandler.eventIcons[0], 0, (flagIcon + 2) * 15, 63, 15, 0, i1, i, 3);
                i2 += 12;
            }
        }
        if (teamFlag >= 0) {
            if (teamFlag == 0) {
                g.drawRegion(BaseHandler.eventIcons[1], 0, App.frameCount % 3 * 15, 52, 15, 0, i1, i - i2, 3);
                return;
            }
            if (teamFlag >= 1 && teamFlag <= 3) {
                g.drawRegion(BaseHandler.eventIcons[1], 0, (teamFlag + 2) * 15, 52, 15, 0, i1, i - i2, 3);
            }
        }
    }

    /**
     * Names are hidden only on map type 11, and there only for characters outside the player's
     * group, including when either side has no party.
     */
    private boolean canSeeName() {
        if (Config.mapType != 11) {
            return true;
        }
        if (GameScreen.player != null && GameScreen.player != this) {
            if (context != null && GameScreen.player.context != null) {
                if (GameScreen.player.context.groupId == context.groupId) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Draws auraLevel stars 6 pixels apart and centred on i: for 3 stars x is i-6, i and i+6.
     * Every 4 ticks the lit index moves through 0 to 9, so the light travels along the row and
     * then pauses while the index is past the last star.
     */
    private void drawStars(GameGraphics g, int i, int i1) {
        if (auraLevel > 0) {
            byte lit = (byte) (App.tick % 40 / 4);
            // The sprite holds unlit and lit cells in pairs; the pair row changes every 20 ticks.
            byte row = (byte) (App.tick / 20 % (BaseHandler.starIcons.frameCount / 2));
            for (int i2 = 0; i2 < auraLevel; i2++) {
                BaseHandler.starIcons.paint((row << 1) + (lit == i2 ? 1 : 0), i - (auraLevel - 1) * 3 + i2 * 6, i1, 0,
                        3, g);
            }
        }
    }

    public final void drawLevel(GameGraphics g, byte color) {
        BaseHandler.drawTextColor(g, new StringBuffer(String.valueOf(Strings.levelPrefix)).append(" ").append(level)
                .toString(), posX, posY - jumpHeight - heightOffset - 28, 2, color);
    }

    public final void drawTradeIcon(GameGraphics g, int i) {
        BaseHandler.tradeIcons.paint(tradeState, i, posY - heightOffset - 31, 0, 3, g);
    }

    public final void drawStatusIcon(GameGraphics g, int i) {
        BaseHandler.statusIcons.paint(statusIconId, i, posY - heightOffset - 30, 0, 3, g);
    }

    /**
     * Draws rank, title and timer icons in a row above the head. x starts at 8 and moves left for
     * each icon present so the row ends up roughly centred, then each icon advances it again.
     * Example: rank 1 and title 5 give x = -8, the rank at posX-8 and the title at posX+8.
     */
    public final void drawHeadIcons(GameGraphics g) {
        int x = 8;
        int y = posY - heightOffset - jumpHeight - 25;
        int lift = 0;
        if (Config.mapType == 11) {
            y -= 3;
        }
        if (guildRank > -1 && guildRank <= 2) {
            x -= 8;
        }
        if (titleIcon >= 0) {
            if (titleIcon > 10) {
                x -= 9;
            } else {
                x -= 8;
            }
        }
        if (safeTimer > 0) {
            x -= 8;
        }
        // With names off, the party icon moves here, 10 pixels lower, instead of beside the name.
        if (!GameScreen.showNames && context != null) {
            x -= 10;
            y += 10;
            drawPartyIcon(g, posX + x, y);
            x += 16;
        }
        if (guildRank > -1 && guildRank <= 2) {
            BaseHandler.rankIcons.paint(guildRank, posX + x, y, 0, 3, g);
            x += 16;
            // Any drawn icon raises the event icons by 14 pixels so they sit above the row.
            lift = 14;
        }
        if (titleIcon >= 0) {
            if (titleIcon > 10) {
                // the icon set is loaded on first use and drawn from the next frame on
                if (BaseHandler.pkIcons2 == null) {
                    BaseHandler.pkIcons2 = ImageLoader.loadSprites("/interface/iconpk2.png", 16, 16);
                } else {
                    BaseHandler.pkIcons2.paint((titleIcon - 11) * 3 + App.tick / 6 % 3, posX + x, y - 1, 0, 3, g);
                }
                x += 18;
            } else {
                BaseHandler.pkIcons.paint(titleIcon * 3 + App.tick / 4 % 3, posX + x, y + 1, 0, 3, g);
                x += 16;
            }
            lift = 14;
        }
        // As with the second title set, the image is loaded on first use and drawn from the next
        // frame on.
        if (safeTimer > 0) {
            if (BaseHandler.safeIcon == null) {
                BaseHandler.safeIcon = GameImage.load("/interface/safe.png");
            } else {
                g.drawImage(BaseHandler.safeIcon, posX + x, y, 3);
            }
            lift = 14;
        }
        drawEventIcons(g, y - lift - 2, posX);
    }

    /**
     * Draws the party icon with an animated rank frame under it and a glow coloured by role (10
     * for role 0, 2 for role 1). Nothing is drawn until the cached icon has an image. Icons with
     * several frames are stepped as a vertical strip of square frames.
     */
    private void drawPartyIcon(GameGraphics g, int i, int i1) {
        Item3 icon;
        if ((icon = IconCache.get(context.iconId)) != null && icon.image != null) {
            if (context.rank >= 1) {
                BaseHandler.partyIcons.paintCell((context.rank - 1) * BaseHandler.partyIcons.framesPerRow
                        + App.tick / 3 % BaseHandler.partyIcons.framesPerRow, i, i1, 0, 3, g);
            }
            int color = -1;
            if (context.role == 0) {
                color = 10;
            } else if (context.role == 1) {
                color = 2;
            }
            if (color != -1) {
                Aura.partyGlow.draw(i - 1, i1, color, 15, g, 0, true);
            }
            if (icon.frameCount == -1) {
                icon.countFrames();
            }
            if (icon.frameCount <= 1) {
                g.drawImage(icon.image, i, i1 + 1, 3);
                return;
            }
            // the last frame is held longer than the others
            int delay;
            if (iconFrame >= icon.frameCount - 1) {
                delay = 15;
            } else {
                delay = 3;
            }
            // Frames advance once more than delay ticks have passed, 3 for most frames and 15 for
            // the last; abs lets it recover if App.tick goes backward.
            if (MathUtil.abs(App.tick - iconTick) > delay) {
                iconFrame++;
                if (iconFrame >= icon.frameCount) {
                    iconFrame = 0;
                }
                iconTick = App.tick;
            }
            g.drawRegion(icon.image, 0, iconFrame * icon.frameSize, icon.frameSize, icon.frameSize, 0, i, i1 + 1, 3);
        }
    }

    /**
     * Tier 0 steps through cells 0 to 3 every 6 ticks but shows cell 0 for the remaining 6 of 10
     * steps; tier 1 does the same with cells 4 to 6. Tier 2 uses cell 7, tiers below 10 cell 8,
     * and any higher tier cell 9.
     */
    private void drawTierIcon(GameGraphics g, int i, int i1) {
        if (tier == 0) {
            int i2;
            if ((i2 = App.tick / 6 % 10) > 3) {
                i2 = 0;
            }
            BaseHandler.tierIcons.paint(i2, i, i1, 0, 3, g);
            return;
        }
        if (tier == 1) {
            int i2;
            if ((i2 = App.tick / 6 % 10) > 2) {
                i2 = 0;
            }
            BaseHandler.tierIcons.paint(i2 + 4, i, i1, 0, 3, g);
            return;
        }
        if (tier == 2) {
            BaseHandler.tierIcons.paint(7, i, i1, 0, 3, g);
            return;
        }
        if (tier < 10) {
            BaseHandler.tierIcons.paint(8, i, i1, 0, 3, g);
            return;
        }
        BaseHandler.tierIcons.paint(9, i, i1, 0, 3, g);
    }

    /**
     * Draws the figure facing right in a standing pose, used outside the map: back timed effects,
     * back aura, parts, front aura, front timed effects. With animate the pose follows App.tick
     * through standFrames.
     */
    public final void drawBody(GameGraphics g, int i, int i1, boolean animate) {
        drawCharacterLayers(g, i, i1, 1);
        drawAuraBack(g, i + 1, i1);
        int pose = standFrames[0];
        if (animate) {
            pose = standFrames[App.tick % standFrames.length];
        }
        // Advances the blink here too, so on frames where update also runs the blink moves two
        // steps.
        updateBlink();
        drawParts(g, i, i1, pose, 0, animate);
        drawAuraFront(g, i + 1, i1 + 1);
        drawCharacterLayers(g, i, i1, 0);
    }

    public final void drawPose(GameGraphics g, int i, int i1, int dir, int pose) {
        updateBlink();
        drawParts(g, i, i1, pose, dir, true);
    }

    /**
     * Per-tick update. Position moves by the velocity before the speech bubble is placed, so the
     * bubble follows the new position. Finished trail and timed effects are removed during their
     * loops, and the index is stepped back so the next entry is not skipped.
     */
    public void update() {
        // While on a vehicle, onVehicleTick runs every 250 ticks.
        if (vehicleType != 0) {
            vehicleTimer++;
            if (vehicleTimer >= 250) {
                onVehicleTick();
                vehicleTimer = 0;
            }
        }
        // When the poison countdown reaches 0 the next draw is forced to pose 7 for two calls.
        if (poisonTimer > 0) {
            poisonTimer--;
            if (poisonTimer == 0) {
                forcedFrame = 7;
            }
        }
        if (retreatTimer >= 0) {
            retreatTimer--;
        }
        posX += velX;
        posY += velY;
        updateSpeech(nameYOffset);
        if (waitTimer > 0) {
            waitTimer--;
            if (waitTimer == 1) {
                posX = targetX;
                posY = targetY;
            }
            if (waitTimer == 0) {
                isDying = false;
            }
        }
        updateBuffs();
        updateBlink();
        updateSpecEffects();
        // The mount is driven only when its serverId matches this character. Its facing is frozen
        // during states 2 and 4, and it is not moved during a cast. Leaving the vehicle on tile 0
        // resets the speed to 7 by 7.
        if (isRiding() && mount != null && mount.serverId == serverId) {
            mount.updateMount();
            updateMountBob();
            if (state != 2 && state != 4) {
                mountFacing = facing;
            }
            if (state != 2) {
                mount.follow(posX, posY, jumpVelocity / 10, (byte) mountFacing);
            }
            if (vehicleType != 0 && App.map.tileAt(posX, posY) == 0) {
                setSpeed(7, 7);
                vehicleType = 0;
            }
        }
        // the displayed hp slides down to the real value after a short delay
        if (hpDisplay > hpCurrent) {
            hpDropDelay++;
            if (hpDropStep <= 0) {
                hpDropStep = 20;
            }
            // The slide speed is a tenth of the gap but at least 20, and it never shrinks during a
            // slide. Example: 500 shown and 100 real give a step of 40; after more than 10 ticks
            // the bar drops 40 per tick until it passes 100, then snaps to it.
            if (hpDropStep < (hpDisplay - hpCurrent) / 10) {
                hpDropStep = (hpDisplay - hpCurrent) / 10;
            }
            if (hpDropDelay > 10) {
                hpDisplay -= hpDropStep;
            }
        } else {
            hpDisplay = hpCurrent;
            hpDropStep = 0;
            hpDropDelay = 0;
        }
        updateKnockback();
        // Every 20 walking ticks a random number is drawn for characters other than the player.
        if (state == 1) {
            idleCounter++;
            if (idleCounter >= 20) {
                idleCounter = 0;
                if (this != GameScreen.player) {
                    MathUtil.rand(5);
                }
            }
        }
        // The icon timer is checked every 10 ticks.
        if (App.tick % 10 == 0) {
            updateSafeTimer();
        }
        for (int i = 0; i < vecEffFas.size(); i++) {
            Actor2 fx;
            (fx = (Actor2) vecEffFas.get(i)).update();
            if (fx.finished) {
                vecEffFas.removeAt(i);
                i--;
            }
        }
        // Trail type 1 spawns aura 161 at random gaps of 10 to 34 ticks while idle, and aura 160
        // every second tick while walking; job 4 selects variant 1.
        switch (trailType) {
            case 1:
                if (state == 0) {
                    auraCooldown--;
                    if (auraCooldown < 0) {
                        auraCooldown = 10 + MathUtil.rand(25);
                        vecEffFas.add(GameScreen.createAura((short) 161, (byte) (job == 4 ? 1 : 0), posX, posY,
                                serverId, charType, (byte) moveDirection, this));
                    }
                    break;
                }
                if (state == 1 && App.tick % 2 == 0) {
                    vecEffFas.add(GameScreen.createAura((short) 160, (byte) (job == 4 ? 1 : 0), posX, posY, serverId,
                            charType, (byte) moveDirection, this));
                }
                break;
            default:
                break;
        }
        for (int i = 0; i < vecTimedEffects.size(); i++) {
            TimedEffect effect;
            if ((effect = (TimedEffect) vecTimedEffects.get(i)) != null) {
                effect.update();
                if (effect.finished) {
                    vecTimedEffects.removeAt(i);
                    i--;
                }
            }
        }
    }

    /**
     * i2 of 1 paints the back layer of each timed effect, 0 the front layer; drawFigure and
     * drawBody call both around the body.
     */
    private void drawCharacterLayers(GameGraphics g, int i, int i1, int i2) {
        for (int i3 = 0; i3 < vecTimedEffects.size(); i3++) {
            TimedEffect effect;
            if ((effect = (TimedEffect) vecTimedEffects.get(i3)) != null) {
                if (i2 == 0) {
                    effect.paintFront(g, i, i1, heightOffset);
                }
                if (i2 == 1) {
                    effect.paintBack(g, i, i1, heightOffset);
                }
            }
        }
    }

    /**
     * Paints the trail effects whose layer equals i; drawAll uses -1 before the figure and 0 after
     * it.
     */
    private void drawAuras(GameGraphics g, int i) {
        for (int j = 0; j < vecEffFas.size(); j++) {
            Actor2 fx;
            if ((fx = (Actor2) vecEffFas.get(j)).layer == i) {
                fx.paint(g);
            }
        }
    }

    /**
     * Integer division means a timer of 5 ends once 6 whole seconds have passed since
     * safeStartTime.
     */
    public void updateSafeTimer() {
        if (safeTimer > 0 && (App.now - safeStartTime) / 1000L > safeTimer) {
            safeTimer = 0;
        }
    }

    /**
     * Movement and decisions for a wanderer. Moves by the velocity, steers with stepToTarget,
     * picks the frame by state, then on idle ticks sometimes starts a walk or, without a mount, a
     * scripted skill. It marks itself offscreen once past the edge it walks toward.
     */
    public final void updateWander() {
        posX += velX;
        posY += velY;
        stepToTarget();
        animTick++;
        switch (state) {
            case 0:
                updateIdle();
                break;
            case 1: {
                int[] frames = walkFrames;
                if (isRiding() && mount != null) {
                    frames = standFrames;
                }
                if (animTick > frames.length - 1) {
                    animTick = 0;
                }
                // Walking ends when both speeds are 0 and no path is set.
                if (velX == 0 && velY == 0 && movePath == null) {
                    state = 0;
                    animTick = 0;
                }
                frame = frames[animTick];
                break;
            }
            case 2:
                updateCast();
                break;
            default:
                break;
        }
        updateFacing();
        if (velX == 0 && velY == 0 && state == 1) {
            state = 0;
            animTick = 0;
        }
        if (mount != null) {
            // With a mount: 1 in 20 idle ticks picks a target 40 to 120 pixels ahead and 24 to 48
            // lower, with y kept between 170 and 100 pixels above the screen bottom.
            if (state == 0 && MathUtil.rand(20) == 0) {
                int d = MathUtil.randRange(40, 120);
                targetX = posX + (facingDir < 0 ? d : -d);
                targetY = posY + MathUtil.randBetween(24, 48);
                if (targetY < Screen.height - 170) {
                    targetY = Screen.height - 170;
                }
                if (targetY > Screen.height - 100) {
                    targetY = Screen.height - 100;
                }
                state = 1;
            }
        } else if (state == 0 && MathUtil.rand(40) == 0) {
            if (MathUtil.rand(2) == 0) {
                Attribute skill = new Attribute((short) 0, actionSkillId);
                script = new Dialog4(skill, this, null, true);
                clearMove();
                state = 2;
            } else {
                int d = MathUtil.randRange(40, 120);
                targetX = posX + (facingDir < 0 ? d : -d);
                targetY = posY + MathUtil.randBetween(24, 48);
                if (targetY < Screen.height - 70) {
                    targetY = Screen.height - 70;
                }
                if (targetY > Screen.height) {
                    targetY = Screen.height;
                }
                state = 1;
            }
        }
        if (facingDir < 0 && posX > Screen.width + 30) {
            offscreen = true;
            return;
        }
        if (facingDir > 0 & posX < -30) {
            offscreen = true;
        }
    }

    /**
     * Runs only in state 4 until deathDone. The horizontal speed grows by 2 each tick away from
     * the hit (12 becomes 14, 16, ...), the start point moves by it and by the vertical step, and
     * the height grows by 10. After 20 ticks deathDone is set.
     */
    public final void updateKnockback() {
        if (state == 4 && !deathDone) {
            if (knockVelX > 0) {
                knockVelX += 2;
            } else {
                knockVelX -= 2;
            }
            knockStartX += knockVelX;
            knockStartY += knockStep;
            knockHeight += 10;
            deathTimer += 1L;
            if (deathTimer >= 20L) {
                deathDone = true;
                deathTimer = 0L;
            }
        }
    }

    /**
     * Bobs the rider and emits mount effects. gravity flips at random 1 in 40 ticks, is forced
     * down once the bob is above 0 and up once it is below -50, which fires a spray. Walking adds
     * emissions every 8 and 6 ticks and at random; idle adds one at random.
     */
    public void updateMountBob() {
        if (MathUtil.rand(40) == 0) {
            if (MathUtil.rand(2) == 0) {
                gravity = 4;
            } else {
                gravity = -4;
            }
        }
        if (jumpVelocity > 0 && gravity > 0) {
            gravity = -4;
        } else if (jumpVelocity < -50 && gravity < 0) {
            gravity = 4;
            if (state == 1) {
                mount.emit(posX, posY, 0, (byte) (facing == 0 ? 2 : 0), 0);
            } else {
                mount.emit(posX, posY, 1, (byte) 0, 0);
            }
        }
        jumpVelocity += gravity;
        if (state == 1) {
            if (App.tick % 8 == 0) {
                mount.emit(posX, posY, -1, (byte) facing, 0);
            }
            if (MathUtil.rand(8) == 0) {
                mount.emit(posX, posY, 0, (byte) (facing == 0 ? 2 : 0), 0);
            }
            if (App.tick % 6 == 0) {
                mount.emit(posX, posY, 2, (byte) facing, 0);
            }
        } else if (MathUtil.rand(20) == 0) {
            mount.emit(posX, posY, 1, (byte) 0, 0);
        }
        // Vertical movement also makes the mount bob.
        if (velY != 0) {
            mount.bob();
        }
    }

    /**
     * Advances every spec effect and removes expired ones. Removing an effect with id 15
     * re-spreads the others of that id so a remaining one moves back to the centre.
     */
    public final void updateSpecEffects() {
        for (int k = 0; k < vecEffSpec.size(); k++) {
            Skill sk = (Skill) vecEffSpec.get(k);
            Actor2 fx = sk;
            sk.update();
            if (fx.expired) {
                // Removing during the loop; k-- keeps the next entry from being skipped.
                vecEffSpec.remove(fx);
                k--;
                if (fx.id == 15) {
                    arrangeSpecEffects();
                }
            }
        }
    }

    /**
     * Advances buffs and removes finished ones. When a morph buff ends the saved look comes back
     * and effect 166 of type 3 is cast on this character.
     */
    public final void updateBuffs() {
        for (int i = 0; i < vecEffBuff.size(); i++) {
            EffectBuff buff;
            (buff = (EffectBuff) vecEffBuff.get(i)).update();
            if (buff.finished) {
                if (buff.morph) {
                    restoreLook();
                    castEffect((byte) 3, (short) 166, (short) 0);
                }
                vecEffBuff.remove(buff);
                i--;
            }
        }
    }

    /**
     * Moves the bubble i pixels above the figure top each tick and drops it once expired, or at
     * once for a knocked-down character of type 1.
     */
    public final void updateSpeech(int i) {
        if (pendingSpeech != null) {
            say(pendingSpeech, true);
            pendingSpeech = null;
        }
        if (speechBubble != null) {
            speechBubble.moveTo(posX, posY - heightOffset - i);
            if (speechBubble.isExpired() || charType == 1 && state == 4) {
                speechBubble = null;
            }
        }
    }

    /**
     * Lowers the lift by a speed that decreases by 2 per tick and bounces off the ground. Example
     * from 10 with speed 0: 8, 4, -2 which is mirrored to 2 with speed 0, and then below 3 it
     * snaps to 0.
     */
    public final void updateJump() {
        if (jumpHeight > 0) {
            jumpSpeed -= 2;
            jumpHeight += jumpSpeed;
        }
        if (jumpHeight < 0) {
            jumpHeight = -jumpHeight;
            jumpSpeed = 0;
        }
        if (jumpHeight < 3) {
            jumpHeight = 0;
        }
    }

    /**
     * Applies a push that halves each tick: 12 moves 12, 6, 3 and 1 pixels, 22 in all; -5 moves
     * -5, -2, -1. When the push reaches 0 the target is reset to the new position. A push that
     * would leave the map width is not applied and stays pending.
     */
    public final void updatePush() {
        if (!isFixed() && pushX != 0 && posX + pushX > 0 && posX + pushX < App.map.width) {
            posX += pushX;
            pushX /= 2;
            if (pushX == 0) {
                targetX = posX;
                targetY = posY;
            }
        }
    }

    /**
     * Handles a block reported with i. For i of 1 or -1 while pauseTimer is below 12 it stops,
     * swaps the axis order for stepToTarget and counts; the tenth such block sets 25, after which
     * calls only count down to 11 before blocks stop it again. Vehicles ignore blocks.
     */
    public final void onBlocked(int i) {
        if (vehicleType != 0) {
            return;
        }
        if (i != 1 && i != -1 || pauseTimer >= 12) {
            if (pauseTimer > 0) {
                pauseTimer--;
            }
        } else {
            velX = 0;
            velY = 0;
            facingFlip = !facingFlip;
            pauseTimer++;
            if (pauseTimer >= 10) {
                pauseTimer = 25;
                return;
            }
        }
    }

    /**
     * Tests point (i, i1) against the camera view widened by j each side horizontally, k/2 above
     * and 3k/2 below.
     */
    public static boolean isOnScreen(int i, int i1, int j, int k) {
        if (i >= GameGame.camera.x - j && i <= GameGame.camera.x + Screen.width + j && i1 >= GameGame.camera.y - k / 2
                && i1 <= GameGame.camera.y + Screen.height + k * 3 / 2) {
            return true;
        }
        return false;
    }

    /**
     * Like isOnScreen, with the character's halfWidth as the side margin and heightOffset as the
     * vertical margin.
     */
    public static boolean isVisible(GameCharacter cs1) {
        if (cs1.posX >= GameGame.camera.x - cs1.halfWidth && cs1.posX <= GameGame.camera.x + Screen.width + cs1.halfWidth
                && cs1.posY >= GameGame.camera.y - cs1.heightOffset
                && cs1.posY <= GameGame.camera.y + Screen.height + cs1.heightOffset * 3 / 2) {
            return true;
        }
        return false;
    }

    public static int distance(int i, int i1, int j, int k) {
        return hypot(i - j, i1 - k);
    }

    /**
     * Integer distance via MathUtil.sqrt; valid while each difference stays within about ±46340,
     * beyond which i*i overflows int.
     */
    public static int hypot(int i, int j) {
        return MathUtil.sqrt(i * i + j * j);
    }

    /**
     * Searches characters of the given type from the end of the list. Type 10 matches on mountId,
     * others on serverId. An offscreen match returns null without looking further.
     */
    public static GameCharacter find(int i, byte type) {
        for (int l = GameScreen.characters.size() - 1; l >= 0; l--) {
            GameCharacter c;
            if (l != GameScreen.characters.size() && (c = (GameCharacter) GameScreen.characters.get(l)) != null
                    && c.charType == type) {
                short id = c.serverId;
                if (type == 10) {
                    id = c.mountId;
                }
                if (id == i) {
                    if (c.offscreen) {
                        return null;
                    }
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Creates the bubble on first use. Text with a known chat id is set by id, other text
     * directly, and the bubble is placed 30 pixels above the figure top; flag is not read.
     */
    public final void say(String s, boolean flag) {
        if (speechBubble == null) {
            speechBubble = new Bubble();
        }
        short id;
        if ((id = ClientState.findChatId(s)) == -1) {
            speechBubble.setText(s, true);
        } else {
            speechBubble.setTextId(id);
        }
        speechBubble.moveTo(posX, posY - heightOffset - 30);
    }

    /**
     * Exceptions from the bubble are swallowed, so a bad emote leaves the character without one.
     */
    public final void showEmote(short i, byte type, short j) {
        try {
            if (speechBubble == null) {
                speechBubble = new Bubble();
            }
            speechBubble.setEmote(i, type, j);
            speechBubble.moveTo(posX, posY - heightOffset - 30);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Walks one axis at a time, x first. A gap larger than moveRange moves a full step; within it
     * the speed is zeroed without closing the last pixels. Upward speed uses moveRangeY when
     * isRiding is true; downward speed uses moveRangeY on map type 4, on a vehicle or on the event
     * screen.
     */
    public final void moveTowardTarget() {
        if (MathUtil.abs(posX - targetX) > moveRange) {
            velY = 0;
            state = 1;
            if (MathUtil.abs(posX - targetX) > moveRange) {
                if (posX > targetX) {
                    velX = -moveRange;
                    moveDirection = 0;
                    return;
                }
                velX = moveRange;
                moveDirection = 2;
                return;
            }
            velX = targetX - posX;
            return;
        }
        if (MathUtil.abs(posY - targetY) > moveRange) {
            velX = 0;
            state = 1;
            if (MathUtil.abs(posY - targetY) > moveRange) {
                if (posY > targetY) {
                    if (isRiding()) {
                        velY = -moveRangeY;
                    } else {
                        velY = -moveRange;
                    }
                    moveDirection = 1;
                    return;
                }
                if (Config.mapType != 4 && vehicleType == 0 && App.currentScreen != App.eventScreen) {
                    velY = moveRange;
                } else {
                    velY = moveRangeY;
                }
                moveDirection = 3;
                return;
            }
            velY = targetY - posY;
            return;
        }
        velX = 0;
        velY = 0;
    }

    /**
     * True when offscreen, or for characters of type 0 that are not active; updatePush leaves such
     * characters in place.
     */
    public final boolean isFixed() {
        if (!offscreen && (charType != 0 || active)) {
            return false;
        }
        return true;
    }

    /**
     * Draws a 30-pixel bar centred on posX just above the figure, lowered 4 pixels when stars are
     * shown; level 100 and above uses bar colour 106.
     */
    public final void drawHpBar(GameGraphics g) {
        if (isDying) {
            return;
        }
        int i1 = posY - jumpHeight - heightOffset - 4;
        if (auraLevel > 0) {
            i1 += 4;
        }
        int i2 = posX - 15;
        int col = 102;
        if (level >= 100) {
            col = 106;
        }
        Hud.drawBar(g, (byte) col, hpCurrent, maxHp, i2, i1, 0, 4, 30, -1, false, 0, false, nameTagStyle);
    }

    /**
     * Makes the current position both the target and the last target, so returnHome will not walk
     * back.
     */
    public final void stop() {
        targetX = posX;
        targetY = posY;
        lastTargetX = posX;
        lastTargetY = posY;
        velX = 0;
        velY = 0;
    }

    /**
     * Knocks the character down: movement stops and state becomes 4. On the first call while alive
     * it starts the arc in updateKnockback, flying right with speed 12 when there is no attacker
     * or the attacker is left of it, otherwise left, and spawns effect 82 on that side.
     */
    public void knockDown(GameCharacter attacker) {
        resetMove();
        if (isDying) {
            isDying = false;
        }
        if (state != 4) {
            state = 4;
        }
        if (!isDead) {
            isDead = true;
            deathDone = false;
            deathTimer = 0L;
            knockStartX = posX;
            knockStartY = posY;
            knockStep = -12;
            knockHeight = 0;
            if (attacker == null || attacker.posX < posX) {
                knockVelX = 12;
                GameScreen.spawnEffect((short) 82, 0, posX + 10, posY, (byte) 2, this);
                return;
            }
            knockVelX = -12;
            GameScreen.spawnEffect((short) 82, 0, posX - 10, posY, (byte) 0, this);
        }
    }

    /**
     * Stops movement and returns to idle, but states 2, 3 and 4 are kept so a cast, action or
     * knockdown is not cut off.
     */
    public void resetMove() {
        animTick = 0;
        velY = 0;
        velX = 0;
        targetX = posX;
        targetY = posY;
        if (state != 2 && state != 4 && state != 3) {
            state = 0;
        }
    }

    public final void clearMove() {
        velY = 0;
        velX = 0;
        targetX = posX;
        targetY = posY;
    }

    /**
     * Picks which axis to close first: x when facingFlip is set, y otherwise. Unlike
     * moveTowardTarget it moves whenever the gap is at least moveRange, and stops when both gaps
     * are smaller.
     */
    public final void stepToTarget() {
        if (facingFlip) {
            if (MathUtil.abs(posX - targetX) >= moveRange) {
                stepHorizontal();
                return;
            }
            if (MathUtil.abs(posY - targetY) >= moveRange) {
                stepVertical();
                return;
            }
            velX = 0;
            velY = 0;
            return;
        }
        if (MathUtil.abs(posY - targetY) >= moveRange) {
            stepVertical();
            return;
        }
        if (MathUtil.abs(posX - targetX) >= moveRange) {
            stepHorizontal();
            return;
        }
        velX = 0;
        velY = 0;
    }

    private void stepHorizontal() {
        velY = 0;
        state = 1;
        if (MathUtil.abs(posX - targetX) >= moveRange) {
            if (posX >= targetX) {
                velX = -moveRange;
                moveDirection = 0;
                return;
            }
            velX = moveRange;
            moveDirection = 2;
            return;
        }
        velX = targetX - posX;
    }

    /**
     * Upward and downward speeds both use moveRangeY when isRiding is true and moveRange
     * otherwise.
     */
    private void stepVertical() {
        velX = 0;
        state = 1;
        if (MathUtil.abs(posY - targetY) >= moveRange) {
            if (posY > targetY) {
                if (isRiding()) {
                    velY = -moveRangeY;
                } else {
                    velY = -moveRange;
                }
                moveDirection = 1;
                return;
            }
            if (isRiding()) {
                velY = moveRangeY;
            } else {
                velY = moveRange;
            }
            moveDirection = 3;
            return;
        }
        velY = targetY - posY;
    }

    /**
     * Sets speed velX along moveDirection with the other axis 0; an unknown direction leaves the
     * velocity unchanged.
     */
    public final void setVelocity(int velX) {
        switch (moveDirection) {
            case 0:
                velY = 0;
                this.velX = -velX;
                return;
            case 1:
                velY = -velX;
                this.velX = 0;
                return;
            case 2:
                velY = 0;
                this.velX = velX;
                break;
            case 3:
                velY = velX;
                this.velX = 0;
                return;
            default:
                break;
        }
    }

    public void useSkill(Attribute skill, ObjectList targets) {}

    public void useSkillOn(Attribute skill, ObjectList targets) {}

    /**
     * Clears death and all skill, buff and spec lists, restores the saved look and full hp, sets
     * retreatTimer to -1 so returnHome will not restore the last target, and spawns effect 83. For
     * the player the position is sent.
     */
    public void revive() {
        isDead = false;
        vecSkillFires.clear();
        vecEffBuff.clear();
        vecEffSpec.clear();
        restoreLook();
        state = 0;
        retreatTimer = -1;
        prevHp = maxHpBase;
        hpCurrent = maxHp;
        GameScreen.spawnEffectFor((short) 83, 0, 0, 0, serverId, charType, (byte) moveDirection, this);
        if (this == GameScreen.player) {
            ClientState.getInstance().sendMove((short) posX, (short) posY);
        }
    }

    /**
     * Draws the target info panel at the right edge with its hp bar at x i. Titles 11 to 13 make
     * the box taller and show the two scores. Characters of type 1 above the player's level get a
     * warning colour: a gap of 1 or 2 gives 5, 3 or 4 gives 3, more gives 6.
     */
    public void drawInfoPanel(GameGraphics g, int i, int i1) {
        int shiftX = 0;
        int barMode = 3;
        int pad = 0;
        if (App.smallScreen) {
            pad = 5;
        }
        if (titleIcon >= 11 && titleIcon <= 13) {
            BaseHandler.drawPanel(g, Screen.width - nameBoxWidth - 4 - pad, i1 - 1, nameBoxWidth, 45);
            Fonts.scoreFont.drawString(g, new StringBuffer().append(scoreRed).toString(),
                    Screen.width - nameBoxWidth / 2 - 3 - 4 - pad, i1 + 32, 1);
            Fonts.scoreFontAlt.drawString(g, new StringBuffer().append(scoreBlue).toString(),
                    Screen.width - nameBoxWidth / 2 - 3 + 4 - pad, i1 + 32, 0);
            Fonts.separatorFont.drawString(g, "-", Screen.width - nameBoxWidth / 2 - 3 - pad, i1 + 32, 2);
        } else {
            BaseHandler.drawPanel(g, Screen.width - nameBoxWidth - 4 - pad, i1 - 1, nameBoxWidth, 36);
        }
        int col = 102;
        if (App.compactInfo && charType != 2) {
            BaseHandler.drawText(g, new StringBuffer(String.valueOf(this.displayName)).append(" (").append(level)
                    .append(")").toString(), i + 48, i1, 1);
            i1 += 13;
        } else {
            String s = this.displayName;
            if (getKind() == 99) {
                s = new StringBuffer(String.valueOf(Strings.vendorTitle)).append(" ").append(Config.ownerName())
                        .toString();
            }
            if (charType != 2) {
                int levelColor = 0;
                int levelGap;
                if (charType == 1 && (levelGap = level - GameScreen.player.level) > 0) {
                    if (levelGap <= 2) {
                        levelColor = 5;
                    } else if (levelGap <= 4) {
                        levelColor = 3;
                    } else {
                        levelColor = 6;
                    }
                }
                barMode = 2;
                BaseHandler.drawTextColor(g, s, Screen.width - nameBoxWidth / 2 - 3 - pad, i1 + 1, 2,
                        (byte) levelColor);
                i1 += App.lineHeight;
                if (level >= 100) {
                    g.drawRegion(Hud.levelIcon, 0, 22, 10, 11, 0, i - 14, i1 + 5, 3);
                    BaseHandler.drawTextColor(g, new StringBuffer().append(rebirthLevel).toString(), i - 1, i1 - 3, 2,
                            (byte) 1);
                    col = 106;
                } else {
                    BaseHandler.drawText(g, new StringBuffer(String.valueOf(Strings.levelPrefix)).append(level)
                            .toString(), i - 6, i1 - 3, 2);
                }
            } else {
                shiftX = 14;
                BaseHandler.drawText(g, s, Screen.width - nameBoxWidth / 2 - 3 - pad, i1 + 1, 2);
                i1 += App.lineHeight;
            }
        }
        // Kind 99 shows the configured vendor hp. Kinds 0 and 2 show info lines instead of a bar;
        // with two or more lines they are packed 3 pixels tighter.
        if (getKind() == 99) {
            g.setColor(-3426402);
            g.fillRect(i + 8 - shiftX - 2, i1 - 1, 46, 8);
            Hud.drawBar(g, (byte) 102, Config.vendorHp, Config.vendorMaxHp, i + 8 - shiftX - 1, i1, 10, 6, 44, barMode,
                    false, hpDisplay, false, 0);
            return;
        }
        if (getKind() != 0 && getKind() != 2) {
            g.setColor(-3426402);
            g.fillRect(i + 9 - shiftX - 2, i1 - 2, 46, 8);
            Hud.drawBar(g, App.simpleMode ? (byte) 104 : (byte) col, hpCurrent, maxHp, i + 9 - shiftX - 1, i1 - 1, 10,
                    6, 44, barMode, false, hpDisplay, false, nameTagStyle);
        } else if (Config.infoLines != null) {
            int l2 = 0;
            if (Config.infoLines.length >= 2) {
                l2 = 3;
            }
            for (int i3 = 0; i3 < Config.infoLines.length; i3++) {
                BaseHandler.drawTextShadow(g, Config.infoLines[i3], i + 17, i1 - l2 + (App.lineHeight - l2) * i3, 2,
                        (byte) 0);
            }
            return;
        }
    }

    /**
     * Draws the body with optional aura. The aura shows after 40 idle ticks, flickers between 35
     * and 39 (hidden when the counter mod 3 is 2), or always at fightLevel 4 and above, shifted 1
     * pixel toward the back.
     */
    public final void drawFigure(GameGraphics g, int i, int i1) {
        boolean aura = false;
        int dx = 1;
        if (crouchCounter >= 40 || crouchCounter > 34 && crouchCounter % 3 != 2 || fightLevel >= 4) {
            if (facing == 2) {
                dx = -1;
            }
            aura = true;
        }
        if (aura) {
            drawAuraBack(g, i + dx, i1);
        }
        drawCharacterLayers(g, i, i1, 1);
        // a timed effect of kind 2 replaces the body
        boolean hideBody = false;
        for (int k = 0; k < vecTimedEffects.size(); k++) {
            TimedEffect effect;
            if ((effect = (TimedEffect) vecTimedEffects.get(k)) != null && effect.kind == 2) {
                hideBody = true;
                break;
            }
        }
        if (!hideBody) {
            drawParts(g, i, i1, frame, facing, true);
        }
        if (aura) {
            drawAuraFront(g, i + dx, i1 + 1);
        }
        drawCharacterLayers(g, i, i1, 0);
    }

    /**
     * Paints the aura behind the body, stepping frames every 5 ticks. A missing animation is
     * created and nothing is drawn that call. fightLevel 5 paints entries 4, 3 and 2 in that
     * order, skipping each at random 1 in 10 calls. With effectOffset set, an 8-pixel bottom strip
     * is drawn and the aura is lifted 6 pixels.
     */
    private void drawAuraBack(GameGraphics g, int i, int i1) {
        if (fightLevel > 0) {
            int f = App.tick / 5 % 3;
            int lift = 0;
            if (fightLevel == 5) {
                for (int n = 2; n >= 0; n--) {
                    if (layerImages[n + 2] != null && layerImages[n + 2].image != null
                            && layerImages[n + 2].image.image != null) {
                        if (MathUtil.rand(10) != 2) {
                            if (effectOffset != 0) {
                                lift = 6;
                                g.drawRegion(layerImages[n + 2].image, 0,
                                        layerImages[n + 2].frameHeight - 8 + f * layerImages[n + 2].frameHeight,
                                        layerImages[n + 2].frameWidth, 8, facing, i, i1, 33);
                            }
                            layerImages[n + 2].paint(f, i, i1 - lift, facing, 33, g);
                        }
                    } else {
                        layerImages[n + 2] = new Animation(n + 373, 3);
                    }
                }
                return;
            }
            if (layerImages[fightLevel - 1] == null || layerImages[fightLevel - 1].image == null
                    || layerImages[fightLevel - 1].image.image == null) {
                layerImages[fightLevel - 1] = new Animation(370 + fightLevel, 3);
                return;
            }
            if (effectOffset != 0) {
                lift = 6;
                g.drawRegion(layerImages[fightLevel - 1].image, 0,
                        layerImages[fightLevel - 1].frameHeight - 8 + f * layerImages[fightLevel - 1].frameHeight,
                        layerImages[fightLevel - 1].frameWidth, 8, facing, i, i1, 33);
            }
            layerImages[fightLevel - 1].paint(f, i, i1 - lift, facing, 33, g);
        }
    }

    /**
     * Front aura from entries 5 to 9, stepped by App.frameCount; built lazily like drawAuraBack,
     * with the same bottom strip when effectOffset is set but no lift.
     */
    private void drawAuraFront(GameGraphics g, int i, int i1) {
        if (fightLevel > 0) {
            int f = App.frameCount % 3;
            if (layerImages[5 + fightLevel - 1] == null || layerImages[5 + fightLevel - 1].image == null
                    || layerImages[5 + fightLevel - 1].image.image == null) {
                layerImages[5 + fightLevel - 1] = new Animation(375 + fightLevel, 3);
                return;
            }
            if (effectOffset != 0) {
                g.drawRegion(layerImages[5 + fightLevel - 1].image, 0,
                        layerImages[5 + fightLevel - 1].frameHeight - 8 + f * layerImages[5 + fightLevel - 1].frameHeight,
                        layerImages[5 + fightLevel - 1].frameWidth, 8, facing, i, i1, 33);
            }
            layerImages[5 + fightLevel - 1].paint(f, i, i1, facing, 33, g);
        }
    }

    /**
     * Draws the seven part slots in facing order at pose pose. Each part is placed from
     * frameOffsets for its row plus the part image's own offset, mirrored when dir is 2, and may
     * be replaced by an animated overlay. Eyes go on the row 0 part, and the helmet overlay sprite
     * is painted last.
     */
    public final void drawParts(GameGraphics g, int x, int y, int pose, int dir, boolean showFace) {
        int flip = dir == 2 ? 2 : 0;
        int p = pose;
        // A forced pose is shown for two calls and then released.
        if (forcedFrame != -1) {
            p = forcedFrame;
            forcedFrameTicks++;
            if (forcedFrameTicks >= 2) {
                forcedFrameTicks = 0;
                forcedFrame = -1;
            }
        }
        int anchor = 0;
        int eyeFlip = 0;
        int[] order;
        int eyeX;
        // Mirrored drawing uses order B, anchor 24 and mirrored eye cells, and the eye x moves to
        // the other side.
        if (flip == 0) {
            order = this.layerOrderA;
            eyeX = 3 + layerShift;
        } else {
            order = layerOrderB;
            anchor = 24;
            eyeFlip = 2;
            eyeX = -8 - layerShift;
        }
        for (int n = 0; n < order.length; n++) {
            int slot = order[n];
            MonsterInfo part;
            look: {
                // other players seen from the game screen use the default look of their job
                if (this != GameScreen.player && App.isInGame() && App.gameScreen != null
                        && App.currentScreen == App.gameScreen) {
                    short s;
                    // Characters of type 1 with appearanceMode 0 use fixed part ids 8, 10 and 9
                    // plus their cosmetic; any other appearanceMode keeps their own equipment.
                    if (charType == 1) {
                        if (appearanceMode != 0) {
                            part = partFor(slot);
                            break look;
                        }
                        if (slot == 0) {
                            s = 8;
                        } else if (slot == 1) {
                            s = 10;
                        } else if (slot == 2) {
                            s = 9;
                        } else if (slot == 3) {
                            s = cosmeticId;
                        } else {
                            s = -1;
                        }
                    } else if (slot == 0) {
                        s = 0;
                    } else {
                        switch (job) {
                            case 1:
                                if (slot == 1) {
                                    s = 4;
                                    break;
                                }
                                if (slot == 2) {
                                    s = 3;
                                    break;
                                }
                                if (slot == 5) {
                                    s = 1;
                                    break;
                                }
                                if (slot == 3) {
                                    s = cosmeticId;
                                    break;
                                }
                                s = -1;
                                break;
                            case 2:
                                if (slot == 1) {
                                    s = 27;
                                    break;
                                }
                                if (slot == 2) {
                                    s = 26;
                                    break;
                                }
                                if (slot == 5) {
                                    s = 24;
                                    break;
                                }
                                if (slot == 3) {
                                    s = cosmeticId;
                                    break;
                                }
                                s = -1;
                                break;
                            case 3:
                                if (slot == 1) {
                                    s = 31;
                                    break;
                                }
                                if (slot == 2) {
                                    s = 30;
                                    break;
                                }
                                if (slot == 5) {
                                    s = 28;
                                    break;
                                }
                                if (slot == 3) {
                                    s = cosmeticId;
                                    break;
                                }
                                s = -1;
                                break;
                            case 4:
                                if (slot == 1) {
                                    s = 35;
                                    break;
                                }
                                if (slot == 2) {
                                    s = 34;
                                    break;
                                }
                                if (slot == 5) {
                                    s = 32;
                                    break;
                                }
                                if (slot == 3) {
                                    s = cosmeticId;
                                    break;
                                }
                                s = -1;
                                break;
                            case 5:
                                if (slot == 1) {
                                    s = 39;
                                    break;
                                }
                                if (slot == 2) {
                                    s = 38;
                                    break;
                                }
                                if (slot == 5) {
                                    s = 36;
                                    break;
                                }
                                if (slot == 3) {
                                    s = cosmeticId;
                                    break;
                                }
                                s = -1;
                                break;
                            default:
                                if (slot == 1) {
                                    s = 4;
                                    break;
                                }
                                if (slot == 2) {
                                    s = 3;
                                    break;
                                }
                                if (slot == 5) {
                                    s = 1;
                                    break;
                                }
                                if (slot == 3) {
                                    s = cosmeticId;
                                    break;
                                }
                                s = -1;
                                break;
                        }
                    }
                    part = null;
                    if (s >= 0) {
                        part = CharPartLoader.get(s);
                    }
                } else {
                    part = partFor(slot);
                }
            }
            // Slot 6 reuses row 3's offsets, so it is placed exactly like slot 3.
            int row = slot;
            if (slot == 6) {
                row = 3;
            }
            // With cloakMode 0 and hasTitle set, row 5 is hidden unless poisoned and row 4 is
            // hidden while poisoned; otherwise every row with a loaded part is drawn.
            if ((cloakMode != 0 || !hasTitle || (poisonTimer > 0 || row != 5) && (poisonTimer <= 0 || row != 4))
                    && part != null && part.parts != null) {
                // Example pose 0, row 0 gives {0, -5, -42}: py is y-42 plus the image offset, px
                // is x-5 plus the offset, or x+5 minus it when mirrored.
                int py = y + frameOffsets[p][row][2] + part.parts[frameOffsets[p][row][0]].offsetY;
                int px;
                if (flip == 0) {
                    px = x + frameOffsets[p][row][1] + part.parts[frameOffsets[p][row][0]].offsetX;
                } else {
                    px = x - frameOffsets[p][row][1] - part.parts[frameOffsets[p][row][0]].offsetX;
                }
                // For jobs 2 and up the slot 3 part moves by the job's pair for this pose while
                // effectOffset is non-zero; job 2 at pose 1 reads entries 2 and 3.
                if (slot == 3 && effectOffset != 0 && job != 1 && job != 0) {
                    if (flip == 0) {
                        px += layerTable[job - 2][p << 1];
                    } else {
                        px -= layerTable[job - 2][p << 1];
                    }
                    py += layerTable[job - 2][(p << 1) + 1];
                }
                if (row == 0 || row == 5 || row == 4) {
                    py += effectOffset;
                }
                // Overlay ids are resolved for every drawn part; weaponEffectId advances its flash
                // timer on each call, so its timing counts drawn parts, not frames.
                short accFx = accessoryEffectId();
                short helmFx = helmetEffectId();
                short shieldFx = shieldFxOverride;
                short ringFx = this.ringFxOverride;
                short weapFx = weaponEffectId();
                boolean plain = true;
                effects: {
                    // The accessory overlay's first visit copies the base part's size and computes
                    // frame count as strip height over part height, drawing the plain part. Later
                    // visits cycle frameCount mod (n+1): frames 0 to n-1 show the overlay, step n
                    // the plain part.
                    if (slot == 5 && accFx >= 0 && showsFace(p)) {
                        if (itemIconA == null || itemIconA.image == null) {
                            itemIconA = ResourcePool.get(accFx, ResourcePool.effectKind, (short) 23000);
                        }
                        Item3 base;
                        if (itemIconA.image != null && (base = ResourcePool.get(part.parts[frameOffsets[p][row][0]].imageId,
                                ResourcePool.partKind, (short) 10000)).image != null) {
                            if (accessoryFrames == 0) {
                                itemIconA.image.width = GameImage.widthOf(base.image.image);
                                itemIconA.image.height = GameImage.heightOf(base.image.image);
                                accessoryFrames = GameImage.heightOf(itemIconA.image.image) / itemIconA.image.height;
                            } else if (App.frameCount % (accessoryFrames + 1) < accessoryFrames) {
                                g.drawRegion(itemIconA.image, 0,
                                        itemIconA.image.height * (App.frameCount % (accessoryFrames + 1)),
                                        itemIconA.image.width, itemIconA.image.height, flip, px, py, anchor);
                                plain = false;
                            }
                        }
                    } else {
                        // The helmet overlay advances its sequence every 4 ticks and draws only in
                        // poses 0 and 1; its width is the overlay's own, its height the base
                        // part's.
                        if (slot == 2 && helmFx >= 0) {
                            if (App.tick % 4 == 0) {
                                helmetSeqPos++;
                            }
                            if (helmetSeqPos >= fxSequences[helmetSeq].length) {
                                helmetSeqPos = 0;
                                helmetSeq = MathUtil.rand(fxSequences.length);
                            }
                            if (p == 0 || p == 1) {
                                if (itemIconB == null || itemIconB.image == null) {
                                    itemIconB = ResourcePool.get(helmFx, ResourcePool.effectKind, (short) 23000);
                                }
                                Item3 base;
                                if (itemIconB.image != null && (base = ResourcePool.get(
                                        part.parts[frameOffsets[p][row][0]].imageId, ResourcePool.partKind,
                                        (short) 10000)).image != null) {
                                    if (helmetFrames == 0) {
                                        itemIconB.image.width = GameImage.widthOf(itemIconB.image.image);
                                        itemIconB.image.height = GameImage.heightOf(base.image.image);
                                        helmetFrames = GameImage.heightOf(itemIconB.image.image) / itemIconB.image.height;
                                    } else if (fxSequences[helmetSeq][helmetSeqPos] < helmetFrames) {
                                        g.drawRegion(itemIconB.image, 0,
                                                itemIconB.image.height * fxSequences[helmetSeq][helmetSeqPos],
                                                itemIconB.image.width, itemIconB.image.height, flip, px, py, anchor);
                                        plain = false;
                                    }
                                }
                                break effects;
                            }
                        }
                        // Shield overlay for poses 0 and 1, timed by the helmet's sequence
                        // position.
                        if (slot == 1 && shieldFx >= 0 && (p == 0 || p == 1)) {
                            if (itemIconC == null || itemIconC.image == null) {
                                itemIconC = ResourcePool.get(shieldFx, ResourcePool.effectKind, (short) 23000);
                            }
                            Item3 base;
                            if (itemIconC.image != null && (base = ResourcePool.get(
                                    part.parts[frameOffsets[p][row][0]].imageId, ResourcePool.partKind,
                                    (short) 10000)).image != null) {
                                if (shieldFrames == 0) {
                                    itemIconC.image.width = GameImage.widthOf(itemIconC.image.image);
                                    itemIconC.image.height = GameImage.heightOf(base.image.image);
                                    shieldFrames = GameImage.heightOf(itemIconC.image.image) / itemIconC.image.height;
                                } else if (fxSequences[helmetSeq][helmetSeqPos] < shieldFrames) {
                                    g.drawRegion(itemIconC.image, 0,
                                            itemIconC.image.height * fxSequences[helmetSeq][helmetSeqPos],
                                            itemIconC.image.width, itemIconC.image.height, flip, px, py, anchor);
                                    plain = false;
                                }
                            }
                        } else {
                            // Weapon overlay for poses up to 7, using the base part's size; only
                            // flash states 1 and 2 replace the plain part.
                            if (slot == 0 && weapFx >= 0) {
                                if (p <= 7) {
                                    if (itemIconD == null || itemIconD.image == null) {
                                        itemIconD = ResourcePool.get(weapFx, ResourcePool.effectKind, (short) 23000);
                                    }
                                    Item3 base;
                                    if (itemIconD.image != null && (base = ResourcePool.get(
                                            part.parts[frameOffsets[p][row][0]].imageId, ResourcePool.partKind,
                                            (short) 10000)).image != null) {
                                        if (weaponFrames == 0) {
                                            itemIconD.image.width = GameImage.widthOf(base.image.image);
                                            itemIconD.image.height = GameImage.heightOf(base.image.image);
                                            weaponFrames = GameImage.heightOf(itemIconD.image.image)
                                                    / itemIconD.image.height;
                                        } else if (weaponFxState > 0) {
                                            g.drawRegion(itemIconD.image, 0,
                                                    itemIconD.image.height * (weaponFxState - 1),
                                                    itemIconD.image.width, itemIconD.image.height, flip, px, py, anchor);
                                            plain = false;
                                        }
                                    }
                                    break effects;
                                }
                            }
                            // Ring overlay goes on slot 3 when no ring is worn and on slot 6 when
                            // one is. Its frames are a third of the strip height, so a strip
                            // divisible by 3 gives 3 frames.
                            if ((slot == 3 && ringId == -1 || slot == 6 && ringId != -1) && ringFx >= 0) {
                                if (App.tick % 4 == 0) {
                                    ringSeqPos++;
                                }
                                if (ringSeqPos >= fxSequences[ringSeq].length) {
                                    ringSeqPos = 0;
                                    ringSeq = MathUtil.rand(fxSequences.length);
                                }
                                if (p == 0 || p == 1) {
                                    if (itemIconE == null || itemIconE.image == null) {
                                        itemIconE = ResourcePool.get(ringFx, ResourcePool.effectKind, (short) 23000);
                                    }
                                    Item3 base;
                                    if (itemIconE.image != null && (base = ResourcePool.get(
                                            part.parts[frameOffsets[p][row][0]].imageId, ResourcePool.partKind,
                                            (short) 10000)).image != null) {
                                        if (ringFrames == 0) {
                                            itemIconE.image.width = GameImage.widthOf(itemIconE.image.image);
                                            itemIconE.image.height = GameImage.heightOf(itemIconE.image.image) / 3;
                                            ringFrames = GameImage.heightOf(itemIconE.image.image)
                                                    / itemIconE.image.height;
                                        } else if (fxSequences[ringSeq][ringSeqPos] < ringFrames) {
                                            g.drawRegion(itemIconE.image, 0,
                                                    itemIconE.image.height * fxSequences[ringSeq][ringSeqPos],
                                                    itemIconE.image.width, itemIconE.image.height, flip, px, py, anchor);
                                            plain = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Also drawn on measuring visits and skipped frames, so the part never disappears.
                if (plain) {
                    Painter.drawPart(g, part.parts[frameOffsets[p][row][0]].imageId, px, py, flip, anchor);
                }
                // Eyes are a 5 by 5 cell from the column layerIndex and row eyeState, drawn only
                // during a blink window (eyeState 0 or 1), on a face pose, and not in simple mode.
                // Weapons 770 and 769 (the latter only when zoomed) add a 2-pixel strip on the
                // facing side.
                if (!App.simpleMode && showFace && showsFace(p) && row == 0 && layerIndex >= 0 && eyeState < 2) {
                    g.drawRegion(BaseHandler.eyeImage, layerIndex * 5, eyeState * 5, 5, 5, eyeFlip, px + eyeX,
                            py + 6 + layerX2, 0);
                    if (weaponId == 770) {
                        g.drawRegion(BaseHandler.eyeImage, layerIndex * 5 + 2, eyeState * 5, 2, 5, eyeFlip,
                                px + eyeX + (facing == 0 ? -3 : 6), py + 6 + layerX2, 0);
                    } else if (weaponId == 769 && GameGraphics.zoom > 1) {
                        g.drawRegion(BaseHandler.eyeImage, layerIndex * 5 + 2, eyeState * 5, 2, 5, eyeFlip,
                                px + eyeX + (facing == 0 ? -2 : 5), py + 6 + layerX2, 0);
                    }
                }
            }
        }
        short overlay;
        // The first call after refreshHelmet builds the sprite and returns, so the overlay appears
        // from the next draw.
        if ((overlay = helmetOverlayId()) >= 0) {
            if (effectSprite == null) {
                effectSprite = new Animation(overlay, effectMode);
                return;
            }
            if (effectHidden == 0) {
                int ox = x + effectOffsetX;
                if (facing == 2) {
                    ox = x - effectOffsetX;
                }
                effectSprite.paint(effectFrame, ox, y + effectOffsetY, facing, 3, g);
            }
        }
    }

    /**
     * Poses 17, 18, 53, 58 and 59 hide the eye overlay and the accessory overlay.
     */
    private static boolean showsFace(int pose) {
        if (pose != 17 && pose != 18 && pose != 53 && pose != 58 && pose != 59) {
            return true;
        }
        return false;
    }

    /**
     * For helmets in helmetFx returns sprite 384 and sets its offset, mode and visibility as a
     * side effect. Every 5 ticks the frame advances with chance 5 in 6, wrapping after 3.
     */
    private short helmetOverlayId() {
        for (int i = 0; i < helmetFx.length; i++) {
            if (helmetId == helmetFx[i]) {
                effectOffsetX = 3;
                effectOffsetY = -47;
                effectMode = 4;
                effectHidden = 0;
                if (App.tick % 5 == 0 && MathUtil.rand(6) != 0) {
                    effectFrame++;
                    if (effectFrame >= 4) {
                        effectFrame = 0;
                    }
                }
                return 384;
            }
        }
        return -1;
    }

    /**
     * Known accessory ids map to fixed overlay ids; any other id falls back to the override from
     * the setter, -1 by default.
     */
    private short accessoryEffectId() {
        switch (accessoryId) {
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
                return accessoryFxOverride;
        }
    }

    /**
     * Three helmets have fixed overlays; others use the override set by setHelmetFx.
     */
    private short helmetEffectId() {
        switch (helmetId) {
            case 719:
                return 301;
            case 748:
                return 300;
            case 756:
                return 302;
            default:
                return helmetFxOverride;
        }
    }

    /**
     * Runs the weapon flash for ids in weaponFx. State 0 waits more than 400 calls and then starts
     * with chance 1 in 60 per call; state 1 lasts 5 calls; state 2 ends after more than 120 calls
     * with chance 1 in 30 per call. Ticks count calls, which drawParts makes once per drawn part.
     */
    private short weaponEffectId() {
        for (int i = 0; i < weaponFx.length; i++) {
            if (weaponId == weaponFx[i]) {
                weaponFxTicks++;
                if (weaponFxState == 0) {
                    if (weaponFxTicks > 400 && MathUtil.rand(60) == 0) {
                        weaponFxState = 1;
                        weaponFxTicks = 0;
                    }
                } else if (weaponFxState == 1) {
                    if (weaponFxTicks > 4) {
                        weaponFxState = 2;
                        weaponFxTicks = 0;
                    }
                } else if (weaponFxState != 2 || weaponFxTicks > 120 && MathUtil.rand(30) == 0) {
                    weaponFxState = 0;
                    weaponFxTicks = 0;
                }
                return 303;
            }
        }
        return -1;
    }

    /**
     * Maps a slot to the equipped part. Slot 1 needs canWalk; slot 3 needs canAttack and either
     * cosmeticMode 1 or an allowed ring; slot 4 shows wearId when cloakMode is 0 and hasTitle is
     * set, or cloakMode is above 1; slot 6 shows the ring only with cosmeticMode 0, and for a
     * hidden ring also needs canAttack.
     */
    private MonsterInfo partFor(int slot) {
        MonsterInfo info = null;
        short s = -1;
        switch (slot) {
            case 0:
                s = weaponId;
                break;
            case 1:
                if (canWalk) {
                    s = shieldId;
                }
                break;
            case 2:
                s = helmetId;
                break;
            case 3:
                if (canAttack && (cosmeticMode == 1 || ringAllowed())) {
                    s = cosmeticId;
                }
                break;
            case 4:
                if (cloakMode != 1 && (cloakMode == 0 || hasTitle)) {
                    s = wearId;
                }
                break;
            case 5:
                s = accessoryId;
                break;
            case 6:
                if (ringAllowed()) {
                    if (cosmeticMode == 0) {
                        s = ringId;
                    }
                    break;
                }
                if (canAttack && cosmeticMode == 0) {
                    s = ringId;
                }
                break;
            default:
                break;
        }
        if (s >= 0) {
            info = CharPartLoader.get(s);
        }
        return info;
    }

    /**
     * False only for ring ids listed in hiddenIds.
     */
    private boolean ringAllowed() {
        for (int i = 0; i < hiddenIds.length; i++) {
            if (ringId == hiddenIds[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws the image of part partId for body row row at standing pose 0, unflipped and top-left
     * anchored; nothing is drawn for a negative id or a part without images.
     */
    public static void drawPartIcon(GameGraphics g, int partId, int row, int x, int y, int style) {
        int id = partId;
        MonsterInfo info = null;
        if (id > -1) {
            info = CharPartLoader.get((short) id);
        }
        MonsterInfo part = info;
        if (info != null && part.parts != null) {
            int lift = frameOffsets[0][row][1];
            Painter.drawPart(g, part.parts[frameOffsets[0][row][0]].imageId,
                    x + frameOffsets[0][row][1] + part.parts[frameOffsets[0][row][0]].offsetX,
                    y + lift + part.parts[frameOffsets[0][row][0]].offsetY, 0, 0);
        }
    }

    /**
     * Previews weaponId, accessoryId and, only with cloakMode 0, wearId, 38 pixels below i1.
     */
    public void drawPreview(GameGraphics g, int i, int i1, int i2) {
        short shoeId = -1;
        if (cloakMode == 0) {
            shoeId = wearId;
        }
        drawPreviewParts(g, weaponId, accessoryId, shoeId, i, i1 + 38, i2);
    }

    /**
     * Draws up to three parts at pose 0 using rows 0, 5 and 4; negative ids are skipped. A
     * non-zero flip mirrors the x offsets and uses anchor 24.
     */
    public static void drawPreviewParts(GameGraphics g, short first, short second, short third, int x, int y, int flip) {
        for (int i3 = 0; i3 < 3; i3++) {
            int row = layerSlotIdx[i3];
            MonsterInfo info = null;
            if (i3 == 0 && first >= 0) {
                info = CharPartLoader.get(first);
            } else if (i3 == 1 && second >= 0) {
                info = CharPartLoader.get(second);
            } else if (i3 == 2 && third >= 0) {
                info = CharPartLoader.get(third);
            }
            if (info != null && info.parts != null) {
                if (flip == 0) {
                    Painter.drawPart(g, info.parts[frameOffsets[0][row][0]].imageId,
                            x + frameOffsets[0][row][1] + info.parts[frameOffsets[0][row][0]].offsetX,
                            y + frameOffsets[0][row][2] + info.parts[frameOffsets[0][row][0]].offsetY, flip, 0);
                } else {
                    Painter.drawPart(g, info.parts[frameOffsets[0][row][0]].imageId,
                            x - frameOffsets[0][row][1] - info.parts[frameOffsets[0][row][0]].offsetX,
                            y + frameOffsets[0][row][2] + info.parts[frameOffsets[0][row][0]].offsetY, flip, 24);
                }
            }
        }
    }

    public void onSelect() {}

    /**
     * The menu always has the talk item and adds the request list item only when some request
     * involves this character.
     */
    public final void openMenu() {
        ObjectList list = new ObjectList();
        list.add(new MenuItem2(talkText, 2, this));
        if (requests().size() > 0) {
            list.add(new MenuItem2(Strings.requests, 0, this));
        }
        App.menu.showFor(list, guildName, serverId, charType, false, 0, false);
    }

    /**
     * Builds the player action menu: the special command only when the handler has an index, trade
     * only for client type 0, duel when enabled, and invite or join depending on which side has a
     * party.
     */
    public final void openPlayerMenu() {
        GameScreen.lastFocused = GameScreen.focused;
        ObjectList list = new ObjectList();
        if (PacketHandler.specialIndex >= 0) {
            App.gameScreen.cmdSpecial.caption = PacketHandler.specialCaption;
            list.add(App.gameScreen.cmdSpecial);
        }
        list.add(App.gameScreen.cmdView);
        if (App.clientType == 0) {
            list.add(App.gameScreen.cmdTrade);
        }
        list.add(App.gameScreen.cmdChat);
        list.add(App.gameScreen.cmdAddFriend);
        list.add(App.gameScreen.cmdFollow);
        if (GameScreen.duelEnabled == 1) {
            list.add(App.gameScreen.cmdDuel);
        }
        list.add(App.gameScreen.cmdGift);
        list.add(App.gameScreen.cmdBlock);
        if (context == null && GameScreen.player.context != null) {
            list.add(App.gameScreen.cmdInvite);
        }
        if (context != null && GameScreen.player.context == null) {
            list.add(App.gameScreen.cmdJoin);
        }
        App.menu.show(list, 2, Strings.actions);
    }

    /**
     * Collects the player's requests where this character is sender or receiver, in list order.
     */
    private ObjectList requests() {
        ObjectList list = new ObjectList();
        for (int i = 0; i < Player.requests.size(); i++) {
            NameData entry;
            if ((entry = (NameData) Player.requests.get(i)).senderId == serverId || entry.receiverId == serverId) {
                list.add(entry);
            }
        }
        return list;
    }

    public MenuItem2 menuItem() {
        return null;
    }

    /**
     * Uses the setters for weapon and accessory so their overlay caches and eye placement are
     * recomputed, then refreshHelmet for the helmet height and overlays.
     */
    public final void restoreLook() {
        setWeapon(prevWeaponId);
        helmetId = prevHelmetId;
        shieldId = prevShieldId;
        setAccessory(prevAccessoryId);
        refreshHelmet();
    }

    /**
     * Reads entries 0, 1, 3 and 5 of ids; a wear id of 0 becomes -1. The snapshot is taken before
     * applyMorph so restoreLook returns to this equipment rather than the morph. wingType is
     * chosen from the cosmetic for jobs 4 and 2; job 2 keeps the old value for unlisted ids.
     */
    public final void setEquip(short[] ids) {
        cosmeticId = ids[0];
        wearId = ids[1];
        if (wearId == 0) {
            wearId = -1;
        }
        helmetId = ids[3];
        shieldId = ids[5];
        prevWeaponId = weaponId;
        prevHelmetId = helmetId;
        prevShieldId = shieldId;
        prevAccessoryId = accessoryId;
        applyMorph();
        if (job == 4) {
            switch (cosmeticId) {
                case 6:
                case 227:
                case 463:
                    wingType = 0;
                    break;
                case 177:
                case 246:
                    wingType = 2;
                    break;
                case 182:
                    wingType = 1;
                    break;
                case 262:
                    wingType = 3;
                    break;
                case 467:
                    wingType = 4;
                    break;
                default:
                    wingType = 0;
                    break;
            }
        } else if (job == 2) {
            switch (cosmeticId) {
                case 5:
                case 225:
                case 244:
                case 260:
                case 461:
                    wingType = 0;
                    break;
                case 183:
                    wingType = 1;
                    break;
                case 465:
                    wingType = 2;
                    break;
                default:
                    break;
            }
        }
        refreshHelmet();
    }

    /**
     * Stores the id and resets the weapon frame count so drawParts measures again; the accessory
     * overlay cache is dropped too and reloaded on demand. Eye placement is picked from the weapon
     * id and zoom; with wearId 460 or an unlisted weapon the eyes are turned off.
     */
    public final void setWeapon(short weaponId) {
        this.weaponId = weaponId;
        weaponFrames = 0;
        short fx = weaponEffectId();
        itemIconA = null;
        if (fx >= 0) {
            itemIconD = ResourcePool.get(fx, ResourcePool.effectKind, (short) 23000);
        }
        // eye position and style for the face-type parts
        if (wearId != 460 && (this.weaponId == 0 || this.weaponId == 487 || this.weaponId == 488
                || this.weaponId == 489 || this.weaponId == 573 || this.weaponId == 574 || this.weaponId == 575
                || this.weaponId == 614 || this.weaponId == 769 || this.weaponId == 770 || this.weaponId == 768
                || this.weaponId == 731)) {
            // Example at zoom 1 or less: weapon 768 gives x shift 5, y shift -2 and column 3; at
            // higher zoom it gives 4, -2 and 3.
            if (GameGraphics.zoom <= 1) {
                if (this.weaponId == 573) {
                    layerShift = 3;
                    layerX2 = 0;
                    layerIndex = 0;
                    return;
                }
                if (this.weaponId == 574) {
                    layerShift = 1;
                    layerX2 = -1;
                    layerIndex = 1;
                    return;
                }
                if (this.weaponId == 575) {
                    layerShift = 1;
                    layerX2 = 0;
                    layerIndex = 0;
                    return;
                }
                if (this.weaponId != 731 && this.weaponId != 614) {
                    if (this.weaponId == 768) {
                        layerShift = 5;
                        layerX2 = -2;
                        layerIndex = 3;
                        return;
                    }
                    if (this.weaponId == 769) {
                        layerShift = 1;
                        layerX2 = -1;
                        layerIndex = 4;
                        return;
                    }
                    if (this.weaponId == 770) {
                        layerShift = 1;
                        layerX2 = 0;
                        layerIndex = 0;
                        return;
                    }
                    layerShift = 0;
                    layerX2 = 0;
                    layerIndex = 0;
                    return;
                }
                layerShift = 2;
                layerX2 = -1;
                layerIndex = 2;
                return;
            }
            if (this.weaponId == 573) {
                layerShift = 2;
                layerX2 = 0;
                layerIndex = 0;
                return;
            }
            if (this.weaponId == 574) {
                layerShift = 0;
                layerX2 = 0;
                layerIndex = 1;
                return;
            }
            if (this.weaponId == 575) {
                layerShift = 0;
                layerX2 = -1;
                layerIndex = 0;
                return;
            }
            if (this.weaponId != 731 && this.weaponId != 614) {
                if (this.weaponId == 768) {
                    layerShift = 4;
                    layerX2 = -2;
                    layerIndex = 3;
                    return;
                }
                if (this.weaponId == 769) {
                    layerShift = 1;
                    layerX2 = -1;
                    layerIndex = 4;
                    return;
                }
                if (this.weaponId == 770) {
                    layerShift = 1;
                    layerX2 = -1;
                    layerIndex = 0;
                    return;
                }
                layerShift = 0;
                layerX2 = 0;
                layerIndex = 0;
                return;
            }
            layerShift = 0;
            layerX2 = -1;
            layerIndex = 2;
            return;
        }
        layerIndex = -1;
    }

    /**
     * Resets the frame count and replaces the overlay cache with the new id's overlay, or leaves
     * it empty when there is none.
     */
    public final void setAccessory(short accessoryId) {
        accessoryFrames = 0;
        this.accessoryId = accessoryId;
        short fx = accessoryEffectId();
        itemIconA = null;
        if (fx >= 0) {
            itemIconA = ResourcePool.get(fx, ResourcePool.effectKind, (short) 23000);
        }
    }

    /**
     * Clears the helmet sprite, trail and overlay caches, then for characters of type 0 sets
     * height and shift: helmets in layerIgnore give heightOffset 62 and effectOffset -6, others 52
     * and 0. Other character types keep their height.
     */
    public final void refreshHelmet() {
        effectSprite = null;
        trailType = -1;
        helmetFrames = 0;
        itemIconB = null;
        boolean tall = false;
        for (int i = 0; i < layerIgnore.length; i++) {
            if (helmetId == layerIgnore[i]) {
                tall = true;
            }
        }
        if (charType == 0) {
            hasTitle = false;
            if (tall) {
                effectOffset = -6;
                heightOffset = 62;
                if (helmetId == 748) {
                    hasTitle = true;
                }
                short overlay;
                if (helmetId == 798 && (overlay = helmetOverlayId()) >= 0) {
                    effectSprite = new Animation(overlay, effectMode);
                }
            } else {
                effectOffset = 0;
                heightOffset = 52;
            }
            if (helmetId == 810 || helmetId == 813) {
                trailType = 1;
            }
            short fx;
            if ((fx = helmetEffectId()) != -1) {
                itemIconB = ResourcePool.get(fx, ResourcePool.effectKind, (short) 23000);
            }
        }
    }

    /**
     * Reads ids 0 to 3 as weapon, helmet, shield and cosmetic without refreshing the helmet state.
     */
    public final void setLook(short[] ids) {
        setWeapon(ids[0]);
        helmetId = ids[1];
        shieldId = ids[2];
        cosmeticId = ids[3];
    }

    /**
     * Only the first active morph buff applies; its parts replace weapon, helmet and shield, and
     * the accessory is removed.
     */
    public final void applyMorph() {
        for (int i = 0; i < vecEffBuff.size(); i++) {
            EffectBuff buff;
            if ((buff = (EffectBuff) vecEffBuff.get(i)).morph && !buff.finished) {
                setWeapon(buff.weaponPart);
                helmetId = buff.helmetPart;
                shieldId = buff.shieldPart;
                setAccessory((short) -1);
                return;
            }
        }
    }

    /**
     * Negative entries leave a part unchanged. Entry 1 at -2 clears both wear and accessory. The
     * weapon is set last so its eye placement sees the new wearId.
     */
    public final void updateEquip(short[] ids) {
        if (ids[0] >= 0) {
            cosmeticId = ids[0];
        }
        if (ids[1] == -2) {
            wearId = -1;
        } else if (ids[1] >= 0) {
            wearId = ids[1];
            if (wearId == 0) {
                wearId = -1;
            }
        }
        if (ids[3] >= 0) {
            helmetId = ids[3];
        }
        if (ids[5] >= 0) {
            shieldId = ids[5];
        }
        if (ids[1] == -2) {
            setAccessory((short) -1);
        } else if (ids[7] >= 0) {
            setAccessory(ids[7]);
        }
        if (ids[6] >= 0) {
            setWeapon(ids[6]);
        }
    }

    public void onRemove() {}

    public void onDamage(int amount) {}

    public void setMode(byte mode) {}

    public final void setSpeed(int moveRange, int moveRangeY) {
        this.moveRange = moveRange;
        this.moveRangeY = moveRangeY;
    }

    /**
     * Type 2 clamps a character within 100 pixels of either map edge onto that edge, keeping the
     * old x as target. Type 1 starts 6 hit ticks and may spawn effect 32. Type 3 finds this map's
     * follow rule and calls onFollow with its mode and positions.
     */
    public final void teleport(byte type) {
        if (type == 2) {
            if (posX < 100) {
                targetX = posX;
                posX = 0;
                return;
            }
            if (posX > App.map.width - 100) {
                targetX = posX;
                posX = App.map.width;
                return;
            }
        } else if (type == 1) {
            isDying = true;
            hitTimer = 6;
            if (GameScreen.showAllNames) {
                GameScreen.spawnEffectFor((short) 32, 0, posX, posY, serverId, charType, (byte) facing, null);
                return;
            }
        } else if (type == 3) {
            int x = 0;
            int rule = -1;
            for (int i = 0; i < Config.followRules.length; i++) {
                if (Config.followRules[i][0] == App.map.id) {
                    x = Config.followRules[i][3];
                    rule = i;
                    break;
                }
            }
            if (rule == -1) {
                return;
            }
            // Followers line up behind the last one: 40 pixels apart, 20 above 6 followers, 5
            // above 10. Example: 8 followers, last at 300 and multiplier -1 give x 280.
            if (GameScreen.followers.size() > 0) {
                int spacing = 40;
                if (GameScreen.followers.size() > 6) {
                    spacing = 20;
                }
                if (GameScreen.followers.size() > 10) {
                    spacing = 5;
                }
                if (GameScreen.followers.size() > 0) {
                    GameCharacter last = (Layer) GameScreen.followers.get(GameScreen.followers.size() - 1);
                    if (rule != -1) {
                        x = last.posX + Config.followRules[rule][5] * spacing;
                    }
                }
            }
            onFollow((byte) Config.followRules[rule][2], x, Config.followRules[rule][4]);
            return;
        }
    }

    /**
     * Per-tick animation for full characters. States 1 and 0 pick frames from their lists, 2 runs
     * the script, 3 ends the action, 4 holds frame 38 and only runs the jump. After the state
     * step, except during a cast, it runs the jump, restores canAttack and canWalk, and counts
     * down the hit window.
     */
    public final void updateAnimation() {
        animTick++;
        if (state != 0) {
            crouchCounter = 0;
        } else if (crouchCounter < 100) {
            crouchCounter++;
        }
        switch (state) {
            case 0:
                updateIdle();
                break;
            case 1: {
                int[] frames = this.walkFrames;
                if (isRiding() && mount != null) {
                    frames = standFrames;
                } else if (App.tick % 3 == 0) {
                    if (App.map.tileAt(this.posX, posY) == 0 && active) {
                        GameScreen.addFootprint((byte) 0, this.posX, posY, this.facing, stepCounter++);
                    }
                    if (fightLevel == 5) {
                        int x = this.posX;
                        int y = posY + 4;
                        int dir = this.facing;
                        stepCounter++;
                        GameScreen.spawnEffectAt((short) 157, x, y, dir);
                    }
                    if (stepCounter > 100) {
                        stepCounter = 0;
                    }
                }
                if (animTick > frames.length - 1) {
                    animTick = 0;
                }
                if (velX == 0 && velY == 0 && movePath == null && !autoWalk) {
                    state = 0;
                    animTick = 0;
                }
                frame = frames[animTick];
                break;
            }
            case 2:
                updateCast();
                break;
            case 3:
                endAction();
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
        if (state != 2) {
            updateJump();
            if (!canAttack) {
                canAttack = true;
            }
            if (!canWalk) {
                canWalk = true;
            }
            if (isDying) {
                if (hitTimer > 0) {
                    hitTimer--;
                    return;
                }
                isDying = false;
            }
        }
    }

    /**
     * Loops standFrames by animTick.
     */
    public void updateIdle() {
        if (animTick > standFrames.length - 1) {
            animTick = 0;
        }
        frame = standFrames[animTick];
    }

    /**
     * Animation counter for characters with their own frame rows. With useState the wrap length
     * comes from the current state's row (or riderFrames for a custom idle); otherwise from row,
     * which is 0 when a mounted character walks. A wrap ends states 2 and 3. A stopped walker goes
     * idle, and stunTimer counts down.
     */
    public final void updateMonsterAnim(boolean useState) {
        animTick++;
        if (animFrames == null) {
            return;
        }
        int row = this.state;
        if (isRiding() && mount != null && this.state == 1) {
            row = 0;
        }
        boolean wrapped = false;
        if (useState) {
            if (customIdle && this.state == 0) {
                if (animTick > riderFrames.length - 1) {
                    wrapped = true;
                }
            } else if (animTick > animFrames[this.state].length - 1) {
                wrapped = true;
            }
        } else if (animTick > animFrames[row].length - 1) {
            wrapped = true;
        }
        if (wrapped) {
            animTick = 0;
            if (this.state == 3 || this.state == 2) {
                this.state = 0;
                velX = 0;
                velY = 0;
            }
        }
        if (this.state == 1 && velX == 0 && velY == 0) {
            this.state = 0;
            animTick = 0;
        }
        if (stunTimer > 0) {
            stunTimer--;
        }
    }

    /**
     * Takes the next frame from the script. The script ends when it returns -1 or after 200 ticks,
     * and the character goes idle; for the player every third end resends the position.
     */
    public void updateCast() {
        if (script != null) {
            castTicks++;
            int next;
            if ((next = script.nextFrame()) == -1 || castTicks >= 200) {
                if (GameScreen.player != null && this == GameScreen.player) {
                    castFailCount++;
                    if (castFailCount >= 3) {
                        ClientState.getInstance().sendMove((short) posX, (short) posY);
                        castFailCount = 0;
                    }
                }
                script = null;
                state = 0;
                resetMove();
                castTicks = 0;
                return;
            }
            frame = next;
        }
    }

    /**
     * Vertical moves face toward targetX; horizontal moves face their direction. Facing stays
     * unchanged when targetX equals posX.
     */
    public final void updateFacing() {
        if (moveDirection == 1 || moveDirection == 3) {
            if (targetX > posX) {
                facing = 2;
            } else if (targetX < posX) {
                facing = 0;
            }
        }
        if (moveDirection == 0 && facing == 2) {
            facing = 0;
            return;
        }
        if (moveDirection == 2 && facing == 0) {
            facing = 2;
        }
    }

    public void endAction() {
        state = 0;
    }

    /**
     * Sums the player's requests into one icon state: 1 for a sent request of status 0, 2 for
     * status 1 or for a request received while still 0, 3 for any sent request of status 2, which
     * ends the scan. Example: status 1 and then 0 from this sender gives 1.
     */
    public final void updateTradeState() {
        tradeState = 0;
        for (int i = 0; i < Player.requests.size(); i++) {
            NameData entry;
            if ((entry = (NameData) Player.requests.get(i)).senderId == serverId) {
                if (tradeState == 0) {
                    if (entry.status == 0) {
                        tradeState = 1;
                    }
                    if (entry.status == 1) {
                        tradeState = 2;
                    }
                    if (entry.status == 2) {
                        tradeState = 3;
                    }
                } else if (tradeState == 1) {
                    if (entry.status == 2) {
                        tradeState = 3;
                    }
                } else if (tradeState == 2) {
                    if (entry.status == 0) {
                        tradeState = 1;
                    }
                    if (entry.status == 2) {
                        tradeState = 3;
                    }
                }
            } else if (entry.receiverId == serverId && tradeState == 0) {
                tradeState = 2;
            }
            if (tradeState == 3) {
                return;
            }
        }
    }

    /**
     * Blink cycle: after blinkDelay calls in state 2 the eyes open (0); calls 2 to 5 of the next 8
     * show them closed (1); then state 2 returns with a new delay of 50 to 99, or 20 to 69 for job
     * 4. The player with Player.eyesClosed is held at closed.
     */
    public final void updateBlink() {
        if (this == GameScreen.player && Player.eyesClosed) {
            eyeState = 1;
            return;
        }
        if (eyeState < 2) {
            blinkTicks++;
            if (blinkTicks > 1 && blinkTicks < 6) {
                eyeState = 1;
            } else {
                eyeState = 0;
            }
            if (blinkTicks >= 8) {
                blinkTicks = 0;
                eyeState = 2;
                if (job != 4) {
                    blinkDelay = MathUtil.randRange(50, 100);
                    return;
                }
                blinkDelay = MathUtil.randRange(20, 70);
                return;
            }
        } else {
            blinkTicks++;
            if (blinkTicks >= blinkDelay) {
                blinkTicks = 0;
                eyeState = 0;
            }
        }
    }

    /**
     * Removes every buff with the same id before attaching and adding the new one, so there is at
     * most one buff per id.
     */
    public void addBuff(EffectBuff buff) {
        for (int i = 0; i < vecEffBuff.size(); i++) {
            EffectBuff old;
            if ((old = (EffectBuff) vecEffBuff.get(i)).id == buff.id) {
                vecEffBuff.removeAt(i);
                i--;
            }
        }
        buff.attach(this);
        vecEffBuff.add(buff);
    }

    /**
     * Replaces the shared skillLevels table for all characters with the first level ranges from
     * SkillTable, each nudged by MathUtil.randSign(2); it also seeds idleSeed with 0 to 69.
     */
    public final void initSkills() {
        specialSkillIds = new short[]{21, 34, 38};
        skillLevels = new int[3][];
        idleSeed = MathUtil.rand(70);
        for (int i = 0; i < SkillTable.levelRanges[0].length; i++) {
            skillLevels[i] = new int[2];
            for (int j = 0; j < SkillTable.levelRanges[0][i].length; j++) {
                skillLevels[i][j] = SkillTable.levelRanges[0][i][j] + MathUtil.randSign(2);
            }
        }
    }

    public int getKind() {
        return 1;
    }

    /**
     * Only the first effect with the same id is checked: if it has more time left than duration it
     * is kept and nothing is added, otherwise it is replaced. Adding an effect with id 15
     * re-spreads the others of that id.
     */
    public final void addSpecEffect(short id, short duration) {
        int i = 0;
        while (i < vecEffSpec.size()) {
            Skill sk;
            if ((sk = (Skill) vecEffSpec.get(i)).id != id) {
                i++;
                continue;
            }
            if (sk.remaining() > duration) {
                return;
            }
            vecEffSpec.remove(sk);
            break;
        }
        Actor2 fx = new Skill(this, id, duration);
        vecEffSpec.add(fx);
        if (fx.id == 15) {
            arrangeSpecEffects();
        }
    }

    /**
     * Walks toward the target, first restoring the last target on the tick retreatTimer is 0.
     * Within moveRange on both axes it stops there, unless in state 2, 3 or 4.
     */
    public final void returnHome() {
        if (retreatTimer == 0) {
            targetX = lastTargetX;
            targetY = lastTargetY;
        }
        if (posX == targetX && posY == targetY) {
            return;
        }
        if (MathUtil.abs(posX - targetX) <= moveRange && MathUtil.abs(posY - targetY) <= moveRange) {
            if (state != 2 && state != 3 && state != 4) {
                targetX = posX;
                targetY = posY;
                velX = 0;
                velY = 0;
                state = 0;
            }
            return;
        }
        stepToTarget();
    }

    public void onFollow(byte mode, int x, int y) {}

    /**
     * Move types 2 and 3 cannot move.
     */
    public final boolean canMove() {
        if (moveType != 2 && moveType != 3) {
            return true;
        }
        return false;
    }

    public int getTargetType() {
        return -1;
    }

    /**
     * Width is the name width plus 8, rounded up to even, and the box 6 wider but at least 74: a
     * 51-pixel name gives 59, then 60, then a box of 66 raised to 74.
     */
    public final void measureName() {
        nameWidth = Fonts.medium.width(displayName) + 8;
        nameWidth += nameWidth % 2;
        nameBoxWidth = nameWidth + 6;
        if (nameBoxWidth < 74) {
            nameBoxWidth = 74;
        }
    }

    /**
     * True on map type 4, on a vehicle, on the event screen, or on map types 5 and 8 when riding
     * is not allowed; movement then uses moveRangeY and the mount is drawn.
     */
    private boolean isRiding() {
        if (Config.mapType != 4 && vehicleType == 0 && App.currentScreen != App.eventScreen
                && (Config.rideAllowed || Config.mapType != 5 && Config.mapType != 8)) {
            return false;
        }
        return true;
    }

    /**
     * Packs this character as the only target with its current hp and passes an effect skill to
     * useSkill.
     */
    public void castEffect(byte type, short id, short value) {
        ObjectList targets = new ObjectList();
        EntityInfo info;
        (info = new EntityInfo(serverId, charType)).set(0, hpCurrent, 0);
        targets.add(info);
        Attribute skill;
        (skill = new Attribute((short) -1, id)).setEffect(type, id, value);
        useSkill(skill, targets);
    }

    /**
     * Unlike find, matches type 10 by mountId from the front and also returns offscreen
     * characters.
     */
    public static GameCharacter findByMountId(short s) {
        for (int i = 0; i < GameScreen.characters.size(); i++) {
            GameCharacter c;
            if ((c = (GameCharacter) GameScreen.characters.get(i)).charType == 10 && c.mountId == s) {
                return c;
            }
        }
        return null;
    }

    /**
     * Places the character, makes the position the target, clears the jump and returns to idle at
     * the start of the animation.
     */
    public final void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
        targetX = posX;
        targetY = posY;
        jumpHeight = 0;
        state = 0;
        animTick = 0;
    }

    public final void loadSpawn() {
        Sprite spawn;
        if ((spawn = GameScreen.findSpawn(serverId, charType)) != null) {
            respawnX = spawn.x;
            respawnY = spawn.y;
        }
    }

    /**
     * Used once after loadSpawn. If the character is more than 48 pixels from the spawn point it
     * spawns effect 56 and jumps there; either way the spawn point is cleared to -1 so later calls
     * do nothing.
     */
    public final void snapToSpawn() {
        if (respawnX >= 0 && respawnY >= 0) {
            if (distance(posX, posY, respawnX, respawnY) > 48) {
                GameScreen.spawnEffectFor((short) 56, 0, posX, posY, serverId, charType, (byte) moveDirection, this);
                targetX = respawnX;
                targetY = respawnY;
                posX = respawnX;
                posY = respawnY;
            }
            respawnX = -1;
            respawnY = -1;
        }
    }

    /**
     * Replaces any timed effect with id 3 with a new one of the given duration.
     */
    public final void addMarker(short s, int duration) {
        for (int j = 0; j < vecTimedEffects.size(); j++) {
            TimedEffect effect;
            if ((effect = (TimedEffect) vecTimedEffects.get(j)) != null && effect.id == 3) {
                vecTimedEffects.removeAt(j);
            }
        }
        TimedEffect effect = new TimedEffect((short) 3, duration);
        vecTimedEffects.add(effect);
    }

    /**
     * Adds a timed effect with its layer and y layer, removing entries with the same id first.
     */
    public final void addTimedEffect(short s, int duration, byte layer, byte layerY) {
        for (int j = 0; j < vecTimedEffects.size(); j++) {
            TimedEffect effect;
            if ((effect = (TimedEffect) vecTimedEffects.get(j)) != null && effect.id == s) {
                vecTimedEffects.removeAt(j);
            }
        }
        TimedEffect effect = new TimedEffect(s, duration, layer, layerY);
        vecTimedEffects.add(effect);
    }

    public final void removeTimedEffect(short s) {
        for (int j = 0; j < vecTimedEffects.size(); j++) {
            TimedEffect effect;
            if ((effect = (TimedEffect) vecTimedEffects.get(j)) != null && effect.id == s) {
                vecTimedEffects.removeAt(j);
            }
        }
    }

    public void onAttacked(short i, short j, byte type) {}

    public void onDeath() {}

    public void onVehicleTick() {}

    public void onReset() {}

    public void setMonster(MonsterData data) {}

    /**
     * Only -1 or ids from 300 up change the override; anything else keeps it. The frame count is
     * reset and the overlay reloaded from helmetEffectId.
     */
    public final void setHelmetFx(short fx) {
        if (fx == -1 || fx >= 300) {
            this.helmetFxOverride = fx;
        }
        helmetFrames = 0;
        short id;
        if ((id = helmetEffectId()) != -1) {
            itemIconB = ResourcePool.get(id, ResourcePool.effectKind, (short) 23000);
        }
    }

    /**
     * Same rule as setHelmetFx; the override itself is the shield overlay id.
     */
    public final void setShieldFx(short fx) {
        if (fx == -1 || fx >= 300) {
            shieldFxOverride = fx;
        }
        shieldFrames = 0;
        short id;
        if ((id = shieldFxOverride) != -1) {
            itemIconC = ResourcePool.get(id, ResourcePool.effectKind, (short) 23000);
        }
    }

    /**
     * Same rule as setHelmetFx; the override itself is the ring overlay id.
     */
    public final void setRingFx(short fx) {
        if (fx == -1 || fx >= 300) {
            this.ringFxOverride = fx;
        }
        ringFrames = 0;
        short id;
        if ((id = ringFxOverride) != -1) {
            itemIconE = ResourcePool.get(id, ResourcePool.effectKind, (short) 23000);
        }
    }

    public boolean isSummon() {
        return false;
    }

    // spreads two effects of kind 15 to both sides, a single one is centred
    private void arrangeSpecEffects() {
        if (vecEffSpec.size() == 0) {
            return;
        }
        ObjectList found = new ObjectList();
        for (int i = 0; i < vecEffSpec.size(); i++) {
            Skill sk;
            if ((sk = (Skill) vecEffSpec.get(i)).id == 15) {
                found.add(sk);
            }
        }
        // Only the first two effects with id 15 get offsets of -7 and 7; further ones are left
        // where they are.
        if (found.size() >= 2) {
            Skill left;
            (left = (Skill) found.get(0)).setOffset(-7);
            Skill right;
            (right = (Skill) found.get(1)).setOffset(7);
            return;
        }
        if (found.size() > 0) {
            Skill only;
            (only = (Skill) found.get(0)).setOffset(0);
        }
    }

    /**
     * Releases the shared tables and images; drawing parts afterwards needs cinitclone again to
     * rebuild them.
     */
    public static void clears() {
        nameTable = null;
        nameCount = 0;
        shadowImage = null;
        shadowImage2 = null;
        shadowImage3 = null;
        skillLevels = null;
        frameOffsets = null;
        layerTable = null;
        layerImages = null;
        layerMask = 0;
        helmetFx = null;
        weaponFx = null;
        hiddenIds = null;
        layerSlotIdx = null;
        layerIgnore = null;
    }
}
