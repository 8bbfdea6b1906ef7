/*
 * Runs one short-lived visual effect actor, with a private update method for each kind of motion
 * or particle pattern. Each update advances particles in the particles list by one phase step and
 * spawns new ones while phase is below endPhase. It ages out old particles and calls kill() once
 * the effect has finished. The init methods set sprites, velocity, endPhase and starting
 * particles, and several updates branch on mode, variant or typeId for sub-variants. The shared
 * state is the inherited phase/endPhase pair, position and velocity, and the two particle lists.
 * The shard behaviours loop through spawnShards until game.time passes startTime by count.
 */
package unnamed;

public final class ActorBehavior extends Entity {

    /**
     * Sub-variant selector read by most update and init methods; the same value means different
     * things in different behaviours (for example, 11 and 12 matter only in updateSparks).
     */
    private byte mode = 0;
    /**
     * Holds Particle objects in most behaviours but Quad objects in the shard behaviours, which
     * cast every entry to Quad.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Second list used only by updateSparks for ring points that land on tile 0 or 2; the same
     * Particle objects are also in particles.
     */
    private ObjectList bufferB = new ObjectList();
    private Character target;
    /**
     * Cleared only by cancel() when typeId is 22, which switches updateWhirl into its wind-down
     * branch.
     */
    private boolean active = true;
    /**
     * startTime and count bound the shard loop: finishShards stops re-spawning once game.time -
     * startTime reaches count.
     */
    private long startTime;
    private int count;
    /**
     * Number of shard pairs passed to spawnShards on each restart.
     */
    private int extraCount = 0;

    /**
     * Static rows of palette values shared by all instances; spawnShards reads row lastVariant,
     * columns 0 to 2.
     */
    private static int[][] angleTable;
    /**
     * Rebuilt by every spawnShards call with one entry per shard.
     */
    private int[] palette;
    private int lastVariant;
    /**
     * anchorX and anchorY are passed to spawnShards as the minimum and maximum shard length, not
     * as coordinates.
     */
    private int anchorX;
    private int anchorY;

    /**
     * On phases 2, 4 and 6, posX is pinned to 24 units behind originX along dir. From phase 7 velX
     * gains 2*dir per call while velX*dir <= 20; for example, with dir 1 and velX 20 it becomes 22
     * and then stops growing.
     */
    private void updateParticles() {
        posX += velX;
        posY += velY;

        if (phase == 2 || phase == 4 || phase == 6) {
            posX = originX - (dir * 24);
        }
        if (phase >= 7 && velX * dir <= 20) {
            velX += (dir << 1);
        }

        for (int i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.get(i);

            // The remove-then-i-- pattern used throughout re-checks index i after a removal and
            // relies on later entries shifting down one slot.
            pt.update();

            // Variant 0 forces frame 0 once a particle reaches age 2.
            if (variant == 0 && pt.age == 2) {
                pt.frame = 0;
            }
            if (pt.age >= pt.lifetime) {
                particles.remove(pt);
                i--;
            }
        }

        if (phase < endPhase) {
            // Variant 1 stacks steps[phase]+1 particles in a column centred on posY, 20 apart.
            // With steps 2, the offsets are -20, 0 and +20, and the middle one lives 4 while the
            // ends live 2. With steps 4, the offsets run from -40 to +40 and the lifetimes are 2,
            // 4, 6, 4, 2. For steps of 5 or more, indexes 4 and up fall to lifetime 2.
            if (variant == 1) {
                for (int i = 0; i <= steps[phase]; i++) {
                    Particle pt = new Particle();

                    pt.x = posX;
                    pt.y = posY - (steps[phase] * 10) + (i * 20);

                    if (steps[phase] < 2) {
                        pt.lifetime = 2;
                    } else if (steps[phase] == 2) {
                        if (i == 1) {
                            pt.lifetime = 4;
                        } else {
                            pt.lifetime = 2;
                        }
                    } else if (steps[phase] == 3) {
                        if (i == 2 || i == 1) {
                            pt.lifetime = 4;
                        } else {
                            pt.lifetime = 2;
                        }
                    } else if (steps[phase] >= 4) {
                        if (i == 2) {
                            pt.lifetime = 6;
                        } else if (i == 1 || i == 3) {
                            pt.lifetime = 4;
                        } else {
                            pt.lifetime = 2;
                        }
                    }

                    particles.add(pt);
                }
            } else {
                if (steps[phase] == 2) {
                    Particle pt = new Particle();

                    pt.x = posX;
                    pt.y = posY;
                    pt.frame = 1;
                    pt.lifetime = 4;
                    particles.add(pt);
                }
            }
        }

        // Kill waits until the spawned particles have all aged out, so the effect fades rather
        // than vanishing.
        if (phase >= endPhase && particles.size() == 0) {
            kill();
        }
    }

    /**
     * Puffs live three calls each. Modes 2 and 3 add one puff on every even phase until endPhase.
     */
    private void agePuffs() {
        for (int i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.get(i);
            pt.age++;

            if (pt.age >= 3) {
                particles.remove(pt);
                i--;
            }
        }

        if (phase >= endPhase) {
            if (particles.size() == 0) {
                kill();
            }
        } else {
            if (mode == 2 || mode == 3) {
                if (phase % 2 == 0) {
                    Particle pt = new Particle(
                            posX + Utils.jitter(15),
                            posY + Utils.jitter(20));

                    particles.add(pt);
                }
            }
        }
    }

    /**
     * At phase 1 the shot is aimed: goalY moves to the target's vertical middle when a target
     * exists, range is set to 14, and endPhase is pushed two phases later. The movement step for
     * phase 1 runs before this aiming block. When phase reaches endPhase, impact effects are
     * emitted once at the goal: 25 for mode 1 or 8 otherwise, plus 93.
     */
    private void updateBurst() {
        if (phase == endPhase) {
            setupTarget(1, target);
            if (mode == 1) {
                GameScreen.addEffect((short) 25, 0, goalX, goalY, facing, owner);
            } else {
                GameScreen.addEffect((short) 8, 0, goalX, goalY, facing, owner);
            }
            GameScreen.addEffect((short) 93, 2, goalX, goalY, facing, owner);
        }
        if (phase >= endPhase) {
            if (particles.size() == 0) {
                kill();
            }
        } else {
            if (phase >= 1) {
                // Only mode 1 leaves a trail particle behind the moving head.
                if (mode == 1) {
                    Particle pt = new Particle(posX, posY);

                    particles.add(pt);
                }

                posX += velX;
                posY += velY;
            }
        }

        if (phase == 1) {
            if (target != null) {
                goalY = target.y - (target.height / 2);
            }

            int dx = goalX - posX;
            int dy = goalY - posY;

            range = 14;
            launch(dx, dy, null);
            endPhase += 2;
        }

        // Trail particles last four calls.
        for (int i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.get(i);
            pt.age++;

            if (pt.age >= 4) {
                particles.remove(pt);
                i--;
            }
        }
    }

    /**
     * Spawns a jittered particle on even phases before endPhase. Type 138 picks one of two frames
     * at random.
     */
    private void updateTrail() {
        int i = 0;

        if (phase < endPhase) {
            if (phase % 2 == 0) {
                Particle pt = new Particle();
                pt.x = posX + Utils.jitter(20);
                pt.y = posY + Utils.jitter(20);

                if (typeId == 138) {
                    pt.frame = Utils.nextInt(2);
                }

                particles.add(pt);
            }
        }

        // Unlike most behaviours here, kill needs phase strictly past endPhase, so the trail gets
        // one extra call.
        if (phase > endPhase) {
            if (particles.size() == 0) {
                kill();
            }
        }

        for (i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.get(i);
            pt.age++;

            // Trail particles live six calls.
            if (pt.age >= 6) {
                particles.remove(pt);
                i--;
            }
        }
    }

    /**
     * Emits expanding elliptical rings, 8 points at phase 0, 12 at phase 3, 24 at phase 6 and 32
     * at phase 10. Each ring's x radius is larger than its y radius. kill() only sets flags, so
     * the rest of the method still runs in the call that reaches endPhase.
     */
    private void updateSparks() {
        if (phase >= endPhase) {
            kill();
        }

        if (phase == 0) {
            int angle = 0;

            // 8 steps of 45 degrees cover a full circle.
            for (int i = 0; i < 8; i++) {
                Particle pt = new Particle(
                        posX + ((Utils.cos(angle) * 45) / 1000),
                        posY + ((Utils.sin(angle) * 35) / 1000));

                particles.add(pt);
                angle += 45;
            }
        }

        int angle = 0;
        int j = 0;

        if (phase == 3) {
            // 12 steps of 30 degrees. Modes 11 and 12 also copy points on tile 0 or 2 into bufferB
            // and emit effect 110 there.
            for (int i = 0; i < 12; i++) {
                Particle pt = new Particle(
                        posX + ((Utils.cos(angle) * 75) / 1000),
                        posY + ((Utils.sin(angle) * 45) / 1000));

                particles.add(pt);

                int tile;
                if (mode == 11 || mode == 12) {
                    if ((tile = game.tileMap.tileAt(pt.x, pt.y)) == 0 || tile == 2) {
                        bufferB.add(pt);
                        GameScreen.addEffect((short) 110, 0, pt.x, pt.y, facing, owner);
                    }
                }
                angle += 30;
            }
        }

        // Mode 12 stops after the phase-3 ring. Only mode 11 records tile hits here, and effect
        // 110 fires for every second point via the counter j.
        if (phase == 6 && mode != 12) {
            int tile;
            angle = 0;

            for (int i = 0; i < 24; i++) {
                j++;

                Particle pt = new Particle(
                        posX + ((Utils.cos(angle) * 85) / 1000),
                        posY + ((Utils.sin(angle) * 55) / 1000));

                particles.add(pt);
                if (mode == 11) {
                    if ((tile = game.tileMap.tileAt(pt.x, pt.y)) == 0 || tile == 2) {
                        bufferB.add(pt);
                        if (j % 2 == 0) {
                            GameScreen.addEffect((short) 110, 0, pt.x, pt.y, facing, owner);
                        }
                    }
                }
                angle += 15;
            }
        }

        // The outermost ring appears only in mode 11, with 32 steps of 11 degrees.
        if (phase == 10 && mode == 11) {
            int tile;
            angle = 0;

            for (int i = 0; i < 32; i++) {
                j++;

                Particle pt = new Particle(
                        posX + ((Utils.cos(angle) * 115) / 1000),
                        posY + ((Utils.sin(angle) * 80) / 1000));

                particles.add(pt);
                if (mode == 11) {
                    if ((tile = game.tileMap.tileAt(pt.x, pt.y)) == 0 || tile == 2) {
                        bufferB.add(pt);
                        if (j % 2 == 0) {
                            GameScreen.addEffect((short) 110, 0, pt.x, pt.y, facing, owner);
                        }
                    }
                }
                angle += 11;
            }
        }

        // A point that is also in bufferB has its age raised here and again in the bufferB loop
        // while it remains in particles.
        for (int i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.get(i);
            pt.age++;

            if (pt.age >= 3) {
                particles.remove(pt);
                i--;
            }
        }

        // Counts removals in this call so that effect 63 is emitted for every other expired
        // bufferB point.
        int removed = 0;

        for (int i = 0; i < bufferB.size(); i++) {
            Particle pt = (Particle) bufferB.get(i);
            pt.age++;

            // Points recorded in bufferB linger until age 8, longer than the 3 calls allowed in
            // particles.
            if (pt.age >= 8) {
                if (removed % 2 == 0) {
                    GameScreen.addEffect((short) 63, 0, pt.x, pt.y, facing, owner);
                }
                removed++;
                bufferB.remove(pt);
                i--;
            }
        }
    }

    /**
     * When phase reaches endPhase, all quads are dropped. If count has not yet elapsed since
     * startTime, a new burst starts with endPhase chosen by Utils.range(4, 6) and phase reset to
     * 0. The new burst uses range as the width base, anchorX and anchorY as the length bounds, and
     * extraCount shard pairs. Passing 0 as maxSplit leaves each quad's paletteIndex unassigned.
     */
    private void finishShards() {
        for (int i = 0; i < particles.size(); i++) {
            Quad q = (Quad) particles.get(i);

            q.update();

            if (phase >= endPhase) {
                particles.remove(q);
                i--;
            }
        }


        if (phase >= endPhase) {
            if (game.time - startTime >= count) {
                particles.clear();
                kill();
            } else {
                endPhase = Utils.range(4, 6);
                phase = 0;

                spawnShards(range, anchorX, anchorY, 0, extraCount);
            }

        }
    }

    /**
     * Same loop as finishShards, except that maxSplit is 10, so each new quad gets paletteIndex =
     * Utils.nextInt(10).
     */
    private void finishShardsAlt() {
        for (int i = 0; i < particles.size(); i++) {
            Quad q = (Quad) particles.get(i);

            q.update();

            if (phase >= endPhase) {
                particles.remove(q);
                i--;
            }
        }


        if (phase >= endPhase) {
            if (game.time - startTime >= count) {
                particles.clear();
                kill();
            } else {
                endPhase = Utils.range(4, 6);
                phase = 0;

                spawnShards(range, anchorX, anchorY, 10, extraCount);
            }

        }

    }

    /**
     * Follows the same aim-at-phase-1 and impact-at-endPhase sequence as updateBurst, but it
     * always leaves a trail and emits only effect 25 on impact.
     */
    private void updateFlash() {
        int i = 0;

        if (phase == endPhase) {
            setupTarget(1, target);
            GameScreen.addEffect((short) 25, 0, goalX, goalY, facing, owner);
        }
        if (phase >= endPhase) {
            if (particles.size() == 0) {
                kill();
            }
        } else {
            if (phase >= 1) {
                Particle pt = new Particle(posX, posY);

                particles.add(pt);

                posX += velX;
                posY += velY;
            }
        }

        if (phase == 1) {
            if (target != null) {
                goalY = target.y - (target.height / 2);
            }

            int dx = goalX - posX;
            int dy = goalY - posY;

            range = 14;
            launch(dx, dy, null);
            endPhase += 2;
        }

        for (i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.get(i);
            pt.age++;

            if (pt.age >= 4) {
                particles.remove(pt);
                i--;
            }
        }

    }

    /**
     * Impact effects 25 and 93 fire only when a target exists. Without one, the spark simply stops
     * and waits for its trail to clear. Modes 1 to 4 leave a trail, and other modes move without
     * particles.
     */
    private void updateSpark() {
        int i = 0;
        if (phase == endPhase && target != null) {
            setupTarget(1, target);
            GameScreen.addEffect((short) 25, 0, goalX, goalY, facing, owner);
        }
        if (phase >= endPhase) {
            if (phase == endPhase && target != null) {
                GameScreen.addEffect((short) 93, 0, posX, posY, facing, owner);
            }
            if (particles.size() == 0) {
                kill();
            }
        } else {
            if (mode == 1 || mode == 2 || mode == 3 || mode == 4) {
                Particle pt = new Particle(posX, posY);

                particles.add(pt);
            }

            posX += velX;
            posY += velY;
        }

        for (i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.get(i);
            pt.age++;

            if (pt.age >= 3) {
                particles.remove(pt);
                i--;
            }
        }
    }

    /**
     * On impact, effect 19 is emitted with variant 0 when endPhase is below 3 and 1 otherwise; for
     * example, endPhase 5 gives 5/3 = 1. Mode 2 also adds effect 108 and, while moving, leaves two
     * trail particles 16 above and below the head.
     */
    private void updateBeam() {
        int i = 0;

        if (phase == endPhase) {
            setupTarget(1, target);

            if (target != null) {
                GameScreen.addEffect((short) 19, (phase / 3 == 0) ? 0 : 1, target.x, target.y - (target.height / 2), facing, owner);
                GameScreen.addEffect((short) 93, 0, target.x, target.y - (target.height / 2), facing, owner);

                if (mode == 2) {
                    GameScreen.addEffect((short) 108, 6, target.x, target.y - (target.height / 2), facing, owner);
                }
            }
        }
        if (phase >= endPhase) {
            if (particles.size() == 0) {
                kill();
            }
        } else {
            if (mode == 2) {
                Particle pt = new Particle(posX, posY - 16);
                particles.add(pt);
                pt = new Particle(posX, posY + 16);
                particles.add(pt);
            }


            posX += velX;
            posY += velY;
        }


        for (i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.get(i);
            pt.age++;

            if (pt.age >= 3) {
                particles.remove(pt);
                i--;
            }
        }
    }

    /**
     * Re-snaps to the target each call, using the same offsets as initChase: mode 0 to the
     * target's vertical middle, mode 1 to 8 above its top. A null target leaves the position where
     * it is.
     */
    private void followTarget() {
        if (target != null) {
            posX = target.x;

            if (mode == 0) {
                posY = target.y - (target.height / 2);
            } else if (mode == 1) {
                posY = target.y - target.height - 8;
            }
        }

        if (phase >= endPhase) {
            kill();
        }

    }

    /**
     * Particles are never removed here; the whole effect ends at endPhase.
     */
    private void updateFade() {
        for (int i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.get(i);

            pt.update();
            pt.timer++;
        }

        if (phase >= endPhase) {
            kill();
        }
    }

    /**
     * At phase 10 clock is set to -1. When a particle reaches its triggerAge, it stops (speed 0,
     * timer 0), and if it sits on a tile other than 0 or 2, its age jumps to 100, which removes it
     * in the same call.
     */
    private void updateBubbles() {
        int tile;

        if (phase == 10) {
            clock = -1;
        }

        for (int i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.get(i);

            pt.update();

            if (pt.age < pt.triggerAge) {
                pt.timer++;
            } else if (pt.age == pt.triggerAge) {
                pt.speed = 0;
                pt.timer = 0;
                if ((tile = game.tileMap.tileAt(pt.x, pt.y)) != 0 && tile != 2) {
                    pt.age = 100;
                }
            }
            if (pt.age >= 100 || pt.age >= pt.lifetime) {
                particles.remove(pt);
                i--;
            }
        }
        // The effect ends at endPhase even if particles remain.
        if (phase >= endPhase) {
            kill();
        }
    }

    /**
     * Works like updateBubbles, with extra state-1 particles that play frames 0 to 2 over their
     * last calls.
     */
    private void updateHoming() {
        int tile;

        if (phase == 10) {
            clock = -1;
        }

        for (int i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.get(i);

            pt.update();

            if (pt.state == 1) {
                // frame = 2 - (lifetime - age); with lifetime 10, age 9 gives frame 1 and age 10
                // gives frame 2. Any value outside 0 to 2 is clamped to 2.
                if (pt.age > pt.lifetime - 2) {
                    pt.frame = 2 - (pt.lifetime - pt.age);
                }
                if (pt.frame > 2 || pt.frame < 0) {
                    pt.frame = 2;
                }
            }

            if (pt.age < pt.triggerAge) {
                pt.timer++;
            } else if (pt.age == pt.triggerAge) {
                pt.speed = 0;
                pt.timer = 0;
                if ((tile = game.tileMap.tileAt(pt.x, pt.y)) != 0 && tile != 2) {
                    pt.age = 100;
                } else if (typeId != 115 && Utils.nextInt(2) == 0 && (pt.frame == 2 || pt.frame == 3)) {
                    pt.state = 1;
                    pt.frame = 0;
                }
            }

            if (pt.age >= 100 || pt.age >= pt.lifetime) {
                particles.remove(pt);
                i--;
            }
        }

        // Phase 80 is a hard limit in case particles never clear.
        if ((phase >= endPhase && particles.size() == 0) || phase >= 80) {
            kill();
        }
    }

    /**
     * Three particles are dropped each call up to and including endPhase. Because of that, the
     * kill check cannot succeed in the call that reaches endPhase.
     */
    private void updateRise() {
        if (phase <= endPhase) {
            for (int i = 0; i < 3; i++) {
                Particle pt = new Particle(
                        posX + Utils.jitter(4),
                        posY + Utils.jitter(4));
                // A random start age staggers expiry, so each particle lasts between one and four
                // calls at age limit 4.
                pt.age = Utils.nextInt(3);
                particles.add(pt);
            }

            posX += velX;
            posY += velY;
        }

        if (phase == endPhase) {
            GameScreen.addEffect((short) 1, 0, goalX, goalY, facing, owner);
        }

        if (phase >= endPhase && particles.size() == 0) {
            kill();
        }

        for (int i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.get(i);
            // Spawned particles drift 2 units in +y per call.
            pt.y += 2;
            pt.age++;

            if (pt.age >= 4) {
                particles.remove(pt);
                i--;
            }
        }
    }

    /**
     * A single particle with a 55-by-55 Sprite chosen by mode + 1 is added at phase 2 and lives 6
     * calls.
     */
    private void updateCore() {
        int i = 0;

        for (i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.get(i);

            pt.age++;

            if (pt.age >= pt.lifetime) {
                particles.remove(pt);
                i--;
            }
        }

        if (phase == 2) {
            Particle pt = new Particle();
            pt.x = posX;
            pt.y = posY;
            pt.lifetime = 6;
            pt.sprite = new Sprite(mode + 1, 55, 55);
            particles.add(pt);
        }

        if (phase >= endPhase && particles.size() == 0) {
            kill();
        }
    }

    /**
     * While active, the actor moves until phase 5 and stops there. At phase 10 it switches to
     * motion 2 with endPhase 60 and range 10000, and from then on stays attached to the target.
     * After cancel() clears active, it waits for its particles to expire, then kills itself and
     * emits effect 91.
     */
    private void updateWhirl() {
        if (active) {
            if (phase % 2 == 0) {
                for (int i = 0; i < 3; i++) {
                    Particle pt = new Particle(
                            posX + Utils.jitter(4),
                            posY + Utils.jitter(4));
                    pt.age = Utils.nextInt(3);
                    particles.add(pt);
                }
            }

            if (phase <= 5) {
                posX += velX;
                posY += velY;
            }

            if (phase == 5) {
                velX = 0;
                velY = 0;
            }

            if (phase == 10) {
                endPhase = 60;
                range = 10000;
                motion = 2;
                angle = 0;

                // Facing 0 sets angle 180 and facing 2 sets angle 0; any other facing keeps the 0
                // set just above.
                switch (facing) {
                    case 0:
                        angle = 180;
                        break;
                    case 2:
                        angle = 0;
                        break;
                }

                scale = 4096;
                velX = velY = 0;
                tick = 0;
                // dx and dy are the scale of 4096 times the cosine and sine of angle, shifted
                // right by 10.
                dx = (scale * Utils.cos(angle)) >> 10;
                dy = (scale * Utils.sin(angle)) >> 10;
            }

            if (phase >= 10) {
                attach(target, 0);
            }
        } else {
            if (particles.size() == 0) {
                kill();

                GameScreen.addEffect((short) 91, 0, posX, posY, facing, owner);
            }
        }

        for (int i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.get(i);
            pt.y += 2;
            pt.age++;

            if (pt.age >= 6) {
                particles.remove(pt);
                i--;
            }
        }
    }

    /**
     * Type 22 winds down through updateWhirl instead of being killed at once.
     */
    public final void cancel() {
        if (typeId == 22) {
            active = false;
        } else {
            kill();
        }
    }

    /**
     * Setting phase to -1 is what spawnShards checks to decide whether to clear particles.
     */
    private void kill() {
        dead = true;
        phase = -1;
    }

    /**
     * Reads target without a null check, so target must be set beforehand. Mode 0 lasts 6 phases
     * and mode 1 lasts 8.
     */
    private void initChase() {
        posX = target.x;

        if (mode == 0) {
            sprite = new Sprite(55, 32, 30);
            endPhase = 6;
            motion = 1;
            posY = target.y - (target.height / 2);
        } else if (mode == 1) {
            sprite = new Sprite(56, 28, 15);
            endPhase = 8;
            motion = 2;
            posY = target.y - target.height - 8;
        }
    }

    /**
     * Stores the starting point in originX/originY, which updateParticles uses for pinning and
     * spawnShards uses as the centre.
     */
    private void initBase() {
        bigSprite = new Sprite(50, 48, 48, 32, 32);
        motion = 2;
        sprite = new Sprite(0, 14, 14);
        subSprite = new Sprite(52, 5, 5);

        originX = posX;
        originY = posY;
    }

    private void initTypeVisual() {
        switch (mode) {
            case 0:
                sprite = new Sprite(51, 9, 9);
                subSprite = new Sprite(52, 5, 5);
                break;
            case 1:
                sprite = new Sprite(53, 9, 9);
                subSprite = new Sprite(54, 5, 5);
                break;
        }

        // Horizontal speed is picked with Utils.range(2, 7) and negated for facing 0; the vertical
        // speed is negative.
        velX = Utils.range(2, 7);
        if (facing == 0) {
            velX = -velX;
        }

        velY = -Utils.range(6, 10);

        endPhase = 30;
    }

    /**
     * Creates nothing once the game is over. Otherwise it spawns between 3 and 7 particles, and
     * those at even indexes have their speed negated so the group spreads both ways. Each timer
     * starts negative.
     */
    private void initWander() {
        if (game.isOver()) {
            kill();
        } else {
            motion = 2;
            sprite = new Sprite(48, 12, 11);
            subSprite = new Sprite(30, 38, 38);
            this.endPhase = Utils.range(12, 16);

            int nOfParticles = Utils.range(3, 7);
            for (int i = 0; i < nOfParticles; i++) {
                Particle pt = new Particle();
                pt.x = posX + Utils.jitter(5);
                pt.y = posY + Utils.jitter(7);
                pt.frame = Utils.nextInt(sprite.count);
                pt.kind = Utils.nextInt(2);
                pt.timer = -Utils.range(6, 9);
                pt.speed = Utils.range(1, 4);

                if (i % 2 == 0) {
                    pt.speed = -pt.speed;
                }
                particles.add(pt);
            }
        }
    }

    /**
     * Mode 1 raises both bounds: velY = -Utils.range(750, 1100) instead of -Utils.range(700,
     * 1000).
     */
    private void initSpeed() {
        int mult = 0;
        if (mode == 1) {
            mult = 50;
        }

        velX = Utils.cos(150 + mult, 400 + (mult << 1));
        velY = -Utils.range(700 + mult, 1000 + (mult << 1));
    }

    /**
     * Builds nOfShards mirrored pairs of Quads, so 2*nOfShards entries are added. With nOfShards 0
     * the loops do nothing. It is called with phase possibly at -1 after kill, in which case old
     * particles are cleared first.
     */
    private void spawnShards(int minSplit, int minLength, int maxLength, int maxSplit, int nOfShards) {
        if (phase == -1) {
            particles.clear();
        }

        palette = new int[nOfShards];
        // Forces maxLength above minLength so the pair passed to Utils.range always has max
        // greater than min.
        if (maxLength <= minLength) {
            maxLength = minLength + 1;
        }

        for (int i = 0; i < nOfShards; ++i) {
            // Index 2 is chosen on half of the draws and also as one of the three random picks, so
            // it is the most common palette value.
            if (Utils.nextInt(2) == 0) {
                palette[i] = angleTable[lastVariant][Utils.nextInt(3)];
            } else {
                palette[i] = angleTable[lastVariant][2];
            }
        }

        final int BASE_ANGLE = 5;
        final int MAX_ANGLE = 180;

        // angles span half a circle; each shard gets a mirrored twin
        for (int i = 0; i < nOfShards; ++i) {
            // Each shard takes a sector of 180/nOfShards degrees with 5 degrees of margin on both
            // sides. With 6 shards, shard 1 spans 35 to 55. Once a sector is 10 degrees or
            // narrower, maxAngle is raised to minAngle + 1.
            final int ANGLE_DISTANCE = MAX_ANGLE / nOfShards;
            Quad q = new Quad();

            int minAngle = BASE_ANGLE + (ANGLE_DISTANCE * i);
            int maxAngle = ANGLE_DISTANCE + (ANGLE_DISTANCE * i) - BASE_ANGLE;
            if (maxAngle <= minAngle) {
                maxAngle = minAngle + 1;
            }

            int len = Utils.range(minLength, maxLength);
            int width = Utils.range(minSplit, minSplit + 3);
            int angle = Utils.range(minAngle, maxAngle);
            int tail = Utils.range(13, 23);
            // Eight-shard bursts start much farther from the origin, with a tail of 50 to 70
            // instead of 13 to 23.
            if (nOfShards == 8) {
                tail = Utils.range(50, 70);
            }
            boolean flipCol = Utils.nextInt(4) == 0;

            int ang = (angle % 360);
            ang = Utils.randomBelow(ang);


            // Outer point at distance len + tail and inner point at distance tail from the origin,
            // with a width vector scaled by width.
            q.setGeometry(
                    originX - (Utils.sin(ang) * (len + tail)),
                    originY - (Utils.cos(ang) * (len + tail)),
                    originX - (Utils.sin(ang) * tail),
                    originY - (Utils.cos(ang) * tail),
                    Utils.sin(ang) * width,
                    Utils.cos(ang) * width,
                    flipCol);

            // paletteIndex is assigned only when maxSplit exceeds 1.
            if (maxSplit > 1) {
                q.paletteIndex = Utils.nextInt(maxSplit);
            }

            particles.add(q);

            // mirror to other side
            q = new Quad();
            // The twin is rotated by 180 plus the value of Utils.cos(2, 5), and it keeps the same
            // length, width and flipCol as its partner.
            ang = ang + (180 + Utils.cos(2, 5));
            ang = Utils.randomBelow(ang % 360);

            q.setGeometry(
                    originX - (Utils.sin(ang) * (len + tail)),
                    originY - (Utils.cos(ang) * (len + tail)),
                    originX - (Utils.sin(ang) * tail),
                    originY - (Utils.cos(ang) * tail),
                    Utils.sin(ang) * width,
                    Utils.cos(ang) * width,
                    flipCol);

            if (maxSplit > 1) {
                q.paletteIndex = Utils.nextInt(maxSplit);
            }

            particles.add(q);
        }
    }

    /**
     * Each particle starts at a y offset no greater than 0 with frame 3, 4 or 5. The current
     * position is kept as the goal before the actor jumps onto the target, which must be non-null.
     */
    private void initSwarm(int nOfMosquitoes) {
        sprite = new Sprite(179, 54, 25);
        for (int i = 0; i < nOfMosquitoes; ++i) {
            Particle pt = new Particle();
            pt.y = -Utils.nextInt(30);
            pt.timer = Utils.cos(3, 8);
            pt.frame = 3 + Utils.nextInt(3);
            particles.add(pt);
        }
        goalX = posX;
        goalY = posY;
        posX = target.x;
        posY = target.y;
    }

}
