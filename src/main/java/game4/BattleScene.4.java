/*
 * Draws one battle effect for the current frame by using the inherited mode value to pick one of
 * many fixed drawing recipes. Each recipe combines the inherited tick counter, position and facing
 * with up to five sprite sheets (sheet, config, timing, layer2, layer3) and with the entries of
 * the effects, effects2 and trail lists. The same list holds Particle entries in some modes and
 * Bullet entries in others, so each mode casts to the type its list was filled with. Several
 * recipes follow the owner or target character instead of the effect's own position. render
 * assigns no fields itself; it only reads the state these lists and counters hold when it is
 * called.
 */
package game4;

/**
 * Adds the per-mode state that the inherited Effect fields do not cover. Most of these fields are
 * read by only a few modes, and some hold a different kind of value depending on the mode.
 */
public final class BattleScene extends Effect {
  /**
   * Mode 168 picks a row with tickCount / 2 and takes the x offset from column 1 and the y offset
   * from column 2, so that mode reads six rows (ticks 0 to 11) of at least three entries each.
   */
  private int[][] offsetTable;
  /**
   * Rows of x, y offsets from posX, posY. Mode 5 reads rows 0 to 2 and multiplies the x part by
   * headingOffset so it turns with the heading; mode 120 reads rows 0 to 4 and adds them unscaled.
   */
  private int[][] offsets;
  /**
   * Read in two layouts: modes 224 and 301 take an x, y pair from row (tickCount - 2) / 2, so each
   * row lasts two ticks; modes 245, 251, 249 and 252 read rows of tile index, x offset and y
   * offset.
   */
  private int[][] offsets2;
  /**
   * Tick bound for the main sprite: modes 23, 57, 64, 66, 206 and 207 draw it only while tickCount
   * is below this value.
   */
  private int frameLimit;
  /**
   * Read only by mode 140: entry 0 is the sprite above the target, entry 1 the random sparks and
   * entry 2 the bullets.
   */
  private Frame[] frames;
  /**
   * Character whose position places the sprites of modes 59, 60 and 140; sprites are drawn at half
   * its height above target.posY or at fixed offsets above it.
   */
  private Character target;
  /**
   * Main list of items for the current mode. Its entries are read as Particle in some modes and as
   * Bullet in others, and a cast that does not match makes the whole draw stop for that frame.
   */
  private ObjectList effects;
  /**
   * Second list, drawn before or after effects to set which items appear on top. It holds Particle
   * entries in most modes but Bullet entries in modes 106 and 301.
   */
  private ObjectList effects2;
  /**
   * Read only by modes 10006, 10007, 10011 and 10024, always as Bullet entries.
   */
  private ObjectList trail;
  /**
   * Together with anchorY, a second point whose meaning depends on the mode: a drawing position
   * (30, 75, 122, 123, 167, 219), the far end of the bars in mode 40, an x offset from the owner
   * or position (101, 116), a beam height or lift (anchorY in 169, 171, 10028) or an offset in
   * thousandths of a pixel (205, and anchorX in 10012).
   */
  private int anchorX;
  private int anchorY;
  /**
   * Only mode 303 reads this, drawing a second copy of the sheet at its x, y with leftTargetX as
   * the frame.
   */
  private Bullet leftBody;
  /**
   * Only mode 303 reads this, drawing a third copy of the sheet at its x, y with bounceCount as
   * the frame.
   */
  private Bullet partB;
  /**
   * In mode 303 this and bounceCount serve as the frame indices for the leftBody and partB copies.
   */
  private int leftTargetX;
  private int bounceCount;

  /**
   * Draws everything for the current mode with the given graphics. Each case either returns or
   * breaks; nothing follows the switch inside the try, so both simply end the call, and a mode
   * whose tick windows do not match the current tick draws nothing this frame.
   */
  public final void render(Graphics graphics) {
    try {
      switch (mode) {
        case -1:
          // Each particle runs on its own tick counter, advancing one config frame every two ticks
          // and wrapping at config.frameCount, at its own position.
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            config.draw(particle.tick / 2 % config.frameCount, particle.x, particle.y, 0, 3, graphics);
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
          // The frame is tickCount / frameStep wrapped by sheet.frameCount; with frameStep 2 and
          // frameCount 4, tick 5 shows frame 2 and tick 9 shows frame 0 again. A zero frameStep
          // throws, and then nothing is drawn for this effect.
          sheet.draw(tickCount / frameStep % sheet.frameCount, posX, posY, side, 3, graphics);
          return;
        case 1:
        case 37:
          // The body animates at the effect position, and each particle then animates one config
          // frame per tick of its own with the effect's side.
          sheet.draw(tickCount / frameStep % sheet.frameCount, posX, posY, side, 3, graphics);
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            config.draw(particle.tick % config.frameCount, particle.x, particle.y, side, 3, graphics);
          }
          return;
        case 2:
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // The particle's kind is used directly as the tile index, so each particle keeps one
            // fixed image for its whole life.
            sheet.drawTile(particle.kind, particle.x, particle.y, 0, 33, graphics);
          }
          return;
        case 3:
        case 229:
        case 262:
        case 263:
        case 264:
          // Particles in effects keep positions multiplied by 1000 and are divided back to pixels
          // here; kind 0 draws from config and every other kind from sheet.
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            if (particle.kind == 0) {
              int frame;
              // While more than three ticks remain the particle alternates frames; in its last
              // three ticks the frame is columns - (life - tick), so with 5 columns and life 20
              // ticks 17, 18 and 19 show frames 2, 3 and 4, the last three columns.
              if (particle.tick < particle.life - 3) {
                frame = particle.tick % 2;
              } else {
                frame = config.columns - (particle.life - particle.tick);
              }
              config.drawRaw(frame, particle.x / 1000, particle.y / 1000, 0, 3, graphics);
            } else {
              int frame;
              if (particle.tick < particle.life - 3) {
                // Adding variant shifts each particle inside the three-frame cycle so that
                // particles of this kind do not animate in step.
                frame = (particle.tick + particle.variant) % 3;
              } else {
                frame = sheet.columns - (particle.life - particle.tick);
              }
              sheet.drawRaw(frame, particle.x / 1000, particle.y / 1000, 0, 3, graphics);
            }
          }
          // Particles in effects2 use plain pixel positions; kind 0 cycles config columns each
          // tick, kind 1 shows one of three timing frames for two ticks each, and other kinds are
          // skipped.
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            if (particle.kind == 0) {
              config.drawRaw(particle.tick % config.columns, particle.x, particle.y, 0, 3, graphics);
            } else if (particle.kind == 1) {
              timing.drawRaw(particle.tick / 2 % 3, particle.x, particle.y, 0, 33, graphics);
            }
          }
          // The layer2 window of ticks 13 to 23 is tested first and returns, so inside the wider
          // sheet window of 8 to 28 the sheet frames only show at ticks 8 to 12 and 24 to 28.
          if (tickCount >= 13 && tickCount <= 23) {
            layer2.drawRaw(tickCount / 2 % 3, posX, posY + 8, 0, 33, graphics);
            return;
          }
          if (tickCount >= 8 && tickCount <= 28) {
            sheet.drawRaw(tickCount % 5, posX, posY + 3, 0, 33, graphics);
            return;
          }
          break;
        case 4:
        case 230:
          // samples maps each tick to a timing frame; the range check leaves this part undrawn
          // once tickCount reaches samples.length.
          if (tickCount >= 0 && tickCount < samples.length) {
            timing.draw(samples[tickCount], posX, posY + 4, 0, 33, graphics);
          }
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            layer2.draw(particle.tick / 2 % layer2.frameCount, particle.x, particle.y, 0, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // variant works as a start delay: the particle stays hidden until its own tick has
            // reached it.
            if (particle.tick >= particle.variant) {
              if (particle.kind == 0) {
                sheet.draw(0, particle.x, particle.y, 0, 3, graphics);
              } else if (particle.kind == 1 && sheet.getImage() != null) {
                // Kind 1 draws only the top frameHeight - param rows of the first sheet frame, so
                // a larger param gives a shorter piece; with frameHeight 40 and param 10 the top
                // 30 rows are shown.
                graphics.drawRegion(sheet.getImage(), 0, 0, sheet.frameWidth, sheet.frameHeight - particle.param, 0,
                    particle.x, particle.y, 33);
              }
            }
          }
          return;
        case 5:
        case 231:
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            layer2.draw(particle.tick / 2 % layer2.frameCount, particle.x, particle.y, 0, 3, graphics);
          }
          // Each offsets row has its x part multiplied by headingOffset so it turns with the
          // heading while the y part does not; sheet frame 0 shows on ticks 10 to 15 and frame 1
          // on ticks 16 and 17.
          if (tickCount >= 10 && tickCount <= 15) {
            sheet.draw(0, posX + offsets[0][0] * headingOffset, posY + offsets[0][1], side, 3, graphics);
          }
          if (tickCount > 15 && tickCount <= 17) {
            sheet.draw(1, posX + offsets[1][0] * headingOffset, posY + offsets[1][1], side, 3, graphics);
          }
          // (tickCount - 18) / 3 steps config through frames 0, 1 and 2 for three ticks each over
          // ticks 18 to 26.
          if (tickCount > 17 && tickCount <= 26) {
            config.draw((tickCount - 18) / 3, posX + offsets[2][0] * headingOffset, posY + offsets[2][1], side, 3,
                graphics);
            return;
          }
          break;
        case 6:
        case 232:
          if (tickCount >= 20 && tickCount <= 24) {
            sheet.draw((tickCount - 30) / 2, posX, posY, side, 3, graphics);
          }
          // Kind 1 cycles layer2 frames 3, 4 and 5, one per tick; every other kind runs through
          // the timing frames.
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            if (particle.kind == 1) {
              layer2.draw(3 + particle.tick % 3, particle.x, particle.y, 0, 3, graphics);
            } else {
              timing.draw(particle.tick % timing.frameCount, particle.x, particle.y, 0, 3, graphics);
            }
          }
          for (int i = 0; i < effects.size(); i++) {
            // In this mode effects holds Bullet entries, and bullet.frame / 2 holds each config
            // frame for two frame steps.
            Bullet bullet = (Bullet) effects.get(i);
            config.draw(bullet.frame / 2, bullet.x, bullet.y, side, 3, graphics);
          }
          return;
        case 7:
        case 141:
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // Each bullet is drawn through drawWithSheet with its own frame value as the frame.
            drawWithSheet(graphics, sheet, bullet.frame, bullet.x, bullet.y);
          }
          return;
        case 9:
        case 53:
        case 163:
          // For the first three ticks only sheet frames 0 to 2 show at the effect position; the
          // bullets are drawn from tick 3 on.
          if (tickCount < 3) {
            sheet.draw(tickCount, posX, posY, side, 3, graphics);
            return;
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // gainY picks a row of config and bullet.age % columns walks along it; with 4 columns
            // and gainY 1 a bullet shows tiles 4 to 7 repeating. Mode 9 leaves out the random
            // timing frame that modes 53 and 163 lay over each bullet.
            config.drawTile(gainY * config.columns + bullet.age % config.columns, bullet.x, bullet.y, 0, 3, graphics);
            if (mode != 9) {
              timing.draw(MathUtil.random(timing.frameCount), bullet.x, bullet.y, 0, 3, graphics);
            }
          }
          return;
        case 10:
        case 234:
          // Owner-anchored sprites are drawn only while isIdle(1) returns false; subtracting
          // owner.jumpOffset keeps the config sprite on the owner while it is in the air.
          if (!isIdle(1)) {
            if (tickCount >= 7) {
              sheet.draw((tickCount - 7) / 2, owner.posX, owner.posY, side, 33, graphics);
            }
            if (tickCount >= 7 && tickCount <= 16) {
              config.draw((tickCount - 11) / 2 % config.frameCount, owner.posX, owner.posY - owner.jumpOffset + 5,
                  side, 33, graphics);
            }
            if (tickCount >= 24 && tickCount <= 29) {
              config.draw((2 - (tickCount - 34)) / 2 % config.frameCount, owner.posX,
                  owner.posY - owner.jumpOffset + 5, side, 33, graphics);
            }
          }
          // Kind 1 cycles layer3 frames 3 to 5; every other kind runs through all layer2 frames
          // one per tick.
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            if (particle.kind == 1) {
              layer3.draw(3 + particle.tick % 3, particle.x, particle.y, 0, 3, graphics);
            } else {
              layer2.draw(particle.tick % layer2.frameCount, particle.x, particle.y, 0, 3, graphics);
            }
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            timing.draw(bullet.age / 2 % timing.frameCount, bullet.x, bullet.y, side, 3, graphics);
          }
          return;
        case 11:
          // During ticks 4 to 11 a timing tile from row gainY and a random layer2 frame are drawn
          // at spanX, spanY, and a config frame at the effect position.
          if (tickCount > 3 && tickCount < 12) {
            timing.drawTile(gainY * timing.columns + tickCount % timing.columns, spanX, spanY, side, 3, graphics);
            layer2.draw(MathUtil.random(layer2.frameCount), spanX, spanY, side, 3, graphics);
            config.draw(tickCount % config.frameCount, posX, posY, 0, 33, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // Bullets animate by their own age, wrapping at sheet.frameCount.
            sheet.draw(bullet.age % sheet.frameCount, bullet.x, bullet.y, 0, 33, graphics);
          }
          return;
        case 12:
        case 49:
        case 50:
        case 188:
        case 220:
          drawSkillBurst(graphics);
          return;
        case 13:
        case 258:
          // Sheet frames 0 to 2 run over ticks 7 to 12, two ticks each; config runs frames 0, 1, 2
          // on ticks 9 to 11 and the same frames backwards, 2, 1, 0, on ticks 18 to 20.
          if (!isIdle(1)) {
            if (tickCount >= 7 && tickCount <= 12) {
              sheet.draw((tickCount - 7) / 2, owner.posX, owner.posY, side, 33, graphics);
            }
            if (tickCount >= 9 && tickCount <= 11) {
              config.draw((tickCount - 9) % config.frameCount, owner.posX, owner.posY - owner.jumpOffset + 5, side,
                  33, graphics);
            }
            if (tickCount >= 18 && tickCount <= 20) {
              config.draw((2 - (tickCount - 18)) % config.frameCount, owner.posX, owner.posY - owner.jumpOffset + 5,
                  side, 33, graphics);
            }
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // Mode 13 draws the still timing frame 0 on each bullet; mode 258 draws only the top
            // 62 rows of the first frame width of the timing image.
            if (mode == 13) {
              timing.draw(0, bullet.x, bullet.y, side, 3, graphics);
            } else if (timing.getImage() != null) {
              graphics.drawRegion(timing.getImage(), 0, 0, timing.frameWidth, 62, 0, bullet.x, bullet.y, 33);
            }
          }
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            layer2.draw(particle.tick % layer2.frameCount, particle.x, particle.y, 0, 3, graphics);
          }
          return;
        case 16:
        case 51:
          // stepScale serves as the tick limit here; a random tile from row gainY of sheet is laid
          // over the config tile, and if sheet is null only config is drawn.
          if (tickCount < stepScale) {
            config.drawTile(gainY * config.columns + tickCount % config.columns, posX, posY, side, 3, graphics);
            if (sheet != null) {
              sheet.drawTile(gainY * sheet.columns + MathUtil.random(sheet.columns), posX, posY, side, 3, graphics);
              return;
            }
          }
          break;
        case 18:
          // Bullets use phase as their flip argument instead of side, while the effects2 particles
          // use side.
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            config.draw(particle.tick / 2 % config.frameCount, particle.x, particle.y, side, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            sheet.draw(0, bullet.x, bullet.y, phase, 3, graphics);
          }
          return;
        case 19:
          // Drawn at the owner only during ticks 1 to 12, one sheet frame every two ticks.
          if (!isIdle(1) && tickCount >= 1 && tickCount <= 12) {
            sheet.draw(tickCount / 2 % sheet.frameCount, owner.posX, owner.posY, 0, 33, graphics);
            return;
          }
          break;
        case 20:
          if (tickCount >= 17 && tickCount <= 24) {
            sheet.draw((tickCount - 17) / 2, posX, posY, side, 33, graphics);
            return;
          }
          break;
        case 22:
        case 98:
          if (!isIdle(1)) {
            // Config frames show on ticks 0 to 4 and sheet frames on ticks 10 to 14, both at the
            // owner's position lifted by its jump offset.
            if (tickCount < 5) {
              config.draw(tickCount % config.frameCount, owner.posX, owner.posY - owner.jumpOffset, 0, 33, graphics);
            }
            if (tickCount >= 10 && tickCount <= 14) {
              sheet.draw(tickCount % sheet.frameCount, owner.posX, owner.posY - owner.jumpOffset, 0, 33, graphics);
              return;
            }
          }
          break;
        case 23:
          if (tickCount < frameLimit) {
            sheet.draw(3, posX, posY, 0, 3, graphics);
            return;
          }
          break;
        case 25:
        case 235:
          drawSpreadShot(graphics);
          return;
        case 26:
        case 236:
          drawSwirl(graphics);
          return;
        case 27:
          // Switches source every two ticks: ticks 0 and 1 use sheet, ticks 2 and 3 config, then
          // sheet again, always with phase as the frame.
          if (tickCount % 4 < 2) {
            drawWithSheet(graphics, sheet, phase, posX, posY);
            return;
          }
          drawWithSheet(graphics, config, phase, posX, posY);
          return;
        case 28:
          sheet.draw(tickCount / 2 % sheet.frameCount, posX, posY, 0, 3, graphics);
          return;
        case 29:
          sheet.draw(tickCount % sheet.frameCount, owner.posX, owner.posY + 5, side, 33, graphics);
          return;
        case 30:
          // The first three ticks animate at the effect position; afterwards a still config frame
          // is drawn at anchorX, anchorY.
          if (tickCount < 3) {
            sheet.draw(tickCount / frameStep % sheet.frameCount, posX, posY, side, 3, graphics);
            return;
          }
          config.draw(0, anchorX, anchorY, side, 3, graphics);
          return;
        case 31:
        case 55:
        case 56:
        case 191:
        case 223:
          // timing is optional in these modes and is checked for null both for the burst at the
          // position and for each bullet.
          if (tickCount < stepScale) {
            config.drawTile(gainY * config.columns + tickCount % config.columns, posX, posY, side, 3, graphics);
            if (timing != null) {
              timing.draw(tickCount % config.frameCount, posX, posY, side, 3, graphics);
            }
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            sheet.draw(bullet.age % sheet.frameCount, bullet.x, bullet.y, side, 3, graphics);
            if (timing != null) {
              timing.draw(bullet.age % timing.frameCount, bullet.x, bullet.y, side, 3, graphics);
            }
          }
          return;
        case 32:
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // Kind 0 particles show a still sheet frame; every other kind animates through config
            // one frame every two ticks.
            if (particle.kind == 0) {
              sheet.draw(0, particle.x, particle.y, side, 33, graphics);
            } else {
              config.draw(particle.tick / 2 % config.frameCount, particle.x, particle.y, side, 33, graphics);
            }
          }
          return;
        case 34:
          // On tick 0 config frame 0 is placed half the owner's height below posY; on tick 1 frame
          // 1 is drawn at the owner itself.
          if (tickCount <= 1 && owner != null) {
            if (tickCount == 0) {
              config.draw(tickCount, posX, posY + owner.height / 2, side, 33, graphics);
            } else {
              config.draw(tickCount, owner.posX, owner.posY, side, 33, graphics);
            }
          }
          if (tickCount >= 7 && owner != null) {
            // From tick 7 sheet frame 2 is drawn 16 px to the left of the owner when side is 0 and
            // 16 px to the right otherwise, just above its mid-height.
            int offsetX = 16;
            if (side == 0) {
              offsetX = -16;
            }
            sheet.draw(2, owner.posX + offsetX, owner.posY - owner.height / 2 + 2, side, 3, graphics);
            return;
          }
          break;
        case 35:
          // Same layout as mode 34 but the start frame shows only on tick 0 and the side sprite
          // from tick 5; its particles then animate every two ticks.
          if (tickCount == 0 && owner != null) {
            config.draw(0, posX, posY + owner.height / 2, side, 33, graphics);
          }
          if (tickCount >= 5 && owner != null) {
            int offsetX = 16;
            if (side == 0) {
              offsetX = -16;
            }
            sheet.draw(2, owner.posX + offsetX, owner.posY - owner.height / 2 + 2, side, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            config.draw(particle.tick / 2, particle.x, particle.y, side, 33, graphics);
          }
          return;
        case 39:
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            sheet.draw(2, bullet.x, bullet.y, side, 33, graphics);
          }
          return;
        case 40:
          // Three bars 6, 4 and 2 px tall, all centred on posY, are drawn widest first so each
          // narrower one sits on top of the last; with side 0 they run from posX to anchorX.
          if (side == 0) {
            graphics.setColor(-820712);
            graphics.fillRect(posX, posY - 3, anchorX - posX, 6);
            graphics.setColor(-791797);
            graphics.fillRect(posX, posY - 2, anchorX - posX, 4);
            graphics.setColor(-1);
            graphics.fillRect(posX, posY - 1, anchorX - posX, 2);
            return;
          }
          // For other sides the bars start at anchorX and run to posX.
          graphics.setColor(-820712);
          graphics.fillRect(anchorX, posY - 3, posX - anchorX, 6);
          graphics.setColor(-791797);
          graphics.fillRect(anchorX, posY - 2, posX - anchorX, 4);
          graphics.setColor(-1);
          graphics.fillRect(anchorX, posY - 1, posX - anchorX, 2);
          return;
        case 45:
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // Each bullet uses its own facing as the flip argument and always shows sheet frame 1.
            sheet.draw(1, bullet.x, bullet.y, bullet.facing, 3, graphics);
          }
          return;
        case 52:
        case 189:
        case 221:
          // The burst tile is 12 plus a random column; mode 221 moves it 4 tiles back half of the
          // time.
          if (tickCount < stepScale) {
            config.drawTile(gainY * config.columns + tickCount % config.columns, posX, posY, side, 3, graphics);
            int frame = 12 + MathUtil.random(sheet.columns);
            if (mode == 221 && MathUtil.random(2) == 0) {
              frame -= 4;
            }
            sheet.drawTile(frame, posX, posY, side, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // Particle tiles are 12 - 4 * kind + tick, so kind 1 at tick 2 shows tile 10 and kind
            // 0 at tick 2 shows tile 14.
            sheet.drawTile(12 - (particle.kind << 2) + particle.tick, particle.x, particle.y, side, 3, graphics);
          }
          return;
        case 54:
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // Bullets whose frame is 0 show a still sheet frame; the others cycle three timing
            // frames, two ages each.
            if (bullet.frame == 0) {
              sheet.draw(0, bullet.x, bullet.y, bullet.facing, 3, graphics);
            } else {
              timing.draw(bullet.age / 2 % 3, bullet.x, bullet.y, bullet.facing, 3, graphics);
            }
          }
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            // These particles follow their host character and are drawn only while it exists and
            // isInputLocked returns false; param is the flip argument and the sprites sit at the
            // host's mid-height.
            if (particle.host != null && !particle.host.isInputLocked()) {
              if (particle.kind == 0) {
                sheet.draw(2, particle.host.posX, particle.host.posY - particle.host.height / 2, particle.param, 3,
                    graphics);
              } else if (particle.kind == 1) {
                config.draw(particle.tick / 2 % config.frameCount, particle.host.posX,
                    particle.host.posY - particle.host.height / 2 + 5, particle.param, 33, graphics);
              }
            }
          }
          return;
        case 57:
        case 64:
        case 66:
          // These modes draw sheet frame 0 only while tickCount is below frameLimit.
          if (tickCount < frameLimit) {
            sheet.draw(0, posX, posY, 0, 3, graphics);
            return;
          }
          break;
        case 58:
          sheet.draw(2, posX, posY, 0, 3, graphics);
          return;
        case 59:
          // Ticks 0 to 5 run frames 0 to 2 over the target; afterwards frame 3 shows when
          // tickCount % 4 is below 2, two ticks on and two off.
          if (!isIdle(2)) {
            if (tickCount < 6) {
              sheet.draw(tickCount / 2, target.posX, target.posY - target.height / 2, 0, 3, graphics);
              return;
            }
            if (tickCount % 4 < 2) {
              sheet.draw(3, target.posX, target.posY - target.height / 2, 0, 3, graphics);
              return;
            }
          }
          break;
        case 60:
          if (!isIdle(2)) {
            // Ticks 0 to 8 run frames 4 to 6, three ticks each; afterwards frame 7 shows on three
            // of every four ticks.
            if (tickCount < 9) {
              sheet.draw(4 + tickCount / 3, target.posX, target.posY - target.height / 2, 0, 3, graphics);
              return;
            }
            if (tickCount % 4 < 3) {
              sheet.draw(7, target.posX, target.posY - target.height / 2, 0, 3, graphics);
              return;
            }
          }
          break;
        case 62:
          // originX and originY replace posX and posY as the drawing position here.
          sheet.draw(tickCount / frameStep % sheet.frameCount, originX, originY, 0, 33, graphics);
          return;
        case 63:
        case 190:
        case 222:
          // tickCount % 10 gives frames 0 to 2 in both windows, ticks 10 to 12 and 20 to 22; only
          // mode 222 adds the layer2 particles from effects2.
          if (tickCount >= 20 && tickCount < 23 || tickCount >= 10 && tickCount < 13) {
            sheet.draw(tickCount % 10, posX, posY, side, 3, graphics);
          }
          if (mode == 222) {
            for (int i = 0; i < effects2.size(); i++) {
              Particle particle = (Particle) effects2.get(i);
              layer2.draw(particle.tick / 2, particle.x, particle.y, 0, 3, graphics);
            }
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // The bullets use the same row-by-gainY tiles as mode 9, always with a random timing
            // frame on top.
            config.drawTile(gainY * config.columns + bullet.age % config.columns, bullet.x, bullet.y, 0, 3, graphics);
            timing.draw(MathUtil.random(timing.frameCount), bullet.x, bullet.y, 0, 3, graphics);
          }
          return;
        case 65:
        case 107:
          // The first four ticks show frames 0, 0, 1 and 1; nothing is drawn after that.
          if (tickCount < 4) {
            sheet.draw(tickCount / 2, posX, posY, side, 33, graphics);
            return;
          }
          break;
        case 67:
        case 68:
        case 69:
        case 194:
        case 226:
          // drawWithSheet runs with phase as the frame from tick 10 up to and including stepScale.
          if (tickCount >= 10 && tickCount <= stepScale) {
            drawWithSheet(graphics, sheet, phase, posX, posY);
            return;
          }
          break;
        case 70:
          // After the two opening frames the sprite switches to config and cycles it one frame per
          // tick for the rest of the effect.
          if (tickCount < 4) {
            sheet.draw(tickCount / 2, posX, posY, side, 33, graphics);
            return;
          }
          config.draw(tickCount % config.frameCount, posX, posY, side, 33, graphics);
          return;
        case 72:
        case 92:
          sheet.draw(3, posX, posY, side, 3, graphics);
          return;
        case 73:
        case 74:
          if (tickCount < 2) {
            sheet.draw(0, posX, posY, side, 3, graphics);
            return;
          }
          break;
        case 75:
          // A still config frame marks anchorX, anchorY for the first two ticks, while the sheet
          // frame named by phase is drawn every tick.
          if (tickCount < 2) {
            config.draw(0, anchorX, anchorY, side, 3, graphics);
          }
          sheet.draw(phase, posX, posY, side, 3, graphics);
          return;
        case 77:
          {
            int x = posX;
            int y = posY;
            // After tick 7 sheet frame 0 is drawn at the position with config frame 0 15 px below
            // it.
            if (tickCount > 7) {
              sheet.draw(0, x, y, side, 3, graphics);
              y += 15;
              config.draw(0, x, y, side, 3, graphics);
              return;
            }
            break;
          }
        case 82:
        case 144:
          // Animates like mode 0 but stops once tickCount passes stepScale.
          if (tickCount <= stepScale) {
            sheet.draw(tickCount / frameStep % sheet.frameCount, posX, posY, side, 3, graphics);
            return;
          }
          break;
        case 84:
        case 181:
        case 213:
          drawBeam(graphics);
          return;
        case 85:
        case 182:
        case 214:
          drawRain(graphics);
          return;
        case 86:
        case 157:
        case 183:
        case 215:
          // Each bullet reveals its frame from the bottom up: visibleHeight is age * frameHeight /
          // 3 + frameHeight / 3 capped at frameHeight, so with frameHeight 30 ages 0, 1 and 2 show
          // 10, 20 and 30 rows. Frames are read as stacked vertically, and starting frameHeight -
          // visibleHeight into frame age % frameCount keeps the bottom edge in place.
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            int visibleHeight = bullet.age * sheet.frameHeight / 3 + sheet.frameHeight / 3;
            if (visibleHeight > sheet.frameHeight) {
              visibleHeight = sheet.frameHeight;
            }
            if (sheet.getImage() != null) {
              graphics.drawRegion(sheet.getImage(), 0,
                  sheet.frameHeight - visibleHeight + bullet.age % sheet.frameCount * sheet.frameHeight,
                  sheet.frameWidth, visibleHeight, 0, bullet.x, bullet.y, 33);
            }
          }
          return;
        case 87:
        case 184:
        case 216:
        case 282:
          // Four two-tick windows, ticks 13-14, 23-24, 29-30 and 35-36, each show frames 0 and 1
          // 10 px above the owner's position.
          if (tickCount > 12 && tickCount < 15) {
            sheet.draw(tickCount - 13, owner.posX, owner.posY - 10, side, 33, graphics);
            return;
          }
          if (tickCount > 22 && tickCount < 25) {
            sheet.draw(tickCount - 23, owner.posX, owner.posY - 10, side, 33, graphics);
            return;
          }
          if (tickCount > 28 && tickCount < 31) {
            sheet.draw(tickCount - 29, owner.posX, owner.posY - 10, side, 33, graphics);
            return;
          }
          if (tickCount > 34 && tickCount < 37) {
            sheet.draw(tickCount - 35, owner.posX, owner.posY - 10, side, 33, graphics);
            return;
          }
          break;
        case 93:
          // Frames 0 to 2 show on ticks 3 to 5, then 11 - tickCount plays them backwards, 2 to 0,
          // on ticks 9 to 11, and frames 0 and 1 show again on ticks 27 and 28.
          if (tickCount > 2 && tickCount < 6) {
            sheet.draw(tickCount - 3, owner.posX, owner.posY - 10, side, 33, graphics);
          }
          if (tickCount > 8 && tickCount < 12) {
            sheet.draw(11 - tickCount, owner.posX, owner.posY - 10, side, 33, graphics);
          }
          if (tickCount > 26 && tickCount < 29) {
            sheet.draw(tickCount - 27, owner.posX, owner.posY - 10, side, 33, graphics);
            return;
          }
          break;
        case 94:
          // Ticks 0 to 3 show frames 0, 0, 1, 1 with side; ticks 4 to 7 show the same frames with
          // side 0 turned into 2 and any other side into 0. Tick 3 matches only the first window.
          if (tickCount <= 3) {
            sheet.draw(tickCount / 2, posX, posY, side, 33, graphics);
          }
          if (tickCount > 3 && tickCount <= 7) {
            sheet.draw((tickCount - 4) / 2, posX, posY, side == 0 ? 2 : 0, 33, graphics);
            return;
          }
          break;
        case 95:
          // The opening frames sit 3 px below the position; every bullet keeps its own fixed
          // frame.
          if (tickCount < 2) {
            sheet.draw(tickCount, posX, posY + 3, side, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            sheet.draw(bullet.frame, bullet.x, bullet.y, side, 3, graphics);
          }
          return;
        case 96:
          drawSlashes(graphics);
          return;
        case 97:
          // Bullets with frame 0 draw from sheet and the others from config, both timed by the
          // effect's tickCount rather than the bullet's age.
          if (tickCount < 4) {
            timing.draw(tickCount, posX, posY, side, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            if (bullet.frame == 0) {
              sheet.draw(tickCount % sheet.frameCount, bullet.x, bullet.y, side, 3, graphics);
            } else {
              config.draw(tickCount % config.frameCount, bullet.x, bullet.y, side, 3, graphics);
            }
          }
          return;
        case 99:
          {
            // frame is tickCount % 4 and so always below 4, leaving tickCount < 8 as the only
            // gate; a second copy is drawn 20 px higher with flip 1, or 3 when side is 2, and both
            // rise 2 px per frame.
            int frame = tickCount % 4;
            if (frame < 4 && tickCount < 8) {
              sheet.draw(frame, posX, posY - (frame << 1) + 5, side, 3, graphics);
              int flip = 1;
              if (side == 2) {
                flip = 3;
              }
              sheet.draw(frame, posX, posY - (frame << 1) - 15, flip, 3, graphics);
              return;
            }
            break;
          }
        case 100:
          // Sheet frame 0 stays on the owner from tick 5 to tick 11.
          if (tickCount >= 5 && tickCount <= 11) {
            sheet.draw(0, owner.posX, owner.posY, side, 33, graphics);
            return;
          }
          break;
        case 101:
          // frame is (tickCount - 2) % 4, so tick 6 starts at frame 0 and the cycle repeats up to
          // tick 15; the pair is placed like mode 99 but offset by anchorX from the owner at its
          // mid-height.
          if (tickCount >= 6 && tickCount <= 15) {
            int frame = (tickCount - 2) % 4;
            sheet.draw(frame, owner.posX + anchorX, owner.posY - owner.height / 2 - (frame << 1) + 5, side, 3,
                graphics);
            int flip = 1;
            if (side == 2) {
              flip = 3;
            }
            sheet.draw(frame, owner.posX + anchorX, owner.posY - owner.height / 2 - (frame << 1) - 15, flip, 3,
                graphics);
            return;
          }
          break;
        case 102:
          // Adding kind to the particle tick starts each particle on a different config frame.
          if (tickCount < 4) {
            timing.draw(tickCount, posX, posY, side, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            sheet.draw(bullet.age % sheet.frameCount, bullet.x, bullet.y, side, 3, graphics);
          }
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            config.draw((particle.tick + particle.kind) % config.frameCount, particle.x, particle.y, side, 3,
                graphics);
          }
          return;
        case 103:
          if (tickCount < 4) {
            config.draw(0, posX, posY, side, 33, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // kind is the frame; kind 2 uses flip 5 instead of side.
            byte flip = side;
            if (particle.kind == 2) {
              flip = 5;
            }
            sheet.draw(particle.kind, particle.x, particle.y, flip, 3, graphics);
          }
          return;
        case 104:
          if (tickCount < 8 && tickCount % 2 == 1) {
            config.draw(0, posX, posY, side, 33, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // Kind 4 draws config frame 0; kind 2 uses flip 5, kind 3 uses frame 2, and the rest
            // use kind as the frame with param as the flip argument.
            if (particle.kind == 4) {
              config.draw(0, particle.x, particle.y, side, 33, graphics);
            } else {
              int flip = particle.param;
              int frame = particle.kind;
              if (particle.kind == 2) {
                flip = 5;
              } else if (particle.kind == 3) {
                frame = 2;
              }
              sheet.draw(frame, particle.x, particle.y, flip, 3, graphics);
            }
          }
          return;
        case 106:
          // The effects particles show every tick up to tick 9 and afterwards only when tickCount
          // % 4 is 2 or 3, so they blink; in this mode effects2 holds Bullet entries.
          if (tickCount < 10 || tickCount % 4 > 1) {
            for (int i = 0; i < effects.size(); i++) {
              Particle particle = (Particle) effects.get(i);
              sheet.draw((tickCount / 2 + particle.kind) % 3, particle.x, particle.y, side, 3, graphics);
            }
          }
          for (int i = 0; i < effects2.size(); i++) {
            Bullet bullet = (Bullet) effects2.get(i);
            sheet.draw((tickCount + bullet.frame) % 3, bullet.x, bullet.y - 4, side, 3, graphics);
            // A config frame is added 4 px below each bullet on its even ages, with the bullet's
            // sheet frame 4 px above its point.
            if (bullet.age % 2 == 0) {
              config.draw(0, bullet.x, bullet.y + 4, side, 3, graphics);
            }
          }
          return;
        case 108:
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // param sets how many ticks each frame lasts and kind the starting frame: kind 1 with
            // param 3 at tick 7 gives frame 1 + 2 = 3 before wrapping. A param of 0 throws and
            // stops the draw.
            sheet.draw((particle.kind + tickCount / particle.param) % sheet.frameCount, particle.x, particle.y, side,
                3, graphics);
          }
          return;
        case 109:
          drawTargetSpritesAlt(graphics);
          return;
        case 110:
          drawTargetSprites(graphics);
          return;
        case 111:
          drawOffsetIcon(graphics);
          return;
        case 112:
          sheet.draw(tickCount / frameStep % sheet.frameCount, posX, posY, side, 3, graphics);
          return;
        case 113:
        case 150:
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // Every bullet shares the effect's tick as its frame, so all of them animate in step.
            sheet.draw(tickCount % sheet.frameCount, bullet.x, bullet.y, side, 3, graphics);
          }
          return;
        case 114:
        case 115:
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // Each bullet shows the fixed frame 4.
            sheet.draw(4, bullet.x, bullet.y, side, 3, graphics);
          }
          return;
        case 116:
          // Two windows, ticks 11 to 16 and 26 to 31, each hold frame 0 for three ticks and frame
          // 1 for three, offset by anchorX.
          if (tickCount >= 11 && tickCount <= 16) {
            sheet.draw((tickCount - 11) / 3, posX + anchorX, posY, side, 3, graphics);
            return;
          }
          if (tickCount >= 26 && tickCount <= 31) {
            sheet.draw((tickCount - 26) / 3, posX + anchorX, posY, side, 3, graphics);
            return;
          }
          break;
        case 117:
          drawFlash(graphics);
          return;
        case 118:
          // With more than one target each particle is drawn with its own param as the flip
          // argument; otherwise a single sprite animates at the effect position.
          if (targets.size() > 1) {
            for (int i = 0; i < effects.size(); i++) {
              Particle particle = (Particle) effects.get(i);
              sheet.draw(particle.tick / 2, particle.x, particle.y, particle.param, 3, graphics);
            }
            return;
          }
          sheet.draw(tickCount / 2, posX, posY, side, 3, graphics);
          return;
        case 119:
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            sheet.draw(0, bullet.x, bullet.y, bullet.facing, 3, graphics);
            config.draw(0, bullet.x, bullet.y + 30, bullet.facing, 3, graphics);
            // On even ticks a random timing frame appears 25 px beside each bullet, to the left
            // for facing 0 and to the right for facing 2; other facings add nothing.
            if (tickCount % 2 == 0) {
              if (bullet.facing == 0) {
                timing.draw(MathUtil.random(2), bullet.x - 25, bullet.y, 0, 3, graphics);
              } else if (bullet.facing == 2) {
                timing.draw(MathUtil.random(2), bullet.x + 25, bullet.y, 2, 3, graphics);
              }
            }
          }
          return;
        case 120:
          // Ticks 0 to 9 show config frame 0 at offsets row 2; ticks 10 and 11 show sheet frame 0
          // at row 0 and config frame 1 at row 3; ticks 12 and 13 show sheet frame 1 at row 1 and
          // config frame 2 at row 4; later ticks show only the particles.
          if (tickCount <= 9) {
            config.draw(0, posX + offsets[2][0], posY + offsets[2][1], side, 3, graphics);
          } else if (tickCount >= 10 && tickCount <= 11) {
            sheet.draw(0, posX + offsets[0][0], posY + offsets[0][1], side, 3, graphics);
            config.draw(1, posX + offsets[3][0], posY + offsets[3][1], side, 3, graphics);
          } else if (tickCount >= 12 && tickCount <= 13) {
            sheet.draw(1, posX + offsets[1][0], posY + offsets[1][1], side, 3, graphics);
            config.draw(2, posX + offsets[4][0], posY + offsets[4][1], side, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            timing.draw(particle.kind, particle.x, particle.y, side, 33, graphics);
          }
          return;
        case 121:
          if (tickCount >= 13) {
            sheet.draw(tickCount / 2 % sheet.frameCount, posX, posY, side, 3, graphics);
            return;
          }
          break;
        case 122:
          if (tickCount >= 16) {
            sheet.draw(tickCount / 2 % sheet.frameCount, posX, posY, side, 3, graphics);
            config.draw(tickCount / 2 % 2, anchorX, anchorY, side, 0, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            timing.draw(bullet.age % timing.frameCount, bullet.x, bullet.y, side, 33, graphics);
          }
          return;
        case 123:
        case 185:
        case 217:
          // layer3 marks the owner on ticks 9 to 11 and 24 to 26, and the main sprites show while
          // tickCount is at most 11 or at least 26. Modes 185 and 217 draw tiles shifted 5 px
          // along the heading, and 217 adds 2 to the frame.
          if (tickCount >= 9 && tickCount <= 11 || tickCount >= 24 && tickCount <= 26) {
            layer3.draw(0, owner.posX, owner.posY, side, 33, graphics);
          }
          if (tickCount <= 11 || tickCount >= 26) {
            if (mode != 185 && mode != 217) {
              sheet.draw(tickCount / 2 % sheet.frameCount, posX, posY, side, 3, graphics);
            } else {
              int frame = tickCount / 2 % sheet.frameCount;
              if (mode == 217) {
                frame += 2;
              }
              sheet.drawTile(frame, posX + headingOffset * 5, posY, side, 3, graphics);
            }
            config.draw(tickCount / 2 % 2, anchorX, anchorY, side, 0, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // Each particle shows timing frames 0 to 2 during its ticks 3 to 8 and layer2 frames 0
            // to 2 during its ticks 0 to 5, two ticks per frame.
            if (particle.tick >= 3 && (particle.tick - 3) / 2 < 3) {
              timing.draw((particle.tick - 3) / 2, particle.x, particle.y, side, 3, graphics);
            }
            if (particle.tick / 2 < 3) {
              layer2.draw(particle.tick / 2, particle.x, particle.y, side, 3, graphics);
            }
          }
          return;
        case 124:
        case 186:
        case 218:
          // For ticks 0 to 5 a still frame covers the owner, lifted by its jump offset.
          if (tickCount >= 0 && tickCount <= 5) {
            sheet.draw(0, owner.posX, owner.posY - owner.jumpOffset, side, 33, graphics);
            return;
          }
          break;
        case 125:
        case 162:
        case 187:
          // The sprite is drawn only while owner.invisible is true, so it stands in for the hidden
          // owner.
          if (owner.invisible) {
            sheet.draw(0, owner.posX, owner.posY - owner.jumpOffset, side, 33, graphics);
            return;
          }
          break;
        case 126:
        case 159:
        case 192:
          for (int i = 0; i < effects.size(); i++) {
            sheet.draw(2, posX, posY, 0, 3, graphics);
          }
          if (owner.invisible) {
            config.draw(0, owner.posX, owner.posY - owner.jumpOffset, side, 33, graphics);
            return;
          }
          break;
        case 127:
        case 193:
        case 225:
        case 302:
          // Only mode 302 draws the first bullet's layer2 frame tickCount / 3, clamped to the last
          // frame; side ^ 2 flips bit 1 of side, so 0 and 2 swap.
          if (mode == 302 && tickCount > 2 && tickCount < 15) {
            Bullet bullet = (Bullet) effects.get(0);
            layer2.draw(tickCount / 3 < layer2.frameCount ? tickCount / 3 : layer2.frameCount - 1, bullet.x,
                bullet.y, side ^ 2, 3, graphics);
          }
          // The sheet sprite sits 40 px ahead of the owner along its heading and 10 px above its
          // mid-height.
          if (tickCount >= 7 && tickCount <= 15) {
            sheet.draw(tickCount / 2 % sheet.frameCount, owner.posX + headingOffset * 40,
                owner.posY - owner.height / 2 - 10, side, 3, graphics);
          }
          // From tick 15 a still timing frame sits 50 px below the position and config shows the
          // samples entry for tickCount / 2, wrapped by samples.length so the sequence repeats.
          if (tickCount >= 15) {
            timing.draw(0, posX, posY + 50, side, 3, graphics);
            config.draw(samples[tickCount / 2 % samples.length], posX, posY, side, 3, graphics);
            return;
          }
          break;
        case 133:
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // Each bullet starts at its own frame, advances every two ages and is shaken by a
            // random offset from MathUtil.randomSigned(3) on both axes.
            sheet.draw((bullet.frame + bullet.age / 2) % sheet.frameCount, bullet.x + MathUtil.randomSigned(3),
                bullet.y + MathUtil.randomSigned(3), bullet.facing, 3, graphics);
          }
          if (tickCount >= 2 && tickCount <= 4) {
            config.draw(tickCount - 7, posX + headingOffset * 17, posY, side == 2 ? 0 : 2, 3, graphics);
          }
          if (tickCount >= 10 && tickCount <= 12) {
            config.draw(tickCount - 15, posX + headingOffset * 17, posY, side == 2 ? 0 : 2, 3, graphics);
            return;
          }
          break;
        case 134:
        case 135:
          if (layer2 != null) {
            for (int i = 0; i < effects2.size(); i++) {
              Particle particle = (Particle) effects2.get(i);
              layer2.draw(1 + particle.tick / 2, particle.x, particle.y, 0, 3, graphics);
            }
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // Bullets whose size is 1 draw a timing tile; the others draw sheet frames offset by
            // their frame value, both shaken by MathUtil.randomSigned(5).
            if (bullet.size == 1) {
              timing.drawTile(bullet.frame % timing.frameCount, bullet.x + MathUtil.randomSigned(5),
                  bullet.y + MathUtil.randomSigned(5), bullet.facing, 3, graphics);
            } else {
              sheet.draw((bullet.frame + bullet.age / 2) % sheet.frameCount, bullet.x + MathUtil.randomSigned(5),
                  bullet.y + MathUtil.randomSigned(5), bullet.facing, 3, graphics);
            }
          }
          if (tickCount >= 2 && tickCount <= 4) {
            config.draw(tickCount - 7, posX + headingOffset * 17, posY, side == 2 ? 0 : 2, 3, graphics);
          }
          if (tickCount >= 5 && tickCount <= 7) {
            config.draw(tickCount - 15, posX + headingOffset * 17, posY, side == 2 ? 0 : 2, 3, graphics);
          }
          // The last window also follows the owner's jump offset and is drawn only while isIdle(1)
          // returns false.
          if (!isIdle(1) && tickCount >= 10 && tickCount <= 13) {
            config.draw(tickCount - 15, posX + headingOffset * 17, posY - owner.jumpOffset, side == 2 ? 0 : 2, 3,
                graphics);
            return;
          }
          break;
        case 136:
          // config frame 0 appears on ticks 4, 10 and 14.
          if (tickCount == 4 || tickCount == 10 || tickCount == 14) {
            config.draw(0, owner.posX, owner.posY, side, 33, graphics);
          }
          // Sheet frame 0 is drawn only on ticks 1, 3, 11 and 13; every other tick leaves the
          // switch.
          if (tickCount != 1 && tickCount != 3 && tickCount != 11 && tickCount != 13) {
            break;
          }
          sheet.draw(0, owner.posX, owner.posY, 0, 33, graphics);
          return;
        case 137:
        case 138:
          // config frame 0 appears on ticks 2, 13 and 18, and sheet frame 0 on ticks 3, 12 and 19.
          if (tickCount == 2 || tickCount == 13 || tickCount == 18) {
            config.draw(0, owner.posX, owner.posY, side, 33, graphics);
          }
          if (tickCount != 3 && tickCount != 12 && tickCount != 19) {
            break;
          }
          sheet.draw(0, owner.posX, owner.posY, 0, 33, graphics);
          return;
        case 139:
          // Same layout as mode 11 but with a longer window, ticks 3 to 15.
          if (tickCount > 2 && tickCount < 16) {
            timing.drawTile(gainY * timing.columns + tickCount % timing.columns, spanX, spanY, side, 3, graphics);
            layer2.draw(MathUtil.random(layer2.frameCount), spanX, spanY, side, 3, graphics);
            config.draw(tickCount % config.frameCount, posX, posY, 0, 33, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            sheet.draw(bullet.age % sheet.frameCount, bullet.x, bullet.y, 0, 33, graphics);
            // Each bullet adds a random layer2 spark placed by MathUtil.randomSigned(10) across
            // and MathUtil.random(10) upward.
            layer2.draw(MathUtil.random(layer2.frameCount), bullet.x + MathUtil.randomSigned(10),
                bullet.y - MathUtil.random(10), 0, 33, graphics);
          }
          return;
        case 140:
          // During ticks 3 to 17 the timing tile from row gainY and a random layer2 frame are
          // drawn at spanX, spanY.
          if (tickCount > 2 && tickCount < 18) {
            timing.drawTile(gainY * timing.columns + tickCount % timing.columns, spanX, spanY, side, 3, graphics);
            layer2.draw(MathUtil.random(layer2.frameCount), spanX, spanY, side, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            frames[2].draw(bullet.age % frames[2].frameCount, bullet.x, bullet.y, 0, 3, graphics);
          }
          // On ticks 32 to 36, when MathUtil.random(4) is not 0, a random count of frames[1]
          // sparks from MathUtil.randomRange(1, 5) is spread across from target.posX by
          // MathUtil.randomBetween(0, 25), 70 px above the target.
          if (tickCount >= 32 && tickCount <= 36 && !isIdle(2) && MathUtil.random(4) != 0) {
            int count = MathUtil.randomRange(1, 5);
            for (int i = 0; i < count; i++) {
              int x = MathUtil.randomBetween(0, 25) + target.posX;
              frames[1].draw(MathUtil.random(frames[1].frameCount), x, target.posY - 70, 0, 0, graphics);
            }
          }
          // frames[0] sits 60 px above the target: frame 0 on ticks 20 to 23 and 36 to 38, frame 1
          // on ticks 24 to 27 and frame 2 on ticks 28 to 35.
          if (tickCount >= 20 && tickCount <= 38) {
            if (tickCount >= 24 && tickCount < 36) {
              if (tickCount < 28) {
                frames[0].draw(1, target.posX, target.posY - 60, 0, 33, graphics);
                return;
              }
              if (tickCount < 36) {
                frames[0].draw(2, target.posX, target.posY - 60, 0, 33, graphics);
                return;
              }
              break;
            }
            frames[0].draw(0, target.posX, target.posY - 60, 0, 33, graphics);
            return;
          }
          break;
        case 142:
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // Bullet positions here are in tenths of a pixel; each bullet's frame is its own
            // offset plus the effect's tick.
            sheet.draw((bullet.frame + tickCount) % sheet.frameCount, bullet.x / 10, bullet.y / 10, bullet.facing, 3,
                graphics);
          }
          return;
        case 147:
          sheet.draw(5, posX, posY, side, 3, graphics);
          return;
        case 149:
          {
            // The frame follows the tick up to 2 and then holds at 2.
            int frame = tickCount;
            if (frame > 2) {
              frame = 2;
            }
            sheet.draw(frame, posX, posY, side, 3, graphics);
            return;
          }
        case 151:
        case 152:
        case 153:
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // phase picks a group of three frames and the first two of the group alternate every
            // two ticks, so phase 2 gives frames 6, 6, 7, 7 and so on.
            sheet.draw(phase * 3 + tickCount / 2 % 2, bullet.x, bullet.y, side, 3, graphics);
          }
          return;
        case 154:
          sheet.draw(tickCount % sheet.frameCount, posX, posY, side, 3, graphics);
          return;
        case 155:
          // Sheet frames show on ticks 0, 1 and from tick 6 on, offset by spanX; in between,
          // (tickCount + (tickCount > 3 ? 1 : 0)) % 2 gives config frames 0, 1, 1, 0 on ticks 2 to
          // 5.
          if (tickCount < 2 || tickCount > 5) {
            sheet.draw(tickCount % sheet.frameCount, posX + spanX, posY, side, 3, graphics);
          }
          if (tickCount < 6 && tickCount > 1) {
            config.draw((tickCount + (tickCount > 3 ? 1 : 0)) % 2, posX + spanX, posY, 0, 3, graphics);
            return;
          }
          break;
        case 158:
        case 177:
          // A still frame covers the owner on ticks 20 to 25.
          if (tickCount >= 20 && tickCount <= 25) {
            sheet.draw(0, owner.posX, owner.posY - owner.jumpOffset, side, 33, graphics);
            return;
          }
          break;
        case 160:
          drawPincer(graphics);
          return;
        case 161:
          drawBlaze(graphics);
          return;
        case 164:
        case 227:
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // param 0 chooses sheet and any other param config, with kind as the frame.
            if (particle.param == 0) {
              sheet.draw(particle.kind, particle.x, particle.y, side, 3, graphics);
            } else {
              config.draw(particle.kind, particle.x, particle.y, side, 3, graphics);
            }
          }
          return;
        case 165:
        case 166:
          {
            // frame cycles 0 to 5 every two ticks and only 0 and 1 are drawn, so the sprite shows
            // for 4 ticks of every 12.
            int frame = tickCount / 2 % 6;
            if (frame < 2) {
              sheet.draw(frame, posX, posY, side, 33, graphics);
              return;
            }
            break;
          }
        case 167:
          // effects2 particles show the timing frame equal to their kind; effects particles step
          // one layer2 tile every three ticks.
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            timing.draw(particle.kind, particle.x, particle.y, 0, 33, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            layer2.drawTile(particle.tick / 3, particle.x, particle.y, 0, 33, graphics);
          }
          if (tickCount >= 4 && tickCount <= 5) {
            // On ticks 4 and 5 the top of the layer3 image is drawn with height frameHeight /
            // (tickCount - 3): the full frame on tick 4 and half of it on tick 5.
            graphics.drawRegion(layer3.getImage(), 0, 0, layer3.frameWidth, layer3.frameHeight / (tickCount - 3), 0,
                anchorX, anchorY, 33);
          }
          if (tickCount > 4) {
            // From tick 5 timing holds frame 3, then in the last ticks up to stepScale counts down
            // stepScale - tickCount; with stepScale 20 ticks 17 to 20 show frames 3, 2, 1 and 0.
            if (tickCount > stepScale - 4) {
              timing.draw(stepScale - tickCount, anchorX, anchorY, 0, 33, graphics);
            } else {
              timing.draw(3, anchorX, anchorY, 0, 33, graphics);
            }
          }
          if (tickCount < 8) {
            // config frames 0 to 3 run over ticks 0 to 7, two ticks each.
            config.draw(tickCount / 2, anchorX, anchorY, 0, 33, graphics);
            return;
          }
          break;
        case 168:
          if (tickCount < 12) {
            // The offset comes from offsetTable row tickCount / 2; when isIdle(1) is false and
            // owner.moveDir is 2, the x offset is negated and flip 2 is used instead of 0.
            int offsetX = offsetTable[tickCount / 2][1];
            int offsetY = offsetTable[tickCount / 2][2];
            int flip = 0;
            if (!isIdle(1) && owner.moveDir == 2) {
              flip = 2;
              offsetX = -offsetTable[tickCount / 2][1];
            }
            sheet.drawTile(tickCount / 2 % sheet.frameCount, posX + offsetX, posY + offsetY, flip, 3, graphics);
            return;
          }
          break;
        case 169:
        case 237:
          // For the first 20 ticks a random layer3 frame is drawn near the owner's mid-height
          // while isIdle(1) is false.
          if (tickCount <= 20 && !isIdle(1)) {
            layer3.draw(MathUtil.random(layer3.frameCount), owner.posX, owner.posY - owner.height / 2 + 3, 0, 3,
                graphics);
          }
          for (int i = 0; i < effects2.size(); i++) {
            // Odd-index effects2 items are drawn here, before the beam, and even-index ones after
            // it, so alternate columns sit behind and in front. Each column is a config tile from
            // row kind timed by Game.frameCounter plus four sheet tiles stacked 73 px apart upward
            // with a random flip of 0 or 2; positions are in tenths of a pixel.
            if (i % 2 == 1) {
              Particle particle = (Particle) effects2.get(i);
              config.drawTile(particle.kind * config.columns + Game.frameCounter / 2 % config.columns,
                  particle.x / 10, particle.y / 10, 0, 3, graphics);
              for (int j = 0; j < 4; j++) {
                sheet.drawTile(particle.kind * sheet.columns, particle.x / 10, particle.y / 10 - j * 73,
                    MathUtil.random(2) == 0 ? 0 : 2, 33, graphics);
              }
            }
          }
          if (tickCount > 16) {
            // shift alternates between 0 and 2 with the parity of Game.frameCounter. posX - 20 -
            // -4 is posX - 16, so the outer bars 32, 28 and 24 px wide are all centred on posX;
            // the inner three start shift px further right and are 2 * shift narrower, so they
            // stay centred and shrink by 4 px on alternate frames.
            int shift = Game.frameCounter % 2 << 1;
            // With anchorY 0 the beam reaches its base, and a layer2 tile is drawn 7 px below the
            // position; the 360 px bars start 350 + anchorY above posY.
            if (anchorY == 0) {
              layer2.drawTile(Game.frameCounter / 3 % layer2.frameCount, posX, posY + 7, 0, 3, graphics);
            }
            graphics.setColor(-16369695);
            graphics.fillRect(posX - 20 - -4, posY - 350 - anchorY, 32, 360);
            graphics.setColor(-16745233);
            graphics.fillRect(posX - 18 - -4, posY - 350 - anchorY, 28, 360);
            graphics.setColor(-5116164);
            graphics.fillRect(posX - 16 - -4, posY - 350 - anchorY, 24, 360);
            graphics.setColor(-16745233);
            graphics.fillRect(posX - 14 - -4 + shift, posY - 350 - anchorY, 20 - (shift << 1), 360);
            graphics.setColor(-5116164);
            graphics.fillRect(posX - 12 - -4 + shift, posY - 350 - anchorY, 16 - (shift << 1), 360);
            graphics.setColor(-262402);
            graphics.fillRect(posX - 10 - -4 + shift, posY - 350 - anchorY, 12 - (shift << 1), 360);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            timing.draw(particle.tick / 2, particle.x, particle.y, 0, 3, graphics);
          }
          for (int i = 0; i < effects2.size(); i++) {
            if (i % 2 == 0) {
              Particle particle = (Particle) effects2.get(i);
              config.drawTile(particle.kind * config.columns + Game.frameCounter / 2 % config.columns,
                  particle.x / 10, particle.y / 10, 0, 3, graphics);
              for (int j = 0; j < 4; j++) {
                sheet.drawTile(particle.kind * sheet.columns, particle.x / 10, particle.y / 10 - j * 73,
                    MathUtil.random(2) == 0 ? 0 : 2, 33, graphics);
              }
            }
          }
          return;
        case 170:
        case 238:
          if (tickCount <= 20 && !isIdle(1)) {
            layer3.draw(MathUtil.random(layer3.frameCount), owner.posX, owner.posY - owner.height / 2 + 3, 0, 3,
                graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            // flip is 2 when side is 2 and 0 for every other side.
            Bullet bullet = (Bullet) effects.get(i);
            int flip = 0;
            if (side == 2) {
              flip = 2;
            }
            // Before its startAge a bullet draws a whole tile, skipped on ages where age % 5 is 2;
            // from startAge on it draws only the top bullet.size rows of its frame, and only for 8
            // ages.
            if (bullet.age >= bullet.startAge) {
              if (sheet.getImage() != null && bullet.age % 5 != 2 && bullet.age < bullet.startAge + 8) {
                graphics.drawRegion(sheet.getImage(), bullet.row * sheet.frameWidth, bullet.frame * sheet.frameHeight,
                    sheet.frameWidth, bullet.size, flip, bullet.x, bullet.y, 33);
              }
            } else if (bullet.age % 5 != 2) {
              sheet.drawTile(bullet.row * sheet.columns + bullet.frame, bullet.x, bullet.y, flip, 3, graphics);
            }
          }
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            // effects2 columns use the same layout as mode 169, with layer2 as the base and timing
            // for the four stacked tiles.
            layer2.drawTile(particle.kind * layer2.columns + Game.frameCounter / 2 % layer2.columns,
                particle.x / 10, particle.y / 10, 0, 3, graphics);
            for (int j = 0; j < 4; j++) {
              timing.drawTile(particle.kind * timing.columns, particle.x / 10, particle.y / 10 - j * 73,
                  MathUtil.random(2) == 0 ? 0 : 2, 33, graphics);
            }
          }
          return;
        case 171:
        case 239:
          // The owner sprite shows for ticks below 20 except 9 to 12, with the jump offset added
          // rather than subtracted.
          if (tickCount < 20 && !isIdle(1) && (tickCount <= 8 || tickCount >= 13)) {
            layer2.draw(tickCount / 2 % layer2.frameCount, owner.posX, owner.posY + owner.jumpOffset, side, 33,
                graphics);
          }
          // effects is walked from last to first; kind 0 with variant 2 or more and kind 1 with
          // variant 3 are drawn here behind the beam, and all other kind 0 and kind 1 particles
          // after it. Positions are stored times 1000.
          for (int i = effects.size() - 1; i >= 0; i--) {
            Particle particle = (Particle) effects.get(i);
            if (particle.kind == 0 && particle.variant >= 2) {
              sheet.draw(particle.tick / 2 % sheet.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, graphics);
            } else if (particle.kind == 1 && particle.variant == 3) {
              config.draw(particle.tick / 2 % config.frameCount, particle.x / 1000, particle.y / 1000, 0, 33,
                  graphics);
            }
          }
          // Between tick 7 and stepScale a beam anchorY px tall is drawn up from posY, with the
          // same width and shift scheme as mode 169.
          if (tickCount > 6 && tickCount < stepScale) {
            int shift = Game.frameCounter % 2 << 1;
            timing.draw(Game.frameCounter / 3 % timing.frameCount, posX, posY - 3, 0, 3, graphics);
            graphics.setColor(-54784);
            graphics.fillRect(posX - 20 - -4, posY - anchorY, 32, anchorY);
            graphics.setColor(-31744);
            graphics.fillRect(posX - 18 - -4, posY - anchorY, 28, anchorY);
            graphics.setColor(-12032);
            graphics.fillRect(posX - 16 - -4, posY - anchorY, 24, anchorY);
            graphics.setColor(-31744);
            graphics.fillRect(posX - 14 - -4 + shift, posY - anchorY, 20 - (shift << 1), anchorY);
            graphics.setColor(-12032);
            graphics.fillRect(posX - 12 - -4 + shift, posY - anchorY, 16 - (shift << 1), anchorY);
            graphics.setColor(-131);
            graphics.fillRect(posX - 10 - -4 + shift, posY - anchorY, 12 - (shift << 1), anchorY);
          }
          for (int i = effects.size() - 1; i >= 0; i--) {
            Particle particle = (Particle) effects.get(i);
            if (particle.kind == 0 && particle.variant < 2) {
              sheet.draw(particle.tick / 2 % sheet.frameCount, particle.x / 1000, particle.y / 1000, 0, 33, graphics);
            } else if (particle.kind == 1 && particle.variant != 3) {
              config.draw(particle.tick / 2 % config.frameCount, particle.x / 1000, particle.y / 1000, 0, 33,
                  graphics);
            }
          }
          return;
        case 172:
        case 240:
          // The owner sprite uses the same tick windows as mode 171 and draws nothing else.
          if (tickCount < 20 && !isIdle(1) && (tickCount <= 8 || tickCount >= 13)) {
            sheet.draw(tickCount / 2 % sheet.frameCount, owner.posX, owner.posY + owner.jumpOffset, side, 33,
                graphics);
            return;
          }
          break;
        case 173:
          drawLabels(graphics);
          return;
        case 174:
          // Frame 0 shows on ticks 4 and 5 and frame 1 after, 36 px ahead of the owner along its
          // heading with the owner's facing as the flip argument.
          if (tickCount >= 4 && tickCount <= stepScale && !isIdle(1)) {
            int frame = 1;
            if (tickCount < 6) {
              frame = 0;
            }
            sheet.draw(frame, owner.posX + headingOffset * 36, owner.posY - 25, owner.facing, 3, graphics);
            return;
          }
          break;
        case 175:
          drawForeground(graphics);
          return;
        case 178:
          drawDigits(graphics);
          return;
        case 179:
        case 241:
          // A still sheet frame appears 5 px ahead along the heading on ticks 1 and 2 and again on
          // ticks 24 and 25.
          if (tickCount >= 1 && tickCount <= 2 || tickCount >= 24 && tickCount <= 25) {
            sheet.draw(0, posX + headingOffset * 5, posY, side, 3, graphics);
          }
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            // Kind 0 items of effects2 are drawn here, below the effects particles, and kind 1
            // items after them only in phase 1; in phase 1 kind 0 steps layer3 every two ticks,
            // otherwise it draws a config tile.
            if (particle.kind == 0) {
              if (phase == 1) {
                layer3.drawTile(particle.tick / 2 % layer3.frameCount, particle.x, particle.y, particle.param, 3,
                    graphics);
              } else {
                config.drawTile((particle.tick + particle.kind) % config.frameCount, particle.x, particle.y,
                    particle.param, 3, graphics);
              }
            }
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // In phase 1 each particle draws a config frame, a still layer2 frame 60 px below, and
            // on even ticks a timing tile from row turnRate 10 px ahead along the heading; other
            // phases draw only the config tile.
            if (phase == 1) {
              config.draw(particle.tick % config.frameCount, particle.x, particle.y, particle.param, 3, graphics);
              layer2.draw(0, particle.x, particle.y + 60, particle.param, 3, graphics);
              if (particle.tick % 2 == 0) {
                timing.drawTile(turnRate * timing.columns + particle.tick / 3 % timing.columns,
                    particle.x + headingOffset * 10, particle.y + 5, particle.param, 3, graphics);
              }
            } else {
              config.drawTile(particle.tick % config.frameCount, particle.x, particle.y, particle.param, 3, graphics);
            }
          }
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            if (particle.kind == 1 && phase == 1) {
              layer3.drawTile(particle.tick / 2 % layer3.frameCount, particle.x, particle.y, particle.param, 3,
                  graphics);
            }
          }
          return;
        case 195:
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // Four sheet frames are stacked 73 px apart starting 73 px above the point, each with
            // a flip of 0 or 2 from MathUtil.random(2) << 1; the config sprite sits 15 px right
            // and 4 px down. Positions are in tenths of a pixel.
            for (int j = 0; j < 4; j++) {
              sheet.draw(0, particle.x / 10, particle.y / 10 - 73 - j * 73, MathUtil.random(2) << 1, 0, graphics);
            }
            config.draw(particle.tick / 2 % config.frameCount, particle.x / 10 + 15, particle.y / 10 + 4,
                MathUtil.random(2) << 1, 33, graphics);
          }
          return;
        case 196:
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            sheet.draw(particle.tick % sheet.frameCount, particle.x, particle.y, side, 3, graphics);
          }
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            // Kind 0 cycles timing each tick; other kinds draw two config copies 50 px above the
            // point, one 50 px to the left with flip 0 and one at the point with flip 2.
            if (particle.kind == 0) {
              timing.draw(particle.tick % timing.frameCount, particle.x, particle.y, side, 3, graphics);
            } else {
              config.draw(particle.tick / 2 % config.frameCount, particle.x - 50, particle.y - 50, 0, 0, graphics);
              config.draw(particle.tick / 2 % config.frameCount, particle.x, particle.y - 50, 2, 0, graphics);
            }
          }
          return;
        case 197:
          {
            // width grows 15 px every two ticks from 30 and stops at 76: ticks 0, 2, 4 and 6 give
            // 30, 45, 60 and 75, tick 8 gives 76. With side 0 the region is moved left by its
            // width so it ends at posX.
            int width = 30 + tickCount / 2 * 15;
            int offsetX = 0;
            if (width > 76) {
              width = 76;
            }
            if (side == 0) {
              offsetX = width;
            }
            if (sheet.getImage() != null) {
              graphics.drawRegion(sheet.getImage(), 0, 0, width, 27, side, posX - offsetX, posY - 13, 0);
              return;
            }
            break;
          }
        case 198:
          if (tickCount < 8) {
            // The opening shows sheet frames 0 and 1 for four ticks each; bullets keep their own
            // frame.
            sheet.draw(tickCount / 4, posX, posY, side, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            sheet.draw(bullet.frame, bullet.x, bullet.y, 0, 3, graphics);
          }
          return;
        case 199:
          // Drawn only while isIdle(1) is false and the owner is invisible.
          if (!isIdle(1) && owner.invisible) {
            sheet.draw(0, posX, posY, side, 33, graphics);
            return;
          }
          break;
        case 200:
          // tickCount % 4 / 2 * 3 is 0 on ticks 0 and 1 and 3 on ticks 2 and 3, so the sprite sits
          // at posY + 2 and posY - 1 in turn, 4 px ahead along the heading.
          if (tickCount < 20) {
            config.draw(tickCount / 2 % config.frameCount, posX + 4 * headingOffset, posY - tickCount % 4 / 2 * 3 + 2,
                side, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            sheet.draw((bullet.frame + bullet.age) % sheet.frameCount, bullet.x, bullet.y, side, 3, graphics);
          }
          return;
        case 202:
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // Bullets alternate between frames 0 and 1 every two ages.
            sheet.draw(bullet.age / 2 % 2, bullet.x, bullet.y, 0, 3, graphics);
          }
          if (!isIdle(1)) {
            // For ticks 0 to 9 frames 0 to 4 are drawn 15 px above the owner's top at posX; on
            // ticks 10 and 11 frame 2 moves 20 px ahead along the heading.
            if (tickCount < 10) {
              sheet.draw(tickCount / 2, posX, owner.posY - owner.height - 15, 0, 3, graphics);
              return;
            }
            if (tickCount < 12) {
              sheet.draw(2, posX + headingOffset * 20, owner.posY - owner.height / 2 - 20, 0, 3, graphics);
              return;
            }
          }
          break;
        case 203:
          if (!isIdle(1) && owner.invisible) {
            sheet.draw(0, posX, posY, side, 33, graphics);
            return;
          }
          break;
        case 204:
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // Each particle draws a config frame and a still timing frame 60 px below, with param
            // as the flip argument.
            config.draw(particle.tick % config.frameCount, particle.x, particle.y, particle.param, 3, graphics);
            timing.draw(0, particle.x, particle.y + 60, particle.param, 3, graphics);
          }
          return;
        case 205:
          // anchorX and anchorY are added as thousandths of a pixel; each particle steps through
          // frames from 1, one every three ticks.
          if (tickCount > 10 && tickCount <= stepScale) {
            sheet.draw(0, posX + anchorX / 1000, posY + anchorY / 1000, 0, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            sheet.draw(1 + particle.tick / 3, particle.x, particle.y, 0, 3, graphics);
          }
          return;
        case 206:
          // The main sprite stops at frameLimit while the particles keep animating every two
          // ticks.
          if (tickCount < frameLimit) {
            drawWithSheet(graphics, sheet, phase, posX, posY);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            config.draw(particle.tick / 2 % config.frameCount, particle.x, particle.y, 0, 3, graphics);
          }
          return;
        case 207:
          if (tickCount < frameLimit) {
            sheet.draw(3, posX, posY, 0, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            config.draw(particle.tick / 2 % config.frameCount, particle.x, particle.y, 0, 3, graphics);
          }
          return;
        case 208:
          drawSpikes(graphics);
          return;
        case 209:
        case 242:
          // Mode 242 draws a copy of the owner 120 px along the heading with facing 0 turned into
          // 2 and any other into 0, for the first 11 ticks.
          if (mode == 242 && owner != null && tickCount < 11) {
            owner.draw(graphics, owner.posX + headingOffset * 120, owner.posY, owner.frame,
                owner.facing == 0 ? 2 : 0, true);
          }
          // In phase 1 a random config tile goes under each particle when config and its image
          // exist; in both branches the particle tile is 6 plus its kind.
          if (phase == 1) {
            for (int i = 0; i < effects.size(); i++) {
              Particle particle = (Particle) effects.get(i);
              if (config != null && config.image != null) {
                config.drawTile(MathUtil.random(config.columns), particle.x, particle.y, 0, 3, graphics);
              }
              sheet.drawTile(6 + particle.kind, particle.x, particle.y, 0, 3, graphics);
            }
          } else {
            for (int i = 0; i < effects.size(); i++) {
              Particle particle = (Particle) effects.get(i);
              sheet.drawTile(6 + particle.kind, particle.x, particle.y, 0, 3, graphics);
            }
          }
          if (tickCount < stepScale) {
            // Until stepScale the body tile is 6 plus the samples entry for the current tick.
            sheet.drawTile(6 + samples[tickCount], posX, posY, side, 3, graphics);
            return;
          }
          break;
        case 210:
        case 243:
          drawSpring(graphics);
          return;
        case 211:
        case 244:
          drawStorm(graphics);
          return;
        case 212:
        case 271:
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            sheet.draw(particle.tick % sheet.frameCount, particle.x, particle.y, 0, 3, graphics);
          }
          return;
        case 219:
        case 292:
          // config marks the position on tick 4 and anchorX, anchorY on tick 24; a negative
          // samples entry leaves out the body frame for that tick.
          if (tickCount == 4) {
            config.draw(0, posX, posY, side, 3, graphics);
          }
          if (tickCount == 24) {
            config.draw(0, anchorX, anchorY, side, 33, graphics);
          }
          if (samples[tickCount] >= 0) {
            sheet.draw(samples[tickCount], posX, posY + 5, side, 33, graphics);
            return;
          }
          break;
        case 224:
          if (tickCount == 1 || tickCount == 15) {
            sheet.draw(0, posX, posY, 0, 33, graphics);
          }
          // Sheet frame 0 flashes on ticks 1 and 15; while the owner is invisible config follows
          // offsets2, two ticks per row.
          if (owner.invisible) {
            config.draw(tickCount / 2 % config.frameCount, posX + offsets2[(tickCount - 2) / 2][0],
                posY + offsets2[(tickCount - 2) / 2][1], side, 33, graphics);
            return;
          }
          break;
        case 228:
        case 259:
        case 260:
        case 261:
          // timing takes the particle tick as a raw frame and sheet takes the kind as a raw frame.
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            timing.drawRaw(particle.tick, particle.x, particle.y, 0, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            sheet.drawRaw(particle.kind, particle.x, particle.y, 0, 33, graphics);
          }
          // config is drawn 20 px behind the owner along the heading, 15 px above its
          // jump-adjusted position, for ticks 4 to 12.
          if (!isIdle(1) && tickCount >= 4 && tickCount <= 12) {
            config.drawRaw(tickCount % config.columns, owner.posX - headingOffset * 20,
                owner.posY - owner.jumpOffset - 15, owner.facing, 3, graphics);
            return;
          }
          break;
        case 233:
          return;
        case 245:
        case 251:
          // Row tickCount - 8 of offsets2 gives the tile, an x offset to which 20 is added before
          // scaling by headingOffset, and a height above the owner's mid-height; the length check
          // leaves this part undrawn when the table has fewer rows.
          if (!isIdle(1) && tickCount >= 8 && tickCount <= 19 && tickCount - 8 < offsets2.length) {
            sheet.drawTile(offsets2[tickCount - 8][0], owner.posX + headingOffset * (offsets2[tickCount - 8][1] + 20),
                owner.posY - owner.height / 2 - offsets2[tickCount - 8][2] - owner.jumpOffset, owner.facing, 3,
                graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            config.draw(particle.tick / 2 % config.frameCount, particle.x, particle.y, particle.param, 3, graphics);
          }
          return;
        case 246:
        case 253:
          // config is drawn from tick 10 up to stepScale - 4 but left out whenever tickCount % 3
          // is 2.
          if (tickCount >= 10 && tickCount <= stepScale - 4 && tickCount % 3 != 2) {
            config.draw(tickCount / 2 % config.frameCount, posX, posY + 3, side, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // Kind 0 draws the whole first frame, kind 1 its top frameHeight - param rows, and
            // kinds 2 and 3 the same strip from frame rows 1 and 2 of the image.
            if (particle.kind == 0) {
              sheet.draw(0, particle.x, particle.y, 0, 3, graphics);
            } else if (particle.kind == 1) {
              if (sheet.getImage() != null) {
                graphics.drawRegion(sheet.getImage(), 0, 0, sheet.frameWidth, sheet.frameHeight - particle.param, 0,
                    particle.x, particle.y, 33);
              }
            } else if ((particle.kind == 2 || particle.kind == 3) && sheet.getImage() != null) {
              graphics.drawRegion(sheet.getImage(), 0, (particle.kind - 1) * sheet.frameHeight, sheet.frameWidth,
                  sheet.frameHeight - particle.param, 0, particle.x, particle.y, 33);
            }
          }
          return;
        case 247:
        case 254:
          if (tickCount >= 5 && tickCount <= 7) {
            // On ticks 5 to 7 the region width is frameWidth / 4 * (tickCount - 4), revealing a
            // quarter, a half and three quarters; with frameWidth 40 that is 10, 20 and 30 px.
            if (sheet.getImage() != null) {
              graphics.drawRegion(sheet.getImage(), 0, 0, sheet.frameWidth / 4 * (tickCount - 4), sheet.frameHeight,
                  side, posX, posY, 3);
            }
            if (!isIdle(1)) {
              timing.draw(0, posX - headingOffset * 10, owner.posY - owner.height + 10, side, 3, graphics);
            }
          }
          // On ticks 7, 8, 14 and 15 a full sheet frame tickCount / 2 (3, 4, 7, 7 before wrapping)
          // is drawn 14 px behind along the heading.
          if (tickCount == 7 || tickCount == 8 || tickCount == 14 || tickCount == 15) {
            sheet.draw(tickCount / 2 % sheet.frameCount, posX - headingOffset * 14, posY, side, 3, graphics);
            if (!isIdle(1)) {
              timing.draw(0, posX - headingOffset * 10, owner.posY - owner.height + 10, side, 3, graphics);
            }
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            // Bullet positions are in tenths of a pixel; mode 254 adds a random layer2 frame
            // before and after each bullet, each with a one-in-two chance, 5 and 20 px ahead along
            // the heading.
            if (mode == 254 && MathUtil.random(2) == 0) {
              layer2.draw(MathUtil.random(5), bullet.x / 10 + MathUtil.randomSigned(5) + headingOffset * 5,
                  bullet.y / 10 - 8, bullet.transform, 3, graphics);
            }
            sheet.draw(bullet.age / 2 % sheet.frameCount, bullet.x / 10, bullet.y / 10, bullet.transform, 3, graphics);
            if (mode == 254 && MathUtil.random(2) == 0) {
              layer2.draw(MathUtil.random(5), bullet.x / 10 + MathUtil.randomSigned(5) + headingOffset * 20,
                  bullet.y / 10 - 8, bullet.transform, 3, graphics);
            }
          }
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            // Particles whose life is 5 draw from layer2 and all others from config.
            if (particle.life == 5) {
              layer2.draw(particle.tick % layer2.frameCount, particle.x, particle.y, 0, 3, graphics);
            } else {
              config.draw(particle.tick % config.frameCount, particle.x, particle.y, 0, 3, graphics);
            }
          }
          return;
        case 248:
        case 255:
          if (!isIdle(1)) {
            // config frame 0 marks the owner on ticks 5, 6, 10, 11 and 14, and sheet frames follow
            // on ticks 15 to 19.
            if (tickCount == 5 || tickCount == 6 || tickCount == 10 || tickCount == 11 || tickCount == 14) {
              config.draw(0, owner.posX, owner.posY - owner.jumpOffset, 0, 33, graphics);
            }
            if (tickCount >= 15 && tickCount <= 19) {
              sheet.draw(tickCount / 2 % sheet.frameCount, owner.posX, owner.posY - owner.jumpOffset, 0, 33, graphics);
              return;
            }
          }
          break;
        case 249:
        case 252:
          // timing frame 0 marks the owner on ticks 6, 8, 19 and 21 while isIdle(1) is false.
          if (!isIdle(1) && (tickCount == 6 || tickCount == 8 || tickCount == 19 || tickCount == 21)) {
            timing.draw(0, owner.posX, owner.posY, 0, 33, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // The offsets2 row is (tick + kind) % offsets2.length, so particles with different
            // kinds cycle out of step; variant scales the x offset and lift raises both sprites.
            int row = (particle.tick + particle.kind) % offsets2.length;
            config.drawTile(particle.tick % config.frameCount, particle.x, particle.y - particle.lift, particle.param,
                3, graphics);
            sheet.drawTile(offsets2[row][0], particle.x + particle.variant * (offsets2[row][1] + 20),
                particle.y - offsets2[row][2] - particle.lift, particle.param, 3, graphics);
          }
          return;
        case 250:
          drawBounce(graphics);
          return;
        case 281:
          // A negative samples entry leaves out the config frame; the bullets are revealed from
          // the bottom up as in mode 86.
          if (samples[tickCount] >= 0) {
            config.draw(samples[tickCount], posX, posY, side, 33, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            int visibleHeight = bullet.age * sheet.frameHeight / 3 + sheet.frameHeight / 3;
            if (visibleHeight > sheet.frameHeight) {
              visibleHeight = sheet.frameHeight;
            }
            if (sheet.getImage() != null) {
              graphics.drawRegion(sheet.getImage(), 0,
                  sheet.frameHeight - visibleHeight + bullet.age % sheet.frameCount * sheet.frameHeight,
                  sheet.frameWidth, visibleHeight, 0, bullet.x, bullet.y, 33);
            }
          }
          return;
        case 301:
          // Same opening as mode 224, with the effects2 bullets added.
          if (tickCount == 1 || tickCount == 15) {
            sheet.draw(0, posX, posY, 0, 33, graphics);
          }
          if (owner.invisible) {
            config.draw(tickCount / 2 % config.frameCount, posX + offsets2[(tickCount - 2) / 2][0],
                posY + offsets2[(tickCount - 2) / 2][1], side, 33, graphics);
          }
          for (int i = 0; i < effects2.size(); i++) {
            // Bullet i in effects2 appears once tickCount exceeds 4 * i, so bullet 0 shows from
            // tick 1, bullet 1 from tick 5 and bullet 2 from tick 9; flip is 2 when side is 0 and
            // 0 otherwise.
            if (tickCount > i << 2) {
              Bullet bullet = (Bullet) effects2.get(i);
              int flip = 0;
              if (side == 0) {
                flip = 2;
              }
              timing.draw(tickCount % timing.frameCount, bullet.x, bullet.y, flip, 3, graphics);
            }
          }
          return;
        case 303:
          // Between tick 10 and stepScale three sheet copies are drawn: the main one at the
          // position with phase, and the leftBody and partB copies with their own frame fields.
          if (tickCount >= 10 && tickCount <= stepScale) {
            drawWithSheet(graphics, sheet, phase, posX, posY);
            drawWithSheet(graphics, sheet, leftTargetX, leftBody.x, leftBody.y);
            drawWithSheet(graphics, sheet, bounceCount, partB.x, partB.y);
            return;
          }
          break;
        // Mode 401 draws nothing.
        case 401:
          return;
        case 10001:
          drawFinalEffects(graphics);
          return;
        case 10002:
          // Sheet frames show on ticks 0 to 5 at the position and config frames on ticks 13 to 18
          // at the owner, both lifted by its jump offset.
          if (tickCount < 6) {
            sheet.draw(tickCount % sheet.frameCount, posX, posY - owner.jumpOffset, side, 33, graphics);
          }
          if (tickCount >= 13 && tickCount <= 18) {
            config.draw(tickCount % config.frameCount, owner.posX, owner.posY - owner.jumpOffset, side, 33, graphics);
            return;
          }
          break;
        case 10003:
          drawCenterEffect(graphics);
          return;
        case 10004:
          // config frames run for ticks 0 to 3; each particle steps through sheet frames every two
          // of its own ticks.
          if (tickCount < 4) {
            config.draw(tickCount / 2 % config.frameCount, posX, posY, side, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            sheet.draw(particle.tick / 2 % sheet.frameCount, particle.x, particle.y, side, 33, graphics);
          }
          return;
        case 10006:
        case 10011:
          // Each trail point is drawn four times with flips 0, 2, 1 and 3 and different anchor
          // values, then a 3 by 3 square of colour 0 is filled from x - 1 to x + 1, centred on the
          // point.
          for (int i = 0; i < trail.size(); i++) {
            Bullet bullet = (Bullet) trail.get(i);
            config.draw(bullet.frame + bullet.age / 3 % 2, bullet.x, bullet.y, 0, 40, graphics);
            config.draw(bullet.frame + bullet.age / 3 % 2, bullet.x, bullet.y, 2, 36, graphics);
            config.draw(bullet.frame + bullet.age / 3 % 2, bullet.x, bullet.y, 1, 24, graphics);
            config.draw(bullet.frame + bullet.age / 3 % 2, bullet.x, bullet.y, 3, 0, graphics);
            graphics.setColor(0);
            graphics.fillRect(bullet.x - 1, bullet.y - 1, 3, 3);
          }
          return;
        case 10007:
          for (int i = 0; i < trail.size(); i++) {
            Bullet bullet = (Bullet) trail.get(i);
            // Each trail bullet draws sheet and config frames together, one frame every two ages.
            sheet.draw(bullet.age / 2 % sheet.frameCount, bullet.x, bullet.y, side, 33, graphics);
            config.draw(bullet.age / 2 % config.frameCount, bullet.x, bullet.y, side, 3, graphics);
          }
          return;
        case 10008:
          for (int i = 0; i < effects2.size(); i++) {
            Particle particle = (Particle) effects2.get(i);
            // Each effects2 particle shows the sheet frame equal to its kind.
            sheet.draw(particle.kind, particle.x, particle.y, side, 3, graphics);
          }
          return;
        case 10010:
        case 10013:
          // Timed by Game.frameCounter instead of tickCount, so the animation phase follows the
          // global frame counter rather than this effect's tick, at the owner's mid-height.
          sheet.draw(Game.frameCounter / frameStep % sheet.frameCount, owner.posX, owner.posY - owner.height / 2,
              side, 3, graphics);
          return;
        case 10012:
          if (tickCount <= stepScale) {
            // Only anchorX is divided by 1000 here; anchorY is used as pixels. Each particle draws
            // from its own sprite.
            sheet.draw(1, anchorX / 1000, anchorY, side, 3, graphics);
          }
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            particle.sprite.draw(particle.tick / 2, particle.x, particle.y, side, 3, graphics);
          }
          return;
        case 10015:
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            // particle.y is an offset from owner.posY and kind is the frame; the particle's own x
            // is not used.
            sheet.draw(particle.kind, owner.posX, owner.posY + particle.y, side, 33, graphics);
          }
          return;
        case 10017:
          // Same as mode 10010 but placed a quarter of the owner's height above its position.
          sheet.draw(Game.frameCounter / frameStep % sheet.frameCount, owner.posX, owner.posY - owner.height / 4,
              side, 3, graphics);
          return;
        case 10018:
          for (int i = 0; i < effects.size(); i++) {
            Particle particle = (Particle) effects.get(i);
            sheet.draw(particle.kind, particle.x, particle.y, side, 33, graphics);
          }
          return;
        case 10020:
        case 10021:
        case 10022:
        case 10026:
          sheet.draw(Game.frameCounter / frameStep % sheet.frameCount, owner.posX, owner.posY - owner.height / 2,
              side, 3, graphics);
          return;
        case 10024:
          // The owner sprite as in mode 10020, plus the four-copy trail of mode 10006 without the
          // centre square.
          sheet.draw(Game.frameCounter / frameStep % sheet.frameCount, owner.posX, owner.posY - owner.height / 2,
              side, 3, graphics);
          for (int i = 0; i < trail.size(); i++) {
            Bullet bullet = (Bullet) trail.get(i);
            config.draw(bullet.frame + bullet.age / 3 % 2, bullet.x, bullet.y, 0, 40, graphics);
            config.draw(bullet.frame + bullet.age / 3 % 2, bullet.x, bullet.y, 2, 36, graphics);
            config.draw(bullet.frame + bullet.age / 3 % 2, bullet.x, bullet.y, 1, 24, graphics);
            config.draw(bullet.frame + bullet.age / 3 % 2, bullet.x, bullet.y, 3, 0, graphics);
          }
          return;
        case 10025:
          sheet.draw(tickCount / 2 % sheet.frameCount, posX, posY, side, 3, graphics);
          return;
        case 10028:
          // The same beam geometry as mode 169 with other colours, drawn from tick 17 without the
          // columns or particles.
          if (tickCount > 16) {
            int shift = Game.frameCounter % 2 << 1;
            if (anchorY == 0) {
              layer2.drawTile(Game.frameCounter / 3 % layer2.frameCount, posX, posY + 7, 0, 3, graphics);
            }
            graphics.setColor(-15263716);
            graphics.fillRect(posX - 20 - -4, posY - 350 - anchorY, 32, 360);
            graphics.setColor(-14868960);
            graphics.fillRect(posX - 18 - -4, posY - 350 - anchorY, 28, 360);
            graphics.setColor(-9736336);
            graphics.fillRect(posX - 16 - -4, posY - 350 - anchorY, 24, 360);
            graphics.setColor(-14276565);
            graphics.fillRect(posX - 14 - -4 + shift, posY - 350 - anchorY, 20 - (shift << 1), 360);
            graphics.setColor(-7236459);
            graphics.fillRect(posX - 12 - -4 + shift, posY - 350 - anchorY, 16 - (shift << 1), 360);
            graphics.setColor(-262402);
            graphics.fillRect(posX - 10 - -4 + shift, posY - 350 - anchorY, 12 - (shift << 1), 360);
            return;
          }
          break;
        // Mode 10030 and any unlisted mode draw nothing.
        case 10030:
          return;
        default:
          return;
      }
    } catch (Exception ignored) {
      // drawing errors are ignored so a broken effect does not stop the frame
    }
  }
}
