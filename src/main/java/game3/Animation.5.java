package game3;

public final class Animation extends Entity {

    private byte type = 0;

    /** Individual particle objects. */
    private ObjectList particles = new ObjectList();

    /** Particles that spawn a trail effect when they expire. */
    private ObjectList backBuffer = new ObjectList();

    /** Target entity for following behavior. */
    private Player2 target;

    private boolean active = true;
    private long startTime;

    /** Time after which the beam cycle ends. */
    private int phase;
    /** Number of beam pairs per cycle. */
    private int phase2 = 0;

    private static int[][] frameTable2;

    private int[] angles;

    private int angleSet;
    private int minRadius;
    private int maxRadius;

    private void updateAndSpawn() {
        posX += velX;
        posY += velY;

        // Snap back relative to the origin on these frames
        if (frame == 2 || frame == 4 || frame == 6) {
            // On frames 2, 4 and 6 posX jumps back to originX offset by 24 units per unit of
            // accel. Any movement from velX on those frames is overwritten.
            posX = originX - (accel << 1) * 12;
        }
        // Accelerate from frame 7 on
        if (frame >= 7 && velX <= 20) {
            // Speeding up stops once velX exceeds 20, so the speed ends near 20 plus one step of
            // accel*2.
            velX += accel << 1;
        }

        // Update all particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p;
            (p = (Particle) particles.get(i)).update();

            // Reset the frame of aged bars in mode 0
            if (this.mode == 0 && p.age == 2) {
                p.frame = 0;
            }

            // Remove expired bars
            if (p.age >= p.lifetime) {
                particles.remove(p);
                // Step the index back after a removal so the element shifted into slot i is not
                // skipped. The same pattern is used in every loop below that removes from a list
                // while walking it.
                i--;
            }
        }

        // Add bars for the current frame
        if (frame < duration) {
            if (this.mode == 1) {
                // Column of bars
                for (int i = 0; i <= rowCounts[frame]; i++) {
                    Particle p;
                    (p = new Particle()).posX = posX;
                    // Centres the column on posY with 20 pixels between bars. Example:
                    // rowCounts[frame] = 2 gives three bars at posY-20, posY and posY+20.
                    p.posY = posY - rowCounts[frame] * 10 + i * 20;

                    // Inner bars live longer than outer ones
                    if (rowCounts[frame] >= 2) {
                        // Only the middle bars get lifetime 4 or 6, so the column shrinks from the
                        // outside in as the outer bars expire first.
                        if (rowCounts[frame] == 2) {
                            // 3 bars
                            if (i == 1) {
                                p.lifetime = 4;
                            } else
                                p.lifetime = 2;
                        } else if (rowCounts[frame] == 3) {
                            // 4 bars
                            if (i == 1 || i == 2)
                                p.lifetime = 4;
                            else
                                p.lifetime = 2;
                        } else {
                            // 5 or more bars
                            if (i == 2)
                                p.lifetime = 6;
                            else if (i == 1 || i == 3)
                                p.lifetime = 4;
                            else
                                p.lifetime = 2;
                        }
                    } else
                        p.lifetime = 2;
                    particles.add(p);
                }
            } else if (rowCounts[frame] == 2) {
                // Single bar
                Particle p;
                (p = new Particle()).posX = posX;
                p.posY = posY;
                p.frame = 1;
                p.lifetime = 4;
                particles.add(p);
            }
        }

        // Clean up finished animation
        if (frame >= duration && particles.size() == 0)
            finish();
    }

    /**
     * Ages particles and emits new ones around the current position
     */
    private void tickDrops() {
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);

            Particle p2 = p;
            p2.age++;

            // Remove after lifetime expires
            if (p2.age >= 3) {
                particles.remove(p2);
                i--;
            }
        }

        // Particles keep ageing after the duration ends, so finishing waits until the list drains.
        if (frame >= duration) {
            // Clean up when all particles expire
            if (particles.size() == 0)
                finish();
        } else if (type == 2 || type == 3) {
            // Emit particles every other frame
            if (frame % 2 == 0) {
                Particle p = new Particle(posX + MathUtil.randomSpread(15), posY + MathUtil.randomSpread(20));
                particles.add(p);
            }
        }
    }

    /**
     * Particles spawned along the way from a point toward a target location
     */
    private void updateSpark() {
        // Lock onto target
        if (frame == duration) {
            // At the end of travel the effect snaps to the target, and markers are spawned at
            // targetX and targetY.
            lockTarget(1, target);

            // Target marker based on type
            if (type == 1) {
                GameScreen.spawnEffect((short) 25, 0, targetX, targetY, facing, layer);
            } else {
                GameScreen.spawnEffect((short) 8, 0, targetX, targetY, facing, layer);
            }

            GameScreen.spawnEffect((short) 93, 2, targetX, targetY, facing, layer);
        }

        // Wait and expire
        if (frame >= duration) {
            // Clean up after particles expire
            if (particles.size() == 0)
                finish();
        } else if (frame >= 1) {
            // Spawn particles during travel
            if (type == 1) {
                Particle p = new Particle(posX, posY);
                particles.add(p);
            }

            posX += velX;
            posY += velY;
        }

        // Launch from start to target
        if (frame == 1) {
            // Update target position to follow the moving target
            if (target != null) {
                // Refreshes targetY from the target's current centre on the launch frame; targetX
                // is left as stored.
                targetY = target.posY - (target.height / 2);
            }

            // Calculate direction
            int dx = targetX - posX;
            int dy = targetY - posY;

            // Move toward target
            speed = 14;
            // speed must be set before launchAt, which is given the raw delta toward the target.
            launchAt(dx, dy, null);

            // Wait for impact
            duration += 2;
        }

        // Update particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);

            Particle p2 = p;
            p2.age++;

            // Remove expired particles
            if (p2.age >= 4) {
                particles.remove(p2);
                i--;
            }

        }

    }

    /**
     * Particles spawned around a fixed position
     */
    private void updateDust() {
        // Spawning happens only on even frames, so about duration/2 particles are made in total.
        if (frame < duration && frame % 2 == 0) {
            Particle p;
            (p = new Particle()).posX = posX + MathUtil.randomSpread(20);
            p.posY = posY + MathUtil.randomSpread(20);

            // Random frame for effect 138
            if (effectId == 138)
                p.frame = MathUtil.random(2);
            particles.add(p);
        }

        // Clean up after duration expires
        if (frame > duration && particles.size() == 0)
            finish();

        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);

            Particle p2 = p;
            p2.age++;

            // Remove after lifetime
            if (p2.age >= 6) {
                particles.remove(p2);
                i--;
            }
        }

    }

    /**
     * Burst spawning rings of particles and leaving trail effects
     */
    private void updateBurst() {
        // Clean up after duration expires
        if (frame >= duration)
            finish();

        // Initial burst ring (8 particles at 45-degree intervals)
        if (frame == 0) {
            int step = 0;
            for (int k = 0; k < 8; k++) {
                // sin and cos are scaled by 1000 here, so the ring is an ellipse. Example: step 0
                // puts the particle at posX+45, posY.
                Particle p = new Particle(posX + MathUtil.cos(step) * 45 / 1000, posY
                        + MathUtil.sin(step) * 35 / 1000);
                particles.add(p);
                step += 45;
            }
        }

        int spawned = 0;
        // Second ring of 12 particles
        if (frame == 3) {
            int idx = 0; // Angle index for particle placement
            for (int k = 0; k < 12; k++) {
                Particle p = new Particle(posX + MathUtil.cos(idx) * 75 / 1000, posY
                        + MathUtil.sin(idx) * 45 / 1000);
                particles.add(p);

                int tile;

                // Leave a trail where the tile is 0 or 2
                if (type == 11 || type == 12) {
                    if ((tile = Game.TileMap.getTile(p.posX, p.posY)) == 0 || tile == 2) {
                        // The same particle object is added to both lists. It is dropped from
                        // particles at age 3 but keeps ageing in backBuffer until age 8.
                        backBuffer.add(p);
                        GameScreen.spawnEffect((short) 110, 0, p.posX, p.posY, facing, layer);
                    }
                }

                // 12 steps of 30 units close a full 360 circle.
                idx += 15 << 1;
            }
        }

        // Third ring of 24 particles
        if (frame == 6 && type != 12) {
            int idx = 0; // Angle index for particle placement
            for (int k = 0; k < 24; k++) {
                spawned++;
                Particle p = new Particle(posX + MathUtil.cos(idx) * 85 / 1000, posY
                        + MathUtil.sin(idx) * 55 / 1000);
                particles.add(p);
                int tile;

                // Leave a trail where the tile is 0 or 2
                if (type == 1) {
                    if ((tile = Game.TileMap.getTile(p.posX, p.posY)) == 0 || tile == 2) {
                        backBuffer.add(p);
                        // Only every second matching position spawns effect 110, which halves the
                        // number of effects in the denser rings.
                        if (spawned % 2 == 0)
                            GameScreen.spawnEffect((short) 110, 0, p.posX, p.posY, facing, layer);
                    }
                }
                // 24 steps of 15 units make 360.
                idx += 15;
            }
        }

        // Fourth ring of 32 particles
        if (frame == 10 && type == 11) {
            int idx = 0; // Angle index for particle placement
            for (int k = 0; k < 32; k++) {
                spawned++;
                Particle p = new Particle(posX + MathUtil.cos(idx) * 115 / 1000, posY
                        + MathUtil.sin(idx) * 80 / 1000);
                particles.add(p);
                int tile;

                // Leave a trail where the tile is 0 or 2
                if (type == 11) {
                    if ((tile = Game.TileMap.getTile(p.posX, p.posY)) == 0 || tile == 2) {
                        backBuffer.add(p);
                        if (spawned % 2 == 0)
                            GameScreen.spawnEffect((short) 110, 0, p.posX, p.posY, facing, layer);
                    }
                }
                // 32 steps of 11 units make 352, so the ring leaves a small gap before its start.
                idx += 11;
            }
        }

        // Update burst particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);

            Particle p2 = p;
            p2.age++;

            // Remove after 3 frames
            if (p2.age >= 3) {
                particles.remove(p2);
                i--;
            }
        }

        // Expire trail particles, spawning an effect for every other one
        int removed = 0;
        for (int k = 0; k < backBuffer.size(); k++) {
            Particle p = (Particle) backBuffer.get(k);

            Particle p2 = p;
            p2.age++;
            if (p2.age >= 8) {
                if (removed % 2 == 0)
                    GameScreen.spawnEffect((short) 63, 0, p2.posX, p2.posY, facing, layer);
                removed++;
                backBuffer.remove(p2);
                // Adjust index after removal to maintain correct iteration
                k--;
            }
        }

    }

    private void resetCycleShort() {
        // Update beams
        for (int i = 0; i < particles.size(); i++) {
            Beam beam;
            (beam = (Beam) particles.get(i)).update();

            // Remove after duration expires
            if (frame >= duration) {
                particles.remove(beam);
                i--;
            }
        }

        // Check if animation time has run out
        if (frame >= duration) {
            // phase is compared with elapsed time since startTime. Until it is reached, a new
            // cycle of 4 to 6 frames is started with fresh beams.
            if ((Game.currentTime - startTime) >= this.phase) {
                particles.clear();
                finish();
            } else {
                duration = MathUtil.randomBetween(4, 6);
                frame = 0;
                // colorRange 0 leaves the beam colours at their defaults; spawnBeams only
                // randomises when colorRange > 1.
                spawnBeams(speed, this.minRadius, maxRadius, 0, this.phase2);

            }
        }

    }

    private void resetCycleLong() {
        // Update beams
        for (int i = 0; i < particles.size(); i++) {
            Beam beam;
            (beam = (Beam) particles.get(i)).update();

            // Remove after duration expires
            if (frame >= duration) {
                particles.remove(beam);
                i--;
            }
        }

        // Check if animation time has run out
        if (frame >= duration) {
            if ((Game.currentTime - startTime) >= this.phase) {
                // Clear all beams and end animation
                particles.clear();
                finish();
            } else {
                // Respawn with a random color out of 10
                duration = MathUtil.randomBetween(4, 6);
                frame = 0;
                spawnBeams(speed, this.minRadius, maxRadius, 10, this.phase2);
            }
        }

    }

    /**
     * Trail particles following the path from origin to target
     */
    private void updateTrail() {
        // Lock onto target
        if (frame == duration) {
            lockTarget(1, target);

            // Target marker
            GameScreen.spawnEffect((short) 25, 0, targetX, targetY, facing, layer);
        }

        // Wait and expire
        if (frame >= duration) {
            // Clean up after particles expire
            if (particles.size() == 0)
                finish();
        } else if (frame >= 1) {
            // Spawn trail particles during travel
            Particle p = new Particle(posX, posY);
            particles.add(p);

            posX += velX;
            posY += velY;
        }

        // Launch from start to target
        if (frame == 1) {
            // Update target position to follow the moving target
            if (target != null) {
                targetY = target.posY - (target.height / 2);
            }

            // Calculate direction
            int dx = targetX - posX;
            int dy = targetY - posY;

            // Move toward target
            speed = 14;
            launchAt(dx, dy, null);

            // Wait for impact
            duration += 2;
        }

        // Update trail particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);

            Particle p2 = p;
            p2.age++;

            // Remove expired trail particles
            if (p2.age >= 4) {
                particles.remove(p2);
                i--;
            }
        }

    }

    /**
     * Moving effect with an impact at the target location
     */
    private void updateFall() {
        // Lock onto target
        if (frame == duration) {
            // Without a target, travel still ends but no marker or impact is shown.
            if (target != null) {
                lockTarget(1, target);

                // Target marker
                GameScreen.spawnEffect((short) 25, 0, targetX, targetY, facing, layer);
            }
        }

        // Handle travel and impact
        if (frame >= duration) {
            // Impact effect
            if (frame == duration && target != null) {
                GameScreen.spawnEffect((short) 93, 0, posX, posY, facing, layer);
            }

            // Clean up after particles expire
            if (particles.size() == 0)
                finish();
        } else {
            // Spawn trail particles
            if (type == 1 || type == 2 || type == 3 || type == 4) {
                Particle p = new Particle(posX, posY);
                particles.add(p);
            }

            posX += velX;
            posY += velY;
        }

        // Update trail particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);

            Particle p2 = p;
            p2.age++;

            // Remove expired trail particles
            if (p2.age >= 3) {
                particles.remove(p2);
                i--;
            }
        }

    }

    /**
     * Moving effect with effects on the target when it arrives
     */
    private void updateRope() {
        // Lock onto target
        if (frame == duration) {
            lockTarget(1, target);

            if (target != null) {
                // Here frame equals duration, so the variant is 0 only while duration is below 3.
                GameScreen.spawnEffect((short) 19, frame / 3 == 0 ? 0 : 1, target.posX,
                        target.posY - (target.height / 2), facing, layer);

                // Target marker
                GameScreen.spawnEffect((short) 93, 0, target.posX, target.posY
                        - (target.height / 2), facing, layer);

                if (type == 2)
                    GameScreen.spawnEffect((short) 108, 6, target.posX, target.posY
                            - (target.height / 2), facing, layer);
            }
        }

        // Wait and expire
        if (frame >= duration) {
            // Clean up after particles expire
            if (particles.size() == 0)
                finish();
        } else {
            // Two trail particles above and below the path
            if (type == 2) {
                Particle p = new Particle(posX, posY - 16);
                particles.add(p);
                Particle p2 = new Particle(posX, posY + 16);
                particles.add(p2);
            }

            posX += velX;
            posY += velY;
        }

        // Update trail particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);

            Particle p2 = p;
            p2.age++;

            // Remove expired trail particles
            if (p2.age >= 3) {
                particles.remove(p2);
                i--;
            }

        }

    }

    /**
     * Follow target position
     */
    private void followTarget() {
        // Update position to match target
        if (target != null) {
            posX = target.posX;

            if (type == 0) {
                // The position is updated before the finish check, so it is still synced on the
                // final frame.
                posY = target.posY - (target.height / 2); // target center
            } else if (type == 1) {
                posY = target.posY - target.height - 8; // above the target
            }
        }

        // Clean up after duration expires
        if (frame >= duration)
            finish();

    }

    /**
     * Particle movement with gravity
     */
    private void updateAging() {
        // Update all particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p;
            (p = (Particle) particles.get(i)).update();

            // Accelerate downward
            p.velY++;
        }

        // Clean up after duration expires
        if (frame >= duration)
            finish();
    }

    /**
     * Particles that fall until their rise time and then stop
     */
    private void updateBubbles() {
        // From frame 10 on, marker is set to -1.
        if (frame == 10)
            marker = -1;

        // Update all particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p;
            (p = (Particle) particles.get(i)).update();

            if (p.age < p.riseTime) {
                // Keep accelerating
                p.velY++;
            } else if (p.age == p.riseTime) {
                // Stop moving
                p.velX = 0;
                p.velY = 0;

                // Drop at once unless the tile is 0 or 2
                int tile;
                // A particle stops once when age equals riseTime. If the tile it stops on is not 0
                // or 2, it is removed right away by setting age to 100.
                if ((tile = Game.TileMap.getTile(p.posX, p.posY)) != 0
                        && tile != 2) {
                    // Setting age to 100 triggers the removal check below in this same pass.
                    p.age = 100;
                }
            }

            // Remove after max duration
            if (p.age >= 100 || p.age >= p.lifetime) {
                particles.remove(p);
                i--;
            }
        }

        // Clean up after animation completes
        if (frame >= duration)
            finish();

    }

    /**
     * Particles that stop at their own time and may switch to a second animation
     */
    private void updateSprites() {
        if (frame == 10)
            marker = -1;

        // Update all particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p;
            (p = (Particle) particles.get(i)).update();

            // Kind 1: frame follows the remaining lifetime
            if (p.kind == 1) {
                if (p.age > p.lifetime - 2) {
                    // Across the last two ages before lifetime, frame counts up toward 2. Example:
                    // lifetime 10, age 9 gives frame 1.
                    p.frame = 2 - (p.lifetime - p.age);
                }
                // Clamps any frame outside 0..2, such as a value left from the other animation, to
                // 2.
                if (p.frame > 2 || p.frame < 0)
                    p.frame = 2;
            }

            if (p.age < p.riseTime) {
                // Keep accelerating
                p.velY++;
            } else if (p.age == p.riseTime) {
                // Stop moving
                p.velX = 0;
                p.velY = 0;

                // Drop at once unless the tile is 0 or 2
                int tile;
                if ((tile = Game.TileMap.getTile(p.posX, p.posY)) != 0
                        && tile != 2) {
                    p.age = 100;
                } else if (effectId != 115
                        && MathUtil.random(2) == 0 && (p.frame == 2 || p.frame == 3)) {
                    // Switches some landed particles with frame 2 or 3 to kind 1. The frame resets
                    // to 0 and then follows the lifetime logic above.
                    p.kind = 1;
                    p.frame = 0;
                }
            }

            // Remove after max duration
            if (p.age >= 100 || p.age >= p.lifetime) {
                particles.remove(p);
                i--;
            }
        }

        // Clean up after animation completes or all particles expire
        if (frame >= duration && particles.size() == 0 || frame >= 80)
            finish();

    }

    /**
     * Trail of sinking particles moving toward the target
     */
    private void updateFalling() {
        // Spawn trail particles until the target is reached
        if (frame <= duration) {
            for (int i = 0; i < 3; i++) {
                Particle p;
                (p = new Particle(posX + MathUtil.randomSpread(4), posY + MathUtil.randomSpread(4))).age = MathUtil
                        .random(3);
                particles.add(p);
            }

            // Move toward target
            posX += velX;
            posY += velY;

        }

        // Show impact effect when reaching target
        if (frame == duration) {
            GameScreen.spawnEffect((short) 1, 0, targetX, targetY, facing, layer);
        }

        // Clean up after particles expire
        if (frame >= duration && particles.size() == 0)
            finish();

        // Update trail particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);

            Particle p2 = p;
            p2.posY += 2;
            p2.age++;

            // Remove after 4 frames
            if (p2.age >= 4) {
                particles.remove(p2);
                i--;
            }
        }

    }

    /**
     * Single sprite particle shown at the center
     */
    private void updateGrowth() {
        // Age particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);

            Particle p2 = p;
            p2.age++;

            // Remove at end of lifetime
            if (p2.age >= p2.lifetime) {
                particles.remove(p2);
                i--;
            }
        }

        // Spawn center sprite on frame 2
        if (frame == 2) {
            Particle p;
            (p = new Particle()).posX = posX;
            p.posY = posY;
            p.lifetime = 6; // 6-frame display
            p.sprite = new Sprite(type + 1, 55, 55); // type+1 for sprite variant
            particles.add(p);
        }

        // Clean up after duration expires
        if (frame >= duration && particles.size() == 0)
            finish();

    }

    /**
     * Moves out, stops, then flies on steered toward the target
     */
    private void updateSpawnWave() {
        if (active) {
            if (frame % 2 == 0) {
                for (int i = 0; i < 3; i++) {
                    Particle p;
                    (p = new Particle(posX + MathUtil.randomSpread(4), posY + MathUtil.randomSpread(4))).age = MathUtil
                            .random(3);
                    particles.add(p);
                }
            }

            // Move toward destination
            if (frame <= 5) {
                posX += velX;
                posY += velY;
            }

            // Stop on arrival
            if (frame == 5) {
                velX = 0;
                velY = 0;
            }

            // Switch to steered flight after the delay
            if (frame == 10) {
                // The steered phase extends the effect to 60 frames and switches to thrust-based
                // following from the current point.
                duration = 60;
                speed = 10000;
                priority = 2;

                // Direction based on facing
                angle = 0;
                switch (facing) {
                case 0: // Facing left
                    // Any facing other than 0 or 2 keeps angle 0.
                    angle = 180;
                    break;
                case 2: // Facing right
                    angle = 0;
                    break;
                default:
                    break;
                }
                thrust = 4096;
                velX = 0;
                velY = 0;
                turn = 0;
                // cos and sin are taken as scaled by 1024 here, so a shift by 10 leaves the thrust
                // components in thrust units.
                thrustX = thrust * MathUtil.cos(angle) >> 10;
                thrustY = thrust * MathUtil.sin(angle) >> 10;
            }

            // Steer toward the target
            if (frame >= 10) {
                followPlayer(target, 0);
            }

        } else {
            // Clean up after particles expire
            if (particles.size() == 0) {
                finish();
                // The effect is spawned after finish(), so it still fires on the last call.
                GameScreen.spawnEffect((short) 91, 0, posX, posY, facing, layer);
            }

        }

        // Update particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p = (Particle) particles.get(i);

            Particle p2 = p;
            p2.posY += 2;
            p2.age++;

            // Remove after 6 frames
            if (p2.age >= 6) {
                particles.remove(p2);
                i--;
            }
        }

    }

    public final void stop() {

        // Effect 22 lets its particles run out instead of stopping at once
        if (effectId == 22) {
            // active=false stops spawning and movement; updateSpawnWave finishes once the
            // particles have drained.
            active = false;
            return;
        }

        // Mark animation as finished
        finish();
    }

    /**
     * Mark animation as finished for cleanup
     */
    private void finish() {
        finished = true;
        // frame -1 is checked in spawnBeams as the first frame.
        frame = -1;

    }

    /**
     * Setup of sprite, duration and position by type
     */
    private void setupType() {
        // target must not be null here, and likewise in spawnDebris; the other methods check for
        // null.
        posX = target.posX;

        if (type == 0) {
            mainSprite = new Sprite(55, 32, 30);
            duration = 6; // 6-frame duration
            priority = 1; // display priority
            posY = target.posY - (target.height / 2);
            return;
        }

        if (type == 1) {
            mainSprite = new Sprite(56, 28, 15);
            duration = 8; // 8-frame duration
            priority = 2; // display priority
            posY = target.posY - target.height - 8;
            return;
        }

    }

    /**
     * Initialize sprites and remember the origin
     */
    private void initDefault() {
        baseSprite = new Sprite(50, 48, 48, 32, 32);

        priority = 2; // display priority
        mainSprite = new Sprite(0, 14, 14);
        subSprite = new Sprite(52, 5, 5);
        originX = posX;
        originY = posY;
    }

    /**
     * Setup of sprites and a random upward velocity
     */
    private void setupVariant() {
        // Variant-specific particle sprites
        switch (type) {
        case 0:
            mainSprite = new Sprite(51, 9, 9);
            subSprite = new Sprite(52, 5, 5);
            break;
        case 1:
            mainSprite = new Sprite(53, 9, 9);
            subSprite = new Sprite(54, 5, 5);
            break;
        }
        velX = MathUtil.randomBetween(2, 7); // horizontal velocity
        // Direction based on facing
        if (facing == 0)
            velX = -velX;
        velY = -MathUtil.randomBetween(6, 10); // upward velocity
        duration = 30; // 30-frame duration
    }

    /**
     * Setup of a group of particles thrown upward
     */
    private void initAttack() {
        if (Game.shouldSkipEffects()) {
            finish();
        } else {
            priority = 2; // display priority
            mainSprite = new Sprite(48, 12, 11);
            subSprite = new Sprite(30, 38, 38);

            this.duration = MathUtil.randomBetween(12, 16);
            int count = MathUtil.randomBetween(3, 7);
            for (int i = 0; i < count; i++) {
                Particle p;
                (p = new Particle()).posX = posX + MathUtil.randomSpread(5);
                p.posY = posY + MathUtil.randomSpread(7);
                p.frame = MathUtil.random(mainSprite.frameCount);
                p.flip = MathUtil.random(2);
                p.velY = -MathUtil.randomBetween(6, 9);
                p.velX = MathUtil.randomBetween(1, 4);
                if (i % 2 == 0)
                    p.velX = -p.velX;
                particles.add(p);
            }

        }
    }

    /**
     * Random velocity, faster for type 1
     */
    private void setupSpeed() {
        int i = 0;
        if (type == 1)
            i = 50;
        // Type 1 shifts both bounds up by 50 and 100. Example: the x range becomes 200..500
        // instead of 150..400.
        velX = MathUtil.randomRange(i + 150, 400 + (i << 1));
        velY = -MathUtil.randomBetween(i + 700, 1000 + (i << 1));
    }

    /**
     * Spawns pairs of opposite beams around the origin
     */
    private void spawnBeams(int beamSpeed, int minDist, int maxDist, int colorRange, int beamCount) {
        // First frame
        if (frame == -1) {
            particles.clear();
        }
        angles = new int[beamCount];
        // Keeps the random range non-empty when the bounds are equal or reversed.
        if (maxDist <= minDist)
            maxDist = minDist + 1;

        // Pick an angle for each beam
        for (int s = 0; s < beamCount; s++) {
            if (MathUtil.random(2) == 0)
                angles[s] = frameTable2[angleSet][MathUtil.random(3)];
            else
                angles[s] = frameTable2[angleSet][2];
        }
        for (int s = 0; s < beamCount; s++) {
            Beam beam = new Beam();
            // Each beam gets its own slice of the half circle
            int start = 5 + 180 / beamCount * s;
            int end = 180 / beamCount + 180 / beamCount * s - 5;
            // Guards against an empty range when a slice is 10 units or less, which happens when
            // beamCount is over 18.
            if (end <= start)
                end = start + 1;
            int radius = MathUtil.randomBetween(minDist, maxDist);
            int thick = MathUtil.randomBetween(beamSpeed, beamSpeed + 3);
            int angle = MathUtil.randomBetween(start, end);
            int len = MathUtil.randomBetween(13, 23);
            if (beamCount == 8)
                len = MathUtil.randomBetween(50, 70);
            boolean flag = MathUtil.random(4) == 0;

            int ang = MathUtil.toAngle(angle % 360);
            // The beam runs from radius+len out to len along the angle, and moves inward at the
            // thick speed.
            beam.init(originX - MathUtil.sin(ang) * (radius + len), originY - MathUtil.cos(ang) * (radius + len),
                    originX - MathUtil.sin(ang) * len, originY - MathUtil.cos(ang) * len,
                    MathUtil.sin(ang) * thick, MathUtil.cos(ang) * thick, flag);

            if (colorRange > 1)
                beam.color = MathUtil.random(colorRange);
            particles.add(beam);

            // Second beam on the opposite side
            Beam beam2 = new Beam();
            // The second beam sits about opposite, 182 to 185 units away, with the same radius,
            // length and flag.
            ang = MathUtil.toAngle((ang + (180 + MathUtil.randomRange(2, 5))) % 360);
            beam2.init(originX - MathUtil.sin(ang) * (radius + len), originY - MathUtil.cos(ang) * (radius + len),
                    originX - MathUtil.sin(ang) * len, originY - MathUtil.cos(ang) * len,
                    MathUtil.sin(ang) * thick, MathUtil.cos(ang) * thick, flag);
            if (colorRange > 1)
                beam2.color = MathUtil.random(colorRange);
            particles.add(beam2);
        }
    }

    /**
     * Spawn debris particles and move to the target
     *
     * @param count number of particles
     */
    private void spawnDebris(int count) {
        mainSprite = new Sprite(179, 54, 25);
        for (int i = 0; i < count; i++) {
            Particle p;
            (p = new Particle()).posY = -(MathUtil.random(30)); // random vertical offset
            p.velY = MathUtil.randomRange(3, 8); // vertical speed
            p.frame = 3 + (MathUtil.random(3)); // sprite frames 3-5
            particles.add(p);
        }

        // Remember the current position and move to the target
        targetX = posX;
        targetY = posY;
        posX = target.posX;
        posY = target.posY;
    }

}
