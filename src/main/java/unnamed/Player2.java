/*
 * Drives the keyboard-controlled character each frame. update() runs in a fixed order:
 * control-effect checks, movement, death and auto-revive, path following, position sync,
 * auto-potions, auto-combat, auto-buffs, auto-pickup, timer aging, an auto-walk state machine, and
 * finally the superclass update. handleInput turns key state into velocities, skill use and menu
 * tabs. acquireTarget, selectNearestTarget and findAlly choose GameScreen.target, which
 * useSkillSlot, useBestSkill and tryUseItem then act on. Settings live in static fields shared
 * with other screens; cinitclone gives them starting values and clears() nulls or zeroes them.
 * updateMove, updateWalk and updateDraw are alternative per-frame movement routines.
 */
package unnamed;

import java.util.Enumeration;

/**
 * 玩家控制实体
 * 处理玩家移动、攻击、自动战斗等
 */
public final class Player2 extends Creature {

    // ========== 静态状态 ==========

    /** 寻路结束后是否已重置上次同步坐标 */
    public static boolean wasIdle;

    /** 为真时技能键只记录为幽灵输入 */
    public static boolean godMode;

    /** 自动攻击模式 */
    public static byte targetMode;

    /** 当前技能栏页索引 */
    public static byte zoneIndex;

    /** 自动增益开关: 1=启用 */
    public static byte pathMode;

    /** 启用自动攻击时使用的模式 */
    public static byte defaultMode;

    /** 自动复活标志: 0=禁用, 非0=启用 */
    public static byte reviveFlag;

    public static byte unknownMode;

    /** 找不到跟随目标的次数 */
    private int idleCount = 0;

    /** 自动攻击范围 */
    public static int attackRange;

    public static int spareInt;

    public static int maxLevel;

    public static int zeroCounter;

    /** 玩家背包列表 */
    public static ObjectList inventory;

    /** 玩家仓库列表 */
    public static ObjectList chest;

    /** 公会背包列表 */
    public static ObjectList invenClan;

    /** 最大等级属性列表 */
    public static ObjectList maxLevelAttri;

    /**
     * Object ids that isValidTarget accepts when pvpMode is 1 and the candidate's pvpMode is
     * neither 0 nor 1. update replaces this array with a copy of pendingClear, so a new list takes
     * effect on the next update.
     */
    public static short[] clearedSlots;

    /** 待复制到 clearedSlots 的数据 */
    public static short[] pendingClear;

    public static byte[] bytesA;

    public static byte[] bytesB;

    /** 2D 技能槽数组 [技能栏页][栏位索引] */
    public static SkillSlot[][] skillSlots;

    /** 触屏模式下的快捷技能槽 */
    public static SkillSlot[] potionSlots;

    /** 计时器容器 */
    public static VarTable timers;

    public static ClassInfo[] itemBars;

    public static short[] shortsB;

    /** 技能列表 */
    public static ObjectList listSkill;

    /** 任务列表 */
    public static ObjectList quest;

    /** 幽灵输入记录 */
    public static ObjectList ghostInput;

    /** 制服/时装列表 */
    public static ObjectList uniform;

    public static byte baseMode;

    public static byte maxBag;

    public static byte flagByte;

    public static String nameA;

    /** 自动寻路记录文本 */
    public static String nameB;

    public static boolean flagI;

    public static short shortJ;

    public static short shortK;

    /** 当前活跃任务 */
    public static Quest activeQuest;

    public static Buff[] buffSlots;

    /** 上次随机选择的巡逻点索引 */
    public static int lastSlot;

    /** 背包容量限制 */
    public static int bagLimit;

    public static int bagSize;

    public static int lastPotion;

    public static int lastItem;

    public static short bonusS;
    public static short bonusT;
    public static short bonusU;
    public static short bonusV;
    public static short bonusW;
    public static short bonusX;

    /** 队伍列表 */
    public static ObjectList party;

    /** 好友列表 */
    public static ObjectList friendList;

    /** 事件列表 */
    public static ObjectList event;

    /**
     * Set true once chaseTicks passes 60 while it is false; in this class only clears() sets it
     * back to false.
     */
    private static boolean chasingFlag;

    /**
     * Counts update calls while chasingFlag is false, and is reset to 0 when the flag flips.
     */
    private static int chaseTicks;

    public static int[][] levelTables;

    public static String[] labels;

    /** 自动使用药水 */
    public static boolean flagA;

    /** 自动拾取 */
    public static boolean flagB;

    /** 自动战斗起点 X 坐标 */
    public static int targetX;

    /** 自动战斗起点 Y 坐标 */
    public static int targetY;

    /** 是否正在返回自动战斗起点 */
    private static boolean chasing;

    /** 离开起点的允许距离 */
    private static int chaseDistance;

    /**
     * Added to bonusB by updateBonus to form nameFactor, the per-mille cut that applyBuffTimer
     * makes to non-permanent durations.
     */
    public static short bonusA;
    /**
     * updateBonus forces this to 0 whenever the party list is empty, so this part of the cooldown
     * cut needs at least one party entry.
     */
    public static short bonusB;
    /** 冷却缩减（千分比） */
    private static short nameFactor;
    /** 自动复活倒计时 */
    private static short reviveTimer;
    /** MP 消耗加成（千分比） */
    public static short levelBonus;
    /** 宠物 */
    public static Drop pet2;

    // ========== 实例状态 ==========

    /** 目标行 */
    public int stateA = 2;

    /** 当前行 */
    public int stateB = 2;

    /** 换行移动剩余帧数 */
    private int moveDelay = 0;

    /** 换行后的等待帧数 */
    private int turnDelay = 0;

    /**
     * Counts updateMove frames spent in phase 2; past 100, or once no obstacles remain, the phase
     * moves to 12.
     */
    public int idleTime = 0;

    /**
     * Selects updateMove's behaviour: 0 and 2 dodge obstacles and run phases 2 to 12; 1 halts
     * before an obstacle (phase 0 to 1) and reports once x goes below 0. Random lane drift happens
     * only at 0.
     */
    public int dirState = 0;

    /** 是否需要换行避开障碍 */
    public static boolean turnPending;

    /** 阶段 */
    public static int phase;

    /** 移动模式 */
    public int moveMode = 0;

    /** 自动使用的 HP 药水 */
    public Item2 primaryMinion;

    /** 自动使用的 MP 药水 */
    public Item2 secondaryMinion;

    /**
     * Updates since primaryMinion was last chosen; at 500 or more the HP potion is searched again,
     * so a better stack picked up later can replace the cached one.
     */
    private int minionTimerA = 0;

    /**
     * Same role as minionTimerA, for the MP potion cached in secondaryMinion.
     */
    private int minionTimerB = 0;

    /** 背包是否已满 */
    public static boolean inventoryFull;

    /** 是否已开始寻路 */
    public boolean hasPath = false;

    /**
     * Next stamp handed to a newly pressed direction key; slotTimes keeps each key's stamp so the
     * latest press has the highest value. handleInput resets it to 0 once no direction key is
     * held.
     */
    private int idleSlot = 0;

    /** 方向键按下顺序 [4个方向] */
    private int[] slotTimes = {-1, -1, -1, -1};

    /** 扫描起始索引 */
    private int scanStart = 0;

    /** 上次自动使用技能时间 */
    private long lastAutoUse = 0L;

    /** 下一个使用的技能槽索引 */
    public static int nextSkillSlot;

    /** 上个技能目标 */
    private Character lastTarget2 = null;

    /** 追逐计时器 */
    private int chaseTicks2 = 0;

    /** 与起点的距离 */
    private static int lastTargetDist;

    /** 显示用的延迟值 */
    public static long pingDelay;

    /** 延迟值每帧递减量 */
    private static long pingStep;

    /** 自动寻路状态 */
    public static byte mapState;

    /** 自动寻路计时器 */
    private static int mapStateTicks;

    // ========== 静态初始化 ==========

    static {
        Static.regClass(21);
        // Runs on class load; because it is public it can be called again to rebuild the lists and
        // defaults after clears() has nulled them.
        cinitclone();
    }

    /**
     * Restores starting values: fresh named lists, a five-entry clearedSlots, auto-attack mode 1
     * with range 140, a bag limit of 40, a return distance of 200 and a revive countdown of 100
     * updates. Auto-potion (flagA) and auto-pickup (flagB) start enabled.
     */
    public static void cinitclone() {
        wasIdle = true;
        godMode = false;
        targetMode = 0;
        zoneIndex = 0;
        pathMode = 0;
        // setTargetMode(true) copies this into targetMode, so auto-attack starts in rotating mode
        // 1 rather than mode 2, which retries only one slot.
        defaultMode = 1;
        reviveFlag = 0;
        unknownMode = -1;
        // Used by many checks: acquireTarget scans within 140 px and drops targets beyond 200 (140
        // + 60), findAlly searches 210 px (140 * 3 / 2), and auto-pickup reaches items closer than
        // 140 px.
        attackRange = 140;
        maxLevel = 10;
        zeroCounter = 0;
        inventory = new ObjectList("Player.vecInventory");
        chest = new ObjectList("Player.vecChest");
        invenClan = new ObjectList("Player.vecInvenClan");
        maxLevelAttri = new ObjectList("Player.vecMaxLevelAttri");
        clearedSlots = new short[5];
        bytesA = new byte[4];
        bytesB = new byte[4];
        timers = new VarTable();
        itemBars = new ClassInfo[5];
        listSkill = new ObjectList("Player.vecListSkill");
        quest = new ObjectList("Player.vecQuest");
        ghostInput = new ObjectList("Player.vecGhostInput");
        uniform = new ObjectList("Player.vecUniform");
        baseMode = 0;
        maxBag = 10;
        nameA = "";
        nameB = "";
        flagI = false;
        shortJ = 0;
        shortK = -1;
        activeQuest = null;
        buffSlots = new Buff[2];
        lastSlot = 0;
        // update sets inventoryFull once the inventory holds 40 or more entries; from then on,
        // kind-3 drops are no longer auto-picked.
        bagLimit = 40;
        bagSize = 10;
        lastPotion = -1;
        lastItem = -1;
        bonusS = 0;
        bonusT = 0;
        bonusU = 0;
        bonusV = 0;
        bonusW = 0;
        bonusX = 0;
        party = new ObjectList("Player.vecParty");
        friendList = new ObjectList("Player.vecFriendList");
        event = new ObjectList("Player.vecEvent");
        levelTables = new int[][] {
                {0, 2, 3, 4, 10, 11, 14},
                new int[7]
        };
        labels = new String[] {"", "", "", "", "", ""};
        flagA = true;
        flagB = true;
        chasing = false;
        // With 200, the auto-combat return starts beyond 400 px from the start point in every
        // case. Between 300 and 400 px it starts unless the target has nonzero threat and at most
        // a tenth of its max HP. Between 200 and 300 px it starts only if there is no target, the
        // target is above 95% HP, or its threat is 0.
        chaseDistance = 200;
        bonusA = 0;
        bonusB = 0;
        nameFactor = 0;
        // Counted down once per dead update while reviveFlag is set; a revive request goes out
        // when it reaches 0.
        reviveTimer = 100;
        levelBonus = 0;
        pet2 = null;
        int[] table = {0, 0, 1, 1, 2, 2, 2, 2, 1, 1};
        turnPending = false;
        phase = 0;
        inventoryFull = false;
        nextSkillSlot = 0;
        lastTargetDist = 0;
        mapState = 0;
        mapStateTicks = 0;
    }

    // ========== 构造函数 ==========
    public Player2() {
        // A collision box of 52x26 is placed at the screen centre with 100 HP and MP.
        boxWidth = 52;
        boxHeight = 26;
        setSize(7, 7);
        x = Config.screenWidth / 2;
        y = Config.screenHeight / 2;
        hp = 100;
        mp = 100;
        maxHp = 100;
        maxMp = 100;
        baseLevel = 0;
        pendingHit = 0;
        state = 0;
        // skillSlots and potionSlots are static, so constructing another instance replaces the
        // arrays the first instance was using. Each of the 2 pages gets 6 empty slots.
        skillSlots = new SkillSlot[2][];
        // These entries stay null until refreshPotions fills them; useQuickSlot returns early on a
        // null slot.
        potionSlots = new SkillSlot[6];
        for (int i = 0; i < skillSlots.length; i++) {
            skillSlots[i] = new SkillSlot[6];
            for (int j = 0; j < skillSlots[i].length; j++) {
                skillSlots[i][j] = new SkillSlot();
            }
        }
        equipSlots = new short[] {4, 5, 6, 7};
        equipIds = new int[2];
        resetTimer = 0;
    }

    public final void render(Canvas g) {
        // In viewMode 1 the character is not drawn at all.
        if (GameScreen.viewMode == 1)
            return;

        // In state 4, isDead false draws a still dead image plus a label. isDead true draws the
        // body (except on mapType 4) and then a death sprite whose row is animIndex / 5 modulo the
        // frame count, so each frame shows for 5 ticks. Example: animIndex 12 with 4 frames gives
        // row 2. The drawn height is trimmed by 2 px and grows by swimOffset / 10.
        if (state == 4) {
            if (!isDead) {
                g.drawImage(Character.deadImage, drawX + 1, drawY, 3);
                drawLabel(g, drawX, drawY - drawOffset);
            } else {
                if (Config2.mapType != 4)
                    drawBody(g, x);
                g.drawRegion(BaseCanvas.deathSprite.image, 0,
                    animIndex / 5 % BaseCanvas.deathSprite.frameCount * BaseCanvas.deathSprite.frameHeight,
                    BaseCanvas.deathSprite.frameWidth, BaseCanvas.deathSprite.frameHeight - 2 + swimOffset / 10,
                    0, x - 4, y - offsetY, 36);
            }
        } else {
            renderSprite(g, 0);
        }

        // This overlay is skipped in godMode and when overlayMode is 1.
        if (!godMode && GameScreen.overlayMode != 1) {
            drawAt(g, (byte) 0, 0);
        }

        // Debug readout: prints "x - y" centred 5 px below the character's position.
        if (GameScreen.showCoords) {
            Icons.defaultFont.drawString(g,
                new StringBuffer(String.valueOf(x)).append(" - ").append(y).toString(),
                x, y + 5, 2);
        }
    }

    // ========== 渲染叠加 ==========
    public final void renderOverlay(Canvas g) {
        // The draw order builds layers: follower back, body, body parts, skills, other characters,
        // label, follower front, then head effects, so each later call paints over the earlier
        // ones.
        drawNameTag(g, 0);

        // effY is the vertical anchor for parts and labels. With a follower and no offsetY it
        // becomes y - swimOffset / 10, so the parts bob with the follower.
        int effY = y - offsetY;

        if (pet2 != null) {
            pet2.drawBack(g);
            if (offsetY == 0)
                effY = y - swimOffset / 10;
            pet2.draw(g);
        } else if (!hidden) {
            drawBody(g, x - offsetX);
        }

        if (!hidden) {
            drawBodyPart(g, x - offsetX, effY);
            drawSkills(g);

            // Every other entry of GameScreen.characters is drawn beside this one, copying its
            // facing. The offset starts at size * 7 and drops by 7 per drawn entry. Example: 3
            // entries including this one give offsets of 21 px, then 14 px.
            int memberCount = GameScreen.characters.size();
            for (int i = GameScreen.characters.size() - 1; i >= 0; i--) {
                Character cs1 = (Character) GameScreen.characters.elementAt(i);
                if (cs1 == this)
                    continue;
                cs1.facing = facing;
                cs1.drawMember(g, x - offsetX + memberCount * 7, effY);
                memberCount--;
            }

            drawLabel(g, x - offsetX, effY);
        }

        if (pet2 != null)
            pet2.drawFront(g);
        if (!hidden) {
            drawHeadEffectAt(g, x - offsetX, effY);
            drawOverlay(g);
        }
    }

    // ========== 更新 ==========
    public final void update() {
        if (transitMode != 0) {
            // Transit movement is advanced before anything else so the checks below see its
            // result.
            updateMode();
        }

        checkTimeout();

        // 被控制效果阻止 — 停止移动与当前动作
        if (hasBlockingEffect()) {
            // Velocities are zeroed every frame the effect lasts, so key input from handleInput
            // cannot move the character.
            velX = 0;
            velY = 0;
            if (state == 1) {
                state = 0;
            }
            if (activeAction != null) {
                if (activeAction.done) {
                    activeAction = null;
                } else {
                    activeAction.cancel();
                    if (cooldown <= 0) {
                        flashTicks = 20;
                    }
                    cooldown = 150;
                }
            }
            if (path != null) {
                path = null;
            }
            // Buff type 1 forces the movement direction back to baseDir while the block lasts.
            if (hasBuff((short) 1)) {
                moveDir = baseDir;
            }
        }

        updateTick();

        // Velocity movement is skipped in state 2 and while pushed; a push is resolved later in
        // the do-while block by chooseMoveAxis2.
        if (state != 2 && !pushed) {
            updateMovement(true);
        }

        // Player own tick + death handling
        Player2 instance = this;
        if (Config2.mapType == 3) {
            // mapType 3 runs updateIdle, which walks to random wander points and toggles
            // auto-attack.
            instance.updateIdle();
        }

        // HP and MP are clamped to 0. Until the state becomes 4, each dead update drops the
        // script, marks the action done, clears the path, turns auto-attack off, empties the
        // status icons and counts deathTicks. On the 40th such update it calls respawn(null).
        if (instance.hp <= 0) {
            instance.hp = 0;
            instance.mp = 0;

            if (instance.state != 4) {
                if (instance.script != null) {
                    instance.script = null;
                }
                if (instance.activeAction != null) {
                    instance.activeAction.done = true;
                }
                if (instance.path != null) {
                    instance.path = null;
                }

                setTargetMode(false);
                ChatState.statusIcons.removeAllElements();

                instance.syncStatus();
                instance.deathTicks += 1L;

                if (instance.deathTicks >= 40L) {
                    instance.respawn((Character) null);
                }
            }

            // Runs on every update with HP at or below 0. Counting reviveTimer down from 100 means
            // a revive request is sent on every 101st update, after which the timer restarts at
            // 100.
            if (reviveFlag != 0) {
                if (reviveTimer <= 0) {
                    EventBus.getInstance().sendRevive((byte) 1);
                    reviveTimer = 100;
                } else {
                    reviveTimer--;
                }
            }
        }

        if (instance.path != null) {
            // prevX/prevY hold the current waypoint. Once the character is within reach of it on
            // both axes, the next path entry is unpacked: high byte as tile x, low byte as tile y,
            // both cast to byte, aimed at the tile centre. Example: tileSize 24 and entry 0x0305
            // give (84, 132). Past the last entry, the path and home point are cleared.
            if (RandomUtil.abs(instance.x - instance.prevX) <= instance.reach
                    && RandomUtil.abs(instance.y - instance.prevY) <= instance.reach) {
                if (instance.pathStep > instance.path.length - 1) {
                    instance.pathStep = 0;
                    instance.path = null;
                    instance.homeX = 0;
                    instance.homeY = 0;
                }
                else {
                    byte nx = (byte) (instance.path[instance.pathStep] >> 8);
                    byte ny = (byte) instance.path[instance.pathStep];
                    instance.prevX = nx * Config2.tileSize + Config2.tileSize / 2;
                    instance.prevY = ny * Config2.tileSize + Config2.tileSize / 2;
                    instance.pathStep++;
                }
            }
            instance.moveTowardTarget();
        } else if (!wasIdle) {
            // After a path ends, wasIdle is restored and the sync origin moves to the current
            // spot, so the distance check below measures from the path's end.
            wasIdle = true;
            instance.lastPosX = instance.x;
            instance.lastPosY = instance.y;
        }

        // 距离计算 / 坐标同步
        int moved;
        // A position sync is due after moving 50 px or more from the last synced point, after more
        // than 20 still frames (hitCount, counted in handleInput), or when attackDelay has just
        // reached 0. Both counters are then set to -1 so each triggers once until movement or a
        // new attack resets it.
        if ((moved = Character.distance(instance.lastPosX, instance.lastPosY, instance.x, instance.y)) >= 50
            || instance.hitCount > 20
            || instance.attackDelay == 0) {
            instance.lastPosX = instance.x;
            instance.lastPosY = instance.y;

            if (instance.hitCount > 20)
                instance.hitCount = -1;
            if (instance.attackDelay == 0)
                instance.attackDelay = -1;

            // The sync origin moves even when nothing is sent, so a skipped move is not sent again
            // later.
            if (wasIdle && !instance.hasBlockingEffect()
                && Config2.mapType != 3
                && instance.transitMode == 0) {
                EventBus.getInstance().sendPosition(
                    (short) instance.x, (short) instance.y);
            }
        }
        // A waiting list is copied into a fresh array and pendingClear is set to null, so each
        // assignment is applied once.
        if (pendingClear != null) {
            clearedSlots = new short[pendingClear.length];
            for (int i = 0; i < pendingClear.length; i++)
                clearedSlots[i] = pendingClear[i];
            pendingClear = null;
        }

        // 模式 4 下分开重叠的角色
        if (Config2.mapType == 4 && instance.pet != null && instance.pet.objectId == instance.objectId
                && Game.frameCount % 20 == 0) {
            // Every 20 frames, when this character's pet shares its objectId, other still
            // characters with such pets are checked for overlap. Each overlapping one is either
            // sent to a new spot 24 to 48 px away on both axes (up to 4 tries to find an unblocked
            // tile) if it has strayed 48 px or more from its anchor, or sent back to the anchor.
            Character local = instance;
            instance.pet.setOffset(0, 0);
            for (int i = 0; i < GameScreen.characters.size(); i++) {
                Character cs2 = (Character) GameScreen.characters.elementAt(i);
                if (cs2 == local || cs2.pet == null || cs2.pet.objectId != cs2.objectId || cs2.velX != 0 || cs2.velY != 0)
                    continue;
                cs2.pet.setOffset(0, 0);
                if (!RandomUtil.intersects(local.pet, cs2.pet))
                    continue;
                int halfRadius = 24;
                if (RandomUtil.abs(cs2.anchorX - cs2.x) >= halfRadius * 2 || RandomUtil.abs(cs2.anchorY - cs2.y) >= halfRadius * 2) {
                    int newX = 0, newY = 0;
                    for (int j = 0; j < 4; j++) {
                        newX = cs2.x + RandomUtil.randomBetween(halfRadius, halfRadius * 2);
                        newY = cs2.y + RandomUtil.randomBetween(halfRadius, halfRadius * 2);
                        int tile = Game.tileMap.tileAt(newX, newY);
                        if (!Config2.isBlocked(tile))
                            break;
                    }
                    cs2.prevX = newX;
                    cs2.prevY = newY;
                    cs2.anchorX = cs2.x;
                    cs2.anchorY = cs2.y;
                } else {
                    cs2.prevX = cs2.anchorX;
                    cs2.prevY = cs2.anchorY;
                    cs2.anchorX = cs2.x;
                    cs2.anchorY = cs2.y;
                }
            }
        }

        // The target is refreshed before the soft keys are synced and before auto-combat reads
        // GameScreen.target.
        acquireTarget(false);
        syncStatus();

        // 自动战斗
        Player2 auto = this;
        // Both potion timers advance every update, whether or not auto-potion is on.
        minionTimerA++;
        auto.minionTimerB++;

        autoTick: {
            // When dead, at zero HP or in godMode, auto-attack is turned off and the potion,
            // combat, buff and pickup steps are all skipped for this update.
            if (auto.state == 4 || auto.hp <= 0 || godMode) {
                setTargetMode(false);
                break autoTick;
            }

            if (flagA) {
                // The cached potion is used whenever needsHeal reports a low value. It is searched
                // again when missing, empty or 500 updates old. Example: HP 30 of 120 is 25%, so
                // the potion is used if healThreshold is 25 or more.
                if (auto.needsHeal((byte) 1)) {
                    if (auto.primaryMinion == null || auto.primaryMinion.quantity <= 0 || auto.minionTimerA >= 500) {
                        auto.primaryMinion = findBestMinion((byte) 1);
                        auto.minionTimerA = 0;
                    }
                    if (auto.primaryMinion != null && auto.primaryMinion.quantity > 0) {
                        auto.primaryMinion.use();
                    }
                }
                if (auto.needsHeal((byte) 2)) {
                    if (auto.secondaryMinion == null || auto.secondaryMinion.quantity <= 0 || auto.minionTimerB >= 500) {
                        auto.secondaryMinion = findBestMinion((byte) 2);
                        auto.minionTimerB = 0;
                    }
                    if (auto.secondaryMinion != null && auto.secondaryMinion.quantity > 0) {
                        auto.secondaryMinion.use();
                    }
                }
            }

            // Auto-combat runs only while targetMode is 1 or more, the state is not 2 and
            // ChatState.autoEnabled is set.
            if (targetMode >= 1 && auto.state != 2 && ChatState.autoEnabled) {
                // Mode 2 tries just the slot at nextSkillSlot and then pins nextSkillSlot to 2;
                // other modes rotate through the slots starting at nextSkillSlot.
                boolean preferLast2 = targetMode == 2;
                Player2 at = auto;

                autoSkill: {
                    // Gated to every 5th frame, more than 1000 ms after the last auto skill, with
                    // no action in progress.
                    if (Game.frameCount % 5 == 0 && Game.currentTime - at.lastAutoUse > 1000L && at.activeAction == null) {
                        Player2 chaser = at;
                        // While returning, chasing ends within two tiles of targetX/targetY (48 px
                        // at tileSize 24). A route of up to 80 steps is requested only while
                        // standing in state 0 with no path, and longer results are dropped so the
                        // next gated frame tries again.
                        if (chasing) {
                            if (Character.distance(chaser.x, chaser.y, targetX, targetY) <= Config2.tileSize << 1)
                                chasing = false;
                            if (chaser.path == null && chaser.state == 0) {
                                Character local = GameScreen.localPlayer;
                                local.prevX = local.x;
                                local.prevY = local.y;
                                chaser.path = Game.tileMap.findPath(targetX / Config2.tileSize, targetY / Config2.tileSize, chaser.x / Config2.tileSize, chaser.y / Config2.tileSize, 80, chaser);
                                if (chaser.path != null && chaser.path.length > 80)
                                    chaser.path = null;
                            }
                        } else if (chaser.lastTarget2 == null || GameScreen.target == null || chaser.lastTarget2 != GameScreen.target) {
                            lastTargetDist = Character.distance(chaser.x, chaser.y, targetX, targetY);
                            if (lastTargetDist <= chaseDistance + 200) {
                                if (lastTargetDist > chaseDistance + 100 && (GameScreen.target == null || GameScreen.target.hp > GameScreen.target.maxHp / 10 || GameScreen.target.threat == 0)) {
                                    chasing = true;
                                } else if (lastTargetDist > chaseDistance && (GameScreen.target == null || GameScreen.target.hp > GameScreen.target.maxHp - GameScreen.target.maxHp / 20 || GameScreen.target.threat == 0)) {
                                    chasing = true;
                                }
                            } else {
                                chasing = true;
                            }
                        }

                        if (!chasing) {
                            at.chaseTicks2 = 0;
                            Character rival = GameScreen.target;
                            // A kind-0 target is kept only while lastTarget2 is null or also kind
                            // 0. If it stops being valid, auto-attack is switched off entirely.
                            if (rival != null && rival.kind == 0 && (at.lastTarget2 == null || at.lastTarget2.kind == 0)) {
                                if (!at.isValidTarget(rival)) {
                                    targetMode = 0;
                                    break autoSkill;
                                }
                            } else {
                                // Otherwise, a dead, removed or non-kind-1 target is replaced by
                                // findAlly. A kind-1 pick gets effect 24 spawned on it and is
                                // locked; a non-kind-1 result ends this pass.
                                if (rival == null || rival.isRemoved() || rival.kind != 1 || rival.isDead || rival.hp <= 0) {
                                    at.findAlly();
                                    if (GameScreen.target != null) {
                                        if (GameScreen.target.kind != 1)
                                            break autoSkill;
                                        GameScreen.spawnEffect((short) 24, 0, GameScreen.target.x, GameScreen.target.y, GameScreen.target.objectId, GameScreen.target.kind, (byte) 0, null);
                                        ChatState.targetLocked = true;
                                    }
                                }
                                rival = GameScreen.target;
                                if (rival == null || rival.kind != 1)
                                    break autoSkill;
                            }
                            // Slots are tried from nextSkillSlot onward. The first one with a
                            // ready timer, a non-type-2 item and an affordable scaled MP cost is
                            // cast through GameScreen.target.castSkill, and the next search starts
                            // just after it. Example: start 4 with slots 4 and 5 cooling down
                            // tries 4, 5, 0, casts 0 and next starts at 1.
                            int slotBase = skillSlots[0].length;
                            for (int i = 0; i < slotBase; i++) {
                                int tryIdx = (i + nextSkillSlot) % slotBase;
                                if (preferLast2) {
                                    tryIdx = nextSkillSlot % slotBase;
                                    nextSkillSlot = 2;
                                }
                                SkillSlot entry = skillSlots[zoneIndex][tryIdx];
                                if (entry.command != null && Variable.get(entry.command.timerId).isReady()) {
                                    Item skillItem = Item.get(entry.command.skillId);
                                    if (skillItem.type != 2 && skillItem != null && scaledCost(skillItem.mpCost) <= at.mp) {
                                        GameScreen.target.castSkill(tryIdx);
                                        at.lastAutoUse = Game.currentTime;
                                        if (!preferLast2) {
                                            nextSkillSlot = tryIdx + 1;
                                        }
                                        break;
                                    }
                                }
                                if (preferLast2)
                                    break;
                            }
                        } else {
                            // chaseTicks2 advances only on gated frames, so a return is abandoned
                            // after more than 200 of them, which is at least 1000 frames.
                            at.chaseTicks2++;
                            if (at.chaseTicks2 > 200)
                                chasing = false;
                        }
                    }
                }

                // 自动增益
                if (pathMode == 1 && Sound.autoBuffs != null && Game.frameCount % 5 == 1) {
                    // On frames one past the skill gate, Sound.autoBuffs rows with 1 in column 1
                    // are tried in order, taking the item id from column 0. The first that passes
                    // cost and timer checks and that tryUseItem accepts ends the scan. tryUseItem
                    // also turns auto-attack on.
                    Player2 cp = auto;
                    for (int ci = 0; ci < Sound.autoBuffs.length; ci++) {
                        if (Sound.autoBuffs[ci][1] != 1)
                            continue;
                        Item poti = Item.get(Sound.autoBuffs[ci][0]);
                        if (poti == null || scaledCost(poti.mpCost) > cp.mp)
                            continue;
                        if (!Variable.get(poti.timerId).isReady())
                            continue;
                        if (cp.tryUseItem(poti))
                            break;
                    }
                }
            }

            // 自动拾取
            if (flagB) {
                Character cs1 = auto;
                // Every 200 frames the bag is checked. Once it is full, those frames show the
                // bag-full message and skip pickup, while other frames still pick up but exclude
                // kind 3.
                if (Game.frameCount % 200 == 0) {
                    if (inventoryFull) {
                        ChatState.showMessage(Strings.bagFull, Icons.alertFont);
                        break autoTick;
                    }
                    int count = inventory.size();
                    if (count >= bagLimit)
                        inventoryFull = true;
                }
                for (int i = 0; i < GameScreen.characters.size(); i++) {
                    Character cs2 = (Character) GameScreen.characters.elementAt(i);
                    if (cs2 == null || cs2.marked || cs2.holder != null)
                        continue;
                    boolean lootable = false;
                    // Kinds 5 and 7 are always taken. Kind 4 of rank 5 needs levels[2] of 0; for
                    // other ranks, levels[1] of 3 takes none, 0 takes all, 2 takes rank 4 and 1
                    // takes rank 6. Kind 3 needs room, and levels[0] of 3 takes none, 0 takes all,
                    // otherwise rank above the level. Example: levels[0] 1 takes rank 2 and up.
                    if (cs2.kind == 5 || cs2.kind == 7) {
                        lootable = true;
                    } else if (cs2.kind == 4 || cs2.kind == 3) {
                        Character loot = cs2;
                        boolean canLoot = true;
                        if (cs2.kind == 4) {
                            if (loot.rank == 5) {
                                canLoot = LootFilter.levels[2] == 0;
                            } else if (LootFilter.levels[1] == 3) {
                                canLoot = false;
                            } else if (LootFilter.levels[1] == 0) {
                                canLoot = true;
                            } else if (loot.rank == 4 && LootFilter.levels[1] == 2) {
                                canLoot = true;
                            } else if (loot.rank == 6 && LootFilter.levels[1] == 1) {
                                canLoot = true;
                            } else {
                                canLoot = false;
                            }
                        } else if (loot.kind == 3) {
                            if (inventoryFull || LootFilter.levels[0] == 3) {
                                canLoot = false;
                            } else if (LootFilter.levels[0] == 0) {
                                canLoot = true;
                            } else if (loot.rank > LootFilter.levels[0]) {
                                canLoot = true;
                            } else {
                                canLoot = false;
                            }
                        }
                        lootable = canLoot;
                    }
                    if (lootable) {
                        int dist = Character.distance(cs1.x, cs1.y, cs2.x, cs2.y);
                        // A pickup request is sent only within attackRange, and the item is marked
                        // so the request is not repeated on later frames.
                        if (dist < attackRange) {
                            EventBus.getInstance().sendPickup(cs2.objectId, cs2.kind);
                            cs2.marked = true;
                        }
                    }
                }
            }
        }

        // do-while(false) lets the push branch exit early with break. While pushed,
        // chooseMoveAxis2 steers toward prevX/prevY, any path is dropped, and pushed clears once
        // within reach on both axes. Otherwise, with no path, the active action runs, or is
        // dropped once done.
        do {
            if (pushed) {
                chooseMoveAxis2();
                if (path != null)
                    path = null;
                if (RandomUtil.abs(x - prevX) >= reach)
                    break;
                if (RandomUtil.abs(y - prevY) >= reach)
                    break;
                pushed = false;
                break;
            }
            if (path == null && activeAction != null) {
                if (activeAction.done) {
                    activeAction = null;
                } else {
                    activeAction.run();
                }
            }
        } while (false);

        // 更新所有计时器
        Enumeration e = timers.keys();
        // Each timer's remaining time drops by the real milliseconds since its lastTime. Once at
        // or below -150 it stops updating. Example: remaining 500, lastTime 1000 and current time
        // 1300 give 200.
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Variable timer = (Variable) timers.get(key);
            if (timer.remaining > -150) {
                timer.remaining = (int) (timer.remaining - (Game.currentTime - timer.lastTime));
                timer.lastTime = Game.currentTime;
            }
        }

        if (!chasingFlag && ++chaseTicks > 60) {
            chasingFlag = true;
            chaseTicks = 0;
        }

        // 取消采集
        if (GameScreen.gathering && state != 2) {
            GameScreen.gathering = false;
        }

        // 延迟显示
        Character timer = this;
        // deathCheck is the value the display settles on. A higher pingDelay is lowered in steps
        // of a tenth of the gap (at least 100), and the indicator flashes meanwhile. Example: 3000
        // against 1000 sets a step of 200 on the first frame, then reaches 1000 after ten more
        // updates. Lower values are followed at once.
        if (pingDelay > timer.deathCheck) {
            ChatState.pingFlash = 60;
            ChatState.pingPhase = 0;
            if (pingStep == 0L) {
                pingStep = (pingDelay - timer.deathCheck) / 10L;
                if (pingStep < 100L)
                    pingStep = 100L;
            } else {
                pingDelay -= pingStep;
                if (pingDelay <= timer.deathCheck) {
                    pingDelay = timer.deathCheck;
                    pingStep = 0L;
                }
            }
        } else {
            pingDelay = timer.deathCheck;
            pingStep = 0L;
        }

        // 自动寻路状态机
        if (mapState != 4 && mapState != 3 && mapState != 6) {
            Player2 walker = this;
            // Only states 0, 1, 2 and 5 advance here. State 0 goes to 1 when the map is not
            // peaceful and a start point is set, otherwise to 4.
            if (mapState == 0) {
                mapStateTicks = 0;
                if (!Game.tileMap.isPeaceful()) {
                    if (targetX != 0 && targetY != 0) {
                        mapState = 1;
                    } else {
                        mapState = 4;
                    }
                } else {
                    mapState = 4;
                }
            } else if (mapState == 1) {
                // State 1 requests a route of up to 200 steps back to targetX/targetY and moves on
                // to 2.
                Character local = GameScreen.localPlayer;
                local.prevX = local.x;
                local.prevY = local.y;
                walker.path = Game.tileMap.findPath(
                    targetX / Config2.tileSize, targetY / Config2.tileSize,
                    walker.x / Config2.tileSize, walker.y / Config2.tileSize,
                    200, walker);
                mapState = 2;
            } else if (mapState == 2) {
                // State 2 waits until path following clears the path. It then picks the nearest
                // kind-1 character, turns auto-attack on, appends a timestamped line to nameB and
                // shows the whole log in a dialog.
                if (walker.path == null) {
                    walker.findAlly();
                    setTargetMode(true);
                    mapState = 5;
                    String stars = nameB;
                    nameB = new StringBuffer(String.valueOf(stars)).append(Strings.logPrefix).append(Game.timeString()).append("\n").toString();
                    Game.dialog.show(Strings.logTitle, "", nameB, (byte) 1, false);
                }
            } else if (mapState == 5 && ++mapStateTicks % 200 == 0) {
                if (targetMode != defaultMode) {
                    int retry = 0;
                    do {
                        retry++;
                        walker.findAlly();
                    } while (retry != 10 && (GameScreen.target == null || GameScreen.target.kind != 1));
                    setTargetMode(true);
                    mapStateTicks = 0;
                } else {
                    mapState = 4;
                }
            }
        }

        // The superclass update runs last, after all the changes above.
        super.update();
    }

    public final void updateMove() {
        // Lane movement, run only while pet is set. stateA is the lane wanted and stateB the lane
        // held, and both stay in 0 to 3 because the edge lanes only step inward.
        if (pet != null) {
            y += velY;
            x += velX;
            if (turnDelay > 0)
                turnDelay--;
            // A lane change moves at 4 px per frame for 6 frames, then y snaps to laneTop - 48 +
            // lane * 24 (lane 0 gives laneTop - 48, lane 3 gives laneTop + 24). Random drift is
            // then blocked for 50 frames.
            if (stateA != stateB) {
                moveDelay = 6;
                if (stateA > stateB)
                    velY = 4;
                else
                    velY = -4;
                stateB = stateA;
                turnDelay = 50;
            }

            // A pending dodge snaps y unless a move is under way, then picks a neighbouring lane:
            // lanes 0 and 3 step inward, and lanes 1 and 2 go up or down at random.
            if (turnPending) {
                if (moveDelay == 0) {
                    y = Background.laneTop - 48 + stateB * 24;
                }

                if (stateA == 0)
                    stateA = 1;
                else if (stateA == 3)
                    stateA = 2;
                else if (RandomUtil.nextInt(2) == 0)
                    stateA++;
                else
                    stateA--;
                turnPending = false;
            }

            if (pet != null) {
                pet.moveTo(x, y, 0, (byte) facing);
            }
            if (velY != 0)
                pet.animate();

            if (moveDelay > 0) {
                moveDelay--;
                if (moveDelay == 0) {
                    velY = 0;
                    y = Background.laneTop - 48 + stateB * 24;
                }
            }

            if (Game.frameCount % 8 == 0) {
                pet.emit(x, y, -1, (byte) facing, -3);
            }

            if (RandomUtil.nextInt(4) == 0) {
                pet.emit(x, y, 0, (byte) (facing == 0 ? 2 : 0), -3);
            }

            if (Game.frameCount % 6 == 0) {
                pet.emit(x, y, 2, (byte) facing, -3);
            }

            if (pet != null)
                pet.tick();

            // Once settled and with the drift block over, there is a 1 in 120 chance per frame of
            // drifting to a neighbouring lane, and only when dirState is 0.
            if (turnDelay <= 0 && RandomUtil.nextInt(120) == 0 && stateB == stateA && dirState == 0) {
                if (stateA == 0) {
                    stateA = 1;
                } else if (stateA == 3) {
                    stateA = 2;
                } else if (RandomUtil.nextInt(2) == 0) {
                    stateA++;
                } else {
                    stateA--;
                }
            }

            if (dirState == 0 || dirState == 2) {
                // 前方同一行有障碍时换行
                for (int i = 0; i < Background.obstacles.size(); i++) {
                    Particle item = (Particle) Background.obstacles.elementAt(i);
                    if (item.lane == stateA && item.posX + item.width > Background.scrollX + 80
                            && item.posX + item.width < Background.scrollX + 120) {
                        turnPending = true;
                        return;
                    }
                }

                if (phase == 2) {
                    idleTime++;
                    // Phase 2 ends when the obstacles run out or after more than 100 frames:
                    // scrolling stops and the local player is moved right at 5 px per frame until
                    // x passes screenWidth - 50, which finishes the background.
                    if (Background.obstacles.size() == 0 || idleTime > 100) {
                        phase = 12;
                        Background.scrollSpeed = 0;
                        GameScreen.localPlayer.velX = 5;
                    }
                }
                if (phase == 12 && x > Config.screenWidth - 50) {
                    Background.finish();
                }
            } else if (dirState == 1) {
                if (phase == 0) {
                    // In phase 0, an obstacle 50 to 65 px ahead in the wanted lane stops scrolling
                    // and moves the local player left and one pixel per frame toward the middle
                    // lanes. The return skips the cooldown update. Once x is below 0, a race event
                    // is sent and the phase becomes 11.
                    for (int i = 0; i < Background.obstacles.size(); i++) {
                        Particle item = (Particle) Background.obstacles.elementAt(i);
                        if (item.lane == stateA && item.posX + item.width > Background.scrollX + 50
                                && item.posX + item.width < Background.scrollX + 65) {
                            phase = 1;
                            Background.scrollSpeed = 0;
                            GameScreen.localPlayer.velX = -3;
                            if (stateB < 2) {
                                GameScreen.localPlayer.velY = 1;
                                return;
                            }
                            GameScreen.localPlayer.velY = -1;
                            return;
                        }
                    }
                } else if (phase == 1 && x < 0) {
                    EventBus.getInstance().sendRaceEvent((byte) 1, (byte) 0);
                    phase = 11;
                }
            }
        }

        updateCooldown();
        addSkillEffect(healType);
    }

    /**
     * 向右行走并随机上下摆动，播放精灵动画与粒子
     */
    public final void updateWalk() {
        // Walks right at 3 px per frame. Every 10th frame, with a 1 in 4 chance, velY toggles
        // between 0 and 1, so the walker drifts downward in short spells.
        velX = 3;
        if (Game.frameCount % 10 == 0 && RandomUtil.nextInt(4) == 0) {
            if (velY == 0)
                velY = 1;
            else
                velY = 0;
        }

        y += velY;
        x += velX;

        // 精灵动画
        if (pet != null) {
            pet.moveTo(x, y, 0, (byte) facing);
        }
        if (velY != 0)
            pet.animate();

        if (Game.frameCount % 8 == 0)
            pet.emit(x, y, -1, (byte) facing, -3);
        if (RandomUtil.nextInt(4) == 0)
            pet.emit(x, y, 0, (byte) (facing == 0 ? 2 : 0), -3);
        if (Game.frameCount % 6 == 0)
            pet.emit(x, y, 2, (byte) facing, -3);

        if (pet != null)
            pet.tick();

        updateCooldown();
        addSkillEffect(healType);

        // When phase 12 reaches screenWidth - 50, race event 2 is sent and the phase moves to 22
        // so it is sent only once.
        if (phase == 12 && x > Config.screenWidth - 50) {
            EventBus.getInstance().sendRaceEvent((byte) 2, (byte) 0);
            phase = 22;
        }
    }

    /**
     * 宠物跟随 + 移动模式 + 镜头跟随
     */
    public final void updateDraw() {
        // 创建或更新宠物外观
        if (pet2 == null || !pet2.ready) {
            // Until pet2 is ready, the characters are searched for the first party entry's
            // memberId. pet2 copies that character's equipSlots, faction and emblem. It is marked
            // ready only if both equipSlots and carried were present, so the search repeats every
            // frame until both exist.
            for (int i = GameScreen.characters.size() - 1; i >= 0; i--) {
                Character cs = (Character) GameScreen.characters.elementAt(i);
                if (party.size() > 0
                    && ((Friend) party.elementAt(0)).memberId == cs.objectId) {
                    boolean replace = true;
                    if (pet2 == null) {
                        pet2 = new Drop(cs.objectId, cs.x, cs.y, 0, (byte) cs.facing);
                    }
                    if (cs.equipSlots != null)
                        pet2.setParts(cs.equipSlots, cs.faction);
                    else
                        replace = false;
                    if (cs.carried != null)
                        pet2.emblem = cs.carried.emblem;
                    else
                        replace = false;
                    pet2.ready = replace;
                }
            }
        }

        // 宠物移动动画
        if (pet2 != null) {
            if (pet2 != null) {
                pet2.moveTo(x, y, 0, (byte) facing);
            }
            if (velY != 0)
                pet2.animate();

            // Particle trails are skipped in moveMode 2.
            if (moveMode != 2) {
                if (Game.frameCount % 8 == 0) {
                    pet2.emit(x, y, -1, (byte) facing, -3);
                }
                if (RandomUtil.nextInt(4) == 0) {
                    pet2.emit(x, y, 0, (byte) (facing == 0 ? 2 : 0), -3);
                }
                if (Game.frameCount % 6 == 0) {
                    pet2.emit(x, y, 2, (byte) facing, -3);
                }
            }

            pet2.tick();
        }

        // 移动模式调度
        if (moveMode == 0) {
            chooseMoveAxis2();
            y += velY;
            x += velX;
        } else if (moveMode == 1) {
            chooseMoveAxis2();
            y += velY;
            x += velX;
        } else if (moveMode == 2) {
            // moveMode 2 falls without axis steering: velY grows by 1 per update until it reaches
            // 10.
            y += velY;
            x += velX;
            if (velY < 10)
                velY++;
        } else if (moveMode == 3) {
            chooseMoveAxis2();
            y += velY;
            x += velX;
        }

        // 镜头跟随
        if (!Cutscene.active) {
            // The camera centres the local player horizontally and places it at two thirds of the
            // screen height. Example: height 320 gives 320 / 3 = 106, shifted left once to 212.
            Arena.camera.moveTo(
                GameScreen.localPlayer.x - Config.screenWidth / 2,
                GameScreen.localPlayer.y - (Config.screenHeight / 3 << 1));
        }

        updateCooldown();
        updateSkillFires();
        updateBuffs();
    }

    /**
     * 是否需要补充 (1=HP, 2=MP)
     */
    private boolean needsHeal(byte type) {
        // Type 1 returns false on maps 986 and 985 whatever the HP. Percentages are integer: HP 45
        // of 200 gives 22.
        if (type == 1) {
            if (Game.tileMap.mapId == 986 || Game.tileMap.mapId == 985)
                return false;
            if ((hp * 100) / maxHp <= Tuning.healThreshold)
                return true;
        } else if (type == 2) {
            if ((mp * 100) / maxMp <= Tuning.manaThreshold)
                return true;
        }
        return false;
    }

    /**
     * 按设置的顺序查找背包中的药水
     */
    private static Item2 findBestMinion(byte type) {
        // Only category-4 items with a matching restoreType and positive quantity count.
        // potionPolicy 0 keeps the smallest restoreAmount, 1 the largest, and any other value
        // keeps the first found. Ties keep the earlier entry.
        Item2 best = null;
        for (int i = 0; i < inventory.size(); i++) {
            Item2 minion = (Item2) inventory.elementAt(i);
            if (minion.category != 4)
                continue;
            if (type == minion.restoreType && minion.quantity > 0) {
                if (best == null
                    || (Tuning.potionPolicy == 0 && minion.restoreAmount < best.restoreAmount)
                    || (Tuning.potionPolicy == 1 && minion.restoreAmount > best.restoreAmount))
                    best = minion;
            }
        }
        return best;
    }

    /**
     * 模式 3 下随机巡逻
     */
    public final void updateIdle() {
        // Keeps the idle soft keys in place and sends a heartbeat every 125 frames.
        if (Game.playScreen.leftCommand != Game.playScreen.idleLeftCommand || Game.playScreen.rightCommand != Game.playScreen.idleRightCommand) {
            Game.playScreen.leftCommand = Game.playScreen.idleLeftCommand;
            Game.playScreen.rightCommand = Game.playScreen.idleRightCommand;
            centerCommand = null;
        }

        if (Game.frameCount % 125 == 0) {
            EventBus.getInstance().sendHeartbeat((byte) 0);
        }

        // 随机寻路到巡逻点
        if ((Game.frameCount % 75 == 0 || !hasPath)
            && RandomUtil.nextInt(3) == 0
            && state != 2) {

            GameScreen.localPlayer.prevX = GameScreen.localPlayer.x;
            GameScreen.localPlayer.prevY = GameScreen.localPlayer.y;
            if (GameScreen.localPlayer.path != null) {
                GameScreen.localPlayer.pathStep = 1;
            }

            for (int i = 0; i < 10; i++) {
                int k;
                if ((k = RandomUtil.nextInt(Character.wanderPoints.length)) != lastSlot) {
                    lastSlot = k;
                    break;
                }
            }

            path = Game.tileMap.findPath(
                Character.wanderPoints[lastSlot][0],
                Character.wanderPoints[lastSlot][1],
                GameScreen.localPlayer.x / Config2.tileSize,
                GameScreen.localPlayer.y / Config2.tileSize,
                200, this);
            // Auto-attack is switched off while walking. If findPath returned null, the check
            // below turns it back on in the same call.
            targetMode = 0;
            hasPath = true;
        }

        if (path == null) {
            setTargetMode(true);
        }
    }

    // ========== 输入处理 ==========
    public final void handleInput() {
        // Input is ignored on mapType 3, where updateIdle steers, and during transit.
        if (Config2.mapType == 3)
            return;
        if (transitMode != 0)
            return;

        if (!godMode) {
            // 检测移动键
            boolean moveKey = false;
            // Direction keys are read only when not in state 2, 3 or 4, while wasIdle, without a
            // path and with HP above 0. Velocities are cleared first, so releasing every key stops
            // movement.
            if (state != 4 && state != 2 && state != 3
                && wasIdle && path == null && hp > 0) {
                velX = 0;
                velY = 0;

                Player2 hc = this;
                for (int i = 0; i < 4; i++) {
                    if (Game.isKeyDown(i)) {
                        if (hc.slotTimes[i] == -1) {
                            hc.slotTimes[i] = hc.idleSlot;
                            hc.idleSlot++;
                        }
                    } else {
                        hc.slotTimes[i] = -1;
                    }
                }

                // 取最后按下的方向键
                int maxVal = -1;
                int maxIdx = -1;
                for (int i = 0; i < hc.slotTimes.length; i++) {
                    if (hc.slotTimes[i] > maxVal) {
                        maxVal = hc.slotTimes[i];
                        maxIdx = i;
                    }
                }
                // Key 0 moves left and 2 right at reach, setting moveDir; 1 and 3 move vertically,
                // using swimSpeed on mapType 4 and keeping moveDir. Example: hold right (stamp 0),
                // press up (stamp 1) and up wins; release up and right resumes.
                if (maxIdx > -1) {
                    int dir = maxIdx;
                    Character ht = hc;
                    switch (dir) {
                        case 0:
                            ht.state = 1;
                            ht.moveDir = 0;
                            ht.velX = -ht.reach;
                            ht.velY = 0;
                            break;
                        case 1:
                            ht.state = 1;
                            if (Config2.mapType == 4)
                                ht.velY = -ht.swimSpeed;
                            else
                                ht.velY = -ht.reach;
                            ht.velX = 0;
                            break;
                        case 2:
                            ht.state = 1;
                            ht.moveDir = 2;
                            ht.velX = ht.reach;
                            ht.velY = 0;
                            break;
                        case 3:
                            ht.state = 1;
                            if (Config2.mapType == 4)
                                ht.velY = ht.swimSpeed;
                            else
                                ht.velY = ht.reach;
                            ht.velX = 0;
                            break;
                    }
                } else {
                    hc.idleSlot = 0;
                }

                // Standing still counts hitCount toward the 20-frame position sync unless it is
                // already -1. Moving resets it, drops the active action and turns auto-attack off.
                if (velX == 0 && velY == 0) {
                    if (hitCount != -1)
                        hitCount++;
                } else {
                    moveKey = true;
                    hitCount = 0;
                    setTargetMode(false);
                }
            }

            if (moveKey) {
                activeAction = null;
            }

            // 攻击
            if (Game.wasPressed(6) && GameScreen.target != null) {
                // The key is consumed even when the map is peaceful and no attack is triggered.
                Game.clearKey(6);
                if (!Game.tileMap.isPeaceful()) {
                    GameScreen.actionBar.trigger(2);
                }
            }

            if (Game.wasPressed(8)) {
                Game.clearKey(8);
                Game.playScreen.key8Command.perform();
            }
        }

        // 技能快捷键 0-4
        if (Game.wasPressed(1))
            useSkillSlot(0);
        else if (Game.wasPressed(3))
            useSkillSlot(1);
        else if (Game.wasPressed(5))
            useSkillSlot(2);
        else if (Game.wasPressed(7))
            useSkillSlot(3);
        else if (Game.wasPressed(9))
            useSkillSlot(4);

        if (Game.wasPressed(10)) {
            Game.clearKey(10);
            Game.playScreen.key10Command.perform();
        }

        // 左右软键
        if (Game.keyStates[40] || (Game.isTouch && Game.keyStates[12])) {
            Game.releaseKey(40);
            Game.releaseKey(12);
            Game.playScreen.leftMenuCommand.perform();
        }
        if (Game.keyStates[41] || (Game.isTouch && Game.keyStates[13])) {
            Game.releaseKey(41);
            Game.releaseKey(13);
            Game.playScreen.rightMenuCommand.perform();
        }

        if (Game.wasPressed(4)) {
            Game.clearKey(4);
            // Key 4 opens chat on touch devices and otherwise opens menu tab 5.
            if (Game.isTouch) {
                ChatState.open();
            } else {
                performMenuAction((byte) 4);
            }
        }

        // 数字键
        if (Game.hasNumberKeys()) {
            // Each number key opens one menu tab and returns, so at most one is handled per frame;
            // key 15 runs its command without returning.
            if (Game.wasPressed(11)) {
                Game.clearKey(11);
                performMenuAction((byte) 11);
                return;
            }
            if (Game.wasPressed(12)) {
                Game.clearKey(12);
                performMenuAction((byte) 12);
                return;
            }
            if (Game.wasPressed(13)) {
                Game.clearKey(13);
                performMenuAction((byte) 13);
                return;
            }
            if (Game.wasPressed(14)) {
                Game.clearKey(14);
                performMenuAction((byte) 14);
                return;
            }
            if (Game.wasPressed(16)) {
                Game.clearKey(16);
                performMenuAction((byte) 16);
                return;
            }
            if (Game.wasPressed(15)) {
                Game.clearKey(15);
                Game.playScreen.key15Command.perform();
            }
        }
    }

    // ========== 菜单操作 ==========
    private void performMenuAction(byte tab) {
        // Cancels pending requests, resets input and movement, and parents the menu to the play
        // screen. Tabs are chosen only if the menu screen is already current: 11 to 0, 16 to 1, 13
        // to 2, 14 to 3, 12 to 4, and 4 to 5 when six tabs exist.
        EventBus.getInstance().sendCancel();
        Game.inputPanel.setMode((byte) 0);
        Game.menuScreen.setParent(Game.playScreen);
        resetMove();
        Game.resetKeys();

        if (Game.currentScreen == Game.menuScreen) {
            if (tab == 11)
                Game.menuScreen.tabIndex = 0;
            else if (tab == 12)
                Game.menuScreen.tabIndex = 4;
            else if (tab == 13)
                Game.menuScreen.tabIndex = 2;
            else if (tab == 14)
                Game.menuScreen.tabIndex = 3;
            else if (tab == 16)
                Game.menuScreen.tabIndex = 1;
            else if (tab == 4 && Game.menuScreen.tabs.size() == 6)
                Game.menuScreen.tabIndex = 5;
            Game.menuScreen.refresh();
            Game.menuScreen.okCommand.perform();
        }
    }

    // ========== 目标选取 ==========
    public final void acquireTarget(boolean isHealer) {
        // A kind-1 target that is dead, or any target farther than attackRange + 60 (200 px at the
        // default), is dropped along with its centre command and the target lock.
        if (GameScreen.target != null) {
            Character target = GameScreen.target;
            if ((target.kind == 1 && (target.state == 4 || target.isDead))
                || Character.distance(target.x, target.y, x, y) > attackRange + 60) {
                GameScreen.target = null;
                Game.playScreen.centerCommand = null;
                if (ChatState.targetLocked)
                    ChatState.targetLocked = false;
            }
        }

        if (state == 2 || state == 4)
            return;

        // The scan starts at scanStart to vary which of several equal candidates wins. Priority
        // runs kind 2 (3), kinds 3 and 4 (2), kind 1 (1), kind 0 (0); within a priority the
        // nearest wins. Example: kind 1 at 100 px and kind 3 at 130 px gives the kind-3 one.
        if (GameScreen.target == null) {
            int count = GameScreen.characters.size();
            if (scanStart > count - 1)
                scanStart = count - 1;

            int bestDist = 1000;
            int bestPriority = -1;
            Character bestTarget = null;

            for (int i = 0; i < count; i++) {
                Character candidate = (Character) GameScreen.characters.elementAt((i + scanStart) % count);
                int dist = Character.distance(candidate.x, candidate.y, x, y);
                if (dist > attackRange)
                    continue;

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
                }

                if (priority < bestPriority)
                    continue;
                if (isBlockedTarget(candidate))
                    continue;
                // With isHealer set, kind-2 candidates are skipped.
                if (candidate.kind == 2 && isHealer)
                    continue;

                if (dist < bestDist || priority > bestPriority) {
                    bestDist = dist;
                    bestTarget = candidate;
                    bestPriority = priority;
                    scanStart = i;
                }
            }

            if (bestTarget != null) {
                GameScreen.target = bestTarget;
                if (!Game.isTouch) {
                    Game.playScreen.centerCommand = GameScreen.target.getActionCommand();
                }
            }
        }
    }

    /**
     * Excluded: the local player, dead characters other than kind 0, escaped ones, the current
     * target and kind 10. Excluding the current target is what lets selectNearestTarget move past
     * it.
     */
    private static boolean isBlockedTarget(Character c) {
        return c == GameScreen.localPlayer
            || ((c.state == 4 || c.isDead) && c.kind != 0)
            || c.escaped
            || (GameScreen.target != null && c == GameScreen.target)
            || c.kind == 10;
    }

    /**
     * 切换到下一个目标
     */
    public final void selectNearestTarget() {
        // Turning auto-attack off first stops update's auto-combat from replacing the manual
        // choice.
        setTargetMode(false);
        if (state == 2)
            return;

        int startIdx = -1;
        if (GameScreen.target != null) {
            for (int i = 0; i < GameScreen.characters.size(); i++) {
                Character c = (Character) GameScreen.characters.elementAt(i);
                if (c == GameScreen.target) {
                    startIdx = i;
                    break;
                }
            }
        }

        // With pvpMode 0 and a current target, kind-0 characters after it are tried first. Without
        // a current target the forward pass is skipped and the search wraps to index 0.
        if (pvpMode == 0) {
            if (startIdx >= 0) {
                for (int i = startIdx; i < GameScreen.characters.size(); i++) {
                    Character c = (Character) GameScreen.characters.elementAt(i);
                    if (c.kind == 0
                        && !isBlockedTarget(c)
                        && Character.distance(c.x, c.y, x, y) < attackRange) {
                        GameScreen.target = c;
                        if (!Game.isTouch) {
                            Game.playScreen.centerCommand = GameScreen.target.getActionCommand();
                        }
                        return;
                    }
                }
            } else {
                startIdx = GameScreen.characters.size();
            }
        }

        // The later passes search from the current target to the end, then wrap from index 0. Kind
        // 0 is allowed only when pvpMode is not 0.
        if (startIdx >= 0) {
            for (int i = startIdx; i < GameScreen.characters.size(); i++) {
                Character c = (Character) GameScreen.characters.elementAt(i);
                if (!isBlockedTarget(c)
                    && (pvpMode != 0 || c.kind != 0)
                    && Character.distance(c.x, c.y, x, y) < attackRange) {
                    GameScreen.target = c;
                    if (!Game.isTouch) {
                        Game.playScreen.centerCommand = GameScreen.target.getActionCommand();
                    }
                    return;
                }
            }
        } else {
            startIdx = GameScreen.characters.size();
        }

        for (int i = 0; i < startIdx; i++) {
            Character c = (Character) GameScreen.characters.elementAt(i);
            if (!isBlockedTarget(c)
                && (pvpMode != 0 || c.kind != 0)
                && Character.distance(c.x, c.y, x, y) < attackRange) {
                GameScreen.target = c;
                if (!Game.isTouch) {
                    Game.playScreen.centerCommand = GameScreen.target.getActionCommand();
                }
                return;
            }
        }
    }

    /**
     * 寻找附近最近的 kind==1 角色作为目标
     */
    private void findAlly() {
        // Looks for the nearest kind-1 character within 1.5 times attackRange (210 px at 140),
        // skipping state 4, marked and kind 10. idleCount counts calls in a row that find nothing.
        int range = attackRange * 3 / 2;
        int bestDist = range;
        Character best = null;
        for (int i = 0; i < GameScreen.characters.size(); i++) {
            Character cs = (Character) GameScreen.characters.elementAt(i);
            if (cs == null)
                continue;
            if (cs.state == 4 || cs.marked || cs.kind == 10)
                continue;
            if (cs.kind != 1)
                continue;
            int dist = Character.distance(x, y, cs.x, cs.y);
            if (dist < bestDist) {
                bestDist = dist;
                best = cs;
            }
        }
        if (best != null) {
            GameScreen.target = best;
            idleCount = 0;
        } else {
            idleCount++;
        }
    }

    /**
     * 使用快捷栏位技能
     */
    public final void useSkillSlot(int index) {
        Game.resetKeys();

        // In godMode only the last 4 ghost inputs are kept, and the slot index is sent without
        // using any skill.
        if (godMode) {
            Projectile se = new Projectile();
            se.slot = index;
            ghostInput.addElement(se);
            if (ghostInput.size() > 4)
                ghostInput.removeElementAt(0);
            EventBus.getInstance().sendGhostInput((byte) index);
            return;
        }

        if (state == 2 || state == 4 || hp <= 0)
            return;

        SkillSlot slot = skillSlots[zoneIndex][index];
        // A slot holding an item uses it directly. An instant command needs a non-peaceful map and
        // canUseSkill. Anything else is cast through the current target, and nothing happens
        // without one.
        if (slot.item != null) {
            slot.item.use();
            return;
        }

        if (slot.command != null
            && slot.command.instant
            && !Game.tileMap.isPeaceful()
            && canUseSkill(slot)) {
            useSlotItem(slot);
            return;
        }

        if (GameScreen.target != null) {
            GameScreen.target.castSkill(index);
            return;
        }
    }

    /**
     * 使用触屏快捷栏位
     */
    public final void useQuickSlot(int index) {
        Game.resetKeys();

        if (state == 2 || state == 4 || hp <= 0)
            return;

        SkillSlot slot = potionSlots[index];
        if (slot == null)
            return;

        if (slot.command == null)
            return;
        if (Game.tileMap.isPeaceful())
            return;
        if (!canUseSkill(slot))
            return;

        useSlotItem(slot);
    }

    /**
     * Only type-2 skills pass. Target types 1 and 2 always pass; type 3 needs a valid current
     * target.
     */
    private boolean canUseSkill(SkillSlot slot) {
        Item def = Item.get(slot.command.skillId);
        if (def.type != 2)
            return false;
        if (def.targetType != 1 && def.targetType != 2) {
            if (def.targetType == 3)
                return isValidTarget(GameScreen.target);
            return false;
        }
        return true;
    }

    /**
     * 使用第一个可用的技能
     */
    public final void useBestSkill() {
        if (state == 4 || hp <= 0)
            return;

        // Slots are tried in the order 2, 0, 1, 3, 4, 5, and the first with a ready timer and
        // enough MP is used.
        for (int i = 0; i < skillSlots[0].length; i++) {
            int idx = i;
            if (i == 0)
                idx = 2;
            else if (i <= 2)
                idx = i - 1;

            SkillSlot slot = skillSlots[zoneIndex][idx];
            if (slot.command != null) {
                Item def = Item.get(slot.command.skillId);
                Variable timer = Variable.get(def.timerId);
                if (timer.isReady() && mp >= scaledCost(def.mpCost)) {
                    useSlotItem(slot);
                    return;
                }
            }
        }
    }

    private boolean tryUseItem(Item cur) {
        if (cur == null)
            return false;

        // Auto-attack is switched on before any check, so this happens even if the use then fails.
        setTargetMode(true);

        Variable timer = Variable.get(cur.timerId);
        if (!timer.isReady())
            return false;

        // A skill not suited to the map type only shows a message; it does not stop the use.
        if ((Config2.mapType == 4 && cur.type == 1)
            || (Config2.mapType != 4 && cur.type == 4)) {
            ChatState.showMessage(Strings.skillUnavailable, Icons.alertFont);
        }

        if (mp < scaledCost(cur.mpCost)) {
            ChatState.showMessage(Strings.notEnoughMp, Icons.alertFont);
            return false;
        }

        Character p = this;
        boolean hasEffect = false;

        // Effect types 1 and 5, or an effect node of type 1, prevent use.
        for (int i = 0; i < p.skillFires.size(); i++) {
            Effect fe = (Effect) p.skillFires.elementAt(i);
            if (fe.typeId == 1 || fe.typeId == 5) {
                hasEffect = true;
                break;
            }
        }

        if (!hasEffect) {
            for (int i = 0; i < p.effects.size(); i++) {
                EffectNode node = (EffectNode) p.effects.elementAt(i);
                if (node != null && node.type == 1) {
                    hasEffect = true;
                    break;
                }
            }
        }

        if (hasEffect)
            return false;

        Command cmd = null;
        ObjectList targets = new ObjectList();

        Item item = cur;
        Player2 auto = this;

        targets = new ObjectList();

        // Non-type-2 items need GameScreen.target set. The target comes first, then other valid
        // characters of the same kind within 120 px of it, until maxTargets entries are listed.
        if (item.type != 2) {
            targets.addElement(new Spawn(GameScreen.target.objectId, GameScreen.target.kind));

            byte kind = GameScreen.target.kind;
            for (int i = 0; i < GameScreen.characters.size()
                && targets.size() < item.maxTargets; i++) {
                Character nearby = (Character) GameScreen.characters.elementAt(i);
                if (nearby.kind == kind
                    && nearby != GameScreen.target
                    && auto.isValidTarget(nearby)) {
                    int dist = Character.distance(
                        GameScreen.target.x, GameScreen.target.y,
                        nearby.x, nearby.y);
                    if (dist <= 120) {
                        targets.addElement(
                            new Spawn(nearby.objectId, kind));
                    }
                }
            }
        } else {
            // Type-2 items add the caster for target types 1 and 2, and add the target when it is
            // kind 0 with target type 2, or for target type 3.
            if (item.targetType == 1 || item.targetType == 2 || item.targetType == 2) {
                targets.addElement(new Spawn(auto.objectId, auto.kind));
            }

            if (GameScreen.target != null) {
                if ((item.targetType == 2
                    && GameScreen.target.kind == 0)
                    || item.targetType == 3) {
                    targets.addElement(
                        new Spawn(GameScreen.target.objectId,
                            GameScreen.target.kind));
                }
            }
        }

        // 模式 3 下在本地计算结果
        ObjectList list = targets;
        // On mapType 3 the outcome is filled in locally: each found character gets (maxHp / 10, hp
        // - maxHp / 10, 0). Example: maxHp 500 and HP 300 give (50, 250, 0).
        if (Config2.mapType == 3) {
            for (int i = 0; i < list.size(); i++) {
                Spawn info = (Spawn) list.elementAt(i);
                Character cs = Character.findById((int) info.id, info.kind);
                if (cs != null) {
                    info.setResult(
                        cs.maxHp / 10, cs.hp - cs.maxHp / 10, 0);
                }
            }
        }

        // 构建 Command
        Command finalCmd = cmd;
        Item con = cur;

        if (con == null) {
            finalCmd = null;
        } else {
            Command cx = new Command(con.iconId, con.id);
            if (con.type == 2) {
                cx.addEffect((byte) 1, (short) 46, (short) 0);
            }
            cx.range = con.range;
            cx.delay = con.delay;
            cx.timerId = con.timerId;
            cx.mpCost = con.mpCost;
            cx.power = con.power;
            cx.animation = con.animation;
            finalCmd = cx;
        }

        // Types 1 and 4 record lastTarget2, which auto-combat compares to notice a target change.
        // The action runs once immediately, and buff type 8 marks it done straight away.
        if (finalCmd != null && targets.size() != 0) {
            if (cur.type == 1 || cur.type == 4)
                lastTarget2 = GameScreen.target;

            activeAction = new Action(this, targets, finalCmd);
            activeAction.run();
            if (hasBuff((short) 8)) {
                activeAction.done = true;
            }

            return true;
        }
        return false;
    }

    private static int scaledCost(int cost) {
        // Per-mille surcharge with integer division. Example: cost 40 with levelBonus 250 gives 40
        // + 10000 / 1000 = 50.
        return cost + cost * levelBonus / 1000;
    }

    /**
     * 使用指定栏位
     */
    public final void useSkillAt(int index) {
        useSlotItem(skillSlots[zoneIndex][index]);
    }

    private void useSlotItem(SkillSlot slot) {
        if (slot.command == null)
            return;
        Item def = Item.get(slot.command.skillId);
        tryUseItem(def);
    }

    /**
     * 根据状态设置软键
     */
    private void syncStatus() {
        // Soft keys follow view mode and state. mapType 3 forces the idle keys.
        if (GameScreen.viewMode == 0) {
            if (Game.currentScreen != Game.playScreen) return;

            if (Config2.mapType == 3) {
                if (Game.playScreen.leftCommand != Game.playScreen.idleLeftCommand || Game.playScreen.rightCommand != Game.playScreen.idleRightCommand) {
                    Game.playScreen.leftCommand = Game.playScreen.idleLeftCommand;
                    Game.playScreen.rightCommand = Game.playScreen.idleRightCommand;
                    centerCommand = null;
                    return;
                }
            } else if (state == 4) {
                // On mapTypes 1, 2, 10 and 11 no respawn key is offered.
                boolean canRespawn = Config2.mapType == 1 || Config2.mapType == 2
                    || Config2.mapType == 10 || Config2.mapType == 11 ? false : true;

                if (canRespawn) {
                    if (!Game.isTouch) {
                        if (Game.playScreen.leftCommand != Game.playScreen.respawnCommand) {
                            Game.playScreen.leftCommand = Game.playScreen.respawnCommand;
                            return;
                        }
                    } else {
                        if (Game.playScreen.centerCommand != Game.playScreen.respawnCommand) {
                            Game.playScreen.centerCommand = Game.playScreen.respawnCommand;
                            // On touch devices respawn goes to the centre command and is decorated
                            // once, since the inequality check stops this from repeating.
                            Game.playScreen.respawnCommand = BaseCanvas.decorate(Game.playScreen.respawnCommand, 0);
                            return;
                        }
                    }
                }
            } else {
                if (!Game.isTouch) {
                    if (Game.playScreen.leftCommand != Game.playScreen.leftMenuCommand) {
                        Game.playScreen.leftCommand = Game.playScreen.leftMenuCommand;
                    }
                    if (Game.playScreen.rightCommand != Game.playScreen.rightMenuCommand) {
                        Game.playScreen.rightCommand = Game.playScreen.rightMenuCommand;
                        return;
                    }
                } else {
                    // When alive on touch devices, the centre command is cleared only if it still
                    // holds respawn or the alt command.
                    if (Game.playScreen.centerCommand != Game.playScreen.respawnCommand && Game.playScreen.centerCommand != Game.playScreen.altCommand) {
                        return;
                    }
                    Game.playScreen.centerCommand = null;
                }
            }
        } else if (GameScreen.viewMode == 1) {
            if (Game.playScreen.leftCommand != Game.playScreen.viewLeftCommand) {
                Game.playScreen.leftCommand = Game.playScreen.viewLeftCommand;
            }
            if (Game.playScreen.rightCommand != Game.playScreen.viewRightCommand) {
                Game.playScreen.rightCommand = Game.playScreen.viewRightCommand;
            }
            if (Game.playScreen.centerCommand != null) {
                Game.playScreen.centerCommand = null;
            }
        }
    }

    /**
     * The checks run in order and the first match decides. Kind 1 fails only for an NPC sharing
     * this pvpMode, and kind 2 always fails. Faction rules come next, then minRank, then pvpMode
     * rules; pvpMode 1 finally falls back to the clearedSlots list. Example: pvpMode 3 with both
     * carried groupIds equal to 7 falls through and returns false.
     */
    public final boolean isValidTarget(Character cs) {
        if (cs == null || cs.isRemoved() || cs.state == 4)
            return false;
        if (Game.tileMap.isPeaceful())
            return false;

        if (cs.kind == 1) {
            if (cs.isNpc()
                && pvpMode == cs.pvpMode)
                return false;
            else
                return true;
        }
        if (cs.kind == 2)
            return false;

        if (this.faction != -1) {
            if (cs.faction == this.faction
                && cs.ownerId == this.objectId)
                return false;
            if ((this.faction == 0 || this.faction == 1)
                && cs.faction == 2)
                return true;
            if (this.faction == 2
                && cs.faction != -1)
                return true;
        }

        if (cs.minRank < 0)
            return false;
        if (pvpMode == 0)
            return true;
        if (cs.pvpMode == 0)
            return true;
        if (cs.pvpMode == 1)
            return true;
        if (pvpMode == 2
            && cs.pvpMode >= 0)
            return true;
        if (pvpMode == 3) {
            Character cc = cs;
            boolean sameParty = (this.carried == null) ? false
                : (cc.carried == null) ? false
                : this.carried.groupId != cc.carried.groupId ? false : true;
            if (sameParty == false
                && cs.pvpMode >= 0)
                return true;
        }
        if (pvpMode >= 4
            && cs.pvpMode >= 0
            && cs.pvpMode != pvpMode
            && cs.stance != 2
            && cs.stance != 3)
            return true;

        if (pvpMode == 1) {
            for (int i = 0; i < clearedSlots.length; i++) {
                if (cs.objectId == clearedSlots[i]) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * 设置攻击延迟，更新击杀任务进度，并把目标交给对应的技能实体
     */
    public final void queueAction(Command msg, ObjectList targets) {
        // attackDelay is counted down by updateSkillCursor, and reaching 0 forces one position
        // sync in update.
        attackDelay = 70;

        if (GameScreen.controlMode == 2) {
            AttackToggle.set(false);
        }

        // 逐目标处理击杀
        for (int i = 0; i < targets.size(); i++) {
            Spawn target = (Spawn) targets.elementAt(i);
            if (target.kind != 1) break;
            if (target.remainingHp > 0) continue;

            try {
                short monsterId = target.id;
                Monster m = (Monster) Character.findById((int) monsterId, (byte) 1);
                if (m == null) continue;

                Quest targetQuest = null;
                boolean done = false;

                // Among active quests (status 1) with an unfinished kill condition for this
                // template, the last match wins, but a priority-1 match stops the search at once.
                // Exceptions skip just that target.
                for (int j = 0; j < quest.size() && !done; j++) {
                    Quest quest = (Quest) this.quest.elementAt(j);
                    if (quest.status != 1) continue;

                    for (int k = 0; k < quest.conditions.size(); k++) {
                        Condition c = (Condition) quest.conditions.elementAt(k);
                        if (c.type != 1) continue;
                        if (c.targetId != m.templateId) continue;
                        if (c.progress >= c.required) continue;
                        targetQuest = quest;
                        if (quest.priority == 1) done = true;
                        break;
                    }
                }

                if (targetQuest == null) continue;

                for (int j = 0; j < targetQuest.conditions.size(); j++) {
                    Condition c = (Condition) targetQuest.conditions.elementAt(j);
                    if (c.type != 1) continue;
                    if (c.targetId != m.templateId) continue;
                    if (c.progress >= c.required) continue;
                    c.progress++;
                    break;
                }
            } catch (Exception e) {
                continue;
            }
        }

        boolean applied = true;
        // Targets are handed to the first unresolved entity of the same type that was cast by the
        // local player. applied becomes false in that case, and AttackAnimation.play receives it.
        for (int i = 0; i < GameScreen.entities.size(); i++) {
            Entity e = (Entity) GameScreen.entities.elementAt(i);
            if (e.state != 0 || e.resolved || e.removed
                || e.typeId != msg.typeId || e.targetIndex != -1
                || e.caster == null || e.caster != GameScreen.localPlayer) continue;
            e.setTargets(targets);
            e.pending = false;
            e.resolved = true;
            applied = false;
            break;
        }

        AttackAnimation.play(targets, this, applied);
    }

    /**
     * 设置技能栏位
     */
    public static void setSlot(int index, Command skillTemplate, Item2 item) {
        // A skill takes precedence over an item. With both null the slot is left as it was, but
        // the checksum is still updated unless mapType is 4.
        if (skillTemplate != null) {
            skillSlots[zoneIndex][index].setSkill(skillTemplate, skillTemplate.level);
        } else {
            if (item != null) {
                skillSlots[zoneIndex][index].setItem(item);
            }
        }
        if (Config2.mapType != 4)
            DataChecksum.update();
    }

    /**
     * 触屏模式下用 type==2 的技能填充快捷栏
     */
    public static void refreshPotions() {
        // Touch devices only. Every slot is cleared, then up to 6 type-2 skills with slotIndex 0
        // or more are placed in listSkill order; the rest stay null.
        if (!Game.isTouch)
            return;
        if (listSkill == null)
            return;

        if (potionSlots == null)
            potionSlots = new SkillSlot[6];
        for (int i = 0; i < potionSlots.length; i++)
            potionSlots[i] = null;

        int count = 0;
        for (int i = 0; i < listSkill.size(); i++) {
            Item item = (Item) listSkill.elementAt(i);
            if (item.slotIndex >= 0) {
                if (item.type == 2) {
                    Command cmd = new Command(item.iconId, item.id);
                    potionSlots[count] = new SkillSlot();
                    cmd.timerId = item.timerId;
                    potionSlots[count].setSkill(cmd, item.level);
                    count++;
                }
            }
            if (count == 6)
                break;
        }
    }

    /**
     * 启动冷却计时器
     */
    public static void applyBuffTimer(int index, int duration, boolean permanent, byte category) {
        // Non-permanent timers grow by half under buff 8, then shrink by nameFactor per mille. All
        // durations are at least 1000 ms. Example: 4000 with buff 8 gives 6000, and nameFactor 100
        // gives 5400.
        Variable buff = Variable.get(index);
        if (!permanent) {
            if (GameScreen.localPlayer.hasBuff((short) 8))
                duration += duration / 2;
            duration -= duration * nameFactor / 1000;
        }
        if (duration < 1000)
            duration = 1000;
        buff.lastTime = Game.currentTime;
        buff.remaining = duration;
        buff.duration = duration;
        buff.category = category;
    }

    /**
     * 扣除 MP 消耗
     */
    public final void consumeMp(int baseCost) {
        mp -= scaledCost(baseCost);
    }

    /**
     * 开启或关闭自动攻击
     */
    public static void setTargetMode(boolean toggle) {
        // Turning on records the start point only when the mode actually changes, so repeated
        // calls keep the original spot that auto-combat returns to.
        if (toggle) {
            if (targetMode != defaultMode) {
                targetMode = defaultMode;
                targetX = GameScreen.localPlayer.x;
                targetY = GameScreen.localPlayer.y;
            }
        } else {
            if (targetMode >= 1)
                targetMode = 0;
        }
    }

    /**
     * 检查玩家是否有指定 BUFF
     */
    private boolean hasBuff(short type) {
        for (int i = 0; i < skillFires.size(); i++) {
            Effect buff = (Effect) skillFires.elementAt(i);
            if (buff.typeId == type)
                return true;
        }
        return false;
    }

    /**
     * Effect types 1 and 8, or an effect node of type 1, block movement and actions in update.
     */
    private boolean hasBlockingEffect() {
        for (int i = 0; i < skillFires.size(); i++) {
            Effect fe = (Effect) skillFires.elementAt(i);
            if (fe.typeId == 1 || fe.typeId == 8)
                return true;
        }
        for (int i = 0; i < effects.size(); i++) {
            EffectNode en = (EffectNode) effects.elementAt(i);
            if (en != null && en.type == 1)
                return true;
        }
        return false;
    }

    /**
     * 移动到出生点附近
     */
    public final void setGoalOffset() {
        // Transit mode 1 tries a route of at most 20 steps to 24 px left of and 24 px below the
        // spawn point, then to 24 px right of it. If both fail it jumps to the left spot. Mode 3
        // does the same 48 px above.
        prevX = x;
        prevY = y;
        if (transitMode == 1) {
            int gx = spawnX - 24;
            int gy = spawnY + 24;
            path = Game.tileMap.findPath(gx / Config2.tileSize, gy / Config2.tileSize,
                x / Config2.tileSize, y / Config2.tileSize, 20, this);
            if (path == null || path.length > 20) {
                gx = spawnX + 24; gy = spawnY + 24;
                path = Game.tileMap.findPath(gx / Config2.tileSize, gy / Config2.tileSize,
                    x / Config2.tileSize, y / Config2.tileSize, 20, this);
            }
            if (path == null || path.length > 20) {
                path = null;
                x = spawnX - 24;
                y = spawnY + 24;
            }
        }
        else if (transitMode == 3) {
            int gx = spawnX - 24;
            int gy = spawnY - 48;
            path = Game.tileMap.findPath(gx / Config2.tileSize, gy / Config2.tileSize,
                x / Config2.tileSize, y / Config2.tileSize, 20, this);
            if (path == null || path.length > 20) {
                gx = spawnX + 24; gy = spawnY - 48;
                path = Game.tileMap.findPath(gx / Config2.tileSize, gy / Config2.tileSize,
                    x / Config2.tileSize, y / Config2.tileSize, 20, this);
            }
            if (path == null || path.length > 20) {
                path = null;
                x = spawnX - 24;
                y = spawnY - 48;
            }
        }
    }

    /**
     * 寻路回到出生点，失败时直接传送
     */
    public final void collectTradeItems() {
        // Routes to the spawn point within 20 steps and otherwise jumps straight there.
        prevX = x;
        prevY = y;
        int hx = this.spawnX;
        int hy = this.spawnY;
        path = Game.tileMap.findPath(hx / Config2.tileSize, hy / Config2.tileSize,
            x / Config2.tileSize, y / Config2.tileSize, 20, this);
        GameScreen.localPlayer.pathStep = 1;
        if (path == null || path.length > 20) {
            path = null;
            x = this.spawnX;
            y = this.spawnY;
        }
    }

    /**
     * Error.enabled decides whether the guide step is completed or shown; guideState is reset
     * either way.
     */
    public final void markFinished() {
        if (Error.enabled)
            Game.guide.complete(Game.guide.stepId, Game.guide.stepData);
        else
            Game.guide.show(Game.guide.stepId, Game.guide.stepData);
        guideState = 0;
    }

    /**
     * 寻路到目标位置
     */
    public final void setPathTarget(int x, int y) {
        // Allows 30 route steps and sets pathStep 1 on the local player.
        prevX = this.x;
        prevY = this.y;
        path = Game.tileMap.findPath(x / Config2.tileSize, y / Config2.tileSize,
            this.x / Config2.tileSize, this.y / Config2.tileSize, 30, this);
        GameScreen.localPlayer.pathStep = 1;
    }

    /**
     * 遍历背包，发送所有 category==7 的物品
     */
    public static void sendBagItems(byte id) {
        // Store source 1 is the inventory; sendChestItems uses 2 for the chest.
        for (int i = 0; i < inventory.size(); i++) {
            Item2 item = (Item2) inventory.elementAt(i);
            if (item.category == 7)
                EventBus.getInstance().sendStoreItem((byte) 1, item.itemId, item.category, item.quantity);
        }
    }

    /**
     * 遍历仓库，发送所有 category==7 的物品
     */
    public static void sendChestItems(byte id) {
        for (int i = 0; i < chest.size(); i++) {
            Item2 item = (Item2) chest.elementAt(i);
            if (item.category == 7)
                EventBus.getInstance().sendStoreItem((byte) 2, item.itemId, item.category, item.quantity);
        }
    }

    /**
     * 发送背包中所有药水(category==4, 44<=itemId<=79)
     */
    public static void sendInventoryPotions() {
        for (int i = 0; i < inventory.size(); i++) {
            Item2 item = (Item2) inventory.elementAt(i);
            // Matches category 4 with item ids 44 to 79 inclusive.
            if (item.category == 4
                && item.itemId >= 44
                && item.itemId <= 79)
                EventBus.getInstance().sendStoreItem((byte) 1, item.itemId, item.category, item.quantity);
        }
    }

    /**
     * 发送仓库中所有药水
     */
    public static void sendChestPotions() {
        for (int i = 0; i < chest.size(); i++) {
            Item2 item = (Item2) chest.elementAt(i);
            if (item.category == 4
                && item.itemId >= 44
                && item.itemId <= 79)
                EventBus.getInstance().sendStoreItem((byte) 2, item.itemId, item.category, item.quantity);
        }
    }

    public final void resetMove() {
        // Clearing slotTimes makes handleInput treat any held key as a fresh press.
        slotTimes = new int[] {-1, -1, -1, -1};
        super.resetMove();
    }

    /**
     * 更新待机动画帧
     */
    public final void updateSkillCursor() {
        // Counts attackDelay down to 0, which update turns into one position sync. godMode holds
        // the first idle frame.
        if (attackDelay > 0)
            attackDelay--;
        if (animIndex > idleFrames.length - 1)
            animIndex = 0;
        if (godMode)
            animIndex = 0;
        frame = idleFrames[animIndex];
    }

    /**
     * 重新计算冷却缩减
     */
    public static void updateBonus() {
        // nameFactor is the sum of the two bonuses, in per mille.
        if (party.size() == 0) {
            bonusB = 0;
        }
        nameFactor = (short) (bonusB + bonusA);
    }

    /**
     * 每秒递减倒计时
     */
    public final void tickCountdown() {
        int elapsed;
        // At most one decrement per call, and only when more than 1000 ms have passed;
        // countdownTime moves by exactly 1000, so a late call is caught up over later calls.
        // Example: 3500 ms late gives three decrements across three calls.
        if (countdown > 0 && (elapsed = (int) (Game.currentTime - countdownTime)) > 1000) {
            countdown--;
            countdownTime += 1000L;
        }
    }

    /**
     * 对自身施加效果
     */
    public final void applySelfEffect(byte effectType, short effectId, short param) {
        // Any running action is cancelled. The caster is the only target, with its current HP as
        // the result, and the command uses icon -1.
        if (activeAction != null) {
            activeAction.cancel();
        }
        ObjectList targets = new ObjectList();
        Spawn self;
        (self = new Spawn(objectId, kind)).setResult(0, hp, 0);
        targets.addElement(self);
        Command cmd;
        (cmd = new Command((short) -1, effectId)).addEffect(effectType, effectId, param);
        applyCommand(cmd, targets);
    }

    /**
     * 添加状态效果，替换同类型的旧效果
     */
    public final void addStatusEffect(StatusEffect effect) {
        // Entries of the same type are removed and their status icons expired. i-- re-checks the
        // index that the removal shifted. The new icon's timer is started as permanent, so no buff
        // or cooldown cut applies, though the 1000 ms minimum still does.
        for (int i = 0; i < statusEffects.size(); i++) {
            StatusEffect old = (StatusEffect) statusEffects.elementAt(i);
            if (old.type == effect.type) {
                statusEffects.removeElementAt(i);
                short type = effect.type;
                for (int j = 0; j < ChatState.statusIcons.size(); j++) {
                    Item2 icon = (Item2) ChatState.statusIcons.elementAt(j);
                    if (icon.category == 9 && icon.itemId == type) {
                        icon.expired = true;
                    }
                }
                i--;
            }
        }
        effect.attach(this);
        statusEffects.addElement(effect);
        Item2 icon;
        ChatState.addIcon(icon = new StatusItem(effect.iconId, effect.type, 1000));
        applyBuffTimer(icon.timerId, effect.duration, true, (byte) 0);
    }

    /**
     * 清理玩家静态资源
     */
    public static void clears() {
        // Lists and arrays become null, so update, handleInput and the send methods would fail
        // until cinitclone runs again. Note that defaultMode and wasIdle are set differently here
        // than in cinitclone.
        wasIdle = false;
        godMode = false;
        targetMode = 0;
        zoneIndex = 0;
        pathMode = 0;
        defaultMode = 0;
        reviveFlag = 0;
        unknownMode = 0;
        attackRange = 0;
        spareInt = 0;
        maxLevel = 0;
        zeroCounter = 0;
        inventory = null;
        chest = null;
        invenClan = null;
        maxLevelAttri = null;
        clearedSlots = null;
        pendingClear = null;
        bytesA = null;
        bytesB = null;
        skillSlots = null;
        potionSlots = null;
        timers = null;
        itemBars = null;
        shortsB = null;
        listSkill = null;
        quest = null;
        ghostInput = null;
        uniform = null;
        baseMode = 0;
        maxBag = 0;
        flagByte = 0;
        nameA = null;
        nameB = null;
        flagI = false;
        shortJ = 0;
        shortK = 0;
        activeQuest = null;
        buffSlots = null;
        lastSlot = 0;
        bagLimit = 0;
        bagSize = 0;
        lastPotion = 0;
        lastItem = 0;
        bonusS = 0;
        bonusT = 0;
        bonusU = 0;
        bonusV = 0;
        bonusW = 0;
        bonusX = 0;
        party = null;
        friendList = null;
        event = null;
        chasingFlag = false;
        chaseTicks = 0;
        levelTables = null;
        labels = null;
        flagA = false;
        flagB = false;
        targetX = 0;
        targetY = 0;
        chasing = false;
        chaseDistance = 0;
        bonusA = 0;
        bonusB = 0;
        nameFactor = 0;
        reviveTimer = 0;
        levelBonus = 0;
        pet2 = null;
        turnPending = false;
        phase = 0;
        inventoryFull = false;
        nextSkillSlot = 0;
        lastTargetDist = 0;
        pingDelay = 0L;
        pingStep = 0L;
        mapState = 0;
        mapStateTicks = 0;
    }
}
