/*
 * Drives scripted, tick-by-tick attack animations for a battle: each private step method reads the
 * inherited tickCount and, on specific tick values, spawns sprites through GameScreen.addSprite,
 * shakes the view with setTimedShake, calls applyTurn on target and moves player. Because the
 * events are keyed to exact tick values, a method plays its full script only if it is invoked for
 * each tick value in turn. Every method ends in applyHits once tickCount reaches stepScale, and
 * some also wait until the Particle list effects2 has drained. effects2 is shared by stepPhaseTwo
 * (mode 212), stepPhaseThree, runAttackSequenceWithEffects and spawnEffect, while bounceSpeed is
 * shared by the three combo sequences.
 */
package game4;

public final class BattleScene extends Actor2 {
    /**
     * Actor the hits are aimed at: its position and height anchor the impact sprites, and the
     * combo sequences set its jumpOffset, animation and state.
     */
    private Actor target;
    /**
     * Particles for the effect-based attacks; while this list is non-empty, stepPhaseTwo in mode
     * 212, stepPhaseThree and runAttackSequenceWithEffects hold back applyHits.
     */
    private ObjectList effects2;
    private int phase;
    /**
     * Per-tick lift added to target.jumpOffset and halved each tick: 8, 4, 2 over three ticks adds
     * 14 in total before the sequence forces jumpOffset to a fixed value.
     */
    private int bounceSpeed;

    /**
     * Three-hit opener: the same opening sprites at ticks 0, 5, 10 and 15, a sprite 30 cue at tick
     * 20 and a shaking hit at tick 32, then applyHits on every tick from stepScale on, since
     * nothing here stops the repeat.
     */
    private void stepPhaseOne() {
        if (tickCount < 20 && tickCount % 5 == 0) {
            // Mirrors the sprite offset by side: +28 when side is nonzero, -28 when side is 0; the
            // same pattern recurs throughout with other magnitudes.
            int offset = 28;
            if (side == 0) {
                offset = -28;
            }
            if (!isIdle(2)) {
                // A target of kind 1 is moved to state 3 unless it is already in state 4, which is
                // left untouched.
                Actor2.setAnimation(-6, target);
                if (target.kind == 1 && target.state != 4) {
                    target.state = 3;
                }
                GameScreen.addSprite((short) 8, 0, target.posX, target.posY - player.height / 2, side, anchor);
            }
            if (!isIdle(1)) {
                // Y sits two thirds of the player's height above its feet, less jumpOffset, plus
                // 10; with height 60 that is 60/3=20, shifted to 40, so posY - jumpOffset - 30.
                // Integer division makes height 50 give 32, not 33.
                GameScreen.addSprite((short) 25, 2, player.posX + offset, player.posY - player.jumpOffset - (player.height / 3 << 1) + 10, side, anchor);
            }
        }
        if (tickCount == 20) {
            // The sign is the reverse of the hit offset: -15 when side is nonzero and +15 when
            // side is 0, measured from this scene's own posX rather than the player's.
            int offset = -15;
            if (side == 0) {
                offset = 15;
            }
            // The extra argument here is 450, while the later phases pass 150 for the same sprite.
            GameScreen.addSprite((short) 30, 0, posX + offset, posY, 450, side, anchor);
        }
        if (tickCount == 32) {
            // The tick-32 hit is the only one in this phase that shakes and calls applyTurn with
            // 2.
            setTimedShake(5, 5, 10, true);
            applyTurn(2, target);
            int offset = 28;
            if (side == 0) {
                offset = -28;
            }
            if (!isIdle(2)) {
                GameScreen.addSprite((short) 8, 0, target.posX, target.posY - player.height / 2, side, anchor);
            }
            if (!isIdle(1)) {
                GameScreen.addSprite((short) 25, 2, player.posX + offset, player.posY - player.jumpOffset - (player.height / 3 << 1) + 10, side, anchor);
                GameScreen.addSprite((short) 54, 0, player.posX + offset, player.posY - player.jumpOffset - (player.height / 3 << 1) + 10, side, anchor);
            }
        }
        // Uses >= rather than ==, so applyHits runs again on each later tick.
        if (tickCount >= stepScale) {
            applyHits();
        }
    }

    /**
     * Opens with the same sprites at tick 4 and the sprite 30 cue at tick 5, then branches on
     * mode. Mode 83 lands one hit at tick 15, mode 180 lands hits at ticks 13 and 17, and mode 212
     * adds a particle plume with hits at 13 and 17. Any other mode gets no hits, only the final
     * applyHits.
     */
    private void stepPhaseTwo() {
        if (tickCount == 4) {
            int offset = 28;
            if (side == 0) {
                offset = -28;
            }
            if (!isIdle(2)) {
                Actor2.setAnimation(-6, target);
                if (target.kind == 1 && target.state != 4) {
                    target.state = 3;
                }
                GameScreen.addSprite((short) 8, 0, target.posX, target.posY - player.height / 2, side, anchor);
            }
            if (!isIdle(1)) {
                GameScreen.addSprite((short) 25, 2, player.posX + offset, player.posY - player.jumpOffset - (player.height / 3 << 1) + 10, side, anchor);
            }
        }
        if (tickCount == 5) {
            int offset = -15;
            if (side == 0) {
                offset = 15;
            }
            GameScreen.addSprite((short) 30, 0, posX + offset, posY, 150, side, anchor);
        }
        // Each break block jumps straight to the final applyHits check. Only the mode 83 and mode
        // 212 paths fall through to the shared draw after the branches, with spriteId and frame
        // set; the mode 180 path draws its own sprites and breaks.
        block: {
            int offset;
            short spriteId;
            int frame;
            if (mode != 83) {
                if (mode == 180) {
                    // Mode 180 acts only on ticks 13 and 17.
                    if (tickCount != 13 && tickCount != 17) {
                        break block;
                    }
                    setTimedShake(5, 5, 10, true);
                    applyTurn(2, target);
                    int offset2 = 28;
                    if (side == 0) {
                        offset2 = -28;
                    }
                    if (!isIdle(2)) {
                        GameScreen.addSprite((short) 8, 0, target.posX, target.posY - player.height / 2, side, anchor);
                        GameScreen.addSprite((short) 108, 0, target.posX, target.posY - player.height / 2, side, anchor);
                    }
                    if (!isIdle(1)) {
                        GameScreen.addSprite((short) 25, 2, player.posX + offset2, player.posY - player.jumpOffset - (player.height / 3 << 1) + 10, side, anchor);
                        // Frame 7 on the first hit (tick 13) and frame 6 on the second.
                        GameScreen.addSprite((short) 54, tickCount == 13 ? 7 : 6, player.posX + offset2, player.posY - player.jumpOffset - (player.height / 3 << 1) + 10, side, anchor);
                    }
                    break block;
                }
                // Reached only for modes other than 83 and 180; anything but 212 stops here.
                if (mode != 212) {
                    break block;
                }
                // After a removal the index is decremented so the element shifted into that slot
                // is still visited: removing at index 2 moves the old index 3 to 2, which is then
                // checked next.
                for (int index = 0; index < effects2.size(); index++) {
                    Particle particle;
                    (particle = (Particle) effects2.get(index)).update();
                    if (particle.age >= particle.lifetime) {
                        effects2.remove(particle);
                        index--;
                    }
                }
                // A new particle every third tick (0, 3, 6, ...) while tickCount is below
                // stepScale and the game is not stopped. It starts near the scene's feet, drifts
                // with a negative velY and lives 10 to 14 ticks.
                if (tickCount < stepScale && tickCount % 3 == 0 && !game.stopped) {
                    Particle particle;
                    (particle = new Particle()).x = posX + MathUtil.randomInt(15);
                    particle.y = posY + 15 + MathUtil.randomInt(5);
                    particle.velX = MathUtil.randomInt(2);
                    particle.velY = -MathUtil.randomRange(1, 4);
                    particle.lifetime = MathUtil.randomRange(10, 14);
                    effects2.add(particle);
                }
                // Mode 212 hits land on ticks 13 and 17, in the same way as mode 180.
                if (tickCount != 13 && tickCount != 17) {
                    break block;
                }
                setTimedShake(5, 5, 10, true);
                applyTurn(2, target);
                offset = 28;
                if (side == 0) {
                    offset = -28;
                }
                if (!isIdle(2)) {
                    GameScreen.addSprite((short) 8, 0, target.posX, target.posY - player.height / 2, side, anchor);
                    GameScreen.addSprite((short) 108, 0, target.posX, target.posY - player.height / 2, side, anchor);
                }
                // When isIdle(1) holds, the break also skips the shared player sprite after the
                // branches.
                if (isIdle(1)) {
                    break block;
                }
                GameScreen.addSprite((short) 25, 2, player.posX + offset, player.posY - player.jumpOffset - (player.height / 3 << 1) + 10, side, anchor);
                spriteId = 54;
                // Frame 7 at tick 13 and 9 at tick 17, which differs from mode 180's 7 and 6.
                frame = tickCount == 13 ? 7 : 9;
            } else {
                // Mode 83 lands its single hit only at tick 15, with frame 0.
                if (tickCount != 15) {
                    break block;
                }
                setTimedShake(5, 5, 10, true);
                applyTurn(2, target);
                offset = 28;
                if (side == 0) {
                    offset = -28;
                }
                if (!isIdle(2)) {
                    GameScreen.addSprite((short) 8, 0, target.posX, target.posY - player.height / 2, side, anchor);
                    GameScreen.addSprite((short) 108, 0, target.posX, target.posY - player.height / 2, side, anchor);
                }
                if (isIdle(1)) {
                    break block;
                }
                GameScreen.addSprite((short) 25, 2, player.posX + offset, player.posY - player.jumpOffset - (player.height / 3 << 1) + 10, side, anchor);
                spriteId = 54;
                frame = 0;
            }
            // Shared second player sprite for the mode 83 and mode 212 paths, using the spriteId
            // and frame chosen by the branch that reached it.
            GameScreen.addSprite(spriteId, frame, player.posX + offset, player.posY - player.jumpOffset - (player.height / 3 << 1) + 10, side, anchor);
        }
        // Mode 212 must also wait until every particle has expired; the other modes apply hits as
        // soon as tickCount reaches stepScale.
        if (tickCount >= stepScale && (mode != 212 || effects2.size() == 0)) {
            applyHits();
        }
    }

    /**
     * Runs the mode 212 script of stepPhaseTwo without checking mode: the tick 4/5 opener, the
     * particle plume, and hits at ticks 13 and 17 with frames 4 and 9. applyHits is tested first,
     * against the list as the previous tick left it.
     */
    private void stepPhaseThree() {
        // New particles are only added while tickCount < stepScale, so once this test can pass the
        // list only shrinks, and applyHits fires on the first tick after the last particle
        // expires.
        if (tickCount >= stepScale && effects2.size() == 0) {
            applyHits();
        }
        if (tickCount == 4) {
            int offset = 28;
            if (side == 0) {
                offset = -28;
            }
            if (!isIdle(2)) {
                Actor2.setAnimation(-6, target);
                if (target.kind == 1 && target.state != 4) {
                    target.state = 3;
                }
                GameScreen.addSprite((short) 8, 0, target.posX, target.posY - player.height / 2, side, anchor);
            }
            if (!isIdle(1)) {
                GameScreen.addSprite((short) 25, 2, player.posX + offset, player.posY - player.jumpOffset - (player.height / 3 << 1) + 10, side, anchor);
            }
        }
        if (tickCount == 5) {
            int offset = -15;
            if (side == 0) {
                offset = 15;
            }
            GameScreen.addSprite((short) 30, 0, posX + offset, posY, 150, side, anchor);
        }
        // The same age-versus-lifetime culling as stepPhaseTwo, with the index stepped back after
        // each removal.
        for (int index = 0; index < effects2.size(); index++) {
            Particle particle;
            (particle = (Particle) effects2.get(index)).update();
            if (particle.age >= particle.lifetime) {
                effects2.remove(particle);
                index--;
            }
        }
        if (tickCount < stepScale && tickCount % 3 == 0 && !game.stopped) {
            Particle particle;
            (particle = new Particle()).x = posX + MathUtil.randomInt(15);
            particle.y = posY + 15 + MathUtil.randomInt(5);
            particle.velX = MathUtil.randomInt(2);
            particle.velY = -MathUtil.randomRange(1, 4);
            particle.lifetime = MathUtil.randomRange(10, 14);
            effects2.add(particle);
        }
        if (tickCount == 13 || tickCount == 17) {
            setTimedShake(5, 5, 10, true);
            applyTurn(2, target);
            int offset = 28;
            if (side == 0) {
                offset = -28;
            }
            if (!isIdle(2)) {
                GameScreen.addSprite((short) 8, 0, target.posX, target.posY - player.height / 2, side, anchor);
                GameScreen.addSprite((short) 108, 0, target.posX, target.posY - player.height / 2, side, anchor);
            }
            if (!isIdle(1)) {
                GameScreen.addSprite((short) 25, 2, player.posX + offset, player.posY - player.jumpOffset - (player.height / 3 << 1) + 10, side, anchor);
                // Frame 4 on the tick-13 hit and 9 on the tick-17 hit.
                GameScreen.addSprite((short) 54, tickCount == 13 ? 4 : 9, player.posX + offset, player.posY - player.jumpOffset - (player.height / 3 << 1) + 10, side, anchor);
            }
        }
    }

    /**
     * From stepScale on, on every tick: draws three frame-1 sprite 16 copies at player offsets 20,
     * 13 and 5, mirrored by side. While isIdle(2) is false it also shakes, calls applyTurn(1) on
     * target and draws the impact sprite 10 at target's center. It ends with applyHits.
     */
    private void showHitEffectA() {
        if (tickCount >= stepScale) {
            if (!isIdle(1)) {
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                GameScreen.addSprite((short) 16, 1, player.posX + offset, player.posY - player.jumpOffset - player.height / 2 - 10, side, anchor);
                int offset1 = 13;
                if (side == 0) {
                    offset1 = -13;
                }
                GameScreen.addSprite((short) 16, 1, player.posX + offset1, player.posY - player.jumpOffset - player.height / 2 - 10, side, anchor);
                int offset2 = 5;
                if (side == 0) {
                    offset2 = -5;
                }
                GameScreen.addSprite((short) 16, 1, player.posX + offset2, player.posY - player.jumpOffset - player.height / 2 - 10, side, anchor);
            }
            if (!isIdle(2)) {
                setTimedShake(3, 5, 10, false);
                applyTurn(1, target);
                GameScreen.addSprite((short) 10, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
            }
            applyHits();
        }
    }

    /**
     * Like showHitEffectA but with frame 0, no screen shake, and the three sprites stepped down 3
     * pixels each (from -10 to -4 relative to mid-height).
     */
    private void showHitEffectB() {
        if (tickCount >= stepScale) {
            if (!isIdle(1)) {
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                GameScreen.addSprite((short) 16, 0, player.posX + offset, player.posY - player.jumpOffset - player.height / 2 - 10, side, anchor);
                int offset1 = 13;
                if (side == 0) {
                    offset1 = -13;
                }
                GameScreen.addSprite((short) 16, 0, player.posX + offset1, player.posY - player.jumpOffset - player.height / 2 - 7, side, anchor);
                int offset2 = 5;
                if (side == 0) {
                    offset2 = -5;
                }
                GameScreen.addSprite((short) 16, 0, player.posX + offset2, player.posY - player.jumpOffset - player.height / 2 - 4, side, anchor);
            }
            if (!isIdle(2)) {
                applyTurn(1, target);
                GameScreen.addSprite((short) 10, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
            }
            applyHits();
        }
    }

    /**
     * Four-hit combo played while tickCount < stepScale and isIdle(3) is false. The player
     * flickers out between hits, target is lifted to 20, 30 and 40 at ticks 20, 26 and 32, and at
     * tick 38 the scene position and the limit point swap and the player is launched back.
     * Otherwise the finishing branch runs and applyHits is called, on every such tick.
     */
    private void runAttackSequence() {
        if (tickCount < stepScale && !isIdle(3)) {
            // The player is hidden on ticks 13-19, 23-25, 29-31 and 35-37, so it is visible
            // exactly on hit ticks 20, 26, 32 and 38.
            if (tickCount > 12 && tickCount < 20 || tickCount > 22 && tickCount < 26 || tickCount > 28 && tickCount < 32 || tickCount > 34 && tickCount < 38) {
                player.invisible = true;
            } else {
                player.invisible = false;
            }
            // At tick 17 the player drops to the target's Y and the bounce starts; the next block
            // adds 8, 4 and 2 on ticks 17, 18 and 19.
            if (tickCount == 17) {
                player.posY = target.posY;
                bounceSpeed = 8;
            }
            if (tickCount < 20 && tickCount >= 17) {
                target.jumpOffset += bounceSpeed;
                bounceSpeed /= 2;
            }
            // Reassigned on every tick from 20 to 25, so the target holds at 20 and the player at
            // 15 whatever the bounce reached.
            if (tickCount >= 20 && tickCount < 26) {
                bounceSpeed = 0;
                target.jumpOffset = 20;
                player.jumpOffset = 15;
            }
            if (tickCount == 20) {
                setTimedShake(5, 5, 10, true);
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                // The player is placed from the inherited limitX/limitY point, not from
                // target.posX: with side nonzero it lands at limitX - 20, and lower by half the
                // target's height.
                player.posX = this.limitX - offset;
                player.posY = this.limitY + target.height / 2;
                applyTurn(0, target);
                GameScreen.addSprite((short) 10, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
                // offset1 is the frame argument for sprite 16. Mode 184 uses the negated frame and
                // halves the X offset (20 becomes 10), and the same rule gives -2 and 15 at tick
                // 26.
                int offset1 = 1;
                if (mode == 184) {
                    offset1 = -1;
                    offset = 10;
                    if (side == 0) {
                        offset = -10;
                    }
                }
                GameScreen.addSprite((short) 16, offset1, player.posX + offset, player.posY - player.jumpOffset - player.height / 2 - 10 + 5, side, anchor);
                // Mode 216 layers sprite 136 over the slash at the same point.
                if (mode == 216) {
                    GameScreen.addSprite((short) 136, 0, player.posX + offset, player.posY - player.jumpOffset - player.height / 2 - 10 + 5, side, anchor);
                }
            }
            if (tickCount >= 26 && tickCount < 32) {
                target.jumpOffset = 30;
                player.jumpOffset = 25;
            }
            if (tickCount == 26) {
                setTimedShake(5, 5, 10, true);
                // side is copied into player.moveDir after toggleDirection, so the player takes
                // whatever side holds after the toggle; swapping these two lines would copy the
                // old value.
                toggleDirection();
                player.moveDir = side;
                int offset = 30;
                if (side == 0) {
                    offset = -30;
                }
                player.posX = this.limitX - offset;
                player.posY = this.limitY + target.height / 2;
                applyTurn(0, target);
                GameScreen.addSprite((short) 10, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
                int offset1 = 2;
                if (mode == 184) {
                    offset1 = -2;
                    offset = 15;
                    if (side == 0) {
                        offset = -15;
                    }
                }
                GameScreen.addSprite((short) 16, offset1, player.posX + offset, player.posY - player.jumpOffset - player.height / 2 + 5, side, anchor);
            }
            if (tickCount == 32) {
                toggleDirection();
                player.moveDir = side;
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                player.posX = this.limitX - offset;
                player.posY = this.limitY + target.height / 2;
                applyTurn(0, target);
                // Final lift to 40/35 with the larger impact sprite 19 instead of 10.
                target.jumpOffset = 40;
                player.jumpOffset = 35;
                GameScreen.addSprite((short) 19, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
                int offset1 = 1;
                if (mode == 184) {
                    offset1 = -1;
                    offset = 10;
                    if (side == 0) {
                        offset = -10;
                    }
                }
                GameScreen.addSprite((short) 16, offset1, player.posX + offset, player.posY - player.jumpOffset - player.height / 2 - 10 + 5, side, anchor);
            }
            // Ends the combo: this scene's posX/posY and limitX/limitY swap, the player is set
            // just beside the new posX, both lifts are cleared, and fitToBounds turns the way back
            // into the player's velocity and target.
            if (tickCount == 38) {
                toggleDirection();
                player.moveDir = side;
                Bullet bullet = new Bullet();
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                // swap the current position with the limit point
                int oldLimitX = this.limitX;
                int oldLimitY = this.limitY;
                this.limitX = posX;
                this.limitY = posY;
                posX = oldLimitX;
                posY = oldLimitY;
                // offset1/offset2 give the vector from the player's new spot to where the scene
                // stood. Example: posX 100, limitX 160, side nonzero: posX becomes 160, the player
                // sits at 140, and offset1 = 100 - 140 = -40.
                int offset1 = this.limitX - (posX - offset);
                int offset2 = this.limitY - posY;
                player.posX = posX - offset;
                player.posY = posY;
                player.jumpOffset = 0;
                target.jumpOffset = 0;
                fitToBounds(offset1, offset2, bullet);
                player.velX = bullet.velX;
                // velY is negated when copied from the bullet; velX is copied as is.
                player.velY = -bullet.velY;
                player.targetX = bullet.targetX;
                player.targetY = bullet.targetY;
            }
            // After tick 38, once the player is within speed of its target, it is stopped and its
            // target is snapped to its current position, so the distance test stays true on later
            // ticks.
            if (tickCount > 38 && Actor.distanceBetween(player.posX, player.posY, player.targetX, player.targetY) < speed) {
                player.velX = 0;
                player.velY = 0;
                player.targetX = player.posX;
                player.targetY = player.posY;
            }
            // The return keeps the finishing branch and applyHits from running while the script is
            // in progress.
            return;
        }
        // Finishing branch: once tickCount reaches stepScale, or isIdle(3) holds, the final impact
        // is drawn and the player is stopped and shown again.
        if (!isIdle(2)) {
            applyTurn(2, target);
            GameScreen.addSprite((short) 19, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
        }
        if (!isIdle(1)) {
            int offset = 30;
            int offset1 = 0;
            if (side == 0) {
                offset = -30;
            }
            int offset2 = 0;
            // The landing sprite frame is 0 by default, 2 for mode 184 and 3 for mode 216; both of
            // those modes also draw it 10 pixels lower.
            if (mode == 184) {
                offset2 = 2;
                offset1 = 10;
            } else if (mode == 216) {
                offset2 = 3;
                offset1 = 10;
            }
            GameScreen.addSprite((short) 26, offset2, player.posX + offset, player.posY - 5 + offset1, side, anchor);
            player.velX = 0;
            player.velY = 0;
            player.targetX = player.posX;
            player.targetY = player.posY;
            player.invisible = false;
        }
        applyHits();
    }

    /**
     * The same four-hit combo with mode 216's sprites fixed in, plus a particle trail spawned
     * before each hit. It finishes only when tickCount has reached stepScale and effects2 is
     * empty, or when isIdle(3) holds, so the script keeps running past stepScale until the trail
     * has expired.
     */
    private void runAttackSequenceWithEffects() {
        // && binds tighter than ||, so isIdle(3) alone is enough to finish, whatever tickCount or
        // the list holds.
        if (tickCount >= stepScale && effects2.size() == 0 || isIdle(3)) {
            if (!isIdle(2)) {
                applyTurn(2, target);
                GameScreen.addSprite((short) 19, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
            }
            if (!isIdle(1)) {
                int offset = 30;
                int offset1 = 0;
                if (side == 0) {
                    offset = -30;
                }
                int offset2 = 0;
                // Fixed frame 3 and a +10 Y shift, matching the values runAttackSequence uses for
                // mode 216.
                GameScreen.addSprite((short) 26, 3, player.posX + offset, player.posY - 5 + 10, side, anchor);
                player.velX = 0;
                player.velY = 0;
                player.targetX = player.posX;
                player.targetY = player.posY;
                player.invisible = false;
            }
            new StringBuffer("vecSubEff size = ").append(effects2.size()).toString();
            applyHits();
            return;
        }
        if (tickCount > 12 && tickCount < 20 || tickCount > 22 && tickCount < 26 || tickCount > 28 && tickCount < 32 || tickCount > 34 && tickCount < 38) {
            player.invisible = true;
        } else {
            player.invisible = false;
        }
        if (tickCount == 17) {
            player.posY = target.posY;
            bounceSpeed = 8;
        }
        if (tickCount < 20 && tickCount >= 17) {
            target.jumpOffset += bounceSpeed;
            bounceSpeed /= 2;
        }
        if (tickCount >= 20 && tickCount < 26) {
            bounceSpeed = 0;
            target.jumpOffset = 20;
            player.jumpOffset = 15;
        }
        if (tickCount == 20) {
            setTimedShake(5, 5, 10, true);
            int offset = 20;
            if (side == 0) {
                offset = -20;
            }
            player.posX = this.limitX - offset;
            player.posY = this.limitY + target.height / 2;
            applyTurn(0, target);
            GameScreen.addSprite((short) 10, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
            int offset1 = 0;
            // Always draws frame 1 and sprite 136, with no mode 184 variant.
            GameScreen.addSprite((short) 16, 1, player.posX + offset, player.posY - player.jumpOffset - player.height / 2 - 10 + 5, side, anchor);
            GameScreen.addSprite((short) 136, 0, player.posX + offset, player.posY - player.jumpOffset - player.height / 2 - 10 + 5, side, anchor);
        }
        if (tickCount >= 26 && tickCount < 32) {
            target.jumpOffset = 30;
            player.jumpOffset = 25;
        }
        if (tickCount == 26) {
            setTimedShake(5, 5, 10, true);
            toggleDirection();
            player.moveDir = side;
            int offset = 30;
            if (side == 0) {
                offset = -30;
            }
            player.posX = this.limitX - offset;
            player.posY = this.limitY + target.height / 2;
            applyTurn(0, target);
            GameScreen.addSprite((short) 10, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
            int offset1 = 0;
            GameScreen.addSprite((short) 16, 2, player.posX + offset, player.posY - player.jumpOffset - player.height / 2 + 5, side, anchor);
        }
        if (tickCount == 32) {
            toggleDirection();
            player.moveDir = side;
            int offset = 20;
            if (side == 0) {
                offset = -20;
            }
            player.posX = this.limitX - offset;
            player.posY = this.limitY + target.height / 2;
            applyTurn(0, target);
            target.jumpOffset = 40;
            player.jumpOffset = 35;
            GameScreen.addSprite((short) 19, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
            int offset1 = 0;
            GameScreen.addSprite((short) 16, 1, player.posX + offset, player.posY - player.jumpOffset - player.height / 2 - 10 + 5, side, anchor);
        }
        if (tickCount == 38) {
            toggleDirection();
            player.moveDir = side;
            Bullet bullet = new Bullet();
            int offset = 20;
            if (side == 0) {
                offset = -20;
            }
            // swap the current position with the limit point
            int oldLimitX = this.limitX;
            int oldLimitY = this.limitY;
            this.limitX = posX;
            this.limitY = posY;
            posX = oldLimitX;
            posY = oldLimitY;
            // The same position swap and return vector as in runAttackSequence; e.g. posX 100 and
            // limitX 160 with side nonzero give offset1 = -40.
            int offset1 = this.limitX - (posX - offset);
            int offset2 = this.limitY - posY;
            player.posX = posX - offset;
            player.posY = posY;
            player.jumpOffset = 0;
            target.jumpOffset = 0;
            fitToBounds(offset1, offset2, bullet);
            player.velX = bullet.velX;
            player.velY = -bullet.velY;
            player.targetX = bullet.targetX;
            player.targetY = bullet.targetY;
        }
        if (tickCount > 38 && Actor.distanceBetween(player.posX, player.posY, player.targetX, player.targetY) < speed) {
            player.velX = 0;
            player.velY = 0;
            player.targetX = player.posX;
            player.targetY = player.posY;
        }
        // Trail particles spawn during the four ticks just before the player reappears: 12-15,
        // 22-25, 28-31 and 34-37.
        if (tickCount >= 12 && tickCount <= 15) {
            spawnEffect();
        } else if (tickCount >= 22 && tickCount <= 25) {
            spawnEffect();
        } else if (tickCount >= 28 && tickCount <= 31) {
            spawnEffect();
        } else if (tickCount >= 34 && tickCount <= 37) {
            spawnEffect();
        }
        // Here age is incremented directly rather than through update(), and a particle is removed
        // by index at age 5, so each one lasts five passes; the index is stepped back so no
        // element is skipped.
        for (int index = 0; index < effects2.size(); index++) {
            Particle particle = (Particle) effects2.get(index);
            Particle sameParticle = particle;
            particle.age++;
            if (sameParticle.age >= 5) {
                effects2.removeAt(index);
                index--;
            }
        }
    }

    /**
     * Drops a trail particle just below the player and pushes the player sideways. The frame is
     * (tickCount - 12) / 2, so tick 12 gives 0, 15 gives 1 and 37 gives 12, clamped to
     * Config.maxFrames - 1.
     */
    private void spawnEffect() {
        Particle particle;
        (particle = new Particle(player.posX, player.posY + 2)).frame = (tickCount - 12) / 2;
        if (particle.frame >= Config.maxFrames) {
            particle.frame = Config.maxFrames - 1;
        }
        effects2.add(particle);
        if (side == 0) {
            // The shift multiplies moveSpeed by 4, negated when side is 0: moveSpeed 3 gives velX
            // -12 for side 0 and 12 otherwise.
            player.velX = -player.moveSpeed << 2;
            return;
        }
        player.velX = player.moveSpeed << 2;
    }

    /**
     * Three-hit version of the combo shifted ten ticks earlier: hidden on ticks 3-9, 13-15 and
     * 19-21, bounce from tick 7, and hits at 10, 16 and 22 lifting target to 20, 30 and 40. There
     * is no position swap at the end. The finishing branch draws sprite 26 and sprite 108, then
     * applyHits.
     */
    private void updateSpecialSequence() {
        if (tickCount < stepScale && !isIdle(3)) {
            if (tickCount > 2 && tickCount < 10 || tickCount > 12 && tickCount < 16 || tickCount > 18 && tickCount < 22) {
                player.invisible = true;
            } else {
                player.invisible = false;
            }
            if (tickCount == 7) {
                player.posY = target.posY;
                bounceSpeed = 8;
            }
            // Bounce of 8, 4 and 2 on ticks 7, 8 and 9, for 14 in total, before tick 10 pins the
            // lift to 20.
            if (tickCount < 10 && tickCount >= 7) {
                target.jumpOffset += bounceSpeed;
                bounceSpeed /= 2;
            }
            if (tickCount >= 10 && tickCount < 16) {
                bounceSpeed = 0;
                target.jumpOffset = 20;
                player.jumpOffset = 15;
            }
            if (tickCount == 10) {
                setTimedShake(5, 5, 10, true);
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                player.posX = limitX - offset;
                player.posY = limitY + target.height / 2;
                applyTurn(0, target);
                GameScreen.addSprite((short) 10, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
                GameScreen.addSprite((short) 16, 1, player.posX + offset, player.posY - player.jumpOffset - player.height / 2 - 10 + 5, side, anchor);
            }
            if (tickCount >= 16 && tickCount < 22) {
                target.jumpOffset = 30;
                player.jumpOffset = 25;
            }
            if (tickCount == 16) {
                setTimedShake(5, 5, 10, true);
                toggleDirection();
                player.moveDir = side;
                int offset = 30;
                if (side == 0) {
                    offset = -30;
                }
                player.posX = limitX - offset;
                player.posY = limitY + target.height / 2;
                applyTurn(0, target);
                GameScreen.addSprite((short) 10, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
                GameScreen.addSprite((short) 16, 2, player.posX + offset, player.posY - player.jumpOffset - player.height / 2 + 5, side, anchor);
            }
            if (tickCount == 22) {
                toggleDirection();
                player.moveDir = side;
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                player.posX = limitX - offset;
                player.posY = limitY + target.height / 2;
                applyTurn(0, target);
                target.jumpOffset = 40;
                player.jumpOffset = 35;
                GameScreen.addSprite((short) 19, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
                GameScreen.addSprite((short) 16, 1, player.posX + offset, player.posY - player.jumpOffset - player.height / 2 - 10 + 5, side, anchor);
                // At tick 22, while isIdle(2) is false, applyTurn(2) is applied and sprite 19 is
                // drawn a second time over the one above.
                if (!isIdle(2)) {
                    applyTurn(2, target);
                    GameScreen.addSprite((short) 19, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, side, anchor);
                }
            }
            // The stop-on-arrival check starts at tick 24, one tick after the last scripted event.
            if (tickCount > 23 && Actor.distanceBetween(player.posX, player.posY, player.targetX, player.targetY) < speed) {
                player.velX = 0;
                player.velY = 0;
                player.targetX = player.posX;
                player.targetY = player.posY;
            }
            return;
        }
        if (!isIdle(1)) {
            int offset = 30;
            if (side == 0) {
                offset = -30;
            }
            int offset1 = 0;
            // Frame 2 for mode 184 and 0 otherwise; no other mode changes it here.
            if (mode == 184) {
                offset1 = 2;
            }
            GameScreen.addSprite((short) 26, offset1, player.posX + offset, player.posY - 5, side, anchor);
            // Sprite 108, frame 3, drawn 30 pixels above the landing sprite at the same X.
            GameScreen.addSprite((short) 108, 3, player.posX + offset, player.posY - 35, side, anchor);
            player.velX = 0;
            player.velY = 0;
            player.targetX = player.posX;
            player.targetY = player.posY;
            player.invisible = false;
        }
        applyHits();
    }
}
