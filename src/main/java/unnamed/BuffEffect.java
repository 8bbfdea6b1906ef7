package unnamed;

/**
 * Each instance is one buff animation chosen by effectId in the constructor. Every other method
 * switches on the same id, so an id that a method does not list draws, layers or moves nothing
 * there. The update method still marks any id expired once the time given to setDuration has
 * passed.
 */
public final class BuffEffect {
    public short effectId;
    private SpriteSheet sprite;
    private SpriteSheet sprite2;
    private SpriteSheet[] sprites;
    public short originX;
    public short originY;
    public short offsetX;
    public short spawnOffsetX;
    /**
     * Starts at 0. The constructor sets it to -1 for 2018 to 2020, 2028, 2032, 2035 and 2053, and
     * update flips it between -1 and 0 for 2017. Within this class only the 2017 branch of update
     * reads it.
     */
    public byte state;
    /**
     * Particle list owned by this effect. The constructor, spawnSparks and update add, reposition
     * and remove entries, while render and renderOverlay only read them.
     */
    private ObjectList particles;
    /**
     * Compared at the end of every update with Game.currentTime minus startTime to decide expiry.
     */
    public int lifetime;
    public boolean expired = false;
    public boolean hidden = false;
    private long startTime;
    /**
     * Vertical shift added to y by the whole-sprite cases of render and renderOverlay. The
     * constructor sets it for 2017 and 2042, and setTarget sets it for 1002, 1003 and 2053.
     */
    private int yOffset;
    public ObjectList infoAttributes = new ObjectList("MainBuff.vecInfoAtt");
    private int colour;
    /**
     * Sequence of frame indices (2042) or sheet indices (2053), stepped by Game.frameCount /
     * frameDivisor and wrapped by its length.
     */
    private int[] frameOrder;
    /**
     * Counts update calls for 2028, 2032 and 2054. It is never reset, so the 2054 steps keyed on
     * tick == 6 and tick == 8 run once per effect.
     */
    private int tick;
    /**
     * Number of particles kept recycling for ids 1010 to 1023; update removes a particle whose
     * index is at or past it instead of re-rolling it. It stays 0 for every other id.
     */
    private int particleLimit = 0;
    /**
     * Used only by 2054. render stores its screen position here, and spawnSparks and update spawn
     * particles around it, so 2054 particles hold absolute coordinates.
     */
    private int baseX;
    private int baseY;
    /**
     * Stays 0 until tick 8 of a 2054 effect, then becomes -25. update adds it to baseX on every
     * call and copies it into the flame particle's vy.
     */
    private int driftSpeed;
    /**
     * Game frames per animation step. The constructor always replaces this initial 1 with 6, and
     * some ids then set 2, 3 or 4.
     */
    private byte frameDivisor = 1;

    /**
     * Builds the sprites and starting particles for typeId. Every case returns, so nothing runs
     * after the switch. Ids that are not listed, and 2057, keep the defaults: state 0,
     * frameDivisor 6 and an empty particle list.
     */
    public BuffEffect(short typeId) {
        this.particles = new ObjectList("MainBuff.vecEffBuff");
        this.effectId = typeId;
        this.state = 0;
        this.frameDivisor = 6;
        // Particle count used unchanged by 1002: 12, or 6 when Game.isLowEnd() is true. The other
        // particle cases overwrite it with 16 or 8.
        int i = 12;
        switch (this.effectId) {
            case 1003:
                this.sprite = new SpriteSheet(90, 26, 19);
                return;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                // Each of the five ids fills its squares with its own colour. render sets this
                // colour once before it draws the particles.
                if (typeId == 1019) {
                    this.colour = -7886265;
                } else if (typeId == 1020) {
                    this.colour = -4816733;
                } else if (typeId == 1021) {
                    this.colour = -1992897;
                } else if (typeId == 1022) {
                    this.colour = -9466447;
                } else if (typeId == 1023) {
                    this.colour = -4970203;
                }
                i = 16;
                if (Game.isLowEnd()) {
                    i = 8;
                }
                // Every particle starts at y = 10 - random(40) with vy -4. It drifts upward until
                // update re-rolls it at y <= -70.
                this.particleLimit = i;
                for (int i2 = 0; i2 < i; i2++) {
                    Particle p = new Particle();
                    p.x = RandomUtil.randomSigned(15);
                    p.y = 10 - RandomUtil.random(40);
                    p.variant = 1 + RandomUtil.random(3);
                    p.vy = -4;
                    this.particles.addElement(p);
                }
                return;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                this.sprite = new SpriteSheet(176, 3, 25, 1);
                i = 16;
                if (Game.isLowEnd()) {
                    i = 8;
                }
                this.particleLimit = i;
                for (int i3 = 0; i3 < i; i3++) {
                    // initParticle sets the position, the frame and the row, but never vy.
                    // Assigning vy here once means recycled particles keep rising at -5.
                    Particle p2 = initParticle(new Particle());
                    p2.vy = -5;
                    this.particles.addElement(p2);
                }
                return;
            case 1002:
                this.sprite = new SpriteSheet(110, 5, 5);
                if (Game.isLowEnd()) {
                    i = 6;
                }
                for (int i4 = 0; i4 < i; i4++) {
                    Particle p3 = new Particle(RandomUtil.randomSigned(22), 8 - RandomUtil.random(18));
                    // A random start frame keeps the particles out of step, because render shows
                    // (frame + age) % frameCount. startX and startY are saved so that update can
                    // put the particle back there when its age reaches maxAge.
                    p3.frame = RandomUtil.random(this.sprite.frameCount);
                    p3.startX = p3.x;
                    p3.startY = p3.y;
                    p3.vx = 0;
                    p3.vy = -RandomUtil.randomBetween(2, 4);
                    p3.maxAge = RandomUtil.randomBetween(15, 20);
                    this.particles.addElement(p3);
                }
                return;
            case 2008:
                this.sprite = new SpriteSheet(105, 5, 5);
                i = 16;
                if (Game.isLowEnd()) {
                    i = 8;
                }
                for (int i5 = 0; i5 < i; i5++) {
                    Particle p4 = new Particle();
                    p4.frame = RandomUtil.random(4);
                    // Eight columns: i5 = 0..7 gives x = -16, -8, -8, 0, 0, 8, 8, 16. The pattern
                    // repeats for i5 = 8..15 because of the % 8.
                    p4.x = -16 + (((i5 % 8) + 1) / 2 << 3);
                    p4.y = 0;
                    // Odd indices start at -50 and fall (vy 3), while even ones start at 0 and
                    // rise (vy -3), so each pair crosses.
                    if (i5 % 2 == 1) {
                        p4.y = -50;
                    }
                    p4.startX = p4.x;
                    p4.startY = p4.y;
                    p4.vx = 0;
                    if (i5 % 2 == 1) {
                        p4.vy = 3;
                    } else {
                        p4.vy = -3;
                    }
                    p4.maxAge = 20;
                    // The second group of eight starts at the midpoint, y -25 with age maxAge / 2
                    // = 10, so it is staggered. startY was stored first, so after their first
                    // reset these particles also restart from 0 or -50.
                    if (i5 >= 8) {
                        p4.y = -25;
                        p4.age = p4.maxAge / 2;
                    }
                    this.particles.addElement(p4);
                }
                return;
            case 2010:
                this.sprite = new SpriteSheet(105, 5, 5);
                this.sprite2 = new SpriteSheet(110, 5, 5);
                i = 16;
                if (Game.isLowEnd()) {
                    i = 8;
                }
                for (int i6 = 0; i6 < i; i6++) {
                    Particle p5 = new Particle();
                    // Consecutive indices share a column. i6 = 0..15 gives x = -16 for 0-1, -8 for
                    // 2-5, 0 for 6-9, 8 for 10-13 and 16 for 14-15. With only 8 particles the last
                    // column is 0.
                    p5.x = -16 + ((((i6 / 2) + 1) / 2) << 3);
                    p5.y = 0;
                    // Odd particles use sprite2 (variant 1), start at -50 and fall at 5. Even
                    // particles use sprite (variant 0), start at 0 and rise at -5. render picks
                    // the sheet by variant, so the start frame is drawn from that sheet's own
                    // frameCount.
                    if (i6 % 2 == 1) {
                        p5.variant = 1;
                        p5.y = -50;
                        p5.frame = RandomUtil.random(this.sprite2.frameCount);
                    } else {
                        p5.variant = 0;
                        p5.frame = RandomUtil.random(this.sprite.frameCount);
                    }
                    p5.startX = p5.x;
                    p5.startY = p5.y;
                    p5.vx = 0;
                    if (i6 % 2 == 1) {
                        p5.vy = 5;
                    } else {
                        p5.vy = -5;
                    }
                    p5.maxAge = 10;
                    this.particles.addElement(p5);
                }
                return;
            case 2017:
                // 2017 has no particles. render and update both derive the same step index from
                // Game.frameCount.
                this.frameDivisor = 2;
                this.yOffset = 5;
                this.sprite = new SpriteSheet(180, 32, 63);
                return;
            case 2018:
            case 2019:
            case 2020:
                // The three ids share one sheet. render gives each a different third of a 24-frame
                // cycle: 2018 frames 0-1, 2020 frames 2-3, then 2019 frames 4-5.
                this.state = -1;
                this.frameDivisor = 3;
                this.sprite = new SpriteSheet(203, 33, 24);
                return;
            case 2028:
                // Starts with no particles. update adds them on a 12-tick schedule, and render and
                // renderOverlay each draw one horizontal slice of every particle's frame.
                this.sprite = new SpriteSheet(249, 42, 19);
                this.state = -1;
                return;
            case 2032:
                this.sprite = new SpriteSheet(248, 40, 15);
                this.state = -1;
                return;
            case 2035:
                this.sprite = new SpriteSheet(308, 43, 30);
                this.frameDivisor = 2;
                this.state = -1;
                return;
            case 2042:
                this.sprite = new SpriteSheet(250, 57, 57);
                this.frameDivisor = 4;
                // Plays 0, 1, 2, 1 so the animation swings back instead of jumping from frame 2 to
                // frame 0.
                this.frameOrder = new int[]{0, 1, 2, 1};
                this.yOffset = 10;
                return;
            case 2053:
                // Each sheet is used for two frames: frame 0 from render and frame 1 from
                // renderOverlay, with both picking the sheet through frameOrder.
                this.sprites = new SpriteSheet[]{new SpriteSheet(360, 32, 40), new SpriteSheet(361, 32, 40), new SpriteSheet(362, 32, 40), new SpriteSheet(363, 32, 40), new SpriteSheet(364, 32, 40), new SpriteSheet(365, 32, 40)};
                this.frameDivisor = 2;
                this.state = -1;
                this.frameOrder = new int[]{0, 1, 2, 3, 4, 5};
                return;
            case 2054:
                // sprite2 has to be assigned before spawnSparks, which reads sprite2.frameCount.
                // baseX and baseY are still 0 here, so the first ten sparks sit around (0, 0)
                // until render supplies a real position.
                this.sprite = new SpriteSheet(ImageLoader.load("/eff/n2.png"), 66, 15, 55, 1);
                this.sprite2 = new SpriteSheet(ImageLoader.load("/eff/n3.png"), 67, 3, 25, 1);
                spawnSparks();
                return;
            case 2057:
                return;
            default:
                return;
        }
    }

    /**
     * Adds ten variant 0 particles scattered around baseX and baseY. Each rises with vy of -2
     * minus a random amount, has a random sprite2 start frame and gets maxAge from
     * randomBetween(12, 20), after which update removes it.
     */
    private void spawnSparks() {
        int totalSparks = 10;
        for (int l = 0; l < totalSparks; l++) {
            Particle spark;

            spark = new Particle(
                    this.baseX + RandomUtil.randomSigned(20),
                    this.baseY - RandomUtil.random(30) + 10
            );

            spark.vy = -2 - RandomUtil.random(4);
            spark.variant = 0;
            spark.frame = RandomUtil.random(this.sprite2.frameCount);
            spark.maxAge = RandomUtil.randomBetween(12, 20);

            this.particles.addElement(spark);
        }
    }

    /**
     * Starts the expiry clock. For example, a call at time 1000 with 3000 marks the effect expired
     * at the first update where Game.currentTime is above 4000.
     */
    public final void setDuration(int msDuration) {
        this.startTime = Game.currentTime;
        this.lifetime = msDuration;
    }

    /**
     * A null target leaves yOffset unchanged, and ids other than 1002, 1003 and 2053 ignore the
     * target. For 1003 and 2053 the effect is raised by half the target's height, less 5. Height
     * 40 gives -20 + 5 = -15, and height 41 also gives -15 because the division truncates toward
     * zero.
     */
    public final void setTarget(Actor target) {
        if (target != null) {
            switch (this.effectId) {
                case 1002:
                    this.yOffset = 0;
                    return;
                case 1003:
                case 2053:
                    this.yOffset = (-target.height) / 2;
                    this.yOffset += 5;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Draws the base layer at screen position (x, y). Whole-sprite cases take their frame from
     * Game.frameCount / frameDivisor, and particle cases use each particle's own frame and age.
     * 2054 instead draws at the particles' stored absolute coordinates and then saves (x, y) for
     * update.
     */
    public final void render(Painter g, int x, int y) {
        switch (this.effectId) {
            case 1002:
            case 2008:
                for (int l = 0; l < this.particles.size(); l++) {
                    Particle p = (Particle) this.particles.elementAt(l);
                    this.sprite.drawFrame((p.frame + p.age) % this.sprite.frameCount, x + p.x, y + p.y, 0, 3, g);
                }
                return;
            case 1003:
                this.sprite.drawFrame((Game.frameCount / this.frameDivisor) % this.sprite.frameCount, x, y + this.yOffset, 0, 3, g);
                return;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for (int l2 = 0; l2 < this.particles.size(); l2++) {
                    Particle p2 = (Particle) this.particles.elementAt(l2);
                    // Cells are laid out in rows of five per variant. For example, frame 2 with
                    // variant 3 (id 1012) draws cell 17.
                    this.sprite.drawCell(p2.frame + (p2.variant * 5), x + p2.x, y + p2.y, 0, 3, g);
                }
                return;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                g.setColor(this.colour);
                for (int l3 = 0; l3 < this.particles.size(); l3++) {
                    Particle p3 = (Particle) this.particles.elementAt(l3);
                    // Each particle is a filled square whose side equals its variant.
                    g.fillRect(x + p3.x, y + p3.y, p3.variant, p3.variant);
                }
                return;
            case 2010:
                for (int l4 = 0; l4 < this.particles.size(); l4++) {
                    Particle p4 = (Particle) this.particles.elementAt(l4);
                    if (p4.variant == 0) {
                        this.sprite.drawFrame((p4.frame + p4.age) % this.sprite.frameCount, x + p4.x, y + p4.y, 0, 3, g);
                    } else {
                        this.sprite2.drawFrame((p4.frame + p4.age) % this.sprite2.frameCount, x + p4.x, y + p4.y, 0, 3, g);
                    }
                }
                return;
            case 2017:
                // one extra step per cycle is left blank so the animation blinks
                int l5 = (Game.frameCount / this.frameDivisor) % (this.sprite.frameCount + 1);
                if (l5 < this.sprite.frameCount) {
                    this.sprite.drawFrame(l5, x, y + this.yOffset, 0, 33, g);
                    return;
                }
                return;
            case 2018:
                // Drawn only in the first 8 of every 24 game frames, alternating frames 0 and 1
                // every frameDivisor (3) frames.
                if ((Game.frameCount % 24) < 8) {
                    this.sprite.drawFrame((Game.frameCount / this.frameDivisor) % 2, x, y + this.yOffset, 0, 3, g);
                    return;
                }
                return;
            case 2019:
                if ((Game.frameCount % 24) >= 16) {
                    this.sprite.drawFrame(4 + ((Game.frameCount / this.frameDivisor) % 2), x, y + this.yOffset, 0, 3, g);
                    return;
                }
                return;
            case 2020:
                if ((Game.frameCount % 24) >= 8 && (Game.frameCount % 24) < 16) {
                    this.sprite.drawFrame(2 + ((Game.frameCount / this.frameDivisor) % 2), x, y + this.yOffset, 0, 3, g);
                    return;
                }
                return;
            case 2028:
                for (int l6 = 0; l6 < this.particles.size(); l6++) {
                    Particle p5 = (Particle) this.particles.elementAt(l6);
                    // Upper slice: 10 rows from the top of the particle's frame, placed at y + p.y
                    // - 6. That is 9 above the lower slice that renderOverlay places at y + p.y +
                    // 3, and 9 is the height of that lower slice.
                    if (this.sprite.getImage() != null) {
                        g.drawRegion(this.sprite.getImage(), 0, p5.frame * this.sprite.frameHeight, this.sprite.frameWidth, 10, 0, x + p5.x, (y + p5.y) - 9 + 3, 33);
                    }
                }
                return;
            case 2032:
                for (int l7 = 0; l7 < this.particles.size(); l7++) {
                    Particle p6 = (Particle) this.particles.elementAt(l7);
                    if (this.sprite.getImage() != null) {
                        // Same split as 2028 with an 8-row upper slice at y + p.y - 4. That is 7
                        // above renderOverlay's 7-row lower slice.
                        g.drawRegion(this.sprite.getImage(), 0, p6.frame * this.sprite.frameHeight, this.sprite.frameWidth, 8, 0, x + p6.x, (y + p6.y) - 7 + 3, 33);
                    }
                }
                return;
            case 2035:
                this.sprite.drawFrame((Game.frameCount / this.frameDivisor) % this.sprite.frameCount, x, y + this.yOffset, 0, 3, g);
                return;
            case 2042:
                // For example, with frameDivisor 4 and Game.frameCount 12, the step is 3, so
                // frameOrder[3] = 1 is drawn.
                this.sprite.drawFrame(this.frameOrder[(Game.frameCount / this.frameDivisor) % this.frameOrder.length], x, y + this.yOffset, 0, 33, g);
                return;
            case 2053:
                // For example, with frameDivisor 2 and Game.frameCount 7, the index is 3 % 6 = 3,
                // so sheet 3's frame 0 is drawn. renderOverlay repeats the calculation, so both
                // layers use the same sheet when Game.frameCount is unchanged between the calls.
                int l8 = (Game.frameCount / this.frameDivisor) % this.frameOrder.length;
                this.sprites[this.frameOrder[l8]].drawFrame(0, x, y + this.yOffset, 0, 3, g);
                return;
            case 2054:
                for (int l9 = 0; l9 < this.particles.size(); l9++) {
                    Particle p7 = (Particle) this.particles.elementAt(l9);
                    if (p7.variant == 1) {
                        // The flame (variant 1) advances one cell every two ages. Sparks add age /
                        // 2 to their random start frame.
                        this.sprite.drawCell((p7.age / 2) % this.sprite.frameCount, p7.x, p7.y, 0, 33, g);
                    } else if (p7.variant == 0) {
                        this.sprite2.drawCell((p7.frame + (p7.age / 2)) % this.sprite2.frameCount, p7.x, p7.y, 0, 3, g);
                    }
                }
                // Saved so that the next update spawns sparks and the flame around this position.
                this.baseX = x;
                this.baseY = y;
                return;
            default:
                return;
        }
    }

    /**
     * Draws the second layer for 2028, 2032 and 2053; every other id draws nothing here. It uses
     * the same particles and frame index as render.
     */
    public final void renderOverlay(Painter g, int x, int y) {
        switch (this.effectId) {
            case 2028:
                for (int l = 0; l < this.particles.size(); l++) {
                    Particle p = (Particle) this.particles.elementAt(l);
                    if (this.sprite.getImage() != null) {
                        // Lower slice of the particle's frame: 9 rows starting 10 rows below the
                        // frame's top.
                        g.drawRegion(this.sprite.getImage(), 0, (p.frame * this.sprite.frameHeight) + 10, this.sprite.frameWidth, 9, 0, x + p.x, y + p.y + 3, 33);
                    }
                }
                return;
            case 2032:
                for (int l2 = 0; l2 < this.particles.size(); l2++) {
                    Particle p2 = (Particle) this.particles.elementAt(l2);
                    if (this.sprite.getImage() != null) {
                        g.drawRegion(this.sprite.getImage(), 0, (p2.frame * this.sprite.frameHeight) + 8, this.sprite.frameWidth, 7, 0, x + p2.x, y + p2.y + 3, 33);
                    }
                }
                return;
            case 2053:
                int l3 = (Game.frameCount / this.frameDivisor) % this.frameOrder.length;
                this.sprites[this.frameOrder[l3]].drawFrame(1, x, y + this.yOffset, 0, 3, g);
                return;
            default:
                return;
        }
    }

    /**
     * Advances the effect by one step. Every case ends with break rather than return, so the
     * expiry check after the switch always runs.
     */
    public final void update() {
        switch (this.effectId) {
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                int l = 0;
                // The index is managed by hand so that a removal can step l back. The element that
                // shifts into slot l is then not skipped.
                while (l < this.particles.size()) {
                    Particle p = (Particle) this.particles.elementAt(l);
                    p.x += p.vx;
                    p.y += p.vy;
                    // Once a particle has risen to -90 or above, it is dropped if its index is at
                    // or past particleLimit. Otherwise initParticle re-rolls it and it keeps its
                    // vy.
                    if (p.y <= -90) {
                        if (l >= this.particleLimit) {
                            this.particles.removeElementAt(l);
                            l--;
                        } else {
                            initParticle(p);
                        }
                    }
                    l++;
                }
                break;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                for (int l6 = 0; l6 < this.particles.size(); l6++) {
                    Particle p11 = (Particle) this.particles.elementAt(l6);
                    p11.x += p11.vx;
                    p11.y += p11.vy;
                    // Same recycling as 1010 to 1014 with a -70 limit. The re-roll is done inline
                    // and vy stays -4.
                    if (p11.y <= -70) {
                        if (l6 >= this.particleLimit) {
                            this.particles.removeElementAt(l6);
                            l6--;
                        } else {
                            p11.x = RandomUtil.randomSigned(15);
                            p11.y = 10 - RandomUtil.random(40);
                            p11.variant = 1 + RandomUtil.random(3);
                        }
                    }
                }
                break;
            case 1002:
            case 2008:
            case 2010:
                // particles loop back to their start position once their lifetime is over
                for (int l2 = 0; l2 < this.particles.size(); l2++) {
                    Particle p2 = (Particle) this.particles.elementAt(l2);
                    p2.step();
                    if (p2.age >= p2.maxAge) {
                        p2.age = 0;
                        p2.x = p2.startX;
                        p2.y = p2.startY;
                    }
                }
                break;
            default:
                break;
            case 2017:
                // Same step index as render. Every update call that lands on the blank step flips
                // state.
                int l3 = (Game.frameCount / this.frameDivisor) % (this.sprite.frameCount + 1);
                if (l3 == this.sprite.frameCount) {
                    if (this.state != -1) {
                        this.state = -1;
                        break;
                    } else {
                        this.state = 0;
                        break;
                    }
                }
                break;
            case 2028:
            case 2032:
                this.tick++;
                for (int l4 = 0; l4 < this.particles.size(); l4++) {
                    Particle p3 = (Particle) this.particles.elementAt(l4);
                    // Only variant 1 particles age here. After removeElement the index steps back
                    // so the next particle is still checked.
                    if (p3.variant == 1) {
                        p3.age++;
                        if (p3.age >= p3.maxAge) {
                            this.particles.removeElement(p3);
                            l4--;
                        }
                    }
                }
                // One spawn per even tick of each 12-tick cycle. Each new particle sits 6 higher
                // (y from 4 up to -26) and lives one tick less (maxAge 8 down to 3). Particles age
                // only from the following update, so the six are removed on consecutive ticks 8 to
                // 13 after the cycle starts.
                if (this.tick % 12 == 0) {
                    Particle p4 = new Particle();
                    p4.y = 4;
                    p4.frame = 0;
                    p4.variant = 1;
                    p4.maxAge = 8;
                    this.particles.addElement(p4);
                    break;
                }
                if (this.tick % 12 == 2) {
                    Particle p5 = new Particle();
                    p5.y = -2;
                    p5.frame = 0;
                    p5.variant = 1;
                    p5.maxAge = 7;
                    this.particles.addElement(p5);
                    break;
                }
                if (this.tick % 12 == 4) {
                    Particle p6 = new Particle();
                    p6.y = -8;
                    p6.frame = 1;
                    p6.variant = 1;
                    p6.maxAge = 6;
                    this.particles.addElement(p6);
                    break;
                }
                if (this.tick % 12 == 6) {
                    Particle p7 = new Particle();
                    p7.y = -14;
                    p7.frame = 2;
                    p7.variant = 1;
                    p7.maxAge = 5;
                    this.particles.addElement(p7);
                    break;
                }
                if (this.tick % 12 == 8) {
                    Particle p8 = new Particle();
                    p8.y = -20;
                    p8.frame = 3;
                    p8.variant = 1;
                    p8.maxAge = 4;
                    this.particles.addElement(p8);
                    break;
                }
                if (this.tick % 12 == 10) {
                    Particle p9 = new Particle();
                    p9.y = -26;
                    p9.frame = 3;
                    p9.variant = 1;
                    p9.maxAge = 3;
                    this.particles.addElement(p9);
                    break;
                }
                break;
            case 2054:
                this.tick++;
                // Bursts of ten sparks follow Game.frameCount, not tick.
                if (Game.frameCount % 5 == 0) {
                    spawnSparks();
                }

                // baseX does not move before tick 8. After that it moves 25 to the left on every
                // update.
                this.baseX += this.driftSpeed;

                // The single flame is placed at the current base position on tick 6.
                if (this.tick == 6) {
                    Particle flame = new Particle(this.baseX, this.baseY);
                    flame.vy = 0;
                    flame.variant = 1;
                    flame.frame = 0;
                    flame.maxAge = 10;
                    this.particles.addElement(flame);
                }

                if (this.tick == 8) {
                    this.driftSpeed = -25;
                }

                for (int l5 = 0; l5 < this.particles.size(); l5++) {
                    Particle p10 = (Particle) this.particles.elementAt(l5);
                    // The flame's vy is assigned after step(), so the new value is in place for
                    // the next call.
                    p10.step();
                    if (p10.variant == 1) {
                        p10.vy = this.driftSpeed;
                    }
                    // Any particle is dropped when its age reaches maxAge, and the index steps
                    // back so the shifted element is still processed.
                    if (p10.age >= p10.maxAge) {
                        this.particles.removeElement(p10);
                        l5--;
                    }
                }

                // Adds four extra sparks on ticks 2, 5 and 8 only.
                if (this.tick < 10 && this.tick % 3 == 2) {
                    for (int s = 0; s < 4; s++) {
                        Particle spark = new Particle(
                                this.baseX + RandomUtil.randomSigned(20),
                                this.baseY - RandomUtil.random(30) + 10
                        );
                        spark.vy = -2 - RandomUtil.random(4);
                        spark.variant = 0;
                        spark.frame = RandomUtil.random(this.sprite2.frameCount);
                        spark.maxAge = RandomUtil.randomBetween(12, 20);
                        this.particles.addElement(spark);
                    }
                }

                break;
        }
        // The comparison is strict, so the effect expires only once the elapsed time is greater
        // than lifetime.
        if (Game.currentTime - this.startTime > this.lifetime) {
            this.expired = true;
        }
    }

    /**
     * Re-rolls frame and position, and maps effectId to a cell row: 1010 to 0, 1011 to 1, 1012 to
     * 3, 1013 to 2 and 1014 to 4. Any other id keeps the particle's current variant. vx, vy and
     * age are left as they are.
     */
    private Particle initParticle(Particle p) {
        p.frame = RandomUtil.random(5);
        p.x = RandomUtil.randomSigned(15);
        p.y = 10 - RandomUtil.random(40);
        if (this.effectId == 1010) {
            p.variant = 0;
        } else if (this.effectId == 1011) {
            p.variant = 1;
        } else if (this.effectId == 1012) {
            p.variant = 3;
        } else if (this.effectId == 1013) {
            p.variant = 2;
        } else if (this.effectId == 1014) {
            p.variant = 4;
        }
        return p;
    }
}
