/*
 * Shows one buff effect on a character, with sprites, timing and starting particles chosen in the
 * constructor by effectId. update, render and renderOverlay each switch on that same id: update
 * moves, recycles or spawns particles, render draws the base pass and renderOverlay a second pass.
 * Particle effects keep their particles in effBuffList, which update changes and both render
 * methods read, while sprite-only effects derive their frame from App.gameTick. update measures
 * elapsed time from the startTime stamped by setDuration, so setDuration has to run first for
 * finished to be set at the right moment. For effect 2054, render stores the last drawn position
 * and update uses it as the spawn origin.
 */
package game9;

/**
 * Character buff / effect visual manager class.
 *
 */
public final class EffectBuff {

    /**
     * Chosen at construction and read by every switch in the class; an id without a case, such as
     * 2057, gets no sprite, draws nothing and only ages toward finished.
     */
    public short          effectId;
    /**
     * Set by update once more than duration has passed since startTime; nothing in this class
     * clears it again.
     */
    public boolean        finished  = false;
    public boolean        visible   = false;
    /**
     * The values used here are 0 and -1, and effect 2017 flips between them during update.
     */
    public byte           layer;                                                       // effect
    // rendering
    // layer
    public ObjectList     infoAttList = new ObjectList("MainBuff.vecInfoAtt");
    /**
     * Particles for the particle-based effects; update moves, recycles or removes them, and the
     * render methods draw them relative to the given position, except for effect 2054, whose
     * particles carry absolute coordinates.
     */
    private ObjectList    effBuffList = new ObjectList("MainBuff.vecEffBuff");

    public short          offsetX;
    public short          velocityY;
    public short          initialX;
    public short          initialY;
    /**
     * Compared in update against App.currentTime minus startTime; a duration of 0 finishes the
     * effect as soon as any time has passed.
     */
    public int            duration;
    /**
     * Stamped by setDuration and 0 until then, so elapsed time counts from zero if setDuration is
     * never called.
     */
    private long          startTime;

    /**
     * Added to the drawn y; set per id in the constructor or by setTarget, and 0 otherwise.
     */
    private int           yOffset;
    /**
     * Fill color for ids 1019 to 1023, stored as a packed int per id and passed unchanged to
     * Canvas.setColor.
     */
    private int           color;
    /**
     * Counts update calls for effects 2054, 2028 and 2032 to schedule their spawns; this is
     * separate from sprite.frameCount.
     */
    private int           frameCount;
    /**
     * Number of list slots that update recycles for ids 1010 to 1014 and 1019 to 1023; an entry at
     * or beyond this index is removed instead once it passes the upper limit.
     */
    private int           particleCount = 0;
    /**
     * Game ticks per animation step; the constructor sets it to 6 and some ids lower it.
     */
    private byte          frameDelay    = 1;

    private Animation     sprite;                                                       // Primary
                                                                                        // effect
                                                                                        // sprite
    private Animation     secondSprite;                                                 // Secondary
                                                                                        // effect
                                                                                        // sprite
    private Animation[]   sprites;                                                      // Effect
                                                                                        // sprite array

    private int[]         frameIndices;                                                 // Precomputed
                                                                                        // animation
                                                                                        // frame
                                                                                        // sequence

    // Particle effect state
    private int           lastX;
    /**
     * lastX and lastY hold the position most recently passed to render for effect 2054; both are 0
     * before the first render.
     */
    private int           lastY;
    /**
     * Added to lastX on each update of effect 2054 and copied into dy of its type 1 particles; it
     * is 0 until frameCount reaches 8 and -25 after that.
     */
    private int           scrollSpeed;

    /**
     * Creates and initializes a new EffectBuff object.
     *
     * @param id
     *            the effectId
     */
    public EffectBuff(short id) {
        this.effectId = id;
        this.layer = 0;
        // The default of 6 ticks per frame applies to every id; the cases below may lower it.
        this.frameDelay = 6;

        switch (this.effectId) {
            case (short) 1002:
                this.sprite = new Animation(110, 5, 5);
                // Low graphics halves the particle count, 6 instead of 12 here; every particle
                // case below halves its count in the same way.
                int particleIntensity = App.isLowGraphics() ? 6 : 12;

                for (int i = 0; i < particleIntensity; i++) {
                    // The start position is stored so update can send the particle back when its
                    // life ends, and the random start frame keeps the particles out of step.
                    Particle p = new Particle(Random.nextInt(22), (8 + -Random.randomBelow(18)));
                    p.frame = Random.randomBelow(this.sprite.frameCount);
                    p.startX = p.x;
                    p.startY = p.y;
                    p.dx = 0;
                    p.dy = -Random.randomRange(2, 4);
                    p.life = Random.randomRange(15, 20);
                    this.effBuffList.add(p);
                }
                break;

            case (short) 1003:
                this.sprite = new Animation(90, 26, 19);
                break;

            case (short) 1010:
            case (short) 1011:
            case (short) 1012:
            case (short) 1013:
            case (short) 1014:
                this.sprite = new Animation(176, 3, 25, 1);
                int orbIntensity = App.isLowGraphics() ? 8 : 16;
                // particleCount records the number of slots that update recycles rather than
                // removes.
                this.particleCount = orbIntensity;

                for (int i = 0; i < orbIntensity; i++) {
                    final Particle p = new Particle();
                    // resetParticle sets frame, position and the per-id type but leaves dy alone,
                    // so dy is set here once and recycled particles keep moving at -5.
                    this.resetParticle(p);
                    p.dy = -5;
                    this.effBuffList.add(p);
                }
                break;

            case (short) 2017:
                this.frameDelay = 2;
                this.yOffset = 5;
                this.sprite = new Animation(180, 32, 63);
                break;

            case (short) 2018:
            case (short) 2019:
            case (short) 2020:
                this.layer = -1;
                this.frameDelay = 3;
                this.sprite = new Animation(203, 33, 24);
                break;

            case (short) 1019: // Colored pixel particles
            case (short) 1020:
            case (short) 1021:
            case (short) 1022:
            case (short) 1023:
                if (this.effectId == 1019) {
                    this.color = -7886265;
                } else if (this.effectId == 1020) {
                    this.color = -4816733;
                } else if (this.effectId == 1021) {
                    this.color = -1992897;
                } else if (this.effectId == 1022) {
                    this.color = -9466447;
                } else if (this.effectId == 1023) {
                    this.color = -4970203;
                }

                final int pixelIntensity = App.isLowGraphics() ? 8 : 16;
                this.particleCount = pixelIntensity;

                for (int i = 0; i < pixelIntensity; i++) {
                    final Particle p = new Particle();
                    p.x = Random.nextInt(15);
                    // type is used in render as the side length of the filled square.
                    p.y = 10 - Random.randomBelow(40);
                    p.type = 1 + Random.randomBelow(3);
                    p.dy = -4;
                    this.effBuffList.add(p);
                }
                break;

            case (short) 2053:
                // Six separate animations, one per frameIndices entry; render draws frame 0 of the
                // current one and renderOverlay draws frame 1.
                this.sprites = new Animation[] {
                        new Animation(360, 32, 40),
                        new Animation(361, 32, 40),
                        new Animation(362, 32, 40),
                        new Animation(363, 32, 40),
                        new Animation(364, 32, 40),
                        new Animation(365, 32, 40)
                };
                this.frameDelay = 2;
                this.layer = -1;

                // An identity sequence, so the six animations play in order.
                this.frameIndices = new int[] { 0, 1, 2, 3, 4, 5 };
                break;

            case (short) 2054:
                this.sprite = new Animation(ResourceLoader.load("/eff/n2.png"), 66, 15, 55, 1);
                // spawnDrops reads secondSprite, so this sprite must be set before the call below.
                this.secondSprite = new Animation(ResourceLoader.load("/eff/n3.png"), 67, 3, 25, 1);
                // lastX and lastY are still 0 here, so this first batch spawns around (0, 0) and
                // not around a rendered position.
                this.spawnDrops();
                break;

            case (short) 2008:
                this.sprite = new Animation(105, 5, 5);
                int riseParticleIntensity = App.isLowGraphics() ? 8 : 16;

                for (int i = 0; i < riseParticleIntensity; i++) {
                    Particle p = new Particle();
                    p.frame = Random.randomBelow(4);
                    // Pairs of columns 8 apart: i = 0 gives -16, i = 1 and 2 give -8, i = 3 and 4
                    // give 0, i = 5 and 6 give 8, and i = 7 gives 16; i from 8 to 15 repeats the
                    // same columns.
                    p.x = -16 + ((((i % 8) + 1) / 2) << 3);
                    p.y = 0;
                    if (i % 2 == 1) {
                        p.y = -50;
                    }
                    p.startX = p.x;
                    p.startY = p.y;
                    p.dx = 0;

                    // Odd particles start at y -50 with dy 3 and even ones at 0 with dy -3, so the
                    // two sets move with opposite signs.
                    if (i % 2 == 1) {
                        p.dy = 3;
                    } else {
                        p.dy = -3;
                    }

                    p.life = 20;

                    // second half starts midway through its life
                    if (i >= 8) {
                        p.y = -25;
                        // Age 10 of a life of 20 puts these eight halfway through their cycle, and
                        // y -25 is the midpoint between 0 and -50.
                        p.age = p.life / 2;
                    }

                    this.effBuffList.add(p);
                }
                break;

            case (short) 2010: // Two particle kinds, drawn with two sprites
                this.sprite = new Animation(105, 5, 5);
                this.secondSprite = new Animation(110, 5, 5);
                int dualParticleCount = App.isLowGraphics() ? 8 : 16;

                for (int i = 0; i < dualParticleCount; i++) {
                    Particle p = new Particle();
                    // Each even/odd pair shares a column: i = 0 and 1 give -16, i = 2 to 5 give
                    // -8, i = 6 to 9 give 0, i = 10 to 13 give 8, and i = 14 and 15 give 16.
                    p.x = -16 + ((((i / 2) + 1) / 2) << 3);
                    p.y = 0;
                    // type picks the sprite that render uses, and the start frame is drawn from
                    // that sprite's frame count.
                    if (i % 2 == 1) {
                        p.type = 1;
                        p.y = -50;
                        p.frame = Random.randomBelow(this.secondSprite.frameCount);
                    } else {
                        p.type = 0;
                        p.frame = Random.randomBelow(this.sprite.frameCount);
                    }

                    p.startX = p.x;
                    p.startY = p.y;
                    p.dx = 0;

                    if (i % 2 == 1) {
                        p.dy = 5;
                    } else {
                        p.dy = -5;
                    }

                    // A life of 10 against 2008's 20 makes these particles reset twice as often.
                    p.life = 10;
                    this.effBuffList.add(p);
                }
                break;

            case (short) 2042:
                this.sprite = new Animation(250, 57, 57);
                this.frameDelay = 4;
                // Ping-pong order 0, 1, 2, 1; with frameDelay 4 the cycle repeats every 16 ticks.
                this.frameIndices = new int[] { 0, 1, 2, 1 };
                this.yOffset = 10;
                break;

            case (short) 2028:
                // 2028 and 2032 start with no particles; update adds them on its frameCount
                // schedule.
                this.sprite = new Animation(249, 42, 19);
                this.layer = -1;
                break;

            case (short) 2032:
                this.sprite = new Animation(248, 40, 15);
                this.layer = -1;
                break;

            case (short) 2035:
                this.sprite = new Animation(308, 43, 30);
                this.frameDelay = 2;
                this.layer = -1;
                break;

            // Nothing is set here, so 2057 has no sprite and no render case and only runs the
            // duration check in update.
            case (short) 2057:
                break;

            default:
                break;
        }
    }

    /**
     * Adds ten type 0 drops around (lastX, lastY), each with a random start frame from
     * secondSprite and a life from randomRange(12, 20); secondSprite must be set before this is
     * called.
     */
    private void spawnDrops() {
        for (int i = 0; i < 10; i++) {
            Particle p = new Particle(lastX + Random.nextInt(20), lastY - Random.randomBelow(30) + 10);
            p.dy = -2 - Random.randomBelow(4);
            p.type = 0;
            p.frame = Random.randomBelow(this.secondSprite.frameCount);
            p.life = Random.randomRange(12, 20);
            this.effBuffList.add(p);
        }
    }

    /**
     * Stamps startTime with the current App.currentTime, so calling it again restarts the timer
     * from now.
     */
    public final void setDuration(int duration) {
        this.startTime = App.currentTime;
        this.duration = duration;
    }

    /**
     * Only 1003 and 2053 derive yOffset from the target; for example, heightOffset 40 gives -20 +
     * 5 = -15. 1002 resets it to 0, and other ids or a null target leave it unchanged.
     */
    public final void setTarget(Character target) {
        if (target != null) {
            switch (this.effectId) {
                case (short) 1003: {
                    this.yOffset = (-target.heightOffset / 2) + 5;
                    break;
                }
                case (short) 1002: {
                    this.yOffset = 0;
                    break;
                }
                case (short) 2053: {
                    this.yOffset = (-target.heightOffset / 2) + 5;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Draws the base pass at (x, y); sprite-only effects take their frame from App.gameTick, and
     * particle effects from each particle's frame and age. Ids without a case draw nothing.
     */
    public final void render(Canvas g, int x, int y) {
        switch (this.effectId) {
            case (short) 1003: {
                // With frameDelay 6, gameTick 40 gives step 6, which the sprite's frame count then
                // wraps.
                this.sprite.draw((App.gameTick / this.frameDelay) % this.sprite.frameCount, x, y + this.yOffset, 0, 3, g);
                break;
            }
            case (short) 1002:
            case (short) 2008: {
                for (int i = 0; i < this.effBuffList.size(); i++) {
                    Particle p = (Particle) this.effBuffList.get(i);
                    // Adding age animates each particle as it moves, and the random start frame
                    // keeps the particles out of step.
                    int frameIdx = (p.frame + p.age) % this.sprite.frameCount;
                    this.sprite.draw(frameIdx, x + p.x, y + p.y, 0, 3, g);
                }
                break;
            }
            case (short) 1010:
            case (short) 1011:
            case (short) 1012:
            case (short) 1013:
            case (short) 1014:
                for (int i = 0; i < this.effBuffList.size(); ++i) {
                    final Particle p2 = (Particle) this.effBuffList.get(i);
                    // Each type owns a block of five frames, so frame 2 with type 3 uses index 17.
                    final int frameIdx2 = p2.frame + p2.type * 5;
                    this.sprite.drawAlt(frameIdx2, x + p2.x, y + p2.y, 0, 3, g);
                }
                break;
            case (short) 1019: // Colored pixel particles renderer
            case (short) 1020:
            case (short) 1021:
            case (short) 1022:
            case (short) 1023: {
                g.setColor(this.color);
                for (int i = 0; i < this.effBuffList.size(); ++i) {
                    final Particle p2 = (Particle) this.effBuffList.get(i);
                    // type serves as both width and height of the square.
                    g.fillRect(x + p2.x, y + p2.y, p2.type, p2.type);
                }
                break;
            }
            case (short) 2010: {
                for (int i = 0; i < this.effBuffList.size(); i++) {
                    Particle p = (Particle) this.effBuffList.get(i);
                    if (p.type == 0) {
                        int frameIdx = (p.frame + p.age) % this.sprite.frameCount;
                        this.sprite.draw(frameIdx, x + p.x, y + p.y, 0, 3, g);
                    } else {
                        int secondFrameIdx = (p.frame + p.age) % this.secondSprite.frameCount;
                        this.secondSprite.draw(secondFrameIdx, x + p.x, y + p.y, 0, 3, g);
                    }
                }
                break;
            }
            case (short) 2017: { // one extra frame step in each cycle draws nothing
                // With N sprite frames the step runs from 0 to N, and only step N, which lasts
                // frameDelay ticks, is left blank.
                int flickerFrame = (App.gameTick / this.frameDelay) % (this.sprite.frameCount + 1);
                if (flickerFrame < this.sprite.frameCount) {
                    this.sprite.draw(flickerFrame, x, y + this.yOffset, 0, 33, g);
                }
                break;
            }
            case (short) 2018: {
                // 2018, 2020 and 2019 split a 24-tick cycle into thirds: ticks 0 to 7 show frames
                // 0/1, 8 to 15 frames 2/3, and 16 to 23 frames 4/5. For example, gameTick 50 is 2
                // into the cycle, so 2018 draws frame (50 / 3) % 2 = 0.
                if (App.gameTick % 24 < 8) {
                    int flickerFrame = (App.gameTick / this.frameDelay) % 2;
                    this.sprite.draw(flickerFrame, x, y + this.yOffset, 0, 3, g);
                }
                break;
            }
            case (short) 2019: {
                if (App.gameTick % 24 >= 16) {
                    int flickerFrame = 4 + ((App.gameTick / this.frameDelay) % 2);
                    this.sprite.draw(flickerFrame, x, y + this.yOffset, 0, 3, g);
                }
                break;
            }
            case (short) 2020: {
                if (App.gameTick % 24 >= 8 && App.gameTick % 24 < 16) {
                    int flickerFrame = 2 + ((App.gameTick / this.frameDelay) % 2);
                    this.sprite.draw(flickerFrame, x, y + this.yOffset, 0, 3, g);
                }
                break;
            }
            case (short) 2028: {
                for (int i = 0; i < this.effBuffList.size(); ++i) {
                    final Particle p = (Particle) this.effBuffList.get(i);
                    if (this.sprite.getImage() != null) {
                        // This pass copies a slice of frame p.frame with size argument 10, and
                        // renderOverlay copies the slice whose offset starts 10 further on, so the
                        // two passes split each frame between them.
                        g.drawRegion(this.sprite.getImage(), 0, p.frame * this.sprite.frameWidth, this.sprite.frameHeight, 10, 0, x + p.x, y + p.y - 9 + 3, 33);
                    }
                }
                break;
            }
            case (short) 2032: {
                for (int i = 0; i < this.effBuffList.size(); ++i) {
                    final Particle p = (Particle) this.effBuffList.get(i);
                    if (this.sprite.getImage() != null) {
                        // The same split as 2028, with size arguments 8 here and 7 in
                        // renderOverlay.
                        g.drawRegion(this.sprite.getImage(), 0, p.frame * this.sprite.frameWidth, this.sprite.frameHeight, 8, 0, x + p.x, y + p.y - 7 + 3, 33);
                    }
                }
                break;
            }
            case (short) 2035: {
                this.sprite.draw((App.gameTick / this.frameDelay) % this.sprite.frameCount, x, y + this.yOffset, 0, 3, g);
                break;
            }
            case (short) 2053: {
                // With frameDelay 2, gameTick 7 gives 7 / 2 = 3, so sprites[3] is drawn.
                int currentFrame = (App.gameTick / this.frameDelay) % this.frameIndices.length;
                this.sprites[this.frameIndices[currentFrame]].draw(0, x, y + this.yOffset, 0, 3, g);
                break;
            }
            case (short) 2042: {
                // gameTick 13 gives 13 / 4 = 3, and frameIndices[3] is frame 1.
                int animationFrame = (App.gameTick / this.frameDelay) % this.frameIndices.length;
                this.sprite.draw(this.frameIndices[animationFrame], x, y + this.yOffset, 0, 33, g);
                break;
            }
            case (short) 2054: {
                for (int i = 0; i < this.effBuffList.size(); ++i) {
                    final Particle p2 = (Particle) this.effBuffList.get(i);
                    if (p2.type == 1) {
                        // Halving age slows the animation: age 7 gives frame 3 before the wrap.
                        final int frameIdx3 = p2.age / 2 % this.sprite.frameCount;
                        // x and y are not added because these particles were spawned at lastX and
                        // lastY, which already hold a drawn position.
                        this.sprite.drawAlt(frameIdx3, p2.x, p2.y, 0, 33, g);
                    } else if (p2.type == 0) {
                        final int frameIdx3 = (p2.frame + p2.age / 2) % this.secondSprite.frameCount;
                        this.secondSprite.drawAlt(frameIdx3, p2.x, p2.y, 0, 3, g);
                    }
                }
                // remembered as the spawn origin for new particles
                this.lastX = x;
                this.lastY = y;
                break;
            }
        }
    }

    /**
     * Second pass for effects 2053, 2028 and 2032; other ids draw nothing here. It reads
     * App.gameTick in the same way as render, so on the same tick both passes pick the same 2053
     * animation.
     */
    public final void renderOverlay(Canvas g, int x, int y) {
        switch (this.effectId) {
            case (short) 2053: {
                int overlayFrame = (App.gameTick / this.frameDelay) % this.frameIndices.length;
                this.sprites[this.frameIndices[overlayFrame]].draw(1, x, y + this.yOffset, 0, 3, g);
                break;
            }
            case (short) 2028: {
                for (int i = 0; i < this.effBuffList.size(); ++i) {
                    final Particle p = (Particle) this.effBuffList.get(i);
                    if (this.sprite.getImage() != null) {
                        g.drawRegion(this.sprite.getImage(), 0, p.frame * this.sprite.frameWidth + 10, this.sprite.frameHeight, 9, 0, x + p.x, y + p.y + 3, 33);
                    }
                }
                break;
            }
            case (short) 2032: {
                for (int i = 0; i < this.effBuffList.size(); ++i) {
                    final Particle p = (Particle) this.effBuffList.get(i);
                    if (this.sprite.getImage() != null) {
                        g.drawRegion(this.sprite.getImage(), 0, p.frame * this.sprite.frameWidth + 8, this.sprite.frameHeight, 7, 0, x + p.x, y + p.y + 3, 33);
                    }
                }
                break;
            }
        }
    }

    /**
     * Advances one step per call: moves, recycles or spawns particles per effect, then sets
     * finished once the elapsed time exceeds duration.
     */
    public final void update() {
        switch (this.effectId) {
            case (short) 1002:
            case (short) 2008:
            case (short) 2010: {
                for (int i = 0; i < this.effBuffList.size(); i++) {
                    Particle p = (Particle) this.effBuffList.get(i);
                    p.update();
                    // Particles loop forever: when age reaches life they return to their stored
                    // start with age 0, so the list never shrinks.
                    if (p.age >= p.life) {
                        p.age = 0;
                        p.x = p.startX;
                        p.y = p.startY;
                    }
                }
                break;
            }
            case (short) 1010:
            case (short) 1011:
            case (short) 1012:
            case (short) 1013:
            case (short) 1014:
                for (int i = 0; i < this.effBuffList.size(); ++i) {
                    final Particle p = (Particle) this.effBuffList.get(i);
                    p.x += p.dx;
                    p.y += p.dy;
                    // Past y -90 a particle is recycled at a new random spot and keeps its dy of
                    // -5; entries beyond particleCount are removed, and i-- keeps the next entry
                    // from being skipped.
                    if (p.y <= -90) {
                        if (i >= this.particleCount) {
                            this.effBuffList.removeAt(i--);
                        } else {
                            this.resetParticle(p);
                        }
                    }
                }
                break;
            case (short) 1019: // Colored pixel particles updater
            case (short) 1020:
            case (short) 1021:
            case (short) 1022:
            case (short) 1023: {
                for (int i = 0; i < this.effBuffList.size(); ++i) {
                    final Particle p = (Particle) this.effBuffList.get(i);
                    p.x += p.dx;
                    p.y += p.dy;
                    // The same recycling with a limit of -70; a recycled square gets a new
                    // position and size but keeps dy -4.
                    if (p.y <= -70) {
                        if (i >= this.particleCount) {
                            this.effBuffList.removeAt(i--);
                        } else {
                            p.x = Random.nextInt(15);
                            p.y = 10 - Random.randomBelow(40);
                            p.type = 1 + Random.randomBelow(3);
                        }
                    }
                }
                break;
            }
            case (short) 2017: { // toggles the layer on the empty frame step
                int flickerFrame = (App.gameTick / this.frameDelay) % (this.sprite.frameCount + 1);
                // The toggle runs on each update whose tick falls on the blank step, so the layer
                // changes while nothing is drawn.
                if (flickerFrame == this.sprite.frameCount) {
                    if (this.layer == -1) {
                        this.layer = 0;
                    } else {
                        this.layer = -1;
                    }
                }
                break;
            }
            case (short) 2054: {
                // frameCount drives a fixed timeline: drops every fifth game tick, the type 1
                // particle at update 6, scrolling from update 8, and extra batches of four drops
                // at updates 2, 5 and 8.
                ++this.frameCount;
                if (App.gameTick % 5 == 0) {
                    this.spawnDrops();
                }
                // render overwrites lastX with the caller's x, so this shift only affects spawns
                // between one render and the next update.
                this.lastX += this.scrollSpeed;
                if (this.frameCount == 6) {
                    final Particle p = new Particle(this.lastX, this.lastY);
                    p.dy = 0;
                    p.type = 1;
                    p.frame = 0;
                    p.life = 10;
                    this.effBuffList.add(p);
                }
                if (this.frameCount == 8) {
                    this.scrollSpeed = -25;
                }
                for (int i = 0; i < this.effBuffList.size(); ++i) {
                    final Particle p = (Particle) this.effBuffList.get(i);
                    p.update();
                    if (p.type == 1) {
                        // type 1 particles take scrollSpeed as their dy: 0 before update 8 and -25
                        // after it.
                        p.dy = this.scrollSpeed;
                    }
                    if (p.age >= p.life) {
                        // Removing by object and then stepping i back keeps the loop on the
                        // element that slid into this index.
                        this.effBuffList.remove(p);
                        i--;
                    }
                }
                // From update 10 on, no more batches of four are added, but the drops added every
                // fifth tick through spawnDrops continue.
                if (this.frameCount >= 10) {
                    break;
                }
                // Before the cutoff this holds at updates 2, 5 and 8.
                if (this.frameCount % 3 == 2) {
                    for (int i = 0; i < 4; ++i) {
                        final Particle p = new Particle(this.lastX + Random.nextInt(20), this.lastY - Random.randomBelow(30) + 10);
                        p.dy = -2 - Random.randomBelow(4);
                        p.type = 0;
                        p.frame = Random.randomBelow(this.secondSprite.frameCount);
                        p.life = Random.randomRange(12, 20);
                        this.effBuffList.add(p);
                    }
                    break;
                }
                break;
            }
            case (short) 2028: {
                // Only type 1 particles age here, by incrementing age directly rather than through
                // Particle.update.
                ++this.frameCount;
                for (int i = 0; i < this.effBuffList.size(); ++i) {
                    final Particle p = (Particle) this.effBuffList.get(i);
                    if (p.type == 1) {
                        ++p.age;
                        if (p.age >= p.life) {
                            this.effBuffList.remove(p);
                            i--;
                        }
                    }
                }
                // Six spawns per 12-update cycle, at steps 0, 2, 4, 6, 8 and 10, climb from y 4 to
                // -26 in steps of 6 while life falls from 8 to 3; for example, step 6 adds y -14,
                // frame 2, life 5. Each break leaves only the switch, so the duration check still
                // runs.
                if (this.frameCount % 12 == 0) {
                    final Particle p = new Particle();
                    p.y = 4;
                    p.frame = 0;
                    p.type = 1;
                    p.life = 8;
                    this.effBuffList.add(p);
                    break;
                }
                if (this.frameCount % 12 == 2) {
                    final Particle p = new Particle();
                    p.y = -2;
                    p.frame = 0;
                    p.type = 1;
                    p.life = 7;
                    this.effBuffList.add(p);
                    break;
                }
                if (this.frameCount % 12 == 4) {
                    final Particle p = new Particle();
                    p.y = -8;
                    p.frame = 1;
                    p.type = 1;
                    p.life = 6;
                    this.effBuffList.add(p);
                    break;
                }
                if (this.frameCount % 12 == 6) {
                    final Particle p = new Particle();
                    p.y = -14;
                    p.frame = 2;
                    p.type = 1;
                    p.life = 5;
                    this.effBuffList.add(p);
                    break;
                }
                if (this.frameCount % 12 == 8) {
                    final Particle p = new Particle();
                    p.y = -20;
                    p.frame = 3;
                    p.type = 1;
                    p.life = 4;
                    this.effBuffList.add(p);
                    break;
                }
                if (this.frameCount % 12 == 10) {
                    final Particle p = new Particle();
                    p.y = -26;
                    p.frame = 3;
                    p.type = 1;
                    p.life = 3;
                    this.effBuffList.add(p);
                    break;
                }
                break;
            }
            case (short) 2032: {
                // The same schedule and lifetimes as 2028; only the drawing sizes in the render
                // methods differ.
                ++this.frameCount;
                for (int i = 0; i < this.effBuffList.size(); ++i) {
                    final Particle p = (Particle) this.effBuffList.get(i);
                    if (p.type == 1) {
                        ++p.age;
                        if (p.age >= p.life) {
                            this.effBuffList.remove(p);
                            i--;
                        }
                    }
                }
                if (this.frameCount % 12 == 0) {
                    final Particle p = new Particle();
                    p.y = 4;
                    p.frame = 0;
                    p.type = 1;
                    p.life = 8;
                    this.effBuffList.add(p);
                    break;
                }
                if (this.frameCount % 12 == 2) {
                    final Particle p = new Particle();
                    p.y = -2;
                    p.frame = 0;
                    p.type = 1;
                    p.life = 7;
                    this.effBuffList.add(p);
                    break;
                }
                if (this.frameCount % 12 == 4) {
                    final Particle p = new Particle();
                    p.y = -8;
                    p.frame = 1;
                    p.type = 1;
                    p.life = 6;
                    this.effBuffList.add(p);
                    break;
                }
                if (this.frameCount % 12 == 6) {
                    final Particle p = new Particle();
                    p.y = -14;
                    p.frame = 2;
                    p.type = 1;
                    p.life = 5;
                    this.effBuffList.add(p);
                    break;
                }
                if (this.frameCount % 12 == 8) {
                    final Particle p = new Particle();
                    p.y = -20;
                    p.frame = 3;
                    p.type = 1;
                    p.life = 4;
                    this.effBuffList.add(p);
                    break;
                }
                if (this.frameCount % 12 == 10) {
                    final Particle p = new Particle();
                    p.y = -26;
                    p.frame = 3;
                    p.type = 1;
                    p.life = 3;
                    this.effBuffList.add(p);
                    break;
                }
                break;
            }
        }
        // For example, startTime 1000 and duration 500 set finished once currentTime passes 1500.
        if (App.currentTime - this.startTime > this.duration) {
            this.finished = true;
        }
    }

    /**
     * Gives the particle a new frame and position and sets type from effectId; render multiplies
     * type by 5 to pick a frame block. 1012 maps to 3 and 1013 maps to 2. dy is left alone, and
     * the same object is returned.
     */
    private Particle resetParticle(final Particle p) {
        p.frame = Random.randomBelow(5);
        p.x = Random.nextInt(15);
        p.y = 10 - Random.randomBelow(40);
        if (this.effectId == 1010) {
            p.type = 0;
        } else if (this.effectId == 1011) {
            p.type = 1;
        } else if (this.effectId == 1012) {
            p.type = 3;
        } else if (this.effectId == 1013) {
            p.type = 2;
        } else if (this.effectId == 1014) {
            p.type = 4;
        }
        return p;
    }
}
