package game11;

/**
 * Per-tick update routines for one battle animation; each routine advances its own particle lists
 * and calls resolveHits once its end condition is met.
 */
public final class BattleAnimation extends Scene2 {
    private Actor target;
    private ObjectList effects;
    private ObjectList debris;
    private int savedX2;
    private int savedY2;
    private int cellSize;
    private int bitmask;
    private int angle;
    private int[] frameIds;
    private int delayTicks;
    private int lifeTicks;
    private int hitCount;

    /**
     * Moves the origin one step toward the target's mid-height, turning at most 15 degrees per
     * call, and records the path as particles in effects.
     */
    private void steerHoming() {
        Particle point = null;
        // With stageId -1 the trail point is recorded before the move, so the starting position is
        // kept; otherwise it is recorded after the move.
        if (stageId == -1) {
            point = new Particle();
            point.x = originX;
            point.y = originY;
            effects.add(point);
        }

        // A missing or dead target, or phase at endPhase, ends the homing at once by forcing phase
        // to endPhase.
        if (target == null || target.dead || phase >= endPhase) {
            phase = endPhase;
            return;
        }

        int dx = target.x - originX;
        // Aims at the middle of the target's height, since height >> 1 is half of it.
        int dy = target.y - (target.height >> 1) - originY;
        ++steps;
        // keep steering until the target is reached or the step budget runs out
        if ((RandomUtil.abs(dx) >= 16 || RandomUtil.abs(dy) >= 16) && steps <= endPhase) {
            int heading = RandomUtil.angleTo(dx, dy);
            // The heading is only adjusted when the target is within 90 degrees of the current
            // angle or farther than 64 units (64 * 64 = 4096), so a close target behind the
            // projectile is not chased.
            if (Math.abs(heading - angle) < 90 || dx * dx + dy * dy > 4096) {
                if (Math.abs(heading - angle) < 15) {
                    angle = heading;
                } else if (heading - angle >= 0 && heading - angle < 180 || heading - angle < -180) {
                    angle = RandomUtil.wrapAngle(angle + 15);
                } else {
                    angle = RandomUtil.wrapAngle(angle - 15);
                }
            }

            // Speed rises by 3096 per call while under 8192, so it tops out below 11288; for
            // example 0, 3096, 6192, then 9288.
            if (speed < 8192) {
                speed += 3096;
            }

            // cellSize and bitmask hold the fixed-point velocity for this step, with the trig
            // value scaled down by 1024.
            cellSize = speed * RandomUtil.cos(angle) >> 10;
            bitmask = speed * RandomUtil.sin(angle) >> 10;
            dx += cellSize;
            // The offset is added to the target delta and then shifted by 10, so the origin moves
            // by roughly a thousandth of the distance plus the velocity.
            originX += dx >> 10;
            dy += bitmask;
            originY += dy >> 10;
            if (stageId != -1) {
                point = new Particle();
                point.x = originX;
                point.y = originY;
                effects.add(point);
            }

        } else {
            phase = endPhase;
        }
    }

    /**
     * Debris lives for its life ticks; each effect bullet leaves a 5-tick trail particle per tick
     * and spawns an impact effect when its steps run out.
     */
    private void updateSpawns2() {
        int i;
        Particle particle;
        for (i = 0; i < debris.size(); ++i) {
            particle = (Particle) debris.get(i);
            ++particle.tick;
            if (particle.tick >= particle.life) {
                // The index is stepped back after removal so the element that moved into slot i is
                // not skipped.
                debris.removeAt(i);
                --i;
            }
        }

        for (i = 0; i < effects.size(); ++i) {
            Bullet bullet = (Bullet) effects.get(i);
            bullet.update();
            if (bullet.step >= bullet.totalSteps) {
                GameScreen.spawnEffect((short) 25, 4, bullet.x, bullet.y, (byte) bullet.layer, Player2);
                effects.removeAt(i);
                --i;
            } else {
                particle = new Particle(bullet.x, bullet.y);
                particle.life = 5;
                debris.add(particle);
            }
        }

        // Hits resolve only after the phase ends and the last trail particle has expired.
        if (phase >= endPhase && debris.size() == 0) {
            resolveHits();
        }

    }

    /**
     * Expanding fan of ground bursts: from phase 12 to 30, on even phases, alternating between two
     * arcs.
     */
    private void spawnWaveRing() {
        int i;
        for (i = 0; i < debris.size(); ++i) {
            Particle particle = (Particle) debris.get(i);
            ++particle.tick;
            // Type 1 particles hold for 6 ticks, then restart as type 0 from tick 0, so they stay
            // visible longer.
            if (particle.type == 1 && particle.tick >= 6) {
                particle.type = 0;
                particle.tick = 0;
            }

            // A particle is removed after 12 ticks, since tick / 3 reaches 4 at tick 12.
            if (particle.tick / 3 >= 4) {
                debris.remove(particle);
                --i;
            }
        }

        if (phase >= 12 && phase % 2 == 0 && phase <= 30) {
            // The ring grows every 4 phases: phase 12 gives ring 0 with 4 points at radius 30 and
            // step 25; phase 28 gives ring 4 with 8 points at radius 170 and step 12.
            int ring = (phase - 12) / 4;
            int count = ring + 4;
            int radius = 30 + ring * 35;
            int step = 100 / count;
            int j;
            int heading;
            if (phase % 4 == 0) {
                // Centres the arc on 180 degrees, starting half the arc's width above it and
                // walking down by step.
                heading = 180 + count * step / 2;

                for (j = 0; j < count; ++j) {
                    Particle particle;
                    (particle = new Particle()).x = originX + RandomUtil.cos(RandomUtil.wrapAngle(heading)) * radius / 1000;
                    particle.y = originY + RandomUtil.sin(RandomUtil.wrapAngle(heading)) * radius / 1000;
                    if (stageId == 244) {
                        particle.type = 1;
                    }

                    int tile;
                    // Only tiles 0 and 2 receive a burst, so points on other tiles are dropped and
                    // draw nothing.
                    if ((tile = Game.TileMap.tileAt(particle.x, particle.y)) == 0 || tile == 2) {
                        debris.add(particle);
                        if (j % 2 == 0) {
                            GameScreen.spawnEffect((short) 110, 0, particle.x, particle.y, Effect, Player2);
                        }

                        GameScreen.spawnEffect((short) 63, 0, particle.x, particle.y + 5, Effect, Player2);
                    }

                    heading -= step;
                }
            }

            if (phase % 4 == 2) {
                // The odd-half arc sits 15 units farther out and is centred on 360 degrees, which
                // mirrors the first arc.
                radius += 15;
                heading = 360 - count * step / 2;

                for (j = 0; j < count; ++j) {
                    Particle particle;
                    (particle = new Particle()).x = originX + RandomUtil.cos(RandomUtil.wrapAngle(heading)) * radius / 1000;
                    particle.y = originY + RandomUtil.sin(RandomUtil.wrapAngle(heading)) * radius / 1000;
                    if (stageId == 244) {
                        particle.type = 1;
                    }

                    int tile;
                    if ((tile = Game.TileMap.tileAt(particle.x, particle.y)) == 0 || tile == 2) {
                        debris.add(particle);
                        if (j % 2 == 0) {
                            GameScreen.spawnEffect((short) 110, 0, particle.x, particle.y, Effect, Player2);
                        }

                        GameScreen.spawnEffect((short) 63, 0, particle.x, particle.y + 5, Effect, Player2);
                    }

                    heading += step;
                }
            }
        }

        if (phase >= endPhase && debris.size() == 0) {
            resolveHits();
        }

    }

    /**
     * Rain phase: shows the overlay, drops short-lived particles around the captured target
     * position, and attacks every 6 phases between 14 and 26.
     */
    private void updatePhaseA() {
        int i;
        Particle particle;
        for (i = 0; i < effects.size(); ++i) {
            particle = (Particle) effects.get(i);
            particle.update();
            if (particle.tick >= particle.life) {
                // This call's result is discarded, but it still advances the random sequence and
                // shifts every roll after it.
                RandomUtil.nextInt(2);
                effects.remove(particle);
                GameScreen.spawnEffect((short) 2, 0, particle.x, particle.y, Effect, Player2);
                if (RandomUtil.nextInt(4) == 0) {
                    GameScreen.spawnEffect((short) 110, 1, particle.x, particle.y, Effect, Player2);
                    GameScreen.spawnEffect((short) 63, 0, particle.x, particle.y + 5, Effect, Player2);
                }

                --i;
            }
        }

        if (phase >= 7 && phase <= 12 && !targetGone(1)) {
            // The overlay fades in from 30 at phase 7 to 180 at phase 12.
            Player.overlayLevel = (phase - 6) * 30;
        }

        if (phase >= 14 && phase <= 26) {
            // Target and player positions are captured once at phase 14, so the drops stay put if
            // the target moves afterwards.
            if (phase == 14 && !targetGone(3)) {
                targetY = target.y;
                targetX = target.x;
                savedX2 = Player.x;
                savedY2 = Player.y;
            }

            if (!targetGone(1)) {
                Player.overlayOn = true;
            }

            if (phase > 15 && phase % 2 == 1 && phase <= 25) {
                int count = RandomUtil.randomRange(2, 4);

                for (int j = 0; j < count; ++j) {
                    (particle = new Particle()).vy = RandomUtil.randomRange(25, 35);
                    particle.x = targetX + RandomUtil.randomOffset(0, 50);
                    // The particle starts three velocity steps above the target, so with life 3 it
                    // lands near the target's y.
                    particle.y = targetY - particle.vy * 3 + RandomUtil.randomOffset(0, 20) + 5;
                    particle.type = RandomUtil.nextInt(Options.frameCount);
                    particle.life = 3;
                    effects.add(particle);
                }
            }

            // Within 14..26 this fires at phases 19 and 25.
            if (phase % 6 == 1) {
                startAttack(0, target);
                applyAimOffset(1, 6, 12, false);
            }
        }

        if (phase == 27 && !targetGone(1)) {
            Player.overlayLevel = 80;
            Player.overlayOn = false;
        }

        if (phase > 27 && phase <= 30 && !targetGone(1)) {
            // The overlay fades out from 80 at phase 27 to 20 at phase 30.
            Player.overlayLevel = 80 - (phase - 27) * 20;
        }

        if (phase >= endPhase) {
            if (!targetGone(1)) {
                Player.overlayOn = false;
            }

            resolveHits();
        }

    }

    /**
     * Same timeline as updatePhaseA, with a stronger overlay fade-in, rising trail particles and
     * the player hidden from phase 4 to 26.
     */
    private void updatePhaseB() {
        int i;
        Particle particle;
        Particle trail;
        for (i = 0; i < debris.size(); ++i) {
            trail = (Particle) debris.get(i);
            ++trail.tick;
            trail.y += trail.vy;
            // Trail lifetime comes from Tuning.frameCount, not from each particle's own life.
            if (trail.tick >= Tuning.frameCount) {
                debris.removeAt(i);
                --i;
            }
        }

        for (i = 0; i < effects.size(); ++i) {
            particle = (Particle) effects.get(i);
            (trail = new Particle(particle.x, particle.y - 30)).vy = -4;
            debris.add(trail);
            particle.update();
            if (particle.tick >= particle.life) {
                RandomUtil.nextInt(2);
                effects.remove(particle);
                if (RandomUtil.nextInt(2) == 0) {
                    byte style = (byte) (variant + 1);
                    if (stageId == 228) {
                        style = 0;
                    }

                    GameScreen.spawnEffect((short) 141, style, particle.x, particle.y, Effect, Player2);
                } else {
                    GameScreen.spawnEffect((short) 2, 0, particle.x, particle.y, Effect, Player2);
                }

                if (RandomUtil.nextInt(2) == 0) {
                    GameScreen.spawnEffect((short) 110, 1, particle.x, particle.y, Effect, Player2);
                    GameScreen.spawnEffect((short) 63, 0, particle.x, particle.y + 5, Effect, Player2);
                }

                --i;
            }
        }

        if (phase >= 4 && phase <= 26) {
            Player.visible = false;
        }

        if (phase >= 7 && phase <= 12 && !targetGone(1)) {
            // The fade-in climbs 40 per phase, reaching 240 at phase 12.
            Player.overlayLevel = (phase - 6) * 40;
        }

        if (phase >= 14 && phase <= 26) {
            if (phase == 14 && !targetGone(3)) {
                targetY = target.y;
                targetX = target.x;
                savedX2 = Player.x;
                savedY2 = Player.y;
            }

            if (!targetGone(1)) {
                Player.overlayOn = true;
            }

            if (phase > 15 && phase % 2 == 1 && phase <= 25) {
                int count = RandomUtil.randomRange(2, 4);

                for (int j = 0; j < count; ++j) {
                    (trail = new Particle()).vy = RandomUtil.randomRange(25, 35);
                    trail.x = targetX + RandomUtil.randomOffset(0, 50);
                    trail.y = targetY - trail.vy * 3 + RandomUtil.randomOffset(0, 20) + 5;
                    trail.type = RandomUtil.nextInt(Options.frameCount);
                    trail.life = 3;
                    effects.add(trail);
                }
            }

            if (phase % 6 == 1) {
                startAttack(0, target);
                applyAimOffset(1, 6, 12, false);
            }
        }

        if (phase == 27 && !targetGone(1)) {
            Player.overlayLevel = 80;
            Player.overlayOn = false;
            Player.visible = true;
        }

        if (phase > 27 && phase <= 30 && !targetGone(1)) {
            Player.overlayLevel = 80 - (phase - 27) * 20;
        }

        if (phase >= endPhase) {
            if (!targetGone(1)) {
                Player.overlayOn = false;
            }

            resolveHits();
        }

    }

    /**
     * Charge-and-burst routine: embers rise until phase 10, radial bursts fire at phases 15, 20
     * and 23, and spawn points are attacked at phase 26.
     */
    private void updateSpawner() {
        int i;
        Particle particle;
        for (i = 0; i < debris.size(); ++i) {
            (particle = (Particle) debris.get(i)).update();
            if (particle.type == 0) {
                // Type 0 debris expires after 10 ticks; other types use their own life.
                if (particle.tick / 2 >= 5) {
                    debris.remove(particle);
                    --i;
                }
            } else if (particle.tick >= particle.life) {
                debris.remove(particle);
                --i;
            }
        }

        for (i = 0; i < effects.size(); ++i) {
            (particle = (Particle) effects.get(i)).update();
            if (particle.type == 1 && phase % 4 == 0) {
                Particle spark;
                (spark = new Particle()).x = particle.x / 1000;
                spark.y = particle.y / 1000;
                spark.type = 1;
                spark.life = RandomUtil.randomRange(8, 10);
                spark.tick = RandomUtil.nextInt(3);
                // The random start tick is added to life so each spark still runs its full 8 to 10
                // ticks.
                spark.life += spark.tick;
                debris.add(spark);
            }

            if (particle.tick >= particle.life) {
                effects.remove(particle);
                --i;
            }
        }

        if (phase <= 10) {
            if (RandomUtil.nextInt(2) == 0) {
                (particle = new Particle()).x = originX + RandomUtil.randomSigned(10);
                particle.y = originY - 10 - RandomUtil.nextInt(20);
                particle.vx = RandomUtil.randomSigned(3);
                particle.vy = -RandomUtil.randomRange(3, 7);
                debris.add(particle);
            }
        }

        if (phase == 15) {
            int count = 12;
            if (stageId != 3) {
                // With stageId 3 each burst has fewer particles, and the third burst at phase 23
                // is skipped altogether.
                count = 16;
            }

            int heading = 0;

            for (int j = 0; j < count; ++j) {
                heading %= 360;
                (particle = new Particle(originX * 1000, originY * 1000)).vx = RandomUtil.cos(heading) * itemLoader;
                // Vertical speed is halved, which flattens each ring into an ellipse.
                particle.vy = RandomUtil.sin(heading) * (itemLoader / 2);
                particle.life = 7;
                particle.type = 0;
                effects.add(particle);
                // 360 / count divides evenly here: 30 degrees for 12 points and 22 for 16; with 16
                // the last point lands at 330, not 337.5.
                heading += 360 / count;
            }
        }

        if (phase == 20) {
            applyAimOffset(1, 6, 12, true);
            int heading = 15;
            int count = 16;
            if (stageId != 3) {
                count = 20;
            }

            for (int j = 0; j < count; ++j) {
                int wrapped = heading % 360;
                (particle = new Particle(originX * 1000, originY * 1000)).vx = RandomUtil.cos(wrapped) * itemLoader;
                particle.vy = RandomUtil.sin(wrapped) * (itemLoader / 2);
                particle.life = 12;
                particle.delay = RandomUtil.nextInt(Options.frameCount);
                particle.type = 1;
                effects.add(particle);
                heading = wrapped + 360 / count;
            }
        }

        if (stageId != 3 && phase == 23) {
            applyAimOffset(1, 6, 12, true);
            int count = 24;
            int heading = 30;

            for (int j = 0; j < count; ++j) {
                heading %= 360;
                (particle = new Particle(originX * 1000, originY * 1000)).vx = RandomUtil.cos(heading) * itemLoader;
                particle.vy = RandomUtil.sin(heading) * (itemLoader / 2);
                particle.life = 16;
                particle.delay = RandomUtil.nextInt(Options.frameCount);
                particle.type = 1;
                effects.add(particle);
                heading += 15;
            }
        }

        if (phase == 26) {
            for (i = 0; i < spawnPoints.size(); ++i) {
                SpawnPoint spawn;
                if ((spawn = (SpawnPoint) spawnPoints.get(i)) != null) {
                    startAttack(1, Actor.findById((int) spawn.id, spawn.kind));
                }
            }
        }

        // Completion waits for every burst and debris particle to expire.
        if (phase >= endPhase && effects.size() == 0 && debris.size() == 0) {
            if (!targetGone(1)) {
                Player.overlayOn = false;
            }

            resolveHits();
        }

    }

    /**
     * Spiral of effects: the radius grows 5 per tick, and every second tick each angle in frameIds
     * advances 15 degrees, capped at 360.
     */
    private void updateRings() {
        delayTicks += 5;
        ++hitCount;
        if (hitCount % 2 == 0) {
            for (int i = 0; i < frameIds.length; ++i) {
                // The x offset is doubled, which stretches the spiral sideways.
                GameScreen.spawnEffect((short) 166, 0, 2 * (RandomUtil.cos(frameIds[i]) * delayTicks) / 1024 + originX, RandomUtil.sin(frameIds[i]) * delayTicks / 1024 + originY, Effect, Player2);
                frameIds[i] += 15;
                if (frameIds[i] > 360) {
                    frameIds[i] = 360;
                }
            }
        }

        ++lifeTicks;
        // Hits resolve every 5 ticks for as long as this routine runs.
        if (lifeTicks % 5 == 0) {
            resolveHits();
        }

    }

    /**
     * Falling strikes: type 0 particles fall until their life runs out, then turn into type 1
     * impacts that last 10 to 12 ticks before they are removed.
     */
    private void updateFlyers() {
        int i;
        Particle particle;
        for (i = 0; i < debris.size(); ++i) {
            particle = (Particle) debris.get(i);
            particle.update();
            if (particle.tick >= particle.life) {
                debris.remove(particle);
                --i;
            }
        }

        for (i = 0; i < effects.size(); ++i) {
            particle = (Particle) effects.get(i);
            Particle trail;
            // Until delay is reached the particle only counts ticks without moving, which staggers
            // the volleys.
            if (particle.tick >= particle.delay) {
                if (stageId == 230) {
                    (trail = new Particle(particle.x, particle.y - 25)).vy = -4;
                    trail.tick = RandomUtil.nextInt(2);
                    trail.life = 6;
                    debris.add(trail);
                }

                particle.update();
            } else {
                ++particle.tick;
            }

            if (particle.type == 0) {
                if (particle.tick >= particle.life) {
                    particle.vy = 0;
                    particle.type = 1;
                    particle.life = RandomUtil.randomRange(10, 12);
                    particle.tick = 0;
                    GameScreen.spawnEffect((short) 17, RandomUtil.randomRange(20, 30), particle.x, particle.y, Effect, Player2);
                    if (RandomUtil.nextInt(2) == 0) {
                        GameScreen.spawnEffect((short) 110, 2, particle.x, particle.y, Effect, Player2);
                    }
                }
            } else if (particle.type == 1 && particle.tick == particle.life) {
                GameScreen.spawnEffect((short) 14, 0, particle.x, particle.y, Effect, Player2);
                effects.remove(particle);
                --i;
            }
        }

        if (phase <= 25) {
            if (RandomUtil.nextInt(4) == 0) {
                (particle = new Particle()).x = originX + RandomUtil.randomSigned(15);
                particle.y = originY - RandomUtil.nextInt(20);
                particle.vx = RandomUtil.randomSigned(3);
                particle.vy = -RandomUtil.randomRange(3, 7);
                particle.life = 10;
                debris.add(particle);
            }
        }

        if (stageId == 230 && phase >= 16 && phase < 20) {
            (particle = new Particle()).vy = RandomUtil.randomRange(30, 40);
            particle.altSpeed = RandomUtil.randomRange(25, 35);
            particle.delay = 10;
            particle.x = Player.x + RandomUtil.randomSigned(Layout.screenWidth / 2);
            // It starts four velocity steps plus 60 above the player, and 4 << vy equals vy * 4.
            particle.y = Player.y - (particle.vy << 2) - 60;
            particle.type = 0;
            particle.life = 5 + particle.delay + RandomUtil.nextInt(3);
            effects.add(particle);
        }

        if (phase == 20) {
            for (i = 0; i < spawnPoints.size(); ++i) {
                SpawnPoint spawn;
                Actor actor;
                if ((spawn = (SpawnPoint) spawnPoints.get(i)) != null && (actor = Actor.findById((int) spawn.id, spawn.kind)) != null) {
                    (particle = new Particle()).vy = RandomUtil.randomRange(30, 40);
                    particle.altSpeed = RandomUtil.randomRange(25, 35);
                    particle.life = 4;
                    particle.x = actor.x;
                    // Starts life steps above the actor, so it lands on the actor when the fall
                    // ends.
                    particle.y = actor.y - particle.vy * particle.life + RandomUtil.nextInt(5);
                    particle.type = 0;
                    effects.add(particle);
                }
            }

            if (!targetGone(1)) {
                for (i = 0; i < 5; ++i) {
                    (particle = new Particle()).vy = RandomUtil.randomRange(30, 40);
                    particle.altSpeed = RandomUtil.randomRange(25, 35);
                    particle.delay = i * 3;
                    particle.x = Player.x + RandomUtil.randomSigned(Layout.screenWidth / 2);
                    particle.y = Player.y - (particle.vy << 2) - 60;
                    particle.type = 0;
                    particle.life = 5 + particle.delay + RandomUtil.nextInt(3);
                    effects.add(particle);
                }
            }
        }

        if (phase == 24) {
            applyAimOffset(1, 6, 12, true);

            for (i = 0; i < spawnPoints.size(); ++i) {
                SpawnPoint spawn;
                if ((spawn = (SpawnPoint) spawnPoints.get(i)) != null) {
                    startAttack(1, Actor.findById((int) spawn.id, spawn.kind));
                }
            }
        }

        // Only the falling effects have to finish; leftover debris does not hold back completion.
        if (phase >= endPhase && effects.size() == 0) {
            resolveHits();
        }

    }

    /**
     * Fires one projectile from a point 75 units ahead of the facing direction at phase 18; on
     * arrival it attacks and spawns impact effects.
     */
    private void updateTurrets() {
        int i;
        Particle particle;
        for (i = 0; i < debris.size(); ++i) {
            particle = (Particle) debris.get(i);
            particle.update();
            // Smoke debris expires after 10 ticks.
            if (particle.tick / 2 >= 5) {
                debris.remove(particle);
                --i;
            }
        }

        for (i = 0; i < effects.size(); ++i) {
            Bullet bullet = (Bullet) effects.get(i);
            bullet.update();
            (particle = new Particle(bullet.x, bullet.y)).vx = RandomUtil.randomSigned(3);
            particle.vy = -RandomUtil.randomRange(3, 7);
            debris.add(particle);
            // This is an exact comparison, so a bullet whose step passes totalSteps is never
            // resolved.
            if (bullet.step == bullet.totalSteps) {
                if (!targetGone(2)) {
                    startAttack(1, target);
                }

                if (stageId == 231) {
                    if (!targetGone(3) && Actor.distance(Player.x, Player.y, target.x, target.y) < 60) {
                        GameScreen.spawnEffect((short) 142, 1, bullet.x - 30, bullet.y + 8, Effect, Player2);
                        GameScreen.spawnEffect((short) 142, 1, bullet.x + 30, bullet.y + 8, Effect, Player2);
                    } else {
                        int tilt = 1;
                        // tilt is -1, 0 or 1 from the bullet's vertical sign, and it offsets the
                        // two side effects up or down.
                        if (bullet.vy < 0) {
                            tilt = -1;
                        }

                        if (bullet.vy == 0) {
                            tilt = 0;
                        }

                        GameScreen.spawnEffect((short) 142, 0, bullet.x - 40 * facing, bullet.y + 8 - tilt * 15, Effect, Player2);
                        GameScreen.spawnEffect((short) 142, 1, bullet.x - 20 * facing, bullet.y + 8 - tilt * 7, Effect, Player2);
                    }
                }

                GameScreen.spawnEffect((short) 88, 0, bullet.x, bullet.y + 8, Effect, Player2);
                applyAimOffset(2, 6, 12, true);
                effects.remove(bullet);
                --i;
            }
        }

        if (phase <= 15) {
            if (RandomUtil.nextInt(4) == 0) {
                (particle = new Particle()).x = originX + RandomUtil.randomSigned(15);
                particle.y = originY - RandomUtil.nextInt(20);
                particle.vx = RandomUtil.randomSigned(3);
                particle.vy = -RandomUtil.randomRange(3, 7);
                debris.add(particle);
            }
        }

        if (phase == 18) {
            int offset;
            Bullet template;
            if (!targetGone(2)) {
                targetX = target.x;
                targetY = target.y;
            }

            template = new Bullet();
            offset = facing * 75;
            // The delta is measured from the offset muzzle point, not from the origin.
            Bullet shot = applyEffectShot(targetX - (originX + offset), targetY - originY, template, originX + offset, originY, targetX, targetY);
            effects.add(shot);
            applyAimOffset(2, 6, 12, true);
            GameScreen.spawnEffect((short) 110, 2, shot.x, shot.y, Effect, Player2);
            GameScreen.spawnEffect((short) 110, 2, shot.x, shot.y, Effect, Player2);
        }

        if (phase >= endPhase && debris.size() == 0) {
            resolveHits();
        }

    }

    /**
     * Single homing shot fired at phase 24 toward the target's mid-height, followed by a smoke
     * trail; it detonates once it has arrived and its frame count has run out.
     */
    private void updateSwarm2() {
        int i;
        Particle particle;
        for (i = 0; i < debris.size(); ++i) {
            particle = (Particle) debris.get(i);
            particle.update();
            if (particle.tick >= particle.life) {
                debris.remove(particle);
                --i;
            }
        }

        for (i = 0; i < effects.size(); ++i) {
            Bullet bullet = (Bullet) effects.get(i);
            bullet.update();
            // Stage 232 leaves an extra trail particle on even phases, except while the game is
            // frozen.
            if (stageId == 232 && phase % 2 == 0 && !Game.frozen) {
                (particle = new Particle()).x = bullet.x;
                particle.y = bullet.y;
                particle.life = 7;
                particle.type = 1;
                debris.add(particle);
            }

            (particle = new Particle()).x = bullet.x + RandomUtil.randomSigned(5);
            particle.y = bullet.y;
            particle.vx = 0;
            particle.vy = -RandomUtil.randomRange(1, 4);
            particle.life = RandomUtil.randomRange(4, 7);
            debris.add(particle);
            ++bullet.frame;
            // Once it has arrived the bullet is pinned at its end point so the remaining frames
            // play in place.
            if (bullet.step >= bullet.totalSteps) {
                bullet.vx = 0;
                bullet.vy = 0;
                bullet.x = bullet.endX;
                bullet.y = bullet.endY;
            } else if (bullet.frame / 2 > Config.count - 1) {
                // In flight the frame is held at 2 * (Config.count - 1), so the last frame loops
                // until arrival.
                bullet.frame = Config.count - 1 << 1;
            }

            if (bullet.step >= bullet.totalSteps && bullet.frame >= Config.count) {
                if (!targetGone(2)) {
                    startAttack(2, target);
                }

                GameScreen.spawnEffect((short) 18, 0, bullet.x, bullet.y, Effect, Player2);
                GameScreen.spawnEffect((short) 108, 4, bullet.x, bullet.y, Effect, Player2);
                GameScreen.spawnEffect((short) 54, 3, targetX, targetY, Effect, Player2);
                if (stageId == 232) {
                    GameScreen.spawnEffect((short) 146, 0, targetX, targetY, Effect, Player2);
                }

                effects.remove(bullet);
                --i;
            }
        }

        // Between phase 21 and 25 no embers spawn, which leaves a gap around the shot; before
        // phase 11 and from phase 26 the lighter ember pattern is used.
        if (phase > 10 && (phase <= 20 || phase >= 26)) {
            if (phase <= 20) {
                if (RandomUtil.nextInt(2) == 0) {
                    (particle = new Particle()).x = originX + RandomUtil.randomSigned(15) - facing * 10;
                    particle.y = originY + RandomUtil.nextInt(20);
                    particle.vx = RandomUtil.randomSigned(4);
                    particle.vy = -RandomUtil.randomRange(4, 8);
                    particle.life = RandomUtil.randomRange(8, 14);
                    debris.add(particle);
                }
            }
        } else {
            if (RandomUtil.nextInt(4) == 0) {
                (particle = new Particle()).x = originX + RandomUtil.randomSigned(15);
                particle.y = originY + RandomUtil.nextInt(20);
                particle.vx = RandomUtil.randomSigned(3);
                particle.vy = -RandomUtil.randomRange(3, 7);
                particle.life = RandomUtil.randomRange(6, 10);
                debris.add(particle);
            }
        }

        if (phase == 24) {
            Bullet template;
            if (!targetGone(2)) {
                targetX = target.x;
                targetY = target.y - target.height / 2;
            }

            template = new Bullet();
            Bullet shot = applyEffectShot(targetX - originX, targetY - originY, template, originX, originY, targetX, targetY);
            effects.add(shot);
            applyAimOffset(5, 6, 12, true);
        }

        if (phase >= endPhase && effects.size() == 0 && debris.size() == 0) {
            resolveHits();
        }

    }
}
