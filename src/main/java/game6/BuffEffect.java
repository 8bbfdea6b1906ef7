/*
 * Animates and draws one visual buff effect, chosen by a numeric type id that every switch in the
 * class tests. The constructor sets up sprites, a frame divisor, a vertical offset and an optional
 * particle pool for that id. alignTo can later move the offset relative to a player's hitbox.
 * update is called once per tick to move, recycle, spawn or remove particles, and it sets expired
 * once the time since setLifetime passes lifetime. draw and drawAlt render the effect around a
 * given point and, for id 2054, store that point for update to spawn at.
 */
package game6;

public final class BuffEffect {

    /**
     * Ids with no case in the constructor get no sprite; draw returns at once for them, and update
     * only runs the expiry check.
     */
    public short typeId;
    public short flags;
    /**
     * Several ids start at -1. For id 2017, update flips it between -1 and 0 on each call made
     * while the blank step of its cycle is current.
     */
    public byte stage;
    /**
     * Counted in Game.time units from startTime and compared in update.
     */
    public int lifetime;

    /**
     * Added to the height passed to draw by the single-sprite ids; alignTo can overwrite it.
     */
    private int offsetY;
    private int color;

    /**
     * Counts update calls for ids 2028, 2032 and 2054 and is never reset, so their one-time steps,
     * such as tick 6 and tick 8 of 2054, happen once per instance.
     */
    private int tick;
    /**
     * Target pool size for ids 1010-1014 and 1019-1023. A particle at an index at or past this
     * value is removed when it leaves the top instead of being recycled.
     */
    private int particleCount = 0;
    /**
     * Game.time taken by setLifetime; it stays 0 until that method is called.
     */
    private long startTime;

    /**
     * Number of Game.frameCounter steps that each animation frame is held. The constructor
     * overwrites the initial 1 with 6 before any id-specific value, so it is never 0 when used as
     * a divisor.
     */
    private byte frameDivisor = 1;

    private Sprite sprite;
    private Sprite secondarySprite;
    /**
     * Used only by id 2053: one sprite per animation step, where draw shows frame 0 and drawAlt
     * shows frame 1.
     */
    private Sprite[] sprites;

    /**
     * Set by update once lifetime has passed; nothing in this class sets it back to false.
     */
    public boolean expired = false;
    public boolean hidden = false;

    public ObjectList infoAttachments = new ObjectList("MainBuff.vecInfoAtt");
    private ObjectList particles = new ObjectList("MainBuff.vecEffBuff");

    public short speed;
    public short startX;
    public short startY;

    /**
     * Maps an animation step to a sprite frame (id 2042) or to an index into sprites (id 2053).
     * For example, {0,1,2,1} plays 0,1,2,1 and repeats, so frame 1 is shown twice per cycle.
     */
    private int[] frameOrder;

    /**
     * Last centre passed to draw for id 2054. Spawning in update and spawnParticles reads it, so
     * particles of that id hold screen coordinates rather than offsets.
     */
    private int lastX;
    private int lastY;
    /**
     * Added to lastX on each update of id 2054; it becomes -25 at tick 8 and is also copied into
     * the vy of kind-1 particles.
     */
    private int drift;

    /**
     * Starts with stage 0 and frameDivisor 6, then lets each id override them. The default count
     * of 12, or 6 in low detail, applies only to id 1002.
     */
    public BuffEffect(short typeId) {
        this.typeId = typeId;
        stage = 0;
        frameDivisor = 6;
        int count = 12;
        switch (this.typeId) {
            case 1002:
                sprite = new Sprite(110, 5, 5);
                if (Game.isLowDetail()) {
                    count = 6;
                }
                for (int i = 0; i < count; i++) {
                    // Scatters particles around the centre: x comes from Rng.nextOffset(22) and y
                    // is 8 minus Rng.nextInt(18). Each one gets a random start frame, keeps its
                    // spawn point in origX/origY for update to loop back to, and rises at the
                    // speed set below.
                    Particle p = new Particle(Rng.nextOffset(22), 8 - Rng.nextInt(18));
                    p.frame = Rng.nextInt(sprite.frameCount);
                    p.origX = p.x;
                    p.origY = p.y;
                    p.vx = 0;
                    p.vy = -Rng.between(2, 4);
                    p.maxAge = Rng.between(15, 20);
                    particles.add(p);
                }
                break;
            case 1003:
                sprite = new Sprite(90, 26, 19);
                break;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                // The five ids share one sheet; resetParticle gives each id its own kind, and draw
                // uses kind to pick a block of five frames.
                sprite = new Sprite(176, 3, 25, 1);
                int count2 = 16;
                if (Game.isLowDetail()) {
                    count2 = 8;
                }
                this.particleCount = count2;
                for (int i = 0; i < count2; i++) {
                    Particle p = new Particle();
                    // resetParticle sets frame, position and kind but no velocity, so vy is set
                    // after it and keeps this value through every later recycle.
                    resetParticle(p);
                    p.vy = -5;
                    particles.add(p);
                }
                break;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                // Picks the fixed colour that draw passes to g.setColor; these ids draw filled
                // squares rather than sprites.
                if (typeId == 1019) {
                    color = -7886265;
                } else if (typeId == 1020) {
                    color = -4816733;
                } else if (typeId == 1021) {
                    color = -1992897;
                } else if (typeId == 1022) {
                    color = -9466447;
                } else if (typeId == 1023) {
                    color = -4970203;
                }
                int dotCount = 16;
                if (Game.isLowDetail()) {
                    dotCount = 8;
                }
                this.particleCount = dotCount;
                for (int i = 0; i < dotCount; i++) {
                    Particle p = new Particle();
                    p.x = Rng.nextOffset(15);
                    p.y = 10 - Rng.nextInt(40);
                    // Kind doubles as the side length of the square drawn by fillRect.
                    p.kind = 1 + Rng.nextInt(3);
                    p.vy = -4;
                    particles.add(p);
                }
                break;
            case 2008:
                sprite = new Sprite(105, 5, 5);
                int count4 = 16;
                if (Game.isLowDetail()) {
                    count4 = 8;
                }
                for (int i = 0; i < count4; i++) {
                    Particle p = new Particle();
                    int i2 = i;
                    p.frame = Rng.nextInt(4);
                    // Four columns spaced 8 apart, repeating every 8 particles: i = 0 gives -16, i
                    // = 1 and 2 give -8, i = 3 and 4 give 0, i = 5 and 6 give 8, and i = 7 gives
                    // 16.
                    p.x = -16 + ((i2 % 8 + 1) / 2 << 3);
                    p.y = 0;
                    // Odd particles start 50 above the base and fall at 3 per step; even ones
                    // start at the base and rise at 3 per step.
                    if (i2 % 2 == 1) {
                        p.y = -50;
                    }
                    p.origX = p.x;
                    p.origY = p.y;
                    p.vx = 0;
                    if (i2 % 2 == 1) {
                        p.vy = 3;
                    } else {
                        p.vy = -3;
                    }
                    p.maxAge = 20;
                    // The second batch starts halfway, at y -25 and age 10, so it runs half a
                    // cycle out of phase with the first. Their origY is already fixed, so after
                    // the first reset they return to 0 or -50 like the rest.
                    if (i >= 8) {
                        p.y = -25;
                        p.age = p.maxAge / 2;
                    }
                    particles.add(p);
                }
                break;
            case 2010:
                sprite = new Sprite(105, 5, 5);
                this.secondarySprite = new Sprite(110, 5, 5);
                int count5 = 16;
                if (Game.isLowDetail()) {
                    count5 = 8;
                }
                for (int i = 0; i < count5; i++) {
                    Particle p = new Particle();
                    int i2 = i;
                    // Particles come in pairs that share a column: i = 0-1 give -16, 2-5 give -8,
                    // 6-9 give 0, 10-13 give 8, and 14-15 give 16. In low detail the last columns
                    // are not reached.
                    p.x = -16 + ((i2 / 2 + 1) / 2 << 3);
                    p.y = 0;
                    // The odd member of each pair is kind 1, drawn from secondarySprite and
                    // starting 50 above; it moves down at 5 while its even partner rises at 5.
                    // Both live for 10 steps before update resets them.
                    if (i2 % 2 == 1) {
                        p.kind = 1;
                        p.y = -50;
                        p.frame = Rng.nextInt(this.secondarySprite.frameCount);
                    } else {
                        p.kind = 0;
                        p.frame = Rng.nextInt(sprite.frameCount);
                    }
                    p.origX = p.x;
                    p.origY = p.y;
                    p.vx = 0;
                    if (i2 % 2 == 1) {
                        p.vy = 5;
                    } else {
                        p.vy = -5;
                    }
                    p.maxAge = 10;
                    particles.add(p);
                }
                break;
            case 2017:
                this.frameDivisor = 2;
                this.offsetY = 5;
                this.sprite = new Sprite(180, 32, 63);
                break;
            case 2018:
            case 2019:
            case 2020:
                // The three ids share one sheet; draw shows each one in a different third of a
                // 24-step cycle, using its own pair of frames.
                this.stage = -1;
                this.frameDivisor = 3;
                this.sprite = new Sprite(203, 33, 24);
                break;
            case 2028:
                this.sprite = new Sprite(249, 42, 19);
                this.stage = -1;
                break;
            case 2032:
                this.sprite = new Sprite(248, 40, 15);
                this.stage = -1;
                break;
            case 2035:
                this.sprite = new Sprite(308, 43, 30);
                this.frameDivisor = 2;
                this.stage = -1;
                break;
            case 2042:
                this.sprite = new Sprite(250, 57, 57);
                this.frameDivisor = 4;
                this.frameOrder = new int[]{0, 1, 2, 1};
                this.offsetY = 10;
                break;
            case 2053:
                this.sprites = new Sprite[]{
                    new Sprite(360, 32, 40), new Sprite(361, 32, 40), new Sprite(362, 32, 40),
                    new Sprite(363, 32, 40), new Sprite(364, 32, 40), new Sprite(365, 32, 40)
                };
                this.frameDivisor = 2;
                this.stage = -1;
                this.frameOrder = new int[]{0, 1, 2, 3, 4, 5};
                break;
            case 2054:
                // Seeds ten rising particles at once, at lastX/lastY, which are still the values
                // they hold before the first draw.
                this.sprite = new Sprite(ResourceLoader.load("/eff/n2.png"), 66, 15, 55, 1);
                this.secondarySprite = new Sprite(ResourceLoader.load("/eff/n3.png"), 67, 3, 25, 1);
                spawnParticles();
                break;
            case 2057:
        }
    }




    /**
     * Adds ten kind-0 particles near lastX/lastY with random frames from secondarySprite. It
     * relies on secondarySprite being set, which only id 2054 does.
     */
    private void spawnParticles() {
        for (int i = 0; i < 10; i++) {
            Particle p = new Particle(this.lastX + Rng.nextOffset(20), (this.lastY - Rng.nextInt(30)) + 10);
            p.vy = -2 - Rng.nextInt(4);
            p.kind = 0;
            p.frame = Rng.nextInt(this.secondarySprite.frameCount);
            p.maxAge = Rng.between(12, 20);
            this.particles.add(p);
        }
    }

    /**
     * Restarts the expiry clock from the current Game.time; update measures elapsed time against
     * this start.
     */
    public final void setLifetime(int lifetime) {
        this.startTime = Game.time;
        this.lifetime = lifetime;
    }

    /**
     * A null player leaves offsetY unchanged. For ids 1003 and 2053 the offset centres the effect
     * on the hitbox: a hitboxHeight of 40 gives -20 + 5 = -15.
     */
    public final void alignTo(Player3 player) {
        if (player != null) {
            switch (this.typeId) {
                case 1002:
                    this.offsetY = 0;
                    break;
                case 1003:
                    this.offsetY = (-player.hitboxHeight) / 2 + 5;
                    break;
                case 2053:
                    this.offsetY = (-player.hitboxHeight) / 2 + 5;
                    break;
                case 2057:
                    break;
            }
        }
    }

    /**
     * Particle positions are offsets from centerX/height, except for id 2054, whose particles
     * already hold screen coordinates.
     */
    public final void draw(Graphics g, int centerX, int height) {
        switch (this.typeId) {
            case 1002:
            case 2008:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Adding age to the random start frame makes each particle animate on its own.
                    // For example, with frame 3, age 4 and 5 frames, it shows (3 + 4) % 5 = 2.
                    this.sprite.draw((p.frame + p.age) % this.sprite.frameCount, centerX + p.x, height + p.y, 0, 3, g);
                }
                return;
            case 1003:
                // Driven by the global frameCounter rather than by tick, so every instance of this
                // id animates in step.
                this.sprite.draw((Game.frameCounter / this.frameDivisor) % this.sprite.frameCount, centerX, height + this.offsetY, 0, 3, g);
                return;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Kind times 5 selects the colour block and frame (0 to 4) selects the frame
                    // within it; for example, kind 3 with frame 2 gives frame 17.
                    this.sprite.drawFrame(p.frame + (p.kind * 5), centerX + p.x, height + p.y, 0, 3, g);
                }
                return;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                g.setColor(this.color);
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Each square is kind pixels on a side, so 1 to 3.
                    g.fillRect(centerX + p.x, height + p.y, p.kind, p.kind);
                }
                return;
            case 2010:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    if (p.kind == 0) {
                        this.sprite.draw((p.frame + p.age) % this.sprite.frameCount, centerX + p.x, height + p.y, 0, 3, g);
                    } else {
                        this.secondarySprite.draw((p.frame + p.age) % this.secondarySprite.frameCount, centerX + p.x, height + p.y, 0, 3, g);
                    }
                }
                return;
            case 2017:
                // one extra blank step after the last frame
                int f = (Game.frameCounter / this.frameDivisor) % (this.sprite.frameCount + 1);
                // Step frameCount is the blank step. With 4 frames and divisor 2, steps 0 to 3
                // draw and step 4 draws nothing for two frameCounter values.
                if (f < this.sprite.frameCount) {
                    this.sprite.draw(f, centerX, height + this.offsetY, 0, 33, g);
                    return;
                }
                return;
            case 2018:
                // With the 24-step cycle, id 2018 shows frames 0-1 during steps 0-7, id 2020
                // frames 2-3 during steps 8-15 and id 2019 frames 4-5 during steps 16-23.
                if (Game.frameCounter % 24 < 8) {
                    this.sprite.draw((Game.frameCounter / this.frameDivisor) % 2, centerX, height + this.offsetY, 0, 3, g);
                    return;
                }
                return;
            case 2019:
                if (Game.frameCounter % 24 >= 16) {
                    this.sprite.draw(4 + ((Game.frameCounter / this.frameDivisor) % 2), centerX, height + this.offsetY, 0, 3, g);
                    return;
                }
                return;
            case 2020:
                if (Game.frameCounter % 24 >= 8 && Game.frameCounter % 24 < 16) {
                    this.sprite.draw(2 + ((Game.frameCounter / this.frameDivisor) % 2), centerX, height + this.offsetY, 0, 3, g);
                    return;
                }
                return;
            case 2028:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    if (this.sprite.getImage() != null) {
                        // Copies only the top 10 rows of the frame that starts at row p.frame *
                        // stride, using kindId as the width. drawAlt copies the following 9 rows
                        // at a point 9 lower, so both calls are needed to show the whole piece.
                        g.drawImage(this.sprite.getImage(), 0, p.frame * this.sprite.stride, this.sprite.kindId, 10, 0, centerX + p.x, ((height + p.y) - 9) + 3, 33);
                    }
                }
                return;
            case 2032:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    if (this.sprite.getImage() != null) {
                        // Same split as id 2028 with a shorter frame: 8 rows here and the next 7
                        // rows in drawAlt.
                        g.drawImage(this.sprite.getImage(), 0, p.frame * this.sprite.stride, this.sprite.kindId, 8, 0, centerX + p.x, ((height + p.y) - 7) + 3, 33);
                    }
                }
                return;
            case 2035:
                this.sprite.draw((Game.frameCounter / this.frameDivisor) % this.sprite.frameCount, centerX, height + this.offsetY, 0, 3, g);
                return;
            case 2042:
                // For example, frameCounter 13 with divisor 4 gives step 3, which draws
                // frameOrder[3] = 1.
                int idx = (Game.frameCounter / this.frameDivisor) % this.frameOrder.length;
                this.sprite.draw(this.frameOrder[idx], centerX, height + this.offsetY, 0, 33, g);
                return;
            case 2053:
                int idx1 = (Game.frameCounter / this.frameDivisor) % this.frameOrder.length;
                this.sprites[this.frameOrder[idx1]].draw(0, centerX, height + this.offsetY, 0, 3, g);
                return;
            case 2054:
                // particles of this effect hold absolute positions
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    if (p.kind == 1) {
                        // The kind-1 flash plays from frame 0 at half speed by age; kind-0
                        // particles start at a random frame and also advance every second age
                        // step.
                        this.sprite.drawFrame((p.age / 2) % this.sprite.frameCount, p.x, p.y, 0, 33, g);
                    } else if (p.kind == 0) {
                        this.secondarySprite.drawFrame((p.frame + (p.age / 2)) % this.secondarySprite.frameCount, p.x, p.y, 0, 3, g);
                    }
                }
                // Stored after drawing so that the next update spawns new particles at this
                // centre.
                this.lastX = centerX;
                this.lastY = height;
                return;
            case 2057:
                return;
            default:
                return;
        }
    }

    /**
     * Second pass that draws the other part of the frames split in draw, for ids 2028, 2032 and
     * 2053; other ids draw nothing here.
     */
    public final void drawAlt(Graphics g, int centerX, int height) {
        switch (this.typeId) {
            case 2028:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    if (this.sprite.getImage() != null) {
                        Sprite s = this.sprite;
                        g.drawImage(s.getImage(), 0, p.frame * this.sprite.stride + 10, this.sprite.kindId, 9, 0, centerX + p.x, (height + p.y) + 3, 33);
                    }
                }
                return;
            case 2032:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    if (this.sprite.getImage() != null) {
                        Sprite s = this.sprite;
                        g.drawImage(s.getImage(), 0, p.frame * this.sprite.stride + 8, this.sprite.kindId, 7, 0, centerX + p.x, (height + p.y) + 3, 33);
                    }
                }
                return;
            case 2053:
                int idx = (Game.frameCounter / this.frameDivisor) % this.frameOrder.length;
                this.sprites[this.frameOrder[idx]].draw(1, centerX, height + this.offsetY, 0, 3, g);
                return;
            default:
                return;
        }
    }

    /**
     * Advances the effect by one step for its id, then runs the expiry check that applies to every
     * id.
     */
    public final void update() {
        switch (this.typeId) {
            case 1002:
            case 2008:
            case 2010:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    p.update();
                    // Once age reaches maxAge, the particle jumps back to its spawn point with age
                    // 0, so these effects loop until they expire.
                    if (p.age >= p.maxAge) {
                        p.age = 0;
                        p.x = p.origX;
                        p.y = p.origY;
                    }
                }
                break;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    p.x += p.vx;
                    p.y += p.vy;
                    // A particle that rises past -90 is recycled through resetParticle, or removed
                    // if its index is at or past particleCount. After a removal, i-- makes the
                    // loop look at index i again.
                    if (p.y > -90) {
                        continue;
                    } else if (i >= this.particleCount) {
                        this.particles.removeAt(i);
                        i--;
                    } else {
                        resetParticle(p);
                    }
                }
                break;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    p.x += p.vx;
                    p.y += p.vy;
                    // Same recycle rule with a -70 limit; the position and size are randomised
                    // again here because these ids do not use resetParticle.
                    if (p.y > -70) {
                        continue;
                    } else if (i >= this.particleCount) {
                        this.particles.removeAt(i);
                        i--;
                    } else {
                        p.x = Rng.nextOffset(15);
                        p.y = 10 - Rng.nextInt(40);
                        p.kind = 1 + Rng.nextInt(3);
                    }
                }
                break;
            case 2017:
                // True on updates that fall in the blank step draw skips, and stage is flipped on
                // each of them.
                if ((Game.frameCounter / this.frameDivisor) % (this.sprite.frameCount + 1) == this.sprite.frameCount) {
                    if (this.stage != -1) {
                        this.stage = -1;
                    } else {
                        this.stage = (byte) 0;
                    }
                    break;
                } else {
                    break;
                }
            case 2028:
            case 2032:
                this.tick++;
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    // Only kind-1 pieces age, and only here; each is removed once age reaches its
                    // maxAge.
                    if (p.kind == 1) {
                        p.age++;
                        if (p.age >= p.maxAge) {
                            this.particles.remove(p);
                            i--;
                        }
                    }
                }
                // spawn one stacked piece every other tick of a 12-tick cycle
                if (this.tick % 12 != 0) {
                    // Spawns by tick % 12: 0 gives y 4, frame 0, life 8; 2 gives y -2, frame 0,
                    // life 7; 4 gives y -8, frame 1, life 6; 6 gives y -14, frame 2, life 5; 8
                    // gives y -20, frame 3, life 4; 10 gives y -26, frame 3, life 3. Each piece
                    // sits 6 higher and lives one step less than the one before it.
                    if (this.tick % 12 != 2) {
                        if (this.tick % 12 != 4) {
                            if (this.tick % 12 != 6) {
                                if (this.tick % 12 != 8) {
                                    if (this.tick % 12 == 10) {
                                        Particle p = new Particle();
                                        p.y = -26;
                                        p.frame = 3;
                                        p.kind = 1;
                                        p.maxAge = 3;
                                        this.particles.add(p);
                                        break;
                                    } else {
                                        break;
                                    }
                                } else {
                                    Particle p = new Particle();
                                    p.y = -20;
                                    p.frame = 3;
                                    p.kind = 1;
                                    p.maxAge = 4;
                                    this.particles.add(p);
                                    break;
                                }
                            } else {
                                Particle p = new Particle();
                                p.y = -14;
                                p.frame = 2;
                                p.kind = 1;
                                p.maxAge = 5;
                                this.particles.add(p);
                                break;
                            }
                        } else {
                            Particle p = new Particle();
                            p.y = -8;
                            p.frame = 1;
                            p.kind = 1;
                            p.maxAge = 6;
                            this.particles.add(p);
                            break;
                        }
                    } else {
                        Particle p = new Particle();
                        p.y = -2;
                        p.frame = 0;
                        p.kind = 1;
                        p.maxAge = 7;
                        this.particles.add(p);
                        break;
                    }
                } else {
                    Particle p = new Particle();
                    p.y = 4;
                    p.frame = 0;
                    p.kind = 1;
                    p.maxAge = 8;
                    this.particles.add(p);
                    break;
                }
            case 2054:
                this.tick++;
                // Uses the global frame counter, so the 5-step spawn rhythm is shared across
                // instances rather than counted from this effect's start.
                if (Game.frameCounter % 5 == 0) {
                    spawnParticles();
                }
                // Moves the spawn point by drift; draw sets lastX again from its centre each time
                // it runs.
                this.lastX += this.drift;
                // At tick 6, adds a single kind-1 flash at the current spawn point that lives for
                // 10 steps.
                if (this.tick == 6) {
                    Particle p = new Particle(this.lastX, this.lastY);
                    p.vy = 0;
                    p.kind = 1;
                    p.frame = 0;
                    p.maxAge = 10;
                    this.particles.add(p);
                }
                // From tick 8 on, drift is -25, which shifts lastX on each update and becomes the
                // vy of kind-1 particles.
                if (this.tick == 8) {
                    this.drift = -25;
                }
                for (int i = 0; i < this.particles.size(); i++) {
                    Particle p = (Particle) this.particles.get(i);
                    p.update();
                    if (p.kind == 1) {
                        // Set after p.update, so the new velocity takes effect from the next
                        // update.
                        p.vy = this.drift;
                    }
                    if (p.age >= p.maxAge) {
                        this.particles.remove(p);
                        i--;
                    }
                }
                // At ticks 2, 5 and 8, adds four more kind-0 particles around the spawn point,
                // made the same way as in spawnParticles.
                if (this.tick < 10 && this.tick % 3 == 2) {
                    for (int i = 0; i < 4; i++) {
                        Particle p = new Particle(this.lastX + Rng.nextOffset(20), (this.lastY - Rng.nextInt(30)) + 10);
                        p.vy = -2 - Rng.nextInt(4);
                        p.kind = 0;
                        p.frame = Rng.nextInt(this.secondarySprite.frameCount);
                        p.maxAge = Rng.between(12, 20);
                        this.particles.add(p);
                    }
                    break;
                }
                break;
            case 2057:
                break;
        }
        // Strictly greater, so an effect with lifetime 0 expires on the first update made after
        // Game.time moves past startTime.
        if (Game.time - this.startTime > this.lifetime) {
            this.expired = true;
        }
    }


    /**
     * Mutates and returns the same particle with a random frame from Rng.nextInt(5), a new
     * position and a kind per id. Ids 1012 and 1013 map to kinds 3 and 2, so the frame blocks are
     * not in id order.
     */
    private Particle resetParticle(Particle rnd) {
        rnd.frame = Rng.nextInt(5);
        rnd.x = Rng.nextOffset(15);
        rnd.y = 10 - Rng.nextInt(40);
        if (this.typeId == 1010) {
            rnd.kind = 0;
        } else if (this.typeId == 1011) {
            rnd.kind = 1;
        } else if (this.typeId == 1012) {
            rnd.kind = 3;
        } else if (this.typeId == 1013) {
            rnd.kind = 2;
        } else if (this.typeId == 1014) {
            rnd.kind = 4;
        }
        return rnd;
    }
}
