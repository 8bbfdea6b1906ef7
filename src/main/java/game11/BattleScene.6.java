package game11;

// 战斗特效：生成各类粒子与投射物
public final class BattleScene extends Scene2 {
    private byte subType = 0;              // 效果子类型
    private ObjectList sprites = new ObjectList();      // 粒子列表
    private ObjectList extraSprites = new ObjectList();
    private int frameTimer = 0;
    private int frameCounter = 0;
    private int phaseIndex;
    private Fighter target;                // 目标单位
    private boolean enabled = true;
    private int[] frameIndices;            // 帧序列
    private int[][] offsetTable;
    private long spawnTime;
    private int delayCounter;
    private int[] offsets;                 // 每帧偏移量
    private int flags = 0;                 // 火花数量
    private int[] colorValues;
    private int waveIndex;
    private static int[][] cache;          // 静态缓存
    private int[] weights;
    private int rangeValue;
    private int limitValue;
    private int stepValue;

    /**
     * 生成地面敌人
     */
    private void spawnGroundEnemies() {
        this.interval = Rand.between(24, 40);
        this.mainSprite = new Sprite(139, 10, 10);
        int particleCount = Rand.between(4, 8);
        this.interval = Rand.between(34, 60);
        // Map 107, 110 and 115 replace the sprite, count and interval chosen above. Other maps
        // keep the defaults.
        if (this.mapId == 107) {
            this.mainSprite = new Sprite(162, 10, 20);
            particleCount = Rand.between(3, 5);
            this.interval = Rand.between(10, 16);
        } else if (this.mapId == 110) {
            this.mainSprite = new Sprite(227, 10, 10, 4);
            this.subSprite = new Sprite(226, 13, 11, 3);
            this.interval = Rand.between(34, 60);
        } else if (this.mapId == 115) {
            particleCount = Rand.between(10, 14);
            this.mainSprite = new Sprite(262, 20, 15);
            this.subSprite = new Sprite(261, 61, 33);
            this.interval = Rand.between(104, 130);
        }
        for (int i = 0; i < particleCount; i++) {
            Particle p = new Particle();
            p.x = this.originX + Rand.spread(5);
            p.y = this.originY + Rand.spread(7);
            p.frame = Rand.nextInt(this.mainSprite.frameCount);
            p.delay = Rand.between(12, 16);
            p.speedX = Rand.nextInt(2);
            p.velY = Rand.signedBetween(2, 5) - 6;
            p.velX = Rand.nextInt(5);
            p.lifetime = this.interval;
            // Per-map overrides come after the shared defaults, so they replace those values.
            if (this.mapId == 110) {
                p.frame = Rand.nextInt(4);
                p.lifetime = this.interval;
            }
            else if (this.mapId == 115) {
                p.y -= 15;
                if (i == 0) {
                	// The first particle always uses frame 3, and the rest pick from 0 to 2.
                	p.frame=3;
                }
                else {
                	p.frame=Rand.nextInt(3);
                }
                p.delay = Rand.between(8, 12);
                // Lifetime includes the delay, so every particle stays visible for at least 70
                // ticks after it starts.
                p.lifetime = p.delay + Rand.between(70, 100);
                p.velX = 1+Rand.nextInt(5);
                this.tag=-1;
                
            }
            else if (this.mapId == 107) {
                p.speedX = Rand.nextInt(2);
                p.velY = Rand.signedBetween(2, 5);
                p.velX = Rand.between(2, 5);
            }
            // The flip runs after the map overrides, so every map alternates left and right by
            // index.
            if (i % 2 == 0) {
                p.velX = -p.velX;
            }
            this.sprites.add(p);
        }

    }
    /**
     * 生成空中敌人（Boss）
     */
    private void spawnSkyEnemies() {
        this.interval = Rand.between(10, 14);
        int particleCount = Rand.between(5, 9);
        if (this.subType == 1) {
            particleCount = Rand.between(3, 7);
            this.interval = Rand.between(6, 10);
            this.subSprite = new Sprite(79, 25, 25);
            this.mainSprite = new Sprite(142, 10, 10);
        } else if (this.subType == 2) {
            this.subSprite = new Sprite(87, 35, 35, 28, 28);
            this.mainSprite = new Sprite(214, 8, 8);
        } else {
            this.subSprite = new Sprite(141, 50, 54, 36, 39);
            this.mainSprite = new Sprite(142, 10, 10);
        }
        for (int i = 0; i < particleCount; i++) {
            Particle p = new Particle();
            p.x = this.originX + Rand.spread(20);  // 随机偏移
            p.y = this.originY + Rand.spread(20);
            p.frame = Rand.nextInt(this.mainSprite.frameCount);
            p.speedX = Rand.nextInt(2);
            p.velY = Rand.signedBetween(1, 4);
            p.velX = Rand.between(1, 4);  // 水平速度
            if (i % 2 == 0) {
                p.velX = -p.velX;
            }
            this.sprites.add(p);
        }
    }
    /**
     * 生成飞行投射物
     */
    private void spawnFlyers() {
        this.mainSprite = new Sprite(27, 24, 32);
        this.interval = 10;
        // 简化模式下不使用 4 及以上的子类型
        if (Game.isLiteMode() && (this.subType >= 4 )) {
            this.subType = 0;
        }
        if (this.subType == 1 || this.subType == 11 || this.subType == 12) {
            this.mainSprite = new Sprite(99, 32, 32);
            this.subSprite = new Sprite(138, 62, 64, 47, 48);
            this.interval = 14;
        } else if (this.subType == 2) {
            this.mainSprite = new Sprite(225, 24, 32);
        } else if (this.subType == 3) {
            this.mainSprite = new Sprite(85, 34, 34, 28, 28);
        } else if (this.subType >= 4 && this.subType <= 7) {
            // This branch leaves subType 8 and 10 with whatever mode was already set.
            this.mode = this.subType - 4;  // 子类型 4-7 对应模式 0-3
            this.mainSprite = new Sprite(273, 24, 32, 3);
        } else if (this.subType == 8) {
            this.mainSprite = new Sprite(273, 24, 32, 3);
        } else if (this.subType == 9) {
            this.mode = 2;
            this.mainSprite = new Sprite(273, 24, 32, 3);
        } else if (this.subType == 10) {
            this.mainSprite = new Sprite(99, 32, 32);
        }
        for (int i = 0; i < 3; i++) {
            Particle p = new Particle(this.originX + Rand.spread(15), this.originY + Rand.spread(15));
            this.sprites.add(p);
        }
    }
    /**
     * 生成Boss攻击模式
     */
    private void spawnBossPattern() {
        this.mainSprite = new Sprite(113, 25, 25);
        this.subSprite = new Sprite(52, 5, 5);
        this.interval = 16;
        this.style = 2;
        for (int i = 0; i < 10; i++) {
            Particle p = new Particle(this.originX + Rand.spread(3), this.originY + Rand.spread(3));
            p.velX = Rand.spread(5);
            p.velY = -5 + Rand.spread(5);  // 向上飞行
            p.variant = Rand.nextInt(4);
            this.sprites.add(p);
        }

    }
    /**
     * 初始化瞄准攻击
     */
    private void initAimedShot() {
        this.mainSprite = new Sprite(112, 20, 14);
        this.speed = 12;
        int dx = this.targetX - this.originX;
        int dy = this.targetY - this.originY;
        this.aimAt(dx, dy, null);
        // 由瞄准角度得出方向
        this.mode = directionFromAngle(Rand.angleOf(dx, dy));
    }
    /**
     * 随机群体攻击子弹
     */
    private void spawnRandomSwarm() {
        if (this.subType == 1) {
            this.mainSprite = new Sprite(107, 50, 54, 38, 41);
        } else {
            this.mainSprite = new Sprite(108, 38, 38, 32, 32);
        }
        this.subSprite = new Sprite(110, 5, 5);
        this.mainSprite2 = new Sprite(109, 9, 9);
        this.interval = 30;
        this.style = 2;
        for (int i = 0; i < 30; i++) {
            Particle p = new Particle(this.originX + Rand.spread(3), this.originY + Rand.spread(3));
            p.velX = Rand.spread(5);
            p.velY = -5 + Rand.spread(5);  // 向上飞行
            p.variant = Rand.nextInt(4);
            // mode is not set here, so it carries whatever value this scene already held.
            if (this.mode == 1) {
                p.frame = Rand.nextInt(this.subSprite.frameCount);
            } else {
                // Frame range grows with subType: subType 0 picks from 2 frames, subType 1 from 3.
                p.frame = Rand.nextInt(2 + this.subType);
            }
            this.sprites.add(p);
        }
    }
    /**
     * 生成混合波次投射物
     * 随机选择模式0或模式1
     */
    private void spawnMixedWave() {
        // 子类型 1、2 分别固定为模式 1、0，否则随机选择
        if (this.subType == 1) {
            this.mode = 1;
        } else if (this.subType == 2) {
            this.mode = 0;
        } else {
            // Random mode only when subType is neither 1 nor 2.
            this.mode = Rand.nextInt(2);
        }
        if (this.mode == 0) {
            this.mainSprite = new Sprite(108, 38, 38, 32, 32);
            this.subSprite = new Sprite(110, 5, 5);
            this.mainSprite2 = new Sprite(109, 9, 9);
        } else {
            this.mainSprite = new Sprite(113, 25, 25);
            this.subSprite = new Sprite(221, 5, 5, 4);
            this.mainSprite2 = new Sprite(220, 9, 9, 4);
        }
        this.interval = 30;
        this.style = 2;
        for (int i = 0; i < 30; i++) {
            Particle p = new Particle(this.originX + Rand.spread(3), this.originY + Rand.spread(3));
            p.velX = Rand.spread(6);
            p.velY = -7 + Rand.spread(5);  // 向上飞行
            p.variant = Rand.nextInt(4);
            if (this.mode == 1) {
                // Only mode 1 staggers particle starts by a random delay.
                p.delay = Rand.nextInt(9);
            }
            p.frame = Rand.nextInt(3);
            this.sprites.add(p);
        }
    }
    /**
     * 生成混合波次投射物 2
     */
    private void spawnTypedWave() {
        // 如果设置了子类型，则使用该模式；否则随机选择
        if (this.subType != (byte)0) {
            // mode takes subType directly. Any subType other than 1 or 2 uses the last branch's
            // sprites.
            this.mode = this.subType;
        } else {
            this.mode = Rand.nextInt(3);
        }
        if (this.mode == 1) {
            this.mainSprite = new Sprite(19, 5);
            this.subSprite = new Sprite(110, 5, 5);
            this.mainSprite2 = new Sprite(109, 9, 9);
        } else if (this.mode == 2) {
            this.mainSprite = new Sprite(50, 3);
            this.subSprite = new Sprite(109, 9, 9);
            this.mainSprite2 = new Sprite(220, 9, 9, 4);
        } else {
            this.mainSprite = new Sprite(113, 25, 25);
            this.subSprite = new Sprite(221, 5, 5, 4);
            this.mainSprite2 = new Sprite(51, 9, 9);
        }
        this.interval = 30;
        this.style = 2;
        for (int i = 0; i < 30; i++) {
            Particle p = new Particle(this.originX + Rand.spread(3), this.originY + Rand.spread(3));
            p.velX = Rand.spread(6);
            p.velY = -7 + Rand.spread(5);  // 向上飞行
            p.variant = Rand.nextInt(4);
            if (this.mode == 1) {
                p.delay = Rand.nextInt(9);
            }
            p.frame = Rand.nextInt(3);
            this.sprites.add(p);
        }
    }
    /**
     * 生成小型波次投射物
     */
    private void spawnSmallWave() {
        this.mode = Rand.nextInt(3);

        if (this.mode == 0) {
            this.mainSprite = new Sprite(108, 5);
        } else if (this.mode == 1) {
            this.mainSprite = new Sprite(50, 3);
        } else {
            this.mainSprite = new Sprite(113, 5);
        }
        this.interval = 10;
    }
    /**
     * 生成两侧对飞弹
     */
    private void spawnSidePair() {
        this.mainSprite = new Sprite(78, 22, 28);
        // 先随机速度 然后分头发射
        int speed = Rand.signedBetween(1, 4);
        Particle p1 = new Particle(this.originX, this.originY);
        // p2 mirrors p1 on both axes. subType 1 adds the other two diagonals with longer
        // lifetimes.
        p1.velX = speed;;
        p1.velY = -3;
        p1.lifetime = Rand.between(7, 12);;
        this.sprites.add(p1);
        // 另一枚子弹反向飞
        Particle p2 = new Particle(this.originX, this.originY);
        p2.velX = -speed;
        p2.velY = 3;
        p2.lifetime = Rand.between(7, 12);
        this.sprites.add(p2);
        if (this.subType == 1) {
            Particle p3 = new Particle(this.originX, this.originY);
            p3.velX = -speed;
            p3.velY = -3;
            p3.lifetime = Rand.between(10, 14);
            this.sprites.add(p3);
            Particle p4 = new Particle(this.originX, this.originY);
            p4.velX = speed;;
            p4.velY = 3;
            p4.lifetime = Rand.between(10, 14);
            this.sprites.add(p4);
        }
    }
    /**
     * 生成掉落物
     */
    private void spawnDrops() {
        // Lite mode ends the scene before any sprite or particle exists.
        if (Game.isLiteMode()) {
            this.finish();  // 简化模式直接结束
            return;
        }
            if (this.subType == 2) {
                this.mainSprite = new Sprite(110, 5, 5);
            } else if (this.subType == 1) {
                this.mainSprite = new Sprite(52, 5, 5);
            } else {
                this.mainSprite = new Sprite(54, 5, 5);
            }
        int dropCount = Rand.between(4, 7);
        for (int i = 0; i < dropCount; i++) {
            Particle p = new Particle(this.originX + Rand.spread(5), this.originY + Rand.spread(5));
            p.velX = Rand.signedBetween(1, 5);
            p.velY = -7 + Rand.between(1, 4);
            p.lifetime = Rand.between(10, 14);
            p.frame = Rand.nextInt(this.mainSprite.frameCount);  // 随机帧
            this.sprites.add(p);
        }
    }
    /**
     * 初始化单枚从高处落下的投射物
     */
    private void initDropper() {
        this.interval = 15;
        this.mainSprite = new Sprite(66, 15, 55, 1);
        this.subSprite = new Sprite(67, 3, 25, 1);
        // The origin is raised by 150 before the particle is built, so the dropper starts above
        // the impact point and falls at speedY per tick.
        this.originY -= 150;
        this.speedY = 30;
        Particle dropper = new Particle(this.originX, this.originY);
        dropper.velY = this.speedY;  // 立即开始下落
        dropper.speedX = 1;
        dropper.frame = 0;
        dropper.lifetime = 10;
        this.sprites.add(dropper);
    }
    /**
     * 生成悬停投射物
     */
    private void spawnHoverers() {
        this.interval = 15;
        this.mainSprite = new Sprite(66, 15, 55, 1);
        this.subSprite = new Sprite(67, 3, 25, 1);
        for (int i = 0; i < 10; i++) {
            Particle hover = new Particle(this.originX + Rand.spread(20), this.originY - Rand.nextInt(30) + 10);
            hover.velY = -2 - Rand.nextInt(4);  // 向上漂浮
            hover.speedX = 0;
            hover.frame = Rand.nextInt(this.subSprite.frameCount);
            hover.lifetime = Rand.between(12, 20);
            this.sprites.add(hover);
        }
    }
    /**
     * 生成集群弹
     */
    private void spawnCluster() {
        this.mainSprite = new Sprite(199, 30, 16);
        this.interval = 10;
        // 生成分散的碎片
        for (int i = 0; i < 4; i++) {
            Particle block = new Particle();
            block.x = this.originX + Rand.spread(10);  // 展开
            block.y = this.originY + Rand.spread(5);
            // 奇偶交替左右方向
            block.velX = (-2 + (i % 2) * 4) + Rand.spread(2);
            block.velY = -1 + Rand.spread(3);
            block.frame = Rand.nextInt(2);
            block.lifetime = Rand.between(6, 10);
            this.sprites.add(block);
        }
    }
    /**
     * 初始化 Boss 第二阶段投射物
     */
    private void initBoss2() {
        this.source = Game.mainUnit;
        this.mainSprite = new Sprite(179, 54, 25);
        this.subSprite = new Sprite(121, 32, 32);
        // Long enough that the scene is not ended by this lifetime during normal play.
        this.lifetime = 1000;  // 超长生命周期
        // 生成初始粒子
        for (int i = 0; i < 3; i++) {
            Particle particle = new Particle();
            // y is at or above 0 and x is left at its default, so these positions are not based on
            // the origin.
            particle.y = -Rand.nextInt(30);
            particle.velY = Rand.signedBetween(3, 8);
            particle.frame = 3 + Rand.nextInt(3);
            this.sprites.add(particle);
        }
    }
    /**
     * 生成雨雾丛
     */
    private void spawnRain() {
        this.mainSprite = new Sprite(51, 9, 9);
        this.subSprite = new Sprite(52, 5, 5);
        int particleCount = Rand.between(25, 40);
        for (int i = 0; i < particleCount; i++) {
            Particle p = new Particle(this.originX + Rand.spread(6), this.originY + Rand.spread(6));
            p.lifetime = Rand.between(20, 30);
            p.velX = Rand.signedBetween(1, 6);
            p.velY = Rand.signedBetween(1, 6);
            p.frame = Rand.nextInt(3);
            this.sprites.add(p);
        }
    }
    /**
     * 生成锯齿轨迹投射物
     */
    private void spawnZigzag() {
        this.interval = Rand.between(12, 18);
        this.subSprite = new Sprite(220, 9, 9, 4);
        this.mainSprite = new Sprite(221, 5, 5, 4);
        int particleCount = Rand.between(8, 12);
        for (int i = 0; i < particleCount; i++) {
            Particle p = new Particle();
            p.x = this.originX + Rand.spread(3);
            p.y = this.originY + Rand.spread(5);
            p.frame = Rand.nextInt(4);
            p.speedX = Rand.nextInt(3);
            p.velY = Rand.signedBetween(1, 4) - 5;
            p.velX = Rand.nextInt(6);      // 水平漂移
            if (i % 2 == 0) {
                p.velX = -p.velX;
            }
            this.sprites.add(p);
        }
    }
    /**
     * 生成下落轨迹投射物
     */
    private void spawnFallingGroup() {
        if (this.subType == 0) {
            // Both branches ignore the caller's origin and place the group at a fixed screen spot.
            this.originX = Layout.screenWidth / 2 - 60;
        } else {
            this.originX = Layout.screenWidth / 2 + 100;
        }
        this.originY = 40;
        this.interval = Rand.between(16, 22);
        this.mainSprite = new Sprite(139, 10, 10);
        int particleCount = Rand.between(5, 9);
        for (int i = 0; i < particleCount; i++) {
            Particle p = new Particle();
            p.x = this.originX + Rand.spread(5);
            p.y = this.originY + Rand.spread(7);
            p.frame = Rand.nextInt(this.mainSprite.frameCount);
            p.speedX = Rand.nextInt(2);
            p.velY = -Rand.between(6, 9);
            p.velX = Rand.between(1, 4);
            if (i % 2 == 0) {
                p.velX = -p.velX;
            }
            this.sprites.add(p);
        }
    }
    /**
     * 生成水平瓦片行
     */
    private void spawnTopRow() {
        // Fixed positions: left of center for subType 0, right for any other.
        if (this.subType == 0) {
            this.originX = Layout.screenWidth / 2 - 60;  // left
        } else {
            this.originX = Layout.screenWidth / 2 + 100;  // right
        }
        this.originY = 40;  // 起始 y
        this.mainSprite = new Sprite(204, 7, 7);
        this.interval = 12;
        for (int i = 0; i < 6; i++) {
            Particle tile = new Particle(this.originX + Rand.spread(30), this.originY + Rand.spread(10));
            tile.lifetime = Rand.between(8, 11);
            tile.velY = -Rand.between(5, 7);
            this.sprites.add(tile);
        }
    }
    /**
     * 设置序列动画投射物
     */
    private void setSequence() {
        this.mainSprite = new Sprite(210, 63, 75, 44, 52);
        this.frameIndices = new int[]{0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0, 0};
        // One entry per tick, so the 20-entry table plays exactly once.
        this.interval = this.frameIndices.length;
    }
    /**
     * 初始化目标追踪器
     */
    private void initTargetChase() {
        this.mainSprite = new Sprite(207, 14, 14);
        this.subSprite = new Sprite(78, 22, 28);
        this.interval = 30;
        // With no target the origin is left unchanged.
        if (this.target != null) {
            // 按子类型放在目标左右两侧，纵向位于目标上半身
            if (this.subType == 0) {
                this.originX = this.target.posX + 6;
            } else {
                this.originX = this.target.posX - 6;
            }
            // The origin is moved to 14 pixels below the middle of the target's height.
            this.originY = this.target.posY - this.target.height / 2 + 14;
        }
    }
    /**
     * 生成上方行
     */
    private void spawnBurst() {
        this.mainSprite = new Sprite(204, 7, 7);
        this.interval = 12;
        for (int i = 0; i < 4; i++) {
            Particle particle = new Particle(this.originX + Rand.spread(20), this.originY + Rand.spread(10));
            particle.lifetime = Rand.between(8, 11);
            particle.velY = -Rand.between(5, 7);
            this.sprites.add(particle);
        }
    }
    /**
     * 向目标瞄准的投射物
     */
    private void initRetreat() {
        this.speed = 18;
        // target is dereferenced without a check and must be non-null here.
        this.aimAt(this.target.posX - this.originX, this.target.posY - this.originY, null);
        this.mainSprite = new Sprite(10, 40, 47);
        this.subSprite = new Sprite(183, 20, 54);
    }
    /**
     * 生成上前投射物
     */
    private void spawnSwoop() {
        if (this.target != null) {
            this.originY -= 25;
            this.speed = 16;
            this.mainSprite = new Sprite(188, 9, 16);
            Shot shot = new Shot();
            // Aims at the vertical middle of the target. The raised origin is measured against the
            // target's offsetY.
            Shot launched = this.launch(this.target.posX - this.originX,
                this.target.posY - this.target.height / 2 - (this.originY - this.target.offsetY),
                shot, this.originX, this.originY, this.target.posX, this.target.posY - this.target.height / 2);
            this.sprites.add(launched);
        } else {
            // With no target, the scene ends without spawning a shot.
            this.finished = true;  // 如没有目标，直接结束
        }
    }
    /**
     * 设置移动控制
     */
    private void setupMovement() {
        this.interval = 8;
        if (this.mapId == 159) {
            this.mainSprite = new Sprite(387, 24, 240);
            this.subSprite = new Sprite(26, 40, 20);
        } else {
            this.mainSprite = new Sprite(24, 15, 240);
            this.subSprite = new Sprite(26, 40, 20);
        }
        // Effect 59 is queued at the scene's origin and facing regardless of mapId.
        GameScreen.addEffect((short)59, 0, this.originX, this.originY, this.facing, this.player);
    }
    /**
     * 生成双投射物
     */
    private void spawnPair() {
        this.mainSprite = new Sprite(283, 22, 28);
        if (this.mapId == 140) {
            this.subSprite = new Sprite(78, 22, 28);
        } else {
            this.subSprite = new Sprite(78, 22, 28, 5);
        }
        // 增加随机起始位置
        this.originX += Rand.spread(5);
        this.originY += Rand.spread(5);
        Particle bee1 = new Particle(this.originX + Rand.spread(3), this.originY + Rand.spread(3));
        bee1.frame = 0;
        this.sprites.add(bee1);
        Particle bee2 = new Particle(this.originX + Rand.spread(3), this.originY + Rand.spread(3));
        bee2.frame = 1;
        this.sprites.add(bee2);
        this.interval = Rand.between(8, 20);
    }
    /**
     * 生成三重飞行投射物
     */
    private void spawnTriple() {
        // Any facing other than 2 moves left.
        this.speedX = -10;
        if (this.facing == 2) {
            this.speedX = 10;
        }
        this.mainSprite = new Sprite(322, 32, 60);
        this.style = 1;
        this.interval = 12;
        for (int i = 0; i < 3; i++) {
            // Layers sit at originY-15, originY and originY+15. Each later layer is shifted 6
            // pixels back against the facing.
            Particle psi = new Particle(this.originX, this.originY - 15 + i * 15);  // 按层调整纵向位置
            if (this.facing == 2) {
                psi.x -= i * 6;
            } else {
                psi.x += i * 6;
            }
            psi.lifetime = 12;
            this.sprites.add(psi);
            // 每层各发射一道效果
            int shotX = psi.x;
            if (this.facing == 2) {
                shotX = psi.x + 10;
            } else {
                shotX = psi.x - 10;
            }
            // The line runs 12 ticks of speedX from shotX. Facing 2 ends 120 pixels to the right;
            // any other facing ends 120 to the left.
            GameScreen.addLineEffect((short)62, 0, shotX, psi.y - 17, shotX + this.speedX * 12, psi.y - 17, this.facing, this.player);
        }
    }
    /**
     * 产生喷涌效果
     */
    private void spawnSparks() {
        this.mainSprite = new Sprite(307, 4, 5, 6);
        int sparkCount = 20;
        if (Game.isLiteMode()) {
            sparkCount = 10;
        }
        // Stores the spawned count, which is 20, or 10 in lite mode.
        this.flags = sparkCount;  // 记录火花数量
        for (int i = 0; i < sparkCount; i++) {
            Particle spark = new Particle();
            // Coordinates are offsets only; originX and originY are not added.
            spark.x = Rand.spread(15);
            spark.y = 10 - Rand.nextInt(40);  // 10..-29 范围
            spark.speedX = 1 + Rand.nextInt(3);  // 1-3
            spark.velY = -4;
            spark.frame = Rand.nextInt(12);
            this.sprites.add(spark);
        }
    }
    /**
     * 初始化陨石
     */
    private void initMeteors() {
        this.mainSprite = new Sprite(302, 16, 16);
        this.subSprite = new Sprite(192, 25, 25);
        this.mainSprite2 = new Sprite(303, 49, 25);
        this.interval = 40;
        // 坐标放大 100 倍（定点数）
        this.originX *= 100;
        this.originY *= 100;
        this.speedX = Rand.signedBetween(100, 300);
        this.speedY = -Rand.between(600, 700);  // 向上初速度
        this.speed = 50;
    }
    /**
     * 初始化追踪系统
     */
    private void initHomingShots() {
        this.mainSprite = new Sprite(302, 16, 16);
        this.interval = Rand.between(10, 16);
        // 坐标放大 100 倍（定点数）
        this.originX *= 100;
        this.originY *= 100;
        this.speedX = Rand.signedBetween(200, 500);
        this.speedY = -Rand.between(400, 600);  // 向上速度
        this.speed = 50;
    }
    /**
     * 初始化追踪投射物
     */
    private void initTrackingShot() {
        this.mainSprite = new Sprite(302, 16, 16);
        this.interval = 40;
        // target and player are dereferenced without checks, so both must be set before this runs.
        this.speed = 8;
        this.originY = this.player.posY - this.player.height / 2 + 6;
        // Only the last decimal digit of subType picks the mode, so 3 and 13 behave the same.
        this.mode = this.subType % 10;
        this.player.action = 33;
        // 按目标方向设置朝向并偏移 10
        if (this.target.posX < this.player.posX) {
            this.facing = 0;
            this.player.direction = 0;
            this.originX -= 10;
        } else {
            this.facing = 2;
            this.player.direction = 2;
            this.originX += 10;
        }
        this.aimAt(this.target.posX - this.originX, this.target.posY - 10 - this.originY, null);
        // Guards the array size below. A zero length would make offsets[0] throw, and a negative
        // length cannot be allocated.
        if (this.interval <= 0) {
            this.interval = 1;
        }
        // Holds one entry per tick of interval. With interval 40, midPoint is 20: entries climb 3,
        // 6, … up to 63 at index 20, then fall by 3 to 6 at index 39.
        this.offsets = new int[this.interval];
        this.offsets[0] = 3;
        // 偏移量先增大后减小
        int midPoint = this.interval / 2;
        for (int i = 1; i < this.offsets.length; i++) {
            if (i <= midPoint) {
                // 前半段:扩展
                this.offsets[i] = this.offsets[i - 1] + 3;
            } else {
                // 后半段缩小,不低于零
                int value = this.offsets[i - 1] - 3;
                // The clamp only matters when a descent is longer than the climb. With the fixed
                // interval of 40 the values never drop below 6.
                if (value < 0) {
                    value = 0;
                }
                this.offsets[i] = value;
            }
        }
    }
    /**
     * 生成路段投射物
     */
    private void spawnSegmentLine() {
        this.mainSprite = new Sprite(274, 22, 74, 3);
        this.style = 1;
        this.interval = 7;
        Particle seg = new Particle();
        seg.x = this.originX;
        seg.y = this.originY;
        // 按朝向设置水平速度
        if (this.facing == 0) {
            seg.velX = -6;  // left
        } else {
            seg.velX = 6;   // 右侧
        }
        // 设置帧序列
        if (this.subType == 1) {
            this.frameIndices = new int[]{3, 4, 4, 4, 3};
            this.interval = 5;
        } else if (this.subType == 2) {
            this.frameIndices = new int[]{3, 4, 4, 3};
            this.interval = 4;
        } else if (this.subType == 3) {
            this.frameIndices = new int[]{0, 4, 2, 6, 2, 4, 0};
            // Only subType 3 and 4 change the speed; the rest keep ±6.
            if (this.facing == 0) {
                seg.velX = -8;  // 更快速度
            } else {
                seg.velX = 8;
            }
        } else if (this.subType == 4) {
            this.frameIndices = new int[]{3, 10, 5, 11, 5, 10, 3};
            // 减缓移动
            if (this.facing == 0) {
                seg.velX = -4;
            } else {
                seg.velX = 4;
            }
        } else {
            this.frameIndices = new int[]{0, 1, 2, 2, 2, 1, 0};
        }
        // Lifetime equals the table length. For subType 1 and 2 the interval is also set to the
        // same length so both end together.
        seg.lifetime = this.frameIndices.length;
        this.sprites.add(seg);
    }
    /**
     * 生成旋转投射物环
     */
    private void spawnRing() {
        this.interval = 25;
        this.speed = 5;
        // 创建 16 个投射物形成环
        int shotCount = 16;
        for (int i = 0; i < shotCount; i++) {
            Particle shot2 = new Particle();
            // Positions are scaled by 1000 so the per-tick velocities computed from cos/sin
            // products keep sub-pixel precision.
            shot2.x = this.originX * 1000;
            shot2.y = this.originY * 1000;
            // 基于单位向量计算速度
            int g = 2 * Rand.cos((i * 225) / 10) * this.speed;
            int h = 1 * Rand.sin((i * 225) / 10) * this.speed;
            shot2.velX = g;
            shot2.velY = h;
            shot2.variant = 0;
            this.sprites.add(shot2);
        }
    }
    
    /**
     * 清除共享资源
     */
    public static void clears() {
        // cache is static and shared by every instance. Clearing it here affects all of them.
        cache = null;
    }
}
