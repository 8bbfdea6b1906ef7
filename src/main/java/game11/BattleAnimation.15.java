package game11;

public final class BattleAnimation extends Actor2
{
    private Actor target;
    private ObjectList debris;
    private int tickCount;
    private int bounceSpeed;

    // Strike with a knock-back hit, then skill-specific follow-up effects
    private void drawSpecialA() {
        // Phase 4 lands the knock-back hit. A kind-1 target goes to state 3 unless it is already
        // in state 4, which is never overwritten here.
        if (phase == 4) {
            int offsetX = 28;
            if (facing == 0) {
                offsetX = -28;
            }
            if (!targetGone(2)) {
                Actor2.knockBack(-6, target);
                if (target.kind == 1 && target.state != 4) {
                    target.state = 3;
                }
                EffectManager.spawn((short) 8, 0, target.x, target.y - attacker.height / 2, facing, spritePlayer);
            }
            if (!targetGone(1)) {
                // Division binds tighter than the shift, so this is two thirds of the height. For
                // example, height 60 gives 40, and the effect spawns 30 above the ground point,
                // raised by z.
                EffectManager.spawn((short) 25, 2, attacker.x + offsetX, attacker.y - attacker.z - (attacker.height / 3 << 1) + 10, facing, spritePlayer);
            }
        }
        if (phase == 5) {
            // The phase 5 offset has the opposite sign to the phase 4 strike offset, so the timed
            // effect sits behind the start point rather than in front of it.
            int offsetX = -15;
            if (facing == 0) {
                offsetX = 15;
            }
            EffectManager.spawnTimed((short) 30, 0, startX + offsetX, startY, 150, facing, spritePlayer);
        }
        // Only one branch runs per tick: skill 83 at phase 15, skill 180 or 212 at phases 13 and
        // 17. Every other skill falls straight through to the end check.
        spawnEffects: {
            int offsetX;
            short effectId;
            int variant;
            if (skillId != 83) {
                if (skillId == 180) {
                    if (phase != 13 && phase != 17) {
                        break spawnEffects;
                    }
                    applyAimOffset(5, 5, 10, true);
                    playEffect(2, target);
                    int sideOffset = 28;
                    if (facing == 0) {
                        sideOffset = -28;
                    }
                    if (!targetGone(2)) {
                        EffectManager.spawn((short) 8, 0, target.x, target.y - attacker.height / 2, facing, spritePlayer);
                        EffectManager.spawn((short) 108, 0, target.x, target.y - attacker.height / 2, facing, spritePlayer);
                    }
                    if (!targetGone(1)) {
                        EffectManager.spawn((short) 25, 2, attacker.x + sideOffset, attacker.y - attacker.z - (attacker.height / 3 << 1) + 10, facing, spritePlayer);
                        EffectManager.spawn((short) 54, phase == 13 ? 7 : 6, attacker.x + sideOffset, attacker.y - attacker.z - (attacker.height / 3 << 1) + 10, facing, spritePlayer);
                    }
                    break spawnEffects;
                }
                if (skillId != 212) {
                    break spawnEffects;
                }
                // advance the rising particles and drop the expired ones
                for (int index = 0; index < debris.size(); index++) {
                    Particle particle;
                    (particle = (Particle) debris.elementAt(index)).update();
                    if (particle.age >= particle.lifetime) {
                        debris.removeElement(particle);
                        index--;
                    }
                }
                // Every third phase before phaseLimit adds one rising particle near the start
                // point, unless effects are switched off. Upward speed is 1 to 4 and lifetime is
                // 10 to 14.
                if (phase < phaseLimit && phase % 3 == 0 && !Game.effectsOff) {
                    Particle particle;
                    (particle = new Particle()).x = startX + Rand.next(15);
                    particle.y = startY + 15 + Rand.next(5);
                    particle.vx = Rand.next(2);
                    particle.vy = -Rand.between(1, 4);
                    particle.lifetime = Rand.between(10, 14);
                    debris.addElement(particle);
                }
                if (phase != 13 && phase != 17) {
                    break spawnEffects;
                }
                applyAimOffset(5, 5, 10, true);
                playEffect(2, target);
                offsetX = 28;
                if (facing == 0) {
                    offsetX = -28;
                }
                if (!targetGone(2)) {
                    EffectManager.spawn((short) 8, 0, target.x, target.y - attacker.height / 2, facing, spritePlayer);
                    EffectManager.spawn((short) 108, 0, target.x, target.y - attacker.height / 2, facing, spritePlayer);
                }
                if (targetGone(1)) {
                    break spawnEffects;
                }
                EffectManager.spawn((short) 25, 2, attacker.x + offsetX, attacker.y - attacker.z - (attacker.height / 3 << 1) + 10, facing, spritePlayer);
                // The trailing spawn after the block is shared by the 212 and 83 branches. Each
                // branch sets its own effect id and variant, or breaks out before reaching it.
                effectId = 54;
                variant = phase == 13 ? 7 : 9;
            } else {
                if (phase != 15) {
                    break spawnEffects;
                }
                applyAimOffset(5, 5, 10, true);
                playEffect(2, target);
                offsetX = 28;
                if (facing == 0) {
                    offsetX = -28;
                }
                if (!targetGone(2)) {
                    EffectManager.spawn((short) 8, 0, target.x, target.y - attacker.height / 2, facing, spritePlayer);
                    EffectManager.spawn((short) 108, 0, target.x, target.y - attacker.height / 2, facing, spritePlayer);
                }
                if (targetGone(1)) {
                    break spawnEffects;
                }
                EffectManager.spawn((short) 25, 2, attacker.x + offsetX, attacker.y - attacker.z - (attacker.height / 3 << 1) + 10, facing, spritePlayer);
                effectId = 54;
                variant = 0;
            }
            EffectManager.spawn(effectId, variant, attacker.x + offsetX, attacker.y - attacker.z - (attacker.height / 3 << 1) + 10, facing, spritePlayer);
        }
        // For skill 212 the end waits until every rising particle has expired. No new particles
        // are added once phase reaches phaseLimit, so the list drains within their lifetime of 10
        // to 13 ticks.
        if (phase >= phaseLimit && (skillId != 212 || debris.size() == 0)) {
            resolveHits();
        }
    }

    // Same strike with rising particles; ends once all particles are gone
    private void drawSpecialB() {
        // Hits are resolved at the top of the tick, before this tick's particles are updated or
        // spawned. The move only ends once phaseLimit is reached and every particle has expired,
        // so the last particles play out after spawning stops.
        if (phase >= phaseLimit && debris.size() == 0) {
            resolveHits();
        }
        if (phase == 4) {
            int offsetX = 28;
            if (facing == 0) {
                offsetX = -28;
            }
            if (!targetGone(2)) {
                Actor2.knockBack(-6, target);
                if (target.kind == 1 && target.state != 4) {
                    target.state = 3;
                }
                EffectManager.spawn((short) 8, 0, target.x, target.y - attacker.height / 2, facing, spritePlayer);
            }
            if (!targetGone(1)) {
                EffectManager.spawn((short) 25, 2, attacker.x + offsetX, attacker.y - attacker.z - (attacker.height / 3 << 1) + 10, facing, spritePlayer);
            }
        }
        if (phase == 5) {
            int offsetX = -15;
            if (facing == 0) {
                offsetX = 15;
            }
            EffectManager.spawnTimed((short) 30, 0, startX + offsetX, startY, 150, facing, spritePlayer);
        }
        // Removing while walking forward shifts later particles down one slot, so the index steps
        // back to revisit the slot; without that, the particle after each removed one would skip
        // its update for a tick.
        for (int index = 0; index < debris.size(); index++) {
            Particle particle;
            (particle = (Particle) debris.elementAt(index)).update();
            if (particle.age >= particle.lifetime) {
                debris.removeElement(particle);
                index--;
            }
        }
        if (phase < phaseLimit && phase % 3 == 0 && !Game.effectsOff) {
            Particle particle;
            (particle = new Particle()).x = startX + Rand.next(15);
            particle.y = startY + 15 + Rand.next(5);
            particle.vx = Rand.next(2);
            particle.vy = -Rand.between(1, 4);
            particle.lifetime = Rand.between(10, 14);
            debris.addElement(particle);
        }
        if (phase == 13 || phase == 17) {
            applyAimOffset(5, 5, 10, true);
            playEffect(2, target);
            int offsetX = 28;
            if (facing == 0) {
                offsetX = -28;
            }
            if (!targetGone(2)) {
                EffectManager.spawn((short) 8, 0, target.x, target.y - attacker.height / 2, facing, spritePlayer);
                EffectManager.spawn((short) 108, 0, target.x, target.y - attacker.height / 2, facing, spritePlayer);
            }
            if (!targetGone(1)) {
                EffectManager.spawn((short) 25, 2, attacker.x + offsetX, attacker.y - attacker.z - (attacker.height / 3 << 1) + 10, facing, spritePlayer);
                EffectManager.spawn((short) 54, phase == 13 ? 4 : 9, attacker.x + offsetX, attacker.y - attacker.z - (attacker.height / 3 << 1) + 10, facing, spritePlayer);
            }
        }
    }

    // Three shots in a row, then the hit on the target
    private void drawBurst() {
        // All three shots and the hit are spawned together on the single tick that phaseLimit is
        // reached.
        if (phase >= phaseLimit) {
            if (!targetGone(1)) {
                int firstOffset = 20;
                if (facing == 0) {
                    firstOffset = -20;
                }
                EffectManager.spawn((short) 16, 1, attacker.x + firstOffset, attacker.y - attacker.z - attacker.height / 2 - 10, facing, spritePlayer);
                int secondOffset = 13;
                if (facing == 0) {
                    secondOffset = -13;
                }
                EffectManager.spawn((short) 16, 1, attacker.x + secondOffset, attacker.y - attacker.z - attacker.height / 2 - 10, facing, spritePlayer);
                int thirdOffset = 5;
                if (facing == 0) {
                    thirdOffset = -5;
                }
                EffectManager.spawn((short) 16, 1, attacker.x + thirdOffset, attacker.y - attacker.z - attacker.height / 2 - 10, facing, spritePlayer);
            }
            if (!targetGone(2)) {
                applyAimOffset(3, 5, 10, false);
                playEffect(1, target);
                EffectManager.spawn((short) 10, 0, target.x, target.y - target.z - target.height / 2, facing, spritePlayer);
            }
            resolveHits();
        }
    }

    // Three staggered slashes, then the hit on the target
    private void drawWave() {
        if (phase >= phaseLimit) {
            if (!targetGone(1)) {
                int firstOffset = 20;
                if (facing == 0) {
                    firstOffset = -20;
                }
                EffectManager.spawn((short) 16, 0, attacker.x + firstOffset, attacker.y - attacker.z - attacker.height / 2 - 10, facing, spritePlayer);
                int secondOffset = 15;
                if (facing == 0) {
                    secondOffset = -13;
                }
                EffectManager.spawn((short) 16, 0, attacker.x + secondOffset, attacker.y - attacker.z - attacker.height / 2 - 7, facing, spritePlayer);
                int thirdOffset = 10;
                if (facing == 0) {
                    thirdOffset = -5;
                }
                EffectManager.spawn((short) 16, 0, attacker.x + thirdOffset, attacker.y - attacker.z - attacker.height / 2 - 4, facing, spritePlayer);
            }
            if (!targetGone(2)) {
                playEffect(1, target);
                EffectManager.spawn((short) 10, 0, target.x, target.y - target.z - target.height / 2, facing, spritePlayer);
            }
            resolveHits();
        }
    }

    // Leap combo: launches the target, hits it three times in the air and returns
    private void updateMoveEffect() {
        // The combo runs only before phaseLimit and while the target is present by check 3. Once
        // either fails, the tick falls through to the final blow and ends the move.
        if (phase < phaseLimit && !targetGone(3)) {
            // The afterimage is on only while the attacker is travelling between hits. It is off
            // on the hit phases 20, 26, 32 and 38 themselves.
            if (phase > 12 && phase < 20 || phase > 22 && phase < 26 || phase > 28 && phase < 32 || phase > 34 && phase < 38) {
                attacker.afterimage = true;
            } else {
                attacker.afterimage = false;
            }
            if (phase == 17) {
                attacker.y = target.y;
                bounceSpeed = 8;
            }
            // The lift decays by halving over phases 17 to 19: 8, then 4, then 2, so target.z
            // rises by 14 before phase 20 sets it to a fixed 20.
            if (phase < 20 && phase >= 17) {
                target.z += bounceSpeed;
                bounceSpeed /= 2;
            }
            if (phase >= 20 && phase < 26) {
                bounceSpeed = 0;
                target.z = 20;
                attacker.z = 15;
            }
            if (phase == 20) {
                applyAimOffset(5, 5, 10, true);
                int offsetX = 20;
                if (facing == 0) {
                    offsetX = -20;
                }
                // The attacker is snapped beside the target each time it hits, mirrored by facing
                // and placed half the target's height below the end point.
                attacker.x = this.endX - offsetX;
                attacker.y = this.endY + target.height / 2;
                playEffect(0, target);
                EffectManager.spawn((short) 10, 0, target.x, target.y - target.z - target.height / 2, facing, spritePlayer);
                int variant = 1;
                // Skill 184 uses negative variants and a shorter reach for the slash effect.
                if (skillId == 184) {
                    variant = -1;
                    offsetX = 10;
                    if (facing == 0) {
                        offsetX = -10;
                    }
                }
                EffectManager.spawn((short) 16, variant, attacker.x + offsetX, attacker.y - attacker.z - attacker.height / 2 - 10 + 5, facing, spritePlayer);
                if (skillId == 216) {
                    EffectManager.spawn((short) 136, 0, attacker.x + offsetX, attacker.y - attacker.z - attacker.height / 2 - 10 + 5, facing, spritePlayer);
                }
            }
            if (phase >= 26 && phase < 32) {
                target.z = 30;
                attacker.z = 25;
            }
            if (phase == 26) {
                applyAimOffset(5, 5, 10, true);
                updateFacing();
                attacker.direction = facing;
                int offsetX = 30;
                if (facing == 0) {
                    offsetX = -30;
                }
                attacker.x = this.endX - offsetX;
                attacker.y = this.endY + target.height / 2;
                playEffect(0, target);
                EffectManager.spawn((short) 10, 0, target.x, target.y - target.z - target.height / 2, facing, spritePlayer);
                int variant = 2;
                if (skillId == 184) {
                    variant = -2;
                    offsetX = 15;
                    if (facing == 0) {
                        offsetX = -15;
                    }
                }
                EffectManager.spawn((short) 16, variant, attacker.x + offsetX, attacker.y - attacker.z - attacker.height / 2 + 5, facing, spritePlayer);
            }
            if (phase == 32) {
                updateFacing();
                attacker.direction = facing;
                int offsetX = 20;
                if (facing == 0) {
                    offsetX = -20;
                }
                attacker.x = this.endX - offsetX;
                attacker.y = this.endY + target.height / 2;
                playEffect(0, target);
                target.z = 40;
                attacker.z = 35;
                EffectManager.spawn((short) 19, 0, target.x, target.y - target.z - target.height / 2, facing, spritePlayer);
                int variant = 1;
                if (skillId == 184) {
                    variant = -1;
                    offsetX = 10;
                    if (facing == 0) {
                        offsetX = -10;
                    }
                }
                EffectManager.spawn((short) 16, variant, attacker.x + offsetX, attacker.y - attacker.z - attacker.height / 2 - 10 + 5, facing, spritePlayer);
            }
            if (phase == 38) {
                updateFacing();
                attacker.direction = facing;
                Bullet bullet = new Bullet();
                int offsetX = 20;
                if (facing == 0) {
                    offsetX = -20;
                }
                // swap start and end so the attacker travels back
                int oldEndX = this.endX;
                int oldEndY = this.endY;
                this.endX = startX;
                this.endY = startY;
                startX = oldEndX;
                startY = oldEndY;
                int deltaX = this.endX - (startX - offsetX);
                int deltaY = this.endY - startY;
                attacker.x = startX - offsetX;
                attacker.y = startY;
                attacker.z = 0;
                target.z = 0;
                fireBullet(deltaX, deltaY, bullet);
                attacker.vx = bullet.dx;
                // The bullet's dy is negated before it is used as the attacker's vertical
                // velocity, so the bullet's y axis runs opposite to the actor's.
                attacker.vy = -bullet.dy;
                attacker.targetX = bullet.destX;
                attacker.targetY = bullet.destY;
            }
            // stop once the return position is reached
            if (phase > 38 && Actor.distance(attacker.x, attacker.y, attacker.targetX, attacker.targetY) < arriveDistance) {
                attacker.vx = 0;
                attacker.vy = 0;
                attacker.targetX = attacker.x;
                attacker.targetY = attacker.y;
            }
            return;
        }
        if (!targetGone(2)) {
            playEffect(2, target);
            EffectManager.spawn((short) 19, 0, target.x, target.y - target.z - target.height / 2, facing, spritePlayer);
        }
        if (!targetGone(1)) {
            int offsetX = 30;
            int offsetY = 0;
            if (facing == 0) {
                offsetX = -30;
            }
            int variant = 0;
            if (skillId == 184) {
                variant = 2;
                offsetY = 10;
            } else if (skillId == 216) {
                variant = 3;
                offsetY = 10;
            }
            EffectManager.spawn((short) 26, variant, attacker.x + offsetX, attacker.y - 5 + offsetY, facing, spritePlayer);
            // The movement state is cleared so the attacker stays put after the move resolves.
            attacker.vx = 0;
            attacker.vy = 0;
            attacker.targetX = attacker.x;
            attacker.targetY = attacker.y;
            attacker.afterimage = false;
        }
        resolveHits();
    }

    // Leap combo that leaves a trail of particles while the attacker moves
    private void updateSkillEffect() {
        // The move ends when the target is gone by check 3, even mid-combo. Otherwise it waits for
        // phaseLimit and for the trail list to empty, and trail particles last five ticks.
        if (phase >= phaseLimit && debris.size() == 0 || targetGone(3)) {
            if (!targetGone(2)) {
                playEffect(2, target);
                EffectManager.spawn((short) 19, 0, target.x, target.y - target.z - target.height / 2, facing, spritePlayer);
            }
            if (!targetGone(1)) {
                int offsetX = 30;
                int offsetY = 0;
                if (facing == 0) {
                    offsetX = -30;
                }
                int variant = 0;
                EffectManager.spawn((short) 26, 3, attacker.x + offsetX, attacker.y - 5 + 10, facing, spritePlayer);
                attacker.vx = 0;
                attacker.vy = 0;
                attacker.targetX = attacker.x;
                attacker.targetY = attacker.y;
                attacker.afterimage = false;
            }
            new StringBuffer("vecSubEff size = ").append(debris.size()).toString();
            resolveHits();
            return;
        }
        // The afterimage is on only while the attacker is travelling between hits. It is off on
        // the hit phases 20, 26, 32 and 38 themselves.
        if (phase > 12 && phase < 20 || phase > 22 && phase < 26 || phase > 28 && phase < 32 || phase > 34 && phase < 38) {
            attacker.afterimage = true;
        } else {
            attacker.afterimage = false;
        }
        if (phase == 17) {
            attacker.y = target.y;
            bounceSpeed = 8;
        }
        // The lift decays by halving over phases 17 to 19: 8, then 4, then 2, so target.z rises by
        // 14 before phase 20 sets it to a fixed 20.
        if (phase < 20 && phase >= 17) {
            target.z += bounceSpeed;
            bounceSpeed /= 2;
        }
        if (phase >= 20 && phase < 26) {
            bounceSpeed = 0;
            target.z = 20;
            attacker.z = 15;
        }
        if (phase == 20) {
            applyAimOffset(5, 5, 10, true);
            int offsetX = 20;
            if (facing == 0) {
                offsetX = -20;
            }
            attacker.x = this.endX - offsetX;
            attacker.y = this.endY + target.height / 2;
            playEffect(0, target);
            EffectManager.spawn((short) 10, 0, target.x, target.y - target.z - target.height / 2, facing, spritePlayer);
            int variant = 0;
            EffectManager.spawn((short) 16, 1, attacker.x + offsetX, attacker.y - attacker.z - attacker.height / 2 - 10 + 5, facing, spritePlayer);
            EffectManager.spawn((short) 136, 0, attacker.x + offsetX, attacker.y - attacker.z - attacker.height / 2 - 10 + 5, facing, spritePlayer);
        }
        if (phase >= 26 && phase < 32) {
            target.z = 30;
            attacker.z = 25;
        }
        if (phase == 26) {
            applyAimOffset(5, 5, 10, true);
            updateFacing();
            attacker.direction = facing;
            int offsetX = 30;
            if (facing == 0) {
                offsetX = -30;
            }
            attacker.x = this.endX - offsetX;
            attacker.y = this.endY + target.height / 2;
            playEffect(0, target);
            EffectManager.spawn((short) 10, 0, target.x, target.y - target.z - target.height / 2, facing, spritePlayer);
            int variant = 0;
            EffectManager.spawn((short) 16, 2, attacker.x + offsetX, attacker.y - attacker.z - attacker.height / 2 + 5, facing, spritePlayer);
        }
        if (phase == 32) {
            updateFacing();
            attacker.direction = facing;
            int offsetX = 20;
            if (facing == 0) {
                offsetX = -20;
            }
            attacker.x = this.endX - offsetX;
            attacker.y = this.endY + target.height / 2;
            playEffect(0, target);
            target.z = 40;
            attacker.z = 35;
            EffectManager.spawn((short) 19, 0, target.x, target.y - target.z - target.height / 2, facing, spritePlayer);
            int variant = 0;
            EffectManager.spawn((short) 16, 1, attacker.x + offsetX, attacker.y - attacker.z - attacker.height / 2 - 10 + 5, facing, spritePlayer);
        }
        if (phase == 38) {
            updateFacing();
            attacker.direction = facing;
            Bullet bullet = new Bullet();
            int offsetX = 20;
            if (facing == 0) {
                offsetX = -20;
            }
            // swap start and end so the attacker travels back
            int oldEndX = this.endX;
            int oldEndY = this.endY;
            this.endX = startX;
            this.endY = startY;
            startX = oldEndX;
            startY = oldEndY;
            int deltaX = this.endX - (startX - offsetX);
            int deltaY = this.endY - startY;
            attacker.x = startX - offsetX;
            attacker.y = startY;
            attacker.z = 0;
            target.z = 0;
            fireBullet(deltaX, deltaY, bullet);
            attacker.vx = bullet.dx;
            // The bullet's dy is negated before it is used as the attacker's vertical velocity, so
            // the bullet's y axis runs opposite to the actor's.
            attacker.vy = -bullet.dy;
            attacker.targetX = bullet.destX;
            attacker.targetY = bullet.destY;
        }
        // stop once the return position is reached
        if (phase > 38 && Actor.distance(attacker.x, attacker.y, attacker.targetX, attacker.targetY) < arriveDistance) {
            attacker.vx = 0;
            attacker.vy = 0;
            attacker.targetX = attacker.x;
            attacker.targetY = attacker.y;
        }
        // Trail particles are added only in the four travel windows before each hit, and each call
        // also pushes the attacker forward.
        if (phase >= 12 && phase <= 15) {
            addTrailEffect();
        } else if (phase >= 22 && phase <= 25) {
            addTrailEffect();
        } else if (phase >= 28 && phase <= 31) {
            addTrailEffect();
        } else if (phase >= 34 && phase <= 37) {
            addTrailEffect();
        }
        // trail particles live for five ticks
        for (int index = 0; index < debris.size(); index++) {
            Particle particle = (Particle) debris.elementAt(index);
            Particle current = particle;
            particle.age++;
            if (current.age >= 5) {
                debris.removeElementAt(index);
                index--;
            }
        }
    }

    private void addTrailEffect() {
        Particle particle;
        (particle = new Particle(attacker.x, attacker.y + 2)).frame = (phase - 12) / 2;
        if (particle.frame >= trailAnim.frameCount) {
            particle.frame = trailAnim.frameCount - 1;
        }
        debris.addElement(particle);
        if (facing == 0) {
            // The unary minus binds before the shift, so this is -4 times speed. The attacker is
            // pushed forward on every tick that adds a trail.
            attacker.vx = -attacker.speed << 2;
            return;
        }
        attacker.vx = attacker.speed << 2;
    }

    // Short leap combo: two hits in the air, a final blow, then landing
    private void updateFinishEffect() {
        // The combo runs only before phaseLimit and while the target is present by check 3. Once
        // either fails, the tick falls through to the final blow and ends the move.
        if (phase < phaseLimit && !targetGone(3)) {
            // The afterimage is on only while the attacker is travelling between hits. It is off
            // on the hit phases 10, 16 and 22.
            if (phase > 2 && phase < 10 || phase > 12 && phase < 16 || phase > 18 && phase < 22) {
                attacker.afterimage = true;
            } else {
                attacker.afterimage = false;
            }
            if (phase == 7) {
                attacker.y = target.y;
                bounceSpeed = 8;
            }
            // The lift decays by halving over phases 7 to 9: 8, then 4, then 2, so target.z rises
            // by 14 before phase 10 sets it to a fixed 20.
            if (phase < 10 && phase >= 7) {
                target.z += bounceSpeed;
                bounceSpeed /= 2;
            }
            if (phase >= 10 && phase < 16) {
                bounceSpeed = 0;
                target.z = 20;
                attacker.z = 15;
            }
            if (phase == 10) {
                applyAimOffset(5, 5, 10, true);
                int offsetX = 20;
                if (facing == 0) {
                    offsetX = -20;
                }
                attacker.x = endX - offsetX;
                attacker.y = endY + target.height / 2;
                playEffect(0, target);
                EffectManager.spawn((short) 10, 0, target.x, target.y - target.z - target.height / 2, facing, spritePlayer);
                EffectManager.spawn((short) 16, 1, attacker.x + offsetX, attacker.y - attacker.z - attacker.height / 2 - 10 + 5, facing, spritePlayer);
            }
            if (phase >= 16 && phase < 22) {
                target.z = 30;
                attacker.z = 25;
            }
            if (phase == 16) {
                applyAimOffset(5, 5, 10, true);
                updateFacing();
                attacker.direction = facing;
                int offsetX = 30;
                if (facing == 0) {
                    offsetX = -30;
                }
                attacker.x = endX - offsetX;
                attacker.y = endY + target.height / 2;
                playEffect(0, target);
                EffectManager.spawn((short) 10, 0, target.x, target.y - target.z - target.height / 2, facing, spritePlayer);
                EffectManager.spawn((short) 16, 2, attacker.x + offsetX, attacker.y - attacker.z - attacker.height / 2 + 5, facing, spritePlayer);
            }
            // Phase 22 is the final aerial hit. When the target is still present it also plays the
            // closing hit at once, since no return leg follows.
            if (phase == 22) {
                updateFacing();
                attacker.direction = facing;
                int offsetX = 20;
                if (facing == 0) {
                    offsetX = -20;
                }
                attacker.x = endX - offsetX;
                attacker.y = endY + target.height / 2;
                playEffect(0, target);
                target.z = 40;
                attacker.z = 35;
                EffectManager.spawn((short) 19, 0, target.x, target.y - target.z - target.height / 2, facing, spritePlayer);
                EffectManager.spawn((short) 16, 1, attacker.x + offsetX, attacker.y - attacker.z - attacker.height / 2 - 10 + 5, facing, spritePlayer);
                if (!targetGone(2)) {
                    playEffect(2, target);
                    EffectManager.spawn((short) 19, 0, target.x, target.y - target.z - target.height / 2, facing, spritePlayer);
                }
            }
            // stop once the target position is reached
            if (phase > 23 && Actor.distance(attacker.x, attacker.y, attacker.targetX, attacker.targetY) < arriveDistance) {
                attacker.vx = 0;
                attacker.vy = 0;
                attacker.targetX = attacker.x;
                attacker.targetY = attacker.y;
            }
            return;
        }
        if (!targetGone(1)) {
            int offsetX = 30;
            if (facing == 0) {
                offsetX = -30;
            }
            int variant = 0;
            if (skillId == 184) {
                variant = 2;
            }
            EffectManager.spawn((short) 26, variant, attacker.x + offsetX, attacker.y - 5, facing, spritePlayer);
            EffectManager.spawn((short) 108, 3, attacker.x + offsetX, attacker.y - 35, facing, spritePlayer);
            attacker.vx = 0;
            attacker.vy = 0;
            attacker.targetX = attacker.x;
            attacker.targetY = attacker.y;
            attacker.afterimage = false;
        }
        resolveHits();
    }
}
