/*
 * Draws one frame of a visual-effect entity. draw(Canvas) switches on the inherited effectType.
 * Each case reads the current frame counter, the anchor position, up to four sprite sheets
 * (effectSheet, constants, difficulty, impactSheet) and the fields below. Most effects are timed
 * against frame and maxFrame. Many run over the particle lists, whose element type (Particle,
 * Projectile or Quad) depends on the effect. The fields are filled elsewhere, and draw mostly only
 * reads them, but cases 121, 140 and 167 store into colIndex. drawTrail and drawCenter serve types
 * 147 and 63. drawAt draws a few other types shifted by a caller-supplied offset.
 */
package unnamed;

/**
 * Visual effect entity: draws one of many effect types selected by {@code effectType}.
 */
public final class ActorBehavior extends Entity {
   /**
    * Sub-variant selector. Many cases use it to pick a sheet row (mode * columns) or a tile block
    * (mode << 2, mode * 3, mode << 1). Case 27 uses it as the highest frame index. Cases 6, 25,
    * 40, 54 and 60 use it to switch extra layers or debris styles.
    */
   private byte mode = 0;
   /**
    * Element list for the current effect. Its entries are cast to Particle, Projectile or Quad
    * depending on effectType, so whatever fills it must store the type the matching case casts to.
    * A wrong type throws, and the catch at the end of draw absorbs it.
    */
   private ObjectList particles = new ObjectList();
   /**
    * Second particle list, read only by case 54, where its Particle entries are drawn from
    * constants after the debris in particles.
    */
   private ObjectList bufferB = new ObjectList();
   /**
    * Used in several ways: added to the frame-derived index in cases 13 and 23, passed in the flip
    * argument slot in case 20, and subtracted from the 20-frame first phase of case 161.
    */
   private int offsetX = 0;
   /**
    * Row of colorTable that case 161 reads during its second phase.
    */
   private int counter = 0;
   /**
    * Length in frames of case 161's second phase; case 161 is the only reader.
    */
   private int baseY;
   /**
    * Character that cases 69, 70, 83, 101, 130 and 131 anchor their sprites on. Cases 101, 130 and
    * 131 skip drawing when it is null. Cases 69, 70 and 83 need it set.
    */
   private Character target;
   /**
    * When false, case 22 stops drawing its main sprite, while its particles keep drawing.
    */
   private boolean active = true;
   /**
    * Per-frame lookup table. Most cases use frameDelays[frame] as the sprite or tile index, and
    * case 119 indexes it by each particle's own frame. Case 121 reads colors from it. Cases 139
    * and 152 treat a negative entry as "draw nothing this frame".
    */
   private int[] frameDelays;
   /**
    * Tile-index table. Case 136 draws every tile listed in colorTable[frame] at one spot. Case 161
    * reads row counter, one entry per frame.
    */
   private int[][] colorTable;
   /**
    * Per-frame amounts subtracted from yPos in case 127; once frame passes the end of the table,
    * no lift is applied.
    */
   private int[] cellWidths;
   /**
    * Colors for quad rectangles in cases 30, 85, 144 and 145, one entry per pair of quads (index i
    * / 2). Cases 154 and 155 cycle it by frame % palette.length.
    */
   private int[] palette;

   /**
    * Renders the effect chosen by effectType at its current frame; a type with no case draws
    * nothing. Any exception thrown inside a case is caught at the end. The rest of that case is
    * then skipped for this call, and draw still returns normally.
    */
   public final void draw(Canvas canvas) {
      try {
         switch (effectType) {
            default:
               break;
            // Plain looping animation shared by many types: frame / frameDivisor slows the step
            // and % count wraps it. For example, frameDivisor 2 and count 4 give indices
            // 0,0,1,1,2,2,3,3,0 and so on.
            case 0: case 1: case 3: case 4: case 5: case 8: case 10: case 12:
            case 18: case 24: case 28: case 34: case 36: case 41: case 42:
            case 53: case 55: case 57: case 61: case 71: case 77: case 80:
            case 81: case 86: case 89: case 90: case 114: case 118: case 135:
            case 143: case 150:
               effectSheet.draw(frame / frameDivisor % effectSheet.count, xPos, yPos, flip, 3, canvas);
               break;
            case 2:
               // For the first four frames an extra sprite plays at half speed (indices 0,0,1,1),
               // 5 pixels above the anchor. Beside it, constants steps once per frame by raw frame
               // with no wrap.
               if (frame < 4) effectSheet.draw(frame / 2, xPos, yPos - 5, 0, 3, canvas);
               constants.draw(frame, xPos, yPos, 0, 0x21, canvas);
               break;
            case 6:
               // Mode 3 adds a trail of particles drawn from difficulty in row column, each
               // stepping through that row by its own frame.
               if (mode == 3) {
                  for (int i = 0; i < particles.size(); i++) {
                     Particle area = (Particle) particles.get(i);
                     // Particle positions, like xPos and yPos in this case, are stored in
                     // hundredths of a pixel, hence the / 100.
                     difficulty.drawTile(column * effectSheet.columns + (area.frame % effectSheet.columns), area.x / 100, area.y / 100, 0, 3, canvas);
                  }
               }
               // Tile index is row column times columns plus the looping step within that row. For
               // example, column 2, columns 4 and step 5 give 2 * 4 + 5 % 4 = 9.
               effectSheet.drawTile(column * effectSheet.columns + ((frame / frameDivisor) % effectSheet.columns), xPos / 100, yPos / 100, flip, 3, canvas);
               if (constants != null) {
                  // When constants is set it overlays a frame picked by RandomUtil.nextInt on
                  // every draw, so the overlay changes from call to call.
                  constants.draw(RandomUtil.nextInt(constants.count), xPos / 100, yPos / 100, flip, 3, canvas);
               }
               break;
            case 7:
               // Each Projectile is drawn through drawLayer with its own kind as the layer and its
               // own position.
               for (int i = 0; i < particles.size(); i++) {
                  Projectile effect = (Projectile) particles.get(i);
                  drawLayer(canvas, effectSheet, effect.kind, effect.x, effect.y);
               }
               break;
            case 9: case 45: case 52: case 58: case 65: case 68: case 170:
               // Same looping index as the first group; only the argument after flip differs (33
               // instead of 3).
               effectSheet.draw(frame / frameDivisor % effectSheet.count, xPos, yPos, flip, 33, canvas);
               break;
            case 11:
               for (int i = 0; i < particles.size(); i++) {
                  // Each snow particle carries its own sheet and frame, so one effect can mix
                  // sheets; the step still uses this entity's frameDivisor.
                  Particle snow = (Particle) particles.get(i);
                  snow.sheet.draw(snow.frame / frameDivisor % snow.sheet.count, snow.x, snow.y, 0, 3, canvas);
               }
               break;
            case 13:
               // Particles are drawn from constants only when it is set. The main sprite and its
               // difficulty overlay stop once frame passes maxFrame, while the particles keep
               // drawing.
               if (constants != null) {
                  for (int i = 0; i < particles.size(); i++) {
                     Particle readerDoorV = (Particle) particles.get(i);
                     constants.draw(readerDoorV.frame % constants.count, readerDoorV.x, readerDoorV.y, flip, 3, canvas);
                  }
               }
               if (frame <= maxFrame) {
                  // offsetX shifts the loop's starting step, so two entities with the same frame
                  // can show different steps.
                  effectSheet.draw(((frame / frameDivisor) + offsetX) % effectSheet.count, xPos, yPos, flip, 3, canvas);
                  if (difficulty != null) {
                     difficulty.draw(frame % difficulty.count, xPos, yPos, flip, 3, canvas);
                  }
               }
               break;
            case 14:
               // Four frames only, and no modulo is applied, so the index is frame / frameDivisor
               // directly.
               if (frame < 4) effectSheet.draw(frame / frameDivisor, xPos, yPos, 0, 33, canvas);
               break;
            case 16:
               // The column inside row column comes from RandomUtil.frameFor(mode); the frame
               // counter is not used.
               effectSheet.drawTile(column * effectSheet.columns + RandomUtil.frameFor(mode), xPos, yPos, flip, 3, canvas);
               break;
            case 17: {
               // Rises 0,1,2 and holds 2 until maxFrame, then steps back down by one every three
               // frames. With maxFrame 10, frames 10-12 give 2, 13-15 give 1 and 16-18 give 0.
               int v = frame;
               if (frame >= maxFrame) {
                  v = 2 - ((frame - maxFrame) / 3);
               } else if (v > 2) {
                  v = 2;
               }
               effectSheet.draw(v, xPos, yPos, 0, 3, canvas);
               break;
            }
            case 19: {
               // Two layers overlap: the main loop shows for frames 0-5, while constants starts at
               // frame 2 with its step counted from there ((frame - 2) / frameDivisor).
               if (frame < 6) {
                  effectSheet.draw(frame / frameDivisor % effectSheet.count, xPos, yPos, flip, 3, canvas);
               }
               if (frame > 1) {
                  constants.draw(((frame - 2) / frameDivisor) % constants.count, xPos, yPos, flip, 3, canvas);
               }
               break;
            }
            case 20:
               // offsetX is passed in the flip slot here, so it sets the sprite's flip instead of
               // shifting the frame.
               effectSheet.draw(frame / frameDivisor % effectSheet.count, xPos, yPos, offsetX, 3, canvas);
               break;
            case 21:
               // Fragments use their kind as a fixed sprite index. A constants burst plays over
               // the first six frames on top of them.
               for (int i = 0; i < particles.size(); i++) {
                  Particle frag = (Particle) particles.get(i);
                  effectSheet.draw(frag.kind, frag.x, frag.y, 0, 3, canvas);
               }
               if (frame < 6) {
                  constants.draw(frame / frameDivisor % constants.count, xPos, yPos, flip, 3, canvas);
               }
               break;
            case 22:
               // Particles loop constants at the shared divisor. The main sprite shows only while
               // active is true.
               for (int i = 0; i < particles.size(); i++) {
                  Particle particle = (Particle) particles.get(i);
                  constants.draw(particle.frame / frameDivisor % constants.count, particle.x, particle.y, flip, 3, canvas);
               }
               if (active) {
                  effectSheet.draw(frame / frameDivisor % effectSheet.count, xPos, yPos, flip, 3, canvas);
               }
               break;
            case 23:
               // difficulty plays at altX, altY for six frames and the main sprite runs until
               // maxFrame; offsetX shifts both loops alike. The sparkles draw on every call.
               if (frame < 6) {
                  difficulty.draw(((frame / frameDivisor) + offsetX) % difficulty.count, altX, altY, flip, 3, canvas);
               }
               if (frame <= maxFrame) {
                  effectSheet.draw(((frame / frameDivisor) + offsetX) % effectSheet.count, xPos, yPos, flip, 3, canvas);
               }
               for (int i = 0; i < particles.size(); i++) {
                  Particle sparkle = (Particle) particles.get(i);
                  constants.draw(sparkle.frame / frameDivisor % constants.count, sparkle.x, sparkle.y, flip, 3, canvas);
               }
               break;
            case 25:
               effectSheet.draw(frame / frameDivisor % effectSheet.count, xPos, yPos, flip, 3, canvas);
               // Modes 1-3 add a four-frame constants burst at altX on the main sprite's row. Mode
               // 2 also draws particles from difficulty.
               if (mode == 1 || mode == 2 || mode == 3) {
                  if (frame < 4) {
                     constants.draw(frame % constants.count, altX, yPos, flip, 3, canvas);
                  }
                  if (mode == 2) {
                     for (int i = 0; i < particles.size(); i++) {
                        Particle particle2 = (Particle) particles.get(i);
                        difficulty.draw(particle2.frame % difficulty.count, particle2.x, particle2.y, flip, 3, canvas);
                     }
                  }
               }
               break;
            case 26:
               // frameDelays maps frame to a sprite index. The previous step is drawn again with
               // flip swapped between 0 and 2. At frame == frameDelays.length only that swapped
               // last step remains, and after that nothing draws.
               if (frame < frameDelays.length) {
                  effectSheet.draw(frameDelays[frame], xPos, yPos, flip, 33, canvas);
               }
               if (frame > 0 && frame < frameDelays.length + 1) {
                  effectSheet.draw(frameDelays[frame - 1], xPos, yPos, flip == 0 ? 2 : 0, 33, canvas);
               }
               break;
            case 27:
               if (frame <= maxFrame) {
                  // Steps up every two frames but stops at mode, so mode is the last index. For
                  // example, mode 2 gives 0,0,1,1,2,2,2 and so on until maxFrame.
                  int v = frame / 2;
                  if (v > mode) {
                     v = mode;
                  }
                  effectSheet.draw(v, xPos, yPos, flip, 3, canvas);
               }
               // Mode 2 adds particles looping constants by their own frame, drawn even after
               // maxFrame.
               if (mode == 2) {
                  for (int i = 0; i < particles.size(); i++) {
                     Particle particle2 = (Particle) particles.get(i);
                     constants.draw(particle2.frame % constants.count, particle2.x, particle2.y, flip, 3, canvas);
                  }
               }
               break;
            case 29:
               // A four-frame half-speed burst at altX, altY. Then constants index 0 holds at the
               // anchor from frame 2 until maxFrame - 1.
               if (frame >= 0 && frame < 4) {
                  effectSheet.draw(frame / 2, altX, altY, flip, 3, canvas);
               }
               if (frame < maxFrame && frame > 1) {
                  constants.draw(0, xPos, yPos, flip, 3, canvas);
               }
               for (int i = 0; i < particles.size(); i++) {
                  Particle particle2 = (Particle) particles.get(i);
                  difficulty.draw(particle2.frame % difficulty.count, particle2.x, particle2.y, flip, 3, canvas);
               }
               break;
            case 30:
               for (int i = 0; i < particles.size(); i++) {
                  // Quad coordinates are stored in thousandths of a pixel. The list may hold null
                  // entries, which are skipped.
                  Quad slash = (Quad) particles.get(i);
                  if (slash != null) {
                     int c = 0;
                     // Each palette entry colors two consecutive quads (i / 2); quads past 2 *
                     // palette.length fall back to color 0.
                     if (i / 2 < palette.length) {
                        c = palette[i / 2];
                     }
                     canvas.setColor(c);
                     canvas.fillRect(slash.x1 / 1000, slash.y1 / 1000, slash.x2 / 1000, slash.y2 / 1000);
                     // Doubled quads are filled a second time one pixel to the right.
                     if (slash.doubled) {
                        canvas.fillRect((slash.x1 / 1000) + 1, slash.y1 / 1000, (slash.x2 / 1000) + 1, slash.y2 / 1000);
                     }
                  }
               }
               break;
            case 31:
               for (int i = 0; i < particles.size(); i++) {
                  Particle particle2 = (Particle) particles.get(i);
                  // Variant 1 plays effectSheet at half speed. Variant 0 plays constants at half
                  // speed, starting at the particle's kind. Other variants draw nothing.
                  if (particle2.variant == 1) {
                     effectSheet.drawTile((particle2.frame / 2) % effectSheet.count, particle2.x, particle2.y, 0, 33, canvas);
                  } else if (particle2.variant == 0) {
                     constants.drawTile((particle2.kind + particle2.frame / 2) % constants.count, particle2.x, particle2.y, 0, 3, canvas);
                  }
               }
               break;
            case 32:
               for (int i = 0; i < particles.size(); i++) {
                  Particle particle2 = (Particle) particles.get(i);
                  // An empty effectSheet ends the whole loop, constants particles included, before
                  // the modulo by count can divide by zero.
                  if (effectSheet.count == 0) {
                     break;
                  }
                  if (particle2.variant == 1) {
                     // Same as case 31 but the sheet runs backwards (count - 1 - step). For
                     // example, count 4 gives 3,3,2,2,1,1,0,0.
                     effectSheet.drawTile(effectSheet.count - 1 - ((particle2.frame / 2) % effectSheet.count), particle2.x, particle2.y, 0, 33, canvas);
                  } else if (particle2.variant == 0) {
                     constants.drawTile((particle2.kind + particle2.frame / 2) % constants.count, particle2.x, particle2.y, 0, 3, canvas);
                  }
               }
               break;
            case 35:
               effectSheet.draw(frame / frameDivisor % effectSheet.count, xPos, yPos, flip, 3, canvas);
               break;
            case 37:
               for (int i = 0; i < particles.size(); i++) {
                  Particle flag = (Particle) particles.get(i);
                  // Flags loop difficulty by their own frame before the main layers are drawn.
                  difficulty.draw(flag.frame % difficulty.count, flag.x, flag.y, flip, 3, canvas);
               }
               if (frame >= 0 && frame < 6) {
                  effectSheet.draw(frame / 2, altX, altY, flip, 3, canvas);
               }
               // From frame 2 until maxFrame - 1, constants shows frame / 2 capped at 2: frames
               // 2-3 give 1 and frame 4 on gives 2.
               if (frame < maxFrame && frame > 1) {
                  int v = frame / 2;
                  if (v > 2) {
                     v = 2;
                  }
                  constants.draw(v, xPos, yPos, flip, 3, canvas);
               }
               break;
            case 38:
               for (int i = 0; i < particles.size(); i++) {
                  Particle particle = (Particle) particles.get(i);
                  effectSheet.draw(particle.frame % effectSheet.count, particle.x, particle.y, flip, 3, canvas);
               }
               break;
            case 39: {
               int v = frame;
               if (v > 2) {
                  // After the first three steps the sprite flickers from index 2 upward, using 2 +
                  // RandomUtil.nextInt(2) on each call.
                  v = 2 + RandomUtil.nextInt(2);
               }
               effectSheet.draw(v, xPos, yPos, flip, 3, canvas);
               break;
            }
            case 40:
               // constants and the falling tiles appear on even frames only, while sprite 3 of
               // effectSheet shows on every frame.
               if (frame % 2 == 0) {
                  constants.draw(0, xPos, yPos + 12, flip, 3, canvas);
               }
               effectSheet.draw(3, xPos, yPos, flip, 3, canvas);
               if (frame % 2 == 0) {
                  if (mode == 1 || mode == 2) {
                     // Tiles sit 12 pixels below the anchor and drop a further 14 pixels per
                     // frame. Modes 1 and 2 draw a pair 12 pixels to either side, with mode 2
                     // using tile 1 on the right. Other modes draw one centred tile.
                     difficulty.drawTile(0, xPos - 12, yPos + 12 + (frame * 14), flip, 33, canvas);
                     if (mode == 2) {
                        difficulty.drawTile(1, xPos + 12, yPos + 12 + (frame * 14), flip, 33, canvas);
                     } else {
                        difficulty.drawTile(0, xPos + 12, yPos + 12 + (frame * 14), flip, 33, canvas);
                     }
                  } else {
                     difficulty.drawTile(0, xPos, yPos + 12 + (frame * 14), flip, 33, canvas);
                  }
               }
               break;
            case 46: case 159:
               // The main sprite blinks early: for frames 0-5 it skips frames 2 and 5 (frame % 3
               // == 2), then shows on every frame from frame 6.
               if (frame % 3 <= 1 || frame >= 6) {
                  effectSheet.draw(0, xPos, yPos, flip, 33, canvas);
               }
               if (frame >= 2 && frame <= 7) {
                  // For frames 2-7, constants shows index 0 on frames 2-4 and 1 on frames 5-7, 5
                  // pixels lower.
                  constants.draw((frame - 2) / 3, xPos, yPos + 5, flip, 33, canvas);
               }
               break;
            case 47:
               for (int i = 0; i < particles.size(); i++) {
                  Particle eh = (Particle) particles.get(i);
                  effectSheet.draw(eh.frame / frameDivisor % effectSheet.count, eh.x, eh.y, 0, 3, canvas);
               }
               break;
            case 48: case 50:
               // A five-step burst at half speed. Particles with kind 0 or 1 loop constants and
               // higher kinds loop difficulty, both at half speed.
               if (frame < 10) {
                  effectSheet.draw(frame / 2, xPos, yPos, flip, 3, canvas);
               }
               for (int i = 0; i < particles.size(); i++) {
                  Particle pickup = (Particle) particles.get(i);
                  if (pickup.kind < 2) {
                     constants.draw((pickup.frame / 2) % constants.count, pickup.x, pickup.y, 0, 3, canvas);
                  } else {
                     difficulty.draw((pickup.frame / 2) % difficulty.count, pickup.x, pickup.y, 0, 3, canvas);
                  }
               }
               break;
            case 49:
               // Single layer drawn through drawLayer, with colIndex as the layer at the anchor.
               drawLayer(canvas, effectSheet, this.colIndex, xPos, yPos);
               break;
            case 51:
               // Until maxFrame, constants steps once per frame. effectSheet, when set, adds a
               // randomly picked frame each call.
               if (frame < maxFrame) {
                  constants.draw(frame % constants.count, xPos, yPos, flip, 3, canvas);
                  if (effectSheet != null) {
                     effectSheet.draw((RandomUtil.nextInt(effectSheet.count)), xPos, yPos, flip, 3, canvas);
                  }
               }
               break;
            case 54:
               for (int i = 0; i < particles.size(); i++) {
                  Particle debris = (Particle) particles.get(i);
                  // mode chooses the debris look. Modes 1, 3 and 10-12 use fixed sprite 3. Modes
                  // 4-7 loop row colIndex. Mode 8 alternates rows 2 and 3 by particle index
                  // parity. Mode 9 alternates rows colIndex and colIndex + 1. All other modes loop
                  // the whole sheet.
                  if (mode == 1 || mode == 3 || mode == 10 || mode == 11 || mode == 12) {
                     effectSheet.draw(3, debris.x, debris.y, flip, 3, canvas);
                  } else if (mode >= 4 && mode <= 7) {
                     effectSheet.drawTile((this.colIndex * effectSheet.columns) + (debris.frame % effectSheet.columns), debris.x, debris.y, flip, 3, canvas);
                  } else if (mode == 8) {
                     // Row comes from particle parity. For example, particle i = 5 gives row 2 + 1
                     // = 3, while i = 4 gives row 2.
                     effectSheet.drawTile(((2 + i % 2) * effectSheet.columns) + (debris.frame % effectSheet.columns), debris.x, debris.y, flip, 3, canvas);
                  } else if (mode == 9) {
                     effectSheet.drawTile(((this.colIndex + i % 2) * effectSheet.columns) + (debris.frame % effectSheet.columns), debris.x, debris.y, flip, 3, canvas);
                  } else {
                     effectSheet.draw(debris.frame % effectSheet.count, debris.x, debris.y, flip, 3, canvas);
                  }
               }
               if (constants != null) {
                  // The bufferB particles are drawn after all debris, looping constants at half
                  // speed.
                  for (int i = 0; i < bufferB.size(); i++) {
                     Particle fire = (Particle) bufferB.get(i);
                     constants.draw(fire.frame / 2 % constants.count, fire.x, fire.y, flip, 0x21, canvas);
                  }
               }
               break;
            case 56:
               // Frames 0-2 draw step frame with boxWidth, boxHeight passed as the position.
               // Frames 3-5 count back down 2,1,0 (5 - frame) at xPos, yPos.
               if (frame < 3) {
                  effectSheet.draw(frame, boxWidth, boxHeight, flip, 0x21, canvas);
               } else {
                  effectSheet.draw(5 - frame, xPos, yPos, flip, 0x21, canvas);
               }
               break;
            case 59: case 107:
               for (int i = 0; i < particles.size(); i++) {
                  // Particles use their kind as a fixed sprite index; no animation.
                  Particle fire = (Particle) particles.get(i);
                  effectSheet.draw(fire.kind, fire.x, fire.y, 0, 3, canvas);
               }
               break;
            case 60:
               for (int i = 0; i < particles.size(); i++) {
                  Particle f = (Particle) particles.get(i);
                  effectSheet.draw(f.kind, f.x, f.y, 0, 3, canvas);
               }
               // In mode 2 the constants layer plays once through all its count frames; other
               // modes show it for the first six frames only.
               if (mode == 2) {
                  if (frame < constants.count) {
                     constants.draw((frame / frameDivisor) % constants.count, xPos, yPos, flip, 3, canvas);
                  }
               } else if (frame < 6) {
                  constants.draw((frame / frameDivisor) % constants.count, xPos, yPos, flip, 3, canvas);
               }
               break;
            case 62:
               for (int i = 0; i < particles.size(); i++) {
                  Particle through = (Particle) particles.get(i);
                  int c = through.kind;
                  // In the last four frames (frame > maxFrame - 4) each particle switches to the
                  // sprite three on from its kind. For example, with maxFrame 20 the switch
                  // happens at frame 17.
                  if (frame > maxFrame - 4) {
                     c += 3;
                  }
                  effectSheet.draw(c, through.x, through.y, flip, 3, canvas);
               }
               break;
            case 63:
               // Type 63 is drawn by drawCenter, which uses the timing of case 66 with colIndex in
               // place of mode.
               drawCenter(canvas);
               break;
            case 64:
               // The same step is drawn twice, once with flip 0 and once with flip 2; no wrap is
               // applied to the index.
               effectSheet.draw(frame / frameDivisor, xPos, yPos, 0, 3, canvas);
               effectSheet.draw(frame / frameDivisor, xPos, yPos, 2, 3, canvas);
               break;
            case 66: {
               // v is 1 for the first two frames, 0 in the middle, and climbs to 2 over the last
               // four. With maxFrame 20, frames 17-18 give 2 - 3/2 = 1 and 2 - 2/2 = 1, and frames
               // 19-20 give 2. The tile is v within mode's block of three.
               int v = 0;
               if (frame < 2) {
                  v = 1;
               } else if (frame > maxFrame - 4) {
                  v = 2 - ((maxFrame - frame) / 2);
               }
               effectSheet.drawTile(mode * 3 + v, xPos, yPos, flip, 3, canvas);
               break;
            }
            case 69: case 70:
               for (int i = 0; i < particles.size(); i++) {
                  Particle bubble = (Particle) particles.get(i);
                  // Bubbles follow target: x is target.x, and y is target.y plus the bubble's own
                  // y offset. kind picks the sprite.
                  effectSheet.draw(bubble.kind, target.x, target.y + bubble.y, flip, 33, canvas);
               }
               break;
            case 72:
               // The frame comes from RandomUtil.frameFor(mode); frame is not consulted.
               effectSheet.draw(RandomUtil.frameFor(mode), xPos, yPos, flip, 3, canvas);
               break;
            case 73:
               // screen flash BLACK
               canvas.setColor(0);
               // boxWidth and boxHeight are passed as the rectangle's extent here, while case 56
               // passes them as a position.
               canvas.fillRect(xPos, yPos, boxWidth, boxHeight);
               break;
            case 74:
               // screen flash WHITE
               canvas.setColor(-1);
               canvas.fillRect(xPos, yPos, boxWidth, boxHeight);
               break;
            case 75: case 78:
               for (int i = 0; i < particles.size(); i++) {
                  Particle sweep = (Particle) particles.get(i);
                  // kind 0 particles loop constants; any other kind loops difficulty.
                  if (sweep.kind == 0) {
                     constants.draw(sweep.frame % constants.count, sweep.x, sweep.y, 0, 3, canvas);
                  } else {
                     difficulty.draw(sweep.frame % difficulty.count, sweep.x, sweep.y, 0, 3, canvas);
                  }
               }
               if (frame < maxFrame + 10) {
                  // After the particles, a two-sprite loop alternates every two frames (0,0,1,1)
                  // and keeps running ten frames past maxFrame.
                  int v = (frame / 2) % 2;
                  effectSheet.draw(v, xPos, yPos, 0, 3, canvas);
               }
               break;
            case 76:
               for (int i = 0; i < particles.size(); i++) {
                  Particle particle = (Particle) particles.get(i);
                  // kind 0 particles loop effectSheet; any other kind loops constants.
                  if (particle.kind == 0) {
                     effectSheet.draw(particle.frame % effectSheet.count, particle.x, particle.y, 0, 3, canvas);
                  } else {
                     constants.draw(particle.frame % constants.count, particle.x, particle.y, 0, 3, canvas);
                  }
               }
               break;
            case 79:
               // Blinks for frames 0-6, showing only the even ones (0, 2, 4, 6), then stays on
               // from frame 7. The sprite index is colIndex.
               if (frame > 6 || frame % 2 == 0) {
                  effectSheet.draw(colIndex, xPos, yPos, 0, 3, canvas);
               }
               break;
            case 82:
               // constants loops starting three steps in. effectSheet adds a four-frame burst over
               // it.
               constants.draw(((frame / frameDivisor) + 3) % constants.count, xPos, yPos, flip, 33, canvas);
               if (frame < 4) {
                  effectSheet.draw(frame / frameDivisor % effectSheet.count, xPos, yPos, flip, 33, canvas);
               }
               break;
            case 83:
               // A six-frame burst at the target's vertical middle (y - height / 2), followed by
               // bubbles positioned as in cases 69 and 70.
               if (frame < 6) {
                  constants.draw(frame, target.x, target.y - target.height / 2, flip, 3, canvas);
               }
               for (int i = 0; i < particles.size(); i++) {
                  Particle bubble = (Particle) particles.get(i);
                  effectSheet.draw(bubble.kind, target.x, target.y + bubble.y, flip, 33, canvas);
               }
               break;
            case 84:
               for (int i = 0; i < particles.size(); i++) {
                  Particle particle2 = (Particle) particles.get(i);
                  // Each particle supplies its own flip through variant and its sprite through
                  // kind.
                  effectSheet.draw(particle2.kind, particle2.x, particle2.y, particle2.variant, 3, canvas);
               }
               break;
            case 85:
               for (int i = 0; i < particles.size(); i++) {
                  Quad step = (Quad) particles.get(i);
                  if (step != null) {
                     // Quad type 0-3 draws effectSheet, 4-7 draws constants, and 8 or more draws a
                     // palette-coloured rectangle as in case 30. All coordinates are in
                     // thousandths.
                     if (step.type < 4) {
                        effectSheet.draw(step.index % effectSheet.count, step.x1 / 1000, step.y1 / 1000, 0, 3, canvas);
                     } else if (step.type < 8) {
                        constants.draw(step.index % constants.count, step.x1 / 1000, step.y1 / 1000, 0, 3, canvas);
                     } else {
                        int color = 0;
                        if (i / 2 < palette.length) {
                           color = palette[i / 2];
                        }
                        canvas.setColor(color);
                        canvas.fillRect(step.x1 / 1000, step.y1 / 1000, step.x2 / 1000, step.y2 / 1000);
                        if (step.doubled) {
                           canvas.fillRect((step.x1 / 1000) + 1, step.y1 / 1000, (step.x2 / 1000) + 1, step.y2 / 1000);
                        }
                     }
                  }
               }
               break;
            case 87:
               // Fixed sprite: the third of mode's three-sprite block; the position is in
               // hundredths.
               effectSheet.draw((mode * 3) + 2, xPos / 100, yPos / 100, flip, 3, canvas);
               break;
            case 88:
               if (frame < frameDelays.length) {
                  if (effectSheet.image() != null) {
                     // Copies one frameWidth-wide column of the sheet image, starting at
                     // frameDelays[frame] * frameWidth, straight through the canvas. Nothing is
                     // drawn once the table runs out or when image() is null.
                     canvas.drawRegion(effectSheet.image(), frameDelays[frame] * effectSheet.frameWidth, 0, effectSheet.frameWidth, effectSheet.height, 0, xPos, yPos, 0x21);
                  }
               }
               break;
            case 91: case 92:
               if (frame < frameDelays.length) {
                  // Steps through frameDelays and draws nothing once frame reaches its length.
                  effectSheet.draw(frameDelays[frame], xPos, yPos, flip, 3, canvas);
               }
               break;
            case 93:
               for (int i = 0; i < particles.size(); i++) {
                  Particle trinket = (Particle) particles.get(i);
                  effectSheet.draw(trinket.kind, trinket.x, trinket.y, 0, 3, canvas);
               }
               break;
            case 96:
               for (int i = 0; i < particles.size(); i++) {
                  Projectile effect = (Projectile) particles.get(i);
                  // All projectiles share one three-sprite loop that advances every three frames;
                  // a projectile's own frame is not used.
                  effectSheet.draw(frame / 3 % 3, effect.x, effect.y, 0, 3, canvas);
               }
               break;
            case 97:
               // Alternates sheets each frame: odd frames draw constants and even frames draw
               // effectSheet.
               if (frame % 2 == 1) {
                  constants.draw(0, xPos, yPos, flip, 0x21, canvas);
               } else {
                  effectSheet.draw(0, xPos, yPos, flip, 0x21, canvas);
               }
               break;
            case 98:
               // Four tiles, three frames each. Particles loop the first five constants sprites by
               // their own frame.
               if (frame < 12) {
                  effectSheet.drawTile(frame / 3, xPos, yPos, 0, 0x21, canvas);
               }
               for (int i = 0; i < particles.size(); i++) {
                  Particle particle4 = (Particle) particles.get(i);
                  constants.draw(particle4.frame % 5, particle4.x, particle4.y, 0, 3, canvas);
               }
               break;
            case 99:
               if (frame < 8) {
                  // Both sheets step together at half speed for eight frames. Shards loop the
                  // first five difficulty sprites.
                  constants.drawTile(frame / 2, xPos, yPos, 0, 0x21, canvas);
                  effectSheet.draw(frame / 2, xPos, yPos, 0, 0x21, canvas);
               }
               for (int i = 0; i < particles.size(); i++) {
                  Particle shard = (Particle) particles.get(i);
                  difficulty.draw(shard.frame % 5, shard.x, shard.y, 0, 3, canvas);
               }
               break;
            case 101:
               for (int i = 0; i < particles.size(); i++) {
                  Particle particle2 = (Particle) particles.get(i);
                  // Particle offsets are relative to target, and each particle's frame is the
                  // sprite index with no wrap; nothing draws while target is null.
                  if (target != null) {
                     effectSheet.draw(particle2.frame, target.x + particle2.x, target.y + particle2.y, 0, 3, canvas);
                  }
               }
               break;
            case 102: {
               // Frames 0-9 show effectSheet at half speed. Frames 10-25 loop constants 0-2,
               // changing every two frames. From frame 26, constants alternates between 3 and 4.
               if (frame < 10) {
                  effectSheet.draw((frame / 2) % effectSheet.count, xPos, yPos, 0, 3, canvas);
               } else if (frame < 26) {
                  constants.draw((frame / 2) % 3, xPos, yPos, 0, 3, canvas);
               } else {
                  constants.draw(3 + (frame / 2) % 2, xPos, yPos, 0, 3, canvas);
               }
               break;
            }
            case 103:
               // Same table lookup as cases 91 and 92, with a lower bound check added.
               if (frame < frameDelays.length && frame >= 0) {
                  effectSheet.draw(frameDelays[frame], xPos, yPos, flip, 33, canvas);
               }
               break;
            case 104:
               for (int i = 0; i < particles.size(); i++) {
                  Particle sum = (Particle) particles.get(i);
                  // x is offset by World.camera.x while y is used as stored. The particle's frame
                  // picks the sprite with no wrap.
                  effectSheet.draw(sum.frame, World.camera.x + sum.x, sum.y, 0, 3, canvas);
               }
               break;
            case 105:
               for (int i = 0; i < particles.size(); i++) {
                  Particle sum = (Particle) particles.get(i);
                  // Same placement as case 104, but the sprite is the particle's fixed kind.
                  effectSheet.draw(sum.kind, World.camera.x + sum.x, sum.y, 0, 3, canvas);
               }
               break;
            case 106:
               effectSheet.draw(frame / 2 % effectSheet.count, xPos, yPos, 0, 0x21, canvas);
               break;
            case 108:
               for (int i = 0; i < particles.size(); i++) {
                  Particle next = (Particle) particles.get(i);
                  if (next.variant == 0) {
                     // Tile kind within block mode << 2 (four tiles per mode). variant 0 uses
                     // constants; other variants use effectSheet.
                     constants.drawTile(next.kind + (mode << 2), next.x, next.y, 0, 3, canvas);
                  } else {
                     effectSheet.drawTile(next.kind + (mode << 2), next.x, next.y, 0, 3, canvas);
                  }
               }
               break;
            case 109:
               effectSheet.draw(frame / frameDivisor % effectSheet.count, xPos, yPos, flip, 0, canvas);
               break;
            case 110:
               for (int i = 0; i < particles.size(); i++) {
                  Particle over = ((Particle) particles.get(i));
                  // type 1 uses constants with three tiles per mode; other types use effectSheet
                  // with four tiles per mode.
                  if (over.type == 1) {
                     constants.drawTile((mode * 3) + over.kind, over.x, over.y, 0, 3, canvas);
                  } else {
                     effectSheet.drawTile((mode << 2) + over.kind, over.x, over.y, 0, 3, canvas);
                  }
               }
               break;
            case 111:
               // stacked copies with random horizontal mirroring
               for (int i = 0; i < 5; i++) {
                  // Five copies stack upward one sheet height apart, starting 5 pixels below yPos.
                  // Each copy's flip is RandomUtil.nextInt(2) shifted left one, so a 1 becomes 2.
                  effectSheet.draw(0, xPos, yPos - (i * effectSheet.height) + 5, RandomUtil.nextInt(2) << 1, 0x21, canvas);
               }
               // difficulty loops at half speed 9 pixels lower. The particles are constants tiles
               // placed relative to the anchor.
               difficulty.draw((frame / 2) % difficulty.count, xPos, yPos + 9, 0, 0x21, canvas);
               for (int i = 0; i < particles.size(); i++) {
                  Particle that = (Particle) particles.get(i);
                  constants.drawTile(that.kind, xPos + that.x, yPos + that.y, flip, 0x21, canvas);
               }
               break;
            case 112:
               // Tile colIndex inside mode's block of four.
               effectSheet.drawTile((mode << 2) + this.colIndex, xPos, yPos, flip, 3, canvas);
               break;
            case 113:
               // Iterates back to front, so the first particle is drawn last. Positions are in
               // thousandths; the row is kind and the column steps every three frames.
               for (int i = particles.size() - 1; i >= 0; i--) {
                  Particle next = ((Particle) particles.get(i));
                  constants.drawTile((next.kind * constants.columns) + ((next.frame / 3) % constants.columns), next.x / 1000, next.y / 1000, 0, 0x21, canvas);
               }
               // The main sprite steps every three frames and stops once frame / 3 reaches the
               // sheet's count.
               if ((frame / 3) < effectSheet.count) {
                  effectSheet.draw(frame / 3, xPos, yPos, flip, 0x21, canvas);
               }
               break;
            case 115:
               // A fixed base sprite from constants, then each object at its own kind index.
               constants.draw(0, xPos, yPos, 0, 0x21, canvas);
               for (int i = 0; i < particles.size(); i++) {
                  Particle object = (Particle) particles.get(i);
                  effectSheet.draw(object.kind, object.x, object.y, 0, 3, canvas);
               }
               break;
            case 116:
               for (int i = 0; i < particles.size(); i++) {
                  Particle floated = (Particle) particles.get(i);
                  effectSheet.draw(floated.frame % effectSheet.count, floated.x, floated.y, 0, 3, canvas);
               }
               break;
            case 117:
               // Only the frame just before maxFrame shows sprite 1; every other frame, maxFrame
               // included, shows sprite 0. With maxFrame 20, frame 19 gives 20 - 19 = 1 and frame
               // 20 gives 0.
               if (frame > maxFrame - 2 && frame <= maxFrame) {
                  effectSheet.draw(maxFrame - frame, xPos, yPos, 0, 3, canvas);
               } else {
                  effectSheet.draw(0, xPos, yPos, 0, 3, canvas);
               }
               break;
            case 119:
               for (int i = 0; i < particles.size(); i++) {
                  Particle cursor = ((Particle) particles.get(i));
                  // Each particle runs its own frame through frameDelays and stops drawing once it
                  // passes the table's end.
                  if (cursor.frame < frameDelays.length) {
                     effectSheet.drawTile(frameDelays[cursor.frame], cursor.x, cursor.y, 0, 3, canvas);
                  }
               }
               break;
            case 120:
               // Five-step burst. Each debris row comes from bank and its column steps at half
               // speed; kind 0 or 1 uses constants and higher kinds use difficulty.
               if (frame < 10) {
                  effectSheet.draw(frame / 2, xPos, yPos, flip, 3, canvas);
               }
               for (int i = 0; i < particles.size(); i++) {
                  Particle debris = ((Particle) particles.get(i));
                  if (debris.kind < 2) {
                     constants.drawTile((debris.bank * constants.columns) + ((debris.frame / 2) % constants.columns), debris.x, debris.y, 0, 3, canvas);
                  } else {
                     difficulty.drawTile((debris.bank * difficulty.columns) + ((debris.frame / 2) % difficulty.columns), debris.x, debris.y, 0, 3, canvas);
                  }
               }
               break;
            case 121:
               // full-screen palette flash
               colIndex = frame / 2;
               if (colIndex >= frameDelays.length) {
                  colIndex = frameDelays.length - 1;
               }
               // The outline is drawn on every frame for the first ten, then only on even frames.
               // It spans Screen.width by Screen.height from the camera position.
               if (frame < 10 || frame % 2 == 0) {
                  canvas.setColor(frameDelays[colIndex]);
                  canvas.drawRect(World.camera.x, World.camera.y, Screen.width, Screen.height);
               }
               break;
            case 122:
               // Index frame / frameDivisor with no wrap.
               effectSheet.drawTile(frame / frameDivisor, xPos, yPos, flip, 3, canvas);
               break;
            case 123:
               // Column frame / frameDivisor within row mode, with no wrap.
               effectSheet.drawTile((mode * effectSheet.columns) + frame / frameDivisor, xPos, yPos, flip, 3, canvas);
               break;
            case 124:
               // Requires frame < frameDelays.length; a larger frame throws here and is caught at
               // the end. A table value of 5 draws two 30 by 21 regions of the image, from source
               // x 0 and 19, at 15 pixels either side of xPos. Any other value draws that tile.
               if (frameDelays[frame] == 5) {
                  if (effectSheet.image() != null) {
                     canvas.drawRegion(effectSheet.image(), 0, 0, 30, 21, 0, xPos - 15, yPos, 3);
                     canvas.drawRegion(effectSheet.image(), 19, 0, 30, 21, 0, xPos + 15, yPos, 3);
                  }
               } else {
                  effectSheet.drawTile(frameDelays[frame], xPos, yPos, 0, 3, canvas);
               }
               break;
            case 125: {
               int v = xPos;
               // x jitters by RandomUtil.nextOffset(3) during frames 0-2 and 11-13; in between the
               // tile sits at xPos.
               if (frame < 3 || (frame > 10 && frame < 14)) {
                  v += RandomUtil.nextOffset(3);
               }
               effectSheet.drawTile(frameDelays[frame], v, yPos, 0, 0x21, canvas);
               break;
            }
            case 126:
               if (kind2 == 0 || kind2 == 3) {
                  // kind2 0 or 3 draws the even sprite of mode's pair and any other value draws
                  // the odd one; the position is in hundredths.
                  effectSheet.draw((mode << 1), xPos / 100, yPos / 100, flip, 3, canvas);
               } else {
                  effectSheet.draw((mode << 1) + 1, xPos / 100, yPos / 100, flip, 3, canvas);
               }
               if (colIndex == 1) {
                  // This branch runs only when colIndex is 1, so the index colIndex / 2 evaluates
                  // to 0.
                  constants.draw((colIndex / 2) % constants.count, altX, altY, flip, 3, canvas);
               }
               for (int i = 0; i < particles.size(); i++) {
                  Projectile particleP = (Projectile) particles.get(i);
                  // kind 0 projectiles loop constants at half speed, kind 1 draws difficulty
                  // sprite 0, and other kinds draw nothing.
                  if (particleP.kind == 0) {
                     constants.draw((particleP.frame / 2) % constants.count, particleP.x, particleP.y, flip, 3, canvas);
                  }
                  if (particleP.kind == 1) {
                     difficulty.draw(0, particleP.x, particleP.y, flip, 3, canvas);
                  }
               }
               break;
            case 127: {
               int v = yPos;
               // Lifts the sprite by cellWidths[frame] while the table lasts.
               if (frame < cellWidths.length) {
                  v -= cellWidths[frame];
               }
               // When mode % 10 is 4 to 9, the sprite toggles between colIndex * 2 and colIndex *
               // 2 + 1 every three frames; otherwise it holds colIndex * 2.
               if (mode % 10 > 3) {
                  effectSheet.drawTile((colIndex << 1) + frame / 3 % 2, xPos, v, 0, 3, canvas);
               } else {
                  effectSheet.drawTile(colIndex << 1, xPos, v, 0, 3, canvas);
               }
               break;
            }
            case 128:
               // First sprite of mode's pair; the position is in hundredths.
               effectSheet.draw(mode << 1, xPos / 100, yPos / 100, flip, 3, canvas);
               break;
            case 130:
               if (target != null) {
                  for (int i = 0; i < particles.size(); i++) {
                     Particle sum = ((Particle) particles.get(i));
                     // Tiles sit at target plus each particle's offset, with kind as the tile;
                     // nothing draws while target is null.
                     effectSheet.drawTile(sum.kind, target.x + sum.x, target.y + sum.y, 0, 0x21, canvas);
                  }
               }
               break;
            case 131:
               if (target != null) {
                  // Tiles from index 3 upward loop every two frames, 4 pixels below target.y.
                  effectSheet.drawTile(3 + (frame / 2) % effectSheet.columns, target.x, target.y + 4, 0, 0x21, canvas);
               }
               break;
            case 132:
               // Mode 1 picks a random tile among the first three of row 1. Other modes count down
               // 3 - frame within row mode, so frames 0-3 give 3,2,1,0.
               if (mode == 1) {
                  effectSheet.drawTile((mode * effectSheet.columns) + RandomUtil.nextInt(3), xPos, yPos, 0, 3, canvas);
               } else {
                  effectSheet.drawTile((mode * effectSheet.columns) + (3 - frame), xPos, yPos, 0, 3, canvas);
               }
               break;
            case 133: {
               int v = 1;
               // Sprite 0 for the first two and the last three frames, sprite 1 in between. With
               // maxFrame 10, frames 0-1 and 8-10 give 0.
               if (frame < 2 || frame > maxFrame - 3) {
                  v = 0;
               }
               effectSheet.draw(v, xPos, yPos, 0, 3, canvas);
               break;
            }
            case 134:
               // Same timing as case 133. During the middle phase a random tile from the first
               // three of constants row mode is added, 38 pixels left and 40 pixels up.
               if (frame < 2 || frame > maxFrame - 3) {
                  effectSheet.draw(0, xPos, yPos, 0, 3, canvas);
               } else {
                  effectSheet.draw(1, xPos, yPos, 0, 3, canvas);
                  constants.drawTile((mode * constants.columns) + RandomUtil.nextInt(3), xPos - 38, yPos - 40, 0, 0, canvas);
               }
               break;
            case 136:
               // Each row of colorTable lists tiles layered at the anchor for that frame; once
               // frame passes the table, nothing draws.
               if (frame < colorTable.length) {
                  for (int i = 0; i < colorTable[frame].length; i++) {
                     effectSheet.drawTile(colorTable[frame][i], xPos, yPos, 0, 3, canvas);
                  }
               }
               break;
            case 137:
               for (int i = 0; i < particles.size(); i++) {
                  Particle particle = (Particle) particles.get(i);
                  // Each particle's tile changes every four of its own frames.
                  effectSheet.drawTile(particle.frame / 4 % effectSheet.count, particle.x, particle.y, flip, 33, canvas);
               }
               break;
            case 138:
               for (int i = 0; i < particles.size(); i++) {
                  Particle particle = (Particle) particles.get(i);
                  // Tile block kind << 2 plus frame % count. For example, kind 2, frame 5 and
                  // count 4 give 8 + 1 = 9.
                  effectSheet.drawTile((particle.kind << 2) + particle.frame % effectSheet.count, particle.x, particle.y, flip, 3, canvas);
               }
               break;
            case 139:
               // A negative entry in frameDelays leaves that frame empty.
               if (frameDelays[frame] >= 0) {
                  effectSheet.drawTile(frameDelays[frame], xPos, yPos, 0, 0x21, canvas);
               }
               break;
            case 140: case 167: {
               // start from a random particle, wrapping to the first one
               int start = RandomUtil.nextInt(2);
               for (int i = 0; i < particles.size(); i++) {
                  int index = i + start;
                  if (index >= particles.size()) {
                     index = 0;
                  }
                  Particle particle2 = (Particle) particles.get(index);
                  if (particle2.kind != 1) {
                     // Particles other than kind 1 pick a random constants tile each call and
                     // settle on tile 3 for the last two frames (frame > maxFrame - 2). The choice
                     // is stored in colIndex.
                     if (frame > maxFrame - 2) {
                        colIndex = 3;
                     } else {
                        colIndex = RandomUtil.nextInt(3);
                     }
                     int ox = 0;
                     int oy = 0;
                     // Type 167 moves these tiles 10 pixels down and 10 pixels sideways: +10 on x
                     // for flip 0 and -10 for flip 2.
                     if (effectType == 167) {
                        if (flip == 0) {
                           ox = 10;
                        } else if (flip == 2) {
                           ox = -10;
                        }
                        oy = 10;
                     }
                     constants.drawTile(colIndex, particle2.x + ox, particle2.y + oy, 0, 0x21, canvas);
                  } else {
                     if (frame > maxFrame - 2) {
                        colIndex = 3;
                     } else {
                        colIndex = RandomUtil.nextInt(3);
                     }
                     // kind 1 particles choose a tile the same way, but only type 140 draws them.
                     if (effectType == 140) {
                        effectSheet.drawTile(colIndex, particle2.x, particle2.y, 0, 0x21, canvas);
                     }
                  }
               }
               break;
            }
            case 141: {
               // A four-step cycle: steps 2 and 3 go through drawTile, steps 0 and 1 through
               // drawAlt.
               int v = (frame / frameDivisor) % 4;
               if (v > 1) {
                  effectSheet.drawTile(v, xPos, yPos, flip, 0x21, canvas);
               } else {
                  effectSheet.drawAlt(v, xPos, yPos, flip, 0x21, canvas);
               }
               break;
            }
            case 142:
               if (frame < frameDelays.length && effectSheet.image() != null) {
                  // Step 4 draws only the lower part of the frame, from source y height - height /
                  // 2 with height / 2 rows. For example, height 21 starts at row 11 and takes 10
                  // rows.
                  if (frameDelays[frame] == 4) {
                     canvas.drawRegion(effectSheet.image(), frameDelays[frame] * effectSheet.frameWidth, effectSheet.height - effectSheet.height / 2, effectSheet.frameWidth, effectSheet.height / 2, 0, xPos, yPos, 0x21);
                  } else {
                     canvas.drawRegion(effectSheet.image(), frameDelays[frame] * effectSheet.frameWidth, 0, effectSheet.frameWidth, effectSheet.height, 0, xPos, yPos, 0x21);
                  }
               }
               break;

            case 146:
               for (int i = 0; i < particles.size(); i++) {
                  Particle neff = (Particle) particles.get(i);
                  // Loops sprites 3-5 by each particle's frame; positions are in thousandths.
                  effectSheet.draw(3 + neff.frame % 3, neff.x / 1000, neff.y / 1000, flip, 3, canvas);
               }
               break;
            case 147:
               // Type 147 is drawn by drawTrail, which adds a head tile at the anchor until
               // maxFrame.
               drawTrail(canvas);
               break;
            case 148:
               effectSheet.drawTile(0, xPos, yPos, 0, 3, canvas);
               break;
            case 149:
               effectSheet.drawTile((frame / frameDivisor) % effectSheet.count, xPos, yPos, flip, 0x21, canvas);
               break;
            case 151:
               effectSheet.drawTile(mode * effectSheet.columns + (frame / frameDivisor) % effectSheet.columns, xPos, yPos, flip, 3, canvas);
               break;
            case 152:
               // frameDelays wraps by frame % length, so this sequence repeats indefinitely.
               // Negative entries skip that step.
               if (frameDelays[frame % frameDelays.length] >= 0) {
                  effectSheet.draw(frameDelays[frame % frameDelays.length], xPos, yPos, flip, 0x21, canvas);
               }
               break;
            case 153:
               // Base sprite colIndex and a random constants sprite 4 pixels up. Each particle is
               // drawn only when RandomUtil.nextInt(2) returns 0, using a random tile from its
               // kind's block of four.
               effectSheet.draw(colIndex, xPos, yPos, 0, 0x21, canvas);
               constants.draw(RandomUtil.nextInt(4), xPos, yPos - 4, 0, 0x21, canvas);
               for (int i = 0; i < particles.size(); i++) {
                  Particle particle2 = (Particle) particles.get(i);
                  if (RandomUtil.nextInt(2) == 0) {
                     difficulty.drawTile(RandomUtil.nextInt(4) + (particle2.kind << 2), particle2.x, particle2.y, flip, 3, canvas);
                  }
               }
               break;
            case 154:
               // connects each particle to the next one, closing the loop
               canvas.setColor(palette[frame % palette.length]);
               for (int i = 0; i < particles.size(); i++) {
                  Particle one = ((Particle) particles.get(i));
                  Particle two = null;
                  if (i < particles.size() - 1) {
                     two = ((Particle) particles.get(i + 1));
                  } else {
                     two = ((Particle) particles.get(0));
                  }
                  canvas.fillRect(one.x, one.y, two.x, two.y);
               }
               break;
            case 155:
               canvas.setColor(palette[frame % palette.length]);
               for (int i = 0; i < particles.size(); i++) {
                  Particle eff = ((Particle) particles.get(i));
                  // Tile index is the particle's frame % 9 plus an offset of frame % count shared
                  // by all particles.
                  effectSheet.drawTile((eff.frame % 9) + (frame % effectSheet.count), eff.x, eff.y, 0, 3, canvas);
               }
               break;
            case 156:
               // The sprite comes from the static Game.animFrame rather than this entity's frame,
               // and altY lowers it.
               effectSheet.draw(Game.animFrame, xPos, yPos + altY, flip, 0x21, canvas);
               break;
            case 157:
               // Frames 0-9 loop tiles 0-2 every two frames. From frame 10 the index climbs
               // 3,3,4,4 and so on, with no wrap.
               if (frame >= 10) {
                  effectSheet.drawTile((3) + ((frame - 10) / 2), xPos, yPos, flip, 0x21, canvas);
               } else {
                  effectSheet.drawTile((frame / 2) % 3, xPos, yPos, flip, 0x21, canvas);
               }
               break;
            case 158:
               if (frame < 35) {
                  // Layers anchored on altX, altY are shifted left in multiples of stepSize.
                  // constants sits 3 steps left for frames 0-34. impactSheet sits 13 steps left
                  // with a random sprite for frames 0-29, rising one pixel every 8 frames.
                  constants.draw(0, altX - (stepSize * 3), altY + 12, flip, 0x21, canvas);
               }
               effectSheet.draw((frame / 3) % effectSheet.count, xPos, yPos + 5, flip, 0x21, canvas);
               if (frame < 30) {
                  impactSheet.draw(RandomUtil.nextInt(4), altX - (stepSize * 13), altY + 6 - frame / 8, flip, 3, canvas);
               }
               for (int i = 0; i < particles.size(); i++) {
                  Particle particle2 = (Particle) particles.get(i);
                  if (RandomUtil.nextInt(2) == 0) {
                     difficulty.drawTile(RandomUtil.nextInt(4) + (particle2.kind << 2), particle2.x, particle2.y, flip, 3, canvas);
                  }
               }
               break;
            case 160:
               for (int i = 0; i < particles.size(); i++) {
                  Particle next = ((Particle) particles.get(i));
                  // Hidden particles are skipped. variant is passed as each tile's flip, and kind
                  // is the column in row mode.
                  if (!next.hidden) {
                     effectSheet.drawTile((mode * effectSheet.columns + next.kind), next.x, next.y, next.variant, 3, canvas);
                  }
               }
               break;
            case 161:
               // Three phases. Tile colIndex shows until frame 20 - offsetX. For the next baseY
               // frames, constants tiles are read from colorTable[counter], one entry per frame.
               // After that the anchor is empty. With offsetX 5 and baseY 4, frames 0-14 form the
               // first phase and frames 15-18 read entries 0-3.
               if (frame < 20 - offsetX) {
                  effectSheet.drawTile((mode * effectSheet.columns + colIndex), xPos, yPos, 0, 3, canvas);
               } else if (frame < 20 + baseY - offsetX) {
                  constants.drawTile((mode * constants.columns + colorTable[counter][frame - (20 - offsetX)]), xPos, yPos, 0, 3, canvas);
               }
               for (int i = 0; i < particles.size(); i++) {
                  Particle que = ((Particle) particles.get(i));
                  // Particles are drawn in every phase; their positions are in hundredths.
                  effectSheet.drawTile((mode * effectSheet.columns + que.kind), que.x / 100, que.y / 100, 0, 3, canvas);
               }
               break;
            case 162:
               // The main loop shows only for frames 116-164, stepping every three frames within
               // one row's columns.
               if (frame > 115 && frame < 165) {
                  effectSheet.draw((frame / 3 % effectSheet.columns), xPos / 100, yPos / 100, flip, 3, canvas);
               }
               // From frame 20 the constants image is revealed downward: 30 rows plus 15 per
               // frame, reaching 90 rows at frame 24. The reveal is then held at 90 rows from
               // frame 25.
               if (frame >= 20 && frame < 25) {
                  if (constants.image() != null) {
                     canvas.drawRegion(constants.image(), 0, 0, constants.frameWidth, 30 + (frame - 20) * 15, 0, altX, altY, 0x21);
                  }
               } else if (frame >= 25) {
                  canvas.drawRegion(constants.image(), 0, 0, constants.frameWidth, 90, 0, altX, altY, 0x21);
               }
               // difficulty loops every three frames under the reveal. impactSheet jitters
               // sideways by RandomUtil.nextOffset(2) for the first 60 frames.
               difficulty.draw(frame / 3 % difficulty.columns, altX, altY + 5, flip, 0x21, canvas);
               if (frame < 60) {
                  impactSheet.draw(0, xPos + RandomUtil.nextOffset(2), yPos, flip, 3, canvas);
               }
               break;
            case 163:
               // Loops every three frames within one row, 6 pixels above altY.
               effectSheet.draw(frame / 3 % effectSheet.columns, altX, altY - 6, flip, 0x21, canvas);
               break;
            case 164:
               // Returns from draw at once when effectSheet is null, before the particles are
               // touched.
               if (effectSheet == null) {
                  return;
               }
               for (int i = 0; i < particles.size(); i++) {
                  Particle that = ((Particle) particles.get(i));
                  // Only particles whose frame is 0 are drawn, all with spriteIndex; positions are
                  // in thousandths.
                  if (that.frame == 0) {
                     effectSheet.draw(spriteIndex, that.x / 1000, that.y / 1000, 0, 3, canvas);
                  }
               }
               break;
            case 165:
               // Anchored at the player's vertical middle rather than at this entity's position.
               effectSheet.draw(spriteIndex, player.x, player.y - player.height / 2, 0, 3, canvas);
               break;
            case 166:
               effectSheet.draw(spriteIndex, xPos, yPos, 0, 3, canvas);
               break;
            case 168:
               if (frame < 10) {
                  effectSheet.draw(frame / 2, xPos, yPos, flip, 3, canvas);
               }
               for (int i = 0; i < particles.size(); i++) {
                  Particle particle = (Particle) particles.get(i);
                  if (particle.kind < 2) {
                     // Same layout as case 120: the row comes from bank, the column steps at half
                     // speed, and kind below 2 uses constants while higher kinds use difficulty.
                     constants.drawTile((particle.bank * constants.columns) + ((particle.frame / 2) % constants.columns), particle.x, particle.y, 0, 3, canvas);
                  } else {
                     difficulty.drawTile((particle.bank * difficulty.columns) + ((particle.frame / 2) % difficulty.columns), particle.x, particle.y, 0, 3, canvas);
                  }
               }
               break;
            case 169:
               if (frame < 10) {
                  // A five-step burst at half speed; from frame 10 nothing draws.
                  effectSheet.draw(frame / 2, xPos, yPos, flip, 3, canvas);
               }
               break;
         }
      } catch (Exception e) {
         new StringBuffer("loi End typeeff=").append(effectType).toString();
         e.printStackTrace();
      }
   }

   /**
    * Trail for type 147. Every point shows tile 6 + kind. When colIndex is 1, each point first
    * gets a random constants tile, provided constants and its image are present. The head tile
    * uses offsets[frame] while frame < maxFrame, so offsets must cover those frames.
    */
   private void drawTrail(Canvas canvas) {
      if (colIndex == 1) {
         for (int i = 0; i < particles.size(); i++) {
            Particle point = (Particle) particles.get(i);
            if (constants != null && constants.image != null) {
               constants.drawTile(RandomUtil.nextInt(constants.columns), point.x, point.y, 0, 3, canvas);
            }
            effectSheet.drawTile(6 + point.kind, point.x, point.y, 0, 3, canvas);
         }
      } else {
         for (int i = 0; i < particles.size(); i++) {
            Particle point2 = (Particle) particles.get(i);
            effectSheet.drawTile(6 + point2.kind, point2.x, point2.y, 0, 3, canvas);
         }
      }
      if (frame < maxFrame) {
         // The head sits at the anchor with this entity's flip; the points are drawn unflipped.
         effectSheet.drawTile(6 + offsets[frame], xPos, yPos, flip, 3, canvas);
      }
   }

   /**
    * Used by type 63 with the timing of case 66: 1 for frames 0-1, 0 in the middle, climbing to 2
    * over the last four frames. The block of three tiles comes from colIndex instead of mode.
    */
   private void drawCenter(Canvas canvas) {
      int v = 0;
      if (frame < 2) {
         v = 1;
      } else {
         v = frame > maxFrame - 4 ? 2 - ((maxFrame - frame) / 2) : 0;
      }
      effectSheet.drawTile(colIndex * 3 + v, xPos, yPos, flip, 3, canvas);
   }

   /**
    * Offset version of draw for types 95, 100, 144 and 145: ox and oy are added to every position,
    * and other types draw nothing. It has no exception handler, so failures reach the caller.
    */
   public final void drawAt(Canvas canvas, int ox, int oy) {
      switch (effectType) {
         default:
            break;
         case 95:
            for (int i = 0; i < particles.size(); i++) {
               Particle particle = (Particle) particles.get(i);
               // Every strip uses the same fixed color. Each particle's variant is passed as the
               // last size argument.
               canvas.setColor(-1767416);
               canvas.drawRect(particle.x + ox, particle.y + oy, 1, particle.variant);
            }
            break;
         case 100:
            // The shared looping index, drawn at the anchor plus the offset.
            effectSheet.draw(frame / frameDivisor % effectSheet.count, xPos + ox, yPos + oy, flip, 3, canvas);
            break;
         case 144: case 145:
            for (int i = 0; i < particles.size(); i++) {
               // The same palette-coloured quads as case 30, with ox and oy added after scaling
               // down from thousandths.
               Quad zap = (Quad) particles.get(i);
               if (zap != null) {
                  int c = 0;
                  if (i / 2 < palette.length) {
                     c = palette[i / 2];
                  }
                  canvas.setColor(c);
                  canvas.fillRect(ox + zap.x1 / 1000, oy + zap.y1 / 1000, ox + zap.x2 / 1000, oy + zap.y2 / 1000);
                  if (zap.doubled) {
                     canvas.fillRect(ox + (zap.x1 / 1000) + 1, oy + zap.y1 / 1000, ox + (zap.x2 / 1000) + 1, oy + zap.y2 / 1000);
                  }
               }
            }
            break;
      }
   }
}
