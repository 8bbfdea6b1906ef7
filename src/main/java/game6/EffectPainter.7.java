/*
 * Builds particle effects: each private setup method picks sprites, spawn counts and motion for
 * one effect, usually keyed by the byte kind field or by kindId, and pushes new Particle objects
 * into the particles list. The setups read and often rewrite shared effect state (originX,
 * originY, spawnCount, variant, motion, drift, fall, scale), so whatever runs after a setup sees
 * the moved origin and chosen values. Several setups use fixed-point coordinates: the burst setups
 * multiply the origin by 100 and spawnRadial stores particle positions times 1000. Some setups act
 * on other objects as well, spawning further effects through renderer, aiming through aimAt or
 * aimShot, or turning the player. The static angleTable is shared by every instance and is
 * released by clears().
 */
package game6;

/**
 * Particle effects and the setups that spawn them.
 */
public final class EffectPainter extends Actor2 {

    /**
     * Selector read by most setups to choose a sprite set, count or side; populateMixed may
     * overwrite it with 0 in low detail mode.
     */
    private byte kind = 0;
    /**
     * Receives every particle a setup creates; spawnHomingShot adds the value returned by aimShot
     * here instead.
     */
    private ObjectList particles = new ObjectList();
    private ObjectList effects = new ObjectList();
    private int frameOffset = 0;
    private int gridIndex = 0;
    private int anchor;
    /**
     * Actor the effect aims at or sits beside; positionNearTarget, attackTarget and
     * spawnHomingShot check it for null before use.
     */
    private Actor target;
    private boolean active = true;
    /**
     * Frame index per step; initPattern sets spawnCount to its length and spawnShield sets the
     * particle's life to it.
     */
    private int[] frameSequence;
    private int[][] patterns;
    private long startTime;
    private int counter;
    /**
     * Per-step values built by initChaser, one entry per spawnCount step.
     */
    private int[] cells;
    /**
     * spawnRain stores its particle count here, 20 or 10 in low detail mode.
     */
    private int colorIndex = 0;
    private int[] frameTable;
    private int frame;
    /**
     * Static, so one table is shared by all instances until clears() sets it to null.
     */
    private static int[][] angleTable;
    private int[] palette;
    private int paletteIndex;
    private int count;
    private int limit;

    /**
     * Spawn count, sprite set and particle motion vary by effect type.
     */
    private void populateLevel()
    {
        this.spawnCount = RandomUtil.between(24, 40);

        // Defaults for any kindId other than 107, 110 and 115; each of those three branches
        // replaces some of them.
        mainSprite = new Sprite(139, 10, 10);
        int amount = RandomUtil.between(4, 8);
        this.spawnCount = RandomUtil.between(34, 60);

        // kindId 107 uses a taller sprite, 3 to 5 particles and a short 10 to 16 step lifetime.
        if (kindId == 107)
        {
            mainSprite = new Sprite(162, 10, 20);
            amount = RandomUtil.between(3, 5);
            this.spawnCount = RandomUtil.between(10, 16);
        } else if (kindId == 110)
        {
            mainSprite = new Sprite(227, 10, 10, 4);
            secondSprite = new Sprite(226, 13, 11, 3);
            this.spawnCount = RandomUtil.between(34, 60);
        } else if (kindId == 115)
        {
            // kindId 115 has the largest burst, 10 to 14 particles, and the longest spawnCount of
            // 104 to 130.
            amount = RandomUtil.between(10, 14);
            mainSprite = new Sprite(262, 20, 15);
            secondSprite = new Sprite(261, 61, 33);
            this.spawnCount = RandomUtil.between(104, 130);
        }

        // Each particle starts near the origin and takes spawnCount as its life, then the kindId
        // branches below adjust it.
        for (int i = 0; i < amount; i++) {
            Particle p;
            (p = new Particle()).x = originX + RandomUtil.spread(5);
            p.y = originY + RandomUtil.spread(7);
            p.frameIndex = RandomUtil.random(mainSprite.frameCount);
            p.size = RandomUtil.between(12, 16);
            p.phase = RandomUtil.random(2);

            // Vertical speed is a signed random value shifted by -6, so its range sits below zero
            // more than above it.
            p.velY = RandomUtil.signedBetween(2, 5) - 6;
            p.velX = RandomUtil.random(5);
            p.life = this.spawnCount;

            if (kindId == 110) {
                p.frameIndex = RandomUtil.random(4);
                p.life = this.spawnCount;
            } else if (kindId == 115) {
                // Kind 115 particles start 15 pixels higher, and the first one is pinned to frame
                // 3 while the rest draw from random(3).
                p.y -= 15;
                if (i == 0) p.frameIndex = 3;
                else p.frameIndex = (RandomUtil.random(3));

                p.size = RandomUtil.between(8, 12);
                // Life follows size, for example size 10 with a roll of 80 gives a life of 90.
                p.life = p.size + RandomUtil.between(70, 100);
                p.velX = 1 + RandomUtil.random(5);

                // rotation belongs to the effect, not the particle, so it is written once per 115
                // particle but holds the same -1.
                rotation = -1;
            } else if (kindId == 107) {
                p.phase = RandomUtil.random(2);
                p.velY = RandomUtil.signedBetween(2, 5);
                p.velX = RandomUtil.between(2, 5);
            }

            // Negating velX on even indices sends alternate particles the other way; with 5
            // particles, indices 0, 2 and 4 flip and 1 and 3 keep their sign.
            if (i % 2 == 0) p.velX = -p.velX;
            particles.add(p);
        }
    }

    /**
     * Sparkle burst; {@code kind} selects the sprite set and the particle count.
     */
    private void populateTier()
    {
        this.spawnCount = RandomUtil.between(10, 14);
        int amount = RandomUtil.between(5, 9);

        // kind 1 gives fewer, shorter-lived particles; kind 2 keeps the default counts with other
        // sprites; every other kind uses the else sprites.
        if (kind == 1)
        {
            amount = RandomUtil.between(3, 7);
            this.spawnCount = RandomUtil.between(6, 10);
            secondSprite = new Sprite(79, 25, 25);
            mainSprite = new Sprite(142, 10, 10);
        } else if (kind == 2)
        {
            secondSprite = new Sprite(87, 35, 35, 28, 28);
            mainSprite = new Sprite(214, 8, 8);
        } else
        {
            secondSprite = new Sprite(141, 50, 54, 36, 39);
            mainSprite = new Sprite(142, 10, 10);
        }

        for (int i = 0; i < amount; i++) {
            Particle p;
            (p = new Particle()).x = originX + RandomUtil.spread(20);
            p.y = originY + RandomUtil.spread(20);
            p.frameIndex = RandomUtil.random(mainSprite.frameCount);
            p.phase = RandomUtil.random(2);
            p.velY = RandomUtil.signedBetween(1, 4);
            p.velX = RandomUtil.between(1, 4);
            // Same alternate mirroring as populateLevel, so the burst spreads to both sides.
            if (i % 2 == 0) p.velX = -p.velX;
            particles.add(p);
        }
    }

    /**
     * Sprite set chosen by {@code kind}, with three particles around the origin.
     */
    private void populateMixed() {
        Particle p;
        int i;
        mainSprite = new Sprite(27, 24, 32);
        spawnCount = 10;

        // In low detail mode kinds 4 and up fall back to kind 0, and the field itself is
        // rewritten, so later readers of kind also see 0 with sprite 27 and spawnCount 10.
        if (game.isLowDetail() && this.kind >= 4) this.kind = 0;

        // Kinds 1, 11 and 12 share one sprite pair and the longer spawnCount of 14.
        if ((kind == 1) || (kind == 11) || (kind == 12)) {
            mainSprite = new Sprite(99, 32, 32);
            secondSprite = new Sprite(138, 62, 64, 47, 48);
            spawnCount = 14;
        } else if (this.kind == 2) {
            mainSprite = new Sprite(225, 24, 32);
        } else if (this.kind == 3) {
            mainSprite = new Sprite(85, 34, 34, 28, 28);
        } else if (this.kind >= 4 && this.kind <= 7) {
            // Kinds 4 to 7 map to variants 0 to 3 on sprite 273, so kind 6 gives variant 2; kind 8
            // leaves variant unchanged and kind 9 forces 2.
            variant = this.kind - 4;
            mainSprite = new Sprite(273, 24, 32, 3);
        } else if (this.kind == 8) {
            mainSprite = new Sprite(273, 24, 32, 3);
        } else if (this.kind == 9) {
            variant = 2;
            mainSprite = new Sprite(273, 24, 32, 3);
        } else if (this.kind == 10) {
            mainSprite = new Sprite(99, 32, 32);
        }

        // Three particles are placed whatever the kind; no velocity is set here.
        for (i = 0; i < 3; i++) {
            p = new Particle(originX + RandomUtil.spread(15), originY + RandomUtil.spread(15));
            particles.add(p);
        }
    }

    /**
     * Ten particles scattered around the origin.
     */
    private void populateShooters() {
        mainSprite = new Sprite(113, 25, 25);
        secondSprite = new Sprite(52, 5, 5);
        spawnCount = 16;
        // motion 2 is also the value used by spawnSwarm, spawnFormation and spawnGroup.
        motion = 2;

        for (int i = 0; i < 10; i++) {
            Particle p;
            (p = new Particle(originX + RandomUtil.spread(3), originY + RandomUtil.spread(3))).velX = RandomUtil.spread(5);
            p.velY = -5 + RandomUtil.spread(5);
            p.rotation = RandomUtil.random(4);
            particles.add(p);
        }
    }

    /**
     * Aims at the target point and takes the matching direction as the variant.
     */
    private void aimAtPlayer() {
        mainSprite = new Sprite(112, 20, 14);

        scale = 12;
        // Offsets run from origin to target point, for example a target 30 right and 40 below
        // gives dx 30 and dy 40.
        int dx = targetX - originX,
                dy = targetY - originY;
        aimAt(dx, dy, null);

        // The same dx and dy passed to aimAt are turned into an angle and then a direction index
        // stored as the variant.
        variant = directionOf(RandomUtil.angleOf(dx, dy));
    }

    /**
     * Thirty particles scattered around the origin; {@code kind} selects the main sprite.
     */
    private void spawnSwarm() {
        // kind 1 takes the larger main sprite; any other kind takes sprite 108.
        if (kind == 1) mainSprite = new Sprite(107, 50, 54, 38, 41);
        else mainSprite = new Sprite(108, 38, 38, 32, 32);
        secondSprite = new Sprite(110, 5, 5);
        thirdSprite = new Sprite(109, 9, 9);

        spawnCount = 30;
        motion = 2;

        for (int i = 0; i < 30; i++) {
            Particle p;
            (p = new Particle(originX + RandomUtil.spread(3), originY + RandomUtil.spread(3))).velX = RandomUtil.spread(5);
            p.velY = -5 + RandomUtil.spread(5);
            p.rotation = RandomUtil.random(4);

            // variant is not set in this method, so its earlier value decides: 1 draws frames from
            // secondSprite, anything else from random(2 + kind), for example random(3) when kind
            // is 1.
            if (variant == 1) p.frameIndex = RandomUtil.random(secondSprite.frameCount);
            else p.frameIndex = RandomUtil.random(2 + this.kind);

            particles.add(p);
        }
    }

    /**
     * Thirty particles with one of two sprite sets, fixed by {@code kind} or random.
     */
    private void spawnFormation() {
        // kind 1 forces variant 1, kind 2 forces variant 0, any other kind picks one of the two at
        // random.
        if (kind == 1) {
            variant = 1;
        } else {
            if (kind == 2) {
                variant = 0;
            } else {
                variant = RandomUtil.random(2);
            }
        }

        if (variant == 0)
        {
            mainSprite = new Sprite(108, 38, 38, 32, 32);
            secondSprite = new Sprite(110, 5, 5);
            thirdSprite = new Sprite(109, 9, 9);
        } else {
            mainSprite = new Sprite(113, 25, 25);
            secondSprite = new Sprite(221, 5, 5, 4);
            thirdSprite = new Sprite(220, 9, 9, 4);
        }

        spawnCount = 30;
        motion = 2;

        for (int i = 0; i < 30; i++) {
            Particle p;
            (p = new Particle(originX + RandomUtil.spread(3), originY + RandomUtil.spread(3))).velX = RandomUtil.spread(6);
            p.velY = -7 + RandomUtil.spread(5);
            p.rotation = RandomUtil.random(4);

            if (variant == 1) // random sizes for the second set
            {
                // Only the second set gets a random size; the first set keeps the Particle
                // default.
                p.size = RandomUtil.random(9);
            }

            p.frameIndex = RandomUtil.random(3);
            particles.add(p);
        }
    }

    /**
     * Thirty particles with one of three sprite sets, fixed by {@code kind} or random.
     */
    private void spawnGroup() {
        // Any nonzero kind is used as the variant directly, so kind 3 or higher lands in the else
        // branch alongside a random 0.
        if (kind != 0) variant = kind;
        else variant = RandomUtil.random(3);

        if (variant == 1) {
            mainSprite = new Sprite(19, 5);
            secondSprite = new Sprite(110, 5, 5);
            thirdSprite = new Sprite(109, 9, 9);
        } else if (variant == 2) {
            mainSprite = new Sprite(50, 3);
            secondSprite = new Sprite(109, 9, 9);
            thirdSprite = new Sprite(220, 9, 9, 4);
        } else {
            mainSprite = new Sprite(113, 25, 25);
            secondSprite = new Sprite(221, 5, 5, 4);
            thirdSprite = new Sprite(51, 9, 9);
        }

        spawnCount = 30;
        motion = 2;

        for (int i = 0; i < 30; i++) {
            Particle p;
            (p = new Particle(originX + RandomUtil.spread(3), originY + RandomUtil.spread(3))).velX = RandomUtil.spread(6);
            p.velY = -7 + RandomUtil.spread(5);
            p.rotation = RandomUtil.random(4);

            if (variant == 1) // random sizes for the first set
            {
                p.size = RandomUtil.random(9);
            }

            p.frameIndex = RandomUtil.random(3);
            particles.add(p);
        }
    }

    /**
     * A single randomly chosen sprite.
     */
    private void spawnSingle() {
        // Creates no particles; only the main sprite and a 10-step spawnCount depend on the random
        // variant.
        variant = RandomUtil.random(3);
        if (variant == 0) mainSprite = new Sprite(108, 5);
        else if (variant == 1) mainSprite = new Sprite(50, 3);
        else mainSprite = new Sprite(113, 5);
        spawnCount = 10;
    }

    /**
     * Two particles moving apart, four when {@code kind} is 1.
     */
    private void spawnPair() {
        mainSprite = new Sprite(78, 22, 28);
        // One shared speed keeps each pair mirrored, for example speed 2 gives (2, -3) and (-2,
        // 3).
        int speed = RandomUtil.signedBetween(1, 4);

        Particle p;
        (p = new Particle(originX, originY)).velX = speed;
        p.velY = -3;
        p.life = RandomUtil.between(7, 12);
        particles.add(p);

        (p = new Particle(originX, originY)).velX = -speed;
        p.velY = 3;
        p.life = RandomUtil.between(7, 12);
        particles.add(p);

        // kind 1 adds the crossing pair, here (-2, -3) and (2, 3) for speed 2, with a longer 10 to
        // 14 step life, making an X.
        if (kind == 1) {
            (p = new Particle(originX, originY)).velX = -speed;
            p.velY = -3;
            p.life = RandomUtil.between(10, 14);
            particles.add(p);

            (p = new Particle(originX, originY)).velX = speed;
            p.velY = 3;
            p.life = RandomUtil.between(10, 14);
            particles.add(p);
        }
    }

    /**
     * A few particles thrown upward; skipped in low detail mode.
     */
    private void spawnLine() {
        // In low detail mode the effect ends before any sprite or particle is set up.
        if (game.isLowDetail()) {
            markDone();
            return;
        }

        if (kind == 2) mainSprite = new Sprite(110, 5, 5);
        else if (kind == 1) mainSprite = new Sprite(52, 5, 5);
        else mainSprite = new Sprite(54, 5, 5);

        // Local count hides the count field, which stays unchanged.
        int count = RandomUtil.between(4, 7);

        for (int i = 0; i < count; i++) {
            Particle p;
            (p = new Particle(originX + RandomUtil.spread(5), originY + RandomUtil.spread(5))).velX = RandomUtil.signedBetween(1, 5);
            p.velY = -7 + RandomUtil.between(1, 4);
            p.life = RandomUtil.between(10, 14);
            p.frameIndex = RandomUtil.random(mainSprite.frameCount);

            particles.add(p);
        }
    }

    /**
     * One particle falling from 150 pixels above the origin.
     */
    private void spawnFalling() {
        spawnCount = 15;
        mainSprite = new Sprite(66, 15, 55, 1);
        secondSprite = new Sprite(67, 3, 25, 1);
        // The origin itself moves 150 pixels up, so the particle and any later use of originY
        // start from there.
        originY -= 150;
        fall = 30;

        Particle p;
        (p = new Particle(originX, originY)).velY = fall;
        p.phase = 1;
        p.frameIndex = 0;
        p.life = 10;
        particles.add(p);
    }

    /**
     * Ten particles rising around the origin.
     */
    private void spawnScatter() {
        spawnCount = 15;
        mainSprite = new Sprite(66, 15, 55, 1);
        secondSprite = new Sprite(67, 3, 25, 1);

        for (int i = 0; i < 10; i++) {
            Particle p;
            (p = new Particle(originX + RandomUtil.spread(20), originY - RandomUtil.random(30) + 10)).velY = -2 - RandomUtil.random(4);
            p.phase = 0;
            p.frameIndex = RandomUtil.random(secondSprite.frameCount);
            p.life = RandomUtil.between(12, 20);
            particles.add(p);
        }
    }

    /**
     * Four particles, alternating left and right.
     */
    private void spawnBurst() {
        mainSprite = new Sprite(199, 30, 16);
        spawnCount = 10;

        for (int i = 0; i < 4; i++) {
            Particle p;
            (p = new Particle()).x = originX + RandomUtil.spread(10);
            p.y = originY + RandomUtil.spread(5);
            // (i % 2 << 2) is 0 for even and 4 for odd indices, so the base speed alternates
            // between -2 and +2 before the random spread.
            p.velX = -2 + (i % 2 << 2) + RandomUtil.spread(2);
            p.velY = -1 + RandomUtil.spread(3);
            p.frameIndex = RandomUtil.random(2);
            p.life = RandomUtil.between(6, 10);

            particles.add(p);
        }
    }

    /**
     * Three particles starting above the top edge, with a long lifetime.
     */
    private void spawnStripe() {
        // Records game.counter when the effect starts, alongside the 1000-step lifetime.
        savedValue = game.counter;
        mainSprite = new Sprite(179, 54, 25);
        secondSprite = new Sprite(121, 32, 32);
        lifetime = 1000;

        for (int i = 0; i < 3; i++) {
            Particle p;
            (p = new Particle()).y = -RandomUtil.random(30);
            p.velY = RandomUtil.signedBetween(3, 8);
            p.frameIndex = 3 + RandomUtil.random(3);
            particles.add(p);
        }
    }

    /**
     * 25 to 40 particles drifting outward.
     */
    private void spawnStars() {
        mainSprite = new Sprite(51, 9, 9);
        secondSprite = new Sprite(52, 5, 5);

        int count = RandomUtil.between(25, 40);

        for (int i = 0; i < count; i++) {
            Particle p;
            (p = new Particle(originX + RandomUtil.spread(6), originY + RandomUtil.spread(6))).life = RandomUtil.between(20, 30);
            p.velX = RandomUtil.signedBetween(1, 6);
            p.velY = RandomUtil.signedBetween(1, 6);
            p.frameIndex = RandomUtil.random(3);

            particles.add(p);
        }

    }

    /**
     * Eight to twelve particles thrown up, alternating left and right.
     */
    private void spawnWave() {
        this.spawnCount = RandomUtil.between(12, 18);
        secondSprite = new Sprite(220, 9, 9, 4);
        mainSprite = new Sprite(221, 5, 5, 4);

        int count = RandomUtil.between(8, 12);

        for (int i = 0; i < count; i++) {
            Particle p;
            (p = new Particle()).x = originX + RandomUtil.spread(3);
            p.y = originY + RandomUtil.spread(5);
            p.frameIndex = RandomUtil.random(4);
            p.phase = RandomUtil.random(3);
            // Vertical speed is a signed random value shifted by -5, and even indices are mirrored
            // horizontally.
            p.velY = RandomUtil.signedBetween(1, 4) - 5;
            p.velX = RandomUtil.random(6);
            if (i % 2 == 0) p.velX = -p.velX;
            particles.add(p);
        }
    }

    /**
     * Particles rising from a fixed point near the top, left or right of the screen center.
     */
    private void spawnSide()
    {
        // kind 0 sets the origin 60 pixels left of center, any other kind 100 right; with a
        // 320-pixel screen that is 100 or 260.
        if ((kind == 0)) {
            originX = Screen.width / 2 - 60;
        } else {
            originX = Screen.width / 2 + 100;
        }

        originY = 40;
        this.spawnCount = RandomUtil.between(16, 22);

        mainSprite = new Sprite(139, 10, 10);

        int count = RandomUtil.between(5, 9);

        for (int i = 0; i < count; i++) {
            Particle p;
            (p = new Particle()).x = originX + RandomUtil.spread(5);
            p.y = originY + RandomUtil.spread(7);
            p.frameIndex = RandomUtil.random(mainSprite.frameCount);
            p.phase = RandomUtil.random(2);
            // Vertical speed is always negative, between 6 and 9 in size.
            p.velY = -RandomUtil.between(6, 9);
            p.velX = RandomUtil.between(1, 4);

            if (i % 2 == 0) p.velX = -p.velX;
            particles.add(p);
        }
    }

    /**
     * Six particles rising from a fixed point near the top of the screen.
     */
    private void spawnFlyers()
    {
        // Same fixed origin as spawnSide: kind 0 left of center, any other kind right, 40 pixels
        // down.
        if ((kind == 0)) {
            originX = Screen.width / 2 - 60;
        } else {
            originX = Screen.width / 2 + 100;
        }
        originY = 40;

        mainSprite = new Sprite(204, 7, 7);
        spawnCount = 12;

        for (int i = 0; i < 6; i++) {
            Particle p;
            (p = new Particle(originX + RandomUtil.spread(30), originY + RandomUtil.spread(10))).life = RandomUtil.between(8, 11);
            p.velY = -RandomUtil.between(5, 7);

            particles.add(p);
        }

    }

    /**
     * Frame sequence of twenty steps; the effect lasts one step per frame.
     */
    private void initPattern()
    {
        mainSprite = new Sprite(210, 63, 75, 44, 52);

        // Twenty steps ramp from frame 0 to 2, hold 2 for ten steps, then ramp back.
        frameSequence = new int[]
                {
                        0, 0, 1, 1, 1, 2, 2, 2, 2, 2,
                        2, 2, 2, 2, 2, 1, 1, 0, 0, 0
                };

        spawnCount = frameSequence.length;
    }

    /**
     * Places the effect beside the target's upper body, side chosen by {@code kind}.
     */
    private void positionNearTarget()
    {
        mainSprite = new Sprite(207, 14, 14);
        secondSprite = new Sprite(78, 22, 28);
        spawnCount = 30;

        // Without a target the origin is left as it was.
        if (target != null) {
            if (kind == 0) originX = target.posX + 6;
            else originX = target.posX - 6;

            // Sits 14 pixels below the target's mid-height, for example posY 200 and hitboxHeight
            // 40 give 194.
            originY = target.posY - target.hitboxHeight / 2 + 14;
        }
    }

    /**
     * Four particles rising around the origin.
     */
    private void spawnMinions()
    {
        mainSprite = new Sprite(204, 7, 7);
        spawnCount = 12;

        for (int i = 0; i < 4; i++) {
            Particle p;
            (p = new Particle(originX + RandomUtil.spread(20), originY + RandomUtil.spread(10))).life = RandomUtil.between(8, 11);
            p.velY = -RandomUtil.between(5, 7);

            particles.add(p);
        }
    }

    /**
     * Aims the effect at the target.
     */
    private void attackTarget()
    {
        // scale is set before the null check, so it stays 18 even when the effect ends.
        scale = 18;
        // Without a target the effect ends, as in the neighbouring methods.
        if (target == null) {
            done = true;
            return;
        }
        aimAt(target.posX - originX, target.posY - originY, null);

        mainSprite = new Sprite(10, 40, 47);
        secondSprite = new Sprite(183, 20, 54);
    }

    /**
     * Shot aimed at the target's upper body; without a target the effect ends.
     */
    private void spawnHomingShot()
    {
        if (target != null) {
            // The origin is raised 25 pixels before aiming, so the shot starts above the spawn
            // point.
            originY -= 25;
            scale = 16;

            mainSprite = new Sprite(188, 9, 16);
            Bullet shot = new Bullet();

            // Vertical offset measures from the target's mid-height to the origin adjusted by the
            // target's jumpHeight.
            Bullet aimed = aimShot(target.posX - originX,
                    target.posY - target.hitboxHeight / 2 - (originY - target.jumpHeight),
                    shot, originX, originY,
                    target.posX, target.posY - target.hitboxHeight / 2);

            particles.add(aimed);
        } else done = true;
    }

    /**
     * Sets the sprites by effect type and spawns effect 59 at the origin.
     */
    private void spawnAttack() {
        spawnCount = 8;
        // kindId 159 uses sprite 387 for the main set; every other kindId uses sprite 24 with the
        // same second sprite.
        if (kindId == 159)
        {
            mainSprite = new Sprite(387, 24, 240);
            secondSprite = new Sprite(26, 40, 20);
        } else
        {
            mainSprite = new Sprite(24, 15, 240);
            secondSprite = new Sprite(26, 40, 20);
        }

        // Spawns effect 59 at the same origin with this effect's direction and player.
        renderer.spawnEffect((short) 59, 0, originX, originY, direction, player);
    }

    /**
     * Two particles near a slightly shifted origin.
     */
    private void spawnPickups() {
        mainSprite = new Sprite(283, 22, 28);

        if (kindId == 140)
        {
            secondSprite = new Sprite(78, 22, 28);
        } else
        {
            secondSprite = new Sprite(78, 22, 28, 5);
        }

        // The origin is shifted once, then each particle is scattered again around the shifted
        // point.
        originX += RandomUtil.spread(5);
        originY += RandomUtil.spread(5);

        for (int i = 0; i < 2; i++) {
            Particle p;
            (p = new Particle(originX + RandomUtil.spread(3), originY + RandomUtil.spread(3))).frameIndex = i;
            particles.add(p);
        }

        spawnCount = RandomUtil.between(8, 20);
    }

    /**
     * Three rows 15 pixels apart, each also spawning effect 62 in the facing direction.
     */
    private void spawnRowShots()
    {
        // drift points left by default and right when direction is 2.
        drift = -10;
        if (direction == 2) drift = 10;

        mainSprite = new Sprite(322, 32, 60);
        motion = 1;

        spawnCount = 12;

        for (int i = 0; i < 3; i++) {
            // Rows sit at originY - 15, originY and originY + 15, each moved 6 more pixels against
            // the facing side, so row 2 facing direction 2 sits at originX - 12.
            final Particle p = new Particle(originX, originY - 15 + i * 15);
            if (direction == 2) p.x -= i * 6;
            else p.x += i * 6;
            p.life = 12;
            particles.add(p);

            int x = p.x;
            // Each extra effect starts 10 pixels past the row toward the facing side and heads 12
            // * drift, 120 pixels, along the same height 17 above the row.
            if (direction == 2) x += 10;
            else x -= 10;

            renderer.spawnEffectToward((short) 62, 0, x, p.y - 17,
                    x + 12 * drift, p.y - 17, direction, player);
        }
    }

    /**
     * Twenty falling particles, ten in low detail mode.
     */
    private void spawnRain() {
        mainSprite = new Sprite(307, 4, 5, 6);

        int count = 20;
        if (game.isLowDetail()) count = 10;
        colorIndex = count;

        for (int i = 0; i < count; i++) {
            Particle p;
            (p = new Particle()).x = RandomUtil.spread(15);
            p.y = 10 - RandomUtil.random(40);
            p.phase = 1 + RandomUtil.random(3);
            p.velY = -4;
            // Frames are drawn from random(12), and every drop shares the fixed vertical speed of
            // -4.
            p.frameIndex = RandomUtil.random(12);

            particles.add(p);
        }
    }

    /**
     * Thrown upward; position and speed are kept scaled by 100.
     */
    private void spawnBigBurst() {

        mainSprite = new Sprite(302, 16, 16);
        secondSprite = new Sprite(192, 25, 25);
        thirdSprite = new Sprite(303, 49, 25);
        spawnCount = 40;

        // From here the origin is in hundredths of a pixel, so drift and fall use the same units;
        // a drift of 250 is 2.5 pixels.
        originX *= 100;
        originY *= 100;

        drift = RandomUtil.signedBetween(100, 300);
        // fall is always negative, 6 to 7 pixels in these units.
        fall = -RandomUtil.between(600, 700);
        scale = 50;
    }

    /**
     * Same hundredths-of-a-pixel setup as spawnBigBurst, but with one sprite, a shorter 10 to 16
     * step life, a wider drift of 200 to 500 and a weaker fall of 400 to 600.
     */
    private void spawnSmallBurst() {

        mainSprite = new Sprite(302, 16, 16);
        spawnCount = RandomUtil.between(10, 16);

        originX *= 100;
        originY *= 100;

        drift = RandomUtil.signedBetween(200, 500);
        fall = -RandomUtil.between(400, 600);
        scale = 50;
    }

    /**
     * Aims from the player toward the target, turns the player that way and
     * builds the per-step cell table.
     */
    private void initChaser()
    {
        mainSprite = new Sprite(302, 16, 16);
        spawnCount = 40;

        scale = 8;
        // Starts 6 pixels below the player's mid-height.
        originY = player.posY - player.hitboxHeight / 2 + 6;

        // Only the last decimal digit of kind picks the variant, for example kind 13 gives variant
        // 3.
        this.variant = kind % 10;

        player.currentFrame = 33;

        // The effect and the player face the target; equal x positions fall to direction 2, and
        // the origin moves 10 pixels toward that side.
        if (target.posX < player.posX) {
            direction = 0;
            player.moveDirection = 0;

            originX -= 10;
        } else {
            direction = 2;
            player.moveDirection = 2;

            originX += 10;
        }

        // Aims at a point 10 pixels above the target's posY.
        aimAt(target.posX - originX,
                target.posY - 10 - originY, null);

        // Keeps the array at least one entry long so cells[0] below is always valid.
        if (spawnCount <= 0) spawnCount = 1; // at least one cell

        this.cells = new int[spawnCount];

        // rises by 3 up to the middle, then falls by 3 but not below 0
        cells[0] = 3;
        // With spawnCount 40, k is 20: cells rise 3, 6, ... up to 63 at index 20, then fall by 3
        // to 6 at index 39.
        int k = spawnCount / 2;

        for (int i = 1; i < cells.length; i++) {
            if (i <= k) {
                cells[i] = cells[i - 1] + 3;
            } else {
                int next = cells[i - 1] - 3;
                if (next < 0) next = 0;
                cells[i] = next;
            }
        }
    }

    /**
     * One particle moving in the facing direction; {@code kind} selects the frame sequence and speed.
     */
    private void spawnShield()
    {
        mainSprite = new Sprite(274, 22, 74, 3);

        motion = 1;

        spawnCount = 7;
        Particle p;
        (p = new Particle()).x = originX;
        p.y = originY;
        // Direction 0 moves left; any other direction moves right.
        if (direction == 0) p.velX = -6;
        else p.velX = 6;

        // Kinds 1 and 2 shorten spawnCount to match their 5 and 4 entries; kinds 3 and 4 keep 7
        // steps but move at 8 or 4 instead of 6.
        if (kind == 1)
        {
            frameSequence = new int[]
                    {
                            3, 4, 4, 4, 3
                   };
            spawnCount = 5;
        } else if (kind == 2)
        {
            frameSequence = new int[]
                    {
                            3, 4, 4, 3
                   };
            spawnCount = 4;
        } else if (kind == 3)
        {
            frameSequence = new int[]
                    {
                            0, 4, 2, 6, 2, 4, 0
                   };
            if (direction == 0) p.velX = -8;
            else p.velX = 8;
        } else if (kind == 4)
        {
            frameSequence = new int[] {3, 10, 5, 11, 5, 10, 3};
            if (direction == 0) p.velX = -4;
            else p.velX = 4;
        } else
        {
            frameSequence = new int[]
                    {
                            0, 1, 2, 2, 2, 1, 0
                   };
        }

        // The particle lives exactly one step per sequence entry.
        p.life = frameSequence.length;

        particles.add(p);
    }

    /**
     * Sixteen particles spreading out in a ring; positions are kept scaled by 1000.
     */
    private void spawnRadial()
    {
        spawnCount = 25;
        scale = 5;

        for (int i = 0; i < 16; i++) {
            Particle p;
            (p = new Particle()).x = originX * 1000;
            p.y = originY * 1000;

            // i * 22.5 degrees, horizontal speed doubled
            p.velX = 2 * RandomUtil.cos(i * 225 / 10) * scale;
            p.velY = 1 * RandomUtil.sin(i * 225 / 10) * scale;

            p.rotation = 0;
            particles.add(p);
        }
    }

    /**
     * Releases the static table.
     */
    public static void clears() {
        // Static, so this clears the table for every instance at once.
        angleTable = null;
    }
}
