package game11;

public final class BattleAnimation extends Scene2 {
    private ObjectList debris;
    private Fighter target;
    private int angle;
    private int bitmask;
    private boolean paused;
    private int cellSize;
    private ObjectList effects;
    private int spawnIndex;
    private int delayTicks;
    private ObjectList extraItems;
    private int burstCount;
    private int combo;
    private int savedX2;
    private int savedY2;
    private short[] spreadOffsets;

    private void updateObjects() {
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            particle.age++;
            if (particle.age == 1) {
                int tile;
                if (particle.phase == 0) {
                    // particle positions here are kept in thousandths of a pixel
                    tile = Game.map.tileAt(particle.x / 1000, particle.y / 1000);
                    if (tile != 0 && tile != 2) {
                        particle.dead = true;
                    } else {
                        if (particle.kind == 0) {
                            GameScreen.spawnEffect((short) 63, 0, particle.x / 1000, particle.y / 1000,
                                         facing, owner);
                        }
                        if (particle.kind == 1) {
                            GameScreen.spawnEffect((short) 63, 3, particle.x / 1000, particle.y / 1000,
                                         facing, owner);
                        }
                    }
                }
                if (Rand.nextInt(6) == 0) {
                    GameScreen.spawnEffect((short) 110, particle.kind, particle.x / 1000, particle.y / 1000,
                                 facing, owner);
                }
            }
            // Lifetime follows the shared small sprite sheet: a particle shows each frame for two
            // ticks, so with 8 frames it is removed once age reaches 16.
            if (particle.age / 2 >= SpriteSheetSmall.frameCount ||
                particle.dead) {
                // The index steps back after a removal so the element that shifted into slot i is
                // not skipped; the other update loops rely on the same rule.
                effects.remove(particle);
                i--;
            }
        }
        // For ticks 0 to 6, four particles are placed per tick on an ellipse around the centre,
        // and the radius shrinks as the tick grows: (6 - tick) goes from 6 down to 0, so at tick 6
        // all four sit on the centre.
        if (tick < 7) {
            int offset = 0;
            // In stage 239 the four angles turn by 10 per tick, so the pattern spins while it
            // closes in.
            if (stage == 239) {
                offset = tick * 10;
            }
            Particle particle1 = new Particle();
            particle1.x = centerX * 1000 +
                         Rand.cos(35 + offset) * (6 - tick) * scale;
            particle1.y = centerY * 1000 +
                         Rand.sin(35 + offset) * (6 - tick) * (scale -
                    4);
            // Phase alternates by tick, so only every other ring is tested against the map when it
            // first ages.
            particle1.phase = tick % 2;
            particle1.corner = 0;
            effects.add(particle1);
            Particle particle2 = new Particle();
            particle2.x = centerX * 1000 +
                         Rand.cos(145 + offset) * (6 - tick) * scale;
            particle2.y = centerY * 1000 +
                         Rand.sin(145 + offset) * (6 - tick) * (scale - 4);
            particle2.phase = tick % 2;
            particle2.corner = 1;
            effects.add(particle2);
            Particle particle3 = new Particle();
            particle3.x = centerX * 1000 +
                         Rand.cos(215 + offset) * (6 - tick) * scale;
            particle3.y = centerY * 1000 +
                         Rand.sin(215 + offset) * (6 - tick) * (scale - 4);
            particle3.phase = tick % 2;
            particle3.corner = 2;
            effects.add(particle3);
            Particle particle4 = new Particle();
            particle4.x = centerX * 1000 +
                         Rand.cos(Rand.wrapAngle(325 + offset)) * (6 - tick) *
                          scale;
            particle4.y = centerY * 1000 +
                         Rand.sin(Rand.wrapAngle(325 + offset)) * (6 - tick) *
                          (scale - 4);
            particle4.phase = tick % 2;
            particle4.corner = 3;
            effects.add(particle4);
            int tile;
            // particle1 was created on this tick and has not been aged yet, so its age still holds
            // the Particle default here.
            if (particle1.age % 2 == 1) {
                // This check divides by 10 rather than 1000 although particle1 was built in
                // thousandths of a pixel a few lines above, so it samples a different map cell
                // from the one the age-1 check uses.
                tile = Game.map.tileAt(particle1.x / 10, particle1.y / 10);
                if (tile == 0 || tile == 2) {
                    GameScreen.spawnEffect((short) 63, 0, particle1.x / 10, particle1.y / 10, facing,
                                 owner);
                }
            }
            if (tick % 4 == 2) {
                if (paused) {
                }
            }
        } else if (tick < 20) {
            // The first hit lands at tick 7, the moment the ring has closed, and only when the
            // target is still present.
            if (tick == 7) {
                if (!targetGone(2)) {
                    applyHit(2, target);
                }
            }
            GameScreen.spawnEffect((short) 108, 7, centerX, centerY - Rand.nextInt(240), facing, owner);
            if (Rand.nextInt(3) == 0) {
                GameScreen.spawnEffect((short) 110, 1, centerX, centerY, facing, owner);
            }
            // savedY2 climbs by 60 per tick and is clamped at 480, so it reaches the cap after 8
            // ticks.
            savedY2 += 60;
            if (savedY2 > 480) {
                savedY2 = 480;
            }
            // Only odd ticks add a ring, so ticks 7 to 19 give seven rings. The radius (tick - 5)
            // / 2 grows from 1 at tick 7 to 7 at tick 19.
            if (tick % 2 == 1) {
                int offset = 0;
                if (stage == 239) {
                    offset = ((tick - 7) / 2) * 5;
                }
                burstCount++;
                Particle particle = new Particle();
                particle.x = centerX * 1000 +
                             Rand.cos(Rand.wrapAngle(0 + offset)) * ((tick - 5) / 2) *
                              scale;
                particle.y = centerY * 1000 +
                             Rand.sin(Rand.wrapAngle
                                     (0 + offset)) *
                              ((tick - 5) / 2) *
                              (scale - 4);
                particle.kind = 1;
                // burstCount counts the rings, so phase alternates from ring to ring rather than
                // from tick to tick.
                particle.phase = burstCount % 2;
                particle.corner = 0;
                effects.add(particle);
                particle = new Particle();
                particle.x = centerX * 1000 +
                             Rand.cos(90 + offset) * ((tick - 5) / 2) *
                              scale;
                particle.y = centerY * 1000 +
                             Rand.sin(90 + offset) * ((tick - 5) / 2) *
                              (scale - 4);
                particle.kind = 1;
                particle.corner = 1;
                particle.phase = burstCount % 2;
                effects.add(particle);
                particle = new Particle();
                particle.x = centerX * 1000 +
                             Rand.cos(180 + offset) * ((tick - 5) / 2) *
                              scale;
                particle.y = centerY * 1000 +
                             Rand.sin(180 + offset) * ((tick - 5) / 2) *
                              (scale - 4);
                particle.kind = 1;
                particle.phase = burstCount % 2;
                particle.corner = 2;
                effects.add(particle);
                particle = new Particle();
                particle.x = centerX * 1000 +
                             Rand.cos(Rand.wrapAngle(270 + offset)) *
                              ((tick - 5) / 2) * scale;
                particle.y = centerY * 1000 +
                             Rand.sin(Rand.wrapAngle
                                     (270 + offset)) *
                              ((tick - 5) / 2) *
                              (scale - 4);
                particle.kind = 1;
                particle.corner = 3;
                particle.phase = burstCount % 2;
                effects.add(particle);
            }
        }
        // A second hit lands five ticks before the end. Unlike the tick-7 hit, it is not guarded
        // by targetGone.
        if (tick == duration - 5) {
            applyHit(2, target);
            GameScreen.spawnEffect((short) 112, 1, centerX, centerY, facing, owner);
        }
        // Returning here skips the periodic sound and effect on the final tick and after it.
        if (tick >= duration) {
            resolveHits();
            return;
        }
        if (tick % 4 == 0) {
            Flags2.soundCue = 105;
            GameScreen.spawnEffect((short) 59, 0, centerX + Rand.spread(15), centerY + 5 + Rand.spread(5), facing,
                         owner);
        }
    }

    /**
     * This follows the actor with the scene while it runs. Each particle lives 4 ticks, and the
     * scene ends only once every particle has expired after the duration.
     */
    private void updateDebris() {
        if (tick < duration) {
            if (!targetGone(1)) {
                // The actor is held at the scene centre each tick and only while it is present.
                actor.posX = centerX;
                actor.posY = centerY;
                actor.lean = 4;
            }
            if (tick % 2 == 1) {
                Particle particle = new Particle(centerX, centerY);
                particle.kind = 0;
                effects.add(particle);
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            particle.age++;
            if (particle.age >= 4) {
                effects.remove(particle);
                i--;
            }
        }
        // On the last tick the actor's animation and offsets are reset, and one closing particle
        // is spawned at the destination, 24 pixels above it.
        if (tick == duration) {
            actor.anim.setState((byte) 0);
            offsetX = 0;
            offsetY = 0;
            if (!targetGone(1)) {
                actor.lean = 0;
            }
            Particle particle = new Particle(destX, destY - 24);
            particle.kind = 1;
            effects.add(particle);
        }
        if (tick >= duration) {
            if (effects.size() == 0) {
                resolveHits();
                return;
            }
        }
    }

    /**
     * This fires one shot every 3 ticks from tick 9 through the duration, and it ends only after
     * the duration once every shot has landed.
     */
    private void updateShots() {
        if (tick == 4) {
            GameScreen.spawnEffectSized((short) 30, 0, centerX, centerY, 200, facing, owner);
        }
        if (tick >= 9 && tick <= duration) {
            if (tick % 3 == 0) {
                // Entries are used in order, one per volley. A null entry or one whose fighter is
                // gone still uses up its slot and fires nothing that tick.
                if (spawnIndex < targetEntries.size()) {
                    SpawnEntry spawnentry = (SpawnEntry) targetEntries.
                                            get(spawnIndex);
                    spawnIndex++;
                    Fighter fighter = null;
                    if (spawnentry != null) {
                        fighter = Fighter.find((int) spawnentry.ownerId,
                                              spawnentry.slot);
                    }
                    if (fighter != null) {
                        Shot shot = new Shot();
                        shot = aim(
                                fighter.posX - centerX, fighter.posY - fighter.height / 2 - centerY, shot);
                        effects.add(shot);
                    }
                } else {
                    Shot shot = new Shot();
                    int i = 120 + Rand.spread(30);
                    int j = Rand.spread(50);
                    if (facing == 0) {
                        i = -i;
                    }
                    shot = aim(i, j, shot);
                    effects.add(shot);
                }
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.advance();
            if (shot.step >= shot.steps) {
                // The landing effect is placed at the shot's startX and startY, which hold its
                // current position only if advance moves them.
                GameScreen.spawnEffect((short) 57, 0, shot.startX, shot.startY, facing, owner);
                effects.remove(shot);
                i--;
            }
        }
        if (tick >= duration) {
            if (effects.size() == 0) {
                resolveHits();
                return;
            }
        }
    }

    /**
     * Shots are moved before the tick-9 launch below, so a shot added at tick 9 is first advanced
     * on tick 10.
     */
    private void updateBombs() {
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.advance();
            if (shot.step >= shot.steps) {
                GameScreen.spawnEffect((short) 103, 0, shot.endX, shot.endY, facing, owner);
                if (shot.victim != null) {
                    applyHit(2, shot.victim);
                    GameScreen.spawnEffect((short) 8, 0, shot.victim.posX,
                                 shot.victim.posY -
                                 shot.victim.height / 2, facing, shot.victim);
                }
                effects.remove(shot);
                i--;
            }
        }
        // The launch runs only once, at tick 9, and it also resets duration: 25 ticks for several
        // targets, or 15 plus the flight length for a single one.
        if (tick == 9 && !targetGone(2)) {
            if (targetEntries.size() > 1) {
                duration = 25;
                for (int i = 0; i < targetEntries.size(); i++) {
                    SpawnEntry spawnentry = (SpawnEntry) targetEntries.
                                            get(i);
                    Fighter fighter = null;
                    if (spawnentry != null) {
                        fighter = Fighter.find((int) spawnentry.ownerId,
                                              spawnentry.slot);
                    }
                    if (fighter != null) {
                        Shot shot = new Shot();
                        shot = aimBetween(
                                fighter.posX - centerX, fighter.posY - centerY, shot, centerX, centerY,
                                fighter.posX, fighter.posY);
                        // lingerTicks is set to the facing value here and below, not to a tick
                        // count.
                        shot.lingerTicks = facing;
                        shot.victim = fighter;
                        effects.add(shot);
                    }
                }

            } else {
                if (facing == 0) {
                    // The single bomb lands 10 pixels to the near side of the target and 5 pixels
                    // below it, chosen by facing.
                    destX = target.posX + 10;
                } else {
                    destX = target.posX - 10;
                }
                destY = target.posY + 5;
                Shot shot = new Shot();
                shot = aim(destX - centerX, destY - centerY, shot);
                shot.lingerTicks = facing;
                shot.victim = target;
                effects.add(shot);
                duration = 15 + shot.steps;
            }
        }
        if (tick >= duration) {
            resolveHits();
            return;
        }
    }

    private void updateTargets() {
        // Two volleys go out, one at tick 1 and one at tick 10, tagged with frame 0 and frame 1;
        // the frame picks how the landing particle behaves.
        if (tick == 1 || tick == 10) {
            for (int i = 0; i < targetEntries.size(); i++) {
                SpawnEntry spawnentry = (SpawnEntry) targetEntries.
                                        get(i);
                Fighter fighter = null;
                if (spawnentry != null) {
                    fighter = Fighter.find((int) spawnentry.ownerId,
                                          spawnentry.slot);
                }
                if (fighter != null) {
                    Shot shot = new Shot();
                    shot.victim = fighter;
                    shot = aim(fighter.posX - centerX, fighter.posY -
                                 fighter.height / 2 - centerY, shot);
                    if (tick == 1) {
                        shot.frame = 0;
                    }
                    if (tick == 10) {
                        shot.frame = 1;
                    }
                    effects.add(shot);
                }
            }
        }
        if (tick == 6) {
            if (!targetGone(1)) {
                actor.say(Strings.skillLine,
                          true);
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.advance();
            if (shot.step >= shot.steps) {
                if (shot.frame == 0) {
                    Particle particle = new Particle();
                    particle.kind = shot.frame;
                    // A first-volley particle lasts 10 plus twice the flight steps. For example, 8
                    // steps give it 26 ticks.
                    particle.maxAge = 10 + (shot.steps << 1);
                    particle.fighter = shot.victim;
                    debris.add(particle);
                } else {
                    Particle particle1 = new Particle();
                    particle1.kind = shot.frame;
                    particle1.maxAge = Rand.between(12, 20);
                    particle1.fighter = shot.victim;
                    debris.add(particle1);
                }
                effects.remove(shot);
                i--;
            }
        }
        for (int i = 0; i < debris.size(); i++) {
            Particle particle = (Particle) debris.get(i);
            particle.update();
            if (particle.age >= particle.maxAge) {
                debris.remove(particle);
                i--;
            }
        }
        // The scene ends only once the duration has passed and both the shot list and the debris
        // list are empty.
        if (tick >= duration && effects.size() == 0 &&
            debris.size() == 0) {
            resolveHits();
            return;
        }
    }

    private void updateRaid() {
        // Ticks 30 to 33 swing the actor's lean from -20 to 20 in steps of 10, one step per tick.
        // From tick 2 to 29 the actor stays in the charging pose.
        if (tick >= 30) {
            if (!targetGone(1) && tick == 30) {
                actor.charging = false;
                actor.leanForward = false;
                actor.lean = -20;
            }
            if (!targetGone(1) && tick == 31) {
                actor.charging = false;
                actor.leanForward = false;
                actor.lean = -10;
            }
            if (!targetGone(1) && tick == 32) {
                actor.charging = false;
                actor.leanForward = true;
                actor.lean = 10;
            }
            if (!targetGone(1) && tick == 33) {
                actor.charging = false;
                actor.leanForward = true;
                actor.lean = 20;
            }
        } else if (tick >= 2 && tick < 30) {
            if (!targetGone(1)) {
                actor.charging = true;
            }
        }
        if (tick >= 8) {
            // From tick 8, one target is struck every 5 ticks. The impact is triggered even when
            // the entry gives no fighter, and it stops only after every entry has been used.
            if (tick % 5 == 0) {
                if (spawnIndex < targetEntries.size()) {
                    SpawnEntry spawnentry = (SpawnEntry) targetEntries.
                                            get(spawnIndex);
                    spawnIndex++;
                    Fighter fighter = null;
                    if (spawnentry != null) {
                        fighter = Fighter.find((int) spawnentry.ownerId,
                                              spawnentry.slot);
                    }
                    if (fighter != null) {
                        Particle particle = new Particle();
                        particle.x = fighter.posX;
                        particle.y = fighter.posY;
                        particle.maxAge = 12;
                        effects.add(particle);
                        particle = new Particle();
                        particle.x = fighter.posX;
                        particle.y = fighter.posY + 10;
                        particle.maxAge = 20;
                        debris.add(particle);
                        applyHit(2, fighter);
                    }
                    triggerImpact(3, 5, 10, false);
                }
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            particle.update();
            if (particle.age >= particle.maxAge) {
                effects.remove(particle);
                i--;
            }
        }
        for (int i = 0; i < debris.size(); i++) {
            Particle particle = (Particle) debris.get(i);
            particle.update();
            // fade in over the first ticks and out over the last ones
            if (particle.age < 3) {
                particle.kind = particle.age;
            }
            if (particle.age > particle.maxAge - 3) {
                particle.kind = particle.maxAge - particle.age;
            }
            if (particle.age >= particle.maxAge) {
                debris.remove(particle);
                i--;
            }
        }
        if (tick >= duration) {
            if (!targetGone(1)) {
                actor.charging = false;
            }
            resolveHits();
            return;
        }
    }

    private void updateWave() {
        // The projectile timing follows the game-wide tick rather than the scene tick, so the
        // first volley can fall on any scene tick. Each entry gets two projectiles from 200 pixels
        // above the centre.
        if (Game.globalTick % 20 == 0) {
            for (int i = 0; i < targetEntries.size(); i++) {
                SpawnEntry spawnentry = (SpawnEntry) targetEntries.
                                        get(i);
                if (spawnentry != null) {
                    GameScreen.spawnProjectile((short) (-1), actor,
                                     spawnentry,
                                     centerX + spreadOffsets[Rand.nextInt(spreadOffsets.length - 1)],
                                     centerY - 200 +
                                     Rand.inRange( -10, 10));
                    GameScreen.spawnProjectile((short) (-1), actor,
                                     spawnentry,
                                     centerX + spreadOffsets[Rand.nextInt(spreadOffsets.length - 1)],
                                     centerY - 200 +
                                     Rand.inRange( -10, 10));
                }
            }
        }
        // combo carries between runs, so this effect fires on at most two runs. Because the check
        // sits at tick 16, it is raised only while combo is 0 or 1.
        if (tick == 16 && combo <= 1) {
            combo++;
            GameScreen.spawnEffect((short) 164, 0, centerX, centerY, facing, owner);
        }
        // Four particles come in from the left, top, bottom and right, in tenths of a pixel. The
        // odd-indexed ones get kind 1 on tick 10 and the even-indexed ones on tick 16.
        if (tick == 10 || tick == 16) {
            for (int i = 0; i < 4; i++) {
                Particle particle = new Particle();
                if (i == 0) {
                    particle.x = (centerX - 80) * 10;
                    particle.y = centerY * 10;
                    particle.vx = Rand.between(30, 50);
                    particle.vy = Rand.between(30, 50);
                } else if (i == 1) {
                    particle.x = centerX * 10;
                    particle.y = (centerY - 40) * 10;
                    particle.vx = -Rand.between(40, 60);
                    particle.vy = Rand.between(20, 40);
                } else if (i == 2) {
                    particle.x = centerX * 10;
                    particle.y = (centerY + 40) * 10;
                    particle.vx = Rand.between(40, 60);
                    particle.vy = -Rand.between(25, 45);
                } else if (i == 3) {
                    particle.x = (centerX + 80) * 10;
                    particle.y = centerY * 10;
                    particle.vx = -Rand.between(30, 50);
                    particle.vy = -Rand.between(30, 50);
                }
                if ( (i % 2 == 1 && tick == 10) ||
                    (i % 2 == 0 && tick == 16)) {
                    particle.kind = 1;
                }
                particle.maxAge = 22;
                debris.add(particle);
            }
        }
        // resolveHits here does not return, so the update code below still runs on the same tick,
        // and it can run again on later ticks.
        if (tick >= duration && effects.size() == 0) {
            resolveHits();
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            particle.age++;
            if (particle.age >= 6) {
                effects.remove(particle);
                i--;
            }
        }
        // After tick 16, savedY2 drops by 120 per tick. From the 480 cap this takes 4 ticks, and
        // the ground effects start only after that.
        if (tick > 16) {
            if (savedY2 > 0) {
                savedY2 -= 120;
                if (savedY2 < 0) {
                    savedY2 = 0;
                }
            }
            if (savedY2 == 0) {
                if (tick < duration) {
                    if (Rand.nextInt(2) == 0) {
                        Particle particle = new Particle(centerX + Rand.spread(20),
                                centerY +
                                5 + Rand.spread(10));
                        effects.add(particle);
                    }
                    if (tick % 4 == 0) {
                        Flags2.soundCue = 105;
                    }
                }
            }
        }
    }

    private void updateFinale2() {
        // The second wave at tick 16, and the kind marks, apply only in stage 237.
        if (tick == 10 || (tick == 16 && stage == 237)) {
            for (int i = 0; i < 4; i++) {
                Particle particle = new Particle();
                if (i == 0) {
                    particle.x = (centerX - 80) * 10;
                    particle.y = centerY * 10;
                    particle.vx = Rand.between(30, 50);
                    particle.vy = Rand.between(30, 50);
                } else if (i == 1) {
                    particle.x = centerX * 10;
                    particle.y = (centerY - 40) * 10;
                    particle.vx = -Rand.between(40, 60);
                    particle.vy = Rand.between(20, 40);
                } else if (i == 2) {
                    particle.x = centerX * 10;
                    particle.y = (centerY + 40) * 10;
                    particle.vx = Rand.between(40, 60);
                    particle.vy = -Rand.between(25, 45);
                } else if (i == 3) {
                    particle.x = (centerX + 80) * 10;
                    particle.y = centerY * 10;
                    particle.vx = -Rand.between(30, 50);
                    particle.vy = -Rand.between(30, 50);
                }
                if (stage == 237) {
                    if ( (i % 2 == 1 && tick == 10) ||
                        (i % 2 == 0 && tick == 16)) {
                        particle.kind = 1;
                    }
                }
                particle.maxAge = 22;
                debris.add(particle);
            }
        }
        if (tick == duration - 5) {
            applyHit(2, target);
            GameScreen.spawnEffect((short) 112, 0, centerX, centerY + 10, facing, owner);
        }
        if (tick >= duration) {
            if (effects.size() == 0) {
                resolveHits();
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            particle.age++;
            // Particles here live for twice the base tick count.
            if (particle.age >= Tuning.baseTicks << 1) {
                effects.remove(particle);
                i--;
            }
        }
        for (int i = 0; i < debris.size(); i++) {
            Particle particle = (Particle) debris.get(i);
            particle.update();
            if (particle.age % 5 == 0) {
                int tile = Game.map.tileAt(particle.x / 10, particle.y / 10);
                if (tile == 0 || tile == 2) {
                    GameScreen.spawnEffect((short) 63, 0, particle.x / 10,
                                 particle.y / 10, facing, owner);
                }
            }
            if (particle.age >= particle.maxAge) {
                debris.remove(particle);
                i--;
            }
        }
        if (tick > 16) {
            if (savedY2 > 0) {
                savedY2 -= 120;
                if (savedY2 < 0) {
                    savedY2 = 0;
                }
            }
            if (savedY2 == 0) {
                if (tick < duration) {
                    GameScreen.spawnEffect((short) 108, 6, centerX,
                                 centerY - Rand.nextInt(240), facing, owner);
                    if (Rand.nextInt(2) == 0) {
                        Particle particle = new Particle(centerX + Rand.spread(20),
                                centerY + 5 + Rand.spread(10));
                        effects.add(particle);
                    }
                    if (tick % 4 == 0) {
                        Flags2.soundCue = 105;
                        GameScreen.spawnEffect((short) 110, 0, centerX + Rand.spread(15), centerY + 5 + Rand.spread(5),
                                     facing, owner);
                    }
                }
            }
        }
    }

    private void updateRain() {
        // While ticks 10 to 20 run, each tick takes the next listed target. Once the list is used
        // up, random drops fall around the main target instead.
        if (tick >= 10 && tick <= 20) {
            if (spawnIndex < targetEntries.size()) {
                SpawnEntry spawnentry = (SpawnEntry) targetEntries.
                                        get(spawnIndex);
                spawnIndex++;
                Fighter fighter = null;
                if (spawnentry != null) {
                    fighter = Fighter.find((int) spawnentry.ownerId,
                                          spawnentry.slot);
                }
                if (fighter != null) {
                    int count = 1 + Rand.nextInt(2);
                    for (int ring = 0; ring < count; ring++) {
                        Shot shot = new Shot();
                        // drops fall in from high above, off to one side
                        shot.startX = fighter.posX + 300;
                        if (facing == 2) {
                            shot.startX = fighter.posX - 300;
                        }
                        shot.startY = fighter.posY - 400;
                        shot.endX = fighter.posX + Rand.spread(20);
                        shot.endY = fighter.posY + Rand.spread(10);
                        shot = aimBetween(shot.endX - shot.startX, shot.endY -
                                                                         shot.startY, shot, shot.startX, shot.startY,
                                                                         shot.endX, shot.endY);
                        shot.lingerTicks = Rand.between(16, 30);
                        shot.variance = Rand.between(10, 25);
                        shot.frame = Rand.nextInt(SpriteSheetSmall.frameCount);
                        // The first drop of each group is marked as leading, so it always splashes
                        // on landing.
                        if (ring == 0) {
                            shot.leading = 1;
                        }
                        if (stage == 238) {
                            if (Rand.nextInt(2) == 0) {
                                shot.variant = 1;
                            }
                        }
                        effects.add(shot);
                    }
                }
            } else {
                if (!targetGone(2)) {
                    // This gives 1 drop, or 2 when nextInt(4) returns 3, which is about a
                    // one-in-four chance.
                    int count = 1 + Rand.nextInt(4) / 3;
                    for (int ring = 0; ring < count; ring++) {
                        Shot shot = new Shot();
                        shot.startX = target.posX + 300;
                        if (facing == 2) {
                            shot.startX = target.posX - 300;
                        }
                        shot.startY = target.posY - 400;
                        shot.endX = target.posX +
                                                                         Rand.spread(160);
                        shot.endY = target.posY +
                                                                         Rand.spread(80);
                        shot = aimBetween(shot.endX - shot.startX, shot.endY -
                                                                         shot.startY, shot, shot.startX, shot.startY,
                                                                         shot.endX, shot.endY);
                        shot.lingerTicks = Rand.between(16, 30);
                        shot.variance = Rand.between(10, 25);
                        shot.frame = Rand.nextInt(SpriteSheetSmall.frameCount);
                        if (stage == 238) {
                            if (Rand.nextInt(2) == 0) {
                                shot.variant = 1;
                            }
                        }
                        effects.add(shot);
                    }
                }
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.advance();
            // When it lands, the drop is pinned to its end point and stays for lingerTicks more
            // steps. A tile of -1 removes it at once instead.
            if (shot.step == shot.steps) {
                shot.dx = 0;
                shot.dy = 0;
                shot.startX = shot.endX;
                shot.startY = shot.endY;
                if (Rand.nextInt(3) == 0 || shot.leading == 1) {
                    Particle particle = new Particle();
                    particle.x = shot.startX * 10;
                    particle.y = shot.startY * 10;
                    particle.vx = Rand.spread(30);
                    particle.vy = Rand.spread(30);
                    particle.maxAge = 14 + Rand.nextInt(6);
                    particle.kind = shot.variant;
                    debris.add(particle);
                    GameScreen.spawnEffect((short) 59, 0, shot.startX, shot.startY, facing, owner);
                }
                int tile = Game.map.tileAt(shot.startX, shot.startY);
                if (tile == -1) {
                    shot.done = true;
                } else {
                    GameScreen.spawnEffect((short) 63, 0, shot.startX, shot.startY, facing, owner);
                }
            }
            if (shot.step % 2 == 0) {
                shot.frame++;
                if (shot.frame >= SpriteSheetSmall.frameLimit) {
                    shot.frame = 0;
                }
            }
            if (shot.step >= shot.steps + shot.lingerTicks ||
                shot.done) {
                effects.remove(shot);
                i--;
            }
        }
        for (int i = 0; i < debris.size(); i++) {
            Particle particle = (Particle) debris.get(i);
            particle.update();
            if (particle.age % 8 == 0) {
                int tile = Game.map.tileAt(particle.x / 10, particle.y / 10);
                if (tile == 0 || tile == 2) {
                    GameScreen.spawnEffect((short) 63, 0, particle.x / 10,
                                 particle.y / 10, facing, owner);
                }
            }
            if (particle.age >= particle.maxAge) {
                debris.remove(particle);
                i--;
            }
        }
        // The rain ends only after the duration, once every drop and splash particle has expired.
        if (tick >= duration && effects.size() == 0 && debris.size() == 0) {
            resolveHits();
            return;
        }
    }


}
