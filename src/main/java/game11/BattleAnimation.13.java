package game11;

public final class BattleAnimation extends Scene2 {
    private int targetIndex;
    private int casterStartX;
    private int casterStartY;
    private Fighter target;
    private ObjectList elements;
    private ObjectList trail;
    private int anchorX;
    private int anchorY;
    private int phase;

    private void initBolt() {
        mainSprite = new Sprite(205, 20, 20);
        tailSprite = new Sprite(206, 20, 20);
        speed = 18;
        // Direction 0 moves the start 10 pixels to the left and any other direction moves it 10 to
        // the right, both before the aim toward the target is computed.
        if (direction == 0) {
            x -= 10;
        } else {
            x += 10;
        }
        y -= 10;
        int dx = targetX - x;
        int dy = targetY - y;
        int heading = Rand.angle(dx, dy);
        aimParticle(dx, dy, null);
        this.angle = normalizeAngle(heading);
    }

    private void initCharge() {
        // The direction is taken from the caster's facing. Direction 2 then selects the mirrored
        // offsets below.
        direction = (byte) caster.facing;
        if (skillId != 185 && skillId != 217) {
            mainSprite = new Sprite(165, 27, 50);
        } else {
            mainSprite = new Sprite(280, 50, 74, 2);
        }
        tailSprite = new Sprite(167, 78, 22);
        impactSprite = new Sprite(16, 55, 55);
        trailSprite = new Sprite(17, 55, 55);
        overlaySprite = new Sprite(8, 40, 47, 40, 47);
        duration = 30;
        speed = 12;
        int offset = -15;
        casterStartX = caster.posX;
        casterStartY = caster.posY;
        anchorX = x - 5;
        anchorY = caster.posY - 22;
        caster.lift = 0;
        if (direction == 2) {
            offset = 15;
            // When facing direction 2 the anchor moves 73 pixels to the left of x, and the offset
            // flips to +15.
            anchorX = x - 73;
        }
        x += offset;
        y -= 5;
    }

    private void initStrike() {
        duration = 24;
        speed = 12;
        mainSprite = new Sprite(8, 40, 47, 40, 47);
    }

    private void updateChainHits() {
        // every third frame the next listed target gets hit
        if (target != null && frame % 3 == 0 && targetIndex < targets.size()) {
            TargetRef ref = (TargetRef) targets.get(targetIndex);
            targetIndex++;
            Fighter hit;
            if (ref != null && (hit = Fighter.findByServerId((int) ref.type, ref.id)) != null) {
                int flip = 0;
                if (caster.posX < hit.posX) {
                    flip = 2;
                }
                int offsetX = 12;
                if (direction == 0) {
                    offsetX = -12;
                }
                int variant = 0;
                if (skillId == 37) {
                    variant = 2;
                }
                // The effect starts at two thirds of the caster's height above its feet, lowered
                // by lift and nudged by 10, and is tied to the hit fighter by its server type and
                // id.
                World.spawnEffect((short) 13, variant, caster.posX + offsetX, caster.posY - caster.lift - (caster.height / 3 << 1) + 10, hit.serverType, hit.serverId, (byte) flip, owner);
            }
        }
        // Once duration is reached no new points are added, and the animation ends only after the
        // existing points have aged out, which takes at most 3 more frames.
        if (frame >= duration) {
            if (elements.size() == 0) {
                finish();
            }
        } else if (skillId == 37 && frame % 2 == 0) {
            TrailPoint point = new TrailPoint(x + Rand.jitter(15), y + Rand.jitter(20));
            elements.add(point);
        }
        // The index steps back after a removal so the element that slid into slot i is not
        // skipped.
        for (int i = 0; i < elements.size(); i++) {
            TrailPoint point = (TrailPoint) elements.get(i);
            point.age++;
            if (point.age >= 3) {
                elements.remove(point);
                i--;
            }
        }
    }

    private void updateThrow() {
        if (frame == 1) {
            int offsetX = 15;
            if (direction == 0) {
                offsetX = -15;
            }
            World.spawnEffect((short) 30, 0, x + offsetX, y - caster.height / 2, 300, direction, owner);
        }
        // Frame 8 reads caster.height and target, so both the null check and targetGone guard
        // those reads. Frame 1 above has no such check.
        if (frame == 8 && caster != null) {
            int offsetX = 27;
            if (direction == 0) {
                offsetX = -27;
            }
            if (skillId == 47 || skillId == 48) {
                int variant = 0;
                if (skillId == 48) {
                    variant = 1;
                }
                if (!targetGone(2)) {
                    World.spawnEffect((short) 37, variant, x + offsetX, y - caster.height / 2, target.serverType, target.serverId, direction, owner);
                }
            }
        }
        if (frame >= duration) {
            caster.shake = 0;
            finish();
        }
    }

    private void updateGrab() {
        if (!targetGone(1)) {
            // This is set again every frame while the target is present, so the caster stays held
            // and posed until the final frame releases it.
            caster.held = true;
            caster.pose = 2;
            caster.holdTime = holdTime;
        }
        if (frame >= duration) {
            if (!targetGone(1)) {
                caster.held = false;
                caster.pose = 0;
            }
            World.spawnEffect((short) 86, 0, x + (direction == 0 ? 20 : -20), y, direction, owner);
            World.spawnEffect((short) 9, 0, targetX, targetY + 25, direction, owner);
            finish();
        }
    }

    private void updateTeleport() {
        if (frame < 2) {
            // Gives shake -3 on frame 0 and 0 on frame 1. From frame 6 on the value below
            // decreases by 3 each frame: 0, -3, -6, and so on.
            shake = -3 + frame * 3;
        }
        if (frame == 4) {
            if (!targetGone(1) && caster == World.localPlayer) {
                int startX = x;
                int destX = this.targetX;
                int startY = this.y;
                int destY = targetY + mainSprite.height / 2;
                // This repeats the outer test, so the else branch below can never run.
                if (caster == World.localPlayer) {
                    // Distance is taken from the start point to itself, so it is always 0 and this
                    // branch always runs: the caster is placed at the destination before the
                    // stepped path is pushed.
                    if (Fighter.distance(startX, startY, startX, startY) <= 30) {
                        caster.posX = destX;
                        caster.posY = destY;
                    }
                    int span = Rand.abs(startX - destX);
                    if (span < Rand.abs(startY - destY)) {
                        span = Rand.abs(startY - destY);
                    }
                    // Steps follow the larger axis span, at 20 pixels each, with at least one. For
                    // example, a span of 95 gives 4 steps, and with dx = 95 stepX is 23, so the
                    // loop covers 92 pixels.
                    int steps = span / 20;
                    if (steps == 0) {
                        steps = 1;
                    }
                    // These steps are added to the caster's current position, which has already
                    // been set to the destination, so the pushed points are offset from the
                    // straight start-to-destination line.
                    int stepX = (destX - startX) / steps;
                    int stepY = (destY - startY) / steps;
                    // the caster's path is reported in steps of about 20 pixels
                    for (int step = 0; step < steps; step++) {
                        caster.posX += stepX;
                        caster.posY += stepY;
                        Movement.get().push((short) caster.posX, (short) caster.posY);
                    }
                    // Integer division leaves a remainder that the loop does not cover, so the
                    // exact destination is set and pushed once more as the final point.
                    caster.posX = destX;
                    caster.posY = destY;
                    Movement.get().push((short) caster.posX, (short) caster.posY);
                } else {
                    caster.posX = destX;
                    caster.posY = destY;
                }
            }
            // The animation jumps to the target point on frame 4 whether or not the caster was
            // moved.
            shake = 0;
            x = this.targetX;
            this.y = targetY;
        }
        if (frame > 5) {
            shake = 3 - (frame - 5) * 3;
        }
        if (frame >= duration) {
            if (!targetGone(1)) {
                caster.held = false;
                if (caster.statusAnim != null) {
                    caster.statusAnim.setMode((byte) 0);
                }
            }
            if (!targetGone(2)) {
                World.spawnEffect((short) 9, 0, target.posX, target.posY + 25, direction, owner);
            }
            World.spawnEffect((short) 86, 0, x + (direction == 0 ? -10 : 10), this.y - 25, direction, owner);
            finish();
        }
    }

    private void updateVolley() {
        for (int i = 0; i < elements.size(); i++) {
            Particle shot = (Particle) elements.get(i);
            shot.update();
            if (shot.age >= shot.duration) {
                elements.remove(shot);
                World.spawnEffect((short) 1, 0, shot.x, shot.y, direction, owner);
                i--;
            }
        }
        // Three shots are fired, on frames 10, 13 and 15. Each one re-reads the target position
        // when the target is still present, otherwise it reuses the last target point.
        if (frame == 10 || frame == 13 || frame == 15) {
            if (!targetGone(2)) {
                targetX = target.posX;
                targetY = target.posY - target.height / 2 + Rand.jitter(8);
            }
            prepareShot();
            if (!targetGone(1)) {
                caster.turnDirection = direction;
            }
            int dx = targetX - x;
            int dy = targetY - y;
            int heading = Rand.angle(dx, dy);
            Particle shot = aimParticle(dx, dy, new Particle());
            shot.mode = normalizeAngle(heading);
            elements.add(shot);
            World.spawnEffect((short) 3, 0, x, y, direction, owner);
            World.spawnEffect((short) 93, 2, x, y, direction, owner);
        }
        if (frame >= duration && elements.size() == 0) {
            finish();
        }
    }

    private void updateBarrage() {
        for (int i = 0; i < elements.size(); i++) {
            Particle shot = (Particle) elements.get(i);
            shot.update();
            if (shot.age >= shot.duration) {
                World.spawnEffect((short) 81, 0, shot.x, shot.y, direction, owner);
                World.spawnEffect((short) 1, 0, shot.x, shot.y, direction, owner);
                elements.remove(shot);
                i--;
            }
        }
        // Frames 9 and 19 fire a second shot 10 pixels higher. Because y is only restored on
        // frames where the target is present, the raised y carries over when the target is gone.
        if (frame == 4 || frame == 9 || frame == 14 || frame == 19) {
            if (!targetGone(3)) {
                targetX = target.posX;
                targetY = target.posY - target.height / 2 + Rand.jitter(8);
                y = caster.posY - caster.height / 2 - 6;
                if (direction == 0) {
                    x = caster.posX - 22;
                } else {
                    x = caster.posX + 22;
                }
            }
            World.spawnEffect((short) 3, 0, x, y, direction, owner);
            prepareShot();
            if (!targetGone(1)) {
                caster.turnDirection = direction;
            }
            int count = 1;
            if (frame == 9 || frame == 19) {
                count = 2;
            }
            for (int n = 0; n < count; n++) {
                if (n == 1) {
                    y -= 10;
                }
                int dx = targetX - x;
                int dy = targetY - y;
                int heading = Rand.angle(dx, dy);
                Particle shot = aimParticle(dx, dy, new Particle());
                shot.mode = normalizeAngle(heading);
                elements.add(shot);
            }
        }
        if (frame >= duration && elements.size() == 0) {
            finish();
        }
    }

    private void updateScatterShot() {
        if (frame == 10 && !targetGone(2)) {
            World.spawnEffect((short) 108, 1, target.posX, target.posY - target.height / 2, direction, owner);
        }
        for (int i = 0; i < elements.size(); i++) {
            Particle shot = (Particle) elements.get(i);
            shot.update();
            if (shot.age >= shot.duration) {
                elements.remove(shot);
                i--;
            }
        }
        // Bursts fire on frames 6, 9, 12, 15 and 18, each with 6 to 9 shots, as far as the bounds
        // of Rand.between allow.
        if (frame > 4 && frame % 3 == 0 && frame <= 19) {
            World.spawnEffect((short) 3, 0, x, y, direction, owner);
            int count = Rand.between(6, 9);
            // a fan of shots spread evenly up and down
            for (int i = 0; i < count; i++) {
                Particle shot = new Particle();
                // Particle positions are kept in tenths of a pixel, so the pixel coordinates are
                // scaled by 10 here, and so is the horizontal speed below.
                shot.fineX = x * 10;
                shot.fineY = y * 10;
                shot.velocityX = speed * 10 * directionSign + Rand.jitter(7);
                // The shots are spaced 13 units apart in vertical speed and centred on zero. For
                // example, with count 6 the speeds are -39, -26, -13, 0, 13 and 26.
                shot.velocityY = -(count * 13) / 2 + i * 13;
                shot.mode = 0;
                shot.duration = 16;
                shot.tag = direction;
                elements.add(shot);
            }
            applyAimOffset(5, 5, 10, true);
        }
        if (frame >= this.duration && elements.size() == 0) {
            finish();
        }
    }

    private void updateImpact() {
        if (frame == 3) {
            World.spawnEffect((short) 3, 0, x, y, direction, owner);
        }
        // The hit effects fire twice: two frames before the end, and again on the final frame.
        if (frame == duration - 2) {
            World.spawnEffect((short) 1, 0, targetX + Rand.jitter(12), targetY + Rand.jitter(12), direction, owner);
            World.spawnEffect((short) 93, 1, targetX + Rand.jitter(12), targetY + Rand.jitter(12), direction, owner);
        }
        if (frame >= duration) {
            World.spawnEffect((short) 1, 0, targetX + Rand.jitter(12), targetY + Rand.jitter(12), direction, owner);
            World.spawnEffect((short) 93, 1, targetX + Rand.jitter(12), targetY + Rand.jitter(12), direction, owner);
            finish();
        }
    }

    private void updateCast() {
        if (frame == 1) {
            World.spawnEffect((short) 5, 0, x, y, direction, owner);
        }
        if (frame >= duration) {
            World.spawnEffect((short) 1, 0, targetX + Rand.jitter(12), targetY + Rand.jitter(12), direction, owner);
            if (skillId == 64) {
                World.spawnEffect((short) 12, 1, targetX + Rand.jitter(12), targetY + Rand.jitter(12), direction, owner);
            } else if (skillId == 66) {
                markHit(1, target);
                World.spawnEffect((short) 4, 2, targetX + Rand.jitter(12), targetY + Rand.jitter(12), direction, owner);
            }
            World.spawnEffect((short) 93, 2, targetX + Rand.jitter(12), targetY + Rand.jitter(12), direction, owner);
            finish();
        }
    }

    private void updateProjectile() {
        // Nothing happens on frames 0 and 1. After that the animation ends as soon as no shots
        // remain, without waiting for duration, so a shot has to be in elements before frame 2.
        if (frame > 1) {
            for (int i = 0; i < elements.size(); i++) {
                Particle shot = (Particle) elements.get(i);
                shot.update();
                if (shot.age >= shot.duration) {
                    markHit(1, target);
                    int variant = 0;
                    if (skillId == 9) {
                        World.spawnEffect((short) 3, 0, targetX, targetY, direction, owner);
                    } else if (skillId == 53) {
                        World.spawnEffect((short) 38, 1, targetX, targetY, direction, owner);
                        variant = 1;
                    } else if (skillId == 163) {
                        applyAimOffset(5, 5, 10, true);
                        World.spawnEffect((short) 42, 0, targetX, targetY, direction, owner);
                        variant = 1;
                    }
                    World.spawnEffect((short) 6, variant, targetX, targetY, direction, owner);
                    World.spawnEffect((short) 93, 1, targetX, targetY, direction, owner);
                    elements.remove(shot);
                    i--;
                }
            }
            if (elements.size() == 0) {
                finish();
            }
            return;
        }
    }

    private void updateDoubleShot() {
        if (frame == 12 || frame == 22) {
            y += 5;
            int i = 0;
            Particle shot = aimParticle(targetX - x, targetY - y, new Particle());
            if (frame == 22) {
                shot.mode = 1;
            }
            elements.add(shot);
        }
        if (skillId == 222) {
            for (int i = 0; i < trail.size(); i++) {
                TrailPoint point = (TrailPoint) trail.get(i);
                point.age++;
                // Trail points advance one sprite frame every two ticks, so each point lives for
                // twice the trail sprite's frame count.
                if (point.age / 2 >= trailSprite.frameCount) {
                    trail.removeAt(i);
                    i--;
                }
            }
        }
        if (frame > 1) {
            for (int i = 0; i < elements.size(); i++) {
                Particle shot = (Particle) elements.get(i);
                if (skillId == 222 && !Config.reducedEffects) {
                    TrailPoint point = new TrailPoint(shot.fineX, shot.fineY);
                    trail.add(point);
                }
                shot.update();
                // Shots here hit one tick later than in the other modes, because the test is >
                // rather than >=.
                if (shot.age > shot.duration) {
                    markHit(1, target);
                    int variant = 1;
                    if (skillId == 190) {
                        variant = 2;
                    } else if (skillId == 222) {
                        variant = 3;
                    }
                    applyAimOffset(5, 5, 10, true);
                    // The second shot, fired on frame 22, is marked with mode 1 and ends in the
                    // larger burst effect.
                    if (shot.mode == 1) {
                        int burst = 2;
                        if (skillId == 190 || skillId == 222) {
                            burst = 8;
                            World.spawnEffect((short) 108, 3, targetX, targetY, direction, owner);
                        }
                        World.spawnEffect((short) 54, burst, targetX, targetY, direction, owner);
                    } else if (skillId == 222 && !Config.reducedEffects) {
                        World.spawnEffect((short) 139, 0, targetX, targetY, direction, owner);
                    }
                    World.spawnEffect((short) 42, 0, targetX, targetY, direction, owner);
                    World.spawnEffect((short) 6, variant, targetX, targetY, direction, owner);
                    World.spawnEffect((short) 108, 8, targetX, targetY, direction, owner);
                    elements.remove(shot);
                    i--;
                }
            }
        }
        if (frame >= duration && elements.size() == 0) {
            finish();
        }
    }

    private void updateBeam() {
        if (frame == 10 && !targetGone(2)) {
            Particle shot = aimParticle(target.posX - x, target.posY - y, new Particle());
            elements.add(shot);
        }
        for (int i = 0; i < elements.size(); i++) {
            Particle shot = (Particle) elements.get(i);
            shot.update();
            if (shot.age >= shot.duration) {
                elements.remove(shot);
                i--;
            }
        }
        if (frame >= duration && elements.size() == 0) {
            if (!targetGone(2)) {
                World.spawnEffect((short) 8, 0, target.posX, target.posY - target.height / 2, direction, owner);
                World.spawnEffect((short) 93, 1, target.posX, target.posY - target.height / 2, direction, owner);
            }
            finish();
        }
    }

    private void updateHiddenBeam() {
        // the caster is hidden between frames 2 and 16
        if (frame >= 2 && frame <= 16) {
            if (!targetGone(1)) {
                caster.visible = false;
            }
        } else {
            caster.visible = true;
        }
        if (frame == 14 && !targetGone(2)) {
            Particle shot = aimParticle(target.posX - x, target.posY - y, new Particle());
            elements.add(shot);
        }
        for (int i = 0; i < elements.size(); i++) {
            Particle shot = (Particle) elements.get(i);
            shot.update();
            if (shot.age >= shot.duration) {
                elements.remove(shot);
                i--;
            }
        }
        if (frame >= duration && elements.size() == 0) {
            if (!targetGone(2)) {
                World.spawnEffect((short) 41, 0, target.posX, target.posY - target.height / 2, direction, owner);
                World.spawnEffect((short) 8, 0, target.posX, target.posY - target.height / 2, direction, owner);
            }
            finish();
        }
    }

    private void updateRain() {
        if (frame >= 2 && frame <= 16) {
            if (!targetGone(1)) {
                caster.visible = false;
            }
        } else {
            caster.visible = true;
        }
        // From frame 24 to 34, each frame has about a three-in-four chance to drop 1 to 3 effects
        // near the target.
        if (frame >= 24 && frame <= 34 && !targetGone(2) && Rand.below(4) != 0) {
            int count = Rand.between(1, 3);
            for (int i = 0; i < count; i++) {
                World.spawnEffect((short) 90, 1, Rand.around(0, 25) + target.posX, target.posY - 10, direction, owner);
            }
        }
        for (int i = 0; i < elements.size(); i++) {
            Particle shot = (Particle) elements.get(i);
            shot.update();
            if (shot.age >= shot.duration) {
                elements.remove(shot);
                i--;
            }
        }
        if ((frame == 10 || frame == 16) && !targetGone(3)) {
            // This form takes explicit start and end points: from the caster's chest to 70 above
            // the target.
            Particle shot = aimParticle(target.posX - x, target.posY - 60 - y, new Particle(), x, caster.posY - caster.height / 2, target.posX, target.posY - 70);
            shot.mode = 1;
            elements.add(shot);
        }
        if (frame >= this.duration && elements.size() == 0) {
            if (!targetGone(2)) {
                applyAimOffset(5, 5, 10, true);
                World.spawnEffect((short) 41, 0, target.posX, target.posY - target.height / 2, direction, owner);
                World.spawnEffect((short) 8, 0, target.posX, target.posY - target.height / 2, direction, owner);
                World.spawnEffect((short) 108, 8, target.posX, target.posY - target.height / 2, direction, owner);
            }
            finish();
        }
    }

    private void updateMultiTarget() {
        if (frame == 4) {
            applyAimOffset(5, 5, 10, true);
        }
        if (frame >= 6 && frame <= duration) {
            if (!targetGone(1) && Rand.below(2) == 0) {
                caster.shake = Rand.jitter(2);
                shake = caster.shake;
            }
            if (frame % 3 == 0) {
                if (targetIndex < targets.size()) {
                    TargetRef ref = (TargetRef) targets.get(targetIndex);
                    targetIndex++;
                    Fighter hit;
                    if (ref != null && (hit = Fighter.findByServerId((int) ref.type, ref.id)) != null) {
                        int dx = hit.posX - x;
                        int dy = hit.posY - caster.height / 2 - this.y;
                        Particle shot = new Particle();
                        // y is shifted by a random amount only while the shot is aimed and then
                        // restored, so the animation's own position does not drift.
                        int savedY = this.y;
                        this.y += Rand.jitter(15);
                        Particle aimed = aimParticle(dx, dy, shot);
                        this.y = savedY;
                        aimed.tag = 1;
                        aimed.linger = 0;
                        if (skillId == 220) {
                            aimed.linger = 5;
                        }
                        // Alternates the shot variant by target count. The trail point copies it
                        // below.
                        aimed.mode = targetIndex % 2;
                        elements.add(aimed);
                    }
                } else if (!Config.reducedEffects) {
                    // out of targets: shots fly off at random
                    targetIndex++;
                    int dx = directionSign * 140 + Rand.jitter(20);
                    int dy = Rand.jitter(80);
                    Particle shot = new Particle();
                    int savedY = this.y;
                    this.y += Rand.jitter(15);
                    Particle aimed = aimParticle(dx, dy, shot);
                    this.y = savedY;
                    aimed.tag = 0;
                    if (skillId == 220) {
                        aimed.linger = 5;
                    }
                    aimed.mode = targetIndex % 2;
                    elements.add(aimed);
                }
            }
        }
        // The end waits for the trail to empty, not for elements. Trail points are still added
        // while shots live, so the trail only empties after every shot has been removed.
        if (frame >= duration && trail.size() == 0) {
            if (!targetGone(1)) {
                caster.shake = 0;
            }
            finish();
        }
        for (int i = 0; i < trail.size(); i++) {
            TrailPoint point = (TrailPoint) trail.get(i);
            point.age++;
            if (point.age >= trailSprite.frameCount) {
                trail.remove(point);
                i--;
            }
        }
        for (int i = 0; i < elements.size(); i++) {
            Particle shot = (Particle) elements.get(i);
            shot.update();
            TrailPoint point = new TrailPoint(shot.fineX, shot.fineY);
            point.variant = shot.mode;
            trail.add(point);
            // The impact fires exactly once, on the tick when age equals duration. The shot then
            // lingers for linger more ticks before removal, and only aimed shots (tag 1) get the
            // impact.
            if (shot.age == shot.duration && shot.tag == 1) {
                World.spawnEffect((short) 35, 0, shot.fineX, shot.fineY, direction, owner);
                World.spawnEffect((short) 108, 7, shot.fineX, shot.fineY, direction, owner);
            }
            if (shot.age >= shot.duration + shot.linger) {
                elements.remove(shot);
                i--;
            }
        }
    }

    private void updateDrain() {
        // A zero height skips the hits and effects, and also keeps the height / 4 * 3 bound passed
        // to Rand.between above zero.
        if (target != null && target.height > 0 && frame % 4 == 0) {
            if (skillId == 14) {
                markHit(0, target);
            }
            if (!targetGone(2)) {
                World.spawnEffect((short) 1, 0, target.posX + Rand.jitter(15), target.posY - Rand.between(0, target.height / 4 * 3), direction, owner);
                World.spawnEffect((short) 93, 2, target.posX + Rand.jitter(15), target.posY - Rand.between(0, target.height / 4 * 3), direction, owner);
            }
            if (skillId == 44) {
                markHit(1, target);
                if (!targetGone(2)) {
                    World.spawnEffect((short) 1, 0, target.posX + Rand.jitter(15), target.posY - Rand.between(0, target.height / 4 * 3), direction, owner);
                }
                int offsetX = 25;
                if (direction == 0) {
                    offsetX = -25;
                }
                if (!targetGone(1)) {
                    World.spawnEffect((short) 35, 0, caster.posX + offsetX, caster.posY - caster.lift - (caster.height / 3 << 1) + 10, direction, owner);
                }
            }
        }
        if (frame >= duration) {
            finish();
        }
    }

    private void updateLeapShot() {
        if ((frame == 4 || frame == 10) && !targetGone(1)) {
            World.spawnEffect((short) 30, 0, caster.posX, caster.posY - caster.height / 2, 200, direction, owner);
        }
        // the caster rises, hovers and comes down again
        if (frame >= 1 && frame <= 4 && !targetGone(1)) {
            caster.lift = frame * 14;
        }
        if (frame >= 5 && frame <= 13 && !targetGone(1)) {
            caster.lift = 56;
        }
        if (frame >= 14 && frame <= 17 && !targetGone(1)) {
            caster.lift = (17 - frame) * 14;
        }
        if (frame == 5 || frame == 11) {
            int offsetX = 20;
            if (direction == 0) {
                offsetX = -20;
            }
            if (!targetGone(1)) {
                World.spawnEffect((short) 16, 0, x, caster.posY - caster.height / 2 - 10 - caster.lift, direction, owner);
                World.spawnEffect((short) 16, 1, x + offsetX, caster.posY - caster.height / 2 - 10 - caster.lift, direction, owner);
            }
        }
        if (!targetGone(3) && (frame == 6 || frame == 12)) {
            applyAimOffset(5, 5, 10, true);
            int flip = 0;
            if (caster.posX < target.posX) {
                flip = 2;
            }
            int offsetX = 18;
            if (direction == 0) {
                offsetX = -18;
            }
            World.spawnEffect((short) 27, 2, caster.posX + offsetX, caster.posY - caster.lift - caster.height / 2, target.serverType, target.serverId, (byte) flip, owner);
        }
        if (frame >= duration && elements.size() == 0) {
            if (!targetGone(1)) {
                // Lift is reset at the end so the caster does not stay raised after the animation.
                caster.lift = 0;
            }
            World.spawnEffect((short) 1, 0, targetX, targetY, direction, owner);
            finish();
        }
    }

    private void updateAimedShot() {
        if (frame == 1 && !targetGone(1)) {
            World.spawnEffect((short) 30, 0, caster.posX, caster.posY - caster.height / 2, 300, direction, owner);
        }
        if (frame == 11) {
            int offsetX = 20;
            if (direction == 0) {
                offsetX = -20;
            }
            if (!targetGone(1)) {
                World.spawnEffect((short) 16, 0, x, caster.posY - caster.height / 2 - 10, direction, owner);
                World.spawnEffect((short) 16, 1, x + offsetX, caster.posY - caster.height / 2 - 10, direction, owner);
            }
        }
        if (!targetGone(3) && frame == 12) {
            int flip = 0;
            if (caster.posX < target.posX) {
                flip = 2;
            }
            int offsetX = 18;
            if (direction == 0) {
                offsetX = -18;
            }
            World.spawnEffect((short) 27, 0, caster.posX + offsetX, caster.posY - caster.lift - caster.height / 2, target.serverType, target.serverId, (byte) flip, owner);
        }
        if (frame >= duration && elements.size() == 0) {
            World.spawnEffect((short) 1, 0, targetX, targetY, direction, owner);
            finish();
        }
    }
}
