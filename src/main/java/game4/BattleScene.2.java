/*
 * Sets up a skill effect at the start of its run and reports whether it should go on. It first
 * rejects a missing or input-locked caster or target, flags the effect as finished for the local
 * player's casts or on a random roll, and under reduced effects ends other players' distant or
 * surplus effects at once. A large switch on mode then sets sprites, step scale, speed and
 * position, or hands off to a mode-specific helper. After that, the local player's casts mark or
 * push the entities in the target list, and an invisible effect applies its hits straight away.
 * The inherited fields side, headingOffset, posX and posY are written early and read by later
 * cases, so the order of steps matters.
 */
package game4;

/**
 * Skill effect whose set-up and behaviour depend on its mode.
 */
public final class BattleScene extends Actor2 {

    /**
     * Filled only by modes 245/251 and 249/252: twelve rows in four groups of three. The later
     * variant uses longer last delays (35, 30, 40 against 25, 20, 30).
     */
    private int[][] offsets;
    /**
     * Written only in mode 23. It holds stepScale as it stands after fitToBounds, before stepScale
     * is raised to its minimum of 5.
     */
    private int count;
    /**
     * Set to true for the local player's casts or when randomInt(3) returns 0. It is never cleared
     * in this method, so once it is set it stays set.
     */
    private boolean finished;
    /**
     * Must be non-null before updateState does anything. Several modes copy its position into this
     * effect's position or into limitY.
     */
    private Actor target;
    /**
     * Filled by the constructors; read here only in mode 10027. Every element is cast to Bullet,
     * and its bulletX/bulletY place one spawned effect each.
     */
    private ObjectList waypoints;
    /**
     * Used by mode 10028 as a pool of horizontal offsets: random entries are added to posX for
     * each drop.
     */
    private short[] scaleSteps;
    /**
     * Stored by modes 167, 219 and 292 from the effect's or caster's position at set-up time.
     */
    private int anchorX;
    /**
     * Set alongside anchorX. Mode 169 and mode 10028 set it to the fixed value 240 instead.
     */
    private int anchorY;
    /**
     * Fed to distanceToIndex in mode -1 to pick variant.
     */
    private int angle;
    private int phase;
    private int lastPhase;
    private int hitCount;
    private int cooldown;
    private int bonusPoints;
    private Bullet leftBody;
    private Bullet partB;
    private int leftTargetX;
    private int bounceCount;
    private int bounceSpeed;

    /**
     * Prepares the effect for its mode. Returns false when it cannot start
     * or has nothing left to hit.
     */
    public final boolean updateState() {
        // This check must come first, because every later branch dereferences caster or target.
        // Returning false means the effect does not start.
        if (caster == null || target == null) return false;
        // A locked caster or target also stops the effect before any state is changed.
        if (caster.isInputLocked() || target.isInputLocked()) return false;

        // This runs before the switch, so cases that test finished already see the final value.
        if (caster == Renderer.localPlayer || RandomUtil.randomInt(3) == 0) {
            finished = true;
        }
        // Spawned effects receive source, so they are credited to the caster from here on.
        source = caster;
        // Heading defaults to -1 for every side except 2. Cases use it as a sign for horizontal
        // offsets.
        headingOffset = -1;
        // With reduced effects, other players' effects end early when far away or when too many are running
        if (Game.lowEffects && caster != Renderer.localPlayer) {
            // The early exit returns true after finish(), so the switch, the local-player block
            // and hit application are all skipped. The effect is reported as started but has
            // already ended.
            if (Actor.distanceBetween(Renderer.localPlayer.posX, Renderer.localPlayer.posY, caster.posX, caster.posY) > 120) {
                finish();
                return true;
            }
            // A second early exit applies once more than 30 fire objects exist, whatever the
            // distance.
            if (Renderer.objFires.size() > 30) {
                finish();
                return true;
            }
        }

        // This has to come before the switch. For example, mode 173 with side 2 moves posX by +30,
        // while any other side moves it by -30.
        if (side == 2) headingOffset = 1; // right = heading 1

        // A mode with no matching case changes nothing here and goes straight to the local-player
        // block and hit application.
        switch (mode) {
        // Two sprite layers come from the same image. variant is taken from angle only after
        // setupRandomDirection has picked it.
        case -1: {
            stepScale = 60;
            bodyLayer = new Sprite(ResourceLoader.load("/eff/n1.png"), 14, 15);
            headLayer = new Sprite(ResourceLoader.load("/eff/n1.png"), 14, 15);
            speed = 16000;
            setupRandomDirection();
            variant = distanceToIndex(angle);
            break;
        }
        // Most cases hand all their set-up to one helper, and several mode numbers share a helper.
        case 0:
            browseItems();
            break;
        case 1: case 37:
            setupIdleShort();
            break;
        case 2: case 228: case 259: case 260: case 261:
            attackSlash();
            break;
        case 3: case 229: case 262: case 263: case 264:
            faceAndDrawWeapon();
            break;
        case 4: case 230:
            attackThrust();
            break;
        case 5: case 231:
            attackArchery();
            break;
        case 6: case 232:
            runCharge();
            break;
        case 7:
            jumpForward();
            break;
        case 9: case 53: case 163:
            facePlayer();
            break;
        case 10: case 234:
            doubleSlash();
            break;
        case 11:
            // stepScale is assigned before castMagicAoe is called, so the helper runs with 15
            // already in place. Mode 139 calls the same helper with 20.
            stepScale = 15;
            castMagicAoe();
            break;
        case 12: case 49: case 50: case 188: case 220:
            jumpRandom();
            break;
        case 13: case 258:
            returnToOrigin();
            break;
        // These modes only change the step scale and keep every other default.
        case 14: case 44:
            stepScale = 9;
            break;
        case 15: case 38:
            juggle();
            break;
        case 16: case 51:
            updatePowerup();
            break;
        // Mode 17 returns true directly, so it skips both the local-player push and the immediate
        // hit application. The caster's current position is saved before the sprite is set.
        case 17:
            visible = true;
            side = (byte) caster.facing;
            posY = caster.posY;
            // savedX/savedY keep the caster's position as it was at cast time.
            caster.savedX = caster.posX;
            caster.savedY = caster.posY;
            bodyLayer = new Sprite(101, 40, 47);
            stepScale = 20;
            return true;
        case 18:
            setupSimple();
            break;
        case 19:
            fireDiagonalAoe();
            break;
        case 20:
            // Mode 20 spawns an effect at half the caster's height above its feet, then places the
            // effect 20 below the caster's posY.
            stepScale = 24;
            extraMode = -1;
            bodyLayer = new Sprite(171, 153, 84, 100, 54);
            Renderer.spawnTimedEffect((short) 30, 0, posX, caster.posY - caster.height / 2, 600, side, source);
            posY = caster.posY + 20;
            break;
        case 21: case 33: case 176:
            stepScale = 8;
            break;
        case 22: case 98:
            castBranchingFlow();
            break;
        // Mode 23 shifts the start 5 up and 10 toward the facing side (side 0 goes left). It fits
        // the motion to the distance left to limitX/limitY and then spawns a launch effect.
        case 23: {
            stepScale = 3;
            bodyLayer = new Sprite(20, 10, 10);
            speed = 18;
            posY -= 5;
            if (side == 0) posX -= 10;
            else posX += 10;
            fitToBounds(limitX - posX, limitY - posY, null);
            Renderer.spawnEffect((short) 3, 0, posX, posY, side, source);
            // If fitToBounds leaves stepScale at 3, count becomes 3 and stepScale is raised to 5.
            // If it leaves 8, both stay 8.
            count = stepScale;
            if (stepScale < 5) stepScale = 5;
            break;
        }
        case 24: case 80:
            stepScale = 14;
            break;
        case 25: case 235:
            runAiStateMachine();
            break;
        case 26: case 236: {
            // Mode 26 starts a timed screen shake before its sprite is set.
            setTimedShake(10, 5, 10, true);
            stepScale = 20;
            bodyLayer = new Sprite(99, 32, 32);
            posY = caster.posY;
            if (finished) {
            }
            break;
        }
        case 27:
            lockDirection();
            break;
        case 28:
            moveAlongHeading();
            break;
        case 29:
            circleAroundTarget2();
            break;
        case 30:
            flyLikeMissile();
            break;
        case 31: case 55: case 56: case 191: case 223:
            teleportBehindTarget();
            break;
        case 32:
            orbitAndCharge();
            break;
        case 34: case 35:
            fireDoubleProjectile();
            break;
        case 36:
            chargeAoeBeam();
            break;
        case 39:
            closeRangeAoe();
            break;
        case 40:
            multiStrike();
            break;
        case 41:
            setupIdleLong();
            break;
        case 42:
            stepScale = 15;
            shootProjectile();
            break;
        case 43:
            stepScale = 20;
            shootProjectile();
            break;
        case 45:
            runFarHeading();
            break;
        case 46:
            // Mode 46 saves the caster's position, detaches any attached effect and returns true
            // at once, so the later blocks are skipped.
            caster.savedX = caster.posX;
            caster.savedY = caster.posY;
            if (caster.attachedEffect != null) {
                caster.attachedEffect = null;
            }
            Renderer.spawnTimedEffect((short) 85, 0, posX, posY, 500, side, source);
            visible = true;
            stepScale = 1;
            return true;
        case 47: case 48:
            spawnProjectileEffect();
            break;
        case 52: case 189: case 221:
            castBuff();
            break;
        case 54:
            setupGuardLongDuration();
            break;
        case 57: case 64: case 66: case 206: case 207:
            castPoison();
            break;
        case 58:
            bombardment();
            break;
        case 59: case 60:
            castChainLightning();
            break;
        case 61:
            castFireColumn();
            break;
        case 62:
            castDoubleImpact();
            break;
        case 63: case 190: case 222:
            castSummonWall();
            break;
        case 65: case 70: case 107:
            rushSideway();
            break;
        case 67: case 68: case 69: case 194: case 226:
            castSummonBat();
            break;
        case 71: case 145: case 146: case 147: case 148:
            jumpToMe();
            break;
        case 72: case 92:
            castFullscreenEffect();
            break;
        case 73: case 74:
            shallowStaticCall();
            break;
        case 75:
            startDash();
            break;
        case 76:
            startAlternateAttack();
            break;
        case 77:
            startTracking();
            break;
        case 78:
            stepScale = 6;
            break;
        case 79:
            stepScale = 8;
            break;
        case 81: case 143: case 149:
            deployBeaconPair();
            break;
        case 82: case 144:
            fetchItem();
            break;
        // Mode 83 sets side from the caster's facing: 0 stays 0 and anything else becomes 2.
        // headingOffset keeps the value worked out from the earlier side.
        case 83: {
            stepScale = 16;
            if (caster.facing == 0) side = 0;
            else side = 2;
            break;
        }
        case 84: case 181: case 213:
            registerMobInRange();
            break;
        case 85: case 182: case 214:
            followTargetByCell();
            break;
        case 86: case 183: case 215:
            buffRangeLongDuration();
            break;
        case 87: case 184: case 216: case 282:
            castSequence();
            break;
        case 88:
            // Mode 88 spawns its effect 30 above the current position.
            Renderer.spawnTimedEffect((short) 30, 0, posX, posY - 30, 300, side, source);
            stepScale = 8;
            break;
        case 89:
            dropFromAbove();
            break;
        case 90: case 91:
            stepScale = 1;
            break;
        case 93:
            // Mode 93 uses the target's vertical position as the limit for its movement.
            limitY = target.posY;
            stepScale = 32;
            bodyLayer = new Sprite(8, 40, 47, 40, 47);
            break;
        case 94:
            teleportBehindTargetFace();
            break;
        case 95:
            castChainSkills();
            break;
        case 96:
            castThreeSkillSequence();
            break;
        case 97:
            retreatAndShoot();
            break;
        case 99:
            floatHorizontal();
            break;
        case 100:
            runAlongGoal();
            break;
        case 101:
            followFiveBall();
            break;
        case 102:
            explodeBody();
            break;
        case 103:
            teleportThenShoot();
            break;
        case 104:
            spawnBoomerang();
            break;
        case 105:
            castThreePowerBuff();
            break;
        case 106:
            castElementalShield();
            break;
        case 108:
            castBarrier();
            break;
        case 109:
            castCannon();
            break;
        case 110:
            orbitAroundTarget();
            break;
        case 111:
            castMirrorImages();
            break;
        case 112:
            drawLayer = 2;
            bodyLayer = new Sprite(140, 70, 70);
            if (side == 0) posX -= 20;
            else posX += 20;
            stepScale = 15;
            break;
        case 113: case 150: case 151: case 152: case 153:
            facePlayer2();
            break;
        case 114:
            pursuePlayer();
            break;
        case 115:
            detonateMines();
            break;
        case 116:
            rotateDegrees();
            break;
        case 117:
            castHailRain();
            break;
        case 118:
            spawnAreaImpact();
            break;
        case 119:
            castRandomMagic();
            break;
        case 120:
            castGravityZone();
            break;
        case 121:
            startFlightPattern();
            break;
        case 122:
            shootHoming();
            break;
        case 123: case 185: case 217:
            shootHomingBurst();
            break;
        case 124: case 186: case 218:
            borrowTargetSprite();
            break;
        case 125: case 187:
            teleportToPlayer();
            break;
        case 126: case 192:
            summonDirectional();
            break;
        case 127: case 193: case 225: case 302:
            circleAndFlank();
            break;
        case 128:
            stepScale = 10;
            break;
        case 129: case 130:
            stepScale = 16;
            break;
        case 131:
            stepScale = 6;
            break;
        case 132:
            stepScale = 10;
            break;
        case 133:
            bodyLayer = new Sprite(193, 25, 15);
            headLayer = new Sprite(68, 28, 44);
            stepScale = 15;
            speed = 18;
            break;
        case 134: case 135:
            bodyLayer = new Sprite(193, 25, 15);
            headLayer = new Sprite(68, 28, 44);
            thirdLayer = new Sprite(194, 48, 34, 1);
            // Modes 134 and 135 share their layers, and only 135 adds a fourth one.
            if (mode == 135) {
                fourthLayer = new Sprite(30, 38, 38);
            }
            stepScale = 20;
            speed = 18;
            break;
        case 136:
            bodyLayer = new Sprite(183, 20, 54);
            headLayer = new Sprite(8, 40, 47, 40, 47);
            stepScale = 15;
            posY = caster.posY;
            break;
        case 137: case 138:
            bodyLayer = new Sprite(183, 20, 54);
            headLayer = new Sprite(8, 40, 47, 40, 47);
            stepScale = 20;
            posY = caster.posY;
            break;
        case 139:
            stepScale = 20;
            castMagicAoe();
            break;
        case 140:
            stepScale = 40;
            setupJumpSlam();
            break;
        case 141:
            castGroundBurst();
            break;
        case 142:
            castSpinBlades();
            break;
        case 154:
            castChainLightningPrism();
            break;
        case 155:
            callSkeletonArmy();
            break;
        case 156:
            stepScale = 33;
            break;
        case 157:
            summonRush();
            break;
        case 158: case 177:
            castEvilTrap();
            break;
        case 159:
            alignToPlayerAndCharge();
            break;
        case 160:
            triggerWorldEvent();
            break;
        case 161:
            moveSlideRight();
            break;
        case 162:
            sideMarch();
            break;
        case 164: case 227:
            spawnMiniGolems();
            break;
        case 165:
            // Mode 165 matches mode 17 but spawns the same timed effect twice and uses a step
            // scale of 40.
            visible = true;
            side = (byte) caster.facing;
            Renderer.spawnTimedEffect((short) 85, 0, posX, posY, 900, side, source);
            Renderer.spawnTimedEffect((short) 85, 0, posX, posY, 900, side, source);
            posY = caster.posY;
            caster.savedX = caster.posX;
            caster.savedY = caster.posY;
            bodyLayer = new Sprite(101, 40, 47);
            stepScale = 40;
            return true;
        case 166:
            visible = true;
            side = (byte) caster.facing;
            posY = caster.posY;
            caster.savedX = caster.posX;
            caster.savedY = caster.posY;
            bodyLayer = new Sprite(101, 40, 47);
            stepScale = 20;
            return true;
        case 167:
            bodyLayer = new Sprite(152, 25, 21);
            headLayer = new Sprite(201, 64, 50, 45, 35);
            thirdLayer = new Sprite(217, 39, 18);
            fourthLayer = new Sprite(92, 64, 126, 45, 89, 1);
            fifthLayer = new Sprite(218, 64, 64);
            // Mode 167 starts at the caster's position, 10 lower, and records that point as its
            // anchor.
            posX = caster.posX;
            posY = caster.posY + 10;
            stepScale = 30;
            anchorX = posX;
            anchorY = posY;
            extraMode = -1;
            break;
        case 168:
            stepScale = 10;
            bodyLayer = new Sprite(255, 42, 50, 3);
            posY = caster.posY;
            break;
        case 169: case 237:
            bodyLayer = new Sprite(240, 30, 73, 1);
            headLayer = new Sprite(241, 40, 27, 2);
            thirdLayer = new Sprite(104, 30, 30);
            fourthLayer = new Sprite(242, 49, 28, 2);
            fifthLayer = new Sprite(243, 36, 39);
            stepScale = 33;
            // Modes 169 and 237 start on the target, with a fixed vertical anchor.
            posX = target.posX;
            posY = target.posY;
            anchorY = 240;
            break;
        case 170: case 238:
            bodyLayer = new Sprite(244, 20, 37, 3);
            headLayer = new Sprite(152, 25, 21);
            fifthLayer = new Sprite(243, 36, 39);
            thirdLayer = new Sprite(240, 30, 73, 1);
            fourthLayer = new Sprite(241, 40, 27, 2);
            stepScale = 43;
            speed = 30;
            if (finished) {
            }
            break;
        case 171: case 239:
            posY = target.posY;
            posX = target.posX;
            bodyLayer = new Sprite(118, 62, 64, 47, 48);
            headLayer = new Sprite(174, 40, 40);
            thirdLayer = new Sprite(247, 49, 28);
            fourthLayer = new Sprite(254, 30, 40);
            speed = 16;
            stepScale = 24;
            break;
        case 172: case 240:
            stepScale = 24;
            bodyLayer = new Sprite(254, 30, 40);
            if (finished) {
            }
            break;
        case 173:
            stepScale = 8;
            bodyLayer = new Sprite(257, 15, 51);
            headLayer = new Sprite(3, 30, 50);
            speed = 12;
            // The horizontal shift follows headingOffset: 30 toward side 2, or 30 the other way.
            posX += headingOffset * 30;
            break;
        case 174:
            stepScale = 12;
            bodyLayer = new Sprite(219, 47, 7);
            speed = 7;
            break;
        case 175:
            extraMode = -1;
            stepScale = 8;
            bodyLayer = new Sprite(258, 35, 28);
            break;
        case 178:
            bodyLayer = new Sprite(266, 80, 100, 64, 80, 2);
            headLayer = new Sprite(201, 64, 50, 45, 35);
            stepScale = 35;
            Renderer.spawnTimedEffect((short) 30, 0, posX, caster.posY - caster.height, 200, side, source);
            // Mode 178 moves the effect 15 against the heading, aligns it with the caster's feet
            // and sets variant to -1.
            posX -= headingOffset * 15;
            posY = caster.posY;
            speed = 10;
            variant = -1;
            break;
        case 179: case 241:
            stepScale = 26;
            // Mode 179 searches the caster's buffs for effectId 2037. The first match picks the
            // alternate layer set and variant 1.
            if (caster.buffs != null) {
                for (int i = 0; i < caster.buffs.size(); i++) {
                    BuffEffect buff = (BuffEffect) caster.buffs.get(i);
                    if (buff.effectId == 2037) {
                        bodyLayer = new Sprite(267, 46, 53);
                        headLayer = new Sprite(270, 80, 47);
                        thirdLayer = new Sprite(271, 130, 80, 3);
                        fourthLayer = new Sprite(272, 50, 24);
                        if (mode == 241) {
                            fifthLayer = new Sprite(224, 22, 28);
                        }
                        variant = 1;
                        // This break leaves only the buff loop, not the switch. Later matching
                        // buffs are ignored.
                        break;
                    }
                }
            }
            // With no buff list or no match, bodyLayer is still null, so the default layers and
            // variant 0 are used.
            if (bodyLayer == null) {
                bodyLayer = new Sprite(10, 40, 47);
                headLayer = new Sprite(260, 54, 54, 1);
                variant = 0;
            }
            // Mode 241 always gets tier 1, whichever layer set was chosen.
            if (mode == 241) {
                tier = 1;
            }
            break;
        case 180: case 212: case 271:
            stepScale = 20;
            if (caster.facing == 0) side = 0;
            else side = 2;
            // Of the three modes that share this case, only 212 gets a body sprite.
            if (mode == 212) {
                bodyLayer = new Sprite(61, 24, 30);
            }
            break;
        case 195:
            bodyLayer = new Sprite(238, 30, 73);
            headLayer = new Sprite(195, 40, 27);
            stepScale = 20;
            // The effect is spawned 20 behind the heading and 5 above the caster's mid-height.
            Renderer.spawnTimedEffect((short) 30, 0, posX - headingOffset * 20, caster.posY - caster.height / 2 - 5, 300, side, source);
            break;
        case 196:
            bodyLayer = new Sprite(225, 24, 32);
            headLayer = new Sprite(286, 50, 100);
            thirdLayer = new Sprite(98, 78, 70);
            Renderer.spawnTimedEffect((short) 30, 0, posX, caster.posY - caster.height / 2, 800, side, source);
            stepScale = 25;
            break;
        case 197:
            bodyLayer = new Sprite(287, 76, 27);
            stepScale = 8;
            posX += headingOffset * 20;
            posY -= 10;
            break;
        case 198:
            bodyLayer = new Sprite(288, 30, 30);
            stepScale = 20;
            speed = 12;
            posX += headingOffset * 25;
            break;
        case 199:
            bodyLayer = new Sprite(291, 47, 48);
            stepScale = 16;
            posY = source.posY;
            break;
        case 200:
            // Mode 200 takes side from the caster's facing and works out headingOffset again. The
            // value from the start of the method may not match the new side.
            side = (byte) caster.facing;
            headingOffset = -1;
            if (side == 2) headingOffset = 1;
            bodyLayer = new Sprite(292, 78, 24);
            headLayer = new Sprite(293, 50, 14);
            stepScale = 16;
            speed = 10;
            // Mode 200 also clears the caster's controllable flag, then offsets the effect 30
            // forward and 5 up.
            caster.controllable = false;
            posX += headingOffset * 30;
            posY -= 5;
            Renderer.spawnTimedEffect((short) 30, 0, posX, posY, 800, side, source);
            break;
        case 201:
            stepScale = 16;
            speed = 10;
            Renderer.spawnTimedEffect((short) 30, 0, posX, posY, 400, side, source);
            posY = caster.posY;
            break;
        case 202:
            bodyLayer = new Sprite(295, 34, 24);
            speed = 12;
            Renderer.spawnTimedEffect((short) 30, 0, posX, caster.posY - caster.height - 10, 400, side, source);
            stepScale = 16;
            break;
        case 203:
            bodyLayer = new Sprite(296, 36, 63);
            stepScale = 16;
            posY = source.posY;
            break;
        case 204:
            stepScale = 26;
            headLayer = new Sprite(297, 83, 47);
            thirdLayer = new Sprite(272, 50, 24);
            break;
        case 205:
            bodyLayer = new Sprite(224, 22, 28);
            headLayer = new Sprite(32, 45, 45);
            stepScale = 60;
            break;
        case 208:
            autoTrackFiring();
            break;
        case 209: case 242:
            idleExpire();
            break;
        case 210: case 243:
            stationaryRotateAttack();
            break;
        case 211: case 244:
            castPursuitLaser();
            break;
        case 219:
            bodyLayer = new Sprite(323, 92, 64);
            headLayer = new Sprite(183, 20, 54);
            stepScale = 26;
            Renderer.spawnTimedEffect((short) 30, 0, posX + headingOffset * 15, posY, 200, side, source);
            // Holds 22 frame indices, and the -1 entries are mixed in among them. Mode 292 sets a
            // different sequence of 26 entries.
            frameSequence = new int[] {-1, -1, -1, -1, -1, 0, 0, 1, 1, -1, 2, 2, 2, 4, 4, 5, 5, -1, 6, 6, 7, -1};
            anchorX = caster.posX;
            anchorY = caster.posY;
            break;
        case 224: case 301:
            switch3rdSpriteEffect();
            break;
        case 233:
            bodyLayer = new Sprite(107, 50, 54);
            stepScale = 20;
            break;
        case 245: case 251:
            bodyLayer = new Sprite(357, 100, 100, 2);
            headLayer = new Sprite(358, 51, 22);
            stepScale = 22;
            // The effect starts 30 along the heading. The offsets table below supplies each hit's
            // delay and extra x offset.
            posX += headingOffset * 30;
            // each row: {group, delay, x offset}
            offsets = new int[][] {
                {0, 0, 0}, {0, 10, 0}, {0, 25, 0},
                {1, 0, -15}, {1, 10, -5}, {1, 20, 5},
                {2, 10, 0}, {2, 15, 5}, {2, 30, 15},
                {3, 0, 0}, {3, 10, 0}, {3, 30, 0}
            };
            break;
        case 246: case 253:
            bodyLayer = new Sprite(351, 35, 62);
            headLayer = new Sprite(354, 40, 47);
            stepScale = 26;
            Renderer.spawnTimedEffect((short) 30, 0, posX, posY, 400, side, source);
            break;
        case 247: case 254:
            posY = caster.posY - caster.height + 8;
            bodyLayer = new Sprite(352, 52, 15);
            headLayer = new Sprite(353, 9, 7);
            thirdLayer = new Sprite(355, 9, 10);
            fourthLayer = new Sprite(224, 22, 28);
            stepScale = 24;
            Renderer.spawnTimedEffect((short) 30, 0, posX, posY, 400, side, source);
            speed = 140;
            // When caster and target are less than 32 apart horizontally, the caster is moved back
            // by headingOffset << 5. For example, headingOffset 1 gives caster.posX -= 32.
            if (RandomUtil.absValue(caster.posX - target.posX) < 32) {
                caster.posX -= headingOffset << 5;
            }
            break;
        case 248: case 255:
            summonCocoonWalker();
            break;
        case 249: case 252:
            bodyLayer = new Sprite(357, 100, 100, 2);
            headLayer = new Sprite(359, 64, 64);
            thirdLayer = new Sprite(183, 20, 54);
            stepScale = 22;
            posX += headingOffset * 30;
            offsets = new int[][] {
                {0, 0, 0}, {0, 10, 0}, {0, 35, 0},
                {1, 0, -15}, {1, 10, -5}, {1, 30, 5},
                {2, 10, 0}, {2, 15, 5}, {2, 40, 15},
                {3, 0, 0}, {3, 10, 0}, {3, 40, 0}
            };
            break;
        case 250:
            spawnCocoonHeart();
            break;
        case 281:
            cocoonFinishInvincible();
            break;
        case 292:
            bodyLayer = new Sprite(323, 92, 64);
            headLayer = new Sprite(183, 20, 54);
            stepScale = 26;
            Renderer.spawnTimedEffect((short) 30, 0, posX + headingOffset * 15, posY, 200, side, source);
            frameSequence = new int[] {4, 4, 5, 5, 4, 4, 5, 5, 4, 4, 5, 5, 6, 6, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1};
            anchorX = caster.posX;
            anchorY = caster.posY;
            break;
        case 303:
            cocoonMonsterLoop();
            break;
        // Mode 400 skips null entries and looks up each target actor by id and kind. Each actor
        // found gets two effects and sets a new shake seed.
        case 400: {
            Actor actor2 = null;
            for (int i = 0; i < entities.size(); i++) {
                SpawnPoint sp = (SpawnPoint) entities.get(i);
                if (sp == null) continue;
                if ((actor2 = Actor.findById((int) sp.id, sp.kind)) != null) {
                    Renderer.spawnSimpleEffect((short) 2, actor2.posX, actor2.posY);
                    GameData.shakeSeed = RandomUtil.randomRange(6, 20);
                    Renderer.spawnEffect((short) 112, 0, actor2.posX, actor2.posY, side, source);
                }
            }
            // This finishes the effect but uses break rather than return, so the local-player
            // block and hit application below still run.
            finish();
            break;
        }
        case 401:
            // Mode 401 plays its impact on the target's position, sets a smaller shake range and
            // finishes at once.
            extraMode = 1;
            posX = target.posX;
            posY = target.posY;
            Renderer.spawnSimpleEffect((short) 4, posX, posY);
            Renderer.spawnEffect((short) 63, 0, posX, posY, side, source);
            Renderer.spawnEffect((short) 110, 0, posX, posY, side, source);
            GameData.shakeSeed = RandomUtil.randomRange(1, 5);
            finish();
            break;
        case 10001:
            bodyLayer = new Sprite(173, 70, 42, 50, 30);
            headLayer = new Sprite(172, 60, 43);
            posX = caster.posX;
            posY = caster.posY - caster.height / 2;
            extraMode = -1;
            break;
        case 10002:
            bodyLayer = new Sprite(76, 32, 70);
            headLayer = new Sprite(129, 40, 80);
            posX = caster.posX;
            posY = caster.posY;
            stepScale = 22;
            break;
        case 10003:
            bodyLayer = new Sprite(77, 64, 75, 43, 50);
            posX = caster.posX;
            posY = caster.posY - caster.height / 4;
            break;
        case 10004:
            bodyLayer = new Sprite(174, 40, 40);
            headLayer = new Sprite(26, 40, 40);
            posX = caster.posX;
            posY = caster.posY;
            stepScale = 30;
            break;
        case 10005:
            // The 100xx modes copy side into the caster's moveDir. Many of them also place the
            // effect at the caster's half or quarter height.
            caster.moveDir = side;
            posX = caster.posX;
            posY = caster.posY - caster.height / 2;
            break;
        case 10006: case 10011:
            headLayer = new Sprite(172, 60, 43);
            extraMode = -1;
            break;
        case 10007:
            bodyLayer = new Sprite(118, 62, 64, 47, 48);
            headLayer = new Sprite(173, 70, 42, 50, 30);
            break;
        case 10008:
            extraMode = -1;
            bodyLayer = new Sprite(175, 13, 11);
            caster.moveDir = side;
            posX = caster.posX;
            posY = caster.posY - caster.height / 2;
            break;
        case 10009:
            caster.moveDir = side;
            stepScale = 30;
            break;
        case 10010: case 10013:
            posX = caster.posX;
            posY = caster.posY - caster.height / 2;
            bodyLayer = new Sprite(178, 70, 65);
            drawLayer = 2;
            break;
        case 10012:
            castSpiral();
            break;
        case 10015:
            castPulse2();
            break;
        case 10017:
            caster.moveDir = side;
            posX = caster.posX;
            posY = caster.posY - caster.height / 4;
            bodyLayer = new Sprite(180, 32, 63);
            drawLayer = 3;
            break;
        case 10018:
            caster.moveDir = side;
            posX = caster.posX;
            posY = caster.posY;
            bodyLayer = new Sprite(8, 40, 47, 40, 47);
            break;
        case 10019:
            caster.moveDir = side;
            posX = caster.posX;
            posY = caster.posY;
            stepScale = 8;
            break;
        case 10020:
            caster.moveDir = side;
            posX = caster.posX;
            posY = caster.posY - caster.height / 2;
            bodyLayer = new Sprite(189, 37, 62);
            drawLayer = 3;
            extraMode = -1;
            break;
        case 10021: case 10022:
            caster.moveDir = side;
            posX = caster.posX;
            posY = caster.posY - caster.height / 2;
            bodyLayer = new Sprite(181, 47, 63, 38, 51);
            drawLayer = 3;
            extraMode = -1;
            break;
        case 10023:
            stepScale = 4;
            break;
        case 10024:
            resetAim();
            caster.moveDir = side;
            posX = caster.posX;
            posY = caster.posY - caster.height / 2;
            bodyLayer = new Sprite(181, 47, 63, 38, 51);
            headLayer = new Sprite(172, 60, 43);
            drawLayer = 3;
            extraMode = -1;
            break;
        case 10025:
            // resetAim runs before moveDir is set and before the summon helper is called.
            resetAim();
            caster.moveDir = side;
            castSummon2();
            break;
        case 10026:
            posX = caster.posX;
            posY = caster.posY - caster.height / 2;
            bodyLayer = new Sprite(182, 56, 80, 40, 57);
            drawLayer = 2;
            extraMode = -1;
            break;
        case 10027:
            // Each bullet in waypoints spawns one owned effect 30 above it. The effect carries the
            // caster's id, kind and moveDir.
            for (int i = 0; i < waypoints.size(); i++) {
                Bullet bullet = (Bullet) waypoints.get(i);
                Renderer.spawnOwnedEffect((short) 22, 0, bullet.bulletX, bullet.bulletY - 30, caster.id, caster.kind, (byte) caster.moveDir, source);
            }
            stepScale = 10;
            break;
        case 10028:
            fourthLayer = new Sprite(242, 49, 28, 2);
            stepScale = 33;
            posX = target.posX;
            posY = target.posY;
            anchorY = 240;
            // three drops per target, spread around the target from above
            for (int i = 0; i < entities.size(); i++) {
                SpawnPoint sp = (SpawnPoint) entities.get(i);
                if (sp != null) {
                    // Each non-null target gets three such drops. Each drop takes its own random x
                    // offset from scaleSteps and a random vertical jitter of -10 to 10 around 200
                    // above posY.
                    Renderer.spawnTargetedEffect((short) -1, caster, sp, posX + scaleSteps[RandomUtil.randomInt(scaleSteps.length - 1)], posY - 200 + RandomUtil.randomBetween(-10, 10));
                    Renderer.spawnTargetedEffect((short) -1, caster, sp, posX + scaleSteps[RandomUtil.randomInt(scaleSteps.length - 1)], posY - 200 + RandomUtil.randomBetween(-10, 10));
                    Renderer.spawnTargetedEffect((short) -1, caster, sp, posX + scaleSteps[RandomUtil.randomInt(scaleSteps.length - 1)], posY - 200 + RandomUtil.randomBetween(-10, 10));
                }
            }
            // One ground effect is spawned 10 below the drop centre after all the drops.
            Renderer.spawnEffect((short) 112, 0, posX, posY + 10, side, source);
            break;
        case 10030:
            followTarget();
            break;
        }

        // The local player's skill marks its targets or pushes nearby ones back
        if (caster == Renderer.localPlayer) {
            Actor actor2 = null;
            // Null entries in entities are skipped. An id that no longer resolves to an actor is
            // skipped too.
            for (int i = 0; i < entities.size(); i++) {
                SpawnPoint sp = (SpawnPoint) entities.get(i);
                if (sp == null) continue;
                // In view mode 1 the found actors are only flagged dirty. In any other view mode,
                // actors of kind 1 may be pushed.
                if (Renderer.viewMode == 1) {
                    actor2 = Actor.findById((int) sp.id, sp.kind);
                    if (actor2 != null) {
                        actor2.dirty = true;
                    }
                } else {
                    actor2 = Actor.findById((int) sp.id, sp.kind);
                    if (actor2 != null && actor2.kind == 1) {
                        // Only actors less than 32 pixels from the caster horizontally are pushed.
                        int dist = RandomUtil.absValue(caster.posX - actor2.posX);
                        if (dist < 32) {
                            int pushW = 32;
                            // adjust is dist - 22. With dist 10 and headingOffset 1, posX changes
                            // by -12 and slideOffset becomes (54 - 10) / 2 = 22. With dist 0, posX
                            // changes by -22 and slideOffset becomes 27.
                            int adjust = dist - pushW + 10;
                            actor2.posX += headingOffset * adjust;
                            actor2.slideOffset = (54 - dist) / 2 * headingOffset;
                            // A living actor that is not in state 4 or 2 is put into state 3 with
                            // its animation restarted. Otherwise its slide and jump offsets are
                            // cleared, which keeps only the position change.
                            if (actor2.state != 4 && actor2.state != 2 && actor2.health > 0) {
                                actor2.state = 3;
                                actor2.animTick = 0;
                                actor2.resetAnimation();
                            } else {
                                actor2.slideOffset = 0;
                                actor2.jumpOffset = 0;
                            }
                        }
                    }
                }
            }
        }

        // Invisible effects deal their hits now rather than over time. If entities is empty after
        // applyHits, the effect goes idle and reports false.
        if (!visible) {
            applyHits(entities, caster, false);
            if (entities.size() == 0) {
                idle = true;
                return false;
            }
        }
        // Any effect that gets here is reported as started, including those finished inside the
        // switch.
        return true;
    }

}
