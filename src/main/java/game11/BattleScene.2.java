package game11;

// Sets up each effect object's sprites, lifetime and starting state by its kind,
// or hands the setup to the matching spawn or init routine.
public final class BattleScene extends Actor2 {
    private byte variant = 0;
    private ObjectList sprites = new ObjectList();
    private ObjectList effects = new ObjectList();
    private int frameOffset = 0;
    private int idleTicks = 0;
    private int extraFrames;
    private Fighter target;
    private boolean active = true;
    private int[] frameIndices;
    private int[][] grid;
    private long startTime;
    private int delay;
    private int[] offsets;
    private int flags = 0;
    private int[] frames;
    private int frameIndex;
    private static int[][] cache;
    private int[] colors;
    private int burst;
    private int cooldown;
    private int count;

    /**
     * Fills in the sprites, lifetime, frame timing, speed and starting position for this effect
     * from its kind and variant. Each case ends with return or break, and nothing runs after the
     * switch, so the two exits behave the same. A kind with no case, such as 43, 67, 94 or 165,
     * and kind 129 leave every field as it was.
     */
    private void configureState() {
        // The target offset is taken here, before any case moves posX or posY. Only kind 23 reads
        // it, so it stays relative to the spawn point even if initBoss moves the effect.
        int xd = targetX - posX;
        int yd = targetY - posY;
        switch (kind) {
            case 0:
                frameDelay = 2;
                this.life = 6;
                sprite = new Sprite(3, 30, 50);
                return;
            case 1:
                frameDelay = 1;
                this.life = 4;
                sprite = new Sprite(6, 38, 38);
                return;
            case 2:
                sprite = new Sprite(195, 40, 27, 40, 27);
                spriteB = new Sprite(32, 45, 45, 34, 34);
                this.life = 5;
                return;
            case 3:
                sprite = new Sprite(18, 20, 21);
                frameDelay = 1;
                this.life = 4;
                return;
            case 4:
                sprite = new Sprite(19, 50, 54, 35, 38);
                if (variant > 0) {
                    sprite = new Sprite(107, 50, 54, 38, 41);
                    // The companion of kind 47 gets variant - 1, so variant 1 spawns it with 0.
                    // variant is a byte, and this only runs for values above 0.
                    EffectManager.spawn((short) 47, (byte) (variant - 1), posX, posY, facing, owner);
                }
                frameDelay = 1;
                this.life = 5;
                return;
            case 5:
                sprite = new Sprite(21, 20, 21);
                frameDelay = 1;
                this.life = 4;
                return;
            case 6:
                speed = 100;
                sprite = new Sprite(298, 24, 24, 6);
                if (variant == 1 || variant == 2 || variant == 3) {
                    if (variant == 2 || variant == 3) {
                        sprite = new Sprite(299, 26, 26, 2);
                    }
                    spriteB = new Sprite(27, 24, 24);
                    if (variant == 3) {
                        spriteC = new Sprite(326, 26, 26, 3);
                    }
                }
                if (owner != null) {
                    ownerTag = owner.tag;
                }
                frameDelay = 1;
                // Lifetime is drawn at random from Rand.range(12, 20), so effects spawned together
                // end on different frames.
                this.life = Rand.range(12, 20);
                // Position is scaled by 100, matching speed = 100, so that initSpeed and later
                // motion can keep sub-unit precision. A screen value of 37 becomes 3700. Anything
                // that reads posX or posY for this kind has to divide by 100.
                posX *= 100;
                posY *= 100;
                initSpeed();
                return;
            case 7:
                anchor = owner;
                sprite = new Sprite(12, 15, 15);
                speed = 24;
                this.life = 20;
                // This adjustment has no lasting effect, because posY is set again from the anchor
                // below.
                posY -= 6;
                if (facing == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                // This overwrites the posY -= 6 above, so the only lasting vertical placement is
                // the anchor's mid-height. anchor comes from owner, and owner is used here without
                // a null check, so this kind needs an owner.
                posY = anchor.posY - anchor.height / 2;
                return;
            case 8:
                sprite = new Sprite(30, 38, 38);
                frameDelay = 2;
                this.life = 6;
                return;
            case 9:
                sprite = new Sprite(34, 62, 64, 45, 46);
                frameDelay = 2;
                this.life = 6;
                return;
            case 10:
                sprite = new Sprite(15 + Rand.below(3), 55, 55, 40, 40);
                frameDelay = 2;
                this.life = 6;
                return;
            case 11:
                {
                    // Rand.below(2) << 1 gives 0 or 2, so variant becomes 14 or 16. That number is
                    // also the sprite id. Only id 14 is built without the extra two size
                    // arguments.
                    variant = (byte) (14 + (Rand.below(2) << 1));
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
                    this.life = 6;
                    // Every effect of this kind also spawns a companion effect of kind 93 at the
                    // same point.
                    EffectManager.spawn((short) 93, 0, posX, posY, facing, owner);
                    return;
                }
            case 12:
                sprite = new Sprite(36, 28, 28);
                if (variant == 1) {
                    sprite = new Sprite(106, 28, 28);
                    EffectManager.spawn((short) 36, 0, posX, posY, facing, owner);
                }
                frameDelay = 2;
                this.life = 6;
                return;
            case 13:
                {
                    // When a target exists, aim at its mid-height. Otherwise keep the preset
                    // targetX and targetY. The offset must be taken after this update so that
                    // aimAt sees the current target.
                    if (target != null) {
                        targetX = target.posX;
                        targetY = target.posY - target.height / 2;
                    }
                    int tx = targetX - posX;
                    int ty = targetY - posY;
                    // Variants 3 and 4 always get both trailing sprites and their own head sprite.
                    // Variant 1 adds one trailing sprite, variant 2 adds both, and any other value
                    // gets only the head.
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
                    speed = 12;
                    aimAt(tx, ty, null);
                    // This is a random start frame, so shots fired together do not animate in
                    // step. It reads sprite.frameCount, so sprite has to be assigned first, and it
                    // is on every path above.
                    frameOffset = Rand.below(sprite.frameCount);
                    return;
                }
            case 14:
                sprite = new Sprite(42, 53, 48);
                velocityY = 4;
                this.life = 4;
                frameDelay = 2;
                return;
            case 15:
                anchor = owner;
                this.life = 15;
                return;
            case 16:
                this.life = 3;
                // variant is a signed byte, so negative values pick the other sprite.
                if (variant < 0) {
                    sprite = new Sprite(301, 80, 32, 3);
                } else {
                    sprite = new Sprite(300, 80, 25, 3);
                }
                if (owner != null) {
                    ownerTag = owner.tag;
                }
                frameDelay = 2;
                velocityX = -4;
                // In this class facing 2 moves right and any other value moves left. Kinds 72, 132
                // and 135 use the same rule.
                if (facing == 2) {
                    velocityX = 4;
                    return;
                }
                break;
            case 17:
                sprite = new Sprite(39, 53, 28);
                // The lifetime is the variant itself. Kinds 88 and 142 spawn this kind with
                // Rand.range(20, 30) as the variant, so it lasts that many ticks. A variant of 0
                // or less gives no ticks.
                this.life = variant;
                drawLayer = -1;
                return;
            case 18:
                sprite = new Sprite(33, 62, 42, 40, 27);
                this.life = 10;
                frameDelay = 2;
                velocityY = -2;
                return;
            case 19:
                if (variant == 0) {
                    sprite = new Sprite(14, 55, 55);
                    spriteB = new Sprite(15, 55, 55, 40, 40);
                } else if (variant == 1) {
                    sprite = new Sprite(16, 55, 55, 40, 40);
                    spriteB = new Sprite(17, 55, 55, 40, 40);
                }
                this.life = 8;
                frameDelay = 2;
                return;
            case 20:
                sprite = new Sprite(49, 70, 70, 50, 50);
                frameDelay = 2;
                this.life = 6;
                frameOffset = Rand.below(8);
                return;
            case 21:
                // Kinds 21 to 24 hand all setup to their own routines and set nothing else here.
                initSwarm();
                return;
            case 22:
                initShooter();
                return;
            case 23:
                {
                    speed = 14;
                    initBoss();
                    // speed is set before initBoss and aimAt. aimAt uses the offset taken at
                    // entry, not any position that initBoss sets.
                    aimAt(xd, yd, null);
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
                // The origin sits 5 units behind the facing direction: +5 when facing is 0, -5
                // otherwise.
                originX = posX - 5;
                if (facing == 0) {
                    originX = posX + 5;
                }
                frameDelay = 2;
                this.life = 6;
                // Variant 3 shortens the lifetime from 6 to 4. Every other variant keeps 6.
                if (variant == 3) {
                    this.life = 4;
                    return;
                }
                break;
            case 26:
                {
                    if (variant == 2) {
                        sprite = new Sprite(278, 70, 70);
                    } else if (variant == 3) {
                        sprite = new Sprite(279, 70, 70);
                    } else {
                        sprite = new Sprite(70, 52, 60, 36, 41);
                    }
                    frameDelay = 1;
                    this.life = 6;
                    // Unset entries are 0, so this sequence is 0,1,2,0,3. Its length of 5 is not
                    // tied to life, which is 6.
                    int[] sequence = new int[5];
                    sequence[1] = 1;
                    sequence[2] = 2;
                    sequence[4] = 3;
                    frameIndices = sequence;
                    if (variant == 1) {
                        this.life = 4;
                        // Variant 1 uses the sequence 0,2,0 with life 4.
                        int[] shortSequence = new int[3];
                        shortSequence[1] = 2;
                        frameIndices = shortSequence;
                        return;
                    }
                    break;
                }
            case 27:
                {
                    // Unlike kind 13, this kind aims at the target's feet (posY) rather than its
                    // mid-height.
                    if (target != null) {
                        targetX = target.posX;
                        targetY = target.posY;
                    }
                    int tx = targetX - posX;
                    int ty = targetY - posY;
                    sprite = new Sprite(72, 32, 60);
                    spriteB = new Sprite(27, 24, 32);
                    frameDelay = 2;
                    speed = 12;
                    aimAt(tx, ty, null);
                    return;
                }
            case 28:
                frameDelay = 1;
                sprite = new Sprite(9, 63, 21);
                this.life = 24;
                velocityY = -3;
                // anchor is not set in this case, so the effect only snaps to an anchor that was
                // already assigned before setup.
                if (anchor != null) {
                    posX = anchor.posX;
                    posY = anchor.posY - anchor.height / 2;
                }
                // Spawns a kind 50 companion at the final position, after any snap to the anchor.
                EffectManager.spawn((short) 50, 0, posX, posY, facing, owner);
                return;
            case 29:
                originX = posX;
                originY = posY;
                this.life = 20;
                sprite = new Sprite(74, 60, 74);
                spriteB = new Sprite(75, 82, 25);
                spriteC = new Sprite(18, 20, 21);
                return;
            case 30:
                burst = variant;
                // The origin is stored at 1000 times the position, matching the fixed-point scale
                // of the particles in kind 146. A position of 12 becomes 12000.
                originX = posX * 1000;
                originY = posY * 1000;
                this.life = Rand.range(4, 6);
                speed = 5;
                cooldown = 10;
                count = 20;
                flags = 4;
                // Kinds 30, 85, 144 and 145 differ only in speed, cooldown, count, the fourth
                // argument and flags. The fields are stored first and then passed by value.
                spawnSpokes(speed, cooldown, count, 0, flags);
                return;
            case 31:
                spawnCluster();
                return;
            case 32:
                spawnHoverers();
                return;
            case 33:
                this.life = 8;
                anchor = owner;
                return;
            case 34:
                sprite = new Sprite(104, 30, 30);
                frameDelay = 2;
                this.life = 6;
                return;
            case 35:
                sprite = new Sprite(89, 28, 44);
                frameDelay = 2;
                this.life = 6;
                return;
            case 36:
                if (variant == 1) {
                    sprite = new Sprite(283, 22, 28);
                } else {
                    sprite = new Sprite(78, 22, 28);
                }
                velocityX = Rand.spread(2);
                velocityY = -3;
                this.life = Rand.range(7, 12);
                return;
            case 37:
                originX = posX;
                originY = posY;
                this.life = 20;
                sprite = new Sprite(69, 14, 48);
                if (variant == 1) {
                    spriteB = new Sprite(103, 35, 19, 35, 19);
                    spriteC = new Sprite(18, 20, 21);
                    return;
                }
                spriteB = new Sprite(102, 35, 19);
                return;
            case 38:
                this.life = 5;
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
                // Variant 3 and every unlisted variant end up with the same sprite.
                sprite = new Sprite(82, 30, 30);
                return;
            case 39:
                this.life = 8;
                if (target != null) {
                    posX = target.posX;
                    // The effect sits 20 units above the target's head. Without a target it stays
                    // where it was spawned.
                    posY = target.posY - target.height - 20;
                }
                if (variant == 2) {
                    sprite = new Sprite(328, 38, 27);
                    return;
                }
                sprite = new Sprite(95, 32, 27);
                return;
            case 40:
                this.life = 6;
                if (target != null) {
                    posX = target.posX;
                    posY = target.posY - target.height - 20;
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
                this.life = 4;
                sprite = new Sprite(93, 64, 48, 41, 31);
                return;
            case 42:
                this.life = 4;
                sprite = new Sprite(98, 78, 70, 56, 50);
                return;
            case 44:
                this.life = 9;
                anchor = owner;
                return;
            case 45:
                drawLayer = -1;
                sprite = new Sprite(168, 112, 69, 89, 55);
                this.life = 8;
                frameDelay = 2;
                return;
            case 46:
            case 159:
                initHomingShots();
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
                this.life = 16;
                if (facing == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                posY = anchor.posY - anchor.height / 2;
                spriteB = new Sprite(23, 24, 24);
                sprite = new Sprite(27, 24, 24);
                return;
            case 52:
                sprite = new Sprite(118, 62, 64, 47, 48);
                this.life = 8;
                frameDelay = 2;
                EffectManager.spawn((short) 63, 0, posX, posY, facing, owner);
                return;
            case 53:
                sprite = new Sprite(121, 32, 32);
                this.life = 12;
                frameDelay = 2;
                return;
            case 54:
                spawnFlyers();
                return;
            case 55:
                sprite = new Sprite(100, 15, 20);
                this.life = 10;
                frameDelay = 2;
                if (target != null) {
                    posX = target.posX;
                    posY = target.posY;
                    return;
                }
                break;
            case 56:
                sprite = new Sprite(8, 40, 47, 40, 47);
                this.life = 4;
                // The target is only flagged when it is not in state 4.
                if (target != null && target.state != 4) {
                    target.flagged = true;
                    return;
                }
                break;
            case 57:
                sprite = new Sprite(107, 50, 54, 38, 41);
                this.life = 10;
                frameDelay = 2;
                return;
            case 58:
                sprite = new Sprite(138, 62, 64, 47, 48);
                this.life = 8;
                frameDelay = 2;
                EffectManager.spawn((short) 63, 0, posX, posY, facing, owner);
                return;
            case 59:
                spawnGroundEnemies();
                return;
            case 60:
                spawnSkyEnemies();
                return;
            case 61:
                frameDelay = 1;
                this.life = 4;
                sprite = new Sprite(143, 38, 38);
                return;
            case 62:
                drawLayer = -1;
                // The sprite depends on the global theme, not on the variant.
                if (Config.theme == 2) {
                    sprite = new Sprite(154, 20, 15);
                } else {
                    sprite = new Sprite(151, 20, 15);
                }
                // Lifetime grows with horizontal distance and is forced odd. A distance of 95
                // gives 95/10 + 20 = 29, which is kept. A distance of 100 gives 30, which becomes
                // 31.
                this.life = Rand.abs(targetX - posX) / 10 + 20;
                if (this.life % 2 == 0) {
                    this.life++;
                }
                velocityX = 10;
                if (targetX < posX) {
                    velocityX = -10;
                    return;
                }
                break;
            case 63:
                drawLayer = -1;
                // Variants 2 and below get a random subType from 0 to 2. Higher variants keep
                // their own value.
                if (variant <= 2) {
                    this.subType = Rand.below(3);
                } else {
                    this.subType = variant;
                }
                sprite = new Sprite(245, 25, 21, 3);
                this.life = Rand.range(30, 50);
                return;
            case 64:
                if (variant == 1) {
                    sprite = new Sprite(279, 70, 70);
                } else {
                    sprite = new Sprite(169, 52, 60, 40, 46);
                }
                frameDelay = 1;
                this.life = 4;
                return;
            case 65:
                sprite = new Sprite(171, 153, 84, 100, 54);
                frameDelay = 2;
                this.life = 8;
                drawLayer = -1;
                return;
            case 66:
                drawLayer = -1;
                sprite = new Sprite(226, 13, 11, 3);
                this.life = Rand.range(15, 20);
                return;
            case 68:
                sprite = new Sprite(177, 48, 56, 40, 47);
                this.life = 8;
                frameDelay = 2;
                EffectManager.spawn((short) 59, 0, posX, posY - 10, facing, owner);
                return;
            case 69:
                // The start time is recorded before the volley is spawned, and the duration of
                // 3000 is in the same units as Game.currentTime.
                spawnTime = Game.currentTime;
                spawnVolley(2);
                duration = 3000;
                return;
            case 70:
                this.life = 40;
                spawnVolley(5);
                return;
            case 71:
                sprite = new Sprite(190, 30, 30);
                this.life = 6;
                frameDelay = 2;
                return;
            case 72:
                this.life = 3;
                sprite = new Sprite(191, 60, 17);
                frameDelay = 2;
                velocityX = -3;
                if (facing == 2) {
                    velocityX = 3;
                    return;
                }
                break;
            case 73:
                speed = 2;
                // Lifetime is the number of steps of size speed needed to cover the horizontal
                // gap, plus 1, so it is never 0. A gap of 9 gives 9/2 + 1 = 5.
                this.life = Rand.abs(targetX - posX) / speed + 1;
                return;
            case 74:
                speed = 2;
                this.life = Rand.abs(targetX - posX) / speed + 1;
                drawLayer = -1;
                return;
            case 75:
                {
                    speed = 5;
                    sprite = new Sprite(192, 25, 25);
                    spriteB = new Sprite(51, 9, 9);
                    spriteC = new Sprite(52, 5, 5);
                    aimAt(targetX - posX, targetY - posY, null);
                    return;
                }
            case 76:
                spawnZigzag();
                return;
            case 77:
                frameDelay = 2;
                sprite = new Sprite(85, 34, 34, 28, 28);
                this.life = 12;
                return;
            case 78:
                {
                    speed = 8;
                    sprite = new Sprite(192, 25, 25);
                    spriteB = new Sprite(51, 9, 9);
                    spriteC = new Sprite(52, 5, 5);
                    aimAt(targetX - posX, targetY - posY, null);
                    return;
                }
            case 79:
                // The level-up banner is loaded once and shared
                if (Assets.levelUpSprite == null) {
                    Assets.levelUpSprite = new Sprite(ImageLoader.load("/interface/levelup.png"), 115, 35);
                }
                sprite = Assets.levelUpSprite;
                velocityY = -3;
                // Odd variants rise more slowly. In Java a negative odd variant gives % 2 == -1,
                // so it keeps -3.
                if (variant % 2 == 1) {
                    velocityY = -2;
                }
                this.life = 18;
                this.subType = variant;
                return;
            case 80:
                sprite = new Sprite(11, 40, 50);
                this.life = 4;
                frameDelay = 2;
                return;
            case 81:
                sprite = new Sprite(106, 28, 28);
                this.life = 6;
                frameDelay = 2;
                return;
            case 82:
                sprite = new Sprite(198, 40, 40);
                spriteB = new Sprite(85, 34, 34, 28, 28);
                this.life = 6;
                frameDelay = 2;
                return;
            case 83:
                spawnRain();
                return;
            case 84:
                initBoss2();
                return;
            case 85:
                burst = variant;
                originX = posX * 1000;
                originY = posY * 1000;
                this.life = Rand.range(4, 6);
                speed = 5;
                cooldown = 10;
                count = 20;
                flags = 4;
                spawnSpokes(speed, cooldown, count, 10, flags);
                sprite = new Sprite(51, 9, 9);
                spriteB = new Sprite(52, 5, 5);
                return;
            case 86:
                frameDelay = 2;
                this.life = 6;
                sprite = new Sprite(84, 64, 40);
                return;
            case 87:
                speed = 100;
                sprite = new Sprite(80, 30, 15);
                frameDelay = 2;
                this.life = Rand.range(6, 12);
                posX *= 100;
                posY *= 100;
                initSpeed();
                return;
            case 88:
                {
                    sprite = new Sprite(46, 70, 100, 49, 70);
                    // Unset entries are 0, so the frames run 0 for three ticks, 1 for three, 2 for
                    // seven, 3 for three and 4 for five. Life equals the length, 21.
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
                    this.life = frameIndices.length;
                    // Spawns a kind 17 companion whose variant, which is also its lifetime, falls
                    // between 20 and 30.
                    EffectManager.spawn((short) 17, Rand.range(20, 30), posX, posY, facing, owner);
                    return;
                }
            case 89:
                sprite = new Sprite(34, 62, 64, 45, 46);
                this.life = 6;
                frameDelay = 2;
                return;
            case 90:
                if (variant == 1) {
                    sprite = new Sprite(195, 40, 27, 40, 27);
                } else {
                    sprite = new Sprite(26, 40, 20);
                }
                frameDelay = 2;
                this.life = 4;
                return;
            case 91:
                {
                    this.life = 4;
                    // The last entry is left at 0, so the sequence is 4,3,2,0.
                    int[] sequence = new int[4];
                    sequence[0] = 4;
                    sequence[1] = 3;
                    sequence[2] = 2;
                    frameIndices = sequence;
                    sprite = new Sprite(121, 32, 32);
                    return;
                }
            case 92:
                this.life = 4;
                frameIndices = new int[]{4, 4, 5, 5};
                sprite = new Sprite(85, 34, 34, 28, 28);
                return;
            case 93:
                initDropper();
                return;
            case 95:
                {
                    int pieces = Rand.range(5, 8);
                    for (int n = 0; n < pieces; n++) {
                        Particle particle;
                        (particle = new Particle(Rand.spread(20), Rand.below(10))).startY = particle.y;
                        particle.vy = -Rand.range(2, 4);
                        sprites.add(particle);
                    }
                    return;
                }
            case 96:
                initMeteors();
                return;
            case 97:
                spawnSparks();
                return;
            case 98:
                sprite = new Sprite(92, 64, 126, 45, 89, 1);
                spriteB = new Sprite(99, 32, 32);
                this.life = 16;
                return;
            case 99:
                sprite = new Sprite(201, 64, 50, 45, 35);
                spriteB = new Sprite(202, 40, 92, 30, 69, 1);
                spriteC = new Sprite(99, 32, 32);
                this.life = 12;
                return;
            case 100:
                sprite = new Sprite(144, 37, 55);
                frameDelay = 3;
                this.life = 6;
                return;
            case 101:
                initRetreat();
                return;
            case 102:
                spawnBurst();
                return;
            case 103:
                initTargetChase();
                return;
            case 104:
                setSequence();
                return;
            case 105:
                spawnTopRow();
                return;
            case 106:
                this.life = 10;
                sprite = new Sprite(101, 40, 47);
                return;
            case 107:
                spawnGroundEnemies();
                return;
            case 108:
                if (Game.shouldSkipEffects()) {
                    // When effects are skipped, the effect is marked finished but setup still
                    // continues. Kinds 109, 110 and 115 work the same way.
                    finished = true;
                }
                spawnFallingGroup();
                return;
            case 109:
                if (Game.shouldSkipEffects()) {
                    finished = true;
                }
                sprite = new Sprite(223, 19, 15);
                frameDelay = 2;
                // Lifetime covers exactly one pass of the animation: frameCount times frameDelay.
                this.life = sprite.frameCount * frameDelay;
                // The position is shifted by the frame size, upward, and leftward when facing is
                // 2, so the sprite is drawn from a corner rather than from the spawn point.
                posY -= sprite.frameHeight;
                if (facing == 2) {
                    posX -= sprite.frameWidth;
                    return;
                }
                break;
            case 110:
            case 115:
                if (Game.shouldSkipEffects()) {
                    finished = true;
                }
                spawnGroundEnemies();
                return;
            case 111:
                this.life = 60;
                sprite = new Sprite(238, 30, 73);
                spriteB = new Sprite(67, 3, 25, 1);
                spriteC = new Sprite(239, 38, 22, 38, 22);
                for (int n = 0; n < 3; n++) {
                    Particle particle;
                    (particle = new Particle(Rand.spread(20), -5 + Rand.below(10))).vy = -Rand.range(12, 20);
                    // Each particle starts on a random frame of spriteB. spriteB must be created
                    // before this loop.
                    particle.frame = Rand.below(spriteB.frameCount);
                    sprites.add(particle);
                }
                return;
            case 112:
                drawLayer = -1;
                sprite = new Sprite(246, 49, 21, 35, 15, 4);
                this.life = 40;
                return;
            case 113:
                sprite = new Sprite(252, 62, 64, 40, 41);
                spriteB = new Sprite(174, 40, 40, 4);
                speed = 12;
                if (variant == 2) {
                    speed = 14;
                }
                this.life = 10;
                // phase is a random value from 0 to 89.
                phase = Rand.below(90);
                return;
            case 114:
                velocityX = 3;
                if (facing == 0) {
                    velocityX = -3;
                }
                sprite = new Sprite(259, 30, 14);
                this.life = 4;
                frameDelay = 2;
                return;
            case 116:
                if (variant == 1) {
                    drawLayer = -1;
                }
                sprite = new Sprite(268, 24, 32);
                this.life = 20;
                return;
            case 117:
                drawLayer = -1;
                sprite = new Sprite(269, 24, 10);
                if (Rand.below(3) == 0) {
                    this.subType = 1;
                }
                this.life = Rand.range(16, 30);
                return;
            case 118:
                sprite = new Sprite(144, 37, 55);
                frameDelay = 3;
                this.life = 6;
                return;
            case 119:
                spawnPair();
                return;
            case 120:
                spawnMixedWave();
                return;
            case 121:
                // In this kind frameIndices holds colour values rather than frame numbers, and no
                // sprite is set.
                frameIndices = new int[]{-1448732, -659216, -198408, -1, -1};
                this.life = 16;
                return;
            case 122:
                this.life = 10;
                frameDelay = 2;
                sprite = new Sprite(289, 60, 60, 3);
                return;
            case 123:
                this.life = 8;
                frameDelay = 2;
                sprite = new Sprite(290, 60, 60, 4);
                // Variant is capped at 3.
                if (variant > 3) {
                    variant = 3;
                    return;
                }
                break;
            case 124:
                {
                    sprite = new Sprite(246, 49, 21, 4);
                    // The run is 3,1,0, then twenty-one 5s, then 0,1,2,3. Life is 28, one tick for
                    // each entry.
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
                    this.life = frameIndices.length;
                    drawLayer = -1;
                    return;
                }
            case 125:
                {
                    // The frames go 0 to 4, hold on 4, and come back down to 0. Life is 18.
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
                    this.life = frameIndices.length;
                    sprite = new Sprite(294, 57, 57, 3);
                    return;
                }
            case 126:
                spawnRing();
                return;
            case 127:
                fireVolley();
                return;
            case 128:
                spawnWave();
                return;
            case 129:
                return;
            case 130:
                spawnSegmentLine();
                return;
            case 131:
                sprite = new Sprite(306, 38, 22, 3);
                return;
            case 132:
                sprite = new Sprite(309, 78, 70, 4);
                if (variant == 0) {
                    this.life = 4;
                    frameDelay = 1;
                    velocityX = -6;
                    if (facing == 2) {
                        velocityX = 6;
                        return;
                    }
                    break;
                }
                this.life = 16;
                frameDelay = 1;
                velocityX = -16;
                if (facing == 2) {
                    velocityX = 16;
                    return;
                }
                break;
            case 133:
                if (variant == 1) {
                    sprite = new Sprite(314, 96, 39);
                } else {
                    sprite = new Sprite(312, 121, 77);
                }
                this.life = 30;
                drawLayer = -1;
                return;
            case 134:
                sprite = new Sprite(314, 96, 39);
                spriteB = new Sprite(315, 77, 54, 3);
                this.life = 30;
                drawLayer = -1;
                return;
            case 135:
                sprite = new Sprite(320, 62, 44);
                this.life = 4;
                frameDelay = 2;
                velocityX = -20;
                if (facing == 2) {
                    velocityX = 20;
                    return;
                }
                break;
            case 136:
                {
                    sprite = new Sprite(321, 52, 70, 3);
                    frameDelay = 1;
                    // Each row lists the frame indices for one tick, and an empty row draws
                    // nothing. Row 0 is {0}. Rows 14 and 18 are {0,2,4}. Life is 20, one tick for
                    // each row.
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
                    this.life = grid.length;
                    return;
                }
            case 137:
                setupMovement();
                return;
            case 138:
                this.life = 5;
                sprite = new Sprite(243, 36, 36, 4);
                return;
            case 139:
                {
                    sprite = new Sprite(327, 38, 198, 1);
                    int[] sequence = new int[9];
                    // Entries of -1 mark ticks without a frame. Life is 9, one for each entry.
                    sequence[2] = -1;
                    sequence[3] = 1;
                    sequence[4] = -1;
                    sequence[5] = 2;
                    sequence[6] = 2;
                    sequence[7] = -1;
                    sequence[8] = 3;
                    frameIndices = sequence;
                    this.life = frameIndices.length;
                    return;
                }
            case 140:
            case 167:
                spawnSwoop();
                return;
            case 141:
                tint = variant;
                // The tint comes from the variant and is passed on to the sprite.
                sprite = new Sprite(335, 80, 80, (byte) 2, tint);
                this.life = 8;
                frameDelay = 2;
                return;
            case 142:
                sprite = new Sprite(46, 70, 100, 49, 70);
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
                    // Variant 1 uses a 15-tick sequence. Every other variant uses 11 ticks: nine
                    // on frame 0, then two on frame 4.
                    int[] sequence = new int[11];
                    sequence[9] = 4;
                    sequence[10] = 4;
                    frameIndices = sequence;
                }
                this.life = frameIndices.length;
                EffectManager.spawn((short) 17, Rand.range(20, 30), posX, posY, facing, owner);
                return;
            case 143:
                // Only variants 0 to 11 map to sprite ids 338 to 349. Any other variant finishes
                // the effect at once.
                if (variant >= 0 && variant <= 11) {
                    sprite = new Sprite(338 + variant, 1);
                    this.life = 30;
                    velocityY = -9 + Rand.spread(3);
                    return;
                }
                finished = true;
                return;
            case 144:
                burst = variant;
                drawLayer = -1;
                originX = posX * 1000;
                originY = posY * 1000;
                this.life = Rand.range(4, 6);
                speed = 7;
                cooldown = 15;
                count = 20;
                flags = 8;
                spawnSpokes(speed, cooldown, count, 0, flags);
                return;
            case 145:
                burst = variant;
                drawLayer = -1;
                originX = posX * 1000;
                originY = posY * 1000;
                this.life = Rand.range(4, 6);
                speed = 5;
                cooldown = 10;
                count = 15;
                flags = 4;
                spawnSpokes(speed, cooldown, count, 0, flags);
                return;
            case 146:
                {
                    sprite = new Sprite(85, 34, 34, 28, 28);
                    // The first four particles go out at 30, 90, 210 and 270 degrees at speed 7.
                    // The step alternates between 60 and 120. The second loop adds four more at 0,
                    // 90, 180 and 270 degrees at speed 12. Positions and velocities use the ×1000
                    // scale.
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
                    this.life = 10;
                    return;
                }
            case 147:
                setupTiles();
                return;
            case 148:
                sprite = new Sprite(312, 121, 77);
                this.life = 20;
                drawLayer = -1;
                return;
            case 149:
                sprite = new Sprite(327, 38, 198, 1);
                this.life = 4;
                frameDelay = 1;
                // Kinds 149 to 153, 156 and 158 use target without a null check, so they must be
                // spawned with a target.
                posY = target.posY;
                return;
            case 150:
                sprite = new Sprite(367, 35, 14);
                this.life = 1000;
                frameDelay = 2;
                posY = target.posY - target.height;
                return;
            case 151:
                sprite = new Sprite(87, 35, 35, 5);
                this.life = 5;
                frameDelay = 1;
                posY = target.posY - target.height / 2;
                return;
            case 152:
                {
                    sprite = new Sprite(368, 56, 92);
                    this.life = 1000;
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
                    this.life = 250;
                    // This puts the target into state 2 and gives it a SkillUse. The second number
                    // passed to SkillInfo is 256 here and 257 for kind 158.
                    target.state = 2;
                    SkillInfo skill = new SkillInfo((short) 9999, (short) 256);
                    target.action = new SkillUse(skill, target, null);
                    posX = target.posX + 3;
                    // The effect sits 3 units to the target's right, or to its left when the
                    // target faces 0.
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
                velocityY = -6;
                posY = target.posY - target.height;
                originY = 0;
                this.life = 1000;
                return;
            case 157:
                sprite = new Sprite(382, 58, 80, 3);
                velocityX = Rand.below(3);
                if (facing == 0) {
                    velocityX = -velocityX;
                }
                // The vertical shift cycles with the global frame counter from 0 to 18 in steps of
                // 2, because % is applied before the shift. Frame 7 gives 14.
                posY -= Game.frameCounter % 10 << 1;
                this.life = 15;
                // A start delay of 0 to 3 ticks staggers effects spawned together.
                startDelay = Rand.below(4);
                drawLayer = -1;
                return;
            case 158:
                {
                    // The effect copies the target's facing. The offsets below assume facing 0
                    // means the target's left, while direction is set from facing 2.
                    facing = (byte) target.facing;
                    sprite = new Sprite(385, 15, 27);
                    spriteB = new Sprite(386, 12, 22);
                    spriteC = new Sprite(221, 5, 5, 4);
                    spriteD = new Sprite(18, 20, 21);
                    this.life = 130;
                    target.state = 2;
                    SkillInfo skill = new SkillInfo((short) 9999, (short) 257);
                    posY -= 15;
                    target.action = new SkillUse(skill, target, null);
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
                sprite = new Sprite(392, 101, 44);
                drawLayer = -1;
                this.life = 190;
                originX = posX;
                // originY sits 24 units below the spawn point.
                originY = posY + 24;
                spawnTime = Game.currentTime;
                break;
            case 164:
                sprite = new Sprite(ImageLoader.load("/eff/n0.png"), 40, 31);
                spawnTriple();
                drawLayer = -1;
                return;
            case 166:
                sprite = new Sprite(ImageLoader.load("/eff/g42.png"), 24, 24);
                return;
            case 168:
                spawnTypedWave();
                return;
            case 169:
                spawnSmallWave();
                return;
            case 170:
                sprite = new Sprite(ImageLoader.load("/eff/eff_zoro_1a.png"), 8);
                this.life = 16;
                drawLayer = -1;
                return;
            default:
                break;
        }
    }
}
