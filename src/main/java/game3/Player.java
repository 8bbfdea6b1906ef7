/*
 * Drives the locally controlled actor. Static fields hold session-wide state: inventory and chest
 * lists, two rows of six skill slots, quests, party, a cooldown map and auto-play settings.
 * Instance fields hold movement, lane-run and targeting state. Each frame update() applies status
 * effects, follows a packed tile path, handles death and revive requests, and reports position
 * through Battle; it then runs auto-play (potions, target search, rotating skill casts, item
 * pickup), ticks cooldowns, eases the shown experience and advances a return-to-spot phase
 * machine. handleInput turns keys into velocity, slot casts and menus, and casts flow through
 * useSlotItem and useItem into an Action. cinitclone fills the statics at class load and clears()
 * nulls them, so cinitclone must run again before the lists are read.
 */
package game3;

import java.util.Enumeration;

/**
 * Static fields are shared by the whole session and read through the class. Instance fields belong
 * to this actor only.
 */
public final class Player extends Creature {
    /**
     * Gate for movement input and position packets. update() sets it on the first frame without a
     * path, recording that spot as the last sent position. clears() resets it to false.
     */
    public static boolean initialized;
    /**
     * When true, slot keys are recorded into ghostInput and sent as ghost keys instead of being
     * used. Auto-play is skipped, the level text is hidden and updateSprite pins the frame to 0.
     */
    public static boolean disabled;
    /**
     * 0 turns automatic attacking off; 1 or more turns it on, and 2 limits each round to a single
     * slot. setCommandState writes either defaultMode or 0 here.
     */
    public static byte autoTargetMode;
    /**
     * Which row of slots2 the slot keys and the auto-attack rotation read from.
     */
    public static byte slotRow;
    /**
     * When 1, update() tries the AutoSkills entries every fifth frame.
     */
    public static byte autoPickMode;
    /**
     * The value setCommandState(true) copies into autoTargetMode. cinitclone sets it to 1 and
     * clears() sets it to 0.
     */
    public static byte defaultMode;
    /**
     * Nonzero makes a dead actor request a revive from Battle, paced by healTimer.
     */
    public static byte autoMode;
    public static byte pendingMode;
    /**
     * Counts findNearestEnemy calls that found nothing in a row; a successful search resets it to
     * 0.
     */
    private int idleCount = 0;
    /**
     * Pixel radius for automatic targeting, target cycling and pickups. updateAuto only drops a
     * target once it is beyond attackRange + 60, and findNearestEnemy searches out to one and a
     * half times this value.
     */
    public static int attackRange;
    public static int pickupRange;
    public static int autoUseSkill;
    public static int lastAction;
    public static ObjectList inventory2;
    public static ObjectList chest;
    public static ObjectList clanInventory;
    public static ObjectList maxLevelAttributes;
    /**
     * Ids that isAttackable lets a pkMode 1 actor attack. It is replaced on the next update() from
     * pendingAllyIds.
     */
    public static short[] allyIds;
    /**
     * Staging array: update() copies it element by element into a new allyIds and then sets it to
     * null, so each staged list is applied once.
     */
    public static short[] pendingAllyIds;
    public static byte[] buffTimers;
    public static byte[] buffLevels;
    /**
     * Two rows of six TileCell; each cell holds either an item or a skill command. The constructor
     * rebuilds this static grid, so every new Player replaces the shared slots.
     */
    public static TileCell[][] slots2;
    /**
     * Six touch-mode cells rebuilt by refreshQuickSlots from the learned kind-2 skills; empty
     * positions stay null.
     */
    public static TileCell[] quickSlots;
    /**
     * Map from string keys to Variable cooldowns. update() ticks each entry down by the time
     * elapsed since its startTime.
     */
    public static AttributeMap attributeMap;
    public static Slot[] skillBars;
    public static short[] lastSkillIds;
    public static ObjectList skillList;
    public static ObjectList quests;
    /**
     * Slot keys pressed while disabled; isBodyPart keeps only the latest four.
     */
    public static ObjectList ghostInput;
    public static ObjectList uniforms;
    public static byte tier;
    public static byte maxTier;
    public static byte tierCap;
    public static String name;
    /**
     * Log text grown by the return-to-spot phase machine and shown whole in the message box each
     * time it grows.
     */
    public static String chatLog;
    public static boolean hasWarp;
    public static short warpCount;
    public static short lastWarpId;
    public static Quest currentQuest;
    public static ItemCache[] equipped;
    /**
     * Index into Actor.patrolPoints of the point checkAutoAttack last walked to; a new pick tries
     * to differ from it.
     */
    public static int nextSlot;
    /**
     * Once inventory2 holds this many entries, the pickup check sets wantsToLeave.
     */
    public static int maxInventory;
    public static int maxParty;
    public static int lastTarget;
    public static int lastMapId;
    public static short statA;
    public static short statB;
    public static short statC;
    public static short statD;
    public static short statE;
    public static short statF;
    public static ObjectList party;
    public static ObjectList friendList;
    public static ObjectList events;
    /**
     * Becomes true once warmupTicks passes 60, that is on the 61st update() call.
     */
    private static boolean warmedUp;
    private static int warmupTicks;
    public static int[][] slotLevels;
    public static String[] slotNames;
    /**
     * Despite the name, this gates automatic potion drinking in update(): the hp potion when
     * canUseSkill(1) holds and the mp potion when canUseSkill(2) holds.
     */
    public static boolean autoAttackOn;
    /**
     * Gates the inventory-full check and the automatic pickup requests in update().
     */
    public static boolean autoPickOn;
    /**
     * Anchor of auto-play, together with targetY2. setCommandState(true) records the actor's
     * position here, the chase logic walks back when the actor strays from it, and the phase
     * machine paths to it. A value of 0 counts as "no anchor".
     */
    public static int targetX2;
    public static int targetY2;
    /**
     * True while auto-play is walking back to the anchor. While it holds, target search and
     * casting are skipped.
     */
    private static boolean chasing;
    /**
     * Base distance in pixels from the anchor before auto-play starts walking back; the thresholds
     * used are this value, +100 and +200.
     */
    private static int chaseDistance;
    public static short bonusA;
    public static short bonusB;
    /**
     * Sum of bonusA and bonusB, kept by updateEquipState. setCooldown uses it as a per-mille cut
     * to cooldowns.
     */
    private static short bonusTotal;
    /**
     * Frames left before the next automatic revive request while dead with autoMode set.
     */
    private static short healTimer;
    /**
     * Per-mille surcharge added to mp costs by scaledCost; a negative value lowers costs.
     */
    public static short levelBonus;
    /**
     * Mirror of the first party member's look, built by updateTransport and drawn around this
     * actor in drawPlayer. While it is non-null the actor's shadow is not drawn.
     */
    public static Drop drop;
    /**
     * In lane mode, the lane (0 to 3) the actor is steering toward. updateMovement compares it
     * with hasActiveBuff, the lane it is in now.
     */
    public int moveDir2;
    /**
     * In lane mode, the lane the actor currently sits in. When moveDir2 differs, a six-frame slide
     * starts and this field takes the new value at once.
     */
    public int hasActiveBuff;
    /**
     * Frames left in a lane-change slide. When it reaches 0, posY snaps to the exact lane line.
     */
    private int moveTimer;
    /**
     * Frames after a lane change during which the random 1-in-120 lane switch is held back.
     */
    private int idleCooldown;
    /**
     * Frames spent with patrolIndex2 at 2; after 100, or once no obstacles remain, the run moves
     * to its exit stage.
     */
    public int idleTicks2;
    /**
     * Lane behaviour: 0 and 2 dodge obstacles ahead, 1 stops and backs off at the first close
     * obstacle. Random lane switching only happens at 0.
     */
    public int aiState;
    /**
     * Set when an obstacle is ahead in the current lane. The next updateMovement moves to an
     * adjacent lane and clears it.
     */
    public static boolean turnRequested;
    /**
     * Lane-run stage. 0 runs; 1 backs off after an obstacle and sends result 1 once off screen,
     * then becomes 11; 2 waits for obstacles to clear; 12 drives right, then finishes the stage or
     * sends result 2 and becomes 22.
     */
    public static int patrolIndex2;
    /**
     * Transport motion kind: 0, 1 and 3 step toward the destination, and 2 falls with velY rising
     * by one per frame up to 10.
     */
    public int moveState;
    /**
     * Cached hp potion for auto-drinking. It is searched again when it runs out or after 500
     * frames so that newly gained potions are considered.
     */
    public Item2 skillSpriteA;
    /**
     * Cached mp potion; it is refreshed by the same rules as skillSpriteA.
     */
    public Item2 skillSpriteB;
    private int skillRefreshA;
    private int skillRefreshB;
    public static boolean wantsToLeave;
    public boolean hasPath;
    /**
     * Stamp counter for key presses: each newly held direction key takes the next value, and it
     * resets to 0 when no direction key is held.
     */
    private int cycleCount;
    /**
     * Per direction key (0 left, 1 up, 2 right, 3 down), the stamp at which it was first seen
     * held, or -1 when released.
     */
    private int[] keyHold;
    /**
     * Loop offset at which updateAuto's last winning candidate was found. The next scan starts
     * shifted by it, so equal choices rotate.
     */
    private int targetIndex;
    /**
     * Game.now of the last automatic skill cast; automatic casts are spaced more than 1000 ms
     * apart.
     */
    private long lastAttackTime;
    /**
     * Slot from which the next auto-attack round starts looking, so casts rotate through the row.
     */
    public static int attackIndex;
    /**
     * Target of the last kind 1 or 4 cast made through useItem. While it still equals
     * Renderer.target, the drift check that starts chasing is skipped.
     */
    private Actor lockedTarget;
    /**
     * Auto-attack checks spent chasing; after more than 200, chasing is abandoned.
     */
    private int chaseTicks;
    /**
     * Distance from the anchor measured by the last drift check.
     */
    private static int lastDistance;
    /**
     * Experience value shown on screen. update() eases it down toward this.experience instead of
     * jumping.
     */
    public static long gameTime;
    /**
     * Per-frame decrement for gameTime, or 0 when not easing.
     */
    private static long gameTimeStep;
    /**
     * Return-to-spot phase: 0 decides, 1 plans a path, 2 walks, 5 re-enables auto-play every 200
     * frames, and 3, 4 and 6 idle.
     */
    public static byte phase;
    private static int phaseTicks;

    static {
        Static.regClass(21);
        // Fills every static with its starting value as soon as the class loads.
        cinitclone();
    }

    /**
     * Places the actor at the screen centre with 100 hp and mp and a 26 by 52 hit box. It also
     * builds a fresh 2 by 6 grid of empty slot cells.
     */
    public Player() {
        this.moveDir2 = 2;
        this.hasActiveBuff = 2;
        this.moveTimer = 0;
        this.idleCooldown = 0;
        this.idleTicks2 = 0;
        this.aiState = 0;
        this.moveState = 0;
        this.skillRefreshA = 0;
        this.skillRefreshB = 0;
        this.hasPath = false;
        this.cycleCount = 0;
        // No direction key held yet; handleInput depends on -1 meaning "released".
        this.keyHold = new int[]{-1, -1, -1, -1};
        this.targetIndex = 0;
        this.lastAttackTime = 0L;
        this.lockedTarget = null;
        this.chaseTicks = 0;
        this.hitBoxHeight = 52;
        this.hitBoxWidth = 26;
        setSize(7, 7);
        this.posX = Layout.screenWidth / 2;
        this.posY = Layout.screenHeight / 2;
        this.hp = 100;
        this.mp = 100;
        this.maxHp = 100;
        this.maxMp = 100;
        this.spawnFlags = 0;
        this.spawnMode = 0;
        this.state = 0;
        // slots2 and quickSlots are static, so this replaces any grid filled by an earlier
        // instance.
        slots2 = new TileCell[2][];
        quickSlots = new TileCell[6];
        for (int row = 0; row < slots2.length; row++) {
            slots2[row] = new TileCell[6];
            for (int col = 0; col < slots2[row].length; col++) {
                slots2[row][col] = new TileCell();
            }
        }
        this.bodyParts = new short[]{4, 5, 6, 7};
        this.partOffsets = new int[2];
        this.poseIndex = 0;
    }

    /**
     * Resets the statics to defaults: new labelled lists, an attack range of 140, at most 40
     * inventory entries and 10 party members, auto attack and pickup on, and 100 frames between
     * revive requests. Sentinels such as lastTarget and lastWarpId start at -1.
     */
    public static void cinitclone() {
        initialized = true;
        disabled = false;
        autoTargetMode = 0;
        slotRow = 0;
        autoPickMode = 0;
        defaultMode = 1;
        autoMode = 0;
        // -1 marks no pending mode; clears() uses 0 instead.
        pendingMode = -1;
        attackRange = 140;
        autoUseSkill = 10;
        lastAction = 0;
        inventory2 = new ObjectList("Player.vecInventory");
        chest = new ObjectList("Player.vecChest");
        clanInventory = new ObjectList("Player.vecInvenClan");
        maxLevelAttributes = new ObjectList("Player.vecMaxLevelAttri");
        allyIds = new short[5];
        buffTimers = new byte[4];
        buffLevels = new byte[4];
        attributeMap = new AttributeMap();
        skillBars = new Slot[5];
        skillList = new ObjectList("Player.vecListSkill");
        quests = new ObjectList("Player.vecQuest");
        ghostInput = new ObjectList("Player.vecGhostInput");
        uniforms = new ObjectList("Player.vecUniform");
        tier = 0;
        maxTier = 10;
        name = "";
        chatLog = "";
        hasWarp = false;
        warpCount = 0;
        lastWarpId = -1;
        currentQuest = null;
        equipped = new ItemCache[2];
        nextSlot = 0;
        maxInventory = 40;
        maxParty = 10;
        lastTarget = -1;
        lastMapId = -1;
        statA = 0;
        statB = 0;
        statC = 0;
        statD = 0;
        statE = 0;
        statF = 0;
        party = new ObjectList("Player.vecParty");
        friendList = new ObjectList("Player.vecFriendList");
        events = new ObjectList("Player.vecEvent");
        slotLevels = new int[][]{new int[]{0, 2, 3, 4, 10, 11, 14}, new int[7]};
        slotNames = new String[]{"", "", "", "", "", ""};
        autoAttackOn = true;
        autoPickOn = true;
        chasing = false;
        // Drift thresholds derived from this value come to 200, 300 and 400 pixels.
        chaseDistance = 200;
        bonusA = 0;
        bonusB = 0;
        bonusTotal = 0;
        healTimer = 100;
        levelBonus = 0;
        drop = null;
        int[] stepTable = new int[10];
        stepTable[2] = 1;
        stepTable[3] = 1;
        stepTable[4] = 2;
        stepTable[5] = 2;
        stepTable[6] = 2;
        stepTable[7] = 2;
        stepTable[8] = 1;
        stepTable[9] = 1;
        turnRequested = false;
        patrolIndex2 = 0;
        wantsToLeave = false;
        attackIndex = 0;
        lastDistance = 0;
        phase = 0;
        phaseTicks = 0;
    }

    /**
     * Nothing is drawn in screen mode 1. A dead actor (state 4) shows a corpse image, or a ghost
     * sprite when isGhost is set; any other state draws the normal look.
     */
    public final void render(Graphics g) {
        if (Renderer.screenMode == 1) {
            return;
        }
        if (this.state == 4) {
            if (!this.isGhost) {
                g.drawImage(Actor.corpseImage, this.corpseX + 1, this.corpseY, 3);
                drawName(g, this.corpseX, this.corpseY - this.corpseHeight);
            } else {
                if (GameData.mode != 4) {
                    drawShadow(g, this.posX);
                }
                // The ghost row advances every 5 frames. With frameIndex 23 and 4 frames, row = 23
                // / 5 % 4 = 0. The drawn height shrinks by 2 pixels and grows by liftHeight / 10.
                g.drawRegion(BaseHandler.ghostSprite.image, 0, (this.frameIndex / 5 % BaseHandler.ghostSprite.frameCount) * BaseHandler.ghostSprite.frameHeight, BaseHandler.ghostSprite.frameWidth, BaseHandler.ghostSprite.frameHeight - 2 + (this.liftHeight / 10), 0, this.posX - 4, this.posY - this.drawOffsetY, 36);
            }
        } else {
            drawLook(g, 0);
        }
        // The level text is hidden while disabled or when levelTextMode is 1.
        if (!disabled && Renderer.levelTextMode != 1) {
            drawLevelText(g, (byte) 0, 0);
        }
        if (Renderer.showCoordinates) {
            // Debug overlay printing the position as "x - y" just below the actor.
            Region.normalFont.drawString(g, new StringBuffer(String.valueOf(this.posX)).append(" - ").append(this.posY).toString(), this.posX, this.posY + 5, 2);
        }
    }

    /**
     * Draws in layers: spells behind, then the drop's back and middle or the actor's shadow, then
     * the body, spells in front, the other actors, the name, the drop's front, and finally buffs
     * and overlay. A hidden actor skips its own layers but not the drop.
     */
    public final void drawPlayer(Graphics g) {
        drawSpellsBack(g, 0);
        int y = this.posY - this.drawOffsetY;
        if (drop != null) {
            drop.drawBack(g);
            // With a drop and no vertical draw offset, the body is raised by liftHeight / 10 so
            // that it sits on the drop.
            if (this.drawOffsetY == 0) {
                y = this.posY - (this.liftHeight / 10);
            }
            drop.drawMiddle(g);
        } else if (!this.hidden) {
            drawShadow(g, this.posX - this.drawOffsetX);
        }
        if (!this.hidden) {
            drawWithEffects(g, this.posX - this.drawOffsetX, y);
            drawSpellsFront(g);
            int count = Renderer.actors.size();
            // Each other actor copies this actor's facing and is drawn 7 pixels per remaining
            // count to the right. With three actors including this one, the two others land at +21
            // and +14.
            for (int i = Renderer.actors.size() - 1; i >= 0; i--) {
                Actor actor = (Actor) Renderer.actors.get(i);
                if (actor != this) {
                    actor.drawDirection = this.drawDirection;
                    actor.drawAt(g, this.posX - this.drawOffsetX + (count * 7), y);
                    count--;
                }
            }
            drawName(g, this.posX - this.drawOffsetX, y);
        }
        if (drop != null) {
            drop.drawFront(g);
        }
        if (!this.hidden) {
            drawBuffs(g, this.posX - this.drawOffsetX, y);
            drawOverlay(g);
        }
    }

    /**
     * One game tick; the order matters. Status effects freeze motion before move() runs, and death
     * handling comes before path following. Position is reported after movement. Auto-play runs
     * after updateAuto has refreshed the target, and the base update runs last.
     */
    public final void update() {
        if (this.teleportState != 0) {
            updateTeleport();
        }
        updateStatus();
        // While a stopping status is on (effect 1 or 8, or a status flag of kind 1), motion and
        // paths are cancelled. An unfinished action is stopped and frozen for 150 frames, and it
        // shakes for 20 frames only if it was not already frozen.
        if (hasAnyBuff()) {
            this.velX = 0;
            this.velY = 0;
            if (this.state == 1) {
                this.state = 0;
            }
            if (this.currentAction != null) {
                if (this.currentAction.finished) {
                    this.currentAction = null;
                } else {
                    this.currentAction.stop();
                    if (this.freezeTimer <= 0) {
                        this.shakeTimer = 20;
                    }
                    this.freezeTimer = 150;
                }
            }
            if (this.path != null) {
                this.path = null;
            }
            // Effect 1 also forces the facing back to savedDirection each frame.
            if (hasBuff((short) 1)) {
                this.moveDirection = this.savedDirection;
            }
        }
        updateTimers();
        // State 2 and forced moves are excluded here; forced moves are stepped further down
        // instead.
        if (this.state != 2 && !this.forcedMove) {
            move(true);
        }
        if (GameData.mode == 3) {
            checkAutoAttack();
        }
        // Until state becomes 4, each dead frame clears interaction, action and path, turns
        // auto-attack off, empties the timed items and counts deathTicks. onDeath is called on
        // every such frame from the 40th on.
        if (this.hp <= 0) {
            this.hp = 0;
            this.mp = 0;
            if (this.state != 4) {
                if (this.interactTarget != null) {
                    this.interactTarget = null;
                }
                if (this.currentAction != null) {
                    this.currentAction.finished = true;
                }
                if (this.path != null) {
                    this.path = null;
                }
                setCommandState(false);
                Menus.timedItems.clear();
                syncMode();
                this.deathTicks += 1L;
                if (this.deathTicks >= 40L) {
                    onDeath((Actor) null);
                }
            }
            if (autoMode != 0) {
                // healTimer starts at 100 and counts down, so the first revive request goes out on
                // the 101st dead frame and then every 101 frames.
                if (healTimer <= 0) {
                    Battle.getInstance().requestRevive((byte) 1);
                    healTimer = 100;
                } else {
                    healTimer--;
                }
            }
        }
        if (this.path != null) {
            // The next step is loaded only once the actor is within speed of the current
            // destination on both axes. Once pathIndex passes the last entry, the path and its
            // deltas are cleared.
            if (MathUtil.abs(this.posX - this.destX) <= this.speed && MathUtil.abs(this.posY - this.destY) <= this.speed) {
                if (this.pathIndex > this.path.length - 1) {
                    this.pathIndex = 0;
                    this.path = null;
                    this.pathDeltaX = 0;
                    this.pathDeltaY = 0;
                } else {
                    // each path step packs the tile column in the high byte and the row in the low byte
                    byte tileX = (byte) (this.path[this.pathIndex] >> 8);
                    byte tileY = (byte) this.path[this.pathIndex];
                    // Destinations are tile centres. With tileSize 24, tile (3, 5) gives (84,
                    // 132). The byte casts above keep each coordinate within -128 to 127.
                    this.destX = (tileX * GameData.tileSize) + (GameData.tileSize / 2);
                    this.destY = (tileY * GameData.tileSize) + (GameData.tileSize / 2);
                    this.pathIndex++;
                }
            }
            moveAlongPath();
        } else if (!initialized) {
            initialized = true;
            this.lastSentX = this.posX;
            this.lastSentY = this.posY;
        }
        // Position is reported after 50 pixels of movement, more than 20 idle frames or
        // combatTimer reaching 0. Setting those markers to -1 lets each fire once until
        // handleInput or a new combat timer resets it. lastSent is updated even when the send
        // itself is suppressed.
        if (Actor.distance(this.lastSentX, this.lastSentY, this.posX, this.posY) >= 50 || this.idleTicks > 20 || this.combatTimer == 0) {
            this.lastSentX = this.posX;
            this.lastSentY = this.posY;
            if (this.idleTicks > 20) {
                this.idleTicks = -1;
            }
            if (this.combatTimer == 0) {
                this.combatTimer = -1;
            }
            if (initialized && !hasAnyBuff() && GameData.mode != 3 && this.teleportState == 0) {
                Battle.getInstance().sendPosition((short) this.posX, (short) this.posY);
            }
        }
        if (pendingAllyIds != null) {
            allyIds = new short[pendingAllyIds.length];
            for (int i = 0; i < pendingAllyIds.length; i++) {
                allyIds[i] = pendingAllyIds[i];
            }
            pendingAllyIds = null;
        }
        // In mode 4, every 20 frames, when this actor's mount carries its own id, overlapping
        // standing mounts of other actors are separated. One that moved at least 48 pixels since
        // its last spot gets a random spot 24 to 48 pixels right and down; the fourth try is kept
        // even if blocked. Otherwise it is sent back to its previous spot.
        if (GameData.mode == 4 && this.mount != null && this.mount.id == this.id && Game.frame % 20 == 0) {
            this.mount.setMotion(0, 0);
            for (int i = 0; i < Renderer.actors.size(); i++) {
                Actor other = (Actor) Renderer.actors.get(i);
                if (other != this && other.mount != null && other.mount.id == other.id && other.velX == 0 && other.velY == 0) {
                    other.mount.setMotion(0, 0);
                    if (MathUtil.intersects(this.mount, other.mount)) {
                        if (MathUtil.abs(other.prevX - other.posX) >= 48 || MathUtil.abs(other.prevY - other.posY) >= 48) {
                            int freeX = 0;
                            int freeY = 0;
                            for (int attempt = 0; attempt < 4; attempt++) {
                                freeX = other.posX + MathUtil.randomBetween(24, 48);
                                freeY = other.posY + MathUtil.randomBetween(24, 48);
                                if (!GameData.isBlocked(Game.map.tileAt(freeX, freeY))) {
                                    break;
                                }
                            }
                            other.destX = freeX;
                            other.destY = freeY;
                            other.prevX = other.posX;
                            other.prevY = other.posY;
                        } else {
                            other.destX = other.prevX;
                            other.destY = other.prevY;
                            other.prevX = other.posX;
                            other.prevY = other.posY;
                        }
                    }
                }
            }
        }
        updateAuto(false);
        syncMode();
        // Age counters for the cached potions; 500 or more forces a new search.
        this.skillRefreshA++;
        this.skillRefreshB++;
        autoPlay:
        {
            // A dead or disabled actor turns auto-attack off instead (else branch below).
            if (!(this.state == 4 || this.hp <= 0 || disabled)) {
                if (autoAttackOn) {
                    if (canUseSkill((byte) 1)) {
                        // A potion is looked up again when none is cached, the cached one is used
                        // up, or the cache is 500 or more frames old.
                        if (this.skillSpriteA == null || this.skillSpriteA.quantity <= 0 || this.skillRefreshA >= 500) {
                            this.skillSpriteA = findBestPotion((byte) 1);
                            this.skillRefreshA = 0;
                        }
                        if (this.skillSpriteA != null && this.skillSpriteA.quantity > 0) {
                            this.skillSpriteA.use();
                        }
                    }
                    if (canUseSkill((byte) 2)) {
                        if (this.skillSpriteB == null || this.skillSpriteB.quantity <= 0 || this.skillRefreshB >= 500) {
                            this.skillSpriteB = findBestPotion((byte) 2);
                            this.skillRefreshB = 0;
                        }
                        if (this.skillSpriteB != null && this.skillSpriteB.quantity > 0) {
                            this.skillSpriteB.use();
                        }
                    }
                }
                // Automatic attacking needs mode 1 or 2, a state other than 2 and the menu switch
                // on. Mode 2 restricts each round to one slot.
                if (autoTargetMode >= 1 && this.state != 2 && Menus.autoFightEnabled) {
                    boolean singleSlot = autoTargetMode == 2;
                    autoAttack:
                    {
                        // Attacking is checked every fifth frame, only if more than a second has
                        // passed since the last automatic cast and no action is running.
                        if (Game.frame % 5 == 0 && Game.now - this.lastAttackTime > 1000L && this.currentAction == null) {
                            if (chasing) {
                                // Chasing ends within two tiles of the anchor. The walk is planned
                                // only when idle with no path, and paths longer than 80 steps are
                                // dropped so that the check repeats later.
                                if (Actor.distance(this.posX, this.posY, targetX2, targetY2) <= (GameData.tileSize << 1)) {
                                    chasing = false;
                                }
                                if (this.path == null && this.state == 0) {
                                    // Resetting the destination to the current spot makes update()
                                    // load the first path step immediately.
                                    Renderer.player.destX = Renderer.player.posX;
                                    Renderer.player.destY = Renderer.player.posY;
                                    this.path = Game.map.findPath(targetX2 / GameData.tileSize, targetY2 / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 80, this);
                                    if (this.path != null && this.path.length > 80) {
                                        this.path = null;
                                    }
                                }
                            } else if (this.lockedTarget == null || Renderer.target == null || this.lockedTarget != Renderer.target) {
                                // drifted too far from the auto-play spot: walk back
                                if ((lastDistance = Actor.distance(this.posX, this.posY, targetX2, targetY2)) <= chaseDistance + 200) {
                                    // With chaseDistance 200: past 400 pixels the walk back always
                                    // starts. Between 301 and 400 it starts unless the target has
                                    // been hit and is at or below 10% hp. Between 201 and 300 it
                                    // starts unless a hit target is at or below 95% hp.
                                    if (lastDistance > chaseDistance + 100 && (Renderer.target == null || Renderer.target.hp > Renderer.target.maxHp / 10 || Renderer.target.hitCount == 0)) {
                                        chasing = true;
                                    } else if (lastDistance > chaseDistance && (Renderer.target == null || Renderer.target.hp > Renderer.target.maxHp - (Renderer.target.maxHp / 20) || Renderer.target.hitCount == 0)) {
                                        chasing = true;
                                    }
                                } else {
                                    chasing = true;
                                }
                            }
                            if (!chasing) {
                                this.chaseTicks = 0;
                                Actor target;
                                // A type-0 target is kept only while isAttackable allows it;
                                // otherwise automatic attacking switches off. Other targets must
                                // be type 1; when the current one is unsuitable, the nearest
                                // type-1 actor is chosen, marked with effect 24 and locked.
                                if ((target = Renderer.target) != null && target.actorType == 0 && (this.lockedTarget == null || this.lockedTarget.actorType == 0)) {
                                    if (!isAttackable(target)) {
                                        autoTargetMode = 0;
                                        break autoAttack;
                                    }
                                } else {
                                    if (target == null || target.isHidden() || target.actorType != 1 || target.isGhost || target.hp <= 0) {
                                        findNearestEnemy();
                                        if (Renderer.target != null) {
                                            if (Renderer.target.actorType != 1) {
                                                break autoAttack;
                                            }
                                            Renderer.spawnEffect((short) 24, 0, Renderer.target.posX, Renderer.target.posY, Renderer.target.id, Renderer.target.actorType, (byte) 0, null);
                                            Menus.targetLocked = true;
                                        }
                                    }
                                    Actor current;
                                    if ((current = Renderer.target) == null || current.actorType != 1) {
                                        break autoAttack;
                                    }
                                }
                                // Tries the six slots of the current row, starting at attackIndex.
                                // It casts the first whose cooldown is ready, whose skill is not
                                // kind 2 and whose scaled mp cost fits. With attackIndex 4 it
                                // checks 4, 5, 0, 1, 2, 3; a cast at 5 sets attackIndex to 6, so
                                // the next round starts at 0.
                                int length = slots2[0].length;
                                for (int i = 0; i < length; i++) {
                                    int slot = (i + attackIndex) % length;
                                    // In single-slot mode only slot attackIndex % 6 is tried, and
                                    // attackIndex then becomes 2, so later rounds use slot 2.
                                    if (singleSlot) {
                                        slot = attackIndex % length;
                                        attackIndex = 2;
                                    }
                                    TileCell cell;
                                    Item skill;
                                    if ((cell = slots2[slotRow][slot]).command != null && Variable.get(cell.command.cooldownId).isReady() && (skill = Item.get(cell.command.skillId)) != null && skill.kind != 2 && scaledCost(skill.mpCost) <= this.mp) {
                                        // The cast goes through the target's useSkillOn with the
                                        // slot index.
                                        Renderer.target.useSkillOn(slot);
                                        this.lastAttackTime = Game.now;
                                        if (!singleSlot) {
                                            attackIndex = slot + 1;
                                        }
                                        break;
                                    }
                                    if (singleSlot) {
                                        break;
                                    }
                                }
                            } else {
                                // Counts checks spent chasing; past 200 the walk back is abandoned
                                // even if the anchor was not reached.
                                this.chaseTicks++;
                                if (this.chaseTicks > 200) {
                                    chasing = false;
                                }
                            }
                        }
                    }
                    if (autoPickMode == 1 && AutoSkills.entries != null && Game.frame % 5 == 1) {
                        // cast the first enabled auto skill that is ready and affordable
                        Item skill;
                        // The conditions short-circuit, so useItem runs only for entries that are
                        // enabled, exist, are affordable and are ready. A false result from
                        // useItem moves the loop on to the next entry.
                        for (int i = 0; i < AutoSkills.entries.length && (AutoSkills.entries[i][1] != 1
                                || (skill = Item.get(AutoSkills.entries[i][0])) == null || scaledCost(skill.mpCost) > this.mp
                                || !Variable.get(skill.cooldownId).isReady() || !useItem(skill)); i++) {
                        }
                    }
                }
                if (autoPickOn) {
                    // Every 200 frames: if the inventory was already marked full, a message is
                    // shown and the rest of auto-play is skipped for this frame. Otherwise the
                    // actor is marked full once the inventory holds maxInventory entries.
                    if (Game.frame % 200 == 0) {
                        if (wantsToLeave) {
                            Menus.showMessage(Strings.inventoryFull, Region.alertFont);
                            break autoPlay;
                        }
                        int count = inventory2.size();
                        if (count >= maxInventory) {
                            wantsToLeave = true;
                        }
                    }
                    for (int i = 0; i < Renderer.actors.size(); i++) {
                        Actor other;
                        // Each loose actor not yet requested is filtered. Types 5 and 7 always
                        // pass. Type 4 with subtype 5 passes when settings[2] is 0. Other type 4
                        // passes by settings[1]: 0 all, 1 subtype 6, 2 subtype 4, 3 none. Type 3
                        // passes while not full, by settings[0]: 0 all, 3 none, otherwise subtypes
                        // above the setting.
                        if ((other = (Actor) Renderer.actors.get(i)) != null && !other.pickRequested && other.holder == null) {
                            boolean eligible = false;
                            if (other.actorType == 5 || other.actorType == 7) {
                                eligible = true;
                            } else if (other.actorType == 4 || other.actorType == 3) {
                                boolean allowed = false;
                                if (other.actorType == 4) {
                                    if (other.subType == 5) {
                                        allowed = PickupFilter.settings[2] == 0;
                                    } else if (PickupFilter.settings[1] != 3) {
                                        if (PickupFilter.settings[1] == 0) {
                                            allowed = true;
                                        } else if (other.subType == 4 && PickupFilter.settings[1] == 2) {
                                            allowed = true;
                                        } else if (other.subType == 6 && PickupFilter.settings[1] == 1) {
                                            allowed = true;
                                        }
                                    }
                                } else if (other.actorType == 3 && !wantsToLeave && PickupFilter.settings[0] != 3) {
                                    if (PickupFilter.settings[0] == 0) {
                                        allowed = true;
                                    } else if (other.subType > PickupFilter.settings[0]) {
                                        allowed = true;
                                    }
                                }
                                if (allowed) {
                                    eligible = true;
                                }
                            }
                            // pickRequested makes sure each actor is requested only once, even
                            // while the reply is pending.
                            if (eligible && Actor.distance(this.posX, this.posY, other.posX, other.posY) < attackRange) {
                                Battle.getInstance().requestPickup(other.id, other.actorType);
                                other.pickRequested = true;
                            }
                        }
                    }
                }
            } else {
                setCommandState(false);
            }
        }
        // A forced move walks straight toward the destination, ignoring any path, and ends once
        // within speed on both axes (strict less-than).
        if (this.forcedMove) {
            stepTowardDestination();
            if (this.path != null) {
                this.path = null;
            }
            if (MathUtil.abs(this.posX - this.destX) < this.speed && MathUtil.abs(this.posY - this.destY) < this.speed) {
                this.forcedMove = false;
            }
        } else if (this.path == null && this.currentAction != null) {
            if (this.currentAction.finished) {
                this.currentAction = null;
            } else {
                this.currentAction.step();
            }
        }
        Enumeration enumeration = attributeMap.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            Variable cooldown;
            // Each timer loses the real time elapsed since its startTime. Updates stop once
            // remaining is -150 or lower: with 100 left and 300 ms elapsed it becomes -200 and
            // then stays.
            if ((cooldown = (Variable) attributeMap.get(key)).remaining > -150) {
                cooldown.remaining = (int) (cooldown.remaining - (Game.now - cooldown.startTime));
                cooldown.startTime = Game.now;
            }
        }
        if (!warmedUp && ++warmupTicks > 60) {
            warmedUp = true;
            warmupTicks = 0;
        }
        if (Renderer.actionPending && this.state != 2) {
            Renderer.actionPending = false;
        }
        // While the shown value is above the real experience, the flash restarts each frame. The
        // step is one tenth of the gap with a minimum of 100, and it is fixed on the first frame.
        // From 5000 down to 3000 the step is 200, so the value reaches 3000 ten frames later and
        // snaps.
        if (gameTime > this.experience) {
            Menus.expFlashTimer = 60;
            Menus.expFlashFrame = 0;
            if (gameTimeStep == 0L) {
                if ((gameTimeStep = (gameTime - this.experience) / 10L) < 100L) {
                    gameTimeStep = 100L;
                }
            } else if ((gameTime -= gameTimeStep) <= this.experience) {
                gameTime = this.experience;
                gameTimeStep = 0L;
            }
        } else {
            gameTime = this.experience;
            gameTimeStep = 0L;
        }
        // Return-to-spot machine. Phase 0 goes to 4 in a safe zone or without an anchor and to 1
        // otherwise. Phase 1 plans a path of up to 200 steps to the anchor. Phase 2 waits for the
        // path to end, then picks an enemy, re-enables auto-play, logs and shows a message.
        if (phase != 4 && phase != 3 && phase != 6) {
            if (phase == 0) {
                phaseTicks = 0;
                if (!Game.map.isSafeZone()) {
                    if (targetX2 == 0 || targetY2 == 0) {
                        phase = 4;
                    } else {
                        phase = 1;
                    }
                } else {
                    phase = 4;
                }
            } else if (phase == 1) {
                // Resetting the destination to the current spot lets update() take the first path
                // step at once.
                Renderer.player.destX = Renderer.player.posX;
                Renderer.player.destY = Renderer.player.posY;
                this.path = Game.map.findPath(targetX2 / GameData.tileSize, targetY2 / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 200, this);
                phase = 2;
            } else if (phase == 2) {
                if (this.path == null) {
                    findNearestEnemy();
                    setCommandState(true);
                    phase = 5;
                    String log = chatLog;
                    chatLog = new StringBuffer(String.valueOf(log)).append(Strings.returnedMessage).append(Game.timeString()).append("\n").toString();
                    Game.messageBox.show(Strings.returnedTitle, "", chatLog, (byte) 1, false);
                }
            } else if (phase == 5 && ++phaseTicks % 200 == 0) {
                if (autoTargetMode != defaultMode) {
                    int tries = 0;
                    do {
                        tries++;
                        findNearestEnemy();
                    } while (tries != 10 && (Renderer.target == null || Renderer.target.actorType != 1));
                    setCommandState(true);
                    phaseTicks = 0;
                } else {
                    phase = 4;
                }
            }
        }
        super.update();
    }

    /**
     * Lane-run movement while mounted. It moves by velocity, slides between lanes, dodges or stops
     * at obstacles depending on aiState, and advances patrolIndex2 through its stages. A return on
     * an obstacle skips the animation and facing update for that frame.
     */
    public final void updateMovement() {
        if (this.mount != null) {
            this.posY += this.velY;
            this.posX += this.velX;
            if (this.idleCooldown > 0) {
                this.idleCooldown--;
            }
            // A lane change slides 4 pixels a frame for 6 frames, 24 pixels in all, which is the
            // lane spacing. It also holds off random switching for 50 frames.
            if (this.moveDir2 != this.hasActiveBuff) {
                this.moveTimer = 6;
                if (this.moveDir2 > this.hasActiveBuff) {
                    this.velY = 4;
                } else {
                    this.velY = -4;
                }
                this.hasActiveBuff = this.moveDir2;
                this.idleCooldown = 50;
            }
            if (turnRequested) {
                if (this.moveTimer == 0) {
                    // Lane lines sit 24 pixels apart from baseY - 48, so lanes 0 to 3 are at baseY
                    // - 48, -24, 0 and +24.
                    this.posY = (LaneStage.baseY - 48) + (this.hasActiveBuff * 24);
                }
                // Edge lanes 0 and 3 can only turn inward; middle lanes pick up or down at random.
                if (this.moveDir2 == 0) {
                    this.moveDir2 = 1;
                } else if (this.moveDir2 == 3) {
                    this.moveDir2 = 2;
                } else if (MathUtil.random(2) == 0) {
                    this.moveDir2++;
                } else {
                    this.moveDir2--;
                }
                turnRequested = false;
            }
            if (this.mount != null) {
                this.mount.setPosition(this.posX, this.posY, 0, (byte) this.drawDirection);
            }
            if (this.velY != 0) {
                this.mount.animateMove();
            }
            if (this.moveTimer > 0) {
                this.moveTimer--;
                if (this.moveTimer == 0) {
                    this.velY = 0;
                    this.posY = (LaneStage.baseY - 48) + (this.hasActiveBuff * 24);
                }
            }
            if (Game.frame % 8 == 0) {
                this.mount.addParticle(this.posX, this.posY, -1, (byte) this.drawDirection, -3);
            }
            if (MathUtil.random(4) == 0) {
                this.mount.addParticle(this.posX, this.posY, 0, (byte) (this.drawDirection == 0 ? 2 : 0), -3);
            }
            if (Game.frame % 6 == 0) {
                this.mount.addParticle(this.posX, this.posY, 2, (byte) this.drawDirection, -3);
            }
            if (this.mount != null) {
                this.mount.tick();
            }
            // When settled and idle in aiState 0, there is a 1-in-120 chance per frame to switch
            // to an adjacent lane.
            if (this.idleCooldown <= 0 && MathUtil.random(120) == 0 && this.hasActiveBuff == this.moveDir2 && this.aiState == 0) {
                if (this.moveDir2 == 0) {
                    this.moveDir2 = 1;
                } else if (this.moveDir2 == 3) {
                    this.moveDir2 = 2;
                } else if (MathUtil.random(2) == 0) {
                    this.moveDir2++;
                } else {
                    this.moveDir2--;
                }
            }
            if (this.aiState == 0 || this.aiState == 2) {
                for (int i = 0; i < LaneStage.obstacles.size(); i++) {
                    MapObject obstacle;
                    // An obstacle in the target lane whose right edge lies 80 to 120 pixels past
                    // scrollX requests a lane change.
                    if ((obstacle = (MapObject) LaneStage.obstacles.get(i)).lane == this.moveDir2 && obstacle.x + obstacle.width > (LaneStage.scrollX + 80) && obstacle.x + obstacle.width < (LaneStage.scrollX + 120)) {
                        turnRequested = true;
                        return;
                    }
                }
                if (patrolIndex2 == 2) {
                    this.idleTicks2++;
                    // Waiting ends when no obstacles remain or after 100 frames. Scrolling stops
                    // and the actor drives right at 5 pixels a frame until it is near the right
                    // edge.
                    if (LaneStage.obstacles.size() == 0 || this.idleTicks2 > 100) {
                        patrolIndex2 = 12;
                        LaneStage.scrollSpeed = 0;
                        Renderer.player.velX = 5;
                    }
                }
                if (patrolIndex2 == 12 && this.posX > Layout.screenWidth - 50) {
                    LaneStage.finish();
                }
            } else if (this.aiState == 1) {
                if (patrolIndex2 == 0) {
                    for (int i = 0; i < LaneStage.obstacles.size(); i++) {
                        MapObject obstacle;
                        // In aiState 1, an obstacle whose right edge is 50 to 65 pixels past
                        // scrollX halts scrolling. The actor then backs off left at 3 pixels a
                        // frame while drifting toward the middle lanes.
                        if ((obstacle = (MapObject) LaneStage.obstacles.get(i)).lane == this.moveDir2 && obstacle.x + obstacle.width > (LaneStage.scrollX + 50) && obstacle.x + obstacle.width < (LaneStage.scrollX + 65)) {
                            patrolIndex2 = 1;
                            LaneStage.scrollSpeed = 0;
                            Renderer.player.velX = -3;
                            if (this.hasActiveBuff < 2) {
                                Renderer.player.velY = 1;
                                return;
                            } else {
                                Renderer.player.velY = -1;
                                return;
                            }
                        }
                    }
                } else if (patrolIndex2 == 1 && this.posX < 0) {
                    Battle.getInstance().sendLaneResult((byte) 1, (byte) 0);
                    patrolIndex2 = 11;
                }
            }
        }
        updateAnimation();
        updateFacing(this.targetFacing);
    }

    /**
     * Unmounted lane movement: constant rightward speed of 3, with a 1-in-4 toggle of a one-pixel
     * vertical drift every 10 frames. In stage 12, passing the right edge minus 50 sends result 2
     * once and moves to stage 22.
     */
    public final void updateDefault() {
        this.velX = 3;
        if (Game.frame % 10 == 0 && MathUtil.random(4) == 0) {
            if (this.velY == 0) {
                this.velY = 1;
            } else {
                this.velY = 0;
            }
        }
        this.posY += this.velY;
        this.posX += this.velX;
        if (this.mount != null) {
            this.mount.setPosition(this.posX, this.posY, 0, (byte) this.drawDirection);
        }
        if (this.velY != 0) {
            this.mount.animateMove();
        }
        if (Game.frame % 8 == 0) {
            this.mount.addParticle(this.posX, this.posY, -1, (byte) this.drawDirection, -3);
        }
        if (MathUtil.random(4) == 0) {
            this.mount.addParticle(this.posX, this.posY, 0, (byte) (this.drawDirection == 0 ? 2 : 0), -3);
        }
        if (Game.frame % 6 == 0) {
            this.mount.addParticle(this.posX, this.posY, 2, (byte) this.drawDirection, -3);
        }
        if (this.mount != null) {
            this.mount.tick();
        }
        updateAnimation();
        updateFacing(this.targetFacing);
        if (patrolIndex2 == 12 && this.posX > Layout.screenWidth - 50) {
            Battle.getInstance().sendLaneResult((byte) 2, (byte) 0);
            patrolIndex2 = 22;
        }
    }

    /**
     * Transport ride. It builds the drop from the actor whose id matches the first party member,
     * moves the drop with this actor, applies the motion for moveState, and keeps the camera on
     * the actor.
     */
    public final void updateTransport() {
        if (drop == null || !drop.ready) {
            for (int i = Renderer.actors.size() - 1; i >= 0; i--) {
                Actor actor = (Actor) Renderer.actors.get(i);
                // The drop is only marked ready when both body parts and a clan are available, so
                // a missing piece is retried on later frames.
                if (party.size() > 0 && ((Friend) party.get(0)).memberId == actor.id) {
                    boolean complete = true;
                    if (drop == null) {
                        drop = new Drop(actor.id, actor.posX, actor.posY, 0, (byte) actor.drawDirection);
                    }
                    if (actor.bodyParts != null) {
                        drop.setParts(actor.bodyParts, actor.camp);
                    } else {
                        complete = false;
                    }
                    if (actor.clan != null) {
                        drop.clanIcon = actor.clan.clanIcon;
                    } else {
                        complete = false;
                    }
                    drop.ready = complete;
                }
            }
        }
        if (drop != null) {
            if (drop != null) {
                drop.setPosition(this.posX, this.posY, 0, (byte) this.drawDirection);
            }
            if (this.velY != 0) {
                drop.animateMove();
            }
            if (this.moveState != 2) {
                // No trail particles are spawned while falling (moveState 2).
                if (Game.frame % 8 == 0) {
                    drop.addParticle(this.posX, this.posY, -1, (byte) this.drawDirection, -3);
                }
                if (MathUtil.random(4) == 0) {
                    drop.addParticle(this.posX, this.posY, 0, (byte) (this.drawDirection == 0 ? 2 : 0), -3);
                }
                if (Game.frame % 6 == 0) {
                    drop.addParticle(this.posX, this.posY, 2, (byte) this.drawDirection, -3);
                }
            }
            drop.tick();
        }
        if (this.moveState == 0) {
            stepTowardDestination();
            this.posY += this.velY;
            this.posX += this.velX;
        } else if (this.moveState == 1) {
            stepTowardDestination();
            this.posY += this.velY;
            this.posX += this.velX;
        } else if (this.moveState == 2) {
            this.posY += this.velY;
            this.posX += this.velX;
            if (this.velY < 10) {
                this.velY++;
            }
        } else if (this.moveState == 3) {
            stepTowardDestination();
            this.posY += this.velY;
            this.posX += this.velX;
        }
        if (!CameraLock.active) {
            // The camera is centred horizontally, with the actor two thirds down the screen. With
            // screenHeight 320: (320 / 3) << 1 = 212.
            GameAssets.camera.moveTo(Renderer.player.posX - (Layout.screenWidth / 2), Renderer.player.posY - ((Layout.screenHeight / 3) << 1));
        }
        updateAnimation();
        updateBlink();
        updateBuffs();
    }

    /**
     * Type 1 (hp) holds on the listed maps never, elsewhere when the hp percentage is at or below
     * Config.hpPotionPercent. Type 2 (mp) holds when the mp percentage is at or below
     * Config.mpPotionPercent. Integer maths: 30 of 120 hp gives 25.
     */
    private boolean canUseSkill(byte type) {
        if (type == 1) {
            if (Game.map.mapId == 986 || Game.map.mapId == 985) {
                return false;
            }
            if (((this.hp * 100) / this.maxHp) <= Config.hpPotionPercent) {
                return true;
            }
        } else if (type == 2 && ((this.mp * 100) / this.maxMp) <= Config.mpPotionPercent) {
            return true;
        }
        return false;
    }

    /**
     * Picks a category-4 inventory item of the requested restore type with quantity left.
     * potionOrder 0 prefers the smallest amount and 1 the largest; with any other value, or on
     * ties, the first match is kept. Returns null when none qualifies.
     */
    private static Item2 findBestPotion(byte type) {
        Item2 best = null;
        for (int i = 0; i < inventory2.size(); i++) {
            Item2 item;
            if ((item = (Item2) inventory2.get(i)).category == 4 && type == item.restoreType && item.quantity > 0 && (best == null || (Config.potionOrder == 0 && item.amount < best.amount) || (Config.potionOrder == 1 && item.amount > best.amount))) {
                best = item;
            }
        }
        return best;
    }

    /**
     * Mode 3 routine. It forces the automatic soft keys and pings Battle every 125 frames. It
     * wanders between patrol points with automatic attacking off, and turns attacking back on once
     * the path is finished.
     */
    public final void checkAutoAttack() {
        if (Game.gameScreen.leftCommand != Game.gameScreen.autoLeftCommand || Game.gameScreen.rightCommand != Game.gameScreen.autoRightCommand) {
            Game.gameScreen.leftCommand = Game.gameScreen.autoLeftCommand;
            Game.gameScreen.rightCommand = Game.gameScreen.autoRightCommand;
            this.selectedCommand = null;
        }
        if (Game.frame % 125 == 0) {
            Battle.getInstance().sendAutoPing((byte) 0);
        }
        // Before the first plan each frame has a 1-in-3 chance; afterwards only frames divisible
        // by 75 do. Up to 10 random draws look for a patrol point other than the current one, and
        // if all match, the old point is reused.
        if ((Game.frame % 75 == 0 || !this.hasPath) && MathUtil.random(3) == 0 && this.state != 2) {
            Renderer.player.destX = Renderer.player.posX;
            Renderer.player.destY = Renderer.player.posY;
            if (Renderer.player.path != null) {
                Renderer.player.pathIndex = 1;
            }
            for (int i = 0; i < 10; i++) {
                int point;
                if ((point = MathUtil.random(Actor.patrolPoints.length)) != nextSlot) {
                    nextSlot = point;
                    break;
                }
            }
            this.path = Game.map.findPath(Actor.patrolPoints[nextSlot][0], Actor.patrolPoints[nextSlot][1], Renderer.player.posX / GameData.tileSize, Renderer.player.posY / GameData.tileSize, 200, this);
            autoTargetMode = 0;
            this.hasPath = true;
        }
        if (this.path == null) {
            setCommandState(true);
        }
    }

    /**
     * Keyboard handling outside mode 3 and teleports. Movement and the target and hotkey-8 keys
     * need the actor not disabled, while slot, soft and menu keys work regardless. This lets
     * isBodyPart record ghost input when disabled.
     */
    public final void handleInput() {
        if (GameData.mode != 3 && this.teleportState == 0) {
            if (!disabled) {
                boolean reset = false;
                // Direction keys are ignored while dead, in states 2 and 3, before initialization
                // or while a path is being followed.
                if (!(this.state == 4 || this.state == 2 || this.state == 3 || !initialized || this.path != null || this.hp <= 0)) {
                    this.velX = 0;
                    this.velY = 0;
                    // remember the press order so the latest held direction wins
                    for (int key = 0; key < 4; key++) {
                        if (Game.isKeyHeld(key)) {
                            if (this.keyHold[key] == -1) {
                                this.keyHold[key] = this.cycleCount;
                                this.cycleCount++;
                            }
                        } else {
                            this.keyHold[key] = -1;
                        }
                    }
                    int latest = -1;
                    int direction = -1;
                    // The highest stamp wins. Holding left (stamp 0) and then up (stamp 1) moves
                    // up; releasing up resets its entry to -1, so left takes over again.
                    for (int key = 0; key < this.keyHold.length; key++) {
                        if (this.keyHold[key] > latest) {
                            latest = this.keyHold[key];
                            direction = key;
                        }
                    }
                    if (direction > -1) {
                        switch (direction) {
                            case 0:
                                this.state = 1;
                                this.moveDirection = 0;
                                this.velX = -this.speed;
                                this.velY = 0;
                                break;
                            case 1:
                                this.state = 1;
                                // In mode 4 vertical movement uses verticalSpeed instead of speed.
                                if (GameData.mode == 4) {
                                    this.velY = -this.verticalSpeed;
                                } else {
                                    this.velY = -this.speed;
                                }
                                this.velX = 0;
                                break;
                            case 2:
                                this.state = 1;
                                this.moveDirection = 2;
                                this.velX = this.speed;
                                this.velY = 0;
                                break;
                            case 3:
                                this.state = 1;
                                if (GameData.mode == 4) {
                                    this.velY = this.verticalSpeed;
                                } else {
                                    this.velY = this.speed;
                                }
                                this.velX = 0;
                                break;
                            default:
                                break;
                        }
                    } else {
                        this.cycleCount = 0;
                    }
                    // Idle frames are counted unless the sent-marker -1 is set. Any movement
                    // resets the count, cancels the current action and turns auto-attack off.
                    if (this.velX == 0 && this.velY == 0) {
                        if (this.idleTicks != -1) {
                            this.idleTicks++;
                        }
                    } else {
                        reset = true;
                        this.idleTicks = 0;
                        setCommandState(false);
                    }
                }
                if (reset) {
                    this.currentAction = null;
                }
                // The target menu opens only outside safe zones, but the key is consumed either
                // way.
                if (Game.isKeyPressed(6) && Renderer.target != null) {
                    Game.clearKey(6);
                    if (!Game.map.isSafeZone()) {
                        Renderer.targetMenu.open(2);
                    }
                }
                if (Game.isKeyPressed(8)) {
                    Game.clearKey(8);
                    Game.gameScreen.hotkey8Command.perform();
                }
            }
            // Keys 1, 3, 5, 7 and 9 map to slots 0 to 4; only the first one pressed counts each
            // frame.
            if (Game.isKeyPressed(1)) {
                isBodyPart(0);
            } else if (Game.isKeyPressed(3)) {
                isBodyPart(1);
            } else if (Game.isKeyPressed(5)) {
                isBodyPart(2);
            } else if (Game.isKeyPressed(7)) {
                isBodyPart(3);
            } else if (Game.isKeyPressed(9)) {
                isBodyPart(4);
            }
            if (Game.isKeyPressed(10)) {
                Game.clearKey(10);
                Game.gameScreen.hotkey10Command.perform();
            }
            // Soft keys 40 and 41 map to the left and right soft commands, with keys 12 and 13
            // doing the same in touch mode. Both keys are released so the command fires once.
            if (Game.keyStates[40] || (Game.touchMode && Game.keyStates[12])) {
                Game.releaseKey(40);
                Game.releaseKey(12);
                Game.gameScreen.leftSoftCommand.perform();
            }
            if (Game.keyStates[41] || (Game.touchMode && Game.keyStates[13])) {
                Game.releaseKey(41);
                Game.releaseKey(13);
                Game.gameScreen.rightSoftCommand.perform();
            }
            if (Game.isKeyPressed(4)) {
                Game.clearKey(4);
                if (Game.touchMode) {
                    Menus.openMainMenu();
                } else {
                    submitMenu((byte) 4);
                }
            }
            // Full keypads add shortcuts opening menu tabs, with key 15 running its own hotkey
            // command instead.
            if (Game.hasFullKeypad()) {
                if (Game.isKeyPressed(11)) {
                    Game.clearKey(11);
                    submitMenu((byte) 11);
                } else if (Game.isKeyPressed(12)) {
                    Game.clearKey(12);
                    submitMenu((byte) 12);
                } else if (Game.isKeyPressed(13)) {
                    Game.clearKey(13);
                    submitMenu((byte) 13);
                } else if (Game.isKeyPressed(14)) {
                    Game.clearKey(14);
                    submitMenu((byte) 14);
                } else if (Game.isKeyPressed(16)) {
                    Game.clearKey(16);
                    submitMenu((byte) 16);
                } else if (Game.isKeyPressed(15)) {
                    Game.clearKey(15);
                    Game.gameScreen.hotkey15Command.perform();
                }
            }
        }
    }

    /**
     * Opens the menu and, when the menu screen is current at this point, selects a tab by key: 11
     * to 0, 16 to 1, 13 to 2, 14 to 3, 12 to 4, and 4 to 5 only when there are six tabs. It then
     * refreshes and confirms.
     */
    private void submitMenu(byte code) {
        Battle.getInstance().sendOpenMenu();
        Game.overlay.setState((byte) 0);
        Game.menuScreen.setParent(Game.gameScreen);
        resetState();
        Game.resetKeys();
        if (Game.currentScreen == Game.menuScreen) {
            if (code == 11) {
                Game.menuScreen.tabIndex = 0;
            } else if (code == 12) {
                Game.menuScreen.tabIndex = 4;
            } else if (code == 13) {
                Game.menuScreen.tabIndex = 2;
            } else if (code == 14) {
                Game.menuScreen.tabIndex = 3;
            } else if (code == 16) {
                Game.menuScreen.tabIndex = 1;
            } else if (code == 4 && Game.menuScreen.tabs.size() == 6) {
                Game.menuScreen.tabIndex = 5;
            }
            Game.menuScreen.refresh();
            Game.menuScreen.selectCommand.perform();
        }
    }

    /**
     * Keeps Renderer.target current. A dead or ghost monster is dropped, and so is any target
     * beyond attackRange + 60, which is looser than the pick radius so the target does not
     * flicker. With no target and the actor not in state 2 or 4, the best candidate in range is
     * picked.
     */
    public final void updateAuto(boolean skipNpcs) {
        if (Renderer.target != null && ((Renderer.target.actorType == 1 && (Renderer.target.state == 4 || Renderer.target.isGhost)) || Actor.distance(Renderer.target.posX, Renderer.target.posY, this.posX, this.posY) > attackRange + 60)) {
            Renderer.target = null;
            Game.gameScreen.centerCommand = null;
            if (Menus.targetLocked) {
                Menus.targetLocked = false;
            }
        }
        if (this.state != 2 && this.state != 4) {
            if (Renderer.target != null) {
                return;
            }
            int count = Renderer.actors.size();
            if (this.targetIndex > count - 1) {
                this.targetIndex = count - 1;
            }
            int best = 1000;
            int bestRank = -1;
            Actor cand = null;
            // nearest actor in range, preferring higher-ranked kinds
            for (int i = 0; i < count; i++) {
                Actor actor = (Actor) Renderer.actors.get((i + this.targetIndex) % count);
                int dist;
                if ((dist = Actor.distance(actor.posX, actor.posY, this.posX, this.posY)) <= attackRange) {
                    int rank = -1;
                    switch (actor.actorType) {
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
                    // A candidate replaces the best one when its rank is not lower and it is
                    // either closer or higher ranked. A rank-3 type-2 actor at 120 pixels
                    // therefore beats a rank-1 monster at 50. skipNpcs excludes type 2, and types
                    // with rank -1 lose to any ranked one.
                    if (rank >= bestRank && !isInvalidTarget(actor) && (actor.actorType != 2 || !skipNpcs) && (dist < best || rank > bestRank)) {
                        cand = actor;
                        best = dist;
                        this.targetIndex = i;
                        bestRank = rank;
                    }
                }
            }
            if (cand != null) {
                Renderer.target = cand;
                if (!Game.touchMode) {
                    Game.gameScreen.centerCommand = Renderer.target.targetCommand();
                }
            }
        }
    }

    /**
     * Excludes this actor, dead or ghost actors other than type 0, untargetable actors, the
     * current target and type 10. Dead type-0 actors remain valid.
     */
    private static boolean isInvalidTarget(Actor actor) {
        return actor == Renderer.player || ((actor.state == 4 || actor.isGhost) && actor.actorType != 0) || actor.untargetable || (Renderer.target != null && actor == Renderer.target) || actor.actorType == 10;
    }

    /**
     * Cycles to the next target in range, starting from the current target's list position and
     * wrapping around to the start. With pkMode 0, type-0 actors after the current one are tried
     * first. Without a current target, the scan skips straight to the wrap loop, which in pkMode 0
     * never picks type 0.
     */
    public final void selectTarget() {
        setCommandState(false);
        if (this.state == 2) {
            return;
        }
        int start = -1;
        if (Renderer.target != null) {
            for (int i = 0; i < Renderer.actors.size(); i++) {
                if ((Actor) Renderer.actors.get(i) == Renderer.target) {
                    start = i;
                    break;
                }
            }
        }
        if (this.pkMode == 0) {
            if (start >= 0) {
                for (int i = start; i < Renderer.actors.size(); i++) {
                    Actor actor;
                    if ((actor = (Actor) Renderer.actors.get(i)).actorType == 0 && !isInvalidTarget(actor) && Actor.distance(actor.posX, actor.posY, this.posX, this.posY) < attackRange) {
                        Renderer.target = actor;
                        if (!Game.touchMode) {
                            Game.gameScreen.centerCommand = Renderer.target.targetCommand();
                        }
                        return;
                    }
                }
            } else {
                start = Renderer.actors.size();
            }
        }
        if (start >= 0) {
            for (int i = start; i < Renderer.actors.size(); i++) {
                Actor actor;
                if (!isInvalidTarget(actor = (Actor) Renderer.actors.get(i)) && (this.pkMode != 0 || actor.actorType != 0) && Actor.distance(actor.posX, actor.posY, this.posX, this.posY) < attackRange) {
                    Renderer.target = actor;
                    if (!Game.touchMode) {
                        Game.gameScreen.centerCommand = Renderer.target.targetCommand();
                    }
                    return;
                }
            }
        } else {
            start = Renderer.actors.size();
        }
        for (int i = 0; i < start; i++) {
            Actor actor;
            if (!isInvalidTarget(actor = (Actor) Renderer.actors.get(i)) && (this.pkMode != 0 || actor.actorType != 0) && Actor.distance(actor.posX, actor.posY, this.posX, this.posY) < attackRange) {
                Renderer.target = actor;
                if (!Game.touchMode) {
                    Game.gameScreen.centerCommand = Renderer.target.targetCommand();
                }
                return;
            }
        }
    }

    private void findNearestEnemy() {
        // Search radius is one and a half times attackRange: 210 pixels for 140.
        int best = (attackRange * 3) / 2;
        Actor nearest = null;
        for (int i = 0; i < Renderer.actors.size(); i++) {
            Actor actor;
            int dist;
            if ((actor = (Actor) Renderer.actors.get(i)) != null && actor.state != 4 && !actor.pickRequested && actor.actorType != 10 && actor.actorType == 1 && (dist = Actor.distance(this.posX, this.posY, actor.posX, actor.posY)) < best) {
                best = dist;
                nearest = actor;
            }
        }
        if (nearest != null) {
            Renderer.target = nearest;
            this.idleCount = 0;
            return;
        }
        this.idleCount++;
    }

    /**
     * Slot key handler. While disabled, the key is queued (latest four kept) and sent as a ghost
     * key. Otherwise the slot's item is used, or a self-cast command is used outside safe zones
     * when canUseSlot allows, or else the target receives the slot's skill.
     */
    public final void isBodyPart(int slot) {
        Game.resetKeys();
        if (disabled) {
            GhostInput input = new GhostInput();
            input.key = slot;
            ghostInput.add(input);
            if (ghostInput.size() > 4) {
                ghostInput.remove(0);
            }
            Battle.getInstance().sendGhostKey((byte) slot);
            return;
        }
        if (this.state != 2 && this.state != 4 && this.hp > 0) {
            TileCell cell;
            if ((cell = slots2[slotRow][slot]).item != null) {
                cell.item.use();
            } else if (cell.command != null && cell.command.selfCast && !Game.map.isSafeZone() && canUseSlot(cell)) {
                useSlotItem(cell);
            } else if (Renderer.target != null) {
                Renderer.target.useSkillOn(slot);
            }
        }
    }

    /**
     * Touch quick-slot handler. Only command cells are used, outside safe zones and when
     * canUseSlot allows; empty positions are ignored.
     */
    public final void getEquipSprite(int slot) {
        Game.resetKeys();
        if (this.state == 2 || this.state == 4 || this.hp <= 0) {
            return;
        }
        TileCell cell;
        if ((cell = quickSlots[slot]) == null) {
            return;
        }
        if (cell.command != null && !Game.map.isSafeZone() && canUseSlot(cell)) {
            useSlotItem(cell);
        }
    }

    /**
     * Only kind-2 skills pass: target types 1 and 2 always, and type 3 when the current target is
     * attackable.
     */
    private boolean canUseSlot(TileCell cell) {
        Item item;
        if ((item = Item.get(cell.command.skillId)).kind == 2) {
            if (item.targetType == 1 || item.targetType == 2) {
                return true;
            }
            if (item.targetType == 3) {
                return isAttackable(Renderer.target);
            }
        }
        return false;
    }

    /**
     * Casts the first ready, affordable command in the current row, trying slots in the order 2,
     * 0, 1, 3, 4, 5.
     */
    public final void useSlotIndex() {
        if (this.state != 4 && this.hp > 0) {
            for (int i = 0; i < slots2[0].length; i++) {
                int slot = i;
                if (i == 0) {
                    slot = 2;
                } else if (i <= 2) {
                    slot = i - 1;
                }
                TileCell cell;
                Item item;
                if ((cell = slots2[slotRow][slot]).command != null && Variable.get((item = Item.get(cell.command.skillId)).cooldownId).isReady() && this.mp >= scaledCost(item.mpCost)) {
                    useSlotItem(cell);
                    return;
                }
            }
        }
    }

    /**
     * Validates and starts a cast; returns true only once an Action is created. Auto-attack is
     * re-enabled first, even if the cast then fails. Checks follow in order: cooldown ready, skill
     * kind allowed in this mode (mode 4 bars kind 1, other modes bar kind 4), mp enough, no
     * blocking status.
     */
    private boolean useItem(Item item) {
        if (item == null) {
            return false;
        }
        setCommandState(true);
        if (!Variable.get(item.cooldownId).isReady()) {
            return false;
        }
        if ((GameData.mode == 4 && item.kind == 1) || (GameData.mode != 4 && item.kind == 4)) {
            Menus.showMessage(Strings.skillRestricted, Region.alertFont);
            return false;
        }
        if (this.mp < scaledCost(item.mpCost)) {
            Menus.showMessage(Strings.notEnoughMp, Region.alertFont);
            return false;
        }
        // any blocking status prevents casting
        boolean blocked = false;
        for (int i = 0; i < this.activeEffects.size(); i++) {
            EffectAnimation effect;
            if ((effect = (StatusEffect) this.activeEffects.get(i)).effectId == 1 || effect.effectId == 5) {
                blocked = true;
                break;
            }
        }
        if (!blocked) {
            for (int i = 0; i < this.statusFlags.size(); i++) {
                Effect flag;
                if ((flag = (Effect) this.statusFlags.get(i)) != null && flag.kind == 1) {
                    blocked = true;
                    break;
                }
            }
        }
        if (blocked) {
            return false;
        }
        new ObjectList();
        ObjectList targets = new ObjectList();
        // Non-kind-2 skills need a target; up to maxTargets actors of its type that are attackable
        // and within 120 pixels of it are added. Kind-2 skills add this actor for target types 1
        // and 2, and the target for type 3, or for type 2 when the target is type 0.
        if (item.kind != 2) {
            if (Renderer.target == null) {
                return false;
            }
            targets.add(new Spawn(Renderer.target.id, Renderer.target.actorType));
            byte targetType = Renderer.target.actorType;
            for (int i = 0; i < Renderer.actors.size() && targets.size() < item.maxTargets; i++) {
                Actor actor;
                if ((actor = (Actor) Renderer.actors.get(i)).actorType == targetType && actor != Renderer.target && isAttackable(actor) && Actor.distance(Renderer.target.posX, Renderer.target.posY, actor.posX, actor.posY) <= 120) {
                    targets.add(new Spawn(actor.id, targetType));
                }
            }
        } else {
            if (item.targetType == 1 || item.targetType == 2 || item.targetType == 2) {
                targets.add(new Spawn(this.id, this.actorType));
            }
            if (Renderer.target != null && ((item.targetType == 2 && Renderer.target.actorType == 0) || item.targetType == 3)) {
                targets.add(new Spawn(Renderer.target.id, Renderer.target.actorType));
            }
        }
        // In mode 3 each target's result is set in advance to a tenth of its max hp as damage and
        // the hp that would remain.
        if (GameData.mode == 3) {
            for (int i = 0; i < targets.size(); i++) {
                Spawn spawn;
                Actor actor;
                if ((actor = Actor.findActor((int) (spawn = (Spawn) targets.get(i)).targetId, spawn.targetType)) != null) {
                    spawn.setResult(actor.maxHp / 10, actor.hp - (actor.maxHp / 10), 0);
                }
            }
        }
        Command cmd;
        if (item == null) {
            cmd = null;
        } else {
            // The command copies the skill's range, power, cooldown id, cost, cast time and effect
            // value; kind-2 skills also get effect (1, 46, 0).
            Command built = new Command(item.templateId, item.id);
            if (item.kind == 2) {
                built.addEffect((byte) 1, (short) 46, (short) 0);
            }
            built.range = item.range;
            built.power = item.power;
            built.cooldownId = item.cooldownId;
            built.mpCost = item.mpCost;
            built.castTime = item.castTime;
            built.effectValue = item.effectValue;
            cmd = built;
        }
        if (cmd == null || targets.size() == 0) {
            return false;
        }
        if (item.kind == 1 || item.kind == 4) {
            this.lockedTarget = Renderer.target;
        }
        this.currentAction = new Action(this, targets, cmd);
        this.currentAction.step();
        // Under effect 8 the new action is marked finished right after its first step.
        if (hasBuff((short) 8)) {
            this.currentAction.finished = true;
        }
        return true;
    }

    /**
     * Adds a per-mille surcharge: cost 40 with levelBonus 250 gives 40 + 10000 / 1000 = 50.
     */
    private static int scaledCost(int cost) {
        return cost + ((cost * levelBonus) / 1000);
    }

    public final void reduceCostAt(int slot) {
        useSlotItem(slots2[slotRow][slot]);
    }

    private void useSlotItem(TileCell cell) {
        if (cell.command == null) {
            return;
        }
        useItem(Item.get(cell.command.skillId));
    }

    /**
     * Keeps the soft-key commands in line with the screen mode and the actor's state. Mode 3 uses
     * the automatic pair, and outside game modes 1, 2, 10 and 11 death shows revive (left key, or
     * centre plus a fresh copy in touch mode). Otherwise the normal soft keys are used, and screen
     * mode 1 uses the alternate pair with no centre command.
     */
    private void syncMode() {
        if (Renderer.screenMode == 0) {
            if (Game.currentScreen == Game.gameScreen) {
                if (GameData.mode == 3) {
                    if (Game.gameScreen.leftCommand != Game.gameScreen.autoLeftCommand || Game.gameScreen.rightCommand != Game.gameScreen.autoRightCommand) {
                        Game.gameScreen.leftCommand = Game.gameScreen.autoLeftCommand;
                        Game.gameScreen.rightCommand = Game.gameScreen.autoRightCommand;
                        this.selectedCommand = null;
                        return;
                    }
                    return;
                } else if (this.state == 4) {
                    if (GameData.mode != 1 && GameData.mode != 2 && GameData.mode != 10 && GameData.mode != 11) {
                        if (!Game.touchMode) {
                            if (Game.gameScreen.leftCommand != Game.gameScreen.reviveCommand) {
                                Game.gameScreen.leftCommand = Game.gameScreen.reviveCommand;
                                return;
                            }
                            return;
                        } else if (Game.gameScreen.centerCommand != Game.gameScreen.reviveCommand) {
                            Game.gameScreen.centerCommand = Game.gameScreen.reviveCommand;
                            Game.gameScreen.reviveCommand = BaseHandler.copyCommand(Game.gameScreen.reviveCommand, 0);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (!Game.touchMode) {
                    if (Game.gameScreen.leftCommand != Game.gameScreen.leftSoftCommand) {
                        Game.gameScreen.leftCommand = Game.gameScreen.leftSoftCommand;
                    }
                    if (Game.gameScreen.rightCommand != Game.gameScreen.rightSoftCommand) {
                        Game.gameScreen.rightCommand = Game.gameScreen.rightSoftCommand;
                        return;
                    }
                    return;
                } else if (Game.gameScreen.centerCommand == Game.gameScreen.reviveCommand || Game.gameScreen.centerCommand == Game.gameScreen.extraCommand) {
                    Game.gameScreen.centerCommand = null;
                    return;
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if (Renderer.screenMode == 1) {
            if (Game.gameScreen.leftCommand != Game.gameScreen.altLeftCommand) {
                Game.gameScreen.leftCommand = Game.gameScreen.altLeftCommand;
            }
            if (Game.gameScreen.rightCommand != Game.gameScreen.altRightCommand) {
                Game.gameScreen.rightCommand = Game.gameScreen.altRightCommand;
            }
            if (Game.gameScreen.centerCommand != null) {
                Game.gameScreen.centerCommand = null;
            }
        }
    }

    /**
     * Rules in order: null, hidden or dead targets and safe zones fail; monsters pass unless
     * protected with the same pkMode; type-2 actors fail. Camp rules come next, then a negative
     * relation fails. Then any pkMode 0 side or a target in mode 1 passes, as does pkMode 2
     * against a non-negative mode.
     */
    public final boolean isAttackable(Actor other) {
        if (other == null || other.isHidden() || other.state == 4) {
            return false;
        }
        if (Game.map.isSafeZone()) {
            return false;
        }
        if (other.actorType == 1) {
            return !(other.isProtected() && this.pkMode == other.pkMode);
        }
        if (other.actorType == 2) {
            return false;
        }
        if (this.camp != -1) {
            if (other.camp == this.camp && other.ownerId == this.id) {
                return false;
            }
            if ((this.camp == 0 || this.camp == 1) && other.camp == 2) {
                return true;
            }
            if (this.camp == 2 && other.camp != -1) {
                return true;
            }
        }
        if (other.relation < 0) {
            return false;
        }
        if (this.pkMode == 0 || other.pkMode == 0 || other.pkMode == 1) {
            return true;
        }
        if (this.pkMode == 2 && other.pkMode >= 0) {
            return true;
        }
        // pkMode 3 passes against other clans or clanless pairs. pkMode 4 and up passes against a
        // different non-negative mode unless protectState is 2 or 3. Finally pkMode 1 passes only
        // for ids listed in allyIds.
        if (this.pkMode != 3 || ((this.clan == null ? 0 : other.clan == null ? 0 : this.clan.clanId != other.clan.clanId ? 0 : 1) != 0) || other.pkMode < 0) {
            if (this.pkMode < 4 || other.pkMode < 0 || other.pkMode == this.pkMode || other.protectState == 2 || other.protectState == 3) {
                if (this.pkMode != 1) {
                    return false;
                }
                for (int i = 0; i < allyIds.length; i++) {
                    if (other.id == allyIds[i]) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Applies a cast's results. It starts the 70-frame combat timer and counts quest kills. It
     * then hands the targets to the first pending animation of this actor's effect with no target
     * index; when no animation matches, ActionController.dispatch is told so.
     */
    public final void queueEvent(Command cmd, ObjectList list) {
        this.combatTimer = 70;
        if (Renderer.feedbackMode == 2) {
            Haptics.vibrate(false);
        }
        Spawn spawn;
        // The loop stops at the first target that is not a monster, so only the leading run of
        // monsters is checked for kills.
        for (int i = 0; i < list.size() && (spawn = (Spawn) list.get(i)).targetType == 1; i++) {
            if (spawn.hp <= 0) {
                try {
                    short monsterId;
                    Monster monster;
                    if ((monster = (Monster) Actor.findActor((int) (monsterId = spawn.targetId), (byte) 1)) != null) {
                        Quest quest = null;
                        boolean found = false;
                        // Chooses among active quests with an unfinished kill condition for the
                        // monster's template: the first kind-1 quest found ends the search, and
                        // otherwise the last match is used. One matching condition then gains one
                        // kill, and any exception is swallowed.
                        for (int j = 0; j < quests.size() && !found; j++) {
                            Quest candidate;
                            if ((candidate = (Quest) quests.get(j)).status == 1) {
                                for (int k = 0; k < candidate.conditions.size(); k++) {
                                    QuestCondition condition;
                                    if ((condition = (QuestCondition) candidate.conditions.get(k)).type == 1 && condition.targetId == monster.templateId && condition.progress < condition.required) {
                                        quest = candidate;
                                        if (candidate.kind == 1) {
                                            found = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        if (quest != null) {
                            for (int j = 0; j < quest.conditions.size(); j++) {
                                QuestCondition condition;
                                if ((condition = (QuestCondition) quest.conditions.get(j)).type == 1 && condition.targetId == monster.templateId && condition.progress < condition.required) {
                                    condition.progress++;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        boolean unmatched = true;
        EffectAnimation animation;
        for (int i = 0; i < Renderer.animations.size(); i++) {
            if ((animation = (EffectAnimation) Renderer.animations.get(i)).phase == 0 && !animation.applied && !animation.removed && animation.effectId == cmd.effectId && animation.targetIndex == -1 && animation.caster != null && animation.caster == Renderer.player) {
                animation.setTargets(list);
                animation.waiting = false;
                animation.applied = true;
                unmatched = false;
                break;
            }
        }
        ActionController.dispatch(list, this, unmatched);
    }

    /**
     * A command takes precedence over an item. The skill bar refreshes except in mode 4.
     */
    public static void setSlot(int slot, Command cmd, Item2 item) {
        if (cmd != null) {
            slots2[slotRow][slot].setCommand(cmd, cmd.cooldown);
        } else if (item != null) {
            slots2[slotRow][slot].setItem(item);
        }
        if (GameData.mode != 4) {
            UiUtil.refreshSkillBar();
        }
    }

    /**
     * Touch mode only. Empties the six quick slots and refills them in list order with learned
     * kind-2 skills, stopping at six. Three such skills fill slots 0 to 2 and leave the rest null.
     */
    public static void refreshQuickSlots() {
        if (!Game.touchMode) {
            return;
        }
        if (skillList == null) {
            return;
        }
        if (quickSlots == null) {
            quickSlots = new TileCell[6];
        }
        for (int i = 0; i < quickSlots.length; i++) {
            quickSlots[i] = null;
        }
        int count = 0;
        for (int i = 0; i < skillList.size(); i++) {
            Item skill;
            if ((skill = (Item) skillList.get(i)).learnedLevel >= 0 && skill.kind == 2) {
                Command cmd = new Command(skill.templateId, skill.id);
                quickSlots[count] = new TileCell();
                cmd.cooldownId = skill.cooldownId;
                quickSlots[count].setCommand(cmd, skill.cooldown);
                count++;
            }
            if (count == 6) {
                return;
            }
        }
    }

    /**
     * Starts a cooldown measured in milliseconds. Unless ignoreModifiers is set, effect 8 adds
     * half and bonusTotal cuts per mille: 4000 becomes 6000, and with bonusTotal 100 it becomes
     * 5400. The result is never below 1000.
     */
    public static void setCooldown(int id, int cost, boolean ignoreModifiers, byte type) {
        Variable cooldown = Variable.get(id);
        if (!ignoreModifiers) {
            if (Renderer.player.hasBuff((short) 8)) {
                cost += cost / 2;
            }
            cost -= (cost * bonusTotal) / 1000;
        }
        if (cost < 1000) {
            cost = 1000;
        }
        cooldown.startTime = Game.now;
        cooldown.remaining = cost;
        cooldown.total = cost;
        cooldown.type = type;
    }

    public final void reduceCost(int cost) {
        this.mp -= scaledCost(cost);
    }

    /**
     * Enabling records the current position as the anchor only when the mode actually changes, so
     * repeated calls keep the first anchor. Disabling only touches active modes.
     */
    public static void setCommandState(boolean enabled) {
        if (enabled) {
            if (autoTargetMode != defaultMode) {
                autoTargetMode = defaultMode;
                targetX2 = Renderer.player.posX;
                targetY2 = Renderer.player.posY;
            }
        } else if (autoTargetMode >= 1) {
            autoTargetMode = 0;
        }
    }

    private boolean hasBuff(short id) {
        for (int i = 0; i < this.activeEffects.size(); i++) {
            StatusEffect effect;
            if ((effect = (StatusEffect) this.activeEffects.get(i)).effectId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while a status stops movement: effect 1 or 8, or a status flag of kind 1. useItem
     * checks effects 1 and 5 instead.
     */
    private boolean hasAnyBuff() {
        for (int i = 0; i < this.activeEffects.size(); i++) {
            EffectAnimation effect;
            if ((effect = (StatusEffect) this.activeEffects.get(i)).effectId == 1 || effect.effectId == 8) {
                return true;
            }
        }
        for (int i = 0; i < this.statusFlags.size(); i++) {
            Effect flag;
            if ((flag = (Effect) this.statusFlags.get(i)) != null && flag.kind == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * For teleport states 1 and 3, paths to a spot beside home: 24 pixels left and 24 below, or 48
     * above, with the 24-pixel-right spot as the second choice. A path longer than 20 steps counts
     * as none, and then the actor snaps to the first spot.
     */
    public final void rememberTargetPos() {
        this.destX = this.posX;
        this.destY = this.posY;
        if (this.teleportState == 1) {
            int startX = this.homeX - 24;
            int startY = this.homeY + 24;
            this.path = Game.map.findPath(startX / GameData.tileSize, startY / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
            if (this.path == null || this.path.length > 20) {
                int altX = this.homeX + 24;
                int altY = this.homeY + 24;
                this.path = Game.map.findPath(altX / GameData.tileSize, altY / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
            }
            if (this.path == null || this.path.length > 20) {
                this.path = null;
                this.posX = this.homeX - 24;
                this.posY = this.homeY + 24;
                return;
            }
            return;
        } else if (this.teleportState == 3) {
            int startX = this.homeX - 24;
            int startY = this.homeY - 48;
            this.path = Game.map.findPath(startX / GameData.tileSize, startY / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
            if (this.path == null || this.path.length > 20) {
                int altX = this.homeX + 24;
                int altY = this.homeY - 48;
                this.path = Game.map.findPath(altX / GameData.tileSize, altY / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
            }
            if (this.path == null || this.path.length > 20) {
                this.path = null;
                this.posX = this.homeX - 24;
                this.posY = this.homeY - 48;
                return;
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Paths home with a 20-step limit and starts following at the second path entry. Without a
     * short enough path the actor snaps home.
     */
    public final void returnToHome() {
        this.destX = this.posX;
        this.destY = this.posY;
        int startX = this.homeX;
        int startY = this.homeY;
        this.path = Game.map.findPath(startX / GameData.tileSize, startY / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 20, this);
        Renderer.player.pathIndex = 1;
        if (this.path == null || this.path.length > 20) {
            this.path = null;
            this.posX = this.homeX;
            this.posY = this.homeY;
        }
    }

    public final void toggleRoute() {
        if (Network.online) {
            Game.travel.startOnline(Game.travel.sourceId, Game.travel.destinationId);
        } else {
            Game.travel.start(Game.travel.sourceId, Game.travel.destinationId);
        }
        this.routeState = 0;
    }

    /**
     * Paths toward the given pixel position within 30 steps, without a fallback, so a failed
     * search leaves the actor standing.
     */
    public final void moveTowardPos(int x, int y) {
        this.destX = this.posX;
        this.destY = this.posY;
        this.path = Game.map.findPath(x / GameData.tileSize, y / GameData.tileSize, this.posX / GameData.tileSize, this.posY / GameData.tileSize, 30, this);
        Renderer.player.pathIndex = 1;
    }

    /**
     * Reports every category-7 inventory item to Battle on channel 1; the type argument is not
     * read.
     */
    public static void syncInventoryItems(byte type) {
        for (int i = 0; i < inventory2.size(); i++) {
            Item2 item;
            if ((item = (Item2) inventory2.get(i)).category == 7) {
                Battle.getInstance().sendItemState((byte) 1, item.templateId, item.category, item.quantity);
            }
        }
    }

    /**
     * Same report for the chest on channel 2.
     */
    public static void syncChestItems(byte type) {
        for (int i = 0; i < chest.size(); i++) {
            Item2 item;
            if ((item = (Item2) chest.get(i)).category == 7) {
                Battle.getInstance().sendItemState((byte) 2, item.templateId, item.category, item.quantity);
            }
        }
    }

    /**
     * Reports category-4 inventory items with template ids 44 to 79 inclusive on channel 1.
     */
    public static void refreshPotions() {
        for (int i = 0; i < inventory2.size(); i++) {
            Item2 item;
            if ((item = (Item2) inventory2.get(i)).category == 4 && item.templateId >= 44 && item.templateId <= 79) {
                Battle.getInstance().sendItemState((byte) 1, item.templateId, item.category, item.quantity);
            }
        }
    }

    public static void refreshChestPotions() {
        for (int i = 0; i < chest.size(); i++) {
            Item2 item;
            if ((item = (Item2) chest.get(i)).category == 4 && item.templateId >= 44 && item.templateId <= 79) {
                Battle.getInstance().sendItemState((byte) 2, item.templateId, item.category, item.quantity);
            }
        }
    }

    /**
     * Forgets held direction keys so that a key held across the reset is treated as a fresh press.
     */
    public final void resetState() {
        this.keyHold = new int[]{-1, -1, -1, -1};
        super.resetState();
    }

    /**
     * Counts combatTimer down to 0 and stops there, so update() can see 0 and mark it -1. Wraps
     * frameIndex past the sequence end, and shows frame 0 while disabled.
     */
    public final void updateSprite() {
        if (this.combatTimer > 0) {
            this.combatTimer--;
        }
        if (this.frameIndex > frameSequence.length - 1) {
            this.frameIndex = 0;
        }
        if (disabled) {
            this.frameIndex = 0;
        }
        this.currentFrame = frameSequence[this.frameIndex];
    }

    /**
     * Without a party, bonusB is zeroed before summing, so only bonusA shortens cooldowns.
     */
    public static void updateEquipState() {
        if (party.size() == 0) {
            bonusB = 0;
        }
        bonusTotal = (short) (bonusB + bonusA);
    }

    /**
     * Ticks countdown down by one per elapsed second and advances its base time by exactly 1000
     * ms. After a 3.5-second stall it catches up over the next three calls.
     */
    public final void expireBuffs() {
        int elapsed;
        if (this.countdown > 0 && (elapsed = (int) (Game.now - this.countdownTime)) > 1000) {
            this.countdown--;
            this.countdownTime += 1000L;
        }
    }

    /**
     * Interrupts any current action and plays a command with template -1 on this actor alone. The
     * actor's current hp is stored as the result, so no hp is lost.
     */
    public final void applySelfEffect(byte type, short skillId, short value) {
        if (this.currentAction != null) {
            this.currentAction.stop();
        }
        ObjectList list = new ObjectList();
        Spawn spawn;
        (spawn = new Spawn(this.id, this.actorType)).setResult(0, this.hp, 0);
        list.add(spawn);
        Command cmd;
        (cmd = new Command((short) -1, skillId)).addEffect(type, skillId, value);
        playAction(cmd, list);
    }

    /**
     * Replaces any buff with the same id, marking its category-9 timed icons expired. i-- rechecks
     * the position shifted by the removal. The new buff is attached and shown as a timed icon
     * whose cooldown ignores modifiers but still has the 1000 ms floor.
     */
    public final void learnSkill(Buff buff) {
        for (int i = 0; i < this.skills.size(); i++) {
            if (((Buff) this.skills.get(i)).id == buff.id) {
                this.skills.remove(i);
                short id = buff.id;
                for (int j = 0; j < Menus.timedItems.size(); j++) {
                    Item2 item;
                    if ((item = (Item2) Menus.timedItems.get(j)).category == 9 && item.templateId == id) {
                        item.expired = true;
                    }
                }
                i--;
            }
        }
        buff.attach(this);
        this.skills.add(buff);
        Item2 icon;
        Menus.addTimedItem(icon = new SkillIcon(buff.iconId, buff.id, 1000));
        setCooldown(icon.cooldownId, buff.cooldown, true, (byte) 0);
    }

    /**
     * Zeroes or nulls every static, including the lists and slot grids. defaultMode and
     * pendingMode end at 0 here rather than the cinitclone values.
     */
    public static void clears() {
        initialized = false;
        disabled = false;
        autoTargetMode = 0;
        slotRow = 0;
        autoPickMode = 0;
        defaultMode = (byte) 0;
        autoMode = 0;
        pendingMode = (byte) 0;
        attackRange = 0;
        pickupRange = 0;
        autoUseSkill = 0;
        lastAction = 0;
        inventory2 = null;
        chest = null;
        clanInventory = null;
        maxLevelAttributes = null;
        allyIds = null;
        pendingAllyIds = null;
        buffTimers = null;
        buffLevels = null;
        slots2 = null;
        quickSlots = null;
        attributeMap = null;
        skillBars = null;
        lastSkillIds = null;
        skillList = null;
        quests = null;
        ghostInput = null;
        uniforms = null;
        tier = (byte) 0;
        maxTier = (byte) 0;
        tierCap = (byte) 0;
        name = null;
        chatLog = null;
        hasWarp = false;
        warpCount = (short) 0;
        lastWarpId = (short) 0;
        currentQuest = null;
        equipped = null;
        nextSlot = 0;
        maxInventory = 0;
        maxParty = 0;
        lastTarget = 0;
        lastMapId = 0;
        statA = (short) 0;
        statB = (short) 0;
        statC = (short) 0;
        statD = (short) 0;
        statE = (short) 0;
        statF = (short) 0;
        party = null;
        friendList = null;
        events = null;
        warmedUp = false;
        warmupTicks = 0;
        slotLevels = null;
        slotNames = null;
        autoAttackOn = false;
        autoPickOn = false;
        targetX2 = 0;
        targetY2 = 0;
        chasing = false;
        chaseDistance = 0;
        bonusA = (short) 0;
        bonusB = (short) 0;
        bonusTotal = (short) 0;
        healTimer = (short) 0;
        levelBonus = (short) 0;
        drop = null;
        turnRequested = false;
        patrolIndex2 = 0;
        wantsToLeave = false;
        attackIndex = 0;
        lastDistance = 0;
        gameTime = 0L;
        gameTimeStep = 0L;
        phase = (byte) 0;
        phaseTicks = 0;
    }
}
