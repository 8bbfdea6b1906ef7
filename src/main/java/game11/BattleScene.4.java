package game11;

/**
 * A scene effect whose look is chosen by effectType; renderEffect draws the current frame, and
 * renderEffectAt draws the few types that need a caller-supplied offset.
 */
public final class BattleScene extends Actor2 {

	private byte kind = 0;
	private ObjectList sprites = new ObjectList();
	private ObjectList effects = new ObjectList();
	private int frameOffset = 0;
	private int idleTicks = 0;
	private int extraFrames;
	private Creature target;
	private boolean active = true;
	private int[] frameIndices;
	private int[][] grid;
	private int[] offsets;
	private int[] colors;

	// Draws the effect according to its effect type.
	public final void renderEffect(Graphics gfx) {
		// Any runtime failure inside a case, such as a null sheet, a zero divisor or an index out
		// of range, is caught at the bottom, so one bad effect skips its drawing for this tick and
		// does not stop the frame.
		try {
			switch (effectType) {
				case 0:
				case 1:
				case 3:
				case 4:
				case 5:
				case 8:
				case 10:
				// Every listed type shares one rule: advance one sheet frame every frameDivisor
				// ticks and wrap with frameCount, so frameDivisor must be non-zero and the sheet
				// must have at least one frame.
				case 12:
				case 18:
				case 24:
				case 28:
				case 34:
				case 36:
				case 41:
				case 42:
				case 53:
				case 55:
				case 57:
				case 61:
				case 71:
				case 77:
				case 80:
				case 81:
				case 86:
				case 89:
				case 90:
				case 114:
				case 118:
				case 135:
				case 143:
				case 150:
					// With frameDivisor 2 and frameCount 4, frame 9 gives 9 / 2 = 4, and 4 % 4 =
					// 0, so the loop starts over at frame 0.
					smallSheet.drawFrame(frame / frameDivisor % smallSheet.frameCount, px, py, flip, 3, gfx);
					break;
				case 2: {
					if (frame < 4)
						smallSheet.drawFrame(frame / 2, px, py - 5, 0, 3, gfx);
					largeSheet.drawFrame(frame, px, py, 0, 33, gfx);
				}
				break;
				case 6: {
					// When kind is 3, particle tiles come from auxSheet, and the row is still
					// chosen with smallSheet.columns, so both sheets must share one column layout.
					if (kind == 3) {
						for (int i = 0; i < sprites.size(); i++) {
							Particle p = (Particle) (this.sprites.get(i));
							// Positions for this type are stored in hundredths of a pixel, so they
							// are divided by 100 before drawing.
							this.auxSheet.drawTile(baseIndex * smallSheet.columns + p.seed % smallSheet.columns, p.x / 100, p.y / 100, 0, 3, gfx);
						}
					}
					smallSheet.drawTile(baseIndex * smallSheet.columns + (frame / frameDivisor) % smallSheet.columns, px / 100, py / 100,
							flip, 3, gfx);
					if (this.largeSheet != null) {
						// Picks a random large frame on every tick, which makes the overlay
						// flicker.
						this.largeSheet.drawFrame(Rand.nextInt(largeSheet.frameCount), px / 100, py / 100, flip, 3, gfx);
					}
				}
				break;
				case 7: {
					for (int i = 0; i < sprites.size(); i++) {
						Bullet b = (Bullet) (this.sprites.get(i));
						this.drawSheetFrame(gfx, this.smallSheet, b.kind, b.x, b.y);
					}
				}
				break;
				case 9:
				case 45:
				case 52:
				case 58:
				case 65:
				case 68:
				case 170: {
					smallSheet.drawFrame(frame / frameDivisor % smallSheet.frameCount, px, py, flip, 33, gfx);
				}
				break;
				case 11: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						p.sheet.drawFrame(p.seed / frameDivisor % p.sheet.frameCount, p.x, p.y, 0, 3, gfx);
					}
				}
				break;
				case 13: {
					if (this.largeSheet != null) {
						for (int i = 0; i < sprites.size(); i++) {
							Particle p = (Particle) (this.sprites.get(i));
							// Each particle's seed selects its frame, so particles stay out of
							// step with one another.
							this.largeSheet.drawFrame(p.seed % largeSheet.frameCount, p.x, p.y, flip, 3, gfx);
						}
					}
					// The main sprite stops once frame passes lastFrame, while the particles keep
					// drawing.
					if (frame <= lastFrame) {
						smallSheet.drawFrame(((frame / frameDivisor) + frameOffset) % smallSheet.frameCount, px, py, flip, 3, gfx);
						if (this.auxSheet != null) {
							this.auxSheet.drawFrame((this.frame) % auxSheet.frameCount, px, py, flip, 3, gfx);
						}
					}
				}
				break;
				case 14: {
					if (frame < 4) {
						smallSheet.drawFrame(frame / frameDivisor, px, py, 0, 33, gfx);
					}
				}
				break;
				case 16: {
					this.smallSheet.drawTile(this.baseIndex * this.smallSheet.columns + Rand.randomFrame(this.kind), px, py,
							this.flip, 3, gfx);
				}
				break;
				case 17: {
					int index = frame;
					if (frame >= lastFrame) {
						// After lastFrame the index counts down by one every 3 ticks; with
						// lastFrame 10, frame 13 gives 2 - 1 = 1. Before that point the index is
						// capped at 2.
						index = 2 - (frame - lastFrame) / 3;
					} else {
						if (index > 2)
							index = 2;
					}
					smallSheet.drawFrame(index, px, py, 0, 3, gfx);
				}
				break;
				case 19: {
					if (frame < 6)
						smallSheet.drawFrame((frame / frameDivisor) % smallSheet.frameCount, px, py, flip, 3, gfx);
					if (frame > 1)
						largeSheet.drawFrame((frame - 2 / frameDivisor) % largeSheet.frameCount, px, py, flip, 3, gfx);
				}
				break;
				case 20: {
					// frameOffset is passed in the flip argument, so for this type it holds a flip
					// value and not a frame shift.
					smallSheet.drawFrame(frame / frameDivisor % smallSheet.frameCount, px, py, frameOffset, 3, gfx);
				}
				break;
				case 21: {
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						smallSheet.drawFrame(p.type, p.x, p.y, 0, 3, gfx);
					}
					if (frame < 6)
						largeSheet.drawFrame((frame / frameDivisor) % largeSheet.frameCount, px, py, flip, 3, gfx);
				}
				break;
				case 22: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						largeSheet.drawFrame(p.seed / frameDivisor % largeSheet.frameCount, p.x, p.y, this.flip, 3, gfx);
					}
					// Once active is false the centre sprite is hidden, but the particles still
					// draw.
					if (active)
						smallSheet.drawFrame(frame / frameDivisor % smallSheet.frameCount, px, py, flip, 3, gfx);
				}
				break;
				case 23: {
					if (frame < 6)
						auxSheet.drawFrame(((frame / frameDivisor) + frameOffset) % auxSheet.frameCount, qx, qy, flip, 3, gfx);
					if (frame <= lastFrame) {
						smallSheet.drawFrame((frame / frameDivisor + frameOffset) % smallSheet.frameCount, px, py, flip, 3, gfx);
					}
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						largeSheet.drawFrame(p.seed / frameDivisor % largeSheet.frameCount, p.x, p.y, this.flip, 3, gfx);
					}
				}
				break;
				case 25: {
					smallSheet.drawFrame(frame / frameDivisor % smallSheet.frameCount, px, py, flip, 3, gfx);
					// Kinds 1 to 3 add a flash at (qx, py) for 4 ticks; kind 2 also draws its
					// particles.
					if (kind == 1 || kind == 2 || kind == 3) {
						if (frame < 4)
							largeSheet.drawFrame(frame % largeSheet.frameCount, qx, py, flip, 3, gfx);
						if (kind == 2) {
							for (int i = 0; i < sprites.size(); i++) {
								Particle p = (Particle) (this.sprites.get(i));
								auxSheet.drawFrame(p.seed % auxSheet.frameCount, p.x, p.y, flip, 3, gfx);
							}
						}
					}
				}
				break;
				case 26: {
					// Draws frameIndices[frame] as usual, then draws the previous entry mirrored
					// on top of it, so each image stays visible for one extra tick.
					if (frame < frameIndices.length)
						smallSheet.drawFrame(frameIndices[frame], px, py, flip, 33, gfx);
					// Allows frame to run up to frameIndices.length so the last entry still gets
					// its mirrored trailing copy.
					if (frame > 0 && frame < (frameIndices.length + 1))
						smallSheet.drawFrame(frameIndices[frame - 1], px, py, flip == 0 ? 2 : 0, 33, gfx);
				}
				break;
				case 27: {
					if (frame <= lastFrame) {
						int index = frame / 2;
						// The frame index is capped at kind, so kind also sets how many sheet
						// frames this effect uses.
						if (index > kind)
							index = kind;
						smallSheet.drawFrame(index, px, py, flip, 3, gfx);
					}
					if (kind == 2) {
						for (int i = 0; i < sprites.size(); i++) {
							Particle p = (Particle) (this.sprites.get(i));
							largeSheet.drawFrame(p.seed % largeSheet.frameCount, p.x, p.y, flip, 3, gfx);
						}
					}
				}
				break;
				case 29: {
					if (frame >= 0 && frame < 4)
						smallSheet.drawFrame(frame / 2, qx, qy, this.flip, 3, gfx);
					if (frame < lastFrame && frame > 1)
						largeSheet.drawFrame(0, px, py, flip, 3, gfx);
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						auxSheet.drawFrame(p.seed % auxSheet.frameCount, p.x, p.y, flip, 3, gfx);
					}
				}
				break;
				case 30: {
					// line segments, coordinates stored in thousandths
					for (int i = 0; i < sprites.size(); i++) {
						Quad q = (Quad) (this.sprites.get(i));
						if (q != null) {
							int color = 0;
							if (i / 2 < colors.length)
								color = colors[i / 2];
							gfx.setColor(color);
							gfx.drawLine(q.startX / 1000, q.startY / 1000, q.endX / 1000, q.endY / 1000);
							// Filled segments are drawn a second time one pixel to the right,
							// making them two pixels wide.
							if (q.filled)
								gfx.drawLine(q.startX / 1000 + 1, q.startY / 1000, q.endX / 1000 + 1, q.endY / 1000);
						}
					}
				}
				break;
				case 31: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						if (p.flag == 1)
							smallSheet.drawTile(p.seed / 2 % smallSheet.frameCount, p.x, p.y, 0, 33, gfx);
						else if (p.flag == 0)
							largeSheet.drawTile((p.type + p.seed / 2) % largeSheet.frameCount, p.x, p.y, 0, 3, gfx);
					}
				}
				break;
				case 32: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Guards the particle loop against an empty small sheet; largeSheet is not
						// checked for this.
						if (this.smallSheet.frameCount != 0) {
							if (p.flag == 1)
								smallSheet.drawTile(this.smallSheet.frameCount - p.seed / 2 % smallSheet.frameCount, p.x, p.y, 0, 33, gfx);
							else if (p.flag == 0) {
								largeSheet.drawTile((p.type + p.seed / 2) % largeSheet.frameCount, p.x, p.y, 0, 3, gfx);
							}
						}
					}
				}
				break;
				case 35: {
					smallSheet.drawFrame(frame / frameDivisor % smallSheet.frameCount, px, py, flip, 3, gfx);
				}
				break;
				case 37: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						auxSheet.drawFrame(p.seed % auxSheet.frameCount, p.x, p.y, flip, 3, gfx);
					}
					if (frame >= 0 && frame < 6)
						smallSheet.drawFrame(frame / 2, qx, qy, flip, 3, gfx);
					if (frame < lastFrame && frame > 1) {
						int index = frame / 2;
						if (index > 2)
							index = 2;
						largeSheet.drawFrame(index, px, py, flip, 3, gfx);
					}
				}
				break;
				case 38: {
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						this.smallSheet.drawFrame(p.seed % smallSheet.frameCount, p.x, p.y, flip, 3, gfx);
					}
				}
				break;
				case 39: {
					int index = frame;
					if (index > 2)
						index = 2 + Rand.nextInt(2);
					smallSheet.drawFrame(index, px, py, flip, 3, gfx);
				}
				break;
				case 40: {
					if (frame % 2 == 0) {
						largeSheet.drawFrame(0, px, py + 12, flip, 3, gfx);
					}
					smallSheet.drawFrame(3, px, py, flip, 3, gfx);
					if (frame % 2 == 0) {
						if (kind == 1 || kind == 2) {
							auxSheet.drawTile(0, px - 12, py + 12 + frame * 14, flip, 33, gfx);
							if (kind == 2)
								auxSheet.drawTile(1, px + 12, py + 12 + frame * 14, flip, 33, gfx);
							else
								auxSheet.drawTile(0, px + 12, py + 12 + frame * 14, flip, 33, gfx);
						} else
							auxSheet.drawTile(0, px, py + 12 + frame * 14, flip, 33, gfx);
					}
				}
				break;
				case 46:
				case 159: {
					if (frame % 3 <= 1 || frame >= 6)
						smallSheet.drawFrame(0, px, py, flip, 33, gfx);
					if (frame >= 2 && frame <= 7)
						largeSheet.drawFrame((this.frame - 2) / 3, px, py + 5, flip, 33, gfx);
				}
				break;
				case 47: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						this.smallSheet.drawFrame(p.seed / frameDivisor % smallSheet.frameCount, p.x, p.y, 0, 3, gfx);
					}
				}
				break;
				case 48:
				case 50: {
					if (frame < 10)
						smallSheet.drawFrame(frame / 2, px, py, flip, 3, gfx);
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						if (p.type < 2) {
							largeSheet.drawFrame(p.seed / 2 % largeSheet.frameCount, p.x, p.y, 0, 3, gfx);
						} else {
							// The frame number is reduced with largeSheet.frameCount even though
							// the drawing comes from auxSheet.
							auxSheet.drawFrame(p.seed / 2 % largeSheet.frameCount, p.x, p.y, 0, 3, gfx);
						}
					}
				}
				break;
				case 49: {
					drawSheetFrame(gfx, smallSheet, sub, px, py);
				}
				break;
				case 51: {
					if (frame < lastFrame) {
						this.largeSheet.drawFrame(frame % largeSheet.frameCount, px, py, flip, 3, gfx);
						if (this.smallSheet != null) {
							this.smallSheet.drawFrame(Rand.nextInt(this.smallSheet.frameCount), px, py, flip, 3, gfx);
						}
					}
				}
				break;
				case 54: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Kinds 1, 3, 10, 11 and 12 always show frame 3. Kinds 4 to 7 use row sub,
						// kind 8 alternates rows 2 and 3, and kind 9 alternates rows sub and sub +
						// 1.
						if (kind != 1 && kind != 3 && kind != 10 && kind != 11 && kind != 12) {
							if (kind >= 4 && kind <= 7)
								smallSheet.drawTile(sub * smallSheet.columns + p.seed % smallSheet.columns, p.x, p.y, this.flip, 3, gfx);
							else if (kind == 8) {
								smallSheet.drawTile((2 + i % 2) * smallSheet.columns + p.seed % smallSheet.columns, p.x, p.y, this.flip, 3, gfx);
							} else if (kind == 9) {
								smallSheet.drawTile((sub + i % 2) * smallSheet.columns + p.seed % smallSheet.columns, p.x, p.y, this.flip, 3, gfx);
							} else
								smallSheet.drawFrame(p.seed % smallSheet.frameCount, p.x, p.y, this.flip, 3, gfx);
						} else {
							smallSheet.drawFrame(3, p.x, p.y, this.flip, 3, gfx);
						}
					}
					if (largeSheet != null) {
						for (int i = 0; i < effects.size(); i++) {
							Particle p = (Particle) (this.effects.get(i));
							largeSheet.drawFrame(p.seed / 2 % largeSheet.frameCount, p.x, p.y, flip, 33, gfx);
						}
					}
				}
				break;
				case 56: {
					if (frame < 3)
						smallSheet.drawFrame(frame, width, height, flip, 33, gfx);
					else
						smallSheet.drawFrame(5 - frame, px, py, flip, 33, gfx);
				}
				break;
				case 59:
				case 107: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						smallSheet.drawFrame(p.type, p.x, p.y, 0, 3, gfx);
					}
				}
				break;
				case 60: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						smallSheet.drawFrame(p.type, p.x, p.y, 0, 3, gfx);
					}
					if (kind == 2) {
						if (frame < largeSheet.frameCount)
							largeSheet.drawFrame(frame / frameDivisor % largeSheet.frameCount, px, py, flip, 3, gfx);
					} else {
						if (frame < 6)
							largeSheet.drawFrame(frame / frameDivisor % largeSheet.frameCount, px, py, flip, 3, gfx);
					}
				}
				break;
				case 62: {
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						int index = p.type;
						// For the last 4 ticks before lastFrame, each particle moves to the frame
						// set 3 entries further on.
						if (frame > lastFrame - 4)
							index += 3;
						smallSheet.drawFrame(index, p.x, p.y, flip, 3, gfx);
					}
				}
				break;
				case 63: {
					renderIndexed(gfx);
				}
				break;
				case 64: {
					smallSheet.drawFrame(frame / this.frameDivisor, px, py, 0, 3, gfx);
					smallSheet.drawFrame(frame / frameDivisor, px, py, 2, 3, gfx);
				}
				break;
				case 66: {
					int index = 0;
					if (frame < 2)
						index = 1;
					else if (frame > lastFrame - 4)
						index = 2 - (lastFrame - frame) / 2;
					smallSheet.drawTile(kind * 3 + index, px, py, flip, 3, gfx);
				}
				break;
				case 69:
				case 70: {
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Particles are placed relative to target, so target must be set for these
						// types.
						this.smallSheet.drawFrame(p.type, this.target.posX, this.target.posY + p.y, flip, 33, gfx);
					}
				}
				break;
				case 72: {
					smallSheet.drawFrame(Rand.randomFrame(kind), px, py, flip, 3, gfx);
				}
				break;
				case 73: {
					gfx.setColor(0);
					// width and height are used here as the end point of the line, not as a size.
					gfx.drawLine(px, py, width, height);
				}
				break;
				case 74: {
					gfx.setColor(-1);
					gfx.drawLine(px, py, width, height);
				}
				break;
				case 75:
				case 78: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						if (p.type == 0) {
							this.largeSheet.drawFrame(p.seed % largeSheet.frameCount, p.x, p.y, 0, 3, gfx);
						} else {
							auxSheet.drawFrame(p.seed % auxSheet.frameCount, p.x, p.y, 0, 3, gfx);
						}
					}
					// The centre sprite keeps blinking for 10 ticks past lastFrame.
					if (frame < (lastFrame + 10)) {
						smallSheet.drawFrame((frame / 2) % 2, px, py, 0, 3, gfx);
					}
				}
				break;
				case 76: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						if (p.type == 0) {
							this.smallSheet.drawFrame(p.seed % smallSheet.frameCount, p.x, p.y, 0, 3, gfx);
						} else {
							largeSheet.drawFrame(p.seed % largeSheet.frameCount, p.x, p.y, 0, 3, gfx);
						}
					}
				}
				break;
				case 79: {
					// blinks during the first frames
					if (frame <= 6 && frame % 2 != 0)
						return;
					smallSheet.drawFrame(sub, px, py, 0, 3, gfx);
				}
				break;
				case 82: {
					largeSheet.drawFrame((frame / frameDivisor + 3) % largeSheet.frameCount, px, py, flip, 33, gfx);
					if (frame < 4) {
						smallSheet.drawFrame(frame / frameDivisor % smallSheet.frameCount, px, py, flip, 33, gfx);
					}
				}
				break;
				case 83: {
					if (frame < 6) {
						// Centred vertically on the target using half of bodyHeight.
						largeSheet.drawFrame(frame, target.posX, target.posY - (this.target.bodyHeight / 2), flip, 3, gfx);
					}
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						this.smallSheet.drawFrame(p.type, this.target.posX, this.target.posY + p.y, flip, 33, gfx);
					}
				}
				break;
				case 84: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						smallSheet.drawFrame(p.type, p.x, p.y, p.flag, 3, gfx);
					}
				}
					break;
				case 85: {
					for (int i = 0; i < sprites.size(); i++) {
						Quad q = (Quad) (this.sprites.get(i));
						if (q != null) {
							// Quads with tier 0 to 3 use the small sheet, tiers 4 to 7 use the
							// large sheet, and tier 8 or higher draws a line.
							if (q.tier < 4) {
								smallSheet.drawFrame(q.index % smallSheet.frameCount, q.startX / 1000, q.startY / 1000, 0, 3, gfx);
							} else if (q.tier < 8) {
								largeSheet.drawFrame(q.index % largeSheet.frameCount, q.startX / 1000, q.startY / 1000, 0, 3, gfx);
							} else {
								int color = 0;
								if (i / 2 < colors.length)
									color = colors[i / 2];
								gfx.setColor(color);
								gfx.drawLine(q.startX / 1000, q.startY / 1000, q.endX / 1000, q.endY / 1000);
								if (q.filled)
									gfx.drawLine(q.startX / 1000 + 1, q.startY / 1000, q.endX / 1000 + 1, q.endY / 1000);
							}
						}
					}
				}
				break;
				case 87: {
					smallSheet.drawFrame(kind * 3 + 2, px / 100, py / 100, flip, 3, gfx);
				}
					break;
				case 88: {
					if (frame < frameIndices.length && smallSheet
							.getImage() != null) {
						// Copies one sheet column, frameIndices[frame] frames wide from the left
						// edge, straight from the image.
						gfx.drawRegion(smallSheet.getImage(), frameIndices[frame] * smallSheet.frameWidth, 0, smallSheet.frameWidth,
								smallSheet.frameHeight, 0, px, py, 33);
					}

				}
				break;
				case 91:
				case 92: {
					if (frame < frameIndices.length) {
						smallSheet.drawFrame(frameIndices[frame], px, py, flip, 3, gfx);
					}
				}
				break;
				case 93: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						smallSheet.drawFrame(p.type, p.x, p.y, 0, 3, gfx);
					}
				}
				break;
				case 96: {
					for (int i = 0; i < sprites.size(); i++) {
						Bullet p = (Bullet) (this.sprites.get(i));
						smallSheet.drawFrame(frame / 3 % 3, p.x, p.y, 0, 3, gfx);
					}
				}
				break;
				case 97: {
					if (frame % 2 == 1)
						largeSheet.drawFrame(0, px, py, flip, 33, gfx);
					else
						smallSheet.drawFrame(0, px, py, flip, 33, gfx);
				}
				break;
				case 98: {
					if (frame < 12) {
						smallSheet.drawTile(frame / 3, px, py, 0, 33, gfx);
					}
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (sprites.get(i));
						// The fixed 5 assumes the large sheet has at least 5 frames.
						largeSheet.drawFrame(p.seed % 5, p.x, p.y, 0, 3, gfx);
					}
				}
				break;
				case 99:
				{
					if (frame < 8) {
						largeSheet.drawTile(frame / 2, px, py, 0, 33, gfx);
						smallSheet.drawFrame(frame / 2, px, py, 0, 33, gfx);
					}
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (sprites.get(i));
						auxSheet.drawFrame(p.seed % 5, p.x, p.y, 0, 3, gfx);
					}
				}
				break;
				case 101: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						if (target != null) {
							smallSheet.drawFrame(p.seed, this.target.posX + p.x, this.target.posY + p.y, 0, 3, gfx);
						}
					}
				}
				break;
				case 102: {
					if (frame < 10) {
						smallSheet.drawFrame((frame / 2) % smallSheet.frameCount, px, py, 0, 3, gfx);
					} else if (frame < 26)
						largeSheet.drawFrame((frame / 2) % 3, px, py, 0, 3, gfx);
					else {
						largeSheet.drawFrame(3 + (frame / 2) % 2, px, py, 0, 3, gfx);
					}
				}
				break;
				case 103: {
					if (frame < frameIndices.length && frame >= 0)
						smallSheet.drawFrame(frameIndices[frame], px, py, flip, 33, gfx);
				}
				break;
				case 104: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// x is measured from the viewport, so these particles move with the
						// screen; y is absolute.
						smallSheet.drawFrame(p.seed, BaseScreen.viewport.x + p.x, p.y, 0, 3, gfx);
					}
				}
				break;
				case 105: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						smallSheet.drawFrame(p.type, BaseScreen.viewport.x + p.x, p.y, 0, 3, gfx);
					}
				}
				break;
				case 106: {
					smallSheet.drawFrame((frame / 2) % smallSheet.frameCount, px, py, 0, 33, gfx);
				}
				break;
				case 108: {
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						if (p.flag == 0) {
							// kind << 2 chooses a block of 4 tiles for each kind.
							largeSheet.drawTile(p.type + (kind << 2), p.x, p.y, 0, 3, gfx);
						} else
							smallSheet.drawTile(p.type + (kind << 2), p.x, p.y, 0, 3, gfx);
					}
				}
				break;
				case 109: {
					smallSheet.drawFrame((frame / frameDivisor) % smallSheet.frameCount, px, py, flip, 0, gfx);
				}
				break;
				case 110: {
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						if (p.group == 1) {
							largeSheet.drawTile(kind * 3 + p.type, p.x, p.y, 0, 3, gfx);
						} else {
							smallSheet.drawTile((kind << 2) + p.type, p.x, p.y, 0, 3, gfx);
						}
					}
				}
				break;
				case 111: {
					for (int i = 0; i < 5; i++) {
						// Stacks 5 copies upward, one frame height apart, each flipped at random
						// horizontally (0 or 2).
						smallSheet.drawFrame(0, px, py - i * smallSheet.frameHeight + 5, (Rand.nextInt(2)) << 1, 33, gfx);
					}
					auxSheet.drawFrame(frame / 2 % auxSheet.frameCount, px, py + 9, 0, 33, gfx);
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						largeSheet.drawTile(p.type, px + p.x, py + p.y, flip, 33, gfx);
					}
				}
				break;
				case 112: {
					smallSheet.drawTile((kind << 2) + sub, px, py, flip, 3, gfx);
				}
				break;
				case 113: {
					// Runs backwards, so earlier particles are drawn last and appear on top.
					for (int i = sprites.size() - 1; i >= 0; i--) {
						Particle p = (Particle) (sprites.get(i));
						// Particle coordinates here are in thousandths of a pixel.
						largeSheet.drawTile(p.type * largeSheet.columns + p.seed / 3 %
								largeSheet.columns, p.x / 1000, p.y / 1000, 0, 33, gfx);
					}
					if (frame / 3 < smallSheet.frameCount)
						smallSheet.drawFrame(frame / 3, px, py, flip, 33, gfx);
				}
				break;
				case 115: {
					largeSheet.drawFrame(0, px, py, 0, 33, gfx);
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						smallSheet.drawFrame(p.type, p.x, p.y, 0, 3, gfx);
					}
				}
				break;
				case 116: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						this.smallSheet.drawFrame(p.seed % smallSheet.frameCount, p.x, p.y, 0, 3, gfx);
					}
				}
				break;
				case 117: {
					// Draws frames 1 and then 0 during the last two ticks up to lastFrame, and
					// frame 0 at every other time.
					if (frame > lastFrame - 2 && frame <= lastFrame)
						smallSheet.drawFrame(lastFrame - frame, px, py, 0, 3, gfx);
					else
						smallSheet.drawFrame(0, px, py, 0, 3, gfx);
				}
				break;
				case 119: {
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (sprites.get(i));
						if (p.seed < frameIndices.length) {
							this.smallSheet.drawTile(frameIndices[p.seed], p.x, p.y, 0, 3, gfx);
						}
					}
				}
				break;
				case 120:
				case 168: {
					if (frame < 10) {
						this.smallSheet.drawFrame(frame / 2, px, py, this.flip, 3, gfx);
					}
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						if (p.type < 2) {
							largeSheet.drawTile(p.row * largeSheet.columns + p.seed / 2 %
									largeSheet.columns, p.x, p.y, 0, 3, gfx);
						} else {
							auxSheet.drawTile(p.row * auxSheet.columns + p.seed / 2 %
									auxSheet.columns, p.x, p.y, 0, 3, gfx);
						}
					}
				}
				break;
				case 121: {
					// This write changes the shared field sub as well as choosing the colour
					// index.
					sub = (frame / 2);
					// Clamps to the last colour so longer runs hold the final shade; frameIndices
					// must not be empty.
					if (sub >= frameIndices.length)
						sub = frameIndices.length - 1;
					// From tick 10 on, odd ticks draw nothing, which makes the fill flash.
					if (frame >= 10 && frame % 2 != 0)
						return;
					gfx.setColor(frameIndices[sub]);
					gfx.fillRect(
							BaseScreen.viewport.x,
							BaseScreen.viewport.y,
							Layout.width,
							Layout.height
					);
				}
				break;
				case 122: {
					smallSheet.drawTile(frame / frameDivisor, px, py, flip, 3, gfx);
				}
				break;
				case 123: {
					smallSheet.drawTile(kind * smallSheet.columns + frame / frameDivisor, px, py, flip, 3, gfx);
				}
				break;
				case 124: {
					// Entry 5 is replaced by two 30x21 regions drawn 15 pixels either side of px.
					if (frameIndices[frame] == 5) {
						if (smallSheet.getImage() != null) {
							gfx.drawRegion(smallSheet.getImage(), 0, 0, 30, 21, 0, px - 15, py, 3);
							gfx.drawRegion(smallSheet.getImage(), 19, 0, 30, 21, 0, px + 15, py, 3);
						}
					} else
						smallSheet.drawTile(frameIndices[frame], px, py, 0, 3, gfx);
				}
				break;
				case 125:
				{
					int x = px;
					// Shakes sideways during ticks 0 to 2 and 11 to 13.
					if (frame < 3 || frame > 10 && frame < 14) {
						x += Rand.jitter(3);
					}
					smallSheet.drawTile(frameIndices[frame], x, py, 0, 33, gfx);
				}
				break;
				case 126: {
					// Modes 0 and 3 use the even frame of kind's pair, and all other modes use the
					// odd frame.
					if (mode == 0 || mode == 3)
						smallSheet.drawFrame((kind << 1), px / 100, py / 100, this.flip, 3, gfx);
					else
						smallSheet.drawFrame((kind << 1) + 1, px / 100, py / 100, this.flip, 3, gfx);
					if (sub == 1)
						largeSheet.drawFrame((sub / 2) % largeSheet.frameCount, this.qx, this.qy, this.flip, 3, gfx);
					for (int i = 0; i < sprites.size(); i++) {
						Bullet p = (Bullet) (this.sprites.get(i));
						if (p.kind == 0) {
							largeSheet.drawFrame((p.phase / 2) % largeSheet.frameCount, p.x, p.y, this.flip, 3, gfx);
						}
						if (p.kind == 1) {
							auxSheet.drawFrame(0, p.x, p.y, this.flip, 3, gfx);
						}
					}
				}
				break;
				case 127: {
					int yy = py;
					// Lifts the sprite by offsets[frame] while the table lasts; after that it
					// stays at py.
					if (frame < offsets.length)
						yy = py - offsets[frame];
					// When kind % 10 is above 3, the sprite switches between the two tiles of its
					// pair every 3 ticks.
					if (kind % 10 > 3) {
						smallSheet.drawTile((sub << 1) + ((frame / 3) % 2), px, yy, 0, 3, gfx);
					} else
						smallSheet.drawTile(sub << 1, px, yy, 0, 3, gfx);
				}
				break;
				case 128: {
					smallSheet.drawFrame((kind << 1), px / 100, py / 100, flip, 3, gfx);
				}
				break;
				case 130: {
					if (this.target != null) {
						for (int i = 0; i < sprites.size(); i++) {
							Particle p = (Particle) (this.sprites.get(i));
							smallSheet.drawTile(p.type, this.target.posX + p.x, this.target.posY + p.y, 0, 33, gfx);
						}
					}
				}
				break;
				case 131: {
					if (this.target != null) {
						smallSheet.drawTile(3 + ((frame / 2) % smallSheet.columns), target.posX, target.posY + 4, 0, 33, gfx);
					}
				}
				break;
				case 132: {
					if (kind == 1)
						smallSheet.drawTile(kind * smallSheet.columns + Rand.nextInt(3), px, py, 0, 3, gfx);
					else
						smallSheet.drawTile(kind * smallSheet.columns + (3 - frame), px, py, 0, 3, gfx);
				}
				break;
				case 133: {
					int icon = 1;
					if (frame < 2 || frame > lastFrame - 3)
						icon = 0;
					smallSheet.drawFrame(icon, px, py, 0, 3, gfx);
				}
				break;
				case 134: {
					if (frame >= 2 && frame <= lastFrame - 3) {
						smallSheet.drawFrame(1, px, py, 0, 3, gfx);
						largeSheet.drawTile(kind * largeSheet.columns + Rand.nextInt(3), px - 38, py - 40, 0, 0, gfx);
					} else {
						smallSheet.drawFrame(0, px, py, 0, 3, gfx);
					}
				}
				break;
				case 136: {
					// Each frame draws every tile listed in that row of grid; frames beyond the
					// grid draw nothing.
					if (frame < grid.length) {
						for (int row = 0; row < grid[frame].length; row++) {
							smallSheet.drawTile(grid[frame][row], px, py, 0, 3, gfx);
						}
					}
				}
				break;
				case 137: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						this.smallSheet.drawTile((p.seed / 4) % smallSheet.frameCount, p.x, p.y, this.flip, 33, gfx);
					}
				}
				break;
				case 138:
				{
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						this.smallSheet.drawTile((p.type << 2) + p.seed % smallSheet.frameCount, p.x, p.y, this.flip, 3, gfx);
					}
				}
				break;
				case 139: {
					// A negative entry in frameIndices means nothing is drawn on that tick.
					if (frameIndices[frame] >= 0)
						smallSheet.drawTile(frameIndices[frame], px, py, 0, 33, gfx);
				}
				break;
				case 140:
				case 167: {
					// Starting at a random offset of 0 or 1 changes the drawing order. When the
					// offset is 1, the last pass wraps to index 0, so particle 0 is drawn twice
					// and the last particle is skipped.
					int rnd = Rand.nextInt(2);
					for (int i = 0; i < this.sprites.size(); i++) {
						int j = i + rnd;
						if (j >= this.sprites.size())
							j = 0;
						Particle p = (Particle) (this.sprites.get(j));
						if (p.type == 1) {
							if (frame > lastFrame - 2)
								sub = 3;
							else
								sub = Rand.nextInt(3);
							// Type 140 draws only the small-sheet particles, and type 167 draws
							// only the large-sheet ones with a shift.
							if (effectType == 140) {
								smallSheet.drawTile(sub, p.x, p.y, 0, 33, gfx);
							}
						} else {
							int deltaX = 0;
							int deltaY = 0;
							if (frame > lastFrame - 2)
								sub = 3;
							else
								sub = Rand.nextInt(3);
							if (effectType == 167) {
								// Flip 0 shifts right by 10, flip 2 shifts left by 10, and both
								// also shift down by 10.
								if (flip == 0)
									deltaX = 10;
								else if (flip == 2)
									deltaX = -10;
								deltaY = 10;
							}
							largeSheet.drawTile(sub, p.x + deltaX, p.y + deltaY, 0, 33, gfx);
						}
					}
				}
				break;
				case 141: {
					// Phases 2 and 3 use drawTile; phases 0 and 1 use drawTileAlt.
					if (frame / frameDivisor % 4 > 1)
						smallSheet.drawTile(frame / frameDivisor % 4, px, py, flip, 33, gfx);
					else
						smallSheet.drawTileAlt(frame / frameDivisor % 4, px, py, flip, 33, gfx);
				}
				break;
				case 142: {
					if (frame < frameIndices.length && smallSheet.getImage() != null) {
						// Entry 4 draws only the lower half of its frame.
						if (frameIndices[frame] == 4) {
							gfx.drawRegion(smallSheet.getImage(), frameIndices[frame] * smallSheet.frameWidth,
									smallSheet.frameHeight - (smallSheet.frameHeight / 2), smallSheet.frameWidth, smallSheet.frameHeight / 2, 0,
									px, py, 33);
						} else
							gfx.drawRegion(smallSheet.getImage(), frameIndices[frame] * smallSheet.frameWidth, 0, smallSheet.frameWidth,
									smallSheet.frameHeight, 0, px, py, 33);
					}
				}
				break;
				case 146: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						smallSheet.drawFrame(3 + p.seed % 3, p.x / 1000, p.y / 1000, this.flip, 3, gfx);
					}
				}
				break;
				case 147: {
					renderLayers(gfx);
				}
				break;
				case 148: {
					smallSheet.drawTile(0, px, py, 0, 3, gfx);
				}
				break;
				case 149: {
					smallSheet.drawTile(frame / frameDivisor % smallSheet.frameCount, px, py, flip, 33, gfx);
				}
				break;
				case 151: {
					smallSheet
							.drawTile(kind * smallSheet.columns + (frame / frameDivisor) % smallSheet.columns, px, py, flip, 3, gfx);
				}
				break;
				case 152: {
					// Wraps frame with the table length, so this type loops forever; negative
					// entries are skipped.
					if (frameIndices[frame % frameIndices.length] >= 0)
						smallSheet.drawFrame(frameIndices[frame % frameIndices.length], px, py, flip, 33, gfx);
				}
				break;
				case 153: {
					smallSheet.drawFrame(this.sub, px, py, 0, 33, gfx);
					this.largeSheet.drawFrame(Rand.nextInt(4), px, py - 4, 0, 33, gfx);
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (sprites.get(i));
						if (Rand.nextInt(2) == 0)
							this.auxSheet.drawTile(Rand.nextInt(4) + (p.type << 2), p.x, p.y, this.flip, 3, gfx);
					}
				}
				break;
				case 154: {
					// closed polygon through the particles
					gfx.setColor(colors[frame % colors.length]);
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p1 = (Particle) (sprites.get(i));
						Particle p2 = null;
						if (i < sprites.size() - 1) {
							p2 = (Particle) (sprites.get(i + 1));
						} else
							p2 = (Particle) (sprites.get(0));
						gfx.drawLine(p1.x, p1.y, p2.x, p2.y);
					}
				}
				break;
				case 155: {
					gfx.setColor(colors[frame % colors.length]);
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (sprites.get(i));
						smallSheet.drawTile(p.seed % 9 + frame % smallSheet.frameCount, p.x, p.y, 0, 3, gfx);
					}
				}
				break;
				case 156: {
					smallSheet.drawFrame(Main.frameIndex, px, py + qy, flip, 33, gfx);
				}
				break;
				case 157: {
					if (frame >= 10)
						smallSheet.drawTile(3 + ((frame - 10) / 2), px, py, this.flip, 33, gfx);
					else
						smallSheet.drawTile((frame / 2) % 3, px, py, this.flip, 33, gfx);
				}
				break;
				case 158: {
					if (frame < 35)
						largeSheet.drawFrame(0, qx - direction * 3, qy + 12, flip, 33, gfx);
					smallSheet.drawFrame(frame / 3 % smallSheet.frameCount, px, py + 5, flip, 33, gfx);
					if (frame < 30)
						overlaySheet.drawFrame(Rand.nextInt(4), qx - direction * 13, qy + 6 - frame / 8, flip, 3, gfx);
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (sprites.get(i));
						if (Rand.nextInt(2) == 0)
							this.auxSheet.drawTile(Rand.nextInt(4) + (p.type << 2), p.x, p.y, this.flip, 3, gfx);
					}
				}
				break;
				case 160: {
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						if (!p.hidden)
							smallSheet.drawTile(this.kind * smallSheet.columns + p.type, p.x, p.y, p.flag, 3, gfx);
					}
				}
				break;
				case 161: {
					// A larger frameOffset starts the large-sheet phase earlier. That phase lasts
					// extraFrames ticks and reads its tile from row idleTicks of grid.
					if (frame < 20 - frameOffset)
						smallSheet.drawTile(kind * smallSheet.columns + this.sub, px, py, 0, 3, gfx);
					else if (frame < 20 + extraFrames - frameOffset)
						largeSheet.drawTile(kind * largeSheet.columns + this.grid[idleTicks][frame - (20 - frameOffset)],
								px, py, 0, 3, gfx);
					for (int i = 0; i < sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						smallSheet.drawTile(kind * smallSheet.columns + p.type, p.x / 100, p.y / 100, 0, 3, gfx);
					}
				}
				break;
				case 162: {
					// Hundredths-of-a-pixel coordinates; the small sprite appears only during
					// ticks 116 to 164.
					if (frame > 115 && frame < 165) {
						smallSheet.drawFrame((frame / 3) % smallSheet.columns, px / 100, py / 100, this.flip, 3, gfx);
					}
					if (frame >= 20 && frame < 25) {
						if (largeSheet.getImage() != null)
							gfx.drawRegion(largeSheet.getImage(), 0, 0, largeSheet.frameWidth, 30 + (frame - 20) * 15, 0, this.qx, this.qy, 33);
					} else if (frame >= 25)
						gfx.drawRegion(largeSheet.getImage(), 0, 0, largeSheet.frameWidth, 90, 0, this.qx, this.qy, 33);
					auxSheet.drawFrame((frame / 3) % auxSheet.columns, this.qx, this.qy + 5, this.flip, 33, gfx);
					if (frame < 60) {
						overlaySheet.drawFrame(0, px + Rand.jitter(2), py, flip, 3, gfx);
					}
				}
				break;
				case 163: {
					smallSheet.drawFrame(frame / 3 % smallSheet.columns, qx, qy - 6, this.flip, 33, gfx);
				}
				break;
				case 164: {
					// The loop uses smallSheet, so a missing sheet ends the case without drawing
					// anything.
					if (this.smallSheet == null)
						break;
					for (int i = 0; i < this.sprites.size(); i++) {
						Particle p = (Particle) (this.sprites.get(i));
						// Only particles whose seed is 0 are drawn.
						if (p.seed == 0) {
							this.smallSheet.drawFrame(spriteId, p.x / 1000, p.y / 1000, 0, 3, gfx);
						}
					}
				}
				break;
				case 165: {
					smallSheet.drawFrame(spriteId, player.posX, player.posY - (player.bodyHeight / 2), 0,
							3, gfx);
				}
				break;
				case 166: {
					smallSheet.drawFrame(spriteId, px, py, 0, 3, gfx);
				}
				break;
				case 169: {
					if (frame < 10) {
						smallSheet.drawFrame(frame / 2, px, py, this.flip, 3, gfx);
					}
				}
				break;
			}

		} catch (Exception e) {
			// Builds a message string that is never used; only the stack trace is printed.
			new StringBuffer().append("loi End typeeff=").append(effectType).toString();
			e.printStackTrace();
		}
	}

	/**
	 * Particle tiles start at index 6. When sub is 1, each particle also gets a random large-sheet
	 * tile, but only if that sheet and its image exist.
	 */
	private void renderLayers(Graphics gfx) {
		if (sub == 1) {
			for (int i = 0; i < sprites.size(); i++) {
				Particle p = (Particle) (this.sprites.get(i));
				if (largeSheet != null && largeSheet.image != null) {
					largeSheet.drawTile(Rand.nextInt(largeSheet.columns), p.x, p.y, 0, 3, gfx);
				}
				smallSheet.drawTile(6 + p.type, p.x, p.y, 0, 3, gfx);
			}

		} else {
			for (int i = 0; i < sprites.size(); i++) {
				Particle p = (Particle) (this.sprites.get(i));
				smallSheet.drawTile(6 + p.type, p.x, p.y, 0, 3, gfx);
			}
		}
		if (frame < lastFrame) {
			// Uses offsetTable[frame] for every frame below lastFrame, so the table needs at least
			// lastFrame entries.
			smallSheet.drawTile(6 + offsetTable[frame], px, py, flip, 3, gfx);
		}
	}

	/**
	 * Uses the same index rule as type 66, with sub choosing the block of 3 tiles instead of kind.
	 */
	private void renderIndexed(Graphics gfx) {
		int index = 0;
		if (frame < 2)
			index = 1;
		else if (frame > lastFrame - 4)
			index = 2 - (lastFrame - frame) / 2;
		smallSheet.drawTile(sub * 3 + index, px, py, flip, 3, gfx);
	}

	// Draws the effect shifted by the given offset.
	public final void renderEffectAt(Graphics gfx, int x1, int y1) {
		// Only types 95, 100, 144 and 145 draw here; every other type draws nothing when called
		// with an offset.
		switch (effectType) {
			case 95: {
				for (int i = 0; i < sprites.size(); i++) {
					Particle p = (Particle) (this.sprites.get(i));
					gfx.setColor(-1767416);
					// Draws a one-pixel-wide bar whose height is the particle's flag value.
					gfx.fillRect(p.x + x1, p.y + y1, 1, p.flag);
				}
			}
			break;
			case 100:
			{
				smallSheet.drawFrame((frame / frameDivisor) % smallSheet.frameCount, px + x1, py + y1, flip, 3,
						gfx);
			}
			break;
			case 144:
			case 145: {
				for (int i = 0; i < sprites.size(); i++) {
					Quad q = (Quad) (this.sprites.get(i));
					if (q != null) {
						int color = 0;
						if (i / 2 < colors.length)
							color = colors[i / 2];
						gfx.setColor(color);
						// Same thousandths-of-a-pixel segments as type 30, moved by (x1, y1) after
						// scaling.
						gfx.drawLine(x1 + q.startX / 1000, y1 + q.startY / 1000, x1 + q.endX / 1000, y1 + q.endY / 1000);
						if (q.filled)
							gfx.drawLine(x1 + q.startX / 1000 + 1, y1 + q.startY / 1000, x1 + q.endX / 1000 + 1,
									y1 + q.endY / 1000);

					}
				}
			}
			break;
		}
	}
}
