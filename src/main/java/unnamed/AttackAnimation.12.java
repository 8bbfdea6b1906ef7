/*
 * Sets up the individual states of an animated attack effect, one private routine per state, each
 * writing into fields inherited from Entity. A typical routine sets maxSteps, picks up to five
 * Sprite layers, and moves posX/posY by an offset whose sign depends on side. Some routines also
 * queue Particle or Projectile objects into effects2, or start a companion effect through
 * GameScreen.spawnEffect. Several branch on pendingState to choose a variant. Routines that read
 * target, victim, limitX/limitY or spawnList rely on those being set first, and most of them read
 * target or victim with no null check.
 */
package unnamed;

public final class AttackAnimation extends Entity {

    /**
     * Set only by initDrift, to 0 or 1, matching the direction in which limitX was nudged.
     */
    private int damage;
    /**
     * savedX/savedY keep a snapshot: the shifted position in initWeaveSaved, or the target's
     * position at firing time in the two shoot routines.
     */
    private int savedX;
    private int savedY;
    /**
     * Pairs of {x, y} offsets from posX/posY; routines that face left negate the x entries.
     */
    private int[][] offsets;

    /**
     * Second character that some routines aim at or read limitY from; targetGone(2) and
     * targetGone(3) test it.
     */
    private Character victim;
    /**
     * Receives every Particle and Projectile these routines create, all appended in creation
     * order.
     */
    private ObjectList effects2;
    /**
     * Its meaning depends on the routine: a side-signed x offset (initApproach, initWeave), an
     * absolute x (initDashState, initPursuit, initBeamSweep) or posX scaled by 1000
     * (initCountdown).
     */
    private int savedX2;
    private int savedY2;
    /**
     * Angles passed to RandomUtil.cos/sin in spawnRing, one spawned effect per entry.
     */
    private int[] angles;

    /**
     * Radius multiplier used in spawnRing; the sin and cos products are divided by 1024.
     */
    private int counter;

    /**
     * Used by pendingState 227 and by any other state; 227 picks the other front/back sprite pair.
     * waitTicks scales every horizontal offset and velocity, so its sign sets the direction of the
     * shot.
     */
    private void spawnShotPair() {
        maxSteps = 26;
        if (pendingState == 227) {
            frontLayer = new Sprite(317, 90, 50);
            this.backLayer = new Sprite(334, 75, 42);
        } else {
            this.frontLayer = new Sprite(1, 80, 40);
            this.backLayer = new Sprite(62, 48, 34);
        }
        // targetGone(3) is false only when both target and victim exist and neither canMove. Only
        // then is target moved to victim.x − 48·waitTicks, with the effect placed at the target's
        // mid-height. Example: waitTicks 1, victim.x 200 gives target.x 152.
        if (!targetGone(3)) {
            this.target.x = this.victim.x - waitTicks * 48;
            this.target.y = this.victim.y;
            this.posX = this.target.x;
            this.posY = this.target.y - this.target.height / 2;
        }
        for (int i = 0; i < 2; i++) {
            Particle particle1;
            (particle1 = new Particle()).x = this.posX + waitTicks * 15;
            particle1.y = this.posY;
            particle1.velX = waitTicks * (5 + RandomUtil.randomInt(2));
            particle1.velY = RandomUtil.randomNonZero(2);
            particle1.life = 6 + RandomUtil.randomInt(3);
            // kind 0 when randomInt(3) returns 0, otherwise kind 1.
            particle1.kind = (RandomUtil.randomInt(3) == 0 ? 0 : 1);
            this.effects2.add(particle1);
        }
    }

    /**
     * Spawns the effect 20 px in front (−20 when side is 2) without moving posX itself.
     */
    private void fireStraight() {
        int i = 20;
        if (this.side == 2) {
            i = -20;
        }
        GameScreen.spawnEffect((short) 30, 0, this.posX + i, this.posY, 300, this.side, this.owner);
        this.maxSteps = 8;
    }

    /**
     * Moves posX 14 px back: −14, or +14 when side is 2. Any side value other than 2 takes the −14
     * branch.
     */
    private void initHopState() {
        this.maxSteps = 5;
        this.frontLayer = new Sprite(186, 19, 22);
        this.backLayer = new Sprite(187, 20, 20);
        this.shadowLayer = new Sprite(120, 50, 25);
        this.scaleBase = 14;
        int i = -14;
        if (this.side == 2) {
            i = 14;
        }
        this.posX += i;
    }

    /**
     * Stores an anchor in savedX2/savedY2, 14 px behind and 14 px below, instead of moving posX.
     */
    private void initDashState() {
        this.frontLayer = new Sprite(125, 60, 44, 60, 44);
        this.backLayer = new Sprite(126, 45, 45);
        this.shadowLayer = new Sprite(3, 30, 50);
        this.glowLayer = new Sprite(128, 16, 16);
        this.scaleBase = 24;
        int i = -14;
        if (this.side == 2) {
            i = 14;
        }
        this.savedX2 = this.posX + i;
        this.savedY2 = this.posY + 14;
        this.maxSteps = 49;
    }

    /**
     * Same backward shift pattern as initHopState, but 25 px.
     */
    private void initRetreat() {
        this.maxSteps = 5;
        int i = -25;
        if (this.side == 2) {
            i = 25;
        }
        this.posX += i;
        this.frontLayer = new Sprite(124, 27, 22);
        this.scaleBase = 10;
    }

    /**
     * Moves 25 px back and 10 px down; only the front layer is replaced.
     */
    private void initDrop() {
        this.maxSteps = 8;
        this.frontLayer = new Sprite(120, 50, 25);
        int i = -25;
        if (this.side == 2) {
            i = 25;
        }
        this.posX += i;
        this.posY += 10;
    }

    /**
     * Marks the target dead before the animation runs, and snaps posY to target.y with limitY
     * taken from victim.y. Both target and victim must be non-null.
     */
    private void initChase() {
        this.frontLayer = new Sprite(45, 80, 25);
        this.backLayer = new Sprite(8, 40, 47, 40, 47);
        this.maxSteps = 18;
        this.target.isDead = true;
        this.limitY = this.victim.y;
        this.posY = this.target.y;
    }

    private void initSlideBack() {
        this.maxSteps = 5;
        this.frontLayer = new Sprite(131, 20, 10);
        this.backLayer = new Sprite(27, 12, 12);
        this.shadowLayer = new Sprite(120, 50, 25);
        this.scaleBase = 14;
        int i = -14;
        if (this.side == 2) {
            i = 14;
        }
        this.posX += i;
    }

    /**
     * savedX2 holds the side-signed offset, not a position. velocityX covers a fifth of the gap
     * from the offset point to limitX per step. Example: posX 100, side 0, limitX 185 gives (185 −
     * 85) / 5 = 20. Integer division truncates toward zero.
     */
    private void initApproach() {
        this.frontLayer = new Sprite(120, 50, 25);
        this.maxSteps = 27;
        this.savedX2 = -15;
        if (this.side == 2) {
            this.savedX2 = 15;
        }
        this.velocityX = (this.limitX - (this.posX + this.savedX2)) / 5;
    }

    /**
     * Same fifth-of-the-gap speed as initApproach, measured from posX itself.
     */
    private void initClose() {
        this.frontLayer = new Sprite(130, 48, 39);
        this.maxSteps = 12;
        this.velocityX = (this.limitX - this.posX) / 5;
    }

    private void initStep() {
        this.maxSteps = 10;
        this.frontLayer = new Sprite(120, 50, 25);
        int i = -14;
        if (this.side == 2) {
            i = 14;
        }
        this.posX += i;
    }

    private void initGuard() {
        this.frontLayer = new Sprite(129, 40, 80);
        this.backLayer = new Sprite(76, 32, 70);
        this.limitY = this.victim.y;
        this.maxSteps = 15;
    }

    /**
     * savedX2 is set to a ±30 offset, but posX is not moved; the effect spawns after the 5 px
     * lift.
     */
    private void initBarrage() {
        this.maxSteps = 32;
        this.frontLayer = new Sprite(144, 37, 55);
        this.savedX2 = -30;
        if (this.side == 2) {
            this.savedX2 = 30;
        }
        posY -= 5;
        GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY, 300, this.side, this.owner);
    }

    /**
     * The 5 px lift and the 10 px forward shift are both applied before spawnEffect, so the effect
     * appears at the shifted point.
     */
    private void initBurstShot() {
        this.scaleBase = 14;
        this.frontLayer = new Sprite(20, 10, 10);
        this.maxSteps = 40;
        posY -= 5;
        int i = 10;
        if (this.side == 2) {
            i = -10;
        }
        this.posX += i;
        GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY, 300, this.side, this.owner);
    }

    private void initSpin() {
        this.scaleBase = 14;
        this.frontLayer = new Sprite(20, 10, 10);
        this.maxSteps = 20;
        this.posY -= 5;
        int i = 10;
        if (this.side == 2) {
            i = -10;
        }
        this.posX += i;
    }

    /**
     * The default sprite 81 is replaced for pendingState 150–153. States 151–153 share one sprite
     * and differ only in repeatCount (0, 1, 2).
     */
    private void initTransform() {
        this.scaleBase = 14;
        this.frontLayer = new Sprite(81, 24, 24);
        if (this.pendingState == 150) {
            this.frontLayer = new Sprite(83, 14, 14);
        } else if (this.pendingState == 151) {
            this.frontLayer = new Sprite(80, 30, 15);
            this.repeatCount = 0;
        } else if (this.pendingState == 152) {
            this.frontLayer = new Sprite(80, 30, 15);
            this.repeatCount = 1;
        } else if (this.pendingState == 153) {
            this.frontLayer = new Sprite(80, 30, 15);
            this.repeatCount = 2;
        }
        this.maxSteps = 24;
        this.posY -= 10;
        // The forward offset is computed here but applied only at the end, so the spawned effect
        // uses the lifted posY and the unshifted posX.
        int i = 10;
        if (this.side == 2) {
            i = -10;
        }
        // Only pendingState 113 spawns the companion effect and keeps 24 steps. Every other state
        // drops to 8 steps with scaleBase 16.
        if (this.pendingState == 113) {
            GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY, 600, this.side, this.owner);
        } else {
            this.maxSteps = 8;
            this.scaleBase = 16;
        }
        this.posX += i;
    }

    private void initFanShot() {
        this.maxSteps = 30;
        this.frontLayer = new Sprite(137, 75, 65);
        // Two anchor points. Only the second point's x is mirrored for side 2, because the first
        // point's x is 0.
        this.offsets = new int[2][];
        this.offsets[0] = new int[2];
        this.offsets[1] = new int[2];
        this.offsets[0][0] = 0;
        this.offsets[0][1] = -37;
        this.offsets[1][0] = -28;
        this.offsets[1][1] = -28;
        int i = 25;
        if (this.side == 2) {
            this.offsets[1][0] = 28;
            i = -25;
        }
        GameScreen.spawnEffect((short) 30, 0, this.posX + i, this.posY, 300, this.side, this.owner);
    }

    /**
     * This routine tests side == 0, unlike most routines here. So side 0 mirrors to −10/−15/+10,
     * and every other side takes the +10/+15/−10 defaults. spanX always has the opposite sign to
     * savedX2.
     */
    private void initWeave() {
        this.frontLayer = new Sprite(134, 30, 42);
        this.backLayer = new Sprite(135, 20, 20);
        this.scaleBase = 12;
        int i = 10;
        savedX2 = 15;
        spanX = -10;
        if (this.side == 0) {
            i = -10;
            savedX2 = -15;
            spanX = 10;
        }
        this.posX += i;
        posY -= 5;
        this.maxSteps = 22;
    }

    /**
     * Same geometry as initWeave, with different layers. It also records the shifted position in
     * savedX/savedY, after both shifts are applied.
     */
    private void initWeaveSaved() {
        this.frontLayer = new Sprite(134, 30, 42);
        this.backLayer = new Sprite(136, 16, 12);
        this.shadowLayer = new Sprite(131, 20, 10);
        this.scaleBase = 8;
        int i = 10;
        savedX2 = 15;
        spanX = -10;
        if (this.side == 0) {
            i = -10;
            savedX2 = -15;
            spanX = 10;
        }
        this.posX += i;
        posY -= 5;
        this.maxSteps = 22;
        this.savedX = this.posX;
        this.savedY = this.posY;
    }

    /**
     * Freezes the target by clearing canAct. It releases two particles 30 px apart whose vertical
     * offsets are mirrored (+i and −i), with variants 0 and 1. Example for side 0: (x−15, y+3) and
     * (x+15, y−3), velocityX −8.
     */
    private void launchTwinShots() {
        this.target.canAct = false;
        this.maxSteps = 30;
        this.frontLayer = new Sprite(133, 36, 44);
        int i = 3;
        this.velocityX = -8;
        if (this.side == 2) {
            i = -3;
            this.velocityX = 8;
        }
        Particle particle1;
        (particle1 = new Particle(this.posX - 15, this.posY + i)).variant = 0;
        particle1.kind = 4;
        this.effects2.add(particle1);
        Particle particle2;
        (particle2 = new Particle(this.posX + 15, this.posY - i)).variant = 1;
        particle2.kind = 4;
        this.effects2.add(particle2);
    }

    /**
     * By default the routine shifts 25 px forward (−25 for side 0) and 10 px down. pendingStates
     * 65 and 70 swap the sprite, widen the shift to 28 px and 13 px, and set phase to −1. Only 70
     * adds the back layer and raises scaleBase.
     */
    private void initCharge() {
        this.frontLayer = new Sprite(132, 60, 35);
        int i = 25;
        int i1 = 10;
        if (this.side == 0) {
            i = -25;
        }
        if (this.pendingState == 65 || this.pendingState == 70) {
            this.frontLayer = new Sprite(215, 60, 35);
            if (this.pendingState == 70) {
                this.scaleBase = 16;
                this.backLayer = new Sprite(216, 18, 18);
            }
            i = 28;
            if (this.side == 0) {
                i = -28;
            }
            i1 = 13;
            phase = -1;
        }
        this.maxSteps = 6;
        this.posX += i;
        this.posY += i1;
    }

    /**
     * Drops two particles symmetrically, 18 px either side and 10 px above posX/posY, each with a
     * random variant.
     */
    private void launchSideBombs() {
        this.maxSteps = 34;
        this.scaleBase = 12;
        this.frontLayer = new Sprite(78, 22, 28);
        this.backLayer = new Sprite(20, 10, 10);
        Particle particle1;
        (particle1 = new Particle(this.posX - 18, this.posY - 10)).variant = RandomUtil.randomInt(3);
        this.effects2.add(particle1);
        Particle particle2;
        (particle2 = new Particle(this.posX + 18, this.posY - 10)).variant = RandomUtil.randomInt(3);
        this.effects2.add(particle2);
    }

    /**
     * The effect and the entity move in opposite directions. For side 0, i is −15, so the effect
     * appears at posX+15 and the entity moves to posX−15, leaving them 30 px apart.
     */
    private void fireBackward() {
        this.maxSteps = 10;
        int i = 15;
        if (this.side == 0) {
            i = -15;
        }
        GameScreen.spawnEffect((short) 30, 0, this.posX - i, this.posY, 300, this.side, this.owner);
        this.posX += i;
    }

    /**
     * Snaps to the target's y first and then stores that starting point in savedX2/savedY2.
     */
    private void initPursuit() {
        this.frontLayer = new Sprite(45, 80, 25);
        this.backLayer = new Sprite(8, 40, 47, 40, 47);
        this.maxSteps = 38;
        this.posY = this.target.y;
        this.savedX2 = this.posX;
        this.savedY2 = this.posY;
    }

    /**
     * Five anchor points. The effect spawns at anchor 2 after any mirroring. Example for side 2:
     * anchor 2 becomes (−38, −30), so the effect appears 38 px left of and 30 px above posX/posY.
     */
    private void initPatternBurst() {
        this.frontLayer = new Sprite(148, 104, 85);
        this.backLayer = new Sprite(149, 73, 73);
        this.shadowLayer = new Sprite(150, 66, 70, 42, 45);
        this.target.isDead = false;
        this.offsets = new int[5][];
        this.offsets[0] = new int[2];
        this.offsets[1] = new int[2];
        this.offsets[2] = new int[2];
        this.offsets[3] = new int[2];
        this.offsets[4] = new int[2];
        this.offsets[0][0] = -15;
        this.offsets[0][1] = -30;
        this.offsets[1][0] = -30;
        this.offsets[1][1] = 10;
        this.offsets[2][0] = 38;
        this.offsets[2][1] = -30;
        this.offsets[3][0] = -30;
        this.offsets[3][1] = -20;
        this.offsets[4][0] = -20;
        this.offsets[4][1] = 20;
        if (this.side == 2) {
            for (int i = 0; i < this.offsets.length; i++) {
                this.offsets[i][0] = (-this.offsets[i][0]);
            }
        }
        GameScreen.spawnEffect((short) 30, 0, this.posX + this.offsets[2][0], this.posY + this.offsets[2][1], 350, this.side, this.owner);
        this.maxSteps = 20;
    }

    private void initRage() {
        this.frontLayer = new Sprite(146, 96, 24);
        this.backLayer = new Sprite(147, 48, 12);
        this.shadowLayer = new Sprite(256, 80, 40);
        this.target.isDead = false;
        this.maxSteps = 40;
        this.scaleBase = 30;
    }

    /**
     * With more than one spawnList entry, the routine adds one particle per entry that resolves to
     * a character. The particle sits at that character's mid-height, with kind 2 if it lies right
     * of posX and kind 0 otherwise. With zero or one entry, no particle is created; the routine
     * only shifts 15 px back and 10 px up.
     */
    private void initHoming() {
        this.frontLayer = new Sprite(145, 80, 80, 60, 60);
        this.maxSteps = 12;
        this.target.isDead = false;
        if (this.spawnList.size() > 1) {
            for (int i = 0; i < this.spawnList.size(); i++) {
                Spawn spawn;
                Character character;
                // Null entries and coordinates with no character are skipped silently, so fewer
                // particles than entries may be queued.
                if ((spawn = (Spawn) this.spawnList.get(i)) != null && (character = Character.findAt((int) spawn.x, spawn.y)) != null) {
                    Particle particle = new Particle(character.x, character.y - character.height / 2);
                    if (this.posX < particle.x) {
                        particle.kind = 2;
                    } else {
                        particle.kind = 0;
                    }
                    this.effects2.add(particle);
                }
            }
        } else {
            int i = -15;
            if (this.side == 2) {
                i = 15;
            }
            this.posX += i;
            this.posY -= 10;
        }
    }

    /**
     * savedY2 is −25 on both sides; only savedX2 mirrors. velocityX uses the same fifth-of-the-gap
     * rule as initApproach.
     */
    private void initSeekFire() {
        this.frontLayer = new Sprite(144, 37, 55);
        this.maxSteps = 30;
        this.savedX2 = -25;
        this.savedY2 = -25;
        if (this.side == 2) {
            this.savedX2 = 25;
        }
        this.velocityX = (this.limitX - (this.posX + this.savedX2)) / 5;
        GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY, 300, this.side, this.owner);
    }

    /**
     * The five particles start at random heights up to 30 px above the origin, each with a signed
     * random vertical speed and a random variant.
     */
    private void scatterDrops() {
        this.maxSteps = 40;
        this.frontLayer = new Sprite(179, 54, 25);
        for (int i = 0; i < 5; i++) {
            Particle particle1;
            (particle1 = new Particle()).y = (-RandomUtil.randomInt(30));
            particle1.velY = RandomUtil.randomSigned(3, 8);
            particle1.variant = RandomUtil.randomInt(3);
            this.effects2.add(particle1);
        }
    }

    /**
     * Sets up an arc from the target's mid-height toward limitX/limitY. Positions are kept in
     * thousandths of a pixel in savedX2 and deltaX. The loop fills i with −(4·1 + 4·2 + … + 4·6) =
     * −84.
     */
    private void initCountdown() {
        this.spanX = 4;
        this.spanY = 6;
        int i = 0;
        for (int i1 = 1; i1 <= this.spanY; i1++) {
            i -= i1 * this.spanX;
        }
        this.frontLayer = new Sprite(83, 14, 14);
        this.backLayer = new Sprite(51, 9, 9);
        this.shadowLayer = new Sprite(52, 5, 5);
        this.posX = this.target.x;
        this.posY = this.target.y - this.target.height / 2;
        this.savedX2 = this.posX * 1000;
        this.savedY2 = this.posY;
        // i1 starts as −84 minus the vertical gap to limitY. The loop adds 4·i3 until i1 reaches
        // zero, and the step count becomes 5 + i3. Example: a gap of 20 gives −104, which first
        // turns non-negative at i3 = 7 (+8), so there are 12 steps. If the gap is −84 or less, or
        // the loop runs out, the count stays at 5.
        int i1 = i - (this.limitY - this.posY);
        int i2 = this.spanY - 1;
        if (i1 < 0) {
            for (int i3 = 1; i3 < 60; i3++) {
                if ((i1 = i1 + i3 * this.spanX) >= 0) {
                    i2 += i3;
                    break;
                }
            }
        }
        this.deltaY = -(this.spanX * this.spanY);
        // i2 is at least 5, so the division cannot be by zero. Example: limitX − posX = 60 with 12
        // steps gives 60000 / 12 = 5000 per step, which is 5 px.
        this.deltaX = (this.limitX - this.posX) * 1000 / i2;
        this.maxSteps = i2;
    }

    /**
     * savedX2 is computed from posX before the 15 px shift: +15 for side 0, −63 for side 2.
     * savedY2 sits 22 px above the target's y.
     */
    private void initBeamSweep() {
        this.frontLayer = new Sprite(165, 27, 50);
        this.backLayer = new Sprite(167, 78, 22);
        this.shadowLayer = new Sprite(166, 50, 60);
        this.maxSteps = 36;
        this.scaleBase = 12;
        GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY, 500, this.side, this.owner);
        int i = -15;
        this.savedX2 = this.posX + 15;
        this.savedY2 = this.target.y - 22;
        if (this.side == 2) {
            i = 15;
            this.savedX2 = this.posX - 63;
        }
        this.posX += i;
        posY -= 5;
    }

    private void initSweepLite() {
        this.frontLayer = new Sprite(165, 27, 50);
        this.maxSteps = 30;
        GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY, 400, this.side, this.owner);
        int i = -15;
        if (this.side == 2) {
            i = 15;
        }
        this.posX += i;
        posY -= 5;
    }

    /**
     * posY mixes the target's y with the victim's half height. configure then receives the
     * remaining distance to limitX/limitY.
     */
    private void initDive() {
        this.frontLayer = new Sprite(188, 9, 16);
        this.scaleBase = 12;
        this.posY = this.target.y - this.victim.height / 2;
        if (this.side == 0) {
            this.posX -= 15;
        } else {
            this.posX += 15;
        }
        configure(this.limitX - this.posX, this.limitY - this.posY, null);
    }

    /**
     * The effect spawns 25·waitTicks ahead and 5 px up. buffer holds the frame order, {0,1,2,1}
     * for the three special states and {0,1} otherwise. shadowLayer is set after the branch, so
     * every state gets it.
     */
    private void initSummon() {
        this.scaleBase = 12;
        this.maxSteps = 34;
        GameScreen.spawnEffect((short) 30, 0, this.posX + this.waitTicks * 25, this.posY - 5, 400, this.side, this.owner);
        this.frontLayer = new Sprite(185, 55, 25);
        if (this.pendingState == 193) {
            this.backLayer = new Sprite(285, 111, 90);
            buffer = new int[]{0, 1, 2, 1};
        } else if (this.pendingState == 225) {
            this.maxSteps = 40;
            this.frontLayer = new Sprite(333, 55, 25);
            this.backLayer = new Sprite(332, 111, 90);
            buffer = new int[]{0, 1, 2, 1};
        } else if (this.pendingState == 302) {
            this.frontLayer = new Sprite(ResourceLoader.load("/eff/g185_a.png"), 2);
            this.backLayer = new Sprite(ResourceLoader.load("/eff/phoenix.png"), 3);
            buffer = new int[]{0, 1, 2, 1};
            this.glowLayer = new Sprite(ResourceLoader.load("/eff/sogeking.png"), 3);
            // Launches a Projectile from posX toward a point 50·waitTicks away at the same height.
            // Example: waitTicks 1 gives i = posX − 50 and i1 = −50.
            int i;
            int i1 = (i = this.posX - 50 * this.waitTicks) - this.posX;
            this.effects2.add(configureWith(i1, 0, new Projectile(), this.posX, this.posY, i, this.posY));
        } else {
            this.backLayer = new Sprite(184, 111, 70, 79, 50);
            buffer = new int[]{0, 1};
        }
        this.shadowLayer = new Sprite(251, 52, 21);
    }

    /**
     * Shifts 30 px forward and 6 px up before aiming, so the projectile's path runs from the
     * muzzle point to limitX/limitY. The target's position at this moment is stored in
     * savedX/savedY.
     */
    private void initShoot() {
        this.frontLayer = new Sprite(53, 9, 9);
        this.backLayer = new Sprite(183, 20, 54);
        this.scaleBase = 24;
        this.maxSteps = 25;
        this.posY -= 6;
        if (this.side == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        Projectile projectile;
        (projectile = configure(this.limitX - this.posX, this.limitY - this.posY, new Projectile())).kind = 1;
        GameScreen.spawnEffect((short) 1, 0, this.posX, this.posY, this.side, this.owner);
        this.effects2.add(projectile);
        this.savedX = this.target.x;
        this.savedY = this.target.y;
    }

    /**
     * Identical to initShoot except for the shorter 16-step run.
     */
    private void initShootAlt() {
        this.frontLayer = new Sprite(53, 9, 9);
        this.backLayer = new Sprite(183, 20, 54);
        this.scaleBase = 24;
        this.maxSteps = 16;
        this.posY -= 6;
        if (this.side == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        Projectile projectile;
        (projectile = configure(this.limitX - this.posX, this.limitY - this.posY, new Projectile())).kind = 1;
        GameScreen.spawnEffect((short) 1, 0, this.posX, this.posY, this.side, this.owner);
        this.effects2.add(projectile);
        this.savedX = this.target.x;
        this.savedY = this.target.y;
    }

    /**
     * The effect spawns at the target's mid-height, after posY has been snapped to target.y.
     */
    private void initFall() {
        this.posY = this.target.y;
        this.frontLayer = new Sprite(183, 20, 54);
        this.maxSteps = 44;
        GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY - this.target.height / 2, 300, this.side, this.owner);
    }

    private void initWait() {
        this.posY = this.target.y;
        this.frontLayer = new Sprite(183, 20, 54);
        this.maxSteps = 24;
    }

    /**
     * pendingState 177 swaps the front sprite; every other state keeps sprite 183.
     */
    private void initPulse() {
        this.frontLayer = new Sprite(183, 20, 54);
        if (this.pendingState == 177) {
            this.frontLayer = new Sprite(265, 20, 54);
        }
        this.maxSteps = 50;
        GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY, 300, this.side, this.owner);
    }

    private void initIdle() {
        this.frontLayer = new Sprite(183, 20, 54);
        this.maxSteps = 16;
    }

    // index 1 checks the target, 2 the victim, 3 both
    private boolean targetGone(int index) {
        if (index == 1 && (this.target == null || this.target.canMove())) {
            return true;
        }
        if (index == 2 && (this.victim == null || this.victim.canMove())) {
            return true;
        }
        if (index == 3 && (this.target == null || this.target.canMove() || this.victim == null || this.victim.canMove())) {
            return true;
        }
        return false;
    }

    /**
     * pendingStates 259–261 map to mode 1–3, and all three layers use the mode-aware Sprite
     * constructor. Other states set only the front layer, except 228, which also replaces back and
     * shadow; otherwise those layers keep whatever they held before.
     */
    private void initSplit() {
        if (this.pendingState == 259 || this.pendingState == 260 || this.pendingState == 261) {
            if (this.pendingState == 259) {
                this.mode = 1;
            } else if (this.pendingState == 260) {
                this.mode = 2;
            } else if (this.pendingState == 261) {
                this.mode = 3;
            }
            this.backLayer = new Sprite(336, 74, 30, (byte) 3, mode);
            this.shadowLayer = new Sprite(78, 22, 28, (byte) 5, mode);
            this.frontLayer = new Sprite(7, 34, 64, (byte) 2, mode);
        } else {
            this.frontLayer = new Sprite(7, 34, 64, 2);
            if (this.pendingState == 228) {
                this.backLayer = new Sprite(336, 74, 30, 3);
                this.shadowLayer = new Sprite(78, 22, 28, 5);
            }
        }
        this.maxSteps = 30;
        GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY, 250, this.side, this.owner);
        this.limitY = this.victim.y;
    }

    /**
     * Maps pendingStates 262–264 to mode 1–3, with 0 for anything else. All four layers are built
     * with that mode.
     */
    private void initOrbit() {
        this.mode = 0;
        if (this.pendingState == 262) {
            this.mode = 1;
        } else if (this.pendingState == 263) {
            this.mode = 2;
        } else if (this.pendingState == 264) {
            this.mode = 3;
        }
        this.frontLayer = new Sprite(32, 45, 45, (byte) 5, this.mode);
        this.backLayer = new Sprite(78, 22, 28, (byte) 5, this.mode);
        this.shadowLayer = new Sprite(224, 22, 28, (byte) 5, this.mode);
        this.glowLayer = new Sprite(38, 50, 80, (byte) 3, this.mode);
        this.maxSteps = 30;
        this.scaleBase = 12;
        this.posY = this.target.y;
        GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY - this.target.height / 2, 1200, this.side, this.owner);
    }

    /**
     * Reads spawnList.get(0), so the list must be non-empty. When that entry resolves to a
     * character, the ring is centred on it; otherwise posX/posY stay as they are.
     */
    private void spawnRing() {
        Spawn spawn;
        Character character;
        if ((spawn = (Spawn) this.spawnList.get(0)) != null && (character = Character.findAt((int) spawn.x, spawn.y)) != null) {
            this.posX = character.x;
            this.posY = character.y;
        }
        for (int i = 0; i < this.angles.length; i++) {
            // The horizontal term is doubled, so the ring is twice as wide as it is tall. For
            // example, if cos yields 1024 and counter is 30, the effect lands 60 px right of
            // centre.
            GameScreen.spawnEffect((short) 166, 0, 2 * (RandomUtil.cos(angles[i]) * this.counter) / 1024 + this.posX, RandomUtil.sin(angles[i]) * this.counter / 1024 + this.posY, this.side, this.owner);
        }
    }

    private void initArmor() {
        this.frontLayer = new Sprite(37, 31, 74);
        this.shadowLayer = new Sprite(40, 63, 20);
        this.glowLayer = new Sprite(41, 40, 40);
        this.posY = this.target.y;
        GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY - this.target.height / 2, 1200, this.side, this.owner);
        // Frame sequence: four −1 entries, then 0, 1 and 2 for four steps each, a long run of 3,
        // and a step back down to 0.
        this.buffer = new int[]{-1, -1, -1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0};
        this.maxSteps = 30;
    }

    /**
     * Three anchor points. The first and third are lowered by the target's shadowOffset; the
     * middle one is fixed.
     */
    private void initTriad() {
        this.frontLayer = new Sprite(5, 80, 50);
        this.glowLayer = new Sprite(41, 40, 40);
        this.backLayer = new Sprite(43, 84, 110);
        this.offsets = new int[3][];
        this.offsets[0] = new int[2];
        this.offsets[1] = new int[2];
        this.offsets[2] = new int[2];
        this.offsets[0][0] = -40;
        this.offsets[0][1] = -35 + this.target.shadowOffset;
        this.offsets[1][0] = 20;
        this.offsets[1][1] = -67;
        this.offsets[2][0] = 47;
        this.offsets[2][1] = -50 + this.target.shadowOffset;
        this.maxSteps = 30;
        this.scaleBase = 10;
        this.posY = this.target.y;
        GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY - this.target.height / 2, 1200, this.side, this.owner);
    }

    private void initBlock() {
        this.frontLayer = new Sprite(58, 40, 27);
        this.backLayer = new Sprite(57, 42, 50, 32, 38);
        this.shadowLayer = new Sprite(61, 24, 30);
        // Only pendingState 232 adds the glow layer.
        if (this.pendingState == 232) {
            this.glowLayer = new Sprite(85, 34, 34, 28, 28);
        }
        this.maxSteps = 30;
        this.scaleBase = 12;
    }

    private void initGuardTwo() {
        this.frontLayer = new Sprite(64, 50, 45);
        this.backLayer = new Sprite(63, 71, 60, 50, 40);
        this.shadowLayer = new Sprite(65, 59, 65);
        this.glowLayer = new Sprite(61, 24, 30);
        // Only pendingState 234 adds the overlay layer.
        if (this.pendingState == 234) {
            this.overlayLayer = new Sprite(85, 34, 34, 28, 28);
        }
        this.maxSteps = 30;
        this.scaleBase = 26;
    }

    private void initVolley() {
        this.frontLayer = new Sprite(64, 50, 45);
        this.backLayer = new Sprite(63, 71, 60, 51, 43);
        this.shadowLayer = new Sprite(86, 32, 79);
        this.glowLayer = new Sprite(61, 24, 30);
        GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY, 100, this.side, this.owner);
        this.maxSteps = 20;
        this.scaleBase = 26;
    }

    /**
     * repeatCount is 5, or 6 when side is 2.
     */
    private void initSpray() {
        this.frontLayer = new Sprite(86, 32, 79);
        this.backLayer = new Sprite(87, 35, 35, 28, 28);
        GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY, 100, this.side, this.owner);
        this.repeatCount = 5;
        if (this.side == 2) {
            this.repeatCount = 6;
        }
        this.maxSteps = 20;
        this.scaleBase = 14;
    }

    /**
     * Changes only the step budget; sprites and position are left as they are.
     */
    private void resetState() {
        this.maxSteps = 6;
    }

    private void initDelay() {
        this.frontLayer = new Sprite(212, 33, 24);
        this.maxSteps = 24;
    }

    private void initSprint() {
        this.frontLayer = new Sprite(211, 35, 22);
        this.backLayer = new Sprite(32, 45, 45, 34, 34);
        this.shadowLayer = new Sprite(160, 9, 14);
        this.maxSteps = 20;
        this.scaleBase = 16;
    }

    private void initBlast() {
        this.frontLayer = new Sprite(211, 35, 22);
        GameScreen.spawnEffect((short) 30, 0, this.posX, this.posY, 300, this.side, this.owner);
        this.maxSteps = 20;
        this.scaleBase = 16;
    }

    /**
     * Moves 25 px forward and 7 px down, sets a fast ±48 horizontal speed, and records the shifted
     * x in savedX2.
     */
    private void initSideStrike() {
        this.frontLayer = new Sprite(20, 10, 10);
        if (this.side == 0) {
            this.posX -= 25;
            this.velocityX = -48;
        } else {
            this.posX += 25;
            this.velocityX = 48;
        }
        this.posY += 7;
        this.savedX2 = this.posX;
        this.maxSteps = 20;
    }

    private void initSidestep() {
        this.frontLayer = new Sprite(20, 10, 10);
        if (this.side == 0) {
            this.posX -= 5;
        } else {
            this.posX += 5;
        }
        this.posY += 7;
        this.maxSteps = 25;
        this.scaleBase = 14;
    }

    /**
     * The only routine here that sets stage and an upward velocityY (−3), with a 4-step run.
     */
    private void initBackstep() {
        this.frontLayer = new Sprite(209, 32, 46);
        if (this.side == 0) {
            this.posX -= 10;
        } else {
            this.posX += 10;
        }
        this.posY -= 5;
        this.stage = 2;
        this.velocityY = -3;
        this.maxSteps = 4;
    }

    /**
     * Snaps posY to target.y and limitY to victim.y. If the target has a script, it runs that
     * script with 1 before aiming at the limit point.
     */
    private void initLockOn() {
        this.phase = -1;
        this.frontLayer = new Sprite(208, 50, 57);
        this.backLayer = new Sprite(144, 37, 55);
        this.scaleBase = 14;
        this.posY = this.target.y;
        this.limitY = this.victim.y;
        if (this.target.script != null) {
            this.target.script.run((byte) 1);
        }
        configure(this.limitX - this.posX, this.limitY - this.posY, null);
    }

    /**
     * A random branch nudges limitX 6 px one way and records the branch in damage (0 for +6, 1 for
     * −6).
     */
    private void initDrift() {
        this.frontLayer = new Sprite(207, 14, 14);
        this.scaleBase = 14;
        if (this.side == 0) {
            this.posX -= 5;
        } else {
            this.posX += 5;
        }
        this.posY -= 20;
        if (RandomUtil.randomInt(2) == 0) {
            this.damage = 0;
            this.limitX += 6;
        } else {
            this.damage = 1;
            this.limitX -= 6;
        }
        // limitY is reset to the victim's mid-height only when targetGone(2) is false. The +14
        // below applies either way, so when the victim is gone it is added to the existing limitY.
        if (!targetGone(2)) {
            this.limitY = this.victim.y - this.victim.height / 2;
        }
        this.limitY += 14;
        configure(this.limitX - this.posX, this.limitY - this.posY, null);
    }
}
