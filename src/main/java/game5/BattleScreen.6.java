/*
 * Runs one battle action per tick. update first ends the action if its summoned actor is gone or
 * in state 4, then runs the ActorBase update, then branches on skillId. Most skills hand off to a
 * helper and return. The rest are handled inline: they key on frame against duration, spawn
 * effects through Effects.spawn, deal damage through hitTarget and call finish when done. Several
 * inline skills keep short-lived Particle or Bullet items in the effects list, age them each tick
 * and finish only once frame has reached duration and the list is empty.
 */
package game5;

// Battle action controller: each tick advances the current skill's frame and
// runs its attack pattern, spawning effects and finishing the action when done.
public final class BattleScreen extends ActorBase {
    private int[][] collisionGrid;
    /**
     * Effect variant passed to the scaled effect 102 that skill 28 spawns on its final frame.
     */
    private int effectVariant;
    private int savedX;
    private int savedY;
    private int spawnIndex;
    private int[][] targetSlots;
    /**
     * Only its length is read here: skills 249 and 252 use it as the lifetime of each particle
     * they create.
     */
    private int[][] offsets;
    private int stepCount;
    private Sprite[] sprites;
    private boolean enabled;
    /**
     * Actor that hits and hit effects are placed on. Before most reads, checkTargetsGone is called
     * with 2, or with 3 when summon is read as well.
     */
    private Actor target;
    /**
     * Per-skill work list. Most inline skills store Particle objects in it, but skills 247 and 254
     * store Bullet objects, so the cast at each read follows the current skill. For several
     * skills, finish waits until this list is empty.
     */
    private ObjectList effects;
    /**
     * Short trail particles that skills 247 and 254 drop behind their bullets. They are aged in
     * their own loop and never block finish.
     */
    private ObjectList trailEffects;
    private ObjectList extraEffects;
    private short[] effectIds;
    /**
     * With anchorY, the position the summon is moved back to on frame 24 of skill 219, after being
     * pulled onto the target.
     */
    private int anchorX;
    private int anchorY;
    private int angleSlots;
    private int angleOffset;
    /**
     * Angle handed to computeAim on each tick of skill -1 while frame is still below duration.
     */
    private int angle;
    private int[] angleSteps;
    private int angleIndex;

    /**
     * If the summon is gone or in state 4, the action ends before super.update runs, so neither
     * the base step nor any skill step runs on that tick. After the switch nothing else runs, so a
     * case that breaks and a case that returns both end the tick in the same way.
     */
    public final void update() {
        if (summon != null && (summon.isGone() || summon.state == 4)) {
            finish();
            return;
        }
        super.update();
        // Grouped case labels share one routine, and a few routines check skillId again for small
        // differences, such as 24 against 80 or 251 against 245.
        switch (skillId) {
            case 1:
            case 37:
                updateSparkTrail();
                return;
            case -1:
                // While frame is below duration, skill -1 picks a target and recomputes aim from
                // angle on every tick, so the aim follows a moving target until the action's time
                // runs out.
                if (frame < duration) {
                    seekTarget();
                    aim = computeAim(angle);
                }

                // This finish check runs before this tick's aging and does not return. The loop
                // below and the duration check still run, but frame is already past duration, so
                // the effect 108 below cannot spawn again.
                if (effects.size() == 0 && frame > duration) {
                    finish();
                }

                // Removing an item shifts the next one into the freed slot, so the index steps
                // back by one to avoid skipping it. The same pattern appears in the later aging
                // loops.
                for(int slotIndex = 0; slotIndex < effects.size(); ++slotIndex) {
                    Particle p;
                    (p = (Particle)effects.get(slotIndex)).age++;
                    // The test uses integer division, so a particle is dropped on the tick its age
                    // reaches 8: 7 / 2 is 3, which does not pass, and 8 / 2 is 4, which does.
                    if (p.age / 2 > 3) {
                        effects.remove(p);
                        --slotIndex;
                    }
                }

                // Spawns effect 108 exactly once, on the tick frame equals duration, at the action
                // position with 10 added to y.
                if (frame == duration) {
                    Effects.spawn((short)108, 0, posX, posY + 10, side, caster);
                    return;
                }
                break;
            case 0:
                attackTarget(target, 0);
                return;
            case 2:
                updatePhase3();
                return;
            case 3:
            case 229:
            case 262:
            case 263:
            case 264:
                updatePhase5();
                return;
            case 4:
            case 230:
                updatePhase7();
                return;
            case 5:
            case 231:
                updatePhase8();
                return;
            case 6:
            case 232:
                updatePhase9();
                return;
            case 7:
                updateSpawnBullets();
                return;
            case 233:
                return;
            case 9:
            case 53:
            case 163:
                updateBulletHits();
                return;
            case 11:
                updateAimedShot();
                return;
            case 12:
            case 188:
            case 220:
                updateWaveSpawn();
                return;
            case 13:
            case 258:
                spawnWaveTwo();
                return;
            case 14:
            case 44:
                updateHealEffect();
                return;
            case 15:
            case 38:
                drawThrowFrames();
                return;
            case 16:
            case 51:
                drawCastFrames();
                return;
            case 17:
            case 165:
            case 166:
                // Skills 17, 165 and 166 wait out their duration. They clear summon.attacking only
                // when checkTargetsGone(1) reports the summon still present, then finish.
                if (frame >= duration) {
                    if (!checkTargetsGone(1)) {
                        summon.attacking = false;
                    }
                    finish();
                    return;
                }
                break;
            case 18:
                spawnSweepShots();
                return;
            case 19:
                updateChargeAttack();
                return;
            case 20:
                drawEnemyExplosions();
                return;
            case 21:
            case 33:
            case 176:
                drawBuffFrames();
                return;
            case 22:
            case 98:
                runBossEntry();
                return;
            case 23:
                drawEnemyHits();
                return;
            case 24:
            case 80:
                // Skills 24 and 80 strike on frames 2, 7 and 12. Each strike marks the summon as
                // struck and spawns effect 1 near the base point, scattered by
                // RandomUtil.spread(15) on each axis.
                if (frame == 7 || frame == 2 || frame == 12) {
                    if (!checkTargetsGone(1)) {
                        summon.struck = true;
                    }

                    Effects.spawn((short)1, 0, baseX + RandomUtil.spread(15), baseY + RandomUtil.spread(15), side, caster);
                    if (skillId == 24 && !checkTargetsGone(2)) {
                        // Skill 24 also spawns effect 4 on the target. The y offset uses integer
                        // math: for a height of 42, 42 / 4 * 3 is 30, so y is target.y minus 10
                        // minus a random amount between 0 and 30.
                        Effects.spawn((short)4, 0, target.x + RandomUtil.spread(15), target.y - RandomUtil.between(0, target.height / 4 * 3) - 10, side, caster);
                    }
                }

                if (frame >= duration) {
                    finish();
                    return;
                }
                break;
            case 25:
            case 235:
                updatePlayerAttack();
                return;
            case 26:
            case 236:
                updateBombing();
                return;
            case 27:
                if (frame >= duration) {
                    if (!checkTargetsGone(2)) {
                        // Damage and effect 36 happen only if the target is still there. The
                        // effect sits at the target's mid-height, target.y minus half its height.
                        // finish runs either way.
                        hitTarget(0, target);
                        Effects.spawn((short)36, 0, target.x, target.y - target.height / 2, side, caster);
                    }

                    finish();
                    return;
                }
                break;
            case 28:
                if (frame >= duration) {
                    if (!checkTargetsGone(2)) {
                        hitTarget(0, target);
                        // Unlike the other spawns, this one copies the target's scale and alpha
                        // and passes null where the caster is passed elsewhere.
                        Effects.spawnScaled((short)102, effectVariant, baseX, baseY, target.scale, target.alpha, side, null);
                    }

                    finish();
                    return;
                }
                break;
            case 29:
                updateDash();
                return;
            case 30:
                if (frame >= duration) {
                    Effects.spawn((short)3, 0, posX, posY, side, caster);
                    finish();
                    return;
                }
                break;
            case 31:
            case 55:
            case 56:
            case 191:
            case 223:
                updateShots();
                return;
            case 32:
                tickParticles();
                return;
            case 34:
                drawMoveFrames();
                return;
            case 35:
                drawSlideFrames();
                return;
            case 36:
                if (frame >= duration) {
                    // Skill 36 calls hitTarget with level 1 on its final frame, with no presence
                    // check before it.
                    hitTarget(1, target);
                    finish();
                    return;
                }
                break;
            case 39:
                tickBullets();
                return;
            case 40:
                updatePlayerHit();
                return;
            case 41:
                drawOverlay();
                return;
            case 42:
                drawIdleFrames();
                return;
            case 43:
                drawRunFrames();
                return;
            case 45:
                tickShots();
                return;
            case 46:
                if (frame >= duration) {
                    finish();
                    return;
                }
                break;
            case 47:
            case 48:
                updateHitEffect();
                return;
            case 49:
            case 50:
                updateOrbEffects();
                return;
            case 52:
            case 189:
            case 221:
                updateDustEffects();
                return;
            case 54:
                tickMissiles();
                return;
            case 57:
                updateCriticalSparks();
                return;
            case 58:
                updateSparkEffects();
                return;
            case 59:
            case 60:
            case 62:
                if (frame >= duration) {
                    finish();
                    return;
                }
                break;
            case 61:
                if (frame >= duration) {
                    Effects.spawn((short)60, 2, baseX, baseY, side, caster);
                    finish();
                    return;
                }
                break;
            case 63:
            case 190:
            case 222:
                updateMultiHit();
                return;
            case 64:
            case 66:
                updateFinish();
                return;
            case 65:
                if (frame >= duration) {
                    // Skill 65 ends with applyDelayedOffset, three effects stacked on the base
                    // point and a hitTarget with level 2, all on the same tick as finish.
                    applyDelayedOffset(3, 5, 10, false);
                    Effects.spawn((short)35, 0, baseX, baseY, side, caster);
                    Effects.spawn((short)21, 0, baseX, baseY, side, caster);
                    Effects.spawn((short)107, 0, baseX, baseY, side, caster);
                    hitTarget(2, target);
                    finish();
                    return;
                }
                break;
            case 67:
            case 68:
            case 69:
            case 194:
                runSpecialAttack();
                return;
            case 70:
                // On frame 4, skill 70 moves the position 20 forward along direction and 10 up,
                // asks moveBy for the gap back to the base point, and adds 4 to duration. For
                // example, with direction 1 and base and position both at (100, 200), the position
                // becomes (120, 190), moveBy gets (-20, 10), and finish comes 4 frames later.
                if (frame == 4) {
                    posX += direction * 20;
                    posY -= 10;
                    moveBy(baseX - posX, baseY - posY, null);
                    duration += 4;
                }

                if (frame >= duration) {
                    Effects.spawn((short)4, 0, baseX + RandomUtil.spread(15), baseY + RandomUtil.spread(15), side, caster);
                    finish();
                    return;
                }
                break;
            case 71:
            case 72:
            case 75:
            case 92:
            case 145:
            case 146:
            case 147:
            case 148:
                // These eight skills strike once, on their final frame: mark the summon struck if
                // it is present, spawn a scattered effect 1 at the base point, then finish.
                if (frame >= duration) {
                    if (!checkTargetsGone(1)) {
                        summon.struck = true;
                    }

                    Effects.spawn((short)1, 0, baseX + RandomUtil.spread(15), baseY + RandomUtil.spread(15), side, caster);
                    finish();
                    return;
                }
                break;
            case 73:
            case 78:
                // Skills 73 and 78 strike on frames 0 and 5; skill 79 below does the same on
                // frames 0 and 6. Finishing is a separate check, so a strike frame equal to
                // duration still lands before finish.
                if (frame == 5 || frame == 0) {
                    if (!checkTargetsGone(1)) {
                        summon.struck = true;
                    }

                    Effects.spawn((short)1, 0, baseX + RandomUtil.spread(15), baseY + RandomUtil.spread(15), side, caster);
                }

                if (frame >= duration) {
                    finish();
                    return;
                }
                break;
            case 74:
                fireAtPlayer();
                return;
            case 76:
                if (frame >= duration) {
                    Effects.spawn((short)8, 0, baseX, baseY, side, caster);
                    finish();
                    return;
                }
                break;
            case 77:
                drawIntroSprites();
                return;
            case 79:
                if (frame == 6 || frame == 0) {
                    if (!checkTargetsGone(1)) {
                        summon.struck = true;
                    }

                    Effects.spawn((short)1, 0, baseX + RandomUtil.spread(15), baseY + RandomUtil.spread(15), side, caster);
                }

                if (frame >= duration) {
                    finish();
                    return;
                }
                break;
            case 81:
            case 143:
            case 149:
                updateSwoop();
                return;
            case 82:
            case 144:
                updateGroundSlam();
                return;
            case 83:
            case 180:
            case 212:
                playSpecialHit();
                return;
            case 84:
            case 181:
            case 213:
                updateJumpAttack();
                return;
            case 85:
            case 182:
                updateRainAttack();
                return;
            case 86:
            case 183:
            case 215:
                updateDoubleShot();
                return;
            case 87:
            case 184:
            case 216:
                playDashAttack();
                return;
            case 88:
                playTripleSlash();
                return;
            case 89:
                playDoubleSlash();
                return;
            case 90:
            case 91:
                // Skills 90 and 91 finish only once frame is strictly past duration, unlike the >=
                // tests elsewhere, so their end effect comes later than in a >= skill with the
                // same duration.
                if (frame > duration) {
                    Effects.spawn((short)3, 0, baseX, baseY, side, caster);
                    finish();
                    return;
                }
                break;
            case 93:
                runDashPhase();
                return;
            case 94:
                runShortVolley();
                return;
            case 95:
                runHomingShots();
                return;
            case 96:
                runSpreadShots();
                return;
            case 97:
                runRainAttack();
                return;
            case 99:
                // Effect 3 at the base point on frames 2 and 8; the hit is applied only at the
                // end, once frame exceeds duration.
                if (frame == 2 || frame == 8) {
                    Effects.spawn((short)3, 0, baseX, baseY, side, caster);
                }

                if (frame > duration) {
                    hitTarget(0, target);
                    finish();
                    return;
                }
                break;
            case 100:
                runIntro();
                return;
            case 101:
                runCountdown();
                return;
            case 102:
                runBulletWave();
                return;
            case 103:
                runRetreatPhase();
                return;
            case 104:
                runBurstAttack();
                return;
            case 105:
            case 107:
                if (frame >= duration) {
                    applyDelayedOffset(3, 5, 10, false);
                    Effects.spawn((short)35, 0, posX, posY, side, caster);
                    hitTarget(1, target);
                    finish();
                    return;
                }
                break;
            case 106:
                runSpawnArc();
                return;
            case 108:
                runChargePhase();
                return;
            case 109:
                runChargeAttack();
                return;
            case 110:
                runDiveAttack();
                return;
            case 111:
                runWingAttack();
                return;
            case 112:
                runRetreat();
                return;
            case 113:
            case 150:
            case 151:
            case 152:
            case 153:
                runFinalStrike();
                return;
            case 114:
                runDropAttack();
                return;
            case 115:
                runSpawnLine();
                return;
            case 116:
                runRecovery();
                return;
            case 117:
                runFlyIn();
                return;
            case 118:
                runTauntPhase();
                return;
            case 119:
                runHomingAttack();
                return;
            case 120:
                runShotBurst();
                return;
            case 121:
                updateFlashes();
                return;
            case 122:
                updateBubbles();
                return;
            case 123:
            case 185:
            case 217:
                updateTrail();
                return;
            case 124:
            case 186:
            case 218:
                animateGuard();
                return;
            case 125:
            case 187:
                animateStrike();
                return;
            case 126:
            case 192:
                updateBoltEffects();
                return;
            case 127:
            case 193:
            case 225:
                updateBoomerang();
                return;
            case 128:
                // Skill 128 spawns effect 8 on frames 0 and 8, and skills 129 and 130 add a third
                // on frame 14. Each is scattered around the base point.
                if (frame == 0 || frame == 8) {
                    Effects.spawn((short)8, 0, baseX + RandomUtil.spread(15), baseY + RandomUtil.spread(15), side, caster);
                }

                if (frame >= duration) {
                    finish();
                    return;
                }
                break;
            case 129:
            case 130:
                if (frame == 0 || frame == 8 || frame == 14) {
                    Effects.spawn((short)8, 0, baseX + RandomUtil.spread(15), baseY + RandomUtil.spread(15), side, caster);
                }

                if (frame >= duration) {
                    finish();
                    return;
                }
                break;
            case 131:
            case 132:
                updateSpin();
                return;
            case 133:
                updateDebris();
                return;
            case 134:
            case 135:
                updateSplashes();
                return;
            case 136:
                updateFacing();
                return;
            case 137:
            case 138:
                updateJump();
                return;
            case 139:
                updateDisableFlag();
                return;
            case 140:
                updateSwarm();
                return;
            case 141:
                updateVolleyBullets();
                return;
            case 142:
                updateRainEffect();
                return;
            case 154:
                updateBlockPose();
                return;
            case 155:
                updateQuickDash();
                return;
            case 156:
                playIntro();
                return;
            case 157:
                updateSpinAttack();
                return;
            case 158:
            case 177:
                animateDash();
                return;
            case 159:
                updateTrailEffects();
                return;
            case 160:
                updateDashAttack();
                return;
            case 161:
                playBackstepAttack();
                return;
            case 162:
                updateScoreTicks();
                return;
            case 164:
            case 227:
                // Each particle steps through its animation frames: the first animation for
                // variant 0, the second for variant 1. stage wraps to 0 at that animation's
                // frameCount. When age reaches lifetime the particle is removed, and when
                // RandomUtil.nextInt(2) returns 1 it also hits the target first.
                for(int slotIndex = 0; slotIndex < effects.size(); ++slotIndex) {
                    Particle p;
                    (p = (Particle)effects.get(slotIndex)).tick();
                    ++p.stage;
                    if (p.variant == 0) {
                        if (p.stage >= firstAnim.frameCount) {
                            p.stage = 0;
                        }
                    } else if (p.stage >= secondAnim.frameCount) {
                        p.stage = 0;
                    }

                    if (p.age >= p.lifetime) {
                        if (RandomUtil.nextInt(2) == 1) {
                            hitTarget(0, target);
                        }

                        effects.remove(p);
                        --slotIndex;
                    }
                }

                // New particles come every third frame up to five frames before duration. With a
                // duration of 20, frames 0, 3, 6, 9, 12 and 15 each add one, 15 pixels ahead of
                // the position.
                if (frame <= duration - 5 && frame % 3 == 0) {
                    Particle p;
                    (p = new Particle()).x = posX + direction * 15;
                    p.y = posY;
                    p.dx = direction * (5 + RandomUtil.nextInt(2));
                    // Skill 227 assigns the same horizontal speed formula as the line above.
                    if (skillId == 227) {
                        p.dx = direction * (5 + RandomUtil.nextInt(2));
                    }

                    p.dy = RandomUtil.spread(2);
                    p.lifetime = 6 + RandomUtil.nextInt(3);
                    // Variant 0 is chosen only when RandomUtil.nextInt(3) returns 0; any other
                    // result gives variant 1, which selects the animation used in the loop above.
                    p.variant = RandomUtil.nextInt(3) == 0 ? 0 : 1;
                    effects.add(p);
                    // Each new particle may also spawn effect 108 variant 1 at the target's
                    // mid-height when RandomUtil.nextInt(2) returns 0 and the target is still
                    // present.
                    if (RandomUtil.nextInt(2) == 0 && !checkTargetsGone(2)) {
                        Effects.spawn((short)108, 1, target.x, target.y - target.height / 2, side, caster);
                    }
                }

                // Finish waits both for the duration and for the last particle to expire, so the
                // action can outlast duration by up to one particle lifetime.
                if (frame >= duration && effects.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 167:
                tickStagePhases();
                return;
            case 168:
                updateEnemyFire();
                return;
            case 169:
            case 237:
                tickSparkBurstsLate();
                return;
            case 170:
            case 238:
                tickFallingShots();
                return;
            case 171:
            case 239:
                tickSprites();
                return;
            case 172:
            case 240:
                tickAttackPattern();
                return;
            case 173:
                updateLaserPhase();
                return;
            case 174:
                updateBonusTimer();
                return;
            case 175:
                updateSmokeEffects();
                return;
            case 178:
                updateBeamPhase();
                return;
            case 179:
            case 241:
                updateExplosionSequence();
                return;
            case 195:
                updateSpreadShot();
                return;
            case 196:
                updateExplosions();
                return;
            case 197:
                updateStrikePattern();
                return;
            case 198:
                updateProjectiles();
                return;
            case 199:
                updateLaunch();
                return;
            case 200:
                updateHomingShots();
                return;
            case 201:
                updateVolleys();
                return;
            case 202:
                updateCarpetBombing();
                return;
            case 203:
                updateRetreat();
                return;
            case 204:
                updateShockwaves();
                return;
            case 205:
                updateSpawnRings();
                return;
            case 206:
            case 207:
                updateTargetBeams();
                return;
            case 208:
                updateSparks();
                return;
            case 209:
            case 242:
                updateBarrage();
                return;
            case 210:
            case 243:
                updateWave();
                return;
            case 211:
            case 244:
                spawnSpikeRing();
                return;
            case 214:
                updateBurstAttack();
                return;
            case 219:
                // This finish returns, so the frame-keyed steps below, which read target and
                // summon, do not run on the finishing tick.
                if (frame >= duration || checkTargetsGone(3)) {
                    if (!checkTargetsGone(1)) {
                        summon.attacking = false;
                    }
                    finish();
                    return;
                }

                // On frames 5 and 14, if the summon is within 160 of the target it snaps onto the
                // target. Then direction becomes -1, or 1 when side is 2, and the action is placed
                // 30 pixels from the target along that direction. With side 2 and target.x 200,
                // posX becomes 230.
                if (frame == 5 || frame == 14) {
                    if (Actor.distance(summon.x, summon.y, target.x, target.y) < 160) {
                        summon.x = target.x;
                        summon.y = target.y;
                    }

                    summon.attacking = true;
                    toggleDirection();
                    direction = -1;
                    if (side == 2) {
                        direction = 1;
                    }

                    summon.facing = side;
                    posX = target.x + direction * 30;
                    posY = target.y;
                }

                // Frames 9 and 19 repeat the placement without pulling the summon, so the summon
                // keeps whatever position it has.
                if (frame == 9 || frame == 19) {
                    summon.attacking = true;
                    toggleDirection();
                    direction = -1;
                    if (side == 2) {
                        direction = 1;
                    }

                    summon.facing = side;
                    posX = target.x + direction * 30;
                    posY = target.y;
                }

                // Four hits land on frames 6, 11, 15 and 20. The effect 36 variant alternates: 1
                // on frames 6 and 15, 0 on frames 11 and 20. Every effect is placed 5 pixels back
                // from the target toward the action side, around mid-height.
                if (frame == 6 || frame == 11 || frame == 15 || frame == 20) {
                    int hitVariant = 0;
                    if (frame == 6 || frame == 15) {
                        hitVariant = 1;
                    }

                    Effects.spawn((short)108, 7, target.x - direction * 5, target.y - target.height / 2 + RandomUtil.spread(10), side, caster);
                    applyDelayedOffset(5, 5, 10, true);
                    Effects.spawn((short)36, hitVariant, target.x - direction * 5, target.y - target.height / 2 + RandomUtil.spread(10), side, caster);
                    Effects.spawn((short)25, 4, target.x - direction * 5, target.y - target.height / 2 + RandomUtil.spread(10), side, caster);
                    hitTarget(1, target);
                }

                // Frame 24 stops the summon's attack and moves it back to anchorX and anchorY.
                if (frame == 24) {
                    summon.attacking = false;
                    summon.x = anchorX;
                    summon.y = anchorY;
                    return;
                }
                break;
            case 224:
            case 301:
                updateChainEffects();
                return;
            case 226:
                runOpeningPattern();
                return;
            case 228:
            case 259:
            case 260:
            case 261:
                updatePhase4();
                return;
            case 10:
            case 234:
                spawnWaveOne();
                return;
            case 245:
            case 251:
                // Particles here only age; removeAt by index drops each one when its age reaches
                // lifetime.
                for(int slotIndex = 0; slotIndex < effects.size(); ++slotIndex) {
                    Particle p;
                    (p = (Particle)effects.get(slotIndex)).age++;
                    if (p.age >= p.lifetime) {
                        effects.removeAt(slotIndex);
                        --slotIndex;
                    }
                }

                // On frame 6 the summon starts attacking, and a 6-tick particle of the summon's
                // kind appears 30 pixels in front of it at mid-height.
                if (frame == 6 && !checkTargetsGone(1)) {
                    summon.attacking = true;
                    Particle p;
                    (p = new Particle(summon.x + direction * 30, summon.y - summon.height / 2)).lifetime = 6;
                    p.variant = summon.kind;
                    effects.add(p);
                }

                // On frame 7, if the caster is within 260 of the target, the summon jumps to 30
                // pixels on the near side of the target and leaves a second particle another 30
                // pixels back.
                if (frame == 7 && !checkTargetsGone(3) && Actor.distance(caster.x, caster.y, target.x, target.y) < 260) {
                    summon.x = target.x - direction * 30;
                    summon.y = target.y;
                    Particle p;
                    (p = new Particle(summon.x - direction * 30, summon.y - summon.height / 2)).lifetime = 6;
                    p.variant = summon.kind;
                    effects.add(p);
                }

                if (frame == 8 && !checkTargetsGone(1)) {
                    summon.attacking = false;
                }

                // For skill 251, lift rises in steps of 12 every three frames: frame 8 gives 0,
                // frame 11 gives 12, and frame 20 gives 48. The target is lifted by the same
                // amount.
                if (skillId == 251 && frame >= 8 && frame <= 20 && !checkTargetsGone(3)) {
                    summon.lift = (frame - 8) / 3 * 12;
                    target.lift = summon.lift;
                }

                // Effect 10 follows the target's lifted mid-height on frames 9, 12, 15 and 18;
                // only frames 9 and 15 deal damage.
                if (!checkTargetsGone(2) && (frame == 9 || frame == 12 || frame == 15 || frame == 18)) {
                    Effects.spawn((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, caster);
                    if (frame == 9 || frame == 15) {
                        hitTarget(1, target);
                    }
                }

                if (frame >= this.duration && effects.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 246:
            case 253:
                // Each particle moves through four stages. In stage 0 it is in flight until age
                // equals lifetime; then it stops, picks a hold time of 16 to 24, spawns effects
                // 133 and 59 and hits its owner. In stage 1 it is held until age equals lifetime
                // plus that hold. Stage 2 lasts 4 ticks and stage 3 lasts 2 before removal. The
                // tests use ==, so each change depends on age reaching the exact value.
                for(int slotIndex = 0; slotIndex < effects.size(); ++slotIndex) {
                    Particle p;
                    (p = (Particle)effects.get(slotIndex)).tick();
                    if (p.stage == 0 && p.age == p.lifetime) {
                        p.stage = 1;
                        p.dx = 0;
                        p.dy = 0;
                        p.modifier = RandomUtil.between(16, 24);
                        Effects.spawn((short)133, 1, p.x, p.y, side, caster);
                        Effects.spawn((short)59, 0, p.x, p.y + 5, side, caster);
                        if (p.owner != null) {
                            hitTarget(1, p.owner);
                        }
                    }

                    if (p.stage == 1 && p.age == p.lifetime + p.modifier) {
                        p.stage = 2;
                        p.age = 0;
                    }

                    if (p.stage == 2 && p.age == 4) {
                        p.stage = 3;
                        p.age = 0;
                    }

                    if (p.stage == 3 && p.age == 2) {
                        effects.remove(p);
                        --slotIndex;
                    }
                }

                // On frame 12, one falling particle is created for each spawn point whose actor
                // Actor.find still returns. lifetime is slotIndex + 4, so the landings are
                // staggered one tick apart in spawn-point order.
                if (frame == 12) {
                    for(int slotIndex = 0; slotIndex < spawnPoints.size(); ++slotIndex) {
                        SpawnPoint s;
                        Actor spawned;
                        if ((s = (SpawnPoint)spawnPoints.get(slotIndex)) != null && (spawned = Actor.find((int)s.actorType, s.actorIndex)) != null) {
                            Particle p;
                            (p = new Particle()).dy = RandomUtil.between(30, 40);
                            p.variant = RandomUtil.between(14, 26);
                            p.lifetime = slotIndex + 4;
                            p.x = spawned.x;
                            p.y = spawned.y + RandomUtil.nextInt(5);
                            // Skill 253 adds two more particles, 25 pixels to either side, landing
                            // one and two ticks later. Their y is taken from p.y before p.y is
                            // raised below, so they start from the same ground point.
                            if (skillId == 253) {
                                for(int spread2 = 0; spread2 < 2; ++spread2) {
                                    Particle p2;
                                    (p2 = new Particle()).dy = RandomUtil.between(30, 40);
                                    p2.variant = p.variant + 10;
                                    p2.lifetime = slotIndex + 5 + spread2;
                                    p2.x = spawned.x - 25 + spread2 * 50;
                                    p2.y = p.y - p2.dy * p2.lifetime;
                                    p2.stage = 0;
                                    effects.add(p2);
                                }
                            }

                            // The start point is dy * lifetime above the ground point, the
                            // distance covered by lifetime steps of dy. For example, dy 35 and
                            // lifetime 4 give 140.
                            p.y += -p.dy * p.lifetime;
                            p.stage = 0;
                            p.owner = spawned;
                            effects.add(p);
                        }
                    }

                    // When the summon is present, 1 to 3 extra particles land near the target.
                    // Their lifetimes start after the spawn-point ones, and each is kept only if
                    // Game.terrain.tileAt returns 0 at its landing point.
                    if (!checkTargetsGone(1)) {
                        int count = RandomUtil.between(1, 3);

                        for(int slotIndex = 0; slotIndex < count; ++slotIndex) {
                            Particle p;
                            (p = new Particle()).dy = RandomUtil.between(30, 40);
                            p.variant = RandomUtil.between(14, 26);
                            p.lifetime = 4 + spawnPoints.size() + slotIndex;
                            p.x = target.x + RandomUtil.spread(100);
                            p.y = target.y + RandomUtil.spread(80);
                            p.stage = 0;
                            int tile;
                            if ((tile = Game.terrain.tileAt(p.x, p.y)) == 0) {
                                p.y += -(p.dy * p.lifetime) + RandomUtil.nextInt(5);
                                effects.add(p);
                            }
                        }
                    }
                }

                if (frame >= duration && effects.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 247:
            case 254:
                for(int slotIndex = 0; slotIndex < trailEffects.size(); ++slotIndex) {
                    Particle p;
                    (p = (Particle)trailEffects.get(slotIndex)).age++;
                    if (p.age >= p.lifetime) {
                        trailEffects.remove(p);
                    }
                }

                // Bullets use fixed-point coordinates scaled by 10, so each read divides by 10.
                // Until 10 ticks past its arrival time, a bullet drops 1 to 4 trail particles
                // around its position minus one tenth of its velocity; after that it is removed.
                for(int slotIndex = 0; slotIndex < effects.size(); ++slotIndex) {
                    Bullet b;
                    (b = (Bullet)effects.get(slotIndex)).tick();
                    if (b.age < b.arrivalTime + 10) {
                        int count = RandomUtil.between(1, 4);

                        for(int spread2 = 0; spread2 < count; ++spread2) {
                            Particle p;
                            (p = new Particle(b.fixedX / 10 + RandomUtil.spread(4) - b.velX / 10, b.fixedY / 10 + RandomUtil.spread(4) - b.velY / 10)).lifetime = 4;
                            if (skillId == 254 && spread2 == 0 && RandomUtil.nextInt(3) == 0) {
                                p.lifetime = 5;
                            }

                            trailEffects.add(p);
                        }
                    } else {
                        effects.remove(b);
                    }

                    // On the arrival tick the bullet hits the target and spawns effect 8 where the
                    // bullet is. Skill 254 adds effect 108 variant 1 there, with a random vertical
                    // offset.
                    if (b.age == b.arrivalTime && !checkTargetsGone(2)) {
                        hitTarget(1, target);
                        Effects.spawn((short)8, 0, b.fixedX / 10, b.fixedY / 10, side, caster);
                        if (skillId == 254) {
                            Effects.spawn((short)108, 1, b.fixedX / 10, b.fixedY / 10 + RandomUtil.spread(10), side, caster);
                        }
                    }
                }

                // On frames 10 and 15 a bullet is aimed from the position to the target's
                // mid-height, with all coordinates multiplied by 10. facing becomes 2 when the
                // target lies to the right, deltaX > 0, and 0 otherwise. For example, posX 100 and
                // target.x 160 pass 600 as the x delta.
                if (frame == 10 || frame == 15) {
                    Bullet b = new Bullet(posX * 10, posY * 10);
                    int offsetX = 0;
                    int offsetY = 0;
                    if (!checkTargetsGone(2)) {
                        int deltaX = target.x - posX;
                        Bullet aimed;
                        (aimed = aimBullet(deltaX * 10, (target.y - target.height / 2 - posY) * 10, b, posX * 10, posY * 10, target.x * 10, (target.y - target.height / 2) * 10)).facing = 0;
                        if (deltaX > 0) {
                            aimed.facing = 2;
                        }

                        effects.add(aimed);
                    }
                }

                if (frame >= duration && effects.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 249:
            case 252:
                // Each particle follows its owner. For skill 252, the owner's lift rises by 12
                // every three ages. Effect 10 plays on ages 1, 4, 7 and 10, and damage is dealt on
                // ages 1 and 7.
                for(int slotIndex = 0; slotIndex < effects.size(); ++slotIndex) {
                    Particle p;
                    (p = (Particle)effects.get(slotIndex)).age++;
                    if (skillId == 252) {
                        p.lift = (p.age - 1) / 3 * 12;
                        p.owner.lift = p.lift;
                    }

                    if (p.age == 1 || p.age == 4 || p.age == 7 || p.age == 10) {
                        Effects.spawn((short)10, 0, p.owner.x, p.owner.y - p.owner.lift - p.owner.height / 2, side, caster);
                        if (p.age == 1 || p.age == 7) {
                            hitTarget(1, p.owner);
                        }
                    }

                    if (p.age >= p.lifetime) {
                        effects.removeAt(slotIndex);
                        --slotIndex;
                    }
                }

                if (frame == 7 && !checkTargetsGone(1)) {
                    summon.attacking = true;
                }

                // On frame 8, a particle is made for each spawn point whose actor Actor.find still
                // returns. variant is 0 or 2, and modifier is -1 or 1 to match. The particle sits
                // 30 pixels from the actor: to the right for variant 0, to the left for variant 2.
                // stage starts at a multiple of 3.
                if (frame == 8) {
                    for(int slotIndex = 0; slotIndex < spawnPoints.size(); ++slotIndex) {
                        SpawnPoint s;
                        Actor spawned;
                        if ((s = (SpawnPoint)spawnPoints.get(slotIndex)) != null && (spawned = Actor.find((int)s.actorType, s.actorIndex)) != null) {
                            Particle p;
                            (p = new Particle()).variant = RandomUtil.nextInt(2) << 1;
                            p.modifier = -1;
                            if (p.variant == 2) {
                                p.modifier = 1;
                            }

                            int shift = 30 * p.modifier;
                            p.x = spawned.x - shift;
                            p.lifetime = offsets.length;
                            p.y = spawned.y - spawned.height / 2;
                            p.stage = RandomUtil.nextInt(4) * 3;
                            p.owner = spawned;
                            effects.add(p);
                        }
                    }
                }

                if (!checkTargetsGone(2) && (frame == 9 || frame == 12 || frame == 15 || frame == 18)) {
                    RandomUtil.nextInt(2);
                }

                if (frame == 20 && !checkTargetsGone(1)) {
                    summon.attacking = false;
                }

                if (frame >= duration && effects.size() == 0) {
                    finish();
                    return;
                }
                break;
            case 250:
                updatePhase1();
                return;
            case 248:
            case 255:
                // Skills 248 and 255 act only while the summon is present. On frame 12, if the
                // summon is within 260 of the target, it is placed 5 pixels below the target, and
                // lift is set to 400.
                if (!checkTargetsGone(1)) {
                    if (frame == 6 || frame == 11) {
                        summon.attacking = true;
                    }

                    if (frame == 7) {
                        summon.attacking = false;
                    }

                    if (frame == 12 && Actor.distance(summon.x, summon.y, target.x, target.y) < 260) {
                        summon.x = target.x;
                        summon.y = target.y + 5;
                        summon.lift = 400;
                    }

                    if (frame == 14) {
                        summon.attacking = false;
                        summon.lift = 400;
                    }

                    // Frames 15 to 19 drop lift by 80 each tick: 400, 320, 240, 160, 80, then 0.
                    // Skill 255 also leaves two effect 108 spawns along the fall.
                    if (frame >= 15 && frame <= 19) {
                        if (skillId == 255) {
                            Effects.spawn((short)108, 5, summon.x, summon.y - summon.lift, side, caster);
                            Effects.spawn((short)108, 5, summon.x, summon.y - summon.lift + 40, side, caster);
                        }

                        if (summon.lift >= 0) {
                            summon.lift -= 80;
                        }
                    }

                    // Frame 19 is the landing. It forces lift to 0, then hits the target and
                    // spawns the impact effects at the summon's spot.
                    if (frame == 19) {
                        summon.lift = 0;
                        hitTarget(1, target);
                        Effects.spawn((short)148, 0, summon.x, summon.y, side, caster);
                        if (skillId == 255) {
                            Effects.spawn((short)54, 12, summon.x, summon.y, side, caster);
                        }

                        Effects.spawn((short)45, 0, summon.x, summon.y + 25, side, caster);
                    }
                }

                if (frame > duration) {
                    finish();
                    return;
                }
                break;
            case 271:
                playEffectSequence();
                return;
            case 281:
                updateTrackingShot();
                return;
            case 282:
                playChargeAttack();
                return;
            case 292:
                // As in skill 219, the finish returns before the frame steps below run. There is
                // also no finish check after the switch, so the action ends only through this
                // line.
                if (frame >= duration || checkTargetsGone(3)) {
                    if (!checkTargetsGone(1)) {
                        summon.attacking = false;
                    }
                    finish();
                    return;
                }

                // Placement follows skill 219 but happens on frames 0, 8, 15 and 25. On frame 15
                // the placement runs before the rise below, so posY ends at target.y minus 8.
                if (frame == 0 || frame == 8 || frame == 15 || frame == 25) {
                    if (Actor.distance(summon.x, summon.y, target.x, target.y) < 160) {
                        summon.x = target.x;
                        summon.y = target.y;
                    }

                    summon.attacking = true;
                    toggleDirection();
                    direction = -1;
                    if (side == 2) {
                        direction = 1;
                    }

                    summon.facing = side;
                    posX = target.x + direction * 30;
                    posY = target.y;
                }

                // The rise adds up to 8 + 16 + 24 + 32 + 40 = 120 over frames 15 to 19, and frames
                // 20 to 24 descend by the same steps, so posY ends where it started before the
                // effect 98 spawn on frame 25.
                if (frame >= 15 && frame <= 19) {
                    posY -= 8 * (frame - 14);
                    summon.attacking = true;
                }

                if (frame >= 20 && frame <= 24) {
                    posY += 8 * (frame - 19);
                    summon.attacking = true;
                }

                if (frame == 25) {
                    Effects.spawn((short)98, 0, target.x, posY + 5, side, caster);
                }

                if (frame == 6 || frame == 11 || frame == 15 || frame == 20) {
                    int hitVariant = 0;
                    if (frame == 6 || frame == 15) {
                        hitVariant = 1;
                    }

                    Effects.spawn((short)108, 7, target.x - direction * 5, target.y - target.height / 2 + RandomUtil.spread(10), side, caster);
                    applyDelayedOffset(5, 5, 10, true);
                    Effects.spawn((short)36, hitVariant, target.x - direction * 5, target.y - target.height / 2 + RandomUtil.spread(10), side, caster);
                    Effects.spawn((short)25, 4, target.x - direction * 5, target.y - target.height / 2 + RandomUtil.spread(10), side, caster);
                    hitTarget(1, target);
                }
                break;
            case 302:
                updateChase();
                return;
            case 303:
                runClosingPattern();
                return;
            case 401:
                return;
            case 10001:
                updateStarBursts();
                return;
            case 10002:
                updateBounceState();
                return;
            case 10003:
            case 10017:
            case 10020:
            case 10021:
            case 10022:
            case 10026:
                // These skills end on elapsed Game.clock time against timeLimit, not on frame, so
                // they do not depend on how frame advances.
                if (Game.clock - startTime >= timeLimit) {
                    finish();
                    return;
                }
                break;
            case 10004:
                spawnRingSparks();
                return;
            case 10005:
                runLockOn();
                return;
            case 10006:
                runScrollEnd();
                return;
            case 10007:
                runStarBurst();
                return;
            case 10008:
                runBurstFall();
                return;
            case 10009:
                runRingFlash();
                return;
            case 10010:
            case 10013:
                runTimerAlarm();
                return;
            case 10011:
            case 10024:
                runScrollWait();
                return;
            case 10012:
                runSpiral();
                return;
            case 10015:
                runBounce();
                return;
            case 10018:
                updateDrops();
                return;
            case 10019:
                // While the summon is present, skill 10019 pushes it 15 pixels per tick along
                // direction, and sets the push back to 0 on the finishing tick.
                if (!checkTargetsGone(1)) {
                    summon.pushX = direction * 15;
                }

                if (frame >= duration) {
                    if (!checkTargetsGone(1)) {
                        summon.pushX = 0;
                    }

                    finish();
                    return;
                }
                break;
            case 10023:
                updateSparkles();
                return;
            case 10025:
                if (frame >= duration) {
                    Effects.spawn((short)57, 0, baseX, baseY, side, caster);
                    finish();
                    return;
                }
                break;
            case 10027:
                if (frame >= duration) {
                    finish();
                    return;
                }
                break;
            // Breaking here instead of returning makes no difference, since nothing runs after the
            // switch.
            case 10028:
                tickSparkBursts();
                break;
            case 10030:
                spinRings();
                return;
            // Skills with no case, along with 233 and 401, get only the base update here and never
            // call finish from this method.
            default:
                break;
        }

    }

}
