package game11;

public final class BattleAnimation extends Actor2 {

    private int[][] burstOffsets;
    private int subType;
    private boolean paused;
    private Fighter target;
    private ObjectList spots;
    private short[] xOffsets;
    private int savedX2;
    private int savedY2;
    private int angle;
    private int tickCount;
    private int frameIndex;
    private int offsetX;
    private int offsetY;
    private int speedX;
    private int speedY;
    private int hitCount;
    private int delay;
    private MapPoint startPoint;
    private MapPoint endPoint;
    private int frameCount;
    private int holdTime;
    private int stepIndex;

    /** Sets the animation up for its type; returns false when it cannot start or has nothing left to hit. */
    public final boolean start() {
        // Both fighters must exist and be alive. Otherwise nothing is set up and the caller is
        // told the animation did not start.
        if (player2 == null || target == null || player2.isDead() || target.isDead()) {
            return false;
        }

        // Effects from the local player are always paused, and other players' effects are paused
        // one time in three. Several cases below check this flag.
        if (player2 == GameScreen.localPlayer || Rand.nextInt(3) == 0) {
            paused = true;
        }
        player = player2;
        // dir starts at -1 and becomes 1 only when facing is 2. Every "dir *" offset below flips
        // sign with the facing.
        dir = -1;

        // Skip the effect when it is far from the local player or too many are active
        if (Game.frozen && player2 != GameScreen.localPlayer) {
            if (Fighter.distance(GameScreen.localPlayer.posX, GameScreen.localPlayer.posY, player2.posX, player2.posY) > 120) {
                skipToEnd();
                return true;
            }
            if (GameScreen.objFires.size() > 30) {
                skipToEnd();
                return true;
            }
        }

        if (facing == 2) {
            dir = 1;
        }

        // Several ids share one setup method. Most cases only pick a stage, sprites and a start
        // offset, and the shared knockback and hit handling after the switch runs for them.
        switch (typeId) {
            case -1:
                stage = 60;
                sprite = new Sprite(ResourceLoader.loadImage("/eff/n1.png"), 14, 15);
                sprite2 = new Sprite(ResourceLoader.loadImage("/eff/n1.png"), 14, 15);
                timer = 16000;
                initAngle();
                mode = modeForAngle(angle);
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
                configureSplit();
                break;
            case 3:
            case 229:
            case 262:
            case 263:
            case 264:
                configureBurst();
                break;
            case 4:
            case 230:
                enterArc();
                break;
            case 5:
            case 231:
                enterTriple();
                break;
            case 6:
            case 232:
                enterSpin();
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
                enterSpinAlt();
                break;
            case 11:
                stage = 15;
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
                enterVolley();
                break;
            case 14:
            case 44:
                stage = 9;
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
                facing = (byte) player2.facing;
                posY = player2.posY;
                // The player's move target is pinned to the current position, so the player stands
                // still during this animation.
                player2.targetX = player2.posX;
                player2.targetY = player2.posY;
                sprite = new Sprite(101, 40, 47);
                stage = 20;
                return true;
            case 18:
                enterCharge();
                break;
            case 19:
                initPounce();
                break;
            case 20:
                stage = 24;
                flag = -1;
                sprite = new Sprite(171, 153, 84, 100, 54);
                GameScreen.spawnEffectA((short) 30, 0, posX, player2.posY - player2.height / 2, 600, facing, player);
                posY = player2.posY + 20;
                break;
            case 21:
            case 33:
            case 176:
                stage = 8;
                break;
            case 22:
            case 98:
                enterWait();
                break;
            case 23:
                stage = 3;
                sprite = new Sprite(20, 10, 10);
                timer = 18;
                posY -= 5;
                // The start point is nudged 10 to the side the sprite faces, leftward for facing 0
                // and rightward otherwise.
                if (facing == 0) {
                    posX -= 10;
                } else {
                    posX += 10;
                }

                // The aim uses the vector from the current position back to the origin, so it must
                // come after the position nudge above.
                aimAt(originX - posX, originY - posY, null);
                GameScreen.spawnEffectB((short) 3, 0, posX, posY, facing, player);
                // subType keeps the stage as aimAt left it. After that, stage is raised to at
                // least 5.
                subType = stage;
                if (stage < 5) {
                    stage = 5;
                }
                break;
            case 24:
            case 80:
                stage = 14;
                break;
            case 25:
            case 235:
                initLargeSprites();
                break;
            case 26:
            case 236:
                applyAimOffset(10, 5, 10, true);
                stage = 20;
                sprite = new Sprite(99, 32, 32);
                posY = player2.posY;
                if (paused) {
                }
                break;
            case 27:
                initSweep();
                break;
            case 28:
                enterDrift();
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
                initStrike();
                break;
            case 32:
                initLunge();
                break;
            case 34:
            case 35:
                initCall();
                break;
            case 36:
                enterRetreat();
                break;
            case 39:
                enterHop();
                break;
            case 40:
                enterSidestep();
                break;
            case 41:
                enterGuard();
                break;
            case 42:
                stage = 15;
                initDrift();
                break;
            case 43:
                stage = 20;
                initDrift();
                break;
            case 45:
                enterPulse();
                break;
            case 46:
                player2.targetX = player2.posX;
                player2.targetY = player2.posY;
                if (player2.pendingEffect != null) {
                    player2.pendingEffect = null;
                }
                GameScreen.spawnEffectA((short) 85, 0, posX, posY, 500, facing, player);
                done = true;
                stage = 1;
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
                enterBarrage();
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
                enterCoil();
                break;
            case 61:
                initReduction();
                break;
            case 62:
                initInvincible();
                break;
            case 63:
            case 190:
            case 222:
                initSlash();
                break;
            case 65:
            case 70:
            case 107:
                enterMove();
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
                stage = 6;
                break;
            case 79:
                stage = 8;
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
                stage = 16;
                // facing is normalised to exactly 0 or 2 from the player's facing, matching the
                // two values the dir logic understands.
                if (player2.facing == 0) {
                    facing = 0;
                    break;
                }
                facing = 2;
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
                GameScreen.spawnEffectA((short) 30, 0, posX, posY - 30, 300, facing, player);
                stage = 8;
                break;
            case 89:
                castWave();
                break;
            case 90:
            case 91:
                stage = 1;
                break;
            case 93:
                originY = target.posY;
                stage = 32;
                sprite = new Sprite(8, 40, 47, 40, 47);
                break;
            case 94:
                advanceStep();
                break;
            case 95:
                retreatStep();
                break;
            case 96:
                setupPhaseTwo();
                break;
            case 97:
                setupPhaseOne();
                break;
            case 99:
                adjustPosition();
                break;
            case 100:
                prepareRush();
                break;
            case 101:
                prepareCharge();
                break;
            case 102:
                enterSwoop();
                break;
            case 103:
                enterChase();
                break;
            case 104:
                enterLockOn();
                break;
            case 105:
                strikeSide();
                break;
            case 106:
                spawnSidePairs();
                break;
            case 108:
                spawnTwinShots();
                break;
            case 109:
                enterHover();
                break;
            case 110:
                enterHoverSaved();
                break;
            case 111:
                castRing();
                break;
            case 112:
                drawMode = 2;
                sprite = new Sprite(140, 70, 70);
                if (facing == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                stage = 15;
                break;
            case 113:
            case 150:
            case 151:
            case 152:
            case 153:
                configureForm();
                break;
            case 114:
                prepareShotC();
                break;
            case 115:
                castShotB();
                break;
            case 116:
                castShotA();
                break;
            case 117:
                enterDash();
                break;
            case 118:
                summonMinions();
                break;
            case 119:
                enterRage();
                break;
            case 120:
                fireSpread();
                break;
            case 121:
                castSpecialB();
                break;
            case 122:
                castSpecialA();
                break;
            case 123:
            case 185:
            case 217:
                initStance();
                break;
            case 124:
            case 186:
            case 218:
                enterStill();
                break;
            case 125:
            case 187:
                enterIdle();
                break;
            case 126:
            case 192:
                enterDiveAlt();
                break;
            case 127:
            case 193:
            case 225:
            case 302:
                enterPounce();
                break;
            case 128:
                stage = 10;
                break;
            case 129:
            case 130:
                stage = 16;
                break;
            case 131:
                stage = 6;
                break;
            case 132:
                stage = 10;
                break;
            case 133:
                sprite = new Sprite(193, 25, 15);
                sprite2 = new Sprite(68, 28, 44);
                stage = 15;
                timer = 18;
                break;
            case 134:
            case 135:
                sprite = new Sprite(193, 25, 15);
                sprite2 = new Sprite(68, 28, 44);
                sprite3 = new Sprite(194, 48, 34, 1);
                // Ids 134 and 135 share the same setup, except that only 135 gets a fourth sprite.
                if (typeId == 135) {
                    sprite4 = new Sprite(30, 38, 38);
                }
                stage = 20;
                timer = 18;
                break;
            case 136:
                sprite = new Sprite(183, 20, 54);
                sprite2 = new Sprite(8, 40, 47, 40, 47);
                stage = 15;
                posY = player2.posY;
                break;
            case 137:
            case 138:
                sprite = new Sprite(183, 20, 54);
                sprite2 = new Sprite(8, 40, 47, 40, 47);
                stage = 20;
                posY = player2.posY;
                break;
            case 139:
                stage = 20;
                initRoar();
                break;
            case 140:
                stage = 40;
                initHowl();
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
                initDescent();
                break;
            case 156:
                stage = 33;
                break;
            case 157:
                initBeam();
                break;
            case 158:
            case 177:
                enterRecoil();
                break;
            case 159:
                enterSurge();
                break;
            case 160:
                initQuake();
                break;
            case 161:
                enterFrenzy();
                break;
            case 162:
                enterFall();
                break;
            case 164:
            case 227:
                spawnDrops();
                break;
            case 165:
                done = true;
                facing = (byte) player2.facing;
                GameScreen.spawnEffectA((short) 85, 0, posX, posY, 900, facing, player);
                GameScreen.spawnEffectA((short) 85, 0, posX, posY, 900, facing, player);
                posY = player2.posY;
                player2.targetX = player2.posX;
                player2.targetY = player2.posY;
                sprite = new Sprite(101, 40, 47);
                stage = 40;
                return true;
            case 166:
                done = true;
                facing = (byte) player2.facing;
                posY = player2.posY;
                player2.targetX = player2.posX;
                player2.targetY = player2.posY;
                sprite = new Sprite(101, 40, 47);
                stage = 20;
                return true;
            case 167:
                sprite = new Sprite(152, 25, 21);
                sprite2 = new Sprite(201, 64, 50, 45, 35);
                sprite3 = new Sprite(217, 39, 18);
                sprite4 = new Sprite(92, 64, 126, 45, 89, 1);
                sprite5 = new Sprite(218, 64, 64);
                posX = player2.posX;
                posY = player2.posY + 10;
                stage = 30;
                savedX2 = posX;
                savedY2 = posY;
                flag = -1;
                break;
            case 168:
                stage = 10;
                sprite = new Sprite(255, 42, 50, 3);
                posY = player2.posY;
                break;
            case 169:
            case 237:
                sprite = new Sprite(240, 30, 73, 1);
                sprite2 = new Sprite(241, 40, 27, 2);
                sprite3 = new Sprite(104, 30, 30);
                sprite4 = new Sprite(242, 49, 28, 2);
                sprite5 = new Sprite(243, 36, 39);
                stage = 33;
                posX = target.posX;
                posY = target.posY;
                savedY2 = 240;
                break;
            case 170:
            case 238:
                sprite = new Sprite(244, 20, 37, 3);
                sprite2 = new Sprite(152, 25, 21);
                sprite5 = new Sprite(243, 36, 39);
                sprite3 = new Sprite(240, 30, 73, 1);
                sprite4 = new Sprite(241, 40, 27, 2);
                stage = 43;
                timer = 30;
                if (paused) {
                }
                break;
            case 171:
            case 239:
                posY = target.posY;
                posX = target.posX;
                sprite = new Sprite(118, 62, 64, 47, 48);
                sprite2 = new Sprite(174, 40, 40);
                sprite3 = new Sprite(247, 49, 28);
                sprite4 = new Sprite(254, 30, 40);
                timer = 16;
                stage = 24;
                break;
            case 172:
            case 240:
                stage = 24;
                sprite = new Sprite(254, 30, 40);
                if (paused) {
                }
                break;
            case 173:
                stage = 8;
                sprite = new Sprite(257, 15, 51);
                sprite2 = new Sprite(3, 30, 50);
                timer = 12;
                posX += dir * 30;
                break;
            case 174:
                stage = 12;
                sprite = new Sprite(219, 47, 7);
                timer = 7;
                break;
            case 175:
                flag = -1;
                stage = 8;
                sprite = new Sprite(258, 35, 28);
                break;
            case 178:
                sprite = new Sprite(266, 80, 100, 64, 80, 2);
                sprite2 = new Sprite(201, 64, 50, 45, 35);
                stage = 35;
                GameScreen.spawnEffectA((short) 30, 0, posX, player2.posY - player2.height, 200, facing, player);
                posX -= dir * 15;
                posY = player2.posY;
                timer = 10;
                mode = -1;
                break;
            case 179:
            case 241:
                stage = 26;
                // If the player carries buff 2037, the alternate sprite set is used and mode
                // becomes 1. The loop stops at the first match.
                if (player2.buffs != null) {
                    for (int i = 0; i < player2.buffs.size(); i++) {
                        Buff buff = (Buff) player2.buffs.elementAt(i);
                        if (buff.id == 2037) {
                            sprite = new Sprite(267, 46, 53);
                            sprite2 = new Sprite(270, 80, 47);
                            sprite3 = new Sprite(271, 130, 80, 3);
                            sprite4 = new Sprite(272, 50, 24);
                            if (typeId == 241) {
                                sprite5 = new Sprite(224, 22, 28);
                            }
                            mode = 1;
                            break;
                        }
                    }
                }
                // If no buff matched, or the player has no buff list, sprite is still null and the
                // default sprites with mode 0 are used.
                if (sprite == null) {
                    sprite = new Sprite(10, 40, 47);
                    sprite2 = new Sprite(260, 54, 54, 1);
                    mode = 0;
                }
                // Id 241 differs from 179 only by the extra fifth sprite and tier 1.
                if (typeId == 241) {
                    tier = 1;
                }
                break;
            case 180:
            case 212:
            case 271:
                stage = 20;
                if (player2.facing == 0) {
                    facing = 0;
                } else {
                    facing = 2;
                }
                if (typeId == 212) {
                    sprite = new Sprite(61, 24, 30);
                }
                break;
            case 195:
                sprite = new Sprite(238, 30, 73);
                sprite2 = new Sprite(195, 40, 27);
                stage = 20;
                GameScreen.spawnEffectA((short) 30, 0, posX - dir * 20, player2.posY - player2.height / 2 - 5, 300, facing, player);
                break;
            case 196:
                sprite = new Sprite(225, 24, 32);
                sprite2 = new Sprite(286, 50, 100);
                sprite3 = new Sprite(98, 78, 70);
                GameScreen.spawnEffectA((short) 30, 0, posX, player2.posY - player2.height / 2, 800, facing, player);
                stage = 25;
                break;
            case 197:
                sprite = new Sprite(287, 76, 27);
                stage = 8;
                posX += dir * 20;
                posY -= 10;
                break;
            case 198:
                sprite = new Sprite(288, 30, 30);
                stage = 20;
                timer = 12;
                posX += dir * 25;
                break;
            case 199:
                sprite = new Sprite(291, 47, 48);
                stage = 16;
                posY = player.posY;
                break;
            case 200:
                // facing is copied from the player here, so dir is recomputed. The value set
                // before the switch may no longer match.
                facing = (byte) player2.facing;
                dir = -1;
                if (facing == 2) {
                    dir = 1;
                }
                sprite = new Sprite(292, 78, 24);
                sprite2 = new Sprite(293, 50, 14);
                stage = 16;
                timer = 10;
                // The player's dash is cancelled when this animation begins.
                player2.dashing = false;
                posX += dir * 30;
                posY -= 5;
                GameScreen.spawnEffectA((short) 30, 0, posX, posY, 800, facing, player);
                break;
            case 201:
                stage = 16;
                timer = 10;
                GameScreen.spawnEffectA((short) 30, 0, posX, posY, 400, facing, player);
                posY = player2.posY;
                break;
            case 202:
                sprite = new Sprite(295, 34, 24);
                timer = 12;
                GameScreen.spawnEffectA((short) 30, 0, posX, player2.posY - player2.height - 10, 400, facing, player);
                stage = 16;
                break;
            case 203:
                sprite = new Sprite(296, 36, 63);
                stage = 16;
                posY = player.posY;
                break;
            case 204:
                stage = 26;
                sprite2 = new Sprite(297, 83, 47);
                sprite3 = new Sprite(272, 50, 24);
                break;
            case 205:
                sprite = new Sprite(224, 22, 28);
                sprite2 = new Sprite(32, 45, 45);
                stage = 60;
                break;
            case 208:
                initSoul();
                break;
            case 209:
            case 242:
                initVortex();
                break;
            case 210:
            case 243:
                initUproot();
                break;
            case 211:
            case 244:
                initCrossfire();
                break;
            case 219:
                sprite = new Sprite(323, 92, 64);
                sprite2 = new Sprite(183, 20, 54);
                stage = 26;
                GameScreen.spawnEffectA((short) 30, 0, posX + dir * 15, posY, 200, facing, player);
                steps = new int[]{-1, -1, -1, -1, -1, 0, 0, 1, 1, -1, 2, 2, 2, 4, 4, 5, 5, -1, 6, 6, 7, -1};
                savedX2 = player2.posX;
                savedY2 = player2.posY;
                break;
            case 224:
            case 301:
                initOffsets();
                break;
            case 233:
                sprite = new Sprite(107, 50, 54);
                stage = 20;
                break;
            case 245:
            case 251:
                sprite = new Sprite(357, 100, 100, 2);
                sprite2 = new Sprite(358, 51, 22);
                stage = 22;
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
                sprite = new Sprite(351, 35, 62);
                sprite2 = new Sprite(354, 40, 47);
                stage = 26;
                GameScreen.spawnEffectA((short) 30, 0, posX, posY, 400, facing, player);
                break;
            case 247:
            case 254:
                // The effect starts near the top of the player, since posY is taken as the feet
                // and 8 is added back below the height.
                posY = player2.posY - player2.height + 8;
                sprite = new Sprite(352, 52, 15);
                sprite2 = new Sprite(353, 9, 7);
                sprite3 = new Sprite(355, 9, 10);
                sprite4 = new Sprite(224, 22, 28);
                stage = 24;

                GameScreen.spawnEffectA((short) 30, 0, posX, posY, 400, facing, player);
                timer = 140;

                // When the player stands within 32 of the target, the player is pushed 32 back
                // against dir. Because dir<<5 equals dir*32, a dir of 1 moves the player 32 left.
                if (Rand.abs(player2.posX - target.posX) < 32) {
                    player2.posX -= dir << 5;
                }
                break;
            case 248:
            case 255:
                initChain();
                break;
            case 249:
            case 252:
                sprite = new Sprite(357, 100, 100, 2);
                sprite2 = new Sprite(359, 64, 64);
                sprite3 = new Sprite(183, 20, 54);
                stage = 22;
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
                sprite = new Sprite(323, 92, 64);
                sprite2 = new Sprite(183, 20, 54);
                stage = 26;
                GameScreen.spawnEffectA((short) 30, 0, posX + dir * 15, posY, 200, facing, player);
                steps = new int[]{4, 4, 5, 5, 4, 4, 5, 5, 4, 4, 5, 5, 6, 6, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1};
                savedX2 = player2.posX;
                savedY2 = player2.posY;
                break;
            case 303:
                initPull();
                break;
            case 400:
                // Each listed entry whose fighter can be found gets the hit effects and a random
                // camera shake from 6 to 20. Null entries and unknown fighters are skipped. The
                // animation then ends at once.
                for (int i = 0; i < spawns.size(); i++) {
                    SpawnEntry entry = (SpawnEntry) spawns.elementAt(i);
                    Fighter fighter;
                    if (entry != null && (fighter = Fighter.findByServerId((int) entry.kind, entry.id)) != null) {
                        GameScreen.spawnEffectAt((short) 2, fighter.posX, fighter.posY);
                        Camera.shake = Rand.rangeInt(6, 20);
                        GameScreen.spawnEffectB((short) 112, 0, fighter.posX, fighter.posY, facing, player);
                    }
                }
                skipToEnd();
                break;
            case 401:
                // This is a single-shot impact at the target: effects, a small shake from 1 to 5,
                // then an immediate end.
                flag = 1;
                posX = target.posX;
                posY = target.posY;
                GameScreen.spawnEffectAt((short) 4, posX, posY);
                GameScreen.spawnEffectB((short) 63, 0, posX, posY, facing, player);
                GameScreen.spawnEffectB((short) 110, 0, posX, posY, facing, player);
                Camera.shake = Rand.rangeInt(1, 5);
                skipToEnd();
                break;
            case 10001:
                sprite = new Sprite(173, 70, 42, 50, 30);
                sprite2 = new Sprite(172, 60, 43);
                posX = player2.posX;
                posY = player2.posY - player2.height / 2;
                flag = -1;
                break;
            case 10002:
                sprite = new Sprite(76, 32, 70);
                sprite2 = new Sprite(129, 40, 80);
                posX = player2.posX;
                posY = player2.posY;
                stage = 22;
                break;
            case 10003:
                sprite = new Sprite(77, 64, 75, 43, 50);
                posX = player2.posX;
                posY = player2.posY - player2.height / 4;
                break;
            case 10004:
                sprite = new Sprite(174, 40, 40);
                sprite2 = new Sprite(26, 40, 40);
                posX = player2.posX;
                posY = player2.posY;
                stage = 30;
                break;
            case 10005:
                // The player's attack direction follows this animation's facing. Several of the
                // 100xx cases repeat this step.
                player2.attackDir = facing;
                posX = player2.posX;
                posY = player2.posY - player2.height / 2;
                break;
            case 10006:
            case 10011:
                sprite2 = new Sprite(172, 60, 43);
                flag = -1;
                break;
            case 10007:
                sprite = new Sprite(118, 62, 64, 47, 48);
                sprite2 = new Sprite(173, 70, 42, 50, 30);
                break;
            case 10008:
                flag = -1;
                sprite = new Sprite(175, 13, 11);
                player2.attackDir = facing;
                posX = player2.posX;
                posY = player2.posY - player2.height / 2;
                break;
            case 10009:
                player2.attackDir = facing;
                stage = 30;
                break;
            case 10010:
            case 10013:
                posX = player2.posX;
                posY = player2.posY - player2.height / 2;
                sprite = new Sprite(178, 70, 65);
                drawMode = 2;
                break;
            case 10012:
                initFlare();
                break;
            case 10015:
                initGlow();
                break;
            case 10017:
                player2.attackDir = facing;
                posX = player2.posX;
                posY = player2.posY - player2.height / 4;
                sprite = new Sprite(180, 32, 63);
                drawMode = 3;
                break;
            case 10018:
                player2.attackDir = facing;
                posX = player2.posX;
                posY = player2.posY;
                sprite = new Sprite(8, 40, 47, 40, 47);
                break;
            case 10019:
                player2.attackDir = facing;
                posX = player2.posX;
                posY = player2.posY;
                stage = 8;
                break;
            case 10020:
                player2.attackDir = facing;
                posX = player2.posX;
                posY = player2.posY - player2.height / 2;
                sprite = new Sprite(189, 37, 62);
                drawMode = 3;
                flag = -1;
                break;
            case 10021:
            case 10022:
                player2.attackDir = facing;
                posX = player2.posX;
                posY = player2.posY - player2.height / 2;
                sprite = new Sprite(181, 47, 63, 38, 51);
                drawMode = 3;
                flag = -1;
                break;
            case 10023:
                stage = 4;
                break;
            case 10024:
                prepareTransform();
                player2.attackDir = facing;
                posX = player2.posX;
                posY = player2.posY - player2.height / 2;
                sprite = new Sprite(181, 47, 63, 38, 51);
                sprite2 = new Sprite(172, 60, 43);
                drawMode = 3;
                flag = -1;
                break;
            case 10025:
                prepareTransform();
                player2.attackDir = facing;
                initTransform();
                break;
            case 10026:
                posX = player2.posX;
                posY = player2.posY - player2.height / 2;
                sprite = new Sprite(182, 56, 80, 40, 57);
                drawMode = 2;
                flag = -1;
                break;
            case 10027:
                // One stat effect is placed 30 above each stored spot, using the player's level,
                // category and attack direction.
                for (int i = 0; i < spots.size(); i++) {
                    MapPoint point = (MapPoint) spots.elementAt(i);
                    GameScreen.spawnStatEffect((short) 22, 0, point.x, point.y - 30, player2.level, player2.category, (byte) player2.attackDir, player);
                }
                stage = 10;
                break;
            case 10028:
                sprite4 = new Sprite(242, 49, 28, 2);
                stage = 33;
                posX = target.posX;
                posY = target.posY;
                savedY2 = 240;
                // Each non-null entry gets three projectiles that start 200 above the target. Each
                // has a random x offset picked from xOffsets and a vertical jitter of -10 to 10.
                for (int i = 0; i < spawns.size(); i++) {
                    SpawnEntry entry = (SpawnEntry) spawns.elementAt(i);
                    if (entry != null) {
                        GameScreen.spawnProjectile((short) -1, player2, entry, posX + xOffsets[Rand.nextInt(xOffsets.length - 1)], posY - 200 + Rand.between(-10, 10));
                        GameScreen.spawnProjectile((short) -1, player2, entry, posX + xOffsets[Rand.nextInt(xOffsets.length - 1)], posY - 200 + Rand.between(-10, 10));
                        GameScreen.spawnProjectile((short) -1, player2, entry, posX + xOffsets[Rand.nextInt(xOffsets.length - 1)], posY - 200 + Rand.between(-10, 10));
                    }
                }
                GameScreen.spawnEffectB((short) 112, 0, posX, posY + 10, facing, player);
                break;
            case 10030:
                initSpark();
                break;
            default:
                break;
        }

        // The local player's hits mark their targets or push nearby ones back
        if (player2 == GameScreen.localPlayer) {
            for (int i = 0; i < spawns.size(); i++) {
                SpawnEntry monster = (SpawnEntry) spawns.elementAt(i);
                if (monster == null) {
                    continue;
                }

                // In rain mode, every found target is only marked. No push is applied.
                if (GameScreen.rainMode == 1) {
                    Fighter mst = Fighter.findByServerId((int) monster.kind, monster.id);
                    if (mst != null) {
                        mst.marked = true;
                    }
                } else {
                    Fighter mst = Fighter.findByServerId((int) monster.kind, monster.id);
                    if (mst == null) {
                        continue;
                    }

                    // Only fighters of category 1 are pushed. Any others are left where they are.
                    if (mst.category != 1) {
                        continue;
                    }

                    // The push applies only within 32 horizontal units of the player.
                    int ds = Rand.abs(player2.posX - mst.posX);
                    if (ds < 32) {
                        // The shift is dir*(ds-22). With ds 10 and dir 1, posX moves by -12. With
                        // ds 25, it moves by +3.
                        mst.posX += dir * (ds - 32 + 10);
                        // Integer division happens before the multiply, so a closer target is
                        // thrown faster. ds 10 gives 22*dir, ds 11 gives 21*dir, and ds 31 gives
                        // 11*dir.
                        mst.velocityX = (54 - ds) / 2 * dir;
                        // A living target that is not already in state 2 or 4 enters state 3 with
                        // its timer reset. Any other target has its velocity zeroed instead, so
                        // the push above only moves it by the position shift.
                        if (mst.state != 4 && mst.state != 2 && mst.hp > 0) {
                            mst.state = 3;
                            mst.stateTimer = 0;
                            mst.onStateChanged();
                        } else {
                            mst.velocityX = 0;
                            mst.velocityY = 0;
                        }

                    }
                }
            }
        }

        // Hits are applied only for animations not marked done. If applying them leaves the spawn
        // list empty, the animation is flagged as ended and start reports false, because there is
        // nothing left to hit.
        if (!done) {
            applyEffects(spawns, player2, false);
            if (spawns.size() == 0) {
                ended = true;
                return false;
            }
        }
        return true;
    }

}
