/*
 * Starts an attack animation for one caster (target) aimed at a second character (aimTarget), and
 * reports whether the animation should go on. update2 first needs both characters to exist and to
 * be unable to move. It then fixes owner, the facing sign waitTicks and the active flag, and sets
 * up layers, step counts and positions with one large switch on pendingState. Most branches hand
 * off to a helper that works on the shared fields above. After the switch, a local-player caster
 * either flags or shoves nearby monsters. Damage then goes to every entry in listener, and an
 * empty listener makes the call return false.
 */
package unnamed;

public final class AttackAnimation extends Entity {

	//<editor-fold defaultstate="collapsed" desc="shared runtime state">
	private int[][] offsets2;
	/**
	 * Set in state 23 to maxSteps as it stands after configure, before maxSteps is clamped up to
	 * 5, so it keeps the unclamped count.
	 */
	private int counter;
	/**
	 * Set to true in update2 for the local player, or on a one-in-three roll for others, and never
	 * cleared there; repeated calls only ever turn it on.
	 */
	private boolean active;
	/**
	 * The second character of the attack; update2 refuses to start unless it is non-null and
	 * cannot move, and several states copy its x and y into posX/posY or limitY.
	 */
	private Character aimTarget;
	/**
	 * Walked by state 10027, which spawns a damage effect above each entry's x and y.
	 */
	private ObjectList bullets;
	/**
	 * Horizontal offsets picked at random by state 10028 to spread the three projectiles it fires
	 * per listener entry.
	 */
	private short[] costs;
	/**
	 * Together with savedY2, a snapshot of a position: states 167, 219 and 292 store the caster's
	 * or the animation's current point, while 169/237 and 10028 only set savedY2 to 240.
	 */
	private int savedX2;
	private int savedY2;
	/**
	 * Passed to lookupValue in state -1 to seed repeatCount.
	 */
	private int angle;
	private int elapsed;
	private int attackTicks;
	private int index;
	private int burstCount;
	private int limit;
	private Projectile extraA;
	private Projectile extraB;
	private int dodgeCount;
	private int cooldown2;
	private int bounceSpeed;
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="update2">
	public final boolean update2() {
		if (target == null || aimTarget == null || target.canMove() || aimTarget.canMove()) {
			return false;
		}

		// The local player's attacks always mark the animation active; other casters get it on a
		// randomInt(3) roll of zero.
		if (target == GameScreen.localPlayer ||
				GameUtil.randomInt(3) == 0) {
			active = true;
		}

		// waitTicks becomes a direction sign: -1 by default, +1 when side is 2. Later offsets use
		// it as a multiplier, so with side 2 the step posX += waitTicks * 30 moves 30 to the
		// right, and with any other side 30 to the left.
		owner = target;
		waitTicks = -1;
		// For a frozen game and a caster that is not the local player, setup is skipped:
		// applyEffects runs and the call returns true when the caster is over 120 units from the
		// local player, or when more than 30 firing objects exist. This shortcut also skips the
		// switch, the monster push and the damage step below.
		if (Game.frozen
				&& target != GameScreen.localPlayer) {
				if (Character.distance(
						GameScreen.localPlayer.x,
						GameScreen.localPlayer.y,
						target.x,
						target.y) > 120) {
					applyEffects();
					return true;
				} else if (GameScreen.firingObjectsList.size() > 30) {
					applyEffects();
					return true;
				}
		}

		if (side == 2) {
			waitTicks = 1;
		}

		// Picks the setup for the current pendingState. Several codes share one branch, and
		// unknown codes fall to default with no setup, so only the push and damage steps run for
		// them.
		switch (pendingState) {
			case -1:
				// State -1 builds both layers from the same image strip. It then runs initVelocity
				// before repeatCount is looked up from angle.
				maxSteps = 60;
				frontLayer = new Sprite(ResourceLoader.load("/eff/n1.png"), 14, 15);
				backLayer = new Sprite(ResourceLoader.load("/eff/n1.png"), 14, 15);
				scaleBase = 16000;
				initVelocity();
				this.repeatCount = lookupValue(angle);
				break;
			case 0:
				initAim();
				break;
			case 1:
			case 37:
				setupBarrier();
				break;
			case 2:
			case 228:
			case 259:
			case 260:
			case 261:
				initSplit();
				break;
			case 3:
			case 229:
			case 262:
			case 263:
			case 264:
				initOrbit();
				break;
			case 4:
			case 230:
				initArmor();
				break;
			case 5:
			case 231:
				initTriad();
				break;
			case 6:
			case 232:
				initBlock();
				break;
			case 7:
				setupFlash();
				break;
			case 9:
			case 53:
			case 163:
				setupDescend();
				break;
			case 10:
			case 234:
				initGuardTwo();
				break;
			case 11:
				// maxSteps is assigned before setupSpear, so the same helper runs with 15 steps
				// here, 20 for state 139, and 40 for the long variant in state 140.
				maxSteps = 15;
				setupSpear();
				break;
			case 12:
			case 49:
			case 50:
			case 188:
			case 220:
				setupBeam();
				break;
			case 13:
			case 258:
				initVolley();
				break;
			case 14:
			case 44:
				maxSteps = 9;
				break;
			case 15:
			case 38:
				setupDelay();
				break;
			case 16:
			case 51:
				setupGuard();
				break;
			case 17:
				// States 17, 46, 165 and 166 pause the animation and return straight away. They
				// never reach the monster push or applyDamage, and each records the caster's
				// current x and y in prevX/prevY first.
				paused = true;
				side = (byte) target.facing;
				posY = target.y;
				target.prevX = target.x;
				target.prevY = target.y;
				frontLayer = new Sprite(101, 40, 47);
				maxSteps = 20;
				return true;
			case 18:
				initSpray();
				break;
			case 19:
				setupRoar();
				break;
			case 20:
				maxSteps = 24;
				phase = -1;
				// State 20 uses phase -1 and spawns the timed effect at mid-body height. Only
				// afterwards does it drop posY to 20 below the caster's feet, so the effect keeps
				// the earlier height.
				frontLayer = new Sprite(171, 153, 84, 100, 54);
				GameScreen.spawnTimedEffect((short) 30, 0, posX, target.y - target.bodyHeight / 2, 600, side,
						owner);
				posY = target.y + 20;
				break;
			case 21:
			case 33:
			case 176:
				maxSteps = 8;
				break;
			case 22:
			case 98:
				initGuard();
				break;
			case 23:
				// State 23 shifts the start 5 up and 10 toward the facing side: side 0 takes posX
				// 10 lower, any other side 10 higher. It then configures from the remaining
				// distance to limitX/limitY and spawns effect 3 at the new point.
				maxSteps = 3;
				frontLayer = new Sprite(20, 10, 10);
				scaleBase = 18;
				posY -= 5;
				if (side == 0) {
					posX -= 10;

				} else {
					posX += 10;
				}
				configure(
						limitX - posX,
						limitY - posY,
						null);
				GameScreen.spawnEffect((short) 3, 0, posX, posY, side, owner);
				counter = maxSteps;
				// The clamp comes after counter is copied, so a configured count of 3 leaves
				// counter at 3 and maxSteps at 5.
				if (maxSteps < 5) {
					maxSteps = 5;
				}
				break;
			case 24:
			case 80:
				maxSteps = 14;
				break;
			case 25:
			case 235:
				initCharge2();
				break;
			case 26:
			case 236:
				setEffectRange(10, 5, 10, true);
				maxSteps = 20;
				frontLayer = new Sprite(99, 32, 32);
				posY = target.y;
				if (active) {
				}
				break;
			case 27:
				aimAtTarget();
				break;
			case 28:
				initDrift();
				break;
			case 29:
				setupSeek();
				break;
			case 30:
				setupRecoil();
				break;
			case 31:
			case 55:
			case 56:
			case 191:
			case 223:
				setupSummon();
				break;
			case 32:
				initLockOn();
				break;
			case 34:
			case 35:
				setupStomp();
				break;
			case 36:
				initBackstep();
				break;
			case 39:
				initSidestep();
				break;
			case 40:
				initSideStrike();
				break;
			case 41:
				resetState();
				break;
			case 42:
				maxSteps = 15;
				setupFall();
				break;
			case 43:
				maxSteps = 20;
				setupFall();
				break;
			case 45:
				initBlast();
				break;
			// State 46 drops any running action on the caster before spawning effect 85 for 500.
			// It runs a single paused step and returns early.
			case 46:
				target.prevX = target.x;
				target.prevY = target.y;
				if (target.activeAction != null) {
					target.activeAction = null;
				}
				GameScreen.spawnTimedEffect((short) 85, 0, posX, posY, 500, side, owner);
				paused = true;
				maxSteps = 1;
				return true;
			case 47:
			case 48:
				setupDrop();
				break;
			case 52:
			case 189:
			case 221:
				setupBurst();
				break;
			case 54:
				initSprint();
				break;
			case 57:
			case 64:
			case 66:
			case 206:
			case 207:
				setupHomingShot();
				break;
			case 58:
				setupProjectile();
				break;
			case 59:
			case 60:
				initDelay();
				break;
			case 61:
				initSingleShot();
				break;
			case 62:
				initShield();
				break;
			case 63:
			case 190:
			case 222:
				setupRaise();
				break;
			case 65:
			case 70:
			case 107:
				initCharge();
				break;
			case 67:
			case 68:
			case 69:
			case 194:
			case 226:
				setupSpit();
				break;
			case 71:
			case 145:
			case 146:
			case 147:
			case 148:
				setupWhirl();
				break;
			case 72:
			case 92:
				setupSpark();
				break;
			case 73:
			case 74:
				setupJab();
				break;
			case 75:
				setupArrow();
				break;
			case 76:
				setupPull();
				break;
			case 77:
				setupThrow();
				break;
			case 78:
				maxSteps = 6;
				break;
			case 79:
				maxSteps = 8;
				break;
			case 81:
			case 143:
			case 149:
				setupSlide();
				break;
			case 82:
			case 144:
				setupRoll();
				break;
			case 83:
				maxSteps = 16;
				// State 83 snaps side to 0 or 2 from the caster's facing. waitTicks was worked out
				// before the switch, so it keeps the sign of the earlier side.
				if (target.facing == 0) {
					side = 0;
				} else {
					side = 2;
				}
				break;
			case 84:
			case 181:
			case 213:
				setupStrike();
				break;
			case 85:
			case 182:
			case 214:
				setupSlam();
				break;
			case 86:
			case 183:
			case 215:
				setupSmash();
				break;
			case 87:
			case 184:
			case 216:
			case 282:
				setupRush();
				break;
			case 88:
				GameScreen.spawnTimedEffect((short) 30, 0, posX, posY - 30, 300, side, owner);
				maxSteps = 8;
				break;
			case 89:
				fireStraight();
				break;
			case 90:
			case 91:
				maxSteps = 1;
				break;
			case 93:
				// State 93 aims vertically only, copying aimTarget's y into limitY and leaving
				// limitX as it was.
				limitY = aimTarget.y;
				maxSteps = 32;
				frontLayer = new Sprite(8, 40, 47, 40, 47);
				break;
			case 94:
				initDrop();
				break;
			case 95:
				initRetreat();
				break;
			case 96:
				initDashState();
				break;
			case 97:
				initHopState();
				break;
			case 99:
				initStep();
				break;
			case 100:
				initClose();
				break;
			case 101:
				initApproach();
				break;
			case 102:
				initSlideBack();
				break;
			case 103:
				initChase();
				break;
			case 104:
				initPursuit();
				break;
			case 105:
				fireBackward();
				break;
			case 106:
				launchSideBombs();
				break;
			case 108:
				launchTwinShots();
				break;
			case 109:
				initWeave();
				break;
			case 110:
				initWeaveSaved();
				break;
			case 111:
				initFanShot();
				break;
			case 112:
				layerMode = 2;
				frontLayer = new Sprite(140, 70, 70);
				if (side == 0) {
					posX -= 20;
				} else {
					posX += 20;
				}
				maxSteps = 15;
				break;
			case 113:
			case 150:
			case 151:
			case 152:
			case 153:
				initTransform();
				break;
			case 114:
				initSpin();
				break;
			case 115:
				initBurstShot();
				break;
			case 116:
				initBarrage();
				break;
			case 117:
				initSeekFire();
				break;
			case 118:
				initHoming();
				break;
			case 119:
				initRage();
				break;
			case 120:
				initPatternBurst();
				break;
			case 121:
				initSweepLite();
				break;
			case 122:
				initSweep();
				break;
			case 123:
			case 185:
			case 217:
				initBeamSweep();
				break;
			case 124:
			case 186:
			case 218:
				initCrossSlash();
				break;
			case 125:
			case 187:
				initRisingSlash();
				break;
			case 126:
			case 192:
				initDiveStrike();
				break;
			case 127:
			case 193:
			case 225:
			case 302:
				initShoot2();
				break;
			case 128:
				maxSteps = 10;
				break;
			case 129:
			case 130:
				maxSteps = 16;
				break;
			case 131:
				maxSteps = 6;
				break;
			case 132:
				maxSteps = 10;
				break;
			case 133:
				frontLayer = new Sprite(193, 25, 15);
				backLayer = new Sprite(68, 28, 44);
				maxSteps = 15;
				scaleBase = 18;
				break;
			case 134:
			case 135:
				frontLayer = new Sprite(193, 25, 15);
				backLayer = new Sprite(68, 28, 44);
				shadowLayer = new Sprite(194, 48, 34, 1);
				// States 134 and 135 share every layer but the glow layer, which only 135 gets.
				if (pendingState == 135) {
					glowLayer = new Sprite(30, 38, 38);
				}
				maxSteps = 20;
				scaleBase = 18;
				break;
			case 136:
				frontLayer = new Sprite(183, 20, 54);
				backLayer = new Sprite(8, 40, 47, 40, 47);
				maxSteps = 15;
				posY = target.y;
				break;
			case 137:
			case 138:
				frontLayer = new Sprite(183, 20, 54);
				backLayer = new Sprite(8, 40, 47, 40, 47);
				maxSteps = 20;
				posY = target.y;
				break;
			case 139:
				maxSteps = 20;
				setupSpear();
				break;
			case 140:
				maxSteps = 40;
				setupSpearLong();
				break;
			case 141:
				setupSpin();
				break;
			case 142:
				setupBolt();
				break;
			case 154:
				setupTwirl();
				break;
			case 155:
				setupDash();
				break;
			case 156:
				maxSteps = 33;
				break;
			case 157:
				setupDive();
				break;
			case 158:
			case 177:
				initPulse();
				break;
			case 159:
				initShoot();
				break;
			case 160:
				setupLunge();
				break;
			case 161:
				initSimple();
				break;
			case 162:
				initFall();
				break;
			case 164:
			case 227:
				spawnShotPair();
				break;
			case 165:
				paused = true;
				side = (byte) target.facing;
				GameScreen.spawnTimedEffect((short) 85, 0, posX, posY, 900, side, owner);
				GameScreen.spawnTimedEffect((short) 85, 0, posX, posY, 900, side, owner);
				posY = target.y;
				target.prevX = target.x;
				target.prevY = target.y;
				frontLayer = new Sprite(101, 40, 47);
				maxSteps = 40;
				return true;
			case 166:
				paused = true;
				side = (byte) target.facing;
				posY = target.y;
				target.prevX = target.x;
				target.prevY = target.y;
				frontLayer = new Sprite(101, 40, 47);
				maxSteps = 20;
				return true;
			case 167:
				frontLayer = new Sprite(152, 25, 21);
				backLayer = new Sprite(201, 64, 50, 45, 35);
				shadowLayer = new Sprite(217, 39, 18);
				glowLayer = new Sprite(92, 64, 126, 45, 89, 1);
				overlayLayer = new Sprite(218, 64, 64);
				posX = target.x;
				posY = target.y + 10;
				maxSteps = 30;
				savedX2 = posX;
				savedY2 = posY;
				phase = -1;
				break;
			case 168:
				maxSteps = 10;
				frontLayer = new Sprite(255, 42, 50, 3);
				posY = target.y;
				break;
			case 169:
			case 237:
				frontLayer = new Sprite(240, 30, 73, 1);
				backLayer = new Sprite(241, 40, 27, 2);
				shadowLayer = new Sprite(104, 30, 30);
				glowLayer = new Sprite(242, 49, 28, 2);
				overlayLayer = new Sprite(243, 36, 39);
				maxSteps = 33;
				posX = aimTarget.x;
				posY = aimTarget.y;
				savedY2 = 240;
				break;
			case 170:
			case 238:
				frontLayer = new Sprite(244, 20, 37, 3);
				backLayer = new Sprite(152, 25, 21);
				overlayLayer = new Sprite(243, 36, 39);
				shadowLayer = new Sprite(240, 30, 73, 1);
				glowLayer = new Sprite(241, 40, 27, 2);
				maxSteps = 43;
				scaleBase = 30;
				if (active) {
				}
				break;
			case 171:
			case 239:
				posY = aimTarget.y;
				posX = aimTarget.x;
				frontLayer = new Sprite(118, 62, 64, 47, 48);
				backLayer = new Sprite(174, 40, 40);
				shadowLayer = new Sprite(247, 49, 28);
				glowLayer = new Sprite(254, 30, 40);
				scaleBase = 16;
				maxSteps = 24;
				break;
			case 172:
			case 240:
				maxSteps = 24;
				frontLayer = new Sprite(254, 30, 40);
				if (active) {
				}
				break;
			case 173:
				maxSteps = 8;
				frontLayer = new Sprite(257, 15, 51);
				backLayer = new Sprite(3, 30, 50);
				scaleBase = 12;
				posX += waitTicks * 30;
				break;
			case 174:
				maxSteps = 12;
				frontLayer = new Sprite(219, 47, 7);
				scaleBase = 7;
				break;
			case 175:
				phase = -1;
				maxSteps = 8;
				frontLayer = new Sprite(258, 35, 28);
				break;
			case 178:
				frontLayer = new Sprite(266, 80, 100, 64, 80, 2);
				backLayer = new Sprite(201, 64, 50, 45, 35);
				maxSteps = 35;
				GameScreen.spawnTimedEffect((short) 30, 0, posX, target.y - target.bodyHeight, 200, side, owner);
				posX -= waitTicks * 15;
				posY = target.y;
				scaleBase = 10;
				this.repeatCount = -1;
				break;
			case 179:
			case 241:
				maxSteps = 26;
				// States 179/241 look through the caster's buffs for effectId 2037. The first
				// match sets the four-layer look with repeatCount 1, and the inner break leaves
				// only the for loop, so the fallback check below still runs.
				if (target.buffs != null) {
					for (int i = 0; i < target.buffs.size(); i++) {
						BuffEffect buff;
						if ((buff = (BuffEffect) target.buffs.get(i)).effectId == 2037) {
							frontLayer = new Sprite(267, 46, 53);
							backLayer = new Sprite(270, 80, 47);
							shadowLayer = new Sprite(271, 130, 80, 3);
							glowLayer = new Sprite(272, 50, 24);
							if (pendingState == 241) {
								overlayLayer = new Sprite(224, 22, 28);
							}
							this.repeatCount = 1;
							break;
						}
					}
				}
				// The fallback look with repeatCount 0 applies only when frontLayer is still null.
				// That covers no buff list and no matching buff, provided no earlier code left a
				// front layer set.
				if (frontLayer == null) {
					frontLayer = new Sprite(10, 40, 47);
					backLayer = new Sprite(260, 54, 54, 1);
					this.repeatCount = 0;
				}

				// Only the 241 variant sets retryCount; 179 leaves it as it was.
				if (pendingState == 241) {
					retryCount = 1;
				}

				break;
			case 180:
			case 212:
			case 271:
				maxSteps = 20;
				if (target.facing == 0) {
					side = 0;
				} else {
					side = 2;
				}
				if (pendingState == 212) {
					frontLayer = new Sprite(61, 24, 30);
				}
				break;
			case 195:
				frontLayer = new Sprite(238, 30, 73);
				backLayer = new Sprite(195, 40, 27);
				maxSteps = 20;
				GameScreen.spawnTimedEffect((short) 30, 0, posX - waitTicks * 20,
						target.y - target.bodyHeight / 2 - 5, 300, side, owner);
				break;
			case 196:
				frontLayer = new Sprite(225, 24, 32);
				backLayer = new Sprite(286, 50, 100);
				shadowLayer = new Sprite(98, 78, 70);
				GameScreen.spawnTimedEffect((short) 30, 0, posX, target.y - target.bodyHeight / 2, 800, side,
						owner);
				maxSteps = 25;
				break;
			case 197:
				frontLayer = new Sprite(287, 76, 27);
				maxSteps = 8;
				posX += waitTicks * 20;
				posY -= 10;
				break;
			case 198:
				frontLayer = new Sprite(288, 30, 30);
				maxSteps = 20;
				scaleBase = 12;
				posX += waitTicks * 25;
				break;
			case 199:
				frontLayer = new Sprite(291, 47, 48);
				maxSteps = 16;
				posY = owner.y;
				break;
			case 200:
				// State 200 works out side and waitTicks again from the caster's facing, because
				// they may differ from the values set above. Facing 2 gives waitTicks 1 and moves
				// posX 30 right; any other facing moves it 30 left. The caster is also barred from
				// acting.
				side = (byte) target.facing;
				waitTicks = -1;
				if (side == 2) {
					waitTicks = 1;
				}
				frontLayer = new Sprite(292, 78, 24);
				backLayer = new Sprite(293, 50, 14);
				maxSteps = 16;
				scaleBase = 10;
				target.canAct = false;
				posX += waitTicks * 30;
				posY -= 5;
				GameScreen.spawnTimedEffect((short) 30, 0, posX, posY, 800, side, owner);
				break;
			case 201:
				maxSteps = 16;
				scaleBase = 10;
				GameScreen.spawnTimedEffect((short) 30, 0, posX, posY, 400, side, owner);
				posY = target.y;
				break;
			case 202:
				frontLayer = new Sprite(295, 34, 24);
				scaleBase = 12;
				GameScreen.spawnTimedEffect((short) 30, 0, posX, target.y - target.bodyHeight - 10, 400, side,
						owner);
				maxSteps = 16;
				break;
			case 203:
				frontLayer = new Sprite(296, 36, 63);
				maxSteps = 16;
				posY = owner.y;
				break;
			case 204:
				maxSteps = 26;
				backLayer = new Sprite(297, 83, 47);
				shadowLayer = new Sprite(272, 50, 24);
				break;
			case 205:
				frontLayer = new Sprite(224, 22, 28);
				backLayer = new Sprite(32, 45, 45);
				maxSteps = 60;
				break;
			case 208:
				moveToTarget();
				break;
			case 209:
			case 242:
				buildLevelTable();
				break;
			case 210:
			case 243:
				spawnBlast();
				break;
			case 211:
			case 244:
				spawnDoubleShot();
				break;
			case 219:
				frontLayer = new Sprite(323, 92, 64);
				backLayer = new Sprite(183, 20, 54);
				maxSteps = 26;

				GameScreen.spawnTimedEffect((short) 30, 0, posX + waitTicks * 15, posY, 200, side, owner);

				// A fixed integer sequence of 22 entries with -1 gaps, stored next to a snapshot
				// of the caster's position in savedX2/savedY2. State 292 uses the same pattern
				// with a different sequence.
				buffer = new int[] {
						-1, -1, -1, -1, -1,
						0, 0, 1, 1, -1,
						2, 2, 2,
						4, 4,
						5, 5,
						-1,
						6, 6,
						7,
						-1
				};
				savedX2 = target.x;
				savedY2 = target.y;
				break;
			case 224:
			case 301:
				initSpread();
				break;
			case 233:
				frontLayer = new Sprite(107, 50, 54);
				maxSteps = 20;
				break;
			case 245:
			case 251:
				frontLayer = new Sprite(357, 100, 100, 2);
				backLayer = new Sprite(358, 51, 22);
				maxSteps = 22;
				posX += waitTicks * 30;
				// Rows for states 245/251; 249/252 below keep the same layout but raise the last
				// row in each group from 25, 20 and 30 to 35, 30 and 40.
				offsets2 = new int[][] {
						{ 0, 0, 0 },
						{ 0, 10, 0 },
						{ 0, 25, 0 },
						{ 1, 0, -15 },
						{ 1, 10, -5 },
						{ 1, 20, 5 },
						{ 2, 10, 0 },
						{ 2, 15, 5 },
						{ 2, 30, 15 },
						{ 3, 0, 0 },
						{ 3, 10, 0 },
						{ 3, 30, 0 }
				};
				break;
			case 246:
			case 253:
				frontLayer = new Sprite(351, 35, 62);
				backLayer = new Sprite(354, 40, 47);
				maxSteps = 26;
				GameScreen.spawnTimedEffect((short) 30, 0, posX, posY, 400, side, owner);
				break;
			case 247:
			case 254:
				posY = target.y - target.bodyHeight + 8;
				frontLayer = new Sprite(352, 52, 15);
				backLayer = new Sprite(353, 9, 7);
				shadowLayer = new Sprite(355, 9, 10);
				glowLayer = new Sprite(224, 22, 28);
				maxSteps = 24;
				GameScreen.spawnTimedEffect((short) 30, 0, posX, posY, 400, side, owner);
				scaleBase = 140;
				// When the caster stands within 32 units horizontally of aimTarget, it is pushed
				// 32 units (waitTicks << 5) against its facing sign. For example, side 2 gives
				// waitTicks 1, so target.x drops by 32.
				if (GameUtil.abs(target.x - aimTarget.x) < 32) {
					target.x -= waitTicks << 5;
				}

				break;
			case 248:
			case 255:
				initFromTarget();
				break;
			case 249:
			case 252:
				frontLayer = new Sprite(357, 100, 100, 2);
				backLayer = new Sprite(359, 64, 64);
				shadowLayer = new Sprite(183, 20, 54);
				maxSteps = 22;
				posX += waitTicks * 30;
				offsets2 = new int[][] {
						{ 0, 0, 0 },
						{ 0, 10, 0 },
						{ 0, 35, 0 },
						{ 1, 0, -15 },
						{ 1, 10, -5 },
						{ 1, 30, 5 },
						{ 2, 10, 0 },
						{ 2, 15, 5 },
						{ 2, 40, 15 },
						{ 3, 0, 0 },
						{ 3, 10, 0 },
						{ 3, 40, 0 }
				};
				break;
			case 250:
				layoutItems();
				break;
			case 281:
				setupCombo();
				break;
			case 292:
				frontLayer = new Sprite(323, 92, 64);
				backLayer = new Sprite(183, 20, 54);
				maxSteps = 26;

				GameScreen.spawnTimedEffect((short) 30, 0, posX + waitTicks * 15, posY, 200, side, owner);

				buffer = new int[] {
						4, 4, 5, 5,
						4, 4, 5, 5,
						4, 4, 5, 5,
						6, 6,
						0, 0, 0, 0, 0, 0,
						1, 1, 1, 1, 1, 1
				};
				savedX2 = target.x;
				savedY2 = target.y;
				break;
			case 303:
				setupImpact();
				break;
			case 400:
				// State 400 runs over every listener entry, skipping null entries and spawns with
				// no live character. Each found character gets spawn marker 2 and effect 112, with
				// EffectParams.seed redrawn from randomInRange(6, 20) before each effect.
				for (int i = 0; i < listener.size(); i++) {
					Spawn spawn;
					if ((spawn = (Spawn) (listener.get(i))) == null) {
						continue;
					}

					Character mon;
					if ((mon = Character.findAt((int) spawn.type, spawn.id)) == null) {
						continue;
					}

					GameScreen.spawnAt((short) 2, mon.x, mon.y);
					EffectParams.seed = GameUtil.randomInRange(6, 20);
					GameScreen.spawnEffect((short) 112, 0, mon.x, mon.y, side, owner);

				}
				// Unlike the frozen shortcut, state 400 applies effects and then breaks rather
				// than returns, so the push and damage steps below still run.
				applyEffects();
				break;
			case 401:
				// State 401 moves the animation onto aimTarget, spawns marker 4 and effects 63 and
				// 110 there, and draws a new seed before applying effects. Like 400, it falls
				// through to the damage step.
				phase = 1;
				posX = aimTarget.x;
				posY = aimTarget.y;
				GameScreen.spawnAt((short) 4, posX, posY);
				GameScreen.spawnEffect((short) 63, 0, posX, posY, side, owner);
				GameScreen.spawnEffect((short) 110, 0, posX, posY, side, owner);
				EffectParams.seed = GameUtil.randomInRange(1, 5);
				applyEffects();
				break;
			case 10001:
				frontLayer = new Sprite(173, 70, 42, 50, 30);
				backLayer = new Sprite(172, 60, 43);
				posX = target.x;
				posY = target.y - target.bodyHeight / 2;
				phase = -1;
				break;
			case 10002:
				frontLayer = new Sprite(76, 32, 70);
				backLayer = new Sprite(129, 40, 80);
				posX = target.x;
				posY = target.y;
				maxSteps = 22;
				break;
			case 10003:
				frontLayer = new Sprite(77, 64, 75, 43, 50);
				posX = target.x;
				posY = target.y - target.bodyHeight / 4;
				break;
			case 10004:
				frontLayer = new Sprite(174, 40, 40);
				backLayer = new Sprite(26, 40, 40);
				posX = target.x;
				posY = target.y;
				maxSteps = 30;
				break;
			case 10005:
				// The 100xx states store the current side on the caster as savedSide; state 10027
				// later reads it as the direction of its damage effects.
				target.savedSide = side;
				posX = target.x;
				posY = target.y - target.bodyHeight / 2;
				break;
			case 10006:
			case 10011:
				backLayer = new Sprite(172, 60, 43);
				phase = -1;
				break;
			case 10007:
				frontLayer = new Sprite(118, 62, 64, 47, 48);
				backLayer = new Sprite(173, 70, 42, 50, 30);
				break;
			case 10008:
				phase = -1;
				frontLayer = new Sprite(175, 13, 11);
				target.savedSide = side;
				posX = target.x;
				posY = target.y - target.bodyHeight / 2;
				break;
			case 10009:
				target.savedSide = side;
				maxSteps = 30;
				break;
			case 10010:
			case 10013:
				posX = target.x;
				posY = target.y - target.bodyHeight / 2;
				frontLayer = new Sprite(178, 70, 65);
				layerMode = 2;
				break;
			case 10012:
				initCountdown();
				break;
			case 10015:
				scatterDrops();
				break;
			case 10017:
				target.savedSide = side;
				posX = target.x;
				posY = target.y - target.bodyHeight / 4;
				frontLayer = new Sprite(180, 32, 63);
				layerMode = 3;
				break;
			case 10018:
				target.savedSide = side;
				posX = target.x;
				posY = target.y;
				frontLayer = new Sprite(8, 40, 47, 40, 47);
				break;
			case 10019:
				target.savedSide = side;
				posX = target.x;
				posY = target.y;
				maxSteps = 8;
				break;
			case 10020:
				target.savedSide = side;
				posX = target.x;
				posY = target.y - target.bodyHeight / 2;
				frontLayer = new Sprite(189, 37, 62);
				layerMode = 3;
				phase = -1;
				break;
			case 10021:
			case 10022:
				target.savedSide = side;
				posX = target.x;
				posY = target.y - target.bodyHeight / 2;
				frontLayer = new Sprite(181, 47, 63, 38, 51);
				layerMode = 3;
				phase = -1;
				break;
			case 10023:
				maxSteps = 4;
				break;
			case 10024:
				resetMode();
				target.savedSide = side;
				posX = target.x;
				posY = target.y - target.bodyHeight / 2;
				frontLayer = new Sprite(181, 47, 63, 38, 51);
				backLayer = new Sprite(172, 60, 43);
				layerMode = 3;
				phase = -1;
				break;
			case 10025:
				resetMode();
				target.savedSide = side;
				initDive();
				break;
			case 10026:
				posX = target.x;
				posY = target.y - target.bodyHeight / 2;
				frontLayer = new Sprite(182, 56, 80, 40, 57);
				layerMode = 2;
				phase = -1;
				break;
			case 10027:
				// Each bullet gets a damage effect 30 units above it. The effect carries the
				// caster's power, kind and stored savedSide, not the current side.
				for (int i = 0; i < bullets.size(); i++) {
					Projectile shot = (Projectile) bullets.get(i);
					GameScreen.spawnDamageEffect((short) 22, 0, shot.x, shot.y - 30, target.power,
							target.kind, (byte) target.savedSide, owner);
				}
				maxSteps = 10;
				break;
			case 10028:
				glowLayer = new Sprite(242, 49, 28, 2);
				maxSteps = 33;
				posX = aimTarget.x;
				posY = aimTarget.y;
				savedY2 = 240;
				// Each non-null listener entry gets three projectiles, each 200 units above the
				// aim point with a random vertical jitter from randomSigned(-10, 10) and a
				// horizontal offset taken from costs.
				for (int i = 0; i < listener.size(); i++) {
					Spawn spawn;
					if ((spawn = (Spawn) (listener.get(i))) != null) {
						GameScreen.spawnProjectile((short) -1, target, spawn,
								posX + costs[GameUtil
										.randomInt(costs.length)],
								posY - 200
										+ GameUtil.randomSigned(-10, 10));
						GameScreen.spawnProjectile((short) -1, target, spawn,
								posX + costs[GameUtil
										.randomInt(costs.length)],
								posY - 200
										+ GameUtil.randomSigned(-10, 10));
						GameScreen.spawnProjectile((short) -1, target, spawn,
								posX + costs[GameUtil
										.randomInt(costs.length)],
								posY - 200
										+ GameUtil.randomSigned(-10, 10));
					}
				}

				GameScreen.spawnEffect((short) 112, 0, posX, posY + 10, side, owner);
				break;
			case 10030:
				spawnRing();
				break;
			default:
				break;
		}

		// Runs only for the local player's attacks, after the switch, and only for states that did
		// not return early.
		if (target == GameScreen.localPlayer) {
			for (int i = 0; i < listener.size(); i++) {
				Spawn spawn;
				if ((spawn = (Spawn) (listener.get(i))) == null) {
					continue;
				}

				// In bubble mode 1, listed characters are only flagged with skipUpdate and are not
				// moved.
				if (GameScreen.bubbleMode == 1) {
					Character mon;
					if ((mon = Character.findAt((int) spawn.type, spawn.id)) != null) {
						mon.skipUpdate = true;
					}
				} else {
					Character previous;
					// Outside bubble mode, only listed characters of kind 1 that stand less than
					// 32 units horizontally from the caster are pushed.
					if ((previous = Character.findAt((int) spawn.type, spawn.id)) == null
							|| previous.kind != 1) {
						continue;
					}

					int dx;
					if ((dx = GameUtil.abs(target.x - previous.x)) >= 32) {
						continue;
					}

					// push nearby monsters away from the caster
					previous.x += waitTicks * (dx - 32 + 10);
					// Both the shift and the knockback scale with the caster's sign. With
					// waitTicks 1 and dx 10, x changes by 10 - 22 = -12 and knockX = (54 - 10) / 2
					// = 22; with dx 31, x changes by +9 and knockX is 11.
					previous.knockX = (54 - dx) / 2 * waitTicks;
					// Characters in state 4 or 2, or with no hp left, keep the position shift but
					// lose both knock components. All others are put into state 3 with the timer
					// and animation restarted.
					if (previous.state == 4
							|| previous.state == 2
							|| previous.hp <= 0) {
						previous.knockX = 0;
						previous.knockY = 0;
					} else {
						previous.state = 3;
						previous.stateTimer = 0;
						previous.resetAnimation();
					}
				}

			}
		}

		// Cases that set paused have already returned, but paused may also carry over from
		// earlier. When it is clear, damage is applied to listener, and an empty list afterwards
		// makes the animation visible and ends the call with false.
		if (!paused) {
			applyDamage(listener, target, false);
			if (listener.size() == 0) {
				visible = true;
				return false;
			}
		}

		// Reached when damage was skipped or listener still has entries, so the animation should
		// go on.
		return true;
	}

	//</editor-fold>

}
