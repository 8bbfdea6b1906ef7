/*
 * Runs the locally controlled character and keeps the session-wide state it needs: inventories,
 * slot grids, party, quest and cooldown data are static fields, while movement and lane-race
 * details sit on the instance. update() is the per-frame driver. It handles a skill lock, death
 * and revive, waypoint stepping and position reports to the server, then auto potions, auto-fight,
 * auto-buffs and auto-pickup, cooldown bookkeeping, the experience-bar animation and a small
 * aiPhase state machine, and calls super.update() last. updateRace, updateRaceFinish and
 * updateFlight stand in for update in the race and flight modes. handleInput turns keys into
 * movement, slot use and menu opening. cinitclone sets every static default; clears nulls them, so
 * cinitclone must run again before the class is used after a clears.
 */
package h;

import java.util.Enumeration;

public final class Player extends Actor {
    /**
     * While false, handleInput ignores direction keys. update sets it back to true, and moves the
     * position-sync anchor to the current spot, on the first frame with no path.
     */
    public static boolean canMove;
    /**
     * When true, slot keys are queued as ghost inputs instead of acting, the animation frame is
     * held at 0, notices are not drawn and every automatic action is skipped.
     */
    public static boolean frozen;
    /**
     * 0 turns auto-fight off. Any value of 1 or more turns it on, and 2 makes auto-fight try only
     * a single slot per attack instead of rotating through all six.
     */
    public static byte attackMode;
    /**
     * Row of weaponSlots that slot keys, auto-fight and setSlot act on.
     */
    public static byte activeGroup;
    /**
     * A value of 1 enables the auto-buff loop in update.
     */
    public static byte modeFlag;
    /**
     * The value setCombatMode(true) writes into attackMode, so it also decides whether auto-fight
     * uses rotation or single-slot mode.
     */
    public static byte defaultMode;
    /**
     * While the player is dead, a nonzero value starts the lifeTimer countdown that ends in an
     * automatic revive request.
     */
    public static byte lifeStage;
    public static byte lastSlot;
    private int idleTicks;
    /**
     * Pixel radius used for target selection, target cycling and pickups. selectTarget drops a
     * target only past this radius plus 60, and findNearestEnemy searches one and a half times as
     * far.
     */
    public static int aggroRange;
    public static int reserveCount;
    public static int maxCount;
    public static int spareCounter;
    public static ObjectList inventoryList;
    public static ObjectList chestList;
    public static ObjectList clanInventoryList;
    public static ObjectList maxLevelAttrList;
    /**
     * Ids that a player in pvpMode 1 may attack. It is replaced from pendingTargets at the next
     * update, so writers fill pendingTargets rather than this array.
     */
    public static short[] selectedTargets;
    public static short[] pendingTargets;
    public static byte[] tileFlags;
    public static byte[] tileStates;
    /**
     * Two rows of six slots, indexed [activeGroup][slot]. Each Player constructor builds a fresh
     * grid, so a new instance replaces the grid for every user of this static field.
     */
    public static Slot[][] weaponSlots;
    public static Slot[] quickSlots;
    /**
     * String-keyed cooldown records. update subtracts elapsed time from each one every frame.
     */
    public static AttrTable attrTable;
    public static Recipe[] skillSlots;
    public static short[] pathBuffer;
    public static ObjectList skillList;
    public static ObjectList questList;
    public static ObjectList ghostInputs;
    public static ObjectList uniformList;
    public static byte levelBand;
    public static byte maxLevel;
    public static byte flagBits;
    public static String statusText;
    public static String chatText;
    public static boolean trading;
    public static short spawnDelay;
    public static short lastTarget;
    public static Quest activeTrade;
    /**
     * Two cache entries, sized here and filled elsewhere.
     */
    public static ItemCache[] partyDisplays;
    public static int currentAnim;
    public static int maxInventory;
    public static int maxPartyCount;
    public static int targetId;
    public static int lastCombo;
    public static short rageTimer;
    public static short comboCount;
    public static short stunTimer2;
    public static short healTimer;
    public static short shieldTimer;
    public static short poisonTimer2;
    public static ObjectList partyList;
    public static ObjectList friendList;
    public static ObjectList eventList;
    /**
     * Becomes true once update has run more than 60 frames, and stays true until clears.
     */
    private static boolean warmedUp;
    private static int warmupTicks;
    /**
     * Two rows of seven ints. Only the first row gets nonzero entries here; the second stays all
     * zero.
     */
    public static int[][] mapTable;
    public static String[] nameList;
    public static boolean autoAttack;
    public static boolean autoSkill;
    /**
     * Anchor position saved by setCombatMode(true). Auto-fight paths back to it when it strays too
     * far, and aiPhase routing heads for it.
     */
    public static int targetX6;
    public static int targetY6;
    /**
     * True while auto-fight is walking back to the anchor instead of attacking.
     */
    private static boolean chasing;
    /**
     * Leash radius in pixels around the anchor. Distances beyond it, plus 100 or 200, trigger a
     * return depending on the target's health.
     */
    private static int chaseRange;
    public static short bonusBase;
    public static short bonusExtra;
    /**
     * Per-mille cut applied to non-fixed cooldowns in startCooldown. It is always bonusBase plus
     * bonusExtra, as updateDefenseBonus sets it.
     */
    private static short defenseBonus;
    /**
     * Frames left before a revive request is sent while dead with lifeStage set. It is reset to
     * 100 after each request.
     */
    private static short lifeTimer;
    /**
     * Per-mille surcharge that scaledCost adds to every mana cost.
     */
    public static short defenseModifier;
    /**
     * Layer drawn with and around the player in flight mode. updateFlight creates it from the
     * first party member.
     */
    public static Layer pet;
    /**
     * Lane the racer wants to be in, from 0 to 3. lastFacing is the lane it is in or moving to; a
     * difference between the two starts a six-frame lane change.
     */
    public int facing5;
    public int lastFacing;
    /**
     * Frames left in the current lane change. When it reaches 0, posY snaps to the exact lane
     * line.
     */
    private int moveTimer;
    /**
     * Frames before a random lane change may happen again. Each lane change sets it to 50.
     */
    private int turnCooldown;
    public int idleCount;
    /**
     * Race behaviour selector: 0 and 2 dodge obstacles, while 1 stops and backs off when an
     * obstacle comes close.
     */
    public int patrolState;
    public static boolean turnPending;
    /**
     * Race progress. 2 waits for the course to clear, 12 runs to the finish, 1 backs off screen,
     * and 11 and 22 are set after the result has been sent.
     */
    public static int patrolPhase;
    public int moveMode;
    /**
     * Cached potions for hp (A) and mp (B). They are looked up again when missing, empty, or after
     * 500 frames via partnerTimerA and partnerTimerB.
     */
    public AttrItem partnerA;
    public AttrItem partnerB;
    private int partnerTimerA;
    private int partnerTimerB;
    /**
     * Set by the periodic size check in update. While true, pickups of kind 3 stop and a message
     * is shown every 200 frames instead.
     */
    public static boolean inventoryFull;
    public boolean routing;
    /**
     * Rising stamp given to each newly pressed direction key so the latest press can be found. It
     * returns to 0 when no direction key is held.
     */
    private int counterU;
    /**
     * Press stamp per direction (0 left, 1 up, 2 right, 3 down), or -1 when that key is up.
     */
    private int[] keyHold;
    /**
     * Loop offset where selectTarget's scan starts. It is stored when a candidate is chosen so
     * later scans begin at a different point.
     */
    private int targetCursor;
    /**
     * Game.currentTime of the last auto-fight attack. Auto-fight waits more than 1000 ms after it.
     */
    private long lastAttackTime;
    /**
     * Slot index from which auto-fight tries slots next. After each attack it moves past the slot
     * used.
     */
    public static int rotation;
    /**
     * Target recorded when a skill of kind 1 or 4 is cast. While it equals the current target, the
     * leash check is skipped.
     */
    private Character guardTarget;
    /**
     * Counts throttled auto-fight ticks spent chasing. Above 200 the chase is abandoned.
     */
    private int chaseCounter;
    private static int lastDistance;
    /**
     * Experience value shown on the HUD. It steps down towards the real experience after a drop
     * and jumps straight to it otherwise.
     */
    public static long timeBudget;
    private static long timeStep;
    /**
     * State of the automatic routing sequence in update: 0 decide, 1 plan a path, 2 walk it, 5
     * keep fighting. Phases 3, 4 and 6 are left untouched there.
     */
    public static byte aiPhase;
    private static int phaseCounter;

    static {
        // Registers the class under id 21 before the defaults are set.
        Static.regClass(21);
        cinitclone();
    }

    /**
     * Sets every static field to its starting value. clears undoes this, so the two calls bracket
     * a session.
     */
    public static void cinitclone() {
        canMove = true;
        frozen = false;
        attackMode = 0;
        activeGroup = 0;
        modeFlag = 0;
        defaultMode = 1;
        lifeStage = 0;
        lastSlot = -1;
        // Base radius for targeting and pickups; see aggroRange for the derived radii.
        aggroRange = 140;
        maxCount = 10;
        spareCounter = 0;
        inventoryList = new ObjectList("Player.vecInventory");
        chestList = new ObjectList("Player.vecChest");
        clanInventoryList = new ObjectList("Player.vecInvenClan");
        maxLevelAttrList = new ObjectList("Player.vecMaxLevelAttri");
        // Five zeros at first. isAttackable compares target ids against these entries in pvpMode
        // 1.
        selectedTargets = new short[5];
        tileFlags = new byte[4];
        tileStates = new byte[4];
        attrTable = new AttrTable();
        skillSlots = new Recipe[5];
        skillList = new ObjectList("Player.vecListSkill");
        questList = new ObjectList("Player.vecQuest");
        ghostInputs = new ObjectList("Player.vecGhostInput");
        uniformList = new ObjectList("Player.vecUniform");
        levelBand = 0;
        maxLevel = 10;
        statusText = "";
        chatText = "";
        trading = false;
        spawnDelay = 0;
        lastTarget = -1;
        activeTrade = null;
        partyDisplays = new ItemCache[2];
        currentAnim = 0;
        maxInventory = 40;
        maxPartyCount = 10;
        targetId = -1;
        lastCombo = -1;
        rageTimer = 0;
        comboCount = 0;
        stunTimer2 = 0;
        healTimer = 0;
        shieldTimer = 0;
        poisonTimer2 = 0;
        partyList = new ObjectList("Player.vecParty");
        friendList = new ObjectList("Player.vecFriendList");
        eventList = new ObjectList("Player.vecEvent");
        // Builds the two-row table rowwise: the first row keeps its leading zero and gets six more
        // entries.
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
        mapTable = table;
        // Six empty names, so callers can index 0 to 5 without a null check on the array.
        nameList = new String[]{"", "", "", "", "", ""};
        autoAttack = true;
        autoSkill = true;
        chasing = false;
        chaseRange = 200;
        bonusBase = 0;
        bonusExtra = 0;
        defenseBonus = 0;
        // Starts the revive countdown at 100 frames.
        lifeTimer = 100;
        defenseModifier = 0;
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
        patrolPhase = 0;
        inventoryFull = false;
        rotation = 0;
        lastDistance = 0;
        aiPhase = 0;
        phaseCounter = 0;
    }

    /**
     * Sets the body size, centres the player on the display, gives it full 100 hp and mp, and
     * builds the shared weapon slot grid.
     */
    public Player() {
        this.idleTicks = 0;
        this.facing5 = 2;
        this.lastFacing = 2;
        this.moveTimer = 0;
        this.turnCooldown = 0;
        this.idleCount = 0;
        this.patrolState = 0;
        this.moveMode = 0;
        this.partnerTimerA = 0;
        this.partnerTimerB = 0;
        this.routing = false;
        this.counterU = 0;
        // All four directions start released.
        this.keyHold = new int[]{-1, -1, -1, -1};
        this.targetCursor = 0;
        this.lastAttackTime = 0L;
        this.guardTarget = null;
        this.chaseCounter = 0;
        this.bodyHeight = 52;
        this.bodyWidth = 26;
        // Bounding box handed to the Actor base class.
        this.setBounds(7, 7);
        // The player starts at the middle of the display.
        this.posX = Display.width / 2;
        this.posY = Display.height / 2;
        this.hpCurrent = 100;
        this.mpCurrent = 100;
        this.maxHp = 100;
        this.maxMp = 100;
        this.jumpHeight = 0;
        this.knockTimer = 0;
        this.state = 0;
        // Replaces the static grids on every construction. Any Slot references other code still
        // holds from an earlier grid then point at discarded objects.
        weaponSlots = new Slot[2][];
        quickSlots = new Slot[6];
        for (int i = 0; i < Player.weaponSlots.length; ++i) {
            Player.weaponSlots[i] = new Slot[6];
            for (int j = 0; j < Player.weaponSlots[i].length; ++j) {
                Player.weaponSlots[i][j] = new Slot();
            }
        }
        // Equipment ids start with four preset entries.
        this.equipIds = new short[]{4, 5, 6, 7};
        this.slotTimers = new int[2];
        this.pose = 0;
    }

    /**
     * Draws the player alone, used outside drawAll. GameScreen mode 1 draws nothing at all.
     */
    public final void draw(Canvas g) {
        if (GameScreen.mode == 1) {
            return;
        }
        // State 4 is the dead state. A grave shows at the death position until isDying is set;
        // after that the body and an animated ghost are drawn at the live position.
        if (this.state == 4) {
            if (!this.isDying) {
                g.drawImage(Character.graveImage, this.deathX + 1, this.deathY, 3);
                this.drawBubbleAt(g, this.deathX, this.deathY - this.heightOffset);
            } else {
                if (GameConfig.gameMode != 4) {
                    this.drawBody(g, this.posX);
                }
                // Picks the ghost frame from animTick/5 modulo frameCount; for example animTick 12
                // with 4 frames gives frame 2, at y offset 2*frameHeight. The drawn height shrinks
                // by 2 and follows jumpVelocity/10.
                g.drawRegion(BaseHandler.ghostSprite.image, 0, this.animTick / 5 % BaseHandler.ghostSprite.frameCount * BaseHandler.ghostSprite.frameHeight, BaseHandler.ghostSprite.frameWidth, BaseHandler.ghostSprite.frameHeight - 2 + this.jumpVelocity / 10, 0, this.posX - 4, this.posY - this.drawOffsetY, 36);
            }
        }
        else {
            this.drawCharacter(g, 0);
        }
        // The notice is skipped while frozen or in decorMode 1.
        if (!Player.frozen && GameScreen.decorMode != 1) {
            this.addNotice(g, (byte)0, 0);
        }
        // Prints the coordinates under the player when showWater is set.
        if (GameScreen.showWater) {
            Fonts.smallFont.drawString(g, String.valueOf(this.posX) + " - " + this.posY, this.posX, this.posY + 5, 2);
        }
    }

    /**
     * Draws the player and attached visuals back to front: allies, pet back, body, character,
     * buffs, followers, speech bubble, pet top, then special effects. Invisible players still draw
     * allies and the pet.
     */
    public final void drawAll(Canvas g) {
        this.drawAllies(g, 0);
        int yPos = this.posY - this.drawOffsetY;
        if (Player.pet != null) {
            Player.pet.drawBack(g);
            // While riding, the draw height follows the jump only when no fixed draw offset is
            // set.
            if (this.drawOffsetY == 0) {
                yPos = this.posY - this.jumpVelocity / 10;
            }
            Player.pet.drawFront(g);
        }
        else if (!this.invisible) {
            this.drawBody(g, this.posX - this.drawShiftX);
        }
        if (!this.invisible) {
            this.drawCharacterAt(g, this.posX - this.drawShiftX, yPos);
            this.drawBuffEffects(g);
            // Every other character in players is drawn as a follower facing the same way, offset
            // dx*7 pixels right. dx starts at the list size and drops by one per follower drawn,
            // so with three others the first drawn sits 28 pixels right of the player.
            int dx = GameScreen.players.size();
            for (int i = GameScreen.players.size() - 1; i >= 0; --i) {
                final Character player;
                if ((player = (Character)GameScreen.players.get(i)) != this) {
                    player.facing = this.facing;
                    player.drawFollower(g, this.posX - this.drawShiftX + dx * 7, yPos);
                    --dx;
                }
            }
            this.drawBubbleAt(g, this.posX - this.drawShiftX, yPos);
        }
        if (Player.pet != null) {
            Player.pet.drawTop(g);
        }
        if (!this.invisible) {
            this.drawSpecEffects(g, this.posX - this.drawShiftX, yPos);
            this.drawSpecBack(g);
        }
    }

    /**
     * Per-frame logic for the normal game modes. Its sections run in a fixed order: lock handling,
     * movement, death, path stepping, position sync, auto actions, cast stepping, cooldowns,
     * experience bar, aiPhase, and finally super.update().
     */
    public final void update() {
        // A nonzero menuMode is cleared at the start of each frame through resetMode.
        if (this.menuMode != 0) {
            this.resetMode();
        }
        this.updateFrame();
        // While a locking effect or status is active (see isBusy) the player cannot move. Walking
        // drops to idle, a running cast is cancelled and the path is dropped.
        if (this.isBusy()) {
            this.velX = 0;
            this.velY = 0;
            if (this.state == 1) {
                this.state = 0;
            }
            if (this.chatTarget != null) {
                if (this.chatTarget.finished) {
                    this.chatTarget = null;
                }
                else {
                    this.chatTarget.cancel();
                    // effectFade is only restarted when the previous effect timer had run out, so
                    // a lock that lasts many frames does not restart the fade each frame; the
                    // timer itself is refreshed every frame.
                    if (this.effectTimer <= 0) {
                        this.effectFade = 20;
                    }
                    this.effectTimer = 150;
                }
            }
            if (this.pathPoints != null) {
                this.pathPoints = null;
            }
            // Effect 1 also pins the facing to lockedDirection.
            if (this.hasEffect((short)1)) {
                this.moveDirection = this.lockedDirection;
            }
        }
        this.updateAttackTimer();
        // Path walking is skipped while in state 2 and while a direct point move is running, which
        // is handled further down.
        if (this.state != 2 && !this.pointMove) {
            this.moveAlongPath(true);
        }
        final Player player = this;
        if (GameConfig.gameMode == 3) {
            player.moveVertical();
        }
        // At zero hp, mp is also zeroed. The first frames after death clear the script, the
        // running cast and the path, turn auto-fight off and empty the buff icons.
        if (player.hpCurrent <= 0) {
            player.hpCurrent = 0;
            player.mpCurrent = 0;
            if (player.state != 4) {
                if (player.script != null) {
                    player.script = null;
                }
                if (player.chatTarget != null) {
                    player.chatTarget.finished = true;
                }
                if (player.pathPoints != null) {
                    player.pathPoints = null;
                }
                setCombatMode(false);
                Hud.buffIcons.clear();
                player.syncUiState();
                // deathTimer counts frames spent dead. From the 40th frame on, the target is
                // cleared every frame.
                player.deathTimer += 1L;
                if (player.deathTimer >= 40L) {
                    player.setTarget((Character)null);
                }
            }
            // With lifeStage set, a revive request goes out once every 101 frames: 100 frames of
            // countdown, then the request and a reset to 100.
            if (Player.lifeStage != 0) {
                if (Player.lifeTimer <= 0) {
                    ClientState.getInstance().requestRevive((byte)1);
                    Player.lifeTimer = 100;
                }
                else {
                    Player.lifeTimer--;
                }
            }
        }
        // When within speed pixels of the current waypoint on both axes, the next waypoint is
        // taken, or the path ends after the last one.
        if (player.pathPoints != null) {
            if (Random.abs(player.posX - player.targetX) <= player.speed && Random.abs(player.posY - player.targetY) <= player.speed) {
                if (player.pathIndex > player.pathPoints.length - 1) {
                    player.pathIndex = 0;
                    player.pathPoints = null;
                    player.lastX = 0;
                    player.lastY = 0;
                }
                else {
                    // Each path entry packs the tile x in its high byte and tile y in its low
                    // byte, and the target is the tile centre. For example with a tileSize of 24,
                    // an entry of (3 << 8) | 5 targets pixel (84, 132).
                    final byte tx = (byte)(player.pathPoints[player.pathIndex] >> 8);
                    final byte ty = (byte)player.pathPoints[player.pathIndex];
                    player.targetX = tx * GameConfig.tileSize + GameConfig.tileSize / 2;
                    player.targetY = ty * GameConfig.tileSize + GameConfig.tileSize / 2;
                    player.pathIndex++;
                }
            }
            player.followPath();
        }
        else if (!Player.canMove) {
            Player.canMove = true;
            player.syncX = player.posX;
            player.syncY = player.posY;
        }
        int dist;
        // A position report is due after a move of 50 pixels from the last sync point, after more
        // than 20 idle frames, or when syncTimer has counted down to 0. idleFrames and syncTimer
        // are then set to -1, because handleInput and updateFrameIndex only advance them from 0 or
        // above, and the same cause cannot fire twice.
        if ((dist = Character.distance(player.syncX, player.syncY, player.posX, player.posY)) >= 50 || player.idleFrames > 20 || player.syncTimer == 0) {
            player.syncX = player.posX;
            player.syncY = player.posY;
            if (player.idleFrames > 20) {
                player.idleFrames = -1;
            }
            if (player.syncTimer == 0) {
                player.syncTimer = -1;
            }
            // The anchor always moves, but the packet is only sent when the player can move, is
            // not locked, is not in event mode 3 and has no menu mode.
            if (Player.canMove && !player.isBusy() && GameConfig.gameMode != 3 && player.menuMode == 0) {
                ClientState.getInstance().sendPosition((short)player.posX, (short)player.posY);
            }
        }
        // Copies the pending id list into selectedTargets in one step at frame time, and clears
        // pending so the copy happens once.
        if (Player.pendingTargets != null) {
            Player.selectedTargets = new short[Player.pendingTargets.length];
            for (int m = 0; m < Player.pendingTargets.length; ++m) {
                Player.selectedTargets[m] = Player.pendingTargets[m];
            }
            Player.pendingTargets = null;
        }
        // In mode 4, every 20 frames, riders standing still whose mount overlaps this player's
        // mount are moved aside. A rider more than 48 pixels from its last recorded spot gets a
        // new random target 24 to 48 pixels down and right; otherwise it is sent back to that
        // spot. Either way its current position becomes the new recorded spot.
        if (GameConfig.gameMode == 4 && player.mount != null && player.mount.ownerId == player.id && Game.frameCount % 20 == 0) {
            final Character self = player;
            player.mount.setOffset(0, 0);
            for (int n = 0; n < GameScreen.players.size(); ++n) {
                final Character other;
                if ((other = (Character)GameScreen.players.get(n)) != self && other.mount != null && other.mount.ownerId == other.id && other.velX == 0 && other.velY == 0) {
                    other.mount.setOffset(0, 0);
                    if (Random.overlaps(self.mount, other.mount)) {
                        if (Random.abs(other.lastTargetX - other.posX) >= 48 || Random.abs(other.lastTargetY - other.posY) >= 48) {
                            int tx = 0;
                            int ty = 0;
                            // try a few random spots next to the rider
                            for (int attempt = 0; attempt < 4; ++attempt) {
                                tx = other.posX + Random.range(24, 48);
                                ty = other.posY + Random.range(24, 48);
                                final int tile;
                                if (!GameConfig.isWalkable(tile = Game.map.tileAt(tx, ty))) {
                                    break;
                                }
                            }
                            other.targetX = tx;
                            other.targetY = ty;
                            other.lastTargetX = other.posX;
                            other.lastTargetY = other.posY;
                            continue;
                        }
                        other.targetX = other.lastTargetX;
                        other.targetY = other.lastTargetY;
                        other.lastTargetX = other.posX;
                        other.lastTargetY = other.posY;
                    }
                }
            }
        }
        // Picks a new target when none is set; passing false keeps characters of type 2 eligible.
        this.selectTarget(false);
        this.syncUiState();
        final Player player5 = this;
        // The potion cache timers advance every frame, dead or alive.
        ++player5.partnerTimerA;
        ++player5.partnerTimerB;
    autoActions:
        {
            // The auto block runs only for a live, unfrozen player. In any other case auto-fight
            // is switched off in the else branch.
            if (player5.state != 4 && player5.hpCurrent > 0 && !Player.frozen) {
                if (Player.autoAttack) {
                    // Auto-potion: for each of hp (1) and mp (2), when canHeal reports the value
                    // at or under its threshold, the cached potion is used, looked up again first
                    // if needed.
                    if (player5.canHeal((byte)1)) {
                        if (player5.partnerA == null || player5.partnerA.quantity <= 0 || player5.partnerTimerA >= 500) {
                            player5.partnerA = findPartner((byte)1);
                            player5.partnerTimerA = 0;
                        }
                        if (player5.partnerA != null && player5.partnerA.quantity > 0) {
                            player5.partnerA.use();
                        }
                    }
                    if (player5.canHeal((byte)2)) {
                        if (player5.partnerB == null || player5.partnerB.quantity <= 0 || player5.partnerTimerB >= 500) {
                            player5.partnerB = findPartner((byte)2);
                            player5.partnerTimerB = 0;
                        }
                        if (player5.partnerB != null && player5.partnerB.quantity > 0) {
                            player5.partnerB.use();
                        }
                    }
                }
                // Auto-fight needs attackMode on, the player not in state 2, and the HUD auto
                // switch enabled.
                if (Player.attackMode >= 1 && player5.state != 2 && Hud.autoEnabled) {
                    final int singleSlot = (Player.attackMode == 2) ? 1 : 0;
                autoFight:
                    {
                        // Throttle: one decision every 5th frame, at most one attack per second,
                        // and none while a cast is still running.
                        if (Game.frameCount % 5 == 0 && Game.currentTime - player5.lastAttackTime > 1000L && player5.chatTarget == null) {
                            // While chasing, the chase ends within two tiles of the anchor.
                            // Otherwise, when idle with no path, a path of up to 80 steps back to
                            // the anchor is planned and thrown away if longer.
                            if (Player.chasing) {
                                if (Character.distance(player5.posX, player5.posY, Player.targetX6, Player.targetY6) <= GameConfig.tileSize << 1) {
                                    Player.chasing = false;
                                }
                                if (player5.pathPoints == null && player5.state == 0) {
                                    GameScreen.player.targetX = GameScreen.player.posX;
                                    GameScreen.player.targetY = GameScreen.player.posY;
                                    player5.pathPoints = Game.map.findPath(Player.targetX6 / GameConfig.tileSize, Player.targetY6 / GameConfig.tileSize, player5.posX / GameConfig.tileSize, player5.posY / GameConfig.tileSize, 80, player5);
                                    if (player5.pathPoints != null && player5.pathPoints.length > 80) {
                                        player5.pathPoints = null;
                                    }
                                }
                            }
                            else if (player5.guardTarget == null || GameScreen.target == null || player5.guardTarget != GameScreen.target) {
                                if ((Player.lastDistance = Character.distance(player5.posX, player5.posY, Player.targetX6, Player.targetY6)) <= Player.chaseRange + 200) {
                                    if (Player.lastDistance > Player.chaseRange + 100 && (GameScreen.target == null || GameScreen.target.hpCurrent > GameScreen.target.maxHp / 10 || GameScreen.target.threat == 0)) {
                                        Player.chasing = true;
                                    }
                                    else if (Player.lastDistance > Player.chaseRange && (GameScreen.target == null || GameScreen.target.hpCurrent > GameScreen.target.maxHp - GameScreen.target.maxHp / 20 || GameScreen.target.threat == 0)) {
                                        Player.chasing = true;
                                    }
                                }
                                else {
                                    Player.chasing = true;
                                }
                            }
                            // Not chasing: make sure there is a valid target before trying slots.
                            if (!Player.chasing) {
                                player5.chaseCounter = 0;
                                Character combat;
                                // A type-0 target is kept only when attackable. If it is not,
                                // auto-fight switches itself off rather than picking something
                                // else.
                                if ((combat = GameScreen.target) != null && combat.charType == 0 && (player5.guardTarget == null || player5.guardTarget.charType == 0)) {
                                    if (!player5.isAttackable(combat)) {
                                        Player.attackMode = 0;
                                        break autoFight;
                                    }
                                }
                                else {
                                    // Otherwise any target that is not a live, visible type-1
                                    // character is replaced by the nearest type-1 character. The
                                    // new choice is announced with notice 24 and locked on the
                                    // HUD.
                                    if (combat == null || combat.isHidden() || combat.charType != 1 || combat.isDying || combat.hpCurrent <= 0) {
                                        player5.findNearestEnemy();
                                        if (GameScreen.target != null) {
                                            if (GameScreen.target.charType != 1) {
                                                break autoFight;
                                            }
                                            GameScreen.addNotice((short)24, 0, GameScreen.target.posX, GameScreen.target.posY, GameScreen.target.id, GameScreen.target.charType, (byte)0, null);
                                            Hud.targetLocked = true;
                                        }
                                    }
                                    final Character current;
                                    if ((current = GameScreen.target) == null || current.charType != 1) {
                                        break autoFight;
                                    }
                                }
                                // Tries the slots in rotation from the rotation index and fires
                                // the first one with a command that is ready, is not kind 2 and is
                                // affordable after scaledCost. For example, with rotation 4 it
                                // tries 4, 5, 0, 1, 2, 3; if 5 fires, rotation becomes 6 and the
                                // next attack starts again at slot 0.
                                final int length = Player.weaponSlots[0].length;
                                for (int i1 = 0; i1 < length; ++i1) {
                                    int slotIndex = (i1 + Player.rotation) % length;
                                    // Single-slot mode tries only the slot at rotation modulo
                                    // length, once, and then sets rotation to 2, so later attacks
                                    // try slot 2.
                                    if (singleSlot != 0) {
                                        slotIndex = Player.rotation % length;
                                        Player.rotation = 2;
                                    }
                                    final Slot dq1;
                                    Item ag1;
                                    if ((dq1 = Player.weaponSlots[Player.activeGroup][slotIndex]).command != null && AttributeDef.get(dq1.command.cooldownId).isReady() && (ag1 = Item.get(dq1.command.skillId)).kind != 2 && ag1 != null && scaledCost(ag1.manaCost) <= player5.mpCurrent) {
                                        GameScreen.target.attackWithSlot(slotIndex);
                                        player5.lastAttackTime = Game.currentTime;
                                        if (singleSlot == 0) {
                                            Player.rotation = slotIndex + 1;
                                        }
                                        break;
                                    }
                                    if (singleSlot != 0) {
                                        break;
                                    }
                                }
                            }
                            else {
                                // Each throttled tick spent chasing is counted here. After 200 of
                                // them chasing is turned off, even if the anchor was not reached.
                                ++player5.chaseCounter;
                                if (player5.chaseCounter > 200) {
                                    Player.chasing = false;
                                }
                            }
                        }
                    }
                    // Auto-buff runs on frames where frameCount modulo 5 is 1, so it never shares
                    // a frame with the auto-fight decision. Only entries whose second value is 1
                    // are tried.
                    if (Player.modeFlag == 1 && EventLog.autoBuffs != null && Game.frameCount % 5 == 1) {
                        final Player caster = player5;
                        Item ag2;
                        // stops at the first buff that was cast
                        for (int m2 = 0; m2 < EventLog.autoBuffs.length && (EventLog.autoBuffs[m2][1] != 1
                                || (ag2 = Item.get(EventLog.autoBuffs[m2][0])) == null || scaledCost(ag2.manaCost) > caster.mpCurrent || !AttributeDef.get(ag2.cooldownId).isReady()
                                || !caster.castSkill(ag2)); ++m2) {}
                    }
                }
                // Auto-pickup of nearby loose characters of pickup types.
                if (Player.autoSkill) {
                    final Player collector = player5;
                    // Every 200 frames the inventory size is checked against maxInventory. Once
                    // full, that check shows the full message instead and leaves the whole auto
                    // block for that frame.
                    if (Game.frameCount % 200 == 0) {
                        if (Player.inventoryFull) {
                            Hud.showMessage(Strings.inventoryFullText, Fonts.messageStyle);
                            break autoActions;
                        }
                        final int count;
                        if ((count = Player.inventoryList.size()) >= Player.maxInventory) {
                            Player.inventoryFull = true;
                        }
                    }
                    for (int i3 = 0; i3 < GameScreen.players.size(); ++i3) {
                        final Character a4;
                        // Only characters without an owner that have no pickup request already in
                        // flight are considered.
                        if ((a4 = (Character)GameScreen.players.get(i3)) != null && !a4.pendingRemove && a4.owner == null) {
                            boolean remove = false;
                            // Types 5 and 7 are always picked up.
                            if (a4.charType == 5 || a4.charType == 7) {
                                remove = true;
                            }
                            else if (a4.charType == 4 || a4.charType == 3) {
                                final Character cs7 = a4;
                                boolean b2;
                                // Type 4 uses pickupRules: class 5 only when rule 2 is 0. Other
                                // classes use rule 1: 0 allows all, 2 allows only class 4, 1
                                // allows only class 6, and 3 or any other value allows none.
                                if (a4.charType == 4) {
                                    if (cs7.classId == 5) {
                                        b2 = PvpRules.pickupRules[2] == 0;
                                    }
                                    else if (PvpRules.pickupRules[1] != 3) {
                                        if (PvpRules.pickupRules[1] == 0) {
                                            b2 = true;
                                        }
                                        else if (cs7.classId == 4 && PvpRules.pickupRules[1] == 2) {
                                            b2 = true;
                                        }
                                        else if (cs7.classId == 6 && PvpRules.pickupRules[1] == 1) {
                                            b2 = true;
                                        }
                                        else {
                                            b2 = false;
                                        }
                                    }
                                    else {
                                        b2 = false;
                                    }
                                }
                                else if (cs7.charType == 3 && !Player.inventoryFull && PvpRules.pickupRules[0] != 3) {
                                    if (PvpRules.pickupRules[0] == 0) {
                                        b2 = true;
                                    }
                                    else {
                                        b2 = cs7.classId > PvpRules.pickupRules[0];
                                    }
                                }
                                else {
                                    b2 = false;
                                }
                                if (b2) {
                                    remove = true;
                                }
                            }
                            // The request goes out only within aggroRange. The character is marked
                            // pendingRemove so it is not requested again on later frames.
                            if (remove && Character.distance(collector.posX, collector.posY, a4.posX, a4.posY) < Player.aggroRange) {
                                ClientState.getInstance().sendPickup(a4.id, a4.charType);
                                a4.pendingRemove = true;
                            }
                        }
                    }
                }
            }
            else {
                setCombatMode(false);
            }
        }
        // A direct point move bypasses pathing. It runs until within speed pixels of the target on
        // both axes, and clears any path each frame.
        if (this.pointMove) {
            this.applyMovement();
            if (this.pathPoints != null) {
                this.pathPoints = null;
            }
            if (Random.abs(this.posX - this.targetX) < this.speed && Random.abs(this.posY - this.targetY) < this.speed) {
                this.pointMove = false;
            }
        }
        else if (this.pathPoints == null && this.chatTarget != null) {
            if (this.chatTarget.finished) {
                this.chatTarget = null;
            }
            else {
                this.chatTarget.step();
            }
        }
        // Cooldown bookkeeping: each record subtracts the milliseconds since its startTime and
        // moves startTime to now, so no time is counted twice. For example, remaining 500 with 120
        // ms elapsed becomes 380. Records at -150 or below are no longer touched.
        Enumeration enumeration = Player.attrTable.keys();
        while (enumeration.hasMoreElements()) {
            final String nextElement = (String)enumeration.nextElement();
            final AttributeDef ao1;
            if ((ao1 = (AttributeDef)Player.attrTable.get(nextElement)).remaining > -150) {
                ao1.remaining = (int)(ao1.remaining - (Game.currentTime - ao1.startTime));
                ao1.startTime = Game.currentTime;
            }
        }
        // warmupTicks passes 60 on the 61st frame, which marks the warm-up as done.
        if (!Player.warmedUp && ++Player.warmupTicks > 60) {
            Player.warmedUp = true;
            Player.warmupTicks = 0;
        }
        // A view lock ends as soon as the player leaves state 2.
        if (GameScreen.viewLocked && this.state != 2) {
            GameScreen.viewLocked = false;
        }
        final Player player6 = this;
        // animate the shown experience towards the real value
        if (Player.timeBudget > player6.experience) {
            Hud.expFlash = 60;
            Hud.expFlashStep = 0;
            // The first frame only computes the step: one tenth of the gap, at least 100. Each
            // later frame subtracts it until the shown value reaches the real one. A gap of 5000
            // takes a step of 500 over 10 frames, and a gap of 500 takes a step of 100 over 5
            // frames.
            if (Player.timeStep == 0L) {
                if ((Player.timeStep = (Player.timeBudget - player6.experience) / 10L) < 100L) {
                    Player.timeStep = 100L;
                }
            }
            else if ((Player.timeBudget -= Player.timeStep) <= player6.experience) {
                Player.timeBudget = player6.experience;
                Player.timeStep = 0L;
            }
        }
        else {
            Player.timeBudget = player6.experience;
            Player.timeStep = 0L;
        }
        if (Player.aiPhase != 4 && Player.aiPhase != 3 && Player.aiPhase != 6) {
            final Player cs8 = this;
            // Phase 0 decides once: on a non-peaceful map with an anchor set on both axes it moves
            // to phase 1; otherwise it ends in phase 4.
            if (Player.aiPhase == 0) {
                Player.phaseCounter = 0;
                if (!Game.map.isPeaceful()) {
                    if (Player.targetX6 != 0 && Player.targetY6 != 0) {
                        Player.aiPhase = 1;
                    }
                    else {
                        Player.aiPhase = 4;
                    }
                }
                else {
                    Player.aiPhase = 4;
                }
            }
            else if (Player.aiPhase == 1) {
                GameScreen.player.targetX = GameScreen.player.posX;
                GameScreen.player.targetY = GameScreen.player.posY;
                cs8.pathPoints = Game.map.findPath(Player.targetX6 / GameConfig.tileSize, Player.targetY6 / GameConfig.tileSize, cs8.posX / GameConfig.tileSize, cs8.posY / GameConfig.tileSize, 200, cs8);
                Player.aiPhase = 2;
            }
            else if (Player.aiPhase == 2) {
                if (cs8.pathPoints == null) {
                    cs8.findNearestEnemy();
                    setCombatMode(true);
                    Player.aiPhase = 5;
                    Player.chatText = String.valueOf(Player.chatText) + Strings.autoStopPrefix + Game.timeString() + "\n";
                    Game.dialog.show(Strings.autoStopTitle, "", Player.chatText, (byte)1, false);
                }
            }
            else if (Player.aiPhase == 5 && ++Player.phaseCounter % 200 == 0) {
                if (Player.attackMode != Player.defaultMode) {
                    int tries = 0;
                    do {
                        ++tries;
                        cs8.findNearestEnemy();
                    } while (tries != 10 && (GameScreen.target == null || GameScreen.target.charType != 1));
                    setCombatMode(true);
                    Player.phaseCounter = 0;
                }
                else {
                    Player.aiPhase = 4;
                }
            }
        }
        // The Actor update runs after all player logic, so it sees the velocities and targets set
        // above.
        super.update();
    }

    /**
     * Per-frame logic for the lane race while mounted: it moves between four lanes, dodges or
     * reacts to obstacles, emits dust and reports the race result. Sprite and animation always
     * update at the end unless an obstacle check returns early.
     */
    public final void updateRace() {
        if (this.mount != null) {
            this.posY += this.velY;
            this.posX += this.velX;
            if (this.turnCooldown > 0) {
                --this.turnCooldown;
            }
            // A new lane starts a six-frame move at 4 pixels per frame, which is exactly the
            // 24-pixel gap between lanes; down for a higher lane, up for a lower one.
            if (this.facing5 != this.lastFacing) {
                this.moveTimer = 6;
                if (this.facing5 > this.lastFacing) {
                    this.velY = 4;
                }
                else {
                    this.velY = -4;
                }
                this.lastFacing = this.facing5;
                this.turnCooldown = 50;
            }
            // An obstacle ahead forces a move to a neighbouring lane. The edge lanes 0 and 3 can
            // only move inward; middle lanes pick up or down at random. With no lane move running,
            // posY first snaps onto the current lane line.
            if (Player.turnPending) {
                if (this.moveTimer == 0) {
                    // Lane lines sit at laneBaseY - 48 + lane*24, so lanes 0 to 3 sit at offsets
                    // -48, -24, 0 and +24.
                    this.posY = Layout.laneBaseY - 48 + this.lastFacing * 24;
                }
                if (this.facing5 == 0) {
                    this.facing5 = 1;
                }
                else if (this.facing5 == 3) {
                    this.facing5 = 2;
                }
                else if (Random.nextInt(2) == 0) {
                    ++this.facing5;
                }
                else {
                    --this.facing5;
                }
                Player.turnPending = false;
            }
            if (this.mount != null) {
                this.mount.setPosition(this.posX, this.posY, 0, (byte)this.facing);
            }
            if (this.velY != 0) {
                this.mount.bob();
            }
            // When the lane move ends, vertical speed stops and posY snaps to the lane line, which
            // removes any drift.
            if (this.moveTimer > 0) {
                --this.moveTimer;
                if (this.moveTimer == 0) {
                    this.velY = 0;
                    this.posY = Layout.laneBaseY - 48 + this.lastFacing * 24;
                }
            }
            // Three dust emitters: every 8th frame, at random one frame in four on the opposite
            // side, and every 6th frame.
            if (Game.frameCount % 8 == 0) {
                this.mount.spawnDust(this.posX, this.posY, -1, (byte)this.facing, -3);
            }
            if (Random.nextInt(4) == 0) {
                this.mount.spawnDust(this.posX, this.posY, 0, (byte)((this.facing == 0) ? 2 : 0), -3);
            }
            if (Game.frameCount % 6 == 0) {
                this.mount.spawnDust(this.posX, this.posY, 2, (byte)this.facing, -3);
            }
            if (this.mount != null) {
                this.mount.update();
            }
            // Random lane change, about once per 120 frames, only when the turn cooldown has run
            // out, no lane move is pending and patrolState is 0.
            if (this.turnCooldown <= 0 && Random.nextInt(120) == 0 && this.lastFacing == this.facing5 && this.patrolState == 0) {
                if (this.facing5 == 0) {
                    this.facing5 = 1;
                }
                else if (this.facing5 == 3) {
                    this.facing5 = 2;
                }
                else if (Random.nextInt(2) == 0) {
                    ++this.facing5;
                }
                else {
                    --this.facing5;
                }
            }
            if (this.patrolState == 0 || this.patrolState == 2) {
                // An obstacle in the target lane whose right edge lies 80 to 120 pixels past
                // scrollX sets turnPending. The method then returns, so this frame skips the
                // sprite update.
                for (int i = 0; i < Layout.obstacles.size(); ++i) {
                    final Particle do_1;
                    if ((do_1 = (Particle)Layout.obstacles.get(i)).lane == this.facing5 && do_1.x + do_1.width > Layout.scrollX + 80 && do_1.x + do_1.width < Layout.scrollX + 120) {
                        Player.turnPending = true;
                        return;
                    }
                }
                // In phase 2, the run to the finish starts once no obstacles are left or after 100
                // more frames: scrolling stops and the racer moves right at 5 pixels per frame.
                if (Player.patrolPhase == 2) {
                    ++this.idleCount;
                    if (Layout.obstacles.size() == 0 || this.idleCount > 100) {
                        Player.patrolPhase = 12;
                        Layout.scrollSpeed = 0;
                        GameScreen.player.velX = 5;
                    }
                }
                // Reaching 50 pixels from the right edge in phase 12 finishes the race layout.
                if (Player.patrolPhase == 12 && this.posX > Display.width - 50) {
                    Layout.finish();
                }
            }
            else if (this.patrolState == 1) {
                // With patrolState 1, an obstacle edge 50 to 65 pixels past scrollX stops
                // scrolling. The racer backs off left at 3 pixels per frame, drifting down from
                // lanes 0 and 1 and up from lanes 2 and 3.
                if (Player.patrolPhase == 0) {
                    for (int i = 0; i < Layout.obstacles.size(); ++i) {
                        final Particle do_1;
                        if ((do_1 = (Particle)Layout.obstacles.get(i)).lane == this.facing5 && do_1.x + do_1.width > Layout.scrollX + 50 && do_1.x + do_1.width < Layout.scrollX + 65) {
                            Player.patrolPhase = 1;
                            Layout.scrollSpeed = 0;
                            GameScreen.player.velX = -3;
                            if (this.lastFacing < 2) {
                                GameScreen.player.velY = 1;
                                return;
                            }
                            GameScreen.player.velY = -1;
                            return;
                        }
                    }
                }
                else if (Player.patrolPhase == 1 && this.posX < 0) {
                    ClientState.getInstance().sendRaceResult((byte)1, (byte)0);
                    Player.patrolPhase = 11;
                }
            }
        }
        this.updateSprite();
        this.updateAnimation(this.animSpeed);
    }

    /**
     * Drives the racer after the race: a steady 3 pixels per frame to the right with random
     * one-pixel vertical wobble, plus mount dust. It reports result 2 once at the right edge.
     */
    public final void updateRaceFinish() {
        this.velX = 3;
        // The wobble toggles on a 10-frame beat with a one-in-four chance, about once every 40
        // frames on average.
        if (Game.frameCount % 10 == 0 && Random.nextInt(4) == 0) {
            if (this.velY == 0) {
                this.velY = 1;
            }
            else {
                this.velY = 0;
            }
        }
        this.posY += this.velY;
        this.posX += this.velX;
        if (this.mount != null) {
            this.mount.setPosition(this.posX, this.posY, 0, (byte)this.facing);
        }
        if (this.velY != 0) {
            this.mount.bob();
        }
        if (Game.frameCount % 8 == 0) {
            this.mount.spawnDust(this.posX, this.posY, -1, (byte)this.facing, -3);
        }
        if (Random.nextInt(4) == 0) {
            this.mount.spawnDust(this.posX, this.posY, 0, (byte)((this.facing == 0) ? 2 : 0), -3);
        }
        if (Game.frameCount % 6 == 0) {
            this.mount.spawnDust(this.posX, this.posY, 2, (byte)this.facing, -3);
        }
        if (this.mount != null) {
            this.mount.update();
        }
        this.updateSprite();
        this.updateAnimation(this.animSpeed);
        // Moving to phase 22 keeps result 2 from being sent again on later frames.
        if (Player.patrolPhase == 12 && this.posX > Display.width - 50) {
            ClientState.getInstance().sendRaceResult((byte)2, (byte)0);
            Player.patrolPhase = 22;
        }
    }

    /**
     * Per-frame logic for flight mode: it builds the pet Layer from the first party member, keeps
     * it under the player, moves the player by moveMode and scrolls the camera.
     */
    public final void updateFlight() {
        // Until the Layer is ready, each frame looks for the character whose id matches the first
        // party member. It creates the Layer once and marks it ready only when that character has
        // both equipment ids and a party.
        if (Player.pet == null || !Player.pet.ready) {
            for (int i = GameScreen.players.size() - 1; i >= 0; --i) {
                final Character cs1 = (Character)GameScreen.players.get(i);
                PartyMember bp1;
                if (Player.partyList.size() > 0 && (bp1 = (PartyMember)Player.partyList.get(0)).memberId == cs1.id) {
                    boolean b = true;
                    if (Player.pet == null) {
                        Player.pet = new Layer(cs1.id, cs1.posX, cs1.posY, 0, (byte)cs1.facing);
                    }
                    if (cs1.equipIds != null) {
                        Player.pet.setEquipment(cs1.equipIds, cs1.teamIndex);
                    }
                    else {
                        b = false;
                    }
                    if (cs1.party != null) {
                        Player.pet.crest = cs1.party.crest;
                    }
                    else {
                        b = false;
                    }
                    Player.pet.ready = b;
                }
            }
        }
        if (Player.pet != null) {
            if (Player.pet != null) {
                Player.pet.setPosition(this.posX, this.posY, 0, (byte)this.facing);
            }
            if (this.velY != 0) {
                Player.pet.bob();
            }
            // Dust is not emitted in moveMode 2.
            if (this.moveMode != 2) {
                if (Game.frameCount % 8 == 0) {
                    Player.pet.spawnDust(this.posX, this.posY, -1, (byte)this.facing, -3);
                }
                if (Random.nextInt(4) == 0) {
                    Player.pet.spawnDust(this.posX, this.posY, 0, (byte)((this.facing == 0) ? 2 : 0), -3);
                }
                if (Game.frameCount % 6 == 0) {
                    Player.pet.spawnDust(this.posX, this.posY, 2, (byte)this.facing, -3);
                }
            }
            Player.pet.update();
        }
        if (this.moveMode == 0) {
            this.applyMovement();
            this.posY += this.velY;
            this.posX += this.velX;
        }
        else if (this.moveMode == 1) {
            this.applyMovement();
            this.posY += this.velY;
            this.posX += this.velX;
        }
        else if (this.moveMode == 2) {
            this.posY += this.velY;
            this.posX += this.velX;
            if (this.velY < 10) {
                ++this.velY;
            }
        }
        else if (this.moveMode == 3) {
            this.applyMovement();
            this.posY += this.velY;
            this.posX += this.velX;
        }
        // Outside cutscenes the camera keeps the player centred horizontally and two thirds of the
        // way down. With a display height of 320, (320/3) << 1 is 212 pixels.
        if (!Cutscene.playing) {
            Background.layer.scrollTo(GameScreen.player.posX - Display.width / 2, GameScreen.player.posY - (Display.height / 3 << 1));
        }
        this.updateSprite();
        this.updateEffects();
        this.updateBuffs();
    }

    /**
     * Returns true when hp (type 1) or mp (type 2) is at or below its configured percentage
     * threshold. For example 30 of 120 hp is 25%, which passes a threshold of 30. Hp potions are
     * refused on two specific maps, and any other type returns false.
     */
    private boolean canHeal(byte b) {
        if (b == 1) {
            if (Game.map.mapId == 986 || Game.map.mapId == 985) {
                return false;
            }
            if (this.hpCurrent * 100 / this.maxHp <= Config.hpPotionThreshold) {
                return true;
            }
        }
        else if (b == 2 && this.mpCurrent * 100 / this.maxMp <= Config.mpPotionThreshold) {
            return true;
        }
        return false;
    }

    /**
     * Picks the inventory potion of the given type with quantity left. potionOrder 0 prefers the
     * lowest potency and 1 the highest; ties keep the earlier item, and any other order keeps the
     * first match. Returns null when none qualify.
     */
    private static AttrItem findPartner(final byte b) {
        AttrItem aj1 = null;
        for (int i = 0; i < Player.inventoryList.size(); ++i) {
            final AttrItem aj2;
            if ((aj2 = (AttrItem)Player.inventoryList.get(i)).category == 4 && b == aj2.potionType && aj2.quantity > 0 && (aj1 == null || (Config.potionOrder == 0 && aj2.potency < aj1.potency) || (Config.potionOrder == 1 && aj2.potency > aj1.potency))) {
                aj1 = aj2;
            }
        }
        return aj1;
    }

    /**
     * Event-mode (mode 3) automation called from update: it keeps the event soft-key commands in
     * place, sends a tick every 125 frames and periodically routes to a random waypoint.
     */
    public final void moveVertical() {
        if (Game.mainScreen.leftCommand != Game.mainScreen.eventLeftCommand || Game.mainScreen.rightCommand != Game.mainScreen.eventRightCommand) {
            Game.mainScreen.leftCommand = Game.mainScreen.eventLeftCommand;
            Game.mainScreen.rightCommand = Game.mainScreen.eventRightCommand;
            this.selectedCommand = null;
        }
        if (Game.frameCount % 125 == 0) {
            ClientState.getInstance().sendEventTick((byte)0);
        }
        // A new route is planned when not routing yet, or on every 75th frame, each with a
        // one-in-three chance, and never in state 2.
        if ((Game.frameCount % 75 == 0 || !this.routing) && Random.nextInt(3) == 0 && this.state != 2) {
            GameScreen.player.targetX = GameScreen.player.posX;
            GameScreen.player.targetY = GameScreen.player.posY;
            if (GameScreen.player.pathPoints != null) {
                GameScreen.player.pathIndex = 1;
            }
            // pick a waypoint different from the current one
            for (int i = 0; i < 10; ++i) {
                final int e;
                // currentAnim holds the chosen waypoint index here. Ten random draws look for a
                // different one; if all ten match, the same waypoint is used again.
                if ((e = Random.nextInt(Character.waypoints.length)) != Player.currentAnim) {
                    Player.currentAnim = e;
                    break;
                }
            }
            this.pathPoints = Game.map.findPath(Character.waypoints[Player.currentAnim][0], Character.waypoints[Player.currentAnim][1], GameScreen.player.posX / GameConfig.tileSize, GameScreen.player.posY / GameConfig.tileSize, 200, this);
            // Auto-fight is off while walking. Once the path is gone, setCombatMode(true) turns it
            // back on with the current spot as anchor.
            Player.attackMode = 0;
            this.routing = true;
        }
        if (this.pathPoints == null) {
            setCombatMode(true);
        }
    }

    /**
     * Reads input once per frame. Direction keys only act when the player is free to walk, while
     * slot, menu and soft keys work even when frozen. Event mode 3 and any menu mode ignore input
     * entirely.
     */
    public final void handleInput() {
        if (GameConfig.gameMode == 3 || this.menuMode != 0) {
            return;
        }
        if (!Player.frozen) {
            boolean b = false;
            // Walking is allowed only when not dead, not in states 2 or 3, movement enabled, no
            // path and hp above 0. Velocity is reset so releasing all keys stops the player.
            if (this.state != 4 && this.state != 2 && this.state != 3 && Player.canMove && this.pathPoints == null && this.hpCurrent > 0) {
                this.velX = 0;
                this.velY = 0;
                final Player player = this;
                // remember the order in which direction keys were pressed
                for (int i = 0; i < 4; ++i) {
                    if (Game.isKeyHeld(i)) {
                        if (player.keyHold[i] == -1) {
                            player.keyHold[i] = player.counterU;
                            ++player.counterU;
                        }
                    }
                    else {
                        player.keyHold[i] = -1;
                    }
                }
                // The held key with the highest stamp, that is the most recently pressed, decides
                // the direction. For example, holding left and then up moves up; releasing up
                // resumes left.
                int a = -1;
                int n = -1;
                for (int j = 0; j < player.keyHold.length; ++j) {
                    if (player.keyHold[j] > a) {
                        a = player.keyHold[j];
                        n = j;
                    }
                }
                if (n > -1) {
                    final int n2 = n;
                    final Character cs = player;
                    switch (n2) {
                        // Left and right also set moveDirection. Up and down keep the old facing
                        // and, in mode 4, use speedY instead of speed.
                        case 0: {
                            cs.state = 1;
                            cs.moveDirection = 0;
                            cs.velX = -cs.speed;
                            cs.velY = 0;
                            break;
                        }
                        case 1: {
                            cs.state = 1;
                            if (GameConfig.gameMode == 4) {
                                cs.velY = -cs.speedY;
                            }
                            else {
                                cs.velY = -cs.speed;
                            }
                            cs.velX = 0;
                            break;
                        }
                        case 2: {
                            cs.state = 1;
                            cs.moveDirection = 2;
                            cs.velX = cs.speed;
                            cs.velY = 0;
                            break;
                        }
                        case 3: {
                            cs.state = 1;
                            if (GameConfig.gameMode == 4) {
                                cs.velY = cs.speedY;
                            }
                            else {
                                cs.velY = cs.speed;
                            }
                            cs.velX = 0;
                            break;
                        }
                        default:
                            break;
                    }
                }
                else {
                    player.counterU = 0;
                }
                // Standing still counts idle frames for the position sync, unless the count is at
                // -1 after a report. Moving resets the count and turns auto-fight off.
                if (this.velX == 0 && this.velY == 0) {
                    if (this.idleFrames != -1) {
                        ++this.idleFrames;
                    }
                }
                else {
                    b = true;
                    this.idleFrames = 0;
                    setCombatMode(false);
                }
            }
            // Any manual move drops the running cast.
            if (b) {
                this.chatTarget = null;
            }
            // With a target set, key 6 is consumed even on peaceful maps but opens tab 2 only
            // elsewhere.
            if (Game.isKeyPressed(6) && GameScreen.target != null) {
                Game.clearKeyPress(6);
                if (!Game.map.isPeaceful()) {
                    GameScreen.hud.showTab(2);
                }
            }
            if (Game.isKeyPressed(8)) {
                Game.clearKeyPress(8);
                Game.mainScreen.hotkey8Command.execute();
            }
        }
        // Keys 1, 3, 5, 7 and 9 use slots 0 to 4, at most one per frame in that priority. useSlot
        // resets the keys itself.
        if (Game.isKeyPressed(1)) {
            this.useSlot(0);
        }
        else if (Game.isKeyPressed(3)) {
            this.useSlot(1);
        }
        else if (Game.isKeyPressed(5)) {
            this.useSlot(2);
        }
        else if (Game.isKeyPressed(7)) {
            this.useSlot(3);
        }
        else if (Game.isKeyPressed(9)) {
            this.useSlot(4);
        }
        if (Game.isKeyPressed(10)) {
            Game.clearKeyPress(10);
            Game.mainScreen.hotkey10Command.execute();
        }
        // Soft keys 40 and 41, or touch flags 12 and 13, run the default left and right commands.
        // Both flags of a pair are cleared so the command runs once.
        if (Game.keyFlags[40] || (Game.touchMode && Game.keyFlags[12])) {
            Game.clearKeyFlag(40);
            Game.clearKeyFlag(12);
            Game.mainScreen.defaultLeftCommand.execute();
        }
        if (Game.keyFlags[41] || (Game.touchMode && Game.keyFlags[13])) {
            Game.clearKeyFlag(41);
            Game.clearKeyFlag(13);
            Game.mainScreen.defaultRightCommand.execute();
        }
        if (Game.isKeyPressed(4)) {
            Game.clearKeyPress(4);
            if (Game.touchMode) {
                Hud.openQuickMenu();
            }
            else {
                this.openMenu((byte)4);
            }
        }
        // Shortcut keys 11 to 16 open menu tabs, or run the key 15 command, at most one per frame.
        if (Game.hasShortcutKeys()) {
            if (Game.isKeyPressed(11)) {
                Game.clearKeyPress(11);
                this.openMenu((byte)11);
            }
            else if (Game.isKeyPressed(12)) {
                Game.clearKeyPress(12);
                this.openMenu((byte)12);
            }
            else if (Game.isKeyPressed(13)) {
                Game.clearKeyPress(13);
                this.openMenu((byte)13);
            }
            else if (Game.isKeyPressed(14)) {
                Game.clearKeyPress(14);
                this.openMenu((byte)14);
            }
            else if (Game.isKeyPressed(16)) {
                Game.clearKeyPress(16);
                this.openMenu((byte)16);
            }
            else if (Game.isKeyPressed(15)) {
                Game.clearKeyPress(15);
                Game.mainScreen.hotkey15Command.execute();
            }
        }
    }

    /**
     * Tells the server a menu opened, switches to the menu screen and clears held keys so no
     * movement carries over. The chosen tab is applied only if the menu screen actually became
     * current. Key 4 picks tab 5 only when the menu has six tabs.
     */
    private void openMenu(final byte b) {
        ClientState.getInstance().sendOpenMenu();
        Game.popup.setState((byte)0);
        Game.menuScreen.openFrom(Game.mainScreen);
        this.reset();
        Game.resetKeys();
        if (Game.currentScreen == Game.menuScreen) {
            if (b == 11) {
                Game.menuScreen.tabIndex = 0;
            }
            else if (b == 12) {
                Game.menuScreen.tabIndex = 4;
            }
            else if (b == 13) {
                Game.menuScreen.tabIndex = 2;
            }
            else if (b == 14) {
                Game.menuScreen.tabIndex = 3;
            }
            else if (b == 16) {
                Game.menuScreen.tabIndex = 1;
            }
            else if (b == 4 && Game.menuScreen.tabs.size() == 6) {
                Game.menuScreen.tabIndex = 5;
            }
            Game.menuScreen.refresh();
            Game.menuScreen.openCommand.execute();
        }
    }

    /**
     * Drops an invalid target, then, when no target is set, picks a new one in range. Passing true
     * leaves characters of type 2 out.
     */
    public final void selectTarget(final boolean b) {
        // A type-1 target that is dead or dying is dropped, and any target farther than aggroRange
        // + 60. The 60-pixel margin keeps a target that drifts just past the pick-up radius.
        if (GameScreen.target != null && ((GameScreen.target.charType == 1 && (GameScreen.target.state == 4 || GameScreen.target.isDying)) || Character.distance(GameScreen.target.posX, GameScreen.target.posY, this.posX, this.posY) > Player.aggroRange + 60)) {
            GameScreen.target = null;
            Game.mainScreen.centerCommand = null;
            if (Hud.targetLocked) {
                Hud.targetLocked = false;
            }
        }
        // Selection is skipped in states 2 and 4, although the drop above still runs.
        if (this.state == 2 || this.state == 4) {
            return;
        }
        if (GameScreen.target == null) {
            final int a = GameScreen.players.size();
            // The cursor is clamped when the list has shrunk.
            if (this.targetCursor > a - 1) {
                this.targetCursor = a - 1;
            }
            int i = 1000;
            int n = -1;
            Character cs = null;
            for (int j = 0; j < a; ++j) {
                final Character cs2;
                final int b2;
                if ((b2 = Character.distance((cs2 = (Character)GameScreen.players.get((j + this.targetCursor) % a)).posX, cs2.posY, this.posX, this.posY)) <= Player.aggroRange) {
                    // target priority by character type
                    int n2 = -1;
                    // Higher numbers win: type 2 first, then 3 and 4, then 1, then 0. Any other
                    // type gets -1 and is never picked.
                    switch (cs2.charType) {
                        case 0: {
                            n2 = 0;
                            break;
                        }
                        case 1: {
                            n2 = 1;
                            break;
                        }
                        case 2: {
                            n2 = 3;
                            break;
                        }
                        case 3:
                        case 4: {
                            n2 = 2;
                            break;
                        }
                        default:
                            break;
                    }
                    if (n2 >= n && !isExcluded(cs2) && (cs2.charType != 2 || !b)) {
                        // Among equal priority the closest wins; a higher priority wins regardless
                        // of distance. With aggroRange 140, a type-0 character at 50 pixels is
                        // taken first, then replaced by a type-1 character at 120 pixels.
                        if (b2 < i || n2 > n) {
                            cs = cs2;
                            i = b2;
                            this.targetCursor = j;
                            n = n2;
                        }
                    }
                }
            }
            if (cs != null) {
                GameScreen.target = cs;
                if (!Game.touchMode) {
                    Game.mainScreen.centerCommand = GameScreen.target.infoCommand();
                }
            }
        }
    }

    /**
     * True for characters never offered as a new target: the local player, dead or dying
     * characters other than type 0, offscreen ones, the current target and type 10.
     */
    private static boolean isExcluded(final Character character) {
        return character == GameScreen.player || ((character.state == 4 || character.isDying) && character.charType != 0) || character.offscreen || (GameScreen.target != null && character == GameScreen.target) || character.charType == 10;
    }

    /**
     * Manual target switch: it turns auto-fight off, then scans forward from the current target's
     * index and wraps to the start. In pvpMode 0 it offers type-0 characters first and otherwise
     * skips them. Only characters within aggroRange count.
     */
    public final void cycleTarget() {
        setCombatMode(false);
        if (this.state == 2) {
            return;
        }
        int index = -1;
        if (GameScreen.target != null) {
            for (int i = 0; i < GameScreen.players.size(); ++i) {
                final Character cs1;
                if ((cs1 = (Character)GameScreen.players.get(i)) == GameScreen.target) {
                    index = i;
                    break;
                }
            }
        }
        // In pvpMode 0 with a current target, the first pass looks for type-0 characters after it.
        // With no target, index is set to the list size so only the wrap-around pass below runs,
        // over the whole list.
        if (this.pvpMode == 0) {
            if (index >= 0) {
                for (int j = index; j < GameScreen.players.size(); ++j) {
                    final Character cs2 = (Character)GameScreen.players.get(j);
                    if (cs2.charType == 0 && !isExcluded(cs2) && Character.distance(cs2.posX, cs2.posY, this.posX, this.posY) < Player.aggroRange) {
                        GameScreen.target = cs2;
                        if (!Game.touchMode) {
                            Game.mainScreen.centerCommand = GameScreen.target.infoCommand();
                        }
                        return;
                    }
                }
            }
            else {
                index = GameScreen.players.size();
            }
        }
        // Forward pass from the current index; the current target itself is excluded by
        // isExcluded.
        if (index >= 0) {
            for (int k = index; k < GameScreen.players.size(); ++k) {
                final Character cs3 = (Character)GameScreen.players.get(k);
                if (isExcluded(cs3)) {
                    continue;
                }
                if (this.pvpMode == 0 && cs3.charType == 0) {
                    continue;
                }
                if (Character.distance(cs3.posX, cs3.posY, this.posX, this.posY) < Player.aggroRange) {
                    GameScreen.target = cs3;
                    if (!Game.touchMode) {
                        Game.mainScreen.centerCommand = GameScreen.target.infoCommand();
                    }
                    return;
                }
            }
        }
        else {
            index = GameScreen.players.size();
        }
        // Wrap-around pass from the start up to the old index.
        for (int l = 0; l < index; ++l) {
            final Character cs4;
            if (!isExcluded(cs4 = (Character)GameScreen.players.get(l))) {
                if (this.pvpMode == 0 && cs4.charType == 0) {
                    continue;
                }
                if (Character.distance(cs4.posX, cs4.posY, this.posX, this.posY) < Player.aggroRange) {
                    GameScreen.target = cs4;
                    if (!Game.touchMode) {
                        Game.mainScreen.centerCommand = GameScreen.target.infoCommand();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Sets the target to the closest live type-1 character within 1.5 * aggroRange (210 pixels
     * when aggroRange is 140) that has no pending removal. Finding none leaves the target as it
     * was and counts a miss in idleTicks.
     */
    private void findNearestEnemy() {
        int i = Player.aggroRange * 3 / 2;
        Character cs1 = null;
        for (int j = 0; j < GameScreen.players.size(); ++j) {
            final Character cs2;
            final int b2;
            if ((cs2 = (Character)GameScreen.players.get(j)) != null && cs2.state != 4 && !cs2.pendingRemove && cs2.charType != 10 && cs2.charType == 1 && (b2 = Character.distance(this.posX, this.posY, cs2.posX, cs2.posY)) < i) {
                i = b2;
                cs1 = cs2;
            }
        }
        if (cs1 != null) {
            GameScreen.target = cs1;
            this.idleTicks = 0;
            return;
        }
        ++this.idleTicks;
    }

    /**
     * Fires slot n of the active row: an item in the slot is used; a quick-cast skill is cast on
     * non-peaceful maps when canUseWeapon allows; otherwise the current target is attacked with
     * that slot.
     */
    public final void useSlot(final int slot) {
        Game.resetKeys();
        // While frozen, the slot press is kept in a queue of at most four entries, oldest dropped
        // first, and sent to the server instead of being acted on.
        if (Player.frozen) {
            final GhostInput bd1;
            (bd1 = new GhostInput()).slot = slot;
            Player.ghostInputs.add(bd1);
            if (Player.ghostInputs.size() > 4) {
                Player.ghostInputs.remove(0);
            }
            ClientState.getInstance().sendGhostInput((byte)slot);
            return;
        }
        if (this.state == 2 || this.state == 4 || this.hpCurrent <= 0) {
            return;
        }
        final Slot dq1;
        if ((dq1 = Player.weaponSlots[Player.activeGroup][slot]).item != null) {
            dq1.item.use();
            return;
        }
        if (dq1.command != null && dq1.command.quickCast && !Game.map.isPeaceful() && this.canUseWeapon(dq1)) {
            this.castSlotSkill(dq1);
            return;
        }
        if (GameScreen.target != null) {
            GameScreen.target.attackWithSlot(slot);
        }
    }

    /**
     * Casts the skill in quick slot n, which must be in 0 to 5. Empty slots, dead or busy players
     * and peaceful maps do nothing.
     */
    public final void useQuickSlot(final int n) {
        Game.resetKeys();
        if (this.state == 2 || this.state == 4 || this.hpCurrent <= 0) {
            return;
        }
        final Slot dq1;
        if ((dq1 = Player.quickSlots[n]) == null) {
            return;
        }
        if (dq1.command != null && !Game.map.isPeaceful() && this.canUseWeapon(dq1)) {
            this.castSlotSkill(dq1);
        }
    }

    /**
     * Only kind-2 skills pass. targetKind 1 or 2 always qualify, 3 needs an attackable current
     * target, and anything else fails.
     */
    private boolean canUseWeapon(final Slot dq1) {
        final Item ag1;
        if ((ag1 = Item.get(dq1.command.skillId)).kind == 2) {
            if (ag1.targetKind == 1 || ag1.targetKind == 2) {
                return true;
            }
            if (ag1.targetKind == 3) {
                return this.isAttackable(GameScreen.target);
            }
        }
        return false;
    }

    /**
     * Casts the first ready, affordable skill, checking slots in the order 2, 0, 1, 3, 4, 5 of the
     * active row.
     */
    public final void useFirstReadySkill() {
        if (this.state == 4 || this.hpCurrent <= 0) {
            return;
        }
        for (int i = 0; i < Player.weaponSlots[0].length; ++i) {
            int n = i;
            // i = 0 maps to slot 2, i = 1 and 2 map to slots 0 and 1, and later i keep their
            // value.
            if (i == 0) {
                n = 2;
            }
            else if (i <= 2) {
                n = i - 1;
            }
            final Slot dq1;
            Item ag1;
            AttributeDef ao1;
            if ((dq1 = Player.weaponSlots[Player.activeGroup][n]).command != null && (ao1 = AttributeDef.get((ag1 = Item.get(dq1.command.skillId)).cooldownId)).isReady() && this.mpCurrent >= scaledCost(ag1.manaCost)) {
                this.castSlotSkill(dq1);
                return;
            }
        }
    }

    /**
     * Tries to start a cast of skill ag1. It returns true only when a SkillCast was created, and
     * otherwise shows a message or fails silently.
     */
    private boolean castSkill(final Item ag1) {
        if (ag1 == null) {
            return false;
        }
        // Auto-fight is switched on, and the anchor recorded, before any check below, so even a
        // failed cast leaves it on.
        setCombatMode(true);
        final AttributeDef ao1;
        if (!(ao1 = AttributeDef.get(ag1.cooldownId)).isReady()) {
            return false;
        }
        // Kind 1 cannot be cast in mode 4, and kind 4 only in mode 4.
        if ((GameConfig.gameMode == 4 && ag1.kind == 1) || (GameConfig.gameMode != 4 && ag1.kind == 4)) {
            Hud.showMessage(Strings.skillModeText, Fonts.messageStyle);
            return false;
        }
        if (this.mpCurrent < scaledCost(ag1.manaCost)) {
            Hud.showMessage(Strings.notEnoughManaText, Fonts.messageStyle);
            return false;
        }
        // effects 1 and 5 or a status of type 1 block casting
        boolean blocked = false;
        for (int i = 0; i < this.effectList.size(); ++i) {
            final Actor2 j_;
            if ((j_ = (Skill)this.effectList.get(i)).effectType == 1 || j_.effectType == 5) {
                blocked = true;
                break;
            }
        }
        if (!blocked) {
            for (int j = 0; j < this.statusList.size(); ++j) {
                final Reward k1;
                if ((k1 = (Reward)this.statusList.get(j)) != null && k1.type == 1) {
                    blocked = true;
                    break;
                }
            }
        }
        if (blocked) {
            return false;
        }
        new ObjectList();
        Object unusedTarget = null;
        final ObjectList targets = new ObjectList();
        // Skills other than kind 2 need a target. They also hit up to maxTargets - 1 more
        // attackable characters of the same type within 120 pixels of it.
        if (ag1.kind != 2) {
            if (GameScreen.target == null) {
                return false;
            }
            targets.add(new SpawnPoint(GameScreen.target.id, GameScreen.target.charType));
            final byte charType = GameScreen.target.charType;
            for (int i2 = 0; i2 < GameScreen.players.size() && targets.size() < ag1.maxTargets; ++i2) {
                final Character other;
                if ((other = (Character)GameScreen.players.get(i2)).charType == charType && other != GameScreen.target && this.isAttackable(other) && Character.distance(GameScreen.target.posX, GameScreen.target.posY, other.posX, other.posY) <= 120) {
                    targets.add(new SpawnPoint(other.id, charType));
                }
            }
        }
        else {
            if (ag1.targetKind == 1 || ag1.targetKind == 2 || ag1.targetKind == 2) {
                targets.add(new SpawnPoint(this.id, this.charType));
            }
            if (GameScreen.target != null && ((ag1.targetKind == 2 && GameScreen.target.charType == 0) || ag1.targetKind == 3)) {
                targets.add(new SpawnPoint(GameScreen.target.id, GameScreen.target.charType));
            }
        }
        // In event mode 3 each target is given a fixed preview of one tenth of its max hp as
        // damage. For example, 1000 max hp and 700 current gives damage 100 and 600 remaining.
        if (GameConfig.gameMode == 3) {
            for (int i2 = 0; i2 < targets.size(); ++i2) {
                final SpawnPoint eo1;
                final Character found;
                if ((found = Character.find((int)(eo1 = (SpawnPoint)targets.get(i2)).id, eo1.type)) != null) {
                    eo1.setDamage(found.maxHp / 10, found.hpCurrent - found.maxHp / 10, 0);
                }
            }
        }
        final Command command;
        if (ag1 == null) {
            command = null;
        }
        else {
            // The command copies range, area, cooldown, cost, power and flags from the skill; kind
            // 2 also gets effect (1, 46, 0).
            final Command built = new Command(ag1.category, ag1.id);
            if (ag1.kind == 2) {
                built.setEffect((byte)1, (short)46, (short)0);
            }
            built.range = ag1.range;
            built.areaRange = ag1.areaRange;
            built.cooldownId = ag1.cooldownId;
            built.manaCost = ag1.manaCost;
            built.power = ag1.power;
            built.flags = ag1.flags;
            command = built;
        }
        if (command != null && targets.size() != 0) {
            // Kind 1 and 4 casts remember the target, which turns off the auto-fight leash while
            // it stays targeted.
            if (ag1.kind == 1 || ag1.kind == 4) {
                this.guardTarget = GameScreen.target;
            }
            // The cast is stepped once at once. With effect 8 active it is marked finished
            // straight away, but the call still counts as a success.
            this.chatTarget = new SkillCast(this, targets, command);
            this.chatTarget.step();
            if (this.hasEffect((short)8)) {
                this.chatTarget.finished = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies defenseModifier per mille. A cost of 200 with modifier 150 becomes 230, and a
     * negative modifier lowers costs. Integer division truncates toward zero.
     */
    private static int scaledCost(final int i) {
        return i + i * Player.defenseModifier / 1000;
    }

    public final void castSlot(final int n) {
        this.castSlotSkill(Player.weaponSlots[Player.activeGroup][n]);
    }

    /**
     * Empty slots do nothing. The skill is resolved from the slot's skill id each time.
     */
    private void castSlotSkill(final Slot dq1) {
        if (dq1.command == null) {
            return;
        }
        this.castSkill(Item.get(dq1.command.skillId));
    }

    /**
     * Keeps the main screen soft-key commands matching the current mode. Event mode uses the event
     * pair, death shows the death command on the left key (or centre on touch) except in modes 1,
     * 2, 10 and 11, the normal state restores the defaults, and GameScreen mode 1 uses the
     * spectate pair with no centre command.
     */
    private void syncUiState() {
        if (GameScreen.mode == 0) {
            if (Game.currentScreen == Game.mainScreen) {
                if (GameConfig.gameMode == 3) {
                    if (Game.mainScreen.leftCommand != Game.mainScreen.eventLeftCommand || Game.mainScreen.rightCommand != Game.mainScreen.eventRightCommand) {
                        Game.mainScreen.leftCommand = Game.mainScreen.eventLeftCommand;
                        Game.mainScreen.rightCommand = Game.mainScreen.eventRightCommand;
                        this.selectedCommand = null;
                    }
                }
                else if (this.state == 4) {
                    if (GameConfig.gameMode != 1 && GameConfig.gameMode != 2 && GameConfig.gameMode != 10 && GameConfig.gameMode != 11) {
                        if (!Game.touchMode) {
                            if (Game.mainScreen.leftCommand != Game.mainScreen.deathCommand) {
                                Game.mainScreen.leftCommand = Game.mainScreen.deathCommand;
                            }
                        }
                        else if (Game.mainScreen.centerCommand != Game.mainScreen.deathCommand) {
                            Game.mainScreen.centerCommand = Game.mainScreen.deathCommand;
                            Game.mainScreen.deathCommand = BaseHandler.updateCommand(Game.mainScreen.deathCommand, 0);
                        }
                    }
                }
                else if (!Game.touchMode) {
                    if (Game.mainScreen.leftCommand != Game.mainScreen.defaultLeftCommand) {
                        Game.mainScreen.leftCommand = Game.mainScreen.defaultLeftCommand;
                    }
                    if (Game.mainScreen.rightCommand != Game.mainScreen.defaultRightCommand) {
                        Game.mainScreen.rightCommand = Game.mainScreen.defaultRightCommand;
                    }
                }
                else if (Game.mainScreen.centerCommand == Game.mainScreen.deathCommand || Game.mainScreen.centerCommand == Game.mainScreen.closeCommand) {
                    Game.mainScreen.centerCommand = null;
                }
            }
        }
        else if (GameScreen.mode == 1) {
            if (Game.mainScreen.leftCommand != Game.mainScreen.spectateLeftCommand) {
                Game.mainScreen.leftCommand = Game.mainScreen.spectateLeftCommand;
            }
            if (Game.mainScreen.rightCommand != Game.mainScreen.spectateRightCommand) {
                Game.mainScreen.rightCommand = Game.mainScreen.spectateRightCommand;
            }
            if (Game.mainScreen.centerCommand != null) {
                Game.mainScreen.centerCommand = null;
            }
        }
    }

    /**
     * Party members who share the player's pvpMode are never attacked. A target in pvpMode 1 can
     * always be attacked, while a player in pvpMode 1 attacks only the ids in selectedTargets. The
     * order of checks matters because the first match wins.
     */
    public final boolean isAttackable(final Character cs1) {
        // Null, hidden and dead characters are never attackable, and nothing is attackable on a
        // peaceful map.
        if (cs1 == null || cs1.isHidden() || cs1.state == 4) {
            return false;
        }
        if (Game.map.isPeaceful()) {
            return false;
        }
        if (cs1.charType == 1) {
            return !(cs1.isPartyMember() && this.pvpMode == cs1.pvpMode);
        }
        if (cs1.charType == 2) {
            return false;
        }
        // Team rules apply only to a player on a team. Same-team characters owned by this player
        // are spared, teams 0 and 1 may hit team 2, and team 2 may hit anyone on a team.
        if (this.teamIndex != -1) {
            if (cs1.teamIndex == this.teamIndex && cs1.ownerId == this.id) {
                return false;
            }
            if ((this.teamIndex == 0 || this.teamIndex == 1) && cs1.teamIndex == 2) {
                return true;
            }
            if (this.teamIndex == 2 && cs1.teamIndex != -1) {
                return true;
            }
        }
        // Negative levels are never attackable past the team rules.
        if (cs1.level < 0) {
            return false;
        }
        if (this.pvpMode == 0) {
            return true;
        }
        if (cs1.pvpMode == 0) {
            return true;
        }
        if (cs1.pvpMode == 1) {
            return true;
        }
        if (this.pvpMode == 2 && cs1.pvpMode >= 0) {
            return true;
        }
        // Clan war: with both parties present and the same clanId, the check falls through. In
        // that case a pvpMode 3 player ends up returning false, while a different clan with
        // pvpMode 0 or higher returns true.
        if (this.pvpMode == 3) {
            final Character cs2 = cs1;
            final boolean sameClan = this.party != null && cs2.party != null && this.party.clanId == cs2.party.clanId;
            if (!sameClan && cs1.pvpMode >= 0) {
                return true;
            }
        }
        // Modes 4 and up attack any non-negative mode other than their own, unless the target's
        // pvpState is 2 or 3.
        if (this.pvpMode >= 4 && cs1.pvpMode >= 0 && cs1.pvpMode != this.pvpMode && cs1.pvpState != 2 && cs1.pvpState != 3) {
            return true;
        }
        if (this.pvpMode == 1) {
            for (int i = 0; i < Player.selectedTargets.length; ++i) {
                if (cs1.id == Player.selectedTargets[i]) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Handles the server's report of a skill hit: it schedules a position report, counts quest
     * kills and binds the hit list to the matching pending cast effect before showing the results.
     */
    public final void onSkillHit(final Command cg1, final ObjectList list) {
        // syncTimer counts down in updateFrameIndex; at 0 update sends a position report, 70
        // frames from now.
        this.syncTimer = 70;
        if (GameScreen.lastScene == 2) {
            Feedback.trigger(false);
        }
        SpawnPoint eo1;
        // Entries are read in order, and the loop stops at the first entry that is not type 1.
        for (int i = 0; i < list.size() && (eo1 = (SpawnPoint)list.get(i)).type == 1; ++i) {
            if (eo1.remainingHp <= 0) {
                try {
                    final short monsterId;
                    final ItemBase em1;
                    if ((em1 = (ItemBase)Character.find((int)(monsterId = eo1.id), (byte)1)) != null) {
                        // count the kill for the first quest still waiting for this monster
                        Quest c_1 = null;
                        boolean b = false;
                        // The search stops at the first active quest of kind 1 with an unfinished
                        // kill objective for this monster's template. Without one, c_1 ends as the
                        // last matching active quest.
                        for (int j = 0; j < Player.questList.size() && !b; ++j) {
                            final Quest c_2;
                            if ((c_2 = (Quest)Player.questList.get(j)).state == 1) {
                                for (int k = 0; k < c_2.objectives.size(); ++k) {
                                    final Objective ex1;
                                    if ((ex1 = (Objective)c_2.objectives.get(k)).kind == 1 && ex1.targetId == em1.templateId && ex1.progress < ex1.required) {
                                        c_1 = c_2;
                                        if (c_2.kind == 1) {
                                            b = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        if (c_1 != null) {
                            // Only the first unfinished matching objective of the chosen quest
                            // gains one kill.
                            for (int l = 0; l < c_1.objectives.size(); ++l) {
                                final Objective ex2;
                                if ((ex2 = (Objective)c_1.objectives.get(l)).kind == 1 && ex2.targetId == em1.templateId && ex2.progress < ex2.required) {
                                    ++ex2.progress;
                                    break;
                                }
                            }
                        }
                    }
                }
                catch (Exception ex3) {}
            }
        }
        boolean b2 = true;
        int i = 0;
        // The first effect the local player cast that is still at phase 0, unused, not cancelled,
        // has no single target and matches the command's effect type, takes this hit list. b2 then
        // tells CastEffects that the list was bound.
        while (i < GameScreen.effectList.size()) {
            final Actor2 j2;
            if ((j2 = (Actor2)GameScreen.effectList.get(i)).phase != 0 || j2.consumed || j2.cancelled || j2.effectType != cg1.effectType || j2.targetId != -1 || j2.caster == null
                    || j2.caster != GameScreen.player) {
                ++i;
                continue;
            }
            j2.setTargets(list);
            j2.pending = false;
            j2.consumed = true;
            b2 = false;
            break;
        }
        CastEffects.show(list, this, b2);
    }

    /**
     * Puts a command into slot n of the active row, or the item when cg1 is null. If both are null
     * the slot is left as it was. The skill bar is refreshed except in mode 4.
     */
    public static void setSlot(final int n, final Command cg1, final AttrItem aj1) {
        if (cg1 != null) {
            Player.weaponSlots[Player.activeGroup][n].setCommand(cg1, cg1.level);
        }
        else if (aj1 != null) {
            Player.weaponSlots[Player.activeGroup][n].setItem(aj1);
        }
        if (GameConfig.gameMode != 4) {
            SkillBar.refresh();
        }
    }

    /**
     * On touch devices, refills the six quick slots from learned kind-2 skills in skillList order.
     * Unused slots stay null, and filling stops at six.
     */
    public static void rebuildQuickSlots() {
        if (!Game.touchMode) {
            return;
        }
        if (Player.skillList == null) {
            return;
        }
        if (Player.quickSlots == null) {
            Player.quickSlots = new Slot[6];
        }
        for (int i = 0; i < Player.quickSlots.length; ++i) {
            Player.quickSlots[i] = null;
        }
        int n = 0;
        for (int j = 0; j < Player.skillList.size(); ++j) {
            final Item ag1;
            if ((ag1 = (Item)Player.skillList.get(j)).learnLevel >= 0 && ag1.kind == 2) {
                final Command cg1 = new Command(ag1.category, ag1.id);
                Player.quickSlots[n] = new Slot();
                cg1.cooldownId = ag1.cooldownId;
                Player.quickSlots[n].setCommand(cg1, ag1.level);
                ++n;
            }
            if (n == 6) {
                return;
            }
        }
    }

    /**
     * Starts a cooldown. Non-fixed durations grow by half under effect 8, then shrink by
     * defenseBonus per mille. Every result is at least 1000 ms: 4000 with effect 8 and bonus 100
     * gives 6000 - 600 = 5400, and a fixed 500 becomes 1000.
     */
    public static void startCooldown(final int cooldownId, final int duration, final boolean fixed, final byte type) {
        final AttributeDef ao1 = AttributeDef.get(cooldownId);
        int n = duration;
        if (!fixed) {
            if (GameScreen.player.hasEffect((short)8)) {
                n += n / 2;
            }
            n -= n * Player.defenseBonus / 1000;
        }
        if (n < 1000) {
            n = 1000;
        }
        ao1.startTime = Game.currentTime;
        ao1.remaining = n;
        ao1.duration = n;
        ao1.type = type;
    }

    public final void consumeMana(final int n) {
        this.mpCurrent -= scaledCost(n);
    }

    /**
     * Enabling sets attackMode to defaultMode and saves the current position as anchor only when
     * the mode actually changes, so repeated calls keep the first anchor. Disabling sets any
     * positive mode to 0.
     */
    public static void setCombatMode(final boolean b) {
        if (b) {
            if (Player.attackMode != Player.defaultMode) {
                Player.attackMode = Player.defaultMode;
                Player.targetX6 = GameScreen.player.posX;
                Player.targetY6 = GameScreen.player.posY;
            }
        }
        else if (Player.attackMode >= 1) {
            Player.attackMode = 0;
        }
    }

    private boolean hasEffect(final short n) {
        for (int i = 0; i < this.effectList.size(); ++i) {
            final Skill w1;
            if ((w1 = (Skill)this.effectList.get(i)).effectType == n) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while an effect of type 1 or 8, or a status of type 1, is active. update then freezes
     * movement and cancels casts.
     */
    private boolean isBusy() {
        for (int i = 0; i < this.effectList.size(); ++i) {
            final Actor2 j_;
            if ((j_ = (Skill)this.effectList.get(i)).effectType == 1 || j_.effectType == 8) {
                return true;
            }
        }
        for (int j = 0; j < this.statusList.size(); ++j) {
            final Reward k1;
            if ((k1 = (Reward)this.statusList.get(j)) != null && k1.type == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks back near the spawn point for menuMode 1 (24 pixels left and below, then right and
     * below) or menuMode 3 (48 above, left then right). Paths over 20 steps are rejected, and if
     * both fail the player is placed on the first spot directly.
     */
    public final void moveToExit() {
        this.targetX = this.posX;
        this.targetY = this.posY;
        if (this.menuMode == 1) {
            final int spawnX = this.spawnX - 24;
            final int spawnY = this.spawnY + 24;
            this.pathPoints = Game.map.findPath(spawnX / GameConfig.tileSize, spawnY / GameConfig.tileSize, this.posX / GameConfig.tileSize, this.posY / GameConfig.tileSize, 20, this);
            if (this.pathPoints == null || this.pathPoints.length > 20) {
                final int spawnX2 = this.spawnX + 24;
                final int spawnY2 = this.spawnY + 24;
                this.pathPoints = Game.map.findPath(spawnX2 / GameConfig.tileSize, spawnY2 / GameConfig.tileSize, this.posX / GameConfig.tileSize, this.posY / GameConfig.tileSize, 20, this);
            }
            if (this.pathPoints == null || this.pathPoints.length > 20) {
                this.pathPoints = null;
                this.posX = this.spawnX - 24;
                this.posY = this.spawnY + 24;
            }
        }
        else if (this.menuMode == 3) {
            final int spawnX3 = this.spawnX - 24;
            final int spawnY3 = this.spawnY - 48;
            this.pathPoints = Game.map.findPath(spawnX3 / GameConfig.tileSize, spawnY3 / GameConfig.tileSize, this.posX / GameConfig.tileSize, this.posY / GameConfig.tileSize, 20, this);
            if (this.pathPoints == null || this.pathPoints.length > 20) {
                final int spawnX4 = this.spawnX + 24;
                final int spawnY4 = this.spawnY - 48;
                this.pathPoints = Game.map.findPath(spawnX4 / GameConfig.tileSize, spawnY4 / GameConfig.tileSize, this.posX / GameConfig.tileSize, this.posY / GameConfig.tileSize, 20, this);
            }
            if (this.pathPoints == null || this.pathPoints.length > 20) {
                this.pathPoints = null;
                this.posX = this.spawnX - 24;
                this.posY = this.spawnY - 48;
            }
        }
    }

    /**
     * Walks to the spawn point by a path of at most 20 steps, or jumps there when none fits.
     * Waypoints are followed from index 1.
     */
    public final void moveToSpawn() {
        this.targetX = this.posX;
        this.targetY = this.posY;
        final int spawnX = this.spawnX;
        final int spawnY = this.spawnY;
        this.pathPoints = Game.map.findPath(spawnX / GameConfig.tileSize, spawnY / GameConfig.tileSize, this.posX / GameConfig.tileSize, this.posY / GameConfig.tileSize, 20, this);
        GameScreen.player.pathIndex = 1;
        if (this.pathPoints == null || this.pathPoints.length > 20) {
            this.pathPoints = null;
            this.posX = this.spawnX;
            this.posY = this.spawnY;
        }
    }

    /**
     * Reconnects with the stored session pair through the alternate or normal login, as Settings
     * selects, and clears the reconnect state.
     */
    public final void reload() {
        if (Settings.alternateLogin) {
            Game.session.connectAlternate(Game.session.first, Game.session.second);
        }
        else {
            Game.session.connect(Game.session.first, Game.session.second);
        }
        this.reconnectState = 0;
    }

    /**
     * Plans a path of at most 30 steps to pixel (n, n2). Unlike moveToSpawn, there is no fallback
     * when no path is found.
     */
    public final void moveTo(final int n, final int n2) {
        this.targetX = this.posX;
        this.targetY = this.posY;
        this.pathPoints = Game.map.findPath(n / GameConfig.tileSize, n2 / GameConfig.tileSize, this.posX / GameConfig.tileSize, this.posY / GameConfig.tileSize, 30, this);
        GameScreen.player.pathIndex = 1;
    }

    /**
     * Sends every category-7 inventory item to the server with container code 1; the chest version
     * uses 2.
     */
    public static void syncInventorySpecial(final byte b) {
        for (int i = 0; i < Player.inventoryList.size(); ++i) {
            final AttrItem aj1;
            if ((aj1 = (AttrItem)Player.inventoryList.get(i)).category == 7) {
                ClientState.getInstance().sendItem((byte)1, aj1.itemId, aj1.category, aj1.quantity);
            }
        }
    }

    public static void syncChestSpecial(final byte b) {
        for (int i = 0; i < Player.chestList.size(); ++i) {
            final AttrItem aj1;
            if ((aj1 = (AttrItem)Player.chestList.get(i)).category == 7) {
                ClientState.getInstance().sendItem((byte)2, aj1.itemId, aj1.category, aj1.quantity);
            }
        }
    }

    /**
     * Sends inventory potions whose itemId lies from 44 to 79 inclusive.
     */
    public static void syncInventoryPotions() {
        for (int i = 0; i < Player.inventoryList.size(); ++i) {
            final AttrItem aj1;
            if ((aj1 = (AttrItem)Player.inventoryList.get(i)).category == 4 && aj1.itemId >= 44 && aj1.itemId <= 79) {
                ClientState.getInstance().sendItem((byte)1, aj1.itemId, aj1.category, aj1.quantity);
            }
        }
    }

    public static void syncChestPotions() {
        for (int i = 0; i < Player.chestList.size(); ++i) {
            final AttrItem aj1;
            if ((aj1 = (AttrItem)Player.chestList.get(i)).category == 4 && aj1.itemId >= 44 && aj1.itemId <= 79) {
                ClientState.getInstance().sendItem((byte)2, aj1.itemId, aj1.category, aj1.quantity);
            }
        }
    }

    /**
     * Clears the remembered direction-key presses as well, so no direction resumes after a menu or
     * reset.
     */
    public final void reset() {
        this.keyHold = new int[]{-1, -1, -1, -1};
        super.reset();
    }

    /**
     * Advances the position-sync countdown and picks the current animation frame. animTick wraps
     * to 0 past the sequence end, and frozen players always show frame 0.
     */
    public final void updateFrameIndex() {
        if (this.syncTimer > 0) {
            --this.syncTimer;
        }
        if (this.animTick > this.frameSequence.length - 1) {
            this.animTick = 0;
        }
        if (Player.frozen) {
            this.animTick = 0;
        }
        this.currentFrame = this.frameSequence[this.animTick];
    }

    /**
     * The party bonus part is dropped when the player has no party, and the total is recomputed
     * from both parts.
     */
    public static void updateDefenseBonus() {
        if (Player.partyList.size() == 0) {
            Player.bonusExtra = 0;
        }
        Player.defenseBonus = (short)(Player.bonusExtra + Player.bonusBase);
    }

    /**
     * Counts down one second per call once more than 1000 ms have passed. cooldownStart moves
     * forward by exactly 1000 rather than to now, so the countdown does not drift; a backlog is
     * worked off one second per call.
     */
    public final void tickCooldown() {
        final int n;
        if (this.cooldownSeconds > 0 && (n = (int)(Game.currentTime - this.cooldownStart)) > 1000) {
            --this.cooldownSeconds;
            this.cooldownStart += 1000L;
        }
    }

    /**
     * Applies effect b with values n and n2 to the player itself, with zero damage and hp
     * unchanged, after cancelling any running cast.
     */
    public final void applySelfEffect(final byte b, final short n, final short n2) {
        if (this.chatTarget != null) {
            this.chatTarget.cancel();
        }
        final ObjectList list = new ObjectList();
        final SpawnPoint eo1;
        (eo1 = new SpawnPoint(this.id, this.charType)).setDamage(0, this.hpCurrent, 0);
        list.add(eo1);
        final Command cg1;
        (cg1 = new Command((short)(-1), n)).setEffect(b, n, n2);
        this.applyCommand(cg1, list);
    }

    /**
     * Replaces any buff with the same id: the old one is removed and its HUD icons are marked
     * expired, and i is stepped back to check the item that shifted into its place. The new buff
     * is then applied, listed, given an icon and a fixed cooldown of its duration, at least 1000
     * ms.
     */
    public final void addBuff(final Buff gj1) {
        for (int i = 0; i < this.buffList.size(); ++i) {
            final Buff gj2;
            if ((gj2 = (Buff)this.buffList.get(i)).buffId == gj1.buffId) {
                this.buffList.remove(i);
                final short buffId = gj1.buffId;
                for (int j = 0; j < Hud.buffIcons.size(); ++j) {
                    final AttrItem aj1;
                    if ((aj1 = (AttrItem)Hud.buffIcons.get(j)).category == 9 && aj1.itemId == buffId) {
                        aj1.expired = true;
                    }
                }
                --i;
            }
        }
        gj1.applyTo(this);
        this.buffList.add(gj1);
        final AttrItem aj2;
        Hud.addBuffIcon(aj2 = new ItemBuff(gj1.iconId, gj1.buffId, 1000));
        startCooldown(aj2.cooldownId, gj1.duration, true, (byte)0);
    }

    /**
     * Releases all static state by nulling lists and zeroing values, including the ones cinitclone
     * gives nonzero defaults. Code that touches these fields before cinitclone runs again will see
     * nulls.
     */
    public static void clears() {
        Player.canMove = false;
        Player.frozen = false;
        Player.attackMode = 0;
        Player.activeGroup = 0;
        Player.modeFlag = 0;
        Player.defaultMode = 0;
        Player.lifeStage = 0;
        Player.lastSlot = 0;
        Player.aggroRange = 0;
        Player.reserveCount = 0;
        Player.maxCount = 0;
        Player.spareCounter = 0;
        Player.inventoryList = null;
        Player.chestList = null;
        Player.clanInventoryList = null;
        Player.maxLevelAttrList = null;
        Player.selectedTargets = null;
        Player.pendingTargets = null;
        Player.tileFlags = null;
        Player.tileStates = null;
        Player.weaponSlots = null;
        Player.quickSlots = null;
        Player.attrTable = null;
        Player.skillSlots = null;
        Player.pathBuffer = null;
        Player.skillList = null;
        Player.questList = null;
        Player.ghostInputs = null;
        Player.uniformList = null;
        Player.levelBand = 0;
        Player.maxLevel = 0;
        Player.flagBits = 0;
        Player.statusText = null;
        Player.chatText = null;
        Player.trading = false;
        Player.spawnDelay = 0;
        Player.lastTarget = 0;
        Player.activeTrade = null;
        Player.partyDisplays = null;
        Player.currentAnim = 0;
        Player.maxInventory = 0;
        Player.maxPartyCount = 0;
        Player.targetId = 0;
        Player.lastCombo = 0;
        Player.rageTimer = 0;
        Player.comboCount = 0;
        Player.stunTimer2 = 0;
        Player.healTimer = 0;
        Player.shieldTimer = 0;
        Player.poisonTimer2 = 0;
        Player.partyList = null;
        Player.friendList = null;
        Player.eventList = null;
        Player.warmedUp = false;
        Player.warmupTicks = 0;
        Player.mapTable = null;
        Player.nameList = null;
        Player.autoAttack = false;
        Player.autoSkill = false;
        Player.targetX6 = 0;
        Player.targetY6 = 0;
        Player.chasing = false;
        Player.chaseRange = 0;
        Player.bonusBase = 0;
        Player.bonusExtra = 0;
        Player.defenseBonus = 0;
        Player.lifeTimer = 0;
        Player.defenseModifier = 0;
        Player.pet = null;
        Player.turnPending = false;
        Player.patrolPhase = 0;
        Player.inventoryFull = false;
        Player.rotation = 0;
        Player.lastDistance = 0;
        Player.timeBudget = 0L;
        Player.timeStep = 0L;
        Player.aiPhase = 0;
        Player.phaseCounter = 0;
    }
}
