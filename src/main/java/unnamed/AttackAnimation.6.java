/*
 * Advances one attack sequence by one frame on each update call. After an early exit for a dead
 * caster or one in state 4, and after the base Entity update, spriteSlot picks the behaviour. Most
 * ids hand off to a dedicated method. The inline branches run short timelines that compare
 * effectTimer with maxSteps, spawn visuals through EffectRenderer, deal hits through applyMode and
 * finish through applyEffects. State that lasts from frame to frame lives in fields: the effects
 * and effects3 lists carry Particle or Projectile objects across calls, and caster and target are
 * moved, hidden and lifted directly. Ids that share a branch are told apart inside it by testing
 * spriteSlot again.
 */
package unnamed;

// Per-frame state machine for attack sequences: update() dispatches on the
// current state id and each branch drives its own effects, then ends the
// sequence through applyEffects().
public final class AttackAnimation extends Entity {

    private int[][] frameTable;
    /**
     * Passed as the amount argument of EffectRenderer.spawnLinked in state 28, the only place
     * update reads it.
     */
    private int damage;
    private int stepCount;
    private int stepIndex;
    private int stepDelay;
    private int[][] offsets;
    private int[][] offsets2;
    private int limit;
    private Sprite[] sprites;
    private boolean visible;
    /**
     * Character that hits, strike effects and projectiles aim at. Branches call targetGone(2)
     * before reading it and targetGone(3) where caster and target are used together; targetGone(1)
     * guards writes to caster.
     */
    private Character target;
    /**
     * List of live objects owned by the running branch. Most branches store Particle entries;
     * states 247 and 254 store Projectile entries. Each branch casts to the type it stored, so one
     * state's contents must not be read by another. Many branches end only once this list is
     * empty, so spawned objects always finish their own life.
     */
    private ObjectList effects;
    /**
     * Short-lived trail particles left behind the projectiles of states 247 and 254, aged and
     * removed separately from effects.
     */
    private ObjectList effects3;
    private ObjectList extraEffects;
    private short[] frameIds;
    private int savedX; // caster position restored when state 219 ends
    /**
     * Paired with savedX; both are written back to the caster only on frame 24 of state 219.
     */
    private int savedY;
    private int anchorX;
    private int anchorY;
    /**
     * Fed to lookupValue to refresh idleAnim while state -1 is still in flight.
     */
    private int originY;
    private int[] effectSteps;
    private int mode;

    /**
     * Runs once per frame. Whether a case returns or breaks makes no difference, because no code
     * follows the switch. Ids with no case fall to default and do nothing here. Inline timelines
     * assume effectTimer moves forward between calls, so the frame-equality tests such as
     * effectTimer == 7 fire once each.
     */
    public final void update() {
        // Ends the sequence at once when its caster has died or sits in state 4, so no branch runs
        // for that caster. A null caster skips this check and the sequence continues.
        if (caster != null && (caster.isDead() || caster.state == 4)) {
            applyEffects();
            return;
        }
        // The base update runs before dispatch, so every branch sees the Entity state already
        // processed for this frame.
        super.update();
        // spriteSlot serves as the state id. Several ids share one branch or handler, and a few
        // branches test spriteSlot again to add extras for one of their ids.
        switch (spriteSlot) {
            // Homing shot: it steers while effectTimer is below maxSteps, spawns effect 108 on
            // exactly maxSteps, and finishes on a later frame once effects is empty. The end test
            // uses > so it never coincides with the spawn frame.
            case -1:
                // idleAnim is recomputed from originY on every steering frame, so it follows the
                // shot until maxSteps.
                if (effectTimer < maxSteps) {
                    updateHomingMissile();
                    this.idleAnim = lookupValue(this.originY);
                }
                if (effects.size() == 0 && effectTimer > maxSteps) {
                    applyEffects();
                }
                // Each particle is dropped once age / 2 exceeds 3. With integer division age 7
                // gives 3 and stays, while age 8 gives 4 and goes, so each entry lasts eight
                // increments. The i-- after a removal keeps the element that shifts into slot i
                // from being skipped.
                for (int i = 0; i < effects.size(); i++) {
                    Particle particle = (Particle) effects.get(i);
                    Particle particle2 = particle;
                    particle.age++;
                    if (particle2.age / 2 > 3) {
                        effects.remove(particle2);
                        i--;
                    }
                }
                // Reached only while effects may still hold particles; the spawn sits 10 units
                // below posY, and returning here skips nothing since the switch is the last
                // statement.
                if (effectTimer == maxSteps) {
                    EffectRenderer.spawn((short) 108, 0, posX, posY + 10, side, player);
                    return;
                }
                break;
            case 0: {
                // Steers toward target every frame with argument 0; this branch never calls
                // applyEffects itself.
                steerToward(target, 0);
                return;
            }
            case 1:
            case 37:
                updateSparks2();
                return;
            case 2:
                updateWaveOne();
                return;
            case 3:
            case 229:
            case 262:
            case 263:
            case 264:
                updateWaveThree();
                return;
            case 4:
            case 230:
                updateWaveFour();
                return;
            case 5:
            case 231:
                updateWaveFive();
                return;
            case 6:
            case 232:
                updateWaveSix();
                return;
            case 7:
                updateShots2();
                return;
            case 9:
            case 53:
            case 163:
                updateImpact();
                return;
            case 10:
            case 234:
                updateBattlePhase1();
                return;
            case 11:
                updateHoming();
                return;
            case 12:
            case 188:
            case 220:
                updateWave();
                return;
            case 13:
            case 258:
                updateBattlePhase2();
                return;
            case 14:
            case 44:
                updateAttack();
                return;
            case 15:
            case 38:
                paintStrikeEffects();
                return;
            case 16:
            case 51:
                paintChargeAnimation();
                return;
            case 17:
            case 165:
            case 166:
                // Shared end frame for 17, 165 and 166: the caster is made visible again when
                // still present, then the sequence finishes even if the caster is gone.
                if (effectTimer >= maxSteps) {
                    if (!this.targetGone(1)) {
                        caster.hidden = false;
                    }
                    applyEffects();
                    return;
                }
                break;
            case 18:
                updateBattlePhase3();
                return;
            case 19:
                updateBeam();
                return;
            case 20:
                updateBattlePhase5();
                return;
            case 21:
            case 33:
            case 176:
                updateFollowAttack();
                return;
            case 22:
            case 98:
                stageChargeShot();
                return;
            case 23:
                updateBattlePhase6();
                return;
            case 24:
            case 80:
                // Three hit frames, 2, 7 and 12. Each re-enables caster.canAct and spawns effect 1
                // jittered around limitX and limitY. If maxSteps is below 12, the later hits are
                // cut off by the end test below.
                if (effectTimer == 7 || effectTimer == 2 || effectTimer == 12) {
                    if (!this.targetGone(1)) {
                        caster.canAct = true;
                    }
                    EffectRenderer.spawn((short) 1, 0, limitX + RandomUtil.randomNonZero(15), limitY + RandomUtil.randomNonZero(15), side, player);
                    // Only id 24 adds effect 4 on the target's body. Its height is 10 plus a
                    // random amount up to three quarters of the height above the feet. For height
                    // 42, 42 / 4 is 10 and times 3 gives 30, so y falls between target.y - 10 and
                    // target.y - 40.
                    if (spriteSlot == 24 && !this.targetGone(2)) {
                        EffectRenderer.spawn((short) 4, 0, target.x + RandomUtil.randomNonZero(15), target.y - RandomUtil.randomInRange(0, target.height / 4 * 3) - 10, side, player);
                    }
                }
                if (effectTimer >= maxSteps) {
                    applyEffects();
                    return;
                }
                break;
            case 25:
            case 235:
                updateBattlePhase7();
                return;
            case 26:
            case 236:
                updateBattlePhase8();
                return;
            case 27:
                // Single delayed hit: on the end frame a mode 0 hit and effect 36 land at the
                // target's mid-height. The sequence finishes even when the target is gone.
                if (effectTimer >= maxSteps) {
                    if (!this.targetGone(2)) {
                        applyMode(0, target);
                        EffectRenderer.spawn((short) 36, 0, target.x, target.y - target.height / 2, side, player);
                    }
                    applyEffects();
                    return;
                }
                break;
            case 28:
                // The final hit is routed through spawnLinked, which carries damage and the
                // target's objectId and kind, with null in place of player.
                if (effectTimer >= maxSteps) {
                    if (!this.targetGone(2)) {
                        applyMode(0, target);
                        EffectRenderer.spawnLinked((short) 102, damage, limitX, limitY, target.objectId, target.kind, side, null);
                    }
                    applyEffects();
                    return;
                }
                break;
            case 29:
                updateCapture();
                return;
            case 30:
                // Effect 3 appears at the shot's own posX/posY, not at the limit point used by
                // most other end frames.
                if (effectTimer >= maxSteps) {
                    EffectRenderer.spawn((short) 3, 0, posX, posY, side, player);
                    applyEffects();
                    return;
                }
                break;
            case 31:
            case 55:
            case 56:
            case 191:
            case 223:
                updateSpawnedShots();
                return;
            case 32:
                updateEntrance();
                return;
            case 34:
                updateApproach();
                return;
            case 35:
                updateProjectiles2();
                return;
            case 36:
                // End frame applies a mode 1 hit to target, then finishes.
                if (effectTimer >= maxSteps) {
                    applyMode(1, target);
                    applyEffects();
                    return;
                }
                break;
            case 39:
                updateAimedShots();
                return;
            case 40:
                updateBattlePhase9();
                return;
            case 41:
                drawEffects();
                return;
            case 42:
                updateFinale();
                return;
            case 43:
                paintWarnings();
                return;
            case 45:
                updateHomingShots();
                return;
            case 46:
                // Pure timer: the sequence only waits for maxSteps and spawns nothing.
                if (effectTimer >= maxSteps) {
                    applyEffects();
                    return;
                }
                break;
            case 47:
            case 48:
                updateCast();
                return;
            case 49:
            case 50:
                updateSpawnBullets();
                return;
            case 52:
            case 189:
            case 221:
                updateSpawnEffects();
                return;
            case 54:
                updateMissiles();
                return;
            case 57:
                updateFlash2();
                return;
            case 58:
                updateBulletBursts();
                return;
            case 59:
            case 60:
            case 62:
                // Pure timers shared by three ids: nothing happens until effectTimer reaches
                // maxSteps.
                if (effectTimer >= maxSteps) {
                    applyEffects();
                    return;
                }
                break;
            case 61:
                // On the end frame effect 60 appears with variant 2 at the limit point.
                if (effectTimer >= maxSteps) {
                    EffectRenderer.spawn((short) 60, 2, limitX, limitY, side, player);
                    applyEffects();
                    return;
                }
                break;
            case 63:
            case 190:
            case 222:
                updateSpawnShots();
                return;
            case 64:
            case 66:
                updateHit();
                return;
            case 65:
                // setEffectRange(3, 5, 10, false) is called before the three spawns and the mode 2
                // hit, the same order used by the other branches that call it.
                if (effectTimer >= maxSteps) {
                    setEffectRange(3, 5, 10, false);
                    EffectRenderer.spawn((short) 35, 0, limitX, limitY, side, player);
                    EffectRenderer.spawn((short) 21, 0, limitX, limitY, side, player);
                    EffectRenderer.spawn((short) 107, 0, limitX, limitY, side, player);
                    applyMode(2, target);
                    applyEffects();
                    return;
                }
                break;
            case 67:
            case 68:
            case 69:
            case 194:
                renderSpecialAttack();
                return;
            case 70:
                // On frame 4 the origin jumps 20 units along deltaX and 10 up, configure re-aims
                // from there to the limit point, and the run grows by 4 frames. With deltaX 1,
                // posX 100 and posY 50, the origin becomes (120, 40) and configure gets (limitX -
                // 120, limitY - 40). If maxSteps was 4, it becomes 8 before the end test in the
                // same frame, so the shot keeps going.
                if (effectTimer == 4) {
                    posX += deltaX * 20;
                    posY -= 10;
                    configure(limitX - posX, limitY - posY, null);
                    maxSteps += 4;
                }
                // Effect 4 lands jittered around the limit point when the extended run ends.
                if (effectTimer >= maxSteps) {
                    EffectRenderer.spawn((short) 4, 0, limitX + RandomUtil.randomNonZero(15), limitY + RandomUtil.randomNonZero(15), side, player);
                    applyEffects();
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
                // Eight ids share one delayed hit: on the end frame caster.canAct is restored when
                // the caster is present and effect 1 lands jittered near limitX/limitY.
                if (effectTimer >= maxSteps) {
                    if (!this.targetGone(1)) {
                        caster.canAct = true;
                    }
                    EffectRenderer.spawn((short) 1, 0, limitX + RandomUtil.randomNonZero(15), limitY + RandomUtil.randomNonZero(15), side, player);
                    applyEffects();
                    return;
                }
                break;
            case 73:
            case 78:
                // Two hits, on frames 0 and 5. Each restores caster.canAct and jitters effect 1
                // around the limit point; the end frame adds no hit of its own.
                if (effectTimer == 5 || effectTimer == 0) {
                    if (!this.targetGone(1)) {
                        caster.canAct = true;
                    }
                    EffectRenderer.spawn((short) 1, 0, limitX + RandomUtil.randomNonZero(15), limitY + RandomUtil.randomNonZero(15), side, player);
                }
                if (effectTimer >= maxSteps) {
                    applyEffects();
                    return;
                }
                break;
            case 74:
                updateBattlePhase4();
                return;
            case 76:
                // Effect 8 at the limit point marks the end frame.
                if (effectTimer >= maxSteps) {
                    EffectRenderer.spawn((short) 8, 0, limitX, limitY, side, player);
                    applyEffects();
                    return;
                }
                break;
            case 77:
                renderCollapse();
                return;
            case 79:
                // Same pattern as 73/78 but the second hit is on frame 6.
                if (effectTimer == 6 || effectTimer == 0) {
                    if (!this.targetGone(1)) {
                        caster.canAct = true;
                    }
                    EffectRenderer.spawn((short) 1, 0, limitX + RandomUtil.randomNonZero(15), limitY + RandomUtil.randomNonZero(15), side, player);
                }
                if (effectTimer >= maxSteps) {
                    applyEffects();
                    return;
                }
                break;
            case 81:
            case 143:
            case 149:
                updateRunState();
                return;
            case 82:
            case 144:
                updateHitState();
                return;
            case 83:
            case 180:
            case 212:
                renderChargePhase();
                return;
            case 84:
            case 181:
            case 213:
                updateJumpAttackState();
                return;
            case 85:
            case 182:
                updateShootState();
                return;
            case 86:
            case 183:
            case 215:
                updateKickState();
                return;
            case 87:
            case 184:
            case 216:
                updateAttackMotion();
                return;
            case 88:
                renderTripleBurst();
                return;
            case 89:
                renderTripleBurstLow();
                return;
            case 90:
            case 91:
                // Uses > rather than >=, so effect 3 and the finish come one frame after
                // effectTimer reaches maxSteps.
                if (effectTimer > maxSteps) {
                    EffectRenderer.spawn((short) 3, 0, limitX, limitY, side, player);
                    applyEffects();
                    return;
                }
                break;
            case 93:
                updateAiming();
                return;
            case 94:
                updateShots3();
                return;
            case 95:
                updateBouncingShots();
                return;
            case 96:
                updateMissiles2();
                return;
            case 97:
                updateScatterShots();
                return;
            case 99:
                // Effect 3 flashes on frames 2 and 8, while the mode 0 hit on target waits for the
                // frame after maxSteps.
                if (effectTimer == 2 || effectTimer == 8) {
                    EffectRenderer.spawn((short) 3, 0, limitX, limitY, side, player);
                }
                if (effectTimer > maxSteps) {
                    applyMode(0, target);
                    applyEffects();
                    return;
                }
                break;
            case 100:
                stageOpening();
                return;
            case 101:
                stageSwitchSide();
                return;
            case 102:
                stageSpawnShots();
                return;
            case 103:
                updateEntrance2();
                return;
            case 104:
                updateSpawner();
                return;
            case 105:
            case 107:
                // Like state 65 but centred on posX/posY, with one effect and a mode 1 hit.
                if (effectTimer >= maxSteps) {
                    setEffectRange(3, 5, 10, false);
                    EffectRenderer.spawn((short) 35, 0, posX, posY, side, player);
                    applyMode(1, target);
                    applyEffects();
                    return;
                }
                break;
            case 106:
                stageFlyingSpawn();
                return;
            case 108:
                stageFormation();
                return;
            case 109:
                updateChaseWave();
                return;
            case 110:
                updateHomingWave();
                return;
            case 111:
                updateSweep();
                return;
            case 112:
                stageTimedBurst();
                return;
            case 113:
            case 150:
            case 151:
            case 152:
            case 153:
                stageCollisionSpawn();
                return;
            case 114:
                stageAimedShots();
                return;
            case 115:
                stageSpreadFire();
                return;
            case 116:
                stageBarrage();
                return;
            case 117:
                stageTimedLaunch();
                return;
            case 118:
                stageDelayedVolley();
                return;
            case 119:
                stageHomingShots();
                return;
            case 120:
                stageMissileVolley();
                return;
            case 121:
                updateDeathFx();
                return;
            case 122:
                updateHoming2();
                return;
            case 123:
            case 185:
            case 217:
                updateOrbit2();
                return;
            case 124:
            case 186:
            case 218:
                stepBlock();
                return;
            case 125:
            case 187:
                stepSwing();
                return;
            case 126:
            case 192:
                updateVolleyAttack();
                return;
            case 127:
            case 193:
            case 225:
                updateLeap();
                return;
            case 128:
                // Effect 8 jittered by up to 15 units appears on frames 0 and 8; no hit is
                // applied.
                if (effectTimer == 0 || effectTimer == 8) {
                    EffectRenderer.spawn((short) 8, 0, limitX + RandomUtil.randomNonZero(15), limitY + RandomUtil.randomNonZero(15), side, player);
                }
                if (effectTimer >= maxSteps) {
                    applyEffects();
                    return;
                }
                break;
            case 129:
            case 130:
                // Adds a third burst on frame 14 to the pattern of state 128.
                if (effectTimer == 0 || effectTimer == 8 || effectTimer == 14) {
                    EffectRenderer.spawn((short) 8, 0, limitX + RandomUtil.randomNonZero(15), limitY + RandomUtil.randomNonZero(15), side, player);
                }
                if (effectTimer >= maxSteps) {
                    applyEffects();
                    return;
                }
                break;
            case 131:
            case 132:
                updateWarning();
                return;
            case 133:
                updateBullets();
                return;
            case 134:
            case 135:
                updateSpray();
                return;
            case 136:
                updateAimPosition();
                return;
            case 137:
            case 138:
                updateSwoop();
                return;
            case 139:
                updateDrop();
                return;
            case 140:
                updateSummon();
                return;
            case 141:
                updateVolley();
                return;
            case 142:
                updateBurst3();
                return;
            case 154:
                updateRetreat();
                return;
            case 155:
                updateDash();
                return;
            case 156:
                updateEndingSequence();
                return;
            case 157:
                updateThrowState();
                return;
            case 158:
            case 177:
                stepCharge();
                return;
            case 159:
                updateSweepAttack();
                return;
            case 160:
                updateSlideState();
                return;
            case 161:
                updateSpecialMotion();
                return;
            case 162:
                updateLoop();
                return;
            case 164:
            case 227:
                // Each particle steps and advances phase as an animation frame index, wrapping at
                // primaryAnim.frameCount for variant 0 and at secondaryAnim.frameCount otherwise.
                // This loop never writes age, so removal depends on step moving age toward
                // lifetime. A finished particle gives a mode 0 hit only when randomInt(2) returns
                // 1.
                for (int i = 0; i < effects.size(); i++) {
                    Particle particle = (Particle) effects.get(i);
                    particle.step();
                    particle.phase++;
                    if (particle.variant == 0) {
                        if (particle.phase >= primaryAnim.frameCount) {
                            particle.phase = 0;
                        }
                    } else if (particle.phase >= secondaryAnim.frameCount) {
                        particle.phase = 0;
                    }
                    if (particle.age >= particle.lifetime) {
                        if (RandomUtil.randomInt(2) == 1) {
                            applyMode(0, target);
                        }
                        effects.remove(particle);
                        i--;
                    }
                }
                // Spawns on frames divisible by 3 that are at least 5 frames before maxSteps,
                // leaving the last particles time to expire. With maxSteps 20 the spawn frames are
                // those up to 15 that divide by 3. Each particle starts 15 units ahead along
                // deltaX, at posY, moving forward along deltaX.
                if (effectTimer <= maxSteps - 5 && effectTimer % 3 == 0) {
                    Particle particle = new Particle();
                    particle.x = posX + deltaX * 15;
                    particle.y = posY;
                    particle.speedX = deltaX * (5 + RandomUtil.randomInt(2));
                    if (spriteSlot == 227) {
                        particle.speedX = deltaX * (5 + RandomUtil.randomInt(2));
                    }
                    particle.speedY = RandomUtil.randomNonZero(2);
                    particle.lifetime = 6 + RandomUtil.randomInt(3);
                    // Variant 0 is chosen only when randomInt(3) returns 0, so the secondary
                    // animation covers every other roll.
                    particle.variant = RandomUtil.randomInt(3) == 0 ? 0 : 1;
                    effects.add(particle);
                    // Some spawns also put effect 108 variant 1 on the target's mid-height,
                    // skipped when the target is gone.
                    if (RandomUtil.randomInt(2) == 0 && !this.targetGone(2)) {
                        EffectRenderer.spawn((short) 108, 1, target.x, target.y - target.height / 2, side, player);
                    }
                }
                // Both conditions are needed: the timer alone would cut live particles short, and
                // an empty list alone would end before the first spawn.
                if (effectTimer >= maxSteps && effects.size() == 0) {
                    applyEffects();
                    return;
                }
                break;
            case 167:
                updateFlyIn();
                return;
            case 168:
                updateRingBurst();
                return;
            case 169:
            case 237:
                updateRoutePhase();
                return;
            case 170:
            case 238:
                updateFinalPhase();
                return;
            case 171:
            case 239:
                updatePhaseOne();
                return;
            case 172:
            case 240:
                updateBattlePhase10();
                return;
            case 173:
                updateBattlePhase11();
                return;
            case 174:
                updateBattlePhase12();
                return;
            case 175:
                updateBattlePhase13();
                return;
            case 178:
                updateBattlePhase14();
                return;
            case 179:
            case 241:
                updateBattlePhase16();
                return;
            case 195:
                updateBattlePhase17();
                return;
            case 196:
                updateBattlePhase18();
                return;
            case 197:
                updateBattlePhase19();
                return;
            case 198:
                updateBattlePhase20();
                return;
            case 199:
                updateBattlePhase21();
                return;
            case 200:
                updateBattlePhase22();
                return;
            case 201:
                updateBattlePhase23();
                return;
            case 202:
                updateBattlePhase24();
                return;
            case 203:
                updateBattlePhase25();
                return;
            case 204:
                updateBattlePhase26();
                return;
            case 205:
                updateBattlePhase27();
                return;
            case 206:
            case 207:
                updateBattlePhase28();
                return;
            case 208:
                updateBattlePhase29();
                return;
            case 209:
            case 242:
                updateFire();
                return;
            case 210:
            case 243:
                updateIntro();
                return;
            case 211:
            case 244:
                updateBattlePhase15();
                return;
            case 214:
                updateBattlePhase30();
                return;
            case 219:
                // Blink combo. The caster teleports behind the target on frames 5 and 14,
                // repositions on 9 and 19, strikes on 6, 11, 15 and 20, and returns to
                // savedX/savedY on frame 24. This first test finishes the sequence when time runs
                // out or caster or target is gone, and always unhides the caster.
                if (effectTimer >= maxSteps || this.targetGone(3)) {
                    caster.hidden = false;
                    applyEffects();
                }
                // The caster snaps onto the target only when within 160 units. The hidden caster
                // then flips with toggleDirection, deltaX becomes 1 for side 2 and -1 otherwise,
                // and the strike origin is placed 30 units on that side of the target. With
                // target.x 200 and side 2, posX becomes 230.
                if (effectTimer == 5 || effectTimer == 14) {
                    if (Character.distance(caster.x, caster.y, target.x, target.y) < 160) {
                        caster.x = target.x;
                        caster.y = target.y;
                    }
                    caster.hidden = true;
                    toggleDirection();
                    deltaX = -1;
                    if (side == 2) {
                        deltaX = 1;
                    }
                    caster.facing = side;
                    posX = target.x + deltaX * 30;
                    posY = target.y;
                }
                // Same reposition as above without the distance-based snap, so the caster stays
                // where it is while the origin moves to the other side.
                if (effectTimer == 9 || effectTimer == 19) {
                    caster.hidden = true;
                    toggleDirection();
                    deltaX = -1;
                    if (side == 2) {
                        deltaX = 1;
                    }
                    caster.facing = side;
                    posX = target.x + deltaX * 30;
                    posY = target.y;
                }
                // Strikes use variant 1 on frames 6 and 15 and variant 0 on 11 and 20. Effects
                // 108, 36 and 25 are each placed 5 units back along deltaX from the target centre,
                // with their own vertical jitter, and every strike ends with a mode 1 hit.
                if (effectTimer == 6 || effectTimer == 11 || effectTimer == 15 || effectTimer == 20) {
                    int variant = 0;
                    if (effectTimer == 6 || effectTimer == 15) {
                        variant = 1;
                    }
                    EffectRenderer.spawn((short) 108, 7, target.x - deltaX * 5, target.y - target.height / 2 + RandomUtil.randomNonZero(10), side, player);
                    setEffectRange(5, 5, 10, true);
                    EffectRenderer.spawn((short) 36, variant, target.x - deltaX * 5, target.y - target.height / 2 + RandomUtil.randomNonZero(10), side, player);
                    EffectRenderer.spawn((short) 25, 4, target.x - deltaX * 5, target.y - target.height / 2 + RandomUtil.randomNonZero(10), side, player);
                    applyMode(1, target);
                }
                // Frame 24 is the only place the caster gets its saved position back, so a run
                // that stops earlier leaves it where the teleports put it.
                if (effectTimer == 24) {
                    caster.hidden = false;
                    caster.x = savedX;
                    caster.y = savedY;
                    return;
                }
                break;
            case 224:
            case 301:
                updateVolleys();
                return;
            case 226:
                updateBattlePhase31();
                return;
            case 228:
            case 259:
            case 260:
            case 261:
                updateWaveTwo();
                return;
            case 233:
                // No per-frame work for this id inside update.
                return;
            case 245:
            case 251:
                // Afterimage dash. Particles here are still images that only age out after their
                // lifetime of 6. On frame 6 the caster hides and leaves one 30 units ahead at
                // mid-height; on frame 7 it reappears 30 units behind the target and leaves
                // another; on frame 8 it becomes visible again.
                for (int i = 0; i < effects.size(); i++) {
                    Particle particle = (Particle) effects.get(i);
                    Particle particle2 = particle;
                    particle.age++;
                    if (particle2.age >= particle2.lifetime) {
                        effects.removeAt(i);
                        i--;
                    }
                }
                if (effectTimer == 6 && !this.targetGone(1)) {
                    caster.hidden = true;
                    Particle particle = new Particle(caster.x + deltaX * 30, caster.y - caster.height / 2);
                    particle.lifetime = 6;
                    particle.variant = caster.pose;
                    effects.add(particle);
                }
                // The range check measures from player to target, not from caster, and needs both
                // caster and target present.
                if (effectTimer == 7 && !this.targetGone(3) && Character.distance(player.x, player.y, target.x, target.y) < 260) {
                    caster.x = target.x - deltaX * 30;
                    caster.y = target.y;
                    Particle particle = new Particle(caster.x - deltaX * 30, caster.y - caster.height / 2);
                    particle.lifetime = 6;
                    particle.variant = caster.pose;
                    effects.add(particle);
                }
                if (effectTimer == 8 && !this.targetGone(1)) {
                    caster.hidden = false;
                }
                // Only id 251 lifts: caster and target share elevation (effectTimer - 8) / 3 * 12.
                // Frames 8 to 10 give 0, 11 to 13 give 12, 14 to 16 give 24, 17 to 19 give 36 and
                // frame 20 gives 48.
                if (spriteSlot == 251 && effectTimer >= 8 && effectTimer <= 20 && !this.targetGone(3)) {
                    caster.elevation = (effectTimer - 8) / 3 * 12;
                    target.elevation = caster.elevation;
                }
                // Effect 10 appears on frames 9, 12, 15 and 18 at the target's lifted mid-height,
                // but damage comes only on 9 and 15.
                if (!this.targetGone(2) && (effectTimer == 9 || effectTimer == 12 || effectTimer == 15 || effectTimer == 18)) {
                    EffectRenderer.spawn((short) 10, 0, target.x, target.y - target.elevation - target.height / 2, side, player);
                    if (effectTimer == 9 || effectTimer == 15) {
                        applyMode(1, target);
                    }
                }
                if (effectTimer >= maxSteps && effects.size() == 0) {
                    applyEffects();
                    return;
                }
                break;
            case 246:
            case 253:
                // Falling-strike lifecycle tested with exact ages, so each change fires on one age
                // value. Phase 0 falls until age equals lifetime. Then it stops, spawns effects
                // 133 and 59, hits its anchor if it has one, and picks a hold of 16 to 24 frames
                // in extra. Phase 1 holds until lifetime + extra. Phase 2 and phase 3 restart age
                // and last 4 and 2 frames before removal.
                for (int i = 0; i < effects.size(); i++) {
                    Particle particle = (Particle) effects.get(i);
                    particle.step();
                    if (particle.phase == 0 && particle.age == particle.lifetime) {
                        particle.phase = 1;
                        particle.speedX = 0;
                        particle.speedY = 0;
                        particle.extra = RandomUtil.randomInRange(16, 24);
                        EffectRenderer.spawn((short) 133, 1, particle.x, particle.y, side, player);
                        EffectRenderer.spawn((short) 59, 0, particle.x, particle.y + 5, side, player);
                        if (particle.anchor != null) {
                            applyMode(1, particle.anchor);
                        }
                    }
                    if (particle.phase == 1 && particle.age == particle.lifetime + particle.extra) {
                        particle.phase = 2;
                        particle.age = 0;
                    }
                    if (particle.phase == 2 && particle.age == 4) {
                        particle.phase = 3;
                        particle.age = 0;
                    }
                    if (particle.phase == 3 && particle.age == 2) {
                        effects.remove(particle);
                        i--;
                    }
                }
                // On frame 12 one strike is queued per Spawn whose Character still exists. A
                // lifetime of i + 4 staggers impacts by list order. The start is placed speedY *
                // lifetime above the character: speedY 35 and lifetime 6 start 210 units higher.
                if (effectTimer == 12) {
                    for (int i = 0; i < entityList.size(); i++) {
                        Spawn spawn;
                        Character character;
                        if ((spawn = (Spawn) entityList.get(i)) != null && (character = Character.find((int) spawn.entityId, spawn.entityType)) != null) {
                            Particle particle = new Particle();
                            particle.speedY = RandomUtil.randomInRange(30, 40);
                            particle.variant = RandomUtil.randomInRange(14, 26);
                            particle.lifetime = i + 4;
                            particle.x = character.x;
                            particle.y = character.y + RandomUtil.randomInt(5);
                            // Id 253 adds two side strikes 25 units left and right of the
                            // character, with variant raised by 10. Their lifetimes are one and
                            // two frames longer than the centre strike, and their start heights
                            // are computed the same way.
                            if (spriteSlot == 253) {
                                for (int j = 0; j < 2; j++) {
                                    Particle particleb = new Particle();
                                    particleb.speedY = RandomUtil.randomInRange(30, 40);
                                    particleb.variant = particle.variant + 10;
                                    particleb.lifetime = i + 5 + j;
                                    particleb.x = character.x - 25 + j * 50;
                                    particleb.y = particle.y - particleb.speedY * particleb.lifetime;
                                    particleb.phase = 0;
                                    effects.add(particleb);
                                }
                            }
                            particle.y += -particle.speedY * particle.lifetime;
                            particle.phase = 0;
                            // The anchor is what lets phase 0 deal damage on impact; the stray
                            // strikes queued below have none and only show effects.
                            particle.anchor = character;
                            effects.add(particle);
                        }
                    }
                    // One to three extra strikes scatter around the target with lifetimes that
                    // start after the last per-entity strike. A strike is kept only where
                    // tileMap.tileAt returns 0 for its landing point, so the others are silently
                    // dropped.
                    if (!this.targetGone(1)) {
                        int count = RandomUtil.randomInRange(1, 3);
                        for (int i = 0; i < count; i++) {
                            Particle particle = new Particle();
                            particle.speedY = RandomUtil.randomInRange(30, 40);
                            particle.variant = RandomUtil.randomInRange(14, 26);
                            particle.lifetime = 4 + entityList.size() + i;
                            particle.x = target.x + RandomUtil.randomNonZero(100);
                            particle.y = target.y + RandomUtil.randomNonZero(80);
                            particle.phase = 0;
                            int tid = this.game.tileMap.tileAt(particle.x, particle.y);
                            if (tid == 0) {
                                particle.y += -(particle.speedY * particle.lifetime) + RandomUtil.randomInt(5);
                                effects.add(particle);
                            }
                        }
                    }
                }
                if (effectTimer >= maxSteps && effects.size() == 0) {
                    applyEffects();
                    return;
                }
                break;
            case 247:
            case 254:
                // Trail particles age by one per frame and leave effects3 once age reaches
                // lifetime.
                for (int i = 0; i < effects3.size(); i++) {
                    Particle particle = (Particle) effects3.get(i);
                    Particle particle2 = particle;
                    particle.age++;
                    if (particle2.age >= particle2.lifetime) {
                        effects3.remove(particle2);
                        i--;
                    }
                }
                // Projectiles work in tenths of a unit, so every position is divided by 10 before
                // use. While tick is below flightTime + 10, each frame drops 1 to 4 trail
                // particles at the current spot minus one frame of velocity, jittered by up to 4
                // units. After that the projectile is removed.
                for (int i = 0; i < effects.size(); i++) {
                    Projectile projectile = (Projectile) effects.get(i);
                    projectile.step();
                    if (projectile.tick < projectile.flightTime + 10) {
                        int count = RandomUtil.randomInRange(1, 4);
                        for (int j = 0; j < count; j++) {
                            Particle particle = new Particle(projectile.posX / 10 + RandomUtil.randomNonZero(4) - projectile.velX / 10, projectile.posY / 10 + RandomUtil.randomNonZero(4) - projectile.velY / 10);
                            particle.lifetime = 4;
                            if (spriteSlot == 254 && j == 0 && RandomUtil.randomInt(3) == 0) {
                                particle.lifetime = 5;
                            }
                            effects3.add(particle);
                        }
                    } else {
                        effects.remove(projectile);
                        i--;
                    }
                    // Impact happens once, when tick equals flightTime: a mode 1 hit and effect 8
                    // at the projectile's position, plus effect 108 for id 254.
                    if (projectile.tick == projectile.flightTime && !this.targetGone(2)) {
                        applyMode(1, target);
                        EffectRenderer.spawn((short) 8, 0, projectile.posX / 10, projectile.posY / 10, side, player);
                        if (spriteSlot == 254) {
                            EffectRenderer.spawn((short) 108, 1, projectile.posX / 10, projectile.posY / 10 + RandomUtil.randomNonZero(10), side, player);
                        }
                    }
                }
                // Launches on frames 10 and 15 from posX/posY toward the target's mid-height, all
                // scaled by 10. Direction becomes 2 when the target lies right of posX and 0
                // otherwise. With target.x 200 and posX 150, i3 is 50 and direction is 2.
                if (effectTimer == 10 || effectTimer == 15) {
                    Projectile projectile = new Projectile(posX * 10, posY * 10);
                    int count = 0;
                    int count2 = 0;
                    if (!this.targetGone(2)) {
                        int i3 = target.x - posX;
                        Projectile projectile2b = configureWith(i3 * 10, (target.y - target.height / 2 - posY) * 10, projectile, posX * 10, posY * 10, target.x * 10,
                                (target.y - target.height / 2) * 10);
                        projectile2b.direction = 0;
                        if (i3 > 0) {
                            projectile2b.direction = 2;
                        }
                        effects.add(projectile2b);
                    }
                }
                // Waits for every projectile to finish its post-impact trail before ending.
                if (effectTimer >= maxSteps && effects.size() == 0) {
                    applyEffects();
                    return;
                }
                break;
            case 248:
            case 255:
                // Dive attack, active only while the caster exists. It hides on frames 6 and 11,
                // shows on 7, and on frame 12 moves onto the target when within 260 units, 5 below
                // it and 400 up.
                if (!this.targetGone(1)) {
                    if (effectTimer == 6 || effectTimer == 11) {
                        caster.hidden = true;
                    }
                    if (effectTimer == 7) {
                        caster.hidden = false;
                    }
                    if (effectTimer == 12 && Character.distance(caster.x, caster.y, target.x, target.y) < 260) {
                        caster.x = target.x;
                        caster.y = target.y + 5;
                        caster.elevation = 400;
                    }
                    // Frame 14 shows the caster at elevation 400 whether or not frame 12 moved it.
                    if (effectTimer == 14) {
                        caster.hidden = false;
                        caster.elevation = 400;
                    }
                    // Elevation drops by 80 per frame from 15 to 19 while it is not negative, so
                    // 400 goes 320, 240, 160, 80 and then 0. Id 255 spawns two effect 108 markers
                    // at the current height and 40 lower on each of these frames.
                    if (effectTimer >= 15 && effectTimer <= 19) {
                        if (spriteSlot == 255) {
                            EffectRenderer.spawn((short) 108, 5, caster.x, caster.y - caster.elevation, side, player);
                            EffectRenderer.spawn((short) 108, 5, caster.x, caster.y - caster.elevation + 40, side, player);
                        }
                        if (caster.elevation >= 0) {
                            caster.elevation -= 80;
                        }
                    }
                    // Landing frame: elevation is forced to 0, the target takes a mode 1 hit, and
                    // effects 148 and 45 appear at the caster, with effect 45 25 units lower. Id
                    // 255 adds effect 54 variant 12.
                    if (effectTimer == 19) {
                        caster.elevation = 0;
                        applyMode(1, target);
                        EffectRenderer.spawn((short) 148, 0, caster.x, caster.y, side, player);
                        if (spriteSlot == 255) {
                            EffectRenderer.spawn((short) 54, 12, caster.x, caster.y, side, player);
                        }
                        EffectRenderer.spawn((short) 45, 0, caster.x, caster.y + 25, side, player);
                    }
                }
                // Ends one frame after maxSteps because of the strict comparison.
                if (effectTimer > maxSteps) {
                    applyEffects();
                    return;
                }
                break;
            case 249:
            case 252:
                // Each particle tracks one anchored character and counts its own age. For id 252
                // the anchor is lifted by (age - 1) / 3 * 12: ages 1 to 3 give 0, 4 to 6 give 12,
                // 7 to 9 give 24 and 10 gives 36. Effect 10 appears at ages 1, 4, 7 and 10, with
                // mode 1 hits only at ages 1 and 7.
                for (int i = 0; i < effects.size(); i++) {
                    Particle particle = (Particle) effects.get(i);
                    Particle particle2 = particle;
                    particle.age++;
                    if (spriteSlot == 252) {
                        particle2.lift = (particle2.age - 1) / 3 * 12;
                        particle2.anchor.elevation = particle2.lift;
                    }
                    if (particle2.age == 1 || particle2.age == 4 || particle2.age == 7 || particle2.age == 10) {
                        EffectRenderer.spawn((short) 10, 0, particle2.anchor.x, particle2.anchor.y - particle2.anchor.elevation - particle2.anchor.height / 2, side, player);
                        if (particle2.age == 1 || particle2.age == 7) {
                            applyMode(1, particle2.anchor);
                        }
                    }
                    // lifetime comes from offsets2.length, so that array's size sets how many
                    // frames each anchored combo lasts.
                    if (particle2.age >= particle2.lifetime) {
                        effects.removeAt(i);
                        i--;
                    }
                }
                // The caster stays hidden from frame 7 until frame 20 while the per-character
                // combos play.
                if (effectTimer == 7 && !this.targetGone(1)) {
                    caster.hidden = true;
                }
                // On frame 8 every live spawned character gets a particle. variant is randomInt(2)
                // shifted left once; extra is 1 when variant is 2 and -1 otherwise, and x sits 30
                // units opposite that sign, so extra 1 gives character.x - 30. phase starts at a
                // random multiple of 3.
                if (effectTimer == 8) {
                    for (int i = 0; i < entityList.size(); i++) {
                        Spawn spawn;
                        Character character;
                        if ((spawn = (Spawn) entityList.get(i)) != null && (character = Character.find((int) spawn.entityId, spawn.entityType)) != null) {
                            Particle particle = new Particle();
                            particle.variant = RandomUtil.randomInt(2) << 1;
                            particle.extra = -1;
                            if (particle.variant == 2) {
                                particle.extra = 1;
                            }
                            int offset = 30 * particle.extra;
                            particle.x = character.x - offset;
                            particle.lifetime = offsets2.length;
                            particle.y = character.y - character.height / 2;
                            particle.phase = RandomUtil.randomInt(4) * 3;
                            particle.anchor = character;
                            effects.add(particle);
                        }
                    }
                }
                if (!this.targetGone(2) && (effectTimer == 9 || effectTimer == 12 || effectTimer == 15 || effectTimer == 18)) {
                    RandomUtil.randomInt(2);
                }
                if (effectTimer == 20 && !this.targetGone(1)) {
                    caster.hidden = false;
                }
                // Waits for every anchored combo to expire after the timer, so lifted characters
                // finish their sequence.
                if (effectTimer >= maxSteps && effects.size() == 0) {
                    applyEffects();
                    return;
                }
                break;
            case 250:
                updateBattlePhase4x();
                return;
            case 271:
                renderEffectPhase();
                return;
            case 281:
                updateBoomerangState();
                return;
            case 282:
                updateAttackMotionWithEffects();
                return;
            case 292: {
                // Like state 219 but with teleports on frames 0, 8, 15 and 25 and no position
                // restore. Time out or a missing caster or target unhides the caster and finishes.
                if (effectTimer >= maxSteps || this.targetGone(3)) {
                    caster.hidden = false;
                    applyEffects();
                }
                if (effectTimer == 0 || effectTimer == 8 || effectTimer == 15 || effectTimer == 25) {
                    if (Character.distance(caster.x, caster.y, target.x, target.y) < 160) {
                        caster.x = target.x;
                        caster.y = target.y;
                    }
                    caster.hidden = true;
                    toggleDirection();
                    deltaX = -1;
                    if (side == 2) {
                        deltaX = 1;
                    }
                    caster.facing = side;
                    posX = target.x + deltaX * 30;
                    posY = target.y;
                }
                // Frame 15 first resets posY to target.y above. It then rises by 8 times
                // (effectTimer - 14): 8, 16, 24, 32 and 40, 120 units in all. Frames 20 to 24 fall
                // by the same steps back to the starting height, with the caster kept hidden.
                if (effectTimer >= 15 && effectTimer <= 19) {
                    posY -= 8 * (effectTimer - 14);
                    caster.hidden = true;
                }
                if (effectTimer >= 20 && effectTimer <= 24) {
                    posY += 8 * (effectTimer - 19);
                    caster.hidden = true;
                }
                // Frame 25 also repositions above, so posY here equals target.y and effect 98
                // lands 5 units below the target's feet.
                if (effectTimer == 25) {
                    EffectRenderer.spawn((short) 98, 0, target.x, posY + 5, side, player);
                }
                // Only the strike frames 6, 11, 15 and 20 reach the strike block below; all other
                // frames leave the switch here.
                if (effectTimer != 6 && effectTimer != 11 && effectTimer != 15 && effectTimer != 20) {
                    break;
                }
                int v7 = 0;
                if (effectTimer == 6 || effectTimer == 15) {
                    v7 = 1;
                }
                EffectRenderer.spawn((short) 108, 7, target.x - deltaX * 5, target.y - target.height / 2 + RandomUtil.randomNonZero(10), side, player);
                setEffectRange(5, 5, 10, true);
                EffectRenderer.spawn((short) 36, v7, target.x - deltaX * 5, target.y - target.height / 2 + RandomUtil.randomNonZero(10), side, player);
                EffectRenderer.spawn((short) 25, 4, target.x - deltaX * 5, target.y - target.height / 2 + RandomUtil.randomNonZero(10), side, player);
                applyMode(1, target);
                return;
            }
            case 302:
                updateBounce();
                return;
            case 303:
                renderTwinVolley();
                return;
            case 401:
                // No per-frame work for this id inside update.
                return;
            case 10001:
                updateSpawnWave();
                return;
            case 10002:
                updateCharge();
                return;
            case 10003:
            case 10017:
            case 10020:
            case 10021:
            case 10022:
            case 10026:
                // These ids are timed by the game clock rather than effectTimer: they end once
                // currentTime minus startTime reaches duration.
                if (game.currentTime - startTime >= duration) {
                    applyEffects();
                    return;
                }
                break;
            case 10004:
                spawnBurst();
                return;
            case 10005:
                stageTargetSeek();
                return;
            case 10006:
                stageRise();
                return;
            case 10007:
                stageRingExpand();
                return;
            case 10008:
                stageSweep();
                return;
            case 10009:
                stageRipple();
                return;
            case 10010:
            case 10013:
                stageTimer();
                return;
            case 10011:
            case 10024:
                stageFall();
                return;
            case 10012:
                stageArcSpray();
                return;
            case 10015:
                stageWobble();
                return;
            case 10018:
                updateSecondSpawnWave();
                return;
            case 10019:
                // Pushes the caster at 15 units per frame along deltaX for as long as it exists,
                // and zeroes that velocity on the end frame so the push does not carry on.
                if (!this.targetGone(1)) {
                    caster.velX = deltaX * 15;
                }
                if (effectTimer >= maxSteps) {
                    if (!this.targetGone(1)) {
                        caster.velX = 0;
                    }
                    applyEffects();
                    return;
                }
                break;
            case 10023:
                updateStun();
                return;
            case 10025:
                if (effectTimer >= maxSteps) {
                    // Effect 57 at the limit point marks the end.
                    EffectRenderer.spawn((short) 57, 0, limitX, limitY, side, player);
                    applyEffects();
                    return;
                }
                break;
            case 10027:
                // Pure timer with no effects.
                if (effectTimer >= maxSteps) {
                    applyEffects();
                    return;
                }
                break;
            case 10028:
                // Ends with break rather than return, which behaves the same since nothing follows
                // the switch.
                updateBattlePhase32();
                break;
            case 10030:
                updateSwirl();
                return;
            default:
                break;
        }
    }
}
