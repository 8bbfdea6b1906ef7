/*
 * Builds and animates a buff effect chosen by a numeric id. The constructor picks the sprite
 * sheets, frame timing, offsets and a starting particle set for that id. update moves particles
 * and per-id counters forward each tick, and sets finished once the duration given to start has
 * passed. draw and drawBack render the front and back layers at a given position. Each of these
 * methods switches on the same id, so an id only has behaviour in the methods that have a case for
 * it. The particle ids share one particles list, which the constructor fills and update recycles,
 * removes from or adds to.
 */
package game3;

public final class BuffEffect {

    public short effectId;
    public short spriteStep;
    /**
     * Starts at 0 and is set to -1 by several ids in the constructor. For id 2017, update flips it
     * between 0 and -1.
     */
    public byte phase;
    public int duration;
    private int yOffset;
    /**
     * Colour given to setColor for ids 1019-1023. The constructor chooses it per id.
     */
    private int fillColor;
    /**
     * Counts update calls for ids 2028, 2032 and 2054, and drives when their particles are
     * spawned.
     */
    private int tick;
    /**
     * Number of particles the constructor created for ids 1010-1023. In update, particles below
     * this index are recycled and any at or above it are removed.
     */
    private int maxParticles = 0;
    /**
     * Game.clock value recorded by start. update measures elapsed time from it.
     */
    private long startTime;
    /**
     * Number of frameCounter ticks each animation frame is held. The constructor sets 6 unless the
     * id overrides it.
     */
    private byte frameDivisor = 1;
    private SpriteSheet sprite;
    private SpriteSheet secondSprite;
    private SpriteSheet[] sprites;
    public boolean finished = false;
    public boolean looping = false;
    public ObjectList attrBuffer = new ObjectList("MainBuff.vecInfoAtt");
    /**
     * Live particles for the particle-based ids. The draw methods add their x and y to the draw
     * position, except for id 2054, whose coordinates are absolute.
     */
    private ObjectList particles = new ObjectList("MainBuff.vecEffBuff");
    public short speedX;
    public short originX;
    public short originY;
    /**
     * Order in which frames (or, for 2053, sprite sheets) are shown. It is indexed by frameCounter
     * divided by frameDivisor, modulo its length.
     */
    private int[] frameSequence;
    /**
     * Last draw position for id 2054. Sparks spawn around it, and update shifts lastX by
     * driftSpeed.
     */
    private int lastX;
    private int lastY;
    /**
     * Horizontal step for id 2054. It is 0 until tick 8 and -25 from then on.
     */
    private int driftSpeed;

    public BuffEffect(short buffId) {
        effectId = buffId;
        phase = 0;
        frameDivisor = 6;

        int particleCount;
        Particle particle;
        // Unknown ids return here and keep only the defaults. Id 1002 has no body, so it falls out
        // of the switch into the shared spark setup below.
        switch (effectId) {
            default:
                return;

            case 1003:
                sprite = new SpriteSheet(90, 26, 19);
                return;

            case 2042:
                sprite = new SpriteSheet(250, 57, 57);
                frameDivisor = 4;
                // Frames 0,1,2,1 make a ping-pong loop that plays the middle frame twice per
                // cycle.
                int[] frames = new int[4];
                frames[1] = 1;
                frames[2] = 2;
                frames[3] = 1;
                frameSequence = frames;
                yOffset = 10;
                return;

            case 2035:
                sprite = new SpriteSheet(308, 43, 30);
                frameDivisor = 2;
                phase = -1;
                return;

            case 2053:
                // Six separate sheets are shown one after another. Frame 0 of the current sheet is
                // drawn in front and frame 1 behind.
                SpriteSheet[] spriteSet = new SpriteSheet[6];
                spriteSet[0] = new SpriteSheet(360, 32, 40);
                spriteSet[1] = new SpriteSheet(361, 32, 40);
                spriteSet[2] = new SpriteSheet(362, 32, 40);
                spriteSet[3] = new SpriteSheet(363, 32, 40);
                spriteSet[4] = new SpriteSheet(364, 32, 40);
                spriteSet[5] = new SpriteSheet(365, 32, 40);
                sprites = spriteSet;
                frameDivisor = 2;
                phase = -1;
                frames = new int[6];
                frames[1] = 1;
                frames[2] = 2;
                frames[3] = 3;
                frames[4] = 4;
                frames[5] = 5;
                frameSequence = frames;
                return;

            case 2032:
                sprite = new SpriteSheet(248, 40, 15);
                phase = -1;
                return;

            case 2028:
                sprite = new SpriteSheet(249, 42, 19);
                phase = -1;
                return;

            // Ids 2018, 2019 and 2020 share one sheet. draw gives each id its own third of a
            // 24-tick cycle and its own pair of frames.
            case 2020:
                phase = -1;
                frameDivisor = 3;
                sprite = new SpriteSheet(203, 33, 24);
                return;

            case 2019:
                phase = -1;
                frameDivisor = 3;
                sprite = new SpriteSheet(203, 33, 24);
                return;

            case 2018:
                phase = -1;
                frameDivisor = 3;
                sprite = new SpriteSheet(203, 33, 24);
                return;

            case 2017:
                frameDivisor = 2;
                yOffset = 5;
                sprite = new SpriteSheet(180, 32, 63);
                return;

            case 1014:
            case 1013:
            case 1012:
            case 1011:
            case 1010:
                sprite = new SpriteSheet(176, 3, 25, 1);
                particleCount = 16;
                // Reduced effects halve the particle count here and in the other particle cases.
                if (Game.isReducedEffects()) {
                    particleCount = 8;
                }
                maxParticles = particleCount;
                // Each particle gets a random start from resetParticle, then a constant upward dy
                // of -5. update recycles it once y reaches -90.
                for (int i2 = 0; i2 < particleCount; i2++) {
                    particle = new Particle();
                    resetParticle(particle);
                    particle.dy = -5;
                    particles.add(particle);
                }
                return;

            // Particles here are plain filled squares. kind holds the side length, which is 1 plus
            // RandomUtil.randomInt(3).
            case 1023:
            case 1022:
            case 1021:
            case 1020:
            case 1019:
                if (effectId == 1019) {
                    fillColor = -7886265;
                } else if (effectId == 1020) {
                    fillColor = -4816733;
                } else if (effectId == 1021) {
                    fillColor = -1992897;
                } else if (effectId == 1022) {
                    fillColor = -9466447;
                } else if (effectId == 1023) {
                    fillColor = -4970203;
                }
                particleCount = 16;
                if (Game.isReducedEffects()) {
                    particleCount = 8;
                }
                maxParticles = particleCount;
                for (int i2 = 0; i2 < particleCount; i2++) {
                    particle = new Particle();
                    particle.x = RandomUtil.randomOffset(15);
                    particle.y = 10 - RandomUtil.randomInt(40);
                    particle.kind = 1 + RandomUtil.randomInt(3);
                    particle.dy = -4;
                    particles.add(particle);
                }
                return;

            // Builds eight columns of particles. Even indices start at y 0 and move up, odd
            // indices start at y -50 and move down. The first eight and the second eight use the
            // same column pattern.
            case 2008:
                sprite = new SpriteSheet(105, 5, 5);
                particleCount = 16;
                if (Game.isReducedEffects()) {
                    particleCount = 8;
                }
                for (int i2 = 0; i2 < particleCount; i2++) {
                    particle = new Particle();
                    int idx = i2;
                    particle.frame = RandomUtil.randomInt(4);
                    // Column x for index i is -16 plus 8 times ((i % 8 + 1) / 2). Indices 0..7
                    // give -16, -8, -8, 0, 0, 8, 8, 16.
                    particle.x = -16 + ((idx % 8 + 1) / 2 << 3);
                    particle.y = 0;
                    if (idx % 2 == 1) {
                        particle.y = -50;
                    }
                    particle.startX = particle.x;
                    particle.startY = particle.y;
                    particle.dx = 0;
                    if (idx % 2 == 1) {
                        particle.dy = 3;
                    } else {
                        particle.dy = -3;
                    }
                    particle.lifetime = 20;
                    // The second set starts halfway along its path, with age 10 and y -25. startY
                    // still holds 0 or -50, so after its first reset it follows the same path as
                    // the first set.
                    if (i2 >= 8) {
                        particle.y = -25;
                        particle.age = particle.lifetime / 2;
                    }
                    particles.add(particle);
                }
                return;

            case 2010:
                sprite = new SpriteSheet(105, 5, 5);
                secondSprite = new SpriteSheet(110, 5, 5);
                particleCount = 16;
                if (Game.isReducedEffects()) {
                    particleCount = 8;
                }
                for (int i2 = 0; i2 < particleCount; i2++) {
                    particle = new Particle();
                    int idx = i2;
                    // Here the column comes from (i / 2 + 1) / 2, so an even and an odd particle
                    // share each column. Indices 0..7 give -16, -16, -8, -8, -8, -8, 0, 0.
                    particle.x = -16 + ((idx / 2 + 1) / 2 << 3);
                    particle.y = 0;
                    // Odd particles use the second sheet (kind 1) and fall from y -50. Even ones
                    // use the first sheet and rise from y 0. Both cover their path in 10 ticks.
                    if (idx % 2 == 1) {
                        particle.kind = 1;
                        particle.y = -50;
                        particle.frame = RandomUtil.randomInt(secondSprite.frameCount);
                    } else {
                        particle.kind = 0;
                        particle.frame = RandomUtil.randomInt(sprite.frameCount);
                    }
                    particle.startX = particle.x;
                    particle.startY = particle.y;
                    particle.dx = 0;
                    if (idx % 2 == 1) {
                        particle.dy = 5;
                    } else {
                        particle.dy = -5;
                    }
                    particle.lifetime = 10;
                    particles.add(particle);
                }
                return;

            case 2054:
                sprite = new SpriteSheet(ResourceLoader.load("/eff/n2.png"), 66, 15, 55, 1);
                secondSprite = new SpriteSheet(ResourceLoader.load("/eff/n3.png"), 67, 3, 25, 1);
                // lastX and lastY are still 0 here, so the first sparks are placed around the
                // origin, not the drawn target.
                spawnSparks();
                return;

            case 2057:
                return;

            case 1002:
        }

        // Shared by id 1002 through the fall-through above. It creates 12 particles (6 when
        // reduced) at random offsets that rise at a random speed and last a random lifetime.
        // update returns each one to its start point when its life runs out.
        sprite = new SpriteSheet(110, 5, 5);
        particleCount = 12;
        if (Game.isReducedEffects()) {
            particleCount = 6;
        }
        for (int i2 = 0; i2 < particleCount; i2++) {
            particle = new Particle(RandomUtil.randomOffset(22), 8 - RandomUtil.randomInt(18));
            particle.frame = RandomUtil.randomInt(sprite.frameCount);
            particle.startX = particle.x;
            particle.startY = particle.y;
            particle.dx = 0;
            particle.dy = -RandomUtil.randomRange(2, 4);
            particle.lifetime = RandomUtil.randomRange(15, 20);
            particles.add(particle);
        }
    }

    /**
     * Adds ten spark particles around the last drawn position. Each uses a random frame from the
     * second sheet and a random rising speed. Needs secondSprite to be set, so it is only called
     * for id 2054.
     */
    private void spawnSparks() {
        for (int i2 = 0; i2 < 10; i2++) {
            Particle particle = new Particle(lastX + RandomUtil.randomOffset(20), lastY - RandomUtil.randomInt(30) + 10);
            particle.dy = -2 - RandomUtil.randomInt(4);
            particle.kind = 0;
            particle.frame = RandomUtil.randomInt(secondSprite.frameCount);
            particle.lifetime = RandomUtil.randomRange(12, 20);
            particles.add(particle);
        }
    }

    /**
     * Must be called to set startTime and duration. Until it is, both stay at their default of
     * zero, and update compares Game.clock against zero.
     */
    public final void start(int duration) {
        startTime = Game.clock;
        this.duration = duration;
    }

    /**
     * Moves the drawing offset relative to the target's height. A null target is ignored.
     */
    public final void alignToTarget(Actor target) {
        if (target == null) {
            return;
        }
        switch (effectId) {
            case 1003:
                // This lifts the sprite to just below the target's middle. For example, a height
                // of 40 gives -20 + 5 = -15.
                yOffset = -target.height / 2 + 5;
                return;
            case 1002:
                yOffset = 0;
                return;
            case 2053:
                yOffset = -target.height / 2 + 5;
        }
    }

    public final void draw(GameGraphics g, int x, int y) {
        switch (effectId) {
            case 1003:
                // With frameDivisor 6, each sheet frame is held for six frameCounter ticks before
                // the modulo wraps back to frame 0.
                sprite.draw(Game.frameCounter / frameDivisor % sprite.frameCount, x, y + yOffset, 0, 3, g);
                break;

            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                g.setColor(fillColor);
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    // Each particle is drawn as a square whose side is its kind, 1 to 3 pixels.
                    g.fillRect(x + particle.x, y + particle.y, particle.kind, particle.kind);
                }
                break;

            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    // Each sheet row holds five frames per kind, so the index is frame + kind * 5.
                    // For example, id 1012 uses kind 3, so frame 2 gives index 17.
                    sprite.drawAlt(particle.frame + particle.kind * 5, x + particle.x, y + particle.y, 0,
                            3, g);
                }
                break;

            case 2017:
                // one extra empty slot in the cycle leaves a frame with nothing drawn
                int frame = Game.frameCounter / frameDivisor % (sprite.frameCount + 1);
                if (frame < sprite.frameCount) {
                    sprite.draw(frame, x, y + yOffset, 0, 33, g);
                }
                break;

            case 2018:
                // frameCounter % 24 is split into thirds: 2018 shows in 0-7, 2020 in 8-15 and 2019
                // in 16-23. Each alternates between two frames of the shared sheet.
                if (Game.frameCounter % 24 < 8) {
                    sprite.draw(Game.frameCounter / frameDivisor % 2, x, y + yOffset, 0, 3, g);
                }
                break;

            case 2019:
                if (Game.frameCounter % 24 >= 16) {
                    sprite.draw(4 + Game.frameCounter / frameDivisor % 2, x, y + yOffset, 0, 3, g);
                }
                break;

            case 2020:
                if (Game.frameCounter % 24 >= 8 && Game.frameCounter % 24 < 16) {
                    sprite.draw(2 + Game.frameCounter / frameDivisor % 2, x, y + yOffset, 0, 3, g);
                }
                break;

            case 2028:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    // Draws the upper strip of each band's frame, starting at frame * spriteStep,
                    // 10 rows tall, lifted 6 pixels. drawBack draws the rest of the strip behind
                    // the target.
                    if (sprite.image() != null) {
                        g.drawRegion(sprite.image(), 0, particle.frame * sprite.spriteStep, sprite.srcX, 10, 0,
                                x + particle.x, y + particle.y - 9 + 3, 33);
                    }
                }
                break;

            case 2032:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    if (sprite.image() != null) {
                        g.drawRegion(sprite.image(), 0, particle.frame * sprite.spriteStep, sprite.srcX, 8, 0, x + particle.x,
                                y + particle.y - 7 + 3, 33);
                    }
                }
                break;

            case 2035:
                sprite.draw(Game.frameCounter / frameDivisor % sprite.frameCount, x, y + yOffset, 0, 3, g);
                break;

            case 2053:
                // For example, frameCounter 7 with frameDivisor 2 gives 3 % 6 = 3, so sprites[3]
                // is drawn.
                int i4 = Game.frameCounter / frameDivisor % frameSequence.length;
                sprites[frameSequence[i4]].draw(0, x, y + yOffset, 0, 3, g);
                break;

            case 2042:
                i4 = Game.frameCounter / frameDivisor % frameSequence.length;
                sprite.draw(frameSequence[i4], x, y + yOffset, 0, 33, g);
                break;

            case 2008:
            case 1002:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    // Adding age to the random starting frame makes each particle cycle through
                    // the sheet as it ages. The modulo keeps the index in range.
                    sprite.draw((particle.frame + particle.age) % sprite.frameCount,
                            x + particle.x, y + particle.y, 0, 3, g);
                }
                break;

            case 2010:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    if (particle.kind == 0) {
                        sprite.draw((particle.frame + particle.age) % sprite.frameCount, x + particle.x,
                                y + particle.y, 0, 3, g);
                    } else {
                        secondSprite.draw((particle.frame + particle.age) % secondSprite.frameCount,
                                x + particle.x, y + particle.y, 0, 3, g);
                    }
                }
                break;

            case 2054:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    if (particle.kind == 1) {
                        // Kind 1 is the single large burst and changes frame every two ticks of
                        // age. Kind 0 are the sparks from the second sheet. Positions are
                        // absolute, not added to x and y.
                        sprite.drawAlt(particle.age / 2 % sprite.frameCount, particle.x, particle.y, 0, 33,
                                g);
                    } else if (particle.kind == 0) {
                        secondSprite.drawAlt((particle.frame + particle.age / 2) % secondSprite.frameCount,
                                particle.x, particle.y, 0, 3, g);
                    }
                }
                // Records the draw position so that later sparks and the burst spawn where the
                // effect was last drawn.
                lastX = x;
                lastY = y;
        }
    }

    /**
     * Draws the layer behind the target for the ids that have one. Other ids draw nothing here.
     */
    public final void drawBack(GameGraphics g, int x, int y) {
        switch (effectId) {
            case 2028:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    if (sprite.image() != null) {
                        // Same band as in draw, but from the part of the strip below the front
                        // portion (offset 10, 9 rows tall), placed 3 pixels down.
                        g.drawRegion(sprite.image(), 0, particle.frame * sprite.spriteStep + 10, sprite.srcX, 9, 0, x + particle.x, y + particle.y + 3, 33);
                    }
                }
                break;

            case 2032:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    if (sprite.image() != null) {
                        g.drawRegion(sprite.image(), 0, particle.frame * sprite.spriteStep + 8, sprite.srcX, 7, 0, x + particle.x, y + particle.y + 3, 33);
                    }
                }
                break;

            case 2053:
                // Uses the same sequence index as draw, so the back frame always matches the sheet
                // shown in front.
                int i4 = Game.frameCounter / frameDivisor % frameSequence.length;
                sprites[frameSequence[i4]].draw(1, x, y + yOffset, 0, 3, g);
                break;
        }
    }

    /**
     * Moves the effect forward one tick for its id, then checks whether the duration set by start
     * has elapsed.
     */
    public final void update() {
        switch (effectId) {
            case 1002:
            case 2008:
            case 2010:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    particle.update();
                    // After particle.update, a particle whose age has reached its lifetime goes
                    // back to its stored start point with age 0. This gives an endless loop.
                    if (particle.age >= particle.lifetime) {
                        particle.age = 0;
                        particle.x = particle.startX;
                        particle.y = particle.startY;
                    }
                }
                break;

            case 2017:
                // True only in the extra empty slot that draw leaves blank at the end of each
                // cycle.
                if (Game.frameCounter / frameDivisor % (sprite.frameCount + 1) == sprite.frameCount) {
                    // alternate the phase each time the animation completes a cycle
                    if (phase != -1) {
                        phase = -1;
                        break;
                    }
                    phase = 0;
                }
                break;

            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    Particle particle2 = particle;
                    particle2.x += particle.dx;
                    particle2.y += particle2.dy;
                    // A particle that has risen to y -70 is given a new random start, size and
                    // position. Particles at or above maxParticles are removed, and the index is
                    // stepped back so the next one is not skipped.
                    if (particle2.y <= -70) {
                        if (i2 >= maxParticles) {
                            particles.removeAt(i2);
                            i2--;
                        } else {
                            particle2.x = RandomUtil.randomOffset(15);
                            particle2.y = 10 - RandomUtil.randomInt(40);
                            particle2.kind = 1 + RandomUtil.randomInt(3);
                        }
                    }
                }
                break;

            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    Particle particle2 = particle;
                    particle2.x += particle.dx;
                    particle2.y += particle2.dy;
                    // Same recycling rule as ids 1019-1023, but with a higher ceiling of -90, and
                    // resetParticle supplies the new values.
                    if (particle2.y <= -90) {
                        if (i2 >= maxParticles) {
                            particles.removeAt(i2);
                            i2--;
                        } else {
                            resetParticle(particle2);
                        }
                    }
                }
                break;

            case 2028:
            case 2032:
                // tick starts at 0 and is incremented first, so the first band appears at tick 2
                // (y -2) and the y 4 band at tick 12.
                tick++;
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    if (particle.kind == 1) {
                        particle.age++;
                        if (particle.age >= particle.lifetime) {
                            // Only kind 1 bands age here. Stepping i2 back after the removal keeps
                            // the next particle from being skipped.
                            particles.remove(particle);
                            i2--;
                        }
                    }
                }
                // every other tick adds one rising band, restarting every 12 ticks
                if (tick % 12 == 0) {
                    Particle particle = new Particle();
                    particle.y = 4;
                    particle.frame = 0;
                    particle.kind = 1;
                    particle.lifetime = 8;
                    particles.add(particle);
                    break;
                }
                // Each later band starts 6 pixels higher than the one before and has one tick less
                // to live. For example, the band at tick 4 starts at y -8 and lasts 6 ticks.
                if (tick % 12 == 2) {
                    Particle particle = new Particle();
                    particle.y = -2;
                    particle.frame = 0;
                    particle.kind = 1;
                    particle.lifetime = 7;
                    particles.add(particle);
                    break;
                }
                if (tick % 12 == 4) {
                    Particle particle = new Particle();
                    particle.y = -8;
                    particle.frame = 1;
                    particle.kind = 1;
                    particle.lifetime = 6;
                    particles.add(particle);
                    break;
                }
                if (tick % 12 == 6) {
                    Particle particle = new Particle();
                    particle.y = -14;
                    particle.frame = 2;
                    particle.kind = 1;
                    particle.lifetime = 5;
                    particles.add(particle);
                    break;
                }
                if (tick % 12 == 8) {
                    Particle particle = new Particle();
                    particle.y = -20;
                    particle.frame = 3;
                    particle.kind = 1;
                    particle.lifetime = 4;
                    particles.add(particle);
                    break;
                }
                if (tick % 12 == 10) {
                    Particle particle = new Particle();
                    particle.y = -26;
                    particle.frame = 3;
                    particle.kind = 1;
                    particle.lifetime = 3;
                    particles.add(particle);
                }
                break;

            case 2054:
                tick++;
                // Adds ten more sparks every fifth frameCounter value, spawned around the last
                // drawn position.
                if (Game.frameCounter % 5 == 0) {
                    spawnSparks();
                }
                // driftSpeed is 0 before tick 8, so the spawn point only starts to move from that
                // tick on.
                lastX += driftSpeed;
                // At tick 6 a single kind 1 burst is created at the current spawn point. It lives
                // for 10 ticks of age.
                if (tick == 6) {
                    Particle particle = new Particle(lastX, lastY);
                    particle.dy = 0;
                    particle.kind = 1;
                    particle.frame = 0;
                    particle.lifetime = 10;
                    particles.add(particle);
                }
                if (tick == 8) {
                    driftSpeed = -25;
                }
                for (int i2 = 0; i2 < particles.size(); i2++) {
                    Particle particle = (Particle) particles.get(i2);
                    particle.update();
                    if (particle.kind == 1) {
                        // The burst's dy is reset to driftSpeed on every update, so it stays at 0
                        // until tick 8 and is -25 after that.
                        particle.dy = driftSpeed;
                    }
                    if (particle.age >= particle.lifetime) {
                        particles.remove(particle);
                        i2--;
                    }
                }
                // At ticks 2, 5 and 8 four extra sparks are added around the spawn point, which
                // gives the opening a denser burst.
                if (tick < 10 && tick % 3 == 2) {
                    for (int i2 = 0; i2 < 4; i2++) {
                        Particle particle = new Particle(lastX + RandomUtil.randomOffset(20), lastY - RandomUtil.randomInt(30) + 10);
                        particle.dy = -2 - RandomUtil.randomInt(4);
                        particle.kind = 0;
                        particle.frame = RandomUtil.randomInt(secondSprite.frameCount);
                        particle.lifetime = RandomUtil.randomRange(12, 20);
                        particles.add(particle);
                    }
                }
                break;
        }
        // The check is strict, so finished becomes true on the first update after more than
        // duration has passed since start. It is never cleared here.
        if (Game.clock - startTime > duration) {
            finished = true;
        }
    }

    /**
     * Gives a particle a random frame (0-4) and a random position. kind is set from the id,
     * mapping 1010-1014 to 0, 1, 3, 2, 4. The same particle is returned for convenience.
     */
    private Particle resetParticle(Particle particle) {
        particle.frame = RandomUtil.randomInt(5);
        particle.x = RandomUtil.randomOffset(15);
        particle.y = 10 - RandomUtil.randomInt(40);
        if (effectId == 1010) {
            particle.kind = 0;
        } else if (effectId == 1011) {
            particle.kind = 1;
        } else if (effectId == 1012) {
            particle.kind = 3;
        } else if (effectId == 1013) {
            particle.kind = 2;
        } else if (effectId == 1014) {
            particle.kind = 4;
        }
        return particle;
    }
}
