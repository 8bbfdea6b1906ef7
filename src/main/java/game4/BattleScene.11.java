/*
 * Sets up and ends one battle animation. Each init method fills the inherited motion state for one
 * kind of animation: position, step count in stepScale, speed, motion type, draw layer and
 * sprites. Many branch on mode, and many spawn one-shot or timed effects through Renderer at
 * points taken from the caster. Most of them shift posX a fixed distance, subtracting when side is
 * 0 and adding otherwise. initFollow is reached from finish() or from initBlackScreen once tick
 * reaches stepScale. It applies the queued hits in hitList, shows their numbers, then clears both
 * effect lists, sets finished and resets tick to -1. Bullets and particles made during set-up go
 * into effects, so they last only until that final step.
 */
package game4;

/**
 * Holds per-animation state on top of Actor2; anchorX and anchorY record a start point that some
 * set-ups save before moving posX, and frames is filled only by initPing.
 */
public final class BattleScene extends Actor2 {
    private int damage;
    private int frameLimit;
    private Sprite[] frames;
    private Actor target;
    private ObjectList effects;
    private ObjectList secondaryEffects;
    private int anchorX;
    private int anchorY;
    private int[] table;
    private int cursor;
    private int interval;
    private int limit;
    private int count;
    private int index;
    private Bullet leadBullet;
    private Bullet tailBullet;
    private int delay;
    private int elapsed;
    private int total;


    /**
     * Each spawn is keyed on an exact tick value, so it fires once when tick passes 1, 2, 4 and 5.
     * Once tick reaches stepScale, initFollow ends the animation. If stepScale is 4 or less, the
     * later spawns never happen.
     */
    private void initBlackScreen() {
        if (tick == 1) {
            Renderer.spawnEffect((short) 16, 0, caster.posX, caster.posY - caster.elevation - caster.height / 2, side, owner);
        }
        if (tick == 2) {
            Renderer.spawnEffect((short) 26, 1, target.posX, target.posY, (byte) 0, owner);
        }
        if (tick == 4) {
            // The second caster effect sits 10 px from the caster: -10 when side is 0, +10
            // otherwise.
            int offset = 10;
            if (side == 0) {
                offset = -10;
            }
            Renderer.spawnEffect((short) 16, 1, caster.posX + offset, caster.posY - caster.elevation - caster.height / 2, side, owner);
        }
        if (tick == 5) {
            Renderer.spawnEffect((short) 26, 1, target.posX, target.posY, (byte) 2, owner);
        }
        if (tick >= stepScale) {
            initFollow();
        }
    }

    /**
     * Public way to end the animation at once; it runs the same hit application and clean-up as a
     * natural end.
     */
    public final void finish() {
        initFollow();
    }

    private void initFollow() {
        // Rain is stopped only for the local player's own animation while renderMode is 1.
        if (caster == Renderer.localPlayer && Renderer.renderMode == 1) {
            Renderer.stopRain();
        }
        // Apply the queued hits and show their numbers
        if (!silent) {
            ObjectList hits = hitList;
            if (hits != null && hits.size() != 0) {
                for (int n = 0; n < hits.size(); n++) {
                    HitInfo hit = (HitInfo) hits.get(n);
                    // Hits whose actor can't be found or is already removed are skipped entirely,
                    // with no number shown.
                    Actor victim = Actor.find((int) hit.targetId, hit.targetType);
                    if (victim != null && !victim.isRemoved()) {
                        boolean strong = applyHit(hit, victim, caster, owner);
                        // A kill is reported only once hp has dropped to 0 or below and status is
                        // not already 4, so an actor already in status 4 is not reported again.
                        if (victim.hp <= 0 && victim.status != 4) {
                            victim.onKilled(caster);
                        }
                        // Style starts at 15. It becomes 13 for the local player's caster when
                        // isIdle(1) is false, and 14 with the value negated when caster.hitMode is
                        // 1, which overrides 13. Example: the caster has hitMode 1 and a hit of 30
                        // is not strong, so -30 is shown with style 14. If that hit were strong,
                        // -30 would be shown with style 16.
                        int style = 15;
                        if (!isIdle(1) && caster == Renderer.localPlayer) {
                            style = 13;
                        }
                        int value = hit.damage;
                        if (caster.hitMode == 1) {
                            style = 14;
                            value = -value;
                        }
                        // Numbers for hits that involve neither the local player as caster nor as
                        // victim are hidden when Settings.hideOtherHits is set; the hit itself was
                        // already applied above.
                        if (caster == Renderer.localPlayer || victim == Renderer.localPlayer || !Settings.hideOtherHits) {
                            // A zero-damage hit always uses style 17, whatever style and strong
                            // say.
                            if (hit.damage == 0) {
                                Renderer.showNumber(value, hit.flags, victim.posX, victim.posY - victim.height, (byte) 17);
                            } else {
                                if (strong) {
                                    style = 16;
                                }
                                Renderer.showNumber(value, hit.flags, victim.posX, victim.posY - victim.height, (byte) style);
                            }
                            // Look for effect 1058 among the hit's effects
                            int effectIndex = -1;
                            if (hit != null && victim != null && caster != null) {
                                // Only the first 1058 entry counts; its index selects the matching
                                // slot in effectValues, which is read at the same index.
                                for (int e2 = 0; e2 < hit.effectIds.length; e2++) {
                                    if (hit.effectIds[e2] == 1058) {
                                        Renderer.spawnEffect((short) 20, 0, victim.posX, victim.posY - victim.height / 2, (byte) victim.moveDir, owner);
                                        effectIndex = e2;
                                        break;
                                    }
                                }
                            }
                            // A second number in style 25 appears only when 1058 was found and its
                            // value is positive.
                            if (effectIndex >= 0 && hit.effectValues[effectIndex] > 0) {
                                Renderer.showNumber(hit.effectValues[effectIndex], hit.flags, victim.posX, victim.posY - victim.height, (byte) 25);
                            }
                        }
                    }
                }
                // The caster's own death is checked only when there was at least one queued hit,
                // and never for the local player here.
                if (caster != Renderer.localPlayer && caster.hp <= 0 && caster.status != 4) {
                    caster.onKilled(caster);
                }
            }
        }
        // Both lists are emptied whether or not hits were applied, so bullets and particles added
        // during set-up end with the animation.
        effects.clear();
        secondaryEffects.clear();
        finished = true;
        // tick -1 together with finished marks the animation as done.
        tick = -1;
    }


    private void initBack() {
        // Only damage 0 gets a body sprite; any other value leaves bodySprite as it was.
        stepScale = 60;
        switch (damage) {
            case 0:
                bodySprite = new Sprite(0, 14, 14);
                break;
        }
        speed = 8000;
        motionType = 2;

        if (caster != null) {
            // moveDir 0, 1, 2 and 3 map to angles 180, 270, 0 and 90; any other value leaves angle
            // unchanged.
            switch (caster.moveDir) {
                case 0:
                    angle = 180;
                    break;
                case 1:
                    angle = 270;
                    break;
                case 2:
                    angle = 0;
                    break;
                case 3:
                    angle = 90;
                    break;
            }
        } else {
            angle = 0;
        }
        magnitude = 4096;
        stepX = 0;
        stepY = 0;
        acceleration = (byte) 0;
        // Shifting right by 10 divides by 1024, so a magnitude of 4096 makes each velocity
        // component four times the value that cos or sin returns.
        velocityX = (magnitude * RandomUtil.cos(angle) >> 10);
        velocityY = (magnitude * RandomUtil.sin(angle) >> 10);
    }


    private void initFacial() {
        // The start point moves 6 px up and 30 px sideways before the timed effect is placed, so
        // the effect uses the shifted posX but a y derived from the caster.
        posY -= 6;
        if (side == 0) {
            posX -= 30;
        } else {
            posX += 30;
        }

        stepScale = 20;
        speed = 10;
        motionType = 2;

        bodySprite = new Sprite(111, 40, 30, 40, 30);

        Renderer.spawnTimedEffect((short) 30, 0, posX, caster.posY - caster.height / 2 - 3, 300, side, owner);
    }


    private void initSolar() {
        posY -= 6;
        // Unlike its neighbours, this uses dirSign for the 30 px shift instead of testing side.
        posX += 30 * dirSign;

        stepScale = 20;
        speed = 10;
        motionType = 2;
        bodySprite = new Sprite(ResourceLoader.loadImage("/eff/g111_a.png"), 6);

        Renderer.spawnTimedEffect((short) 53, 0, posX, caster.posY - caster.height / 2 - 3, 300, side, owner);

        Renderer.spawnTimedEffect((short) 30, 0, posX, caster.posY - caster.height / 2 - 3, 300, side, owner);
    }


    private void initEyes() {
        // The duration grows with the number of queued hits, with a floor of 12. One hit gives 9,
        // which is raised to 12; three hits give 15. hitList must not be null here.
        stepScale = hitList.size() * 3 + 6;
        if (stepScale < 12) {
            stepScale = 12;
        }
        bodySprite = new Sprite(1, 80, 40);

        // Mode 37 alone adds a trail sprite.
        if (mode == 37) {
            trailSprite = new Sprite(27, 24, 32);
        }

        if (side == 0) {
            posX -= 20;
        } else {
            posX += 20;
        }
    }


    private void initMist() {
        // Only the vertical position is reset to the caster's; posX is left as set before.
        posY = caster.posY;
        stepScale = 12;
    }


    private void initTurn() {
        bodySprite = new Sprite(10, 40, 47);

        // Far targets: 5 steps of a computed length; nearer ones: steps of 5 px
        int dist;
        // dist is the signed horizontal gap from target to caster. A gap of 124 gives 5 steps of
        // (124-24)/5 = 20 px. A gap of 40 gives 5 px steps over (40-24)/5 = 3 steps. A gap of 24
        // or less gives 1 step with no movement. Gaps of 25 to 28 produce a stepScale of 0.
        if (RandomUtil.abs(dist = caster.posX - target.posX) > 50) {
            stepScale = 5;
            stepX = (RandomUtil.abs(dist) - 24) / 5;
        } else {
            if (RandomUtil.abs(dist) > 24) {
                stepX = 5;
                stepScale = (RandomUtil.abs(dist) - 24) / 5;
            } else {
                stepScale = 1;
                stepX = 0;
            }
        }

        // The step magnitude was computed unsigned, so it is negated for side 0 and the draw
        // offset is mirrored to match.
        if (side == 0) {
            offsetX = 20;
            stepX = -stepX;
        } else {
            offsetX = -20;
        }
    }


    private void initSlide() {
        bodySprite = new Sprite(10, 40, 47);
        trailSprite = new Sprite(11, 40, 50);
        stepScale = 7;
        // Drawing is lifted by half the target's height.
        offsetY = target.height / 2;

        // Hide the caster while it moves
        if (caster != null) {
            caster.invisible = true;
            if (caster.activeAction != null)
                caster.activeAction.setState((byte) 1);
        }

        if (side == 0) {
            // The destination is shifted 30 px, +30 when side is 0 and -30 otherwise.
            destX += 30;
        } else {
            destX -= 30;
        }
    }


    private void initWhiteFog() {
        bodySprite = new Sprite(12, 15, 15);
        speed = 24;
        stepScale = 15;
        posY -= 6;

        if (side == 0) {
            posX -= 20;
        } else {
            posX += 20;
        }

        Renderer.spawnTimedEffect((short) 30, 0, posX, caster.posY - caster.height / 2, 300, side, owner);
    }


    private void initCloud() {
        bodySprite = new Sprite(196, 15, 15);
        speed = 24;
        stepScale = 20;
        posY -= 6;
        if (side == 0) {
            posX -= 20;
        } else {
            posX += 20;
        }
    }

    private void initOozing() {
        bodySprite = new Sprite(197, 15, 10);
        // side is copied from caster.facing before the offset is applied, so the shift and the
        // timed effect follow the caster's facing and not the side passed in.
        side = (byte) caster.facing;
        speed = 12;
        stepScale = 20;
        posY -= 6;

        if (side == 0) {
            posX -= 20;
        } else {
            posX += 20;
        }
        Renderer.spawnTimedEffect((short) 30, 0, posX, caster.posY - caster.height / 2, 600, side, owner);
    }

    private void initSoak() {
        bodySprite = new Sprite(20, 10, 10);
        speed = 24;

        // Modes 206 and 207 call prepareVolley and then replace the sprites and slow speed to 16;
        // every other mode keeps the 24-speed plain sprite.
        if (mode == 206) {
            prepareVolley();
            bodySprite = new Sprite(305, 16, 12);
            trailSprite = new Sprite(304, 10, 7);
            speed = 16;
        } else if (mode == 207) {
            prepareVolley();
            bodySprite = new Sprite(20, 10, 10);
            trailSprite = new Sprite(304, 10, 7);
            speed = 16;
        }

        stepScale = 5;
        posY -= 6;

        if (side == 0) {
            posX -= 30;
        } else {
            posX += 30;
        }

        // The aim vector is taken after the 6 px lift and 30 px shift, so it runs from the shifted
        // start point to the destination.
        int vx = destX - posX;
        int vy = destY - posY;
        aimAt(vx, vy, null);

        if (mode == 206) {
            // Only mode 206 picks its frame from the aim angle.
            frameIndex = frameForAngle(RandomUtil.angleTo(vx, vy));
        }

        Renderer.spawnEffect((short) 3, 0, posX, posY, side, owner);

        // Keep the computed step count before enforcing the minimum
        frameLimit = stepScale;
        if (stepScale < 5) {
            stepScale = 5;
        }
    }


    private void initSnap() {
        bodySprite = new Sprite(53, 9, 9);
        trailSprite = new Sprite(20, 10, 10);
        speed = 24;
        stepScale = 5;
        posY -= 6;
        if (side == 0) {
            posX -= 30;
        } else {
            posX += 30;
        }

        // The Bullet returned by aimAt is tagged kind 1 and kept in effects, which initFollow
        // clears at the end.
        Bullet line = aimAt(destX - posX, destY - posY, new Bullet());
        line.kind = 1;
        Renderer.spawnEffect((short) 1, 0, posX, posY, side, owner);
        effects.add(line);
    }


    private void initLeap() {
        bodySprite = new Sprite(22, 70, 50);
        trailSprite = new Sprite(298, 24, 24, 6);
        stepScale = 10;
        // Only modes 53 and 163 get a hit sprite.
        if (mode == 53 || mode == 163) {
            hitSprite = new Sprite(27, 24, 24);
        }

        layer = caster.drawLayer;
        speed = 12;

        // posY moves 5 px down before aiming, so the aim vector starts from the lowered point.
        // This ghost bullet is tagged kind 0.
        posY += 5;
        Bullet ghost = aimAt(destX - posX, destY - posY, new Bullet());
        ghost.kind = 0;
        effects.add(ghost);
    }

    private void initFall() {
        bodySprite = new Sprite(22, 70, 50);

        trailSprite = new Sprite(298, 24, 24, 6);

        // Modes 190 and 222 swap the trail; mode 222 also replaces the body and adds a burst
        // sprite.
        if (mode == 190 || mode == 222) {
            trailSprite = new Sprite(299, 26, 26, 2);
            if (mode == 222) {
                bodySprite = new Sprite(324, 70, 50);
                burstSprite = new Sprite(326, 26, 26, 3);
            }
        }

        layer = caster.drawLayer;
        stepScale = 24;
        hitSprite = new Sprite(27, 24, 24);
        speed = 12;

        // The timed effect sits 15 px out from posX: +15 when side is 0 and -15 otherwise.
        int orbOffset = side == 0 ? 15 : -15;
        Renderer.spawnTimedEffect((short) 30, 0, posX + orbOffset, caster.posY - caster.height / 2, 500, side, owner);
    }

    private void initJunp() {
        // The original posY is saved in offsetY before posY drops by half the caster's height.
        offsetY = posY;
        posY += caster.height / 2;
        speed = 12;

        bodySprite = new Sprite(28, 46, 50, 46, 50);
        trailSprite = new Sprite(29, 28, 30, 28, 30);
        hitSprite = new Sprite(298, 24, 24, 6);
        layer = caster.drawLayer;

        // offsetX records a point 20 px out from the unshifted posX, and posX then moves 30 px in
        // the same direction.
        offsetX = side == 0 ? posX - 20 : posX + 20;

        if (side == 0) {
            posX -= 30;
        } else {
            posX += 30;
        }

        // Mode 139 uses a different burst sprite and a longer 500 timed effect than the default
        // 300.
        if (mode == 139) {
            burstSprite = new Sprite(27, 24, 24);
            Renderer.spawnTimedEffect((short) 30, 0, posX, caster.posY - caster.height / 2, 500, side, owner);
        } else {
            burstSprite = new Sprite(13, 24, 24);
            Renderer.spawnTimedEffect((short) 30, 0, posX, caster.posY - caster.height / 2, 300, side, owner);
        }
    }

    private void initPing() {
        // This set-up repeats initJunp's position handling but builds a three-sprite frames array
        // in place of body and trail sprites.
        offsetY = posY;
        posY += caster.height / 2;

        speed = 12;

        hitSprite = new Sprite(298, 24, 24, 6);
        layer = caster.drawLayer;

        offsetX = side == 0 ? posX - 20 : posX + 20;
        if (side == 0) {
            posX -= 30;
        } else {
            posX += 30;
        }

        burstSprite = new Sprite(27, 24, 24);
        Renderer.spawnTimedEffect((short) 30, 0, posX, caster.posY - caster.height / 2, 500, side, owner);

        frames = new Sprite[3];
        frames[0] = new Sprite(25, 80, 40, 60, 30);
        frames[1] = new Sprite(24, 15, 60);
        frames[2] = new Sprite(81, 24, 24);
    }

    private void initDrain() {
        motionType = 2;
        speed = 16;
        // The step count follows speed (16) unless a mode below raises it to 24.
        stepScale = speed;
        bodySprite = new Sprite(31, 70, 70);
        side = (byte) caster.facing;
        int duration = 300;

        // Modes 12, 188 and 220 also lengthen the timed effect to 600; modes 49 and 50 change only
        // the trail and hit sprites.
        if (mode == 12) {
            trailSprite = new Sprite(77, 64, 75, 43, 50);
            hitSprite = new Sprite(224, 22, 28);
            burstSprite = new Sprite(78, 22, 28);
            stepScale = 24;
            duration = 600;
        } else if (mode == 188 || mode == 220) {
            trailSprite = new Sprite(282, 64, 75);
            if (mode == 220) {
                hitSprite = new Sprite(325, 32, 31);
                extraSprite = new Sprite(224, 22, 28);
            } else {
                hitSprite = new Sprite(224, 22, 28);
            }
            burstSprite = new Sprite(283, 22, 28);
            bodySprite = new Sprite(284, 70, 70);
            stepScale = 24;
            duration = 600;
        } else if (mode == 49) {
            trailSprite = new Sprite(78, 22, 28);
            hitSprite = new Sprite(102, 35, 19);
        } else if (mode == 50) {
            hitSprite = new Sprite(103, 35, 19, 35, 19);
            trailSprite = new Sprite(78, 22, 28);
        }

        // The anchor keeps posX before the 16 px shift, and the caster's y.
        anchorX = posX;
        anchorY = caster.posY;

        if (side == 0) {
            posX -= 16;
        } else {
            posX += 16;
        }
        // The effect is placed two thirds up the caster. Because the division comes first, heights
        // 45 and 46 both give an offset of 30.
        Renderer.spawnTimedEffect((short) 30, 0, posX, caster.posY - (caster.height / 3) * 2, duration, side, owner);
    }

    private void initCharge() {
        stepScale = 12;
        // Mode 15 lasts 15 steps instead of 12.
        if (mode == 15) {
            stepScale = 15;
        }
    }


    private void initMirror() {
        hitSprite = new Sprite(71, 64, 25);
        bodySprite = new Sprite(88, 32, 70);
        stepScale = 20;
        speed = 12;
    }


    private void initFlag() {
        speed = 12;

        // Only y is set, to 5 px below the caster.
        posY = caster.posY + 5;
    }


    private void initHiss() {
        bodySprite = new Sprite(8, 40, 47, 40, 47);

        // Hide the caster while it moves
        caster.invisible = true;
        if (caster.activeAction != null)
            caster.activeAction.setState((byte) 1);

        // Start and destination are reset from the caster and target themselves, overriding any
        // values set before.
        posX = caster.posX;
        posY = caster.posY;
        destX = target.posX;
        destY = target.posY;

        speed = 20;

        int velocity = speed;

        int v1 = 0;

        int v2 = 0;

        int sx = 0;

        int sy = 0;

        // Cap the path at 90 px in the direction of the target
        int bearing = RandomUtil.angleTo((destX - posX), (destY - posY));
        // The end point is moved to 90 px times cos and sin of the bearing, divided by 1000, so
        // the path length is capped no matter how far away the target is.
        destX = posX + (90 * RandomUtil.cos(bearing)) / 1000;
        destY = posY + (90 * RandomUtil.sin(bearing)) / 1000;

        int dx = destX - posX;
        int dy = destY - posY;

        // After these checks dx and dy are never zero.
        if (dy == 0) {
            dy = 1;
        }

        if (dx == 0) {
            dx = 1;
        }

        int dist = Actor.distance(dx, dy);

        int totalSteps = dist / velocity;

        // Forcing at least one step keeps the divisions below from dividing by zero when the path
        // is shorter than speed.
        if (totalSteps == 0) {
            totalSteps = 1;
        }

        // Example: dx 90, dy 1, and Actor.distance returns 90. totalSteps is 90/20 = 4, sx = 22
        // and sy = 0.
        sx = dx / totalSteps;
        sy = dy / totalSteps;

        if (RandomUtil.abs(sx) > RandomUtil.abs(dx)) {
            sx = dx;
        }

        if (RandomUtil.abs(sy) > RandomUtil.abs(dy)) {
            sy = dy;
        }

        stepX = sx;
        stepY = sy;

        stepScale = totalSteps;
        if (stepScale > 0) {
            // apexStep marks the middle step, which is 2 for a 4-step path.
            apexStep = (byte) (stepScale / 2);
        }
    }

    private void initHammer() {
        if (caster == Renderer.localPlayer) {
            Renderer.lockCamera(true);
        }

        stepScale = 11;
        // When isIdle(3) is false, the caster is moved onto the target's row, offset by
        // moveStep*21 px. For example, a moveStep of 2 gives 42 px: added, or subtracted when side
        // is 2.
        if (!isIdle(3)) {
            caster.posX = target.posX + (caster.moveStep * 3) * 7;

            if (side == 2) {
                caster.posX = target.posX - (caster.moveStep * 3) * 7;
            }

            caster.posY = target.posY;
        }

        bodySprite = new Sprite(4, 20, 20);
        trailSprite = new Sprite(8, 40, 47, 40, 47);
    }

    private void initCommit() {
        side = (byte) caster.facing;

        // Spawn two particles scattered around the start point
        for (int i = 0; i < 2; i++) {
            // The vertical scatter is half the caster's height, or 25 when the height is 1 or
            // less.
            int yOffset = 25;
            if (caster.height > 1) {
                yOffset = caster.height / 2;
            }
            // Particles are made before posX is shifted, so they scatter around the unshifted
            // start point.
            Particle spawn = new Particle(posX + RandomUtil.nextRange(20), posY + RandomUtil.nextRange(yOffset));
            effects.add(spawn);
        }

        stepScale = 16;
        if (side == 0) {
            posX -= 20;
        } else {
            posX += 20;
        }
        trailSprite = new Sprite(299, 26, 26, 2);
        bodySprite = new Sprite(273, 24, 24, 4);
        layer = caster.drawLayer;
    }

    private void initLeave() {
        stepScale = 20;
        speed = 10;
        anchorX = posX;

        // The 20 px shift follows caster.moveDir, not side, and anchorX keeps the position before
        // it.
        if (caster.moveDir == 0) {
            posX -= 20;
        } else {
            posX += 20;
        }
        layer = caster.drawLayer;

        if (mode == 31) {
            bodySprite = new Sprite(83, 14, 14);
            trailSprite = new Sprite(298, 24, 24, 6);
        } else if (mode == 55 || mode == 56 || mode == 191 || mode == 223) {
            bodySprite = new Sprite(81, 24, 24);
            trailSprite = new Sprite(299, 26, 26, 2);
            hitSprite = new Sprite(27, 24, 24);
            // Modes 56, 191 and 223 add a long 1000 timed effect and stretch the animation to 26
            // steps.
            if (mode == 56 || mode == 191 || mode == 223) {
                Renderer.spawnTimedEffect((short) 30, 0, posX, caster.posY - (caster.height / 3) * 2, 1000, side, owner);
                stepScale = 26;
            }
        }
    }

    private void initCircle() {
        stepScale = 16;
        if (side == 0) {
            posX -= 20;
        } else {
            posX += 20;
        }
        layer = caster.drawLayer;
        trailSprite = new Sprite(298, 24, 24, 6);

        // Only mode 51 gets a body sprite.
        if (mode == 51) {
            bodySprite = new Sprite(299, 26, 26, 2);
        }
    }

    private void initLate() {
        if (side == 0) {
            posX -= 30;
        } else {
            posX += 30;
        }

        posY -= 15;

        bodySprite = new Sprite(116, 38, 53);
        trailSprite = new Sprite(117, 38, 22);

        stepScale = 10;

        // The effect sits 45 px back from the shifted posX and 30 px above the lifted posY.
        // Example: posX 100 with side 0 becomes 70, and the effect x is 115.
        int orbOffset = posX;
        if (side == 0) {
            orbOffset += 45;
        } else {
            orbOffset -= 45;
        }
        Renderer.spawnTimedEffect((short) 30, 0, orbOffset, posY - 30, 300, side, owner);
    }

    private void initDive() {
        if (side == 0) {
            posX -= 26;
        } else {
            posX += 26;
        }

        posY -= 15;

        bodySprite = new Sprite(116, 38, 53);

        stepScale = 2;
    }

    private void initDragStart() {
        if (side == 0) {
            posX -= 14;
        } else {
            posX += 14;
        }

        posY -= 10;

        stepScale = 6;

        // Mode 73 uses a different body sprite.
        if (mode == 73) {
            bodySprite = new Sprite(115, 34, 27);
        } else {
            bodySprite = new Sprite(35, 34, 27);
        }
    }

    private void initDraw() {
        if (side == 0) {
            posX -= 14;
        } else {
            posX += 14;
        }

        // The anchor is the shifted position, lifted 10 px.
        anchorX = posX;
        anchorY = posY - 10;

        speed = 14;

        bodySprite = new Sprite(47, 41, 14);
        trailSprite = new Sprite(35, 34, 27);

        aimAt(destX - posX, destY - posY, null);

        // Start on a random frame
        frameIndex = RandomUtil.nextInt(trailSprite.frameCount);
    }

    private void initDragBecome() {
        if (side == 0) {
            posX -= 25;
        } else {
            posX += 25;
        }

        speed = 14;

        bodySprite = new Sprite(20, 10, 10);

        aimAt(destX - posX, destY - posY, null);

        Renderer.spawnEffect((short) 3, 0, posX, posY, side, owner);
    }

    private void initPunchpile() {
        speed = 12;

        // Modes 145 to 148 pick their own body sprite, and 148 also switches to motion type 2 at
        // speed 14. Any other mode uses the default sprite.
        if (mode == 145) {
            bodySprite = new Sprite(60, 15, 15);
        } else if (mode == 146) {
            bodySprite = new Sprite(59, 23, 23);
        } else if (mode == 147) {
            bodySprite = new Sprite(20, 10, 10);
        } else if (mode == 148) {
            bodySprite = new Sprite(73, 20, 20);
            motionType = 2;
            speed = 14;
        } else {
            bodySprite = new Sprite(114, 21, 14);
        }

        aimAt(destX - posX, destY - posY, null);

        // The caster's ready flag is cleared at the start of this animation.
        caster.ready = false;
    }

    private void initRun() {
        stepScale = 44;
        speed = 12;

        bodySprite = new Sprite(8, 40, 47, 40, 47);

        Renderer.spawnTimedEffect((short) 30, 0, posX, posY, 300, side, owner);

        // Only mode 282 loads a trail sprite from an image.
        if (mode == 282) {
            trailSprite = new Sprite(ResourceLoader.loadImage("/eff/eff_run.png"), 3);
        }
    }

    private void initElectricWait() {
        stepScale = 50;
        speed = 12;

        bodySprite = new Sprite(88, 32, 70);
        posY = caster.posY;
    }

    private void initWait() {
        stepScale = 16;
        // Modes 183 and 215 run 18 steps; only 215 swaps the body sprite.
        if (mode == 183 || mode == 215) {
            stepScale = 18;
        }

        speed = 12;

        bodySprite = new Sprite(88, 32, 70);

        if (mode == 215) {
            bodySprite = new Sprite(319, 32, 70);
        }

        posY = caster.posY;
    }

    private void initSymphony() {
        stepScale = 20;
        speed = 12;

        bodySprite = new Sprite(319, 32, 70);
        posY = caster.posY;

        trailSprite = new Sprite(ResourceLoader.loadImage("/eff/eff_zoro_3.png"), 9);

        // Frame to show on each of the 20 steps
        int[] sequence = new int[20];

        sequence[2] = 1;
        sequence[3] = 1;
        sequence[4] = 2;
        sequence[5] = 2;
        sequence[6] = 2;
        sequence[7] = 3;
        sequence[8] = 3;
        sequence[9] = 4;
        sequence[10] = 5;
        sequence[11] = 5;
        sequence[12] = 6;
        sequence[13] = 7;
        sequence[14] = 7;
        sequence[15] = 8;
        sequence[16] = 8;
        sequence[17] = 8;
        sequence[18] = 8;
        sequence[19] = 8;
        // The per-step frame table is stored in the inherited angles field.
        angles = sequence;
    }

    private void initRadiance() {
        // loopMode stays -1 except for mode 214, which sets it to 0.
        loopMode = -1;
        stepScale = 30;

        if (mode == 182) {
            bodySprite = new Sprite(276, 90, 50);
        } else if (mode == 214) {
            bodySprite = new Sprite(317, 90, 50);
            loopMode = 0;
        } else {
            bodySprite = new Sprite(1, 80, 40);
        }

        trailSprite = new Sprite(27, 24, 32);
        hitSprite = new Sprite(8, 40, 47, 40, 47);
        // side is taken from caster.facing at the end, after the sprites are chosen.
        side = (byte) caster.facing;
    }

    private void initDive2() {
        if (caster == Renderer.localPlayer) {
            Renderer.lockCamera(true);
        }

        // As in initHammer, but at a fixed 30 px from the target.
        if (!isIdle(3)) {
            caster.posX = target.posX + 30;

            if (side == 2) {
                caster.posX = target.posX - 30;
            }

            caster.posY = target.posY;
        }

        // The timed effect is 15 px back from posX: +15 when side is 0 and -15 otherwise.
        int boomX = posX;
        if (side == 0) {
            boomX += 15;
        } else {
            boomX -= 15;
        }
        Renderer.spawnTimedEffect((short) 30, 0, boomX, posY, 300, side, owner);

        bodySprite = new Sprite(4, 20, 20);
        trailSprite = new Sprite(8, 40, 47, 40, 47);
        hitSprite = new Sprite(11, 40, 50);

        stepScale = 34;
    }


    private void initCurse() {
        if (caster == Renderer.localPlayer) {
            Renderer.lockCamera(true);
        }

        if (!isIdle(3)) {
            caster.posX = target.posX + 30;

            if (side == 2) {
                caster.posX = target.posX - 30;
            }

            caster.posY = target.posY;
        }

        bodySprite = new Sprite(4, 20, 20);
        trailSprite = new Sprite(8, 40, 47, 40, 47);
        hitSprite = new Sprite(11, 40, 50);

        // Only mode 213 adds a burst sprite.
        if (mode == 213) {
            burstSprite = new Sprite(316, 44, 47);
        }
        stepScale = 24;
    }

    private void initAareattack() {
        if (side == 0) {
            // The anchor is 10 px out and posX 20 px out, both on the same side.
            anchorX = posX - 10;
            posX -= 20;
        } else {
            anchorX = posX + 10;
            posX += 20;
        }

        anchorY = posY - 12;
        bodySprite = new Sprite(114, 16, 13);
        trailSprite = new Sprite(35, 34, 27);

        stepScale = 6;

        // The horizontal step takes its sign from dirSign, 3 px per step over 6 steps.
        stepX = 3 * dirSign;
    }

    private void initDash() {
        stepScale = 5;
        bodySprite = new Sprite(120, 50, 25);
        // Modes 143 and 149 replace the default body sprite.
        if (mode == 143) {
            bodySprite = new Sprite(2, 53, 29);
        }
        if (mode == 149) {
            bodySprite = new Sprite(68, 28, 44);
        }
        motionType = 1;
        if (side == 0) {
            posX -= 10;
        } else {
            posX += 10;
        }
        // The horizontal step is 8 px, negative for side 0, over 5 steps in motion type 1.
        if (side == 0) {
            stepX = -8;
        } else {
            stepX = 8;
        }
    }

    private void initBlueScroll() {
        motionType = 1;
        if (side == 0) {
            posX -= 10;
        } else {
            posX += 10;
        }

        // The x velocity is ±12, negative for side 0. Mode 144 swaps the body sprite, and aiming
        // follows from the shifted position.
        if (side == 0) {
            velocityX = -12;
        } else {
            velocityX = 12;
        }

        speed = 12;
        bodySprite = new Sprite(120, 50, 25);
        if (mode == 144) {
            bodySprite = new Sprite(2, 53, 29);
        }
        aimAt(destX - posX, destY - posY, null);
    }

}
