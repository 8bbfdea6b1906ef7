/*
 * Per-frame update handlers for one battle attack. Each handler reads the inherited frame counter
 * and, at set frames, places effects through gameScreen, aims projectiles, calls strike on
 * targets, and calls finishLevel once its work is done. Targets are resolved from the spawns list
 * through Player3.find, and null entries or unresolved targets are skipped. In-flight objects are
 * kept in effects and particles, updated once per frame and removed after they finish. Many
 * handlers wait after endFrame until those lists are empty before calling finishLevel.
 */
package game5;

// 战斗界面
public final class BattleScreen extends ActorBase {
	/**
	 * In the two pattern handlers this indexes rows of offsets2 and is reset to 0 at endFrame; in
	 * updateSpread it indexes spawns instead.
	 */
	private int spawnIndex; // 施法目标指针
	private int savedX;
	/**
	 * Rows are {dx, dy, variant}; each row is drawn twice, once at +dx and once at -dx.
	 */
	private int[][] offsets2;
	private Player3 target;
	/**
	 * Holds Projectile objects in most handlers but Particle objects in updateBurst and
	 * updateRetreat, whose loops cast every element, so only one kind may be present while a given
	 * handler runs.
	 */
	private ObjectList effects;
	/**
	 * Secondary projectiles launched by updateDive after the dive lands.
	 */
	private ObjectList particles;
	/**
	 * Home point: updateCharge restores posX/posY to it after each jittered shot, updateBurst
	 * returns the player to it at endFrame, and updateSpread uses it as the effect and projectile
	 * origin.
	 */
	private int anchorX;
	private int anchorY;
	private int auxState;
	/**
	 * Two extra projectiles aimed 80 px to either side of game in updatePatternB; they are updated
	 * only while 10 < frame < endFrame.
	 */
	private Projectile leftHitbox;
	private Projectile endPoint;
	/**
	 * Directions toward those two side points, computed at the same time as the side projectiles.
	 */
	private int cooldown;
	private int comboStep;

	// 登场
	private void updateIntro() {
		// The effect sits 15 px behind the actor: -15 when side is 0, +15 otherwise.
		if (frame == 7) {
			gameScreen.addEffectSimple((short) 89, 0, posX + (side == 0 ? -15 : 15), posY + 20, side, player2);
		}

		if (frame >= 7) {
			timer = 6;
		}

		// Every resolved target gets two effects, one 10 px below its y and one at half its
		// height.
		if (frame >= endFrame) {
			applyDelayedOffset(3, 5, 10, false);
			for (int i = 0; i < spawns.size(); i++) {
				SpawnEntry entry = (SpawnEntry) spawns.get(i);
				Player3 charTmp;
				if (entry == null) {
					continue;
				}

				charTmp = Player3.find((int) entry.id, entry.index);

				if (charTmp == null) {
					continue;
				}

				gameScreen.addEffectSimple((short) 52, 0, charTmp.x, charTmp.y + 10, side, player2);
				gameScreen.addEffectSimple((short) 8, 0, charTmp.x, charTmp.y - charTmp.height / 2, side, player2);
			}

			finishLevel();
		}
	}

	private void updatePatternA() {
		if (frame == 1) {
			// Built on frame 1; the loop after endFrame reads it, so frame 1 must have run first.
			offsets2 = (new int[][] { { 34, -30, 1 }, { 67, -44, 1 }, { 100, -42, 2 }, { 126, -17, 1 }, });
		}

		if (frame == 10) {
			if (!checkTargetsGone(3)) {
				int x1 = game - posX;
				// Aims 30 px above the top of the target, since the target's height is subtracted
				// from game2.
				int y1 = game2 - target.height - posY - 30;
				aimProjectile(x1, y1, null);
				aimAngle = directionOf(MathUtil.angle(x1, y1));
				// Pushes the finish 10 frames later, which leaves time for the aim.
				endFrame += 10;
			}
		}

		if (frame == endFrame) {
			applyDelayedOffset(5, 5, 10, true);
			gameScreen.addEffectSimple((short) 120, 0, posX, posY, side, player2);
			for (int i = 0; i < spawns.size(); i++) {
				SpawnEntry entry = (SpawnEntry) spawns.get(i);
				Player3 charTmp;
				if (entry != null) {
					charTmp = Player3.find((int) entry.id, entry.index);

					if (charTmp != null) {
						gameScreen.addEffectSimple((short) 93, 2, charTmp.x + MathUtil.randomOffset(10),
								charTmp.y - charTmp.height / 2 + MathUtil.randomOffset(10), side, player2);
					}
				}

			}
			spawnIndex = 0;
			shots = 0;
			timer = 0;
		}

		// One row per odd frame. With the four rows and endFrame = 20, rows are used at frames 21,
		// 23, 25 and 27, and spawnIndex reaches 4 at 27, which calls finishLevel.
		if (frame > endFrame) {
			// 单数帧
			if (frame % 2 == 1) {
				// 不冻结 则添加视觉特效
				if (!gameState.frozen) {
					for (int i = 0; i < 2; i++) {
						// With row {34, -30, 1}, the pair lands at posX + 34 and posX - 34, both
						// at posY - 30.
						gameScreen.addEffectSimple((short) 120, offsets2[spawnIndex][2],
								posX + offsets2[spawnIndex][0] * (i == 0 ? 1 : -1),
								posY + offsets2[spawnIndex][1], side, player2);
					}
				}
				// Advances even while frozen, so the finish frame does not depend on whether
				// effects were drawn.
				spawnIndex++;

				if (spawnIndex >= offsets2.length) {
					finishLevel();
				}
			}
		}
	}

	private void updatePatternB() {
		if (frame == 1) {
			// Same timing as updatePatternA, but each row's variant is chosen at random once on
			// frame 1.
			offsets2 = (new int[][] { { 40, -60, MathUtil.randomRange(2, 4) }, { 80, -25, MathUtil.randomRange(1, 3) },
					{ 120, -60, MathUtil.randomRange(2, 4) }, { 160, -25, MathUtil.randomRange(2, 4) }, });
		}

		if (frame == 10) {
			if (!checkTargetsGone(3)) {
				int x1 = game - posX;
				int y1 = game2 - target.height - posY - 30;
				aimProjectile(x1, y1, null);
				aimAngle = directionOf(MathUtil.angle(x1, y1));
				endFrame += 10;

				// Set before the two side projectiles below are aimed.
				gap = 14;
				leftHitbox = aimProjectile(game + 80 - posX, y1, new Projectile());
				endPoint = aimProjectile(game - 80 - posX, y1, new Projectile());
				cooldown = directionOf(MathUtil.angle(game + 80 - posX, y1));
				comboStep = directionOf(MathUtil.angle(game - 80 - posX, y1));

			}
		}

		if (frame > 10 && frame < endFrame && leftHitbox != null) {
			leftHitbox.update();
			endPoint.update();
		}

		if (frame == endFrame) {
			applyDelayedOffset(5, 5, 10, true);
			gameScreen.addEffectSimple((short) 168, 1, posX, posY, side, player2);
			for (int i = 0; i < spawns.size(); i++) {
				SpawnEntry entry = (SpawnEntry) spawns.get(i);
				Player3 charTmp;
				if (entry != null) {
					charTmp = Player3.find((int) entry.id, entry.index);

					if (charTmp != null) {
						gameScreen.addEffectSimple((short) 93, 2, charTmp.x + MathUtil.randomOffset(10),
								charTmp.y - charTmp.height / 2 + MathUtil.randomOffset(10), side, player2);
					}
				}

			}
			spawnIndex = 0;
			shots = 0;
			timer = 0;
		}

		if (frame > endFrame) {
			// 单数帧
			if (frame % 2 == 1) {
				// 不冻结 则添加视觉特效
				if (!gameState.frozen) {
					for (int i = 0; i < 2; i++) {
						gameScreen.addEffectSimple((short) 168, offsets2[spawnIndex][2],
								posX + offsets2[spawnIndex][0] * (i == 0 ? 1 : -1),
								posY + offsets2[spawnIndex][1], side, player2);
					}
				}
				spawnIndex++;

				if (spawnIndex >= offsets2.length) {
					finishLevel();
				}
			}
		}
	}

	private void updateSpecial() {
		if (frame == 10) {
			if (!checkTargetsGone(3)) {
				int x1 = game - posX;
				int y1 = game2 - target.height - posY - 30;

				aimProjectile(x1, y1, null);
				aimAngle = directionOf(MathUtil.angle(x1, y1));
				// Types 69 and 194 skip the start effect here; they instead add burst effects at
				// endFrame.
				if (attackType != 69 && attackType != 194) {
					gameScreen.addEffectSimple((short) 5, 0, posX, posY, side, player2);
				}

				endFrame += 10;
			}
		}

		if (frame >= endFrame) {

			// Stays 0 for type 67; 68 uses 1, and 69 and 194 use 2.
			int effectId = 0;
			if (attackType == 68) {
				effectId = 1;
			} else if (attackType == 69) {
				applyDelayedOffset(5, 5, 10, true);
				effectId = 2;

				gameScreen.addEffectSimple((short) 48, 0, posX - 30 + MathUtil.randomOffset(10),
						posY - 30 + MathUtil.randomOffset(10), side, player2);

				gameScreen.addEffectSimple((short) 48, 0, posX + 30 + MathUtil.randomOffset(10),
						posY - 30 + MathUtil.randomOffset(10), side, player2);

			} else if (attackType == 194) {
				applyDelayedOffset(5, 5, 10, true);
				effectId = 2;

				gameScreen.addEffectSimple((short) 120, 0, posX - 30 + MathUtil.randomOffset(10),
						posY - 30 + MathUtil.randomOffset(10), side, player2);

				// Type 194 adds four bursts: two 30 px up and to each side, and two level with the
				// actor 60 px to each side.
				gameScreen.addEffectSimple((short) 120, 0, posX + 30 + MathUtil.randomOffset(10),
						posY - 30 + MathUtil.randomOffset(10), side, player2);

				gameScreen.addEffectSimple((short) 120, 0, posX - 60 + MathUtil.randomOffset(10),
						posY + MathUtil.randomOffset(10), side, player2);

				gameScreen.addEffectSimple((short) 120, 0, posX + 60 + MathUtil.randomOffset(10),
						posY + MathUtil.randomOffset(10), side, player2);

			}
			gameScreen.addEffectSimple((short) 48, effectId, posX, posY, side, player2);

			for (int i = 0; i < spawns.size(); i++) {
				SpawnEntry entry = (SpawnEntry) spawns.get(i);
				Player3 charTmp;
				if (entry != null) {
					charTmp = Player3.find((int) entry.id, entry.index);

					if (charTmp != null) {
						if (attackType == 67) {
							strike(0, charTmp);
							gameScreen.addEffectSimple((short) 1, 0, charTmp.x, charTmp.y - charTmp.height / 2, side,
									player2);

						} else if (attackType == 68) {
							strike(1, charTmp);
							gameScreen.addEffectSimple((short) 1, 0, charTmp.x + MathUtil.randomOffset(10),
									charTmp.y - charTmp.height / 2 + MathUtil.randomOffset(10), side, player2);

							gameScreen.addEffectSimple((short) 1, 0, charTmp.x + MathUtil.randomOffset(10),
									charTmp.y - charTmp.height / 2 + MathUtil.randomOffset(10), side, player2);

						} else if (attackType == 69) {
							// Checks the list position, not the count of resolved targets, so if
							// the first entry is null or unresolved no target gets strike(2); the
							// other targets only get a beam effect from the actor to their centre.
							if (i == 0) {
								strike(2, charTmp);
							} else {
								gameScreen.addEffectFull((short) 49, 0, posX, posY, charTmp.centerX, charTmp.centerY,
										side, player2);
							}
						}

						// Every resolved target gets this effect whatever its type; type 194 gets
						// no strike in this loop.
						gameScreen.addEffectSimple((short) 93, 2, charTmp.x + MathUtil.randomOffset(10),
								charTmp.y - charTmp.height / 2 + MathUtil.randomOffset(10), side, player2);

					}
				}

			}
			finishLevel();
		}
	}

	// 位移轮换
	private void updateDash() {
		// The player is made visible again only if targets remain.
		if (frame >= endFrame || checkTargetsGone(1)) {
			if (!checkTargetsGone(1)) {
				player.hidden = false;
			}
			finishLevel();

		} else {
			// 位移动画
			if (frame >= 3 && frame <= 11 || frame >= 26 && frame <= 30) {
				player.hidden = true;
			} else {
				player.hidden = false;
			}

			if (frame == 8) {
				int offset = 20;
				// Lands 20 px beside the target, on the -x side when side is 2. For example, with
				// game = 300 and side 0, player.x becomes 320.
				if (side == 2) {
					offset = -20;
				}
				player.x = game + offset;
				player.y = game2;
			}

			if (frame == 12) {
				gameScreen.addEffectSimple((short) 1, 0, game + MathUtil.randomOffset(10),
						game2 - 5 + MathUtil.randomOffset(10), side, player2);
			}

			if (frame == 20) {
				gameScreen.addEffectSimple((short) 1, 0, game + MathUtil.randomOffset(10),
						game2 - 5 + MathUtil.randomOffset(10), side, player2);
				strike(0, target);
			}

			if (frame == 30) {
				player.x = posX;
				player.y = posY;
			}
		}
	}

	// 短程弹幕
	private void updateShortVolley() {
		// Two hits, at frames 2 and 6, each with a jittered hit effect on the target point.
		if (frame == 2) {
			gameScreen.addEffectSimple((short) 1, 0, game + MathUtil.randomOffset(10), game2 + MathUtil.randomOffset(10),
					side, player2);
			strike(0, target);
		}
		if (frame == 6) {
			gameScreen.addEffectSimple((short) 1, 0, game + MathUtil.randomOffset(10), game2 + MathUtil.randomOffset(10),
					side, player2);
			strike(0, target);
		}

		if (frame >= endFrame) {
			finishLevel();
		}
	}

	// 追踪弹道
	private void updateHoming() {
		if (frame == 2) {
			if (!checkTargetsGone(1)) {
				// The companion is set to state 1 while the shot is out and back to 0 at the
				// finish, only when targets remain.
				if (player.companion != null) {
					player.companion.setState((byte) 1);
				}
			}

			// 发射弹道
			Projectile proj = new Projectile();
			int xxx = game - posX;
			int yyy = game2 - posY;
			proj.side = side;
			proj.variant = 1;
			aimProjectile(xxx, yyy, proj);

			effects.add(proj);
		}

		for (int i = 0; i < effects.size(); i++) {
			Projectile proj = (Projectile) effects.get(i);

			proj.update();
			// An outbound shot (variant 1) strikes, then spawns a return shot (variant 2); the
			// return shot is removed without striking.
			if (proj.step >= proj.steps) { // 子弹飞行到目标点后爆炸

				if (proj.variant == 1) {
					// 交换起点与终点后返回
					Projectile proj2 = new Projectile();
					gameScreen.addEffectSimple((short) 1, 0, game, game2, side, player2);
					strike(1, target);
					// Swaps origin and target point, so the return shot flies back along the same
					// line. The swap persists: afterwards posX/posY hold the old target point and
					// game/game2 the actor's start.
					int tmpX = posX;
					int tmpY = posY;

					posX = game;
					posY = game2;

					game = tmpX;
					game2 = tmpY;

					int xxx = game - posX;
					int yyy = game2 - posY;
					proj2.side = side;
					proj2.variant = 2;
					aimProjectile(xxx, yyy, proj2);

					// Appended at the end of the list, so the loop reaches it and updates it in
					// this same frame.
					effects.add(proj2);

				}
				effects.remove(proj);
				// Steps back one index after the removal so the next element is not skipped.
				i--;
			}
		}

		if (frame >= endFrame) {
			// Waits past endFrame until the return shot is gone.
			if (effects.size() == 0) {
				if (!checkTargetsGone(1)) {
					if (player.companion != null) {
						player.companion.setState((byte) 0);
					}
				}

				finishLevel();

			}
		}
	}

	// 散花弹幕
	private void updateSpread() {
		if (frame == 18) {
			gameScreen.addEffect((short) 30, 0, anchorX, anchorY, 300, side, player2);
		}
		if (frame == 28) {
			applyDelayedOffset(2, 6, 10, false);
			Projectile proj = new Projectile();
			// A 260 px horizontal sweep, toward -x unless side is 2; y is then forced back to
			// anchorY after aiming.
			int xxx = -260;
			if (side == 2) {
				xxx = 260;
			}
			proj = aimProjectile(xxx, 0, proj);
			proj.y = anchorY;
			effects.add(proj);
		}

		// 结束

		if (frame >= endFrame) {
			if (effects.size() == 0) {
				finishLevel();
			}
		}

		for (int i = 0; i < effects.size(); i++) {
			Projectile proj = (Projectile) effects.get(i);

			proj.update();
			if (proj.step >= proj.steps) { // 飞行结束后移除
				effects.remove(proj);
				i--;
			}
		}

		if (frame > 28) {
			// Hits one spawn entry per even frame after 28; with three entries, the hits come on
			// frames 30, 32 and 34. The index advances past null or unresolved entries too.
			if (frame % 2 == 0 && spawnIndex < spawns.size()) {
				SpawnEntry entry = (SpawnEntry) spawns.get(spawnIndex);
				spawnIndex++;
				if (entry != null) {
					Player3 charTmp = Player3.find((int) entry.id, entry.index);

					if (charTmp != null) {
						strike(1, charTmp);

						gameScreen.addEffectSimple((short) 48, 1, charTmp.x, charTmp.y - charTmp.height / 2, side,
								player2);
					}
				}

			}
		}
	}

	// 落雷弹幕
	private void updateRain() {
		Projectile proj; // 子弹索引

		// Updated before the launch below, so shots launched at frame 2 first move at frame 3.
		for (int i = 0; i < effects.size(); i++) {
			proj = (Projectile) effects.get(i);
			proj.update();
			if (proj.step >= proj.steps) { // 子弹飞行到目标点后爆炸
				// Arrival shows a hit effect jittered around the stored target's mid-height; no
				// strike is called in this handler.
				gameScreen.addEffectSimple((short) 1, 0, proj.target.x + MathUtil.randomOffset(5),
						proj.target.y - proj.target.height / 2 + MathUtil.randomOffset(5), side, player2);

				effects.remove(proj);
				i--;
			}
		}

		// 发射弹道
		if (frame == 2) {
			Player3 charTmp;

			for (int i = 0; i < spawns.size(); i++) {
				SpawnEntry entry = (SpawnEntry) spawns.get(i);

				if (entry != null) {
					charTmp = Player3.find((int) entry.id, entry.index);

					if (charTmp != null) {
						proj = new Projectile();
						proj = aimProjectile(charTmp.x - posX, charTmp.y - charTmp.height / 2 - posY, proj);
						proj.target = charTmp;
						proj.variant = MathUtil.randomInt(2);
						effects.add(proj);
					}

				}
			}

		}

		if (frame >= endFrame && effects.size() == 0) {
			finishLevel();
		}
	}

	private void updateWing() {
		if (frame == 18) {
			gameScreen.addEffectSimple((short) 57, 0, posX + (side == 2 ? 45 : -45), posY + 12, side, player2);

		}
		if (frame > 18 && frame < 28) {
			if (frame % 2 == 1) { // 交替循环
				// The distance grows with the frame: at frame 19 it is 40 + 30 * (1 + 0) = 70, at
				// frame 21 it is 100, and at frame 27 it is 190. It is positive for side 2 and
				// negative otherwise.
				gameScreen.addEffectSimple((short) 58, 0, posX + (side == 2 ? (40 + 30 * (1 + (frame - 18) / 2))
						: -(40 + 30 * (1 + (frame - 18) / 2))), posY + 30, side, player2);
				gameScreen.addEffectSimple((short) 59, 0, posX + (side == 2 ? (40 + 30 * (1 + (frame - 18) / 2))
						: -(40 + 30 * (1 + (frame - 18) / 2))), posY + 30, side, player2);

				applyDelayedOffset(2, 5, 10, false);
			}
		}

		if (frame >= endFrame) {
			finishLevel();
		}
	}

	// 俯冲
	private void updateDive() {
		if (frame == 2) {
			savedX += anchorX;
		}
		if (frame == 10) {
			if (!checkTargetsGone(2)) {
				applyDelayedOffset(3, 5, 10, false);
				Projectile proj = new Projectile();
				// The dive is aimed at the target's mid-height.
				proj = aimProjectile(target.x - posX, target.y - target.height / 2 - posY, proj);
				gameScreen.addEffectSimple((short) 12, 1, posX, posY, side, player2);
				effects.add(proj);
			}
		}

		for (int i = 0; i < effects.size(); i++) {
			Projectile proj = (Projectile) effects.get(i);
			proj.update();
			if (proj.step >= proj.steps) { // 飞行到目标点
				// On landing, the actor position moves to where the dive ended, and the follow-up
				// shots start from there.
				posX = proj.x;
				posY = proj.y;
				// 发射弹道
				for (int k = 0; k < spawns.size(); k++) {
					SpawnEntry entry = (SpawnEntry) spawns.get(k);

					Player3 charTmp;
					if (entry != null) {

						charTmp = Player3.find((int) entry.id, entry.index);

						if (charTmp != null) {
							// The value is rerolled before each follow-up shot is aimed.
							gap = 8 + MathUtil.randomInt(5);
							Projectile proj2 = new Projectile();
							proj2 = aimProjectile(charTmp.x - posX, charTmp.y - charTmp.height / 2 - posY, proj2);
							proj2.target = charTmp;
							particles.add(proj2);
						}
					}
				}

				gameScreen.addEffectSimple((short) 57, 0, posX, posY, side, player2);

				// 补给没命中角色的弹幕
				if (particles.size() < 8) {
					for (int k = particles.size(); k < 8; k++) {
						gap = 8 + MathUtil.randomInt(5);
						Projectile proj2 = new Projectile();
						proj2 = aimProjectile(MathUtil.randomOffset(120), MathUtil.randomOffset(50), proj2);
						particles.add(proj2);
					}
				}

				effects.remove(proj);
				i--;
			}
		}

		for (int i = 0; i < particles.size(); i++) {
			Projectile proj = (Projectile) particles.get(i);
			proj.update();

			// The check uses == so each particle strikes at most once; it is kept until step
			// exceeds steps + 8 and only then removed.
			if (proj.step == proj.steps) {
				if (proj.target != null) {
					gameScreen.addEffectSimple((short) 1, 0, proj.x + MathUtil.randomOffset(5),
							proj.y + MathUtil.randomOffset(5), side, player2);
					strike(0, proj.target);

				}
			}

			if (proj.step > proj.steps + 8) {
				particles.remove(proj);
				i--;
			}

		}

		// Finishes only when both lists are empty, so any follow-up shots must run out first.
		if (frame >= endFrame && particles.size() == 0 && effects.size() == 0) {
			finishLevel();
		}
	}

	private void updateCharge() {
		if (frame == 2) {
			// anchorX is used here as an offset before being overwritten with the shifted home
			// position.
			posX += anchorX;
			anchorX = posX;
			anchorY = posY;
		}
		if (frame == 10) {
			Projectile proj; // 弹道变量
			Player3 charTmp; // 角色变量

			for (int i = 0; i < spawns.size(); i++) {
				SpawnEntry entry = (SpawnEntry) spawns.get(i);
				if (entry != null) {
					charTmp = Player3.find((int) entry.id, entry.index);

					if (charTmp != null) {
						// Two shots per target, each from a jittered origin; only the first
						// carries the target, so each target is struck once per pair.
						for (int q = 0; q < 2; q++) {
							proj = new Projectile();
							if (side == 0) {
								posX += MathUtil.randomInt(10);
							} else {
								posX -= MathUtil.randomInt(10);
							}

							posY += MathUtil.randomOffset(25);

							int x1 = charTmp.x - posX;
							int y1 = charTmp.y - charTmp.height / 2 - posY;

							proj = aimProjectile(x1, y1, proj);

							proj.variant = directionOf(MathUtil.angle(x1, y1));
							gameScreen.addEffectSimple((short) 3, 0, posX, posY, side, player2);
							if (q == 0) {
								proj.target = charTmp;
							}

							effects.add(proj);

							// Resets to home after every shot so the jitter does not build up.
							posX = anchorX;
							posY = anchorY;
						}
					}
				}
			}

			// 补给
			if (effects.size() < 8) {
				for (int i = effects.size(); i < 8; i++) {
					proj = new Projectile();

					if (side == 0) {
						posX += MathUtil.randomInt(10);
					} else {
						posX -= MathUtil.randomInt(10);

					}

					posY += MathUtil.randomOffset(25);

					// The filler lands 120 ± 30 px away horizontally, negated for side 0.
					int xx = 120 + MathUtil.randomOffset(30);
					int yy = MathUtil.randomOffset(50);

					if (side == 0) {
						xx = -xx;
					}

					proj = aimProjectile(xx, yy, proj);

					proj.variant = directionOf(MathUtil.angle(xx, yy));
					gameScreen.addEffectSimple((short) 3, 0, posX, posY, side, player2);
					effects.add(proj);

					posX = anchorX;
					posY = anchorY;
				}
			}

		}

		for (int i = 0; i < effects.size(); i++) {
			Projectile proj = (Projectile) effects.get(i);
			proj.update();

			if (proj.step == proj.steps) {
				if (proj.target != null) {
					gameScreen.addEffectSimple((short) 1, 0, proj.x + MathUtil.randomOffset(5),
							proj.y + MathUtil.randomOffset(5), side, player2);
					strike(0, proj.target);
				}
			}
			if (proj.step > proj.steps + 10) {
				effects.remove(proj);
				i--;
			}
		}
		if (frame >= endFrame && effects.size() == 0) {
			finishLevel();
		}
	}

	// 打气体
	private void updateBurst() {
		// Parsed as (finished and empty) or targets gone. finishLevel does not return, so the rest
		// of the method still runs in that frame.
		if (frame >= endFrame && effects.size() == 0 || checkTargetsGone(1)) {
			if (!checkTargetsGone(1)) {
				player.hidden = false;
			}
			finishLevel();

		}
		// The shake puts the player 3 px right at frames 0 and 4 and 3 px left at frames 2 and 8.
		if (frame <= 8) {
			if (frame == 0 || frame == 4) {
				player.x = posX + 3;
			}
			if (frame == 2 || frame == 8) {
				player.x = posX - 3;
			}
		} else {
			if (frame < endFrame) {
				if (frame == 10) {
					spawnProjectiles(0, game + MathUtil.randomOffset(30), game2 - 10 + MathUtil.randomOffset(30),
							MathUtil.randomRange(2, 5));
					strike(0, target);
				} else if (frame % 4 == 0) {
					spawnProjectiles(MathUtil.randomInt(4), game + MathUtil.randomOffset(30),
							game2 - 10 + MathUtil.randomOffset(30), MathUtil.randomRange(2, 5));

					strike(0, target);
				}

				// The player blinks at random: a hidden player reappears when randomInt(5) gives
				// 0, and a visible one hides and jumps near the target when randomInt(3) gives 0.
				if (player.hidden) {
					if (MathUtil.randomInt(5) == 0) {
						player.hidden = false;
					}
				} else {
					if (MathUtil.randomInt(3) == 0) {
						player.hidden = true;
						player.x = game + MathUtil.randomOffset(30);
						player.y = game2 + MathUtil.randomOffset(30);
					}
				}

				if (MathUtil.randomInt(5) == 0) {
					Particle particle = new Particle();
					particle.x = game + MathUtil.randomOffset(30);
					particle.y = game2 + MathUtil.randomOffset(30);
					particle.kind = 4;
					particle.lifetime = 3;
					particle.direction = (MathUtil.randomInt(2) == 0) ? 0 : 2;
					effects.add(particle);

					applyDelayedOffset(3, 5, 10, false);

				}

			}
		}
		// The return puff appears at home two frames before the player is put back there at
		// endFrame.
		if (frame == endFrame - 2) {
			Particle particle = new Particle();
			particle.x = anchorX;
			particle.y = anchorY;
			particle.kind = 4;
			particle.lifetime = 2;
			particle.direction = side;
			effects.add(particle);
		}
		if (frame == endFrame) {
			player.hidden = false;
			player.x = anchorX;
			player.y = anchorY;
		}
		for (int i = 0; i < effects.size(); i++) {
			Particle particle = (Particle) effects.get(i);
			particle.update();
			if (particle.age >= particle.lifetime) {
				effects.remove(particle);
				i--;
			}

		}
	}

	// 按类型生成一串粒子
	private void spawnProjectiles(int type, int x, int y, int count) {
		// Each type lays count particles 7 px apart. With type 0, side 2, x = 100 and count 3, the
		// particles sit at x = 100, 107 and 114 and rise. Types not handled here add nothing.
		if (type == 0) {
			for (int i = 0; i < count; i++) {
				Particle particle = new Particle();
				particle.y = y;
				if (side == 2) {
					particle.x = x + i * 7;
				} else {
					particle.x = x - i * 7;
				}
				particle.velocityY = -7;
				particle.kind = 2;
				particle.lifetime = 5;
				particle.direction = MathUtil.randomInt(2) == 0 ? 0 : 2;
				effects.add(particle);
			}
			return;
		}
		// A column falling along y, moving left at 5 per step.
		if (type == 1) {
			for (int i = 0; i < count; i++) {
				Particle particle = new Particle();
				particle.y = y + i * 7;
				particle.x = x;
				particle.velocityX = -5;
				particle.kind = 3;
				particle.lifetime = 5;
				particle.direction = MathUtil.randomInt(2) == 0 ? 0 : 2;
				effects.add(particle);
			}
			return;
		}
		// Types 2 and 3 make the same column drifting 3 per step, rightward for side 0; they
		// differ only in kind.
		if (type == 2) {
			for (int i = 0; i < count; i++) {
				Particle particle = new Particle();
				particle.y = y + i * 7;
				particle.x = x;
				particle.velocityX = -3;
				if (side == 0) {
					particle.velocityX = 3;
				}
				particle.kind = 0;
				particle.lifetime = 4;
				particle.direction = MathUtil.randomInt(2) == 0 ? 0 : 2;
				effects.add(particle);
			}
			return;
		}
		if (type == 3) {
			for (int i = 0; i < count; i++) {
				Particle particle = new Particle();
				particle.y = y + i * 7;
				particle.x = x;
				particle.velocityX = -3;
				if (side == 0) {
					particle.velocityX = 3;
				}
				particle.kind = 1;
				particle.lifetime = 4;
				particle.direction = MathUtil.randomInt(2) == 0 ? 0 : 2;
				effects.add(particle);
			}
			return;
		}
	}

	private void updateRetreat() {
		if (frame == 2) {
			int offset = 14;
			if (side == 2) {
				offset = -14;
			}
			// Stands 14 px beside the target; the frame-5 shift below moves posX back onto game
			// itself.
			posX = game + offset;
			// The actor's point is at half the player's height above the target's feet, while the
			// player stands at game2.
			posY = game2 - player.height / 2;

			player.x = posX;
			player.y = game2;
		}

		if (frame == 4) {
			player.hidden = false;
		}

		if (frame == 5) {
			// Cancels the frame-2 offset: for side 2, game - 14 + 14 = game.
			posX += (side == 2 ? 14 : -14);

			for (int i = 0; i < 3; i++) {
				Particle particle = new Particle();
				particle.y = posY;
				if (side == 2) {
					particle.x = posX + 7 * i;
				} else {
					particle.x = posX - 7 * i;
				}

				particle.velocityY = -10;
				particle.kind = 2;
				particle.lifetime = 5;
				effects.add(particle);
			}
		}
		if (frame > 5) {
			// The lift ramps over frames 6–10 (player 0 to 40, target 0 to 48), then holds at 50
			// and 60 through frame 14 while the player drifts 5 per frame.
			if (frame < 11) {
				player.offsetY = 10 * (frame - 6);
				target.offsetY = 12 * (frame - 6);
			} else if (frame < 15) {
				player.offsetY = 50;
				target.offsetY = 60;
				player.driftX = -5;
				if (side == 0) {
					player.driftX = 5;
				}
			}
		}
		if (frame == 8) {
			strike(0, target);
		}
		for (int i = 0; i < effects.size(); i++) {
			Particle particle = (Particle) effects.get(i);
			particle.update();
			if (particle.age >= particle.lifetime) {
				effects.remove(particle);
				i--;
			}
		}
		if (frame == 13) {
			strike(1, target);
			for (int i = 0; i < 3; i++) {
				Particle particle = new Particle();
				// The column starts at the lifted height, since offsetY is 50 at frame 13.
				particle.y = posY - player.offsetY + 7 * i;
				particle.x = posX;
				particle.velocityX = -3;
				if (side == 0) {
					particle.velocityX = 3;
				}
				particle.kind = 0;
				particle.lifetime = 4;
				effects.add(particle);
			}
		}
		if (frame >= endFrame) {
			// Waits for the particles to expire, then clears the player's lift before finishing.
			if (effects.size() == 0) {
				applyDelayedOffset(3, 5, 10, false);
				player.offsetY = 0;
				finishLevel();
			}
		}
	}

}
