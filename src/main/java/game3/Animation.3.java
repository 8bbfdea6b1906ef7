/*
 * Draws one visual effect per call by switching on the inherited effectType. Each case renders
 * from up to four sprite sheets (sprites, accent, detail, shadow), from plain lines, or from
 * filled rectangles. Most cases derive a sheet frame from the tick counter frame, often divided by
 * frameDivisor and wrapped by the sheet's frame count. They place it at posX/posY, altX/altY,
 * endX/endY, at a player or target position, or at each element of the particles list. The fields
 * below pick layouts, per-frame tables and colours: draw reads them and never assigns them, and
 * the only state it writes is the inherited index field, in two cases. drawAt is a second entry
 * point for a few other effect types and shifts everything by an offset the caller gives.
 */
package game3;

public final class Animation extends Entity {
  /**
   * Layout selector read by many cases, for example the sheet row (variant * columns), a block of
   * four (variant << 2), or the sub-style in cases 25, 40 and 54.
   */
  private byte variant = 0;
  /**
   * Elements drawn by the multi-part cases, read through casts. Depending on the case they are
   * Particle, Shot or Polygon, so an element's class must match what its effect type expects.
   */
  private ObjectList particles = new ObjectList();
  /**
   * Second element list, read only by case 54. It is drawn with the accent sheet after the main
   * particles, so it lands on top of them.
   */
  private ObjectList backBuffer = new ObjectList();
  /**
   * Shifts the starting frame in cases 13 and 23, is passed in the flip position in case 20, and
   * moves the switch-over frame in case 161.
   */
  private int baseIndex = 0;
  /**
   * Row of frameTable that case 161 plays its accent pieces from. Case 161 also uses pieceCount
   * below as the number of pieces.
   */
  private int pieceRow = 0;
  private int pieceCount;
  /**
   * Anchor for effects that follow a player. Cases 101, 130 and 131 check it for null; cases 69,
   * 70 and 83 read it directly.
   */
  private Player2 player;
  /**
   * When false, case 22 stops drawing its main sprite while its particles keep drawing.
   */
  private boolean live = true;
  /**
   * Per-tick table of frame numbers, indexed by frame in most cases, by particle.seed in case 119,
   * and read as colours in case 121.
   */
  private int[] frameIds;
  /**
   * Rows of frame numbers: case 136 layers every entry of row frame, and case 161 steps through
   * row pieceRow.
   */
  private int[][] frameTable;
  /**
   * Per-tick upward lift used by case 127, which applies it only while frame is inside the array.
   */
  private int[] yOffsets;
  /**
   * Colours for line effects, normally picked as lineColors[i / 2] so each pair of polygons shares
   * one colour. Cases 154 and 155 cycle them by frame instead.
   */
  private int[] lineColors;

  /**
   * The whole switch sits in one try block: any exception in a case, such as a null sheet or an
   * index past a table, is caught at the end. Its stack trace is printed, and the call returns
   * without drawing the rest of that effect.
   */
  public final void draw(Graphics g) {
    try {
      switch (effectType) {
        // Plain looping animation: one sheet frame advances every frameDivisor ticks and wraps at
        // frameCount. For example, with frameDivisor 2, frameCount 3 and frame 7, 7 / 2 = 3 and 3
        // % 3 = 0, so the loop is back at its first frame.
        case 0:
        case 1:
        case 3:
        case 4:
        case 5:
        case 8:
        case 10:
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
          sprites.drawFrame((frame / frameDivisor) % sprites.frameCount, posX, posY, flip, 3, g);
          break;

        case 2:
          // The sprite shows only for ticks 0 to 3 (frames 0, 0, 1, 1), raised 5 pixels. The
          // accent plays its frame number directly every tick.
          if (frame < 4) {
            sprites.drawFrame(frame / 2, posX, posY - 5, 0, 3, g);
          }
          accent.drawFrame(frame, posX, posY, 0, 33, g);
          break;

        // Positions in this case are divided by 100 before drawing, so they are kept 100 times
        // finer than screen units. The sheet row is chosen by group, and the column is the
        // animation step.
        case 6:
          // With variant 3, the particles are drawn from detail before the main sprite, which puts
          // them underneath it.
          if (variant == 3) {
            for (int i = 0; i < particles.size(); i++) {
              Particle particle = (Particle)particles.get(i);
              detail.drawFrameOffset((group * sprites.columns) + (particle.seed % sprites.columns), particle.x / 100, particle.y / 100, 0, 3, g);
            }
          }
          sprites.drawFrameOffset((group * sprites.columns) + ((frame / frameDivisor) % sprites.columns), posX / 100, posY / 100, flip, 3, g);
          // The accent picks a random frame on each call, so it flickers instead of animating in
          // order.
          if (accent != null) {
            accent.drawFrame(MathUtil.randomInt(accent.frameCount), posX / 100, posY / 100, flip, 3, g);
          }
          break;

        // Each Shot is drawn through drawSprite with its kind as the selector.
        case 7:
          for (int i = 0; i < particles.size(); i++) {
            Shot shot = (Shot)particles.get(i);
            drawSprite(g, sprites, shot.kind, shot.x, shot.y);
          }
          break;

        // Same frame loop as the first group, but with anchor value 33 instead of 3.
        case 9:
        case 45:
        case 52:
        case 58:
        case 65:
        case 68:
        case 170:
          sprites.drawFrame((frame / frameDivisor) % sprites.frameCount, posX, posY, flip, 33, g);
          break;

        // Each particle carries its own sheet and uses its seed as its tick, so particles animate
        // independently of frame.
        case 11:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            particle.sprites.drawFrame((particle.seed / frameDivisor) % particle.sprites.frameCount, particle.x, particle.y, 0, 3, g);
          }
          break;

        // Particles are drawn first, so they sit under the main sprite. The main sprite stops
        // after lastFrame. baseIndex shifts its loop: with baseIndex 2, frameDivisor 1, frameCount
        // 4 and frame 3, the frame is 5 % 4 = 1.
        case 13:
          if (accent != null) {
            for (int i = 0; i < particles.size(); i++) {
              Particle particle = (Particle)particles.get(i);
              accent.drawFrame(particle.seed % accent.frameCount, particle.x, particle.y, flip, 3, g);
            }
          }
          if (frame <= lastFrame) {
            sprites.drawFrame(((frame / frameDivisor) + baseIndex) % sprites.frameCount, posX, posY, flip, 3, g);
            if (detail != null) {
              detail.drawFrame(frame % detail.frameCount, posX, posY, flip, 3, g);
            }
          }
          break;

        // Shown only for the first four ticks, using frame / frameDivisor without wrapping. The
        // divisor must keep that inside the sheet.
        case 14:
          if (frame < 4) {
            sprites.drawFrame(frame / frameDivisor, posX, posY, 0, 33, g);
          }
          break;

        case 16:
          sprites.drawFrameOffset(group * sprites.columns + MathUtil.wrap(variant), posX, posY, flip, 3, g);
          break;

        // Ramps up to frame 2 and holds there until lastFrame, then steps back down one frame
        // every 3 ticks. With lastFrame 10: tick 13 gives 2 - 1 = 1, and tick 16 gives 0.
        case 17: {
          int frameIndex = frame;
          if (frame >= lastFrame) {
            frameIndex = 2 - (frame - lastFrame) / 3;
          } else if (frameIndex > 2) {
            frameIndex = 2;
          }
          sprites.drawFrame(frameIndex, posX, posY, 0, 3, g);
          break;
        }

        case 19:
          if (frame < 6) {
            sprites.drawFrame((frame / frameDivisor) % sprites.frameCount, posX, posY, flip, 3, g);
          }
          if (frame > 1) {
            accent.drawFrame((frame - 2 / frameDivisor) % accent.frameCount, posX, posY, flip, 3, g);
          }
          break;

        // baseIndex is passed where other cases pass flip, so it sets the mirroring of this
        // effect.
        case 20:
          sprites.drawFrame((frame / frameDivisor) % sprites.frameCount, posX, posY, baseIndex, 3, g);
          break;

        // Each particle keeps a fixed frame (its index). The accent burst plays only during the
        // first six ticks.
        case 21:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, g);
          }
          if (frame < 6) {
            accent.drawFrame((frame / frameDivisor) % accent.frameCount, posX, posY, flip, 3, g);
          }
          break;

        case 22:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            accent.drawFrame(particle.seed / frameDivisor % accent.frameCount, particle.x, particle.y, flip, 3, g);
          }
          // With live false, the particles keep animating but the main sprite is hidden.
          if (live) {
            sprites.drawFrame((frame / frameDivisor) % sprites.frameCount, posX, posY, flip, 3, g);
          }
          break;

        // The detail sheet plays at the alternate point for the first six ticks. The main sprite
        // plays up to lastFrame. Both are offset by baseIndex, and particles are drawn last, on
        // top.
        case 23:
          if (frame < 6) {
            detail.drawFrame(((frame / frameDivisor) + baseIndex) % detail.frameCount, altX, altY, flip, 3, g);
          }
          if (frame <= lastFrame) {
            sprites.drawFrame(((frame / frameDivisor) + baseIndex) % sprites.frameCount, posX, posY, flip, 3, g);
          }
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            accent.drawFrame(particle.seed / frameDivisor % accent.frameCount, particle.x, particle.y, flip, 3, g);
          }
          break;

        // Only variants 1, 2 and 3 add layers. Any other variant stops after the main frame.
        case 25:
          sprites.drawFrame((frame / frameDivisor) % sprites.frameCount, posX, posY, flip, 3, g);
          if (variant != 1 && variant != 2 && variant != 3) {
            break;
          }
          if (frame < 4) {
            accent.drawFrame(frame % accent.frameCount, altX, posY, flip, 3, g);
          }
          if (variant == 2) {
            for (int i = 0; i < particles.size(); i++) {
              Particle particle = (Particle)particles.get(i);
              detail.drawFrame(particle.seed % detail.frameCount, particle.x, particle.y, flip, 3, g);
            }
          }
          break;

        // Draws the current table frame and, one tick behind it, the previous one mirrored (flip 0
        // becomes 2, anything else becomes 0). The second bound is one past the table, so for one
        // tick after the table ends only the trailing mirrored copy shows.
        case 26:
          if (frame < frameIds.length) {
            sprites.drawFrame(frameIds[frame], posX, posY, flip, 33, g);
          }
          if (frame > 0 && frame < frameIds.length + 1) {
            sprites.drawFrame(frameIds[frame - 1], posX, posY, flip == 0 ? 2 : 0, 33, g);
          }
          break;

        // frame / 2 is capped at variant, so the variant sets the last frame that holds. For
        // example, variant 1 at tick 6 gives 3, capped to 1.
        case 27:
          if (frame <= lastFrame) {
            int frameIndex = frame / 2;
            if (frameIndex > variant) {
              frameIndex = variant;
            }
            sprites.drawFrame(frameIndex, posX, posY, flip, 3, g);
          }
          if (variant == 2) {
            for (int i = 0; i < particles.size(); i++) {
              Particle particle = (Particle)particles.get(i);
              accent.drawFrame(particle.seed % accent.frameCount, particle.x, particle.y, flip, 3, g);
            }
          }
          break;

        // The start burst at the alternate point uses frames 0 and 1 over ticks 0 to 3. The accent
        // frame 0 shows from tick 2 until just before lastFrame.
        case 29:
          if (frame >= 0 && frame < 4) {
            sprites.drawFrame(frame / 2, altX, altY, flip, 3, g);
          }
          if (frame < lastFrame && frame > 1) {
            accent.drawFrame(0, posX, posY, flip, 3, g);
          }
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            detail.drawFrame(particle.seed % detail.frameCount, particle.x, particle.y, flip, 3, g);
          }
          break;

        // Polygon coordinates are divided by 1000 to get draw positions. Null entries are skipped.
        // A polygon past twice the colour count gets colour 0. A doubled polygon gets a second
        // line one pixel to the right.
        case 30:
          for (int i = 0; i < particles.size(); i++) {
            Polygon polygon = (Polygon)particles.get(i);
            if (polygon != null) {
              int color = 0;
              if (i / 2 < lineColors.length) {
                color = lineColors[i / 2];
              }
              g.setColor(color);
              g.drawLine(polygon.x1 / 1000, polygon.y1 / 1000, polygon.x2 / 1000, polygon.y2 / 1000);
              if (polygon.doubled) {
                g.drawLine(polygon.x1 / 1000 + 1, polygon.y1 / 1000, polygon.x2 / 1000 + 1, polygon.y2 / 1000);
              }
            }
          }
          break;

        // Particle mode picks the sheet: mode 1 uses sprites, and mode 0 uses accent starting at
        // the particle's index. Particles with any other mode are not drawn.
        case 31:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            if (particle.mode == 1) {
              sprites.drawFrameOffset((particle.seed / 2) % sprites.frameCount, particle.x, particle.y, 0, 33, g);
            } else if (particle.mode == 0) {
              accent.drawFrameOffset((particle.index + particle.seed / 2) % accent.frameCount, particle.x, particle.y, 0, 3, g);
            }
          }
          break;

        case 32:
          // A sheet with no frames would make the modulo below divide by zero. This check skips
          // drawing instead of ending in the catch block.
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            if (sprites.frameCount == 0) {
              continue;
            }
            if (particle.mode == 1) {
              // Plays the sheet backwards. The result ranges from 0 to frameCount - 1, covering
              // every frame of the sheet.
              sprites.drawFrameOffset(sprites.frameCount - 1 - (particle.seed / 2) % sprites.frameCount, particle.x, particle.y, 0, 33, g);
            } else if (particle.mode == 0) {
              accent.drawFrameOffset((particle.index + particle.seed / 2) % accent.frameCount, particle.x, particle.y, 0, 3, g);
            }
          }
          break;

        case 35:
          sprites.drawFrame((frame / frameDivisor) % sprites.frameCount, posX, posY, flip, 3, g);
          break;

        case 37:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            detail.drawFrame(particle.seed % detail.frameCount, particle.x, particle.y, flip, 3, g);
          }
          // The burst at the alternate point covers ticks 0 to 5 (frames 0 to 2). The accent ramps
          // frame / 2 up to 2 between tick 2 and lastFrame.
          if (frame >= 0 && frame < 6) {
            sprites.drawFrame(frame / 2, altX, altY, flip, 3, g);
          }
          if (frame < lastFrame && frame > 1) {
            int frameIndex = frame / 2;
            if (frameIndex > 2) {
              frameIndex = 2;
            }
            accent.drawFrame(frameIndex, posX, posY, flip, 3, g);
          }
          break;

        case 38:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrame(particle.seed % sprites.frameCount, particle.x, particle.y, flip, 3, g);
          }
          break;

        // After tick 2 the frame flickers at random between 2 and 3 on every call.
        case 39: {
          int frameIndex = frame;
          if (frameIndex > 2) {
            frameIndex = 2 + MathUtil.randomInt(2);
          }
          sprites.drawFrame(frameIndex, posX, posY, flip, 3, g);
          break;
        }

        // Frame 3 of sprites is always drawn. On even ticks the accent is added 12 pixels below.
        // detail pieces fall 14 pixels further each tick: one centred, or, for variants 1 and 2, a
        // pair at ±12, where variant 2 uses detail frame 1 for the right-hand one.
        case 40:
          if (frame % 2 == 0) {
            accent.drawFrame(0, posX, posY + 12, flip, 3, g);
          }
          sprites.drawFrame(3, posX, posY, flip, 3, g);
          if (frame % 2 == 0) {
            if (variant == 1 || variant == 2) {
              detail.drawFrameOffset(0, posX - 12, posY + 12 + frame * 14, flip, 33, g);
              if (variant == 2) {
                detail.drawFrameOffset(1, posX + 12, posY + 12 + frame * 14, flip, 33, g);
              } else {
                detail.drawFrameOffset(0, posX + 12, posY + 12 + frame * 14, flip, 33, g);
              }
            } else {
              detail.drawFrameOffset(0, posX, posY + 12 + frame * 14, flip, 33, g);
            }
          }
          break;

        // The main frame is hidden on ticks 2 and 5 (frame % 3 == 2 before tick 6), giving a short
        // blink. The accent plays frames 0 and 1 for three ticks each over ticks 2 to 7, 5 pixels
        // lower.
        case 46:
        case 159:
          if (frame % 3 <= 1 || frame >= 6) {
            sprites.drawFrame(0, posX, posY, flip, 33, g);
          }
          if (frame >= 2 && frame <= 7) {
            accent.drawFrame((frame - 2) / 3, posX, posY + 5, flip, 33, g);
          }
          break;

        case 47:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrame((particle.seed / frameDivisor) % sprites.frameCount, particle.x, particle.y, 0, 3, g);
          }
          break;

        // Five start frames (frame / 2 for ticks 0 to 9). Particles with index 0 or 1 use accent,
        // and the rest use detail. Both take the seed / 2 position wrapped by accent.frameCount.
        case 48:
        case 50:
          if (frame < 10) {
            sprites.drawFrame(frame / 2, posX, posY, flip, 3, g);
          }
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            if (particle.index < 2) {
              accent.drawFrame((particle.seed / 2) % accent.frameCount, particle.x, particle.y, 0, 3, g);
            } else {
              detail.drawFrame((particle.seed / 2) % accent.frameCount, particle.x, particle.y, 0, 3, g);
            }
          }
          break;

        case 49:
          drawSprite(g, sprites, index, posX, posY);
          break;

        case 51:
          if (frame < lastFrame) {
            accent.drawFrame(frame % accent.frameCount, posX, posY, flip, 3, g);
            if (sprites != null) {
              sprites.drawFrame(MathUtil.randomInt(sprites.frameCount), posX, posY, flip, 3, g);
            }
          }
          break;

        // variant chooses how particles pick frames. Variant 8 alternates rows 2 and 3 by particle
        // position, variant 9 alternates rows index and index + 1, variants 4 to 7 use row index,
        // and variants 1, 3 and 10 to 12 all use frame 3.
        case 54:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            if (variant == 1 || variant == 3 || variant == 10 || variant == 11 || variant == 12) {
              sprites.drawFrame(3, particle.x, particle.y, flip, 3, g);
            } else if (variant >= 4 && variant <= 7) {
              sprites.drawFrameOffset(index * sprites.columns + (particle.seed % sprites.columns), particle.x, particle.y, flip, 3, g);
            } else if (variant == 8) {
              sprites.drawFrameOffset((2 + i % 2) * sprites.columns + (particle.seed % sprites.columns), particle.x, particle.y, flip, 3, g);
            } else if (variant == 9) {
              sprites.drawFrameOffset((index + i % 2) * sprites.columns + (particle.seed % sprites.columns), particle.x, particle.y, flip, 3, g);
            } else {
              sprites.drawFrame(particle.seed % sprites.frameCount, particle.x, particle.y, flip, 3, g);
            }
          }
          if (accent != null) {
            for (int i = 0; i < backBuffer.size(); i++) {
              Particle particle = (Particle)backBuffer.get(i);
              accent.drawFrame(particle.seed / 2 % accent.frameCount, particle.x, particle.y, flip, 33, g);
            }
          }
          break;

        // Ticks 0 to 2 play frames 0 to 2 at the end point. From tick 3 the frames run back down
        // at the start point: tick 3 gives 2, tick 4 gives 1, tick 5 gives 0.
        case 56:
          if (frame < 3) {
            sprites.drawFrame(frame, endX, endY, flip, 33, g);
          } else {
            sprites.drawFrame(5 - frame, posX, posY, flip, 33, g);
          }
          break;

        case 59:
        case 107:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, g);
          }
          break;

        // Variant 2 keeps the accent for as many ticks as the accent sheet has frames. Other
        // variants keep it for six ticks.
        case 60:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, g);
          }
          if (variant == 2) {
            if (frame < accent.frameCount) {
              accent.drawFrame((frame / frameDivisor) % accent.frameCount, posX, posY, flip, 3, g);
            }
          } else if (frame < 6) {
            accent.drawFrame((frame / frameDivisor) % accent.frameCount, posX, posY, flip, 3, g);
          }
          break;

        // During the last four ticks (frame > lastFrame - 4), each particle moves to the frame
        // three further on in the sheet.
        case 62:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            int frameIndex = particle.index;
            if (frame > lastFrame - 4) {
              frameIndex += 3;
            }
            sprites.drawFrame(frameIndex, particle.x, particle.y, flip, 3, g);
          }
          break;

        case 63:
          drawCenteredSprite(g);
          break;

        // The same frame is drawn twice at one spot, once with flip 0 and once with flip 2.
        case 64:
          sprites.drawFrame(frame / frameDivisor, posX, posY, 0, 3, g);
          sprites.drawFrame(frame / frameDivisor, posX, posY, 2, 3, g);
          break;

        // Same timing as drawCenteredSprite, but the group of three frames is chosen by variant
        // instead of index.
        case 66: {
          int frameIndex = 0;
          if (frame < 2) {
            frameIndex = 1;
          } else if (frame > lastFrame - 4) {
            frameIndex = 2 - (((lastFrame - frame) / 2));
          }
          sprites.drawFrameOffset((variant * 3) + frameIndex, posX, posY, flip, 3, g);
          break;
        }

        // Each particle is drawn at the player's x and at the player's y plus the particle's y, so
        // the column follows the player.
        case 69:
        case 70:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrame(particle.index, player.posX, player.posY + particle.y, flip, 33, g);
          }
          break;

        case 72:
          sprites.drawFrame(MathUtil.wrap(variant), posX, posY, flip, 3, g);
          break;

        // Cases 73 and 74 draw one line from the start point to the end point and differ only in
        // colour value.
        case 73:
          g.setColor(0);
          g.drawLine(posX, posY, endX, endY);
          break;

        case 74:
          g.setColor(-1);
          g.drawLine(posX, posY, endX, endY);
          break;

        // Particles with index 0 use accent, and the others use detail. The main sprite alternates
        // frames 0 and 1 every two ticks and keeps going 10 ticks past lastFrame.
        case 75:
        case 78:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            if (particle.index == 0) {
              accent.drawFrame(particle.seed % accent.frameCount, particle.x, particle.y, 0, 3, g);
            } else {
              detail.drawFrame(particle.seed % detail.frameCount, particle.x, particle.y, 0, 3, g);
            }
          }
          if (frame < lastFrame + 10) {
            sprites.drawFrame(frame / 2 % 2, posX, posY, 0, 3, g);
          }
          break;

        case 76:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            if (particle.index == 0) {
              sprites.drawFrame(particle.seed % sprites.frameCount, particle.x, particle.y, 0, 3, g);
            } else {
              accent.drawFrame(particle.seed % accent.frameCount, particle.x, particle.y, 0, 3, g);
            }
          }
          break;

        // The frame comes from index. Ticks 1, 3 and 5 are skipped, and from tick 7 the sprite
        // draws every tick.
        case 79:
          // Blinks on odd frames during the first few frames.
          if (frame > 6 || frame % 2 == 0) {
            sprites.drawFrame(index, posX, posY, 0, 3, g);
          }
          break;

        // The accent runs three frames ahead of the sprite's loop, and the sprite shows only for
        // the first four ticks.
        case 82:
          accent.drawFrame((frame / frameDivisor + 3) % accent.frameCount, posX, posY, flip, 33, g);
          if (frame < 4) {
            sprites.drawFrame((frame / frameDivisor) % sprites.frameCount, posX, posY, flip, 33, g);
          }
          break;

        // The accent plays its first six frames centred on the player's body height. The particles
        // stack along the player's column, as in cases 69 and 70.
        case 83:
          if (frame < 6) {
            accent.drawFrame(frame, player.posX, player.posY - player.bodyHeight / 2, flip, 3, g);
          }
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrame(particle.index, player.posX, player.posY + particle.y, flip, 33, g);
          }
          break;

        case 84:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            // Each particle's mode is used as its flip, so particles can be mirrored one by one.
            sprites.drawFrame(particle.index, particle.x, particle.y, particle.mode, 3, g);
          }
          break;

        // Polygons with level 0 to 3 draw a sprites tile, levels 4 to 7 an accent tile, and level
        // 8 or more a coloured line chosen as in case 30. Coordinates are divided by 1000.
        case 85:
          for (int i = 0; i < particles.size(); i++) {
            Polygon polygon = (Polygon)particles.get(i);
            if (polygon != null) {
              if (polygon.level < 4) {
                sprites.drawFrame(polygon.tile % sprites.frameCount, polygon.x1 / 1000, polygon.y1 / 1000, 0, 3, g);
              } else if (polygon.level < 8) {
                accent.drawFrame(polygon.tile % accent.frameCount, polygon.x1 / 1000, polygon.y1 / 1000, 0, 3, g);
              } else {
                int color = 0;
                if (i / 2 < lineColors.length) {
                  color = lineColors[i / 2];
                }
                g.setColor(color);
                g.drawLine(polygon.x1 / 1000, polygon.y1 / 1000, polygon.x2 / 1000, polygon.y2 / 1000);
                if (polygon.doubled) {
                  g.drawLine(polygon.x1 / 1000 + 1, polygon.y1 / 1000, polygon.x2 / 1000 + 1, polygon.y2 / 1000);
                }
              }
            }
          }
          break;

        case 87:
          // variant * 3 + 2 picks the last frame of each group of three. Positions are divided by
          // 100.
          sprites.drawFrame(variant * 3 + 2, posX / 100, posY / 100, flip, 3, g);
          break;

        // Copies one frame-sized region straight from the sheet image: column frameIds[frame]
        // times frameWidth on the top row. For example, id 3 with frameWidth 20 starts at x 60.
        case 88:
          if (frame < frameIds.length && sprites.getImage() != null) {
            g.drawImageRegion(sprites.getImage(), frameIds[frame] * sprites.frameWidth, 0, sprites.frameWidth, sprites.frameHeight, 0, posX, posY, 33);
          }
          break;

        case 91:
        case 92:
          if (frame < frameIds.length) {
            sprites.drawFrame(frameIds[frame], posX, posY, flip, 3, g);
          }
          break;

        case 93:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, g);
          }
          break;

        case 96:
          for (int i = 0; i < particles.size(); i++) {
            Shot shot = (Shot)particles.get(i);
            sprites.drawFrame(frame / 3 % 3, shot.x, shot.y, 0, 3, g);
          }
          break;

        // Alternates sheets every tick: accent on odd ticks, sprites on even ticks.
        case 97:
          if (frame % 2 == 1) {
            accent.drawFrame(0, posX, posY, flip, 33, g);
          } else {
            sprites.drawFrame(0, posX, posY, flip, 33, g);
          }
          break;

        // The start burst plays four frames for three ticks each. Particles cycle through the
        // first five accent frames by seed.
        case 98:
          if (frame < 12) {
            sprites.drawFrameOffset(frame / 3, posX, posY, 0, 33, g);
          }
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            accent.drawFrame(particle.seed % 5, particle.x, particle.y, 0, 3, g);
          }
          break;

        case 99:
          if (frame < 8) {
            accent.drawFrameOffset(frame / 2, posX, posY, 0, 33, g);
            sprites.drawFrame(frame / 2, posX, posY, 0, 33, g);
          }
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            detail.drawFrame(particle.seed % 5, particle.x, particle.y, 0, 3, g);
          }
          break;

        // Particle positions are offsets from the player, and the particle's seed is its frame.
        // Nothing draws without a player.
        case 101:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            if (player != null) {
              sprites.drawFrame(particle.seed, player.posX + particle.x, player.posY + particle.y, 0, 3, g);
            }
          }
          break;

        // Three phases. Ticks 0 to 9 run the sprites start frames. Ticks 10 to 25 loop accent
        // frames 0 to 2 (tick 10 gives 5 % 3 = 2). From tick 26 on, accent frames 3 and 4
        // alternate.
        case 102:
          if (frame < 10) {
            sprites.drawFrame(frame / 2 % sprites.frameCount, posX, posY, 0, 3, g);
          } else if (frame < 26) {
            accent.drawFrame(frame / 2 % 3, posX, posY, 0, 3, g);
          } else {
            accent.drawFrame(3 + frame / 2 % 2, posX, posY, 0, 3, g);
          }
          break;

        case 103:
          if (frame < frameIds.length && frame >= 0) {
            sprites.drawFrame(frameIds[frame], posX, posY, flip, 33, g);
          }
          break;

        // x is measured from the viewport origin while y is used as given, so these particles keep
        // their horizontal place on screen.
        case 104:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrame(particle.seed, Viewport.origin.x + particle.x, particle.y, 0, 3, g);
          }
          break;

        case 105:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrame(particle.index, Viewport.origin.x + particle.x, particle.y, 0, 3, g);
          }
          break;

        case 106:
          sprites.drawFrame(frame / 2 % sprites.frameCount, posX, posY, 0, 33, g);
          break;

        // (variant << 2) picks a block of four frames, and particle mode 0 draws it from accent
        // instead of sprites.
        case 108:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            if (particle.mode == 0) {
              accent.drawFrameOffset(particle.index + (variant << 2), particle.x, particle.y, 0, 3, g);
            } else {
              sprites.drawFrameOffset(particle.index + (variant << 2), particle.x, particle.y, 0, 3, g);
            }
          }
          break;

        case 109:
          sprites.drawFrame((frame / frameDivisor) % sprites.frameCount, posX, posY, flip, 0, g);
          break;

        // Particle type 1 draws from accent in blocks of three frames. Other types draw from
        // sprites in blocks of four.
        case 110:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            if (particle.type == 1) {
              accent.drawFrameOffset(variant * 3 + particle.index, particle.x, particle.y, 0, 3, g);
            } else {
              sprites.drawFrameOffset((variant << 2) + particle.index, particle.x, particle.y, 0, 3, g);
            }
          }
          break;

        // Stacks five copies upward, each one frame height higher, with a random flip of 0 or 2
        // per copy. The detail frame plays 9 pixels below the base, and particle offsets are
        // relative to the effect's position.
        case 111:
          for (int i = 0; i < 5; i++) {
            sprites.drawFrame(0, posX, posY - i * sprites.frameHeight + 5, MathUtil.randomInt(2) << 1, 33, g);
          }
          detail.drawFrame(frame / 2 % detail.frameCount, posX, posY + 9, 0, 33, g);
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            accent.drawFrameOffset(particle.index, posX + particle.x, posY + particle.y, flip, 33, g);
          }
          break;

        case 112:
          sprites.drawFrameOffset((variant << 2) + index, posX, posY, flip, 3, g);
          break;

        case 113:
          // Walks the list backwards, so earlier particles are painted last and end on top.
          // Particle coordinates are divided by 1000. The main frame advances every three ticks
          // until it runs past the sheet.
          for (int i = particles.size() - 1; i >= 0; i--) {
            Particle particle = (Particle)particles.get(i);
            accent.drawFrameOffset(particle.index * accent.columns + particle.seed / 3 % accent.columns, particle.x / 1000, particle.y / 1000, 0, 33, g);
          }
          if (frame / 3 < sprites.frameCount) {
            sprites.drawFrame(frame / 3, posX, posY, flip, 33, g);
          }
          break;

        case 115:
          accent.drawFrame(0, posX, posY, 0, 33, g);
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrame(particle.index, particle.x, particle.y, 0, 3, g);
          }
          break;

        case 116:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrame(particle.seed % sprites.frameCount, particle.x, particle.y, 0, 3, g);
          }
          break;

        // The last two ticks show frames 1 and then 0 (lastFrame - frame). Every other tick shows
        // frame 0.
        case 117:
          if (frame > lastFrame - 2 && frame <= lastFrame) {
            sprites.drawFrame(lastFrame - frame, posX, posY, 0, 3, g);
          } else {
            sprites.drawFrame(0, posX, posY, 0, 3, g);
          }
          break;

        // Each particle's seed indexes frameIds. Seeds past the table draw nothing.
        case 119:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            if (particle.seed < frameIds.length) {
              sprites.drawFrameOffset(frameIds[particle.seed], particle.x, particle.y, 0, 3, g);
            }
          }
          break;

        // Particles pick a sheet by index, as in case 48, but each one uses its own row and cycles
        // its columns every two seed steps.
        case 120:
          if (frame < 10) {
            sprites.drawFrame(frame / 2, posX, posY, flip, 3, g);
          }
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            if (particle.index < 2) {
              accent.drawFrameOffset(particle.row * accent.columns + particle.seed / 2 % accent.columns, particle.x, particle.y, 0, 3, g);
            } else {
              detail.drawFrameOffset(particle.row * detail.columns + particle.seed / 2 % detail.columns, particle.x, particle.y, 0, 3, g);
            }
          }
          break;

        // Fills the whole screen with frameIds[frame / 2], clamped to the last entry, as a colour.
        // From tick 10 only even ticks fill, so the flash flickers. The clamped value is stored in
        // the shared index field.
        case 121:
          index = frame / 2;
          if (index >= frameIds.length) {
            index = frameIds.length - 1;
          }
          if (frame >= 10 && frame % 2 != 0) {
            break;
          }
          g.setColor(frameIds[index]);
          g.fillRect(Viewport.origin.x, Viewport.origin.y, Display.width, Display.height);
          break;

        case 122:
          sprites.drawFrameOffset(frame / frameDivisor, posX, posY, flip, 3, g);
          break;

        case 123:
          sprites.drawFrameOffset(variant * sprites.columns + frame / frameDivisor, posX, posY, flip, 3, g);
          break;

        // A table entry of 5 is drawn from two 30x21 image regions (source x 0 and 19) placed 15
        // pixels left and right of posX. Other entries draw as normal frames.
        case 124:
          if (frameIds[frame] == 5) {
            if (sprites.getImage() != null) {
              g.drawImageRegion(sprites.getImage(), 0, 0, 30, 21, 0, posX - 15, posY, 3);
              g.drawImageRegion(sprites.getImage(), 19, 0, 30, 21, 0, posX + 15, posY, 3);
            }
          } else {
            sprites.drawFrameOffset(frameIds[frame], posX, posY, 0, 3, g);
          }
          break;

        case 125: {
          int drawX = posX;
          // Shakes sideways at the start and again for a few frames later on.
          if (frame < 3 || frame > 10 && frame < 14) {
            drawX += MathUtil.randomOffset(3);
          }
          sprites.drawFrameOffset(frameIds[frame], drawX, posY, 0, 33, g);
          break;
        }

        // Directions 0 and 3 use the even frame of the variant's pair, and all other directions
        // use the odd one. Shot kind 0 animates accent by its own tick, and kind 1 shows detail
        // frame 0.
        case 126:
          if (direction != 0 && direction != 3) {
            sprites.drawFrame((variant << 1) + 1, posX / 100, posY / 100, flip, 3, g);
          } else {
            sprites.drawFrame(variant << 1, posX / 100, posY / 100, flip, 3, g);
          }
          if (index == 1) {
            accent.drawFrame(index / 2 % accent.frameCount, altX, altY, flip, 3, g);
          }
          for (int i = 0; i < particles.size(); i++) {
            Shot shot = (Shot)particles.get(i);
            if (shot.kind == 0) {
              accent.drawFrame(shot.tick / 2 % accent.frameCount, shot.x, shot.y, flip, 3, g);
            }
            if (shot.kind == 1) {
              detail.drawFrame(0, shot.x, shot.y, flip, 3, g);
            }
          }
          break;

        // While frame is inside yOffsets the sprite is lifted by that amount. When variant % 10 is
        // above 3 (for example variant 14 gives 4), it alternates between the two frames of pair
        // index every three ticks.
        case 127: {
          int drawY = posY;
          if (frame < yOffsets.length) {
            drawY -= yOffsets[frame];
          }
          if (variant % 10 > 3) {
            sprites.drawFrameOffset((index << 1) + (frame / 3) % 2, posX, drawY, 0, 3, g);
          } else {
            sprites.drawFrameOffset(index << 1, posX, drawY, 0, 3, g);
          }
          break;
        }

        case 128:
          sprites.drawFrame(variant << 1, posX / 100, posY / 100, flip, 3, g);
          break;

        // Both cases place frames relative to the player and draw nothing without one. Case 131
        // cycles from column 3, 4 pixels below the player.
        case 130:
          if (player != null) {
            for (int i = 0; i < particles.size(); i++) {
              Particle particle = (Particle)particles.get(i);
              sprites.drawFrameOffset(particle.index, player.posX + particle.x, player.posY + particle.y, 0, 33, g);
            }
          }
          break;

        case 131:
          if (player != null) {
            sprites.drawFrameOffset(3 + frame / 2 % sprites.columns, player.posX, player.posY + 4, 0, 33, g);
          }
          break;

        // Variant 1 picks a random one of its row's first three frames. Other variants count down
        // through column 3 - frame.
        case 132:
          if (variant == 1) {
            sprites.drawFrameOffset(variant * sprites.columns + MathUtil.randomInt(3), posX, posY, 0, 3, g);
          } else {
            sprites.drawFrameOffset(variant * sprites.columns + (3 - frame), posX, posY, 0, 3, g);
          }
          break;

        // Frame 0 shows on the first two and last three ticks, and frame 1 between them. With
        // lastFrame 10, ticks 0, 1, 8, 9 and 10 use frame 0.
        case 133: {
          int frameIndex = 1;
          if (frame < 2 || frame > lastFrame - 3) {
            frameIndex = 0;
          }
          sprites.drawFrame(frameIndex, posX, posY, 0, 3, g);
          break;
        }

        // Uses the same middle range as case 133 and adds a random accent frame from the variant's
        // row, offset by (-38, -40).
        case 134:
          if (frame >= 2 && frame <= lastFrame - 3) {
            sprites.drawFrame(1, posX, posY, 0, 3, g);
            accent.drawFrameOffset(variant * accent.columns + MathUtil.randomInt(3), posX - 38, posY - 40, 0, 0, g);
          } else {
            sprites.drawFrame(0, posX, posY, 0, 3, g);
          }
          break;

        case 136:
          // Every frame number in row frame of frameTable is drawn at the same spot, so one tick
          // can layer several pieces.
          if (frame < frameTable.length) {
            for (int i = 0; i < frameTable[frame].length; i++) {
              sprites.drawFrameOffset(frameTable[frame][i], posX, posY, 0, 3, g);
            }
          }
          break;

        case 137:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrameOffset(particle.seed / 4 % sprites.frameCount, particle.x, particle.y, flip, 33, g);
          }
          break;

        // (particle.index << 2) picks a block of four, and the seed adds a step inside it.
        case 138:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrameOffset((particle.index << 2) + particle.seed % sprites.frameCount, particle.x, particle.y, flip, 3, g);
          }
          break;

        // A negative table entry means nothing is drawn on that tick.
        case 139:
          if (frameIds[frame] >= 0) {
            sprites.drawFrameOffset(frameIds[frame], posX, posY, 0, 33, g);
          }
          break;

        case 140:
        case 167: {
          // Starts the walk at a random particle so the drawing order varies.
          int start = MathUtil.randomInt(2);
          // Wrapping only back to 0 gives a rotated order. With three particles and start 1 the
          // order is 1, 2, 0.
          for (int i = 0; i < particles.size(); i++) {
            int particleIndex = i + start;
            if (particleIndex >= particles.size()) {
              particleIndex = 0;
            }
            Particle particle = (Particle)particles.get(particleIndex);
            // Particles with index 1 draw only in case 140. Their frame is random from 0 to 2 and
            // fixed at 3 in the last two ticks, and it is written into the shared index field.
            if (particle.index == 1) {
              if (frame > lastFrame - 2) {
                index = 3;
              } else {
                index = MathUtil.randomInt(3);
              }
              if (effectType == 140) {
                sprites.drawFrameOffset(index, particle.x, particle.y, 0, 33, g);
              }
            } else {
              if (frame > lastFrame - 2) {
                index = 3;
              } else {
                index = MathUtil.randomInt(3);
              }
              int shiftX = 0;
              int shiftY = 0;
              // Case 167 shifts accent pieces 10 pixels down and 10 pixels sideways, right for
              // flip 0 and left for flip 2.
              if (effectType == 167) {
                if (flip == 0) {
                  shiftX = 10;
                } else if (flip == 2) {
                  shiftX = -10;
                }
                shiftY = 10;
              }
              accent.drawFrameOffset(index, particle.x + shiftX, particle.y + shiftY, 0, 33, g);
            }
          }
          break;
        }

        // The four-step loop uses drawFrameOffset for steps 2 and 3 and drawFrameAlt for steps 0
        // and 1.
        case 141:
          if ((frame / frameDivisor) % 4 > 1) {
            sprites.drawFrameOffset((frame / frameDivisor) % 4, posX, posY, flip, 33, g);
          } else {
            sprites.drawFrameAlt((frame / frameDivisor) % 4, posX, posY, flip, 33, g);
          }
          break;

        // Entry 4 copies only the lower half of its frame column: with frameHeight 21, the source
        // y is 21 - 10 = 11 and the height is 10. Other entries copy the full frame.
        case 142:
          if (frame < frameIds.length && sprites.getImage() != null) {
            if (frameIds[frame] == 4) {
              g.drawImageRegion(sprites.getImage(), frameIds[frame] * sprites.frameWidth, sprites.frameHeight - sprites.frameHeight / 2, sprites.frameWidth, sprites.frameHeight / 2, 0, posX, posY, 33);
            } else {
              g.drawImageRegion(sprites.getImage(), frameIds[frame] * sprites.frameWidth, 0, sprites.frameWidth, sprites.frameHeight, 0, posX, posY, 33);
            }
          }
          break;

        case 146:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            // Only frames 3 to 5 are used, chosen by seed. Coordinates are divided by 1000.
            sprites.drawFrame(3 + particle.seed % 3, particle.x / 1000, particle.y / 1000, flip, 3, g);
          }
          break;

        case 147:
          drawSpriteSet(g);
          break;

        case 148:
          sprites.drawFrameOffset(0, posX, posY, 0, 3, g);
          break;

        case 149:
          sprites.drawFrameOffset((frame / frameDivisor) % sprites.frameCount, posX, posY, flip, 33, g);
          break;

        case 151:
          sprites.drawFrameOffset(variant * sprites.columns + (frame / frameDivisor) % sprites.columns, posX, posY, flip, 3, g);
          break;

        case 152:
          // Wrapping by the table length loops the sequence for good, and negative entries skip a
          // tick.
          if (frameIds[frame % frameIds.length] >= 0) {
            sprites.drawFrame(frameIds[frame % frameIds.length], posX, posY, flip, 33, g);
          }
          break;

        // Each particle draws on a random half of the calls, with a random frame from its block of
        // four, so the sparks flicker.
        case 153:
          sprites.drawFrame(index, posX, posY, 0, 33, g);
          accent.drawFrame(MathUtil.randomInt(4), posX, posY - 4, 0, 33, g);
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            if (MathUtil.randomInt(2) == 0) {
              detail.drawFrameOffset(MathUtil.randomInt(4) + (particle.index << 2), particle.x, particle.y, flip, 3, g);
            }
          }
          break;

        case 154:
          // The colour steps through lineColors once per tick and wraps.
          g.setColor(lineColors[frame % lineColors.length]);
          // Connects each particle to the next one, closing the loop at the end.
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            Object o = null;
            Particle next;
            if (i < particles.size() - 1) {
              next = (Particle)particles.get(i + 1);
            } else {
              next = (Particle)particles.get(0);
            }
            g.drawLine(particle.x, particle.y, next.x, next.y);
          }
          break;

        case 155:
          g.setColor(lineColors[frame % lineColors.length]);
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrameOffset(particle.seed % 9 + frame % sprites.frameCount, particle.x, particle.y, 0, 3, g);
          }
          break;

        case 156:
          // Shows whatever frame the source entity is on, shifted down by altY.
          sprites.drawFrame(source.frameIndex, posX, posY + altY, flip, 33, g);
          break;

        case 157:
          // Ticks 0 to 9 loop frames 0 to 2 every two ticks. From tick 10 the frames advance from
          // 3 without wrapping.
          if (frame >= 10) {
            sprites.drawFrameOffset(3 + (frame - 10) / 2, posX, posY, flip, 33, g);
          } else {
            sprites.drawFrameOffset(frame / 2 % 3, posX, posY, flip, 33, g);
          }
          break;

        case 158:
          // The accent shows until tick 35, and the shadow until tick 30, rising one pixel every 8
          // ticks. Both are placed left of the alternate point by multiples of spacing.
          if (frame < 35) {
            accent.drawFrame(0, altX - spacing * 3, altY + 12, flip, 33, g);
          }
          sprites.drawFrame((frame / 3) % sprites.frameCount, posX, posY + 5, flip, 33, g);
          if (frame < 30) {
            shadow.drawFrame(MathUtil.randomInt(4), altX - spacing * 13, altY + 6 - frame / 8, flip, 3, g);
          }
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            if (MathUtil.randomInt(2) == 0) {
              detail.drawFrameOffset(MathUtil.randomInt(4) + (particle.index << 2), particle.x, particle.y, flip, 3, g);
            }
          }
          break;

        case 160:
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            // Hidden particles are skipped. Each shown particle uses its mode as flip and its
            // index as the column in the variant's row.
            if (!particle.hidden) {
              sprites.drawFrameOffset(variant * sprites.columns + particle.index, particle.x, particle.y, particle.mode, 3, g);
            }
          }
          break;

        case 161:
          // The sprite holds until tick 20 - baseIndex. Then the accent plays the pieces of
          // frameTable[pieceRow] for pieceCount ticks. With baseIndex 5 and pieceCount 4, ticks 15
          // to 18 use pieces 0 to 3, and from tick 19 neither draws.
          if (frame < 20 - baseIndex) {
            sprites.drawFrameOffset(variant * sprites.columns + index, posX, posY, 0, 3, g);
          } else if (frame < 20 + pieceCount - baseIndex) {
            accent.drawFrameOffset(variant * accent.columns + frameTable[pieceRow][frame - (20 - baseIndex)], posX, posY, 0, 3, g);
          }
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            sprites.drawFrameOffset(variant * sprites.columns + particle.index, particle.x / 100, particle.y / 100, 0, 3, g);
          }
          break;

        case 162:
          if (frame > 115 && frame < 165) {
            sprites.drawFrame(frame / 3 % sprites.columns, posX / 100, posY / 100, flip, 3, g);
          }
          // The accent image is revealed from the top: heights 30, 45, 60, 75 and 90 over ticks 20
          // to 24, then a fixed 90. The shadow jitters until tick 60.
          if (frame >= 20 && frame < 25) {
            if (accent.getImage() != null) {
              g.drawImageRegion(accent.getImage(), 0, 0, accent.frameWidth, 30 + (frame - 20) * 15, 0, altX, altY, 33);
            }
          } else if (frame >= 25 && accent.getImage() != null) {
            g.drawImageRegion(accent.getImage(), 0, 0, accent.frameWidth, 90, 0, altX, altY, 33);
          }
          detail.drawFrame(frame / 3 % detail.columns, altX, altY + 5, flip, 33, g);
          if (frame < 60) {
            shadow.drawFrame(0, posX + MathUtil.randomOffset(2), posY, flip, 3, g);
          }
          break;

        case 163:
          sprites.drawFrame(frame / 3 % sprites.columns, altX, altY - 6, flip, 33, g);
          break;

        case 164:
          if (sprites == null) {
            break;
          }
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            // Only particles with seed 0 are drawn, all with the same spriteFrame. Coordinates are
            // divided by 1000.
            if (particle.seed == 0) {
              sprites.drawFrame(spriteFrame, particle.x / 1000, particle.y / 1000, 0, 3, g);
            }
          }
          break;

        case 165:
          // Drawn at the target's mid-body height.
          sprites.drawFrame(spriteFrame, target.posX, target.posY - target.bodyHeight / 2, 0, 3, g);
          break;

        case 166:
          sprites.drawFrame(spriteFrame, posX, posY, 0, 3, g);
          break;

        case 168:
          if (frame < 10) {
            sprites.drawFrame(frame / 2, posX, posY, flip, 3, g);
          }
          for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle)particles.get(i);
            if (particle.index < 2) {
              accent.drawFrameOffset(particle.row * accent.columns + particle.seed / 2 % accent.columns, particle.x, particle.y, 0, 3, g);
            } else {
              detail.drawFrameOffset(particle.row * detail.columns + particle.seed / 2 % detail.columns, particle.x, particle.y, 0, 3, g);
            }
          }
          break;

        case 169:
          if (frame < 10) {
            sprites.drawFrame(frame / 2, posX, posY, flip, 3, g);
          }
          break;

        // Effect types with no case, including those handled by drawAt, draw nothing here.
        default:
          break;
      }
    } catch (Exception exception) {
      // The exception itself is printed, so draw never throws to its caller.
      new StringBuffer("loi End typeeff=").append(effectType).toString();
      exception.printStackTrace();
    }
  }

  /**
   * Particle frames start at 6 and are offset by each particle's index. For index 1, a random
   * accent column is drawn under each particle when accent has an image. The main piece, 6 +
   * pieceOffsets[frame], shows only while frame is below lastFrame.
   */
  private void drawSpriteSet(Graphics g) {
    if (index == 1) {
      for (int i = 0; i < particles.size(); i++) {
        Particle particle = (Particle)particles.get(i);
        if (accent != null && accent.image != null) {
          accent.drawFrameOffset(MathUtil.randomInt(accent.columns), particle.x, particle.y, 0, 3, g);
        }
        sprites.drawFrameOffset(6 + particle.index, particle.x, particle.y, 0, 3, g);
      }
    } else {
      for (int i = 0; i < particles.size(); i++) {
        Particle particle = (Particle)particles.get(i);
        sprites.drawFrameOffset(6 + particle.index, particle.x, particle.y, 0, 3, g);
      }
    }
    if (frame < lastFrame) {
      sprites.drawFrameOffset(6 + pieceOffsets[frame], posX, posY, flip, 3, g);
    }
  }

  /**
   * Frame 1 shows for the first two ticks and frame 0 in the middle. The last four ticks step up
   * by (lastFrame - frame) / 2: with lastFrame 20, tick 17 gives 1 and ticks 19 and 20 give 2. The
   * group of three is chosen by index.
   */
  private void drawCenteredSprite(Graphics g) {
    int frameIndex = 0;
    if (frame < 2) {
      frameIndex = 1;
    } else if (frame > lastFrame - 4) {
      frameIndex = 2 - (((lastFrame - frame) / 2));
    }
    sprites.drawFrameOffset((index * 3) + frameIndex, posX, posY, flip, 3, g);
  }

  /**
   * Handles effect types 95, 100, 144 and 145, which draw has no case for. Every position gets
   * extraX and extraY added, and other types draw nothing.
   */
  public final void drawAt(Graphics g, int extraX, int extraY) {
    switch (effectType) {
      case 95:
        // Each particle becomes a one-pixel-wide vertical bar, and its mode is the bar's height.
        for (int i = 0; i < particles.size(); i++) {
          Particle particle = (Particle)particles.get(i);
          g.setColor(-1767416);
          g.fillRect(particle.x + extraX, particle.y + extraY, 1, particle.mode);
        }
        break;

      case 100:
        sprites.drawFrame((frame / frameDivisor) % sprites.frameCount, posX + extraX, posY + extraY, flip, 3, g);
        break;

      case 144:
      case 145:
        // Same polygon drawing as case 30 in draw, shifted by the extra offset.
        for (int i = 0; i < particles.size(); i++) {
          Polygon polygon = (Polygon)particles.get(i);
          if (polygon != null) {
            int color = 0;
            if (i / 2 < lineColors.length) {
              color = lineColors[i / 2];
            }
            g.setColor(color);
            g.drawLine(extraX + polygon.x1 / 1000, extraY + polygon.y1 / 1000, extraX + polygon.x2 / 1000, extraY + polygon.y2 / 1000);
            if (polygon.doubled) {
              g.drawLine(extraX + polygon.x1 / 1000 + 1, extraY + polygon.y1 / 1000, extraX + polygon.x2 / 1000 + 1, extraY + polygon.y2 / 1000);
            }
          }
        }
        break;

      default:
        break;
    }
  }

}
