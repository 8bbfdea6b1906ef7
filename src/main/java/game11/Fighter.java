/*
 * Represents one character on the map, with its position, stats, outfit part ids and lists of
 * buffs, effects and hit effects. Each tick, update() applies velocity and advances the speech
 * bubble, buffs, blinking, effects, mount hover, the hp-bar drain, the death flight and the flash
 * and hit effects. updateAnimation, updateWander or updateFrames then turn mode into a
 * spriteFrame. paintCharacter draws shadow or mount, the back layers, the body through drawParts
 * and then the front layers; drawName, drawStatusIcons, drawHpBar and drawInfoPanel add overlays.
 * Outfit setters reset the effect frame counts so that drawParts measures them again. Static
 * tables are built by cinitclone and released by clears, so cinitclone must run again before
 * anything is drawn after clears.
 */
package game11;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.util.Hashtable;

public class Fighter extends Assets implements ButtonListener {
    public String greeting = "";
    public String name = "";
    /**
     * A line stored here is shown in the speech bubble by the next updateBubble call and then
     * cleared.
     */
    public String pendingChat = null;
    public String talkLabel = "";
    public static String[] staticNames;
    public static int staticCount;
    public short charId;
    public short ownerId;
    public short templateId;
    public short scriptId;
    public int[][] animFrames;
    public int[] attackFrames;
    public short[] extraIds;
    public int[] extraValues;
    public PartSlot[] attachments;
    public byte kind;
    /**
     * Outfit part ids; -1 means no part, and partFor skips any layer whose id is negative.
     */
    public short headId = -1;
    public short bodyId = -1;
    public short legId = -1;
    public short weaponId = -1;
    public short hatId = -1;
    public short backId = -1;
    public short altWeaponId = -1;
    /**
     * Outfit saved by setOutfit before a buff outfit is applied; restoreOutfit puts these values
     * back when an outfit-changing buff ends or the fighter revives.
     */
    private short prevHeadId = -1;
    private short prevBodyId = -1;
    private short prevLegId = -1;
    private short prevHatId = -1;
    public int posX;
    public int posY;
    /**
     * Pending spawn point filled by loadSpawn and used once by snapToSpawn; -1 means none is
     * pending.
     */
    private int spawnX = -1;
    private int spawnY = -1;
    public int offsetX;
    /**
     * Height above ground in pixels; the body, name and hp bar are all drawn this much higher, and
     * updateJump brings it down to 0.
     */
    public int jumpHeight;
    public int pendingHeight;
    public int spawnBaseX;
    /**
     * Hover height used while riding, in tenths of a pixel; updateHover moves it by bobStep each
     * tick, and paintCharacter and mount.place use verticalSpeed / 10.
     */
    public int verticalSpeed;
    public int bobStep;
    public int velX;
    public int velY;
    public int hitWidth;
    public int bodyHeight;
    public int moveSpeed;
    public int runSpeed;
    public int recoil;
    public int range;
    public int spriteFrame;
    /**
     * A pose that drawParts shows in place of the animation frame for two calls before it resets
     * to -1; update sets it to 7 when actionTimer runs out.
     */
    public int forceFrame = -1;
    /**
     * Point that moveToTarget, stepToTarget and returnHome walk towards; stopMoving and resetMove
     * set it to the current position to cancel the walk.
     */
    public int targetX;
    public int targetY;
    /**
     * Home point that returnHome sends the fighter back to once hintTimer reaches 0; stopAtCurrent
     * resets it to the current position.
     */
    public int startX;
    public int startY;
    public int posGx;
    public int posGy;
    /**
     * Sign picks the wander direction: below zero, updateWander sets targets to the right and
     * marks the fighter offMap once it passes screenWidth + 30; above zero, it goes left until x <
     * -30.
     */
    public int wanderDir;
    public int knockOriginX;
    public int knockOriginY;
    public int knockTilt;
    public int knockVel;
    public int knockVelY;
    /**
     * Sideways push applied by updatePush and halved each tick, so a push of 16 moves 16, 8, 4, 2
     * and 1 pixels (31 in total) and then stops.
     */
    public int pullSpeed;
    public int knockGravity;
    public int regen;
    /**
     * Width of the info panel; updateNameWidth sets it to the name width plus 6, with a minimum of
     * 74.
     */
    private int halfWidth = 60;
    public int nameWidth;
    /**
     * Counts down by one each update until it reaches -1; returnHome sends the fighter to its
     * start point only while this is exactly 0.
     */
    public int hintTimer = 0;
    private int stepSoundTimer;
    public int score;
    public int deathCount = 0;
    public int pkTimer;
    public int winCount;
    public int loseCount;
    public int shadowOffsetY = 0;
    private int headFxTimer;
    public int power = 50;
    public int flyX;
    public int flyY;
    public int flyAngle;
    public int flyVelX;
    public int flyVelY;
    public int hp;
    /**
     * Value the hp bar shows; update drains it towards hp after a delay instead of dropping it at
     * once.
     */
    public int hpShown;
    public int hpMirror;
    public int maxHp;
    public int maxHpMirror;
    public int level;
    public int xp;
    public int xpNeeded;
    public int potential;
    public int defense;
    public int rebirthLevel;
    public int attack;
    /**
     * Icon next to the name: 0 and 1 animate, 2 is a fixed frame, other values below 10 use frame
     * 8 and values from 10 use frame 9; drawName draws it only while it is from 0 to 99.
     */
    public int stateIcon = -1;
    /**
     * Animation state: 0 idle, 1 walking, 2 scripted or casting pose, 3 hurt pose (applyHit, ended
     * by endAction), 4 dead, 5 a fixed pose 60.
     */
    public int mode;
    /**
     * Movement direction set by the move methods: 0 left, 1 up, 2 right, 3 down.
     */
    public int dir;
    /**
     * Drawing direction, either 0 or 2; 2 mirrors the sprite (transform 2) and flips the part
     * order and offsets in drawParts.
     */
    public int facing;
    public int speedBonus;
    /**
     * Collision counter: handleCollision raises it on blocked sides and jumps it to 25 once it
     * reaches 10; any call while it is 12 or more only lowers it.
     */
    private int dodgeCount = 0;
    public int chatTimer;
    public int stealth = 0;
    public int randomSeed;
    public int stunFrames;
    public int hideTimer;
    public int actionTimer;
    /**
     * Idle ticks, capped at 100 and reset by any other mode; drawBody uses it to fade the aura in
     * after 35 to 40 idle ticks.
     */
    private int idleCounter = 0;
    public int cooldownTicks;
    public int frameIndex;
    /**
     * Height of the speech bubble above the body top, passed to updateBubble each tick.
     */
    public int bubbleOffset = 30;
    /**
     * Teleport countdown: at 1 the fighter jumps to targetX/targetY, and at 0 it stops hiding.
     */
    private int teleportTimer = 0;
    /**
     * Safe-state length in seconds, counted from safeStartTime; updateSafeTimer clears it once it
     * has passed, and drawStatusIcons shows the safe icon while it is above 0.
     */
    public int safeTimer;
    public long safeStartTime = 0L;
    public long lastTickTime = 0L;
    public Packet lastPacket;
    public Fighter followTarget;
    public Task taskRef;
    public static Image cachedSprite;
    private static Image shadowImage2;
    private static Image shadowImage3;
    public Stats statBlock = new Stats();
    public SpeechBubble bubble;
    public Action pendingAction = null;
    public Action chatScript;
    public byte gender;
    /**
     * Counter passed to the dust effects while walking and wrapped to 0 once it exceeds 100.
     */
    private byte emoteTimer;
    public byte labelType;
    /**
     * Number of stack dots drawn under the name; it also moves the hp bar down 4 pixels.
     */
    public short stackCount = 0;
    public byte targetLock = -1;
    /**
     * Vertical shift for tall bodies (-6, set by refreshBody); it moves the head, hat and back
     * slots and enables the class weapon shift and the aura gap fill.
     */
    public byte bodyOffset = 0;
    public byte colorSet;
    public byte classId;
    public byte sideType;
    public byte rankType;
    public short stance;
    /**
     * Rank icon: 0 to 10 come from the first icon sheet, above 10 from a second one loaded lazily;
     * 11 to 13 also give the info panel a win-loss row.
     */
    public byte rankIcon = -1;
    public byte statusIcon = -1;
    /**
     * Quest marker frame drawn by drawQuestIcon; updateQuestIcon sets it from the quest list.
     */
    public byte crownStatus;
    public byte hitStyle;
    public byte tradeState;
    public byte petType = 0;
    public byte chatStyle = 0;
    public byte mountState;
    public byte mapWarpState;
    public byte extraIcon;
    /**
     * Back-part rule in partFor: 0 shows the back, 1 never does, and any other value shows it only
     * for wide bodies.
     */
    public byte backMode = 0;
    public byte costumeMode;
    public byte labelKind;
    /**
     * Name style of this fighter; drawName's parameter of the same name hides it there, so
     * drawName reads this one as this.nameMode.
     */
    public byte nameMode = 0;
    public byte iconFrame = 0;
    /**
     * Weapon-layer choice in partFor: 1 draws the main weapon, and 0 lets the alternate weapon
     * show on layer 6.
     */
    public byte weaponMode = 0;
    /**
     * Attack swing variant chosen by setOutfit from the weapon id for classes 2 and 4.
     */
    public byte swingStyle = 0;
    public byte slotKind = 0;
    /**
     * Eye position relative to the head piece, set by setHead per head id and screen scale.
     */
    private byte eyeOffsetX;
    private byte eyeOffsetY;
    /**
     * Column in the eye sheet (5 pixels per column); -1 means the head has no drawn eyes.
     */
    private byte eyeFrame;
    /**
     * Aura variant: 0 none, 5 a three-layer flickering aura, any other positive value one back
     * sprite and one front sprite.
     */
    public byte weaponType = 0;
    /**
     * Top and bottom rank frames for drawTopIcons: 0 cycles three rows, 1 to 3 pick a fixed row,
     * and a negative value draws nothing.
     */
    public byte topIconFrame = -1;
    public byte bottomIconFrame = -1;
    /**
     * Set to 1 by refreshBody for bodies 810 and 813, which makes update spawn trail effects;
     * refreshBody resets it to -1 first.
     */
    public byte aiMode = -1;
    public long nextRespawn;
    public long nextSpawnTime;
    /**
     * Which axis stepToTarget tries first: true means horizontal first; handleCollision flips it
     * so that a blocked fighter tries the other axis.
     */
    private boolean swapAxis;
    public boolean hiding;
    /**
     * When false, partFor hides the weapon; updateAnimation sets it back to true on its next
     * non-script tick.
     */
    public boolean canFace = true;
    public boolean canStand = false;
    /**
     * When false, partFor hides the legs; updateAnimation sets it back to true like canFace.
     */
    public boolean canSwing = true;
    public boolean useFrameSet = false;
    public boolean selected = false;
    public boolean deadFlag = false;
    /**
     * Set by refreshBody for body 748; together with backMode 0, drawParts then hides the hat
     * while not acting and the back while acting.
     */
    private boolean wideBody = false;
    public boolean deathDone = false;
    /**
     * Marks a fighter that left the map: findChar returns null for it, and isInactive and
     * isUntargetable report it.
     */
    public boolean offMap = false;
    public boolean visibleFlag = false;
    /**
     * Lets a side-0 fighter count as active in isInactive and makes walking leave dust on tiles of
     * value 0.
     */
    public boolean canMoveIdle = false;
    public boolean locked = false;
    public boolean paused;
    /**
     * Keeps the walk animation running in updateAnimation even while both velocities are 0.
     */
    public boolean keepWalking;
    public boolean ghostForm;
    public int corpseX;
    public int corpseY;
    public int corpseHeight;
    public int frameSpeed;
    public int frameWidth;
    public int frameHeight;
    public int frameOffset;
    public short imageId;
    public byte routeMode;
    public long lastSyncTime;
    public static Image bodyImage;
    public int mp;
    public int maxMp;
    public long buffTime;
    public short[] buffIds;
    public static String[] dialogPages;
    public static int dialogPage;
    public static byte[][] waypoints;
    public static int[][] tileTable;
    public static short[] iconIds;
    public static short[] headOptions;
    public static short[] bodyOptions;
    public static short[] legsOptions;
    public boolean airborne;
    public boolean dashing;
    public boolean held;
    public boolean claimed;
    public boolean visibleInRain;
    public boolean flagged;
    public boolean excluded;
    public boolean marked;
    public boolean alerted;
    public boolean canAct = true;
    public boolean targeted;
    public boolean markHidden;
    public boolean needSync;
    public boolean noMana;
    public boolean afterimage;
    public boolean drawFlag = true;
    public boolean charging;
    public boolean leanForward;
    public boolean hitFlash;
    public boolean actionDone;
    public boolean needsReset;
    public int slideSpeed;
    public int lean;
    public int restX;
    public Scene2 pendingEffect;
    public byte pkMode;
    public byte subType;
    public byte team;
    public byte guildRole;
    public byte subAction;
    public byte buffFlag;
    public byte relation;
    public byte stateFlag;
    public byte extraInfo;
    public byte rank;
    public byte subMode;
    public byte dirIndex;
    public byte animType;
    public byte spawnIndex;
    public byte markType;
    public byte statusType;
    public byte actorType;
    public byte hairType;
    public byte armorType;
    public short effectId;
    public short objectId;
    public short npcId;
    public short attackSpeed;
    public short xpGain;
    public short skillXp;
    public short skillId;
    public short param;
    public short animA;
    public short animB;
    public short animC;
    public short mapId;
    public short job;
    public short headPart;
    public short statusValue;
    public short statusTimer;
    public short tileX;
    public short tileY;
    public short[] wearSlots;
    public short[] parts;
    public int group;
    public int gold;
    public int anchorX;
    public int anchorY;
    public int shake;
    public int yOffset;
    public int offsetY;
    public int animStep;
    public int value;
    public int wobble;
    public int actionState;
    public int hiddenTicks;
    public int guildId;
    public int clanId;
    public int animTimer;
    public int mountFrame;
    public int teamIndex;
    public int hpPercent;
    public int hpValue;
    public int luck;
    public int threat;
    public int lifeState;
    public int pose;
    public int turnDirection;
    public int tag;
    public int drawX;
    public int drawY;
    public int hpBarTicks;
    public int hpBarDelay;
    public int fadeTicks;
    public int syncX;
    public int syncY;
    public int syncRange;
    public int moveDelay;
    public int attackable;
    public int effectCount;
    public int lastHitBy;
    public int lastHitTick;
    public int flags;
    public int exp;
    public int serverTime;
    public int flagValue;
    public int effectTimer;
    public int zoneLevel;
    public int stateTimer;
    public int numberMode;
    public int holdTime;
    public int variant;
    public int layer;
    public int action;
    public int fightState;
    public int focusFrame;
    public long lastUpdate;
    public long deathTime;
    public String tooltip;
    public String mapName;
    public String bubbleText;
    public Fighter carrier;
    public Packet pendingCommand;
    public Task mountTarget;
    public MapTarget moveTarget;
    public ObjectList nodeItems = new ObjectList();
    public Hashtable npcMap = new Hashtable();
    public short[] pathPoints;
    public short[] skillIdsB;
    public ObjectList skillFires = new ObjectList("Mainobject.vecSkillFires");
    public ObjectList buffs = new ObjectList("Mainobject.vecEffBuff");
    public ObjectList effects = new ObjectList("Mainobject.vecEffspec");
    public ObjectList trades = new ObjectList("Mainobject.vecTrade");
    /**
     * Short-lived skill effects spawned by the aiMode 1 trail; update removes finished ones, and
     * paintCharacter draws layer -1 behind the body and layer 0 in front of it.
     */
    private ObjectList flashEffects = new ObjectList("Mainobject.veceffFas");
    public byte moveCount = 0;
    public int turnTimer = 0;
    public int turnDelay = 0;
    public long lastTurnTime = 0L;
    public int aiState = 0;
    public static int[][] offsets;
    public FriendInfo titleInfo;
    public Avatar mount;
    public ObjectList hitEffects = new ObjectList();
    private int lastFrameTime = 0;
    private int frameIndexIcon = 0;
    /**
     * Facing passed to the mount; it is frozen while in mode 2 or 4, so the mount keeps its
     * direction during casts and death.
     */
    private int mountFacing = 0;
    public int idleTicks = 0;
    private int auraTimer = 0;
    /**
     * Fall speed for updateJump: it drops by 2 each tick while airborne and is zeroed on landing.
     */
    private int jumpVelocity;
    // [pose][slot] = {piece index, x offset, y offset}
    private static int[][][] partOffsets;
    private static byte[][] classOffsets;
    /**
     * Aura sprite cache: slots 0 to 4 hold back auras (weaponType - 1, with type 5 using slots 2
     * to 4), and slots 5 to 9 hold front auras (5 + weaponType - 1).
     */
    private static Sprite[] weaponSprites;
    /**
     * Pose lists that the animation updaters step through, one entry per tick; the repeats hold
     * each pose for several ticks.
     */
    public int[] idleFrames;
    public int[] walkFrames;
    public int[] castFrames;
    /**
     * Frame count of the hat effect strip; 0 means not measured yet, and the next drawParts call
     * measures it instead of drawing.
     */
    public int hatFxFrames;
    /**
     * Counts drawParts calls made while forceFrame is set; after the second call the forced pose
     * ends.
     */
    private int fxTick;
    private int bodyFxFrames;
    private int bodyFxSeq;
    private int bodyFxStep;
    public int headFxFrames;
    private int altFxStep;
    private int altFxSeq;
    /**
     * Head glow phase advanced by headEffectId: 0 off, 1 shows strip row 0 briefly, 2 shows row 1
     * for a longer time.
     */
    private int headFxState;
    private int legFxFrames;
    private int altFxFrames;
    /**
     * Sprite of the animated body overlay; drawParts creates it on first use, and refreshBody
     * drops it so the next body gets a fresh one.
     */
    private Sprite overlaySprite;
    private Frame hatFx;
    private Frame headFx;
    private Frame bodyFx;
    private Frame legFx;
    private Frame altFx;
    /**
     * Row sequences for the body, leg and alternate effects; drawParts steps through one every 4
     * ticks and picks another at random at its end; a value at or above the strip's frame count
     * shows the plain part.
     */
    private int[][] frameCounts;
    private int overlayX;
    private int overlayY;
    private int overlayDelay;
    private int overlayHidden;
    private int overlayFrame;
    private static byte loadState;
    public static short[] overlayBodyIds;
    /**
     * Effect ids used when the part id has no built-in effect; -1 means none, and setBodyEffect,
     * setLegEffect and setAltEffect set the last three.
     */
    private short baseHatFx;
    private short baseBodyFx;
    private short baseLegFx;
    private short shieldFx;
    public static short[] glowHeadIds;
    /**
     * Draw order of the seven layers (0 head, 1 legs, 2 body, 3 weapon, 4 back, 5 hat, 6 alt
     * weapon); later entries cover earlier ones, and the mirrored order draws the weapons before
     * the head.
     */
    private int[] layerOrderFront;
    private int[] layerOrderBack;
    public static short[] specialAltWeaponIds;
    private static int[] previewSlots;
    public static short[] tallBodyIds;
    /**
     * Number of scripted poses of the own character that ended; every third one resends the
     * position to the server.
     */
    private int ghostRetries;
    /**
     * Ticks spent in the current chat script; updateScript ends the script at 200 even if it has
     * frames left.
     */
    private int chatTicks;
    /**
     * Rest length between blinks, drawn at random after each blink.
     */
    private int breathDelay;
    /**
     * Blink phase: 0 eyes open, 1 eyes closed (the row in the eye sheet), 2 resting between
     * blinks; it starts at 2 with breathDelay 0, so the first updateBlink opens the eyes.
     */
    private int blinkState;
    private int blinkCounter;
    public byte skinTone;
    public byte hairTone;
    /**
     * Drain step for hpShown, and ticks spent draining.
     */
    private int hpDecay;
    private int hpDecayTick;

    static {
        Static.regClass(39);
        // Builds the static tables when the class loads; clears() releases them again.
        cinitclone();
    }

    /**
     * Fills every static table that drawing needs, and resets staticCount.
     */
    public static void cinitclone() {
        staticCount = 0;
        // clear stand-ins for the plain shadow (18x10 and its mirror are cut from it) and the grave
        // mark of the dead, which no resource holds
        cachedSprite = Image.createRGBImage(new int[24 * 10], 24, 10, true);
        // Transparent 24x32 image, created empty.
        bodyImage = Image.createRGBImage(new int[24 * 32], 24, 32, true);
        // Default offset pairs; initOffsets later replaces the whole table with jittered values.
        offsets = new int[][]{{5, 10}, {18, 9}, {24, 12}};
        // Example: pose 0, slot 0 is {0, -5, -42}, so unmirrored the head's piece 0 is drawn at x
        // - 5 plus the piece's offsetX and y - 42 plus its offsetY; mirrored, the x becomes x + 5
        // minus offsetX, with a right-top anchor.
        partOffsets = new int[][][]{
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
                {{1, -8, -42}, {0, -11, -18}, {5, -16, -31}, {6, -23, -49}, {0, -12, -44}, {0, -11, -44}, {0, -29, -57}}
        };
        // per class (from 2), per pose: {x, y} shift of the weapon layer
        classOffsets = new byte[][]{
                {0, -3, 0, -3, 0, -5, 0, -5, 0, -5, 0, -5, 0, -5, 0, -5, 0, -5, 0, -5,
                        0, -5, 0, -5, 0, -5, 3, -6, 3, -6, 0, 0, 0, 0, 0, 0, 0, 0, 0, -11,
                        0, -11, -1, -9, -1, -9, -2, -8, -2, -8, 0, 0, 0, 0, 0, -5, 0, -5, 0, -5,
                        0, -5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, -2, -8, -2, -8, -2, -8, -2, -8, -2, -8, -2, -8, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -5, 0, -5, 0, 0, 0, 0, 0, 0,
                        0, -5, 0, -5},
                {-1, -2, -1, -2, -3, -5, -2, -10, -2, -5, -2, -6, 0, -9, 0, -9, -6, -5, -6, -5,
                        -6, -5, -5, -5, -5, -5, -2, -4, -2, -4, -2, -7, -2, -7, 0, 0, 0, 0, 0, -9,
                        0, -9, 0, 0, 0, 0, -2, -5, -2, -5, -2, -7, -2, -7, -2, -5, -2, -5, -2, -5,
                        -2, -5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, -2, -5, -2, -5, -2, -5, -2, -5, -2, -5, -2, -5, 0, 0,
                        0, 0, 0, 0, -2, -7, 0, 0, -2, -7, 0, -9, 0, -9, 0, 0, 0, 0, 0, 0,
                        -2, -4, -5, -5},
                {0, -9, 0, -9, 0, -7, 0, -7, 0, -7, 0, -7, 0, -7, 0, -9, 0, -6, 0, -6,
                        0, -6, 0, -8, 0, -7, -5, -11, -5, -11, 0, 0, 0, 0, 0, 0, 0, 0, 0, -7,
                        0, -7, 0, -7, 0, -7, 0, -6, 0, -6, 0, 0, 0, 0, -2, -7, -2, -7, -2, -7,
                        -2, -7, -3, -5, -3, -5, -1, -5, -1, -5, -3, -6, -3, -6, -3, -6, -3, -6, -2, -6,
                        -2, -6, 0, -5, 0, -5, 0, -6, 0, -6, 0, -6, 0, -6, 0, -6, 0, -6, -3, -6,
                        -3, -6, -3, -6, 0, 0, 0, 0, 0, 0, 0, -6, 0, -6, 0, 0, 0, 0, 0, 0,
                        0, 9, 0, 6},
                {2, -6, 2, -6, -4, -4, -4, -4, -1, -5, -1, -5, -4, -4, -3, -6, -4, -6, -4, -6,
                        -4, -6, -4, -6, -4, -6, -3, -6, -3, -6, -4, -6, -4, -6, 0, 0, 0, 0, 0, -9,
                        0, -9, 0, 0, 0, 0, 4, -2, 4, -2, 0, 0, 0, 0, -2, -6, -2, -6, -2, -6,
                        -2, -6, -2, -6, -2, -6, -1, -5, -1, -5, -1, -6, -1, -6, -2, -6, -2, -6, 0, -5,
                        0, -5, -1, -5, -1, -5, 4, -2, 4, -2, 4, -2, 4, -2, 4, -2, 4, -2, -2, -6,
                        -2, -6, -2, -6, -4, -6, 0, 0, 0, 0, -3, -6, -3, -6, -4, -6, 0, 0, 0, 0,
                        -4, -4, -4, -6}
        };
        // Filled lazily by drawAuraBack and drawAuraFront.
        weaponSprites = new Sprite[10];
        byte[][] emptyTables = {new byte[0], new byte[0], new byte[0]};
        loadState = 0;
        // Bodies that get the animated sprite 384 overlay.
        overlayBodyIds = new short[]{798, 799, 801, 802};
        // Heads that get the timed glow effect 303.
        glowHeadIds = new short[]{815};
        // Alternate weapons that only show when the fighter can face; any other id counts as
        // ordinary in isOrdinaryAltWeapon.
        specialAltWeaponIds = new short[]{803, 804, 805, 806};
        // Slots drawn by drawEquip, in order: head, hat, back.
        previewSlots = new int[]{0, 5, 4};
        // Bodies that refreshBody treats as tall: bodyOffset -6 and bodyHeight 62.
        tallBodyIds = new short[]{719, 748, 751, 756, 798, 799, 801, 802, 849};
        new Stats();
    }

    /**
     * Sets the per-instance animation lists, effect sequences, layer orders and blink state; the
     * effect slots start empty with a frame count of 0.
     */
    public Fighter() {
        // Holds pose 0 for four ticks, pose 1 for five and pose 0 for four more, 13 ticks per
        // cycle.
        idleFrames = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0};
        // Walk poses 2 to 7, each held three ticks, 18 ticks per cycle.
        walkFrames = new int[]{2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7};
        castFrames = new int[]{8, 8, 10, 10, 10, 10};
        int[][] frameTable = {
                {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 1, 1, 1, 1,
                        0, 0, 0, 0, 7, 7, 7, 7, 7, 7, 7, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6,
                        1, 1, 1, 1, 0, 0, 0, 0},
                {0, 0, 27, 27, 27, 27, 27, 27, 28, 28, 28, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 29, 29, 29,
                        1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1},
                {0, 0, 14, 14, 14, 13, 13, 13, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41, 39, 39, 39, 41, 41, 41}
        };
        hatFxFrames = 0;
        fxTick = 0;
        bodyFxFrames = 0;
        bodyFxSeq = 0;
        bodyFxStep = 0;
        headFxFrames = 0;
        altFxStep = 0;
        altFxSeq = 0;
        headFxState = 0;
        legFxFrames = 0;
        altFxFrames = 0;
        overlaySprite = null;
        hatFx = null;
        headFx = null;
        bodyFx = null;
        legFx = null;
        altFx = null;
        frameCounts = new int[][]{
                {0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0},
                {0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0},
                {0, 0, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 0, 0, 0, 0},
                {0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0},
                {0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 0, 0}
        };
        baseHatFx = -1;
        baseBodyFx = -1;
        baseLegFx = -1;
        shieldFx = -1;
        // Facing left: legs, body, head, hat, back, weapon, then alt weapon, so the weapons cover
        // the head.
        layerOrderFront = new int[]{1, 2, 0, 5, 4, 3, 6};
        // Mirrored: legs, body, weapon, alt weapon, then head, hat and back on top.
        layerOrderBack = new int[]{1, 2, 3, 6, 0, 5, 4};
        ghostRetries = 0;
        chatTicks = 0;
        // Starts in the rest phase; breathDelay is 0, so the first updateBlink opens the eyes at
        // once.
        blinkState = 2;
        skinTone = 0;
        hpDecay = 0;
        hpDecayTick = 0;
    }

    /**
     * Menu callback: action 0 opens the quest list and action 1 advances one quest by id; 2 and 3
     * both accept the quest and close the menu, and 4 and 5 both request talk with this character.
     */
    public final void handleAction(int action, int questId) {
        switch (action) {
            case 0:
                {
                    ObjectList quests = questsFor();
                    ObjectList commands = new ObjectList();
                    for (int i = 0; i < quests.size(); i++) {
                        PotionQuestData quest;
                        // A quest in state 2 is handed in at once and closes the menu, dropping
                        // the buttons already built for earlier quests.
                        if ((quest = (PotionQuestData) quests.elementAt(i)).state == 2) {
                            Game.menu.showing = false;
                            Game.menu.owner = null;
                            quest.advance(charId);
                            return;
                        }
                        // Each button carries action 1 and the quest id, so a press comes back to
                        // case 1; the progress text appears only while the quest is not finished.
                        Button button = new Button(new StringBuffer(String.valueOf(quest.title))
                                .append(quest.finished == 0 ? quest.progressText() : "").toString(), 1, quest.id, this);
                        if (quest.giverId == charId) {
                            // Giver icons use frame state + 1, so states 0, 1 and 2 map to frames
                            // 1 to 3; a target in state 2 uses frame 2.
                            button.setIcon(Assets.questIcons, 1, quest.state + 1, 3);
                        } else if (quest.state == 2 && quest.targetId == charId) {
                            button.setIcon(Assets.questIcons, 1, 2, 3);
                        }
                        commands.addElement(button);
                    }
                    Game.menu.show(commands, 2, Strings.questTitle);
                    return;
                }
            case 1:
                {
                    PotionQuestData quest;
                    // Only quests still in Player.questList can advance; an unknown id does
                    // nothing.
                    if ((quest = PotionQuestData.find((short) questId, Player.questList)) != null) {
                        quest.advance(charId);
                        return;
                    }
                    break;
                }
            case 2:
                ClientState.getInstance().acceptQuest(charId);
                Game.menu.showing = false;
                return;
            case 3:
                ClientState.getInstance().acceptQuest(charId);
                Game.menu.showing = false;
                return;
            case 4:
                ClientState.getInstance().requestTalk(charId);
                return;
            case 5:
                ClientState.getInstance().requestTalk(charId);
                break;
            default:
                break;
        }
    }

    public void paint(Graphics g) {}

    /**
     * Draws the animated target arrow only under the focused character while targetMode is 0,
     * moved 2 pixels towards the facing side.
     */
    public final void drawTargetArrow(Graphics g, int unused) {
        if (GameScreen.targetMode == 0 && this == GameScreen.focusChar) {
            int shift = 2;
            if (facing == 2) {
                shift = -2;
            }
            Assets.targetArrow.drawFrame(Game.tick % Assets.targetArrow.frameCount, posX + shift, posY, 0, Graphics.HCENTER | Graphics.VCENTER, g);
        }
    }

    public final void drawShadow(Graphics g, int x) {
        drawShadowAt(g, x, posY);
    }

    /**
     * Draws the plain shadow centred at x and y, moved 2 pixels left when facing 2.
     */
    public final void drawShadowAt(Graphics g, int x, int y) {
        int shift = 2;
        if (facing == 2) {
            shift = -2;
        }
        g.drawImage(cachedSprite, x + shift, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Types: 0 plain shadow, 1 small shadow, 2 and 3 images loaded on first use and kept in static
     * fields, 4 a wide shadow; any other type draws nothing.
     */
    public final void drawShadowType(Graphics g, int x, int offsetY, int type) {
        if (type == 0) {
            g.drawImage(cachedSprite, x, posY + offsetY, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        if (type == 1) {
            g.drawImage(Assets.smallShadow, x, posY + offsetY, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        if (type == 2) {
            // Loaded once and kept in a static field for every fighter; clears() drops it so it is
            // loaded again.
            if (shadowImage2 == null) {
                shadowImage2 = ResourceLoader.load("/shadow2.png");
            }
            g.drawImage(shadowImage2, x, posY + offsetY, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        if (type == 3) {
            try {
                if (shadowImage3 == null) {
                    shadowImage3 = ResourceLoader.load("/shadow3.png");
                }
                g.drawImage(shadowImage3, x, posY + offsetY, Graphics.HCENTER | Graphics.VCENTER);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (type == 4) {
            // Wide shadow: the left 18x10 region at x - 9, plus its mirror (transform 2) at x + 9.
            g.drawRegion(cachedSprite, 0, 0, 18, 10, 0, x - 9, posY + offsetY, Graphics.HCENTER | Graphics.VCENTER);
            g.drawRegion(cachedSprite, 0, 0, 18, 10, 2, x + 9, posY + offsetY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void drawCharacterAt(Graphics g, int x, int y) {
        drawBody(g, x, y);
    }

    /**
     * Draws in this order: target arrow, shadow or mount, back effects, body, the mount's front
     * layer, then the front effects; a hiding fighter still draws its arrow and mount.
     */
    public final void paintCharacter(Graphics g, int shadowType) {
        drawTargetArrow(g, 0);
        int y = posY - jumpHeight;
        // While riding and not jumping, the rider follows the mount's bob: verticalSpeed -40 gives
        // y = posY + 4, the same value mount.place receives.
        if (usesMount() && mount != null && mount.charId == charId) {
            mount.paintShadow(g);
            if (jumpHeight == 0) {
                y = posY - verticalSpeed / 10;
            }
            mount.paintBody(g);
        } else if (!hiding) {
            if (sideType == 1) {
                drawShadowType(g, posX - offsetX, shadowOffsetY, shadowType);
            } else {
                drawShadow(g, posX - offsetX);
            }
        }
        if (!hiding) {
            drawFlashEffects(g, -1);
            drawBuffsBack(g, posX - offsetX, y);
            drawEffectsBack(g);
            drawBody(g, posX - offsetX, y);
        }
        if (usesMount() && mount != null && mount.charId == charId) {
            mount.paintLayer(g, 1);
        }
        if (!hiding) {
            drawFlashEffects(g, 0);
            drawBuffsFront(g, posX - offsetX, y);
            drawEffectsFront(g);
        }
    }

    /**
     * Buffs at stage -1 go behind the body; drawBuffsFront draws the rest, and the shadow of every
     * buff, in front.
     */
    public final void drawBuffsBack(Graphics g, int x, int y) {
        for (int i = 0; i < buffs.size(); i++) {
            BuffEffect buff;
            if ((buff = (BuffEffect) buffs.elementAt(i)).stage == -1) {
                buff.draw(g, x, y);
            }
        }
    }

    public final void drawBuffsFront(Graphics g, int x, int y) {
        for (int i = 0; i < buffs.size(); i++) {
            BuffEffect buff;
            if ((buff = (BuffEffect) buffs.elementAt(i)).stage != -1) {
                buff.draw(g, x, y);
            }
            buff.drawShadow(g, x, y);
        }
    }

    /**
     * Effects on layer -1 are drawn behind by drawEffectsBack, which also draws every effect's
     * over-part; this method draws the others in front.
     */
    public final void drawEffectsFront(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            Effect effect;
            if ((effect = (Effect) effects.elementAt(i)).layer != -1) {
                effect.draw(g);
            }
        }
    }

    public final void drawEffectsBack(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            Effect effect;
            if ((effect = (Effect) effects.elementAt(i)).layer == -1) {
                effect.draw(g);
            }
            effect.drawOver(g);
        }
    }

    /**
     * Draws the name for the own character, the focused one, everyone when showAllNames is set, or
     * any caller that passes a negative nameMode; status icons come after for nameMode >= 0 even
     * when the name is not drawn.
     */
    public void drawName(Graphics g, byte color, int nameMode) {
        if (GameScreen.isHidden((byte) 0)) {
            return;
        }
        if (GameScreen.showAllNames || GameScreen.player != null && this == GameScreen.player
                || GameScreen.focusChar != null && this == GameScreen.focusChar || nameMode < 0) {
            int lift = 0;
            if (mode == 4) {
                lift = 5;
            }
            // Example: posY 200, no jump, bodyHeight 52 gives y 130; a dead fighter (mode 4) is
            // drawn 5 pixels lower.
            int y = posY - jumpHeight - bodyHeight - 18 + lift;
            String label = this.name;
            if (GameScreen.debugMode) {
                label = new StringBuffer(String.valueOf(this.name)).append(" ").append(charId).append(" f=").append(spriteFrame)
                        .toString();
            }
            // In score mode a side-0 fighter shows its score instead of its name.
            if (GameScreen.showScores && sideType == 0 && nameMode >= 0) {
                label = new StringBuffer(String.valueOf(score)).toString();
            }
            int shift = 0;
            if (GameScreen.showPlayerNames || nameMode < 0) {
                // Bit 1 means a clan icon left of the name and bit 2 a state icon right of it;
                // with one icon the name moves 10 pixels away from it, and with both the icons
                // move 10 pixels further out.
                int icons = 0;
                if (titleInfo != null && (Game.currentScreen == Game.loginScreen || GameData.mapType != 4)) {
                    icons = 1;
                }
                if (stateIcon < 100 && stateIcon >= 0 && nameMode >= 0) {
                    icons += 2;
                }
                if (icons > 0) {
                    int half = Fonts.fontSmall.getWidth(this.name) / 2;
                    // When clan details are hidden, the icons sit on posX instead of at the name's
                    // edges.
                    if (!canShowInfo() && nameMode >= 0) {
                        half = 0;
                    }
                    if (icons == 1) {
                        shift = 10;
                        drawClanIcon(g, posX - half, y + 5);
                    } else if (icons == 2) {
                        shift = -10;
                        drawStateIcon(g, posX + half, y + 6);
                    } else if (icons == 3) {
                        drawStateIcon(g, posX + half + 10, y + 6);
                        drawClanIcon(g, posX - half - 10, y + 5);
                    }
                }
                if (canShowInfo() || nameMode < 0) {
                    if (nameMode >= 0 && !GameScreen.showScores && this != GameScreen.player) {
                        // Party members are coloured 4; the enemy check runs after it, so a
                        // fighter in both lists is coloured 6.
                        if (Player.partyList.size() > 0) {
                            for (int i = 0; i < Player.partyList.size(); i++) {
                                if (((EntityInfo) Player.partyList.elementAt(i)).name.compareTo(this.name) == 0) {
                                    color = 4;
                                    break;
                                }
                            }
                        }
                        if (Player.enemyIds.length > 0) {
                            for (int i = 0; i < Player.enemyIds.length; i++) {
                                if (charId == Player.enemyIds[i]) {
                                    color = 6;
                                    break;
                                }
                            }
                        }
                    }
                    if (GameScreen.showScores && sideType == 0 && nameMode >= 0) {
                        color = labelType;
                    }
                    // Arena fighters with rank icons 11 to 13 and no PK time get the plain small
                    // font instead of a coloured one.
                    if (GameScreen.arenaMode && sideType == 0 && nameMode >= 0 && pkTimer <= 0 && rankIcon >= 11 && rankIcon <= 13) {
                        Fonts.fontSmall.drawString(g, label, posX + shift, y, 2);
                    } else if (nameMode == 1) {
                        Assets.drawOutlinedText(g, label, posX + shift, y, 2, color, 7);
                    } else if (this.nameMode == 1 && nameMode == 0) {
                        Assets.drawShadedText(g, label, posX + shift, y, 2, -1);
                    } else if (Game.lowGraphics) {
                        Assets.fontForColor(color).drawString(g, label, posX + shift, y, 2);
                    } else {
                        Assets.drawColoredText(g, label, posX + shift, y, 2, color);
                    }
                    if (nameMode >= 0) {
                        drawStackDots(g, posX + shift, y + 14);
                    }
                }
            }
        }
        if (nameMode >= 0) {
            drawStatusIcons(g);
        }
    }

    /**
     * Stacks up to two animated rank frames at x: frame 0 cycles the first three 15-pixel rows,
     * and 1 to 3 pick row frame + 2 (frame 2 reads from y 60); the bottom frame moves up 14 or 12
     * pixels when a top frame is drawn.
     */
    public final void drawTopIcons(Graphics g, int y, int x) {
        int lift = 0;
        if (topIconFrame >= 0) {
            if (topIconFrame == 0) {
                g.drawRegion(Assets.rankFrames[0], 0, Game.tick % 3 * 15, 63, 15, 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
                lift += 14;
            } else if (topIconFrame >= 1 && topIconFrame <= 3) {
                g.drawRegion(Assets.rankFrames[0], 0, (topIconFrame + 2) * 15, 63, 15, 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
                lift += 12;
            }
        }
        if (bottomIconFrame >= 0) {
            if (bottomIconFrame == 0) {
                g.drawRegion(Assets.rankFrames[1], 0, Game.tick % 3 * 15, 52, 15, 0, x, y - lift, Graphics.HCENTER | Graphics.VCENTER);
                return;
            }
            if (bottomIconFrame >= 1 && bottomIconFrame <= 3) {
                g.drawRegion(Assets.rankFrames[1], 0, (bottomIconFrame + 2) * 15, 52, 15, 0, x, y - lift, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    // On map type 11 only members of the player's own clan show their details.
    private boolean canShowInfo() {
        if (GameData.mapType != 11) {
            return true;
        }
        // With no player, or for the player itself, details are shown; otherwise both must have
        // titleInfo with the same clanId.
        if (GameScreen.player != null && GameScreen.player != this) {
            if (titleInfo != null && GameScreen.player.titleInfo != null) {
                if (GameScreen.player.titleInfo.clanId == titleInfo.clanId) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Dots are 6 pixels apart and centred on x: three dots sit at x - 6, x and x + 6. One dot at a
     * time is lit as tick % 40 / 4 runs from 0 to 9, and the sheet row changes every 20 ticks.
     */
    private void drawStackDots(Graphics g, int x, int y) {
        if (stackCount > 0) {
            byte active = (byte) (Game.tick % 40 / 4);
            byte row = (byte) (Game.tick / 20 % (Assets.stackIcons.frameCount / 2));
            for (int i = 0; i < stackCount; i++) {
                Assets.stackIcons.drawFrame((row << 1) + (active == i ? 1 : 0), x - (stackCount - 1) * 3 + i * 6, y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
            }
        }
    }

    public final void drawLevel(Graphics g, byte color) {
        Assets.drawColoredText(g, new StringBuffer(String.valueOf(Strings.levelLabel)).append(" ").append(level).toString(), posX,
                posY - jumpHeight - bodyHeight - 28, 2, color);
    }

    /**
     * crownStatus picks the frame; 0 is the frame used when no quest concerns this character.
     */
    public final void drawQuestIcon(Graphics g, int x) {
        Assets.questIcons.drawFrame(crownStatus, x, posY - bodyHeight - 31, 0, Graphics.HCENTER | Graphics.VCENTER, g);
    }

    public final void drawExtraIcon(Graphics g, int x) {
        Assets.extraIcons.drawFrame(extraIcon, x, posY - bodyHeight - 30, 0, Graphics.HCENTER | Graphics.VCENTER, g);
    }

    /**
     * x starts at 8 and moves left 8 or 9 pixels for each icon that will show, then moves right as
     * each is drawn. Example: status 1 and rank 5 give x = -8, so status is drawn at posX - 8 and
     * rank at posX + 8.
     */
    public final void drawStatusIcons(Graphics g) {
        int x = 8;
        int y = posY - bodyHeight - jumpHeight - 25;
        int lift = 0;
        if (GameData.mapType == 11) {
            y -= 3;
        }
        if (statusIcon > -1 && statusIcon <= 2) {
            x -= 8;
        }
        if (rankIcon >= 0) {
            if (rankIcon > 10) {
                x -= 9;
            } else {
                x -= 8;
            }
        }
        if (safeTimer > 0) {
            x -= 8;
        }
        if (!GameScreen.showPlayerNames && titleInfo != null) {
            x -= 10;
            y += 10;
            drawClanIcon(g, posX + x, y);
            x += 16;
        }
        if (statusIcon > -1 && statusIcon <= 2) {
            Assets.statusIcons.drawFrame(statusIcon, posX + x, y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
            x += 16;
            lift = 14;
        }
        if (rankIcon >= 0) {
            if (rankIcon > 10) {
                // The second PK sheet and the safe image are loaded on the first call and drawn
                // from the next one on.
                if (Assets.pkIcons2 == null) {
                    Assets.pkIcons2 = ResourceLoader.loadSheet("/interface/iconpk2.png", 16, 16);
                } else {
                    Assets.pkIcons2.drawFrame((rankIcon - 11) * 3 + Game.tick / 6 % 3, posX + x, y - 1, 0, Graphics.HCENTER | Graphics.VCENTER, g);
                }
                x += 18;
            } else {
                Assets.pkIcons.drawFrame(rankIcon * 3 + Game.tick / 4 % 3, posX + x, y + 1, 0, Graphics.HCENTER | Graphics.VCENTER, g);
                x += 16;
            }
            lift = 14;
        }
        if (safeTimer > 0) {
            if (Assets.safeImage == null) {
                Assets.safeImage = ResourceLoader.load("/interface/safe.png");
            } else {
                g.drawImage(Assets.safeImage, posX + x, y, Graphics.HCENTER | Graphics.VCENTER);
            }
            lift = 14;
        }
        // Rank frames sit 2 pixels above the row, or 16 above it when any icon was drawn.
        drawTopIcons(g, y - lift - 2, posX);
    }

    /**
     * Draws the clan level frame, a border by role and the clan icon; nothing is drawn until the
     * cache returns an image. Multi-frame icons are a vertical strip of square frames.
     */
    private void drawClanIcon(Graphics g, int x, int y) {
        Frame icon;
        if ((icon = ResourceCache.get((short) titleInfo.iconId, ResourceCache.iconGroup, (short) 6000)) != null && icon.image != null) {
            if (titleInfo.level >= 1) {
                // The clan sheet has one row per level; its columns cycle every 3 ticks.
                Assets.clanFrames.drawCell((titleInfo.level - 1) * Assets.clanFrames.columns
                        + Game.tick / 3 % Assets.clanFrames.columns, x, y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
            }
            int borderColor = -1;
            if (titleInfo.role == 0) {
                borderColor = 10;
            } else if (titleInfo.role == 1) {
                borderColor = 2;
            }
            if (borderColor != -1) {
                Item2.highlight.draw(x - 1, y, borderColor, 15, g, 0, true);
            }
            if (icon.frameCount == -1) {
                icon.load();
            }
            if (icon.frameCount <= 1) {
                g.drawImage(icon.image.handle, x, y + 1, Graphics.HCENTER | Graphics.VCENTER);
                return;
            }
            int delay;
            // Each frame holds 3 ticks and the last holds 15; the absolute difference still
            // advances if Game.tick goes backwards.
            if (frameIndexIcon >= icon.frameCount - 1) {
                delay = 15;
            } else {
                delay = 3;
            }
            if (Rand.abs(Game.tick - lastFrameTime) > delay) {
                frameIndexIcon++;
                if (frameIndexIcon >= icon.frameCount) {
                    frameIndexIcon = 0;
                }
                lastFrameTime = Game.tick;
            }
            g.drawRegion(icon.image.handle, 0, frameIndexIcon * icon.frameSize, icon.frameSize, icon.frameSize, 0, x, y + 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Example for stateIcon 0: tick / 6 % 10 gives 0 to 9; values 0 to 3 play frames 0 to 3 and 4
     * to 9 rest on frame 0, so the icon animates for 24 of every 60 ticks.
     */
    private void drawStateIcon(Graphics g, int x, int y) {
        if (stateIcon == 0) {
            int frame;
            if ((frame = Game.tick / 6 % 10) > 3) {
                frame = 0;
            }
            Assets.stateIcons.drawFrame(frame, x, y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
            return;
        }
        if (stateIcon == 1) {
            int frame;
            if ((frame = Game.tick / 6 % 10) > 2) {
                frame = 0;
            }
            Assets.stateIcons.drawFrame(frame + 4, x, y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
            return;
        }
        if (stateIcon == 2) {
            Assets.stateIcons.drawFrame(7, x, y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
            return;
        }
        if (stateIcon < 10) {
            Assets.stateIcons.drawFrame(8, x, y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
            return;
        }
        Assets.stateIcons.drawFrame(9, x, y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
    }

    /**
     * Draws the fighter unmirrored for previews: back hit effects, aura, parts, aura front, front
     * hit effects; with animate off it holds the first idle pose.
     */
    public final void drawPreview(Graphics g, int x, int y, boolean animate) {
        drawHitEffects(g, x, y, 1);
        drawAuraBack(g, x + 1, y);
        int frame = idleFrames[0];
        if (animate) {
            frame = idleFrames[Game.tick % idleFrames.length];
        }
        updateBlink();
        drawParts(g, x, y, frame, 0, animate);
        drawAuraFront(g, x + 1, y + 1);
        drawHitEffects(g, x, y, 0);
    }

    /**
     * Draws the parts alone in a given pose and direction, with no aura or effects.
     */
    public final void drawPose(Graphics g, int x, int y, int direction, int frame) {
        updateBlink();
        drawParts(g, x, y, frame, direction, true);
    }

    /**
     * Per-tick update. Movement by velocity happens here, so the animation updaters only need to
     * set velX and velY.
     */
    public void update() {
        if (mountState != 0) {
            idleTicks++;
            // A mounted fighter that stays 250 ticks in this state triggers onIdleTimeout, and the
            // count starts again.
            if (idleTicks >= 250) {
                onIdleTimeout();
                idleTicks = 0;
            }
        }
        if (actionTimer > 0) {
            actionTimer--;
            if (actionTimer == 0) {
                forceFrame = 7;
            }
        }
        // Stops at -1, so returnHome's check for 0 holds for only one tick.
        if (hintTimer >= 0) {
            hintTimer--;
        }
        posX += velX;
        posY += velY;
        updateBubble(bubbleOffset);
        if (teleportTimer > 0) {
            teleportTimer--;
            if (teleportTimer == 1) {
                posX = targetX;
                posY = targetY;
            }
            if (teleportTimer == 0) {
                hiding = false;
            }
        }
        updateBuffs();
        updateBlink();
        updateEffects();
        if (usesMount() && mount != null && mount.charId == charId) {
            mount.update();
            updateHover();
            if (mode != 2 && mode != 4) {
                mountFacing = facing;
            }
            if (mode != 2) {
                mount.place(posX, posY, verticalSpeed / 10, (byte) mountFacing);
            }
            // Stepping onto a tile of value 0 while mounted ends the mount and resets both speeds
            // to 7.
            if (mountState != 0 && Game.tileMap.tileAt(posX, posY) == 0) {
                setSpeed(7, 7);
                mountState = 0;
            }
        }
        // the shown hp bar drains towards the real value after a short delay
        if (hpShown > hp) {
            // Example: hpShown 500, hp 200 gives a step of max(20, 300/10) = 30; from the eleventh
            // tick hpShown drops 30 per tick. The step only grows, and an overshoot below hp is
            // caught next tick by the else branch.
            hpDecayTick++;
            if (hpDecay <= 0) {
                hpDecay = 20;
            }
            if (hpDecay < (hpShown - hp) / 10) {
                hpDecay = (hpShown - hp) / 10;
            }
            if (hpDecayTick > 10) {
                hpShown -= hpDecay;
            }
        } else {
            hpShown = hp;
            hpDecay = 0;
            hpDecayTick = 0;
        }
        updateDeathFly();
        if (mode == 1) {
            stepSoundTimer++;
            if (stepSoundTimer >= 20) {
                stepSoundTimer = 0;
                if (this != GameScreen.player) {
                    Rand.nextInt(5);
                }
            }
        }
        if (Game.tick % 10 == 0) {
            updateSafeTimer();
        }
        for (int i = 0; i < flashEffects.size(); i++) {
            Scene2 effect;
            (effect = (Scene2) flashEffects.elementAt(i)).update();
            // Stepping i back keeps the element that moves into the removed slot.
            if (effect.finished) {
                flashEffects.removeElementAt(i);
                i--;
            }
        }
        // aiMode 1 trail: while idle, effect 161 every 10 to 34 ticks; while walking, effect 160
        // every second tick; class 4 uses variant 1.
        switch (aiMode) {
            case 1:
                if (mode == 0) {
                    auraTimer--;
                    if (auraTimer < 0) {
                        auraTimer = 10 + Rand.nextInt(25);
                        flashEffects.addElement(GameScreen.createSkillEffect((short) 161, (byte) (classId == 4 ? 1 : 0), posX, posY, charId, sideType,
                                (byte) dir, this));
                    }
                    break;
                }
                if (mode == 1 && Game.tick % 2 == 0) {
                    flashEffects.addElement(GameScreen.createSkillEffect((short) 160, (byte) (classId == 4 ? 1 : 0), posX, posY, charId, sideType,
                            (byte) dir, this));
                }
                break;
            default:
                break;
        }
        for (int i = 0; i < hitEffects.size(); i++) {
            HitEffect effect;
            if ((effect = (HitEffect) hitEffects.elementAt(i)) != null) {
                effect.update();
                if (effect.finished) {
                    hitEffects.removeElementAt(i);
                    i--;
                }
            }
        }
    }

    /**
     * Layer 1 draws the back part of each hit effect, and layer 0 the front part.
     */
    private void drawHitEffects(Graphics g, int x, int y, int layer) {
        for (int i = 0; i < hitEffects.size(); i++) {
            HitEffect effect;
            if ((effect = (HitEffect) hitEffects.elementAt(i)) != null) {
                if (layer == 0) {
                    effect.drawFront(g, x, y, bodyHeight);
                }
                if (layer == 1) {
                    effect.drawBack(g, x, y, bodyHeight);
                }
            }
        }
    }

    private void drawFlashEffects(Graphics g, int layer) {
        for (int i = 0; i < flashEffects.size(); i++) {
            Scene2 effect;
            if ((effect = (Scene2) flashEffects.elementAt(i)).layer == layer) {
                effect.paint(g);
            }
        }
    }

    /**
     * safeTimer counts whole seconds: with 5, it clears once (now - start) / 1000 exceeds 5, which
     * is from 6000 ms on.
     */
    public void updateSafeTimer() {
        if (safeTimer > 0 && (Game.currentTime - safeStartTime) / 1000L > safeTimer) {
            safeTimer = 0;
        }
    }

    /**
     * Ambient wandering in screen space: moves, animates and at random either starts a scripted
     * pose (mode 2) or picks a new walk target, and marks the fighter offMap once it leaves the
     * screen in its wander direction.
     */
    public final void updateWander() {
        posX += velX;
        posY += velY;
        stepToTarget();
        frameIndex++;
        switch (mode) {
            case 0:
                updateIdle();
                break;
            case 1:
                {
                    int[] frames = walkFrames;
                    // Riding keeps the idle poses while moving.
                    if (usesMount() && mount != null) {
                        frames = idleFrames;
                    }
                    if (frameIndex > frames.length - 1) {
                        frameIndex = 0;
                    }
                    if (velX == 0 && velY == 0 && pathPoints == null) {
                        mode = 0;
                        frameIndex = 0;
                    }
                    spriteFrame = frames[frameIndex];
                    break;
                }
            case 2:
                updateScript();
                break;
            default:
                break;
        }
        updateFacing();
        if (velX == 0 && velY == 0 && mode == 1) {
            mode = 0;
            frameIndex = 0;
        }
        if (mount != null) {
            // Mounted wanderers pick a target 40 to 120 pixels along their wander direction and 24
            // to 48 pixels down, with y held between screenHeight - 170 and screenHeight - 100;
            // others use screenHeight - 70 to screenHeight.
            if (mode == 0 && Rand.nextInt(20) == 0) {
                int distance = Rand.between(40, 120);
                targetX = posX + (wanderDir < 0 ? distance : -distance);
                targetY = posY + Rand.between(24, 48);
                if (targetY < Layout.screenHeight - 170) {
                    targetY = Layout.screenHeight - 170;
                }
                if (targetY > Layout.screenHeight - 100) {
                    targetY = Layout.screenHeight - 100;
                }
                mode = 1;
            }
        } else if (mode == 0 && Rand.nextInt(40) == 0) {
            if (Rand.nextInt(2) == 0) {
                // Starts the script named by scriptId and stops walking, so mode 2 plays it
                // through updateScript.
                Packet packet = new Packet((short) 0, scriptId);
                chatScript = new Action(packet, this, null, true);
                stopMoving();
                mode = 2;
            } else {
                int distance = Rand.between(40, 120);
                targetX = posX + (wanderDir < 0 ? distance : -distance);
                targetY = posY + Rand.between(24, 48);
                if (targetY < Layout.screenHeight - 70) {
                    targetY = Layout.screenHeight - 70;
                }
                if (targetY > Layout.screenHeight) {
                    targetY = Layout.screenHeight;
                }
                mode = 1;
            }
        }
        if (wanderDir < 0 && posX > Layout.screenWidth + 30) {
            offMap = true;
            return;
        }
        if (wanderDir > 0 & posX < -30) {
            offMap = true;
        }
    }

    /**
     * Death flight: speed grows by 2 per tick away from the killer while the angle turns 10
     * degrees; nextSpawnTime counts the ticks, and after 20 ticks deathDone is set. Starting from
     * speed 12, the fighter flies 14 + 16 + ... + 52 = 660 pixels sideways and 240 up.
     */
    public final void updateDeathFly() {
        if (mode == 4 && !deathDone) {
            if (flyVelX > 0) {
                flyVelX += 2;
            } else {
                flyVelX -= 2;
            }
            flyX += flyVelX;
            flyY += flyVelY;
            flyAngle += 10;
            nextSpawnTime += 1L;
            if (nextSpawnTime >= 20L) {
                deathDone = true;
                nextSpawnTime = 0L;
            }
        }
    }

    /**
     * Riding bob: verticalSpeed moves 4 per tick between about -52 and 4, turning at those ends,
     * with a 1-in-40 chance each tick of a random turn. Particles mark the bottom turn, walking
     * and random idle moments.
     */
    public void updateHover() {
        if (Rand.nextInt(40) == 0) {
            if (Rand.nextInt(2) == 0) {
                bobStep = 4;
            } else {
                bobStep = -4;
            }
        }
        if (verticalSpeed > 0 && bobStep > 0) {
            bobStep = -4;
        } else if (verticalSpeed < -50 && bobStep < 0) {
            bobStep = 4;
            if (mode == 1) {
                mount.spawnParticle(posX, posY, 0, (byte) (facing == 0 ? 2 : 0), 0);
            } else {
                mount.spawnParticle(posX, posY, 1, (byte) 0, 0);
            }
        }
        verticalSpeed += bobStep;
        if (mode == 1) {
            if (Game.tick % 8 == 0) {
                mount.spawnParticle(posX, posY, -1, (byte) facing, 0);
            }
            if (Rand.nextInt(8) == 0) {
                mount.spawnParticle(posX, posY, 0, (byte) (facing == 0 ? 2 : 0), 0);
            }
            if (Game.tick % 6 == 0) {
                mount.spawnParticle(posX, posY, 2, (byte) facing, 0);
            }
        } else if (Rand.nextInt(20) == 0) {
            mount.spawnParticle(posX, posY, 1, (byte) 0, 0);
        }
        if (velY != 0) {
            mount.bounce();
        }
    }

    /**
     * Drops finished effects; when one with id 15 goes, the remaining ones are spread out again.
     */
    public final void updateEffects() {
        for (int i = 0; i < effects.size(); i++) {
            Effect effect = (Effect) effects.elementAt(i);
            effect.update();
            if (effect.removed) {
                effects.removeElement(effect);
                i--;
                if (effect.id == 15) {
                    arrangeEffects();
                }
            }
        }
    }

    public final void updateBuffs() {
        for (int i = 0; i < buffs.size(); i++) {
            BuffEffect buff;
            (buff = (BuffEffect) buffs.elementAt(i)).update();
            if (buff.finished) {
                // An ending outfit buff restores the saved outfit and plays hit effect 166 as the
                // visible change back.
                if (buff.changesOutfit) {
                    restoreOutfit();
                    showHitEffect((byte) 3, (short) 166, (short) 0);
                }
                buffs.removeElement(buff);
                i--;
            }
        }
    }

    /**
     * Shows any queued chat line, then keeps the bubble above the head; the bubble is dropped when
     * done, or at once for a dead side-1 fighter.
     */
    public final void updateBubble(int offset) {
        if (pendingChat != null) {
            say(pendingChat, true);
            pendingChat = null;
        }
        if (bubble != null) {
            bubble.setPosition(posX, posY - bodyHeight - offset);
            if (bubble.isDone() || sideType == 1 && mode == 4) {
                bubble = null;
            }
        }
    }

    /**
     * Example: height 10, speed 0 gives heights 8 and 4; the next step to -2 is mirrored to 2 with
     * speed 0, and anything below 3 snaps to 0.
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

    public final void updatePush() {
        // The push only applies while the new x stays strictly inside the map width; once it fades
        // to 0 the target is reset so the fighter does not walk back.
        if (!isInactive() && pullSpeed != 0 && posX + pullSpeed > 0 && posX + pullSpeed < Game.tileMap.width) {
            posX += pullSpeed;
            pullSpeed /= 2;
            if (pullSpeed == 0) {
                targetX = posX;
                targetY = posY;
            }
        }
    }

    /**
     * Sides 1 and -1 stop the fighter and flip its preferred axis; after 10 such hits the counter
     * jumps to 25, so the following calls only count down to 12 before another side hit can act
     * again.
     */
    public final void handleCollision(int side) {
        if (mountState != 0) {
            return;
        }
        if (side != 1 && side != -1 || dodgeCount >= 12) {
            if (dodgeCount > 0) {
                dodgeCount--;
            }
        } else {
            velX = 0;
            velY = 0;
            swapAxis = !swapAxis;
            dodgeCount++;
            if (dodgeCount >= 10) {
                dodgeCount = 25;
            }
        }
    }

    /**
     * The vertical window is uneven: with marginY 40, y must lie between camera.y - 20 and
     * camera.y + screenHeight + 60.
     */
    public static boolean isOnScreen(int x, int y, int marginX, int marginY) {
        if (x >= BaseScreen.camera.x - marginX && x <= BaseScreen.camera.x + Layout.screenWidth + marginX && y >= BaseScreen.camera.y - marginY / 2
                && y <= BaseScreen.camera.y + Layout.screenHeight + marginY * 3 / 2) {
            return true;
        }
        return false;
    }

    /**
     * Same window as isOnScreen, using the fighter's hitWidth as the side margin, its full
     * bodyHeight above and 1.5 times bodyHeight below.
     */
    public static boolean isVisible(Fighter fighter) {
        if (fighter.posX >= BaseScreen.camera.x - fighter.hitWidth && fighter.posX <= BaseScreen.camera.x + Layout.screenWidth + fighter.hitWidth
                && fighter.posY >= BaseScreen.camera.y - fighter.bodyHeight
                && fighter.posY <= BaseScreen.camera.y + Layout.screenHeight + fighter.bodyHeight * 3 / 2) {
            return true;
        }
        return false;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        return length(x1 - x2, y1 - y2);
    }

    /**
     * Both components must stay below 46341 in size, or their squares overflow int.
     */
    public static int length(int dx, int dy) {
        return Rand.sqrt(dx * dx + dy * dy);
    }

    /**
     * Searches from the newest entry; type 10 matches templateId instead of charId, and a match
     * that is offMap gives null instead of continuing the search.
     */
    public static Fighter findChar(int id, byte type) {
        for (int i = GameScreen.vecPlayers.size() - 1; i >= 0; i--) {
            Fighter fighter;
            if (i != GameScreen.vecPlayers.size() && (fighter = (Fighter) GameScreen.vecPlayers.elementAt(i)) != null && fighter.sideType == type) {
                short key = fighter.charId;
                if (type == 10) {
                    key = fighter.templateId;
                }
                if (key == id) {
                    if (fighter.offMap) {
                        return null;
                    }
                    return fighter;
                }
            }
        }
        return null;
    }

    /**
     * Known chat lines are shown by id and others as raw text; the flag is not read.
     */
    public final void say(String text, boolean flag) {
        if (bubble == null) {
            bubble = new SpeechBubble();
        }
        short chatId;
        if ((chatId = ClientState.findChatId(text)) == -1) {
            bubble.setText(text, true);
        } else {
            bubble.setTextId(chatId);
        }
        bubble.setPosition(posX, posY - bodyHeight - 30);
    }

    /**
     * Any exception from the bubble is discarded, so a bad emote draws nothing.
     */
    public final void showEmote(short emoteId, byte type, short value) {
        try {
            if (bubble == null) {
                bubble = new SpeechBubble();
            }
            bubble.setEmote(emoteId, type, value);
            bubble.setPosition(posX, posY - bodyHeight - 30);
        } catch (Exception e) {
        }
    }

    /**
     * Moves along x first and only then along y, using moveSpeed; downward steps use runSpeed on
     * map type 4, while mounted or on the character list. It stops once both gaps are at most
     * moveSpeed, without snapping: moveSpeed 7 at x 100 towards 95 stays 5 pixels off.
     */
    public final void moveToTarget() {
        if (Rand.abs(posX - targetX) > moveSpeed) {
            velY = 0;
            mode = 1;
            if (Rand.abs(posX - targetX) > moveSpeed) {
                if (posX > targetX) {
                    velX = -moveSpeed;
                    dir = 0;
                    return;
                }
                velX = moveSpeed;
                dir = 2;
                return;
            }
            velX = targetX - posX;
            return;
        }
        if (Rand.abs(posY - targetY) > moveSpeed) {
            velX = 0;
            mode = 1;
            if (Rand.abs(posY - targetY) > moveSpeed) {
                if (posY > targetY) {
                    if (usesMount()) {
                        velY = -runSpeed;
                    } else {
                        velY = -moveSpeed;
                    }
                    dir = 1;
                    return;
                }
                if (GameData.mapType != 4 && mountState == 0 && Game.currentScreen != Game.listCharScreen) {
                    velY = moveSpeed;
                } else {
                    velY = runSpeed;
                }
                dir = 3;
                return;
            }
            velY = targetY - posY;
            return;
        }
        velX = 0;
        velY = 0;
    }

    /**
     * Inactive means off the map, or side 0 without canMoveIdle.
     */
    public final boolean isInactive() {
        if (!offMap && (sideType != 0 || canMoveIdle)) {
            return false;
        }
        return true;
    }

    /**
     * A 30-pixel bar centred on posX, 4 pixels above the body top; level 100 and up uses style
     * 106.
     */
    public final void drawHpBar(Graphics g) {
        if (hiding) {
            return;
        }
        int y = posY - jumpHeight - bodyHeight - 4;
        if (stackCount > 0) {
            y += 4;
        }
        int x = posX - 15;
        int style = 102;
        if (level >= 100) {
            style = 106;
        }
        HealthBar.draw(g, (byte) style, hp, maxHp, x, y, 0, 4, 30, -1, false, 0, false, colorSet);
    }

    /**
     * Also moves the home point here, so returnHome will not walk back.
     */
    public final void stopAtCurrent() {
        targetX = posX;
        targetY = posY;
        startX = posX;
        startY = posY;
        velX = 0;
        velY = 0;
    }

    /**
     * Enters mode 4 and, on the first call only, launches the death flight away from the killer: a
     * killer to the left, or none, sends the fighter right with an effect 10 pixels to its right.
     * Later calls only keep mode 4.
     */
    public void die(Fighter killer) {
        resetMove();
        if (hiding) {
            hiding = false;
        }
        if (mode != 4) {
            mode = 4;
        }
        if (!deadFlag) {
            deadFlag = true;
            deathDone = false;
            nextSpawnTime = 0L;
            flyX = posX;
            flyY = posY;
            flyVelY = -12;
            flyAngle = 0;
            if (killer == null || killer.posX < posX) {
                flyVelX = 12;
                GameScreen.addSkillEffect((short) 82, 0, posX + 10, posY, (byte) 2, this);
                return;
            }
            flyVelX = -12;
            GameScreen.addSkillEffect((short) 82, 0, posX - 10, posY, (byte) 0, this);
        }
    }

    /**
     * Stops the walk; scripted, hurt and dead modes keep their mode so their animations finish.
     */
    public void resetMove() {
        frameIndex = 0;
        velY = 0;
        velX = 0;
        targetX = posX;
        targetY = posY;
        if (mode != 2 && mode != 4 && mode != 3) {
            mode = 0;
        }
    }

    /**
     * Unlike resetMove, keeps mode and frameIndex.
     */
    public final void stopMoving() {
        velY = 0;
        velX = 0;
        targetX = posX;
        targetY = posY;
    }

    /**
     * Moves one axis at a time, chosen by swapAxis, until both gaps are below moveSpeed; the gaps
     * left are not closed.
     */
    public final void stepToTarget() {
        if (swapAxis) {
            if (Rand.abs(posX - targetX) >= moveSpeed) {
                moveHorizontal();
                return;
            }
            if (Rand.abs(posY - targetY) >= moveSpeed) {
                moveVertical();
                return;
            }
            velX = 0;
            velY = 0;
            return;
        }
        if (Rand.abs(posY - targetY) >= moveSpeed) {
            moveVertical();
            return;
        }
        if (Rand.abs(posX - targetX) >= moveSpeed) {
            moveHorizontal();
            return;
        }
        velX = 0;
        velY = 0;
    }

    /**
     * Moves left when at or right of the target, at moveSpeed.
     */
    private void moveHorizontal() {
        velY = 0;
        mode = 1;
        if (Rand.abs(posX - targetX) >= moveSpeed) {
            if (posX >= targetX) {
                velX = -moveSpeed;
                dir = 0;
                return;
            }
            velX = moveSpeed;
            dir = 2;
            return;
        }
        velX = targetX - posX;
    }

    /**
     * Upward and downward steps use runSpeed while mounted and moveSpeed otherwise.
     */
    private void moveVertical() {
        velX = 0;
        mode = 1;
        if (Rand.abs(posY - targetY) >= moveSpeed) {
            if (posY > targetY) {
                if (usesMount()) {
                    velY = -runSpeed;
                } else {
                    velY = -moveSpeed;
                }
                dir = 1;
                return;
            }
            if (usesMount()) {
                velY = runSpeed;
            } else {
                velY = moveSpeed;
            }
            dir = 3;
            return;
        }
        velY = targetY - posY;
    }

    /**
     * Sets velocity for dir 0 to 3; any other dir leaves velocity unchanged.
     */
    public final void setSpeedByDirection(int speed) {
        switch (dir) {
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

    public void onAttacked(Packet packet, ObjectList targets) {}

    public void onAttack(Packet packet, ObjectList targets) {}

    /**
     * Revive clears skills, buffs and effects; when an outfit-changing buff was among them, the
     * outfit it replaced is restored, so no such buff can reapply. The own character also resends
     * its position.
     */
    public void revive() {
        // The flag clears first, so a later die() launches a new death flight.
        deadFlag = false;
        boolean outfitBuff = false;
        for (int i = 0; i < buffs.size(); i++) {
            if (((BuffEffect) buffs.elementAt(i)).changesOutfit) {
                outfitBuff = true;
            }
        }
        skillFires.removeAllElements();
        buffs.removeAllElements();
        effects.removeAllElements();
        if (outfitBuff) {
            restoreOutfit();
        }
        mode = 0;
        // -1 keeps returnHome from sending the revived fighter to its start point.
        hintTimer = -1;
        hpMirror = maxHpMirror;
        hp = maxHp;
        GameScreen.addSkillEffect((short) 83, 0, 0, 0, charId, sideType, (byte) dir, this);
        if (this == GameScreen.player) {
            ClientState.getInstance().sendPosition((short) posX, (short) posY);
        }
    }

    /**
     * Draws the target panel at the right edge: the name line, then a level or rebirth line, then
     * an hp bar or info lines. Bosses (type 99) use the boss hp, and types 0 and 2 show
     * GameData.infoLines instead of a bar.
     */
    public void drawInfoPanel(Graphics g, int x, int y) {
        int indent = 0;
        int barMode = 3;
        int margin = 0;
        if (Game.smallScreen) {
            margin = 5;
        }
        // Rank icons 11 to 13 add a win-loss row, which makes the panel 45 pixels tall instead of
        // 36.
        if (rankIcon >= 11 && rankIcon <= 13) {
            Assets.drawPanel(g, Layout.screenWidth - halfWidth - 4 - margin, y - 1, halfWidth, 45);
            Fonts.fontGreen.drawString(g, new StringBuffer().append(winCount).toString(), Layout.screenWidth - halfWidth / 2 - 3 - 4 - margin, y + 32, 1);
            Fonts.fontRed.drawString(g, new StringBuffer().append(loseCount).toString(), Layout.screenWidth - halfWidth / 2 - 3 + 4 - margin, y + 32, 0);
            Fonts.fontWhite.drawString(g, "-", Layout.screenWidth - halfWidth / 2 - 3 - margin, y + 32, 2);
        } else {
            Assets.drawPanel(g, Layout.screenWidth - halfWidth - 4 - margin, y - 1, halfWidth, 36);
        }
        int style = 102;
        if (Game.smallScreen && sideType != 2) {
            Assets.drawText(g, new StringBuffer(String.valueOf(this.name)).append(" (").append(level).append(")").toString(),
                    x + 48, y, 1);
            y += 13;
        } else {
            String label = this.name;
            if (getType() == 99) {
                label = new StringBuffer(String.valueOf(Strings.bossLabel)).append(" ").append(GameData.bossName()).toString();
            }
            if (sideType != 2) {
                int color = 0;
                int levelDiff;
                // Side-1 fighters above the player's level are tinted by the gap: 1 or 2 gives
                // colour 5, 3 or 4 gives 3, more gives 6; a level-23 target against level 20 gets
                // 3.
                if (sideType == 1 && (levelDiff = level - GameScreen.player.level) > 0) {
                    if (levelDiff <= 2) {
                        color = 5;
                    } else if (levelDiff <= 4) {
                        color = 3;
                    } else {
                        color = 6;
                    }
                }
                barMode = 2;
                Assets.drawColoredText(g, label, Layout.screenWidth - halfWidth / 2 - 3 - margin, y + 1, 2, (byte) color);
                y += Game.lineHeight;
                if (level >= 100) {
                    g.drawRegion(HealthBar.rebirthIcon, 0, 22, 10, 11, 0, x - 14, y + 5, Graphics.HCENTER | Graphics.VCENTER);
                    Assets.drawColoredText(g, new StringBuffer().append(rebirthLevel).toString(), x - 1, y - 3, 2, (byte) 1);
                    style = 106;
                } else {
                    Assets.drawText(g, new StringBuffer(String.valueOf(Strings.levelLabel)).append(level).toString(), x - 6, y - 3, 2);
                }
            } else {
                indent = 14;
                Assets.drawText(g, label, Layout.screenWidth - halfWidth / 2 - 3 - margin, y + 1, 2);
                y += Game.lineHeight;
            }
        }
        if (getType() == 99) {
            g.setColor(-3426402);
            g.fillRect(x + 8 - indent - 2, y - 1, 46, 8);
            HealthBar.draw(g, (byte) 102, GameData.bossHp, GameData.bossMaxHp, x + 8 - indent - 1, y, 10, 6, 44, barMode, false, hpShown, false, 0);
            return;
        }
        if (getType() != 0 && getType() != 2) {
            g.setColor(-3426402);
            g.fillRect(x + 9 - indent - 2, y - 2, 46, 8);
            HealthBar.draw(g, Game.lowGraphics ? (byte) 104 : (byte) style, hp, maxHp, x + 9 - indent - 1, y - 1, 10, 6, 44, barMode, false,
                    hpShown, false, colorSet);
        } else if (GameData.infoLines != null) {
            int lift = 0;
            // With two or more lines, the start moves up 3 pixels and the spacing shrinks by 3.
            if (GameData.infoLines.length >= 2) {
                lift = 3;
            }
            for (int i = 0; i < GameData.infoLines.length; i++) {
                Assets.drawColoredText(g, GameData.infoLines[i], x + 17, y - lift + (Game.lineHeight - lift) * i, 2, (byte) 0);
            }
        }
    }

    /**
     * Draws the aura behind, the hit effects behind, the parts, the aura in front and the hit
     * effects in front; the aura is moved one pixel towards the facing side.
     */
    public final void drawBody(Graphics g, int x, int y) {
        boolean showAura = false;
        int shift = 1;
        // The aura shows after 40 idle ticks and flickers between 35 and 39, where only ticks with
        // idleCounter % 3 == 2 are skipped. Weapon types 4 and up always show it.
        if (idleCounter >= 40 || idleCounter > 34 && idleCounter % 3 != 2 || weaponType >= 4) {
            if (facing == 2) {
                shift = -1;
            }
            showAura = true;
        }
        if (showAura) {
            drawAuraBack(g, x + shift, y);
        }
        drawHitEffects(g, x, y, 1);
        boolean hidden = false;
        // A hit effect of kind 2 hides the body itself; its effects and aura still draw.
        if (hitEffects.size() != 0) {
            for (int i = 0; i < hitEffects.size(); i++) {
                HitEffect effect;
                if ((effect = (HitEffect) hitEffects.elementAt(i)) != null && effect.kind == 2) {
                    hidden = true;
                    break;
                }
            }
        }
        if (!hidden) {
            drawParts(g, x, y, spriteFrame, facing, true);
        }
        if (showAura) {
            drawAuraFront(g, x + shift, y + 1);
        }
        drawHitEffects(g, x, y, 0);
    }

    /**
     * Draws the back aura with frames cycling every 5 ticks; a missing sprite is created on this
     * call and drawn from a later one.
     */
    private void drawAuraBack(Graphics g, int x, int y) {
        if (weaponType > 0) {
            int frame = Game.tick / 5 % 3;
            int lift = 0;
            if (weaponType == 5) {
                // Type 5 stacks sprites 375, 374 and 373 (slots 4 to 2) and skips each with a
                // 1-in-10 chance per draw to make it flicker; these slots are the same ones that
                // types 3 to 5 use alone.
                for (int i = 2; i >= 0; i--) {
                    if (weaponSprites[i + 2] != null && weaponSprites[i + 2].image != null) {
                        if (Rand.nextInt(10) != 2) {
                            // On tall bodies the aura is raised 6 pixels, and the bottom 8 rows of
                            // its frame are drawn again at the original y to fill the gap.
                            if (bodyOffset != 0) {
                                lift = 6;
                                g.drawRegion(weaponSprites[i + 2].image, 0, weaponSprites[i + 2].frameHeight - 8 + frame * weaponSprites[i + 2].frameHeight,
                                        weaponSprites[i + 2].width, 8, facing, x, y, Graphics.HCENTER | Graphics.BOTTOM);
                            }
                            weaponSprites[i + 2].drawFrame(frame, x, y - lift, facing, Graphics.HCENTER | Graphics.BOTTOM, g);
                        }
                    } else {
                        weaponSprites[i + 2] = new Sprite(i + 373, 3);
                    }
                }
                return;
            }
            if (weaponSprites[weaponType - 1] == null || weaponSprites[weaponType - 1].image == null
                    || weaponSprites[weaponType - 1].image == null) {
                weaponSprites[weaponType - 1] = new Sprite(370 + weaponType, 3);
                return;
            }
            if (bodyOffset != 0) {
                lift = 6;
                g.drawRegion(weaponSprites[weaponType - 1].image, 0,
                        weaponSprites[weaponType - 1].frameHeight - 8 + frame * weaponSprites[weaponType - 1].frameHeight,
                        weaponSprites[weaponType - 1].width, 8, facing, x, y, Graphics.HCENTER | Graphics.BOTTOM);
            }
            weaponSprites[weaponType - 1].drawFrame(frame, x, y - lift, facing, Graphics.HCENTER | Graphics.BOTTOM, g);
        }
    }

    /**
     * Front aura from slots 5 to 9 with sprite 375 + weaponType (type 2 uses slot 6, sprite 377);
     * it cycles every tick, faster than the back one.
     */
    private void drawAuraFront(Graphics g, int x, int y) {
        if (weaponType > 0) {
            int frame = Game.tick % 3;
            if (weaponSprites[5 + weaponType - 1] == null || weaponSprites[5 + weaponType - 1].image == null
                    || weaponSprites[5 + weaponType - 1].image == null) {
                weaponSprites[5 + weaponType - 1] = new Sprite(375 + weaponType, 3);
                return;
            }
            if (bodyOffset != 0) {
                g.drawRegion(weaponSprites[5 + weaponType - 1].image, 0,
                        weaponSprites[5 + weaponType - 1].frameHeight - 8 + frame * weaponSprites[5 + weaponType - 1].frameHeight,
                        weaponSprites[5 + weaponType - 1].width, 8, facing, x, y, Graphics.HCENTER | Graphics.BOTTOM);
            }
            weaponSprites[5 + weaponType - 1].drawFrame(frame, x, y, facing, Graphics.HCENTER | Graphics.BOTTOM, g);
        }
    }

    /**
     * Draws each of the seven layers in the facing's order: it looks up the piece and offset in
     * partOffsets[pose][slot], applies the class weapon shift and body offset, then draws an
     * effect strip frame or the plain piece, and the eyes on the head. The body overlay comes
     * last.
     */
    public final void drawParts(Graphics g, int x, int y, int frame, int direction, boolean animate) {
        int transform = direction == 2 ? 2 : 0;
        int pose = frame;
        if (forceFrame != -1) {
            pose = forceFrame;
            fxTick++;
            if (fxTick >= 2) {
                fxTick = 0;
                forceFrame = -1;
            }
        }
        int anchor = 0;
        int eyeTransform = 0;
        int[] order;
        int eyeShift;
        if (transform == 0) {
            order = this.layerOrderFront;
            eyeShift = 3 + eyeOffsetX;
        } else {
            order = layerOrderBack;
            // Mirrored parts use anchor 24 (RIGHT | TOP), so a negated x offset puts the part's
            // right edge where its left edge would be.
            anchor = 24;
            eyeTransform = 2;
            eyeShift = -8 - eyeOffsetX;
        }
        short headFxId = headEffectId();
        for (int i = 0; i < order.length; i++) {
            int layer = order[i];
            CharPart part;
            // outside the own character, costumes may be replaced by plain class parts
            if (this != GameScreen.player && Game.hideCostumes() && Game.gameScreen != null && Game.currentScreen == Game.gameScreen
                    && (sideType != 1 || costumeMode == 0)) {
                short partId;
                // Side-1 fighters get fixed parts 8, 10 and 9 for head, legs and body; others get
                // head 0 plus per-class legs, body and hat. The weapon stays, and back and alt
                // weapon are dropped.
                if (sideType == 1) {
                    if (layer == 0) {
                        partId = 8;
                    } else if (layer == 1) {
                        partId = 10;
                    } else if (layer == 2) {
                        partId = 9;
                    } else if (layer == 3) {
                        partId = weaponId;
                    } else {
                        partId = -1;
                    }
                } else if (layer == 0) {
                    partId = 0;
                } else {
                    switch (classId) {
                        case 2:
                            if (layer == 1) {
                                partId = 27;
                            } else if (layer == 2) {
                                partId = 26;
                            } else if (layer == 5) {
                                partId = 24;
                            } else if (layer == 3) {
                                partId = weaponId;
                            } else {
                                partId = -1;
                            }
                            break;
                        case 3:
                            if (layer == 1) {
                                partId = 31;
                            } else if (layer == 2) {
                                partId = 30;
                            } else if (layer == 5) {
                                partId = 28;
                            } else if (layer == 3) {
                                partId = weaponId;
                            } else {
                                partId = -1;
                            }
                            break;
                        case 4:
                            if (layer == 1) {
                                partId = 35;
                            } else if (layer == 2) {
                                partId = 34;
                            } else if (layer == 5) {
                                partId = 32;
                            } else if (layer == 3) {
                                partId = weaponId;
                            } else {
                                partId = -1;
                            }
                            break;
                        case 5:
                            if (layer == 1) {
                                partId = 39;
                            } else if (layer == 2) {
                                partId = 38;
                            } else if (layer == 5) {
                                partId = 36;
                            } else if (layer == 3) {
                                partId = weaponId;
                            } else {
                                partId = -1;
                            }
                            break;
                        default:
                            if (layer == 1) {
                                partId = 4;
                            } else if (layer == 2) {
                                partId = 3;
                            } else if (layer == 5) {
                                partId = 1;
                            } else if (layer == 3) {
                                partId = weaponId;
                            } else {
                                partId = -1;
                            }
                            break;
                    }
                }
                part = null;
                if (partId >= 0) {
                    part = CharPartData.get(partId);
                }
            } else {
                part = partFor(layer);
            }
            // The alt weapon shares the weapon's slot offsets.
            int slot = layer;
            if (layer == 6) {
                slot = 3;
            }
            // With a wide body and backMode 0, the hat (slot 5) is skipped while not acting and
            // the back (slot 4) while actionTimer runs.
            if ((backMode != 0 || !wideBody || (actionTimer > 0 || slot != 5) && (actionTimer <= 0 || slot != 4)) && part != null
                    && part.pieces != null) {
                int pieceIndex = partOffsets[pose][slot][0];
                int drawY = y + partOffsets[pose][slot][2] + part.pieces[pieceIndex].offsetY;
                int drawX;
                if (transform == 0) {
                    drawX = x + partOffsets[pose][slot][1] + part.pieces[pieceIndex].offsetX;
                } else {
                    drawX = x - partOffsets[pose][slot][1] - part.pieces[pieceIndex].offsetX;
                }
                // Only the main weapon layer gets the class shift, and only on tall bodies for
                // classes 2 and up. Example: class 3, pose 2 reads classOffsets[1][4] = -3 and [5]
                // = -5, so x moves 3 left (3 right mirrored) and y 5 up.
                if (layer == 3 && bodyOffset != 0 && classId != 1 && classId != 0) {
                    if (transform == 0) {
                        drawX += classOffsets[classId - 2][pose << 1];
                    } else {
                        drawX -= classOffsets[classId - 2][pose << 1];
                    }
                    drawY += classOffsets[classId - 2][(pose << 1) + 1];
                }
                // Head, hat and back follow the taller body; legs, body and weapons do not.
                if (slot == 0 || slot == 5 || slot == 4) {
                    drawY += bodyOffset;
                }
                short hatFxId = hatEffectId();
                short bodyFxId = bodyEffectId();
                short legFxId = baseLegFx;
                short altFxId = this.shieldFx;
                boolean drawPlain = true;
                if (layer == 5 && hatFxId >= 0 && canShowOverlay(pose)) {
                    if (hatFx == null || hatFx.image == null) {
                        hatFx = ResourceCache.load(hatFxId, ResourceCache.TYPE_EFFECT, (short) 23000);
                    }
                    Frame partFrame;
                    if (hatFx.image != null
                            && (partFrame = ResourceCache.load(part.pieces[pieceIndex].imageId, ResourceCache.TYPE_PART, (short) 10000)).image != null) {
                        // The first draw after a reset measures the strip against the part image
                        // and draws the plain piece. After that, frame = tick % (n + 1); with n =
                        // 3, ticks 0 to 2 show effect rows and every fourth tick shows the plain
                        // hat.
                        if (hatFxFrames == 0) {
                            hatFx.image.width = ResourceLoader.getWidth(partFrame.image.handle);
                            hatFx.image.height = ResourceLoader.getHeight(partFrame.image.handle);
                            hatFxFrames = ResourceLoader.getHeight(hatFx.image.handle) / hatFx.image.height;
                        } else if (Game.tick % (hatFxFrames + 1) < hatFxFrames) {
                            g.drawRegion(hatFx.image.handle, 0, hatFx.image.height * (Game.tick % (hatFxFrames + 1)), hatFx.image.width,
                                    hatFx.image.height, transform, drawX, drawY, anchor);
                            drawPlain = false;
                        }
                    }
                } else if (layer == 2 && bodyFxId >= 0) {
                    // The body sequence advances every 4 ticks whenever a body effect exists,
                    // whatever the pose, but it is only drawn in poses 0 and 1.
                    if (Game.tick % 4 == 0) {
                        bodyFxStep++;
                    }
                    if (bodyFxStep >= frameCounts[bodyFxSeq].length) {
                        bodyFxStep = 0;
                        bodyFxSeq = Rand.nextInt(frameCounts.length);
                    }
                    if (pose == 0 || pose == 1) {
                        if (bodyFx == null || bodyFx.image == null) {
                            bodyFx = ResourceCache.load(bodyFxId, ResourceCache.TYPE_EFFECT, (short) 23000);
                        }
                        Frame partFrame;
                        if (bodyFx.image != null
                                && (partFrame = ResourceCache.load(part.pieces[pieceIndex].imageId, ResourceCache.TYPE_PART, (short) 10000)).image != null) {
                            if (bodyFxFrames == 0) {
                                bodyFx.image.width = ResourceLoader.getWidth(bodyFx.image.handle);
                                bodyFx.image.height = ResourceLoader.getHeight(partFrame.image.handle);
                                bodyFxFrames = ResourceLoader.getHeight(bodyFx.image.handle) / bodyFx.image.height;
                            } else if (frameCounts[bodyFxSeq][bodyFxStep] < bodyFxFrames) {
                                g.drawRegion(bodyFx.image.handle, 0, bodyFx.image.height * frameCounts[bodyFxSeq][bodyFxStep], bodyFx.image.width,
                                        bodyFx.image.height, transform, drawX, drawY, anchor);
                                drawPlain = false;
                            }
                        }
                    }
                } else if (layer == 1 && legFxId >= 0 && (pose == 0 || pose == 1)) {
                    if (legFx == null || legFx.image == null) {
                        legFx = ResourceCache.load(legFxId, ResourceCache.TYPE_EFFECT, (short) 23000);
                    }
                    Frame partFrame;
                    if (legFx.image != null
                            && (partFrame = ResourceCache.load(part.pieces[pieceIndex].imageId, ResourceCache.TYPE_PART, (short) 10000)).image != null) {
                        if (legFxFrames == 0) {
                            legFx.image.width = ResourceLoader.getWidth(legFx.image.handle);
                            legFx.image.height = ResourceLoader.getHeight(partFrame.image.handle);
                            legFxFrames = ResourceLoader.getHeight(legFx.image.handle) / legFx.image.height;
                        } else if (frameCounts[bodyFxSeq][bodyFxStep] < legFxFrames) {
                            g.drawRegion(legFx.image.handle, 0, legFx.image.height * frameCounts[bodyFxSeq][bodyFxStep], legFx.image.width,
                                    legFx.image.height, transform, drawX, drawY, anchor);
                            drawPlain = false;
                        }
                    }
                } else if (layer == 0 && headFxId >= 0 && pose <= 7) {
                    if (headFx == null || headFx.image == null) {
                        headFx = ResourceCache.load(headFxId, ResourceCache.TYPE_EFFECT, (short) 23000);
                    }
                    Frame partFrame;
                    if (headFx.image != null
                            && (partFrame = ResourceCache.load(part.pieces[pieceIndex].imageId, ResourceCache.TYPE_PART, (short) 10000)).image != null) {
                        if (headFxFrames == 0) {
                            headFx.image.width = ResourceLoader.getWidth(partFrame.image.handle);
                            headFx.image.height = ResourceLoader.getHeight(partFrame.image.handle);
                            headFxFrames = ResourceLoader.getHeight(headFx.image.handle) / headFx.image.height;
                        } else if (headFxState > 0) {
                            g.drawRegion(headFx.image.handle, 0, headFx.image.height * (headFxState - 1), headFx.image.width, headFx.image.height,
                                    transform, drawX, drawY, anchor);
                            drawPlain = false;
                        }
                    }
                } else if ((layer == 3 && altWeaponId == -1 || layer == 6 && altWeaponId != -1) && altFxId >= 0) {
                    if (Game.tick % 4 == 0) {
                        altFxStep++;
                    }
                    if (altFxStep >= frameCounts[altFxSeq].length) {
                        altFxStep = 0;
                        altFxSeq = Rand.nextInt(frameCounts.length);
                    }
                    if (pose == 0 || pose == 1) {
                        if (altFx == null || altFx.image == null) {
                            altFx = ResourceCache.load(altFxId, ResourceCache.TYPE_EFFECT, (short) 23000);
                        }
                        if (altFx.image != null
                                && ResourceCache.load(part.pieces[pieceIndex].imageId, ResourceCache.TYPE_PART, (short) 10000).image != null) {
                            if (altFxFrames == 0) {
                                altFx.image.width = ResourceLoader.getWidth(altFx.image.handle);
                                // The strip is cut into thirds of its height, so it has three
                                // frames.
                                altFx.image.height = ResourceLoader.getHeight(altFx.image.handle) / 3;
                                altFxFrames = ResourceLoader.getHeight(altFx.image.handle) / altFx.image.height;
                            } else if (frameCounts[altFxSeq][altFxStep] < altFxFrames) {
                                g.drawRegion(altFx.image.handle, 0, altFx.image.height * frameCounts[altFxSeq][altFxStep], altFx.image.width,
                                        altFx.image.height, transform, drawX, drawY, anchor);
                                drawPlain = false;
                            }
                        }
                    }
                }
                if (drawPlain) {
                    ImageDraw.drawPart(g, part.pieces[pieceIndex].imageId, drawX, drawY, transform, anchor);
                }
                // eyes on the head layer, closed while blinking
                if (!Game.lowGraphics && animate && canShowOverlay(pose) && slot == 0 && eyeFrame >= 0 && blinkState < 2) {
                    g.drawRegion(Assets.eyeImage, eyeFrame * 5, blinkState * 5, 5, 5, eyeTransform, drawX + eyeShift, drawY + 6 + eyeOffsetY, 0);
                    if (headId == 770) {
                        g.drawRegion(Assets.eyeImage, eyeFrame * 5 + 2, blinkState * 5, 2, 5, eyeTransform,
                                drawX + eyeShift + (facing == 0 ? -3 : 6), drawY + 6 + eyeOffsetY, 0);
                    } else if (headId == 769 && Layout.scale > 1) {
                        g.drawRegion(Assets.eyeImage, eyeFrame * 5 + 2, blinkState * 5, 2, 5, eyeTransform,
                                drawX + eyeShift + (facing == 0 ? -2 : 5), drawY + 6 + eyeOffsetY, 0);
                    }
                }
            }
        }
        short overlayId;
        if ((overlayId = bodyOverlayId()) >= 0) {
            // The sprite is created on the first call and drawn from the next; the early return
            // skips only the overlay.
            if (overlaySprite == null) {
                overlaySprite = new Sprite(overlayId, overlayDelay);
                return;
            }
            if (overlayHidden == 0) {
                int drawX = x + overlayX;
                if (facing == 2) {
                    drawX = x - overlayX;
                }
                overlaySprite.drawFrame(overlayFrame, drawX, y + overlayY, facing, Graphics.HCENTER | Graphics.VCENTER, g);
            }
        }
    }

    /**
     * Poses 17, 18, 53, 58 and 59 get no hat effect and no eyes.
     */
    private static boolean canShowOverlay(int pose) {
        if (pose != 17 && pose != 18 && pose != 53 && pose != 58 && pose != 59) {
            return true;
        }
        return false;
    }

    /**
     * Besides matching, it sets the overlay's place and speed and advances its frame: on every
     * fifth tick, with a 5-in-6 chance, through four frames.
     */
    private short bodyOverlayId() {
        for (int i = 0; i < overlayBodyIds.length; i++) {
            if (bodyId == overlayBodyIds[i]) {
                overlayX = 3;
                overlayY = -47;
                overlayDelay = 4;
                overlayHidden = 0;
                if (Game.tick % 5 == 0 && Rand.nextInt(6) != 0) {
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
     * Hats 714 to 718 map to effects 200 to 204 and 771 to 777 to 205 to 211; other hats use
     * baseHatFx.
     */
    private short hatEffectId() {
        switch (hatId) {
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
                return baseHatFx;
        }
    }

    /**
     * Bodies 719, 748 and 756 have built-in effects; others use the one set by setBodyEffect.
     */
    private short bodyEffectId() {
        switch (bodyId) {
            case 719:
                return 301;
            case 748:
                return 300;
            case 756:
                return 302;
            default:
                return baseBodyFx;
        }
    }

    /**
     * Each call moves the glow on: state 0 waits for more than 400 calls, then starts with a
     * 1-in-60 chance per call; state 1 lasts 5 calls; state 2 lasts more than 120 calls and ends
     * with a 1-in-30 chance. setHead and every drawParts call advance it.
     */
    private short headEffectId() {
        for (int i = 0; i < glowHeadIds.length; i++) {
            if (headId == glowHeadIds[i]) {
                headFxTimer++;
                if (headFxState == 0) {
                    if (headFxTimer > 400 && Rand.nextInt(60) == 0) {
                        headFxState = 1;
                        headFxTimer = 0;
                    }
                } else if (headFxState == 1) {
                    if (headFxTimer > 4) {
                        headFxState = 2;
                        headFxTimer = 0;
                    }
                } else if (headFxState != 2 || headFxTimer > 120 && Rand.nextInt(30) == 0) {
                    headFxState = 0;
                    headFxTimer = 0;
                }
                return 303;
            }
        }
        return -1;
    }

    /**
     * Maps a layer to the worn part, honouring the hide flags; a negative id gives null and the
     * layer is skipped.
     */
    private CharPart partFor(int layer) {
        CharPart part = null;
        short partId = -1;
        switch (layer) {
            case 0:
                partId = headId;
                break;
            case 1:
                if (canSwing) {
                    partId = legId;
                }
                break;
            case 2:
                partId = bodyId;
                break;
            case 3:
                // The main weapon shows when weaponMode is 1, or beside an ordinary alt weapon,
                // including none (-1).
                if (canFace && (weaponMode == 1 || isOrdinaryAltWeapon())) {
                    partId = weaponId;
                }
                break;
            case 4:
                if (backMode != 1 && (backMode == 0 || wideBody)) {
                    partId = backId;
                }
                break;
            case 5:
                partId = hatId;
                break;
            case 6:
                // Ordinary alt weapons ignore canFace; the special ones need it.
                if (isOrdinaryAltWeapon()) {
                    if (weaponMode == 0) {
                        partId = altWeaponId;
                    }
                    break;
                }
                if (canFace && weaponMode == 0) {
                    partId = altWeaponId;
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

    private boolean isOrdinaryAltWeapon() {
        for (int i = 0; i < specialAltWeaponIds.length; i++) {
            if (altWeaponId == specialAltWeaponIds[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws a part's pose-0 piece for one slot, unmirrored and top-left anchored; a negative id or
     * a part without pieces draws nothing.
     */
    public static void drawPartIcon(Graphics g, int partId, int slot, int x, int y, int unused) {
        CharPart part = null;
        if (partId > -1) {
            part = CharPartData.get((short) partId);
        }
        if (part != null && part.pieces != null) {
            int offsetY = partOffsets[0][slot][1];
            ImageDraw.drawPart(g, part.pieces[partOffsets[0][slot][0]].imageId, x + partOffsets[0][slot][1] + part.pieces[partOffsets[0][slot][0]].offsetX,
                    y + offsetY + part.pieces[partOffsets[0][slot][0]].offsetY, 0, 0);
        }
    }

    /**
     * Shows head, hat and back (back only when backMode is 0), 38 pixels down from y.
     */
    public void drawEquipPreview(Graphics g, int x, int y, int transform) {
        short backPart = -1;
        if (backMode == 0) {
            backPart = backId;
        }
        drawEquip(g, headId, hatId, backPart, x, y + 38, transform);
    }

    /**
     * Draws up to three parts with pose-0 offsets; mirrored ones negate the x offset and use a
     * right-top anchor like drawParts.
     */
    public static void drawEquip(Graphics g, short headPart, short hatPart, short backPart, int x, int y, int transform) {
        for (int i = 0; i < 3; i++) {
            int slot = previewSlots[i];
            CharPart part = null;
            if (i == 0 && headPart >= 0) {
                part = CharPartData.get(headPart);
            } else if (i == 1 && hatPart >= 0) {
                part = CharPartData.get(hatPart);
            } else if (i == 2 && backPart >= 0) {
                part = CharPartData.get(backPart);
            }
            if (part != null && part.pieces != null) {
                if (transform == 0) {
                    ImageDraw.drawPart(g, part.pieces[partOffsets[0][slot][0]].imageId, x + partOffsets[0][slot][1] + part.pieces[partOffsets[0][slot][0]].offsetX,
                            y + partOffsets[0][slot][2] + part.pieces[partOffsets[0][slot][0]].offsetY, transform, 0);
                } else {
                    ImageDraw.drawPart(g, part.pieces[partOffsets[0][slot][0]].imageId, x - partOffsets[0][slot][1] - part.pieces[partOffsets[0][slot][0]].offsetX,
                            y + partOffsets[0][slot][2] + part.pieces[partOffsets[0][slot][0]].offsetY, transform, 24);
                }
            }
        }
    }

    public void onFocus() {}

    /**
     * Offers the talk button (action 2) and, when any quest concerns this character, a quest
     * button (action 0) that handleAction handles.
     */
    public final void openTalk() {
        ObjectList commands;
        (commands = new ObjectList()).addElement(new Button(talkLabel, 2, this));
        if (questsFor().size() > 0) {
            commands.addElement(new Button(Strings.questTitle, 0, this));
        }
        Game.menu.showTalk(commands, greeting, charId, sideType, false, 0, false);
    }

    /**
     * Builds the action menu for the focused fighter. The chat entry appears only when
     * PacketHandler.level is not negative and is captioned with the last message; clan invite or
     * clan info appears when exactly one of the two has a clan.
     */
    public final void openPlayerMenu() {
        GameScreen.menuTarget = GameScreen.focusChar;
        ObjectList commands = new ObjectList();
        if (PacketHandler.level >= 0) {
            Game.gameScreen.cmdChatWith.caption = PacketHandler.lastMessage;
            commands.addElement(Game.gameScreen.cmdChatWith);
        }
        commands.addElement(Game.gameScreen.cmdViewPlayer);
        if (Game.version == 0) {
            commands.addElement(Game.gameScreen.cmdInvite);
        }
        commands.addElement(Game.gameScreen.cmdCharRequest);
        commands.addElement(Game.gameScreen.cmdSendRequest);
        commands.addElement(Game.gameScreen.cmdChallenge);
        if (GameScreen.partyEnabled == 1) {
            commands.addElement(Game.gameScreen.cmdInspect);
        }
        commands.addElement(Game.gameScreen.cmdChoice);
        commands.addElement(Game.gameScreen.cmdLockChat);
        if (titleInfo == null && GameScreen.player.titleInfo != null) {
            commands.addElement(Game.gameScreen.cmdClanInvite);
        }
        if (titleInfo != null && GameScreen.player.titleInfo == null) {
            commands.addElement(Game.gameScreen.cmdClanInfo);
        }
        Game.menu.show(commands, 2, Strings.actionTitle);
    }

    /**
     * Collects the quests that this character gives or is the target of.
     */
    private ObjectList questsFor() {
        ObjectList quests = new ObjectList();
        for (int i = 0; i < Player.questList.size(); i++) {
            PotionQuestData quest;
            if ((quest = (PotionQuestData) Player.questList.elementAt(i)).giverId == charId || quest.targetId == charId) {
                quests.addElement(quest);
            }
        }
        return quests;
    }

    public Button getMenuCommand() {
        return Game.gameScreen.cmdFocusAction;
    }

    /**
     * Puts back the outfit saved by setOutfit, then refreshBody recomputes height, offsets and
     * effects.
     */
    public final void restoreOutfit() {
        setHead(prevHeadId);
        bodyId = prevBodyId;
        legId = prevLegId;
        setHat(prevHatId);
        refreshBody();
    }

    /**
     * Uses parts[0] weapon, [1] back (0 means none), [3] body and [5] legs, saves the outfit for
     * restoreOutfit, then lets an active outfit buff override it.
     */
    public final void setOutfit(short[] parts) {
        weaponId = parts[0];
        backId = parts[1];
        if (backId == 0) {
            backId = -1;
        }
        bodyId = parts[3];
        legId = parts[5];
        prevHeadId = headId;
        prevBodyId = bodyId;
        prevLegId = legId;
        prevHatId = hatId;
        applyBuffOutfit();
        // Class 4 maps any weapon not listed to swing 0; class 2 keeps the old swingStyle for
        // weapons it does not list.
        if (classId == 4) {
            switch (weaponId) {
                case 6:
                case 227:
                case 463:
                    swingStyle = 0;
                    break;
                case 177:
                case 246:
                    swingStyle = 2;
                    break;
                case 182:
                    swingStyle = 1;
                    break;
                case 262:
                    swingStyle = 3;
                    break;
                case 467:
                    swingStyle = 4;
                    break;
                default:
                    swingStyle = 0;
                    break;
            }
        } else if (classId == 2) {
            switch (weaponId) {
                case 5:
                case 225:
                case 244:
                case 260:
                case 461:
                    swingStyle = 0;
                    break;
                case 183:
                    swingStyle = 1;
                    break;
                case 465:
                    swingStyle = 2;
                    break;
                default:
                    break;
            }
        }
        refreshBody();
    }

    /**
     * Changing the head resets the head-effect frame count and reloads the effect. It also picks
     * the eye offset and frame for heads with drawn eyes; other heads, or back 460, get eyeFrame
     * -1 and no eyes.
     */
    public final void setHead(short headId) {
        // Resets the frame count so drawParts measures the new head's strip again.
        this.headId = headId;
        headFxFrames = 0;
        short fxId = headEffectId();
        hatFx = null;
        if (fxId >= 0) {
            headFx = ResourceCache.load(fxId, ResourceCache.TYPE_EFFECT, (short) 23000);
        }
        // eye position and style for heads with drawn eyes
        if (backId != 460 && (headId == 0 || headId == 487 || headId == 488 || headId == 489 || headId == 573
                || headId == 574 || headId == 575 || headId == 614 || headId == 769 || headId == 770 || headId == 768
                || headId == 731)) {
            // At scale 1 and below the eyes use the small-screen table; larger scales use the one
            // below.
            if (Layout.scale <= 1) {
                if (headId == 573) {
                    eyeOffsetX = 3;
                    eyeOffsetY = 0;
                    eyeFrame = 0;
                } else if (headId == 574) {
                    eyeOffsetX = 1;
                    eyeOffsetY = -1;
                    eyeFrame = 1;
                } else if (headId == 575) {
                    eyeOffsetX = 1;
                    eyeOffsetY = 0;
                    eyeFrame = 0;
                } else if (headId == 731 || headId == 614) {
                    eyeOffsetX = 2;
                    eyeOffsetY = -1;
                    eyeFrame = 2;
                } else if (headId == 768) {
                    eyeOffsetX = 5;
                    eyeOffsetY = -2;
                    eyeFrame = 3;
                } else if (headId == 769) {
                    eyeOffsetX = 1;
                    eyeOffsetY = -1;
                    eyeFrame = 4;
                } else if (headId == 770) {
                    eyeOffsetX = 1;
                    eyeOffsetY = 0;
                    eyeFrame = 0;
                } else {
                    eyeOffsetX = 0;
                    eyeOffsetY = 0;
                    eyeFrame = 0;
                }
            } else if (headId == 573) {
                eyeOffsetX = 2;
                eyeOffsetY = 0;
                eyeFrame = 0;
            } else if (headId == 574) {
                eyeOffsetX = 0;
                eyeOffsetY = 0;
                eyeFrame = 1;
            } else if (headId == 575) {
                eyeOffsetX = 0;
                eyeOffsetY = -1;
                eyeFrame = 0;
            } else if (headId == 731 || headId == 614) {
                eyeOffsetX = 0;
                eyeOffsetY = -1;
                eyeFrame = 2;
            } else if (headId == 768) {
                eyeOffsetX = 4;
                eyeOffsetY = -2;
                eyeFrame = 3;
            } else if (headId == 769) {
                eyeOffsetX = 1;
                eyeOffsetY = -1;
                eyeFrame = 4;
            } else if (headId == 770) {
                eyeOffsetX = 1;
                eyeOffsetY = -1;
                eyeFrame = 0;
            } else {
                eyeOffsetX = 0;
                eyeOffsetY = 0;
                eyeFrame = 0;
            }
            return;
        }
        eyeFrame = -1;
    }

    /**
     * Resets the hat strip measure and reloads the effect; with no effect for this hat, hatFx
     * stays null.
     */
    public final void setHat(short hatId) {
        hatFxFrames = 0;
        this.hatId = hatId;
        short fxId = hatEffectId();
        hatFx = null;
        if (fxId >= 0) {
            hatFx = ResourceCache.load(fxId, ResourceCache.TYPE_EFFECT, (short) 23000);
        }
    }

    /**
     * Recomputes body-derived state: the overlay, trail mode and body effect are reset for all
     * sides, while height and offsets change only for side 0.
     */
    public final void refreshBody() {
        overlaySprite = null;
        aiMode = -1;
        bodyFxFrames = 0;
        bodyFx = null;
        boolean tall = false;
        for (int i = 0; i < tallBodyIds.length; i++) {
            if (bodyId == tallBodyIds[i]) {
                tall = true;
            }
        }
        if (sideType == 0) {
            wideBody = false;
            // Tall bodies are 62 pixels high and raise head, hat and back by 6; others are 52 high
            // with no shift.
            if (tall) {
                bodyOffset = -6;
                bodyHeight = 62;
                if (bodyId == 748) {
                    wideBody = true;
                }
                short overlayId;
                if (bodyId == 798 && (overlayId = bodyOverlayId()) >= 0) {
                    overlaySprite = new Sprite(overlayId, overlayDelay);
                }
            } else {
                bodyOffset = 0;
                bodyHeight = 52;
            }
            if (bodyId == 810 || bodyId == 813) {
                aiMode = 1;
            }
            short fxId;
            if ((fxId = bodyEffectId()) != -1) {
                bodyFx = ResourceCache.load(fxId, ResourceCache.TYPE_EFFECT, (short) 23000);
            }
        }
    }

    /**
     * Sets head, body, legs and weapon from parts[0..3] without refreshBody, so the height and
     * offsets stay as they were.
     */
    public final void setOutfitBasic(short[] parts) {
        setHead(parts[0]);
        bodyId = parts[1];
        legId = parts[2];
        weaponId = parts[3];
    }

    /**
     * The first unfinished outfit buff replaces head, body and legs and removes the hat.
     */
    public final void applyBuffOutfit() {
        for (int i = 0; i < buffs.size(); i++) {
            BuffEffect buff;
            if ((buff = (BuffEffect) buffs.elementAt(i)).changesOutfit && !buff.finished) {
                setHead(buff.headId);
                bodyId = buff.bodyId;
                legId = buff.legId;
                setHat((short) -1);
                return;
            }
        }
    }

    /**
     * Partial update: a negative entry leaves its part alone, and parts[1] == -2 removes both back
     * and hat. Reads indices 0, 1, 3, 5, 6 and 7, so the array needs at least 8 entries.
     */
    public final void updateOutfit(short[] parts) {
        if (parts[0] >= 0) {
            weaponId = parts[0];
        }
        if (parts[1] == -2) {
            backId = -1;
        } else if (parts[1] >= 0) {
            backId = parts[1];
            if (backId == 0) {
                backId = -1;
            }
        }
        if (parts[3] >= 0) {
            bodyId = parts[3];
        }
        if (parts[5] >= 0) {
            legId = parts[5];
        }
        if (parts[1] == -2) {
            setHat((short) -1);
        } else if (parts[7] >= 0) {
            setHat(parts[7]);
        }
        if (parts[6] >= 0) {
            setHead(parts[6]);
        }
    }

    public void onInfoUpdated() {}

    public void onAction(int action) {}

    public void onState(byte state) {}

    public final void setSpeed(int moveSpeed, int runSpeed) {
        this.moveSpeed = moveSpeed;
        this.runSpeed = runSpeed;
    }

    /**
     * Event 2 snaps a fighter within 100 pixels of a map edge onto that edge, keeping its old x as
     * target; event 1 hides it for 6 ticks; event 3 places a boat in the queue.
     */
    public final void onMapEvent(byte event) {
        if (event == 2) {
            if (posX < 100) {
                targetX = posX;
                posX = 0;
                return;
            }
            if (posX > Game.tileMap.width - 100) {
                targetX = posX;
                posX = Game.tileMap.width;
                return;
            }
        } else if (event == 1) {
            hiding = true;
            hideTimer = 6;
            if (GameScreen.showAllNames) {
                GameScreen.addSkillEffect((short) 32, 0, posX, posY, charId, sideType, (byte) facing, null);
                return;
            }
        } else if (event == 3) {
            // Event 3: spawnTable rows are matched on column 0 against the map id; columns 2, 3
            // and 4 give type, x and y.
            int x = 0;
            int row = -1;
            for (int i = 0; i < GameData.spawnTable.length; i++) {
                if (GameData.spawnTable[i][0] == Game.tileMap.mapId) {
                    x = GameData.spawnTable[i][3];
                    row = i;
                    break;
                }
            }
            if (row == -1) {
                return;
            }
            if (GameScreen.vecBoat.size() > 0) {
                // Boats queue behind the last one, packed closer as they multiply: 40, 20 above 6
                // and 5 above 10. With 8 boats, the last at x 300 and a factor of -1 in column 5,
                // x is 280.
                int spacing = 40;
                if (GameScreen.vecBoat.size() > 6) {
                    spacing = 20;
                }
                if (GameScreen.vecBoat.size() > 10) {
                    spacing = 5;
                }
                if (GameScreen.vecBoat.size() > 0) {
                    Fighter last = (Avatar) GameScreen.vecBoat.elementAt(GameScreen.vecBoat.size() - 1);
                    if (row != -1) {
                        x = last.posX + GameData.spawnTable[row][5] * spacing;
                    }
                }
            }
            onPlace((byte) GameData.spawnTable[row][2], x, GameData.spawnTable[row][4]);
        }
    }

    /**
     * Advances the pose for the current mode, keeps the idle count for the aura, and afterwards
     * resets canFace and canSwing and counts down hiding; dead fighters only fall (updateJump) and
     * skip the rest.
     */
    public final void updateAnimation() {
        frameIndex++;
        if (mode != 0) {
            idleCounter = 0;
        } else if (idleCounter < 100) {
            idleCounter++;
        }
        switch (mode) {
            case 0:
                updateIdle();
                break;
            case 1:
                {
                    int[] frames = this.walkFrames;
                    if (usesMount() && mount != null) {
                        frames = idleFrames;
                    } else if (Game.tick % 3 == 0) {
                        if (Game.tileMap.tileAt(posX, posY) == 0 && canMoveIdle) {
                            GameScreen.addDust((byte) 0, posX, posY, facing, emoteTimer++);
                        }
                        if (weaponType == 5) {
                            emoteTimer++;
                            GameScreen.addDefaultEffect((short) 157, posX, posY + 4, facing);
                        }
                        if (emoteTimer > 100) {
                            emoteTimer = 0;
                        }
                    }
                    if (frameIndex > frames.length - 1) {
                        frameIndex = 0;
                    }
                    if (velX == 0 && velY == 0 && pathPoints == null && !keepWalking) {
                        mode = 0;
                        frameIndex = 0;
                    }
                    spriteFrame = frames[frameIndex];
                    break;
                }
            case 2:
                updateScript();
                break;
            case 3:
                endAction();
                break;
            case 4:
                spriteFrame = 38;
                updateJump();
                return;
            case 5:
                spriteFrame = 60;
                break;
            default:
                break;
        }
        updateFacing();
        // Scripted poses skip the jump and the resets, so hide flags set during a script hold
        // until it ends.
        if (mode != 2) {
            updateJump();
            if (!canFace) {
                canFace = true;
            }
            if (!canSwing) {
                canSwing = true;
            }
            if (hiding) {
                if (hideTimer > 0) {
                    hideTimer--;
                    return;
                }
                hiding = false;
            }
        }
    }

    /**
     * Wraps frameIndex and picks the idle pose for it.
     */
    public void updateIdle() {
        if (frameIndex > idleFrames.length - 1) {
            frameIndex = 0;
        }
        spriteFrame = idleFrames[frameIndex];
    }

    /**
     * Frame stepping for fighters with per-mode tables in animFrames; a null table only counts
     * frames. Reaching the end of a table ends modes 2 and 3, and walking without velocity falls
     * back to idle.
     */
    public final void updateFrames(boolean useSet) {
        frameIndex++;
        if (animFrames == null) {
            return;
        }
        int row = this.mode;
        // A walking rider uses row 0 when useSet is false.
        if (usesMount() && mount != null && this.mode == 1) {
            row = 0;
        }
        boolean wrapped = false;
        if (useSet) {
            if (useFrameSet && this.mode == 0) {
                if (frameIndex > attackFrames.length - 1) {
                    wrapped = true;
                }
            } else if (frameIndex > animFrames[this.mode].length - 1) {
                wrapped = true;
            }
        } else if (frameIndex > animFrames[row].length - 1) {
            wrapped = true;
        }
        if (wrapped) {
            frameIndex = 0;
            if (this.mode == 3 || this.mode == 2) {
                this.mode = 0;
                velX = 0;
                velY = 0;
            }
        }
        if (this.mode == 1 && velX == 0 && velY == 0) {
            this.mode = 0;
            frameIndex = 0;
        }
        if (stunFrames > 0) {
            stunFrames--;
        }
    }

    /**
     * Plays the chat script one frame per tick, ending when it returns -1 or after 200 ticks. For
     * the own character, every third end resends the position to the server.
     */
    public void updateScript() {
        if (chatScript != null) {
            chatTicks++;
            int frame;
            if ((frame = chatScript.nextFrame()) == -1 || chatTicks >= 200) {
                if (GameScreen.player != null && this == GameScreen.player) {
                    ghostRetries++;
                    if (ghostRetries >= 3) {
                        ClientState.getInstance().sendPosition((short) posX, (short) posY);
                        ghostRetries = 0;
                    }
                }
                chatScript = null;
                mode = 0;
                resetMove();
                chatTicks = 0;
                return;
            }
            spriteFrame = frame;
        }
    }

    /**
     * Moving up or down turns to face the target's side. Direction 0 always faces 0 and direction
     * 2 always faces 2.
     */
    public final void updateFacing() {
        // With equal x the facing stays as it was.
        if (dir == 1 || dir == 3) {
            if (targetX > posX) {
                facing = 2;
            } else if (targetX < posX) {
                facing = 0;
            }
        }
        if (dir == 0 && facing == 2) {
            facing = 0;
            return;
        }
        if (dir == 2 && facing == 0) {
            facing = 2;
        }
    }

    public void endAction() {
        mode = 0;
    }

    /**
     * For quests this character gives, state 2 (frame 3) wins over state 0 (frame 1), which wins
     * over state 1 (frame 2); being a target gives 2 only if nothing else is set. States 1 then 0
     * give 2 and then 1; state 2 stops the search.
     */
    public final void updateQuestIcon() {
        crownStatus = 0;
        for (int i = 0; i < Player.questList.size(); i++) {
            PotionQuestData quest;
            if ((quest = (PotionQuestData) Player.questList.elementAt(i)).giverId == charId) {
                if (crownStatus == 0) {
                    if (quest.state == 0) {
                        crownStatus = 1;
                    }
                    if (quest.state == 1) {
                        crownStatus = 2;
                    }
                    if (quest.state == 2) {
                        crownStatus = 3;
                    }
                } else if (crownStatus == 1) {
                    if (quest.state == 2) {
                        crownStatus = 3;
                    }
                } else if (crownStatus == 2) {
                    if (quest.state == 0) {
                        crownStatus = 1;
                    }
                    if (quest.state == 2) {
                        crownStatus = 3;
                    }
                }
            } else if (quest.targetId == charId && crownStatus == 0) {
                crownStatus = 2;
            }
            if (crownStatus == 3) {
                return;
            }
        }
    }

    /**
     * Trace from rest: when the counter reaches breathDelay the eyes open; counts 2 to 5 close
     * them, 6 and 7 open them, and 8 starts a new rest of 50 to 100 ticks, or 20 to 70 for class
     * 4.
     */
    public final void updateBlink() {
        // The own character keeps its eyes closed while Player.eyesClosed is set.
        if (this == GameScreen.player && Player.eyesClosed) {
            blinkState = 1;
            return;
        }
        if (blinkState < 2) {
            blinkCounter++;
            if (blinkCounter > 1 && blinkCounter < 6) {
                blinkState = 1;
            } else {
                blinkState = 0;
            }
            if (blinkCounter >= 8) {
                blinkCounter = 0;
                blinkState = 2;
                if (classId != 4) {
                    breathDelay = Rand.between(50, 100);
                    return;
                }
                breathDelay = Rand.between(20, 70);
            }
        } else {
            blinkCounter++;
            if (blinkCounter >= breathDelay) {
                blinkCounter = 0;
                blinkState = 0;
            }
        }
    }

    /**
     * Replaces any buff of the same type, then lets the buff apply itself before it is listed.
     */
    public void addBuff(BuffEffect buff) {
        for (int i = 0; i < buffs.size(); i++) {
            if (((BuffEffect) buffs.elementAt(i)).typeId == buff.typeId) {
                buffs.removeElementAt(i);
                i--;
            }
        }
        buff.applyTarget(this);
        buffs.addElement(buff);
    }

    /**
     * Writes jittered copies of Walker.moveTable[0] into the static offsets, which every Fighter
     * shares; that table may have at most 3 rows.
     */
    public final void initOffsets() {
        skillIdsB = new short[]{21, 34, 38};
        offsets = new int[3][];
        randomSeed = Rand.nextInt(70);
        for (int i = 0; i < Walker.moveTable[0].length; i++) {
            offsets[i] = new int[2];
            for (int j = 0; j < Walker.moveTable[0][i].length; j++) {
                offsets[i][j] = Walker.moveTable[0][i][j] + Rand.spread(2);
            }
        }
    }

    /**
     * Subclasses override this; drawInfoPanel treats 99 as a boss and 0 and 2 as info-only.
     */
    public int getType() {
        return 1;
    }

    /**
     * A present effect with a higher level is kept and the new one is ignored; otherwise the first
     * match is replaced. Adding level 2 over level 3 does nothing, and level 3 over level 2
     * replaces it.
     */
    public final void addEffect(short effectId, short effectLevel) {
        int i = 0;
        while (i < effects.size()) {
            Effect effect;
            if ((effect = (Effect) effects.elementAt(i)).id != effectId) {
                i++;
                continue;
            }
            if (effect.getLevel() > effectLevel) {
                return;
            }
            effects.removeElement(effect);
            break;
        }
        Effect added = new Effect(this, effectId, effectLevel);
        effects.addElement(added);
        if (added.id == 15) {
            arrangeEffects();
        }
    }

    /**
     * Heads back to the start point once hintTimer reaches 0; when within moveSpeed on both axes
     * it stops, unless in a scripted, hurt or dead mode.
     */
    public final void returnHome() {
        if (hintTimer == 0) {
            targetX = startX;
            targetY = startY;
        }
        if (posX == targetX && posY == targetY) {
            return;
        }
        if (Rand.abs(posX - targetX) <= moveSpeed && Rand.abs(posY - targetY) <= moveSpeed) {
            if (mode != 2 && mode != 3 && mode != 4) {
                targetX = posX;
                targetY = posY;
                velX = 0;
                velY = 0;
                mode = 0;
            }
            return;
        }
        stepToTarget();
    }

    public void onPlace(byte type, int x, int y) {}

    /**
     * Trade states 2 and 3 block trading.
     */
    public final boolean canTrade() {
        if (tradeState != 2 && tradeState != 3) {
            return true;
        }
        return false;
    }

    public int getIconId() {
        return -1;
    }

    /**
     * Rounds the width up to an even number: a name 41 pixels wide gives 49 and then 50, so
     * halfWidth is 56 and is raised to 74.
     */
    public final void updateNameWidth() {
        nameWidth = Fonts.fontName.getWidth(name) + 8;
        nameWidth += nameWidth % 2;
        halfWidth = nameWidth + 6;
        if (halfWidth < 74) {
            halfWidth = 74;
        }
    }

    /**
     * The fighter moves as a rider on map type 4, while mountState is set, on the character list,
     * or on map types 5 and 8 unless groundMode is set.
     */
    private boolean usesMount() {
        if (GameData.mapType != 4 && mountState == 0 && Game.currentScreen != Game.listCharScreen
                && (GameData.groundMode || GameData.mapType != 5 && GameData.mapType != 8)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a local hit: one target entry for this fighter at its current hp and a packet with id
     * -1 holding the effect, passed to onAttacked so subclasses show it the same way as a server
     * hit.
     */
    public void showHitEffect(byte type, short effectId, short value) {
        ObjectList targets = new ObjectList();
        SpawnEntry point;
        (point = new SpawnEntry(charId, sideType)).set(0, hp, 0);
        targets.addElement(point);
        Packet packet;
        (packet = new Packet((short) -1, effectId)).addEffect(type, effectId, value);
        onAttacked(packet, targets);
    }

    /**
     * Unlike findChar, searches from the oldest entry and also returns fighters that are off the
     * map.
     */
    public static Fighter findByTemplate(short templateId) {
        for (int i = 0; i < GameScreen.vecPlayers.size(); i++) {
            Fighter fighter;
            if ((fighter = (Fighter) GameScreen.vecPlayers.elementAt(i)).sideType == 10 && fighter.templateId == templateId) {
                return fighter;
            }
        }
        return null;
    }

    /**
     * Places the fighter and clears any walk, jump and animation progress.
     */
    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        targetX = x;
        targetY = y;
        jumpHeight = 0;
        mode = 0;
        frameIndex = 0;
    }

    public final void loadSpawn() {
        ParticleEffect point;
        if ((point = GameScreen.findPendingMove(charId, sideType)) != null) {
            spawnX = point.x;
            spawnY = point.y;
        }
    }

    /**
     * A pending spawn point more than 48 pixels away moves the fighter there with effect 56; the
     * point is cleared either way.
     */
    public final void snapToSpawn() {
        if (spawnX >= 0 && spawnY >= 0) {
            if (distance(posX, posY, spawnX, spawnY) > 48) {
                GameScreen.addSkillEffect((short) 56, 0, posX, posY, charId, sideType, (byte) dir, this);
                targetX = spawnX;
                targetY = spawnY;
                posX = spawnX;
                posY = spawnY;
            }
            spawnX = -1;
            spawnY = -1;
        }
    }

    /**
     * The effect added always has id 3 and replaces earlier id-3 effects; effectId is not read.
     */
    public final void setStatusEffect(short effectId, int duration) {
        for (int i = 0; i < hitEffects.size(); i++) {
            HitEffect effect;
            if ((effect = (HitEffect) hitEffects.elementAt(i)) != null && effect.id == 3) {
                hitEffects.removeElementAt(i);
            }
        }
        HitEffect effect = new HitEffect((short) 3, duration);
        hitEffects.addElement(effect);
    }

    /**
     * One hit effect per id: an existing one is removed before the new one is added.
     */
    public final void addStatusEffect(short effectId, int duration, byte type, byte kind) {
        for (int i = 0; i < hitEffects.size(); i++) {
            HitEffect effect;
            if ((effect = (HitEffect) hitEffects.elementAt(i)) != null && effect.id == effectId) {
                hitEffects.removeElementAt(i);
            }
        }
        HitEffect effect = new HitEffect(effectId, duration, type, kind);
        hitEffects.addElement(effect);
    }

    public final void removeStatusEffect(short effectId) {
        for (int i = 0; i < hitEffects.size(); i++) {
            HitEffect effect;
            if ((effect = (HitEffect) hitEffects.elementAt(i)) != null && effect.id == effectId) {
                hitEffects.removeElementAt(i);
            }
        }
    }

    public void onSkill(short skillId, short targetId, byte type) {}

    public void onRemoved() {}

    public void onIdleTimeout() {}

    public void onSelect() {}

    public void onEvent(Trigger trigger) {}

    /**
     * Only -1 or ids of 300 and up change the base effect; the effect is reloaded either way, and
     * the body's built-in effect still wins over the base.
     */
    public final void setBodyEffect(short fxId) {
        if (fxId == -1 || fxId >= 300) {
            this.baseBodyFx = fxId;
        }
        bodyFxFrames = 0;
        short id;
        if ((id = bodyEffectId()) != -1) {
            bodyFx = ResourceCache.load(id, ResourceCache.TYPE_EFFECT, (short) 23000);
        }
    }

    /**
     * Same rule as setBodyEffect; legs have no built-in effects, so the base is used directly.
     */
    public final void setLegEffect(short fxId) {
        if (fxId == -1 || fxId >= 300) {
            baseLegFx = fxId;
        }
        legFxFrames = 0;
        short id;
        if ((id = baseLegFx) != -1) {
            legFx = ResourceCache.load(id, ResourceCache.TYPE_EFFECT, (short) 23000);
        }
    }

    /**
     * Same rule for the alternate weapon effect.
     */
    public final void setAltEffect(short fxId) {
        if (fxId == -1 || fxId >= 300) {
            this.shieldFx = fxId;
        }
        altFxFrames = 0;
        short id;
        if ((id = shieldFx) != -1) {
            altFx = ResourceCache.load(id, ResourceCache.TYPE_EFFECT, (short) 23000);
        }
    }

    public boolean isSpecial() {
        return false;
    }

    // spreads effects with id 15 apart when more than one is active
    private void arrangeEffects() {
        if (effects.size() == 0) {
            return;
        }
        ObjectList matching = new ObjectList();
        for (int i = 0; i < effects.size(); i++) {
            Effect effect;
            if ((effect = (Effect) effects.elementAt(i)).id == 15) {
                matching.addElement(effect);
            }
        }
        // The first two id-15 effects move 7 pixels to each side, and any further ones keep their
        // offsets; a single one is centred.
        if (matching.size() >= 2) {
            ((Effect) matching.elementAt(0)).setOffsetX(-7);
            ((Effect) matching.elementAt(1)).setOffsetX(7);
            return;
        }
        if (matching.size() > 0) {
            ((Effect) matching.elementAt(0)).setOffsetX(0);
        }
    }

    /**
     * Releases the static tables and images; cinitclone must run again before any fighter is
     * drawn.
     */
    public static void clears() {
        staticNames = null;
        staticCount = 0;
        cachedSprite = null;
        shadowImage2 = null;
        shadowImage3 = null;
        offsets = null;
        partOffsets = null;
        classOffsets = null;
        weaponSprites = null;
        loadState = 0;
        overlayBodyIds = null;
        glowHeadIds = null;
        specialAltWeaponIds = null;
        previewSlots = null;
        tallBodyIds = null;
    }

    /** Uses the player's hotbar slot on this character: it becomes the target and the slot is cast. */
    public void requestSkill(int slot) {
        GameScreen.focusChar = this;
        GameScreen.player.castSlot(slot);
    }

    /** The y that GameScreen sorts the drawing order by (Rand.sortByY). */
    public int sortY;

    /**
     * refreshBody recomputes height, offsets and effects for the new body.
     */
    public final void setBody(short id) {
        bodyId = id;
        refreshBody();
    }

    /** State 1 is the caster's pose while a buff of skillId is cast on others. */
    public final void setState(byte state, short skillId, short value) {
        this.skillId = skillId;
        if (state == 1 && mode != 4) {
            mode = 2;
            frameIndex = 0;
        }
    }

    /**
     * Only stores the target; nothing in this class reads it.
     */
    public final void setTarget(Fighter target) {
        followTarget = target;
    }

    public final boolean isUntargetable() {
        return hiding || offMap;
    }

    public final boolean isOwned() {
        return ownerId > 0;
    }

    public final boolean isMortal() {
        return maxHp > 0;
    }

    /** A hit that does not come from a skill: the hurt pose, unless dead. */
    public final void applyHit() {
        if (mode != 4) {
            mode = 3;
            frameIndex = 0;
        }
    }

    /**
     * Sets a walk towards a point; the next movement update applies it.
     */
    public final void walkTo(byte direction, int x, int y) {
        dir = direction;
        targetX = x;
        targetY = y;
        mode = 1;
    }

    public final void setFrameCount(byte count) {
        frameSpeed = count;
    }

    public final void setFaction(byte faction) {
        sideType = faction;
    }

    public final void setExpGain(short value) {
        xpGain = value;
    }

    public final void setSkillExp(short value) {
        skillXp = value;
    }

    public final void setGuildId(short value) {
        guildId = value;
    }

    public final void setClass(short value) {
        classId = (byte) value;
    }

    public final void setRank(short value) {
        rankType = (byte) value;
    }

    public final void setSlots(short[] slots) {
        extraIds = slots;
    }

    public final void setTileX(short value) {
        tileX = value;
    }

    public final void setTileY(short value) {
        tileY = value;
    }

    /** A spawned object known already takes the new type, model and offset. */
    public final void applySpawn(short type, short model, byte offset) {
        kind = (byte) type;
        templateId = model;
        bodyOffset = offset;
    }

    /** Only the third group (2) wears the crown. */
    public final void updateCrownStatus() {
        crownStatus = (byte) (group == 2 ? 1 : 0);
    }

    /** An item lying at this node, kept with its amount. */
    public final void addItem(short itemId, int quantity, byte dir, byte extra) {
        nodeItems.addElement(new Actor(extra, itemId, (short) 0, (short) quantity, (byte) 0, (byte) 0));
    }

    /** Takes count items from the node, the oldest first. */
    public final void removeItem(short count) {
        for (int i = 0; i < count && nodeItems.size() > 0; i++) {
            nodeItems.removeElementAt(0);
        }
    }

    public final void paintFocus(Graphics g, int frame, int style) {
        drawTargetArrow(g, frame);
    }

    /**
     * The panel's bar column starts at its left edge and moves down with the HUD offset.
     */
    public final void paintInfo(Graphics g) {
        drawInfoPanel(g, Layout.screenWidth - halfWidth - 4, 3 + GameScreen.hudOffsetY);
    }

    public final void paintChat(Graphics g, byte offset) {
        if (bubble != null) {
            bubble.paint(g);
        }
    }

    /**
     * Asks the server for this fighter's details by name.
     */
    public final void showInfo() {
        ClientState.getInstance().requestPlayerInfo(name);
    }
}
