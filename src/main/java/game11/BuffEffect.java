/*
 * Drives one buff's visual effect, with all behaviour chosen by typeId: the constructor builds the
 * sprites and the starting particles for that type. update advances the particles one step per
 * call and sets finished once the time since setDuration exceeds duration. draw and drawShadow
 * then render the current state at a given position. Sprite-only types take their animation frame
 * from the global Game.tick, while particle types keep positions and ages in vecEffBuff. Type 2054
 * is different: it stores the last draw position as the spawn origin for later updates.
 * applyTarget only adjusts yOffset, and only for types 1002, 1003 and 2053.
 */
package game11;

import javax.microedition.lcdui.Graphics;

public final class BuffEffect {

    /**
     * Selects the branch taken in the constructor, update, draw and drawShadow; an id with no case
     * builds nothing and draws nothing.
     */
    public short typeId;
    public short slotIndex;
    /**
     * Several types set this to -1 at construction; type 2017's update flips it between -1 and 0
     * each time its animation reaches the blank step.
     */
    public byte stage;
    /**
     * Compared in update against the time elapsed since startTime; setDuration sets both together.
     */
    public int duration;
    private long startTime;
    public boolean finished;
    /**
     * Counts update calls for types 2028, 2032 and 2054, whose spawn schedules run on this count
     * rather than on Game.tick.
     */
    private int tick;

    private Sprite sprite;
    private Sprite sprite2;
    /**
     * Maps each step of a looping sequence to a frame (type 2042) or to an index into spriteArray
     * (type 2053); its length sets the loop length.
     */
    private int[] frameOrder;
    private int yOffset;
    /**
     * Game ticks per animation step; Game.tick is divided by it before the modulo, so larger
     * values slow the animation.
     */
    private byte frameDivisor;
    /**
     * Number of particles that types 1010-1014 and 1019-1023 keep recycling; particles at higher
     * indices are removed instead when they pass the top cutoff.
     */
    private int frameLimit;
    /**
     * Fill colour for the square dots of types 1019-1023, chosen per type in the constructor.
     */
    private int color;
    private Sprite[] spriteArray;

    /**
     * Spawn origin for type 2054 particles, copied from the last draw position; it is zero until
     * the first draw, so the drops made in the constructor start around (0, 0).
     */
    private int originX;
    private int originY;
    /**
     * Per-update shift of originX for type 2054; it stays zero until the eighth update sets it to
     * -25, and it is also copied into the vy of the variant-1 particle.
     */
    private int driftX;

    public short speed;

    public short startX;
    public short startY;
    public boolean changesOutfit;
    public short headId = -1;
    public short bodyId = -1;
    public short legId = -1;
    public int amount;
    public boolean hasArea;
    public int areaX;
    public int areaY;
    public int areaRange;

    public BuffEffect(short typeId) {
        this.finished = false;
        this.active = false;

        this.frameLimit = 0;
        this.frameDivisor = 1;
        this.vecInfoAtt = new ObjectList("MainBuff.vecInfoAtt");
        this.vecEffBuff = new ObjectList("MainBuff.vecEffBuff");
        this.typeId = typeId;
        this.stage = 0;
        // Default of 6 game ticks per animation step, kept by types whose case does not override
        // it, such as 1003 and 2028.
        this.frameDivisor = 6;
        // Only type 1002 uses this default count as is (6 in low quality); the other particle
        // types set 16 and drop to 8 in low quality.
        int particleCount = 12;
        switch (this.typeId) {
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                Particle particle;
                this.sprite = new Sprite(176, 3, 25, 1);
                particleCount = 16;
                if (Game.isLowQuality()) {
                    particleCount = 8;
                }
                // frameLimit equals the initial count, so update recycles every particle created
                // here rather than removing it.
                this.frameLimit = particleCount;
                for (byte i = 0; i < particleCount; ++i) {
                    particle = new Particle();
                    this.resetParticle(particle);
                    // resetParticle does not touch vy, so this upward speed of 5 per update lasts
                    // through every recycle; from y = 10 a particle needs 20 updates to reach the
                    // -90 cutoff.
                    particle.vy = -5;
                    this.vecEffBuff.addElement(particle);
                }
                return;
            case 1003:
                this.sprite = new Sprite(90, 26, 19);
                return;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                // The five ids differ only in fill colour; update and draw treat them identically.
                if (this.typeId == 1019) {
                    this.color = -7886265;
                } else if (this.typeId == 1020) {
                    this.color = -4816733;
                } else if (this.typeId == 1021) {
                    this.color = -1992897;
                } else if (this.typeId == 1022) {
                    this.color = -9466447;
                } else if (this.typeId == 1023) {
                    this.color = -4970203;
                }
                int dotCount = 16;
                if (Game.isLowQuality()) {
                    dotCount = 8;
                }
                this.frameLimit = dotCount;
                for (byte i = 0; i < dotCount; ++i) {
                    Particle dot;
                    (dot = new Particle()).x = Rand.spread(15);
                    dot.y = 10 - Rand.nextInt(40);
                    // variant doubles as the dot's side length in pixels when draw fills it.
                    dot.variant = 1 + Rand.nextInt(3);
                    dot.vy = -4;
                    this.vecEffBuff.addElement(dot);
                }
                return;
            case 2018:
            case 2019:
            case 2020:
                // Three ids share one sprite; draw shows each one only during its own third of a
                // 24-tick cycle, so the three take turns.
                this.stage = -1;
                this.frameDivisor = 3;
                this.sprite = new Sprite(203, 33, 24);
                return;
            case 2028:
                this.sprite = new Sprite(249, 42, 19);
                this.stage = -1;
                return;
            case 2032:
                this.sprite = new Sprite(248, 40, 15);
                this.stage = -1;
                return;
            case 2042:
                this.sprite = new Sprite(250, 57, 57);
                // The sequence 0,1,2,1 plays the frames forward and back; at 4 ticks per step, one
                // loop lasts 16 game ticks.
                this.frameOrder = new int[4];
                this.frameDivisor = 4;
                this.frameOrder[1] = 1;
                this.frameOrder[2] = 2;
                this.frameOrder[3] = 1;
                this.yOffset = 10;
                return;
            case 2008:
                this.sprite = new Sprite(105, 5, 5);
                particleCount = 16;
                if (Game.isLowQuality()) {
                    particleCount = 8;
                }
                for (byte i = 0; i < particleCount; ++i) {
                    (particle = new Particle()).frame = Rand.nextInt(4);
                    // Particles pair up in columns: for i 0..7, (i + 1) / 2 * 8 - 16 gives x of
                    // -16,-8,-8,0,0,8,8,16; i 8..15 repeat the same columns.
                    particle.x = -16 + ((i % 8 + 1) / 2 << 3);
                    particle.y = 0;
                    if (i % 2 == 1) {
                        particle.y = -50;
                    }
                    particle.startX = particle.x;
                    particle.startY = particle.y;
                    particle.vx = 0;
                    if (i % 2 == 1) {
                        particle.vy = 3;
                    } else {
                        particle.vy = -3;
                    }
                    particle.lifetime = 20;
                    // The second eight start part-way through, at y -25 with age set to half the
                    // lifetime, while startY keeps the value set above. After their first reset
                    // they follow the same paths as the first eight, half a cycle out of step. Low
                    // quality creates only eight particles, so it has no second set.
                    if (i >= 8) {
                        particle.y = -25;
                        particle.age = particle.lifetime / 2;
                    }
                    this.vecEffBuff.addElement(particle);
                }
                return;
            case 2010:
                this.sprite = new Sprite(105, 5, 5);
                this.sprite2 = new Sprite(110, 5, 5);
                particleCount = 16;
                if (Game.isLowQuality()) {
                    particleCount = 8;
                }
                for (byte i = 0; i < particleCount; ++i) {
                    (particle = new Particle()).x = -16 + ((i / 2 + 1) / 2 << 3);
                    particle.y = 0;
                    if (i % 2 == 1) {
                        // variant records which sprite draw uses for this particle, so the random
                        // start frame is taken from that sprite's frame count.
                        particle.variant = 1;
                        particle.y = -50;
                        particle.frame = Rand.nextInt(this.sprite2.frameCount);
                    } else {
                        particle.variant = 0;
                        particle.frame = Rand.nextInt(this.sprite.frameCount);
                    }
                    particle.startX = particle.x;
                    particle.startY = particle.y;
                    particle.vx = 0;
                    if (i % 2 == 1) {
                        particle.vy = 5;
                    } else {
                        particle.vy = -5;
                    }
                    particle.lifetime = 10;
                    this.vecEffBuff.addElement(particle);
                }
                return;
            case 2017:
                this.frameDivisor = 2;
                this.yOffset = 5;
                this.sprite = new Sprite(180, 32, 63);
                return;
            case 2035:
                this.sprite = new Sprite(308, 43, 30);
                this.frameDivisor = 2;
                this.stage = -1;
                return;
            case 2053:
                // Six sprites played in order through frameOrder; draw uses frame 0 of each and
                // drawShadow frame 1.
                this.spriteArray = new Sprite[]{new Sprite(360, 32, 40), new Sprite(361, 32, 40), new Sprite(362, 32, 40), new Sprite(363, 32, 40), new Sprite(364, 32, 40), new Sprite(365, 32, 40)};
                this.frameDivisor = 2;
                this.frameOrder = new int[6];
                this.stage = -1;
                this.frameOrder[1] = 1;
                this.frameOrder[2] = 2;
                this.frameOrder[3] = 3;
                this.frameOrder[4] = 4;
                this.frameOrder[5] = 5;
                return;
            case 1002:
                this.sprite = new Sprite(110, 5, 5);
                if (Game.isLowQuality()) {
                    particleCount = 6;
                }
                for (byte i = 0; i < particleCount; ++i) {
                    (particle = new Particle(Rand.spread(22), 8 - Rand.nextInt(18))).frame = Rand.nextInt(this.sprite.frameCount);
                    particle.startX = particle.x;
                    particle.startY = particle.y;
                    particle.vx = 0;
                    particle.vy = -Rand.between(2, 4);
                    particle.lifetime = Rand.between(15, 20);
                    this.vecEffBuff.addElement(particle);
                }
                return;
            case 2054:
                // sprite is used for the single variant-1 particle added on the sixth update, and
                // sprite2 for the drops.
                this.sprite = new Sprite(ResourceLoader.load("/eff/n2.png"), 66, 15, 55, 1);
                this.sprite2 = new Sprite(ResourceLoader.load("/eff/n3.png"), 67, 3, 25, 1);
                // Drops spawned here read originX and originY before any draw has set them.
                this.spawnDrops();
                return;
            case 2057:
                // Type 2057 builds nothing, and update, draw and drawShadow have no case for it.
                return;
            default:
        }
    }

    /**
     * Adds ten drop particles scattered around the origin, each with vy of -2 minus a random
     * amount, a random sprite2 start frame and a lifetime between 12 and 20; sprite2 must be set
     * before the call.
     */
    private void spawnDrops() {
        for (int i = 0; i < 10; i++) {
            Particle p = new Particle(this.originX + Rand.spread(20), this.originY - Rand.nextInt(30) + 10);
            p.vy = -2 - Rand.nextInt(4);
            p.variant = 0;
            p.frame = Rand.nextInt(this.sprite2.frameCount);
            p.lifetime = Rand.between(12, 20);
            this.vecEffBuff.addElement(p);
        }
    }

    public ObjectList vecInfoAtt;

    /**
     * Starts the effect's clock. update marks the effect finished once Game.currentTime is more
     * than duration past this moment; for example, called at 5000 with 300, the first update at
     * 5301 or later sets finished.
     */
    public final void setDuration(int duration) {
        this.startTime = Game.currentTime;
        this.duration = duration;
    }

    /**
     * Fits yOffset to the fighter. Types 1003 and 2053 lift the effect by half of bodyHeight less
     * 5, so bodyHeight 40 gives -15. Type 1002 resets yOffset to 0. A null fighter or any other
     * type leaves yOffset unchanged.
     */
    public final void applyTarget(Fighter fighter) {
        if (fighter != null) {
            switch (this.typeId) {
                case 1002:
                    this.yOffset = 0;
                    break;
                case 1003:
                    this.yOffset = -fighter.bodyHeight / 2 + 5;
                    break;
                case 2053:
                    this.yOffset = -fighter.bodyHeight / 2 + 5;
                default:
            }
        }
    }

    /**
     * Advances the type's animation state by one step, then checks for expiry. It depends on
     * setDuration having run: with the default zero startTime and duration, any positive
     * Game.currentTime ends the effect at once.
     */
    public final void update() {
        int slot;
        switch (this.typeId) {

            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                slot = 0;
                while (slot < this.vecEffBuff.size()) {
                    Particle p = (Particle) this.vecEffBuff.elementAt(slot);
                    p.x += p.vx;
                    p.y += p.vy;
                    if (p.y <= -90) {
                        // particles beyond the limit are dropped, the rest are recycled
                        if (slot >= this.frameLimit) {
                            this.vecEffBuff.removeElementAt(slot);
                            // Stepping back makes the next pass read the element that the removal
                            // shifted into this index.
                            --slot;
                        } else {
                            this.resetParticle(p);
                        }
                    }
                    ++slot;
                }
                break;

            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                slot = 0;
                while (slot < this.vecEffBuff.size()) {
                    Particle p = (Particle) this.vecEffBuff.elementAt(slot);
                    p.x += p.vx;
                    p.y += p.vy;
                    // Dots use a cutoff of -70 and recycle in place with a new position and size,
                    // keeping their vy of -4 and the type's colour.
                    if (p.y <= -70) {
                        if (slot >= this.frameLimit) {
                            this.vecEffBuff.removeElementAt(slot);
                            --slot;
                        } else {
                            p.x = Rand.spread(15);
                            p.y = 10 - Rand.nextInt(40);
                            p.variant = 1 + Rand.nextInt(3);
                        }
                    }
                    ++slot;
                }
                break;

            case 2018:
            case 2019:
            case 2020:
            // These types keep no state to advance; draw derives their frames from Game.tick.
            case 2053:
                break;

            case 2028:
            case 2032:
                // The loop below ages only variant-1 particles and removes those that reach their
                // lifetime; tick then decides whether a new piece is added.
                this.tick++;
                slot = 0;
                while (slot < this.vecEffBuff.size()) {
                    Particle p = (Particle) this.vecEffBuff.elementAt(slot);
                    if (p.variant == 1) {
                        p.age++;
                        if (p.age >= p.lifetime) {
                            this.vecEffBuff.removeElement(p);
                            --slot;
                        }
                    }
                    ++slot;
                }
                // On even residues of a 12-update cycle, a new piece appears 6 pixels higher than
                // the last, with a lifetime one shorter (8 down to 3). With tick T at residue 0,
                // the pieces expire on updates T+8 through T+13 in spawn order, so the stack
                // builds upward and clears from the bottom.
                if (this.tick % 12 == 0) {
                    Particle p = new Particle();
                    p.y = 4;
                    p.frame = 0;
                    p.variant = 1;
                    p.lifetime = 8;
                    this.vecEffBuff.addElement(p);
                } else if (this.tick % 12 == 2) {
                    Particle p = new Particle();
                    p.y = -2;
                    p.frame = 0;
                    p.variant = 1;
                    p.lifetime = 7;
                    this.vecEffBuff.addElement(p);
                } else if (this.tick % 12 == 4) {
                    Particle p = new Particle();
                    p.y = -8;
                    p.frame = 1;
                    p.variant = 1;
                    p.lifetime = 6;
                    this.vecEffBuff.addElement(p);
                } else if (this.tick % 12 == 6) {
                    Particle p = new Particle();
                    p.y = -14;
                    p.frame = 2;
                    p.variant = 1;
                    p.lifetime = 5;
                    this.vecEffBuff.addElement(p);
                } else if (this.tick % 12 == 8) {
                    Particle p = new Particle();
                    p.y = -20;
                    p.frame = 3;
                    p.variant = 1;
                    p.lifetime = 4;
                    this.vecEffBuff.addElement(p);
                } else if (this.tick % 12 == 10) {
                    Particle p = new Particle();
                    p.y = -26;
                    p.frame = 3;
                    p.variant = 1;
                    p.lifetime = 3;
                    this.vecEffBuff.addElement(p);
                }
                break;

            case 2017:
                // The cycle has frameCount + 1 steps, the last of them blank, and stage flips on
                // the first game tick of the blank step. For example, with 2 ticks per step and a
                // 4-frame sprite, the cycle is 10 ticks and stage flips at ticks 8, 18 and 28. The
                // flip only happens if update runs on that exact tick.
                if (Game.tick / this.frameDivisor % (this.sprite.frameCount + 1) == this.sprite.frameCount && Game.tick % this.frameDivisor == 0) {
                    if (this.stage == -1) {
                        this.stage = 0;
                    } else {
                        this.stage = -1;
                    }
                }
                break;

            case 2008:
                slot = 0;
                while (slot < this.vecEffBuff.size()) {
                    Particle particle = (Particle) this.vecEffBuff.elementAt(slot);
                    particle.update();
                    // After particle.update, a particle whose age has reached its lifetime returns
                    // to its start point with age 0; types 2008, 2010 and 1002 all loop their
                    // particles this way instead of removing them.
                    if (particle.age >= particle.lifetime) {
                        particle.age = 0;
                        particle.x = particle.startX;
                        particle.y = particle.startY;
                    }
                    ++slot;
                }
                break;

            case 2010:
                slot = 0;
                while (slot < this.vecEffBuff.size()) {
                    Particle particle = (Particle) this.vecEffBuff.elementAt(slot);
                    particle.update();
                    if (particle.age >= particle.lifetime) {
                        particle.age = 0;
                        particle.x = particle.startX;
                        particle.y = particle.startY;
                    }
                    ++slot;
                }
                break;

            case 1002:
                slot = 0;
                while (slot < this.vecEffBuff.size()) {
                    Particle particle = (Particle) this.vecEffBuff.elementAt(slot);
                    particle.update();
                    if (particle.age >= particle.lifetime) {
                        particle.age = 0;
                        particle.x = particle.startX;
                        particle.y = particle.startY;
                    }
                    ++slot;
                }
                break;

            case 2054:
                this.tick++;
                // This spawn is keyed to Game.tick rather than tick: ten drops are added whenever
                // update runs on a multiple of 5, for as long as the effect lives.
                if (Game.tick % 5 == 0) {
                    this.spawnDrops();
                }
                // draw overwrites originX with the draw position, so this drift only affects
                // spawns made before the next draw.
                this.originX += this.driftX;
                // The sixth update adds the single variant-1 particle, which draw renders with
                // sprite; it has a lifetime of 10.
                if (this.tick == 6) {
                    Particle p = new Particle(this.originX, this.originY);
                    p.vy = 0;
                    p.variant = 1;
                    p.frame = 0;
                    p.lifetime = 10;
                    this.vecEffBuff.addElement(p);
                }
                // The loop on this update already sets the variant-1 particle's vy to -25; originX
                // starts shifting left on the ninth update, because the addition above has already
                // run this time.
                if (this.tick == 8) {
                    this.driftX = -25;
                }
                slot = 0;
                while (slot < this.vecEffBuff.size()) {
                    Particle particle = (Particle) this.vecEffBuff.elementAt(slot);
                    particle.update();
                    if (particle.variant == 1) {
                        particle.vy = this.driftX;
                    }
                    // Type 2054 removes expired particles rather than resetting them, so the list
                    // holds only drops still within their lifetime.
                    if (particle.age >= particle.lifetime) {
                        this.vecEffBuff.removeElement(particle);
                        --slot;
                    }
                    ++slot;
                }
                // Extra bursts of four drops on updates 2, 5 and 8.
                if (this.tick < 10 && this.tick % 3 == 2) {
                    for (byte i = 0; i < 4; ++i) {
                        Particle p = new Particle(this.originX + Rand.spread(20), this.originY - Rand.nextInt(30) + 10);
                        p.vy = -2 - Rand.nextInt(4);
                        p.variant = 0;
                        p.frame = Rand.nextInt(this.sprite2.frameCount);
                        p.lifetime = Rand.between(12, 20);
                        this.vecEffBuff.addElement(p);
                    }
                }
                break;

            default:
                break;
        }
        // The expiry check runs for every type, including ids with no case above.
        if (Game.currentTime - this.startTime > this.duration) {
            this.finished = true;
        }
    }

    /**
     * Renders the effect relative to (x, y) by adding each particle's offset; type 2054 instead
     * draws its particles at their stored coordinates and records (x, y) as the origin.
     */
    public final void draw(Graphics graphics, int x, int y) {
        switch (this.typeId) {
            case 1002:
            case 2008:
                for (int i = 0; i < this.vecEffBuff.size(); i++) {
                    Particle p = (Particle) this.vecEffBuff.elementAt(i);
                    // Adding age to the random start frame advances each particle one frame per
                    // age step, each out of phase with the others.
                    this.sprite.drawFrame((p.frame + p.age) % this.sprite.frameCount, x + p.x, y + p.y, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
                }
                break;

            case 1003:
                this.sprite.drawFrame(Game.tick / this.frameDivisor % this.sprite.frameCount, x, y + this.yOffset, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
                break;

            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for (int i = 0; i < this.vecEffBuff.size(); i++) {
                    Particle p = (Particle) this.vecEffBuff.elementAt(i);
                    // Each type uses its own block of five cells, with cell = frame + variant * 5;
                    // for example, 1013 (variant 2) with frame 4 draws cell 14.
                    this.sprite.drawCell(p.frame + p.variant * 5, x + p.x, y + p.y, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
                }
                break;

            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                graphics.setColor(this.color);
                for (int i = 0; i < this.vecEffBuff.size(); i++) {
                    Particle p = (Particle) this.vecEffBuff.elementAt(i);
                    graphics.fillRect(x + p.x, y + p.y, p.variant, p.variant);
                }
                break;

            case 2018:
            case 2019:
            case 2020:
                // Game.tick % 24 decides which of the three ids shows: 2018 on 0-7, 2020 on 8-15
                // and 2019 on 16-23, each alternating two frames every 3 ticks. At tick 30, 30 %
                // 24 = 6, so 2018 draws frame 30 / 3 % 2 = 0.
                if (this.typeId == 2018) {
                    if (Game.tick % 24 < 8) {
                        this.sprite.drawFrame(Game.tick / this.frameDivisor % 2, x, y + this.yOffset, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
                    }
                } else if (this.typeId == 2020) {
                    if (Game.tick % 24 >= 8 && Game.tick % 24 < 16) {
                        this.sprite.drawFrame(2 + Game.tick / this.frameDivisor % 2, x, y + this.yOffset, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
                    }
                } else if (this.typeId == 2019 && Game.tick % 24 >= 16) {
                    this.sprite.drawFrame(4 + Game.tick / this.frameDivisor % 2, x, y + this.yOffset, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
                }
                break;

            case 2028:
                for (int i = 0; i < this.vecEffBuff.size(); i++) {
                    Particle p = (Particle) this.vecEffBuff.elementAt(i);
                    if (this.sprite.getImage() != null) {
                        // Draws only the first 10 pixel rows of the piece's frame, with their
                        // bottom 6 pixels above y + p.y. drawShadow draws the next 9 rows with
                        // their bottom at y + p.y + 3, so the two halves meet without a gap.
                        graphics.drawRegion(this.sprite.getImage(), 0, p.frame * this.sprite.frameHeight, this.sprite.frameWidth, 10, 0, x + p.x, y + p.y - 9 + 3, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                break;

            case 2032:
                for (int i = 0; i < this.vecEffBuff.size(); i++) {
                    Particle p = (Particle) this.vecEffBuff.elementAt(i);
                    if (this.sprite.getImage() != null) {
                        // Same split with 8 rows here and 7 in drawShadow; the bottom at y + p.y -
                        // 4 meets the top of the lower part.
                        graphics.drawRegion(this.sprite.getImage(), 0, p.frame * this.sprite.frameHeight, this.sprite.frameWidth, 8, 0, x + p.x, y + p.y - 7 + 3, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                break;

            case 2017:
                // The step equal to frameCount is the blank step of the cycle and draws nothing.
                if (Game.tick / this.frameDivisor % (this.sprite.frameCount + 1) < this.sprite.frameCount) {
                    this.sprite.drawFrame(Game.tick / this.frameDivisor % (this.sprite.frameCount + 1), x, y + this.yOffset, 0, Graphics.HCENTER | Graphics.BOTTOM, graphics);
                }
                break;

            case 2010:
                for (int i = 0; i < this.vecEffBuff.size(); i++) {
                    Particle p = (Particle) this.vecEffBuff.elementAt(i);
                    if (p.variant == 0) {
                        this.sprite.drawFrame((p.frame + p.age) % this.sprite.frameCount, x + p.x, y + p.y, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
                    } else {
                        this.sprite2.drawFrame((p.frame + p.age) % this.sprite2.frameCount, x + p.x, y + p.y, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
                    }
                }
                break;

            case 2035:
                this.sprite.drawFrame(Game.tick / this.frameDivisor % this.sprite.frameCount, x, y + this.yOffset, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
                break;

            case 2042:
                // For example, Game.tick 13 gives 13 / 4 % 4 = 3, and frameOrder[3] draws frame 1.
                int frameStep = Game.tick / this.frameDivisor % this.frameOrder.length;
                this.sprite.drawFrame(this.frameOrder[frameStep], x, y + this.yOffset, 0, Graphics.HCENTER | Graphics.BOTTOM, graphics);
                break;

            case 2053:
                // Here frameOrder picks the sprite, not the frame; each of the six sprites shows
                // for 2 ticks, making a 12-tick loop.
                int sequenceStep = Game.tick / this.frameDivisor % this.frameOrder.length;
                this.spriteArray[this.frameOrder[sequenceStep]].drawFrame(0, x, y + this.yOffset, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
                break;

            case 2054:
                for (int i = 0; i < this.vecEffBuff.size(); i++) {
                    Particle p = (Particle) this.vecEffBuff.elementAt(i);
                    if (p.variant == 1) {
                        // Coordinates are not offset by x and y: particles were spawned from the
                        // origin recorded by an earlier draw, so they stay where they appeared,
                        // and their frame advances once every 2 ages.
                        this.sprite.drawCell(p.age / 2 % this.sprite.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.BOTTOM, graphics);
                    } else if (p.variant == 0) {
                        this.sprite2.drawCell((p.frame + p.age / 2) % this.sprite2.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
                    }
                }
                // remember the draw position as the spawn origin for new particles
                this.originX = x;
                this.originY = y;
                break;

            default:
                break;
        }
    }

    /**
     * Second pass: for types 2028 and 2032 it draws the lower rows of each piece, and for 2053
     * frame 1 of the current sequence sprite; other types draw nothing here.
     */
    public final void drawShadow(Graphics graphics, int x, int y) {
        switch (this.typeId) {
            case 2028:
                for (int i = 0; i < this.vecEffBuff.size(); i++) {
                    Particle p = (Particle) this.vecEffBuff.elementAt(i);
                    if (this.sprite.getImage() != null) {
                        graphics.drawRegion(this.sprite.getImage(), 0, p.frame * this.sprite.frameHeight + 10, this.sprite.frameWidth, 9, 0, x + p.x, y + p.y + 3, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                break;

            case 2032:
                for (int i = 0; i < this.vecEffBuff.size(); i++) {
                    Particle p = (Particle) this.vecEffBuff.elementAt(i);
                    if (this.sprite.getImage() != null) {
                        graphics.drawRegion(this.sprite.getImage(), 0, p.frame * this.sprite.frameHeight + 8, this.sprite.frameWidth, 7, 0, x + p.x, y + p.y + 3, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                break;

            case 2053:
                int sequenceStep = Game.tick / this.frameDivisor % this.frameOrder.length;
                this.spriteArray[this.frameOrder[sequenceStep]].drawFrame(1, x, y + this.yOffset, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
                break;

            default:
                break;
        }
    }

    /**
     * Re-randomises the frame and position within the same band the constructor uses, and sets
     * variant from the type while leaving velocity alone. The mapping is 1010 to 0, 1011 to 1,
     * 1012 to 3, 1013 to 2 and 1014 to 4.
     */
    private Particle resetParticle(Particle particle) {
        particle.frame = Rand.nextInt(5);
        particle.x = Rand.spread(15);
        particle.y = 10 - Rand.nextInt(40);
        if (this.typeId == 1010) {
            particle.variant = 0;
        } else if (this.typeId == 1011) {
            particle.variant = 1;
        } else if (this.typeId == 1012) {
            particle.variant = 3;
        } else if (this.typeId == 1013) {
            particle.variant = 2;
        } else if (this.typeId == 1014) {
            particle.variant = 4;
        }
        return particle;
    }

    /**
     * Particles of the current effect; update adds, moves, recycles or removes them, and draw and
     * drawShadow read the same list.
     */
    private ObjectList vecEffBuff;

    public boolean active = false;
}
