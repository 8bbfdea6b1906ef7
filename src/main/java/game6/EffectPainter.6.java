/*
 * Runs the per-tick behaviour of timed visual effects. Each update routine moves the effect,
 * spawns and ages entries in the particles list, and calls markDone once stage passes stageEnd; in
 * many routines it also waits for the list to empty first. The init routines set sprites,
 * velocities or positions before updates begin, and initTarget and spawnSparks read target without
 * a null check. Shard effects store PolygonEntry objects in the same list, and spawnShards
 * rebuilds them each round until counter ticks have passed since startTime. EffectSpawner starts
 * follow-up effects at key stages.
 */
package game6;

// This file holds one section of the EffectPainter class, which runs timed particle
// effects: emitters, bursts, trails and beams. Each effect keeps a list of particles
// and shard entries and updates them each tick.
// Other sections of the class are in other files.
public final class EffectPainter extends Actor2 {
    /**
     * Selects a sub-variant inside the update and init routines, for example which sprites
     * initTarget sets or which kinds leave trail particles.
     */
    private byte kind = 0;
    /**
     * Holds Particle objects, or PolygonEntry shards for the shard routines, so each routine casts
     * entries to the type it expects.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Holds burst points from spawnBurst2 that landed on tile type 0 or 2, so they can age
     * separately up to 8 and start follow-up effects.
     */
    private ObjectList effects = new ObjectList();
    private Player3 target;
    /**
     * Cleared only by release for kindId 22; updateLaunch then stops steering and waits for its
     * particles to drain.
     */
    private boolean active = true;
    /**
     * Together with counter, limits how long the shard routines keep respawning: they stop once
     * Game.ticks minus startTime reaches counter.
     */
    private long startTime;
    private int counter;
    /**
     * Passed to spawnShards as its requested argument, so it sets how many shard pairs each round
     * creates.
     */
    private int colorIndex = 0;
    /**
     * Rows are picked by paletteIndex; spawnShards reads only columns 0 to 2 of the chosen row.
     */
    private static int[][] angleTable;
    /**
     * Holds one value per shard and is replaced on every spawnShards call.
     */
    private int[] palette;
    private int paletteIndex;
    /**
     * Passed to spawnShards as the minimum shard radius; limit below is the maximum.
     */
    private int count;
    private int limit;
    /**
     * Moves the emitter, ages its particles, and then spawns new ones from pattern[stage] until
     * stageEnd is reached.
     */
    private void updateEmitter() {
        posX += velX;
        posY += velY;
        // On stages 2, 4 and 6 the x step just taken is discarded and posX is set relative to
        // originX, which initPose records; with step 1, stage 2 puts it 24 less than originX.
        if (stage == 2 || stage == 4 || stage == 6) {
            posX = originX - step * 24;
        }
        // From stage 7 the x speed grows by twice step per tick. The test runs before the add, so
        // velX can finish just above 20.
        if (stage >= 7 && velX <= 20) {
            velX += step << 1;
        }
        int i = 0;
        Particle particle;
        for (; i < particles.size(); ++i) {
            (particle = (Particle) particles.get(i)).update();
            // In mode 0, particles switch to variant 0 at age 2, after their own update call.
            if (mode == 0 && particle.age == 2) {
                particle.variant = 0;
            }
            if (particle.age >= particle.life) {
                particles.remove(particle);
                // Stepping i back keeps the loop on the entry that slid into the removed slot; the
                // other ageing loops use the same step.
                i--;
            }
        }
        if (stage < stageEnd) {
            int row;
            // Mode 1 spawns a vertical column of pattern[stage] + 1 particles 20 apart, centred on
            // posY, with longer lives in the middle. For pattern 3 the offsets are -30, -10, 10
            // and 30 with lives 2, 4, 4, 2. For pattern 4 the last branch gives offsets -40 to 40
            // with lives 2, 4, 6, 4, 2, and any further rows get life 2.
            if (mode == 1) {
                row = 0;
                while (true) {
                    if (row <= pattern[stage]) {
                        (particle = new Particle()).px = posX;
                        particle.py = posY - pattern[stage] * 10 + row * 20;
                        if (pattern[stage] >= 2) {
                            if (pattern[stage] == 2) {
                                if (row == 1) {
                                    particle.life = 4;
                                } else {
                                    particle.life = 2;
                                }
                            } else if (pattern[stage] == 3) {
                                if (row == 1 || row == 2) {
                                    particle.life = 4;
                                } else {
                                    particle.life = 2;
                                }
                            } else if (row == 2) {
                                particle.life = 6;
                            } else if (row == 1 || row == 3) {
                                particle.life = 4;
                            } else {
                                particle.life = 2;
                            }
                        } else {
                            particle.life = 2;
                        }
                        particles.add(particle);
                        ++row;
                        continue;
                    }
                    break;
                }
            } else if (pattern[stage] == 2) {
                (particle = new Particle()).px = posX;
                particle.py = posY;
                particle.variant = 1;
                particle.life = 4;
                particles.add(particle);
            }
        }
        // The effect finishes only after spawning has ended and every particle has expired.
        if (stage >= stageEnd && particles.size() == 0) {
            markDone();
        }


    }

    /**
     * Drops each particle on reaching age 3. For kinds 2 and 3 it also adds one jittered particle
     * on even stages. Ageing runs first, so the newly added particle starts at age 0.
     */
    private void ageParticles() {
        for (int i = 0; i < particles.size(); ++i) {
            Particle particle = (Particle) particles.get(i);
            Particle current = particle;
            ++particle.age;
            if (current.age >= 3) {
                particles.remove(current);
                i--;
            }
        }
        if (stage >= stageEnd) {
            if (particles.size() == 0) {
                markDone();
            }
        } else if ((kind == 2 || kind == 3) && stage % 2 == 0) {
            Particle spawned = new Particle(posX + GameMath.nextSigned(15), posY + GameMath.nextSigned(20));
            particles.add(spawned);
        }


    }

    /**
     * Flies a projectile toward targetX/targetY, leaving particles for kind 1, and fires impact
     * effects when stage reaches stageEnd.
     */
    private void updateTrail() {
        Particle particle;
        // At stageEnd the impact fires once: startLaunch is called, then effect 25 for kind 1 or
        // effect 8 for other kinds is spawned at the target point, plus effect 93 with variant 2.
        if (stage == stageEnd) {
            startLaunch(1, target);
            if (kind == 1) {
                EffectSpawner.addEffect((short) 25, 0, targetX, targetY, facing, owner);
            } else {
                EffectSpawner.addEffect((short) 8, 0, targetX, targetY, facing, owner);
            }
            EffectSpawner.addEffect((short) 93, 2, targetX, targetY, facing, owner);
        }
        // markDone waits until the trail particles have aged out, so the trail fades after the
        // projectile stops.
        if (stage >= stageEnd) {
            if (particles.size() == 0) {
                markDone();
            }
        } else if (stage >= 1) {
            if (kind == 1) {
                particle = new Particle(posX, posY);
                particles.add(particle);
            }
            posX += velX;
            posY += velY;
        }
        int i;
        // On stage 1 the course is re-aimed at the target's vertical centre, and launchTo gets the
        // remaining distance with a duration of 14. stageEnd then grows by 2. If target is null
        // the stored targetY is kept. This tick's move has already used the old velocity.
        if (stage == 1) {
            if (target != null) {
                targetY = target.posY - target.hitboxHeight / 2;
            }
            i = targetX - posX;
            int distY = targetY - posY;
            duration = 14;
            launchTo(i, distY, null);
            stageEnd += 2;
        }

        // Trail particles are removed on reaching age 4.
        for (i = 0; i < particles.size(); ++i) {
            particle = (Particle) particles.get(i);
            Particle current = particle;
            ++particle.age;
            if (current.age >= 4) {
                particles.remove(current);
                i--;
            }
        }


    }

    /**
     * Scatters a particle around the centre on every even stage before stageEnd; kindId 138 also
     * picks a random variant. The done test uses stage > stageEnd and runs before ageing.
     * Particles that expire this tick are therefore removed first, and markDone fires on the next
     * call.
     */
    private void updateRing() {
        if (stage < stageEnd && stage % 2 == 0) {
            Particle particle;
            (particle = new Particle()).px = posX + GameMath.nextSigned(20);
            particle.py = posY + GameMath.nextSigned(20);
            if (kindId == 138) {
                particle.variant = GameMath.nextInt(2);
            }
            particles.add(particle);
        }
        if (stage > stageEnd && particles.size() == 0) {
            markDone();
        }
        for (int i = 0; i < particles.size(); ++i) {
            Particle particle = (Particle) particles.get(i);
            Particle current = particle;
            ++particle.age;
            if (current.age >= 6) {
                particles.remove(current);
                i--;
            }
        }
    }


    /**
     * Emits elliptical rings at fixed stages: 8 points at stage 0, 12 at stage 3, 24 at stage 6
     * (not for kind 12) and 32 at stage 10 (kind 11 only). The horizontal factor is larger than
     * the vertical one, for example 45 against 35 out of 1000. After markDone, stage is -1, so no
     * ring fires but the ageing loops still run in that call.
     */
    private void spawnBurst2() {
        if (stage >= stageEnd) {
            markDone();
        }
        int deg;
        int n;
        Particle particle;
        if (stage == 0) {
            deg = 0;
            for (n = 0; n < 8; ++n) {
                particle = new Particle(posX + GameMath.cos(deg) * 45 / 1000, posY + GameMath.sin(deg) * 35 / 1000);
                particles.add(particle);
                deg += 45;
            }
        }

        // Counts points across the stage 6 and 10 rings, so effect 110 is spawned only for
        // qualifying points whose running count is even.
        int spawned = 0;
        if (stage == 3) {
            deg = 0;
            for (n = 0; n < 12; ++n) {
                particle = new Particle(posX + GameMath.cos(deg) * 75 / 1000, posY + GameMath.sin(deg) * 45 / 1000);
                particles.add(particle);
                int tile;
                // For kinds 11 and 12, points on tile type 0 or 2 are also kept in effects and
                // each gets effect 110. The same Particle object then sits in both lists.
                if ((kind == 11 || kind == 12)
                        && ((tile = Game.tileMap.tileTypeAt(particle.px, particle.py)) == 0 || tile == 2)) {
                    effects.add(particle);
                    EffectSpawner.addEffect((short) 110, 0, particle.px, particle.py, facing, owner);
                }

                deg += 30;
            }
        }

        if (stage == 6 && kind != 12) {
            deg = 0;
            for (n = 0; n < 24; ++n) {
                ++spawned;
                particle = new Particle(posX + GameMath.cos(deg) * 85 / 1000, posY + GameMath.sin(deg) * 55 / 1000);
                particles.add(particle);
                int tile;
                if (kind == 11 && ((tile = Game.tileMap.tileTypeAt(particle.px, particle.py)) == 0 || tile == 2)) {
                    effects.add(particle);
                    if (spawned % 2 == 0) {
                        EffectSpawner.addEffect((short) 110, 0, particle.px, particle.py, facing, owner);
                    }
                }

                deg += 15;
            }
        }

        if (stage == 10 && kind == 11) {
            deg = 0;
            // 32 steps of 11 degrees end at 341, leaving a 19-degree gap before 360.
            for (n = 0; n < 32; ++n) {
                ++spawned;
                particle = new Particle(posX + GameMath.cos(deg) * 115 / 1000, posY + GameMath.sin(deg) * 80 / 1000);
                particles.add(particle);
                int tile;
                if (kind == 11 && ((tile = Game.tileMap.tileTypeAt(particle.px, particle.py)) == 0 || tile == 2)) {
                    effects.add(particle);
                    if (spawned % 2 == 0) {
                        EffectSpawner.addEffect((short) 110, 0, particle.px, particle.py, facing, owner);
                    }
                }

                deg += 11;
            }
        }

        // Ring points are dropped once age reaches 3.
        for (n = 0; n < particles.size(); ++n) {
            Particle current = (Particle) particles.get(n);
            Particle aged = current;
            ++current.age;
            if (aged.age >= 3) {
                particles.remove(aged);
                n--;
            }
        }

        // Grounded points age up to 8. removed counts only this call's removals, so effect 63
        // marks every other one, starting with the first.
        int removed = 0;
        for (n = 0; n < effects.size(); ++n) {
            Particle current = (Particle) effects.get(n);
            Particle aged = current;
            ++current.age;
            if (aged.age >= 8) {
                if (removed % 2 == 0) {
                    EffectSpawner.addEffect((short) 63, 0, aged.px, aged.py, facing, owner);
                }

                removed++;
                effects.remove(aged);
                n--;
            }
        }


    }

    // Respawns the shards each round until the effect's time has run out.
    private void fadeShards() {
        PolygonEntry entry;
        int i;
        for (i = 0; i < particles.size(); ++i) {
            (entry = (PolygonEntry) particles.get(i)).update();
            // Every entry is updated, and once the round ends all entries are removed in the same
            // pass.
            if (stage >= stageEnd) {
                particles.remove(entry);
                i--;
            }
        }

        if (stage >= stageEnd) {
            // When time remains, a new round starts with a random stageEnd, stage reset to 0, and
            // fresh shards built with frameRange 0, so no frame is randomised.
            if (Game.ticks - startTime >= counter) {
                particles.clear();
                markDone();
            } else {
                stageEnd = GameMath.randomRange(4, 6);
                stage = 0;
                spawnShards(duration, count, limit, 0, colorIndex);
            }
        }


    }

    /**
     * Uses the same round loop as fadeShards, but new shards get a random frame from
     * GameMath.nextInt(10) because frameRange is 10.
     */
    private void fadeShardsLate() {
        PolygonEntry entry;
        int i;
        for (i = 0; i < particles.size(); ++i) {
            (entry = (PolygonEntry) particles.get(i)).update();
            if (stage >= stageEnd) {
                particles.remove(entry);
                i--;
            }
        }

        if (stage >= stageEnd) {
            if (Game.ticks - startTime >= counter) {
                particles.clear();
                markDone();
            } else {
                stageEnd = GameMath.randomRange(4, 6);
                stage = 0;
                spawnShards(duration, count, limit, 10, colorIndex);
            }
        }


    }

    /**
     * Works like updateTrail, but every kind leaves a particle on each moving stage and only
     * effect 25 marks the impact.
     */
    private void updateFlash() {
        Particle particle;
        if (stage == stageEnd) {
            startLaunch(1, target);
            EffectSpawner.addEffect((short) 25, 0, targetX, targetY, facing, owner);
        }
        if (stage >= stageEnd) {
            if (particles.size() == 0) {
                markDone();
            }
        } else if (stage >= 1) {
            particle = new Particle(posX, posY);
            particles.add(particle);
            posX += velX;
            posY += velY;
        }
        int i;
        if (stage == 1) {
            if (target != null) {
                targetY = target.posY - target.hitboxHeight / 2;
            }
            i = targetX - posX;
            int distY = targetY - posY;
            duration = 14;
            launchTo(i, distY, null);
            stageEnd += 2;
        }
        for (i = 0; i < particles.size(); ++i) {
            particle = (Particle) particles.get(i);
            Particle current = particle;
            ++particle.age;
            if (current.age >= 4) {
                particles.remove(current);
                i--;
            }
        }
    }

    /**
     * Launch and the impact effects 25 and 93 fire only when target is non-null. A spark with no
     * target just stops at stageEnd and finishes once its particles, which last until age 3, are
     * gone. Only kinds 1 to 4 leave particles.
     */
    private void updateSpark() {
        if (stage == stageEnd) {
            if (target != null) {
                startLaunch(1, target);
                EffectSpawner.addEffect((short) 25, 0, targetX, targetY, facing, owner);
            }
        }
        Particle particle;
        if (stage >= stageEnd) {
            if (stage == stageEnd && target != null) {
                EffectSpawner.addEffect((short) 93, 0, posX, posY, facing, owner);
            }

            if (particles.size() == 0) {
                markDone();
            }
        } else {
            if (kind == 1 || kind == 2 || kind == 3 || kind == 4) {
                particle = new Particle(posX, posY);
                particles.add(particle);
            }
            posX += velX;
            posY += velY;
        }
        for (int i = 0; i < particles.size(); ++i) {
            Particle current;
            particle = (Particle) particles.get(i);
            current = particle;
            ++particle.age;
            if (current.age >= 3) {
                particles.remove(current);
                i--;
            }
        }
    }

    /**
     * At stageEnd startLaunch always runs. With a target present, effects 19 and 93 (plus 108 for
     * kind 2) are placed at the target's vertical centre. Since stage equals stageEnd there,
     * effect 19 gets variant 0 when stageEnd is below 3 and 1 otherwise; for example, stageEnd 9
     * gives 1.
     */
    private void updateBeam() {
        if (stage == stageEnd) {
            startLaunch(1, target);
            if (target != null) {
                EffectSpawner.addEffect((short) 19, stage / 3 == 0 ? 0 : 1, target.posX,
                        target.posY - target.hitboxHeight / 2, facing, owner);
                EffectSpawner.addEffect((short) 93, 0, target.posX, target.posY - target.hitboxHeight / 2, facing,
                        owner);
                if (kind == 2) {
                    EffectSpawner.addEffect((short) 108, 6, target.posX, target.posY - target.hitboxHeight / 2,
                            facing, owner);
                }
            }
        }

        Particle particle;
        if (stage >= stageEnd) {
            if (particles.size() == 0) {
                markDone();
            }
        } else {
            // Kind 2 leaves two parallel trails, 16 above and 16 below the beam's path.
            if (kind == 2) {
                particle = new Particle(posX, posY - 16);
                particles.add(particle);
                particle = new Particle(posX, posY + 16);
                particles.add(particle);
            }
            posX += velX;
            posY += velY;
        }
        for (int i = 0; i < particles.size(); ++i) {
            Particle current;
            particle = (Particle) particles.get(i);
            current = particle;
            ++particle.age;
            if (current.age >= 3) {
                particles.remove(current);
                i--;
            }
        }
    }

    /**
     * Keeps the effect pinned to the target each tick with the same vertical offsets initTarget
     * uses: mid-height for kind 0, and hitbox height plus 8 from posY for kind 1. Other kinds
     * follow only horizontally. It finishes at stageEnd whether or not a target exists.
     */
    private void followTarget() {
        if (target != null) {
            posX = target.posX;
            if (kind == 0) {
                posY = target.posY - target.hitboxHeight / 2;
            } else if (kind == 1) {
                posY = target.posY - target.hitboxHeight - 8;
            }
        }
        if (stage >= stageEnd) {
            markDone();
        }


    }

    /**
     * Particles are never removed here; the effect ends at stageEnd however many particles remain.
     */
    private void ageDebris() {
        for (int i = 0; i < particles.size(); ++i) {
            Particle particle = (Particle) particles.get(i);
            (particle).update();
            particle.phase++;
        }
        if (stage >= stageEnd) {
            markDone();
        }


    }

    /**
     * Each particle advances its phase until fadeStart. At exactly fadeStart it stops, and if the
     * tile under it is not type 0 or 2 its age jumps to 100. The removal test below then drops it
     * in the same pass.
     */
    private void updateBubbles() {
        if (stage == 10) {
            marker = -1;
        }


        for (int i = 0; i < particles.size(); ++i) {
            Particle particle = (Particle) particles.get(i);
            particle.update();
            int tile;
            if (particle.age < particle.fadeStart) {
                particle.phase++;
            } else if (particle.age == particle.fadeStart) {
                particle.speed = 0;
                particle.phase = 0;
                if ((tile = Game.tileMap.tileTypeAt(particle.px, particle.py)) != 0 && tile != 2) {
                    particle.age = 100;
                }
            }
            if (particle.age >= 100 || particle.age >= particle.life) {
                particles.remove(particle);
                i--;
            }
        }
        // The effect ends at stageEnd even if particles remain.
        if (stage >= stageEnd) {
            markDone();
        }


    }

    private void updateSparks() {
        if (stage == 10) {
            marker = -1;
        }

        for (int i = 0; i < particles.size(); ++i) {
            Particle particle = (Particle) particles.get(i);
            particle.update();
            if (particle.type == 1) {
                // Type 1 particles step through variants near the end of life. With life 10, age 9
                // gives variant 1 and age 10 gives 2; any value outside 0 to 2 is clamped to 2.
                if (particle.age > particle.life - 2) {
                    particle.variant = 2 - (particle.life - particle.age);
                }
                if (particle.variant > 2 || particle.variant < 0) {
                    particle.variant = 2;
                }
            }
            int tile;
            if (particle.age < particle.fadeStart) {
                particle.phase++;
            } else {
                if (particle.age == particle.fadeStart) {
                    particle.speed = 0;
                    particle.phase = 0;
                    // At fadeStart, a particle on a tile other than type 0 or 2 is dropped through
                    // age 100. Otherwise, for any kindId except 115, a variant 2 or 3 particle
                    // becomes type 1 at variant 0 when GameMath.nextInt(2) returns 0.
                    if ((tile = Game.tileMap.tileTypeAt(particle.px, particle.py)) != 0 && tile != 2) {
                        particle.age = 100;
                    } else if (kindId != 115 && GameMath.nextInt(2) == 0
                            && (particle.variant == 2 || particle.variant == 3)) {
                        particle.type = 1;
                        particle.variant = 0;
                    }
                }
            }
            if (particle.age >= 100 || particle.age >= particle.life) {
                particles.remove(particle);
                i--;
            }
        }
        // && binds tighter than ||, so reaching stage 80 ends the effect even while particles are
        // alive.
        if (stage >= stageEnd && particles.size() == 0 || stage >= 80) {
            markDone();
        }


    }

    /**
     * While stage is at most stageEnd, including stageEnd itself, three particles are dropped near
     * the position each tick before it moves. Their random starting age from nextInt(3) spreads
     * their expiry at age 4, and each falls 2 per tick as it ages.
     */
    private void updateDrop() {
        int i;
        Particle particle;
        if (stage <= stageEnd) {
            i = 0;
            while (true) {
                if (i < 3) {
                    (particle = new Particle(posX + GameMath.nextSigned(4), posY + GameMath.nextSigned(4))).age =
                            GameMath.nextInt(3);
                    particles.add(particle);
                    ++i;
                    continue;
                }
                posX += velX;
                posY += velY;
                break;
            }
        }
        // Effect 1 marks the landing at the target point once.
        if (stage == stageEnd) {
            EffectSpawner.addEffect((short) 1, 0, targetX, targetY, facing, owner);
        }
        if (stage >= stageEnd && particles.size() == 0) {
            markDone();
        }
        for (i = 0; i < particles.size(); ++i) {
            Particle current;
            particle = (Particle) particles.get(i);
            current = particle;
            particle.py += 2;
            ++particle.age;
            if (current.age >= 4) {
                particles.remove(current);
                i--;
            }
        }
    }

    /**
     * Ages first, so the single stage 2 particle starts at age 0 and is removed after six calls.
     * kind + 1 chooses its sprite sheet.
     */
    private void updateWithFrame() {
        Particle particle;
        int i;
        for (i = 0; i < particles.size(); ++i) {
            particle = (Particle) particles.get(i);
            Particle current = particle;
            ++particle.age;
            if (current.age >= current.life) {
                particles.remove(current);
                i--;
            }
        }
        if (stage == 2) {
            (particle = new Particle()).px = posX;
            particle.py = posY;
            particle.life = 6;
            particle.sprite = new Sprite(kind + 1, 55, 55);
            particles.add(particle);
        }
        if (stage >= stageEnd && particles.size() == 0) {
            markDone();
        }


    }

    /**
     * While active, it sheds particles on every even stage and moves until stage 5. At stage 10 it
     * switches to a long attached phase: stageEnd 60, duration 10000, and attachTo on the target
     * every tick after that. Once release clears active, it only waits for its particles to fall
     * away, then finishes and spawns effect 91 at its position.
     */
    private void updateLaunch() {
        if (active) {
            Particle particle;
            int i;
            if (stage % 2 == 0) {
                i = 0;
                while (true) {
                    if (i < 3) {
                        (particle = new Particle(posX + GameMath.nextSigned(4), posY + GameMath.nextSigned(4))).age =
                                GameMath.nextInt(3);
                        particles.add(particle);
                        ++i;
                        continue;
                    }
                    break;
                }
            }
            if (stage <= 5) {
                posX += velX;
                posY += velY;
            }
            // Velocity is zeroed after stage 5's move, so stage 5 is the last moving tick.
            if (stage == 5) {
                velX = 0;
                velY = 0;
            }


            if (stage == 10) {
                stageEnd = 60;
                duration = 10000;
                drawMode = 2;
                Actor2 actor = this;
                // angle is reset to 0 first, so any facing other than 0 or 2 keeps angle 0, while
                // facing 0 turns it to 180.
                angle = 0;
                switch (actor.facing) {
                    case 0:
                        actor.angle = 180;
                        break;
                    case 2:
                        actor.angle = 0;
                        break;
                    default:
                        break;
                }

                actor.scale = 4096;
                actor.velX = 0;
                actor.velY = 0;
                actor.spin = 0;
                // dx and dy are scale times the cosine and sine of angle, shifted right by 10,
                // which divides by 1024 and rounds toward negative infinity.
                actor.dx = actor.scale * GameMath.cos(actor.angle) >> 10;
                actor.dy = actor.scale * GameMath.sin(actor.angle) >> 10;
            }
            if (stage >= 10) {
                attachTo(target, 0);
            }
        } else if (particles.size() == 0) {
            markDone();
            EffectSpawner.addEffect((short) 91, 0, posX, posY, facing, owner);
        }
        for (int i = 0; i < particles.size(); ++i) {
            Particle current;
            Particle particle = (Particle) particles.get(i);
            current = particle;
            particle.py += 2;
            ++particle.age;
            if (current.age >= 6) {
                particles.remove(current);
                i--;
            }
        }
    }

    /**
     * For kindId 22 only active is cleared, which leaves the ending to updateLaunch's inactive
     * branch; any other effect is marked done at once.
     */
    public final void release() {
        if (kindId == 22) {
            active = false;
        } else {
            markDone();
        }
    }

    /**
     * Sets stage to -1, which spawnShards checks before clearing entries left from a finished
     * effect.
     */
    private void markDone() {
        done = true;
        stage = -1;
    }

    /**
     * Requires a non-null target. It places the effect with the offsets followTarget keeps: kind 0
     * lasts 6 stages with drawMode 1, and kind 1 lasts 8 stages with drawMode 2. Other kinds get
     * only posX.
     */
    private void initTarget() {
        posX = target.posX;
        if (kind == 0) {
            sprite = new Sprite(55, 32, 30);
            stageEnd = 6;
            drawMode = 1;
            posY = target.posY - target.hitboxHeight / 2;
        } else if (kind == 1) {
            sprite = new Sprite(56, 28, 15);
            stageEnd = 8;
            drawMode = 2;
            posY = target.posY - target.hitboxHeight - 8;
        }
    }

    /**
     * Records the starting position in originX/originY. updateEmitter snaps back to it on stages
     * 2, 4 and 6, and spawnShards uses it as the centre of its shards.
     */
    private void initPose() {
        bigSprite = new Sprite(50, 48, 48, 32, 32);
        drawMode = 2;
        sprite = new Sprite(0, 14, 14);
        subSprite = new Sprite(52, 5, 5);
        originX = posX;
        originY = posY;
    }

    /**
     * Sets a random horizontal speed from randomRange(2, 7), mirrored when facing is 0, and a
     * negative vertical speed from randomRange(6, 10). Kinds other than 0 and 1 keep their
     * existing sprites. Case 1 is the last case, so it needs no break.
     */
    private void initVelocity() {
        switch (kind) {
            case 0:
                sprite = new Sprite(51, 9, 9);
                subSprite = new Sprite(52, 5, 5);
                break;
            case 1:
                sprite = new Sprite(53, 9, 9);
                subSprite = new Sprite(54, 5, 5);
        }
        velX = GameMath.randomRange(2, 7);
        if (facing == 0) {
            velX = -velX;
        }
        velY = -GameMath.randomRange(6, 10);
        stageEnd = 30;
    }

    /**
     * If the game is over, the effect ends at once without creating particles. Otherwise the
     * sprite is set first because variants are drawn below sprite.frameCount.
     */
    private void initScatter() {
        if (Game.isOver()) {
            markDone();
        } else {
            drawMode = 2;
            sprite = new Sprite(48, 12, 11);
            subSprite = new Sprite(30, 38, 38);
            this.stageEnd = GameMath.randomRange(12, 16);
            int total = GameMath.randomRange(3, 7);
            for (int i = 0; i < total; ++i) {
                Particle particle;
                (particle = new Particle()).px = posX + GameMath.nextSigned(5);
                particle.py = posY + GameMath.nextSigned(7);
                particle.variant = GameMath.nextInt(sprite.frameCount);
                particle.seed = GameMath.nextInt(2);
                particle.phase = -GameMath.randomRange(6, 9);
                particle.speed = GameMath.randomRange(1, 4);
                // Speeds alternate sign by index: indices 0, 2 and 4 are negated, so with four
                // particles two move each way.
                if (i % 2 == 0) {
                    particle.speed = -particle.speed;
                }
                particles.add(particle);
            }


        }
    }

    /**
     * Kind 1 adds an offset of 50 to both ranges: velX comes from randomBetween(200, 500) instead
     * of (150, 400), and velY is negated from randomRange(750, 1100) instead of (700, 1000).
     */
    private void initSpeed() {
        int offset = 0;
        if (kind == 1) {
            offset = 50;
        }

        velX = GameMath.randomBetween(150 + offset, 400 + 2 * offset);
        velY = -GameMath.randomRange(700 + offset, 1000 + 2 * offset);
    }

    // Spawns pairs of shard lines pointing in opposite directions around the origin.
    private void spawnShards(int baseWidth, int minRadius, int maxRadius, int frameRange, int requested) {
        // When stage is -1, as markDone leaves it, old entries are cleared first; otherwise the
        // new shards are added to whatever remains.
        if (stage == -1) {
            particles.clear();
        }
        // requested sets both the number of shard pairs and the palette size; a value of 8 also
        // selects longer shards below.
        int shardCount = requested;
        palette = new int[shardCount];
        // Guarantees a non-empty radius range; for example, min 10 and max 10 become 10 to 11.
        if (maxRadius <= minRadius) {
            maxRadius = minRadius + 1;
        }
        for (int shard = 0; shard < shardCount; ++shard) {
            // Each palette slot takes column 2 of the paletteIndex row when nextInt(2) is nonzero,
            // and otherwise a random column from 0 to 2, so column 2 is favoured.
            if (GameMath.nextInt(2) == 0) {
                palette[shard] = angleTable[paletteIndex][GameMath.nextInt(3)];
            } else {
                palette[shard] = angleTable[paletteIndex][2];
            }
        }

        for (int shard = 0; shard < shardCount; ++shard) {
            PolygonEntry entry = new PolygonEntry();
            // The half-circle is split into slices of 180 / shardCount degrees with 5 trimmed at
            // each edge; with 6 shards, shard 2 picks an angle between 65 and 85. Integer division
            // shrinks slices for large counts: at 18 shards the start and end meet and are forced
            // one apart.
            int startAngle = 5 + (180 / shardCount) * shard;
            int endAngle = (180 / shardCount) + (180 / shardCount) * shard - 5;
            if (endAngle <= startAngle) {
                endAngle = startAngle + 1;
            }
            int radius = GameMath.randomRange(minRadius, maxRadius);
            int width = GameMath.randomRange(baseWidth, baseWidth + 3);
            int angle = GameMath.randomRange(startAngle, endAngle);
            int length = GameMath.randomRange(13, 23);
            if (requested == 8) {
                length = GameMath.randomRange(50, 70);
            }
            // The same flag, true when nextInt(4) is 0, is shared by a shard and its mirror.
            boolean flag = GameMath.nextInt(4) == 0;
            int angleDeg = GameMath.nextAngle(angle % 360);
            // The two ends lie along the angle's direction, at distances radius + length and
            // length from the origin. The width vector comes from the same sine and cosine.
            entry.set(originX - GameMath.sin(angleDeg) * (radius + length)
                    , originY - GameMath.cos(angleDeg) * (radius + length)
                    , originX - GameMath.sin(angleDeg) * length
                    , originY - GameMath.cos(angleDeg) * length
                    , GameMath.sin(angleDeg) * width
                    , GameMath.cos(angleDeg) * width
                    , flag);
            if (frameRange > 1) {
                entry.frame = GameMath.nextInt(frameRange);
            }

            particles.add(entry);
            PolygonEntry mirror = new PolygonEntry();
            // The mirror is turned a further 180 degrees plus randomBetween(2, 5), nearly opposite
            // its partner, so each pair spans both halves of the circle.
            int mirrorAngle = angleDeg + (180 + GameMath.randomBetween(2, 5));
            int angle2 = GameMath.nextAngle(mirrorAngle % 360);
            mirror.set(originX - GameMath.sin(angle2) * (radius + length),
                    originY - GameMath.cos(angle2) * (radius + length),
                    originX - GameMath.sin(angle2) * length,
                    originY - GameMath.cos(angle2) * length,
                    GameMath.sin(angle2) * width, GameMath.cos(angle2) * width, flag);
            if (frameRange > 1) {
                mirror.frame = GameMath.nextInt(frameRange);
            }

            particles.add(mirror);
        }


    }

    /**
     * Particles get only a py offset, a phase and a variant from 3 upward. The effect then saves
     * its own position in targetX/targetY and jumps to the target, which must be non-null.
     */
    private void spawnSparks(int amount) {
        sprite = new Sprite(179, 54, 25);
        for (int i = 0; i < amount; ++i) {
            Particle particle;
            (particle = new Particle()).py = -GameMath.nextInt(30);
            particle.phase = GameMath.randomBetween(3, 8);
            particle.variant = 3 + GameMath.nextInt(3);
            particles.add(particle);
        }
        targetX = posX;
        targetY = posY;
        posX = target.posX;
        posY = target.posY;
    }

}
