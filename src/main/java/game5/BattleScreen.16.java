/*
 * Runs scripted attack sequences one frame at a time, each private routine reading the frame
 * counter against duration to move the player and target, spawn visual effects through GameScreen,
 * and end the sequence with finishLevel. The routines share target, bounceSpeed, the effectList
 * and particles lists, and the spawnIndex cursor, so those hold the state of whichever sequence is
 * running. The spin, double and tracking shots fill effectList with Projectile objects, while the
 * rain, burst, dash and jump attacks fill it with Particle objects. Most timed steps test for one
 * exact frame value, so each routine relies on frame moving through every value in turn between
 * calls.
 */
package game5;

public final class BattleScreen extends ActorBase {

    /**
     * The actor the shot routines lift and hit and draw effects on; its posX, posY, lift and
     * bodyHeight give most effect coordinates.
     */
    private Player3 target;
    /**
     * Upward step added to target.lift during a bounce window: it starts at 12, drops by 2 after
     * each add, and is zeroed once the window closes.
     */
    private int bounceSpeed;
    /**
     * What this holds depends on the routine using it: Projectile entries for the three shot
     * routines and Particle entries for the others. Each routine casts on read, so the types must
     * not be mixed within one sequence.
     */
    private ObjectList effectList;
    /**
     * Marker positions that the rain and burst attacks fire extra volleys from; the jump attack
     * with kind 213 stores trail drops here instead, and finishing waits for them to clear.
     */
    private ObjectList particles;
    /**
     * Cursor into spawnList; each volley advances it by one, even when the entry gives no target.
     */
    private int spawnIndex;
    private int phaseCounter;


    /**
     * Spin sequence: the target bounces up over frames 21 to 26 and is then pinned in the air with
     * the player beside it, while effects fire at frames 5, 10, 12, 22, 37, 42 and 47.
     */
    private void updateSpinAttack() {
        // Ends once duration is reached or checkTargetsGone(3) reports true; the player's motion
        // and lift are reset only when checkTargetsGone(1) is false.
        if (frame >= duration || checkTargetsGone(3)) {
            if (!checkTargetsGone(1)) {
                player.velX = 0;
                player.lift = 0;
            }
            finishLevel();
            return;
        }
        int paramXO = 0;
        // Each projectile is ticked every frame, even before the sequence's own timed steps run.
        for (int effectIdx = 0; effectIdx < effectList.size(); effectIdx++) {
            Projectile spawnSlot = (Projectile) effectList.elementAt(effectIdx);
            spawnSlot.tick();
            // One tick after its delay runs out, the projectile stops and snaps onto the target's
            // ground position.
            if (spawnSlot.age == spawnSlot.delay + 1) {
                spawnSlot.vx = 0;
                spawnSlot.vy = 0;
                spawnSlot.x = target.posX;
                spawnSlot.y = target.posY;
            }
            // After ten more ticks the projectile is dropped; the index steps back so the element
            // shifted into this slot is not skipped.
            if (spawnSlot.age > spawnSlot.delay + 10) {
                effectList.removeElement(spawnSlot);
                effectIdx--;
            }
        }
        if (frame > duration) {
            return;
        }
        if (frame == 21) {
            bounceSpeed = 12;
        }
        // With bounceSpeed reset to 12 at frame 21, frames 21 to 26 add 12, 10, 8, 6, 4 and 2,
        // which raises target.lift by 42 in total.
        if (frame >= 21 && frame <= 26) {
            target.lift += bounceSpeed;
            bounceSpeed -= 2;
        }
        // From frame 27 on, the target is held at lift 45 and the player at lift 40 on the
        // target's row, so both hang in the air until the sequence ends.
        if (frame > 26) {
            bounceSpeed = 0;
            setTargetReaction(-1, target);
            player.posY = target.posY;
            player.velX = 0;
            player.lift = 40;
            target.lift = 45;
        } else if (frame == 24) {
            setTargetReaction(-1, target);
            int spawnX = target.posX - 10;
            if (facing == 0) {
                spawnX = target.posX + 10;
            }
            int moveX = spawnX - player.posX;
            player.velX = moveX / 4;
        } else if (frame >= 22) {
            setTargetReaction(-1, target);
        }
        // At frames 5 and 37 a hit effect goes on the target's mid-body and a slash effect goes 20
        // px ahead of the player, mirrored to the left when facing is 0.
        if (frame == 5 || frame == 37) {
            applyDelayedOffset(5, 5, 10, true);
            if (frame == 5) {
                setTargetReaction(0, target);
            }
            paramXO = 20;
            if (facing == 0) {
                paramXO = -20;
            }
            GameScreen.addEffectSimple((short) 10, 0, target.posX, target.posY - target.lift - target.bodyHeight / 2, facing, actor);
            // The net vertical offset is -10 + 5 = -5. For example, with lift 40 and bodyHeight 40
            // the effect sits at posY - 65.
            GameScreen.addEffectSimple((short) 16, 1, player.posX + paramXO,
                player.posY - player.lift - player.bodyHeight / 2 - 10 + 5, facing, actor);
        }
        // Frames 10 and 42 match frames 5 and 37, but the slash sits 30 px ahead, drops the extra
        // 10 px rise and uses effect subtype 2.
        if (frame == 10 || frame == 42) {
            if (frame == 10) {
                setTargetReaction(0, target);
            }
            paramXO = 30;
            if (facing == 0) {
                paramXO = -30;
            }
            GameScreen.addEffectSimple((short) 10, 0, target.posX, target.posY - target.lift - target.bodyHeight / 2, facing, actor);
            GameScreen.addEffectSimple((short) 16, 2, player.posX + paramXO,
                player.posY - player.lift - player.bodyHeight / 2 + 5, facing, actor);
        }
        if (frame == 47) {
            paramXO = 20;
            if (facing == 0) {
                paramXO = -20;
            }
            GameScreen.addEffectSimple((short) 19, 0, target.posX, target.posY - target.lift - target.bodyHeight / 2, facing, actor);
            GameScreen.addEffectSimple((short) 16, 1, player.posX + paramXO,
                player.posY - player.lift - player.bodyHeight / 2 - 10 + 5, facing, actor);
        }
        // Frame 12 adds one effect at the player's mid-body with the extra argument 300, which no
        // other effect call in these routines passes.
        if (frame == 12) {
            GameScreen.addEffect((short) 30, 0, player.posX, player.posY - player.bodyHeight / 2, 300, facing, actor);
        }
        // At frame 22 the slash is placed from baseX rather than player.posX, and a projectile is
        // queued with the target's offset from baseX and baseY.
        if (frame == 22) {
            applyDelayedOffset(5, 5, 10, true);
            paramXO = 20;
            if (facing == 0) {
                paramXO = -20;
            }
            setTargetReaction(0, target);
            GameScreen.addEffectSimple((short) 19, 0, target.posX, target.posY - target.lift - target.bodyHeight / 2, facing, actor);
            GameScreen.addEffectSimple((short) 16, 1, baseX + paramXO,
                player.posY - player.lift - player.bodyHeight / 2 - 10 + 5, facing, actor);
            Projectile paramY = setupProjectile(target.posX - baseX, target.posY - baseY, new Projectile());
            effectList.addElement(paramY);
        }
    }


    /**
     * Double shot: the same bounce and pin moves as the spin, moved to frames 1 to 6, with hits at
     * frames 8 and 12 and one projectile launched at frame 1.
     */
    private void updateDoubleShot() {
        if (frame >= duration || checkTargetsGone(3)) {
            if (!checkTargetsGone(1)) {
                player.velX = 0;
                player.lift = 0;
            }
            finishLevel();
            return;
        }
        for (int effectIdx = 0; effectIdx < effectList.size(); effectIdx++) {
            Projectile spawnSlot = (Projectile) effectList.elementAt(effectIdx);
            spawnSlot.tick();
            if (spawnSlot.age == spawnSlot.delay + 1) {
                spawnSlot.vx = 0;
                spawnSlot.vy = 0;
                // For kinds 183 and 215 the snapped projectile keeps rising at 4 px per tick
                // instead of standing still.
                if (kind == 183 || kind == 215) {
                    spawnSlot.vy = -4;
                }
                spawnSlot.x = target.posX;
                spawnSlot.y = target.posY;
            }
            // The rising kinds live for 7 ticks past their delay and the others for 5, each then
            // dropped with the same index step-back.
            if (kind == 183 || kind == 215) {
                if (spawnSlot.age > spawnSlot.delay + 7) {
                    effectList.removeElement(spawnSlot);
                    effectIdx--;
                }
            } else if (spawnSlot.age > spawnSlot.delay + 5) {
                effectList.removeElement(spawnSlot);
                effectIdx--;
            }
        }
        // After frame 14 only the projectile loop above keeps running until the end check fires.
        if (frame > 14) {
            return;
        }
        if (frame == 1) {
            bounceSpeed = 12;
        }
        if (frame >= 1 && frame <= 6) {
            target.lift += bounceSpeed;
            bounceSpeed -= 2;
        }
        if (frame > 6) {
            bounceSpeed = 0;
            setTargetReaction(-1, target);
            player.posY = target.posY;
            player.velX = 0;
            player.lift = 40;
            target.lift = 45;
        } else if (frame == 4) {
            setTargetReaction(-1, target);
            int spawnX = target.posX - 10;
            if (facing == 0) {
                spawnX = target.posX + 10;
            }
            int moveX = spawnX - player.posX;
            player.velX = moveX / 4;
        } else if (frame >= 2) {
            setTargetReaction(-1, target);
        }
        // Frames 8 and 12 trigger a hit, using reaction 1 where the spin uses 0, and spawn a
        // target effect plus effect 108 subtype 2 ahead of the player.
        if (frame == 8 || frame == 12) {
            applyDelayedOffset(5, 5, 10, true);
            setTargetReaction(1, target);
            int paramXO = 20;
            if (facing == 0) {
                paramXO = -20;
            }
            // Effect 16 normally gets subtype 1, while kind 183 gets -1.
            int subtype = 1;
            if (kind == 183) {
                subtype = -1;
            }
            GameScreen.addEffectSimple((short) 10, 0, target.posX, target.posY - target.lift - target.bodyHeight / 2, facing, actor);
            GameScreen.addEffectSimple((short) 108, 2, player.posX + paramXO,
                player.posY - player.lift - player.bodyHeight / 2 - 10 + 5, facing, actor);
            // Kind 215 uses effect 135 in place of effect 16; its offset -5 + 5 cancels out, so it
            // sits exactly at lifted mid-body height.
            if (kind == 215) {
                GameScreen.addEffectSimple((short) 135, 0, player.posX + paramXO,
                    player.posY - player.lift - player.bodyHeight / 2 - 5 + 5, facing, actor);
            } else {
                GameScreen.addEffectSimple((short) 16, subtype, player.posX + paramXO,
                    player.posY - player.lift - player.bodyHeight / 2 - 10 + 5, facing, actor);
            }
        }
        // The frame-1 projectile is added after this frame's tick loop, so its first tick comes on
        // frame 2.
        if (frame == 1) {
            Projectile paramY = setupProjectile(target.posX - baseX, target.posY - baseY, new Projectile());
            effectList.addElement(paramY);
        }
    }


    /**
     * Tracking shot: the player is hidden from frame 1, and a projectile placed on the target
     * rises after its delay, while the bounce, pin and frame 8 and 12 hits follow the double shot.
     */
    private void updateTrackingShot() {
        if (frame >= duration || checkTargetsGone(3)) {
            if (!checkTargetsGone(1)) {
                player.velX = 0;
                player.lift = 0;
                // Hiding starts at frame 1, so the end branch is where the player is shown again,
                // unless checkTargetsGone(1) is true.
                player.hidden = false;
            }
            finishLevel();
            return;
        }

        int paramXO = 0;

        // Phase 1: Update spawned projectiles
        for (int effectIdx = 0; effectIdx < effectList.size(); effectIdx++) {
            Projectile spawnSlot = (Projectile) effectList.elementAt(effectIdx);
            spawnSlot.tick();
            // No snap is needed here, because the projectile was already placed on the target at
            // launch; it only switches to rising at 4 px per tick.
            if (spawnSlot.age == spawnSlot.delay + 1) {
                spawnSlot.vx = 0;
                spawnSlot.vy = -4;
            }
            if (spawnSlot.age > spawnSlot.delay + 7) {
                effectList.removeElement(spawnSlot);
                effectIdx--;
            }
        }

        if (frame > 14) {
            return;
        }

        // Phase 2: Jump bounce + approach
        if (frame == 1) {
            bounceSpeed = 12;
        }
        if (frame >= 1 && frame <= 6) {
            target.lift += bounceSpeed;
            bounceSpeed -= 2;
        }

        if (frame > 6) {
            bounceSpeed = 0;
            setTargetReaction(-1, target);
            player.posY = target.posY;
            player.velX = 0;
            player.lift = 40;
            target.lift = 45;
        } else if (frame == 4) {
            setTargetReaction(-1, target);
            int spawnX = target.posX - 10;
            if (facing == 0) {
                spawnX = target.posX + 10;
            }
            int moveX = spawnX - player.posX;
            player.velX = moveX / 4;
        } else if (frame >= 2) {
            setTargetReaction(-1, target);
        }

        // Phase 3: Active hitbox at frames 8/12
        if (frame == 8 || frame == 12) {
            applyDelayedOffset(5, 5, 10, true);
            setTargetReaction(1, target);
            paramXO = 20;
            if (facing == 0) {
                paramXO = -20;
            }
            int subtype = 0;
            GameScreen.addEffectSimple((short) 10, 0, target.posX, target.posY - target.lift - target.bodyHeight / 2, facing, actor);
            GameScreen.addEffectSimple((short) 108, 2, player.posX + paramXO,
                player.posY - player.lift - player.bodyHeight / 2 - 10 + 5, facing, actor);
        }

        // Phase 4: Projectile launch
        if (frame == 1) {
            player.hidden = true;
            // The projectile is set up with no x offset and is then forced onto the target's
            // position, so it starts under the target instead of travelling from baseX.
            Projectile paramY = setupProjectile(0, target.posY - baseY, new Projectile());
            paramY.x = target.posX;
            paramY.y = target.posY;
            effectList.addElement(paramY);
            // The frame-1 effect sits 5 px to the side, mirrored by facing, and 22 px below the
            // player's posY.
            int fxOff = facing == 0 ? 5 : -5;
            GameScreen.addEffectSimple((short) 170, 0, player.posX + fxOff, player.posY + 22, facing, actor);
        }
    }


    /**
     * Rain attack: three markers appear at frames 5, 10 and 15, and from frame 18 every third
     * frame sends effect 13 volleys from the player and from each marker.
     */
    private void updateRainAttack() {
        // Because && binds before ||, this ends either when duration is reached with effectList
        // empty or at once when checkTargetsGone(1) is true.
        if (frame >= duration && effectList.size() == 0 || checkTargetsGone(1)) {
            finishLevel();
            return;
        }

        // Spawn particle markers at staggered frames (5, 10, 15)
        if (frame == 5) {
            int particleOffX = 30;
            // This routine mirrors offsets on facing == 2, while the shot routines test facing ==
            // 0, so the two choices sit on opposite defaults.
            if (facing == 2) {
                particleOffX = -30;
            }
            Particle particleEntry = new Particle(player.posX + particleOffX, player.posY);
            particles.addElement(particleEntry);
        }
        if (frame == 10) {
            int particleOffX = -10;
            if (facing == 2) {
                particleOffX = 10;
            }
            // The frame 10 and 15 markers sit 35 px above and below the player's row, 10 px behind
            // the side that the first marker takes.
            Particle particleEntry = new Particle(player.posX + particleOffX, player.posY - 35);
            particles.addElement(particleEntry);
        }
        if (frame == 15) {
            int particleOffX = -10;
            if (facing == 2) {
                particleOffX = 10;
            }
            Particle particleEntry = new Particle(player.posX + particleOffX, player.posY + 35);
            particles.addElement(particleEntry);
        }

        // Frames 18+: every third frame fire effect 13 at the next listed target,
        // or at random spots once the list is used up
        if (frame >= 18) {
            // Volleys fall on frames 18, 21, 24 and so on, and each consumes at most one spawnList
            // entry.
            if (frame % 3 == 0) {
                if (spawnIndex >= spawnList.size()) {
                    // List exhausted: fire at random offsets ahead
                    int minionOffX = 12;
                    if (facing == 0) {
                        minionOffX = -12;
                    }
                    // Random volleys use effect subtype 0, listed volleys use 2, and kind 182 uses
                    // 3 for both.
                    int minionKind = 0;
                    if (kind == 182) {
                        minionKind = 3;
                    }
                    // Each shot in a random volley fires only when MathUtil.randomInt(3) returns
                    // 0, checked separately for the player and for each marker.
                    if (MathUtil.randomInt(3) == 0) {
                        // The aim point is step * 120 along x from the muzzle, plus random jitter
                        // from MathUtil.randomOffset.
                        int targetX = player.posX + minionOffX + step * 120 + MathUtil.randomOffset(20);
                        // The muzzle height is posY - lift - 2 * (bodyHeight / 3) + 10; for
                        // example, bodyHeight 45 gives 15 << 1 = 30, so the muzzle is posY - lift
                        // - 20. The aim point then drops a further half body height plus up to 80
                        // px of jitter.
                        int targetY = player.posY - player.lift - (player.bodyHeight / 3 << 1) + 10
                            - player.bodyHeight / 2 + MathUtil.randomOffset(80);
                        GameScreen.addEffectFull((short) 13, (byte) minionKind, player.posX + minionOffX,
                            player.posY - player.lift - (player.bodyHeight / 3 << 1) + 10, targetX, targetY, facing, actor);
                    }
                    // Also fire from each particle
                    for (int particleIdx = 0; particleIdx < particles.size(); particleIdx++) {
                        Particle particleEntry = (Particle) particles.elementAt(particleIdx);
                        if (MathUtil.randomInt(3) == 0) {
                            int subOff = -20;
                            if (facing == 2) {
                                subOff = 20;
                            }
                            int targetX = particleEntry.x + minionOffX + subOff + step * 120 + MathUtil.randomOffset(20);
                            int targetY = particleEntry.y - player.bodyHeight / 2 + MathUtil.randomOffset(80);
                            GameScreen.addEffectFull((short) 13, (byte) minionKind, particleEntry.x + minionOffX + subOff,
                                particleEntry.y - player.bodyHeight / 2, targetX, targetY, facing, actor);
                        }
                    }
                } else {
                    // Fire at the next target from the spawn list
                    SpawnEntry spawnFxEntry = (SpawnEntry) spawnList.elementAt(spawnIndex);
                    spawnIndex++;
                    Player3 spawnMonster;
                    // A null entry or a failed lookup skips this volley, but spawnIndex has
                    // already moved past the entry.
                    if (spawnFxEntry == null) {
                        spawnMonster = null;
                    } else {
                        spawnMonster = Player3.lookup((int) spawnFxEntry.kind, spawnFxEntry.variant);
                    }
                    if (spawnMonster != null) {
                        // The volley faces direction 2 when the target lies to the player's right
                        // and direction 0 otherwise, independent of facing.
                        int flipDir = 0;
                        if (player.posX < spawnMonster.posX) {
                            flipDir = 2;
                        }
                        int minionOffX = 12;
                        if (facing == 0) {
                            minionOffX = -12;
                        }
                        int minionKind = 2;
                        if (kind == 182) {
                            minionKind = 3;
                        }
                        // Fire from the player toward the target
                        GameScreen.addEffectFull((short) 13, minionKind, player.posX + minionOffX,
                            player.posY - player.lift - (player.bodyHeight / 3 << 1) + 10, spawnMonster.screenX,
                            spawnMonster.side, (byte) flipDir, actor);
                        // Also fire from each particle
                        for (int particleIdx = 0; particleIdx < particles.size(); particleIdx++) {
                            Particle particleEntry = (Particle) particles.elementAt(particleIdx);
                            int subOff = -20;
                            if (facing == 2) {
                                subOff = 20;
                            }
                            GameScreen.addEffectFull((short) 13, minionKind, particleEntry.x + minionOffX + subOff,
                                particleEntry.y - player.bodyHeight / 2, spawnMonster.screenX, spawnMonster.side, (byte) flipDir, actor);
                        }
                    }
                }
            }
            // From frame 18 this runs every frame, not only on volley frames.
            applyDelayedOffset(15, 5, 10, true);
        }

        // Advance particle ages
        for (int particleIdx = 0; particleIdx < particles.size(); particleIdx++) {
            Particle particleEntry = (Particle) particles.elementAt(particleIdx);
            particleEntry.age++;
        }
        // Age out effects after 3 frames
        for (int effectIdx = 0; effectIdx < effectList.size(); effectIdx++) {
            Particle effectEntry = (Particle) effectList.elementAt(effectIdx);
            effectEntry.age++;
            if (effectEntry.age >= 3) {
                effectList.removeElement(effectEntry);
                effectIdx--;
            }
        }
    }


    /**
     * Burst attack: the player rises, hovers at lift 60 and then comes down, while markers and
     * effect 13 volleys follow the rain pattern with subtype 4 throughout.
     */
    private void updateBurstAttack() {
        if (frame >= duration && effectList.size() == 0 || checkTargetsGone(1)) {
            finishLevel();
            return;
        }

        // Phase 1 (frames 0-3): Rise upward
        if (frame < 4) {
            // Lift gains 20, 17, 14 and 11 over frames 0 to 3, 62 in total, and the player drifts
            // by step * 7 against the sign of step.
            player.velX = -(step * 7);
            player.lift += 20 - frame * 3;
        }
        // Phase 2 (frames 4 to duration-4): Hover at peak height
        else if (frame < duration - 3) {
            // The hover snaps lift to 60, removing the 2 px overshoot from the rise.
            player.lift = 60;
            player.velX = 0;
        }
        // Phase 3 (last 3 frames): Descend
        else {
            // The last three frames cut lift to a third until it is 10 or less, then to 0. For
            // example, 60 becomes 20, then 6, then 0, and it stays at 0 while the routine waits
            // for effectList to empty.
            if (player.lift <= 10) {
                player.lift = 0;
            }
            if (player.lift != 0) {
                player.lift /= 3;
            }
        }

        // Spawn particle markers at staggered frames (5, 10, 15)
        if (frame == 5) {
            int particleOffX = 40;
            if (facing == 2) {
                particleOffX = -40;
            }
            // Unlike the rain markers, these are raised by the player's current lift, so they
            // float at hover height.
            Particle particleEntry = new Particle(player.posX + particleOffX, player.posY - player.lift);
            particles.addElement(particleEntry);
        }
        if (frame == 10) {
            int particleOffX = 15;
            if (facing == 2) {
                particleOffX = -15;
            }
            Particle particleEntry = new Particle(player.posX + particleOffX, player.posY - player.lift - 45);
            particles.addElement(particleEntry);
        }
        if (frame == 15) {
            int particleOffX = 15;
            if (facing == 2) {
                particleOffX = -15;
            }
            Particle particleEntry = new Particle(player.posX + particleOffX, player.posY - player.lift + 45);
            particles.addElement(particleEntry);
        }

        // Frames 18+: every third frame fire effect 13 at the next listed target,
        // or at random spots once the list is used up
        if (frame >= 18) {
            if (frame % 3 == 0) {
                // Listed targets are served first, the reverse of the rain routine's branch order,
                // but the outcome is the same.
                if (spawnIndex < spawnList.size()) {
                    // Fire at the next target from the spawn list
                    SpawnEntry spawnFxEntry = (SpawnEntry) spawnList.elementAt(spawnIndex);
                    spawnIndex++;
                    Player3 spawnMonster;
                    if (spawnFxEntry == null) {
                        spawnMonster = null;
                    } else {
                        spawnMonster = Player3.lookup((int) spawnFxEntry.kind, spawnFxEntry.variant);
                    }
                    if (spawnMonster != null) {
                        int flipDir = 0;
                        if (player.posX < spawnMonster.posX) {
                            flipDir = 2;
                        }
                        int minionOffX = 12;
                        if (facing == 0) {
                            minionOffX = -12;
                        }
                        int minionKind = 0;
                        // Fire from the player toward the target
                        GameScreen.addEffectFull((short) 13, 4, player.posX + minionOffX,
                            player.posY - player.lift - (player.bodyHeight / 3 << 1) + 10, spawnMonster.screenX,
                            spawnMonster.side, (byte) flipDir, actor);
                        // Also fire from each particle position
                        for (int particleIdx = 0; particleIdx < particles.size(); particleIdx++) {
                            Particle particleEntry = (Particle) particles.elementAt(particleIdx);
                            int subOff = -20;
                            if (facing == 2) {
                                subOff = 20;
                            }
                            GameScreen.addEffectFull((short) 13, 4, particleEntry.x + minionOffX + subOff,
                                particleEntry.y - player.bodyHeight / 2, spawnMonster.screenX, spawnMonster.side, (byte) flipDir, actor);
                        }
                    }
                } else if (!Game.frozen) {
                    // List exhausted: fire at random offsets ahead
                    int minionOffX = 12;
                    if (facing == 0) {
                        minionOffX = -12;
                    }
                    int minionKind = 0;
                    if (MathUtil.randomInt(3) == 0) {
                        int targetX = player.posX + minionOffX + step * 120 + MathUtil.randomOffset(20);
                        int targetY = player.posY - player.lift - (player.bodyHeight / 3 << 1) + 10
                            - player.bodyHeight / 2 + MathUtil.randomOffset(80);
                        GameScreen.addEffectFull((short) 13, 4, player.posX + minionOffX,
                            player.posY - player.lift - (player.bodyHeight / 3 << 1) + 10, targetX, targetY, facing, actor);
                    }
                    // Also fire from each particle (random chance)
                    for (int particleIdx = 0; particleIdx < particles.size(); particleIdx++) {
                        Particle particleEntry = (Particle) particles.elementAt(particleIdx);
                        if (MathUtil.randomInt(3) == 0) {
                            int subOff = -20;
                            if (facing == 2) {
                                subOff = 20;
                            }
                            int targetX = particleEntry.x + minionOffX + subOff + step * 120 + MathUtil.randomOffset(20);
                            int targetY = particleEntry.y - player.bodyHeight / 2 + MathUtil.randomOffset(80);
                            GameScreen.addEffectFull((short) 13, 4, particleEntry.x + minionOffX + subOff,
                                particleEntry.y - player.bodyHeight / 2, targetX, targetY, facing, actor);
                        }
                    }
                }
            }
            // As in the rain attack, this fires on every frame from 18 on.
            applyDelayedOffset(15, 5, 10, true);
        }

        // Advance particle ages
        for (int particleIdx = 0; particleIdx < particles.size(); particleIdx++) {
            Particle particleEntry = (Particle) particles.elementAt(particleIdx);
            particleEntry.age++;
        }
        // Age out effects after 3 frames
        for (int effectIdx = 0; effectIdx < effectList.size(); effectIdx++) {
            Particle effectEntry = (Particle) effectList.elementAt(effectIdx);
            effectEntry.age++;
            if (effectEntry.age >= 3) {
                effectList.removeElement(effectEntry);
                effectIdx--;
            }
        }
    }


    /**
     * Dash attack: a hit at frame 12, then the player is hidden and moved 220 px ahead at frame
     * 16, dashes back over frames 21 to 26 leaving a trail, and lands a second hit at frame 29.
     */
    private void updateDashAttack() {
        // On finishing, the local player's screen is also paused.
        if (frame >= duration || checkTargetsGone(1)) {
            finishLevel();
            if (player == GameScreen.localPlayer) {
                GameScreen.setPaused(true);
            }
            return;
        }

        // Hide player during frames 12-20
        if (frame >= 12 && frame <= 20) {
            // While hidden, World.pathStarted is cleared for the local player, and it is set again
            // at frame 27.
            player.hidden = true;
            if (player == GameScreen.localPlayer) {
                World.pathStarted = false;
            }
        } else {
            player.hidden = false;
        }

        // Frame 16: shift the player 220 px ahead and turn around
        if (frame == 16) {
            int teleportOffset = 220;
            if (facing == 0) {
                teleportOffset = -220;
            }
            player.posX += teleportOffset;
            // baseX follows the shift, so later effect code that reads baseX uses the new spot.
            baseX = player.posX;
            facing = (byte) (facing == 0 ? 2 : 0);
            player.animState = facing;
        }

        // Frame 12: hit the target before the shift
        if (frame == 12) {
            // The frame-12 hit happens before the frame-16 shift, so its effect uses the original
            // position and facing.
            ActorBase.applyToTarget(-10, target);
            int effectOffX = 20;
            if (facing == 0) {
                effectOffX = -20;
            }
            GameScreen.addEffectSimple((short) 0, 0, player.posX + effectOffX, player.posY - player.bodyHeight / 2 + 2, facing, actor);
        }

        // Frame 29: second hit on the target
        if (frame == 29) {
            applyDelayedOffset(5, 5, 10, true);
            setTargetReaction(2, target);
            int effectOffX = 20;
            if (facing == 0) {
                effectOffX = -20;
            }
            // Only the target-side effect depends on checkTargetsGone(2); the player-side effect
            // always spawns.
            boolean targetGone = checkTargetsGone(2);
            if (!targetGone) {
                GameScreen.addEffectSimple((short) 8, 0, target.posX, target.posY - target.bodyHeight / 2, facing, actor);
            }
            GameScreen.addEffectSimple((short) 0, 0, player.posX + effectOffX, player.posY - player.bodyHeight / 2 + 2, facing, actor);
        }

        // Frames 21-26: dash in the facing direction
        if (frame > 20) {
            if (frame < 27) {
                if (facing == 0) {
                    // Unary minus applies before the shift, so velX is four times moveSpeed2
                    // toward facing; for example, moveSpeed2 3 gives -12 when facing is 0.
                    player.velX = -player.moveSpeed2 << 2;
                } else {
                    player.velX = player.moveSpeed2 << 2;
                }
                // Spawn dash trail effects every other frame (or always for kind 35)
                if (frame % 2 == 0 || kind == 35) {
                    // Each trail point sits half a step behind the player, for example 6 px when
                    // velX is 12.
                    Particle dashEntry = new Particle(player.posX - player.velX / 2, player.posY);
                    effectList.addElement(dashEntry);
                }
            } else {
                // Frames 27+: Stop player movement
                if (player == GameScreen.localPlayer) {
                    World.pathStarted = true;
                }
                player.velX = 0;
            }

            // Age out dash trail effects
            for (int effectIdx = 0; effectIdx < effectList.size(); effectIdx++) {
                Particle effectEntry = (Particle) effectList.elementAt(effectIdx);
                effectEntry.age++;
                int agedFrame = effectEntry.age / 2;
                if (agedFrame >= 3) {
                    effectList.removeElement(effectEntry);
                    effectIdx--;
                }
            }
        }
    }


    /**
     * Jump attack: the dash pattern moved earlier, with a hit at frame 3, hiding over frames 4 to
     * 11, the shift at frame 7, a dash over frames 12 to 17 and a second hit at frame 20.
     */
    private void updateJumpAttack() {
        // Kind 213 cannot finish after duration until its drop list in particles is empty; every
        // other kind finishes at duration, and any kind finishes once checkTargetsGone(1) is true.
        if (frame >= duration && (kind != 213 || particles.size() == 0) || checkTargetsGone(1)) {
            finishLevel();
            if (player == GameScreen.localPlayer) {
                GameScreen.setPaused(true);
            }
            return;
        }

        // Hide player during frames 4-11
        if (frame >= 4 && frame <= 11) {
            player.hidden = true;
            if (player == GameScreen.localPlayer) {
                World.pathStarted = false;
            }
        } else {
            player.hidden = false;
        }

        // Frame 7: shift the player 220 px ahead and turn around
        if (frame == 7) {
            int teleportOffset = 220;
            if (facing == 0) {
                teleportOffset = -220;
            }
            player.posX += teleportOffset;
            baseX = player.posX;
            facing = (byte) (facing == 0 ? 2 : 0);
            player.animState = facing;
        }

        // Frame 3: hit the target
        if (frame == 3) {
            ActorBase.applyToTarget(-10, target);
            int effectOffX = 20;
            if (facing == 0) {
                effectOffX = -20;
            }
            GameScreen.addEffectSimple((short) 0, 0, player.posX + effectOffX, player.posY - player.bodyHeight / 2 + 2, facing, actor);
        }

        // Frame 20: second hit with extra effects
        if (frame == 20) {
            applyDelayedOffset(5, 5, 10, true);
            setTargetReaction(2, target);
            int effectOffX = 20;
            if (facing == 0) {
                effectOffX = -20;
            }

            // Effects on the target
            boolean targetGone = checkTargetsGone(2);
            if (!targetGone) {
                GameScreen.addEffectSimple((short) 8, 0, target.posX, target.posY - target.bodyHeight / 2, facing, actor);
                GameScreen.addEffectSimple((short) 108, 5, target.posX, target.posY - target.bodyHeight / 2, facing, actor);
            }

            // Effects at the player
            boolean playerGone = checkTargetsGone(1);
            if (!playerGone) {
                GameScreen.addEffectSimple((short) 0, 0, player.posX + effectOffX, player.posY - player.bodyHeight / 2 + 2, facing, actor);
                if (kind == 181 || kind == 213) {
                    int secondEffectOffX = 10;
                    if (facing == 0) {
                        secondEffectOffX = -10;
                    }
                    // Effect 119 gets subtype 3 for kind 213 and subtype 0 for kind 181.
                    int secondEffectKind = 0;
                    if (kind == 213) {
                        secondEffectKind = 3;
                    }
                    GameScreen.addEffectSimple((short) 119, secondEffectKind, player.posX + secondEffectOffX,
                        player.posY - player.bodyHeight / 2 + 2, facing, actor);
                }
            }
        }

        // Frames 12-17: dash, leave a trail and spawn effects
        if (frame > 11) {
            if (frame < 18) {
                // Move in the facing direction
                if (facing == 0) {
                    player.velX = -player.moveSpeed2 << 2;
                } else {
                    player.velX = player.moveSpeed2 << 2;
                }

                // Spawn trail entries every other frame (or always for kind 35)
                if (frame % 2 == 0 || kind == 35) {
                    Particle rainEntry = new Particle(player.posX - player.velX / 2, player.posY);
                    effectList.addElement(rainEntry);
                }

                // Effect 109 at the player's feet
                boolean playerGone = checkTargetsGone(1);
                if (!playerGone) {
                    GameScreen.addEffectSimple((short) 109, 0, player.posX, player.posY + 5, facing, actor);
                }

                // Kind 213: also leave a particle each frame, its frame index clamped to levels.count - 1
                if (kind == 213) {
                    Particle dropItem = new Particle(player.posX, player.posY + 2);
                    // Drops over frames 12 to 17 get frame indexes 0, 0, 1, 1, 2 and 2; with
                    // levels.count 2, the 2s clamp to 1.
                    dropItem.frame = (frame - 12) / 2;
                    if (dropItem.frame >= levels.count) {
                        dropItem.frame = levels.count - 1;
                    }
                    particles.addElement(dropItem);
                }
            } else {
                // Frames 18+: Stop player movement
                if (player == GameScreen.localPlayer) {
                    World.pathStarted = true;
                }
                player.velX = 0;
            }

            // Age out trail effects
            for (int effectIdx = 0; effectIdx < effectList.size(); effectIdx++) {
                Particle effectEntry = (Particle) effectList.elementAt(effectIdx);
                effectEntry.age++;
                int agedFrame = effectEntry.age / 2;
                if (agedFrame >= 3) {
                    effectList.removeElement(effectEntry);
                    effectIdx--;
                }
            }

            // Kind 213: remove particles after 5 ticks
            if (kind == 213) {
                // Drops age only while frame is past 11, which covers the frames after duration,
                // and leave at age 5, which lets the finish check above pass.
                for (int dropIdx = 0; dropIdx < particles.size(); dropIdx++) {
                    Particle dropEntry = (Particle) particles.elementAt(dropIdx);
                    dropEntry.age++;
                    if (dropEntry.age >= 5) {
                        particles.removeElementAt(dropIdx);
                        dropIdx--;
                    }
                }
            }
        }
    }


    /**
     * Ground slam: the player slides forward for two frames and back for three, with an impact
     * effect at frame == duration.
     */
    private void updateGroundSlam() {
        // Horizontal movement unless checkTargetsGone(1)
        boolean playerGone = checkTargetsGone(1);
        if (!playerGone) {
            if (frame < 2) {
                player.velX = slideSpeed;
            } else if (frame < 5) {
                player.velX = -slideSpeed;
            } else {
                player.velX = 0;
            }
        }

        // Final frame: Slam impact effect
        if (frame == duration) {
            if (!checkTargetsGone(1)) {
                player.velX = 0;
            }
            // Kind 144 uses effect 11 with tight jitter and triggers reaction 0; other kinds use
            // effect 1 with 15 px jitter and no reaction.
            if (kind == 144) {
                GameScreen.addEffectSimple((short) 11, 0, hitX + MathUtil.randomOffset(5), hitY + MathUtil.randomOffset(10), facing, actor);
                setTargetReaction(0, target);
            } else {
                GameScreen.addEffectSimple((short) 1, 0, hitX + MathUtil.randomOffset(15), hitY + MathUtil.randomOffset(15), facing, actor);
            }

            // Slams lasting 4 frames or more finish on the impact frame.
            if (duration >= 4) {
                playerGone = checkTargetsGone(1);
                if (!playerGone) {
                    player.velX = 0;
                }
                finishLevel();
            }
        }

        // Short slams (duration < 4): finish at frame 4
        if (duration < 4 && frame == 4) {
            playerGone = checkTargetsGone(1);
            if (!playerGone) {
                player.velX = 0;
            }
            finishLevel();
        }
    }


    /**
     * Swoop: the player moves forward on frames 0 and 1 and backward afterwards, then impacts and
     * finishes on the first frame at or past duration.
     */
    private void updateSwoop() {
        // Movement phase: frames 0-1 slide forward, frame 2+ slide backward
        boolean playerGone = checkTargetsGone(1);
        if (!playerGone) {
            if (frame < 2) {
                player.velX = moveSpeed;
            } else {
                player.velX = -moveSpeed;
            }
        }

        // Final frame: impact effect
        if (frame >= duration) {
            if (!checkTargetsGone(1)) {
                player.velX = 0;
            }
            // Kind 149 uses effect 8 and kind 143 uses effect 11, both with reaction 0; other
            // kinds get effect 1 with wider jitter and no reaction.
            if (kind == 149) {
                GameScreen.addEffectSimple((short) 8, 0, hitX + MathUtil.randomOffset(5), hitY + MathUtil.randomOffset(10), facing, actor);
                setTargetReaction(0, target);
            } else if (kind == 143) {
                GameScreen.addEffectSimple((short) 11, 0, hitX + MathUtil.randomOffset(5), hitY + MathUtil.randomOffset(10), facing, actor);
                setTargetReaction(0, target);
            } else {
                GameScreen.addEffectSimple((short) 1, 0, hitX + MathUtil.randomOffset(15), hitY + MathUtil.randomOffset(15), facing, actor);
            }
            finishLevel();
        }
    }

}
