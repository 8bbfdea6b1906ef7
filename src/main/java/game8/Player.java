/*
 * Player-controlled character: per-frame game logic, drawing, input, targeting and skill casting,
 * with session-wide state kept in static fields. The static block fills that state through
 * cinitclone, and clears empties or nulls it. update is the per-frame hub. It handles status
 * locks, death and auto-revive, path following, position sync, automatic potions, attack and
 * return-to-anchor chasing, item pickup, the animated experience counter and the hunt state
 * machine, then calls super.update. Skill use from keys, quick slots or automation runs through
 * useItem, which builds an Attack and an Action; canAttack decides who may be hit. updateLaneGame,
 * walkForward and updateState3 are separate per-frame updates for scripted scenes.
 */
package game8;

import java.util.Enumeration;

public final class Player extends PlayerUnit {
    /**
     * mapInitialized gates movement input and position sends. update sets it, and records the
     * current position as last sent, on the first frame without a path after it was cleared.
     */
    public static boolean mapInitialized, ghostMode;
    /**
     * attackMode is 0 when automatic attacking is off; setAttackMode(true) copies defaultMode into
     * it, and a value of 2 makes update try a single quick slot per pass. barIndex picks the row
     * of quickSlots that is used.
     */
    public static byte attackMode, barIndex, attackStyle, defaultMode, reviveEnabled, targetIndex3;
    /**
     * Counts consecutive findNearestEnemy calls that found nothing; a successful search resets it
     * to zero.
     */
    private int missCount = 0;
    /**
     * attackRange is a pixel distance. It bounds target selection, cycling and pickup, and scaled
     * by 3/2 it bounds findNearestEnemy.
     */
    public static int attackRange, sessionCount, maxSlotCount, frameCounter;
    public static ObjectList inventory, chest, clanInventory, maxLevelAttributes;
    /**
     * pendingIds is copied into a new knownIds array at the next update and then set to null;
     * canAttack in pvpMode 1 allows only targets whose id is in knownIds.
     */
    public static short[] knownIds, pendingIds;
    public static byte[] keyBindings, keyStates;
    /**
     * quickSlots is indexed [bar][slot]; the constructor builds 2 rows of 6 slots. skillBar is a
     * separate row of 6 that refreshSkillBar fills in touch mode.
     */
    public static QuickSlot[][] quickSlots;
    public static QuickSlot[] skillBar;
    /**
     * Maps names to Variable timers; each update subtracts the elapsed milliseconds from every
     * timer's remaining value.
     */
    public static NamedTable statusEffects;
    public static Slot[] equipment;
    public static short[] ignoredIds;
    public static ObjectList skillList, questList, ghostInputs, uniforms;
    public static byte tradeState, levelCap, flagByte;
    public static String lastMessage, messageLog;
    public static boolean spawnDone;
    public static short selectedItem, selectedSkill;
    public static NameData activeQuest;
    public static SlotInfo[] activeParties;
    /**
     * maxWeight is the inventory entry count at which the 200-frame check in update sets
     * inventoryFull; patrolIndex is the current entry of Character.patrolPoints used by updateAI.
     */
    public static int patrolIndex, maxWeight, cooldown, lastSkillId, pendingSkillId;
    public static short strBonus, dexBonus, vitBonus, intBonus, lukBonus, agiBonus;
    public static ObjectList party, friends, events;
    /**
     * warmedUp becomes true once warmupTicks passes 60 updates.
     */
    private static boolean warmedUp;
    private static int warmupTicks;

    public static int[][] skillTypes;
    public static String[] slotNames;
    public static boolean autoSkillEnabled, autoAttackOn;

    public static int moveTargetX, moveTargetY;
    /**
     * chasing is true while the automatic attack walks back to the anchor (moveTargetX,
     * moveTargetY); chaseRange is the base distance from which that return is decided.
     */
    private static boolean chasing;
    private static int chaseRange;

    public static short baseBonus, extraBonus;
    /**
     * totalBonus is baseBonus plus extraBonus, recomputed by updateBonus, and read in thousandths
     * by setItemPrice to shorten non-skill durations.
     */
    private static short totalBonus;
    /**
     * Update steps remaining until the next automatic revive request while dead with reviveEnabled
     * set.
     */
    private static short reviveCountdown;
    /**
     * Extra MP cost in thousandths, applied by scaledCost to every cost check and to consumeMp.
     */
    public static short costModifier;
    public static EntityData follower;

    /**
     * Lane numbers 0 to 3 for updateLaneGame: facing4 is the wanted lane and previousFacing the
     * lane being moved into or occupied.
     */
    public int facing4 = 2, previousFacing = 2;
    /**
     * turnFrames counts down the frames of a lane change; idleTimer4 delays random lane drift
     * after a change.
     */
    private int turnFrames = 0, idleTimer4 = 0;
    public int waitTicks = 0;
    public int mode = 0;

    public static boolean turnPending;
    public static int phase;
    public int state2 = 0;

    /**
     * Potions chosen by findTarget for automatic HP (primary) and MP (secondary) use; the retarget
     * counters below force a fresh choice every 500 updates.
     */
    public Item primaryTarget, secondaryTarget;
    private int primaryRetarget = 0, secondaryRetarget = 0;

    public static boolean inventoryFull;
    public boolean pathRequested = false;
    private int dirCounter = 0;
    /**
     * Per direction key, the order in which it was pressed while held, or -1 when not held;
     * handleInput moves in the direction with the highest value.
     */
    private int[] dirPriorities = {-1, -1, -1, -1};
    /**
     * Offset at which selectTarget starts its circular scan of GameScreen.characters.
     */
    private int scanCursor = 0;
    /**
     * Game.time of the last automatic quick-slot attack; the next one waits more than 1000 ms.
     */
    private long lastAttackTime = 0L;
    public static int nextSkillSlot;
    /**
     * Target held when a category 1 or 4 item or skill was last cast; the chase logic re-evaluates
     * the return to the anchor only while this differs from the current target.
     */
    private Character pendingTarget = null;
    /**
     * Counts throttled auto-attack passes spent chasing; past 200 the chase is abandoned.
     */
    private int stuckTicks = 0;

    private static int lastDistance;
    /**
     * visibleExp is the experience value shown on the HUD, stepped toward the real exp by expStep
     * per update.
     */
    public static long visibleExp;
    private static long expStep;

    /**
     * hunterState drives the hunt sequence at the end of update: 0 decide, 1 request path, 2 wait
     * for arrival, 5 periodic re-engage; 3, 4 and 6 are left untouched.
     */
    public static byte hunterState;
    private static int hunterTicks;

    static {
        Static.regClass(21);
        cinitclone();
    }

    /**
     * Puts every static session field back to its starting value: empty named lists, default
     * ranges and limits, and auto features on. clears is the counterpart that zeroes or nulls the
     * same fields.
     */
    public static void cinitclone() {
        mapInitialized = true;
        ghostMode = false;
        attackMode = 0;
        barIndex = 0;
        attackStyle = 0;
        defaultMode = 1;
        reviveEnabled = 0;
        targetIndex3 = -1;
        attackRange = 140;
        maxSlotCount = 10;
        frameCounter = 0;
        inventory = new ObjectList("Player.vecInventory");
        chest = new ObjectList("Player.vecChest");
        clanInventory = new ObjectList("Player.vecInvenClan");
        maxLevelAttributes = new ObjectList("Player.vecMaxLevelAttri");
        knownIds = new short[5];
        keyBindings = new byte[4];
        keyStates = new byte[4];
        statusEffects = new NamedTable();
        equipment = new Slot[5];
        skillList = new ObjectList("Player.vecListSkill");
        questList = new ObjectList("Player.vecQuest");
        ghostInputs = new ObjectList("Player.vecGhostInput");
        uniforms = new ObjectList("Player.vecUniform");
        tradeState = 0;
        levelCap = 10;
        lastMessage = "";
        messageLog = "";
        spawnDone = false;
        selectedItem = 0;
        selectedSkill = -1;
        activeQuest = null;
        activeParties = new SlotInfo[2];
        patrolIndex = 0;
        maxWeight = 40;
        cooldown = 10;
        lastSkillId = -1;
        pendingSkillId = -1;
        strBonus = 0;
        dexBonus = 0;
        vitBonus = 0;
        intBonus = 0;
        lukBonus = 0;
        agiBonus = 0;
        party = new ObjectList("Player.vecParty");
        friends = new ObjectList("Player.vecFriendList");
        events = new ObjectList("Player.vecEvent");
        // Two rows of seven ints: the first holds fixed values and the second starts as zeros.
        skillTypes = new int[][]{{0, 2, 3, 4, 10, 11, 14}, new int[7]};
        slotNames = new String[]{"", "", "", "", "", ""};
        autoSkillEnabled = true;
        autoAttackOn = true;
        chasing = false;
        chaseRange = 200;
        baseBonus = 0;
        extraBonus = 0;
        totalBonus = 0;
        reviveCountdown = 100;
        costModifier = 0;
        follower = null;
        int[] steps = new int[]{0, 0, 1, 1, 2, 2, 2, 2, 1, 1};
        turnPending = false;
        phase = 0;
        inventoryFull = false;
        nextSkillSlot = 0;
        lastDistance = 0;
        hunterState = 0;
        hunterTicks = 0;
    }

    /**
     * Starts centred on the display with 100 of 100 HP and MP. Because quickSlots and skillBar are
     * static, every construction replaces them, so slot assignments made before a new Player is
     * built are gone. skillBar entries stay null until refreshSkillBar fills them.
     */
    public Player() {
        this.bodyHeight = 52;
        this.bodyWidth = 26;
        this.setCollisionSize(7, 7);
        this.posX = Display.width / 2;
        this.posY = Display.height / 2;
        this.hp = 100;
        this.mp = 100;
        this.maxHp = 100;
        this.maxMp = 100;
        this.modeFlag = 0;
        this.layerIndex = 0;
        this.state = 0;
        quickSlots = new QuickSlot[2][];
        skillBar = new QuickSlot[6];
        for (int i = 0; i < quickSlots.length; i++) {
            quickSlots[i] = new QuickSlot[6];
            for (int i2 = 0; i2 < quickSlots[i].length; i2++) {
                quickSlots[i][i2] = new QuickSlot();
            }
        }
        this.bodyParts = new short[]{4, 5, 6, 7};
        this.equipFrames = new int[2];
        this.poseIndex = 0;
    }

    /**
     * Draws nothing in uiMode 1. A dead character (state 4) is drawn as a corpse image plus
     * overlay, or as an animated ghost in ghost form; anyone else is drawn through drawBody.
     */
    public final void draw(Graphics g) {
        if (GameScreen.uiMode == 1) return;
        if (this.state == 4) {
            if (!this.ghostForm) {
                g.drawImage(Character.corpseImage, this.drawX + 1, this.drawY, 3);
                this.drawOverlay(g, this.drawX, this.drawY - this.drawLift);
            } else {
                if (Collision.mapType != 4) drawShadow(g, this.posX);
                // Each ghost frame lasts 5 ticks: animTick 23 with 4 frames gives 23/5 = 4, and 4
                // % 4 = 0, so frame 0 is shown. The visible height is shortened by 2 and grows by
                // bobOffset/10.
                g.drawRegion(Art.ghostSprite.image, 0, this.animTick / 5 % Art.ghostSprite.frameCount * Art.ghostSprite.frameHeight, Art.ghostSprite.frameWidth, Art.ghostSprite.frameHeight + -2 + this.bobOffset / 10, 0, this.posX + -4, this.posY - this.liftY, 36);
            }
        } else drawBody(g, 0);
        // The status display is skipped in ghost mode and when statusDisplay is 1.
        if (!ghostMode && GameScreen.statusDisplay != 1) drawStatus(g, (byte) 0, 0);
        if (GameScreen.debugMode) Hud.smallFont.drawString(g, new StringBuffer(String.valueOf(this.posX)).append(" - ").append(this.posY).toString(), this.posX, this.posY + 5, 2);
    }

    /**
     * Composes the player in layers: background, then follower back and middle or a shadow, then
     * base, aura, the other characters, overlay, follower front, and finally top and effects. The
     * hidden flag suppresses every body layer but leaves the follower layers.
     */
    public final void drawWithFollowers(Graphics g) {
        drawBackground(g, 0);
        int drawY = this.posY - this.liftY;
        if (follower != null) {
            follower.drawBack(g);
            // With a follower and no lift, the vertical bob (bobOffset/10) replaces the lift as
            // the draw offset.
            if (this.liftY == 0) drawY = this.posY - this.bobOffset / 10;
            follower.drawMiddle(g);
        } else if (!hidden) drawShadow(g, this.posX - this.offsetX);

        if (!hidden) {
            this.drawBase(g, this.posX - this.offsetX, drawY);
            this.drawAura(g);
            // Other characters fan out to the right at 7 px per slot, counting down from the list
            // size. With 3 entries including the player, the first drawn sits at +21 and the next
            // at +14; each is drawn with the player's facing.
            int slot = GameScreen.characters.size();
            for (int i = GameScreen.characters.size() - 1; i >= 0; i--) {
                Character character;
                if ((character = (Character) GameScreen.characters.get(i)) != this) {
                    character.facing = this.facing;
                    character.drawAt(g, this.posX - this.offsetX + slot * 7, drawY);
                    slot--;
                }
            }
            this.drawOverlay(g, this.posX - this.offsetX, drawY);
        }
        if (follower != null) follower.drawFront(g);
        if (!hidden) {
            this.drawTop(g, this.posX - this.offsetX, drawY);
            this.drawEffects(g);
        }
    }

    /**
     * Per-frame player logic; the order of the blocks matters because later ones read what earlier
     * ones set (target, path, action). super.update runs last.
     */
    public final void update() {
        if (this.teleportMode != 0) updateTeleport();
        updateBuffs();
        // A blocking status freezes the player: velocity zeroed, walking reset to idle, and the
        // path dropped. A running action is cancelled and gets a 150-tick cooldown; stun is added
        // only if no cooldown was still pending.
        if (this.hasBlockingStatus()) {
            this.velX = 0;
            this.velY = 0;
            if (this.state == 1) this.state = 0;
            if (this.action != null) {
                if (this.action.finished) this.action = null;
                else {
                    this.action.cancel();
                    if (this.actionCooldown <= 0) this.stunTicks = 20;
                    this.actionCooldown = 150;
                }
            }
            if (this.path != null) this.path = null;
            // Status 1 forces the stored locked direction as the movement direction.
            if (this.hasStatus((short) 1)) this.moveDirection = this.lockedDirection;
        }
        this.tickStatus();
        // Normal movement is skipped in state 2 and during knockback, which moves on its own
        // further down.
        if (this.state != 2 && !this.knockedBack) this.updateMovement(true);
        if (Collision.mapType == 3) this.updateAI();

        // At zero HP, HP and MP are clamped to 0. Until state 4 is reached, casts, actions, path,
        // auto-attack and buff icons are cleared, and onDeath fires once deathTicks reaches 40.
        if (this.hp <= 0) {
            this.hp = 0;
            this.mp = 0;
            if (this.state != 4) {
                if (this.pendingCast != null) this.pendingCast = null;
                if (this.action != null) this.action.finished = true;
                if (this.path != null) this.path = null;

                setAttackMode(false);
                Hud2.buffList.clear();
                this.syncUiState();
                this.deathTicks += 1L;
                if (this.deathTicks >= 40L) this.onDeath((Character) null);
            }
            // The countdown starts at 100 and is decremented while positive, so a revive request
            // goes out every 101 updates while dead and reviveEnabled is set.
            if (reviveEnabled != 0) {
                if (reviveCountdown <= 0) {
                    Camera.get().requestRevive((byte) 1);
                    reviveCountdown = 100;
                } else --reviveCountdown;
            }
        }

        // A new waypoint is taken only once the player is within speed pixels of the current
        // target on both axes. Each path entry packs tile x in the high byte and tile y in the low
        // byte; entry 0x0305 with tileSize 24 gives the tile centre (84, 132).
        if (this.path != null) {
            if (MathUtil.abs(this.posX - this.targetX) <= this.speed && MathUtil.abs(this.posY - this.targetY) <= this.speed) {
                // Past the last entry the path is dropped and the step deltas reset, which ends
                // path following.
                if (this.pathIndex > this.path.length - 1) {
                    this.pathIndex = 0;
                    this.path = null;
                    this.pathStepX = 0;
                    this.pathStepY = 0;
                } else {
                    byte tileX = (byte) (this.path[this.pathIndex] >> 8);
                    byte tileY = (byte) this.path[this.pathIndex];
                    this.targetX = tileX * Collision.tileSize + Collision.tileSize / 2;
                    this.targetY = tileY * Collision.tileSize + Collision.tileSize / 2;
                    ++this.pathIndex;
                }
            }
            this.followPath();
        } else if (!mapInitialized) {
            mapInitialized = true;
            this.lastSentX = this.posX;
            this.lastSentY = this.posY;
        }

        // A position send is due after moving 50 px from the last sent point, after more than 20
        // idle ticks, or when syncTimer hits 0. Setting idleTicks and syncTimer to -1 stops both
        // counters, so an idle player is sent once and not again until it moves or is hit.
        if (Character.distance(this.lastSentX, this.lastSentY, this.posX, this.posY) >= 50 || this.idleTicks > 20 || this.syncTimer == 0) {
            this.lastSentX = this.posX;
            this.lastSentY = this.posY;
            if (this.idleTicks > 20) this.idleTicks = -1;
            if (this.syncTimer == 0) this.syncTimer = -1;
            // The send is skipped before map initialization, under a blocking status, on map type
            // 3, and while teleporting.
            if (mapInitialized && !this.hasBlockingStatus() && Collision.mapType != 3 && this.teleportMode == 0) Camera.get().sendPosition((short) this.posX, (short) this.posY);
        }

        // The id list is copied element by element on this thread, and pendingIds is cleared so
        // the copy happens once.
        if (pendingIds != null) {
            knownIds = new short[pendingIds.length];
            for (int i = 0; i < pendingIds.length; i++) knownIds[i] = pendingIds[i];
            pendingIds = null;
        }

        // Every 20th frame on map type 4, while the player's mount belongs to the player, other
        // stationary riders whose mounts overlap the player's mount are sent elsewhere.
        if (Collision.mapType == 4 && this.mount != null && this.mount.id == this.id && Game.frame % 20 == 0) {
            this.mount.setOffset(0, 0);
            for (int i = 0; i < GameScreen.characters.size(); ++i) {
                Character other;
                if ((other = (Character) GameScreen.characters.get(i)) != this && other.mount != null && other.mount.id == other.id && other.velX == 0 && other.velY == 0) {
                    other.mount.setOffset(0, 0);
                    if (MathUtil.overlaps(this.mount, other.mount)) {
                        // A rider at least 48 px from its anchor gets a random spot 24 to 48 px
                        // right and down. Up to four spots are tried; the last is used even if its
                        // tile is blocked. A rider nearer its anchor is sent back to it. Either
                        // way the anchor becomes the current position.
                        if (MathUtil.abs(other.anchorX - other.posX) >= 48 || MathUtil.abs(other.anchorY - other.posY) >= 48) {
                            int tx = 0;
                            int ty = 0;
                            // look for a free tile near the other mount, at most four tries
                            for (int tries = 0; tries < 4; tries++) {
                                tx = other.posX + MathUtil.randomBetween(24, 48);
                                ty = other.posY + MathUtil.randomBetween(24, 48);
                                if (!Collision.isBlocked(Game.map.tileAt(tx, ty))) break;
                            }
                            other.targetX = tx;
                            other.targetY = ty;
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

        // Drops an invalid target and picks a new one before any automatic logic reads
        // GameScreen.target.
        this.selectTarget(false);
        syncUiState();
        primaryRetarget++;
        secondaryRetarget++;

        label: {
            // Automatic features run only while alive and out of ghost mode; otherwise attack mode
            // is switched off at the end of this block.
            if (this.state != 4 && this.hp > 0 && !ghostMode) {
                if (autoSkillEnabled) {
                    // While HP is at or below the threshold, one potion is used per update. A new
                    // potion is picked when none is held, the held stack is empty, or 500 updates
                    // have passed, so newly acquired potions are eventually considered.
                    if (this.needsHeal((byte) 1)) {
                        if (this.primaryTarget == null || this.primaryTarget.quantity <= 0 || this.primaryRetarget >= 500) {
                            this.primaryTarget = findTarget((byte) 1);
                            this.primaryRetarget = 0;
                        }
                        if (this.primaryTarget != null && this.primaryTarget.quantity > 0) this.primaryTarget.use();
                    }
                    if (this.needsHeal((byte) 2)) {
                        if (this.secondaryTarget == null || this.secondaryTarget.quantity <= 0 || this.secondaryRetarget >= 500) {
                            this.secondaryTarget = findTarget((byte) 2);
                            this.secondaryRetarget = 0;
                        }
                        if (this.secondaryTarget != null && this.secondaryTarget.quantity > 0) this.secondaryTarget.use();
                    }
                }

                // Mode 2 limits each pass to one quick slot instead of rotating through all six.
                if (attackMode >= 1 && this.state != 2 && Hud2.autoAttackEnabled) {
                    boolean singleSlot = attackMode == 2;
                    label3: {
                        // Throttled to every 5th frame, more than one second after the last
                        // automatic attack, and only while no action is running.
                        if (Game.frame % 5 == 0 && Game.time - this.lastAttackTime > 1000L && this.action == null) {
                            if (chasing) {
                                // The return ends within two tiles (tileSize << 1) of the anchor.
                                // Meanwhile an idle player without a path requests one of at most
                                // 80 steps, and a longer result is discarded.
                                if (Character.distance(this.posX, this.posY, moveTargetX, moveTargetY) <= Collision.tileSize << 1) {
                                    chasing = false;
                                }

                                if (this.path == null && this.state == 0) {
                                    GameScreen.player.targetX = GameScreen.player.posX;
                                    GameScreen.player.targetY = GameScreen.player.posY;
                                    this.path = Game.map.findPath(moveTargetX / Collision.tileSize, moveTargetY / Collision.tileSize, this.posX / Collision.tileSize, this.posY / Collision.tileSize, 80, this);
                                    if (this.path != null && this.path.length > 80) this.path = null;
                                }
                            } else if (this.pendingTarget == null || GameScreen.target == null || this.pendingTarget != GameScreen.target) {
                                // Farther than chaseRange + 200 from the anchor always means
                                // returning. With chaseRange 200 and a target at half health and
                                // engaged: at 350 px the player returns, because the target is
                                // above 10%; at 250 px it stays, because the target is below 95%.
                                if ((lastDistance = Character.distance(this.posX, this.posY, moveTargetX, moveTargetY)) <= chaseRange + 200) {
                                    if (lastDistance > chaseRange + 100 && (GameScreen.target == null || GameScreen.target.hp > GameScreen.target.maxHp / 10 || GameScreen.target.engaged == 0))
                                        chasing = true;
                                    else if (lastDistance > chaseRange && (GameScreen.target == null || GameScreen.target.hp > GameScreen.target.maxHp - GameScreen.target.maxHp / 20 || GameScreen.target.engaged == 0))
                                        chasing = true;
                                } else chasing = true;
                            }

                            if (!chasing) {
                                this.stuckTicks = 0;
                                Character current;
                                // A kind-0 target that cannot be attacked switches attack mode off
                                // completely.
                                if ((current = GameScreen.target) != null && current.kind == 0 && (this.pendingTarget == null || this.pendingTarget.kind == 0)) {
                                    if (!this.canAttack(current)) {
                                        attackMode = 0;
                                        break label3;
                                    }
                                } else {
                                    // A missing or unsuitable kind-1 target triggers a
                                    // nearest-enemy search. A found enemy gets effect 24 spawned
                                    // on it and is locked; finding anything other than kind 1 ends
                                    // the pass.
                                    if (current == null || current.isUntargetable() || current.kind != 1 || current.ghostForm || current.hp <= 0) {
                                        this.findNearestEnemy();
                                        if (GameScreen.target != null) {
                                            if (GameScreen.target.kind != 1) {
                                                break label3;
                                            }
                                            GameScreen.spawnEffect((short) 24, 0, GameScreen.target.posX, GameScreen.target.posY, GameScreen.target.id, GameScreen.target.kind, (byte) 0, null);
                                            Hud2.targetLocked = true;
                                        }
                                    }
                                    Character next;
                                    if ((next = GameScreen.target) == null || next.kind != 1) {
                                        break label3;
                                    }
                                }
                                // Slots are tried in a circle starting at nextSkillSlot: with 6
                                // slots and nextSkillSlot 4 the order is 4, 5, 0, 1, 2, 3, and a
                                // hit moves the start past the used slot. In single-slot mode only
                                // nextSkillSlot % 6 is tried, and nextSkillSlot becomes 2, so
                                // later passes try slot 2.
                                int slotCount = quickSlots[0].length;
                                for (int s = 0; s < slotCount; s++) {
                                    int slot = (s + nextSkillSlot) % slotCount;
                                    if (singleSlot) {
                                        slot = nextSkillSlot % slotCount;
                                        nextSkillSlot = 2;
                                    }
                                    QuickSlot qs;
                                    ItemInfo info;
                                    // A slot qualifies when it holds a skill whose cooldown is
                                    // ready, whose info exists and is not category 2, and whose
                                    // scaled MP cost fits the current MP.
                                    if ((qs = quickSlots[barIndex][slot]).skill != null && Variable.get(qs.skill.cooldownId).isReady()
                                            && (info = ItemInfo.get(qs.skill.skillId)) != null && info.category != 2 && scaledCost(info.mpCost) <= this.mp) {
                                        GameScreen.target.attackWithSlot(slot);
                                        this.lastAttackTime = Game.time;
                                        if (!singleSlot) nextSkillSlot = slot + 1;
                                        break;
                                    }
                                    if (singleSlot) break;
                                }
                            } else {
                                // This count only grows on throttled passes, so abandoning the
                                // chase after 200 passes takes at least 1000 frames.
                                this.stuckTicks++;
                                if (this.stuckTicks > 200) chasing = false;
                            }
                        }
                    }
                    // Auto-skill entries are pairs of skill id and enabled flag. They are checked
                    // on frames where frame % 5 == 1, one frame after the attack passes, and the
                    // loop stops at the first one useItem actually starts.
                    if (attackStyle == 1 && AutoSkillConfig.entries != null && Game.frame % 5 == 1) {
                        // cast the first enabled skill that is ready and affordable
                        for (int i = 0; i < AutoSkillConfig.entries.length; i++) {
                            if (AutoSkillConfig.entries[i][1] != 1) continue;
                            ItemInfo info = ItemInfo.get(AutoSkillConfig.entries[i][0]);
                            if (info == null || scaledCost(info.mpCost) > this.mp || !Variable.get(info.cooldownId).isReady()) continue;
                            if (this.useItem(info)) break;
                        }
                    }
                }

                // Every 200 frames the inventory size is compared with maxWeight. Once
                // inventoryFull is set, that check shows a warning and leaves the whole block,
                // skipping the pickup scan for that frame; this method never clears the flag.
                if (autoAttackOn) {
                    if (Game.frame % 200 == 0) {
                        if (inventoryFull) {
                            Hud2.showMessage(Strings.msgInventoryFull, Hud.warningFont);
                            break label;
                        }
                        if (inventory.size() >= maxWeight) inventoryFull = true;
                    }
                    for (int i = 0; i < GameScreen.characters.size(); i++) {
                        Character drop;
                        // Each drop is requested at most once, because pickupRequested is set on
                        // request; drops already held by someone are ignored.
                        if ((drop = (Character) GameScreen.characters.get(i)) != null && !drop.pickupRequested && drop.holder == null) {
                            boolean wanted = false;
                            // Kinds 5 and 7 are always wanted. Kind 4 with subKind 5 is wanted
                            // when filter 2 is 0. Other kind 4 follows filter 1: 0 takes all, 2
                            // only subKind 4, 1 only subKind 6, 3 none. Kind 3 is skipped when the
                            // inventory is full or filter 0 is 3; otherwise 0 takes all and other
                            // values take subKinds above the filter value.
                            if (drop.kind == 5 || drop.kind == 7) wanted = true;
                            else if (drop.kind == 4 || drop.kind == 3) {
                                if (drop.kind == 4) {
                                    if (drop.subKind == 5) {
                                        if (SkillScreen.pickupFilter[2] == 0) wanted = true;
                                    } else if (SkillScreen.pickupFilter[1] != 3) {
                                        if (SkillScreen.pickupFilter[1] == 0) wanted = true;
                                        else if (drop.subKind == 4 && SkillScreen.pickupFilter[1] == 2) wanted = true;
                                        else if (drop.subKind == 6 && SkillScreen.pickupFilter[1] == 1) wanted = true;
                                    }
                                } else if (drop.kind == 3 && !inventoryFull && SkillScreen.pickupFilter[0] != 3) {
                                    if (SkillScreen.pickupFilter[0] == 0) wanted = true;
                                    else if (drop.subKind > SkillScreen.pickupFilter[0]) wanted = true;
                                }
                            }
                            if (wanted && Character.distance(this.posX, this.posY, drop.posX, drop.posY) < attackRange) {
                                Camera.get().requestPickup(drop.id, drop.kind);
                                drop.pickupRequested = true;
                            }
                        }
                    }
                }
            } else setAttackMode(false);
        }

        // Knockback ends when the player is within speed pixels of the knockback target on both
        // axes; the path is dropped throughout.
        if (this.knockedBack) {
            this.updateFacing();
            if (this.path != null) this.path = null;
            if (MathUtil.abs(this.posX - this.targetX) < this.speed && MathUtil.abs(this.posY - this.targetY) < this.speed) this.knockedBack = false;
        } else if (this.path == null && this.action != null) {
            if (this.action.finished) this.action = null;
            else this.action.run();
        }

        // Each timer loses the milliseconds elapsed since its startTime, then startTime resets to
        // now: remaining 500 after 120 ms becomes 380. Once remaining is -150 or lower the timer
        // is no longer touched.
        Enumeration keys = statusEffects.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Variable timer;
            if ((timer = (Variable) statusEffects.get(key)).remaining > -150) {
                timer.remaining = (int) (timer.remaining - (Game.time - timer.startTime));
                timer.startTime = Game.time;
            }
        }

        if (!warmedUp && ++warmupTicks > 60) {
            warmedUp = true;
            warmupTicks = 0;
        }
        // A rest request is kept only while the player is in state 2.
        if (GameScreen.restRequested && this.state != 2) GameScreen.restRequested = false;

        // let the shown experience count down towards the real value
        if (visibleExp > this.exp) {
            Hud2.expFlashTicks = 60;
            Hud2.expFlashFrame = 0;
            if (expStep == 0L) {
                if ((expStep = (visibleExp - this.exp) / 10L) < 100L) expStep = 100L;
            } else if ((visibleExp -= expStep) <= this.exp) {
                visibleExp = this.exp;
                expStep = 0L;
            }
        } else {
            visibleExp = this.exp;
            expStep = 0L;
        }

        // The hunt machine starts in state 0. It goes to 1 only on a non-peaceful map with a
        // nonzero anchor, and otherwise to 4, where it stops.
        if (hunterState != 4 && hunterState != 3 && hunterState != 6) {
            if (hunterState == 0) {
                hunterTicks = 0;
                if (!Game.map.isPeaceful()) {
                    if (moveTargetX != 0 && moveTargetY != 0) hunterState = 1;
                    else hunterState = 4;
                } else hunterState = 4;
            } else if (hunterState == 1) {
                // The hunt path back to the anchor may be up to 200 steps; state 2 then waits
                // until path following clears the path.
                GameScreen.player.targetX = GameScreen.player.posX;
                GameScreen.player.targetY = GameScreen.player.posY;
                this.path = Game.map.findPath(moveTargetX / Collision.tileSize, moveTargetY / Collision.tileSize, this.posX / Collision.tileSize, this.posY / Collision.tileSize, 200, this);
                hunterState = 2;
            } else if (hunterState == 2) {
                if (this.path == null) {
                    // On arrival the nearest enemy is targeted, auto-attack is enabled, and a line
                    // with the current time is appended to the message log shown in a dialog.
                    this.findNearestEnemy();
                    setAttackMode(true);
                    hunterState = 5;
                    messageLog = new StringBuffer(String.valueOf(messageLog)).append(Strings.msgHuntEnded).append(Game.timeString()).append("\n").toString();
                    Game.dialog.show(Strings.msgHuntTitle, "", messageLog, (byte) 1, false);
                }
            } else if (hunterState == 5 && ++hunterTicks % 200 == 0) {
                if (attackMode != defaultMode) {
                    int tries = 0;
                    do {
                        tries++;
                        this.findNearestEnemy();
                    } while (tries != 10 && (GameScreen.target == null || GameScreen.target.kind != 1));
                    setAttackMode(true);
                    hunterTicks = 0;
                } else hunterState = 4;
            }
        }
        super.update();
    }

    /**
     * Per-frame update for the lane scene. Lane n sits at baseY - 48 + n * 24, so lane 0 is baseY
     * - 48 and lane 3 is baseY + 24. A lane change moves 4 px per frame for 6 frames, exactly one
     * 24 px lane, then snaps to the lane line.
     */
    public final void updateLaneGame() {
        if (this.mount != null) {
            this.posY += this.velY;
            this.posX += this.velX;
            if (idleTimer4 > 0) idleTimer4--;
            // A new wanted lane starts the change, sets direction by comparing lanes, and blocks
            // random drift for 50 frames.
            if (facing4 != previousFacing) {
                turnFrames = 6;
                if (facing4 > previousFacing) this.velY = 4;
                else this.velY = -4;
                previousFacing = facing4;
                idleTimer4 = 50;
            }
            // A pending dodge snaps to the current lane if no change is in progress, then picks an
            // adjacent lane: lanes 0 and 3 move inward, middle lanes go up or down at random.
            if (turnPending) {
                if (turnFrames == 0) this.posY = LaneGame.baseY - 48 + previousFacing * 24;
                if (facing4 == 0) facing4 = 1;
                else if (facing4 == 3) facing4 = 2;
                else if (MathUtil.random(2) == 0) facing4++;
                else facing4--;
                turnPending = false;
            }
            if (this.mount != null) this.mount.moveTo(this.posX, this.posY, 0, (byte) this.facing);
            if (this.velY != 0) this.mount.stepAnimation();
            if (turnFrames > 0) {
                turnFrames--;
                if (turnFrames == 0) {
                    this.velY = 0;
                    this.posY = LaneGame.baseY - 48 + previousFacing * 24;
                }
            }
            if (Game.frame % 8 == 0) this.mount.emitParticle(this.posX, this.posY, -1, (byte) this.facing, -3);
            if (MathUtil.random(4) == 0) this.mount.emitParticle(this.posX, this.posY, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
            if (Game.frame % 6 == 0) this.mount.emitParticle(this.posX, this.posY, 2, (byte) this.facing, -3);
            if (this.mount != null) this.mount.updateParticles();
            // Random drift has a 1 in 120 chance per frame, only when settled, not mid-change, and
            // in mode 0.
            if (idleTimer4 <= 0 && MathUtil.random(120) == 0 && previousFacing == facing4 && mode == 0) {
                if (facing4 == 0) facing4 = 1;
                else if (facing4 == 3) facing4 = 2;
                else if (MathUtil.random(2) == 0) facing4++;
                else facing4--;
            }
            // In modes 0 and 2, an obstacle in the wanted lane whose right edge lies 80 to 120 px
            // past scrollX queues a dodge. The early return also skips the sprite and animation
            // update for that frame.
            if (mode == 0 || mode == 2) {
                for (int i = 0; i < LaneGame.obstacles.size(); i++) {
                    LaneObstacle obstacle;
                    if ((obstacle = (LaneObstacle) LaneGame.obstacles.get(i)).lane == facing4 && obstacle.x + obstacle.width > LaneGame.scrollX + 80 && obstacle.x + obstacle.width < LaneGame.scrollX + 120) {
                        turnPending = true;
                        return;
                    }
                }
                // Phase 2 waits until the obstacles are gone or 100 ticks pass, then moves to
                // phase 12: scrolling stops and the player walks right until within 50 px of the
                // right edge, where the scene finishes.
                if (phase == 2) {
                    waitTicks++;
                    if (LaneGame.obstacles.size() == 0 || waitTicks > 100) {
                        phase = 12;
                        LaneGame.speed = 0;
                        GameScreen.player.velX = 5;
                    }
                }
                if (phase == 12 && this.posX > Display.width - 50) LaneGame.finish();
            } else if (mode == 1) {
                // Mode 1 does not dodge. An obstacle 50 to 65 px ahead in the lane stops scrolling
                // and backs the player off to the left, drifting down from lanes 0 and 1 and up
                // from lanes 2 and 3.
                if (phase == 0) {
                    for (int i = 0; i < LaneGame.obstacles.size(); i++) {
                        LaneObstacle obstacle;
                        if ((obstacle = (LaneObstacle) LaneGame.obstacles.get(i)).lane == facing4 && obstacle.x + obstacle.width > LaneGame.scrollX + 50
                                && obstacle.x + obstacle.width < LaneGame.scrollX + 65) {
                            phase = 1;
                            LaneGame.speed = 0;
                            GameScreen.player.velX = -3;
                            if (previousFacing < 2) {
                                GameScreen.player.velY = 1;
                                return;
                            }
                            GameScreen.player.velY = -1;
                            return;
                        }
                    }
                } else if (phase == 1 && this.posX < 0) {
                    Camera.get().sendRaceEvent((byte) 1, (byte) 0);
                    phase = 11;
                }
            }
        }
        this.updateSprite();
        this.advanceAnimation(this.animationStep);
    }

    /**
     * Scripted walk to the right at 3 px per frame; every 10th frame there is a 1 in 4 chance to
     * toggle a 1 px downward drift.
     */
    public final void walkForward() {
        this.velX = 3;
        if (Game.frame % 10 == 0 && MathUtil.random(4) == 0) {
            if (this.velY == 0) this.velY = 1;
            else this.velY = 0;
        }
        this.posY += this.velY;
        this.posX += this.velX;

        if (this.mount != null) {
            this.mount.moveTo(this.posX, this.posY, 0, (byte) this.facing);
        }

        if (this.velY != 0) {
            this.mount.stepAnimation();
        }

        if (Game.frame % 8 == 0) {
            this.mount.emitParticle(this.posX, this.posY, -1, (byte) this.facing, -3);
        }

        if (MathUtil.random(4) == 0) {
            this.mount.emitParticle(this.posX, this.posY, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
        }

        if (Game.frame % 6 == 0) {
            this.mount.emitParticle(this.posX, this.posY, 2, (byte) this.facing, -3);
        }
        if (this.mount != null) this.mount.updateParticles();
        this.updateSprite();
        this.advanceAnimation(this.animationStep);
        // Reaching within 50 px of the right edge in phase 12 sends race event 2, and moving to
        // phase 22 keeps it from being sent again.
        if (phase == 12 && this.posX > Display.width - 50) {
            Camera.get().sendRaceEvent((byte) 2, (byte) 0);
            phase = 22;
        }
    }

    /**
     * Until the follower is ready, the character that is the first party entry's member is looked
     * for; the follower is created from it once, then given its parts and palette. It is ready
     * only when both body parts and a guild were present; otherwise the lookup repeats next frame.
     */
    public final void updateState3() {
        if (follower == null || !follower.ready) {
            for (int i = GameScreen.characters.size() - 1; i >= 0; --i) {
                Character member = (Character) GameScreen.characters.get(i);
                Dialogs leader;
                if (party.size() > 0 && (leader = (Dialogs) party.get(0)).memberId == member.id) {
                    boolean ready = true;
                    if (follower == null) {
                        follower = new EntityData(member.id, member.posX, member.posY, 0, (byte) member.facing);
                    }
                    if (member.bodyParts != null) follower.setParts(member.bodyParts, member.faction);
                    else ready = false;
                    if (member.guild != null) follower.palette = member.guild.emblem;
                    else ready = false;
                    follower.ready = ready;
                }
            }
        }
        // The follower copies the player's position and facing each frame; particles are emitted
        // in every state2 except 2.
        if (follower != null) {
            if (follower != null) follower.moveTo(this.posX, this.posY, 0, (byte) this.facing);
            if (this.velY != 0) follower.stepAnimation();

            if (this.state2 != 2) {
                if (Game.frame % 8 == 0) follower.emitParticle(this.posX, this.posY, -1, (byte) this.facing, -3);
                if (MathUtil.random(4) == 0) follower.emitParticle(this.posX, this.posY, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
                if (Game.frame % 6 == 0) follower.emitParticle(this.posX, this.posY, 2, (byte) this.facing, -3);
            }
            follower.updateParticles();
        }

        if (this.state2 == 0) {
            this.updateFacing();
            this.posY += this.velY;
            this.posX += this.velX;
        } else if (this.state2 == 1) {
            this.updateFacing();
            this.posY += this.velY;
            this.posX += this.velX;
        } else if (this.state2 == 2) {
            this.posY += this.velY;
            this.posX += this.velX;
            if (this.velY < 10) this.velY += 1;
        } else if (this.state2 == 3) {
            this.updateFacing();
            this.posY += this.velY;
            this.posX += this.velX;
        }

        // Unless locked, the camera keeps the player horizontally centred and two thirds down the
        // screen; with height 320, 320/3 = 106 shifted left once gives 212.
        if (!DialogEffects.cameraLocked) ScreenBase.camera.moveTo(GameScreen.player.posX - Display.width / 2, GameScreen.player.posY - (Display.height / 3 << 1));
        this.updateSprite();
        this.updateHitEffects();
        this.updateTimers();
    }

    /**
     * Kind 1 tests HP and kind 2 tests MP, as whole percentages. HP 29 of 120 gives 2900/120 = 24,
     * which triggers at a threshold of 25. On map ids 986 and 985 the HP test always answers
     * false.
     */
    private boolean needsHeal(byte kind) {
        if (kind == 1) {
            if (Game.map.mapId == 986 || Game.map.mapId == 985) return false;

            if (this.hp * 100 / this.maxHp <= BagScreen.hpThreshold) return true;
        } else if (kind == 2 && this.mp * 100 / this.maxMp <= BagScreen.mpThreshold) {
            return true;
        }

        return false;
    }

    /**
     * Picks the potion of the given type in category 4 with stock left. Order 0 prefers the lowest
     * potency, order 1 the highest, and ties keep the earlier inventory entry; any other order
     * keeps the first match.
     */
    private static Item findTarget(byte kind) {
        Item target = null;
        for (int i = 0; i < inventory.size(); ++i) {
            Item c;
            if ((c = (Item) inventory.get(i)).category == 4 && kind == c.potionType && c.quantity > 0 && (target == null || BagScreen.potionOrder == 0 && c.potency < target.potency || BagScreen.potionOrder == 1 && c.potency > target.potency)) {
                target = c;
            }
        }
        return target;
    }

    /**
     * Per-frame automation for map type 3: the soft keys are forced back to the automatic commands
     * and a keep-alive goes out every 125 frames.
     */
    public final void updateAI() {
        if (Game.playScreen.leftCommand != Game.playScreen.autoLeftCommand || Game.playScreen.rightCommand != Game.playScreen.autoRightCommand) {
            Game.playScreen.leftCommand = Game.playScreen.autoLeftCommand;
            Game.playScreen.rightCommand = Game.playScreen.autoRightCommand;
            this.pendingCommand = null;
        }

        if (Game.frame % 125 == 0) Camera.get().sendKeepAlive((byte) 0);
        // With a 1 in 3 chance, on frames divisible by 75 or before any path was requested, a path
        // to a patrol point is requested and attack mode is cleared. Up to ten random picks try to
        // avoid the current point; if all ten repeat, the old index stays.
        if ((Game.frame % 75 == 0 || !pathRequested) && MathUtil.random(3) == 0 && this.state != 2) {
            GameScreen.player.targetX = GameScreen.player.posX;
            GameScreen.player.targetY = GameScreen.player.posY;

            if (GameScreen.player.path != null) GameScreen.player.pathIndex = 1;
            // pick a patrol point different from the current one
            for (int i = 0; i < 10; i++) {
                int next;
                if ((next = MathUtil.random(Character.patrolPoints.length)) != patrolIndex) {
                    patrolIndex = next;
                    break;
                }
            }
            this.path = Game.map.findPath(Character.patrolPoints[patrolIndex][0], Character.patrolPoints[patrolIndex][1], GameScreen.player.posX / Collision.tileSize, GameScreen.player.posY / Collision.tileSize, 200, this);
            attackMode = 0;
            pathRequested = true;
        }

        // Once no path remains, attack mode is re-enabled on every call, so arriving at a patrol
        // point starts attacking.
        if (this.path == null) setAttackMode(true);
    }

    /**
     * Reads keys once per frame; nothing is handled on map type 3 or while teleporting, and ghost
     * mode skips movement and the target and map keys.
     */
    public final void handleInput() {
        if (Collision.mapType == 3 || this.teleportMode != 0) {
            return;
        }

        if (!ghostMode) {
            boolean moved = false;
            if (this.state != 4 && this.state != 2 && this.state != 3 && mapInitialized && this.path == null && this.hp > 0) {
                this.velX = 0;
                this.velY = 0;

                // A held direction key gets the next counter value when first pressed and -1 when
                // released. Holding left (0) and then right (1) moves right; releasing right goes
                // back to left. The counter resets once no key is held.
                for (int i = 0; i < 4; ++i) {
                    if (Game.isKeyHeld(i)) {
                        if (dirPriorities[i] == -1) {
                            dirPriorities[i] = dirCounter;
                            ++dirCounter;
                        }
                    } else dirPriorities[i] = -1;
                }

                // the most recently pressed direction wins
                int maxVal = -1;
                int maxIdx = -1;
                for (int i = 0; i < dirPriorities.length; i++) {
                    if (dirPriorities[i] > maxVal) {
                        maxVal = dirPriorities[i];
                        maxIdx = i;
                    }
                }

                if (maxIdx > -1) {
                    // Keys 0 and 2 are left and right and also set moveDirection. Keys 1 and 3 are
                    // up and down, use verticalSpeed on map type 4, and leave moveDirection as it
                    // was.
                    switch (maxIdx) {
                        case 0:
                            this.state = 1;
                            this.moveDirection = 0;
                            this.velX = -this.speed;
                            this.velY = 0;
                            break;
                        case 1:
                            this.state = 1;
                            if (Collision.mapType == 4) {
                                this.velY = -this.verticalSpeed;
                            } else this.velY = -this.speed;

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
                            if (Collision.mapType == 4) {
                                this.velY = this.verticalSpeed;
                            } else this.velY = this.speed;

                            this.velX = 0;
                            break;
                        default:
                            break;
                    }
                } else dirCounter = 0;

                // Standing still counts idle ticks unless counting was stopped at -1. Any movement
                // resets it, switches off auto-attack, and cancels the current action.
                if (this.velX == 0 && this.velY == 0) {
                    if (this.idleTicks != -1) ++this.idleTicks;
                } else {
                    moved = true;
                    this.idleTicks = 0;
                    setAttackMode(false);
                }
            }

            if (moved) this.action = null;

            if (Game.isKeyPressed(6) && GameScreen.target != null) {
                Game.clearKeyPress(6);
                if (!Game.map.isPeaceful()) GameScreen.hud.openTab(2);
            }

            if (Game.isKeyPressed(8)) {
                Game.clearKeyPress(8);
                Game.playScreen.mapCommand.perform();
            }
        }

        // Keys 1, 3, 5, 7 and 9 map to quick slots 0 to 4; only the first pressed key in this
        // order is handled per frame.
        if (Game.isKeyPressed(1)) {
            useQuickSlot(0);
        } else if (Game.isKeyPressed(3)) {
            useQuickSlot(1);
        } else if (Game.isKeyPressed(5)) {
            useQuickSlot(2);
        } else if (Game.isKeyPressed(7)) {
            useQuickSlot(3);
        } else if (Game.isKeyPressed(9)) {
            useQuickSlot(4);
        }

        if (Game.isKeyPressed(10)) {
            Game.clearKeyPress(10);
            Game.playScreen.partyCommand.perform();
        }

        // Menu and chat react to key 40 or 41, or to keys 12 and 13 in touch mode; both codes are
        // released so the command fires once.
        if (Game.keyDown[40] || Game.touchMode && Game.keyDown[12]) {
            Game.releaseKey(40);
            Game.releaseKey(12);
            Game.playScreen.menuCommand.perform();
        }

        if (Game.keyDown[41] || Game.touchMode && Game.keyDown[13]) {
            Game.releaseKey(41);
            Game.releaseKey(13);
            Game.playScreen.chatCommand.perform();
        }

        if (Game.isKeyPressed(4)) {
            Game.clearKeyPress(4);
            if (Game.touchMode) Hud2.toggleMenu();
            else useSkillKey((byte) 4);
        }

        // Menu shortcuts are handled one per frame in this order; key 15 opens quests directly
        // instead of going through useSkillKey.
        if (Game.shortcutsEnabled()) {
            if (Game.isKeyPressed(11)) {
                Game.clearKeyPress(11);
                useSkillKey((byte) 11);
            } else if (Game.isKeyPressed(12)) {
                Game.clearKeyPress(12);
                useSkillKey((byte) 12);
            } else if (Game.isKeyPressed(13)) {
                Game.clearKeyPress(13);
                useSkillKey((byte) 13);
            } else if (Game.isKeyPressed(14)) {
                Game.clearKeyPress(14);
                useSkillKey((byte) 14);
            } else if (Game.isKeyPressed(16)) {
                Game.clearKeyPress(16);
                useSkillKey((byte) 16);
            } else if (Game.isKeyPressed(15)) {
                Game.clearKeyPress(15);
                Game.playScreen.questCommand.perform();
            }
        }
    }

    /**
     * Cancels the current action and resets popup, movement and keys. The tab is chosen only when
     * the menu screen is already current: 11→0, 12→4, 13→2, 14→3, 16→1, and 4→5 only when six tabs
     * exist.
     */
    private void useSkillKey(byte key) {
        Camera.get().cancelAction();
        Game.popup.setState((byte) 0);
        Game.menuScreen.setParent(Game.playScreen);
        this.resetMove();
        Game.resetKeys();
        if (Game.currentScreen == Game.menuScreen) {
            if (key == 11) {
                Game.menuScreen.tabIndex = 0;
            } else if (key == 12) {
                Game.menuScreen.tabIndex = 4;
            } else if (key == 13) {
                Game.menuScreen.tabIndex = 2;
            } else if (key == 14) {
                Game.menuScreen.tabIndex = 3;
            } else if (key == 16) {
                Game.menuScreen.tabIndex = 1;
            } else if (key == 4 && Game.menuScreen.tabs.size() == 6) {
                Game.menuScreen.tabIndex = 5;
            }
            Game.menuScreen.refresh();
            Game.menuScreen.openCommand.perform();
        }
    }

    /**
     * A kind-1 target that is dead or a ghost is dropped, and so is any target beyond attackRange
     * + 60; the 60 px margin keeps a target acquired at attackRange from flickering off at the
     * edge.
     */
    public final void selectTarget(boolean skipNpcs) {
        if (GameScreen.target != null && (GameScreen.target.kind == 1 && (GameScreen.target.state == 4 || GameScreen.target.ghostForm) || Character.distance(GameScreen.target.posX, GameScreen.target.posY, this.posX, this.posY) > attackRange + 60)) {
            GameScreen.target = null;
            Game.playScreen.centerCommand = null;
            if (Hud2.targetLocked) Hud2.targetLocked = false;
        }

        // New targets are picked only when none is held and the player is not in state 2 or 4.
        if (this.state == 2 || this.state == 4) return;
        if (GameScreen.target != null) return;

        int count = GameScreen.characters.size();
        if (scanCursor > count - 1) scanCursor = count - 1;
        int bestDist = 1000;
        int bestPriority = -1;
        Character best = null;

        // The scan starts at scanCursor and wraps. It keeps the candidate with the highest kind
        // priority within attackRange (kind 2 above kinds 3 and 4, above kind 1, above kind 0),
        // and the nearest within that priority. Kinds without a priority get -1 and can still win
        // when nothing else is in range.
        for (int i = 0; i < count; ++i) {
            Character candidate;
            int dist;
            if ((dist = Character.distance((candidate = (Character) GameScreen.characters.get((i + scanCursor) % count)).posX, candidate.posY, this.posX, this.posY)) <= attackRange) {
                int priority = -1;
                switch (candidate.kind) {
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

                // skipNpcs excludes kind 2. With equal priority a candidate must be strictly
                // nearer, so the first found at equal distance stays.
                if (priority >= bestPriority && !isInvalidTarget(candidate)
                        && (candidate.kind != 2 || !skipNpcs)
                        && (dist < bestDist || priority > bestPriority)) {
                    best = candidate;
                    bestDist = dist;
                    scanCursor = i;
                    bestPriority = priority;
                }
            }
        }

        if (best != null) {
            GameScreen.target = best;
            if (!Game.touchMode) Game.playScreen.centerCommand = GameScreen.target.getCommand();
        }
    }

    /**
     * Invalid: the player, a dead or ghost non-kind-0 character, an invisible one, the current
     * target, or kind 10.
     */
    private static boolean isInvalidTarget(Character target) {
        return target == GameScreen.player || (target.state == 4 || target.ghostForm) && target.kind != 0 || target.invisible || (GameScreen.target != null && target == GameScreen.target) || target.kind == 10;
    }

    /**
     * Switches auto-attack off, then moves the target to the next valid candidate in list order,
     * starting at the current target's index. In pvpMode 0 kind-0 characters are tried first from
     * that index; other kinds are tried after that and then wrapping to the start. Without a
     * current target the forward passes are skipped and the wrap covers the whole list.
     */
    public final void cycleTarget() {
        setAttackMode(false);
        if (this.state == 2) return;
        int start = -1;
        Character candidate;
        if (GameScreen.target != null) {
            for (int i = 0; i < GameScreen.characters.size(); ++i) {
                if ((candidate = (Character) GameScreen.characters.get(i)) == GameScreen.target) {
                    start = i;
                    break;
                }
            }
        }

        if (this.pvpMode == 0) {
            if (start >= 0) {
                for (int i = start; i < GameScreen.characters.size(); ++i) {
                    if ((candidate = (Character) GameScreen.characters.get(i)).kind == 0
                            && !isInvalidTarget(candidate)
                            && Character.distance(candidate.posX, candidate.posY, this.posX, this.posY) < attackRange) {
                        GameScreen.target = candidate;
                        if (!Game.touchMode) Game.playScreen.centerCommand = GameScreen.target.getCommand();
                        return;
                    }
                }
            } else start = GameScreen.characters.size();
        }

        if (start >= 0) {
            for (int i = start; i < GameScreen.characters.size(); ++i) {
                if (!isInvalidTarget(candidate = (Character) GameScreen.characters.get(i)) && (this.pvpMode != 0 || candidate.kind != 0)
                        && Character.distance(candidate.posX, candidate.posY, this.posX, this.posY) < attackRange) {
                    GameScreen.target = candidate;
                    if (!Game.touchMode) Game.playScreen.centerCommand = GameScreen.target.getCommand();
                    return;
                }
            }
        } else start = GameScreen.characters.size();

        for (int i = 0; i < start; ++i) {
            if (!isInvalidTarget(candidate = (Character) GameScreen.characters.get(i)) && (this.pvpMode != 0 || candidate.kind != 0)
                    && Character.distance(candidate.posX, candidate.posY, this.posX, this.posY) < attackRange) {
                GameScreen.target = candidate;
                if (!Game.touchMode) Game.playScreen.centerCommand = GameScreen.target.getCommand();
                return;
            }
        }
    }

    /**
     * Picks the nearest live kind-1 character not awaiting pickup within 1.5 × attackRange (140
     * gives 210 px). When none is found the current target is left unchanged.
     */
    private void findNearestEnemy() {
        int bestDist = attackRange * 3 / 2;
        Character best = null;
        for (int i = 0; i < GameScreen.characters.size(); i++) {
            Character c;
            int dist;
            if ((c = (Character) GameScreen.characters.get(i)) != null && c.state != 4 && !c.pickupRequested && c.kind != 10 && c.kind == 1
                    && (dist = Character.distance(this.posX, this.posY, c.posX, c.posY)) < bestDist) {
                bestDist = dist;
                best = c;
            }
        }
        if (best != null) {
            GameScreen.target = best;
            missCount = 0;
        } else {
            missCount++;
        }
    }

    /**
     * In ghost mode the key is queued as a Shot, keeping the last four, and sent to the server.
     * Otherwise a slot item is used; a quick-use skill is cast outside peaceful maps when canUse
     * allows; anything else falls back to attacking the target with that slot index.
     */
    public final void useQuickSlot(int index) {
        Game.resetKeys();
        if (ghostMode) {
            Shot s = new Shot();
            s.key = index;
            ghostInputs.add(s);
            if (ghostInputs.size() > 4) ghostInputs.removeAt(0);
            Camera.get().sendGhostInput((byte) index);
        } else {
            if (this.state == 2 || this.state == 4 || this.hp <= 0) return;
            QuickSlot qs = quickSlots[barIndex][index];
            if (qs.item != null) qs.item.use();
            else if (qs.skill != null && qs.skill.quickUse && !Game.map.isPeaceful() && this.canUse(qs)) executeSlot(qs);
            else if (GameScreen.target != null) GameScreen.target.attackWithSlot(index);
        }
    }

    /**
     * Skill bar slots only cast skills, never items, and only outside peaceful maps.
     */
    public final void useSkillBarSlot(int index) {
        Game.resetKeys();
        if (this.state == 2 || this.state == 4 || this.hp <= 0) return;
        QuickSlot qs = skillBar[index];
        if (qs == null) return;
        if (qs.skill != null && !Game.map.isPeaceful() && this.canUse(qs)) executeSlot(qs);
    }

    /**
     * Only category 2 skills pass. Target types 1 and 2 are always allowed; type 3 needs an
     * attackable current target.
     */
    private boolean canUse(QuickSlot qs) {
        ItemInfo info = ItemInfo.get(qs.skill.skillId);
        if (info.category != 2) return false;
        if (info.targetType == 1 || info.targetType == 2) return true;
        if (info.targetType == 3) return this.canAttack(GameScreen.target);
        return false;
    }

    /**
     * Tries slots in the order 2, 0, 1, 3, 4, 5 and casts the first skill whose cooldown is ready
     * and whose scaled MP cost fits.
     */
    public final void useBestSkill() {
        if (this.state == 4 || this.hp <= 0) return;
        for (int i = 0; i < quickSlots[0].length; ++i) {
            int j = i;
            if (i == 0) j = 2;
            else if (i <= 2) j = i - 1;
            QuickSlot s = quickSlots[barIndex][j];
            if (s.skill != null) {
                ItemInfo c = ItemInfo.get(s.skill.skillId);
                Variable v = Variable.get(c.cooldownId);
                if (v.isReady() && this.mp >= scaledCost(c.mpCost)) {
                    executeSlot(s);
                    return;
                }
            }
        }
    }

    /**
     * Returns true only when an Action was created and started. It switches auto-attack on before
     * any check and refuses when the cooldown is running, MP is short, or a blocking status
     * (effect 1 or 5, or a float text of type 1) is present. The restriction message only displays
     * a warning and the method continues.
     */
    private boolean useItem(ItemInfo i) {
        if (i == null) return false;
        setAttackMode(true);
        Variable timer = Variable.get(i.cooldownId);

        if (!timer.isReady()) return false;
        if (Collision.mapType == 4 && i.category == 1 || Collision.mapType != 4 && i.category == 4) Hud2.showMessage(Strings.msgSkillRestricted, Hud.warningFont);
        if (this.mp < scaledCost(i.mpCost)) {
            Hud2.showMessage(Strings.msgNotEnoughMp, Hud.warningFont);
            return false;
        }

        boolean isCast = false;
        for (int i1 = 0; i1 < this.statusList.size(); i1++) {
            Effect effect = (Effect) this.statusList.get(i1);
            if (effect.effectId == 1 || effect.effectId == 5) {
                isCast = true;
                break;
            }
        }
        if (!isCast) {
            for (int i2 = 0; i2 < this.floatTexts.size(); i2++) {
                FloatText text;
                if ((text = (FloatText) this.floatTexts.get(i2)) != null && text.type == 1) {
                    isCast = true;
                    break;
                }
            }
        }
        if (isCast) return false;

        new ObjectList();
        ObjectList targets = new ObjectList();
        // Non-category-2 casts need a current target. Characters of the same kind within 120 px of
        // it that can be attacked are added until maxTargets is reached: with maxTargets 3, the
        // target plus the first two such neighbours in list order.
        if (i.category != 2) {
            if (GameScreen.target == null) return false;
            targets.add(new SpawnEntry(GameScreen.target.id, GameScreen.target.kind));
            byte kind = GameScreen.target.kind;
            for (int i2 = 0; i2 < GameScreen.characters.size() && targets.size() < i.maxTargets; i2++) {
                Character other;
                if ((other = (Character) GameScreen.characters.get(i2)).kind == kind && other != GameScreen.target && this.canAttack(other)
                        && Character.distance(GameScreen.target.posX, GameScreen.target.posY, other.posX, other.posY) <= 120) {
                    targets.add(new SpawnEntry(other.id, kind));
                }
            }
        } else {
            // Category 2 casts add the player for target types 1 and 2. The current target is
            // added for type 3, or for type 2 when it is kind 0.
            if (i.targetType == 1 || i.targetType == 2 || i.targetType == 2) {
                targets.add(new SpawnEntry(this.id, this.kind));
            }
            if (GameScreen.target != null && (i.targetType == 2 && GameScreen.target.kind == 0 || i.targetType == 3)) {
                targets.add(new SpawnEntry(GameScreen.target.id, GameScreen.target.kind));
            }
        }
        // On map type 3 damage is precomputed as a tenth of max HP: maxHp 500 and hp 300 give 50
        // damage and 250 remaining.
        if (Collision.mapType == 3) {
            for (int i2 = 0; i2 < targets.size(); i2++) {
                SpawnEntry entry;
                Character character;
                if ((character = Character.find((int) (entry = (SpawnEntry) targets.get(i2)).targetId, entry.targetKind)) != null) {
                    entry.setDamage(character.maxHp / 10, character.hp - character.maxHp / 10, 0);
                }
            }
        }

        Attack attack = new Attack(i.iconId, i.id);
        if (i.category == 2) {
            attack.addEffect((byte) 1, (short) 46, (short) 0);
        }
        attack.range = i.range;
        attack.duration = i.duration;
        attack.cooldownId = i.cooldownId;
        attack.mpCost = i.mpCost;
        attack.skillLevel = i.level;
        attack.animation = i.animation;

        if (targets.size() != 0) {
            // Recording the target of category 1 and 4 casts lets the chase logic in update skip
            // re-deciding while the same target is engaged.
            if (i.category == 1 || i.category == 4) pendingTarget = GameScreen.target;

            this.action = new Action(this, targets, attack);
            this.action.run();

            // The action runs once immediately; under status 8 it is then marked finished.
            if (this.hasStatus((short) 8)) this.action.finished = true;

            return true;
        }

        return false;
    }

    /**
     * Adds costModifier thousandths of the cost with integer division: cost 40 with modifier 250
     * gives 40 + 10000/1000 = 50. A negative modifier lowers the cost.
     */
    private static int scaledCost(int cost) {
        return cost + cost * costModifier / 1000;
    }

    public final void castQuickSlot(int index) {
        this.executeSlot(quickSlots[barIndex][index]);
    }

    private void executeSlot(QuickSlot slot) {
        if (slot.skill == null) return;
        this.useItem(ItemInfo.get(slot.skill.skillId));
    }

    /**
     * Keeps the soft-key commands in step with the screen state. uiMode 0 on the play screen shows
     * automatic commands on map type 3, revive when dead, and menu and chat otherwise; uiMode 1
     * shows the alternate pair and no centre command.
     */
    private void syncUiState() {
        if (GameScreen.uiMode == 0) {
            if (Game.currentScreen == Game.playScreen) {
                if (Collision.mapType == 3) {
                    if (Game.playScreen.leftCommand != Game.playScreen.autoLeftCommand || Game.playScreen.rightCommand != Game.playScreen.autoRightCommand) {
                        Game.playScreen.leftCommand = Game.playScreen.autoLeftCommand;
                        Game.playScreen.rightCommand = Game.playScreen.autoRightCommand;
                        this.pendingCommand = null;
                    }
                } else if (this.state == 4) {
                    // Revive is offered on every map type except 1, 2, 10 and 11. In touch mode it
                    // goes to the centre command and is passed through Art.decorate when first
                    // placed there.
                    boolean revivable = Collision.mapType != 1 && Collision.mapType != 2 && Collision.mapType != 10 && Collision.mapType != 11;

                    if (revivable) {
                        if (!Game.touchMode) {
                            if (Game.playScreen.leftCommand != Game.playScreen.reviveCommand) {
                                Game.playScreen.leftCommand = Game.playScreen.reviveCommand;
                            }
                        } else if (Game.playScreen.centerCommand != Game.playScreen.reviveCommand) {
                            Game.playScreen.centerCommand = Game.playScreen.reviveCommand;
                            Game.playScreen.reviveCommand = Art.decorate(Game.playScreen.reviveCommand, 0);
                        }
                    }
                } else {
                    if (!Game.touchMode) {
                        if (Game.playScreen.leftCommand != Game.playScreen.menuCommand) {
                            Game.playScreen.leftCommand = Game.playScreen.menuCommand;
                        }

                        if (Game.playScreen.rightCommand != Game.playScreen.chatCommand) {
                            Game.playScreen.rightCommand = Game.playScreen.chatCommand;
                        }
                    } else if (Game.playScreen.centerCommand == Game.playScreen.reviveCommand || Game.playScreen.centerCommand == Game.playScreen.extraCommand) {
                        Game.playScreen.centerCommand = null;
                    }
                }
            }
        } else if (GameScreen.uiMode == 1) {
            if (Game.playScreen.leftCommand != Game.playScreen.altLeftCommand) {
                Game.playScreen.leftCommand = Game.playScreen.altLeftCommand;
            }

            if (Game.playScreen.rightCommand != Game.playScreen.altRightCommand) {
                Game.playScreen.rightCommand = Game.playScreen.altRightCommand;
            }

            if (Game.playScreen.centerCommand != null) Game.playScreen.centerCommand = null;
        }
    }

    /**
     * Decides whether the target may be hit. Checks run in a fixed order, and the first matching
     * rule answers; missing, untargetable or dead targets and peaceful maps always fail.
     */
    public final boolean canAttack(Character target) {
        if (target == null || target.isUntargetable() || target.state == 4) {
            return false;
        } else if (Game.map.isPeaceful()) {
            return false;
        } else if (target.kind == 1) {
            if (target.isAlly() && this.pvpMode == target.pvpMode) {
                return false;
            } else {
                return true;
            }
        } else if (target.kind == 2) {
            return false;
        } else if (this.faction != -1) {
            if (target.faction == this.faction && target.ownerId == this.id) {
                return false;
            }

            if ((this.faction == 0 || this.faction == 1) && target.faction == 2) {
                return true;
            }

            if (this.faction == 2 && target.faction != -1)
                return true;
        }

        // A negative alignment protects the target. A player in pvpMode 0 may hit anything left,
        // and targets in pvpMode 0 or 1 are always open.
        if (target.alignment < 0) {
            return false;
        } else if (this.pvpMode == 0) {
            return true;
        } else if (target.pvpMode == 0) {
            return true;
        } else if (target.pvpMode == 1) {
            return true;
        } else if (this.pvpMode == 2 && target.pvpMode >= 0) {
            return true;
        } else {
            // Mode 3 hits anyone outside the player's guild, and modes 4 and up hit other modes
            // unless protectionState is 2 or 3. Mode 1 reaches this point only for targets in mode
            // 2 or higher, or negative, and then only hits ids listed in knownIds.
            if (this.pvpMode == 3 && !(this.guild == null ? false : (target.guild == null ? false : this.guild.id == target.guild.id)) && target.pvpMode >= 0)
                return true;

            if (this.pvpMode >= 4 && target.pvpMode >= 0 && target.pvpMode != this.pvpMode && target.protectionState != 2 && target.protectionState != 3)
                return true;

            if (this.pvpMode == 1) {
                for (int i = 0; i < knownIds.length; i++) {
                    if (target.id == knownIds[i]) {
                        return true;
                    }
                }
                return false;
            }

            return false;
        }
    }

    /**
     * Handles a hit landing. syncTimer 70 forces a position send after 70 idle updates, the alert
     * is switched off in alertMode 2, kills count toward quests, and the hit list goes to a
     * pending player effect before damage is applied.
     */
    public final void onAttackHit(Attack attack, ObjectList list) {
        this.syncTimer = 70;
        if (GameScreen.alertMode == 2) Alert.setActive(false);
        SpawnEntry s;
        // The loop stops at the first entry whose target kind is not 1, so only the leading run of
        // kind-1 entries is checked for kills.
        for (int i = 0; i < list.size() && (s = (SpawnEntry) list.get(i)).targetKind == 1; ++i) {
            if (s.remainingHp <= 0) {
                // count the kill towards a matching quest condition
                try {
                    MonsterRegistry monster;
                    if ((monster = (MonsterRegistry) Character.find((int) s.targetId, (byte) 1)) != null) {
                        NameData quest = null;
                        boolean found = false;

                        // Among active quests (status 1), one with an unfinished kill condition
                        // (type 1) for this monster template is chosen. A quest of type 1 ends the
                        // search at once; otherwise the last matching quest in the list is used.
                        // Only the first matching condition gets +1 progress.
                        for (int q = 0; q < questList.size() && !found; ++q) {
                            NameData candidate;
                            if ((candidate = (NameData) questList.get(q)).status == 1) {
                                for (int c = 0; c < candidate.conditions.size(); ++c) {
                                    QuestCondition condition;
                                    if ((condition = (QuestCondition) candidate.conditions.get(c)).type == 1 && condition.targetId == monster.templateId && condition.progress < condition.required) {
                                        quest = candidate;
                                        if (candidate.type == 1) found = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (quest != null) {
                            for (int c = 0; c < quest.conditions.size(); ++c) {
                                QuestCondition condition;
                                if ((condition = (QuestCondition) quest.conditions.get(c)).type == 1 && condition.targetId == monster.templateId && condition.progress < condition.required) {
                                    ++condition.progress;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        boolean noEffect = true;
        int i = 0;
        // The first effect still in stage 0, not hit or removed, with the same effect id, no
        // target id and cast by this player gets the hit list. noEffect tells applyDamage whether
        // such an effect was bound.
        while (i < GameScreen.effects.size()) {
            Entity effect;
            if ((effect = (Entity) GameScreen.effects.get(i)).stage != 0 || effect.hit || effect.removed || effect.effectId != attack.effectId || effect.targetId != -1 || effect.source == null || effect.source != GameScreen.player) {
                ++i;
                continue;
            }

            effect.setTargets(list);
            effect.moving = false;
            effect.hit = true;
            noEffect = false;
            break;
        }

        BattleScene.applyDamage(list, this, noEffect);
    }

    /**
     * A skill takes precedence over an item for the slot in the current bar; shortcuts are saved
     * on every map type except 4.
     */
    public static void setSlot(int index, Attack att, Item item) {
        if (att != null) quickSlots[barIndex][index].setSkill(att, att.slotValue);
        else if (item != null) quickSlots[barIndex][index].setItem(item);

        if (Collision.mapType != 4) LoginData.saveShortcuts();
    }

    /**
     * Only in touch mode: clears the six skill bar entries, then fills them in list order with
     * learned (learnLevel ≥ 0) category 2 skills, stopping at six.
     */
    public static void refreshSkillBar() {
        if (!Game.touchMode) return;
        if (skillList == null) return;
        if (skillBar == null) skillBar = new QuickSlot[6];

        for (int i = 0; i < skillBar.length; ++i)
            skillBar[i] = null;

        int i = 0;

        for (int i2 = 0; i2 < skillList.size(); ++i2) {
            ItemInfo i3;
            if ((i3 = (ItemInfo) skillList.get(i2)).learnLevel >= 0 && i3.category == 2) {
                Attack att = new Attack(i3.iconId, i3.id);
                skillBar[i] = new QuickSlot();
                att.cooldownId = i3.cooldownId;
                skillBar[i].setSkill(att, i3.slotLevel);
                ++i;
            }

            if (i == 6) return;
        }
    }

    /**
     * Starts the cooldown timer for itemId with basePrice as its length. Non-skill values are
     * raised by half under status 8 and then reduced by totalBonus thousandths. 4000 under status
     * 8 becomes 6000, and with a bonus of 100 it becomes 5400. Any result below 1000 is raised to
     * 1000.
     */
    public static void setItemPrice(int itemId, int basePrice, boolean isSkill, byte skillType) {
        Variable variable = Variable.get(itemId);

        if (!isSkill) {
            if (GameScreen.player.hasStatus((short) 8)) {
                basePrice += basePrice / 2;
            }
            basePrice -= basePrice * totalBonus / 1000;
        }

        if (basePrice < 1000) {
            basePrice = 1000;
        }

        variable.startTime = Game.time;
        variable.remaining = basePrice;
        variable.duration = basePrice;
        variable.type = skillType;
    }

    public final void consumeMp(int cost) {
        this.mp -= scaledCost(cost);
    }

    /**
     * Enabling sets defaultMode and moves the anchor to the player only when the mode actually
     * changes, so repeated calls keep the original anchor. Disabling sets 0 only from a positive
     * mode.
     */
    public static void setAttackMode(boolean flag) {
        if (flag) {
            if (attackMode != defaultMode) {
                attackMode = defaultMode;
                moveTargetX = GameScreen.player.posX;
                moveTargetY = GameScreen.player.posY;
            }
        } else if (attackMode >= 1) attackMode = 0;
    }

    private boolean hasStatus(short statusId) {
        for (int i = 0; i < this.statusList.size(); i++) {
            Effect effect;
            if ((effect = (Effect) this.statusList.get(i)).effectId == statusId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Blocking means effect 1 or 8 in the status list, or a float text of type 1.
     */
    private boolean hasBlockingStatus() {
        for (int i = 0; i < statusList.size(); ++i) {
            Effect effect;
            if ((effect = (Effect) statusList.get(i)).effectId == 1 || effect.effectId == 8) {
                return true;
            }
        }

        for (int i = 0; i < floatTexts.size(); ++i) {
            FloatText text;
            if ((text = (FloatText) floatTexts.get(i)) != null && text.type == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * For teleport mode 1, a path of at most 20 steps is tried to 24 px left of and below the warp
     * point, then to the right. If both fail the player is placed left-below directly. Warp (240,
     * 480) tries (216, 504), then (264, 504). Mode 3 uses 48 px above the point instead.
     */
    public final void setTargetOffset() {
        this.targetX = this.posX;
        this.targetY = this.posY;

        if (this.teleportMode == 1) {
            int x = this.warpX - 24;
            int y = this.warpY + 24;
            this.path = Game.map.findPath(x / Collision.tileSize, y / Collision.tileSize, this.posX / Collision.tileSize, this.posY / Collision.tileSize, 20, this);
            if (this.path == null || this.path.length > 20) {
                x = this.warpX + 24;
                y = this.warpY + 24;
                this.path = Game.map.findPath(x / Collision.tileSize, y / Collision.tileSize, this.posX / Collision.tileSize, this.posY / Collision.tileSize, 20, this);
            }

            if (this.path == null || this.path.length > 20) {
                this.path = null;
                this.posX = this.warpX - 24;
                this.posY = this.warpY + 24;
            }
        } else if (this.teleportMode == 3) {
            int x = this.warpX - 24;
            int y = this.warpY - 48;
            this.path = Game.map.findPath(x / Collision.tileSize, y / Collision.tileSize, this.posX / Collision.tileSize, this.posY / Collision.tileSize, 20, this);
            if (this.path == null || this.path.length > 20) {
                x = this.warpX + 24;
                y = this.warpY - 48;
                this.path = Game.map.findPath(x / Collision.tileSize, y / Collision.tileSize, this.posX / Collision.tileSize, this.posY / Collision.tileSize, 20, this);
            }

            if (this.path == null || this.path.length > 20) {
                this.path = null;
                this.posX = this.warpX - 24;
                this.posY = this.warpY - 48;
            }
        }
    }

    /**
     * Paths to the warp point within 20 steps, or places the player there when no such path
     * exists. pathIndex 1 skips the first path entry.
     */
    public final void getNearbyTrades() {
        this.targetX = this.posX;
        this.targetY = this.posY;
        int x = this.warpX;
        int y = this.warpY;
        this.path = Game.map.findPath(x / Collision.tileSize, y / Collision.tileSize, this.posX / Collision.tileSize, this.posY / Collision.tileSize, 20, this);
        GameScreen.player.pathIndex = 1;
        if (this.path == null || this.path.length > 20) {
            this.path = null;
            this.posX = this.warpX;
            this.posY = this.warpY;
        }
    }

    /**
     * Plays or stops the current track according to the sound option, then resets the sound timer.
     */
    public final void markDone() {
        if (Options.soundOff) Game.audio.stop(Game.audio.trackId, Game.audio.volume);
        else Game.audio.play(Game.audio.trackId, Game.audio.volume);

        this.soundTimer = 0;
    }

    /**
     * Requests a path of at most 30 steps to the given pixel position, converted to tiles,
     * skipping the first entry.
     */
    public final void useSlot(int x, int y) {
        this.targetX = this.posX;
        this.targetY = this.posY;
        this.path = Game.map.findPath(x / Collision.tileSize, y / Collision.tileSize, this.posX / Collision.tileSize, this.posY / Collision.tileSize, 30, this);
        GameScreen.player.pathIndex = 1;
    }

    /**
     * Sends a use request for every category 7 item in the inventory, with source code 1;
     * autoUseChest does the same for the chest with code 2.
     */
    public static void autoUseInventory(byte none) {
        for (int i = 0; i < inventory.size(); i++) {
            Item item = (Item) inventory.get(i);
            if (item.category == 7) Camera.get().sendItemUse((byte) 1, item.itemId, item.category, item.quantity);
        }
    }

    public static void autoUseChest(byte none) {
        for (int i = 0; i < chest.size(); i++) {
            Item item = (Item) chest.get(i);
            if (item.category == 7) Camera.get().sendItemUse((byte) 2, item.itemId, item.category, item.quantity);
        }
    }

    /**
     * Sends a use request for every category 4 inventory item with an id from 44 to 79 inclusive.
     */
    public static void isRiding() {
        for (int i = 0; i < inventory.size(); i++) {
            Item item = (Item) inventory.get(i);
            if (item.category == 4 && item.itemId >= 44 && item.itemId <= 79) Camera.get().sendItemUse((byte) 1, item.itemId, item.category, item.quantity);
        }
    }

    public static void useHealingChest() {
        for (int i = 0; i < chest.size(); i++) {
            Item item = (Item) chest.get(i);
            if (item.category == 4 && item.itemId >= 44 && item.itemId <= 79) Camera.get().sendItemUse((byte) 2, item.itemId, item.category, item.quantity);
        }
    }

    /**
     * Clears the key press order as well, so no direction stays latched after a reset.
     */
    public final void resetMove() {
        dirPriorities = new int[]{-1, -1, -1, -1};
        super.resetMove();
    }

    /**
     * Counts syncTimer down toward the 0 that triggers a send, and wraps animTick into the frame
     * sequence; ghost mode shows frame 0.
     */
    public final void updateIdle() {
        if (this.syncTimer > 0) --this.syncTimer;

        if (this.animTick > this.frameSequence.length - 1) this.animTick = 0;

        if (ghostMode) this.animTick = 0;
        this.currentFrame = this.frameSequence[this.animTick];
    }

    /**
     * Without a party the extra bonus is dropped before the total is recomputed.
     */
    public static void updateBonus() {
        if (party.size() == 0) extraBonus = 0;

        totalBonus = (short) (extraBonus + baseBonus);
    }

    /**
     * Removes one buff tick per call once more than a second has passed, and advances buffTime by
     * exactly 1000 ms. After a 3500 ms gap, later calls catch up one tick at a time.
     */
    public final void updateTimedBuff() {
        int elapsed;
        if (this.buffTicks > 0 && (elapsed = (int) (Game.time - this.buffTime)) > 1000) {
            --this.buffTicks;
            this.buffTime += 1000L;
        }
    }

    /**
     * Cancels the current action and applies the effect to the player alone, as a zero-damage
     * entry that keeps the current HP.
     */
    public final void playEffect(byte type, short effectId, short value) {
        if (this.action != null) this.action.cancel();

        ObjectList targets = new ObjectList();
        SpawnEntry self;
        (self = new SpawnEntry(this.id, this.kind)).setDamage(0, this.hp, 0);
        targets.add(self);
        Attack attack;
        (attack = new Attack((short) -1, effectId)).addEffect(type, effectId, value);
        this.castEffect(attack, targets);
    }

    /**
     * A buff with the same id is removed first, and its category 9 HUD icons are marked expired;
     * --i keeps the loop from skipping the entry that moved into the freed index. The new buff's
     * icon timer is set with isSkill true, so no status or bonus scaling applies, but the 1000
     * floor does.
     */
    public final void applyBuff(BuffEffect buff) {
        for (int i = 0; i < buffs.size(); ++i) {
            BuffEffect s;
            if ((s = (BuffEffect) buffs.get(i)).buffId == buff.buffId) {
                buffs.removeAt(i);
                short buffId = buff.buffId;

                for (int i2 = 0; i2 < Hud2.buffList.size(); ++i2) {
                    Item icon;
                    if ((icon = (Item) Hud2.buffList.get(i2)).category == 9 && icon.itemId == buffId) {
                        icon.expired = true;
                    }
                }

                --i;
            }
        }

        buff.apply(this);
        buffs.add(buff);
        Item icon;
        Hud2.addBuff(icon = new Summon(buff.iconId, buff.buffId, 1000));
        setItemPrice(icon.cooldownId, buff.duration, true, (byte) 0);
    }

    /**
     * Resets every static field to zero, false or null. The lists and arrays must be reassigned,
     * for example by cinitclone, before update, input handling or the inventory helpers run again.
     */
    public static void clears() {
        mapInitialized = false;
        ghostMode = false;
        attackMode = 0;
        barIndex = 0;
        attackStyle = 0;
        defaultMode = 0;
        reviveEnabled = 0;
        targetIndex3 = 0;
        attackRange = 0;
        sessionCount = 0;
        maxSlotCount = 0;
        frameCounter = 0;
        inventory = null;
        chest = null;
        clanInventory = null;
        maxLevelAttributes = null;
        knownIds = null;
        pendingIds = null;
        keyBindings = null;
        keyStates = null;
        quickSlots = null;
        skillBar = null;
        statusEffects = null;
        equipment = null;
        ignoredIds = null;
        skillList = null;
        questList = null;
        ghostInputs = null;
        uniforms = null;
        tradeState = 0;
        levelCap = 0;
        flagByte = 0;
        lastMessage = null;
        messageLog = null;
        spawnDone = false;
        selectedItem = 0;
        selectedSkill = 0;
        activeQuest = null;
        activeParties = null;
        patrolIndex = 0;
        maxWeight = 0;
        cooldown = 0;
        lastSkillId = 0;
        pendingSkillId = 0;
        strBonus = 0;
        dexBonus = 0;
        vitBonus = 0;
        intBonus = 0;
        lukBonus = 0;
        agiBonus = 0;
        party = null;
        friends = null;
        events = null;
        warmedUp = false;
        warmupTicks = 0;
        skillTypes = null;
        slotNames = null;
        autoSkillEnabled = false;
        autoAttackOn = false;
        moveTargetX = 0;
        moveTargetY = 0;
        chasing = false;
        chaseRange = 0;
        baseBonus = 0;
        extraBonus = 0;
        totalBonus = 0;
        reviveCountdown = 0;
        costModifier = 0;
        follower = null;
        turnPending = false;
        phase = 0;
        inventoryFull = false;
        nextSkillSlot = 0;
        lastDistance = 0;
        visibleExp = 0L;
        expStep = 0L;
        hunterState = 0;
        hunterTicks = 0;
    }
}
