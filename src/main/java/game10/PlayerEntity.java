/*
 * Holds one drawable character's state, including position, movement target, stats, equipped part
 * ids, timers and effect lists, and draws it as a stack of sprite parts placed by per-frame offset
 * tables. Each tick a caller runs update(), which applies moveDx/moveDy, counts down timers,
 * drains the shown hp and ages effects and floating texts. It then runs updateAnimation(), or
 * updateWander() for drifting entities, which turns state into a frameIndex. moveStep() and its
 * helpers turn destX/destY into single-axis steps of moveSpeed or runSpeed. draw() layers shadow,
 * behind-effects, body parts, mount and front-effects, and drawParts() swaps in animated overlay
 * images for some part ids. The part setters keep cached overlay images and frame counts in step
 * with the chosen parts; the static tables are built by cinitclone() and dropped by clears().
 */
package game10;

public class PlayerEntity extends BaseCanvas {
    public String playerName = "";
    public String displayName = "";
    /**
     * Text queued here is shown by the next updateChat call through say, and the field is then
     * cleared to null.
     */
    public String pendingChat = null;
    public String playerNameTitle = "";
    public static String[] textTable;
    public static int sharedCount;
    /**
     * find matches on this id for every entity type except 10, which matches on templateId
     * instead.
     */
    public short id;
    public short ownerId;
    public short templateId;
    public short skillId;
    /**
     * Rows indexed by state and read only by advanceAnimation; while this is null,
     * advanceAnimation only bumps stepCount.
     */
    public int[][] animFrames;
    /**
     * Its length replaces the animFrames row length as the cycle length when
     * advanceAnimation(true) runs with canAttack set in state 0.
     */
    public int[] dashFrames;
    public short[] skillIds;
    public int[] frameTimes;
    public EquipItem[] equipment;
    public byte kind;
    /**
     * Part id for each drawn slot; -1 means none, and partDef only looks up ids of 0 and above.
     */
    public short headPart = -1;
    public short bodyPart = -1;
    public short legPart = -1;
    public short weaponPart = -1;
    public short wingPart = -1;
    public short hatPart = -1;
    public short backPart = -1;
    /**
     * Snapshot taken by setParts before a transform buff is applied; restoreParts puts these back
     * when the buff ends.
     */
    private short savedHead = -1;
    private short savedBody = -1;
    private short savedLeg = -1;
    private short savedWing = -1;
    public int x;
    public int y;
    /**
     * Recorded by loadPendingPosition and consumed by applyPendingPosition, which then resets both
     * to -1; both start at 0, not -1.
     */
    private int pendingX;
    private int pendingY;
    public int offsetX;
    /**
     * Subtracted from y when drawing the body, name and hp bar; updateJump decays it back to 0.
     */
    public int jumpHeight;
    public int offsetY;
    public int mountOffset;
    /**
     * Kept in tenths, since draw and mount.a use mountBob / 10; updateMountBob keeps it roughly
     * between -54 and 4, so the applied offset runs from -5 to 0.
     */
    public int mountBob;
    public int mountBobStep;
    /**
     * Per-call displacement added to x and y by update and updateWander; the step helpers set only
     * one of the two axes at a time.
     */
    public int moveDx;
    public int moveDy;
    public int halfWidth;
    public int height;
    public int moveSpeed;
    public int runSpeed;
    public int attackRange;
    public int attackSpeed;
    /**
     * Row of bodyFrameRow drawn by drawBody, so it must stay between 0 and 61.
     */
    public int frameIndex;
    /**
     * When not -1, drawParts uses this frame instead of the requested one for two calls and then
     * resets it to -1.
     */
    public int forcedFrame = -1;
    /**
     * Movement target read by moveStep and moveTowardsDest; halt, stop and setPosition set it to
     * the current spot so no further step follows.
     */
    public int destX;
    public int destY;
    /**
     * Target that returnHome restores when returnDelay reaches 0; stopAtCurrent moves it to the
     * current spot.
     */
    public int homeX;
    public int homeY;
    public int spawnX;
    public int spawnY;
    /**
     * Sign picks the wander direction in updateWander: negative adds the step to x, positive
     * subtracts it, and each sign removes the entity past its own screen edge.
     */
    public int driftDir;
    public int targetDistance;
    public int aggroRange;
    public int chaseSpeed;
    public int fleeSpeed;
    public int wanderRange;
    /**
     * Horizontal push applied and halved by updateKnockback until it reaches 0.
     */
    public int knockback;
    public int knockbackY;
    public int knockbackTime;
    private int nameBoxWidth = 60;
    public int nameWidth;
    /**
     * Counted down by update until it reaches -1; returnHome re-aims at home only on the call
     * where it is exactly 0.
     */
    public int returnDelay = 0;
    private int walkTimer;
    public int debugValue;
    public int experience = 0;
    public int pvpCooldown;
    public int scoreLeft;
    public int scoreRight;
    public int shadowOffsetY = 0;
    private int headAnimTimer;
    public int maxStamina = 50;
    public int fallStartX;
    public int fallStartY;
    public int fallTime;
    public int spinSpeed;
    public int spinAccel;
    public int hp;
    public int displayHp;
    public int mp;
    public int maxHp;
    public int maxMp;
    public int level;
    public int strength;
    public int agility;
    public int vitality;
    public int intelligence;
    public int rebirthLevel;
    public int potential;
    /**
     * -1 means no friend marker; drawName shows the friend icon only for values from 0 to 99.
     */
    public int friendLevel = -1;
    /**
     * Dispatch key of updateAnimation: 0 idle frames, 1 walk frames, 2 skill animation, 3
     * updateAction, 4 fixed frame 38 (set by die), and 5 fixed frame 60.
     */
    public int state;
    /**
     * 0 is negative x, 1 is negative y, 2 is positive x and 3 is positive y, as written by the
     * step helpers and read by moveInDirection.
     */
    public int moveDir;
    /**
     * Only 0 or 2 are written here; 2 mirrors parts, shadow shift, aura and trail.
     */
    public int facing;
    public int lastDir;
    /**
     * Counts consecutive blocked steps in toggleMoveAxis; once it reaches 10 it jumps to 25, which
     * pauses axis flipping.
     */
    private int dodgeCount = 0;
    public int actionCount;
    public int comboCount = 0;
    public int seed;
    public int cooldown;
    public int hiddenTicks;
    /**
     * Counted down in update; reaching 0 forces frame 7, and while it is positive a long-armored
     * body hides the hat instead of the wing.
     */
    public int hitTicks;
    /**
     * Counts up to 100 while state is 0 and resets on any other state; drawBody uses it to fade in
     * the aura.
     */
    private int stillTicks = 0;
    public int attackTicks;
    public int stepCount;
    public int chatOffset = 30;
    /**
     * Counted down in update: at 1 the position jumps to destX/destY, and at 0 the entity becomes
     * visible again.
     */
    private int teleportTicks = 0;
    /**
     * Display time of the safe icon, cleared by updateSafeTime; safeStartTime is the base it is
     * measured from.
     */
    public int safeSeconds;
    public long safeStartTime = 0L;
    public long lastActionTime = 0L;
    public Color currentSkill;
    public PlayerEntity owner;
    public EntityData info;
    public static ResourceLoader shadowImage;
    private static ResourceLoader shadowMid;
    private static ResourceLoader shadowLarge;
    public Stats stats = new Stats();
    public ChatBubble chatBubble;
    public Attachment attachment = null;
    public SkillAnimation skillAnimation;
    public byte race;
    private byte trailCounter;
    public byte nameColor;
    public byte starCount = 0;
    public byte teamId = -1;
    /**
     * -6 for tall armor (set by refreshBody); it lifts the head, wing and hat slots and enables
     * the weaponOffsets shift and the 8-pixel aura strip.
     */
    public byte bodyOffsetY = 0;
    public byte hpBarStyle;
    public byte charClass;
    public byte type;
    public byte rank;
    public byte vipLevel;
    /**
     * -1 hides the pk icon; values 0 to 10 index the ft sheet and 11 to 13 the iconpk2 sheet,
     * which also add a score line in drawInfoPanel.
     */
    public byte pkState = -1;
    /**
     * drawIcons shows a team icon only for values 0 to 2.
     */
    public byte teamIcon = -1;
    public byte questMark;
    public byte guildRole;
    public byte faction;
    public byte sitState = 0;
    public byte emote = 0;
    public byte flyingMode;
    public byte element;
    public byte statusFrame;
    /**
     * Controls the hat slot in partDef: 0 shows it, 1 hides it, and any other value shows it only
     * with longArmor.
     */
    public byte hatMode = 0;
    public byte fullAppearance;
    public byte petState;
    public byte grayName = 0;
    public byte titleColor = 0;
    /**
     * Chooses between the weapon slot and the back slot in partDef, together with showsBackLayer.
     */
    public byte capeMode = 0;
    public byte weaponType = 0;
    public byte auraType = 0;
    /**
     * Eye placement set by setHead; eyeColumn -1 turns the drawn eyes off.
     */
    private byte eyeShift;
    private byte eyeOffsetY;
    private byte eyeColumn;
    /**
     * 0 means no aura, 1 to 5 pick the aura sprites, and 4 or more shows the aura even while
     * moving.
     */
    public byte auraLevel = 0;
    /**
     * -1 hides a badge; 0 animates and 1 to 3 pick fixed rows in drawBadges.
     */
    public byte topBadge = -1;
    public byte lowerBadge = -1;
    /**
     * Set to 1 by refreshBody for two body ids; update then spawns trail fast effects.
     */
    public byte trailType = -1;
    public long stateTime;
    public long stateTicks;
    /**
     * Which axis moveStep tries first; toggleMoveAxis flips it when a step is blocked.
     */
    private boolean horizontalFirst;
    public boolean hidden;
    public boolean showWeapon = true;
    public boolean frozen = false;
    public boolean showLegs = true;
    public boolean canAttack = false;
    public boolean invisible = false;
    public boolean dying = false;
    /**
     * Set by refreshBody only for body 748; it changes the hat and wing visibility rules in
     * partDef and drawParts.
     */
    private boolean longArmor = false;
    public boolean deathDone = false;
    public boolean removed = false;
    public boolean selected = false;
    /**
     * Besides leaving marks while walking, it makes a type 0 entity movable by updateKnockback.
     */
    public boolean leavesTracks = false;
    public boolean sitting = false;
    public boolean inTrade;
    /**
     * Keeps state 1 in updateAnimation even when both move deltas are 0 and path is null.
     */
    public boolean keepWalking;
    /**
     * While non-null, updateAnimation and updateWander do not drop a stopped walker back to state
     * 0.
     */
    public short[] path;
    public short[] sitFrames;
    public ObjectList skillFires = new ObjectList("Mainobject.vecSkillFires");
    public ObjectList buffEffects = new ObjectList("Mainobject.vecEffBuff");
    public ObjectList specialEffects = new ObjectList("Mainobject.vecEffspec");
    public ObjectList trades = new ObjectList("Mainobject.vecTrade");
    /**
     * Fast effects drawn by layer value and removed by update once their C flag is set.
     */
    private ObjectList fastEffects = new ObjectList("Mainobject.veceffFas");
    public byte effectFlag = 0;
    public int effectValue = 0;
    public int effectTime = 0;
    public long effectStart = 0L;
    public int effectCount = 0;
    public static int[][] spawnOffsets;
    public Guild alliance;
    public Mount mount;
    /**
     * Floating texts; one whose c is 2 replaces the body drawing in drawBody.
     */
    public ObjectList floatingTexts = new ObjectList();
    /**
     * Step of Game.D at which the animated guild icon last changed frame; it is per entity, and
     * guildFrame is the current frame.
     */
    private int guildFrameTime = 0;
    private int guildFrame = 0;
    private int facingDir = 0;
    public int idleSeconds = 0;
    private int trailTimer = 0;
    /**
     * Private and never set above 0 in this class, so a jump starts from a jumpHeight set
     * elsewhere and falls at a rate that grows by 2 per call.
     */
    private int jumpVelocity;
    private static int[][][] bodyFrameRow;
    public int[] idleFrames;
    public int[] walkFrames;
    public int[] runFrames;
    private static byte[][] weaponOffsets;
    private static SpriteSheet[] auraSprites;
    /**
     * Overlay frame counts; 0 means not yet measured, which makes the next drawParts call measure
     * the overlay instead of drawing it.
     */
    public int wingFrameCount;
    private int forcedFrameTicks;
    private int armorFrameCount;
    private int armorPattern;
    private int armorStep;
    public int headFrameCount;
    private int capeStep;
    private int capePattern;
    /**
     * 0, 1 or 2 as stepped by headEffectId; the head overlay draws frame headAnimState - 1, so
     * state 0 shows the plain head.
     */
    private int headAnimState;
    private int legFrameCount;
    private int capeFrameCount;
    private SpriteSheet trailSprite;
    private Icon wingImage;
    private Icon headImage;
    private Icon armorImage;
    private Icon legImage;
    private Icon capeImage;
    private int[][] animPatterns;
    private int trailOffsetX;
    private int trailOffsetY;
    private int trailSpriteType;
    private int trailHidden;
    private int trailFrame;
    private static byte drawMode;
    public static short[] trailArmors;
    /**
     * Fallback overlay ids used when the part id has no fixed mapping; -1 means no overlay.
     */
    private short wingEffect;
    private short armorEffect;
    private short legEffect;
    private short capeEffect;
    public static short[] blinkHeads;
    private int[] partOrder;
    private int[] mirroredPartOrder;
    public static short[] plainBackParts;
    private static int[] previewSlots;
    public static short[] tallArmors;
    /**
     * Counts ended skills of GameScreen.a_2; every third one sends the position.
     */
    private int resyncCount;
    private int skillTicks;
    /**
     * blinkState 0 or 1 picks the eye row drawn, and 2 is the closed wait phase in which no eye
     * overlay is drawn.
     */
    private int blinkDelay;
    private int blinkState;
    private int blinkTimer;
    public byte actionFlag;
    public byte actionType;
    /**
     * Drain step and delay used by update to lower displayHp toward hp.
     */
    private int hpDrainStep;
    private int hpDrainDelay;

    static {
        Static.regClass(39);
        cinitclone();
    }

    /**
     * Builds the static tables shared by all instances. bodyFrameRow has 62 frame rows (indices 0
     * to 61), and each of the four weaponOffsets rows holds 124 bytes, one {x, y} pair per frame
     * row. clears() sets them to null, so this must run again before any drawParts, drawPart or
     * drawHeadParts call, or the lookups throw a NullPointerException.
     */
    public static void cinitclone() {
        sharedCount = 0;
        // Three {x, y} pairs; initSitting replaces this shared array for every instance.
        spawnOffsets = new int[][]{{5, 10}, {18, 9}, {24, 12}};
        // per frame: 7 layer slots of {sprite frame, x offset, y offset}
        bodyFrameRow = new int[][][]{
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
        // weapon layer shift per class (index charClass - 2), pairs of {x, y} per frame
        weaponOffsets = new byte[][]{
                {0, -3, 0, -3, 0, -5, 0, -5, 0, -5,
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
                        0, -5, 0, -5},
                {-1, -2, -1, -2, -3, -5, -2, -10, -2, -5,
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
                        -2, -4, -5, -5},
                {0, -9, 0, -9, 0, -7, 0, -7, 0, -7,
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
                        0, 9, 0, 6},
                {2, -6, 2, -6, -4, -4, -4, -4, -1, -5,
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
                        -4, -4, -4, -6}};
        // Ten sheets filled lazily: indices 0 to 3 serve drawAuraBack for levels 1 to 4, indices 2
        // to 4 serve level 5, and indices 5 to 9 serve drawAuraFront at 5 + auraLevel - 1.
        auraSprites = new SpriteSheet[10];
        byte[][] emptyTables = {new byte[0], new byte[0], new byte[0]};
        drawMode = 0;
        // When bodyPart matches one of these ids, trailSpriteId makes drawParts add sheet 384 at
        // offset (3, -47).
        trailArmors = new short[]{798, 799, 801, 802};
        // Head ids for which headEffectId returns overlay 303 and runs its timed animation.
        blinkHeads = new short[]{815};
        // Back ids for which showsBackLayer returns false, which changes how partDef fills slots 3
        // and 6.
        plainBackParts = new short[]{803, 804, 805, 806};
        // bodyFrameRow slots used by drawHeadParts for the head, the wing and the hat, in that
        // order.
        previewSlots = new int[]{0, 5, 4};
        // Body ids that refreshBody treats as tall: bodyOffsetY becomes -6 and height becomes 62
        // instead of 52.
        tallArmors = new short[]{719, 748, 751, 756, 798, 799, 801, 802, 849};
        new Stats();
    }

    /**
     * Sets the per-instance frame sequences and overlay state; every overlay frame count starts at
     * 0, so the first drawParts call for an overlay only measures it.
     */
    public PlayerEntity() {
        // Lists of bodyFrameRow rows, stepped one entry per updateAnimation call; the walk list
        // repeats each of rows 2 to 7 three times, so one walk cycle takes 18 calls.
        idleFrames = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0};
        walkFrames = new int[]{2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7};
        runFrames = new int[]{8, 8, 10, 10, 10, 10};
        int[][] actionFrameTable = {
                {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 1, 1, 1, 1,
                        0, 0, 0, 0, 7, 7, 7, 7, 7, 7, 7, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6,
                        1, 1, 1, 1, 0, 0, 0, 0},
                {0, 0, 27, 27, 27, 27, 27, 27, 28, 28, 28, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 29, 29,
                        29, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1},
                {0, 0, 14, 14, 14, 13, 13, 13, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41}};
        wingFrameCount = 0;
        forcedFrameTicks = 0;
        armorFrameCount = 0;
        armorPattern = 0;
        armorStep = 0;
        headFrameCount = 0;
        capeStep = 0;
        capePattern = 0;
        headAnimState = 0;
        legFrameCount = 0;
        capeFrameCount = 0;
        trailSprite = null;
        wingImage = null;
        headImage = null;
        armorImage = null;
        legImage = null;
        capeImage = null;
        // Overlay frame sequences with values 0 to 2 for the armor, leg and cape overlays.
        // drawParts advances a step only on calls where Game.D % 4 == 0, and at the end of a
        // sequence it picks the next one with RandomUtil.e(animPatterns.length).
        animPatterns = new int[][]{
                {0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0},
                {0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0},
                {0, 0, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 0, 0, 0, 0},
                {0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0},
                {0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 0, 0}};
        wingEffect = -1;
        armorEffect = -1;
        legEffect = -1;
        capeEffect = -1;
        // Unmirrored draw order of slots: legs 1, body 2, head 0, wing 5, hat 4, weapon 3, back 6,
        // using the slot meanings from partDef.
        partOrder = new int[]{1, 2, 0, 5, 4, 3, 6};
        // Mirrored order draws the weapon (3) and back (6) right after the body and before the
        // head, wing and hat, so those cover them.
        mirroredPartOrder = new int[]{1, 2, 3, 6, 0, 5, 4};
        resyncCount = 0;
        skillTicks = 0;
        // Starting in the wait phase with blinkDelay 0 means the first updateBlink call moves
        // straight to state 0.
        blinkState = 2;
        actionFlag = 0;
        hpDrainStep = 0;
        hpDrainDelay = 0;
    }

    /**
     * Action 0 lists a button per quest tied to id, but if any quest it meets has b == 2, that
     * quest's b(id) runs instead and no list is shown. Action 1 runs the quest found by param.
     * Actions 2 and 3 call Network.a().d(id) and clear Game.Y.a_2. Actions 4 and 5 call
     * Network.a().j(id).
     */
    public final void onMenuAction(int action, int param) {
        switch (action) {
            case 0: {
                ObjectList quests = findQuests();
                ObjectList buttons = new ObjectList();
                for (int i = 0; i < quests.a(); i++) {
                    NameData quest;
                    if ((quest = (NameData) quests.a(i)).b == 2) {
                        Game.Y.a_2 = false;
                        Game.Y.l = null;
                        quest.b(id);
                        return;
                    }
                    // The label is quest.h, followed by quest.a() only when quest.a_2 is 0.
                    Button button = new Button(new StringBuffer(String.valueOf(quest.h)).append(quest.a_2 == 0 ? quest.a() : "")
                            .toString(), 1, quest.e, this);
                    // Quests whose c is this id get icon frame quest.b + 1 from BaseCanvas.fw_2.
                    if (quest.c == id) {
                        button.a(BaseCanvas.fw_2, 1, quest.b + 1, 3);
                    } else if (quest.b == 2 && quest.d == id) {
                        button.a(BaseCanvas.fw_2, 1, 2, 3);
                    }
                    buttons.a(button);
                }
                Game.Z.a(buttons, 2, Strings.U);
                return;
            }
            case 1: {
                NameData quest;
                if ((quest = NameData.a((short) param)) != null) {
                    quest.b(id);
                    return;
                }
                break;
            }
            case 2:
                Network.a().d(id);
                Game.Y.a_2 = false;
                return;
            case 3:
                Network.a().d(id);
                Game.Y.a_2 = false;
                return;
            case 4:
                Network.a().j(id);
                return;
            case 5:
                Network.a().j(id);
                break;
            default:
                break;
        }
    }

    public void drawExtra(Canvas g) {}

    /**
     * Draws the cursor only for GameScreen.b while GameScreen.ak is 0. The frame cycles with
     * Game.E modulo the sheet's c, and the 2-pixel shift mirrors with facing exactly as
     * drawShadowAt does.
     */
    public final void drawSelectionCursor(Canvas g, int unused) {
        if (GameScreen.ak == 0 && this == GameScreen.b) {
            int shift = 2;
            if (facing == 2) {
                shift = -2;
            }
            BaseCanvas.fQ.a(Game.E % BaseCanvas.fQ.c, x + shift, y, 0, 3, g);
        }
    }

    public final void drawShadow(Canvas g, int px) {
        drawShadowAt(g, px, y);
    }

    /**
     * Facing 2 moves the shadow 2 pixels left instead of 2 pixels right, following the mirrored
     * sprite.
     */
    public final void drawShadowAt(Canvas g, int px, int py) {
        int shift = 2;
        if (facing == 2) {
            shift = -2;
        }
        g.a(shadowImage, px + shift, py, 3);
    }

    /**
     * Picks a shadow by shadowType: 0 is shadowImage, 1 is BaseCanvas.eA, and 2 and 3 load
     * /shadow2.png and /shadow3.png into static fields on first use. Type 4 draws the 18 by 10
     * corner of shadowImage twice, with transforms 0 and 2, 9 pixels either side of px. Other
     * types draw nothing, and no facing shift is applied.
     */
    public final void drawShadow(Canvas g, int px, int dy, int shadowType) {
        if (shadowType == 0) {
            g.a(shadowImage, px, y + dy, 3);
            return;
        }
        if (shadowType == 1) {
            g.a(BaseCanvas.eA, px, y + dy, 3);
            return;
        }
        if (shadowType == 2) {
            if (shadowMid == null) {
                shadowMid = ImageLoader.a("/shadow2.png");
            }
            g.a(shadowMid, px, y + dy, 3);
            return;
        }
        if (shadowType == 3) {
            // Only type 3 is guarded: a failure to load or draw it is printed and that call draws
            // nothing.
            try {
                if (shadowLarge == null) {
                    shadowLarge = ImageLoader.a("/shadow3.png");
                }
                g.a(shadowLarge, px, y + dy, 3);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (shadowType == 4) {
            g.a(shadowImage, 0, 0, 18, 10, 0, px - 9, y + dy, 3);
            g.a(shadowImage, 0, 0, 18, 10, 2, px + 9, y + dy, 3);
        }
    }

    public final void drawBodyAt(Canvas g, int px, int py) {
        drawBody(g, px, py);
    }

    /**
     * Hidden entities still draw the cursor and the mount, but nothing else. While riding and not
     * jumping, the body is offset by mountBob / 10 instead of jumpHeight.
     */
    public final void draw(Canvas g, int shadowType) {
        drawSelectionCursor(g, 0);
        int bodyY = y - jumpHeight;
        // Riding needs all three: a mount movement mode, a mount, and a mount whose id equals this
        // id.
        if (usesMountMovement() && mount != null && mount.id == id) {
            mount.b(g);
            if (jumpHeight == 0) {
                bodyY = y - mountBob / 10;
            }
            mount.g(g);
        } else if (!hidden) {
            // Type 1 uses the shadow chosen by shadowType, offset by shadowOffsetY; other types
            // use the facing-shifted shadowImage.
            if (type == 1) {
                drawShadow(g, x - offsetX, shadowOffsetY, shadowType);
            } else {
                drawShadow(g, x - offsetX);
            }
        }
        if (!hidden) {
            drawFastEffects(g, -1);
            drawBuffsBehind(g, x - offsetX, bodyY);
            drawSpecialEffectsBehind(g);
            drawBody(g, x - offsetX, bodyY);
        }
        if (usesMountMovement() && mount != null && mount.id == id) {
            mount.i(g);
        }
        if (!hidden) {
            drawFastEffects(g, 0);
            drawBuffsFront(g, x - offsetX, bodyY);
            drawSpecialEffectsFront(g);
        }
    }

    /**
     * Buffs whose c is -1 go behind the body; drawBuffsFront draws the rest after it.
     */
    public final void drawBuffsBehind(Canvas g, int px, int py) {
        for (int i = 0; i < buffEffects.a(); i++) {
            BuffEffect effect;
            if ((effect = (BuffEffect) buffEffects.a(i)).c == -1) {
                effect.a(g, px, py);
            }
        }
    }

    /**
     * b is called on every buff, including those drawn behind the body, so each buff's second
     * layer always lands in front.
     */
    public final void drawBuffsFront(Canvas g, int px, int py) {
        for (int i = 0; i < buffEffects.a(); i++) {
            BuffEffect effect;
            if ((effect = (BuffEffect) buffEffects.a(i)).c != -1) {
                effect.a(g, px, py);
            }
            effect.b(g, px, py);
        }
    }

    /**
     * Effects whose x is not -1 go in front; effects with x == -1 are drawn by
     * drawSpecialEffectsBehind.
     */
    public final void drawSpecialEffectsFront(Canvas g) {
        for (int i = 0; i < specialEffects.a(); i++) {
            Effect effect;
            if ((effect = (Effect) specialEffects.a(i)).x != -1) {
                effect.a(g);
            }
        }
    }

    /**
     * b runs for every special effect here, before the body, whatever its x.
     */
    public final void drawSpecialEffectsBehind(Canvas g) {
        for (int i = 0; i < specialEffects.a(); i++) {
            Effect effect;
            if ((effect = (Effect) specialEffects.a(i)).x == -1) {
                effect.a(g);
            }
            effect.b(g);
        }
    }

    /**
     * Returns at once when GameScreen.b((byte) 0) is true. The label is drawn for any entity while
     * GameScreen.av_2 is set, and otherwise only for GameScreen.a_2, GameScreen.b or a negative
     * mode. A negative mode keeps the passed color and skips stars and icons.
     */
    public void drawName(Canvas g, byte color, int mode) {
        if (GameScreen.b((byte) 0)) {
            return;
        }
        if (GameScreen.av_2 || GameScreen.a_2 != null && this == GameScreen.a_2 || GameScreen.b != null && this == GameScreen.b
                || mode < 0) {
            // State 4 adds 5 to nameY; for example, y 200, height 52 and jumpHeight 0 give nameY
            // 130, or 135 in state 4.
            int lift = 0;
            if (state == 4) {
                lift = 5;
            }
            int nameY = y - jumpHeight - height - 18 + lift;
            String label = this.displayName;
            // GameScreen.aE appends id and frameIndex to the label; GameScreen.aw_2 replaces it by
            // debugValue for type 0 when mode is 0 or more.
            if (GameScreen.aE) {
                label = new StringBuffer(String.valueOf(this.displayName)).append(" ").append(id).append(" f=")
                        .append(frameIndex).toString();
            }
            if (GameScreen.aw_2 && type == 0 && mode >= 0) {
                label = new StringBuffer(String.valueOf(debugValue)).toString();
            }
            int shift = 0;
            if (GameScreen.ax || mode < 0) {
                // icons is a two-bit set: 1 for the guild icon and 2 for a friend icon. With one
                // icon the name moves 10 pixels away from it; with both, the icons move 10 pixels
                // further out and the name stays centred.
                int icons = 0;
                if (alliance != null && (Game.J == Game.aa || GameData.y != 4)) {
                    icons = 1;
                }
                if (friendLevel < 100 && friendLevel >= 0 && mode >= 0) {
                    icons += 2;
                }
                if (icons > 0) {
                    int halfWidthOfName = Fonts.c.a(this.displayName) / 2;
                    // When the guild may not be shown, the icons are placed from x itself instead
                    // of from the name's edges.
                    if (!canShowGuild() && mode >= 0) {
                        halfWidthOfName = 0;
                    }
                    if (icons == 1) {
                        shift = 10;
                        drawGuildIcon(g, x - halfWidthOfName, nameY + 5);
                    } else if (icons == 2) {
                        shift = -10;
                        drawFriendIcon(g, x + halfWidthOfName, nameY + 6);
                    } else if (icons == 3) {
                        drawFriendIcon(g, x + halfWidthOfName + 10, nameY + 6);
                        drawGuildIcon(g, x - halfWidthOfName - 10, nameY + 5);
                    }
                }
                if (canShowGuild() || mode < 0) {
                    // A name found in Player.Y gets color 4, and an id found in Player.q gets
                    // color 6; the id check runs second, so it wins when both match.
                    if (mode >= 0 && !GameScreen.aw_2 && this != GameScreen.a_2) {
                        if (Player.Y.a() > 0) {
                            for (int i = 0; i < Player.Y.a(); i++) {
                                Player2 member;
                                if ((member = (Player2) Player.Y.a(i)).c.compareTo(this.displayName) == 0) {
                                    color = 4;
                                    break;
                                }
                            }
                        }
                        if (Player.q.length > 0) {
                            for (int i = 0; i < Player.q.length; i++) {
                                if (id == Player.q[i]) {
                                    color = 6;
                                    break;
                                }
                            }
                        }
                    }
                    if (GameScreen.aw_2 && type == 0 && mode >= 0) {
                        color = nameColor;
                    }
                    // The first matching case wins: the pk case draws plain Fonts.c text, mode 1
                    // passes an extra 7, grayName 1 in mode 0 passes -1, and Game.c draws with the
                    // font from BaseCanvas.j(color).
                    if (GameScreen.ay && type == 0 && mode >= 0 && pvpCooldown <= 0 && pkState >= 11 && pkState <= 13) {
                        Fonts.c.a(g, label, x + shift, nameY, 2);
                    } else if (mode == 1) {
                        BaseCanvas.a(g, label, x + shift, nameY, 2, color, 7);
                    } else if (grayName == 1 && mode == 0) {
                        BaseCanvas.a(g, label, x + shift, nameY, 2, -1);
                    } else if (Game.c) {
                        BaseCanvas.j(color).a(g, label, x + shift, nameY, 2);
                    } else {
                        BaseCanvas.a(g, label, x + shift, nameY, 2, color);
                    }
                    if (mode >= 0) {
                        // Stars sit 14 below the label and move with its shift.
                        drawStars(g, x + shift, nameY + 14);
                    }
                }
            }
        }
        if (mode >= 0) {
            drawIcons(g);
        }
    }

    /**
     * Takes py before px, unlike the other draw helpers. Rows are 15 high: badge 0 cycles rows 0
     * to 2 with Game.E % 3, and badges 1 to 3 use rows 3 to 5. lowerBadge is drawn used pixels
     * higher: 14 after top badge 0 and 12 after badges 1 to 3. For example, py 100 and topBadge 0
     * put lowerBadge at 86.
     */
    public final void drawBadges(Canvas g, int py, int px) {
        int used = 0;
        if (topBadge >= 0) {
            if (topBadge == 0) {
                g.a(BaseCanvas.fr[0], 0, Game.E % 3 * 15, 63, 15, 0, px, py, 3);
                used += 14;
            } else if (topBadge >= 1 && topBadge <= 3) {
                g.a(BaseCanvas.fr[0], 0, (topBadge + 2) * 15, 63, 15, 0, px, py, 3);
                used += 12;
            }
        }
        if (lowerBadge >= 0) {
            if (lowerBadge == 0) {
                g.a(BaseCanvas.fr[1], 0, Game.E % 3 * 15, 52, 15, 0, px, py - used, 3);
                return;
            }
            if (lowerBadge >= 1 && lowerBadge <= 3) {
                g.a(BaseCanvas.fr[1], 0, (lowerBadge + 2) * 15, 52, 15, 0, px, py - used, 3);
            }
        }
    }

    // on the guild war map only members of the local player's guild show their guild
    private boolean canShowGuild() {
        if (GameData.y != 11) {
            return true;
        }
        // With no GameScreen.a_2, or for that entity itself, the guild shows; other entities need
        // both alliances present with equal p.
        if (GameScreen.a_2 != null && GameScreen.a_2 != this) {
            if (alliance != null && GameScreen.a_2.alliance != null) {
                if (GameScreen.a_2.alliance.p == alliance.p) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Draws starCount stars 6 pixels apart, centred on px; for 3 stars at px 100 they land at 94,
     * 100 and 106. Only the star whose index equals Game.D % 40 / 4 (0 to 9) uses the highlighted
     * frame, so with fewer than 10 stars some steps highlight none.
     */
    private void drawStars(Canvas g, int px, int py) {
        if (starCount > 0) {
            byte highlighted = (byte) (Game.D % 40 / 4);
            // Each sprite variant uses frame row * 2 for a plain star and row * 2 + 1 for a
            // highlighted one; Game.D / 20 cycles through fX.c / 2 variants.
            byte row = (byte) (Game.D / 20 % (BaseCanvas.fX.c / 2));
            for (int i = 0; i < starCount; i++) {
                BaseCanvas.fX.a((row << 1) + (highlighted == i ? 1 : 0), px - (starCount - 1) * 3 + i * 6, py, 0, 3, g);
            }
            return;
        }
    }

    /**
     * Drawn 10 pixels above where drawName puts the label when there is no state-4 lift.
     */
    public final void drawLevel(Canvas g, byte color) {
        BaseCanvas.a(g, new StringBuffer(String.valueOf(Strings.l)).append(" ").append(level).toString(), x,
                y - jumpHeight - height - 28, 2, color);
    }

    /**
     * Frame questMark comes from updateQuestMark; unlike drawName, jumpHeight is ignored.
     */
    public final void drawQuestMark(Canvas g, int px) {
        BaseCanvas.fw_2.a(questMark, px, y - height - 31, 0, 3, g);
    }

    public final void drawStatusIcon(Canvas g, int px) {
        BaseCanvas.fP.a(statusFrame, px, y - height - 30, 0, 3, g);
    }

    /**
     * px starts at 8 and moves left 8 for a team icon, 9 or 8 for a pk icon and 8 for the safe
     * icon, so the row starts left of x. Each drawn icon then advances px by 16 or 18. The badges
     * go 14 higher when a team, pk or safe icon was drawn.
     */
    public final void drawIcons(Canvas g) {
        int px = 8;
        int py = y - height - jumpHeight - 25;
        int badgeLift = 0;
        if (GameData.y == 11) {
            py -= 3;
        }
        if (teamIcon > -1 && teamIcon <= 2) {
            px -= 8;
        }
        if (pkState >= 0) {
            if (pkState > 10) {
                px -= 9;
            } else {
                px -= 8;
            }
        }
        if (safeSeconds > 0) {
            px -= 8;
        }
        if (!GameScreen.ax && alliance != null) {
            // The guild icon moves py down 10, which also moves every later icon and the badges.
            px -= 10;
            py += 10;
            drawGuildIcon(g, x + px, py);
            px += 16;
        }
        if (teamIcon > -1 && teamIcon <= 2) {
            BaseCanvas.fv_2.a(teamIcon, x + px, py, 0, 3, g);
            px += 16;
            badgeLift = 14;
        }
        if (pkState >= 0) {
            if (pkState > 10) {
                // The call that finds the pk2 sheet missing only loads it, so that icon appears
                // from the next call; the safe icon at 820 works the same way.
                if (BaseCanvas.fu == null) {
                    BaseCanvas.fu = ImageLoader.a("/interface/iconpk2.png", 16, 16);
                } else {
                    BaseCanvas.fu.a((pkState - 11) * 3 + Game.D / 6 % 3, x + px, py - 1, 0, 3, g);
                }
                px += 18;
            } else {
                BaseCanvas.ft.a(pkState * 3 + Game.D / 4 % 3, x + px, py + 1, 0, 3, g);
                px += 16;
            }
            badgeLift = 14;
        }
        if (safeSeconds > 0) {
            if (BaseCanvas.eM == null) {
                BaseCanvas.eM = ResourceLoader.a("/interface/safe.png");
            } else {
                g.a(BaseCanvas.eM, x + px, py, 3);
            }
            badgeLift = 14;
        }
        drawBadges(g, py - badgeLift - 2, x);
    }

    /**
     * Draws nothing when ItemTemplate.a(alliance.q) or its image is missing. A glow from fU comes
     * first when alliance.t is 1 or more, then a colored frame for alliance.j 0 or 1. An icon with
     * d of -1 gets a() called; d of 1 or less draws whole, and a larger d is drawn as frames of b
     * by b stacked down the image.
     */
    private void drawGuildIcon(Canvas g, int px, int py) {
        Icon icon;
        if ((icon = ItemTemplate.a(alliance.q)) != null && icon.a != null) {
            if (alliance.t >= 1) {
                BaseCanvas.fU.c((alliance.t - 1) * BaseCanvas.fU.d + Game.D / 3 % BaseCanvas.fU.d, px, py, 0, 3, g);
            }
            int frameColor = -1;
            if (alliance.j == 0) {
                frameColor = 10;
            } else if (alliance.j == 1) {
                frameColor = 2;
            }
            if (frameColor != -1) {
                Item2.as.a(px - 1, py, frameColor, 15, g, 0, true);
            }
            if (icon.d == -1) {
                icon.a();
            }
            if (icon.d <= 1) {
                g.a(icon.a, px, py + 1, 3);
                return;
            }
            // animated icon: the last frame is held longer
            int delay;
            if (guildFrame >= icon.d - 1) {
                delay = 15;
            } else {
                delay = 3;
            }
            // guildFrame advances once RandomUtil.d(Game.D - guildFrameTime) exceeds delay (3, or
            // 15 on the last frame), and wraps to 0 after frame d - 1.
            if (RandomUtil.d(Game.D - guildFrameTime) > delay) {
                guildFrame++;
                if (guildFrame >= icon.d) {
                    guildFrame = 0;
                }
                guildFrameTime = Game.D;
            }
            g.a(icon.a, 0, guildFrame * icon.b, icon.b, icon.b, 0, px, py + 1, 3);
        }
    }

    /**
     * friendLevel 0 animates frames 0 to 3 and level 1 frames 4 to 6, both resting on their first
     * frame for most of each 10-step cycle. Level 2 uses frame 7, levels 3 to 9 frame 8, and 10
     * and above frame 9.
     */
    private void drawFriendIcon(Canvas g, int px, int py) {
        if (friendLevel == 0) {
            int frame;
            if ((frame = Game.D / 6 % 10) > 3) {
                frame = 0;
            }
            BaseCanvas.gh.a(frame, px, py, 0, 3, g);
            return;
        }
        if (friendLevel == 1) {
            int frame;
            if ((frame = Game.D / 6 % 10) > 2) {
                frame = 0;
            }
            BaseCanvas.gh.a(frame + 4, px, py, 0, 3, g);
            return;
        }
        if (friendLevel == 2) {
            BaseCanvas.gh.a(7, px, py, 0, 3, g);
            return;
        }
        if (friendLevel < 10) {
            BaseCanvas.gh.a(8, px, py, 0, 3, g);
            return;
        }
        BaseCanvas.gh.a(9, px, py, 0, 3, g);
    }

    /**
     * Parts are drawn with facing 0 and no shadow or effects, and the aura shows whenever
     * auraLevel is above 0. animate picks the idle frame from Game.D; otherwise idleFrames[0] is
     * used.
     */
    public final void drawPreview(Canvas g, int px, int py, boolean animate) {
        drawFloatingTexts(g, px, py, 1);
        drawAuraBack(g, px + 1, py);
        int frame = idleFrames[0];
        if (animate) {
            frame = idleFrames[Game.D % idleFrames.length];
        }
        updateBlink();
        drawParts(g, px, py, frame, 0, animate);
        drawAuraFront(g, px + 1, py + 1);
        drawFloatingTexts(g, px, py, 0);
    }

    /**
     * Draws only the parts, with the given frame and facing, and advances the blink.
     */
    public final void drawPose(Canvas g, int px, int py, int poseFacing, int frame) {
        updateBlink();
        drawParts(g, px, py, frame, poseFacing, true);
    }

    public void update() {
        // While flyingMode is set, onIdle runs every 250 calls.
        if (flyingMode != 0) {
            idleSeconds++;
            if (idleSeconds >= 250) {
                onIdle();
                idleSeconds = 0;
            }
        }
        // When hitTicks runs out, frame 7 is forced for the next two drawParts calls.
        if (hitTicks > 0) {
            hitTicks--;
            if (hitTicks == 0) {
                forcedFrame = 7;
            }
        }
        if (returnDelay >= 0) {
            returnDelay--;
        }
        x += moveDx;
        y += moveDy;
        updateChat(chatOffset);
        // The jump to destX/destY happens one call before the entity becomes visible again.
        if (teleportTicks > 0) {
            teleportTicks--;
            if (teleportTicks == 1) {
                x = destX;
                y = destY;
            }
            if (teleportTicks == 0) {
                hidden = false;
            }
        }
        updateBuffEffects();
        updateBlink();
        updateSpecialEffects();
        if (usesMountMovement() && mount != null && mount.id == id) {
            mount.g();
            updateMountBob();
            // facingDir is frozen in states 2 and 4, and in state 2 the mount is not repositioned
            // at all, so it keeps its place through a skill.
            if (state != 2 && state != 4) {
                facingDir = facing;
            }
            if (state != 2) {
                mount.a(x, y, mountBob / 10, (byte) facingDir);
            }
            // Flying ends where Game.Q.a(x, y) returns 0, and both speeds reset to 7.
            if (flyingMode != 0 && Game.Q.a(x, y) == 0) {
                setSpeed(7, 7);
                flyingMode = 0;
            }
        }
        // the shown hp drains towards the real value after a short delay
        if (displayHp > hp) {
            hpDrainDelay++;
            if (hpDrainStep <= 0) {
                hpDrainStep = 20;
            }
            // The step is at least 20 and at least a tenth of the gap, and it applies only after
            // more than 10 calls. For example, displayHp 1000 and hp 400 give a step of 60, so
            // from the 11th call the value falls by 60 per call. Once it is no longer above hp,
            // the else branch sets it to hp and resets both counters.
            if (hpDrainStep < (displayHp - hp) / 10) {
                hpDrainStep = (displayHp - hp) / 10;
            }
            if (hpDrainDelay > 10) {
                displayHp -= hpDrainStep;
            }
        } else {
            displayHp = hp;
            hpDrainStep = 0;
            hpDrainDelay = 0;
        }
        updateDeathFlight();
        if (state == 1) {
            walkTimer++;
            if (walkTimer >= 20) {
                walkTimer = 0;
                if (this != GameScreen.a_2) {
                    RandomUtil.e(5);
                }
            }
        }
        // updateSafeTime runs only when Game.D is a multiple of 10.
        if (Game.D % 10 == 0) {
            updateSafeTime();
        }
        // An effect whose C is set after a() goes to b(i), and i steps back so the same index is
        // visited again.
        for (int i = 0; i < fastEffects.a(); i++) {
            Actor2 effect;
            (effect = (Actor2) fastEffects.a(i)).a();
            if (effect.C) {
                fastEffects.b(i);
                i--;
            }
        }
        // trailType 1 adds fast effects: when standing, effect 161 after a countdown of 10 +
        // RandomUtil.e(25) calls; when walking, effect 160 whenever Game.D is even. charClass 4
        // selects variant 1.
        switch (trailType) {
            case 1:
                if (state == 0) {
                    trailTimer--;
                    if (trailTimer < 0) {
                        trailTimer = 10 + RandomUtil.e(25);
                        fastEffects.a(GameScreen.b((short) 161, (byte) (charClass == 4 ? 1 : 0), x, y, id, type,
                                (byte) moveDir, this));
                    }
                    break;
                }
                if (state == 1 && Game.D % 2 == 0) {
                    fastEffects.a(GameScreen.b((short) 160, (byte) (charClass == 4 ? 1 : 0), x, y, id, type,
                            (byte) moveDir, this));
                }
                break;
            default:
                break;
        }
        // A text whose d is set after a() goes to b(i), and the same index is visited again.
        for (int i = 0; i < floatingTexts.a(); i++) {
            Decompressor text;
            if ((text = (Decompressor) floatingTexts.a(i)) != null) {
                text.a();
                if (text.d) {
                    floatingTexts.b(i);
                    i--;
                }
            }
        }
    }

    /**
     * Layer 1 calls b and layer 0 calls a; drawBody and drawPreview pass layer 1 before the parts
     * and layer 0 after them.
     */
    private void drawFloatingTexts(Canvas g, int px, int py, int layer) {
        for (int i = 0; i < floatingTexts.a(); i++) {
            Decompressor text;
            if ((text = (Decompressor) floatingTexts.a(i)) != null) {
                if (layer == 0) {
                    text.a(g, px, py, height);
                }
                if (layer == 1) {
                    text.b(g, px, py, height);
                }
            }
        }
    }

    /**
     * Draws only fast effects whose x equals layer; draw passes -1 before the body and 0 after it.
     */
    private void drawFastEffects(Canvas g, int layer) {
        for (int i = 0; i < fastEffects.a(); i++) {
            Actor2 effect;
            if ((effect = (Actor2) fastEffects.a(i)).x == layer) {
                effect.a(g);
            }
        }
    }

    /**
     * Clears once (Game.x - safeStartTime) / 1000 exceeds safeSeconds; because of integer
     * division, safeSeconds 5 with safeStartTime 0 holds at Game.x 5999 and clears at 6000.
     */
    public void updateSafeTime() {
        if (safeSeconds > 0 && (Game.x - safeStartTime) / 1000L > safeSeconds) {
            safeSeconds = 0;
        }
    }

    /**
     * Per-tick step for entities that drift across: it moves, steps toward the destination, picks
     * frames, and may start a new leg or, without a mount, a skill animation for skillId. With
     * driftDir negative, removed is set once x passes ClientInfo.av + 30; with it positive, once x
     * drops below -30.
     */
    public final void updateWander() {
        x += moveDx;
        y += moveDy;
        moveStep();
        stepCount++;
        switch (state) {
            case 0:
                updateIdle();
                break;
            case 1: {
                int[] frames = walkFrames;
                if (usesMountMovement() && mount != null) {
                    frames = idleFrames;
                }
                // Walk frames wrap like updateAnimation, and idle frames are used while riding.
                if (stepCount > frames.length - 1) {
                    stepCount = 0;
                }
                if (moveDx == 0 && moveDy == 0 && path == null) {
                    state = 0;
                    stepCount = 0;
                }
                frameIndex = frames[stepCount];
                break;
            }
            case 2:
                updateSkill();
                break;
            default:
                break;
        }
        updateFacing();
        if (moveDx == 0 && moveDy == 0 && state == 1) {
            state = 0;
            stepCount = 0;
        }
        if (mount != null) {
            if (state == 0 && RandomUtil.e(20) == 0) {
                int step = RandomUtil.c(40, 120);
                destX = x + (driftDir < 0 ? step : -step);
                destY = y + RandomUtil.b(24, 48);
                // With a mount, destY is clamped between ClientInfo.aw - 170 and ClientInfo.aw -
                // 100; without one, between ClientInfo.aw - 70 and ClientInfo.aw.
                if (destY < ClientInfo.aw - 170) {
                    destY = ClientInfo.aw - 170;
                }
                if (destY > ClientInfo.aw - 100) {
                    destY = ClientInfo.aw - 100;
                }
                state = 1;
            }
        } else if (state == 0 && RandomUtil.e(40) == 0) {
            if (RandomUtil.e(2) == 0) {
                // A skill leg builds Color(0, skillId) and a SkillAnimation, stops movement with
                // halt, and enters state 2 so that updateSkill drives the frames until the
                // animation ends.
                Color skill = new Color((short) 0, skillId);
                skillAnimation = new SkillAnimation(skill, this, null, true);
                halt();
                state = 2;
            } else {
                int step = RandomUtil.c(40, 120);
                destX = x + (driftDir < 0 ? step : -step);
                destY = y + RandomUtil.b(24, 48);
                if (destY < ClientInfo.aw - 70) {
                    destY = ClientInfo.aw - 70;
                }
                if (destY > ClientInfo.aw) {
                    destY = ClientInfo.aw;
                }
                state = 1;
            }
        }
        if (driftDir < 0 && x > ClientInfo.av + 30) {
            removed = true;
            return;
        }
        if (driftDir > 0 && x < -30) {
            removed = true;
        }
    }

    /**
     * Each call in state 4 grows spinSpeed by 2 in its own direction and adds it to fallStartX,
     * adds spinAccel to fallStartY and 10 to fallTime; after 20 calls deathDone is set. Starting
     * from die's 12 and -12, fallStartX moves by 14, 16 and so on up to 52, 660 in total, and
     * fallStartY moves by -240.
     */
    public final void updateDeathFlight() {
        if (state == 4 && !deathDone) {
            if (spinSpeed > 0) {
                spinSpeed += 2;
            } else {
                spinSpeed -= 2;
            }
            fallStartX += spinSpeed;
            fallStartY += spinAccel;
            fallTime += 10;
            stateTicks += 1L;
            if (stateTicks >= 20L) {
                deathDone = true;
                stateTicks = 0L;
            }
        }
    }

    /**
     * mountBob moves in steps of 4 and turns back once it rises above 0 or drops below -50, and
     * also flips whenever RandomUtil.e(40) returns 0. Turning at the bottom, walking and idle
     * calls also pass mount.a calls with codes -1 to 2, and any vertical movement calls mount.h().
     */
    public void updateMountBob() {
        if (RandomUtil.e(40) == 0) {
            if (RandomUtil.e(2) == 0) {
                mountBobStep = 4;
            } else {
                mountBobStep = -4;
            }
        }
        if (mountBob > 0 && mountBobStep > 0) {
            mountBobStep = -4;
        } else if (mountBob < -50 && mountBobStep < 0) {
            mountBobStep = 4;
            if (state == 1) {
                mount.a(x, y, 0, (byte) (facing == 0 ? 2 : 0), 0);
            } else {
                mount.a(x, y, 1, (byte) 0, 0);
            }
        }
        mountBob += mountBobStep;
        if (state == 1) {
            if (Game.D % 8 == 0) {
                mount.a(x, y, -1, (byte) facing, 0);
            }
            if (RandomUtil.e(8) == 0) {
                mount.a(x, y, 0, (byte) (facing == 0 ? 2 : 0), 0);
            }
            if (Game.D % 6 == 0) {
                mount.a(x, y, 2, (byte) facing, 0);
            }
        } else if (RandomUtil.e(20) == 0) {
            mount.a(x, y, 1, (byte) 0, 0);
        }
        if (moveDy != 0) {
            mount.h();
        }
    }

    /**
     * Each effect's a() runs; once its B is set it is passed to specialEffects.c, and removing a
     * kind-15 effect re-spreads the rest through layoutPairedEffects.
     */
    public final void updateSpecialEffects() {
        for (int i = 0; i < specialEffects.a(); i++) {
            Effect effect = (Effect) specialEffects.a(i);
            effect.a();
            if (effect.B) {
                specialEffects.c(effect);
                if (effect.a_14 == 15) {
                    layoutPairedEffects();
                }
            }
        }
    }

    /**
     * A buff whose e is set is passed to buffEffects.c and the index steps back. A finished buff
     * with f set first restores the saved parts and runs applyEffect(3, 166, 0) on this entity.
     */
    public final void updateBuffEffects() {
        for (int i = 0; i < buffEffects.a(); i++) {
            BuffEffect effect;
            (effect = (BuffEffect) buffEffects.a(i)).a();
            if (effect.e) {
                if (effect.f) {
                    restoreParts();
                    applyEffect((byte) 3, (short) 166, (short) 0);
                }
                buffEffects.c(effect);
                i--;
            }
        }
    }

    /**
     * The bubble follows the entity at lift pixels above its height and is dropped once d() is
     * true, or for type 1 in state 4.
     */
    public final void updateChat(int lift) {
        if (pendingChat != null) {
            say(pendingChat, true);
            pendingChat = null;
        }
        if (chatBubble != null) {
            chatBubble.c(x, y - height - lift);
            if (chatBubble.d() || type == 1 && state == 4) {
                chatBubble = null;
            }
        }
    }

    /**
     * Each call lowers jumpVelocity by 2 and adds it to jumpHeight; a negative height is mirrored
     * with zero velocity, and anything under 3 snaps to 0. For example, 10 becomes 8, then 4, then
     * -2 mirrored to 2, then 0.
     */
    public final void updateJump() {
        if (jumpHeight > 0) {
            jumpVelocity -= 2;
            jumpHeight += jumpVelocity;
        }
        if (jumpHeight < 0) {
            jumpHeight = -jumpHeight;
            jumpVelocity = 0;
        }
        if (jumpHeight < 3) {
            jumpHeight = 0;
        }
    }

    /**
     * Skipped for immovable entities, or when x + knockback would leave the range strictly between
     * 0 and Game.Q.o. Halving by integer division turns 20 into steps of 20, 10, 5, 2 and 1, and
     * at 0 the destination resets to the current spot.
     */
    public final void updateKnockback() {
        if (!isImmovable() && knockback != 0 && x + knockback > 0 && x + knockback < Game.Q.o) {
            x += knockback;
            knockback /= 2;
            if (knockback == 0) {
                destX = x;
                destY = y;
            }
        }
    }

    // a blocked step flips the preferred axis, a few times in a row at most
    public final void toggleMoveAxis(int blocked) {
        if (flyingMode != 0) {
            return;
        }
        // Only blocked values of 1 or -1 count, and only while dodgeCount is under 12; any other
        // call lowers dodgeCount toward 0. Each counted call stops movement and flips the axis,
        // and reaching 10 sets dodgeCount to 25, which needs 14 plain calls to fall back to 11.
        if (blocked != 1 && blocked != -1 || dodgeCount >= 12) {
            if (dodgeCount > 0) {
                dodgeCount--;
            }
        } else {
            moveDx = 0;
            moveDy = 0;
            horizontalFirst = !horizontalFirst;
            dodgeCount++;
            if (dodgeCount >= 10) {
                dodgeCount = 25;
                return;
            }
        }
    }

    /**
     * The horizontal margin is symmetric, while the vertical one is marginY / 2 on the low side
     * and marginY * 3 / 2 on the high side; marginY 40 gives 20 and 60.
     */
    public static boolean isOnScreen(int px, int py, int marginX, int marginY) {
        if (px >= GameWorld.aU.a - marginX && px <= GameWorld.aU.a + ClientInfo.av + marginX && py >= GameWorld.aU.b - marginY / 2
                && py <= GameWorld.aU.b + ClientInfo.aw + marginY * 3 / 2) {
            return true;
        }
        return false;
    }

    /**
     * Same box test, using halfWidth as the horizontal margin, the full height on the low side and
     * height * 3 / 2 on the high side.
     */
    public static boolean isOnScreen(PlayerEntity entity) {
        if (entity.x >= GameWorld.aU.a - entity.halfWidth && entity.x <= GameWorld.aU.a + ClientInfo.av + entity.halfWidth
                && entity.y >= GameWorld.aU.b - entity.height
                && entity.y <= GameWorld.aU.b + ClientInfo.aw + entity.height * 3 / 2) {
            return true;
        }
        return false;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        return length(x1 - x2, y1 - y2);
    }

    /**
     * The squared sum is computed in int, so it wraps once it exceeds Integer.MAX_VALUE, for
     * example with a difference of 46341 on one axis.
     */
    public static int length(int dx, int dy) {
        return RandomUtil.g(dx * dx + dy * dy);
    }

    /**
     * Searches GameScreen.e from the end; the first entity of the right type with a matching key
     * decides, and if it is flagged removed the result is null.
     */
    public static PlayerEntity find(int entityId, byte entityType) {
        for (int i = GameScreen.e.a() - 1; i >= 0; i--) {
            PlayerEntity entity;
            if (i != GameScreen.e.a() && (entity = (PlayerEntity) GameScreen.e.a(i)) != null && entity.type == entityType) {
                short key = entity.id;
                if (entityType == 10) {
                    key = entity.templateId;
                }
                if (key == entityId) {
                    if (entity.removed) {
                        return null;
                    }
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Text that Network.c maps to an id other than -1 is shown by id, and any other text as is;
     * the bubble starts 30 above the height.
     */
    public final void say(String text, boolean unused) {
        if (chatBubble == null) {
            chatBubble = new ChatBubble();
        }
        short messageId;
        if ((messageId = Network.c(text)) == -1) {
            chatBubble.a(text, true);
        } else {
            chatBubble.a(messageId);
        }
        chatBubble.c(x, y - height - 30);
    }

    /**
     * An exception while filling the bubble is swallowed, leaving the bubble in whatever state it
     * reached.
     */
    public final void sayMessage(short messageId, byte kindOfMessage, short param) {
        try {
            if (chatBubble == null) {
                chatBubble = new ChatBubble();
            }
            chatBubble.a(messageId, kindOfMessage, param);
            chatBubble.c(x, y - height - 30);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Steps on x first: while the RandomUtil.d gap on x exceeds moveSpeed, x moves by moveSpeed
     * and y stays put, and only then does y move. Upward steps use runSpeed in mount movement, and
     * downward ones use runSpeed when GameData.y is 4, flyingMode is set or Game.J equals Game.S.
     * When neither gap exceeds moveSpeed, both deltas become 0.
     */
    public final void moveTowardsDest() {
        if (RandomUtil.d(x - destX) > moveSpeed) {
            moveDy = 0;
            state = 1;
            if (RandomUtil.d(x - destX) > moveSpeed) {
                if (x > destX) {
                    moveDx = -moveSpeed;
                    moveDir = 0;
                    return;
                }
                moveDx = moveSpeed;
                moveDir = 2;
                return;
            }
            moveDx = destX - x;
            return;
        }
        if (RandomUtil.d(y - destY) > moveSpeed) {
            moveDx = 0;
            state = 1;
            if (RandomUtil.d(y - destY) > moveSpeed) {
                if (y > destY) {
                    if (usesMountMovement()) {
                        moveDy = -runSpeed;
                    } else {
                        moveDy = -moveSpeed;
                    }
                    moveDir = 1;
                    return;
                }
                if (GameData.y != 4 && flyingMode == 0 && Game.J != Game.S) {
                    moveDy = moveSpeed;
                } else {
                    moveDy = runSpeed;
                }
                moveDir = 3;
                return;
            }
            moveDy = destY - y;
            return;
        }
        moveDx = 0;
        moveDy = 0;
    }

    /**
     * True for removed entities and for type 0 entities without leavesTracks; updateKnockback
     * skips these.
     */
    public final boolean isImmovable() {
        if (!removed && (type != 0 || leavesTracks)) {
            return false;
        }
        return true;
    }

    /**
     * Starts 15 left of x and 4 above the head; stars push it 4 down, and level 100 or more
     * switches bar type 102 to 106.
     */
    public final void drawHpBar(Canvas g) {
        if (hidden) {
            return;
        }
        int barY = y - jumpHeight - height - 4;
        if (starCount > 0) {
            barY += 4;
        }
        int barX = x - 15;
        int barType = 102;
        if (level >= 100) {
            barType = 106;
        }
        ChatLog.a(g, (byte) barType, hp, maxHp, barX, barY, 0, 4, 30, -1, false, 0, false, hpBarStyle);
    }

    /**
     * Also moves home to the current spot, so a later returnHome keeps the entity here.
     */
    public final void stopAtCurrent() {
        destX = x;
        destY = y;
        homeX = x;
        homeY = y;
        moveDx = 0;
        moveDy = 0;
    }

    /**
     * The dying flag makes the flight setup run once, so repeated calls only stop and unhide the
     * entity. With no killer or a killer left of x, spinSpeed is 12 and effect 82 appears 10 to
     * the right with facing 2; otherwise both are mirrored.
     */
    public void die(PlayerEntity killer) {
        stop();
        if (hidden) {
            hidden = false;
        }
        if (state != 4) {
            state = 4;
        }
        if (!dying) {
            dying = true;
            deathDone = false;
            stateTicks = 0L;
            fallStartX = x;
            fallStartY = y;
            spinAccel = -12;
            fallTime = 0;
            if (killer == null || killer.x < x) {
                spinSpeed = 12;
                GameScreen.a((short) 82, 0, x + 10, y, (byte) 2, this);
                return;
            }
            spinSpeed = -12;
            GameScreen.a((short) 82, 0, x - 10, y, (byte) 0, this);
        }
    }

    /**
     * Unlike halt, this also resets stepCount and drops any state other than 2, 3 and 4 back to 0.
     */
    public void stop() {
        stepCount = 0;
        moveDy = 0;
        moveDx = 0;
        destX = x;
        destY = y;
        if (state != 2 && state != 4 && state != 3) {
            state = 0;
        }
    }

    public final void halt() {
        moveDy = 0;
        moveDx = 0;
        destX = x;
        destY = y;
    }

    /**
     * The preferred axis moves while its gap is at least moveSpeed, then the other axis, and
     * otherwise movement stops. This uses >= where moveTowardsDest uses >, so a gap equal to
     * moveSpeed still gets a step here.
     */
    public final void moveStep() {
        if (horizontalFirst) {
            if (RandomUtil.d(x - destX) >= moveSpeed) {
                moveHorizontal();
                return;
            }
            if (RandomUtil.d(y - destY) >= moveSpeed) {
                moveVertical();
                return;
            }
            moveDx = 0;
            moveDy = 0;
            return;
        }
        if (RandomUtil.d(y - destY) >= moveSpeed) {
            moveVertical();
            return;
        }
        if (RandomUtil.d(x - destX) >= moveSpeed) {
            moveHorizontal();
            return;
        }
        moveDx = 0;
        moveDy = 0;
    }

    /**
     * Sets state 1 and a full moveSpeed step on x: negative with moveDir 0, or positive with
     * moveDir 2.
     */
    private void moveHorizontal() {
        moveDy = 0;
        state = 1;
        if (RandomUtil.d(x - destX) >= moveSpeed) {
            if (x >= destX) {
                moveDx = -moveSpeed;
                moveDir = 0;
                return;
            }
            moveDx = moveSpeed;
            moveDir = 2;
            return;
        }
        moveDx = destX - x;
    }

    /**
     * In mount movement both vertical directions use runSpeed; moveDir 1 goes with decreasing y
     * and 3 with increasing y.
     */
    private void moveVertical() {
        moveDx = 0;
        state = 1;
        if (RandomUtil.d(y - destY) >= moveSpeed) {
            if (y > destY) {
                if (usesMountMovement()) {
                    moveDy = -runSpeed;
                } else {
                    moveDy = -moveSpeed;
                }
                moveDir = 1;
                return;
            }
            if (usesMountMovement()) {
                moveDy = runSpeed;
            } else {
                moveDy = moveSpeed;
            }
            moveDir = 3;
            return;
        }
        moveDy = destY - y;
    }

    /**
     * Turns moveDir into a step of speed on one axis; values outside 0 to 3 leave moveDx and
     * moveDy unchanged.
     */
    public final void moveInDirection(int speed) {
        switch (moveDir) {
            case 0:
                moveDy = 0;
                moveDx = -speed;
                return;
            case 1:
                moveDy = -speed;
                moveDx = 0;
                return;
            case 2:
                moveDy = 0;
                moveDx = speed;
                break;
            case 3:
                moveDy = speed;
                moveDx = 0;
                return;
            default:
                break;
        }
    }

    public void onSkill(Color skill, ObjectList targets) {}

    public void onSkillHit(Color skill, ObjectList targets) {}

    /**
     * Calls b() on the skill fire, buff and special effect lists, restores the saved parts, and
     * refills hp and mp. returnDelay becomes -1, so returnHome stops re-aiming at home; for
     * GameScreen.a_2 the position is sent through Network.a().a.
     */
    public void revive() {
        dying = false;
        skillFires.b();
        buffEffects.b();
        specialEffects.b();
        restoreParts();
        state = 0;
        returnDelay = -1;
        mp = maxMp;
        hp = maxHp;
        GameScreen.a((short) 83, 0, 0, 0, id, type, (byte) moveDir, this);
        if (this == GameScreen.a_2) {
            Network.a().a((short) x, (short) y);
        }
    }

    /**
     * The box is placed from ClientInfo.av - nameBoxWidth - 4 - margin and is 45 high with a score
     * line for pkState 11 to 13, or 36 otherwise. getPanelType then picks the bottom row: 99 a bar
     * from GameData.z and GameData.A, 0 and 2 the GameData.B lines when present, and anything else
     * the hp bar.
     */
    public void drawInfoPanel(Canvas g, int px, int py) {
        int barShift = 0;
        int barMode = 3;
        int margin = 0;
        if (Game.r_2) {
            margin = 5;
        }
        if (pkState >= 11 && pkState <= 13) {
            BaseCanvas.b(g, ClientInfo.av - nameBoxWidth - 4 - margin, py - 1, nameBoxWidth, 45);
            Fonts.p.a(g, new StringBuffer().append(scoreLeft).toString(), ClientInfo.av - nameBoxWidth / 2 - 3 - 4 - margin, py + 32, 1);
            Fonts.n.a(g, new StringBuffer().append(scoreRight).toString(), ClientInfo.av - nameBoxWidth / 2 - 3 + 4 - margin, py + 32, 0);
            Fonts.k.a(g, "-", ClientInfo.av - nameBoxWidth / 2 - 3 - margin, py + 32, 2);
        } else {
            BaseCanvas.b(g, ClientInfo.av - nameBoxWidth - 4 - margin, py - 1, nameBoxWidth, 36);
        }
        int barType = 102;
        if (Game.o && type != 2) {
            BaseCanvas.a(g, new StringBuffer(String.valueOf(this.displayName)).append(" (").append(level).append(")").toString(),
                    px + 48, py, 1);
            py += 13;
        } else {
            String label = this.displayName;
            if (getPanelType() == 99) {
                label = new StringBuffer(String.valueOf(Strings.bu)).append(" ").append(GameData.a()).toString();
            }
            if (type != 2) {
                int nameTint = 0;
                int levelGap;
                // For type 1 the tint follows how far level exceeds GameScreen.a_2.level: 1 or 2
                // gives 5, 3 or 4 gives 3, and 5 or more gives 6; GameScreen.a_2 must be non-null
                // here.
                if (type == 1 && (levelGap = level - GameScreen.a_2.level) > 0) {
                    if (levelGap <= 2) {
                        nameTint = 5;
                    } else if (levelGap <= 4) {
                        nameTint = 3;
                    } else {
                        nameTint = 6;
                    }
                }
                barMode = 2;
                BaseCanvas.a(g, label, ClientInfo.av - nameBoxWidth / 2 - 3 - margin, py + 1, 2, (byte) nameTint);
                py += Game.A;
                // At level 100 and above, rebirthLevel is shown beside an icon and the bar type
                // switches to 106.
                if (level >= 100) {
                    g.a(ChatLog.j, 0, 22, 10, 11, 0, px - 14, py + 5, 3);
                    BaseCanvas.a(g, new StringBuffer().append(rebirthLevel).toString(), px - 1, py - 3, 2, (byte) 1);
                    barType = 106;
                } else {
                    BaseCanvas.a(g, new StringBuffer(String.valueOf(Strings.l)).append(level).toString(), px - 6, py - 3, 2);
                }
            } else {
                barShift = 14;
                BaseCanvas.a(g, label, ClientInfo.av - nameBoxWidth / 2 - 3 - margin, py + 1, 2);
                py += Game.A;
            }
        }
        if (getPanelType() == 99) {
            g.a(-3426402);
            g.c(px + 8 - barShift - 2, py - 1, 46, 8);
            ChatLog.a(g, (byte) 102, GameData.z, GameData.A, px + 8 - barShift - 1, py, 10, 6, 44, barMode, false, displayHp, false, 0);
            return;
        }
        if (getPanelType() != 0 && getPanelType() != 2) {
            g.a(-3426402);
            g.c(px + 9 - barShift - 2, py - 2, 46, 8);
            ChatLog.a(g, Game.c ? (byte) 104 : (byte) barType, hp, maxHp, px + 9 - barShift - 1, py - 1, 10, 6, 44, barMode, false,
                    displayHp, false, hpBarStyle);
        } else if (GameData.B != null) {
            int lineShift = 0;
            // With two or more lines, each line moves up by 3 and the line spacing shrinks by 3.
            if (GameData.B.length >= 2) {
                lineShift = 3;
            }
            for (int i = 0; i < GameData.B.length; i++) {
                BaseCanvas.b(g, GameData.B[i], px + 17, py - lineShift + (Game.A - lineShift) * i, 2, (byte) 0);
            }
            return;
        }
    }

    /**
     * The aura shows once stillTicks reaches 40, shows on 36, 37 and 39 while fading in, and
     * always shows at auraLevel 4 or more; facing 2 mirrors its 1-pixel shift.
     */
    public final void drawBody(Canvas g, int px, int py) {
        boolean showAura = false;
        int auraDx = 1;
        if (stillTicks >= 40 || stillTicks > 34 && stillTicks % 3 != 2 || auraLevel >= 4) {
            if (facing == 2) {
                auraDx = -1;
            }
            showAura = true;
        }
        if (showAura) {
            drawAuraBack(g, px + auraDx, py);
        }
        drawFloatingTexts(g, px, py, 1);
        // a floating text of kind 2 replaces the body
        boolean bodyReplaced = false;
        for (int i = 0; i < floatingTexts.a(); i++) {
            Decompressor text;
            if ((text = (Decompressor) floatingTexts.a(i)) != null && text.c == 2) {
                bodyReplaced = true;
                break;
            }
        }
        if (!bodyReplaced) {
            drawParts(g, px, py, frameIndex, facing, true);
        }
        if (showAura) {
            drawAuraFront(g, px + auraDx, py + 1);
        }
        drawFloatingTexts(g, px, py, 0);
    }

    /**
     * Frames cycle 0 to 2 with Game.D / 5. A missing sheet is created on that call and nothing is
     * drawn for it. Level 5 draws three layers from index 4 down to 2, each skipped when
     * RandomUtil.e(10) returns 2. With a nonzero bodyOffsetY, an 8-row strip starting at b - 8 +
     * frame * b is drawn at py and the full frame 6 higher.
     */
    private void drawAuraBack(Canvas g, int px, int py) {
        if (auraLevel > 0) {
            int frame = Game.D / 5 % 3;
            int lift = 0;
            if (auraLevel == 5) {
                for (int i = 2; i >= 0; i--) {
                    if (auraSprites[i + 2] != null && auraSprites[i + 2].e != null && auraSprites[i + 2].e.a != null) {
                        if (RandomUtil.e(10) != 2) {
                            if (bodyOffsetY != 0) {
                                lift = 6;
                                g.a(auraSprites[i + 2].e, 0, auraSprites[i + 2].b - 8 + frame * auraSprites[i + 2].b,
                                        auraSprites[i + 2].a_14, 8, facing, px, py, 33);
                            }
                            auraSprites[i + 2].a(frame, px, py - lift, facing, 33, g);
                        }
                    } else {
                        auraSprites[i + 2] = new SpriteSheet(i + 373, 3);
                    }
                }
                return;
            }
            if (auraSprites[auraLevel - 1] == null || auraSprites[auraLevel - 1].e == null || auraSprites[auraLevel - 1].e.a == null) {
                auraSprites[auraLevel - 1] = new SpriteSheet(370 + auraLevel, 3);
                return;
            }
            if (bodyOffsetY != 0) {
                lift = 6;
                g.a(auraSprites[auraLevel - 1].e, 0, auraSprites[auraLevel - 1].b - 8 + frame * auraSprites[auraLevel - 1].b,
                        auraSprites[auraLevel - 1].a_14, 8, facing, px, py, 33);
            }
            auraSprites[auraLevel - 1].a(frame, px, py - lift, facing, 33, g);
        }
    }

    /**
     * Same scheme with Game.E for the frame, sheets at 5 + auraLevel - 1, and no 6-pixel lift.
     */
    private void drawAuraFront(Canvas g, int px, int py) {
        if (auraLevel > 0) {
            int frame = Game.E % 3;
            if (auraSprites[5 + auraLevel - 1] == null || auraSprites[5 + auraLevel - 1].e == null
                    || auraSprites[5 + auraLevel - 1].e.a == null) {
                auraSprites[5 + auraLevel - 1] = new SpriteSheet(375 + auraLevel, 3);
                return;
            }
            if (bodyOffsetY != 0) {
                g.a(auraSprites[5 + auraLevel - 1].e, 0, auraSprites[5 + auraLevel - 1].b - 8 + frame * auraSprites[5 + auraLevel - 1].b,
                        auraSprites[5 + auraLevel - 1].a_14, 8, facing, px, py, 33);
            }
            auraSprites[5 + auraLevel - 1].a(frame, px, py, facing, 33, g);
        }
    }

    /**
     * Each slot lands at px/py plus the bodyFrameRow offset for this frame and slot, plus the part
     * definition's offset for the sprite index that row names. Mirrored drawing subtracts the x
     * terms and anchors with 24 instead of 0. Overlay images may replace a part, and eyes and the
     * trail sprite come last.
     */
    public final void drawParts(Canvas g, int px, int py, int poseFrame, int poseFacing, boolean withEyes) {
        int flip = poseFacing == 2 ? 2 : 0;
        int frame = poseFrame;
        // drawPreview and drawPose calls also count toward the two calls a forced frame lasts.
        if (forcedFrame != -1) {
            frame = forcedFrame;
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
        if (flip == 0) {
            order = this.partOrder;
            eyeX = 3 + eyeShift;
        } else {
            order = mirroredPartOrder;
            anchor = 24;
            eyeFlip = 2;
            eyeX = -8 - eyeShift;
        }
        for (int n = 0; n < order.length; n++) {
            int part = order[n];
            ItemDef def;
            // Applies only to entities other than GameScreen.a_2 while Game.s() is true and Game.J
            // equals Game.P. Type 1 without fullAppearance gets fixed head, leg and body ids;
            // other types get head 0 and per-charClass leg, body and wing ids. Both keep
            // weaponPart and leave out hat and back.
            if (this != GameScreen.a_2 && Game.s() && Game.P != null && Game.J == Game.P) {
                // simplified stand-in parts for other entities on this screen
                if (type == 1 && fullAppearance != 0) {
                    def = partDef(part);
                } else {
                    short partId;
                    if (type == 1) {
                        if (part == 0) {
                            partId = 8;
                        } else if (part == 1) {
                            partId = 10;
                        } else if (part == 2) {
                            partId = 9;
                        } else if (part == 3) {
                            partId = weaponPart;
                        } else {
                            partId = -1;
                        }
                    } else if (part == 0) {
                        partId = 0;
                    } else {
                        short legId;
                        short bodyId;
                        short wingId;
                        switch (charClass) {
                            case 2:
                                legId = 27;
                                bodyId = 26;
                                wingId = 24;
                                break;
                            case 3:
                                legId = 31;
                                bodyId = 30;
                                wingId = 28;
                                break;
                            case 4:
                                legId = 35;
                                bodyId = 34;
                                wingId = 32;
                                break;
                            case 5:
                                legId = 39;
                                bodyId = 38;
                                wingId = 36;
                                break;
                            default:
                                legId = 4;
                                bodyId = 3;
                                wingId = 1;
                                break;
                        }
                        if (part == 1) {
                            partId = legId;
                        } else if (part == 2) {
                            partId = bodyId;
                        } else if (part == 5) {
                            partId = wingId;
                        } else if (part == 3) {
                            partId = weaponPart;
                        } else {
                            partId = -1;
                        }
                    }
                    def = null;
                    if (partId >= 0) {
                        def = CharPartData.a(partId);
                    }
                }
            } else {
                def = partDef(part);
            }
            // The back slot reuses slot 3's offsets, so it follows the weapon position.
            int slot = part;
            if (part == 6) {
                slot = 3;
            }
            // Skipped when the definition or its c is null. With longArmor and hatMode 0, the wing
            // slot is hidden while hitTicks is 0 and the hat slot while hitTicks is positive.
            if ((hatMode != 0 || !longArmor || (hitTicks > 0 || slot != 5) && (hitTicks <= 0 || slot != 4)) && def != null
                    && def.c != null) {
                // For frame 0 and slot 0 the row is {0, -5, -42}, so partY is py - 42 +
                // def.c[0].c, and partX is px - 5 + def.c[0].b, or px + 5 - def.c[0].b when
                // mirrored.
                int partY = py + bodyFrameRow[frame][slot][2] + def.c[bodyFrameRow[frame][slot][0]].c;
                int partX;
                if (flip == 0) {
                    partX = px + bodyFrameRow[frame][slot][1] + def.c[bodyFrameRow[frame][slot][0]].b;
                } else {
                    partX = px - bodyFrameRow[frame][slot][1] - def.c[bodyFrameRow[frame][slot][0]].b;
                }
                // Tall armor adds a per-frame weapon shift for charClass 2 to 5 from
                // weaponOffsets[charClass - 2]: x at frame * 2 (mirrored) and y at frame * 2 + 1.
                // Frame 3 in class 2 gives (0, -5).
                if (part == 3 && bodyOffsetY != 0 && charClass != 1 && charClass != 0) {
                    if (flip == 0) {
                        partX += weaponOffsets[charClass - 2][frame << 1];
                    } else {
                        partX -= weaponOffsets[charClass - 2][frame << 1];
                    }
                    partY += weaponOffsets[charClass - 2][(frame << 1) + 1];
                }
                // Head, wing and hat take bodyOffsetY, so they rise with a tall body.
                if (slot == 0 || slot == 5 || slot == 4) {
                    partY += bodyOffsetY;
                }
                // headEffectId and trailSpriteId are not pure: the head timer advances once per
                // drawn slot here, not once per drawParts call.
                short wingFx = wingEffectId();
                short armorFx = armorEffectId();
                short legFx = legEffect;
                short capeFx = this.capeEffect;
                short headFx = headEffectId();
                boolean drawPlain = true;
                // At most one overlay per part: wing on frames with eyes, body and legs on frames
                // 0 and 1, head on frames 0 to 7, and cape on the weapon slot, or on the back slot
                // when backPart is set, on frames 0 and 1. An overlay that draws sets drawPlain to
                // false.
                layers: {
                    if (part == 5 && wingFx >= 0 && hasEyes(frame)) {
                        if (wingImage == null || wingImage.a == null) {
                            wingImage = ResourceCache.a(wingFx, ResourceCache.p, (short) 23000);
                        }
                        Icon base;
                        if (wingImage.a != null && (base = ResourceCache.a(def.c[bodyFrameRow[frame][slot][0]].a, ResourceCache.n,
                                (short) 10000)).a != null) {
                            // The first pass only derives the region size (b, c) from the base
                            // sprite and the frame count from the overlay, and the plain part
                            // shows. Later passes draw frame Game.E % (wingFrameCount + 1), and on
                            // the extra step the plain part shows instead.
                            if (wingFrameCount == 0) {
                                wingImage.a.b = ResourceLoader.a(base.a.a);
                                wingImage.a.c = ResourceLoader.b(base.a.a);
                                wingFrameCount = ResourceLoader.b(wingImage.a.a) / wingImage.a.c;
                            } else if (Game.E % (wingFrameCount + 1) < wingFrameCount) {
                                g.a(wingImage.a, 0, wingImage.a.c * (Game.E % (wingFrameCount + 1)), wingImage.a.b,
                                        wingImage.a.c, flip, partX, partY, anchor);
                                drawPlain = false;
                            }
                        }
                    } else {
                        if (part == 2 && armorFx >= 0) {
                            // Armor and legs share armorPattern and armorStep, so the leg overlay
                            // animates in step with the armor.
                            if (Game.D % 4 == 0) {
                                armorStep++;
                            }
                            if (armorStep >= animPatterns[armorPattern].length) {
                                armorStep = 0;
                                armorPattern = RandomUtil.e(animPatterns.length);
                            }
                            if (frame == 0 || frame == 1) {
                                if (armorImage == null || armorImage.a == null) {
                                    armorImage = ResourceCache.a(armorFx, ResourceCache.p, (short) 23000);
                                }
                                Icon base;
                                if (armorImage.a != null && (base = ResourceCache.a(def.c[bodyFrameRow[frame][slot][0]].a,
                                        ResourceCache.n, (short) 10000)).a != null) {
                                    if (armorFrameCount == 0) {
                                        armorImage.a.b = ResourceLoader.a(armorImage.a.a);
                                        // The armor region takes its width from its own image and
                                        // its height from the base sprite.
                                        armorImage.a.c = ResourceLoader.b(base.a.a);
                                        armorFrameCount = ResourceLoader.b(armorImage.a.a) / armorImage.a.c;
                                    } else if (animPatterns[armorPattern][armorStep] < armorFrameCount) {
                                        g.a(armorImage.a, 0, armorImage.a.c * animPatterns[armorPattern][armorStep],
                                                armorImage.a.b, armorImage.a.c, flip, partX, partY, anchor);
                                        drawPlain = false;
                                    }
                                }
                                break layers;
                            }
                        }
                        if (part == 1 && legFx >= 0 && (frame == 0 || frame == 1)) {
                            if (legImage == null || legImage.a == null) {
                                legImage = ResourceCache.a(legFx, ResourceCache.p, (short) 23000);
                            }
                            Icon base;
                            if (legImage.a != null && (base = ResourceCache.a(def.c[bodyFrameRow[frame][slot][0]].a,
                                    ResourceCache.n, (short) 10000)).a != null) {
                                if (legFrameCount == 0) {
                                    legImage.a.b = ResourceLoader.a(legImage.a.a);
                                    legImage.a.c = ResourceLoader.b(base.a.a);
                                    legFrameCount = ResourceLoader.b(legImage.a.a) / legImage.a.c;
                                } else if (animPatterns[armorPattern][armorStep] < legFrameCount) {
                                    g.a(legImage.a, 0, legImage.a.c * animPatterns[armorPattern][armorStep], legImage.a.b,
                                            legImage.a.c, flip, partX, partY, anchor);
                                    drawPlain = false;
                                }
                            }
                        } else {
                            if (part == 0 && headFx >= 0) {
                                if (frame <= 7) {
                                    if (headImage == null || headImage.a == null) {
                                        headImage = ResourceCache.a(headFx, ResourceCache.p, (short) 23000);
                                    }
                                    Icon base;
                                    if (headImage.a != null && (base = ResourceCache.a(def.c[bodyFrameRow[frame][slot][0]].a,
                                            ResourceCache.n, (short) 10000)).a != null) {
                                        if (headFrameCount == 0) {
                                            headImage.a.b = ResourceLoader.a(base.a.a);
                                            headImage.a.c = ResourceLoader.b(base.a.a);
                                            headFrameCount = ResourceLoader.b(headImage.a.a) / headImage.a.c;
                                        } else if (headAnimState > 0) {
                                            g.a(headImage.a, 0, headImage.a.c * (headAnimState - 1), headImage.a.b,
                                                    headImage.a.c, flip, partX, partY, anchor);
                                            drawPlain = false;
                                        }
                                    }
                                    break layers;
                                }
                            }
                            // capeStep advances on every matching draw, even on frames where the
                            // cape overlay is not drawn.
                            if ((part == 3 && backPart == -1 || part == 6 && backPart != -1) && capeFx >= 0) {
                                if (Game.D % 4 == 0) {
                                    capeStep++;
                                }
                                if (capeStep >= animPatterns[capePattern].length) {
                                    capeStep = 0;
                                    capePattern = RandomUtil.e(animPatterns.length);
                                }
                                if (frame == 0 || frame == 1) {
                                    if (capeImage == null || capeImage.a == null) {
                                        capeImage = ResourceCache.a(capeFx, ResourceCache.p, (short) 23000);
                                    }
                                    Icon base;
                                    if (capeImage.a != null && (base = ResourceCache.a(def.c[bodyFrameRow[frame][slot][0]].a,
                                            ResourceCache.n, (short) 10000)).a != null) {
                                        if (capeFrameCount == 0) {
                                            capeImage.a.b = ResourceLoader.a(capeImage.a.a);
                                            // The frame height is a third of ResourceLoader.b of
                                            // the cape image, so the count is 3 when that value
                                            // divides evenly by 3.
                                            capeImage.a.c = ResourceLoader.b(capeImage.a.a) / 3;
                                            capeFrameCount = ResourceLoader.b(capeImage.a.a) / capeImage.a.c;
                                        } else if (animPatterns[capePattern][capeStep] < capeFrameCount) {
                                            g.a(capeImage.a, 0, capeImage.a.c * animPatterns[capePattern][capeStep],
                                                    capeImage.a.b, capeImage.a.c, flip, partX, partY, anchor);
                                            drawPlain = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (drawPlain) {
                    PartDrawer.a(g, def.c[bodyFrameRow[frame][slot][0]].a, partX, partY, flip, anchor);
                }
                // Eyes are drawn on the head slot only when Game.c is off, withEyes is set, the
                // frame has eyes, eyeColumn is 0 or more and blinkState is under 2. The 5 by 5
                // cell sits at column eyeColumn and row blinkState; heads 770, and 769 when
                // Canvas.b > 1, add a 2-pixel copy offset by facing.
                if (!Game.c && withEyes && hasEyes(frame) && slot == 0 && eyeColumn >= 0 && blinkState < 2) {
                    g.a(BaseCanvas.eu, eyeColumn * 5, blinkState * 5, 5, 5, eyeFlip, partX + eyeX, partY + 6 + eyeOffsetY, 0);
                    if (headPart == 770) {
                        g.a(BaseCanvas.eu, eyeColumn * 5 + 2, blinkState * 5, 2, 5, eyeFlip, partX + eyeX + (facing == 0 ? -3 : 6),
                                partY + 6 + eyeOffsetY, 0);
                    } else if (headPart == 769 && Canvas.b > 1) {
                        g.a(BaseCanvas.eu, eyeColumn * 5 + 2, blinkState * 5, 2, 5, eyeFlip, partX + eyeX + (facing == 0 ? -2 : 5),
                                partY + 6 + eyeOffsetY, 0);
                    }
                }
            }
        }
        short trailId;
        // The first call that finds a trail id only creates trailSprite and returns; later calls
        // draw trailFrame at the offsets, mirrored for facing 2.
        if ((trailId = trailSpriteId()) >= 0) {
            if (trailSprite == null) {
                trailSprite = new SpriteSheet(trailId, trailSpriteType);
                return;
            }
            if (trailHidden == 0) {
                int trailX = px + trailOffsetX;
                if (facing == 2) {
                    trailX = px - trailOffsetX;
                }
                trailSprite.a(trailFrame, trailX, py + trailOffsetY, facing, 3, g);
            }
        }
    }

    /**
     * Frames 17, 18, 53, 58 and 59 get neither eyes nor the wing overlay.
     */
    private static boolean hasEyes(int frame) {
        if (frame != 17 && frame != 18 && frame != 53 && frame != 58 && frame != 59) {
            return true;
        }
        return false;
    }

    /**
     * Besides returning the sheet id, this sets the trail offsets and type and moves trailFrame
     * through 0 to 3 on calls where Game.D % 5 == 0 and RandomUtil.e(6) is not 0.
     */
    private short trailSpriteId() {
        for (int i = 0; i < trailArmors.length; i++) {
            if (bodyPart == trailArmors[i]) {
                trailOffsetX = 3;
                trailOffsetY = -47;
                trailSpriteType = 4;
                trailHidden = 0;
                if (Game.D % 5 == 0 && RandomUtil.e(6) != 0) {
                    trailFrame++;
                    if (trailFrame >= 4) {
                        trailFrame = 0;
                    }
                }
                return 384;
            }
        }
        return -1;
    }

    /**
     * Twelve wing ids map to fixed overlays 200 to 211; any other wing falls back to wingEffect.
     */
    private short wingEffectId() {
        switch (wingPart) {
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
                return wingEffect;
        }
    }

    /**
     * Three body ids map to fixed overlays; any other body falls back to armorEffect, set by
     * setArmorEffect.
     */
    private short armorEffectId() {
        switch (bodyPart) {
            case 719:
                return 301;
            case 748:
                return 300;
            case 756:
                return 302;
            default:
                return armorEffect;
        }
    }

    /**
     * State 0 waits until the timer passes 400 and RandomUtil.e(60) returns 0; state 1 lasts until
     * the timer exceeds 4; state 2 lasts until it passes 120 and RandomUtil.e(30) returns 0. Calls
     * from setHead advance the timer as well.
     */
    private short headEffectId() {
        for (int i = 0; i < blinkHeads.length; i++) {
            if (headPart == blinkHeads[i]) {
                headAnimTimer++;
                if (headAnimState == 0) {
                    if (headAnimTimer > 400 && RandomUtil.e(60) == 0) {
                        headAnimState = 1;
                        headAnimTimer = 0;
                    }
                } else if (headAnimState == 1) {
                    if (headAnimTimer > 4) {
                        headAnimState = 2;
                        headAnimTimer = 0;
                    }
                } else if (headAnimState != 2 || headAnimTimer > 120 && RandomUtil.e(30) == 0) {
                    headAnimState = 0;
                    headAnimTimer = 0;
                }
                return 303;
            }
        }
        return -1;
    }

    /**
     * Legs need showLegs, and the hat needs hatMode 0, or hatMode other than 1 with longArmor.
     * With a plain back part the weapon slot fills only for capeMode 1, and the back slot for
     * capeMode 0 with showWeapon. With any other back part the weapon slot needs only showWeapon,
     * and the back slot needs capeMode 0.
     */
    private ItemDef partDef(int slot) {
        ItemDef def = null;
        short partId = -1;
        switch (slot) {
            case 0:
                partId = headPart;
                break;
            case 1:
                if (showLegs) {
                    partId = legPart;
                }
                break;
            case 2:
                partId = bodyPart;
                break;
            case 3:
                if (showWeapon && (capeMode == 1 || showsBackLayer())) {
                    partId = weaponPart;
                }
                break;
            case 4:
                if (hatMode != 1 && (hatMode == 0 || longArmor)) {
                    partId = hatPart;
                }
                break;
            case 5:
                partId = wingPart;
                break;
            case 6:
                if (showsBackLayer()) {
                    if (capeMode == 0) {
                        partId = backPart;
                    }
                    break;
                }
                if (showWeapon && capeMode == 0) {
                    partId = backPart;
                }
                break;
            default:
                break;
        }
        if (partId >= 0) {
            def = CharPartData.a(partId);
        }
        return def;
    }

    private boolean showsBackLayer() {
        for (int i = 0; i < plainBackParts.length; i++) {
            if (backPart == plainBackParts[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws one part with frame 0's offsets for the given slot, unmirrored; the last argument is
     * not read.
     */
    public static void drawPart(Canvas g, int partId, int slot, int px, int py, int unused) {
        ItemDef def = null;
        if (partId > -1) {
            def = CharPartData.a((short) partId);
        }
        if (def != null && def.c != null) {
            int shiftY = bodyFrameRow[0][slot][2];
            PartDrawer.a(g, def.c[bodyFrameRow[0][slot][0]].a, px + bodyFrameRow[0][slot][1] + def.c[bodyFrameRow[0][slot][0]].b,
                    py + shiftY + def.c[bodyFrameRow[0][slot][0]].c, 0, 0);
        }
    }

    /**
     * py + 38 cancels most of the frame-0 head offset of -42, so the head sits 4 above py before
     * its own offset; the hat appears only with hatMode 0.
     */
    public void drawHeadPreview(Canvas g, int px, int py, int flip) {
        short hat = -1;
        if (hatMode == 0) {
            hat = hatPart;
        }
        drawHeadParts(g, headPart, wingPart, hat, px, py + 38, flip);
    }

    public static void drawHeadParts(Canvas g, short head, short wing, short hat, int px, int py, int flip) {
        for (int i = 0; i < 3; i++) {
            int slot = previewSlots[i];
            ItemDef def = null;
            if (i == 0 && head >= 0) {
                def = CharPartData.a(head);
            } else if (i == 1 && wing >= 0) {
                def = CharPartData.a(wing);
            } else if (i == 2 && hat >= 0) {
                def = CharPartData.a(hat);
            }
            if (def != null && def.c != null) {
                if (flip == 0) {
                    PartDrawer.a(g, def.c[bodyFrameRow[0][slot][0]].a, px + bodyFrameRow[0][slot][1] + def.c[bodyFrameRow[0][slot][0]].b,
                            py + bodyFrameRow[0][slot][2] + def.c[bodyFrameRow[0][slot][0]].c, flip, 0);
                } else {
                    PartDrawer.a(g, def.c[bodyFrameRow[0][slot][0]].a, px - bodyFrameRow[0][slot][1] - def.c[bodyFrameRow[0][slot][0]].b,
                            py + bodyFrameRow[0][slot][2] + def.c[bodyFrameRow[0][slot][0]].c, flip, 24);
                }
            }
        }
    }

    public void interact() {}

    /**
     * The buttons carry 2 and 0, which match cases of onMenuAction; the quest button appears only
     * when findQuests finds something.
     */
    public final void showNpcMenu() {
        ObjectList buttons;
        (buttons = new ObjectList()).a(new Button(playerNameTitle, 2, this));
        if (findQuests().a() > 0) {
            buttons.a(new Button(Strings.U, 0, this));
        }
        Game.Z.a(buttons, playerName, id, type, false, 0, false);
    }

    /**
     * Sets GameScreen.c to GameScreen.b, then lists Game.P's buttons. R appears when MenuMemory.j
     * >= 0 (after taking MenuMemory.k_2), T when Game.b is 0, S when GameScreen.ah is 1, O when
     * only GameScreen.a_2 has an alliance, and N for the reverse.
     */
    public final void showPlayerMenu() {
        GameScreen.c = GameScreen.b;
        ObjectList buttons = new ObjectList();
        if (MenuMemory.j >= 0) {
            Game.P.R.a_14 = MenuMemory.k_2;
            buttons.a(Game.P.R);
        }
        buttons.a(Game.P.F);
        if (Game.b == 0) {
            buttons.a(Game.P.T);
        }
        buttons.a(Game.P.t);
        buttons.a(Game.P.v);
        buttons.a(Game.P.y);
        if (GameScreen.ah == 1) {
            buttons.a(Game.P.S);
        }
        buttons.a(Game.P.D);
        buttons.a(Game.P.K);
        if (alliance == null && GameScreen.a_2.alliance != null) {
            buttons.a(Game.P.O);
        }
        if (alliance != null && GameScreen.a_2.alliance == null) {
            buttons.a(Game.P.N);
        }
        Game.Z.a(buttons, 2, Strings.aa);
    }

    /**
     * Collects quests from Player.A whose c or d equals this id.
     */
    private ObjectList findQuests() {
        ObjectList quests = new ObjectList();
        for (int i = 0; i < Player.A.a(); i++) {
            NameData quest;
            if ((quest = (NameData) Player.A.a(i)).c == id || quest.d == id) {
                quests.a(quest);
            }
        }
        return quests;
    }

    public Button getMenuButton() {
        return null;
    }

    /**
     * Restores the head, body, legs and wing saved by the last setParts; weapon and hat are not
     * saved.
     */
    public final void restoreParts() {
        setHead(savedHead);
        bodyPart = savedBody;
        legPart = savedLeg;
        setWing(savedWing);
        refreshBody();
    }

    /**
     * Reads indices 0, 1, 3 and 5, so parts needs at least six entries, and a hat of 0 means none.
     * The snapshot is taken before applyTransformBuff, so an active transform buff shows its parts
     * while the real ones stay saved. weaponType is derived only for charClass 4 and 2; for class
     * 2 an unlisted weapon keeps the old value.
     */
    public final void setParts(short[] parts) {
        weaponPart = parts[0];
        hatPart = parts[1];
        if (hatPart == 0) {
            hatPart = -1;
        }
        bodyPart = parts[3];
        legPart = parts[5];
        savedHead = headPart;
        savedBody = bodyPart;
        savedLeg = legPart;
        savedWing = wingPart;
        applyTransformBuff();
        if (charClass == 4) {
            switch (weaponPart) {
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
        } else if (charClass == 2) {
            switch (weaponPart) {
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
        refreshBody();
    }

    /**
     * Resets headFrameCount so the head overlay is measured again, and preloads it; wingImage is
     * cleared and reloaded by drawParts on its next wing draw.
     */
    public final void setHead(short part) {
        this.headPart = part;
        headFrameCount = 0;
        short effect = headEffectId();
        wingImage = null;
        if (effect >= 0) {
            headImage = ResourceCache.a(effect, ResourceCache.p, (short) 23000);
        }
        // eye placement for heads that show drawn eyes
        if (hatPart != 460 && (headPart == 0 || headPart == 487 || headPart == 488 || headPart == 489 || headPart == 573
                || headPart == 574 || headPart == 575 || headPart == 614 || headPart == 769 || headPart == 770
                || headPart == 768 || headPart == 731)) {
            // The eye table depends on Canvas.b: for example, head 768 gets shift 5 when Canvas.b
            // is at most 1 and 4 otherwise, both with offset -2 and column 3. Heads 0 and 487 to
            // 489 get all zeros. The hat 460 check uses hatPart as it stands, so it must be set
            // before this runs.
            if (Canvas.b <= 1) {
                if (headPart == 573) {
                    eyeShift = 3;
                    eyeOffsetY = 0;
                    eyeColumn = 0;
                    return;
                }
                if (headPart == 574) {
                    eyeShift = 1;
                    eyeOffsetY = -1;
                    eyeColumn = 1;
                    return;
                }
                if (headPart == 575) {
                    eyeShift = 1;
                    eyeOffsetY = 0;
                    eyeColumn = 0;
                    return;
                }
                if (headPart != 731 && headPart != 614) {
                    if (headPart == 768) {
                        eyeShift = 5;
                        eyeOffsetY = -2;
                        eyeColumn = 3;
                        return;
                    }
                    if (headPart == 769) {
                        eyeShift = 1;
                        eyeOffsetY = -1;
                        eyeColumn = 4;
                        return;
                    }
                    if (headPart == 770) {
                        eyeShift = 1;
                        eyeOffsetY = 0;
                        eyeColumn = 0;
                        return;
                    }
                    eyeShift = 0;
                    eyeOffsetY = 0;
                    eyeColumn = 0;
                    return;
                }
                eyeShift = 2;
                eyeOffsetY = -1;
                eyeColumn = 2;
                return;
            }
            if (headPart == 573) {
                eyeShift = 2;
                eyeOffsetY = 0;
                eyeColumn = 0;
                return;
            }
            if (headPart == 574) {
                eyeShift = 0;
                eyeOffsetY = 0;
                eyeColumn = 1;
                return;
            }
            if (headPart == 575) {
                eyeShift = 0;
                eyeOffsetY = -1;
                eyeColumn = 0;
                return;
            }
            if (headPart != 731 && headPart != 614) {
                if (headPart == 768) {
                    eyeShift = 4;
                    eyeOffsetY = -2;
                    eyeColumn = 3;
                    return;
                }
                if (headPart == 769) {
                    eyeShift = 1;
                    eyeOffsetY = -1;
                    eyeColumn = 4;
                    return;
                }
                if (headPart == 770) {
                    eyeShift = 1;
                    eyeOffsetY = -1;
                    eyeColumn = 0;
                    return;
                }
                eyeShift = 0;
                eyeOffsetY = 0;
                eyeColumn = 0;
                return;
            }
            eyeShift = 0;
            eyeOffsetY = -1;
            eyeColumn = 2;
            return;
        }
        eyeColumn = -1;
    }

    /**
     * Resets wingFrameCount so the overlay is measured again, and preloads the overlay when the
     * new wing has one.
     */
    public final void setWing(short part) {
        wingFrameCount = 0;
        this.wingPart = part;
        short effect = wingEffectId();
        wingImage = null;
        if (effect >= 0) {
            wingImage = ResourceCache.a(effect, ResourceCache.p, (short) 23000);
        }
    }

    /**
     * For type 0 only, this sets bodyOffsetY -6 and height 62 for tall armors (or 0 and 52), sets
     * longArmor for body 748, sets trailType 1 for bodies 810 and 813, and reloads the armor
     * overlay. Other types get only the resets at the top, so their height and offset stay as they
     * were.
     */
    public final void refreshBody() {
        trailSprite = null;
        trailType = -1;
        armorFrameCount = 0;
        armorImage = null;
        boolean tall = false;
        for (int i = 0; i < tallArmors.length; i++) {
            if (bodyPart == tallArmors[i]) {
                tall = true;
            }
        }
        if (type == 0) {
            longArmor = false;
            if (tall) {
                bodyOffsetY = -6;
                height = 62;
                if (bodyPart == 748) {
                    longArmor = true;
                }
                short trailId;
                if (bodyPart == 798 && (trailId = trailSpriteId()) >= 0) {
                    trailSprite = new SpriteSheet(trailId, trailSpriteType);
                }
            } else {
                bodyOffsetY = 0;
                height = 52;
            }
            if (bodyPart == 810 || bodyPart == 813) {
                trailType = 1;
            }
            short effect;
            if ((effect = armorEffectId()) != -1) {
                armorImage = ResourceCache.a(effect, ResourceCache.p, (short) 23000);
            }
        }
    }

    /**
     * Reads entries 0 to 3; the saved parts are not updated and refreshBody is not called.
     */
    public final void setBasicParts(short[] parts) {
        setHead(parts[0]);
        bodyPart = parts[1];
        legPart = parts[2];
        weaponPart = parts[3];
    }

    /**
     * Only the first buff with f set and e not set is applied: head, body and legs come from its
     * h, i_3 and j, and the wing is removed.
     */
    public final void applyTransformBuff() {
        for (int i = 0; i < buffEffects.a(); i++) {
            BuffEffect effect;
            if ((effect = (BuffEffect) buffEffects.a(i)).f && !effect.e) {
                setHead(effect.h);
                bodyPart = effect.i_3;
                legPart = effect.j;
                setWing((short) -1);
                return;
            }
        }
    }

    // negative entries keep the current part, -2 in slot 1 removes hat and wings
    public final void updateParts(short[] parts) {
        // Reads indices 0, 1, 3, 5, 6 and 7, so parts needs eight entries. The saved parts and
        // refreshBody are left alone, and setHead runs last so its hat check sees the new hatPart.
        if (parts[0] >= 0) {
            weaponPart = parts[0];
        }
        if (parts[1] == -2) {
            hatPart = -1;
        } else if (parts[1] >= 0) {
            hatPart = parts[1];
            if (hatPart == 0) {
                hatPart = -1;
            }
        }
        if (parts[3] >= 0) {
            bodyPart = parts[3];
        }
        if (parts[5] >= 0) {
            legPart = parts[5];
        }
        if (parts[1] == -2) {
            setWing((short) -1);
        } else if (parts[7] >= 0) {
            setWing(parts[7]);
        }
        if (parts[6] >= 0) {
            setHead(parts[6]);
        }
    }

    public void refresh() {}

    public void setAction(int action) {}

    public void setVariant(byte variant) {}

    public final void setSpeed(int walk, int run) {
        moveSpeed = walk;
        this.runSpeed = run;
    }

    /**
     * Event 2 snaps x to 0 or Game.Q.o when within 100 of either end and keeps the old x as destX,
     * so later steps head back there. Event 1 hides the entity through six updateAnimation calls
     * outside state 2, and it shows again on the seventh.
     */
    public final void applyEvent(byte event) {
        if (event == 2) {
            if (x < 100) {
                destX = x;
                x = 0;
                return;
            }
            if (x > Game.Q.o - 100) {
                destX = x;
                x = Game.Q.o;
                return;
            }
        } else if (event == 1) {
            hidden = true;
            hiddenTicks = 6;
            if (GameScreen.av_2) {
                GameScreen.a((short) 32, 0, x, y, id, type, (byte) facing, null);
                return;
            }
        } else if (event == 3) {
            int spawnPosX = 0;
            int row = -1;
            // The row is the first GameData.f entry whose value 0 equals Game.Q.h; without one the
            // event does nothing.
            for (int i = 0; i < GameData.f.length; i++) {
                if (GameData.f[i][0] == Game.Q.h) {
                    spawnPosX = GameData.f[i][3];
                    row = i;
                    break;
                }
            }
            if (row == -1) {
                return;
            }
            // Other entries in GameScreen.h place x after the last one: its x plus
            // GameData.f[row][5] times a spacing of 40, 20 above six entries or 5 above ten. With
            // eight entries, a last x of 300 and a factor of 1, x is 320; the last entry must be a
            // Mount or the cast throws.
            if (GameScreen.h.a() > 0) {
                int spacing = 40;
                if (GameScreen.h.a() > 6) {
                    spacing = 20;
                }
                if (GameScreen.h.a() > 10) {
                    spacing = 5;
                }
                if (GameScreen.h.a() > 0) {
                    PlayerEntity last = (Mount) GameScreen.h.a(GameScreen.h.a() - 1);
                    if (row != -1) {
                        spawnPosX = last.x + GameData.f[row][5] * spacing;
                    }
                }
            }
            spawnAt((byte) GameData.f[row][2], spawnPosX, GameData.f[row][4]);
            return;
        }
    }

    /**
     * State 4 sets frame 38, runs the jump and returns before updateFacing. Outside state 2 the
     * rest settles the jump, turns weapon and legs back on, and counts the hidden period down.
     */
    public final void updateAnimation() {
        stepCount++;
        if (state != 0) {
            stillTicks = 0;
        } else if (stillTicks < 100) {
            stillTicks++;
        }
        switch (state) {
            case 0:
                updateIdle();
                break;
            case 1: {
                int[] frames = this.walkFrames;
                if (usesMountMovement() && mount != null) {
                    frames = idleFrames;
                } else if (Game.D % 3 == 0) {
                    if (Game.Q.a(this.x, y) == 0 && leavesTracks) {
                        GameScreen.a((byte) 0, this.x, y, this.facing, trailCounter++);
                    }
                    if (auraLevel == 5) {
                        trailCounter++;
                        GameScreen.a((short) 157, this.x, y + 4, this.facing);
                    }
                    if (trailCounter > 100) {
                        trailCounter = 0;
                    }
                }
                if (stepCount > frames.length - 1) {
                    stepCount = 0;
                }
                if (moveDx == 0 && moveDy == 0 && path == null && !keepWalking) {
                    state = 0;
                    stepCount = 0;
                }
                frameIndex = frames[stepCount];
                break;
            }
            case 2:
                updateSkill();
                break;
            case 3:
                updateAction();
                break;
            case 4:
                frameIndex = 38;
                updateJump();
                return;
            case 5:
                frameIndex = 60;
                break;
            default:
                break;
        }
        updateFacing();
        if (state != 2) {
            updateJump();
            if (!showWeapon) {
                showWeapon = true;
            }
            if (!showLegs) {
                showLegs = true;
            }
            if (hidden) {
                if (hiddenTicks > 0) {
                    hiddenTicks--;
                    return;
                }
                hidden = false;
            }
        }
    }

    public void updateIdle() {
        if (stepCount > idleFrames.length - 1) {
            stepCount = 0;
        }
        frameIndex = idleFrames[stepCount];
    }

    /**
     * Advances stepCount against the animFrames row for the state, or row 0 when riding in state
     * 1, or dashFrames. A wrap ends states 2 and 3 in state 0 with movement stopped; frameIndex is
     * not set here.
     */
    public final void advanceAnimation(boolean useDashFrames) {
        stepCount++;
        if (animFrames == null) {
            return;
        }
        int row = this.state;
        if (usesMountMovement() && mount != null && this.state == 1) {
            row = 0;
        }
        boolean wrapped = false;
        if (useDashFrames) {
            if (canAttack && this.state == 0) {
                if (stepCount > dashFrames.length - 1) {
                    wrapped = true;
                }
            } else if (stepCount > animFrames[this.state].length - 1) {
                wrapped = true;
            }
        } else if (stepCount > animFrames[row].length - 1) {
            wrapped = true;
        }
        if (wrapped) {
            stepCount = 0;
            if (this.state == 3 || this.state == 2) {
                this.state = 0;
                moveDx = 0;
                moveDy = 0;
            }
        }
        if (this.state == 1 && moveDx == 0 && moveDy == 0) {
            this.state = 0;
            stepCount = 0;
        }
        if (cooldown > 0) {
            cooldown--;
        }
    }

    /**
     * Takes the next frame from skillAnimation.a(); a result of -1, or 200 calls, ends the skill
     * with state 0 and stop().
     */
    public void updateSkill() {
        if (skillAnimation != null) {
            skillTicks++;
            int nextFrame;
            if ((nextFrame = skillAnimation.a()) == -1 || skillTicks >= 200) {
                if (GameScreen.a_2 != null && this == GameScreen.a_2) {
                    resyncCount++;
                    if (resyncCount >= 3) {
                        Network.a().a((short) x, (short) y);
                        resyncCount = 0;
                    }
                }
                skillAnimation = null;
                state = 0;
                stop();
                skillTicks = 0;
                return;
            }
            frameIndex = nextFrame;
        }
    }

    /**
     * A vertical move faces toward destX when it differs from x; a horizontal move takes facing 0
     * for moveDir 0 and 2 for moveDir 2.
     */
    public final void updateFacing() {
        if (moveDir == 1 || moveDir == 3) {
            if (destX > x) {
                facing = 2;
            } else if (destX < x) {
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

    /**
     * Ends an action at once in this class.
     */
    public void updateAction() {
        state = 0;
    }

    /**
     * A quest with c equal to id and b 2 gives mark 3 and ends the scan; b 0 gives 1 and b 1 gives
     * 2, and 1 replaces 2. A quest matching only on d gives 2 when nothing was found yet.
     */
    public final void updateQuestMark() {
        questMark = 0;
        for (int i = 0; i < Player.A.a(); i++) {
            NameData quest;
            if ((quest = (NameData) Player.A.a(i)).c == id) {
                if (questMark == 0) {
                    if (quest.b == 0) {
                        questMark = 1;
                    }
                    if (quest.b == 1) {
                        questMark = 2;
                    }
                    if (quest.b == 2) {
                        questMark = 3;
                    }
                } else if (questMark == 1) {
                    if (quest.b == 2) {
                        questMark = 3;
                    }
                } else if (questMark == 2) {
                    if (quest.b == 0) {
                        questMark = 1;
                    }
                    if (quest.b == 2) {
                        questMark = 3;
                    }
                }
            } else if (quest.d == id && questMark == 0) {
                questMark = 2;
            }
            if (questMark == 3) {
                return;
            }
        }
    }

    /**
     * In states 0 and 1 the timer runs from 1 to 8, showing state 1 on ticks 2 to 5 and state 0
     * otherwise. At 8 it waits in state 2 for RandomUtil.c(50, 100) calls, or RandomUtil.c(20, 70)
     * for charClass 4, and then reopens at 0. GameScreen.a_2 holds state 1 while Player.b is set.
     */
    public final void updateBlink() {
        if (this == GameScreen.a_2 && Player.b) {
            blinkState = 1;
            return;
        }
        if (blinkState < 2) {
            blinkTimer++;
            if (blinkTimer > 1 && blinkTimer < 6) {
                blinkState = 1;
            } else {
                blinkState = 0;
            }
            if (blinkTimer >= 8) {
                blinkTimer = 0;
                blinkState = 2;
                if (charClass != 4) {
                    blinkDelay = RandomUtil.c(50, 100);
                    return;
                }
                blinkDelay = RandomUtil.c(20, 70);
                return;
            }
        } else {
            blinkTimer++;
            if (blinkTimer >= blinkDelay) {
                blinkTimer = 0;
                blinkState = 0;
            }
        }
    }

    /**
     * Any buff with the same a_14 is dropped first, so the list keeps one per a_14; buff.a(this)
     * runs before the buff joins the list.
     */
    public void addBuff(BuffEffect buff) {
        for (int i = 0; i < buffEffects.a(); i++) {
            BuffEffect existing;
            if ((existing = (BuffEffect) buffEffects.a(i)).a_14 == buff.a_14) {
                buffEffects.b(i);
                i--;
            }
        }
        buff.a(this);
        buffEffects.a(buff);
    }

    /**
     * Rebuilds the static spawnOffsets shared by every instance from SpriteData.az_2[0], adding
     * RandomUtil.f(2) to each value; az_2[0] may have at most three rows of at most two values.
     */
    public final void initSitting() {
        sitFrames = new short[]{21, 34, 38};
        spawnOffsets = new int[3][];
        seed = RandomUtil.e(70);
        for (int i = 0; i < SpriteData.az_2[0].length; i++) {
            spawnOffsets[i] = new int[2];
            for (int j = 0; j < SpriteData.az_2[0][i].length; j++) {
                spawnOffsets[i][j] = SpriteData.az_2[0][i][j] + RandomUtil.f(2);
            }
        }
    }

    /**
     * 1 here, which gives the hp bar in drawInfoPanel; 0, 2 and 99 select the other layouts.
     */
    public int getPanelType() {
        return 1;
    }

    /**
     * An existing effect with the same a_14 stays when its e() exceeds duration, and the call does
     * nothing; otherwise it is passed to c and a new effect replaces it.
     */
    public final void addSpecialEffect(short effectId, short duration) {
        for (int i = 0; i < specialEffects.a(); i++) {
            Effect existing;
            if ((existing = (Effect) specialEffects.a(i)).a_14 != effectId) {
                continue;
            }
            if (existing.e() > duration) {
                return;
            }
            specialEffects.c(existing);
            break;
        }
        Effect effect = new Effect(this, effectId, duration);
        specialEffects.a(effect);
        if (effect.a_14 == 15) {
            layoutPairedEffects();
        }
    }

    /**
     * Only the call where returnDelay is exactly 0 re-aims at home, and later calls head to
     * whatever destX/destY holds. Within moveSpeed on both axes, movement stops and state becomes
     * 0 unless state is 2, 3 or 4.
     */
    public final void returnHome() {
        if (returnDelay == 0) {
            destX = homeX;
            destY = homeY;
        }
        if (x == destX && y == destY) {
            return;
        }
        if (RandomUtil.d(x - destX) <= moveSpeed && RandomUtil.d(y - destY) <= moveSpeed) {
            if (state != 2 && state != 3 && state != 4) {
                destX = x;
                destY = y;
                moveDx = 0;
                moveDy = 0;
                state = 0;
            }
            return;
        }
        moveStep();
    }

    public void spawnAt(byte kindOfSpawn, int px, int py) {}

    /**
     * Factions 2 and 3 are the only ones excluded.
     */
    public final boolean isAttackable() {
        if (faction != 2 && faction != 3) {
            return true;
        }
        return false;
    }

    public int getCategory() {
        return -1;
    }

    /**
     * nameWidth is Fonts.f.a(displayName) plus 8, rounded up to even, and nameBoxWidth adds 6 with
     * a floor of 74. A value of 63 gives 72 and 78; a value of 40 gives 48 and 74.
     */
    public final void measureName() {
        nameWidth = Fonts.f.a(displayName) + 8;
        nameWidth += nameWidth % 2;
        nameBoxWidth = nameWidth + 6;
        if (nameBoxWidth < 74) {
            nameBoxWidth = 74;
        }
    }

    /**
     * True when GameData.y is 4, flyingMode is set, or Game.J equals Game.S; also true when
     * GameData.y is 5 or 8 while GameData.C is false.
     */
    private boolean usesMountMovement() {
        if (GameData.y != 4 && flyingMode == 0 && Game.J != Game.S && (GameData.C || GameData.y != 5 && GameData.y != 8)) {
            return false;
        }
        return true;
    }

    /**
     * Wraps the effect as a one-target skill aimed at this entity, with a SpawnPoint carrying id,
     * type and hp, and routes it to onSkill, which is empty in this class.
     */
    public void applyEffect(byte effectKind, short effectId, short param) {
        ObjectList targets = new ObjectList();
        SpawnPoint target;
        (target = new SpawnPoint(id, type)).a(0, hp, 0);
        targets.a(target);
        Color skill;
        (skill = new Color((short) -1, effectId)).a(effectKind, effectId, param);
        onSkill(skill, targets);
    }

    /**
     * Searches front to back, unlike find, and does not check removed.
     */
    public static PlayerEntity findByTemplate(short template) {
        for (int i = 0; i < GameScreen.e.a(); i++) {
            PlayerEntity entity;
            if ((entity = (PlayerEntity) GameScreen.e.a(i)).type == 10 && entity.templateId == template) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Also clears jumpHeight, state and stepCount, so the entity stands still at the new spot.
     */
    public final void setPosition(int px, int py) {
        this.x = px;
        this.y = py;
        destX = px;
        destY = py;
        jumpHeight = 0;
        state = 0;
        stepCount = 0;
    }

    /**
     * Keeps the previous pending spot when GameScreen.b(id, type) returns null.
     */
    public final void loadPendingPosition() {
        AnimInfo position;
        if ((position = GameScreen.b(id, type)) != null) {
            pendingX = position.c;
            pendingY = position.d;
        }
    }

    /**
     * Jumps only when the recorded spot is more than 48 away, spawning effect 56 at the old spot
     * first; either way both pending values reset to -1.
     */
    public final void applyPendingPosition() {
        if (pendingX >= 0 && pendingY >= 0) {
            if (distance(x, y, pendingX, pendingY) > 48) {
                GameScreen.a((short) 56, 0, x, y, id, type, (byte) moveDir, this);
                destX = pendingX;
                destY = pendingY;
                x = pendingX;
                y = pendingY;
            }
            pendingX = -1;
            pendingY = -1;
        }
    }

    /**
     * Floating texts whose a_14 is 3 are passed to b before a new kind-3 text with value is added.
     */
    public final void showDamage(short unused, int value) {
        for (int i = 0; i < floatingTexts.a(); i++) {
            Decompressor text;
            if ((text = (Decompressor) floatingTexts.a(i)) != null && text.a_14 == 3) {
                floatingTexts.b(i);
            }
        }
        Decompressor text = new Decompressor((short) 3, value);
        floatingTexts.a(text);
    }

    /**
     * Same replacement as showDamage, for any textType, with style and extra passed on.
     */
    public final void showFloatingText(short textType, int value, byte style, byte extra) {
        for (int i = 0; i < floatingTexts.a(); i++) {
            Decompressor text;
            if ((text = (Decompressor) floatingTexts.a(i)) != null && text.a_14 == textType) {
                floatingTexts.b(i);
            }
        }
        Decompressor text = new Decompressor(textType, value, style, extra);
        floatingTexts.a(text);
    }

    public final void removeFloatingText(short textType) {
        for (int i = 0; i < floatingTexts.a(); i++) {
            Decompressor text;
            if ((text = (Decompressor) floatingTexts.a(i)) != null && text.a_14 == textType) {
                floatingTexts.b(i);
            }
        }
    }

    public void onHit(short skill, short damage, byte hitKind) {}

    public void onRemove() {}

    public void onIdle() {}

    public void onSpawn() {}

    public void setEvent(Event_snow event) {}

    /**
     * Accepts only -1 or ids of 300 and above; any other value leaves armorEffect as it is, but
     * still resets the count and reloads the current overlay. Bodies 719, 748 and 756 keep their
     * fixed overlay whatever is set.
     */
    public final void setArmorEffect(short effect) {
        if (effect == -1 || effect >= 300) {
            this.armorEffect = effect;
        }
        armorFrameCount = 0;
        short effectId;
        if ((effectId = armorEffectId()) != -1) {
            armorImage = ResourceCache.a(effectId, ResourceCache.p, (short) 23000);
        }
    }

    /**
     * Same acceptance rule as setArmorEffect; the leg overlay has no fixed ids, so the accepted
     * value is used directly.
     */
    public final void setLegEffect(short effect) {
        if (effect == -1 || effect >= 300) {
            legEffect = effect;
        }
        legFrameCount = 0;
        short effectId;
        if ((effectId = legEffect) != -1) {
            legImage = ResourceCache.a(effectId, ResourceCache.p, (short) 23000);
        }
    }

    /**
     * Same acceptance rule, and the cape overlay also uses the accepted value directly.
     */
    public final void setCapeEffect(short effect) {
        if (effect == -1 || effect >= 300) {
            this.capeEffect = effect;
        }
        capeFrameCount = 0;
        short effectId;
        if ((effectId = capeEffect) != -1) {
            capeImage = ResourceCache.a(effectId, ResourceCache.p, (short) 23000);
        }
    }

    public boolean isSpecial() {
        return false;
    }

    // effects of kind 15 are spread left and right when two of them are active
    private void layoutPairedEffects() {
        if (specialEffects.a() == 0) {
            return;
        }
        ObjectList paired = new ObjectList();
        for (int i = 0; i < specialEffects.a(); i++) {
            Effect effect;
            if ((effect = (Effect) specialEffects.a(i)).a_14 == 15) {
                paired.a(effect);
            }
        }
        // Only the first two kind-15 effects are placed, at -7 and 7; any further ones keep their
        // offsets, and a single one is centred at 0.
        if (paired.a() >= 2) {
            Effect left;
            (left = (Effect) paired.a(0)).b(-7);
            Effect right;
            (right = (Effect) paired.a(1)).b(7);
            return;
        }
        if (paired.a() > 0) {
            Effect single;
            (single = (Effect) paired.a(0)).b(0);
        }
    }

    /**
     * Nulls the shared tables and cached shadow images; cinitclone must run again before any
     * instance is drawn.
     */
    public static void clears() {
        textTable = null;
        sharedCount = 0;
        shadowImage = null;
        shadowMid = null;
        shadowLarge = null;
        spawnOffsets = null;
        bodyFrameRow = null;
        weaponOffsets = null;
        auraSprites = null;
        drawMode = 0;
        trailArmors = null;
        blinkHeads = null;
        plainBackParts = null;
        previewSlots = null;
        tallArmors = null;
    }
}
