/*
 * Sets up each kind of visual effect entity when it is created. `initEffect` switches on `variant`
 * and, for each kind, picks sprite frames and may set `timer`, `mode`, `rate`, velocities, draw
 * layer and position from the entity's own coordinates, its `player`/`player2` owners or its
 * `target` fighter. Some kinds do more than set fields: they fill the `particles` list, spawn
 * follow-up effects through `GameScreen.spawnEffect`, or take control of the target fighter, and
 * many kinds hand off to an `initKind` helper. `effectExtra` is read by many cases to choose
 * between sprite sets, so its value when `initEffect` runs decides which sprites are used. Several
 * kinds multiply `posX`/`posY` or `fixedX`/`fixedY` by 100 or 1000, so those coordinates hold
 * scaled values from then on.
 */
package game8;

public final class EffectPainter extends Entity {

    /**
     * Sub-option for the current kind, read by many cases to pick sprites, timing or spawn
     * arguments. Case 11 overwrites it with 14 or 16, and case 123 caps it at 3.
     */
    private byte effectExtra = 0;
    /**
     * Particle list, filled by cases 11, 95, 111 and 146. Case 146 stores positions multiplied by
     * 1000.
     */
    private ObjectList particles = new ObjectList();
    private ObjectList effects = new ObjectList();
    /**
     * Starting frame offset. Cases 13 and 20 randomize it, so effects spawned together do not
     * animate in step.
     */
    private int frameTick = 0;
    private int tickCount = 0;
    private int param;
    /**
     * Fighter the effect is tied to. Cases 13, 27, 39, 40, 55 and 56 check it for null. Cases 149
     * to 153, 156 and 158 use it directly, so those kinds need it set before `initEffect` runs.
     */
    private Fighter target;
    private boolean enabled = true;
    /**
     * Per-kind sequence table. In cases 88, 124, 125, 139 and 142 its length becomes `timer`, so
     * the table and the lifetime always match in length.
     */
    private int[] angleTable;
    /**
     * Grid of row arrays used by case 136. Rows may be empty, and the number of rows becomes
     * `timer`.
     */
    private int [][] cellGrid;
    private long startTime;
    private int stage;
    private int[] offsetTable;
    private int count = 0;
    private int[] valueTable;
    private int stepIndex;
    private static int[][] cache = null;
    private int[] indices;
    /**
     * Copy of `effectExtra` taken by the burst kinds (30, 85, 144, 145) before they call
     * `spawnBurst`.
     */
    private int colorSet;
    /**
     * Burst spread passed to `spawnBurst`. It is 10 for kinds 30, 85 and 145, and 15 for kind 144.
     */
    private int moveRange;
    private int angle;

    // Sets up sprites, timers and motion for the current effect kind.
    private void initEffect() {
        // Offsets from the effect to its initial target point. For example, targetX 150 and posX
        // 100 give dx 50. Kinds 13 and 27 first refresh the target point and then recompute these;
        // kind 23 aims with these starting values.
        int dx = this.targetX - this.posX;
        int dy = this.targetY - this.posY;

        // Kind values that have no case here, such as 43, 94 or 129, fall through and leave every
        // field as it was.
        switch (this.variant) {
            case 0:
                this.mode = 2;
                this.timer = 6;
                this.sprite = new SpriteFrame(3, 30, 50);
                break;
            case 1:
                this.mode = 1;
                this.timer = 4;
                this.sprite = new SpriteFrame(6, 38, 38);
                break;
            case 2:
                this.sprite = new SpriteFrame(195, 40, 27, 40, 27);
                this.sprite2 = new SpriteFrame(32, 45, 45, 34, 34);
                this.timer = 5;
                break;
            case 3:
                this.sprite = new SpriteFrame(18, 20, 21);
                this.mode = 1;
                this.timer = 4;
                break;
            case 4:
                this.sprite = new SpriteFrame(19, 50, 54, 35, 38);
                // A positive `effectExtra` selects a different sprite and spawns a code-47 effect.
                // That effect gets a value one lower than `effectExtra`; for example, 3 passes 2.
                if (this.effectExtra > 0) {
                    this.sprite = new SpriteFrame(107, 50, 54, 38, 41);
                    GameScreen.spawnEffect((short) 47, (byte) (this.effectExtra - 1), this.posX, this.posY, this.facing, this.player2);
                }
                this.mode = 1;
                this.timer = 5;
                break;
            case 5:
                this.sprite = new SpriteFrame(21, 20, 21);
                this.mode = 1;
                this.timer = 4;
                break;
            case 6:
                // The rate of 100 goes with the scaling of `posX`/`posY` by 100 below. Both must
                // happen before `setupScaledMotion`, which then works in hundredths; for example,
                // posX 120 becomes 12000.
                this.rate = 100;
                this.sprite = new SpriteFrame(298, 24, 24, 6);
                // Extra 1 keeps the small sprite and only adds `sprite2`. Extras 2 and 3 replace
                // the main sprite, and extra 3 also adds `sprite3`.
                if (this.effectExtra == 1 || this.effectExtra == 2 || this.effectExtra == 3) {
                    if (this.effectExtra == 2 || this.effectExtra == 3) {
                        this.sprite = new SpriteFrame(299, 26, 26, 2);
                    }
                    this.sprite2 = new SpriteFrame(27, 24, 24);
                    if (this.effectExtra == 3) {
                        this.sprite3 = new SpriteFrame(326, 26, 26, 3);
                    }
                }
                // With an owner present, the effect takes the owner's floor level. Without one,
                // `floorY` is left as it was.
                if (this.player2 != null) {
                    this.floorY = this.player2.floorY;
                }
                this.mode = 1;
                this.timer = MathUtil.randomRange(12, 20);
                this.posX *= 100;
                this.posY *= 100;
                setupScaledMotion();
                break;
            case 7:
                // The owner becomes `player`, and `player` is then read directly at the `posY`
                // line, so this kind needs `player2` set.
                this.player = this.player2;
                this.sprite = new SpriteFrame(12, 15, 15);
                this.rate = 24;
                this.timer = 20;
                this.posY -= 6;
                // The horizontal shift is by facing: facing 0 moves 20 left, and any other facing
                // moves 20 right.
                if (this.facing == 0) {
                    this.posX -= 20;
                } else {
                    this.posX += 20;
                }
                // Vertical placement is taken from the owner's middle height. For example, owner
                // posY 200 and height 60 give 170.
                this.posY = this.player.posY - this.player.height / 2;
                break;
            case 8:
                this.sprite = new SpriteFrame(30, 38, 38);
                this.mode = 2;
                this.timer = 6;
                break;
            case 9:
                this.sprite = new SpriteFrame(34, 62, 64, 45, 46);
                this.mode = 2;
                this.timer = 6;
                break;
            case 10:
                this.sprite = new SpriteFrame(15 + MathUtil.random(3), 55, 55, 40, 40);
                this.mode = 2;
                this.timer = 6;
                break;
            case 11:
            {
                // The value is 14 plus twice the random result. If `MathUtil.random(2)` returns 0
                // or 1, `effectExtra` becomes 14 or 16, and that value is also used as the
                // particle's sprite id.
                this.effectExtra = (byte) (14 + (MathUtil.random(2) << 1));
                Particle p = new Particle();
                p.x = this.posX;
                p.y = this.posY;
                p.life = 6;
                // Only value 14 uses the three-argument frame; value 16 passes two extra size
                // arguments.
                if (this.effectExtra == 14) {
                    p.sprite = new SpriteFrame(this.effectExtra, 55, 55);
                } else {
                    p.sprite = new SpriteFrame(this.effectExtra, 55, 55, 40, 40);
                }
                this.particles.add(p);
                this.mode = 2;
                this.timer = 6;
                // The code-93 spawn uses the position after the particle is placed, which is the
                // same spot.
                GameScreen.spawnEffect((short) 93, 0, this.posX, this.posY, this.facing, this.player2);
                break;
            }
            case 12:
                this.sprite = new SpriteFrame(36, 28, 28);
                if (this.effectExtra == 1) {
                    this.sprite = new SpriteFrame(106, 28, 28);
                    GameScreen.spawnEffect((short) 36, 0, this.posX, this.posY, this.facing, this.player2);
                }
                this.mode = 2;
                this.timer = 6;
                break;
            case 13:
                // Aims at the target's middle height rather than its feet. The offsets are
                // recomputed next because the values from the top of the method used the old
                // target point.
                if (this.target != null) {
                    this.targetX = this.target.posX;
                    this.targetY = this.target.posY - this.target.height / 2;
                }
                dx = this.targetX - this.posX;
                dy = this.targetY - this.posY;
                // Extras 3 and 4 always get both `sprite2` and `sprite3` and a larger main sprite;
                // extra 4 picks a different main sprite. Extras 1 and 2 add the secondary layers
                // to the small main sprite.
                if (this.effectExtra != 3 && this.effectExtra != 4) {
                    if (this.effectExtra == 1 || this.effectExtra == 2) {
                        this.sprite2 = new SpriteFrame(69, 14, 48);
                        if (this.effectExtra == 2) {
                            this.sprite3 = new SpriteFrame(27, 24, 32);
                        }
                    }
                    this.sprite = new SpriteFrame(44, 25, 15);
                } else {
                    this.sprite2 = new SpriteFrame(69, 14, 48);
                    this.sprite3 = new SpriteFrame(27, 24, 32);
                    this.sprite = new SpriteFrame(275, 35, 25);
                    if (this.effectExtra == 4) {
                        this.sprite = new SpriteFrame(318, 35, 25);
                    }
                }
                this.mode = 1;
                this.rate = 12;
                aimAt(dx, dy, null);
                // Must come after the main sprite is chosen, because the random start frame is
                // bounded by that sprite's `frameCount`.
                this.frameTick = MathUtil.random(this.sprite.frameCount);
                break;
            case 14:
                this.sprite = new SpriteFrame(42, 53, 48);
                this.velY = 4;
                this.timer = 4;
                this.mode = 2;
                break;
            case 15:
                this.player = this.player2;
                this.timer = 15;
                break;
            case 16:
                this.timer = 3;
                // A negative `effectExtra` picks the taller frame set; zero and positive values
                // pick the other.
                if (this.effectExtra < 0) {
                    this.sprite = new SpriteFrame(301, 80, 32, 3);
                } else {
                    this.sprite = new SpriteFrame(300, 80, 25, 3);
                }
                if (this.player2 != null) {
                    this.floorY = this.player2.floorY;
                }
                this.mode = 2;
                // Only facing 2 gives positive velocity; every other facing value moves left.
                this.velX = -4;
                if (this.facing == 2) {
                    this.velX = 4;
                }
                break;
            case 17:
                this.sprite = new SpriteFrame(39, 53, 28);
                // Lifetime comes straight from `effectExtra`, so a zero or negative extra gives a
                // timer of zero or less.
                this.timer = this.effectExtra;
                this.layer = -1;
                break;
            case 18:
                this.sprite = new SpriteFrame(33, 62, 42, 40, 27);
                this.timer = 10;
                this.mode = 2;
                this.velY = -2;
                break;
            case 19:
                if (this.effectExtra == 0) {
                    this.sprite = new SpriteFrame(14, 55, 55);
                    this.sprite2 = new SpriteFrame(15, 55, 55, 40, 40);
                } else if (this.effectExtra == 1) {
                    this.sprite = new SpriteFrame(16, 55, 55, 40, 40);
                    this.sprite2 = new SpriteFrame(17, 55, 55, 40, 40);
                }
                this.timer = 8;
                this.mode = 2;
                break;
            case 20:
                this.sprite = new SpriteFrame(49, 70, 70, 50, 50);
                this.mode = 2;
                this.timer = 6;
                this.frameTick = MathUtil.random(8);
                break;
            case 21:
                initKind21();
                break;
            case 22:
                initKind22();
                break;
            case 23:
                // `rate` is set before the helper runs, and `aimAt` then uses the `dx`/`dy` values
                // computed at the top of the method.
                this.rate = 14;
                initKind23();
                aimAt(dx, dy, null);
                break;
            case 24:
                initKind24();
                break;
            case 25:
                // Extra 4 alone uses its own sprite. For the others, extras 1 to 3 add `sprite2`,
                // and extras 2 and 3 also add `sprite3`.
                if (this.effectExtra == 4) {
                    this.sprite = new SpriteFrame(281, 29, 50);
                } else {
                    this.sprite = new SpriteFrame(68, 28, 44);
                    if (this.effectExtra == 1 || this.effectExtra == 2 || this.effectExtra == 3) {
                        this.sprite2 = new SpriteFrame(69, 14, 48);
                        if (this.effectExtra == 2 || this.effectExtra == 3) {
                            this.sprite3 = new SpriteFrame(27, 24, 32);
                        }
                    }
                }
                // Anchor sits 5 pixels to one side: facing 0 gives posX+5, and any other facing
                // gives posX-5.
                this.fixedX = this.posX - 5;
                if (this.facing == 0) {
                    this.fixedX = this.posX + 5;
                }
                this.mode = 2;
                this.timer = 6;
                // Extra 3 shortens the life from 6 to 4.
                if (this.effectExtra == 3) {
                    this.timer = 4;
                }
                break;
            case 26:
            {
                if (this.effectExtra == 2) {
                    this.sprite = new SpriteFrame(278, 70, 70);
                } else if (this.effectExtra == 3) {
                    this.sprite = new SpriteFrame(279, 70, 70);
                } else {
                    this.sprite = new SpriteFrame(70, 52, 60, 36, 41);
                }
                this.mode = 1;
                this.timer = 6;
                // A five-entry sequence; extra 1 swaps in a three-entry one and shortens the timer
                // to 4.
                this.angleTable = new int[]{0, 1, 2, 0, 3};
                if (this.effectExtra == 1) {
                    this.timer = 4;
                    this.angleTable = new int[]{0, 0, 2};
                }
                break;
            }
            case 27:
            {
                // Unlike kind 13, this aims at the target's feet, not its middle.
                if (this.target != null) {
                    this.targetX = this.target.posX;
                    this.targetY = this.target.posY;
                }
                dx = this.targetX - this.posX;
                dy = this.targetY - this.posY;
                this.sprite = new SpriteFrame(72, 32, 60);
                this.sprite2 = new SpriteFrame(27, 24, 32);
                this.mode = 2;
                this.rate = 12;
                aimAt(dx, dy, null);
                break;
            }
            case 28:
                this.mode = 1;
                this.sprite = new SpriteFrame(9, 63, 21);
                this.timer = 24;
                this.velY = -3;
                // The position is snapped to the owner's middle first, so the code-50 spawn below
                // starts from that point. Without an owner, the given position is kept.
                if (this.player != null) {
                    posX = player.posX;
                    posY = player.posY - player.height / 2;
                }
                GameScreen.spawnEffect((short) 50, 0, this.posX, this.posY, this.facing, this.player2);
                break;

            case 29:
                this.fixedX = this.posX;
                this.fixedY = this.posY;
                this.timer = 20;
                this.sprite = new SpriteFrame(74, 60, 74);
                this.sprite2 = new SpriteFrame(75, 82, 25);
                this.sprite3 = new SpriteFrame(18, 20, 21);
                break;
            case 30:
                // Anchor is kept at 1000× scale; for example, posX 50 gives fixedX 50000. The
                // burst gets rate 5, range 10, angle 20, a fourth argument of 0 and a count of 4.
                this.colorSet = effectExtra;
                this.fixedX = this.posX * 1000;
                this.fixedY = this.posY * 1000;
                this.timer = MathUtil.randomRange(4, 6);
                this.rate = 5;
                this.moveRange = 10;
                this.angle = 20;
                this.count = 4;
                this.spawnBurst(this.rate, this.moveRange, this.angle, 0, this.count);
                break;

            case 31:
                initKind31();
                break;
            case 32:
                initKind32();
                break;

            case 33:
                this.timer = 8;
                this.player = this.player2;
                break;
            case 34:
                this.sprite = new SpriteFrame(104, 30, 30);
                this.mode = 2;
                this.timer = 6;
                break;
            case 35:
                this.sprite = new SpriteFrame(89, 28, 44);
                this.mode = 2;
                this.timer = 6;
                break;
            case 36:
                if (this.effectExtra == 1) {
                    this.sprite = new SpriteFrame(283, 22, 28);
                } else {
                    this.sprite = new SpriteFrame(78, 22, 28);
                }
                // Random sideways drift with a fixed upward speed of 3 and a random lifetime of 7
                // to 12.
                this.velX = MathUtil.randomSpread(2);
                this.velY = -3;
                this.timer = MathUtil.randomRange(7, 12);
                break;
            case 37:
                this.fixedX = this.posX;
                this.fixedY = this.posY;
                this.timer = 20;
                this.sprite = new SpriteFrame(69, 14, 48);
                // Extra 1 uses a wider two-size `sprite2` and adds `sprite3`; any other value uses
                // a plain `sprite2` only.
                if (this.effectExtra == 1) {
                    this.sprite2 = new SpriteFrame(103, 35, 19, 35, 19);
                    this.sprite3 = new SpriteFrame(18, 20, 21);
                } else {
                    this.sprite2 = new SpriteFrame(102, 35, 19);
                }
                break;
            case 38:
                this.timer = 5;
                // Extras 3 and other values end up with the same sprite.
                if (this.effectExtra == 1) {
                    this.sprite = new SpriteFrame(104, 30, 30);
                } else if (this.effectExtra == 2) {
                    this.sprite = new SpriteFrame(243, 36, 36);
                } else if (this.effectExtra == 3) {
                    this.sprite = new SpriteFrame(82, 30, 30);
                } else {
                    this.sprite = new SpriteFrame(82, 30, 30);
                }
                break;

            case 39:
                this.timer = 8;
                // Places the effect above the target's head, with a 20-pixel gap. For example,
                // target posY 200 and height 60 give posY 120.
                if (this.target != null) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY - this.target.height - 20;
                }
                if (this.effectExtra == 2) {
                    this.sprite = new SpriteFrame(328, 38, 27);
                } else {
                    this.sprite = new SpriteFrame(95, 32, 27);
                }
                break;

            case 40:
                this.timer = 6;
                if (this.target != null) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY - this.target.height - 20;
                }
                // Extra 2 picks a second pair for `sprite` and `sprite2`; `sprite3` is the same
                // for all extras.
                if (this.effectExtra == 2) {
                    this.sprite = new SpriteFrame(328, 38, 27);
                    this.sprite2 = new SpriteFrame(329, 56, 31);
                } else {
                    this.sprite = new SpriteFrame(95, 32, 27);
                    this.sprite2 = new SpriteFrame(97, 56, 31);
                }
                this.sprite3 = new SpriteFrame(96, 28, 79, 1);
                break;
            case 41:
                this.timer = 4;
                this.sprite = new SpriteFrame(93, 64, 48, 41, 31);
                break;
            case 42:
                this.timer = 4;
                this.sprite = new SpriteFrame(98, 78, 70, 56, 50);
                break;

            case 44:
                this.timer = 9;
                this.player = this.player2;
                break;
            case 45:
                this.layer = -1;
                this.sprite = new SpriteFrame(168, 112, 69, 89, 55);
                this.timer = 8;
                this.mode = 2;
                break;
            case 46:
                initKind46();
                break;
            // Kind 159 shares the kind-46 setup.
            case 159:
                initKind46();
                break;
            case 47:
                initKind47();
                break;
            case 48:
                initKind48();
                break;
            case 49:
                initKind49();
                break;
            case 50:
                initKind50();
                break;
            case 51:
                // Same placement as kind 7, but without the `posY` nudge. `player` is read
                // directly, so `player2` must be set.
                player = player2;
                timer = 16;
                if (facing == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                this.posY = player.posY - player.height / 2;
                this.sprite2 = new SpriteFrame(23, 24, 24);
                this.sprite = new SpriteFrame(27, 24, 24);
                break;
            case 54:
                initKind54();
                break;
            case 52:
                this.sprite = new SpriteFrame(118, 62, 64, 47, 48);
                this.timer = 8;
                this.mode = 2;
                // The code-63 spawn is issued during setup, at this effect's position.
                GameScreen.spawnEffect((short) 63, 0, this.posX, this.posY, this.facing, this.player2);
                break;

            case 53:
                this.sprite = new SpriteFrame(121, 32, 32);
                this.timer = 12;
                this.mode = 2;
                break;

            case 55:
                this.sprite = new SpriteFrame(100, 15, 20);
                this.timer = 10;
                this.mode = 2;
                if (this.target != null) {
                    this.posX = this.target.posX;
                    this.posY = this.target.posY;
                }
                break;

            case 56:
                this.sprite = new SpriteFrame(8, 40, 47, 40, 47);
                this.timer = 4;
                // Marks the target as hit unless its state is 4. With no target, nothing is
                // marked.
                if (target != null && target.state != 4) {
                    this.target.hitFlag = true;
                }
                break;

            case 57:
                this.sprite = new SpriteFrame(107, 50, 54, 38, 41);
                this.timer = 10;
                this.mode = 2;
                break;
            case 58:
                this.sprite = new SpriteFrame(138, 62, 64, 47, 48);
                this.timer = 8;
                this.mode = 2;
                GameScreen.spawnEffect((short) 63, 0, this.posX, this.posY, this.facing, this.player2);
                break;
            case 59:
                initKind59();
                break;
            case 60:
                initKind60();
                break;
            case 61:
                this.mode = 1;
                this.timer = 4;
                this.sprite = new SpriteFrame(143, 38, 38);
                break;
            case 62:
                this.layer = -1;
                // The sprite depends on the shared `Collision.theme` value.
                if (Collision.theme == 2) {
                    this.sprite = new SpriteFrame(154, 20, 15);
                } else {
                    this.sprite = new SpriteFrame(151, 20, 15);
                }
                // Lifetime grows with horizontal distance and is forced odd. For example, a
                // distance of 95 gives 9+20=29 (kept), and 100 gives 30, bumped to 31.
                this.timer = MathUtil.abs(this.targetX - this.posX) / 10 + 20;
                if (this.timer % 2 == 0) {
                    this.timer++;
                }
                // Moves 10 per step toward the target side; if the target is level with or right
                // of the start, it moves right.
                this.velX = 10;
                if (this.targetX < this.posX) {
                    this.velX = -10;
                }
                break;
            case 63:
                this.layer = -1;
                // Extras up to 2, including negatives, get a random style; larger extras are used
                // as the style directly.
                if (this.effectExtra <= 2) {
                    this.styleIndex = MathUtil.random(3);
                } else {
                    this.styleIndex = this.effectExtra;
                }
                this.sprite = new SpriteFrame(245, 25, 21, 3);
                this.timer = MathUtil.randomRange(30, 50);
                break;
            case 64:
                if (this.effectExtra == 1) {
                    this.sprite = new SpriteFrame(279, 70, 70);
                } else {
                    this.sprite = new SpriteFrame(169, 52, 60, 40, 46);
                }
                this.mode = 1;
                this.timer = 4;
                break;
            case 65:
                this.sprite = new SpriteFrame(171, 153, 84, 100, 54);
                this.mode = 2;
                this.timer = 8;
                this.layer = -1;
                break;
            case 66:
                this.layer = -1;
                this.sprite = new SpriteFrame(226, 13, 11, 3);
                this.timer = MathUtil.randomRange(15, 20);
                break;
            case 70:
                this.timer = 40;
                startPhase(5);
                break;
            case 69:
                // The spawn tick is recorded before phase 2 starts, and the lifetime is set to
                // 3000 after it.
                this.spawnTick = this.game.tick;
                startPhase(2);
                this.lifetime = 3000;
                break;
            case 68:
                this.sprite = new SpriteFrame(177, 48, 56, 40, 47);
                this.timer = 8;
                this.mode = 2;
                GameScreen.spawnEffect((short) 59, 0, this.posX, this.posY - 10, this.facing, this.player2);
                break;
            case 71:
                this.sprite = new SpriteFrame(190, 30, 30);
                this.timer = 6;
                this.mode = 2;
                break;
            case 72:
                this.timer = 3;
                this.sprite = new SpriteFrame(191, 60, 17);
                this.mode = 2;
                this.velX = -3;
                if (this.facing == 2) {
                    this.velX = 3;
                }
                break;
            case 73:
                this.rate = 2;
                // Steps of 2 toward the target. The timer is half the distance plus one; for
                // example, a distance of 41 gives 20+1=21.
                this.timer = MathUtil.abs(this.targetX - this.posX) / this.rate + 1;
                break;
            case 74:
                this.rate = 2;
                this.timer = MathUtil.abs(this.targetX - this.posX) / this.rate + 1;
                this.layer = -1;
                break;
            case 75:
                this.rate = 5;
                this.sprite = new SpriteFrame(192, 25, 25);
                this.sprite2 = new SpriteFrame(51, 9, 9);
                this.sprite3 = new SpriteFrame(52, 5, 5);
                // Aims from the current position at the target point with a speed rate of 5; kind
                // 78 uses the same setup with rate 8.
                aimAt(this.targetX - this.posX, this.targetY - this.posY, null);
                break;
            case 76:
                initKind76();
                break;
            case 77:
                this.mode = 2;
                this.sprite = new SpriteFrame(85, 34, 34, 28, 28);
                this.timer = 12;
                break;
            case 78:
                this.rate = 8;
                this.sprite = new SpriteFrame(192, 25, 25);
                this.sprite2 = new SpriteFrame(51, 9, 9);
                this.sprite3 = new SpriteFrame(52, 5, 5);
                aimAt(this.targetX - this.posX, this.targetY - this.posY, null);
                break;
            case 79:
                // The level-up image is loaded once into the shared `Art` slot, and later
                // instances reuse that same frame object.
                if (Art.levelUpSprite == null) {
                    Art.levelUpSprite = new SpriteFrame(ImageLoader.load("/interface/levelup.png"), 115, 35);
                }
                this.sprite = Art.levelUpSprite;
                this.velY = -3;
                // Odd extras rise more slowly. In Java a negative odd value gives remainder -1, so
                // for example -1 keeps the speed of -3.
                if (effectExtra % 2 == 1) {
                    this.velY = -2;
                }
                this.timer = 18;
                this.styleIndex = this.effectExtra;
                break;
            case 80:
                this.sprite = new SpriteFrame(11, 40, 50);
                this.timer = 4;
                this.mode = 2;
                break;
            case 81:
                this.sprite = new SpriteFrame(106, 28, 28);
                this.timer = 6;
                this.mode = 2;
                break;
            case 82:
                this.sprite = new SpriteFrame(198, 40, 40);
                this.sprite2 = new SpriteFrame(85, 34, 34, 28, 28);
                this.timer = 6;
                this.mode = 2;
                break;
            case 83:
                initKind83();
                break;
            case 84:
                initKind84();
                break;
            case 85:
                this.colorSet = effectExtra;
                this.fixedX = this.posX * 1000;
                this.fixedY = this.posY * 1000;
                this.timer = MathUtil.randomRange(4, 6);
                this.rate = 5;
                this.moveRange = 10;
                this.angle = 20;
                this.count = 4;
                this.spawnBurst(this.rate, this.moveRange, this.angle, 10, this.count);
                this.sprite = new SpriteFrame(51, 9, 9);
                this.sprite2 = new SpriteFrame(52, 5, 5);
                break;
            case 86:
                this.mode = 2;
                this.timer = 6;
                this.sprite = new SpriteFrame(84, 64, 40);
                break;
            case 87:
                this.rate = 100;
                this.sprite = new SpriteFrame(80, 30, 15);
                this.mode = 2;
                this.timer = MathUtil.randomRange(6, 12);
                this.posX *= 100;
                this.posY *= 100;
                setupScaledMotion();
                break;
            case 88:
                this.sprite = new SpriteFrame(46, 70, 100, 49, 70);
                // Its length, 21 entries, becomes the timer. The code-17 spawn gets a random value
                // between 20 and 30.
                this.angleTable = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4};
                this.timer = this.angleTable.length;
                GameScreen.spawnEffect((short) 17, MathUtil.randomRange(20, 30), posX, posY, facing, player2);
                break;
            case 89:
                this.sprite = new SpriteFrame(34, 62, 64, 45, 46);
                this.timer = 6;
                this.mode = 2;
                break;
            case 90:
                if (this.effectExtra == 1) {
                    this.sprite = new SpriteFrame(195, 40, 27, 40, 27);
                } else {
                    this.sprite = new SpriteFrame(26, 40, 20);
                }
                this.mode = 2;
                this.timer = 4;
                break;
            case 91:
                this.timer = 4;
                this.angleTable = new int[]{4, 3, 2, 0};
                this.sprite = new SpriteFrame(121, 32, 32);
                break;
            case 92:
                this.timer = 4;
                this.angleTable = new int[]{4, 4, 5, 5};
                this.sprite = new SpriteFrame(85, 34, 34, 28, 28);
                break;
            case 93:
                initKind93();
                break;

            case 95:
                // Each particle starts at a random offset. `startY` keeps its starting height, and
                // it gets an upward speed between 2 and 4.
                int n = MathUtil.randomRange(5, 8);
                for (int i = 0; i < n; i++) {
                    Particle p = new Particle(MathUtil.randomSpread(20), MathUtil.random(10));
                    p.startY = p.y;
                    p.velY = -MathUtil.randomRange(2, 4);
                    this.particles.add(p);
                }
                break;

            case 96:
                initKind96();
                break;

            case 97:
                initKind97();
                break;

            case 98:
                this.sprite = new SpriteFrame(92, 64, 126, 45, 89, 1);
                this.sprite2 = new SpriteFrame(99, 32, 32);
                this.timer = 16;
                break;

            case 99:
                this.sprite = new SpriteFrame(201, 64, 50, 45, 35);
                this.sprite2 = new SpriteFrame(202, 40, 92, 30, 69, 1);
                this.sprite3 = new SpriteFrame(99, 32, 32);
                this.timer = 12;
                break;
            case 100:
                this.sprite = new SpriteFrame(144, 37, 55);
                this.mode = 3;
                this.timer = 6;
                break;
            case 101:
                initKind101();
                break;
            case 102:
                initKind102();
                break;
            case 103:
                initKind103();
                break;
            case 104:
                initKind104();
                break;
            case 105:
                initKind105();
                break;
            case 106:
                this.timer = 10;
                this.sprite = new SpriteFrame(101, 40, 47);
                break;
            case 107:
                initKind59();
                break;
            case 108:
                // The `finished` flag is set first when the game skips effects, but `initKind108`
                // still runs either way.
                if (game.skipsEffects()) {
                    finished = true;
                }
                initKind108();
                break;
            case 109:
                if (game.skipsEffects()) {
                    finished = true;
                }
                this.sprite = new SpriteFrame(223, 19, 15);
                this.mode = 2;
                // Lifetime is the frame count times the mode, which is 2 here. The sprite is then
                // lifted by its height and, for facing 2, shifted left by its width.
                this.timer = (this.sprite.frameCount * this.mode);
                this.posY -= this.sprite.height;

                if (this.facing == 2) {
                    this.posX -= this.sprite.width;
                }
                break;
            case 110:
            case 115:
                if (game.skipsEffects()) {
                    finished = true;
                }
                initKind59();
                break;
            case 111:
                this.timer = 60;
                this.sprite = new SpriteFrame(238, 30, 73);
                this.sprite2 = new SpriteFrame(67, 3, 25, 1);
                this.sprite3 = new SpriteFrame(239, 38, 22, 38, 22);

                // Three particles shoot upward fast (speed 12 to 20), each starting on a random
                // frame of `sprite2`.
                for (int i = 0; i < 3; i++) {
                    Particle p = new Particle(MathUtil.randomSpread(20), -5 + MathUtil.random(10));
                    p.velY = -MathUtil.randomRange(12, 20);
                    p.frame = MathUtil.random(this.sprite2.frameCount);
                    particles.add(p);
                }
                break;
            case 112:
                this.layer = -1;
                this.sprite = new SpriteFrame(246, 49, 21, 35, 15, 4);
                this.timer = 40;
                break;

            case 113:
                this.sprite = new SpriteFrame(252, 62, 64, 40, 41);
                this.sprite2 = new SpriteFrame(174, 40, 40, 4);
                this.rate = 12;
                // Extra 2 raises the rate from 12 to 14; the tilt is random.
                if (this.effectExtra == 2) {
                    this.rate = 14;
                }
                this.timer = 10;
                this.tilt = MathUtil.random(90);
                break;
            case 114:
                this.velX = 3;
                if (this.facing == 0) {
                    this.velX = -3;
                }
                this.sprite = new SpriteFrame(259, 30, 14);
                this.timer = 4;
                this.mode = 2;
                break;
            case 116:
                if (this.effectExtra == 1) {
                    this.layer = -1;
                }
                this.sprite = new SpriteFrame(268, 24, 32);
                this.timer = 20;
                break;
            case 117:
                this.layer = -1;
                this.sprite = new SpriteFrame(269, 24, 10);
                if (MathUtil.random(3) == 0) {
                    this.styleIndex = 1;
                }
                this.timer = MathUtil.randomRange(16, 30);
                break;
            case 118:
                this.sprite = new SpriteFrame(144, 37, 55);
                this.mode = 3;
                this.timer = 6;
                break;
            case 119:
                initKind119();
                break;
            case 120:
                initKind120();
                break;
            case 121:
                // Fixed five-entry table with a 16-step life; no sprite is set for this kind.
                this.angleTable = new int[]{-1448732, -659216, -198408, -1, -1};
                this.timer = 16;
                break;
            case 122:
                this.timer = 10;
                this.mode = 2;
                this.sprite = new SpriteFrame(289, 60, 60, 3);
                break;
            case 123:
                this.timer = 8;
                this.mode = 2;
                this.sprite = new SpriteFrame(290, 60, 60, 4);
                // Caps `effectExtra` at 3; smaller values pass through unchanged.
                if (this.effectExtra > 3) {
                    this.effectExtra = 3;
                }
                break;
            case 124:
                this.layer = -1;
                this.sprite = new SpriteFrame(246, 49, 21, 4);
                // Its length becomes the timer: a short lead-in, a long hold on entry 5, then a
                // lead-out.
                this.angleTable = new int[]{3, 1, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 1, 2, 3};
                this.timer = this.angleTable.length;
                break;
            case 125:
                this.sprite = new SpriteFrame(294, 57, 57, 3);
                // Rises 0 to 4, holds at 4, then falls back to 0; its length becomes the timer.
                this.angleTable = new int[]{0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0};
                this.timer = this.angleTable.length;
                break;
            case 126:
                initKind126();
                break;
            case 127:
                initKind127();
                break;
            case 128:
                initKind128();
                break;
            case 130:
                initKind130();
                break;
            case 131:
                this.sprite = new SpriteFrame(306, 38, 22, 3);
                break;
            case 132:
                this.sprite = new SpriteFrame(309, 78, 70, 4);
                // Extra 0 gives a short, slow push (4 steps at speed 6). Any other value gives 16
                // steps at speed 16, with direction by facing.
                if (this.effectExtra == 0) {
                    this.timer = 4;
                    this.mode = 1;
                    this.velX = -6;
                    if (this.facing == 2) {
                        this.velX = 6;
                    }
                } else {
                    this.timer = 16;
                    this.mode = 1;
                    this.velX = -16;
                    if (this.facing == 2) {
                        this.velX = 16;
                    }
                }
                break;
            case 133:
                if (this.effectExtra == 1) {
                    this.sprite = new SpriteFrame(314, 96, 39);
                } else {
                    this.sprite = new SpriteFrame(312, 121, 77);
                }
                this.timer = 30;
                this.layer = -1;
                break;
            case 134:
                this.sprite = new SpriteFrame(314, 96, 39);
                this.sprite2 = new SpriteFrame(315, 77, 54, 3);
                this.timer = 30;
                this.layer = -1;
                break;
            case 135:
                this.sprite = new SpriteFrame(320, 62, 44);
                this.timer = 4;
                this.mode = 2;
                this.velX = -20;
                if (this.facing == 2) {
                    this.velX = 20;
                }
                break;
            case 136:
                this.sprite = new SpriteFrame(321, 52, 70, 3);
                this.mode = 1;
                // Twenty rows, some empty and some with up to three entries. The row count, 20,
                // becomes the timer.
                this.cellGrid = new int[][]{
                        new int[]{0},
                        new int[]{3},
                        new int[]{},
                        new int[]{},
                        new int[]{},
                        new int[]{1},
                        new int[]{4},
                        new int[]{},
                        new int[]{},
                        new int[]{},
                        new int[]{2},
                        new int[]{5},
                        new int[]{},
                        new int[]{3, 2, 1},
                        new int[]{0, 2, 4},
                        new int[]{3, 5, 4},
                        new int[]{},
                        new int[]{3, 2, 1},
                        new int[]{0, 2, 4},
                        new int[]{3, 5, 4},
                };
                this.timer = this.cellGrid.length;
                break;
            case 137:
                initKind137();
                break;
            case 138:
                this.timer = 5;
                this.sprite = new SpriteFrame(243, 36, 36, 4);
                break;

            case 139:
                this.sprite = new SpriteFrame(327, 38, 198, 1);
                // Nine entries, including -1 gaps, so the timer is 9.
                this.angleTable = new int[]{0, 0, -1, 1, -1, 2, 2, -1, 3};
                this.timer = this.angleTable.length;
                break;

            case 140:
            case 167:
                initKind140();
                break;
            case 141:
                // The palette index comes from `effectExtra` and is passed into the sprite frame.
                this.paletteIndex = this.effectExtra;
                this.sprite = new SpriteFrame(335, 80, 80, (byte) 2, paletteIndex);
                this.timer = 8;
                this.mode = 2;
                break;
            case 142:
                 this.sprite = new SpriteFrame(46, 70, 100, 49, 70);
                // Extra 1 uses a longer table with a run of 1s; any other value uses a table
                // mostly of 0s. Either way it ends in 4s, and its length becomes the timer.
                if (this.effectExtra == 1) {
                     this.angleTable = new int[]{0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4};
                }else{
                    this.angleTable = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4};
                }
                this.timer = this.angleTable.length;
                GameScreen.spawnEffect((short) 17, MathUtil.randomRange(20, 30), posX, posY, facing, player2);
                break;
            case 143:
                // Only extras 0 to 11 pick a sprite, at id 338 plus the extra; for example, 5
                // gives 343. Any other value marks the effect finished without a sprite.
                if(this.effectExtra >= 0 && this.effectExtra <= 11){
                    this.sprite = new SpriteFrame(338+this.effectExtra,1);
                    this.timer = 30;
                    this.velY = -9 + MathUtil.randomSpread(3);
                }else{
                    this.finished = true;
                }
                break;
            case 144:
                // Larger burst than kind 30: rate 7, range 15 and count 8, drawn on the back
                // layer.
                this.colorSet = effectExtra;
                this.layer = -1;
                this.fixedX = this.posX * 1000;
                this.fixedY = this.posY * 1000;
                this.timer = MathUtil.randomRange(4, 6);
                this.rate = 7;
                this.moveRange = 15;
                this.angle = 20;
                this.count = 8;
                this.spawnBurst(this.rate, this.moveRange, this.angle, 0, this.count);
                break;
            case 145:
                // Same as kind 30 but with a narrower angle of 15 and the back layer.
                this.colorSet = effectExtra;
                this.layer = -1;
                this.fixedX = this.posX * 1000;
                this.fixedY = this.posY * 1000;
                this.timer = MathUtil.randomRange(4, 6);
                this.rate = 5;
                this.moveRange = 10;
                this.angle = 15;
                this.count = 4;
                this.spawnBurst(this.rate, this.moveRange, this.angle, 0, this.count);
                break;

            case 146:
                 this.sprite = new SpriteFrame(85, 34, 34, 28, 28);
                // The first loop gives four speed-7 particles at angles 30, 150, 210 and 330,
                // because the step alternates between +120 and +60. The second loop gives four
                // speed-12 particles at 0, 90, 180 and 270. Positions are scaled by 1000.
                int deg = 30;
                for (int n1 = 0; n1< 4; n1++) {
                    Particle p = new Particle(posX*1000, posY*1000);
                    p.velX = MathUtil.cos(deg) * 7;
                    p.velY = MathUtil.sin(deg) * 7;
                    particles.add(p);
                     if(n1==0 || n1==2){
                         deg += 120;
                     }else{
                         deg += 60;
                     }
                }
                deg = 0;
                for (int n1 = 0; n1< 4; n1++) {
                    Particle p = new Particle(posX*1000, posY*1000);
                    p.velX = MathUtil.cos(deg) * 12;
                    p.velY = MathUtil.sin(deg) * 12;
                    particles.add(p);
                    deg += 90;
                }
                this.timer = 10;
                break;
            case 147:
                initKind147();
                break;
            case 148:
                this.sprite = new SpriteFrame(312, 121, 77);
                this.timer = 20;
                this.layer = -1;
                break;
            case 149:
                this.sprite = new SpriteFrame(327, 38, 198, 1);
                this.timer = 4;
                this.mode = 1;
                // Snaps to the target's feet; `target` is read without a null check.
                posY = target.posY;
                break;
            case 150:
                this.sprite = new SpriteFrame(367, 35, 14);
                this.timer = 1000;
                this.mode = 2;
                posY = target.posY - target.height;
                break;
            case 151:
                this.sprite = new SpriteFrame(87, 35, 35, 5);
                this.timer = 5;
                this.mode = 1;
                posY = target.posY - target.height / 2;
                break;
            case 152:
                this.sprite = new SpriteFrame(368, 56, 92);
                this.timer = 1000;
                this.angleTable = new int[]{-1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1};
                posY = target.posY + 4;
                break;
            case 153:
                this.sprite = new SpriteFrame(369, 37, 59);
                this.sprite2 = new SpriteFrame(370, 14, 16);
                this.sprite3 = new SpriteFrame(221, 5, 5, 4);
                this.timer = 250;
                // Puts the target in state 2 and replaces its controller with one built around a
                // 9999/256 attack. The effect then sits 3 pixels ahead of the target, mirrored
                // when the target faces 0.
                target.state = 2;
                Attack tmp = new Attack((short) 9999, (short) 256);
                target.controller = new Controller(tmp, target, null);
                posX = target.posX + 3;
                if (target.facing == 0) {
                    posX = target.posX - 3;
                }
                break;
            case 154:
            case 155:
                initKind154();
                break;
            case 156:
                this.sprite = new SpriteFrame(381, 64, 35);
                this.velY = -6;
                this.posY = this.target.posY - this.target.height;
                // Zeroes `fixedY`, and the effect starts just above the target's head, rising at
                // speed 6.
                this.fixedY = 0;
                this.timer = 1000;
                break;
            case 157:
                this.sprite = new SpriteFrame(382, 58, 80, 3);
                this.velX = MathUtil.random(3);
                if (this.facing == 0) {
                    this.velX = -this.velX;
                }
                // Raises the start by twice the frame counter modulo 10, so up to 18 pixels. For
                // example, counter 27 gives 7, which lifts it by 14.
                this.posY -= (this.game.frameCounter % 10) << 1;
                this.timer = 15;
                this.phase = MathUtil.random(4);
                this.layer = -1;
                break;
            case 158:
                // Takes the target's facing first, since the placement below depends on it. It
                // then takes the target over with a 9999/257 attack controller. The effect sits 25
                // pixels ahead, with its anchor 14 pixels back toward the target, and `dirSign` is
                // -1 only for facing 2.
                this.facing = (byte) this.target.facing;
                this.sprite = new SpriteFrame(385, 15, 27);
                this.sprite2 = new SpriteFrame(386, 12, 22);
                this.sprite3 = new SpriteFrame(221, 5, 5, 4);
                this.sprite4 = new SpriteFrame(18, 20, 21);
                this.timer = 130;
                this.target.state = 2;
                tmp = new Attack((short) 9999, (short) 257);
                this.posY -= 15;
                this.target.controller = new Controller(tmp, this.target, null);
                this.posX = this.target.posX + 25;
                this.fixedX = this.posX - 14;
                if (this.facing == 0) {
                    this.posX = this.target.posX - 25;
                    this.fixedX = this.posX + 14;
                }
                this.fixedY = this.posY;
                this.dirSign = 1;
                if (this.facing == 2) {
                    this.dirSign = -1;
                }
                break;
            case 160:
                initKind160();
                break;

            case 161:
                initKind161();
                break;
            case 162:
                initKind162();
                break;
            case 163:
                this.sprite = new SpriteFrame(392, 101, 44);
                this.layer = -1;
                this.timer = 190;
                // The anchor is 24 pixels below the start, and `spawnTick` records the game tick.
                this.fixedX = posX;
                fixedY = posY + 24;
                spawnTick = game.tick;
                break;
            case 164:
                // The sprite is loaded before `initKind164` runs; the back layer is set after it.
                this.sprite = new SpriteFrame(ImageLoader.load("/eff/n0.png"), 40, 31);
                initKind164();
                this.layer = -1;
                break;
            case 166:
                this.sprite = new SpriteFrame(ImageLoader.load("/eff/g42.png"), 24, 24);
                break;
            case 168:
                initKind168();
                break;
            case 169:
                initKind169();
                break;
            case 170:
                this.sprite = new SpriteFrame(ImageLoader.load("/eff/eff_zoro_1a.png"), 8);
                this.timer = 16;
                this.layer = -1;
                break;

        }
    }

}
