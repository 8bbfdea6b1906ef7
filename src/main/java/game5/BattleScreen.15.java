/*
 * Drives frame-by-frame attack animations: each play routine reads the inherited frame counter
 * and, on exact frame numbers, moves Player and target, sets poses, and spawns effects through
 * GameScreen. When its end condition holds, it calls finishLevel. The routines share target, the
 * particles list and bounceSpeed, and the dash routines also overwrite the inherited spawnX/spawnY
 * and baseX/baseY. Most steps test frame for equality, so each routine must be called once per
 * frame with frame stepping forward, or those steps are skipped or repeated.
 */
package game5;

public final class BattleScreen extends ActorBase {

    /**
     * The actor every sequence strikes. Its posX, posY, altitude and bodyHeight anchor the hit
     * effects, and the dash routines drive its altitude directly.
     */
    private basicPlayer target;
    /**
     * Holds Particle objects for two uses. The rising-particle sequences age them with update and
     * drop them at their lifetime. The charge attack ages its dust by hand and drops it at age 5.
     * Several sequences wait for this list to empty before finishing.
     */
    private ObjectList     particles;

    private int hitCount;

    /**
     * Lift added to target.altitude each frame from 17 to 19, halved after each use. It starts at
     * 8, so the target rises 8, 4 and 2 (14 in total) and bounceSpeed ends at 1 before frame 20
     * pins the altitude.
     */
    private int bounceSpeed;

    /** Two strikes on the target: a light hit during the first frames and a heavier one at frame 32. */
    private void playIntro() {
        // Fires on frames below 20 that are multiples of 5, for example 0, 5, 10 and 15. The
        // offset is mirrored by direction: 28 when direction is not 0, -28 when it is 0.
        if (frame < 20 && frame % 5 == 0) {
            int offset = 28;
            if (direction == 0) offset = -28;
            // Argument 2 guards the work done on target and argument 1 guards effects placed
            // relative to Player. State 3 is set only for kind 1 and never overwrites state 4.
            if (!checkTargetsGone(2)) {
                ActorBase.knockBack(-6, target);
                if (target.kind == 1 && target.state != 4) target.state = 3;
                GameScreen.createTimedEffect((short) 8, 0, target.posX, target.posY - Player.bodyHeight / 2, direction, Player2);
            }
            // The effect height is posY - altitude - (bodyHeight / 3) * 2 + 10, with integer
            // division first. For bodyHeight 60 that is 40, so the effect sits 30 above posY,
            // minus altitude.
            if (!checkTargetsGone(1))
                GameScreen.createTimedEffect((short) 25, 2, Player.posX + offset, Player.posY - Player.altitude - (Player.bodyHeight / 3 << 1) + 10, direction, Player2);
        }
        if (frame == 20) {
            int inOffset = -15;
            if (direction == 0) inOffset = 15;
            // The base effect's horizontal offset has the opposite sign to the hit offset (-15
            // when direction is not 0). Its fifth argument is 450 here against 150 in the other
            // sequences.
            GameScreen.addEffect((short) 30, 0, baseX + inOffset, baseY, 450, direction, Player2);
        }
        if (frame == 32) {
            // The heavier hit at frame 32 sets target pose 2 and adds effect 54 beside effect 25.
            // Unlike the light hits, it applies no knockBack.
            applyDelayedOffset(5, 5, 10, true);
            setPose(2, target);
            int hitOffset = 28;
            if (direction == 0) hitOffset = -28;
            if (!checkTargetsGone(2))
                GameScreen.createTimedEffect((short) 8, 0, target.posX, target.posY - Player.bodyHeight / 2, direction, Player2);
            if (!checkTargetsGone(1)) {
                GameScreen.createTimedEffect((short) 25, 2, Player.posX + hitOffset, Player.posY - Player.altitude - (Player.bodyHeight / 3 << 1) + 10, direction, Player2);
                GameScreen.createTimedEffect((short) 54, 0, Player.posX + hitOffset, Player.posY - Player.altitude - (Player.bodyHeight / 3 << 1) + 10, direction, Player2);
            }
        }
        // Uses >= rather than ==, so a call whose frame has already passed endFrame still ends the
        // sequence.
        if (frame >= endFrame) finishLevel();
    }

    /** Opening hit followed by a finishing hit whose timing and effects depend on the variant. */
    private void playSpecialHit() {
        // The opening hit happens once, at frame 4, and matches one light hit of playIntro.
        if (frame == 4) {
            int offset = 28;
            if (direction == 0) offset = -28;
            if (!checkTargetsGone(2)) {
                ActorBase.knockBack(-6, target);
                if (target.kind == 1 && target.state != 4) target.state = 3;
                GameScreen.createTimedEffect((short) 8, 0, target.posX, target.posY - Player.bodyHeight / 2, direction, Player2);
            }
            if (!checkTargetsGone(1))
                GameScreen.createTimedEffect((short) 25, 2, Player.posX + offset, Player.posY - Player.altitude - (Player.bodyHeight / 3 << 1) + 10, direction, Player2);
        }
        if (frame == 5) {
            int offset = -15;
            if (direction == 0) offset = 15;
            GameScreen.addEffect((short) 30, 0, baseX + offset, baseY, 150, direction, Player2);
        }
        // Only variants 83, 180 and 212 add a finishing strike. Any other variant gets just the
        // opening hit and the frame-5 base effect, then ends at endFrame.
        switch (variant) {
            case 83: {
                if (frame == 15) {
                    applyDelayedOffset(5, 5, 10, true);
                    setPose(2, target);
                    int offset = 28;
                    if (direction == 0) offset = -28;
                    if (!checkTargetsGone(2)) {
                        GameScreen.createTimedEffect((short) 8, 0, target.posX, target.posY - Player.bodyHeight / 2, direction, Player2);
                        GameScreen.createTimedEffect((short) 108, 0, target.posX, target.posY - Player.bodyHeight / 2, direction, Player2);
                    }
                    if (!checkTargetsGone(1)) {
                        GameScreen.createTimedEffect((short) 25, 2, Player.posX + offset, Player.posY - Player.altitude - (Player.bodyHeight / 3 << 1) + 10, direction, Player2);
                        GameScreen.createTimedEffect((short) 54, 0, Player.posX + offset, Player.posY - Player.altitude - (Player.bodyHeight / 3 << 1) + 10, direction, Player2);
                    }
                }
                break;
            }
            case 180: {
                // Two finishing strikes, at frames 13 and 17. Effect 54 takes parameter 7 on the
                // first and 6 on the second.
                if (frame == 13 || frame == 17) {
                    applyDelayedOffset(5, 5, 10, true);
                    setPose(2, target);

                    int offset = 28;
                    if (direction == 0) offset = -28;
                    if (!checkTargetsGone(2)) {
                        GameScreen.createTimedEffect((short) 8, 0, target.posX, target.posY - Player.bodyHeight / 2, direction, Player2);
                        GameScreen.createTimedEffect((short) 108, 0, target.posX, target.posY - Player.bodyHeight / 2, direction, Player2);
                    }
                    if (!checkTargetsGone(1)) {
                        GameScreen.createTimedEffect((short) 25, 2, Player.posX + offset, Player.posY - Player.altitude - (Player.bodyHeight / 3 << 1) + 10, direction, Player2);
                        GameScreen.createTimedEffect((short) 54, (frame == 13)
                                ? 7 : 6, Player.posX + offset, Player.posY - Player.altitude - (Player.bodyHeight / 3 << 1) + 10, direction, Player2);
                    }
                }
                break;
            }
            case 212: {
                // Updates each particle, then removes it once its age reaches its lifetime. The
                // --i revisits the same index, because removeElement shifts later elements down
                // and the next particle would otherwise be skipped.
                for (int i = 0; i < particles.size(); ++i) {
                    Particle eff;
                    (eff = (Particle) particles.elementAt(i)).update();
                    if (eff.age >= eff.lifetime) {
                        particles.removeElement(eff);
                        --i;
                    }
                }
                // Spawns one particle on every third frame before endFrame, and none while
                // Game.frozen holds. It starts at baseY + 15 plus a random amount, with a negative
                // y velocity.
                if (frame < endFrame && frame % 3 == 0 && !Game.frozen) {
                    Particle newPaticle = new Particle();
                    newPaticle.posX = baseX + MathUtil.random(15);
                    newPaticle.posY = baseY + 15 + MathUtil.random(5);
                    newPaticle.velX = MathUtil.random(2);
                    newPaticle.velY = -MathUtil.randomBetween(1, 4);
                    newPaticle.lifetime = MathUtil.randomBetween(10, 14);
                    particles.addElement(newPaticle);
                }
                // Same strikes as variant 180, except that effect 54 takes parameter 9 on the
                // frame-17 strike.
                if (frame == 13 || frame == 17) {
                    applyDelayedOffset(5, 5, 10, true);
                    setPose(2, target);

                    int offset = 28;
                    if (direction == 0) offset = -28;
                    if (!checkTargetsGone(2)) {
                        GameScreen.createTimedEffect((short) 8, 0, target.posX, target.posY - Player.bodyHeight / 2, direction, Player2);
                        GameScreen.createTimedEffect((short) 108, 0, target.posX, target.posY - Player.bodyHeight / 2, direction, Player2);
                    }
                    if (!checkTargetsGone(1)) {
                        GameScreen.createTimedEffect((short) 25, 2, Player.posX + offset, Player.posY - Player.altitude - (Player.bodyHeight / 3 << 1) + 10, direction, Player2);
                        GameScreen.createTimedEffect((short) 54, (frame == 13)
                                ? 7 : 9, Player.posX + offset, Player.posY - Player.altitude - (Player.bodyHeight / 3 << 1) + 10, direction, Player2);
                    }
                }
                break;
            }
        }
        // Only variant 212 waits for particles. Spawning stops at endFrame, so finishing waits
        // until every remaining particle has reached its lifetime.
        if (frame >= endFrame && (variant != 212 || particles.size() == 0)) finishLevel();
    }

    /** Hit sequence with rising particles; ends once the last frame is reached and all particles are gone. */
    private void playEffectSequence() {
        // This check runs before the frame's own work, so in the call that finishes, the particle
        // update, spawn test and strike checks below still run.
        if (frame >= endFrame && particles.size() == 0) finishLevel();
        if (frame == 4) {
            int recoilX = 28;
            if (direction == 0) recoilX = -28;
            if (!checkTargetsGone(2)) {
                ActorBase.knockBack(-6, target);
                if (target.kind == 1 && target.state != 4) target.state = 3;
                GameScreen.createTimedEffect((short) 8, 0, target.posX, target.posY - Player.bodyHeight / 2, direction, Player2);
            }
            if (!checkTargetsGone(1))
                GameScreen.createTimedEffect((short) 25, 2, Player.posX + recoilX, Player.posY - Player.altitude - (Player.bodyHeight / 3 << 1) + 10, direction, Player2);
        }
        if (frame == 5) {
            int offset = -15;
            if (direction == 0) offset = 15;
            GameScreen.addEffect((short) 30, 0, baseX + offset, baseY, 150, direction, Player2);
        }
        // Ages and prunes particles exactly as variant 212 of playSpecialHit does, with the same
        // --i step after a removal.
        for (int i = 0; i < particles.size(); ++i) {
            Particle eff;
            (eff = (Particle) particles.elementAt(i)).update();
            if (eff.age >= eff.lifetime) {
                particles.removeElement(eff);
                --i;
            }
        }
        // New particles stop at endFrame, which lets the list drain so the finish check above can
        // pass.
        if (frame < endFrame && frame % 3 == 0 && !Game.frozen) {
            Particle newPaticle = new Particle();
            newPaticle.posX = baseX + MathUtil.random(15);
            newPaticle.posY = baseY + 15 + MathUtil.random(5);
            newPaticle.velX = MathUtil.random(2);
            newPaticle.velY = -MathUtil.randomBetween(1, 4);
            newPaticle.lifetime = MathUtil.randomBetween(10, 14);
            particles.addElement(newPaticle);
        }
        if (frame == 13 || frame == 17) {
            applyDelayedOffset(5, 5, 10, true);
            setPose(2, target);
            int hitX = 28;
            if (direction == 0) hitX = -28;
            if (!checkTargetsGone(2)) {
                GameScreen.createTimedEffect((short) 8, 0, target.posX, target.posY - Player.bodyHeight / 2, direction, Player2);
                GameScreen.createTimedEffect((short) 108, 0, target.posX, target.posY - Player.bodyHeight / 2, direction, Player2);
            }
            if (!checkTargetsGone(1)) {
                GameScreen.createTimedEffect((short) 25, 2, Player.posX + hitX, Player.posY - Player.altitude - (Player.bodyHeight / 3 << 1) + 10, direction, Player2);
                // Effect 54 takes parameter 4 on the frame-13 strike and 9 on the frame-17 strike.
                GameScreen.createTimedEffect((short) 54, (frame == 13) ? 4 : 9, Player.posX + hitX, Player.posY - Player.altitude - (Player.bodyHeight / 3 << 1) + 10, direction, Player2);
            }
        }
    }

    /** Play the triple-slash melee animation. */
    private void playTripleSlash() {
        // Everything happens in the single call where frame first reaches endFrame, and that call
        // ends with finishLevel.
        if (frame >= endFrame) {
            if (!checkTargetsGone(1)) {
                // Three slashes at x offsets 20, 13 and 5 (mirrored when direction is 0), all at
                // the same height with parameter 1.
                int offset = 20;
                if (direction == 0) offset = -20;
                GameScreen.createTimedEffect((short) 16, 1, Player.posX + offset, Player.posY - Player.altitude - Player.bodyHeight / 2 - 10, direction, Player2);
                offset = 13;
                if (direction == 0) offset = -13;
                GameScreen.createTimedEffect((short) 16, 1, Player.posX + offset, Player.posY - Player.altitude - Player.bodyHeight / 2 - 10, direction, Player2);
                offset = 5;
                if (direction == 0) offset = -5;
                GameScreen.createTimedEffect((short) 16, 1, Player.posX + offset, Player.posY - Player.altitude - Player.bodyHeight / 2 - 10, direction, Player2);
            }
            if (!checkTargetsGone(2)) {
                // The target side gets applyDelayedOffset with false, pose 1, and effect 10
                // centred on the target's body after subtracting its altitude.
                applyDelayedOffset(3, 5, 10, false);
                setPose(1, target);
                GameScreen.createTimedEffect((short) 10, 0, target.posX, target.posY - target.altitude - target.bodyHeight / 2, direction, Player2);
            }
            finishLevel();
        }
    }

    /** Play the three-hit slash animation with a rising pattern. */
    private void playDoubleSlash() {
        // Unlike playTripleSlash, the slashes use parameter 0 and y offsets of -10, -7 and -4, so
        // each one is 3 pixels further down than the previous. The target side skips
        // applyDelayedOffset.
        if (frame >= endFrame) {
            if (!checkTargetsGone(1)) {
                int offset = 20;
                if (direction == 0) offset = -20;
                GameScreen.createTimedEffect((short) 16, 0, Player.posX + offset, Player.posY - Player.altitude - Player.bodyHeight / 2 - 10, direction, Player2);
                offset = 13;
                if (direction == 0) offset = -13;
                GameScreen.createTimedEffect((short) 16, 0, Player.posX + offset, Player.posY - Player.altitude - Player.bodyHeight / 2 - 7, direction, Player2);
                offset = 5;
                if (direction == 0) offset = -5;
                GameScreen.createTimedEffect((short) 16, 0, Player.posX + offset, Player.posY - Player.altitude - Player.bodyHeight / 2 - 4, direction, Player2);
            }
            if (!checkTargetsGone(2)) {
                setPose(1, target);
                GameScreen.createTimedEffect((short) 10, 0, target.posX, target.posY - target.altitude - target.bodyHeight / 2, direction, Player2);
            }
            finishLevel();
        }
    }

    /**
     * Dash attack: lifts the target, strikes it from alternating sides at frames 20, 26 and 32,
     * then swaps the spawn and base positions and sends the attacker back.
     */
    private void playDashAttack() {
        // The timeline runs while frame is below endFrame and checkTargetsGone(3) is false.
        // Reaching endFrame or losing the targets goes straight to the closing hit in the else
        // branch.
        if (frame < endFrame && !checkTargetsGone(3)) {
            // Dashing is true on frames 13–19, 23–25, 29–31 and 35–37. It is false elsewhere,
            // including the strike frames 20, 26 and 32 and the return launch at 38.
            if ((frame > 12 && frame < 20) || (frame > 22 && frame < 26) || (frame > 28 && frame < 32) || (frame > 34 && frame < 38)) {
                Player.dashing = true;
            } else {
                Player.dashing = false;
            }
            // Aligns Player's y with the target and starts the bounce. The lift block below also
            // runs in this same call, so at frame 17 the altitude already gains 8.
            if (frame == 17) {
                Player.posY = target.posY;
                bounceSpeed = 8;
            }
            if (frame < 20 && frame >= 17) {
                target.altitude += bounceSpeed;
                bounceSpeed /= 2;
            }
            // Altitudes are pinned for each stage: 20/15 on frames 20–25, 30/25 on 26–31, and
            // 40/35 from 32. Player always stays 5 below the target.
            if (frame >= 20 && frame < 26) {
                bounceSpeed = 0;
                target.altitude = 20;
                Player.altitude = 15;
            }
            if (frame == 20) {
                applyDelayedOffset(5, 5, 10, true);
                int offset = 20;
                if (direction == 0) offset = -20;
                // Places Player on one side of spawnX. With direction 1, Player goes to spawnX -
                // 20. Its y is spawnY plus half the target's bodyHeight.
                Player.posX = spawnX - offset;
                Player.posY = spawnY + target.bodyHeight / 2;

                setPose(0, target);
                GameScreen.createTimedEffect((short) 10, 0, target.posX, target.posY - target.altitude - target.bodyHeight / 2, direction, Player2);
                int effParameter = 1;
                // Variant 184 uses a negated effect parameter and halves the offset (10 instead of
                // 20). Variant 216 instead adds effect 136 at the same point.
                if (variant == 184) {
                    effParameter = -1;
                    offset = 10;
                    if (direction == 0) offset = -10;
                }
                GameScreen.createTimedEffect((short) 16, effParameter, Player.posX + offset,
                        Player.posY - Player.altitude - Player.bodyHeight / 2 - 10 + 5, direction, Player2);
                if (variant == 216) {
                    GameScreen.createTimedEffect((short) 136, 0, Player.posX + offset,
                            Player.posY - Player.altitude - Player.bodyHeight / 2 - 10 + 5, direction, Player2);
                }
            }
            if (frame >= 26 && frame < 32) {
                target.altitude = 30;
                Player.altitude = 25;
            }
            if (frame == 26) {
                applyDelayedOffset(5, 5, 10, true);
                // Direction is toggled before the offset is computed, so the strike comes from the
                // other side. Player.facing is copied to match. If the toggle turns 1 into 0, the
                // offset becomes -30 and Player moves to spawnX + 30.
                toggleDirection();
                Player.facing = direction;

                int offset = 30;
                if (direction == 0) offset = -30;
                Player.posX = spawnX - offset;
                Player.posY = spawnY + target.bodyHeight / 2;

                setPose(0, target);
                GameScreen.createTimedEffect((short) 10, 0, target.posX, target.posY - target.altitude - target.bodyHeight / 2, direction, Player2);
                int effParameter = 2;
                if (variant == 184) {
                    effParameter = -2;
                    offset = 15;
                    if (direction == 0) offset = -15;
                }
                GameScreen.createTimedEffect((short) 16, effParameter, Player.posX + offset,
                        Player.posY - Player.altitude - Player.bodyHeight / 2 + 5, direction, Player2);
            }

            // The third strike toggles back and uses effect 19 instead of 10. It has no
            // applyDelayedOffset call and lifts both actors to 40/35.
            if (frame == 32) {
                toggleDirection();
                Player.facing = direction;

                int offset = 20;
                if (direction == 0) offset = -20;
                Player.posX = spawnX - offset;
                Player.posY = spawnY + target.bodyHeight / 2;

                setPose(0, target);
                target.altitude = 40;
                Player.altitude = 35;
                GameScreen.createTimedEffect((short) 19, 0, target.posX, target.posY - target.altitude - target.bodyHeight / 2, direction, Player2);
                int effParameter = 1;
                if (variant == 184) {
                    effParameter = -1;
                    offset = 10;
                    if (direction == 0) offset = -10;
                }
                GameScreen.createTimedEffect((short) 16, effParameter, Player.posX + offset, Player.posY - Player.altitude - Player.bodyHeight / 2 - 10 + 5, direction, Player2);
            }

            // Swaps spawn and base positions, then aims Player back. Example: spawn (100,50), base
            // (40,50), direction 1. After the swap, spawn is (40,50) and base is (100,50), Player
            // is placed at (80,50), and the goal vector is (-40,0).
            if (frame == 38) {
                toggleDirection();
                Player.facing = direction;
                Projectile projectile = new Projectile();
                int offset = 20;
                if (direction == 0) offset = -20;

                int monsterGoalX = spawnX;
                int monsterGoalY = spawnY;
                spawnX = baseX;
                spawnY = baseY;

                baseX = monsterGoalX;
                baseY = monsterGoalY;

                int goalx = spawnX - (baseX - offset);
                int goaly = spawnY - baseY;
                Player.posX = baseX - offset;
                Player.posY = baseY;
                Player.altitude = 0;
                target.altitude = 0;
                // launch fills the projectile's velocity and target from the goal vector. Player
                // copies these, with the y velocity sign inverted.
                launch(goalx, goaly, projectile);

                Player.velocityX = projectile.velocityX;
                Player.velocityY = -projectile.velocityY;
                Player.destX = projectile.targetX;
                Player.destY = projectile.targetY;
            }

            // stop once the destination is within reach
            if (frame > 38 && basicPlayer.distance(Player.posX, Player.posY, Player.destX, Player.destY) < reach) {
                // Zeroing velocity and setting dest to the current position halts Player once it
                // is within reach of the destination.
                Player.velocityX = 0;
                Player.velocityY = 0;
                Player.destX = Player.posX;
                Player.destY = Player.posY;
            }
        } else {
            // The closing hit runs on the first call at or past endFrame, or as soon as
            // checkTargetsGone(3) is true. It sets target pose 2 and adds effect 19.
            if (!checkTargetsGone(2)) {
                setPose(2, target);
                GameScreen.createTimedEffect((short) 19, 0, target.posX, target.posY - target.altitude - target.bodyHeight / 2, direction, Player2);
            }
            if (!checkTargetsGone(1)) {
                int offset = 30;
                if (direction == 0) offset = -30;
                int effPara = 0;
                int effYOffset = 0;
                // Effect 26 takes parameter 2 for variant 184, 3 for variant 216 and 0 otherwise.
                // Both named variants also shift the effect 10 further down.
                if (variant == 184) {
                    effPara = 2;
                    effYOffset = 10;
                } else if (variant == 216) {
                    effPara = 3;
                    effYOffset = 10;
                }
                GameScreen.createTimedEffect((short) 26, effPara, Player.posX + offset, Player.posY - 5 + effYOffset, direction, Player2);
                // Clearing velocity, setting dest to the current position and clearing dashing
                // leaves Player at rest after the sequence.
                Player.velocityX = 0;
                Player.velocityY = 0;
                Player.destX = Player.posX;
                Player.destY = Player.posY;
                Player.dashing = false;
            }
            finishLevel();
        }
    }

    /**
     * Dash attack that leaves dust particles along the way; ends once the last frame is reached
     * and all particles are gone, or when the targets are gone.
     */
    private void playChargeAttack() {
        // The && binds tighter than ||, so this finishes either when endFrame is reached with no
        // dust left or when checkTargetsGone(3) is true, whatever the dust. Past endFrame with
        // dust remaining, the else branch keeps running to age it out, but its exact-frame steps
        // do not repeat.
        if (frame >= endFrame && particles.size() == 0 || checkTargetsGone(3)) {
            if (!checkTargetsGone(2)) {
                setPose(2, target);
                GameScreen.createTimedEffect((short) 19, 0, target.posX, target.posY - target.altitude - target.bodyHeight / 2, direction, Player2);
            }
            if (!checkTargetsGone(1)) {
                int offset = 30;
                int effYOffset = 0;
                if (direction == 0) offset = -30;
                int effPara = 0;
                // Always uses parameter 3 and a y offset of 10, the same values playDashAttack
                // uses for variant 216.
                GameScreen.createTimedEffect((short) 26, 3, Player.posX + offset, Player.posY - 5 + 10, direction, Player2);
                Player.velocityX = 0;
                Player.velocityY = 0;
                Player.destX = Player.posX;
                Player.destY = Player.posY;
                Player.dashing = false;
            }
            new StringBuffer("vecSubEff size = ").append(particles.size()).toString();
            finishLevel();
        } else {
            // Same lift, strike and return timeline as playDashAttack with no variant branching.
            // Effect 136 is always added at frame 20.
            if ((frame > 12 && frame < 20) || (frame > 22 && frame < 26) || (frame > 28 && frame < 32) || (frame > 34 && frame < 38)) {
                Player.dashing = true;
            } else {
                Player.dashing = false;
            }
            if (frame == 17) {
                Player.posY = target.posY;
                bounceSpeed = 8;
            }
            if (frame < 20 && frame >= 17) {
                target.altitude += bounceSpeed;
                bounceSpeed /= 2;
            }
            if (frame >= 20 && frame < 26) {
                bounceSpeed = 0;
                target.altitude = 20;
                Player.altitude = 15;
            }
            if (frame == 20) {
                applyDelayedOffset(5, 5, 10, true);
                int offset = 20;
                if (direction == 0) offset = -20;
                Player.posX = spawnX - offset;
                Player.posY = spawnY + target.bodyHeight / 2;

                setPose(0, target);
                GameScreen.createTimedEffect((short) 10, 0, target.posX, target.posY - target.altitude - target.bodyHeight / 2, direction, Player2);
                int effParameter = 1;
                GameScreen.createTimedEffect((short) 16, effParameter, Player.posX + offset,
                        Player.posY - Player.altitude - Player.bodyHeight / 2 - 10 + 5, direction, Player2);
                GameScreen.createTimedEffect((short) 136, 0, Player.posX + offset,
                        Player.posY - Player.altitude - Player.bodyHeight / 2 - 10 + 5, direction, Player2);
            }
            if (frame >= 26 && frame < 32) {
                target.altitude = 30;
                Player.altitude = 25;
            }
            if (frame == 26) {
                applyDelayedOffset(5, 5, 10, true);
                toggleDirection();
                Player.facing = direction;

                int offset = 30;
                if (direction == 0) offset = -30;
                Player.posX = spawnX - offset;
                Player.posY = spawnY + target.bodyHeight / 2;

                setPose(0, target);
                GameScreen.createTimedEffect((short) 10, 0, target.posX, target.posY - target.altitude - target.bodyHeight / 2, direction, Player2);
                int effParameter = (2);
                GameScreen.createTimedEffect((short) 16, effParameter, Player.posX + offset,
                        Player.posY - Player.altitude - Player.bodyHeight / 2 + 5, direction, Player2);
            }
            if (frame == 32) {
                toggleDirection();
                Player.facing = direction;

                int offset = 20;
                if (direction == 0) offset = -20;
                Player.posX = spawnX - offset;
                Player.posY = spawnY + target.bodyHeight / 2;

                setPose(0, target);
                target.altitude = 40;
                Player.altitude = 35;
                GameScreen.createTimedEffect((short) 19, 0, target.posX, target.posY - target.altitude - target.bodyHeight / 2, direction, Player2);
                int effParameter = 1;
                GameScreen.createTimedEffect((short) 16, effParameter, Player.posX + offset,
                        Player.posY - Player.altitude - Player.bodyHeight / 2 - 10 + 5, direction, Player2);
            }

            if (frame == 38) {
                toggleDirection();
                Player.facing = direction;
                Projectile projectile = new Projectile();
                int offset = 20;
                if (direction == 0) offset = -20;

                int monsterGoalX = spawnX;
                int monsterGoalY = spawnY;
                spawnX = baseX;
                spawnY = baseY;

                baseX = monsterGoalX;
                baseY = monsterGoalY;

                int goalx = spawnX - (baseX - offset);
                int goaly = spawnY - baseY;
                Player.posX = baseX - offset;
                Player.posY = baseY;
                Player.altitude = 0;
                target.altitude = 0;
                launch(goalx, goaly, projectile);

                Player.velocityX = projectile.velocityX;
                Player.velocityY = -projectile.velocityY;
                Player.destX = projectile.targetX;
                Player.destY = projectile.targetY;
            }

            // stop once the destination is within reach
            if (frame > 38 && basicPlayer.distance(Player.posX, Player.posY, Player.destX, Player.destY) < reach) {
                Player.velocityX = 0;
                Player.velocityY = 0;
                Player.destX = Player.posX;
                Player.destY = Player.posY;
            }
            // One dust particle per frame on frames 12–15, 22–25, 28–31 and 34–37. Each window
            // ends just before the lift at 17 or one of the strikes at 26, 32 and 38.
            if (frame >= 12 && frame <= 15) {
                spawnDustEffect();
            } else if (frame >= 22 && frame <= 25) {
                spawnDustEffect();
            } else if (frame >= 28 && frame <= 31) {
                spawnDustEffect();
            } else if (frame >= 34 && frame <= 37) {
                spawnDustEffect();
            }
            // Dust is aged by incrementing age directly rather than through update, and is dropped
            // once age reaches 5. The --i keeps the loop on the element that shifted into the
            // removed slot.
            for (int i = 0; i < particles.size(); ++i) {
                Particle dust = (Particle) particles.elementAt(i);
                Particle dustCopy = dust;
                ++dust.age;
                if (dustCopy.age >= 5) {
                    particles.removeElementAt(i);
                    --i;
                }
            }
        }
    }

    /** Spawns a single dust particle at the player's feet and pushes the player forward. */
    private void spawnDustEffect() {
        // The dust is placed 2 below Player's posY, at its current x.
        Particle dust = new Particle(Player.posX, Player.posY + 2);
        // The frame index advances every two frames from frame 12. Frames 12 and 13 give 0, frame
        // 22 gives 5, and frame 37 gives 12. The clamp keeps later windows on dustAnim's last
        // frame.
        dust.frameIndex = (frame - 12) / 2;
        if (dust.frameIndex >= dustAnim.frameCount) dust.frameIndex = dustAnim.frameCount - 1;
        particles.addElement(dust);
        // -Player.speed << 2 parses as (-speed) << 2, which is -4 * speed. With speed 3 this gives
        // -12 or 12. Each dust frame sets it again, pushing Player along direction.
        if (direction == 0) {
            Player.velocityX = -Player.speed << 2;
        } else {
            Player.velocityX = Player.speed << 2;
        }
    }

    /** Shorter dash attack with strikes at frames 10, 16 and 22. */
    private void playBackstepAttack() {
        // The dash timeline moved 10 frames earlier: lift at 7 and strikes at 10, 16 and 22. There
        // is no return launch, so the closing branch runs at endFrame or when checkTargetsGone(3)
        // is true.
        if (frame < endFrame && !checkTargetsGone(3)) {
            // Dashing is true on frames 3–9, 13–15 and 19–21, and false on the strike frames.
            if ((frame > 2 && frame < 10) || (frame > 12 && frame < 16) || (frame > 18 && frame < 22)) {
                Player.dashing = true;
            } else {
                Player.dashing = false;
            }
            if (frame == 7) {
                Player.posY = target.posY;
                bounceSpeed = 8;
            }
            // Same halving lift as the longer dash: 8, 4 and 2 on frames 7, 8 and 9, then pinned
            // at 20 from frame 10.
            if (frame < 10 && frame >= 7) {
                target.altitude += bounceSpeed;
                bounceSpeed /= 2;
            }
            if (frame >= 10 && frame < 16) {
                bounceSpeed = 0;
                target.altitude = 20;
                Player.altitude = 15;
            }
            if (frame == 10) {
                applyDelayedOffset(5, 5, 10, true);
                int offset = 20;
                if (direction == 0) offset = -20;
                Player.posX = spawnX - offset;
                Player.posY = spawnY + target.bodyHeight / 2;

                setPose(0, target);
                GameScreen.createTimedEffect((short) 10, 0, target.posX, target.posY - target.altitude - target.bodyHeight / 2, direction, Player2);
                int effParameter = 1;
                GameScreen.createTimedEffect((short) 16, effParameter, Player.posX + offset,
                        Player.posY - Player.altitude - Player.bodyHeight / 2 - 10 + 5, direction, Player2);
            }
            if (frame >= 16 && frame < 22) {
                target.altitude = 30;
                Player.altitude = 25;
            }
            if (frame == 16) {
                applyDelayedOffset(5, 5, 10, true);
                toggleDirection();
                Player.facing = direction;
                int offset = 30;
                if (direction == 0) offset = -30;
                Player.posX = spawnX - offset;
                Player.posY = spawnY + target.bodyHeight / 2;
                setPose(0, target);
                GameScreen.createTimedEffect((short) 10, 0, target.posX, target.posY - target.altitude - target.bodyHeight / 2, direction, Player2);
                int effParameter = 2;
                GameScreen.createTimedEffect((short) 16, effParameter, Player.posX + offset,
                        Player.posY - Player.altitude - Player.bodyHeight / 2 + 5, direction, Player2);
            }

            if (frame == 22) {
                toggleDirection();
                Player.facing = direction;
                int offset = 20;
                if (direction == 0) offset = -20;
                Player.posX = spawnX - offset;
                Player.posY = spawnY + target.bodyHeight / 2;
                setPose(0, target);
                target.altitude = 40;
                Player.altitude = 35;
                GameScreen.createTimedEffect((short) 19, 0, target.posX, target.posY - target.altitude - target.bodyHeight / 2, direction, Player2);
                int effParameter = 1;
                GameScreen.createTimedEffect((short) 16, effParameter, Player.posX + offset,
                        Player.posY - Player.altitude - Player.bodyHeight / 2 - 10 + 5, direction, Player2);

                // After the frame-22 strike sets pose 0, the target is switched to pose 2 with a
                // second effect 19, but only if it is still present.
                if (!checkTargetsGone(2)) {
                    setPose(2, target);
                    GameScreen.createTimedEffect((short) 19, 0, target.posX, target.posY - target.altitude - target.bodyHeight / 2, direction, Player2);
                }
            }
            // stop once the destination is within reach
            if (frame > 23 && basicPlayer.distance(Player.posX, Player.posY, Player.destX, Player.destY) < reach) {
                // The reach check starts from frame 24 here and halts Player the same way as in
                // the longer dash routines.
                Player.velocityX = 0;
                Player.velocityY = 0;
                Player.destX = Player.posX;
                Player.destY = Player.posY;
            }
        } else {
            // Effect 26 takes parameter 2 for variant 184 and 0 otherwise, with no y shift. Effect
            // 108 with parameter 3 is added 35 above Player's posY.
            if (!checkTargetsGone(1)) {
                int offset = 30;
                if (direction == 0) offset = -30;
                int effPara = 0;
                if (variant == 184) effPara = 2;
                GameScreen.createTimedEffect((short) 26, effPara, Player.posX + offset, Player.posY - 5, direction, Player2);
                GameScreen.createTimedEffect((short) 108, 3, Player.posX + offset, Player.posY - 35, direction, Player2);
                Player.velocityX = 0;
                Player.velocityY = 0;
                Player.destX = Player.posX;
                Player.destY = Player.posY;
                Player.dashing = false;
            }
            finishLevel();
        }
    }
}
