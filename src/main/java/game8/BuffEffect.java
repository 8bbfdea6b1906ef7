/*
 * Drives the look of one buff effect, with every branch chosen by buffId. The constructor picks
 * sprite sheets and seeds particles. update runs once per game frame to move, recycle, spawn or
 * remove particles, and it sets finished once the duration has run out. render and renderOverlay
 * draw two layers around a given center. For id 2054, render also stores the center it was given,
 * and update and spawnParticles then use that point as the origin for new particles. setDuration
 * records the start time that update measures from.
 */
package game8;

/**
 * Apart from the static Game.frameCount and Game.time, all animation state is held per instance,
 * so several effects with the same id animate on one shared clock but keep their own particles.
 */
public final class BuffEffect {

    public short buffId;

    public short posY;

    /**
     * Defaults to 0, and the constructor sets it to -1 for ids 2018 to 2020, 2028, 2032, 2035 and
     * 2053. Id 2017 flips it between 0 and -1 in update, and nothing else in this class reads it.
     */
    public byte state;

    /**
     * update compares this against Game.time minus startTime; it is set together with startTime by
     * setDuration.
     */
    public int duration;



    /**
     * Vertical shift added to centerY by the single-sprite draws. The constructor sets it for 2017
     * and 2042, and applyTarget recomputes it for 1002, 1003 and 2053.
     */
    private int offsetY;

    /**
     * Fill color for the square particles of ids 1019 to 1023, one fixed value per id.
     */
    private int color;

    /**
     * Update counter for ids 2028, 2032 and 2054; their spawn timing follows it rather than
     * Game.frameCount.
     */
    private int tick;

    /**
     * Number of particles seeded for ids 1010 to 1023. In update, any entry at this index or
     * beyond is removed rather than recycled once it passes the top.
     */
    private int maxParticles = 0;

    /**
     * Game.time captured by setDuration; it stays 0 until that call.
     */
    private long startTime;

    /**
     * Game frames each animation frame is held. The constructor replaces this default with 6, and
     * some ids then lower it.
     */
    private byte frameInterval = 1;

    /**
     * Main sheet for most ids; for 2054 it is the sheet drawn for kind-1 particles.
     */
    private SpriteFrame sprite;

    /**
     * Second sheet, used by 2010 for its falling particles and by 2054 for its kind-0 sparks.
     */
    private SpriteFrame overlaySprite;

    /**
     * Used only by id 2053: six sheets, picked through frameOrder.
     */
    private SpriteFrame[] sprites;

    /**
     * Set to true by update once the duration has elapsed; nothing in this class sets it back.
     */
    public boolean finished = false;

    public boolean active = false;

    public ObjectList infoAtt = new ObjectList("MainBuff.vecInfoAtt");

    /**
     * Particles owned by this effect. The constructor seeds it, and update recycles, removes or
     * appends entries depending on buffId.
     */
    private ObjectList effectList = new ObjectList("MainBuff.vecEffBuff");

    public short speedY;



    public short startX;



    public short startY;

    /**
     * Index sequence cycled by 2042 and 2053, so one full cycle lasts its length times
     * frameInterval game frames.
     */
    private int[] frameOrder;

    /**
     * Anchor for 2054 particles in absolute coordinates: 0,0 at construction, then the last center
     * passed to render, shifted by drift on each update.
     */
    private int originX;

    private int originY;

    /**
     * Per-update shift for 2054: 0 until tick 8, then -25.
     */
    private int drift;



    /**
     * Ids with no case here, and 2057, get no sprite and no particles, so for them only the
     * duration check in update does anything. Wherever a particle count is chosen below, low
     * detail halves it.
     */
    public BuffEffect(short id) {

        this.buffId = id;

        this.state = 0;

        // Default hold of six game frames; the cases that need faster playback overwrite it.
        this.frameInterval = 6;

        // Count used by 1002, cut to 6 in low detail; the other particle cases set their own count
        // of 16, or 8 in low detail.
        int count = 12;

        switch (this.buffId) {

            case 1002:

                this.sprite = new SpriteFrame(110, 5, 5);

                if (Game.isLowDetail()) {

                    count = 6;

                }

                for (int i = 0; i < count; i++) {

                    // Each 1002 particle starts at a random spot around the center and keeps that
                    // spot as startX and startY, so update can return it there.
                    Particle p = new Particle(MathUtil.randomSpan(22), 8 - MathUtil.randomInt(18));

                    p.frame = MathUtil.randomInt(this.sprite.frameCount);

                    p.startX = p.x;

                    p.startY = p.y;

                    p.velocityX = 0;

                    p.velocityY = -MathUtil.randomBetween(2, 4);

                    // Each particle rises at a random speed and lifetime; when age reaches
                    // lifetime, update puts it back at its start so the stream loops.
                    p.lifetime = MathUtil.randomBetween(15, 20);

                    this.effectList.add(p);

                }

                break;

            case 1003:

                this.sprite = new SpriteFrame(90, 26, 19);

                break;

            case 1010:

            case 1011:

            case 1012:

            case 1013:

            case 1014:

                // All five ids share one sheet; resetParticle picks the row through kind, based on
                // buffId.
                this.sprite = new SpriteFrame(176, 3, 25, 1);

                count = 16;

                if (Game.isLowDetail()) {

                    count = 8;

                }

                this.maxParticles = count;

                for (int i = 0; i < count; i++) {

                    Particle p = new Particle();

                    resetParticle(p);

                    // resetParticle does not touch velocity, so recycled particles keep rising at
                    // 5.
                    p.velocityY = -5;

                    this.effectList.add(p);

                }

                break;

            case 1019:

            case 1020:

            case 1021:

            case 1022:

            case 1023:

                // Each id picks its own fixed fill color; render fills squares in that color.
                if (this.buffId == 1019) {

                    this.color = -7886265;

                } else if (this.buffId == 1020) {

                    this.color = -4816733;

                } else if (this.buffId == 1021) {

                    this.color = -1992897;

                } else if (this.buffId == 1022) {

                    this.color = -9466447;

                } else if (this.buffId == 1023) {

                    this.color = -4970203;

                }

                count = 16;

                if (Game.isLowDetail()) {

                    count = 8;

                }

                this.maxParticles = count;

                for (int i = 0; i < count; i++) {

                    Particle p = new Particle();

                    // Uses the same random spread as resetParticle, and kind is also the side
                    // length of the square render fills.
                    p.x = MathUtil.randomSpan(15);

                    p.y = 10 - MathUtil.randomInt(40);

                    p.kind = 1 + MathUtil.randomInt(3);

                    p.velocityY = -4;

                    this.effectList.add(p);

                }

                break;

            case 2008:

                this.sprite = new SpriteFrame(105, 5, 5);

                count = 16;

                if (Game.isLowDetail()) {

                    count = 8;

                }

                for (int i = 0; i < count; i++) {

                    Particle p = new Particle();

                    int idx = i;

                    p.frame = MathUtil.randomInt(4);

                    // Spreads the particles over columns 8 apart. Indices 0 to 7 give x = -16, -8,
                    // -8, 0, 0, 8, 8, 16, so neighbouring odd and even indices share a column.
                    p.x = -16 + ((idx % 8 + 1) / 2 << 3);

                    p.y = 0;

                    // Odd indices start 50 above the center and fall, while even ones start at the
                    // center and rise, so the two streams cross.
                    if (idx % 2 == 1) {

                        p.y = -50;

                    }

                    p.startX = p.x;

                    p.startY = p.y;

                    p.velocityX = 0;

                    if (idx % 2 == 1) {

                        p.velocityY = 3;

                    } else {

                        p.velocityY = -3;

                    }

                    p.lifetime = 20;

                    // The second group of eight starts midway at y -25 with half its lifetime
                    // used, which staggers it against the first. Its startY keeps the earlier row
                    // value, so after its first reset it rejoins that row.
                    if (i >= 8) {

                        p.y = -25;

                        p.age = p.lifetime / 2;

                    }

                    this.effectList.add(p);

                }

                break;

            case 2010:

                this.sprite = new SpriteFrame(105, 5, 5);

                this.overlaySprite = new SpriteFrame(110, 5, 5);

                count = 16;

                if (Game.isLowDetail()) {

                    count = 8;

                }

                for (int i = 0; i < count; i++) {

                    Particle p = new Particle();

                    int idx = i;

                    // Pairs share a column: indices 0 and 1 give -16, 2 to 5 give -8, 6 and 7 give
                    // 0, and indices up to 15 reach 16. In each pair the even index rises on sheet
                    // 0 and the odd index falls on the overlay sheet.
                    p.x = -16 + ((idx / 2 + 1) / 2 << 3);

                    p.y = 0;

                    if (idx % 2 == 1) {

                        p.kind = 1;

                        p.y = -50;

                        p.frame = MathUtil.randomInt(this.overlaySprite.frameCount);

                    } else {

                        p.kind = 0;

                        p.frame = MathUtil.randomInt(this.sprite.frameCount);

                    }

                    p.startX = p.x;

                    p.startY = p.y;

                    p.velocityX = 0;

                    if (idx % 2 == 1) {

                        p.velocityY = 5;

                    } else {

                        p.velocityY = -5;

                    }

                    p.lifetime = 10;

                    this.effectList.add(p);

                }

                break;

            case 2017:

                // Plays fast, and update toggles state each time the animation passes its blank
                // slot.
                this.frameInterval = 2;

                this.offsetY = 5;

                this.sprite = new SpriteFrame(180, 32, 63);

                break;

            case 2018:

            case 2019:

            case 2020:

                // The three ids share one sheet and a 24-frame cycle; render gives each id its own
                // third of that cycle and its own pair of frames.
                this.state = -1;

                this.frameInterval = 3;

                this.sprite = new SpriteFrame(203, 33, 24);

                break;

            case 2028:

                this.sprite = new SpriteFrame(249, 42, 19);

                this.state = -1;

                break;

            case 2032:

                this.sprite = new SpriteFrame(248, 40, 15);

                this.state = -1;

                break;

            case 2035:

                this.sprite = new SpriteFrame(308, 43, 30);

                this.frameInterval = 2;

                this.state = -1;

                break;

            case 2042:

                this.sprite = new SpriteFrame(250, 57, 57);

                this.frameInterval = 4;

                // Ping-pongs through three frames, 0,1,2,1, each held 4 game frames, for a
                // 16-frame loop.
                this.frameOrder = new int[] { 0, 1, 2, 1 };

                this.offsetY = 10;

                break;

            case 2053:

                // One sheet per step of frameOrder; render draws frame 0 of the current sheet and
                // renderOverlay draws frame 1.
                this.sprites = new SpriteFrame[] { new SpriteFrame(360, 32, 40), new SpriteFrame(361, 32, 40),

                        new SpriteFrame(362, 32, 40), new SpriteFrame(363, 32, 40), new SpriteFrame(364, 32, 40),

                        new SpriteFrame(365, 32, 40) };

                this.frameInterval = 2;

                this.state = -1;

                this.frameOrder = new int[] { 0, 1, 2, 3, 4, 5 };

                break;

            case 2054:

                this.sprite = new SpriteFrame(ImageLoader.load("/eff/n2.png"), 66, 15, 55, 1);

                this.overlaySprite = new SpriteFrame(ImageLoader.load("/eff/n3.png"), 67, 3, 25, 1);

                // Seeds sparks before render has ever stored a center, so this first batch
                // clusters around 0,0 in absolute coordinates.
                spawnParticles();

                break;



            case 2057:

                break;

        }

    }



    /**
     * Adds ten kind-0 sparks scattered around originX, originY. Each rises at 2 plus a random
     * amount, picks a random overlay frame and has a random lifetime from
     * MathUtil.randomBetween(12, 20). Called at construction and every fifth game frame by update.
     */
    private void spawnParticles() {

        int i = 0;

        for (i = 0; i < 10; i++) {

            Particle p = new Particle(this.originX + MathUtil.randomSpan(20),

                    this.originY - MathUtil.randomInt(30) + 10);

            p.velocityY = -2 - MathUtil.randomInt(4);

            p.kind = 0;

            p.frame = MathUtil.randomInt(this.overlaySprite.frameCount);

            p.lifetime = MathUtil.randomBetween(12, 20);

            this.effectList.add(p);

        }

    }



    /**
     * Restarts the timer from the current Game.time, so calling it again extends the effect.
     */
    public final void setDuration(int ms) {

        this.startTime = Game.time;

        this.duration = ms;

    }



    /**
     * Only 1002, 1003 and 2053 react, and a null character leaves offsetY as it is. For 1003 and
     * 2053 the sprite is lifted to about mid-height: a height of 40 gives -40 / 2 + 5 = -15.
     */
    public final void applyTarget(Character ch) {

        if (ch != null) {

            switch (this.buffId) {

                case 1002:

                    this.offsetY = 0;

                    break;

                case 1003:

                    this.offsetY = -ch.height / 2 + 5;

                    break;

                case 2053:

                    this.offsetY = -ch.height / 2 + 5;

                    break;

            }

        }

    }



    /**
     * Draws the main layer. Particle positions are offsets from centerX and centerY, except for
     * 2054, whose particles hold absolute positions.
     */
    public final void render(Graphics g, int centerX, int centerY) {

        int i = 0;

        switch (this.buffId) {

            case 1002:

            case 2008:

                for (i = 0; i < this.effectList.size(); i++) {

                    Particle p = (Particle) this.effectList.get(i);

                    // Adding age makes each particle animate as it travels: with frame 3 and age 4
                    // on a 5-frame sheet, frame (3 + 4) % 5 = 2 is drawn.
                    this.sprite.draw((p.frame + p.age) % this.sprite.frameCount, centerX + p.x, centerY + p.y, 0, 3,

                            g);

                }

                break;

            case 1003:

                this.sprite.draw(Game.frameCount / this.frameInterval % this.sprite.frameCount, centerX,

                        centerY + this.offsetY, 0, 3, g);

                break;

            case 1010:

            case 1011:

            case 1012:

            case 1013:

            case 1014:

                for (i = 0; i < this.effectList.size(); i++) {

                    Particle p = (Particle) this.effectList.get(i);

                    // Picks one of five frames in the block for the particle's kind: kind 3 with
                    // frame 2 draws index 17.
                    this.sprite.drawTransformed(p.frame + p.kind * 5, centerX + p.x, centerY + p.y, 0, 3, g);

                }

                break;

            case 1019:

            case 1020:

            case 1021:

            case 1022:

            case 1023:

                g.setColor(this.color);

                for (i = 0; i < this.effectList.size(); i++) {

                    Particle p = (Particle) this.effectList.get(i);

                    // kind is both the width and the height, so squares vary in size by particle.
                    g.fillRect(centerX + p.x, centerY + p.y, p.kind, p.kind);

                }

                break;

            case 2010:

                for (i = 0; i < this.effectList.size(); i++) {

                    Particle p = (Particle) this.effectList.get(i);

                    // kind, set in the constructor, picks the sheet: 0 for rising particles, 1 for
                    // falling ones.
                    if (p.kind == 0) {

                        this.sprite.draw((p.frame + p.age) % this.sprite.frameCount, centerX + p.x, centerY + p.y, 0, 3,

                                g);

                    } else {

                        this.overlaySprite.draw((p.frame + p.age) % this.overlaySprite.frameCount, centerX + p.x,

                                centerY + p.y, 0, 3, g);

                    }

                }

                break;

            case 2017:

                // one extra slot per cycle leaves the effect blank for a frame

                i = Game.frameCount / this.frameInterval % (this.sprite.frameCount + 1);

                if (i < this.sprite.frameCount) {

                    this.sprite.draw(i, centerX, centerY + this.offsetY, 0, 33, g);

                }

                break;

            case 2018:

                // Draws only in game frames 0 to 7 of every 24, alternating frames 0 and 1 every
                // three game frames; 2020 and 2019 fill the middle and last thirds with frames 2-3
                // and 4-5.
                if (Game.frameCount % 24 < 8) {

                    this.sprite.draw(Game.frameCount / this.frameInterval % 2, centerX, centerY + this.offsetY, 0, 3, g);

                }

                break;

            case 2019:

                if (Game.frameCount % 24 >= 16) {

                    this.sprite.draw(4 + Game.frameCount / this.frameInterval % 2, centerX, centerY + this.offsetY, 0, 3,

                            g);

                }

                break;

            case 2020:

                if (Game.frameCount % 24 >= 8 && Game.frameCount % 24 < 16) {

                    this.sprite.draw(2 + Game.frameCount / this.frameInterval % 2, centerX, centerY + this.offsetY, 0, 3,

                            g);

                }

                break;

            case 2028:

                for (i = 0; i < this.effectList.size(); i++) {

                    Particle p = (Particle) this.effectList.get(i);

                    if (this.sprite.getImage() != null) {

                        // Draws the first slice of the particle's frame; renderOverlay draws the
                        // slice that follows it, shifted by the 10 used as width here.
                        g.drawImage(this.sprite.getImage(), 0, p.frame * this.sprite.frameWidth,

                                this.sprite.frameHeight, 10, 0, centerX + p.x, centerY + p.y - 9 + 3, 33);

                    }

                }

                break;

            case 2032:

                for (i = 0; i < this.effectList.size(); i++) {

                    Particle p = (Particle) this.effectList.get(i);

                    if (this.sprite.getImage() != null) {

                        // Same scheme as 2028 with narrower slices, 8 and then 7, and a different
                        // vertical shift.
                        g.drawImage(this.sprite.getImage(), 0, p.frame * this.sprite.frameWidth, this.sprite.frameHeight,

                                8, 0, centerX + p.x, centerY + p.y - 7 + 3, 33);

                    }

                }

                break;

            case 2035:

                this.sprite.draw(Game.frameCount / this.frameInterval % this.sprite.frameCount, centerX, centerY + this.offsetY,

                        0, 3, g);

                break;

            case 2042:

                // Picks the step of frameOrder: at game frame 13, 13 / 4 % 4 = 3, so frame
                // frameOrder[3] = 1 is drawn.
                i = Game.frameCount / this.frameInterval % this.frameOrder.length;

                this.sprite.draw(this.frameOrder[i], centerX, centerY + this.offsetY, 0, 33, g);

                break;

            case 2053:

                i = Game.frameCount / this.frameInterval % this.frameOrder.length;

                // Frame 0 of the current sheet is the back layer; renderOverlay draws frame 1 of
                // the same sheet on the same game frame.
                this.sprites[this.frameOrder[i]].draw(0, centerX, centerY + this.offsetY, 0, 3, g);

                break;

            case 2054:

                for (i = 0; i < this.effectList.size(); i++) {

                    Particle p = (Particle) this.effectList.get(i);

                    if (p.kind == 1) {

                        // Both kinds advance their frame every two updates; kind 1 starts at frame
                        // 0, while kind 0 adds its random starting frame.
                        this.sprite.drawTransformed(p.age / 2 % this.sprite.frameCount, p.x, p.y, 0, 33, g);

                    } else if (p.kind == 0) {

                        this.overlaySprite.drawTransformed((p.frame + p.age / 2) % this.overlaySprite.frameCount, p.x, p.y,

                                0, 3, g);

                    }

                }

                // particles of this effect use absolute positions, so remember where it was drawn

                this.originX = centerX;

                this.originY = centerY;

                break;

        }

    }



    /**
     * Second draw pass for 2028, 2032 and 2053. It recomputes its indices from the same counters
     * and particles as render, so both layers match within a game frame.
     */
    public final void renderOverlay(Graphics g, int centerX, int centerY) {

        int i = 0;

        switch (this.buffId) {

            case 2028:

                for (i = 0; i < this.effectList.size(); i++) {

                    Particle p = (Particle) this.effectList.get(i);

                    if (this.sprite.getImage() != null) {

                        // Reads from the frame's start plus 10, the width drawn by render, and
                        // draws 9 wide.
                        g.drawImage(this.sprite.getImage(), 0, p.frame * this.sprite.frameWidth + 10, this.sprite.frameHeight,

                                9, 0, centerX + p.x, centerY + p.y + 3, 33);

                    }

                }

                break;

            case 2032:

                for (i = 0; i < this.effectList.size(); i++) {

                    Particle p = (Particle) this.effectList.get(i);

                    if (this.sprite.getImage() != null) {

                        g.drawImage(this.sprite.getImage(), 0, p.frame * this.sprite.frameWidth + 8, this.sprite.frameHeight,

                                7, 0, centerX + p.x, centerY + p.y + 3, 33);

                    }

                }

                break;

            case 2053:

                i = Game.frameCount / this.frameInterval % this.frameOrder.length;

                // Uses the same step index as render, so the front layer always comes from the
                // same sheet as the back.
                this.sprites[this.frameOrder[i]].draw(1, centerX, centerY + this.offsetY, 0, 3, g);

                break;

        }

    }



    /**
     * Advances the effect by one game frame. The particle work depends on buffId, and the duration
     * check at the end runs for every id.
     */
    public final void update() {

        int i = 0;

        switch (this.buffId) {

            case 1002:

            case 2008:

            case 2010:

                for (i = 0; i < this.effectList.size(); i++) {

                    Particle p = (Particle) this.effectList.get(i);

                    p.update();

                    // Looping reset: the particle jumps back to its recorded start with age
                    // cleared, so these particle counts never change.
                    if (p.age >= p.lifetime) {

                        p.age = 0;

                        p.x = p.startX;

                        p.y = p.startY;

                    }

                }

                break;

            case 1010:

            case 1011:

            case 1012:

            case 1013:

            case 1014:

                for (i = 0; i < this.effectList.size(); i++) {

                    Particle p = (Particle) this.effectList.get(i);

                    p.x += p.velocityX;

                    p.y += p.velocityY;

                    // A particle that passes y -90 is recycled with a new position and kind.
                    // Starting near y 10 and moving 5 per update, that takes about 20 updates.
                    if (p.y <= -90) {

                        if (i >= this.maxParticles) {

                            // Removal shifts later entries down, so i is stepped back to avoid
                            // skipping the one that moved into this slot.
                            this.effectList.removeAt(i);

                            i--;

                        } else {

                            resetParticle(p);

                        }

                    }

                }

                break;

            case 1019:

            case 1020:

            case 1021:

            case 1022:

            case 1023:

                for (i = 0; i < this.effectList.size(); i++) {

                    Particle p = (Particle) this.effectList.get(i);

                    p.x += p.velocityX;

                    p.y += p.velocityY;

                    // Same recycling as 1010 to 1014 but with a lower ceiling of -70, and the
                    // position and size are re-randomized here rather than by resetParticle.
                    if (p.y <= -70) {

                        if (i >= this.maxParticles) {

                            this.effectList.removeAt(i);

                            i--;

                        } else {

                            p.x = MathUtil.randomSpan(15);

                            p.y = 10 - MathUtil.randomInt(40);

                            p.kind = 1 + MathUtil.randomInt(3);

                        }

                    }

                }

                break;

            case 2017:

                // toggles the state on the blank frame of each animation cycle

                i = Game.frameCount / this.frameInterval % (this.sprite.frameCount + 1);

                // The blank slot lasts frameInterval frames; the state flips once, on its first
                // frame, so it alternates from cycle to cycle.
                if (i == this.sprite.frameCount && Game.frameCount % this.frameInterval == 0) {

                    if (this.state != -1) {

                        this.state = -1;

                    } else {

                        this.state = 0;

                    }

                }

                break;

            case 2028:

            case 2032:

                // Counts updates from construction; the spawn schedule below keys off its value
                // modulo 12.
                this.tick++;

                for (i = 0; i < this.effectList.size(); i++) {

                    Particle p = (Particle) this.effectList.get(i);

                    if (p.kind == 1) {

                        p.age++;

                        if (p.age >= p.lifetime) {

                            // Removed by reference rather than by index; i is still stepped back
                            // because later entries shift down.
                            this.effectList.remove(p);

                            i--;

                        }

                    }

                }

                // Spawns on every even tick of a 12-tick cycle, six particles in all. Each sits
                // higher and lives shorter than the last: y 4 for 8 ticks, then -2 for 7, -8 for
                // 6, -14 for 5, -20 for 4, -26 for 3.
                if (this.tick % 12 == 0) {

                    Particle p = new Particle();

                    p.y = 4;

                    p.frame = 0;

                    p.kind = 1;

                    p.lifetime = 8;

                    this.effectList.add(p);

                } else if (this.tick % 12 == 2) {

                    Particle p = new Particle();

                    p.y = -2;

                    p.frame = 0;

                    p.kind = 1;

                    p.lifetime = 7;

                    this.effectList.add(p);

                } else if (this.tick % 12 == 4) {

                    Particle p = new Particle();

                    p.y = -8;

                    p.frame = 1;

                    p.kind = 1;

                    p.lifetime = 6;

                    this.effectList.add(p);

                } else if (this.tick % 12 == 6) {

                    Particle p = new Particle();

                    p.y = -14;

                    p.frame = 2;

                    p.kind = 1;

                    p.lifetime = 5;

                    this.effectList.add(p);

                } else if (this.tick % 12 == 8) {

                    Particle p = new Particle();

                    p.y = -20;

                    p.frame = 3;

                    p.kind = 1;

                    p.lifetime = 4;

                    this.effectList.add(p);

                } else if (this.tick % 12 == 10) {

                    Particle p = new Particle();

                    p.y = -26;

                    p.frame = 3;

                    p.kind = 1;

                    p.lifetime = 3;

                    this.effectList.add(p);

                }

                break;

            case 2054:

                this.tick++;

                // Keyed to the global Game.frameCount rather than tick, so this batch can coincide
                // with the extra batches spawned below.
                if (Game.frameCount % 5 == 0) {

                    spawnParticles();

                }

                // Moves the spawn anchor sideways, so sparks created after tick 8 start 25 further
                // left on each update.
                this.originX += this.drift;

                // A single kind-1 particle appears on the sixth update, at the current anchor.
                if (this.tick == 6) {

                    Particle p = new Particle(this.originX, this.originY);

                    p.velocityY = 0;

                    p.kind = 1;

                    p.frame = 0;

                    p.lifetime = 10;

                    this.effectList.add(p);

                }

                if (this.tick == 8) {

                    this.drift = -25;

                }

                for (i = 0; i < this.effectList.size(); i++) {

                    Particle p = (Particle) this.effectList.get(i);

                    p.update();

                    if (p.kind == 1) {

                        // Assigned after p.update, so the new value only reaches the next call;
                        // from tick 8 on, kind-1 particles carry -25.
                        p.velocityY = this.drift;

                    }

                    // Both kinds are removed once their lifetime is used up, so the list shrinks
                    // unless new sparks keep coming.
                    if (p.age >= p.lifetime) {

                        this.effectList.remove(p);

                        i--;

                    }

                }

                // Extra bursts on ticks 2, 5 and 8 add four sparks each, twelve in all, using the
                // same scatter as spawnParticles.
                if (this.tick < 10 && this.tick % 3 == 2) {

                    int j = 0;

                    for (j = 0; j < 4; j++) {

                        Particle p = new Particle(this.originX + MathUtil.randomSpan(20),

                                this.originY - MathUtil.randomInt(30) + 10);

                        p.velocityY = -2 - MathUtil.randomInt(4);

                        p.kind = 0;

                        p.frame = MathUtil.randomInt(this.overlaySprite.frameCount);

                        p.lifetime = MathUtil.randomBetween(12, 20);

                        this.effectList.add(p);

                    }

                }

                break;

        }

        // The comparison is strict: with startTime 1000 and duration 500, finished is set only
        // once Game.time reaches 1501.
        if (Game.time - this.startTime > this.duration) {

            this.finished = true;

        }

    }



    /**
     * Gives a 1010 to 1014 particle a new random frame and position and sets kind from buffId
     * (1012 maps to 3 and 1013 to 2). It changes the particle it receives and returns that same
     * object.
     */
    private Particle resetParticle(Particle p) {

        p.frame = MathUtil.randomInt(5);

        p.x = MathUtil.randomSpan(15);

        p.y = 10 - MathUtil.randomInt(40);

        if (this.buffId == 1010) {

            p.kind = 0;

        } else if (this.buffId == 1011) {

            p.kind = 1;

        } else if (this.buffId == 1012) {

            p.kind = 3;

        } else if (this.buffId == 1013) {

            p.kind = 2;

        } else if (this.buffId == 1014) {

            p.kind = 4;

        }

        return p;

    }









}
