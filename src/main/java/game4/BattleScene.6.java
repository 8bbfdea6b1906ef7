/*
 * Advances one battle effect by a single tick. It first checks the caster, then runs the
 * superclass update, then switches on mode. Most kinds go to their own routine; the rest are
 * handled inline with one shared pattern: effects are spawned with screen.spawnEffect and damage
 * is landed with applyTurn at fixed values of tickCount, and applyHits runs once tickCount reaches
 * stepScale, or once duration has elapsed by Game.time for the time-based kinds. Particle and
 * Bullet entries in effects and effects2 carry state between ticks; each loop ages its entries and
 * drops the expired ones, and several kinds finish only when the list is empty. Most touches of
 * caster are guarded by !isIdle(1) and most touches of target by !isIdle(2).
 */
package game4;

/**
 * Per-tick update of a battle effect. The switch on {@code mode} hands each effect kind to the
 * routine that drives it; the simpler kinds are handled inline.
 */
public final class BattleScene extends Effect {
    private int offsetTable[][];

    /**
     * Passed as the second argument of the kind 102 spawn when mode 28 reaches stepScale.
     */
    private int damage;

    private int spawnIndex;

    private int savedX;

    private int savedY;

    private int offsets[][];

    /**
     * Only its length is read here: in modes 249 and 252 it becomes each per-target particle's
     * life, so every such particle lasts offsets2.length ages.
     */
    private int offsets2[][];

    private int frameLimit;

    private Sprite frames[];

    private boolean finished;

    /**
     * Actor the inline modes aim at; they read its posX, posY and bodyHeight to place hit effects
     * at mid-body, which is posY minus bodyHeight / 2.
     */
    private Actor target;

    /**
     * Holds Particle objects in most inline modes but Bullet objects in modes 247 and 254. Each
     * branch casts every entry to the type it adds, so an entry of the other type would fail the
     * cast.
     */
    private ObjectList effects;

    /**
     * Trail particles for modes 247 and 254, aged and removed apart from the bullets in effects,
     * so a trail can outlive the bullet that left it.
     */
    private ObjectList effects2;

    private ObjectList debris;

    private short delays[];

    /**
     * Together with anchorY, the caster position restored at tick 24 of mode 219, after the
     * teleporting strikes have moved the caster onto the target.
     */
    private int anchorX;

    private int anchorY;

    private int phaseTimer;

    private int flashTimer;

    /**
     * Read in mode -1, where distanceToIndex turns it into spriteIndex on every steering tick.
     */
    private int angle;

    private int angles[];

    private int phase;

    /**
     * Called once per tick. The caster check sits before super.update(), so an effect whose caster
     * is gone resolves its hits without the superclass update running that tick.
     */
    public final void update() {
        // A caster that is gone or in state 4 ends the effect at once.
        if (caster != null && (caster.isDisabled() || caster.state == 4)) {
            // applyHits is the same call every mode makes on completion, so the effect resolves
            // here before any mode-specific step runs.
            applyHits();
            return;
        }
        // Runs before the switch, so every branch below sees state the superclass has already
        // updated for this tick.
        super.update();
        // Kinds that share case labels share one routine. Inside inline branches, mode is tested
        // again where variants differ: 24 against 80, 227, 251, 253, 254 and 255.
        switch (mode) {
            case -1:
                // While tickCount is below stepScale the effect steers and its sprite frame
                // follows angle. After that the last frame set here stays.
                if (tickCount < stepScale) {
                    steerTowardTarget();
                    this.spriteIndex = distanceToIndex(angle);
                }
                // This uses strictly greater, so hits apply no earlier than one tick after the
                // spawn at tickCount == stepScale. That spawn tick returns early. Without the
                // empty check, particles still fading would be cut off.
                if (effects.size() == 0 && tickCount > stepScale) {
                    applyHits();
                }
                for (int i = 0; i < effects.size(); i++) {
                    Particle particle = (Particle) effects.get(i);
                    particle.age++;
                    // Integer division: age 7 gives 7 / 2 = 3, so the particle is kept; age 8
                    // gives 4, so it is removed. Each particle is dropped on the first tick its
                    // age reaches 8.
                    if (particle.age / 2 > 3) {
                        effects.remove(particle);
                        // Removal shifts later entries down by one, so stepping i back keeps the
                        // next particle from being skipped. Every removal loop below relies on
                        // this.
                        i--;
                    }
                }
                if (tickCount == stepScale) {
                    // Fires only on the tick where tickCount equals stepScale, 10 below posY. The
                    // return skips the break, but no code follows the switch anyway.
                    screen.spawnEffect((short) 108, 0, posX, this.posY + 10, side, anchor);
                    return;
                }
                break;
            case 0:
                {
                    // Mode 0 only steers toward target each tick; this branch has no completion
                    // check of its own.
                    steerToward(target, 0);
                    return;
                }
            case 1:
            case 37:
                updateEffects();
                return;
            case 2:
                updateEnemies();
                return;
            case 3:
            case 229:
            case 262:
            case 263:
            case 264:
                updateSpawns();
                return;
            case 4:
            case 230:
                updateDrops();
                return;
            case 5:
            case 231:
                updateStrikes();
                return;
            case 6:
            case 232:
                updateRain2();
                return;
            case 7:
                updateThrow();
                return;
            case 9:
            case 53:
            case 163:
                updateHit();
                return;
            case 10:
            case 234:
                updateFirstPhase();
                return;
            case 11:
                updateHeal();
                return;
            case 12:
            case 188:
            case 220:
                updateSpawn();
                return;
            case 13:
            case 258:
                updateSecondPhase();
                return;
            case 14:
            case 44:
                updateSpeak();
                return;
            case 15:
            case 38:
                drawThrowPose();
                return;
            case 16:
            case 51:
                drawChargeEffect();
                return;
            case 17:
            case 165:
            case 166:
                // Modes 17, 165 and 166 make the caster visible again, unless isIdle(1), before
                // hits apply, so an invisible caster does not stay hidden after the effect ends.
                if (tickCount >= stepScale) {
                    if (!isIdle(1)) {
                        caster.invisible = false;
                    }
                    applyHits();
                    return;
                }
                break;
            case 18:
                updateThirdPhase();
                return;
            case 19:
                updateTaunt();
                return;
            case 20:
                drawFourthPhase();
                return;
            case 21:
            case 33:
            case 176:
                drawFifthPhase();
                return;
            case 22:
            case 98:
                updateGuardEffects();
                return;
            case 23:
                updateBurst2();
                return;
            case 24:
            case 80:
                // Three flashes of kind 1, at ticks 2, 7 and 12. Each is placed at limitX/limitY
                // moved by MathUtil.nextSigned(15) on both axes, and each marks caster.hintShown.
                if (tickCount == 7 || tickCount == 2 || tickCount == 12) {
                    if (!isIdle(1)) {
                        caster.hintShown = true;
                    }
                    screen.spawnEffect((short) 1, 0, limitX + MathUtil.nextSigned(15), limitY + MathUtil.nextSigned(15), side, anchor);
                    // Only mode 24 adds a second effect on the target, not mode 80. Its height is
                    // posY minus 10 minus a random share of three quarters of bodyHeight; with
                    // bodyHeight 42, 42 / 4 * 3 = 30 after integer division, so y ranges from posY
                    // - 10 to about posY - 40.
                    if (mode == 24 && !isIdle(2)) {
                        screen.spawnEffect((short) 4, 0, target.posX + MathUtil.nextSigned(15),
                                target.posY - MathUtil.nextRange(0, target.bodyHeight / 4 * 3) - 10, side, anchor);
                    }
                }
                if (tickCount >= stepScale) {
                    applyHits();
                    return;
                }
                break;
            case 25:
            case 235:
                drawSixthPhase();
                return;
            case 26:
            case 236:
                updateSeventhPhase();
                return;
            case 27:
                // At stepScale, mode 27 turns the target with kind 0 and marks its mid-body with
                // effect 36, but only if a target is present. Hits apply either way.
                if (tickCount >= stepScale) {
                    if (!isIdle(2)) {
                        applyTurn(0, target);
                        screen.spawnEffect((short) 36, 0, target.posX, target.posY - target.bodyHeight / 2, side, anchor);
                    }
                    applyHits();
                    return;
                }
                break;
            case 28:
                if (tickCount >= stepScale) {
                    if (!isIdle(2)) {
                        applyTurn(0, target);
                        // This overload takes damage, the target's id and kind, and null where the
                        // other calls pass anchor; it is placed at limitX/limitY rather than on
                        // the target.
                        screen.spawnEffect((short) 102, damage, limitX, limitY, target.id, target.kind, side, null);
                    }
                    applyHits();
                    return;
                }
                break;
            case 29:
                updateEighthPhase();
                return;
            case 30:
                // Mode 30 spawns effect 3 at the effect's own position, not at limitX/limitY, on
                // the finishing tick.
                if (tickCount >= stepScale) {
                    screen.spawnEffect((short) 3, 0, posX, this.posY, side, anchor);
                    applyHits();
                    return;
                }
                break;
            case 31:
            case 55:
            case 56:
            case 191:
            case 223:
                updateStandAttack();
                return;
            case 32:
                updateSpellProjectiles();
                return;
            case 34:
                updateBeamPhase();
                return;
            case 35:
                drawJumpPose();
                return;
            case 36:
                if (tickCount >= stepScale) {
                    // Unlike modes 27 and 28, mode 36 calls applyTurn without an isIdle check, so
                    // it expects target to be set when stepScale is reached.
                    applyTurn(1, target);
                    applyHits();
                    return;
                }
                break;
            case 39:
                updateDashMovement();
                return;
            case 40:
                updateTrackingPhase();
                return;
            case 41:
                updateNinthPhase();
                return;
            case 42:
                drawStateEffects();
                return;
            case 43:
                drawGuardPose();
                return;
            case 45:
                drawFallPose();
                return;
            case 46:
                if (tickCount >= stepScale) {
                    applyHits();
                    return;
                }
                break;
            case 47:
            case 48:
                updateBounceBarrage();
                return;
            case 49:
            case 50:
                updateCast();
                return;
            case 52:
            case 189:
            case 221:
                updateSummonProjectiles();
                return;
            case 54:
                updateCastEffects();
                return;
            case 57:
                updateDropPhase();
                return;
            case 58:
                updateBurst();
                return;
            case 59:
            case 60:
            case 62:
                // Modes 59, 60 and 62 only wait for stepScale; they spawn nothing inline.
                if (tickCount >= stepScale) {
                    applyHits();
                    return;
                }
                break;
            case 61:
                if (tickCount >= stepScale) {
                    // The finishing effect for mode 61 is kind 60 with variant 2, placed at
                    // limitX/limitY.
                    screen.spawnEffect((short) 60, 2, limitX, limitY, side, anchor);
                    applyHits();
                    return;
                }
                break;
            case 63:
            case 190:
            case 222:
                updateBurstEffects();
                return;
            case 64:
            case 66:
                updateSpread();
                return;
            case 65:
                // On finishing, mode 65 makes a timed shake, spawns three effects stacked at
                // limitX/limitY, and calls applyTurn with kind 2, where most other inline modes
                // use 0 or 1.
                if (tickCount >= stepScale) {
                    setTimedShake(3, 5, 10, false);
                    screen.spawnEffect((short) 35, 0, limitX, limitY, side, anchor);
                    screen.spawnEffect((short) 21, 0, limitX, limitY, side, anchor);
                    screen.spawnEffect((short) 107, 0, limitX, limitY, side, anchor);
                    applyTurn(2, target);
                    applyHits();
                    return;
                }
                break;
            case 67:
            case 68:
            case 69:
            case 194:
                updateCaster();
                return;
            case 70:
                // On the tick where tickCount is 4, the effect moves 20 along headingOffset and 10
                // toward smaller y. It then refits to the remaining distance to limitX/limitY and
                // gains 4 more ticks: with stepScale 10, the end moves to tick 14.
                if (tickCount == 4) {
                    posX += headingOffset * 20;
                    this.posY -= 10;
                    // The deltas are taken after the move above, so fitToBounds sees the distance
                    // left from the new position, not from the start.
                    fitToBounds(limitX - posX, limitY - this.posY, null);
                    stepScale += 4;
                }
                if (tickCount >= stepScale) {
                    screen.spawnEffect((short) 4, 0, limitX + MathUtil.nextSigned(15), limitY + MathUtil.nextSigned(15), side, anchor);
                    applyHits();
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
                // Eight modes share one ending. At stepScale there is a single jittered kind 1
                // flash, and the caster is marked with hintShown when not idle.
                if (tickCount >= stepScale) {
                    if (!isIdle(1)) {
                        caster.hintShown = true;
                    }
                    screen.spawnEffect((short) 1, 0, limitX + MathUtil.nextSigned(15), limitY + MathUtil.nextSigned(15), side, anchor);
                    applyHits();
                    return;
                }
                break;
            case 73:
            case 78:
                // Modes 73 and 78 flash at ticks 0 and 5. Mode 79 below does the same at 0 and 6.
                // Both finish plainly at stepScale.
                if (tickCount == 5 || tickCount == 0) {
                    if (!isIdle(1)) {
                        caster.hintShown = true;
                    }
                    screen.spawnEffect((short) 1, 0, limitX + MathUtil.nextSigned(15), limitY + MathUtil.nextSigned(15), side, anchor);
                }
                if (tickCount >= stepScale) {
                    applyHits();
                    return;
                }
                break;
            case 74:
                updateBreath();
                return;
            case 76:
                if (tickCount >= stepScale) {
                    screen.spawnEffect((short) 8, 0, limitX, limitY, side, anchor);
                    applyHits();
                    return;
                }
                break;
            case 77:
                updateTenthPhase();
                return;
            case 79:
                if (tickCount == 6 || tickCount == 0) {
                    if (!isIdle(1)) {
                        caster.hintShown = true;
                    }
                    screen.spawnEffect((short) 1, 0, limitX + MathUtil.nextSigned(15), limitY + MathUtil.nextSigned(15), side, anchor);
                }
                if (tickCount >= stepScale) {
                    applyHits();
                    return;
                }
                break;
            case 81:
            case 143:
            case 149:
                updateIntro();
                return;
            case 82:
            case 144:
                attackRetreat();
                return;
            case 83:
            case 180:
            case 212:
                attackBurst();
                return;
            case 84:
            case 181:
            case 213:
                stepPhaseTwo();
                return;
            case 85:
            case 182:
                attackRush();
                return;
            case 86:
            case 183:
            case 215:
                attackVolley();
                return;
            case 87:
            case 184:
            case 216:
                attackDive();
                return;
            case 88:
                runAttackSequence();
                return;
            case 89:
                showHitEffectA();
                return;
            case 90:
            case 91:
                // Modes 90 and 91 test with > rather than >=, so they finish one tick later than
                // most inline modes: with stepScale 10, hits apply at tick 11.
                if (tickCount > stepScale) {
                    screen.spawnEffect((short) 3, 0, limitX, limitY, side, anchor);
                    applyHits();
                    return;
                }
                break;
            case 93:
                showHitEffectB();
                return;
            case 94:
                updateAim2();
                return;
            case 95:
                updateStrike();
                return;
            case 96:
                updateBullets2();
                return;
            case 97:
                updateSwarm();
                return;
            case 99:
                // Two kind 3 effects at ticks 2 and 8, then a kind 0 turn and hits once tickCount
                // passes stepScale.
                if (tickCount == 2 || tickCount == 8) {
                    screen.spawnEffect((short) 3, 0, limitX, limitY, side, anchor);
                }
                if (tickCount > stepScale) {
                    applyTurn(0, target);
                    applyHits();
                    return;
                }
                break;
            case 100:
                updateSpread2();
                return;
            case 101:
                updateIntro2();
                return;
            case 102:
                updateCharge();
                return;
            case 103:
                updateBullets();
                return;
            case 104:
                updateMinions();
                return;
            case 105:
            case 107:
                if (tickCount >= stepScale) {
                    setTimedShake(3, 5, 10, false);
                    screen.spawnEffect((short) 35, 0, posX, this.posY, side, anchor);
                    applyTurn(1, target);
                    applyHits();
                    return;
                }
                break;
            case 106:
                updateEntrance();
                return;
            case 108:
                updateSeekers();
                return;
            case 109:
                updateSweep();
                return;
            case 110:
                updateBarrage2();
                return;
            case 111:
                updateCharge2();
                return;
            case 112:
                updateWave();
                return;
            case 113:
            case 150:
            case 151:
            case 152:
            case 153:
                updateTicks();
                return;
            case 114:
                updateSpray();
                return;
            case 115:
                updateDrop();
                return;
            case 116:
                updateRain();
                return;
            case 117:
                updateRoar();
                return;
            case 118:
                updateWarning();
                return;
            case 119:
                updateVolley2();
                return;
            case 120:
                updateDuel();
                return;
            case 121:
                updateHoming();
                return;
            case 122:
                updateFlashes();
                return;
            case 123:
            case 185:
            case 217:
                updateSwarm2();
                return;
            case 124:
            case 186:
            case 218:
                updateSummon2();
                return;
            case 125:
            case 187:
                updatePhaseThree();
                return;
            case 126:
            case 192:
                updatePhaseOne2();
                return;
            case 127:
            case 193:
            case 225:
                updateFlameAttack();
                return;
            case 128:
                // Mode 128 jitters kind 8 effects at ticks 0 and 8; modes 129 and 130 below add a
                // third at tick 14.
                if (tickCount == 0 || tickCount == 8) {
                    screen.spawnEffect((short) 8, 0, limitX + MathUtil.nextSigned(15), limitY + MathUtil.nextSigned(15), side, anchor);
                }
                if (tickCount >= stepScale) {
                    applyHits();
                    return;
                }
                break;
            case 129:
            case 130:
                if (tickCount == 0 || tickCount == 8 || tickCount == 14) {
                    screen.spawnEffect((short) 8, 0, limitX + MathUtil.nextSigned(15), limitY + MathUtil.nextSigned(15), side, anchor);
                }
                if (tickCount >= stepScale) {
                    applyHits();
                    return;
                }
                break;
            case 131:
            case 132:
                updateBeam();
                return;
            case 133:
                updateLaunch();
                return;
            case 134:
            case 135:
                updateBursts();
                return;
            case 136:
                updateVolley3();
                return;
            case 137:
            case 138:
                updateDash2();
                return;
            case 139:
                updateCharge3();
                return;
            case 140:
                updateSummon();
                return;
            case 141:
                updateBarrage();
                return;
            case 142:
                updateVolley();
                return;
            case 154:
                updateShower();
                return;
            case 155:
                updateShout();
                return;
            case 156:
                updateDash();
                return;
            case 157:
                stepPhaseOne();
                return;
            case 158:
            case 177:
                attackSwoop();
                return;
            case 159:
                updatePhaseTwo2();
                return;
            case 160:
                updateSlashAttack();
                return;
            case 161:
                attackDash();
                return;
            case 162:
                updateSpecialSequence();
                return;
            case 164:
            case 227:
                // Ages and animates the travelling particles. stage loops over the frame count of
                // firstAnimation for variant 0 and of secondAnimation otherwise, wrapping back to
                // 0 when it reaches that count.
                for (int i = 0; i < effects.size(); i++) {
                    Particle particle = (Particle) effects.get(i);
                    particle.update();
                    particle.stage++;
                    if (particle.variant == 0) {
                        if (particle.stage >= firstAnimation.stepScale) {
                            particle.stage = 0;
                        }
                    } else if (particle.stage >= secondAnimation.stepScale) {
                        particle.stage = 0;
                    }
                    // When a particle expires, it calls applyTurn only if nextInt(2) returns 1, so
                    // not every particle lands a turn.
                    if (particle.age >= particle.life) {
                        if (MathUtil.nextInt(2) == 1) {
                            applyTurn(0, target);
                        }
                        effects.remove(particle);
                        i--;
                    }
                }
                // A new particle appears every third tick up to five ticks before stepScale. With
                // stepScale 20, that is at ticks 0, 3, 6, 9, 12 and 15.
                if (tickCount <= stepScale - 5 && tickCount % 3 == 0) {
                    Particle particle = new Particle();
                    // Starts 15 ahead along headingOffset and moves 5 to 6 along it per update,
                    // with a small random vertical drift.
                    particle.x = posX + headingOffset * 15;
                    particle.y = this.posY;
                    particle.vx = headingOffset * (5 + MathUtil.nextInt(2));
                    if (mode == 227) {
                        particle.vx = headingOffset * (5 + MathUtil.nextInt(2));
                    }
                    particle.vy = MathUtil.nextSigned(2);
                    particle.life = 6 + MathUtil.nextInt(3);
                    // About one in three particles take variant 0 and wrap on firstAnimation's
                    // length; the rest use secondAnimation.
                    particle.variant = MathUtil.nextInt(3) == 0 ? 0 : 1;
                    effects.add(particle);
                    // Each new particle may also spawn a kind 108 effect at the target's mid-body,
                    // on a coin flip and only with a target present.
                    if (MathUtil.nextInt(2) == 0 && !isIdle(2)) {
                        screen.spawnEffect((short) 108, 1, target.posX, target.posY - target.bodyHeight / 2, side, anchor);
                    }
                }
                // Both the time limit and the last particle's expiry are needed, so the effect can
                // run past stepScale while particles are still in flight.
                if (tickCount >= stepScale && effects.size() == 0) {
                    applyHits();
                    return;
                }
                break;
            case 167:
                updateTeleport();
                return;
            case 168:
                attackBarrage();
                return;
            case 169:
            case 237:
                updateChainAttack();
                return;
            case 170:
            case 238:
                stepPhaseThree();
                return;
            case 171:
            case 239:
                runAttackSequenceWithEffects();
                return;
            case 172:
            case 240:
                attackPierce();
                return;
            case 173:
                updatePhaseOne();
                return;
            case 174:
                updatePhaseTwo();
                return;
            case 175:
                updateTargetLock();
                return;
            case 178:
                updatePlayerDisplay();
                return;
            case 179:
            case 241:
                updateRingBursts();
                return;
            case 195:
                updateAim();
                return;
            case 196:
                updateRaise();
                return;
            case 197:
                updateWaveRing();
                return;
            case 198:
                updateBurstRing();
                return;
            case 199:
                updateRing();
                return;
            case 200:
                updateTimeout();
                return;
            case 201:
                updateRise();
                return;
            case 202:
                updateSpiral();
                return;
            case 203:
                updateBounce();
                return;
            case 204:
                updateSpread3();
                return;
            case 205:
                updateSweep2();
                return;
            case 206:
            case 207:
                toggleDirection();
                return;
            case 208:
                updateStarBurst();
                return;
            case 209:
            case 242:
                updateSpin();
                return;
            case 210:
            case 243:
                updateBullets3();
                return;
            case 211:
            case 244:
                updateDiving();
                return;
            case 214:
                spawnRing();
                return;
            case 219:
                // applyHits is not followed by return here, so the remaining tick checks in this
                // branch still run on the finishing tick.
                if (tickCount >= stepScale || isIdle(3)) {
                    caster.invisible = false;
                    applyHits();
                }
                // At ticks 5 and 14 the caster is pulled onto the target if within 160, then
                // hidden. The effect is placed 30 to one side of the target: headingOffset is -1
                // unless side is 2, so posX becomes target.posX - 30 or target.posX + 30.
                if (tickCount == 5 || tickCount == 14) {
                    if (Actor.distanceBetween(caster.posX, caster.posY, target.posX, target.posY) < 160) {
                        caster.posX = target.posX;
                        caster.posY = target.posY;
                    }
                    caster.invisible = true;
                    faceTarget();
                    headingOffset = -1;
                    if (side == 2) {
                        headingOffset = 1;
                    }
                    caster.facing = side;
                    posX = target.posX + headingOffset * 30;
                    this.posY = target.posY;
                }
                // Ticks 9 and 19 repeat the hiding and placement without the distance pull, so the
                // effect is set on the target's side before the strikes at 11 and 20.
                if (tickCount == 9 || tickCount == 19) {
                    caster.invisible = true;
                    faceTarget();
                    headingOffset = -1;
                    if (side == 2) {
                        headingOffset = 1;
                    }
                    caster.facing = side;
                    posX = target.posX + headingOffset * 30;
                    this.posY = target.posY;
                }
                // Four strikes, at ticks 6, 11, 15 and 20. Each spawns three effects at the
                // target's mid-body, moved 5 against headingOffset with random vertical jitter,
                // plus a shake and a kind 1 turn.
                if (tickCount == 6 || tickCount == 11 || tickCount == 15 || tickCount == 20) {
                    int variant = 0;
                    // The middle effect alternates: variant 1 on the first strike of each pair (6
                    // and 15), variant 0 on the second (11 and 20).
                    if (tickCount == 6 || tickCount == 15) {
                        variant = 1;
                    }
                    screen.spawnEffect((short) 108, 7, target.posX - headingOffset * 5, target.posY - target.bodyHeight / 2 + MathUtil.nextSigned(10), side, anchor);
                    setTimedShake(5, 5, 10, true);
                    screen.spawnEffect((short) 36, variant, target.posX - headingOffset * 5, target.posY - target.bodyHeight / 2 + MathUtil.nextSigned(10), side, anchor);
                    screen.spawnEffect((short) 25, 4, target.posX - headingOffset * 5, target.posY - target.bodyHeight / 2 + MathUtil.nextSigned(10), side, anchor);
                    applyTurn(1, target);
                }
                // Tick 24 unhides the caster and puts it back at anchorX/anchorY, undoing the
                // pulls at ticks 5 and 14.
                if (tickCount == 24) {
                    caster.invisible = false;
                    caster.posX = anchorX;
                    caster.posY = anchorY;
                    return;
                }
                break;
            case 224:
            case 301:
                updateHomingPhase();
                return;
            case 226:
                drawEleventhPhase();
                return;
            case 228:
            case 259:
            case 260:
            case 261:
                updateCrossPhase();
                return;
            // Mode 233, like mode 401 below, does nothing beyond the superclass update and never
            // calls applyHits here.
            case 233:
                return;
            case 245:
            case 251:
                // Ages afterimage particles and drops each one once age reaches life, which is 6
                // for both afterimages made below.
                for (int i = 0; i < effects.size(); i++) {
                    Particle particle = (Particle) effects.get(i);
                    particle.age++;
                    if (particle.age >= particle.life) {
                        effects.removeAt(i);
                        i--;
                    }
                }
                // Tick 6 hides the caster and leaves an afterimage 30 ahead of it at mid-body,
                // tagged with the caster's moveDir.
                if (tickCount == 6 && !isIdle(1)) {
                    caster.invisible = true;
                    Particle particle = new Particle(caster.posX + headingOffset * 30, caster.posY - caster.bodyHeight / 2);
                    particle.life = 6;
                    particle.variant = caster.moveDir;
                    effects.add(particle);
                }
                // Tick 7 moves the caster to 30 short of the target along headingOffset, with a
                // second afterimage 30 further back. The range check measures from anchor to
                // target, not from the caster, and fails beyond 260.
                if (tickCount == 7 && Actor.distanceBetween(anchor.posX, anchor.posY, target.posX, target.posY) < 260 && !isIdle(3)) {
                    caster.posX = target.posX - headingOffset * 30;
                    caster.posY = target.posY;
                    Particle particle = new Particle(caster.posX - headingOffset * 30, caster.posY - caster.bodyHeight / 2);
                    particle.life = 6;
                    particle.variant = caster.moveDir;
                    effects.add(particle);
                }
                if (tickCount == 8 && !isIdle(1)) {
                    caster.invisible = false;
                }
                // Mode 251 lifts caster and target together from tick 8 to tick 20 with (tickCount
                // - 8) / 3 * 12: ticks 8 to 10 give 0, ticks 11 to 13 give 12, and tick 20 gives
                // 48.
                if (mode == 251 && tickCount >= 8 && tickCount <= 20 && !isIdle(3)) {
                    caster.jumpOffset = (tickCount - 8) / 3 * 12;
                    target.jumpOffset = caster.jumpOffset;
                }
                // Hits at ticks 9, 12, 15 and 18 are drawn at the target's mid-body minus
                // jumpOffset, so they follow the lift. Only ticks 9 and 15 land a turn.
                if (!isIdle(2) && (tickCount == 9 || tickCount == 12 || tickCount == 15 || tickCount == 18)) {
                    screen.spawnEffect((short) 10, 0, target.posX, target.posY - target.jumpOffset - target.bodyHeight / 2, side, anchor);
                    if (tickCount == 9 || tickCount == 15) {
                        applyTurn(1, target);
                    }
                }
                if (tickCount >= stepScale && effects.size() == 0) {
                    applyHits();
                    return;
                }
                break;
            case 246:
            case 253:
                for (int i = 0; i < effects.size(); i++) {
                    Particle particle = (Particle) effects.get(i);
                    particle.update();
                    // Stages: 0 falling, 1 landed and holding, 2 and 3 fading out.
                    if (particle.stage == 0 && particle.age == particle.life) {
                        particle.stage = 1;
                        particle.vx = 0;
                        particle.vy = 0;
                        // Holds on the ground for 16 to 24 ages past its landing before it fades.
                        particle.param = MathUtil.nextRange(16, 24);
                        screen.spawnEffect((short) 133, 1, particle.x, particle.y, side, anchor);
                        screen.spawnEffect((short) 59, 0, particle.x, particle.y + 5, side, anchor);
                        if (particle.actor != null) {
                            // Only particles tied to an actor land a turn; the random extras made
                            // around the target have no actor and only show effects.
                            applyTurn(1, particle.actor);
                        }
                    }
                    if (particle.stage == 1 && particle.age == particle.life + particle.param) {
                        particle.stage = 2;
                        // age restarts at 0 so the fade stages time themselves: 4 ages in stage 2,
                        // then 2 in stage 3, then removal.
                        particle.age = 0;
                    }
                    if (particle.stage == 2 && particle.age == 4) {
                        particle.stage = 3;
                        particle.age = 0;
                    }
                    if (particle.stage == 3 && particle.age == 2) {
                        effects.remove(particle);
                        i--;
                    }
                }
                // Tick 12 drops one particle onto each actor found from targetCells; empty cells
                // and ids with no actor are skipped. life = i + 4 staggers the landings: the first
                // lands after 4 ages, the next after 5.
                if (tickCount == 12) {
                    for (int i = 0; i < targetCells.size(); i++) {
                        Cell cell;
                        Actor actor;
                        if ((cell = (Cell) targetCells.get(i)) != null && (actor = Actor.findById((int) cell.x, cell.y)) != null) {
                            Particle particle = new Particle();
                            particle.vy = MathUtil.nextRange(30, 40);
                            particle.variant = MathUtil.nextRange(14, 26);
                            particle.life = i + 4;
                            particle.x = actor.posX;
                            particle.y = actor.posY + MathUtil.nextInt(5);
                            // Mode 253 adds two flanking particles, at posX - 25 (j = 0) and posX
                            // + 25 (j = 1), lasting one and two ages longer than the centre one,
                            // with variant raised by 10.
                            if (mode == 253) {
                                for (int j = 0; j < 2; j++) {
                                    Particle flank = new Particle();
                                    flank.vy = MathUtil.nextRange(30, 40);
                                    flank.variant = particle.variant + 10;
                                    flank.life = i + 5 + j;
                                    flank.x = actor.posX - 25 + j * 50;
                                    // This reads particle.y before the centre particle is lifted
                                    // below, so each flank starts vy * life above the same landing
                                    // line as the centre. Moving the lift earlier would throw the
                                    // flanks off that line.
                                    flank.y = particle.y - flank.vy * flank.life;
                                    flank.stage = 0;
                                    effects.add(flank);
                                }
                            }
                            // Start above the landing point so the particle falls onto it.
                            particle.y += -particle.vy * particle.life;
                            particle.stage = 0;
                            particle.actor = actor;
                            effects.add(particle);
                        }
                    }
                    // Adds 1 to 3 decoy drops scattered around the target. Their lives, 4 +
                    // targetCells.size() + i, make them land after every per-target drop.
                    if (!isIdle(1)) {
                        int count = MathUtil.nextRange(1, 3);
                        for (int i = 0; i < count; i++) {
                            Particle particle = new Particle();
                            particle.vy = MathUtil.nextRange(30, 40);
                            particle.variant = MathUtil.nextRange(14, 26);
                            particle.life = 4 + targetCells.size() + i;
                            particle.x = target.posX + MathUtil.nextSigned(100);
                            particle.y = target.posY + MathUtil.nextSigned(80);
                            particle.stage = 0;
                            // A decoy is kept only where getTileAt returns 0 for its landing
                            // point; otherwise it is dropped before it is added.
                            if (Game.tileMap.getTileAt(particle.x, particle.y) == 0) {
                                particle.y += -(particle.vy * particle.life) + MathUtil.nextInt(5);
                                effects.add(particle);
                            }
                        }
                    }
                }
                if (tickCount >= stepScale && effects.size() == 0) {
                    applyHits();
                    return;
                }
                break;
            case 247:
            case 254:
                // Trail particles age on their own and vanish at life 4, or 5 for some in mode
                // 254.
                for (int i = 0; i < effects2.size(); i++) {
                    Particle particle = (Particle) effects2.get(i);
                    particle.age++;
                    if (particle.age >= particle.life) {
                        effects2.remove(particle);
                        i--;
                    }
                }
                for (int i = 0; i < effects.size(); i++) {
                    Bullet bullet = (Bullet) effects.get(i);
                    bullet.update();
                    // A bullet keeps leaving trail for ten ages past its travelTime and is then
                    // removed, so the trail outlasts the impact.
                    if (bullet.age < bullet.travelTime + 10) {
                        // Trail behind the bullet; positions are kept in tenths.
                        int count = MathUtil.nextRange(1, 4);
                        for (int j = 0; j < count; j++) {
                            // Bullet coordinates are in tenths. Dividing by 10 and subtracting one
                            // tenth-scaled velocity puts the trail one step behind: x 1230 with vx
                            // 80 gives 123 - 8 = 115, plus or minus up to 4.
                            Particle particle = new Particle(bullet.x / 10 + MathUtil.nextSigned(4) - bullet.vx / 10,
                                    bullet.y / 10 + MathUtil.nextSigned(4) - bullet.vy / 10);
                            particle.life = 4;
                            if (mode == 254 && j == 0 && MathUtil.nextInt(3) == 0) {
                                particle.life = 5;
                            }
                            effects2.add(particle);
                        }
                    } else {
                        effects.remove(bullet);
                        i--;
                    }
                    // Impact is the single age equal to travelTime. It lands a kind 1 turn and an
                    // effect at the bullet's pixel position, and mode 254 adds a second effect.
                    if (bullet.age == bullet.travelTime && !isIdle(2)) {
                        applyTurn(1, target);
                        screen.spawnEffect((short) 8, 0, bullet.x / 10, bullet.y / 10, side, anchor);
                        if (mode == 254) {
                            screen.spawnEffect((short) 108, 1, bullet.x / 10, bullet.y / 10 + MathUtil.nextSigned(10), side, anchor);
                        }
                    }
                }
                // Bullets are fired on ticks 10 and 15, from the effect's position toward the
                // target's mid-body, with every coordinate scaled by 10 to match the tenths used
                // above.
                if (tickCount == 10 || tickCount == 15) {
                    Bullet origin = new Bullet(posX * 10, this.posY * 10);
                    if (!isIdle(2)) {
                        int dx = target.posX - posX;
                        Bullet bullet = setBounds(dx * 10, (target.posY - target.bodyHeight / 2 - this.posY) * 10, origin, posX * 10, this.posY * 10, target.posX * 10,
                                (target.posY - target.bodyHeight / 2) * 10);
                        bullet.direction = 0;
                        // direction is 0 unless the target lies at a greater x than the effect, in
                        // which case it is 2.
                        if (dx > 0) {
                            bullet.direction = 2;
                        }
                        effects.add(bullet);
                    }
                }
                // Finishes only after stepScale and once every bullet has passed travelTime + 10
                // and been removed; trail particles in effects2 are not waited for.
                if (tickCount >= stepScale && effects.size() == 0) {
                    applyHits();
                    return;
                }
                break;
            case 248:
            case 255:
                // The caster blinks at ticks 6, 7 and 11, then reappears high above the target for
                // a drop strike; all of this is skipped while isIdle(1).
                if (!isIdle(1)) {
                    if (tickCount == 6 || tickCount == 11) {
                        caster.invisible = true;
                    }
                    if (tickCount == 7) {
                        caster.invisible = false;
                    }
                    // Tick 12 puts the caster 5 past the target's posY, only within 260 of it.
                    // Tick 14 sets the 400 height again whether or not that move happened.
                    if (tickCount == 12 && Actor.distanceBetween(caster.posX, caster.posY, target.posX, target.posY) < 260) {
                        caster.posX = target.posX;
                        caster.posY = target.posY + 5;
                        caster.jumpOffset = 400;
                    }
                    if (tickCount == 14) {
                        caster.invisible = false;
                        caster.jumpOffset = 400;
                    }
                    // The drop runs over ticks 15 to 19 in steps of 80: 400, 320, 240, 160, 80,
                    // then 0 after tick 19's step. Mode 255 leaves two trail effects, at the
                    // caster's height and 40 below it, before each step.
                    if (tickCount >= 15 && tickCount <= 19) {
                        if (mode == 255) {
                            screen.spawnEffect((short) 108, 5, caster.posX, caster.posY - caster.jumpOffset, side, anchor);
                            screen.spawnEffect((short) 108, 5, caster.posX, caster.posY - caster.jumpOffset + 40, side, anchor);
                        }
                        if (caster.jumpOffset >= 0) {
                            caster.jumpOffset -= 80;
                        }
                    }
                    // Landing: height is forced to 0, a kind 1 turn lands on the target, and the
                    // landing effects appear at the caster's position, with one more in mode 255.
                    if (tickCount == 19) {
                        caster.jumpOffset = 0;
                        applyTurn(1, target);
                        screen.spawnEffect((short) 148, 0, caster.posX, caster.posY, side, anchor);
                        if (mode == 255) {
                            screen.spawnEffect((short) 54, 12, caster.posX, caster.posY, side, anchor);
                        }
                        screen.spawnEffect((short) 45, 0, caster.posX, caster.posY + 25, side, anchor);
                    }
                }
                // Like modes 90 and 91, this finishes one tick after stepScale.
                if (tickCount > stepScale) {
                    applyHits();
                    return;
                }
                break;
            case 249:
            case 252:
                for (int i = 0; i < effects.size(); i++) {
                    Particle particle = (Particle) effects.get(i);
                    particle.age++;
                    // Mode 252 lifts each struck actor with (age - 1) / 3 * 12, so ages 1 to 3
                    // give 0 and ages 4 to 6 give 12.
                    if (mode == 252) {
                        particle.lift = (particle.age - 1) / 3 * 12;
                        particle.actor.jumpOffset = particle.lift;
                    }
                    // Hits at ages 1, 4, 7 and 10 are drawn at the actor's mid-body minus its
                    // lift; only ages 1 and 7 land a turn.
                    if (particle.age == 1 || particle.age == 4 || particle.age == 7 || particle.age == 10) {
                        screen.spawnEffect((short) 10, 0, particle.actor.posX,
                                particle.actor.posY - particle.actor.jumpOffset - particle.actor.bodyHeight / 2, side, anchor);
                        if (particle.age == 1 || particle.age == 7) {
                            applyTurn(1, particle.actor);
                        }
                    }
                    if (particle.age >= particle.life) {
                        effects.removeAt(i);
                        i--;
                    }
                }
                if (tickCount == 7 && !isIdle(1)) {
                    caster.invisible = true;
                }
                // Tick 8 creates one particle per actor found from targetCells. Empty cells and
                // ids with no actor get none.
                if (tickCount == 8) {
                    for (int i = 0; i < targetCells.size(); i++) {
                        Cell cell;
                        Actor actor;
                        if ((cell = (Cell) targetCells.get(i)) != null && (actor = Actor.findById((int) cell.x, cell.y)) != null) {
                            Particle particle = new Particle();
                            // variant is 0 or 2. param becomes -1 for 0 and 1 for 2, so the
                            // particle sits 30 to one side: variant 0 gives posX + 30, variant 2
                            // gives posX - 30.
                            particle.variant = MathUtil.nextInt(2) << 1;
                            particle.param = -1;
                            if (particle.variant == 2) {
                                particle.param = 1;
                            }
                            int offsetX = 30 * particle.param;
                            particle.x = actor.posX - offsetX;
                            particle.life = offsets2.length;
                            particle.y = actor.posY - actor.bodyHeight / 2;
                            // Starting stage is one of 0, 3, 6 or 9, which staggers the particles
                            // against each other.
                            particle.stage = MathUtil.nextInt(4) * 3;
                            particle.actor = actor;
                            effects.add(particle);
                        }
                    }
                }
                if (!isIdle(2) && (tickCount == 9 || tickCount == 12 || tickCount == 15 || tickCount == 18)) {
                    MathUtil.nextInt(2);
                }
                // The caster is hidden from tick 7 to tick 20 while the strikes play out, unless
                // isIdle(1).
                if (tickCount == 20 && !isIdle(1)) {
                    caster.invisible = false;
                }
                if (tickCount >= stepScale && effects.size() == 0) {
                    applyHits();
                    return;
                }
                break;
            case 250:
                updateRainPhase();
                return;
            case 271:
                updateSpawnPhase1();
                return;
            case 281:
                updateTwelfthPhase();
                return;
            case 282:
                updateThirteenthPhase();
                return;
            case 292:
                {
                    // As in mode 219, hits apply without returning, so the later checks still run
                    // on the finishing tick.
                    if (tickCount >= stepScale || isIdle(3)) {
                        caster.invisible = false;
                        applyHits();
                    }
                    // Repositions at ticks 0, 8, 15 and 25, with the same 160 pull and the same
                    // side placement as mode 219.
                    if (tickCount == 0 || tickCount == 8 || tickCount == 15 || tickCount == 25) {
                        if (Actor.distanceBetween(caster.posX, caster.posY, target.posX, target.posY) < 160) {
                            caster.posX = target.posX;
                            caster.posY = target.posY;
                        }
                        caster.invisible = true;
                        faceTarget();
                        headingOffset = -1;
                        if (side == 2) {
                            headingOffset = 1;
                        }
                        caster.facing = side;
                        posX = target.posX + headingOffset * 30;
                        this.posY = target.posY;
                    }
                    // Hop: ticks 15 to 19 move posY down by 8, 16, 24, 32 and 40, a total of 120.
                    // Ticks 20 to 24 add back the same 120, so by tick 24 the effect is back at
                    // the target's posY.
                    if (tickCount >= 15 && tickCount <= 19) {
                        this.posY -= 8 * (tickCount - 14);
                        caster.invisible = true;
                    }
                    if (tickCount >= 20 && tickCount <= 24) {
                        this.posY += 8 * (tickCount - 19);
                        caster.invisible = true;
                    }
                    if (tickCount == 25) {
                        // Tick 25 marks the landing 5 past the effect's posY, where the hop ended.
                        screen.spawnEffect((short) 98, 0, target.posX, this.posY + 5, side, anchor);
                    }
                    // Ticks other than 6, 11, 15 and 20 stop here. Strike ticks fall through to
                    // the same strike sequence as mode 219 and return. At tick 15, repositioning,
                    // hop and strike all happen in one pass.
                    if (tickCount != 6 && tickCount != 11 && tickCount != 15 && tickCount != 20) {
                        break;
                    }
                    int variant = 0;
                    if (tickCount == 6 || tickCount == 15) {
                        variant = 1;
                    }
                    screen.spawnEffect((short) 108, 7, target.posX - headingOffset * 5, target.posY - target.bodyHeight / 2 + MathUtil.nextSigned(10), side, anchor);
                    setTimedShake(5, 5, 10, true);
                    screen.spawnEffect((short) 36, variant, target.posX - headingOffset * 5, target.posY - target.bodyHeight / 2 + MathUtil.nextSigned(10), side, anchor);
                    screen.spawnEffect((short) 25, 4, target.posX - headingOffset * 5, target.posY - target.bodyHeight / 2 + MathUtil.nextSigned(10), side, anchor);
                    applyTurn(1, target);
                    return;
                }
            case 302:
                updateFourteenthPhase();
                return;
            case 303:
                updateFifteenthPhase();
                return;
            case 401:
                return;
            case 10001:
                updateSixteenthPhase();
                return;
            case 10002:
                updateSeventeenthPhase();
                return;
            case 10003:
            case 10017:
            case 10020:
            case 10021:
            case 10022:
            case 10026:
                // These kinds end by elapsed game time, Game.time - startTime against duration,
                // rather than by tickCount.
                if (Game.time - startTime >= duration) {
                    applyHits();
                    return;
                }
                break;
            case 10004:
                tickEffects();
                return;
            case 10005:
                updateVisuals();
                return;
            case 10006:
                updateMissiles();
                return;
            case 10007:
                updatePlayerAndCamera();
                return;
            case 10008:
                updateHitTargets();
                return;
            case 10009:
                updateMissileImpacts();
                return;
            case 10010:
            case 10013:
                updateShotTargets();
                return;
            case 10011:
            case 10024:
                updateStepHints();
                return;
            case 10012:
                updateBlasts();
                return;
            case 10015:
                updateProjectiles();
                return;
            case 10018:
                updateCountdown();
                return;
            case 10019:
                // Pushes the caster along headingOffset at 15 each tick until stepScale, then
                // zeroes velX before hits apply, so the caster does not keep sliding.
                if (!isIdle(1)) {
                    caster.velX = headingOffset * 15;
                }
                if (tickCount >= stepScale) {
                    if (!isIdle(1)) {
                        caster.velX = 0;
                    }
                    applyHits();
                    return;
                }
                break;
            case 10023:
                updateSparks();
                return;
            case 10025:
                if (tickCount >= stepScale) {
                    screen.spawnEffect((short) 57, 0, limitX, limitY, side, anchor);
                    applyHits();
                    return;
                }
                break;
            case 10027:
                if (tickCount >= stepScale) {
                    applyHits();
                    return;
                }
                break;
            case 10028:
                updateShotAnimation();
                // break here ends update just as return would, because no code follows the switch.
                break;
            case 10030:
                updateBonusStage();
                return;
            // Modes with no case label get only the superclass update and no completion check
            // here.
            default:
                break;
        }
    }
}
