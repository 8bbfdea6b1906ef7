/*
 * Models one animated figure in the world scene: its position and movement, combat and profile
 * values, equipment part ids, attached buffs, effects and status marks, and how all of them are
 * drawn. Each frame, update() advances timers, the chat bubble, buffs, blinking, effects, mount
 * bobbing, the trailing hp bar, the death fling and particle trails. updateAnimation, updateWander
 * or advanceFrame then turn the state value into a frame id. draw() stacks the shadow, mount
 * layers, trails, buffs and effects around drawBody, which places each equipment part through the
 * static hitOffsets table. clears() drops the static tables that cinitclone() builds.
 */
package game8;

public class Character extends BaseHandler {
    public String title = "";
    public String displayName = "";
    /**
     * Filled from outside; updateBubble turns it into a speech bubble on the next update and then
     * sets it back to null, so each message is shown once.
     */
    public String pendingChat = null;
    public String label = "";
    public static String[] names;
    public static int instanceCount;
    /**
     * Identity used by find, by the trade request filters, by the mount ownership check and in
     * network calls such as requestInfo and sendTradeAccept.
     */
    public short entityId;
    public short typeId;
    /**
     * For kind 10 characters this, not entityId, is the key that find and findByOwner compare
     * against.
     */
    public short ownerId;
    public short idleActionId;
    public int[][] frameSeqs;
    public int[] idleSeq;
    public short[] partIds;
    public int[] extraValues;
    public ItemSlot[] itemSlots;
    public byte statusFlag;
    /**
     * Part ids per drawing slot as partFor reads them: weaponId slot 0, helmId slot 1, armorId
     * slot 2, skillId slot 3, toolIdB slot 4, shieldId slot 5 and wearNameIdA slot 6. A value of
     * -1 means that slot draws nothing.
     */
    public short weaponId = -1;
    public short armorId = -1;
    public short helmId = -1;
    public short skillId = -1;
    public short shieldId = -1;
    public short toolIdB = -1;
    public short wearNameIdA = -1;
    /**
     * Snapshot of the real gear taken by setEquipment before a transform buff is applied;
     * restoreLook copies these back when the buff ends or the character revives.
     */
    private short prevWeaponId = -1;
    private short prevArmorId = -1;
    private short prevHelmId = -1;
    private short prevShieldId = -1;
    public int posX;
    public int posY;
    /**
     * Position loaded by loadSavedPosition and consumed by applySavedPosition, which resets both
     * to -1 once handled.
     */
    private int targetX;
    private int targetY;
    public int halfWidth;
    /**
     * Height above the ground in pixels; subtracted from posY when drawing and brought back to 0
     * by updateFall.
     */
    public int airOffset;
    public int spawnX;
    public int spawnY;
    /**
     * Mount bobbing offset, swung between about 0 and -50 by updateRide; divided by 10 before it
     * shifts the body or the mount.
     */
    public int verticalVel;
    public int verticalAccel;
    public int velX;
    public int velY;
    public int hitRadius;
    public int bodyHeight;
    public int moveSpeed;
    public int runSpeed;
    public int attackRange;
    public int attackSpeed;
    public int frame;
    /**
     * When not -1, drawParts draws this frame id instead of the requested one for two calls and
     * then resets it; update sets it to 7 when effectTimer runs out.
     */
    public int frameOverride = -1;
    /**
     * Movement target; updateMove, moveTowardsTarget and returnHome steer velX and velY toward it
     * one axis at a time.
     */
    public int destX;
    public int destY;
    public int homeX;
    public int homeY;
    public int lastX;
    public int lastY;
    /**
     * Travel side for updateWander: a negative value picks targets to the right and ends the walk
     * past the right edge, a positive one the reverse.
     */
    public int sideSign;
    public int attackPower;
    public int defense;
    public int accuracy;
    public int evasion;
    public int critical;
    /**
     * Horizontal knockback distance consumed by updateKnockback, which halves it each call.
     */
    public int knockX;
    public int knockY;
    public int pushBack;
    /**
     * Width of the info panel, recomputed by measureName with a minimum of 74 pixels.
     */
    private int nameWidth = 60;
    public int nameBoxWidth;
    /**
     * Counts down in update while not negative; returnHome sends the character back to homeX/homeY
     * on the tick it reads exactly 0.
     */
    public int homeTimer = 0;
    private int walkTick;
    public int hudNumber;
    public int exp = 0;
    public int stunTicks;
    public int scoreA;
    public int scoreB;
    public int shadowY = 0;
    private int weaponEffectTick;
    public int viewRange = 50;
    public int flyX;
    public int flyY;
    public int flyRise;
    public int flyVelX;
    public int flyVelY;
    public int hp;
    /**
     * Trailing hp value shown behind the real bar; update drains it toward hp after a short delay.
     */
    public int hpShadow;
    public int mp;
    public int maxHp;
    public int maxMp;
    public int level;
    public int expPercent;
    public int gold;
    public int fame;
    public int honor;
    public int starLevel;
    public int vipLevel;
    public int rankBadge = -1;
    /**
     * Drives the animation switch: 0 plays idleFrames, 1 walkFrames, 2 runs pendingCommand, 3
     * calls finishAttack, 4 is set by die and holds frame 38, 5 holds frame 60.
     */
    public int state;
    /**
     * Direction of the last step as pushForward reads it: 0 left, 1 up, 2 right, 3 down.
     */
    public int moveDir;
    /**
     * Sprite direction: 0 draws as laid out in the tables and 2 mirrors horizontally.
     */
    public int facing;
    public int lastFacing;
    /**
     * Counts recent axis swaps in toggleAxis; once it reaches 10 it jumps to 25 to block further
     * swaps for a while.
     */
    private int toggleCount = 0;
    public int comboCount;
    public int killCount = 0;
    public int randomSeed;
    public int flashTimer;
    public int reviveTimer;
    public int effectTimer;
    /**
     * Idle frames counted by updateAnimation up to 100 and reset by any other state; drawBody uses
     * it to fade the aura in.
     */
    private int idleTicks = 0;
    public int frameDelay;
    public int frameTick;
    public int labelOffset = 30;
    /**
     * When counting down, position jumps to destX/destY at 1 and reviving is cleared at 0.
     */
    private int teleportTicks = 0;
    /**
     * Seconds of protection counted from safeStart; updateSafeTimer zeroes it once they have
     * passed.
     */
    public int safeTimer;
    public long safeStart = 0L;
    public long lastActionTime = 0L;
    public Attack pendingAttack;
    public Character ownerChar;
    public LinkedObject linkedObject;
    public static Image shadowImage;
    private static Image shadowImage2;
    private static Image shadowImage3;
    public Stats stats = new Stats();
    public SpeechBubble bubble;
    public Action pendingAction = null;
    public ActionPlayer pendingCommand;
    public byte gender;
    private byte dustTick;
    public byte colorIndex;
    public byte sparkCount = 0;
    public byte clanRole = -1;
    public byte bodyOffsetY = 0;
    public byte colorTheme;
    public byte classType;
    public byte kind;
    public byte hairStyle;
    public byte faceStyle;
    public byte rankLevel = -1;
    public byte partyState = -1;
    public byte tradeState;
    public byte pkMode;
    public byte tradeMode;
    public byte vipType = 0;
    public byte titleType = 0;
    public byte flying;
    public byte country;
    public byte statusIconB;
    public byte capeMode = 0;
    public byte customLook;
    public byte mountType;
    public byte nameStyle = 0;
    public byte weaponGlow = 0;
    public byte weaponDisplay = 0;
    public byte weaponType = 0;
    public byte armorGlow = 0;
    private byte eyeOffsetX;
    private byte eyeOffsetY;
    private byte eyeStyle;
    public byte auraLevel = 0;
    public byte badgeA = -1;
    public byte badgeB = -1;
    public byte trailType = -1;
    public long deathTime;
    public long deathTick;
    /**
     * Axis order for updateMove; flipped by toggleAxis.
     */
    private boolean horizontalFirst;
    public boolean reviving;
    public boolean canUseA = true;
    public boolean selected = false;
    public boolean canUseB = true;
    public boolean useIdleSeq = false;
    public boolean frozen = false;
    public boolean dying = false;
    private boolean armorHidesParts = false;
    public boolean deathDone = false;
    public boolean leftScreen = false;
    public boolean invisible = false;
    public boolean flagB = false;
    public boolean inCombat = false;
    public boolean isBoss;
    public boolean keepWalking;
    public short[] pathSteps;
    public short[] pathHints;
    public ObjectList skillFires = new ObjectList("Mainobject.vecSkillFires");
    public ObjectList buffEffects = new ObjectList("Mainobject.vecEffBuff");
    public ObjectList effects = new ObjectList("Mainobject.vecEffspec");
    public ObjectList tradeList = new ObjectList("Mainobject.vecTrade");
    private ObjectList effFas = new ObjectList("Mainobject.veceffFas");
    public byte tradeFlag = 0;
    public int tradeLevel = 0;
    public int northPx = 0;
    public long warpId = 0L;
    public int levelGateUpgradeRank = 0;
    public static int[][] statMods;
    public ItemRef equipRef;
    public EntityData riding;
    public ObjectList statusIcons = new ObjectList();
    /**
     * Animation clock for a multi-frame clan icon in drawClanIcon; both are per character, not per
     * icon.
     */
    private int lastFrameTick = 0;
    private int frameIndex = 0;
    private int rideFacing = 0;
    public int idleCounter = 0;
    private int trailDelay = 0;
    private int jumpVel;
    /**
     * Indexed [frameId][partSlot]; each entry holds {part image index, x offset, y offset}.
     * drawParts negates the x offset when mirrored, and any frame id it receives must be below 62.
     */
    private static int[][][] hitOffsets;
    public int[] idleFrames;
    public int[] walkFrames;
    public int[] attackFrames;
    /**
     * Four rows, one per classType 2 to 5, each holding 124 values read as 62 x,y pairs indexed by
     * frameId*2; drawParts adds them to slot 3 only when bodyOffsetY is not zero.
     */
    private static byte[][] pivotOffsets;
    /**
     * Lazily filled sprites: indices 0 to 4 are the back layer for auraLevel 1 to 5 and indices 5
     * to 9 the front layer.
     */
    private static AnimSprite[] auraSprites;
    public int shieldFrameCount;
    private int frameOverrideTicks;
    private int armorFrameCount;
    private int armorSeq;
    private int armorSeqPos;
    public int weaponFrameCount;
    private int backSeqPos;
    private int backSeq;
    private int weaponEffectState;
    private int helmFrameCount;
    private int backFrameCount;
    private AnimSprite overlaySprite;
    private Icon shieldEffect;
    private Icon weaponEffect;
    private Icon armorEffect;
    private Icon helmEffect;
    private Icon backEffect;
    /**
     * Five sequences of sheet rows 0 to 2 stepped every fourth tick; when one ends a new one is
     * picked at random. Armor and helm glows share armorSeq/armorSeqPos, the back glow uses
     * backSeq/backSeqPos.
     */
    private int[][] sheetTable;
    private int overlayX;
    private int overlayY;
    private int overlayFrames;
    private int overlayHidden;
    private int overlayFrame;
    private static byte renderMode;
    public static short[] overlayArmorIds;
    private short shieldEffectId;
    private short armorEffectId;
    private short helmEffectId;
    private short backEffectId;
    public static short[] weaponEffectIds;
    /**
     * Drawing order of the seven slots when facing 0; slotOrder2 is the order used when mirrored,
     * so layering stays correct from both sides.
     */
    private int[] slotOrder;
    private int[] slotOrder2;
    public static short[] standaloneCapeIds;
    private static int[] previewSlots;
    public static short[] tallArmorIds;
    private int resyncCount;
    private int actionTicks;
    private int blinkPause;
    private int blinkState;
    /**
     * Blink cycle: blinkState 0 or 1 selects the eye row drawn by drawParts, and 2 is a pause
     * during which no eye overlay is drawn; blinkPause is the length of that pause in ticks.
     */
    private int blinkTick;
    public byte emoteId;
    public byte emoteFrame;
    /**
     * Per-tick amount subtracted from hpShadow and the ticks waited before draining starts.
     */
    private int hpDrain;
    private int hpDrainDelay;

    static {
        // Registers the class and builds the static tables once per class load; clears() can drop
        // them and cinitclone() rebuild them.
        Static.regClass(39);
        cinitclone();
    }

    public static void cinitclone() {
        instanceCount = 0;
        // Shared by every instance; randomizeStats replaces this array with a new one.
        statMods = new int[][]{{5, 10}, {18, 9}, {24, 12}};
        // One row per frame id, seven slot entries per row; partSlot 6 is never read because
        // drawParts maps slot 6 to 3.
        hitOffsets = new int[62][][];
        hitOffsets[0] = new int[][]{{0, -5, -42}, {0, -11, -18}, {0, -8, -30}, {0, -15, -39}, {0, -9, -44}, {0, -8, -44}, {0, -29, -57}};
        hitOffsets[1] = new int[][]{{0, -5, -41}, {0, -11, -18}, {0, -8, -29}, {0, -15, -38}, {0, -9, -43}, {0, -8, -43}, {0, -29, -57}};
        hitOffsets[2] = new int[][]{{0, -11, -40}, {1, -18, -18}, {1, -11, -31}, {1, -18, -42}, {0, -15, -42}, {0, -14, -42}, {0, -29, -57}};
        hitOffsets[3] = new int[][]{{0, -11, -41}, {2, -6, -18}, {2, -7, -30}, {2, -14, -43}, {0, -15, -43}, {0, -14, -43}, {0, -29, -57}};
        hitOffsets[4] = new int[][]{{0, -11, -43}, {3, -6, -22}, {3, -17, -37}, {3, -17, -45}, {0, -15, -45}, {0, -14, -45}, {0, -29, -57}};
        hitOffsets[5] = new int[][]{{0, -11, -41}, {4, -14, -20}, {3, -17, -35}, {4, -17, -43}, {0, -15, -43}, {0, -14, -43}, {0, -29, -57}};
        hitOffsets[6] = new int[][]{{0, -11, -42}, {5, -5, -19}, {2, -7, -31}, {2, -14, -44}, {0, -15, -44}, {0, -14, -44}, {0, -29, -57}};
        hitOffsets[7] = new int[][]{{0, -11, -44}, {6, -9, -23}, {4, -13, -35}, {5, -17, -46}, {0, -15, -46}, {0, -14, -46}, {0, -29, -57}};
        hitOffsets[8] = new int[][]{{1, -7, -40}, {7, -12, -17}, {5, -15, -29}, {6, -22, -47}, {0, -11, -42}, {0, -10, -42}, {0, -29, -57}};
        hitOffsets[9] = new int[][]{{1, -7, -39}, {7, -12, -17}, {5, -15, -28}, {6, -22, -46}, {0, -11, -41}, {0, -10, -41}, {0, -29, -57}};
        hitOffsets[10] = new int[][]{{3, -6, -39}, {7, -12, -17}, {5, -15, -28}, {6, -22, -46}, {0, -10, -41}, {0, -9, -41}, {0, -29, -57}};
        hitOffsets[11] = new int[][]{{2, -7, -42}, {6, -9, -18}, {5, -15, -31}, {7, -22, -43}, {0, -11, -44}, {0, -10, -44}, {0, -29, -57}};
        hitOffsets[12] = new int[][]{{1, -7, -41}, {5, -4, -16}, {5, -15, -30}, {8, -22, -42}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}};
        hitOffsets[13] = new int[][]{{1, -10, -41}, {8, -17, -18}, {2, -6, -30}, {9, -18, -32}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}};
        hitOffsets[14] = new int[][]{{1, -10, -42}, {6, -8, -18}, {2, -6, -31}, {9, -18, -33}, {0, -14, -44}, {0, -13, -44}, {0, -29, -57}};
        hitOffsets[15] = new int[][]{{2, -13, -39}, {9, -21, -18}, {6, -19, -28}, {10, -1, -31}, {0, -17, -41}, {0, -16, -41}, {0, -29, -57}};
        hitOffsets[16] = new int[][]{{2, -13, -39}, {14, -9, -18}, {6, -19, -28}, {10, -1, -31}, {0, -17, -41}, {0, -16, -41}, {0, -29, -57}};
        hitOffsets[17] = new int[][]{{4, -13, -40}, {9, -21, -18}, {7, -19, -29}, {11, 5, -17}, {1, -17, -42}, {1, -16, -42}, {0, -29, -57}};
        hitOffsets[18] = new int[][]{{4, -13, -40}, {14, -9, -18}, {7, -19, -29}, {11, 5, -17}, {1, -17, -42}, {1, -16, -42}, {0, -29, -57}};
        hitOffsets[19] = new int[][]{{1, -10, -41}, {8, -17, -18}, {8, -2, -46}, {12, -9, -55}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}};
        hitOffsets[20] = new int[][]{{1, -10, -41}, {6, -8, -18}, {8, -2, -46}, {12, -9, -55}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}};
        hitOffsets[21] = new int[][]{{1, -10, -41}, {8, -17, -18}, {9, -2, -48}, {13, -4, -56}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}};
        hitOffsets[22] = new int[][]{{1, -10, -41}, {6, -8, -18}, {9, -2, -48}, {13, -4, -56}, {0, -14, -43}, {0, -13, -43}, {0, -29, -57}};
        hitOffsets[23] = new int[][]{{1, -12, -39}, {8, -17, -18}, {10, -4, -32}, {14, 4, -50}, {0, -16, -41}, {0, -15, -41}, {0, -29, -57}};
        hitOffsets[24] = new int[][]{{1, -12, -39}, {6, -8, -18}, {10, -4, -32}, {14, 4, -50}, {0, -16, -41}, {0, -15, -41}, {0, -29, -57}};
        hitOffsets[25] = new int[][]{{2, -10, -40}, {9, -21, -18}, {11, -18, -29}, {15, 5, -17}, {0, -14, -42}, {0, -13, -42}, {0, -29, -57}};
        hitOffsets[26] = new int[][]{{2, -10, -40}, {14, -9, -18}, {11, -18, -29}, {15, 5, -17}, {0, -14, -42}, {0, -13, -42}, {0, -29, -57}};
        hitOffsets[27] = new int[][]{{1, -5, -44}, {10, -21, -27}, {12, -9, -32}, {16, -16, -41}, {0, -9, -46}, {0, -8, -46}, {0, -29, -57}};
        hitOffsets[28] = new int[][]{{2, -7, -44}, {11, -23, -29}, {13, -12, -32}, {17, -17, -41}, {0, -11, -46}, {0, -10, -46}, {0, -29, -57}};
        hitOffsets[29] = new int[][]{{2, -7, -44}, {12, -28, -25}, {13, -12, -32}, {17, -17, -41}, {0, -11, -46}, {0, -10, -46}, {0, -29, -57}};
        hitOffsets[30] = new int[][]{{2, -7, -44}, {13, -17, -37}, {13, -12, -32}, {17, -17, -41}, {0, -11, -46}, {0, -10, -46}, {0, -29, -57}};
        hitOffsets[31] = new int[][]{{1, -7, -41}, {8, -17, -18}, {14, -16, -29}, {18, -25, -42}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}};
        hitOffsets[32] = new int[][]{{1, -7, -41}, {14, -9, -17}, {14, -16, -29}, {18, -25, -42}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}};
        hitOffsets[33] = new int[][]{{1, -4, -41}, {8, -17, -18}, {15, -11, -34}, {19, -16, -47}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}};
        hitOffsets[34] = new int[][]{{1, -4, -41}, {14, -9, -17}, {15, -11, -34}, {19, -16, -47}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}};
        hitOffsets[35] = new int[][]{{1, -7, -41}, {8, -17, -18}, {16, -19, -30}, {20, -28, -43}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}};
        hitOffsets[36] = new int[][]{{1, -7, -41}, {14, -9, -17}, {16, -19, -30}, {20, -28, -43}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}};
        hitOffsets[37] = new int[][]{{1, -4, -41}, {8, -17, -18}, {17, -15, -34}, {21, -20, -48}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}};
        hitOffsets[38] = new int[][]{{1, -4, -41}, {14, -9, -17}, {17, -15, -34}, {21, -20, -48}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}};
        hitOffsets[39] = new int[][]{{2, -7, -41}, {8, -17, -18}, {18, -13, -29}, {22, -26, -31}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}};
        hitOffsets[40] = new int[][]{{2, -7, -41}, {14, -9, -17}, {18, -13, -29}, {22, -26, -31}, {0, -11, -43}, {0, -10, -43}, {0, -29, -57}};
        hitOffsets[41] = new int[][]{{2, -2, -41}, {9, -19, -18}, {19, -9, -29}, {23, -19, -39}, {0, -6, -43}, {0, -5, -43}, {0, -29, -57}};
        hitOffsets[42] = new int[][]{{2, -2, -41}, {14, -8, -17}, {19, -9, -29}, {23, -19, -39}, {0, -6, -43}, {0, -5, -43}, {0, -29, -57}};
        hitOffsets[43] = new int[][]{{1, -13, -39}, {1, -18, -17}, {10, -5, -32}, {14, 3, -50}, {0, -17, -41}, {0, -16, -41}, {0, -29, -57}};
        hitOffsets[44] = new int[][]{{1, -13, -40}, {2, -6, -18}, {10, -5, -33}, {14, 3, -51}, {0, -17, -42}, {0, -16, -42}, {0, -29, -57}};
        hitOffsets[45] = new int[][]{{1, -13, -42}, {3, -6, -22}, {10, -5, -35}, {14, 3, -53}, {0, -17, -44}, {0, -16, -44}, {0, -29, -57}};
        hitOffsets[46] = new int[][]{{1, -13, -40}, {4, -14, -19}, {10, -5, -33}, {14, 3, -51}, {0, -17, -42}, {0, -16, -42}, {0, -29, -57}};
        hitOffsets[47] = new int[][]{{1, -13, -41}, {5, -5, -19}, {10, -5, -34}, {14, 3, -52}, {0, -17, -43}, {0, -16, -43}, {0, -29, -57}};
        hitOffsets[48] = new int[][]{{1, -13, -44}, {6, -9, -23}, {10, -5, -37}, {14, 3, -55}, {0, -17, -46}, {0, -16, -46}, {0, -29, -57}};
        hitOffsets[49] = new int[][]{{3, -3, -41}, {8, -17, -18}, {17, -14, -34}, {21, -19, -48}, {0, -7, -43}, {0, -6, -43}, {0, -29, -57}};
        hitOffsets[50] = new int[][]{{3, -4, -41}, {14, -9, -17}, {17, -15, -34}, {21, -20, -48}, {0, -8, -43}, {0, -7, -43}, {0, -29, -57}};
        hitOffsets[51] = new int[][]{{3, -4, -42}, {5, -5, -19}, {17, -15, -35}, {21, -20, -49}, {0, -8, -44}, {0, -7, -44}, {0, -29, -57}};
        hitOffsets[52] = new int[][]{{2, -13, -39}, {1, -18, -17}, {6, -19, -28}, {10, -1, -31}, {0, -17, -41}, {0, -16, -41}, {0, -29, -57}};
        hitOffsets[53] = new int[][]{{4, -13, -40}, {1, -18, -17}, {7, -19, -29}, {11, 5, -17}, {1, -17, -42}, {1, -16, -42}, {0, -29, -57}};
        hitOffsets[54] = new int[][]{{2, -10, -40}, {1, -18, -17}, {11, -18, -29}, {15, 5, -17}, {0, -14, -42}, {0, -13, -42}, {0, -29, -57}};
        hitOffsets[55] = new int[][]{{0, -17, -44}, {11, -23, -29}, {4, -19, -35}, {5, -23, -46}, {0, -21, -46}, {0, -20, -46}, {0, -29, -57}};
        hitOffsets[56] = new int[][]{{2, -15, -44}, {12, -28, -25}, {4, -18, -34}, {5, -22, -45}, {0, -19, -46}, {0, -18, -46}, {0, -29, -57}};
        hitOffsets[57] = new int[][]{{2, -20, -43}, {12, -28, -25}, {6, -26, -32}, {10, -8, -35}, {0, -24, -45}, {0, -23, -45}, {0, -29, -57}};
        hitOffsets[58] = new int[][]{{4, -19, -44}, {12, -28, -25}, {7, -25, -33}, {11, -1, -21}, {1, -23, -46}, {1, -22, -46}, {0, -29, -57}};
        hitOffsets[59] = new int[][]{{4, -19, -44}, {11, -23, -29}, {7, -25, -33}, {11, -1, -21}, {1, -23, -46}, {1, -22, -46}, {0, -29, -57}};
        hitOffsets[60] = new int[][]{{1, -11, -40}, {14, -9, -18}, {1, -11, -31}, {1, -18, -42}, {0, -15, -42}, {0, -14, -42}, {0, -29, -57}};
        hitOffsets[61] = new int[][]{{1, -8, -42}, {0, -11, -18}, {5, -16, -31}, {6, -23, -49}, {0, -12, -44}, {0, -11, -44}, {0, -29, -57}};
        byte[][] offsets = new byte[4][];
        offsets[0] = new byte[]{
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
                0, -5, 0, -5};
        offsets[1] = new byte[]{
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
                -2, -4, -5, -5};
        offsets[2] = new byte[]{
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
                0, 9, 0, 6};
        offsets[3] = new byte[]{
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
                -4, -4, -4, -6};
        // Same layout for each of the four rows: 62 pairs, matching the 62 frames of hitOffsets.
        pivotOffsets = offsets;
        auraSprites = new AnimSprite[10];
        byte[][] emptyFrames = {new byte[0], new byte[0], new byte[0]};
        renderMode = 0;
        // Armor ids that get the animated overlay sprite from getOverlayId.
        overlayArmorIds = new short[]{798, 799, 801, 802};
        // Weapon ids that run the glow state machine in getWeaponEffect.
        weaponEffectIds = new short[]{815};
        // Cape ids for which usesDefaultCape returns false, changing when slots 3 and 6 are drawn.
        standaloneCapeIds = new short[]{803, 804, 805, 806};
        // Slots used by drawPortraitParts for weapon, shield and cape, in that order.
        previewSlots = new int[]{0, 5, 4};
        // Armor ids that refreshLook treats as tall, raising bodyHeight to 62 and lifting the body
        // by 6 pixels.
        tallArmorIds = new short[]{719, 748, 751, 756, 798, 799, 801, 802, 849};
        new Stats();
    }

    public Character() {
        // Idle loop of 13 ticks alternating frames 0 and 1; frameTick indexes it directly, so its
        // length sets the loop period.
        idleFrames = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0};
        // Walk loop of frames 2 to 7, each held for three ticks.
        walkFrames = new int[]{2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7};
        attackFrames = new int[]{8, 8, 10, 10, 10, 10};
        int[][] comboSeqs = new int[3][];
        comboSeqs[0] = new int[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6,
                1, 1, 1, 1, 0, 0, 0, 0, 7, 7, 7, 7, 7, 7, 7, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6,
                6, 1, 1, 1, 1, 0, 0, 0, 0};
        comboSeqs[1] = new int[]{0, 0, 27, 27, 27, 27, 27, 27, 28, 28, 28, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27,
                27, 29, 29, 29, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1};
        comboSeqs[2] = new int[]{0, 0, 14, 14, 14, 13, 13, 13, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41, 39, 39,
                39, 41, 41, 41};
        shieldFrameCount = 0;
        frameOverrideTicks = 0;
        armorFrameCount = 0;
        armorSeq = 0;
        armorSeqPos = 0;
        weaponFrameCount = 0;
        backSeqPos = 0;
        backSeq = 0;
        weaponEffectState = 0;
        helmFrameCount = 0;
        backFrameCount = 0;
        overlaySprite = null;
        shieldEffect = null;
        weaponEffect = null;
        armorEffect = null;
        helmEffect = null;
        backEffect = null;
        // Assigned to sheetTable below; each row lists sheet rows so the glow pulses up and down.
        int[][] table = new int[5][];
        table[0] = new int[]{0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0};
        table[1] = new int[]{0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0};
        table[2] = new int[]{0, 0, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 0, 0, 0, 0};
        table[3] = new int[]{0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0};
        table[4] = new int[]{0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 0, 0};
        sheetTable = table;
        shieldEffectId = -1;
        armorEffectId = -1;
        helmEffectId = -1;
        backEffectId = -1;
        // Slot draw orders for the two facings; their entries must stay within 0 to 6 because
        // partFor and hitOffsets accept no other slots.
        slotOrder = new int[]{1, 2, 0, 5, 4, 3, 6};
        slotOrder2 = new int[]{1, 2, 3, 6, 0, 5, 4};
        resyncCount = 0;
        actionTicks = 0;
        // Starting in the pause state with blinkPause 0 makes the first updateBlink call reset to
        // state 0, so the cycle starts immediately.
        blinkState = 2;
        emoteId = 0;
        hpDrain = 0;
        hpDrainDelay = 0;
    }

    /**
     * Handles menu commands aimed at this character: 0 lists its trade requests, 1 answers one
     * request by id, 2 and 3 send an accept and hide the dialog, 4 and 5 ask the server for its
     * info.
     */
    public final void onCommand(int cmd, int value) {
        switch (cmd) {
            case 0: {
                // Only requests sent by or to this character; an empty list still shows an empty
                // trade menu.
                ObjectList trades = getTrades();
                ObjectList menuItems = new ObjectList();
                for (int i = 0; i < trades.size(); i++) {
                    NameData tp = (NameData) trades.get(i);
                    // 已接受的交易直接处理
                    if (tp.status == 2) {
                        Game.dialog.visible = false;
                        Game.dialog.target = null;
                        tp.respond(entityId);
                        return;
                    }
                    MenuItem menuItem = new MenuItem(
                            new StringBuffer(String.valueOf(tp.name)).append(tp.type == 0 ? tp.describe() : "").toString(),
                            1, tp.id, this);
                    // Requests this character sent get icon frame status + 1, so each status shows
                    // its own frame.
                    if (tp.fromId == entityId) {
                        menuItem.setIcon(BaseHandler.tradeIcons, 1, tp.status + 1, 3);
                    } else if (tp.status == 2 && tp.toId == entityId) {
                        menuItem.setIcon(BaseHandler.tradeIcons, 1, 2, 3);
                    }
                    menuItems.add(menuItem);
                }
                Game.menu.show(menuItems, 2, Strings.trades);
                return;
            }
            case 1: {
                // value carries the request id; an unknown id does nothing.
                NameData tp = NameData.find((short) value);
                if (tp != null) {
                    tp.respond(entityId);
                    return;
                }
                break;
            }
            case 2:
                Network.getInstance().sendTradeAccept(entityId);
                Game.dialog.visible = false;
                return;
            case 3:
                Network.getInstance().sendTradeAccept(entityId);
                Game.dialog.visible = false;
                return;
            case 4:
                Network.getInstance().requestInfo(entityId);
                return;
            case 5:
                // 查看属性
                Network.getInstance().requestInfo(entityId);
                break;
            default:
                break;
        }
    }

    public void drawOverlay(Graphics g) {
    }

    /**
     * Draws the animated selection ring under the focused character, only while no menu mode is
     * active; yOffset is not used.
     */
    public final void drawSelection(Graphics g, int yOffset) {
        if (GameScreen.menuMode == 0 && this == GameScreen.focusedChar) {
            // Ring sits 2 pixels right of posX, or 2 pixels left when facing 2, matching the
            // shadow offset in drawAtPos.
            int xOffset = 2;
            if (facing == 2) {
                xOffset = -2;
            }
            // 绘制选中光圈
            BaseHandler.selectRing.drawFrame(Game.frameCount % BaseHandler.selectRing.frameCount, posX + xOffset, posY, 0, 3, g);
        }
    }

    public final void drawAt(Graphics g, int x) {
        drawAtPos(g, x, posY);
    }

    /**
     * Draws the standard shadow at x, nudged the same 2 pixels as the selection ring.
     */
    public final void drawAtPos(Graphics g, int x, int baseY) {
        int xOffset = 2;
        if (facing == 2) {
            xOffset = -2;
        }
        g.drawImage(shadowImage, x + xOffset, baseY, 3);
    }

    /**
     * Draws one of five shadow styles at posY + yOffset; any other shadowType draws nothing.
     */
    public final void drawShadow(Graphics g, int x, int yOffset, int shadowType) {
        // 根据阴影类型选择不同的阴影图片
        if (shadowType == 0) {
            g.drawImage(shadowImage, x, posY + yOffset, 3);
            return;
        }
        if (shadowType == 1) {
            g.drawImage(BaseHandler.smallShadow, x, posY + yOffset, 3);
            return;
        }
        if (shadowType == 2) {
            // Loaded on first use and kept in a static field, so all characters share it.
            if (shadowImage2 == null) {
                shadowImage2 = ImageLoader.loadImage("/shadow2.png");
            }
            g.drawImage(shadowImage2, x, posY + yOffset, 3);
            return;
        }
        if (shadowType == 3) {
            try {
                if (shadowImage3 == null) {
                    shadowImage3 = ImageLoader.loadImage("/shadow3.png");
                }
                g.drawImage(shadowImage3, x, posY + yOffset, 3);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (shadowType == 4) {
            // 双重阴影
            g.drawRegion(shadowImage, 0, 0, 18, 10, 0, x - 9, posY + yOffset, 3);
            g.drawRegion(shadowImage, 0, 0, 18, 10, 2, x + 9, posY + yOffset, 3);
        }
    }

    public final void drawLower(Graphics g, int entityX, int entityY) {
        drawBody(g, entityX, entityY);
    }

    /**
     * Builds the full layered picture in a fixed order: selection ring, shadow or mount back and
     * body, trail layer -1, buffs and effects behind, the body, mount front, trail layer 0, then
     * buffs and effects in front.
     */
    public final void draw(Graphics g, int shadowType) {
        drawSelection(g, 0);
        // bodyY is where the body and its attachments are drawn; airOffset lifts it above the
        // ground.
        int bodyY = posY - airOffset;
        // Mount layers are drawn only when the mount's entityId equals this character's entityId,
        // so a mount belonging to someone else is never drawn here.
        if (isRiding() && riding != null && riding.entityId == entityId) {
            riding.drawMountBack(g);
            if (airOffset == 0) {
                // On the ground the body follows the mount's bobbing instead; verticalVel -40
                // lifts it 4 pixels.
                bodyY = posY - verticalVel / 10;
            }
            riding.drawMountBody(g);
        } else if (!reviving) {
            if (kind == 1) {
                drawShadow(g, posX - halfWidth, shadowY, shadowType);
            } else {
                drawAt(g, posX - halfWidth);
            }
        }
        // Nothing but the shadow or mount is drawn while reviving, which gives the revive flash
        // its blinking look.
        if (!reviving) {
            drawTrailEffects(g, -1);
            drawBuffsBelow(g, posX - halfWidth, bodyY);
            drawEffectsAbove(g);
            drawBody(g, posX - halfWidth, bodyY);
        }
        if (isRiding() && riding != null && riding.entityId == entityId) {
            riding.drawMountFront(g);
        }
        if (!reviving) {
            drawTrailEffects(g, 0);
            drawBuffsAbove(g, posX - halfWidth, bodyY);
            drawEffectsBelow(g);
        }
    }

    /**
     * Draws only buffs on layer -1, before the body.
     */
    public final void drawBuffsBelow(Graphics g, int worldX, int worldY) {
        for (int i = 0; i < buffEffects.size(); i++) {
            BuffEffect buff = (BuffEffect) buffEffects.get(i);
            if (buff.layer == -1) {
                buff.draw(g, worldX, worldY);
            }
        }
    }

    /**
     * Draws buffs on any other layer after the body; every buff's status icon is drawn here too,
     * whatever its layer.
     */
    public final void drawBuffsAbove(Graphics g, int offX, int offY) {
        for (int i = 0; i < buffEffects.size(); i++) {
            BuffEffect buff = (BuffEffect) buffEffects.get(i);
            if (buff.layer != -1) {
                buff.draw(g, offX, offY);
            }
            // 后绘制状态图标
            buff.drawIcon(g, offX, offY);
        }
    }

    /**
     * Draws effects on any layer except -1, after the body.
     */
    public final void drawEffectsBelow(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            Effect spe = (Effect) effects.get(i);
            if (spe.layer != -1) {
                spe.draw(g);
            }
        }
    }

    /**
     * Runs before the body: draws layer -1 effects, then every effect's overlay part whatever its
     * layer.
     */
    public final void drawEffectsAbove(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            Effect spe = (Effect) effects.get(i);
            if (spe.layer == -1) {
                spe.draw(g);
            }
            spe.drawOverlay(g);
        }
    }

    /**
     * Draws the name plate; mode below 0 forces drawing and skips friend colouring, sparks and
     * status icons, mode 1 draws an outlined label, and group picks the colour unless overridden
     * below.
     */
    public void drawName(Graphics g, byte group, int mode) {
        if (GameScreen.isLocked((byte) 0)) {
            return;
        }
        // Names show when all names are enabled, for the player, for the focused character, or
        // when forced by a negative mode.
        if (GameScreen.showAllNames || GameScreen.player != null && this == GameScreen.player
                || GameScreen.focusedChar != null && this == GameScreen.focusedChar || mode < 0) {
            int deadOffset = 0;
            if (state == 4) {
                // 死亡状态
                deadOffset = 5;
            }
            // Example: posY 200, airOffset 0, bodyHeight 52 and dead gives 200 - 0 - 52 - 18 + 5 =
            // 135, so a fallen body's name sits 5 pixels lower.
            int nameY = posY - airOffset - bodyHeight - 18 + deadOffset;
            String userName = this.displayName;
            if (GameScreen.debugMode) {
                // 显示调试信息
                userName = new StringBuffer(String.valueOf(this.displayName)).append(" ").append(entityId)
                        .append(" f=").append(frame).toString();
            }
            if (GameScreen.showNpcIds && kind == 0 && mode >= 0) {
                userName = new StringBuffer(String.valueOf(hudNumber)).toString();
            }
            int nameOffsetX = 0;
            if (GameScreen.showIcons || mode < 0) {
                // Bit 1 means a clan icon is shown, bit 2 a rank badge; value 3 draws both, one on
                // each side of the name.
                int iconFlags = 0;
                if (equipRef != null && (Game.currentScreen == Game.worldScreen || NpcData.mapType != 4)) {
                    iconFlags = 1;
                }
                if (rankBadge < 100 && rankBadge >= 0 && mode >= 0) {
                    iconFlags += 2;
                }
                if (iconFlags > 0) {
                    // Icons are placed half the name width away from centre; when the name is
                    // hidden they hug posX.
                    int halfName = Fonts.nameFont.width(this.displayName) / 2;
                    if (!showsName() && mode >= 0) {
                        halfName = 0;
                    }
                    if (iconFlags == 1) {
                        // A single icon shifts the name 10 pixels away from it so the pair stays
                        // roughly centred.
                        nameOffsetX = 10;
                        drawClanIcon(g, posX - halfName, nameY + 5);
                    } else if (iconFlags == 2) {
                        nameOffsetX = -10;
                        drawRank(g, posX + halfName, nameY + 6);
                    } else if (iconFlags == 3) {
                        drawRank(g, posX + halfName + 10, nameY + 6);
                        drawClanIcon(g, posX - halfName - 10, nameY + 5);
                    }
                }
                if (showsName() || mode < 0) {
                    if (mode >= 0 && !GameScreen.showNpcIds && this != GameScreen.player) {
                        // Name colour overrides: a friend name gets group 4, a marked id gets
                        // group 6, and the marked check runs second so it wins.
                        if (World.friends.size() > 0) {
                            for (int i = 0; i < World.friends.size(); i++) {
                                Friend f = (Friend) World.friends.get(i);
                                if (f.name.compareTo(this.displayName) == 0) {
                                    group = 4;
                                    break;
                                }
                            }
                        }
                        if (World.markedIds.length > 0) {
                            for (int i = 0; i < World.markedIds.length; i++) {
                                if (entityId == World.markedIds[i]) {
                                    group = 6;
                                    break;
                                }
                            }
                        }
                    }
                    // With NPC ids shown, the character's own colorIndex replaces any group chosen
                    // above.
                    if (GameScreen.showNpcIds && kind == 0 && mode >= 0) {
                        group = colorIndex;
                    }
                    // PK-rank characters 11 to 13 that are not stunned get the plain name font
                    // while PK scores are shown.
                    if (GameScreen.showPkScores && kind == 0 && mode >= 0 && stunTicks <= 0 && rankLevel >= 11
                            && rankLevel <= 13) {
                        Fonts.nameFont.draw(g, userName, posX + nameOffsetX, nameY, 2);
                    } else if (mode == 1) {
                        BaseHandler.drawOutlinedLabel(g, userName, posX + nameOffsetX, nameY, 2, group, 7);
                    } else if (nameStyle == 1 && mode == 0) {
                        BaseHandler.drawColoredLabel(g, userName, posX + nameOffsetX, nameY, 2, -1);
                    } else if (Game.lowDetail) {
                        BaseHandler.fontFor(group).draw(g, userName, posX + nameOffsetX, nameY, 2);
                    } else {
                        BaseHandler.drawLabel(g, userName, posX + nameOffsetX, nameY, 2, group);
                    }
                    if (mode >= 0) {
                        drawSparks(g, posX + nameOffsetX, nameY + 14);
                    }
                }
            }
        }
        if (mode >= 0) {
            drawStatusIcons(g);
        }
    }

    /**
     * Stacks up to two badges centred at xOffset: badgeA at yOffset and badgeB above it by the
     * height badgeA used.
     */
    public final void drawBadgesAt(Graphics g, int yOffset, int xOffset) {
        int lift = 0;
        if (badgeA >= 0) {
            if (badgeA == 0) {
                // Value 0 animates through sheet rows 0 to 2 using Game.frameCount; values 1 to 3
                // pick the static row value + 2, so badgeA 2 starts at y = 4 * 15 = 60.
                g.drawRegion(BaseHandler.badgeImages[0], 0, Game.frameCount % 3 * 15, 63, 15, 0, xOffset, yOffset, 3);
                lift += 14;
            } else if (badgeA >= 1 && badgeA <= 3) {
                g.drawRegion(BaseHandler.badgeImages[0], 0, (badgeA + 2) * 15, 63, 15, 0, xOffset, yOffset, 3);
                lift += 12;
            }
        }
        if (badgeB >= 0) {
            if (badgeB == 0) {
                g.drawRegion(BaseHandler.badgeImages[1], 0, Game.frameCount % 3 * 15, 52, 15, 0, xOffset, yOffset - lift, 3);
                return;
            }
            if (badgeB >= 1 && badgeB <= 3) {
                g.drawRegion(BaseHandler.badgeImages[1], 0, (badgeB + 2) * 15, 52, 15, 0, xOffset, yOffset - lift, 3);
            }
        }
    }

    /**
     * On map type 11 only the player's own name and those in the player's group, matched by
     * equipRef.groupId, are shown; on every other map all names are shown.
     */
    private boolean showsName() {
        // 地图类型11只显示同组成员的名字
        if (NpcData.mapType != 11) {
            return true;
        }
        // Characters without a clan reference, or seen while the player has none, are hidden on
        // that map.
        if (GameScreen.player != null && GameScreen.player != this) {
            if (equipRef != null && GameScreen.player.equipRef != null) {
                if (GameScreen.player.equipRef.groupId == equipRef.groupId) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Draws sparkCount small icons centred on x, 6 pixels apart: with 3 sparks they sit at x - 6,
     * x and x + 6.
     */
    private void drawSparks(Graphics g, int x, int y) {
        if (sparkCount > 0) {
            // lit runs 0 to 9 every 40 ticks; the spark whose index matches gets the bright frame,
            // and values past sparkCount light none.
            byte lit = (byte) (Game.tick % 40 / 4);
            // row changes every 20 ticks and cycles through half the sheet's frames, because each
            // row holds a plain and a bright frame.
            byte row = (byte) (Game.tick / 20 % (BaseHandler.sparkSheet.frameCount / 2));
            for (int i = 0; i < sparkCount; i++) {
                BaseHandler.sparkSheet.drawFrame((row << 1) + (lit == i ? 1 : 0), x - (sparkCount - 1) * 3 + i * 6, y, 0, 3, g);
            }
        }
    }

    public final void drawLevel(Graphics g, byte color) {
        BaseHandler.drawLabel(g, new StringBuffer(String.valueOf(Strings.levelPrefix)).append(" ").append(level).toString(),
                posX, posY - airOffset - bodyHeight - 28, 2, color);
    }

    public final void drawTradeIcon(Graphics g, int x) {
        BaseHandler.tradeIcons.drawFrame(tradeState, x, posY - bodyHeight - 31, 0, 3, g);
    }

    public final void drawStatusIcon(Graphics g, int x) {
        BaseHandler.statusSheet.drawFrame(statusIconB, x, posY - bodyHeight - 30, 0, 3, g);
    }

    /**
     * Lays out a row of status icons above the head; the first pass moves x left for each icon
     * that will be drawn so the row is roughly centred on posX.
     */
    public final void drawStatusIcons(Graphics g) {
        int x = 8;
        int y = posY - bodyHeight - airOffset - 25;
        int lift = 0;
        if (NpcData.mapType == 11) {
            y -= 3;
        }
        // Example: a party mark and rankLevel 5 give x = 8 - 8 - 8 = -8, so the party icon is
        // drawn at posX - 8 and the PK face at posX + 8.
        if (partyState > -1 && partyState <= 2) {
            x -= 8;
        }
        if (rankLevel >= 0) {
            if (rankLevel > 10) {
                x -= 9;
            } else {
                x -= 8;
            }
        }
        if (safeTimer > 0) {
            x -= 8;
        }
        // When the name plate does not carry the clan icon it is drawn here instead, 10 pixels
        // lower.
        if (!GameScreen.showIcons && equipRef != null) {
            x -= 10;
            y += 10;
            drawClanIcon(g, posX + x, y);
            x += 16;
        }
        if (partyState > -1 && partyState <= 2) {
            BaseHandler.partyIcons.drawFrame(partyState, posX + x, y, 0, 3, g);
            x += 16;
            // Any icon drawn lifts the badges by 14 pixels so they clear the row.
            lift = 14;
        }
        if (rankLevel >= 0) {
            if (rankLevel > 10) {
                // Loaded on first need; that call draws nothing, so the red face appears from the
                // next frame.
                if (BaseHandler.pkFaceRed == null) {
                    BaseHandler.pkFaceRed = ImageLoader.loadSheet("/interface/iconpk2.png", 16, 16);
                } else {
                    // Ranks 11 to 13 use three-frame groups starting at (rankLevel - 11) * 3,
                    // advancing every 6 ticks.
                    BaseHandler.pkFaceRed.drawFrame((rankLevel - 11) * 3 + Game.tick / 6 % 3, posX + x, y - 1, 0, 3, g);
                }
                x += 18;
            } else {
                // 普通PK脸
                BaseHandler.pkFaces.drawFrame(rankLevel * 3 + Game.tick / 4 % 3, posX + x, y + 1, 0, 3, g);
                x += 16;
            }
            lift = 14;
        }
        if (safeTimer > 0) {
            // Same lazy load as the red faces: the safe icon is drawn from the call after it was
            // created.
            if (BaseHandler.safeIcon == null) {
                BaseHandler.safeIcon = Image.createImage("/interface/safe.png");
            } else {
                g.drawImage(BaseHandler.safeIcon, posX + x, y, 3);
            }
            lift = 14;
        }
        // Badges are centred on posX regardless of the icon row width.
        drawBadgesAt(g, y - lift - 2, posX);
    }

    /**
     * Draws the clan icon with its rank frame, role tint and, for multi-frame icons, a frame
     * animation; nothing is drawn while the icon or its image is missing.
     */
    private void drawClanIcon(Graphics g, int x, int y) {
        Icon icon;
        if ((icon = NameRegistry.getIcon(equipRef.iconId)) != null && icon.image != null) {
            if (equipRef.rank >= 1) {
                // Rank 1 and above uses row rank - 1 of clanFrames, animated every 3 ticks across
                // that row.
                BaseHandler.clanFrames.drawCell((equipRef.rank - 1) * BaseHandler.clanFrames.framesPerRow
                        + Game.tick / 3 % BaseHandler.clanFrames.framesPerRow, x, y, 0, 3, g);
            }
            int color = -1;
            if (equipRef.role == 0) {
                color = 10;
            } else if (equipRef.role == 1) {
                color = 2;
            }
            if (color != -1) {
                Item.iconRenderer.drawIcon(x - 1, y, color, 15, g, 0, true);
            }
            // Frame count is measured once on demand; -1 marks an icon not yet measured.
            if (icon.frameCount == -1) {
                icon.countFrames();
            }
            if (icon.frameCount <= 1) {
                g.drawImage(icon.image, x, y + 1, 3);
                return;
            }
            int delay;
            // Each frame is held 3 ticks, but the last one is held 15, giving a pause before the
            // loop restarts.
            if (frameIndex >= icon.frameCount - 1) {
                delay = 15;
            } else {
                delay = 3;
            }
            // Absolute difference keeps the animation moving even if Game.tick restarts below
            // lastFrameTick.
            if (RandomUtil.abs(Game.tick - lastFrameTick) > delay) {
                frameIndex++;
                if (frameIndex >= icon.frameCount) {
                    frameIndex = 0;
                }
                lastFrameTick = Game.tick;
            }
            // Frames are stacked vertically, square, icon.size pixels each.
            g.drawRegion(icon.image, 0, frameIndex * icon.size, icon.size, icon.size, 0, x, y + 1, 3);
        }
    }

    /**
     * Maps rankBadge to rankIcons frames: 0 animates frames 0 to 3 then holds frame 0, 1 animates
     * 4 to 6, 2 is frame 7, 3 to 9 frame 8, anything higher frame 9.
     */
    private void drawRank(Graphics g, int x, int y) {
        if (rankBadge == 0) {
            int frame;
            // tick / 6 % 10 runs 0 to 9; values above 3 show frame 0, so four animated steps are
            // followed by six still ones.
            if ((frame = Game.tick / 6 % 10) > 3) {
                frame = 0;
            }
            BaseHandler.rankIcons.drawFrame(frame, x, y, 0, 3, g);
            return;
        }
        if (rankBadge == 1) {
            int frame;
            if ((frame = Game.tick / 6 % 10) > 2) {
                frame = 0;
            }
            BaseHandler.rankIcons.drawFrame(frame + 4, x, y, 0, 3, g);
            return;
        }
        if (rankBadge == 2) {
            BaseHandler.rankIcons.drawFrame(7, x, y, 0, 3, g);
            return;
        }
        if (rankBadge < 10) {
            BaseHandler.rankIcons.drawFrame(8, x, y, 0, 3, g);
            return;
        }
        BaseHandler.rankIcons.drawFrame(9, x, y, 0, 3, g);
    }

    /**
     * Draws the character for a preview at x, y without shadow or effects, using the idle sequence
     * when animate is set.
     */
    public final void drawPreview(Graphics g, int x, int y, boolean animate) {
        drawStatusMarks(g, x, y, 1);
        drawAuraBack(g, x + 1, y);
        int baseFrame = idleFrames[0];
        if (animate) {
            // 站立状态使用循环动画
            baseFrame = idleFrames[Game.tick % idleFrames.length];
        }
        updateBlink();
        drawParts(g, x, y, baseFrame, 0, animate);
        drawAuraFront(g, x + 1, y + 1);
        drawStatusMarks(g, x, y, 0);
    }

    /**
     * Draws one chosen frame in a given facing, advancing the blink so eyes still animate.
     */
    public final void drawPose(Graphics g, int x, int y, int facingDir, int frameId) {
        updateBlink();
        drawParts(g, x, y, frameId, facingDir, true);
    }

    /**
     * Per-frame state update; this order matters because effects and buffs read the position set
     * first, and the death fling follows the hp bar.
     */
    public void update() {
        if (flying != 0) {
            // While flying, onIdleLimit fires every 250 updates.
            idleCounter++;
            if (idleCounter >= 250) {
                onIdleLimit();
                idleCounter = 0;
            }
        }
        if (effectTimer > 0) {
            effectTimer--;
            if (effectTimer == 0) {
                frameOverride = 7;
            }
        }
        if (homeTimer >= 0) {
            homeTimer--;
        }
        // Velocities set by the movement helpers take effect here.
        posX += velX;
        posY += velY;
        updateBubble(labelOffset);
        // Example: teleportTicks 3 waits, at 1 it moves to destX/destY, at 0 reviving ends, so the
        // jump happens one tick before the character reappears.
        if (teleportTicks > 0) {
            teleportTicks--;
            if (teleportTicks == 1) {
                posX = destX;
                posY = destY;
            }
            if (teleportTicks == 0) {
                reviving = false;
            }
        }
        updateBuffs();
        updateBlink();
        updateEffects();
        if (isRiding() && riding != null && riding.entityId == entityId) {
            riding.updateMount();
            updateRide();
            // Facing is frozen during actions and death so the mount keeps its last direction.
            if (state != 2 && state != 4) {
                rideFacing = facing;
            }
            // During an action the mount stays where it was instead of following.
            if (state != 2) {
                riding.followRider(posX, posY, verticalVel / 10, (byte) rideFacing);
            }
            // Landing on a tile reading 0 while flying resets both speeds to 7 and clears the
            // flying flag.
            if (flying != 0 && Game.map.tileAt(posX, posY) == 0) {
                setSpeed(7, 7);
                flying = 0;
            }
        }
        // 血条缓慢下降
        if (hpShadow > hp) {
            hpDrainDelay++;
            if (hpDrain <= 0) {
                hpDrain = 20;
            }
            if (hpDrain < (hpShadow - hp) / 10) {
                hpDrain = (hpShadow - hp) / 10;
            }
            if (hpDrainDelay > 10) {
                hpShadow -= hpDrain;
            }
        } else {
            hpShadow = hp;
            hpDrain = 0;
            hpDrainDelay = 0;
        }
        updateDeath();
        if (state == 1) {
            walkTick++;
            if (walkTick >= 20) {
                walkTick = 0;
                if (this != GameScreen.player) {
                    RandomUtil.nextInt(5);
                }
            }
        }
        // Safe-time expiry is checked every tenth tick only.
        if (Game.tick % 10 == 0) {
            updateSafeTimer();
        }
        for (int i = 0; i < effFas.size(); i++) {
            Entity fx = (Entity) effFas.get(i);
            fx.update();
            // Finished entries are removed and the index stepped back so the next one is not
            // skipped.
            if (fx.finished) {
                effFas.removeAt(i);
                i--;
            }
        }
        switch (trailType) {
            case 1:
                // trailType 1 while idle: one effect 161 every 10 to 34 ticks, using a random
                // delay reset after each spawn.
                if (state == 0) {
                    trailDelay--;
                    if (trailDelay < 0) {
                        trailDelay = 10 + RandomUtil.nextInt(25);
                        effFas.add(GameScreen.createEffect((short) 161, (byte) (classType == 4 ? 1 : 0), posX, posY,
                                entityId, kind, (byte) moveDir, this));
                    }
                    break;
                }
                // While walking, effect 160 is spawned every second tick; classType 4 passes 1
                // instead of 0 as the effect's variant.
                if (state == 1 && Game.tick % 2 == 0) {
                    effFas.add(GameScreen.createEffect((short) 160, (byte) (classType == 4 ? 1 : 0), posX, posY,
                            entityId, kind, (byte) moveDir, this));
                }
                break;
            default:
                break;
        }
        for (int i = 0; i < statusIcons.size(); i++) {
            FloatText mark;
            if ((mark = (FloatText) statusIcons.get(i)) != null) {
                mark.update();
                if (mark.done) {
                    statusIcons.removeAt(i);
                    i--;
                }
            }
        }
    }

    /**
     * pass 1 draws the back part of every status mark, pass 0 the front; callers bracket the body
     * with the two.
     */
    private void drawStatusMarks(Graphics g, int x, int y, int pass) {
        for (int i = 0; i < statusIcons.size(); i++) {
            FloatText mark;
            if ((mark = (FloatText) statusIcons.get(i)) != null) {
                if (pass == 0) {
                    mark.drawFront(g, x, y, bodyHeight);
                }
                if (pass == 1) {
                    mark.drawBack(g, x, y, bodyHeight);
                }
            }
        }
    }

    /**
     * Draws only trail effects whose layer equals the given value; draw() calls it with -1 before
     * and 0 after the body.
     */
    private void drawTrailEffects(Graphics g, int layer) {
        for (int i = 0; i < effFas.size(); i++) {
            Entity fx;
            if ((fx = (Entity) effFas.get(i)).layer == layer) {
                fx.draw(g);
            }
        }
    }

    /**
     * safeStart and Game.currentTime are in milliseconds and safeTimer in seconds.
     */
    public void updateSafeTimer() {
        if (safeTimer > 0 && (Game.currentTime - safeStart) / 1000L > safeTimer) {
            safeTimer = 0;
        }
    }

    /**
     * Roaming behaviour: applies velocity, steers, animates, and occasionally starts a new wander
     * or idle action, then marks the character off-screen once it passes the edge it is travelling
     * toward.
     */
    public final void updateWander() {
        posX += velX;
        posY += velY;
        updateMove();
        frameTick++;
        switch (state) {
            case 0:
                updateIdle();
                break;
            case 1: {
                int[] seq = walkFrames;
                if (isRiding() && riding != null) {
                    seq = idleFrames;
                }
                // Wrap must happen before the index below; a stopped walker with no path drops
                // back to idle.
                if (frameTick > seq.length - 1) {
                    frameTick = 0;
                }
                if (velX == 0 && velY == 0 && pathSteps == null) {
                    state = 0;
                    frameTick = 0;
                }
                frame = seq[frameTick];
                break;
            }
            case 2:
                updateAction();
                break;
            default:
                break;
        }
        updateFacing();
        if (velX == 0 && velY == 0 && state == 1) {
            state = 0;
            frameTick = 0;
        }
        if (riding != null) {
            // Mounted wanderers pick a new target 1 time in 20 while idle, 40 to 120 pixels away
            // horizontally and 24 to 48 pixels down, clamped to a band from Screen.height - 170 to
            // Screen.height - 100.
            if (state == 0 && RandomUtil.nextInt(20) == 0) {
                int step = RandomUtil.between(40, 120);
                destX = posX + (sideSign < 0 ? step : -step);
                destY = posY + RandomUtil.randomRange(24, 48);
                if (destY < Screen.height - 170) {
                    destY = Screen.height - 170;
                }
                if (destY > Screen.height - 100) {
                    destY = Screen.height - 100;
                }
                state = 1;
            }
        } else if (state == 0 && RandomUtil.nextInt(40) == 0) {
            if (RandomUtil.nextInt(2) == 0) {
                Attack attack = new Attack((short) 0, idleActionId);
                pendingCommand = new ActionPlayer(attack, this, null, true);
                halt();
                state = 2;
            } else {
                int step = RandomUtil.between(40, 120);
                destX = posX + (sideSign < 0 ? step : -step);
                destY = posY + RandomUtil.randomRange(24, 48);
                if (destY < Screen.height - 70) {
                    destY = Screen.height - 70;
                }
                if (destY > Screen.height) {
                    destY = Screen.height;
                }
                state = 1;
            }
        }
        // Travelling right ends 30 pixels past the right edge, travelling left 30 pixels past the
        // left edge.
        if (sideSign < 0 && posX > Screen.width + 30) {
            leftScreen = true;
            return;
        }
        if (sideSign > 0 & posX < -30) {
            leftScreen = true;
        }
    }

    /**
     * Advances the death fling for 20 ticks: horizontal speed grows by 2 each tick away from the
     * start, e.g. from 12 the first three steps move 14 + 16 + 18 = 48 pixels, and flyRise grows
     * by 10 a tick.
     */
    public final void updateDeath() {
        // 死亡击飞
        if (state == 4 && !deathDone) {
            if (flyVelX > 0) {
                flyVelX += 2;
            } else {
                flyVelX -= 2;
            }
            flyX += flyVelX;
            flyY += flyVelY;
            flyRise += 10;
            deathTick += 1L;
            if (deathTick >= 20L) {
                deathDone = true;
                deathTick = 0L;
            }
        }
    }

    /**
     * Mount bobbing: verticalAccel flips randomly 1 time in 40 and is forced back at the limits,
     * so verticalVel swings between 0 and about -50 in steps of 4.
     */
    public void updateRide() {
        if (RandomUtil.nextInt(40) == 0) {
            if (RandomUtil.nextInt(2) == 0) {
                verticalAccel = 4;
            } else {
                verticalAccel = -4;
            }
        }
        if (verticalVel > 0 && verticalAccel > 0) {
            verticalAccel = -4;
        } else if (verticalVel < -50 && verticalAccel < 0) {
            verticalAccel = 4;
            if (state == 1) {
                riding.emitParticle(posX, posY, 0, (byte) (facing == 0 ? 2 : 0), 0);
            } else {
                riding.emitParticle(posX, posY, 1, (byte) 0, 0);
            }
        }
        verticalVel += verticalAccel;
        // Walking emits trail particles on fixed tick intervals plus a random one; standing emits
        // one 1 time in 20.
        if (state == 1) {
            if (Game.tick % 8 == 0) {
                riding.emitParticle(posX, posY, -1, (byte) facing, 0);
            }
            if (RandomUtil.nextInt(8) == 0) {
                riding.emitParticle(posX, posY, 0, (byte) (facing == 0 ? 2 : 0), 0);
            }
            if (Game.tick % 6 == 0) {
                riding.emitParticle(posX, posY, 2, (byte) facing, 0);
            }
        } else if (RandomUtil.nextInt(20) == 0) {
            riding.emitParticle(posX, posY, 1, (byte) 0, 0);
        }
        if (velY != 0) {
            riding.onRiderClimb();
        }
    }

    /**
     * Ticks every attached effect and drops expired ones; losing an effect 15 re-spaces the
     * remaining copies.
     */
    public final void updateEffects() {
        for (int i = 0; i < effects.size(); i++) {
            Effect fx = (Effect) effects.get(i);
            fx.update();
            if (fx.expired) {
                effects.remove(fx);
                i--;
                if (fx.effectId == 15) {
                    arrangeEffects();
                }
            }
        }
    }

    /**
     * Ticks buffs and removes ended ones; an ended transform buff puts the real gear back and
     * plays hit animation 166 on this character.
     */
    public final void updateBuffs() {
        for (int i = 0; i < buffEffects.size(); i++) {
            BuffEffect buff;
            (buff = (BuffEffect) buffEffects.get(i)).update();
            if (buff.ended) {
                if (buff.transform) {
                    restoreLook();
                    playHit((byte) 3, (short) 166, (short) 0);
                }
                buffEffects.remove(buff);
                i--;
            }
        }
    }

    /**
     * Positions the chat bubble offset pixels above the head; a finished bubble, or any bubble on
     * a dead kind 1 character, is dropped.
     */
    public final void updateBubble(int offset) {
        if (pendingChat != null) {
            say(pendingChat, true);
            pendingChat = null;
        }
        if (bubble != null) {
            bubble.setPosition(posX, posY - bodyHeight - offset);
            if (bubble.isFinished() || kind == 1 && state == 4) {
                bubble = null;
            }
        }
    }

    /**
     * Jump arc: jumpVel drops by 2 per call and is added to airOffset, e.g. from 10 with speed 0
     * it goes 8, 4, then -2 which is reflected to 2 and snapped to 0.
     */
    public final void updateFall() {
        if (airOffset > 0) {
            jumpVel -= 2;
            airOffset += jumpVel;
        }
        if (airOffset < 0) {
            airOffset = -airOffset;
            jumpVel = 0;
        }
        if (airOffset < 3) {
            airOffset = 0;
        }
    }

    /**
     * Slides the character by knockX and halves it each call, so 10 moves 10 + 5 + 2 + 1 = 18
     * pixels; the slide is skipped if it would leave the map or the character is off scene.
     */
    public final void updateKnockback() {
        if (!isOffScene() && knockX != 0 && posX + knockX > 0 && posX + knockX < Game.map.width) {
            posX += knockX;
            knockX /= 2;
            // Once the slide ends the target is reset so steering does not pull the character
            // back.
            if (knockX == 0) {
                destX = posX;
                destY = posY;
            }
        }
    }

    /**
     * Flips which axis updateMove walks first when dir is 1 or -1, stopping velocity; ten swaps
     * push toggleCount to 25 and block swapping until 14 more calls have counted it below 12.
     */
    public final void toggleAxis(int dir) {
        if (flying != 0) {
            return;
        }
        if (dir != 1 && dir != -1 || toggleCount >= 12) {
            if (toggleCount > 0) {
                toggleCount--;
            }
        } else {
            velX = 0;
            velY = 0;
            horizontalFirst = !horizontalFirst;
            toggleCount++;
            if (toggleCount >= 10) {
                toggleCount = 25;
            }
        }
    }

    /**
     * Margin test against the camera; vertically it allows half the margin above and one and a
     * half times it below the view.
     */
    public static boolean isOnScreen(int x, int y, int marginX, int marginY) {
        if (x >= Scene.camera.x - marginX && x <= Scene.camera.x + Screen.width + marginX
                && y >= Scene.camera.y - marginY / 2 && y <= Scene.camera.y + Screen.height + marginY * 3 / 2) {
            return true;
        }
        return false;
    }

    /**
     * Same camera test with the character's own hitRadius and bodyHeight as margins.
     */
    public static boolean isVisible(Character ch) {
        if (ch.posX >= Scene.camera.x - ch.hitRadius && ch.posX <= Scene.camera.x + Screen.width + ch.hitRadius
                && ch.posY >= Scene.camera.y - ch.bodyHeight
                && ch.posY <= Scene.camera.y + Screen.height + ch.bodyHeight * 3 / 2) {
            return true;
        }
        return false;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        return length(x1 - x2, y1 - y2);
    }

    public static int length(int dx, int dy) {
        return RandomUtil.sqrt(dx * dx + dy * dy);
    }

    /**
     * Searches from the end of the character list for a matching kind; kind 10 matches on ownerId,
     * others on entityId. A match that has left the screen returns null rather than continuing.
     */
    public static Character find(int id, byte type) {
        for (int i = GameScreen.characters.size() - 1; i >= 0; i--) {
            Character ch;
            if (i != GameScreen.characters.size() && (ch = (Character) GameScreen.characters.get(i)) != null
                    && ch.kind == type) {
                short key = ch.entityId;
                if (type == 10) {
                    key = ch.ownerId;
                }
                if (key == id) {
                    if (ch.leftScreen) {
                        return null;
                    }
                    return ch;
                }
            }
        }
        return null;
    }

    /**
     * Shows text in the speech bubble, creating it on first use; text that matches a known phrase
     * is shown through its phrase id instead.
     */
    public final void say(String text, boolean flag) {
        if (bubble == null) {
            bubble = new SpeechBubble();
        }
        short phraseId;
        if ((phraseId = Network.findPhraseId(text)) == -1) {
            bubble.setText(text, true);
        } else {
            bubble.setTextId(phraseId);
        }
        bubble.setPosition(posX, posY - bodyHeight - 30);
    }

    /**
     * Shows an emote in the bubble; any exception is swallowed and the emote is simply not shown.
     */
    public final void showEmote(short emote, byte type, short value) {
        try {
            if (bubble == null) {
                bubble = new SpeechBubble();
            }
            bubble.setEmote(emote, type, value);
            bubble.setPosition(posX, posY - bodyHeight - 30);
        } catch (Exception e) {
        }
    }

    /**
     * Steers toward destX/destY, finishing the horizontal axis before the vertical one; a gap of
     * moveSpeed or less on both axes stops the character.
     */
    public final void moveTowardsTarget() {
        if (RandomUtil.abs(posX - destX) > moveSpeed) {
            velY = 0;
            state = 1;
            if (RandomUtil.abs(posX - destX) > moveSpeed) {
                if (posX > destX) {
                    velX = -moveSpeed;
                    moveDir = 0;
                    return;
                }
                velX = moveSpeed;
                moveDir = 2;
                return;
            }
            velX = destX - posX;
            return;
        }
        if (RandomUtil.abs(posY - destY) > moveSpeed) {
            velX = 0;
            state = 1;
            if (RandomUtil.abs(posY - destY) > moveSpeed) {
                if (posY > destY) {
                    if (isRiding()) {
                        velY = -runSpeed;
                    } else {
                        velY = -moveSpeed;
                    }
                    moveDir = 1;
                    return;
                }
                // Downward steps use runSpeed under the same map and screen conditions that make
                // isRiding true.
                if (NpcData.mapType != 4 && flying == 0 && Game.currentScreen != Game.specialScreen) {
                    velY = moveSpeed;
                } else {
                    velY = runSpeed;
                }
                moveDir = 3;
                return;
            }
            velY = destY - posY;
            return;
        }
        velX = 0;
        velY = 0;
    }

    /**
     * True once the character has left the screen, or for kind 0 while flagB is false.
     */
    public final boolean isOffScene() {
        if (!leftScreen && (kind != 0 || flagB)) {
            return false;
        }
        return true;
    }

    /**
     * Draws a 30-pixel hp bar centred on posX above the head, lowered 4 pixels when sparks are
     * shown; level 100 and above uses bar style 106.
     */
    public final void drawHpBar(Graphics g) {
        if (reviving) {
            return;
        }
        int y = posY - airOffset - bodyHeight - 4;
        if (sparkCount > 0) {
            y += 4;
        }
        int x = posX - 15;
        int barType = 102;
        if (level >= 100) {
            barType = 106;
        }
        HpBar.drawBar(g, (byte) barType, hp, maxHp, x, y, 0, 4, 30, -1, false, 0, false, colorTheme);
    }

    /**
     * Stops in place and makes the current spot the new home, so returnHome will not pull back.
     */
    public final void stopAtCurrent() {
        destX = posX;
        destY = posY;
        homeX = posX;
        homeY = posY;
        velX = 0;
        velY = 0;
    }

    /**
     * Switches to the dead state and, only on the first call, starts the fling away from the
     * killer; with no killer, or a killer to the left, the body flies right.
     */
    public void die(Character killer) {
        resetMove();
        if (reviving) {
            reviving = false;
        }
        if (state != 4) {
            state = 4;
        }
        if (!dying) {
            dying = true;
            deathDone = false;
            deathTick = 0L;
            flyX = posX;
            flyY = posY;
            flyVelY = -12;
            flyRise = 0;
            if (killer == null || killer.posX < posX) {
                flyVelX = 12;
                GameScreen.spawnEffectAt((short) 82, 0, posX + 10, posY, (byte) 2, this);
                return;
            }
            flyVelX = -12;
            GameScreen.spawnEffectAt((short) 82, 0, posX - 10, posY, (byte) 0, this);
        }
    }

    /**
     * Stops movement; states 2, 3 and 4 keep running so an action, attack end or death is not cut
     * short.
     */
    public void resetMove() {
        frameTick = 0;
        velY = 0;
        velX = 0;
        destX = posX;
        destY = posY;
        if (state != 2 && state != 4 && state != 3) {
            state = 0;
        }
    }

    public final void halt() {
        velY = 0;
        velX = 0;
        destX = posX;
        destY = posY;
    }

    /**
     * Sets velocity toward destX/destY along one axis, in the order chosen by horizontalFirst; it
     * does not move the character, update applies the velocity.
     */
    public final void updateMove() {
        if (horizontalFirst) {
            // A gap smaller than moveSpeed counts as arrived, e.g. moveSpeed 4 from 100 toward 110
            // steps to 104 and 108, then stops 2 short.
            if (RandomUtil.abs(posX - destX) >= moveSpeed) {
                moveHorizontal();
                return;
            }
            if (RandomUtil.abs(posY - destY) >= moveSpeed) {
                moveVertical();
                return;
            }
            velX = 0;
            velY = 0;
            return;
        }
        if (RandomUtil.abs(posY - destY) >= moveSpeed) {
            moveVertical();
            return;
        }
        if (RandomUtil.abs(posX - destX) >= moveSpeed) {
            moveHorizontal();
            return;
        }
        velX = 0;
        velY = 0;
    }

    /**
     * Horizontal step toward destX; the final branch gives the exact remaining distance but only
     * runs when the gap is already under moveSpeed.
     */
    private void moveHorizontal() {
        velY = 0;
        state = 1;
        if (RandomUtil.abs(posX - destX) >= moveSpeed) {
            if (posX >= destX) {
                velX = -moveSpeed;
                moveDir = 0;
                return;
            }
            velX = moveSpeed;
            moveDir = 2;
            return;
        }
        velX = destX - posX;
    }

    /**
     * Vertical step toward destY; while isRiding is true runSpeed is used in both directions.
     */
    private void moveVertical() {
        velX = 0;
        state = 1;
        if (RandomUtil.abs(posY - destY) >= moveSpeed) {
            if (posY > destY) {
                if (isRiding()) {
                    velY = -runSpeed;
                } else {
                    velY = -moveSpeed;
                }
                moveDir = 1;
                return;
            }
            if (isRiding()) {
                velY = runSpeed;
            } else {
                velY = moveSpeed;
            }
            moveDir = 3;
            return;
        }
        velY = destY - posY;
    }

    /**
     * Turns moveDir into a velocity of the given speed: 0 left, 1 up, 2 right, 3 down.
     */
    public final void pushForward(int speed) {
        switch (moveDir) {
            case 0:
                velY = 0;
                velX = -speed;
                return;
            case 1:
                velY = -speed;
                velX = 0;
                return;
            case 2:
                velY = 0;
                velX = speed;
                break;
            case 3:
                velY = speed;
                velX = 0;
                return;
            default:
                break;
        }
    }

    public void onAttack(Attack attack, ObjectList targets) {
    }

    public void onSkill(Attack attack, ObjectList targets) {
    }

    /**
     * Brings the character back with full hp and mp, clearing skills, buffs and effects and
     * restoring the real gear; the local player also reports its position.
     */
    public void revive() {
        dying = false;
        skillFires.clear();
        buffEffects.clear();
        effects.clear();
        restoreLook();
        state = 0;
        // -1 keeps update from counting down, so returnHome will not fire until homeTimer is set
        // again.
        homeTimer = -1;
        mp = maxMp;
        hp = maxHp;
        GameScreen.spawnEffect((short) 83, 0, 0, 0, entityId, kind, (byte) moveDir, this);
        if (this == GameScreen.player) {
            Network.getInstance().sendPosition((short) posX, (short) posY);
        }
    }

    /**
     * Draws the target info panel at the right edge, nameWidth wide: name, level or star level,
     * then an hp bar, a map progress bar for type 99, or text lines for types 0 and 2.
     */
    public void drawInfoPanel(Graphics g, int x, int y) {
        int shift = 0;
        int barMode = 3;
        int margin = 0;
        if (Game.touchMode) {
            margin = 5;
        }
        // PK ranks 11 to 13 get a taller panel with the two scores split by a dash.
        if (rankLevel >= 11 && rankLevel <= 13) {
            BaseHandler.drawPanel(g, Screen.width - nameWidth - 4 - margin, y - 1, nameWidth, 45);
            Fonts.scoreLeft.draw(g, new StringBuffer().append(scoreA).toString(), Screen.width - nameWidth / 2 - 3 - 4 - margin, y + 32, 1);
            Fonts.scoreRight.draw(g, new StringBuffer().append(scoreB).toString(), Screen.width - nameWidth / 2 - 3 + 4 - margin, y + 32, 0);
            Fonts.separator.draw(g, "-", Screen.width - nameWidth / 2 - 3 - margin, y + 32, 2);
        } else {
            BaseHandler.drawPanel(g, Screen.width - nameWidth - 4 - margin, y - 1, nameWidth, 36);
        }
        int barType = 102;
        if (Game.showLevels && kind != 2) {
            BaseHandler.drawText(g, new StringBuffer(String.valueOf(this.displayName)).append(" (").append(level).append(")").toString(),
                    x + 48, y, 1);
            y += 13;
        } else {
            String name = this.displayName;
            if (getType() == 99) {
                name = new StringBuffer(String.valueOf(Strings.mapLabel)).append(" ").append(NpcData.mapName()).toString();
            }
            if (kind != 2) {
                int color = 0;
                int diff;
                // Kind 1 targets above the player's level are tinted by the gap: 1 to 2 levels
                // colour 5, 3 to 4 colour 3, more colour 6; this reads GameScreen.player, which
                // must be set.
                if (kind == 1 && (diff = level - GameScreen.player.level) > 0) {
                    if (diff <= 2) {
                        color = 5;
                    } else if (diff <= 4) {
                        color = 3;
                    } else {
                        color = 6;
                    }
                }
                barMode = 2;
                BaseHandler.drawLabel(g, name, Screen.width - nameWidth / 2 - 3 - margin, y + 1, 2, (byte) color);
                y += Game.lineHeight;
                // From level 100 the panel shows starLevel beside an icon and switches to bar
                // style 106.
                if (level >= 100) {
                    g.drawRegion(HpBar.icons, 0, 22, 10, 11, 0, x - 14, y + 5, 3);
                    BaseHandler.drawLabel(g, new StringBuffer().append(starLevel).toString(), x - 1, y - 3, 2, (byte) 1);
                    barType = 106;
                } else {
                    BaseHandler.drawText(g, new StringBuffer(String.valueOf(Strings.levelPrefix)).append(level).toString(), x - 6, y - 3, 2);
                }
            } else {
                // Kind 2 shows its name as plain text and shifts the bar 14 pixels left.
                shift = 14;
                BaseHandler.drawText(g, name, Screen.width - nameWidth / 2 - 3 - margin, y + 1, 2);
                y += Game.lineHeight;
            }
        }
        if (getType() == 99) {
            g.setColor(-3426402);
            g.fillRect(x + 8 - shift - 2, y - 1, 46, 8);
            HpBar.drawBar(g, (byte) 102, NpcData.progress, NpcData.progressMax, x + 8 - shift - 1, y, 10, 6, 44, barMode, false, hpShadow, false, 0);
            return;
        }
        if (getType() != 0 && getType() != 2) {
            g.setColor(-3426402);
            g.fillRect(x + 9 - shift - 2, y - 2, 46, 8);
            HpBar.drawBar(g, Game.lowDetail ? (byte) 104 : (byte) barType, hp, maxHp, x + 9 - shift - 1, y - 1, 10, 6, 44, barMode, false, hpShadow, false, colorTheme);
        } else if (NpcData.infoLines != null) {
            int lift = 0;
            // With two or more lines each line is pulled up by 3 pixels and the line step shrinks
            // by 3.
            if (NpcData.infoLines.length >= 2) {
                lift = 3;
            }
            for (int i = 0; i < NpcData.infoLines.length; i++) {
                BaseHandler.drawTextLine(g, NpcData.infoLines[i], x + 17, y - lift + (Game.lineHeight - lift) * i, 2, (byte) 0);
            }
        }
    }

    /**
     * Draws the aura, the back parts of status marks, the equipment parts, then front layers; the
     * aura shows at auraLevel 4 or higher, or after 40 idle frames.
     */
    public final void drawBody(Graphics g, int x, int y) {
        boolean showAura = false;
        int dx = 1;
        // Between 35 and 39 idle frames the aura flickers, skipped every third frame, before
        // staying on.
        if (idleTicks >= 40 || idleTicks > 34 && idleTicks % 3 != 2 || auraLevel >= 4) {
            if (facing == 2) {
                dx = -1;
            }
            showAura = true;
        }
        if (showAura) {
            drawAuraBack(g, x + dx, y);
        }
        drawStatusMarks(g, x, y, 1);
        // 有隐身标记时不画身体
        boolean hidden = false;
        // Any status mark with style 2 hides the parts completely while auras and marks still
        // draw.
        if (statusIcons.size() != 0) {
            for (int i = 0; i < statusIcons.size(); i++) {
                FloatText mark;
                if ((mark = (FloatText) statusIcons.get(i)) != null && mark.style == 2) {
                    hidden = true;
                    break;
                }
            }
        }
        if (!hidden) {
            drawParts(g, x, y, frame, facing, true);
        }
        if (showAura) {
            drawAuraFront(g, x + dx, y + 1);
        }
        drawStatusMarks(g, x, y, 0);
    }

    /**
     * Draws the back aura layer; level 5 stacks sprites 2 to 4, drawn from the highest index down,
     * each skipped at random 1 time in 10.
     */
    private void drawAuraBack(Graphics g, int xPos, int yPos) {
        if (auraLevel > 0) {
            int t = Game.tick / 5 % 3;
            int lift = 0;
            if (auraLevel == 5) {
                for (int i = 2; i >= 0; i--) {
                    if (auraSprites[i + 2] != null && auraSprites[i + 2].image != null && auraSprites[i + 2].image.raw != null) {
                        // With bodyOffsetY set, the bottom 8 rows of the frame are drawn at ground
                        // level and the full frame lifted 6 pixels, stretching the aura under the
                        // taller body.
                        if (RandomUtil.nextInt(10) != 2) {
                            if (bodyOffsetY != 0) {
                                lift = 6;
                                g.drawRegion(auraSprites[i + 2].image, 0, auraSprites[i + 2].frameHeight - 8 + t * auraSprites[i + 2].frameHeight,
                                        auraSprites[i + 2].frameWidth, 8, facing, xPos, yPos, 33);
                            }
                            auraSprites[i + 2].drawFrame(t, xPos, yPos - lift, facing, 33, g);
                        }
                    } else {
                        // A missing sprite is created here and nothing is drawn for that layer
                        // this frame.
                        auraSprites[i + 2] = new AnimSprite(i + 373, 3);
                    }
                }
                return;
            }
            // auraLevel must be 1 to 5 here, because it indexes the back half of the 10-slot
            // sprite array.
            if (auraSprites[auraLevel - 1] == null || auraSprites[auraLevel - 1].image == null || auraSprites[auraLevel - 1].image.raw == null) {
                auraSprites[auraLevel - 1] = new AnimSprite(370 + auraLevel, 3);
                return;
            }
            if (bodyOffsetY != 0) {
                lift = 6;
                g.drawRegion(auraSprites[auraLevel - 1].image, 0, auraSprites[auraLevel - 1].frameHeight - 8 + t * auraSprites[auraLevel - 1].frameHeight,
                        auraSprites[auraLevel - 1].frameWidth, 8, facing, xPos, yPos, 33);
            }
            auraSprites[auraLevel - 1].drawFrame(t, xPos, yPos - lift, facing, 33, g);
        }
    }

    /**
     * Front aura layer, using slot 5 + auraLevel - 1 and three frames from Game.frameCount; a
     * sprite just created draws from the next call.
     */
    private void drawAuraFront(Graphics g, int xPos, int yPos) {
        if (auraLevel > 0) {
            int t = Game.frameCount % 3;
            if (auraSprites[5 + auraLevel - 1] == null || auraSprites[5 + auraLevel - 1].image == null || auraSprites[5 + auraLevel - 1].image.raw == null) {
                auraSprites[5 + auraLevel - 1] = new AnimSprite(375 + auraLevel, 3);
                return;
            }
            if (bodyOffsetY != 0) {
                g.drawRegion(auraSprites[5 + auraLevel - 1].image, 0, auraSprites[5 + auraLevel - 1].frameHeight - 8 + t * auraSprites[5 + auraLevel - 1].frameHeight,
                        auraSprites[5 + auraLevel - 1].frameWidth, 8, facing, xPos, yPos, 33);
            }
            auraSprites[5 + auraLevel - 1].drawFrame(t, xPos, yPos, facing, 33, g);
        }
    }

    /**
     * Draws every equipment slot in the facing's order: picks a part, places it from hitOffsets
     * with per-class pivot and body offsets, draws an effect sheet frame or the plain part, adds
     * eyes, and finally the armor overlay.
     */
    public final void drawParts(Graphics g, int x, int y, int frameIdx, int facingDir, boolean showEyes) {
        int dir = facingDir == 2 ? 2 : 0;
        int frameId = frameIdx;
        // The override is consumed after two calls, so it shows for two frames at most.
        if (frameOverride != -1) {
            frameId = frameOverride;
            frameOverrideTicks++;
            if (frameOverrideTicks >= 2) {
                frameOverrideTicks = 0;
                frameOverride = -1;
            }
        }
        int anchor = 0;
        int eyeFlip = 0;
        int[] order;
        int eyeX;
        // Facing 2 mirrors: reversed slot order, anchor 24, flipped eye sprite and eye x mirrored
        // around the head.
        if (dir == 0) {
            order = this.slotOrder;
            eyeX = 3 + eyeOffsetX;
        } else {
            order = slotOrder2;
            anchor = 24;
            eyeFlip = 2;
            eyeX = -8 - eyeOffsetX;
        }
        for (int index = 0; index < order.length; index++) {
            int slot = order[index];
            PartSprite part = null;
            // Other characters on the main screen in simple render mode use fixed default parts by
            // kind and class instead of their gear, except kind 1 with a custom look.
            if (this != GameScreen.player && Game.isSimpleRender() && Game.mainScreen != null && Game.currentScreen == Game.mainScreen) {
                // 简化渲染：按职业使用默认部件
                if (kind == 1 && customLook != 0) {
                    part = partFor(slot);
                } else {
                    short partId;
                    if (kind == 1) {
                        if (slot == 0) {
                            partId = 8;
                        } else if (slot == 1) {
                            partId = 10;
                        } else if (slot == 2) {
                            partId = 9;
                        } else if (slot == 3) {
                            partId = skillId;
                        } else {
                            partId = -1;
                        }
                    } else if (slot == 0) {
                        partId = 0;
                    } else {
                        switch (classType) {
                            case 1:
                                if (slot == 1) {
                                    partId = 4;
                                } else if (slot == 2) {
                                    partId = 3;
                                } else if (slot == 5) {
                                    partId = 1;
                                } else if (slot == 3) {
                                    partId = skillId;
                                } else {
                                    partId = -1;
                                }
                                break;
                            case 2:
                                if (slot == 1) {
                                    partId = 27;
                                } else if (slot == 2) {
                                    partId = 26;
                                } else if (slot == 5) {
                                    partId = 24;
                                } else if (slot == 3) {
                                    partId = skillId;
                                } else {
                                    partId = -1;
                                }
                                break;
                            case 3:
                                if (slot == 1) {
                                    partId = 31;
                                } else if (slot == 2) {
                                    partId = 30;
                                } else if (slot == 5) {
                                    partId = 28;
                                } else if (slot == 3) {
                                    partId = skillId;
                                } else {
                                    partId = -1;
                                }
                                break;
                            case 4:
                                if (slot == 1) {
                                    partId = 35;
                                } else if (slot == 2) {
                                    partId = 34;
                                } else if (slot == 5) {
                                    partId = 32;
                                } else if (slot == 3) {
                                    partId = skillId;
                                } else {
                                    partId = -1;
                                }
                                break;
                            case 5:
                                if (slot == 1) {
                                    partId = 39;
                                } else if (slot == 2) {
                                    partId = 38;
                                } else if (slot == 5) {
                                    partId = 36;
                                } else if (slot == 3) {
                                    partId = skillId;
                                } else {
                                    partId = -1;
                                }
                                break;
                            default:
                                if (slot == 1) {
                                    partId = 4;
                                } else if (slot == 2) {
                                    partId = 3;
                                } else if (slot == 5) {
                                    partId = 1;
                                } else if (slot == 3) {
                                    partId = skillId;
                                } else {
                                    partId = -1;
                                }
                                break;
                        }
                    }
                    if (partId >= 0) {
                        part = CharPartData.get(partId);
                    }
                }
            } else {
                part = partFor(slot);
            }
            int partSlot = slot;
            // Slot 6 borrows slot 3's offsets.
            if (slot == 6) {
                partSlot = 3;
            }
            // With capeMode 0 and armorHidesParts set, slot 5 is hidden while effectTimer is not
            // positive and slot 4 while it is; every other case draws if the part has images.
            if ((capeMode != 0 || !armorHidesParts || (effectTimer > 0 || partSlot != 5) && (effectTimer <= 0 || partSlot != 4))
                    && part != null && part.parts != null) {
                // Example for frame 0, slot 0 with entry {0, -5, -42}: py = y - 42 + part offsetY,
                // px = x - 5 + offsetX, or x + 5 - offsetX when mirrored.
                int py = y + hitOffsets[frameId][partSlot][2] + part.parts[hitOffsets[frameId][partSlot][0]].offsetY;
                int px;
                if (dir == 0) {
                    px = x + hitOffsets[frameId][partSlot][1] + part.parts[hitOffsets[frameId][partSlot][0]].offsetX;
                } else {
                    px = x - hitOffsets[frameId][partSlot][1] - part.parts[hitOffsets[frameId][partSlot][0]].offsetX;
                }
                // Slot 3 of classes 2 to 5 gets the pivot pair for this frame; frameId 5 reads
                // entries 10 and 11 of the class row.
                if (slot == 3 && bodyOffsetY != 0 && classType != 1 && classType != 0) {
                    if (dir == 0) {
                        px += pivotOffsets[classType - 2][frameId << 1];
                    } else {
                        px -= pivotOffsets[classType - 2][frameId << 1];
                    }
                    py += pivotOffsets[classType - 2][(frameId << 1) + 1];
                }
                // Weapon, shield and cape slots follow the lifted body of tall armor.
                if (partSlot == 0 || partSlot == 5 || partSlot == 4) {
                    py += bodyOffsetY;
                }
                short shieldFx = getShieldEffect();
                short armorFx = getArmorEffect();
                short helmFx = helmEffectId;
                short backFx = this.backEffectId;
                short weaponFx = getWeaponEffect();
                boolean drawPlain = true;
                // At most one effect branch applies per slot; each loads its sheet lazily,
                // measures it on the first successful draw without drawing it, and clears
                // drawPlain only when an effect frame is drawn.
                layered: {
                    if (slot == 5 && shieldFx >= 0 && isFrontFrame(frameId)) {
                        if (shieldEffect == null || shieldEffect.image == null) {
                            shieldEffect = ResourceCache.load(shieldFx, ResourceCache.effects, (short) 23000);
                        }
                        Icon src;
                        if (shieldEffect.image != null && (src = ResourceCache.load(part.parts[hitOffsets[frameId][partSlot][0]].image, ResourceCache.parts, (short) 10000)).image != null) {
                            if (shieldFrameCount == 0) {
                                shieldEffect.image.width = Image.getWidth(src.image.raw);
                                shieldEffect.image.height = Image.getHeight(src.image.raw);
                                // Frame count is sheet height divided by part height; the modulo
                                // over count + 1 shows the plain part once per cycle, e.g. 4
                                // frames give 0 to 3 glowing and 4 plain.
                                shieldFrameCount = Image.getHeight(shieldEffect.image.raw) / shieldEffect.image.height;
                            } else if (Game.frameCount % (shieldFrameCount + 1) < shieldFrameCount) {
                                g.drawRegion(shieldEffect.image, 0, shieldEffect.image.height * (Game.frameCount % (shieldFrameCount + 1)),
                                        shieldEffect.image.width, shieldEffect.image.height, dir, px, py, anchor);
                                drawPlain = false;
                            }
                        }
                    } else {
                        // The armor sequence advances here every fourth tick whenever armor has an
                        // effect, even on frames that draw no glow.
                        if (slot == 2 && armorFx >= 0) {
                            if (Game.tick % 4 == 0) {
                                armorSeqPos++;
                            }
                            if (armorSeqPos >= sheetTable[armorSeq].length) {
                                armorSeqPos = 0;
                                armorSeq = RandomUtil.nextInt(sheetTable.length);
                            }
                            // Armor glow only covers frames 0 and 1; other frames fall through to
                            // the checks below and draw the plain part.
                            if (frameId == 0 || frameId == 1) {
                                if (armorEffect == null || armorEffect.image == null) {
                                    armorEffect = ResourceCache.load(armorFx, ResourceCache.effects, (short) 23000);
                                }
                                Icon src;
                                if (armorEffect.image != null && (src = ResourceCache.load(part.parts[hitOffsets[frameId][partSlot][0]].image, ResourceCache.parts, (short) 10000)).image != null) {
                                    if (armorFrameCount == 0) {
                                        armorEffect.image.width = Image.getWidth(armorEffect.image.raw);
                                        armorEffect.image.height = Image.getHeight(src.image.raw);
                                        armorFrameCount = Image.getHeight(armorEffect.image.raw) / armorEffect.image.height;
                                    } else if (sheetTable[armorSeq][armorSeqPos] < armorFrameCount) {
                                        g.drawRegion(armorEffect.image, 0, armorEffect.image.height * sheetTable[armorSeq][armorSeqPos],
                                                armorEffect.image.width, armorEffect.image.height, dir, px, py, anchor);
                                        drawPlain = false;
                                    }
                                }
                                break layered;
                            }
                        }
                        // Helm glow reads the same sequence position the armor branch advances.
                        if (slot == 1 && helmFx >= 0 && (frameId == 0 || frameId == 1)) {
                            if (helmEffect == null || helmEffect.image == null) {
                                helmEffect = ResourceCache.load(helmFx, ResourceCache.effects, (short) 23000);
                            }
                            Icon src;
                            if (helmEffect.image != null && (src = ResourceCache.load(part.parts[hitOffsets[frameId][partSlot][0]].image, ResourceCache.parts, (short) 10000)).image != null) {
                                if (helmFrameCount == 0) {
                                    helmEffect.image.width = Image.getWidth(helmEffect.image.raw);
                                    helmEffect.image.height = Image.getHeight(src.image.raw);
                                    helmFrameCount = Image.getHeight(helmEffect.image.raw) / helmEffect.image.height;
                                } else if (sheetTable[armorSeq][armorSeqPos] < helmFrameCount) {
                                    g.drawRegion(helmEffect.image, 0, helmEffect.image.height * sheetTable[armorSeq][armorSeqPos],
                                            helmEffect.image.width, helmEffect.image.height, dir, px, py, anchor);
                                    drawPlain = false;
                                }
                            }
                        } else {
                            if (slot == 0 && weaponFx >= 0) {
                                // Weapon glow covers frames up to 7 and draws row
                                // weaponEffectState - 1, so state 0 shows the plain weapon.
                                if (frameId <= 7) {
                                    if (weaponEffect == null || weaponEffect.image == null) {
                                        weaponEffect = ResourceCache.load(weaponFx, ResourceCache.effects, (short) 23000);
                                    }
                                    Icon src;
                                    if (weaponEffect.image != null && (src = ResourceCache.load(part.parts[hitOffsets[frameId][partSlot][0]].image, ResourceCache.parts, (short) 10000)).image != null) {
                                        if (weaponFrameCount == 0) {
                                            weaponEffect.image.width = Image.getWidth(src.image.raw);
                                            weaponEffect.image.height = Image.getHeight(src.image.raw);
                                            weaponFrameCount = Image.getHeight(weaponEffect.image.raw) / weaponEffect.image.height;
                                        } else if (weaponEffectState > 0) {
                                            g.drawRegion(weaponEffect.image, 0, weaponEffect.image.height * (weaponEffectState - 1),
                                                    weaponEffect.image.width, weaponEffect.image.height, dir, px, py, anchor);
                                            drawPlain = false;
                                        }
                                    }
                                    break layered;
                                }
                            }
                            // Back glow goes on slot 3 when wearNameIdA is -1, otherwise on slot
                            // 6; its sheet is always split into three rows.
                            if ((slot == 3 && wearNameIdA == -1 || slot == 6 && wearNameIdA != -1) && backFx >= 0) {
                                if (Game.tick % 4 == 0) {
                                    backSeqPos++;
                                }
                                if (backSeqPos >= sheetTable[backSeq].length) {
                                    backSeqPos = 0;
                                    backSeq = RandomUtil.nextInt(sheetTable.length);
                                }
                                if (frameId == 0 || frameId == 1) {
                                    if (backEffect == null || backEffect.image == null) {
                                        backEffect = ResourceCache.load(backFx, ResourceCache.effects, (short) 23000);
                                    }
                                    if (backEffect.image != null && ResourceCache.load(part.parts[hitOffsets[frameId][partSlot][0]].image, ResourceCache.parts, (short) 10000).image != null) {
                                        if (backFrameCount == 0) {
                                            backEffect.image.width = Image.getWidth(backEffect.image.raw);
                                            backEffect.image.height = Image.getHeight(backEffect.image.raw) / 3;
                                            backFrameCount = Image.getHeight(backEffect.image.raw) / backEffect.image.height;
                                        } else if (sheetTable[backSeq][backSeqPos] < backFrameCount) {
                                            g.drawRegion(backEffect.image, 0, backEffect.image.height * sheetTable[backSeq][backSeqPos],
                                                    backEffect.image.width, backEffect.image.height, dir, px, py, anchor);
                                            drawPlain = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (drawPlain) {
                    Blit.drawPart(g, part.parts[hitOffsets[frameId][partSlot][0]].image, px, py, dir, anchor);
                }
                // 眨眼
                if (!Game.lowDetail && showEyes && isFrontFrame(frameId) && partSlot == 0 && eyeStyle >= 0 && blinkState < 2) {
                    g.drawRegion(BaseHandler.eyeSheet, eyeStyle * 5, blinkState * 5, 5, 5, eyeFlip, px + eyeX, py + 6 + eyeOffsetY, 0);
                    if (weaponId == 770) {
                        g.drawRegion(BaseHandler.eyeSheet, eyeStyle * 5 + 2, blinkState * 5, 2, 5, eyeFlip, px + eyeX + (facing == 0 ? -3 : 6), py + 6 + eyeOffsetY, 0);
                    } else if (weaponId == 769 && Graphics.scale > 1) {
                        g.drawRegion(BaseHandler.eyeSheet, eyeStyle * 5 + 2, blinkState * 5, 2, 5, eyeFlip, px + eyeX + (facing == 0 ? -2 : 5), py + 6 + eyeOffsetY, 0);
                    }
                }
            }
        }
        short overlayId;
        // A newly created overlay sprite ends this call, so the overlay first appears on the next
        // draw.
        if ((overlayId = getOverlayId()) >= 0) {
            if (overlaySprite == null) {
                overlaySprite = new AnimSprite(overlayId, overlayFrames);
                return;
            }
            if (overlayHidden == 0) {
                int overlayPosX = x + overlayX;
                if (facing == 2) {
                    overlayPosX = x - overlayX;
                }
                overlaySprite.drawFrame(overlayFrame, overlayPosX, y + overlayY, facing, 3, g);
            }
        }
    }

    /**
     * Five frame ids count as back-facing; shield glow and eyes are skipped on them.
     */
    private static boolean isFrontFrame(int fid) {
        if (fid != 17 && fid != 18 && fid != 53 && fid != 58 && fid != 59) {
            return true;
        }
        return false;
    }

    /**
     * Returns sprite id 384 for overlay armor and, as a side effect, sets the overlay layout and
     * steps overlayFrame every fifth tick with a 5 in 6 chance.
     */
    private short getOverlayId() {
        for (int i = 0; i < overlayArmorIds.length; i++) {
            if (armorId == overlayArmorIds[i]) {
                overlayX = 3;
                overlayY = -47;
                overlayFrames = 4;
                overlayHidden = 0;
                if (Game.tick % 5 == 0 && RandomUtil.nextInt(6) != 0) {
                    overlayFrame++;
                    if (overlayFrame >= 4) {
                        overlayFrame = 0;
                    }
                }
                return 384;
            }
        }
        return -1;
    }

    /**
     * Fixed glow ids for twelve shield ids; any other shield falls back to shieldEffectId.
     */
    private short getShieldEffect() {
        switch (shieldId) {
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
                return shieldEffectId;
        }
    }

    /**
     * Armor ids 719, 748 and 756 have fixed glows; others fall back to armorEffectId, set through
     * setArmorEffect.
     */
    private short getArmorEffect() {
        switch (armorId) {
            case 719:
                return 301;
            case 748:
                return 300;
            case 756:
                return 302;
            default:
                return armorEffectId;
        }
    }

    /**
     * Each call advances the glow state machine for listed weapons: state 0 waits over 400 calls
     * then starts at 1 in 60, state 1 lasts 5 calls, state 2 lasts over 120 calls then ends at 1
     * in 30.
     */
    private short getWeaponEffect() {
        for (int i = 0; i < weaponEffectIds.length; i++) {
            if (weaponId == weaponEffectIds[i]) {
                weaponEffectTick++;
                if (weaponEffectState == 0) {
                    if (weaponEffectTick > 400 && RandomUtil.nextInt(60) == 0) {
                        weaponEffectState = 1;
                        weaponEffectTick = 0;
                    }
                } else if (weaponEffectState == 1) {
                    if (weaponEffectTick > 4) {
                        weaponEffectState = 2;
                        weaponEffectTick = 0;
                    }
                } else if (weaponEffectState != 2 || weaponEffectTick > 120 && RandomUtil.nextInt(30) == 0) {
                    weaponEffectState = 0;
                    weaponEffectTick = 0;
                }
                return 303;
            }
        }
        return -1;
    }

    /**
     * Maps a slot to the equipped part id with its visibility rules and returns null when nothing
     * should be drawn.
     */
    private PartSprite partFor(int slot) {
        PartSprite part = null;
        short partId = -1;
        switch (slot) {
            case 0:
                partId = weaponId;
                break;
            case 1:
                if (canUseB) {
                    partId = helmId;
                }
                break;
            case 2:
                partId = armorId;
                break;
            case 3:
                // Slot 3 shows skillId only while canUseA is set and either weaponDisplay is 1 or
                // the cape is not a standalone one.
                if (canUseA && (weaponDisplay == 1 || usesDefaultCape())) {
                    partId = skillId;
                }
                break;
            case 4:
                // Slot 4 shows toolIdB for capeMode 0, or for other modes except 1 while
                // armorHidesParts is set.
                if (capeMode != 1 && (capeMode == 0 || armorHidesParts)) {
                    partId = toolIdB;
                }
                break;
            case 5:
                partId = shieldId;
                break;
            case 6:
                // Slot 6 shows wearNameIdA only when weaponDisplay is 0, and for standalone capes
                // also only while canUseA is set.
                if (usesDefaultCape()) {
                    if (weaponDisplay == 0) {
                        partId = wearNameIdA;
                    }
                    break;
                }
                if (canUseA && weaponDisplay == 0) {
                    partId = wearNameIdA;
                }
                break;
            default:
                break;
        }
        if (partId >= 0) {
            part = CharPartData.get(partId);
        }
        return part;
    }

    /**
     * False for the cape ids in standaloneCapeIds, true for every other wearNameIdA including -1.
     */
    private boolean usesDefaultCape() {
        for (int i = 0; i < standaloneCapeIds.length; i++) {
            if (wearNameIdA == standaloneCapeIds[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws one part in frame 0's layout for the given slot, unmirrored; the last parameter is not
     * read.
     */
    public static void drawPart(Graphics g, int partId, int slot, int px, int py, int unused) {
        PartSprite part = null;
        if (partId > -1) {
            part = CharPartData.get((short) partId);
        }
        if (part != null && part.parts != null) {
            // The y offset here comes from the y column of the offset table.
            int offsetY = hitOffsets[0][slot][2];
            Blit.drawPart(g, part.parts[hitOffsets[0][slot][0]].image, px + hitOffsets[0][slot][1] + part.parts[hitOffsets[0][slot][0]].offsetX,
                    py + offsetY + part.parts[hitOffsets[0][slot][0]].offsetY, 0, 0);
        }
    }

    /**
     * Portrait shows weapon, shield and, only in capeMode 0, the slot 4 part, 38 pixels below y.
     */
    public void drawPortrait(Graphics g, int x, int y, int dir) {
        short capeId = -1;
        if (capeMode == 0) {
            capeId = toolIdB;
        }
        drawPortraitParts(g, weaponId, shieldId, capeId, x, y + 38, dir);
    }

    /**
     * Draws up to three parts in frame 0's layout at the slots from previewSlots; dir 0 draws as
     * laid out, any other value mirrors offsets and uses anchor 24.
     */
    public static void drawPortraitParts(Graphics g, short weapon, short shield, short cape, int px, int py, int dir) {
        for (int index = 0; index < 3; index++) {
            int slot = previewSlots[index];
            PartSprite part = null;
            if (index == 0 && weapon >= 0) {
                part = CharPartData.get(weapon);
            } else if (index == 1 && shield >= 0) {
                part = CharPartData.get(shield);
            } else if (index == 2 && cape >= 0) {
                part = CharPartData.get(cape);
            }
            if (part != null && part.parts != null) {
                if (dir == 0) {
                    Blit.drawPart(g, part.parts[hitOffsets[0][slot][0]].image, px + hitOffsets[0][slot][1] + part.parts[hitOffsets[0][slot][0]].offsetX,
                            py + hitOffsets[0][slot][2] + part.parts[hitOffsets[0][slot][0]].offsetY, dir, 0);
                } else {
                    Blit.drawPart(g, part.parts[hitOffsets[0][slot][0]].image, px - hitOffsets[0][slot][1] - part.parts[hitOffsets[0][slot][0]].offsetX,
                            py + hitOffsets[0][slot][2] + part.parts[hitOffsets[0][slot][0]].offsetY, dir, 24);
                }
            }
        }
    }

    public void onSelect() {
    }

    /**
     * Menu for this character with its label entry, plus a trades entry when it has any trade
     * requests.
     */
    public final void showMenu() {
        ObjectList items;
        (items = new ObjectList()).add(new MenuItem(label, 2, this));
        if (getTrades().size() > 0) {
            items.add(new MenuItem(Strings.trades, 0, this));
        }
        Game.menu.showFor(items, title, entityId, kind, false, 0, false);
    }

    /**
     * Player interaction menu; party, friend and follow entries depend on current state, and clan
     * entries appear only when exactly one side has a clan. Reads GameScreen.player, which must be
     * set.
     */
    public final void showPlayerMenu() {
        GameScreen.menuTarget = GameScreen.focusedChar;
        ObjectList items = new ObjectList();
        if (Party.partyId >= 0) {
            Game.mainScreen.partyCommand.commandId = Party.partyAction;
            items.add(Game.mainScreen.partyCommand);
        }
        items.add(Game.mainScreen.chatCommand);
        if (Game.platform == 0) {
            items.add(Game.mainScreen.friendCommand);
        }
        items.add(Game.mainScreen.tradeCommand);
        items.add(Game.mainScreen.inviteCommand);
        items.add(Game.mainScreen.viewCommand);
        if (GameScreen.partyMode == 1) {
            items.add(Game.mainScreen.followCommand);
        }
        items.add(Game.mainScreen.mailCommand);
        items.add(Game.mainScreen.blockCommand);
        if (equipRef == null && GameScreen.player.equipRef != null) {
            items.add(Game.mainScreen.clanInviteCommand);
        }
        if (equipRef != null && GameScreen.player.equipRef == null) {
            items.add(Game.mainScreen.clanJoinCommand);
        }
        Game.menu.show(items, 2, Strings.options);
    }

    /**
     * Collects the global trade requests sent by or to this character, in list order.
     */
    private ObjectList getTrades() {
        ObjectList result = new ObjectList();
        for (int i = 0; i < World.tradeRequests.size(); i++) {
            NameData tp;
            if ((tp = (NameData) World.tradeRequests.get(i)).fromId == entityId || tp.toId == entityId) {
                result.add(tp);
            }
        }
        return result;
    }

    public MenuItem getMenuItem() {
        return null;
    }

    /**
     * Puts back the gear saved by setEquipment; skillId and toolIdB are not part of that snapshot.
     */
    public final void restoreLook() {
        setWeapon(prevWeaponId);
        armorId = prevArmorId;
        helmId = prevHelmId;
        setShield(prevShieldId);
        refreshLook();
    }

    /**
     * Reads indices 0, 1, 3 and 5 of items, so the array needs at least six entries; a toolIdB of
     * 0 is stored as -1.
     */
    public final void setEquipment(short[] items) {
        skillId = items[0];
        toolIdB = items[1];
        if (toolIdB == 0) {
            toolIdB = -1;
        }
        armorId = items[3];
        helmId = items[5];
        // Snapshot is taken before applyTransform so restoreLook later returns to the real gear
        // rather than the transformed look.
        prevWeaponId = weaponId;
        prevArmorId = armorId;
        prevHelmId = helmId;
        prevShieldId = shieldId;
        applyTransform();
        // classType 4 and 2 derive weaponType from skillId; for classType 2 an unlisted id keeps
        // the previous weaponType.
        if (classType == 4) {
            switch (skillId) {
                case 6:
                case 227:
                case 463:
                    weaponType = 0;
                    break;
                case 177:
                case 246:
                    weaponType = 2;
                    break;
                case 182:
                    weaponType = 1;
                    break;
                case 262:
                    weaponType = 3;
                    break;
                case 467:
                    weaponType = 4;
                    break;
                default:
                    weaponType = 0;
                    break;
            }
        } else if (classType == 2) {
            switch (skillId) {
                case 5:
                case 225:
                case 244:
                case 260:
                case 461:
                    weaponType = 0;
                    break;
                case 183:
                    weaponType = 1;
                    break;
                case 465:
                    weaponType = 2;
                    break;
                default:
                    break;
            }
        }
        refreshLook();
    }

    /**
     * Sets the weapon, resets its glow measurement and eye placement; calling getWeaponEffect here
     * also advances its glow state machine.
     */
    public final void setWeapon(short id) {
        this.weaponId = id;
        weaponFrameCount = 0;
        short fx = getWeaponEffect();
        // Dropping the cached shield sheet makes drawParts reload it on the next draw.
        shieldEffect = null;
        if (fx >= 0) {
            weaponEffect = ResourceCache.load(fx, ResourceCache.effects, (short) 23000);
        }
        // Only the listed weapon ids get an eye overlay, and none while toolIdB is 460; all others
        // set eyeStyle -1, which drawParts treats as no eyes.
        if (toolIdB != 460 && (weaponId == 0 || weaponId == 487 || weaponId == 488 || weaponId == 489 || weaponId == 573
                || weaponId == 574 || weaponId == 575 || weaponId == 614 || weaponId == 769 || weaponId == 770
                || weaponId == 768 || weaponId == 731)) {
            // Separate eye offsets for scale 1 and higher scales, since the part art differs
            // between them.
            if (Graphics.scale <= 1) {
                if (weaponId == 573) {
                    eyeOffsetX = 3;
                    eyeOffsetY = 0;
                    eyeStyle = 0;
                } else if (weaponId == 574) {
                    eyeOffsetX = 1;
                    eyeOffsetY = -1;
                    eyeStyle = 1;
                } else if (weaponId == 575) {
                    eyeOffsetX = 1;
                    eyeOffsetY = 0;
                    eyeStyle = 0;
                } else if (weaponId == 731 || weaponId == 614) {
                    eyeOffsetX = 2;
                    eyeOffsetY = -1;
                    eyeStyle = 2;
                } else if (weaponId == 768) {
                    eyeOffsetX = 5;
                    eyeOffsetY = -2;
                    eyeStyle = 3;
                } else if (weaponId == 769) {
                    eyeOffsetX = 1;
                    eyeOffsetY = -1;
                    eyeStyle = 4;
                } else if (weaponId == 770) {
                    eyeOffsetX = 1;
                    eyeOffsetY = 0;
                    eyeStyle = 0;
                } else {
                    eyeOffsetX = 0;
                    eyeOffsetY = 0;
                    eyeStyle = 0;
                }
            } else {
                if (weaponId == 573) {
                    eyeOffsetX = 2;
                    eyeOffsetY = 0;
                    eyeStyle = 0;
                } else if (weaponId == 574) {
                    eyeOffsetX = 0;
                    eyeOffsetY = 0;
                    eyeStyle = 1;
                } else if (weaponId == 575) {
                    eyeOffsetX = 0;
                    eyeOffsetY = -1;
                    eyeStyle = 0;
                } else if (weaponId == 731 || weaponId == 614) {
                    eyeOffsetX = 0;
                    eyeOffsetY = -1;
                    eyeStyle = 2;
                } else if (weaponId == 768) {
                    eyeOffsetX = 4;
                    eyeOffsetY = -2;
                    eyeStyle = 3;
                } else if (weaponId == 769) {
                    eyeOffsetX = 1;
                    eyeOffsetY = -1;
                    eyeStyle = 4;
                } else if (weaponId == 770) {
                    eyeOffsetX = 1;
                    eyeOffsetY = -1;
                    eyeStyle = 0;
                } else {
                    eyeOffsetX = 0;
                    eyeOffsetY = 0;
                    eyeStyle = 0;
                }
            }
        } else {
            eyeStyle = -1;
        }
    }

    /**
     * Resetting shieldFrameCount makes the next draw re-measure the new shield's glow sheet.
     */
    public final void setShield(short id) {
        shieldFrameCount = 0;
        shieldId = id;
        short fx = getShieldEffect();
        shieldEffect = null;
        if (fx >= 0) {
            shieldEffect = ResourceCache.load(fx, ResourceCache.effects, (short) 23000);
        }
    }

    /**
     * Recomputes derived look values after armor changes; cached overlay and armor glow are always
     * dropped, but body height, hidden parts, overlay and trail are only set for kind 0.
     */
    public final void refreshLook() {
        overlaySprite = null;
        trailType = -1;
        armorFrameCount = 0;
        armorEffect = null;
        boolean tall = false;
        for (int i = 0; i < tallArmorIds.length; i++) {
            if (armorId == tallArmorIds[i]) {
                tall = true;
            }
        }
        if (kind == 0) {
            armorHidesParts = false;
            // Tall armor lifts the body 6 pixels and raises bodyHeight from 52 to 62, which moves
            // names, bubbles and bars up.
            if (tall) {
                bodyOffsetY = -6;
                bodyHeight = 62;
                if (armorId == 748) {
                    armorHidesParts = true;
                }
                short overlayId;
                if (armorId == 798 && (overlayId = getOverlayId()) >= 0) {
                    overlaySprite = new AnimSprite(overlayId, overlayFrames);
                }
            } else {
                bodyOffsetY = 0;
                bodyHeight = 52;
            }
            if (armorId == 810 || armorId == 813) {
                trailType = 1;
            }
            short fx;
            if ((fx = getArmorEffect()) != -1) {
                armorEffect = ResourceCache.load(fx, ResourceCache.effects, (short) 23000);
            }
        }
    }

    /**
     * Sets weapon, armor, helm and skill from items[0..3] without refreshLook, so derived look
     * values stay as they were.
     */
    public final void setLook(short[] items) {
        setWeapon(items[0]);
        armorId = items[1];
        helmId = items[2];
        skillId = items[3];
    }

    /**
     * The first active transform buff replaces weapon, armor and helm and removes the shield;
     * without one nothing changes.
     */
    public final void applyTransform() {
        for (int i = 0; i < buffEffects.size(); i++) {
            BuffEffect buff;
            if ((buff = (BuffEffect) buffEffects.get(i)).transform && !buff.ended) {
                setWeapon(buff.weaponId);
                armorId = buff.armorId;
                helmId = buff.helmId;
                setShield((short) -1);
                return;
            }
        }
    }

    /**
     * Partial update from an eight-entry array: a negative entry keeps the current part, and
     * items[1] of -2 clears both the slot 4 part and the shield.
     */
    public final void updateEquipment(short[] items) {
        if (items[0] >= 0) {
            skillId = items[0];
        }
        if (items[1] == -2) {
            toolIdB = -1;
        } else if (items[1] >= 0) {
            toolIdB = items[1];
            if (toolIdB == 0) {
                toolIdB = -1;
            }
        }
        if (items[3] >= 0) {
            armorId = items[3];
        }
        if (items[5] >= 0) {
            helmId = items[5];
        }
        if (items[1] == -2) {
            setShield((short) -1);
        } else if (items[7] >= 0) {
            setShield(items[7]);
        }
        if (items[6] >= 0) {
            setWeapon(items[6]);
        }
    }

    public void onShow() {
    }

    public void onTick(int value) {
    }

    public void onEvent(byte code) {
    }

    /**
     * runSpeed is used for vertical moves while isRiding is true.
     */
    public final void setSpeed(int speed, int fastSpeed) {
        moveSpeed = speed;
        this.runSpeed = fastSpeed;
    }

    /**
     * Type 2 snaps to a map edge when within 100 pixels of it, type 1 starts a 6-tick revive
     * flash, type 3 places the character from the spawn table row for the current map.
     */
    public final void onAction(byte type) {
        if (type == 2) {
            if (posX < 100) {
                destX = posX;
                // destX keeps the old position, so steering then walks back from the edge.
                posX = 0;
                return;
            }
            if (posX > Game.map.width - 100) {
                destX = posX;
                posX = Game.map.width;
                return;
            }
        } else if (type == 1) {
            reviving = true;
            reviveTimer = 6;
            if (GameScreen.showAllNames) {
                GameScreen.spawnEffect((short) 32, 0, posX, posY, entityId, kind, (byte) facing, null);
                return;
            }
        } else if (type == 3) {
            int spawnPosX = 0;
            int row = -1;
            for (int i = 0; i < NpcData.spawnTable.length; i++) {
                if (NpcData.spawnTable[i][0] == Game.map.mapId) {
                    spawnPosX = NpcData.spawnTable[i][3];
                    row = i;
                    break;
                }
            }
            if (row == -1) {
                return;
            }
            if (GameScreen.mountList.size() > 0) {
                // Spacing shrinks as mounts increase: 40 pixels, 20 above six, 5 above ten; e.g.
                // eight mounts, last at 300 and a column 5 value of -1 place this one at 280.
                int gap = 40;
                if (GameScreen.mountList.size() > 6) {
                    gap = 20;
                }
                if (GameScreen.mountList.size() > 10) {
                    gap = 5;
                }
                if (GameScreen.mountList.size() > 0) {
                    Character last = (EntityData) GameScreen.mountList.get(GameScreen.mountList.size() - 1);
                    if (row != -1) {
                        spawnPosX = last.posX + NpcData.spawnTable[row][5] * gap;
                    }
                }
            }
            spawnAt((byte) NpcData.spawnTable[row][2], spawnPosX, NpcData.spawnTable[row][4]);
        }
    }

    /**
     * Main animation step: counts idle time, chooses the frame for the state, then handles facing,
     * falling and revive countdown outside actions.
     */
    public final void updateAnimation() {
        frameTick++;
        if (state != 0) {
            idleTicks = 0;
        } else if (idleTicks < 100) {
            idleTicks++;
        }
        switch (state) {
            case 0:
                updateIdle();
                break;
            case 1: {
                int[] seq = this.walkFrames;
                if (isRiding() && riding != null) {
                    seq = idleFrames;
                } else if (Game.tick % 3 == 0) {
                    // 走路扬尘
                    if (Game.map.tileAt(posX, posY) == 0 && flagB) {
                        GameScreen.spawnDust((byte) 0, posX, posY, facing, dustTick++);
                    }
                    if (auraLevel == 5) {
                        dustTick++;
                        GameScreen.spawnTrail((short) 157, posX, posY + 4, facing);
                    }
                    if (dustTick > 100) {
                        dustTick = 0;
                    }
                }
                if (frameTick > seq.length - 1) {
                    frameTick = 0;
                }
                // keepWalking holds the walk cycle even with zero velocity.
                if (velX == 0 && velY == 0 && pathSteps == null && !keepWalking) {
                    state = 0;
                    frameTick = 0;
                }
                frame = seq[frameTick];
                break;
            }
            case 2:
                updateAction();
                break;
            case 3:
                finishAttack();
                break;
            // Dead characters only fall; facing, re-enabling and revive handling are skipped.
            case 4:
                frame = 38;
                updateFall();
                return;
            case 5:
                frame = 60;
                break;
            default:
                break;
        }
        updateFacing();
        // Outside actions, canUseA and canUseB are turned back on each step, so a clear only lasts
        // while an action runs.
        if (state != 2) {
            updateFall();
            if (!canUseA) {
                canUseA = true;
            }
            if (!canUseB) {
                canUseB = true;
            }
            if (reviving) {
                if (reviveTimer > 0) {
                    reviveTimer--;
                    return;
                }
                reviving = false;
            }
        }
    }

    /**
     * Loops idleFrames using frameTick; subclasses may replace this.
     */
    public void updateIdle() {
        if (frameTick > idleFrames.length - 1) {
            frameTick = 0;
        }
        frame = idleFrames[frameTick];
    }

    /**
     * Advances frameTick against frameSeqs for the current state and ends attacks and actions when
     * their sequence wraps; does nothing else while frameSeqs is null.
     */
    public final void advanceFrame(boolean byState) {
        frameTick++;
        if (frameSeqs == null) {
            return;
        }
        int seqState = this.state;
        // A walking rider uses the idle sequence length unless byState asks for the state's own
        // sequence.
        if (isRiding() && riding != null && this.state == 1) {
            seqState = 0;
        }
        boolean wrapped = false;
        if (byState) {
            if (useIdleSeq && this.state == 0) {
                if (frameTick > idleSeq.length - 1) {
                    wrapped = true;
                }
            } else if (frameTick > frameSeqs[this.state].length - 1) {
                wrapped = true;
            }
        } else if (frameTick > frameSeqs[seqState].length - 1) {
            wrapped = true;
        }
        if (wrapped) {
            frameTick = 0;
            if (this.state == 3 || this.state == 2) {
                this.state = 0;
                velX = 0;
                velY = 0;
            }
        }
        if (this.state == 1 && velX == 0 && velY == 0) {
            this.state = 0;
            frameTick = 0;
        }
        if (flashTimer > 0) {
            flashTimer--;
        }
    }

    /**
     * Plays frames from pendingCommand; the action ends when it reports -1 or after 200 ticks.
     */
    public void updateAction() {
        if (pendingCommand != null) {
            actionTicks++;
            int nextFrame;
            if ((nextFrame = pendingCommand.nextFrame()) == -1 || actionTicks >= 200) {
                // 本地玩家多次结束动作后同步位置
                if (GameScreen.player != null && this == GameScreen.player) {
                    resyncCount++;
                    // The local player reports its position every third finished action.
                    if (resyncCount >= 3) {
                        Network.getInstance().sendPosition((short) posX, (short) posY);
                        resyncCount = 0;
                    }
                }
                pendingCommand = null;
                state = 0;
                resetMove();
                actionTicks = 0;
                return;
            }
            frame = nextFrame;
        }
    }

    /**
     * Up and right steps face toward destX; left forces facing 0 and right forces facing 2.
     */
    public final void updateFacing() {
        if (moveDir == 1 || moveDir == 2) {
            if (destX > posX) {
                facing = 2;
            } else if (destX < posX) {
                facing = 0;
            }
        }
        if (moveDir == 0 && facing == 2) {
            facing = 0;
            return;
        }
        if (moveDir == 2 && facing == 0) {
            facing = 2;
        }
    }

    public void finishAttack() {
        state = 0;
    }

    /**
     * Sums the trade requests into one icon state with priority 3 over 1 over 2; e.g. a sent
     * request with status 1 gives 2, then a sent one with status 0 raises it to 1.
     */
    public final void updateTradeState() {
        tradeState = 0;
        for (int i = 0; i < World.tradeRequests.size(); i++) {
            NameData tp;
            if ((tp = (NameData) World.tradeRequests.get(i)).fromId == entityId) {
                if (tradeState == 0) {
                    if (tp.status == 0) {
                        tradeState = 1;
                    }
                    if (tp.status == 1) {
                        tradeState = 2;
                    }
                    if (tp.status == 2) {
                        tradeState = 3;
                    }
                } else if (tradeState == 1) {
                    if (tp.status == 2) {
                        tradeState = 3;
                    }
                } else if (tradeState == 2) {
                    if (tp.status == 0) {
                        tradeState = 1;
                    }
                    if (tp.status == 2) {
                        tradeState = 3;
                    }
                }
            } else if (tp.toId == entityId && tradeState == 0) {
                // An incoming request only counts while nothing else has been found.
                tradeState = 2;
            }
            if (tradeState == 3) {
                return;
            }
        }
    }

    /**
     * Resting player keeps blink row 1; otherwise an 8-tick blink shows row 1 on ticks 2 to 5,
     * then pauses 50 to 100 ticks, or 20 to 70 for classType 4.
     */
    public final void updateBlink() {
        if (this == GameScreen.player && World.resting) {
            blinkState = 1;
            return;
        }
        if (blinkState < 2) {
            blinkTick++;
            if (blinkTick > 1 && blinkTick < 6) {
                blinkState = 1;
            } else {
                blinkState = 0;
            }
            if (blinkTick >= 8) {
                blinkTick = 0;
                blinkState = 2;
                if (classType != 4) {
                    blinkPause = RandomUtil.between(50, 100);
                    return;
                }
                blinkPause = RandomUtil.between(20, 70);
            }
        } else {
            blinkTick++;
            if (blinkTick >= blinkPause) {
                blinkTick = 0;
                blinkState = 0;
            }
        }
    }

    /**
     * Replaces every buff with the same buffId, attaches the new one and appends it.
     */
    public void addBuff(BuffEffect spe) {
        for (int i = 0; i < buffEffects.size(); i++) {
            BuffEffect existing;
            if ((existing = (BuffEffect) buffEffects.get(i)).buffId == spe.buffId) {
                buffEffects.removeAt(i);
                i--;
            }
        }
        spe.attach(this);
        buffEffects.add(spe);
    }

    /**
     * Replaces the shared statMods with base stats plus jitter, affecting every instance;
     * StatTable.baseStats[0] must have at most three rows.
     */
    public final void randomizeStats() {
        pathHints = new short[]{21, 34, 38};
        statMods = new int[3][];
        randomSeed = RandomUtil.nextInt(70);
        for (int i = 0; i < StatTable.baseStats[0].length; i++) {
            statMods[i] = new int[2];
            for (int j = 0; j < StatTable.baseStats[0][i].length; j++) {
                statMods[i][j] = StatTable.baseStats[0][i][j] + RandomUtil.jitter(2);
            }
        }
    }

    public int getType() {
        return 1;
    }

    /**
     * Keeps an existing effect with the same id when it has more time left than the new duration;
     * otherwise replaces it and re-spaces effect 15 copies.
     */
    public final void addEffect(short id, short duration) {
        for (int i = 0; i < effects.size(); i++) {
            Effect e = (Effect) effects.get(i);
            if (e.effectId == id) {
                if (e.remaining() > duration) {
                    return;
                }
                effects.remove(e);
                break;
            }
        }
        Entity added = new Effect(this, id, duration);
        effects.add(added);
        if (added.effectId == 15) {
            arrangeEffects();
        }
    }

    /**
     * When homeTimer is exactly 0 the target becomes home; within moveSpeed on both axes the
     * character stops there unless in states 2, 3 or 4.
     */
    public final void returnHome() {
        if (homeTimer == 0) {
            destX = homeX;
            destY = homeY;
        }
        if (posX == destX && posY == destY) {
            return;
        }
        if (RandomUtil.abs(posX - destX) <= moveSpeed && RandomUtil.abs(posY - destY) <= moveSpeed) {
            if (state != 2 && state != 3 && state != 4) {
                destX = posX;
                destY = posY;
                velX = 0;
                velY = 0;
                state = 0;
            }
            return;
        }
        updateMove();
    }

    public void spawnAt(byte type, int x, int y) {
    }

    /**
     * Tradable for every tradeMode except 2 and 3.
     */
    public final boolean isTradable() {
        if (tradeMode != 2 && tradeMode != 3) {
            return true;
        }
        return false;
    }

    public int getMenuIcon() {
        return -1;
    }

    /**
     * Example: a 51-pixel name gives 59, rounded to 60, plus 6 is 66, raised to the 74 minimum; a
     * 70-pixel name gives 78 and then 84.
     */
    public final void measureName() {
        nameBoxWidth = Fonts.measureFont.width(displayName) + 8;
        nameBoxWidth += nameBoxWidth % 2;
        nameWidth = nameBoxWidth + 6;
        if (nameWidth < 74) {
            nameWidth = 74;
        }
    }

    /**
     * True on map type 4, while flying, on the special screen, or on map types 5 and 8 without
     * mount permission; callers still check riding themselves.
     */
    private boolean isRiding() {
        if (NpcData.mapType != 4 && flying == 0 && Game.currentScreen != Game.specialScreen
                && (NpcData.mountAllowed || NpcData.mapType != 5 && NpcData.mapType != 8)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a one-target list naming this character with its current hp and passes an attack
     * carrying the effect to onAttack.
     */
    public void playHit(byte effectIndex, short animId, short wait) {
        ObjectList list = new ObjectList();
        SpawnEntry entry;
        (entry = new SpawnEntry(entityId, kind)).setValues(0, hp, 0);
        list.add(entry);
        Attack attack;
        (attack = new Attack((short) -1, animId)).setEffect(effectIndex, animId, wait);
        onAttack(attack, list);
    }

    /**
     * First kind 10 character with the given ownerId, searched from the front, with no leftScreen
     * check.
     */
    public static Character findByOwner(short serviceId) {
        for (int i = 0; i < GameScreen.characters.size(); i++) {
            Character ch;
            if ((ch = (Character) GameScreen.characters.get(i)).kind == 10 && ch.ownerId == serviceId) {
                return ch;
            }
        }
        return null;
    }

    /**
     * Places the character at x, y as idle on the ground, with the target set to the same spot.
     */
    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        destX = x;
        destY = y;
        airOffset = 0;
        state = 0;
        frameTick = 0;
    }

    public final void loadSavedPosition() {
        AudioPoint point;
        if ((point = GameScreen.findPosition(entityId, kind)) != null) {
            targetX = point.x;
            targetY = point.y;
        }
    }

    /**
     * Jumps to the saved spot with effect 56 only when it is more than 48 pixels away; either way
     * the saved spot is cleared.
     */
    public final void applySavedPosition() {
        if (targetX >= 0 && targetY >= 0) {
            if (distance(posX, posY, targetX, targetY) > 48) {
                GameScreen.spawnEffect((short) 56, 0, posX, posY, entityId, kind, (byte) moveDir, this);
                destX = targetX;
                destY = targetY;
                posX = targetX;
                posY = targetY;
            }
            targetX = -1;
            targetY = -1;
        }
    }

    /**
     * Replaces any status mark with id 3 by a new one for value; the type argument is not used.
     */
    public final void setMark(short type, int value) {
        for (int i = 0; i < statusIcons.size(); i++) {
            FloatText mark;
            if ((mark = (FloatText) statusIcons.get(i)) != null && mark.markId == 3) {
                statusIcons.removeAt(i);
            }
        }
        FloatText mark = new FloatText((short) 3, value);
        statusIcons.add(mark);
    }

    /**
     * Replaces any status mark with the same id by a new one built from value and the two extra
     * bytes.
     */
    public final void addMark(short type, int value, byte arg1, byte arg2) {
        for (int i = 0; i < statusIcons.size(); i++) {
            FloatText mark;
            if ((mark = (FloatText) statusIcons.get(i)) != null && mark.markId == type) {
                statusIcons.removeAt(i);
            }
        }
        FloatText mark = new FloatText(type, value, arg1, arg2);
        statusIcons.add(mark);
    }

    public final void removeMark(short type) {
        for (int i = 0; i < statusIcons.size(); i++) {
            FloatText mark;
            if ((mark = (FloatText) statusIcons.get(i)) != null && mark.markId == type) {
                statusIcons.removeAt(i);
            }
        }
    }

    public void onBuffChanged(short arg, short arg2, byte flag) {
    }

    public void onRemoved() {
    }

    public void onIdleLimit() {
    }

    public void onReset() {
    }

    public void onPacket(Packet packet) {
    }

    /**
     * Accepts -1 or ids of 300 and above and ignores other values, but always resets the frame
     * count and reloads the glow; fixed armor ids still override through getArmorEffect.
     */
    public final void setArmorEffect(short effectId) {
        if (effectId == -1 || effectId >= 300) {
            this.armorEffectId = effectId;
        }
        armorFrameCount = 0;
        short fx;
        if ((fx = getArmorEffect()) != -1) {
            armorEffect = ResourceCache.load(fx, ResourceCache.effects, (short) 23000);
        }
    }

    /**
     * Same rule as armor: -1 or 300 and above; the stored id is reloaded and re-measured on the
     * next draw.
     */
    public final void setHelmEffect(short effectId) {
        if (effectId == -1 || effectId >= 300) {
            helmEffectId = effectId;
        }
        helmFrameCount = 0;
        short fx;
        if ((fx = helmEffectId) != -1) {
            helmEffect = ResourceCache.load(fx, ResourceCache.effects, (short) 23000);
        }
    }

    public final void setBackEffect(short effectId) {
        if (effectId == -1 || effectId >= 300) {
            this.backEffectId = effectId;
        }
        backFrameCount = 0;
        short fx;
        if ((fx = backEffectId) != -1) {
            backEffect = ResourceCache.load(fx, ResourceCache.effects, (short) 23000);
        }
    }

    public boolean isSummon() {
        return false;
    }

    /**
     * Spaces copies of effect 15: two or more get offsets -7 and 7 on the first two, a single one
     * is centred, any further copies keep their offsets.
     */
    private void arrangeEffects() {
        if (effects.size() == 0) {
            return;
        }
        ObjectList list = new ObjectList();
        for (int i = 0; i < effects.size(); i++) {
            Effect spe;
            if ((spe = (Effect) effects.get(i)).effectId == 15) {
                list.add(spe);
            }
        }
        // The two offsets are applied to the first two matching entries that were collected.
        if (list.size() >= 2) {
            Effect first;
            (first = (Effect) list.get(0)).setOffset(-7);
            Effect second;
            (second = (Effect) list.get(1)).setOffset(7);
            return;
        }
        if (list.size() > 0) {
            Effect first;
            (first = (Effect) list.get(0)).setOffset(0);
        }
    }

    /**
     * Drops all static tables and images; cinitclone must run again before any character is drawn,
     * since drawParts indexes hitOffsets.
     */
    public static void clears() {
        names = null;
        instanceCount = 0;
        shadowImage = null;
        shadowImage2 = null;
        shadowImage3 = null;
        statMods = null;
        hitOffsets = null;
        pivotOffsets = null;
        auraSprites = null;
        renderMode = 0;
        overlayArmorIds = null;
        weaponEffectIds = null;
        standaloneCapeIds = null;
        previewSlots = null;
        tallArmorIds = null;
    }
}
