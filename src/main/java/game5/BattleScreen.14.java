/*
 * Runs the per-frame update and draw steps for battle attack sequences. Each step is driven by the
 * shared phase counter, measured against endPhase and branched on animType. Most helpers follow
 * one pattern: add Projectile or Particle objects to the effects list on set phases, advance each
 * one, and when a projectile's elapsed reaches its duration, queue impact effects on gameScreen
 * and remove it. Calls to checkTargetsGone mostly pass 1 before using player, 2 before using
 * target and 3 before using both. finishLevel ends the sequence once the last phase is reached,
 * often only after effects has emptied. Several helpers also move the player through dx/dy or x/y
 * and toggle its inAction flag.
 */
package game5;

// This file shows part of the BattleScreen class: the per-phase effect and sprite drawing
// and update helpers that drive the battle sequences. The listed members are declared elsewhere in the class.
//   private boolean checkTargetsGone(int phaseMask)
//   private void applyDelayedOffset(int a, int b, int c, boolean flag)
//   private void finishLevel()
public final class BattleScreen extends ActorBase {
    /**
     * Index into spawnPoints. updateShots and updateOrbEffects each consume one entry per firing
     * phase and stop once it reaches spawnPoints.size().
     */
    private int spawnIndex; // running spawn cursor
    /**
     * Written back into player.x on phase 17 of updateTrailEffects and phase 15 of
     * updateBoltEffects, undoing the phase-7 shove.
     */
    private int savedX; // saved x position
    /**
     * Written back into player.y together with savedX, so both must describe the same starting
     * point.
     */
    private int savedY; // saved y position
    /**
     * Row k is read by updateChainEffects with k = (phase - 2) / 2. Its column 0 is added to the
     * launch point, and a k past the last row stops further launches.
     */
    private int[][] offsets2; // per-step offsets for the chain attack
    private Player3 target; // currently locked target
    /**
     * Holds Projectile objects in most helpers, but Particle objects in updateDustEffects and
     * drawSlideFrames. Each helper casts every entry to its own type, so a sequence must not leave
     * the other type in the list.
     */
    private ObjectList effects; // active battle effects
    private ObjectList particles; // extra projectiles advanced by attack type 301
    /**
     * updateShots places offsetX 20 pixels before or after this value, depending on
     * player.direction.
     */
    private int anchorX; // anchor position used to align battle offsets
    private int storedValue;

    /**
     * Drives the multi-target shot attack. Every third phase it aims one projectile at the next
     * spawnPoints actor, then advances all shots and plays the impact chosen by animType as each
     * lands. It finishes once phase passes endPhase and no shots remain.
     */
    private void updateShots() {
        // Place the projectile anchor beside the player according to its direction.
        if (!checkTargetsGone(1)) {
            if (player.direction == 0) {
                offsetX = anchorX - 20;
            } else {
                offsetX = anchorX + 20;
            }
        }

        // Queue projectiles from the current target list every few phases while the attack is active.
        if (phase > 5 && (animType == 55 || animType == 31 || phase >= 10)
                && (phase % 3 == 0 && phase <= endPhase)) {
            SpawnEntry entry;
            Player3 actor;
            // Example: with endPhase 20 and animType 55, shots fire on phases 6, 9, 12, 15 and 18.
            // Other types must also reach phase 10, so they fire on 12, 15 and 18, each consuming
            // one spawn entry while entries last.
            if (this.spawnIndex < this.spawnPoints.size()) {
                entry = (SpawnEntry) this.spawnPoints.get(this.spawnIndex);
                ++this.spawnIndex;
                // A null entry, or one whose actor no longer exists, still advances spawnIndex, so
                // it is skipped rather than retried.
                if (entry != null && (actor = Player3.find((int) entry.type, entry.id)) != null) {
                    // Aims at the actor's mid-height by default, e.g. height 40 gives 20 above its
                    // feet. animTypes 56, 191 and 223 aim 20 above its head instead (60 for the
                    // same actor). The delta passed to aimProjectile is measured from the offset
                    // anchor.
                    int y = actor.height / 2;
                    if (animType == 56 || animType == 191 || animType == 223) {
                        y = actor.height + 20;
                    }

                    Projectile shot = aimProjectile(actor.x - offsetX, actor.y - y - offsetY, new Projectile());
                    // Storing the actor lets the landing code place the impact on the actor's
                    // current position instead of where the shot stopped.
                    shot.target = actor;
                    this.effects.add(shot);
                }
            } else if (animType == 223 && !Game.frozen) {
                int index = 0;
                Projectile shot = aimProjectile(MathUtil.randomSpread(100), -50 + MathUtil.randomSpread(60), new Projectile());
                this.effects.add(shot);
            }
        }

        // Move shots forward and replace them with the proper impact effect when they reach the target.
        for (int i = 0; i < this.effects.size(); i++) {
            // Removing an entry shifts the next one into slot i, so decrementing i keeps it from
            // being skipped.
            Projectile j = (Projectile) this.effects.get(i);
            j.update();
            if (j.elapsed >= j.duration) {
                if (this.animType == 31) {
                    this.gameScreen.addEffectSimple((short) 38, 0, j.x, j.y, this.facing, this.player2);
                } else if (this.animType == 55) {
                    this.gameScreen.addEffectSimple((short) 41, 0, j.x, j.y, this.facing, this.player2);
                } else if (this.animType == 56 || this.animType == 191 || this.animType == 191 || this.animType == 223) {
                    // For these types, applyDelayedOffset(5, 5, 10, true) runs once per landed
                    // shot, before its impact is queued.
                    this.applyDelayedOffset(5, 5, 10, true);
                    // Picks the effect 39 variant: 0 for 56, 1 for 191 and 2 for 223.
                    int effectVariant = 0;
                    if (this.animType == 191) {
                        effectVariant = 1;
                    } else if (this.animType == 223) {
                        effectVariant = 2;
                    }
                    // Untargeted shots, such as the random 223 ones, burst where they stopped.
                    // Targeted shots use addEffectFull with the actor's type and object ids,
                    // placed 20 pixels above its head.
                    if (j.target == null) {
                        this.gameScreen.addEffectSimple((short) 39, effectVariant, j.x, j.y, this.facing, this.player2);
                    } else {
                        this.gameScreen.addEffectFull((short) 39, effectVariant, j.target.x, j.target.y - j.target.height - 20, j.target.typeId, j.target.objectId, (byte) 0, this.player2);
                    }
                }

                // Effect 93 variant 1 plays for every landed shot, whatever the animType.
                this.gameScreen.addEffectSimple((short) 93, 1, j.x, j.y, this.facing, this.player2);
                this.effects.remove(j);
                --i;
            }
        }

        // Finish once the last phase has passed and no projectiles remain.
        if (this.phase > this.endPhase && this.effects.size() == 0) {
            // This check runs after the loop, so the sequence can end on the same frame the last
            // shot lands.
            this.finishLevel();
        }

    }

    /**
     * Channelled hit for animTypes 16 and 51. On every fifth phase from 5 up to endPhase - 1, it
     * hits the target and scatters an impact sprite over its upper body. Reaching endPhase ends
     * the sequence at once, since there are no projectiles to wait for.
     */
    private void drawCastFrames() {
        if (this.phase >= this.endPhase) {
            this.finishLevel();
        } else {
            if (this.phase > 4 && this.phase % 5 == 0 && !this.checkTargetsGone(2)) {
                if (this.animType == 16) {
                    this.applyHit(0, this.target);
                    // The sprite's y is a random height between the target's feet and three
                    // quarters of its height (height 40 gives 0..30 above target.y). Its x jitters
                    // by a spread of 15.
                    this.gameScreen.addEffectSimple((short) 3, 0, this.target.x + MathUtil.randomSpread(15), this.target.y - MathUtil.randomBetween(0, this.target.height / 4 * 3), this.facing, this.player2);
                } else if (this.animType == 51) {
                    this.applyHit(1, this.target);
                    this.gameScreen.addEffectSimple((short) 1, 0, this.target.x + MathUtil.randomSpread(15), this.target.y - MathUtil.randomBetween(0, this.target.height / 4 * 3), this.facing, this.player2);
                }

                // Effect 93 variant 1 is added on every qualifying phase, also for other
                // animTypes, with its own random placement.
                this.gameScreen.addEffectSimple((short) 93, 1, this.target.x + MathUtil.randomSpread(15), this.target.y - MathUtil.randomBetween(0, this.target.height / 4 * 3), this.facing, this.player2);
            }

        }
    }

    /**
     * Moves the player by velocityX/velocityY each frame until endPhase. It then stops the player,
     * plays the strike beside it and finishes, all in the same call.
     */
    private void updateDash() {
        if (this.phase < this.endPhase && !this.checkTargetsGone(1)) {
            this.player.dx = this.velocityX;
            this.player.dy = this.velocityY;
            // Checks the tile at the next position before the move is kept. A blocked tile zeroes
            // both components, so the player stops instead of entering it.
            if (ClientInfo.isBlocked(Game.map.tileAt(this.player.x + this.player.dx, this.player.y + this.player.dy))) {
                this.player.dx = 0;
                this.player.dy = 0;
            }

        } else {
            // Clearing dx/dy and inAction and setting sprite frame 0 returns the player to rest
            // before the strike effects play.
            if (!this.checkTargetsGone(1)) {
                this.player.dx = 0;
                this.player.dy = 0;
                this.player.inAction = false;
                if (this.player.sprite != null) {
                    this.player.sprite.setFrame((byte) 0);
                }
            }

            // Strike effects appear 30 pixels in front of the player: -30 when facing is 0, +30
            // otherwise.
            int side = 30;
            if (this.facing == 0) {
                side = -30;
            }

            if (!this.checkTargetsGone(1)) {
                // animType 29 uses hit action 2 with effect 26 near the feet. Every other type
                // uses action 1 with effect 19 at mid-height.
                if (this.animType == 29) {
                    this.applyHit(2, this.target);
                    this.gameScreen.addEffectSimple((short) 26, 0, this.player.x + side, this.player.y - 5, this.facing, this.player2);
                } else {
                    this.gameScreen.addEffectSimple((short) 19, 0, this.player.x + side, this.player.y - this.player.height / 2, this.facing, this.player2);
                    this.applyHit(1, this.target);
                }

                this.gameScreen.addEffectSimple((short) 93, 0, this.player.x + side, this.player.y - this.player.height / 2, this.facing, this.player2);
            }

            // finishLevel runs on this branch even when the player or target is gone, so the
            // sequence cannot stall.
            this.finishLevel();
        }
    }

    /**
     * Single-shot attack. It launches one projectile on phase 3 and, when it lands, plays effects
     * at targetX/targetY rather than at the projectile's own position.
     */
    private void updateSparkEffects() {
        // Spark-style attacks finish once the last phase has passed and no projectile remains.
        if (phase >= endPhase && effects.size() == 0) {
            finishLevel();
        }

        // Play hit effects and remove projectiles when they reach their targets.
        Projectile projectile;
        for (int index = 0; index < effects.size(); index++) {
            projectile = (Projectile) effects.get(index);
            projectile.update();
            if (projectile.elapsed >= projectile.duration) {
                // Only kinds 0 and 1 produce effects; a projectile of any other kind is removed
                // without one.
                if (projectile.kind == 0) {
                    // Effect 1 is jittered by a spread of 20 around the stored target point, while
                    // effect 35 sits exactly on it.
                    gameScreen.addEffectSimple( (short) 1, 0, targetX + MathUtil.randomSpread(20), targetY + MathUtil.randomSpread(20), facing, player2);
                    gameScreen.addEffectSimple( (short) 35, 0, targetX, targetY, facing, player2);
                } else if (projectile.kind == 1) {
                    gameScreen.addEffectSimple( (short) 1, 0, targetX + MathUtil.randomSpread(20), targetY + MathUtil.randomSpread(20), facing, player2);
                    gameScreen.addEffectSimple( (short) 35, 0, targetX, targetY, facing, player2);
                }
                effects.remove(projectile);
                index--;
            }
        }

        // Queue a fresh projectile on phase 3 of the animation.
        if (phase == 3) {
            // Aims from the offset anchor to targetX/targetY, and effect 1 flashes at the anchor
            // as the shot leaves.
            projectile = aimProjectile(targetX - offsetX, targetY - offsetY, new Projectile());
            projectile.kind = 1;
            gameScreen.addEffectSimple( (short) 1, 0, offsetX, offsetY, facing, player2);
            effects.add(projectile);
        }
    }

    /**
     * Multi-wave attack in which the player is shoved away mid-sequence and later snapped back to
     * savedX/savedY. Each projectile is aimed from the player's current position to the target's
     * centre.
     */
    private void updateTrailEffects() {
        // Finish once the last phase has passed and every projectile has landed.
        if (phase >= endPhase && effects.size() == 0 || checkTargetsGone(1)) {
            // When mask 1 reports the player gone, the sequence ends immediately, even with
            // projectiles still in flight.
            finishLevel();
        }

        // Advance projectiles and show their chained impact effects.
        Projectile bullet;
        for (int index = 0; index < effects.size(); index++) {
            bullet = (Projectile) effects.get(index);
            bullet.update();
            if (bullet.elapsed >= bullet.duration) {
                applyDelayedOffset(5, 5, 10, true);
                if (bullet.kind == 0) {
                    gameScreen.addEffectSimple( (short) 1, 0, bullet.destX + MathUtil.randomSpread(20), bullet.destY + MathUtil.randomSpread(20), facing, player2);
                    gameScreen.addEffectSimple( (short) 35, 0, bullet.destX, bullet.destY, facing, player2);
                } else if (bullet.kind == 1) {
                    gameScreen.addEffectSimple( (short) 1, 0, bullet.destX + MathUtil.randomSpread(20), bullet.destY + MathUtil.randomSpread(20), facing, player2);
                    gameScreen.addEffectSimple( (short) 35, 0, bullet.destX, bullet.destY, facing, player2);
                }
                effects.remove(bullet);
                index--;
            }
        }

        // Displace the player for a few phases, then restore the saved position.
        if (phase == 5 || phase == 15) {
            // inAction is raised on phases 5 and 15 and cleared on 9 and 19, bracketing the shove
            // and the return.
            player.inAction = true;
        }
        if (phase == 7) {
            // Phase 7 steps the player 10 pixels against dir and moves it down by randomRange(1,
            // 2) times 20. It then rebuilds the launch anchor 6 pixels above mid-height and 30
            // pixels to the facing side. Example: y 100 with height 40 gives offsetY 74.
            player.x -= dir * 10;
            player.y += MathUtil.randomRange(1, 2) * 20;
            offsetY = player.y - player.height / 2;
            offsetX = player.x;
            offsetY -= 6;
            if (facing == 0) {
                offsetX -= 30;
            } else {
                offsetX += 30;
            }
        }
        if (phase == 9 || phase == 19) {
            player.inAction = false;
        }
        if (phase == 17) {
            // Phase 17 restores the saved position and recomputes the anchor the same way, so the
            // phase-20 shot leaves from the original spot.
            player.x = savedX;
            player.y = savedY;
            offsetY = player.y - player.height / 2;
            offsetX = player.x;
            offsetY -= 6;
            if (facing == 0) {
                offsetX -= 30;
            } else {
                offsetX += 30;
            }
        }

        // Spawn the projectile stream on fixed phases.
        if ((phase == 3 || phase == 10 || phase == 13 || phase == 20 || phase == 13) && !checkTargetsGone(3)) {
            // The launch point is 30 pixels to the facing side at the player's mid-height. The
            // first two arguments are the delta to the target centre; the last four are the
            // absolute start and end points.
            int i = 30;
            if (facing == 0) {
                i = -30;
            }
            bullet = aimProjectile(target.x - (player.x + i), target.y - target.height / 2 - (player.y - player.height / 2), new Projectile(), player.x + i, player.y - player.height / 2, target.x, target.y - target.height / 2);
            // Every projectile in this stream is kind 1, which the landing branch above handles.
            bullet.kind = 1;
            gameScreen.addEffectSimple( (short) 1, 0, offsetX, offsetY, facing, player2);
            effects.add(bullet);
        }

    }

    /**
     * Shorter shove-and-return attack. It launches on phases 3, 10 and 13 and restores the player
     * on phase 15. animType 192 swaps in effect 25/108 impacts.
     */
    private void updateBoltEffects() {
        if (phase >= endPhase && effects.size() == 0 || checkTargetsGone(1)) {
            finishLevel();
        }

        Projectile bolt;
        for (int i = 0; i < effects.size(); i++) {
            bolt = (Projectile) effects.get(i);
            bolt.update();
            if (bolt.elapsed >= bolt.duration) {
                applyDelayedOffset(5, 5, 10, true);
                // For 192, every bolt plays effect 25 variant 4 and effect 108 variant 7. Other
                // types play effect 1, plus effect 108 variant 5 only for the kind-2 bolt fired on
                // phase 10.
                if (animType == 192) {
                    gameScreen.addEffectSimple( (short) 25, 4, bolt.destX + MathUtil.randomSpread(20), bolt.destY + MathUtil.randomSpread(20), facing, player2);
                    gameScreen.addEffectSimple( (short) 108, 7, bolt.destX, bolt.destY, facing, player2);
                } else {
                    gameScreen.addEffectSimple( (short) 1, 0, bolt.destX + MathUtil.randomSpread(20), bolt.destY + MathUtil.randomSpread(20), facing, player2);
                    if (bolt.kind == 2) {
                        gameScreen.addEffectSimple( (short) 108, 5, bolt.destX, bolt.destY, facing, player2);
                    }
                }
                // Effect 35 marks every landing, whatever the type.
                gameScreen.addEffectSimple( (short) 35, 0, bolt.destX, bolt.destY, facing, player2);
                effects.remove(bolt);
                i--;
            }
        }

        // The player is flagged in action on phases 5 and 14 and released on 9 and 15. On phase 15
        // the release comes after the position restore below.
        if (phase == 5 || phase == 14) {
            player.inAction = true;
        }
        if (phase == 7) {
            player.x -= dir * 10;
            player.y += MathUtil.randomRange(1, 2) * 20;
            offsetY = player.y - player.height / 2;
            offsetX = player.x;
            offsetY -= 6;
            if (facing == 0) {
                offsetX -= 30;
            } else {
                offsetX += 30;
            }
        }
        // Restoring savedX/savedY undoes the phase-7 shove after the last launch on phase 13.
        if (phase == 15) {
            player.x = savedX;
            player.y = savedY;
            offsetY = player.y - player.height / 2;
            offsetX = player.x;
            offsetY -= 6;
            if (facing == 0) {
                offsetX -= 30;
            } else {
                offsetX += 30;
            }
        }
        if (phase == 9 || phase == 15) {
            player.inAction = false;
        }

        if ((phase == 3 || phase == 10 || phase == 13) && !checkTargetsGone(3)) {
            int i = 30;
            if (facing == 0) {
                i = -30;
            }
            bolt = aimProjectile(target.x - (player.x + i), target.y - target.height / 2 - (player.y - player.height / 2), new Projectile(), player.x + i, player.y - player.height / 2, target.x, target.y - target.height / 2);
            bolt.kind = 1;
            // Marking the phase-10 bolt as kind 2 is what triggers its extra effect 108 on
            // landing.
            if (phase == 10) {
                bolt.kind = 2;
            }
            gameScreen.addEffectSimple( (short) 1, 0, offsetX, offsetY, facing, player2);
            effects.add(bolt);
        }

    }

    /**
     * Rapid chain attack. From phase 4, every even phase launches one projectile from a per-step
     * offset in offsets2 until that table runs out. For animType 301 it also advances the
     * staggered particles list.
     */
    private void updateChainEffects() {
        if (phase >= endPhase && effects.size() == 0 || checkTargetsGone(1)) {
            // inAction is cleared before finishing, guarded against a null player.
            if (player != null) {
                player.inAction = false;
            }

            finishLevel();
        }

        Projectile chain;
        for (int i = 0; i < effects.size(); i++) {
            chain = (Projectile) effects.get(i);
            chain.update();
            if (chain.elapsed >= chain.duration) {
                applyDelayedOffset(5, 5, 10, true);
                // Kind-2 landings use effect 25 variant 3, others variant 4. Effects 108/7 and 35
                // follow for every landing.
                int variant = 4;
                if (chain.kind == 2) {
                    variant = 3;
                }

                gameScreen.addEffectSimple( (short) 25, variant, chain.destX + MathUtil.randomSpread(20), chain.destY + MathUtil.randomSpread(20), facing, player2);
                gameScreen.addEffectSimple( (short) 108, 7, chain.destX, chain.destY, facing, player2);
                gameScreen.addEffectSimple( (short) 35, 0, chain.destX, chain.destY, facing, player2);
                effects.remove(chain);
                --i;
            }
        }

        if (phase == 2) {
            player.inAction = true;
        } else if (phase == 15) {
            player.inAction = false;
        }

        if (phase > 3 && phase % 2 == 0 && !checkTargetsGone(3)) {
            int i = 25;
            // Maps phases 4, 6, 8 and so on to rows 1, 2, 3 and so on; e.g. phase 8 gives k = 3.
            int k = (phase - 2) / 2;
            if (k >= offsets2.length) {
                // Returning here also skips the particle update below. Once offsets2 is exhausted,
                // even phases stop advancing particles, while odd phases still do.
                return;
            }

            if (facing == 0) {
                i = -25;
            }

            chain = aimProjectile(target.x - (player.x + offsets2[k][0] + i), target.y - target.height / 2 - (player.y - player.height / 2 + offsets2[k][0]), new Projectile(), player.x + offsets2[k][0] + i, player.y - player.height / 2 + offsets2[k][0], target.x, target.y - target.height / 2);
            chain.kind = 1;
            // Phases 8 and 14 produce kind 2, which lands with the variant-3 effect.
            if (phase == 8 || phase == 14) {
                chain.kind = 2;
            }

            // The muzzle flash sits 10 pixels above the launch point.
            gameScreen.addEffectSimple( (short) 1, 0, player.x + offsets2[k][0] + i, player.y - player.height / 2 + offsets2[k][0] - 10, facing, player2);
            effects.add(chain);
        }

        Projectile orb;
        if (animType == 301) {
            for (int i = 0; i < particles.size(); i++) {
                // Particle i only starts moving once phase exceeds 4 * i (i << 2). Entry 0 moves
                // from phase 1, entry 1 from phase 5 and entry 2 from phase 9.
                if (phase > i << 2) {
                    orb = (Projectile) particles.get(i);
                    orb.update();
                }
            }
        }

    }

    /**
     * Uses effects as short-lived Particle dust. It hits the target every fifth phase, adds extra
     * random sprites for animTypes 189 and 221, spawns one dust mote per frame beside the anchor
     * and ages each mote out.
     */
    private void updateDustEffects() {
        if (phase >= endPhase) {
            finishLevel();
        } else {
            if (phase > 4 && phase % 5 == 0 && target != null) {
                applyDelayedOffset(5, 5, 10, true);
                applyHit(1, target);
                int j = 1;
                // For animType 221, a randomInt(2) of 0 switches effect 38 to variant 3. On every
                // qualifying phase, 221 also plays effect 108 with variant 3 or 8; other types get
                // effect 108 only on phase 10.
                if (animType == 221 && MathUtil.randomInt(2) == 0) {
                    j = 3;
                }

                gameScreen.addEffectSimple( (short) 38, j, target.x + MathUtil.randomSpread(15), target.y - MathUtil.randomBetween(0, target.height / 4 * 3), facing, player2);
                if (phase == 10 || animType == 221) {
                    j = 3;
                    if (animType == 221 && MathUtil.randomInt(2) == 0) {
                        j = 8;
                    }

                    gameScreen.addEffectSimple( (short) 108, j, target.x + MathUtil.randomSpread(15), target.y - MathUtil.randomBetween(0, target.height / 4 * 3), facing, player2);
                }
            }

            int effectId;
            // On phases 6, 9, 12 and so on, types 189 and 221 add a further sprite. For 221, a
            // randomInt(2) of 0 picks effect 138 instead of 38.
            if ((animType == 189 || animType == 221) && phase > 4 && phase % 3 == 0 && target != null) {
                effectId = 38;
                if (animType == 221 && MathUtil.randomInt(2) == 0) {
                    effectId = 138;
                }

                gameScreen.addEffectSimple((short) effectId, 2, target.x + MathUtil.randomSpread(15), target.y - MathUtil.randomBetween(0, target.height / 4 * 3), facing, player2);
            }

            if (player != null && !Game.frozen) {
                // Dust starts 20 pixels from the anchor, on the side given by facing (facing 0
                // gives +20). It scatters vertically by half the player's height, or by 25 when
                // the height is 0 or 1.
                int i = offsetX - 20;
                if (facing == 0) {
                    i = offsetX + 20;
                }

                int spread = 25;
                if (player.height > 1) {
                    spread = player.height / 2;
                }

                Particle dust = new Particle(i + MathUtil.randomSpread(20), offsetY + MathUtil.randomSpread(spread));
                if (animType == 221 && MathUtil.randomInt(2) == 0) {
                    dust.variant = 1;
                }

                effects.add(dust);
            }
        }

        // Ageing also runs on the frame finishLevel is called. Each mote is removed once its age
        // reaches 4.
        for (int index = 0; index < effects.size(); ++index) {
            Particle particle = (Particle) effects.get(index);
            Particle current = particle;
            ++particle.age;
            if (current.age >= 4) {
                effects.remove(current);
                --index;
            }
        }

    }

    /**
     * Orb volley. From phase 4 the player's frame flickers randomly, and every even phase fires an
     * orb of random kind at the next spawnPoints actor. Each orb bursts with an animType-dependent
     * effect where it stops.
     */
    private void updateOrbEffects() {
        // From phase 4 on, flicker the player's frame and launch a projectile at the next listed target every other phase.
        if (phase >= 4) {
            // spriteIndex mirrors player.frame, so the drawn sprite follows the flicker.
            if (player != null && MathUtil.randomInt(2) == 0) {
                player.frame = MathUtil.randomSpread(2);
                spriteIndex = player.frame;
            }
            if (phase % 2 == 0 && spawnIndex < spawnPoints.size()) {
                SpawnEntry spawn = (SpawnEntry) spawnPoints.get(spawnIndex);
                spawnIndex++;
                Player3 actor;
                if (spawn != null && (actor = Player3.find((int) spawn.type, spawn.id)) != null) {
                    Projectile orb = aimProjectile(actor.x - offsetX, actor.y - player.height / 2 - offsetY, new Projectile());
                    orb.kind = MathUtil.randomInt(6);
                    effects.add(orb);
                }
            }
        }

        // Finish after every attack animation effect has played out.
        if (phase >= endPhase && effects.size() == 0) {
            if (player != null) {
                // Resetting to frame 0 ends the flicker before finishing.
                player.frame = 0;
            }
            finishLevel();
        }

        // Advance each orb and play the impact sprite when it reaches its target.
        for (int index = 0; index < effects.size(); index++) {
            Projectile orb = (Projectile) effects.get(index);
            orb.update();
            if (orb.elapsed >= orb.duration) {
                // animType 49 adds effect 1 and 50 adds effect 35; effect 93 variant 2 then plays
                // for every type.
                if (animType == 49) {
                    gameScreen.addEffectSimple( (short) 1, 0, orb.x, orb.y, facing, player2);
                } else if (animType == 50) {
                    gameScreen.addEffectSimple( (short) 35, 0, orb.x, orb.y, facing, player2);
                }
                gameScreen.addEffectSimple( (short) 93, 2, orb.x, orb.y, facing, player2);
                effects.remove(orb);
                index--;
            }
        }
    }

    /**
     * Pulsing cast. On every fifth phase while the target has a positive height, it applies a hit
     * and shows effects at the caster and, for 33 and 176, on the target. Reaching endPhase
     * finishes the sequence, and 176 adds a last target effect.
     */
    private void drawBuffFrames() {
        // Every fifth phase, hit the target and show the cast effects beside the player.
        if (target != null && target.height > 0 && phase % 5 == 0) {
            // Hit action is 2 for animType 33 and 0 otherwise. The same value picks the effect 25
            // variant below.
            int action = 0;
            if (animType == 33) {
                action = 2;
                if (!checkTargetsGone(2)) {
                    gameScreen.addEffectSimple( (short) 8, 0, target.x, target.y - target.height / 2, facing, player2);
                }
            }

            applyHit(action, target);
            if (!checkTargetsGone(1)) {
                // The offset follows player.direction rather than facing: 28 pixels to that side,
                // so direction 0 gives -28.
                int offset = 28;
                if (player.direction == 0) {
                    offset = -28;
                }

                if (animType == 176) {
                    // For 176, the caster effect is shifted back by dir * 8 and drawn with the
                    // player's own direction. Its y sits two thirds of the height up: height 45
                    // gives 15 << 1 = 30, then 5 back down.
                    gameScreen.addEffectSimple( (short) 114, 0, player.x + offset - (dir << 3), player.y - player.elevation - (player.height / 3 << 1) + 5, (byte) player.direction, player2);
                    gameScreen.addEffectSimple( (short) 10, 0, target.x, target.y - target.elevation - target.height / 2, facing, player2);
                } else {
                    gameScreen.addEffectSimple( (short) 25, action, player.x + offset, player.y - player.elevation - (player.height / 3 << 1) + 10, facing, player2);
                    gameScreen.addEffectSimple( (short) 93, 0, player.x + offset, player.y - player.elevation - (player.height / 3 << 1) + 10, facing, player2);
                }
            }
        }

        if (phase >= endPhase) {
            if (animType == 176 && !checkTargetsGone(1)) {
                gameScreen.addEffectSimple( (short) 10, 0, target.x, target.y - target.elevation - target.height / 2, facing, player2);
            }
            finishLevel();
        }
    }

    /**
     * Timed cast with no projectiles. It plays effect 30 on phase 1, a pair of effect 16 sprites
     * on phase 11 and a target-linked effect 27 on phase 12, then effect 1 at targetX/targetY as
     * it finishes.
     */
    private void drawIdleFrames() {
        // Show the opening, side and target effects on their fixed phases.
        if (phase == 1 && !checkTargetsGone(1)) {
            gameScreen.addEffect((short) 30, 0, player.x, player.y - player.height / 2, 300, facing, player2);
        }

        if (phase == 11) {
            int offset = 20;
            if (facing == 0) {
                offset = -20;
            }

            if (!checkTargetsGone(1)) {
                gameScreen.addEffectSimple( (short) 16, 0, offsetX, player.y - player.height / 2 - 10, facing, player2);
                // The second sprite is variant 1, placed 20 pixels further toward facing than the
                // first one at offsetX.
                gameScreen.addEffectSimple( (short) 16, 1, offsetX + offset, player.y - player.height / 2 - 10, facing, player2);
            }
        }

        if (!checkTargetsGone(3) && phase == 12) {
            // Orientation is 2 when the player is left of the target and 0 otherwise; it is passed
            // to addEffectFull with the target's ids.
            int orientation = 0;
            if (player.x < target.x) {
                orientation = 2;
            }

            int offset = 18;
            if (facing == 0) {
                offset = -18;
            }

            gameScreen.addEffectFull((short) 27, 0, player.x + offset, player.y - player.elevation - player.height / 2, target.typeId, target.objectId, (byte) orientation, player2);
        }

        // Finish once the last phase has passed and no effects remain.
        if (phase >= endPhase && effects.size() == 0) {
            gameScreen.addEffectSimple((short) 1, 0, targetX, targetY, facing, player2);
            finishLevel();
        }
    }

    /**
     * Same pattern as drawIdleFrames on another schedule: effect 30 on phase 7, side sprites on 4
     * and 16, and effect 27 variant 1 on 5 and 17.
     */
    private void drawRunFrames() {
        // Show the opening, side and target effects on their fixed phases.
        if (phase == 7 && !checkTargetsGone(1)) {
            gameScreen.addEffect((short) 30, 0, player.x, player.y - player.height, 250, facing, player2);
        }

        if (phase == 4 || phase == 16) {
            if (!checkTargetsGone(1)) {
                int mirror = 20;
                if (facing == 0) {
                    mirror = -20;
                }

                if (!checkTargetsGone(1)) {
                    gameScreen.addEffectSimple( (short) 16, 0, offsetX, player.y - player.height / 2 - 10, facing, player2);
                    gameScreen.addEffectSimple( (short) 16, 1, offsetX + mirror, player.y - player.height / 2 - 10, facing, player2);
                }
            }
        }

        if (!checkTargetsGone(3) && (phase == 5 || phase == 17)) {
            int mask = 0;
            if (player.x < target.x) {
                mask = 2;
            }

            // This local hides the offsetX field only inside this block; the side sprites above
            // still use the field.
            int offsetX = 18;
            if (facing == 0) {
                offsetX = -18;
            }

            gameScreen.addEffectFull((short) 27, 1, player.x + offsetX, player.y - player.elevation - player.height / 2, target.typeId, target.objectId, (byte) mask, player2);
        }

        if (phase >= endPhase && effects.size() == 0) {
            gameScreen.addEffectSimple((short) 1, 0, targetX, targetY, facing, player2);
            finishLevel();
        }
    }

    /**
     * Three strikes on phases 5, 10 and 15. Each applies a hit, shows effects on the target and
     * draws a sprite beside offsetX; the third uses hit action 1 and effect 19.
     */
    private void drawThrowFrames() {
        // Hit the target with its effects on phases 5, 10 and 15.
        if (phase == 5) {
            int offset = 20;
            if (facing == 0) {
                offset = -20;
            }

            applyHit(0, target);
            if (!checkTargetsGone(2)) {
                gameScreen.addEffectSimple((short) 10, 0, target.x, target.y - target.height / 2, facing, player2);
                gameScreen.addEffectSimple((short) 93, 0, target.x, target.y - target.height / 2, facing, player2);
            }

            if (!checkTargetsGone(1)) {
                // Draws a variant-1 sprite 5 pixels higher than mid-height minus 10. Phase 10 uses
                // variant 2, 30 pixels out and 5 below mid-height.
                gameScreen.addEffectSimple((short) 16, 1, offsetX + offset, player.y - player.height / 2 - 10 + 5, facing, player2);
            }
        }

        if (phase == 10) {
            int offset = 30;
            if (facing == 0) {
                offset = -30;
            }

            applyHit(0, target);
            if (!checkTargetsGone(2)) {
                gameScreen.addEffectSimple((short) 10, 0, target.x, target.y - target.height / 2, facing, player2);
                gameScreen.addEffectSimple((short) 93, 0, target.x, target.y - target.height / 2, facing, player2);
            }

            if (!checkTargetsGone(1)) {
                gameScreen.addEffectSimple((short) 16, 2, offsetX + offset, player.y - player.height / 2 + 5, facing, player2);
            }
        }

        if (phase == 15) {
            int offset = 20;
            if (facing == 0) {
                offset = -20;
            }

            applyHit(1, target);
            if (!checkTargetsGone(2)) {
                gameScreen.addEffectSimple((short) 19, 0, target.x, target.y - target.height / 2, facing, player2);
                gameScreen.addEffectSimple((short) 93, 0, target.x, target.y - target.height / 2, facing, player2);
            }

            if (!checkTargetsGone(1)) {
                gameScreen.addEffectSimple((short) 16, 1, offsetX + offset, player.y - player.height / 2 - 10 + 5, facing, player2);
            }
        }

        if (phase >= endPhase) {
            finishLevel();
        }
    }

    /**
     * Charge. Before phase 7 the player runs at three times its speed in its facing direction; on
     * phase 7 it stops and strikes. The pause is lifted when the sequence ends for the local
     * player.
     */
    private void drawMoveFrames() {
        // Move the player forward in its facing direction until phase 7, then hit the target.
        if (phase >= endPhase || checkTargetsGone(1)) {
            finishLevel();
            // Only the local player clears the pause. The movement code below still runs on this
            // frame.
            if (player == gameScreen.localPlayer) {
                gameScreen.setPaused(false);
            }
        }

        if (phase < 7) {
            if (facing == 0) {
                // Example: speed 2 gives dx -6 when facing is 0, and +6 otherwise.
                player.dx = -player.speed * 3;
            } else {
                player.dx = player.speed * 3;
            }
        } else {
            player.dx = 0;
        }

        if (phase == 7) {
            applyHit(1, target);
            int offsetX = 20;
            if (facing == 0) {
                offsetX = -20;
            }

            gameScreen.addEffectSimple((short) 1, 0, target.x + MathUtil.randomSpread(15), target.y - MathUtil.randomBetween(0, target.height / 4 * 3), facing, player2);
            gameScreen.addEffectSimple((short) 93, 0, target.x + MathUtil.randomSpread(15), target.y - MathUtil.randomBetween(0, target.height / 4 * 3), facing, player2);
            gameScreen.addEffectSimple((short) 0, 0, player.x + offsetX, player.y - player.height / 2 + 2, facing, player2);
        }
    }

    /**
     * Slide. Before phase 6 the player glides at triple speed, leaving a dust puff on odd phases;
     * puffs age out, and the strike lands on phase 6. Ending clears the pause for the local player
     * and skips all other work on that frame.
     */
    private void drawSlideFrames() {
        // Slide-style attacks keep the player gliding until the slide effect finishes.
        if (phase >= endPhase || checkTargetsGone(1)) {
            finishLevel();
            if (player == gameScreen.localPlayer) {
                gameScreen.setPaused(false);
            }
        } else {
            if (phase < 6) {
                if (facing == 0) {
                    player.dx = -player.speed * 3;
                } else {
                    player.dx = player.speed * 3;
                }

                if (phase % 2 == 1) {
                    // Puffs are dropped half a step behind the player, so a dx of 6 puts one 3
                    // pixels back.
                    Particle puff = new Particle(player.x - player.dx / 2, player.y);
                    effects.add(puff);
                }
            } else {
                player.dx = 0;
            }

            Particle puff;
            for (int index = 0; index < effects.size(); index++) {
                puff = (Particle) effects.get(index);
                puff.age++;
                // age / 2 >= 3 removes a puff once its age reaches 6.
                if (puff.age / 2 >= 3) {
                    effects.remove(puff);
                    index--;
                }
            }

            if (phase == 6) {
                applyHit(2, target);
                int offsetX = 20;
                if (facing == 0) {
                    offsetX = -20;
                }

                gameScreen.addEffectSimple((short) 8, 0, target.x, target.y - player.height / 2, facing, player2);
                gameScreen.addEffectSimple((short) 0, 0, player.x + offsetX, player.y - player.height / 2 + 2, facing, player2);
            }
        }
    }
}
