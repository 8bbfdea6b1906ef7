package game11;

/**
 * Per-type setup for a battle effect. Each init method fills the sprites, duration and start
 * position for one attack style; sides 0 and 2 mirror the horizontal offsets, so most offsets flip
 * sign with side.
 */
public final class BattleAnimation extends EffectBase {
    private int swayDirection;
    private int savedX;
    private int savedY;
    private int[][] offsets;
    private Fighter target;
    private Effects effects;
    private int dispatchAnchorX;
    private int dispatchAnchorY;
    private int[] angles;
    private int radius;

    /**
     * Moves the player to 48 pixels on the near side of the target and anchors the effect at
     * mid-height of the player. Type 227 uses a larger pair of sprite sheets than every other
     * type.
     */
    private void initBehindTargetStrike() {
        duration = 26;
        if (typeId == 227) {
            primarySprite = new SpriteSheet(317, 90, 50);
            secondarySprite = new SpriteSheet(334, 75, 42);
        } else {
            primarySprite = new SpriteSheet(1, 80, 40);
            secondarySprite = new SpriteSheet(62, 48, 34);
        }
        // Place the player just in front of the target
        if (!actorsMissing(3)) {
            player.posX = target.posX - facing * 48;
            player.posY = target.posY;
            posX = player.posX;
            posY = player.posY - player.height / 2;
        }
        for (int i = 0; i < 2; i++) {
            Particle dust = new Particle();
            dust.x = posX + facing * 15;
            dust.y = posY;
            // Horizontal speed is 5 or 6 in the facing direction; vertical speed comes from
            // Rand.nextSigned(2).
            dust.velX = facing * (5 + Rand.nextInt(2));
            dust.velY = Rand.nextSigned(2);
            dust.life = 6 + Rand.nextInt(3);
            // About one dust particle in three gets kind 0, the rest kind 1.
            dust.kind = Rand.nextInt(3) == 0 ? 0 : 1;
            effects.add(dust);
        }
    }

    private void initFlashStrike() {
        // The flash spawns 20 pixels ahead of the attacker: +20 unless side is 2, where it is -20.
        int i = 20;
        if (side == 2) {
            i = -20;
        }
        GameScreen.spawnEffectA((short) 30, 0, posX + i, posY, 300, side, player2);
        duration = 8;
    }

    private void initFistStrike() {
        duration = 5;
        primarySprite = new SpriteSheet(186, 19, 22);
        secondarySprite = new SpriteSheet(187, 20, 20);
        tertiarySprite = new SpriteSheet(120, 50, 25);
        frameInterval = 14;
        // Shifts the effect 14 pixels toward side 0's left, or right for side 2.
        int i = -14;
        if (side == 2) {
            i = 14;
        }
        posX += i;
    }

    private void initSwordSlash() {
        primarySprite = new SpriteSheet(125, 60, 44, 60, 44);
        secondarySprite = new SpriteSheet(126, 45, 45);
        tertiarySprite = new SpriteSheet(3, 30, 50);
        quaternarySprite = new SpriteSheet(128, 16, 16);
        frameInterval = 24;
        int i = -14;
        if (side == 2) {
            i = 14;
        }
        // The anchor is absolute here (posX plus offset); in other methods dispatchAnchorX holds a
        // relative offset instead.
        dispatchAnchorX = posX + i;
        dispatchAnchorY = posY + 14;
        duration = 49;
    }

    private void initQuickJab() {
        duration = 5;
        int i = -25;
        if (side == 2) {
            i = 25;
        }
        posX += i;
        primarySprite = new SpriteSheet(124, 27, 22);
        frameInterval = 10;
    }

    private void initLowKick() {
        duration = 8;
        primarySprite = new SpriteSheet(120, 50, 25);
        int i = -25;
        if (side == 2) {
            i = 25;
        }
        posX += i;
        posY += 10;
    }

    private void initDropOnTarget() {
        primarySprite = new SpriteSheet(45, 80, 25);
        secondarySprite = new SpriteSheet(8, 40, 47, 40, 47);
        duration = 18;
        player.visible = true;
        destY = target.posY;
        posY = player.posY;
    }

    private void initSparkStrike() {
        duration = 5;
        primarySprite = new SpriteSheet(131, 20, 10);
        secondarySprite = new SpriteSheet(27, 12, 12);
        tertiarySprite = new SpriteSheet(120, 50, 25);
        frameInterval = 14;
        int i = -14;
        if (side == 2) {
            i = 14;
        }
        posX += i;
    }

    private void initProjectileThrow() {
        primarySprite = new SpriteSheet(120, 50, 25);
        duration = 27;
        // Here dispatchAnchorX is a relative offset from posX, not an absolute position.
        dispatchAnchorX = -15;
        if (side == 2) {
            dispatchAnchorX = 15;
        }
        // Speed covers the gap from the launch point to destX in five steps, with integer
        // division. Example: destX 100, posX 20, anchor -15 gives (100 - 5) / 5 = 19.
        speedX = (destX - (posX + dispatchAnchorX)) / 5;
    }

    private void initStraightShot() {
        primarySprite = new SpriteSheet(130, 48, 39);
        duration = 12;
        // Five steps to close the gap, truncated toward zero; any remainder of the distance is not
        // covered by speed.
        speedX = (destX - posX) / 5;
    }

    private void initShortHit() {
        duration = 10;
        primarySprite = new SpriteSheet(120, 50, 25);
        int i = -14;
        if (side == 2) {
            i = 14;
        }
        posX += i;
    }

    private void initPillarStrike() {
        primarySprite = new SpriteSheet(129, 40, 80);
        secondarySprite = new SpriteSheet(76, 32, 70);
        destY = target.posY;
        duration = 15;
    }

    private void initSpinningBlade() {
        duration = 32;
        primarySprite = new SpriteSheet(144, 37, 55);
        dispatchAnchorX = -30;
        if (side == 2) {
            dispatchAnchorX = 30;
        }
        posY -= 5;
        GameScreen.spawnEffectA((short) 30, 0, posX, posY, 300, side, player2);
    }

    private void initLongBulletFlash() {
        frameInterval = 14;
        primarySprite = new SpriteSheet(20, 10, 10);
        duration = 40;
        posY -= 5;
        int i = 10;
        if (side == 2) {
            i = -10;
        }
        posX += i;
        GameScreen.spawnEffectA((short) 30, 0, posX, posY, 300, side, player2);
    }

    private void initBullet() {
        frameInterval = 14;
        primarySprite = new SpriteSheet(20, 10, 10);
        duration = 20;
        posY -= 5;
        int i = 10;
        if (side == 2) {
            i = -10;
        }
        posX += i;
    }

    private void initSlingShot() {
        frameInterval = 14;
        primarySprite = new SpriteSheet(81, 24, 24);
        // Types 150 to 153 replace the default sheet; 151 to 153 share one sheet and pick a
        // variant.
        if (typeId == 150) {
            primarySprite = new SpriteSheet(83, 14, 14);
        } else if (typeId == 151) {
            primarySprite = new SpriteSheet(80, 30, 15);
            variant = 0;
        } else if (typeId == 152) {
            primarySprite = new SpriteSheet(80, 30, 15);
            variant = 1;
        } else if (typeId == 153) {
            primarySprite = new SpriteSheet(80, 30, 15);
            variant = 2;
        }
        duration = 24;
        posY -= 10;
        int i = 10;
        if (side == 2) {
            i = -10;
        }
        // Only type 113 keeps the 24-tick duration and spawns a flash. Every other type is cut to
        // 8 ticks with a slower frame interval.
        if (typeId == 113) {
            GameScreen.spawnEffectA((short) 30, 0, posX, posY, 600, side, player2);
        } else {
            duration = 8;
            frameInterval = 16;
        }
        posX += i;
    }

    private void initTwinHitOffsets() {
        duration = 30;
        primarySprite = new SpriteSheet(137, 75, 65);
        // Two fixed hit points relative to posX and posY; only the second one's x flips for side
        // 2.
        offsets = new int[2][];
        offsets[0] = new int[2];
        offsets[1] = new int[2];
        offsets[0][0] = 0;
        offsets[0][1] = -37;
        offsets[1][0] = -28;
        offsets[1][1] = -28;
        int i = 25;
        if (side == 2) {
            offsets[1][0] = 28;
            i = -25;
        }
        GameScreen.spawnEffectA((short) 30, 0, posX + i, posY, 300, side, player2);
    }

    private void initRecoilShot() {
        primarySprite = new SpriteSheet(134, 30, 42);
        secondarySprite = new SpriteSheet(135, 20, 20);
        frameInterval = 12;
        int i = 10;
        dispatchAnchorX = 15;
        accel = -10;
        // The mirror test here is side 0, not side 2 as in most other methods. The defaults
        // therefore suit every side other than 0.
        if (side == 0) {
            i = -10;
            dispatchAnchorX = -15;
            accel = 10;
        }
        posX += i;
        posY -= 5;
        duration = 22;
    }

    private void initRecoilShotWithTrail() {
        primarySprite = new SpriteSheet(134, 30, 42);
        secondarySprite = new SpriteSheet(136, 16, 12);
        tertiarySprite = new SpriteSheet(131, 20, 10);
        frameInterval = 8;
        int i = 10;
        dispatchAnchorX = 15;
        accel = -10;
        if (side == 0) {
            i = -10;
            dispatchAnchorX = -15;
            accel = 10;
        }
        posX += i;
        posY -= 5;
        duration = 22;
        // Keeps the launch point so the trail can be drawn from it later.
        savedX = posX;
        savedY = posY;
    }

    private void initSplitParticles() {
        player.acting = false;
        duration = 30;
        primarySprite = new SpriteSheet(133, 36, 44);
        // The two particles sit 30 pixels apart, with opposite vertical offsets of 3. Those
        // offsets swap sign, like speedX, for side 2.
        int i = 3;
        speedX = -8;
        if (side == 2) {
            i = -3;
            speedX = 8;
        }
        Particle left = new Particle(posX - 15, posY + i);
        left.style = 0;
        left.kind = 4;
        effects.add(left);
        Particle right = new Particle(posX + 15, posY - i);
        right.style = 1;
        right.kind = 4;
        effects.add(right);
    }

    private void initWideSwing() {
        primarySprite = new SpriteSheet(132, 60, 35);
        int i = 25;
        int offsetY = 10;
        if (side == 0) {
            i = -25;
        }
        // Types 65 and 70 use another sheet with a slightly wider, lower offset, and are drawn at
        // depth -1. Only 70 adds a second sprite.
        if (typeId == 65 || typeId == 70) {
            primarySprite = new SpriteSheet(215, 60, 35);
            if (typeId == 70) {
                frameInterval = 16;
                secondarySprite = new SpriteSheet(216, 18, 18);
            }
            i = 28;
            if (side == 0) {
                i = -28;
            }
            offsetY = 13;
            depth = -1;
        }
        duration = 6;
        posX += i;
        posY += offsetY;
    }

    private void initSideBursts() {
        duration = 34;
        frameInterval = 12;
        primarySprite = new SpriteSheet(78, 22, 28);
        secondarySprite = new SpriteSheet(20, 10, 10);
        Particle left = new Particle(posX - 18, posY - 10);
        left.style = Rand.nextInt(3);
        effects.add(left);
        Particle right = new Particle(posX + 18, posY - 10);
        right.style = Rand.nextInt(3);
        effects.add(right);
    }

    private void initDoubleFlash() {
        duration = 10;
        int i = 15;
        if (side == 0) {
            i = -15;
        }
        // The flash goes on the far side while the effect moves forward: they end up 2 * 15 = 30
        // pixels apart.
        GameScreen.spawnEffectA((short) 30, 0, posX - i, posY, 300, side, player2);
        posX += i;
    }

    private void initSlamFromAbove() {
        primarySprite = new SpriteSheet(45, 80, 25);
        secondarySprite = new SpriteSheet(8, 40, 47, 40, 47);
        duration = 38;
        posY = player.posY;
        // Stores the absolute starting point, taken after posY has been snapped to the player.
        dispatchAnchorX = posX;
        dispatchAnchorY = posY;
    }

    private void initMultiHitCombo() {
        primarySprite = new SpriteSheet(148, 104, 85);
        secondarySprite = new SpriteSheet(149, 73, 73);
        tertiarySprite = new SpriteSheet(150, 66, 70, 42, 45);
        player.visible = false;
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
        // Mirror the horizontal offsets when facing the other way
        if (side == 2) {
            for (int i = 0; i < offsets.length; i++) {
                offsets[i][0] = -offsets[i][0];
            }
        }
        GameScreen.spawnEffectA((short) 30, 0, posX + offsets[2][0], posY + offsets[2][1], 350, side, player2);
        duration = 20;
    }

    private void initGroundWave() {
        primarySprite = new SpriteSheet(146, 96, 24);
        secondarySprite = new SpriteSheet(147, 48, 12);
        tertiarySprite = new SpriteSheet(256, 80, 40);
        player.visible = false;
        duration = 40;
        frameInterval = 30;
    }

    private void initAreaBurst() {
        primarySprite = new SpriteSheet(145, 80, 80, 60, 60);
        duration = 12;
        player.visible = false;
        // With several targets, one burst is placed at each target's body centre and no offset is
        // applied. kind 2 marks a target to the right of the effect and kind 0 one to the left or
        // level with it. Null refs and fighters that cannot be found are skipped.
        if (targets.size() > 1) {
            for (int i = 0; i < targets.size(); i++) {
                TargetRef ref;
                Fighter fighter;
                if ((ref = (TargetRef) targets.get(i)) != null && (fighter = Fighter.find((int) ref.id, ref.team)) != null) {
                    Particle burst = new Particle(fighter.posX, fighter.posY - fighter.height / 2);
                    if (posX < burst.x) {
                        burst.kind = 2;
                    } else {
                        burst.kind = 0;
                    }
                    effects.add(burst);
                }
            }
            return;
        }
        // This offset is used only with zero or one target.
        int i = -15;
        if (side == 2) {
            i = 15;
        }
        posX += i;
        posY -= 10;
    }

    private void initArcThrow() {
        primarySprite = new SpriteSheet(144, 37, 55);
        duration = 30;
        dispatchAnchorX = -25;
        dispatchAnchorY = -25;
        if (side == 2) {
            dispatchAnchorX = 25;
        }
        speedX = (destX - (posX + dispatchAnchorX)) / 5;
        GameScreen.spawnEffectA((short) 30, 0, posX, posY, 300, side, player2);
    }

    private void initFallingDebris() {
        duration = 40;
        primarySprite = new SpriteSheet(179, 54, 25);
        for (int i = 0; i < 5; i++) {
            Particle debris = new Particle();
            // Debris starts up to 29 pixels above zero, with x left at the Particle default.
            debris.y = -Rand.nextInt(30);
            debris.velY = Rand.nextRange(3, 8);
            debris.style = Rand.nextInt(3);
            effects.add(debris);
        }
    }

    private void initArcingLob() {
        // Plans a lob. It rises for a fixed number of steps, slowing by accel each step, then
        // falls until it reaches destY. Horizontal speed is spread over the whole flight.
        accel = 4;
        steps = 6;
        // Height gained while rising for the given number of steps
        int rise = 0;
        for (int step = 1; step <= steps; step++) {
            // Example with accel 4 and 6 steps: rise = -(4 + 8 + ... + 24) = -84.
            rise -= step * accel;
        }
        primarySprite = new SpriteSheet(83, 14, 14);
        secondarySprite = new SpriteSheet(51, 9, 9);
        tertiarySprite = new SpriteSheet(52, 5, 5);
        posX = player.posX;
        posY = player.posY - player.height / 2;
        // x is kept scaled by 1000 so fixedVelX can carry sub-pixel speed.
        dispatchAnchorX = posX * 1000;
        dispatchAnchorY = posY;
        // Negative while the peak is still above destY, meaning more falling is needed.
        int remaining = rise - (destY - posY);
        int totalSteps = steps - 1;
        // Count the falling steps needed to reach the destination height
        if (remaining < 0) {
            for (int step = 1; step < 60; step++) {
                if ((remaining += step * accel) >= 0) {
                    totalSteps += step;
                    break;
                }
            }
        }
        fixedVelY = -(accel * steps);
        // totalSteps is at least steps - 1 = 5, so this never divides by zero. Example: a gap of
        // 100 over 5 steps gives 20000, which is 20 pixels per step.
        fixedVelX = (destX - posX) * 1000 / totalSteps;
        duration = totalSteps;
    }

    private void initChargedSwing() {
        primarySprite = new SpriteSheet(165, 27, 50);
        secondarySprite = new SpriteSheet(167, 78, 22);
        tertiarySprite = new SpriteSheet(166, 50, 60);
        duration = 36;
        frameInterval = 12;
        GameScreen.spawnEffectA((short) 30, 0, posX, posY, 500, side, player2);
        int i = -15;
        dispatchAnchorX = posX + 15;
        dispatchAnchorY = player.posY - 22;
        // For side 2 the anchor moves 63 pixels back rather than 15 forward. That is an asymmetric
        // mirror, not a sign flip.
        if (side == 2) {
            i = 15;
            dispatchAnchorX = posX - 63;
        }
        posX += i;
        posY -= 5;
    }

    private void initHeavySwing() {
        primarySprite = new SpriteSheet(165, 27, 50);
        duration = 30;
        GameScreen.spawnEffectA((short) 30, 0, posX, posY, 400, side, player2);
        int i = -15;
        if (side == 2) {
            i = 15;
        }
        posX += i;
        posY -= 5;
    }

    private void initAimedShot() {
        primarySprite = new SpriteSheet(188, 9, 16);
        frameInterval = 12;
        // Height comes from the target's half-height applied to the player's feet, not from the
        // player's own height.
        posY = player.posY - target.height / 2;
        if (side == 0) {
            posX -= 15;
        } else {
            posX += 15;
        }
        aimAt(destX - posX, destY - posY, null);
    }

    private void initSpecialShot() {
        frameInterval = 12;
        duration = 34;
        GameScreen.spawnEffectA((short) 30, 0, posX + facing * 25, posY - 5, 400, side, player2);
        primarySprite = new SpriteSheet(185, 55, 25);
        // Types 193, 225 and 302 cycle the secondary sprite 0, 1, 2, 1. Other types alternate 0
        // and 1.
        if (typeId == 193) {
            secondarySprite = new SpriteSheet(285, 111, 90);
            int[] sequence = new int[4];
            sequence[1] = 1;
            sequence[2] = 2;
            sequence[3] = 1;
            frameSequence = sequence;
        } else if (typeId == 225) {
            duration = 40;
            primarySprite = new SpriteSheet(333, 55, 25);
            secondarySprite = new SpriteSheet(332, 111, 90);
            int[] sequence = new int[4];
            sequence[1] = 1;
            sequence[2] = 2;
            sequence[3] = 1;
            frameSequence = sequence;
        } else if (typeId == 302) {
            primarySprite = new SpriteSheet(ImageLoader.load("/eff/g185_a.png"), 2);
            secondarySprite = new SpriteSheet(ImageLoader.load("/eff/phoenix.png"), 3);
            int[] sequence = new int[4];
            sequence[1] = 1;
            sequence[2] = 2;
            sequence[3] = 1;
            frameSequence = sequence;
            quaternarySprite = new SpriteSheet(ImageLoader.load("/eff/sogeking.png"), 3);
            // Type 302 also launches a projectile that starts 50 pixels behind the shooter and
            // moves toward posX.
            int startX = posX - 50 * facing;
            int offsetX = startX - posX;
            effects.add(launch(offsetX, 0, new Projectile(), posX, posY, startX, posY));
        } else {
            secondarySprite = new SpriteSheet(184, 111, 70, 79, 50);
            int[] sequence = new int[2];
            sequence[1] = 1;
            frameSequence = sequence;
        }
        tertiarySprite = new SpriteSheet(251, 52, 21);
    }

    private void initLongTargetedShot() {
        primarySprite = new SpriteSheet(53, 9, 9);
        secondarySprite = new SpriteSheet(183, 20, 54);
        frameInterval = 24;
        duration = 25;
        posY -= 6;
        if (side == 0) {
            posX -= 30;
        } else {
            posX += 30;
        }
        // The aim uses the position after the 30-pixel forward shift, so the shot starts from the
        // muzzle.
        Projectile projectile = aimAt(destX - posX, destY - posY, new Projectile());
        projectile.stage = 1;
        GameScreen.spawnEffectB((short) 1, 0, posX, posY, side, player2);
        effects.add(projectile);
        // Keeps the player's own position, not the effect's position.
        savedX = player.posX;
        savedY = player.posY;
    }

    private void initShortTargetedShot() {
        primarySprite = new SpriteSheet(53, 9, 9);
        secondarySprite = new SpriteSheet(183, 20, 54);
        frameInterval = 24;
        duration = 16;
        posY -= 6;
        if (side == 0) {
            posX -= 30;
        } else {
            posX += 30;
        }
        Projectile projectile = aimAt(destX - posX, destY - posY, new Projectile());
        projectile.stage = 1;
        GameScreen.spawnEffectB((short) 1, 0, posX, posY, side, player2);
        effects.add(projectile);
        savedX = player.posX;
        savedY = player.posY;
    }

    private void initGroundPillarLong() {
        posY = player.posY;
        primarySprite = new SpriteSheet(183, 20, 54);
        duration = 44;
        GameScreen.spawnEffectA((short) 30, 0, posX, posY - player.height / 2, 300, side, player2);
    }

    private void initGroundPillar() {
        posY = player.posY;
        primarySprite = new SpriteSheet(183, 20, 54);
        duration = 24;
    }

    private void initRisingPillar() {
        primarySprite = new SpriteSheet(183, 20, 54);
        if (typeId == 177) {
            primarySprite = new SpriteSheet(265, 20, 54);
        }
        duration = 50;
        GameScreen.spawnEffectA((short) 30, 0, posX, posY, 300, side, player2);
    }

    private void initBriefPillar() {
        primarySprite = new SpriteSheet(183, 20, 54);
        duration = 16;
    }

    // 1 checks the player, 2 the target, 3 both; true when one is gone or dead
    private boolean actorsMissing(int check) {
        if (check == 1 && (player == null || player.isDead())) {
            return true;
        }
        if (check == 2 && (target == null || target.isDead())) {
            return true;
        }
        if (check == 3 && (player == null || player.isDead() || target == null || target.isDead())) {
            return true;
        }
        return false;
    }

    private void initTintedBlast() {
        // Types 259 to 261 pick palette 1 to 3 and build all three sheets with it. Other types use
        // the unpaletted sheets, and only 228 adds the extra two.
        if (typeId != 259 && typeId != 260 && typeId != 261) {
            primarySprite = new SpriteSheet(7, 34, 64, 2);
            if (typeId == 228) {
                secondarySprite = new SpriteSheet(336, 74, 30, 3);
                tertiarySprite = new SpriteSheet(78, 22, 28, 5);
            }
        } else {
            if (typeId == 259) {
                palette = 1;
            } else if (typeId == 260) {
                palette = 2;
            } else if (typeId == 261) {
                palette = 3;
            }
            secondarySprite = new SpriteSheet(336, 74, 30, (byte) 3, palette);
            tertiarySprite = new SpriteSheet(78, 22, 28, (byte) 5, palette);
            primarySprite = new SpriteSheet(7, 34, 64, (byte) 2, palette);
        }
        duration = 30;
        GameScreen.spawnEffectA((short) 30, 0, posX, posY, 250, side, player2);
        // Assumes target is set; unlike the behind-target strike this is not guarded by
        // actorsMissing.
        destY = target.posY;
    }

    private void initTintedAura() {
        palette = 0;
        if (typeId == 262) {
            palette = 1;
        } else if (typeId == 263) {
            palette = 2;
        } else if (typeId == 264) {
            palette = 3;
        }
        primarySprite = new SpriteSheet(32, 45, 45, (byte) 5, palette);
        secondarySprite = new SpriteSheet(78, 22, 28, (byte) 5, palette);
        tertiarySprite = new SpriteSheet(224, 22, 28, (byte) 5, palette);
        quaternarySprite = new SpriteSheet(38, 50, 80, (byte) 3, palette);
        duration = 30;
        frameInterval = 12;
        posY = player.posY;
        GameScreen.spawnEffectA((short) 30, 0, posX, posY - player.height / 2, 1200, side, player2);
    }

    private void spawnRingEffects() {
        TargetRef ref;
        Fighter fighter;
        // Centres the ring on the first target when it can be found; otherwise the current
        // position is kept. targets must not be empty.
        if ((ref = (TargetRef) targets.get(0)) != null && (fighter = Fighter.find((int) ref.id, ref.team)) != null) {
            posX = fighter.posX;
            posY = fighter.posY;
        }
        // Spawn one effect per angle on a flattened ring around the position
        for (int i = 0; i < angles.length; i++) {
            // sin and cos are scaled by 1024 here. x is doubled, so the ring is twice as wide as
            // it is tall. Example: radius 30 at angle 0 gives an x offset of 60.
            GameScreen.spawnEffectB((short) 166, 0, 2 * (Rand.cos(angles[i]) * radius) / 1024 + posX, Rand.sin(angles[i]) * radius / 1024 + posY, side, player2);
        }
    }

    private void initPulseSequence() {
        primarySprite = new SpriteSheet(37, 31, 74);
        tertiarySprite = new SpriteSheet(40, 63, 20);
        quaternarySprite = new SpriteSheet(41, 40, 40);
        posY = player.posY;
        GameScreen.spawnEffectA((short) 30, 0, posX, posY - player.height / 2, 1200, side, player2);
        // Leftover entries stay 0. The sequence runs -1 for four ticks, 0 for four, then ramps 1,
        // 2, 3, holds 3, and steps back down. It has 41 entries while duration is 30.
        int[] sequence = new int[41];
        sequence[0] = -1;
        sequence[1] = -1;
        sequence[2] = -1;
        sequence[3] = -1;
        sequence[8] = 1;
        sequence[9] = 1;
        sequence[10] = 1;
        sequence[11] = 1;
        sequence[12] = 2;
        sequence[13] = 2;
        sequence[14] = 2;
        sequence[15] = 2;
        sequence[16] = 3;
        sequence[17] = 3;
        sequence[18] = 3;
        sequence[19] = 3;
        sequence[20] = 3;
        sequence[21] = 3;
        sequence[22] = 3;
        sequence[23] = 3;
        sequence[24] = 3;
        sequence[25] = 3;
        sequence[26] = 3;
        sequence[27] = 3;
        sequence[28] = 3;
        sequence[29] = 3;
        sequence[30] = 3;
        sequence[31] = 2;
        sequence[32] = 2;
        sequence[33] = 2;
        sequence[34] = 2;
        sequence[35] = 1;
        sequence[36] = 1;
        sequence[37] = 1;
        frameSequence = sequence;
        duration = 30;
    }

    private void initTripleOffsetBlast() {
        primarySprite = new SpriteSheet(5, 80, 50);
        quaternarySprite = new SpriteSheet(41, 40, 40);
        secondarySprite = new SpriteSheet(43, 84, 110);
        offsets = new int[3][];
        offsets[0] = new int[2];
        offsets[1] = new int[2];
        offsets[2] = new int[2];
        offsets[0][0] = -40;
        // The two side points follow the player's yOffset; the middle one is fixed. None of them
        // mirror by side.
        offsets[0][1] = -35 + player.yOffset;
        offsets[1][0] = 20;
        offsets[1][1] = -67;
        offsets[2][0] = 47;
        offsets[2][1] = -50 + player.yOffset;
        duration = 30;
        frameInterval = 10;
        posY = player.posY;
        GameScreen.spawnEffectA((short) 30, 0, posX, posY - player.height / 2, 1200, side, player2);
    }

    private void initClawStrike() {
        primarySprite = new SpriteSheet(58, 40, 27);
        secondarySprite = new SpriteSheet(57, 42, 50, 32, 38);
        tertiarySprite = new SpriteSheet(61, 24, 30);
        if (typeId == 232) {
            quaternarySprite = new SpriteSheet(85, 34, 34, 28, 28);
        }
        duration = 30;
        frameInterval = 12;
    }

    private void initBeastStrike() {
        primarySprite = new SpriteSheet(64, 50, 45);
        secondarySprite = new SpriteSheet(63, 71, 60, 50, 40);
        tertiarySprite = new SpriteSheet(65, 59, 65);
        quaternarySprite = new SpriteSheet(61, 24, 30);
        if (typeId == 234) {
            quinarySprite = new SpriteSheet(85, 34, 34, 28, 28);
        }
        duration = 30;
        frameInterval = 26;
    }

    private void initBeastCharge() {
        primarySprite = new SpriteSheet(64, 50, 45);
        secondarySprite = new SpriteSheet(63, 71, 60, 51, 43);
        tertiarySprite = new SpriteSheet(86, 32, 79);
        quaternarySprite = new SpriteSheet(61, 24, 30);
        GameScreen.spawnEffectA((short) 30, 0, posX, posY, 100, side, player2);
        duration = 20;
        frameInterval = 26;
    }

    private void initBeastRoar() {
        primarySprite = new SpriteSheet(86, 32, 79);
        secondarySprite = new SpriteSheet(87, 35, 35, 28, 28);
        GameScreen.spawnEffectA((short) 30, 0, posX, posY, 100, side, player2);
        variant = 5;
        if (side == 2) {
            variant = 6;
        }
        duration = 20;
        frameInterval = 14;
    }

    private void initShortPause() {
        duration = 6;
    }

    private void initSmallBurst() {
        primarySprite = new SpriteSheet(212, 33, 24);
        duration = 24;
    }

    private void initBurstWithSparks() {
        primarySprite = new SpriteSheet(211, 35, 22);
        secondarySprite = new SpriteSheet(32, 45, 45, 34, 34);
        tertiarySprite = new SpriteSheet(160, 9, 14);
        duration = 20;
        frameInterval = 16;
    }

    private void initBurstFlash() {
        primarySprite = new SpriteSheet(211, 35, 22);
        GameScreen.spawnEffectA((short) 30, 0, posX, posY, 300, side, player2);
        duration = 20;
        frameInterval = 16;
    }

    private void initDashLine() {
        primarySprite = new SpriteSheet(20, 10, 10);
        if (side == 0) {
            posX -= 25;
            // The line starts 25 pixels out and moves 48 pixels per step in the facing direction.
            speedX = -48;
        } else {
            posX += 25;
            speedX = 48;
        }
        posY += 7;
        dispatchAnchorX = posX;
        duration = 20;
    }

    private void initShortDashLine() {
        primarySprite = new SpriteSheet(20, 10, 10);
        if (side == 0) {
            posX -= 5;
        } else {
            posX += 5;
        }
        posY += 7;
        duration = 25;
        frameInterval = 14;
    }

    private void initKnockback() {
        primarySprite = new SpriteSheet(209, 32, 46);
        if (side == 0) {
            posX -= 10;
        } else {
            posX += 10;
        }
        posY -= 5;
        motionMode = 2;
        speedY = -3;
        duration = 4;
    }

    private void initTargetCharge() {
        depth = -1;
        primarySprite = new SpriteSheet(208, 50, 57);
        secondarySprite = new SpriteSheet(144, 37, 55);
        frameInterval = 14;
        posY = player.posY;
        destY = target.posY;
        // The aura is optional; without one, no state change happens.
        if (player.aura != null) {
            player.aura.setState((byte) 1);
        }
        aimAt(destX - posX, destY - posY, null);
    }

    private void initSwayingShot() {
        primarySprite = new SpriteSheet(207, 14, 14);
        frameInterval = 14;
        if (side == 0) {
            posX -= 5;
        } else {
            posX += 5;
        }
        posY -= 20;
        // Randomly shift the aim point to one side
        if (Rand.nextInt(2) == 0) {
            swayDirection = 0;
            destX += 6;
        } else {
            swayDirection = 1;
            destX -= 6;
        }
        // When the target is gone, destY keeps its old value but still gets the 14-pixel drop
        // below.
        if (!actorsMissing(2)) {
            destY = target.posY - target.height / 2;
        }
        destY += 14;
        aimAt(destX - posX, destY - posY, null);
    }
}
