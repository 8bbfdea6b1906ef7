/*
 * Sets up a short-lived effect actor. Each private routine picks one to three sprites, a duration
 * and sometimes a layer or speed, then fills the shared particles list with Particle objects
 * scattered randomly around posX/posY. kind, variant and style choose the branches, and several
 * routines overwrite style or variant before using them. Some routines move the actor itself
 * instead, through moveToward, or scale posX/posY by 100 so later motion runs in finer units. The
 * static frameTable2 is shared by every instance and only clears() resets it.
 */
package game3;

// 动画与粒子效果类
public final class Animation extends Actor2 {

    // 动画变体编号
    private byte variant = 0;

    // 活动粒子列表
    private ObjectList particles = new ObjectList();
    private ObjectList backBuffer = new ObjectList();

    private int baseIndex = 0;

    private int extraCount = 0;

    private int counter;

    // 跟踪的目标Actor引用
    private Actor target;

    private boolean active = true;

    // 每帧取值表
    private int[] frameIds;
    private int[][] frameTable;
    private long startTime;
    private int phase;


    // 先按3递增、后按3递减的分段表
    private int[] colorTable;
    // 生成的粒子数量
    private int phase2 = 0;
    private int[] frameGroups;
    private int groupCount;
    /**
     * Static, so one table is shared by all instances; clears() is the only shown code that resets
     * it.
     */
    private static int[][] frameTable2;


    private int[] angles;
    private int chaseSetup;
    private int chainSegments;

    private int maxDist;


    private void spawnGroundEnemies() {
        int count = 0;
        duration = RandomUtil.range(24, 40);
        sprite = new Sprite(139, 10, 10);
        count = RandomUtil.range(4, 8);
        duration = RandomUtil.range(34, 60);
        if (kind == 107) {
            sprite = new Sprite(162, 10, 20);
            count = RandomUtil.range(3, 5);
            duration = RandomUtil.range(10, 16);
        } else if (kind == 110) {
            sprite = new Sprite(227, 10, 10, 4);
            sprite2 = new Sprite(226, 13, 11, 3);
            duration = RandomUtil.range(34, 60);
        } else if (kind == 115) {
            count = RandomUtil.range(10, 14);
            sprite = new Sprite(262, 20, 15);
            sprite2 = new Sprite(261, 61, 33);
            duration = RandomUtil.range(104, 130);
        }
        // Particle frames are drawn from sprite.frameCount, so the sprite chosen above must
        // already be set when the loop starts.
        for (int i = 0; i < count; i++) {
            // 创建粒子对象
            Particle m = new Particle();
            m.x = this.posX + RandomUtil.spread(5);
            m.y = this.posY + RandomUtil.spread(7);
            m.frame = RandomUtil.nextInt(sprite.frameCount);
            m.delay = RandomUtil.range(12, 16);
            m.accel = RandomUtil.nextInt(2);
            m.vy = RandomUtil.signedRange(2, 5) - 6;
            m.vx = RandomUtil.nextInt(5);
            m.life = duration;
            if (kind == 110) {
                m.frame = RandomUtil.nextInt(4);
                m.life = duration;
            } else if (kind == 115) {
                // Kind 115 spawns its particles 15 units lower in y than the other kinds.
                m.y -= 15;
                // The first particle of kind 115 always uses frame 3. The rest pick at random from
                // nextInt(3).
                if (i == 0) {
                    m.frame = 3;
                } else {
                    m.frame = RandomUtil.nextInt(3);
                }
                m.delay = RandomUtil.range(8, 12);
                // Life is built on top of the spawn delay, so each particle stays alive for 70 to
                // 100 ticks after its delay ends.
                m.life = m.delay + RandomUtil.range(70, 100);
                m.vx = 1 + RandomUtil.nextInt(5);
                // This is assigned again on every pass, but it only matters that the actor's state
                // ends at -1 for kind 115.
                state = -1;
            } else if (kind == 107) {
                m.accel = RandomUtil.nextInt(2);
                m.vy = RandomUtil.signedRange(2, 5);
                m.vx = RandomUtil.range(2, 5);
            }

            // Even indices flip the horizontal velocity, which splits the burst left and right.
            // With 4 particles, numbers 0 and 2 go negative.
            if (i % 2 == 0) {
                m.vx = -m.vx;
            }
            this.particles.add(m);
        }
    }

    /**
     * The default duration is 10 to 14. Only variant 1 shortens it and lowers the particle count.
     * Every branch sets sprite because the loop reads sprite.frameCount.
     */
    private void spawnBasicEnemies() {
        duration = RandomUtil.range(10, 14);
        int num = RandomUtil.range(5, 9);
        if (variant == 1) {
            num = RandomUtil.range(3, 7);
            this.duration = RandomUtil.range(6, 10);
            this.sprite2 = new Sprite(79, 25, 25);
            sprite = new Sprite(142, 10, 10);
        } else if (variant == 2) {
            this.sprite2 = new Sprite(87, 35, 35, 28, 28);
            sprite = new Sprite(214, 8, 8);
        } else {
            sprite2 = new Sprite(141, 50, 54, 36, 39);
            sprite = new Sprite(142, 10, 10);
        }
        for (int i = 0; i < num; i++) {
            Particle m = new Particle();
            m.x = this.posX + RandomUtil.spread(20);
            m.y = this.posY + RandomUtil.spread(20);
            m.frame = RandomUtil.nextInt(sprite.frameCount);
            m.accel = RandomUtil.nextInt(2);
            m.vy = RandomUtil.signedRange(1, 4);
            m.vx = RandomUtil.range(1, 4);
            if (i % 2 == 0) {
                m.vx = -m.vx;
            }
            this.particles.add(m);
        }
    }

    private void spawnFlyers() {
        sprite = new Sprite(27, 24, 32);
        duration = 10;
        // On low-end devices, variants 4 and up fall back to variant 0 and so use the default
        // sprite 27.
        if (Game.isLowEnd() && variant >= 4) {
            variant = 0;
        }
        if (variant == 1 || variant == 11 || variant == 12) {
            sprite = new Sprite(99, 32, 32);
            sprite2 = new Sprite(138, 62, 64, 47, 48);
            duration = 14;
        } else if (variant == 2) {
            sprite = new Sprite(225, 24, 32);
        } else if (variant == 3) {
            sprite = new Sprite(85, 34, 34, 28, 28);
        } else if (variant >= 4 && variant <= 7) {
            sprite = new Sprite(273, 24, 32, 3);
            style = variant - 4;
        } else if (variant == 8) {
            sprite = new Sprite(273, 24, 32, 3);
        } else if (variant == 9) {
            sprite = new Sprite(273, 24, 32, 3);
            style = 2;
        } else if (variant == 10) {
            sprite = new Sprite(99, 32, 32);
        }
        // Three particles are placed within spread 15 of the actor. No velocity is set here.
        for (int i = 0; i < 3; i++) {
            Particle m = new Particle(this.posX + RandomUtil.spread(15), this.posY + RandomUtil.spread(15));
            this.particles.add(m);
        }
    }

    private void spawnBossA() {
        sprite = new Sprite(113, 25, 25);
        sprite2 = new Sprite(52, 5, 5);
        duration = 16;
        layer = 2;
        for (int i = 0; i < 10; i++) {
            Particle m = new Particle(this.posX + RandomUtil.spread(3), this.posY + RandomUtil.spread(3));
            // Ten particles burst out with random vx and vy biased by -5, and each gets a random
            // phase.
            m.vx = RandomUtil.spread(5);
            m.vy = -5 + RandomUtil.spread(5);
            m.phase = RandomUtil.nextInt(4);
            this.particles.add(m);
        }
    }

    private void aimAtTarget() {
        sprite = new Sprite(112, 20, 14);
        speed = 12;
        // dx and dy are the offsets from the actor to the stored target point. The same pair
        // drives both the movement and the facing style.
        int dx = targetX - posX;
        int dy = targetY - posY;
        moveToward(dx, dy, null);
        style = directionOf(RandomUtil.angle(dx, dy));
    }

    private void spawnSwarmA() {
        if (variant == 1) {
            this.sprite = new Sprite(107, 50, 54, 38, 41);
        } else {
            sprite = new Sprite(108, 38, 38, 32, 32);
        }
        sprite2 = new Sprite(110, 5, 5);
        sprite3 = new Sprite(109, 9, 9);
        duration = 30;
        layer = 2;
        for (int i = 0; i < 30; i++) {
            Particle m = new Particle(this.posX + RandomUtil.spread(3), this.posY + RandomUtil.spread(3));
            m.vx = RandomUtil.spread(5);
            m.vy = -5 + RandomUtil.spread(5);
            m.phase = RandomUtil.nextInt(4);
            // Style is not set in this routine, so the frame choice depends on its earlier value.
            // Otherwise frames range over nextInt(2 + variant), which is nextInt(2) for variant 0
            // and nextInt(3) for variant 1.
            if (style == 1) {
                m.frame = RandomUtil.nextInt(sprite2.frameCount);
            } else {
                m.frame = RandomUtil.nextInt(2 + variant);
            }
            this.particles.add(m);
        }
    }

    private void spawnSwarmB() {
        // Variant 1 forces style 1 and variant 2 forces style 0. Any other variant picks at random
        // with nextInt(2).
        if (variant == 1) {
            style = 1;
        } else if (variant == 2) {
            style = 0;
        } else {
            style = RandomUtil.nextInt(2);
        }
        if (style == 0) {
            sprite = new Sprite(108, 38, 38, 32, 32);
            sprite2 = new Sprite(110, 5, 5);
            sprite3 = new Sprite(109, 9, 9);
        } else {
            sprite = new Sprite(113, 25, 25);
            sprite2 = new Sprite(221, 5, 5, 4);
            sprite3 = new Sprite(220, 9, 9, 4);
        }
        duration = 30;
        layer = 2;
        for (int i = 0; i < 30; i++) {
            Particle m = new Particle(this.posX + RandomUtil.spread(3), this.posY + RandomUtil.spread(3));
            // This burst has a wider spread and a stronger vertical bias than spawnSwarmA: spread
            // 6 and -7 against spread 5 and -5.
            m.vx = RandomUtil.spread(6);
            m.vy = -7 + RandomUtil.spread(5);
            m.phase = RandomUtil.nextInt(4);
            // Only style 1 particles get a random start delay, which staggers their appearance.
            if (style == 1) {
                m.delay = RandomUtil.nextInt(9);
            }
            m.frame = RandomUtil.nextInt(3);
            this.particles.add(m);
        }
    }

    private void spawnSwarmC() {
        // A nonzero variant becomes the style directly. Variants above 2 therefore land in the
        // final else branch, just as a random style 0 does.
        if (variant != 0) {
            style = variant;
        } else {
            style = RandomUtil.nextInt(3);
        }
        if (style == 1) {
            sprite = new Sprite(19, 5);
            sprite2 = new Sprite(110, 5, 5);
            sprite3 = new Sprite(109, 9, 9);
        } else if (style == 2) {
            sprite = new Sprite(50, 3);
            sprite2 = new Sprite(109, 9, 9);
            sprite3 = new Sprite(220, 9, 9, 4);
        } else {
            sprite = new Sprite(113, 25, 25);
            sprite2 = new Sprite(221, 5, 5, 4);
            sprite3 = new Sprite(51, 9, 9);
        }
        duration = 30;
        layer = 2;
        for (int i = 0; i < 30; i++) {
            Particle m = new Particle(this.posX + RandomUtil.spread(3), this.posY + RandomUtil.spread(3));
            m.vx = RandomUtil.spread(6);
            m.vy = -7 + RandomUtil.spread(5);
            m.phase = RandomUtil.nextInt(4);
            if (style == 1) {
                m.delay = RandomUtil.nextInt(9);
            }
            m.frame = RandomUtil.nextInt(3);
            this.particles.add(m);
        }
    }

    /**
     * Only picks a sprite and a duration. No particles are created.
     */
    private void spawnSmallGroup() {
        style = RandomUtil.nextInt(3);
        if (style == 0) {
            sprite = new Sprite(108, 5);
        } else if (style == 1) {
            sprite = new Sprite(50, 3);
        } else {
            sprite = new Sprite(113, 5);
        }
        duration = 10;
    }

    private void spawnPairShots() {
        sprite = new Sprite(78, 22, 28);
        // This local shadows the speed field, so the actor's own speed is left unchanged.
        int speed = RandomUtil.signedRange(1, 4);
        // 粒子1
        Particle m = new Particle(this.posX, this.posY);
        m.vx = speed;
        m.vy = -3;
        m.life = RandomUtil.range(7, 12);
        this.particles.add(m);
        // 粒子2
        Particle m2 = new Particle(this.posX, this.posY);
        m2.vx = -speed;
        m2.vy = 3;
        m2.life = RandomUtil.range(7, 12);
        this.particles.add(m2);
        // Variant 1
        if (variant == 1) {
            Particle m3 = new Particle(this.posX, this.posY);
            m3.vx = -speed;
            m3.vy = -3;
            m3.life = RandomUtil.range(10, 14);
            this.particles.add(m3);
            Particle m4 = new Particle(this.posX, this.posY);
            m4.vx = speed;
            m4.vy = 3;
            m4.life = RandomUtil.range(10, 14);
            this.particles.add(m4);
        }
    }

    private void spawnShotRow() {
        // On low-end devices the effect ends at once, before any sprite or particle is created.
        if (Game.isLowEnd()) {
            this.finish();
            return;
        }
        if (variant == 2) {
            sprite = new Sprite(110, 5, 5);
        } else if (variant == 1) {
            sprite = new Sprite(52, 5, 5);
        } else {
            sprite = new Sprite(54, 5, 5);
        }
        int pCount = RandomUtil.range(4, 7);
        for (int i = 0; i < pCount; i++) {
            Particle m = new Particle(this.posX + RandomUtil.spread(5), this.posY + RandomUtil.spread(5));
            m.vx = RandomUtil.signedRange(1, 5);
            // The vertical velocity is -7 plus range(1, 4), so these particles always start moving
            // toward smaller y.
            m.vy = -7 + RandomUtil.range(1, 4);
            m.life = RandomUtil.range(10, 14);
            m.frame = RandomUtil.nextInt(sprite.frameCount);
            this.particles.add(m);
        }
    }

    private void spawnTopDrop() {
        duration = 15;
        sprite = new Sprite(66, 15, 55, 1);
        sprite2 = new Sprite(67, 3, 25, 1);
        // The actor is lifted 150 units first, so the single particle starts above the spawn
        // point. velY 30 and accel 1 then carry it back down.
        posY -= 150;
        velY = 30;
        Particle m = new Particle(this.posX, this.posY);
        m.vy = velY;
        m.accel = 1;
        m.frame = 0;
        m.life = 10;
        this.particles.add(m);
    }

    private void spawnScatter() {
        duration = 15;
        sprite = new Sprite(66, 15, 55, 1);
        sprite2 = new Sprite(67, 3, 25, 1);
        for (int i = 0; i < 10; i++) {
            // Particles start between 20 units above and 10 units below posY. Their frames come
            // from sprite2 while the routine also sets sprite.
            Particle m = new Particle(this.posX + RandomUtil.spread(20), this.posY - RandomUtil.nextInt(30) + 10);
            m.vy = -2 - RandomUtil.nextInt(4); // Up
            m.accel = 0;
            m.frame = RandomUtil.nextInt(sprite2.frameCount);
            m.life = RandomUtil.range(12, 20);
            this.particles.add(m);
        }
    }

    private void spawnPlatforms() {
        sprite = new Sprite(199, 30, 16);
        duration = 10;
        for (int i = 0; i < 4; i++) {
            Particle m = new Particle();
            m.x = this.posX + RandomUtil.spread(10);
            m.y = this.posY + RandomUtil.spread(5);
            // i % 2 * 4 alternates the base vx between -2 and +2. For example, i = 1 gives -2 + 4
            // = 2, plus up to spread 2 of jitter.
            m.vx = -2 + (i % 2 * 4) + RandomUtil.spread(2);
            m.vy = -1 + RandomUtil.spread(3);
            m.frame = RandomUtil.nextInt(2);
            m.life = RandomUtil.range(6, 10);
            this.particles.add(m);
        }
    }

    private void spawnSideRunners() {
        // Records the spawn tick together with timeLimit 1000. Only y, vy and frame are set on the
        // particles, and their y is a negative offset of up to 30.
        startTick = Game.tick;
        sprite = new Sprite(179, 54, 25);
        sprite2 = new Sprite(121, 32, 32);
        timeLimit = 1000;
        for (int i = 0; i < 3; i++) {
            Particle m = new Particle();
            m.y = -RandomUtil.nextInt(30);
            m.vy = RandomUtil.signedRange(3, 8);
            m.frame = 3 + RandomUtil.nextInt(3);
            this.particles.add(m);
        }
    }


    private void spawnCrowd() {
        sprite = new Sprite(51, 9, 9);
        sprite2 = new Sprite(52, 5, 5);
        // 创建25-40个粒子
        int count = RandomUtil.range(25, 40);
        for (int i = 0; i < count; i++) {
            Particle m = new Particle(this.posX + RandomUtil.spread(6), this.posY + RandomUtil.spread(6));
            // Each particle carries its own life of 20 to 30. This routine does not set duration.
            m.life = RandomUtil.range(20, 30);
            m.vx = RandomUtil.signedRange(1, 6);
            m.vy = RandomUtil.signedRange(1, 6);
            m.frame = RandomUtil.nextInt(3);
            this.particles.add(m);
        }
    }

    private void spawnDrones() {
        duration = RandomUtil.range(12, 18);
        sprite2 = new Sprite(220, 9, 9, 4);
        sprite = new Sprite(221, 5, 5, 4);
        int num = RandomUtil.range(8, 12);
        for (int i = 0; i < num; i++) {
            Particle m = new Particle();
            m.x = this.posX + RandomUtil.spread(3);
            m.y = this.posY + RandomUtil.spread(5);
            m.frame = RandomUtil.nextInt(4);
            // accel spans nextInt(3) here, against nextInt(2) in the other ground bursts. vy is
            // shifted by -5.
            m.accel = RandomUtil.nextInt(3);
            m.vy = RandomUtil.signedRange(1, 4) - 5;
            m.vx = RandomUtil.nextInt(6);
            if (i % 2 == 0) {
                m.vx = -m.vx;
            }
            this.particles.add(m);
        }
    }

    private void spawnCenterWave() {
        // The position is absolute, not relative to the spawn point. With a screenWidth of 240,
        // variant 0 sits at x 60 and any other variant at x 220, both at y 40.
        if (variant == 0) {
            posX = Layout.screenWidth / 2 - 60;
        } else {
            posX = Layout.screenWidth / 2 + 100;
        }
        posY = 40;
        duration = RandomUtil.range(16, 22);
        sprite = new Sprite(139, 10, 10);
        int num = RandomUtil.range(5, 9);
        for (int i = 0; i < num; i++) {
            Particle m = new Particle();
            m.x = this.posX + RandomUtil.spread(5);
            m.y = this.posY + RandomUtil.spread(7);
            m.frame = RandomUtil.nextInt(sprite.frameCount);
            m.accel = RandomUtil.nextInt(2);
            // vy is always negative, 6 to 9 in size, so every particle starts moving toward
            // smaller y.
            m.vy = -RandomUtil.range(6, 9);
            m.vx = RandomUtil.range(1, 4);
            if (i % 2 == 0) {
                m.vx = -m.vx;
            }
            this.particles.add(m);
        }
    }

    /**
     * Uses the same absolute placement as spawnCenterWave, but spawns six slower, short-lived
     * particles over a wider horizontal spread.
     */
    private void spawnEdgeWave() {
        if (variant == 0) {
            posX = Layout.screenWidth / 2 - 60;
        } else {
            posX = Layout.screenWidth / 2 + 100;
        }
        posY = 40;
        sprite = new Sprite(204, 7, 7);
        duration = 12;
        for (int i = 0; i < 6; i++) {
            Particle m = new Particle(this.posX + RandomUtil.spread(30), this.posY + RandomUtil.spread(10));
            m.life = RandomUtil.range(8, 11);
            m.vy = -RandomUtil.range(5, 7);
            this.particles.add(m);
        }
    }


    private void setupRowHeights() {
        sprite = new Sprite(210, 63, 75, 44, 52);
        // 每帧的取值表
        int[] r2 = {0,0,1,1,1,2,2,2,2,2,2,2,2,2,2,1,1,0,0,0};
        // The 20 values rise from 0 to 2, hold there, and fall back to 0. Because duration equals
        // the array length, each value covers one frame.
        this.frameIds = r2;
        duration = this.frameIds.length;
    }

    private void setupTargetLayout() {
        sprite = new Sprite(207, 14, 14);
        sprite2 = new Sprite(78, 22, 28);
        duration = 30;
        // With no target, the position is left where it was.
        if (target != null) {
            // Variant 0 sits 6 units to the right of the target's x, and any other variant 6 units
            // to the left.
            if (variant == 0) {
                posX = target.x + 6;
            } else {
                posX = target.x - 6;
            }
            // Places the effect relative to the target's height. For example, target.y 100 and
            // height 40 give 100 - 20 + 14 = 94.
            posY = target.y - target.height / 2 + 14;
        }
    }


    /**
     * A smaller version of spawnEdgeWave: four particles around the current position rather than a
     * fixed screen point.
     */
    private void spawnLowRing() {
        sprite = new Sprite(204, 7, 7);
        duration = 12;
        for (int i = 0; i < 4; i++) {
            Particle m = new Particle(this.posX + RandomUtil.spread(20), this.posY + RandomUtil.spread(10));
            m.life = RandomUtil.range(8, 11);
            m.vy = -RandomUtil.range(5, 7); // 向上移动
            this.particles.add(m);
        }
    }


    private void aimAtPlayer() {
        speed = 18;
        // Steers the actor toward the target's x and y at speed 18.
        moveToward(target.x - posX, target.y - posY, null);
        sprite = new Sprite(10, 40, 47);
        sprite2 = new Sprite(183, 20, 54);
    }

    private void launchHook() {
        // With no target, the actor is flagged as removed instead of firing.
        if (target != null) {
            // posY is raised 25 before the bullet math, so the shot leaves from above the spawn
            // point.
            posY -= 25;
            speed = 16;
            sprite = new Sprite(188, 9, 16);
            Bullet b = new Bullet();
            // The vertical offset aims at the target's mid-height, target.y - height / 2,
            // corrected by how far posY sits from the target's groundY. The last two arguments
            // give the same mid-height aim point.
            Bullet w = launchBullet(target.x - posX, target.y - target.height / 2 - (posY - target.groundY), b, posX, posY, target.x, target.y - target.height / 2);
            // particles is an ObjectList, so the returned bullet is stored in the same list as the
            // particles.
            this.particles.add(w);
        } else {
            removed = true;
        }
    }


    private void spawnTwinGuards() {
        this.duration = 8;
        // Kind 159 uses the taller sprite 387, while both cases share sprite2. The point effect is
        // created at the actor's current position with its facing and owner.
        if (kind == 159) {
            sprite = new Sprite(387, 24, 240);
            sprite2 = new Sprite(26, 40, 20);
        } else {
            sprite = new Sprite(24, 15, 240);
            sprite2 = new Sprite(26, 40, 20);
        }
        Renderer.createPointEffect((short) 59, 0, this.posX, this.posY, this.facing, this.owner);

    }

    private void spawnDualOrbs() {
        sprite = new Sprite(283, 22, 28);
        if (kind == 140) {
            sprite2 = new Sprite(78, 22, 28);
        } else {
            sprite2 = new Sprite(78, 22, 28,5);
        }
        // The actor itself is jittered first, and the two particles are then placed within spread
        // 3 of the moved position.
        this.posX += RandomUtil.spread(5);
        this.posY += RandomUtil.spread(5);
        Particle m = new Particle(this.posX + RandomUtil.spread(3), this.posY + RandomUtil.spread(3));
        // The two particles are told apart only by frame, 0 and 1.
        m.frame = 0;
        this.particles.add(m);
        Particle m2 = new Particle(this.posX + RandomUtil.spread(3), this.posY + RandomUtil.spread(3));
        m2.frame = 1;
        this.particles.add(m2);
        duration = RandomUtil.range(8, 20);
    }


    private void spawnVolley() {
        // Horizontal speed defaults to -10 and becomes 10 when facing is 2.
        velX = -10;
        if (facing == 2) {
            velX = 10;
        }
        sprite = new Sprite(322, 32, 60);
        layer = 1;
        duration = 12;
        for (int i = 0; i < 3; i++) {
            // The three particles stack at y offsets -15, 0 and +15. Each step also shifts x by 6
            // opposite to the facing direction.
            Particle m = new Particle(this.posX, this.posY - 15 + i * 15);
            if (facing == 2) {
                m.x -= i * 6;
            } else {
                m.x += i * 6;
            }
            m.life = 12;
            this.particles.add(m);
            // The effect starts 10 units ahead in the facing direction and spans 12 * velX, which
            // is 120 units. For example, facing 2 with m.x 50 runs from x 60 to 180 at m.y - 17.
            int effectX = m.x;
            if (facing == 2) {
                effectX += 10;
            } else {
                effectX -= 10;
            }
            Renderer.createEffect(
                    (short) 62,
                    0,
                    effectX,
                    m.y - 17,
                    effectX + 12 * velX,
                    m.y - 17,
                    facing,
                    this.owner
            );
        }
    }


    private void spawnRain() {
        sprite = new Sprite(307, 4, 5, 6);
        int num = 20;
        // Low-end devices halve the count from 20 to 10. phase2 records the number actually
        // created.
        if (Game.isLowEnd()) {
            num = 10;
        }
        phase2 = num;
        for (int i = 0; i < num; i++) {
            Particle m = new Particle();
            // Unlike the other spawners, x and y here are not added to posX/posY, so they hold
            // offsets.
            m.x = RandomUtil.spread(15);
            m.y = 10 - RandomUtil.nextInt(40);
            m.accel = 1 + RandomUtil.nextInt(3);
            m.vy = -4;
            m.frame = RandomUtil.nextInt(12);
            this.particles.add(m);
        }
    }

    private void spawnBigBoss() {
        sprite = new Sprite(302, 16, 16);
        sprite2 = new Sprite(192, 25, 25);
        sprite3 = new Sprite(303, 49, 25);
        duration = 40;
        // Position is scaled by 100, so the velocities below are in hundredths. For example, posX
        // 120 becomes 12000, and velX 100 to 300 moves 1 to 3 whole units per step.
        posX *= 100;
        posY *= 100;
        velX = RandomUtil.signedRange(100,300);
        velY = - RandomUtil.range(600,700);
        speed = 50;
    }

    private void spawnSmallBoss() {
        sprite = new Sprite(302, 16, 16);
        // Uses the same hundredths scale as spawnBigBoss, with a shorter life and a wider
        // horizontal velocity range.
        duration = RandomUtil.range(10,16);
        posX *= 100;
        posY *= 100;
        velX = RandomUtil.signedRange(200,500);
        velY = - RandomUtil.range(400,600);
        speed = 50;
    }

    private void initChase() {
        sprite = new Sprite(302, 16, 16);
        duration = 40;
        speed = 8;
        // Starts from the owner's upper body. style keeps the last decimal digit of variant, so
        // variant 13 gives style 3.
        posY = owner.y - owner.height/2 + 6;
        style = variant %10;
        owner.action =33;
        // Turns both this effect and its owner toward the target, and shifts the start 10 units
        // that way.
        if (target.x < owner.x) {
            facing =0;
            owner.facing =0;
            posX -=10;
        } else {
            facing = 2;
            owner.facing =2;
            posX +=10;
        }
        moveToward(target.x - posX, target.y - 10 - posY, null);
        // Keeps duration at least 1 after moveToward, so colorTable has a slot 0 to write.
        if( duration <=0 ) {
            duration =1;
        }
        colorTable = new int[duration];
        colorTable[0] =3;
        // Values rise by 3 up to index duration / 2, then fall by 3, with a floor of 0. For
        // example, duration 6 gives [3, 6, 9, 12, 9, 6].
        int len = duration /2;
        int i1 = 1;
        while( i1 < colorTable.length ) {
            if( i1 <= len ) {
                colorTable[i1] = colorTable[i1-1] + 3;
            }
            else {
                colorTable[i1] = colorTable[i1-1] - 3;
                if( colorTable[i1] < 0 ) {
                    colorTable[i1] = 0;
                }
            }
            i1++;
        }
    }
    private void spawnChainSegments() {
        sprite = new Sprite(274, 22, 74,3);
        layer = 1;
        duration = 7;
        Particle m = new Particle();
        m.x = posX;
        m.y = posY;
        // Facing 0 sends the segment left at 6. Variant 3 changes this to 8 and variant 4 to 4.
        if (facing == 0) {
            m.vx = -6;
        } else {
            m.vx = 6;
        }
        // Variants 1 and 2 shorten duration to their table length, 5 and 4. The other tables have
        // 7 entries, which matches the default duration of 7.
        if (variant == 1) {
            frameIds = new int[] { 3,4,4,4,3 };
            duration = frameIds.length;
        } else if (variant ==2 ) {
            frameIds = new int[] { 3,4,4,3 };
            duration = frameIds.length;
        } else if (variant == 3) {
            frameIds = new int[] { 0,4,2,6,2,4,0 };
            if (facing == 0) {
                m.vx = -8;
            } else {
                m.vx = 8;
            }
        } else if (variant == 4) {
            frameIds = new int[] { 3,10,5,11,5,10,3 };
            if (facing == 0) {
                m.vx = -4;
            } else {
                m.vx = 4;
            }
        } else {
            frameIds = new int[] { 0,1,2,2,2,1,0 };
        }
        // The particle lives exactly as many ticks as there are frame entries.
        m.life = frameIds.length;
        this.particles.add(m);
    }
    private void spawnRing() {
        duration = 25;
        speed =5;
        for (int i = 0; i < 16; i++) {
            Particle m = new Particle();
            // Positions are scaled by 1000 for fine-grained motion.
            m.x = posX *1000;
            m.y = posY *1000;
            // The angle argument steps by 22.5 with integer truncation: 0, 22, 45, 67 and so on up
            // to 337 for i = 15. vx is doubled against vy, which stretches the ring 2:1
            // horizontally.
            m.vx = 2* RandomUtil.cos(i*225/10)*speed;
            m.vy =1* RandomUtil.sin(i*225/10)*speed;
            m.phase = 0;
            this.particles.add(m);
        }
    }

    /**
     * Drops the static table that all instances share.
     */
    public static void clears() {
        Animation.frameTable2 = null;
    }

}
