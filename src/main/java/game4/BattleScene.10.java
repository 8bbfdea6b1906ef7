/*
 * Animates several battle skill effects, one private update method per effect. Each method
 * advances its own particle or bullet list, spawns extra screen effects through GameScreen, and
 * ends the effect with applyHits once its timeline runs out. Every method chooses its stage by
 * comparing tickCount with fixed tick numbers and with stepScale, so it expects tickCount to rise
 * by one per call. Fast visuals live in effects and slower or secondary ones in debris, while
 * spawnX walks spawnPoints one entry at a time across calls. Particle positions are fixed point,
 * scaled by 1000 in the spawn phase and by 10 elsewhere, and are divided back before tile lookups.
 */
package game4;

public final class BattleScene extends Effect {
    /**
     * Cursor into spawnPoints. It is advanced before the entry is checked, so a null entry or a
     * character that cannot be found still uses up its turn, and each entry is visited at most
     * once in list order.
     */
    private int spawnX;
    private boolean finished;
    /**
     * Aim point for applyTurn and for the single-target bounce and overflow rain shots. Nothing in
     * this class assigns it, and the bounce and rain phases read its fields without a null check.
     */
    private Character target;
    /**
     * Holds Particle objects in some phases and Bullet objects in others. Each update method casts
     * every element to its own type, so the list must only ever contain what the running phase
     * expects, or the cast throws.
     */
    private ObjectList effects;
    /**
     * Secondary list, always read as Particle. Drop, rain and homing phases wait for it to drain
     * before landing hits.
     */
    private ObjectList debris;
    private ObjectList effects2;
    /**
     * Horizontal offsets picked at random for star burst projectile origins. It is never assigned
     * here and must hold entries before updateStarBurst runs.
     */
    private short[] delays;
    private int anchorX;
    /**
     * Vertical offset clamped to 0..480. The spawn phase raises it by 60 per tick. The star burst
     * and cross phases lower it by 120 per tick after tick 16, and their ambient sparks only start
     * at 0. Example: from 480 it reads 360, 240, 120, 0 on ticks 17 to 20.
     */
    private int anchorY;
    private int phaseTimer;
    private int flashTimer;
    private int angle;
    private int phase;
    /**
     * Counts the rings of the spawn phase's second stage, so each new ring's parity flips from the
     * one before.
     */
    private int cooldown;
    /**
     * Counts star burst flashes at tick 16. Nothing resets it, so the flash can fire at most twice
     * over the object's life.
     */
    private int bonusPoints;

    /**
     * Runs in two stages. Ticks 0 to 6 pull a shrinking ring of particles in toward the caster.
     * Ticks 7 to 19 push a growing ring outward while the offset drops. Five ticks before
     * stepScale the turn is applied to target, and from stepScale on every call lands hits.
     */
    private void updateSpawnPhase1() {
        for (int t = 0; t < effects.size(); t++) {
            Particle particle = (Particle) effects.get(t);
            particle.age++;
            // The tile test and the burst roll run only on the tick a particle first ages.
            // Particles with parity 0 that sit on a tile other than 0 or 2 are killed at once,
            // which keeps marks off those tiles.
            if (particle.age == 1) {
                if (particle.parity == 0) {
                    int tile = Game.tileMap.tileAt(particle.x / 1000, particle.y / 1000);
                    if (tile != 0 && tile != 2) {
                        particle.dead = true;
                    } else {
                        if (particle.kind == 0) {
                            GameScreen.spawnEffect((short) 63, 0, particle.x / 1000, particle.y / 1000, side, anchor);
                        }
                        if (particle.kind == 1) {
                            GameScreen.spawnEffect((short) 63, 3, particle.x / 1000, particle.y / 1000, side, anchor);
                        }
                    }
                }
                // A random roll gives some particles an extra effect, coloured by the particle's
                // kind.
                if (MathUtil.random(6) == 0) {
                    GameScreen.spawnEffect((short) 110, particle.kind, particle.x / 1000, particle.y / 1000, side, anchor);
                }
            }
            // Each sprite frame shows for two ticks. Example: with frameCount 5 a particle is
            // removed at age 10.
            if (particle.age / 2 >= spriteSheet.frameCount || particle.dead) {
                effects.remove(particle);
                // Stepping back keeps the loop on the element that slid into the removed slot.
                t--;
            }
        }
        // The radius factor (6 - tickCount) shrinks the ring from 6 at tick 0 to 0 at tick 6,
        // where all four particles meet the centre. Vertical radius uses speed - 4, so the ring is
        // an ellipse. Example: speed 10 gives a horizontal factor of 10 against a vertical one of
        // 6.
        if (tickCount < 7) {
            int deg = 0;
            // Mode 239 turns the ring 10 degrees per tick, up to 60 at tick 6.
            if (mode == 239) {
                deg = tickCount * 10;
            }
            Particle first = new Particle();
            first.x = posX * 1000 + MathUtil.cos(deg + 35) * (6 - tickCount) * speed;
            first.y = posY * 1000 + MathUtil.sin(deg + 35) * (6 - tickCount) * (speed - 4);
            first.parity = tickCount % 2;
            first.index = 0;
            effects.add(first);
            Particle second = new Particle();
            second.x = posX * 1000 + MathUtil.cos(deg + 145) * (6 - tickCount) * speed;
            second.y = posY * 1000 + MathUtil.sin(deg + 145) * (6 - tickCount) * (speed - 4);
            second.parity = tickCount % 2;
            second.index = 1;
            effects.add(second);
            Particle third = new Particle();
            third.x = posX * 1000 + MathUtil.cos(deg + 215) * (6 - tickCount) * speed;
            third.y = posY * 1000 + MathUtil.sin(deg + 215) * (6 - tickCount) * (speed - 4);
            third.parity = tickCount % 2;
            third.index = 2;
            effects.add(third);
            Particle fourth = new Particle();
            // Only this angle can pass 360: 325 + 60 = 385 at tick 6. The other three stay below,
            // for example 215 + 60 = 275.
            fourth.x = posX * 1000 + MathUtil.cos(MathUtil.wrapAngle(deg + 325)) * (6 - tickCount) * speed;
            fourth.y = posY * 1000 + MathUtil.sin(MathUtil.wrapAngle(deg + 325)) * (6 - tickCount) * (speed - 4);
            fourth.parity = tickCount % 2;
            fourth.index = 3;
            effects.add(fourth);
            if (first.age % 2 == 1) {
                int tile = Game.tileMap.tileAt(first.x / 10, first.y / 10);
                if (tile == 0 || tile == 2) {
                    GameScreen.spawnEffect((short) 63, 0, first.x / 10, first.y / 10, side, anchor);
                }
            }
            if (tickCount % 4 == 2 && finished) {
            }
        } else if (tickCount < 20) {
            // The turn is applied once, at the first tick of the second stage, unless isIdle(2)
            // reports true.
            if (tickCount == 7) {
                if (!isIdle(2)) {
                    applyTurn(2, target);
                }
            }
            GameScreen.spawnEffect((short) 108, 7, posX, posY - MathUtil.random(240), side, anchor);
            if (MathUtil.random(3) == 0) {
                GameScreen.spawnEffect((short) 110, 1, posX, posY, side, anchor);
            }
            // The offset climbs 60 per tick and hits its 480 cap after eight ticks.
            anchorY += 60;
            if (anchorY > 480)
                anchorY = 480;
            // Rings spawn only on odd ticks. Their radius factor (tickCount - 5) / 2 grows from 1
            // at tick 7 to 7 at tick 19, and they are kind 1, so they use the other ground-mark
            // variant.
            if (tickCount % 2 == 1) {
                int deg = 0;
                if (mode == 239) {
                    // In mode 239 the ring turns 5 degrees every two ticks. Example: tick 19 gives
                    // (19 - 7) / 2 * 5 = 30.
                    deg = (tickCount - 7) / 2 * 5;
                }
                cooldown++;
                Particle particle = new Particle();
                particle.x = posX * 1000 + MathUtil.cos(MathUtil.wrapAngle(deg + 0)) * ((tickCount - 5) / 2) * speed;
                particle.y = posY * 1000 + MathUtil.sin(MathUtil.wrapAngle(deg + 0)) * ((tickCount - 5) / 2) * (speed - 4);
                particle.kind = 1;
                particle.parity = cooldown % 2;
                particle.index = 0;
                effects.add(particle);
                particle = new Particle();
                particle.x = posX * 1000 + MathUtil.cos(deg + 90) * ((tickCount - 5) / 2) * speed;
                particle.y = posY * 1000 + MathUtil.sin(deg + 90) * ((tickCount - 5) / 2) * (speed - 4);
                particle.kind = 1;
                particle.index = 1;
                particle.parity = cooldown % 2;
                effects.add(particle);
                particle = new Particle();
                particle.x = posX * 1000 + MathUtil.cos(deg + 180) * ((tickCount - 5) / 2) * speed;
                particle.y = posY * 1000 + MathUtil.sin(deg + 180) * ((tickCount - 5) / 2) * (speed - 4);
                particle.kind = 1;
                particle.parity = cooldown % 2;
                particle.index = 2;
                effects.add(particle);
                particle = new Particle();
                particle.x = posX * 1000 + MathUtil.cos(MathUtil.wrapAngle(deg + 270)) * ((tickCount - 5) / 2) * speed;
                particle.y = posY * 1000 + MathUtil.sin(MathUtil.wrapAngle(deg + 270)) * ((tickCount - 5) / 2) * (speed - 4);
                particle.kind = 1;
                particle.index = 3;
                particle.parity = cooldown % 2;
                effects.add(particle);
            }
        }
        // Five ticks before the end the turn is applied to target again, along with a closing
        // effect.
        if (tickCount == stepScale - 5) {
            applyTurn(2, target);
            GameScreen.spawnEffect((short) 112, 1, posX, posY, side, anchor);
        }
        // Nothing here stops the phase, so applyHits runs on every call from stepScale on. Before
        // that, every fourth tick plays sound 105 and a jittered puff near the caster.
        if (tickCount >= stepScale) {
            applyHits();
        } else {
            if (tickCount % 4 == 0) {
                Config3.soundId = 105;
                GameScreen.spawnEffect((short) 59, 0, posX + MathUtil.randomSigned(15), posY + 5 + MathUtil.randomSigned(5), side, anchor);
            }
        }
    }

    /**
     * Until stepScale the player is pinned to the effect's position, and a trail particle is
     * dropped every odd tick. Trail particles live four ticks. At stepScale the player's motion is
     * stopped and one last kind-1 particle lands 24 above limitX, limitY. Hits wait until every
     * particle is gone.
     */
    private void updateBeamPhase() {
        if (tickCount < stepScale) {
            // The player is only moved while isIdle(1) is false. The same guard protects every
            // player access in this class.
            if (!isIdle(1)) {
                player.posX = posX;
                player.posY = posY;
                player.moveSpeed = 4;
            }
            if (tickCount % 2 == 1) {
                Particle particle = new Particle(posX, posY);
                particle.kind = 0;
                effects.add(particle);
            }
        }
        for (int t = 0; t < effects.size(); t++) {
            Particle particle = (Particle) effects.get(t);
            particle.age++;
            // Particles are removed on reaching age 4.
            if (particle.age >= 4) {
                effects.remove(particle);
                t--;
            }
        }
        if (tickCount == stepScale) {
            player.animator.setState((byte) 0);
            velX = 0;
            velY = 0;
            if (!isIdle(1)) {
                player.moveSpeed = 0;
            }
            // This particle is added after the aging loop has already run this call. It first ages
            // on the next call, so it is removed at tickCount stepScale + 4, and applyHits fires
            // in that same call.
            Particle particle = new Particle(limitX, limitY - 24);
            particle.kind = 1;
            effects.add(particle);
        }
        if (tickCount >= stepScale && effects.size() == 0) {
            applyHits();
        }
    }

    /**
     * An effect appears at tick 4. From tick 9 until stepScale a bullet fires every third tick (9,
     * 12, 15, and so on). Each bullet aims at the next listed target, or flies off at random once
     * the list is used up. Landed bullets leave an impact effect, and hits wait for all of them to
     * clear.
     */
    private void updateTrackingPhase() {

        if (tickCount == 4) {
            GameScreen.spawnSizedEffect((short) 30, 0, posX, posY, 200, side, anchor);
        }
        if (tickCount >= 9) {
            if (tickCount <= stepScale) {
                if (tickCount % 3 == 0) {
                    if (spawnX < spawnPoints.size()) {
                        Cell pair = (Cell) spawnPoints.get(spawnX);
                        spawnX++;
                        if (pair != null) {
                            Character target = Character.findById((int) pair.x, pair.y);
                            if (target != null) {
                                Bullet yeet = new Bullet();
                                // Aims at the target's middle by subtracting half its height from
                                // its foot position.
                                yeet = fitToBounds(target.posX - posX, target.posY - target.height / 2 - posY, yeet);
                                
                                effects.add(yeet);
                            }
                        }
                    } else {
                        Bullet yeet = new Bullet();
                        // Stray shots fly 90 to 150 units across with up to 50 of vertical
                        // scatter. When side is 0 they are mirrored so they travel the other way.
                        int xv = 120 + MathUtil.randomSigned(30);
                        int yv = MathUtil.randomSigned(50);
                        if (side == 0)
                            xv = -xv;
                        yeet = fitToBounds(xv, yv, yeet);
                        effects.add(yeet);
                    }
                }
            }
        }
        for (int t = 0; t < effects.size(); t++) {
            Bullet yeet = (Bullet) effects.get(t);
            yeet.update();
            // A bullet is removed once elapsed reaches flightTime, with an impact effect at its
            // startX, startY.
            if (yeet.elapsed >= yeet.flightTime) {
                GameScreen.spawnEffect((short) 57, 0, yeet.startX, yeet.startY, side, anchor);
                effects.remove(yeet);
                t--;
            }
        }
        if (tickCount >= stepScale) {
            if (effects.size() == 0) {
                applyHits();
            }
        }
    }
    
    /**
     * At tick 9, several targets each get a bullet and the phase is fixed at 25 ticks. A single
     * target gets one shot whose length sets the phase. Each bullet applies the turn to its own
     * target when it lands.
     */
    private void updateBounceBarrage() {
        for (int t = 0; t < effects.size(); t++) {
            Bullet yeet = (Bullet) effects.get(t);
            yeet.update();
            if (yeet.elapsed >= yeet.flightTime) {
                GameScreen.spawnEffect((short) 103, 0, yeet.endX, yeet.endY, side, anchor);
                if (yeet.target != null) {
                    // The turn and the hit flash are tied to each landing, so with several targets
                    // they fire at different ticks.
                    applyTurn(2, yeet.target);
                    GameScreen.spawnEffect((short) 8, 0, yeet.target.posX, yeet.target.posY - yeet.target.height / 2, side, yeet.target);
                }
                effects.remove(yeet);
                t--;
            }
        }
        if (tickCount == 9) {
            if (!isIdle(2)) {
                // With more than one entry the length is fixed at 25 ticks, however long the
                // flights take.
                if (spawnPoints.size() > 1) {
                    stepScale = 25;
                    Cell pair;
                    for (int i = 0; i < spawnPoints.size(); i++) {
                        pair = (Cell) spawnPoints.get(i);
                        if (pair != null) {
                            Character target = Character.findById((int) pair.x, pair.y);
                            if (target != null) {
                                Bullet yeet = new Bullet();
                                yeet = setBounds(target.posX - posX, target.posY - posY, yeet, posX, posY, target.posX, target.posY);
                                yeet.lifetime = side;
                                yeet.target = target;
                                effects.add(yeet);
                            }
                        }
                    }
                } else {
                    // A single shot aims 10 units in front of the target's side and 5 below its
                    // feet, depending on side.
                    if (side == 0) {
                        limitX = target.posX + 10;
                    } else {
                        limitX = target.posX - 10;
                    }
                    limitY = target.posY + 5;
                    Bullet yeet = new Bullet();
                    yeet = fitToBounds(limitX - posX, limitY - posY, yeet);
                    yeet.lifetime = side;
                    yeet.target = target;
                    effects.add(yeet);
                    // The phase lasts 15 ticks past the flight. Example: flightTime 8 gives
                    // stepScale 23.
                    stepScale = 15 + yeet.flightTime;
                }
            }
        }
        // This phase does not wait for effects to empty. It relies on the stepScale set at tick 9
        // to give the bullets time to land. If isIdle(2) was true at tick 9, no shot fires and the
        // earlier stepScale stands.
        if (tickCount >= stepScale) {
            applyHits();
        }
    }
    
    /**
     * Fires two volleys, one per listed target each time: tick 1 marks its shots frame 0 and tick
     * 10 marks them frame 1. Each landing leaves a debris particle whose lifetime depends on the
     * volley. Hits wait until both lists are empty.
     */
    private void updateDropPhase() {
        if (tickCount == 1 || tickCount == 10) {
            Cell pair;
            for (int i = 0; i < spawnPoints.size(); i++) {
                pair = (Cell) spawnPoints.get(i);
                if (pair != null) {
                    Character target = Character.findById((int) pair.x, pair.y);
                    if (target != null) {
                        Bullet yeet = new Bullet();
                        yeet.target = target;                        
                        yeet = fitToBounds(target.posX - posX, target.posY - target.height / 2 - posY, yeet);
                        if (tickCount == 1)
                            yeet.frame = 0;
                        if (tickCount == 10)
                            yeet.frame = 1;
                        effects.add(yeet);
                    }
                }
            }
        }
        if (tickCount == 6) {
            if (!isIdle(1)) {
                player.showMessage(Strings.skillText, true);
            }
        }
        for (int t = 0; t < effects.size(); t++) {
            Bullet yeet = (Bullet) effects.get(t);
            yeet.update();
            if (yeet.elapsed >= yeet.flightTime) {
                if (yeet.frame == 0) {
                    Particle particle = new Particle();
                    particle.kind = yeet.frame;
                    // First-volley debris lasts twice the flight plus 10. Example: flightTime 6
                    // gives 22 ticks. Second-volley debris gets a random 12 to 20.
                    particle.lifetime = yeet.flightTime * 2 + 10;
                    particle.owner = yeet.target;
                    debris.add(particle);
                } else {
                    Particle particle = new Particle();
                    particle.kind = yeet.frame;
                    particle.lifetime = MathUtil.randomRange(12, 20);
                    particle.owner = yeet.target;
                    debris.add(particle);
                }
                effects.remove(yeet);
                t--;
            }
        }
        for (int t = 0; t < debris.size(); t++) {
            Particle particle = (Particle) debris.get(t);
            particle.update();
            if (particle.age >= particle.lifetime) {
                debris.remove(particle);
                t--;
            }
        }
        // Once past stepScale, hits wait until all bullets have landed and all debris has expired.
        if (tickCount >= stepScale) {
            if (effects.size() == 0 && debris.size() == 0)
                applyHits();
        }
    }
    
    /**
     * The player floats from tick 2 to 29. On ticks 30 to 33 the player is set moving at -20, -10,
     * 10 and 20 and turns forward at tick 32. From tick 10, every fifth tick strikes the next
     * listed target. Each strike adds a short flash, a longer fading mark and a screen shake.
     */
    private void updateHomingPhase() {
        if (tickCount >= 30) {
            if (!isIdle(1) && tickCount == 30) {
                // Each of these ticks sets one fixed speed and facing, so skipping a tick would
                // skip that step of the move.
                player.floating = false;
                player.facingForward = false;
                player.moveSpeed = -20;
            }
            if (!isIdle(1) && tickCount == 31) {
                player.floating = false;
                player.facingForward = false;
                player.moveSpeed = -10;
            }
            if (!isIdle(1) && tickCount == 32) {
                player.floating = false;
                player.facingForward = true;
                player.moveSpeed = 10;
            }
            if (!isIdle(1) && tickCount == 33) {
                player.floating = false;
                player.facingForward = true;
                player.moveSpeed = 20;
            }
        } else if (tickCount >= 2 && tickCount < 30) {
            if (!isIdle(1)) {
                player.floating = true;
            }
        }
        if (tickCount >= 8) {
            // With the tick 8 gate and the multiple-of-5 test, strikes fall on ticks 10, 15, 20
            // and so on.
            if (tickCount % 5 == 0) {
                if (spawnX < spawnPoints.size()) {
                    Cell pair = (Cell) spawnPoints.get(spawnX);
                    spawnX++;
                    if (pair != null) {
                        Character victim = Character.findById((int) pair.x, pair.y);
                        if (victim != null) {
                            Particle particle = new Particle();
                            particle.x = victim.posX;
                            particle.y = victim.posY;
                            particle.lifetime = 12;
                            effects.add(particle);
                            particle = new Particle();
                            particle.x = victim.posX;
                            particle.y = victim.posY + 10;
                            particle.lifetime = 20;
                            debris.add(particle);
                            applyTurn(2, victim);
                        }
                    }
                    // The shake runs whenever an entry is used, even if it was null or the
                    // character was not found.
                    setTimedShake(3, 5, 10, false);
                }
            }
        }
        for (int t = 0; t < effects.size(); t++) {
            Particle particle = (Particle) effects.get(t);
            particle.update();
            if (particle.age >= particle.lifetime) {
                effects.remove(particle);
                t--;
            }
        }
        for (int t = 0; t < debris.size(); t++) {
            Particle particle = (Particle) debris.get(t);
            particle.update();
            // kind fades the mark in and out. It follows age for ages 0 to 2 and then holds the
            // last value. In the final three ticks it counts down as lifetime - age. Example: with
            // lifetime 20, ages 18 and 19 give 2 and 1.
            if (particle.age < 3) {
                particle.kind = particle.age;
            }
            if (particle.age > particle.lifetime - 3) {
                particle.kind = particle.lifetime - particle.age;
            }
            if (particle.age >= particle.lifetime) {
                debris.remove(particle);
                t--;
            }
        }
        // Hits land at stepScale without waiting for the lists to empty, and the player stops
        // floating.
        if (tickCount >= stepScale) {
            if (!isIdle(1)) {
                player.floating = false;
            }
            applyHits();
        }
    }

    /**
     * Every 20 frames of Game.frameCount, two projectiles spawn per listed target. The count is
     * global, so this cadence does not follow tickCount. On ticks 10 and 16 four particles fly in
     * from around the caster. After tick 16 the offset drops to 0, and then sparks and sound run
     * until stepScale.
     */
    private void updateStarBurst() {
        if (Game.frameCount % 20 == 0) {
            Cell pair;
            for (int i = 0; i < spawnPoints.size(); i++) {
                pair = (Cell) spawnPoints.get(i);
                if (pair != null) {
                    // Projectiles start 200 above the caster, with a horizontal offset picked from
                    // delays and up to 10 of vertical jitter.
                    GameScreen.spawnProjectile((short) -1, player, pair, posX + delays[MathUtil.random(delays.length - 1)], posY - 200 + MathUtil.randomBetween(-10, 10));
                    GameScreen.spawnProjectile((short) -1, player, pair, posX + delays[MathUtil.random(delays.length - 1)], posY - 200 + MathUtil.randomBetween(-10, 10));
                }
            }
        }
        if (tickCount == 16 && bonusPoints <= 1) {
            bonusPoints++;
            GameScreen.spawnEffect((short) 164, 0, posX, posY, side, anchor);
        }
        // Particles start 80 left, 40 above, 40 below and 80 right of the caster, in fixed point
        // scaled by 10. Their velocities point roughly inward. Kind 1 goes to the top and bottom
        // ones at tick 10 and to the left and right ones at tick 16, so the two bursts alternate.
        if (tickCount == 10 || tickCount == 16) {
            int i;
            for (i = 0; i < 4; i++) {
                Particle particle = new Particle();
                if (i == 0) {
                    particle.x = (posX - 80) * 10;
                    particle.y = posY * 10;
                    particle.velX = MathUtil.randomRange(30, 50);
                    particle.velY = MathUtil.randomRange(30, 50);
                } else if (i == 1) {
                    particle.x = posX * 10;
                    particle.y = (posY - 40) * 10;
                    particle.velX = -MathUtil.randomRange(40, 60);
                    particle.velY = MathUtil.randomRange(20, 40);
                } else if (i == 2) {
                    particle.x = posX * 10;
                    particle.y = (posY + 40) * 10;
                    particle.velX = MathUtil.randomRange(40, 60);
                    particle.velY = -MathUtil.randomRange(25, 45);
                } else if (i == 3) {
                    particle.x = (posX + 80) * 10;
                    particle.y = posY * 10;
                    particle.velX = -MathUtil.randomRange(30, 50);
                    particle.velY = -MathUtil.randomRange(30, 50);
                }
                if (i % 2 == 1 && tickCount == 10 || i % 2 == 0 && tickCount == 16) {
                    particle.kind = 1;
                }
                particle.lifetime = 22;
                debris.add(particle);
            }
        }
        // Hits wait for sparks to clear. Sparks stop spawning at stepScale and live six ticks, so
        // effects empties within six calls.
        if (tickCount >= stepScale) {
            if (effects.size() == 0) {
                applyHits();
            }
        }
        for (int t = 0; t < effects.size(); t++) {
            Particle particle = (Particle) effects.get(t);
            particle.age++;
            if (particle.age >= 6) {
                effects.remove(particle);
                t--;
            }
        }
        if (tickCount > 16) {
            if (anchorY > 0) {
                anchorY -= 120;
                if (anchorY < 0) {
                    anchorY = 0;
                }
            }
            // The sound only plays once the offset has reached 0, on ticks divisible by 4.
            if (anchorY == 0 && tickCount < stepScale) {
                if (MathUtil.random(2) == 0) {
                    Particle particle = new Particle(posX + MathUtil.randomSigned(20), posY + 5 + MathUtil.randomSigned(10));
                    effects.add(particle);
                }
                if (tickCount % 4 == 0) {
                    Config3.soundId = 105;
                }
            }
        }
    }

    /**
     * Same inward burst as the star burst. By operator precedence it fires at tick 10 in any mode
     * and at tick 16 only in mode 237, and only mode 237 marks kind-1 particles. Five ticks before
     * stepScale the turn is applied to target.
     */
    private void updateCrossPhase() {
        if (tickCount == 10 || tickCount == 16 && mode == 237) {
            int i;
            for (i = 0; i < 4; i++) {
                Particle particle = new Particle();
                if (i == 0) {
                    particle.x = (posX - 80) * 10;
                    particle.y = posY * 10;
                    particle.velX = MathUtil.randomRange(30, 50);
                    particle.velY = MathUtil.randomRange(30, 50);
                } else if (i == 1) {
                    particle.x = posX * 10;
                    particle.y = (posY - 40) * 10;
                    particle.velX = -MathUtil.randomRange(40, 60);
                    particle.velY = MathUtil.randomRange(20, 40);
                } else if (i == 2) {
                    particle.x = posX * 10;
                    particle.y = (posY + 40) * 10;
                    particle.velX = MathUtil.randomRange(40, 60);
                    particle.velY = -MathUtil.randomRange(25, 45);
                } else if (i == 3) {
                    particle.x = (posX + 80) * 10;
                    particle.y = posY * 10;
                    particle.velX = -MathUtil.randomRange(30, 50);
                    particle.velY = -MathUtil.randomRange(30, 50);
                }
                if (mode == 237) {
                    if (i % 2 == 1 && tickCount == 10 || i % 2 == 0 && tickCount == 16) {
                        particle.kind = 1;
                    }
                }
                particle.lifetime = 22;
                debris.add(particle);
            }
        }
        if (tickCount == stepScale - 5) {
            applyTurn(2, target);
            GameScreen.spawnEffect((short) 112, 0, posX, posY + 10, side, anchor);
        }
        if (tickCount >= stepScale) {
            if (effects.size() == 0) {
                applyHits();
            }
        }

        for (int t = 0; t < effects.size(); t++) {
            Particle particle = (Particle) effects.get(t);
            particle.age++;
            // Spark life scales with the timing sheet: each of its frames gets two ticks.
            if (particle.age >= timing.frameCount * 2) {
                effects.remove(particle);
                t--;
            }
        }
        for (int t = 0; t < debris.size(); t++) {
            Particle particle = (Particle) debris.get(t);
            particle.update();
            int tile;
            // Every fifth tick of age, a debris particle on tile 0 or 2 leaves a ground effect.
            // Position is divided by 10 to leave fixed point.
            if (particle.age % 5 == 0) {
                tile = Game.tileMap.tileAt(particle.x / 10, particle.y / 10);
                if (tile == 0 || tile == 2) {
                    GameScreen.spawnEffect((short) 63, 0, particle.x / 10, particle.y / 10, side, anchor);
                }
            }
            if (particle.age >= particle.lifetime) {
                debris.remove(particle);
                t--;
            }
        }

        if (tickCount > 16) {
            if (anchorY > 0) {
                anchorY -= 120;
                if (anchorY < 0) {
                    anchorY = 0;
                }
            }
            // Once the offset reaches 0 and until stepScale, each tick adds a column effect up to
            // 240 above the caster and sometimes a spark. Every fourth tick also plays sound 105
            // with a puff.
            if (anchorY == 0 && tickCount < stepScale) {
                GameScreen.spawnEffect((short) 108, 6, posX, posY - MathUtil.random(240), side, anchor);
                if (MathUtil.random(2) == 0) {
                    Particle particle = new Particle(posX + MathUtil.randomSigned(20), posY + 5 + MathUtil.randomSigned(10));
                    effects.add(particle);
                }
                if (tickCount % 4 == 0) {
                    Config3.soundId = 105;
                    GameScreen.spawnEffect((short) 110, 0, posX + MathUtil.randomSigned(15), posY + 5 + MathUtil.randomSigned(5), side, anchor);
                }
            }
        }
    }

    /**
     * From tick 10 to 20, each tick either drops meteors on the next listed target or, once the
     * list is used up, scatters them around target. Meteors land, linger and may throw debris.
     * Hits wait until both lists are empty.
     */
    private void updateRainPhase() {
        int x;
        if (tickCount >= 10) {
            if (tickCount <= 20) {
                if (spawnX < spawnPoints.size()) {
                    Cell pair;
                    pair = (Cell) spawnPoints.get(spawnX);
                    spawnX++;
                    if (pair != null) {
                        Character yeet = Character.findById((int) pair.x, pair.y);
                        if (yeet != null) {
                            // One or two meteors per listed target. The first is kind 1, which
                            // always throws debris on landing.
                            int xv = 1 + MathUtil.random(2);
                            Bullet zz;
                            for (x = 0; x < xv; x++) {
                                zz = new Bullet();
                                // Meteors start 400 above and 300 to the right of the target, or
                                // to the left when side is 2. They land within 20 horizontally and
                                // 10 vertically of its feet.
                                zz.startX = yeet.posX + 300;
                                if (side == 2)
                                    zz.startX = yeet.posX - 300;
                                zz.startY = yeet.posY - 400;
                                zz.endX = yeet.posX + MathUtil.randomSigned(20);
                                zz.endY = yeet.posY + MathUtil.randomSigned(10);
                                zz = setBounds(zz.endX - zz.startX, zz.endY - zz.startY, zz, zz.startX, zz.startY, zz.endX, zz.endY);
                                // lifetime is how long a meteor lingers after landing. speed is
                                // set here but not read in this class.
                                zz.lifetime = MathUtil.randomRange(16, 30);
                                zz.speed = MathUtil.randomRange(10, 25);
                                zz.frame = MathUtil.random(spriteSheet.frameCount);
                                if (x == 0) zz.kind = 1;
                                // In mode 238 some meteors get variant 1, and their debris copies
                                // it as its kind.
                                if (mode == 238) {
                                    if (MathUtil.random(2) == 0) {
                                        zz.variant = 1;
                                    }
                                }
                                effects.add(zz);
                            }
                        }
                    }
                } else if (!isIdle(2)) {
                    // Overflow shots scatter wider around target, up to 160 across and 80
                    // vertically.
                    int xv = 1 + MathUtil.random(4) / 3;
                    Bullet zz;
                    for (x = 0; x < xv; x++) {
                        zz = new Bullet();
                        zz.startX = target.posX + 300;
                        if (side == 2)
                            zz.startX = target.posX - 300;
                        zz.startY = target.posY - 400;
                        zz.endX = target.posX + MathUtil.randomSigned(160);
                        zz.endY = target.posY + MathUtil.randomSigned(80);
                        zz = setBounds(zz.endX - zz.startX, zz.endY - zz.startY, zz, zz.startX, zz.startY, zz.endX, zz.endY);
                        zz.lifetime = MathUtil.randomRange(16, 30);
                        zz.speed = MathUtil.randomRange(10, 25);
                        zz.frame = MathUtil.random(spriteSheet.frameCount);

                        if (mode == 238) {
                            if (MathUtil.random(2) == 0) {
                                zz.variant = 1;
                            }
                        }
                        effects.add(zz);
                    }
                }
            }
        }
        for (int t = 0; t < effects.size(); t++) {
            Bullet meteor = (Bullet) effects.get(t);
            meteor.update();
            int tile;
            // The equality test makes the landing block run exactly once, on the landing tick. It
            // freezes the meteor and snaps its start to its end.
            if (meteor.elapsed == meteor.flightTime) {
                meteor.velX = 0;
                meteor.velY = 0;
                meteor.startX = meteor.endX;
                meteor.startY = meteor.endY;

                if (MathUtil.random(3) == 0 || meteor.kind == 1) {
                    Particle dt = new Particle();
                    dt.x = meteor.startX * 10;
                    dt.y = meteor.startY * 10;
                    dt.velX = MathUtil.randomSigned(30);
                    dt.velY = MathUtil.randomSigned(30);
                    dt.lifetime = 14 + MathUtil.random(6);
                    dt.kind = meteor.variant;
                    debris.add(dt);
                    GameScreen.spawnEffect((short) 59, 0, meteor.startX, meteor.startY, side, anchor);
                }
                tile = Game.tileMap.tileAt(meteor.startX, meteor.startY);
                // Landing on tile -1 marks the meteor done so it is removed this same call. Other
                // tiles get a ground effect.
                if (tile == -1) {
                    meteor.done = true;
                } else {
                    GameScreen.spawnEffect((short) 63, 0, meteor.startX, meteor.startY, side, anchor);
                }
            }

            // The sprite advances every other tick and wraps at loopLength.
            if (meteor.elapsed % 2 == 0) {
                meteor.frame++;
                if (meteor.frame >= spriteSheet.loopLength) {
                    meteor.frame = 0;
                }
            }
            // A meteor is removed once it has lingered its lifetime. Example: flightTime 12 and
            // lifetime 20 remove it at elapsed 32.
            if (meteor.elapsed >= meteor.flightTime + meteor.lifetime || meteor.done) {
                effects.remove(meteor);
                t--;
            }
        }
        for (int t = 0; t < debris.size(); t++) {
            Particle meteor = (Particle) debris.get(t);
            meteor.update();
            int tile;
            // Debris checks the tile under it every eighth tick of age, leaving marks only on
            // tiles 0 and 2.
            if (meteor.age % 8 == 0) {
                tile = Game.tileMap.tileAt(meteor.x / 10, meteor.y / 10);
                if (tile == 0 || tile == 2) {
                    GameScreen.spawnEffect((short) 63, 0, meteor.x / 10, meteor.y / 10, side, anchor);
                }
            }
            if (meteor.age >= meteor.lifetime) {
                debris.remove(meteor);
                t--;
            }
        }
        if (tickCount >= stepScale) {
            if (effects.size() == 0 && debris.size() == 0) {
                applyHits();
            }
        }
    }
}
