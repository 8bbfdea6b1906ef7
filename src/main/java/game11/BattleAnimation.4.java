package game11;

public final class BattleAnimation extends Actor2 {

	private int[][] swingOffsets;
	private int[][] offsets;
	private int[][] trailOffsets;
	private int slide;
	private Sprite[] silhouette;
	private Fighter target;
	private ItemList effects;
	private ItemList debris;
	private ItemList extraItems;
	private int tileX;
	private int tileY;
	private Bullet flashA;
	private Bullet flashB;
	private int flashAFrame;
	private int flashBFrame;

	// Draws the current effect; the state id picks the sprite sheets and the frames to show.
	public final void paint(Painter gfx) {
		try {
			switch (state) {
				case -1:
					// This state only draws particles and advances them every two levels.
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						largeSheet.draw(p.level / 2 % largeSheet.frameCount, p.x, p.y, 0, 3, gfx);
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
					smallSheet.draw(step / frameDivisor % smallSheet.frameCount, baseX, baseY, flip, 3, gfx);
					return;
				case 1:
				case 37:
					smallSheet.draw(step / frameDivisor % smallSheet.frameCount, baseX, baseY, flip, 3, gfx);
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						largeSheet.draw(p.level % largeSheet.frameCount, p.x, p.y, flip, 3, gfx);
					}
					return;
				case 2:
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						smallSheet.drawShifted(p.kind, p.x, p.y, 0, 33, gfx);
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
								frame = largeSheet.columns - (p.duration - p.level);
							}
							largeSheet.drawAnchored(frame, p.x / 1000, p.y / 1000, 0, 3, gfx);
						} else {
							int frame = 0;
							if (p.level < p.duration - 3) {
								// The phase offset staggers the 3-frame loop between particles, so
								// neighbours spawned on the same tick do not flash in step.
								frame = (p.level + p.phase) % 3;
							} else {
								frame = smallSheet.columns - (p.duration - p.level);
							}
							smallSheet.drawAnchored(frame, p.x / 1000, p.y / 1000, 0, 3, gfx);
						}
					}
					for (int i = 0; i < debris.size(); i++) {
						Particle p;
						if ((p = (Particle) debris.get(i)).kind == 0) {
							largeSheet.drawAnchored(p.level % largeSheet.columns, p.x, p.y, 0, 3, gfx);
						} else if (p.kind == 1) {
							mediumSheet.drawAnchored(p.level / 2 % 3, p.x, p.y, 0, 33, gfx);
						}
					}
					if (step >= 13 && step <= 23) {
						extraSheet.drawAnchored(step / 2 % 3, baseX, baseY + 8, 0, 33, gfx);
						return;
					}
					if (step >= 8 && step <= 28) {
						smallSheet.drawAnchored(step % 5, baseX, baseY + 3, 0, 33, gfx);
						return;
					}
					break;
				case 4:
				case 230:
					// This guard keeps step within frameIds.
					if (step >= 0 && step < frameIds.length) {
						mediumSheet.draw(frameIds[step], baseX, baseY + 4, 0, 33, gfx);
					}
					for (int i = 0; i < debris.size(); i++) {
						Particle p = (Particle) debris.get(i);
						extraSheet.draw(p.level / 2 % extraSheet.frameCount, p.x, p.y, 0, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p;
						if ((p = (Particle) effects.get(i)).level >= p.phase) {
							if (p.kind == 0) {
								smallSheet.draw(0, p.x, p.y, 0, 3, gfx);
							} else if (p.kind == 1 && smallSheet.getImage() != null) {
								// Subtracting p.facing from the cell height crops the bottom of
								// frame 0 here, so on this kind the field is used as a crop
								// amount, not as a direction.
								gfx.drawRegion(smallSheet.getImage(), 0, 0, smallSheet.cellWidth, smallSheet.cellHeight - p.facing, 0, p.x, p.y, 33);
							}
						}
					}
					return;
				case 5:
				case 231:
					for (int i = 0; i < debris.size(); i++) {
						Particle p = (Particle) debris.get(i);
						extraSheet.draw(p.level / 2 % extraSheet.frameCount, p.x, p.y, 0, 3, gfx);
					}
					if (step >= 10 && step <= 15) {
						smallSheet.draw(0, baseX + offsets[0][0] * scale, baseY + offsets[0][1], flip, 3, gfx);
					}
					if (step > 15 && step <= 17) {
						smallSheet.draw(1, baseX + offsets[1][0] * scale, baseY + offsets[1][1], flip, 3, gfx);
					}
					if (step > 17 && step <= 26) {
						largeSheet.draw((step - 18) / 3, baseX + offsets[2][0] * scale, baseY + offsets[2][1], flip, 3, gfx);
						return;
					}
					break;
				case 6:
				case 232:
					if (step >= 20 && step <= 24) {
						smallSheet.draw((step - 30) / 2, baseX, baseY, flip, 3, gfx);
					}
					for (int i = 0; i < debris.size(); i++) {
						Particle p;
						if ((p = (Particle) debris.get(i)).kind == 1) {
							extraSheet.draw(3 + p.level % 3, p.x, p.y, 0, 3, gfx);
						} else {
							mediumSheet.draw(p.level % mediumSheet.frameCount, p.x, p.y, 0, 3, gfx);
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						largeSheet.draw(bullet.kind / 2, bullet.x, bullet.y, flip, 3, gfx);
					}
					return;
				case 7:
				case 141:
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						drawSheetFrame(gfx, smallSheet, bullet.kind, bullet.x, bullet.y);
					}
					return;
				case 9:
				case 53:
				case 163:
					if (step < 3) {
						smallSheet.draw(step, baseX, baseY, flip, 3, gfx);
						return;
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						// The cycle selects a row of the shifted sheet, and age walks through its
						// columns.
						largeSheet.drawShifted(cycle * largeSheet.columns + bullet.age % largeSheet.columns, bullet.x, bullet.y, 0, 3, gfx);
						if (state != 9) {
							mediumSheet.draw(RandomUtil.nextInt(mediumSheet.frameCount), bullet.x, bullet.y, 0, 3, gfx);
						}
					}
					return;
				case 10:
				case 234:
					if (!targetGone(1)) {
						if (step >= 7) {
							smallSheet.draw((step - 7) / 2, player.posX, player.posY, flip, 33, gfx);
						}
						if (step >= 7 && step <= 16) {
							largeSheet.draw((step - 11) / 2 % largeSheet.frameCount, player.posX, player.posY - player.raise + 5, flip, 33, gfx);
						}
						if (step >= 24 && step <= 29) {
							largeSheet.draw((2 - (step - 34)) / 2 % largeSheet.frameCount, player.posX, player.posY - player.raise + 5, flip, 33, gfx);
						}
					}
					for (int i = 0; i < debris.size(); i++) {
						Particle p;
						if ((p = (Particle) debris.get(i)).kind == 1) {
							iconSheet.draw(3 + p.level % 3, p.x, p.y, 0, 3, gfx);
						} else {
							extraSheet.draw(p.level % extraSheet.frameCount, p.x, p.y, 0, 3, gfx);
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						mediumSheet.draw(bullet.age / 2 % mediumSheet.frameCount, bullet.x, bullet.y, flip, 3, gfx);
					}
					return;
				case 11:
					if (step > 3 && step < 12) {
						mediumSheet.drawShifted(cycle * mediumSheet.columns + step % mediumSheet.columns, auraX, auraY, flip, 3, gfx);
						extraSheet.draw(RandomUtil.nextInt(extraSheet.frameCount), auraX, auraY, flip, 3, gfx);
						largeSheet.draw(step % largeSheet.frameCount, baseX, baseY, 0, 33, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw(bullet.age % smallSheet.frameCount, bullet.x, bullet.y, 0, 33, gfx);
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
					if (!targetGone(1)) {
						if (step >= 7 && step <= 12) {
							smallSheet.draw((step - 7) / 2, player.posX, player.posY, flip, 33, gfx);
						}
						if (step >= 9 && step <= 11) {
							largeSheet.draw((step - 9) % largeSheet.frameCount, player.posX, player.posY - player.raise + 5, flip, 33, gfx);
						}
						if (step >= 18 && step <= 20) {
							largeSheet.draw((2 - (step - 18)) % largeSheet.frameCount, player.posX, player.posY - player.raise + 5, flip, 33, gfx);
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						if (state == 13) {
							mediumSheet.draw(0, bullet.x, bullet.y, flip, 3, gfx);
						} else if (mediumSheet.getImage() != null) {
							gfx.drawRegion(mediumSheet.getImage(), 0, 0, mediumSheet.cellWidth, 62, 0, bullet.x, bullet.y, 33);
						}
					}
					for (int i = 0; i < debris.size(); i++) {
						Particle p = (Particle) debris.get(i);
						extraSheet.draw(p.level % extraSheet.frameCount, p.x, p.y, 0, 3, gfx);
					}
					return;
				case 16:
				case 51:
					if (step < limit) {
						largeSheet.drawShifted(cycle * largeSheet.columns + step % largeSheet.columns, baseX, baseY, flip, 3, gfx);
						// The secondary random overlay is optional.
						if (smallSheet != null) {
							smallSheet.drawShifted(cycle * smallSheet.columns + RandomUtil.nextInt(smallSheet.columns), baseX, baseY, flip, 3, gfx);
							return;
						}
					}
					break;
				case 18:
					for (int i = 0; i < debris.size(); i++) {
						Particle p = (Particle) debris.get(i);
						largeSheet.draw(p.level / 2 % largeSheet.frameCount, p.x, p.y, flip, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw(0, bullet.x, bullet.y, variant, 3, gfx);
					}
					return;
				case 19:
					if (!targetGone(1) && step >= 1 && step <= 12) {
						smallSheet.draw(step / 2 % smallSheet.frameCount, player.posX, player.posY, 0, 33, gfx);
						return;
					}
					break;
				case 20:
					if (step >= 17 && step <= 24) {
						smallSheet.draw((step - 17) / 2, baseX, baseY, flip, 33, gfx);
						return;
					}
					break;
				case 22:
				case 98:
					if (!targetGone(1)) {
						if (step < 5) {
							largeSheet.draw(step % largeSheet.frameCount, player.posX, player.posY - player.raise, 0, 33, gfx);
						}
						if (step >= 10 && step <= 14) {
							smallSheet.draw(step % smallSheet.frameCount, player.posX, player.posY - player.raise, 0, 33, gfx);
							return;
						}
					}
					break;
				case 23:
					// The sprite stays visible until step reaches slide.
					if (step < slide) {
						smallSheet.draw(3, baseX, baseY, 0, 3, gfx);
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
					if (step % 4 < 2) {
						drawSheetFrame(gfx, smallSheet, variant, baseX, baseY);
						return;
					}
					drawSheetFrame(gfx, largeSheet, variant, baseX, baseY);
					return;
				case 28:
					smallSheet.draw(step / 2 % smallSheet.frameCount, baseX, baseY, 0, 3, gfx);
					return;
				case 29:
					smallSheet.draw(step % smallSheet.frameCount, player.posX, player.posY + 5, flip, 33, gfx);
					return;
				case 30:
					if (step < 3) {
						smallSheet.draw(step / frameDivisor % smallSheet.frameCount, baseX, baseY, flip, 3, gfx);
						return;
					}
					largeSheet.draw(0, tileX, tileY, flip, 3, gfx);
					return;
				case 31:
				case 55:
				case 56:
				case 191:
				case 223:
					if (step < limit) {
						largeSheet.drawShifted(cycle * largeSheet.columns + step % largeSheet.columns, baseX, baseY, flip, 3, gfx);
						if (mediumSheet != null) {
							mediumSheet.draw(step % largeSheet.frameCount, baseX, baseY, flip, 3, gfx);
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw(bullet.age % smallSheet.frameCount, bullet.x, bullet.y, flip, 3, gfx);
						if (mediumSheet != null) {
							mediumSheet.draw(bullet.age % mediumSheet.frameCount, bullet.x, bullet.y, flip, 3, gfx);
						}
					}
					return;
				case 32:
					for (int i = 0; i < effects.size(); i++) {
						Particle p;
						if ((p = (Particle) effects.get(i)).kind == 0) {
							smallSheet.draw(0, p.x, p.y, flip, 33, gfx);
						} else {
							largeSheet.draw(p.level / 2 % largeSheet.frameCount, p.x, p.y, flip, 33, gfx);
						}
					}
					return;
				case 34:
					if (step <= 1 && player != null) {
						if (step == 0) {
							largeSheet.draw(step, baseX, baseY + player.bodyHeight / 2, flip, 33, gfx);
						} else {
							largeSheet.draw(step, player.posX, player.posY, flip, 33, gfx);
						}
					}
					if (step >= 7 && player != null) {
						int i = 16;
						if (flip == 0) {
							i = -16;
						}
						smallSheet.draw(2, player.posX + i, player.posY - player.bodyHeight / 2 + 2, flip, 3, gfx);
						return;
					}
					break;
				case 35:
					if (step == 0 && player != null) {
						largeSheet.draw(0, baseX, baseY + player.bodyHeight / 2, flip, 33, gfx);
					}
					if (step >= 5 && player != null) {
						int l = 16;
						if (flip == 0) {
							l = -16;
						}
						smallSheet.draw(2, player.posX + l, player.posY - player.bodyHeight / 2 + 2, flip, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						largeSheet.draw(p.level / 2, p.x, p.y, flip, 33, gfx);
					}
					return;
				case 39:
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw(2, bullet.x, bullet.y, flip, 33, gfx);
					}
					return;
				case 40:
					if (flip == 0) {
						gfx.setColor(-820712);
						gfx.fillRect(baseX, baseY - 3, tileX - baseX, 6);
						gfx.setColor(-791797);
						gfx.fillRect(baseX, baseY - 2, tileX - baseX, 4);
						gfx.setColor(-1);
						gfx.fillRect(baseX, baseY - 1, tileX - baseX, 2);
						return;
					}
					gfx.setColor(-820712);
					// When facing left, the bar starts at tileX with width baseX, while the
					// right-facing branch uses tileX - baseX. The three fills stack a 6, 4 and 2
					// pixel band centred on baseY.
					gfx.fillRect(tileX, baseY - 3, baseX, 6);
					gfx.setColor(-791797);
					gfx.fillRect(tileX, baseY - 2, baseX, 4);
					gfx.setColor(-1);
					gfx.fillRect(tileX, baseY - 1, baseX, 2);
					return;
				case 45:
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw(1, bullet.x, bullet.y, bullet.facing, 3, gfx);
					}
					return;
				case 52:
				case 189:
				case 221:
					if (step < limit) {
						largeSheet.drawShifted(cycle * largeSheet.columns + step % largeSheet.columns, baseX, baseY, flip, 3, gfx);
						// 221 randomly draws some frames 4 columns earlier, mixing two flame
						// variants.
						int i = 12 + RandomUtil.nextInt(smallSheet.columns);
						if (state == 221 && RandomUtil.nextInt(2) == 0) {
							i -= 4;
						}
						smallSheet.drawShifted(i, baseX, baseY, flip, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						// Each kind selects a block of four columns counting down from 12, and the
						// level steps through that block.
						smallSheet.drawShifted(12 - (p.kind << 2) + p.level, p.x, p.y, flip, 3, gfx);
					}
					return;
				case 54:
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet;
						if ((bullet = (Bullet) effects.get(i)).kind == 0) {
							smallSheet.draw(0, bullet.x, bullet.y, bullet.facing, 3, gfx);
						} else {
							mediumSheet.draw(bullet.age / 2 % 3, bullet.x, bullet.y, bullet.facing, 3, gfx);
						}
					}
					for (int i = 0; i < debris.size(); i++) {
						Particle p;
						// Lock marks follow the target they are attached to, and are drawn only
						// while that target cannot move.
						if ((p = (Particle) debris.get(i)).target != null && !p.target.canMove()) {
							if (p.kind == 0) {
								smallSheet.draw(2, p.target.posX, p.target.posY - p.target.bodyHeight / 2, p.facing, 3, gfx);
							} else if (p.kind == 1) {
								largeSheet.draw(p.level / 2 % largeSheet.frameCount, p.target.posX, p.target.posY - p.target.bodyHeight / 2 + 5, p.facing, 33, gfx);
							}
						}
					}
					return;
				case 57:
				case 64:
				case 66:
					if (step < slide) {
						smallSheet.draw(0, baseX, baseY, 0, 3, gfx);
						return;
					}
					break;
				case 58:
					smallSheet.draw(2, baseX, baseY, 0, 3, gfx);
					return;
				case 59:
					if (!targetGone(2)) {
						if (step < 6) {
							smallSheet.draw(step / 2, target.posX, target.posY - target.bodyHeight / 2, 0, 3, gfx);
							return;
						}
						if (step % 4 < 2) {
							smallSheet.draw(3, target.posX, target.posY - target.bodyHeight / 2, 0, 3, gfx);
							return;
						}
					}
					break;
				case 60:
					if (!targetGone(2)) {
						if (step < 9) {
							smallSheet.draw(4 + step / 3, target.posX, target.posY - target.bodyHeight / 2, 0, 3, gfx);
							return;
						}
						if (step % 4 < 3) {
							smallSheet.draw(7, target.posX, target.posY - target.bodyHeight / 2, 0, 3, gfx);
							return;
						}
					}
					break;
				case 62:
					smallSheet.draw(step / frameDivisor % smallSheet.frameCount, anchorX, anchorY, 0, 33, gfx);
					return;
				case 63:
				case 190:
				case 222:
					// Two 3-step bursts use step % 10, so both show frames 0, 1 and 2.
					if (step >= 20 && step < 23 || step >= 10 && step < 13) {
						smallSheet.draw(step % 10, baseX, baseY, flip, 3, gfx);
					}
					if (state == 222) {
						for (int i = 0; i < debris.size(); i++) {
							Particle p = (Particle) debris.get(i);
							extraSheet.draw(p.level / 2, p.x, p.y, 0, 3, gfx);
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						largeSheet.drawShifted(cycle * largeSheet.columns + bullet.age % largeSheet.columns, bullet.x, bullet.y, 0, 3, gfx);
						mediumSheet.draw(RandomUtil.nextInt(mediumSheet.frameCount), bullet.x, bullet.y, 0, 3, gfx);
					}
					return;
				case 65:
				case 107:
					if (step < 4) {
						smallSheet.draw(step / 2, baseX, baseY, flip, 33, gfx);
						return;
					}
					break;
				case 67:
				case 68:
				case 69:
				case 194:
				case 226:
					if (step >= 10 && step <= limit) {
						drawSheetFrame(gfx, smallSheet, variant, baseX, baseY);
						return;
					}
					break;
				case 70:
					if (step < 4) {
						smallSheet.draw(step / 2, baseX, baseY, flip, 33, gfx);
						return;
					}
					largeSheet.draw(step % largeSheet.frameCount, baseX, baseY, flip, 33, gfx);
					return;
				case 72:
				case 92:
					smallSheet.draw(3, baseX, baseY, flip, 3, gfx);
					return;
				case 73:
				case 74:
					if (step < 2) {
						smallSheet.draw(0, baseX, baseY, flip, 3, gfx);
						return;
					}
					break;
				case 75:
					if (step < 2) {
						largeSheet.draw(0, tileX, tileY, flip, 3, gfx);
					}
					smallSheet.draw(variant, baseX, baseY, flip, 3, gfx);
					return;
				case 77: {
					int j = baseX;
					int k = baseY;
					if (step > 7) {
						smallSheet.draw(0, j, k, flip, 3, gfx);
						k += 15;
						largeSheet.draw(0, j, k, flip, 3, gfx);
						return;
					}
					break;
				}
				case 82:
				case 144:
					if (step <= limit) {
						smallSheet.draw(step / frameDivisor % smallSheet.frameCount, baseX, baseY, flip, 3, gfx);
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
						Bullet bullet;
						int drawW;
						// The visible slice grows by a third of the cell height per tick of age,
						// starting at one third, and is clamped to the full cell. With a cell
						// height of 30, ages 0, 1 and 2 give 10, 20 and 30, and any later age
						// stays at 30.
						if ((drawW = (bullet = (Bullet) effects.get(i)).age * smallSheet.cellHeight / 3 + smallSheet.cellHeight / 3) > smallSheet.cellHeight) {
							drawW = smallSheet.cellHeight;
						}
						if (smallSheet.getImage() != null) {
							// The source y starts at the bottom of the slice inside the current
							// frame row, so the sprite appears to rise out of the ground as drawW
							// grows. Anchor 33 pins the region at its bottom edge.
							gfx.drawRegion(smallSheet.getImage(), 0, smallSheet.cellHeight - drawW + bullet.age % smallSheet.frameCount * smallSheet.cellHeight,
									smallSheet.cellWidth, drawW, 0, bullet.x, bullet.y, 33);
						}
					}
					return;
				case 87:
				case 184:
				case 216:
				case 282:
					if (step > 12 && step < 15) {
						smallSheet.draw(step - 13, player.posX, player.posY - 10, flip, 33, gfx);
						return;
					}
					if (step > 22 && step < 25) {
						smallSheet.draw(step - 23, player.posX, player.posY - 10, flip, 33, gfx);
						return;
					}
					if (step > 28 && step < 31) {
						smallSheet.draw(step - 29, player.posX, player.posY - 10, flip, 33, gfx);
						return;
					}
					if (step > 34 && step < 37) {
						smallSheet.draw(step - 35, player.posX, player.posY - 10, flip, 33, gfx);
						return;
					}
					break;
				case 93:
					if (step > 2 && step < 6) {
						smallSheet.draw(step - 3, player.posX, player.posY - 10, flip, 33, gfx);
					}
					if (step > 8 && step < 12) {
						// This plays the frames in reverse, so steps 9, 10 and 11 give frames 2, 1
						// and 0.
						smallSheet.draw(11 - step, player.posX, player.posY - 10, flip, 33, gfx);
					}
					if (step > 26 && step < 29) {
						smallSheet.draw(step - 27, player.posX, player.posY - 10, flip, 33, gfx);
						return;
					}
					break;
				case 94:
					if (step <= 3) {
						smallSheet.draw(step / 2, baseX, baseY, flip, 33, gfx);
					}
					if (step > 3 && step <= 7) {
						// The second half plays the same two frames mirrored horizontally.
						smallSheet.draw((step - 4) / 2, baseX, baseY, flip == 0 ? 2 : 0, 33, gfx);
						return;
					}
					break;
				case 95:
					if (step < 2) {
						smallSheet.draw(step, baseX, baseY + 3, flip, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw(bullet.kind, bullet.x, bullet.y, flip, 3, gfx);
					}
					return;
				case 96:
					paintSpray(gfx);
					return;
				case 97:
					if (step < 4) {
						mediumSheet.draw(step, baseX, baseY, flip, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet;
						if ((bullet = (Bullet) effects.get(i)).kind == 0) {
							smallSheet.draw(step % smallSheet.frameCount, bullet.x, bullet.y, flip, 3, gfx);
						} else {
							largeSheet.draw(step % largeSheet.frameCount, bullet.x, bullet.y, flip, 3, gfx);
						}
					}
					return;
				case 99: {
					int i;
					if ((i = step % 4) < 4 && step < 8) {
						// Four frames each rise 2 pixels. A second copy is drawn 20 pixels higher
						// with vertical mirroring (1 or 3) to form a reflection. The "< 4" check
						// always holds, so only step < 8 limits this.
						smallSheet.draw(i, baseX, baseY - (i << 1) + 5, flip, 3, gfx);
						int mirrored = 1;
						if (flip == 2) {
							mirrored = 3;
						}
						smallSheet.draw(i, baseX, baseY - (i << 1) - 15, mirrored, 3, gfx);
						return;
					}
					break;
				}
				case 100:
					if (step >= 5 && step <= 11) {
						smallSheet.draw(0, player.posX, player.posY, flip, 33, gfx);
						return;
					}
					break;
				case 101:
					if (step >= 6 && step <= 15) {
						// Subtracting 2 aligns the 4-frame cycle so that step 6 starts on frame 0.
						int i = (step - 2) % 4;
						smallSheet.draw(i, player.posX + tileX, player.posY - player.bodyHeight / 2 - (i << 1) + 5, flip, 3, gfx);
						int mirrored = 1;
						if (flip == 2) {
							mirrored = 3;
						}
						smallSheet.draw(i, player.posX + tileX, player.posY - player.bodyHeight / 2 - (i << 1) - 15, mirrored, 3, gfx);
						return;
					}
					break;
				case 102:
					if (step < 4) {
						mediumSheet.draw(step, baseX, baseY, flip, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw(bullet.age % smallSheet.frameCount, bullet.x, bullet.y, flip, 3, gfx);
					}
					for (int i = 0; i < debris.size(); i++) {
						Particle p = (Particle) debris.get(i);
						largeSheet.draw((p.level + p.kind) % largeSheet.frameCount, p.x, p.y, flip, 3, gfx);
					}
					return;
				case 103:
					if (step < 4) {
						largeSheet.draw(0, baseX, baseY, flip, 33, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						byte flipOut = flip;
						if (p.kind == 2) {
							flipOut = 5;
						}
						smallSheet.draw(p.kind, p.x, p.y, flipOut, 3, gfx);
					}
					return;
				case 104:
					if (step < 8 && step % 2 == 1) {
						largeSheet.draw(0, baseX, baseY, flip, 33, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p;
						if ((p = (Particle) effects.get(i)).kind == 4) {
							largeSheet.draw(0, p.x, p.y, flip, 33, gfx);
						} else {
							int facing = p.facing;
							int kind = p.kind;
							if (p.kind == 2) {
								facing = 5;
							} else if (p.kind == 3) {
								kind = 2;
							}
							smallSheet.draw(kind, p.x, p.y, facing, 3, gfx);
						}
					}
					return;
				case 106:
					if (step < 10 || step % 4 > 1) {
						for (int i = 0; i < effects.size(); i++) {
							Particle p = (Particle) effects.get(i);
							smallSheet.draw((step / 2 + p.kind) % 3, p.x, p.y, flip, 3, gfx);
						}
					}
					for (int i = 0; i < debris.size(); i++) {
						Bullet bullet = (Bullet) debris.get(i);
						smallSheet.draw((step + bullet.kind) % 3, bullet.x, bullet.y - 4, flip, 3, gfx);
						if (bullet.age % 2 == 0) {
							largeSheet.draw(0, bullet.x, bullet.y + 4, flip, 3, gfx);
						}
					}
					return;
				case 108:
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						// p.facing is used as the divisor that sets each particle's frame speed,
						// so it must be nonzero here.
						smallSheet.draw((p.kind + step / p.facing) % smallSheet.frameCount, p.x, p.y, flip, 3, gfx);
					}
					return;
				case 109:
					paintBeam(gfx);
					return;
				case 110:
					paintRing(gfx);
					return;
				case 111:
					paintQuake(gfx);
					return;
				case 112:
					smallSheet.draw(step / frameDivisor % smallSheet.frameCount, baseX, baseY, flip, 3, gfx);
					return;
				case 113:
				case 150:
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw(step % smallSheet.frameCount, bullet.x, bullet.y, flip, 3, gfx);
					}
					return;
				case 114:
				case 115:
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw(4, bullet.x, bullet.y, flip, 3, gfx);
					}
					return;
				case 116:
					if (step >= 11 && step <= 16) {
						smallSheet.draw((step - 11) / 3, baseX + tileX, baseY, flip, 3, gfx);
						return;
					}
					if (step >= 26 && step <= 31) {
						smallSheet.draw((step - 26) / 3, baseX + tileX, baseY, flip, 3, gfx);
						return;
					}
					break;
				case 117:
					paintStorm(gfx);
					return;
				case 118:
					// With more than one target, the effect draws one particle per target instead
					// of the single central sprite.
					if (targetList.size() > 1) {
						for (int i = 0; i < effects.size(); i++) {
							Particle p = (Particle) effects.get(i);
							smallSheet.draw(p.level / 2, p.x, p.y, p.facing, 3, gfx);
						}
						return;
					}
					smallSheet.draw(step / 2, baseX, baseY, flip, 3, gfx);
					return;
				case 119:
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw(0, bullet.x, bullet.y, bullet.facing, 3, gfx);
						largeSheet.draw(0, bullet.x, bullet.y + 30, bullet.facing, 3, gfx);
						if (step % 2 == 0) {
							if (bullet.facing == 0) {
								mediumSheet.draw(RandomUtil.nextInt(2), bullet.x - 25, bullet.y, 0, 3, gfx);
							} else if (bullet.facing == 2) {
								mediumSheet.draw(RandomUtil.nextInt(2), bullet.x + 25, bullet.y, 2, 3, gfx);
							}
						}
					}
					return;
				case 120:
					if (step <= 9) {
						largeSheet.draw(0, baseX + offsets[2][0], baseY + offsets[2][1], flip, 3, gfx);
					} else if (step >= 10 && step <= 11) {
						smallSheet.draw(0, baseX + offsets[0][0], baseY + offsets[0][1], flip, 3, gfx);
						largeSheet.draw(1, baseX + offsets[3][0], baseY + offsets[3][1], flip, 3, gfx);
					} else if (step >= 12 && step <= 13) {
						smallSheet.draw(1, baseX + offsets[1][0], baseY + offsets[1][1], flip, 3, gfx);
						largeSheet.draw(2, baseX + offsets[4][0], baseY + offsets[4][1], flip, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						mediumSheet.draw(p.kind, p.x, p.y, flip, 33, gfx);
					}
					return;
				case 121:
					if (step >= 13) {
						smallSheet.draw(step / 2 % smallSheet.frameCount, baseX, baseY, flip, 3, gfx);
						return;
					}
					break;
				case 122:
					if (step >= 16) {
						smallSheet.draw(step / 2 % smallSheet.frameCount, baseX, baseY, flip, 3, gfx);
						largeSheet.draw(step / 2 % 2, tileX, tileY, flip, 0, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						mediumSheet.draw(bullet.age % mediumSheet.frameCount, bullet.x, bullet.y, flip, 33, gfx);
					}
					return;
				case 123:
				case 185:
				case 217:
					if ((step >= 9 && step <= 11) || (step >= 24 && step <= 26)) {
						iconSheet.draw(0, player.posX, player.posY, flip, 33, gfx);
					}
					if (step <= 11 || step >= 26) {
						if (state != 185 && state != 217) {
							smallSheet.draw(step / 2 % smallSheet.frameCount, baseX, baseY, flip, 3, gfx);
						} else {
							int i = step / 2 % smallSheet.frameCount;
							if (state == 217) {
								i += 2;
							}
							// Variants 185 and 217 draw from the shifted sheet 5 pixels ahead in
							// the facing direction, and 217 uses frames two columns further along.
							smallSheet.drawShifted(i, baseX + scale * 5, baseY, flip, 3, gfx);
						}
						largeSheet.draw(step / 2 % 2, tileX, tileY, flip, 0, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p;
						// Each particle first shows extraSheet frames 0 to 2 during levels 0 to 5,
						// then mediumSheet frames 0 to 2 during levels 3 to 8. Both layers are
						// visible together during levels 3 to 5.
						if ((p = (Particle) effects.get(i)).level >= 3 && (p.level - 3) / 2 < 3) {
							mediumSheet.draw((p.level - 3) / 2, p.x, p.y, flip, 3, gfx);
						}
						if (p.level / 2 < 3) {
							extraSheet.draw(p.level / 2, p.x, p.y, flip, 3, gfx);
						}
					}
					return;
				case 124:
				case 186:
				case 218:
					if (step >= 0 && step <= 5) {
						smallSheet.draw(0, player.posX, player.posY - player.raise, flip, 33, gfx);
						return;
					}
					break;
				case 125:
				case 162:
				case 187:
					// The player's drawFlag decides whether the overlay appears, so it blinks
					// together with the player.
					if (player.drawFlag) {
						smallSheet.draw(0, player.posX, player.posY - player.raise, flip, 33, gfx);
						return;
					}
					break;
				case 126:
				case 159:
				case 192:
					for (int i = 0; i < effects.size(); i++) {
						smallSheet.draw(2, baseX, baseY, 0, 3, gfx);
					}
					if (player.drawFlag) {
						largeSheet.draw(0, player.posX, player.posY - player.raise, flip, 33, gfx);
						return;
					}
					break;
				case 127:
				case 193:
				case 225:
				case 302:
					if (state == 302 && step > 2 && step < 15) {
						Bullet bullet = (Bullet) effects.get(0);
						// The frame advances every 3 steps and is held at the last frame once the
						// sheet runs out. flip ^ 2 draws it facing the other way from the caster.
						extraSheet.draw(step / 3 < extraSheet.frameCount ? step / 3 : extraSheet.frameCount - 1, bullet.x, bullet.y, flip ^ 2, 3, gfx);
					}
					if (step >= 7 && step <= 15) {
						smallSheet.draw(step / 2 % smallSheet.frameCount, player.posX + scale * 40, player.posY - player.bodyHeight / 2 - 10, flip, 3, gfx);
					}
					if (step >= 15) {
						mediumSheet.draw(0, baseX, baseY + 50, flip, 3, gfx);
						// frameIds is cycled with a modulo here, so unlike cases 219 and 281 its
						// length does not limit step.
						largeSheet.draw(frameIds[step / 2 % frameIds.length], baseX, baseY, flip, 3, gfx);
						return;
					}
					break;
				case 133:
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw((bullet.kind + bullet.age / 2) % smallSheet.frameCount, bullet.x + RandomUtil.nextSigned(3), bullet.y + RandomUtil.nextSigned(3),
								bullet.facing, 3, gfx);
					}
					if (step >= 2 && step <= 4) {
						largeSheet.draw(step - 7, baseX + scale * 17, baseY, flip == 2 ? 0 : 2, 3, gfx);
					}
					if (step >= 10 && step <= 12) {
						largeSheet.draw(step - 15, baseX + scale * 17, baseY, flip == 2 ? 0 : 2, 3, gfx);
						return;
					}
					break;
				case 134:
				case 135:
					if (extraSheet != null) {
						for (int i = 0; i < debris.size(); i++) {
							Particle p = (Particle) debris.get(i);
							extraSheet.draw(1 + p.level / 2, p.x, p.y, 0, 3, gfx);
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet;
						if ((bullet = (Bullet) effects.get(i)).size == 1) {
							mediumSheet.drawShifted(bullet.kind % mediumSheet.frameCount, bullet.x + RandomUtil.nextSigned(5), bullet.y + RandomUtil.nextSigned(5),
									bullet.facing, 3, gfx);
						} else {
							smallSheet.draw((bullet.kind + bullet.age / 2) % smallSheet.frameCount, bullet.x + RandomUtil.nextSigned(5),
									bullet.y + RandomUtil.nextSigned(5), bullet.facing, 3, gfx);
						}
					}
					if (step >= 2 && step <= 4) {
						largeSheet.draw(step - 7, baseX + scale * 17, baseY, flip == 2 ? 0 : 2, 3, gfx);
					}
					if (step >= 5 && step <= 7) {
						largeSheet.draw(step - 15, baseX + scale * 17, baseY, flip == 2 ? 0 : 2, 3, gfx);
					}
					if (!targetGone(1) && step >= 10 && step <= 13) {
						largeSheet.draw(step - 15, baseX + scale * 17, baseY - player.raise, flip == 2 ? 0 : 2, 3, gfx);
						return;
					}
					break;
				case 136:
					if (step == 4 || step == 10 || step == 14) {
						largeSheet.draw(0, player.posX, player.posY, flip, 33, gfx);
					}
					if (step != 1 && step != 3 && step != 11 && step != 13) {
						break;
					}
					smallSheet.draw(0, player.posX, player.posY, 0, 33, gfx);
					return;
				case 137:
				case 138:
					if (step == 2 || step == 13 || step == 18) {
						largeSheet.draw(0, player.posX, player.posY, flip, 33, gfx);
					}
					if (step != 3 && step != 12 && step != 19) {
						break;
					}
					smallSheet.draw(0, player.posX, player.posY, 0, 33, gfx);
					return;
				case 139:
					if (step > 2 && step < 16) {
						mediumSheet.drawShifted(cycle * mediumSheet.columns + step % mediumSheet.columns, auraX, auraY, flip, 3, gfx);
						extraSheet.draw(RandomUtil.nextInt(extraSheet.frameCount), auraX, auraY, flip, 3, gfx);
						largeSheet.draw(step % largeSheet.frameCount, baseX, baseY, 0, 33, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw(bullet.age % smallSheet.frameCount, bullet.x, bullet.y, 0, 33, gfx);
						extraSheet.draw(RandomUtil.nextInt(extraSheet.frameCount), bullet.x + RandomUtil.nextSigned(10), bullet.y - RandomUtil.nextInt(10), 0, 33, gfx);
					}
					return;
				case 140:
					if (step > 2 && step < 18) {
						mediumSheet.drawShifted(cycle * mediumSheet.columns + step % mediumSheet.columns, auraX, auraY, flip, 3, gfx);
						extraSheet.draw(RandomUtil.nextInt(extraSheet.frameCount), auraX, auraY, flip, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						silhouette[2].draw(bullet.age % silhouette[2].frameCount, bullet.x, bullet.y, 0, 3, gfx);
					}
					// The random check and targetGone(2) are tested before target is read.
					if (step >= 32 && step <= 36 && !targetGone(2) && RandomUtil.nextInt(4) != 0) {
						// On about three ticks out of four between steps 32 and 36, from one to
						// five random debris pieces spawn across a 25-pixel strip starting at the
						// target's x position.
						int count = RandomUtil.inRange(1, 5);
						for (int i = 0; i < count; i++) {
							int x = RandomUtil.between(0, 25) + target.posX;
							silhouette[1].draw(RandomUtil.nextInt(silhouette[1].frameCount), x, target.posY - 70, 0, 0, gfx);
						}
					}
					// The silhouette shows frame 0 on steps 20 to 23 and 36 to 38, frame 1 on
					// steps 24 to 27, and frame 2 on steps 28 to 35.
					if (step >= 20 && step <= 38) {
						if (step >= 24 && step < 36) {
							if (step < 28) {
								silhouette[0].draw(1, target.posX, target.posY - 60, 0, 33, gfx);
								return;
							}
							if (step < 36) {
								silhouette[0].draw(2, target.posX, target.posY - 60, 0, 33, gfx);
								return;
							}
							break;
						}
						silhouette[0].draw(0, target.posX, target.posY - 60, 0, 33, gfx);
						return;
					}
					break;
				case 142:
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						// Bullet positions here are in tenths of a pixel.
						smallSheet.draw((bullet.kind + step) % smallSheet.frameCount, bullet.x / 10, bullet.y / 10, bullet.facing, 3, gfx);
					}
					return;
				case 147:
					smallSheet.draw(5, baseX, baseY, flip, 3, gfx);
					return;
				case 149: {
					int frame;
					if ((frame = step) > 2) {
						frame = 2;
					}
					smallSheet.draw(frame, baseX, baseY, flip, 3, gfx);
					return;
				}
				case 151:
				case 152:
				case 153:
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw(variant * 3 + step / 2 % 2, bullet.x, bullet.y, flip, 3, gfx);
					}
					return;
				case 154:
					smallSheet.draw(step % smallSheet.frameCount, baseX, baseY, flip, 3, gfx);
					return;
				case 155:
					if (step < 2 || step > 5) {
						smallSheet.draw(step % smallSheet.frameCount, baseX + auraX, baseY, flip, 3, gfx);
					}
					if (step < 6 && step > 1) {
						// Steps 2 to 5 give frames 0, 1, 0 and 1 in turn. The "+1" added for steps
						// above 3 keeps the alternation regular.
						largeSheet.draw((step + (step > 3 ? 1 : 0)) % 2, baseX + auraX, baseY, 0, 3, gfx);
						return;
					}
					break;
				case 158:
				case 177:
					if (step >= 20 && step <= 25) {
						smallSheet.draw(0, player.posX, player.posY - player.raise, flip, 33, gfx);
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
							smallSheet.draw(p.kind, p.x, p.y, flip, 3, gfx);
						} else {
							largeSheet.draw(p.kind, p.x, p.y, flip, 3, gfx);
						}
					}
					return;
				case 165:
				case 166: {
					int i;
					// The cycle is 12 steps long, with a frame change every 2 steps. Only its
					// first 4 steps draw frames 0 and 1, and the remaining 8 are blank, giving a
					// blink.
					if ((i = step / 2 % 6) < 2) {
						smallSheet.draw(i, baseX, baseY, flip, 33, gfx);
						return;
					}
					break;
				}
				case 167:
					for (int i = 0; i < debris.size(); i++) {
						Particle p = (Particle) debris.get(i);
						mediumSheet.draw(p.kind, p.x, p.y, 0, 33, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						extraSheet.drawShifted(p.level / 3, p.x, p.y, 0, 33, gfx);
					}
					if (step >= 4 && step <= 5) {
						// The icon grows from half height to full height over steps 4 and 5,
						// because its height is divided by 2 and then by 1.
						gfx.drawRegion(iconSheet.getImage(), 0, 0, iconSheet.cellWidth, iconSheet.cellHeight / (step - 3), 0, tileX, tileY, 33);
					}
					if (step > 4) {
						// In the last four steps before limit, the frame counts down as limit -
						// step, giving 3, 2, 1 and 0, so the ring closes. Before that it holds
						// frame 3.
						if (step > limit - 4) {
							mediumSheet.draw(limit - step, tileX, tileY, 0, 33, gfx);
						} else {
							mediumSheet.draw(3, tileX, tileY, 0, 33, gfx);
						}
					}
					if (step < 8) {
						largeSheet.draw(step / 2, tileX, tileY, 0, 33, gfx);
						return;
					}
					break;
				case 168:
					if (step < 12) {
						// The swing table changes row every two steps. Column 0 is unused here,
						// and columns 1 and 2 give the x and y offsets. When the player faces
						// direction 2, the x offset is mirrored together with the sprite.
						int offsetX = swingOffsets[step / 2][1];
						int offsetY = swingOffsets[step / 2][2];
						int facing = 0;
						// Mirroring is applied only while the player is present. Otherwise the
						// swing keeps facing 0.
						if (!targetGone(1) && player.lastFacing == 2) {
							facing = 2;
							offsetX = -swingOffsets[step / 2][1];
						}
						smallSheet.drawShifted(step / 2 % smallSheet.frameCount, baseX + offsetX, baseY + offsetY, facing, 3, gfx);
						return;
					}
					break;
				case 169:
				case 237:
					if (step <= 20 && !targetGone(1)) {
						iconSheet.draw(RandomUtil.nextInt(iconSheet.frameCount), player.posX, player.posY - player.bodyHeight / 2 + 3, 0, 3, gfx);
					}
					for (int i = 0; i < debris.size(); i++) {
						// Odd-indexed debris is drawn before the pillar and the particles, and
						// even-indexed debris after them, giving two depth layers from one list.
						if (i % 2 == 1) {
							Particle p = (Particle) debris.get(i);
							// Debris positions here are in tenths of a pixel. Game.tickCounter
							// drives the frame so the animation keeps running even while step is
							// paused.
							largeSheet.drawShifted(p.kind * largeSheet.columns + Game.tickCounter / 2 % largeSheet.columns, p.x / 10, p.y / 10, 0, 3, gfx);
							for (int j = 0; j < 4; j++) {
								// Four copies are stacked 73 pixels apart, each mirrored at
								// random, to build a tall column from one cell.
								smallSheet.drawShifted(p.kind * smallSheet.columns, p.x / 10, p.y / 10 - j * 73, RandomUtil.nextInt(2) == 0 ? 0 : 2, 33, gfx);
							}
						}
					}
					if (step > 16) {
						// The value wh toggles between 0 and 2 on alternate ticks. It narrows the
						// inner three bars by 4 pixels and shifts them by 2, so the beam core
						// shimmers while its outer edges stay fixed.
						int wh = Game.tickCounter % 2 << 1;
						// A ground splash is drawn only when the beam is not raised.
						if (tileY == 0) {
							extraSheet.drawShifted(Game.tickCounter / 3 % extraSheet.frameCount, baseX, baseY + 7, 0, 3, gfx);
						}
						gfx.setColor(-16369695);
						// The "- -4" moves every bar 4 pixels right. The bars are drawn widest
						// first (32, 28, 24 and so on), so each narrower, brighter bar covers the
						// middle of the one before it.
						gfx.fillRect(baseX - 20 - -4, baseY - 350 - tileY, 32, 360);
						gfx.setColor(-16745233);
						gfx.fillRect(baseX - 18 - -4, baseY - 350 - tileY, 28, 360);
						gfx.setColor(-5116164);
						gfx.fillRect(baseX - 16 - -4, baseY - 350 - tileY, 24, 360);
						gfx.setColor(-16745233);
						gfx.fillRect(baseX - 14 - -4 + wh, baseY - 350 - tileY, 20 - (wh << 1), 360);
						gfx.setColor(-5116164);
						gfx.fillRect(baseX - 12 - -4 + wh, baseY - 350 - tileY, 16 - (wh << 1), 360);
						gfx.setColor(-262402);
						gfx.fillRect(baseX - 10 - -4 + wh, baseY - 350 - tileY, 12 - (wh << 1), 360);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						mediumSheet.draw(p.level / 2, p.x, p.y, 0, 3, gfx);
					}
					for (int i = 0; i < debris.size(); i++) {
						if (i % 2 == 0) {
							Particle p = (Particle) debris.get(i);
							largeSheet.drawShifted(p.kind * largeSheet.columns + Game.tickCounter / 2 % largeSheet.columns, p.x / 10, p.y / 10, 0, 3, gfx);
							for (int j = 0; j < 4; j++) {
								smallSheet.drawShifted(p.kind * smallSheet.columns, p.x / 10, p.y / 10 - j * 73, RandomUtil.nextInt(2) == 0 ? 0 : 2, 33, gfx);
							}
						}
					}
					return;
				case 170:
				case 238:
					if (step <= 20 && !targetGone(1)) {
						iconSheet.draw(RandomUtil.nextInt(iconSheet.frameCount), player.posX, player.posY - player.bodyHeight / 2 + 3, 0, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						int facing = 0;
						if (flip == 2) {
							facing = 2;
						}
						if (bullet.age >= bullet.delay) {
							if (smallSheet.getImage() != null && bullet.age % 5 != 2 && bullet.age < bullet.delay + 8) {
								gfx.drawRegion(smallSheet.getImage(), bullet.column * smallSheet.cellWidth, bullet.kind * smallSheet.cellHeight, smallSheet.cellWidth,
										bullet.size, facing, bullet.x, bullet.y, 33);
							}
						} else if (bullet.age % 5 != 2) {
							smallSheet.drawShifted(bullet.column * smallSheet.columns + bullet.kind, bullet.x, bullet.y, facing, 3, gfx);
						}
					}
					for (int i = 0; i < debris.size(); i++) {
						Particle p = (Particle) debris.get(i);
						extraSheet.drawShifted(p.kind * extraSheet.columns + Game.tickCounter / 2 % extraSheet.columns, p.x / 10, p.y / 10, 0, 3, gfx);
						for (int j = 0; j < 4; j++) {
							mediumSheet.drawShifted(p.kind * mediumSheet.columns, p.x / 10, p.y / 10 - j * 73, RandomUtil.nextInt(2) == 0 ? 0 : 2, 33, gfx);
						}
					}
					return;
				case 171:
				case 239:
					if (step < 20 && !targetGone(1) && (step <= 8 || step >= 13)) {
						extraSheet.draw(step / 2 % extraSheet.frameCount, player.posX, player.posY + player.raise, flip, 33, gfx);
					}
					// Particles are drawn in reverse list order in two passes, before and after
					// the pillar. Kind-0 particles with phase 2 or more and kind-1 particles with
					// phase 3 go behind it, and the rest go in front. The two pass conditions
					// together must cover every particle, or some would never be drawn.
					for (int i = effects.size() - 1; i >= 0; i--) {
						Particle p;
						if ((p = (Particle) effects.get(i)).kind == 0 && p.phase >= 2) {
							smallSheet.draw(p.level / 2 % smallSheet.frameCount, p.x / 1000, p.y / 1000, 0, 33, gfx);
						} else if (p.kind == 1 && p.phase == 3) {
							largeSheet.draw(p.level / 2 % largeSheet.frameCount, p.x / 1000, p.y / 1000, 0, 33, gfx);
						}
					}
					if (step > 6 && step < limit) {
						int wh = Game.tickCounter % 2 << 1;
						mediumSheet.draw(Game.tickCounter / 3 % mediumSheet.frameCount, baseX, baseY - 3, 0, 3, gfx);
						gfx.setColor(-54784);
						// This beam's height comes from tileY rather than a fixed 360, so it
						// reaches up from baseY by tileY pixels.
						gfx.fillRect(baseX - 20 - -4, baseY - tileY, 32, tileY);
						gfx.setColor(-31744);
						gfx.fillRect(baseX - 18 - -4, baseY - tileY, 28, tileY);
						gfx.setColor(-12032);
						gfx.fillRect(baseX - 16 - -4, baseY - tileY, 24, tileY);
						gfx.setColor(-31744);
						gfx.fillRect(baseX - 14 - -4 + wh, baseY - tileY, 20 - (wh << 1), tileY);
						gfx.setColor(-12032);
						gfx.fillRect(baseX - 12 - -4 + wh, baseY - tileY, 16 - (wh << 1), tileY);
						gfx.setColor(-131);
						gfx.fillRect(baseX - 10 - -4 + wh, baseY - tileY, 12 - (wh << 1), tileY);
					}
					// This is the second pass of the split begun above. Its conditions are the
					// complements of the first pass, so together the two passes draw each kind 0
					// and kind 1 particle exactly once.
					for (int i = effects.size() - 1; i >= 0; i--) {
						Particle p;
						if ((p = (Particle) effects.get(i)).kind == 0 && p.phase < 2) {
							smallSheet.draw(p.level / 2 % smallSheet.frameCount, p.x / 1000, p.y / 1000, 0, 33, gfx);
						} else if (p.kind == 1 && p.phase != 3) {
							largeSheet.draw(p.level / 2 % largeSheet.frameCount, p.x / 1000, p.y / 1000, 0, 33, gfx);
						}
					}
					return;
				case 172:
				case 240:
					if (step < 20 && !targetGone(1) && (step <= 8 || step >= 13)) {
						smallSheet.draw(step / 2 % smallSheet.frameCount, player.posX, player.posY + player.raise, flip, 33, gfx);
						return;
					}
					break;
				case 173:
					paintPillar(gfx);
					return;
				case 174:
					if (step >= 4 && step <= limit && !targetGone(1)) {
						int i = 1;
						if (step < 6) {
							i = 0;
						}
						smallSheet.draw(i, player.posX + scale * 36, player.posY - 25, player.facing, 3, gfx);
						return;
					}
					break;
				case 175:
					paintShards(gfx);
					return;
				case 178:
					drawEnemiesReverse(gfx);
					return;
				case 179:
				case 241:
					if ((step >= 1 && step <= 2) || (step >= 24 && step <= 25)) {
						smallSheet.draw(0, baseX + scale * 5, baseY, flip, 3, gfx);
					}
					for (int i = 0; i < debris.size(); i++) {
						Particle p;
						if ((p = (Particle) debris.get(i)).kind == 0) {
							if (variant == 1) {
								iconSheet.drawShifted(p.level / 2 % iconSheet.frameCount, p.x, p.y, p.facing, 3, gfx);
							} else {
								largeSheet.drawShifted((p.level + p.kind) % largeSheet.frameCount, p.x, p.y, p.facing, 3, gfx);
							}
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						if (variant == 1) {
							largeSheet.draw(p.level % largeSheet.frameCount, p.x, p.y, p.facing, 3, gfx);
							extraSheet.draw(0, p.x, p.y + 60, p.facing, 3, gfx);
							if (p.level % 2 == 0) {
								mediumSheet.drawShifted(sparkle * mediumSheet.columns + p.level / 3 % mediumSheet.columns, p.x + scale * 10, p.y + 5, p.facing, 3,
										gfx);
							}
						} else {
							largeSheet.drawShifted(p.level % largeSheet.frameCount, p.x, p.y, p.facing, 3, gfx);
						}
					}
					for (int i = 0; i < debris.size(); i++) {
						Particle p;
						if ((p = (Particle) debris.get(i)).kind == 1 && variant == 1) {
							iconSheet.drawShifted(p.level / 2 % iconSheet.frameCount, p.x, p.y, p.facing, 3, gfx);
						}
					}
					return;
				case 195:
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						for (int j = 0; j < 4; j++) {
							smallSheet.draw(0, p.x / 10, p.y / 10 - 73 - j * 73, RandomUtil.nextInt(2) << 1, 0, gfx);
						}
						largeSheet.draw(p.level / 2 % largeSheet.frameCount, p.x / 10 + 15, p.y / 10 + 4, RandomUtil.nextInt(2) << 1, 33, gfx);
					}
					return;
				case 196:
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						smallSheet.draw(p.level % smallSheet.frameCount, p.x, p.y, flip, 3, gfx);
					}
					for (int i = 0; i < debris.size(); i++) {
						Particle p;
						if ((p = (Particle) debris.get(i)).kind == 0) {
							mediumSheet.draw(p.level % mediumSheet.frameCount, p.x, p.y, flip, 3, gfx);
						} else {
							largeSheet.draw(p.level / 2 % largeSheet.frameCount, p.x - 50, p.y - 50, 0, 0, gfx);
							largeSheet.draw(p.level / 2 % largeSheet.frameCount, p.x, p.y - 50, 2, 0, gfx);
						}
					}
					return;
				case 197: {
					// The width grows by 15 every two steps from 30 and is clamped at 76, so it
					// reaches the maximum at step 6. When facing 0, the region is shifted left by
					// its own width so it grows leftward from baseX.
					int width = 30 + step / 2 * 15;
					int offsetX = 0;
					if (width > 76) {
						width = 76;
					}
					if (flip == 0) {
						offsetX = width;
					}
					if (smallSheet.getImage() != null) {
						gfx.drawRegion(smallSheet.getImage(), 0, 0, width, 27, flip, baseX - offsetX, baseY - 13, 0);
						return;
					}
					break;
				}
				case 198:
					if (step < 8) {
						smallSheet.draw(step / 4, baseX, baseY, flip, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw(bullet.kind, bullet.x, bullet.y, 0, 3, gfx);
					}
					return;
				case 199:
					if (!targetGone(1) && player.drawFlag) {
						smallSheet.draw(0, baseX, baseY, flip, 33, gfx);
						return;
					}
					break;
				case 200:
					if (step < 20) {
						// The bob alternates between +2 and -1 pixels every two steps: step % 4 /
						// 2 gives 0 or 1, which is multiplied by 3.
						largeSheet.draw(step / 2 % largeSheet.frameCount, baseX + 4 * scale, baseY - step % 4 / 2 * 3 + 2, flip, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw((bullet.kind + bullet.age) % smallSheet.frameCount, bullet.x, bullet.y, flip, 3, gfx);
					}
					return;
				case 202:
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						smallSheet.draw(bullet.age / 2 % 2, bullet.x, bullet.y, 0, 3, gfx);
					}
					if (!targetGone(1)) {
						if (step < 10) {
							smallSheet.draw(step / 2, baseX, player.posY - player.bodyHeight - 15, 0, 3, gfx);
							return;
						}
						if (step < 12) {
							smallSheet.draw(2, baseX + scale * 20, player.posY - player.bodyHeight / 2 - 20, 0, 3, gfx);
							return;
						}
					}
					break;
				case 203:
					if (!targetGone(1) && player.drawFlag) {
						smallSheet.draw(0, baseX, baseY, flip, 33, gfx);
						return;
					}
					break;
				case 204:
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						largeSheet.draw(p.level % largeSheet.frameCount, p.x, p.y, p.facing, 3, gfx);
						mediumSheet.draw(0, p.x, p.y + 60, p.facing, 3, gfx);
					}
					return;
				case 205:
					if (step > 10 && step <= limit) {
						// tileX and tileY hold offsets scaled by 1000 in this state.
						smallSheet.draw(0, baseX + tileX / 1000, baseY + tileY / 1000, 0, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						smallSheet.draw(1 + p.level / 3, p.x, p.y, 0, 3, gfx);
					}
					return;
				case 206:
					if (step < slide) {
						drawSheetFrame(gfx, smallSheet, variant, baseX, baseY);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						largeSheet.draw(p.level / 2 % largeSheet.frameCount, p.x, p.y, 0, 3, gfx);
					}
					return;
				case 207:
					if (step < slide) {
						smallSheet.draw(3, baseX, baseY, 0, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						largeSheet.draw(p.level / 2 % largeSheet.frameCount, p.x, p.y, 0, 3, gfx);
					}
					return;
				case 208:
					paintSwirl(gfx);
					return;
				case 209:
				case 242:
					if (state == 242 && player != null && step < 11) {
						// A mirrored copy of the player body is drawn 120 pixels ahead during the
						// first 11 steps.
						player.drawBody(gfx, player.posX + scale * 120, player.posY, player.spriteFrame, player.facing == 0 ? 2 : 0, true);
					}
					if (variant == 1) {
						for (int i = 0; i < effects.size(); i++) {
							Particle p = (Particle) effects.get(i);
							// The random overlay frame is drawn only when the large sheet and its
							// overlay exist, so the effect still works without it.
							if (largeSheet != null && largeSheet.overlay != null) {
								largeSheet.drawShifted(RandomUtil.nextInt(largeSheet.columns), p.x, p.y, 0, 3, gfx);
							}
							smallSheet.drawShifted(6 + p.kind, p.x, p.y, 0, 3, gfx);
						}
					} else {
						for (int i = 0; i < effects.size(); i++) {
							Particle p = (Particle) effects.get(i);
							smallSheet.drawShifted(6 + p.kind, p.x, p.y, 0, 3, gfx);
						}
					}
					if (step < limit) {
						// Body frames start at column 6 of the shifted sheet. frameIds supplies
						// the offset per step, and limit must not go beyond frameIds.length.
						smallSheet.drawShifted(6 + frameIds[step], baseX, baseY, flip, 3, gfx);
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
					for (int i = 0; i < debris.size(); i++) {
						Particle p = (Particle) debris.get(i);
						smallSheet.draw(p.level % smallSheet.frameCount, p.x, p.y, 0, 3, gfx);
					}
					return;
				case 219:
				case 292:
					if (step == 4) {
						largeSheet.draw(0, baseX, baseY, flip, 3, gfx);
					}
					if (step == 24) {
						largeSheet.draw(0, tileX, tileY, flip, 33, gfx);
					}
					// frameIds holds one entry per step, and a negative entry means nothing is
					// drawn on that step. The array must be at least as long as the highest step
					// reached.
					if (frameIds[step] >= 0) {
						smallSheet.draw(frameIds[step], baseX, baseY + 5, flip, 33, gfx);
						return;
					}
					break;
				case 224:
					if (step == 1 || step == 15) {
						// Frame 0 flashes only on steps 1 and 15.
						smallSheet.draw(0, baseX, baseY, 0, 33, gfx);
					}
					if (player.drawFlag) {
						// trailOffsets is indexed by (step - 2) / 2 on every frame where drawFlag
						// is set, so the table must have a row for each even step from 2 up to the
						// last step on which the flag is set.
						largeSheet.draw(step / 2 % largeSheet.frameCount, baseX + trailOffsets[(step - 2) / 2][0], baseY + trailOffsets[(step - 2) / 2][1], flip, 33,
								gfx);
						return;
					}
					break;
				case 228:
				case 259:
				case 260:
				case 261:
					for (int i = 0; i < debris.size(); i++) {
						Particle p = (Particle) debris.get(i);
						mediumSheet.drawAnchored(p.level, p.x, p.y, 0, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						smallSheet.drawAnchored(p.kind, p.x, p.y, 0, 33, gfx);
					}
					if (!targetGone(1) && step >= 4 && step <= 12) {
						largeSheet.drawAnchored(step % largeSheet.columns, player.posX - scale * 20, player.posY - player.raise - 15, player.facing, 3, gfx);
						return;
					}
					break;
				case 233:
					return;
				case 245:
				case 251:
					if (!targetGone(1) && step >= 8 && step <= 19 && step - 8 < trailOffsets.length) {
						// Each trail row gives a frame, an x offset and a lift. The guard on step
						// - 8 stops indexing past the end of a short table.
						smallSheet.drawShifted(trailOffsets[step - 8][0], player.posX + scale * (trailOffsets[step - 8][1] + 20),
								player.posY - player.bodyHeight / 2 - trailOffsets[step - 8][2] - player.raise, player.facing, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						largeSheet.draw(p.level / 2 % largeSheet.frameCount, p.x, p.y, p.facing, 3, gfx);
					}
					return;
				case 246:
				case 253:
					// Steps with step % 3 == 2 are skipped, which gives a flicker.
					if (step >= 10 && step <= limit - 4 && step % 3 != 2) {
						largeSheet.draw(step / 2 % largeSheet.frameCount, baseX, baseY + 3, flip, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p;
						if ((p = (Particle) effects.get(i)).kind == 0) {
							smallSheet.draw(0, p.x, p.y, 0, 3, gfx);
						} else if (p.kind == 1) {
							if (smallSheet.getImage() != null) {
								// Here p.facing is again used as a number of pixels cropped from
								// the bottom of the cell. Kinds 2 and 3 read their rows from (kind
								// - 1) times the cell height, so the sheet must hold at least
								// three rows.
								gfx.drawRegion(smallSheet.getImage(), 0, 0, smallSheet.cellWidth, smallSheet.cellHeight - p.facing, 0, p.x, p.y, 33);
							}
						} else if ((p.kind == 2 || p.kind == 3) && smallSheet.getImage() != null) {
							gfx.drawRegion(smallSheet.getImage(), 0, (p.kind - 1) * smallSheet.cellHeight, smallSheet.cellWidth, smallSheet.cellHeight - p.facing, 0,
									p.x, p.y, 33);
						}
					}
					return;
				case 247:
				case 254:
					if (step >= 5 && step <= 7) {
						if (smallSheet.getImage() != null) {
							gfx.drawRegion(smallSheet.getImage(), 0, 0, smallSheet.cellWidth / 4 * (step - 4), smallSheet.cellHeight, flip, baseX, baseY, 3);
						}
						if (!targetGone(1)) {
							mediumSheet.draw(0, baseX - scale * 10, player.posY - player.bodyHeight + 10, flip, 3, gfx);
						}
					}
					if (step == 7 || step == 8 || step == 14 || step == 15) {
						smallSheet.draw(step / 2 % smallSheet.frameCount, baseX - scale * 14, baseY, flip, 3, gfx);
						if (!targetGone(1)) {
							mediumSheet.draw(0, baseX - scale * 10, player.posY - player.bodyHeight + 10, flip, 3, gfx);
						}
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet = (Bullet) effects.get(i);
						if (state == 254 && RandomUtil.nextInt(2) == 0) {
							// Bullet coordinates are in tenths of a pixel. When state is 254,
							// about half of the ticks add sparks just before and after the bullet.
							extraSheet.draw(RandomUtil.nextInt(5), bullet.x / 10 + RandomUtil.nextSigned(5) + scale * 5, bullet.y / 10 - 8, bullet.variant, 3, gfx);
						}
						smallSheet.draw(bullet.age / 2 % smallSheet.frameCount, bullet.x / 10, bullet.y / 10, bullet.variant, 3, gfx);
						if (state == 254 && RandomUtil.nextInt(2) == 0) {
							extraSheet.draw(RandomUtil.nextInt(5), bullet.x / 10 + RandomUtil.nextSigned(5) + scale * 20, bullet.y / 10 - 8, bullet.variant, 3, gfx);
						}
					}
					for (int i = 0; i < debris.size(); i++) {
						Particle p;
						// Debris with duration 5 uses the extra sheet and all other debris uses
						// the large sheet, so duration also acts as a type tag.
						if ((p = (Particle) debris.get(i)).duration == 5) {
							extraSheet.draw(p.level % extraSheet.frameCount, p.x, p.y, 0, 3, gfx);
						} else {
							largeSheet.draw(p.level % largeSheet.frameCount, p.x, p.y, 0, 3, gfx);
						}
					}
					return;
				case 248:
				case 255:
					if (!targetGone(1)) {
						if (step == 5 || step == 6 || step == 10 || step == 11 || step == 14) {
							largeSheet.draw(0, player.posX, player.posY - player.raise, 0, 33, gfx);
						}
						if (step >= 15 && step <= 19) {
							smallSheet.draw(step / 2 % smallSheet.frameCount, player.posX, player.posY - player.raise, 0, 33, gfx);
							return;
						}
					}
					break;
				case 249:
				case 252:
					if (!targetGone(1) && (step == 6 || step == 8 || step == 19 || step == 21)) {
						mediumSheet.draw(0, player.posX, player.posY, 0, 33, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p;
						// The trail table is walked cyclically by level plus kind, so particles of
						// different kinds start at different rows. Its columns hold a frame index,
						// an x offset and a y offset.
						int row = ((p = (Particle) effects.get(i)).level + p.kind) % trailOffsets.length;
						largeSheet.drawShifted(p.level % largeSheet.frameCount, p.x, p.y - p.lift, p.facing, 3, gfx);
						// p.phase multiplies the x offset and acts as the horizontal direction.
						// The added 20 keeps the piece in front of the particle body.
						smallSheet.drawShifted(trailOffsets[row][0], p.x + p.phase * (trailOffsets[row][1] + 20), p.y - trailOffsets[row][2] - p.lift, p.facing, 3,
								gfx);
					}
					return;
				case 250:
					paintFinale(gfx);
					return;
				case 281:
					if (frameIds[step] >= 0) {
						largeSheet.draw(frameIds[step], baseX, baseY, flip, 33, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Bullet bullet;
						int drawW;
						// This uses the same growing-slice reveal as the group at 86. The slice
						// height is clamped to one cell so the source region never runs into the
						// next frame row.
						if ((drawW = (bullet = (Bullet) effects.get(i)).age * smallSheet.cellHeight / 3 + smallSheet.cellHeight / 3) > smallSheet.cellHeight) {
							drawW = smallSheet.cellHeight;
						}
						if (smallSheet.getImage() != null) {
							gfx.drawRegion(smallSheet.getImage(), 0, smallSheet.cellHeight - drawW + bullet.age % smallSheet.frameCount * smallSheet.cellHeight,
									smallSheet.cellWidth, drawW, 0, bullet.x, bullet.y, 33);
						}
					}
					return;
				case 301:
					if (step == 1 || step == 15) {
						smallSheet.draw(0, baseX, baseY, 0, 33, gfx);
					}
					if (player.drawFlag) {
						// This uses the same trail lookup as case 224. The helper bullets in
						// debris then appear one by one, bullet i once step passes 4 * i.
						largeSheet.draw(step / 2 % largeSheet.frameCount, baseX + trailOffsets[(step - 2) / 2][0], baseY + trailOffsets[(step - 2) / 2][1], flip, 33,
								gfx);
					}
					for (int i = 0; i < debris.size(); i++) {
						// The condition releases debris item i only after step 4 * i. For example,
						// item 0 appears from step 1, item 1 from step 5 and item 2 from step 9.
						if (step > i << 2) {
							Bullet bullet = (Bullet) debris.get(i);
							int facing = 0;
							if (flip == 0) {
								facing = 2;
							}
							mediumSheet.draw(step % mediumSheet.frameCount, bullet.x, bullet.y, facing, 3, gfx);
						}
					}
					return;
				case 303:
					if (step >= 10 && step <= limit) {
						drawSheetFrame(gfx, smallSheet, variant, baseX, baseY);
						drawSheetFrame(gfx, smallSheet, flashAFrame, flashA.x, flashA.y);
						drawSheetFrame(gfx, smallSheet, flashBFrame, flashB.x, flashB.y);
						return;
					}
					break;
				case 401:
					return;
				case 10001:
					drawTitleBanner(gfx);
					return;
				case 10002:
					if (step < 6) {
						smallSheet.draw(step % smallSheet.frameCount, baseX, baseY - player.raise, flip, 33, gfx);
					}
					if (step >= 13 && step <= 18) {
						largeSheet.draw(step % largeSheet.frameCount, player.posX, player.posY - player.raise, flip, 33, gfx);
						return;
					}
					break;
				case 10003:
					drawCenterPiece(gfx);
					return;
				case 10004:
					if (step < 4) {
						largeSheet.draw(step / 2 % largeSheet.frameCount, baseX, baseY, flip, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						smallSheet.draw(p.level / 2 % smallSheet.frameCount, p.x, p.y, flip, 33, gfx);
					}
					return;
				case 10006:
				case 10011:
					for (int i = 0; i < extraItems.size(); i++) {
						Bullet bullet = (Bullet) extraItems.get(i);
						// Four quarter draws with different flips and anchors build one symmetric
						// burst around the point. The frame alternates every 3 ticks of age.
						largeSheet.draw(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 0, 40, gfx);
						largeSheet.draw(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 2, 36, gfx);
						largeSheet.draw(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 1, 24, gfx);
						largeSheet.draw(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 3, 0, gfx);
						gfx.setColor(0);
						// A 3x3 black dot marks the exact centre of the burst.
						gfx.fillRect(bullet.x - 1, bullet.y - 1, 3, 3);
					}
					return;
				case 10007:
					for (int i = 0; i < extraItems.size(); i++) {
						Bullet bullet = (Bullet) extraItems.get(i);
						smallSheet.draw(bullet.age / 2 % smallSheet.frameCount, bullet.x, bullet.y, flip, 33, gfx);
						largeSheet.draw(bullet.age / 2 % largeSheet.frameCount, bullet.x, bullet.y, flip, 3, gfx);
					}
					return;
				case 10008:
					for (int i = 0; i < debris.size(); i++) {
						Particle p = (Particle) debris.get(i);
						smallSheet.draw(p.kind, p.x, p.y, flip, 3, gfx);
					}
					return;
				case 10010:
				case 10013:
					// Game.tickCounter is used instead of step, so this loops continuously for as
					// long as the state lasts.
					smallSheet.draw(Game.tickCounter / frameDivisor % smallSheet.frameCount, player.posX, player.posY - player.bodyHeight / 2, flip, 3, gfx);
					return;
				case 10012:
					if (step <= limit) {
						// tileX is scaled by 1000 here, but tileY is used as plain pixels.
						smallSheet.draw(1, tileX / 1000, tileY, flip, 3, gfx);
					}
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						p.sprite.draw(p.level / 2, p.x, p.y, flip, 3, gfx);
					}
					return;
				case 10015:
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						smallSheet.draw(p.kind, player.posX, player.posY + p.y, flip, 33, gfx);
					}
					return;
				case 10017:
					smallSheet.draw(Game.tickCounter / frameDivisor % smallSheet.frameCount, player.posX, player.posY - player.bodyHeight / 4, flip, 3, gfx);
					return;
				case 10018:
					for (int i = 0; i < effects.size(); i++) {
						Particle p = (Particle) effects.get(i);
						smallSheet.draw(p.kind, p.x, p.y, flip, 33, gfx);
					}
					return;
				case 10020:
				case 10021:
				case 10022:
				case 10026:
					smallSheet.draw(Game.tickCounter / frameDivisor % smallSheet.frameCount, player.posX, player.posY - player.bodyHeight / 2, flip, 3, gfx);
					return;
				case 10024:
					smallSheet.draw(Game.tickCounter / frameDivisor % smallSheet.frameCount, player.posX, player.posY - player.bodyHeight / 2, flip, 3, gfx);
					for (int i = 0; i < extraItems.size(); i++) {
						Bullet bullet = (Bullet) extraItems.get(i);
						largeSheet.draw(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 0, 40, gfx);
						largeSheet.draw(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 2, 36, gfx);
						largeSheet.draw(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 1, 24, gfx);
						largeSheet.draw(bullet.kind + bullet.age / 3 % 2, bullet.x, bullet.y, 3, 0, gfx);
					}
					return;
				case 10025:
					smallSheet.draw(step / 2 % smallSheet.frameCount, baseX, baseY, flip, 3, gfx);
					return;
				case 10028:
					if (step > 16) {
						int wh = Game.tickCounter % 2 << 1;
						if (tileY == 0) {
							extraSheet.drawShifted(Game.tickCounter / 3 % extraSheet.frameCount, baseX, baseY + 7, 0, 3, gfx);
						}
						gfx.setColor(-15263716);
						gfx.fillRect(baseX - 20 - -4, baseY - 350 - tileY, 32, 360);
						gfx.setColor(-14868960);
						gfx.fillRect(baseX - 18 - -4, baseY - 350 - tileY, 28, 360);
						gfx.setColor(-9736336);
						gfx.fillRect(baseX - 16 - -4, baseY - 350 - tileY, 24, 360);
						gfx.setColor(-14276565);
						gfx.fillRect(baseX - 14 - -4 + wh, baseY - 350 - tileY, 20 - (wh << 1), 360);
						gfx.setColor(-7236459);
						gfx.fillRect(baseX - 12 - -4 + wh, baseY - 350 - tileY, 16 - (wh << 1), 360);
						gfx.setColor(-262402);
						gfx.fillRect(baseX - 10 - -4 + wh, baseY - 350 - tileY, 12 - (wh << 1), 360);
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
}
