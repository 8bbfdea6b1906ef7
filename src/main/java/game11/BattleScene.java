/*
 * Runs one battle visual effect, chosen by effectType, from setup through its life to drawing. A
 * constructor stores the position, owner, variant and facing, and in some forms a target, origin
 * or delay. It then calls configureState, which picks sprite sheets, a lifetime in stepLimit, step
 * speeds and frame tables, fills the sprites list with Particle, Shot or Quad objects, or hands
 * off to a spawn or init routine; some kinds also add further effects through
 * GameScreen.addSkillEffect. Each update call first raises the inherited tick, then moves, ages
 * and prunes those objects, and ends the effect through finish, which sets finished and tick to
 * -1. paint and paintAt draw from the same state, picking frames from tick, frameDelay and the
 * frame tables, while the static cache colour table is filled at class load, read by spawnSpokes
 * and released by clears.
 */
package game11;

import javax.microedition.lcdui.Graphics;

public final class BattleScene extends Scene2 {
    /**
     * Selects the branch taken in configureState, update, paint and paintAt. A kind that update
     * does not list falls to its default, which ends the effect once tick reaches stepLimit; a
     * kind that paint does not list draws nothing there, because that switch has no default
     * branch.
     */
    private int effectType;
    /**
     * Sub-option whose meaning depends on the kind: a sheet row (66, 87, 123, 151, 160, 161), a
     * lifetime (17), a row of the colour table (30, 85, 144, 145), a sheet id (11) or a plain mode
     * switch. It is a byte, so values lie in -128..127, and kind 16 tests it for being negative.
     */
    private byte variant;
    /**
     * Compared with 0 and 2 throughout: facing 0 puts side offsets and speeds toward negative x
     * and facing 2 toward positive x. Where a branch tests only one of the two values, any other
     * value takes the other branch. It is also passed straight to drawFrame and drawCell as the
     * transform argument.
     */
    private byte facing;
    private int ready;
    /**
     * Moving pieces of the effect: Shot objects for kinds 7, 96 and 126, Quad spokes for kinds 30,
     * 85, 144 and 145, and Particle objects for the other kinds that use the list. update and
     * paint cast every element to the one type their kind expects, so a kind must keep a single
     * element type in this list.
     */
    private ObjectList sprites;
    /**
     * Second particle list, used only by advanceBurst (kind 54) and by paint case 54, which draws
     * it with spriteB. Ring particles that land on tile 0 or 2 are put here as well, age to 8 and
     * then add a kind-63 effect.
     */
    private ObjectList effects;
    /**
     * Extra frame shift. Kinds 13 and 23 add it to the frame number, kind 20 passes it to
     * drawFrame as the transform, and kind 161 subtracts it from the tick at which wobbling stops
     * and the burst fires.
     */
    private int frameOffset;
    /**
     * Number of spoke pairs that spawnSpokes builds for kinds 30, 85, 144 and 145; advanceSpinA
     * and advanceSpinB pass it again on every re-arm. spawnSparks stores its spark count here
     * instead.
     */
    private int pieceCount;
    /**
     * Upper spoke radius, kept in a field together with spokeMinRadius so that every re-arm in
     * advanceSpinA and advanceSpinB draws from the same range as the first burst did.
     */
    private int spokeMaxRadius;
    /**
     * Assigned only in the constructor that takes a target id, through Fighter.findChar; in every
     * other form it stays null. Kinds and routines that read target fields without a null check,
     * such as 49, 70, 149 to 153, 156, 158, setupTarget, spawnVolley, initRetreat and
     * initTrackingShot, therefore depend on that constructor.
     */
    private Fighter target;
    /**
     * Fighter whose position or facing places the effect. Kinds 7, 15, 44 and 51 copy owner into
     * it, and their setup or update then reads anchor.posY, anchor.bodyHeight or anchor.facing, so
     * those kinds need an owner.
     */
    private Fighter anchor;
    private Fighter source;
    /**
     * Starts true. cancel clears it only for kind 22; after that advanceFinale stops moving and
     * emitting, and paint case 22 stops drawing the main sprite while the remaining particles fade
     * out.
     */
    private boolean active;
    /**
     * Colour values for line drawing. spawnSpokes fills one per spoke pair from cache and paint
     * picks colors[i / 2] for spoke i; spawnOrbit fills seven that paint cases 154 and 155 cycle
     * through by tick.
     */
    private int[] colors;
    /**
     * Jagged table of small ints. Kind 136 uses one row per tick listing the cells drawn together
     * in that tick, where an empty row draws nothing. Kind 161 uses the rows built by
     * setupPattern, one of them chosen by idleTicks, as a cell sequence for spriteB.
     */
    private int[][] grid;
    /**
     * Game.currentTime stamp taken when timing starts. With delay it ends kinds 69, 83, 96, 130,
     * 131, 150, 152 and 156 and stops the re-arming of 30, 85, 144 and 145. Each kind measures
     * elapsed time in its own unit: raw, divided by 100 or divided by 1000.
     */
    private long startTime;
    private int delay;
    private int[] frames;
    private int idleTicks;
    /**
     * Per-tick frame table. Every constructor starts it as 15 entries that show frames 0 to 4 for
     * three ticks each. Many kinds replace it in configureState, often setting stepLimit to its
     * length so it plays once, and kind 121 stores colour values in it instead of frames.
     */
    private int[] frameIndices;
    /**
     * Position within frameIndices for kind 166 only. update raises it by one per tick, copies the
     * entry it points at into spriteId, and ends the effect after it passes the end of the table.
     */
    private int frameIndex;
    /**
     * Shared colour table of three rows with three values each. spawnSpokes reads row
     * spokeColorSet; clears sets the table to null, so spokes cannot be spawned again until
     * cinitclone rebuilds it.
     */
    private static int[][] cache;
    /**
     * Vertical lift per tick for kind 127, built by initTrackingShot with one entry for each tick
     * of stepLimit. paint subtracts offsets[tick] from posY while tick lies inside the table and
     * uses plain posY after that.
     */
    private int[] offsets;
    /**
     * Per-tick column table built by setupTiles for kind 147. advanceShots reads sequence[tick] to
     * spawn particles and renderLayers reads it to pick the main cell, both only while tick is
     * below stepLimit.
     */
    private int[] sequence;
    /**
     * Row of cache used for spoke colours, copied from variant by kinds 30, 85, 144 and 145. cache
     * has three rows, so only variants 0, 1 and 2 are valid for those kinds; any other value makes
     * spawnSpokes index outside the table.
     */
    private int spokeColorSet;
    private int spokeMinRadius;
    /**
     * Length of the pattern row that setupPattern picked. paint case 161 draws that many cells
     * from spriteB, one per tick, once wobbling has ended.
     */
    private int extraFrames;
    /**
     * Divisor in the tick / frameDelay frame formulas, so it must not be 0. With the starting
     * value 1 every tick shows a new frame; with 2 each frame stays for two ticks.
     */
    private int frameDelay = 1;
    /**
     * Main sheet. spriteB, spriteC and spriteD are extra sheets that only some kinds fill, and a
     * kind's paint case reads the sheets its setup assigned, so changing which sheets a kind
     * creates means changing its paint case as well.
     */
    private Sprite sprite;
    private Sprite spriteB;
    private Sprite spriteC;
    private Sprite spriteD;
    private Object overlay;
    /**
     * Aim point in pixels. Kinds 13 and 27 copy it from the target and kind 7 sets it 140 px ahead
     * of the anchor. spawnVolley keeps the scene's starting point in it, and kind 70 later moves
     * the target there.
     */
    private int targetX;
    private int targetY;
    /**
     * Copied from owner.tag by kinds 6 and 16 and used as the sheet row in their paint cases (cell
     * = ownerTag * columns + column), so the owner's tag picks which strip of the sheet is drawn.
     * It stays 0 when there is no owner.
     */
    private int ownerTag;
    private int tint;
    private int startDelay;
    /**
     * General slot whose use depends on the kind: a sheet row (63, 112, 127), a frame number (79,
     * 153), a phase counter (126 phase 1) or a random cell picked during paint (140, 167).
     */
    private int subType;
    /**
     * Frame number for kinds 164, 165 and 166. update cycles it through 0..2 for 164 and 0..3 for
     * 165, and copies it from frameIndices for 166.
     */
    private int spriteId;
    /**
     * Direction sign set by setupTiles, 1 or -1 for facing 2. advanceShots uses it for the
     * pin-back position and the acceleration of kind 147.
     */
    private int dir;
    /**
     * Phase or layout switch whose meaning depends on the kind: the table layout of setupTiles,
     * the sheet set of spawnMixedWave, spawnTypedWave and spawnSmallWave, and the four flight
     * phases 0 to 3 of kind 126.
     */
    private int mode;
    private int moveMode;
    private int style;
    private int tag;
    private int marker;
    private int spinSpeed;
    private int flashTimer;

    static {
        Static.regClass(77);
        // The table is built here when the class loads; cinitclone is public so it can rebuild the
        // table after clears has released it.
        cinitclone();
    }

    public static void cinitclone() {
        // Each row holds three values that later reach Graphics.setColor. spawnSpokes takes column
        // 2 half the time and a random column otherwise, so column 2 is the most frequent colour
        // of its row.
        cache = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    /**
     * Full form: keeps the given kind, variant, position, facing and owner, then hands over to
     * configureState. The stored fields are assigned before that call because configureState reads
     * them, may rescale posX and posY, and may pass them on to the effects it adds.
     */
    public BattleScene(short effectType, byte variant, int posX, int posY, byte facing, Fighter owner) {
        this.variant = 0;
        this.sprites = new ObjectList();
        this.effects = new ObjectList();
        this.frameOffset = 0;
        this.pieceCount = 0;
        this.idleTicks = 0;
        this.active = true;
        // Default frame table of 15 entries showing frames 0 to 4 for three ticks each. Kind 166
        // plays it as it stands; kinds that need another table replace it in configureState.
        this.frameIndices = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.spokeColorSet = 0;
        // tick starts at 0 so the first update raises it to 1; several kinds act on tick == 1, for
        // example the launch in advanceRing and advanceBeam and the snap of kind 41.
        this.tick = 0;
        this.effectType = effectType;
        this.variant = variant;
        this.posX = posX;
        this.posY = posY;
        this.facing = facing;
        this.owner = owner;
        this.ready = 1;
        this.configureState();
    }

    /**
     * The effectType, variant and facing arguments are ignored here; this form always builds scene
     * 169 with variant 0, facing 0 and no owner.
     */
    public BattleScene(short effectType, byte variant, int posX, int posY, byte facing) {
        this.variant = 0;
        this.sprites = new ObjectList();
        this.effects = new ObjectList();
        this.frameOffset = 0;
        this.pieceCount = 0;
        this.idleTicks = 0;
        this.active = true;
        this.frameIndices = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.spokeColorSet = 0;
        this.tick = 0;
        this.effectType = 169;
        this.variant = 0;
        this.posX = posX;
        this.posY = posY;
        this.facing = 0;
        this.ready = 1;
        this.configureState();
    }

    /**
     * Same as the full form but also presets originX and originY before configureState, for kinds
     * that draw from or aim at a second point.
     */
    public BattleScene(short effectType, byte variant, int posX, int posY, int originX, int originY, byte facing, Fighter owner) {
        this.variant = 0;
        this.sprites = new ObjectList();
        this.effects = new ObjectList();
        this.frameOffset = 0;
        this.pieceCount = 0;
        this.idleTicks = 0;
        this.active = true;
        this.frameIndices = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.spokeColorSet = 0;
        this.tick = 0;
        this.effectType = effectType;
        this.variant = variant;
        this.posX = posX;
        this.posY = posY;
        this.originX = originX;
        this.originY = originY;
        this.facing = facing;
        this.owner = owner;
        this.ready = 1;
        this.configureState();
    }

    /**
     * Timed form: stamps startTime with Game.currentTime and keeps delay, so kinds that end on
     * elapsed time count from the moment of construction unless their setup restamps startTime, as
     * kind 69 does.
     */
    public BattleScene(short effectType, byte variant, int posX, int posY, int delay, byte facing, Fighter owner) {
        this.variant = 0;
        this.sprites = new ObjectList();
        this.effects = new ObjectList();
        this.frameOffset = 0;
        this.pieceCount = 0;
        this.idleTicks = 0;
        this.active = true;
        this.frameIndices = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.spokeColorSet = 0;
        this.tick = 0;
        this.effectType = effectType;
        this.variant = variant;
        this.posX = posX;
        this.posY = posY;
        this.facing = facing;
        this.delay = delay;
        this.startTime = Game.currentTime;
        this.owner = owner;
        this.ready = 1;
        this.configureState();
    }

    /**
     * Target form: looks the target up by id and type and places the scene on it. The posX and
     * posY arguments are stored first but replaced through initPosition by the target's position.
     */
    public BattleScene(short effectType, byte variant, int posX, int posY, short targetId, byte targetType, byte facing, Fighter owner, int delay) {
        this.variant = 0;
        this.sprites = new ObjectList();
        this.effects = new ObjectList();
        this.frameOffset = 0;
        this.pieceCount = 0;
        this.idleTicks = 0;
        this.active = true;
        this.frameIndices = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.spokeColorSet = 0;
        this.tick = 0;
        this.effectType = effectType;
        this.variant = variant;
        this.posX = posX;
        this.posY = posY;
        this.facing = facing;
        this.owner = owner;
        this.target = Fighter.findChar(targetId, targetType);
        // A failed lookup ends the scene at once: delay, position and configureState are all
        // skipped, so every sheet of this scene stays null.
        if (this.target == null) {
            this.finish();
        } else {
            this.delay = delay;
            this.startTime = Game.currentTime;
            // The target's position goes into the origin first and initPosition then copies it
            // into posX and posY, so configureState sees the scene standing on the target.
            this.originX = this.target.posX;
            this.originY = this.target.posY;
            this.initPosition();
            this.ready = 1;
            this.configureState();
        }
    }

    // Sets up each effect object's sprites, lifetime and starting state by its kind,
    // or hands the setup to the matching spawn or init routine.
    private void configureState() {
        int xd = targetX - posX;
        int yd = targetY - posY;
        switch (effectType) {
            case 0:
                // Over the six-tick life, tick / 2 runs from 0 up to 2, so three frames are shown
                // for two ticks each before the update default ends the effect at tick 6.
                frameDelay = 2;
                this.stepLimit = 6;
                sprite = new Sprite(3, 30, 50);
                return;
            case 1:
                frameDelay = 1;
                this.stepLimit = 4;
                sprite = new Sprite(6, 38, 38);
                return;
            case 2:
                // Two sheets. paint shows sprite at half speed for ticks 0 to 3, 5 px higher, and
                // spriteB one frame per tick; frame numbers are not wrapped there, so with
                // stepLimit 5 spriteB is asked for frames 0 to 4.
                sprite = new Sprite(195, 40, 27, 40, 27);
                spriteB = new Sprite(32, 45, 45, 34, 34);
                this.stepLimit = 5;
                return;
            case 3:
                sprite = new Sprite(18, 20, 21);
                frameDelay = 1;
                this.stepLimit = 4;
                return;
            case 4:
                sprite = new Sprite(19, 50, 54, 35, 38);
                // A positive variant swaps in another sheet and adds a kind-47 side pair with
                // variant - 1. For example variant 2 adds variant 1, which spawnSidePair turns
                // into four particles, while variant 1 adds variant 0 with two particles.
                if (variant > 0) {
                    sprite = new Sprite(107, 50, 54, 38, 41);
                    GameScreen.addSkillEffect((short) 47, (byte) (variant - 1), posX, posY, facing, owner);
                }
                frameDelay = 1;
                this.stepLimit = 5;
                return;
            case 5:
                sprite = new Sprite(21, 20, 21);
                frameDelay = 1;
                this.stepLimit = 4;
                return;
            case 6:
                // Kind 6 works in hundredths of a pixel: posX and posY are multiplied by 100 here,
                // initSpeed sets stepX and stepY in the same unit, scale 100 is the per-tick pull
                // added to stepY, and paint divides by 100. Example: stepY -800 rises by 800, 700
                // and so on down to 100 hundredths over eight ticks, 36 pixels in all, before it
                // starts to fall.
                scale = 100;
                sprite = new Sprite(298, 24, 24, 6);
                // Variants 1 to 3 add a flickering spriteB, variants 2 and 3 switch the main
                // sheet, and only variant 3 gets spriteC for the trail that update lays every
                // third tick.
                if (variant == 1 || variant == 2 || variant == 3) {
                    if (variant == 2 || variant == 3) {
                        sprite = new Sprite(299, 26, 26, 2);
                    }
                    spriteB = new Sprite(27, 24, 24);
                    if (variant == 3) {
                        spriteC = new Sprite(326, 26, 26, 3);
                    }
                }
                // Without an owner ownerTag stays 0, so paint uses the first row of the sheet.
                if (owner != null) {
                    ownerTag = owner.tag;
                }
                frameDelay = 1;
                // Lifetime is drawn at random from Rand.between(12, 20), so effects spawned together
                // end on different frames.
                this.stepLimit = Rand.between(12, 20);
                posX *= 100;
                posY *= 100;
                initSpeed();
                return;
            case 7:
                // Kind 7 needs an owner: anchor.posY and anchor.bodyHeight are read a few
                // statements further on, and update reads anchor.facing to aim its four shots.
                anchor = owner;
                sprite = new Sprite(12, 15, 15);
                scale = 24;
                this.stepLimit = 20;
                posY -= 6;
                if (facing == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                posY = anchor.posY - anchor.bodyHeight / 2;
                return;
            case 8:
                sprite = new Sprite(30, 38, 38);
                frameDelay = 2;
                this.stepLimit = 6;
                return;
            case 9:
                sprite = new Sprite(34, 62, 64, 45, 46);
                frameDelay = 2;
                this.stepLimit = 6;
                return;
            case 10:
                // The sheet id is 15 plus Rand.nextInt(3), so kind-10 scenes can differ in look
                // even with the same arguments.
                sprite = new Sprite(15 + Rand.nextInt(3), 55, 55, 40, 40);
                frameDelay = 2;
                this.stepLimit = 6;
                return;
            case 11:
                {
                    // Rand.nextInt(2) << 1 gives 0 or 2, so variant becomes 14 or 16. That number is
                    // also the sprite id. Only id 14 is built without the extra two size
                    // arguments.
                    variant = (byte) (14 + (Rand.nextInt(2) << 1));
                    // This particle carries its own sheet, which paint case 11 draws; the scene's
                    // sprite field stays null for this kind, and advanceShooter adds a second
                    // particle with its own sheet at tick 2.
                    Particle particle;
                    (particle = new Particle()).x = posX;
                    particle.y = posY;
                    particle.life = 6;
                    if (variant == 14) {
                        particle.sprite = new Sprite(variant, 55, 55);
                    } else {
                        particle.sprite = new Sprite(variant, 55, 55, 40, 40);
                    }
                    sprites.add(particle);
                    frameDelay = 2;
                    this.stepLimit = 6;
                    // A kind-93 spray is added at the same point; its setup, spawnDrops, ends at
                    // once on low quality, so on such devices only this particle shows.
                    GameScreen.addSkillEffect((short) 93, 0, posX, posY, facing, owner);
                    return;
                }
            case 12:
                sprite = new Sprite(36, 28, 28);
                // Variant 1 uses another sheet and also adds a kind-36 spark at the same point.
                if (variant == 1) {
                    sprite = new Sprite(106, 28, 28);
                    GameScreen.addSkillEffect((short) 36, 0, posX, posY, facing, owner);
                }
                frameDelay = 2;
                this.stepLimit = 6;
                return;
            case 13:
                {
                    // When a target exists, aim at its mid-height. Otherwise keep the preset
                    // targetX and targetY. The offset must be taken after this update so that
                    // fitToBounds sees the current target.
                    if (target != null) {
                        targetX = target.posX;
                        targetY = target.posY - target.bodyHeight / 2;
                    }
                    int tx = targetX - posX;
                    int ty = targetY - posY;
                    // Variants 3 and 4 get both trail sheets and a different main sheet, variants
                    // 1 and 2 add the trail sheets one after the other, and other variants use
                    // only the main sheet. advanceCharge lays trail particles only for variants 1
                    // to 4, matching the sheets set here.
                    if (variant != 3 && variant != 4) {
                        if (variant == 1 || variant == 2) {
                            spriteB = new Sprite(69, 14, 48);
                            if (variant == 2) {
                                spriteC = new Sprite(27, 24, 32);
                            }
                        }
                        sprite = new Sprite(44, 25, 15);
                    } else {
                        spriteB = new Sprite(69, 14, 48);
                        spriteC = new Sprite(27, 24, 32);
                        sprite = new Sprite(275, 35, 25);
                        if (variant == 4) {
                            sprite = new Sprite(318, 35, 25);
                        }
                    }
                    frameDelay = 1;
                    scale = 12;
                    // scale is set to 12 before fitToBounds receives the offset to the aim point;
                    // kinds 27, 75 and 78 and the tick-1 launch in advanceRing and advanceBeam
                    // keep the same order.
                    fitToBounds(tx, ty, null);
                    // A random start frame is added to tick / frameDelay in paint, so several
                    // kind-13 shots fired together do not animate in step.
                    frameOffset = Rand.nextInt(sprite.frameCount);
                    return;
                }
            case 14:
                sprite = new Sprite(42, 53, 48);
                // Kinds 14 and 18 drift by stepY each update, here 4 px down per tick for four
                // ticks, while paint case 14 shows frame tick / 2 only while tick is below 4.
                stepY = 4;
                this.stepLimit = 4;
                frameDelay = 2;
                return;
            case 15:
                // No sheet of its own: update uses anchor, the owner, to place three kind-16
                // bursts at ticks 5, 10 and 15, and the burst at tick 15 is added before the same
                // update ends the scene.
                anchor = owner;
                this.stepLimit = 15;
                return;
            case 16:
                this.stepLimit = 3;
                // variant is a byte, so a negative value picks the taller sheet; paint case 16
                // also passes variant to Rand.randomFrame.
                if (variant < 0) {
                    sprite = new Sprite(301, 80, 32, 3);
                } else {
                    sprite = new Sprite(300, 80, 25, 3);
                }
                if (owner != null) {
                    ownerTag = owner.tag;
                }
                frameDelay = 2;
                // Moves 4 px per tick toward negative x unless facing is 2; with stepLimit 3 that
                // makes 12 px in all.
                stepX = -4;
                if (facing == 2) {
                    stepX = 4;
                    return;
                }
                break;
            case 17:
                sprite = new Sprite(39, 53, 28);
                // The lifetime is the variant itself. Kinds 88 and 142 spawn this kind with
                // Rand.between(20, 30) as the variant, so it lasts that many ticks. A variant of 0
                // or less gives no ticks.
                this.stepLimit = variant;
                layer = -1;
                return;
            case 18:
                // Rises 2 px per tick for ten ticks and is drawn with the shared frame loop in
                // paint.
                sprite = new Sprite(33, 62, 42, 40, 27);
                this.stepLimit = 10;
                frameDelay = 2;
                stepY = -2;
                return;
            case 19:
                // Only variants 0 and 1 assign sheets here; any other variant leaves sprite and
                // spriteB null.
                if (variant == 0) {
                    sprite = new Sprite(14, 55, 55);
                    spriteB = new Sprite(15, 55, 55, 40, 40);
                } else if (variant == 1) {
                    sprite = new Sprite(16, 55, 55, 40, 40);
                    spriteB = new Sprite(17, 55, 55, 40, 40);
                }
                this.stepLimit = 8;
                frameDelay = 2;
                return;
            case 20:
                sprite = new Sprite(49, 70, 70, 50, 50);
                frameDelay = 2;
                this.stepLimit = 6;
                // frameOffset is not a frame shift here: paint case 20 passes it to drawFrame as
                // the transform, so each kind-20 burst gets a random transform from
                // Rand.nextInt(8).
                frameOffset = Rand.nextInt(8);
                return;
            case 21:
                initSwarm();
                return;
            case 22:
                initShooter();
                return;
            case 23:
                {
                    scale = 14;
                    initBoss();
                    // scale is set before initBoss and fitToBounds. fitToBounds uses the offset taken at
                    // entry, not any position that initBoss sets.
                    fitToBounds(xd, yd, null);
                    return;
                }
            case 24:
                setupTarget();
                return;
            case 25:
                if (variant == 4) {
                    sprite = new Sprite(281, 29, 50);
                } else {
                    sprite = new Sprite(68, 28, 44);
                    if (variant == 1 || variant == 2 || variant == 3) {
                        spriteB = new Sprite(69, 14, 48);
                        if (variant == 2 || variant == 3) {
                            spriteC = new Sprite(27, 24, 32);
                        }
                    }
                }
                // originX sits 5 px off posX (to the right for facing 0, to the left otherwise);
                // paint draws the variant 1 to 3 flash there for the first four ticks.
                originX = posX - 5;
                if (facing == 0) {
                    originX = posX + 5;
                }
                frameDelay = 2;
                this.stepLimit = 6;
                if (variant == 3) {
                    this.stepLimit = 4;
                    return;
                }
                break;
            case 26:
                {
                    // Builds the table {0, 1, 2, 0, 3}, or {0, 2, 0} with stepLimit 4 for variant
                    // 1. Paint draws frameIndices[tick] and the mirrored previous entry, so with
                    // five entries and stepLimit 6, tick 5 shows only the trailing mirror of frame
                    // 3.
                    if (variant == 2) {
                        sprite = new Sprite(278, 70, 70);
                    } else if (variant == 3) {
                        sprite = new Sprite(279, 70, 70);
                    } else {
                        sprite = new Sprite(70, 52, 60, 36, 41);
                    }
                    frameDelay = 1;
                    this.stepLimit = 6;
                    int[] sequence = new int[5];
                    sequence[1] = 1;
                    sequence[2] = 2;
                    sequence[4] = 3;
                    frameIndices = sequence;
                    if (variant == 1) {
                        this.stepLimit = 4;
                        int[] shortSequence = new int[3];
                        shortSequence[1] = 2;
                        frameIndices = shortSequence;
                        return;
                    }
                    break;
                }
            case 27:
                {
                    // Unlike kind 13, kind 27 aims at the target's feet, without the half-body
                    // lift. Paint caps its frame at variant, so variant 2 plays 0, 0, 1, 1 and
                    // then holds frame 2.
                    if (target != null) {
                        targetX = target.posX;
                        targetY = target.posY;
                    }
                    int tx = targetX - posX;
                    int ty = targetY - posY;
                    sprite = new Sprite(72, 32, 60);
                    spriteB = new Sprite(27, 24, 32);
                    frameDelay = 2;
                    scale = 12;
                    fitToBounds(tx, ty, null);
                    return;
                }
            case 28:
                // Rises 3 px per tick for 24 ticks and adds a kind-50 burst at its start. update
                // adds more bursts at ticks 3, 9 and 15 and, when the scene has a target outside
                // mode 4, moves it onto that target each tick.
                frameDelay = 1;
                sprite = new Sprite(9, 63, 21);
                this.stepLimit = 24;
                stepY = -3;
                if (anchor != null) {
                    posX = anchor.posX;
                    posY = anchor.posY - anchor.bodyHeight / 2;
                }
                GameScreen.addSkillEffect((short) 50, 0, posX, posY, facing, owner);
                return;
            case 29:
                // The origin keeps the start point, where paint shows the launch flash, while
                // advanceBeam moves posX and posY and leaves a trail particle behind on each tick.
                originX = posX;
                originY = posY;
                this.stepLimit = 20;
                sprite = new Sprite(74, 60, 74);
                spriteB = new Sprite(75, 82, 25);
                spriteC = new Sprite(18, 20, 21);
                return;
            case 30:
                // The origin is stored ×1000 to match the thousandths that paint divides spoke
                // ends by, while posX and posY keep pixel values. stepLimit of 4 to 6 is the life
                // of one burst, after which advanceSpinA re-arms until delay has passed.
                spokeColorSet = variant;
                originX = posX * 1000;
                originY = posY * 1000;
                this.stepLimit = Rand.between(4, 6);
                scale = 5;
                spokeMinRadius = 10;
                spokeMaxRadius = 20;
                pieceCount = 4;
                // Kinds 30, 85, 144 and 145 differ only in speed, the two spoke radii, the fourth
                // argument and pieceCount. The fields are stored first and then passed by value.
                spawnSpokes(scale, spokeMinRadius, spokeMaxRadius, 0, pieceCount);
                return;
            case 31:
                spawnHoverers();
                return;
            case 32:
                initDropper();
                return;
            case 33:
                // Lasts 8 ticks. update adds a kind-25 variant-2 puff beside the owner when tick %
                // 5 is 0, which within ticks 1 to 8 happens only at tick 5.
                this.stepLimit = 8;
                anchor = owner;
                return;
            case 34:
                sprite = new Sprite(104, 30, 30);
                frameDelay = 2;
                this.stepLimit = 6;
                return;
            case 35:
                sprite = new Sprite(89, 28, 44);
                frameDelay = 2;
                this.stepLimit = 6;
                return;
            case 36:
                if (variant == 1) {
                    sprite = new Sprite(283, 22, 28);
                } else {
                    sprite = new Sprite(78, 22, 28);
                }
                // Drifts sideways by a random stepX and rises 3 px per tick. update moves it up to
                // and including tick stepLimit and ends it one tick later.
                stepX = Rand.spread(2);
                stepY = -3;
                this.stepLimit = Rand.between(7, 12);
                return;
            case 37:
                // Kind 37 is steered by advanceRing, which lays trail particles only for variant
                // 1; variant 1 is also the only one that gets spriteC, which paint uses for those
                // particles.
                originX = posX;
                originY = posY;
                this.stepLimit = 20;
                sprite = new Sprite(69, 14, 48);
                if (variant == 1) {
                    spriteB = new Sprite(103, 35, 19, 35, 19);
                    spriteC = new Sprite(18, 20, 21);
                    return;
                }
                spriteB = new Sprite(102, 35, 19);
                return;
            case 38:
                // Only the sheet depends on variant: variant 1, variant 2, or the shared sheet for
                // 0, 3 and any other value. advanceBubbles spawns the particles that paint draws
                // with it.
                this.stepLimit = 5;
                if (variant == 1) {
                    sprite = new Sprite(104, 30, 30);
                    return;
                }
                if (variant == 2) {
                    sprite = new Sprite(243, 36, 36);
                    return;
                }
                if (variant == 3) {
                    sprite = new Sprite(82, 30, 30);
                    return;
                }
                sprite = new Sprite(82, 30, 30);
                return;
            case 39:
                this.stepLimit = 8;
                // Placed 20 px above the target's head when there is a target. update keeps it
                // there and, once tick passes stepLimit, adds kind 40 with the same variant plus a
                // kind-108 burst.
                if (target != null) {
                    posX = target.posX;
                    posY = target.posY - target.bodyHeight - 20;
                }
                if (variant == 2) {
                    sprite = new Sprite(328, 38, 27);
                    return;
                }
                sprite = new Sprite(95, 32, 27);
                return;
            case 40:
                // Like kind 39 but with a beam sheet in spriteC that paint draws 14 px lower each
                // even tick. At tick 4 update checks the tile 85 px below and, over tile 0 or 2,
                // adds flames there.
                this.stepLimit = 6;
                if (target != null) {
                    posX = target.posX;
                    posY = target.posY - target.bodyHeight - 20;
                }
                if (variant == 2) {
                    sprite = new Sprite(328, 38, 27);
                    spriteB = new Sprite(329, 56, 31);
                } else {
                    sprite = new Sprite(95, 32, 27);
                    spriteB = new Sprite(97, 56, 31);
                }
                spriteC = new Sprite(96, 28, 79, 1);
                return;
            case 41:
                this.stepLimit = 4;
                sprite = new Sprite(93, 64, 48, 41, 31);
                return;
            case 42:
                this.stepLimit = 4;
                sprite = new Sprite(98, 78, 70, 56, 50);
                return;
            case 44:
                // Lasts 9 ticks; update adds a kind-35 puff beside the anchor on ticks 4 and 8.
                this.stepLimit = 9;
                anchor = owner;
                return;
            case 45:
                layer = -1;
                sprite = new Sprite(168, 112, 69, 89, 55);
                this.stepLimit = 8;
                frameDelay = 2;
                return;
            case 46:
            case 159:
                // Kinds 46 and 159 share this setup and one paint case; they differ only in the
                // main sheet that setupMovement picks.
                setupMovement();
                return;
            case 47:
                spawnSidePair();
                return;
            case 48:
                spawnRandomSwarm();
                return;
            case 49:
                initAimedShot();
                return;
            case 50:
                spawnBossPattern();
                return;
            case 51:
                anchor = owner;
                // Like kind 7 this needs an owner because anchor.posY is read; it sits 20 px out
                // on the facing side at the owner's mid-body, and paint draws both sheets until
                // stepLimit.
                this.stepLimit = 16;
                if (facing == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                posY = anchor.posY - anchor.bodyHeight / 2;
                spriteB = new Sprite(23, 24, 24);
                sprite = new Sprite(27, 24, 24);
                return;
            case 52:
                sprite = new Sprite(118, 62, 64, 47, 48);
                this.stepLimit = 8;
                frameDelay = 2;
                GameScreen.addSkillEffect((short) 63, 0, posX, posY, facing, owner);
                return;
            case 53:
                sprite = new Sprite(121, 32, 32);
                this.stepLimit = 12;
                frameDelay = 2;
                return;
            case 54:
                spawnFlyers();
                return;
            case 55:
                sprite = new Sprite(100, 15, 20);
                this.stepLimit = 10;
                frameDelay = 2;
                if (target != null) {
                    posX = target.posX;
                    posY = target.posY;
                    return;
                }
                break;
            case 56:
                sprite = new Sprite(8, 40, 47, 40, 47);
                this.stepLimit = 4;
                // The target is flagged while this effect runs, unless it is in mode 4; update
                // moves the target onto this scene at tick 3 and clears the flag at the end.
                if (target != null && target.mode != 4) {
                    target.flagged = true;
                    return;
                }
                break;
            case 57:
                sprite = new Sprite(107, 50, 54, 38, 41);
                this.stepLimit = 10;
                frameDelay = 2;
                return;
            case 58:
                sprite = new Sprite(138, 62, 64, 47, 48);
                this.stepLimit = 8;
                frameDelay = 2;
                GameScreen.addSkillEffect((short) 63, 0, posX, posY, facing, owner);
                return;
            case 59:
                spawnGroundEnemies();
                return;
            case 60:
                spawnSkyEnemies();
                return;
            case 61:
                frameDelay = 1;
                this.stepLimit = 4;
                sprite = new Sprite(143, 38, 38);
                return;
            case 62:
                layer = -1;
                if (GameData.mode == 2) {
                    sprite = new Sprite(154, 20, 15);
                } else {
                    sprite = new Sprite(151, 20, 15);
                }
                // The life is |targetX - posX| / 10 + 20, forced odd. Example: a distance of 95
                // gives 29, and 100 gives 30, raised to 31. update lays particles on odd ticks up
                // to stepLimit - 20, and an odd stepLimit keeps that last tick odd, so the end
                // piece is always laid.
                this.stepLimit = Rand.abs(targetX - posX) / 10 + 20;
                if (this.stepLimit % 2 == 0) {
                    this.stepLimit++;
                }
                stepX = 10;
                if (targetX < posX) {
                    stepX = -10;
                    return;
                }
                break;
            case 63:
                layer = -1;
                if (variant <= 2) {
                    // Variants 0 to 2 get a random row from Rand.nextInt(3) and higher variants
                    // use themselves as the row. renderIndexed draws cell row * 3 + index, so the
                    // sheet needs three cells per row.
                    this.subType = Rand.nextInt(3);
                } else {
                    this.subType = variant;
                }
                sprite = new Sprite(245, 25, 21, 3);
                this.stepLimit = Rand.between(30, 50);
                return;
            case 64:
                if (variant == 1) {
                    sprite = new Sprite(279, 70, 70);
                } else {
                    sprite = new Sprite(169, 52, 60, 40, 46);
                }
                frameDelay = 1;
                this.stepLimit = 4;
                return;
            case 65:
                sprite = new Sprite(171, 153, 84, 100, 54);
                frameDelay = 2;
                this.stepLimit = 8;
                layer = -1;
                return;
            case 66:
                layer = -1;
                sprite = new Sprite(226, 13, 11, 3);
                // Paint case 66 uses the same open, hold and close cell pattern as renderIndexed,
                // with variant as the row.
                this.stepLimit = Rand.between(15, 20);
                return;
            case 68:
                sprite = new Sprite(177, 48, 56, 40, 47);
                this.stepLimit = 8;
                frameDelay = 2;
                GameScreen.addSkillEffect((short) 59, 0, posX, posY - 10, facing, owner);
                return;
            case 69:
                // Kind 69 restamps startTime and overrides delay with 3000, so any delay the
                // constructor received is replaced; update ends it purely on elapsed time.
                // spawnVolley needs a target.
                startTime = Game.currentTime;
                spawnVolley(2);
                delay = 3000;
                return;
            case 70:
                // Kind 70 runs 40 ticks; at tick 30 update moves the target to targetX and
                // targetY, which spawnVolley filled with this scene's original position.
                this.stepLimit = 40;
                spawnVolley(5);
                return;
            case 71:
                sprite = new Sprite(190, 30, 30);
                this.stepLimit = 6;
                frameDelay = 2;
                return;
            case 72:
                this.stepLimit = 3;
                sprite = new Sprite(191, 60, 17);
                frameDelay = 2;
                stepX = -3;
                if (facing == 2) {
                    stepX = 3;
                    return;
                }
                break;
            case 73:
                scale = 2;
                // scale is the per-tick step used by update, and the life is distance / 2 + 1
                // ticks. Example: a targetX 40 px away from posX gives 21 ticks.
                this.stepLimit = Rand.abs(targetX - posX) / scale + 1;
                return;
            case 74:
                scale = 2;
                this.stepLimit = Rand.abs(targetX - posX) / scale + 1;
                layer = -1;
                return;
            case 75:
                {
                    // Kinds 75 and 78 differ only in the scale handed to fitToBounds, 5 or 8.
                    // Paint blinks the centre between frames 0 and 1 every two ticks.
                    scale = 5;
                    sprite = new Sprite(192, 25, 25);
                    spriteB = new Sprite(51, 9, 9);
                    spriteC = new Sprite(52, 5, 5);
                    fitToBounds(targetX - posX, targetY - posY, null);
                    return;
                }
            case 76:
                spawnRain();
                return;
            case 77:
                frameDelay = 2;
                sprite = new Sprite(85, 34, 34, 28, 28);
                this.stepLimit = 12;
                return;
            case 78:
                {
                    scale = 8;
                    sprite = new Sprite(192, 25, 25);
                    spriteB = new Sprite(51, 9, 9);
                    spriteC = new Sprite(52, 5, 5);
                    fitToBounds(targetX - posX, targetY - posY, null);
                    return;
                }
            case 79:
                // The level-up banner is loaded once and shared
                if (Assets.levelUpSprite == null) {
                    Assets.levelUpSprite = new Sprite(ResourceLoader.load("/interface/levelup.png"), 115, 35);
                }
                sprite = Assets.levelUpSprite;
                stepY = -3;
                // Odd positive variants rise at 2 px per tick instead of 3, and variant is also
                // copied into subType, which paint uses as the frame.
                if (variant % 2 == 1) {
                    stepY = -2;
                }
                this.stepLimit = 18;
                this.subType = variant;
                return;
            case 80:
                sprite = new Sprite(11, 40, 50);
                this.stepLimit = 4;
                frameDelay = 2;
                return;
            case 81:
                sprite = new Sprite(106, 28, 28);
                this.stepLimit = 6;
                frameDelay = 2;
                return;
            case 82:
                sprite = new Sprite(198, 40, 40);
                spriteB = new Sprite(85, 34, 34, 28, 28);
                this.stepLimit = 6;
                frameDelay = 2;
                return;
            case 83:
                // Kind 83 has a stepLimit of 1000 but shares update's kind-69 branch, so delay
                // ends it on elapsed time; paint draws its particles at the target, so it needs
                // one.
                initBoss2();
                return;
            case 84:
                spawnCluster();
                return;
            case 85:
                // Same burst as kind 30 except that colorBase 10 gives every spoke a random
                // colorIndex, and two sheets are set that paint case 85 draws for some spokes
                // instead of lines.
                spokeColorSet = variant;
                originX = posX * 1000;
                originY = posY * 1000;
                this.stepLimit = Rand.between(4, 6);
                scale = 5;
                spokeMinRadius = 10;
                spokeMaxRadius = 20;
                pieceCount = 4;
                spawnSpokes(scale, spokeMinRadius, spokeMaxRadius, 10, pieceCount);
                sprite = new Sprite(51, 9, 9);
                spriteB = new Sprite(52, 5, 5);
                return;
            case 86:
                frameDelay = 2;
                this.stepLimit = 6;
                sprite = new Sprite(84, 64, 40);
                return;
            case 87:
                // Like kind 6 it works in hundredths with a per-tick pull of 100 and initSpeed,
                // but with one sheet and a 6 to 12 tick life; paint draws frame variant * 3 + 2.
                scale = 100;
                sprite = new Sprite(80, 30, 15);
                frameDelay = 2;
                this.stepLimit = Rand.between(6, 12);
                posX *= 100;
                posY *= 100;
                initSpeed();
                return;
            case 88:
                {
                    // 21-entry table showing frames 0 to 4 for 3, 3, 7, 3 and 5 ticks, with
                    // stepLimit equal to its length so it plays once.
                    sprite = new Sprite(46, 70, 100, 49, 70);
                    int[] sequence = new int[21];
                    sequence[3] = 1;
                    sequence[4] = 1;
                    sequence[5] = 1;
                    sequence[6] = 2;
                    sequence[7] = 2;
                    sequence[8] = 2;
                    sequence[9] = 2;
                    sequence[10] = 2;
                    sequence[11] = 2;
                    sequence[12] = 2;
                    sequence[13] = 3;
                    sequence[14] = 3;
                    sequence[15] = 3;
                    sequence[16] = 4;
                    sequence[17] = 4;
                    sequence[18] = 4;
                    sequence[19] = 4;
                    sequence[20] = 4;
                    frameIndices = sequence;
                    this.stepLimit = frameIndices.length;
                    GameScreen.addSkillEffect((short) 17, Rand.between(20, 30), posX, posY, facing, owner);
                    return;
                }
            case 89:
                sprite = new Sprite(34, 62, 64, 45, 46);
                this.stepLimit = 6;
                frameDelay = 2;
                return;
            case 90:
                if (variant == 1) {
                    sprite = new Sprite(195, 40, 27, 40, 27);
                } else {
                    sprite = new Sprite(26, 40, 20);
                }
                frameDelay = 2;
                this.stepLimit = 4;
                return;
            case 91:
                {
                    this.stepLimit = 4;
                    // Table {4, 3, 2, 0}: the sheet plays backwards over four ticks, one frame
                    // each.
                    int[] sequence = new int[4];
                    sequence[0] = 4;
                    sequence[1] = 3;
                    sequence[2] = 2;
                    frameIndices = sequence;
                    sprite = new Sprite(121, 32, 32);
                    return;
                }
            case 92:
                this.stepLimit = 4;
                frameIndices = new int[]{4, 4, 5, 5};
                sprite = new Sprite(85, 34, 34, 28, 28);
                return;
            case 93:
                spawnDrops();
                return;
            case 95:
                {
                    // Kind 95 has no lifetime. Particles start at small offsets, up to 20 px to
                    // the sides and 10 px down, that paintAt adds to its dx and dy, and update
                    // returns each one to startY after it rises 60.
                    int pieces = Rand.between(5, 8);
                    for (int n = 0; n < pieces; n++) {
                        Particle particle;
                        (particle = new Particle(Rand.spread(20), Rand.nextInt(10))).startY = particle.y;
                        particle.vy = -Rand.between(2, 4);
                        sprites.add(particle);
                    }
                    return;
                }
            case 96:
                spawnSwoop();
                return;
            case 97:
                initRetreat();
                return;
            case 98:
                sprite = new Sprite(92, 64, 126, 45, 89, 1);
                spriteB = new Sprite(99, 32, 32);
                this.stepLimit = 16;
                return;
            case 99:
                sprite = new Sprite(201, 64, 50, 45, 35);
                spriteB = new Sprite(202, 40, 92, 30, 69, 1);
                spriteC = new Sprite(99, 32, 32);
                this.stepLimit = 12;
                return;
            case 100:
                sprite = new Sprite(144, 37, 55);
                frameDelay = 3;
                this.stepLimit = 6;
                return;
            case 101:
                spawnBurst();
                return;
            case 102:
                initTargetChase();
                return;
            case 103:
                setSequence();
                return;
            case 104:
                spawnTopRow();
                return;
            case 105:
                spawnFallingGroup();
                return;
            case 106:
                this.stepLimit = 10;
                sprite = new Sprite(101, 40, 47);
                return;
            case 107:
                spawnGroundEnemies();
                return;
            case 108:
                if (Game.isLowQuality()) {
                    finished = true;
                }
                spawnZigzag();
                return;
            case 109:
                if (Game.isLowQuality()) {
                    finished = true;
                }
                sprite = new Sprite(223, 19, 15);
                frameDelay = 2;
                // stepLimit = frameCount * frameDelay plays the sheet once, 8 ticks for a
                // four-frame sheet. Paint uses anchor 0 (top-left) for this kind, so the position
                // is moved up by one frame height, and for facing 2 left by one frame width.
                this.stepLimit = sprite.frameCount * frameDelay;
                posY -= sprite.frameHeight;
                if (facing == 2) {
                    posX -= sprite.frameWidth;
                    return;
                }
                break;
            case 110:
            case 115:
                if (Game.isLowQuality()) {
                    finished = true;
                }
                spawnGroundEnemies();
                return;
            case 111:
                // These particles hold offsets from posX and posY: paint case 111 adds them, and
                // update removes a particle once its y passes -210.
                this.stepLimit = 60;
                sprite = new Sprite(238, 30, 73);
                spriteB = new Sprite(67, 3, 25, 1);
                spriteC = new Sprite(239, 38, 22, 38, 22);
                for (int n = 0; n < 3; n++) {
                    Particle particle;
                    (particle = new Particle(Rand.spread(20), -5 + Rand.nextInt(10))).vy = -Rand.between(12, 20);
                    particle.frame = Rand.nextInt(spriteB.frameCount);
                    sprites.add(particle);
                }
                return;
            case 112:
                layer = -1;
                sprite = new Sprite(246, 49, 21, 35, 15, 4);
                this.stepLimit = 40;
                return;
            case 113:
                sprite = new Sprite(252, 62, 64, 40, 41);
                // scale (12, or 14 for variant 2) is the spiral's spread per tick in update: x
                // moves out by tick * scale and y by tick * (scale - 4), so the pattern is wider
                // than it is tall.
                spriteB = new Sprite(174, 40, 40, 4);
                scale = 12;
                if (variant == 2) {
                    scale = 14;
                }
                this.stepLimit = 10;
                phase = Rand.nextInt(90);
                return;
            case 114:
                stepX = 3;
                if (facing == 0) {
                    stepX = -3;
                }
                sprite = new Sprite(259, 30, 14);
                this.stepLimit = 4;
                frameDelay = 2;
                return;
            case 116:
                if (variant == 1) {
                    layer = -1;
                }
                sprite = new Sprite(268, 24, 32);
                this.stepLimit = 20;
                return;
            case 117:
                layer = -1;
                sprite = new Sprite(269, 24, 10);
                if (Rand.nextInt(3) == 0) {
                    this.subType = 1;
                }
                this.stepLimit = Rand.between(16, 30);
                return;
            case 118:
                sprite = new Sprite(144, 37, 55);
                frameDelay = 3;
                this.stepLimit = 6;
                return;
            case 119:
                spawnSegmentLine();
                return;
            case 120:
                spawnMixedWave();
                return;
            case 121:
                // Here the table holds colours, not frames. Paint case 121 fills the camera
                // rectangle with entry tick / 2 and holds the last entry once tick / 2 runs past
                // the end.
                frameIndices = new int[]{-1448732, -659216, -198408, -1, -1};
                this.stepLimit = 16;
                return;
            case 122:
                this.stepLimit = 10;
                frameDelay = 2;
                sprite = new Sprite(289, 60, 60, 3);
                return;
            case 123:
                this.stepLimit = 8;
                frameDelay = 2;
                sprite = new Sprite(290, 60, 60, 4);
                // A variant above 3 is clamped to 3 because it selects the sheet row in paint case
                // 123.
                if (variant > 3) {
                    variant = 3;
                    return;
                }
                break;
            case 124:
                {
                    sprite = new Sprite(246, 49, 21, 4);
                    // 28-entry table; an entry of 5 makes paint case 124 draw two regions of the
                    // image side by side instead of one cell.
                    int[] sequence = new int[28];
                    sequence[0] = 3;
                    sequence[1] = 1;
                    sequence[3] = 5;
                    sequence[4] = 5;
                    sequence[5] = 5;
                    sequence[6] = 5;
                    sequence[7] = 5;
                    sequence[8] = 5;
                    sequence[9] = 5;
                    sequence[10] = 5;
                    sequence[11] = 5;
                    sequence[12] = 5;
                    sequence[13] = 5;
                    sequence[14] = 5;
                    sequence[15] = 5;
                    sequence[16] = 5;
                    sequence[17] = 5;
                    sequence[18] = 5;
                    sequence[19] = 5;
                    sequence[20] = 5;
                    sequence[21] = 5;
                    sequence[22] = 5;
                    sequence[23] = 5;
                    sequence[25] = 1;
                    sequence[26] = 2;
                    sequence[27] = 3;
                    frameIndices = sequence;
                    this.stepLimit = frameIndices.length;
                    layer = -1;
                    return;
                }
            case 125:
                {
                    // 18 entries rising from 0 to 4, holding 4 for ten ticks and falling back to
                    // 0. Paint adds a sideways shake during ticks 0 to 2 and 11 to 13.
                    int[] sequence = new int[18];
                    sequence[1] = 1;
                    sequence[2] = 2;
                    sequence[3] = 3;
                    sequence[4] = 4;
                    sequence[5] = 4;
                    sequence[6] = 4;
                    sequence[7] = 4;
                    sequence[8] = 4;
                    sequence[9] = 4;
                    sequence[10] = 4;
                    sequence[11] = 4;
                    sequence[12] = 4;
                    sequence[13] = 4;
                    sequence[14] = 3;
                    sequence[15] = 2;
                    sequence[16] = 1;
                    frameIndices = sequence;
                    this.stepLimit = frameIndices.length;
                    sprite = new Sprite(294, 57, 57, 3);
                    return;
                }
            case 126:
                initMeteors();
                return;
            case 127:
                initTrackingShot();
                return;
            case 128:
                initHomingShots();
                return;
            case 129:
                // Kind 129 needs no setup; its stepLimit and sheets stay as the constructor left
                // them.
                return;
            case 130:
                spawnSparks();
                return;
            case 131:
                sprite = new Sprite(306, 38, 22, 3);
                return;
            case 132:
                sprite = new Sprite(309, 78, 70, 4);
                // Variant 0 is a short push of 4 ticks starting at 6 px; other variants travel 16
                // ticks starting at 16 px, and update slows variant 1 further each tick.
                if (variant == 0) {
                    this.stepLimit = 4;
                    frameDelay = 1;
                    stepX = -6;
                    if (facing == 2) {
                        stepX = 6;
                        return;
                    }
                    break;
                }
                this.stepLimit = 16;
                frameDelay = 1;
                stepX = -16;
                if (facing == 2) {
                    stepX = 16;
                    return;
                }
                break;
            case 133:
                if (variant == 1) {
                    sprite = new Sprite(314, 96, 39);
                } else {
                    sprite = new Sprite(312, 121, 77);
                }
                this.stepLimit = 30;
                layer = -1;
                return;
            case 134:
                sprite = new Sprite(314, 96, 39);
                spriteB = new Sprite(315, 77, 54, 3);
                this.stepLimit = 30;
                layer = -1;
                return;
            case 135:
                sprite = new Sprite(320, 62, 44);
                this.stepLimit = 4;
                frameDelay = 2;
                stepX = -20;
                if (facing == 2) {
                    stepX = 20;
                    return;
                }
                break;
            case 136:
                {
                    sprite = new Sprite(321, 52, 70, 3);
                    frameDelay = 1;
                    // One row per tick for 20 ticks. Each row lists cells drawn on top of each
                    // other in that tick, so rows 13 to 15 and 17 to 19 stack three cells, and the
                    // empty rows leave blank ticks.
                    int[][] steps = new int[20][];
                    steps[0] = new int[1];
                    steps[1] = new int[]{3};
                    steps[2] = new int[0];
                    steps[3] = new int[0];
                    steps[4] = new int[0];
                    steps[5] = new int[]{1};
                    steps[6] = new int[]{4};
                    steps[7] = new int[0];
                    steps[8] = new int[0];
                    steps[9] = new int[0];
                    steps[10] = new int[]{2};
                    steps[11] = new int[]{5};
                    steps[12] = new int[0];
                    steps[13] = new int[]{3, 2, 1};
                    int[] firstTriple = new int[3];
                    firstTriple[1] = 2;
                    firstTriple[2] = 4;
                    steps[14] = firstTriple;
                    steps[15] = new int[]{3, 5, 4};
                    steps[16] = new int[0];
                    steps[17] = new int[]{3, 2, 1};
                    int[] secondTriple = new int[3];
                    secondTriple[1] = 2;
                    secondTriple[2] = 4;
                    steps[18] = secondTriple;
                    steps[19] = new int[]{3, 5, 4};
                    grid = steps;
                    this.stepLimit = grid.length;
                    return;
                }
            case 137:
                spawnTriple();
                return;
            case 138:
                this.stepLimit = 5;
                sprite = new Sprite(243, 36, 36, 4);
                return;
            case 139:
                {
                    sprite = new Sprite(327, 38, 198, 1);
                    // Entries of -1 are blank ticks; paint case 139 draws only entries of 0 or
                    // more.
                    int[] sequence = new int[9];
                    sequence[2] = -1;
                    sequence[3] = 1;
                    sequence[4] = -1;
                    sequence[5] = 2;
                    sequence[6] = 2;
                    sequence[7] = -1;
                    sequence[8] = 3;
                    frameIndices = sequence;
                    this.stepLimit = frameIndices.length;
                    return;
                }
            case 140:
            case 167:
                spawnPair();
                return;
            case 141:
                // The variant is kept as tint and handed to the sheet's constructor; paint case
                // 141 cycles through four phases.
                tint = variant;
                sprite = new Sprite(335, 80, 80, (byte) 2, tint);
                this.stepLimit = 8;
                frameDelay = 2;
                return;
            case 142:
                sprite = new Sprite(46, 70, 100, 49, 70);
                // Variant 1 shows frame 0 for 2 ticks, frame 1 for 11 and frame 4 for 2; other
                // variants show frame 0 for 9 and frame 4 for 2. Paint case 142 draws only the
                // bottom half of frame 4, and both add a kind-17 effect as kind 88 does.
                if (variant == 1) {
                    int[] sequence = new int[15];
                    sequence[2] = 1;
                    sequence[3] = 1;
                    sequence[4] = 1;
                    sequence[5] = 1;
                    sequence[6] = 1;
                    sequence[7] = 1;
                    sequence[8] = 1;
                    sequence[9] = 1;
                    sequence[10] = 1;
                    sequence[11] = 1;
                    sequence[12] = 1;
                    sequence[13] = 4;
                    sequence[14] = 4;
                    frameIndices = sequence;
                } else {
                    int[] sequence = new int[11];
                    sequence[9] = 4;
                    sequence[10] = 4;
                    frameIndices = sequence;
                }
                this.stepLimit = frameIndices.length;
                GameScreen.addSkillEffect((short) 17, Rand.between(20, 30), posX, posY, facing, owner);
                return;
            case 143:
                // Variants 0 to 11 choose one of twelve consecutive sheet ids from 338 and rise at
                // about 9 px a tick, slowing by 1 each tick in update; other variants end the
                // scene at once through the finished flag.
                if (variant >= 0 && variant <= 11) {
                    sprite = new Sprite(338 + variant, 1);
                    this.stepLimit = 30;
                    stepY = -9 + Rand.spread(3);
                    return;
                }
                finished = true;
                return;
            case 144:
                // pieceCount 8 also makes spawnSpokes use its wider inner radius, Rand.between(50,
                // 70) instead of Rand.between(13, 23).
                spokeColorSet = variant;
                layer = -1;
                originX = posX * 1000;
                originY = posY * 1000;
                this.stepLimit = Rand.between(4, 6);
                scale = 7;
                spokeMinRadius = 15;
                spokeMaxRadius = 20;
                pieceCount = 8;
                spawnSpokes(scale, spokeMinRadius, spokeMaxRadius, 0, pieceCount);
                return;
            case 145:
                spokeColorSet = variant;
                layer = -1;
                originX = posX * 1000;
                originY = posY * 1000;
                this.stepLimit = Rand.between(4, 6);
                scale = 5;
                spokeMinRadius = 10;
                spokeMaxRadius = 15;
                pieceCount = 4;
                spawnSpokes(scale, spokeMinRadius, spokeMaxRadius, 0, pieceCount);
                return;
            case 146:
                {
                    sprite = new Sprite(85, 34, 34, 28, 28);
                    // First ring: four particles at speed 7 whose angle rises by 120, 60 and 120,
                    // giving 30, 150, 210 and 330 degrees. Second ring: four at speed 12 on 0, 90,
                    // 180 and 270. Positions are in thousandths, as paint divides by 1000.
                    int angle = 30;
                    for (int n = 0; n < 4; n++) {
                        Particle particle;
                        (particle = new Particle(posX * 1000, posY * 1000)).vx = Rand.cos(angle) * 7;
                        particle.vy = Rand.sin(angle) * 7;
                        sprites.add(particle);
                        if (n != 0 && n != 2) {
                            angle += 60;
                        } else {
                            angle += 120;
                        }
                    }
                    int crossAngle = 0;
                    for (int n = 0; n < 4; n++) {
                        Particle particle;
                        (particle = new Particle(posX * 1000, posY * 1000)).vx = Rand.cos(crossAngle) * 12;
                        particle.vy = Rand.sin(crossAngle) * 12;
                        sprites.add(particle);
                        crossAngle += 90;
                    }
                    this.stepLimit = 10;
                    return;
                }
            case 147:
                setupTiles();
                return;
            case 148:
                sprite = new Sprite(312, 121, 77);
                this.stepLimit = 20;
                layer = -1;
                return;
            case 149:
                sprite = new Sprite(327, 38, 198, 1);
                this.stepLimit = 4;
                frameDelay = 1;
                // Needs a target; only posY moves to the target's feet, while posX keeps the
                // constructor value.
                posY = target.posY;
                return;
            case 150:
                sprite = new Sprite(367, 35, 14);
                // stepLimit 1000 is only a ceiling: update ends kind 150 when delay seconds have
                // passed or the target is gone.
                this.stepLimit = 1000;
                frameDelay = 2;
                posY = target.posY - target.bodyHeight;
                return;
            case 151:
                sprite = new Sprite(87, 35, 35, 5);
                this.stepLimit = 5;
                frameDelay = 1;
                posY = target.posY - target.bodyHeight / 2;
                return;
            case 152:
                {
                    sprite = new Sprite(368, 56, 92);
                    this.stepLimit = 1000;
                    // 14 entries: two blank ticks, four of frame 0 and eight of frame 1. Paint
                    // case 152 reads it with tick % 14, so it loops until delay seconds pass.
                    int[] sequence = new int[14];
                    sequence[0] = -1;
                    sequence[1] = -1;
                    sequence[6] = 1;
                    sequence[7] = 1;
                    sequence[8] = 1;
                    sequence[9] = 1;
                    sequence[10] = 1;
                    sequence[11] = 1;
                    sequence[12] = 1;
                    sequence[13] = 1;
                    frameIndices = sequence;
                    posY = target.posY + 4;
                    return;
                }
            case 153:
                {
                    sprite = new Sprite(369, 37, 59);
                    spriteB = new Sprite(370, 14, 16);
                    spriteC = new Sprite(221, 5, 5, 4);
                    this.stepLimit = 250;
                    // This puts the target into state 2 and gives it an Action. The second number
                    // passed to Packet is 256 here and 257 for kind 158.
                    target.mode = 2;
                    Packet skill = new Packet((short) 9999, (short) 256);
                    target.pendingAction = new Action(skill, target, null);
                    // Sits 3 px away from the target on its facing side, to the left when the
                    // target's facing is 0.
                    posX = target.posX + 3;
                    if (target.facing == 0) {
                        posX = target.posX - 3;
                        return;
                    }
                    break;
                }
            case 154:
            case 155:
                spawnOrbit();
                return;
            case 156:
                sprite = new Sprite(381, 64, 35);
                stepY = -6;
                posY = target.posY - target.bodyHeight;
                originY = 0;
                this.stepLimit = 1000;
                return;
            case 157:
                sprite = new Sprite(382, 58, 80, 3);
                stepX = Rand.nextInt(3);
                if (facing == 0) {
                    stepX = -stepX;
                }
                posY -= Game.tick % 10 << 1;
                this.stepLimit = 15;
                startDelay = Rand.nextInt(4);
                layer = -1;
                return;
            case 158:
                {
                    // The scene takes the target's facing. posX is 25 px ahead of the target and
                    // originX 14 px back toward it, and paint draws the trail sheet and smoke from
                    // that origin.
                    facing = (byte) target.facing;
                    sprite = new Sprite(385, 15, 27);
                    spriteB = new Sprite(386, 12, 22);
                    spriteC = new Sprite(221, 5, 5, 4);
                    spriteD = new Sprite(18, 20, 21);
                    this.stepLimit = 130;
                    target.mode = 2;
                    Packet skill = new Packet((short) 9999, (short) 257);
                    posY -= 15;
                    target.pendingAction = new Action(skill, target, null);
                    posX = target.posX + 25;
                    originX = posX - 14;
                    if (facing == 0) {
                        posX = target.posX - 25;
                        originX = posX + 14;
                    }
                    originY = posY;
                    direction = 1;
                    if (facing == 2) {
                        direction = -1;
                        return;
                    }
                    break;
                }
            case 160:
                spawnParticles();
                return;
            case 161:
                setupPattern();
                return;
            case 162:
                setupOwnerLink();
                return;
            case 163:
                // Stamps startTime and keeps a base point 24 px below posY that paint case 163
                // draws from; update ends it at tick 190.
                sprite = new Sprite(392, 101, 44);
                layer = -1;
                this.stepLimit = 190;
                originX = posX;
                originY = posY + 24;
                startTime = Game.currentTime;
                break;
            case 164:
                // The sheet is loaded from its resource path on every build of this kind, then
                // spawnRing adds the 16 ring particles.
                sprite = new Sprite(ResourceLoader.load("/eff/n0.png"), 40, 31);
                spawnRing();
                layer = -1;
                return;
            case 166:
                // Kind 166 needs only a sheet: update steps spriteId through the default 15-entry
                // frame table and ends the scene after it.
                sprite = new Sprite(ResourceLoader.load("/eff/g42.png"), 24, 24);
                return;
            case 168:
                spawnTypedWave();
                return;
            case 169:
                spawnSmallWave();
                return;
            case 170:
                sprite = new Sprite(ResourceLoader.load("/eff/eff_zoro_1a.png"), 8);
                this.stepLimit = 16;
                layer = -1;
                return;
            default:
                break;
        }
    }

    // Set-up routines for the scene's effect variants: the owner link, the falling patterns,
    // the particle spray, the particle orbit and the tile sequences.
    private static final int EFF_OWNER_LINK = 9999;
    /**
     * Ids handed as they stand to Packet, Sprite and the effectType comparison; EFF_ORBIT equals
     * 155, the kind that spawnOrbit gives a sheet.
     */
    private static final int EFF_OWNER_A = 265;
    private static final int EFF_OWNER_B = 163;
    private static final int EFF_ORBIT = 155;
    private static final int EFF_TILES_A = 274;
    private static final int EFF_TILES_B = 273;
    private static final int ANIM_PATTERN = 388;
    private static final int ANIM_TILES_A = 389;
    private static final int ANIM_TILES_B = 393;
    private static final int ANIM_TILES_C = 394;
    private static final int ANIM_TILES_D = 395;
    private static final int ANIM_ORBIT = 220;
    private static final int ANIM_OWNER = 396;
    private static final int ANIM_OWNER_C = 20;
    private static final int ANIM_OWNER_D = 110;
    private static final int ANIM_OWNER_E = 126;
    private static final int ANIM_OWNER_F = 41;
    private static final int ANIM_OWNER_G = 69;
    private static final int ANIM_OWNER_H = 32;


    /**
     * Kind 162 setup: starts rain, puts the owner into mode 2 with a pending Action built from
     * packet 9999/265 and, for the local player, clears Player.firstTick. update restores that
     * flag, resets the player and game and stops the rain when the 190 ticks end, so the owner
     * must be set throughout.
     */
    private void setupOwnerLink() {
        GameScreen.startRain();
        Packet packet = new Packet((short) EFF_OWNER_LINK, (short) EFF_OWNER_A);
        owner.mode = 2;
        owner.pendingAction = new Action(packet, owner, null);
        if (owner == GameScreen.player) {
            Player.firstTick = false;
        }
        sprite = new Sprite(ANIM_OWNER, ANIM_OWNER_C, ANIM_OWNER_C);
        spriteB = new Sprite(ANIM_TILES_B, ANIM_OWNER_D, ANIM_OWNER_D);
        spriteC = new Sprite(ANIM_TILES_C, ANIM_OWNER_E, ANIM_OWNER_F);
        spriteD = new Sprite(ANIM_TILES_D, ANIM_OWNER_G, ANIM_OWNER_H);

        overlay = Game.defaultOverlay;
        // posX and posY start 30 px left and 60 px up, in pixels, and rise 2 px a tick until
        // update zeroes stepY at tick 20, 38 px in all. At tick 114 update switches them to
        // hundredths, which paint case 162 expects from tick 116.
        stepLimit = 190;
        originX = posX;
        targetY = posY + 24;
        posX -= 30;
        posY -= 60;
        stepY = -2;
        stepX = 0;
        // Adds kind 163 at the owner through the addSkillEffect form that also takes the owner's
        // charId and kind.
        GameScreen.addSkillEffect((short) EFF_OWNER_B, 0, owner.posX, owner.posY, owner.charId, owner.kind, (byte) 0, owner);
    }

    /**
     * Kind 161 setup: picks one of four 0/1 rows as the pattern for its burst, starts the shot
     * near the owner's mid-body with a random upward drift, and sets the life from the chosen
     * row's length.
     */
    private void setupPattern() {
        sprite = new Sprite(ANIM_PATTERN, 8, 7, 4);
        spriteB = new Sprite(ANIM_TILES_A, 11, 11, 2);
        mode = Rand.nextInt(2);
        int[][] tiles;
        ((tiles = new int[4][])[0] = new int[16])[0] = 1;
        tiles[0][1] = 1;
        tiles[0][2] = 1;
        tiles[0][3] = 1;
        tiles[0][5] = 1;
        tiles[0][7] = 1;
        tiles[0][8] = 1;
        tiles[0][9] = 1;
        tiles[0][10] = 1;
        tiles[0][11] = 1;
        tiles[0][13] = 1;
        tiles[0][15] = 1;
        (tiles[1] = new int[8])[0] = 1;
        tiles[1][1] = 1;
        tiles[1][2] = 1;
        tiles[1][3] = 1;
        tiles[1][5] = 1;
        tiles[1][7] = 1;
        (tiles[2] = new int[13])[0] = 1;
        tiles[2][1] = 1;
        tiles[2][2] = 1;
        tiles[2][4] = 1;
        tiles[2][6] = 1;
        tiles[2][7] = 1;
        tiles[2][8] = 1;
        tiles[2][10] = 1;
        tiles[2][12] = 1;
        (tiles[3] = new int[25])[0] = 1;
        tiles[3][1] = 1;
        tiles[3][2] = 1;
        tiles[3][4] = 1;
        tiles[3][6] = 1;
        tiles[3][7] = 1;
        tiles[3][8] = 1;
        tiles[3][10] = 1;
        tiles[3][12] = 1;
        tiles[3][13] = 1;
        tiles[3][14] = 1;
        tiles[3][16] = 1;
        tiles[3][18] = 1;
        tiles[3][19] = 1;
        tiles[3][20] = 1;
        tiles[3][22] = 1;
        tiles[3][24] = 1;
        this.grid = tiles;
        posX = owner.posX + Rand.spread(10);
        posY = owner.posY - owner.bodyHeight / 2 - Rand.nextInt(10);
        stepY = -2;
        stepX = Rand.spread(3);
        // frameOffset of -3 + Rand.nextInt(6) shifts the end of wobbling. Example: row 1 (8 cells)
        // with frameOffset 2 stops wobbling at tick 18, shows the cells during ticks 18 to 25,
        // bursts at tick 19 and has stepLimit 33.
        frameOffset = -3 + Rand.nextInt(6);
        // pick one of the patterns at random
        idleTicks = Rand.nextInt(grid.length);
        extraFrames = grid[idleTicks].length;
        stepLimit = 25 + grid[idleTicks].length;
        if (Rand.nextInt(5) == 0) {
            flashTimer = -1;
        }
    }

    /**
     * Kind 160 setup: four particles stacked 10 px apart down the owner's body, moving toward +x
     * when the owner's facing is 0 and toward -x otherwise, each already moved four steps along
     * that path.
     */
    private void spawnParticles() {
        Particle particle;
        sprite = new Sprite(ANIM_PATTERN, 8, 7, 4);
        for (int index = 0; index < 4; ++index) {
            (particle = new Particle()).x = owner.posX + Rand.spread(5);
            // Game.tick % 5 * 3 adds a shared extra drop of 0 to 12 px, so bursts spawned on
            // different game ticks start at different heights.
            particle.y = this.owner.posY - this.owner.bodyHeight + 3 + index * 10 + Rand.spread(3) + Game.tick % 5 * (2 + 1);
            particle.velocityX = -(2 + Rand.nextInt(2));
            particle.heading = 0;
            if (owner.facing == 0) {
                particle.velocityX = 2 + Rand.nextInt(2);
                particle.heading = 2;
            }
            particle.x += particle.velocityX << 2;
            if (Rand.nextInt(4) == 0) {
                // One particle in four takes any variant from 0 to 3; the rest take 2 or 3.
                particle.variant = Rand.nextInt(4);
            } else {
                particle.variant = 2 + Rand.nextInt(2);
            }
            particle.lifetime = -1;
            sprites.add(particle);
        }
        stepLimit = 5 * 3 + 2;
        if (Rand.nextInt(5) != 0) {
            flashTimer = -1;
        }
    }

    /**
     * Kinds 154 and 155: five particles on a circle of radius scale around posX, posY, 72 degrees
     * apart starting at 270. update turns them 30 degrees a tick while scale shrinks by 2,
     * reaching 0 at tick 20, when the scene ends.
     */
    private void spawnOrbit() {
        this.colors = new int[]{-1436848, -2322885, -462555, -12913881, -14176781, -15437743, -3595841};
        this.scale = 40;
        stepLimit = 20;
        flashTimer = -1;
        int angle = 270;
        Particle particle;
        // five particles spaced evenly around the circle
        for (int count = 0; count < 5; ++count) {
            (particle = new Particle()).heading = angle;
            particle.x = Rand.cos(Rand.wrapAngle(particle.heading)) * scale / 1000 + posX;
            particle.y = Rand.sin(Rand.wrapAngle(particle.heading)) * scale / 1000 + posY;
            sprites.add(particle);
            angle += 72;
        }
        if (effectType == EFF_ORBIT) {
            sprite = new Sprite(ANIM_ORBIT, 9, 9, 4);
        }
    }

    /**
     * Kind 147 setup: the shot starts 24 px behind the origin on the facing side and moves 12 px a
     * tick; variant 1 switches to mode 1, which has its own 20-entry table and a second sheet.
     */
    private void setupTiles() {
        dir = 1;
        if (facing == 2) {
            dir = -1;
        }
        sprite = new Sprite(EFF_TILES_A, 23, 74, 3);
        mode = 0;
        stepX = dir * 12;
        originX = posX;
        posX -= dir * 24;
        stepLimit = 5 * 4;
        if (variant == 1) {
            spriteB = new Sprite(EFF_TILES_B, 24, 24, 4);
            mode = 1;
        }
        // Mode 0 table of 23 entries: 1 at ticks 0, 2, 4, 7 and 8, and 2 from tick 9 on;
        // advanceShots adds a frame-1 particle on each 2.
        if (mode == 0) {
            (sequence = new int[23])[0] = 1;
            sequence[2] = 1;
            sequence[4] = 1;
            sequence[7] = 1;
            sequence[8] = 1;
            sequence[9] = 2;
            sequence[10] = 2;
            sequence[11] = 2;
            sequence[12] = 2;
            sequence[13] = 2;
            sequence[14] = 2;
            sequence[15] = 2;
            sequence[16] = 2;
            sequence[17] = 2;
            sequence[18] = 2;
            sequence[19] = 2;
            sequence[20] = 2;
            sequence[21] = 2;
            sequence[22] = 2;
            return;
        }
        (sequence = new int[20])[0] = 1;
        sequence[2] = 1;
        sequence[4] = 1;
        sequence[7] = 1;
        sequence[8] = 2;
        sequence[9] = 2;
        sequence[10] = 3;
        sequence[11] = 3;
        sequence[12] = 4;
        sequence[13] = 4;
        sequence[14] = 4;
        sequence[15] = 4;
        sequence[16] = 4;
        sequence[17] = 4;
        sequence[18] = 4;
        sequence[19] = 4;
    }

    /*
     * A scene effect whose look is chosen by effectType; paint draws the current frame, and
     * paintAt draws the few types that need a caller-supplied offset.
     */

	// Draws the effect according to its effect type.
	public final void paint(Graphics gfx) {
		// All cases run inside one try block, so an exception from a missing sheet or a table
		// index past its end stops only this call, prints the stack trace and leaves the scene in
		// place.
		try {
			switch (effectType) {
				case 0:
				case 1:
				case 3:
				case 4:
				case 5:
				case 8:
				case 10:
				// Every listed type shares one rule: advance one sheet frame every frameDelay
				// ticks and wrap with frameCount, so frameDelay must be non-zero and the sheet
				// must have at least one frame.
				case 12:
				case 18:
				case 24:
				case 28:
				case 34:
				case 36:
				case 41:
				case 42:
				case 53:
				case 55:
				case 57:
				case 61:
				case 71:
				case 77:
				case 80:
				case 81:
				case 86:
				case 89:
				case 90:
				case 114:
				case 118:
				case 135:
				case 143:
				case 150:
					// With frameDelay 2 and frameCount 4, frame 9 gives 9 / 2 = 4, and 4 % 4 =
					// 0, so the loop starts over at frame 0.
					sprite.drawFrame(tick / frameDelay % sprite.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					break;
				// Frame numbers here are not wrapped: sprite gets tick / 2 for ticks 0 to 3 and
				// spriteB gets tick itself, so spriteB needs at least as many frames as ticks
				// painted.
				case 2: {
					if (tick < 4)
						sprite.drawFrame(tick / 2, posX, posY - 5, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					spriteB.drawFrame(tick, posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 6: {
					// When variant is 3, particle tiles come from spriteC, and the row is still
					// chosen with sprite.columns, so both sheets must share one column layout.
					if (variant == 3) {
						for (int i = 0; i < sprites.size(); i++) {
							Particle p = (Particle) (this.sprites.get(i));
							this.spriteC.drawCell(ownerTag * sprite.columns + p.age % sprite.columns, p.x / 100, p.y / 100, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					sprite.drawCell(ownerTag * sprite.columns + (tick / frameDelay) % sprite.columns, posX / 100, posY / 100,
							facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					if (this.spriteB != null) {
						// A random frame on each call makes spriteB flicker rather than animate.
						this.spriteB.drawFrame(Rand.nextInt(spriteB.frameCount), posX / 100, posY / 100, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 7: {
					for (int i = 0; i < sprites.size(); i++) {
						Shot b = (Shot) (this.sprites.get(i));
						// Each shot is drawn through drawPart with the kind that sizeFor gave it
						// when update fired it, at the shot's own position.
						this.drawPart(gfx, this.sprite, b.kind, b.x, b.y);
					}
				}
				break;
				case 9:
				case 45:
				case 52:
				case 58:
				case 65:
				case 68:
				case 170: {
					sprite.drawFrame(tick / frameDelay % sprite.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				// Each particle carries its own sheet, set in setup or by advanceShooter, so the
				// two particles of kind 11 may use different sheets and frame counts.
				case 11: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						p.sprite.drawFrame(p.age / frameDelay % p.sprite.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 13: {
					if (this.spriteB != null) {
						for (int i = 0; i < sprites.size(); i++) {
							Particle p = (Particle) (this.sprites.get(i));
							// Each particle's age selects its frame, so particles stay out of
							// step with one another.
							this.spriteB.drawFrame(p.age % spriteB.frameCount, p.x, p.y, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					// The main sprite stops once tick passes stepLimit, while the particles keep
					// drawing.
					if (tick <= stepLimit) {
						sprite.drawFrame(((tick / frameDelay) + frameOffset) % sprite.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						if (this.spriteC != null) {
							this.spriteC.drawFrame((this.tick) % spriteC.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
				}
				break;
				case 14: {
					if (tick < 4) {
						sprite.drawFrame(tick / frameDelay, posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
				}
				break;
				// Row from ownerTag, column from Rand.randomFrame(variant), which is evaluated
				// again on every call.
				case 16: {
					this.sprite.drawCell(this.ownerTag * this.sprite.columns + Rand.randomFrame(this.variant), posX, posY,
							this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 17: {
					int index = tick;
					if (tick >= stepLimit) {
						// After stepLimit the index counts down by one every 3 ticks; with
						// stepLimit 10, tick 13 gives 2 - 1 = 1. Before that point the index is
						// capped at 2.
						index = 2 - (tick - stepLimit) / 3;
					} else {
						if (index > 2)
							index = 2;
					}
					sprite.drawFrame(index, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				// spriteB starts two ticks after sprite and both use frameDelay; sprite stops
				// after tick 5 while spriteB keeps playing to the end of the life.
				case 19: {
					if (tick < 6)
						sprite.drawFrame((tick / frameDelay) % sprite.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					if (tick > 1)
						spriteB.drawFrame(((tick - 2) / frameDelay) % spriteB.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 20: {
					sprite.drawFrame(tick / frameDelay % sprite.frameCount, posX, posY, frameOffset, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				// Particles keep the random frame initSwarm gave them; the spriteB flash shows
				// only for the first six ticks.
				case 21: {
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						sprite.drawFrame(p.frame, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (tick < 6)
						spriteB.drawFrame((tick / frameDelay) % spriteB.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				// Particles are drawn even after cancel has cleared active; only the main sprite
				// depends on that flag.
				case 22: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						spriteB.drawFrame(p.age / frameDelay % spriteB.frameCount, p.x, p.y, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (active)
						sprite.drawFrame(tick / frameDelay % sprite.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				// spriteC plays at the origin initBoss saved for the first six ticks, while sprite
				// follows posX and posY up to stepLimit and the particles use spriteB.
				case 23: {
					if (tick < 6)
						spriteC.drawFrame(((tick / frameDelay) + frameOffset) % spriteC.frameCount, originX, originY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					if (tick <= stepLimit) {
						sprite.drawFrame((tick / frameDelay + frameOffset) % sprite.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						spriteB.drawFrame(p.age / frameDelay % spriteB.frameCount, p.x, p.y, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 25: {
					sprite.drawFrame(tick / frameDelay % sprite.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					// Variants 1 to 3 add a flash at (originX, posY) for 4 ticks; variant 2 also draws its
					// particles.
					if (variant == 1 || variant == 2 || variant == 3) {
						if (tick < 4)
							spriteB.drawFrame(tick % spriteB.frameCount, originX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						if (variant == 2) {
							for (int i = 0; i < sprites.size(); i++) {
								Particle p = (Particle) (this.sprites.get(i));
								spriteC.drawFrame(p.age % spriteC.frameCount, p.x, p.y, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
							}
						}
					}
				}
				break;
				case 26: {
					// Draws frameIndices[tick] as usual, then draws the previous entry mirrored
					// on top of it, so each image stays visible for one extra tick.
					if (tick < frameIndices.length)
						sprite.drawFrame(frameIndices[tick], posX, posY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					// Allows tick to run up to frameIndices.length so the last entry still gets
					// its mirrored trailing copy.
					if (tick > 0 && tick < (frameIndices.length + 1))
						sprite.drawFrame(frameIndices[tick - 1], posX, posY, facing == 0 ? 2 : 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 27: {
					if (tick <= stepLimit) {
						int index = tick / 2;
						if (index > variant)
							index = variant;
						sprite.drawFrame(index, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (variant == 2) {
						for (int i = 0; i < sprites.size(); i++) {
							Particle p = (Particle) (this.sprites.get(i));
							spriteB.drawFrame(p.age % spriteB.frameCount, p.x, p.y, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
				}
				break;
				// Launch flash at the origin for ticks 0 to 3 (frames 0, 0, 1, 1), the shot's
				// single frame while in flight, and the trail particles from advanceBeam drawn
				// with spriteC.
				case 29: {
					if (tick >= 0 && tick < 4)
						sprite.drawFrame(tick / 2, originX, originY, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					if (tick < stepLimit && tick > 1)
						spriteB.drawFrame(0, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						spriteC.drawFrame(p.age % spriteC.frameCount, p.x, p.y, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 30: {
					// line segments, coordinates stored in thousandths
					for (int i = 0; i < sprites.size(); i++) {
						Quad q = (Quad) (this.sprites.get(i));
						if (q != null) {
							// Spokes are added in pairs, so i / 2 maps both spokes of pair k to
							// colors[k]; a spoke with no matching entry is drawn with colour 0.
							int color = 0;
							if (i / 2 < colors.length)
								color = colors[i / 2];
							gfx.setColor(color);
							gfx.drawLine(q.startX / 1000, q.startY / 1000, q.endX / 1000, q.endY / 1000);
							// Spokes flagged filled get a second line one pixel to the right,
							// which makes them two pixels wide.
							if (q.filled)
								gfx.drawLine(q.startX / 1000 + 1, q.startY / 1000, q.endX / 1000 + 1, q.endY / 1000);
						}
					}
				}
				break;
				case 31: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Particles with flag 1 use sprite anchored at the bottom and those with
						// flag 0 use spriteB at the centre, offset by their start frame; other
						// flag values are not drawn.
						if (p.flag == 1)
							sprite.drawCell(p.age / 2 % sprite.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						else if (p.flag == 0)
							spriteB.drawCell((p.frame + p.age / 2) % spriteB.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 32: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Guards the particle loop against an empty small sheet; spriteB is not
						// checked for this.
						if (this.sprite.frameCount != 0) {
							if (p.flag == 1)
								sprite.drawCell(this.sprite.frameCount - p.age / 2 % sprite.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
							else if (p.flag == 0) {
								spriteB.drawCell((p.frame + p.age / 2) % spriteB.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
							}
						}
					}
				}
				break;
				case 35: {
					sprite.drawFrame(tick / frameDelay % sprite.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 37: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						spriteC.drawFrame(p.age % spriteC.frameCount, p.x, p.y, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					// Launch flash for ticks 0 to 5 at the origin; then the shot frame steps to 1
					// on ticks 2 and 3 and holds at 2 until stepLimit.
					if (tick >= 0 && tick < 6)
						sprite.drawFrame(tick / 2, originX, originY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					if (tick < stepLimit && tick > 1) {
						int index = tick / 2;
						if (index > 2)
							index = 2;
						spriteB.drawFrame(index, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 38: {
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						this.sprite.drawFrame(p.age % sprite.frameCount, p.x, p.y, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 39: {
					int index = tick;
					if (index > 2)
						index = 2 + Rand.nextInt(2);
					sprite.drawFrame(index, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 40: {
					// spriteB and the beam appear on even ticks only. The spriteC beam is drawn 14
					// px lower per tick, so at tick 4 its base is at posY + 68; variants 1 and 2
					// draw two beams 12 px either side, variant 2 with a second cell for the right
					// one.
					if (tick % 2 == 0) {
						spriteB.drawFrame(0, posX, posY + 12, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					sprite.drawFrame(3, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					if (tick % 2 == 0) {
						if (variant == 1 || variant == 2) {
							spriteC.drawCell(0, posX - 12, posY + 12 + tick * 14, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
							if (variant == 2)
								spriteC.drawCell(1, posX + 12, posY + 12 + tick * 14, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
							else
								spriteC.drawCell(0, posX + 12, posY + 12 + tick * 14, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						} else
							spriteC.drawCell(0, posX, posY + 12 + tick * 14, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
				}
				break;
				case 46:
				case 159: {
					// The main sprite is hidden on ticks 2 and 5 and shown steadily from tick 6.
					// spriteB plays frames 0 and 1 for three ticks each during ticks 2 to 7, 5 px
					// lower.
					if (tick % 3 <= 1 || tick >= 6)
						sprite.drawFrame(0, posX, posY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					if (tick >= 2 && tick <= 7)
						spriteB.drawFrame((this.tick - 2) / 3, posX, posY + 5, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 47: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						this.sprite.drawFrame(p.age / frameDelay % sprite.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 48:
				case 50: {
					if (tick < 10)
						sprite.drawFrame(tick / 2, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// A frame below 2 selects spriteB, otherwise spriteC. spawnBossPattern
						// leaves frame at 0, so kind 50 draws its particles with spriteB only.
						if (p.frame < 2) {
							spriteB.drawFrame(p.age / 2 % spriteB.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							spriteC.drawFrame(p.age / 2 % spriteC.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
				}
				break;
				case 49: {
					drawPart(gfx, sprite, subType, posX, posY);
				}
				break;
				case 51: {
					if (tick < stepLimit) {
						this.spriteB.drawFrame(tick % spriteB.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						if (this.sprite != null) {
							this.sprite.drawFrame(Rand.nextInt(this.sprite.frameCount), posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
				}
				break;
				case 54: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Variants 1, 3, 10, 11 and 12 show fixed frame 3; 4 to 7 use row subType;
						// 8 alternates rows 2 and 3 by particle index and 9 alternates rows
						// subType and subType + 1; other variants cycle frames by age.
						if (variant != 1 && variant != 3 && variant != 10 && variant != 11 && variant != 12) {
							if (variant >= 4 && variant <= 7)
								sprite.drawCell(subType * sprite.columns + p.age % sprite.columns, p.x, p.y, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
							else if (variant == 8) {
								sprite.drawCell((2 + i % 2) * sprite.columns + p.age % sprite.columns, p.x, p.y, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
							} else if (variant == 9) {
								sprite.drawCell((subType + i % 2) * sprite.columns + p.age % sprite.columns, p.x, p.y, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
							} else
								sprite.drawFrame(p.age % sprite.frameCount, p.x, p.y, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							sprite.drawFrame(3, p.x, p.y, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					// The lingering particles in effects use spriteB, which spawnFlyers sets only
					// for variants 1, 11 and 12.
					if (spriteB != null) {
						for (int i = 0; i < effects.size(); i++) {
							Particle p = (Particle) (this.effects.get(i));
							spriteB.drawFrame(p.age / 2 % spriteB.frameCount, p.x, p.y, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
					}
				}
				break;
				case 56: {
					// For three ticks frames 0 to 2 play at targetX, targetY; then frames 2, 1 and
					// 0 play at posX, posY as 5 - tick for ticks 3 to 5.
					if (tick < 3)
						sprite.drawFrame(tick, targetX, targetY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					else
						sprite.drawFrame(5 - tick, posX, posY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 59:
				case 107: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						sprite.drawFrame(p.frame, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 60: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						sprite.drawFrame(p.frame, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (variant == 2) {
						// Variant 2 plays spriteB once through its full frame count; other
						// variants show it for six ticks.
						if (tick < spriteB.frameCount)
							spriteB.drawFrame(tick / frameDelay % spriteB.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					} else {
						if (tick < 6)
							spriteB.drawFrame(tick / frameDelay % spriteB.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 62: {
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						int index = p.frame;
						// For the last 4 ticks before stepLimit, each particle moves to the frame
						// set 3 entries further on.
						if (tick > stepLimit - 4)
							index += 3;
						sprite.drawFrame(index, p.x, p.y, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 63: {
					renderIndexed(gfx);
				}
				break;
				case 64: {
					sprite.drawFrame(tick / this.frameDelay, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					sprite.drawFrame(tick / frameDelay, posX, posY, 2, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 66: {
					int index = 0;
					if (tick < 2)
						index = 1;
					else if (tick > stepLimit - 4)
						index = 2 - (stepLimit - tick) / 2;
					sprite.drawCell(variant * 3 + index, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 69:
				case 70: {
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Particles are drawn at the target's current position, with p.y as a
						// vertical offset that update bounces between 0 and -30.
						this.sprite.drawFrame(p.frame, this.target.posX, this.target.posY + p.y, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
				}
				break;
				case 72: {
					sprite.drawFrame(Rand.randomFrame(variant), posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 73: {
					// Kinds 73 and 74 draw the same single line between the moving start and aim
					// points and differ only in the colour value.
					gfx.setColor(0);
					gfx.drawLine(posX, posY, targetX, targetY);
				}
				break;
				case 74: {
					gfx.setColor(-1);
					gfx.drawLine(posX, posY, targetX, targetY);
				}
				break;
				case 75:
				case 78: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						if (p.frame == 0) {
							this.spriteB.drawFrame(p.age % spriteB.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							spriteC.drawFrame(p.age % spriteC.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					// The centre sprite keeps blinking for 10 ticks past stepLimit.
					if (tick < (stepLimit + 10)) {
						sprite.drawFrame((tick / 2) % 2, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 76: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						if (p.frame == 0) {
							this.sprite.drawFrame(p.age % sprite.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							spriteB.drawFrame(p.age % spriteB.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
				}
				break;
				case 79: {
					// blinks during the first frames
					if (tick <= 6 && tick % 2 != 0)
						return;
					sprite.drawFrame(subType, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 82: {
					// spriteB loops three frames ahead of the tick for the whole life, and the
					// sprite flash plays over it for the first four ticks.
					spriteB.drawFrame((tick / frameDelay + 3) % spriteB.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					if (tick < 4) {
						sprite.drawFrame(tick / frameDelay % sprite.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
				}
				break;
				case 83: {
					if (tick < 6) {
						// Impact flash at the target's mid-body for six ticks; the particles ride
						// on the target's position with their bouncing y offsets.
						spriteB.drawFrame(tick, target.posX, target.posY - (this.target.bodyHeight / 2), facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						this.sprite.drawFrame(p.frame, this.target.posX, this.target.posY + p.y, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
				}
				break;
				case 84: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// p.flag is passed as the transform, so each particle can be mirrored on
						// its own.
						sprite.drawFrame(p.frame, p.x, p.y, p.flag, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
					break;
				case 85: {
					for (int i = 0; i < sprites.size(); i++) {
						Quad q = (Quad) (this.sprites.get(i));
						if (q != null) {
							if (q.tier < 4) {
								sprite.drawFrame(q.index % sprite.frameCount, q.startX / 1000, q.startY / 1000, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
							} else if (q.tier < 8) {
								spriteB.drawFrame(q.index % spriteB.frameCount, q.startX / 1000, q.startY / 1000, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
							} else {
								int color = 0;
								if (i / 2 < colors.length)
									color = colors[i / 2];
								gfx.setColor(color);
								gfx.drawLine(q.startX / 1000, q.startY / 1000, q.endX / 1000, q.endY / 1000);
								if (q.filled)
									gfx.drawLine(q.startX / 1000 + 1, q.startY / 1000, q.endX / 1000 + 1, q.endY / 1000);
							}
						}
					}
				}
				break;
				case 87: {
					// Draws the single frame variant * 3 + 2 at the position scaled back from
					// hundredths.
					sprite.drawFrame(variant * 3 + 2, posX / 100, posY / 100, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
					break;
				case 88: {
					if (tick < frameIndices.length && sprite
							.getImage() != null) {
						// frameIndices[tick] * frameWidth is the x of the frame in one horizontal
						// strip, so this kind expects all its frames in a single row of the image.
						gfx.drawRegion(sprite.getImage(), frameIndices[tick] * sprite.frameWidth, 0, sprite.frameWidth,
								sprite.frameHeight, 0, posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
					}

				}
				break;
				case 91:
				case 92: {
					if (tick < frameIndices.length) {
						sprite.drawFrame(frameIndices[tick], posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 93: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						sprite.drawFrame(p.frame, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 96: {
					for (int i = 0; i < sprites.size(); i++) {
						Shot p = (Shot) (this.sprites.get(i));
						// All shots share one frame, tick / 3 % 3, so they animate together.
						sprite.drawFrame(tick / 3 % 3, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 97: {
					// Alternates the two sheets every tick: spriteB on odd ticks and sprite on
					// even ones.
					if (tick % 2 == 1)
						spriteB.drawFrame(0, posX, posY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					else
						sprite.drawFrame(0, posX, posY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 98: {
					if (tick < 12) {
						// Twelve ticks of sprite over four cells, three ticks each; the particles
						// cycle five frames, matching the age of 5 at which update removes them.
						sprite.drawCell(tick / 3, posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (sprites.get(i));
						spriteB.drawFrame(p.age % 5, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 99:
				{
					if (tick < 8) {
						// For ticks 0 to 7 both sheets step every two ticks, spriteB by cell and
						// sprite by frame.
						spriteB.drawCell(tick / 2, posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						sprite.drawFrame(tick / 2, posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (sprites.get(i));
						spriteC.drawFrame(p.age % 5, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 101: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Particle positions are offsets from the target; without a target nothing
						// is drawn while update keeps running.
						if (target != null) {
							sprite.drawFrame(p.age, this.target.posX + p.x, this.target.posY + p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
				}
				break;
				case 102: {
					// Three phases: sprite for ticks 0 to 9, then spriteB frames 0 to 2 cycling
					// every two ticks up to tick 25, then frames 3 and 4 alternating; example:
					// tick 26 gives 3 + 13 % 2 = 4 and tick 28 gives 3.
					if (tick < 10) {
						sprite.drawFrame((tick / 2) % sprite.frameCount, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					} else if (tick < 26)
						spriteB.drawFrame((tick / 2) % 3, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					else {
						spriteB.drawFrame(3 + (tick / 2) % 2, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 103: {
					if (tick < frameIndices.length && tick >= 0)
						sprite.drawFrame(frameIndices[tick], posX, posY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 104: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// p.x is measured from the camera's left edge, so camera.x is added; p.y
						// is used as it stands.
						sprite.drawFrame(p.age, BaseScreen.camera.x + p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 105: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						sprite.drawFrame(p.frame, BaseScreen.camera.x + p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 106: {
					sprite.drawFrame((tick / 2) % sprite.frameCount, posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 108: {
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						if (p.flag == 0) {
							// Each variant owns a row of four cells (variant << 2); flag-0
							// particles use spriteB and the others sprite.
							spriteB.drawCell(p.frame + (variant << 2), p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else
							sprite.drawCell(p.frame + (variant << 2), p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 109: {
					// Anchor 0 draws from the top-left corner, which is why configureState moved
					// the position for this kind.
					sprite.drawFrame((tick / frameDelay) % sprite.frameCount, posX, posY, facing, 0, gfx);
				}
				break;
				case 110: {
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Group-1 particles use spriteB with three cells per variant; the others
						// use sprite with four cells per variant.
						if (p.group == 1) {
							spriteB.drawCell(variant * 3 + p.frame, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							sprite.drawCell((variant << 2) + p.frame, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
				}
				break;
				case 111: {
					for (int i = 0; i < 5; i++) {
						// Five copies stacked one frame height apart, each mirrored or not at
						// random on every call, make a flickering column.
						sprite.drawFrame(0, posX, posY - i * sprite.frameHeight + 5, (Rand.nextInt(2)) << 1, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					spriteC.drawFrame(tick / 2 % spriteC.frameCount, posX, posY + 9, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						spriteB.drawCell(p.frame, posX + p.x, posY + p.y, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
				}
				break;
				case 112: {
					sprite.drawCell((variant << 2) + subType, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 113: {
					// The reverse loop draws the newest particles first, so older ones end up on
					// top; positions are in thousandths, and the cell steps every three ages along
					// the row chosen by p.frame.
					for (int i = sprites.size() - 1; i >= 0; i--) {
						Particle p = (Particle) (sprites.get(i));
						spriteB.drawCell(p.frame * spriteB.columns + p.age / 3 %
								spriteB.columns, p.x / 1000, p.y / 1000, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					// sprite plays once, one frame per three ticks, and stops drawing when its
					// frames run out.
					if (tick / 3 < sprite.frameCount)
						sprite.drawFrame(tick / 3, posX, posY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 115: {
					// spriteB is a fixed backdrop drawn under the particles.
					spriteB.drawFrame(0, posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						sprite.drawFrame(p.frame, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 116: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						this.sprite.drawFrame(p.age % sprite.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 117: {
					// Draws frames 1 and then 0 during the last two ticks up to stepLimit, and
					// frame 0 at every other time.
					if (tick > stepLimit - 2 && tick <= stepLimit)
						sprite.drawFrame(stepLimit - tick, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					else
						sprite.drawFrame(0, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 119: {
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (sprites.get(i));
						// Particles read frameIndices by age and stop being drawn once their age
						// runs past the table, which spawnSegmentLine matched to their lifetime.
						if (p.age < frameIndices.length) {
							this.sprite.drawCell(frameIndices[p.age], p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
				}
				break;
				case 120:
				case 168: {
					if (tick < 10) {
						this.sprite.drawFrame(tick / 2, posX, posY, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Frame values 0 and 1 use spriteB and 2 uses spriteC; spawnMixedWave and
						// spawnTypedWave pick frame from Rand.nextInt(3), so two of the three
						// values give spriteB.
						if (p.frame < 2) {
							spriteB.drawCell(p.row * spriteB.columns + p.age / 2 %
									spriteB.columns, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							spriteC.drawCell(p.row * spriteC.columns + p.age / 2 %
									spriteC.columns, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
				}
				break;
				case 121: {
					subType = (tick / 2);
					if (subType >= frameIndices.length)
						subType = frameIndices.length - 1;
					// From tick 10 the fill is skipped on odd ticks, so the flash flickers as it
					// ends.
					if (tick >= 10 && tick % 2 != 0)
						return;
					gfx.setColor(frameIndices[subType]);
					gfx.fillRect(
							BaseScreen.camera.x,
							BaseScreen.camera.y,
							Layout.screenWidth,
							Layout.screenHeight
					);
				}
				break;
				case 122: {
					// The cell is not wrapped, so tick / frameDelay must stay within the sheet for
					// the 10-tick life.
					sprite.drawCell(tick / frameDelay, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 123: {
					sprite.drawCell(variant * sprite.columns + tick / frameDelay, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 124: {
					// Entry 5 draws a 30-by-21 region from image x 0 at posX - 15 and another from
					// image x 19 at posX + 15, spreading the image into two overlapping halves.
					if (frameIndices[tick] == 5) {
						if (sprite.getImage() != null) {
							gfx.drawRegion(sprite.getImage(), 0, 0, 30, 21, 0, posX - 15, posY, Graphics.HCENTER | Graphics.VCENTER);
							gfx.drawRegion(sprite.getImage(), 19, 0, 30, 21, 0, posX + 15, posY, Graphics.HCENTER | Graphics.VCENTER);
						}
					} else
						sprite.drawCell(frameIndices[tick], posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 125:
				{
					int x = posX;
					if (tick < 3 || tick > 10 && tick < 14) {
						x += Rand.spread(3);
					}
					sprite.drawCell(frameIndices[tick], x, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 126: {
					// Modes 0 and 3 draw frame variant * 2 and modes 1 and 2 the frame after it,
					// at the position scaled back from hundredths.
					if (mode == 0 || mode == 3)
						sprite.drawFrame((variant << 1), posX / 100, posY / 100, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					else
						sprite.drawFrame((variant << 1) + 1, posX / 100, posY / 100, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					// The origin flash is drawn only while subType is 1, which happens on one tick
					// early in phase 1's count.
					if (subType == 1)
						spriteB.drawFrame((subType / 2) % spriteB.frameCount, this.originX, this.originY, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					for (int i = 0; i < sprites.size(); i++) {
						Shot p = (Shot) (this.sprites.get(i));
						// Kind-0 shots come from the launch at the end of phase 1, and kind-1
						// shots from the switch to phase 3.
						if (p.kind == 0) {
							spriteB.drawFrame((p.phase / 2) % spriteB.frameCount, p.x, p.y, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
						if (p.kind == 1) {
							spriteC.drawFrame(0, p.x, p.y, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
				}
				break;
				case 127: {
					int drawY = posY;
					// Lifts the sprite by offsets[frame] while the table lasts; after that it
					// stays at posY.
					if (tick < offsets.length)
						drawY = posY - offsets[tick];
					if (variant % 10 > 3) {
						// Variants whose last digit is above 3 alternate two cells every three
						// ticks; lower ones hold the first cell of pair subType.
						sprite.drawCell((subType << 1) + ((tick / 3) % 2), posX, drawY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					} else
						sprite.drawCell(subType << 1, posX, drawY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 128: {
					sprite.drawFrame((variant << 1), posX / 100, posY / 100, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 130: {
					if (this.target != null) {
						for (int i = 0; i < sprites.size(); i++) {
							Particle p = (Particle) (this.sprites.get(i));
							sprite.drawCell(p.frame, this.target.posX + p.x, this.target.posY + p.y, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
					}
				}
				break;
				case 131: {
					if (this.target != null) {
						// Cells from 3 onward cycle every two ticks just below the target's feet.
						sprite.drawCell(3 + ((tick / 2) % sprite.columns), target.posX, target.posY + 4, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
				}
				break;
				case 132: {
					// Variant 1 flickers among three random cells; other variants count down cells
					// 3, 2, 1 and 0 over ticks 0 to 3.
					if (variant == 1)
						sprite.drawCell(variant * sprite.columns + Rand.nextInt(3), posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					else
						sprite.drawCell(variant * sprite.columns + (3 - tick), posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 133: {
					int icon = 1;
					// Frame 0 for ticks 0 and 1 and from stepLimit - 2 onward, frame 1 in between.
					if (tick < 2 || tick > stepLimit - 3)
						icon = 0;
					sprite.drawFrame(icon, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 134: {
					// Between those edges, frame 1 is joined by a random cell from row variant of
					// spriteB, drawn 38 px left and 40 px up with anchor 0.
					if (tick >= 2 && tick <= stepLimit - 3) {
						sprite.drawFrame(1, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						spriteB.drawCell(variant * spriteB.columns + Rand.nextInt(3), posX - 38, posY - 40, 0, 0, gfx);
					} else {
						sprite.drawFrame(0, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 136: {
					// Only ticks inside the 20-row grid draw; cells are drawn in row order, so
					// later cells cover earlier ones.
					if (tick < grid.length) {
						for (int row = 0; row < grid[tick].length; row++) {
							sprite.drawCell(grid[tick][row], posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
				}
				break;
				case 137: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Cells change every four ticks of each particle's own age.
						this.sprite.drawCell((p.age / 4) % sprite.frameCount, p.x, p.y, this.facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
				}
				break;
				case 138:
				{
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Each particle's frame picks a block of four cells, and its age moves it
						// within that block.
						this.sprite.drawCell((p.frame << 2) + p.age % sprite.frameCount, p.x, p.y, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 139: {
					if (frameIndices[tick] >= 0)
						sprite.drawCell(frameIndices[tick], posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 140:
				case 167: {
					// A random start offset of 0 or 1 rotates which particle is drawn first; with
					// two particles, offset 1 draws particle 1 and then wraps to particle 0.
					int startOffset = Rand.nextInt(2);
					for (int i = 0; i < this.sprites.size(); i++) {
						int j = i + startOffset;
						if (j >= this.sprites.size())
							j = 0;
						Particle p = (Particle) (this.sprites.get(j));
						if (p.frame == 1) {
							// For the last two ticks, stepLimit - 1 and stepLimit, fixed cell 3
							// replaces the random cell.
							if (tick > stepLimit - 2)
								subType = 3;
							else
								subType = Rand.nextInt(3);
							if (effectType == 140) {
								sprite.drawCell(subType, p.x, p.y, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
							}
						} else {
							int deltaX = 0;
							int deltaY = 0;
							if (tick > stepLimit - 2)
								subType = 3;
							else
								subType = Rand.nextInt(3);
							// Kind 167 skips the frame-1 particle and shifts the other 10 px down
							// and 10 px sideways, to the right for facing 0 and to the left for
							// facing 2.
							if (effectType == 167) {
								if (facing == 0)
									deltaX = 10;
								else if (facing == 2)
									deltaX = -10;
								deltaY = 10;
							}
							spriteB.drawCell(subType, p.x + deltaX, p.y + deltaY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
					}
				}
				break;
				case 141: {
					// Phases 2 and 3 use drawCell; phases 0 and 1 use drawFrame.
					if (tick / frameDelay % 4 > 1)
						sprite.drawCell(tick / frameDelay % 4, posX, posY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					else
						sprite.drawFrame(tick / frameDelay % 4, posX, posY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 142: {
					if (tick < frameIndices.length && sprite.getImage() != null) {
						if (frameIndices[tick] == 4) {
							// Frame 4 is drawn as its bottom half only, from row frameHeight -
							// frameHeight / 2 down; for a 100-px frame that is rows 50 to 99,
							// bottom-aligned at posY.
							gfx.drawRegion(sprite.getImage(), frameIndices[tick] * sprite.frameWidth,
									sprite.frameHeight - (sprite.frameHeight / 2), sprite.frameWidth, sprite.frameHeight / 2, 0,
									posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
						} else
							gfx.drawRegion(sprite.getImage(), frameIndices[tick] * sprite.frameWidth, 0, sprite.frameWidth,
									sprite.frameHeight, 0, posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
					}
				}
				break;
				case 146: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						sprite.drawFrame(3 + p.age % 3, p.x / 1000, p.y / 1000, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 147: {
					renderLayers(gfx);
				}
				break;
				case 148: {
					sprite.drawCell(0, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 149: {
					sprite.drawCell(tick / frameDelay % sprite.frameCount, posX, posY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 151: {
					sprite
							.drawCell(variant * sprite.columns + (tick / frameDelay) % sprite.columns, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 152: {
					// The modulo keeps the index inside the table for any tick, so kind 152 loops
					// for as long as its delay allows; entries below 0 are blank ticks.
					if (frameIndices[tick % frameIndices.length] >= 0)
						sprite.drawFrame(frameIndices[tick % frameIndices.length], posX, posY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 153: {
					// subType is the body frame that update raises; spriteB adds a random flame
					// frame 4 px higher, and each particle is drawn on about half the calls with a
					// random cell from its row.
					sprite.drawFrame(this.subType, posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					this.spriteB.drawFrame(Rand.nextInt(4), posX, posY - 4, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (sprites.get(i));
						if (Rand.nextInt(2) == 0)
							this.spriteC.drawCell(Rand.nextInt(4) + (p.frame << 2), p.x, p.y, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 154: {
					// closed polygon through the particles
					gfx.setColor(colors[tick % colors.length]);
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p1 = (Particle) (sprites.get(i));
						Particle p2 = null;
						if (i < sprites.size() - 1) {
							p2 = (Particle) (sprites.get(i + 1));
						} else
							p2 = (Particle) (sprites.get(0));
						gfx.drawLine(p1.x, p1.y, p2.x, p2.y);
					}
				}
				break;
				case 155: {
					gfx.setColor(colors[tick % colors.length]);
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (sprites.get(i));
						// The cell is p.age % 9 plus tick % frameCount, so it shifts both per
						// particle and per tick.
						sprite.drawCell(p.age % 9 + tick % sprite.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 156: {
					// Uses the global Game.tick as the frame, not the scene's tick, and draws at
					// posY + originY, where originY is the rise update builds from stepY: -6, -5
					// and so on to -1, 21 px in all.
					sprite.drawFrame(Game.tick, posX, posY + originY, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 157: {
					// Ticks 0 to 9 loop cells 0 to 2, two ticks each; from tick 10 cells 3 upward
					// play once, one every two ticks.
					if (tick >= 10)
						sprite.drawCell(3 + ((tick - 10) / 2), posX, posY, this.facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					else
						sprite.drawCell((tick / 2) % 3, posX, posY, this.facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 158: {
					// The trail sheet and smoke stay at the origin behind the scene, on the side
					// direction gives, and stop after ticks 35 and 30; the main sprite changes
					// frame every three ticks, 5 px lower.
					if (tick < 35)
						spriteB.drawFrame(0, originX - direction * 3, originY + 12, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					sprite.drawFrame(tick / 3 % sprite.frameCount, posX, posY + 5, facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					if (tick < 30)
						spriteD.drawFrame(Rand.nextInt(4), originX - direction * 13, originY + 6 - tick / 8, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (sprites.get(i));
						if (Rand.nextInt(2) == 0)
							this.spriteC.drawCell(Rand.nextInt(4) + (p.frame << 2), p.x, p.y, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 160: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Hidden particles are skipped; each particle's flag is its own transform,
						// and variant selects the row.
						if (!p.hidden)
							sprite.drawCell(this.variant * sprite.columns + p.frame, p.x, p.y, p.flag, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 161: {
					if (tick < 20 - frameOffset)
						sprite.drawCell(variant * sprite.columns + this.subType, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					else if (tick < 20 + extraFrames - frameOffset)
						spriteB.drawCell(variant * spriteB.columns + this.grid[idleTicks][tick - (20 - frameOffset)],
								posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Burst particles are in hundredths, as update creates them from posX *
						// 100 and posY * 100 at the burst tick.
						sprite.drawCell(variant * sprite.columns + p.frame, p.x / 100, p.y / 100, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 162: {
					// The thrown sprite is in hundredths and shows only during ticks 116 to 164,
					// after update has switched posX and posY to hundredths at tick 114.
					if (tick > 115 && tick < 165) {
						sprite.drawFrame((tick / 3) % sprite.columns, posX / 100, posY / 100, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (tick >= 20 && tick < 25) {
						// The pillar grows 15 px a tick from 30 to 90 px during ticks 20 to 24 and
						// stays at 90 afterwards; spriteD shakes at posX, in pixels, for the first
						// 60 ticks.
						if (spriteB.getImage() != null)
							gfx.drawRegion(spriteB.getImage(), 0, 0, spriteB.frameWidth, 30 + (tick - 20) * 15, 0, this.originX, this.originY, Graphics.HCENTER | Graphics.BOTTOM);
					} else if (tick >= 25 && spriteB.getImage() != null)
						gfx.drawRegion(spriteB.getImage(), 0, 0, spriteB.frameWidth, 90, 0, this.originX, this.originY, Graphics.HCENTER | Graphics.BOTTOM);
					spriteC.drawFrame((tick / 3) % spriteC.columns, this.originX, this.originY + 5, this.facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					if (tick < 60) {
						spriteD.drawFrame(0, posX + Rand.spread(2), posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
				case 163: {
					sprite.drawFrame(tick / 3 % sprite.columns, originX, originY - 6, this.facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
				}
				break;
				case 164: {
					// The loop uses sprite, so a missing sheet ends the case without drawing
					// anything.
					if (this.sprite == null)
						break;
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Only particles whose age is 0 are drawn.
						if (p.age == 0) {
							this.sprite.drawFrame(spriteId, p.x / 1000, p.y / 1000, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
				}
				break;
				case 165: {
					sprite.drawFrame(spriteId, owner.posX, owner.posY - (owner.bodyHeight / 2), 0,
							Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 166: {
					sprite.drawFrame(spriteId, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				break;
				case 169: {
					if (tick < 10) {
						sprite.drawFrame(tick / 2, posX, posY, this.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
				}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Kind 147: every particle uses cell 6 + frame, with a random spriteB cell drawn under it when
	 * subType is 1 and spriteB has an image, and then the main shot uses cell 6 + sequence[tick].
	 */
	private void renderLayers(Graphics gfx) {
		if (subType == 1) {
			for (int i = 0; i < sprites.size(); i++) {
				Particle p = (Particle) (this.sprites.get(i));
				if (spriteB != null && spriteB.image != null) {
					spriteB.drawCell(Rand.nextInt(spriteB.columns), p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
				}
				sprite.drawCell(6 + p.frame, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
			}

		} else {
			for (int i = 0; i < sprites.size(); i++) {
				Particle p = (Particle) (this.sprites.get(i));
				sprite.drawCell(6 + p.frame, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
			}
		}
		if (tick < stepLimit) {
			// Uses sequence[tick] for every tick below stepLimit, so the table needs at least
			// stepLimit entries.
			sprite.drawCell(6 + sequence[tick], posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
		}
	}

	/**
	 * Kind 63: cell 1 for ticks 0 and 1, cell 0 in the middle, then cells 1 and 2 near the end.
	 * Example with stepLimit 40: ticks 37 and 38 give 1 and ticks 39 and 40 give 2.
	 */
	private void renderIndexed(Graphics gfx) {
		int index = 0;
		if (tick < 2)
			index = 1;
		else if (tick > stepLimit - 4)
			index = 2 - (stepLimit - tick) / 2;
		sprite.drawCell(subType * 3 + index, posX, posY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
	}

	// Draws the effect shifted by the given offset.
	public final void paintAt(Graphics gfx, int dx, int dy) {
		switch (effectType) {
			// Kind 95 draws one-pixel-wide bars in one fixed colour, each p.flag pixels tall,
			// shifted by the caller's offset.
			case 95: {
				for (int i = 0; i < sprites.size(); i++) {
					Particle p = (Particle) (this.sprites.get(i));
					gfx.setColor(-1767416);
					gfx.fillRect(p.x + dx, p.y + dy, 1, p.flag);
				}
			}
			break;
			case 100:
			{
				// Kind 100 is the shared frame loop with the offset added to the position.
				sprite.drawFrame((tick / frameDelay) % sprite.frameCount, posX + dx, posY + dy, facing, Graphics.HCENTER | Graphics.VCENTER,
						gfx);
			}
			break;
			case 144:
			case 145: {
				for (int i = 0; i < sprites.size(); i++) {
					Quad q = (Quad) (this.sprites.get(i));
					if (q != null) {
						int color = 0;
						if (i / 2 < colors.length)
							color = colors[i / 2];
						gfx.setColor(color);
						// Same thousandths-of-a-pixel segments as type 30, moved by (dx, dy) after
						// scaling.
						gfx.drawLine(dx + q.startX / 1000, dy + q.startY / 1000, dx + q.endX / 1000, dy + q.endY / 1000);
						if (q.filled)
							gfx.drawLine(dx + q.startX / 1000 + 1, dy + q.startY / 1000, dx + q.endX / 1000 + 1,
									dy + q.endY / 1000);

					}
				}
			}
			break;
		}
	}

    // Advances the effect by one tick; most types end themselves once tick reaches stepLimit.
    public final void update()
    {
        // tick rises before any check, so the first update sees tick 1, and a test such as tick >=
        // stepLimit with stepLimit 6 ends the scene on the sixth update.
        tick++;
        switch (effectType) {
            // default lifetime check: tick reaches stepLimit => kill
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
            case 10:
            case 12:
            case 19:
            case 20:
            case 26:
            case 34:
            case 42:
            case 45:
            case 46:
            case 52:
            case 53:
            case 57:
            case 58:
            case 61:
            case 63:
            case 64:
            case 65:
            case 66:
            case 68:
            case 71:
            case 77:
            case 80:
            case 81:
            case 82:
            case 86:
            case 89:
            case 90:
            case 91:
            case 92:
            case 100:
            case 109:
            case 118:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 133:
            case 134:
            case 136:
            case 139:
            case 141:
            case 148:
            case 149:
            case 151:
            case 159:
            case 170:
                if (tick >= stepLimit) finish();
                break;

            // falls under scale; in mode 3 it leaves a trail of particles
            case 6:
                if (variant == 3) {
                    // Trail particles are aged here and dropped once they have shown every frame
                    // of spriteC.
                    for (int i=0; i<sprites.size(); i++) {
                        Particle pt = (Particle)sprites.get(i);
                        pt.age++;
                        if (pt.age >= spriteC.frameCount) { sprites.removeAt(i); i--; }
                    }
                    // spawn sub-particle every 3 ticks to create a trailing line
                    if (tick < stepLimit && tick % 3 == 0 && !Game.frozen) {
                        Particle pt = new Particle(posX, posY);
                        sprites.add(pt);
                    }
                }
                // Scale is added to stepY after the move, so the fall speeds up from the next
                // tick on.
                posX += stepX; posY += stepY; stepY += scale;
                // Variant 3 also waits for its trail to empty, so it can run past stepLimit.
                if (tick >= stepLimit && (variant != 3 || sprites.size() == 0)) {
                    if (effectType == 128) GameScreen.addSkillEffect((short)92, 0, posX / 100, posY / 100, facing, owner);
                    finish();
                }
                break;

            // fires four projectiles in front of the player
            case 7: {
                // Shots move first; a shot whose age reaches its steps is removed and leaves a
                // kind-1 hit where it stopped.
                for (int i=0; i<sprites.size(); i++) {
                    Shot shot = (Shot)sprites.get(i);
                    shot.update();
                    if (shot.age >= shot.steps) {
                        sprites.remove(shot);
                        GameScreen.addSkillEffect((short)1, 0, shot.x, shot.y, facing, owner);
                        i--;
                    }
                }
                // Shots fire at ticks 10, 13, 16 and 19, aimed 140 px ahead of the anchor's
                // facing, or at the target's middle when computeAim finds a target. The scene ends
                // once stepLimit 20 is reached and every shot has landed.
                if (tick == 10 || tick == 13 || tick == 16 || tick == 19) {
                    targetX = posX + (anchor.facing == 0 ? -140 : 140);
                    targetY = posY;
                    computeAim();
                    int dx = targetX - posX;
                    int dy = targetY - posY;
                    int aimAngle = Rand.angle(dx, dy);
                    Shot shot = fitToBounds(dx, dy, new Shot());
                    shot.kind = sizeFor(aimAngle);
                    sprites.add(shot);
                    GameScreen.addSkillEffect((short)3, 0, posX, posY, facing, owner);
                }
                if (tick >= stepLimit && sprites.size() == 0) finish();
                break;
            }

            case 11:
                advanceShooter();
                return;

            case 13:
                advanceCharge();
                return;

            case 14:
            case 18:
                posY += stepY;
                if (tick >= stepLimit) finish();
                break;

            // three timed bursts beside the player
            case 15:
                if (tick == 5) {
                    // The x offset is mirrored for facing 0. Example: it is posX - 20 for facing
                    // 0 and posX + 20 otherwise.
                    int dx = 20; if (facing == 0) dx = -20;
                    // This first burst takes its height from owner.y, while the later two use
                    // anchor.posY.
                    GameScreen.addSkillEffect((short)16, 1, posX + dx, owner.posY - anchor.bodyHeight / 2 - 10 + 5, facing, owner);
                }
                if (tick == 10) {
                    int dx = 30; if (facing == 0) dx = -30;
                    GameScreen.addSkillEffect((short)16, 2, posX + dx, anchor.posY - anchor.bodyHeight / 2 + 5, facing, owner);
                }
                if (tick == 15) {
                    int dx = 20; if (facing == 0) dx = -20;
                    GameScreen.addSkillEffect((short)16, 1, posX + dx, anchor.posY - anchor.bodyHeight / 2 - 10 + 5, facing, owner);
                }
                if (tick >= stepLimit) finish();
                break;

            case 16:
            case 72:
                // Kinds 16 and 72 move only along x, by the stepX their setup chose.
                posX += stepX;
                if (tick >= stepLimit) finish();
                break;

            case 17:
                // Kind 17 stays six ticks past stepLimit for its closing frames; with stepLimit 25
                // it ends at tick 31, where paint's countdown index has reached 0.
                if (tick >= stepLimit + 6) finish();
                break;

            case 21: case 105:
                advanceFade(); return;

            case 22:
                advanceFinale();
                return;

            case 23:
                advanceRain();
                return;

            case 24:
                followTarget();
                return;

            case 25:
                advanceDrops();
                return;

            case 27:
                advanceTwin();
                return;

            // rises, dripping every 6 ticks, and sticks to a living target
            case 28:
                // finish does not return, so on the last tick the drip and target follow further
                // on still run.
                posY += stepY;
                if (tick >= stepLimit) finish();
                if (tick % 6 == 3 && tick < 16) {
                    GameScreen.addSkillEffect((short)50, 0, posX + Rand.spread(20), posY, facing, owner);
                }
                if (target != null && target.mode != 4) {
                    posX = target.posX; posY = target.posY - target.bodyHeight / 2;
                }
                break;

            case 29:
                advanceBeam();
                return;

            case 30: case 144: case 145: advanceSpinA(); return;

            case 31: {
                // The group rises by stepY, which stays 0 until tick 8 sets it to -25; the
                // particle added at tick 6 is variant 1 and has its vy forced to stepY in the
                // loop.
                posY += stepY;
                if (tick == 6) {
                    Particle pt = new Particle(posX, posY);
                    pt.vy = 0; pt.variant = 1; pt.frame = 0; pt.lifetime = 10;
                    sprites.add(pt);
                }
                if (tick == 8) stepY = -25;
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    if (pt.variant == 1) pt.vy = stepY;
                    if (pt.age >= pt.lifetime) { sprites.remove(pt); i--; }
                }
                // Four new hoverers appear on ticks 2, 5 and 8.
                if (tick < 10 && tick % 3 == 2) {
                    for (int i=0; i<4; i++) {
                        Particle pt = new Particle(posX + Rand.spread(20), posY - Rand.nextInt(30) + 10);
                        pt.vy = -2 - Rand.nextInt(4); pt.variant = 0;
                        pt.frame = Rand.nextInt(sprite.frameCount); pt.lifetime = Rand.between(12, 20);
                        sprites.add(pt);
                    }
                }
                if (tick >= stepLimit && sprites.size() == 0) finish();
                break;
            }

            case 32: {
                // After tick 5 the scene sits on the target. New drops come on ticks 1, 2, 5, 8,
                // 11 and 14 while tick is below stepLimit 15.
                if (target != null && tick > 5) { posX = target.posX; posY = target.posY; }
                if (tick < stepLimit && (tick % 3 == 2 || tick < 3)) {
                    for (int i=0; i<4; i++) {
                        Particle pt = new Particle(posX + Rand.spread(20), posY + Rand.nextInt(30) - 72);
                        pt.vy = 2 + Rand.nextInt(4); pt.variant = 0;
                        pt.frame = Rand.nextInt(sprite.frameCount); pt.lifetime = Rand.between(12, 20);
                        sprites.add(pt);
                    }
                }
                // The dropper fell 30 px on each of ticks 1 to 4, 120 of the 150 px it was raised,
                // and stops here.
                if (tick == 5) stepY = 0;
                posY += stepY;
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    if (pt.variant == 1) pt.vy = stepY;
                    if (pt.age >= pt.lifetime) { sprites.remove(pt); i--; }
                }
                if (tick >= stepLimit && sprites.size() == 0) finish();
                break;
            }

            case 33: {
                if (tick % 5 == 0) {
                    int dx = 28; if (facing == 0) dx = -28;
                    // The height sits two thirds of bodyHeight above owner.y, less jumpHeight,
                    // plus 10. Example: with bodyHeight 60 and jumpHeight 0, that is owner.y - 30.
                    // The shift binds looser than the minus, so this is (bodyHeight / 3) * 2.
                    GameScreen.addSkillEffect((short)25, 2, owner.posX + dx, owner.posY - owner.jumpHeight - (owner.bodyHeight / 3 << 1) + 10, facing, owner);
                }
                if (tick >= stepLimit) finish();
                break;
            }

            case 35: {
                // Kind 35 does not fill its list, so it ends when tick reaches stepLimit.
                if (tick >= stepLimit && sprites.size() == 0) finish();
                break;
            }

            case 36: {
                if (tick <= stepLimit) { posX += stepX; posY += stepY; }
                if (tick > stepLimit) finish();
                return;
            }

            case 37:
                advanceRing();
                return;

            case 38: case 138:
                advanceBubbles();
                return;

            // Once tick passes stepLimit, kind 39 hands over to kind 40 with the same variant
            // above the target's head, plus a kind-108 variant-8 burst at the target's middle, or
            // to kind 40 at the scene if there is no target.
            case 39: if (target != null) { posX = target.posX; posY = target.posY - target.bodyHeight - 20; } if (tick > stepLimit) { finish(); if (target != null) { GameScreen.addSkillEffect((short)40, variant, target.posX, target.posY - target.bodyHeight - 20, target.charId, target.kind, variant, owner); GameScreen.addSkillEffect((short)108, 8, target.posX, target.posY - target.bodyHeight / 2, (byte)0, owner); } else { GameScreen.addSkillEffect((short)40, variant, posX, posY, facing, owner); } } return;

            case 40: {
                if (target != null) {
                    posX = target.posX; posY = target.posY - target.bodyHeight - 20;
                    if (tick == 4) GameScreen.addSkillEffect((short)38, 0, target.posX, target.posY - target.bodyHeight / 2, facing, owner);
                }
                if (tick == 4 && !Game.frozen) {
                    // fire on the ground below, only over tile types 0 and 2
                    int cell = Game.tileMap.tileAt(posX, posY + 85);
                    if (cell == 0 || cell == 2) {
                        GameScreen.addSkillEffect((short)63, 0, posX - 10, posY + 75, facing, owner);
                        GameScreen.addSkillEffect((short)110, 0, posX, posY + 75, facing, owner);
                        GameScreen.addSkillEffect((short)63, 0, posX + 10, posY + 75, facing, owner);
                    }
                }
                if (tick > stepLimit) finish();
                break;
            }

            case 41: {
                // Variant 1 moves above the target on the first update only and adds a kind-39
                // marker there.
                if (variant == 1 && tick == 1 && target != null) {
                    posX = target.posX; posY = target.posY - target.bodyHeight - 20;
                    GameScreen.addSkillEffect((short)39, 0, target.posX, target.posY - target.bodyHeight - 20, target.charId, target.kind, (byte)0, owner);
                }
                if (tick > stepLimit) finish();
                break;
            }

            case 44:
                // A puff appears every fourth tick beside the player, mirrored for facing 0.
                if (tick % 4 == 0) {
                    int dx = 25;
                    if (facing == 0) dx = -25;
                    GameScreen.addSkillEffect((short)35, 0, anchor.posX + dx, anchor.posY - anchor.jumpHeight - (anchor.bodyHeight / 3 << 1) + 10, facing, owner);
                }
                if (tick >= stepLimit) finish();
                break;

            case 47: {
                for (int i=0; i<sprites.size(); i++) {
                    // Kind 47 has no stepLimit check: it ends as soon as every side particle has
                    // reached its lifetime.
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    if (pt.age >= pt.lifetime) { sprites.remove(pt); i--; }
                }
                if (sprites.size() == 0) finish();
                break;
            }

            case 48: case 50: case 120: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    // The extra vy increment each tick acts as gravity on top of update().
                    pt.vy++;
                }
                if (tick >= stepLimit) finish();
                return;
            }

            // flies to the target, then hits it
            case 49: {
                // Moves by the steps fitToBounds set; on arrival it adds a kind-50 burst at the
                // target's middle and calls applyAlignment(2, target), so the target must still be
                // set.
                posX += stepX; posY += stepY;
                if (tick >= stepLimit) {
                    GameScreen.addSkillEffect((short)50, 0, target.posX, target.posY - target.bodyHeight / 2, facing, owner);
                    applyAlignment(2, target);
                    finish();
                }
                return;
            }

            case 51: if (tick >= stepLimit) finish(); return;

            case 54:
                advanceBurst();
                return;

            case 55: {
                // Kind 55 follows the target's feet each tick until stepLimit.
                if (target != null) {
                    posX = target.posX; posY = target.posY;
                }
                if (tick >= stepLimit) { finish(); }
                return;
            }

            // moves a living target to this effect's position
            case 56:
                if (tick == 3) {
                    // targetX and targetY are set as well so the teleport does not read as movement
                    // from the old spot. Targets in state 4 are not moved.
                    if (target != null) { if (target.mode != 4) { target.posX = posX; target.posY = posY; target.targetX = posX; target.targetY = posY; } }
                }
                if (tick >= stepLimit) {
                    target.flagged = false;
                    finish();
                }
                return;

            case 59:
                advanceHoming();
                return;

            case 60: case 107: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                }
                if (tick >= stepLimit) finish();
                return;
            }

            case 62:
                // Particles are laid on odd ticks up to stepLimit - 20: frame 0 at tick 1, frame 2
                // on the last one and frame 1 between; the head then moves on for the remaining 20
                // ticks.
                if (tick <= stepLimit - 20) {
                    if (tick % 2 == 1) {
                        Particle pt = new Particle(posX, posY);
                        if (tick == 1) pt.frame = 0;
                        else if (tick == stepLimit - 20) pt.frame = 2;
                        else pt.frame = 1;
                        sprites.add(pt);
                    }
                }
                posX += stepX;
                if (tick >= stepLimit) finish();
                return;

            // particles bob between y 0 and -30 until the delay passes
            case 69: case 83:
                // This type ends on wall-clock time. It dies once Game.currentTime has run delay past
                // startTime, whatever the tick count.
                if (Game.currentTime - startTime >= delay) finish();
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    // vy flips at the ends, so y bounces between 0 and -30. A particle that
                    // starts outside that band moves back into it first.
                    if ((pt.vy > 0 && pt.y >= 0) || (pt.vy < 0 && pt.y <= -30)) pt.vy = -pt.vy;
                    pt.y += pt.vy;
                }
                return;

            case 70: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    if ((pt.vy > 0 && pt.y >= 0) || (pt.vy < 0 && pt.y <= -30)) pt.vy = -pt.vy;
                    pt.y += pt.vy;
                }
                if (tick == 30) { target.posX = targetX; target.posY = targetY; }
                if (tick >= stepLimit) finish();
                return;
            }

            // mode picks the direction in which the two ends move
            case 73: case 74:
                // scale is used here as a per-tick step. Each mode moves one coordinate of the
                // start point and one of the aim point.
                if (variant == 3) { posX += scale; targetY += scale; }
                else if (variant == 0) { targetX -= scale; posY += scale; }
                else if (variant == 1) { posX -= scale; targetY -= scale; }
                else if (variant == 2) { targetX += scale; posY -= scale; }
                else if (variant == 4) { targetX += scale; posY += scale; }
                if (tick >= stepLimit) finish();
                return;

            case 75: case 78: {
                if (tick > 10) {
                    posX += stepX;
                    posY += stepY;
                }
                // Mode 1 never emits, mode 0 emits one particle per tick, and other modes emit a
                // random 1 to 4 (from between). Emission runs ten ticks past the duration, and
                // death waits for that too.
                if (variant != 1 && tick < stepLimit + 10) {
                    int spawnCount = Rand.between(1, 4);
                    if (variant == 0) spawnCount = 1;
                    for (int i=0; i<spawnCount; i++) {
                        Particle pt = new Particle(posX + Rand.spread(4), posY + Rand.spread(4));
                        pt.frame = Rand.nextInt(3);
                        pt.vy = -1 + Rand.nextInt(3); pt.vx = Rand.spread(2);
                        pt.lifetime = 8 + Rand.nextInt(4);
                        sprites.add(pt);
                    }
                }
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    pt.vy++;
                    if (pt.age >= pt.lifetime) { sprites.remove(pt); i--; }
                }
                if (tick >= stepLimit + 10 && sprites.size() == 0) finish();
                return;
            }

            case 76: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    if (pt.age >= pt.lifetime) { sprites.remove(pt); i--; }
                }
                if (sprites.size() == 0) finish();
                return;
            }

            case 79:
                posY += stepY;
                if (tick >= stepLimit) finish();
                return;

            // expired particles step through two more frames before removal
            case 84: {
                // Expired particles linger: two ages past lifetime they switch to frame 2, four
                // past to frame 3, and six past they are removed.
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    if (pt.age > pt.lifetime) {
                        if (pt.age - pt.lifetime == 2) pt.frame = 2;
                        if (pt.age - pt.lifetime == 4) pt.frame = 3;
                        if (pt.age - pt.lifetime == 6) { sprites.remove(pt); i--; }
                    }
                }
                if (sprites.size() == 0 && tick >= stepLimit) finish();
                return;
            }

            case 85:
                advanceSpinB();
                return;

            case 87: case 128: {
                // Both kinds work in hundredths; kind 128 adds kind 92 at the landing point
                // converted back to pixels.
                posX += stepX; posY += stepY; stepY += scale;
                if (tick >= stepLimit) {
                    if (effectType == 128) GameScreen.addSkillEffect((short)92, 0, posX / 100, posY / 100, facing, owner);
                    finish();
                }
                return;
            }

            case 88:
                posY += stepY;
                // frameIndices is read at index tick, so it needs at least stepLimit + 1 entries.
                // The drop starts once, at the first frame whose delay is 4.
                if (stepY == 0 && frameIndices[tick] == 4) stepY = 3;
                if (tick >= stepLimit) finish();
                return;

            case 93: {
                // Kind 93 ends once every drop has reached its lifetime, not at stepLimit; vy
                // gains 1 each tick after update(), which makes the drops arc down.
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    pt.vy++;
                    if (pt.age >= pt.lifetime) { sprites.remove(pt); i--; }
                }
                if (tick > 0 && sprites.size() == 0) finish();
                return;
            }

            // particles wrap back to their base height after rising 60
            case 95: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    // The particles never die and the effect has no delay of its own here.
                    if (pt.y < pt.startY - 60) pt.y = pt.startY;
                }
                return;
            }

            // projectiles travel to the target and stay on it until the time runs out
            case 96: {
                for (int i=0; i<sprites.size(); i++) {
                    // Shots move by their own steps until their age reaches steps, then stick to
                    // the target's middle; a missing, mode-4 or off-map target clears them and
                    // ends the scene.
                    Shot shot = (Shot)sprites.get(i);
                    shot.age++;
                    if (shot.age >= shot.steps) {
                        if (target != null) {
                            shot.stepX = shot.stepY = 0; shot.x = target.posX; shot.y = target.posY - target.bodyHeight / 2;
                        }
                        if (target == null || target.mode == 4 || target.offMap) {
                            sprites.clear(); finish(); }
                    }
                    else { shot.x += shot.stepX; shot.y += shot.stepY; }
                }
                // delay is compared against raw Game.currentTime units here. The cases 130, 131 and
                // 150 below divide by 1000 first.
                if (Game.currentTime - startTime >= delay) {
                    for (int i=0; i<sprites.size(); i++) {
                        Shot shot = (Shot)sprites.get(i);
                        // At delay each projectile leaves three effect-4 hits, 20 units apart,
                        // in a zigzag. The y offset is -20, 0, -20 for j = 0, 1, 2.
                        for (int j=0; j<3; j++) GameScreen.addSkillEffect((short)4, 0, shot.x - 20 + j * 20, shot.y - 20 + j % 2 * 20, facing, owner);
                    }
                    sprites.clear(); finish();
                }
                return;
            }

            case 97:
                // Moves each tick, adds a kind-35 hit on the target at exactly tick stepLimit, and
                // lasts five more ticks.
                posX += stepX; posY += stepY;
                if (tick == stepLimit && target != null) GameScreen.addSkillEffect((short)35, 0, target.posX, target.posY - target.bodyHeight / 2, facing, owner);
                if (tick >= stepLimit + 5) finish();
                return;

            case 98: case 99: {
                // New particles come every third tick until five ticks before stepLimit and are
                // removed at age 5. The end check runs before aging, so the scene ends one update
                // after the list has emptied.
                if (tick % 3 == 0 && tick <= stepLimit - 5) {
                    Particle pt = new Particle(posX + Rand.spread(30), posY + Rand.spread(10));
                    sprites.add(pt);
                }
                if (tick >= stepLimit && sprites.size() == 0) finish();
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.age++;
                    if (pt.age >= 5) { sprites.remove(pt); i--; }
                }
                return;
            }

            case 101: case 104: {
                // Two bursts of particles at ticks 3 and 6; a particle is removed only once its
                // age is past its lifetime.
                if (tick == 3 || tick == 6) {
                    int spawnCount = Rand.between(4, 7);
                    for (int i=0; i<spawnCount; i++) {
                        Particle pt = new Particle(posX + Rand.spread(20), posY + Rand.spread(10));
                        pt.lifetime = Rand.between(8, 11);
                        pt.vy = -Rand.between(5, 7);
                        sprites.add(pt);
                    }
                }
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    if (pt.age > pt.lifetime) { sprites.remove(pt); i--; }
                }
                if (sprites.size() == 0 && tick >= stepLimit) finish();
                return;
            }

            // anchored beside the target at a fixed offset
            case 102:
                if (target != null) {
                    // Follows the target each tick with the same side offset that initTargetChase
                    // used.
                    if (variant == 0) posX = target.posX + 6;
                    else posX = target.posX - 6;
                    posY = target.posY - target.bodyHeight / 2 + 14;
                }
                if (tick >= stepLimit) finish();
                return;

            case 103: {
                if (tick == 15) spinSpeed = -1;
                if (tick >= stepLimit) finish();
                return;
            }

            // brings a target out of state 4
            case 106:
                if (target != null) {
                    // A target in mode 4 is switched to mode 2 with frameIndex 10; targets in
                    // other modes are left alone.
                    if (target.mode == 4) { target.mode = 2; target.frameIndex = 10; }
                }
                if (tick >= stepLimit) finish();
                return;

            case 108: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    // Scale is added on even ages only, half the pull of the cases that add it
                    // every tick.
                    if (pt.age % 2 == 0) pt.vy++;
                    pt.update();
                }
                if (tick >= stepLimit) finish();
                return;
            }

            case 110: case 115:
                advanceAimed();
                return;

            case 111: {
                // The base follows the target's feet; particle positions are offsets from it.
                if (target != null) { posX = target.posX; posY = target.posY; }
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    if (pt.y < -210) { sprites.removeAt(i); i--; }
                }
                if (tick % 2 == 1) {
                    // Three new sparks on every odd tick, each rising fast with vy from
                    // -Rand.between(12, 20).
                    for (int i=0; i<3; i++) {
                        Particle pt = new Particle(Rand.spread(20), -5 + Rand.nextInt(10));
                        pt.vy = -Rand.between(12, 20);
                        pt.frame = Rand.nextInt(sprite.frameCount);
                        sprites.add(pt);
                    }
                }
                if (tick >= stepLimit) finish();
                return;
            }

            // subType climbs to 3 over the last 6 ticks
            case 112:
                // Example with stepLimit 20: ticks 14 and 15 give subType 0, 16 and 17 give 1, 18 and
                // 19 give 2, and tick 20 gives 3.
                if (tick >= stepLimit - 6) subType = 3 - (stepLimit - tick) / 2;
                else subType = 0;
                if (tick >= stepLimit) finish();
                return;

            // spiral of particles spreading outward from the center
            case 113: {
                if (tick == 1) GameScreen.addSkillEffect((short)63, 3, posX, posY, facing, owner);
                // Particles are laid on ticks 1 to 7. Each gets an angle that turns 5 degrees per
                // tick and a radius that grows with tick.
                if (tick < 8) {
                    // Variant 0 lays 4 spokes 90 degrees apart, variant 1 lays 5 spokes 72 apart
                    // with the first marked frame 1, and variant 2 lays 8 spokes 45 apart with
                    // every even one marked.
                    int segments = 4; int zigzag = -1;
                    if (variant == 1) { segments = 5; zigzag = 0; }
                    else if (variant == 2) segments = 8;
                    int step = 360 / segments;
                    int offsetAngle = Rand.nextInt(step);
                    for (int i=0; i<segments; i++) {
                        Particle pt = new Particle();
                        // radius grows each tick for outward scatter
                        pt.x = posX * 1000 + Rand.sin(Rand.wrapAngle(offsetAngle + step * i) + tick * 5) * tick * scale;
                        pt.y = posY * 1000 + Rand.cos(Rand.wrapAngle(offsetAngle + step * i) + tick * 5) * tick * (scale - 4);
                        pt.variant = 0; pt.flag = 1;
                        if (variant == 2) { if (i % 2 == 0) pt.frame = 1; }
                        else if (zigzag == i) pt.frame = 1;
                        sprites.add(pt);
                    }
                }
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.age++;
                    // On its first aging each particle checks the tile under it: off tiles 0 and 2
                    // it dies, on them it leaves a kind-66 mark; one in six also adds a kind-110
                    // effect.
                    if (pt.age == 1) {
                        if (pt.variant == 0) {
                            int cell = Game.tileMap.tileAt(pt.x / 1000, pt.y / 1000);
                            if (cell != 0 && cell != 2) pt.dead = true;
                            else GameScreen.addSkillEffect((short)66, pt.frame == 1 ? 0 : 1, pt.x / 1000, pt.y / 1000, facing, owner);
                        }
                        if (Rand.nextInt(6) == 0) GameScreen.addSkillEffect((short)110, pt.frame == 1 ? 0 : 1, pt.x / 1000, pt.y / 1000, facing, owner);
                    }
                    // Particles live three ticks per sheet frame, so a four-frame sheet removes
                    // them at age 12.
                    if (pt.age / 3 >= sprite.frameCount || pt.dead) { sprites.remove(pt); i--; }
                }
                if (tick >= stepLimit && sprites.size() == 0) finish();
                return;
            }

            case 114: posX += stepX; if (tick >= stepLimit) finish(); return;

            case 116: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    if (pt.age >= pt.lifetime) { sprites.remove(pt); i--; }
                }
                // Two emitters: every fifth tick a coin flip may add a long-lived particle, and
                // every fourth tick a short-lived one is added; the scene waits for all of them to
                // expire.
                if (tick % 5 == 1 && tick < stepLimit) {
                    if (Rand.nextInt(2) == 0) {
                        Particle pt = new Particle();
                        pt.x = posX + Rand.spread(10);
                        pt.y = posY + Rand.nextInt(20);
                        pt.vx = Rand.spread(3);
                        pt.vy = -Rand.between(3, 7);
                        pt.lifetime = Rand.between(12, 18);
                        sprites.add(pt);
                    }
                }
                if (tick % 4 == 1 && tick < stepLimit) {
                    Particle pt = new Particle();
                    pt.x = posX + Rand.spread(15);
                    pt.y = posY + Rand.nextInt(20);
                    pt.vx = Rand.spread(3);
                    pt.vy = -Rand.between(3, 7);
                    pt.lifetime = Rand.between(4, 7);
                    sprites.add(pt);
                }
                if (tick >= stepLimit && sprites.size() == 0) finish();
                return;
            }

            case 117: if (tick >= stepLimit) finish(); return;

            case 119: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    if (pt.age >= pt.lifetime) { sprites.removeAt(i); i--; }
                }
                // One segment every third tick, sent 6 px a tick toward the facing side.
                if (tick % 3 == 0 && tick < stepLimit) {
                    Particle pt = new Particle();
                    pt.x = posX; pt.y = posY;
                    if (facing == 0) pt.vx = -6; else pt.vx = 6;
                    // frameIndices.length sets the lifetime, so each particle plays the whole delay
                    // table once.
                    pt.lifetime = frameIndices.length;
                    sprites.add(pt);
                }
                if (tick >= stepLimit && sprites.size() == 0) finish();
                return;
            }

            // rises until it stops, waits 8 ticks, then fires at the player
            case 126: {
                for (int i=0; i<sprites.size(); i++) {
                    Shot shot = (Shot)sprites.get(i);
                    shot.update();
                    if (shot.age >= shot.lifetime) { sprites.removeAt(i); i--; }
                }
                // Phase 2 ends once the aimed shot has expired: a small rising kind-1 shot
                // replaces it, two kind-108 puffs mark the spot, and phase 3 only draws.
                if (mode == 2 && sprites.size() == 0) {
                    mode = 3;
                    Shot shot = new Shot();
                    shot.kind = 1; shot.lifetime = 8; shot.x = posX / 100; shot.y = posY / 100; shot.dy = -4;
                    sprites.add(shot);
                    GameScreen.addSkillEffect((short)108, 7, posX / 100 - 4, posY / 100, facing, owner);
                    GameScreen.addSkillEffect((short)108, 7, posX / 100 + 4, posY / 100, facing, owner);
                }
                // Phase 1 counts eight ticks before launching at the owner. owner.targeted is
                // set at that moment.
                if (mode == 1) {
                    subType++;
                    if (subType == 8) {
                        mode = 2; originX = owner.posX; originY = owner.posY - 15;
                        Shot shot = new Shot();
                        int dx = posX / 100 - originX, dy = posY / 100 - originY;
                        shot.kind = 0;
                        applyBounds(dx, dy, shot, originX, originY, posX / 100, posY / 100);
                        sprites.add(shot);
                        owner.targeted = true;
                    }
                }
                if (mode == 0) {
                    posX += stepX; posY += stepY; stepY += scale;
                    // Phase 0 ends when the upward speed runs out, at the peak. scale is then
                    // reused as a fixed value of 6.
                    if (stepY >= 0) {
                        stepX = 0; stepY = 0; scale = 6; mode = 1;
                        GameScreen.addSkillEffect((short)85, 0, posX / 100, posY / 100, 500, facing, owner);
                        subType = 0;
                    }
                }
                if (tick >= stepLimit) finish();
                return;
            }

            case 127:
                // For the first three updates the owner is posed with frame 33 and turned to the
                // scene's facing.
                if (tick < 4) {
                    owner.frameIndex = 33;
                    int d1 = target.posX;
                    int d2 = owner.posX;
                    owner.facing = facing;
                }
                // Moves by the steps fitToBounds set in initTrackingShot.
                posX += stepX; posY += stepY;
                if (tick >= stepLimit) {
                    // variant % 10 picks the outcome: values above 3 set a label on the target, the
                    // rest spawn effect 126 or 128. variant of 10 and up picks the revive label, or
                    // effect 128.
                    if (variant % 10 > 3) {
                        if (target != null) {
                            if (variant >= 10) target.talkLabel = Strings.reviveLabel;
                            else target.talkLabel = Strings.moveLabel;
                        }
                    } else {
                        if (variant >= 10) GameScreen.addSkillEffect((short)128, subType, posX, posY, (byte)0, target);
                        else GameScreen.addSkillEffect((short)126, subType, posX, posY, (byte)0, target);
                    }
                    finish();
                }
                return;

            case 130: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    // Particles hold offsets from the target and rise until 60 above it, where
                    // they are removed; five new ones come every tenth tick.
                    pt.x += pt.vx; pt.y += pt.vy;
                    if (pt.y <= -60) { sprites.removeAt(i); i--; }
                }
                if (tick % 10 == 0) {
                    for (int i=0; i<5; i++) {
                        Particle pt = new Particle();
                        pt.x = Rand.spread(15);
                        pt.y = 10 - Rand.nextInt(40);
                        pt.variant = 1 + Rand.nextInt(3);
                        pt.vy = -4;
                        pt.frame = Rand.nextInt(12);
                        sprites.add(pt);
                    }
                }
                if ((Game.currentTime - startTime) / 1000L >= delay || target == null) finish();
                return;
            }

            // lasts delay seconds, or until the target is gone
            case 131: case 152:
                if ((Game.currentTime - startTime) / 1000L >= delay || target == null) finish(); return;

            case 132:
                posX += stepX;
                if (variant == 1) {
                    // In mode 1 stepX shrinks by 2 per tick while it is 20 or below. For facing 2
                    // the change cancels out.
                    if (stepX <= 20) { stepX -= 2; if (facing == 2) stepX += 2; }
                }
                if (tick >= stepLimit) finish();
                return;

            case 135:
                // stepX halves each tick; from 20 the shot moves 20, 10, 5 and 2 px over its four
                // ticks, 37 px in all.
                posX += stepX;
                stepX /= 2;
                if (tick >= stepLimit) finish();
                return;

            case 137: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    // All particles slide by the shared stepX and expire by age.
                    pt.x += stepX; pt.age++;
                    if (pt.age >= pt.lifetime) { sprites.removeAt(i); i--; }
                }
                if (tick >= stepLimit) finish();
                return;
            }

            // particles jitter around the center
            case 140: case 167:
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    if (Rand.nextInt(3) == 0) { pt.x = posX + Rand.spread(3); pt.y = posY + Rand.spread(3); }
                }
                if (tick >= stepLimit) finish();
                return;

            case 143:
                posY += stepY;
                if (stepY < 0) stepY++;
                if (tick >= stepLimit) finish();
                return;

            case 146: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                }
                if (tick >= stepLimit) finish();
                return;
            }

            case 147:
                advanceShots();
                return;

            // follows the target, lasts delay seconds
            case 150:
                if (target != null) { posX = target.posX; posY = target.posY - target.bodyHeight; }
                if ((Game.currentTime - startTime) / 1000L >= delay || target == null) finish();
                return;

            // shakes and rises while particles fall across the whole arena width
            case 153: {
                // subType is raised at ticks 20 and 40, and the climb starts at tick 50 (stepY
                // -1) and speeds up at 60 (stepY -2).
                if (tick == 20) { subType = 1; }
                else if (tick == 40) { subType = 2; }
                else if (tick == 50) stepY = -1;
                else if (tick == 60) stepY = -2;
                // The shake is a random sideways step of 1 to 2 (signedBetween). It comes one tick in
                // six after tick 50 and one in ten before.
                if (tick >= 50) {
                    if (Rand.nextInt(6) == 0) stepX = Rand.signedBetween(1, 2);
                    else stepX = 0;
                }
                else {
                    if (Rand.nextInt(10) == 0) stepX = Rand.signedBetween(1, 2);
                    else stepX = 0;
                }
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    // wrap horizontally inside the arena
                    if (pt.x < BaseScreen.camera.x) pt.x += Layout.screenWidth;
                    else if (pt.x > BaseScreen.camera.x + Layout.screenWidth) pt.x -= Layout.screenWidth;
                    if (pt.age >= pt.lifetime) { sprites.removeAt(i); i--; }
                }
                if (tick >= 140 && tick <= 180) {
                    int columns = Layout.screenWidth / 10 - 1;
                    for (int i=0; i<columns; i++) {
                        if (Rand.nextInt(4) == 0) {
                            Particle pt = new Particle(BaseScreen.camera.x + 5 + i * 10 + Rand.nextInt(3), posY);
                            pt.vy = 5; pt.vx = Rand.spread(2);
                            pt.lifetime = Layout.screenHeight / 5 + Rand.spread(10); pt.frame = Rand.nextInt(9);
                            sprites.add(pt);
                        }
                    }
                }
                posX += stepX; posY += stepY;
                if (tick >= stepLimit && sprites.size() == 0) finish();
                return;
            }

            // particles circle the center on a shrinking radius
            case 154: case 155: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    // scale serves as the radius in thousandths of the sine scale and shrinks by
                    // 2 per tick. variant holds each particle's angle and turns 30 degrees per
                    // tick.
                    pt.x = Rand.sin(Rand.wrapAngle(pt.heading)) * scale / 1000 + posX;
                    pt.y = Rand.cos(Rand.wrapAngle(pt.heading)) * scale / 1000 + posY;
                    pt.heading += 30;
                }
                scale -= 2;
                if (tick >= stepLimit) finish();
                return;
            }

            case 156: {
                // delay counts Game.currentTime / 100 units here, unlike the /1000 checks of the
                // neighbouring types.
                if ((Game.currentTime - startTime) / 100L >= delay || target == null) finish();
                if (target != null) { posX = target.posX; posY = target.posY - target.bodyHeight; }
                originY += stepY;
                if (stepY < 0) stepY++;
                return;
            }

            case 157: posX += stepX; if (tick >= stepLimit) finish(); return;

            case 158: {
                // direction sets both the side offset of the trail puffs and, during ticks 30 to
                // 36, the sideways turn.
                if (tick % 3 == 0 || tick >= 30) GameScreen.addSkillEffect((short)108, (byte)Rand.between(7, 9), posX - direction * 5, posY + 5, (byte)0, owner);
                if (tick >= 30) GameScreen.addSkillEffect((short)108, (byte)Rand.between(7, 9), posX + direction * 5, posY - 5, (byte)0, owner);
                if (tick >= 30 && tick <= 36) { stepY -= 3; stepX -= direction; }
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i); pt.update();
                    if (pt.x < BaseScreen.camera.x) pt.x += Layout.screenWidth;
                    else if (pt.x > BaseScreen.camera.x + Layout.screenWidth) pt.x -= Layout.screenWidth;
                    if (pt.age >= pt.lifetime) { sprites.removeAt(i); i--; }
                }
                if (tick == 50) spinSpeed = 0;
                if (tick >= 40 && tick <= 48 && tick % 2 == 0 && !Game.frozen) {
                    // Five columns are struck across the arena from ticks 40 to 48, one every two
                    // ticks. Facing 2 mirrors them from the right edge.
                    int columnX = BaseScreen.camera.x + 20 + (tick - 40) / 2 * (Layout.screenWidth / 5);
                    if (facing == 2) columnX = BaseScreen.camera.x + Layout.screenWidth - 20 - (tick - 40) / 2 * (Layout.screenWidth / 5);
                    GameScreen.addSkillEffect((short)120, 0, columnX, BaseScreen.camera.y + 50, facing, owner);
                }
                if (tick >= 50 && tick <= 54 && tick % 2 == 0) {
                    int columnX = BaseScreen.camera.x + 40 + (tick - 50) / 2 * (Layout.screenWidth / 3);
                    if (facing == 2) columnX = BaseScreen.camera.x + Layout.screenWidth - 20 - (tick - 50) / 2 * (Layout.screenWidth / 3);
                    GameScreen.addSkillEffect((short)120, 0, columnX, BaseScreen.camera.y + 30, facing, owner);
                }
                if (tick >= 40 && tick <= 90) {
                    int columns = Layout.screenWidth / 10 - 1;
                    for (int i=0; i<columns; i++) {
                        if (Rand.nextInt(4) == 0) {
                            Particle pt = new Particle(BaseScreen.camera.x + 5 + i * 10 + Rand.nextInt(3), BaseScreen.camera.y - 10);
                            pt.vy = 5; pt.vx = Rand.spread(2);
                            pt.lifetime = Layout.screenHeight / 5 + Rand.spread(10); pt.frame = Rand.nextInt(9);
                            sprites.add(pt);
                        }
                    }
                }
                posX += stepX; posY += stepY;
                if (tick >= stepLimit && sprites.size() == 0) finish();
                return;
            }

            case 160: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.x += pt.vx; pt.y += pt.vy;
                    if (tick >= 6 && tick <= 12) pt.vy = 1; else pt.vy = -1;
                    if (tick > 10) {
                        if (i == 0 || i == sprites.size() - 1) pt.dead = true;
                        else pt.frame = 2 + Rand.nextInt(2);
                    }
                    else if (tick > 14) { if (i == 1) pt.dead = true; }
                }
                if (tick >= stepLimit) finish();
                return;
            }

            // wobbles, slows down, then bursts into particles
            case 161: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    if (pt.age >= pt.lifetime) { sprites.removeAt(i); i--; }
                }
                // frameOffset shortens the wobble phase, and idleTicks delays the burst. The burst comes
                // at tick 20 + idleTicks - frameOffset.
                if (tick < 20 - frameOffset) {
                    if (Rand.nextInt(4) == 0) stepX = -stepX;
                } else {
                    if (stepX > 0) stepX--;
                    if (stepX < 0) stepX++;
                    if (stepY < 0) stepY++;
                }
                int burstTick = 20 + idleTicks - frameOffset;
                if (tick == burstTick) {
                    int burstCount = 7 + Rand.nextInt(3);
                    for (int i=0; i<burstCount; i++) {
                        Particle pt = new Particle();
                        pt.x = posX * 100 + Rand.spread(200);
                        pt.y = posY * 100 + Rand.spread(200);
                        pt.vx = Rand.spread(200); pt.vy = Rand.spread(200);
                        pt.frame = 2 + Rand.nextInt(2); pt.lifetime = 6 + Rand.nextInt(3);
                        sprites.add(pt);
                    }
                }
                posX += stepX; posY += stepY;
                if (tick >= stepLimit && sprites.size() == 0) finish();
                return;
            }

            // lifts the target, then throws it; the local player is respawned at the end
            case 162: {
                if (tick == 20) { stepY = 0; }
                if (tick == 100 || tick == 105 || tick == 110) GameScreen.addSkillEffect((short)10, 0, owner.posX, owner.posY - owner.jumpHeight - owner.bodyHeight / 2, facing, owner);
                if (tick > 30 && tick < 120) owner.jumpHeight = (tick - 20) / 10;
                posY += stepY; posX += stepX;
                if (tick == 114) {
                    posX = owner.posX * 100; posY = (owner.posY - owner.jumpHeight - owner.bodyHeight / 2) * 100;
                    stepX = 50;
                    if (owner.facing == 0) stepX = -50;
                    stepY = -15;
                }
                if (tick >= stepLimit) {
                    if (owner == GameScreen.player) {
                        Player.firstTick = true;
                        Game.overlay.state = 1;
                        Game.overlay.attach(Game.panel);
                        Game.overlay.selected = 0;
                        GameScreen.player.reset();
                        Game.reset();
                    }
                    GameScreen.stopRain();
                    finish();
                }
                return;
            }

            case 163: if (tick >= stepLimit) finish(); return;

            // particles move until the duration ends, then play a 5-step fade each
            case 164:
                spriteId++; if (spriteId > 2) spriteId = 0;
                boolean allDone = true;
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    if (pt.age == 0) {
                        allDone = false;
                        if (tick >= stepLimit) pt.age = 1;
                        else { pt.x += pt.vx; pt.y += pt.vy; }
                    }
                    else if (pt.age > 0) {
                        pt.age++;
                        if ((pt.age - 1) / 2 >= 5) { pt.age = -1; sprites.remove(pt); i--; }
                        allDone = false;
                    }
                }
                if (allDone) finish();
                return;

            // 4-frame cycle while the owner stays in stance 5
            case 165:
                // The cycle advances every other game frame. It ends the first tick the owner
                // leaves stance 5.
                if (Game.tick % 2 == 0) spriteId++;
                if (spriteId > 3) spriteId = 0;
                if (owner.stance != 5) finish();
                return;

            // plays the frame sequence in frameIndices once
            case 166:
                // frameIndex counts the frames played. The effect dies once frameIndex passes frameIndices.length,
                // and frameIndex is reset to 0.
                frameIndex++; if (frameIndex > frameIndices.length) { frameIndex = 0; finish(); }
                if (frameIndex < frameIndices.length) spriteId = frameIndices[frameIndex];
                return;

            case 168: {
                for (int i=0; i<sprites.size(); i++) {
                    Particle pt = (Particle)sprites.get(i);
                    pt.update();
                    pt.vy++;
                }
                if (tick >= stepLimit) finish();
                return;
            }

            default:
                if (tick >= stepLimit) finish(); return;
        }
    }


    /**
     * Moves the shot, pins posX back to originX at phases 2, 4 and 6, and speeds it up by 2*dir
     * per frame from tick 7 until stepX passes 20. It then ages its particles and spawns a new
     * column while tick is below stepLimit.
     */
    private void advanceShots() {
        posX += stepX;
        posY += stepY;
        if (tick == 2 || tick == 4 || tick == 6) {
            posX = originX - (dir * 24);
        }
        if (tick >= 7 && stepX <= 20) {
            stepX += dir << 1;
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle;
            particle = (Particle) sprites.get(i);
            particle.update();
            if ((mode == 0) && (particle.age == 2)) {
                particle.frame = 0;
            }
            if (particle.age >= particle.lifetime) {
                sprites.remove(particle);
                i--;
            }
        }
        if (tick < stepLimit) {
            if (mode == 1) {
                for (int k = 0; k <= sequence[tick]; k++) {
                    Particle particle = new Particle();
                    particle.x = posX;
                    particle.y = (posY - (sequence[tick] * 10)) + (k * 20);
                    if (sequence[tick] >= 2) {
                        if (sequence[tick] == 2) {
                            if (k == 1) {
                                particle.lifetime = 4;
                            } else {
                                particle.lifetime = 2;
                            }
                        } else if (sequence[tick] == 3) {
                            if (k == 1 || k == 2) {
                                particle.lifetime = 4;
                            } else {
                                particle.lifetime = 2;
                            }
                        } else if (k == 2) {
                            particle.lifetime = 6;
                        } else if (k == 1 || k == 3) {
                            particle.lifetime = 4;
                        } else {
                            particle.lifetime = 2;
                        }
                    } else {
                        particle.lifetime = 2;
                    }
                    sprites.add(particle);
                }
            } else if (sequence[tick] == 2) {
                Particle particle = new Particle();
                particle.x = posX;
                particle.y = posY;
                particle.frame = 1;
                particle.lifetime = 4;
                sprites.add(particle);
            }
        }
        if (tick >= stepLimit && sprites.size() == 0) {
            finish();
        }
    }

    private void advanceDrops() {
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = (Particle) sprites.get(i);
            particle.age++;
            if (particle.age >= 3) {
                sprites.remove(particle);
                i--;
            }
        }
        if (tick >= stepLimit) {
            if (sprites.size() == 0) {
                finish();
            }
            return;
        }
        if (variant == 2 || variant == 3) {
            if (tick % 2 == 0) {
                Particle particle = new Particle(posX + Rand.spread(15), posY + Rand.spread(20));
                sprites.add(particle);
            }
        }
    }

    private void advanceRing() {
        if (tick == stepLimit) {
            {
                applyAlignment(1, target);
                if (variant == 1) {
                    GameScreen.addSkillEffect((short) 25, 0, targetX, targetY, facing, owner);
                } else {
                    GameScreen.addSkillEffect((short) 8, 0, targetX, targetY, facing, owner);
                }
                GameScreen.addSkillEffect((short) 93, 2, targetX, targetY, facing, owner);
            }
        }
        if (tick >= stepLimit) {
            if (sprites.size() == 0) {
                finish();
            }
        } else if (tick >= 1) {
            if (variant == 1) {
                Particle particle = new Particle(posX, posY);
                sprites.add(particle);
            }
            posX += stepX;
            posY += stepY;
        }
        // At phase 1 the scene aims at the target's mid-height (when a target exists) and
        // launches. stepLimit grows by 2 so the flight has time to arrive.
        if (tick == 1) {
            if (target != null) {
                targetY = target.posY - (target.bodyHeight / 2);
            }
            int dx = targetX - posX;
            int dy = targetY - posY;
            scale = 14;
            fitToBounds(dx, dy, null);
            stepLimit += 2;
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = (Particle) sprites.get(i);
            particle.age++;
            if (particle.age >= 4) {
                sprites.remove(particle);
                i--;
            }
        }
    }

    private void advanceBubbles() {
        if (tick < stepLimit) {
            if (tick % 2 == 0) {
                Particle particle = new Particle();
                particle.x = posX + Rand.spread(20);
                particle.y = posY + Rand.spread(20);
                if (effectType == 138) {
                    particle.frame = Rand.nextInt(2);
                }
                sprites.add(particle);
            }
        }
        // Uses a strict comparison, so this kind of scene runs one frame past stepLimit before it
        // can end.
        if (tick > stepLimit && sprites.size() == 0) {
            finish();
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = (Particle) sprites.get(i);
            particle.age++;
            if (particle.age >= 6) {
                sprites.remove(particle);
                i--;
            }
        }
    }

    private void advanceBurst() {
        if (tick >= stepLimit) {
            finish();
        }
        if (tick == 0) {
            int heading = 0;
            for (int i = 0; i < 8; i++) {
                Particle p = new Particle(posX + ((Rand.cos(heading) * 45) / 1000), posY + ((Rand.sin(heading) * 35) / 1000));
                sprites.add(p);
                heading += 45;
            }
        }
        int createdThisFrame = 0;
        if (tick == 3) {
            int angle = 0;
            for (int i = 0; i < 12; i++) {
                Particle p = new Particle(posX + ((Rand.cos(angle) * 75) / 1000), posY + ((Rand.sin(angle) * 45) / 1000));
                sprites.add(p);
                if (variant == 11 || variant == 12) {
                    // tiles 0 and 2 can hold a lingering effect
                    int tile = Game.tileMap.tileAt(p.x, p.y);
                    if (tile == 0 || tile == 2) {
                        effects.add(p);
                        GameScreen.addSkillEffect((short) 110, 0, p.x, p.y, facing, owner);
                    }
                }
                angle += 30;
            }
        }
        if (tick == 6 && variant != 12) {
            int angle = 0;
            for (int i = 0; i < 24; i++) {
                createdThisFrame++;
                Particle p = new Particle(posX + ((Rand.cos(angle) * 85) / 1000), posY + ((Rand.sin(angle) * 55) / 1000));
                sprites.add(p);
                if (variant == 11) {
                    int tile = Game.tileMap.tileAt(p.x, p.y);
                    if (tile == 0 || tile == 2) {
                        effects.add(p);
                        if (createdThisFrame % 2 == 0) {
                            GameScreen.addSkillEffect((short) 110, 0, p.x, p.y, facing, owner);
                        }
                    }
                }
                angle += 15;
            }
        }
        if (tick == 10 && variant == 11) {
            int angle = 0;
            for (int i = 0; i < 32; i++) {
                createdThisFrame++;
                Particle p = new Particle(posX + ((Rand.cos(angle) * 115) / 1000), posY + ((Rand.sin(angle) * 80) / 1000));
                sprites.add(p);
                if (variant == 11) {
                    int tile = Game.tileMap.tileAt(p.x, p.y);
                    if (tile == 0 || tile == 2) {
                        effects.add(p);
                        if (createdThisFrame % 2 == 0) {
                            GameScreen.addSkillEffect((short) 110, 0, p.x, p.y, facing, owner);
                        }
                    }
                }
                angle += 11;
            }
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = (Particle) sprites.get(i);
            particle.age++;
            if (particle.age >= 3) {
                sprites.remove(particle);
                i--;
            }
        }
        int extraParticlePairs = 0;
        for (int j = 0; j < effects.size(); j++) {
            Particle particle = (Particle) effects.get(j);
            particle.age++;
            if (particle.age >= 8) {
                if (extraParticlePairs % 2 == 0) {
                    GameScreen.addSkillEffect((short) 63, 0, particle.x, particle.y, facing, owner);
                }
                extraParticlePairs++;
                effects.remove(particle);
                j--;
            }
        }
    }

    /**
     * When its phases end, the scene re-arms with a fresh stepLimit of 4..6 and new spokes until
     * delay has passed since startTime. The B variant differs only in passing colorBase 10 so
     * spokes pick random color indexes.
     */
    private void advanceSpinA() {
        for (int i = 0; i < sprites.size(); i++) {
            Quad spoke;
            spoke = (Quad) sprites.get(i);
            spoke.update();
            if (tick >= stepLimit) {
                sprites.remove(spoke);
                i--;
            }
        }
        if (tick >= stepLimit) {
            if (Game.currentTime - startTime >= delay) {
                sprites.clear();
                finish();
            } else {
                stepLimit = Rand.between(4, 6);
                tick = 0;
                spawnSpokes(scale, spokeMinRadius, spokeMaxRadius, 0, pieceCount);
            }
        }
    }

    private void advanceSpinB() {
        for (int i = 0; i < sprites.size(); i++) {
            Quad spoke;
            spoke = (Quad) sprites.get(i);
            spoke.update();
            if (tick >= stepLimit) {
                sprites.remove(spoke);
                i--;
            }
        }
        if (tick >= stepLimit) {
            if (Game.currentTime - startTime >= delay) {
                sprites.clear();
                finish();
            } else {
                stepLimit = Rand.between(4, 6);
                tick = 0;
                spawnSpokes(scale, spokeMinRadius, spokeMaxRadius, 10, pieceCount);
            }
        }
    }

    private void advanceBeam() {
        if (tick == stepLimit) {
            {
                applyAlignment(1, target);
                GameScreen.addSkillEffect((short) 25, 0, targetX, targetY, facing, owner);
            }
        }
        if (tick >= stepLimit) {
            if (sprites.size() == 0) {
                finish();
            }
        } else if (tick >= 1) {
            Particle particle = new Particle(posX, posY);
            sprites.add(particle);
            posX += stepX;
            posY += stepY;
        }
        if (tick == 1) {
            if (target != null) {
                targetY = target.posY - (target.bodyHeight / 2);
            }
            int dx = targetX - posX;
            int dy = targetY - posY;
            scale = 14;
            fitToBounds(dx, dy, null);
            stepLimit += 2;
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = (Particle) sprites.get(i);
            particle.age++;
            if (particle.age >= 4) {
                sprites.remove(particle);
                i--;
            }
        }
    }

    private void advanceCharge() {
        if (tick == stepLimit && target != null) {
            {
                applyAlignment(1, target);
                GameScreen.addSkillEffect((short) 25, 0, targetX, targetY, facing, owner);
            }
        }
        if (tick >= stepLimit) {
            if (tick == stepLimit && target != null) {
                GameScreen.addSkillEffect((short) 93, 0, posX, posY, facing, owner);
            }
            if (sprites.size() == 0) {
                finish();
            }
        } else {
            if (variant == 1 || variant == 2 || variant == 3 || variant == 4) {
                Particle particle = new Particle(posX, posY);
                sprites.add(particle);
            }
            posX += stepX;
            posY += stepY;
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = (Particle) sprites.get(i);
            particle.age++;
            if (particle.age >= 3) {
                sprites.remove(particle);
                i--;
            }
        }
    }

    private void advanceTwin() {
        if (tick == stepLimit) {
            {
                applyAlignment(1, target);
                if (target != null) {
                    GameScreen.addSkillEffect((short) 19, tick / 3 == 0 ? 0 : 1, target.posX, target.posY - (target.bodyHeight / 2), facing, owner);
                    GameScreen.addSkillEffect((short) 93, 0, target.posX, target.posY - (target.bodyHeight / 2), facing, owner);
                    if (variant == 2) {
                        GameScreen.addSkillEffect((short) 108, 6, target.posX, target.posY - (target.bodyHeight / 2), facing, owner);
                    }
                }
            }
        }
        if (tick >= stepLimit) {
            if (sprites.size() == 0) {
                finish();
            }
        } else {
            if (variant == 2) {
                Particle upper = new Particle(posX, posY - 16);
                sprites.add(upper);
                Particle lower = new Particle(posX, posY + 16);
                sprites.add(lower);
            }
            posX += stepX;
            posY += stepY;
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = (Particle) sprites.get(i);
            particle.age++;
            if (particle.age >= 3) {
                sprites.remove(particle);
                i--;
            }
        }
    }

    private void followTarget() {
        if (target != null) {
            posX = target.posX;
            if (variant == 0) {
                posY = target.posY - (target.bodyHeight / 2);
            } else if (variant == 1) {
                posY = (target.posY - target.bodyHeight) - 8;
            }
        }
        if (tick >= stepLimit) {
            finish();
        }
    }

    private void advanceFade() {
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle;
            particle = (Particle) sprites.get(i);
            particle.update();
            particle.tick++;
        }
        if (tick >= stepLimit) {
            finish();
        }
    }

    private void advanceHoming() {
        if (tick == 10) {
            marker = -1;
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle;
            particle = (Particle) sprites.get(i);
            particle.update();
            if (particle.age < particle.holdAt) {
                particle.tick++;
            } else if (particle.age == particle.holdAt) {
                particle.speed = 0;
                particle.tick = 0;
                // particles stopping outside tiles 0 and 2 are expired at once
                int tile = Game.tileMap.tileAt(particle.x, particle.y);
                if (tile != 0 && tile != 2) {
                    particle.age = 100;
                }
            }
            if (particle.age >= 100 || particle.age >= particle.lifetime) {
                sprites.remove(particle);
                i--;
            }
        }
        if (tick >= stepLimit) {
            finish();
        }
    }

    private void advanceAimed() {
        if (tick == 10) {
            marker = -1;
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle;
            particle = (Particle) sprites.get(i);
            particle.update();
            if (particle.state == 1) {
                if (particle.age > particle.lifetime - 2) {
                    particle.frame = 2 - (particle.lifetime - particle.age);
                }
                if (particle.frame > 2 || particle.frame < 0) {
                    particle.frame = 2;
                }
            }
            if (particle.age < particle.holdAt) {
                particle.tick++;
            } else if (particle.age == particle.holdAt) {
                particle.speed = 0;
                particle.tick = 0;
                int tile = Game.tileMap.tileAt(particle.x, particle.y);
                if (tile == 0 || tile == 2) {
                    // On a tile that holds effects, a frame 2 or 3 particle switches to state 1
                    // with a coin flip, except when effectType is 115.
                    if (effectType != 115 && Rand.nextInt(2) == 0 && (particle.frame == 2 || particle.frame == 3)) {
                        particle.state = 1;
                        particle.frame = 0;
                    }
                } else {
                    particle.age = 100;
                }
            }
            if (particle.age >= 100 || particle.age >= particle.lifetime) {
                sprites.remove(particle);
                i--;
            }
        }
        if ((tick >= stepLimit && sprites.size() == 0) || tick >= 80) {
            finish();
        }
    }

    private void advanceRain() {
        // Unlike the other movers, this one still moves and emits on the stepLimit frame itself,
        // then fires effect 1 at the target.
        if (tick <= stepLimit) {
            for (int l = 0; l < 3; l++) {
                Particle particle = new Particle(posX + Rand.spread(4), posY + Rand.spread(4));
                particle.age = Rand.nextInt(3);
                sprites.add(particle);
            }
            posX += stepX;
            posY += stepY;
        }
        if (tick == stepLimit) {
            GameScreen.addSkillEffect((short) 1, 0, targetX, targetY, facing, owner);
        }
        if (tick >= stepLimit && sprites.size() == 0) {
            finish();
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = (Particle) sprites.get(i);
            particle.y += 2;
            particle.age++;
            if (particle.age >= 4) {
                sprites.remove(particle);
                i--;
            }
        }
    }

    private void advanceShooter() {
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = (Particle) sprites.get(i);
            particle.age++;
            if (particle.age >= particle.lifetime) {
                sprites.remove(particle);
                i--;
            }
        }
        if (tick == 2) {
            Particle particle = new Particle();
            particle.x = posX;
            particle.y = posY;
            particle.lifetime = 6;
            particle.sprite = new Sprite(variant + 1, 55, 55);
            sprites.add(particle);
        }
        if (tick >= stepLimit && sprites.size() == 0) {
            finish();
        }
    }

    private void advanceFinale() {
        if (active) {
            if (tick % 2 == 0) {
                for (int i = 0; i < 3; i++) {
                    Particle particle = new Particle(posX + Rand.spread(4), posY + Rand.spread(4));
                    particle.age = Rand.nextInt(3);
                    sprites.add(particle);
                }
            }
            if (tick <= 5) {
                posX += stepX;
                posY += stepY;
            }
            if (tick == 5) {
                stepX = 0;
                stepY = 0;
            }
            if (tick == 10) {
                stepLimit = 60;
                scale = 10000;
                moveMode = 2;
                heading = 0;
                switch (facing) {
                    case 0:
                        heading = 180;
                        break;
                    case 2:
                        heading = 0;
                        break;
                }
                speed = 4096;
                stepX = 0;
                stepY = 0;
                stepCounter = 0;
                // speed 4096 shifted right by 10 makes offsetX and offsetY equal to 4 times Rand.cos and
                // Rand.sin of the angle.
                offsetX = (speed * Rand.cos(heading)) >> 10;
                offsetY = (speed * Rand.sin(heading)) >> 10;
            }
            if (tick >= 10) {
                trackTarget(target, 0);
            }
        } else if (sprites.size() == 0) {
            finish();
            GameScreen.addSkillEffect((short) 91, 0, posX, posY, facing, owner);
        }
        for (int i = 0; i < sprites.size(); i++) {
            Particle particle = (Particle) sprites.get(i);
            particle.y += 2;
            particle.age++;
            if (particle.age >= 6) {
                sprites.remove(particle);
                i--;
            }
        }
    }

    /**
     * effectType 22 is not cut off. Clearing active lets advanceFinale drain its particles and
     * play its closing effect. Every other kind finishes immediately.
     */
    public final void cancel() {
        if (effectType == 22) {
            active = false;
        } else {
            finish();
        }
    }

    /**
     * tick -1 also tells spawnSpokes to drop old sprites if it is called afterwards.
     */
    private void finish() {
        finished = true;
        tick = -1;
    }

    private void setupTarget() {
        posX = target.posX;
        if (variant == 0) {
            {
                sprite = new Sprite(55, 32, 30);
                stepLimit = 6;
                moveMode = 1;
                posY = target.posY - (target.bodyHeight / 2);
            }
            return;
        }
        if (variant == 1) {
            {
                sprite = new Sprite(56, 28, 15);
                stepLimit = 8;
                moveMode = 2;
                posY = (target.posY - target.bodyHeight) - 8;
            }
        }
    }

    private void initBoss() {
        spriteC = new Sprite(50, 48, 48, 32, 32);
        moveMode = 2;
        sprite = new Sprite(0, 14, 14);
        spriteB = new Sprite(52, 5, 5);
        originX = posX;
        originY = posY;
    }

    private void initShooter() {
        switch (variant) {
            case 0:
                {
                    sprite = new Sprite(51, 9, 9);
                    spriteB = new Sprite(52, 5, 5);
                }
                break;
            case 1:
                {
                    sprite = new Sprite(53, 9, 9);
                    spriteB = new Sprite(54, 5, 5);
                }
                break;
        }
        // stepX is 2..7 away from the facing direction (negative when facing is 0). stepY is 6..10
        // upward.
        stepX = Rand.between(2, 7);
        if (facing == 0) {
            stepX = -stepX;
        }
        stepY = -Rand.between(6, 10);
        stepLimit = 30;
    }

    private void initSwarm() {
        if (Game.isOver()) {
            finish();
            return;
        }
        moveMode = 2;
        sprite = new Sprite(48, 12, 11);
        spriteB = new Sprite(30, 38, 38);
        this.stepLimit = Rand.between(12, 16);
        int total = Rand.between(3, 7);
        for (int i = 0; i < total; i++) {
            Particle p = new Particle();
            p.x = posX + Rand.spread(5);
            p.y = posY + Rand.spread(7);
            p.frame = Rand.nextInt(sprite.frames);
            p.spin = Rand.nextInt(2);
            p.tick = -Rand.between(6, 9);
            p.speed = Rand.between(1, 4);
            if (i % 2 == 0) {
                p.speed = -p.speed;
            }
            sprites.add(p);
        }
    }

    private void initSpeed() {
        int bias = 0;
        if (variant == 1) {
            bias = 50;
        }
        // Variant 1 adds a bias of 50. Example: stepX becomes 200..500 instead of 150..400, and
        // stepY becomes -(750..1100) instead of -(700..1000).
        stepX = Rand.between(bias + 150, 400 + (bias << 1));
        stepY = -Rand.between(bias + 700, 1000 + (bias << 1));
    }

    /**
     * Builds count pairs of opposite spokes around originX/originY. The callers pass pieceCount as
     * count, so the number of pairs comes from that field. Spoke k takes a random angle inside its
     * own 180/count degree sector, with 5 degrees trimmed off each side. Example: count 6 gives
     * sectors 30 wide, so k=0 lands in 5..25 and k=1 in 35..55.
     */
    private void spawnSpokes(int width, int minRadius, int maxRadius, int colorBase, int count) {
        // A finished scene has tick -1, so its old spokes are dropped before new ones are added.
        if (tick == -1) {
            sprites.clear();
        }
        colors = new int[count];
        if (maxRadius <= minRadius) {
            maxRadius = minRadius + 1;
        }
        for (int i = 0; i < count; i++) {
            if (Rand.nextInt(2) == 0) {
                colors[i] = cache[spokeColorSet][Rand.nextInt(3)];
            } else {
                colors[i] = cache[spokeColorSet][2];
            }
        }
        for (int k = 0; k < count; k++) {
            Quad quadA = new Quad();
            int sectorStart = 5 + ((180 / count) * k);
            int sectorEnd = ((180 / count) + ((180 / count) * k)) - 5;
            if (sectorEnd <= sectorStart) {
                sectorEnd = sectorStart + 1;
            }
            int radius = Rand.between(minRadius, maxRadius);
            int length = Rand.between(width, width + 3);
            int spokeAngle = Rand.between(sectorStart, sectorEnd);
            int inner = Rand.between(13, 23);
            if (count == 8) {
                inner = Rand.between(50, 70);
            }
            boolean fast = Rand.nextInt(4) == 0;
            int angleA = spokeAngle % 360;
            angleA = Rand.wrapAngle(angleA);
            // Each spoke runs from inner+radius inward to inner along angleA. Both ends
            // use the same fast flag and length.
            quadA.init((originX - (Rand.sin(angleA) * (radius + inner))), (originY - (Rand.cos(angleA) * (radius + inner))), (originX - (Rand.sin(angleA) * inner)), (originY - (Rand.cos(angleA) * inner)), Rand.sin(angleA) * length, Rand.cos(angleA) * length, fast);
            if (colorBase > 1) {
                quadA.colorIndex = Rand.nextInt(colorBase);
            }
            sprites.add(quadA);
            // second spoke points roughly the opposite way
            Quad quadB = new Quad();
            int angleB = angleA + (180 + Rand.between(2, 5));
            angleB %= 360;
            angleB = Rand.wrapAngle(angleB);
            quadB.init((originX - (Rand.sin(angleB) * (radius + inner))), (originY - (Rand.cos(angleB) * (radius + inner))), (originX - (Rand.sin(angleB) * inner)), (originY - (Rand.cos(angleB) * inner)), Rand.sin(angleB) * length, Rand.cos(angleB) * length, fast);
            if (colorBase > 1) {
                quadB.colorIndex = Rand.nextInt(colorBase);
            }
            sprites.add(quadB);
        }
    }

    private void spawnVolley(int count) {
        sprite = new Sprite(179, 54, 25);
        for (int k = 0; k < count; k++) {
            Particle p = new Particle();
            p.y = -Rand.nextInt(30);
            p.vy = Rand.between(3, 8);
            p.frame = 3 + Rand.nextInt(3);
            sprites.add(p);
        }
        targetX = posX;
        targetY = posY;
        posX = target.posX;
        posY = target.posY;
    }

    // 战斗特效：生成各类粒子与投射物

    /**
     * 生成地面敌人
     */
    private void spawnGroundEnemies() {
        this.stepLimit = Rand.between(24, 40);
        this.sprite = new Sprite(139, 10, 10);
        int particleCount = Rand.between(4, 8);
        this.stepLimit = Rand.between(34, 60);
        if (this.effectType == 107) {
            this.sprite = new Sprite(162, 10, 20);
            particleCount = Rand.between(3, 5);
            this.stepLimit = Rand.between(10, 16);
        } else if (this.effectType == 110) {
            this.sprite = new Sprite(227, 10, 10, 4);
            this.spriteB = new Sprite(226, 13, 11, 3);
            this.stepLimit = Rand.between(34, 60);
        } else if (this.effectType == 115) {
            particleCount = Rand.between(10, 14);
            this.sprite = new Sprite(262, 20, 15);
            this.spriteB = new Sprite(261, 61, 33);
            this.stepLimit = Rand.between(104, 130);
        }
        for (int i = 0; i < particleCount; i++) {
            Particle p = new Particle();
            p.x = this.posX + Rand.spread(5);
            p.y = this.posY + Rand.spread(7);
            p.frame = Rand.nextInt(this.sprite.frameCount);
            p.delay = Rand.between(12, 16);
            p.speedX = Rand.nextInt(2);
            p.vy = Rand.signedBetween(2, 5) - 6;
            p.vx = Rand.nextInt(5);
            p.lifetime = this.stepLimit;
            if (this.effectType == 110) {
                p.frame = Rand.nextInt(4);
                p.lifetime = this.stepLimit;
            }
            else if (this.effectType == 115) {
                p.y -= 15;
                if (i == 0) {
                	p.frame=3;
                }
                else {
                	p.frame=Rand.nextInt(3);
                }
                p.delay = Rand.between(8, 12);
                p.lifetime = p.delay + Rand.between(70, 100);
                p.vx = 1+Rand.nextInt(5);
                this.tag=-1;
                
            }
            else if (this.effectType == 107) {
                p.speedX = Rand.nextInt(2);
                p.vy = Rand.signedBetween(2, 5);
                p.vx = Rand.between(2, 5);
            }
            if (i % 2 == 0) {
                p.vx = -p.vx;
            }
            this.sprites.add(p);
        }

    }
    /**
     * 生成空中敌人（Boss）
     */
    private void spawnSkyEnemies() {
        this.stepLimit = Rand.between(10, 14);
        int particleCount = Rand.between(5, 9);
        if (this.variant == 1) {
            particleCount = Rand.between(3, 7);
            this.stepLimit = Rand.between(6, 10);
            this.spriteB = new Sprite(79, 25, 25);
            this.sprite = new Sprite(142, 10, 10);
        } else if (this.variant == 2) {
            this.spriteB = new Sprite(87, 35, 35, 28, 28);
            this.sprite = new Sprite(214, 8, 8);
        } else {
            this.spriteB = new Sprite(141, 50, 54, 36, 39);
            this.sprite = new Sprite(142, 10, 10);
        }
        for (int i = 0; i < particleCount; i++) {
            Particle p = new Particle();
            p.x = this.posX + Rand.spread(20);  // 随机偏移
            p.y = this.posY + Rand.spread(20);
            p.frame = Rand.nextInt(this.sprite.frameCount);
            p.speedX = Rand.nextInt(2);
            p.vy = Rand.signedBetween(1, 4);
            p.vx = Rand.between(1, 4);  // 水平速度
            if (i % 2 == 0) {
                p.vx = -p.vx;
            }
            this.sprites.add(p);
        }
    }
    /**
     * 生成飞行投射物
     */
    private void spawnFlyers() {
        this.sprite = new Sprite(27, 24, 32);
        this.stepLimit = 10;
        // 简化模式下不使用 4 及以上的子类型
        if (Game.isLowQuality() && (this.variant >= 4 )) {
            this.variant = 0;
        }
        if (this.variant == 1 || this.variant == 11 || this.variant == 12) {
            this.sprite = new Sprite(99, 32, 32);
            this.spriteB = new Sprite(138, 62, 64, 47, 48);
            this.stepLimit = 14;
        } else if (this.variant == 2) {
            this.sprite = new Sprite(225, 24, 32);
        } else if (this.variant == 3) {
            this.sprite = new Sprite(85, 34, 34, 28, 28);
        } else if (this.variant >= 4 && this.variant <= 7) {
            this.mode = this.variant - 4;  // 子类型 4-7 对应模式 0-3
            this.sprite = new Sprite(273, 24, 32, 3);
        } else if (this.variant == 8) {
            this.sprite = new Sprite(273, 24, 32, 3);
        } else if (this.variant == 9) {
            this.mode = 2;
            this.sprite = new Sprite(273, 24, 32, 3);
        } else if (this.variant == 10) {
            this.sprite = new Sprite(99, 32, 32);
        }
        for (int i = 0; i < 3; i++) {
            Particle p = new Particle(this.posX + Rand.spread(15), this.posY + Rand.spread(15));
            this.sprites.add(p);
        }
    }
    /**
     * 生成Boss攻击模式
     */
    private void spawnBossPattern() {
        this.sprite = new Sprite(113, 25, 25);
        this.spriteB = new Sprite(52, 5, 5);
        this.stepLimit = 16;
        this.style = 2;
        for (int i = 0; i < 10; i++) {
            Particle p = new Particle(this.posX + Rand.spread(3), this.posY + Rand.spread(3));
            p.vx = Rand.spread(5);
            p.vy = -5 + Rand.spread(5);  // 向上飞行
            p.variant = Rand.nextInt(4);
            this.sprites.add(p);
        }

    }
    /**
     * 初始化瞄准攻击
     */
    private void initAimedShot() {
        this.sprite = new Sprite(112, 20, 14);
        this.scale = 12;
        int dx = this.targetX - this.posX;
        int dy = this.targetY - this.posY;
        this.fitToBounds(dx, dy, null);
        // 由瞄准角度得出方向
        this.mode = sizeFor(Rand.angle(dx, dy));
    }
    /**
     * 随机群体攻击子弹
     */
    private void spawnRandomSwarm() {
        if (this.variant == 1) {
            this.sprite = new Sprite(107, 50, 54, 38, 41);
        } else {
            this.sprite = new Sprite(108, 38, 38, 32, 32);
        }
        this.spriteB = new Sprite(110, 5, 5);
        this.spriteC = new Sprite(109, 9, 9);
        this.stepLimit = 30;
        this.style = 2;
        for (int i = 0; i < 30; i++) {
            Particle p = new Particle(this.posX + Rand.spread(3), this.posY + Rand.spread(3));
            p.vx = Rand.spread(5);
            p.vy = -5 + Rand.spread(5);  // 向上飞行
            p.variant = Rand.nextInt(4);
            if (this.mode == 1) {
                p.frame = Rand.nextInt(this.spriteB.frameCount);
            } else {
                p.frame = Rand.nextInt(2 + this.variant);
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
        if (this.variant == 1) {
            this.mode = 1;
        } else if (this.variant == 2) {
            this.mode = 0;
        } else {
            this.mode = Rand.nextInt(2);
        }
        if (this.mode == 0) {
            this.sprite = new Sprite(108, 38, 38, 32, 32);
            this.spriteB = new Sprite(110, 5, 5);
            this.spriteC = new Sprite(109, 9, 9);
        } else {
            this.sprite = new Sprite(113, 25, 25);
            this.spriteB = new Sprite(221, 5, 5, 4);
            this.spriteC = new Sprite(220, 9, 9, 4);
        }
        this.stepLimit = 30;
        this.style = 2;
        for (int i = 0; i < 30; i++) {
            Particle p = new Particle(this.posX + Rand.spread(3), this.posY + Rand.spread(3));
            p.vx = Rand.spread(6);
            p.vy = -7 + Rand.spread(5);  // 向上飞行
            p.variant = Rand.nextInt(4);
            if (this.mode == 1) {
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
        if (this.variant != (byte)0) {
            this.mode = this.variant;
        } else {
            this.mode = Rand.nextInt(3);
        }
        if (this.mode == 1) {
            this.sprite = new Sprite(19, 5);
            this.spriteB = new Sprite(110, 5, 5);
            this.spriteC = new Sprite(109, 9, 9);
        } else if (this.mode == 2) {
            this.sprite = new Sprite(50, 3);
            this.spriteB = new Sprite(109, 9, 9);
            this.spriteC = new Sprite(220, 9, 9, 4);
        } else {
            this.sprite = new Sprite(113, 25, 25);
            this.spriteB = new Sprite(221, 5, 5, 4);
            this.spriteC = new Sprite(51, 9, 9);
        }
        this.stepLimit = 30;
        this.style = 2;
        for (int i = 0; i < 30; i++) {
            Particle p = new Particle(this.posX + Rand.spread(3), this.posY + Rand.spread(3));
            p.vx = Rand.spread(6);
            p.vy = -7 + Rand.spread(5);  // 向上飞行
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
            this.sprite = new Sprite(108, 5);
        } else if (this.mode == 1) {
            this.sprite = new Sprite(50, 3);
        } else {
            this.sprite = new Sprite(113, 5);
        }
        this.stepLimit = 10;
    }
    /**
     * 生成两侧对飞弹
     */
    private void spawnSidePair() {
        this.sprite = new Sprite(78, 22, 28);
        // 先随机速度 然后分头发射
        int sideSpeed = Rand.signedBetween(1, 4);
        Particle p1 = new Particle(this.posX, this.posY);
        p1.vx = sideSpeed;;
        p1.vy = -3;
        p1.lifetime = Rand.between(7, 12);;
        this.sprites.add(p1);
        // 另一枚子弹反向飞
        Particle p2 = new Particle(this.posX, this.posY);
        p2.vx = -sideSpeed;
        p2.vy = 3;
        p2.lifetime = Rand.between(7, 12);
        this.sprites.add(p2);
        if (this.variant == 1) {
            Particle p3 = new Particle(this.posX, this.posY);
            p3.vx = -sideSpeed;
            p3.vy = -3;
            p3.lifetime = Rand.between(10, 14);
            this.sprites.add(p3);
            Particle p4 = new Particle(this.posX, this.posY);
            p4.vx = sideSpeed;;
            p4.vy = 3;
            p4.lifetime = Rand.between(10, 14);
            this.sprites.add(p4);
        }
    }
    /**
     * 生成掉落物
     */
    private void spawnDrops() {
        if (Game.isLowQuality()) {
            this.finish();  // 简化模式直接结束
            return;
        }
            if (this.variant == 2) {
                this.sprite = new Sprite(110, 5, 5);
            } else if (this.variant == 1) {
                this.sprite = new Sprite(52, 5, 5);
            } else {
                this.sprite = new Sprite(54, 5, 5);
            }
        int dropCount = Rand.between(4, 7);
        for (int i = 0; i < dropCount; i++) {
            Particle p = new Particle(this.posX + Rand.spread(5), this.posY + Rand.spread(5));
            p.vx = Rand.signedBetween(1, 5);
            p.vy = -7 + Rand.between(1, 4);
            p.lifetime = Rand.between(10, 14);
            p.frame = Rand.nextInt(this.sprite.frameCount);  // 随机帧
            this.sprites.add(p);
        }
    }
    /**
     * 初始化单枚从高处落下的投射物
     */
    private void initDropper() {
        this.stepLimit = 15;
        this.sprite = new Sprite(66, 15, 55, 1);
        this.spriteB = new Sprite(67, 3, 25, 1);
        // The origin is raised by 150 before the particle is built, so the dropper starts above
        // the impact point and falls at stepY per tick.
        this.posY -= 150;
        this.stepY = 30;
        Particle dropper = new Particle(this.posX, this.posY);
        dropper.vy = this.stepY;  // 立即开始下落
        dropper.speedX = 1;
        dropper.frame = 0;
        dropper.lifetime = 10;
        this.sprites.add(dropper);
    }
    /**
     * 生成悬停投射物
     */
    private void spawnHoverers() {
        this.stepLimit = 15;
        this.sprite = new Sprite(66, 15, 55, 1);
        this.spriteB = new Sprite(67, 3, 25, 1);
        for (int i = 0; i < 10; i++) {
            Particle hover = new Particle(this.posX + Rand.spread(20), this.posY - Rand.nextInt(30) + 10);
            hover.vy = -2 - Rand.nextInt(4);  // 向上漂浮
            hover.speedX = 0;
            hover.frame = Rand.nextInt(this.spriteB.frameCount);
            hover.lifetime = Rand.between(12, 20);
            this.sprites.add(hover);
        }
    }
    /**
     * 生成集群弹
     */
    private void spawnCluster() {
        this.sprite = new Sprite(199, 30, 16);
        this.stepLimit = 10;
        // 生成分散的碎片
        for (int i = 0; i < 4; i++) {
            Particle block = new Particle();
            block.x = this.posX + Rand.spread(10);  // 展开
            block.y = this.posY + Rand.spread(5);
            // 奇偶交替左右方向
            block.vx = (-2 + (i % 2) * 4) + Rand.spread(2);
            block.vy = -1 + Rand.spread(3);
            block.frame = Rand.nextInt(2);
            block.lifetime = Rand.between(6, 10);
            this.sprites.add(block);
        }
    }
    /**
     * 初始化 Boss 第二阶段投射物
     */
    private void initBoss2() {
        this.source = GameScreen.player;
        this.sprite = new Sprite(179, 54, 25);
        this.spriteB = new Sprite(121, 32, 32);
        this.stepLimit = 1000;  // 超长生命周期
        // 生成初始粒子
        for (int i = 0; i < 3; i++) {
            Particle particle = new Particle();
            particle.y = -Rand.nextInt(30);
            particle.vy = Rand.signedBetween(3, 8);
            particle.frame = 3 + Rand.nextInt(3);
            this.sprites.add(particle);
        }
    }
    /**
     * 生成雨雾丛
     */
    private void spawnRain() {
        this.sprite = new Sprite(51, 9, 9);
        this.spriteB = new Sprite(52, 5, 5);
        int particleCount = Rand.between(25, 40);
        for (int i = 0; i < particleCount; i++) {
            Particle p = new Particle(this.posX + Rand.spread(6), this.posY + Rand.spread(6));
            p.lifetime = Rand.between(20, 30);
            p.vx = Rand.signedBetween(1, 6);
            p.vy = Rand.signedBetween(1, 6);
            p.frame = Rand.nextInt(3);
            this.sprites.add(p);
        }
    }
    /**
     * 生成锯齿轨迹投射物
     */
    private void spawnZigzag() {
        this.stepLimit = Rand.between(12, 18);
        this.spriteB = new Sprite(220, 9, 9, 4);
        this.sprite = new Sprite(221, 5, 5, 4);
        int particleCount = Rand.between(8, 12);
        for (int i = 0; i < particleCount; i++) {
            Particle p = new Particle();
            p.x = this.posX + Rand.spread(3);
            p.y = this.posY + Rand.spread(5);
            p.frame = Rand.nextInt(4);
            p.speedX = Rand.nextInt(3);
            p.vy = Rand.signedBetween(1, 4) - 5;
            p.vx = Rand.nextInt(6);      // 水平漂移
            if (i % 2 == 0) {
                p.vx = -p.vx;
            }
            this.sprites.add(p);
        }
    }
    /**
     * 生成下落轨迹投射物
     */
    private void spawnFallingGroup() {
        if (this.variant == 0) {
            this.posX = Layout.screenWidth / 2 - 60;
        } else {
            this.posX = Layout.screenWidth / 2 + 100;
        }
        this.posY = 40;
        this.stepLimit = Rand.between(16, 22);
        this.sprite = new Sprite(139, 10, 10);
        int particleCount = Rand.between(5, 9);
        for (int i = 0; i < particleCount; i++) {
            Particle p = new Particle();
            p.x = this.posX + Rand.spread(5);
            p.y = this.posY + Rand.spread(7);
            p.frame = Rand.nextInt(this.sprite.frameCount);
            p.speedX = Rand.nextInt(2);
            p.vy = -Rand.between(6, 9);
            p.vx = Rand.between(1, 4);
            if (i % 2 == 0) {
                p.vx = -p.vx;
            }
            this.sprites.add(p);
        }
    }
    /**
     * 生成水平瓦片行
     */
    private void spawnTopRow() {
        if (this.variant == 0) {
            this.posX = Layout.screenWidth / 2 - 60;  // left
        } else {
            this.posX = Layout.screenWidth / 2 + 100;  // right
        }
        this.posY = 40;  // 起始 y
        this.sprite = new Sprite(204, 7, 7);
        this.stepLimit = 12;
        for (int i = 0; i < 6; i++) {
            Particle tile = new Particle(this.posX + Rand.spread(30), this.posY + Rand.spread(10));
            tile.lifetime = Rand.between(8, 11);
            tile.vy = -Rand.between(5, 7);
            this.sprites.add(tile);
        }
    }
    /**
     * 设置序列动画投射物
     */
    private void setSequence() {
        this.sprite = new Sprite(210, 63, 75, 44, 52);
        this.frameIndices = new int[]{0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0, 0};
        this.stepLimit = this.frameIndices.length;
    }
    /**
     * 初始化目标追踪器
     */
    private void initTargetChase() {
        this.sprite = new Sprite(207, 14, 14);
        this.spriteB = new Sprite(78, 22, 28);
        this.stepLimit = 30;
        if (this.target != null) {
            // 按子类型放在目标左右两侧，纵向位于目标上半身
            if (this.variant == 0) {
                this.posX = this.target.posX + 6;
            } else {
                this.posX = this.target.posX - 6;
            }
            this.posY = this.target.posY - this.target.bodyHeight / 2 + 14;
        }
    }
    /**
     * 生成上方行
     */
    private void spawnBurst() {
        this.sprite = new Sprite(204, 7, 7);
        this.stepLimit = 12;
        for (int i = 0; i < 4; i++) {
            Particle particle = new Particle(this.posX + Rand.spread(20), this.posY + Rand.spread(10));
            particle.lifetime = Rand.between(8, 11);
            particle.vy = -Rand.between(5, 7);
            this.sprites.add(particle);
        }
    }
    /**
     * 向目标瞄准的投射物
     */
    private void initRetreat() {
        this.scale = 18;
        this.fitToBounds(this.target.posX - this.posX, this.target.posY - this.posY, null);
        this.sprite = new Sprite(10, 40, 47);
        this.spriteB = new Sprite(183, 20, 54);
    }
    /**
     * 生成上前投射物
     */
    private void spawnSwoop() {
        if (this.target != null) {
            this.posY -= 25;
            this.scale = 16;
            this.sprite = new Sprite(188, 9, 16);
            Shot shot = new Shot();
            Shot launched = this.applyBounds(this.target.posX - this.posX,
                this.target.posY - this.target.bodyHeight / 2 - (this.posY - this.target.offsetY),
                shot, this.posX, this.posY, this.target.posX, this.target.posY - this.target.bodyHeight / 2);
            this.sprites.add(launched);
        } else {
            this.finished = true;  // 如没有目标，直接结束
        }
    }
    /**
     * 设置移动控制
     */
    private void setupMovement() {
        this.stepLimit = 8;
        if (this.effectType == 159) {
            this.sprite = new Sprite(387, 24, 240);
            this.spriteB = new Sprite(26, 40, 20);
        } else {
            this.sprite = new Sprite(24, 15, 240);
            this.spriteB = new Sprite(26, 40, 20);
        }
        // Effect 59 is queued at the scene's origin and facing regardless of effectType.
        GameScreen.addSkillEffect((short)59, 0, this.posX, this.posY, this.facing, this.owner);
    }
    /**
     * 生成双投射物
     */
    private void spawnPair() {
        this.sprite = new Sprite(283, 22, 28);
        if (this.effectType == 140) {
            this.spriteB = new Sprite(78, 22, 28);
        } else {
            this.spriteB = new Sprite(78, 22, 28, 5);
        }
        // 增加随机起始位置
        this.posX += Rand.spread(5);
        this.posY += Rand.spread(5);
        Particle bee1 = new Particle(this.posX + Rand.spread(3), this.posY + Rand.spread(3));
        bee1.frame = 0;
        this.sprites.add(bee1);
        Particle bee2 = new Particle(this.posX + Rand.spread(3), this.posY + Rand.spread(3));
        bee2.frame = 1;
        this.sprites.add(bee2);
        this.stepLimit = Rand.between(8, 20);
    }
    /**
     * 生成三重飞行投射物
     */
    private void spawnTriple() {
        this.stepX = -10;
        if (this.facing == 2) {
            this.stepX = 10;
        }
        this.sprite = new Sprite(322, 32, 60);
        this.style = 1;
        this.stepLimit = 12;
        for (int i = 0; i < 3; i++) {
            Particle psi = new Particle(this.posX, this.posY - 15 + i * 15);  // 按层调整纵向位置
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
            GameScreen.addSkillEffect((short)62, 0, shotX, psi.y - 17, shotX + this.stepX * 12, psi.y - 17, this.facing, this.owner);
        }
    }
    /**
     * 产生喷涌效果
     */
    private void spawnSparks() {
        this.sprite = new Sprite(307, 4, 5, 6);
        int sparkCount = 20;
        if (Game.isLowQuality()) {
            sparkCount = 10;
        }
        this.pieceCount = sparkCount;  // 记录火花数量
        for (int i = 0; i < sparkCount; i++) {
            Particle spark = new Particle();
            spark.x = Rand.spread(15);
            spark.y = 10 - Rand.nextInt(40);  // 10..-29 范围
            spark.speedX = 1 + Rand.nextInt(3);  // 1-3
            spark.vy = -4;
            spark.frame = Rand.nextInt(12);
            this.sprites.add(spark);
        }
    }
    /**
     * 初始化陨石
     */
    private void initMeteors() {
        this.sprite = new Sprite(302, 16, 16);
        this.spriteB = new Sprite(192, 25, 25);
        this.spriteC = new Sprite(303, 49, 25);
        this.stepLimit = 40;
        // 坐标放大 100 倍（定点数）
        this.posX *= 100;
        this.posY *= 100;
        this.stepX = Rand.signedBetween(100, 300);
        this.stepY = -Rand.between(600, 700);  // 向上初速度
        this.scale = 50;
    }
    /**
     * 初始化追踪系统
     */
    private void initHomingShots() {
        this.sprite = new Sprite(302, 16, 16);
        this.stepLimit = Rand.between(10, 16);
        // 坐标放大 100 倍（定点数）
        this.posX *= 100;
        this.posY *= 100;
        this.stepX = Rand.signedBetween(200, 500);
        this.stepY = -Rand.between(400, 600);  // 向上速度
        this.scale = 50;
    }
    /**
     * 初始化追踪投射物
     */
    private void initTrackingShot() {
        this.sprite = new Sprite(302, 16, 16);
        this.stepLimit = 40;
        this.scale = 8;
        this.posY = this.owner.posY - this.owner.bodyHeight / 2 + 6;
        this.mode = this.variant % 10;
        this.owner.action = 33;
        // 按目标方向设置朝向并偏移 10
        if (this.target.posX < this.owner.posX) {
            this.facing = 0;
            this.owner.facing = 0;
            this.posX -= 10;
        } else {
            this.facing = 2;
            this.owner.facing = 2;
            this.posX += 10;
        }
        this.fitToBounds(this.target.posX - this.posX, this.target.posY - 10 - this.posY, null);
        if (this.stepLimit <= 0) {
            this.stepLimit = 1;
        }
        this.offsets = new int[this.stepLimit];
        this.offsets[0] = 3;
        // 偏移量先增大后减小
        int midPoint = this.stepLimit / 2;
        for (int i = 1; i < this.offsets.length; i++) {
            if (i <= midPoint) {
                // 前半段:扩展
                this.offsets[i] = this.offsets[i - 1] + 3;
            } else {
                // 后半段缩小,不低于零
                int value = this.offsets[i - 1] - 3;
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
        this.sprite = new Sprite(274, 22, 74, 3);
        this.style = 1;
        this.stepLimit = 7;
        Particle seg = new Particle();
        seg.x = this.posX;
        seg.y = this.posY;
        // 按朝向设置水平速度
        if (this.facing == 0) {
            seg.vx = -6;  // left
        } else {
            seg.vx = 6;   // 右侧
        }
        // 设置帧序列
        if (this.variant == 1) {
            this.frameIndices = new int[]{3, 4, 4, 4, 3};
            this.stepLimit = 5;
        } else if (this.variant == 2) {
            this.frameIndices = new int[]{3, 4, 4, 3};
            this.stepLimit = 4;
        } else if (this.variant == 3) {
            this.frameIndices = new int[]{0, 4, 2, 6, 2, 4, 0};
            if (this.facing == 0) {
                seg.vx = -8;  // 更快速度
            } else {
                seg.vx = 8;
            }
        } else if (this.variant == 4) {
            this.frameIndices = new int[]{3, 10, 5, 11, 5, 10, 3};
            // 减缓移动
            if (this.facing == 0) {
                seg.vx = -4;
            } else {
                seg.vx = 4;
            }
        } else {
            this.frameIndices = new int[]{0, 1, 2, 2, 2, 1, 0};
        }
        seg.lifetime = this.frameIndices.length;
        this.sprites.add(seg);
    }
    /**
     * 生成旋转投射物环
     */
    private void spawnRing() {
        this.stepLimit = 25;
        this.scale = 5;
        // 创建 16 个投射物形成环
        int shotCount = 16;
        for (int i = 0; i < shotCount; i++) {
            Particle particle = new Particle();
            particle.x = this.posX * 1000;
            particle.y = this.posY * 1000;
            // 基于单位向量计算速度
            int vx = 2 * Rand.cos((i * 225) / 10) * this.scale;
            int vy = 1 * Rand.sin((i * 225) / 10) * this.scale;
            particle.vx = vx;
            particle.vy = vy;
            particle.variant = 0;
            this.sprites.add(particle);
        }
    }
    
    /**
     * 清除共享资源
     */
    public static void clears() {
        cache = null;
    }

    // The scene starts where originX and originY point (the target's position).
    private void initPosition() {
        posX = originX;
        posY = originY;
    }

    // Moves the aim point onto the target's middle when there is a target.
    private void computeAim() {
        if (target != null) {
            targetX = target.posX;
            targetY = target.posY - target.bodyHeight / 2;
        }
    }
}
