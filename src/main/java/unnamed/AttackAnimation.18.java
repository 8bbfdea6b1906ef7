/*
 * Runs the per-tick stages of attack sequences. Each stage reads the inherited tick counter
 * `ticks` without changing it, so it only makes progress if `ticks` advances between calls. The
 * stages spawn effects through `gameScreen.spawnEffect`, move `owner` by setting `speed` and
 * `velX`, apply hits through `applyMode`, and advance the particles and projectiles held in
 * `effects2`, `effects3` and `bullets`. Each stage ends by calling `applyEffects` once its own
 * completion test holds: either `ticks >= maxSteps`, often with an emptied list, or elapsed
 * `Game.x - startTime` reaching `speedLevel`.
 */
package unnamed;

public final class AttackAnimation extends Entity {
    /**
     * Cursor kept across calls. It walks `listener` in stageSpreadFire and stageFlyingSpawn, and
     * `gameScreen.playersList` in stageTargetSeek.
     */
    private int spawnIndex;
    /**
     * Only `offsets[4][0]` is read. It is the horizontal offset from `posX` where the missile
     * volley particle starts.
     */
    private int[][] offsets;
    /**
     * Hit by `applyMode` and read for coordinates. Most stages call `targetGone(2)` before reading
     * its position.
     */
    private Character target;
    /**
     * Each stage casts elements to the type it expects: Projectile or Particle in `effects2`,
     * trail particles or Projectile in `effects3`, and Projectile in `bullets`. A list must
     * therefore hold the type the running stage uses.
     */
    private ObjectList effects2,effects3,bullets;
    /**
     * stageArcSpray keeps `savedX2` scaled by 1000 (divided back on use) and `savedY2` unscaled.
     */
    private int savedX2,savedY2;
    private int counter;

    /**
     * Each live projectile drops a particle at its current spot before it advances, leaving a
     * trail. Trail particles last two ticks. When a projectile's age reaches its life, effect 1 is
     * spawned on its source character with random jitter. Decrementing `i` after a removal keeps
     * the loop on the element that slid into the freed slot.
     */
    private void stageSpawnShots() {
        for (int i = 0; i < effects2.size(); ++i) {
            Projectile p = (Projectile) effects2.get(i);
            Particle particle = new Particle(p.x, p.y);
            particle.frame = RandomUtil.randomInt(backLayer.frameCount);
            effects3.add(particle);
            p.advance();
            if (p.age >= p.life) {
                gameScreen.spawnEffect((short) 1, 0, p.source.x + RandomUtil.randomNonZero(5),
                        p.source.y - p.source.height / 2 + RandomUtil.randomNonZero(5), side, battle);
                effects2.remove(p);
                i--;
            }
        }
        for (int i = 0; i < effects3.size(); ++i) {
            Particle p = (Particle) effects3.get(i);
            p.age++;
            if (p.age >= 2) {
                effects3.remove(p);
                i--;
            }
        }
        // Fires once, at tick 2. Each listener Spawn that resolves to a character gets a
        // projectile aimed from (`posX`, `posY`) at the character's mid-height. The instance
        // returned by `configure` is the one stored.
        if (ticks == 2) {
            Spawn s;
            Character c;
            for (int i = 0; i < listener.size(); ++i) {
                if ((s = (Spawn) listener.get(i)) != null) {
                    if ((c = Character.find((int) s.type, s.index)) != null) {
                        Projectile p = new Projectile();
                        Projectile inst = configure(c.x - posX, c.y - c.height / 2 - posY, p);
                        inst.source = c;
                        effects2.add(inst);
                    }
                }
            }
        }
        // The stage finishes only after the last projectile has landed, even when `maxSteps` has
        // already passed.
        if (ticks >= maxSteps && effects2.size() == 0) {
            applyEffects();
        }
    }

    /**
     * Speed profile: ticks 0 to 4 give 70 × ticks (0, 70, 140, 210, 280), ticks 5 to 10 hold 330,
     * and ticks 11 to 13 give (13 − ticks) × 110 (220, 110, 0). At tick 10 the owner snaps to
     * (`limitX`, `limitY`), and tick 13 lands the hit. If `maxSteps` is 13 or less, the else
     * branch runs first and the hit is skipped.
     */
    private void stageChargeShot() {
        if (ticks < maxSteps && !targetGone(1)) {
            if (ticks < 5) {
                owner.speed = 70 * ticks;
            } else if (ticks >= 5 && ticks <= 10) {
                owner.speed = 330;
            } else if (ticks <= 13) {
                owner.speed = (13 - ticks) * 110;
            }
            if (ticks == 10) {
                owner.x = limitX;
                owner.y = limitY;
            }
            if (ticks == 13) {
                setEffectRange(3, 5, 10, false);
                owner.speed = 0;
                // `targetGone(2)` guards the read of `target.y` for the jittered impact effect.
                if (!targetGone(2)) {
                    gameScreen.spawnEffect((short) 1, 0, limitX + RandomUtil.randomNonZero(5),
                            target.y - target.height / 2 + RandomUtil.randomNonZero(5), side, battle);
                }
                gameScreen.spawnEffect((short) 9, 0, limitX, limitY, side, battle);
                applyMode(2, target);
                // Only when `pendingState` is 22 does an extra effect 45 appear, 20 px below the
                // impact point.
                if (pendingState == 22) {
                    gameScreen.spawnEffect((short) 45, 0, limitX, limitY + 20, side, battle);
                }
            }
        } else {
            // Restores `owner.stance` from `posX` before finishing, but only if the owner check
            // passes.
            if (!targetGone(1)) {
                owner.stance = posX;
            }
            applyEffects();
        }
    }

    private void stageMissileVolley() {
        // At tick 12 every resolvable listener character is hit when there are several entries.
        // Otherwise only `target` is hit. One particle is launched at 10 px per step toward the
        // side given by `side`, and it lives 12 ticks.
        if (ticks == 12) {
            //multihit
            if (listener.size() > 1) {
                Spawn s;
                Character c;
                for (int i = 0; i < listener.size(); ++i) {
                    if ((s = (Spawn) listener.get(i)) != null) {
                        if ((c = Character.find((int) s.type, s.index)) != null) {
                            applyMode(1, c);
                        }
                    }
                }
            } else {
                applyMode(1, target);
            }
            gameScreen.spawnEffect((short) 8, 0, limitX, limitY, side, battle);
            Particle p = new Particle(posX + offsets[4][0], posY + 30);
            p.velX = -10;
            if (side == 2) {
                p.velX = 10;
            }
            p.life = 12;
            effects2.add(p);
        }
        if (ticks == 13) {
            setEffectRange(1, 6, 12, false);
            int side2 = -10;
            if (side == 2) {
                side2 = 10;
            }
            // The second point lies 12 steps of `side2` beyond the start, which is 120 px,
            // matching the particle's 12-tick flight.
            gameScreen.spawnEffect((short) 62, 0, posX + offsets[4][0], posY + 30, posX + offsets[4][0] + (side2 * 12),
                    posY + 30, side, battle);
        }
        Particle p;
        for (int i = 0; i < effects2.size(); ++i) {
            p = (Particle) effects2.get(i);
            p.advance();
            // The frame is random while age is below life − 2. For life 12 that means ages under
            // 10, after which it holds frame 2. Effect 59 trails the particle every third tick.
            if (p.age < p.life - 2) {
                p.frame = RandomUtil.randomInt(2);
            } else {
                p.frame = 2;
            }
            if (ticks % 3 == 0) {
                gameScreen.spawnEffect((short) 59, 0, p.x, p.y, side, battle);
            }
            if (p.age >= p.life) {
                effects2.remove(p);
                i--;
            }
        }
        if (ticks >= maxSteps && effects2.size() == 0) {
            applyEffects();
        }
    }

    private void stageHomingShots() {
        // Runs before the tick-2 launch in the same call. It ends the stage when all projectiles
        // are gone after `maxSteps`, or when `targetGone(3)` holds. Execution still continues
        // through the rest of the method in that call.
        if ((ticks >= maxSteps && effects2.size() == 0) || targetGone(3)) {
            if (!targetGone(1) && owner.script != null) {
                owner.script.setState((byte) 0);
            }
            applyEffects();
        }
        // Launch: the owner is marked `isDead` and its script is set to state 1 until the
        // returning projectile arrives. The phase-0 projectile flies from (`posX`, `posY`) toward
        // the target's mid-height.
        if (ticks == 2) {
            setEffectRange(3, 5, 10, false);
            owner.isDead = true;
            if (owner.script != null) {
                owner.script.setState((byte) 1);
            }
            Projectile p = new Projectile();
            Projectile inst;
            p.source = target;
            inst = configure(target.x - posX, target.y - target.height / 2 - posY, p);
            inst.phase = 0;
            inst.sprite = side;
            effects2.add(inst);
        }
        Projectile p, next, inst;
        for (int i = 0; i < effects2.size(); ++i) {
            p = (Projectile) effects2.get(i);
            p.advance();
            if (p.age >= p.life) {
                // back at own position
                if (p.phase == 2) {
                    owner.isDead = false;
                    if (owner.script != null) {
                        owner.script.setState((byte) 0);
                    }
                    effects2.remove(p);
                    i--;
                } else // reached the target
                if (p.age == p.life) {
                    gameScreen.spawnEffect((short) 8, 0, limitX, limitY, side, battle);
                    applyMode(1, target);
                }
            }
            // move toward the target
            if (p.phase == 0 && p.age >= 8) {
                next = new Projectile();
                next.source = target;
                inst = configureWith(target.x - p.x, target.y - target.height / 2 - p.y, next, p.x, p.y,
                        target.x, target.y - target.height / 2);
                inst.phase = 1;
                inst.sprite = side == 0 ? 2 : 0;
                effects2.add(inst);
                effects2.remove(p);
                i--;
            } else // return to own position
            if (p.age >= 22 && p.phase == 1) {
                scaleBase = 20;
                next = new Projectile();
                inst = configureWith(posX - p.x, posY - p.y, next, p.x, p.y, posX, posY);
                inst.phase = 2;
                inst.sprite = side;
                effects2.add(inst);
                effects2.remove(p);
                i--;
            }
        }
    }

    /**
     * Only ages `effects2` particles and never removes them. Completion depends on `ticks` alone.
     */
    private void stageDelayedVolley() {
        Particle p;
        for (int i = 0; i < effects2.size(); ++i) {
            p = (Particle) effects2.get(i);
            p.age++;
        }
        // The single hit lands at tick 6. With several listener entries, each resolvable character
        // gets effect 8 at its mid-height and a hit. Otherwise effect 8 goes to (`limitX`,
        // `limitY`) and `target` is hit.
        if (ticks == 6) {
            setEffectRange(3, 5, 10, false);
            Spawn s;
            Character c;
            if (listener.size() > 1) {
                for (int i = 0; i < listener.size(); ++i) {
                    if ((s = (Spawn) listener.get(i)) != null) {
                        if ((c = Character.find((int) s.type, s.index)) != null) {
                            gameScreen.spawnEffect((short) 8, 0, c.x, c.y - c.height / 2, side,
                                    battle);
                            applyMode(1, c);
                        }
                    }
                }
            } else {
                gameScreen.spawnEffect((short) 8, 0, limitX, limitY, side, battle);
                applyMode(1, target);
            }
        }
        if (ticks >= maxSteps) {
            applyEffects();
        }
    }

    private void stageTimedLaunch() {
        if (ticks < maxSteps && !targetGone(1)) {
            // Ticks 10 to 12 give speed 0, 10, 20, and ticks 13 to 15 give 30, 20, 10, both along
            // `velocityX`. Tick 16 stops the owner and lands the first hit.
            if (ticks >= 10 && ticks <= 16) {
                //rise
                if (ticks < 13) {
                    owner.speed = 10 * (ticks - 10);
                    owner.velX = velocityX;
                    //slow down
                } else if (ticks < 16) {
                    owner.speed = 10 * (16 - ticks);
                    owner.velX = velocityX;
                }
                if (ticks == 16) {
                    if (!targetGone(2)) {
                        // Integer division happens before the multiply. For height 50 that gives
                        // 16 × 2 = 32, so the effect sits 22 px above `target.y`.
                        gameScreen.spawnEffect((short) 25, 0, target.x, target.y - (target.height / 3) * 2 + 10,
                                side, battle);
                    }
                    owner.speed = 0;
                    owner.velX = 0;
                    // `applyMode` runs even when the `targetGone(2)` effect is skipped, because
                    // only `targetGone(1)` gates this branch.
                    applyMode(1, target);
                }
            }
            if (ticks == 18) {
                gameScreen.spawnEffect((short) 30, 0, posX, posY + 10, (short) 200, side, battle);
            }
            // Second hit at tick 26. Effect 30 at tick 18 gets the extra short argument 200.
            if (ticks == 26) {
                if (!targetGone(2)) {
                    setEffectRange(2, 5, 10, false);
                    gameScreen.spawnEffect((short) 25, 0, target.x, target.y - (target.height / 3) * 2 + 5, side,
                            battle);
                }
                owner.speed = 0;
                owner.velX = 0;
                applyMode(1, target);
            }
        } else {
            applyEffects();
        }
    }

    private void stageBarrage() {
        // Two hits, at ticks 12 and 27, both with `applyMode(0, ...)` and both gated on
        // `targetGone(2)`.
        if ((ticks == 12 || ticks == 27) && !targetGone(2)) {
            setEffectRange(2, 5, 10, false);
            gameScreen.spawnEffect((short) 25, 0, target.x, target.y - (target.height / 3) * 2 + 10, side,
                    battle);
            applyMode(0, target);
        }
        if (ticks == 15) {
            gameScreen.spawnEffect((short) 30, 0, posX, posY, (short) 300, side, battle);
        }
        // This stage never adds to or removes from `effects2`, so completion depends on what that
        // list holds on entry.
        if (ticks >= maxSteps && effects2.size() == 0) {
            applyEffects();
        }
    }

    private void stageSpreadFire() {
        // From tick 10, every fourth tick fires. Ticks divisible by 8 (16, 24, ...) send one aimed
        // shot at the next listener character while entries remain. The other firing ticks (12,
        // 20, 28, and later multiples of 8 once the listener is exhausted) send two stray shots.
        if (ticks >= 10 && ticks < maxSteps && ticks % 4 == 0) {
            if (ticks % 8 == 0 && spawnIndex < listener.size()) {
                Spawn s = (Spawn) listener.get(spawnIndex++);
                Character c;
                if (s != null) {
                    if ((c = Character.find((int) s.type, s.index)) != null) {
                        Projectile p = new Projectile();
                        p.source = c;
                        Projectile inst = configure(c.x - posX, c.y - c.height / 2 - posY, p);
                        effects2.add(inst);
                    }
                }
                // Called whenever a listener entry is consumed, even if it is null or its
                // character is not found.
                setEffectRange(3, 5, 10, false);
            } else {
                for (int i = 0; i < 2; ++i) {
                    Projectile p = new Projectile();
                    // Stray shots travel about 120 ± 30 px horizontally, negated when `side` is 0,
                    // and up to 50 px vertically.
                    int lifeX = 120 + RandomUtil.randomNonZero(30);
                    int lifeY = RandomUtil.randomNonZero(50);
                    //side/direction
                    if (side == 0) {
                        lifeX = -lifeX;
                    }
                    Projectile inst = configure(lifeX, lifeY, p);
                    effects2.add(inst);
                }
            }
        }
        Projectile p;
        for (int i = 0; i < effects2.size(); ++i) {
            p = (Projectile) effects2.get(i);
            p.advance();
            if (p.age >= p.life) {
                gameScreen.spawnEffect((short) 61, 0, p.x, p.y, side, battle);
                // Only aimed shots have a `source`, so only they apply a hit when they land. Stray
                // shots just spawn effect 61.
                if (p.source != null) {
                    applyMode(0, p.source);
                }
                effects2.remove(p);
                i--;
            }
        }
        if (ticks >= maxSteps && effects2.size() == 0) {
            applyEffects();
        }
    }

    private void stageAimedShots() {
        // Up to three shots, at ticks 10, 14 and 18, each aimed at the target's mid-height.
        if ((ticks == 10 || ticks == 14 || ticks == 18) && !targetGone(2)) {
            Projectile p = new Projectile();
            Projectile inst = configure(target.x - posX, target.y - target.height / 2 - posY, p);
            effects2.add(inst);
        }
        Projectile p;
        for (int i = 0; i < effects2.size(); ++i) {
            p = (Projectile) effects2.get(i);
            p.advance();
            if (p.age >= p.life) {
                gameScreen.spawnEffect((short) 61, 0, p.x, p.y, side, battle);
                // A landing shot hits only when `RandomUtil.randomInt(3)` returns 0.
                if (RandomUtil.randomInt(3) == 0) {
                    applyMode(0, target);
                }
                effects2.remove(p);
                i--;
            }
        }
        if (ticks >= maxSteps && effects2.size() == 0) {
            applyEffects();
        }
    }

    private void stageCollisionSpawn() {
        // One projectile is launched four ticks before `maxSteps`, so the completion test below
        // waits for it to land.
        if (ticks == maxSteps - 4 && !targetGone(2)) {
            Projectile p = new Projectile();
            Projectile inst = configure(target.x - posX, target.y - target.height / 2 - posY, p);
            effects2.add(inst);
        }
        Projectile p;
        int set = 0;
        // Effect choice from `pendingState`: 150 gives variant 1 of effect 60, 113 gives variant
        // 0, and any other value gives effects 34 and 87, the latter using `repeatCount`.
        if (pendingState == 150) {
            set = 1;
        } else if (pendingState != 113) {
            set = 2;
        }
        for (int i = 0; i < effects2.size(); ++i) {
            p = (Projectile) effects2.get(i);
            p.advance();
            if (p.age >= p.life) {
                if (set < 2) {
                    gameScreen.spawnEffect((short) 60, set, p.x, p.y, side, battle);
                } else {
                    gameScreen.spawnEffect((short) 34, 0, p.x, p.y, side, battle);
                    gameScreen.spawnEffect((short) 87, repeatCount, p.x, p.y, side, battle);
                }
                effects2.remove(p);
                i--;
            }
        }
        if (ticks >= maxSteps && effects2.size() == 0) {
            applyEffects();
        }
    }

    private void stageTimedBurst() {
        // Hits fire on ticks 0, 3, 6 and 9, which is four times. Each spawns effect 1 jittered
        // around (`limitX`, `limitY`).
        if (ticks < 10 && ticks % 3 == 0) {
            applyMode(0, target);
            gameScreen.spawnEffect((short) 1, 0, limitX + RandomUtil.randomNonZero(15),
                    limitY + RandomUtil.randomNonZero(15), side, battle);
            setEffectRange(3, 5, 10, false);
        }
        if (ticks >= maxSteps) {
            applyEffects();
        }
    }

    private void stageFormation() {
        Particle p;
        int set;
        // At tick 4 every particle switches to mode 2. At tick 12 they are placed 20 px ahead of
        // the owner (+20 for side 0, −20 otherwise), or at `posX` if the owner check fails. They
        // are stacked 4 px apart from 28 px above `owner.y` and set moving at `velocityX`.
        if (ticks == 4) {
            for (set = 0; set < effects2.size(); ++set) {
                p = (Particle) effects2.get(set);
                p.mode = 2;
            }
        }
        if (ticks == 12) {
            for (set = 0; set < effects2.size(); ++set) {
                p = (Particle) effects2.get(set);
                if (!targetGone(1)) {
                    if (side == 0) {
                        p.x = owner.x + 20;
                    } else {
                        p.x = owner.x - 20;
                    }
                } else {
                    p.x = posX;
                }
                p.y = owner.y - 28 + (set * 4);
                p.velX = velocityX;
            }
        }
        for (set = 0; set < effects2.size(); ++set) {
            p = (Particle) effects2.get(set);
            p.advance();
            // Only the first particle tests for contact. Every fourth tick, if it is within 30 px
            // horizontally of the target, effect 1 is spawned and a hit applied.
            if (!targetGone(2) && set == 0 && ticks % 4 == 0 && RandomUtil.abs(p.x - target.x) < 30) {
                gameScreen.spawnEffect((short) 1, 0, target.x + RandomUtil.randomNonZero(5),
                        target.y - (target.height / 2) + RandomUtil.randomNonZero(5), side, battle);
                applyMode(0, target);
            }
        }
        // On finishing, the owner stops and regains `canAct`. Before that, from tick 12 the owner
        // keeps moving alongside the particles.
        if (ticks >= maxSteps) {
            if (!targetGone(1)) {
                owner.canAct = true;
                owner.velX = 0;
            }
            applyEffects();
        } else if (ticks >= 12 && !targetGone(1)) {
            owner.velX = velocityX;
        }
    }

    private void stageFlyingSpawn() {
        Character c;
        Projectile p;
        // Fires on ticks 12, 16, 20 and so on before `maxSteps`. Listener entries are used in
        // order through `spawnIndex`. After that, shots go to random points within 30 px of the
        // target. Each shot gets a random `phase` from `randomInt(3)` and is kept in `effects3`.
        if (ticks > 10 && ticks < maxSteps && ticks % 4 == 0) {
            if (spawnIndex < listener.size()) {
                Spawn s = (Spawn) listener.get(spawnIndex++);
                if (s != null && (c = Character.find((int) s.type, s.index)) != null) {
                    p = new Projectile();
                    p = configure(c.x - posX, c.y - c.height / 2 - posY, p);
                    p.phase = RandomUtil.randomInt(3);
                    p.source = c;
                    effects3.add(p);
                }
            } else {
                if (!targetGone(2)) {
                    p = new Projectile();
                    p = configure(target.x + RandomUtil.randomNonZero(30) - posX,
                            target.y + RandomUtil.randomNonZero(30) - target.height / 2 - posY, p);
                    p.phase = RandomUtil.randomInt(3);
                    effects3.add(p);
                }
            }
        }
        for (int i = 0; i < effects3.size(); ++i) {
            p = (Projectile) effects3.get(i);
            p.advance();
            if (p.age >= p.life) {
                // Shots carrying a source spawn effect 55 at that character's mid-height, passing
                // its `objectId` and `kind`. The others spawn it at their own landing point.
                if (p.source != null) {
                    gameScreen.spawnEffect((short) 55, 0, p.source.x, p.source.y - p.source.height / 2,
                            p.source.objectId, p.source.kind, side, battle);
                } else {
                    gameScreen.spawnEffect((short) 55, 0, p.x, p.y, side, battle);
                }
                effects3.remove(p);
                i--;
            }
        }
        if (ticks >= maxSteps && effects3.size() == 0) {
            applyEffects();
        }
    }

    private void stageWobble() {
        Particle p;
        // `p.height` is the vertical step and flips sign at the bounds. For a step of 4 starting
        // at y 0, y runs −4, −8 … −32, then turns back, so it can overshoot a bound by up to one
        // step.
        for (int i = 0; i < effects2.size(); ++i) {
            p = (Particle) effects2.get(i);
            // bounce between 0 and -30
            if ((p.height > 0 && p.y >= 0) || (p.height < 0 && p.y <= -30)) {
                p.height = -p.height;
            }
            p.y += p.height;
        }
        // At tick 30 the owner is moved to (`limitX`, `limitY`).
        if (ticks == 30 && !targetGone(1)) {
            owner.x = limitX;
            owner.y = limitY;
        }
        if (ticks >= maxSteps) {
            applyEffects();
        }
    }

    private void stageArcSpray() {
        // `spanX` accelerates `deltaY` each tick. `savedX2` moves by `deltaX` in thousandths of a
        // pixel, so a `deltaX` of 1500 gives x positions 0, 1, 3, 4, 6 after division. `savedY2`
        // moves by `deltaY` whole pixels.
        deltaY += spanX;
        savedX2 += deltaX;
        savedY2 += deltaY;
        // On the final tick the point snaps to (`limitX`, `limitY`) with effect 68. No particle is
        // emitted there, because emission needs `ticks < maxSteps`.
        if (ticks == maxSteps) {
            savedX2 = limitX * 1000;
            savedY2 = limitY;
            gameScreen.spawnEffect((short) 68, 0, limitX, limitY + 10, side, battle);
        }
        if (ticks < maxSteps) {
            for (int i = 0; i < 1; ++i) {
                Particle p = new Particle();
                p.x = savedX2 / 1000;
                p.y = savedY2;
                // About one in three trail particles uses `backLayer`, and the rest use
                // `shadowLayer`. Each is removed at age 8, and the stage finishes once all are
                // gone.
                if (RandomUtil.randomInt(3) == 0) {
                    p.kind = backLayer;
                } else {
                    p.kind = shadowLayer;
                }
                effects2.add(p);
            }
        } else {
            if (effects2.size() == 0) {
                applyEffects();
            }
        }
        Particle p;
        for (int i = 0; i < effects2.size(); ++i) {
            p = (Particle) effects2.get(i);
            p.age++;
            if (p.age >=8) {
                effects2.remove(p);
                i--;
            }
        }
    }

    private void stageFall() {
        Projectile p;
        // After tick 10 every bullet ages by one per call without removal. Completion is
        // time-based, on `Game.x - startTime` reaching `speedLevel`, not on `ticks`.
        if (ticks > 10) {
            for (int i = 0; i < bullets.size(); ++i) {
                p = (Projectile) bullets.get(i);
                p.age++;
            }
        }
        if (Game.x - startTime >= speedLevel) {
            applyEffects();
        }
    }

    private void stageTimer() {
        // The countdown argument is the remaining time minus 200. For `speedLevel` 3000 and
        // elapsed 500 it is 2300. The short cast wraps values outside the short range.
        if (ticks == 5 && !targetGone(1)) {
            gameScreen.spawnEffect((short) 30, 2, owner.x, owner.y - owner.height / 2,
                    (short) ((speedLevel - (Game.x - startTime)) - 200), side, battle);
        }
        if (Game.x - startTime >= speedLevel) {
            applyEffects();
        }
    }

    private void stageSweep() {
        int set;
        // Besides the countdown effect, tick 5 records the owner's position in `posX`/`posY`. The
        // sweep columns start from there.
        if (ticks == 5 && !targetGone(1)) {
            gameScreen.spawnEffect((short) 30, 2, owner.x, owner.y - owner.height / 2,
                    (short) ((speedLevel - (Game.x - startTime)) - 200), side, battle);
            posX = owner.x;
            posY = owner.y;
        }
        // At ticks 20 and 40 a column of four particles is created at y offsets −30, −10, 10 and
        // 30 from `posY`. They start `waitTicks` × 20 px out and move `waitTicks` × 40 px per
        // step.
        if (ticks == 20 || ticks == 40) {
            for (set = 0; set < 4; ++set) {
                Particle p = new Particle();
                p.x = posX + (waitTicks * 20);
                p.y = posY - 30 + (set * 20);
                p.velX = waitTicks * 40;
                effects2.add(p);
            }
        }
        Particle p;
        for (set = 0; set < effects3.size(); ++set) {
            p = (Particle) effects3.get(set);
            p.age++;
            // Trail particles advance a frame on each even age after 6. If a new Particle starts
            // at frame 0, it reaches frame 3 at age 12 and is removed.
            if (p.age > 6 && p.age % 2 == 0) {
                p.frame++;
            }
            if (p.frame > 2) {
                effects3.remove(p);
                set--;
            }
        }
        for (set = 0; set < effects2.size(); ++set) {
            p = (Particle) effects2.get(set);
            p.age++;
            // Steps fall on ages 1, 4, 7, 10 and 13, which is five moves before removal after age
            // 13. With `waitTicks` 1 the column travels 200 px.
            if (p.age % 3 == 1) {
                // leave a trail particle behind, then move on
                Particle p2 = new Particle();
                p2.x = p.x;
                p2.y = p.y;
                effects3.add(p2);
                p.x += p.velX;
            }
            if (p.age > 13) {
                effects2.remove(p);
                set--;
            }
        }
        if (Game.x - startTime >= speedLevel) {
            applyEffects();
        }
    }

    private void stageRipple() {
        int set;
        // Waves fire on ticks 3, 9, 15, 21 and 27. `ticks / 6` gives 0 to 4, so with `waitTicks` 1
        // the four-effect columns sit at `posX` + 20, 60, 100, 140 and 180.
        if (ticks < 30 && ticks % 6 == 3) {
            setEffectRange(3, 5, 10, false);
            for (set = 0; set < 4; ++set) {
                gameScreen.spawnEffect((short) 52, 0, posX + (waitTicks * 20) + (waitTicks * (ticks / 6) * 40),
                        posY - 30 + (set * 20), side, battle);
            }
        }
        if (ticks >= maxSteps) {
            applyEffects();
        }
    }

    private void stageRingExpand() {
        int set;
        Projectile p;
        for (set = 0; set < bullets.size(); ++set) {
            p = (Projectile) bullets.get(set);
            // A bullet with age 0 is new to this stage. It triggers `setEffectRange` and effects
            // 63 and 59 once, then ages and is dropped at age 8.
            if (p.age == 0) {
                setEffectRange(2, 6, 10, false);
                gameScreen.spawnEffect((short) 63, 0, p.x, p.y, side, battle);
                gameScreen.spawnEffect((short) 59, 0, p.x, p.y, side, battle);
            }
            p.age++;
            if (p.age >= 8) {
                bullets.remove(p);
                --set;
            }
        }
        if (ticks >= maxSteps && bullets.size() == 0) {
            applyEffects();
        }
    }

    private void stageRise() {
        Projectile p;
        if (ticks > 25) {
            for (int i = 0; i < bullets.size(); ++i) {
                p = (Projectile) bullets.get(i);
                p.age++;
            }
        }
        if (Game.x - startTime >= speedLevel) {
            applyEffects();
        }
    }

    private void stageTargetSeek() {
        // The countdown effect is computed as in stageTimer.
        if (ticks == 5) {
            gameScreen.spawnEffect((short) 30, 2, owner.x, owner.y - owner.height / 2,
                    (short) ((speedLevel - (Game.x - startTime)) - 200), side, battle);
        }
        // Scans run on calls where `randomInt(6)` returns 0. Each scan picks the first character
        // other than the owner within 220 of it, starting from `spawnIndex`. It then moves
        // `spawnIndex` past that character, wrapping to 0, so successive picks rotate through
        // `playersList`.
        if (RandomUtil.randomInt(6) == 0) {
            // continue the search after the last character picked
            for (int i = spawnIndex; i < gameScreen.playersList.size(); ++i) {
                Character c = (Character) gameScreen.playersList.get(i);
                // A scan that reaches the last index resets the cursor to 0, so the next scan
                // restarts from the front.
                if (i == gameScreen.playersList.size() - 1) {
                    spawnIndex = 0;
                }
                if (c != owner && Character.distance(owner.x, owner.y, c.x, c.y) <= 220) {
                    spawnIndex = i + 1;
                    if (spawnIndex >= gameScreen.playersList.size()) {
                        spawnIndex = 0;
                    }
                    gameScreen.spawnEffect((short) 22, 0, c.x, c.y - c.height / 2, owner.objectId, owner.kind,
                            (byte) owner.facing, battle);
                    break;
                }
            }
        }
        // Ends on elapsed time, or as soon as the owner check fails.
        if (Game.x - startTime >= speedLevel || targetGone(1)) {
            applyEffects();
        }
    }

    
    private void stageOpening() {
        // Finishes only once `ticks` exceeds `maxSteps` (strictly) or the owner check fails. It
        // restores the owner's stance, `isDead` and speed, and applies a mode-0 hit before
        // `applyEffects`.
        if (ticks > maxSteps || targetGone(1)) {
            if (!targetGone(1)) {
                owner.stance = posX;
                owner.isDead = false;
                owner.speed = 0;
            }
            applyMode(0, target);
            applyEffects();
        } else {
            // Ticks 0 to 4 give speed 40 × ticks (0 to 160) along `velocityX`. Ticks 5 to 7 mark
            // the owner `isDead`. Tick 5 snaps it to `limitX` at speed 100, and tick 6 stops it
            // and lands the mode-1 hit.
            if (ticks < 5) {
                owner.speed = 40 * ticks;
                owner.velX = velocityX;
            } else if (ticks < 8) {
                owner.isDead = true;
            }
            if (ticks == 5) {
                owner.x = limitX;
                owner.velX = 0;
                owner.speed = 100;
            }
            if (ticks == 6) {
                setEffectRange(2, 5, 10, false);
                owner.speed = 0;
                applyMode(1, target);
                gameScreen.spawnEffect((short) 1, 0, limitX + RandomUtil.randomNonZero(5),
                        target.y - target.height / 2 + RandomUtil.randomNonZero(5), side, battle);
                gameScreen.spawnEffect((short) 90, 0, limitX, target.y + 10, side, battle);
            }
        }
    }

    private void stageSwitchSide() {
        // The finishing branch does not return, so the movement code below still runs in the same
        // call.
        if (ticks > maxSteps || targetGone(1)) {
            if (!targetGone(1)) {
                owner.stance = posX;
                owner.speed = 0;
                owner.velX = 0;
            }
            applyEffects();
        }
        //speed up
        if (ticks < 3) {
            owner.speed = 10 * ticks;
            owner.velX = velocityX;
            //slow down
        } else if (ticks < 6) {
            owner.speed = 10 * (6 - ticks);
            owner.velX = velocityX;
        }
        if (ticks == 6) {
            owner.speed = 0;
            owner.velX = 0;
        }
        if (ticks == 17) {
            // Facing 0 becomes 2, and any other value becomes 0. `velocityX` is then set to −20
            // for facing 0 and 20 otherwise, so the second pass runs the other way.
            owner.facing = owner.facing == 0 ? 2 : 0;
            velocityX = 20;
            if (owner.facing == 0) {
                velocityX = -20;
            }
            applyMode(0, target);
        }
        if (ticks == 8 || ticks == 13) {
            gameScreen.spawnEffect((short) 1, 0, limitX + RandomUtil.randomNonZero(5),
                    target.y - target.height / 2 + RandomUtil.randomNonZero(5), side, battle);
        }
        // Ticks 18 to 21 give speed 5, 10, 15, 20, and ticks 22 to 25 give 15, 10, 5, 0.
        if (ticks > 17) {
            //speed up (other side)
            if (ticks < 22) {
                owner.speed = 5 * (ticks - 17);
                owner.velX = velocityX;
                //slow down (other side)
            } else if (ticks < 26) {
                owner.speed = 5 * (25 - ticks);
                owner.velX = velocityX;
            }
        }
    }
}
