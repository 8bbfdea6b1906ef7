package game11;

// Battle animation: drives projectiles, flashes and scripted sequences of one move.
public final class BattleAnimation extends Actor2 {
    private int[][] hitFrames;
    private int damage;
    private int variant;
    private int offsetX;
    private int offsetY;
    private int[][] layerFrames;
    private int[][] frameTable;
    private int level;
    private Sprite[] sprites;
    private boolean active;
    private Fighter target;
    private EffectList effects;
    private EffectList debris;
    private EffectList sparks;
    private short[] frameIndices;
    private int savedX;
    private int savedY;
    private int anchorX;
    private int anchorY;
    private int imageId;
    private int[] params;
    private int state;

    // Advances the animation by one frame; each animation id has its own routine.
    public final void update() {
        // An actor that is defeated or in move state 4 ends the animation at once: pending hits
        // are resolved and neither the base update nor the per-id routine runs.
        if (actor != null && (actor.isDefeated() || actor.moveState == 4)) {
            resolveHits();
            return;
        }
        // The base update runs first so that every per-id branch below sees this tick's frame,
        // position and target values.
        super.update();
        int sads;
        // Each animation id picks one routine, and several ids share a routine where they differ
        // only in details checked inside it. Branches that end with break fall through to the end
        // of the method.
        switch (animId) {
            case -1:
                if (frame < this.duration) {
                    steerHoming();
                    this.currentImage = frameImage(imageId);
                }
                // Hits are resolved only after the last burst particle has expired, so the visual
                // tail of the move finishes first.
                if (effects.size() == 0 && frame > this.duration) {
                    resolveHits();
                }
                for (int i = 0; i < effects.size(); i++) {
                    Particle burst = (Particle) effects.elementAt(i);
                    sads = ++burst.age;
                    // A burst is dropped once age / 2 exceeds 3. Integer division keeps age 7 (7 /
                    // 2 = 3) and drops age 8 (8 / 2 = 4), so each burst lives 8 ticks.
                    if (sads / 2 > 3) {
                        effects.removeElement(burst);
                        // Removing an element shifts the next one into index i, so i is stepped
                        // back to avoid skipping it.
                        i--;
                    }
                }
                // The impact effect spawns exactly on the last frame. Resolution waits for a later
                // frame, when frame > duration and no bursts remain.
                if (frame == this.duration) {
                    GameScreen.spawnEffect((short) 108, 0, x, this.y + 10, facing, owner);
                    return;
                }
                break;
            case 0: {
                // Id 0 strikes the target directly and does no frame counting here.
                strikeTarget(target, 0);
            }
            return;

            case 1:
            case 37:
                updateSpawns();
                return;

            case 2:
                updatePhaseA();
                return;

            case 3:
            case 229:
            case 262:
            case 263:
            case 264:
                updateSpawner();
                return;

            case 4:
            case 230:
                updateFlyers();
                return;

            case 5:
            case 231:
                updateTurrets();
                return;

            case 6:
            case 232:
                updateSwarm2();
                return;

            case 7:
                updateShots2();
                return;

            case 9:
            case 53:
            case 163:
                updateImpacts();
                return;

            case 10:
            case 234:
                updateLevelEarly();
                return;

            case 11:
                updateStrike();
                return;

            case 12:
            case 188:
            case 220:
                updateSwarm();
                return;

            case 13:
            case 258:
                updateLevelMid();
                return;

            case 14:
            case 44:
                updateHeal();
                return;

            case 15:
            case 38:
                drawSummonEffects();
                return;

            case 16:
            case 51:
                drawAttackFlashes();
                return;

            case 17:
            case 165:
            case 166:
                if (frame >= this.duration) {
                    // The actor leaves its action pose only while it still exists; the hits are
                    // resolved either way.
                    if (!targetGone(1)) {
                        actor.inAction = false;
                    }
                    resolveHits();
                    return;
                }
                break;

            case 18:
                updateLevelHoming();
                return;

            case 19:
                updateCharge();
                return;

            case 20:
                updateHealBurst();
                return;

            case 21:
            case 33:
            case 176:
                drawBlockEffects();
                return;

            case 22:
            case 98:
                updateChargeAttack();
                return;

            case 23:
                updateGlowEffects();
                return;

            case 24:
            case 80:
                // Three hit flashes land, on frames 2, 7 and 12.
                if (frame == 7 || frame == 2 || frame == 12) {
                    if (!targetGone(1)) {
                        actor.hitFlash = true;
                    }
                    GameScreen.spawnEffect((short) 1, 0, targetX + Rand.jitter(15), targetY + Rand.jitter(15), facing, owner);
                    if (animId == 24 && !targetGone(2)) {
                        // The second effect appears somewhere on the upper three quarters of the
                        // target's body, then 10 more up. Because of integer division, a height of
                        // 50 gives 50 / 4 * 3 = 36, so the offset is 0..36 plus 10.
                        GameScreen.spawnEffect((short) 4, 0, target.posX + Rand.jitter(15), target.posY - Rand.between(0, target.height / 4 * 3) - 10, facing, owner);
                    }
                }
                if (frame >= this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 25:
            case 235:
                updateRaidLevel();
                return;

            case 26:
            case 236:
                updateHomingSwarm();
                return;

            case 27:
                // The target takes its hit only if it still exists, but the move resolves either
                // way.
                if (frame >= this.duration) {
                    if (!targetGone(2)) {
                        hitTarget(0, target);
                        GameScreen.spawnEffect((short) 36, 0, target.posX, target.posY - target.height / 2, facing, owner);
                    }
                    resolveHits();
                    return;
                }
                break;

            case 28:
                if (frame >= this.duration) {
                    if (!targetGone(2)) {
                        hitTarget(0, target);
                        GameScreen.spawnEffectBetween((short) 102, damage, targetX, targetY, target.entityId, target.entityType, facing, null);
                    }
                    resolveHits();
                    return;
                }
                break;

            case 29:
                updatePlayerMovement();
                return;

            case 30:
                if (frame >= this.duration) {
                    GameScreen.spawnEffect((short) 3, 0, x, this.y, facing, owner);
                    resolveHits();
                    return;
                }
                break;

            case 31:
            case 55:
            case 56:
            case 191:
            case 223:
                spawnAndUpdateBullets();
                return;

            case 32:
                updateDebris();
                return;

            case 34:
                drawChargeEffects();
                return;

            case 35:
                updateProjectileEffects();
                return;

            case 36:
                if (frame >= this.duration) {
                    hitTarget(1, target);
                    resolveHits();
                    return;
                }
                break;

            case 39:
                updateShots();
                return;

            case 40:
                updateWarnFlash();
                return;

            case 41:
                drawState();
                return;

            case 42:
                updateTargets();
                return;

            case 43:
                updateBombs();
                return;

            case 45:
                updateAnim45();
                return;

            case 46:
                if (frame >= this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 47:
            case 48:
                updateStartup();
                return;

            case 49:
            case 50:
                updateShotEffects();
                return;

            case 52:
            case 189:
            case 221:
                updateDustEffects();
                return;

            case 54:
                updateDebris2();
                return;

            case 57:
                updateAnim57();
                return;

            case 58:
                updateAnim58();
                return;

            case 59:
            case 60:
            case 62:
                if (frame >= this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 61:
                if (frame >= this.duration) {
                    GameScreen.spawnEffect((short) 60, 2, targetX, targetY, facing, owner);
                    resolveHits();
                    return;
                }
                break;

            case 63:
            case 190:
            case 222:
                updateArrows();
                return;

            case 64:
            case 66:
                updateFinish();
                return;

            case 65:
                if (frame >= this.duration) {
                    applyAimOffset(3, 5, 10, false);
                    GameScreen.spawnEffect((short) 35, 0, targetX, targetY, facing, owner);
                    GameScreen.spawnEffect((short) 21, 0, targetX, targetY, facing, owner);
                    GameScreen.spawnEffect((short) 107, 0, targetX, targetY, facing, owner);
                    hitTarget(2, target);
                    resolveHits();
                    return;
                }
                break;

            case 67:
            case 68:
            case 69:
            case 194:
                updateSpecialAttack();
                return;

            case 70:
                if (frame == 4) {
                    // On frame 4 the projectile jumps 20 forward and 10 up, re-aims at the target
                    // from its new spot, and gets 4 extra frames to cover the new path.
                    x += dir * 20;
                    this.y -= 10;
                    setVelocity(targetX - x, targetY - this.y, null);
                    this.duration += 4;
                }
                if (frame >= this.duration) {
                    GameScreen.spawnEffect((short) 4, 0, targetX + Rand.jitter(15), targetY + Rand.jitter(15), facing, owner);
                    resolveHits();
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
                if (frame >= this.duration) {
                    if (!targetGone(1)) {
                        actor.hitFlash = true;
                    }
                    GameScreen.spawnEffect((short) 1, 0, targetX + Rand.jitter(15), targetY + Rand.jitter(15), facing, owner);
                    resolveHits();
                    return;
                }
                break;

            case 73:
            case 78:
                if (frame == 5 || frame == 0) {
                    if (!targetGone(1)) {
                        actor.hitFlash = true;
                    }
                    GameScreen.spawnEffect((short) 1, 0, targetX + Rand.jitter(15), targetY + Rand.jitter(15), facing, owner);
                }
                if (frame >= this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 74:
                updateIdleAlert();
                return;

            case 76:
                if (frame >= this.duration) {
                    GameScreen.spawnEffect((short) 8, 0, targetX, targetY, facing, owner);
                    resolveHits();
                    return;
                }
                break;

            case 77:
                updateWaveShots();
                return;

            case 79:
                if (frame == 6 || frame == 0) {
                    if (!targetGone(1)) {
                        actor.hitFlash = true;
                    }
                    GameScreen.spawnEffect((short) 1, 0, targetX + Rand.jitter(15), targetY + Rand.jitter(15), facing, owner);
                }
                if (frame >= this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 81:
            case 143:
            case 149:
                updateDash2Dummy();
                return;

            case 82:
            case 144:
                updateDivePattern2();
                return;

            case 83:
            case 180:
            case 212:
                drawSpecialA();
                return;

            case 84:
            case 181:
            case 213:
                updateChargePattern();
                return;

            case 85:
            case 182:
                updateSweepPattern2();
                return;

            case 86:
            case 183:
            case 215:
                updateAimedPattern();
                return;

            case 87:
            case 184:
            case 216:
                updateFanPattern();
                return;

            case 88:
                drawBurst();
                return;

            case 89:
                drawWave();
                return;

            case 90:
            case 91:
                // This uses > rather than >=, so these ids end one frame later than the ids that
                // use >=.
                if (frame > this.duration) {
                    GameScreen.spawnEffect((short) 3, 0, targetX, targetY, facing, owner);
                    resolveHits();
                    return;
                }
                break;

            case 93:
                updateAnim93();
                return;

            case 94:
                updateAnim94();
                return;

            case 95:
                updateAnim95();
                return;

            case 96:
                updateAnim96();
                return;

            case 97:
                updateAnim97();
                return;

            case 99:
                if (frame == 2 || frame == 8) {
                    GameScreen.spawnEffect((short) 3, 0, targetX, targetY, facing, owner);
                }
                // As with ids 90 and 91, this check uses >, so the final hit lands one frame after
                // duration.
                if (frame > this.duration) {
                    hitTarget(0, target);
                    resolveHits();
                    return;
                }
                break;

            case 100:
                updateAnim100();
                return;

            case 101:
                updateAnim101();
                return;

            case 102:
                updateAnim102();
                return;

            case 103:
                updateAnim103();
                return;

            case 104:
                updateAnim104();
                return;

            case 105:
            case 107:
                if (frame >= this.duration) {
                    applyAimOffset(3, 5, 10, false);
                    GameScreen.spawnEffect((short) 35, 0, x, this.y, facing, owner);
                    hitTarget(1, target);
                    resolveHits();
                    return;
                }
                break;

            case 106:
                updateAnim106();
                return;

            case 108:
                updateAnim108();
                return;

            case 109:
                updateAnim109();
                return;

            case 110:
                updateAnim110();
                return;

            case 111:
                updateAnim111();
                return;

            case 112:
                updateAnim112();
                return;

            case 113:
            case 150:
            case 151:
            case 152:
            case 153:
                updateAnim113();
                return;

            case 114:
                updateAnim114();
                return;

            case 115:
                updateAnim115();
                return;

            case 116:
                updateAnim116();
                return;

            case 117:
                updateAnim117();
                return;

            case 118:
                updateAnim118();
                return;

            case 119:
                updateAnim119();
                return;

            case 120:
                updateAnim120();
                return;

            case 121:
                updateAnim121();
                return;

            case 122:
                updateAnim122();
                return;

            case 123:
            case 185:
            case 217:
                updateAnim123();
                return;

            case 124:
            case 186:
            case 218:
                updateAnim124();
                return;

            case 125:
            case 187:
                updateAnim125();
                return;

            case 126:
            case 192:
                updateAnim126();
                return;

            case 127:
            case 193:
            case 225:
                updateAnim127();
                return;

            case 128:
                if (frame == 0 || frame == 8) {
                    GameScreen.spawnEffect((short) 8, 0, targetX + Rand.jitter(15), targetY + Rand.jitter(15), facing, owner);
                }
                if (frame >= this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 129:
            case 130:
                if (frame == 0 || frame == 8 || frame == 14) {
                    GameScreen.spawnEffect((short) 8, 0, targetX + Rand.jitter(15), targetY + Rand.jitter(15), facing, owner);
                }
                if (frame >= this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 131:
            case 132:
                updateWarning();
                return;

            case 133:
                updateSpreadShots();
                return;

            case 134:
            case 135:
                updateBarrage();
                return;

            case 136:
                updateAnim136();
                return;

            case 137:
            case 138:
                updateSwoop();
                return;

            case 139:
                updateSummon();
                return;

            case 140:
                updateRain2();
                return;

            case 141:
                updateVolley();
                return;

            case 142:
                updateBurst();
                return;

            case 154:
                updateAnim154();
                return;

            case 155:
                updateAnim155();
                return;

            case 156:
                updateAnim156();
                return;

            case 157:
                updateAnim157();
                return;

            case 158:
            case 177:
                drawAttackSequence();
                return;

            case 159:
                updateFanPattern2();
                return;

            case 160:
                updateHealBurst2();
                return;

            case 161:
                updateAlarm();
                return;

            case 162:
                updateTimerBurst();
                return;

            case 164:
            case 227:
                for (int i = 0; i < effects.size(); i++) {
                    Particle burst = (Particle) effects.elementAt(i);
                    burst.advance();
                    burst.frame++;
                    if (burst.variant == 0) {
                        // Each burst loops its own strip. Variant 0 cycles through the primary
                        // animation's frames and every other variant cycles through the secondary
                        // ones.
                        if (burst.frame >= primaryAnim.frameCount) {
                            burst.frame = 0;
                        }
                    } else if (burst.frame >= secondaryAnim.frameCount) {
                        burst.frame = 0;
                    }
                    if (burst.age >= burst.lifetime) {
                        // An expiring burst deals a hit with a 50% chance, so the total number of
                        // hits for the move varies from cast to cast.
                        if (Rand.nextInt(2) == 1) {
                            hitTarget(0, target);
                        }
                        effects.removeElement(burst);
                        i--;
                    }
                }
                // A new burst spawns every third frame and stops 5 frames before the end, which
                // leaves the last bursts time to expire. With duration 20, bursts spawn on frames
                // 0, 3, 6, 9, 12 and 15.
                if (frame <= this.duration - 5 && frame % 3 == 0) {
                    Particle burst = new Particle();
                    burst.x = x + dir * 15;
                    burst.y = this.y;
                    // The horizontal speed is 5 or 6 in the facing direction.
                    burst.vx = dir * (5 + Rand.nextInt(2));
                    if (animId == 227) {
                        burst.vx = dir * (5 + Rand.nextInt(2));
                    }
                    burst.vy = Rand.jitter(2);
                    burst.lifetime = 6 + Rand.nextInt(3);
                    // One burst in three uses the primary strip (variant 0) and the rest use the
                    // secondary one.
                    burst.variant = Rand.nextInt(3) == 0 ? 0 : 1;
                    effects.addElement(burst);

                    if (Rand.nextInt(2) == 0 && !targetGone(2)) {
                        GameScreen.spawnEffect((short) 108, 1, target.posX, target.posY - target.height / 2, facing, owner);
                    }
                }
                if (frame >= this.duration) {
                    // After the duration runs out, the move waits until every burst has expired
                    // before resolving.
                    if (effects.size() == 0) {
                        resolveHits();
                        return;
                    }
                }
                break;

            case 167:
                updateRaid();
                return;

            case 168:
                updateSparkles();
                return;

            case 169:
            case 237:
                updateFinale2();
                return;

            case 170:
            case 238:
                updateRain();
                return;

            case 171:
            case 239:
                updateObjects();
                return;

            case 172:
            case 240:
                updateBurstShots();
                return;

            case 173:
                updateLaserSweep();
                return;

            case 174:
                updateHealthRegen();
                return;

            case 175:
                updateSmoke();
                return;

            case 178:
                updateAnim178();
                return;

            case 179:
            case 241:
                updateWindBurst();
                return;

            case 195:
                updateAnim195();
                return;

            case 196:
                updateAnim196();
                return;

            case 197:
                updateAnim197();
                return;

            case 198:
                updateAnim198();
                return;

            case 199:
                updateAnim199();
                return;

            case 200:
                updateAnim200();
                return;

            case 201:
                updateAnim201();
                return;

            case 202:
                updateAnim202();
                return;

            case 203:
                updateAnim203();
                return;

            case 204:
                updateAnim204();
                return;

            case 205:
                updateAnim205();
                return;

            case 206:
            case 207:
                updateSpawnsPart();
                return;

            case 208:
                updateAnim208();
                return;

            case 209:
            case 242:
                updateAnim209();
                return;

            case 210:
            case 243:
                updateAnim210();
                return;

            case 211:
            case 244:
                updateAnim211();
                return;

            case 214:
                updateAnim214();
                return;

            case 219:
                // The sequence ends when its time is up or when the target is gone.
                if (frame >= this.duration || targetGone(3)) {
                    actor.inAction = false;
                    resolveHits();
                }
                // Frames 5 and 14 bring the actor back next to the target, snapping it onto the
                // target only within distance 160. The facing is flipped and the animation is
                // placed 30 px to the facing side.
                if (frame == 5 || frame == 14) {
                    if (Fighter.isInRange(actor.posX, actor.posY, target.posX, target.posY) < 160) {
                        actor.posX = target.posX;
                        actor.posY = target.posY;
                    }
                    actor.inAction = true;
                    toggleFacing();
                    dir = -1;
                    // dir follows facing: facing 2 gives +1 and any other facing gives -1.
                    if (facing == 2) {
                        dir = 1;
                    }
                    actor.moveDir = facing;
                    x = target.posX + dir * 30;
                    this.y = target.posY;
                }
                // Frames 9 and 19 flip sides again without moving the actor, so the strikes
                // alternate sides.
                if (frame == 9 || frame == 19) {
                    actor.inAction = true;
                    toggleFacing();
                    dir = -1;
                    if (facing == 2) {
                        dir = 1;
                    }
                    actor.moveDir = facing;
                    x = target.posX + dir * 30;
                    this.y = target.posY;
                }
                // Hits land on frames 6, 11, 15 and 20. Frames 6 and 15 use variant 1 of effect 36
                // and the other two use variant 0.
                if (frame == 6 || frame == 11 || frame == 15 || frame == 20) {
                    int icyFire = 0;
                    if (frame == 6 || frame == 15) {
                        icyFire = 1;
                    }
                    GameScreen.spawnEffect((short) 108, 7, target.posX - dir * 5, target.posY - target.height / 2 + Rand.jitter(10), facing, owner);
                    applyAimOffset(5, 5, 10, true);
                    GameScreen.spawnEffect((short) 36, icyFire, target.posX - dir * 5, target.posY - target.height / 2 + Rand.jitter(10), facing, owner);
                    GameScreen.spawnEffect((short) 25, 4, target.posX - dir * 5, target.posY - target.height / 2 + Rand.jitter(10), facing, owner);
                    hitTarget(1, target);
                }
                if (frame == 24) {
                    // put the actor back where it stood before the sequence
                    actor.inAction = false;
                    // savedX and savedY hold the actor's position from before the sequence moved
                    // it.
                    actor.posX = savedX;
                    actor.posY = savedY;
                    return;
                }
                break;

            case 224:
            case 301:
                updateHomingEffects();
                return;

            case 226:
                updateAnim226();
                return;

            case 228:
            case 259:
            case 260:
            case 261:
                updateSlash();
                return;

            case 233:
                return;

            case 245:
            case 251:
                for (int i = 0; i < effects.size(); i++) {
                    Particle burst = (Particle) effects.elementAt(i);
                    sads = ++burst.age;
                    if (sads >= burst.lifetime) {
                        effects.removeElementAt(i);
                        i--;
                    }
                }
                if (frame == 6) {
                    if (!targetGone(1)) {
                        actor.inAction = true;
                        // Frame 6 leaves an afterimage in front of the actor, in the actor's skin
                        // variant, for 6 ticks.
                        Particle trail = new Particle(actor.posX + dir * 30, actor.posY - actor.height / 2);
                        trail.lifetime = 6;
                        trail.variant = actor.skin;
                        effects.addElement(trail);
                    }
                }
                if (frame == 7) {
                    // The dash only happens while the owner is within 260 of the target. It puts
                    // the actor 30 px behind the target and leaves a second afterimage.
                    if (Fighter.isInRange(owner.posX, owner.posY, target.posX, target.posY) < 260) {
                        if (!targetGone(3)) {
                            actor.posX = target.posX - dir * 30;
                            actor.posY = target.posY;
                            Particle trail = new Particle(actor.posX - dir * 30, actor.posY - actor.height / 2);
                            trail.lifetime = 6;
                            trail.variant = actor.skin;
                            effects.addElement(trail);
                        }
                    }
                }
                if (frame == 8) {
                    if (!targetGone(1)) {
                        actor.inAction = false;
                    }
                }
                if (animId == 251) {
                    if (frame >= 8 && frame <= 20) {
                        if (!targetGone(3)) {
                            // Id 251 lifts both fighters in steps of 12 every 3 frames. Frames
                            // 8..10 give 0, frame 11 gives 12, and frame 20 gives (12 / 3) * 12 =
                            // 48.
                            actor.altitude = (frame - 8) / 3 * 12;
                            target.altitude = actor.altitude;
                        }
                    }
                }
                if (!targetGone(2)) {
                    // Effects appear on frames 9, 12, 15 and 18, but only 9 and 15 deal a hit. The
                    // effect is drawn at the target's current altitude.
                    if (frame == 9 || frame == 12 || frame == 15 || frame == 18) {
                        GameScreen.spawnEffect((short) 10, 0, target.posX, target.posY - target.altitude - target.height / 2, facing, owner);
                        if (frame == 9 || frame == 15) {
                            hitTarget(1, target);
                        }
                    }
                }
                if (frame >= this.duration) {
                    if (effects.size() == 0) {
                        resolveHits();
                        return;
                    }
                }
                break;

            case 246:
            case 253:
                for (int i = 0; i < effects.size(); i++) {
                    Particle drop = (Particle) effects.elementAt(i);
                    drop.advance();
                    // Each drop goes through stages held in frame: 0 is falling, 1 is landed and
                    // waiting, 2 and 3 are fade steps, and then it is removed. A drop lands when
                    // age reaches lifetime.
                    if (drop.frame == 0 && drop.age == drop.lifetime) {
                        // landed: stop, wait a random while, then fade out
                        drop.frame = 1;
                        drop.vx = 0;
                        drop.vy = 0;
                        // A landed drop waits 16..24 extra ticks. Stage 1 ends when age equals
                        // lifetime + param.
                        drop.param = Rand.between(16, 24);
                        GameScreen.spawnEffect((short) 133, 1, drop.x, drop.y, facing, owner);
                        GameScreen.spawnEffect((short) 59, 0, drop.x, drop.y + 5, facing, owner);
                        // Only drops aimed at a fighter deal a hit. The random filler drops carry
                        // no target.
                        if (drop.target != null) {
                            hitTarget(1, drop.target);
                        }
                    }
                    if (drop.frame == 1 && drop.age == drop.lifetime + drop.param) {
                        drop.frame = 2;
                        drop.age = 0;
                    }
                    // Stage 2 lasts 4 ticks and stage 3 lasts 2 ticks. age is reset to 0 at the
                    // start of each stage.
                    if (drop.frame == 2 && drop.age == 4) {
                        drop.frame = 3;
                        drop.age = 0;
                    }
                    if (drop.frame == 3 && drop.age == 2) {
                        effects.removeElement(drop);
                        i--;
                    }
                }
                if (frame == 12) {
                    // Entries that are null, or whose fighter can no longer be found, get no drop.
                    for (int i = 0; i < targetEntries.size(); i++) {
                        SpawnEntry entry;
                        Fighter victim;
                        if ((entry = (SpawnEntry) targetEntries.elementAt(i)) != null
                                && (victim = Fighter.findByServerId((int) entry.serverId, entry.side)) != null) {
                            Particle drop = new Particle();
                            drop.vy = Rand.between(30, 40);
                            drop.variant = Rand.between(14, 26);
                            // The lifetime grows with the index, so victim i is struck one tick
                            // after victim i-1. Victim 0 lands after 4 ticks.
                            drop.lifetime = i + 4;
                            drop.x = victim.posX;
                            drop.y = victim.posY + Rand.nextInt(5);
                            if (animId == 253) {
                                for (int j = 0; j < 2; j++) {
                                    Particle side = new Particle();
                                    side.vy = Rand.between(30, 40);
                                    side.variant = drop.variant + 10;
                                    side.lifetime = i + 5 + j;
                                    // Id 253 adds two side drops, 25 px left and 25 px right of
                                    // the victim, landing 1 and 2 ticks after the main drop.
                                    side.x = victim.posX - 25 + j * 50;
                                    // The start is set so the drop reaches the victim's line after
                                    // its lifetime. For example, vy 30 with lifetime 5 starts 150
                                    // px higher.
                                    side.y = drop.y - side.vy * side.lifetime;
                                    side.frame = 0;
                                    effects.addElement(side);
                                }
                            }
                            // start high enough to land on the victim after its lifetime
                            drop.y += -drop.vy * drop.lifetime;
                            drop.frame = 0;
                            drop.target = victim;
                            effects.addElement(drop);
                        }
                    }
                    if (!targetGone(1)) {
                        // One to three extra drops fall near the main target. Their lifetimes
                        // begin after all the targeted drops, so they land last.
                        int count = Rand.between(1, 3);
                        for (int i = 0; i < count; i++) {
                            Particle drop = new Particle();
                            drop.vy = Rand.between(30, 40);
                            drop.variant = Rand.between(14, 26);
                            drop.lifetime = 4 + targetEntries.size() + i;
                            drop.x = target.posX + Rand.jitter(100);
                            drop.y = target.posY + Rand.jitter(80);
                            drop.frame = 0;
                            // A drop is created only where the terrain block at its landing point
                            // is 0. Other spots are skipped, not moved.
                            if (Game.terrain.blockAt(drop.x, drop.y) == 0) {
                                drop.y += -(drop.vy * drop.lifetime) + Rand.nextInt(5);
                                effects.addElement(drop);
                            }
                        }
                    }
                }
                if (frame >= this.duration && effects.size() == 0) {
                    resolveHits();
                    return;
                }
                break;

            case 247:
            case 254:
                for (int i = 0; i < debris.size(); i++) {
                    Particle burst = (Particle) debris.elementAt(i);
                    sads = ++burst.age;
                    if (sads >= burst.lifetime) {
                        debris.removeElement(burst);
                    }
                }
                for (int i = 0; i < effects.size(); i++) {
                    // Shot coordinates are in tenths of a pixel. They are divided by 10 for
                    // particles and effects, and the trail offset steps back one tenth of the
                    // velocity.
                    Shot badShot = (Shot) effects.elementAt(i);
                    badShot.advance();
                    // A shot keeps emitting 1..4 trail particles until 10 steps past its last
                    // step, and then it is removed.
                    if (badShot.step < badShot.steps + 10) {
                        sads = Rand.between(1, 4);
                        for (int i2 = 0; i2 < sads; i2++) {
                            Particle burst = new Particle(badShot.x / 10 + Rand.jitter(4) - badShot.vx / 10,
                                    badShot.y / 10 + Rand.jitter(4) - badShot.vy / 10);
                            burst.lifetime = 4;
                            // Id 254 sometimes gives the first trail particle one extra tick of
                            // life.
                            if (animId == 254 && i2 == 0 && Rand.nextInt(3) == 0) {
                                burst.lifetime = 5;
                            }
                            debris.addElement(burst);
                        }
                    } else {
                        effects.removeElement(badShot);
                    }
                    // The hit lands on the exact step where the shot reaches its end point, and
                    // only once per shot.
                    if (badShot.step == badShot.steps && !targetGone(2)) {
                        hitTarget(1, target);
                        GameScreen.spawnEffect((short) 8, 0, badShot.x / 10, badShot.y / 10, facing, owner);
                        if (animId == 254) {
                            GameScreen.spawnEffect((short) 108, 1, badShot.x / 10, badShot.y / 10 + Rand.jitter(10), facing, owner);
                        }
                    }
                }
                // Two shots are fired, on frames 10 and 15, from the animation's position toward
                // the middle of the target's body.
                if (frame == 10 || frame == 15) {
                    Shot shotbkp = new Shot(x * 10, this.y * 10);
                    int shotX = 0;
                    int shotY = 0;

                    if (!targetGone(2)) {
                        shotX = target.posX - x;
                        shotY = target.posY - target.height / 2 - this.y;
                        // The aim vector and all points are scaled by 10 to match the Shot's
                        // tenth-pixel coordinates.
                        shotX *= 10;
                        shotY *= 10;
                        Shot aimed = aimShot(shotX, shotY, shotbkp, x * 10, this.y * 10, target.posX * 10, (target.posY - target.height / 2) * 10);
                        aimed.facing = 0;
                        // A shot that moves right faces 2, and any other shot faces 0.
                        if (shotX > 0) {
                            aimed.facing = 2;
                        }
                        effects.addElement(aimed);
                    }

                }
                if (frame >= this.duration && effects.size() == 0) {
                    resolveHits();
                    return;
                }
                break;

            case 248:
            case 255:
                if (!targetGone(1)) {
                    if (frame == 6 || frame == 11) {
                        actor.inAction = true;
                    }
                    if (frame == 7) {
                        actor.inAction = false;
                    }
                    // On frame 12 the actor is put 400 above a target within 260, 5 px below the
                    // target's own position, ready for the drop.
                    if (frame == 12 && Fighter.isInRange(actor.posX, actor.posY, target.posX, target.posY) < 260) {
                        actor.posX = target.posX;
                        actor.posY = target.posY + 5;
                        actor.altitude = 400;
                    }
                    if (frame == 14) {
                        actor.inAction = false;
                        actor.altitude = 400;
                    }
                    if (frame >= 15 && frame <= 19) {
                        if (animId == 255) {
                            GameScreen.spawnEffect((short) 108, 5, actor.posX, actor.posY - actor.altitude, facing, owner);
                            GameScreen.spawnEffect((short) 108, 5, actor.posX, actor.posY - actor.altitude + 40, facing, owner);
                        }
                        if (actor.altitude >= 0) {
                            // The actor falls 80 per frame over frames 15..19, which covers 400 in
                            // five steps. Frame 19 then forces the altitude to exactly 0.
                            actor.altitude -= 80;
                        }
                    }
                    if (frame == 19) {
                        actor.altitude = 0;
                        hitTarget(1, target);
                        GameScreen.spawnEffect((short) 148, 0, actor.posX, actor.posY, facing, owner);
                        if (animId == 255) {
                            GameScreen.spawnEffect((short) 54, 12, actor.posX, actor.posY, facing, owner);
                        }
                        GameScreen.spawnEffect((short) 45, 0, actor.posX, actor.posY + 25, facing, owner);
                    }
                }
                // This uses >, so the move resolves one frame after duration.
                if (frame > this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 249:
            case 252:
                for (int i = 0; i < effects.size(); i++) {
                    Particle burst = (Particle) effects.elementAt(i);
                    burst.age++;

                    if (animId == 252) {
                        // Id 252 lifts each burst and its target by 12 every 3 ticks. Ages 1..3
                        // give 0, age 4 gives 12, and age 10 gives 36.
                        burst.altitude = (burst.age - 1) / 3 * 12;
                        burst.target.altitude = burst.altitude;
                    }
                    // Effects appear at ages 1, 4, 7 and 10, and hits land only at ages 1 and 7.
                    if (burst.age == 1 || burst.age == 4 || burst.age == 7 || burst.age == 10) {

                        GameScreen.spawnEffect((short) 10, 0, burst.target.posX, burst.target.posY - burst.target.altitude - burst.target.height / 2, facing, owner);
                        if (burst.age == 1 || burst.age == 7) {
                            hitTarget(1, burst.target);
                        }
                    }
                    if (burst.age >= burst.lifetime) {
                        effects.removeElementAt(i);
                        i--;
                    }
                }
                if (frame == 7) {
                    if (!targetGone(1)) {
                        actor.inAction = true;
                    }
                }
                if (frame == 8) {
                    // Each listed fighter that can still be found gets its own burst, which deals
                    // that fighter's hits.
                    for (int i = 0; i < targetEntries.size(); i++) {
                        SpawnEntry entry;
                        Fighter player;
                        if ((entry = (SpawnEntry) targetEntries.elementAt(i)) != null
                                && (player = Fighter.findByServerId((int) entry.serverId, entry.side)) != null) {
                            Particle burst = new Particle();
                            // variant is 0 or 2, and param is -1 or +1 to match. Because x = posX
                            // - 30 * param, the burst sits 30 px to the right for variant 0 and 30
                            // px to the left for variant 2.
                            burst.variant = Rand.nextInt(2) << 1;
                            burst.param = -1;
                            if (burst.variant == 2) {
                                burst.param = 1;
                            }
                            int offset = 30 * burst.param;
                            burst.x = player.posX - offset;
                            // A burst lives as many ticks as frameTable has rows.
                            burst.lifetime = frameTable.length;
                            burst.y = player.posY - player.height / 2;
                            // The start frame is 0, 3, 6 or 9, which staggers the bursts.
                            burst.frame = Rand.nextInt(4) * 3;
                            burst.target = player;
                            effects.addElement(burst);
                        }
                    }
                }

                if (!targetGone(2)) {
                    if (frame == 9 || frame == 12 || frame == 15 || frame == 18) {
                        Rand.nextInt(2);
                    }
                }
                if (frame == 20) {
                    if (!targetGone(1)) {
                        actor.inAction = false;
                    }
                }

                if (frame >= this.duration) {
                    if (effects.size() == 0) {
                        resolveHits();
                        return;
                    }
                }
                break;

            case 250:
                updateAnim250();
                return;

            case 271:
                updateAnim271();
                return;

            case 281:
                updateAnim281();
                return;

            case 282:
                updateAnim282();
                return;

            case 292:
                if (frame >= this.duration || targetGone(3)) {
                    actor.inAction = false;
                    resolveHits();
                }
                // The actor snaps to the target (within 160) and the sides flip on frames 0, 8, 15
                // and 25.
                if (frame == 0 || frame == 8 || frame == 15 || frame == 25) {
                    if (Fighter.isInRange(actor.posX, actor.posY, target.posX, target.posY) < 160) {
                        actor.posX = target.posX;
                        actor.posY = target.posY;
                    }
                    actor.inAction = true;
                    toggleFacing();
                    dir = -1;
                    if (facing == 2) {
                        dir = 1;
                    }
                    actor.moveDir = facing;
                    x = target.posX + dir * 30;
                    this.y = target.posY;
                }
                if (frame >= 15 && frame <= 19) {
                    // Frames 15..19 raise the animation by 8, 16, 24, 32 and 40, which is 120 px
                    // in total.
                    this.y -= 8 * (frame - 14);
                    actor.inAction = true;
                }
                if (frame >= 20 && frame <= 24) {
                    // Frames 20..24 lower it by the same 8..40 steps, back to the starting height
                    // before the landing effect on frame 25.
                    this.y += 8 * (frame - 19);
                    actor.inAction = true;
                }
                if (frame == 25) {
                    GameScreen.spawnEffect((short) 98, 0, target.posX, this.y + 5, facing, owner);
                }
                // Hits land on frames 6, 11, 15 and 20. Frames 6 and 15 use variant 1 of effect
                // 36.
                if (frame == 6 || frame == 11 || frame == 15 || frame == 20) {
                    int icyFire = 0;
                    if (frame == 6 || frame == 15) {
                        icyFire = 1;
                    }
                    GameScreen.spawnEffect((short) 108, 7, target.posX - dir * 5, target.posY - target.height / 2 + Rand.jitter(10), facing, owner);
                    applyAimOffset(5, 5, 10, true);
                    GameScreen.spawnEffect((short) 36, icyFire, target.posX - dir * 5, target.posY - target.height / 2 + Rand.jitter(10), facing, owner);
                    GameScreen.spawnEffect((short) 25, 4, target.posX - dir * 5, target.posY - target.height / 2 + Rand.jitter(10), facing, owner);
                    hitTarget(1, target);
                    return;
                }
                break;

            case 302:
                updateLaser();
                return;

            case 303:
                updateAnim303();
                return;

            case 401:
                return;

            case 10001:
                updateAnim10001();
                return;

            case 10002:
                updateAnim10002();
                return;

            case 10003:
            case 10017:
            case 10020:
            case 10021:
            case 10022:
            case 10026:
                // These ids are timed by the game tick count since start, not by frame, so they
                // end after tickDuration ticks whatever the frame count is.
                if (Game.tick - startTick >= tickDuration) {
                    resolveHits();
                    return;
                }
                break;

            case 10004:
                updateAnim10004();
                return;

            case 10005:
                updateAnim10005();
                return;

            case 10006:
                updateAnim10006();
                return;

            case 10007:
                updateAnim10007();
                return;

            case 10008:
                updateAnim10008();
                return;

            case 10009:
                updateAnim10009();
                return;

            case 10010:
            case 10013:
                updateAnim10010();
                return;

            case 10011:
            case 10024:
                updateAnim10011();
                return;

            case 10012:
                updateAnim10012();
                return;

            case 10015:
                updateAnim10015();
                return;

            case 10018:
                updateAnim10018();
                return;

            case 10019:
                if (!targetGone(1)) {
                    // The knockback is reapplied every frame while the move runs, and is set back
                    // to 0 when the move ends.
                    actor.knockback = dir * 15;
                }
                if (frame >= this.duration) {
                    if (!targetGone(1)) {
                        actor.knockback = 0;
                    }
                    resolveHits();
                    return;
                }
                break;

            case 10023:
                updateAnim10023();
                return;

            case 10025:
                // A closing effect spawns at the target point just before resolution.
                if (frame >= this.duration) {
                    GameScreen.spawnEffect((short) 57, 0, targetX, targetY, facing, owner);
                    resolveHits();
                    return;
                }
                break;

            case 10027:
                if (frame >= this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 10028:
                updateAnim10028();
                break;

            case 10030:
                updateAnim10030();
                return;

            default:
                break;
        }

    }
}
