package game11;

import javax.microedition.lcdui.Graphics;

/**
 * One battle effect travelling from a start point toward a target point, built from a packet, or
 * from a target list resolved by server id.
 */
public final class BattleAnimation extends Scene2
{
    /**
     * Swing rows, one per two steps: a frame number, then the x and y offsets (paint, case 168).
     */
    private int[][] swingOffsets = {
        { 3, -15, -35 },
        { 4, -25, -32 },
        { 5, -25, -27 },
        { 0, -30, -20 },
        { 1, -30, -20 },
        { 2, -30, -20 }
    };
    private int damage;
    private int elapsed;
    private int duration;
    private int[][] sourcePoints;
    private int[][] targetPoints;
    private int frameIndex;
    private Sprite[] sprites;
    private Fighter target;
    private ObjectList effects;
    private ObjectList particles;
    private ObjectList shots;
    private short[] speeds;
    private int currentX;
    private int currentY;
    private int velocityX;
    private int velocityY;
    private int life;
    private int[] angles;
    private int interval;
    private int rotation;
    private Shot firstShot;
    private Shot secondShot;
    private int shakeX;
    private int shakeY;
    private int shakeTime;
    private int targetX;
    private int targetY;
    private int startX;
    private int startY;
    private int dir;
    private int tint;
    private int limit;
    private int unit;
    private int palette;
    private int flag;
    private int frameDivisor = 1;
    private int cycle;
    private int mode;
    private int steps;
    private int auraX;
    private int auraY;
    private int drawMode;
    private int lifetime;
    private int shake;
    private int status;
    private int style;
    private int arriveDistance;
    private int animFrame;
    private int aimIndex;
    private int spawnDelay;
    private int depth;
    private int subStep;
    private int tier;
    private int spin;
    private int screenWidth;
    private int drawLimit;
    private int startTick;
    private int tickDuration;
    private int fixedVelX;
    private int fixedVelY;
    private int motionMode;
    private int accel;
    private int sparkle;
    private int moveMode;
    private Avatar appearance;
    private int midFrame;
    private int recoil;
    private int wobble;
    private int strafeSpeed;
    private int swoopSpeed;
    private int effectVariant;
    private int currentImage;
    private boolean syntheticHit;
    private int posBase;
    private int shiftX;
    private int hitX;
    private int hitY;
    private int spriteFrame;
    private int dirX;
    private int gravity;
    private byte team;
    private Fighter sourceUnit;
    private int[] layout;
    private boolean shown;
    private boolean done;
    private boolean completed;
    private boolean started;
    private boolean ended;

    public BattleAnimation(Packet packet, Fighter fighter, int x, int y, ObjectList list)
    {
        tick = 0;
        frameIndex = 0;
        finished = false;
        effects = new ObjectList();
        particles = new ObjectList();
        shots = new ObjectList();
        speeds = new short[] { 0, 50, 75, 100, 20, 110, 30 };
        angles = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };
        interval = 15;
        rotation = 0;
        shakeTime = 0;
        tick = 0;
        status = 0;

        if(!ClientState.connected)
        {
            return;
        }

        posX = startX = x;
        posY = startY = y;
        // The passed list replaces the empty shot list made above, so shots may be null here.
        shots = list;
        direction = packet.direction;

        // Aim at the first shot's position when shots exist; otherwise the target point equals the
        // start point.
        if(shots != null && shots.size() > 0)
        {
            Shot shot = (Shot)shots.get(0);
            targetX = shot.x;
            targetY = shot.y;
        }
        else
        {
            targetX = x;
            targetY = y;
        }

        midFrame = -1;
        target = fighter;
        completed = false;
        started = false;
        tick = -1;
        skillId = packet.type;
        damage = packet.damage;
        style = packet.style;
        variant = packet.variant;
        caster = fighter;
        shown = true;
        layer = 1;
    }

    /**
     * Sets only the shared defaults; positions, type and targets stay unset.
     */
    public BattleAnimation()
    {
        tick = 0;
        frameIndex = 0;
        finished = false;
        effects = new ObjectList();
        particles = new ObjectList();
        shots = new ObjectList();
        speeds = new short[] { 0, 50, 75, 100, 20, 110, 30 };
        angles = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };
        interval = 15;
        rotation = 0;
        shakeTime = 0;
    }

    public BattleAnimation(int type, int damage, Fighter fighter, ObjectList list, int x, int y)
    {
        tick = 0;
        frameIndex = 0;
        finished = false;
        effects = new ObjectList();
        particles = new ObjectList();
        shots = new ObjectList();
        speeds = new short[] { 0, 50, 75, 100, 20, 110, 30 };
        angles = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };
        interval = 15;
        rotation = 0;
        shakeTime = 0;
        tick = 0;
        status = 0;

        // With no active connection every constructor returns after the common defaults, leaving
        // positions, type and caster unset.
        if(!ClientState.connected)
        {
            return;
        }

        midFrame = -1;
        target = null;
        // This overload ignores its damage argument and always records zero.
        this.damage = 0;
        completed = false;
        started = false;
        // An empty target list returns before targets, type and caster are set; a null list fails
        // here, unlike the four-argument constructor, which checks for null.
        if(list.size() == 0)
        {
            return;
        }

        targets = list;
        tick = -1;
        this.skillId = (short) type;
        style = Game.defaultStyle;
        caster = fighter;
        SpawnEntry spawn;

        // Only the first entry of the target list picks the fighter to aim at; a null first entry
        // leaves target null and the constructor stops here.
        if((spawn = (SpawnEntry)targets.get(0)) != null)
        {
            target = Fighter.findChar(spawn.id, spawn.kind);
        }

        // If the target cannot be resolved from its server id, or there is no caster, the
        // animation stays with stage unset and shown untouched.
        if(target == null || caster == null)
        {
            return;
        }

        // Hidden by default; only the local player's own cast is shown, and not while GameData.mode
        // is 3.
        shown = false;

        if(caster == GameScreen.player && GameData.mode != 3)
        {
            shown = true;
        }

        layer = 1;
        posX = startX = x;
        posY = startY = y;
        // aim at the target's centre
        targetX = target.posX;
        targetY = target.posY - target.bodyHeight / 2;

        if(caster != target)
        {
            updateDirection();
            caster.facing = direction;
            caster.facing = direction;
        }
    }

    public BattleAnimation(int type, int damage, Fighter fighter, ObjectList list)
    {
        tick = 0;
        frameIndex = 0;
        finished = false;
        effects = new ObjectList();
        particles = new ObjectList();
        shots = new ObjectList();
        speeds = new short[] { 0, 50, 75, 100, 20, 110, 30 };
        angles = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };
        interval = 15;
        rotation = 0;
        shakeTime = 0;
        tick = 0;
        status = 0;

        if(!ClientState.connected)
        {
            return;
        }

        midFrame = -1;
        target = null;
        this.damage = damage;
        completed = false;
        started = false;
        if(list == null || list.size() == 0)
        {
            return;
        }

        targets = list;
        tick = -1;
        this.skillId = (short) type;
        style = Game.defaultStyle;
        caster = fighter;
        SpawnEntry spawn;

        if((spawn = (SpawnEntry)targets.get(0)) != null)
        {
            target = Fighter.findChar(spawn.id, spawn.kind);
        }

        if(target == null || caster == null)
        {
            return;
        }

        shown = false;

        if(caster == GameScreen.player && GameData.mode != 3)
        {
            shown = true;
        }

        layer = 1;
        // Start from the caster's vertical centre, half its height above posY.
        posX = startX = caster.posX;
        posY = startY = caster.posY - caster.bodyHeight / 2;
        // aim at the target's centre
        targetX = target.posX;
        targetY = target.posY - target.bodyHeight / 2;

        if(caster != target)
        {
            updateDirection();
            caster.facing = direction;
            caster.facing = direction;
        }
    }

    /** Direction is 2 when the start lies left of the target point, and 0 otherwise, including when level with it. */
    private void updateDirection()
    {
        direction = 0;
        if(startX < targetX)
            direction = 2;
    }

    private int[][] burstOffsets;
    private int subType;
    private boolean paused;
    private int savedX2;
    private int savedY2;
    private int angle;
    private int tickCount;
    private int speedX;
    private int speedY;
    private int hitCount;
    private int delay;
    private MapPoint startPoint;
    private MapPoint endPoint;
    private int holdTime;
    private int stepIndex;

    /** Sets the animation up for its type; returns false when it cannot start or has nothing left to hit. */
    public final boolean prepare() {
        // Both fighters must exist and be alive. Otherwise nothing is set up and the caller is
        // told the animation did not start.
        if (caster == null || target == null || caster.deadFlag || target.deadFlag) {
            return false;
        }

        // Effects from the local player are always paused, and other players' effects are paused
        // one time in three. Several cases below check this flag.
        if (caster == GameScreen.player || Rand.nextInt(3) == 0) {
            paused = true;
        }
        owner = caster;
        // dir starts at -1 and becomes 1 only when facing is 2. Every "dir *" offset below flips
        // sign with the facing.
        dir = -1;

        // Skip the effect when it is far from the local player or too many are active
        if (Game.frozen && caster != GameScreen.player) {
            if (Fighter.distance(GameScreen.player.posX, GameScreen.player.posY, caster.posX, caster.posY) > 120) {
                finish();
                return true;
            }
            if (GameScreen.vecObjFire.size() > 30) {
                finish();
                return true;
            }
        }

        if (direction == 2) {
            dir = 1;
        }

        // Several ids share one setup method. Most cases only pick a duration, sprites and a start
        // offset, and the shared knockback and hit handling after the switch runs for them.
        switch (skillId) {
            case -1:
                duration = 60;
                primaryPart = new Sprite(ResourceLoader.load("/eff/n1.png"), 14, 15);
                secondaryPart = new Sprite(ResourceLoader.load("/eff/n1.png"), 14, 15);
                scale = 16000;
                initAngle();
                mode = sizeFor(angle);
                break;
            case 0:
                initProjectile();
                break;
            case 1:
            case 37:
                initRush();
                break;
            case 2:
            case 228:
            case 259:
            case 260:
            case 261:
                initTintedBlast();
                break;
            case 3:
            case 229:
            case 262:
            case 263:
            case 264:
                initTintedAura();
                break;
            case 4:
            case 230:
                initPulseSequence();
                break;
            case 5:
            case 231:
                initTripleOffsetBlast();
                break;
            case 6:
            case 232:
                initClawStrike();
                break;
            case 7:
                initBlast();
                break;
            case 9:
            case 53:
            case 163:
                initLeap();
                break;
            case 10:
            case 234:
                initBeastStrike();
                break;
            case 11:
                duration = 15;
                initRoar();
                break;
            case 12:
            case 49:
            case 50:
            case 188:
            case 220:
                initMorph();
                break;
            case 13:
            case 258:
                initBeastCharge();
                break;
            case 14:
            case 44:
                duration = 9;
                break;
            case 15:
            case 38:
                initIdle();
                break;
            case 16:
            case 51:
                initBrace();
                break;
            case 17:
                // This case returns early with done set. That skips both the knockback loop and
                // applyEffects. Cases 46, 165 and 166 do the same.
                done = true;
                direction = (byte) caster.facing;
                posY = caster.posY;
                // The player's move target is pinned to the current position, so the player stands
                // still during this animation.
                caster.targetX = caster.posX;
                caster.targetY = caster.posY;
                primaryPart = new Sprite(101, 40, 47);
                duration = 20;
                return true;
            case 18:
                initBeastRoar();
                break;
            case 19:
                initPounce();
                break;
            case 20:
                duration = 24;
                flag = -1;
                primaryPart = new Sprite(171, 153, 84, 100, 54);
                GameScreen.addSkillEffect((short) 30, 0, posX, caster.posY - caster.bodyHeight / 2, 600, direction, owner);
                posY = caster.posY + 20;
                break;
            case 21:
            case 33:
            case 176:
                duration = 8;
                break;
            case 22:
            case 98:
                initPillarStrike();
                break;
            case 23:
                duration = 3;
                primaryPart = new Sprite(20, 10, 10);
                scale = 18;
                posY -= 5;
                // The start point is nudged 10 to the side the sprite faces, leftward for facing 0
                // and rightward otherwise.
                if (direction == 0) {
                    posX -= 10;
                } else {
                    posX += 10;
                }

                // The aim uses the vector from the current position back to the origin, so it must
                // come after the position nudge above.
                fitToBounds(originX - posX, originY - posY, null);
                GameScreen.addSkillEffect((short) 3, 0, posX, posY, direction, owner);
                // subType keeps duration as set above. After that, duration is raised to at
                // least 5.
                subType = duration;
                if (duration < 5) {
                    duration = 5;
                }
                break;
            case 24:
            case 80:
                duration = 14;
                break;
            case 25:
            case 235:
                initLargeSprites();
                break;
            case 26:
            case 236:
                applyAimOffset(10, 5, 10, true);
                duration = 20;
                primaryPart = new Sprite(99, 32, 32);
                posY = caster.posY;
                if (paused) {
                }
                break;
            case 27:
                initBolt();
                break;
            case 28:
                initSwayingShot();
                break;
            case 29:
                initHoming();
                break;
            case 30:
                initFlurry();
                break;
            case 31:
            case 55:
            case 56:
            case 191:
            case 223:
                initRaise();
                break;
            case 32:
                initTargetCharge();
                break;
            case 34:
            case 35:
                initCall();
                break;
            case 36:
                initKnockback();
                break;
            case 39:
                initShortDashLine();
                break;
            case 40:
                initDashLine();
                break;
            case 41:
                initShortPause();
                break;
            case 42:
                duration = 15;
                initDrift();
                break;
            case 43:
                duration = 20;
                initDrift();
                break;
            case 45:
                initBurstFlash();
                break;
            case 46:
                caster.targetX = caster.posX;
                caster.targetY = caster.posY;
                if (caster.pendingEffect != null) {
                    caster.pendingEffect = null;
                }
                GameScreen.addSkillEffect((short) 85, 0, posX, posY, 500, direction, owner);
                done = true;
                duration = 1;
                return true;
            case 47:
            case 48:
                initDrop();
                break;
            case 52:
            case 189:
            case 221:
                initSummon();
                break;
            case 54:
                initBurstWithSparks();
                break;
            case 57:
            case 64:
            case 66:
            case 206:
            case 207:
                initSeek();
                break;
            case 58:
                initThrow();
                break;
            case 59:
            case 60:
                initSmallBurst();
                break;
            case 61:
                initRingSprites();
                break;
            case 62:
                initPointSprites();
                break;
            case 63:
            case 190:
            case 222:
                initSlash();
                break;
            case 65:
            case 70:
            case 107:
                initWideSwing();
                break;
            case 67:
            case 68:
            case 69:
            case 194:
            case 226:
                initShockwave();
                break;
            case 71:
            case 145:
            case 146:
            case 147:
            case 148:
                initSpawn();
                break;
            case 72:
            case 92:
                initSnap();
                break;
            case 73:
            case 74:
                initKick();
                break;
            case 75:
                initArrow();
                break;
            case 76:
                initPrep();
                break;
            case 77:
                initCast();
                break;
            case 78:
                duration = 6;
                break;
            case 79:
                duration = 8;
                break;
            case 81:
            case 143:
            case 149:
                initSwipe();
                break;
            case 82:
            case 144:
                initArc();
                break;
            case 83:
                duration = 16;
                // facing is normalised to exactly 0 or 2 from the player's facing, matching the
                // two values the dir logic understands.
                if (caster.facing == 0) {
                    direction = 0;
                    break;
                }
                direction = 2;
                break;
            case 84:
            case 181:
            case 213:
                initSlam();
                break;
            case 85:
            case 182:
            case 214:
                initAim();
                break;
            case 86:
            case 183:
            case 215:
                initRise();
                break;
            case 87:
            case 184:
            case 216:
            case 282:
                initRun();
                break;
            case 88:
                GameScreen.addSkillEffect((short) 30, 0, posX, posY - 30, 300, direction, owner);
                duration = 8;
                break;
            case 89:
                initFlashStrike();
                break;
            case 90:
            case 91:
                duration = 1;
                break;
            case 93:
                originY = target.posY;
                duration = 32;
                primaryPart = new Sprite(8, 40, 47, 40, 47);
                break;
            case 94:
                initLowKick();
                break;
            case 95:
                initQuickJab();
                break;
            case 96:
                initSwordSlash();
                break;
            case 97:
                initFistStrike();
                break;
            case 99:
                initShortHit();
                break;
            case 100:
                initStraightShot();
                break;
            case 101:
                initProjectileThrow();
                break;
            case 102:
                initSparkStrike();
                break;
            case 103:
                initDropOnTarget();
                break;
            case 104:
                initSlamFromAbove();
                break;
            case 105:
                initDoubleFlash();
                break;
            case 106:
                initSideBursts();
                break;
            case 108:
                initSplitParticles();
                break;
            case 109:
                initRecoilShot();
                break;
            case 110:
                initRecoilShotWithTrail();
                break;
            case 111:
                initTwinHitOffsets();
                break;
            case 112:
                drawMode = 2;
                primaryPart = new Sprite(140, 70, 70);
                if (direction == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                duration = 15;
                break;
            case 113:
            case 150:
            case 151:
            case 152:
            case 153:
                initSlingShot();
                break;
            case 114:
                initBullet();
                break;
            case 115:
                initLongBulletFlash();
                break;
            case 116:
                initSpinningBlade();
                break;
            case 117:
                initArcThrow();
                break;
            case 118:
                initAreaBurst();
                break;
            case 119:
                initGroundWave();
                break;
            case 120:
                initMultiHitCombo();
                break;
            case 121:
                initHeavySwing();
                break;
            case 122:
                initChargedSwing();
                break;
            case 123:
            case 185:
            case 217:
                initStance();
                break;
            case 124:
            case 186:
            case 218:
                initBriefPillar();
                break;
            case 125:
            case 187:
                initGroundPillar();
                break;
            case 126:
            case 192:
                initShortTargetedShot();
                break;
            case 127:
            case 193:
            case 225:
            case 302:
                initSpecialShot();
                break;
            case 128:
                duration = 10;
                break;
            case 129:
            case 130:
                duration = 16;
                break;
            case 131:
                duration = 6;
                break;
            case 132:
                duration = 10;
                break;
            case 133:
                primaryPart = new Sprite(193, 25, 15);
                secondaryPart = new Sprite(68, 28, 44);
                duration = 15;
                scale = 18;
                break;
            case 134:
            case 135:
                primaryPart = new Sprite(193, 25, 15);
                secondaryPart = new Sprite(68, 28, 44);
                tertiaryPart = new Sprite(194, 48, 34, 1);
                // Ids 134 and 135 share the same setup, except that only 135 gets a fourth sprite.
                if (skillId == 135) {
                    quaternaryPart = new Sprite(30, 38, 38);
                }
                duration = 20;
                scale = 18;
                break;
            case 136:
                primaryPart = new Sprite(183, 20, 54);
                secondaryPart = new Sprite(8, 40, 47, 40, 47);
                duration = 15;
                posY = caster.posY;
                break;
            case 137:
            case 138:
                primaryPart = new Sprite(183, 20, 54);
                secondaryPart = new Sprite(8, 40, 47, 40, 47);
                duration = 20;
                posY = caster.posY;
                break;
            case 139:
                duration = 20;
                initRoar();
                break;
            case 140:
                duration = 40;
                initTriple();
                break;
            case 141:
                initSpin();
                break;
            case 142:
                initDash();
                break;
            case 154:
                initOrbit();
                break;
            case 155:
                initGuard();
                break;
            case 156:
                duration = 33;
                break;
            case 157:
                initSink();
                break;
            case 158:
            case 177:
                initRisingPillar();
                break;
            case 159:
                initLongTargetedShot();
                break;
            case 160:
                initQuake();
                break;
            case 161:
                enterFrenzy();
                break;
            case 162:
                initGroundPillarLong();
                break;
            case 164:
            case 227:
                initBehindTargetStrike();
                break;
            case 165:
                done = true;
                direction = (byte) caster.facing;
                GameScreen.addSkillEffect((short) 85, 0, posX, posY, 900, direction, owner);
                GameScreen.addSkillEffect((short) 85, 0, posX, posY, 900, direction, owner);
                posY = caster.posY;
                caster.targetX = caster.posX;
                caster.targetY = caster.posY;
                primaryPart = new Sprite(101, 40, 47);
                duration = 40;
                return true;
            case 166:
                done = true;
                direction = (byte) caster.facing;
                posY = caster.posY;
                caster.targetX = caster.posX;
                caster.targetY = caster.posY;
                primaryPart = new Sprite(101, 40, 47);
                duration = 20;
                return true;
            case 167:
                primaryPart = new Sprite(152, 25, 21);
                secondaryPart = new Sprite(201, 64, 50, 45, 35);
                tertiaryPart = new Sprite(217, 39, 18);
                quaternaryPart = new Sprite(92, 64, 126, 45, 89, 1);
                quinaryPart = new Sprite(218, 64, 64);
                posX = caster.posX;
                posY = caster.posY + 10;
                duration = 30;
                savedX2 = posX;
                savedY2 = posY;
                flag = -1;
                break;
            case 168:
                duration = 10;
                primaryPart = new Sprite(255, 42, 50, 3);
                posY = caster.posY;
                break;
            case 169:
            case 237:
                primaryPart = new Sprite(240, 30, 73, 1);
                secondaryPart = new Sprite(241, 40, 27, 2);
                tertiaryPart = new Sprite(104, 30, 30);
                quaternaryPart = new Sprite(242, 49, 28, 2);
                quinaryPart = new Sprite(243, 36, 39);
                duration = 33;
                posX = target.posX;
                posY = target.posY;
                savedY2 = 240;
                break;
            case 170:
            case 238:
                primaryPart = new Sprite(244, 20, 37, 3);
                secondaryPart = new Sprite(152, 25, 21);
                quinaryPart = new Sprite(243, 36, 39);
                tertiaryPart = new Sprite(240, 30, 73, 1);
                quaternaryPart = new Sprite(241, 40, 27, 2);
                duration = 43;
                scale = 30;
                if (paused) {
                }
                break;
            case 171:
            case 239:
                posY = target.posY;
                posX = target.posX;
                primaryPart = new Sprite(118, 62, 64, 47, 48);
                secondaryPart = new Sprite(174, 40, 40);
                tertiaryPart = new Sprite(247, 49, 28);
                quaternaryPart = new Sprite(254, 30, 40);
                scale = 16;
                duration = 24;
                break;
            case 172:
            case 240:
                duration = 24;
                primaryPart = new Sprite(254, 30, 40);
                if (paused) {
                }
                break;
            case 173:
                duration = 8;
                primaryPart = new Sprite(257, 15, 51);
                secondaryPart = new Sprite(3, 30, 50);
                scale = 12;
                posX += dir * 30;
                break;
            case 174:
                duration = 12;
                primaryPart = new Sprite(219, 47, 7);
                scale = 7;
                break;
            case 175:
                flag = -1;
                duration = 8;
                primaryPart = new Sprite(258, 35, 28);
                break;
            case 178:
                primaryPart = new Sprite(266, 80, 100, 64, 80, 2);
                secondaryPart = new Sprite(201, 64, 50, 45, 35);
                duration = 35;
                GameScreen.addSkillEffect((short) 30, 0, posX, caster.posY - caster.bodyHeight, 200, direction, owner);
                posX -= dir * 15;
                posY = caster.posY;
                scale = 10;
                mode = -1;
                break;
            case 179:
            case 241:
                duration = 26;
                // If the player carries buff 2037, the alternate sprite set is used and mode
                // becomes 1. The loop stops at the first match.
                if (caster.buffs != null) {
                    for (int i = 0; i < caster.buffs.size(); i++) {
                        BuffEffect buff = (BuffEffect) caster.buffs.elementAt(i);
                        if (buff.typeId == 2037) {
                            primaryPart = new Sprite(267, 46, 53);
                            secondaryPart = new Sprite(270, 80, 47);
                            tertiaryPart = new Sprite(271, 130, 80, 3);
                            quaternaryPart = new Sprite(272, 50, 24);
                            if (skillId == 241) {
                                quinaryPart = new Sprite(224, 22, 28);
                            }
                            mode = 1;
                            break;
                        }
                    }
                }
                // If no buff matched, or the player has no buff list, sprite is still null and the
                // default sprites with mode 0 are used.
                if (primaryPart == null) {
                    primaryPart = new Sprite(10, 40, 47);
                    secondaryPart = new Sprite(260, 54, 54, 1);
                    mode = 0;
                }
                // Id 241 differs from 179 only by the extra fifth sprite and tier 1.
                if (skillId == 241) {
                    tier = 1;
                }
                break;
            case 180:
            case 212:
            case 271:
                duration = 20;
                if (caster.facing == 0) {
                    direction = 0;
                } else {
                    direction = 2;
                }
                if (skillId == 212) {
                    primaryPart = new Sprite(61, 24, 30);
                }
                break;
            case 195:
                primaryPart = new Sprite(238, 30, 73);
                secondaryPart = new Sprite(195, 40, 27);
                duration = 20;
                GameScreen.addSkillEffect((short) 30, 0, posX - dir * 20, caster.posY - caster.bodyHeight / 2 - 5, 300, direction, owner);
                break;
            case 196:
                primaryPart = new Sprite(225, 24, 32);
                secondaryPart = new Sprite(286, 50, 100);
                tertiaryPart = new Sprite(98, 78, 70);
                GameScreen.addSkillEffect((short) 30, 0, posX, caster.posY - caster.bodyHeight / 2, 800, direction, owner);
                duration = 25;
                break;
            case 197:
                primaryPart = new Sprite(287, 76, 27);
                duration = 8;
                posX += dir * 20;
                posY -= 10;
                break;
            case 198:
                primaryPart = new Sprite(288, 30, 30);
                duration = 20;
                scale = 12;
                posX += dir * 25;
                break;
            case 199:
                primaryPart = new Sprite(291, 47, 48);
                duration = 16;
                posY = owner.posY;
                break;
            case 200:
                // facing is copied from the player here, so dir is recomputed. The value set
                // before the switch may no longer match.
                direction = (byte) caster.facing;
                dir = -1;
                if (direction == 2) {
                    dir = 1;
                }
                primaryPart = new Sprite(292, 78, 24);
                secondaryPart = new Sprite(293, 50, 14);
                duration = 16;
                scale = 10;
                // The player's dash is cancelled when this animation begins.
                caster.dashing = false;
                posX += dir * 30;
                posY -= 5;
                GameScreen.addSkillEffect((short) 30, 0, posX, posY, 800, direction, owner);
                break;
            case 201:
                duration = 16;
                scale = 10;
                GameScreen.addSkillEffect((short) 30, 0, posX, posY, 400, direction, owner);
                posY = caster.posY;
                break;
            case 202:
                primaryPart = new Sprite(295, 34, 24);
                scale = 12;
                GameScreen.addSkillEffect((short) 30, 0, posX, caster.posY - caster.bodyHeight - 10, 400, direction, owner);
                duration = 16;
                break;
            case 203:
                primaryPart = new Sprite(296, 36, 63);
                duration = 16;
                posY = owner.posY;
                break;
            case 204:
                duration = 26;
                secondaryPart = new Sprite(297, 83, 47);
                tertiaryPart = new Sprite(272, 50, 24);
                break;
            case 205:
                primaryPart = new Sprite(224, 22, 28);
                secondaryPart = new Sprite(32, 45, 45);
                duration = 60;
                break;
            case 208:
                initTimedSprites();
                break;
            case 209:
            case 242:
                initBonusLayout();
                break;
            case 210:
            case 243:
                initBossSprites();
                break;
            case 211:
            case 244:
                initEffects();
                break;
            case 219:
                primaryPart = new Sprite(323, 92, 64);
                secondaryPart = new Sprite(183, 20, 54);
                duration = 26;
                GameScreen.addSkillEffect((short) 30, 0, posX + dir * 15, posY, 200, direction, owner);
                frameIds = new int[]{-1, -1, -1, -1, -1, 0, 0, 1, 1, -1, 2, 2, 2, 4, 4, 5, 5, -1, 6, 6, 7, -1};
                savedX2 = caster.posX;
                savedY2 = caster.posY;
                break;
            case 224:
            case 301:
                initOffsets();
                break;
            case 233:
                primaryPart = new Sprite(107, 50, 54);
                duration = 20;
                break;
            case 245:
            case 251:
                primaryPart = new Sprite(357, 100, 100, 2);
                secondaryPart = new Sprite(358, 51, 22);
                duration = 22;
                posX += dir * 30;
                // Each row holds three ints. The first column groups the rows into four groups (0
                // to 3) of three rows each. The 249/252 table has the same shape but larger second
                // values.
                burstOffsets = new int[][]{
                        {0, 0, 0},
                        {0, 10, 0},
                        {0, 25, 0},
                        {1, 0, -15},
                        {1, 10, -5},
                        {1, 20, 5},
                        {2, 10, 0},
                        {2, 15, 5},
                        {2, 30, 15},
                        {3, 0, 0},
                        {3, 10, 0},
                        {3, 30, 0},
                };
                break;
            case 246:
            case 253:
                primaryPart = new Sprite(351, 35, 62);
                secondaryPart = new Sprite(354, 40, 47);
                duration = 26;
                GameScreen.addSkillEffect((short) 30, 0, posX, posY, 400, direction, owner);
                break;
            case 247:
            case 254:
                // The effect starts near the top of the player, since posY is taken as the feet
                // and 8 is added back below the height.
                posY = caster.posY - caster.bodyHeight + 8;
                primaryPart = new Sprite(352, 52, 15);
                secondaryPart = new Sprite(353, 9, 7);
                tertiaryPart = new Sprite(355, 9, 10);
                quaternaryPart = new Sprite(224, 22, 28);
                duration = 24;

                GameScreen.addSkillEffect((short) 30, 0, posX, posY, 400, direction, owner);
                scale = 140;

                // When the player stands within 32 of the target, the player is pushed 32 back
                // against dir. Because dir<<5 equals dir*32, a dir of 1 moves the player 32 left.
                if (Rand.abs(caster.posX - target.posX) < 32) {
                    caster.posX -= dir << 5;
                }
                break;
            case 248:
            case 255:
                initSmallSprites();
                break;
            case 249:
            case 252:
                primaryPart = new Sprite(357, 100, 100, 2);
                secondaryPart = new Sprite(359, 64, 64);
                tertiaryPart = new Sprite(183, 20, 54);
                duration = 22;
                posX += dir * 30;
                burstOffsets = new int[][]{
                        {0, 0, 0},
                        {0, 10, 0},
                        {0, 35, 0},
                        {1, 0, -15},
                        {1, 10, -5},
                        {1, 30, 5},
                        {2, 10, 0},
                        {2, 15, 5},
                        {2, 40, 15},
                        {3, 0, 0},
                        {3, 10, 0},
                        {3, 40, 0},
                };
                break;
            case 250:
                layoutEntries();
                break;
            case 281:
                initCombo();
                break;
            case 292:
                primaryPart = new Sprite(323, 92, 64);
                secondaryPart = new Sprite(183, 20, 54);
                duration = 26;
                GameScreen.addSkillEffect((short) 30, 0, posX + dir * 15, posY, 200, direction, owner);
                frameIds = new int[]{4, 4, 5, 5, 4, 4, 5, 5, 4, 4, 5, 5, 6, 6, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1};
                savedX2 = caster.posX;
                savedY2 = caster.posY;
                break;
            case 303:
                initWave();
                break;
            case 400:
                // Each listed entry whose fighter can be found gets the hit effects and a random
                // camera shake from 6 to 20. Null entries and unknown fighters are skipped. The
                // animation then ends at once.
                for (int i = 0; i < targets.size(); i++) {
                    SpawnEntry entry = (SpawnEntry) targets.elementAt(i);
                    Fighter fighter;
                    if (entry != null && (fighter = Fighter.findChar(entry.id, entry.kind)) != null) {
                        GameScreen.addMapEffect((short) 2, fighter.posX, fighter.posY);
                        Camera.shake = Rand.between(6, 20);
                        GameScreen.addSkillEffect((short) 112, 0, fighter.posX, fighter.posY, direction, owner);
                    }
                }
                finish();
                break;
            case 401:
                // This is a single-shot impact at the target: effects, a small shake from 1 to 5,
                // then an immediate end.
                flag = 1;
                posX = target.posX;
                posY = target.posY;
                GameScreen.addMapEffect((short) 4, posX, posY);
                GameScreen.addSkillEffect((short) 63, 0, posX, posY, direction, owner);
                GameScreen.addSkillEffect((short) 110, 0, posX, posY, direction, owner);
                Camera.shake = Rand.between(1, 5);
                finish();
                break;
            case 10001:
                primaryPart = new Sprite(173, 70, 42, 50, 30);
                secondaryPart = new Sprite(172, 60, 43);
                posX = caster.posX;
                posY = caster.posY - caster.bodyHeight / 2;
                flag = -1;
                break;
            case 10002:
                primaryPart = new Sprite(76, 32, 70);
                secondaryPart = new Sprite(129, 40, 80);
                posX = caster.posX;
                posY = caster.posY;
                duration = 22;
                break;
            case 10003:
                primaryPart = new Sprite(77, 64, 75, 43, 50);
                posX = caster.posX;
                posY = caster.posY - caster.bodyHeight / 4;
                break;
            case 10004:
                primaryPart = new Sprite(174, 40, 40);
                secondaryPart = new Sprite(26, 40, 40);
                posX = caster.posX;
                posY = caster.posY;
                duration = 30;
                break;
            case 10005:
                // The player's attack direction follows this animation's facing. Several of the
                // 100xx cases repeat this step.
                caster.facing = direction;
                posX = caster.posX;
                posY = caster.posY - caster.bodyHeight / 2;
                break;
            case 10006:
            case 10011:
                secondaryPart = new Sprite(172, 60, 43);
                flag = -1;
                break;
            case 10007:
                primaryPart = new Sprite(118, 62, 64, 47, 48);
                secondaryPart = new Sprite(173, 70, 42, 50, 30);
                break;
            case 10008:
                flag = -1;
                primaryPart = new Sprite(175, 13, 11);
                caster.facing = direction;
                posX = caster.posX;
                posY = caster.posY - caster.bodyHeight / 2;
                break;
            case 10009:
                caster.facing = direction;
                duration = 30;
                break;
            case 10010:
            case 10013:
                posX = caster.posX;
                posY = caster.posY - caster.bodyHeight / 2;
                primaryPart = new Sprite(178, 70, 65);
                drawMode = 2;
                break;
            case 10012:
                initArcingLob();
                break;
            case 10015:
                initFallingDebris();
                break;
            case 10017:
                caster.facing = direction;
                posX = caster.posX;
                posY = caster.posY - caster.bodyHeight / 4;
                primaryPart = new Sprite(180, 32, 63);
                drawMode = 3;
                break;
            case 10018:
                caster.facing = direction;
                posX = caster.posX;
                posY = caster.posY;
                primaryPart = new Sprite(8, 40, 47, 40, 47);
                break;
            case 10019:
                caster.facing = direction;
                posX = caster.posX;
                posY = caster.posY;
                duration = 8;
                break;
            case 10020:
                caster.facing = direction;
                posX = caster.posX;
                posY = caster.posY - caster.bodyHeight / 2;
                primaryPart = new Sprite(189, 37, 62);
                drawMode = 3;
                flag = -1;
                break;
            case 10021:
            case 10022:
                caster.facing = direction;
                posX = caster.posX;
                posY = caster.posY - caster.bodyHeight / 2;
                primaryPart = new Sprite(181, 47, 63, 38, 51);
                drawMode = 3;
                flag = -1;
                break;
            case 10023:
                duration = 4;
                break;
            case 10024:
                reset();
                caster.facing = direction;
                posX = caster.posX;
                posY = caster.posY - caster.bodyHeight / 2;
                primaryPart = new Sprite(181, 47, 63, 38, 51);
                secondaryPart = new Sprite(172, 60, 43);
                drawMode = 3;
                flag = -1;
                break;
            case 10025:
                reset();
                caster.facing = direction;
                initAimedShot();
                break;
            case 10026:
                posX = caster.posX;
                posY = caster.posY - caster.bodyHeight / 2;
                primaryPart = new Sprite(182, 56, 80, 40, 57);
                drawMode = 2;
                flag = -1;
                break;
            case 10027:
                // One stat effect is placed 30 above each stored spot, using the player's level,
                // category and attack direction.
                for (int i = 0; i < shots.size(); i++) {
                    Shot point = (Shot) shots.elementAt(i);
                    GameScreen.addSkillEffect((short) 22, 0, point.x, point.y - 30, caster.level, caster.sideType, (byte) caster.facing, owner);
                }
                duration = 10;
                break;
            case 10028:
                quaternaryPart = new Sprite(242, 49, 28, 2);
                duration = 33;
                posX = target.posX;
                posY = target.posY;
                savedY2 = 240;
                // Each non-null entry gets three projectiles that start 200 above the target. Each
                // has a random x offset picked from speeds and a vertical jitter of -10 to 10.
                for (int i = 0; i < targets.size(); i++) {
                    SpawnEntry entry = (SpawnEntry) targets.elementAt(i);
                    if (entry != null) {
                        GameScreen.addSkillAnimation((short) -1, caster, entry, posX + speeds[Rand.nextInt(speeds.length)], posY - 200 + Rand.between(-10, 10));
                        GameScreen.addSkillAnimation((short) -1, caster, entry, posX + speeds[Rand.nextInt(speeds.length)], posY - 200 + Rand.between(-10, 10));
                        GameScreen.addSkillAnimation((short) -1, caster, entry, posX + speeds[Rand.nextInt(speeds.length)], posY - 200 + Rand.between(-10, 10));
                    }
                }
                GameScreen.addSkillEffect((short) 112, 0, posX, posY + 10, direction, owner);
                break;
            case 10030:
                spawnRingEffects();
                break;
            default:
                break;
        }

        // The local player's hits mark their targets or push nearby ones back
        if (caster == GameScreen.player) {
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry monster = (SpawnEntry) targets.elementAt(i);
                if (monster == null) {
                    continue;
                }

                // In rain mode, every found target is only marked. No push is applied.
                if (GameScreen.rainMode == 1) {
                    Fighter fighter = Fighter.findChar(monster.id, monster.kind);
                    if (fighter != null) {
                        fighter.marked = true;
                    }
                } else {
                    Fighter fighter = Fighter.findChar(monster.id, monster.kind);
                    if (fighter == null) {
                        continue;
                    }

                    // Only fighters of category 1 are pushed. Any others are left where they are.
                    if (fighter.sideType != 1) {
                        continue;
                    }

                    // The push applies only within 32 horizontal units of the player.
                    int distance = Rand.abs(caster.posX - fighter.posX);
                    if (distance < 32) {
                        // The shift is dir*(distance-22). With distance 10 and dir 1, posX moves by -12. With
                        // distance 25, it moves by +3.
                        fighter.posX += dir * (distance - 32 + 10);
                        // Integer division happens before the multiply, so a closer target is
                        // thrown faster. distance 10 gives 22*dir, distance 11 gives 21*dir, and distance 31 gives
                        // 11*dir.
                        fighter.velX = (54 - distance) / 2 * dir;
                        // A living target that is not already in state 2 or 4 enters state 3 with
                        // its timer reset. Any other target has its velocity zeroed instead, so
                        // the push above only moves it by the position shift.
                        if (fighter.mode != 4 && fighter.mode != 2 && fighter.hp > 0) {
                            fighter.mode = 3;
                            fighter.stateTimer = 0;
                            fighter.stopMoving();
                        } else {
                            fighter.velX = 0;
                            fighter.velY = 0;
                        }

                    }
                }
            }
        }

        // Hits are applied only for animations not marked done. If applying them leaves the spawn
        // list empty, the animation is flagged as ended and start reports false, because there is
        // nothing left to hit.
        if (!done) {
            applyEffects(targets, caster, false);
            if (targets.size() == 0) {
                ended = true;
                return false;
            }
        }
        return true;
    }

    private int[][] frameTable;
    private int cellSize;
    private int bitmask;

    private void initAngle() {
        // Rand.nextInt(4) picks one of four axis-aligned directions. A result outside 0..3 would leave
        // angle at its previous value.
        switch (Rand.nextInt(4)) {
            case 0:
                angle = 90;
                break;
            case 1:
                angle = 270;
                break;
            case 2:
                angle = 180;
                break;
            case 3:
                angle = 0;
                break;
        }
        // scale has to be set before the two products below, because they read it.
        scale = 4096;
        offsetX = 0;
        offsetY = 0;
        spin = 0;
        //随机方向的定点分量(右移10位)
        cellSize = scale * Rand.cos(angle) >> 10;
        bitmask = scale * Rand.sin(angle) >> 10;
    }

    private void layoutEntries() {
        primaryPart = new Sprite(100, 15, 20);
        scale = 20;
        posY = owner.posY - 55;
        if (owner.kind == 58) {
            primaryPart = new Sprite(366, 15, 20);
            posY = owner.posY - 80;
        }
        for (int i = 0; i < targets.size(); i++) {
            SpawnEntry entry = (SpawnEntry) targets.get(i);
            if (entry != null) {
                // Entries whose fighter can't be found get no shot, so effects can end up shorter
                // than spawns.
                Fighter target = Fighter.findChar(entry.serverId, entry.type);
                if (target != null) {
                    int px = target.posX;

                    Shot shot = new Shot(posX, posY);
                    // The aim point is the middle of the target's body, so the height is halved
                    // and subtracted from posY. The delta passed in and the absolute coordinates
                    // given after it must describe the same point.
                    applyBounds(px - posX, target.posY - target.bodyHeight / 2 - posY, shot, posX, posY, target.posX, target.posY - target.bodyHeight / 2);
                    shot.facing = 0;
                    // Facing stays 0 unless the target is strictly to the right. A target at the
                    // same x keeps facing 0.
                    if (target.posX > posX) {
                        shot.facing = 2;
                    }
                    effects.add(shot);
                }
            }
        }
    }

    private void initSmallSprites() {
        primaryPart = new Sprite(356, 40, 80);
        secondaryPart = new Sprite(183, 20, 54);
        targetY = target.posY;
        duration = 22;
    }

    private void initLargeSprites() {
        duration = 20;
        posY = owner.posY;
        primaryPart = new Sprite(200, 54, 70, 40, 52);
        owner.locked = true;
        if (skillId == 235) {
            scale = 120;
            secondaryPart = new Sprite(118, 62, 64);
        }
    }

    private void initOffsets() {
        primaryPart = new Sprite(183, 20, 54);
        secondaryPart = new Sprite(330, 46, 49);
        burstOffsets = new int[][]{{-5, -15}, {5, 15}, {15, -5}, {-15, 5}, {-10, -10}, {10, 10}};
        posY = owner.posY;
        duration = 18;
        scale = 24;
        if (skillId == 301) {
            // savedX2 must be set before the two debris shots, since both take their horizontal
            // offset from it.
            savedX2 = posX + 30 * dir;
            tertiaryPart = new Sprite(ResourceLoader.load("/eff/g_dan2.png"), 4);
            // The two debris shots start from three quarters and one half of the owner's height.
            // Integer division truncates first, so a height of 10 gives 7 and 5.
            Shot child = applyBounds(savedX2 - posX, 0, new Shot(), posX, posY - owner.bodyHeight / 4 * 3, targetX, targetY);
            particles.add(child);
            child = applyBounds(savedX2 - posX, 0, new Shot(), posX, posY - owner.bodyHeight / 2, targetX, targetY);
            particles.add(child);
        }
    }

    private void initEffects() {
        primaryPart = new Sprite(118, 62, 64);
        if (skillId == 244) {
            secondaryPart = new Sprite(138, 62, 64);
        }
        duration = 30;
        GameScreen.addSkillEffect((short) 30, 0, posX + 10, owner.posY - owner.bodyHeight / 2, 600, team, sourceUnit);
        GameScreen.addSkillEffect((short) 30, 0, posX - 10, owner.posY - owner.bodyHeight / 2, 600, team, sourceUnit);
        posY = owner.posY;
    }

    private void initBossSprites() {
        primaryPart = new Sprite(310, 73, 59);
        secondaryPart = new Sprite(311, 149, 179);
        GameScreen.addSkillEffect((short) 30, 0, posX + 10, owner.posY - owner.bodyHeight / 2, 400, team, sourceUnit);
        GameScreen.addSkillEffect((short) 30, 0, posX - 10, owner.posY - owner.bodyHeight / 2, 400, team, sourceUnit);
        duration = 50;
        // The local player's copy runs 20 phases longer than the copy seen for other fighters.
        if (owner == GameScreen.player) {
            duration = 70;
        }
    }

    private void initBonusLayout() {
        primaryPart = new Sprite(274, 23, 74, 3);
        variant = 0;
        offsetX = dir * 12;
        // The original x is kept here because posX is moved back by 24 units against dir right
        // after the effect is spawned.
        savedX2 = posX;
        GameScreen.addSkillEffect((short) 30, 0, posX + dir * 20, owner.posY - owner.bodyHeight / 2, 400, team, sourceUnit);
        posX = savedX2 - dir * 24;
        duration = 20;
        if (owner.buffs != null) {
            for (int i = 0; i < owner.buffs.size(); i++) {
                BuffEffect buff = (BuffEffect) owner.buffs.get(i);
                // Only the first buff with type 2040 counts, and it switches to variant 1 with its
                // own sprite and layout. Any element in buffs must be a BuffEffect or the cast
                // fails.
                if (buff.typeId == 2040) {
                    secondaryPart = new Sprite(273, 24, 24, 4);
                    variant = 1;
                    break;
                }
            }
        }
        if (variant == 0) {
            // The layout is indexed per step. Slots that are never assigned stay 0, and variant 0
            // has 23 slots while variant 1 has 20.
            layout = new int[23];
            layout[0] = 1;
            layout[2] = 1;
            layout[4] = 1;
            layout[7] = 1;
            layout[8] = 1;
            layout[9] = 2;
            layout[10] = 2;
            layout[11] = 2;
            layout[12] = 2;
            layout[13] = 2;
            layout[14] = 2;
            layout[15] = 2;
            layout[16] = 2;
            layout[17] = 2;
            layout[18] = 2;
            layout[19] = 2;
            layout[20] = 2;
            layout[21] = 2;
            layout[22] = 2;
        } else {
            layout = new int[20];
            layout[0] = 1;
            layout[2] = 1;
            layout[4] = 1;
            layout[7] = 1;
            layout[8] = 2;
            layout[9] = 2;
            layout[10] = 3;
            layout[11] = 3;
            layout[12] = 4;
            layout[13] = 4;
            layout[14] = 4;
            layout[15] = 4;
            layout[16] = 4;
            layout[17] = 4;
            layout[18] = 4;
            layout[19] = 4;
        }
        if (skillId == 242) {
            GameScreen.addSkillEffect((short) 147, (byte) variant, posX + dir * 120, owner.posY - owner.bodyHeight / 2, 400, team, sourceUnit);
        }
    }

    private void initTimedSprites() {
        primaryPart = new Sprite(100, 15, 20);
        scale = 20;
        posY = owner.posY - 55;
        fitToBounds(targetX - posX, targetY - posY, null);
    }

    private void initPointSprites() {
        primaryPart = new Sprite(118, 62, 64, 47, 48);
        // This reads target directly, so target must be set before the call. The same holds for
        // initSmallSprites.
        targetY = target.posY + 5;
        frameDivisor = 2;
        duration = 8;
    }

    private void initRingSprites() {
        scale = 16;
        primaryPart = new Sprite(213, 15, 15);
        fitToBounds(targetX - posX, targetY - posY, null);
    }

	private int[][] offsets;
	private int slide;
	private Sprite[] silhouette;
	private Shot flashA;
	private Shot flashB;
	private int flashAFrame;
	private int flashBFrame;

	// Draws the current effect; the skill id picks the sprite sheets and the frames to show.
	public final void paint(Graphics gfx) {
		try {
			switch (skillId) {
				case -1:
					// This state only draws particles and advances them every two levels.
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						secondaryPart.drawFrame(p.level / 2 % secondaryPart.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 0:
				case 36:
				case 61:
				case 71:
				case 76:
				case 81:
				case 143:
				case 145:
				case 146:
				case 148:
					// These states all play the small sheet from step, slowed by frameDivisor.
					primaryPart.drawFrame(tick / frameDivisor % primaryPart.frameCount, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				case 1:
				case 37:
					primaryPart.drawFrame(tick / frameDivisor % primaryPart.frameCount, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						secondaryPart.drawFrame(p.level % secondaryPart.frameCount, p.x, p.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 2:
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						primaryPart.drawCell(p.kind, p.x, p.y, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					return;
				case 3:
				case 229:
				case 262:
				case 263:
				case 264:
					for (int i = 0; i < effects.size(); i++) {
						Particle p;
						// Particles in this group keep x and y scaled by 1000 and are divided back
						// to pixels when drawn. Debris in the same case is drawn at raw
						// coordinates, so the two lists must not be mixed.
						if ((p = (Particle) effects.get(i)).kind == 0) {
							int frame = 0;
							// For most of its life a particle alternates between frames 0 and 1.
							// In its last three ticks it counts up to the final columns of the
							// sheet. For example, with duration 10 and columns 6, levels 7, 8 and
							// 9 give frames 3, 4 and 5, so the sheet needs at least three end
							// frames.
							if (p.level < p.duration - 3) {
								frame = p.level % 2;
							} else {
								frame = secondaryPart.columns - (p.duration - p.level);
							}
							secondaryPart.drawFrame(frame, p.x / 1000, p.y / 1000, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							int frame = 0;
							if (p.level < p.duration - 3) {
								// The phase offset staggers the 3-frame loop between particles, so
								// neighbours spawned on the same tick do not flash in step.
								frame = (p.level + p.phase) % 3;
							} else {
								frame = primaryPart.columns - (p.duration - p.level);
							}
							primaryPart.drawFrame(frame, p.x / 1000, p.y / 1000, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle p;
						if ((p = (Particle) particles.get(i)).kind == 0) {
							secondaryPart.drawFrame(p.level % secondaryPart.columns, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else if (p.kind == 1) {
							tertiaryPart.drawFrame(p.level / 2 % 3, p.x, p.y, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
					}
					if (tick >= 13 && tick <= 23) {
						quaternaryPart.drawFrame(tick / 2 % 3, posX, posY + 8, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					if (tick >= 8 && tick <= 28) {
						primaryPart.drawFrame(tick % 5, posX, posY + 3, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 4:
				case 230:
					// This guard keeps step within frameIds.
					if (tick >= 0 && tick < frameIds.length) {
						tertiaryPart.drawFrame(frameIds[tick], posX, posY + 4, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle p = (Particle) particles.get(i);
						quaternaryPart.drawFrame(p.level / 2 % quaternaryPart.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p;
						if ((p = (Particle) effects.get(i)).level >= p.phase) {
							if (p.kind == 0) {
								primaryPart.drawFrame(0, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
							} else if (p.kind == 1 && primaryPart.getImage() != null) {
								// Subtracting p.facing from the cell height crops the bottom of
								// frame 0 here, so on this kind the field is used as a crop
								// amount, not as a direction.
								gfx.drawRegion(primaryPart.getImage(), 0, 0, primaryPart.frameWidth, primaryPart.frameHeight - p.facing, 0, p.x, p.y, Graphics.HCENTER | Graphics.BOTTOM);
							}
						}
					}
					return;
				case 5:
				case 231:
					for (int i = 0; i < particles.size(); i++) {
						Particle p = (Particle) particles.get(i);
						quaternaryPart.drawFrame(p.level / 2 % quaternaryPart.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (tick >= 10 && tick <= 15) {
						primaryPart.drawFrame(0, posX + offsets[0][0] * scale, posY + offsets[0][1], direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (tick > 15 && tick <= 17) {
						primaryPart.drawFrame(1, posX + offsets[1][0] * scale, posY + offsets[1][1], direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (tick > 17 && tick <= 26) {
						secondaryPart.drawFrame((tick - 18) / 3, posX + offsets[2][0] * scale, posY + offsets[2][1], direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 6:
				case 232:
					if (tick >= 20 && tick <= 24) {
						primaryPart.drawFrame((tick - 20) / 2, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle p;
						if ((p = (Particle) particles.get(i)).kind == 1) {
							quaternaryPart.drawFrame(3 + p.level % 3, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							tertiaryPart.drawFrame(p.level % tertiaryPart.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						secondaryPart.drawFrame(bullet.kind / 2, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 7:
				case 141:
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						drawPart(gfx, primaryPart, bullet.kind, bullet.x, bullet.y);
					}
					return;
				case 9:
				case 53:
				case 163:
					if (tick < 3) {
						primaryPart.drawFrame(tick, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						// The cycle selects a row of the shifted sheet, and age walks through its
						// columns.
						secondaryPart.drawCell(cycle * secondaryPart.columns + bullet.age % secondaryPart.columns, bullet.x, bullet.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						if (skillId != 9) {
							tertiaryPart.drawFrame(Rand.nextInt(tertiaryPart.frameCount), bullet.x, bullet.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					return;
				case 10:
				case 234:
					if (!actorsMissing(1)) {
						if (tick >= 7) {
							primaryPart.drawFrame((tick - 7) / 2, owner.posX, owner.posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
						if (tick >= 7 && tick <= 16) {
							secondaryPart.drawFrame((tick - 7) / 2 % secondaryPart.frameCount, owner.posX, owner.posY - owner.jumpHeight + 5, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
						if (tick >= 24 && tick <= 29) {
							secondaryPart.drawFrame((2 - (tick - 34)) / 2 % secondaryPart.frameCount, owner.posX, owner.posY - owner.jumpHeight + 5, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle p;
						if ((p = (Particle) particles.get(i)).kind == 1) {
							quinaryPart.drawFrame(3 + p.level % 3, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							quaternaryPart.drawFrame(p.level % quaternaryPart.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						tertiaryPart.drawFrame(bullet.age / 2 % tertiaryPart.frameCount, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 11:
					if (tick > 3 && tick < 12) {
						tertiaryPart.drawCell(cycle * tertiaryPart.columns + tick % tertiaryPart.columns, auraX, auraY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						quaternaryPart.drawFrame(Rand.nextInt(quaternaryPart.frameCount), auraX, auraY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						secondaryPart.drawFrame(tick % secondaryPart.frameCount, posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame(bullet.age % primaryPart.frameCount, bullet.x, bullet.y, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					return;
				case 12:
				case 49:
				case 50:
				case 188:
				case 220:
					paintAttackSprites(gfx);
					return;
				case 13:
				case 258:
					if (!actorsMissing(1)) {
						if (tick >= 7 && tick <= 12) {
							primaryPart.drawFrame((tick - 7) / 2, owner.posX, owner.posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
						if (tick >= 9 && tick <= 11) {
							secondaryPart.drawFrame((tick - 9) % secondaryPart.frameCount, owner.posX, owner.posY - owner.jumpHeight + 5, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
						if (tick >= 18 && tick <= 20) {
							secondaryPart.drawFrame((2 - (tick - 18)) % secondaryPart.frameCount, owner.posX, owner.posY - owner.jumpHeight + 5, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						if (skillId == 13) {
							tertiaryPart.drawFrame(0, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else if (tertiaryPart.getImage() != null) {
							gfx.drawRegion(tertiaryPart.getImage(), 0, 0, tertiaryPart.frameWidth, 62, 0, bullet.x, bullet.y, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle p = (Particle) particles.get(i);
						quaternaryPart.drawFrame(p.level % quaternaryPart.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 16:
				case 51:
					if (tick < limit) {
						secondaryPart.drawCell(cycle * secondaryPart.columns + tick % secondaryPart.columns, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						// The secondary random overlay is optional.
						if (primaryPart != null) {
							primaryPart.drawCell(cycle * primaryPart.columns + Rand.nextInt(primaryPart.columns), posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
							return;
						}
					}
					break;
				case 18:
					for (int i = 0; i < particles.size(); i++) {
						Particle p = (Particle) particles.get(i);
						secondaryPart.drawFrame(p.level / 2 % secondaryPart.frameCount, p.x, p.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame(0, bullet.x, bullet.y, variant, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 19:
					if (!actorsMissing(1) && tick >= 1 && tick <= 12) {
						primaryPart.drawFrame(tick / 2 % primaryPart.frameCount, owner.posX, owner.posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 20:
					if (tick >= 17 && tick <= 24) {
						primaryPart.drawFrame((tick - 17) / 2, posX, posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 22:
				case 98:
					if (!actorsMissing(1)) {
						if (tick < 5) {
							secondaryPart.drawFrame(tick % secondaryPart.frameCount, owner.posX, owner.posY - owner.jumpHeight, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
						if (tick >= 10 && tick <= 14) {
							primaryPart.drawFrame(tick % primaryPart.frameCount, owner.posX, owner.posY - owner.jumpHeight, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
							return;
						}
					}
					break;
				case 23:
					// The sprite stays visible until step reaches slide.
					if (tick < slide) {
						primaryPart.drawFrame(3, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 25:
				case 235:
					drawEffects(gfx);
					return;
				case 26:
				case 236:
					drawOverlay(gfx);
					return;
				case 27:
					// The sheets alternate every two steps.
					if (tick % 4 < 2) {
						drawPart(gfx, primaryPart, variant, posX, posY);
						return;
					}
					drawPart(gfx, secondaryPart, variant, posX, posY);
					return;
				case 28:
					primaryPart.drawFrame(tick / 2 % primaryPart.frameCount, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				case 29:
					primaryPart.drawFrame(tick % primaryPart.frameCount, owner.posX, owner.posY + 5, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					return;
				case 30:
					if (tick < 3) {
						primaryPart.drawFrame(tick / frameDivisor % primaryPart.frameCount, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					secondaryPart.drawFrame(0, savedX2, savedY2, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				case 31:
				case 55:
				case 56:
				case 191:
				case 223:
					if (tick < limit) {
						secondaryPart.drawCell(cycle * secondaryPart.columns + tick % secondaryPart.columns, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						if (tertiaryPart != null) {
							tertiaryPart.drawFrame(tick % secondaryPart.frameCount, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame(bullet.age % primaryPart.frameCount, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						if (tertiaryPart != null) {
							tertiaryPart.drawFrame(bullet.age % tertiaryPart.frameCount, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					return;
				case 32:
					for (int i = 0; i < effects.size(); i++) {
						Particle p;
						if ((p = (Particle) effects.get(i)).kind == 0) {
							primaryPart.drawFrame(0, p.x, p.y, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						} else {
							secondaryPart.drawFrame(p.level / 2 % secondaryPart.frameCount, p.x, p.y, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
					}
					return;
				case 34:
					if (tick <= 1 && owner != null) {
						if (tick == 0) {
							secondaryPart.drawFrame(tick, posX, posY + owner.bodyHeight / 2, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						} else {
							secondaryPart.drawFrame(tick, owner.posX, owner.posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
					}
					if (tick >= 7 && owner != null) {
						int offsetX = 16;
						if (direction == 0) {
							offsetX = -16;
						}
						primaryPart.drawFrame(2, owner.posX + offsetX, owner.posY - owner.bodyHeight / 2 + 2, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 35:
					if (tick == 0 && owner != null) {
						secondaryPart.drawFrame(0, posX, posY + owner.bodyHeight / 2, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					if (tick >= 5 && owner != null) {
						int offsetX = 16;
						if (direction == 0) {
							offsetX = -16;
						}
						primaryPart.drawFrame(2, owner.posX + offsetX, owner.posY - owner.bodyHeight / 2 + 2, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						secondaryPart.drawFrame(p.level / 2, p.x, p.y, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					return;
				case 39:
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame(2, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					return;
				case 40:
					if (direction == 0) {
						gfx.setColor(-820712);
						gfx.fillRect(posX, posY - 3, savedX2 - posX, 6);
						gfx.setColor(-791797);
						gfx.fillRect(posX, posY - 2, savedX2 - posX, 4);
						gfx.setColor(-1);
						gfx.fillRect(posX, posY - 1, savedX2 - posX, 2);
						return;
					}
					gfx.setColor(-820712);
					// When facing left, the bar starts at savedX2 with width posX, while the
					// right-facing branch uses savedX2 - posX. The three fills stack a 6, 4 and 2
					// pixel band centred on posY.
					gfx.fillRect(savedX2, posY - 3, posX, 6);
					gfx.setColor(-791797);
					gfx.fillRect(savedX2, posY - 2, posX, 4);
					gfx.setColor(-1);
					gfx.fillRect(savedX2, posY - 1, posX, 2);
					return;
				case 45:
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame(1, bullet.x, bullet.y, bullet.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 52:
				case 189:
				case 221:
					if (tick < limit) {
						secondaryPart.drawCell(cycle * secondaryPart.columns + tick % secondaryPart.columns, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						// 221 randomly draws some frames 4 columns earlier, mixing two flame
						// variants.
						int i = 12 + Rand.nextInt(primaryPart.columns);
						if (skillId == 221 && Rand.nextInt(2) == 0) {
							i -= 4;
						}
						primaryPart.drawCell(i, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						// Each kind selects a block of four columns counting down from 12, and the
						// level steps through that block.
						primaryPart.drawCell(12 - (p.kind << 2) + p.level, p.x, p.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 54:
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet;
						if ((bullet = (Shot) effects.get(i)).kind == 0) {
							primaryPart.drawFrame(0, bullet.x, bullet.y, bullet.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							tertiaryPart.drawFrame(bullet.age / 2 % 3, bullet.x, bullet.y, bullet.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle p;
						// Lock marks follow the target they are attached to, and are drawn only
						// while that target cannot move.
						if ((p = (Particle) particles.get(i)).target != null && !p.target.offMap) {
							if (p.kind == 0) {
								primaryPart.drawFrame(2, p.target.posX, p.target.posY - p.target.bodyHeight / 2, p.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
							} else if (p.kind == 1) {
								secondaryPart.drawFrame(p.level / 2 % secondaryPart.frameCount, p.target.posX, p.target.posY - p.target.bodyHeight / 2 + 5, p.facing, Graphics.HCENTER | Graphics.BOTTOM, gfx);
							}
						}
					}
					return;
				case 57:
				case 64:
				case 66:
					if (tick < slide) {
						primaryPart.drawFrame(0, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 58:
					primaryPart.drawFrame(2, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				case 59:
					if (!actorsMissing(2)) {
						if (tick < 6) {
							primaryPart.drawFrame(tick / 2, target.posX, target.posY - target.bodyHeight / 2, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
							return;
						}
						if (tick % 4 < 2) {
							primaryPart.drawFrame(3, target.posX, target.posY - target.bodyHeight / 2, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
							return;
						}
					}
					break;
				case 60:
					if (!actorsMissing(2)) {
						if (tick < 9) {
							primaryPart.drawFrame(4 + tick / 3, target.posX, target.posY - target.bodyHeight / 2, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
							return;
						}
						if (tick % 4 < 3) {
							primaryPart.drawFrame(7, target.posX, target.posY - target.bodyHeight / 2, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
							return;
						}
					}
					break;
				case 62:
					primaryPart.drawFrame(tick / frameDivisor % primaryPart.frameCount, anchorX, anchorY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					return;
				case 63:
				case 190:
				case 222:
					// Two 3-step bursts use tick % 10, so both show frames 0, 1 and 2.
					if (tick >= 20 && tick < 23 || tick >= 10 && tick < 13) {
						primaryPart.drawFrame(tick % 10, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (skillId == 222) {
						for (int i = 0; i < particles.size(); i++) {
							Particle p = (Particle) particles.get(i);
							quaternaryPart.drawFrame(p.level / 2, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						secondaryPart.drawCell(cycle * secondaryPart.columns + bullet.age % secondaryPart.columns, bullet.x, bullet.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						tertiaryPart.drawFrame(Rand.nextInt(tertiaryPart.frameCount), bullet.x, bullet.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 65:
				case 107:
					if (tick < 4) {
						primaryPart.drawFrame(tick / 2, posX, posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 67:
				case 68:
				case 69:
				case 194:
				case 226:
					if (tick >= 10 && tick <= limit) {
						drawPart(gfx, primaryPart, variant, posX, posY);
						return;
					}
					break;
				case 70:
					if (tick < 4) {
						primaryPart.drawFrame(tick / 2, posX, posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					secondaryPart.drawFrame(tick % secondaryPart.frameCount, posX, posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					return;
				case 72:
				case 92:
					primaryPart.drawFrame(3, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				case 73:
				case 74:
					if (tick < 2) {
						primaryPart.drawFrame(0, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 75:
					if (tick < 2) {
						secondaryPart.drawFrame(0, savedX2, savedY2, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					primaryPart.drawFrame(variant, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				case 77: {
					int j = posX;
					int k = posY;
					if (tick > 7) {
						primaryPart.drawFrame(0, j, k, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						k += 15;
						secondaryPart.drawFrame(0, j, k, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				}
				case 82:
				case 144:
					if (tick <= limit) {
						primaryPart.drawFrame(tick / frameDivisor % primaryPart.frameCount, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 84:
				case 181:
				case 213:
					paintIntro(gfx);
					return;
				case 85:
				case 182:
				case 214:
					paintEffects(gfx);
					return;
				case 86:
				case 157:
				case 183:
				case 215:
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet;
						int drawW;
						// The visible slice grows by a third of the cell height per tick of age,
						// starting at one third, and is clamped to the full cell. With a cell
						// height of 30, ages 0, 1 and 2 give 10, 20 and 30, and any later age
						// stays at 30.
						if ((drawW = (bullet = (Shot) effects.get(i)).age * primaryPart.frameHeight / 3 + primaryPart.frameHeight / 3) > primaryPart.frameHeight) {
							drawW = primaryPart.frameHeight;
						}
						if (primaryPart.getImage() != null) {
							// The source y starts at the bottom of the slice inside the current
							// frame row, so the sprite appears to rise out of the ground as drawW
							// grows. Anchor 33 pins the region at its bottom edge.
							gfx.drawRegion(primaryPart.getImage(), 0, primaryPart.frameHeight - drawW + bullet.age % primaryPart.frameCount * primaryPart.frameHeight,
									primaryPart.frameWidth, drawW, 0, bullet.x, bullet.y, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
					return;
				case 87:
				case 184:
				case 216:
				case 282:
					if (tick > 12 && tick < 15) {
						primaryPart.drawFrame(tick - 13, owner.posX, owner.posY - 10, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					if (tick > 22 && tick < 25) {
						primaryPart.drawFrame(tick - 23, owner.posX, owner.posY - 10, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					if (tick > 28 && tick < 31) {
						primaryPart.drawFrame(tick - 29, owner.posX, owner.posY - 10, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					if (tick > 34 && tick < 37) {
						primaryPart.drawFrame(tick - 35, owner.posX, owner.posY - 10, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 93:
					if (tick > 2 && tick < 6) {
						primaryPart.drawFrame(tick - 3, owner.posX, owner.posY - 10, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					if (tick > 8 && tick < 12) {
						// This plays the frames in reverse, so steps 9, 10 and 11 give frames 2, 1
						// and 0.
						primaryPart.drawFrame(11 - tick, owner.posX, owner.posY - 10, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					if (tick > 26 && tick < 29) {
						primaryPart.drawFrame(tick - 27, owner.posX, owner.posY - 10, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 94:
					if (tick <= 3) {
						primaryPart.drawFrame(tick / 2, posX, posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					if (tick > 3 && tick <= 7) {
						// The second half plays the same two frames mirrored horizontally.
						primaryPart.drawFrame((tick - 4) / 2, posX, posY, direction == 0 ? 2 : 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 95:
					if (tick < 2) {
						primaryPart.drawFrame(tick, posX, posY + 3, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame(bullet.kind, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 96:
					paintBlast(gfx);
					return;
				case 97:
					if (tick < 4) {
						tertiaryPart.drawFrame(tick, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet;
						if ((bullet = (Shot) effects.get(i)).kind == 0) {
							primaryPart.drawFrame(tick % primaryPart.frameCount, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							secondaryPart.drawFrame(tick % secondaryPart.frameCount, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					return;
				case 99: {
					int i;
					if ((i = tick % 4) < 4 && tick < 8) {
						// Four frames each rise 2 pixels. A second copy is drawn 20 pixels higher
						// with vertical mirroring (1 or 3) to form a reflection. The "< 4" check
						// always holds, so only tick < 8 limits this.
						primaryPart.drawFrame(i, posX, posY - (i << 1) + 5, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						int mirrored = 1;
						if (direction == 2) {
							mirrored = 3;
						}
						primaryPart.drawFrame(i, posX, posY - (i << 1) - 15, mirrored, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				}
				case 100:
					if (tick >= 5 && tick <= 11) {
						primaryPart.drawFrame(0, owner.posX, owner.posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 101:
					if (tick >= 6 && tick <= 15) {
						// Subtracting 2 aligns the 4-frame cycle so that step 6 starts on frame 0.
						int i = (tick - 2) % 4;
						primaryPart.drawFrame(i, owner.posX + savedX2, owner.posY - owner.bodyHeight / 2 - (i << 1) + 5, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						int mirrored = 1;
						if (direction == 2) {
							mirrored = 3;
						}
						primaryPart.drawFrame(i, owner.posX + savedX2, owner.posY - owner.bodyHeight / 2 - (i << 1) - 15, mirrored, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 102:
					if (tick < 4) {
						tertiaryPart.drawFrame(tick, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame(bullet.age % primaryPart.frameCount, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle p = (Particle) particles.get(i);
						secondaryPart.drawFrame((p.level + p.kind) % secondaryPart.frameCount, p.x, p.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 103:
					if (tick < 4) {
						secondaryPart.drawFrame(0, posX, posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						byte flipOut = direction;
						if (p.kind == 2) {
							flipOut = 5;
						}
						primaryPart.drawFrame(p.kind, p.x, p.y, flipOut, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 104:
					if (tick < 8 && tick % 2 == 1) {
						secondaryPart.drawFrame(0, posX, posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p;
						if ((p = (Particle) effects.get(i)).kind == 4) {
							secondaryPart.drawFrame(0, p.x, p.y, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						} else {
							int facing = p.facing;
							int kind = p.kind;
							if (p.kind == 2) {
								facing = 5;
							} else if (p.kind == 3) {
								kind = 2;
							}
							primaryPart.drawFrame(kind, p.x, p.y, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					return;
				case 106:
					if (tick < 10 || tick % 4 > 1) {
						for (int i = 0; i < effects.size(); i++) {
							Particle p = (Particle) effects.get(i);
							primaryPart.drawFrame((tick / 2 + p.kind) % 3, p.x, p.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					for (int i = 0; i < particles.size(); i++) {
						Shot bullet = (Shot) particles.get(i);
						primaryPart.drawFrame((tick + bullet.kind) % 3, bullet.x, bullet.y - 4, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						if (bullet.age % 2 == 0) {
							secondaryPart.drawFrame(0, bullet.x, bullet.y + 4, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					return;
				case 108:
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						// p.facing is used as the divisor that sets each particle's frame speed,
						// so it must be nonzero here.
						primaryPart.drawFrame((p.kind + tick / p.facing) % primaryPart.frameCount, p.x, p.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 109:
					paintTrail(gfx);
					return;
				case 110:
					paintProjectiles(gfx);
					return;
				case 111:
					paintBurst(gfx);
					return;
				case 112:
					primaryPart.drawFrame(tick / frameDivisor % primaryPart.frameCount, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				case 113:
				case 150:
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame(tick % primaryPart.frameCount, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 114:
				case 115:
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame(4, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 116:
					if (tick >= 11 && tick <= 16) {
						primaryPart.drawFrame((tick - 11) / 3, posX + savedX2, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					if (tick >= 26 && tick <= 31) {
						primaryPart.drawFrame((tick - 26) / 3, posX + savedX2, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 117:
					paintSparks(gfx);
					return;
				case 118:
					// With more than one target, the effect draws one particle per target instead
					// of the single central sprite.
					if (targets.size() > 1) {
						for (int i = 0; i < effects.size(); i++) {
							Particle p = (Particle) effects.get(i);
							primaryPart.drawFrame(p.level / 2, p.x, p.y, p.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
						return;
					}
					primaryPart.drawFrame(tick / 2, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				case 119:
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame(0, bullet.x, bullet.y, bullet.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						secondaryPart.drawFrame(0, bullet.x, bullet.y + 30, bullet.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						if (tick % 2 == 0) {
							if (bullet.facing == 0) {
								tertiaryPart.drawFrame(Rand.nextInt(2), bullet.x - 25, bullet.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
							} else if (bullet.facing == 2) {
								tertiaryPart.drawFrame(Rand.nextInt(2), bullet.x + 25, bullet.y, 2, Graphics.HCENTER | Graphics.VCENTER, gfx);
							}
						}
					}
					return;
				case 120:
					if (tick <= 9) {
						secondaryPart.drawFrame(0, posX + offsets[2][0], posY + offsets[2][1], direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					} else if (tick >= 10 && tick <= 11) {
						primaryPart.drawFrame(0, posX + offsets[0][0], posY + offsets[0][1], direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						secondaryPart.drawFrame(1, posX + offsets[3][0], posY + offsets[3][1], direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					} else if (tick >= 12 && tick <= 13) {
						primaryPart.drawFrame(1, posX + offsets[1][0], posY + offsets[1][1], direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						secondaryPart.drawFrame(2, posX + offsets[4][0], posY + offsets[4][1], direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						tertiaryPart.drawFrame(p.kind, p.x, p.y, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					return;
				case 121:
					if (tick >= 13) {
						primaryPart.drawFrame(tick / 2 % primaryPart.frameCount, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 122:
					if (tick >= 16) {
						primaryPart.drawFrame(tick / 2 % primaryPart.frameCount, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						secondaryPart.drawFrame(tick / 2 % 2, savedX2, savedY2, direction, 0, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						tertiaryPart.drawFrame(bullet.age % tertiaryPart.frameCount, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					return;
				case 123:
				case 185:
				case 217:
					if ((tick >= 9 && tick <= 11) || (tick >= 24 && tick <= 26)) {
						quinaryPart.drawFrame(0, owner.posX, owner.posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					if (tick <= 11 || tick >= 26) {
						if (skillId != 185 && skillId != 217) {
							primaryPart.drawFrame(tick / 2 % primaryPart.frameCount, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							int i = tick / 2 % primaryPart.frameCount;
							if (skillId == 217) {
								i += 2;
							}
							// Variants 185 and 217 draw from the shifted sheet 5 pixels ahead in
							// the facing direction, and 217 uses frames two columns further along.
							primaryPart.drawCell(i, posX + scale * 5, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
						secondaryPart.drawFrame(tick / 2 % 2, savedX2, savedY2, direction, 0, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p;
						// Each particle first shows quaternaryPart frames 0 to 2 during levels 0 to 5,
						// then tertiaryPart frames 0 to 2 during levels 3 to 8. Both layers are
						// visible together during levels 3 to 5.
						if ((p = (Particle) effects.get(i)).level >= 3 && (p.level - 3) / 2 < 3) {
							tertiaryPart.drawFrame((p.level - 3) / 2, p.x, p.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
						if (p.level / 2 < 3) {
							quaternaryPart.drawFrame(p.level / 2, p.x, p.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					return;
				case 124:
				case 186:
				case 218:
					if (tick >= 0 && tick <= 5) {
						primaryPart.drawFrame(0, owner.posX, owner.posY - owner.jumpHeight, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 125:
				case 162:
				case 187:
					// The player's drawFlag decides whether the overlay appears, so it blinks
					// together with the player.
					if (owner.drawFlag) {
						primaryPart.drawFrame(0, owner.posX, owner.posY - owner.jumpHeight, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 126:
				case 159:
				case 192:
					for (int i = 0; i < effects.size(); i++) {
						primaryPart.drawFrame(2, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (owner.drawFlag) {
						secondaryPart.drawFrame(0, owner.posX, owner.posY - owner.jumpHeight, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 127:
				case 193:
				case 225:
				case 302:
					if (skillId == 302 && tick > 2 && tick < 15) {
						Shot bullet = (Shot) effects.get(0);
						// The frame advances every 3 steps and is held at the last frame once the
						// sheet runs out. flip ^ 2 draws it facing the other way from the caster.
						quaternaryPart.drawFrame(tick / 3 < quaternaryPart.frameCount ? tick / 3 : quaternaryPart.frameCount - 1, bullet.x, bullet.y, direction ^ 2, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (tick >= 7 && tick <= 15) {
						primaryPart.drawFrame(tick / 2 % primaryPart.frameCount, owner.posX + scale * 40, owner.posY - owner.bodyHeight / 2 - 10, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (tick >= 15) {
						tertiaryPart.drawFrame(0, posX, posY + 50, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						// frameIds is cycled with a modulo here, so unlike cases 219 and 281 its
						// length does not limit step.
						secondaryPart.drawFrame(frameIds[tick / 2 % frameIds.length], posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 133:
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame((bullet.kind + bullet.age / 2) % primaryPart.frameCount, bullet.x + Rand.spread(3), bullet.y + Rand.spread(3),
								bullet.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (tick >= 2 && tick <= 4) {
						secondaryPart.drawFrame(tick - 7, posX + scale * 17, posY, direction == 2 ? 0 : 2, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (tick >= 10 && tick <= 12) {
						secondaryPart.drawFrame(tick - 15, posX + scale * 17, posY, direction == 2 ? 0 : 2, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 134:
				case 135:
					if (quaternaryPart != null) {
						for (int i = 0; i < particles.size(); i++) {
							Particle p = (Particle) particles.get(i);
							quaternaryPart.drawFrame(1 + p.level / 2, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet;
						if ((bullet = (Shot) effects.get(i)).size == 1) {
							tertiaryPart.drawCell(bullet.kind % tertiaryPart.frameCount, bullet.x + Rand.spread(5), bullet.y + Rand.spread(5),
									bullet.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							primaryPart.drawFrame((bullet.kind + bullet.age / 2) % primaryPart.frameCount, bullet.x + Rand.spread(5),
									bullet.y + Rand.spread(5), bullet.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					if (tick >= 2 && tick <= 4) {
						secondaryPart.drawFrame(tick - 7, posX + scale * 17, posY, direction == 2 ? 0 : 2, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (tick >= 5 && tick <= 7) {
						secondaryPart.drawFrame(tick - 15, posX + scale * 17, posY, direction == 2 ? 0 : 2, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (!actorsMissing(1) && tick >= 10 && tick <= 13) {
						secondaryPart.drawFrame(tick - 15, posX + scale * 17, posY - owner.jumpHeight, direction == 2 ? 0 : 2, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 136:
					if (tick == 4 || tick == 10 || tick == 14) {
						secondaryPart.drawFrame(0, owner.posX, owner.posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					if (tick != 1 && tick != 3 && tick != 11 && tick != 13) {
						break;
					}
					primaryPart.drawFrame(0, owner.posX, owner.posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					return;
				case 137:
				case 138:
					if (tick == 2 || tick == 13 || tick == 18) {
						secondaryPart.drawFrame(0, owner.posX, owner.posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					if (tick != 3 && tick != 12 && tick != 19) {
						break;
					}
					primaryPart.drawFrame(0, owner.posX, owner.posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					return;
				case 139:
					if (tick > 2 && tick < 16) {
						tertiaryPart.drawCell(cycle * tertiaryPart.columns + tick % tertiaryPart.columns, auraX, auraY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						quaternaryPart.drawFrame(Rand.nextInt(quaternaryPart.frameCount), auraX, auraY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						secondaryPart.drawFrame(tick % secondaryPart.frameCount, posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame(bullet.age % primaryPart.frameCount, bullet.x, bullet.y, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						quaternaryPart.drawFrame(Rand.nextInt(quaternaryPart.frameCount), bullet.x + Rand.spread(10), bullet.y - Rand.nextInt(10), 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					return;
				case 140:
					if (tick > 2 && tick < 18) {
						tertiaryPart.drawCell(cycle * tertiaryPart.columns + tick % tertiaryPart.columns, auraX, auraY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						quaternaryPart.drawFrame(Rand.nextInt(quaternaryPart.frameCount), auraX, auraY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						silhouette[2].drawFrame(bullet.age % silhouette[2].frameCount, bullet.x, bullet.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					// The random check and actorsMissing(2) are tested before target is read.
					if (tick >= 32 && tick <= 36 && !actorsMissing(2) && Rand.nextInt(4) != 0) {
						// On about three ticks out of four between steps 32 and 36, from one to
						// five random debris pieces spawn across a 25-pixel strip starting at the
						// target's x position.
						int count = Rand.signedBetween(1, 5);
						for (int i = 0; i < count; i++) {
							int x = Rand.between(0, 25) + target.posX;
							silhouette[1].drawFrame(Rand.nextInt(silhouette[1].frameCount), x, target.posY - 70, 0, 0, gfx);
						}
					}
					// The silhouette shows frame 0 on steps 20 to 23 and 36 to 38, frame 1 on
					// steps 24 to 27, and frame 2 on steps 28 to 35.
					if (tick >= 20 && tick <= 38) {
						if (tick >= 24 && tick < 36) {
							if (tick < 28) {
								silhouette[0].drawFrame(1, target.posX, target.posY - 60, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
								return;
							}
							if (tick < 36) {
								silhouette[0].drawFrame(2, target.posX, target.posY - 60, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
								return;
							}
							break;
						}
						silhouette[0].drawFrame(0, target.posX, target.posY - 60, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 142:
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						// Shot positions here are in tenths of a pixel.
						primaryPart.drawFrame((bullet.kind + tick) % primaryPart.frameCount, bullet.x / 10, bullet.y / 10, bullet.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 147:
					primaryPart.drawFrame(5, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				case 149: {
					int frame;
					if ((frame = tick) > 2) {
						frame = 2;
					}
					primaryPart.drawFrame(frame, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				}
				case 151:
				case 152:
				case 153:
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame(variant * 3 + tick / 2 % 2, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 154:
					primaryPart.drawFrame(tick % primaryPart.frameCount, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				case 155:
					if (tick < 2 || tick > 5) {
						primaryPart.drawFrame(tick % primaryPart.frameCount, posX + auraX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (tick < 6 && tick > 1) {
						// Steps 2 to 5 give frames 0, 1, 0 and 1 in turn. The "+1" added for steps
						// above 3 keeps the alternation regular.
						secondaryPart.drawFrame((tick + (tick > 3 ? 1 : 0)) % 2, posX + auraX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 158:
				case 177:
					if (tick >= 20 && tick <= 25) {
						primaryPart.drawFrame(0, owner.posX, owner.posY - owner.jumpHeight, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 160:
					paintOrbs(gfx);
					return;
				case 161:
					paintCenter(gfx);
					return;
				case 164:
				case 227:
					for (int i = 0; i < effects.size(); i++) {
						Particle p;
						if ((p = (Particle) effects.get(i)).facing == 0) {
							primaryPart.drawFrame(p.kind, p.x, p.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							secondaryPart.drawFrame(p.kind, p.x, p.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					return;
				case 165:
				case 166: {
					int i;
					// The cycle is 12 steps long, with a frame change every 2 steps. Only its
					// first 4 steps draw frames 0 and 1, and the remaining 8 are blank, giving a
					// blink.
					if ((i = tick / 2 % 6) < 2) {
						primaryPart.drawFrame(i, posX, posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				}
				case 167:
					for (int i = 0; i < particles.size(); i++) {
						Particle p = (Particle) particles.get(i);
						tertiaryPart.drawFrame(p.kind, p.x, p.y, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						quaternaryPart.drawCell(p.level / 3, p.x, p.y, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					if (tick >= 4 && tick <= 5) {
						// The icon grows from half height to full height over steps 4 and 5,
						// because its height is divided by 2 and then by 1.
						gfx.drawRegion(quinaryPart.getImage(), 0, 0, quinaryPart.frameWidth, quinaryPart.frameHeight / (tick - 3), 0, savedX2, savedY2, Graphics.HCENTER | Graphics.BOTTOM);
					}
					if (tick > 4) {
						// In the last four steps before limit, the frame counts down as limit -
						// step, giving 3, 2, 1 and 0, so the ring closes. Before that it holds
						// frame 3.
						if (tick > limit - 4) {
							tertiaryPart.drawFrame(limit - tick, savedX2, savedY2, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						} else {
							tertiaryPart.drawFrame(3, savedX2, savedY2, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
					}
					if (tick < 8) {
						secondaryPart.drawFrame(tick / 2, savedX2, savedY2, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 168:
					if (tick < 12) {
						// The swing table changes row every two steps. Column 0 is unused here,
						// and columns 1 and 2 give the x and y offsets. When the player faces
						// direction 2, the x offset is mirrored together with the sprite.
						int offsetX = swingOffsets[tick / 2][1];
						int offsetY = swingOffsets[tick / 2][2];
						int facing = 0;
						// Mirroring is applied only while the player is present. Otherwise the
						// swing keeps facing 0.
						if (!actorsMissing(1) && owner.facing == 2) {
							facing = 2;
							offsetX = -swingOffsets[tick / 2][1];
						}
						primaryPart.drawCell(tick / 2 % primaryPart.frameCount, posX + offsetX, posY + offsetY, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 169:
				case 237:
					if (tick <= 20 && !actorsMissing(1)) {
						quinaryPart.drawFrame(Rand.nextInt(quinaryPart.frameCount), owner.posX, owner.posY - owner.bodyHeight / 2 + 3, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < particles.size(); i++) {
						// Odd-indexed debris is drawn before the pillar and the particles, and
						// even-indexed debris after them, giving two depth layers from one list.
						if (i % 2 == 1) {
							Particle p = (Particle) particles.get(i);
							// Debris positions here are in tenths of a pixel. Game.tick
							// drives the frame so the animation keeps running even while step is
							// paused.
							secondaryPart.drawCell(p.kind * secondaryPart.columns + Game.tick / 2 % secondaryPart.columns, p.x / 10, p.y / 10, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
							for (int j = 0; j < 4; j++) {
								// Four copies are stacked 73 pixels apart, each mirrored at
								// random, to build a tall column from one cell.
								primaryPart.drawCell(p.kind * primaryPart.columns, p.x / 10, p.y / 10 - j * 73, Rand.nextInt(2) == 0 ? 0 : 2, Graphics.HCENTER | Graphics.BOTTOM, gfx);
							}
						}
					}
					if (tick > 16) {
						// The value shimmer toggles between 0 and 2 on alternate ticks. It narrows the
						// inner three bars by 4 pixels and shifts them by 2, so the beam core
						// shimmers while its outer edges stay fixed.
						int shimmer = Game.tick % 2 << 1;
						// A ground splash is drawn only when the beam is not raised.
						if (savedY2 == 0) {
							quaternaryPart.drawCell(Game.tick / 3 % quaternaryPart.frameCount, posX, posY + 7, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
						gfx.setColor(-16369695);
						// The "- -4" moves every bar 4 pixels right. The bars are drawn widest
						// first (32, 28, 24 and so on), so each narrower, brighter bar covers the
						// middle of the one before it.
						gfx.fillRect(posX - 20 - -4, posY - 350 - savedY2, 32, 360);
						gfx.setColor(-16745233);
						gfx.fillRect(posX - 18 - -4, posY - 350 - savedY2, 28, 360);
						gfx.setColor(-5116164);
						gfx.fillRect(posX - 16 - -4, posY - 350 - savedY2, 24, 360);
						gfx.setColor(-16745233);
						gfx.fillRect(posX - 14 - -4 + shimmer, posY - 350 - savedY2, 20 - (shimmer << 1), 360);
						gfx.setColor(-5116164);
						gfx.fillRect(posX - 12 - -4 + shimmer, posY - 350 - savedY2, 16 - (shimmer << 1), 360);
						gfx.setColor(-262402);
						gfx.fillRect(posX - 10 - -4 + shimmer, posY - 350 - savedY2, 12 - (shimmer << 1), 360);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						tertiaryPart.drawFrame(p.level / 2, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < particles.size(); i++) {
						if (i % 2 == 0) {
							Particle p = (Particle) particles.get(i);
							secondaryPart.drawCell(p.kind * secondaryPart.columns + Game.tick / 2 % secondaryPart.columns, p.x / 10, p.y / 10, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
							for (int j = 0; j < 4; j++) {
								primaryPart.drawCell(p.kind * primaryPart.columns, p.x / 10, p.y / 10 - j * 73, Rand.nextInt(2) == 0 ? 0 : 2, Graphics.HCENTER | Graphics.BOTTOM, gfx);
							}
						}
					}
					return;
				case 170:
				case 238:
					if (tick <= 20 && !actorsMissing(1)) {
						quinaryPart.drawFrame(Rand.nextInt(quinaryPart.frameCount), owner.posX, owner.posY - owner.bodyHeight / 2 + 3, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						int facing = 0;
						if (direction == 2) {
							facing = 2;
						}
						if (bullet.age >= bullet.delay) {
							if (primaryPart.getImage() != null && bullet.age % 5 != 2 && bullet.age < bullet.delay + 8) {
								gfx.drawRegion(primaryPart.getImage(), bullet.column * primaryPart.frameWidth, bullet.kind * primaryPart.frameHeight, primaryPart.frameWidth,
										bullet.size, facing, bullet.x, bullet.y, Graphics.HCENTER | Graphics.BOTTOM);
							}
						} else if (bullet.age % 5 != 2) {
							primaryPart.drawCell(bullet.column * primaryPart.columns + bullet.kind, bullet.x, bullet.y, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle p = (Particle) particles.get(i);
						quaternaryPart.drawCell(p.kind * quaternaryPart.columns + Game.tick / 2 % quaternaryPart.columns, p.x / 10, p.y / 10, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						for (int j = 0; j < 4; j++) {
							tertiaryPart.drawCell(p.kind * tertiaryPart.columns, p.x / 10, p.y / 10 - j * 73, Rand.nextInt(2) == 0 ? 0 : 2, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
					}
					return;
				case 171:
				case 239:
					if (tick < 20 && !actorsMissing(1) && (tick <= 8 || tick >= 13)) {
						quaternaryPart.drawFrame(tick / 2 % quaternaryPart.frameCount, owner.posX, owner.posY + owner.jumpHeight, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					// Particles are drawn in reverse list order in two passes, before and after
					// the pillar. Kind-0 particles with phase 2 or more and kind-1 particles with
					// phase 3 go behind it, and the rest go in front. The two pass conditions
					// together must cover every particle, or some would never be drawn.
					for (int i = effects.size() - 1; i >= 0; i--) {
						Particle p;
						if ((p = (Particle) effects.get(i)).kind == 0 && p.phase >= 2) {
							primaryPart.drawFrame(p.level / 2 % primaryPart.frameCount, p.x / 1000, p.y / 1000, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						} else if (p.kind == 1 && p.phase == 3) {
							secondaryPart.drawFrame(p.level / 2 % secondaryPart.frameCount, p.x / 1000, p.y / 1000, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
					}
					if (tick > 6 && tick < limit) {
						int shimmer = Game.tick % 2 << 1;
						tertiaryPart.drawFrame(Game.tick / 3 % tertiaryPart.frameCount, posX, posY - 3, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						gfx.setColor(-54784);
						// This beam's height comes from savedY2 rather than a fixed 360, so it
						// reaches up from posY by savedY2 pixels.
						gfx.fillRect(posX - 20 - -4, posY - savedY2, 32, savedY2);
						gfx.setColor(-31744);
						gfx.fillRect(posX - 18 - -4, posY - savedY2, 28, savedY2);
						gfx.setColor(-12032);
						gfx.fillRect(posX - 16 - -4, posY - savedY2, 24, savedY2);
						gfx.setColor(-31744);
						gfx.fillRect(posX - 14 - -4 + shimmer, posY - savedY2, 20 - (shimmer << 1), savedY2);
						gfx.setColor(-12032);
						gfx.fillRect(posX - 12 - -4 + shimmer, posY - savedY2, 16 - (shimmer << 1), savedY2);
						gfx.setColor(-131);
						gfx.fillRect(posX - 10 - -4 + shimmer, posY - savedY2, 12 - (shimmer << 1), savedY2);
					}
					// This is the second pass of the split begun above. Its conditions are the
					// complements of the first pass, so together the two passes draw each kind 0
					// and kind 1 particle exactly once.
					for (int i = effects.size() - 1; i >= 0; i--) {
						Particle p;
						if ((p = (Particle) effects.get(i)).kind == 0 && p.phase < 2) {
							primaryPart.drawFrame(p.level / 2 % primaryPart.frameCount, p.x / 1000, p.y / 1000, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						} else if (p.kind == 1 && p.phase != 3) {
							secondaryPart.drawFrame(p.level / 2 % secondaryPart.frameCount, p.x / 1000, p.y / 1000, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
					}
					return;
				case 172:
				case 240:
					if (tick < 20 && !actorsMissing(1) && (tick <= 8 || tick >= 13)) {
						primaryPart.drawFrame(tick / 2 % primaryPart.frameCount, owner.posX, owner.posY + owner.jumpHeight, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 173:
					drawFrontLayer(gfx);
					return;
				case 174:
					if (tick >= 4 && tick <= limit && !actorsMissing(1)) {
						int frame = 1;
						if (tick < 6) {
							frame = 0;
						}
						primaryPart.drawFrame(frame, owner.posX + scale * 36, owner.posY - 25, owner.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 175:
					drawEnemiesReverse(gfx);
					return;
				case 178:
					drawEnemiesReverse(gfx);
					return;
				case 179:
				case 241:
					if ((tick >= 1 && tick <= 2) || (tick >= 24 && tick <= 25)) {
						primaryPart.drawFrame(0, posX + scale * 5, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle p;
						if ((p = (Particle) particles.get(i)).kind == 0) {
							if (variant == 1) {
								quinaryPart.drawCell(p.level / 2 % quinaryPart.frameCount, p.x, p.y, p.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
							} else {
								secondaryPart.drawCell((p.level + p.kind) % secondaryPart.frameCount, p.x, p.y, p.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
							}
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						if (variant == 1) {
							secondaryPart.drawFrame(p.level % secondaryPart.frameCount, p.x, p.y, p.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
							quaternaryPart.drawFrame(0, p.x, p.y + 60, p.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
							if (p.level % 2 == 0) {
								tertiaryPart.drawCell(sparkle * tertiaryPart.columns + p.level / 3 % tertiaryPart.columns, p.x + scale * 10, p.y + 5, p.facing, Graphics.HCENTER | Graphics.VCENTER,
										gfx);
							}
						} else {
							secondaryPart.drawCell(p.level % secondaryPart.frameCount, p.x, p.y, p.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle p;
						if ((p = (Particle) particles.get(i)).kind == 1 && variant == 1) {
							quinaryPart.drawCell(p.level / 2 % quinaryPart.frameCount, p.x, p.y, p.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					return;
				case 195:
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						for (int j = 0; j < 4; j++) {
							primaryPart.drawFrame(0, p.x / 10, p.y / 10 - 73 - j * 73, Rand.nextInt(2) << 1, 0, gfx);
						}
						secondaryPart.drawFrame(p.level / 2 % secondaryPart.frameCount, p.x / 10 + 15, p.y / 10 + 4, Rand.nextInt(2) << 1, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					return;
				case 196:
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						primaryPart.drawFrame(p.level % primaryPart.frameCount, p.x, p.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle p;
						if ((p = (Particle) particles.get(i)).kind == 0) {
							tertiaryPart.drawFrame(p.level % tertiaryPart.frameCount, p.x, p.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							secondaryPart.drawFrame(p.level / 2 % secondaryPart.frameCount, p.x - 50, p.y - 50, 0, 0, gfx);
							secondaryPart.drawFrame(p.level / 2 % secondaryPart.frameCount, p.x, p.y - 50, 2, 0, gfx);
						}
					}
					return;
				case 197: {
					// The width grows by 15 every two steps from 30 and is clamped at 76, so it
					// reaches the maximum at step 6. When facing 0, the region is shifted left by
					// its own width so it grows leftward from posX.
					int width = 30 + tick / 2 * 15;
					int offsetX = 0;
					if (width > 76) {
						width = 76;
					}
					if (direction == 0) {
						offsetX = width;
					}
					if (primaryPart.getImage() != null) {
						gfx.drawRegion(primaryPart.getImage(), 0, 0, width, 27, direction, posX - offsetX, posY - 13, 0);
						return;
					}
					break;
				}
				case 198:
					if (tick < 8) {
						primaryPart.drawFrame(tick / 4, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame(bullet.kind, bullet.x, bullet.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 199:
					if (!actorsMissing(1) && owner.drawFlag) {
						primaryPart.drawFrame(0, posX, posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 200:
					if (tick < 20) {
						// The bob alternates between +2 and -1 pixels every two ticks: tick % 4 /
						// 2 gives 0 or 1, which is multiplied by 3.
						secondaryPart.drawFrame(tick / 2 % secondaryPart.frameCount, posX + 4 * scale, posY - tick % 4 / 2 * 3 + 2, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame((bullet.kind + bullet.age) % primaryPart.frameCount, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 202:
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						primaryPart.drawFrame(bullet.age / 2 % 2, bullet.x, bullet.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (!actorsMissing(1)) {
						if (tick < 10) {
							primaryPart.drawFrame(tick / 2, posX, owner.posY - owner.bodyHeight - 15, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
							return;
						}
						if (tick < 12) {
							primaryPart.drawFrame(2, posX + scale * 20, owner.posY - owner.bodyHeight / 2 - 20, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
							return;
						}
					}
					break;
				case 203:
					if (!actorsMissing(1) && owner.drawFlag) {
						primaryPart.drawFrame(0, posX, posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 204:
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						secondaryPart.drawFrame(p.level % secondaryPart.frameCount, p.x, p.y, p.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						tertiaryPart.drawFrame(0, p.x, p.y + 60, p.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 205:
					if (tick > 10 && tick <= limit) {
						// savedX2 and savedY2 hold offsets scaled by 1000 in this state.
						primaryPart.drawFrame(0, posX + savedX2 / 1000, posY + savedY2 / 1000, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						primaryPart.drawFrame(1 + p.level / 3, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 206:
					if (tick < slide) {
						drawPart(gfx, primaryPart, variant, posX, posY);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						secondaryPart.drawFrame(p.level / 2 % secondaryPart.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 207:
					if (tick < slide) {
						primaryPart.drawFrame(3, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						secondaryPart.drawFrame(p.level / 2 % secondaryPart.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 208:
					drawTopLayer(gfx);
					return;
				case 209:
				case 242:
					if (skillId == 242 && owner != null && tick < 11) {
						// A mirrored copy of the player body is drawn 120 pixels ahead during the
						// first 11 steps.
						owner.drawParts(gfx, owner.posX + scale * 120, owner.posY, owner.spriteFrame, owner.facing == 0 ? 2 : 0, true);
					}
					if (variant == 1) {
						for (int i = 0; i < effects.size(); i++) {
							Particle p = (Particle) effects.get(i);
							// The random overlay frame is drawn only when the large sheet and its
							// overlay exist, so the effect still works without it.
							if (secondaryPart != null && secondaryPart.image != null) {
								secondaryPart.drawCell(Rand.nextInt(secondaryPart.columns), p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
							}
							primaryPart.drawCell(6 + p.kind, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					} else {
						for (int i = 0; i < effects.size(); i++) {
							Particle p = (Particle) effects.get(i);
							primaryPart.drawCell(6 + p.kind, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					if (tick < limit) {
						// Body frames start at column 6 of the shifted sheet. frameIds supplies
						// the offset per step, and limit must not go beyond frameIds.length.
						primaryPart.drawCell(6 + frameIds[tick], posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 210:
				case 243:
					drawHud(gfx);
					return;
				case 211:
				case 244:
					drawBulletsFlashing(gfx);
					return;
				case 212:
				case 271:
					for (int i = 0; i < particles.size(); i++) {
						Particle p = (Particle) particles.get(i);
						primaryPart.drawFrame(p.level % primaryPart.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 219:
				case 292:
					if (tick == 4) {
						secondaryPart.drawFrame(0, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					if (tick == 24) {
						secondaryPart.drawFrame(0, savedX2, savedY2, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					// frameIds holds one entry per step, and a negative entry means nothing is
					// drawn on that step. The array must be at least as long as the highest step
					// reached.
					if (frameIds[tick] >= 0) {
						primaryPart.drawFrame(frameIds[tick], posX, posY + 5, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 224:
					if (tick == 1 || tick == 15) {
						// Frame 0 flashes only on steps 1 and 15.
						primaryPart.drawFrame(0, posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					if (owner.drawFlag) {
						// burstOffsets is indexed by (tick - 2) / 2 on every frame where drawFlag
						// is set, so the table must have a row for each even step from 2 up to the
						// last step on which the flag is set.
						secondaryPart.drawFrame(tick / 2 % secondaryPart.frameCount, posX + burstOffsets[(tick - 2) / 2][0], posY + burstOffsets[(tick - 2) / 2][1], direction, Graphics.HCENTER | Graphics.BOTTOM,
								gfx);
						return;
					}
					break;
				case 228:
				case 259:
				case 260:
				case 261:
					for (int i = 0; i < particles.size(); i++) {
						Particle p = (Particle) particles.get(i);
						tertiaryPart.drawCell(p.level, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						primaryPart.drawCell(p.kind, p.x, p.y, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					if (!actorsMissing(1) && tick >= 4 && tick <= 12) {
						secondaryPart.drawCell(tick % secondaryPart.columns, owner.posX - scale * 20, owner.posY - owner.jumpHeight - 15, owner.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						return;
					}
					break;
				case 233:
					return;
				case 245:
				case 251:
					if (!actorsMissing(1) && tick >= 8 && tick <= 19 && tick - 8 < burstOffsets.length) {
						// Each trail row gives a frame, an x offset and a lift. The guard on step
						// - 8 stops indexing past the end of a short table.
						primaryPart.drawCell(burstOffsets[tick - 8][0], owner.posX + scale * (burstOffsets[tick - 8][1] + 20),
								owner.posY - owner.bodyHeight / 2 - burstOffsets[tick - 8][2] - owner.jumpHeight, owner.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						secondaryPart.drawFrame(p.level / 2 % secondaryPart.frameCount, p.x, p.y, p.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 246:
				case 253:
					// Ticks with tick % 3 == 2 are skipped, which gives a flicker.
					if (tick >= 10 && tick <= limit - 4 && tick % 3 != 2) {
						secondaryPart.drawFrame(tick / 2 % secondaryPart.frameCount, posX, posY + 3, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p;
						if ((p = (Particle) effects.get(i)).kind == 0) {
							primaryPart.drawFrame(0, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else if (p.kind == 1) {
							if (primaryPart.getImage() != null) {
								// Here p.facing is again used as a number of pixels cropped from
								// the bottom of the cell. Kinds 2 and 3 read their rows from (kind
								// - 1) times the cell height, so the sheet must hold at least
								// three rows.
								gfx.drawRegion(primaryPart.getImage(), 0, 0, primaryPart.frameWidth, primaryPart.frameHeight - p.facing, 0, p.x, p.y, Graphics.HCENTER | Graphics.BOTTOM);
							}
						} else if ((p.kind == 2 || p.kind == 3) && primaryPart.getImage() != null) {
							gfx.drawRegion(primaryPart.getImage(), 0, (p.kind - 1) * primaryPart.frameHeight, primaryPart.frameWidth, primaryPart.frameHeight - p.facing, 0,
									p.x, p.y, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
					return;
				case 247:
				case 254:
					if (tick >= 5 && tick <= 7) {
						if (primaryPart.getImage() != null) {
							gfx.drawRegion(primaryPart.getImage(), 0, 0, primaryPart.frameWidth / 4 * (tick - 4), primaryPart.frameHeight, direction, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
						}
						if (!actorsMissing(1)) {
							tertiaryPart.drawFrame(0, posX - scale * 10, owner.posY - owner.bodyHeight + 10, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					if (tick == 7 || tick == 8 || tick == 14 || tick == 15) {
						primaryPart.drawFrame(tick / 2 % primaryPart.frameCount, posX - scale * 14, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						if (!actorsMissing(1)) {
							tertiaryPart.drawFrame(0, posX - scale * 10, owner.posY - owner.bodyHeight + 10, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet = (Shot) effects.get(i);
						if (skillId == 254 && Rand.nextInt(2) == 0) {
							// Shot coordinates are in tenths of a pixel. When state is 254,
							// about half of the ticks add sparks just before and after the bullet.
							quaternaryPart.drawFrame(Rand.nextInt(5), bullet.x / 10 + Rand.spread(5) + scale * 5, bullet.y / 10 - 8, bullet.variant, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
						primaryPart.drawFrame(bullet.age / 2 % primaryPart.frameCount, bullet.x / 10, bullet.y / 10, bullet.variant, Graphics.HCENTER | Graphics.VCENTER, gfx);
						if (skillId == 254 && Rand.nextInt(2) == 0) {
							quaternaryPart.drawFrame(Rand.nextInt(5), bullet.x / 10 + Rand.spread(5) + scale * 20, bullet.y / 10 - 8, bullet.variant, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					for (int i = 0; i < particles.size(); i++) {
						Particle p;
						// Debris with duration 5 uses the extra sheet and all other debris uses
						// the large sheet, so duration also acts as a type tag.
						if ((p = (Particle) particles.get(i)).duration == 5) {
							quaternaryPart.drawFrame(p.level % quaternaryPart.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						} else {
							secondaryPart.drawFrame(p.level % secondaryPart.frameCount, p.x, p.y, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					return;
				case 248:
				case 255:
					if (!actorsMissing(1)) {
						if (tick == 5 || tick == 6 || tick == 10 || tick == 11 || tick == 14) {
							secondaryPart.drawFrame(0, owner.posX, owner.posY - owner.jumpHeight, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						}
						if (tick >= 15 && tick <= 19) {
							primaryPart.drawFrame(tick / 2 % primaryPart.frameCount, owner.posX, owner.posY - owner.jumpHeight, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
							return;
						}
					}
					break;
				case 249:
				case 252:
					if (!actorsMissing(1) && (tick == 6 || tick == 8 || tick == 19 || tick == 21)) {
						tertiaryPart.drawFrame(0, owner.posX, owner.posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p;
						// The trail table is walked cyclically by level plus kind, so particles of
						// different kinds start at different rows. Its columns hold a frame index,
						// an x offset and a y offset.
						int row = ((p = (Particle) effects.get(i)).level + p.kind) % burstOffsets.length;
						secondaryPart.drawCell(p.level % secondaryPart.frameCount, p.x, p.y - p.lift, p.facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						// p.phase multiplies the x offset and acts as the horizontal direction.
						// The added 20 keeps the piece in front of the particle body.
						primaryPart.drawCell(burstOffsets[row][0], p.x + p.phase * (burstOffsets[row][1] + 20), p.y - burstOffsets[row][2] - p.lift, p.facing, Graphics.HCENTER | Graphics.VCENTER,
								gfx);
					}
					return;
				case 250:
					drawEnemies(gfx);
					return;
				case 281:
					if (frameIds[tick] >= 0) {
						secondaryPart.drawFrame(frameIds[tick], posX, posY, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Shot bullet;
						int drawW;
						// This uses the same growing-slice reveal as the group at 86. The slice
						// height is clamped to one cell so the source region never runs into the
						// next frame row.
						if ((drawW = (bullet = (Shot) effects.get(i)).age * primaryPart.frameHeight / 3 + primaryPart.frameHeight / 3) > primaryPart.frameHeight) {
							drawW = primaryPart.frameHeight;
						}
						if (primaryPart.getImage() != null) {
							gfx.drawRegion(primaryPart.getImage(), 0, primaryPart.frameHeight - drawW + bullet.age % primaryPart.frameCount * primaryPart.frameHeight,
									primaryPart.frameWidth, drawW, 0, bullet.x, bullet.y, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
					return;
				case 301:
					if (tick == 1 || tick == 15) {
						primaryPart.drawFrame(0, posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					if (owner.drawFlag) {
						// This uses the same trail lookup as case 224. The helper bullets in
						// debris then appear one by one, bullet i once step passes 4 * i.
						secondaryPart.drawFrame(tick / 2 % secondaryPart.frameCount, posX + burstOffsets[(tick - 2) / 2][0], posY + burstOffsets[(tick - 2) / 2][1], direction, Graphics.HCENTER | Graphics.BOTTOM,
								gfx);
					}
					for (int i = 0; i < particles.size(); i++) {
						// The condition releases debris item i only after step 4 * i. For example,
						// item 0 appears from step 1, item 1 from step 5 and item 2 from step 9.
						if (tick > i << 2) {
							Shot bullet = (Shot) particles.get(i);
							int facing = 0;
							if (direction == 0) {
								facing = 2;
							}
							tertiaryPart.drawFrame(tick % tertiaryPart.frameCount, bullet.x, bullet.y, facing, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
					}
					return;
				case 303:
					if (tick >= 10 && tick <= limit) {
						drawPart(gfx, primaryPart, variant, posX, posY);
						drawPart(gfx, primaryPart, flashAFrame, flashA.x, flashA.y);
						drawPart(gfx, primaryPart, flashBFrame, flashB.x, flashB.y);
						return;
					}
					break;
				case 401:
					return;
				case 10001:
					paintOrbs(gfx);
					return;
				case 10002:
					if (tick < 6) {
						primaryPart.drawFrame(tick % primaryPart.frameCount, posX, posY - owner.jumpHeight, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					if (tick >= 13 && tick <= 18) {
						secondaryPart.drawFrame(tick % secondaryPart.frameCount, owner.posX, owner.posY - owner.jumpHeight, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						return;
					}
					break;
				case 10003:
					paintCenter(gfx);
					return;
				case 10004:
					if (tick < 4) {
						secondaryPart.drawFrame(tick / 2 % secondaryPart.frameCount, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						primaryPart.drawFrame(p.level / 2 % primaryPart.frameCount, p.x, p.y, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					return;
				case 10006:
				case 10011:
					for (int i = 0; i < shots.size(); i++) {
						Shot bullet = (Shot) shots.get(i);
						// Four quarter draws with different flips and anchors build one symmetric
						// burst around the point. The frame alternates every 3 ticks of age.
						secondaryPart.drawFrame(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 0, Graphics.BOTTOM | Graphics.RIGHT, gfx);
						secondaryPart.drawFrame(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 2, Graphics.BOTTOM | Graphics.LEFT, gfx);
						secondaryPart.drawFrame(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 1, Graphics.TOP | Graphics.RIGHT, gfx);
						secondaryPart.drawFrame(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 3, 0, gfx);
						gfx.setColor(0);
						// A 3x3 black dot marks the exact centre of the burst.
						gfx.fillRect(bullet.x - 1, bullet.y - 1, 3, 3);
					}
					return;
				case 10007:
					for (int i = 0; i < shots.size(); i++) {
						Shot bullet = (Shot) shots.get(i);
						primaryPart.drawFrame(bullet.age / 2 % primaryPart.frameCount, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
						secondaryPart.drawFrame(bullet.age / 2 % secondaryPart.frameCount, bullet.x, bullet.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 10008:
					for (int i = 0; i < particles.size(); i++) {
						Particle p = (Particle) particles.get(i);
						primaryPart.drawFrame(p.kind, p.x, p.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 10010:
				case 10013:
					// Game.tick is used instead of step, so this loops continuously for as
					// long as the state lasts.
					primaryPart.drawFrame(Game.tick / frameDivisor % primaryPart.frameCount, owner.posX, owner.posY - owner.bodyHeight / 2, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				case 10012:
					if (tick <= limit) {
						// savedX2 is scaled by 1000 here, but savedY2 is used as plain pixels.
						primaryPart.drawFrame(1, savedX2 / 1000, savedY2, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						p.sprite.drawFrame(p.level / 2, p.x, p.y, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					}
					return;
				case 10015:
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						primaryPart.drawFrame(p.kind, owner.posX, owner.posY + p.y, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					return;
				case 10017:
					primaryPart.drawFrame(Game.tick / frameDivisor % primaryPart.frameCount, owner.posX, owner.posY - owner.bodyHeight / 4, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				case 10018:
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						primaryPart.drawFrame(p.kind, p.x, p.y, direction, Graphics.HCENTER | Graphics.BOTTOM, gfx);
					}
					return;
				case 10020:
				case 10021:
				case 10022:
				case 10026:
					primaryPart.drawFrame(Game.tick / frameDivisor % primaryPart.frameCount, owner.posX, owner.posY - owner.bodyHeight / 2, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				case 10024:
					primaryPart.drawFrame(Game.tick / frameDivisor % primaryPart.frameCount, owner.posX, owner.posY - owner.bodyHeight / 2, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					for (int i = 0; i < shots.size(); i++) {
						Shot bullet = (Shot) shots.get(i);
						secondaryPart.drawFrame(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 0, Graphics.BOTTOM | Graphics.RIGHT, gfx);
						secondaryPart.drawFrame(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 2, Graphics.BOTTOM | Graphics.LEFT, gfx);
						secondaryPart.drawFrame(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 1, Graphics.TOP | Graphics.RIGHT, gfx);
						secondaryPart.drawFrame(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 3, 0, gfx);
					}
					return;
				case 10025:
					primaryPart.drawFrame(tick / 2 % primaryPart.frameCount, posX, posY, direction, Graphics.HCENTER | Graphics.VCENTER, gfx);
					return;
				case 10028:
					if (tick > 16) {
						int shimmer = Game.tick % 2 << 1;
						if (savedY2 == 0) {
							quaternaryPart.drawCell(Game.tick / 3 % quaternaryPart.frameCount, posX, posY + 7, 0, Graphics.HCENTER | Graphics.VCENTER, gfx);
						}
						gfx.setColor(-15263716);
						gfx.fillRect(posX - 20 - -4, posY - 350 - savedY2, 32, 360);
						gfx.setColor(-14868960);
						gfx.fillRect(posX - 18 - -4, posY - 350 - savedY2, 28, 360);
						gfx.setColor(-9736336);
						gfx.fillRect(posX - 16 - -4, posY - 350 - savedY2, 24, 360);
						gfx.setColor(-14276565);
						gfx.fillRect(posX - 14 - -4 + shimmer, posY - 350 - savedY2, 20 - (shimmer << 1), 360);
						gfx.setColor(-7236459);
						gfx.fillRect(posX - 12 - -4 + shimmer, posY - 350 - savedY2, 16 - (shimmer << 1), 360);
						gfx.setColor(-262402);
						gfx.fillRect(posX - 10 - -4 + shimmer, posY - 350 - savedY2, 12 - (shimmer << 1), 360);
						return;
					}
					break;
				case 10030:
					return;
				default:
					return;
			}
		} catch (Exception _ex) {
		}
	}


    private void drawEnemies(Graphics graphics) {
        // Effects are cast to Shot here but to Particle in other methods, so the element type must
        // match the method being used.
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            primaryPart.drawCell(0, shot.x, shot.y, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.get(i);
            primaryPart.drawCell(particle.frame, particle.x, particle.y, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
        }
    }

    private void drawBulletsFlashing(Graphics graphics) {
        for (int i = 0; i < particles.size(); i++) {
            Particle particle;
            if ((particle = (Particle) particles.get(i)).kind == 0 && screenWidth == 244) {
                // Large sprites are used only for kind-0 particles on a 244-wide screen. The frame
                // advances once every three ticks and wraps at the sheet's count.
                secondaryPart.drawFrame(particle.frame / 3 % secondaryPart.frameCount, particle.x, particle.y, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
            } else {
                primaryPart.drawFrame(particle.frame / 3 % primaryPart.frameCount, particle.x, particle.y, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
            }
        }
    }

    private void drawHud(Graphics graphics) {
        // Nothing draws until phase 21 or while the small sheet has no image. After that the
        // visible region widens in steps: a third of the width (phases 21–23), half (24–26), then
        // all of it. With a 240-pixel sheet, the first step crops 80 pixels starting at x 80, and
        // the second crops 120 starting at x 60.
        if (tick > 20 && primaryPart.getImage() != null) {
            int scale = 1;
            int cropWidth;
            int cropX;
            if (tick < 24) {
                scale = 3;
                cropWidth = primaryPart.width / 3;
                cropX = (primaryPart.width / 2) - (cropWidth / 2);
            } else if (tick < 27) {
                scale = 2;
                cropWidth = primaryPart.width / 2;
                cropX = (primaryPart.width / 2) - (cropWidth / 2);
            } else {
                cropWidth = primaryPart.width;
                cropX = 0;
            }
            graphics.drawRegion(primaryPart.getImage(), cropX, 0, cropWidth, primaryPart.height, 0, BaseScreen.origin.x + posX, BaseScreen.origin.y + posY, Graphics.HCENTER | Graphics.VCENTER);


            // The large sheet uses the same scale as the small one, so both crops widen together.
            // It is drawn at savedX2/savedY2 rather than at this actor's position.
            int largeCropWidth;
            int largeCropX;
            if (tick < 24) {
                largeCropWidth = secondaryPart.width / scale;
                largeCropX = (secondaryPart.width / 2) - (largeCropWidth / 2);
            } else if (tick < 27) {
                largeCropWidth = secondaryPart.width / scale;
                largeCropX = (secondaryPart.width / 2) - (largeCropWidth / 2);
            } else {
                largeCropWidth = secondaryPart.width;
                largeCropX = 0;
            }
            graphics.drawRegion(secondaryPart.getImage(), largeCropX, 0, largeCropWidth, secondaryPart.height, 0, BaseScreen.origin.x + savedX2, BaseScreen.origin.y + savedY2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void drawTopLayer(Graphics graphics) {
        // The actor's own cell stops drawing once phase passes drawLimit, while its effects keep
        // drawing.
        if (tick <= drawLimit) {
            primaryPart.drawCell(0, posX, posY, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            primaryPart.drawCell(particle.frame, particle.x, particle.y, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
        }
    }

    private void drawStageDecor(Graphics graphics) {
        if (mode == 0) {
            primaryPart.drawFrame(4, posX - (unit << 2), (posY + 14) - 4 - 8, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
            primaryPart.drawFrame(4, posX + (unit << 2), (posY + 14) - 2 - 8, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
            primaryPart.drawFrame(5, posX + (unit << 3), (posY + 14) - 8, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
            primaryPart.drawFrame(5, posX + (unit * 12), ((posY + 14) + 2) - 8, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
        } else if (mode == 1) {
            primaryPart.drawFrame(2, posX - (unit * 5), (posY - 6) - 24, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
            primaryPart.drawFrame(2, posX + (unit * 5), (posY - 3) - 16, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
            primaryPart.drawFrame(3, posX + (unit * 15), (posY + 2) - 10, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
            primaryPart.drawFrame(3, posX + (unit * 25), (posY + 13) - 10, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
        } else if (mode == 2) {
            primaryPart.drawFrame(0, posX - (unit * 5), (posY - 6) - 24, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
            primaryPart.drawFrame(0, posX + (unit * 5), ((posY - 3) - 6) - 10, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
            primaryPart.drawFrame(0, posX + (unit * 15), (posY + 2) - 10, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
            primaryPart.drawFrame(0, posX + (unit * 25), (posY + 13) - 10, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
        }
        // Drawn only during phases 10–13 while target 1 remains. The frame steps every two phases,
        // giving frames 2, 2, 3, 3.
        if (tick >= 10 && tick < 14 && !actorsMissing(1)) {
            secondaryPart.drawFrame(2 + ((tick - 10) / 2), GameScreen.player.posX + (unit * 20), GameScreen.player.posY - 50, tint, Graphics.HCENTER | Graphics.VCENTER, graphics);
        }
    }

    private void drawEnemiesReverse(Graphics graphics) {
        for (int i = effects.size() - 1; i >= 0; i--) {
            Particle particle = (Particle) effects.get(i);
            primaryPart.drawCell(particle.kind, particle.x, particle.y, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
        }
    }

    private void drawFrontLayer(Graphics graphics) {
        int markerTint = 0;
        // The player marker uses tint 2 only when target 1 remains and the player state is 2;
        // otherwise it uses 0.
        if (!actorsMissing(1) && Player.state == 2) {
            markerTint = 2;
        }
        if (tick < 6) {
            // For phases 0–5 the frame advances every two phases, giving frames 0, 0, 1, 1, 2, 2,
            // wrapped by the sheet's frame count.
            secondaryPart.drawFrame((tick / 2) % secondaryPart.frameCount, posX - (10 * unit), posY, markerTint, Graphics.HCENTER | Graphics.VCENTER, graphics);
        }
        // Walking the list backwards draws later shots first, so earlier shots end up on top.
        for (int i = effects.size() - 1; i >= 0; i--) {
            Shot shot = (Shot) effects.get(i);
            primaryPart.drawCell((shot.frame / 2) % primaryPart.frameCount, shot.x, shot.y, tint, Graphics.HCENTER | Graphics.VCENTER, graphics);
        }
    }

    private void drawOverlay(Graphics graphics) {
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // Cycles through cells 2, 3, 4 as the particle frame increases.
            primaryPart.drawCell(2 + (particle.frame % 3), particle.x, particle.y, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
        }
    }

    private void drawEffects(Graphics graphics) {
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.get(i);
            // Debris coordinates are divided by 10 here, so they are kept in tenths of a pixel.
            secondaryPart.drawCell(particle.frame % secondaryPart.frameCount, particle.x / 10, particle.y / 10, 0, Graphics.HCENTER | Graphics.BOTTOM, graphics);
        }
        if (tick <= 2) {
            primaryPart.drawCell(tick, posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, graphics);
        }
        // Cells 2, 1, 0 for phases 10–12 play the opening cells 0–2 in reverse.
        if (tick >= 10 && tick <= 12) {
            primaryPart.drawCell(12 - tick, posX, posY, 0, Graphics.HCENTER | Graphics.BOTTOM, graphics);
        }
    }

    /**
     * Only three phase windows draw anything: 3–4, 13–14 and 19–20. Each branch subtracts a
     * different offset so each window picks its own run of cells; every other phase returns
     * without drawing.
     */
    private void drawBanner(Graphics graphics) {
        if (tick <= 2 || tick >= 5) {
            if (tick <= 12 || tick >= 15) {
                if (tick <= 18 || tick >= 21) {
                    return;
                }
                primaryPart.drawCell(tick - 29, GameScreen.player.posX, GameScreen.player.posY - 10, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
                return;
            }
            primaryPart.drawCell(tick - 23, GameScreen.player.posX, GameScreen.player.posY - 10, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
            return;
        }
        primaryPart.drawCell(tick - 13, GameScreen.player.posX, GameScreen.player.posY - 10, tint, Graphics.HCENTER | Graphics.BOTTOM, graphics);
    }
// Battle animation: drives projectiles, flashes and scripted sequences of one move.
    private int[][] hitFrames;
    private int variant;
    private int[][] layerFrames;
    private int level;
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
        if (caster != null && (caster.deadFlag || caster.mode == 4)) {
            resolveHits();
            return;
        }
        // The base update runs first so that every per-id branch below sees this tick's frame,
        // position and target values.
        super.update();
        int value;
        // Each animation id picks one routine, and several ids share a routine where they differ
        // only in details checked inside it. Branches that end with break fall through to the end
        // of the method.
        switch (skillId) {
            case -1:
                if (tick < this.duration) {
                    steerHoming();
                    this.currentImage = sizeFor(imageId);
                }
                // Hits are resolved only after the last burst particle has expired, so the visual
                // tail of the move finishes first.
                if (effects.size() == 0 && tick > this.duration) {
                    resolveHits();
                }
                for (int i = 0; i < effects.size(); i++) {
                    Particle burst = (Particle) effects.elementAt(i);
                    value = ++burst.age;
                    // A burst is dropped once age / 2 exceeds 3. Integer division keeps age 7 (7 /
                    // 2 = 3) and drops age 8 (8 / 2 = 4), so each burst lives 8 ticks.
                    if (value / 2 > 3) {
                        effects.removeElement(burst);
                        // Removing an element shifts the next one into index i, so i is stepped
                        // back to avoid skipping it.
                        i--;
                    }
                }
                // The impact effect spawns exactly on the last frame. Resolution waits for a later
                // frame, when tick > duration and no bursts remain.
                if (tick == this.duration) {
                    GameScreen.addSkillEffect((short) 108, 0, posX, this.posY + 10, direction, owner);
                    return;
                }
                break;
            case 0: {
                // Id 0 steers toward the target and does no frame counting here.
                trackTarget(target, 0);
            }
            return;

            case 1:
            case 37:
                updateChainHits();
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
                updateProjectile();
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
                updateMultiTarget();
                return;

            case 13:
            case 258:
                updateLevelMid();
                return;

            case 14:
            case 44:
                updateDrain();
                return;

            case 15:
            case 38:
                updateSummonEffects();
                return;

            case 16:
            case 51:
                updateAttackFlashes();
                return;

            case 17:
            case 165:
            case 166:
                if (tick >= this.duration) {
                    // The actor leaves its action pose only while it still exists; the hits are
                    // resolved either way.
                    if (!actorsMissing(1)) {
                        caster.locked = false;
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
                updateBlockEffects();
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
                if (tick == 7 || tick == 2 || tick == 12) {
                    if (!actorsMissing(1)) {
                        caster.hitFlash = true;
                    }
                    GameScreen.addSkillEffect((short) 1, 0, targetX + Rand.spread(15), targetY + Rand.spread(15), direction, owner);
                    if (skillId == 24 && !actorsMissing(2)) {
                        // The second effect appears somewhere on the upper three quarters of the
                        // target's body, then 10 more up. Because of integer division, a height of
                        // 50 gives 50 / 4 * 3 = 36, so the offset is 0..36 plus 10.
                        GameScreen.addSkillEffect((short) 4, 0, target.posX + Rand.spread(15), target.posY - Rand.between(0, target.bodyHeight / 4 * 3) - 10, direction, owner);
                    }
                }
                if (tick >= this.duration) {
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
                if (tick >= this.duration) {
                    if (!actorsMissing(2)) {
                        applyAlignment(0, target);
                        GameScreen.addSkillEffect((short) 36, 0, target.posX, target.posY - target.bodyHeight / 2, direction, owner);
                    }
                    resolveHits();
                    return;
                }
                break;

            case 28:
                if (tick >= this.duration) {
                    if (!actorsMissing(2)) {
                        applyAlignment(0, target);
                        GameScreen.addSkillEffect((short) 102, damage, targetX, targetY, target.charId, target.sideType, direction, null);
                    }
                    resolveHits();
                    return;
                }
                break;

            case 29:
                updatePlayerMovement();
                return;

            case 30:
                if (tick >= this.duration) {
                    GameScreen.addSkillEffect((short) 3, 0, posX, this.posY, direction, owner);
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
                updateChargeEffects();
                return;

            case 35:
                updateProjectileEffects();
                return;

            case 36:
                if (tick >= this.duration) {
                    applyAlignment(1, target);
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
                updateState();
                return;

            case 42:
                updateTargets();
                return;

            case 43:
                updateBombs();
                return;

            case 45:
                updateCircleShot();
                return;

            case 46:
                if (tick >= this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 47:
            case 48:
                updateThrow();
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
                updateHomingShot();
                return;

            case 57:
                updateImpact();
                return;

            case 58:
                updateSparkEffects();
                return;

            case 59:
            case 60:
            case 62:
                if (tick >= this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 61:
                if (tick >= this.duration) {
                    GameScreen.addSkillEffect((short) 60, 2, targetX, targetY, direction, owner);
                    resolveHits();
                    return;
                }
                break;

            case 63:
            case 190:
            case 222:
                updateDoubleShot();
                return;

            case 64:
            case 66:
                updateCast();
                return;

            case 65:
                if (tick >= this.duration) {
                    applyAimOffset(3, 5, 10, false);
                    GameScreen.addSkillEffect((short) 35, 0, targetX, targetY, direction, owner);
                    GameScreen.addSkillEffect((short) 21, 0, targetX, targetY, direction, owner);
                    GameScreen.addSkillEffect((short) 107, 0, targetX, targetY, direction, owner);
                    applyAlignment(2, target);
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
                if (tick == 4) {
                    // On frame 4 the projectile jumps 20 forward and 10 up, re-aims at the target
                    // from its new spot, and gets 4 extra frames to cover the new path.
                    posX += dir * 20;
                    this.posY -= 10;
                    fitToBounds(targetX - posX, targetY - this.posY, null);
                    this.duration += 4;
                }
                if (tick >= this.duration) {
                    GameScreen.addSkillEffect((short) 4, 0, targetX + Rand.spread(15), targetY + Rand.spread(15), direction, owner);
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
                if (tick >= this.duration) {
                    if (!actorsMissing(1)) {
                        caster.hitFlash = true;
                    }
                    GameScreen.addSkillEffect((short) 1, 0, targetX + Rand.spread(15), targetY + Rand.spread(15), direction, owner);
                    resolveHits();
                    return;
                }
                break;

            case 73:
            case 78:
                if (tick == 5 || tick == 0) {
                    if (!actorsMissing(1)) {
                        caster.hitFlash = true;
                    }
                    GameScreen.addSkillEffect((short) 1, 0, targetX + Rand.spread(15), targetY + Rand.spread(15), direction, owner);
                }
                if (tick >= this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 74:
                updateIdleAlert();
                return;

            case 76:
                if (tick >= this.duration) {
                    GameScreen.addSkillEffect((short) 8, 0, targetX, targetY, direction, owner);
                    resolveHits();
                    return;
                }
                break;

            case 77:
                updateWaveShots();
                return;

            case 79:
                if (tick == 6 || tick == 0) {
                    if (!actorsMissing(1)) {
                        caster.hitFlash = true;
                    }
                    GameScreen.addSkillEffect((short) 1, 0, targetX + Rand.spread(15), targetY + Rand.spread(15), direction, owner);
                }
                if (tick >= this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 81:
            case 143:
            case 149:
                updateSwoopPattern();
                return;

            case 82:
            case 144:
                updateStrafePattern();
                return;

            case 83:
            case 180:
            case 212:
                updateSpecialA();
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
                updateBurst();
                return;

            case 89:
                updateSlashWave();
                return;

            case 90:
            case 91:
                // This uses > rather than >=, so these ids end one frame later than the ids that
                // use >=.
                if (tick > this.duration) {
                    GameScreen.addSkillEffect((short) 3, 0, targetX, targetY, direction, owner);
                    resolveHits();
                    return;
                }
                break;

            case 93:
                updateEntrance();
                return;

            case 94:
                updateIntro();
                return;

            case 95:
                updateBulletStream();
                return;

            case 96:
                updateHiddenBeam();
                return;

            case 97:
                updateSweep();
                return;

            case 99:
                if (tick == 2 || tick == 8) {
                    GameScreen.addSkillEffect((short) 3, 0, targetX, targetY, direction, owner);
                }
                // As with ids 90 and 91, this check uses >, so the final hit lands one frame after
                // duration.
                if (tick > this.duration) {
                    applyAlignment(0, target);
                    resolveHits();
                    return;
                }
                break;

            case 100:
                updateOpening();
                return;

            case 101:
                updateSwayStep();
                return;

            case 102:
                updateHomingShots();
                return;

            case 103:
                updateStrafe();
                return;

            case 104:
                updateDiveAttack();
                return;

            case 105:
            case 107:
                if (tick >= this.duration) {
                    applyAimOffset(3, 5, 10, false);
                    GameScreen.addSkillEffect((short) 35, 0, posX, this.posY, direction, owner);
                    applyAlignment(1, target);
                    resolveHits();
                    return;
                }
                break;

            case 106:
                updateSeekerSpawns();
                return;

            case 108:
                updateSweepPattern();
                return;

            case 109:
                updateBurstA();
                return;

            case 110:
                updateRadialShot();
                return;

            case 111:
                updateFanShot();
                return;

            case 112:
                updateRingFire();
                return;

            case 113:
            case 150:
            case 151:
            case 152:
            case 153:
                updateDropShots();
                return;

            case 114:
                updateTargetShots();
                return;

            case 115:
                updateRainShots();
                return;

            case 116:
                updateBurstFlash();
                return;

            case 117:
                updateBounceFlash();
                return;

            case 118:
                updateVolley2();
                return;

            case 119:
                updateTrackingShots();
                return;

            case 120:
                updateAimedShot();
                return;

            case 121:
                updateStrike2();
                return;

            case 122:
                updateHomingShots2();
                return;

            case 123:
            case 185:
            case 217:
                updateSequence();
                return;

            case 124:
            case 186:
            case 218:
                tickDefender();
                return;

            case 125:
            case 187:
                updateDoubleSpin();
                return;

            case 126:
            case 192:
                updateBurstEffects();
                return;

            case 127:
            case 193:
            case 225:
                updateWindup();
                return;

            case 128:
                if (tick == 0 || tick == 8) {
                    GameScreen.addSkillEffect((short) 8, 0, targetX + Rand.spread(15), targetY + Rand.spread(15), direction, owner);
                }
                if (tick >= this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 129:
            case 130:
                if (tick == 0 || tick == 8 || tick == 14) {
                    GameScreen.addSkillEffect((short) 8, 0, targetX + Rand.spread(15), targetY + Rand.spread(15), direction, owner);
                }
                if (tick >= this.duration) {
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
                updateDash2();
                return;

            case 137:
            case 138:
                updateSwoop();
                return;

            case 139:
                updateTrail();
                return;

            case 140:
                updateRain2();
                return;

            case 141:
                updateVolley();
                return;

            case 142:
                updateScatterShot();
                return;

            case 154:
                updateGrab();
                return;

            case 155:
                updateTeleport();
                return;

            case 156:
                updateMoveEffect();
                return;

            case 157:
                updateFinishEffect();
                return;

            case 158:
            case 177:
                updateAttackSequence();
                return;

            case 159:
                updateDashEffects();
                return;

            case 160:
                updateDivePattern();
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
                        if (burst.frame >= primaryPart.frameCount) {
                            burst.frame = 0;
                        }
                    } else if (burst.frame >= secondaryPart.frameCount) {
                        burst.frame = 0;
                    }
                    if (burst.age >= burst.lifetime) {
                        // An expiring burst deals a hit with a 50% chance, so the total number of
                        // hits for the move varies from cast to cast.
                        if (Rand.nextInt(2) == 1) {
                            applyAlignment(0, target);
                        }
                        effects.removeElement(burst);
                        i--;
                    }
                }
                // A new burst spawns every third frame and stops 5 frames before the end, which
                // leaves the last bursts time to expire. With duration 20, bursts spawn on frames
                // 0, 3, 6, 9, 12 and 15.
                if (tick <= this.duration - 5 && tick % 3 == 0) {
                    Particle burst = new Particle();
                    burst.x = posX + dir * 15;
                    burst.y = this.posY;
                    // The horizontal speed is 5 or 6 in the facing direction.
                    burst.vx = dir * (5 + Rand.nextInt(2));
                    if (skillId == 227) {
                        burst.vx = dir * (5 + Rand.nextInt(2));
                    }
                    burst.vy = Rand.spread(2);
                    burst.lifetime = 6 + Rand.nextInt(3);
                    // One burst in three uses the primary strip (variant 0) and the rest use the
                    // secondary one.
                    burst.variant = Rand.nextInt(3) == 0 ? 0 : 1;
                    effects.addElement(burst);

                    if (Rand.nextInt(2) == 0 && !actorsMissing(2)) {
                        GameScreen.addSkillEffect((short) 108, 1, target.posX, target.posY - target.bodyHeight / 2, direction, owner);
                    }
                }
                if (tick >= this.duration) {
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
                updateLeapShot();
                return;

            case 179:
            case 241:
                updateWindBurst();
                return;

            case 195:
                updateSpawnGrid();
                return;

            case 196:
                spawnRings();
                return;

            case 197:
                updateRingRepeat();
                return;

            case 198:
                fireVolley();
                return;

            case 199:
                updateCamera();
                return;

            case 200:
                spawnWave();
                return;

            case 201:
                spawnBurst();
                return;

            case 202:
                updateFallingShots();
                return;

            case 203:
                updateCharge3();
                return;

            case 204:
                updateDrops();
                return;

            case 205:
                updateSparks();
                return;

            case 206:
            case 207:
                updateSpawnsPart();
                return;

            case 208:
                updateSpinAttack();
                return;

            case 209:
            case 242:
                updateStreams();
                return;

            case 210:
            case 243:
                updateFinale();
                return;

            case 211:
            case 244:
                updateRingLaser();
                return;

            case 214:
                updateBurstPattern();
                return;

            case 219:
                // The sequence ends when its time is up or when the target is gone.
                if (tick >= this.duration || actorsMissing(3)) {
                    caster.locked = false;
                    resolveHits();
                }
                // Frames 5 and 14 bring the actor back next to the target, snapping it onto the
                // target only within distance 160. The facing is flipped and the animation is
                // placed 30 px to the facing side.
                if (tick == 5 || tick == 14) {
                    if (Fighter.distance(caster.posX, caster.posY, target.posX, target.posY) < 160) {
                        caster.posX = target.posX;
                        caster.posY = target.posY;
                    }
                    caster.locked = true;
                    toggleFacing();
                    dir = -1;
                    // dir follows facing: facing 2 gives +1 and any other facing gives -1.
                    if (direction == 2) {
                        dir = 1;
                    }
                    caster.facing = direction;
                    posX = target.posX + dir * 30;
                    this.posY = target.posY;
                }
                // Frames 9 and 19 flip sides again without moving the actor, so the strikes
                // alternate sides.
                if (tick == 9 || tick == 19) {
                    caster.locked = true;
                    toggleFacing();
                    dir = -1;
                    if (direction == 2) {
                        dir = 1;
                    }
                    caster.facing = direction;
                    posX = target.posX + dir * 30;
                    this.posY = target.posY;
                }
                // Hits land on frames 6, 11, 15 and 20. Frames 6 and 15 use variant 1 of effect 36
                // and the other two use variant 0.
                if (tick == 6 || tick == 11 || tick == 15 || tick == 20) {
                    int icyFire = 0;
                    if (tick == 6 || tick == 15) {
                        icyFire = 1;
                    }
                    GameScreen.addSkillEffect((short) 108, 7, target.posX - dir * 5, target.posY - target.bodyHeight / 2 + Rand.spread(10), direction, owner);
                    applyAimOffset(5, 5, 10, true);
                    GameScreen.addSkillEffect((short) 36, icyFire, target.posX - dir * 5, target.posY - target.bodyHeight / 2 + Rand.spread(10), direction, owner);
                    GameScreen.addSkillEffect((short) 25, 4, target.posX - dir * 5, target.posY - target.bodyHeight / 2 + Rand.spread(10), direction, owner);
                    applyAlignment(1, target);
                }
                if (tick == 24) {
                    // put the actor back where it stood before the sequence
                    caster.locked = false;
                    // savedX2 and savedY2 hold the actor's position from before the sequence moved
                    // it.
                    caster.posX = savedX2;
                    caster.posY = savedY2;
                    return;
                }
                break;

            case 224:
            case 301:
                updateHomingEffects();
                return;

            case 226:
                updateExplosion();
                return;

            case 228:
            case 259:
            case 260:
            case 261:
                updatePhaseB();
                return;

            case 233:
                return;

            case 245:
            case 251:
                for (int i = 0; i < effects.size(); i++) {
                    Particle burst = (Particle) effects.elementAt(i);
                    value = ++burst.age;
                    if (value >= burst.lifetime) {
                        effects.removeElementAt(i);
                        i--;
                    }
                }
                if (tick == 6) {
                    if (!actorsMissing(1)) {
                        caster.locked = true;
                        // Frame 6 leaves an afterimage in front of the actor, in the actor's skin
                        // variant, for 6 ticks.
                        Particle trail = new Particle(caster.posX + dir * 30, caster.posY - caster.bodyHeight / 2);
                        trail.lifetime = 6;
                        trail.variant = caster.skinTone;
                        effects.addElement(trail);
                    }
                }
                if (tick == 7) {
                    // The dash only happens while the owner is within 260 of the target. It puts
                    // the actor 30 px behind the target and leaves a second afterimage.
                    if (Fighter.distance(owner.posX, owner.posY, target.posX, target.posY) < 260) {
                        if (!actorsMissing(3)) {
                            caster.posX = target.posX - dir * 30;
                            caster.posY = target.posY;
                            Particle trail = new Particle(caster.posX - dir * 30, caster.posY - caster.bodyHeight / 2);
                            trail.lifetime = 6;
                            trail.variant = caster.skinTone;
                            effects.addElement(trail);
                        }
                    }
                }
                if (tick == 8) {
                    if (!actorsMissing(1)) {
                        caster.locked = false;
                    }
                }
                if (skillId == 251) {
                    if (tick >= 8 && tick <= 20) {
                        if (!actorsMissing(3)) {
                            // Id 251 lifts both fighters in steps of 12 every 3 frames. Frames
                            // 8..10 give 0, frame 11 gives 12, and frame 20 gives (12 / 3) * 12 =
                            // 48.
                            caster.jumpHeight = (tick - 8) / 3 * 12;
                            target.jumpHeight = caster.jumpHeight;
                        }
                    }
                }
                if (!actorsMissing(2)) {
                    // Effects appear on frames 9, 12, 15 and 18, but only 9 and 15 deal a hit. The
                    // effect is drawn at the target's current altitude.
                    if (tick == 9 || tick == 12 || tick == 15 || tick == 18) {
                        GameScreen.addSkillEffect((short) 10, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
                        if (tick == 9 || tick == 15) {
                            applyAlignment(1, target);
                        }
                    }
                }
                if (tick >= this.duration) {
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
                        GameScreen.addSkillEffect((short) 133, 1, drop.x, drop.y, direction, owner);
                        GameScreen.addSkillEffect((short) 59, 0, drop.x, drop.y + 5, direction, owner);
                        // Only drops aimed at a fighter deal a hit. The random filler drops carry
                        // no target.
                        if (drop.target != null) {
                            applyAlignment(1, drop.target);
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
                if (tick == 12) {
                    // Entries that are null, or whose fighter can no longer be found, get no drop.
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry;
                        Fighter victim;
                        if ((entry = (SpawnEntry) targets.elementAt(i)) != null
                                && (victim = Fighter.findChar(entry.serverId, entry.type)) != null) {
                            Particle drop = new Particle();
                            drop.vy = Rand.between(30, 40);
                            drop.variant = Rand.between(14, 26);
                            // The lifetime grows with the index, so victim i is struck one tick
                            // after victim i-1. Victim 0 lands after 4 ticks.
                            drop.lifetime = i + 4;
                            drop.x = victim.posX;
                            drop.y = victim.posY + Rand.nextInt(5);
                            if (skillId == 253) {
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
                    if (!actorsMissing(1)) {
                        // One to three extra drops fall near the main target. Their lifetimes
                        // begin after all the targeted drops, so they land last.
                        int count = Rand.between(1, 3);
                        for (int i = 0; i < count; i++) {
                            Particle drop = new Particle();
                            drop.vy = Rand.between(30, 40);
                            drop.variant = Rand.between(14, 26);
                            drop.lifetime = 4 + targets.size() + i;
                            drop.x = target.posX + Rand.spread(100);
                            drop.y = target.posY + Rand.spread(80);
                            drop.frame = 0;
                            // A drop is created only where the terrain block at its landing point
                            // is 0. Other spots are skipped, not moved.
                            if (Game.tileMap.tileAt(drop.x, drop.y) == 0) {
                                drop.y += -(drop.vy * drop.lifetime) + Rand.nextInt(5);
                                effects.addElement(drop);
                            }
                        }
                    }
                }
                if (tick >= this.duration && effects.size() == 0) {
                    resolveHits();
                    return;
                }
                break;

            case 247:
            case 254:
                for (int i = 0; i < particles.size(); i++) {
                    Particle burst = (Particle) particles.elementAt(i);
                    value = ++burst.age;
                    if (value >= burst.lifetime) {
                        particles.removeElement(burst);
                        i--;
                    }
                }
                for (int i = 0; i < effects.size(); i++) {
                    // Shot coordinates are in tenths of a pixel. They are divided by 10 for
                    // particles and effects, and the trail offset steps back one tenth of the
                    // velocity.
                    Shot shot = (Shot) effects.elementAt(i);
                    shot.advance();
                    // A shot keeps emitting 1..4 trail particles until 10 steps past its last
                    // step, and then it is removed.
                    if (shot.step < shot.steps + 10) {
                        value = Rand.between(1, 4);
                        for (int j = 0; j < value; j++) {
                            Particle burst = new Particle(shot.x / 10 + Rand.spread(4) - shot.vx / 10,
                                    shot.y / 10 + Rand.spread(4) - shot.vy / 10);
                            burst.lifetime = 4;
                            // Id 254 sometimes gives the first trail particle one extra tick of
                            // life.
                            if (skillId == 254 && j == 0 && Rand.nextInt(3) == 0) {
                                burst.lifetime = 5;
                            }
                            particles.addElement(burst);
                        }
                    } else {
                        effects.removeElement(shot);
                        i--;
                    }
                    // The hit lands on the exact step where the shot reaches its end point, and
                    // only once per shot.
                    if (shot.step == shot.steps && !actorsMissing(2)) {
                        applyAlignment(1, target);
                        GameScreen.addSkillEffect((short) 8, 0, shot.x / 10, shot.y / 10, direction, owner);
                        if (skillId == 254) {
                            GameScreen.addSkillEffect((short) 108, 1, shot.x / 10, shot.y / 10 + Rand.spread(10), direction, owner);
                        }
                    }
                }
                // Two shots are fired, on frames 10 and 15, from the animation's position toward
                // the middle of the target's body.
                if (tick == 10 || tick == 15) {
                    Shot start = new Shot(posX * 10, this.posY * 10);
                    int shotX = 0;
                    int shotY = 0;

                    if (!actorsMissing(2)) {
                        shotX = target.posX - posX;
                        shotY = target.posY - target.bodyHeight / 2 - this.posY;
                        // The aim vector and all points are scaled by 10 to match the Shot's
                        // tenth-pixel coordinates.
                        shotX *= 10;
                        shotY *= 10;
                        Shot aimed = applyBounds(shotX, shotY, start, posX * 10, this.posY * 10, target.posX * 10, (target.posY - target.bodyHeight / 2) * 10);
                        aimed.facing = 0;
                        // A shot that moves right faces 2, and any other shot faces 0.
                        if (shotX > 0) {
                            aimed.facing = 2;
                        }
                        effects.addElement(aimed);
                    }

                }
                if (tick >= this.duration && effects.size() == 0) {
                    resolveHits();
                    return;
                }
                break;

            case 248:
            case 255:
                if (!actorsMissing(1)) {
                    if (tick == 6 || tick == 11) {
                        caster.locked = true;
                    }
                    if (tick == 7) {
                        caster.locked = false;
                    }
                    // On frame 12 the actor is put 400 above a target within 260, 5 px below the
                    // target's own position, ready for the drop.
                    if (tick == 12 && Fighter.distance(caster.posX, caster.posY, target.posX, target.posY) < 260) {
                        caster.posX = target.posX;
                        caster.posY = target.posY + 5;
                        caster.jumpHeight = 400;
                    }
                    if (tick == 14) {
                        caster.locked = false;
                        caster.jumpHeight = 400;
                    }
                    if (tick >= 15 && tick <= 19) {
                        if (skillId == 255) {
                            GameScreen.addSkillEffect((short) 108, 5, caster.posX, caster.posY - caster.jumpHeight, direction, owner);
                            GameScreen.addSkillEffect((short) 108, 5, caster.posX, caster.posY - caster.jumpHeight + 40, direction, owner);
                        }
                        if (caster.jumpHeight >= 0) {
                            // The actor falls 80 per frame over frames 15..19, which covers 400 in
                            // five steps. Frame 19 then forces the altitude to exactly 0.
                            caster.jumpHeight -= 80;
                        }
                    }
                    if (tick == 19) {
                        caster.jumpHeight = 0;
                        applyAlignment(1, target);
                        GameScreen.addSkillEffect((short) 148, 0, caster.posX, caster.posY, direction, owner);
                        if (skillId == 255) {
                            GameScreen.addSkillEffect((short) 54, 12, caster.posX, caster.posY, direction, owner);
                        }
                        GameScreen.addSkillEffect((short) 45, 0, caster.posX, caster.posY + 25, direction, owner);
                    }
                }
                // This uses >, so the move resolves one frame after duration.
                if (tick > this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 249:
            case 252:
                for (int i = 0; i < effects.size(); i++) {
                    Particle burst = (Particle) effects.elementAt(i);
                    burst.age++;

                    if (skillId == 252) {
                        // Id 252 lifts each burst and its target by 12 every 3 ticks. Ages 1..3
                        // give 0, age 4 gives 12, and age 10 gives 36.
                        burst.altitude = (burst.age - 1) / 3 * 12;
                        burst.target.jumpHeight = burst.altitude;
                    }
                    // Effects appear at ages 1, 4, 7 and 10, and hits land only at ages 1 and 7.
                    if (burst.age == 1 || burst.age == 4 || burst.age == 7 || burst.age == 10) {

                        GameScreen.addSkillEffect((short) 10, 0, burst.target.posX, burst.target.posY - burst.target.jumpHeight - burst.target.bodyHeight / 2, direction, owner);
                        if (burst.age == 1 || burst.age == 7) {
                            applyAlignment(1, burst.target);
                        }
                    }
                    if (burst.age >= burst.lifetime) {
                        effects.removeElementAt(i);
                        i--;
                    }
                }
                if (tick == 7) {
                    if (!actorsMissing(1)) {
                        caster.locked = true;
                    }
                }
                if (tick == 8) {
                    // Each listed fighter that can still be found gets its own burst, which deals
                    // that fighter's hits.
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry;
                        Fighter player;
                        if ((entry = (SpawnEntry) targets.elementAt(i)) != null
                                && (player = Fighter.findChar(entry.serverId, entry.type)) != null) {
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
                            // A burst lives as many ticks as burstOffsets has rows.
                            burst.lifetime = burstOffsets.length;
                            burst.y = player.posY - player.bodyHeight / 2;
                            // The start frame is 0, 3, 6 or 9, which staggers the bursts.
                            burst.frame = Rand.nextInt(4) * 3;
                            burst.target = player;
                            effects.addElement(burst);
                        }
                    }
                }

                if (!actorsMissing(2)) {
                    if (tick == 9 || tick == 12 || tick == 15 || tick == 18) {
                        Rand.nextInt(2);
                    }
                }
                if (tick == 20) {
                    if (!actorsMissing(1)) {
                        caster.locked = false;
                    }
                }

                if (tick >= this.duration) {
                    if (effects.size() == 0) {
                        resolveHits();
                        return;
                    }
                }
                break;

            case 250:
                updateSpawns2();
                return;

            case 271:
                updateSpecialB();
                return;

            case 281:
                updateLaserPattern();
                return;

            case 282:
                updateSkillEffect();
                return;

            case 292:
                if (tick >= this.duration || actorsMissing(3)) {
                    caster.locked = false;
                    resolveHits();
                }
                // The actor snaps to the target (within 160) and the sides flip on frames 0, 8, 15
                // and 25.
                if (tick == 0 || tick == 8 || tick == 15 || tick == 25) {
                    if (Fighter.distance(caster.posX, caster.posY, target.posX, target.posY) < 160) {
                        caster.posX = target.posX;
                        caster.posY = target.posY;
                    }
                    caster.locked = true;
                    toggleFacing();
                    dir = -1;
                    if (direction == 2) {
                        dir = 1;
                    }
                    caster.facing = direction;
                    posX = target.posX + dir * 30;
                    this.posY = target.posY;
                }
                if (tick >= 15 && tick <= 19) {
                    // Frames 15..19 raise the animation by 8, 16, 24, 32 and 40, which is 120 px
                    // in total.
                    this.posY -= 8 * (tick - 14);
                    caster.locked = true;
                }
                if (tick >= 20 && tick <= 24) {
                    // Frames 20..24 lower it by the same 8..40 steps, back to the starting height
                    // before the landing effect on frame 25.
                    this.posY += 8 * (tick - 19);
                    caster.locked = true;
                }
                if (tick == 25) {
                    GameScreen.addSkillEffect((short) 98, 0, target.posX, this.posY + 5, direction, owner);
                }
                // Hits land on frames 6, 11, 15 and 20. Frames 6 and 15 use variant 1 of effect
                // 36.
                if (tick == 6 || tick == 11 || tick == 15 || tick == 20) {
                    int icyFire = 0;
                    if (tick == 6 || tick == 15) {
                        icyFire = 1;
                    }
                    GameScreen.addSkillEffect((short) 108, 7, target.posX - dir * 5, target.posY - target.bodyHeight / 2 + Rand.spread(10), direction, owner);
                    applyAimOffset(5, 5, 10, true);
                    GameScreen.addSkillEffect((short) 36, icyFire, target.posX - dir * 5, target.posY - target.bodyHeight / 2 + Rand.spread(10), direction, owner);
                    GameScreen.addSkillEffect((short) 25, 4, target.posX - dir * 5, target.posY - target.bodyHeight / 2 + Rand.spread(10), direction, owner);
                    applyAlignment(1, target);
                    return;
                }
                break;

            case 302:
                updateLaser();
                return;

            case 303:
                updateBurstB();
                return;

            case 401:
                return;

            case 10001:
                updateCharge2();
                return;

            case 10002:
                updateIntro2();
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
                updateRingBursts();
                return;

            case 10005:
                updateAimedTarget();
                return;

            case 10006:
                updateDelayedMove();
                return;

            case 10007:
                updateRingRepeat();
                return;

            case 10008:
                updateCrossBurst();
                return;

            case 10009:
                updateRadialSpread();
                return;

            case 10010:
            case 10013:
                updateTimerBurst();
                return;

            case 10011:
            case 10024:
                updateTimedRise();
                return;

            case 10012:
                updateFallingShots();
                return;

            case 10015:
                updateBounceMotion();
                return;

            case 10018:
                updateBounce();
                return;

            case 10019:
                if (!actorsMissing(1)) {
                    // The knockback is reapplied every frame while the move runs, and is set back
                    // to 0 when the move ends.
                    caster.pullSpeed = dir * 15;
                }
                if (tick >= this.duration) {
                    if (!actorsMissing(1)) {
                        caster.pullSpeed = 0;
                    }
                    resolveHits();
                    return;
                }
                break;

            case 10023:
                updateRingRepeat();
                return;

            case 10025:
                // A closing effect spawns at the target point just before resolution.
                if (tick >= this.duration) {
                    GameScreen.addSkillEffect((short) 57, 0, targetX, targetY, direction, owner);
                    resolveHits();
                    return;
                }
                break;

            case 10027:
                if (tick >= this.duration) {
                    resolveHits();
                    return;
                }
                break;

            case 10028:
                updateWave();
                break;

            case 10030:
                updateRings();
                return;

            default:
                break;
        }

    }
/**
 * Per-tick update routines for one battle animation; each routine advances its own particle lists
 * and calls resolveHits once its end condition is met.
 */
    private int[] frameIds;
    private int delayTicks;
    private int lifeTicks;

    /**
     * Moves the origin one step toward the target's mid-height, turning at most 15 degrees per
     * call, and records the path as particles in effects.
     */
    private void steerHoming() {
        Particle point = null;
        // With skillId -1 the trail point is recorded before the move, so the starting position is
        // kept; otherwise it is recorded after the move.
        if (skillId == -1) {
            point = new Particle();
            point.x = originX;
            point.y = originY;
            effects.add(point);
        }

        // A missing or dead target, or tick at duration, ends the homing at once by forcing tick
        // to duration.
        if (target == null || target.deadFlag || tick >= duration) {
            tick = duration;
            return;
        }

        int dx = target.posX - originX;
        // Aims at the middle of the target's height, since height >> 1 is half of it.
        int dy = target.posY - (target.bodyHeight >> 1) - originY;
        ++steps;
        // keep steering until the target is reached or the step budget runs out
        if ((Rand.abs(dx) >= 16 || Rand.abs(dy) >= 16) && steps <= duration) {
            int heading = Rand.angle(dx, dy);
            // The heading is only adjusted when the target is within 90 degrees of the current
            // angle or farther than 64 units (64 * 64 = 4096), so a close target behind the
            // projectile is not chased.
            if (Math.abs(heading - angle) < 90 || dx * dx + dy * dy > 4096) {
                if (Math.abs(heading - angle) < 15) {
                    angle = heading;
                } else if (heading - angle >= 0 && heading - angle < 180 || heading - angle < -180) {
                    angle = Rand.wrapAngle(angle + 15);
                } else {
                    angle = Rand.wrapAngle(angle - 15);
                }
            }

            // Speed rises by 3096 per call while under 8192, so it tops out below 11288; for
            // example 0, 3096, 6192, then 9288.
            if (speed < 8192) {
                speed += 3096;
            }

            // cellSize and bitmask hold the fixed-point velocity for this step, with the trig
            // value scaled down by 1024.
            cellSize = speed * Rand.cos(angle) >> 10;
            bitmask = speed * Rand.sin(angle) >> 10;
            dx += cellSize;
            // The offset is added to the target delta and then shifted by 10, so the origin moves
            // by roughly a thousandth of the distance plus the velocity.
            originX += dx >> 10;
            dy += bitmask;
            originY += dy >> 10;
            if (skillId != -1) {
                point = new Particle();
                point.x = originX;
                point.y = originY;
                effects.add(point);
            }

        } else {
            tick = duration;
        }
    }

    /**
     * Debris lives for its life ticks; each effect bullet leaves a 5-tick trail particle per tick
     * and spawns an impact effect when its steps run out.
     */
    private void updateSpawns2() {
        int i;
        Particle particle;
        for (i = 0; i < particles.size(); ++i) {
            particle = (Particle) particles.get(i);
            ++particle.age;
            if (particle.age >= particle.life) {
                // The index is stepped back after removal so the element that moved into slot i is
                // not skipped.
                particles.removeAt(i);
                --i;
            }
        }

        for (i = 0; i < effects.size(); ++i) {
            Shot bullet = (Shot) effects.get(i);
            bullet.update();
            if (bullet.step >= bullet.steps) {
                GameScreen.addSkillEffect((short) 25, 4, bullet.x, bullet.y, (byte) bullet.layer, owner);
                effects.removeAt(i);
                --i;
            } else {
                particle = new Particle(bullet.x, bullet.y);
                particle.life = 5;
                particles.add(particle);
            }
        }

        // Hits resolve only after the phase ends and the last trail particle has expired.
        if (tick >= duration && particles.size() == 0) {
            resolveHits();
        }

    }

    /**
     * Expanding fan of ground bursts: from phase 12 to 30, on even phases, alternating between two
     * arcs.
     */
    private void spawnWaveRing() {
        int i;
        for (i = 0; i < particles.size(); ++i) {
            Particle particle = (Particle) particles.get(i);
            ++particle.age;
            // Type 1 particles hold for 6 ticks, then restart as type 0 from tick 0, so they stay
            // visible longer.
            if (particle.type == 1 && particle.age >= 6) {
                particle.type = 0;
                particle.age = 0;
            }

            // A particle is removed after 12 ticks, since tick / 3 reaches 4 at tick 12.
            if (particle.age / 3 >= 4) {
                particles.remove(particle);
                --i;
            }
        }

        if (tick >= 12 && tick % 2 == 0 && tick <= 30) {
            // The ring grows every 4 phases: phase 12 gives ring 0 with 4 points at radius 30 and
            // step 25; phase 28 gives ring 4 with 8 points at radius 170 and step 12.
            int ring = (tick - 12) / 4;
            int count = ring + 4;
            int radius = 30 + ring * 35;
            int step = 100 / count;
            int j;
            int heading;
            if (tick % 4 == 0) {
                // Centres the arc on 180 degrees, starting half the arc's width above it and
                // walking down by step.
                heading = 180 + count * step / 2;

                for (j = 0; j < count; ++j) {
                    Particle particle;
                    (particle = new Particle()).x = originX + Rand.cos(Rand.wrapAngle(heading)) * radius / 1000;
                    particle.y = originY + Rand.sin(Rand.wrapAngle(heading)) * radius / 1000;
                    if (skillId == 244) {
                        particle.type = 1;
                    }

                    int tile;
                    // Only tiles 0 and 2 receive a burst, so points on other tiles are dropped and
                    // draw nothing.
                    if ((tile = Game.tileMap.tileAt(particle.x, particle.y)) == 0 || tile == 2) {
                        particles.add(particle);
                        if (j % 2 == 0) {
                            GameScreen.addSkillEffect((short) 110, 0, particle.x, particle.y, direction, owner);
                        }

                        GameScreen.addSkillEffect((short) 63, 0, particle.x, particle.y + 5, direction, owner);
                    }

                    heading -= step;
                }
            }

            if (tick % 4 == 2) {
                // The odd-half arc sits 15 units farther out and is centred on 360 degrees, which
                // mirrors the first arc.
                radius += 15;
                heading = 360 - count * step / 2;

                for (j = 0; j < count; ++j) {
                    Particle particle;
                    (particle = new Particle()).x = originX + Rand.cos(Rand.wrapAngle(heading)) * radius / 1000;
                    particle.y = originY + Rand.sin(Rand.wrapAngle(heading)) * radius / 1000;
                    if (skillId == 244) {
                        particle.type = 1;
                    }

                    int tile;
                    if ((tile = Game.tileMap.tileAt(particle.x, particle.y)) == 0 || tile == 2) {
                        particles.add(particle);
                        if (j % 2 == 0) {
                            GameScreen.addSkillEffect((short) 110, 0, particle.x, particle.y, direction, owner);
                        }

                        GameScreen.addSkillEffect((short) 63, 0, particle.x, particle.y + 5, direction, owner);
                    }

                    heading += step;
                }
            }
        }

        if (tick >= duration && particles.size() == 0) {
            resolveHits();
        }

    }

    /**
     * Rain phase: shows the overlay, drops short-lived particles around the captured target
     * position, and attacks every 6 phases between 14 and 26.
     */
    private void updatePhaseA() {
        int i;
        Particle particle;
        for (i = 0; i < effects.size(); ++i) {
            particle = (Particle) effects.get(i);
            particle.update();
            if (particle.age >= particle.life) {
                // This call's result is discarded, but it still advances the random sequence and
                // shifts every roll after it.
                Rand.nextInt(2);
                effects.remove(particle);
                GameScreen.addSkillEffect((short) 2, 0, particle.x, particle.y, direction, owner);
                if (Rand.nextInt(4) == 0) {
                    GameScreen.addSkillEffect((short) 110, 1, particle.x, particle.y, direction, owner);
                    GameScreen.addSkillEffect((short) 63, 0, particle.x, particle.y + 5, direction, owner);
                }

                --i;
            }
        }

        if (tick >= 7 && tick <= 12 && !actorsMissing(1)) {
            // The overlay fades in from 30 at phase 7 to 180 at phase 12.
            Player.overlayLevel = (tick - 6) * 30;
        }

        if (tick >= 14 && tick <= 26) {
            // Target and player positions are captured once at phase 14, so the drops stay put if
            // the target moves afterwards.
            if (tick == 14 && !actorsMissing(3)) {
                targetY = target.posY;
                targetX = target.posX;
                savedX2 = GameScreen.player.posX;
                savedY2 = GameScreen.player.posY;
            }

            if (!actorsMissing(1)) {
                Player.overlayOn = true;
            }

            if (tick > 15 && tick % 2 == 1 && tick <= 25) {
                int count = Rand.between(2, 4);

                for (int j = 0; j < count; ++j) {
                    (particle = new Particle()).vy = Rand.between(25, 35);
                    particle.x = targetX + Rand.signedBetween(0, 50);
                    // The particle starts three velocity steps above the target, so with life 3 it
                    // lands near the target's y.
                    particle.y = targetY - particle.vy * 3 + Rand.signedBetween(0, 20) + 5;
                    particle.type = Rand.nextInt(primaryPart.frameCount);
                    particle.life = 3;
                    effects.add(particle);
                }
            }

            // Within 14..26 this fires at phases 19 and 25.
            if (tick % 6 == 1) {
                applyAlignment(0, target);
                applyAimOffset(1, 6, 12, false);
            }
        }

        if (tick == 27 && !actorsMissing(1)) {
            Player.overlayLevel = 80;
            Player.overlayOn = false;
        }

        if (tick > 27 && tick <= 30 && !actorsMissing(1)) {
            // The overlay fades out from 80 at phase 27 to 20 at phase 30.
            Player.overlayLevel = 80 - (tick - 27) * 20;
        }

        if (tick >= duration) {
            if (!actorsMissing(1)) {
                Player.overlayOn = false;
            }

            resolveHits();
        }

    }

    /**
     * Same timeline as updatePhaseA, with a stronger overlay fade-in, rising trail particles and
     * the player hidden from phase 4 to 26.
     */
    private void updatePhaseB() {
        int i;
        Particle particle;
        Particle trail;
        for (i = 0; i < particles.size(); ++i) {
            trail = (Particle) particles.get(i);
            ++trail.age;
            trail.y += trail.vy;
            // Trail lifetime comes from Tuning.frameCount, not from each particle's own life.
            if (trail.age >= primaryPart.frameCount) {
                particles.removeAt(i);
                --i;
            }
        }

        for (i = 0; i < effects.size(); ++i) {
            particle = (Particle) effects.get(i);
            (trail = new Particle(particle.x, particle.y - 30)).vy = -4;
            particles.add(trail);
            particle.update();
            if (particle.age >= particle.life) {
                Rand.nextInt(2);
                effects.remove(particle);
                if (Rand.nextInt(2) == 0) {
                    byte style = (byte) (variant + 1);
                    if (skillId == 228) {
                        style = 0;
                    }

                    GameScreen.addSkillEffect((short) 141, style, particle.x, particle.y, direction, owner);
                } else {
                    GameScreen.addSkillEffect((short) 2, 0, particle.x, particle.y, direction, owner);
                }

                if (Rand.nextInt(2) == 0) {
                    GameScreen.addSkillEffect((short) 110, 1, particle.x, particle.y, direction, owner);
                    GameScreen.addSkillEffect((short) 63, 0, particle.x, particle.y + 5, direction, owner);
                }

                --i;
            }
        }

        if (tick >= 4 && tick <= 26) {
            GameScreen.player.visibleFlag = false;
        }

        if (tick >= 7 && tick <= 12 && !actorsMissing(1)) {
            // The fade-in climbs 40 per phase, reaching 240 at phase 12.
            Player.overlayLevel = (tick - 6) * 40;
        }

        if (tick >= 14 && tick <= 26) {
            if (tick == 14 && !actorsMissing(3)) {
                targetY = target.posY;
                targetX = target.posX;
                savedX2 = GameScreen.player.posX;
                savedY2 = GameScreen.player.posY;
            }

            if (!actorsMissing(1)) {
                Player.overlayOn = true;
            }

            if (tick > 15 && tick % 2 == 1 && tick <= 25) {
                int count = Rand.between(2, 4);

                for (int j = 0; j < count; ++j) {
                    (trail = new Particle()).vy = Rand.between(25, 35);
                    trail.x = targetX + Rand.signedBetween(0, 50);
                    trail.y = targetY - trail.vy * 3 + Rand.signedBetween(0, 20) + 5;
                    trail.type = Rand.nextInt(primaryPart.frameCount);
                    trail.life = 3;
                    effects.add(trail);
                }
            }

            if (tick % 6 == 1) {
                applyAlignment(0, target);
                applyAimOffset(1, 6, 12, false);
            }
        }

        if (tick == 27 && !actorsMissing(1)) {
            Player.overlayLevel = 80;
            Player.overlayOn = false;
            GameScreen.player.visibleFlag = true;
        }

        if (tick > 27 && tick <= 30 && !actorsMissing(1)) {
            Player.overlayLevel = 80 - (tick - 27) * 20;
        }

        if (tick >= duration) {
            if (!actorsMissing(1)) {
                Player.overlayOn = false;
            }

            resolveHits();
        }

    }

    /**
     * Charge-and-burst routine: embers rise until phase 10, radial bursts fire at phases 15, 20
     * and 23, and spawn points are attacked at phase 26.
     */
    private void updateSpawner() {
        int i;
        Particle particle;
        for (i = 0; i < particles.size(); ++i) {
            (particle = (Particle) particles.get(i)).update();
            if (particle.type == 0) {
                // Type 0 debris expires after 10 ticks; other types use their own life.
                if (particle.age / 2 >= 5) {
                    particles.remove(particle);
                    --i;
                }
            } else if (particle.age >= particle.life) {
                particles.remove(particle);
                --i;
            }
        }

        for (i = 0; i < effects.size(); ++i) {
            (particle = (Particle) effects.get(i)).update();
            if (particle.type == 1 && tick % 4 == 0) {
                Particle spark;
                (spark = new Particle()).x = particle.x / 1000;
                spark.y = particle.y / 1000;
                spark.type = 1;
                spark.life = Rand.between(8, 10);
                spark.age = Rand.nextInt(3);
                // The random start tick is added to life so each spark still runs its full 8 to 10
                // ticks.
                spark.life += spark.age;
                particles.add(spark);
            }

            if (particle.age >= particle.life) {
                effects.remove(particle);
                --i;
            }
        }

        if (tick <= 10) {
            if (Rand.nextInt(2) == 0) {
                (particle = new Particle()).x = originX + Rand.spread(10);
                particle.y = originY - 10 - Rand.nextInt(20);
                particle.vx = Rand.spread(3);
                particle.vy = -Rand.between(3, 7);
                particles.add(particle);
            }
        }

        if (tick == 15) {
            int count = 12;
            if (skillId != 3) {
                // With skillId 3 each burst has fewer particles, and the third burst at tick 23
                // is skipped altogether.
                count = 16;
            }

            int heading = 0;

            for (int j = 0; j < count; ++j) {
                heading %= 360;
                (particle = new Particle(originX * 1000, originY * 1000)).vx = Rand.cos(heading) * scale;
                // Vertical speed is halved, which flattens each ring into an ellipse.
                particle.vy = Rand.sin(heading) * (scale / 2);
                particle.life = 7;
                particle.type = 0;
                effects.add(particle);
                // 360 / count divides evenly here: 30 degrees for 12 points and 22 for 16; with 16
                // the last point lands at 330, not 337.5.
                heading += 360 / count;
            }
        }

        if (tick == 20) {
            applyAimOffset(1, 6, 12, true);
            int heading = 15;
            int count = 16;
            if (skillId != 3) {
                count = 20;
            }

            for (int j = 0; j < count; ++j) {
                int wrapped = heading % 360;
                (particle = new Particle(originX * 1000, originY * 1000)).vx = Rand.cos(wrapped) * scale;
                particle.vy = Rand.sin(wrapped) * (scale / 2);
                particle.life = 12;
                particle.delay = Rand.nextInt(primaryPart.frameCount);
                particle.type = 1;
                effects.add(particle);
                heading = wrapped + 360 / count;
            }
        }

        if (skillId != 3 && tick == 23) {
            applyAimOffset(1, 6, 12, true);
            int count = 24;
            int heading = 30;

            for (int j = 0; j < count; ++j) {
                heading %= 360;
                (particle = new Particle(originX * 1000, originY * 1000)).vx = Rand.cos(heading) * scale;
                particle.vy = Rand.sin(heading) * (scale / 2);
                particle.life = 16;
                particle.delay = Rand.nextInt(primaryPart.frameCount);
                particle.type = 1;
                effects.add(particle);
                heading += 15;
            }
        }

        if (tick == 26) {
            for (i = 0; i < targets.size(); ++i) {
                SpawnEntry spawn;
                if ((spawn = (SpawnEntry) targets.get(i)) != null) {
                    applyAlignment(1, Fighter.findChar(spawn.id, spawn.kind));
                }
            }
        }

        // Completion waits for every burst and debris particle to expire.
        if (tick >= duration && effects.size() == 0 && particles.size() == 0) {
            if (!actorsMissing(1)) {
                Player.overlayOn = false;
            }

            resolveHits();
        }

    }

    /**
     * Spiral of effects: the radius grows 5 per tick, and every second tick each angle in frameIds
     * advances 15 degrees, capped at 360.
     */
    private void updateRings() {
        delayTicks += 5;
        ++hitCount;
        if (hitCount % 2 == 0) {
            for (int i = 0; i < angles.length; ++i) {
                // The x offset is doubled, which stretches the spiral sideways.
                GameScreen.addSkillEffect((short) 166, 0, 2 * (Rand.cos(angles[i]) * delayTicks) / 1024 + originX, Rand.sin(angles[i]) * delayTicks / 1024 + originY, direction, owner);
                angles[i] += 15;
                if (angles[i] > 360) {
                    angles[i] = 360;
                }
            }
        }

        ++lifeTicks;
        // Hits resolve every 5 ticks for as long as this routine runs.
        if (lifeTicks % 5 == 0) {
            resolveHits();
        }

    }

    /**
     * Falling strikes: type 0 particles fall until their life runs out, then turn into type 1
     * impacts that last 10 to 12 ticks before they are removed.
     */
    private void updateFlyers() {
        int i;
        Particle particle;
        for (i = 0; i < particles.size(); ++i) {
            particle = (Particle) particles.get(i);
            particle.update();
            if (particle.age >= particle.life) {
                particles.remove(particle);
                --i;
            }
        }

        for (i = 0; i < effects.size(); ++i) {
            particle = (Particle) effects.get(i);
            Particle trail;
            // Until delay is reached the particle only counts ticks without moving, which staggers
            // the volleys.
            if (particle.age >= particle.delay) {
                if (skillId == 230) {
                    (trail = new Particle(particle.x, particle.y - 25)).vy = -4;
                    trail.age = Rand.nextInt(2);
                    trail.life = 6;
                    particles.add(trail);
                }

                particle.update();
            } else {
                ++particle.age;
            }

            if (particle.type == 0) {
                if (particle.age >= particle.life) {
                    particle.vy = 0;
                    particle.type = 1;
                    particle.life = Rand.between(10, 12);
                    particle.age = 0;
                    GameScreen.addSkillEffect((short) 17, Rand.between(20, 30), particle.x, particle.y, direction, owner);
                    if (Rand.nextInt(2) == 0) {
                        GameScreen.addSkillEffect((short) 110, 2, particle.x, particle.y, direction, owner);
                    }
                }
            } else if (particle.type == 1 && particle.age == particle.life) {
                GameScreen.addSkillEffect((short) 14, 0, particle.x, particle.y, direction, owner);
                effects.remove(particle);
                --i;
            }
        }

        if (tick <= 25) {
            if (Rand.nextInt(4) == 0) {
                (particle = new Particle()).x = originX + Rand.spread(15);
                particle.y = originY - Rand.nextInt(20);
                particle.vx = Rand.spread(3);
                particle.vy = -Rand.between(3, 7);
                particle.life = 10;
                particles.add(particle);
            }
        }

        if (skillId == 230 && tick >= 16 && tick < 20) {
            (particle = new Particle()).vy = Rand.between(30, 40);
            particle.altSpeed = Rand.between(25, 35);
            particle.delay = 10;
            particle.x = GameScreen.player.posX + Rand.spread(Layout.screenWidth / 2);
            // It starts four velocity steps plus 60 above the player, and 4 << vy equals vy * 4.
            particle.y = GameScreen.player.posY - (particle.vy << 2) - 60;
            particle.type = 0;
            particle.life = 5 + particle.delay + Rand.nextInt(3);
            effects.add(particle);
        }

        if (tick == 20) {
            for (i = 0; i < targets.size(); ++i) {
                SpawnEntry spawn;
                Fighter actor;
                if ((spawn = (SpawnEntry) targets.get(i)) != null && (actor = Fighter.findChar(spawn.id, spawn.kind)) != null) {
                    (particle = new Particle()).vy = Rand.between(30, 40);
                    particle.altSpeed = Rand.between(25, 35);
                    particle.life = 4;
                    particle.x = actor.posX;
                    // Starts life steps above the actor, so it lands on the actor when the fall
                    // ends.
                    particle.y = actor.posY - particle.vy * particle.life + Rand.nextInt(5);
                    particle.type = 0;
                    effects.add(particle);
                }
            }

            if (!actorsMissing(1)) {
                for (i = 0; i < 5; ++i) {
                    (particle = new Particle()).vy = Rand.between(30, 40);
                    particle.altSpeed = Rand.between(25, 35);
                    particle.delay = i * 3;
                    particle.x = GameScreen.player.posX + Rand.spread(Layout.screenWidth / 2);
                    particle.y = GameScreen.player.posY - (particle.vy << 2) - 60;
                    particle.type = 0;
                    particle.life = 5 + particle.delay + Rand.nextInt(3);
                    effects.add(particle);
                }
            }
        }

        if (tick == 24) {
            applyAimOffset(1, 6, 12, true);

            for (i = 0; i < targets.size(); ++i) {
                SpawnEntry spawn;
                if ((spawn = (SpawnEntry) targets.get(i)) != null) {
                    applyAlignment(1, Fighter.findChar(spawn.id, spawn.kind));
                }
            }
        }

        // Only the falling effects have to finish; leftover debris does not hold back completion.
        if (tick >= duration && effects.size() == 0) {
            resolveHits();
        }

    }

    /**
     * Fires one projectile from a point 75 units ahead of the facing direction at phase 18; on
     * arrival it attacks and spawns impact effects.
     */
    private void updateTurrets() {
        int i;
        Particle particle;
        for (i = 0; i < particles.size(); ++i) {
            particle = (Particle) particles.get(i);
            particle.update();
            // Smoke debris expires after 10 ticks.
            if (particle.age / 2 >= 5) {
                particles.remove(particle);
                --i;
            }
        }

        for (i = 0; i < effects.size(); ++i) {
            Shot bullet = (Shot) effects.get(i);
            bullet.update();
            (particle = new Particle(bullet.x, bullet.y)).vx = Rand.spread(3);
            particle.vy = -Rand.between(3, 7);
            particles.add(particle);
            // This is an exact comparison, so a bullet whose step passes totalSteps is never
            // resolved.
            if (bullet.step == bullet.steps) {
                if (!actorsMissing(2)) {
                    applyAlignment(1, target);
                }

                if (skillId == 231) {
                    if (!actorsMissing(3) && Fighter.distance(GameScreen.player.posX, GameScreen.player.posY, target.posX, target.posY) < 60) {
                        GameScreen.addSkillEffect((short) 142, 1, bullet.x - 30, bullet.y + 8, direction, owner);
                        GameScreen.addSkillEffect((short) 142, 1, bullet.x + 30, bullet.y + 8, direction, owner);
                    } else {
                        int tilt = 1;
                        // tilt is -1, 0 or 1 from the bullet's vertical sign, and it offsets the
                        // two side effects up or down.
                        if (bullet.vy < 0) {
                            tilt = -1;
                        }

                        if (bullet.vy == 0) {
                            tilt = 0;
                        }

                        GameScreen.addSkillEffect((short) 142, 0, bullet.x - 40 * dir, bullet.y + 8 - tilt * 15, direction, owner);
                        GameScreen.addSkillEffect((short) 142, 1, bullet.x - 20 * dir, bullet.y + 8 - tilt * 7, direction, owner);
                    }
                }

                GameScreen.addSkillEffect((short) 88, 0, bullet.x, bullet.y + 8, direction, owner);
                applyAimOffset(2, 6, 12, true);
                effects.remove(bullet);
                --i;
            }
        }

        if (tick <= 15) {
            if (Rand.nextInt(4) == 0) {
                (particle = new Particle()).x = originX + Rand.spread(15);
                particle.y = originY - Rand.nextInt(20);
                particle.vx = Rand.spread(3);
                particle.vy = -Rand.between(3, 7);
                particles.add(particle);
            }
        }

        if (tick == 18) {
            int offset;
            Shot template;
            if (!actorsMissing(2)) {
                targetX = target.posX;
                targetY = target.posY;
            }

            template = new Shot();
            offset = dir * 75;
            // The delta is measured from the offset muzzle point, not from the origin.
            Shot shot = applyBounds(targetX - (originX + offset), targetY - originY, template, originX + offset, originY, targetX, targetY);
            effects.add(shot);
            applyAimOffset(2, 6, 12, true);
            GameScreen.addSkillEffect((short) 110, 2, shot.x, shot.y, direction, owner);
            GameScreen.addSkillEffect((short) 110, 2, shot.x, shot.y, direction, owner);
        }

        if (tick >= duration && particles.size() == 0) {
            resolveHits();
        }

    }

    /**
     * Single homing shot fired at phase 24 toward the target's mid-height, followed by a smoke
     * trail; it detonates once it has arrived and its frame count has run out.
     */
    private void updateSwarm2() {
        int i;
        Particle particle;
        for (i = 0; i < particles.size(); ++i) {
            particle = (Particle) particles.get(i);
            particle.update();
            if (particle.age >= particle.life) {
                particles.remove(particle);
                --i;
            }
        }

        for (i = 0; i < effects.size(); ++i) {
            Shot bullet = (Shot) effects.get(i);
            bullet.update();
            // skillId 232 leaves an extra trail particle on even phases, except while the game is
            // frozen.
            if (skillId == 232 && tick % 2 == 0 && !Game.frozen) {
                (particle = new Particle()).x = bullet.x;
                particle.y = bullet.y;
                particle.life = 7;
                particle.type = 1;
                particles.add(particle);
            }

            (particle = new Particle()).x = bullet.x + Rand.spread(5);
            particle.y = bullet.y;
            particle.vx = 0;
            particle.vy = -Rand.between(1, 4);
            particle.life = Rand.between(4, 7);
            particles.add(particle);
            ++bullet.frame;
            // Once it has arrived the bullet is pinned at its end point so the remaining frames
            // play in place.
            if (bullet.step >= bullet.steps) {
                bullet.vx = 0;
                bullet.vy = 0;
                bullet.x = bullet.endX;
                bullet.y = bullet.endY;
            } else if (bullet.frame / 2 > primaryPart.frameCount - 1) {
                // In flight the frame is held at 2 * (primaryPart.frameCount - 1), so the last frame loops
                // until arrival.
                bullet.frame = primaryPart.frameCount - 1 << 1;
            }

            if (bullet.step >= bullet.steps && bullet.frame >= primaryPart.frameCount) {
                if (!actorsMissing(2)) {
                    applyAlignment(2, target);
                }

                GameScreen.addSkillEffect((short) 18, 0, bullet.x, bullet.y, direction, owner);
                GameScreen.addSkillEffect((short) 108, 4, bullet.x, bullet.y, direction, owner);
                GameScreen.addSkillEffect((short) 54, 3, targetX, targetY, direction, owner);
                if (skillId == 232) {
                    GameScreen.addSkillEffect((short) 146, 0, targetX, targetY, direction, owner);
                }

                effects.remove(bullet);
                --i;
            }
        }

        // Between phase 21 and 25 no embers spawn, which leaves a gap around the shot; before
        // phase 11 and from phase 26 the lighter ember pattern is used.
        if (tick > 10 && (tick <= 20 || tick >= 26)) {
            if (tick <= 20) {
                if (Rand.nextInt(2) == 0) {
                    (particle = new Particle()).x = originX + Rand.spread(15) - dir * 10;
                    particle.y = originY + Rand.nextInt(20);
                    particle.vx = Rand.spread(4);
                    particle.vy = -Rand.between(4, 8);
                    particle.life = Rand.between(8, 14);
                    particles.add(particle);
                }
            }
        } else {
            if (Rand.nextInt(4) == 0) {
                (particle = new Particle()).x = originX + Rand.spread(15);
                particle.y = originY + Rand.nextInt(20);
                particle.vx = Rand.spread(3);
                particle.vy = -Rand.between(3, 7);
                particle.life = Rand.between(6, 10);
                particles.add(particle);
            }
        }

        if (tick == 24) {
            Shot template;
            if (!actorsMissing(2)) {
                targetX = target.posX;
                targetY = target.posY - target.bodyHeight / 2;
            }

            template = new Shot();
            Shot shot = applyBounds(targetX - originX, targetY - originY, template, originX, originY, targetX, targetY);
            effects.add(shot);
            applyAimOffset(5, 6, 12, true);
        }

        if (tick >= duration && effects.size() == 0 && particles.size() == 0) {
            resolveHits();
        }

    }
    /** Shots and particles driven by the current animation. */
    /** Secondary particle layer (trails, smoke, sparks). */
    /** Main target fighter; effects are placed on it. */
    /**
     * Not read by any of the update methods here; skill variants are chosen by skillId instead.
     */
    /** Index of the next entry in targets to hit. */
    private int spawnIndex;

    private void updateLevelEarly()
    {
        int i = 0;
        while (i < particles.size())
        {
            Particle particle = (Particle)particles.get(i);
            particle.update();

            if (particle.age >= particle.life)
            {
                particles.remove(particle);
                // The index steps back after a removal so that the element shifted into slot i is
                // not skipped.
                --i;
            }

            ++i;
        }

        i = 0;
        Particle spark;

        while (i < effects.size())
        {
            Shot shot = (Shot)effects.get(i);
            shot.update();

            // Skill 234 adds a short-lived extra spark (life 3, frame 1) behind each shot on every
            // tick.
            if (this.skillId == 234 && !Game.frozen)
            {
                spark = new Particle();
                spark.x = shot.x;
                spark.y = shot.y;
                spark.life = 3;
                spark.frame = 1;
                particles.add(spark);
            }

            spark = new Particle();
            spark.x = shot.x;
            spark.y = shot.y;
            spark.vx = 0;
            spark.vy = -Rand.between(1, 3);
            spark.life = Rand.between(3, 6);
            particles.add(spark);

            if (shot.step >= shot.steps)
            {
                // Runs once for each shot that lands, so several shots landing on the same tick
                // stack the offset and the three impact effects.
                this.applyAimOffset(5, 6, 12, true);
                GameData.shake = Rand.between(6, 12);
                GameScreen.addSkillEffect((short) 18, 0, shot.x, shot.y, this.direction, this.owner);
                GameScreen.addSkillEffect((short) 63, 0, shot.x, shot.y, this.direction, this.owner);
                GameScreen.addSkillEffect((short) 110, 0, shot.x, shot.y, this.direction, this.owner);
                this.effects.remove(shot);
                --i;
            }

            ++i;
        }

        if (this.tick <= 5 && Rand.nextInt(3) == 0)
        {
            spark = new Particle();
            spark.x = this.originX + Rand.spread(15);
            spark.y = this.originY + Rand.nextInt(20);
            spark.vx = Rand.spread(3);
            spark.vy = -Rand.between(3, 7);
            spark.life = Rand.between(6, 10);
            particles.add(spark);
        }

        // The caster is hidden on tick 8, lifted on tick 10 and restored on tick 26; the checks
        // are skipped if the caster is gone.
        if (this.tick == 8 && !actorsMissing(1))
        {
            this.caster.visibleFlag = false;
        }

        if (this.tick == 10 && !actorsMissing(1))
        {
            this.caster.airborne = true;
        }

        // The && binds tighter than ||, so ticks 15 and 20 always fire a volley, while ticks 12
        // and 17 fire only for skill 234 when the game is not frozen.
        if (this.tick == 15 || this.tick == 20 || (this.tick == 12 || this.tick == 17) && this.skillId == 234 && !Game.frozen)
        {
            // i is reused to hold the shot start X; it is behind the caster by 40 px along
            // direction, plus up to 30 px of jitter.
            i = this.originX - this.dir * 40 + Rand.spread(30);
            int startY = this.originY - 160 + Rand.spread(20);

            for (int index = 0; index < this.targets.size(); ++index)
            {
                SpawnEntry entry;
                Fighter fighter;

                if ((entry = (SpawnEntry)this.targets.get(index)) != null && (fighter = Fighter.findChar(entry.serverId, entry.subId)) != null)
                {
                    Shot shot = new Shot();
                    int jitterX = Rand.spread(15);
                    int jitterY = Rand.spread(10);
                    // The first two arguments are deltas from the start to the jittered aim point;
                    // the jitter is added once so that the delta and the end point agree.
                    Shot aimed = applyBounds(fighter.posX + jitterX - i, fighter.posY + jitterY - startY, shot, i, startY, fighter.posX + jitterX, fighter.posY + jitterY);
                    this.effects.add(aimed);
                }
            }
        }

        // Resets altitude along with the flags so that the caster lands back at ground level.
        if (this.tick == 26 && !actorsMissing(1))
        {
            this.caster.jumpHeight = 0;
            this.caster.airborne = false;
            this.caster.visibleFlag = true;
        }

        // Hits are resolved only after the timer runs out and every shot and particle has expired,
        // so the visuals finish before damage is applied.
        if (this.tick >= this.duration && this.effects.size() == 0 && this.particles.size() == 0)
        {
            this.resolveHits();
        }
    }

    private void updateLevelMid()
    {
        int i = 0;
        while (i < this.particles.size())
        {
            Particle particle = (Particle)this.particles.get(i);
            particle.update();

            if (particle.age >= particle.life)
            {
                this.particles.remove(particle);
                --i;
            }

            ++i;
        }

        i = 0;
        Particle spark;

        while (i < this.effects.size())
        {
            Shot shot = (Shot)this.effects.get(i);
            shot.update();
            spark = new Particle();
            spark.x = shot.x;
            spark.y = shot.y;
            spark.vx = 0;
            spark.vy = -Rand.between(1, 3);
            spark.life = Rand.between(3, 6);
            this.particles.add(spark);

            if (shot.step >= shot.steps)
            {
                this.applyAimOffset(5, 5, 10, false);
                GameScreen.addSkillEffect((short) 18, 0, shot.x, shot.y, this.direction, this.owner);
                this.effects.remove(shot);
                --i;
            }

            ++i;
        }

        if (this.tick <= 7 && Rand.nextInt(4) == 0)
        {
            spark = new Particle();
            spark.x = this.originX + Rand.spread(15);
            spark.y = this.originY + Rand.nextInt(20);
            spark.vx = Rand.spread(3);
            spark.vy = -Rand.between(3, 7);
            spark.life = Rand.between(6, 10);
            this.particles.add(spark);
        }

        if (this.tick == 9 && !actorsMissing(1))
        {
            this.caster.visibleFlag = false;
        }

        if (this.tick == 11 && !actorsMissing(1))
        {
            this.caster.airborne = true;
        }

        if (this.tick == 15)
        {
            // i is reused to hold the shot start Y, 160 px above the origin.
            i = this.originY - 160 + Rand.spread(20);

            for (int index = 0; index < this.targets.size(); ++index)
            {
                SpawnEntry entry;
                Fighter fighter;

                if ((entry = (SpawnEntry)this.targets.get(index)) != null && (fighter = Fighter.findChar(entry.serverId, entry.subId)) != null)
                {
                    Shot shot = new Shot();
                    int jitterX = Rand.spread(15);
                    int jitterY = Rand.spread(10);
                    // Shots start straight above each fighter, so the X delta reduces to the
                    // jitter alone.
                    Shot aimed = applyBounds(fighter.posX + jitterX - fighter.posX, fighter.posY + jitterY - i, shot, fighter.posX, i, fighter.posX + jitterX, fighter.posY + jitterY);
                    this.effects.add(aimed);
                }
            }
        }

        if (this.tick == 18 && !actorsMissing(1))
        {
            this.caster.jumpHeight = 0;
            this.caster.airborne = false;
            this.caster.visibleFlag = true;
        }

        if (this.tick >= this.duration && this.effects.size() == 0 && this.particles.size() == 0)
        {
            this.resolveHits();
        }
    }

    private void updateLevelHoming()
    {
        int i = 0;
        while (i < this.particles.size())
        {
            Particle particle = (Particle)this.particles.get(i);
            Particle current = particle;
            ++particle.age;

            // Debris here is timed by the large sprite sheet, not by life; each frame lasts two
            // ticks, so with frameCount 8 a trail lives 16 ticks.
            if (current.age / 2 >= secondaryPart.frameCount)
            {
                this.particles.remove(current);
                --i;
            }

            ++i;
        }

        i = 0;
        Particle trail;

        while (i < this.effects.size())
        {
            Shot shot = (Shot)this.effects.get(i);
            shot.update();

            // A trail is dropped only on even ticks, which halves the trail density.
            if (this.tick % 2 == 0)
            {
                trail = new Particle();
                trail.x = shot.x;
                trail.y = shot.y;
                this.particles.add(trail);
            }

            // Equality test, unlike the >= used by the other levels; a shot that steps past steps
            // would never be removed.
            if (shot.step == shot.steps)
            {
                GameScreen.addSkillEffect((short) 18, 0, shot.x, shot.y, this.direction, this.owner);
                this.effects.remove(shot);
                --i;
            }

            ++i;
        }

        if (this.tick == 8)
        {
            for (i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;
                Fighter fighter;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findChar(entry.serverId, entry.subId)) != null)
                {
                    Shot shot = new Shot();
                    // Aimed at half the fighter's height above its feet.
                    Shot aimed = applyBounds(fighter.posX - this.originX, fighter.posY - fighter.bodyHeight / 2 - this.originY, shot, this.originX, this.originY, fighter.posX, fighter.posY - fighter.bodyHeight / 2);
                    this.effects.add(aimed);
                }
            }
        }

        if (this.tick >= this.duration && this.effects.size() == 0 && this.particles.size() == 0)
        {
            this.resolveHits();
        }
    }

    private void updateIdleAlert()
    {
        if (this.tick == 3 && !actorsMissing(1))
        {
            // The effect is placed 20 px in front of the caster, mirrored when facing is 0.
            int offset = 20;

            if (this.direction == 0)
            {
                offset = -20;
            }

            GameScreen.addSkillEffect((short) 72, 2, this.originX + offset, this.caster.posY - this.caster.bodyHeight / 2, this.direction, this.owner);
        }

        if (this.tick >= this.duration)
        {
            if (!actorsMissing(1))
            {
                this.caster.alerted = true;
            }

            GameScreen.addSkillEffect((short) 1, 0, this.targetX + Rand.spread(15), this.targetY + Rand.spread(15), this.direction, this.owner);
            this.resolveHits();
        }
    }

    private void updateHealBurst()
    {
        if (this.tick == 16)
        {
            for (int i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;
                Fighter fighter;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findChar(entry.serverId, entry.subId)) != null)
                {
                    GameScreen.addSkillEffect((short) 63, 0, fighter.posX, fighter.posY, this.direction, this.owner);
                    GameScreen.addSkillEffect((short) 59, 0, fighter.posX, fighter.posY, this.direction, this.owner);
                    applyAlignment(1, fighter);
                }
            }

            GameData.shake = 10;

            if (!actorsMissing(1))
            {
                // Nudges the caster down 4 px once, at the moment of impact.
                this.caster.posY += 4;
            }
        }

        if (this.tick >= this.duration)
        {
            this.resolveHits();
        }
    }

    private void updateGlowEffects()
    {
        if (this.tick >= this.duration)
        {
            // Hits are resolved before the per-target effects and applyAlignment calls run in the same
            // tick.
            this.resolveHits();

            for (int i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;
                Fighter fighter;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findChar(entry.serverId, entry.subId)) != null)
                {
                    GameScreen.addSkillEffect((short) 4, 0, fighter.posX + Rand.spread(15), fighter.posY - Rand.between(0, fighter.bodyHeight / 4 * 3) - 10, this.direction, this.owner);
                    applyAlignment(1, fighter);
                }
            }
        }
    }

    private void updateRaidLevel()
    {
        int i = 0;
        while (i < this.particles.size())
        {
            Particle particle = (Particle)this.particles.get(i);
            particle.update();

            if (particle.age >= particle.life)
            {
                this.particles.removeAt(i);
                --i;
            }

            ++i;
        }

        i = 0;

        while (i < this.effects.size())
        {
            Shot shot = (Shot)this.effects.get(i);
            shot.update();

            if (shot.step % 2 == 0)
            {
                Particle trail = new Particle(shot.x, shot.y);
                trail.life = 4;
                this.particles.add(trail);
            }

            if (shot.step >= shot.steps)
            {
                this.effects.removeAt(i);
                --i;
            }

            ++i;
        }

        Fighter fighter;

        if (this.tick == 9 && !actorsMissing(2))
        {
            if (this.skillId == 235 && !Game.frozen)
            {
                int dx = this.target.posX - this.dir * 48 - this.caster.posX;
                int dy = this.target.posY - this.caster.posY;
                // Shot coordinates are scaled by 10 here, end points included.
                Shot shot = new Shot(this.caster.posX * 10, this.caster.posY * 10);
                applyBounds(dx * 10, dy * 10, shot, this.caster.posX * 10, this.caster.posY * 10, (this.target.posX - this.dir * 48) * 10, this.target.posY * 10);
                this.effects.add(shot);
            }

            // Move the caster right in front of the target
            this.caster.posX = this.target.posX - this.dir * 48;
            this.caster.posY = this.target.posY;
        }

        if (this.tick == 12 && !actorsMissing(1))
        {
            this.caster.locked = false;
        }

        if (this.tick == 15)
        {
            if (!actorsMissing(2))
            {
                this.applyAimOffset(10, 5, 10, true);

                // With several targets each one gets its own burst and hit; a single target gets a
                // larger cluster around target instead, and its hit comes only from the
                // applyAlignment(2, target) call after this block.
                if (this.targets.size() > 1)
                {
                    for (i = 0; i < this.targets.size(); ++i)
                    {
                        SpawnEntry entry;

                        if ((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findChar(entry.serverId, entry.subId)) != null)
                        {
                            GameScreen.addSkillEffect((short) 63, 0, fighter.posX + 10, fighter.posY, this.direction, fighter);
                            GameScreen.addSkillEffect((short) 98, 0, fighter.posX, fighter.posY + 5, this.direction, fighter);
                            GameScreen.addSkillEffect((short) 110, 0, fighter.posX, fighter.posY + 5, this.direction, fighter);
                            GameScreen.addSkillEffect((short) 108, 5, fighter.posX, fighter.posY - fighter.bodyHeight / 2, this.direction, fighter);
                            applyAlignment(1, fighter);
                        }
                    }
                }
                else
                {
                    GameScreen.addSkillEffect((short) 63, 0, this.target.posX, this.target.posY, this.direction, this.owner);
                    GameScreen.addSkillEffect((short) 63, 0, this.target.posX - 10, this.target.posY, this.direction, this.owner);
                    GameScreen.addSkillEffect((short) 63, 0, this.target.posX + 10, this.target.posY, this.direction, this.owner);
                    GameScreen.addSkillEffect((short) 98, 0, this.target.posX, this.target.posY + 5, this.direction, this.owner);
                    GameScreen.addSkillEffect((short) 59, 0, this.target.posX, this.target.posY + 5, this.direction, this.owner);
                    GameScreen.addSkillEffect((short) 110, 0, this.target.posX, this.target.posY + 5, this.direction, this.owner);
                    GameScreen.addSkillEffect((short) 108, 5, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
                }

                if (this.skillId == 235 && !Game.frozen)
                {
                    GameScreen.addSkillEffect((short) 54, 10, this.target.posX, this.target.posY, this.direction, this.owner);
                }
            }

            // Runs on tick 15 even when actorsMissing(2) is true, so the main target is always passed
            // to applyAlignment once here.
            applyAlignment(2, this.target);
        }

        if (this.tick >= this.duration)
        {
            if (!actorsMissing(1))
            {
                this.caster.locked = false;
            }

            this.resolveHits();
        }
    }

    private void updateHomingSwarm()
    {
        // Emission stops three ticks before duration, which gives the last particles time to
        // expire so the resolve check can pass.
        if (this.tick % 2 == 0 && this.tick <= this.duration - 3)
        {
            Particle particle = new Particle(this.originX + Rand.spread(10), this.originY + 10 + Rand.spread(10));
            particle.vx = Rand.spread(3);
            particle.vy = -Rand.between(3, 5);
            particle.life = Rand.between(10, 14);
            this.effects.add(particle);
        }

        // This check runs before this tick's particles age, so resolving can lag one tick behind
        // the last removal.
        if (this.tick >= this.duration && this.effects.size() == 0)
        {
            this.resolveHits();
        }

        for (int i = 0; i < this.effects.size(); ++i)
        {
            Particle particle;
            (particle = (Particle)this.effects.get(i)).update();

            if (particle.age >= particle.life)
            {
                this.effects.remove(particle);
                --i;
            }
        }

        if (this.tick == 13 && !actorsMissing(1))
        {
            int variant = 1;

            if (this.skillId == 236 && !Game.frozen)
            {
                variant = 11;
            }

            GameScreen.addSkillEffect((short) 54, variant, this.caster.posX, this.caster.posY - this.caster.bodyHeight / 2, this.direction, this.owner);
        }

        if (this.tick == 15)
        {
            for (int i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null)
                {
                    Fighter fighter = Fighter.findChar(entry.serverId, entry.subId);

                    if (fighter != null)
                    {
                        // The effect is placed at target, not at fighter, so with N targets N
                        // copies stack on the main target.
                        GameScreen.addSkillEffect((short) 63, 0, this.target.posX, this.target.posY, this.direction, this.owner);
                        GameScreen.addSkillEffect((short) 99, 0, fighter.posX, fighter.posY, this.direction, this.owner);
                        GameScreen.addSkillEffect((short) 59, 0, fighter.posX, fighter.posY, this.direction, this.owner);
                        applyAlignment(1, fighter);
                    }
                }
            }
        }
    }

    private void updateWarnFlash()
    {
        if (this.tick == 5 && !actorsMissing(2))
        {
            GameScreen.addSkillEffect((short) 57, 0, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
            applyAlignment(1, this.target);
        }

        if (this.tick == 8)
        {
            this.shiftX = 0;
        }

        if (this.tick >= this.duration)
        {
            this.resolveHits();
        }
    }

    private void updateBurstShots()
    {
        // Fires on every third tick after tick 10 (12, 15, 18 and so on), one listed target per
        // firing; once all have fired, random misses land around target half of the time.
        if (this.tick > 10 && this.tick % 3 == 0)
        {
            int i = 0;

            // i selects the effect variant: 1 for skill 240, 0 otherwise.
            if (this.skillId == 240)
            {
                i = 1;
            }

            if (this.spawnIndex < this.targets.size())
            {
                SpawnEntry entry = (SpawnEntry)this.targets.get(this.spawnIndex);
                ++this.spawnIndex;

                if (entry != null)
                {
                    Fighter fighter = Fighter.findChar(entry.serverId, entry.subId);

                    if (fighter != null)
                    {
                        GameScreen.addSkillEffect((short) 113, i, fighter.posX, fighter.posY, this.direction, this.owner);
                        applyAlignment(2, fighter);
                    }
                }
            }
            else if (Rand.nextInt(2) == 0)
            {
                GameScreen.addSkillEffect((short) 113, i, this.target.posX + Rand.spread(160), this.target.posY + Rand.spread(80), this.direction, this.owner);
            }

            this.applyAimOffset(3, 5, 10, false);
        }

        if (this.tick >= this.duration)
        {
            this.resolveHits();
        }
    }

    private void updateSparkles()
    {
        // Hits land on every fourth tick until duration; no hits are made on the resolving tick
        // itself.
        if (this.tick >= this.duration)
        {
            this.resolveHits();
        }
        else if (this.tick % 4 == 0)
        {
            for (int i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null)
                {
                    Fighter fighter = Fighter.findChar(entry.serverId, entry.subId);

                    if (fighter != null)
                    {
                        applyAlignment(1, fighter);

                        // This check is on the main target, not on the fighter being hit, so every
                        // target's effect depends on it.
                        if (!actorsMissing(2))
                        {
                            GameScreen.addSkillEffect((short) 1, 0, fighter.posX + Rand.spread(10), fighter.posY - fighter.bodyHeight / 2 + Rand.spread(10), this.direction, this.owner);
                        }
                    }
                }
            }
        }
    }

    private void updateLaserSweep()
    {
        int i = 0;
        Shot shot;

        while (i < this.effects.size())
        {
            shot = (Shot)this.effects.get(i);
            shot.update();

            // Equality means the effect and the hit on shot.target fire on exactly one tick; if a
            // shot could skip past steps, it would never hit.
            if (shot.step == shot.steps)
            {
                GameScreen.addSkillEffect((short) 1, 0, shot.x + Rand.spread(10), shot.y + Rand.spread(10), this.direction, this.owner);
                applyAlignment(1, shot.target);
            }

            // A shot stays six ticks past arrival, so with steps 10 it lingers until step 16
            // before removal.
            if (shot.step >= shot.steps + 6)
            {
                this.effects.remove(shot);
                --i;
            }

            ++i;
        }

        if (this.tick == 2)
        {
            for (i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;
                Fighter fighter;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findChar(entry.serverId, entry.subId)) != null)
                {
                    shot = new Shot();
                    shot.x = this.originX;
                    shot.y = this.originY;
                    // fitToBounds gets deltas toward the middle of the fighter's height, so the
                    // shot lands at chest level rather than at the feet.
                    Shot aimed = fitToBounds(fighter.posX - shot.x, fighter.posY - fighter.bodyHeight / 2 - shot.y, shot);
                    aimed.target = fighter;
                    aimed.frame = 0;

                    // Frame 2 is used when the target lies to the right of the origin, frame 0
                    // otherwise.
                    if (this.originX < fighter.posX)
                    {
                        aimed.frame = 2;
                    }

                    this.effects.add(aimed);
                }
            }
        }

        if (this.tick >= this.duration && this.effects.size() == 0)
        {
            this.resolveHits();
        }
    }

    private void updateHealthRegen()
    {
        // The caster moves on ticks 4 to 10 and is held still otherwise.
        if (!actorsMissing(1))
        {
            if (this.tick >= 4 && this.tick <= 10)
            {
                this.caster.velX = this.speed * this.dir;
            }
            else
            {
                this.caster.velX = 0;
            }
        }

        if (this.tick >= this.duration)
        {
            if (!actorsMissing(2))
            {
                GameScreen.addSkillEffect((short) 10, 0, this.target.posX, this.target.posY - this.target.jumpHeight - this.target.bodyHeight / 2, this.direction, this.owner);
            }

            this.resolveHits();
        }
    }

    private void updateSmoke()
    {
        int i = 0;
        Particle particle;

        while (i < this.effects.size())
        {
            particle = (Particle)this.effects.get(i);
            particle.update();

            // Fade in, hold, then fade out over the particle's life
            if (particle.age < 4)
            {
                particle.frame = particle.age / 2;
            }
            else if (particle.age >= 4 && particle.age <= particle.life - 2)
            {
                particle.frame = 2;
            }
            else
            {
                particle.frame = particle.life - particle.age;
            }

            if (particle.age >= particle.life)
            {
                this.effects.removeAt(i);
                --i;
            }

            ++i;
        }

        if (this.tick == 2)
        {
            for (i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;
                Fighter fighter;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findChar(entry.serverId, entry.subId)) != null)
                {
                    particle = new Particle();
                    particle.x = fighter.posX;
                    particle.y = fighter.posY + 4;
                    particle.life = 30 + Rand.nextInt(12);
                    GameScreen.addSkillEffect((short) 10, 0, fighter.posX, fighter.posY - fighter.jumpHeight - fighter.bodyHeight / 2, this.direction, this.owner);
                    this.effects.add(particle);
                }
            }

            // Four ambient puffs within 160 by 80 px of the main target, whatever the target
            // count.
            if (this.target != null)
            {
                for (i = 0; i < 4; ++i)
                {
                    Particle mist = new Particle();
                    mist.x = this.target.posX + Rand.spread(160);
                    mist.y = this.target.posY + 4 + Rand.spread(80);
                    mist.life = 30 + Rand.nextInt(12);
                    this.effects.add(mist);
                }
            }
        }

        if (this.tick >= this.duration && this.effects.size() == 0)
        {
            this.resolveHits();
        }
    }

    private void updateRingLaser()
    {
        if (this.tick == 10 && !actorsMissing(2))
        {
            this.shiftX = this.dir * this.speed;
        }

        if (this.tick == 15)
        {
            // Four stacked beams step 10 px down and 10 px forward each, all ending at shiftX
            // times 20 from the origin; shiftX is set on tick 10, or stays at its prior value if
            // the target was gone.
            GameScreen.addSkillEffect((short) 62, 0, this.originX, this.originY - 30, this.originX + this.shiftX * 20, this.originY - 30, this.direction, this.owner);
            GameScreen.addSkillEffect((short) 62, 0, this.originX + 10 * this.dir, this.originY - 20, this.originX + this.shiftX * 20, this.originY - 20, this.direction, this.owner);
            GameScreen.addSkillEffect((short) 62, 0, this.originX + 20 * this.dir, this.originY - 10, this.originX + this.shiftX * 20, this.originY - 10, this.direction, this.owner);
            GameScreen.addSkillEffect((short) 62, 0, this.originX + 30 * this.dir, this.originY, this.originX + this.shiftX * 20, this.originY, this.direction, this.owner);
        }

        // phase is left unchanged from tick 35 onward.
        if (this.tick < 10)
        {
            this.phase = -1;
        }
        else if (this.tick < 14)
        {
            this.phase = 0;
        }
        else if (this.tick < 30)
        {
            this.phase = 1;
        }
        else if (this.tick < 35)
        {
            this.phase = 2;
        }

        if (this.tick >= this.duration)
        {
            this.resolveHits();

            for (int i = 0; i < this.targets.size(); ++i)
            {
                SpawnEntry entry;

                if ((entry = (SpawnEntry)this.targets.get(i)) != null)
                {
                    Fighter fighter = Fighter.findChar(entry.serverId, entry.subId);

                    if (fighter != null)
                    {
                        applyAlignment(2, fighter);
                    }
                }
            }
        }
    }

    private void updateWindBurst()
    {
        // Forced every tick, so the caster is airborne exactly on ticks 2 to 25.
        if (this.tick > 1 && this.tick < 26)
        {
            this.caster.airborne = true;
        }
        else
        {
            this.caster.airborne = false;
        }

        int i = 0;
        Particle particle;

        while (i < this.particles.size())
        {
            particle = (Particle)this.particles.get(i);
            particle.update();

            if (this.tick == 1)
            {
                particle.frame = Rand.nextInt(2);
            }

            if (particle.age >= particle.life)
            {
                this.particles.remove(particle);
                --i;
            }

            ++i;
        }

        i = 0;

        while (i < this.effects.size())
        {
            particle = (Particle)this.effects.get(i);
            particle.update();

            // Only skill 241 leaves trails; phase 1 gives two rising trails per tick, other phases
            // one short flicker.
            if (this.skillId == 241)
            {
                Particle trail = new Particle(particle.x, particle.y);

                if (this.tick == 1)
                {
                    trail.x = particle.x + particle.vx + Rand.spread(5);
                    trail.y = particle.y + particle.vy + 5 + Rand.spread(15);
                    trail.life = 10;
                    trail.vx = Rand.spread(2);
                    trail.vy = -Rand.signedBetween(2, 5);
                    Particle extra;
                    (extra = new Particle(particle.x + particle.vx + Rand.spread(5), particle.y + particle.vy + 5 + Rand.spread(15))).life = 10;
                    extra.vx = Rand.spread(2);
                    extra.vy = -Rand.signedBetween(2, 5);
                    this.particles.add(extra);
                }
                else
                {
                    trail.life = 3;
                    trail.frame = Rand.nextInt(3);
                }

                this.particles.add(trail);
            }

            // Upward acceleration doubles after age 10.
            if (particle.age > 10)
            {
                particle.vy -= 2;
            }
            else
            {
                --particle.vy;
            }

            // Each main particle hits once, at age 10; every particle alive at that age causes a
            // hit.
            if (particle.age == 10 && !actorsMissing(2))
            {
                if (this.tick == 1)
                {
                    GameScreen.addSkillEffect((short) 118, 0, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
                    GameScreen.addSkillEffect((short) 54, 0, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
                }
                else
                {
                    GameScreen.addSkillEffect((short) 1, 0, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
                }

                applyAlignment(2, this.target);
            }

            if (particle.age >= particle.life)
            {
                this.effects.remove(particle);
                --i;
            }

            ++i;
        }

        if (this.tick == 4)
        {
            particle = new Particle();
            int aimX = this.targetX;
            int aimY = this.targetY;

            // Falls back to the stored targetX and targetY when the target is gone.
            if (!actorsMissing(2))
            {
                aimX = this.target.posX;
                aimY = this.target.posY - this.target.bodyHeight / 2;
            }

            // Starts 240 px behind the aim point, moving 24 px per tick, so it reaches the aim
            // point X at age 10, matching the hit.
            particle.x = aimX - this.dir * 240;
            particle.vx = 24 * this.dir;
            particle.y = aimY - 55;
            particle.vy = 9;
            particle.facing = this.direction;
            particle.life = 20;
            this.effects.add(particle);
        }

        if (this.tick >= this.duration && this.effects.size() == 0)
        {
            this.resolveHits();
        }
    }

    private void updateSpawnGrid()
    {
        int i = 0;

        while (i < this.effects.size())
        {
            Particle particle = (Particle)this.effects.get(i);
            particle.update();

            if (particle.age >= particle.life)
            {
                this.effects.removeAt(i);
                --i;
            }

            ++i;
        }

        SpawnEntry entry;
        Fighter fighter;

        if (this.tick > 10 && this.tick < this.duration && this.tick % 2 == 0)
        {
            if (this.spawnIndex < this.targets.size())
            {
                for (i = 0; i < this.targets.size(); ++i)
                {
                    // This reads targets at spawnIndex, not at i, and spawnIndex rises on every
                    // pass of the loop. With three targets and spawnIndex 0, one tick handles
                    // entries 0, 1 and 2 and leaves spawnIndex at 3, so later even ticks take the
                    // else branch.
                    if ((entry = (SpawnEntry)this.targets.get(this.spawnIndex)) != null)
                    {
                        fighter = Fighter.findChar(entry.serverId, entry.subId);

                        if (fighter != null)
                        {
                            Particle particle = new Particle();
                            // Particles in this method hold positions and velocities scaled by 10,
                            // so fighter coordinates are multiplied here; a fighter at x 25 starts
                            // at 250.
                            particle.x = fighter.posX * 10;
                            particle.y = (fighter.posY + 4) * 10;
                            particle.vx = Rand.spread(30);
                            particle.vy = Rand.spread(30);
                            particle.life = 15 + Rand.nextInt(6);
                            GameScreen.addSkillEffect((short) 10, 0, fighter.posX, fighter.posY - fighter.jumpHeight - fighter.bodyHeight / 2, this.direction, this.owner);
                            applyAlignment(2, fighter);
                            this.effects.add(particle);
                        }
                    }

                    // Advanced even when the entry is null or its fighter is not found, so a
                    // missing fighter is skipped and never retried.
                    ++this.spawnIndex;
                }
            }
            else
            {
                Particle particle = new Particle();
                // The same scaling by 10 applies to ambient particles once every target has been
                // handled.
                particle.x = (this.target.posX + Rand.spread(100)) * 10;
                particle.y = (this.target.posY + Rand.spread(80)) * 10;
                particle.vx = Rand.spread(30);
                particle.vy = Rand.spread(30);
                particle.life = 10 + Rand.nextInt(6);
                this.effects.add(particle);
            }
        }

        if (this.tick >= this.duration && this.effects.size() == 0)
        {
            this.resolveHits();
        }
    }
    private int[][] kickTable;
    private int shotTimer;
    private int startTime;
    private int bossPhase;
    private Layer[] layers;
    private int counter;

    private void spawnRings() {

        // resolveHits is called before this frame's updates run, so the updates below still happen
        // on the last frame.
        if (tick >= duration) {
            resolveHits();
        }

        for (int i = 0; i < effects.size(); i++) {
            Particle current;

            current = (Particle) effects.get(i);
            current.age++;
            // Ring particles always last exactly 3 frames, whatever their life field says.
            if (current.age >= 3) {
                effects.remove(current);
                i--;
            }
        }

        for (int i = 0; i < particles.size(); i++) {
            Particle current;

            current = (Particle) particles.get(i);
            current.age++;
            if (current.age >= current.life) {
                particles.remove(current);
                i--;
            }
        }
        // Rings of particles around the position; trig values are scaled by 1000
        if (tick == 0 || tick == 9) {
            int angle;
            Particle current;

            angle = 0;
            for (int i = 0; i < 8; i++) {
                current = new Particle(
                        posX + (Rand.cos(angle) * 30) / 1000,
                        posY + (Rand.sin(angle) * 25) / 1000);
                effects.add(current);
                angle += 45;
            }
        }
        if (tick == 3 || tick == 12) {
            int angle;
            Particle current;

            angle = 0;
            for (int i = 0; i < 12; i++) {
                current = new Particle(
                        posX + (Rand.cos(angle) * 40) / 1000,
                        posY + (Rand.sin(angle) * 30) / 1000);
                effects.add(current);
                angle += 30;
            }
        }
        if (tick == 15) {
            int angle;
            Particle current;
            angle = 0;
            // Sixteen steps of 22 degrees cover 352 degrees, leaving a small gap before 360.
            for (int i = 0; i < 16; i++) {
                current = new Particle(
                        posX + (Rand.cos(angle) * 55) / 1000,
                        posY + (Rand.sin(angle) * 35) / 1000);
                effects.add(current);
                angle += 22;
            }
            current = new Particle(posX, posY);
            current.kind = 0;
            current.life = 4;
            particles.add(current);
        }
        if (tick == 18) {
            Particle current;
            current = new Particle(posX, posY);
            current.kind = 1;
            current.life = 4;
            particles.add(current);
        }
        if (tick == 22) {
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry spawn;

                if ((spawn = (SpawnEntry) targets.get(i)) != null) {
                    applyAlignment(2, Fighter.findChar(spawn.id, spawn.kind));
                }
            }
            GameScreen.addSkillEffect((short) 121, 0, posX, posY, direction, owner);
        }
    }

    private void updateCharge() {
        // From frame 4 the actor moves 8 per frame along dir.
        if (tick == 4) {
            velocityX = dir << 3;
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry spawn;
                Fighter fighter;

                if ((spawn = (SpawnEntry) targets.get(i)) != null) {
                    if ((fighter = Fighter.findChar(spawn.id, spawn.kind)) != null) {
                        applyAlignment(2, fighter);
                        GameScreen.addSkillEffect((short) 42, 0, fighter.posX,
                                fighter.posY, direction, fighter);
                    }
                }
            }
        }
        if (tick >= duration) {
            resolveHits();
        }
    }

    private void fireVolley() {
        for (int i = 0; i < effects.size(); i++) {
            Shot current;

            current = (Shot) effects.get(i);
            current.update();
            // Kind alternates between 2 and 3 on even and odd ages, making the shot flicker.
            current.kind = 2 + (current.age % 2);
            if (current.age >= current.duration) {
                GameScreen.addSkillEffect((short) 122, 0, current.x, current.y, direction, owner);
                effects.removeAt(i);
                i--;
            }
        }
        if (tick == 8) {
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry spawn;
                Fighter fighter;

                if ((spawn = (SpawnEntry) targets.get(i)) != null
                        && (fighter = Fighter.findChar(spawn.id, spawn.kind)) != null) {
                    Shot current;

                    current = new Shot();
                    current.x = posX;
                    current.y = posY;
                    current = fitToBounds(fighter.posX - current.x,
                            fighter.posY - fighter.bodyHeight / 2 - current.y, current);
                    current.target = fighter;
                    current.kind = 1;
                    // Shots live at least 3 frames, so the alternating kind below has time to show
                    // both values.
                    if (current.duration < 3) {
                        current.duration = 3;
                    }
                    effects.add(current);
                }
                // spawnIndex counts every list entry, including null or missing ones, so the
                // filler loop below only adds shots up to a total of five.
                spawnIndex++;
            }
            // Missing targets are made up with shots into empty space
            for (int i = spawnIndex; i < 5; i++) {
                Shot current;

                current = new Shot();
                current.x = posX;
                current.y = posY;
                // Filler shots fly about 110 units forward, with 50 and 40 units of random spread
                // in x and y.
                current = fitToBounds(110 * dir + Rand.spread(50), Rand.spread(40), current);
                current.target = null;
                current.kind = 1;
                if (current.duration < 3) {
                    current.duration = 3;
                }
                effects.add(current);
            }
        }
        if (tick >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private boolean movedToTarget;

    private void updateCamera() {
        // The actor is hidden on frames 4 to 8 and again from frame 13 on; it reappears only for
        // frames 9 to 12, around the return at frame 11.
        if (tick >= 4 && (tick < 9 || tick >= 13)) {
            caster.visibleFlag = false;
        } else {
            caster.visibleFlag = true;
        }
        // The start position is stored before the actor jumps beside the target, so frame 11 can
        // put it back.
        if (tick == 2 && !actorsMissing(3)) {
            savedX = caster.posX;
            savedY = caster.posY;
            movedToTarget = true;
            caster.posX = target.posX - (dir * 30);
            caster.posY = target.posY;
            posX = caster.posX;
            posY = caster.posY;
        }
        if (tick == 11 && movedToTarget) {
            movedToTarget = false;
            caster.posX = savedX;
            caster.posY = savedY;
            posX = caster.posX;
            posY = caster.posY;
        }
        // This uses target without a actorsMissing check, unlike frames 2 and 11.
        if (tick == 7) {
            GameScreen.addSkillEffect((short) 123, 1, target.posX + Rand.spread(15), target.posY
                    - target.bodyHeight / 2 - 10
                    + Rand.spread(15), direction, owner);
            applyAlignment(2, target);
        }
        if (tick >= duration) {
            resolveHits();
        }
    }

    private void spawnWave() {
        for (int i = 0; i < effects.size(); i++) {
            Shot current;

            current = (Shot) effects.get(i);
            current.update();
            // The hit lands once, at the exact frame of arrival; the shot then stays 3 more frames
            // before removal.
            if ((current.age == current.duration) && (current.target != null)) {
                GameScreen.addSkillEffect((short) 123, 3, current.x, current.y, direction,
                        owner);
                applyAlignment(2, current.target);
            }
            if (current.age >= current.duration + 3) {
                effects.removeAt(i);
                i--;
            }
        }
        if ((tick >= 10) && (tick % 2 == 0) && (tick < 20)) {

            // Even frames 10 to 18 aim at targets while spawnIndex is below the list size; later
            // frames fire untargeted shots 150 units forward that live 5 frames longer.
            if (spawnIndex < targets.size()) {
                for (int i = 0; i < targets.size(); i++) {
                    SpawnEntry spawn;

                    if ((spawn = (SpawnEntry) targets.get(i)) != null) {
                        Fighter fighter;

                        if ((fighter = Fighter.findChar(spawn.id, spawn.kind)) != null) {
                            Shot current;

                            current = new Shot();
                            current.x = posX;
                            current.y = posY;
                            current = fitToBounds(fighter.posX - current.x,
                                    fighter.posY - fighter.bodyHeight / 2 - current.y, current);
                            current.target = fighter;
                            current.kind = Rand.nextInt(4);
                            effects.add(current);
                        }
                        spawnIndex++;
                    }
                }
            } else {
                Shot current;

                current = new Shot();
                current.x = posX;
                current.y = posY;
                current = fitToBounds(150 * dir + Rand.spread(50), Rand.spread(40), current);
                current.target = null;
                current.kind = Rand.nextInt(4);
                current.duration += 5;
                effects.add(current);
            }
        }
        // actionDone is raised at frame 20, possibly before the remaining shots have finished and
        // resolveHits runs.
        if (tick == 20) {
            caster.actionDone = true;
        }
        if (tick >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void spawnBurst() {
        for (int i = 0; i < effects.size(); i++) {
            Shot current;

            current = (Shot) effects.get(i);
            current.update();
            // Odd ages leave a trail effect behind the shot.
            if (current.age % 2 == 1) {
                GameScreen.addSkillEffect((short) 66, 0, current.x, current.y, direction, owner);
            }
            // The landing effects are spawned only where the map attribute is 0 or 2.
            if (current.age == current.duration) {
                int attr;

                if (((attr = Game.tileMap.tileAt(current.x, current.y)) == 0)
                        || (attr == 2)) {
                    GameScreen.addSkillEffect((short) 124, 0, current.x, current.y, direction, owner);
                    GameScreen.addSkillEffect((short) 125, 0, current.x, current.y + 8, direction, owner);
                }
                if (current.target != null) {
                    applyAlignment(2, current.target);
                }
                effects.removeAt(i);
                i--;
            }
        }
        if (tick == 10) {
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry spawn;
                Fighter fighter;

                if ((spawn = (SpawnEntry) targets.get(i)) != null
                        && (fighter = Fighter.findChar(spawn.id, spawn.kind)) != null) {
                    Shot current;

                    current = new Shot();
                    current.x = posX;
                    current.y = posY;
                    current = fitToBounds(fighter.posX - current.x,
                            fighter.posY - fighter.bodyHeight / 2 - current.y, current);
                    current.target = fighter;
                    current.kind = 1;
                    if (current.duration < 3) {
                        current.duration = 3;
                    }
                    effects.add(current);
                }
                spawnIndex++;
            }
            for (int i = spawnIndex; i < 5; i++) {
                Shot current;

                current = new Shot();
                current.x = posX;
                current.y = posY;
                current = fitToBounds(Rand.signedBetween(60, 140), Rand.spread(60), current);
                current.target = null;
                current.kind = 1;
                if (current.duration < 3) {
                    current.duration = 3;
                }
                effects.add(current);
            }
        }
        if (tick >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void spawnFromPlayer() {
        for (int i = 0; i < effects.size(); i++) {
            Shot current;

            current = (Shot) effects.get(i);
            current.update();
            // After arriving, the shot sticks to its target
            if ((current.age > current.duration) && (current.target != null)) {
                current.x = current.target.posX;
                current.y = current.target.posY - current.target.bodyHeight / 2;
            }
            if (current.age > current.duration + 5) {
                GameScreen.addSkillEffect((short) 123, 0, current.x, current.y,
                        direction, owner);
                // This call can receive a null target: shots without a target are removed at age
                // == duration, but the check above runs first within the same pass.
                applyAlignment(2, current.target);
                effects.removeAt(i);
                i--;
            }
            // A targetless shot vanishes on arrival with its hit effect; a targeted one stops dead
            // on the target instead.
            if (current.age == current.duration) {
                if (current.target == null) {
                    GameScreen.addSkillEffect((short) 123, 0, current.x, current.y,
                            direction, owner);
                    effects.removeAt(i);
                    i--;
                } else {
                    current.vx = 0;
                    current.vy = 0;
                    current.x = current.target.posX;
                    current.y = current.target.posY - current.target.bodyHeight / 2;
                }
            }
        }
        if (tick == 11) {
            if (!actorsMissing(1)) {

                for (int i = 0; i < targets.size(); i++) {
                    SpawnEntry spawn;
                    Fighter fighter;

                    if ((spawn = (SpawnEntry) targets.get(i)) != null
                            && (fighter = Fighter.findChar(spawn.id, spawn.kind)) != null) {
                        Shot current;

                        current = new Shot();
                        current.x = caster.posX + dir * 30;
                        current.y = caster.posY - caster.bodyHeight / 2 - 10;
                        current = fitToBounds(fighter.posX - current.x,
                                fighter.posY - fighter.bodyHeight / 2 - current.y, current);
                        current.target = fighter;
                        current.kind = 1;
                        effects.add(current);
                    }
                    spawnIndex++;
                }
                for (int i = spawnIndex; i < 5; i++) {
                    Shot current;

                    current = new Shot();
                    current.x = caster.posX + dir * 30;
                    current.y = caster.posY - caster.bodyHeight / 2 - 10;
                    current = fitToBounds(
                            Rand.signedBetween(60, 140), Rand.spread(60), current);
                    current.target = null;
                    current.kind = 0;
                    if (current.duration < 3) {
                        current.duration = 3;
                    }
                    effects.add(current);
                }
            }
        }
        if (tick >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void updateIntro() {
        // The actor is visible only on frames 0 to 3 and never reappears during this animation.
        if (tick < 4) {
            caster.visibleFlag = true;
        } else {
            caster.visibleFlag = false;
        }
        if (tick == 2 && !actorsMissing(3)) {
            savedX = caster.posX;
            savedY = caster.posY;
            // The start position is saved even when actorsMissing(2) keeps the actor in place, and
            // the effect then spawns at the current posX and posY.
            if (!actorsMissing(2)) {
                caster.posX = target.posX - (dir * 30);
                caster.posY = target.posY;
                posX = caster.posX;
                posY = caster.posY;
            }
            GameScreen.addSkillEffect((short) 30, 0, posX, posY - caster.bodyHeight / 2
                    - 10, 140, direction, owner);
        }
        if (tick == 14) {
            GameScreen.addSkillEffect((short) 123, 0, target.posX + Rand.spread(15), target.posY
                    - target.bodyHeight / 2 - 15 + Rand.spread(15), direction, owner);
            applyAlignment(2, target);
        }
        if (tick >= duration) {
            resolveHits();
        }
    }

    private void updateDrops() {
        for (int i = 0; i < effects.size(); i++) {
            Particle current;

            current = (Particle) effects.get(i);
            current.update();
            // Drops fall faster upward in screen terms: vy drops by 1 per frame, then by 2 after
            // age 10.
            if (current.age > 10) {
                current.vy -= 2;
            } else {
                current.vy--;
            }
            // The hit is timed to the particle's age, so every live drop reaching age 10 triggers
            // it.
            if (current.age == 10 && !actorsMissing(2)) {

                GameScreen.addSkillEffect((short) 123, 0, target.posX, target.posY
                        - target.bodyHeight / 2, direction, owner);
                applyAlignment(2, target);
            }
            if (current.age >= current.life) {
                effects.remove(current);
                i--;
            }
        }
        if (tick == 10) {
            Particle current;

            current = new Particle();
            int startX = targetX;
            int startY = targetY;
            // Without a target the drop starts from the stored targetX and targetY.
            if (!actorsMissing(2)) {
                startX = target.posX;
                startY = target.posY - target.bodyHeight / 2;
            }
            // The drop starts 240 units behind the aim point moving 24 per frame, so it reaches
            // the aim column after 10 frames, matching the hit at age 10.
            current.x = startX - dir * 240;
            current.vx = 24 * dir;
            current.y = startY - 55;
            current.vy = 9;
            current.side = direction;
            current.life = 20;
            effects.add(current);
        }
        if (tick >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void updateTrail() {
        int angle;
        int radius;

        for (int i = 0; i < effects.size(); i++) {
            Particle current;

            current = (Particle) effects.get(i);
            current.age++;
            if (current.age >= current.life) {
                effects.removeAt(i);
                i--;
            }
        }
        if (tick == 10) {
            posX += dir * 20;
            // Side 0 is shifted a further 30 units left.
            if (direction == 0) {
                posX -= 30;
            }
            speed = 5;
            velocityX = dir * speed;
        }
        // Spiral of particles with a radius growing over time
        if (tick > 10) {
            // Angle steps back 30 degrees per frame and wraps every 12 frames; at frame 14 it is
            // 360 - 2 * 30 = 300.
            angle = 360 - (tick % 12) * 30;
            // Radius grows by 3 every 4 frames: frame 14 gives 26 + 3 * 3 = 35, and the horizontal
            // reach is two thirds of it, (35 << 1) / 3 = 23.
            radius = 26 + (tick / 4) * 3;
            // savedX and savedY hold the offsets still scaled by 1000; they are divided down only
            // when the particle is placed.
            savedX = Rand.cos(Rand.wrapAngle(angle)) * ((radius << 1) / 3);
            savedY = Rand.sin(Rand.wrapAngle(angle)) * radius;
            if (tick < duration) {
                Particle current;

                current = new Particle(posX + savedX / 1000, posY + savedY / 1000);
                current.life = 12;
                effects.add(current);
            }
        }
        if (tick == 20) {
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry spawn;
                Fighter fighter;

                if ((spawn = (SpawnEntry) targets.get(i)) != null) {
                    if ((fighter = Fighter.findChar(spawn.id, spawn.kind)) != null) {
                        applyAlignment(1, fighter);
                    }
                }
            }
        }
        if (tick >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void updateSpawnsPart() {
        for (int i = 0; i < effects.size(); i++) {
            Particle current;

            current = (Particle) effects.get(i);
            current.update();
            if (current.age >= current.life) {
                effects.removeAt(i);
                i--;
            }
        }
        // bossPhase marks the frame of the impact; before it a trail particle is left each frame,
        // after it nothing is spawned.
        if (tick == bossPhase) {
            GameScreen.addSkillEffect((short) 1, 0, targetX + Rand.spread(12), targetY
                    + Rand.spread(12), direction, owner);
        } else if (tick < bossPhase) {
            Particle current;

            current = new Particle();
            current.x = posX;
            current.y = posY;
            current.life = 6;
            effects.add(current);
        }
        if (tick >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void updateSparks() {
        for (int i = 0; i < effects.size(); i++) {
            Particle current;

            current = (Particle) effects.get(i);
            current.age++;
            if (current.age >= current.life) {
                effects.removeAt(i);
                i--;
            }
        }
        if (tick < duration) {
            Particle current;

            current = new Particle(posX, posY);
            current.life = 5;
            effects.add(current);
        }
        // The impact effect fires only on the exact frame equal to duration; frame must pass
        // through that value for it to appear.
        if (tick == duration) {
            GameScreen.addSkillEffect((short) 25, 4, targetX, targetY, direction, owner);
        }
        if (tick >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void updateStreams() {
        {
            // On frames 2, 4 and 6 posX is reset to 24 units behind savedX2, opposite to direction.
            if ((tick == 2)
                    || (tick == 4)
                    || (tick == 6)) {
                posX = savedX2
                        - (dir * 24);
            }
            // From frame 7 the speed grows by 2 per frame toward direction, stopping once
            // velocityX exceeds 20.
            if ((tick >= 7) && (velocityX <= 20)) {
                velocityX = velocityX + (dir << 1);
            }
        }
        if (tick == 8) {
            // The target gets its hit effect at frame 8 whether or not it is still present; no
            // actorsMissing check guards this call.
            applyAlignment(2, target);
            GameScreen.addSkillEffect((short) 132, (byte) this.variant,
                    posX + dir * 10, caster.posY
                    - caster.bodyHeight / 2 - 5, 0, direction, owner);
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle current;

            current = (Particle) effects.get(i);
            current.update();
            {
                // In variant 0 particles switch to kind 0 at age 2.
                if ((this.variant == 0) && (current.age == 2)) {
                    current.kind = 0;
                }
            }
            if (current.age >= current.life) {
                effects.remove(current);
                i--;
            }
        }
        if (tick < duration) {
            {
                if (this.variant == 1) {
                    // A column of layout[frame] + 1 particles; the middle ones last longer
                    for (int i = 0; i <= layout[tick]; i++) {
                        Particle current;

                        current = new Particle();
                        current.x = posX;
                        current.y = posY - layout[tick] * 10 + i * 20;
                        if (layout[tick] >= 2) {
                            if (layout[tick] == 2) {
                                if (i == 1) {
                                    current.life = 4;
                                } else {
                                    current.life = 2;
                                }
                            } else {
                                if (layout[tick] == 3) {
                                    if (i == 1
                                            || i == 2) {
                                        current.life = 4;
                                    } else {
                                        current.life = 2;
                                    }
                                } else {
                                    // Values above 3 make the third particle (i == 2) last 6
                                    // frames, its neighbours 4 and the ends 2.
                                    if (i == 2) {
                                        current.life = 6;
                                    } else {
                                        if (i == 1 || i == 3) {
                                            current.life = 4;
                                        } else {
                                            current.life = 2;
                                        }
                                    }
                                }
                            }
                        } else {
                            current.life = 2;
                        }
                        effects.add(current);
                    }
                } else if (layout[tick] == 2) {
                    Particle current;

                    current = new Particle();
                    current.x = posX;
                    current.y = posY;
                    current.kind = 1;
                    current.life = 4;
                    effects.add(current);
                }
            }
        }
        if (tick >= duration && effects.size() == 0) {
            resolveHits();
        }
    }

    private void updateFinale() {
        int dx, dy;
        // Aim offset is applied every frame from 2 to 22 inclusive.
        if (tick >= 2 && tick <= 22) {
            applyAimOffset(2, 5, 12, true);
        }
        if (tick == 15) {
            dx = caster.posX - GameScreen.focusChar.posX;
            dy = (caster.posY - GameScreen.focusChar.posY) / 2;
            // The endpoint is placed relative to the stage base, shifted by the actor's offset
            // from the effect focus, with half the vertical offset.
            posX = originX + 30 + Rand.spread(10) + dx;
            posY = originY + Rand.spread(10) + dy;
            savedX2 = posX - 90 + Rand.spread(10);
            savedY2 = posY + Rand.spread(10);
        }
        if (tick == 22) {
            GameScreen.addSkillEffect((short) 133, 0, caster.posX, caster.posY, direction, owner);
            if (skillId == 243) {
                GameScreen.addSkillEffect((short) 113, 2, caster.posX, caster.posY, direction, owner);
            }
            // The actor is nudged down 3 units at the moment of the blast.
            caster.posY += 3;
        }
        if ((tick >= 22) && ((tick % 2) == 0) && (tick <= 32)) {

            int type = 0;

            // Each even frame from 22 to 32 either works through the target list or, once
            // spawnIndex has passed its end, drops a random hit ahead of the actor.
            if (spawnIndex < targets.size()) {

                for (int i = 0; i < targets.size(); i++) {

                    SpawnEntry spawn;

                    // The entry is read at spawnIndex, not at i, so the loop walks forward from
                    // where earlier frames stopped; spawnIndex is bumped each pass and the loop
                    // runs targets.size() times, so it is at or past the end of the list
                    // afterwards.
                    spawn = (SpawnEntry) targets.get(spawnIndex);

                    // Skill 243 picks type 1 with one chance in two; the type stays 1 for the rest
                    // of this frame's loop once chosen.
                    if (skillId == 243) {
                        if (Rand.nextInt(2) == 0) {
                            type = 1;
                        }
                    }

                    Fighter fighter;

                    if (spawn != null) {
                        if ((fighter = Fighter.findChar(spawn.id, spawn.kind)) != null) {

                            applyAlignment(2, fighter);
                            GameScreen.addSkillEffect((short) 134, type,
                                    fighter.posX, fighter.posY, direction, owner);
                        }
                    }
                    spawnIndex++;
                }
            } else {
                if (skillId == 243) {
                    if (Rand.nextInt(2) == 0) {
                        type = 1;
                    }
                }
                GameScreen.addSkillEffect((short) 134, type, caster.posX
                        + Rand.signedBetween(110,
                        140),
                        caster.posY
                        + Rand.signedBetween(10, 40),
                        direction, owner);
            }
        }
        if (tick >= duration && effects.size() == 0) {
            resolveHits();
        }
    }
    private int burstCount;
    private int combo;

    private void updateObjects() {
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            particle.age++;
            if (particle.age == 1) {
                int tile;
                if (particle.phase == 0) {
                    // particle positions here are kept in thousandths of a pixel
                    tile = Game.tileMap.tileAt(particle.x / 1000, particle.y / 1000);
                    if (tile != 0 && tile != 2) {
                        particle.dead = true;
                    } else {
                        if (particle.kind == 0) {
                            GameScreen.addSkillEffect((short) 63, 0, particle.x / 1000, particle.y / 1000,
                                         direction, owner);
                        }
                        if (particle.kind == 1) {
                            GameScreen.addSkillEffect((short) 63, 3, particle.x / 1000, particle.y / 1000,
                                         direction, owner);
                        }
                    }
                }
                if (Rand.nextInt(6) == 0) {
                    GameScreen.addSkillEffect((short) 110, particle.kind, particle.x / 1000, particle.y / 1000,
                                 direction, owner);
                }
            }
            // Lifetime follows the shared small sprite sheet: a particle shows each frame for two
            // ticks, so with 8 frames it is removed once age reaches 16.
            if (particle.age / 2 >= primaryPart.frameCount ||
                particle.dead) {
                // The index steps back after a removal so the element that shifted into slot i is
                // not skipped; the other update loops rely on the same rule.
                effects.remove(particle);
                i--;
            }
        }
        // For ticks 0 to 6, four particles are placed per tick on an ellipse around the centre,
        // and the radius shrinks as the tick grows: (6 - tick) goes from 6 down to 0, so at tick 6
        // all four sit on the centre.
        if (tick < 7) {
            int offset = 0;
            // With skillId 239 the four angles turn by 10 per tick, so the pattern spins while it
            // closes in.
            if (skillId == 239) {
                offset = tick * 10;
            }
            Particle particle1 = new Particle();
            particle1.x = posX * 1000 +
                         Rand.cos(35 + offset) * (6 - tick) * scale;
            particle1.y = posY * 1000 +
                         Rand.sin(35 + offset) * (6 - tick) * (scale -
                    4);
            // Phase alternates by tick, so only every other ring is tested against the map when it
            // first ages.
            particle1.phase = tick % 2;
            particle1.corner = 0;
            effects.add(particle1);
            Particle particle2 = new Particle();
            particle2.x = posX * 1000 +
                         Rand.cos(145 + offset) * (6 - tick) * scale;
            particle2.y = posY * 1000 +
                         Rand.sin(145 + offset) * (6 - tick) * (scale - 4);
            particle2.phase = tick % 2;
            particle2.corner = 1;
            effects.add(particle2);
            Particle particle3 = new Particle();
            particle3.x = posX * 1000 +
                         Rand.cos(215 + offset) * (6 - tick) * scale;
            particle3.y = posY * 1000 +
                         Rand.sin(215 + offset) * (6 - tick) * (scale - 4);
            particle3.phase = tick % 2;
            particle3.corner = 2;
            effects.add(particle3);
            Particle particle4 = new Particle();
            particle4.x = posX * 1000 +
                         Rand.cos(Rand.wrapAngle(325 + offset)) * (6 - tick) *
                          scale;
            particle4.y = posY * 1000 +
                         Rand.sin(Rand.wrapAngle(325 + offset)) * (6 - tick) *
                          (scale - 4);
            particle4.phase = tick % 2;
            particle4.corner = 3;
            effects.add(particle4);
            int tile;
            // particle1 was created on this tick and has not been aged yet, so its age still holds
            // the Particle default here.
            if (particle1.age % 2 == 1) {
                // This check divides by 10 rather than 1000 although particle1 was built in
                // thousandths of a pixel a few lines above, so it samples a different map cell
                // from the one the age-1 check uses.
                tile = Game.tileMap.tileAt(particle1.x / 10, particle1.y / 10);
                if (tile == 0 || tile == 2) {
                    GameScreen.addSkillEffect((short) 63, 0, particle1.x / 10, particle1.y / 10, direction,
                                 owner);
                }
            }
            if (tick % 4 == 2) {
                if (paused) {
                }
            }
        } else if (tick < 20) {
            // The first hit lands at tick 7, the moment the ring has closed, and only when the
            // target is still present.
            if (tick == 7) {
                if (!actorsMissing(2)) {
                    applyAlignment(2, target);
                }
            }
            GameScreen.addSkillEffect((short) 108, 7, posX, posY - Rand.nextInt(240), direction, owner);
            if (Rand.nextInt(3) == 0) {
                GameScreen.addSkillEffect((short) 110, 1, posX, posY, direction, owner);
            }
            // savedY2 climbs by 60 per tick and is clamped at 480, so it reaches the cap after 8
            // ticks.
            savedY2 += 60;
            if (savedY2 > 480) {
                savedY2 = 480;
            }
            // Only odd ticks add a ring, so ticks 7 to 19 give seven rings. The radius (tick - 5)
            // / 2 grows from 1 at tick 7 to 7 at tick 19.
            if (tick % 2 == 1) {
                int offset = 0;
                if (skillId == 239) {
                    offset = ((tick - 7) / 2) * 5;
                }
                burstCount++;
                Particle particle = new Particle();
                particle.x = posX * 1000 +
                             Rand.cos(Rand.wrapAngle(0 + offset)) * ((tick - 5) / 2) *
                              scale;
                particle.y = posY * 1000 +
                             Rand.sin(Rand.wrapAngle
                                     (0 + offset)) *
                              ((tick - 5) / 2) *
                              (scale - 4);
                particle.kind = 1;
                // burstCount counts the rings, so phase alternates from ring to ring rather than
                // from tick to tick.
                particle.phase = burstCount % 2;
                particle.corner = 0;
                effects.add(particle);
                particle = new Particle();
                particle.x = posX * 1000 +
                             Rand.cos(90 + offset) * ((tick - 5) / 2) *
                              scale;
                particle.y = posY * 1000 +
                             Rand.sin(90 + offset) * ((tick - 5) / 2) *
                              (scale - 4);
                particle.kind = 1;
                particle.corner = 1;
                particle.phase = burstCount % 2;
                effects.add(particle);
                particle = new Particle();
                particle.x = posX * 1000 +
                             Rand.cos(180 + offset) * ((tick - 5) / 2) *
                              scale;
                particle.y = posY * 1000 +
                             Rand.sin(180 + offset) * ((tick - 5) / 2) *
                              (scale - 4);
                particle.kind = 1;
                particle.phase = burstCount % 2;
                particle.corner = 2;
                effects.add(particle);
                particle = new Particle();
                particle.x = posX * 1000 +
                             Rand.cos(Rand.wrapAngle(270 + offset)) *
                              ((tick - 5) / 2) * scale;
                particle.y = posY * 1000 +
                             Rand.sin(Rand.wrapAngle
                                     (270 + offset)) *
                              ((tick - 5) / 2) *
                              (scale - 4);
                particle.kind = 1;
                particle.corner = 3;
                particle.phase = burstCount % 2;
                effects.add(particle);
            }
        }
        // A second hit lands five ticks before the end. Unlike the tick-7 hit, it is not guarded
        // by actorsMissing.
        if (tick == duration - 5) {
            applyAlignment(2, target);
            GameScreen.addSkillEffect((short) 112, 1, posX, posY, direction, owner);
        }
        // Returning here skips the periodic sound and effect on the final tick and after it.
        if (tick >= duration) {
            resolveHits();
            return;
        }
        if (tick % 4 == 0) {
            GameData.soundCue = 105;
            GameScreen.addSkillEffect((short) 59, 0, posX + Rand.spread(15), posY + 5 + Rand.spread(5), direction,
                         owner);
        }
    }

    /**
     * This follows the actor with the scene while it runs. Each particle lives 4 ticks, and the
     * scene ends only once every particle has expired after the duration.
     */
    private void updateDebris() {
        if (tick < stepLimit) {
            if (!actorsMissing(1)) {
                // The actor is held at the scene centre each tick and only while it is present.
                caster.posX = posX;
                caster.posY = posY;
                caster.lean = 4;
            }
            if (tick % 2 == 1) {
                Particle particle = new Particle(posX, posY);
                particle.kind = 0;
                effects.add(particle);
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            particle.age++;
            if (particle.age >= 4) {
                effects.remove(particle);
                i--;
            }
        }
        // On the last tick the actor's animation and offsets are reset, and one closing particle
        // is spawned at the destination, 24 pixels above it.
        if (tick == stepLimit) {
            if (caster.mount != null) {
                caster.mount.setAction((byte) 0);
            }
            stepX = 0;
            stepY = 0;
            if (!actorsMissing(1)) {
                caster.lean = 0;
            }
            Particle particle = new Particle(targetX, targetY - 24);
            particle.kind = 1;
            effects.add(particle);
        }
        if (tick >= stepLimit) {
            if (effects.size() == 0) {
                resolveHits();
                return;
            }
        }
    }

    /**
     * This fires one shot every 3 ticks from tick 9 through the duration, and it ends only after
     * the duration once every shot has landed.
     */
    private void updateShots() {
        if (tick == 4) {
            GameScreen.addSkillEffect((short) 30, 0, posX, posY, 200, direction, owner);
        }
        if (tick >= 9 && tick <= duration) {
            if (tick % 3 == 0) {
                // Entries are used in order, one per volley. A null entry or one whose fighter is
                // gone still uses up its slot and fires nothing that tick.
                if (spawnIndex < targets.size()) {
                    SpawnEntry spawnentry = (SpawnEntry) targets.
                                            get(spawnIndex);
                    spawnIndex++;
                    Fighter fighter = null;
                    if (spawnentry != null) {
                        fighter = Fighter.findChar(spawnentry.id,
                                              spawnentry.type);
                    }
                    if (fighter != null) {
                        Shot shot = new Shot();
                        shot = fitToBounds(
                                fighter.posX - posX, fighter.posY - fighter.bodyHeight / 2 - posY, shot);
                        effects.add(shot);
                    }
                } else {
                    Shot shot = new Shot();
                    int i = 120 + Rand.spread(30);
                    int j = Rand.spread(50);
                    if (direction == 0) {
                        i = -i;
                    }
                    shot = fitToBounds(i, j, shot);
                    effects.add(shot);
                }
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.advance();
            if (shot.step >= shot.steps) {
                // The landing effect is placed at the shot's startX and startY, which hold its
                // current position only if advance moves them.
                GameScreen.addSkillEffect((short) 57, 0, shot.startX, shot.startY, direction, owner);
                effects.remove(shot);
                i--;
            }
        }
        if (tick >= duration) {
            if (effects.size() == 0) {
                resolveHits();
                return;
            }
        }
    }

    /**
     * Shots are moved before the tick-9 launch below, so a shot added at tick 9 is first advanced
     * on tick 10.
     */
    private void updateBombs() {
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.advance();
            if (shot.step >= shot.steps) {
                GameScreen.addSkillEffect((short) 103, 0, shot.endX, shot.endY, direction, owner);
                if (shot.victim != null) {
                    applyAlignment(2, shot.victim);
                    GameScreen.addSkillEffect((short) 8, 0, shot.victim.posX,
                                 shot.victim.posY -
                                 shot.victim.bodyHeight / 2, direction, shot.victim);
                }
                effects.remove(shot);
                i--;
            }
        }
        // The launch runs only once, at tick 9, and it also resets duration: 25 ticks for several
        // targets, or 15 plus the flight length for a single one.
        if (tick == 9 && !actorsMissing(2)) {
            if (targets.size() > 1) {
                duration = 25;
                for (int i = 0; i < targets.size(); i++) {
                    SpawnEntry spawnentry = (SpawnEntry) targets.
                                            get(i);
                    Fighter fighter = null;
                    if (spawnentry != null) {
                        fighter = Fighter.findChar(spawnentry.id,
                                              spawnentry.type);
                    }
                    if (fighter != null) {
                        Shot shot = new Shot();
                        shot = applyBounds(
                                fighter.posX - posX, fighter.posY - posY, shot, posX, posY,
                                fighter.posX, fighter.posY);
                        // lingerTicks is set to the facing value here and below, not to a tick
                        // count.
                        shot.lingerTicks = direction;
                        shot.victim = fighter;
                        effects.add(shot);
                    }
                }

            } else {
                if (direction == 0) {
                    // The single bomb lands 10 pixels to the near side of the target and 5 pixels
                    // below it, chosen by facing.
                    targetX = target.posX + 10;
                } else {
                    targetX = target.posX - 10;
                }
                targetY = target.posY + 5;
                Shot shot = new Shot();
                shot = fitToBounds(targetX - posX, targetY - posY, shot);
                shot.lingerTicks = direction;
                shot.victim = target;
                effects.add(shot);
                duration = 15 + shot.steps;
            }
        }
        if (tick >= duration) {
            resolveHits();
            return;
        }
    }

    private void updateTargets() {
        // Two volleys go out, one at tick 1 and one at tick 10, tagged with frame 0 and frame 1;
        // the frame picks how the landing particle behaves.
        if (tick == 1 || tick == 10) {
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry spawnentry = (SpawnEntry) targets.
                                        get(i);
                Fighter fighter = null;
                if (spawnentry != null) {
                    fighter = Fighter.findChar(spawnentry.id,
                                          spawnentry.type);
                }
                if (fighter != null) {
                    Shot shot = new Shot();
                    shot.victim = fighter;
                    shot = fitToBounds(fighter.posX - posX, fighter.posY -
                                 fighter.bodyHeight / 2 - posY, shot);
                    if (tick == 1) {
                        shot.frame = 0;
                    }
                    if (tick == 10) {
                        shot.frame = 1;
                    }
                    effects.add(shot);
                }
            }
        }
        if (tick == 6) {
            if (!actorsMissing(1)) {
                caster.say(Strings.skillLine,
                          true);
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.advance();
            if (shot.step >= shot.steps) {
                if (shot.frame == 0) {
                    Particle particle = new Particle();
                    particle.kind = shot.frame;
                    // A first-volley particle lasts 10 plus twice the flight steps. For example, 8
                    // steps give it 26 ticks.
                    particle.maxAge = 10 + (shot.steps << 1);
                    particle.fighter = shot.victim;
                    particles.add(particle);
                } else {
                    Particle particle = new Particle();
                    particle.kind = shot.frame;
                    particle.maxAge = Rand.between(12, 20);
                    particle.fighter = shot.victim;
                    particles.add(particle);
                }
                effects.remove(shot);
                i--;
            }
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.get(i);
            particle.update();
            if (particle.age >= particle.maxAge) {
                particles.remove(particle);
                i--;
            }
        }
        // The scene ends only once the duration has passed and both the shot list and the debris
        // list are empty.
        if (tick >= duration && effects.size() == 0 &&
            particles.size() == 0) {
            resolveHits();
            return;
        }
    }

    private void updateRaid() {
        // Ticks 30 to 33 swing the actor's lean from -20 to 20 in steps of 10, one step per tick.
        // From tick 2 to 29 the actor stays in the charging pose.
        if (tick >= 30) {
            if (!actorsMissing(1) && tick == 30) {
                caster.charging = false;
                caster.leanForward = false;
                caster.lean = -20;
            }
            if (!actorsMissing(1) && tick == 31) {
                caster.charging = false;
                caster.leanForward = false;
                caster.lean = -10;
            }
            if (!actorsMissing(1) && tick == 32) {
                caster.charging = false;
                caster.leanForward = true;
                caster.lean = 10;
            }
            if (!actorsMissing(1) && tick == 33) {
                caster.charging = false;
                caster.leanForward = true;
                caster.lean = 20;
            }
        } else if (tick >= 2 && tick < 30) {
            if (!actorsMissing(1)) {
                caster.charging = true;
            }
        }
        if (tick >= 8) {
            // From tick 8, one target is struck every 5 ticks. The impact is triggered even when
            // the entry gives no fighter, and it stops only after every entry has been used.
            if (tick % 5 == 0) {
                if (spawnIndex < targets.size()) {
                    SpawnEntry spawnentry = (SpawnEntry) targets.
                                            get(spawnIndex);
                    spawnIndex++;
                    Fighter fighter = null;
                    if (spawnentry != null) {
                        fighter = Fighter.findChar(spawnentry.id,
                                              spawnentry.type);
                    }
                    if (fighter != null) {
                        Particle particle = new Particle();
                        particle.x = fighter.posX;
                        particle.y = fighter.posY;
                        particle.maxAge = 12;
                        effects.add(particle);
                        particle = new Particle();
                        particle.x = fighter.posX;
                        particle.y = fighter.posY + 10;
                        particle.maxAge = 20;
                        particles.add(particle);
                        applyAlignment(2, fighter);
                    }
                    applyAimOffset(3, 5, 10, false);
                }
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            particle.update();
            if (particle.age >= particle.maxAge) {
                effects.remove(particle);
                i--;
            }
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.get(i);
            particle.update();
            // fade in over the first ticks and out over the last ones
            if (particle.age < 3) {
                particle.kind = particle.age;
            }
            if (particle.age > particle.maxAge - 3) {
                particle.kind = particle.maxAge - particle.age;
            }
            if (particle.age >= particle.maxAge) {
                particles.remove(particle);
                i--;
            }
        }
        if (tick >= duration) {
            if (!actorsMissing(1)) {
                caster.charging = false;
            }
            resolveHits();
            return;
        }
    }

    private void updateWave() {
        // The projectile timing follows the game-wide tick rather than the scene tick, so the
        // first volley can fall on any scene tick. Each entry gets two projectiles from 200 pixels
        // above the centre.
        if (Game.tick % 20 == 0) {
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry spawnentry = (SpawnEntry) targets.
                                        get(i);
                if (spawnentry != null) {
                    GameScreen.addSkillAnimation((short) (-1), caster,
                                     spawnentry,
                                     posX + speeds[Rand.nextInt(speeds.length)],
                                     posY - 200 +
                                     Rand.signedBetween( -10, 10));
                    GameScreen.addSkillAnimation((short) (-1), caster,
                                     spawnentry,
                                     posX + speeds[Rand.nextInt(speeds.length)],
                                     posY - 200 +
                                     Rand.signedBetween( -10, 10));
                }
            }
        }
        // combo carries between runs, so this effect fires on at most two runs. Because the check
        // sits at tick 16, it is raised only while combo is 0 or 1.
        if (tick == 16 && combo <= 1) {
            combo++;
            GameScreen.addSkillEffect((short) 164, 0, posX, posY, direction, owner);
        }
        // Four particles come in from the left, top, bottom and right, in tenths of a pixel. The
        // odd-indexed ones get kind 1 on tick 10 and the even-indexed ones on tick 16.
        if (tick == 10 || tick == 16) {
            for (int i = 0; i < 4; i++) {
                Particle particle = new Particle();
                if (i == 0) {
                    particle.x = (posX - 80) * 10;
                    particle.y = posY * 10;
                    particle.vx = Rand.between(30, 50);
                    particle.vy = Rand.between(30, 50);
                } else if (i == 1) {
                    particle.x = posX * 10;
                    particle.y = (posY - 40) * 10;
                    particle.vx = -Rand.between(40, 60);
                    particle.vy = Rand.between(20, 40);
                } else if (i == 2) {
                    particle.x = posX * 10;
                    particle.y = (posY + 40) * 10;
                    particle.vx = Rand.between(40, 60);
                    particle.vy = -Rand.between(25, 45);
                } else if (i == 3) {
                    particle.x = (posX + 80) * 10;
                    particle.y = posY * 10;
                    particle.vx = -Rand.between(30, 50);
                    particle.vy = -Rand.between(30, 50);
                }
                if ( (i % 2 == 1 && tick == 10) ||
                    (i % 2 == 0 && tick == 16)) {
                    particle.kind = 1;
                }
                particle.maxAge = 22;
                particles.add(particle);
            }
        }
        // resolveHits here does not return, so the update code below still runs on the same tick,
        // and it can run again on later ticks.
        if (tick >= duration && effects.size() == 0) {
            resolveHits();
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            particle.age++;
            if (particle.age >= 6) {
                effects.remove(particle);
                i--;
            }
        }
        // After tick 16, savedY2 drops by 120 per tick. From the 480 cap this takes 4 ticks, and
        // the ground effects start only after that.
        if (tick > 16) {
            if (savedY2 > 0) {
                savedY2 -= 120;
                if (savedY2 < 0) {
                    savedY2 = 0;
                }
            }
            if (savedY2 == 0) {
                if (tick < duration) {
                    if (Rand.nextInt(2) == 0) {
                        Particle particle = new Particle(posX + Rand.spread(20),
                                posY +
                                5 + Rand.spread(10));
                        effects.add(particle);
                    }
                    if (tick % 4 == 0) {
                        GameData.soundCue = 105;
                    }
                }
            }
        }
    }

    private void updateFinale2() {
        // The second wave at tick 16, and the kind marks, apply only with skillId 237.
        if (tick == 10 || (tick == 16 && skillId == 237)) {
            for (int i = 0; i < 4; i++) {
                Particle particle = new Particle();
                if (i == 0) {
                    particle.x = (posX - 80) * 10;
                    particle.y = posY * 10;
                    particle.vx = Rand.between(30, 50);
                    particle.vy = Rand.between(30, 50);
                } else if (i == 1) {
                    particle.x = posX * 10;
                    particle.y = (posY - 40) * 10;
                    particle.vx = -Rand.between(40, 60);
                    particle.vy = Rand.between(20, 40);
                } else if (i == 2) {
                    particle.x = posX * 10;
                    particle.y = (posY + 40) * 10;
                    particle.vx = Rand.between(40, 60);
                    particle.vy = -Rand.between(25, 45);
                } else if (i == 3) {
                    particle.x = (posX + 80) * 10;
                    particle.y = posY * 10;
                    particle.vx = -Rand.between(30, 50);
                    particle.vy = -Rand.between(30, 50);
                }
                if (skillId == 237) {
                    if ( (i % 2 == 1 && tick == 10) ||
                        (i % 2 == 0 && tick == 16)) {
                        particle.kind = 1;
                    }
                }
                particle.maxAge = 22;
                particles.add(particle);
            }
        }
        if (tick == duration - 5) {
            applyAlignment(2, target);
            GameScreen.addSkillEffect((short) 112, 0, posX, posY + 10, direction, owner);
        }
        if (tick >= duration) {
            if (effects.size() == 0) {
                resolveHits();
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            particle.age++;
            // Particles here live for twice the base tick count.
            if (particle.age >= primaryPart.frameCount << 1) {
                effects.remove(particle);
                i--;
            }
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.get(i);
            particle.update();
            if (particle.age % 5 == 0) {
                int tile = Game.tileMap.tileAt(particle.x / 10, particle.y / 10);
                if (tile == 0 || tile == 2) {
                    GameScreen.addSkillEffect((short) 63, 0, particle.x / 10,
                                 particle.y / 10, direction, owner);
                }
            }
            if (particle.age >= particle.maxAge) {
                particles.remove(particle);
                i--;
            }
        }
        if (tick > 16) {
            if (savedY2 > 0) {
                savedY2 -= 120;
                if (savedY2 < 0) {
                    savedY2 = 0;
                }
            }
            if (savedY2 == 0) {
                if (tick < duration) {
                    GameScreen.addSkillEffect((short) 108, 6, posX,
                                 posY - Rand.nextInt(240), direction, owner);
                    if (Rand.nextInt(2) == 0) {
                        Particle particle = new Particle(posX + Rand.spread(20),
                                posY + 5 + Rand.spread(10));
                        effects.add(particle);
                    }
                    if (tick % 4 == 0) {
                        GameData.soundCue = 105;
                        GameScreen.addSkillEffect((short) 110, 0, posX + Rand.spread(15), posY + 5 + Rand.spread(5),
                                     direction, owner);
                    }
                }
            }
        }
    }

    private void updateRain() {
        // While ticks 10 to 20 run, each tick takes the next listed target. Once the list is used
        // up, random drops fall around the main target instead.
        if (tick >= 10 && tick <= 20) {
            if (spawnIndex < targets.size()) {
                SpawnEntry spawnentry = (SpawnEntry) targets.
                                        get(spawnIndex);
                spawnIndex++;
                Fighter fighter = null;
                if (spawnentry != null) {
                    fighter = Fighter.findChar(spawnentry.id,
                                          spawnentry.type);
                }
                if (fighter != null) {
                    int count = 1 + Rand.nextInt(2);
                    for (int ring = 0; ring < count; ring++) {
                        Shot shot = new Shot();
                        // drops fall in from high above, off to one side
                        shot.startX = fighter.posX + 300;
                        if (direction == 2) {
                            shot.startX = fighter.posX - 300;
                        }
                        shot.startY = fighter.posY - 400;
                        shot.endX = fighter.posX + Rand.spread(20);
                        shot.endY = fighter.posY + Rand.spread(10);
                        shot = applyBounds(shot.endX - shot.startX, shot.endY -
                                                                         shot.startY, shot, shot.startX, shot.startY,
                                                                         shot.endX, shot.endY);
                        shot.lingerTicks = Rand.between(16, 30);
                        shot.variance = Rand.between(10, 25);
                        shot.frame = Rand.nextInt(primaryPart.frameCount);
                        // The first drop of each group is marked as leading, so it always splashes
                        // on landing.
                        if (ring == 0) {
                            shot.leading = 1;
                        }
                        if (skillId == 238) {
                            if (Rand.nextInt(2) == 0) {
                                shot.variant = 1;
                            }
                        }
                        effects.add(shot);
                    }
                }
            } else {
                if (!actorsMissing(2)) {
                    // This gives 1 drop, or 2 when nextInt(4) returns 3, which is about a
                    // one-in-four chance.
                    int count = 1 + Rand.nextInt(4) / 3;
                    for (int ring = 0; ring < count; ring++) {
                        Shot shot = new Shot();
                        shot.startX = target.posX + 300;
                        if (direction == 2) {
                            shot.startX = target.posX - 300;
                        }
                        shot.startY = target.posY - 400;
                        shot.endX = target.posX +
                                                                         Rand.spread(160);
                        shot.endY = target.posY +
                                                                         Rand.spread(80);
                        shot = applyBounds(shot.endX - shot.startX, shot.endY -
                                                                         shot.startY, shot, shot.startX, shot.startY,
                                                                         shot.endX, shot.endY);
                        shot.lingerTicks = Rand.between(16, 30);
                        shot.variance = Rand.between(10, 25);
                        shot.frame = Rand.nextInt(primaryPart.frameCount);
                        if (skillId == 238) {
                            if (Rand.nextInt(2) == 0) {
                                shot.variant = 1;
                            }
                        }
                        effects.add(shot);
                    }
                }
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.advance();
            // When it lands, the drop is pinned to its end point and stays for lingerTicks more
            // steps. A tile of -1 removes it at once instead.
            if (shot.step == shot.steps) {
                shot.dx = 0;
                shot.dy = 0;
                shot.startX = shot.endX;
                shot.startY = shot.endY;
                if (Rand.nextInt(3) == 0 || shot.leading == 1) {
                    Particle particle = new Particle();
                    particle.x = shot.startX * 10;
                    particle.y = shot.startY * 10;
                    particle.vx = Rand.spread(30);
                    particle.vy = Rand.spread(30);
                    particle.maxAge = 14 + Rand.nextInt(6);
                    particle.kind = shot.variant;
                    particles.add(particle);
                    GameScreen.addSkillEffect((short) 59, 0, shot.startX, shot.startY, direction, owner);
                }
                int tile = Game.tileMap.tileAt(shot.startX, shot.startY);
                if (tile == -1) {
                    shot.done = true;
                } else {
                    GameScreen.addSkillEffect((short) 63, 0, shot.startX, shot.startY, direction, owner);
                }
            }
            if (shot.step % 2 == 0) {
                shot.frame++;
                if (shot.frame >= primaryPart.frameCount) {
                    shot.frame = 0;
                }
            }
            if (shot.step >= shot.steps + shot.lingerTicks ||
                shot.done) {
                effects.remove(shot);
                i--;
            }
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.get(i);
            particle.update();
            if (particle.age % 8 == 0) {
                int tile = Game.tileMap.tileAt(particle.x / 10, particle.y / 10);
                if (tile == 0 || tile == 2) {
                    GameScreen.addSkillEffect((short) 63, 0, particle.x / 10,
                                 particle.y / 10, direction, owner);
                }
            }
            if (particle.age >= particle.maxAge) {
                particles.remove(particle);
                i--;
            }
        }
        // The rain ends only after the duration, once every drop and splash particle has expired.
        if (tick >= duration && effects.size() == 0 && particles.size() == 0) {
            resolveHits();
            return;
        }
    }



    // kind of straight projectile
    private int shotType;

    // step count worked out when a seeking bolt is aimed
    private int seekFrames;

    // the fighter the animation is aimed at

    // shots and particles spawned by the animation


    // position kept from the setup


    private int[] table;



    private int markX;

    private int markY;

    private int step;



    private int extraX;

    private int extraY;

    private int extraTimer;

    private void updateState() {
        if (this.tick == 1) {
            GameScreen.addSkillEffect((short)16, 0, this.owner.posX, this.owner.posY - this.owner.jumpHeight - this.owner.bodyHeight / 2, this.direction, this.owner);
        }
        if (this.tick == 2) {
            GameScreen.addSkillEffect((short)26, 1, this.target.posX, this.target.posY, (byte)0, this.owner);
        }
        if (this.tick == 4) {
            int offset = 10;
            if (this.direction == 0) {
                offset = -10;
            }
            GameScreen.addSkillEffect((short)16, 1, this.owner.posX + offset, this.owner.posY - this.owner.jumpHeight - this.owner.bodyHeight / 2, this.direction, this.owner);
        }
        if (this.tick == 5) {
            GameScreen.addSkillEffect((short)26, 1, this.target.posX, this.target.posY, (byte)2, this.owner);
        }
        // Hits resolve once the last frame is reached, and the same call is what finish uses to
        // end early.
        if (this.tick >= this.duration) {
            this.resolveHits();
        }
    }

    // Ends the animation at once and applies its hits.
    public final void finish() {
        this.resolveHits();
    }

    // Applies the collected hits, shows their numbers and effects, then clears the animation.
    private void resolveHits() {
        // The camera is reset only for the local player's own animation while view mode 1 is
        // active.
        if (this.owner == GameScreen.player && GameScreen.viewMode == 1) {
            GameScreen.viewMode = 0;
        }
        // For a synthetic hit no damage or numbers are applied, but the effect lists are still
        // cleared and the animation is still marked finished.
        if (!this.syntheticHit) {
            ObjectList spawned = this.targets;
            BattleAnimation anim = this;
            if (spawned != null && spawned.size() != 0) {
                for (int i = 0; i < spawned.size(); ++i) {
                    SpawnEntry spawn = (SpawnEntry)spawned.get(i);
                    Fighter entity;
                    // Hits on fighters that can no longer be found, or have been removed, are
                    // skipped without being applied.
                    if ((entity = Fighter.findChar(spawn.fighterId, (byte) spawn.fighterType)) == null || entity.offMap) {
                        continue;
                    }
                    boolean applied = BattleAnimation.applyEffect(spawn, entity, anim.owner, anim.owner);
                    // Death is triggered here only once and is skipped when lifeState is already
                    // 4. The owner is credited with the kill.
                    if (entity.hp <= 0 && entity.lifeState != 4) {
                        entity.die(anim.owner);
                    }
                    int color = 15;
                    if (!anim.actorsMissing(1) && anim.owner == GameScreen.player) {
                        color = 13;
                    }
                    int value = spawn.damage;
                    // Number mode 1 shows the value negated in color 14. That color is then
                    // overridden by 16 if the effect applied.
                    if (anim.owner.numberMode == 1) {
                        color = 14;
                        value = -value;
                    }
                    // When the game is frozen, only hits that involve the local player show
                    // numbers.
                    if (anim.owner == GameScreen.player || entity == GameScreen.player || !Game.frozen) {
                        // A zero amount always shows in style 17, whatever color was chosen above.
                        if (spawn.damage == 0) {
                            GameScreen.addNumber(value, entity.posX, entity.posY - entity.bodyHeight, spawn.numberStyle, (byte)17);
                        } else {
                            if (applied) {
                                color = 16;
                            }
                            GameScreen.addNumber(value, entity.posX, entity.posY - entity.bodyHeight, spawn.numberStyle, (byte)color);
                        }
                        // find the first effect code 1058 and show its effect on the hit fighter
                        Fighter caster = anim.owner;
                        Fighter partner = anim.owner;
                        Fighter source = caster;
                        Fighter hit = entity;
                        SpawnEntry checked = spawn;
                        int slot;
                        if (spawn != null && hit != null && source != null) {
                            int j = 0;
                            // The scan stops at the first effect code 1058 and spawns its effect
                            // once. slot stays -1 when no such code is found.
                            while (true) {
                                if (j >= checked.effectCodes.length) {
                                    slot = -1;
                                    break;
                                }
                                switch (checked.effectCodes[j]) {
                                    case 1058:
                                        GameScreen.addSkillEffect((short)20, 0, hit.posX, hit.posY - hit.bodyHeight / 2, (byte)hit.facing, partner);
                                        slot = j;
                                        break;
                                    default:
                                        j++;
                                        continue;
                                }
                                break;
                            }
                        } else {
                            slot = -1;
                        }
                        int effectSlot = slot;
                        // A secondary number is shown only for a positive value in the matched
                        // slot.
                        if (slot >= 0 && spawn.effectValues[effectSlot] > 0) {
                            GameScreen.addNumber(spawn.effectValues[effectSlot], entity.posX, entity.posY - entity.bodyHeight, spawn.numberStyle, (byte)25);
                        }
                    }
                }
                // A non-local owner whose hp has reached 0 or less dies after its own hits are
                // applied, for example from recoil.
                if (anim.owner != GameScreen.player && anim.owner.hp <= 0 && anim.owner.lifeState != 4) {
                    anim.owner.die(anim.owner);
                }
            }
        }
        // Both lists are emptied, and frame -1 marks the animation as done.
        this.effects.clear();
        this.particles.clear();
        this.finished = true;
        this.tick = -1;
    }

    // Straight projectile fired along the owner's move direction.
    private void initProjectile() {
        this.duration = 60;
        switch (this.shotType) {
            case 0: {
                this.primaryPart = new Sprite(0, 14, 14);
                break;
            }
        }
        this.scale = 8000;
        this.frameDivisor = 2;
        Fighter caster = this.owner;
        Scene2 base = this;
        if (caster != null) {
            // Move direction maps to an angle: 0 gives 180, 1 gives 270, 2 gives 0 and 3 gives 90.
            // Any other direction leaves the angle as it was.
            switch (caster.facing) {
                case 0: {
                    base.angle = 180;
                    break;
                }
                case 1: {
                    base.angle = 270;
                    break;
                }
                case 2: {
                    base.angle = 0;
                    break;
                }
                case 3: {
                    base.angle = 90;
                    break;
                }
            }
        } else {
            base.angle = 0;
        }
        base.speed = 4096;
        base.velX = 0;
        base.velY = 0;
        base.travel = 0;
        // Fixed-point step: speed times cos/sin is shifted right by 10, dividing by 1024. For
        // angle 0, with cos returning 1024, speedX is 4096 and speedY is 0.
        base.speedX = base.speed * Rand.cos(base.angle) >> 10;
        base.speedY = base.speed * Rand.sin(base.angle) >> 10;
    }

    private void initShockwave() {
        this.posY -= 6;
        if (this.direction == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        this.duration = 20;
        this.scale = 10;
        this.frameDivisor = 2;
        this.primaryPart = new Sprite(111, 40, 30, 40, 30);
        GameScreen.addSkillEffect((short)30, 0, this.posX, this.owner.posY - this.owner.bodyHeight / 2 - 3, 300, this.direction, this.owner);
    }

    private void initWave() {
        this.posY -= 6;
        // dir replaces the explicit direction branch that the other setups use.
        this.posX += 30 * this.dir;
        this.duration = 20;
        this.scale = 10;
        this.frameDivisor = 2;
        this.primaryPart = new Sprite(ResourceLoader.load("/eff/g111_a.png"), 6);
        GameScreen.addSkillEffect((short)53, 0, this.posX, this.owner.posY - this.owner.bodyHeight / 2 - 3, 300, this.direction, this.owner);
        GameScreen.addSkillEffect((short)30, 0, this.posX, this.owner.posY - this.owner.bodyHeight / 2 - 3, 300, this.direction, this.owner);
    }

    // Length grows with the number of hits, at least 12 frames.
    private void initRush() {
        // Three frames per hit plus 6. Two hits give 12 frames, and an empty hit list also gives
        // 12 through the floor below.
        this.duration = this.targets.size() * 3 + 6;
        if (this.duration < 12) {
            this.duration = 12;
        }
        this.primaryPart = new Sprite(1, 80, 40);
        if (this.skillId == 37) {
            this.secondaryPart = new Sprite(27, 24, 32);
        }
        if (this.direction == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
    }

    private void initDrop() {
        this.posY = this.owner.posY;
        this.duration = 12;
    }

    // Speed and length depend on the horizontal gap to the target.
    private void initOrbit() {
        this.primaryPart = new Sprite(10, 40, 47);
        int dx = this.owner.posX - this.target.posX;
        // Gaps over 50 always take 5 frames and cover all but 24 units; a gap of 74 moves 10 per
        // frame. Gaps of 25 to 50 move 5 per frame for (gap-24)/5 frames, which comes to 0 frames
        // for gaps of 25 to 28. Gaps of 24 or less stand still for a single frame.
        if (Rand.abs(dx) > 50) {
            this.duration = 5;
            this.velX = (Rand.abs(dx) - 24) / 5;
        } else if (Rand.abs(dx) > 24) {
            this.velX = 5;
            this.duration = (Rand.abs(dx) - 24) / 5;
        } else {
            this.duration = 1;
            this.velX = 0;
        }
        // Speed is computed as a positive value and made negative for direction 0, and the anchor
        // sits on the opposite side.
        if (this.direction == 0) {
            this.anchorX = 20;
            this.velX = -this.velX;
        } else {
            this.anchorX = -20;
        }
    }

    private void initGuard() {
        this.primaryPart = new Sprite(10, 40, 47);
        this.secondaryPart = new Sprite(11, 40, 50);
        this.duration = 7;
        this.anchorY = this.target.bodyHeight / 2;
        if (this.owner != null) {
            this.owner.locked = true;
            if (this.owner.mount != null) {
                this.owner.mount.setAction((byte)1);
            }
        }
        if (this.direction == 0) {
            this.targetX += 30;
        } else {
            this.targetX -= 30;
        }
    }

    private void initBlast() {
        this.primaryPart = new Sprite(12, 15, 15);
        this.scale = 24;
        this.duration = 15;
        this.posY -= 6;
        if (this.direction == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        GameScreen.addSkillEffect((short)30, 0, this.posX, this.owner.posY - this.owner.bodyHeight / 2, 300, this.direction, this.owner);
    }

    private void initSpin() {
        this.primaryPart = new Sprite(196, 15, 15);
        this.scale = 24;
        this.duration = 20;
        this.posY -= 6;
        if (this.direction == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
    }

    private void initDash() {
        this.primaryPart = new Sprite(197, 15, 10);
        // The direction is overwritten from the owner's facing before the offset is chosen.
        this.direction = (byte)this.owner.facing;
        this.scale = 12;
        this.duration = 20;
        this.posY -= 6;
        if (this.direction == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        GameScreen.addSkillEffect((short)30, 0, this.posX, this.owner.posY - this.owner.bodyHeight / 2, 600, this.direction, this.owner);
    }

    private void initSeek() {
        this.primaryPart = new Sprite(20, 10, 10);
        this.scale = 24;
        if (this.skillId == 206) {
            // prepare runs before the sprites are replaced, so these skills end with their own
            // sprites and step size.
            this.initFistStrike();
            this.primaryPart = new Sprite(305, 16, 12);
            this.secondaryPart = new Sprite(304, 10, 7);
            this.scale = 16;
        } else if (this.skillId == 207) {
            this.initFistStrike();
            this.primaryPart = new Sprite(20, 10, 10);
            this.secondaryPart = new Sprite(304, 10, 7);
            this.scale = 16;
        }
        this.duration = 5;
        this.posY -= 6;
        if (this.direction == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        int dx = this.targetX - this.posX;
        int dy = this.targetY - this.posY;
        fitToBounds(dx, dy, null);
        if (this.skillId == 206) {
            // Skill 206 picks its sprite frame from the aim angle, using the delta measured after
            // the 30-unit offset.
            this.spriteFrame = sizeFor(Rand.angle(dx, dy));
        }
        GameScreen.addSkillEffect((short)3, 0, this.posX, this.posY, this.direction, this.owner);
        // The step count computed by aim is kept before the 5-frame floor, so seekFrames can be
        // lower than frameCount.
        this.seekFrames = this.duration;
        // Even a very short aim lasts at least 5 frames.
        if (this.duration < 5) {
            this.duration = 5;
        }
    }

    private void initThrow() {
        this.primaryPart = new Sprite(53, 9, 9);
        this.secondaryPart = new Sprite(20, 10, 10);
        this.scale = 24;
        this.duration = 5;
        this.posY -= 6;
        if (this.direction == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        // aim fills and returns the given Shot. The throw's shot is kind 1, while the leap uses
        // kind 0.
        Shot shot = fitToBounds(this.targetX - this.posX, this.targetY - this.posY, new Shot());
        shot.kind = 1;
        GameScreen.addSkillEffect((short)1, 0, this.posX, this.posY, this.direction, this.owner);
        this.effects.add(shot);
    }

    private void initLeap() {
        this.primaryPart = new Sprite(22, 70, 50);
        this.secondaryPart = new Sprite(298, 24, 24, 6);
        this.duration = 10;
        // Only skills 53 and 163 get the extra glow.
        if (this.skillId == 53 || this.skillId == 163) {
            this.tertiaryPart = new Sprite(27, 24, 24);
        }
        this.appearance = this.owner.mount;
        this.scale = 12;
        this.posY += 5;
        Shot shot = fitToBounds(this.targetX - this.posX, this.targetY - this.posY, new Shot());
        shot.kind = 0;
        this.effects.add(shot);
    }

    private void initSlash() {
        this.primaryPart = new Sprite(22, 70, 50);
        this.secondaryPart = new Sprite(298, 24, 24, 6);
        // Skill 222 also takes the 190 trail and then adds its own main and extra sprites.
        if (this.skillId == 190 || this.skillId == 222) {
            this.secondaryPart = new Sprite(299, 26, 26, 2);
            if (this.skillId == 222) {
                this.primaryPart = new Sprite(324, 70, 50);
                this.quaternaryPart = new Sprite(326, 26, 26, 3);
            }
        }
        this.appearance = this.owner.mount;
        this.duration = 24;
        this.tertiaryPart = new Sprite(27, 24, 24);
        this.scale = 12;
        int offset = 0;
        if (this.direction == 0) {
            offset = 15;
        } else {
            offset = -15;
        }
        GameScreen.addSkillEffect((short)30, 0, this.posX + offset, this.owner.posY - this.owner.bodyHeight / 2, 500, this.direction, this.owner);
    }

    private void initRoar() {
        this.anchorY = this.posY;
        this.posY += this.owner.bodyHeight / 2;
        this.scale = 12;
        this.primaryPart = new Sprite(28, 46, 50, 46, 50);
        this.secondaryPart = new Sprite(29, 28, 30, 28, 30);
        this.tertiaryPart = new Sprite(298, 24, 24, 6);
        this.appearance = this.owner.mount;
        if (this.direction == 0) {
            this.anchorX = this.posX - 20;
        } else {
            this.anchorX = this.posX + 20;
        }
        if (this.direction == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        // Skill 139 uses a 500 ms effect and returns early, so the default sprite and the 300 ms
        // effect are skipped.
        if (this.skillId == 139) {
            this.quaternaryPart = new Sprite(27, 24, 24);
            GameScreen.addSkillEffect((short)30, 0, this.posX, this.owner.posY - this.owner.bodyHeight / 2, 500, this.direction, this.owner);
            return;
        }
        this.quaternaryPart = new Sprite(13, 24, 24);
        GameScreen.addSkillEffect((short)30, 0, this.posX, this.owner.posY - this.owner.bodyHeight / 2, 300, this.direction, this.owner);
    }

    private void initTriple() {
        this.anchorY = this.posY;
        this.posY += this.owner.bodyHeight / 2;
        this.scale = 12;
        this.tertiaryPart = new Sprite(298, 24, 24, 6);
        this.appearance = this.owner.mount;
        if (this.direction == 0) {
            this.anchorX = this.posX - 20;
        } else {
            this.anchorX = this.posX + 20;
        }
        if (this.direction == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        this.quaternaryPart = new Sprite(27, 24, 24);
        GameScreen.addSkillEffect((short)30, 0, this.posX, this.owner.posY - this.owner.bodyHeight / 2, 500, this.direction, this.owner);
        // Three sprites used by the per-frame table.
        this.silhouette = new Sprite[3];
        this.silhouette[0] = new Sprite(25, 80, 40, 60, 30);
        this.silhouette[1] = new Sprite(24, 15, 60);
        this.silhouette[2] = new Sprite(81, 24, 24);
    }

    private void initMorph() {
        this.frameDivisor = 2;
        this.scale = 16;
        this.duration = 16;
        this.primaryPart = new Sprite(31, 70, 70);
        this.direction = (byte)(this.owner.facing);
        int duration = 300;
        // Skills 12, 188 and 220 run 24 frames and keep the spawned effect for 600 instead of 300.
        if (this.skillId == 12) {
            this.secondaryPart = new Sprite(77, 64, 75, 43, 50);
            this.tertiaryPart = new Sprite(224, 22, 28);
            this.quaternaryPart = new Sprite(78, 22, 28);
            this.duration = 24;
            duration = 600;
        } else if (this.skillId == 188 || this.skillId == 220) {
            this.secondaryPart = new Sprite(282, 64, 75);
            if (this.skillId == 220) {
                this.tertiaryPart = new Sprite(325, 32, 31);
                this.quinaryPart = new Sprite(224, 22, 28);
            } else {
                this.tertiaryPart = new Sprite(224, 22, 28);
            }
            this.quaternaryPart = new Sprite(283, 22, 28);
            this.primaryPart = new Sprite(284, 70, 70);
            this.duration = 24;
            duration = 600;
        } else if (this.skillId == 49) {
            this.secondaryPart = new Sprite(78, 22, 28);
            this.tertiaryPart = new Sprite(102, 35, 19);
        } else if (this.skillId == 50) {
            this.tertiaryPart = new Sprite(103, 35, 19, 35, 19);
            this.secondaryPart = new Sprite(78, 22, 28);
        }
        // The start point is saved before the 16-unit forward offset is applied.
        this.savedX2 = this.posX;
        this.savedY2 = this.owner.posY;
        if (this.direction == 0) {
            this.posX -= 16;
        } else {
            this.posX += 16;
        }
        // The effect sits at two thirds of the owner's height above its feet.
        GameScreen.addSkillEffect((short)30, 0, this.posX, this.owner.posY - (this.owner.bodyHeight / 3 << 1), duration, this.direction, this.owner);
    }

    private void initIdle() {
        this.duration = 12;
        if (this.skillId == 15) {
            this.duration = 15;
        }
    }

    private void initPounce() {
        this.tertiaryPart = new Sprite(71, 64, 25);
        this.primaryPart = new Sprite(88, 32, 70);
        this.duration = 20;
        this.scale = 12;
    }

    private void initDrift() {
        this.scale = 12;
        this.posY = this.owner.posY + 5;
    }

    // Moves 90 units from the owner toward the target in equal steps.
    private void initHoming() {
        this.primaryPart = new Sprite(8, 40, 47, 40, 47);
        this.owner.locked = true;
        if (this.owner.mount != null) {
            this.owner.mount.setAction((byte)1);
        }
        this.posX = this.owner.posX;
        this.posY = this.owner.posY;
        this.targetX = this.target.posX;
        this.targetY = this.target.posY;
        this.scale = 20;
        int angle = 0;
        angle = Rand.angle(this.targetX - this.posX, this.targetY - this.posY);
        // The aim point is cut to 90 units along the angle, so the travel never depends on how far
        // away the target stands. The divide by 1000 assumes cos and sin return values scaled by
        // 1000.
        this.targetX = this.posX + 90 * Rand.cos(angle) / 1000;
        this.targetY = this.posY + 90 * Rand.sin(angle) / 1000;
        int dx = this.targetX - this.posX;
        int dy = this.targetY - this.posY;
        // Both deltas are kept non-zero so the step split below never produces an all-zero move.
        if (dy == 0) {
            dy = 1;
        }
        if (dx == 0) {
            dx = 1;
        }
        // Step count is the distance over the step size, at least 1. For dx 90 and dy 1, the
        // distance is about 90, giving 4 steps of 22 on x.
        int steps = Fighter.length(dx, dy) / this.scale;
        if (steps == 0) {
            steps = 1;
        }
        int stepX = dx / steps;
        int stepY = dy / steps;
        // Each step is clamped so that one frame never moves further than the whole delta.
        if (Rand.abs(stepX) > Rand.abs(dx)) {
            stepX = dx;
        }
        if (Rand.abs(stepY) > Rand.abs(dy)) {
            stepY = dy;
        }
        this.velX = stepX;
        this.velY = stepY;
        // One frame per step, with the middle frame recorded for later use.
        this.duration = steps;
        if (this.duration > 0) {
            this.midFrame = (byte)(this.duration / 2);
        }
    }

    private void initCall() {
        // Pausing is applied only when the local player is the owner.
        if (this.owner == GameScreen.player) {
            Camera.paused = true;
        }
        this.duration = 11;
        // place the owner beside the target
        if (!actorsMissing(3)) {
            // The owner is moved beside the target at 21 times its move speed, on the side set by
            // direction 2. A gone target leaves the owner where it is.
            this.owner.posX = this.target.posX + this.owner.moveSpeed * 3 * 7;
            if (this.direction == 2) {
                this.owner.posX = this.target.posX - this.owner.moveSpeed * 3 * 7;
            }
            this.owner.posY = this.target.posY;
        }
        this.primaryPart = new Sprite(4, 20, 20);
        this.secondaryPart = new Sprite(8, 40, 47, 40, 47);
    }

    private void initSummon() {
        this.direction = (byte)this.owner.facing;
        for (int i = 0; i < 2; ++i) {
            int spreadY = 25;
            // The vertical spread is half the owner's height when that height is above 1, and 25
            // otherwise.
            if (this.owner.bodyHeight > 1) {
                spreadY = this.owner.bodyHeight / 2;
            }
            Particle particle = new Particle(this.posX + Rand.spread(20), this.posY + Rand.spread(spreadY));
            this.effects.add(particle);
        }
        this.duration = 16;
        if (this.direction == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        this.secondaryPart = new Sprite(299, 26, 26, 2);
        this.primaryPart = new Sprite(273, 24, 24, 4);
        this.appearance = this.owner.mount;
    }

    private void initRaise() {
        this.duration = 20;
        this.scale = 10;
        this.savedX2 = this.posX;
        // The side is taken from owner.facing here, whereas most setups use direction.
        if (this.owner.facing == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        this.appearance = this.owner.mount;
        if (this.skillId == 31) {
            this.primaryPart = new Sprite(83, 14, 14);
            this.secondaryPart = new Sprite(298, 24, 24, 6);
        } else if (this.skillId == 55 || this.skillId == 56 || this.skillId == 191 || this.skillId == 223) {
            this.primaryPart = new Sprite(81, 24, 24);
            this.secondaryPart = new Sprite(299, 26, 26, 2);
            this.tertiaryPart = new Sprite(27, 24, 24);
            // Skills 56, 191 and 223 run 26 frames and add a 1000 ms effect.
            if (this.skillId == 56 || this.skillId == 191 || this.skillId == 223) {
                GameScreen.addSkillEffect((short)30, 0, this.posX, this.owner.posY - (this.owner.bodyHeight / 3 << 1), 1000, this.direction, this.owner);
                this.duration = 26;
            }
        }
    }

    private void initBrace() {
        this.duration = 16;
        if (this.direction == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        this.appearance = this.owner.mount;
        this.secondaryPart = new Sprite(298, 24, 24, 6);
        if (this.skillId == 51) {
            this.primaryPart = new Sprite(299, 26, 26, 2);
        }
    }

    private void initCast() {
        if (this.direction == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        this.posY -= 15;
        this.primaryPart = new Sprite(116, 38, 53);
        this.secondaryPart = new Sprite(117, 38, 22);
        this.duration = 10;
        int handX = this.posX;
        // The effect is placed 45 units back toward the owner from the shifted position.
        if (this.direction == 0) {
            handX += 45;
        } else {
            handX -= 45;
        }
        GameScreen.addSkillEffect((short)30, 0, handX, this.posY - 30, 300, this.direction, this.owner);
    }

    private void initPrep() {
        if (this.direction == 0) {
            this.posX -= 26;
        } else {
            this.posX += 26;
        }
        this.posY -= 15;
        this.primaryPart = new Sprite(116, 38, 53);
        this.duration = 2;
    }

    private void initKick() {
        if (this.direction == 0) {
            this.posX -= 14;
        } else {
            this.posX += 14;
        }
        this.posY -= 10;
        this.duration = 6;
        if (this.skillId == 73) {
            this.primaryPart = new Sprite(115, 34, 27);
        } else {
            this.primaryPart = new Sprite(35, 34, 27);
        }
    }

    private void initArrow() {
        if (this.direction == 0) {
            this.posX -= 14;
        } else {
            this.posX += 14;
        }
        this.savedX2 = this.posX;
        this.savedY2 = this.posY - 10;
        this.scale = 14;
        this.primaryPart = new Sprite(47, 41, 14);
        this.secondaryPart = new Sprite(35, 34, 27);
        fitToBounds(this.targetX - this.posX, this.targetY - this.posY, null);
        // The trail starts on a random frame.
        this.spriteFrame = Rand.nextInt(this.secondaryPart.frameCount);
    }

    private void initSnap() {
        if (this.direction == 0) {
            this.posX -= 25;
        } else {
            this.posX += 25;
        }
        this.scale = 14;
        this.primaryPart = new Sprite(20, 10, 10);
        fitToBounds(this.targetX - this.posX, this.targetY - this.posY, null);
        GameScreen.addSkillEffect((short)3, 0, this.posX, this.posY, this.direction, this.owner);
    }

    private void initSpawn() {
        this.scale = 12;
        if (this.skillId == 145) {
            this.primaryPart = new Sprite(60, 15, 15);
        } else if (this.skillId == 146) {
            this.primaryPart = new Sprite(59, 23, 23);
        } else if (this.skillId == 147) {
            this.primaryPart = new Sprite(20, 10, 10);
        } else if (this.skillId == 148) {
            this.primaryPart = new Sprite(73, 20, 20);
            this.frameDivisor = 2;
            this.scale = 14;
        } else {
            this.primaryPart = new Sprite(114, 21, 14);
        }
        fitToBounds(this.targetX - this.posX, this.targetY - this.posY, null);
        // The owner cannot act while this projectile is out.
        this.owner.canAct = false;
    }

    private void initRun() {
        this.duration = 44;
        this.scale = 12;
        this.primaryPart = new Sprite(8, 40, 47, 40, 47);
        GameScreen.addSkillEffect((short)30, 0, this.posX, this.posY, 300, this.direction, this.owner);
        if (this.skillId == 282) this.secondaryPart = new Sprite(ResourceLoader.load("/eff/eff_run.png"), 3);
    }

    private void initSink() {
        this.duration = 50;
        this.scale = 12;
        this.primaryPart = new Sprite(88, 32, 70);
        this.posY = this.owner.posY;
    }

    private void initRise() {
        this.duration = 16;
        if (this.skillId == 183 || this.skillId == 215) {
            this.duration = 18;
        }
        this.scale = 12;
        this.primaryPart = new Sprite(88, 32, 70);
        if (this.skillId == 215) {
            this.primaryPart = new Sprite(319, 32, 70);
        }
        this.posY = this.owner.posY;
    }

    private void initCombo() {
        this.duration = 20;
        this.scale = 12;
        this.primaryPart = new Sprite(319, 32, 70);
        this.posY = this.owner.posY;
        this.secondaryPart = new Sprite(ResourceLoader.load("/eff/eff_zoro_3.png"), 9);
        // sprite frame shown on each animation frame
        int[] map = new int[20];
        map[2] = 1;
        map[3] = 1;
        map[4] = 2;
        map[5] = 2;
        map[6] = 2;
        map[7] = 3;
        map[8] = 3;
        map[9] = 4;
        map[10] = 5;
        map[11] = 5;
        map[12] = 6;
        map[13] = 7;
        map[14] = 7;
        map[15] = 8;
        map[16] = 8;
        map[17] = 8;
        map[18] = 8;
        map[19] = 8;
        this.frameIds = map;
    }

    private void initAim() {
        // -1 is the default bounce value, and skill 214 sets it to 0.
        this.bounceSpeed = -1;
        this.duration = 30;
        if (this.skillId == 182) {
            this.primaryPart = new Sprite(276, 90, 50);
        } else if (this.skillId == 214) {
            this.primaryPart = new Sprite(317, 90, 50);
            this.bounceSpeed = 0;
        } else {
            this.primaryPart = new Sprite(1, 80, 40);
        }
        this.secondaryPart = new Sprite(27, 24, 32);
        this.tertiaryPart = new Sprite(8, 40, 47, 40, 47);
        this.direction = (byte)(this.owner.facing);
    }

    private void initQuake() {
        if (this.owner == GameScreen.player) {
            Camera.paused = true;
        }
        // The owner is placed 30 units from the target on the side set by direction 2.
        if (!actorsMissing(3)) {
            this.owner.posX = this.target.posX + 30;
            if (this.direction == 2) {
                this.owner.posX = this.target.posX - 30;
            }
            this.owner.posY = this.target.posY;
        }
        int offsetX = -15;
        if (this.direction == 0) {
            offsetX = 15;
        }
        GameScreen.addSkillEffect((short)30, 0, this.posX + offsetX, this.posY, 300, this.direction, this.owner);
        this.primaryPart = new Sprite(4, 20, 20);
        this.secondaryPart = new Sprite(8, 40, 47, 40, 47);
        this.tertiaryPart = new Sprite(11, 40, 50);
        this.duration = 34;
    }

    private void initSlam() {
        if (this.owner == GameScreen.player) {
            Camera.paused = true;
        }
        if (!actorsMissing(3)) {
            this.owner.posX = this.target.posX + 30;
            if (this.direction == 2) {
                this.owner.posX = this.target.posX - 30;
            }
            this.owner.posY = this.target.posY;
        }
        this.primaryPart = new Sprite(4, 20, 20);
        this.secondaryPart = new Sprite(8, 40, 47, 40, 47);
        this.tertiaryPart = new Sprite(11, 40, 50);
        if (this.skillId == 213) {
            this.quaternaryPart = new Sprite(316, 44, 47);
        }
        this.duration = 24;
    }

    private void initFlurry() {
        if (this.direction == 0) {
            this.savedX2 = this.posX - 10;
            this.posX -= 20;
        } else {
            this.savedX2 = this.posX + 10;
            this.posX += 20;
        }
        this.savedY2 = this.posY - 12;
        this.primaryPart = new Sprite(114, 16, 13);
        this.secondaryPart = new Sprite(35, 34, 27);
        this.duration = 6;
        // Drifts 3 units per frame in the facing direction, 18 units over the 6 frames.
        this.velX = 3 * this.dir;
    }

    private void initSwipe() {
        this.duration = 5;
        this.primaryPart = new Sprite(120, 50, 25);
        if (this.skillId == 143) {
            this.primaryPart = new Sprite(2, 53, 29);
        }
        if (this.skillId == 149) {
            this.primaryPart = new Sprite(68, 28, 44);
        }
        // Mode 1 moves 8 per frame along x for 5 frames, 40 units in all.
        this.frameDivisor = 1;
        if (this.direction == 0) {
            this.posX -= 10;
        } else {
            this.posX += 10;
        }
        if (this.direction == 0) {
            this.velX = -8;
        } else {
            this.velX = 8;
        }
    }

    private void initArc() {
        this.frameDivisor = 1;
        if (this.direction == 0) {
            this.posX -= 10;
        } else {
            this.posX += 10;
        }
        if (this.direction == 0) {
            this.speedX = -12;
        } else {
            this.speedX = 12;
        }
        this.scale = 12;
        this.primaryPart = new Sprite(120, 50, 25);
        if (this.skillId == 144) {
            this.primaryPart = new Sprite(2, 53, 29);
        }
        fitToBounds(this.targetX - this.posX, this.targetY - this.posY, null);
    }
/**
 * Per-type setup for a battle effect. Each init method fills the sprites, duration and start
 * position for one attack style; sides 0 and 2 mirror the horizontal offsets, so most offsets flip
 * sign with side.
 */
    private int swayDirection;
    private int dispatchAnchorX;
    private int dispatchAnchorY;
    private int radius;

    /**
     * Moves the player to 48 pixels on the near side of the target and anchors the effect at
     * mid-height of the player. Type 227 uses a larger pair of sprite sheets than every other
     * type.
     */
    private void initBehindTargetStrike() {
        duration = 26;
        if (skillId == 227) {
            primaryPart = new Sprite(317, 90, 50);
            secondaryPart = new Sprite(334, 75, 42);
        } else {
            primaryPart = new Sprite(1, 80, 40);
            secondaryPart = new Sprite(62, 48, 34);
        }
        // Place the player just in front of the target
        if (!actorsMissing(3)) {
            owner.posX = target.posX - dir * 48;
            owner.posY = target.posY;
            posX = owner.posX;
            posY = owner.posY - owner.bodyHeight / 2;
        }
        for (int i = 0; i < 2; i++) {
            Particle dust = new Particle();
            dust.x = posX + dir * 15;
            dust.y = posY;
            // Horizontal speed is 5 or 6 in the facing direction; vertical speed comes from
            // Rand.spread(2).
            dust.velX = dir * (5 + Rand.nextInt(2));
            dust.velY = Rand.spread(2);
            dust.life = 6 + Rand.nextInt(3);
            // About one dust particle in three gets kind 0, the rest kind 1.
            dust.kind = Rand.nextInt(3) == 0 ? 0 : 1;
            effects.add(dust);
        }
    }

    private void initFlashStrike() {
        // The flash spawns 20 pixels ahead of the attacker: +20 unless side is 2, where it is -20.
        int offsetX = 20;
        if (direction == 2) {
            offsetX = -20;
        }
        GameScreen.addSkillEffect((short) 30, 0, posX + offsetX, posY, 300, direction, caster);
        duration = 8;
    }

    private void initFistStrike() {
        duration = 5;
        primaryPart = new Sprite(186, 19, 22);
        secondaryPart = new Sprite(187, 20, 20);
        tertiaryPart = new Sprite(120, 50, 25);
        scale = 14;
        // Shifts the effect 14 pixels toward side 0's left, or right for side 2.
        int offsetX = -14;
        if (direction == 2) {
            offsetX = 14;
        }
        posX += offsetX;
    }

    private void initSwordSlash() {
        primaryPart = new Sprite(125, 60, 44, 60, 44);
        secondaryPart = new Sprite(126, 45, 45);
        tertiaryPart = new Sprite(3, 30, 50);
        quaternaryPart = new Sprite(128, 16, 16);
        scale = 24;
        int offsetX = -14;
        if (direction == 2) {
            offsetX = 14;
        }
        // The anchor is absolute here (posX plus offset); in other methods dispatchAnchorX holds a
        // relative offset instead.
        dispatchAnchorX = posX + offsetX;
        dispatchAnchorY = posY + 14;
        duration = 49;
    }

    private void initQuickJab() {
        duration = 5;
        int offsetX = -25;
        if (direction == 2) {
            offsetX = 25;
        }
        posX += offsetX;
        primaryPart = new Sprite(124, 27, 22);
        scale = 10;
    }

    private void initLowKick() {
        duration = 8;
        primaryPart = new Sprite(120, 50, 25);
        int offsetX = -25;
        if (direction == 2) {
            offsetX = 25;
        }
        posX += offsetX;
        posY += 10;
    }

    private void initDropOnTarget() {
        primaryPart = new Sprite(45, 80, 25);
        secondaryPart = new Sprite(8, 40, 47, 40, 47);
        duration = 18;
        owner.visibleFlag = true;
        targetY = target.posY;
        posY = owner.posY;
    }

    private void initSparkStrike() {
        duration = 5;
        primaryPart = new Sprite(131, 20, 10);
        secondaryPart = new Sprite(27, 12, 12);
        tertiaryPart = new Sprite(120, 50, 25);
        scale = 14;
        int offsetX = -14;
        if (direction == 2) {
            offsetX = 14;
        }
        posX += offsetX;
    }

    private void initProjectileThrow() {
        primaryPart = new Sprite(120, 50, 25);
        duration = 27;
        // Here dispatchAnchorX is a relative offset from posX, not an absolute position.
        dispatchAnchorX = -15;
        if (direction == 2) {
            dispatchAnchorX = 15;
        }
        // Speed covers the gap from the launch point to targetX in five steps, with integer
        // division. Example: targetX 100, posX 20, dispatchAnchorX -15 gives (100 - 5) / 5 = 19.
        speedX = (targetX - (posX + dispatchAnchorX)) / 5;
    }

    private void initStraightShot() {
        primaryPart = new Sprite(130, 48, 39);
        duration = 12;
        // Five steps to close the gap, truncated toward zero; any remainder of the distance is not
        // covered by speed.
        speedX = (targetX - posX) / 5;
    }

    private void initShortHit() {
        duration = 10;
        primaryPart = new Sprite(120, 50, 25);
        int offsetX = -14;
        if (direction == 2) {
            offsetX = 14;
        }
        posX += offsetX;
    }

    private void initPillarStrike() {
        primaryPart = new Sprite(129, 40, 80);
        secondaryPart = new Sprite(76, 32, 70);
        targetY = target.posY;
        duration = 15;
    }

    private void initSpinningBlade() {
        duration = 32;
        primaryPart = new Sprite(144, 37, 55);
        dispatchAnchorX = -30;
        if (direction == 2) {
            dispatchAnchorX = 30;
        }
        posY -= 5;
        GameScreen.addSkillEffect((short) 30, 0, posX, posY, 300, direction, caster);
    }

    private void initLongBulletFlash() {
        scale = 14;
        primaryPart = new Sprite(20, 10, 10);
        duration = 40;
        posY -= 5;
        int offsetX = 10;
        if (direction == 2) {
            offsetX = -10;
        }
        posX += offsetX;
        GameScreen.addSkillEffect((short) 30, 0, posX, posY, 300, direction, caster);
    }

    private void initBullet() {
        scale = 14;
        primaryPart = new Sprite(20, 10, 10);
        duration = 20;
        posY -= 5;
        int offsetX = 10;
        if (direction == 2) {
            offsetX = -10;
        }
        posX += offsetX;
    }

    private void initSlingShot() {
        scale = 14;
        primaryPart = new Sprite(81, 24, 24);
        // Types 150 to 153 replace the default sheet; 151 to 153 share one sheet and pick a
        // variant.
        if (skillId == 150) {
            primaryPart = new Sprite(83, 14, 14);
        } else if (skillId == 151) {
            primaryPart = new Sprite(80, 30, 15);
            variant = 0;
        } else if (skillId == 152) {
            primaryPart = new Sprite(80, 30, 15);
            variant = 1;
        } else if (skillId == 153) {
            primaryPart = new Sprite(80, 30, 15);
            variant = 2;
        }
        duration = 24;
        posY -= 10;
        int offsetX = 10;
        if (direction == 2) {
            offsetX = -10;
        }
        // Only type 113 keeps the 24-tick duration and spawns a flash. Every other type is cut to
        // 8 ticks with a slower frame interval.
        if (skillId == 113) {
            GameScreen.addSkillEffect((short) 30, 0, posX, posY, 600, direction, caster);
        } else {
            duration = 8;
            scale = 16;
        }
        posX += offsetX;
    }

    private void initTwinHitOffsets() {
        duration = 30;
        primaryPart = new Sprite(137, 75, 65);
        // Two fixed hit points relative to posX and posY; only the second one's x flips for side
        // 2.
        offsets = new int[2][];
        offsets[0] = new int[2];
        offsets[1] = new int[2];
        offsets[0][0] = 0;
        offsets[0][1] = -37;
        offsets[1][0] = -28;
        offsets[1][1] = -28;
        int offsetX = 25;
        if (direction == 2) {
            offsets[1][0] = 28;
            offsetX = -25;
        }
        GameScreen.addSkillEffect((short) 30, 0, posX + offsetX, posY, 300, direction, caster);
    }

    private void initRecoilShot() {
        primaryPart = new Sprite(134, 30, 42);
        secondaryPart = new Sprite(135, 20, 20);
        scale = 12;
        int offsetX = 10;
        dispatchAnchorX = 15;
        accel = -10;
        // The mirror test here is side 0, not side 2 as in most other methods. The defaults
        // therefore suit every side other than 0.
        if (direction == 0) {
            offsetX = -10;
            dispatchAnchorX = -15;
            accel = 10;
        }
        posX += offsetX;
        posY -= 5;
        duration = 22;
    }

    private void initRecoilShotWithTrail() {
        primaryPart = new Sprite(134, 30, 42);
        secondaryPart = new Sprite(136, 16, 12);
        tertiaryPart = new Sprite(131, 20, 10);
        scale = 8;
        int offsetX = 10;
        dispatchAnchorX = 15;
        accel = -10;
        if (direction == 0) {
            offsetX = -10;
            dispatchAnchorX = -15;
            accel = 10;
        }
        posX += offsetX;
        posY -= 5;
        duration = 22;
        // Keeps the launch point so the trail can be drawn from it later.
        savedX = posX;
        savedY = posY;
    }

    private void initSplitParticles() {
        owner.locked = false;
        duration = 30;
        primaryPart = new Sprite(133, 36, 44);
        // The two particles sit 30 pixels apart, with opposite vertical offsets of 3. Those
        // offsets swap sign, like speedX, for side 2.
        int offsetY = 3;
        speedX = -8;
        if (direction == 2) {
            offsetY = -3;
            speedX = 8;
        }
        Particle left = new Particle(posX - 15, posY + offsetY);
        left.kind = 0;
        left.facing = 4;
        effects.add(left);
        Particle right = new Particle(posX + 15, posY - offsetY);
        right.kind = 1;
        right.facing = 4;
        effects.add(right);
    }

    private void initWideSwing() {
        primaryPart = new Sprite(132, 60, 35);
        int offsetX = 25;
        int offsetY = 10;
        if (direction == 0) {
            offsetX = -25;
        }
        // Types 65 and 70 use another sheet with a slightly wider, lower offset, and are drawn at
        // depth -1. Only 70 adds a second sprite.
        if (skillId == 65 || skillId == 70) {
            primaryPart = new Sprite(215, 60, 35);
            if (skillId == 70) {
                scale = 16;
                secondaryPart = new Sprite(216, 18, 18);
            }
            offsetX = 28;
            if (direction == 0) {
                offsetX = -28;
            }
            offsetY = 13;
            depth = -1;
        }
        duration = 6;
        posX += offsetX;
        posY += offsetY;
    }

    private void initSideBursts() {
        duration = 34;
        scale = 12;
        primaryPart = new Sprite(78, 22, 28);
        secondaryPart = new Sprite(20, 10, 10);
        Particle left = new Particle(posX - 18, posY - 10);
        left.style = Rand.nextInt(3);
        effects.add(left);
        Particle right = new Particle(posX + 18, posY - 10);
        right.style = Rand.nextInt(3);
        effects.add(right);
    }

    private void initDoubleFlash() {
        duration = 10;
        int offsetX = 15;
        if (direction == 0) {
            offsetX = -15;
        }
        // The flash goes on the far side while the effect moves forward: they end up 2 * 15 = 30
        // pixels apart.
        GameScreen.addSkillEffect((short) 30, 0, posX - offsetX, posY, 300, direction, caster);
        posX += offsetX;
    }

    private void initSlamFromAbove() {
        primaryPart = new Sprite(45, 80, 25);
        secondaryPart = new Sprite(8, 40, 47, 40, 47);
        duration = 38;
        posY = owner.posY;
        // Stores the absolute starting point, taken after posY has been snapped to the player.
        dispatchAnchorX = posX;
        dispatchAnchorY = posY;
    }

    private void initMultiHitCombo() {
        primaryPart = new Sprite(148, 104, 85);
        secondaryPart = new Sprite(149, 73, 73);
        tertiaryPart = new Sprite(150, 66, 70, 42, 45);
        owner.visibleFlag = false;
        offsets = new int[5][];
        offsets[0] = new int[2];
        offsets[1] = new int[2];
        offsets[2] = new int[2];
        offsets[3] = new int[2];
        offsets[4] = new int[2];
        offsets[0][0] = -15;
        offsets[0][1] = -30;
        offsets[1][0] = -30;
        offsets[1][1] = 10;
        offsets[2][0] = 38;
        offsets[2][1] = -30;
        offsets[3][0] = -30;
        offsets[3][1] = -20;
        offsets[4][0] = -20;
        offsets[4][1] = 20;
        // Mirror the horizontal offsets when facing the other way
        if (direction == 2) {
            for (int i = 0; i < offsets.length; i++) {
                offsets[i][0] = -offsets[i][0];
            }
        }
        GameScreen.addSkillEffect((short) 30, 0, posX + offsets[2][0], posY + offsets[2][1], 350, direction, caster);
        duration = 20;
    }

    private void initGroundWave() {
        primaryPart = new Sprite(146, 96, 24);
        secondaryPart = new Sprite(147, 48, 12);
        tertiaryPart = new Sprite(256, 80, 40);
        owner.visibleFlag = false;
        duration = 40;
        scale = 30;
    }

    private void initAreaBurst() {
        primaryPart = new Sprite(145, 80, 80, 60, 60);
        duration = 12;
        owner.visibleFlag = false;
        // With several targets, one burst is placed at each target's body centre and no offset is
        // applied. kind 2 marks a target to the right of the effect and kind 0 one to the left or
        // level with it. Null refs and fighters that cannot be found are skipped.
        if (targets.size() > 1) {
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry ref;
                Fighter fighter;
                if ((ref = (SpawnEntry) targets.get(i)) != null && (fighter = Fighter.findChar(ref.id, ref.kind)) != null) {
                    Particle burst = new Particle(fighter.posX, fighter.posY - fighter.bodyHeight / 2);
                    if (posX < burst.x) {
                        burst.kind = 2;
                    } else {
                        burst.kind = 0;
                    }
                    effects.add(burst);
                }
            }
            return;
        }
        // This offset is used only with zero or one target.
        int offsetX = -15;
        if (direction == 2) {
            offsetX = 15;
        }
        posX += offsetX;
        posY -= 10;
    }

    private void initArcThrow() {
        primaryPart = new Sprite(144, 37, 55);
        duration = 30;
        dispatchAnchorX = -25;
        dispatchAnchorY = -25;
        if (direction == 2) {
            dispatchAnchorX = 25;
        }
        speedX = (targetX - (posX + dispatchAnchorX)) / 5;
        GameScreen.addSkillEffect((short) 30, 0, posX, posY, 300, direction, caster);
    }

    private void initFallingDebris() {
        duration = 40;
        primaryPart = new Sprite(179, 54, 25);
        for (int i = 0; i < 5; i++) {
            Particle debris = new Particle();
            // Debris starts up to 29 pixels above zero, with x left at the Particle default.
            debris.y = -Rand.nextInt(30);
            debris.velY = Rand.signedBetween(3, 8);
            debris.style = Rand.nextInt(3);
            effects.add(debris);
        }
    }

    private void initArcingLob() {
        // Plans a lob. It rises for a fixed number of steps, slowing by accel each step, then
        // falls until it reaches destY. Horizontal speed is spread over the whole flight.
        accel = 4;
        steps = 6;
        // Height gained while rising for the given number of steps
        int rise = 0;
        for (int step = 1; step <= steps; step++) {
            // Example with accel 4 and 6 steps: rise = -(4 + 8 + ... + 24) = -84.
            rise -= step * accel;
        }
        primaryPart = new Sprite(83, 14, 14);
        secondaryPart = new Sprite(51, 9, 9);
        tertiaryPart = new Sprite(52, 5, 5);
        posX = owner.posX;
        posY = owner.posY - owner.bodyHeight / 2;
        // x is kept scaled by 1000 so fixedVelX can carry sub-pixel speed.
        dispatchAnchorX = posX * 1000;
        dispatchAnchorY = posY;
        // Negative while the peak is still above destY, meaning more falling is needed.
        int remaining = rise - (targetY - posY);
        int totalSteps = steps - 1;
        // Count the falling steps needed to reach the destination height
        if (remaining < 0) {
            for (int step = 1; step < 60; step++) {
                if ((remaining += step * accel) >= 0) {
                    totalSteps += step;
                    break;
                }
            }
        }
        fixedVelY = -(accel * steps);
        // totalSteps is at least steps - 1 = 5, so this never divides by zero. Example: a gap of
        // 100 over 5 steps gives 20000, which is 20 pixels per step.
        fixedVelX = (targetX - posX) * 1000 / totalSteps;
        duration = totalSteps;
    }

    private void initChargedSwing() {
        primaryPart = new Sprite(165, 27, 50);
        secondaryPart = new Sprite(167, 78, 22);
        tertiaryPart = new Sprite(166, 50, 60);
        duration = 36;
        scale = 12;
        GameScreen.addSkillEffect((short) 30, 0, posX, posY, 500, direction, caster);
        int offsetX = -15;
        dispatchAnchorX = posX + 15;
        dispatchAnchorY = owner.posY - 22;
        // For side 2 the anchor moves 63 pixels back rather than 15 forward. That is an asymmetric
        // mirror, not a sign flip.
        if (direction == 2) {
            offsetX = 15;
            dispatchAnchorX = posX - 63;
        }
        posX += offsetX;
        posY -= 5;
    }

    private void initHeavySwing() {
        primaryPart = new Sprite(165, 27, 50);
        duration = 30;
        GameScreen.addSkillEffect((short) 30, 0, posX, posY, 400, direction, caster);
        int offsetX = -15;
        if (direction == 2) {
            offsetX = 15;
        }
        posX += offsetX;
        posY -= 5;
    }

    private void initAimedShot() {
        primaryPart = new Sprite(188, 9, 16);
        scale = 12;
        // Height comes from the player's own half-height applied to the player's feet.
        posY = owner.posY - owner.bodyHeight / 2;
        if (direction == 0) {
            posX -= 15;
        } else {
            posX += 15;
        }
        fitToBounds(targetX - posX, targetY - posY, null);
    }

    private void initSpecialShot() {
        scale = 12;
        duration = 34;
        GameScreen.addSkillEffect((short) 30, 0, posX + dir * 25, posY - 5, 400, direction, caster);
        primaryPart = new Sprite(185, 55, 25);
        // Types 193, 225 and 302 cycle the secondary sprite 0, 1, 2, 1. Other types alternate 0
        // and 1.
        if (skillId == 193) {
            secondaryPart = new Sprite(285, 111, 90);
            int[] sequence = new int[4];
            sequence[1] = 1;
            sequence[2] = 2;
            sequence[3] = 1;
            frameIds = sequence;
        } else if (skillId == 225) {
            duration = 40;
            primaryPart = new Sprite(333, 55, 25);
            secondaryPart = new Sprite(332, 111, 90);
            int[] sequence = new int[4];
            sequence[1] = 1;
            sequence[2] = 2;
            sequence[3] = 1;
            frameIds = sequence;
        } else if (skillId == 302) {
            primaryPart = new Sprite(ResourceLoader.load("/eff/g185_a.png"), 2);
            secondaryPart = new Sprite(ResourceLoader.load("/eff/phoenix.png"), 3);
            int[] sequence = new int[4];
            sequence[1] = 1;
            sequence[2] = 2;
            sequence[3] = 1;
            frameIds = sequence;
            quaternaryPart = new Sprite(ResourceLoader.load("/eff/sogeking.png"), 3);
            // Type 302 also launches a projectile that starts 50 pixels behind the shooter and
            // moves toward posX.
            int startX = posX - 50 * dir;
            int offsetX = startX - posX;
            effects.add(applyBounds(offsetX, 0, new Shot(), posX, posY, startX, posY));
        } else {
            secondaryPart = new Sprite(184, 111, 70, 79, 50);
            int[] sequence = new int[2];
            sequence[1] = 1;
            frameIds = sequence;
        }
        tertiaryPart = new Sprite(251, 52, 21);
    }

    private void initLongTargetedShot() {
        primaryPart = new Sprite(53, 9, 9);
        secondaryPart = new Sprite(183, 20, 54);
        scale = 24;
        duration = 25;
        posY -= 6;
        if (direction == 0) {
            posX -= 30;
        } else {
            posX += 30;
        }
        // The aim uses the position after the 30-pixel forward shift, so the shot starts from the
        // muzzle.
        Shot projectile = fitToBounds(targetX - posX, targetY - posY, new Shot());
        projectile.stage = 1;
        GameScreen.addSkillEffect((short) 1, 0, posX, posY, direction, caster);
        effects.add(projectile);
        // Keeps the player's own position, not the effect's position.
        savedX = owner.posX;
        savedY = owner.posY;
    }

    private void initShortTargetedShot() {
        primaryPart = new Sprite(53, 9, 9);
        secondaryPart = new Sprite(183, 20, 54);
        scale = 24;
        duration = 16;
        posY -= 6;
        if (direction == 0) {
            posX -= 30;
        } else {
            posX += 30;
        }
        Shot projectile = fitToBounds(targetX - posX, targetY - posY, new Shot());
        projectile.stage = 1;
        GameScreen.addSkillEffect((short) 1, 0, posX, posY, direction, caster);
        effects.add(projectile);
        savedX = owner.posX;
        savedY = owner.posY;
    }

    private void initGroundPillarLong() {
        posY = owner.posY;
        primaryPart = new Sprite(183, 20, 54);
        duration = 44;
        GameScreen.addSkillEffect((short) 30, 0, posX, posY - owner.bodyHeight / 2, 300, direction, caster);
    }

    private void initGroundPillar() {
        posY = owner.posY;
        primaryPart = new Sprite(183, 20, 54);
        duration = 24;
    }

    private void initRisingPillar() {
        primaryPart = new Sprite(183, 20, 54);
        if (skillId == 177) {
            primaryPart = new Sprite(265, 20, 54);
        }
        duration = 50;
        GameScreen.addSkillEffect((short) 30, 0, posX, posY, 300, direction, caster);
    }

    private void initBriefPillar() {
        primaryPart = new Sprite(183, 20, 54);
        duration = 16;
    }

    // 1 checks the player, 2 the target, 3 both; true when one is gone or dead
    private boolean actorsMissing(int check) {
        if (check == 1 && (owner == null || owner.deadFlag)) {
            return true;
        }
        if (check == 2 && (target == null || target.deadFlag)) {
            return true;
        }
        if (check == 3 && (owner == null || owner.deadFlag || target == null || target.deadFlag)) {
            return true;
        }
        return false;
    }

    private void initTintedBlast() {
        // Types 259 to 261 pick palette 1 to 3 and build all three sheets with it. Other types use
        // the unpaletted sheets, and only 228 adds the extra two.
        if (skillId != 259 && skillId != 260 && skillId != 261) {
            primaryPart = new Sprite(7, 34, 64, 2);
            if (skillId == 228) {
                secondaryPart = new Sprite(336, 74, 30, 3);
                tertiaryPart = new Sprite(78, 22, 28, 5);
            }
        } else {
            if (skillId == 259) {
                palette = 1;
            } else if (skillId == 260) {
                palette = 2;
            } else if (skillId == 261) {
                palette = 3;
            }
            secondaryPart = new Sprite(336, 74, 30, (byte) 3, palette);
            tertiaryPart = new Sprite(78, 22, 28, (byte) 5, palette);
            primaryPart = new Sprite(7, 34, 64, (byte) 2, palette);
        }
        duration = 30;
        GameScreen.addSkillEffect((short) 30, 0, posX, posY, 250, direction, caster);
        // Assumes target is set; unlike the behind-target strike this is not guarded by
        // actorsMissing.
        targetY = target.posY;
    }

    private void initTintedAura() {
        palette = 0;
        if (skillId == 262) {
            palette = 1;
        } else if (skillId == 263) {
            palette = 2;
        } else if (skillId == 264) {
            palette = 3;
        }
        primaryPart = new Sprite(32, 45, 45, (byte) 5, palette);
        secondaryPart = new Sprite(78, 22, 28, (byte) 5, palette);
        tertiaryPart = new Sprite(224, 22, 28, (byte) 5, palette);
        quaternaryPart = new Sprite(38, 50, 80, (byte) 3, palette);
        duration = 30;
        scale = 12;
        posY = owner.posY;
        GameScreen.addSkillEffect((short) 30, 0, posX, posY - owner.bodyHeight / 2, 1200, direction, caster);
    }

    private void spawnRingEffects() {
        SpawnEntry ref;
        Fighter fighter;
        // Centres the ring on the first target when it can be found; otherwise the current
        // position is kept. targets must not be empty.
        if ((ref = (SpawnEntry) targets.get(0)) != null && (fighter = Fighter.findChar(ref.id, ref.kind)) != null) {
            posX = fighter.posX;
            posY = fighter.posY;
        }
        // Spawn one effect per angle on a flattened ring around the position
        for (int i = 0; i < angles.length; i++) {
            // sin and cos are scaled by 1024 here. x is doubled, so the ring is twice as wide as
            // it is tall. Example: radius 30 at angle 0 gives an x offset of 60.
            GameScreen.addSkillEffect((short) 166, 0, 2 * (Rand.cos(angles[i]) * radius) / 1024 + posX, Rand.sin(angles[i]) * radius / 1024 + posY, direction, caster);
        }
    }

    private void initPulseSequence() {
        primaryPart = new Sprite(37, 31, 74);
        tertiaryPart = new Sprite(40, 63, 20);
        quaternaryPart = new Sprite(41, 40, 40);
        posY = owner.posY;
        GameScreen.addSkillEffect((short) 30, 0, posX, posY - owner.bodyHeight / 2, 1200, direction, caster);
        // Leftover entries stay 0. The sequence runs -1 for four ticks, 0 for four, then ramps 1,
        // 2, 3, holds 3, and steps back down. It has 41 entries while duration is 30.
        int[] sequence = new int[41];
        sequence[0] = -1;
        sequence[1] = -1;
        sequence[2] = -1;
        sequence[3] = -1;
        sequence[8] = 1;
        sequence[9] = 1;
        sequence[10] = 1;
        sequence[11] = 1;
        sequence[12] = 2;
        sequence[13] = 2;
        sequence[14] = 2;
        sequence[15] = 2;
        sequence[16] = 3;
        sequence[17] = 3;
        sequence[18] = 3;
        sequence[19] = 3;
        sequence[20] = 3;
        sequence[21] = 3;
        sequence[22] = 3;
        sequence[23] = 3;
        sequence[24] = 3;
        sequence[25] = 3;
        sequence[26] = 3;
        sequence[27] = 3;
        sequence[28] = 3;
        sequence[29] = 3;
        sequence[30] = 3;
        sequence[31] = 2;
        sequence[32] = 2;
        sequence[33] = 2;
        sequence[34] = 2;
        sequence[35] = 1;
        sequence[36] = 1;
        sequence[37] = 1;
        frameIds = sequence;
        duration = 30;
    }

    private void initTripleOffsetBlast() {
        primaryPart = new Sprite(5, 80, 50);
        quaternaryPart = new Sprite(41, 40, 40);
        secondaryPart = new Sprite(43, 84, 110);
        offsets = new int[3][];
        offsets[0] = new int[2];
        offsets[1] = new int[2];
        offsets[2] = new int[2];
        offsets[0][0] = -40;
        // The two side points follow the player's yOffset; the middle one is fixed. None of them
        // mirror by side.
        offsets[0][1] = -35 + owner.yOffset;
        offsets[1][0] = 20;
        offsets[1][1] = -67;
        offsets[2][0] = 47;
        offsets[2][1] = -50 + owner.yOffset;
        duration = 30;
        scale = 10;
        posY = owner.posY;
        GameScreen.addSkillEffect((short) 30, 0, posX, posY - owner.bodyHeight / 2, 1200, direction, caster);
    }

    private void initClawStrike() {
        primaryPart = new Sprite(58, 40, 27);
        secondaryPart = new Sprite(57, 42, 50, 32, 38);
        tertiaryPart = new Sprite(61, 24, 30);
        if (skillId == 232) {
            quaternaryPart = new Sprite(85, 34, 34, 28, 28);
        }
        duration = 30;
        scale = 12;
    }

    private void initBeastStrike() {
        primaryPart = new Sprite(64, 50, 45);
        secondaryPart = new Sprite(63, 71, 60, 50, 40);
        tertiaryPart = new Sprite(65, 59, 65);
        quaternaryPart = new Sprite(61, 24, 30);
        if (skillId == 234) {
            quinaryPart = new Sprite(85, 34, 34, 28, 28);
        }
        duration = 30;
        scale = 26;
    }

    private void initBeastCharge() {
        primaryPart = new Sprite(64, 50, 45);
        secondaryPart = new Sprite(63, 71, 60, 51, 43);
        tertiaryPart = new Sprite(86, 32, 79);
        quaternaryPart = new Sprite(61, 24, 30);
        GameScreen.addSkillEffect((short) 30, 0, posX, posY, 100, direction, caster);
        duration = 20;
        scale = 26;
    }

    private void initBeastRoar() {
        primaryPart = new Sprite(86, 32, 79);
        secondaryPart = new Sprite(87, 35, 35, 28, 28);
        GameScreen.addSkillEffect((short) 30, 0, posX, posY, 100, direction, caster);
        variant = 5;
        if (direction == 2) {
            variant = 6;
        }
        duration = 20;
        scale = 14;
    }

    private void initShortPause() {
        duration = 6;
    }

    private void initSmallBurst() {
        primaryPart = new Sprite(212, 33, 24);
        duration = 24;
    }

    private void initBurstWithSparks() {
        primaryPart = new Sprite(211, 35, 22);
        secondaryPart = new Sprite(32, 45, 45, 34, 34);
        tertiaryPart = new Sprite(160, 9, 14);
        duration = 20;
        scale = 16;
    }

    private void initBurstFlash() {
        primaryPart = new Sprite(211, 35, 22);
        GameScreen.addSkillEffect((short) 30, 0, posX, posY, 300, direction, caster);
        duration = 20;
        scale = 16;
    }

    private void initDashLine() {
        primaryPart = new Sprite(20, 10, 10);
        if (direction == 0) {
            posX -= 25;
            // The line starts 25 pixels out and moves 48 pixels per step in the facing direction.
            speedX = -48;
        } else {
            posX += 25;
            speedX = 48;
        }
        posY += 7;
        dispatchAnchorX = posX;
        duration = 20;
    }

    private void initShortDashLine() {
        primaryPart = new Sprite(20, 10, 10);
        if (direction == 0) {
            posX -= 5;
        } else {
            posX += 5;
        }
        posY += 7;
        duration = 25;
        scale = 14;
    }

    private void initKnockback() {
        primaryPart = new Sprite(209, 32, 46);
        if (direction == 0) {
            posX -= 10;
        } else {
            posX += 10;
        }
        posY -= 5;
        frameDivisor = 2;
        speedY = -3;
        duration = 4;
    }

    private void initTargetCharge() {
        depth = -1;
        primaryPart = new Sprite(208, 50, 57);
        secondaryPart = new Sprite(144, 37, 55);
        scale = 14;
        posY = owner.posY;
        targetY = target.posY;
        // The aura is optional; without one, no state change happens.
        if (owner.mount != null) {
            owner.mount.setAction((byte) 1);
        }
        fitToBounds(targetX - posX, targetY - posY, null);
    }

    private void initSwayingShot() {
        primaryPart = new Sprite(207, 14, 14);
        scale = 14;
        if (direction == 0) {
            posX -= 5;
        } else {
            posX += 5;
        }
        posY -= 20;
        // Randomly shift the aim point to one side
        if (Rand.nextInt(2) == 0) {
            swayDirection = 0;
            targetX += 6;
        } else {
            swayDirection = 1;
            targetX -= 6;
        }
        // When the target is gone, destY keeps its old value but still gets the 14-pixel drop
        // below.
        if (!actorsMissing(2)) {
            targetY = target.posY - target.bodyHeight / 2;
        }
        targetY += 14;
        fitToBounds(targetX - posX, targetY - posY, null);
    }
    private int targetIndex;
    private int casterStartX;
    private int casterStartY;

    private void initBolt() {
        primaryPart = new Sprite(205, 20, 20);
        secondaryPart = new Sprite(206, 20, 20);
        scale = 18;
        // Direction 0 moves the start 10 pixels to the left and any other direction moves it 10 to
        // the right, both before the aim toward the target is computed.
        if (direction == 0) {
            posX -= 10;
        } else {
            posX += 10;
        }
        posY -= 10;
        int dx = targetX - posX;
        int dy = targetY - posY;
        int heading = Rand.angle(dx, dy);
        fitToBounds(dx, dy, null);
        this.variant = sizeFor(heading);
    }

    private void initStance() {
        // The direction is taken from the caster's facing. Direction 2 then selects the mirrored
        // offsets below.
        direction = (byte) caster.facing;
        if (skillId != 185 && skillId != 217) {
            primaryPart = new Sprite(165, 27, 50);
        } else {
            primaryPart = new Sprite(280, 50, 74, 2);
        }
        secondaryPart = new Sprite(167, 78, 22);
        tertiaryPart = new Sprite(16, 55, 55);
        quaternaryPart = new Sprite(17, 55, 55);
        quinaryPart = new Sprite(8, 40, 47, 40, 47);
        duration = 30;
        scale = 12;
        int offset = -15;
        savedX = caster.posX;
        savedY = caster.posY;
        anchorX = posX - 5;
        anchorY = caster.posY - 22;
        caster.jumpHeight = 0;
        if (direction == 2) {
            offset = 15;
            // When facing direction 2 the anchor moves 73 pixels to the left of x, and the offset
            // flips to +15.
            anchorX = posX - 73;
        }
        posX += offset;
        posY -= 5;
    }

    private void enterFrenzy() {
        duration = 24;
        scale = 12;
        primaryPart = new Sprite(8, 40, 47, 40, 47);
    }

    private void updateChainHits() {
        // every third frame the next listed target gets hit
        if (target != null && tick % 3 == 0 && targetIndex < targets.size()) {
            SpawnEntry ref = (SpawnEntry) targets.get(targetIndex);
            targetIndex++;
            Fighter hit;
            if (ref != null && (hit = Fighter.findChar(ref.id, ref.type)) != null) {
                int flip = 0;
                if (caster.posX < hit.posX) {
                    flip = 2;
                }
                int offsetX = 12;
                if (direction == 0) {
                    offsetX = -12;
                }
                int variant = 0;
                if (skillId == 37) {
                    variant = 2;
                }
                // The effect starts at two thirds of the caster's height above its feet, lowered
                // by lift and nudged by 10, and is tied to the hit fighter by its server type and
                // id.
                GameScreen.addSkillEffect((short) 13, variant, caster.posX + offsetX, caster.posY - caster.jumpHeight - (caster.bodyHeight / 3 << 1) + 10, hit.sideType, hit.charId, (byte) flip, owner);
            }
        }
        // Once duration is reached no new points are added, and the animation ends only after the
        // existing points have aged out, which takes at most 3 more frames.
        if (tick >= duration) {
            if (effects.size() == 0) {
                finish();
            }
        } else if (skillId == 37 && tick % 2 == 0) {
            Particle point = new Particle(posX + Rand.spread(15), posY + Rand.spread(20));
            effects.add(point);
        }
        // The index steps back after a removal so the element that slid into slot i is not
        // skipped.
        for (int i = 0; i < effects.size(); i++) {
            Particle point = (Particle) effects.get(i);
            point.age++;
            if (point.age >= 3) {
                effects.remove(point);
                i--;
            }
        }
    }

    private void updateThrow() {
        if (tick == 1) {
            int offsetX = 15;
            if (direction == 0) {
                offsetX = -15;
            }
            GameScreen.addSkillEffect((short) 30, 0, posX + offsetX, posY - caster.bodyHeight / 2, 300, direction, owner);
        }
        // Frame 8 reads caster.height and target, so both the null check and actorsMissing guard
        // those reads. Frame 1 above has no such check.
        if (tick == 8 && caster != null) {
            int offsetX = 27;
            if (direction == 0) {
                offsetX = -27;
            }
            if (skillId == 47 || skillId == 48) {
                int variant = 0;
                if (skillId == 48) {
                    variant = 1;
                }
                if (!actorsMissing(2)) {
                    GameScreen.addSkillEffect((short) 37, variant, posX + offsetX, posY - caster.bodyHeight / 2, target.sideType, target.charId, direction, owner);
                }
            }
        }
        if (tick >= duration) {
            caster.shake = 0;
            finish();
        }
    }

    private void updateGrab() {
        if (!actorsMissing(1)) {
            // This is set again every frame while the target is present, so the caster stays held
            // and posed until the final frame releases it.
            caster.held = true;
            caster.pose = 2;
            caster.holdTime = holdTime;
        }
        if (tick >= duration) {
            if (!actorsMissing(1)) {
                caster.held = false;
                caster.pose = 0;
            }
            GameScreen.addSkillEffect((short) 86, 0, posX + (direction == 0 ? 20 : -20), posY, direction, owner);
            GameScreen.addSkillEffect((short) 9, 0, targetX, targetY + 25, direction, owner);
            finish();
        }
    }

    private void updateTeleport() {
        if (tick < 2) {
            // Gives shake -3 on frame 0 and 0 on frame 1. From frame 6 on the value below
            // decreases by 3 each frame: 0, -3, -6, and so on.
            shake = -3 + tick * 3;
        }
        if (tick == 4) {
            if (!actorsMissing(1) && caster == GameScreen.player) {
                int startX = posX;
                int destX = this.targetX;
                int startY = this.posY;
                int destY = targetY + primaryPart.height / 2;
                // This repeats the outer test, so the else branch below can never run.
                if (caster == GameScreen.player) {
                    // Within 30 of the destination the caster is placed there at once and no
                    // stepped path is pushed.
                    boolean near = Fighter.distance(startX, startY, destX, destY) <= 30;
                    if (near) {
                        caster.posX = destX;
                        caster.posY = destY;
                    }
                    int span = Rand.abs(startX - destX);
                    if (span < Rand.abs(startY - destY)) {
                        span = Rand.abs(startY - destY);
                    }
                    // Steps follow the larger axis span, at 20 pixels each, with at least one. For
                    // example, a span of 95 gives 4 steps, and with dx = 95 stepX is 23, so the
                    // loop covers 92 pixels.
                    int steps = span / 20;
                    if (steps == 0) {
                        steps = 1;
                    }
                    // These steps are added to the caster's current position, so the pushed points
                    // follow the straight start-to-destination line.
                    int stepX = (destX - startX) / steps;
                    int stepY = (destY - startY) / steps;
                    // the caster's path is reported in steps of about 20 pixels
                    for (int step = 0; !near && step < steps; step++) {
                        caster.posX += stepX;
                        caster.posY += stepY;
                        ClientState.getInstance().sendPosition((short) caster.posX, (short) caster.posY);
                    }
                    // Integer division leaves a remainder that the loop does not cover, so the
                    // exact destination is set and pushed once more as the final point.
                    caster.posX = destX;
                    caster.posY = destY;
                    ClientState.getInstance().sendPosition((short) caster.posX, (short) caster.posY);
                } else {
                    caster.posX = destX;
                    caster.posY = destY;
                }
            }
            // The animation jumps to the target point on frame 4 whether or not the caster was
            // moved.
            shake = 0;
            posX = this.targetX;
            this.posY = targetY;
        }
        if (tick > 5) {
            shake = 3 - (tick - 5) * 3;
        }
        if (tick >= duration) {
            if (!actorsMissing(1)) {
                caster.held = false;
                if (caster.mount != null) {
                    caster.mount.setAction((byte) 0);
                }
            }
            if (!actorsMissing(2)) {
                GameScreen.addSkillEffect((short) 9, 0, target.posX, target.posY + 25, direction, owner);
            }
            GameScreen.addSkillEffect((short) 86, 0, posX + (direction == 0 ? -10 : 10), this.posY - 25, direction, owner);
            finish();
        }
    }

    private void updateVolley() {
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.update();
            if (shot.age >= shot.duration) {
                effects.remove(shot);
                GameScreen.addSkillEffect((short) 1, 0, shot.x, shot.y, direction, owner);
                i--;
            }
        }
        // Three shots are fired, on frames 10, 13 and 15. Each one re-reads the target position
        // when the target is still present, otherwise it reuses the last target point.
        if (tick == 10 || tick == 13 || tick == 15) {
            if (!actorsMissing(2)) {
                targetX = target.posX;
                targetY = target.posY - target.bodyHeight / 2 + Rand.spread(8);
            }
            trackTarget(target, 0);
            if (!actorsMissing(1)) {
                caster.turnDirection = direction;
            }
            int dx = targetX - posX;
            int dy = targetY - posY;
            int heading = Rand.angle(dx, dy);
            Shot shot = fitParticle(dx, dy, new Shot());
            shot.kind = sizeFor(heading);
            effects.add(shot);
            GameScreen.addSkillEffect((short) 3, 0, posX, posY, direction, owner);
            GameScreen.addSkillEffect((short) 93, 2, posX, posY, direction, owner);
        }
        if (tick >= duration && effects.size() == 0) {
            finish();
        }
    }

    private void updateShots2() {
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.update();
            if (shot.age >= shot.duration) {
                GameScreen.addSkillEffect((short) 81, 0, shot.x, shot.y, direction, owner);
                GameScreen.addSkillEffect((short) 1, 0, shot.x, shot.y, direction, owner);
                effects.remove(shot);
                i--;
            }
        }
        // Frames 9 and 19 fire a second shot 10 pixels higher. Because y is only restored on
        // frames where the target is present, the raised y carries over when the target is gone.
        if (tick == 4 || tick == 9 || tick == 14 || tick == 19) {
            if (!actorsMissing(3)) {
                targetX = target.posX;
                targetY = target.posY - target.bodyHeight / 2 + Rand.spread(8);
                posY = caster.posY - caster.bodyHeight / 2 - 6;
                if (direction == 0) {
                    posX = caster.posX - 22;
                } else {
                    posX = caster.posX + 22;
                }
            }
            GameScreen.addSkillEffect((short) 3, 0, posX, posY, direction, owner);
            trackTarget(target, 0);
            if (!actorsMissing(1)) {
                caster.turnDirection = direction;
            }
            int count = 1;
            if (tick == 9 || tick == 19) {
                count = 2;
            }
            for (int n = 0; n < count; n++) {
                if (n == 1) {
                    posY -= 10;
                }
                int dx = targetX - posX;
                int dy = targetY - posY;
                int heading = Rand.angle(dx, dy);
                Shot shot = fitParticle(dx, dy, new Shot());
                shot.kind = sizeFor(heading);
                effects.add(shot);
            }
        }
        if (tick >= duration && effects.size() == 0) {
            finish();
        }
    }

    private void updateScatterShot() {
        if (tick == 10 && !actorsMissing(2)) {
            GameScreen.addSkillEffect((short) 108, 1, target.posX, target.posY - target.bodyHeight / 2, direction, owner);
        }
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.update();
            if (shot.age >= shot.duration) {
                effects.remove(shot);
                i--;
            }
        }
        // Bursts fire on frames 6, 9, 12, 15 and 18, each with 6 to 9 shots, as far as the bounds
        // of Rand.between allow.
        if (tick > 4 && tick % 3 == 0 && tick <= 19) {
            GameScreen.addSkillEffect((short) 3, 0, posX, posY, direction, owner);
            int count = Rand.between(6, 9);
            // a fan of shots spread evenly up and down
            for (int i = 0; i < count; i++) {
                Shot shot = new Shot();
                // Particle positions are kept in tenths of a pixel, so the pixel coordinates are
                // scaled by 10 here, and so is the horizontal speed below.
                shot.x = posX * 10;
                shot.y = posY * 10;
                shot.dx = scale * 10 * dir + Rand.spread(7);
                // The shots are spaced 13 units apart in vertical speed and centred on zero. For
                // example, with count 6 the speeds are -39, -26, -13, 0, 13 and 26.
                shot.dy = -(count * 13) / 2 + i * 13;
                shot.kind = 0;
                shot.duration = 16;
                shot.facing = direction;
                effects.add(shot);
            }
            applyAimOffset(5, 5, 10, true);
        }
        if (tick >= this.duration && effects.size() == 0) {
            finish();
        }
    }

    private void updateImpact() {
        if (tick == 3) {
            GameScreen.addSkillEffect((short) 3, 0, posX, posY, direction, owner);
        }
        // The hit effects fire twice: two frames before the end, and again on the final frame.
        if (tick == duration - 2) {
            GameScreen.addSkillEffect((short) 1, 0, targetX + Rand.spread(12), targetY + Rand.spread(12), direction, owner);
            GameScreen.addSkillEffect((short) 93, 1, targetX + Rand.spread(12), targetY + Rand.spread(12), direction, owner);
        }
        if (tick >= duration) {
            GameScreen.addSkillEffect((short) 1, 0, targetX + Rand.spread(12), targetY + Rand.spread(12), direction, owner);
            GameScreen.addSkillEffect((short) 93, 1, targetX + Rand.spread(12), targetY + Rand.spread(12), direction, owner);
            finish();
        }
    }

    private void updateCast() {
        if (tick == 1) {
            GameScreen.addSkillEffect((short) 5, 0, posX, posY, direction, owner);
        }
        if (tick >= duration) {
            GameScreen.addSkillEffect((short) 1, 0, targetX + Rand.spread(12), targetY + Rand.spread(12), direction, owner);
            if (skillId == 64) {
                GameScreen.addSkillEffect((short) 12, 1, targetX + Rand.spread(12), targetY + Rand.spread(12), direction, owner);
            } else if (skillId == 66) {
                applyAlignment(1, target);
                GameScreen.addSkillEffect((short) 4, 2, targetX + Rand.spread(12), targetY + Rand.spread(12), direction, owner);
            }
            GameScreen.addSkillEffect((short) 93, 2, targetX + Rand.spread(12), targetY + Rand.spread(12), direction, owner);
            finish();
        }
    }

    private void updateProjectile() {
        // Nothing happens on frames 0 and 1. After that the animation ends as soon as no shots
        // remain, without waiting for duration, so a shot has to be in elements before frame 2.
        if (tick > 1) {
            for (int i = 0; i < effects.size(); i++) {
                Shot shot = (Shot) effects.get(i);
                shot.update();
                if (shot.age >= shot.steps) {
                    applyAlignment(1, target);
                    int variant = 0;
                    if (skillId == 9) {
                        GameScreen.addSkillEffect((short) 3, 0, targetX, targetY, direction, owner);
                    } else if (skillId == 53) {
                        GameScreen.addSkillEffect((short) 38, 1, targetX, targetY, direction, owner);
                        variant = 1;
                    } else if (skillId == 163) {
                        applyAimOffset(5, 5, 10, true);
                        GameScreen.addSkillEffect((short) 42, 0, targetX, targetY, direction, owner);
                        variant = 1;
                    }
                    GameScreen.addSkillEffect((short) 6, variant, targetX, targetY, direction, owner);
                    GameScreen.addSkillEffect((short) 93, 1, targetX, targetY, direction, owner);
                    effects.remove(shot);
                    i--;
                }
            }
            if (effects.size() == 0) {
                finish();
            }
            return;
        }
    }

    private void updateDoubleShot() {
        if (tick == 12 || tick == 22) {
            posY += 5;
            Shot shot = fitParticle(targetX - posX, targetY - posY, new Shot());
            if (tick == 22) {
                shot.kind = 1;
            }
            effects.add(shot);
        }
        if (skillId == 222) {
            for (int i = 0; i < particles.size(); i++) {
                Particle point = (Particle) particles.get(i);
                point.age++;
                // Trail points advance one sprite frame every two ticks, so each point lives for
                // twice the trail sprite's frame count.
                if (point.age / 2 >= quaternaryPart.frameCount) {
                    particles.removeAt(i);
                    i--;
                }
            }
        }
        if (tick > 1) {
            for (int i = 0; i < effects.size(); i++) {
                Shot shot = (Shot) effects.get(i);
                if (skillId == 222 && !Game.lowGraphics) {
                    Particle point = new Particle(shot.x, shot.y);
                    particles.add(point);
                }
                shot.update();
                // Shots here hit one tick later than in the other modes, because the test is >
                // rather than >=.
                if (shot.age > shot.duration) {
                    applyAlignment(1, target);
                    int variant = 1;
                    if (skillId == 190) {
                        variant = 2;
                    } else if (skillId == 222) {
                        variant = 3;
                    }
                    applyAimOffset(5, 5, 10, true);
                    // The second shot, fired on frame 22, is marked with mode 1 and ends in the
                    // larger burst effect.
                    if (shot.kind == 1) {
                        int burst = 2;
                        if (skillId == 190 || skillId == 222) {
                            burst = 8;
                            GameScreen.addSkillEffect((short) 108, 3, targetX, targetY, direction, owner);
                        }
                        GameScreen.addSkillEffect((short) 54, burst, targetX, targetY, direction, owner);
                    } else if (skillId == 222 && !Game.lowGraphics) {
                        GameScreen.addSkillEffect((short) 139, 0, targetX, targetY, direction, owner);
                    }
                    GameScreen.addSkillEffect((short) 42, 0, targetX, targetY, direction, owner);
                    GameScreen.addSkillEffect((short) 6, variant, targetX, targetY, direction, owner);
                    GameScreen.addSkillEffect((short) 108, 8, targetX, targetY, direction, owner);
                    effects.remove(shot);
                    i--;
                }
            }
        }
        if (tick >= duration && effects.size() == 0) {
            finish();
        }
    }

    private void updateStrike() {
        if (tick == 10 && !actorsMissing(2)) {
            Shot shot = fitParticle(target.posX - posX, target.posY - posY, new Shot());
            effects.add(shot);
        }
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.update();
            if (shot.age >= shot.duration) {
                effects.remove(shot);
                i--;
            }
        }
        if (tick >= duration && effects.size() == 0) {
            if (!actorsMissing(2)) {
                GameScreen.addSkillEffect((short) 8, 0, target.posX, target.posY - target.bodyHeight / 2, direction, owner);
                GameScreen.addSkillEffect((short) 93, 1, target.posX, target.posY - target.bodyHeight / 2, direction, owner);
            }
            finish();
        }
    }

    private void updateHiddenBeam() {
        // the caster is hidden between frames 2 and 16
        if (tick >= 2 && tick <= 16) {
            if (!actorsMissing(1)) {
                caster.visibleFlag = false;
            }
        } else {
            caster.visibleFlag = true;
        }
        if (tick == 14 && !actorsMissing(2)) {
            Shot shot = fitParticle(target.posX - posX, target.posY - posY, new Shot());
            effects.add(shot);
        }
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.update();
            if (shot.age >= shot.duration) {
                effects.remove(shot);
                i--;
            }
        }
        if (tick >= duration && effects.size() == 0) {
            if (!actorsMissing(2)) {
                GameScreen.addSkillEffect((short) 41, 0, target.posX, target.posY - target.bodyHeight / 2, direction, owner);
                GameScreen.addSkillEffect((short) 8, 0, target.posX, target.posY - target.bodyHeight / 2, direction, owner);
            }
            finish();
        }
    }

    private void updateRain2() {
        if (tick >= 2 && tick <= 16) {
            if (!actorsMissing(1)) {
                caster.visibleFlag = false;
            }
        } else {
            caster.visibleFlag = true;
        }
        // From frame 24 to 34, each frame has about a three-in-four chance to drop 1 to 3 effects
        // near the target.
        if (tick >= 24 && tick <= 34 && !actorsMissing(2) && Rand.nextInt(4) != 0) {
            int count = Rand.between(1, 3);
            for (int i = 0; i < count; i++) {
                GameScreen.addSkillEffect((short) 90, 1, Rand.signedBetween(0, 25) + target.posX, target.posY - 10, direction, owner);
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.update();
            if (shot.age >= shot.duration) {
                effects.remove(shot);
                i--;
            }
        }
        if ((tick == 10 || tick == 16) && !actorsMissing(3)) {
            // This form takes explicit start and end points: from the caster's chest to 70 above
            // the target.
            Shot shot = applyParticleBounds(target.posX - posX, target.posY - 60 - posY, new Shot(), posX, caster.posY - caster.bodyHeight / 2, target.posX, target.posY - 70);
            shot.kind = 1;
            effects.add(shot);
        }
        if (tick >= this.duration && effects.size() == 0) {
            if (!actorsMissing(2)) {
                applyAimOffset(5, 5, 10, true);
                GameScreen.addSkillEffect((short) 41, 0, target.posX, target.posY - target.bodyHeight / 2, direction, owner);
                GameScreen.addSkillEffect((short) 8, 0, target.posX, target.posY - target.bodyHeight / 2, direction, owner);
                GameScreen.addSkillEffect((short) 108, 8, target.posX, target.posY - target.bodyHeight / 2, direction, owner);
            }
            finish();
        }
    }

    private void updateMultiTarget() {
        if (tick == 4) {
            applyAimOffset(5, 5, 10, true);
        }
        if (tick >= 6 && tick <= duration) {
            if (!actorsMissing(1) && Rand.nextInt(2) == 0) {
                caster.shake = Rand.spread(2);
                shake = caster.shake;
            }
            if (tick % 3 == 0) {
                if (targetIndex < targets.size()) {
                    SpawnEntry ref = (SpawnEntry) targets.get(targetIndex);
                    targetIndex++;
                    Fighter hit;
                    if (ref != null && (hit = Fighter.findChar(ref.id, ref.type)) != null) {
                        int dx = hit.posX - posX;
                        int dy = hit.posY - caster.bodyHeight / 2 - this.posY;
                        Shot shot = new Shot();
                        // y is shifted by a random amount only while the shot is aimed and then
                        // restored, so the animation's own position does not drift.
                        int savedY = this.posY;
                        this.posY += Rand.spread(15);
                        Shot aimed = fitParticle(dx, dy, shot);
                        this.posY = savedY;
                        aimed.facing = 1;
                        aimed.lingerTicks = 0;
                        if (skillId == 220) {
                            aimed.lingerTicks = 5;
                        }
                        // Alternates the shot variant by target count. The trail point copies it
                        // below.
                        aimed.kind = targetIndex % 2;
                        effects.add(aimed);
                    }
                } else if (!Game.lowGraphics) {
                    // out of targets: shots fly off at random
                    targetIndex++;
                    int dx = dir * 140 + Rand.spread(20);
                    int dy = Rand.spread(80);
                    Shot shot = new Shot();
                    int savedY = this.posY;
                    this.posY += Rand.spread(15);
                    Shot aimed = fitParticle(dx, dy, shot);
                    this.posY = savedY;
                    aimed.facing = 0;
                    if (skillId == 220) {
                        aimed.lingerTicks = 5;
                    }
                    aimed.kind = targetIndex % 2;
                    effects.add(aimed);
                }
            }
        }
        // The end waits for the trail to empty, not for elements. Trail points are still added
        // while shots live, so the trail only empties after every shot has been removed.
        if (tick >= duration && particles.size() == 0) {
            if (!actorsMissing(1)) {
                caster.shake = 0;
            }
            finish();
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle point = (Particle) particles.get(i);
            point.age++;
            if (point.age >= quaternaryPart.frameCount) {
                particles.remove(point);
                i--;
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Shot shot = (Shot) effects.get(i);
            shot.update();
            Particle point = new Particle(shot.x, shot.y);
            point.variant = shot.kind;
            particles.add(point);
            // The impact fires exactly once, on the tick when age equals duration. The shot then
            // lingers for linger more ticks before removal, and only aimed shots (tag 1) get the
            // impact.
            if (shot.age == shot.duration && shot.facing == 1) {
                GameScreen.addSkillEffect((short) 35, 0, shot.x, shot.y, direction, owner);
                GameScreen.addSkillEffect((short) 108, 7, shot.x, shot.y, direction, owner);
            }
            if (shot.age >= shot.duration + shot.lingerTicks) {
                effects.remove(shot);
                i--;
            }
        }
    }

    private void updateDrain() {
        // A zero height skips the hits and effects, and also keeps the height / 4 * 3 bound passed
        // to Rand.between above zero.
        if (target != null && target.bodyHeight > 0 && tick % 4 == 0) {
            if (skillId == 14) {
                applyAlignment(0, target);
            }
            if (!actorsMissing(2)) {
                GameScreen.addSkillEffect((short) 1, 0, target.posX + Rand.spread(15), target.posY - Rand.between(0, target.bodyHeight / 4 * 3), direction, owner);
                GameScreen.addSkillEffect((short) 93, 2, target.posX + Rand.spread(15), target.posY - Rand.between(0, target.bodyHeight / 4 * 3), direction, owner);
            }
            if (skillId == 44) {
                applyAlignment(1, target);
                if (!actorsMissing(2)) {
                    GameScreen.addSkillEffect((short) 1, 0, target.posX + Rand.spread(15), target.posY - Rand.between(0, target.bodyHeight / 4 * 3), direction, owner);
                }
                int offsetX = 25;
                if (direction == 0) {
                    offsetX = -25;
                }
                if (!actorsMissing(1)) {
                    GameScreen.addSkillEffect((short) 35, 0, caster.posX + offsetX, caster.posY - caster.jumpHeight - (caster.bodyHeight / 3 << 1) + 10, direction, owner);
                }
            }
        }
        if (tick >= duration) {
            finish();
        }
    }

    private void updateLeapShot() {
        if ((tick == 4 || tick == 10) && !actorsMissing(1)) {
            GameScreen.addSkillEffect((short) 30, 0, caster.posX, caster.posY - caster.bodyHeight / 2, 200, direction, owner);
        }
        // the caster rises, hovers and comes down again
        if (tick >= 1 && tick <= 4 && !actorsMissing(1)) {
            caster.jumpHeight = tick * 14;
        }
        if (tick >= 5 && tick <= 13 && !actorsMissing(1)) {
            caster.jumpHeight = 56;
        }
        if (tick >= 14 && tick <= 17 && !actorsMissing(1)) {
            caster.jumpHeight = (17 - tick) * 14;
        }
        if (tick == 5 || tick == 11) {
            int offsetX = 20;
            if (direction == 0) {
                offsetX = -20;
            }
            if (!actorsMissing(1)) {
                GameScreen.addSkillEffect((short) 16, 0, posX, caster.posY - caster.bodyHeight / 2 - 10 - caster.jumpHeight, direction, owner);
                GameScreen.addSkillEffect((short) 16, 1, posX + offsetX, caster.posY - caster.bodyHeight / 2 - 10 - caster.jumpHeight, direction, owner);
            }
        }
        if (!actorsMissing(3) && (tick == 6 || tick == 12)) {
            applyAimOffset(5, 5, 10, true);
            int flip = 0;
            if (caster.posX < target.posX) {
                flip = 2;
            }
            int offsetX = 18;
            if (direction == 0) {
                offsetX = -18;
            }
            GameScreen.addSkillEffect((short) 27, 2, caster.posX + offsetX, caster.posY - caster.jumpHeight - caster.bodyHeight / 2, target.sideType, target.charId, (byte) flip, owner);
        }
        if (tick >= duration && effects.size() == 0) {
            if (!actorsMissing(1)) {
                // Lift is reset at the end so the caster does not stay raised after the animation.
                caster.jumpHeight = 0;
            }
            GameScreen.addSkillEffect((short) 1, 0, targetX, targetY, direction, owner);
            finish();
        }
    }

    private void updateAimedShot() {
        if (tick == 1 && !actorsMissing(1)) {
            GameScreen.addSkillEffect((short) 30, 0, caster.posX, caster.posY - caster.bodyHeight / 2, 300, direction, owner);
        }
        if (tick == 11) {
            int offsetX = 20;
            if (direction == 0) {
                offsetX = -20;
            }
            if (!actorsMissing(1)) {
                GameScreen.addSkillEffect((short) 16, 0, posX, caster.posY - caster.bodyHeight / 2 - 10, direction, owner);
                GameScreen.addSkillEffect((short) 16, 1, posX + offsetX, caster.posY - caster.bodyHeight / 2 - 10, direction, owner);
            }
        }
        if (!actorsMissing(3) && tick == 12) {
            int flip = 0;
            if (caster.posX < target.posX) {
                flip = 2;
            }
            int offsetX = 18;
            if (direction == 0) {
                offsetX = -18;
            }
            GameScreen.addSkillEffect((short) 27, 0, caster.posX + offsetX, caster.posY - caster.jumpHeight - caster.bodyHeight / 2, target.sideType, target.charId, (byte) flip, owner);
        }
        if (tick >= duration && effects.size() == 0) {
            GameScreen.addSkillEffect((short) 1, 0, targetX, targetY, direction, owner);
            finish();
        }
    }
/**
 * Per-tick handlers for battle animations; each handler reads tick against fixed frame numbers and
 * calls resolveHits once the sequence is over, usually only after every shot or particle in
 * effects has expired.
 */
	// next entry of targets that gets a shot
	private int shotTargetIndex;
	// position the caster returns to after a dash
	private int castX;
	private int castY;
	// x the effect origin is placed around
	private int auxValue;

	private void updateWarningEffects() {
		if (this.tick == 7) {
			if (!actorsMissing(1)) {
				GameScreen.addSkillEffect((short)30, 0, this.caster.posX, this.caster.posY - this.caster.bodyHeight, 250, this.direction, this.owner);
			}
		}

		if ((this.tick == 4 || this.tick == 16) && !actorsMissing(1)) {
			int offsetX = 20;
			if (this.direction == 0) {
				offsetX = -20;
			}

			if (!actorsMissing(1)) {
				GameScreen.addSkillEffect((short)16, 0, this.originX, this.caster.posY - this.caster.bodyHeight / 2 - 10, this.direction, this.owner);
				GameScreen.addSkillEffect((short)16, 1, this.originX + offsetX, this.caster.posY - this.caster.bodyHeight / 2 - 10, this.direction, this.owner);
			}
		}

		if (!actorsMissing(3)) {
			if (this.tick == 5 || this.tick == 17) {
				int flip = 0;
				// The last value passed to addSkillEffect is 2 when the target is to the caster's
				// right, otherwise 0.
				if (this.caster.posX < this.target.posX) {
					flip = 2;
				}

				int offsetX = 18;
				if (this.direction == 0) {
					offsetX *= -1;
				}

				GameScreen.addSkillEffect((short)27, 1, this.caster.posX + offsetX, this.caster.posY - this.caster.jumpHeight - this.caster.bodyHeight / 2, this.target.charId, this.target.sideType, (byte)flip, this.owner);
			}
		}

		// Resolves only when no tracked effects remain, and spawns the closing effect at dest on
		// each tick that does so.
		if (this.tick >= this.duration) {
			if (this.effects.size() == 0) {
				GameScreen.addSkillEffect((short)1, 0, this.targetX, this.targetY, this.direction, this.owner);
				this.resolveHits();
			}
		}
	}

	private void updateSummonEffects() {
		if (this.tick == 5) {
			int offsetX = 20;
			if (this.direction == 0) {
				offsetX = -20;
			}

			applyAlignment(0, this.target);
			if (!actorsMissing(2)) {
				GameScreen.addSkillEffect((short)10, 0, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
				GameScreen.addSkillEffect((short)93, 0, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
			}
			if (!actorsMissing(1)) {
				GameScreen.addSkillEffect((short)16, 1, this.originX + offsetX, this.caster.posY - this.caster.bodyHeight / 2 - 10 + 5, this.direction, this.owner);
			}
		}
		if (this.tick == 10) {
			int offsetX = 30;
			if (this.direction == 0) {
				offsetX = -30;
			}
			applyAlignment(0, this.target);
			if (!actorsMissing(2)) {
				GameScreen.addSkillEffect((short)10, 0, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
				GameScreen.addSkillEffect((short)93, 0, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
			}
			if (!actorsMissing(1)) {
				GameScreen.addSkillEffect((short)16, 2, this.originX + offsetX, this.caster.posY - this.caster.bodyHeight / 2 + 5, this.direction, this.owner);
			}
		}
		if (this.tick == 15) {
			int offsetX = 20;
			if (this.direction == 0) {
				offsetX = -20;
			}

			applyAlignment(1, this.target);
			if (!actorsMissing(2)) {
				GameScreen.addSkillEffect((short)19, 0, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
				GameScreen.addSkillEffect((short)93, 0, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
			}
			if (!actorsMissing(1)) {
				GameScreen.addSkillEffect((short)16, 1, this.originX + offsetX, this.caster.posY - this.caster.bodyHeight / 2 - 10 + 5, this.direction, this.owner);
			}
		}

		if (this.tick >= this.duration) {
			this.resolveHits();
		}
	}

	private void updateChargeEffects() {
		// Unlike the projectile variant there is no return here, so movement and the tick-7 hit
		// code still run on the tick that resolves.
		if (this.tick >= this.duration || actorsMissing(1)) {
			this.resolveHits();
			if (this.caster == GameScreen.focusChar) {
				Camera.paused = false;
			}
		}

		// Dashes at three times moveSpeed for ticks 0-6, then stops for the hit on tick 7.
		if (this.tick < 7) {
			if (this.direction == 0) {
				this.caster.velX = -this.caster.moveSpeed * 3;
			} else {
				this.caster.velX = this.caster.moveSpeed * 3;
			}
		} else {
			this.caster.velX = 0;
		}

		if (this.tick == 7) {
			applyAlignment(1, this.target);
			int offsetX = 20;
			if (this.direction == 0) {
				offsetX *= -1;
			}

			GameScreen.addSkillEffect((short)1, 0, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.bodyHeight / 4 * 3), this.direction, this.owner);
			GameScreen.addSkillEffect((short)93, 0, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.bodyHeight / 4 * 3), this.direction, this.owner);
			GameScreen.addSkillEffect((short)0, 0, this.caster.posX + offsetX, this.caster.posY - this.caster.bodyHeight / 2 + 2, this.direction, this.owner);
		}
	}

	private void updateProjectileEffects() {
		// Returns at once on resolution so no movement or hit is applied after the animation has
		// ended.
		if (this.tick >= this.duration || actorsMissing(1)) {
			this.resolveHits();
			if (this.caster == GameScreen.focusChar) {
				Camera.paused = false;
			}
			return;
		}

		// The caster dashes at three times moveSpeed for ticks 0-5, then stops; the hit lands on
		// tick 6.
		if (this.tick < 6) {
			if (this.direction == 0) {
				this.caster.velX = -this.caster.moveSpeed * 3;
			} else {
				this.caster.velX = this.caster.moveSpeed * 3;
			}
			if (this.tick % 2 == 1) {
				// One trail particle on ticks 1, 3 and 5, placed half a step behind the caster.
				Particle p = new Particle(this.caster.posX - this.caster.velX / 2, this.caster.posY);
				this.effects.add(p);
			}
		} else {
			this.caster.velX = 0;
		}

		for (int i = 0; i < this.effects.size(); i++) {
			Particle p = (Particle)this.effects.get(i);
			p.age++;
			// Trail particles live for 6 ticks, since age/2 reaches 3 at age 6.
			if (p.age / 2 >= 3) {
				this.effects.remove(p);
				i--;
			}
		}

		if (this.tick == 6) {
			applyAlignment(2, this.target);

			int offsetX = 20;
			if (this.direction == 0) {
				offsetX = -20;
			}

			GameScreen.addSkillEffect((short)8, 0, this.target.posX, this.target.posY - this.caster.bodyHeight / 2, this.direction, this.owner);
			GameScreen.addSkillEffect((short)0, 0, this.caster.posX + offsetX, this.caster.posY - this.caster.bodyHeight / 2 + 2, this.direction, this.owner);
		}
	}

	private void spawnAndUpdateBullets() {
		if (!actorsMissing(1)) {
			if (this.caster.facing == 0) {
				this.originX = this.anchorX - 20;
			} else {
				this.originX = this.anchorX + 20;
			}
		}

		// Shots start after tick 5 and then come every third tick; skillId 55 and 31 fire from tick
		// 6, all others wait until tick 9 or later, so the first shot is at tick 12 for them. No
		// new shot is spawned after duration.
		if (this.tick > 5 && (this.skillId == 55 || this.skillId == 31 || this.tick >= 10) && this.tick % 3 == 0 && this.tick <= this.duration) {
			if (this.shotTargetIndex < this.targets.size()) {
				// shotTargetIndex advances even when the entry is null or its fighter is gone, so each
				// targets entry gets at most one attempt.
				final SpawnEntry entry = (SpawnEntry)this.targets.get(this.shotTargetIndex++);
				Fighter victim;
				if (entry != null && (victim = Fighter.findChar(entry.id, entry.type)) != null) {
					int yOffset = victim.bodyHeight / 2;
					// These ids aim at a point 20 above the victim's head instead of its middle,
					// matching the impact effect placed at the same height below.
					if (this.skillId == 56 || this.skillId == 191 || this.skillId == 223) {
						yOffset = victim.bodyHeight + 20;
					}
					final Shot shot = fitToBounds(victim.posX - this.originX, victim.posY - yOffset - this.originY, new Shot());
					shot.victim = victim;
					this.effects.add(shot);
				}
			} else if (this.skillId == 223 && !Game.frozen) {
				final Shot shot = fitToBounds(Rand.spread(100), -50 + Rand.spread(60), new Shot());
				this.effects.add(shot);
			}
		}

		for (int i = 0; i < this.effects.size(); i++) {
			final Shot shot = (Shot)this.effects.get(i);
			shot.advance();

			if (shot.elapsed >= shot.lifetime) {
				if (this.skillId == 31) {
					GameScreen.addSkillEffect((short)38, 0, shot.x, shot.y, this.direction, this.owner);
				} else if (this.skillId == 55) {
					GameScreen.addSkillEffect((short)41, 0, shot.x, shot.y, this.direction, this.owner);
				} else if (this.skillId == 56 || this.skillId == 191 || this.skillId == 191 || this.skillId == 223) {
					applyAimOffset(5, 5, 10, true);
					int effectKind = 0;
					if (this.skillId == 191) {
						effectKind = 1;
					} else if (this.skillId == 223) {
						effectKind = 2;
					}

					// Shots without a victim, only the random ones above, spawn a free effect at
					// their end point; others attach the effect to the victim by server id.
					if (shot.victim == null) {
						GameScreen.addSkillEffect((short)39, effectKind, shot.x, shot.y, this.direction, this.owner);
					} else {
						GameScreen.addSkillEffect((short)39, effectKind, shot.victim.posX, shot.victim.posY - shot.victim.bodyHeight - 20, shot.victim.charId, shot.victim.sideType, (byte)0, this.owner);
					}
				}
				GameScreen.addSkillEffect((short)93, 1, shot.x, shot.y, this.direction, this.owner);
				this.effects.remove(shot);
				i--;
			}
		}
		// Uses > rather than >=, so resolution waits one tick past duration and also until every
		// shot has landed.
		if (this.tick > this.duration) {
			if (this.effects.size() == 0) {
				this.resolveHits();
				return;
			}
		}
	}

	private void updateAttackFlashes() {
		if (this.tick >= this.duration) {
			this.resolveHits();
			return;
		}

		if (this.tick > 4) {
			if (this.tick % 5 == 0) {
				if (!actorsMissing(2)) {
					if (this.skillId == 16) {
						applyAlignment(0, this.target);
						GameScreen.addSkillEffect((short)3, 0, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.bodyHeight / 4 * 3), this.direction, this.owner);
					} else if (this.skillId == 51) {
						applyAlignment(1, this.target);
						GameScreen.addSkillEffect((short)1, 0, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.bodyHeight / 4 * 3), this.direction, this.owner);
					}

					GameScreen.addSkillEffect((short)93, 1, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.bodyHeight / 4 * 3), this.direction, this.owner);
				}
			}
		}
	}

	private void updatePlayerMovement() {
		// Ending branch also runs when the caster is gone; the caster state reset and hit are then
		// skipped but resolveHits still runs.
		if (this.tick >= this.duration || actorsMissing(1)) {
			if (!actorsMissing(1)) {
				this.caster.velX = 0;
				this.caster.velY = 0;
				this.caster.dashing = false;
				// Returns the caster's action handler to mode 0 so control resumes after the dash.
				if (this.caster.mount != null) {
					this.caster.mount.setAction((byte)0);
				}
			}

			int offsetX = 30;
			if (this.direction == 0) {
				offsetX = -30;
			}

			if (!actorsMissing(1)) {
				if (this.skillId == 29) {
					applyAlignment(2, this.target);
					GameScreen.addSkillEffect((short)26, 0, this.caster.posX + offsetX, this.caster.posY - 5, this.direction, this.owner);
				} else {
					GameScreen.addSkillEffect((short)19, 0, this.caster.posX + offsetX, this.caster.posY - this.caster.bodyHeight / 2, this.direction, this.owner);
					applyAlignment(1, this.target);
				}
				GameScreen.addSkillEffect((short)93, 0, this.caster.posX + offsetX, this.caster.posY - this.caster.bodyHeight / 2, this.direction, this.owner);
			}

			this.resolveHits();
			return;
		}

		// Moves by the fixed step each tick until the end tick.
		this.caster.velX = this.stepX;
		this.caster.velY = this.stepY;

		// stop when the next position is blocked
		if (TileMap.isBlocked(Game.tileMap.tileAt(this.caster.posX + this.caster.velX, this.caster.posY + this.caster.velY))) {
			this.caster.velX = 0;
			this.caster.velY = 0;
		}
	}

	private void updateSparkEffects() {
		if (this.tick >= this.duration) {
			if (this.effects.size() == 0) {
				this.resolveHits();
			}
		}

		for (int i = 0; i < this.effects.size(); i++) {
			final Shot shot = (Shot)this.effects.get(i);
			shot.advance();

			if (shot.elapsed >= shot.lifetime) {
				if (shot.kind == 0) {
					GameScreen.addSkillEffect((short)1, 0, this.targetX + Rand.spread(20), this.targetY + Rand.spread(20), this.direction, this.owner);
					GameScreen.addSkillEffect((short)35, 0, this.targetX, this.targetY, this.direction, this.owner);
				} else if (shot.kind == 1) {
					GameScreen.addSkillEffect((short)1, 0, this.targetX + Rand.spread(20), this.targetY + Rand.spread(20), this.direction, this.owner);
					GameScreen.addSkillEffect((short)35, 0, this.targetX, this.targetY, this.direction, this.owner);
				}
				this.effects.remove(shot);
				i--;
			}
		}

		if (this.tick == 3) {
			final Shot shot = fitToBounds(this.targetX - this.originX, this.targetY - this.originY, new Shot());
			shot.kind = 1;
			GameScreen.addSkillEffect((short)1, 0, this.originX, this.originY, this.direction, this.owner);
			this.effects.add(shot);
		}
	}

	private void updateDashEffects() {
		// && binds tighter than ||, so this resolves either when duration is reached with no live
		// shots, or at once if the caster is gone.
		if (this.tick >= this.duration && this.effects.size() == 0
				|| actorsMissing(1)) {
			this.resolveHits();
		}

		for (int i = 0; i < this.effects.size(); i++) {
			final Shot shot = (Shot)this.effects.get(i);
			shot.advance();

			if (shot.elapsed >= shot.lifetime) {
				applyAimOffset(5, 5, 10, true);

				if (shot.kind == 0) {
					GameScreen.addSkillEffect((short)1, 0, shot.hitX + Rand.spread(20), shot.hitY + Rand.spread(20), this.direction, this.owner);
					GameScreen.addSkillEffect((short)35, 0, shot.hitX, shot.hitY, this.direction, this.owner);
				} else if (shot.kind == 1) {
					GameScreen.addSkillEffect((short)1, 0, shot.hitX + Rand.spread(20), shot.hitY + Rand.spread(20), this.direction, this.owner);
					GameScreen.addSkillEffect((short)35, 0, shot.hitX, shot.hitY, this.direction, this.owner);
				}

				this.effects.remove(shot);
				i--;
			}
		}

		// dashing is on for ticks 5-8 and 15-18.
		if (this.tick == 5 || this.tick == 15) {
			this.caster.dashing = true;
		}
		if (this.tick == 7) {
			// Tick 7 knocks the caster back by dir*10 and down by 20 or 40, then recomputes the
			// shot origin 30 in front at chest height minus 6.
			this.caster.posX -= this.dir * 10;
			this.caster.posY += Rand.signedBetween(1, 2) * 20;
			this.originY = this.caster.posY - this.caster.bodyHeight / 2;
			this.originX = this.caster.posX;
			this.originY -= 6;
			if (this.direction == 0) {
				this.originX -= 30;
			} else {
				this.originX += 30;
			}
		}
		if (this.tick == 9 || this.tick == 19) {
			this.caster.dashing = false;
		}
		if (this.tick == 17) {
			// Tick 17 puts the caster back at savedX/savedY and recomputes the origin the same way.
			this.caster.posX = this.savedX;
			this.caster.posY = this.savedY;
			this.originY = this.caster.posY - this.caster.bodyHeight / 2;
			this.originX = this.caster.posX;
			this.originY -= 6;
			if (this.direction == 0) {
				this.originX -= 30;
			} else {
				this.originX += 30;
			}
		}

		if (this.tick == 3 || this.tick == 10 || this.tick == 13 || this.tick == 20 || this.tick == 13) {
			if (!actorsMissing(3)) {
				int offsetX = 30;
				if (this.direction == 0) {
					offsetX = -30;
				}

				final Shot shot = applyBounds(this.target.posX - (this.caster.posX + offsetX), this.target.posY - this.target.bodyHeight / 2 - (this.caster.posY - this.caster.bodyHeight / 2), new Shot(), this.caster.posX + offsetX, this.caster.posY - this.caster.bodyHeight / 2, this.target.posX, this.target.posY - this.target.bodyHeight / 2);
				shot.kind = 1;

				GameScreen.addSkillEffect((short)1, 0, this.originX, this.originY, this.direction, this.owner);
				this.effects.add(shot);
			}
		}
	}

	private void updateBurstEffects() {
		if (this.tick >= this.duration && this.effects.size() == 0
				|| actorsMissing(1)) {
			this.resolveHits();
		}

		for (int i = 0; i < this.effects.size(); i++) {
			final Shot shot = (Shot)this.effects.get(i);
			shot.advance();

			if (shot.elapsed >= shot.lifetime) {
				applyAimOffset(5, 5, 10, true);

				if (this.skillId == 192) {
					GameScreen.addSkillEffect((short)25, 4, shot.hitX + Rand.spread(20), shot.hitY + Rand.spread(20), this.direction, this.owner);
					GameScreen.addSkillEffect((short)108, 7, shot.hitX, shot.hitY, this.direction, this.owner);
				} else {
					GameScreen.addSkillEffect((short)1, 0, shot.hitX + Rand.spread(20), shot.hitY + Rand.spread(20), this.direction, this.owner);
					if (shot.kind == 2) {
						GameScreen.addSkillEffect((short)108, 5, shot.hitX, shot.hitY, this.direction, this.owner);
					}
				}
				GameScreen.addSkillEffect((short)35, 0, shot.hitX, shot.hitY, this.direction, this.owner);
				this.effects.remove(shot);
				i--;
			}
		}

		// dashing is on for ticks 5-8 and again from 14 until tick 15 turns it off.
		if (this.tick == 5 || this.tick == 14) {
			this.caster.dashing = true;
		}
		if (this.tick == 7) {
			this.caster.posX -= this.dir * 10;
			this.caster.posY += Rand.signedBetween(1, 2) * 20;
			this.originY = this.caster.posY - this.caster.bodyHeight / 2;
			this.originX = this.caster.posX;
			this.originY -= 6;
			if (this.direction == 0) {
				this.originX -= 30;
			} else {
				this.originX += 30;
			}
		}
		if (this.tick == 15) {
			this.caster.posX = this.savedX;
			this.caster.posY = this.savedY;
			this.originY = this.caster.posY - this.caster.bodyHeight / 2;
			this.originX = this.caster.posX;
			this.originY -= 6;
			if (this.direction == 0) {
				this.originX -= 30;
			} else {
				this.originX += 30;
			}
		}

		if (this.tick == 9 || this.tick == 15) {
			this.caster.dashing = false;
		}
		if (this.tick == 3 || this.tick == 10 || this.tick == 13) {
			if (!actorsMissing(3)) {
				int offsetX = 30;
				if (this.direction == 0) {
					offsetX = -30;
				}

				final Shot shot = applyBounds(this.target.posX - (this.caster.posX + offsetX), this.target.posY - this.target.bodyHeight / 2 - (this.caster.posY - this.caster.bodyHeight / 2), new Shot(), this.caster.posX + offsetX, this.caster.posY - this.caster.bodyHeight / 2, this.target.posX, this.target.posY - this.target.bodyHeight / 2);
				shot.kind = 1;
				// The tick-10 shot is kind 2, which adds an extra impact effect on landing unless
				// skillId is 192.
				if (this.tick == 10) {
					shot.kind = 2;
				}

				GameScreen.addSkillEffect((short)1, 0, this.originX, this.originY, this.direction, this.owner);
				this.effects.add(shot);
			}
		}
	}

	private void updateHomingEffects() {
		if (this.tick >= this.duration && this.effects.size() == 0
				|| actorsMissing(1)) {
			// caster is null-checked here before dashing is cleared.
			if (this.caster != null) {
				this.caster.dashing = false;
			}
			this.resolveHits();
		}

		for (int i = 0; i < this.effects.size(); i++) {
			final Shot shot = (Shot)this.effects.get(i);
			shot.advance();

			if (shot.elapsed >= shot.lifetime) {
				applyAimOffset(5, 5, 10, true);

				int impactVariant = 4;
				// Kind 2 shots, fired on ticks 8 and 14, use variant 3 of the impact effect
				// instead of 4.
				if (shot.kind == 2) {
					impactVariant = 3;
				}

				GameScreen.addSkillEffect((short)25, impactVariant, shot.hitX + Rand.spread(20), shot.hitY + Rand.spread(20), this.direction, this.owner);
				GameScreen.addSkillEffect((short)108, 7, shot.hitX, shot.hitY, this.direction, this.owner);
				GameScreen.addSkillEffect((short)35, 0, shot.hitX, shot.hitY, this.direction, this.owner);
				this.effects.remove(shot);
				i--;
			}
		}

		// dashing is on for ticks 2-14.
		if (this.tick == 2) {
			this.caster.dashing = true;
		} else if (this.tick == 15) {
			this.caster.dashing = false;
		}

		if (this.tick > 3) {
			if (this.tick % 2 == 0) {
				if (!actorsMissing(3)) {
					int offsetX = 25;
					int row;
					// One burst shot per even tick from tick 4: tick 4 uses row 1, tick 6 row 2,
					// and so on; once the row index reaches burstOffsets.length the method returns
					// early, so the shot updates of id 301 below are skipped on those ticks.
					if ((row = (this.tick - 2) / 2) >= this.burstOffsets.length) {
						return;
					}

					if (this.direction == 0) {
						offsetX = -25;
					}

					// Both the x and y offsets read column 0 of the burstOffsets row.
					final Shot shot = applyBounds(this.target.posX - (this.caster.posX + this.burstOffsets[row][0] + offsetX), this.target.posY - this.target.bodyHeight / 2 - (this.caster.posY - this.caster.bodyHeight / 2 + this.burstOffsets[row][0]), new Shot(), this.caster.posX + this.burstOffsets[row][0] + offsetX, this.caster.posY - this.caster.bodyHeight / 2 + this.burstOffsets[row][0], this.target.posX, this.target.posY - this.target.bodyHeight / 2);
					shot.kind = 1;
					if (this.tick == 8 || this.tick == 14) {
						shot.kind = 2;
					}

					GameScreen.addSkillEffect((short)1, 0, this.caster.posX + this.burstOffsets[row][0] + offsetX, this.caster.posY - this.caster.bodyHeight / 2 + this.burstOffsets[row][0] - 10, this.direction, this.owner);
					this.effects.add(shot);
				}
			}
		}
		if (this.skillId == 301) {
			for (int i = 0; i < this.particles.size(); i++) {
				// Entry i starts advancing only after tick 4*i, so entry 0 moves from tick 1,
				// entry 1 from tick 5, entry 2 from tick 9.
				if (this.tick > (i << 2)) {
					((Shot)this.particles.get(i)).advance();
				}
			}
			return;
		}
	}

	private void updateDustEffects() {
		if (this.tick >= this.duration) {
			this.resolveHits();
		} else {
			// A hit every 5 ticks from tick 5 until duration.
			if (this.tick > 4 && this.tick % 5 == 0 && this.target != null) {
				applyAimOffset(5, 5, 10, true);
				applyAlignment(1, this.target);
				int effectKind = 1;

				if (this.skillId == 221 && Rand.nextInt(2) == 0) {
					effectKind = 3;
				}

				GameScreen.addSkillEffect((short)38, effectKind, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.bodyHeight / 4 * 3), this.direction, this.owner);

				// The extra effect appears only on tick 10, except for skillId 221 where it appears
				// on every hit.
				if (this.tick == 10 || this.skillId == 221) {
					effectKind = 3;
					if (this.skillId == 221 && Rand.nextInt(2) == 0) {
						effectKind = 8;
					}
					GameScreen.addSkillEffect((short)108, effectKind, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.bodyHeight / 4 * 3), this.direction, this.owner);
				}
			}
			if ((this.skillId == 189 || this.skillId == 221) && this.tick > 4 && this.tick % 3 == 0 && this.target != null) {
				int effectId = 38;
				if (this.skillId == 221 && Rand.nextInt(2) == 0) {
					effectId = 138;
				}
				GameScreen.addSkillEffect((short)effectId, 2, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.bodyHeight / 4 * 3), this.direction, this.owner);
			}

			if (this.caster != null && !Game.frozen) {
				int spawnX = this.originX - 20;
				if (this.direction == 0) {
					spawnX = this.originX + 20;
				}

				int spreadY = 25;
				// Vertical spread is half the caster's height, or 25 when height is 0 or 1.
				if (this.caster.bodyHeight > 1) {
					spreadY = this.caster.bodyHeight / 2;
				}

				final Particle p = new Particle(spawnX + Rand.spread(20), this.originY + Rand.spread(spreadY));
				if (this.skillId == 221 && Rand.nextInt(2) == 0) {
					p.variant = 1;
				}
				this.effects.add(p);
			}
		}

		for (int i = 0; i < this.effects.size(); i++) {
			final Particle p = (Particle)this.effects.get(i);
			p.age++;
			// Dust particles last 4 ticks.
			if (p.age >= 4) {
				this.effects.remove(p);
				i--;
			}
		}
	}

	private void updateShotEffects() {
		if (this.tick >= 4) {
			if (this.caster != null) {
				// From tick 4 the caster jitters by a random offset about half the time; the
				// offset is cleared when the animation resolves.
				final int roll = Rand.nextInt(2);
				if (roll == 0) {
					this.caster.wobble = Rand.spread(2);
					this.wobble = this.caster.wobble;
				}
			}

			// One shot on every even tick from tick 4 until targets is used up; each shot gets a
			// random kind from 0 to 5.
			if (this.tick % 2 == 0 && this.shotTargetIndex < this.targets.size()) {
				final SpawnEntry entry = (SpawnEntry)this.targets.get(this.shotTargetIndex++);
				Fighter victim;
				if (entry != null && (victim = Fighter.findChar(entry.id, entry.type)) != null) {
					Shot shot;
					(shot = fitToBounds(victim.posX - this.originX, victim.posY - this.caster.bodyHeight / 2 - this.originY, new Shot())).kind = Rand.nextInt(6);
					this.effects.add(shot);
				}
			}
		}

		// Resolves only once duration is reached and all shots have landed; the return skips the
		// shot update loop.
		if (this.tick >= this.duration) {
			if (this.effects.size() == 0) {
				if (this.caster != null) {
					this.caster.wobble = 0;
				}
				this.resolveHits();
				return;
			}
		}

		for (int i = 0; i < this.effects.size(); i++) {
			final Shot shot = (Shot)this.effects.get(i);
			shot.advance();
			if (shot.elapsed >= shot.lifetime) {
				if (this.skillId == 49) {
					GameScreen.addSkillEffect((short)1, 0, shot.x, shot.y, this.direction, this.owner);
				} else if (this.skillId == 50) {
					GameScreen.addSkillEffect((short)35, 0, shot.x, shot.y, this.direction, this.owner);
				}

				GameScreen.addSkillEffect((short)93, 2, shot.x, shot.y, this.direction, this.owner);
				this.effects.remove(shot);
				i--;
			}
		}
	}

	private void updateBlockEffects() {
		// Hits every 5 ticks while the target exists with positive height; skillId 33 uses hit type
		// 2, all others type 0.
		if (this.target != null && this.target.bodyHeight > 0 && this.tick % 5 == 0) {
			int hitType = 0;
			if (this.skillId == 33) {
				hitType = 2;
				if (!actorsMissing(2)) {
					GameScreen.addSkillEffect((short)8, 0, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
				}
			}
			applyAlignment(hitType, this.target);

			if (!actorsMissing(1)) {
				int offsetX = 28;

				// Offset side follows the caster's facing rather than direction.
				if (this.caster.facing == 0) {
					offsetX *= -1;
				}

				if (this.skillId == 176) {
					// skillId 176 shifts its effect back by dir*8 and passes caster.facing as the
					// direction.
					GameScreen.addSkillEffect((short)114, 0, this.caster.posX + offsetX - (this.dir << 3), this.caster.posY - this.caster.jumpHeight - (this.caster.bodyHeight / 3 << 1) + 5, (byte)this.caster.facing, this.owner);
					GameScreen.addSkillEffect((short)10, 0, this.target.posX, this.target.posY - this.target.jumpHeight - this.target.bodyHeight / 2, this.direction, this.owner);
				} else {
					GameScreen.addSkillEffect((short)25, hitType, this.caster.posX + offsetX, this.caster.posY - this.caster.jumpHeight - (this.caster.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
					GameScreen.addSkillEffect((short)93, 0, this.caster.posX + offsetX, this.caster.posY - this.caster.jumpHeight - (this.caster.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
				}
			}
		}

		if (this.tick >= this.duration) {
			if (this.skillId == 176) {
				if (!actorsMissing(1)) {
					GameScreen.addSkillEffect((short)10, 0, this.target.posX, this.target.posY - this.target.jumpHeight - this.target.bodyHeight / 2, this.direction, this.owner);
				}
			}

			this.resolveHits();
		}
	}

	private void updateAttackSequence() {
		// Ticks 0, 5, 10 and 15 push the target back by 6 and spawn effects; only tick 32 calls
		// applyAlignment.
		if (this.tick < 20) {
			if ((this.tick % 5) == 0) {
				int offsetX = 28;

				if (this.direction == 0) {
					offsetX = -offsetX;
				}

				if (!actorsMissing(2)) {
					Scene2.knockBack(-6, this.target);

					if (this.target.sideType == 1) {
						// A category-1 target is set to mode 3 unless it is already in state
						// 4.
						if (this.target.mode != 4) {
							this.target.mode = 3;
						}
					}

					GameScreen.addSkillEffect((short)8, 0, this.target.posX, this.target.posY - this.caster.bodyHeight / 2, this.direction, this.owner);
				}

				if (!actorsMissing(1)) {
					GameScreen.addSkillEffect((short)25, 2, this.caster.posX + offsetX, this.caster.posY - this.caster.jumpHeight - (this.caster.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
				}
			}
		}

		// Tick 20 starts the long effect 15 behind the origin before the tick-32 finishing hit.
		if (this.tick == 20) {
			int offsetX = -15;

			if (this.direction == 0) {
				offsetX = +15;
			}
			GameScreen.addSkillEffect((short)30, 0, this.originX + offsetX, this.originY, 450, this.direction, this.owner);
		}

		if (this.tick == 32) {
			// Tick 32 shakes the screen and applies the hit before any effect checks, so the hit
			// is applied even if the caster or target is gone.
			applyAimOffset(5, 5, 10, true);
			applyAlignment(2, this.target);

			int offsetX = 28;
			if (this.direction == 0) {
				offsetX = -offsetX;
			}

			if (!actorsMissing(2)) {
				GameScreen.addSkillEffect((short)8, 0, this.target.posX, this.target.posY - this.caster.bodyHeight / 2, this.direction, this.owner);
			}

			if (!actorsMissing(1)) {
				GameScreen.addSkillEffect((short)25, 2, this.caster.posX + offsetX, this.caster.posY - this.caster.jumpHeight - (this.caster.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
				GameScreen.addSkillEffect((short)54, 0, this.caster.posX + offsetX, this.caster.posY - this.caster.jumpHeight - (this.caster.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
			}
		}

		if (this.tick >= this.duration) {
			this.resolveHits();
		}
	}
    private int bounceSpeed;

    // Strike with a knock-back hit, then skill-specific follow-up effects
    private void updateSpecialA() {
        // Phase 4 lands the knock-back hit. A kind-1 target goes to state 3 unless it is already
        // in state 4, which is never overwritten here.
        if (tick == 4) {
            int offsetX = 28;
            if (direction == 0) {
                offsetX = -28;
            }
            if (!actorsMissing(2)) {
                Scene2.knockBack(-6, target);
                if (target.kind == 1 && target.mode != 4) {
                    target.mode = 3;
                }
                GameScreen.addSkillEffect((short) 8, 0, target.posX, target.posY - caster.bodyHeight / 2, direction, owner);
            }
            if (!actorsMissing(1)) {
                // Division binds tighter than the shift, so this is two thirds of the height. For
                // example, height 60 gives 40, and the effect spawns 30 above the ground point,
                // raised by z.
                GameScreen.addSkillEffect((short) 25, 2, caster.posX + offsetX, caster.posY - caster.jumpHeight - (caster.bodyHeight / 3 << 1) + 10, direction, owner);
            }
        }
        if (tick == 5) {
            // The phase 5 offset has the opposite sign to the phase 4 strike offset, so the timed
            // effect sits behind the start point rather than in front of it.
            int offsetX = -15;
            if (direction == 0) {
                offsetX = 15;
            }
            GameScreen.addSkillEffect((short) 30, 0, startX + offsetX, startY, 150, direction, owner);
        }
        // Only one branch runs per tick: skill 83 at phase 15, skill 180 or 212 at phases 13 and
        // 17. Every other skill falls straight through to the end check.
        spawnEffects: {
            int offsetX;
            short effectId;
            int variant;
            if (skillId != 83) {
                if (skillId == 180) {
                    if (tick != 13 && tick != 17) {
                        break spawnEffects;
                    }
                    applyAimOffset(5, 5, 10, true);
                    applyAlignment(2, target);
                    int sideOffset = 28;
                    if (direction == 0) {
                        sideOffset = -28;
                    }
                    if (!actorsMissing(2)) {
                        GameScreen.addSkillEffect((short) 8, 0, target.posX, target.posY - caster.bodyHeight / 2, direction, owner);
                        GameScreen.addSkillEffect((short) 108, 0, target.posX, target.posY - caster.bodyHeight / 2, direction, owner);
                    }
                    if (!actorsMissing(1)) {
                        GameScreen.addSkillEffect((short) 25, 2, caster.posX + sideOffset, caster.posY - caster.jumpHeight - (caster.bodyHeight / 3 << 1) + 10, direction, owner);
                        GameScreen.addSkillEffect((short) 54, tick == 13 ? 7 : 6, caster.posX + sideOffset, caster.posY - caster.jumpHeight - (caster.bodyHeight / 3 << 1) + 10, direction, owner);
                    }
                    break spawnEffects;
                }
                if (skillId != 212) {
                    break spawnEffects;
                }
                // advance the rising particles and drop the expired ones
                for (int index = 0; index < particles.size(); index++) {
                    Particle particle;
                    (particle = (Particle) particles.elementAt(index)).update();
                    if (particle.age >= particle.lifetime) {
                        particles.removeElement(particle);
                        index--;
                    }
                }
                // Every third tick before duration adds one rising particle near the start
                // point, unless effects are switched off. Upward speed is 1 to 4 and lifetime is
                // 10 to 14.
                if (tick < duration && tick % 3 == 0 && !Game.lowGraphics) {
                    Particle particle;
                    (particle = new Particle()).x = startX + Rand.spread(15);
                    particle.y = startY + 15 + Rand.spread(5);
                    particle.vx = Rand.spread(2);
                    particle.vy = -Rand.between(1, 4);
                    particle.lifetime = Rand.between(10, 14);
                    particles.addElement(particle);
                }
                if (tick != 13 && tick != 17) {
                    break spawnEffects;
                }
                applyAimOffset(5, 5, 10, true);
                applyAlignment(2, target);
                offsetX = 28;
                if (direction == 0) {
                    offsetX = -28;
                }
                if (!actorsMissing(2)) {
                    GameScreen.addSkillEffect((short) 8, 0, target.posX, target.posY - caster.bodyHeight / 2, direction, owner);
                    GameScreen.addSkillEffect((short) 108, 0, target.posX, target.posY - caster.bodyHeight / 2, direction, owner);
                }
                if (actorsMissing(1)) {
                    break spawnEffects;
                }
                GameScreen.addSkillEffect((short) 25, 2, caster.posX + offsetX, caster.posY - caster.jumpHeight - (caster.bodyHeight / 3 << 1) + 10, direction, owner);
                // The trailing spawn after the block is shared by the 212 and 83 branches. Each
                // branch sets its own effect id and variant, or breaks out before reaching it.
                effectId = 54;
                variant = tick == 13 ? 7 : 9;
            } else {
                if (tick != 15) {
                    break spawnEffects;
                }
                applyAimOffset(5, 5, 10, true);
                applyAlignment(2, target);
                offsetX = 28;
                if (direction == 0) {
                    offsetX = -28;
                }
                if (!actorsMissing(2)) {
                    GameScreen.addSkillEffect((short) 8, 0, target.posX, target.posY - caster.bodyHeight / 2, direction, owner);
                    GameScreen.addSkillEffect((short) 108, 0, target.posX, target.posY - caster.bodyHeight / 2, direction, owner);
                }
                if (actorsMissing(1)) {
                    break spawnEffects;
                }
                GameScreen.addSkillEffect((short) 25, 2, caster.posX + offsetX, caster.posY - caster.jumpHeight - (caster.bodyHeight / 3 << 1) + 10, direction, owner);
                effectId = 54;
                variant = 0;
            }
            GameScreen.addSkillEffect(effectId, variant, caster.posX + offsetX, caster.posY - caster.jumpHeight - (caster.bodyHeight / 3 << 1) + 10, direction, owner);
        }
        // For skill 212 the end waits until every rising particle has expired. No new particles
        // are added once tick reaches duration, so the list drains within their lifetime of 10
        // to 13 ticks.
        if (tick >= duration && (skillId != 212 || particles.size() == 0)) {
            resolveHits();
        }
    }

    // Same strike with rising particles; ends once all particles are gone
    private void updateSpecialB() {
        // Hits are resolved at the top of the tick, before this tick's particles are updated or
        // spawned. The move only ends once duration is reached and every particle has expired,
        // so the last particles play out after spawning stops.
        if (tick >= duration && particles.size() == 0) {
            resolveHits();
        }
        if (tick == 4) {
            int offsetX = 28;
            if (direction == 0) {
                offsetX = -28;
            }
            if (!actorsMissing(2)) {
                Scene2.knockBack(-6, target);
                if (target.kind == 1 && target.mode != 4) {
                    target.mode = 3;
                }
                GameScreen.addSkillEffect((short) 8, 0, target.posX, target.posY - caster.bodyHeight / 2, direction, owner);
            }
            if (!actorsMissing(1)) {
                GameScreen.addSkillEffect((short) 25, 2, caster.posX + offsetX, caster.posY - caster.jumpHeight - (caster.bodyHeight / 3 << 1) + 10, direction, owner);
            }
        }
        if (tick == 5) {
            int offsetX = -15;
            if (direction == 0) {
                offsetX = 15;
            }
            GameScreen.addSkillEffect((short) 30, 0, startX + offsetX, startY, 150, direction, owner);
        }
        // Removing while walking forward shifts later particles down one slot, so the index steps
        // back to revisit the slot; without that, the particle after each removed one would skip
        // its update for a tick.
        for (int index = 0; index < particles.size(); index++) {
            Particle particle;
            (particle = (Particle) particles.elementAt(index)).update();
            if (particle.age >= particle.lifetime) {
                particles.removeElement(particle);
                index--;
            }
        }
        if (tick < duration && tick % 3 == 0 && !Game.lowGraphics) {
            Particle particle;
            (particle = new Particle()).x = startX + Rand.spread(15);
            particle.y = startY + 15 + Rand.spread(5);
            particle.vx = Rand.spread(2);
            particle.vy = -Rand.between(1, 4);
            particle.lifetime = Rand.between(10, 14);
            particles.addElement(particle);
        }
        if (tick == 13 || tick == 17) {
            applyAimOffset(5, 5, 10, true);
            applyAlignment(2, target);
            int offsetX = 28;
            if (direction == 0) {
                offsetX = -28;
            }
            if (!actorsMissing(2)) {
                GameScreen.addSkillEffect((short) 8, 0, target.posX, target.posY - caster.bodyHeight / 2, direction, owner);
                GameScreen.addSkillEffect((short) 108, 0, target.posX, target.posY - caster.bodyHeight / 2, direction, owner);
            }
            if (!actorsMissing(1)) {
                GameScreen.addSkillEffect((short) 25, 2, caster.posX + offsetX, caster.posY - caster.jumpHeight - (caster.bodyHeight / 3 << 1) + 10, direction, owner);
                GameScreen.addSkillEffect((short) 54, tick == 13 ? 4 : 9, caster.posX + offsetX, caster.posY - caster.jumpHeight - (caster.bodyHeight / 3 << 1) + 10, direction, owner);
            }
        }
    }

    // Three shots in a row, then the hit on the target
    private void updateBurst() {
        // All three shots and the hit are spawned together on the single tick that duration is
        // reached.
        if (tick >= duration) {
            if (!actorsMissing(1)) {
                int firstOffset = 20;
                if (direction == 0) {
                    firstOffset = -20;
                }
                GameScreen.addSkillEffect((short) 16, 1, caster.posX + firstOffset, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 - 10, direction, owner);
                int secondOffset = 13;
                if (direction == 0) {
                    secondOffset = -13;
                }
                GameScreen.addSkillEffect((short) 16, 1, caster.posX + secondOffset, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 - 10, direction, owner);
                int thirdOffset = 5;
                if (direction == 0) {
                    thirdOffset = -5;
                }
                GameScreen.addSkillEffect((short) 16, 1, caster.posX + thirdOffset, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 - 10, direction, owner);
            }
            if (!actorsMissing(2)) {
                applyAimOffset(3, 5, 10, false);
                applyAlignment(1, target);
                GameScreen.addSkillEffect((short) 10, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
            }
            resolveHits();
        }
    }

    // Three staggered slashes, then the hit on the target
    private void updateSlashWave() {
        if (tick >= duration) {
            if (!actorsMissing(1)) {
                int firstOffset = 20;
                if (direction == 0) {
                    firstOffset = -20;
                }
                GameScreen.addSkillEffect((short) 16, 0, caster.posX + firstOffset, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 - 10, direction, owner);
                int secondOffset = 13;
                if (direction == 0) {
                    secondOffset = -13;
                }
                GameScreen.addSkillEffect((short) 16, 0, caster.posX + secondOffset, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 - 7, direction, owner);
                int thirdOffset = 5;
                if (direction == 0) {
                    thirdOffset = -5;
                }
                GameScreen.addSkillEffect((short) 16, 0, caster.posX + thirdOffset, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 - 4, direction, owner);
            }
            if (!actorsMissing(2)) {
                applyAlignment(1, target);
                GameScreen.addSkillEffect((short) 10, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
            }
            resolveHits();
        }
    }

    // Leap combo: launches the target, hits it three times in the air and returns
    private void updateMoveEffect() {
        // The combo runs only before duration and while the target is present by check 3. Once
        // either fails, the tick falls through to the final blow and ends the move.
        if (tick < duration && !actorsMissing(3)) {
            // The afterimage is on only while the attacker is travelling between hits. It is off
            // on the hit phases 20, 26, 32 and 38 themselves.
            if (tick > 12 && tick < 20 || tick > 22 && tick < 26 || tick > 28 && tick < 32 || tick > 34 && tick < 38) {
                caster.afterimage = true;
            } else {
                caster.afterimage = false;
            }
            if (tick == 17) {
                caster.posY = target.posY;
                bounceSpeed = 8;
            }
            // The lift decays by halving over phases 17 to 19: 8, then 4, then 2, so target.jumpHeight
            // rises by 14 before phase 20 sets it to a fixed 20.
            if (tick < 20 && tick >= 17) {
                target.jumpHeight += bounceSpeed;
                bounceSpeed /= 2;
            }
            if (tick >= 20 && tick < 26) {
                bounceSpeed = 0;
                target.jumpHeight = 20;
                caster.jumpHeight = 15;
            }
            if (tick == 20) {
                applyAimOffset(5, 5, 10, true);
                int offsetX = 20;
                if (direction == 0) {
                    offsetX = -20;
                }
                // The attacker is snapped beside the target each time it hits, mirrored by facing
                // and placed half the target's height below the end point.
                caster.posX = this.targetX - offsetX;
                caster.posY = this.targetY + target.bodyHeight / 2;
                applyAlignment(0, target);
                GameScreen.addSkillEffect((short) 10, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
                int variant = 1;
                // Skill 184 uses negative variants and a shorter reach for the slash effect.
                if (skillId == 184) {
                    variant = -1;
                    offsetX = 10;
                    if (direction == 0) {
                        offsetX = -10;
                    }
                }
                GameScreen.addSkillEffect((short) 16, variant, caster.posX + offsetX, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 - 10 + 5, direction, owner);
                if (skillId == 216) {
                    GameScreen.addSkillEffect((short) 136, 0, caster.posX + offsetX, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 - 10 + 5, direction, owner);
                }
            }
            if (tick >= 26 && tick < 32) {
                target.jumpHeight = 30;
                caster.jumpHeight = 25;
            }
            if (tick == 26) {
                applyAimOffset(5, 5, 10, true);
                toggleFacing();
                caster.facing = direction;
                int offsetX = 30;
                if (direction == 0) {
                    offsetX = -30;
                }
                caster.posX = this.targetX - offsetX;
                caster.posY = this.targetY + target.bodyHeight / 2;
                applyAlignment(0, target);
                GameScreen.addSkillEffect((short) 10, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
                int variant = 2;
                if (skillId == 184) {
                    variant = -2;
                    offsetX = 15;
                    if (direction == 0) {
                        offsetX = -15;
                    }
                }
                GameScreen.addSkillEffect((short) 16, variant, caster.posX + offsetX, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 + 5, direction, owner);
            }
            if (tick == 32) {
                toggleFacing();
                caster.facing = direction;
                int offsetX = 20;
                if (direction == 0) {
                    offsetX = -20;
                }
                caster.posX = this.targetX - offsetX;
                caster.posY = this.targetY + target.bodyHeight / 2;
                applyAlignment(0, target);
                target.jumpHeight = 40;
                caster.jumpHeight = 35;
                GameScreen.addSkillEffect((short) 19, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
                int variant = 1;
                if (skillId == 184) {
                    variant = -1;
                    offsetX = 10;
                    if (direction == 0) {
                        offsetX = -10;
                    }
                }
                GameScreen.addSkillEffect((short) 16, variant, caster.posX + offsetX, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 - 10 + 5, direction, owner);
            }
            if (tick == 38) {
                toggleFacing();
                caster.facing = direction;
                Shot bullet = new Shot();
                int offsetX = 20;
                if (direction == 0) {
                    offsetX = -20;
                }
                // swap start and end so the attacker travels back
                int oldEndX = this.targetX;
                int oldEndY = this.targetY;
                this.targetX = startX;
                this.targetY = startY;
                startX = oldEndX;
                startY = oldEndY;
                int deltaX = this.targetX - (startX - offsetX);
                int deltaY = this.targetY - startY;
                caster.posX = startX - offsetX;
                caster.posY = startY;
                caster.jumpHeight = 0;
                target.jumpHeight = 0;
                fitToBounds(deltaX, deltaY, bullet);
                caster.velX = bullet.dx;
                // The bullet's dy is negated before it is used as the attacker's vertical
                // velocity, so the bullet's y axis runs opposite to the actor's.
                caster.velY = -bullet.dy;
                caster.targetX = bullet.destX;
                caster.targetY = bullet.destY;
            }
            // stop once the return position is reached
            if (tick > 38 && Fighter.distance(caster.posX, caster.posY, caster.targetX, caster.targetY) < arriveDistance) {
                caster.velX = 0;
                caster.velY = 0;
                caster.targetX = caster.posX;
                caster.targetY = caster.posY;
            }
            return;
        }
        if (!actorsMissing(2)) {
            applyAlignment(2, target);
            GameScreen.addSkillEffect((short) 19, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
        }
        if (!actorsMissing(1)) {
            int offsetX = 30;
            int offsetY = 0;
            if (direction == 0) {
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
            GameScreen.addSkillEffect((short) 26, variant, caster.posX + offsetX, caster.posY - 5 + offsetY, direction, owner);
            // The movement state is cleared so the attacker stays put after the move resolves.
            caster.velX = 0;
            caster.velY = 0;
            caster.targetX = caster.posX;
            caster.targetY = caster.posY;
            caster.afterimage = false;
        }
        resolveHits();
    }

    // Leap combo that leaves a trail of particles while the attacker moves
    private void updateSkillEffect() {
        // The move ends when the target is gone by check 3, even mid-combo. Otherwise it waits for
        // duration and for the trail list to empty, and trail particles last five ticks.
        if (tick >= duration && particles.size() == 0 || actorsMissing(3)) {
            if (!actorsMissing(2)) {
                applyAlignment(2, target);
                GameScreen.addSkillEffect((short) 19, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
            }
            if (!actorsMissing(1)) {
                int offsetX = 30;
                if (direction == 0) {
                    offsetX = -30;
                }
                GameScreen.addSkillEffect((short) 26, 3, caster.posX + offsetX, caster.posY - 5 + 10, direction, owner);
                caster.velX = 0;
                caster.velY = 0;
                caster.targetX = caster.posX;
                caster.targetY = caster.posY;
                caster.afterimage = false;
            }
            resolveHits();
            return;
        }
        // The afterimage is on only while the attacker is travelling between hits. It is off on
        // the hit phases 20, 26, 32 and 38 themselves.
        if (tick > 12 && tick < 20 || tick > 22 && tick < 26 || tick > 28 && tick < 32 || tick > 34 && tick < 38) {
            caster.afterimage = true;
        } else {
            caster.afterimage = false;
        }
        if (tick == 17) {
            caster.posY = target.posY;
            bounceSpeed = 8;
        }
        // The lift decays by halving over phases 17 to 19: 8, then 4, then 2, so target.jumpHeight rises by
        // 14 before phase 20 sets it to a fixed 20.
        if (tick < 20 && tick >= 17) {
            target.jumpHeight += bounceSpeed;
            bounceSpeed /= 2;
        }
        if (tick >= 20 && tick < 26) {
            bounceSpeed = 0;
            target.jumpHeight = 20;
            caster.jumpHeight = 15;
        }
        if (tick == 20) {
            applyAimOffset(5, 5, 10, true);
            int offsetX = 20;
            if (direction == 0) {
                offsetX = -20;
            }
            caster.posX = this.targetX - offsetX;
            caster.posY = this.targetY + target.bodyHeight / 2;
            applyAlignment(0, target);
            GameScreen.addSkillEffect((short) 10, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
            GameScreen.addSkillEffect((short) 16, 1, caster.posX + offsetX, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 - 10 + 5, direction, owner);
            GameScreen.addSkillEffect((short) 136, 0, caster.posX + offsetX, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 - 10 + 5, direction, owner);
        }
        if (tick >= 26 && tick < 32) {
            target.jumpHeight = 30;
            caster.jumpHeight = 25;
        }
        if (tick == 26) {
            applyAimOffset(5, 5, 10, true);
            toggleFacing();
            caster.facing = direction;
            int offsetX = 30;
            if (direction == 0) {
                offsetX = -30;
            }
            caster.posX = this.targetX - offsetX;
            caster.posY = this.targetY + target.bodyHeight / 2;
            applyAlignment(0, target);
            GameScreen.addSkillEffect((short) 10, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
            GameScreen.addSkillEffect((short) 16, 2, caster.posX + offsetX, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 + 5, direction, owner);
        }
        if (tick == 32) {
            toggleFacing();
            caster.facing = direction;
            int offsetX = 20;
            if (direction == 0) {
                offsetX = -20;
            }
            caster.posX = this.targetX - offsetX;
            caster.posY = this.targetY + target.bodyHeight / 2;
            applyAlignment(0, target);
            target.jumpHeight = 40;
            caster.jumpHeight = 35;
            GameScreen.addSkillEffect((short) 19, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
            GameScreen.addSkillEffect((short) 16, 1, caster.posX + offsetX, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 - 10 + 5, direction, owner);
        }
        if (tick == 38) {
            toggleFacing();
            caster.facing = direction;
            Shot bullet = new Shot();
            int offsetX = 20;
            if (direction == 0) {
                offsetX = -20;
            }
            // swap start and end so the attacker travels back
            int oldEndX = this.targetX;
            int oldEndY = this.targetY;
            this.targetX = startX;
            this.targetY = startY;
            startX = oldEndX;
            startY = oldEndY;
            int deltaX = this.targetX - (startX - offsetX);
            int deltaY = this.targetY - startY;
            caster.posX = startX - offsetX;
            caster.posY = startY;
            caster.jumpHeight = 0;
            target.jumpHeight = 0;
            fitToBounds(deltaX, deltaY, bullet);
            caster.velX = bullet.dx;
            // The bullet's dy is negated before it is used as the attacker's vertical velocity, so
            // the bullet's y axis runs opposite to the actor's.
            caster.velY = -bullet.dy;
            caster.targetX = bullet.destX;
            caster.targetY = bullet.destY;
        }
        // stop once the return position is reached
        if (tick > 38 && Fighter.distance(caster.posX, caster.posY, caster.targetX, caster.targetY) < arriveDistance) {
            caster.velX = 0;
            caster.velY = 0;
            caster.targetX = caster.posX;
            caster.targetY = caster.posY;
        }
        // Trail particles are added only in the four travel windows before each hit, and each call
        // also pushes the attacker forward.
        if (tick >= 12 && tick <= 15) {
            addTrailEffect();
        } else if (tick >= 22 && tick <= 25) {
            addTrailEffect();
        } else if (tick >= 28 && tick <= 31) {
            addTrailEffect();
        } else if (tick >= 34 && tick <= 37) {
            addTrailEffect();
        }
        // trail particles live for five ticks
        for (int index = 0; index < particles.size(); index++) {
            Particle particle = (Particle) particles.elementAt(index);
            Particle current = particle;
            particle.age++;
            if (current.age >= 5) {
                particles.removeElementAt(index);
                index--;
            }
        }
    }

    private void addTrailEffect() {
        Particle particle;
        (particle = new Particle(caster.posX, caster.posY + 2)).frame = (tick - 12) / 2;
        if (particle.frame >= quaternaryPart.frameCount) {
            particle.frame = quaternaryPart.frameCount - 1;
        }
        particles.addElement(particle);
        if (direction == 0) {
            // The unary minus binds before the shift, so this is -4 times speed. The attacker is
            // pushed forward on every tick that adds a trail.
            caster.velX = -caster.moveSpeed << 2;
            return;
        }
        caster.velX = caster.moveSpeed << 2;
    }

    // Short leap combo: two hits in the air, a final blow, then landing
    private void updateFinishEffect() {
        // The combo runs only before duration and while the target is present by check 3. Once
        // either fails, the tick falls through to the final blow and ends the move.
        if (tick < duration && !actorsMissing(3)) {
            // The afterimage is on only while the attacker is travelling between hits. It is off
            // on the hit phases 10, 16 and 22.
            if (tick > 2 && tick < 10 || tick > 12 && tick < 16 || tick > 18 && tick < 22) {
                caster.afterimage = true;
            } else {
                caster.afterimage = false;
            }
            if (tick == 7) {
                caster.posY = target.posY;
                bounceSpeed = 8;
            }
            // The lift decays by halving over phases 7 to 9: 8, then 4, then 2, so target.jumpHeight rises
            // by 14 before phase 10 sets it to a fixed 20.
            if (tick < 10 && tick >= 7) {
                target.jumpHeight += bounceSpeed;
                bounceSpeed /= 2;
            }
            if (tick >= 10 && tick < 16) {
                bounceSpeed = 0;
                target.jumpHeight = 20;
                caster.jumpHeight = 15;
            }
            if (tick == 10) {
                applyAimOffset(5, 5, 10, true);
                int offsetX = 20;
                if (direction == 0) {
                    offsetX = -20;
                }
                caster.posX = targetX - offsetX;
                caster.posY = targetY + target.bodyHeight / 2;
                applyAlignment(0, target);
                GameScreen.addSkillEffect((short) 10, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
                GameScreen.addSkillEffect((short) 16, 1, caster.posX + offsetX, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 - 10 + 5, direction, owner);
            }
            if (tick >= 16 && tick < 22) {
                target.jumpHeight = 30;
                caster.jumpHeight = 25;
            }
            if (tick == 16) {
                applyAimOffset(5, 5, 10, true);
                toggleFacing();
                caster.facing = direction;
                int offsetX = 30;
                if (direction == 0) {
                    offsetX = -30;
                }
                caster.posX = targetX - offsetX;
                caster.posY = targetY + target.bodyHeight / 2;
                applyAlignment(0, target);
                GameScreen.addSkillEffect((short) 10, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
                GameScreen.addSkillEffect((short) 16, 2, caster.posX + offsetX, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 + 5, direction, owner);
            }
            // Phase 22 is the final aerial hit. When the target is still present it also plays the
            // closing hit at once, since no return leg follows.
            if (tick == 22) {
                toggleFacing();
                caster.facing = direction;
                int offsetX = 20;
                if (direction == 0) {
                    offsetX = -20;
                }
                caster.posX = targetX - offsetX;
                caster.posY = targetY + target.bodyHeight / 2;
                applyAlignment(0, target);
                target.jumpHeight = 40;
                caster.jumpHeight = 35;
                GameScreen.addSkillEffect((short) 19, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
                GameScreen.addSkillEffect((short) 16, 1, caster.posX + offsetX, caster.posY - caster.jumpHeight - caster.bodyHeight / 2 - 10 + 5, direction, owner);
                if (!actorsMissing(2)) {
                    applyAlignment(2, target);
                    GameScreen.addSkillEffect((short) 19, 0, target.posX, target.posY - target.jumpHeight - target.bodyHeight / 2, direction, owner);
                }
            }
            // stop once the target position is reached
            if (tick > 23 && Fighter.distance(caster.posX, caster.posY, caster.targetX, caster.targetY) < arriveDistance) {
                caster.velX = 0;
                caster.velY = 0;
                caster.targetX = caster.posX;
                caster.targetY = caster.posY;
            }
            return;
        }
        if (!actorsMissing(1)) {
            int offsetX = 30;
            if (direction == 0) {
                offsetX = -30;
            }
            int variant = 0;
            if (skillId == 184) {
                variant = 2;
            }
            GameScreen.addSkillEffect((short) 26, variant, caster.posX + offsetX, caster.posY - 5, direction, owner);
            GameScreen.addSkillEffect((short) 108, 3, caster.posX + offsetX, caster.posY - 35, direction, owner);
            caster.velX = 0;
            caster.velY = 0;
            caster.targetX = caster.posX;
            caster.targetY = caster.posY;
            caster.afterimage = false;
        }
        resolveHits();
    }
// Per-frame skill animations: they steer the fighters, spawn effects and shots,
// and finish the action once its frames have run out.
    private int bounceEnergy;

    /**
     * Fan pattern: runs until frame reaches duration or actorsMissing(3) holds, then restores the
     * player and finishes. The bounce, dash and recoil run over frames 21 to 26, with hits at 5,
     * 10, 22, 37, 42 and 47.
     */
    private void updateFanPattern() {
        if (this.tick < this.duration && !actorsMissing(3)) {
                // Each shot is updated, then snapped onto the target one frame after its delay and
                // dropped ten frames later. The index steps back after a removal so the next shot
                // is not skipped.
                for (int y = 0; y < this.effects.size(); y++) {
                    Shot shot;
                    (shot = (Shot)this.effects.get(y)).update();
                    // At age delay + 1 the shot stops moving and sits on the target, so its last
                    // frames play at the target's current spot even if the target moved.
                    if (shot.age == shot.delay + 1) {
                        shot.dx = 0;
                        shot.dy = 0;
                        shot.x = this.target.posX;
                        shot.y = this.target.posY;
                    }

                    if (shot.age > shot.delay + 10) {
                        this.effects.remove(shot);
                        y--;
                    }
                }

                if (this.tick <= this.duration) {
                    if (this.tick == 21) {
                        // Energy 12 drops by 2 per frame over frames 21 to 26, adding
                        // 12+10+8+6+4+2 = 42 to the target's height. The target goes up but never
                        // comes back down within the bounce.
                        this.bounceEnergy = 12;
                    }

                    // the target bounces up while the energy runs down
                    if (this.tick >= 21 && this.tick <= 26) {
                        this.target.bodyHeight += this.bounceEnergy;
                        this.bounceEnergy -= 2;
                    }

                    // Every frame after 26 pins both fighters: the player takes the target's row
                    // at height 40 and the target holds at 45, so both stay lifted until the
                    // action ends.
                    if (this.tick > 26) {
                        this.bounceEnergy = 0;
                        applyAlignment(-1, this.target);
                        this.owner.posY = this.target.posY;
                        this.owner.velX = 0;
                        this.owner.bodyHeight = 40;
                        this.target.bodyHeight = 45;
                    } else if (this.tick == 24) {
                        applyAlignment(-1, this.target);
                        // The dash aims 10 units short of the target on the side the player faces.
                        // Dividing the gap by 4 gives a step per frame; for example a gap of 83
                        // gives velX 20, because integer division truncates toward zero.
                        int xPos = this.target.posX - 10;
                        if (this.direction == 0) {
                            xPos = this.target.posX + 10;
                        }

                        int dx = xPos - this.owner.posX;
                        this.owner.velX = dx / 4;
                    } else if (this.tick >= 22) {
                        applyAlignment(-1, this.target);
                    }
                }

                // Frames 5 and 37 share one effect pair. Only frame 5 also sets the target state,
                // so the later hit does not set it again.
                if (this.tick == 5 || this.tick == 37) {
                    this.applyAimOffset(5, 5, 10, true);
                    if (this.tick == 5) {
                        applyAlignment(0, this.target);
                    }

                    int xPos;
                    // The assignment test is always true, so this only mirrors the offset to -20
                    // when facing is 0.
                    if ((xPos = 20) == 20 && this.direction == 0) {
                        xPos = -20;
                    }

                    GameScreen.addSkillEffect((short)10, 0, this.target.posX, this.target.posY - this.target.bodyHeight - this.target.bodyHeight / 2, this.direction, this.caster);
                    GameScreen.addSkillEffect((short)16, 1, this.owner.posX + xPos, this.owner.posY - this.owner.bodyHeight - this.owner.bodyHeight / 2 - 10 + 5, this.direction, this.caster);
                }

                if (this.tick == 10 || this.tick == 42) {
                    if (this.tick == 10) {
                        applyAlignment(0, this.target);
                    }

                    int xPos;
                    if ((xPos = 30) == 30 && this.direction == 0) {
                        xPos = -30;
                    }

                    GameScreen.addSkillEffect((short)10, 0, this.target.posX, this.target.posY - this.target.bodyHeight - this.target.bodyHeight / 2, this.direction, this.caster);
                    GameScreen.addSkillEffect((short)16, 2, this.owner.posX + xPos, this.owner.posY - this.owner.bodyHeight - this.owner.bodyHeight / 2 + 5, this.direction, this.caster);
                }

                if (this.tick == 47) {
                    int xPos;
                    if ((xPos = 20) == 20 && this.direction == 0) {
                        xPos = -20;
                    }

                    GameScreen.addSkillEffect((short)19, 0, this.target.posX, this.target.posY - this.target.bodyHeight - this.target.bodyHeight / 2, this.direction, this.caster);
                    GameScreen.addSkillEffect((short)16, 1, this.owner.posX + xPos, this.owner.posY - this.owner.bodyHeight - this.owner.bodyHeight / 2 - 10 + 5, this.direction, this.caster);
                }

                if (this.tick == 12) {
                    GameScreen.addSkillEffect((short)30, 0, this.owner.posX, this.owner.posY - this.owner.bodyHeight / 2, 300, this.direction, this.caster);
                }

                if (this.tick == 22) {
                    this.applyAimOffset(5, 5, 10, true);
                    int xPos;
                    if ((xPos = 20) == 20 && this.direction == 0) {
                        xPos = -20;
                    }

                    applyAlignment(0, this.target);
                    GameScreen.addSkillEffect((short)19, 0, this.target.posX, this.target.posY - this.target.bodyHeight - this.target.bodyHeight / 2, this.direction, this.caster);
                    // This effect is placed from startX, not the player's current posX, since the
                    // player is dashing at this frame.
                    GameScreen.addSkillEffect((short)16, 1, this.startX + xPos, this.owner.posY - this.owner.bodyHeight - this.owner.bodyHeight / 2 - 10 + 5, this.direction, this.caster);
                    // The shot flies from the start point to the target. Its delta is target
                    // position minus start position.
                    Shot shot = fitToBounds(this.target.posX - this.startX, this.target.posY - this.startY, new Shot());
                    this.effects.add(shot);
                }
        } else {
            // The player is reset only while the target still exists, as actorsMissing(1) reports.
            // finish runs in both cases.
            if (!actorsMissing(1)) {
                this.owner.velX = 0;
                this.owner.bodyHeight = 0;
            }

            finish();
        }
    }

    /**
     * Aimed pattern: the same bounce and dash as the fan, shifted to frames 1 to 14, with hits at
     * 8 and 12 and a single shot launched at frame 1.
     */
    private void updateAimedPattern() {
        if (this.tick < this.duration && !actorsMissing(3)) {
                for (int y = 0; y < this.effects.size(); y++) {
                    Shot shot;
                    (shot = (Shot)this.effects.get(y)).update();
                    if (shot.age == shot.delay + 1) {
                        shot.dx = 0;
                        shot.dy = 0;
                        // Kinds 183 and 215 make the parked shot drift upward 4 per frame and keep
                        // it 7 frames after the snap. Other kinds keep it only 5 frames.
                        if (this.skillId == 183 || this.skillId == 215) {
                            shot.dy = -4;
                        }

                        shot.x = this.target.posX;
                        shot.y = this.target.posY;
                    }

                    if (this.skillId != 183 && this.skillId != 215) {
                        if (shot.age > shot.delay + 5) {
                            this.effects.remove(shot);
                            y--;
                        }
                    } else if (shot.age > shot.delay + 7) {
                        this.effects.remove(shot);
                        y--;
                    }
                }

                // This guard caps the bounce block at frame 14 no matter how long duration is, so
                // from frame 15 on neither fighter is pinned any more.
                if (this.tick <= 14) {
                    if (this.tick == 1) {
                        this.bounceEnergy = 12;
                    }

                    if (this.tick >= 1 && this.tick <= 6) {
                        this.target.bodyHeight += this.bounceEnergy;
                        this.bounceEnergy -= 2;
                    }

                    if (this.tick > 6) {
                        this.bounceEnergy = 0;
                        applyAlignment(-1, this.target);
                        this.owner.posY = this.target.posY;
                        this.owner.velX = 0;
                        this.owner.bodyHeight = 40;
                        this.target.bodyHeight = 45;
                    } else if (this.tick == 4) {
                        applyAlignment(-1, this.target);
                        int xPos = this.target.posX - 10;
                        if (this.direction == 0) {
                            xPos = this.target.posX + 10;
                        }

                        int dx = xPos - this.owner.posX;
                        this.owner.velX = dx / 4;
                    } else if (this.tick >= 2) {
                        applyAlignment(-1, this.target);
                    }
                }

                if (this.tick == 8 || this.tick == 12) {
                    this.applyAimOffset(5, 5, 10, true);
                    applyAlignment(1, this.target);
                    int xPos;
                    if ((xPos = 20) == 20 && this.direction == 0) {
                        xPos = -20;
                    }

                    // Variant -1 is passed for kind 183 and 1 otherwise. Kind 215 skips this
                    // effect and uses effect 135 instead.
                    int variant = 1;
                    if (this.skillId == 183) {
                        variant = -1;
                    }

                    GameScreen.addSkillEffect((short)10, 0, this.target.posX, this.target.posY - this.target.bodyHeight - this.target.bodyHeight / 2, this.direction, this.caster);
                    GameScreen.addSkillEffect((short)108, 2, this.owner.posX + xPos, this.owner.posY - this.owner.bodyHeight - this.owner.bodyHeight / 2 - 10 + 5, this.direction, this.caster);
                    if (this.skillId == 215) {
                        GameScreen.addSkillEffect((short)135, 0, this.owner.posX + xPos, this.owner.posY - this.owner.bodyHeight - this.owner.bodyHeight / 2 - 5 + 5, this.direction, this.caster);
                    } else {
                        GameScreen.addSkillEffect((short)16, variant, this.owner.posX + xPos, this.owner.posY - this.owner.bodyHeight - this.owner.bodyHeight / 2 - 10 + 5, this.direction, this.caster);
                    }
                }

                if (this.tick == 1) {
                    Shot shot = fitToBounds(this.target.posX - this.startX, this.target.posY - this.startY, new Shot());
                    this.effects.add(shot);
                }
        } else {
            if (!actorsMissing(1)) {
                this.owner.velX = 0;
                this.owner.bodyHeight = 0;
            }

            finish();
        }
    }

    /**
     * Laser pattern: the bounce and hits match the aimed pattern, but the shot starts on the
     * target and rises. The player is hidden from frame 1 until the action ends.
     */
    private void updateLaserPattern() {
        if (this.tick < this.duration && !actorsMissing(3)) {
                for (int y = 0; y < this.effects.size(); y++) {
                    Shot shot;
                    (shot = (Shot)this.effects.get(y)).update();
                    // The shot is not moved onto the target here; it already starts there and only
                    // turns to rise.
                    if (shot.age == shot.delay + 1) {
                        shot.dx = 0;
                        shot.dy = -4;
                    }

                    if (shot.age > shot.delay + 7) {
                        this.effects.remove(shot);
                        y--;
                    }
                }

                if (this.tick <= 14) {
                    if (this.tick == 1) {
                        this.bounceEnergy = 12;
                    }

                    if (this.tick >= 1 && this.tick <= 6) {
                        this.target.bodyHeight += this.bounceEnergy;
                        this.bounceEnergy -= 2;
                    }

                    if (this.tick > 6) {
                        this.bounceEnergy = 0;
                        applyAlignment(-1, this.target);
                        this.owner.posY = this.target.posY;
                        this.owner.velX = 0;
                        this.owner.bodyHeight = 40;
                        this.target.bodyHeight = 45;
                    } else if (this.tick == 4) {
                        applyAlignment(-1, this.target);
                        int xPos = this.target.posX - 10;
                        if (this.direction == 0) {
                            xPos = this.target.posX + 10;
                        }

                        int dx = xPos - this.owner.posX;
                        this.owner.velX = dx / 4;
                    } else if (this.tick >= 2) {
                        applyAlignment(-1, this.target);
                    }
                }

                if (this.tick == 8 || this.tick == 12) {
                    this.applyAimOffset(5, 5, 10, true);
                    applyAlignment(1, this.target);
                    int xPos;
                    if ((xPos = 20) == 20 && this.direction == 0) {
                        xPos = -20;
                    }

                    GameScreen.addSkillEffect((short)10, 0, this.target.posX, this.target.posY - this.target.bodyHeight - this.target.bodyHeight / 2, this.direction, this.caster);
                    GameScreen.addSkillEffect((short)108, 2, this.owner.posX + xPos, this.owner.posY - this.owner.bodyHeight - this.owner.bodyHeight / 2 - 10 + 5, this.direction, this.caster);
                }

                if (this.tick == 1) {
                    this.owner.hiding = true;
                    // A zero x delta keeps the shot vertical. Its position is then overwritten
                    // with the target's, so it starts on the target.
                    Shot shot = fitToBounds(0, this.target.posY - this.startY, new Shot());
                    shot.x = this.target.posX;
                    shot.y = this.target.posY;
                    this.effects.add(shot);
                    int xPos;
                    // Both branches of this test end with 5, so the offset is 5 whichever way the
                    // player faces.
                    if ((xPos = this.direction == 0 ? 5 : -5) == 5 || this.direction == 0) {
                        xPos = 5;
                    }

                    GameScreen.addSkillEffect((short)170, 0, this.owner.posX + xPos, this.owner.posY + 22, this.direction, this.caster);
                }
        } else {
            if (!actorsMissing(1)) {
                this.owner.velX = 0;
                this.owner.bodyHeight = 0;
                // hidden is cleared only when the target is still present. If actorsMissing(1) holds,
                // the player stays hidden.
                this.owner.hiding = false;
            }

            finish();
        }
    }

    /**
     * Sweep pattern: it does not end at duration alone. It waits until the effects list is empty,
     * or ends at once when actorsMissing(1) holds. Debris particles are kept for the whole action and
     * act as extra firing points.
     */
    private void updateSweepPattern2() {
        if (this.tick >= this.duration && this.effects.size() == 0 || actorsMissing(1)) {
            finish();
        } else {
            // Three debris points are placed at frames 5, 10 and 15: one ahead of the player and
            // two at 35 above and below. They mirror when facing is 2, while the shot offsets
            // below mirror when facing is 0.
            if (this.tick == 5) {
                int offset;
                if ((offset = 30) == 30 && this.direction == 2) {
                    offset = -30;
                }

                Particle p = new Particle(this.owner.posX + offset, this.owner.posY);
                this.particles.add(p);
            }

            if (this.tick == 10) {
                int offset;
                if ((offset = -10) == -10 && this.direction == 2) {
                    offset = 10;
                }

                Particle p = new Particle(this.owner.posX + offset, this.owner.posY - 35);
                this.particles.add(p);
            }

            if (this.tick == 15) {
                int offset;
                if ((offset = -10) == -10 && this.direction == 2) {
                    offset = 10;
                }

                Particle p = new Particle(this.owner.posX + offset, this.owner.posY + 35);
                this.particles.add(p);
            }

            if (this.tick >= 18) {
                // From frame 18 on, one volley fires every third frame: 18, 21, 24, and so on.
                // Each volley uses up one entry of targets.
                if (this.tick % 3 == 0) {
                    if (this.targetIndex >= this.targets.size()) {
                        // no targets left: fire at random spots ahead
                        int offset;
                        if ((offset = 12) == 12 && this.direction == 0) {
                            offset = -12;
                        }

                        int variant = 0;
                        if (this.skillId == 182) {
                            variant = 3;
                        }

                        if (Rand.nextInt(3) == 0) {
                            int toX = this.owner.posX + offset + this.dir * 120 + Rand.spread(20);
                            // The muzzle height is player height plus two thirds of the sprite
                            // height, computed as /3 then <<1. For bodyHeight 60 that gives 40,
                            // not 40.0 from float math: 60/3 = 20, shifted left once gives 40.
                            int toY = this.owner.posY - this.owner.bodyHeight - (this.owner.bodyHeight / 3 << 1) + 10 - this.owner.bodyHeight / 2 + Rand.spread(80);
                            GameScreen.addSkillEffect((short)13, (byte)variant, this.owner.posX + offset, this.owner.posY - this.owner.bodyHeight - (this.owner.bodyHeight / 3 << 1) + 10, toX, toY, this.direction, this.caster);
                        }

                        for (int index = 0; index < this.particles.size(); index++) {
                            Particle particle = (Particle)this.particles.get(index);
                            if (Rand.nextInt(3) == 0) {
                                int spread;
                                if ((spread = -20) == -20 && this.direction == 2) {
                                    spread = 20;
                                }

                                int toX = particle.x + offset + spread + this.dir * 120 + Rand.spread(20);
                                int toY = particle.y - this.owner.bodyHeight / 2 + Rand.spread(80);
                                GameScreen.addSkillEffect((short)13, (byte)variant, particle.x + offset + spread, particle.y - this.owner.bodyHeight / 2, toX, toY, this.direction, this.caster);
                            }
                        }
                    } else {
                        SpawnEntry entry;
                        // targetIndex advances even when the entry is null or its fighter is not
                        // found, so such an entry uses up a volley without firing.
                        if ((entry = (SpawnEntry)this.targets.get(this.targetIndex++)) != null) {
                            Fighter attacker = Fighter.findChar(entry.serverId, entry.type);
                            if (attacker != null) {
                                int side = 0;
                                // side is 2 when the attacker is to the player's right, otherwise
                                // 0. It is passed instead of facing to the shot.
                                if (this.owner.posX < attacker.posX) {
                                    side = 2;
                                }

                                int offset;
                                if ((offset = 12) == 12 && this.direction == 0) {
                                    offset = -12;
                                }

                                int variant = 2;
                                if (this.skillId == 182) {
                                    variant = 3;
                                }

                                GameScreen.addSkillEffect((short)13, variant, this.owner.posX + offset, this.owner.posY - this.owner.bodyHeight - (this.owner.bodyHeight / 3 << 1) + 10, attacker.charId, attacker.sideType, (byte)side, this.caster);

                                for (int index = 0; index < this.particles.size(); index++) {
                                    Particle particle = (Particle)this.particles.get(index);
                                    int spread;
                                    if ((spread = -20) == -20 && this.direction == 2) {
                                        spread = 20;
                                    }

                                    GameScreen.addSkillEffect((short)13, variant, particle.x + offset + spread, particle.y - this.owner.bodyHeight / 2, attacker.charId, attacker.sideType, (byte)side, this.caster);
                                }
                            }
                        }
                    }
                }

                // The aim offset is reapplied every frame from 18 on, not only on firing frames.
                this.applyAimOffset(15, 5, 10, true);
            }

            // Debris ages here but is never removed in this pattern, so the three firing points
            // last until the action ends.
            for (int i = 0; i < this.particles.size(); i++) {
                ((Particle)this.particles.get(i)).age++;
            }

            // Items in effects are treated as Particles that live for 3 frames. The end check
            // waits for this list to drain.
            for (int i = 0; i < this.effects.size(); i++) {
                Particle particle = (Particle)this.effects.get(i);
                particle.age++;
                if (particle.age >= 3) {
                    this.effects.remove(particle);
                    i--;
                }
            }
        }
    }

    /**
     * Burst pattern: the player rises for frames 0 to 3, hovers at height 60, then drops in the
     * last three frames. The volleys mirror the sweep pattern but always use variant 4.
     */
    private void updateBurstPattern() {
        if (this.tick >= this.duration && this.effects.size() == 0 || actorsMissing(1)) {
            finish();
        } else {
            if (this.tick < 4) {
                this.owner.velX = -(this.dir * 7);
                // Height grows by 20, 17, 14, 11 on frames 0 to 3, a total of 62, before the hover
                // holds it at 60.
                this.owner.bodyHeight += 20 - this.tick * 3;
            } else if (this.tick < this.duration - 3) {
                this.owner.bodyHeight = 60;
                this.owner.velX = 0;
            } else {
                // During the descent the height is divided by 3 each frame and snaps to 0 once it
                // is at or below 10. For example 60 becomes 20, then 6, then 0.
                if (this.owner.bodyHeight <= 10) {
                    this.owner.bodyHeight = 0;
                }

                if (this.owner.bodyHeight != 0) {
                    this.owner.bodyHeight /= 3;
                }
            }

            if (this.tick == 5) {
                int i;
                if ((i = 40) == 40 && this.direction == 2) {
                    i = -40;
                }

                // The debris points are taken from the player's lifted position, so they sit in
                // the air where the player hovers.
                Particle p = new Particle(this.owner.posX + i, this.owner.posY - this.owner.bodyHeight);
                this.particles.add(p);
            }

            if (this.tick == 10) {
                int i;
                if ((i = 15) == 15 && this.direction == 2) {
                    i = -15;
                }

                Particle p = new Particle(this.owner.posX + i, this.owner.posY - this.owner.bodyHeight - 45);
                this.particles.add(p);
            }

            if (this.tick == 15) {
                int i;
                if ((i = 15) == 15 && this.direction == 2) {
                    i = -15;
                }

                Particle p = new Particle(this.owner.posX + i, this.owner.posY - this.owner.bodyHeight + 45);
                this.particles.add(p);
            }

            if (this.tick >= 18) {
                if (this.tick % 3 == 0) {
                    if (this.targetIndex < this.targets.size()) {
                        SpawnEntry entry;
                        if ((entry = (SpawnEntry)this.targets.get(this.targetIndex++)) != null) {
                            Fighter attacker = Fighter.findChar(entry.serverId, entry.type);
                            if (attacker != null) {
                                int side = 0;
                                if (this.owner.posX < attacker.posX) {
                                    side = 2;
                                }

                                int offset;
                                if ((offset = 12) == 12 && this.direction == 0) {
                                    offset = -12;
                                }

                                GameScreen.addSkillEffect((short)13, 4, this.owner.posX + offset, this.owner.posY - this.owner.bodyHeight - (this.owner.bodyHeight / 3 << 1) + 10, attacker.charId, attacker.sideType, (byte)side, this.caster);

                                for (int index = 0; index < this.particles.size(); index++) {
                                    Particle particle = (Particle)this.particles.get(index);
                                    int spread = -20;
                                    if (this.direction == 2) {
                                        spread = 20;
                                    }

                                    GameScreen.addSkillEffect((short)13, 4, particle.x + offset + spread, particle.y - this.owner.bodyHeight / 2, attacker.charId, attacker.sideType, (byte)side, this.caster);
                                }
                            }
                        }
                    } else if (!Game.frozen) {
                        // no targets left: fire at random spots ahead
                        int offset;
                        if ((offset = 12) == 12 && this.direction == 0) {
                            offset = -12;
                        }

                        if (Rand.nextInt(3) == 0) {
                            int toX = this.owner.posX + offset + this.dir * 120 + Rand.spread(20);
                            int toY = this.owner.posY - this.owner.bodyHeight - (this.owner.bodyHeight / 3 << 1) + 10 - this.owner.bodyHeight / 2 + Rand.spread(80);
                            GameScreen.addSkillEffect((short)13, 4, this.owner.posX + offset, this.owner.posY - this.owner.bodyHeight - (this.owner.bodyHeight / 3 << 1) + 10, toX, toY, this.direction, this.caster);
                        }

                        for (int index = 0; index < this.particles.size(); index++) {
                            Particle particle = (Particle)this.particles.get(index);
                            if (Rand.nextInt(3) == 0) {
                                int spread;
                                if ((spread = -20) == -20 && this.direction == 2) {
                                    spread = 20;
                                }

                                int toX = particle.x + offset + spread + this.dir * 120 + Rand.spread(20);
                                int toY = particle.y - this.owner.bodyHeight / 2 + Rand.spread(80);
                                GameScreen.addSkillEffect((short)13, 4, particle.x + offset + spread, particle.y - this.owner.bodyHeight / 2, toX, toY, this.direction, this.caster);
                            }
                        }
                    }
                }

                this.applyAimOffset(15, 5, 10, true);
            }

            for (int i = 0; i < this.particles.size(); i++) {
                ((Particle)this.particles.get(i)).age++;
            }

            for (int i = 0; i < this.effects.size(); i++) {
                Particle particle = (Particle)this.effects.get(i);
                particle.age++;
                if (particle.age >= 3) {
                    this.effects.remove(particle);
                    i--;
                }
            }
        }
    }

    /**
     * Dive pattern: the player is hidden for frames 12 to 20 and jumps 220 past at frame 16. The
     * player then dashes back during frames 21 to 26 and hits at 29.
     */
    private void updateDivePattern() {
        if (this.tick < this.duration && !actorsMissing(1)) {
            if (this.tick >= 12 && this.tick <= 20) {
                this.owner.hiding = true;
                if (this.owner == GameScreen.player) {
                    // Only the local player's controls are locked. They are unlocked after the
                    // dash from frame 27 on, and input is refreshed at the end.
                    Player.disabled = true;
                }
            } else {
                this.owner.hiding = false;
            }

            // jump past the target and turn around
            if (this.tick == 16) {
                int i;
                if ((i = 220) == 220 && this.direction == 0) {
                    i = -220;
                }

                this.owner.posX += i;
                // startX is moved to the landing spot so later effects drawn from the start point
                // follow the jump.
                this.startX = this.owner.posX;
                this.direction = (byte)(this.direction == 0 ? 2 : 0);
                this.owner.facing = this.direction;
            }

            if (this.tick == 12) {
                Scene2.knockBack(-10, this.target);
                int i;
                if ((i = 20) == 20 && this.direction == 0) {
                    i = -20;
                }

                GameScreen.addSkillEffect((short)0, 0, this.owner.posX + i, this.owner.posY - this.owner.bodyHeight / 2 + 2, this.direction, this.caster);
            }

            if (this.tick == 29) {
                this.applyAimOffset(5, 5, 10, true);
                applyAlignment(2, this.target);
                int i;
                if ((i = 20) == 20 && this.direction == 0) {
                    i = -20;
                }

                if (!actorsMissing(2)) {
                    GameScreen.addSkillEffect((short)8, 0, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.caster);
                }

                GameScreen.addSkillEffect((short)0, 0, this.owner.posX + i, this.owner.posY - this.owner.bodyHeight / 2 + 2, this.direction, this.caster);
            }

            if (this.tick > 20) {
                if (this.tick < 27) {
                    if (this.direction == 0) {
                        // The dash speed is four times moveSpeed, negated when facing is 0. Note
                        // that unary minus binds before <<, giving (-moveSpeed)<<2.
                        this.owner.velX = -this.owner.moveSpeed << 2;
                    } else {
                        this.owner.velX = this.owner.moveSpeed << 2;
                    }

                    // A trail particle is spawned on even frames, or on every frame for kind 35.
                    // Each one is placed half a step behind the player.
                    if (this.tick % 2 == 0 || this.skillId == 35) {
                        Particle p = new Particle(this.owner.posX - this.owner.velX / 2, this.owner.posY);
                        this.effects.add(p);
                    }
                } else {
                    if (this.owner == GameScreen.player) {
                        Player.disabled = false;
                    }

                    this.owner.velX = 0;
                }

                for (int i = 0; i < this.effects.size(); i++) {
                    Particle p = (Particle)this.effects.get(i);
                    p.age++;
                    // age/2 >= 3 keeps each trail particle for 6 frames.
                    if (p.age / 2 >= 3) {
                        this.effects.remove(p);
                        i--;
                    }
                }
            }
        } else {
            finish();
            // finish runs first, then input is refreshed, but only for the local player.
            if (this.owner == GameScreen.player) {
                Game.updateInput(true);
            }
        }
    }

    /**
     * Charge pattern: the dive timing moved earlier, with hide at 4 to 11, the jump at 7, the dash
     * over 12 to 17 and the hit at 20. For kind 213 the end also waits for the debris trail to
     * empty.
     */
    private void updateChargePattern() {
        if (this.tick >= this.duration && (this.skillId != 213 || this.particles.size() == 0) || actorsMissing(1)) {
            finish();
            if (this.owner == GameScreen.player) {
                Game.updateInput(true);
            }
        } else {
            if (this.tick >= 4 && this.tick <= 11) {
                this.owner.hiding = true;
                if (this.owner == GameScreen.player) {
                    Player.disabled = true;
                }
            } else {
                this.owner.hiding = false;
            }

            // jump past the target and turn around
            if (this.tick == 7) {
                int i;
                if ((i = 220) == 220 && this.direction == 0) {
                    i = -220;
                }

                this.owner.posX += i;
                this.startX = this.owner.posX;
                this.direction = (byte)(this.direction == 0 ? 2 : 0);
                this.owner.facing = this.direction;
            }

            if (this.tick == 3) {
                Scene2.knockBack(-10, this.target);
                int i;
                if ((i = 20) == 20 && this.direction == 0) {
                    i = -20;
                }

                GameScreen.addSkillEffect((short)0, 0, this.owner.posX + i, this.owner.posY - this.owner.bodyHeight / 2 + 2, this.direction, this.caster);
            }

            if (this.tick == 20) {
                this.applyAimOffset(5, 5, 10, true);
                applyAlignment(2, this.target);
                int i;
                if ((i = 20) == 20 && this.direction == 0) {
                    i = -20;
                }

                if (!actorsMissing(2)) {
                    GameScreen.addSkillEffect((short)8, 0, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.caster);
                    GameScreen.addSkillEffect((short)108, 5, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.caster);
                }

                // The attacker's effects need the attacker present, while the target's effects
                // above need actorsMissing(2) to be false.
                if (!actorsMissing(1)) {
                    GameScreen.addSkillEffect((short)0, 0, this.owner.posX + i, this.owner.posY - this.owner.bodyHeight / 2 + 2, this.direction, this.caster);
                    if (this.skillId == 181 || this.skillId == 213) {
                        // i is reused here and its offset drops from 20 to 10 for the extra effect
                        // of kinds 181 and 213.
                        if ((i = 10) == 10 && this.direction == 0) {
                            i = -10;
                        }

                        int variant = 0;
                        if (this.skillId == 213) {
                            variant = 3;
                        }

                        GameScreen.addSkillEffect((short)119, variant, this.owner.posX + i, this.owner.posY - this.owner.bodyHeight / 2 + 2, this.direction, this.caster);
                    }
                }
            }

            if (this.tick > 11) {
                if (this.tick < 18) {
                    if (this.direction == 0) {
                        this.owner.velX = -this.owner.moveSpeed << 2;
                    } else {
                        this.owner.velX = this.owner.moveSpeed << 2;
                    }

                    if (this.tick % 2 == 0 || this.skillId == 35) {
                        Particle p = new Particle(this.owner.posX - this.owner.velX / 2, this.owner.posY);
                        this.effects.add(p);
                    }

                    if (!actorsMissing(1)) {
                        GameScreen.addSkillEffect((short)109, 0, this.owner.posX, this.owner.posY + 5, this.direction, this.caster);
                    }

                    if (this.skillId == 213) {
                        Particle effect;
                        (effect = new Particle(this.owner.posX, this.owner.posY + 2)).frame = (this.tick - 12) / 2;
                        if (effect.frame >= this.quaternaryPart.frameCount) {
                            effect.frame = this.quaternaryPart.frameCount - 1;
                        }
                        this.particles.add(effect);
                    }
                } else {
                    if (this.owner == GameScreen.player) {
                        Player.disabled = false;
                    }

                    this.owner.velX = 0;
                }

                for (int i = 0; i < this.effects.size(); i++) {
                    Particle p = (Particle)this.effects.get(i);
                    p.age++;
                    if (p.age / 2 >= 3) {
                        this.effects.remove(p);
                        i--;
                    }
                }

                if (this.skillId == 213) {
                    for (int i = 0; i < this.particles.size(); i++) {
                        Particle effect = (Particle)this.particles.get(i);
                        effect.age++;
                        // Kind 213 trail pieces last 5 frames. Since they spawn only before frame
                        // 18, the end check can pass soon after.
                        if (effect.age >= 5) {
                            this.particles.removeAt(i);
                            i--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Strafe pattern: the player steps forward for 2 frames and back for 3, then stops. The hit
     * lands on the frame equal to duration.
     */
    private void updateStrafePattern() {
        if (!actorsMissing(1)) {
            if (this.tick < 2) {
                this.owner.velX = this.strafeSpeed;
            } else if (this.tick < 5) {
                this.owner.velX = -this.strafeSpeed;
            } else {
                this.owner.velX = 0;
            }
        }

        if (this.tick == this.duration) {
            if (!actorsMissing(1)) {
                this.owner.velX = 0;
            }

            if (this.skillId == 144) {
                GameScreen.addSkillEffect((short)11, 0, this.hitX + Rand.spread(5), this.hitY + Rand.spread(10), this.direction, this.caster);
                applyAlignment(0, this.target);
            } else {
                GameScreen.addSkillEffect((short)1, 0, this.hitX + Rand.spread(15), this.hitY + Rand.spread(15), this.direction, this.caster);
            }

            // With a duration below 4 the hit plays early but the action runs to frame 4, so the
            // back-step finishes first.
            if (this.duration >= 4) {
                if (!actorsMissing(1)) {
                    this.owner.velX = 0;
                }

                finish();
            }
        }

        if (this.duration < 4 && this.tick == 4) {
            if (!actorsMissing(1)) {
                this.owner.velX = 0;
            }

            finish();
        }
    }

    /**
     * Swoop pattern: the player moves forward for 2 frames and back after that. The hit and the
     * finish come on the first frame at or past duration.
     */
    private void updateSwoopPattern() {
        if (!actorsMissing(1)) {
            if (this.tick < 2) {
                this.owner.velX = this.swoopSpeed;
            } else {
                this.owner.velX = -this.swoopSpeed;
            }
        }

        if (this.tick >= this.duration) {
            if (!actorsMissing(1)) {
                this.owner.velX = 0;
            }

            if (this.skillId == 149) {
                GameScreen.addSkillEffect((short)8, 0, this.hitX + Rand.spread(5), this.hitY + Rand.spread(10), this.direction, this.caster);
                applyAlignment(0, this.target);
            } else if (this.skillId == 143) {
                GameScreen.addSkillEffect((short)11, 0, this.hitX + Rand.spread(5), this.hitY + Rand.spread(10), this.direction, this.caster);
                applyAlignment(0, this.target);
            } else {
                GameScreen.addSkillEffect((short)1, 0, this.hitX + Rand.spread(15), this.hitY + Rand.spread(15), this.direction, this.caster);
            }

            finish();
        }
    }
    private int accumulatedX;

    /** Explosion on every target once the phase ends. */
    private void updateExplosion()
    {
        int x,posY;
        if(tick == 7)
        {
            x = this.posX;
            posY = this.posY;
            if(direction == 0) x -= 15;
            else x += 15;
            GameScreen.addSkillEffect((short)89,0,x,posY + 20,direction,this.caster);
        }
        if(tick >= 7)
        {
            animFrame = 6;
        }
        if(tick >= duration)
        {
            applyAimOffset(3,5,10,false);
            for(int i = 0;i < targets.size();i++)
            {
                SpawnEntry entry = (SpawnEntry)targets.get(i);
                if(entry == null)
                {
                    continue;
                }
                Fighter fighter = Fighter.findChar(entry.id,entry.kind);
                if(fighter == null)
                {
                    continue;
                }
                x = fighter.posX;
                posY = fighter.posY + 10;
                GameScreen.addSkillEffect((short)52,0,x,posY,direction,this.caster);
                x = fighter.posX;
                posY = fighter.posY - fighter.bodyHeight / 2;
                GameScreen.addSkillEffect((short)8 ,0,x,posY,direction,this.caster);
            }

            resolveHits();
            return;
        }
    }

    private int burstSpawnIdx;
    /** Burst attack A: hit on every target, then effects spawned in pairs from the table. */
    private void updateBurstA()
    {
        if(tick == 1)
        {
            burstOffsets = (new int[][] {
                {
                    34, -30, 1
                }, {
                    67, -44, 1
                }, {
                    100, -42, 2
                }, {
                    126, -17, 1
                }
            });
        }
        // Firing at tick 10 pushes duration back by 10 frames to leave flight time; if the target
        // is gone the phase end stays put.
        if(tick == 10 && !actorsMissing(3))
        {
            final int offsetX = (targetX - posX);
            // Aim 30 units above the top of the target: target height is subtracted from its foot
            // position.
            final int offsetY = (targetY - target.bodyHeight - posY - 30);
            fitToBounds(offsetX,offsetY,null);
            aimIndex = sizeFor(Rand.angle(offsetX,offsetY));
            duration += 10;
        }
        if(tick == duration)
        {
            applyAimOffset(5,5,10,true);
            GameScreen.addSkillEffect((short)120,0,posX,posY,direction,this.caster);
            for(int i = 0;i < targets.size();i++)
            {
                SpawnEntry entry = (SpawnEntry)targets.get(i);
                if(entry == null)
                {
                    continue;
                }
                Fighter fighter = Fighter.findChar(entry.id,entry.kind);
                if(fighter == null)
                {
                    continue;
                }
                int x = fighter.posX + Rand.spread(10);
                int y = fighter.posY - fighter.bodyHeight / 2 + Rand.spread(10);
                GameScreen.addSkillEffect((short)93,2,x,y,direction,this.caster);
            }

            burstSpawnIdx = 0;
            subStep = 0;
            animFrame = 0;
        }
        // One table row per odd step, mirrored to both sides
        if(tick > duration && tick % 2 == 1)
        {
            // While the game is frozen no effects spawn but the row index still advances, so
            // timing is unchanged.
            if(!Game.frozen)
            {
                for(int i = 0;i < 2;i++)
                {
                   // i = 0 places the effect at +dx, i = 1 mirrors it to -dx; the y offset is
                   // shared.
                   final int x = this.posX + burstOffsets[burstSpawnIdx][0] * (i != 0 ? -1 : 1);
                   final int y = this.posY + burstOffsets[burstSpawnIdx][1];
                    GameScreen.addSkillEffect((short)120,burstOffsets[burstSpawnIdx][2],x,y,direction,this.caster);
                }

            }
            burstSpawnIdx++;
            // Once the index passes the last row it is not reset, so any later odd tick with tick
            // > duration would read beyond the table.
            if(burstSpawnIdx >= burstOffsets.length)
            {
                resolveHits();
            }
        }
    }

    private Shot rightShot;
    private Shot leftShot;
    private int angleA;
    private int angleB;
    /** Burst attack B: like A, with two extra shots aimed beside the target. */
    private void updateBurstB()
    {
        if(tick == 1)
        {
            // Unlike attack A, the effect variants in the third column are rolled when the table
            // is built at step 1.
            burstOffsets = (new int[][] {
                {
                    40, -60, Rand.between(2,4)
                }, {
                    80, -25, Rand.between(1,3)
                }, {
                    120, -60, Rand.between(2,4)
                }, {
                    160, -25, Rand.between(2,4)
                }
            });
        }
        if(tick == 10 && !actorsMissing(3))
        {
            final int offsetX = targetX - posX;
            final int offsetY = targetY - target.bodyHeight - posY - 30;
            fitToBounds(offsetX,offsetY,null);
            aimIndex = sizeFor(Rand.angle(offsetX,offsetY));
            duration += 10;
            spawnDelay = 14;
            // The side shots aim 80 units either side of the target at the same height; they are
            // advanced only while 10 < tick < duration.
            rightShot = fitToBounds(targetX + 80 - posX,offsetY,new Shot());
            leftShot = fitToBounds(targetX - 80 - posX,offsetY,new Shot());
            angleA = sizeFor(Rand.angle(targetX + 80 - posX,offsetY));
            angleB = sizeFor(Rand.angle(targetX - 80 - posX,offsetY));
        }
        if(tick > 10 && tick < duration && rightShot != null)
        {
            // rightShot and leftShot are assigned only at step 10 when the target is present; if actorsMissing(3)
            // was true there, they stay null and are not advanced.
            rightShot.update();
            leftShot.update();
        }
        if(tick == duration)
        {
            applyAimOffset(5,5,10,true);
            GameScreen.addSkillEffect((short)168,1,posX,posY,direction,this.caster);
            for(int i = 0;i < targets.size();i++)
            {
                SpawnEntry entry = (SpawnEntry)targets.get(i);
                if(entry == null)
                {
                    continue;
                }
                Fighter fighter = Fighter.findChar(entry.id,entry.kind);
                if(fighter == null)
                {
                    continue;
                }
               final int x = fighter.posX + Rand.spread(10);
               final int y = fighter.posY - fighter.bodyHeight / 2 + Rand.spread(10);
                GameScreen.addSkillEffect((short)93,2,x,y,direction,this.caster);
            }

            burstSpawnIdx = 0;
            subStep = 0;
            animFrame = 0;
        }
        if(tick > duration && tick % 2 == 1)
        {
            if(!Game.frozen)
            {
                for(int i = 0;i < 2;i++)
                {
                   final int x = this.posX + burstOffsets[burstSpawnIdx][0] * (i != 0 ? -1 : 1);
                   final int y = this.posY + burstOffsets[burstSpawnIdx][1];
                    GameScreen.addSkillEffect((short)168,burstOffsets[burstSpawnIdx][2],x,y,direction,this.caster);
                }

            }
            burstSpawnIdx++;
            if(burstSpawnIdx >= burstOffsets.length)
            {
                resolveHits();
            }
        }
    }

    /** Special attack whose effects depend on the attack type (67, 68, 69 or 194). */
    private void updateSpecialAttack()
    {
        int i, offsetX, offsetY;
        if(tick == 10 && !actorsMissing(3))
        {
            offsetX = targetX - posX;
            offsetY = targetY - target.bodyHeight - posY - 30;
            fitToBounds(offsetX,offsetY,null);
            aimIndex = sizeFor(Rand.angle(offsetX,offsetY));
            // 0x45 and 0xC2 skip the launch effect here and spawn their own side effects once the
            // phase ends.
            if (skillId != 0x45 && skillId != 0xC2)
            {
                GameScreen.addSkillEffect((short)5,0,posX,posY,direction,this.caster);
            }
            duration += 10;
        }
        // Everything below runs every frame once tick reaches duration, until resolveHits ends the
        // animation.
        if(tick < duration)
        {
            return;
        }
        int x,posY;
        int centerVariant = 0;  // variant of the central effect
        if (skillId == 0x44)
        {
            centerVariant = 1;
        }
        else if (skillId == 0x45)
        {
            applyAimOffset(5,5,10,true);
            centerVariant = 2;
            x = this.posX;
            posY = this.posY;
            // x -= 30 - spread is x - 30 + spread: the effect lands about 30 left and 30 up,
            // jittered by the spread.
            x -= 30 - Rand.spread(10);
            posY -= 30 - Rand.spread(10);
            GameScreen.addSkillEffect((short)48,0,x,posY,direction,this.caster);
            x = this.posX;
            posY = this.posY;
            x += 30 + Rand.spread(10);
            posY -= 30 - Rand.spread(10);
            GameScreen.addSkillEffect((short)48,0,x,posY,direction,this.caster);
        }
        else if (skillId == 0xC2)
        {
            applyAimOffset(5,5,10,true);
            centerVariant = 2;
            x = this.posX;
            posY = this.posY;
            x -= 30 - Rand.spread(10);
            posY -= 30 - Rand.spread(10);
            GameScreen.addSkillEffect((short)120,0,x,posY,direction,this.caster);
            x = this.posX;
            posY = this.posY;
            x += 30 + Rand.spread(10);
            posY -= 30 - Rand.spread(10);
            GameScreen.addSkillEffect((short)120,0,x,posY,direction,this.caster);
            x = this.posX;
            posY = this.posY;
            x -= 60 - Rand.spread(10);
            // y -= 0 - spread reduces to y + spread: the outer pair stays at the attacker's
            // height, 60 units to each side.
            posY -= 0 - Rand.spread(10);
            GameScreen.addSkillEffect((short)120,0,x,posY,direction,this.caster);
            x = this.posX;
            posY = this.posY;
            x += 60 + Rand.spread(10);
            posY -= 0 - Rand.spread(10);
            GameScreen.addSkillEffect((short)120,0,x,posY,direction,this.caster);
        }
        x = this.posX;
        posY = this.posY;
        GameScreen.addSkillEffect((short)48,centerVariant,x,posY,direction,this.caster);
        for(i = 0;i < targets.size();i++)
        {
            SpawnEntry entry = (SpawnEntry)targets.get(i);
            if(entry == null)
            {
                continue;
            }
            Fighter fighter = Fighter.findChar(entry.id,entry.kind);
            if(fighter == null)
            {
                continue;
            }
            if (skillId == 0x43)
            {
                applyAlignment(0,fighter);
                x = fighter.posX;
                posY = fighter.posY - fighter.bodyHeight / 2;
                GameScreen.addSkillEffect((short)1,0,x,posY,direction,this.caster);
            }
            else if (skillId == 0x44)
            {
                applyAlignment(1,fighter);
                x = fighter.posX;
                posY = fighter.posY - fighter.bodyHeight / 2;
                x += Rand.spread(10);
                posY += Rand.spread(10);
                GameScreen.addSkillEffect((short)1,0,x,posY,direction,this.caster);
                x = fighter.posX;
                posY = fighter.posY - fighter.bodyHeight / 2;
                x += Rand.spread(10);
                posY += Rand.spread(10);
                GameScreen.addSkillEffect((short)1,0,x,posY,direction,this.caster);
            }
            else if (skillId == 0x45)
            {
                // For 0x45 only the first spawn entry takes the hit; every other target gets
                // effect 49 aimed from the attacker using its server id and variant.
                if(i == 0)
                {
                    applyAlignment(2,fighter);
                }
                else
                {
                    x = this.posX;
                    posY = this.posY;
                    GameScreen.addSkillEffect((short)49,0,x, posY, fighter.charId, fighter.variant, direction,this.caster);
                }
            }
            x = fighter.posX;
            posY = fighter.posY - fighter.bodyHeight / 2;
            x += Rand.spread(10);
            posY += Rand.spread(10);
            GameScreen.addSkillEffect((short)93,2,x,posY,direction,this.caster);
        }

        resolveHits();
    }

    /** Attacker jumps to the target, strikes twice and returns. */
    private void updateEntrance()
    {
        int x,posY;
        // Ends early if the target vanished; hidden is cleared only when the target is still
        // present.
        if(tick >= duration || actorsMissing(1))
        {
            if(!actorsMissing(1))
            {
                owner.hiding = false;
            }

            resolveHits();
            return;
        }
        // Attacker is hidden while moving there (steps 3-11) and back (26-30)
        if(tick >= 3 && tick <= 2 + 9 || tick >= 2 + 24 && tick <= 2 + 28)
        {
            owner.hiding = true;
        }
        else
        {
            owner.hiding = false;
        }
        if(tick == 8)
        {
            // Stand 20 units beside the target, on the side set by facing (-20 when facing is 2).
            x = 20;
            if(direction == 2)
            {
                x = -20;
            }
            owner.posX = targetX + x;
            owner.posY = targetY;
        }
        if(tick == 12)
        {
            x = targetX;
            posY = targetY - 5;
            x += Rand.spread(10);
            posY += Rand.spread(10);
            GameScreen.addSkillEffect((short)1,0,x,posY,direction,this.caster);
        }
        if(tick == 20)
        {
            x = targetX;
            posY = targetY - 5;
            x += Rand.spread(10);
            posY += Rand.spread(10);
            GameScreen.addSkillEffect((short)1,0,x,posY,direction,this.caster);
            applyAlignment(0,target);
        }
        // Return to the stored start position at step 30, inside the second hidden window so the
        // jump back is not seen.
        if(tick == 30)
        {
            owner.posX = this.posX;
            owner.posY = this.posY;
        }
    }

    /** Two hits on the target. */
    private void updateStrafe()
    {
        int x,posY;
        if(tick == 2)
        {
            x = targetX;
            posY = targetY;
            x += Rand.spread(10);
            posY += Rand.spread(10);
            GameScreen.addSkillEffect((short)1,0,x,posY,direction,this.caster);
            applyAlignment(0,target);
        }
        if(tick == 6)
        {
            x = targetX;
            posY = targetY;
            x += Rand.spread(10);
            posY += Rand.spread(10);
            GameScreen.addSkillEffect((short)1,0,x,posY,direction,this.caster);
            applyAlignment(0,target);
        }
        if(tick >= duration)
        {
            resolveHits();
        }
    }

    /** A shot flies to the target and a second one flies back. */
    private void updateBulletStream()
    {
        int offsetX, offsetY;
        if(tick == 2)
        {
            if(!actorsMissing(1))
            {
                if(owner.mount != null)
                {
                    owner.mount.setAction((byte)1);
                }
            }
            Shot shot = new Shot();
            offsetX = targetX - posX;
            offsetY = targetY - posY;
            shot.facing = direction;
            shot.kind = 1;
            fitToBounds(offsetX,offsetY,shot);
            effects.add(shot);
        }
        for(int i = 0;i < effects.size();i++)
        {
            Shot bullet = (Shot)effects.get(i);
            bullet.update();
            int life = bullet.age;
            if(life >= bullet.lifetime)
            {
                // Only kind 1 spawns a return shot; the return shot has kind 2, so it is removed
                // on arrival without chaining further.
                if(bullet.kind == 1) // first shot arrived: send the return shot
                {
                    Shot shot = new Shot();
                    GameScreen.addSkillEffect((short)1,0,targetX,targetY,direction,this.caster);
                    applyAlignment(1,target);
                    // swap start and target
                    int oldX = posX;
                    int oldY = posY;
                    posX = targetX;
                    posY = targetY;
                    targetX = oldX;
                    targetY = oldY;
                    offsetX = targetX - posX;
                    offsetY = targetY - posY;
                    shot.facing = direction;
                    shot.kind = 2;
                    fitToBounds(offsetX,offsetY,shot);
                    effects.add(shot);
                }

                effects.remove(bullet);
                // Removing the shot shifts later entries down by one, so the index is decremented
                // to visit the shot now at this position.
                i--;
            }
        }

        // Resolution waits for both the phase end and an empty effect list, so a return shot still
        // in flight delays the end.
        if(tick >= duration && effects.size() == 0)
        {
            if(!actorsMissing(1))
            {
                if(owner.mount != null)
                {
                    owner.mount.setAction((byte)0);
                }
            }

            resolveHits();
        }
    }

    /** A horizontal shot, then the targets are hit one by one. */
    private void updateSweep()
    {
        int x,posY;
        if(tick == 18)
        {
            x = savedX2;
            // savedX2/savedY2 come from updateRadialShot's step 2; if that never ran in this
            // animation they keep earlier values.
            posY = savedY2;
            GameScreen.addSkillEffect((short)30,0,x,posY,300,direction,this.caster);
        }
        if(tick == 28)
        {
            applyAimOffset(2,6,10,false);
            Shot shot = new Shot();
            // The shot travels 260 units horizontally, left unless facing is 2, and is then pinned
            // to savedY2.
            int travelX = -260;
            if(direction == 2)
            {
                travelX = 260;
            }
            shot = fitToBounds(travelX,0,shot);
            shot.y = savedY2;
            effects.add(shot);
        }

        // The check runs before this frame's shots are updated, so resolution can come one frame
        // after the last shot is removed.
        if(tick >= duration && effects.size() == 0)
        {
            resolveHits();
        }

        for(int i = 0;i < effects.size();i++)
        {
            Shot shot = (Shot)effects.get(i);
            shot.update();
            int life;
            life = shot.age;
            if(life >= shot.lifetime)
            {
                effects.remove(shot);
                i--;
            }
        }


        // One target is hit on each even step after 28; burstSpawnIdx is shared with the burst
        // attacks and this method does not reset it.
        if(tick > 28 && tick % 2 == 0 && burstSpawnIdx < targets.size())
        {
            SpawnEntry entry = (SpawnEntry)targets.get(burstSpawnIdx);
            burstSpawnIdx++;
            if(entry != null)
            {
                Fighter fighter = Fighter.findChar(entry.id,entry.kind);
                if(fighter != null)
                {
                    applyAlignment(1,fighter);

                    x = fighter.posX;
                    posY = fighter.posY - fighter.bodyHeight / 2;
                    GameScreen.addSkillEffect((short)48,1,x,posY,direction,this.caster);
                }
            }
        }

    }

    /** One shot at every target; an effect where each one lands. */
    private void updateCircleShot()
    {
        int x,posY;

        for(int i = 0;i < effects.size();i++)
        {
            Shot shot;
            shot = (Shot)effects.get(i);
            shot.update();
            int life;
            life = shot.age;
            if(life >= shot.lifetime)
            {
                // aimTarget is read even if that fighter has since left the battle; only a live
                // reference is kept, not a fresh lookup.
                x = shot.aimTarget.posX;
                x += Rand.spread(5);
                posY = shot.aimTarget.posY - shot.aimTarget.bodyHeight / 2;
                posY += Rand.spread(5);
                GameScreen.addSkillEffect((short)1,0,x,posY,direction,this.caster);

                effects.remove(shot);
                i--;
            }
        }


        if(tick == 2)
        {
            for(int i = 0;i < targets.size();i++)
            {
                        SpawnEntry entry = (SpawnEntry)targets.get(i);
                        if(entry == null)
                        {
                            continue;
                        }
                        Fighter fighter = Fighter.findChar(entry.id,entry.kind);
                        if(fighter == null)
                        {
                            continue;
                        }
                        Shot shot = new Shot();
                       final int offsetX = fighter.posX - this.posX;
                       final int offsetY = fighter.posY - fighter.bodyHeight / 2 - this.posY;
                        shot = fitToBounds(offsetX,offsetY,shot);
                        shot.aimTarget = fighter;
                        // kind is 0 or 1 at random, chosen per shot.
                        shot.kind = Rand.nextInt(2);
                        effects.add(shot);
                    }

        }

        if(tick >= duration && effects.size() == 0)
        {
            resolveHits();
        }
    }

    /** Four pairs of effects moving outward from the attacker. */
    private void updateFanShot()
    {
        int x,posY;
        if(tick == 18)
        {
            if(direction == 2) x = this.posX + 45;
            else x = this.posX + (-45);
            posY = this.posY + 12;
            GameScreen.addSkillEffect((short)57,0,x,posY,direction,this.caster);
        }

        if(tick > 18 && tick < 28 && tick % 2 == 1)
        {
            // For steps 19, 21, 23, 25, 27: (tick-18)/2 is 0..4, so the offset is -70, -100, -130,
            // -160, -190 (positive when facing is 2).
            int offsetX = -40 - (((tick - 18) / 2) + 1) * 30;
            final int offsetY = 30;
            if(direction == 2) offsetX = 40 + (((tick - 18) / 2) + 1) * 30;

            x = this.posX;
            posY = this.posY;
            x += (offsetX);
            posY += (offsetY);
            GameScreen.addSkillEffect((short)58,0,x,posY,direction,this.caster);

            x = this.posX;
            posY = this.posY;
            x += (offsetX);
            posY += (offsetY);
            GameScreen.addSkillEffect((short)59,0,x,posY,direction,this.caster);

            applyAimOffset(2,5,10,false);
        }
        if(tick >= duration)
        {
            resolveHits();
        }
    }

    /** A shot to the target that splits into shots at every target where it lands. */
    private void updateHomingShot()
    {
        int offsetX, offsetY;
        if(tick == 2)
        {
            // savedX2 is added here, but updateRadialShot is the only method shown that writes
            // savedX2.
            accumulatedX += savedX2;
        }
        if(tick == 10 && !actorsMissing(2))
        {
            applyAimOffset(3,5,10,false);
            Shot shot = new Shot();
            offsetX = target.posX - posX;
            offsetY = target.posY - target.bodyHeight / 2 - posY;
            shot = fitToBounds(offsetX,offsetY,shot);
            GameScreen.addSkillEffect((short)12,1,posX,posY,direction,this.caster);
            effects.add(shot);
        }

        for(int i = 0;i < effects.size();i++)
        {
            Shot shot = (Shot)effects.get(i);
            shot.update();

            if(shot.age >= shot.lifetime)
            {
                // the split starts where the shot landed
                posX = shot.x;
                posY = shot.y;

                for(int j = 0;j < targets.size();j++)
                {
                    SpawnEntry entry = (SpawnEntry)targets.get(j);
                    if(entry == null)
                    {
                        continue;
                    }
                    Fighter fighter = Fighter.findChar(entry.id,entry.kind);
                    if(fighter == null)
                    {
                        continue;
                    }
                        spawnDelay = 8 + Rand.nextInt(5);
                        Shot splitShot = new Shot();
                       final int offsetX2 = fighter.posX - posX;
                       final int offsetY2 = fighter.posY - fighter.bodyHeight / 2 - posY;
                        splitShot = fitToBounds(offsetX2,offsetY2,splitShot);
                        splitShot.aimTarget = fighter;
                        particles.add(splitShot);

                }

                GameScreen.addSkillEffect((short)57,0,posX,posY,direction,this.caster);

                // extra shots without a target
                if(particles.size() < 8)
                for(int j = particles.size();j < 8;j++)
                    {
                        spawnDelay = 8 + Rand.nextInt(5);
                        Shot splitShot = new Shot();
                       final int offsetX2 = Rand.spread(120);
                       final int offsetY2 = Rand.spread(50);
                        splitShot = fitToBounds(offsetX2,offsetY2,splitShot);
                        particles.add(splitShot);                    }

                effects.remove(shot);
                i--;
            }
        }

        for(int i = 0;i < particles.size();i++)
        {
            Shot shot = (Shot)particles.get(i);
            shot.update();

            // The hit fires only on the exact frame age equals lifetime, so it happens once even
            // though the shot stays in the list for eight more frames.
            if(shot.age == shot.lifetime)
            {
                if(shot.aimTarget != null)
                {
                    GameScreen.addSkillEffect((short)1,0,shot.x + Rand.spread(5),shot.y + Rand.spread(5),direction,this.caster);
                    applyAlignment(0,shot.aimTarget);

                }
            }

            // The shot stays alive eight frames past its lifetime, and resolution waits until all
            // debris is gone.
            if(shot.age > shot.lifetime + 8)
            {
                particles.remove(shot);
                i--;
            }
        }


        if(tick >= duration && particles.size() == 0 && effects.size() == 0)
        {
            resolveHits();
        }
    }



    /** Two shots at every target from scattered start points, filled up with untargeted shots. */
    private void updateRadialShot()
    {
        int offsetX, offsetY;
        int kind;
        if(tick == 2)
        {
            // x is shifted by the saved offset and the result becomes the anchor; each shot start
            // below is jittered from it and then reset to it, so jitter never accumulates across
            // shots.
            posX += savedX2;
            savedX2 = posX;
            savedY2 = posY;
        }
        if(tick == 10)
        {
            for(int i2 = 0;i2 < targets.size();i2++)
            {
                SpawnEntry entry = (SpawnEntry)targets.get(i2);
                if(entry == null)
                {
                    continue;
                }
                Fighter fighter = Fighter.findChar(entry.id,entry.kind);
                if(fighter == null)
                {
                    continue;
                }
                for(int i = 0;i < 2;i++)
                {
                    Shot shot = new Shot();
                    if(direction == 0) posX += Rand.nextInt( 10);
                    else posX -= Rand.nextInt(10);
                    posY += Rand.spread(25);
                    offsetX = fighter.posX - posX;
                    offsetY = fighter.posY - fighter.bodyHeight / 2 - posY;
                    shot = fitToBounds(offsetX,offsetY,shot);
                    kind = sizeFor(Rand.angle(offsetX,offsetY));
                    shot.kind = kind;
                    GameScreen.addSkillEffect((short)3,0,posX,posY,direction,this.caster);
                    // Only the first of the two shots per target carries aimTarget, so each target
                    // takes one hit; the second is visual only.
                    if(i == 0) shot.aimTarget = fighter;
                    effects.add(shot);
                    // Restoring the anchor after every shot keeps each start within the random
                    // spread of savedX2/savedY2.
                    posX = savedX2;
                    posY = savedY2;
                }

            }

            // Filler shots top the list up to eight.
            if(effects.size() < 8)
            for(int i = effects.size();i < 8;i++)
            {
                Shot shot = new Shot();
                if(direction == 0) posX += Rand.nextInt( 10);
                else posX -= Rand.nextInt(10);
                posY += Rand.spread(25);
                // Filler shots fly 90 to 150 units sideways, turned to negative x when facing is
                // 0.
                offsetX = 120 + Rand.spread(30);
                offsetY = Rand.spread(50);
                if(direction == 0) offsetX = -offsetX;
                shot = fitToBounds(offsetX,offsetY,shot);
                kind = sizeFor(Rand.angle(offsetX,offsetY));
                shot.kind = kind;
                GameScreen.addSkillEffect((short)3,0,posX,posY,direction,this.caster);
                effects.add(shot);
                posX = savedX2;
                posY = savedY2;
            }

        }

        for(int i = 0;i < effects.size();i++)
        {
            Shot shot = (Shot)effects.get(i);
            shot.update();

            // As in the homing shot, the hit fires on the single frame age equals lifetime;
            // removal waits ten more frames.
            if(shot.age == shot.lifetime)
            {
                if(shot.aimTarget != null)
                {
                    GameScreen.addSkillEffect((short)1,0,shot.x + Rand.spread(5),shot.y + Rand.spread(5),direction,this.caster);
                    applyAlignment(0,shot.aimTarget);
                }
            }

            if(shot.age > shot.lifetime + 10)
            {
                effects.remove(shot);
                i--;
            }
        }


        if(tick >= duration && effects.size() == 0)
        {
            resolveHits();
        }

    }

    /** Attacker shakes, then flickers around the target with repeated hits, then returns. */
    private void updateDiveAttack()
    {
        int offsetX, offsetY;
        int effectKind;
        // If the target disappears, resolveHits is called, but the method goes on running the rest
        // of this frame.
        if(tick >= duration && effects.size() == 0 || actorsMissing(1))
        {
            if(!actorsMissing(1))
            {
                owner.hiding = false;
            }

            resolveHits();
        }
        if(tick <= 8)
        {
            // Steps 0-8 shake the attacker 3 units either side of x as a wind-up.
            if(tick == 0 || tick == 4) owner.posX = posX + 3;
            if(tick == 2 || tick == 8) owner.posX = posX - 3;
        }
        else if(tick < duration)
        {
            if(tick == 10)
            {
                offsetX = Rand.spread(30);
                offsetY = Rand.spread(30);
                spawnHitEffect(0,targetX + offsetX,targetY - 10 + offsetY,Rand.between( 2,5));
                applyAlignment(0,target);
            }
            else
            if((tick % 4) == 0)
            {
                effectKind = Rand.nextInt(4);
                offsetX = Rand.spread(30);
                offsetY = Rand.spread(30);
                spawnHitEffect(effectKind,targetX + offsetX,targetY - 10 + offsetY, Rand.between(2,5));
                applyAlignment(0,target);
            }
            // Flicker: a hidden attacker reappears with chance 1 in 5; a visible one hides with
            // chance 1 in 3 and jumps within 30 units of the target.
            if(owner.hiding)
            {
                if(Rand.nextInt(5) == 0)
                {
                    owner.hiding = false;
                }
            }
            else
            {
                if(Rand.nextInt(3) == 0)
                {
                    owner.hiding = true;
                    offsetX = Rand.spread(30);
                    offsetY = Rand.spread(30);
                    owner.posX = targetX + offsetX;
                    owner.posY = targetY + offsetY;
                }
            }

            if(Rand.nextInt(5) == 0)
            {
                Particle particle = new Particle();
                particle.x = targetX + Rand.spread(30);
                particle.y = targetY + Rand.spread(30);
                particle.style = 4;
                particle.maxAge = 3;
                particle.variant = (Rand.nextInt(2) == 0) ? 0 : 2;
                effects.add(particle);

                applyAimOffset(3,5,10,false);
            }
        }
        if(tick == duration - 2)
        {
            Particle particle = new Particle();
            particle.x = savedX2;
            particle.y = savedY2;
            particle.style = 4;
            particle.maxAge = 2;
            particle.variant = direction;
            effects.add(particle);
        }

        // Back at the start; this relies on savedX2/savedY2 holding the attacker's position.
        if(tick == duration)
        {
            // back at the start position
            owner.hiding = false;
            owner.posX = savedX2;
            owner.posY = savedY2;

        }


        for(int i = 0;i < effects.size();i++)
        {
            Particle particle = (Particle)effects.get(i);

            particle.update();
            int life = particle.age;
            if(life >= particle.maxAge)
            {
                effects.remove(particle);
                i--;
            }
        }


    }

    /** Hit effects: a row of particles in one of four styles. */
    private void spawnHitEffect(int style,int rowX,int rowY,int range)
    {
        int offset;
        int j,spacing,posX,posY;

        if(style == 0)        // horizontal
        for(j = 0;j < range;j++)
        {
            Particle particle = new Particle();
            posY = rowY + 0;
            offset = j * 7;
            if(direction == 2) posX = rowX + offset;
            else posX = rowX - offset;
            particle.y = posY;
            particle.x = posX;
            particle.vx = -7;
            particle.style = 2;
            particle.maxAge = 5;
            particle.variant = (Rand.nextInt(2) == 0) ? 0 : 2;
            effects.add(particle);
        }
        else if(style == 1)  // vertical
        for(j = 0;j < range;j++)
        {
            Particle particle = new Particle();
            spacing = 7;
            posX = rowX + 0;
            posY = rowY + j * spacing;
            particle.x = posX;
            particle.y = posY;
            particle.vy = -5;
            particle.style = 3;
            particle.maxAge = 5;
            particle.variant = (Rand.nextInt(2) == 0) ? 0 : 2;
            effects.add(particle);
        }
        else if(style == 2)
        for(j = 0;j < range;j++)
        {
            Particle particle = new Particle();
            spacing = 7;
            posX = rowX + 0;
            posY = rowY + j * spacing;
            particle.x = posX;
            particle.y = posY;
            particle.vy = -3;
            if(direction == 0)
            {
                particle.vy = 3;
            }
            particle.style = 0;
            particle.maxAge = 4;
            particle.variant = (Rand.nextInt(2) == 0) ? 0 : 2;
            effects.add(particle);
        }
        else if(style == 3)
        for(j = 0;j < range;j++)
        {
            Particle particle = new Particle();
            spacing = 7;
            posX = rowX + 0;
            posY = rowY + j * spacing;
            particle.x = posX;
            particle.y = posY;
            particle.vy = -3;
            if(direction == 0)
            {
                particle.vy = 3;
            }
            particle.style = 1;
            particle.maxAge = 4;
            particle.variant = (Rand.nextInt(2) == 0) ? 0 : 2;
            effects.add(particle);
        }
    }

    /** Attacker moves next to the target and lifts it up with two hits. */
    private void updateCharge3()
    {
        int offsetX, offsetY;
        int i,j;
        if(tick == 2)
        {
            offsetX = 14;
            if(direction == 2) offsetX = -14;
            posX = offsetX + targetX;
            posY = targetY - owner.bodyHeight / 2;
            owner.posX = posX;
            owner.posY = targetY;
        }

        if(tick == 4)
        {
            owner.hiding = false;
        }

        if(tick == 5)
        {
            offsetX = -14;
            if(direction == 2) offsetX =  14;
            posX = offsetX + posX;
            for(j = 0;j < 3;j++)
            {
                Particle particle = new Particle();
                int spacing = 7;
                i = j * spacing;
                particle.y = posY;
                if(direction == 2) particle.x = posX + i;
                else particle.x = posX - i;
                particle.vx = -10;
                particle.style = 2;
                particle.maxAge = 5;
                effects.add(particle);
            }
        }

        // both rise, then hold while the attacker moves back
        if(tick > 5)
        {
            // Steps 6-10 rise 10 per step for the attacker (up to 40) and 12 for the target (up to
            // 48); steps 11-14 hold at 50/60 while the attacker slides back 5 per frame.
            if(tick < 6 + 5)
            {
                owner.bobStep = 10 * (tick - 6);
                target.bobStep = 12 * (tick - 6);
            }
            else if(tick < 6 + 9)
            {
                owner.bobStep = 50;
                target.bobStep = 60;
                owner.velX = -5;
                if(direction == 0) owner.velX = 5;
            }
        }

        if(tick == 8)
        {
            applyAlignment(0,target);
        }

        for(int i2 = 0;i2 < effects.size();i2++)
        {
            Particle particle = (Particle)effects.get(i2);

            particle.update();
            int life = particle.age;
            if(life >= particle.maxAge)
            {
                effects.remove(particle);
                i2--;
            }
        }

        if(tick == 8 + 5)
        {
            applyAlignment(1,target);
            for(j = 0;j < 3;j++)
            {
                Particle particle = new Particle();
                int spacing = 7;
                // Particles start at the raised height: owner.bobStep is 50 by tick 13.
                particle.y = posY - owner.bobStep + j * spacing;
                particle.x = posX;
                particle.vy = -3;
                if(direction == 0)
                {
                    particle.vy = 3;
                }
                particle.style = 0;
                particle.maxAge = 4;
                effects.add(particle);
            }
        }
        // The bob offset is cleared only here; the target's bobStep is left at 60.
        if(tick >= duration && effects.size() == 0)
        {
            applyAimOffset(3,5,10,false);
            owner.bobStep = 0;
            resolveHits();
        }
    }
   private int auxCounter;

   /**
    * Steps 0 to 4 lift the player from 0 to 160 while it slides. Step 5 snaps it to posX at
    * height 100, and step 6 lands it with the hit effects. Steps 5 to 7 hold the animation lock.
    */
   private void updateOpening() {
      if (this.tick <= this.duration && !actorsMissing(1)) {
         if (this.tick < 5) {
            this.owner.jumpHeight = 40 * this.tick;
            this.owner.slideSpeed = this.speed;
         } else if (this.tick < 8) {
            this.owner.locked = true;
         }

         if (this.tick == 5) {
            this.owner.posX = this.posX;
            this.owner.slideSpeed = 0;
            this.owner.jumpHeight = 100;
         }

         if (this.tick == 6) {
            applyAimOffset(2, 5, 10, false);
            this.owner.jumpHeight = 0;
            this.applyAlignment(1, this.target);
            GameScreen.addSkillEffect((short)1, 0, this.posX + Rand.spread(5),
                    this.target.posY - this.target.bodyHeight / 2 + Rand.spread(5), this.direction, this.owner);
            GameScreen.addSkillEffect((short)90, 0, this.posX, this.target.posY + 10, this.direction, this.owner);
         }

         return;
      }

      // The player fields are reset only while the player still exists. Hits are resolved either
      // way.
      if (!actorsMissing(1)) {
         this.owner.restX = this.startX;
         this.owner.locked = false;
         this.owner.jumpHeight = 0;
      }

      this.applyAlignment(0, this.target);
      this.resolveHits();
   }

   /**
    * The second hop begins once the turnaround at step 17 has flipped both facing and speed.
    */
   private void updateSwayStep() {
      if (this.tick > this.duration || actorsMissing(1)) {
         if (!actorsMissing(1)) {
            this.owner.restX = this.startX;
            this.owner.jumpHeight = 0;
            this.owner.slideSpeed = 0;
         }

         this.resolveHits();
      }

      // Steps 0 to 2 rise by 0, 10, 20, and steps 3 to 5 fall by 30, 20, 10, so step 6 can land at
      // zero.
      if (this.tick < 3) {
         this.owner.jumpHeight = 10 * this.tick;
         this.owner.slideSpeed = this.speed;
      } else if (this.tick < 6) {
         this.owner.jumpHeight = 10 * (6 - this.tick);
         this.owner.slideSpeed = this.speed;
      }

      if (this.tick == 6) {
         this.owner.jumpHeight = 0;
         this.owner.slideSpeed = 0;
      }

      if (this.tick == 17) {
         // turn around and slide the other way
         this.owner.facing = this.owner.facing == 0 ? 2 : 0;
         // The slide speed sign follows the new facing: -20 when facing is 0, otherwise 20.
         this.speed = 20;
         if (this.owner.facing == 0) {
            this.speed = -20;
         }

         this.applyAlignment(0, this.target);
      }

      if (this.tick == 8 || this.tick == 13) {
         GameScreen.addSkillEffect((short)1, 0, this.posX + Rand.spread(5),
                 this.target.posY - this.target.bodyHeight / 2 + Rand.spread(5), this.direction, this.owner);
      }

      // Steps 18 to 21 rise by 5, 10, 15, 20, and steps 22 to 25 fall by 15, 10, 5, 0.
      if (this.tick > 17) {
         if (this.tick < 22) {
            this.owner.jumpHeight = 5 * (this.tick - 17);
            this.owner.slideSpeed = this.speed;
         } else if (this.tick < 26) {
            this.owner.jumpHeight = 5 * (25 - this.tick);
            this.owner.slideSpeed = this.speed;
         }
      }

   }

   /**
    * Each live bullet drops one trail particle per tick and explodes on its owner actor when it
    * expires.
    */
   private void updateHomingShots() {
      int index;
      Shot bullet;
      for (index = 0; index < this.effects.size(); ++index) {
         bullet = (Shot) this.effects.get(index);
         // The trail frame is picked at random from the main sprite's frames.
         Particle trail = new Particle(bullet.x, bullet.y);
         trail.frame = Rand.nextInt(this.secondaryPart.frameCount);
         this.particles.add(trail);
         bullet.update();
         if (bullet.age >= bullet.maxLife) {
            GameScreen.addSkillEffect((short)1, 0, bullet.owner.posX + Rand.spread(5),
                    bullet.owner.posY - bullet.owner.bodyHeight / 2 + Rand.spread(5), this.direction, this.owner);
            // The current bullet has just been removed, so the index steps back. Otherwise the
            // element that shifted into this slot would be skipped.
            this.effects.remove(bullet);
            --index;
         }
      }

      for (index = 0; index < this.particles.size(); ++index) {
         Particle particle = (Particle) this.particles.get(index);
         ++particle.age;
         // Trail particles last two ticks.
         if (particle.age >= 2) {
            this.particles.remove(particle);
            --index;
         }
      }

      // All homing bullets launch together at step 2, one per spawn entry. Null entries and ids
      // that resolve to no actor get no bullet.
      if (this.tick == 2) {
         for (index = 0; index < this.targets.size(); ++index) {
            SpawnEntry entry;
            Fighter actor;
            if ((entry = (SpawnEntry) this.targets.get(index)) != null
                    && (actor = Fighter.findChar(entry.serverId, entry.type)) != null) {
               bullet = new Shot();
               bullet = fitToBounds(actor.posX - this.startX,
                       actor.posY - actor.bodyHeight / 2 - this.startY, bullet);
               bullet.owner = actor;
               this.effects.add(bullet);
            }
         }
      }

      // The attack ends only after the last step and after every bullet has expired.
      if (this.tick >= this.duration && this.effects.size() == 0) {
         this.resolveHits();
      }

   }

   /**
    * Elevation runs 0, 70 to 280, holds 330 for steps 5 to 10, then falls by 110 per step to 0 at
    * step 13.
    */
   private void updateChargeAttack() {
      if (this.tick < this.duration && !actorsMissing(1)) {
         if (this.tick < 5) {
            this.owner.jumpHeight = 70 * this.tick;
         } else if (this.tick >= 5 && this.tick <= 10) {
            this.owner.jumpHeight = 330;
         } else if (this.tick <= 13) {
            this.owner.jumpHeight = (13 - this.tick) * 110;
         }

         // The player is moved onto the target at the top of the arc, so the descent lands there.
         if (this.tick == 10) {
            this.owner.posX = this.posX;
            this.owner.posY = this.posY;
         }

         if (this.tick == 13) {
            applyAimOffset(3, 5, 10, false);
            this.owner.jumpHeight = 0;
            // The target check uses level 2 here, unlike the level-1 check around the whole block.
            if (!actorsMissing(2)) {
               GameScreen.addSkillEffect((short)1, 0, this.posX + Rand.spread(5),
                       this.target.posY - this.target.bodyHeight / 2 + Rand.spread(5), this.direction, this.owner);
            }

            GameScreen.addSkillEffect((short)9, 0, this.posX, this.posY, this.direction, this.owner);
            this.applyAlignment(2, this.target);
            // Attack 22 adds one more impact sprite below the center.
            if (this.skillId == 22) {
               GameScreen.addSkillEffect((short)45, 0, this.posX, this.posY + 20, this.direction, this.owner);
            }
         }

         return;
      }

      if (!actorsMissing(1)) {
         this.owner.restX = this.startX;
      }

      this.resolveHits();
   }

   private void updateWaveShots() {
      int index;
      Fighter actor;
      // With several spawn entries, every resolvable actor takes the aim offset. With one or none,
      // only the main target does.
      if (this.tick == 12) {
         if (this.targets.size() > 1) {
            for (index = 0; index < this.targets.size(); ++index) {
               SpawnEntry entry;
               if ((entry = (SpawnEntry) this.targets.get(index)) != null
                       && (actor = Fighter.findChar(entry.serverId, entry.type)) != null) {
                  this.applyAlignment(1, actor);
               }
            }
         } else {
            this.applyAlignment(1, this.target);
         }

         GameScreen.addSkillEffect((short)8, 0, this.posX, this.posY, this.direction, this.owner);
         Particle wave;
         (wave = new Particle(this.startX + this.offsets[4][0], this.startY + 30)).dx = -10;
         if (this.direction == 2) {
            wave.dx = 10;
         }

         wave.lifetime = 12;
         this.effects.add(wave);
      }

      if (this.tick == 13) {
         applyAimOffset(1, 6, 12, false);
         // The index doubles as the direction here. The line sprite ends 12 times 10 = 120 pixels
         // from its start.
         index = -10;
         if (this.direction == 2) {
            index = 10;
         }

         GameScreen.addSkillEffect((short)62, 0, this.startX + this.offsets[4][0], this.startY + 30,
                 this.startX + this.offsets[4][0] + index * 12, this.startY + 30, this.direction, this.owner);
      }

      // Frames flicker between 0 and 1 until the last two ticks of life, then stay on 2.
      for (index = 0; index < this.effects.size(); ++index) {
         Particle particle;
         (particle = (Particle) this.effects.get(index)).update();
         if (particle.age < particle.lifetime - 2) {
            particle.frame = Rand.nextInt(2);
         } else {
            particle.frame = 2;
         }

         // A trail sprite is left every third step.
         if (this.tick % 3 == 0) {
            GameScreen.addSkillEffect((short)59, 0, particle.x, particle.y, this.direction, this.owner);
         }

         if (particle.age >= particle.lifetime) {
            this.effects.remove(particle);
            --index;
         }
      }

      if (this.tick >= this.duration && this.effects.size() == 0) {
         this.resolveHits();
      }

   }

   private void updateTrackingShots() {
      // The attack also ends early once the target passes the level-3 gone check. The linked
      // effect is reset only while the player is still present.
      if (this.tick >= this.duration && this.effects.size() == 0 || actorsMissing(3)) {
         if (!actorsMissing(1) && this.owner.mount != null) {
            this.owner.mount.setAction((byte)0);
         }

         this.resolveHits();
      }

      // Step 2 fires the outgoing shot of kind 0 toward the target's mid-height, in the attack's
      // own colour.
      if (this.tick == 2) {
         applyAimOffset(3, 5, 10, false);
         this.owner.locked = true;
         if (this.owner.mount != null) {
            this.owner.mount.setAction((byte)1);
         }

         Shot bullet = new Shot();
         int deltaX = this.target.posX - this.startX;
         int deltaY = this.target.posY - this.target.bodyHeight / 2 - this.startY;
         bullet.owner = this.target;
         bullet = fitToBounds(deltaX, deltaY, bullet);
         bullet.kind = 0;
         bullet.color = this.direction;
         this.effects.add(bullet);
      }

      for (int index = 0; index < this.effects.size(); ++index) {
         Shot current;
         (current = (Shot) this.effects.get(index)).update();
         // A returning shot of kind 2 ends the attack's hold on the player. Other kinds show the
         // hit sprite only on the exact tick age reaches maxLife, so it shows once.
         if (current.age >= current.maxLife) {
            if (current.kind == 2) {
               this.owner.locked = false;
               if (this.owner.mount != null) {
                  this.owner.mount.setAction((byte)0);
               }

               this.effects.remove(current);
               --index;
            } else if (current.age == current.maxLife) {
               GameScreen.addSkillEffect((short)8, 0, this.posX, this.posY, this.direction, this.owner);
               this.applyAlignment(1, this.target);
            }
         }

         // kind 0 flies out, kind 1 hits the target, kind 2 returns to the start
         if (current.kind == 0 && current.age >= 8) {
            Shot hitShot = new Shot();
            int deltaX = this.target.posX - current.x;
            int deltaY = this.target.posY - this.target.bodyHeight / 2 - current.y;
            hitShot.owner = this.target;
            hitShot = applyBounds(deltaX, deltaY, hitShot, current.x, current.y, this.target.posX,
                    this.target.posY - this.target.bodyHeight / 2);
            hitShot.kind = 1;
            // The hit shot takes the opposite colour: 2 when mode is 0, otherwise 0.
            hitShot.color = this.direction == 0 ? 2 : 0;
            this.effects.add(hitShot);
            this.effects.remove(current);
            --index;
         } else if (current.age >= 22 && current.kind == 1) {
            this.delayTicks = 20;
            Shot returnShot = new Shot();
            returnShot = applyBounds(this.startX - current.x, this.startY - current.y, returnShot,
                    current.x, current.y, this.startX, this.startY);
            returnShot.kind = 2;
            returnShot.color = this.direction;
            this.effects.add(returnShot);
            this.effects.remove(current);
            --index;
         }
      }

   }

   private void updateVolley2() {
      int index;
      Particle particle;
      // Particles here only age. Nothing removes them.
      for (index = 0; index < this.effects.size(); ++index) {
         particle = (Particle) this.effects.get(index);
         ++particle.age;
      }

      if (this.tick == 6) {
         applyAimOffset(3, 5, 10, false);
         // With several spawn entries, each resolvable actor gets its own hit sprite and aim
         // offset.
         if (this.targets.size() > 1) {
            for (index = 0; index < this.targets.size(); ++index) {
               SpawnEntry entry;
               Fighter actor;
               if ((entry = (SpawnEntry) this.targets.get(index)) != null
                       && (actor = Fighter.findChar(entry.serverId, entry.type)) != null) {
                  GameScreen.addSkillEffect((short)8, 0, actor.posX, actor.posY - actor.bodyHeight / 2,
                          this.direction, this.owner);
                  this.applyAlignment(1, actor);
               }
            }
         } else {
            GameScreen.addSkillEffect((short)8, 0, this.posX, this.posY, this.direction, this.owner);
            this.applyAlignment(1, this.target);
         }
      }

      if (this.tick >= this.duration) {
         this.resolveHits();
      }

   }

   private void updateBounceFlash() {
      if (this.tick < this.duration && !actorsMissing(1)) {
         if (this.tick >= 10 && this.tick <= 16) {
            if (this.tick < 13) {
               this.owner.jumpHeight = 10 * (this.tick - 10);
               this.owner.slideSpeed = this.speed;
            } else if (this.tick < 16) {
               this.owner.jumpHeight = 10 * (16 - this.tick);
               this.owner.slideSpeed = this.speed;
            }

            if (this.tick == 16) {
               if (!actorsMissing(2)) {
                  GameScreen.addSkillEffect((short)25, 0, this.target.posX,
                          this.target.posY - (this.target.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
               }

               this.owner.jumpHeight = 0;
               this.owner.slideSpeed = 0;
               this.applyAlignment(1, this.target);
            }
         }

         if (this.tick == 18) {
            GameScreen.addSkillEffect((short)30, 0, this.startX, this.startY + 10, 200, this.direction, this.owner);
         }

         if (this.tick == 26) {
            if (!actorsMissing(2)) {
               applyAimOffset(2, 5, 10, false);
               GameScreen.addSkillEffect((short)25, 0, this.target.posX,
                       this.target.posY - (this.target.bodyHeight / 3 << 1) + 5, this.direction, this.owner);
            }

            this.owner.jumpHeight = 0;
            this.owner.slideSpeed = 0;
            this.applyAlignment(1, this.target);
         }

         return;
      }

      this.resolveHits();
   }

   private void updateBurstFlash() {
      if ((this.tick == 12 || this.tick == 27) && !actorsMissing(2)) {
         applyAimOffset(2, 5, 10, false);
         GameScreen.addSkillEffect((short)25, 0, this.target.posX,
                 this.target.posY - (this.target.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
         this.applyAlignment(0, this.target);
      }

      if (this.tick == 15) {
         GameScreen.addSkillEffect((short)30, 0, this.startX, this.startY, 300, this.direction, this.owner);
      }

      if (this.tick >= this.duration && this.effects.size() == 0) {
         this.resolveHits();
      }

   }

   private void updateRainShots() {
      int index;
      Fighter actor;
      // From step 10 until the end, something fires every fourth step. Multiples of 8 launch an
      // aimed shot at the next spawn entry. The steps between launch two stray shots.
      if (this.tick >= 10 && this.tick < this.duration && this.tick % 4 == 0) {
         if (this.tick % 8 == 0 && this.spawnIndex < this.targets.size()) {
            SpawnEntry entry = (SpawnEntry) this.targets.get(this.spawnIndex);
            // The index advances even when the entry is null or unresolved, so each entry is used
            // at most once.
            ++this.spawnIndex;
            if (entry != null && (actor = Fighter.findChar(entry.serverId, entry.type)) != null) {
               Shot aimed = new Shot();
               index = actor.posX - this.startX;
               int deltaY = actor.posY - actor.bodyHeight / 2 - this.startY;
               aimed.owner = actor;
               aimed = fitToBounds(index, deltaY, aimed);
               this.effects.add(aimed);
            }

            applyAimOffset(3, 5, 10, false);
         } else {
            for (index = 0; index < 2; ++index) {
               Shot stray = new Shot();
               // Strays start at 120 plus a random spread and are mirrored to the left when mode
               // is 0.
               int deltaX = 120 + Rand.spread(30);
               int deltaY = Rand.spread(50);
               if (this.direction == 0) {
                  deltaX = -deltaX;
               }

               stray = fitToBounds(deltaX, deltaY, stray);
               this.effects.add(stray);
            }
         }
      }

      for (index = 0; index < this.effects.size(); ++index) {
         Shot bullet;
         (bullet = (Shot) this.effects.get(index)).update();
         if (bullet.age >= bullet.maxLife) {
            GameScreen.addSkillEffect((short)61, 0, bullet.x, bullet.y, this.direction, this.owner);
            // Stray shots have no owner, so only aimed shots apply an aim offset on impact.
            if (bullet.owner != null) {
               this.applyAlignment(0, bullet.owner);
            }

            this.effects.remove(bullet);
            --index;
         }
      }

      if (this.tick >= this.duration && this.effects.size() == 0) {
         this.resolveHits();
      }

   }

   private void updateTargetShots() {
      if ((this.tick == 10 || this.tick == 14 || this.tick == 18) && !actorsMissing(2)) {
         Shot shot = new Shot();
         shot = fitToBounds(this.target.posX - this.startX,
                 this.target.posY - this.target.bodyHeight / 2 - this.startY, shot);
         this.effects.add(shot);
      }

      for (int index = 0; index < this.effects.size(); ++index) {
         Shot bullet;
         (bullet = (Shot) this.effects.get(index)).update();
         if (bullet.age >= bullet.maxLife) {
            GameScreen.addSkillEffect((short)61, 0, bullet.x, bullet.y, this.direction, this.owner);
            // Roughly one impact in three jostles the target.
            if (Rand.nextInt(3) == 0) {
               this.applyAlignment(0, this.target);
            }

            this.effects.remove(bullet);
            --index;
         }
      }

      if (this.tick >= this.duration && this.effects.size() == 0) {
         this.resolveHits();
      }

   }

   private void updateDropShots() {
      int impactStyle;
      // A single shot is fired four steps before the end, so it can land before the attack
      // finishes.
      if (this.tick == this.duration - 4 && !actorsMissing(2)) {
         Shot shot = new Shot();
         shot = fitToBounds(this.target.posX - this.startX,
                 this.target.posY - this.target.bodyHeight / 2 - this.startY, shot);
         this.effects.add(shot);
      }

      for (int index = 0; index < this.effects.size(); ++index) {
         Shot bullet;
         (bullet = (Shot) this.effects.get(index)).update();
         // Attack 113 gives impact style 0 and attack 150 gives style 1. Any other attack uses the
         // two-sprite impact below.
         impactStyle = 0;
         if (this.skillId == 150) {
            impactStyle = 1;
         } else if (this.skillId != 113) {
            impactStyle = 2;
         }

         if (bullet.age >= bullet.maxLife) {
            if (impactStyle < 2) {
               GameScreen.addSkillEffect((short)60, impactStyle, bullet.x, bullet.y, this.direction, this.owner);
            } else {
               GameScreen.addSkillEffect((short)34, 0, bullet.x, bullet.y, this.direction, this.owner);
               GameScreen.addSkillEffect((short)87, this.effectVariant, bullet.x, bullet.y, this.direction, this.owner);
            }

            this.effects.remove(bullet);
            --index;
         }
      }

      if (this.tick >= this.duration && this.effects.size() == 0) {
         this.resolveHits();
      }

   }

   private void updateRingFire() {
      // The target is hit on steps 0, 3, 6 and 9.
      if (this.tick < 10 && this.tick % 3 == 0) {
         this.applyAlignment(0, this.target);
         GameScreen.addSkillEffect((short)1, 0, this.posX + Rand.spread(15),
                 this.posY + Rand.spread(15), this.direction, this.owner);
         applyAimOffset(3, 5, 10, false);
      }

      if (this.tick >= this.duration) {
         this.resolveHits();
      }

   }

   private void updateSweepPattern() {
      int index;
      Particle particle;
      if (this.tick == 4) {
         for (index = 0; index < this.effects.size(); ++index) {
            (particle = (Particle) this.effects.get(index)).facing = 2;
         }
      }

      if (this.tick == 12) {
         // At step 12 the particles are lined up in front of the player, 20 pixels toward the
         // facing side. They are stacked 4 pixels apart from 28 above its feet and then slide at
         // the attack speed.
         for (int row = 0; row < this.effects.size(); ++row) {
            Particle rowParticle;
            (rowParticle = (Particle) this.effects.get(row)).x = this.startX;
            // If the player is gone, the row stays at startX.
            if (!actorsMissing(1)) {
               if (this.direction == 0) {
                  rowParticle.x = this.owner.posX + 20;
               } else {
                  rowParticle.x = this.owner.posX - 20;
               }
            }

            rowParticle.y = this.owner.posY - 28 + row * 4;
            rowParticle.vx = this.speedX;
         }
      }

      for (index = 0; index < this.effects.size(); ++index) {
         (particle = (Particle) this.effects.get(index)).update();
         // Only the first particle checks for contact, every fourth step, within 30 pixels of the
         // target.
         if (!actorsMissing(2)
                 && index == 0 && this.tick % 4 == 0
                 && Rand.abs(particle.x - this.target.posX) < 30) {
            GameScreen.addSkillEffect((short)1, 0, this.target.posX + Rand.spread(5),
                    this.target.posY - this.target.bodyHeight / 2 + Rand.spread(5), this.direction, this.owner);
            this.applyAlignment(0, this.target);
         }
      }

      if (this.tick >= this.duration) {
         if (!actorsMissing(1)) {
            this.owner.needsReset = true;
            this.owner.slideSpeed = 0;
         }

         this.resolveHits();
      } else if (this.tick >= 12 && !actorsMissing(1)) {
         this.owner.slideSpeed = this.speed;
      }

   }

   /**
    * After step 10, a seeker is launched every fourth step. Spawn entries are used first, and once
    * they run out, random shots land around the target.
    */
   private void updateSeekerSpawns() {
      if (this.tick > 10 && this.tick < this.duration && this.tick % 4 == 0) {
         if (this.spawnIndex < this.targets.size()) {
            SpawnEntry entry = (SpawnEntry) this.targets.get(this.spawnIndex);
            ++this.spawnIndex;
            Fighter actor;
            if (entry != null && (actor = Fighter.findChar(entry.serverId, entry.type)) != null) {
               Shot seeker;
               (seeker = fitToBounds(actor.posX - this.startX, actor.posY - actor.bodyHeight / 2 - this.startY, new Shot())).kind = Rand.nextInt(3);
               seeker.owner = actor;
               this.particles.add(seeker);
            }
         } else if (!actorsMissing(2)) {
            Shot seeker;
            (seeker = fitToBounds(this.target.posX + Rand.spread(30) - this.startX,
                    this.target.posY + Rand.spread(30) - this.target.bodyHeight
                            / 2 - this.startY, new Shot())).kind = Rand.nextInt(3);
            this.particles.add(seeker);
         }
      }

      for (int index = 0; index < this.particles.size(); ++index) {
         Shot bullet;
         (bullet = (Shot) this.particles.get(index)).update();
         // Owned seekers explode on their owner actor, using the owner's layer and team. Unowned
         // seekers explode where they are.
         if (bullet.age >= bullet.maxLife) {
            if (bullet.owner != null) {
               GameScreen.addSkillEffect((short)55, 0, bullet.owner.posX,
                       bullet.owner.posY - bullet.owner.bodyHeight / 2, bullet.owner.layer, bullet.owner.team, this.direction, this.owner);
            } else {
               GameScreen.addSkillEffect((short)55, 0, bullet.x, bullet.y, this.direction, this.owner);
            }

            this.particles.remove(bullet);
            --index;
         }
      }

      if (this.tick >= this.duration && this.particles.size() == 0) {
         this.resolveHits();
      }

   }

   private void updateBounceMotion() {
      for (int index = 0; index < this.effects.size(); ++index) {
         Particle particle;
         // reverse direction at the top (-30) and bottom (0) of the bounce
         if (((particle = (Particle) this.effects.get(index)).dy <= 0 || particle.y < 0)
                 && (particle.dy >= 0 || particle.y > -30)) {
            particle.y += particle.dy;
         } else {
            particle.dy = -particle.dy;
            particle.y += particle.dy;
         }
      }

      // At step 30 the player is placed on the target center.
      if (this.tick == 30 && !actorsMissing(1)) {
         this.owner.posX = this.posX;
         this.owner.posY = this.posY;
      }

      if (this.tick >= this.duration) {
         this.resolveHits();
      }

   }

   private void updateFallingShots() {
      // The emitter moves ballistically, with gravity added to the vertical speed every tick.
      this.speedY += this.gravity;
      this.savedX2 += this.speedX;
      this.savedY2 += this.speedY;
      if (this.tick == this.duration) {
         // x is kept in thousandths
         this.savedX2 = this.posX * 1000;
         this.savedY2 = this.posY;
         GameScreen.addSkillEffect((short)68, 0, this.posX, this.posY + 10, this.direction, this.owner);
      }

      int index;
      // One particle is emitted per tick until the end step. About one in three uses the main
      // sprite.
      if (this.tick < this.duration) {
         for (index = 0; index < 1; ++index) {
            Particle particle;
            (particle = new Particle()).x = this.savedX2 / 1000;
            particle.y = this.savedY2;
            if (Rand.nextInt(3) == 0) {
               particle.sprite = this.primaryPart;
            } else {
               particle.sprite = this.secondaryPart;
            }

            this.effects.add(particle);
         }
      } else if (this.effects.size() == 0) {
         this.resolveHits();
      }

      for (index = 0; index < this.effects.size(); ++index) {
         Particle particle;
         ++(particle = (Particle) this.effects.get(index)).age;
         if (particle.age >= 8) {
            this.effects.remove(particle);
            --index;
         }
      }

   }

   private void updateTimedRise() {
      int index;
      if (this.tick > 10) {
         for (index = 0; index < this.shots.size(); ++index) {
            ++((Shot) this.shots.get(index)).age;
         }
      }

      // This attack ends on elapsed game ticks since startTime, not on the step count.
      if (Game.currentTime - this.startTime >= this.duration) {
         this.resolveHits();
      }

   }

   private void updateTimerBurst() {
      if (this.tick == 5 && !actorsMissing(1)) {
         // The countdown value is the remaining time less 200 ticks, narrowed to short.
         GameScreen.addSkillEffect((short)30, 2, this.owner.posX, this.owner.posY - this.owner.bodyHeight / 2,
                 (short)(this.duration - (Game.currentTime - this.startTime) - 200L),
                 this.direction, this.owner);
      }

      if (Game.currentTime - this.startTime >= this.duration) {
         this.resolveHits();
      }

   }

   private void updateCrossBurst() {
      if (this.tick == 5 && !actorsMissing(1)) {
         GameScreen.addSkillEffect((short)30, 2, this.owner.posX, this.owner.posY - this.owner.bodyHeight / 2,
                 (short)(this.duration - (Game.currentTime - this.startTime) - 200L),
                 this.direction, this.owner);
         // The burst origin is the player's position at step 5. If the player is gone by then, the
         // old start is kept.
         this.startX = this.owner.posX;
         this.startY = this.owner.posY;
      }

      int index;
      // Steps 20 and 40 each launch four particles in rows 20 apart, 20 pixels out along dirX.
      if (this.tick == 20 || this.tick == 40) {
         for (index = 0; index < 4; ++index) {
            Particle particle;
            (particle = new Particle()).x = this.startX + this.dirX * 20;
            particle.y = this.startY - 30 + index * 20;
            particle.dx = this.dirX * 40;
            this.effects.add(particle);
         }
      }

      for (index = 0; index < this.particles.size(); ++index) {
         Particle trail;
         ++(trail = (Particle) this.particles.get(index)).age;
         // Trails advance one frame on even ages after 6 and are dropped once the frame passes 2.
         if (trail.age > 6 && trail.age % 2 == 0) {
            ++trail.frame;
         }

         if (trail.frame > 2) {
            this.particles.remove(trail);
            --index;
         }
      }

      for (index = 0; index < this.effects.size(); ++index) {
         Particle particle;
         ++(particle = (Particle) this.effects.get(index)).age;
         // A particle leaves a trail and jumps dirX*40 on ages 1, 4, 7, 10 and 13. It is removed
         // once age passes 13, so it jumps five times.
         if (particle.age % 3 == 1) {
            Particle trail;
            (trail = new Particle()).x = particle.x;
            trail.y = particle.y;
            this.particles.add(trail);
            particle.x += particle.dx;
         }

         if (particle.age > 13) {
            this.effects.remove(particle);
            --index;
         }
      }

      if (Game.currentTime - this.startTime >= this.duration) {
         this.resolveHits();
      }

   }

   private void updateRadialSpread() {
      // Steps 3, 9, 15, 21 and 27 place a column of four sprites. Column k, equal to tick/6, sits
      // 20+40k pixels along dirX.
      if (this.tick < 30 && this.tick % 6 == 3) {
         applyAimOffset(3, 5, 10, false);

         for (int row = 0; row < 4; ++row) {
            GameScreen.addSkillEffect((short)52, 0,
                    this.startX + this.dirX * 20 + this.dirX * (this.tick / 6) * 40,
                    this.startY - 30 + row * 20, this.direction, this.owner);
         }
      }

      if (this.tick >= this.duration) {
         this.resolveHits();
      }

   }

   private void updateRingRepeat() {
      for (int index = 0; index < this.shots.size(); ++index) {
         Shot bullet;
         // Age 0 marks a newly added item, so its effects and shake play once.
         if ((bullet = (Shot) this.shots.get(index)).age == 0) {
            applyAimOffset(2, 6, 10, false);
            GameScreen.addSkillEffect((short)63, 0, bullet.x, bullet.y, this.direction, this.owner);
            GameScreen.addSkillEffect((short)59, 0, bullet.x, bullet.y, this.direction, this.owner);
         }

         ++bullet.age;
         if (bullet.age >= 8) {
            this.shots.remove(bullet);
            --index;
         }
      }

      if (this.tick >= this.duration && this.shots.size() == 0) {
         this.resolveHits();
      }

   }

   private void updateDelayedMove() {
      int index;
      // Extra items start aging only after step 25. The end is decided by elapsed ticks.
      if (this.tick > 25) {
         for (index = 0; index < this.shots.size(); ++index) {
            ++((Shot) this.shots.get(index)).age;
         }
      }

      if (Game.currentTime - this.startTime >= this.duration) {
         this.resolveHits();
      }

   }

   private void updateAimedTarget() {
      if (this.tick == 5) {
         GameScreen.addSkillEffect((short)30, 2, this.owner.posX, this.owner.posY - this.owner.bodyHeight / 2,
                 (short)(this.duration - (Game.currentTime - this.startTime) - 200L),
                 this.direction, this.owner);
      }

      // On about one tick in six, the next actor within 220 of the player, other than the player
      // itself, is marked.
      if (Rand.nextInt(6) == 0) {
         // resume the scan after the last actor that was hit
         int start = this.spawnIndex, n = GameScreen.vecPlayers.size();
         for (int k = 0; k < n; ++k) {
            int index = (start + k) % n;
            Fighter actor = (Fighter) GameScreen.vecPlayers.get(index);
            if (this.spawnIndex == GameScreen.vecPlayers.size() - 1) {
               this.spawnIndex = 0;
            }

            if (actor != this.owner && Fighter.distance(this.owner.posX, this.owner.posY, actor.posX, actor.posY) <= 220) {
               // The next scan starts after the marked actor and wraps to 0 past the end of the
               // list.
               this.spawnIndex = index + 1;
               if (this.spawnIndex >= GameScreen.vecPlayers.size()) {
                  this.spawnIndex = 0;
               }

               GameScreen.addSkillEffect((short)22, 0, actor.posX, actor.posY - actor.bodyHeight / 2,
                       this.owner.layer, this.owner.team, (byte)this.owner.facing,
                       this.owner);
               break;
            }
         }
      }

      // This attack ends on elapsed ticks, or as soon as the player passes the level-1 gone check.
      if (Game.currentTime - this.startTime >= this.duration
              || actorsMissing(1)) {
         this.resolveHits();
      }

   }

        private void updateRingBursts() {
            int angle = 0;
            int index;
            Particle particle;
            if(this.tick == 2) {
               angle = 0;

               for(index = 0; index < 8; ++index) {
                  // The modulo keeps the angle within 0 to 359 before the trig lookup.
                  angle %= 360;
                  // Ring of 8 points 45 degrees apart; cos and sin are scaled by 1000, so the
                  // radii are 43 by 23 pixels, for example angle 0 gives posX + 43.
                  this.effects.add(particle = new Particle(this.posX + Rand.cos(angle) * 43 / 1000, this.posY + Rand.sin(angle) * 23 / 1000));
                  GameScreen.addSkillEffect((short)66, 0, particle.x, particle.y, this.direction, this.owner);
                  angle += 45;
               }
            }

            if(this.tick == 8) {
               angle = 22;

               // Second ring of 12 points 30 degrees apart from 22 degrees, with radii 65 by 40.
               for(index = 0; index < 12; ++index) {
                  angle %= 360;
                  this.effects.add(particle = new Particle(this.posX + Rand.cos(angle) * 65 / 1000, this.posY + Rand.sin(angle) * 40 / 1000));
                  GameScreen.addSkillEffect((short)66, 0, particle.x, particle.y, this.direction, this.owner);
                  angle += 30;
               }
            }

            if(this.tick == 14) {
               angle = 45;
               this.applyAimOffset(2, 6, 12, false);

               // Third ring of 16 points 22 degrees apart from 45; 16 times 22 is 352, so the last
               // point stops short of a full turn.
               for(index = 0; index < 16; ++index) {
                  angle %= 360;
                  this.effects.add(particle = new Particle(this.posX + Rand.cos(angle) * 100 / 1000, this.posY + Rand.sin(angle) * 65 / 1000));
                  GameScreen.addSkillEffect((short)66, 0, particle.x, particle.y, this.direction, this.owner);
                  angle += 22;
               }
            }

            for(index = 0; index < this.effects.size(); ++index) {
               particle = (Particle)this.effects.get(index);
               ++particle.age;
               if(particle.age >= 8) {
                  // Removing the current element shifts later ones left, so the index steps back
                  // one to visit the element that took its place; each ring particle lives 8
                  // ticks.
                  this.effects.remove(particle);
                  --index;
               }
            }

            // Hits resolve once tick reaches duration, even while ring particles are still
            // ageing.
            if(this.tick >= this.duration) {
               this.resolveHits();
            }

         }

         private void updateIntro2() {
            // The lift runs 0 to 200 in steps of 40 while phase is below 6, holds at 480 while
            // hidden for phases 6 to 12, and at phase 13 the player reappears at the origin.
            if(this.tick < this.duration && !actorsMissing(1)) {
               if(this.tick < 6) {
                  this.owner.jumpHeight = this.tick * 40;
               }

               if(this.tick >= 6 && this.tick <= 12) {
                  this.owner.jumpHeight = 480;
                  this.owner.hiding = true;
               }

               if(this.tick == 13) {
                  this.owner.hiding = false;
                  this.owner.posX = this.originX;
                  this.owner.posY = this.originY;
               }

               if(this.tick > 13 && this.tick < 18) {
                  // Descent from lift 360 at phase 14 down to 0 at phase 17.
                  this.owner.jumpHeight = (17 - this.tick) * 120;
               }

               if(this.tick >= 18) {
                  this.owner.jumpHeight = 0;
               }

               // Phase 18 is the landing frame, when the impact effects spawn.
               if(this.tick == 18) {
                  this.applyAimOffset(2, 6, 10, false);
                  GameScreen.addSkillEffect((short)65, 0, this.owner.posX, this.owner.posY + 22, this.direction, this.owner);
                  GameScreen.addSkillEffect((short)59, 0, this.owner.posX + Rand.spread(10), this.owner.posY, this.direction, this.owner);
                  GameScreen.addSkillEffect((short)59, 0, this.owner.posX + Rand.spread(10), this.owner.posY, this.direction, this.owner);
               }

            } else {
               this.resolveHits();
            }
         }

         private void updateCharge2() {
            int index;
            Particle particle;
            if(this.tick == 15) {
               particle = new Particle(this.originX, this.originY);
               this.effects.add(particle);
            }

            // Completion is timed by game time rather than phase, so hits can resolve before the
            // later phase steps below run.
            if(Game.currentTime - this.startTime >= this.duration) {
               this.resolveHits();
            }

            if(this.tick == 17) {
               particle = new Particle(this.originX, this.originY);
               particle.state = 2;
               this.effects.add(particle);
            }

            // Before phase 25 the state moves 2 to 4 to 6 over phases 19 and 21; only particles
            // created in state 2 take part. From phase 25 on every particle ages.
            if(this.tick == 19 || this.tick == 21 || this.tick >= 25) {
               for(index = 0; index < this.effects.size(); ++index) {
                  particle = (Particle)this.effects.get(index);
                  if(this.tick >= 25) {
                     ++particle.age;
                  } else if(particle.state == 2 || particle.state == 4) {
                     particle.state += 2;
                  }
               }

            }
         }

         private void updateSequence() {
            if(this.tick < this.duration && !actorsMissing(1)) {
               // savedX2 gathers stepX every tick, using the step set on an earlier phase.
               this.savedX2 += this.stepX;
               if(this.tick == 6) {
                  this.stepX = 8;
                  // facing 0 means moving left, so the step is negated.
                  if(this.direction == 0) {
                     this.stepX = -8;
                  }

                  this.owner.velX = this.stepX;
               }

               if(this.tick == 10 && this.skillId == 217 && !Game.frozen) {
                  GameScreen.addSkillEffect((short)137, 0, this.owner.posX, this.owner.posY + 10, this.direction, this.owner);
               }

               if(this.tick == 12) {
                  this.owner.hiding = true;
               }

               if(this.tick == 14) {
                  this.stepX = 0;
                  this.owner.velX = this.stepX;
                  this.owner.hiding = true;
               }

               int i;
               SpawnEntry entry;
               Fighter fighter;
               if(this.tick == 20) {
                  for(i = 0; i < this.targets.size(); ++i) {
                     if((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findChar(entry.id, entry.type)) != null) {
                        GameScreen.addSkillEffect((short)108, 1, fighter.posX, fighter.posY - fighter.bodyHeight / 2, this.direction, this.owner);
                        GameScreen.addSkillEffect((short)24, 0, fighter.posX, fighter.posY, fighter.charId, fighter.sideType, (byte)0, null);
                     }
                  }
               }

               Particle particle;
               // From phase 16, one spawn entry is used every third phase; spawnIndex moves on
               // even when the fighter lookup fails, so a stale entry is skipped rather than
               // retried.
               if(this.tick >= 16 && this.tick % 3 == 0 && this.spawnIndex < this.targets.size()) {
                  entry = (SpawnEntry)this.targets.get(this.spawnIndex);
                  ++this.spawnIndex;
                  if(entry != null && (fighter = Fighter.findChar(entry.id, entry.type)) != null) {
                     particle = new Particle(fighter.posX, fighter.posY - fighter.bodyHeight / 2);
                     particle.owner = fighter;
                     this.effects.add(particle);
                  }
               }

               for(i = 0; i < this.effects.size(); ++i) {
                  particle = (Particle)this.effects.get(i);
                  ++particle.age;
                  // Each particle follows its owner's mid-body, so it stays on a fighter that
                  // moves.
                  particle.x = particle.owner.posX;
                  particle.y = particle.owner.posY - particle.owner.bodyHeight / 2;
               }

               // Phase 24 brings the player back to the saved spot facing the other way; savedX2
               // is the left edge of the strike area, 15 pixels left of centre, or 63 when facing
               // 2, and the centre moves 15 pixels toward the facing side.
               if(this.tick == 24) {
                  this.toggleFacing();
                  this.owner.facing = this.direction;
                  this.owner.posX = this.savedX;
                  this.owner.posY = this.savedY;
                  this.posX = this.owner.posX;
                  this.posY = this.owner.posY - this.owner.bodyHeight / 2;
                  this.savedX2 = this.posX - 15;
                  this.savedY2 = this.owner.posY - 22;
                  i = -15;
                  if(this.direction == 2) {
                     i = 15;
                     this.savedX2 = this.posX - 63;
                  }

                  this.posX += i;
                  this.posY -= 5;
               }

               if(this.tick == 26) {
                  this.owner.hiding = false;
               }

            } else {
               this.applyAimOffset(10, 5, 10, true);

               // On completion every tracked particle lands a hit on its owner before resolveHits.
               for(int index = 0; index < this.effects.size(); ++index) {
                  Particle hit = (Particle)this.effects.get(index);
                  int variant = 0;
                  if(this.skillId == 185) {
                     variant = 1;
                  }

                  GameScreen.addSkillEffect((short)64, variant, hit.x, hit.y, this.direction, this.owner);
                  applyAlignment(1, hit.owner);
               }

               this.resolveHits();
            }
         }

         private void toggleFacing() {
            // Only values 0 and 2 are used; any value other than 2 becomes 2.
            this.direction = (byte)(this.direction == 2?0:2);
         }

         // Sets a random aim offset in [min, max] when Rand.nextInt(chance) is 0; with localOnly, only for the local player.
         private void applyAimOffset(int chance, int min, int max, boolean localOnly) {
            // When localOnly is set, the roll happens only while the player still exists and is
            // the screen's local player; the && binds before the ||.
            if((!localOnly || !actorsMissing(1) && this.owner == GameScreen.player) && Rand.nextInt(chance) == 0) {
               Camera.shake = Rand.between(min, max);
            }

         }

         private void updateHomingShots2() {
            Fighter fighter;
            SpawnEntry entry;
            if(this.tick == 15) {
               for(int i = 0; i < this.targets.size(); ++i) {
                  if((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findChar(entry.id, entry.type)) != null) {
                     GameScreen.addSkillEffect((short)24, 0, fighter.posX, fighter.posY, fighter.charId, fighter.sideType, (byte)0, null);
                  }
               }
            }

            // Homing shots start after phase 20 at one entry every third phase, just as
            // updateSequence does.
            if(this.tick > 20 && this.tick % 3 == 0 && this.spawnIndex < this.targets.size()) {
               entry = (SpawnEntry)this.targets.get(this.spawnIndex);
               ++this.spawnIndex;
               if(entry != null && (fighter = Fighter.findChar(entry.id, entry.type)) != null) {
                  Shot shot = new Shot();
                  int startY = this.posY;
                  // The shot starts from the player's feet while the player exists, and from
                  // posY otherwise.
                  if(!actorsMissing(1)) {
                     startY = this.owner.posY;
                  }

                  shot = applyBounds(fighter.posX - this.posX, fighter.posY - startY, shot, this.posX, startY, fighter.posX, fighter.posY);
                  shot.target = fighter;
                  this.effects.add(shot);
               }
            }

            int index;
            Shot current;
            for(index = 0; index < this.effects.size(); ++index) {
               current = (Shot)this.effects.get(index);
               current.advance();
               // On arrival the shot lands a hit and snaps to the target; then for 3 more ticks it
               // hits with -1 and lifts the target by 20 to 30, and it is removed 8 ticks after
               // lifetime.
               if(current.age == current.lifetime) {
                  applyAlignment(1, current.target);
                  current.velX = 0;
                  current.velY = 0;
                  current.x = current.target.posX;
                  current.y = current.target.posY;
               }

               if(current.age > current.lifetime) {
                  current.target.jumpHeight = Rand.between(20, 30);
                  if(current.age < current.lifetime + 4) {
                     applyAlignment(-1, current.target);
                  }

                  if(current.age >= current.lifetime + 8) {
                     this.effects.remove(current);
                     --index;
                  }
               }
            }

            if(this.tick >= this.duration) {
               this.resolveHits();
            }

         }

         private void updateStrike2() {
            int i;
            SpawnEntry entry;
            Fighter fighter;
            if(this.tick == 15) {
               for(i = 0; i < this.targets.size(); ++i) {
                  if((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findChar(entry.id, entry.type)) != null) {
                     GameScreen.addSkillEffect((short)24, 0, fighter.posX, fighter.posY, fighter.charId, fighter.sideType, (byte)0, null);
                  }
               }
            }

            if(this.tick == 23) {
               for(i = 0; i < this.targets.size(); ++i) {
                  if((entry = (SpawnEntry)this.targets.get(i)) != null && (fighter = Fighter.findChar(entry.id, entry.type)) != null) {
                     GameScreen.addSkillEffect((short)11, 0, fighter.posX, fighter.posY - fighter.bodyHeight / 2, this.direction, this.owner);
                     applyAlignment(0, fighter);
                  }
               }
            }

            if(this.tick >= this.duration) {
               this.resolveHits();
            }

         }

         private void updateWarning() {
            if(this.tick == 1 || this.tick == 5 || this.tick == 10) {
               int offset = 20;
               if(this.direction == 0) {
                  offset = -20;
               }

               applyAlignment(0, this.target);
               if(!actorsMissing(2)) {
                  GameScreen.addSkillEffect((short)35, 0, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
               }

               if(!actorsMissing(1)) {
                  GameScreen.addSkillEffect((short)72, this.tick == 5?2:1, this.posX + offset, this.owner.posY - this.owner.bodyHeight / 2, this.direction, this.owner);
               }
            }

            if(this.tick >= this.duration) {
               this.resolveHits();
            }

         }

         private void updateSpreadShots() {
            int i;
            Shot shot;
            for(i = 0; i < this.effects.size(); ++i) {
               (shot = (Shot)this.effects.get(i)).advance();
               if(shot.age >= shot.lifetime) {
                  GameScreen.addSkillEffect((short)93, 0, shot.x, shot.y, this.direction, this.owner);
                  GameScreen.addSkillEffect((short)8, 0, shot.x, shot.y, this.direction, this.owner);
                  this.effects.remove(shot);
                  --i;
               }
            }

            if((this.tick == 3 || this.tick == 11) && !actorsMissing(2)) {
               for(i = 0; i < 2; ++i) {
                  shot = new Shot(this.posX, this.posY);
                  shot = fitToBounds(this.target.posX - this.posX, this.target.posY - this.target.bodyHeight / 2 - this.posY, shot);
                  shot.speed = Rand.nextInt(3);
                  shot.facing = this.direction;
                  this.effects.add(shot);
               }
            }

            // Completion waits for every in-flight shot to expire, so tick may pass duration
            // and keep going.
            if(this.tick >= this.duration && this.effects.size() == 0) {
               this.resolveHits();
            }

         }

         private void updateBarrage() {
            int i;
            Shot shot;
            Particle particle;
            for(i = 0; i < this.effects.size(); ++i) {
               (shot = (Shot)this.effects.get(i)).advance();
               if(shot.age >= shot.lifetime) {
                  GameScreen.addSkillEffect((short)8, 0, shot.x, shot.y, this.direction, this.owner);
                  GameScreen.addSkillEffect((short)108, 4, shot.x, shot.y, this.direction, this.owner);
                  this.effects.remove(shot);
                  --i;
               } else if(this.skillId == 135) {
                  particle = new Particle(shot.x, shot.y);
                  this.particles.add(particle);
               }
            }

            for(i = 0; i < this.particles.size(); ++i) {
               particle = (Particle)this.particles.get(i);
               ++particle.age;
               if(particle.age >= 4) {
                  this.particles.remove(particle);
                  --i;
               }
            }

            if(this.tick >= 10 && this.tick <= 13 && !actorsMissing(1)) {
               // Lift rises 8, 16, 24, 32 over phases 10 to 13, holds at 32 through 16, then falls
               // 24, 16, 8, 0 over phases 17 to 20.
               this.owner.jumpHeight = this.tick - 9 << 3;
            }

            if(this.tick >= 14 && this.tick <= 16 && !actorsMissing(1)) {
               this.owner.jumpHeight = 32;
            }

            if(this.tick >= 17 && this.tick <= 20 && !actorsMissing(1)) {
               this.owner.jumpHeight = 20 - this.tick << 3;
            }

            if((this.tick == 3 || this.tick == 6) && !actorsMissing(2)) {
               for(i = 0; i < 2; ++i) {
                  shot = new Shot(this.posX, this.posY);
                  shot = fitToBounds(this.target.posX - this.posX, this.target.posY - this.target.bodyHeight / 2 - this.posY, shot);
                  shot.speed = Rand.nextInt(3);
                  shot.facing = this.direction;
                  if(this.skillId == 135) {
                     shot.tracking = 1;
                  }

                  this.effects.add(shot);
               }
            }

            if(this.tick == 15 && !actorsMissing(3)) {
               shot = new Shot(this.posX, this.posY);
               // The aim starts from the raised position, posY minus lift, so the phase 15 shot
               // leaves from the player's lifted height.
               shot = applyBounds(this.target.posX - this.posX, this.target.posY - this.target.bodyHeight / 2 - (this.posY - this.owner.jumpHeight), shot, this.posX, this.posY - this.owner.jumpHeight, this.target.posX, this.target.posY - this.target.bodyHeight / 2);
               shot.tracking = 1;
               shot.speed = Rand.nextInt(4);
               shot.facing = this.direction;
               this.effects.add(shot);
            }

            // Lift is reset to 0 before resolving so the player does not stay in the air.
            if(this.tick >= this.duration && this.effects.size() == 0) {
               if(!actorsMissing(1)) {
                  this.owner.jumpHeight = 0;
               }

               this.resolveHits();
            }

         }

         private void updateDash2() {
            // The player is hidden for phases 0 to 4 and 11 to 15; while hidden it moves beside
            // the target at phase 2 and comes home at phase 12.
            if(this.tick > 4 && (this.tick < 11 || this.tick > 15)) {
               if(!actorsMissing(1)) {
                  this.owner.hiding = false;
               }
            } else if(!actorsMissing(1)) {
               this.owner.hiding = true;
            }

            if(this.tick == 2 && !actorsMissing(3)) {
               int posX = this.target.posX - 20;
               // The player stands 20 pixels on the near side of the target, the side set by
               // facing.
               if(this.direction == 0) {
                  posX = this.target.posX + 20;
               }

               this.owner.posX = posX;
               this.owner.posY = this.target.posY;
            }

            if(this.tick == 12 && !actorsMissing(1)) {
               this.owner.posX = this.posX;
               this.owner.posY = this.posY;
            }

            // The height check keeps Rand.between from getting a 0 range on a target of no height,
            // since height / 4 * 3 would then be 0.
            if(this.target != null && this.target.bodyHeight > 0) {
               if(this.tick == 6 || this.tick == 9) {
                  if(!actorsMissing(2)) {
                     GameScreen.addSkillEffect((short)1, 0, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.bodyHeight / 4 * 3), this.direction, this.owner);
                     GameScreen.addSkillEffect((short)93, 2, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.bodyHeight / 4 * 3), this.direction, this.owner);
                  }
               }
            }

            if(this.tick >= this.duration) {
               if(!actorsMissing(1)) {
                  this.owner.posX = this.posX;
                  this.owner.posY = this.posY;
               }

               this.resolveHits();
            }

         }

         private void updateSwoop() {
            // Hidden phases are 0 to 4, 8 to 13 and 19; the player appears before the target at 2,
            // behind it facing the other way at 12, and goes home at 19.
            if(this.tick > 4 && (this.tick < 8 || this.tick > 13) && this.tick != 19) {
               if(!actorsMissing(1)) {
                  this.owner.hiding = false;
               }
            } else if(!actorsMissing(1)) {
               this.owner.hiding = true;
            }

            if(this.tick == 2 && !actorsMissing(3)) {
               int posX = this.target.posX - 20;
               if(this.direction == 0) {
                  posX = this.target.posX + 20;
               }

               this.owner.posX = posX;
               this.owner.posY = this.target.posY;
               this.owner.facing = this.direction;
            }

            if(this.tick == 12 && !actorsMissing(3)) {
               int posX = this.target.posX + 20;
               if(this.direction == 0) {
                  posX = this.target.posX - 20;
               }

               this.owner.posX = posX;
               this.owner.posY = this.target.posY;
               this.owner.facing = this.direction == 0?2:0;
            }

            if(this.tick == 19 && !actorsMissing(1)) {
               this.owner.posX = this.posX;
               this.owner.posY = this.posY;
               this.owner.facing = this.direction;
            }

            if(this.target != null && this.target.bodyHeight > 0) {
               if(this.tick == 4 || this.tick == 6 || this.tick == 14 || this.tick == 16) {
                  if(!actorsMissing(3)) {
                     if(this.owner.bodyHeight > 0) {
                        int offset = 25;
                        if(this.owner.facing == 0) {
                           offset = -25;
                        }

                        GameScreen.addSkillEffect((short)36, 0, this.owner.posX + offset, this.owner.posY - this.owner.jumpHeight - (this.owner.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
                     }

                     if(this.skillId == 137) {
                        GameScreen.addSkillEffect((short)1, 0, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.bodyHeight / 4 * 3), this.direction, this.owner);
                     } else {
                        GameScreen.addSkillEffect((short)4, 0, this.target.posX + Rand.spread(15), this.target.posY - Rand.between(0, this.target.bodyHeight / 4 * 3) - 10, this.direction, this.owner);
                        this.applyAimOffset(5, 5, 10, true);
                     }
                  }
               }
            }

            if(this.tick >= this.duration) {
               if(!actorsMissing(1)) {
                  this.owner.posX = this.posX;
                  this.owner.posY = this.posY;
                  this.owner.facing = this.direction;
                  this.owner.hiding = false;
               }

               this.resolveHits();
            }

         }

         private void updateAlarm() {
            if(this.tick == 1 && !actorsMissing(1)) {
               for(int i = 0; i < GameScreen.vecPlayers.size(); ++i) {
                  Fighter fighter;
                  if((fighter = (Fighter)GameScreen.vecPlayers.get(i)).hp == 0 && Fighter.distance(fighter.posX, fighter.posY, this.owner.posX, this.owner.posY) <= 60) {
                     applyAlignment(-1, fighter);
                     GameScreen.addSkillEffect((short)3, 0, fighter.posX, fighter.posY - fighter.bodyHeight / 2, this.direction, this.owner);
                  }
               }
            }

            if(this.tick >= this.duration) {
               this.resolveHits();
            }

         }

         private void updateWindup() {
            if(this.tick >= this.duration) {
               this.resolveHits();
            } else {
               // Phase 15 sets the projectile's aim point on the target's mid-body and starts it
               // 30 pixels ahead and 6 up, with step signs chosen to point toward the target.
               if(this.tick == 15) {
                  this.originX = this.target.posX;
                  this.originY = this.target.posY - this.target.bodyHeight / 2;
                  this.posY -= 6;
                  if(this.direction == 0) {
                     this.posX -= 30;
                  } else {
                     this.posX += 30;
                  }

                  if(this.originX > this.posX) {
                     this.stepX = 12;
                  } else {
                     this.stepX = -12;
                  }

                  if(this.originY > this.posY) {
                     this.stepY = 2;
                  } else {
                     this.stepY = -2;
                  }

                  trackTarget(target, 0);
                  GameScreen.addSkillEffect((short)57, 0, this.posX, this.posY, this.direction, this.owner);
                  this.applyAimOffset(5, 5, 10, true);
               }

               if(this.tick > 15 && this.tick < this.duration && this.skillId == 225 && !Game.frozen) {
                  GameScreen.addSkillEffect((short)140, 0, this.posX, this.posY + 40, this.direction, this.owner);
               }

               // The hit lands 10 ticks before duration, or 16 for kind 225.
               if(this.skillId != 225 && this.tick == this.duration - 10 || this.skillId == 225 && this.tick == this.duration - 16) {
                  applyAlignment(2, this.target);
                  if(!actorsMissing(2)) {
                     GameScreen.addSkillEffect((short)4, 2, this.target.posX + Rand.spread(12), this.target.posY - this.target.bodyHeight / 2 + Rand.spread(12), this.direction, this.owner);
                     GameScreen.addSkillEffect((short)108, 7, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
                  }
               }

            }
         }

         private void updateLaser() {
            if(this.tick >= this.duration) {
               this.owner.hiding = false;
               this.resolveHits();
            } else {
               if(this.tick == 15) {
                  this.originX = this.target.posX;
                  this.originY = this.target.posY - this.target.bodyHeight / 2;
                  this.posY -= 6;
                  if(this.direction == 0) {
                     this.posX -= 30;
                  } else {
                     this.posX += 30;
                  }

                  if(this.originX > this.posX) {
                     this.stepX = 12;
                  } else {
                     this.stepX = -12;
                  }

                  if(this.originY > this.posY) {
                     this.stepY = 2;
                  } else {
                     this.stepY = -2;
                  }

                  trackTarget(target, 0);
                  GameScreen.addSkillEffect((short)168, 2, this.posX, this.posY, this.direction, this.owner);
                  this.applyAimOffset(5, 5, 10, true);
               }

               if(this.tick > 15 && this.tick < this.duration && !Game.frozen) {
                  GameScreen.addSkillEffect((short)167, 0, this.posX, this.posY + 40, this.direction, this.owner);
               }

               // Both offset phases hit here for every kind, so the target is struck twice.
               if(this.tick == this.duration - 10 || this.tick == this.duration - 16) {
                  applyAlignment(2, this.target);
                  if(!actorsMissing(2)) {
                     GameScreen.addSkillEffect((short)4, 2, this.target.posX + Rand.spread(12), this.target.posY - this.target.bodyHeight / 2 + Rand.spread(12), this.direction, this.owner);
                     GameScreen.addSkillEffect((short)108, 7, this.target.posX, this.target.posY - this.target.bodyHeight / 2, this.direction, this.owner);
                  }
               }

               if(this.tick > 2 && this.tick < 6) {
                  // Phases 3 to 5 read effects slot 0 as a Shot; this needs a shot to be present
                  // already. Velocity eases toward the target by 1 per tick, capped at plus or
                  // minus 4.
                  Shot shot = (Shot)this.effects.get(0);
                  if(shot.x < shot.targetX) {
                     if(shot.velX < 4) {
                        ++shot.velX;
                     }
                  } else if(shot.velX > -4) {
                     --shot.velX;
                  }

                  if(shot.y < shot.targetY) {
                     if(shot.velY < 4) {
                        ++shot.velY;
                     }
                  } else if(shot.velY > -4) {
                     --shot.velY;
                  }

                  int dx = shot.targetX - shot.x;
                  int dy = shot.targetY - shot.y;
                  // The shot stops once it is within tracking pixels on both axes.
                  if(Rand.abs(dx) < shot.tracking && Rand.abs(dy) < shot.tracking) {
                     shot.velX = 0;
                     shot.velY = 0;
                  } else {
                     shot.x += shot.velX;
                     shot.y += shot.velY;
                  }
               }

               if(this.tick > 2 && this.tick < 15) {
                  this.owner.hiding = true;
               } else {
                  this.owner.hiding = false;
               }

            }
         }

         private void updateBounce() {
            // A particle appears every 12 phases, starting at phase 24, offset 15 pixels in the
            // dir direction.
            if(this.tick > 12 && this.tick % 12 == 0) {
               Particle particle = new Particle();
               particle.offsetX = this.dir * 15;
               if(!actorsMissing(1)) {
                  particle.y = this.owner.posY;
                  particle.x = this.owner.posX + particle.offsetX;
               } else {
                  particle.y = this.posY;
                  particle.x = this.posX + particle.offsetX;
               }

               this.effects.add(particle);
            }

            int i;
            for(i = 0; i < this.effects.size(); ++i) {
               Particle current;
               (current = (Particle)this.effects.get(i)).advance();
               // Past age 6, state goes up one per tick and the particle is removed on reaching 3.
               if(current.age > 6) {
                  ++current.state;
               }

               if(current.state >= 3) {
                  this.effects.remove(current);
                  --i;
               }
            }

            if(Game.currentTime - this.startTime >= this.duration) {
               this.resolveHits();
            }

         }

         private void updateSpinAttack() {
            if(this.tick < this.duration && !actorsMissing(3)) {
               // The player shows on phases ending 2 to 9, on phases up to 5 and from 35; it hides
               // only on phases ending 0 or 1 between 10 and 31.
               if(this.tick % 10 <= 9 && this.tick % 10 > 1 || this.tick <= 5 || this.tick >= 35) {
                  this.owner.hiding = false;
               } else {
                  this.owner.hiding = true;
               }

               // At 10, 20 and 30 the player moves 30 pixels to the side of the target; from 20 it
               // also switches sides, and dir tracks the facing (+1 for 2, -1 otherwise).
               if(this.tick == 10 || this.tick == 20 || this.tick == 30) {
                  if(this.tick > 10) {
                     this.toggleFacing();
                     this.dir = -1;
                     if(this.direction == 2) {
                        this.dir = 1;
                     }

                     this.owner.facing = this.direction;
                  }

                  this.owner.posX = this.target.posX - this.dir * 30;
                  this.owner.posY = this.target.posY;
               }

               // Strikes land on phases ending 2 and 7, from 12 to 37.
               if(this.tick < 40 && this.tick >= 10 && (this.tick % 10 == 2 || this.tick % 10 == 7)) {
                  this.applyAimOffset(5, 5, 10, true);
                  GameScreen.addSkillEffect((short)36, 0, this.owner.posX + this.dir * 25, this.owner.posY - this.owner.jumpHeight - (this.owner.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
                  GameScreen.addSkillEffect((short)25, 0, this.target.posX - this.dir * 5, this.target.posY - this.target.bodyHeight / 2 + Rand.spread(10), this.direction, this.owner);
                  applyAlignment(0, this.target);
               }

               // Phase 42 sends the player back home hidden and turned back.
               if(this.tick == 42) {
                  this.owner.hiding = true;
                  this.toggleFacing();
                  this.dir = -1;
                  if(this.direction == 2) {
                     this.dir = 1;
                  }

                  this.owner.facing = this.direction;
                  this.owner.posX = this.posX;
                  this.owner.posY = this.posY;
               }

            } else {
               if(!actorsMissing(1)) {
                  this.owner.hiding = false;
               }

               this.resolveHits();
            }
         }

         private void updateDoubleSpin() {
            if(this.tick < this.duration && !actorsMissing(3)) {
               if(this.tick % 10 <= 9 && this.tick % 10 > 1 || this.tick <= 5 || this.tick >= 25) {
                  this.owner.hiding = false;
               } else {
                  this.owner.hiding = true;
               }

               // The side is toggled at phases 1, 10 and 20, so the strikes alternate sides.
               if(this.tick == 1 || this.tick == 10 || this.tick == 20) {
                  this.toggleFacing();
                  this.dir = -1;
                  if(this.direction == 2) {
                     this.dir = 1;
                  }

                  this.owner.facing = this.direction;
                  this.owner.posX = this.target.posX - this.dir * 30;
                  this.owner.posY = this.target.posY;
               }

               // Strikes land on phases ending 2 and 7 below 24; the extra burst comes only on the
               // 2 phases, or on every strike for kind 187.
               if(this.tick < 24 && (this.tick % 10 == 2 || this.tick % 10 == 7)) {
                  if(this.tick % 10 == 2 || this.skillId == 187) {
                     GameScreen.addSkillEffect((short)108, 7, this.target.posX - this.dir * 5, this.target.posY - this.target.bodyHeight / 2 + Rand.spread(10), this.direction, this.owner);
                  }

                  this.applyAimOffset(5, 5, 10, true);
                  GameScreen.addSkillEffect((short)36, 0, this.owner.posX + this.dir * 25, this.owner.posY - this.owner.jumpHeight - (this.owner.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
                  int variant = 0;
                  if(this.skillId == 187) {
                     variant = 4;
                  }

                  GameScreen.addSkillEffect((short)25, variant, this.target.posX - this.dir * 5, this.target.posY - this.target.bodyHeight / 2 + Rand.spread(10), this.direction, this.owner);
                  if(this.skillId == 187) {
                     GameScreen.addSkillEffect((short)119, 2, this.owner.posX + this.dir * 25, this.owner.posY - this.owner.bodyHeight / 2 + 2, (byte)this.owner.facing, this.owner);
                  }

                  applyAlignment(0, this.target);
               }

               if(this.tick == 22) {
                  this.owner.hiding = true;
                  this.toggleFacing();
                  this.dir = -1;
                  if(this.direction == 2) {
                     this.dir = 1;
                  }

                  this.owner.facing = this.direction;
                  this.owner.posX = this.posX;
                  this.owner.posY = this.posY;
               }

            } else {
               if(!actorsMissing(1)) {
                  this.owner.hiding = false;
               }

               this.resolveHits();
            }
         }










    /**
     * Per-tick script for the attacker side. It runs until tick reaches duration or actorsMissing(3)
     * reports true. Phases overlap on purpose, so several blocks can run on the same tick.
     */
    private void tickAttacker() {
        // target.pullSpeed and owner.locked are reset only while the target is still present.
        // resolveHits runs in either case.
        if (this.tick >= this.duration || actorsMissing(3)) {
            if (!actorsMissing(3)) {
                owner.locked = false;
                this.target.pullSpeed = 0;
            }
            this.resolveHits();
        } else {
            // At phase 10 the actor is placed 30 units behind the target, on the side opposite
            // dir, at the same depth.
            if (this.tick == 10) {
                owner.posX = this.target.posX - this.dir * 30;
                owner.posY = this.target.posY;
            }
            if (this.tick == 12 || this.tick == 17) {
                if (this.variant == 177) {
                    // height / 3 << 1 is two thirds of the height. For example, height 60 puts the
                    // effect 40 up, plus 10 back down, measured above the current elevation.
                    GameScreen.addSkillEffect((short) 19, 0, owner.posX + this.dir * 25, owner.posY - owner.jumpHeight - (owner.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
                    GameScreen.addSkillEffect((short) 108, 1, owner.posX + this.dir * 25, owner.posY - owner.jumpHeight - (owner.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
                }
                else {
                    GameScreen.addSkillEffect((short) 36, 0, owner.posX + this.dir * 25, owner.posY - owner.jumpHeight - (owner.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
                }
                GameScreen.addSkillEffect((short) 25, 0, this.target.posX - this.dir * 5, this.target.posY - this.target.bodyHeight / 2 + Rand.spread(10), this.direction, this.owner);
            }
            // From phase 20 the target is lifted with a decaying speed. The steps are 35, 30, 25,
            // 20, 15, 10, 5 and 0, adding 140 to posBase over phases 20 to 27.
            if (this.tick == 20) {
                this.speed = 35;
                owner.locked = true;
            }
            if (this.tick >= 20 && this.tick <= 27) {
                // Elevation is set before posBase advances, so the target shows the previous
                // tick's height.
                this.target.jumpHeight = this.posBase;
                this.posBase += this.speed;
                if (this.speed > 0) {
                    this.speed -= 5;
                }
                applyAlignment(-1, this.target);
            }
            if (this.tick == 25) {
                owner.locked = false;
            }
            // Phase 23 lifts the actor to 105 and turns it around. dir becomes -1, or 1 for side
            // 2, and the actor is moved 30 units back from the target along the new dir.
            if (this.tick == 23) {
                owner.jumpHeight = 105;
                this.toggleFacing();
                this.dir = -1;
                if (this.direction == 2) {
                    this.dir = 1;
                }
                owner.facing = this.direction;
                owner.posX = this.target.posX - this.dir * 30;
                GameScreen.addSkillEffect((short) 30, 0, owner.posX - this.dir * 5, owner.posY - owner.bodyHeight / 2 - owner.jumpHeight, 400, this.direction, this.owner);
            }
            // From phase 23 to 40 the actor is held at 105. From phase 27 the target is held there
            // too, overriding the rising code on that tick.
            if (this.tick >= 23 && this.tick <= 40) {
                owner.jumpHeight = 105;
                if (this.tick >= 27) {
                    this.target.jumpHeight = 105;
                }
                applyAlignment(-1, this.target);
            }
            if (this.tick == 40) {
                this.applyAimOffset(5, 5, 10, true);
                if (this.variant == 177) {
                    GameScreen.addSkillEffect((short) 19, 0, owner.posX + this.dir * 25, owner.posY - owner.jumpHeight - (owner.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
                    GameScreen.addSkillEffect((short) 108, 1, owner.posX + this.dir * 25, owner.posY - owner.jumpHeight - (owner.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
                }
                else {
                    GameScreen.addSkillEffect((short) 36, 0, owner.posX + this.dir * 25, owner.posY - owner.jumpHeight - (owner.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
                    GameScreen.addSkillEffect((short) 35, 0, this.target.posX - this.dir * 5, this.target.posY - this.target.jumpHeight - this.target.bodyHeight / 2, this.direction, this.owner);
                }
                // The fall restarts from 120 with speed 10 growing by 5 each tick. The heights are
                // 110, 95, 75, 50 and 20, then -15 clamped to 0 at phase 46.
                this.speed = 10;
                this.posBase = 120;
            }
            if (this.tick >= 41 && this.tick <= 46) {
                this.posBase -= this.speed;
                this.target.jumpHeight = this.posBase;
                this.speed += 5;
                if (this.target.jumpHeight < 0) {
                    this.target.jumpHeight = 0;
                }
                // Knockback is pushed along dir for every falling tick. It is cleared only after
                // phase 47, so phase 47 itself keeps the last value.
                this.target.pullSpeed = this.dir * 15;
                owner.updateAnimation();
            }
            if (this.tick > 47) {
                this.target.pullSpeed = 0;
            }
        }
    }

    /**
     * Per-tick script for the defender side, with the same end condition as the attacker.
     */
    private void tickDefender() {
        if (this.tick >= this.duration || actorsMissing(3)) {
            if (!actorsMissing(3)) {
                owner.locked = false;
                this.target.pullSpeed = 0;
            }
            this.resolveHits();
        } else {
            if (this.tick == 1) {
                owner.posX = this.target.posX - this.dir * 30;
                owner.posY = this.target.posY;
            }
            // Three strikes land at phases 7, 10 and 13.
            if (this.tick == 7 || this.tick == 10 || this.tick == 13) {
                applyAlignment(0, this.target);
                int burstVariant = 1;
                // Variant 1 is used only for kind 218 on phases 7 and 13. Phase 10 always uses
                // variant 0.
                if (this.skillId != 218 || this.tick == 10) {
                    burstVariant = 0;
                }
                GameScreen.addSkillEffect((short) 36, burstVariant, owner.posX + this.dir * 25, owner.posY - owner.jumpHeight - (owner.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
                int sparkVariant = 0;
                if (this.skillId == 186) {
                    sparkVariant = 4;
                }
                GameScreen.addSkillEffect((short) 25, sparkVariant, this.target.posX - this.dir * 5, this.target.posY - this.target.bodyHeight / 2 + Rand.spread(10), this.direction, this.owner);
                // Phase 10 is the heavy strike and adds extra effects for kinds 186 and 218.
                if (this.tick == 10) {
                    GameScreen.addSkillEffect((short) 108, 7, owner.posX + this.dir * 25, owner.posY - owner.jumpHeight - (owner.bodyHeight / 3 << 1) + 10, this.direction, this.owner);
                    if (this.skillId == 186) {
                        GameScreen.addSkillEffect((short) 119, 1, owner.posX + this.dir * 25, owner.posY - owner.bodyHeight / 2 + 2, this.direction, this.owner);
                    }
                    if (this.skillId == 218) {
                        GameScreen.addSkillEffect((short) 119, 4, owner.posX + this.dir * 20, owner.posY - owner.bodyHeight / 2 + 2, this.direction, this.owner);
                    }
                }
            }
        }
    }

    /**
     * Both windows use three ticks per frame. Phases 15 to 20 give frames 1,1,1,2,2,2, and phases
     * 25 to 30 give frames 0,0,0,1,1,1.
     */
    private void paintSparks(final Graphics g) {
        if (this.tick >= 15 && this.tick <= 20) {
            this.primaryPart.drawFrame((this.tick - 11) / 3, owner.posX + this.savedX2, owner.posY + this.savedY2, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
        }
        else if (this.tick >= 25 && this.tick <= 30) {
            this.primaryPart.drawFrame((this.tick - 25) / 3, owner.posX + this.savedX2, owner.posY + this.savedY2 + 10, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
        }
    }

    private void paintBurst(final Graphics g) {
        // Frame 0 at offsets[0] for phases 11 and 12, then frame 1 at offsets[1] up to phase 17.
        // offsets needs at least two rows of two values.
        if (this.tick > 10 && this.tick < 18) {
            int drawX = this.posX + this.offsets[1][0];
            int drawY = this.posY + this.offsets[1][1];
            int frame = 1;
            if (this.tick < 13) {
                drawX = this.posX + this.offsets[0][0];
                drawY = this.posY + this.offsets[0][1];
                frame = 0;
            }
            this.primaryPart.drawFrame(frame, drawX, drawY, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
        }
    }

    /**
     * Frame schedule: tick / 2 up to tick 3, frame 3 from 4 to 16, then counting down as 22 -
     * tick. For example, tick 17 gives 5 and tick 21 gives 1. A frame of 2 is always replaced
     * by 3, so tick 20 also draws 3.
     */
    private void paintProjectiles(final Graphics g) {
        if (this.tick < this.duration) {
            int posX = this.savedX;
            int frame = this.tick / 2;
            // After phase 18 the sprite moves one step from savedX, and after 20 it moves two.
            if (this.tick > 16) {
                frame = 22 - this.tick;
                if (this.tick > 20) {
                    posX = this.savedX + (this.tick << 1);
                }
                else if (this.tick > 18) {
                    posX = this.savedX + this.tick;
                }
            }
            else if (this.tick >= 4) {
                frame = 2;
            }
            if (frame == 2) {
                frame = 3;
            }
            // Phases 10 to 12 are pushed one step forward inside the otherwise still window.
            if (this.tick >= 10 && this.tick <= 12) {
                posX = this.savedX + this.tick;
            }
            this.primaryPart.drawFrame(frame, posX, this.posY, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            final Shot shot = (Shot)this.effects.get(i);
            this.secondaryPart.drawFrame(0, shot.x, shot.y, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
        }
        for (int i = 0; i < this.particles.size(); ++i) {
            final Shot shot = (Shot)this.particles.get(i);
            this.tertiaryPart.drawFrame(shot.age % this.tertiaryPart.frameCount, shot.x, shot.y,
                    this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
        }
    }

    /**
     * Same schedule as paintProjectiles but anchored at posX, and frame 2 is kept rather than
     * remapped.
     */
    private void paintTrail(final Graphics g) {
        if (this.tick < this.duration) {
            int posX = this.posX;
            int frame = this.tick / 2;
            if (this.tick > 16) {
                frame = 22 - this.tick;
                if (this.tick > 20) {
                    posX = this.posX + (this.tick << 1);
                }
                else if (this.tick > 18) {
                    posX = this.posX + this.tick;
                }
            }
            else if (this.tick >= 4) {
                frame = 2;
            }
            if (this.tick >= 10 && this.tick <= 12) {
                posX = this.posX + this.tick;
            }
            this.primaryPart.drawFrame(frame, posX, this.posY, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            final Shot shot = (Shot)this.effects.get(i);
            drawPart(
                    g,
                    this.secondaryPart,
                    shot.frame,
                    shot.x, shot.y);
        }
    }

    /**
     * reach is 0 before phase 28, 5 at phase 28 with the nozzle raised 6, and 10 after that.
     */
    private void paintBlast(final Graphics g) {
        int yShift = 0;
        int reach = 5;
        if (this.tick == 28) {
            yShift = -6;
        }
        else if (this.tick > 28) {
            yShift = 0;
            reach = 10;
        }
        else {
            yShift = 0;
            reach = 0;
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            final Shot shot = (Shot)this.effects.get(i);
            // three-layer beam from the origin point to the shot
            if (this.direction == 2) {
                g.setColor(-820712);
                g.fillRect(this.savedX2 - reach, this.savedY2 - 7, Rand.abs(shot.x - this.savedX2) + reach, 14);
                g.setColor(-791797);
                g.fillRect(this.savedX2 - reach, this.savedY2 - 6, Rand.abs(shot.x - this.savedX2) + reach, 12);
                g.setColor(-131587);
                g.fillRect(this.savedX2 - reach, this.savedY2 - 4, Rand.abs(shot.x - this.savedX2) + reach, 8);
            }
            else {
                g.setColor(-820712);
                g.fillRect(this.savedX2 - Rand.abs(shot.x - this.savedX2), this.savedY2 - 7, Rand.abs(shot.x - this.savedX2) + reach, 14);
                g.setColor(-791797);
                g.fillRect(this.savedX2 - Rand.abs(shot.x - this.savedX2), this.savedY2 - 6, Rand.abs(shot.x - this.savedX2) + reach, 12);
                g.setColor(-131587);
                g.fillRect(this.savedX2 - Rand.abs(shot.x - this.savedX2), this.savedY2 - 4, Rand.abs(shot.x - this.savedX2) + reach, 8);
            }
            this.quaternaryPart.drawFrame(0, shot.x, shot.y, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
        }
        if (this.tick > 8 && this.tick < 42) {
            if (this.direction == 2) {
                // reach is mirrored for side 2 so the nozzle sits on the facing side.
                reach = -reach;
            }
            int frame = 0;
            if (this.tick < 16) {
                frame = 2;
            }
            else if (this.tick == 16 || this.tick == 17) {
                frame = 1;
            }
            this.secondaryPart.drawFrame(
                    frame,
                    this.posX + reach, this.posY + 38 + yShift,
                    this.direction, Graphics.HCENTER | Graphics.BOTTOM, g);
        }
        if (this.tick >= 18 && this.tick <= 20) {
            this.tertiaryPart.drawFrame(this.tick % this.tertiaryPart.frameCount, this.savedX2, this.savedY2, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
        }
        if (this.tick < 12) {
            // Between phases 2 and 9 this alternates frames 1 and 2 every two ticks. Otherwise
            // frame 0 is drawn.
            int frame = 1 + this.tick / 2 % 2;
            if (this.tick < 2 || this.tick > 9) {
                frame = 0;
            }
            this.primaryPart.drawFrame(frame, this.posX, this.posY,
                    this.direction, Graphics.TOP | Graphics.HCENTER, g);
        }
        if (this.tick > 40) {
            int frame = 1 + this.tick / 2 % 2;
            if (this.tick > 46) {
                frame = 0;
            }
            this.primaryPart.drawFrame(frame, this.posX, this.posY,
                    this.direction, Graphics.TOP | Graphics.HCENTER, g);
        }
    }

    private void paintEffects(final Graphics g) {
        for (int i = 0; i < this.particles.size(); ++i) {
            final Particle particle = (Particle)this.particles.get(i);
            // New particles count the burst down through frames 2, 1 and 0 over their first three
            // ages. After that the fighter's own pose is drawn at the particle.
            if (particle.age < 3) {
                this.tertiaryPart.drawFrame(
                        2 - particle.age,
                        particle.x, particle.y,
                        this.direction, Graphics.HCENTER | Graphics.BOTTOM, g);
            }
            else {
                owner.drawParts(
                        g,
                        particle.x, particle.y,
                        owner.frameIndex,
                        owner.facing, true);
            }
            // The side 2 mirror puts the aura 20 units on the other side of the particle.
            int offsetX = -20;
            if (this.direction == 2) {
                offsetX = 20;
            }
            if (this.tick > 20) {
                this.primaryPart.drawFrame(
                        this.tick / this.frameDivisor % this.primaryPart.frameCount,
                        particle.x + offsetX, particle.y - owner.bodyHeight / 2, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
            }
        }
        // Depends on frameDivisor being non-zero; paintCenter is one place that sets it.
        if (this.tick > 20) {
            this.primaryPart.drawFrame(
                    this.tick / this.frameDivisor % this.primaryPart.frameCount,
                    this.posX, this.posY, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
        }
    }

    /**
     * The owner-relative flash is skipped when owner is null. Sprites anchored at posX and
     * posY still draw.
     */
    private void paintHitFlash(final Graphics g) {
        if (owner != null) {
            if (this.tick == 1) {
                this.secondaryPart.drawFrame(
                        0,
                        this.posX,
                        this.posY + owner.bodyHeight / 2, this.direction, Graphics.HCENTER | Graphics.BOTTOM, g);
            }
            if ((this.tick >= 9 && this.tick <= 11) || (this.tick > 25 && this.tick < 33)) {
                int offsetX = 16;
                // The offset mirrors for side 0 so the flash stays in front of the fighter.
                if (this.direction == 0) {
                    offsetX = -16;
                }
                this.primaryPart.drawFrame(2, owner.posX + offsetX, owner.posY - owner.bodyHeight / 2 + 2, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
            }
        }
        if (this.tick >= 12 && this.tick <= 15) {
            this.secondaryPart.drawFrame((this.tick - 12) / 2, this.posX, this.posY, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
        }
        if (this.tick >= 17 && this.tick <= 20) {
            this.tertiaryPart.drawFrame((this.tick - 17) / 2, this.posX, this.posY, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            final Particle particle = (Particle)this.effects.get(i);
            this.secondaryPart
                    .drawFrame(
                            particle.age / 2,
                            particle.x, particle.y,
                            this.direction, Graphics.HCENTER | Graphics.BOTTOM, g);
        }
    }

    private void paintIntro(final Graphics g) {
        if(owner!=null){
            if (this.tick >= 2 && this.tick <= 3 || (this.tick > 16 && this.tick < 22)) {
                int offsetX = 16;
                if (direction == 0) {
                    offsetX = -16;
                }
                primaryPart.drawFrame(2,  owner.posX+offsetX, owner.posY-owner.bodyHeight/2+2-owner.jumpHeight, direction, Graphics.HCENTER | Graphics.VCENTER, g);
            }
        }
        if (this.tick >= 3 && this.tick <= 6) {
            secondaryPart.drawFrame((this.tick - 3) / 2, this.posX,
                    this.posY,this.direction, Graphics.HCENTER | Graphics.VCENTER,g);
        }
        if (this.tick >= 8 && this.tick <= 11) {
            tertiaryPart.drawFrame((this.tick - 8) / 2, this.posX, this.posY,this.direction, Graphics.HCENTER | Graphics.VCENTER,g);
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            final Particle particle = (Particle)this.effects.get(i);
            secondaryPart
                    .drawFrame(
                            particle.age / 2,
                            particle.x, particle.y,
                      direction, Graphics.HCENTER | Graphics.BOTTOM,g);
        }
        // Kind 213 also draws debris with quaternaryPart, using each particle's variant as the
        // frame.
        if (this.variant == 213) {
            for (int i = 0; i < this.particles.size(); ++i) {
                final Particle particle = (Particle)this.particles.get(i);
                this.quaternaryPart.drawFrame(particle.variant,particle.x, particle.y,
                        this.direction,Graphics.HCENTER | Graphics.BOTTOM, g);
            }
            return;
        }
    }

    private void paintAttackSprites(final Graphics g) {
        // From tick 4 the frame advances every frameDivisor ticks and loops over primaryPart's frames,
        // drawn one step back from posX.
        if (this.tick >= 4 && this.tick < this.duration) {
            this.primaryPart.drawFrame(((this.tick - 4) / this.frameDivisor)
                    % this.primaryPart.frameCount, this.posX
                    - this.tick, this.posY, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
        }
        // Kinds 49 and 50 draw only the shot trail and skip debris. secondaryPart may be null here,
        // and in that case only the burst is drawn.
        if (this.variant == 49 || this.variant == 50) {
            for (int i = 0; i < this.effects.size(); ++i) {
                final Shot shot = (Shot)this.effects.get(i);
                if (this.secondaryPart != null) {
                    secondaryPart.drawFrame(shot.age % secondaryPart.frameCount, shot.x, shot.y, this.direction,Graphics.HCENTER | Graphics.VCENTER, g);
                }
                // frame offsets the burst animation per shot, so shots spawned together do not
                // pulse in step.
                tertiaryPart.drawFrame((shot.age + shot.frame) % tertiaryPart.frameCount,
                        shot.x, shot.y,this.direction,Graphics.HCENTER | Graphics.VCENTER, g);
            }
            return;
        }
        if (this.variant == 220) {
            // The carrier shot is hidden on the first two ticks and on the last tick before
            // duration.
            if (this.tick > 1 && this.tick < this.duration - 1 && this.secondaryPart != null) {
                secondaryPart
                        .drawFrame(
                                this.tick / 2 % this.secondaryPart.frameCount,
                                this.savedX2, this.savedY2 + 5, this.direction, Graphics.HCENTER | Graphics.BOTTOM, g);
            }
            for (int i = 0; i < this.particles.size(); ++i) {
                final Particle particle = (Particle)this.particles.get(i);
                // Age 0 draws the launch burst. Older particles pick quaternaryPart for variant 0
                // and quinaryPart for any other variant.
                if (particle.age == 0) {
                    tertiaryPart.drawFrame(particle.variant, particle.x + this.dir * 5, particle.y + 4, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
                }
                else if (particle.variant == 0) {
                    this.quaternaryPart.drawFrame(particle.age, particle.x, particle.y, this.direction,Graphics.HCENTER | Graphics.VCENTER, g);
                }
                else {
                    this.quinaryPart.drawFrame(particle.age,
                            particle.x, particle.y, this.direction,Graphics.HCENTER | Graphics.VCENTER, g);
                }
            }
            return;
        }

        if (this.tick > 1 && this.tick < this.duration - 1 && this.secondaryPart != null) {
            secondaryPart
                    .drawFrame(this.tick / 2 % this.secondaryPart.frameCount,
                            this.savedX2, this.savedY2 + 5, this.direction,Graphics.HCENTER | Graphics.BOTTOM, g);
        }
        for (int i = 0; i < this.particles.size(); ++i) {
            final Particle particle = (Particle)this.particles.get(i);
            if (particle.age == 0) {
                tertiaryPart.drawFrame(particle.age, particle.x, particle.y, this.direction,Graphics.HCENTER | Graphics.VCENTER, g);
            }
            else {
                this.quaternaryPart.drawFrame(particle.age, particle.x,
                        particle.y, this.direction,Graphics.HCENTER | Graphics.VCENTER, g);
            }
        }
    }

    /**
     * This writes frameDivisor on every call: 4 normally and 2 after tick 40. paintEffects and
     * paintAttackSprites later read the same field.
     */
    private void paintCenter(final Graphics g) {
        int frames = 2;
        this.frameDivisor = 4;
        // After phase 40 the full strip plays at double speed. Before that only frames 0 and 1
        // loop.
        if (this.tick > 40) {
            frames = this.primaryPart.frameCount;
            this.frameDivisor = 2;
        }
        this.primaryPart.drawFrame((this.tick / this.frameDivisor) % frames,
                owner.posX, owner.posY - owner.bodyHeight / 2, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
    }

    /**
     * Frames 0 to 2 loop until phase 20, then the full strip plays.
     */
    private void paintOrbs(final Graphics g) {
        int frames = 3;
        if (this.tick > 20) {
            frames = this.primaryPart.frameCount;
        }
        this.primaryPart.drawFrame((this.tick / 2) % frames,
                owner.posX, owner.posY, this.direction, Graphics.HCENTER | Graphics.VCENTER, g);
        for (int i = 0; i < this.effects.size(); ++i) {
            final Particle particle = (Particle)this.effects.get(i);
            // Each orb is drawn four times with the fixed side and mode pairs 0/40, 2/36, 1/24 and
            // 3/0. The frame alternates between variant and variant + 1 every three ages.
            secondaryPart.drawFrame(
                    particle.variant + particle.age / 3 % 2, particle.x,
                    particle.y, 0, Graphics.BOTTOM | Graphics.RIGHT, g);
            secondaryPart.drawFrame(
                    particle.variant + particle.age / 3 % 2, particle.x,
                    particle.y, 2, Graphics.BOTTOM | Graphics.LEFT, g);
            secondaryPart.drawFrame(
                    particle.variant + particle.age / 3 % 2, particle.x,
                    particle.y, 1, Graphics.TOP | Graphics.RIGHT, g);
            secondaryPart
                    .drawFrame(
                            particle.variant + particle.age / 3 % 2,
                            particle.x, particle.y, 3, 0,g);
        }
    }

    /**
     * Overwrites damage, hit type and effect arrays of each current entry with those of the first
     * entry in newList that has the same targetId. Entries with no match keep their old data.
     */
    public final void refreshEffects(final ObjectList newList) {
        for (int i = 0; i < this.targets.size(); ++i) {
            final SpawnEntry entry = (SpawnEntry)this.targets.get(i);
            if (entry != null) {
                for (int j = 0; j < newList.size(); ++j) {
                    final SpawnEntry newEntry = (SpawnEntry)newList.get(j);
                    if (newEntry != null && entry.targetId == newEntry.targetId) {
                        // The debug line prints the old damage, because it runs before the
                        // overwrite.
                        if (GameScreen.debugDamage) {
                            Game.chatPanel.addMessage(Strings.systemName,
                                    "+DAM: ",
                                    new StringBuffer().append(entry.damage).toString(), (byte)1, false);
                        }
                        entry.damage = newEntry.damage;
                        entry.hitType = newEntry.hitType;
                        // All three arrays are sized from newEntry.effectTypes. newEntry.effectParams and
                        // newEntry.effectValues must be at least that long, or the copy throws.
                        entry.effectTypes = new int[newEntry.effectTypes.length];
                        entry.effectParams = new int[newEntry.effectTypes.length];
                        entry.effectValues = new int[newEntry.effectTypes.length];
                        for (int k = 0; k < entry.effectTypes.length; ++k) {
                            entry.effectTypes[k] = newEntry.effectTypes[k];
                            entry.effectParams[k] = newEntry.effectParams[k];
                            entry.effectValues[k] = newEntry.effectValues[k];
                        }
                        // Only the first matching entry in newList is used; later duplicates for
                        // the same target are ignored.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies each server damage entry to its live target. Entries whose target cannot be found
     * are removed from the list. With mode false only hit points are synced; effects, damage
     * numbers and kills are skipped.
     */
    public static void applyEffects(final ObjectList entryList, final Fighter self,
                                    final boolean mode) {
        for (int i = 0; i < entryList.size(); ++i) {
            final SpawnEntry entry = (SpawnEntry) entryList.get(i);
            final Fighter target = Fighter.findChar(entry.targetId, (byte) entry.targetKind);
            if (target == null) {
                // target no longer exists: drop the entry
                entryList.remove(entry);
                // Step back so the element that shifted into slot i after the removal is not
                // skipped.
                --i;
            }
            else {
                // Targets in state 4 are passed over; their entry stays in the list.
                if (target.mode == 4) {
                    continue;
                }
                // Hit points are only ever lowered here. A server value above the current hp is
                // ignored.
                if (entry.remainingHp < target.hp) {
                    target.hp = entry.remainingHp;
                }
                if (!mode) {
                    continue;
                }
                // self is passed as both source and owner. The returned flag decides whether a
                // non-zero hit uses the cure style 16.
                final boolean cure = applyEffect(entry, target, self, self);
                int numberKind = 15;
                int amount = entry.damage;
                if (self == GameScreen.player) {
                    numberKind = 13;
                }
                // Team 1 overrides the local-player style and shows the amount negated. For
                // example, damage 30 is displayed as -30 in style 14.
                if (self.team == 1) {
                    numberKind = 14;
                    amount = -amount;
                }
                if (self == GameScreen.player && GameScreen.debugDamage) {
                    Game.chatPanel.addMessage(Strings.systemName,
                            "+DAM: ",
                            new StringBuffer().append(entry.damage)
                                    .toString(),(byte) 1, false);
                }
                // Numbers are shown whenever the local player deals or takes the hit. Hits between
                // other fighters are shown only while Game.frozen is false.
                if (self == GameScreen.player || target == GameScreen.player
                        || !Game.frozen) {
                    // Zero damage always uses style 17, even when a cure effect was applied.
                    if (entry.damage == 0) {
                        GameScreen.addNumber(
                                amount,
                                target.posX,
                                target.posY - target.bodyHeight, entry.hitType,
                                (byte) 17);
                    }
                    else {
                        if (cure) {
                            numberKind = 16;
                        }
                        GameScreen.addNumber(
                                amount,
                                target.posX,
                                target.posY - target.bodyHeight, entry.hitType,
                                (byte) numberKind);
                    }
                }
                // The kill check runs after the number is shown, so the final hit is still
                // displayed before target.die.
                if (target.hp <= 0) {
                    target.die(self);
                }
            }
        }
    }

    /**
     * Returns false when any argument is null. Otherwise it returns true only if a 1010 effect
     * ran.
     */
    private static boolean applyEffect(final SpawnEntry entry,
                                       final Fighter target, final Fighter source, final Fighter owner) {
        if (entry != null && target != null && source != null) {
            boolean cure = false;
            for (int i = 0; i < entry.effectTypes.length; ++i) {
                switch (entry.effectTypes[i]) {
                    case 1010: {
                        // This returns from the whole method, not just the switch. Effects later
                        // in the array are not applied, and any cure already flagged is discarded.
                        if (entry.damage <= 1) {
                            return false;
                        }
                        GameScreen.addSkillEffect(
                                (short) 20,
                                0, target.posX, target.posY - target.bodyHeight / 2, (byte)target.facing, owner);
                        cure = true;
                        break;
                    }
                    // 1021 and 1022 share effect 22 and differ only by variant: 1021 gives 1, 1022
                    // gives 0.
                    case 1021:
                    case 1022: {
                        GameScreen.addSkillEffect(
                                (short) 22,
                                (byte) (entry.effectTypes[i] == 1021 ? 1 : 0), target.posX, target.posY - target.bodyHeight / 2,
                                source.objectId,
                                source.team, (byte)source.facing, owner);
                        break;
                    }
                    // Draws a link from the target's mid-height to the source's mid-height.
                    case 1014: {
                        GameScreen.addSkillEffect(
                                (short) 23,
                                0, target.posX, target.posY - target.bodyHeight / 2, source.posX, source.posY - source.bodyHeight / 2, (byte)target.facing, owner);
                        break;
                    }
                    // Shows the damage value followed by Strings.valueSuffix just above the
                    // target.
                    case 12: {
                        GameScreen.addNumber(
                                new StringBuffer()
                                        .append(entry.damage)
                                        .append(Strings.valueSuffix)
                                        .toString(),
                                target.posX, target.posY - target.bodyHeight,(byte) 11);
                        break;
                    }
                    case 1013: {
                        GameScreen.addSkillEffect(
                                (short) 21,
                                0, target.posX, target.posY - target.bodyHeight / 2, (byte)target.facing, owner);
                        break;
                    }
                    // Types 1 to 10 and 15 to 17 all forward type and value to the target,
                    // narrowed to short. Values outside the short range wrap around. Unlisted
                    // types are ignored.
                    case 1: {
                        target.addEffect((short) entry.effectTypes[i], (short) entry.effectValues[i]);
                        break;
                    }
                    case 2: {
                        target.addEffect((short) entry.effectTypes[i], (short) entry.effectValues[i]);
                        break;
                    }
                    case 3: {
                        target.addEffect((short) entry.effectTypes[i], (short) entry.effectValues[i]);
                        break;
                    }
                    case 4: {
                        target.addEffect((short) entry.effectTypes[i], (short) entry.effectValues[i]);
                        break;
                    }
                    case 5: {
                        target.addEffect((short) entry.effectTypes[i], (short) entry.effectValues[i]);
                        break;
                    }
                    case 6: {
                        target.addEffect((short) entry.effectTypes[i], (short) entry.effectValues[i]);
                        break;
                    }
                    case 7: {
                        target.addEffect((short) entry.effectTypes[i], (short) entry.effectValues[i]);
                        break;
                    }
                    case 8: {
                        target.addEffect((short) entry.effectTypes[i], (short) entry.effectValues[i]);
                        break;
                    }
                    case 9: {
                        target.addEffect((short) entry.effectTypes[i], (short) entry.effectValues[i]);
                        break;
                    }
                    case 10: {
                        target.addEffect((short) entry.effectTypes[i], (short) entry.effectValues[i]);
                        break;
                    }
                    case 15: {
                        target.addEffect((short) entry.effectTypes[i], (short) entry.effectValues[i]);
                        break;
                    }
                    case 16: {
                        target.addEffect((short) entry.effectTypes[i], (short) entry.effectValues[i]);
                        break;
                    }
                    case 17: {
                        target.addEffect((short) entry.effectTypes[i], (short) entry.effectValues[i]);
                        break;
                    }
                }
            }
            return cure;
        }
        return false;
    }
}
