/*
 * Configures a visual effect for the effect number held in the inherited state field: it picks the
 * effect's sprites, lifetime, animation mode, motion and placement before the effect runs.
 * applyState reads variant to choose between looks, and the target field for effects that follow a
 * character, so both must be assigned before it is called. Most cases set inherited fields such as
 * sprite, sprite2, sprite3, duration, mode, speed, vx, vy and hold directly. Others hand off to
 * initState and spawn helpers, fill the particles list, or chain further effects through
 * GameScreen.spawnEffect. Some cases rescale the position to 100x or 1000x units, so later reads
 * of those fields for those effects are in scaled units.
 */
package game3;

// Visual effect entity. applyState() sets up the sprites, timing and motion
// for the effect selected by the current state.
public final class Animation extends Entity {
    /**
     * Chooses between looks within one state, for example an alternate sprite or extra trail
     * sprites; cases 11 and 123 overwrite it, and case 17 uses it as the lifetime.
     */
    private byte variant = 0;
    /**
     * Holds the particles that cases 11, 95, 111 and 146 create during setup; each case only
     * appends, so anything already in the list is kept.
     */
    private ObjectList particles = new ObjectList();
    private ObjectList extraParticles = new ObjectList();
    /**
     * Random starting frame offset, set by cases 13 and 20; case 13 draws it from the sprite's
     * frameCount, so the sprite must exist first.
     */
    private int baseIndex = 0;
    private int age = 0;
    private int phase;
    /**
     * The character an effect follows; several cases copy its position, bodyHeight or facing, and
     * cases 149 to 158 dereference it without a null check.
     */
    private Player2 target;
    private boolean enabled = true;
    /**
     * Per-tick frame list; cases that fill it usually also set duration to its length, so the
     * effect lasts exactly one pass through the table.
     */
    private int[] frameTable;
    /**
     * Per-tick list of cell groups used by case 136, where a row can name zero, one or several
     * cells.
     */
    private int[][] cellTable;
    private long elapsed;
    private int stage;
    private int[] offsets;
    /**
     * Row count passed as the last argument of setBounds by the chase-style cases 30, 85, 144 and
     * 145.
     */
    private int rowc = 0;
    private int[] angles;
    private int index;
    private static int[][] sharedTable;
    private int[] values;
    /**
     * Copy of variant kept by the chase-style cases, taken before setBounds runs.
     */
    private int chaseSetup;
    /**
     * Column and span values handed to setBounds; for example case 144 uses 15 and 20, while cases
     * 30 and 85 use 10 and 20.
     */
    private int chainCol;
    private int chainSpan;

    /**
     * Runs the one-time setup for the current state; states with no case, such as 43 or 67, fall
     * through to default and keep whatever fields were already set.
     */
    private void applyState() {
        // Offsets from the current position to the target point, taken before any case moves the
        // effect; case 23 aims with them, and cases 13 and 27 recompute them after refreshing the
        // target point.
        int d = targetX - posX;
        int e = targetY - posY;
        
        switch (state) {
            case 0:
                mode = 2;
                duration = 6;
                sprite = new Sprite(3, 30, 50);
                break;
            case 1:
                mode = 1;
                duration = 4;
                sprite = new Sprite(6, 38, 38);
                break;
            case 2:
                sprite = new Sprite(195, 40, 27, 40, 27);
                sprite2 = new Sprite(32, 45, 45, 34, 34);
                duration = 5;
                break;
            case 3:
                sprite = new Sprite(18, 20, 21);
                mode = 1;
                duration = 4;
                break;
            case 4:
                sprite = new Sprite(19, 50, 54, 35, 38);
                // Any positive variant swaps in the alternate sprite and spawns a type 47 effect
                // with variant reduced by one, so variant 2 chains an effect of variant 1.
                if (variant > 0) {
                    sprite = new Sprite(107, 50, 54, 38, 41);
                    GameScreen.spawnEffect((short) 47, (byte) (variant - 1), posX, posY, dir, player);
                }
                mode = 1;
                duration = 5;
                break;
            case 5:
                sprite = new Sprite(21, 20, 21);
                mode = 1;
                duration = 4;
                break;
            case 6:
                speed = 100;
                sprite = new Sprite(298, 24, 24, 6);
                // Variants 1 to 3 add a second sprite, variants 2 and 3 also swap the main sprite,
                // and only variant 3 adds a third; any other variant keeps just the base sprite.
                if (variant == 1 || variant == 2 || variant == 3) {
                    if (variant == 2 || variant == 3) sprite = new Sprite(299, 26, 26, 2);
                    sprite2 = new Sprite(27, 24, 24);
                    if (variant == 3) sprite3 = new Sprite(326, 26, 26, 3);
                }
                // The partner link is copied only when an owning player exists; otherwise partner
                // keeps its earlier value.
                if (player != null) partner = player.companion;
                mode = 1;
                duration = MathUtil.randomRange(12, 20);
                // positions are kept at 100x scale for this effect
                posX *= 100;
                posY *= 100;
                // Speed and both scaled coordinates are set before setupSpeed is called, so it
                // sees the 100x values; reordering these lines would hand it unscaled positions.
                setupSpeed();
                break;
            case 7:
                // attacker is read on the posY line below without a check, so this state needs a
                // non-null player.
                attacker = player;
                sprite = new Sprite(12, 15, 15);
                speed = 24;
                duration = 20;
                posY -= 6;
                // The effect is shifted 20 units behind the attacker's facing, left for dir 0 and
                // right otherwise; its height is then set to the attacker's mid-body, for example
                // posY 200 with bodyHeight 40 gives 180.
                if (dir == 0) posX -= 20;
                else posX += 20;
                posY = attacker.posY - attacker.bodyHeight / 2;
                break;
            case 8:
                sprite = new Sprite(30, 38, 38);
                mode = 2;
                duration = 6;
                break;
            case 9:
                sprite = new Sprite(34, 62, 64, 45, 46);
                mode = 2;
                duration = 6;
                break;
            case 10:
                // The sprite id is 15 plus a random offset, so each instance can show a different
                // one of a run of consecutive sprites.
                sprite = new Sprite(15 + MathUtil.random(3), 55, 55, 40, 40);
                mode = 2;
                duration = 6;
                break;
            case 11:
                // The variant becomes 14 or 16: a random bit shifted left once adds 0 or 2, so 1
                // << 1 = 2 gives 16.
                variant = (byte) (14 + (MathUtil.random(2) << 1));
                Particle i;
                (i = new Particle()).x = posX;
                i.y = posY;
                i.life = 6;
                // Sprite 14 is built with the three-argument constructor and sprite 16 with the
                // five-argument one, so the two picks are not set up the same way.
                if (variant == 14) i.sprite = new Sprite(variant, 55, 55);
                else i.sprite = new Sprite(variant, 55, 55, 40, 40);
                // The single particle starts at the effect's own position and its life of 6
                // matches the duration set below.
                particles.add(i);
                mode = 2;
                duration = 6;
                // Each instance also spawns a type 93 effect at the same spot and facing.
                GameScreen.spawnEffect((short) 93, 0, posX, posY, dir, player);
                break;
            case 12:
                sprite = new Sprite(36, 28, 28);
                if (variant == 1) {
                    sprite = new Sprite(106, 28, 28);
                    GameScreen.spawnEffect((short) 36, 0, posX, posY, dir, player);
                }
                mode = 2;
                duration = 6;
                break;
            case 13:
                // The aim point is refreshed to the target's mid-body before aiming, and d and e
                // are recomputed because the values taken before the switch used the old targetX
                // and targetY.
                if (target != null) {
                    targetX = target.posX;
                    targetY = target.posY - target.bodyHeight / 2;
                }
                {
                    d = targetX - posX;
                    e = targetY - posY;
                }
                // Variants 3 and 4 carry both trail sprites and differ only in the main sprite;
                // variant 1 adds one trail sprite, variant 2 adds both, and any other variant gets
                // the plain main sprite.
                if (variant == 3 || variant == 4) {
                    sprite2 = new Sprite(69, 14, 48);
                    sprite3 = new Sprite(27, 24, 32);
                    sprite = new Sprite(275, 35, 25);
                    if (variant == 4) sprite = new Sprite(318, 35, 25);
                } else {
                    if (variant == 1 || variant == 2) {
                        sprite2 = new Sprite(69, 14, 48);
                        if (variant == 2) sprite3 = new Sprite(27, 24, 32);
                    }
                    sprite = new Sprite(44, 25, 15);
                }
                mode = 1;
                speed = 12;
                aimAt(d, e, null);
                // Must follow the sprite choice above, since the random start frame is drawn from
                // that sprite's frameCount.
                baseIndex = MathUtil.random(sprite.frameCount);
                break;
            case 14:
                sprite = new Sprite(42, 53, 48);
                vy = 4;
                duration = 4;
                mode = 2;
                break;
            case 15:
                attacker = player;
                duration = 15;
                break;
            case 16:
                duration = 3;
                // A negative variant selects the taller sprite; the slide direction is -4 unless
                // dir is 2, so only dir 2 moves right.
                if (variant < 0) sprite = new Sprite(301, 80, 32, 3);
                else sprite = new Sprite(300, 80, 25, 3);
                if (player != null) partner = player.companion;
                mode = 2;
                vx = -4;
                if (dir == 2) vx = 4;
                break;
            case 17:
                sprite = new Sprite(39, 53, 28);
                // The variant is used directly as the lifetime in ticks, so variant 12 gives
                // duration 12; hold is set to -1 here.
                duration = variant;
                hold = -1;
                break;
            case 18:
                sprite = new Sprite(33, 62, 42, 40, 27);
                duration = 10;
                mode = 2;
                vy = -2;
                break;
            case 19:
                // Only variants 0 and 1 assign sprites; any other variant leaves sprite and
                // sprite2 as they were before this call.
                if (variant == 0) {
                    sprite = new Sprite(14, 55, 55);
                    sprite2 = new Sprite(15, 55, 55, 40, 40);
                } else if (variant == 1) {
                    sprite = new Sprite(16, 55, 55, 40, 40);
                    sprite2 = new Sprite(17, 55, 55, 40, 40);
                }
                duration = 8;
                mode = 2;
                break;
            case 20:
                sprite = new Sprite(49, 70, 70, 50, 50);
                mode = 2;
                duration = 6;
                // A random start frame is drawn from 8, independent of this sprite's frameCount.
                baseIndex = MathUtil.random(8);
                break;
            case 21:
                initDefault();
                break;
            case 22:
                setupVariant();
                break;
            case 23:
                // Speed is set before setupType runs, and the aim uses the d and e taken at entry
                // to applyState.
                speed = 14;
                setupType();
                aimAt(d, e, null);
                break;
            case 24:
                initAttack();
                break;
            case 25:
                // Variant 4 uses its own sprite with no trails; otherwise trails are added as in
                // case 13, with variant 1 adding one and variants 2 and 3 adding both.
                if (variant == 4) sprite = new Sprite(281, 29, 50);
                else {
                    sprite = new Sprite(68, 28, 44);
                    if (variant == 1 || variant == 2 || variant == 3) {
                        sprite2 = new Sprite(69, 14, 48);
                        if (variant == 2 || variant == 3) sprite3 = new Sprite(27, 24, 32);
                    }
                }
                // originX sits 5 units to the side opposite the facing: posX + 5 for dir 0 and
                // posX - 5 otherwise, for example 95 when posX is 100 and dir is 2.
                originX = posX - 5;
                if (dir == 0) originX = posX + 5;
                mode = 2;
                duration = 6;
                // Variant 3 shortens the effect from 6 to 4 ticks.
                if (variant == 3) duration = 4;
                break;
            case 26:
                {
                    if (variant == 2) sprite = new Sprite(278, 70, 70);
                    else if (variant == 3) sprite = new Sprite(279, 70, 70);
                    else sprite = new Sprite(70, 52, 60, 36, 41);
                }
                mode = 1;
                duration = 6;
                // A fresh int array is zero-filled, so after the three stores the table reads {0,
                // 1, 2, 0, 3} over duration 6.
                frameTable = new int[5];
                frameTable[1] = 1;
                frameTable[2] = 2;
                frameTable[4] = 3;
                // Variant 1 swaps in a three-entry table that reads {0, 2, 0} and shortens the
                // duration to 4.
                if (variant == 1) {
                    duration = 4;
                    frameTable = new int[3];
                    frameTable[1] = 2;
                }
                break;
            case 27:
                // Unlike case 13, this aims at the target's feet position with no bodyHeight
                // offset.
                if (target != null) {
                    targetX = target.posX;
                    targetY = target.posY;
                }
                {
                    d = targetX - posX;
                    e = targetY - posY;
                }
                sprite = new Sprite(72, 32, 60);
                sprite2 = new Sprite(27, 24, 32);
                mode = 2;
                speed = 12;
                aimAt(d, e, null);
                break;
            case 28:
                mode = 1;
                sprite = new Sprite(9, 63, 21);
                duration = 24;
                vy = -3;
                // When an attacker is set, the effect moves to its mid-body; the type 50 effect
                // spawned next uses that updated position.
                if (attacker != null) {
                    posX = attacker.posX;
                    posY = attacker.posY - attacker.bodyHeight / 2;
                }
                GameScreen.spawnEffect((short) 50, 0, posX, posY, dir, player);
                break;
            case 29:
                originX = posX;
                originY = posY;
                duration = 20;
                sprite = new Sprite(74, 60, 74);
                sprite2 = new Sprite(75, 82, 25);
                sprite3 = new Sprite(18, 20, 21);
                break;
            case 30:
                // Keeps the variant, then stores the origin at 1000x scale, so posX 37 becomes
                // originX 37000; setBounds receives speed, column, span, 0 and the row count.
                chaseSetup = variant;
                originX = posX * 1000;
                originY = posY * 1000;
                duration = MathUtil.randomRange(4, 6);
                speed = 5;
                chainCol = 10;
                chainSpan = 20;
                rowc = 4;
                // The arguments are passed from the fields just assigned, so changing any of those
                // lines changes what setBounds receives.
                setBounds(speed, chainCol, chainSpan, 0, rowc);
                break;
            case 31:
                spawnScatter();
                break;
            case 32:
                spawnTopDrop();
                break;
            case 33:
                duration = 8;
                attacker = player;
                break;
            case 34:
                sprite = new Sprite(104, 30, 30);
                mode = 2;
                duration = 6;
                break;
            case 35:
                sprite = new Sprite(89, 28, 44);
                mode = 2;
                duration = 6;
                break;
            case 36:
                if (variant == 1) sprite = new Sprite(283, 22, 28);
                else sprite = new Sprite(78, 22, 28);
                // Sideways drift is random in sign, and the fixed upward vy of -3 lifts every
                // instance.
                vx = MathUtil.randomSigned(2);
                vy = -3;
                duration = MathUtil.randomRange(7, 12);
                break;
            case 37:
                originX = posX;
                originY = posY;
                duration = 20;
                sprite = new Sprite(69, 14, 48);
                if (variant == 1) {
                    sprite2 = new Sprite(103, 35, 19, 35, 19);
                    sprite3 = new Sprite(18, 20, 21);
                } else sprite2 = new Sprite(102, 35, 19);
                break;
            case 38:
                duration = 5;
                if (variant == 1) sprite = new Sprite(104, 30, 30);
                else if (variant == 2) sprite = new Sprite(243, 36, 36);
                else if (variant == 3) sprite = new Sprite(82, 30, 30);
                else sprite = new Sprite(82, 30, 30);
                break;
            case 39:
                duration = 8;
                // When a target is set, the effect sits 20 units above the target's head: posY 200
                // with bodyHeight 40 gives 140.
                if (target != null) {
                    posX = target.posX;
                    posY = target.posY - target.bodyHeight - 20;
                }
                // Variant 2 picks the alternate sprite; every other variant uses the default.
                if (variant == 2) sprite = new Sprite(328, 38, 27);
                else sprite = new Sprite(95, 32, 27);
                break;
            case 40:
                duration = 6;
                if (target != null) {
                    posX = target.posX;
                    posY = target.posY - target.bodyHeight - 20;
                }
                // Variant 2 uses alternate main and secondary sprites; the third sprite is the
                // same for all variants.
                if (variant == 2) {
                    sprite = new Sprite(328, 38, 27);
                    sprite2 = new Sprite(329, 56, 31);
                } else {
                    sprite = new Sprite(95, 32, 27);
                    sprite2 = new Sprite(97, 56, 31);
                }
                sprite3 = new Sprite(96, 28, 79, 1);
                break;
            case 41:
                duration = 4;
                sprite = new Sprite(93, 64, 48, 41, 31);
                break;
            case 42:
                duration = 4;
                sprite = new Sprite(98, 78, 70, 56, 50);
                break;
            case 44:
                duration = 9;
                attacker = player;
                break;
            case 45:
                hold = -1;
                sprite = new Sprite(168, 112, 69, 89, 55);
                duration = 8;
                mode = 2;
                break;
            case 46:
            // States 46 and 159 share the same spawn routine.
            case 159:
                spawnPairShots();
                break;
            case 47:
                spawnSwarmA();
                break;
            case 48:
                spawnSwarmC();
                break;
            case 49:
                spawnSmallGroup();
                break;
            case 50:
                spawnSwarmB();
                break;
            case 51:
                // Like case 7, this reads attacker right after setting it, so a non-null player is
                // required.
                attacker = player;
                duration = 16;
                if (dir == 0) posX -= 20;
                else posX += 20;
                posY = attacker.posY - attacker.bodyHeight / 2;
                sprite2 = new Sprite(23, 24, 24);
                sprite = new Sprite(27, 24, 24);
                break;
            case 52:
                sprite = new Sprite(118, 62, 64, 47, 48);
                duration = 8;
                mode = 2;
                // Each instance spawns a type 63 effect at its position; case 58 does the same
                // with a different sprite.
                GameScreen.spawnEffect((short) 63, 0, posX, posY, dir, player);
                break;
            case 53:
                sprite = new Sprite(121, 32, 32);
                duration = 12;
                mode = 2;
                break;
            case 54:
                spawnFlyers();
                break;
            case 55:
                sprite = new Sprite(100, 15, 20);
                duration = 10;
                mode = 2;
                if (target != null) {
                    posX = target.posX;
                    posY = target.posY;
                }
                break;
            case 56:
                sprite = new Sprite(8, 40, 47, 40, 47);
                duration = 4;
                // Knockback is applied only when a target exists and its moveState is not 4.
                if (target != null && target.moveState != 4) target.knockedBack = true;
                break;
            case 57:
                sprite = new Sprite(107, 50, 54, 38, 41);
                duration = 10;
                mode = 2;
                break;
            case 58:
                sprite = new Sprite(138, 62, 64, 47, 48);
                duration = 8;
                mode = 2;
                GameScreen.spawnEffect((short) 63, 0, posX, posY, dir, player);
                break;
            case 59:
                spawnGroundEnemies();
                break;
            case 60:
                spawnBasicEnemies();
                break;
            case 61:
                mode = 1;
                duration = 4;
                sprite = new Sprite(143, 38, 38);
                break;
            case 62:
                hold = -1;
                // The sprite depends on data.style, so data must be set before this state runs.
                if (data.style == 2) sprite = new Sprite(154, 20, 15);
                else sprite = new Sprite(151, 20, 15);
                // duration is kept odd
                duration = MathUtil.abs(targetX - posX) / 10 + 20;
                // Worked example: a distance of 95 gives 95 / 10 + 20 = 29, which stays odd, while
                // 100 gives 30 and is bumped to 31.
                if (duration % 2 == 0) duration += 1;
                vx = 10;
                // The horizontal step of 10 points toward targetX; an equal x takes the positive
                // direction.
                if (targetX < posX) vx = -10;
                break;
            case 63:
                hold = -1;
                // Variants up to 2, including negative ones, get a random sub value, while larger
                // variants copy themselves into sub.
                if (variant <= 2) sub = MathUtil.random(3);
                else sub = variant;
                sprite = new Sprite(245, 25, 21, 3);
                duration = MathUtil.randomRange(30, 50);
                break;
            case 64:
                if (variant == 1) sprite = new Sprite(279, 70, 70);
                else sprite = new Sprite(169, 52, 60, 40, 46);
                mode = 1;
                duration = 4;
                break;
            case 65:
                sprite = new Sprite(171, 153, 84, 100, 54);
                mode = 2;
                duration = 8;
                hold = -1;
                break;
            case 66:
                hold = -1;
                sprite = new Sprite(226, 13, 11, 3);
                duration = MathUtil.randomRange(15, 20);
                break;
            case 68:
                sprite = new Sprite(177, 48, 56, 40, 47);
                duration = 8;
                mode = 2;
                GameScreen.spawnEffect((short) 59, 0, posX, posY - 10, dir, player);
                break;
            case 69:
                // Records the current game time in fieldX, then spawns 2 debris items with a
                // timeout of 3000.
                fieldX = game.time;
                spawnDebris(2);
                timeout = 3000;
                break;
            case 70:
                duration = 40;
                // The same debris routine as case 69 is used with 5 items and a fixed duration of
                // 40.
                spawnDebris(5);
                break;
            case 71:
                sprite = new Sprite(190, 30, 30);
                duration = 6;
                mode = 2;
                break;
            case 72:
                duration = 3;
                sprite = new Sprite(191, 60, 17);
                mode = 2;
                vx = -3;
                // Drifts 3 units per tick, leftward unless dir is 2.
                if (dir == 2) vx = 3;
                break;
            case 73:
                speed = 2;
                // Lifetime is the horizontal distance divided by speed, plus one so a distance
                // under 2 still gives 1 tick; for example 51 gives 25 + 1 = 26.
                duration = MathUtil.abs(targetX - posX) / speed + 1;
                break;
            case 74:
                speed = 2;
                duration = MathUtil.abs(targetX - posX) / speed + 1;
                // Same timing as case 73; the only difference is hold set to -1.
                hold = -1;
                break;
            case 75:
                {
                    speed = 5;
                    sprite = new Sprite(192, 25, 25);
                    sprite2 = new Sprite(51, 9, 9);
                    sprite3 = new Sprite(52, 5, 5);
                    // The aim is computed from fresh offsets; case 78 repeats this setup with
                    // speed 8 instead of 5.
                    aimAt(targetX - posX, targetY - posY, null);
                }
                break;
            case 76:
                spawnCrowd();
                break;
            case 77:
                mode = 2;
                sprite = new Sprite(85, 34, 34, 28, 28);
                duration = 12;
                break;
            case 78:
                {
                    speed = 8;
                    sprite = new Sprite(192, 25, 25);
                    sprite2 = new Sprite(51, 9, 9);
                    sprite3 = new Sprite(52, 5, 5);
                    aimAt(targetX - posX, targetY - posY, null);
                }
                break;
            case 79:
                // the level-up icon is loaded once and shared
                if (UiUtil.levelUpIcon == null) {
                    UiUtil.levelUpIcon = new Sprite(ResourceLoader.load("/interface/levelup.png"), 115, 35);
                }
                sprite = UiUtil.levelUpIcon;
                vy = -3;
                // Odd variants rise more slowly, so variant 3 gets vy -2 and variant 4 gets -3; a
                // negative odd variant has remainder -1 in Java and keeps -3.
                if (variant % 2 == 1) vy = -2;
                duration = 18;
                // The variant is also kept in sub after it sets the rise speed.
                sub = variant;
                break;
            case 80:
                sprite = new Sprite(11, 40, 50);
                duration = 4;
                mode = 2;
                break;
            case 81:
                sprite = new Sprite(106, 28, 28);
                duration = 6;
                mode = 2;
                break;
            case 82:
                sprite = new Sprite(198, 40, 40);
                // Pairs sprite 198 with the same secondary sprite used by cases 77 and 92.
                sprite2 = new Sprite(85, 34, 34, 28, 28);
                duration = 6;
                mode = 2;
                break;
            case 83:
                initState83();
                break;
            case 84:
                initState84();
                break;
            case 85:
                chaseSetup = variant;
                originX = posX * 1000;
                originY = posY * 1000;
                duration = MathUtil.randomRange(4, 6);
                speed = 5;
                chainCol = 10;
                chainSpan = 20;
                rowc = 4;
                // Same setup as case 30 except that setBounds gets 10 as its fourth argument, and
                // two sprites are assigned afterwards.
                setBounds(speed, chainCol, chainSpan, 10, rowc);
                sprite = new Sprite(51, 9, 9);
                sprite2 = new Sprite(52, 5, 5);
                break;
            case 86:
                mode = 2;
                duration = 6;
                sprite = new Sprite(84, 64, 40);
                break;
            case 87:
                speed = 100;
                sprite = new Sprite(80, 30, 15);
                mode = 2;
                duration = MathUtil.randomRange(6, 12);
                posX *= 100;
                posY *= 100;
                // Same 100x scaling and setupSpeed order as case 6, with a shorter random
                // lifetime.
                setupSpeed();
                break;
            case 88:
                sprite = new Sprite(46, 70, 100, 49, 70);
                // The table has 21 entries, holding frame 2 for seven ticks and frame 4 for five;
                // duration is taken from the length, so editing the table retimes the effect.
                frameTable = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4};
                duration = frameTable.length;
                // Also spawns a type 17 effect whose variant is drawn from 20 to 30.
                GameScreen.spawnEffect((short) 17, MathUtil.randomRange(20, 30), posX, posY, dir, player);
                break;
            case 89:
                sprite = new Sprite(34, 62, 64, 45, 46);
                duration = 6;
                mode = 2;
                break;
            case 90:
                if (variant == 1) sprite = new Sprite(195, 40, 27, 40, 27);
                else sprite = new Sprite(26, 40, 20);
                mode = 2;
                duration = 4;
                break;
            case 91:
                duration = 4;
                // Plays the frames in reverse order, 4, 3, 2 and then 0, one per tick over
                // duration 4.
                frameTable = new int[]{4, 3, 2, 0};
                sprite = new Sprite(121, 32, 32);
                break;
            case 92:
                duration = 4;
                frameTable = new int[]{4, 4, 5, 5};
                sprite = new Sprite(85, 34, 34, 28, 28);
                break;
            case 93:
                initState93();
                break;
            case 95:
                {
                    // Creates between 5 and 8 particles with a small random offset; each copies
                    // its starting y into baseY and gets an upward vy of 2 to 4.
                    int count = MathUtil.randomRange(5, 8);
                    for (int n = 0; n < count; n++) {
                        Particle particle;
                        (particle = new Particle(MathUtil.randomSigned(20), MathUtil.random(10))).baseY = particle.y;
                        particle.vy = -MathUtil.randomRange(2, 4);
                        particles.add(particle);
                    }
                }
                break;
            case 96:
                initState96();
                break;
            case 97:
                initState97();
                break;
            case 98:
                sprite = new Sprite(92, 64, 126, 45, 89, 1);
                sprite2 = new Sprite(99, 32, 32);
                // The fourth constructor argument here appears in both case 98 sprite choices,
                // marking them apart from the plain sprites.
                duration = 16;
                break;
            case 99:
                sprite = new Sprite(201, 64, 50, 45, 35);
                sprite2 = new Sprite(202, 40, 92, 30, 69, 1);
                sprite3 = new Sprite(99, 32, 32);
                duration = 12;
                break;
            case 100:
                sprite = new Sprite(144, 37, 55);
                // Uses mode 3, which otherwise appears only in case 118 with the same sprite and
                // duration.
                mode = 3;
                duration = 6;
                break;
            case 101:
                initState101();
                break;
            case 102:
                initState102();
                break;
            case 103:
                initState103();
                break;
            case 104:
                initState104();
                break;
            case 105:
                initState105();
                break;
            case 106:
                duration = 10;
                sprite = new Sprite(101, 40, 47);
                break;
            case 107:
                spawnGroundEnemies();
                break;
            case 108:
                // Under reduced effects the entity is flagged done, but the setup below still
                // runs; cases 109, 110 and 115 follow the same pattern.
                if (game.reducedEffects()) done = true;
                initState108();
                break;
            case 109:
                if (game.reducedEffects()) done = true;
                sprite = new Sprite(223, 19, 15);
                mode = 2;
                // Lifetime covers one pass of the sprite, frameCount times mode, so 4 frames at
                // mode 2 give 8 ticks.
                duration = sprite.frameCount * mode;
                posY -= sprite.height;
                // The effect is lifted by the sprite height, and for dir 2 it is also shifted left
                // by the sprite width.
                if (dir == 2) posX -= sprite.width;
                break;
            case 110:
            case 115:
                if (game.reducedEffects()) done = true;
                spawnGroundEnemies();
                break;
            case 111:
                duration = 60;
                sprite = new Sprite(238, 30, 73);
                sprite2 = new Sprite(67, 3, 25, 1);
                sprite3 = new Sprite(239, 38, 22, 38, 22);
                // Three particles start near the origin with fast upward vy of 12 to 20, each at a
                // random frame of sprite2.
                for (int n = 0; n < 3; n++) {
                    Particle particle;
                    (particle = new Particle(MathUtil.randomSigned(20), -5 + MathUtil.random(10))).vy = -MathUtil.randomRange(12, 20);
                    particle.frame = MathUtil.random(sprite2.frameCount);
                    particles.add(particle);
                }
                break;
            case 112:
                hold = -1;
                sprite = new Sprite(246, 49, 21, 35, 15, 4);
                duration = 40;
                break;
            case 113:
                sprite = new Sprite(252, 62, 64, 40, 41);
                sprite2 = new Sprite(174, 40, 40, 4);
                speed = 12;
                // Variant 2 moves faster, 14 instead of 12; the start rotation is random.
                if (variant == 2) speed = 14;
                duration = 10;
                rotation = MathUtil.random(90);
                break;
            case 114:
                vx = 3;
                if (dir == 0) vx = -3;
                sprite = new Sprite(259, 30, 14);
                duration = 4;
                mode = 2;
                break;
            case 116:
                if (variant == 1) hold = -1;
                sprite = new Sprite(268, 24, 32);
                duration = 20;
                break;
            case 117:
                hold = -1;
                sprite = new Sprite(269, 24, 10);
                // sub becomes 1 only when the random draw is 0; otherwise it keeps its previous
                // value.
                if (MathUtil.random(3) == 0) sub = 1;
                duration = MathUtil.randomRange(16, 30);
                break;
            case 118:
                sprite = new Sprite(144, 37, 55);
                mode = 3;
                duration = 6;
                break;
            case 119:
                initState119();
                break;
            case 120:
                initState120();
                break;
            case 121:
                frameTable = new int[]{-1448732, -659216, -198408, -1, -1};
                duration = 16;
                break;
            case 122:
                duration = 10;
                mode = 2;
                sprite = new Sprite(289, 60, 60, 3);
                break;
            case 123:
                duration = 8;
                mode = 2;
                sprite = new Sprite(290, 60, 60, 4);
                // Variants above 3 are clamped to 3, so later reads of variant see at most 3.
                if (variant > 3) variant = 3;
                break;
            case 124:
                sprite = new Sprite(246, 49, 21, 4);
                frameTable = new int[]{3, 1, 0,
                        5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                        0, 1, 2, 3};
                // Duration equals the table length, so the long run of frame 5 sets how long the
                // middle of the effect holds.
                duration = frameTable.length;
                hold = -1;
                break;
            case 125:
                frameTable = new int[]{0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0};
                // Ramps from frame 0 to 4, holds 4, then ramps back over 18 entries, which gives
                // duration 18.
                duration = frameTable.length;
                sprite = new Sprite(294, 57, 57, 3);
                break;
            case 126:
                initState126();
                break;
            case 127:
                initState127();
                break;
            case 128:
                initState128();
                break;
            case 129:
                break;
            case 130:
                initState130();
                break;
            case 131:
                sprite = new Sprite(306, 38, 22, 3);
                break;
            case 132:
                sprite = new Sprite(309, 78, 70, 4);
                // Variant 0 is a short, slow slide of 6 over 4 ticks; any other variant slides 16
                // per tick for 16 ticks; both move right only for dir 2.
                if (variant == 0) {
                    duration = 4;
                    mode = 1;
                    vx = -6;
                    if (dir == 2) vx = 6;
                } else {
                    duration = 16;
                    mode = 1;
                    vx = -16;
                    if (dir == 2) vx = 16;
                }
                break;
            case 133:
                if (variant == 1) sprite = new Sprite(314, 96, 39);
                else sprite = new Sprite(312, 121, 77);
                duration = 30;
                hold = -1;
                break;
            case 134:
                sprite = new Sprite(314, 96, 39);
                sprite2 = new Sprite(315, 77, 54, 3);
                duration = 30;
                hold = -1;
                break;
            case 135:
                sprite = new Sprite(320, 62, 44);
                duration = 4;
                mode = 2;
                vx = -20;
                if (dir == 2) vx = 20;
                break;
            case 136:
                sprite = new Sprite(321, 52, 70, 3);
                mode = 1;
                // Twenty rows give a duration of 20; empty rows draw no cell, and the last rows
                // each name three cells.
                cellTable = new int[][]{
                        {0}, {3}, {}, {}, {}, {1}, {4}, {}, {}, {},
                        {2}, {5}, {}, {3, 2, 1}, {0, 2, 4}, {3, 5, 4}, {}, {3, 2, 1}, {0, 2, 4}, {3, 5, 4}};
                duration = cellTable.length;
                break;
            case 137:
                initState137();
                break;
            case 138:
                duration = 5;
                sprite = new Sprite(243, 36, 36, 4);
                break;
            case 139:
                sprite = new Sprite(327, 38, 198, 1);
                frameTable = new int[]{0, 0, -1, 1, -1, 2, 2, -1, 3};
                // A nine-entry table gives a nine-tick lifetime.
                duration = frameTable.length;
                break;
            case 140:
            // States 140 and 167 share the same setup routine.
            case 167:
                initState140();
                break;
            case 141:
                spriteVariant = variant;
                // The variant is kept in spriteVariant and passed to the sprite constructor as a
                // byte.
                sprite = new Sprite(335, 80, 80, (byte) 2, spriteVariant);
                duration = 8;
                mode = 2;
                break;
            case 142:
                sprite = new Sprite(46, 70, 100, 49, 70);
                // Variant 1 uses a 15-entry table with a long run of frame 1; others use an
                // 11-entry table that holds frame 0; duration follows the chosen length.
                if (variant == 1) {
                    frameTable = new int[]{0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4};
                } else {
                    frameTable = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4};
                }
                duration = frameTable.length;
                GameScreen.spawnEffect((short) 17, MathUtil.randomRange(20, 30), posX, posY, dir, player);
                break;
            case 143:
                // Variants 0 to 11 map to consecutive sprite ids, so variant 5 uses 343; the break
                // inside the branch skips the done flag, and any out-of-range variant ends the
                // effect at once.
                if (variant >= 0 && variant <= 11) {
                    sprite = new Sprite(338 + variant, 1);
                    duration = 30;
                    vy = -9 + MathUtil.randomSigned(3);
                    break;
                }
                done = true;
                break;
            case 144:
                chaseSetup = variant;
                hold = -1;
                originX = posX * 1000;
                originY = posY * 1000;
                duration = MathUtil.randomRange(4, 6);
                speed = 7;
                chainCol = 15;
                chainSpan = 20;
                rowc = 8;
                setBounds(speed, chainCol, chainSpan, 0, rowc);
                break;
            case 145:
                chaseSetup = variant;
                hold = -1;
                originX = posX * 1000;
                originY = posY * 1000;
                duration = MathUtil.randomRange(4, 6);
                speed = 5;
                chainCol = 10;
                chainSpan = 15;
                rowc = 4;
                setBounds(speed, chainCol, chainSpan, 0, rowc);
                break;
            case 146:
                {
                    sprite = new Sprite(85, 34, 34, 28, 28);
                    // four slower particles at uneven angles, then four faster ones at right angles
                    int angle = 30;
                    for (int n = 0; n < 4; n++) {
                        Particle particle;
                        (particle = new Particle(posX * 1000, posY * 1000)).vx = MathUtil.cos(angle) * 7;
                        particle.vy = MathUtil.sin(angle) * 7;
                        particles.add(particle);
                        if (n != 0 && n != 2) angle += 60;
                        else angle += 120;
                    }
                    int crossAngle = 0;
                    for (int n = 0; n < 4; n++) {
                        Particle particle;
                        (particle = new Particle(posX * 1000, posY * 1000)).vx = MathUtil.cos(crossAngle) * 12;
                        particle.vy = MathUtil.sin(crossAngle) * 12;
                        particles.add(particle);
                        crossAngle += 90;
                    }
                    duration = 10;
                }
                break;
            case 147:
                initState147();
                break;
            case 148:
                sprite = new Sprite(312, 121, 77);
                duration = 20;
                hold = -1;
                break;
            case 149:
                sprite = new Sprite(327, 38, 198, 1);
                duration = 4;
                mode = 1;
                // Reads target without a check, so a target must be assigned for this state and
                // for cases 150 to 158.
                posY = target.posY;
                break;
            case 150:
                sprite = new Sprite(367, 35, 14);
                duration = 1000;
                mode = 2;
                posY = target.posY - target.bodyHeight;
                break;
            case 151:
                sprite = new Sprite(87, 35, 35, 5);
                duration = 5;
                mode = 1;
                posY = target.posY - target.bodyHeight / 2;
                break;
            case 152:
                sprite = new Sprite(368, 56, 92);
                duration = 1000;
                // Fourteen entries over a duration of 1000.
                frameTable = new int[]{-1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1};
                posY = target.posY + 4;
                break;
            case 153:
                {
                    sprite = new Sprite(369, 37, 59);
                    sprite2 = new Sprite(370, 14, 16);
                    sprite3 = new Sprite(221, 5, 5, 4);
                    duration = 250;
                    // Puts the target into moveState 2 and gives it a new current skill built from
                    // SkillInfo 9999 and 256, replacing whatever skill it held.
                    target.moveState = 2;
                    SkillInfo skillInfo = new SkillInfo((short) 9999, (short) 256);
                    target.currentSkill = new SkillInstance(skillInfo, target, null);
                    posX = target.posX + 3;
                    // The effect sits 3 units to the target's front: posX + 3, or posX - 3 when
                    // the target's facing is 0.
                    if (target.facing == 0) posX = target.posX - 3;
                }
                break;
            case 154:
            case 155:
                initState154();
                break;
            case 156:
                sprite = new Sprite(381, 64, 35);
                vy = -6;
                posY = target.posY - target.bodyHeight;
                // originY is reset to 0 here, while the position is placed at the top of the
                // target's body.
                originY = 0;
                duration = 1000;
                break;
            case 157:
                sprite = new Sprite(382, 58, 80, 3);
                vx = MathUtil.random(3);
                if (dir == 0) vx = -vx;
                // The shift binds after the modulo, so the lift is (tickCount % 10) * 2, an even
                // value from 0 to 18; tick 37 gives 14.
                posY -= game.tickCount % 10 << 1;
                duration = 15;
                startFrame = MathUtil.random(4);
                hold = -1;
                break;
            case 158:
                {
                    // Takes its direction from the target's facing before placing anything, so the
                    // branches below follow the target.
                    dir = (byte) target.facing;
                    sprite = new Sprite(385, 15, 27);
                    sprite2 = new Sprite(386, 12, 22);
                    sprite3 = new Sprite(221, 5, 5, 4);
                    sprite4 = new Sprite(18, 20, 21);
                    duration = 130;
                    target.moveState = 2;
                    SkillInfo skillInfo = new SkillInfo((short) 9999, (short) 257);
                    posY -= 15;
                    target.currentSkill = new SkillInstance(skillInfo, target, null);
                    // Target posX 100 with dir 0 gives posX 75 and originX 89; with any other dir
                    // it gives 125 and 111.
                    posX = target.posX + 25;
                    originX = posX - 14;
                    if (dir == 0) {
                        posX = target.posX - 25;
                        originX = posX + 14;
                    }
                    originY = posY;
                    facingSign = 1;
                    // facingSign is -1 only for dir 2 and +1 for every other dir.
                    if (dir == 2) facingSign = -1;
                }
                break;
            case 160:
                initState160();
                break;
            case 161:
                initState161();
                break;
            case 162:
                initState162();
                break;
            case 163:
                sprite = new Sprite(392, 101, 44);
                hold = -1;
                duration = 190;
                originX = posX;
                // The origin sits 24 units below the current position, and fieldX records the game
                // time at setup.
                originY = posY + 24;
                fieldX = game.time;
                break;
            case 164:
                // The sprite is loaded from a resource path before initState164 runs, and hold is
                // set afterwards.
                sprite = new Sprite(ResourceLoader.load("/eff/n0.png"), 40, 31);
                initState164();
                hold = -1;
                break;
            case 166:
                sprite = new Sprite(ResourceLoader.load("/eff/g42.png"), 24, 24);
                break;
            case 168:
                initState168();
                break;
            case 169:
                initState169();
                break;
            case 170:
                // Loaded directly from a resource path, with a fixed lifetime of 16 ticks and hold
                // -1.
                sprite = new Sprite(ResourceLoader.load("/eff/eff_zoro_1a.png"), 8);
                duration = 16;
                hold = -1;
                break;
            default:
                break;
        }
    }
}
