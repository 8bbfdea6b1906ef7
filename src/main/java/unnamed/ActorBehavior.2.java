/*
 * Sets up one effect entity when it starts, choosing its sprites, lifetime, frame timing, speed
 * and starting position from the inherited actionKind and the local variant byte. The inherited
 * fields posX, posY, targetX, targetY, direction, owner, anchor, target and variant must already
 * hold their values before applyState runs, because many cases read them and some overwrite them.
 * Simple kinds only assign fields. Others also fill the particles list, spawn further effects
 * through EffectManager.spawn, or hand off to helper spawners such as spawnShards, spawnWave*,
 * spawnRows* and initSwarm. A few kinds also change the target Character's state, script or isDead
 * flag.
 */
package unnamed;

public final class ActorBehavior extends Entity
{
    /**
     * Sub-variant chosen by the spawner; most cases branch on it. Case 11 overwrites it with a
     * sprite id and case 123 clamps it to at most 3, so later readers see the adjusted value.
     */
    private byte variant = 0;
    /**
     * Particles created during setup; cases 11, 95, 111 and 146 add to it.
     */
    private ObjectList particles = new ObjectList();
    private ObjectList secondaryParticles = new ObjectList();
    /**
     * Random starting frame shift, set only in cases 13 and 20; it stays 0 for every other kind.
     */
    private int frameOffset = 0;
    private int frameTimer = 0;
    private int subState;
    /**
     * Character this effect aims at or attaches to. Kinds 149 to 153, 156 and 158 read it without
     * a null check, so it must be set before those kinds are applied; the other kinds that use it
     * check for null first.
     */
    private Character target;
    private boolean active = true;
    /**
     * Per-step frame sequence. Cases 88, 124, 125, 139 and 142 set duration to its length so the
     * lifetime matches the sequence, while cases 26, 91, 92 and 152 give duration separately.
     */
    private int[] frameDelays;
    /**
     * Per-step table of index lists, used only by kind 136, where duration is set to its 20 rows.
     */
    private int[][] colorTable;
    private long startTime;
    private int lifetime;
    private int[] coords;

    // parameters passed to spawnShards
    private int spawnCount = 0;
    private int[] levelGroups;
    private int levelGroup;
    private static int[][] angleTable;
    private int[] offsets;
    /**
     * Copy of variant, saved by the shard kinds 30, 85, 144 and 145 before spawnShards runs.
     */
    private int mode;
    /**
     * Spread and range given to spawnShards; kinds 30 and 85 use 10 and 20, kind 144 uses 15 and
     * 20, and kind 145 uses 10 and 15.
     */
    private int shardSpread;
    private int shardRange;

    /**
     * Dispatches on actionKind. Kinds with no case (for example 43, 67, 94 and 165) reach default
     * and return without changing anything. Kind 129 is an explicit no-op. Every other case
     * returns right after its own setup, so no case falls through into the next one.
     */
    private void applyState() {
        // Offsets to the target, taken before the switch. Kind 23 launches with these values as
        // they are. Kinds 13 and 27 first refresh targetX/targetY from target and then recompute
        // the offsets, so that launch aims at the target's current spot.
        int dx = targetX - posX;
        int dy = targetY - posY;
        switch (actionKind) {
            default:
                return;

            // Most of the plain kinds only pick a Sprite and set duration and frameDuration; the
            // Sprite arguments are passed through as given.
            case 0:
                sprite = new Sprite(3, 30, 50); duration = 6; frameDuration = 2;
                return;

            case 1:
                sprite = new Sprite(6, 38, 38); duration = 4; frameDuration = 1;
                return;

            case 2:
                sprite = new Sprite(195, 40, 27, 40, 27);
                sprite2 = new Sprite(32, 45, 45, 34, 34);
                duration = 5;
                return;

            case 3:
                sprite = new Sprite(18, 20, 21); duration = 4; frameDuration = 1;
                return;

            case 4:
                sprite = new Sprite(19, 50, 54, 35, 38);
                // Any positive variant swaps the sprite and spawns effect 47 with variant minus
                // one, so variant 1 spawns it with variant 0.
                if (variant > 0) {
                    sprite = new Sprite(107, 50, 54, 38, 41);
                    EffectManager.spawn((short)47, (byte)(variant - 1), posX, posY, direction, owner);
                }
                duration = 5;
                frameDuration = 1;
                return;

            case 5:
                sprite = new Sprite(21, 20, 21); duration = 4; frameDuration = 1;
                return;

            case 6:
                speed = 100;
                sprite = new Sprite(298, 24, 24, 6);
                // Variants 1 to 3 add sprite2, variants 2 and 3 also replace the base sprite, and
                // only variant 3 adds sprite3. For example, variant 2 ends with the alternate
                // sprite, a sprite2 and no sprite3.
                if (variant == 1 || variant == 2 || variant == 3) {
                    if (variant == 2 || variant == 3) {
                        sprite = new Sprite(299, 26, 26, 2);
                    }
                    sprite2 = new Sprite(27, 24, 24);
                    if (variant == 3) {
                        sprite3 = new Sprite(326, 26, 26, 3);
                    }
                }
                // With no owner, the layer keeps its default value.
                if (owner != null) {
                    layer = owner.layer;
                }
                // The duration is drawn first. Position is then multiplied by 100 just before
                // initSpeed, which is the same order case 87 uses; for example, posX 35 becomes
                // 3500.
                duration = RandomUtil.range(12, 20); frameDuration = 1;
                posX *= 100; posY *= 100;
                initSpeed();
                return;

            case 7:
                // The anchor is the owner, and anchor.y is read below, so this kind needs a
                // non-null owner. Direction 0 moves the start 20 to the left and any other
                // direction moves it 20 to the right.
                anchor = owner; duration = 20;
                speed = 24;
                sprite = new Sprite(12, 15, 15);
                posY -= 6;
                if (direction == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                // Vertical start is the anchor's middle height: anchor.y 100 with height 40 gives
                // posY 80.
                posY = anchor.y - anchor.height / 2;
                return;

            case 8:
                sprite = new Sprite(30, 38, 38);
                duration = 6; frameDuration = 2;
                return;

            case 9:
                sprite = new Sprite(34, 62, 64, 45, 46);
                duration = 6; frameDuration = 2;
                return;

            case 10:
                sprite = new Sprite(15 + RandomUtil.nextInt(3), 55, 55, 40, 40);
                duration = 6; frameDuration = 2;
                return;

            case 11:
                // Stores a sprite id in variant: if nextInt(2) yields 0 or 1, variant becomes 14
                // or 16. Id 14 uses the three-argument Sprite constructor and 16 the five-argument
                // one.
                variant = (byte)(14 + (RandomUtil.nextInt(2) << 1));

                // Instead of setting its own sprite, this kind draws through a single particle
                // placed at the effect's position with a lifetime of 6; effect 93 is spawned
                // alongside it.
                Particle particle;
                (particle = new Particle()).posX = posX;
                particle.posY = posY;
                particle.lifetime = 6;

                if (variant == 14)
                    particle.sprite = new Sprite(variant, 55, 55);
                else
                    particle.sprite = new Sprite(variant, 55, 55, 40, 40);
                particles.add(particle);
                duration = 6; frameDuration = 2;
                EffectManager.spawn((short)93, 0, posX, posY, direction, owner);
                return;

            case 12:
                sprite = new Sprite(36, 28, 28);
                // Variant 1 swaps the sprite and also spawns effect 36.
                if (variant == 1) {
                    sprite = new Sprite(106, 28, 28);
                    EffectManager.spawn((short)36, 0, posX, posY, direction, owner);
                }
                duration = 6; frameDuration = 2;
                return;

            case 13:
                // When there is a live target, the effect aims at the target's middle height
                // rather than its feet.
                if (target != null) {
                    targetX = target.x;
                    targetY = target.y - target.height / 2;
                }
                dx = targetX - posX;
                dy = targetY - posY;
                // Variants 3 and 4 set all three sprites, with 4 changing only the base one.
                // Variants 1 and 2 add sprite2, and 2 also adds sprite3. Any other variant uses
                // the base sprite alone.
                if (variant == 3 || variant == 4) {
                    sprite2 = new Sprite(69, 14, 48);
                    sprite3 = new Sprite(27, 24, 32);
                    sprite = new Sprite(275, 35, 25);
                    if (variant == 4) {
                        sprite = new Sprite(318, 35, 25);
                    }
                } else if (variant == 1 || variant == 2) {
                    sprite2 = new Sprite(69, 14, 48);
                    if (variant == 2) {
                        sprite3 = new Sprite(27, 24, 32);
                    }
                    sprite = new Sprite(44, 25, 15);
                } else {
                    sprite = new Sprite(44, 25, 15);
                }
                speed = 12; frameDuration = 1;
                launch(dx, dy, null);
                // The offset is drawn after the sprite is chosen, because it depends on that
                // sprite's frameCount.
                frameOffset = RandomUtil.nextInt(sprite.frameCount);
                return;

            case 14:
                sprite = new Sprite(42, 53, 48); duration = 4; velocityY = 4; frameDuration = 2;
                return;

            case 15:
                // Only the anchor and lifetime are set, and no sprite is assigned here.
                anchor = owner; duration = 15;
                return;

            case 16:
                duration = 3;
                // Variant is a signed byte, so a negative value picks the first sprite.
                if (variant < 0) {
                    sprite = new Sprite(301, 80, 32, 3);
                } else {
                    sprite = new Sprite(300, 80, 25, 3);
                }
                if (owner != null) {
                    layer = owner.layer;
                }
                // Horizontal drift is -4 unless direction is exactly 2, which gives +4.
                velocityX = -4; frameDuration = 2;
                if (direction == 2) {
                    velocityX = 4;
                }
                return;
                
            case 17:
                // The lifetime comes straight from variant, so variant 0 gives duration 0.
                sprite = new Sprite(39, 53, 28); duration = variant; drawMode = -1;
                return;

            case 18:
                sprite = new Sprite(33, 62, 42, 40, 27); duration = 10; velocityY = -2; frameDuration = 2;
                return;

            case 19:
                // A variant other than 0 or 1 leaves both sprites unassigned.
                if (variant == 0) {
                    sprite = new Sprite(14, 55, 55);
                    sprite2 = new Sprite(15, 55, 55, 40, 40);
                } else if (variant == 1) {
                    sprite = new Sprite(16, 55, 55, 40, 40); 
                    sprite2 = new Sprite(17, 55, 55, 40, 40);
                }
                duration = 8; frameDuration = 2;
                return;

            case 20:
                sprite = new Sprite(49, 70, 70, 50, 50);
                duration = 6; frameDuration = 2;
                frameOffset = RandomUtil.nextInt(8);
                return;

            case 21:
                setupIntro();
                return;

            case 22: {
                initTypeVisual();
                return;
            }

            case 23: {
                speed = 14;
                initBase();
                launch(dx, dy, null);
                return;
            }

            case 24: {
                initChase();
                return;
            }

            case 25: {
                if (variant == 4) {
                    sprite = new Sprite(281, 29, 50);
                } else {
                    sprite = new Sprite(68, 28, 44);
                    if (variant == 1 || variant == 2 || variant == 3) {
                        sprite2 = new Sprite(69, 14, 48);
                        if (variant == 2 || variant == 3) {
                            sprite3 = new Sprite(27, 24, 32);
                        }
                    }
                }
                // Origin sits 5 pixels from posX: posX+5 for direction 0 and posX-5 otherwise. For
                // example, posX 100 with direction 2 gives originX 95.
                originX = posX - 5;
                if (direction == 0) {
                    originX = posX + 5;
                }
                duration = 6; frameDuration = 2;
                // Variant 3 keeps the same sprites but runs for 4 instead of 6.
                if (variant == 3) {
                    duration = 4;
                }
                return;
            }

            case 26: {
                if (variant == 2) {
                    sprite = new Sprite(278, 70, 70);
                } else if (variant == 3) {
                    sprite = new Sprite(279, 70, 70);
                } else {
                    sprite = new Sprite(70, 52, 60, 36, 41);
                }
                duration = 6; frameDuration = 1;
                frameDelays = new int[] { 0, 1, 2, 0, 3 };
                // Variant 1 replaces both the duration and the frame sequence with shorter ones.
                if (variant == 1) {
                    duration = 4;
                    frameDelays = new int[] { 0, 2, 0 };
                }
                return;
            }

            case 27: {
                // Unlike kind 13, this aims at target.y itself with no height adjustment.
                if (target != null) {
                    targetX = target.x;
                    targetY = target.y;
                }
                dx = targetX - posX;
                dy = targetY - posY;
                sprite = new Sprite(72, 32, 60);
                sprite2 = new Sprite(27, 24, 32);
                speed = 12; frameDuration = 2;
                launch(dx, dy, null);
                return;
            }

            case 28: {
                duration = 24; frameDuration = 1;
                sprite = new Sprite(9, 63, 21);
                velocityY = -3;
                // With no anchor, the effect keeps the position it was given.
                if (anchor != null) {
                    posX = anchor.x;
                    posY = anchor.y - anchor.height / 2;
                }
                EffectManager.spawn((short)50, 0, posX, posY, direction, owner);
                return;
            }

            case 29:
                sprite = new Sprite(74, 60, 74);
                sprite2 = new Sprite(75, 82, 25);
                sprite3 = new Sprite(18, 20, 21);
                // Start position saved as the origin, before later updates move posX/posY.
                originX = posX;
                originY = posY;
                duration = 20;
                return;

            case 30:
                // Origin is stored multiplied by 1000, so posX 12 gives originX 12000. The spread,
                // range and count are kept in fields as well as passed, so they remain available
                // after setup. Kind 85 is identical except that it passes 10 instead of 0 as the
                // fourth argument and then sets two sprites.
                mode = variant;
                originX = posX * 1000;
                originY = posY * 1000;
                duration = RandomUtil.range(4, 6); speed = 5;
                shardSpread = 10; shardRange = 20;
                spawnCount = 4;
                spawnShards(speed, shardSpread, shardRange, 0, spawnCount);
                return;

            case 31:
                spawnRowsB();
                return;

            case 32:
                spawnBossA();
                return;

            case 33:
                // Like kinds 15 and 44, only the owner anchor and a lifetime are set.
                duration = 8; anchor = owner;
                return;

            case 34:
                sprite = new Sprite(104, 30, 30);
                duration = 6; frameDuration = 2;
                return;

            case 35:
                sprite = new Sprite(89, 28, 44);
                duration = 6; frameDuration = 2;
                return;

            case 36:
                if (variant == 1) {
                    sprite = new Sprite(283, 22, 28);
                } else {
                    sprite = new Sprite(78, 22, 28);
                }
                // Random signed sideways drift with a fixed upward speed of -3 and a random
                // lifetime.
                velocityX = RandomUtil.nextSigned(2); velocityY = -3;
                duration = RandomUtil.range(7, 12);
                return;

            case 37:
                originX = posX;
                originY = posY;
                duration = 20;

                sprite = new Sprite(69, 14, 48);
                if (variant == 1) {
                    sprite2 = new Sprite(103, 35, 19, 35, 19);
                    sprite3 = new Sprite(18, 20, 21);
                } else {
                    sprite2 = new Sprite(102, 35, 19);
                }
                return;

            case 38:
                duration = 5;

                // Variant 3 and the default branch choose the same sprite.
                if (variant == 1) {
                    sprite = new Sprite(104, 30, 30);
                } else if (variant == 2) {
                    sprite = new Sprite(243, 36, 36);
                } else if (variant == 3) {
                    sprite = new Sprite(82, 30, 30);
                } else {
                    sprite = new Sprite(82, 30, 30);
                }
                return;

            case 39:
                duration = 8;
                // Placed 20 above the target's head: target.y 200 and height 50 give posY 130.
                if (target != null) {
                    posX = target.x;
                    posY = target.y - target.height - 20;
                }
                if (variant == 2) {
                    sprite = new Sprite(328, 38, 27);
                } else {
                    sprite = new Sprite(95, 32, 27);
                }
                return;

            case 40:
                duration = 6;
                if (target != null) {
                    posX = target.x;
                    posY = target.y - target.height - 20;
                }
                if (variant == 2) {
                    sprite = new Sprite(328, 38, 27);
                    sprite2 = new Sprite(329, 56, 31);
                } else {
                    sprite = new Sprite(95, 32, 27);
                    sprite2 = new Sprite(97, 56, 31);
                }
                // Both variants share the same sprite3.
                sprite3 = new Sprite(96, 28, 79, 1);
                return;

            case 41:
                duration = 4;
                sprite = new Sprite(93, 64, 48, 41, 31);
                return;

            case 42:
                duration = 4;
                sprite = new Sprite(98, 78, 70, 56, 50);
                return;

            case 44:
                duration = 9; anchor = owner;
                return;

            case 45:
                drawMode = -1; sprite = new Sprite(168, 112, 69, 89, 55); duration = 8; frameDuration = 2;
                return;

            case 46:
            // Kinds 46 and 159 share one setup.
            case 159:
                spawnGuard();
                return;

            case 47:
                spawnPairs();
                return;

            case 48:
                spawnWaveE();
                return;

            case 49:
                spawnWaveD();
                return;

            case 50:
                spawnWaveC();
                return;

            case 51:
                // Positioned like kind 7 (20 to the side, anchor middle height), so it too needs a
                // non-null owner.
                anchor = owner; duration = 16;
                if (direction == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                posY = anchor.y - anchor.height / 2;
                sprite2 = new Sprite(23, 24, 24);
                sprite = new Sprite(27, 24, 24);
                return;

            case 52:
                sprite = new Sprite(118, 62, 64, 47, 48); duration = 8; frameDuration = 2;
                EffectManager.spawn((short)63, 0, posX, posY, direction, owner);
                return;

            case 53:
                sprite = new Sprite(121, 32, 32);
                duration = 12; frameDuration = 2;
                return;

            case 54:
                spawnWaveB();
                return;

            case 55:
                sprite = new Sprite(100, 15, 20); duration = 10; frameDuration = 2;
                if (target != null) {
                    posX = target.x;
                    posY = target.y;
                }
                return;

            case 56:
                sprite = new Sprite(8, 40, 47, 40, 47); duration = 4;
                // Marks the target dead unless its state is 4.
                if (target != null && target.state != 4) {
                    target.isDead = true;
                }
                return;

            case 57:
                sprite = new Sprite(107, 50, 54, 38, 41); duration = 10; frameDuration = 2;
                return;

            case 58:
                sprite = new Sprite(138, 62, 64, 47, 48); duration = 8; frameDuration = 2;
                EffectManager.spawn((short)63, 0, posX, posY, direction, owner);
                return;

            case 59:
                spawnWaveA();
                return;

            case 60:
                spawnWaveBurst();
                return;

            case 61:
                sprite = new Sprite(143, 38, 38);
                duration = 4; frameDuration = 1;
                return;

            case 62:
                // Lifetime grows with horizontal distance using integer division. A distance of
                // 150 gives 15+20 = 35 and stays odd, while a distance of 100 gives 30, which is
                // bumped to 31. The sprite depends on Settings.theme.
                drawMode = -1; duration = RandomUtil.abs(targetX - posX) / 10 + 20;
                if (Settings.theme == 2) {
                    sprite = new Sprite(154, 20, 15);
                } else {
                    sprite = new Sprite(151, 20, 15);
                }
                if (duration % 2 == 0) {
                    duration++;
                }
                // Moves 10 toward the target. When targetX equals posX the speed stays +10.
                velocityX = 10;
                if (targetX < posX) {
                    velocityX = -10;
                }
                return;

            case 63:
                drawMode = -1;
                // Variants up to 2, including negatives, get a random frameVariant; higher
                // variants use their own value.
                if (variant <= 2) {
                    this.frameVariant = RandomUtil.nextInt(3);
                } else {
                    this.frameVariant = variant;
                }
                sprite = new Sprite(245, 25, 21, 3);
                duration = RandomUtil.range(30, 50);
                return;

            case 64:
                if (variant == 1) {
                    sprite = new Sprite(279, 70, 70);
                } else {
                    sprite = new Sprite(169, 52, 60, 40, 46);
                }
                duration = 4; frameDuration = 1;
                return;

            case 65:
                drawMode = -1;
                sprite = new Sprite(171, 153, 84, 100, 54);
                duration = 8; frameDuration = 2;
                return;

            case 66:
                drawMode = -1;
                sprite = new Sprite(226, 13, 11, 3);
                duration = RandomUtil.range(15, 20);
                return;

            case 68:
                sprite = new Sprite(177, 48, 56, 40, 47);
                duration = 8; frameDuration = 2;
                EffectManager.spawn((short)59, 0, posX, posY - 10, direction, owner);
                return;

            case 69: {
                // Records the start tick, then runs initSwarm(2), then sets the timeout to 3000.
                startTick = Game.tick;
                initSwarm(2);
                timeout = 3000;
                return;
            }

            case 70: {
                duration = 40;
                initSwarm(5);
                return;
            }

            case 71:
                sprite = new Sprite(190, 30, 30);
                duration = 6; frameDuration = 2;
                return;

            case 72:
                duration = 3;
                sprite = new Sprite(191, 60, 17);
                frameDuration = 2;
                velocityX = -3;
                if (direction == 2) {
                    velocityX = 3;
                }
                return;

            case 73:
                speed = 2;
                // Lifetime in steps of speed 2 to cover the horizontal gap, plus one step so a
                // zero gap still gives duration 1. For example, a gap of 10 gives 6.
                duration = RandomUtil.abs(targetX - posX) / speed + 1;
                return;

            case 74:
                speed = 2;
                duration = RandomUtil.abs(targetX - posX) / speed + 1;
                drawMode = -1;
                return;

            case 75:
                speed = 5;
                sprite = new Sprite(192, 25, 25);
                sprite2 = new Sprite(51, 9, 9);
                sprite3 = new Sprite(52, 5, 5);
                // Launches straight at targetX/targetY without refreshing them from target; kind
                // 78 is the same with speed 8.
                launch(targetX - posX, targetY - posY, null);
                return;

            case 76:
                spawnWaveF();
                return;

            case 77:
                frameDuration = 2;
                sprite = new Sprite(85, 34, 34, 28, 28);
                duration = 12;
                return;

            case 78:
                speed = 8;
                sprite = new Sprite(192, 25, 25);
                sprite2 = new Sprite(51, 9, 9);
                sprite3 = new Sprite(52, 5, 5);
                launch(targetX - posX, targetY - posY, null);
                return;

            case 79:
                // The level-up image is loaded once into SpriteCache and that single Sprite is
                // shared by every later kind-79 effect.
                if (SpriteCache.levelUpSprite == null) {
                    SpriteCache.levelUpSprite = new Sprite(ResourceLoader.loadImage("/interface/levelup.png"), 115, 35);
                }
                sprite = SpriteCache.levelUpSprite;
                velocityY = -3; duration = 18;
                // Odd variants rise more slowly (-2 instead of -3). The variant is also passed on
                // as the frame variant.
                if (variant % 2 == 1) {
                    velocityY = -2;
                }
                this.frameVariant = variant;
                return;

            case 80:
                sprite = new Sprite(11, 40, 50);
                duration = 4; frameDuration = 2;
                return;

            case 81:
                sprite = new Sprite(106, 28, 28);
                duration = 6; frameDuration = 2;
                return;

            case 82:
                sprite = new Sprite(198, 40, 40);
                sprite2 = new Sprite(85, 34, 34, 28, 28);
                duration = 6; frameDuration = 2;
                return;

            case 83:
                spawnRowsF();
                return;

            case 84:
                spawnRowsC();
                return;

            case 85:
                mode = variant;
                originX = posX * 1000;
                originY = posY * 1000;
                duration = RandomUtil.range(4, 6); speed = 5;
                shardSpread = 10; shardRange = 20;
                spawnCount = 4;
                spawnShards(speed, shardSpread, shardRange, 10, spawnCount);
                sprite = new Sprite(51, 9, 9);
                sprite2 = new Sprite(52, 5, 5);
                return;

            case 86:
                duration = 6;
                frameDuration = 2;
                sprite = new Sprite(84, 64, 40);
                return;

            case 87:
                speed = 100;
                sprite = new Sprite(80, 30, 15);
                duration = RandomUtil.range(6, 12); frameDuration = 2;
                posX *= 100; posY *= 100;
                initSpeed();
                return;

            case 88:
                sprite = new Sprite(46, 70, 100, 49, 70); 
                // The 21-entry sequence makes the lifetime 21. Effect 17 is spawned with a random
                // value from RandomUtil.range(20, 30) as its variant.
                frameDelays = new int[] { 
                    0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4,
                };
                duration = frameDelays.length;
                EffectManager.spawn((short)17, RandomUtil.range(20, 30), posX, posY, direction, owner);
                return;

            case 89:
                sprite = new Sprite(34, 62, 64, 45, 46);
                duration = 6; frameDuration = 2;
                return;

            case 90:
                if (variant == 1) {
                    sprite = new Sprite(195, 40, 27, 40, 27);
                } else {
                    sprite = new Sprite(26, 40, 20);
                }
                duration = 4; frameDuration = 2;
                return;

            case 91: 
                duration = 4;
                frameDelays = new int[] {
                    4, 3, 2, 0,
                };
                sprite = new Sprite(121, 32, 32);
                return;

            case 92: 
                duration = 4;
                frameDelays = new int[] {
                    4, 4, 5, 5,
                };
                sprite = new Sprite(85, 34, 34, 28, 28);
                return;

            case 93:
                spawnRowsA();
                return;

            case 95:
                // Adds a random number of particles. Each starts at a random offset, copies its
                // starting y into startY and gets a random negative vertical speed.
                int air = RandomUtil.range(5, 8);
                for (int i = 0; i < air; i++) {
                    Particle p1;
                    (p1 = new Particle(RandomUtil.nextSigned(20), RandomUtil.nextInt(10))).startY = p1.posY;
                    p1.velocityY = -RandomUtil.range(2, 4);
                    particles.add(p1);
                }
                return;

            case 96:
                spawnChaser();
                return;

            case 97:
                aimAtTargetB();
                return;

            case 98:
                sprite = new Sprite(92, 64, 126, 45, 89, 1);
                sprite2 = new Sprite(99, 32, 32); 
                duration = 16;
                return;

            case 99:
                sprite = new Sprite(201, 64, 50, 45, 35);
                sprite2 = new Sprite(202, 40, 92, 30, 69, 1);
                sprite3 = new Sprite(99, 32, 32);
                duration = 12;
                return;

            case 100:
                sprite = new Sprite(144, 37, 55);
                frameDuration = 3; duration = 6;
                return;

            case 101:
                spawnRowsD();
                return;

            case 102:
                spawnColumnB();
                return;

            case 103:
                spawnColumnA();
                return;

            case 104:
                spawnRowsE();
                return;

            case 105:
                spawnRowsG();
                return;

            case 106:
                duration = 10;
                sprite = new Sprite(101, 40, 47);
                return;

            case 107:
                spawnWaveA();
                return;

            case 108:
                // Setting removed does not stop the setup, so the row spawners still run.
                if (Game.skipEffects()) {
                    removed = true;
                }
                spawnRowsH();
                return;

            case 109:
                if (Game.skipEffects()) {
                    removed = true;
                }
                sprite = new Sprite(223, 19, 15);
                // The lifetime is frameCount times frameDuration, so the animation plays exactly
                // once: 5 frames give 10. The sprite's anchor then shifts the position up, and
                // also sideways when direction is 2.
                frameDuration = 2; duration = sprite.frameCount * frameDuration;
                posY -= sprite.anchorY;
                if (direction == 2) {
                    posX -= sprite.anchorX;
                }
                return;

            case 110:
            case 115:
                if (Game.skipEffects()) {
                    removed = true;
                }
                spawnWaveA();
                return;

            case 111:
                duration = 60;
                sprite = new Sprite(238, 30, 73);
                sprite2 = new Sprite(67, 3, 25, 1);
                sprite3 = new Sprite(239, 38, 22, 38, 22);
                // Three particles, each with a fast random upward speed and a random starting
                // frame within sprite2's frames.
                for (int i = 0; i < 3; i++) {
                    Particle p2;
                    (p2 = new Particle(RandomUtil.nextSigned(20), -5 + RandomUtil.nextInt(10))).velocityY = -RandomUtil.range(12, 20);
                    p2.frame = RandomUtil.nextInt(sprite2.frameCount);
                    particles.add(p2);
                }
                return;

            case 112:
                drawMode = -1;
                sprite = new Sprite(246, 49, 21, 35, 15, 4);
                duration = 40;
                return;

            case 113:
                sprite = new Sprite(252, 62, 64, 40, 41); 
                sprite2 = new Sprite(174, 40, 40, 4);
                speed = 12;
                // Variant 2 is faster (14 instead of 12), and the starting rotation is random.
                if (variant == 2) {
                    speed = 14;
                }
                duration = 10;
                rotation = RandomUtil.nextInt(90);
                return;

            case 114:
                velocityX = 3;
                if (direction == 0) {
                    velocityX = -3;
                }
                sprite = new Sprite(259, 30, 14);
                duration = 4; frameDuration = 2;
                return;

            case 116:
                if (variant == 1) {
                    drawMode = -1;
                }
                sprite = new Sprite(268, 24, 32);
                duration = 20;
                return;

            case 117:
                drawMode = -1;
                sprite = new Sprite(269, 24, 10);
                // Uses frameVariant 1 when nextInt(3) returns 0; otherwise it keeps the default.
                if (RandomUtil.nextInt(3) == 0) {
                    this.frameVariant = 1;
                }
                duration = RandomUtil.range(16, 30);
                return;

            case 118:
                sprite = new Sprite(144, 37, 55);
                frameDuration = 3; duration = 6;
                return;

            case 119:
                spawnSnake();
                return;

            case 120:
                spawnWaveG();
                return;

            case 121:
                // No sprite is set for this kind; it uses only this five-entry sequence, with a
                // lifetime of 16.
                frameDelays = new int[] { 
                     -1448732, -659216, -198408, -1, -1 
                };
                duration = 16;
                return;

            case 122:
                duration = 10; frameDuration = 2;
                sprite = new Sprite(289, 60, 60, 3);
                return;

            case 123:
                duration = 8; frameDuration = 2;
                sprite = new Sprite(290, 60, 60, 4);
                // Higher variants are clamped to 3; lower ones are kept as given.
                if (variant > 3) {
                    variant = 3;
                }
                return;

            case 124:
                sprite = new Sprite(246, 49, 21, 4);
                // Short lead-in, a long run of frame 5, then a lead-out; the lifetime equals the
                // sequence length.
                frameDelays = new int[] {
                    3, 1, 0,
                    5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                    0, 1, 2, 3,
                };
                duration = frameDelays.length;
                drawMode = -1;
                return;

            case 125:
                // 18 steps that ramp up to frame 4, hold it for ten steps and ramp back down, so
                // the duration is 18.
                frameDelays = new int[] { 0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0 };
                duration = frameDelays.length;
                sprite = new Sprite(294, 57, 57, 3);
                return;

            case 126:
                spawnTriple();
                return;

            case 127:
                initTracker();
                return;

            case 128:
                spawnScatter();
                return;

            // Explicit no-op: the kind is accepted but left with its defaults.
            case 129:
                return;

            case 130:
                spawnRain();
                return;

            case 131:
                // Only a sprite is set, so duration keeps whatever value the entity already holds.
                sprite = new Sprite(306, 38, 22, 3);
                return;

            case 132:
                sprite = new Sprite(309, 78, 70, 4);
                // Variant 0 is short and slow (4 steps at 6), while any other variant is long and
                // fast (16 steps at 16). The sign is positive only for direction 2.
                if (variant == 0) {
                    duration = 4; frameDuration = 1;
                    velocityX = -6;
                    if (direction == 2) {
                        velocityX = 6;
                    }
                    return;
                } else {
                    duration = 16; frameDuration = 1;
                    velocityX = -16;
                    if (direction == 2) {
                        velocityX = 16;
                    }
                    return;
                }

            case 133:
                if (variant == 1) {
                    sprite = new Sprite(314, 96, 39);
                } else {
                    sprite = new Sprite(312, 121, 77);
                }
                duration = 30; drawMode = -1;
                return;

            case 134:
                sprite = new Sprite(314, 96, 39);
                sprite2 = new Sprite(315, 77, 54, 3);
                duration = 30; drawMode = -1;
                return;

            case 135:
                sprite = new Sprite(320, 62, 44);
                duration = 4; frameDuration = 2;
                velocityX = -20;
                if (direction == 2) {
                    velocityX = 20;
                }
                return;

            case 136:
                sprite = new Sprite(321, 52, 70, 3);
                frameDuration = 1;
                // 20 rows, some of them empty, so duration becomes 20.
                colorTable = new int[][] {
                    { 0 }, { 3 }, {}, {}, {}, { 1 }, { 4 }, {}, {}, {}, { 2 }, { 5 }, {}, { 3, 2, 1 }, { 0, 2, 4 }, { 3, 5, 4 }, {}, 
                    { 3, 2, 1 }, { 0, 2, 4 }, { 3, 5, 4 },
                };
                duration = colorTable.length;
                return;

            case 137:
                spawnFollower();
                return;

            case 138:
                duration = 5;
                sprite = new Sprite(243, 36, 36, 4);
                return;

            case 139:
                sprite = new Sprite(327, 38, 198, 1);
                // Nine steps, some of them -1, so the lifetime is 9.
                frameDelays = new int[] {
                    0, 0, -1, 1, -1, 2, 2, -1, 3,
                };
                duration = frameDelays.length;
                return;

            case 140:
            case 167:
                spawnPair();
                return;

            case 141:
                // The variant becomes the palette index passed to the sprite.
                paletteIndex = variant;
                sprite = new Sprite(335, 80, 80, (byte)2, paletteIndex);
                duration = 8; frameDuration = 2;
                return;

            case 142:
                sprite = new Sprite(46, 70, 100, 49, 70);
                // Variant 1 uses a 15-step sequence and any other variant an 11-step one; either
                // way, duration follows the length.
                if (variant == 1) {
                    frameDelays = new int[] { 
                        0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4,
                    };
                } else {
                    frameDelays = new int[] { 
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 
                    };
                }
                duration = frameDelays.length;
                EffectManager.spawn((short)17, RandomUtil.range(20, 30), posX, posY, direction, owner);
                return;

            case 143:
                // Only variants 0 to 11 get a sprite, with id 338 plus variant (variant 5 gives
                // 343); any other variant marks the effect removed at once.
                if (variant >= 0 && variant <= 11) {
                    sprite = new Sprite(338 + variant, 1);
                    duration = 30; velocityY = -9 + RandomUtil.nextSigned(3);
                } else {
                    removed = true;
                }
                return;

            case 144:
                mode = variant;
                drawMode = -1;
                originX = posX * 1000;
                originY = posY * 1000;
                duration = RandomUtil.range(4, 6); speed = 7;
                shardSpread = 15; shardRange = 20;
                spawnCount = 8;
                spawnShards(speed, shardSpread, shardRange, 0, spawnCount);
                return;

            case 145:
                mode = variant;
                drawMode = -1;
                originX = posX * 1000;
                originY = posY * 1000;
                duration = RandomUtil.range(4, 6); speed = 5;
                shardSpread = 10; shardRange = 15;
                spawnCount = 4;
                spawnShards(speed, shardSpread, shardRange, 0, spawnCount);
                return;

            case 146:
                sprite = new Sprite(85, 34, 34, 28, 28);
                // First ring: four particles at speed 7. The angle starts at 30 and steps +120,
                // +60, +120, giving 30, 150, 210 and 330. Positions are scaled by 1000 like the
                // shard kinds.
                int a = 30;
                for (int i = 0; i < 4; i++) {
                    (particle = new Particle(posX * 1000, posY * 1000)).velocityX = RandomUtil.cos(a) * 7;
                    particle.velocityY = RandomUtil.sin(a) * 7;
                    particles.add(particle);
                    if (i == 0 || i == 2) {
                        a += 120;
                    } else {
                        a += 60;
                    }
                }
                // Second ring: four faster particles at 0, 90, 180 and 270.
                a = 0;
                for (int i = 0; i < 4; i++) {
                    (particle = new Particle(posX * 1000, posY * 1000)).velocityX = RandomUtil.cos(a) * 12;
                    particle.velocityY = RandomUtil.sin(a) * 12;
                    particles.add(particle);
                    a += 90;
                }
                duration = 10;
                return;

            case 147:
                buildLevelTable();
                return;

            case 148:
                sprite = new Sprite(312, 121, 77);
                duration = 20; drawMode = -1;
                return;

            case 149:
                sprite = new Sprite(327, 38, 198, 1);
                duration = 4; frameDuration = 1;
                // These target-bound kinds read target directly, so it must be non-null.
                posY = target.y;
                return;

            case 150:
                sprite = new Sprite(367, 35, 14);
                duration = 1000; frameDuration = 2;
                posY = target.y - target.height;
                return;

            case 151:
                sprite = new Sprite(87, 35, 35, 5);
                duration = 5; frameDuration = 1;
                posY = target.y - target.height / 2;
                return;

            case 152:
                sprite = new Sprite(368, 56, 92);
                duration = 1000;
                frameDelays = new int[] { -1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1 };
                posY = target.y + 4;
                return;

            case 153:
                sprite = new Sprite(369, 37, 59); sprite2 = new Sprite(370, 14, 16); sprite3 = new Sprite(221, 5, 5, 4);
                duration = 250;
                // Puts the target into state 2 and replaces its script with a new Effect built
                // from this packet. The effect then sits 3 pixels beside the target: to its left
                // when it faces 0, otherwise to its right.
                final Packet packet = new Packet((short)9999, (short)256);
                target.state = 2;
                target.script = new Effect(packet, target, null);
                posX = target.x + 3;
                if (target.facing == 0) {
                    posX = target.x - 3;
                }
                return;

            case 154:
            case 155:
                spawnRing2();
                return;

            case 156:
                sprite = new Sprite(381, 64, 35);
                velocityY = -6;
                posY = target.y - target.height;
                // Vertical origin reset to 0, and the long duration of 1000.
                originY = 0;
                duration = 1000;
                return;

            case 157:
                sprite = new Sprite(382, 58, 80, 3);
                // Random sideways speed, negated for direction 0.
                velocityX = RandomUtil.nextInt(3);
                if (direction == 0) {
                    velocityX = -velocityX;
                }
                // Raised by the frame counter modulo 10, doubled: a counter of 27 gives 7<<1 = 14.
                posY -= (Game.frameCounter % 10 << 1);
                duration = 15;
                phase = RandomUtil.nextInt(4); drawMode = -1;
                return;

            case 158:
                // Faces the same way as the target. The posY shift happens before originY copies
                // it.
                direction = (byte)target.facing;
                sprite = new Sprite(385, 15, 27); sprite2 = new Sprite(386, 12, 22); sprite3 = new Sprite(221, 5, 5, 4); sprite4 = new Sprite(18, 20, 21);
                duration = 130;
                final Packet packet2 = new Packet((short)9999, (short)257);
                posY -= 15;
                // As in kind 153, the target's state and script are replaced with an Effect built
                // from the packet.
                target.state = 2;
                target.script = new Effect(packet2, target, null);
                // Placed 25 from the target with the origin 14 back toward it. For facing 0 this
                // gives posX = x-25 and originX = x-11; for any other facing, posX = x+25 and
                // originX = x+11.
                posX = target.x + 25;
                originX = posX - 14;
                if (direction == 0) {
                    posX = target.x - 25;
                    originX = posX + 14;
                }
                originY = posY;
                // turnSign is -1 only for direction 2, so any direction other than 0 or 2 keeps
                // +1.
                turnSign = 1;
                if (direction == 2) {
                    turnSign = -1;
                }
                return;

            case 160:
                spawnParticles();
                return;

            case 161:
                setupShapes();
                return;

            case 162:
                setupSequence();
                return;

            case 163:
                sprite = new Sprite(392, 101, 44); drawMode = -1;
                // Origin is 24 below the start, and the start tick is recorded. The case ends with
                // break rather than return, which leaves the switch and ends the method just the
                // same.
                duration = 190; originX = posX; originY = posY + 24;
                startTick = Game.tick;
                break;

            case 164:
                // Loads the image on every call, unlike the cached sprite of kind 79, and then
                // builds the ring.
                sprite = new Sprite(ResourceLoader.loadImage("/eff/n0.png"), 40, 31);
                spawnRing();
                drawMode = -1;
                return;

            case 166:
                sprite = new Sprite(ResourceLoader.loadImage("/eff/g42.png"), 24, 24);
                return;

            case 168: {
                spawnWaveH();
                return;
            }

            case 169: {
                spawnWaveI();
                return;
            }

            case 170:
                // Sprite from a loaded image with lifetime 16; drawMode -1 is shared with several
                // other kinds.
                sprite = new Sprite(ResourceLoader.loadImage("/eff/eff_zoro_1a.png"), 8); duration = 16; drawMode = -1;
                return;
            }
    }
}
