/*
 * Configures one effect instance from its effectId, with the caster held in other and the victim
 * held in target, then works out what the effect touches. update2 does nothing unless both are
 * present and neither reports is2Handed. It fixes owner and a horizontal sign dir from facingSide,
 * then a large switch either hands setup to a helper or writes phase, lifetime, sprite slots and
 * position directly. Afterwards, if the caster is the local player, units at each spawn entry are
 * hidden or shoved; unless the effect marked itself finished, applyHits runs over spawnPoints. The
 * boolean result tells the caller whether the effect stays alive.
 */
package game5;

public final class BattleScreen extends ActorBase {
	/**
	 * Table filled by effect ids 245, 249, 251 and 252: twelve rows of three ints, whose first
	 * column groups the rows as 0 to 3, three rows per group.
	 */
	private int[][] offsets;
	/**
	 * Holds the phase value that effect 23 reaches before that phase is raised to a floor of 5.
	 */
	private int explodeDelay;
	/**
	 * Set at the start of update2 when the caster is the local player, or when
	 * GameMath.randomFrame(3) returns 0; nothing here clears it, so a true value survives later
	 * calls.
	 */
	private boolean bossIntro;
	/**
	 * Victim of the effect; update2 returns false at once while it is null, and several cases copy
	 * its position onto this effect.
	 */
	private Player3 target;
	/**
	 * Effect 10027 casts each element of this list to Projectile and uses it as the anchor for one
	 * sound effect.
	 */
	private ObjectList effects2;
	/**
	 * Horizontal offsets that effect 10028 indexes with GameMath.randomFrame(length - 1), adding
	 * the chosen value to posX.
	 */
	private short[] spawnOffsets;
	/**
	 * With targetSideY, a stored position: effect 167 stores this effect's own start point,
	 * effects 219 and 292 store the caster's position, and 169 and 10028 set only the Y, to 240.
	 */
	private int targetSideX;
	private int targetSideY;
	/**
	 * Effect -1 passes this to setDirPerFrame after pickDirection, and stores the result in idle.
	 */
	private int ringIndex;
	private int stepCount;
	private int stepIndex;
	private int waveCount;
	private int waveIndex;
	private int spreadAngle;
	private Projectile beamStart;
	private Projectile beamEnd;
	private int orbitAngle;
	private int orbitRadius;
	private int hitCount;

	/* Starts the effect: picks the handler for the effect id, then pushes back or hides
	   the units on the hit tiles and applies the hits. */
	public final boolean update2() {
		// These four checks guard every later dereference of other and target. If any fails,
		// nothing is set up and false is returned, so the caller learns the effect never started.
		if ((other != null) && (target != null) && (!other.is2Handed()) && (!target.is2Handed())) {
			if ((other == GameScreen.localPlayer) || GameMath.randomFrame(3) == 0) {
				bossIntro = true;
			}
			// owner is taken from the caster before the switch because many cases pass it to
			// GameScreen.addEffect. dir defaults to -1 and becomes 1 only when facingSide is 2, so
			// every dir * n offset below points left or right on that basis.
			owner = other;
			dir = -1;
			// Under Game.danceInstant, casts by other players are cut short when the caster is
			// more than 120 away from the local player, or when more than 30 firing objects
			// already exist. beginGoToPoint runs and true is returned, skipping the switch, the
			// push loop and applyHits.
			if (Game.danceInstant && other != GameScreen.localPlayer) {
				if (Player3.distance(GameScreen.localPlayer.posX, GameScreen.localPlayer.posY, other.posX, other.posY) > 120) {
					beginGoToPoint();
					return true;
				}
				if (GameScreen.firingObjects.size() > 30) {
					beginGoToPoint();
					return true;
				}
			}

			if (facingSide == 2) {
				dir = 1;
			}
			// Ids that share a label share one setup. The four cases that return early (17, 46,
			// 165, 166) mark the effect finished and skip both the push handling and applyHits.
			// All other ids, matched or not, continue to that code after the switch.
			switch (effectId) {

				case -1:
				// The same image is loaded twice, so spell and auraSprite get separate Animation
				// objects; lifetime here is far larger than any other value set in this method.
				phase = 60;
				spell = new Animation(ResourceLoader.load("/eff/n1.png"), 14, 15);
				auraSprite = new Animation(ResourceLoader.load("/eff/n1.png"), 14, 15);
				lifetime = 16000;

				pickDirection();
				idle = setDirPerFrame(ringIndex);
				break;

				case 0:
				beginPhysical();
				break;

				case 1:
				case 37:
				beginLeap();
				break;

				case 2:
				case 259:
				case 260:
				case 261:
				case 228:
				setPhaseGuard();
				break;

				case 3:
				case 229:
				case 262:
				case 263:
				case 264:
				setPhaseSummon();
				break;

				case 4:
				case 230:
				setPhaseVeil();
				break;

				case 5:
				case 231:
				setPhaseSplit();
				break;

				case 6:
				case 232:
				setPhaseBurrow();
				break;

				case 7:
				initSlash();
				break;

				case 9:
				case 53:
				case 163:
				initDrop();
				break;

				case 10:
				case 234:
				setPhaseRoar();
				break;

				case 11:
				// Ids 11 and 139 share beginRoar and differ only in the phase written beforehand
				// (15 versus 20), which the helper sees and may still overwrite.
				phase = 15;
				beginRoar();
				break;

				case 12:
				case 49:
				case 50:
				case 188:
				case 220:
				initSummon();
				break;

				case 13:
				case 258:
				fireCircleShots();
				break;

				case 14:
				case 44:
				phase = 9;
				break;

				case 15:
				case 38:
				setPhaseCharge();
				break;

				case 16:
				case 51:
				setPhaseAlert();
				break;

				case 17:
				// Pins the caster by setting its destination to its current position, aligns
				// facingSide with the caster's side and returns at once, so no hits are applied
				// for this id; dir is not recomputed.
				finished = true;
				facingSide = (byte) other.side;
				posY = other.posY;
				other.destX = other.posX;
				other.destY = other.posY;
				spell = new Animation(101, 40, 47);
				phase = 20;
				return true;

				case 18:
				setPhaseSpin();
				break;

				case 19:
				setPhaseFlash();
				break;

				case 20:
				phase = 24;
				posZ = -1;
				spell = new Animation(171, 153, 84, 100, 54);
				GameScreen.addEffect((short) 30, 0, posX, other.posY - other.bodyHeight / 2,
					600, facingSide, owner);
				posY = other.posY + 20;
				break;

				case 21:
				case 33:
				case 176:
				phase = 8;
				break;

				case 22:
				case 98:
				setPhaseCloak();
				break;

				case 23:
					// Starts at phase 3 and nudges the effect 5 up and 10 sideways: left when
					// facingSide is 0, right otherwise. applyOffset then works from the remaining
					// distance to targetX and targetY.
					phase = 3;
					spell = new Animation(20, 10, 10);
					lifetime = 18;
					posY -= 5;
					if (facingSide == 0) posX -= 10;
					else posX += 10;
					applyOffset(targetX - posX, targetY - posY, null);
					GameScreen.addEffectSimple((short) 3, 0, posX, posY, facingSide, owner);
					// explodeDelay keeps phase as applyOffset left it, and the floor is applied
					// only afterwards: with phase still 3, explodeDelay is 3 while phase becomes
					// 5.
					explodeDelay = phase;
					if (phase < 5) phase = 5;
				break;

				case 24:
				case 80:
				phase = 14;
				break;

				case 25:
				case 235:
				initBoss();
				break;

				case 26:
				case 236:
				// phase = 20 is written after configureBurst, so it replaces any phase that call
				// sets.
				configureBurst(10, 5, 10, true);
				phase = 20;
				spell = new Animation(99, 32, 32);
				posY = other.posY;
				if (bossIntro) {
				}
				break;

				case 27:
				startTether();
				break;

				case 28:
				initBlock();
				break;

				case 29:
				initTrajectory();
				break;

				case 30:
				initRecoil();
				break;

				case 31:
				case 223:
				case 191:
				case 55:
				case 56:
				initDouble();
				break;

				case 32:
				setPhaseExit();
				break;

				case 34:
				case 35:
				initSpawn();
				break;

				case 36:
				setPhaseStep();
				break;

				case 39:
				setPhaseSlide();
				break;

				case 40:
				setPhaseIdle();
				break;

				case 41:
				setPhaseBlink();
				break;

				case 42:
				// Ids 42 and 43 share initLink and differ only in the phase set before it (15
				// versus 20).
				phase = 15;
				initLink();
				break;

				case 43:
				phase = 20;
				initLink();
				break;

				case 45:
				setPhaseStrike();
				break;

				case 46:
				other.destX = other.posX;
				other.destY = other.posY;
				if (other.moveTarget != null) {
					other.moveTarget = null;
				}
				GameScreen.addEffect((short) 85, 0, posX, posY, 500, facingSide, owner);
				finished = true;
				phase = 1;
				return true;

				case 47:
				case 48:
				setPhaseWave();
				break;

				case 52:
				case 221:
				case 189:
				setPhaseLunge();
				break;

				case 54:
				setPhaseSurge();
				break;

				case 57:
				case 64:
				case 66:
				case 206:
				case 207:
				setPhaseSpark();
				break;

				case 58:
				setPhaseTide();
				break;

				case 59:
				case 60:
				setPhaseGlare();
				break;

				case 61:
				initMark();
				break;

				case 62:
				initGlow();
				break;

				case 63:
				case 190:
				case 222:
				initWave();
				break;

				case 65:
				case 70:
				case 107:
				setPhaseHeavy();
				break;

				case 67:
				case 68:
				case 69:
				case 194:
				case 226:
				initDrift();
				break;

				case 71:
				case 145:
				case 146:
				case 147:
				case 148:
				initHit();
				break;

				case 72:
				case 92:
				initPierce();
				break;

				case 73:
				case 74:
				initSway();
				break;

				case 75:
				initBomb();
				break;

				case 76:
				initSpike();
				break;

				case 77:
				initWheel();
				break;

				case 78:
				phase = 6;
				break;

				case 79:
				phase = 8;
				break;

				case 81:
				case 143:
				case 149:
				initPulse();
				break;

				case 82:
				case 144:
				resetMoveState();
				break;

				case 83:
				phase = 16;
				// facingSide becomes 0 for side 0 and 2 for any other side; dir was already
				// computed above and keeps its earlier value.
				if (other.side == 0) {
					facingSide = 0;
				} else {
					facingSide = 2;
				}
				break;

				case 84:
				case 181:
				case 213:
				initFlank();
				break;

				case 85:
				case 182:
				case 214:
				initAim();
				break;

				case 86:
				case 183:
				case 215:
				initWaitLong();
				break;

				case 87:
				case 184:
				case 216:
				case 282:
				initRun();
				break;

				case 88:
				GameScreen.addEffect((short) 30, 0, posX, posY - 30, 300, facingSide, owner);
				phase = 8;
				break;

				case 89:
				fireDownward();
				break;

				case 90:
				case 91:
				phase = 1;
				break;

				case 93:
				targetY = target.posY;
				phase = 32;
				spell = new Animation(8, 40, 47, 40, 47);
				break;

				case 94:
				setPhaseYellow();
				break;

				case 95:
				setPhaseRed();
				break;

				case 96:
				setPhaseBlue();
				break;

				case 97:
				setPhaseGreen();
				break;

				case 99:
				setPhaseOrange();
				break;

				case 100:
				startDrift();
				break;

				case 101:
				startSweep();
				break;

				case 102:
				setPhaseViolet();
				break;

				case 103:
				setPhaseWatch();
				break;

				case 104:
				setPhaseChase();
				break;

				case 105:
				advanceAndShoot();
				break;

				case 106:
				fireFlankShots();
				break;

				case 108:
				fireTwinShots();
				break;

				case 109:
				setPhaseWind();
				break;

				case 110:
				setPhaseStore();
				break;

				case 111:
				fireRingShot();
				break;

				case 112:
				// Shifts 20 left when facingSide is 0 and 20 right for any other value, whereas
				// dir is positive only for facingSide 2.
				strikeIdx = 2;
				spell = new Animation(140, 70, 70);
				if (facingSide == 0) {
					posX -= 20;
				} else {
					posX += 20;
				}
				phase = 15;
				break;

				case 113:
				case 150:
				case 151:
				case 152:
				case 153:
				setPhaseMode();
				break;

				case 114:
				setPhaseTeal();
				break;

				case 115:
				fireSideShot();
				break;

				case 116:
				fireAimedShot();
				break;

				case 117:
				fireSweepShot();
				break;

				case 118:
				trackTargets();
				break;

				case 119:
				setPhaseArmor();
				break;

				case 120:
				fireSpreadBurst();
				break;

				case 121:
				setPhaseDash();
				break;

				case 122:
				setPhaseBurst();
				break;

				case 123:
				case 185:
				case 217:
				initSetup();
				break;

				case 124:
				case 186:
				case 218:
				setPhaseWait();
				break;

				case 125:
				case 187:
				setPhaseHover();
				break;

				case 126:
				case 192:
				setPhaseRise();
				break;

				case 127:
				case 193:
				case 225:
				case 302:
				fireWaveShot();
				break;

				case 128:
				phase = 10;
				break;

				case 129:
				case 130:
				phase = 16;
				break;

				case 131:
				phase = 6;
				break;

				case 132:
				phase = 10;
				break;

				case 133:
				spell = new Animation(193, 25, 15);
				auraSprite = new Animation(68, 28, 44);
				phase = 15;
				lifetime = 18;
				break;

				case 134:
				case 135:
				spell = new Animation(193, 25, 15);
				auraSprite = new Animation(68, 28, 44);
				trailSprite = new Animation(194, 48, 34, 1);
				// Id 135 adds guardSprite on top of the sprites it shares with 134.
				if(effectId==135) guardSprite = new Animation(30, 38, 38);
				phase = 20;
				lifetime = 18;
				break;

				case 136:
				spell = new Animation(183, 20, 54);
				auraSprite = new Animation(8, 40, 47, 40, 47);
				phase = 15;
				posY = other.posY;
				break;

				case 137:
				case 138:
				spell = new Animation(183, 20, 54);
				auraSprite = new Animation(8, 40, 47, 40, 47);
				phase = 20;
				posY = other.posY;
				break;

				case 139:
				phase = 20;
				beginRoar();
				break;

				case 140:
				phase = 40;
				initArc();
				break;

				case 141:
				initDash();
				break;

				case 142:
				initShot();
				break;

				case 154:
				initApproach();
				break;

				case 155:
				initGuard();
				break;

				case 156:
				phase = 33;
				break;

				case 157:
				initWait();
				break;

				case 158:
				case 177:
				setPhaseBeam();
				break;

				case 159:
				setPhaseDive();
				break;

				case 160:
				initTwin();
				break;

				case 161:
				initIdle();
				break;

				case 162:
				setPhaseSink();
				break;

				case 164:
				case 227:
				spawnPair();
				break;

				case 165:
				finished = true;
				facingSide = (byte) other.side;
				GameScreen.addEffect((short) 85, 0, posX, posY, 900, facingSide, owner);
				GameScreen.addEffect((short) 85, 0, posX, posY, 900, facingSide, owner);
				posY = other.posY;
				other.destX = other.posX;
				other.destY = other.posY;
				spell = new Animation(101, 40, 47);
				phase = 40;
				return true;

				case 166:
				finished = true;
				facingSide = (byte) other.side;
				posY = other.posY;
				other.destX = other.posX;
				other.destY = other.posY;
				spell = new Animation(101, 40, 47);
				phase = 20;
				return true;

				case 167:
				spell = new Animation(152, 25, 21);
				auraSprite = new Animation(201, 64, 50, 45, 35);
				trailSprite = new Animation(217, 39, 18);
				guardSprite = new Animation(92, 64, 126, 45, 89, 1);
				extraSprite = new Animation(218, 64, 64);
				posX = other.posX;
				posY = other.posY + 10;
				phase = 30;
				// Stores this effect's own starting point, the caster's position 10 lower, in
				// targetSideX and targetSideY.
				targetSideX = posX;
				targetSideY = posY;
				posZ = -1;
				break;

				case 168:
				phase = 10;
				spell = new Animation(255, 42, 50, 3);
				posY = other.posY;
				break;

				case 169:
				case 237:
				spell = new Animation(240, 30, 73, 1);
				auraSprite = new Animation(241, 40, 27, 2);
				trailSprite = new Animation(104, 30, 30);
				guardSprite = new Animation(242, 49, 28, 2);
				extraSprite = new Animation(243, 36, 39);
				phase = 33;
				// The effect is placed on the target rather than on the caster.
				posX = target.posX;
				posY = target.posY;
				targetSideY = 240;
				break;

				case 170:
				case 238:
				spell = new Animation(244, 20, 37, 3);
				auraSprite = new Animation(152, 25, 21);
				extraSprite = new Animation(243, 36, 39);
				trailSprite = new Animation(240, 30, 73, 1);
				guardSprite = new Animation(241, 40, 27, 2);
				phase = 43;
				lifetime = 30;
				if (bossIntro) {
				}
				break;

				case 171:
				case 239:
				posY = target.posY;
				posX = target.posX;
				spell = new Animation(118, 62, 64, 47, 48);
				auraSprite = new Animation(174, 40, 40);
				trailSprite = new Animation(247, 49, 28);
				guardSprite = new Animation(254, 30, 40);
				lifetime = 16;
				phase = 24;
				break;

				case 172:
				case 240:
				phase = 24;
				spell = new Animation(254, 30, 40);
				if (bossIntro) {
				}
				break;

				case 173:
				phase = 8;
				spell = new Animation(257, 15, 51);
				auraSprite = new Animation(3, 30, 50);
				lifetime = 12;
				// posX moves 30 in the dir direction, for example to the right when dir is 1.
				posX+=(dir*30);
				break;

				case 174:
				phase = 12;
				spell = new Animation(219, 47, 7);
				lifetime = 7;
				break;

				case 175:
				posZ = -1;
				phase = 8;
				spell = new Animation(258, 35, 28);
				break;

				case 178:
				spell = new Animation(266, 80, 100, 64, 80, 2);
				auraSprite = new Animation(201, 64, 50, 45, 35);
				phase = 35;
				GameScreen.addEffect((short) 30, 0, posX, other.posY - other.bodyHeight, 200, facingSide, owner);
				// Unlike most cases, this moves against dir, by 15.
				posX -= dir * (15);
				posY = other.posY;
				lifetime = 10;
				idle = -1;
				break;

				case 179:
				case 241:
				phase = 26;
				// Searches the caster's debuffs for one whose effectId is 2037. The first match
				// picks the alternate sprite set with idle 1, and the inner break stops the search
				// there.
				if (other.debuffList != null) {
					for (int i = 0; i < other.debuffList.size(); i++) {
						BuffEffect buff;
						if ((buff = (BuffEffect) other.debuffList.get(i)).effectId == 2037) {
							spell = new Animation(267, 46, 53);
							auraSprite = new Animation(270, 80, 47);
							trailSprite = new Animation(271, 130, 80, 3);
							guardSprite = new Animation(272, 50, 24);
							if (effectId == 241) extraSprite = new Animation(224, 22, 28);
							idle = 1;
							break;
						}
					}
				}
				// The fallback set with idle 0 applies only while spell is still null. It is
				// skipped when a debuff matched, and also when spell already held an Animation
				// before this call.
				if (spell == null) {
					spell = new Animation(10, 40, 47);
					auraSprite = new Animation(260, 54, 54, 1);
					idle = 0;
				}
				// dropCount is set only for id 241, on either sprite path.
				if (effectId == 241) dropCount = 1;
				break;
				case 180:
				case 212:
				case 271:
				phase = 20;
				// Same side mapping as id 83: side 0 gives facingSide 0, any other side gives 2,
				// with dir left as already computed.
				if (other.side == 0) {
					facingSide = 0;
				} else {
					facingSide = 2;
				}
				if (effectId == 212) spell = new Animation(61, 24, 30);
				break;
				case 195:
				spell = new Animation(238, 30, 73);
				auraSprite = new Animation(195, 40, 27);
				phase = 20;
				GameScreen.addEffect((short) 30, 0, posX - dir * (20), other.posY - other.bodyHeight / 2 - 5, 300, facingSide, owner);
				break;
				case 196:
				spell = new Animation(225, 24, 32);
				auraSprite = new Animation(286, 50, 100);
				trailSprite = new Animation(98, 78, 70);
				GameScreen.addEffect((short) 30, 0, posX, other.posY - other.bodyHeight / 2, 800, facingSide, owner);
				phase = 25;
				break;
				case 197:
				spell = new Animation(287, 76, 27);
				phase = 8;
				posX+=(dir*20);
				posY-=(10);
				break;
				case 198:
				spell = new Animation(288, 30, 30);
				phase = 20;
				lifetime = 12;
				posX+=(dir*25);
				break;
				case 199:
				spell = new Animation(291, 47, 48);
				phase = 16;
				posY = owner.posY;
				break;
				case 200:
				// Unlike the shared setup, this case re-derives facingSide and dir from the
				// caster's side, so the 30-unit shift follows the caster's side. It also clears
				// canAct on the caster.
				facingSide = (byte) other.side;
				dir = -1;
				if (facingSide == 2) {
					dir = 1;
				}
				spell = new Animation(292, 78, 24);
				auraSprite = new Animation(293, 50, 14);
				phase = 16;
				lifetime = 10;
				other.canAct = false;
				posX+=(dir*30);
				posY-=(5);
				GameScreen.addEffect((short) 30, 0, posX, posY, 800, facingSide, owner);
				break;
				case 201:
				phase = 16;
				lifetime = 10;
				GameScreen.addEffect((short) 30, 0, posX, posY, 400, facingSide, owner);
				posY = other.posY;
				break;
				case 202:
				spell = new Animation(295, 34, 24);
				lifetime = 12;
				GameScreen.addEffect((short) 30, 0, posX, other.posY - other.bodyHeight - 10, 400, facingSide, owner);
				phase = 16;
				break;
				case 203:
				spell = new Animation(296, 36, 63);
				phase = 16;
				posY = owner.posY;
				break;
				case 204:
				phase = 26;
				auraSprite = new Animation(297, 83, 47);
				trailSprite = new Animation(272, 50, 24);
				break;
				case 205:
				spell = new Animation(224, 22, 28);
				auraSprite = new Animation(32, 45, 45);
				phase = 60;
				break;

				case 208:
				castCombo();
				break;

				case 209:
				case 242:
				castChain();
				break;

				case 210:
				case 243:
				castVortex();
				break;

				case 211:
				case 244:
				castBarrage();
				break;

				case 219:
				spell = new Animation(323, 92, 64);
				auraSprite = new Animation(183, 20, 54);
				phase = 26;
				GameScreen.addEffect((short) 30, 0, posX + dir * (15), posY, 200, facingSide, owner);
				// Ids 219 and 292 share sprites, phase, the added effect and the stored caster
				// position; they differ only in this pattern sequence.
				pattern = new int[]{-1, -1, -1, -1, -1, 0, 0, 1, 1, -1, 2, 2, 2, 4, 4, 5, 5, -1, 6, 6, 7, -1};
				targetSideX = other.posX;
				targetSideY = other.posY;
				break;

				case 224:
				case 301:
				castBomb();
				break;

				case 233:
				spell = new Animation(107, 50, 54);
				phase = 20;
				break;

				case 245:
				case 251:
				spell = new Animation(357, 100, 100, 2);
				auraSprite = new Animation(358, 51, 22);
				phase = 22;
				posX+=(dir*30);
				// Ids 245/251 and 249/252 fill offsets with the same rows except the middle column
				// of each group's last row: 25, 20, 30 and 30 here, versus 35, 30, 40 and 40
				// there.
				offsets = new int[][] {
					new int[]{0, 0, 0},
					new int[]{0, 10, 0},
					new int[]{0, 25, 0},
					new int[]{1, 0, -15},
					new int[]{1, 10, -5},
					new int[]{1, 20, 5},
					new int[]{2, 10, 0},
					new int[]{2, 15, 5},
					new int[]{2, 30, 15},
					new int[]{3, 0, 0},
					new int[]{3, 10, 0},
					new int[]{3, 30, 0},
				};
				break;

				case 246:
				case 253:
				spell = new Animation(351, 35, 62);
				auraSprite = new Animation(354, 40, 47);
				phase = 26;
				GameScreen.addEffect((short) 30, 0, posX, posY, 400, facingSide, owner);
				break;
				case 247:
				case 254:
				posY = other.posY - other.bodyHeight + 8;
				spell = new Animation(352, 52, 15);
				auraSprite = new Animation(353, 9, 7);
				trailSprite = new Animation(355, 9, 10);
				guardSprite = new Animation(224, 22, 28);
				phase = 24;
				GameScreen.addEffect((short) 30, 0, posX, posY, 400, facingSide, owner);
				// lifetime is 5 * 28 = 140.
				lifetime = 5*28;
				// If the caster stands within 32 horizontally of the target, it steps back 32
				// against dir (dir << 5 is dir * 32): with dir 1, posX drops by 32.
				if(GameMath.absValue(other.posX - target.posX) < 32) other.posX-=(dir<<5);
				break;
				case 248:
				case 255:
				castRift();
				break;
				case 249:
				case 252:
				spell = new Animation(357, 100, 100, 2);
				auraSprite = new Animation(359, 64, 64);
				trailSprite = new Animation(183, 20, 54);
				phase = 22;
				posX+=(dir*30);
				offsets = new int[][] {
					new int[]{0, 0, 0},
					new int[]{0, 10, 0},
					new int[]{0, 35, 0},
					new int[]{1, 0, -15},
					new int[]{1, 10, -5},
					new int[]{1, 30, 5},
					new int[]{2, 10, 0},
					new int[]{2, 15, 5},
					new int[]{2, 40, 15},
					new int[]{3, 0, 0},
					new int[]{3, 10, 0},
					new int[]{3, 40, 0},
				};
				break;

				case 250:
				castPillar();
				break;
				case 281:
				initArrows();
				break;
				case 292:
				spell = new Animation(323, 92, 64);
				auraSprite = new Animation(183, 20, 54);
				phase = 26;
				GameScreen.addEffect((short) 30, 0, posX + dir * (15), posY, 200, facingSide, owner);
				pattern = new int[]{4,4,5,5,4,4,5,5,4,4,5,5,6,6,0,0,0,0,0,0,1,1,1,1,1,1};
				targetSideX = other.posX;
				targetSideY = other.posY;
				break;
				case 303:
				animateStrike();
				break;

				case 400:
				// For each non-null spawn entry whose map cell holds a unit, an impact and effect
				// 112 land on that unit and Camera.shake is reassigned, so the last unit found
				// decides the shake. beginGoToPoint runs whether or not any unit was found.
				for (int i = 0; i < spawnPoints.size(); i++) {
					SpawnEntry cand;
					Player3 unit;
					if ((cand = (SpawnEntry) spawnPoints.get(i)) != null && (unit = Player3.findAt((int) cand.mapX, cand.mapY)) != null) {
						GameScreen.addImpact((short) 2, unit.posX, unit.posY);
						Camera.shake = GameMath.randomRange(6, 20);
						GameScreen.addEffectSimple((short) 112, 0, unit.posX, unit.posY, facingSide, owner);
					}
				}
				beginGoToPoint();
				break;

				case 401:
				// Places the effect on the target with posZ raised to 1 before adding the impact,
				// two effects and a camera shake, then calls beginGoToPoint.
				posZ = 1;
				posX = target.posX;
				posY = target.posY;
				GameScreen.addImpact((short) 4, posX, posY);
				GameScreen.addEffectSimple((short) 63, 0, posX, posY, facingSide, owner);
				GameScreen.addEffectSimple((short) 110, 0, posX, posY, facingSide, owner);
				Camera.shake = GameMath.randomRange(1, 5);
				beginGoToPoint();
				break;

				case 10005:
				// Most ids in the 10000 range copy facingSide into the caster's animState and
				// centre the effect on the caster, raised by a fraction of bodyHeight (a half or a
				// quarter).
				other.animState = facingSide;
				posX = other.posX;
				posY = other.posY - other.bodyHeight / 2;
				break;
				case 10011:
				case 10006:
				auraSprite = new Animation(172, 60, 43);
				posZ = -1;
				break;
				case 10018:
				other.animState = facingSide;
				posX = other.posX;
				posY = other.posY;
				spell = new Animation(8, 40, 47, 40, 47);
				break;
				case 10007:
				spell = new Animation(118, 62, 64, 47, 48);
				auraSprite = new Animation(173, 70, 42, 50, 30);
				break;
				case 10008:
				posZ = -1;
				spell = new Animation(175, 13, 11);
				other.animState = facingSide;
				posX = other.posX;
				posY = other.posY - other.bodyHeight / 2;
				break;
				case 10001:
				spell = new Animation(173, 70, 42, 50, 30);
				auraSprite = new Animation(172, 60, 43);
				posX = other.posX;
				posY = other.posY - other.bodyHeight / 2;
				posZ = -1;
				break;
				case 10003:
				spell = new Animation(77, 64, 75, 43, 50);
				posX = other.posX;
				posY = other.posY - other.bodyHeight / 4;
				break;
				case 10004:
				spell = new Animation(174, 40, 40);
				auraSprite = new Animation(26, 40, 40);
				posX = other.posX;
				posY = other.posY;
				phase = 30;
				break;
				case 10002:
				spell = new Animation(76, 32, 70);
				auraSprite = new Animation(129, 40, 80);
				posX = other.posX;
				posY = other.posY;
				phase = 22;
				break;
				case 10013:
				case 10010:
				posX = other.posX;
				posY = other.posY - other.bodyHeight / 2;
				spell = new Animation(178, 70, 65);
				strikeIdx = 2;
				break;
				case 10015:
				spawnMinions();
				break;
				case 10017:
				other.animState = facingSide;
				posX = other.posX;
				posY = other.posY - other.bodyHeight / 4;
				spell = new Animation(180, 32, 63);
				strikeIdx = 3;
				break;
				case 10021:
				case 10022:
				other.animState = facingSide;
				posX = other.posX;
				posY = other.posY - other.bodyHeight / 2;
				spell = new Animation(181, 47, 63, 38, 51);
				strikeIdx = 3;
				posZ = -1;
				break;
				case 10024:
				// resetState runs first, so the fields written after it in this case end up with
				// the values set here.
				resetState();
				other.animState = facingSide;
				posX = other.posX;
				posY = other.posY - other.bodyHeight / 2;
				spell = new Animation(181, 47, 63, 38, 51);
				auraSprite = new Animation(172, 60, 43);
				strikeIdx = 3;
				posZ = -1;
				break;
				case 10020:
				other.animState = facingSide;
				posX = other.posX;
				posY = other.posY - other.bodyHeight / 2;
				spell = new Animation(189, 37, 62);
				strikeIdx = 3;
				posZ = -1;
				break;
				case 10019:
				other.animState = facingSide;
				posX = other.posX;
				posY = other.posY;
				phase = 8;
				break;
				case 10025:
				// As with 10024, resetState comes before the caster's animState is written and
				// setPhaseRecoil runs.
				resetState();
				other.animState = facingSide;
				setPhaseRecoil();
				break;
				case 10023:
				phase = 4;
				break;
				case 10026:
				posX = other.posX;
				posY = other.posY - other.bodyHeight / 2;
				spell = new Animation(182, 56, 80, 40, 57);
				strikeIdx = 2;
				posZ = -1;
				break;
				case 10027:
				// Adds one sound effect per element of effects2, 30 above each point, carrying the
				// caster's bonusValue, kind and animState; with an empty list, only phase 10 is
				// set.
				for (int i = 0; i < effects2.size(); i++) {
					Projectile point = (Projectile) effects2.get(i);
					GameScreen.addEffectWithSound((short) 22, 0, point.posX, point.posY - 30, other.bonusValue, other.kind, (byte) other.animState, owner);
				}
				phase = 10;
				break;
				case 10028:
				guardSprite = new Animation(242, 49, 28, 2);
				phase = 33;
				posX = target.posX;
				posY = target.posY;
				targetSideY = 240;
				// Each non-null spawn entry gets three skill effects. Each uses a random
				// spawnOffsets value added to posX and sits about 200 above posY, jittered by
				// randomBetween(-10, 10).
				for (int i = 0; i < spawnPoints.size(); i++) {
					SpawnEntry cand;
					if ((cand = (SpawnEntry) spawnPoints.get(i)) != null) {
						GameScreen.addSkillEffect((short) -1, other, cand, posX + spawnOffsets[GameMath.randomFrame(spawnOffsets.length - 1)], posY - 200 + GameMath.randomBetween(-10, 10));
						GameScreen.addSkillEffect((short) -1, other, cand, posX + spawnOffsets[GameMath.randomFrame(spawnOffsets.length - 1)], posY - 200 + GameMath.randomBetween(-10, 10));
						GameScreen.addSkillEffect((short) -1, other, cand, posX + spawnOffsets[GameMath.randomFrame(spawnOffsets.length - 1)], posY - 200 + GameMath.randomBetween(-10, 10));
					}
				}
				GameScreen.addEffectSimple((short) 112, 0, posX, posY + 10, facingSide, owner);
				break;
				case 10030:
				fireOrbitShots();
				break;
				case 10012:
				computeApproach();
				break;
				case 10009:
				other.animState = facingSide;
				phase = 30;
				break;
			}
			// Only the local player's casts touch units here. With particleMode 1, each unit found
			// at a spawn entry's map cell is hidden; otherwise the push below applies.
			if (other == GameScreen.localPlayer) {
				for (int i = 0; i < spawnPoints.size(); i++) {
					SpawnEntry cand;
					if ((cand = (SpawnEntry) spawnPoints.get(i)) != null) {
						if (GameScreen.particleMode == 1) {
							Player3 unit;
							if ((unit = Player3.findAt((int) cand.mapX, cand.mapY)) != null) {
								unit.hidden = true;
							}
						}
						else
						{
							Player3 unit;
							int dx;
							// Units of kind 1 standing close to the caster are pushed away from it.
							if ((unit = Player3.findAt((int) cand.mapX, cand.mapY)) != null && unit.kind == 1
									&& (dx = GameMath.absValue(other.posX - unit.posX)) < 32) {
								// With dir 1 and a unit 12 away, posX changes by 12 - 32 + 10 =
								// -10 and pushX becomes (54 - 12) / 2 = 21. Integer division
								// truncates, so a distance of 13 gives (54 - 13) / 2 = 20.
								unit.posX += dir * (dx - 32 + 10);
								unit.pushX = (54 - dx) / 2 * dir;
								// Other units enter state 3 with animTick restarted and their move
								// reset. Units in state 4 or 2, or with hp at or below 0, keep
								// their state and have both push components zeroed, though the
								// posX shift above has already been applied.
								if ((unit.state != 4) && (unit.state != 2) && (unit.hp > 0)) {
									unit.state = 3;
									unit.animTick = 0;
									unit.resetMove();
								} else {
									unit.pushX = 0;
									unit.pushY = 0;
								}
							}
						}
					}
				}
			}

			// Hits are applied only while the effect isn't finished. If spawnPoints is empty
			// afterwards, the effect is marked ended and false is returned, even though setup
			// already ran.
			if (!finished) {
				applyHits(spawnPoints, other, false);

				if (spawnPoints.size() == 0) {
					ended = true;
					return false;
				}
			}

			return true;
		}

		return false;
	}

}
