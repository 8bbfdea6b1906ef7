package game5;

public final class BattleScreen extends ActorBase {
    /**
     * Cursor shared by the methods here: runSpawnLine and runSpawnArc use it as the next index
     * into spawnEntries, and runLockOn uses it as the index in screen.players where the next scan
     * starts.
     */
    private int spawnIndex;
    /**
     * Only offsets[4][0] is read here, as the horizontal offset from originX where runShotBurst
     * starts its travelling sprite and its line effect.
     */
    private int[][] offsets;
    /**
     * The main victim. Most methods aim at its mid-height, y - height / 2, or strike it through
     * hitTarget.
     */
    private Player3 target;
    /**
     * Holds Projectile objects in some methods and Particle objects in others. Each method casts
     * the elements to the type it expects, so only one kind should be stored here while a given
     * method is running.
     */
    private ObjectList effects;
    /**
     * Secondary list: the short-lived trail particles in runBulletWave, the fired projectiles in
     * runSpawnArc, and the falling flakes in runBurstFall.
     */
    private ObjectList particles;
    /**
     * Nothing in the methods shown adds to this list. It is only read, ticked and pruned, as
     * Projectile markers, by runScrollWait, runScrollEnd and runStarBurst.
     */
    private ObjectList effects2;
    // Spiral anchor; anchorX is kept in thousandths of a pixel.
    private int anchorX;
    /**
     * Unlike anchorX, this is kept in whole pixels, so speedY is added to it without scaling.
     */
    private int anchorY;
    private int stepCounter;

    private void runIntro() {
        // Uses <= phaseEnd, so the phaseEnd tick still runs the lift logic. When target 1 is
        // reported gone, the else branch finishes at once.
        if (this.phase <= phaseEnd && !this.checkTargetsGone(1)) {
            if (this.phase < 5) {
                // Raises the player 40 per phase while it moves at speed: phases 0 to 4 give lift
                // 0, 40, 80, 120, 160.
                this.player.liftHeight = 40 * this.phase;
                this.player.moveSpeed = speed;
            } else if (this.phase < 8) {
                // Phases 5, 6 and 7 all lock the player. Phase 5 also falls through to the snap
                // below.
                this.player.locked = true;
            }

            if (this.phase == 5) {
                this.player.x = this.centerX;
                this.player.moveSpeed = 0;
                this.player.liftHeight = 100;
            }

            if (this.phase == 6) {
                // Phase 6 lands the player (lift 0), then strikes the target and spawns effect 1
                // jittered around the target's mid-height and effect 90 just below its y.
                this.applyDelayedOffset(2, 5, 10, false);
                this.player.liftHeight = 0;
                this.hitTarget(1, this.target);
                this.screen.addEffectSimple((short) 1, 0, this.centerX + MathUtil.randomOffset(5),
                        this.target.y - this.target.height / 2 + MathUtil.randomOffset(5), this.side, this.owner);
                this.screen.addEffectSimple((short) 90, 0, this.centerX, this.target.y + 10, this.side, this.owner);
            }
        } else {
            if (!this.checkTargetsGone(1)) {
                // The reset is skipped when target 1 is gone. hitTarget(0) and finishLevel still
                // run in both cases.
                this.player.homeX = this.originX;
                this.player.locked = false;
                this.player.liftHeight = 0;
            }
            this.hitTarget(0, this.target);
            this.finishLevel();
        }
    }

    private void runCountdown() {
        // finishLevel is not followed by a return, so once it is called the phase checks below
        // still run in the same call.
        if (this.phase > phaseEnd || this.checkTargetsGone(1)) {
            if (!this.checkTargetsGone(1)) {
                this.player.homeX = this.originX;
                this.player.liftHeight = 0;
                this.player.moveSpeed = 0;
            }
            this.finishLevel();
        }

        if (this.phase < 3) {
            // The lift rises then falls: phases 0 to 2 give 0, 10, 20, and phases 3 to 5 give 30,
            // 20, 10. Phase 6 then lands the player and stops it.
            this.player.liftHeight = 10 * this.phase;
            this.player.moveSpeed = speed;
        } else if (this.phase < 6) {
            this.player.liftHeight = 10 * (6 - this.phase);
            this.player.moveSpeed = speed;
        }

        if (this.phase == 6) {
            this.player.liftHeight = 0;
            this.player.moveSpeed = 0;
        }

        if (this.phase == 17) {
            // Phase 17 toggles facing between 0 and 2 and sets the unqualified speed field to -20
            // when the new facing is 0, otherwise to 20. The second hop below moves at that speed.
            this.player.facing = this.player.facing == 0 ? 2 : 0;
            speed = 20;
            if (this.player.facing == 0) {
                speed = -20;
            }
            this.hitTarget(0, this.target);
        }

        if (this.phase == 8 || this.phase == 13) {
            this.screen.addEffectSimple((short) 1, 0, this.centerX + MathUtil.randomOffset(5),
                    this.target.y - this.target.height / 2 + MathUtil.randomOffset(5), this.side, this.owner);
        }

        if (this.phase > 17) {
            if (this.phase < 22) {
                // Second, smaller hop: phases 18 to 21 give lift 5, 10, 15, 20, and phases 22 to
                // 25 give 15, 10, 5, 0. From phase 26 on, the lift and speed are left as they
                // were.
                this.player.liftHeight = 5 * (this.phase - 17);
                this.player.moveSpeed = speed;
            } else if (this.phase < 26) {
                this.player.liftHeight = 5 * (25 - this.phase);
                this.player.moveSpeed = speed;
            }
        }
    }

    private void runBulletWave() {
        Particle trail;
        // Every tick each projectile first leaves a trail particle at its position from before
        // update, so the trail lags one step behind the projectile.
        for (int j = 0; j < this.effects.size(); ++j) {
            Projectile homingProjectile = (Projectile) this.effects.get(j);
            trail = new Particle(homingProjectile.x, homingProjectile.y);
            trail.frame = MathUtil.randomInt(this.spriteA.frameCount);
            this.particles.add(trail);
            homingProjectile.update();
            // Once tick reaches duration, effect 1 is spawned, jittered around the projectile's
            // own target, and the projectile is removed. The --j keeps the loop from skipping the
            // element that moves into slot j.
            if (homingProjectile.tick >= homingProjectile.duration) {
                this.screen.addEffectSimple((short) 1, 0, homingProjectile.target.x + MathUtil.randomOffset(5),
                        homingProjectile.target.y - homingProjectile.target.height / 2 + MathUtil.randomOffset(5),
                        this.side, this.owner);
                this.effects.remove(homingProjectile);
                --j;
            }
        }

        int i;
        for (i = 0; i < this.particles.size(); ++i) {
            trail = (Particle) this.particles.get(i);
            // A trail added this tick is aged to 1 in this same call and removed on the next call,
            // so each trail particle lasts two ticks.
            ++trail.age;
            if (trail.age >= 2) {
                this.particles.remove(trail);
                --i;
            }
        }

        // Phase 2 fires one homing projectile from the origin at each spawn entry whose entity
        // Player3.find can still locate. Null entries and entities that are not found are skipped.
        if (this.phase == 2) {
            for (i = 0; i < this.spawnEntries.size(); ++i) {
                SpawnEntry spawnEntry = (SpawnEntry) this.spawnEntries.get(i);
                Player3 victim;
                if (spawnEntry != null
                        && (victim = Player3.find((int) spawnEntry.entityId, spawnEntry.entityType)) != null) {
                    Projectile homingProjectile2 = new Projectile();
                    Projectile homingProjectile = this.launchProjectile(victim.x - this.originX,
                            victim.y - victim.height / 2 - this.originY, homingProjectile2);
                    homingProjectile.target = victim;
                    this.effects.add(homingProjectile);
                }
            }
        }

        // Waits past phaseEnd until every projectile has landed, so a late shot still shows its
        // impact before the level finishes.
        if (this.phase >= phaseEnd && this.effects.size() == 0) {
            this.finishLevel();
        }

    }

    private void runBossEntry() {
        // Uses strict < phaseEnd, unlike runIntro, so the phaseEnd tick itself already goes to the
        // else branch.
        if (this.phase < phaseEnd && !this.checkTargetsGone(1)) {
            if (this.phase < 5) {
                // Lift profile: phases 0 to 4 give 0, 70, 140, 210, 280; phases 5 to 10 hold 330;
                // phases 11 to 13 drop 220, 110, 0.
                this.player.liftHeight = 70 * this.phase;
            } else if (this.phase >= 5 && this.phase <= 10) {
                this.player.liftHeight = 330;
            } else if (this.phase <= 13) {
                this.player.liftHeight = (13 - this.phase) * 110;
            }

            if (this.phase == 10) {
                // At phase 10, at the top of the hold, the player is moved onto the centre point,
                // so the drop in phases 11 to 13 lands there.
                this.player.x = this.centerX;
                this.player.y = this.centerY;
            }

            if (this.phase == 13) {
                this.applyDelayedOffset(3, 5, 10, false);
                this.player.liftHeight = 0;
                // The impact sparks need target 2 to be present. Effect 9 and hitTarget(2) run
                // either way. Effect 45 is added only when stage is 22.
                if (!this.checkTargetsGone(2)) {
                    this.screen.addEffectSimple((short) 1, 0, this.centerX + MathUtil.randomOffset(5),
                            this.target.y - this.target.height / 2 + MathUtil.randomOffset(5), this.side, this.owner);
                }

                this.screen.addEffectSimple((short) 9, 0, this.centerX, this.centerY, this.side, this.owner);
                this.hitTarget(2, this.target);
                if (stage == 22) {
                    this.screen.addEffectSimple((short) 45, 0, this.centerX, this.centerY + 20, this.side,
                            this.owner);
                }
            }
        } else {
            if (!this.checkTargetsGone(1)) {
                this.player.homeX = this.originX;
            }
            this.finishLevel();
        }

    }

    private void runShotBurst() {
        if (this.phase == 12) {
            // With more than one spawn entry, each found victim is hit. Otherwise only the single
            // target is hit.
            if (this.spawnEntries.size() > 1) {
                for (int i = 0; i < this.spawnEntries.size(); ++i) {
                    SpawnEntry sheetSpawnEntry = (SpawnEntry) this.spawnEntries.get(i);
                    Player3 victim;
                    if (sheetSpawnEntry != null
                            && (victim = Player3.find((int) sheetSpawnEntry.entityId,
                            sheetSpawnEntry.entityType)) != null) {
                        this.hitTarget(1, victim);
                    }
                }
            } else {
                this.hitTarget(1, this.target);
            }

            this.screen.addEffectSimple((short) 8, 0, this.centerX, this.centerY, this.side, this.owner);
            // Sprite starts at origin + offsets[4][0], 30 below originY, moving 10 per tick: to
            // the right when side is 2, otherwise to the left. Its lifetime of 12 bounds how long
            // runShotBurst keeps it.
            Particle projectionSprite = new Particle(this.originX + this.offsets[4][0], this.originY + 30);
            projectionSprite.velocityX = -10;
            if (this.side == 2) {
                projectionSprite.velocityX = 10;
            }

            projectionSprite.lifetime = 12;
            this.effects.add(projectionSprite);
        }

        if (this.phase == 13) {
            this.applyDelayedOffset(1, 6, 12, false);
            // i2 repeats the particle's per-tick velocity. Multiplied by 12, its lifetime, it
            // gives the line's end point: 120 px to the right for side 2, otherwise 120 px to the
            // left.
            int i2 = -10;
            if (this.side == 2) {
                i2 = 10;
            }

            this.screen.addEffectFull((short) 62, 0, this.originX + this.offsets[4][0], this.originY + 30,
                    this.originX + this.offsets[4][0] + i2 * 12, this.originY + 30, this.side, this.owner);
        }

        for (int h = 0; h < this.effects.size(); ++h) {
            Particle dustSprite = (Particle) this.effects.get(h);
            dustSprite.update();
            // Flickers between frames 0 and 1 until the last two ticks of its lifetime, then holds
            // frame 2. With lifetime 12, ages 10 and 11 show frame 2.
            if (dustSprite.age < dustSprite.lifetime - 2) {
                dustSprite.frame = MathUtil.randomInt(2);
            } else {
                dustSprite.frame = 2;
            }

            // Leaves a dust effect 59 at the sprite on every third phase.
            if (this.phase % 3 == 0) {
                this.screen.addEffectSimple((short) 59, 0, dustSprite.x, dustSprite.y, this.side, this.owner);
            }

            if (dustSprite.age >= dustSprite.lifetime) {
                this.effects.remove(dustSprite);
                --h;
            }
        }

        if (this.phase >= phaseEnd && this.effects.size() == 0) {
            this.finishLevel();
        }

    }

    private void runHomingAttack() {
        // finishLevel runs either after phaseEnd with no shots left or as soon as target 3 is
        // gone. There is no return, so the rest of the method still runs in the same call.
        if (this.phase >= phaseEnd && this.effects.size() == 0 || this.checkTargetsGone(3)) {
            if (!this.checkTargetsGone(1) && this.player.overlay != null) {
                this.player.overlay.setMode((byte) 0);
            }

            this.finishLevel();
        }

        // Phase 2 locks the player and starts a three-stage shuttle. Step 0 leaves the origin
        // toward the target. It is replaced by step 1, which flies from wherever step 0 is to the
        // target. Step 1 is replaced by step 2, which returns to the origin.
        if (this.phase == 2) {
            this.applyDelayedOffset(3, 5, 10, false);
            this.player.locked = true;
            if (this.player.overlay != null) {
                this.player.overlay.setMode((byte) 1);
            }

            Projectile projectionSprite = new Projectile();
            int dx = this.target.x - this.originX;
            int dy = this.target.y - this.target.height / 2 - this.originY;
            projectionSprite.target = this.target;
            Projectile infoSprite = this.launchProjectile(dx, dy, projectionSprite);
            infoSprite.step = 0;
            infoSprite.side = this.side;
            this.effects.add(infoSprite);
        }

        for (int k = 0; k < this.effects.size(); ++k) {
            Projectile infoSprite2 = (Projectile) this.effects.get(k);
            infoSprite2.update();
            // The hit needs tick to equal duration exactly, so each step 0 or 1 shot strikes at
            // most once. A step 2 shot only unlocks the player, resets the overlay and is removed.
            if (infoSprite2.tick >= infoSprite2.duration) {
                if (infoSprite2.step == 2) {
                    this.player.locked = false;
                    if (this.player.overlay != null) {
                        this.player.overlay.setMode((byte) 0);
                    }

                    this.effects.remove(infoSprite2);
                    --k;
                } else if (infoSprite2.tick == infoSprite2.duration) {
                    this.screen.addEffectSimple((short) 8, 0, this.centerX, this.centerY, this.side, this.owner);
                    this.hitTarget(1, this.target);
                }
            }

            Projectile dustSprite;
            Projectile new_proj;
            // At tick 8 the step 0 shot is swapped for a step 1 shot aimed from its current point
            // at the target's mid-height, with side flipped between 0 and 2. The new shot is
            // appended, and size() is read again each pass, so it gets its first update later in
            // this same loop.
            if (infoSprite2.step == 0 && infoSprite2.tick >= 8) {
                dustSprite = new Projectile();
                int dxx = this.target.x - infoSprite2.x;
                int dyx = this.target.y - this.target.height / 2 - infoSprite2.y;
                dustSprite.target = this.target;
                new_proj = this.launchProjectileBetween(dxx, dyx, dustSprite, infoSprite2.x, infoSprite2.y,
                        this.target.x, this.target.y - this.target.height / 2);
                new_proj.step = 1;
                new_proj.side = this.side == 0 ? 2 : 0;
                this.effects.add(new_proj);
                this.effects.remove(infoSprite2);
                --k;
            } else if (infoSprite2.tick >= 22 && infoSprite2.step == 1) {
                this.nextShot = 20;
                dustSprite = new Projectile();
                new_proj = this.launchProjectileBetween(this.originX - infoSprite2.x, this.originY - infoSprite2.y,
                        dustSprite, infoSprite2.x, infoSprite2.y, this.originX, this.originY);
                new_proj.step = 2;
                new_proj.side = this.side;
                this.effects.add(new_proj);
                this.effects.remove(infoSprite2);
                --k;
            }
        }

    }

    private void runTauntPhase() {
        // Particles here only age. None are removed, so the finish check below does not wait on
        // this list.
        for (int i = 0; i < this.effects.size(); ++i) {
            Particle particle = (Particle) this.effects.get(i);
            ++particle.age;
        }

        if (this.phase == 6) {
            this.applyDelayedOffset(3, 5, 10, false);
            // Phase 6: with several spawn entries, each found victim gets effect 8 at its
            // mid-height and a hit. Otherwise one effect 8 at the centre and a hit on the main
            // target.
            if (this.spawnEntries.size() > 1) {
                for (int i = 0; i < this.spawnEntries.size(); ++i) {
                    SpawnEntry sheetSpawnEntry = (SpawnEntry) this.spawnEntries.get(i);
                    Player3 victim;
                    if (sheetSpawnEntry != null
                            && (victim = Player3.find((int) sheetSpawnEntry.entityId,
                            sheetSpawnEntry.entityType)) != null) {
                        this.screen.addEffectSimple((short) 8, 0, victim.x, victim.y - victim.height / 2, this.side,
                                this.owner);
                        this.hitTarget(1, victim);
                    }
                }
            } else {
                this.screen.addEffectSimple((short) 8, 0, this.centerX, this.centerY, this.side, this.owner);
                this.hitTarget(1, this.target);
            }
        }

        if (this.phase >= phaseEnd) {
            this.finishLevel();
        }

    }

    private void runFlyIn() {
        if (this.phase < phaseEnd && !this.checkTargetsGone(1)) {
            // Phases 10 to 15 make a hop: lift 0, 10, 20, then 30, 20, 10. Phase 16 lands the
            // player and strikes.
            if (this.phase >= 10 && this.phase <= 16) {
                if (this.phase < 13) {
                    this.player.liftHeight = 10 * (this.phase - 10);
                    this.player.moveSpeed = speed;
                } else if (this.phase < 16) {
                    this.player.liftHeight = 10 * (16 - this.phase);
                    this.player.moveSpeed = speed;
                }

                if (this.phase == 16) {
                    if (!this.checkTargetsGone(2)) {
                        // The y is two-thirds up the target: height / 3 << 1 means (height / 3) *
                        // 2, because / binds tighter than <<. For height 60 that gives y - 40 + 10
                        // = y - 30.
                        this.screen.addEffectSimple((short) 25, 0, this.target.x,
                                this.target.y - (this.target.height / 3 << 1) + 10, this.side, this.owner);
                    }

                    this.player.liftHeight = 0;
                    this.player.moveSpeed = 0;
                    this.hitTarget(1, this.target);
                }
            }

            if (this.phase == 18) {
                // This effect 30 call passes an extra value, 200, before side. runRecovery passes
                // 300 in the same spot.
                this.screen.addEffectSimple((short) 30, 0, this.originX, this.originY + 10, 200, this.side,
                        this.owner);
            }

            // Second strike at phase 26, placed 5 rather than 10 below the two-thirds point. Its
            // shake and effect need target 2, but the landing and the hit always run.
            if (this.phase == 26) {
                if (!this.checkTargetsGone(2)) {
                    this.applyDelayedOffset(2, 5, 10, false);
                    this.screen.addEffectSimple((short) 25, 0, this.target.x,
                            this.target.y - (this.target.height / 3 << 1) + 5, this.side, this.owner);
                }

                this.player.liftHeight = 0;
                this.player.moveSpeed = 0;
                this.hitTarget(1, this.target);
            }
        } else {
            this.finishLevel();
        }

    }

    private void runRecovery() {
        // Strikes twice, at phases 12 and 27, each time only while target 2 is present. This
        // method adds nothing to effects, so the finish condition depends only on what the list
        // already holds.
        if ((this.phase == 12 || this.phase == 27) && !this.checkTargetsGone(2)) {
            this.applyDelayedOffset(2, 5, 10, false);
            this.screen.addEffectSimple((short) 25, 0, this.target.x,
                    this.target.y - (this.target.height / 3 << 1) + 10, this.side, this.owner);
            this.hitTarget(0, this.target);
        }

        if (this.phase == 15) {
            this.screen.addEffectSimple((short) 30, 0, this.originX, this.originY, 300, this.side, this.owner);
        }

        if (this.phase >= phaseEnd && this.effects.size() == 0) {
            this.finishLevel();
        }

    }

    private void runSpawnLine() {
        Projectile homingProjectile;
        Projectile homingProjectile2;
        int i;
        // Fires on every fourth phase from 10 up to but not including phaseEnd, so the first shot
        // comes at phase 12.
        if (this.phase >= 10 && this.phase < phaseEnd && this.phase % 4 == 0) {
            // Phases that are a multiple of 8 send one homing shot at the next spawn entry. Any
            // other firing phase, or any firing phase once the entries run out, sends a pair of
            // untargeted shots. Example: 12 gives a pair, 16 an entry, 20 a pair, 24 an entry.
            if (this.phase % 8 != 0 || this.spawnIndex >= this.spawnEntries.size()) {
                for (i = 0; i < 2; ++i) {
                    homingProjectile2 = new Projectile();
                    // Untargeted shots aim at a point 120 px plus a random offset away
                    // horizontally, mirrored to the left for side 0, with a random vertical
                    // offset. Both are relative to the origin.
                    int dx = 120 + MathUtil.randomOffset(30);
                    int dy = MathUtil.randomOffset(50);
                    if (this.side == 0) {
                        dx = -dx;
                    }

                    homingProjectile = this.launchProjectile(dx, dy, homingProjectile2);
                    this.effects.add(homingProjectile);
                }
            } else {
                SpawnEntry spawnEntry = (SpawnEntry) this.spawnEntries.get(this.spawnIndex);
                // The cursor moves forward even when the entry is null or its entity is not found,
                // so each entry is tried only once.
                ++this.spawnIndex;
                Player3 victim;
                if (spawnEntry != null
                        && (victim = Player3.find((int) spawnEntry.entityId, spawnEntry.entityType)) != null) {
                    homingProjectile = new Projectile();
                    int dx = victim.x - this.originX;
                    int dy = victim.y - victim.height / 2 - this.originY;
                    homingProjectile.target = victim;
                    Projectile infoSprite = this.launchProjectile(dx, dy, homingProjectile);
                    this.effects.add(infoSprite);
                }

                this.applyDelayedOffset(3, 5, 10, false);
            }
        }

        for (i = 0; i < this.effects.size(); ++i) {
            homingProjectile2 = (Projectile) this.effects.get(i);
            homingProjectile2.update();
            if (homingProjectile2.tick >= homingProjectile2.duration) {
                this.screen.addEffectSimple((short) 61, 0, homingProjectile2.x, homingProjectile2.y, this.side,
                        this.owner);
                // Only homing shots carry a target, so untargeted shots show effect 61 without a
                // hit.
                if (homingProjectile2.target != null) {
                    this.hitTarget(0, homingProjectile2.target);
                }

                this.effects.remove(homingProjectile2);
                --i;
            }
        }

        if (this.phase >= phaseEnd && this.effects.size() == 0) {
            this.finishLevel();
        }

    }

    private void runDropAttack() {
        int i;
        Projectile shot;
        // Three shots at phases 10, 14 and 18, each only while target 2 is present.
        if ((this.phase == 10 || this.phase == 14 || this.phase == 18) && !this.checkTargetsGone(2)) {
            Projectile homingProjectile = new Projectile();
            shot = this.launchProjectile(this.target.x - this.originX, this.target.y - this.target.height / 2 - this.originY,
                    homingProjectile);
            this.effects.add(shot);
        }

        for (i = 0; i < this.effects.size(); ++i) {
            shot = (Projectile) this.effects.get(i);
            shot.update();
            if (shot.tick >= shot.duration) {
                this.screen.addEffectSimple((short) 61, 0, shot.x, shot.y, this.side, this.owner);
                // A landing shot strikes only when MathUtil.randomInt(3) returns 0. Otherwise it
                // is just the effect 61.
                if (MathUtil.randomInt(3) == 0) {
                    this.hitTarget(0, this.target);
                }

                this.effects.remove(shot);
                --i;
            }
        }

        if (this.phase >= phaseEnd && this.effects.size() == 0) {
            this.finishLevel();
        }

    }

    private void runFinalStrike() {
        Projectile infoSprite;
        // A single shot, fired four phases before phaseEnd, so it has those phases to land before
        // the finish check.
        if (this.phase == phaseEnd - 4 && !this.checkTargetsGone(2)) {
            Projectile dustSprite = new Projectile();
            infoSprite = this.launchProjectile(this.target.x - this.originX, this.target.y - this.target.height / 2 - this.originY,
                    dustSprite);
            this.effects.add(infoSprite);
        }

        for (int i = 0; i < this.effects.size(); ++i) {
            infoSprite = (Projectile) this.effects.get(i);
            infoSprite.update();
            // The landing effect is chosen by stage: 150 gives effect 60 with variant 1, 113 gives
            // effect 60 with variant 0, and any other stage gives effects 34 and 87, the latter
            // with spriteIndex.
            int type = 0;
            if (stage == 150) {
                type = 1;
            } else if (stage != 113) {
                type = 2;
            }

            if (infoSprite.tick >= infoSprite.duration) {
                if (type < 2) {
                    this.screen.addEffectSimple((short) 60, type, infoSprite.x, infoSprite.y, this.side,
                            this.owner);
                } else {
                    this.screen.addEffectSimple((short) 34, 0, infoSprite.x, infoSprite.y, this.side,
                            this.owner);
                    this.screen.addEffectSimple((short) 87, this.spriteIndex, infoSprite.x, infoSprite.y,
                            this.side, this.owner);
                }

                this.effects.remove(infoSprite);
                --i;
            }
        }

        if (this.phase >= phaseEnd && this.effects.size() == 0) {
            this.finishLevel();
        }

    }

    private void runRetreat() {
        // Strikes on phases 0, 3, 6 and 9, each with a shake and effect 1 scattered around the
        // centre.
        if (this.phase < 10 && this.phase % 3 == 0) {
            this.hitTarget(0, this.target);
            this.screen.addEffectSimple((short) 1, 0, this.centerX + MathUtil.randomOffset(15),
                    this.centerY + MathUtil.randomOffset(15), this.side, this.owner);
            this.applyDelayedOffset(3, 5, 10, false);
        }

        if (this.phase >= phaseEnd) {
            this.finishLevel();
        }

    }

    private void runChargePhase() {
        // At phase 4 every particle already in effects is switched to mode 2.
        if (this.phase == 4) {
            for (int i = 0; i < this.effects.size(); ++i) {
                Particle particle = (Particle) this.effects.get(i);
                particle.mode = 2;
            }
        }

        if (this.phase == 12) {
            for (int i = 0; i < this.effects.size(); ++i) {
                Particle particle2 = (Particle) this.effects.get(i);
                if (!this.checkTargetsGone(1)) {
                    // Phase 12 lines the particles up in a column 20 px in front of the player, to
                    // the right for side 0 and to the left otherwise. They are placed at originX
                    // if the player is gone.
                    if (this.side == 0) {
                        particle2.x = this.player.x + 20;
                    } else {
                        particle2.x = this.player.x - 20;
                    }
                } else {
                    particle2.x = this.originX;
                }

                // Column spacing is 4 px starting 28 above the player: index 0 at y - 28, index 1
                // at y - 24, and so on. All move at the shared speed.
                particle2.y = this.player.y - 28 + i * 4;
                particle2.velocityX = speed;
            }
        }

        for (int i = 0; i < this.effects.size(); ++i) {
            Particle particle = (Particle) this.effects.get(i);
            particle.update();
            // Only the first particle is tested, on phases that are a multiple of 4, when it is
            // within 30 px of the target horizontally. The test uses MathUtil.abs, so approaching
            // from either side counts.
            if (!this.checkTargetsGone(2) && i == 0 && this.phase % 4 == 0
                    && MathUtil.abs(particle.x - this.target.x) < 30) {
                this.screen.addEffectSimple((short) 1, 0, this.target.x + MathUtil.randomOffset(5),
                        this.target.y - this.target.height / 2 + MathUtil.randomOffset(5), this.side, this.owner);
                this.hitTarget(0, this.target);
            }
        }

        if (this.phase >= phaseEnd) {
            // Marks the dash as done and stops the player. The return keeps the moveSpeed
            // assignment below from starting it again.
            if (!this.checkTargetsGone(1)) {
                this.player.dashDone = true;
                this.player.moveSpeed = 0;
            }

            this.finishLevel();
            return;
        }

        // From phase 12 the player moves at speed along with the particles.
        if (this.phase >= 12 && !this.checkTargetsGone(1)) {
            this.player.moveSpeed = speed;
        }
    }

    private void runSpawnArc() {
        int i;
        Projectile homingProjectile;
        // Uses phase > 10, so together with % 4 the first shot comes at phase 12. Shots are stored
        // in particles, not effects.
        if (this.phase > 10 && this.phase < phaseEnd && this.phase % 4 == 0) {
            // Spawn entries are used up first, one per firing phase, and the cursor advances even
            // when an entity is not found. After that, untargeted shots aim at a jittered point
            // around the target's mid-height, and only while target 2 is present.
            if (this.spawnIndex < this.spawnEntries.size()) {
                SpawnEntry sheetSpawnEntry = (SpawnEntry) this.spawnEntries.get(this.spawnIndex);
                ++this.spawnIndex;
                Player3 victim;
                if (sheetSpawnEntry != null
                        && (victim = Player3.find((int) sheetSpawnEntry.entityId, sheetSpawnEntry.entityType)) != null) {
                    homingProjectile = this.launchProjectile(victim.x - this.originX,
                            victim.y - victim.height / 2 - this.originY, new Projectile());
                    homingProjectile.step = MathUtil.randomInt(3);
                    homingProjectile.target = victim;
                    this.particles.add(homingProjectile);
                }
            } else if (!this.checkTargetsGone(2)) {
                Projectile infoSprite = this.launchProjectile(
                        this.target.x + MathUtil.randomOffset(30) - this.originX,
                        this.target.y + MathUtil.randomOffset(30) - this.target.height / 2 - this.originY,
                        new Projectile());
                infoSprite.step = MathUtil.randomInt(3);
                this.particles.add(infoSprite);
            }
        }

        for (i = 0; i < this.particles.size(); ++i) {
            homingProjectile = (Projectile) this.particles.get(i);
            homingProjectile.update();
            if (homingProjectile.tick >= homingProjectile.duration) {
                // Targeted shots report the impact at the victim's mid-height together with its
                // teamId and unitId. Untargeted ones report at the shot's own position.
                if (homingProjectile.target != null) {
                    this.screen.addEffectFull((short) 55, 0, homingProjectile.target.x,
                            homingProjectile.target.y - homingProjectile.target.height / 2,
                            homingProjectile.target.teamId, homingProjectile.target.unitId, this.side,
                            this.owner);
                } else {
                    this.screen.addEffectSimple((short) 55, 0, homingProjectile.x, homingProjectile.y,
                            this.side, this.owner);
                }

                this.particles.remove(homingProjectile);
                --i;
            }
        }

        if (this.phase >= phaseEnd && this.particles.size() == 0) {
            this.finishLevel();
        }

    }

    private void runBounce() {
        for (int i = 0; i < this.effects.size(); ++i) {
            Particle particle = (Particle) this.effects.get(i);
            // Reverse vertical direction at the band edges (0 and -30).
            if (particle.velocityY > 0 && particle.y >= 0 || particle.velocityY < 0 && particle.y <= -30) {
                particle.velocityY = -particle.velocityY;
            }

            particle.y += particle.velocityY;
        }

        // At phase 30 the player is put back on the centre point.
        if (this.phase == 30 && !this.checkTargetsGone(1)) {
            this.player.x = this.centerX;
            this.player.y = this.centerY;
        }

        if (this.phase >= phaseEnd) {
            this.finishLevel();
        }

    }

    private void runSpiral() {
        // Acceleration is added to speedY before the anchor moves, so the change shows up in the
        // same tick. speedX adds to anchorX in thousandths of a pixel.
        this.speedY += this.accelY;
        this.anchorX += this.speedX;
        this.anchorY += this.speedY;
        int i;
        Particle spark;
        if (this.phase == phaseEnd) {
            // At phaseEnd the anchor jumps back to the centre, scaled by 1000 for anchorX, and
            // effect 68 marks the spot. No spark is spawned on this tick.
            this.anchorX = 1000 * this.centerX;
            this.anchorY = this.centerY;
            this.screen.addEffectSimple((short) 68, 0, this.centerX, this.centerY + 10, this.side, this.owner);
        }

        if (this.phase < phaseEnd) {
            int cnt = 1;

            for (i = 0; i < cnt; ++i) {
                spark = new Particle();
                // Divides back to pixels, truncating: anchorX 123456 gives x 123.
                spark.x = this.anchorX / 1000;
                spark.y = this.anchorY;
                // The spark uses spriteA when MathUtil.randomInt(3) returns 0, otherwise spriteB.
                if (MathUtil.randomInt(3) == 0) {
                    spark.sprite = this.spriteA;
                } else {
                    spark.sprite = this.spriteB;
                }

                this.effects.add(spark);
            }
        } else if (this.effects.size() == 0) {
            this.finishLevel();
        }

        for (i = 0; i < this.effects.size(); ++i) {
            spark = (Particle) this.effects.get(i);
            ++spark.age;
            // A spark is aged to 1 in the call that creates it and removed in the call where its
            // age reaches 8.
            if (spark.age >= 8) {
                this.effects.remove(spark);
                --i;
            }
        }

    }

    private void runScrollWait() {
        int i;
        Projectile marker;
        // After phase 10, every marker in effects2 advances its tick by one per call.
        if (this.phase > 10) {
            for (i = 0; i < this.effects2.size(); ++i) {
                marker = (Projectile) this.effects2.get(i);
                ++marker.tick;
            }
        }

        // Finishes by elapsed Game.currentTime rather than by phase, so phaseEnd has no effect on
        // the timing here.
        if (Game.currentTime - this.startTime >= this.duration) {
            this.finishLevel();
        }

    }

    private void runTimerAlarm() {
        if (this.phase == 5 && !this.checkTargetsGone(1)) {
            // Variant 2 of effect 30, placed at the player's mid-height, gets the time left minus
            // 200 as a short. Example: duration 3000 with 500 elapsed gives 2300. The value is
            // narrowed to short, so only results within the short range pass through unchanged.
            this.screen.addEffect((short) 30, 2, this.player.x, this.player.y - this.player.height / 2,
                    (short) ((int) (this.duration - (Game.currentTime - this.startTime) - 200L)), this.side, this.owner);
        }

        if (Game.currentTime - this.startTime >= this.duration) {
            this.finishLevel();
        }

    }

    private void runBurstFall() {
        if (this.phase == 5 && !this.checkTargetsGone(1)) {
            this.screen.addEffect((short) 30, 2, this.player.x, this.player.y - this.player.height / 2,
                    (short) ((int) (this.duration - (Game.currentTime - this.startTime) - 200L)), this.side, this.owner);
            // The origin moves to where the player stands at phase 5, so the bursts at phases 20
            // and 40 start from there.
            this.originX = this.player.x;
            this.originY = this.player.y;
        }

        if (this.phase == 20 || this.phase == 40) {
            // Each burst is four heads in a column 20 px ahead in dir, at originY - 30, -10, 10
            // and 30, each moving 40 px per jump in dir.
            for (int i = 0; i < 4; ++i) {
                Particle infoSprite = new Particle();
                infoSprite.x = this.originX + this.dir * 20;
                infoSprite.y = this.originY - 30 + i * 20;
                infoSprite.velocityX = this.dir * 40;
                this.effects.add(infoSprite);
            }
        }

        int i;
        Particle flake;
        for (i = 0; i < this.particles.size(); ++i) {
            flake = (Particle) this.particles.get(i);
            ++flake.age;
            // After age 6 a flake advances one frame on each even age, and it is removed once its
            // frame passes 2. Starting from frame 0, that happens at ages 8, 10 and 12, so it is
            // removed at age 12.
            if (flake.age > 6 && flake.age % 2 == 0) {
                ++flake.frame;
            }

            if (flake.frame > 2) {
                this.particles.remove(flake);
                --i;
            }
        }

        for (i = 0; i < this.effects.size(); ++i) {
            flake = (Particle) this.effects.get(i);
            ++flake.age;
            // A head drops a flake at its current spot and then jumps on ages 1, 4, 7, 10 and 13.
            // That makes five flakes spaced 40 px apart before it is removed at age 14.
            if (flake.age % 3 == 1) {
                Particle infoSprite2 = new Particle();
                infoSprite2.x = flake.x;
                infoSprite2.y = flake.y;
                this.particles.add(infoSprite2);
                flake.x += flake.velocityX;
            }

            if (flake.age > 13) {
                // Step the index back after removal so the next flake in the list is still aged
                // on this tick.
                this.effects.remove(flake);
                --i;
            }
        }

        if (Game.currentTime - this.startTime >= this.duration) {
            this.finishLevel();
        }

    }

    private void runRingFlash() {
        // Rings fire on phases 3, 9, 15, 21 and 27. phase / 6 is 0 through 4, so each ring sits 40
        // px further along dir: offsets of 20, 60, 100, 140 and 180 times dir from originX.
        if (this.phase < 30 && this.phase % 6 == 3) {
            this.applyDelayedOffset(3, 5, 10, false);

            for (int i = 0; i < 4; ++i) {
                this.screen.addEffectSimple((short) 52, 0,
                        this.originX + this.dir * 20 + this.dir * (this.phase / 6) * 40,
                        this.originY - 30 + i * 20, this.side, this.owner);
            }
        }

        if (this.phase >= phaseEnd) {
            this.finishLevel();
        }

    }

    private void runStarBurst() {
        Projectile star;
        for (int i = 0; i < this.effects2.size(); ++i) {
            star = (Projectile) this.effects2.get(i);
            // A marker's first tick triggers a shake and effects 63 and 59 at its position. It is
            // removed after eight ticks.
            if (star.tick == 0) {
                this.applyDelayedOffset(2, 6, 10, false);
                this.screen.addEffectSimple((short) 63, 0, star.x, star.y, this.side, this.owner);
                this.screen.addEffectSimple((short) 59, 0, star.x, star.y, this.side, this.owner);
            }

            ++star.tick;
            if (star.tick >= 8) {
                this.effects2.remove(star);
                --i;
            }
        }

        if (this.phase >= phaseEnd && this.effects2.size() == 0) {
            this.finishLevel();
        }

    }

    private void runScrollEnd() {
        int i;
        Projectile marker;
        // Same as runScrollWait, except that markers only start ticking after phase 25.
        if (this.phase > 25) {
            for (i = 0; i < this.effects2.size(); ++i) {
                marker = (Projectile) this.effects2.get(i);
                ++marker.tick;
            }
        }

        if (Game.currentTime - this.startTime >= this.duration) {
            this.finishLevel();
        }

    }

    private void runLockOn() {
        int i;
        if (this.phase == 5) {
            this.screen.addEffect((short) 30, 2, this.player.x, this.player.y - this.player.height / 2,
                    (short) ((int) (this.duration - (Game.currentTime - this.startTime) - 200L)), this.side, this.owner);
        }

        // A scan runs only when MathUtil.randomInt(6) returns 0. With no players, n is 0 and the
        // loop body never runs, so the modulo never divides by zero.
        if (MathUtil.randomInt(6) == 0) {
            // Resume scanning from the last locked index, wrapping around.
            int start = this.spawnIndex;
            int n = this.screen.players.size();
            for (int k = 0; k < n; ++k) {
                i = (start + k) % n;
                Player3 basicSprite = (Player3) this.screen.players.get(i);
                // This only changes the stored cursor for the next scan. The current scan keeps
                // going from the start it captured above.
                if (this.spawnIndex == this.screen.players.size() - 1) {
                    this.spawnIndex = 0;
                }

                // Locks onto the first player, other than its own, within a distance of 220. The
                // cursor then moves just past that player and wraps to 0 at the end of the list,
                // so repeated scans rotate through the players in range.
                if (basicSprite != this.player
                        && Player3.distance(this.player.x, this.player.y,
                        basicSprite.x, basicSprite.y) <= 220) {
                    this.spawnIndex = i + 1;
                    if (this.spawnIndex >= this.screen.players.size()) {
                        this.spawnIndex = 0;
                    }

                    // The lock marker, effect 22, carries the caster's teamId, unitId and facing
                    // rather than the locked player's, and only one lock is made per scan because
                    // of the break.
                    this.screen.addEffectFull((short) 22, 0, basicSprite.x,
                            basicSprite.y - basicSprite.height / 2, this.player.teamId,
                            this.player.unitId, (byte) this.player.facing, this.owner);
                    break;
                }
            }
        }

        // Finishes on elapsed time, or as soon as target 1 is gone.
        if (Game.currentTime - this.startTime >= this.duration || this.checkTargetsGone(1)) {
            this.finishLevel();
        }

    }

}
