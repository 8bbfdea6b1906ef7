/*
 * Configures one step of a battle effect sequence. Each private routine sets the inherited layer
 * frames (body, head, tail, shadow, glow), stepScale and speed, then nudges the position or a
 * velocity relative to side. Many routines also start a timed screen effect or add Particles and
 * Bullets to the effects list. Horizontal offsets are mirrored for one side, so every shift,
 * anchor and spawn point flips with facing. The routines share target, opponent, limitX/limitY and
 * the fields below, and they dereference target and opponent without checks, so those must be set
 * before any routine that reads them runs.
 */
package game4;

public final class BattleScene extends Effect {
    /**
     * Written by enterStanceWithSave (own position after its step) and by castBomb/castBombAlt
     * (the target's position at cast time).
     */
    private int savedX;
    private int savedY;
    /**
     * Rows of {dx, dy} pairs, rebuilt with 2, 3 or 5 rows by castSweep, initTriple and
     * castFiveBurst; each call replaces the whole array.
     */
    private int[][] offsets;
    /**
     * Read by many routines with no null check; isIdle(2) or isIdle(3) is the only guard shown.
     */
    private Character opponent;
    private ObjectList effects;
    /**
     * anchorX/anchorY take different meanings per routine: a signed relative offset (±15, ±25,
     * ±30), an absolute position (initTracking, jumpBack, castSpiral), or a position times 1000
     * (computeArc).
     */
    private int anchorX;
    private int anchorY;
    /**
     * Read by followTarget, which loops over every entry, so angles must be non-null before it
     * runs.
     */
    private int[] angles;
    private int radius;

    /**
     * Mode 227 uses its own body/head frames; every other mode shares the default pair.
     */
    private void initSpawns() {
        stepScale = 26;
        if (mode == 227) {
            bodyLayer = new Frame(317, 90, 50);
            headLayer = new Frame(334, 75, 42);
        } else {
            bodyLayer = new Frame(1, 80, 40);
            headLayer = new Frame(62, 48, 34);
        }
        // Repositions only when both target and opponent exist and are unlocked. Example:
        // opponent.posX 200, headingOffset 1, target.height 40 gives target.posX 152 and posY =
        // target.posY - 20, the target's vertical middle. When isIdle(3) is true, the particles
        // still spawn at the current position.
        if (!isIdle(3)) {
            target.posX = opponent.posX - (headingOffset * 48);
            target.posY = opponent.posY;
            posX = target.posX;
            posY = target.posY - (target.height / 2);
        }
        // Two particles start 15 units ahead along the heading and move forward along it;
        // direction is 0 only when MathUtil.random(3) returns 0.
        for (int i = 0; i < 2; i++) {
            Particle particle1;
            (particle1 = new Particle()).x = posX + (headingOffset * 15);
            particle1.y = posY;
            particle1.speedX = headingOffset * (5 + MathUtil.random(2));
            particle1.speedY = MathUtil.randomSigned(2);
            particle1.lifetime = 6 + MathUtil.random(3);
            particle1.direction = MathUtil.random(3) == 0 ? 0 : 1;
            effects.add(particle1);
        }
    }

    private void fireWave() {
        int x = 20;
        // The offset is mirrored for side 2; only the spawn point moves, posX itself is unchanged.
        if (side == 2) x = -20;
        screen.spawnTimed((short) 30, 0, this.posX + x, this.posY, 300, this.side, anchor);
        stepScale = 8;
    }

    /**
     * The 14-unit shift goes backward for any side other than 2 and forward for side 2, the same
     * convention as sideStep, slideSideways and prepareRetreat.
     */
    private void setupDash() {
        stepScale = 5;
        bodyLayer = new Frame(186, 19, 22);
        headLayer = new Frame(187, 20, 20);
        tailLayer = new Frame(120, 50, 25);
        speed = 14;
        int x = -14;
        if (side == 2) x = 14;
        posX += x;
    }

    /**
     * Only the anchor moves, 14 units to the side and 14 down; posX/posY stay where they are.
     */
    private void prepareRetreat() {
        bodyLayer = new Frame(125, 60, 44, 60, 44);
        headLayer = new Frame(126, 45, 45);
        tailLayer = new Frame(3, 30, 50);
        shadowLayer = new Frame(128, 16, 16);
        speed = 24;
        int x = -14;
        if (side == 2) x = 14;
        anchorX = posX + x;
        anchorY = posY + 14;
        stepScale = 49;
    }

    /**
     * Replaces only bodyLayer, so head, tail and shadow frames from an earlier step remain as they
     * were.
     */
    private void stepBack() {
        stepScale = 5;
        int x = -25;
        if (side == 2) x = 25;
        posX += x;
        bodyLayer = new Frame(124, 27, 22);
        speed = 10;
    }


    private void drop() {
        stepScale = 8;
        bodyLayer = new Frame(120, 50, 25);
        int x = -25;
        if (this.side == 2) x = 25;
        posX += x;
        posY += 10;
    }

    /**
     * Hides the target; castFiveBurst, setupSlam and targetNearest set invisible back to false.
     */
    private void initFollow() {
        bodyLayer = new Frame(45, 80, 25);
        headLayer = new Frame(8, 40, 47, 40, 47);
        stepScale = 18;
        target.invisible = true;
        // limitY comes from the opponent, while posY snaps to the target's own posY.
        limitY = opponent.posY;
        posY = target.posY;
    }


    private void sideStep() {
        stepScale = 5;
        bodyLayer = new Frame(131, 20, 10);
        headLayer = new Frame(27, 12, 12);
        tailLayer = new Frame(120, 50, 25);
        speed = 14;
        int x = -14;
        if (this.side == 2) x = 14;
        posX += x;
    }

    /**
     * anchorX is a signed offset, so the velocity aims the offset point, not posX, at limitX.
     * Example: limitX 100, posX 40, side 0 gives anchorX -15 and velX (100 - 25) / 5 = 15.
     */
    private void aimTowardGoal() {
        this.bodyLayer = new Frame(120, 50, 25);
        stepScale = 27;
        this.anchorX = -15;
        if (this.side == 2) this.anchorX = 15;
        this.velX = (this.limitX - (this.posX + this.anchorX)) / 5;
    }

    private void setSpeedToGoal() {
        this.bodyLayer = new Frame(130, 48, 39);
        this.stepScale = 12;
        // Integer division truncates toward zero: a gap of 60 gives 12, but a gap of 4 gives 0, so
        // no horizontal motion.
        this.velX = (this.limitX - this.posX) / 5;
    }

    private void slideSideways() {
        stepScale = 10;
        bodyLayer = new Frame(120, 50, 25);
        int x = -14;
        if (side == 2) x = 14;
        posX += x;
    }

    private void setupCharge() {
        bodyLayer = new Frame(129, 40, 80);
        headLayer = new Frame(76, 32, 70);
        limitY = opponent.posY;
        stepScale = 15;
    }

    private void castBeam() {
        stepScale = 32;
        bodyLayer = new Frame(144, 37, 55);
        anchorX = -30;
        if (side == 2) anchorX = 30;
        // posY is raised before spawning, so the effect starts at the raised point.
        posY -= 5;
        screen.spawnTimed((short) 30, 0, posX, posY, 300, side, anchor);
    }

    private void castWave() {
        speed = 14;
        bodyLayer = new Frame(20, 10, 10);
        stepScale = 40;
        posY -= 5;
        int x = 10;
        if (side == 2) x = -10;
        // The shift happens before the spawn, so the effect starts at the moved position;
        // stepAndWait does the same moves without spawning.
        posX += x;
        screen.spawnTimed((short) 30, 0, posX, posY, 300, side, anchor);
    }

    private void stepAndWait() {
        speed = 14;
        bodyLayer = new Frame(20, 10, 10);
        stepScale = 20;
        posY -= 5;
        int x = 10;
        if (side == 2) x = -10;
        posX += x;
    }


    /**
     * Frame 81 is the default; modes 150–153 replace it. phase is set only for 151, 152 and 153
     * (0, 1, 2), so mode 150 and all others keep the previous phase.
     */
    private void castRing() {
        speed = 14;
        this.bodyLayer = new Frame(81, 24, 24);
        if (mode == 150) {
            this.bodyLayer = new Frame(83, 14, 14);
        } else if (mode == 151) {
            this.bodyLayer = new Frame(80, 30, 15);
            this.phase = 0;
        } else if (mode == 152) {
            this.bodyLayer = new Frame(80, 30, 15);
            this.phase = 1;
        } else if (mode == 153) {
            this.bodyLayer = new Frame(80, 30, 15);
            this.phase = 2;
        }
        this.stepScale = 24;
        this.posY -= 10;
        int x = 10;
        if (this.side == 2) x = -10;
        // Only mode 113 spawns here, with 600, and keeps stepScale 24 and speed 14; every other
        // mode switches to 8 and 16 instead.
        if (mode == 113) {
            this.screen.spawnTimed((short) 30, 0, this.posX, this.posY, 600, this.side, anchor);
        } else {
            this.stepScale = 8;
            this.speed = 16;
        }
        // x is applied after the spawn, so the mode 113 effect uses the unshifted posX but the
        // raised posY.
        this.posX += x;
    }

    private void castSweep() {
        stepScale = 30;
        bodyLayer = new Frame(137, 75, 65);
        offsets = new int[2][];

        offsets[0] = new int[2];
        offsets[1] = new int[2];
        offsets[0][0] = 0;
        offsets[0][1] = -37;
        offsets[1][0] = -28;
        offsets[1][1] = -28;
        int i = 25;
        // Side 2 mirrors only row 1; row 0 has dx 0, so it needs no flip. The spawn point is
        // mirrored separately through i.
        if (side == 2) {
            offsets[1][0] = 28;
            i = -25;
        }
        screen.spawnTimed((short) 30, 0, posX + i, posY, 300, side, anchor);
    }

    private void enterStance() {
        bodyLayer = new Frame(134, 30, 42);
        headLayer = new Frame(135, 20, 20);
        speed = 12;
        int x = 10;
        anchorX = 15;
        spanX = -10;
        // This routine keys on side 0, so every other side value takes the +10 / anchorX 15 /
        // spanX -10 branch.
        if (side == 0) {
            x = -10;
            anchorX = -15;
            spanX = 10;
        }
        posX += x;
        posY -= 5;
        stepScale = 22;
    }

    private void enterStanceWithSave() {
        bodyLayer = new Frame(134, 30, 42);
        headLayer = new Frame(136, 16, 12);
        tailLayer = new Frame(131, 20, 10);
        speed = 8;
        int x = 10;
        anchorX = 15;
        spanX = -10;
        if (side == 0) {
            x = -10;
            anchorX = -15;
            spanX = 10;
        }
        posX += x;
        posY -= 5;
        stepScale = 22;
        // The saved point is the position after the shift. Example: posX 100 on side 0 stores 90.
        savedX = posX;
        savedY = posY;
    }

    private void spawnFlankPair() {
        // The target is hidden through shown, a different field from invisible.
        target.shown = false;
        stepScale = 30;
        bodyLayer = new Frame(133, 36, 44);
        int i = 3;
        velX = -8;
        // The two particles sit 15 units either side with opposite 3-unit vertical offsets. On
        // side 0 the left one is 3 below and the right one 3 above; side 2 swaps them and reverses
        // velX.
        if (side == 2) {
            i = -3;
            velX = 8;
        }
        Particle particle1;
        (particle1 = new Particle(posX - 15, posY + i)).variant = 0;
        particle1.direction = 4;
        effects.add(particle1);
        (particle1 = new Particle(posX + 15, posY - i)).variant = 1;
        particle1.direction = 4;
        effects.add(particle1);
    }

    private void advanceSideways() {
        bodyLayer = new Frame(132, 60, 35);
        int x = 25, y = 10;
        if (side == 0) x = -25;
        // Modes 65 and 70 replace the frame, widen the step to 28 horizontally and 13 down, and
        // set gainX -1. Mode 70 also gets a faster speed and a head frame. x is recomputed, so the
        // side 0 test is repeated inside.
        if (mode == 65 || mode == 70) {
            bodyLayer = new Frame(215, 60, 35);
            if (mode == 70) {
                speed = 16;
                headLayer = new Frame(216, 18, 18);
            }
            x = 28;
            if (side == 0) x = -28;
            y = 13;
            gainX = -1;
        }
        stepScale = 6;
        posX += x;
        posY += y;
    }


    private void spawnSidePair() {
        stepScale = 34;
        speed = 12;
        bodyLayer = new Frame(78, 22, 28);
        headLayer = new Frame(20, 10, 10);
        Particle particle1;
        (particle1 = new Particle(posX - 18, posY - 10)).variant = MathUtil.random(3);
        effects.add(particle1);
        (particle1 = new Particle(posX + 18, posY - 10)).variant = MathUtil.random(3);
        effects.add(particle1);
    }

    private void fireAndShift() {
        stepScale = 10;
        int i = 15;
        if (side == 0) i = -15;
        // The spawn goes opposite to the move. Example: side 0 gives i -15, so the effect appears
        // at posX + 15 and the body moves to posX - 15, 30 units apart.
        screen.spawnTimed((short) 30, 0, posX - i, posY, 300, side, anchor);
        posX += i;
    }


    private void initTracking() {
        bodyLayer = new Frame(45, 80, 25);
        headLayer = new Frame(8, 40, 47, 40, 47);
        stepScale = 38;
        // The anchor records the position after posY snaps to the target.
        posY = target.posY;
        anchorX = posX;
        anchorY = posY;
    }


    private void castFiveBurst() {
        // body, head and tail frames
        bodyLayer = new Frame(148, 104, 85);
        headLayer = new Frame(149, 73, 73);
        tailLayer = new Frame(150, 66, 70, 42, 45);
        // Makes the target visible again after initFollow hid it.
        target.invisible = false;
        // Define offsets array for each positions
        offsets = new int[5][];

        offsets[0] = new int[2];
        offsets[1] = new int[2];
        offsets[2] = new int[2];
        offsets[3] = new int[2];
        offsets[4] = new int[2];
        offsets[0][0] = -15;
        offsets[0][1] = -30;
        offsets[1][0] = -30;
        offsets[1][1] = 10;
        offsets[2][0] = 38;
        offsets[2][1] = -30;
        offsets[3][0] = -30;
        offsets[3][1] = -20;
        offsets[4][0] = -20;
        offsets[4][1] = 20;
        // Unlike castSweep, side 2 mirrors the dx of every row.
        if (side == 2) {
            for (int i = 0; i < offsets.length; i++) {
                offsets[i][0] = -offsets[i][0];
            }
        }
        // Only row 2 places the spawn, 38 ahead and 30 above. Example: side 2 with posX 100 spawns
        // at x 62.
        screen.spawnTimed((short) 30, 0, this.posX + offsets[2][0], this.posY + offsets[2][1], 350, this.side, anchor);
        this.stepScale = 20;
    }

    private void setupSlam() {
        bodyLayer = new Frame(146, 96, 24);
        headLayer = new Frame(147, 48, 12);
        tailLayer = new Frame(256, 80, 40);
        target.invisible = false;
        stepScale = 40;
        speed = 30;
    }

    private void targetNearest() {
        bodyLayer = new Frame(145, 80, 80, 60, 60);
        stepScale = 12;
        target.invisible = false;
        // With more than one entry, one particle is placed at each resolved character's vertical
        // middle and faces away from this effect's position (2 when the particle is to the right,
        // else 0). Null cells and ids that findById cannot resolve are skipped.
        if (targetList.count() > 1) {
            Cell cell;
            for (int i = 0; i < targetList.count(); i++) {
                if ((cell = (Cell) targetList.get(i)) != null) {
                    Character player1;
                    if ((player1 = Character.findById((int) cell.id, cell.type)) != null) {
                        Particle particle1;
                        (particle1 = new Particle(player1.posX, player1.posY - (player1.height / 2))).direction = posX < particle1.x ? 2 : 0;
                        effects.add(particle1);
                    }
                }
            }
            // Returning here skips the shift below, so with several targets the position stays
            // put; the 15-unit step and 10-unit rise apply only with zero or one entry.
            return;
        }
        int i = -15;
        if (side == 2) i = 15;
        posX += i;
        posY -= 10;
    }

    private void castAimedBeam() {
        bodyLayer = new Frame(144, 37, 55);
        stepScale = 30;
        anchorX = -25;
        anchorY = -25;
        // Only anchorX is mirrored; anchorY stays -25 on both sides. Example: limitX 200, posX
        // 100, side 2 gives velX (200 - 125) / 5 = 15.
        if (side == 2) anchorX = 25;
        velX = (this.limitX - (posX + anchorX)) / 5;
        screen.spawnTimed((short) 30, 0, posX, posY, 300, side, anchor);
    }

    private void scatterShots() {
        stepScale = 40;
        bodyLayer = new Frame(179, 54, 25);
        // Five particles start at or above y 0, by MathUtil.random(30), each falling with its own
        // random speed; x keeps the Particle default.
        for (int i = 0; i < 5; i++) {
            Particle particle1 = new Particle();
            particle1.y = -MathUtil.random(30);
            particle1.speedY = MathUtil.randomRange(3, 8);
            particle1.variant = MathUtil.random(3);
            effects.add(particle1);
        }
    }

    private void computeArc() {
        spanX = 4;
        spanY = 6;
        int i = 0;
        // Accumulates -(spanX × (1 + 2 + … + spanY)); with spanX 4 and spanY 6 this is -4 × 21 =
        // -84.
        for (int step = 1; step <= spanY; step++) i -= step * spanX;
        this.bodyLayer = new Frame(83, 14, 14);
        this.headLayer = new Frame(51, 9, 9);
        this.tailLayer = new Frame(52, 5, 5);
        this.posX = target.posX;
        this.posY = target.posY - (target.height / 2);
        // anchorX holds posX times 1000, the same scale as deltaX below, so sub-unit horizontal
        // steps survive integer math.
        this.anchorX = this.posX * 1000;
        this.anchorY = this.posY;
        // extend the flight time until the arc reaches the goal height
        int remaining = i - (limitY - posY);
        int count = spanY - 1;
        if (remaining < 0) {
            for (int k2 = 1; k2 < 60; k2++) {
                if ((remaining += k2 * spanX) >= 0) {
                    count += k2;
                    break;
                }
            }
        }
        this.deltaY = -(spanX * spanY);
        // count is at least 5, so the division cannot be by zero. Example: limitX 300, posX 100,
        // count 10 gives deltaX 20000, that is 20 units per step at the ×1000 scale.
        this.deltaX = ((limitX - this.posX) * 1000) / count;
        this.stepScale = count;
    }

    private void castSpiral() {
        bodyLayer = new Frame(165, 27, 50);
        headLayer = new Frame(167, 78, 22);
        tailLayer = new Frame(166, 50, 60);
        stepScale = 36;
        speed = 12;
        // The spawn and the anchorX values use posX before the 15-unit shift. anchorX is 15 ahead
        // on the default side, or 63 behind on side 2, and anchorY sits 22 above the target's
        // posY.
        this.screen.spawnTimed((short) 30, 0, posX, posY, 500, side, anchor);
        int i = -15, i2 = (posX + 15);
        this.anchorX = i2;
        this.anchorY = target.posY - 22;
        if (side == 2) {
            i = 15;
            i2 = posX - 63;
            this.anchorX = i2;
        }
        posX += i;
        posY -= 5;
    }

    private void castPulse() {
        bodyLayer = new Frame(165, 27, 50);
        stepScale = 30;
        screen.spawnTimed((short) 30, 0, posX, posY, 400, side, anchor);
        int x = -15;
        if (side == 2) x = 15;
        posX += x;
        posY -= 5;
    }

    private void lungeAtTarget() {
        bodyLayer = new Frame(188, 9, 16);
        speed = 12;
        // Mixes the target's posY with the opponent's height.
        posY = target.posY - (opponent.height / 2);
        if (side == 0) {
            posX -= 15;
        } else {
            posX += 15;
        }
        // The distances passed are measured after the shift, from the new position to
        // limitX/limitY.
        fitToBounds(limitX - posX, limitY - posY, null);
    }

    private void castSummon() {
        {
            speed = 12;
            stepScale = 34;
            // Spawns for every mode, 25 units along the heading and 5 above, before the
            // mode-specific frames are chosen.
            screen.spawnTimed((short) 30, 0, posX + (headingOffset * 25), posY - 5, 400, side, anchor);
            bodyLayer = new Frame(185, 55, 25);
            // Modes 193, 225 and 302 share the four-entry samples sequence; every other mode gets
            // the two-entry one. tailLayer is set after the branch for all modes.
            if (mode == 193) {
                headLayer = new Frame(285, 111, 90);
                samples = new int[]{0, 1, 2, 1};
            } else if (mode == 225) {
                stepScale = 40;
                bodyLayer = new Frame(333, 55, 25);
                headLayer = new Frame(332, 111, 90);
                samples = new int[]{0, 1, 2, 1};
            } else if (mode == 302) {
                bodyLayer = new Frame(ImageLoader.load("/eff/g185_a.png"), 2);
                headLayer = new Frame(ImageLoader.load("/eff/phoenix.png"), 3);
                samples = new int[]{0, 1, 2, 1};

                shadowLayer = new Frame(ImageLoader.load("/eff/sogeking.png"), 3);
                // The bullet runs from the current position to a point 50 units against the
                // heading; x6 equals -50 × headingOffset, the horizontal span passed with it.
                int x2 = posX - (50 * headingOffset);
                int x6 = x2 - posX;
                effects.add(setBounds(x6, 0, new Bullet(), posX, posY, x2, posY));
            } else {
                headLayer = new Frame(184, 111, 70, 79, 50);
                samples = new int[]{0, 1};
            }
            tailLayer = new Frame(251, 52, 21);
        }
    }

    private void castBomb() {
        bodyLayer = new Frame(53, 9, 9);
        headLayer = new Frame(183, 20, 54);
        speed = 24;
        stepScale = 25;
        posY -= 6;
        if (side == 0) {
            posX -= 30;
        } else {
            posX += 30;
        }
        Bullet bullet1;
        (bullet1 = fitToBounds(limitX - posX, limitY - posY, new Bullet())).type = 1;
        screen.spawn((short) 1, 0, posX, posY, side, anchor);
        effects.add(bullet1);
        savedX = target.posX;
        savedY = target.posY;
    }

    private void castBombAlt() {
        bodyLayer = new Frame(53, 9, 9);
        headLayer = new Frame(183, 20, 54);
        speed = 24;
        // Identical to castBomb except for this shorter stepScale.
        stepScale = 16;
        posY -= 6;
        if (side == 0) {
            posX -= 30;
        } else {
            posX += 30;
        }
        Bullet bullet1;
        (bullet1 = fitToBounds(limitX - posX, limitY - posY, new Bullet())).type = 1;
        screen.spawn((short) 1, 0, posX, posY, side, anchor);
        effects.add(bullet1);
        savedX = target.posX;
        savedY = target.posY;
    }

    private void settleOnPlayer() {
        posY = target.posY;
        bodyLayer = new Frame(183, 20, 54);
        stepScale = 44;
        // The spawn goes to the target's vertical middle, while posY is set to the target's base
        // posY.
        screen.spawnTimed((short) 30, 0, posX, posY - (target.height / 2), 300, side, anchor);
    }

    private void trackPlayer() {
        posY = target.posY;
        bodyLayer = new Frame(183, 20, 54);
        stepScale = 24;
    }

    private void setupStrike() {
        bodyLayer = new Frame(183, 20, 54);
        // Mode 177 swaps only the body frame; the rest matches the default.
        if (mode == 177) bodyLayer = new Frame(265, 20, 54);
        stepScale = 50;
        screen.spawnTimed((short) 30, 0, posX, posY, 300, side, anchor);
    }

    private void prepareStrike() {
        bodyLayer = new Frame(183, 20, 54);
        stepScale = 16;
    }

    // true when the unit(s) checked for n (1: target, 2: opponent, 3: both) are missing or locked
    private boolean isIdle(int n) {
        // Any n other than 1, 2 or 3 falls through to false and reads as not idle. n 1 checks only
        // the target and n 2 only the opponent.
        if (n == 1) {
            if (target == null || target.isInputLocked()) {
                return true;
            }
        } else {
            if (n == 2) {
                if (opponent == null || opponent.isInputLocked()) {
                    return true;
                }
                return false;
            }
            if (n == 3 && (target == null || target.isInputLocked() || opponent == null || opponent.isInputLocked())) {
                return true;
            }
        }
        return false;
    }

    private void castFan() {
        // Modes 259–261 map to spinDir 1–3 and use the constructor taking a byte and spinDir.
        // Otherwise the plain body frame is used, and only mode 228 replaces head and tail; other
        // modes keep earlier head and tail frames.
        if (mode == 259 || mode == 260 || mode == 261) {
            if (mode == 259) {
                this.spinDir = 1;
            } else if (mode == 260) {
                this.spinDir = 2;
            } else if (mode == 261) {
                this.spinDir = 3;
            }
            this.headLayer = new Frame(336, 74, 30, (byte) 3, spinDir);
            this.tailLayer = new Frame(78, 22, 28, (byte) 5, spinDir);
            this.bodyLayer = new Frame(7, 34, 64, (byte) 2, spinDir);
        } else {
            this.bodyLayer = new Frame(7, 34, 64, 2);
            if (mode == 228) {
                this.headLayer = new Frame(336, 74, 30, 3);
                this.tailLayer = new Frame(78, 22, 28, 5);
            }
        }
        this.stepScale = 30;
        this.screen.spawnTimed((short) 30, 0, this.posX, this.posY, 250, this.side, anchor);
        // Requires a non-null opponent and runs after the spawn.
        this.limitY = this.opponent.posY;
    }

    private void castOrbit() {
        // spinDir resets to 0 for any mode outside 262–264, so an earlier value never carries over
        // here.
        spinDir = 0;
        if (mode == 262) {
            spinDir = 1;
        } else if (mode == 263) {
            spinDir = 2;
        } else if (mode == 264) {
            spinDir = 3;
        }
        bodyLayer = new Frame(32, 45, 45, (byte) 5, spinDir);
        headLayer = new Frame(78, 22, 28, (byte) 5, spinDir);
        tailLayer = new Frame(224, 22, 28, (byte) 5, spinDir);
        shadowLayer = new Frame(38, 50, 80, (byte) 3, spinDir);
        stepScale = 30;
        speed = 12;
        posY = target.posY;
        screen.spawnTimed((short) 30, 0, posX, posY - (target.height / 2), 1200, side, anchor);
    }

    private void followTarget() {
        Cell cell;
        Character player1;
        // Follows only the first entry of targetList; if that cell is null or unresolved, the
        // previous position is kept.
        if ((cell = (Cell) targetList.get(0)) != null) {
            if ((player1 = Character.findById((int) cell.id, cell.type)) != null) {
                posX = player1.posX;
                posY = player1.posY;
            }
        }
        // place an effect on each angle of an ellipse around the position
        for (int i = 0; i < angles.length; i++) {
            // The horizontal term is doubled before dividing by 1024, so the ring is twice as wide
            // as it is tall. Example: if cos returned 1024 with radius 20, the point sits 40 to
            // the right; an equal sin value would place it 20 off vertically.
            screen.spawn((short) 166, 0, 2 * (MathUtil.cos(angles[i]) * radius) / 1024 + posX, MathUtil.sin(angles[i]) * radius / 1024 + posY, side, anchor);
        }
    }

    private void initPattern() {
        this.bodyLayer = new Frame(37, 31, 74);
        this.tailLayer = new Frame(40, 63, 20);
        this.shadowLayer = new Frame(41, 40, 40);

        this.posY = this.target.posY;
        this.screen.spawnTimed((short) 30, 0, posX, posY - (target.height / 2), 1200, this.side, anchor);
        // The sequence starts at -1, steps up through 0, 1 and 2 to a long hold at 3, then steps
        // back down to 0.
        samples = new int[]{
                -1, -1, -1, -1,
                0, 0, 0, 0,
                1, 1, 1, 1,
                2, 2, 2, 2,
                3, 3, 3, 3,
                3, 3, 3, 3,
                3, 3, 3, 3,
                3, 3, 3,
                2, 2, 2, 2,
                1, 1, 1,
                0, 0, 0
        };
        this.stepScale = 30;
    }

    private void initTriple() {
        bodyLayer = new Frame(5, 80, 50);
        shadowLayer = new Frame(41, 40, 40);
        headLayer = new Frame(43, 84, 110);
        offsets = new int[3][];
        offsets[0] = new int[2];
        offsets[1] = new int[2];
        offsets[2] = new int[2];
        offsets[0][0] = -40;
        // Rows 0 and 2 shift with the target's offsetY, while row 1 is fixed at -67. No row is
        // mirrored by side here.
        offsets[0][1] = -35 + target.offsetY;
        offsets[1][0] = 20;
        offsets[1][1] = -67;
        offsets[2][0] = 47;
        offsets[2][1] = -50 + target.offsetY;
        this.stepScale = 30;
        this.speed = 10;
        this.posY = target.posY;
        this.screen.spawnTimed((short) 30, 0, posX, posY - (target.height / 2), 1200, this.side, anchor);
    }

    private void setupFrontGuard() {
        bodyLayer = new Frame(58, 40, 27);
        headLayer = new Frame(57, 42, 50, 32, 38);
        tailLayer = new Frame(61, 24, 30);
        // Only mode 232 adds the shadow frame; other modes keep whatever shadowLayer already held.
        if (mode == 232) {
            shadowLayer = new Frame(85, 34, 34, 28, 28);
        }
        stepScale = 30;
        speed = 12;
    }

    private void setupBackGuard() {
        bodyLayer = new Frame(64, 50, 45);
        headLayer = new Frame(63, 71, 60, 50, 40);
        tailLayer = new Frame(65, 59, 65);
        shadowLayer = new Frame(61, 24, 30);
        // Only mode 234 sets glowLayer here.
        if (mode == 234) {
            glowLayer = new Frame(85, 34, 34, 28, 28);
        }
        stepScale = 30;
        speed = 26;
    }

    private void castDoubleRing() {
        bodyLayer = new Frame(64, 50, 45);
        headLayer = new Frame(63, 71, 60, 51, 43);
        tailLayer = new Frame(86, 32, 79);
        shadowLayer = new Frame(61, 24, 30);
        screen.spawnTimed((short) 30, 0, posX, posY, 100, side, anchor);
        stepScale = 20;
        speed = 26;
    }


    private void setupShield() {
        bodyLayer = new Frame(86, 32, 79);
        headLayer = new Frame(87, 35, 35, 28, 28);
        screen.spawnTimed((short) 30, 0, posX, posY, 100, side, anchor);
        phase = 5;
        // phase encodes side: 6 for side 2, 5 otherwise.
        if (side == 2) phase = 6;
        stepScale = 20;
        speed = 14;
    }

    private void idleState() {
        stepScale = 6;
    }

    private void setupWait() {
        this.bodyLayer = new Frame(212, 33, 24);
        stepScale = 24;
    }

    private void setupLunge() {
        this.bodyLayer = new Frame(211, 35, 22);
        headLayer = new Frame(32, 45, 45, 34, 34);
        this.tailLayer = new Frame(160, 9, 14);
        this.stepScale = 20;
        this.speed = 16;
    }

    private void setupRush() {
        this.bodyLayer = new Frame(211, 35, 22);
        this.screen.spawnTimed((short) 30, 0, this.posX, this.posY, 300, this.side, anchor);
        this.stepScale = 20;
        this.speed = 16;
    }

    private void jumpBack() {
        bodyLayer = new Frame(20, 10, 10);
        // Keys on side 0: the body steps 25 back and gets velX -48, or the mirror of both. anchorX
        // records the shifted x.
        if (side == 0) {
            posX -= 25;
            velX = -48;
        } else {
            posX += 25;
            velX = 48;
        }
        posY += 7;
        anchorX = posX;
        stepScale = 20;
    }

    private void hop() {
        bodyLayer = new Frame(20, 10, 10);
        if (side == 0) posX -= 5;
        else posX += 5;
        posY += 7;
        stepScale = 25;
        speed = 14;
    }

    private void setupRetreatShot() {
        this.bodyLayer = new Frame(209, 32, 46);
        // Keys on side 0; any other side shifts +10. A negative velY with frameStep 2 starts the
        // shot upward.
        if (side == 0) this.posX -= 10;
        else this.posX += 10;
        this.posY -= 5;
        this.frameStep = 2;
        this.velY = -3;
        this.stepScale = 4;
    }

    private void setupHeavyStrike() {
        this.gainX = -1;
        this.bodyLayer = new Frame(208, 50, 57);
        this.headLayer = new Frame(144, 37, 55);
        this.speed = 14;
        this.posY = this.target.posY;
        this.limitY = this.opponent.posY;
        // The target's active action, when present, is put into state 1 before positioning.
        if (this.target.activeAction != null) {
            this.target.activeAction.setState((byte) 1);
        }
        // The distance is taken after posY snaps to the target and limitY to the opponent.
        fitToBounds(this.limitX - this.posX, this.limitY - this.posY, null);
    }
}
