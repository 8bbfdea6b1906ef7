/*
 * Plays timed battle effects driven by a per-tick counter, tickCount, and applies the hits they
 * deliver. The phase routines move the owner next to the target, spawn effects through GameScreen
 * and call applyStep. Once tickCount reaches stepScale, or isIdle reports done, they call
 * applyHits. The draw helpers read the same tickCount, side and span values plus the effects and
 * effects2 lists to pick sprite-sheet frames and positions. The static applyHits walks a list of
 * Cell hits, lowers each struck actor's health, runs per-code effects through applyHitEffect and
 * shows damage numbers; updateHits refreshes cells in EntityList from a newer list.
 */
package game4;

/**
 * Battle effects: phase routines, their drawing helpers, and the code that applies hits from the
 * hit lists to the actors they strike.
 */
public final class BattleScene extends Actor2 {
  /**
   * Base x for drawTargetSprites; the sprite is shifted from it by one or two multiples of spanX
   * as the ticks advance.
   */
  private int startX;
  /**
   * Rows of {x, y} offsets from posX/posY; drawOffsetIcon reads rows 0 and 1, so at least two rows
   * of two entries must exist.
   */
  private int offsets[][];
  /**
   * The struck actor: the phase routines place the owner relative to its position, change its
   * jumpOffset and velX, and pass it to applyStep.
   */
  private Actor target;
  /**
   * Holds Bullet or Particle objects depending on which draw helper reads it, so the objects added
   * must match the cast that helper uses.
   */
  private ObjectList effects;
  private ObjectList effects2;
  /**
   * drawTargetIcons adds these to the owner's position as offsets, while drawSlashes uses them as
   * an absolute point where the beam starts and the impact frame is drawn.
   */
  private int anchorX;
  private int anchorY;
  private int phase;

  /**
   * Five-strike sequence: the owner blinks, teleports behind the target three times and strikes on
   * ticks 2, 7, 12, 17 and 22, then finishes through applyHits once the counter or idle check ends
   * it.
   */
  private void updatePhaseOne2() {
    if (tickCount >= stepScale || isIdle(3)) {
      if (!isIdle(1)) {
        owner.invisible = false;
      }
      applyHits();
    } else {
      // Blink pattern: the owner is shown when tickCount % 10 is 2 to 9, or the tick is at most 5
      // or at least 25. For example, ticks 10, 11, 20 and 21 hide it.
      if (tickCount % 10 > 1 && tickCount % 10 <= 9 || tickCount <= 5 || tickCount >= 25) {
        owner.invisible = false;
      } else {
        owner.invisible = true;
      }
      // On ticks 1, 10 and 20 the owner flips direction and jumps 30 px behind the target. With
      // side 2, headingOffset is 1, so a target at x 100 puts the owner at x 70; any other side
      // gives x 130.
      if (tickCount == 1 || tickCount == 10 || tickCount == 20) {
        toggleDirection();
        headingOffset = -1;
        if (side == 2) {
          headingOffset = 1;
        }
        owner.moveDir = side;
        owner.posX = target.posX - headingOffset * 30;
        owner.posY = target.posY;
      }
      // Strike ticks are those ending in 2 or 7 below 24: 2, 7, 12, 17 and 22. Each one shakes the
      // screen, spawns hit effects and steps the target once.
      if (tickCount < 24 && (tickCount % 10 == 2 || tickCount % 10 == 7)) {
        // Effect 108 on the target appears only on ticks ending in 2, unless mode is 187, which
        // adds it to every strike.
        if (tickCount % 10 == 2 || mode == 187) {
          GameScreen.spawnEffect((short) 108, 7, target.posX - headingOffset * 5, target.posY - target.height / 2 + MathUtil.random(10), side, anchor);
        }
        setTimedShake(5, 5, 10, true);
        GameScreen.spawnEffect((short) 36, 0, owner.posX + headingOffset * 25, owner.posY - owner.jumpOffset - (owner.height / 3 << 1) + 10, side,
            anchor);
        boolean goodEffect = false;
        if (mode == 187) {
          goodEffect = true;
        }
        GameScreen.spawnEffect((short) 25, goodEffect ? 4 : 0, target.posX - headingOffset * 5, target.posY - target.height / 2 + MathUtil.random(10),
            side, anchor);
        if (mode == 187) {
          GameScreen.spawnEffect((short) 119, 2, owner.posX + headingOffset * 25, owner.posY - owner.height / 2 + 2, (byte) owner.moveDir, anchor);
        }
        applyStep(0, target);
      }
      // This runs after the tick-22 strike block above, so the last strike is placed at the
      // owner's old spot before the owner is hidden and returned to this scene's own posX/posY.
      if (tickCount == 22) {
        owner.invisible = true;
        toggleDirection();
        headingOffset = -1;
        if (side == 2) {
          headingOffset = 1;
        }
        owner.moveDir = side;
        owner.posX = posX;
        owner.posY = posY;
      }
    }
  }

  /**
   * Launch combo: two ground hits, then the target is lifted, held in the air with the owner,
   * struck at tick 40 and dropped with a push away. The finish branch stops the target's
   * horizontal motion.
   */
  private void updatePhaseTwo2() {
    if (tickCount >= stepScale || isIdle(3)) {
      if (!isIdle(3)) {
        owner.invisible = false;
        target.velX = 0;
      }
      applyHits();
    } else {
      // Tick 10 moves the owner 30 px behind the target so the hits on ticks 12 and 17 line up
      // with it.
      if (tickCount == 10) {
        owner.posX = target.posX - headingOffset * 30;
        owner.posY = target.posY;
      }
      if (tickCount == 12 || tickCount == 17) {
        if (mode == 177) {
          GameScreen.spawnEffect((short) 19, 0, owner.posX + headingOffset * 25, owner.posY - owner.jumpOffset - (owner.height / 3 << 1) + 10,
              side, anchor);
          GameScreen.spawnEffect((short) 108, 1, owner.posX + headingOffset * 25, owner.posY - owner.jumpOffset - (owner.height / 3 << 1) + 10,
              side, anchor);
        } else {
          GameScreen.spawnEffect((short) 36, 0, owner.posX + headingOffset * 25, owner.posY - owner.jumpOffset - (owner.height / 3 << 1) + 10,
              side, anchor);
        }
        GameScreen.spawnEffect((short) 25, 0, target.posX - headingOffset * 5, target.posY - target.height / 2 + MathUtil.random(10), side,
            anchor);
      }
      if (tickCount == 20) {
        // Starts the lift. From tick 20 spanY grows by 35, 30, 25, 20, 15, 10 and 5, for 140 in
        // total, and stops once fallSpeed reaches 0.
        fallSpeed = 35;
        owner.invisible = true;
      }
      // target is thrown upwards, slowing down each tick
      if (tickCount >= 20 && tickCount <= 27) {
        // jumpOffset is written before spanY grows, so the target lags the curve by one tick.
        target.jumpOffset = spanY;
        spanY += fallSpeed;
        if (fallSpeed > 0) {
          fallSpeed -= 5;
        }
        applyStep(-1, target);
      }
      if (tickCount == 25) {
        owner.invisible = false;
      }
      // Tick 23 raises the owner to 105 above ground, turns it around behind the target and spawns
      // effect 30 at that height.
      if (tickCount == 23) {
        owner.jumpOffset = 105;
        toggleDirection();
        headingOffset = -1;
        if (side == 2) {
          headingOffset = 1;
        }
        owner.moveDir = side;
        owner.posX = target.posX - headingOffset * 30;
        GameScreen.spawnEffect((short) 30, 0, owner.posX - headingOffset * 5, owner.posY - owner.height / 2 - owner.jumpOffset, 400, side,
            anchor);
      }
      // From tick 23 to 40 the owner is pinned at 105. From tick 27 the target is pinned there as
      // well, overriding the lift value written earlier in the same tick.
      if (tickCount >= 23 && tickCount <= 40) {
        owner.jumpOffset = 105;
        if (tickCount >= 27) {
          target.jumpOffset = 105;
        }
        applyStep(-1, target);
      }
      // The aerial strike at tick 40 resets the descent values: spanY 120 and fallSpeed 10.
      if (tickCount == 40) {
        setTimedShake(5, 5, 10, true);
        if (mode == 177) {
          GameScreen.spawnEffect((short) 19, 0, owner.posX + headingOffset * 25, owner.posY - owner.jumpOffset - (owner.height / 3 << 1) + 10,
              side, anchor);
          GameScreen.spawnEffect((short) 108, 1, owner.posX + headingOffset * 25, owner.posY - owner.jumpOffset - (owner.height / 3 << 1) + 10,
              side, anchor);
        } else {
          GameScreen.spawnEffect((short) 36, 0, owner.posX + headingOffset * 25, owner.posY - owner.jumpOffset - (owner.height / 3 << 1) + 10,
              side, anchor);
          GameScreen.spawnEffect((short) 35, 0, target.posX - headingOffset * 5, target.posY - target.jumpOffset - target.height / 2, side, anchor);
        }
        fallSpeed = 10;
        spanY = 120;
      }
      // target falls back down and is knocked away
      if (tickCount >= 41 && tickCount <= 46) {
        spanY -= fallSpeed;
        target.jumpOffset = spanY;
        fallSpeed += 5;
        if (target.jumpOffset < 0) {
          target.jumpOffset = 0;
        }
        // Pushes the target 15 px per tick away from the owner, in the headingOffset direction,
        // while it falls.
        target.velX = headingOffset * 15;
        owner.updateKnockback();
      }
      // Tick 47 leaves velX as it was set on tick 46; the push is cleared only from tick 48 on.
      if (tickCount > 47) {
        target.velX = 0;
      }
    }
  }

  /**
   * Three-hit combo on ticks 7, 10 and 13 after the owner is placed behind the target on tick 1.
   * The middle hit adds extra effects, with a further one chosen by mode 186 or 218.
   */
  private void updatePhaseThree() {
    if (tickCount >= stepScale || isIdle(3)) {
      if (!isIdle(3)) {
        owner.invisible = false;
        target.velX = 0;
      }
      applyHits();
    } else {
      if (tickCount == 1) {
        owner.posX = target.posX - headingOffset * 30;
        owner.posY = target.posY;
      }
      if (tickCount == 7 || tickCount == 10 || tickCount == 13) {
        applyStep(0, target);
        // With mode 218 the outer hits use variant 1 of effect 36; the middle hit and every other
        // mode use variant 0.
        GameScreen.spawnEffect((short) 36, mode == 218 && tickCount != 10 ? 1 : 0, owner.posX + headingOffset * 25, owner.posY
            - owner.jumpOffset - (owner.height / 3 << 1) + 10, side, anchor);
        GameScreen.spawnEffect((short) 25, mode == 186 ? 4 : 0, target.posX - headingOffset * 5, target.posY - target.height / 2
            + MathUtil.random(10), side, anchor);
        if (tickCount == 10) {
          GameScreen.spawnEffect((short) 108, 7, owner.posX + headingOffset * 25, owner.posY - owner.jumpOffset - (owner.height / 3 << 1) + 10,
              side, anchor);
          if (mode == 186) {
            GameScreen.spawnEffect((short) 119, 1, owner.posX + headingOffset * 25, owner.posY - owner.height / 2 + 2, side, anchor);
          }
          if (mode == 218) {
            GameScreen.spawnEffect((short) 119, 4, owner.posX + headingOffset * 20, owner.posY - owner.height / 2 + 2, side, anchor);
          }
        }
      }
    }
  }

  /**
   * Draws beside the owner in two windows. Ticks 15 to 20 use frame (tick-11)/3, giving 1, 1, 2,
   * 2, 2 and 3; ticks 25 to 30 give frames 0 and 1, drawn 10 px lower.
   */
  private void drawTargetIcons(Graphics g) {
    if (tickCount >= 15 && tickCount <= 20) {
      spriteSheet.draw((tickCount - 11) / 3, owner.posX + anchorX, owner.posY + anchorY, side, 3, g);
    } else if (tickCount >= 25 && tickCount <= 30) {
      spriteSheet.draw((tickCount - 25) / 3, owner.posX + anchorX, owner.posY + anchorY + 10, side, 3, g);
    }
  }

  /**
   * Ticks 11 and 12 draw frame 0 at offsets row 0; ticks 13 to 17 draw frame 1 at row 1.
   */
  private void drawOffsetIcon(Graphics g) {
    if (tickCount > 10 && tickCount < 18) {
      int x = posX + offsets[1][0];
      int y = posY + offsets[1][1];
      int frame = 1;
      if (tickCount < 13) {
        x = posX + offsets[0][0];
        y = posY + offsets[0][1];
        frame = 0;
      }
      spriteSheet.draw(frame, x, y, side, 3, g);
    }
  }

  /**
   * Frame trace: ticks 0 to 3 give tick/2, ticks 4 to 16 give 2, and later ticks count down
   * 22-tick, for example 5 at 17 and 0 at 22. Frame 2 is then drawn as 3.
   */
  private void drawTargetSprites(Graphics g) {
    if (tickCount < stepScale) {
      int offsetX = startX;
      int frame = tickCount / 2;
      if (tickCount > 16) {
        frame = 22 - tickCount;
        if (tickCount > 20) {
          offsetX = startX + (spanX << 1);
        } else if (tickCount > 18) {
          offsetX = startX + spanX;
        }
      } else if (tickCount >= 4) {
        frame = 2;
      }
      if (frame == 2) {
        frame = 3;
      }
      // The sprite shifts one spanX at ticks 10 to 12 and 19 to 20, and two spanX from tick 21.
      if (tickCount >= 10 && tickCount <= 12) {
        offsetX = startX + spanX;
      }
      spriteSheet.draw(frame, offsetX, posY, side, 3, g);
    }
    // Bullets in effects always use frame 0. Bullets in effects2 cycle the impact sheet by their
    // index modulo its frame count.
    for (int i = 0; i < effects.size(); i++) {
      Bullet bullet = (Bullet) effects.get(i);
      effectSheet.draw(0, bullet.x, bullet.y, side, 3, g);
    }
    for (int i = 0; i < effects2.size(); i++) {
      Bullet bullet = (Bullet) effects2.get(i);
      impactSheet.draw(bullet.index % impactSheet.frameCount, bullet.x, bullet.y, side, 3, g);
    }
  }

  /**
   * Same timing as drawTargetSprites but based on posX and without the 2-to-3 frame swap; bullets
   * are drawn through drawFrame using each bullet's offset as the frame.
   */
  private void drawTargetSpritesAlt(Graphics g) {
    if (tickCount < stepScale) {
      int offsetX = posX;
      int frame = tickCount / 2;
      if (tickCount > 16) {
        frame = 22 - tickCount;
        if (tickCount > 20) {
          offsetX = posX + (spanX << 1);
        } else if (tickCount > 18) {
          offsetX = posX + spanX;
        }
      } else if (tickCount >= 4) {
        frame = 2;
      }
      if (tickCount >= 10 && tickCount <= 12) {
        offsetX = posX + spanX;
      }
      spriteSheet.draw(frame, offsetX, posY, side, 3, g);
    }
    for (int i = 0; i < effects.size(); i++) {
      Bullet bullet = (Bullet) effects.get(i);
      drawFrame(g, effectSheet, bullet.offset, bullet.x, bullet.y);
    }
  }

  /**
   * extend is 0 before tick 28, 5 with slot -6 on tick 28, and 10 with slot 0 afterwards. It
   * lengthens the beam behind the anchor and shifts the body effect.
   */
  private void drawSlashes(Graphics g) {
    int slot = 0;
    int extend = 5;
    if (tickCount == 28) {
      slot = -6;
    } else if (tickCount > 28) {
      slot = 0;
      extend = 10;
    } else {
      extend = 0;
    }
    // beam from the anchor to each bullet, drawn as three nested bands
    for (int i = 0; i < effects.size(); i++) {
      Bullet bullet = (Bullet) effects.get(i);
      if (side == 2) {
        g.setColor(-820712);
        g.fillRect(anchorX - extend, anchorY - 7, MathUtil.abs(bullet.x - anchorX) + extend, 14);
        g.setColor(-791797);
        g.fillRect(anchorX - extend, anchorY - 6, MathUtil.abs(bullet.x - anchorX) + extend, 12);
        g.setColor(-131587);
        g.fillRect(anchorX - extend, anchorY - 4, MathUtil.abs(bullet.x - anchorX) + extend, 8);
      } else {
        g.setColor(-820712);
        g.fillRect(anchorX - MathUtil.abs(bullet.x - anchorX), anchorY - 7, MathUtil.abs(bullet.x - anchorX) + extend, 14);
        g.setColor(-791797);
        g.fillRect(anchorX - MathUtil.abs(bullet.x - anchorX), anchorY - 6, MathUtil.abs(bullet.x - anchorX) + extend, 12);
        g.setColor(-131587);
        g.fillRect(anchorX - MathUtil.abs(bullet.x - anchorX), anchorY - 4, MathUtil.abs(bullet.x - anchorX) + extend, 8);
      }
      sparkSheet.draw(0, bullet.x, bullet.y, side, 3, g);
    }
    // Ticks 9 to 41 draw the body effect shifted by extend, mirrored for side 2. It uses frame 2
    // until tick 15, frame 1 on ticks 16 and 17, and frame 0 after.
    if (tickCount > 8 && tickCount < 42) {
      if (side == 2) {
        extend = -extend;
      }
      int frame = 0;
      if (tickCount < 16) {
        frame = 2;
      } else if (tickCount == 16 || tickCount == 17) {
        frame = 1;
      }
      effectSheet.draw(frame, posX + extend, posY + 38 + slot, side, 33, g);
    }
    if (tickCount >= 18 && tickCount <= 20) {
      impactSheet.draw(tickCount % impactSheet.frameCount, anchorX, anchorY, side, 3, g);
    }
    // Frame alternates 2, 2, 1, 1 every two ticks via (tick/2)%2, starting at tick 2. Ticks 0, 1,
    // 10 and 11 show frame 0.
    if (tickCount < 12) {
      int frame = 1 + tickCount / 2 % 2;
      if (tickCount < 2 || tickCount > 9) {
        frame = 0;
      }
      spriteSheet.draw(frame, posX, posY, side, 17, g);
    }
    // After tick 40 the same alternation runs again and settles on frame 0 from tick 47.
    if (tickCount > 40) {
      int frame = 1 + tickCount / 2 % 2;
      if (tickCount > 46) {
        frame = 0;
      }
      spriteSheet.draw(frame, posX, posY, side, 17, g);
    }
  }

  /**
   * Particles below frame 3 play impact frames 2, 1, 0. Later ones draw a copy of the owner in its
   * current frame and direction at the particle's position.
   */
  private void drawProjectiles(Graphics g) {
    for (int i = 0; i < effects2.size(); i++) {
      Particle particle = (Particle) effects2.get(i);
      if (particle.frame < 3) {
        impactSheet.draw(2 - particle.frame, particle.x, particle.y, side, 33, g);
      } else {
        owner.drawAt(g, particle.x, particle.y, owner.frame, owner.moveDir, true);
      }
      // The trailing sprite sits 20 px to the right for side 2 and 20 px to the left otherwise,
      // half the owner's height up.
      int shift = -20;
      if (side == 2) {
        shift = 20;
      }
      if (tickCount > 20) {
        spriteSheet.draw(tickCount / frameStep % spriteSheet.frameCount, particle.x + shift, particle.y - owner.height / 2, side,
            3, g);
      }
    }
    if (tickCount > 20) {
      spriteSheet.draw(tickCount / frameStep % spriteSheet.frameCount, posX, posY, side, 3, g);
    }
  }

  /**
   * owner may be null here; the owner-relative parts are skipped, but the timed frames and
   * particles still draw.
   */
  private void drawEffectsA(Graphics g) {
    if (owner != null) {
      if (tickCount == 1) {
        effectSheet.draw(0, posX, posY + owner.height / 2, side, 33, g);
      }
      if (tickCount >= 9 && tickCount <= 11 || tickCount > 25 && tickCount < 33) {
        int shift = 16;
        if (side == 0) {
          shift = -16;
        }
        spriteSheet.draw(2, owner.posX + shift, owner.posY - owner.height / 2 + 2, side, 3, g);
      }
    }
    // (tick-12)/2 gives frames 0, 0, 1 and 1 over ticks 12 to 15; the impact window uses the same
    // pattern from tick 17.
    if (tickCount >= 12 && tickCount <= 15) {
      effectSheet.draw((tickCount - 12) / 2, posX, posY, side, 3, g);
    }
    if (tickCount >= 17 && tickCount <= 20) {
      impactSheet.draw((tickCount - 17) / 2, posX, posY, side, 3, g);
    }
    // Particles in effects step to a new sheet frame every two of their own frames.
    for (int i = 0; i < effects.size(); i++) {
      Particle particle = (Particle) effects.get(i);
      effectSheet.draw(particle.frame / 2, particle.x, particle.y, side, 33, g);
    }
  }

  /**
   * Same owner-relative sprite as drawEffectsA, but on different tick windows and lifted by the
   * owner's jumpOffset.
   */
  private void drawEffectsB(Graphics g) {
    if (owner != null) {
      if (tickCount >= 2 && tickCount <= 3 || tickCount > 16 && tickCount < 22) {
        int shift = 16;
        if (side == 0) {
          shift = -16;
        }
        spriteSheet.draw(2, owner.posX + shift, owner.posY - owner.height / 2 + 2 - owner.jumpOffset, side, 3, g);
      }
    }
    if (tickCount >= 3 && tickCount <= 6) {
      effectSheet.draw((tickCount - 3) / 2, posX, posY, side, 3, g);
    }
    if (tickCount >= 8 && tickCount <= 11) {
      impactSheet.draw((tickCount - 8) / 2, posX, posY, side, 3, g);
    }
    for (int i = 0; i < effects.size(); i++) {
      Particle particle = (Particle) effects.get(i);
      effectSheet.draw(particle.frame / 2, particle.x, particle.y, side, 33, g);
    }
    // Only mode 213 draws the effects2 particles, using each particle's variant as the spark
    // frame.
    if (mode == 213) {
      for (int i = 0; i < effects2.size(); i++) {
        Particle particle = (Particle) effects2.get(i);
        sparkSheet.draw(particle.variant, particle.x, particle.y, side, 33, g);
      }
      return;
    }
  }

  /**
   * The main sprite runs from tick 4 until one tick before stepScale, spanX to the left of posX,
   * and advances every frameStep ticks.
   */
  private void drawEffectsC(Graphics g) {
    if (tickCount >= 4 && tickCount < stepScale) {
      spriteSheet.draw((tickCount - 4) / frameStep % spriteSheet.frameCount, posX - spanX, posY, side,
          3, g);
    }
    // Modes 49 and 50 treat effects as bullets. The effect sheet is optional, and the impact frame
    // is (index + offset) modulo the sheet's frame count.
    if (mode == 49 || mode == 50) {
      for (int i = 0; i < effects.size(); i++) {
        Bullet bullet = (Bullet) effects.get(i);
        if (effectSheet != null) {
          effectSheet.draw(bullet.index % effectSheet.frameCount, bullet.x, bullet.y, side, 3, g);
        }
        impactSheet.draw((bullet.index + bullet.offset) % impactSheet.frameCount, bullet.x, bullet.y, side, 3, g);
      }
    } else if (mode == 220) {
      if (tickCount > 1 && tickCount < stepScale - 1 && effectSheet != null) {
        effectSheet.draw(tickCount / 2 % effectSheet.frameCount, anchorX, anchorY + 5, side, 33, g);
      }
      for (int i = 0; i < effects2.size(); i++) {
        Particle particle = (Particle) effects2.get(i);
        if (particle.frame == 0) {
          impactSheet.draw(particle.variant, particle.x + headingOffset * 5, particle.y + 4, side, 3, g);
        } else {
          if (particle.variant == 0) {
            sparkSheet.draw(particle.frame, particle.x, particle.y, side, 3, g);
          } else {
            altSparkSheet.draw(particle.frame, particle.x, particle.y, side, 3, g);
          }
        }
      }
    } else {
      if (tickCount > 1 && tickCount < stepScale - 1 && effectSheet != null) {
        effectSheet.draw(tickCount / 2 % effectSheet.frameCount, anchorX, anchorY + 5, side, 33, g);
      }
      for (int i = 0; i < effects2.size(); i++) {
        Particle particle = (Particle) effects2.get(i);
        if (particle.frame == 0) {
          impactSheet.draw(particle.frame, particle.x, particle.y, side, 3, g);
        } else {
          sparkSheet.draw(particle.frame, particle.x, particle.y, side, 3, g);
        }
      }
    }
  }

  /**
   * Writes the shared frameStep field, so helpers that read it later see 4, or 2 after tick 40.
   * Until then only the first two frames cycle; after that the whole sheet cycles.
   */
  private void drawCenterEffect(Graphics g) {
    int frames = 2;
    frameStep = 4;
    if (tickCount > 40) {
      frames = spriteSheet.frameCount;
      frameStep = 2;
    }
    spriteSheet.draw(tickCount / frameStep % frames, owner.posX, owner.posY - owner.height / 2, side, 3, g);
  }

  /**
   * Cycles the first three frames until tick 20, then the whole sheet, at one frame per two ticks.
   */
  private void drawFinalEffects(Graphics g) {
    int frames = 3;
    if (tickCount > 20) {
      frames = spriteSheet.frameCount;
    }
    spriteSheet.draw(tickCount / 2 % frames, owner.posX, owner.posY, side, 3, g);
    // each particle is drawn four times with different transforms and anchors
    for (int i = 0; i < effects.size(); i++) {
      Particle particle = (Particle) effects.get(i);
      // variant + (frame/3)%2 flips between two sheet frames every three particle frames.
      effectSheet.draw(particle.variant + particle.frame / 3 % 2, particle.x, particle.y, 0, 40,
          g);
      effectSheet.draw(particle.variant + particle.frame / 3 % 2, particle.x, particle.y, 2, 36, g);
      effectSheet.draw(particle.variant + particle.frame / 3 % 2, particle.x, particle.y, 1, 24, g);
      effectSheet.draw(particle.variant + particle.frame / 3 % 2, particle.x, particle.y, 3, 0, g);
    }
  }

  /**
   * For each non-null cell in EntityList, finds the first cell in list with the same actorId and
   * copies its amount, hit kind and effect arrays. Cells with no match keep their old data.
   */
  public final void updateHits(ObjectList list) {
    for (int i = 0; i < EntityList.size(); i++) {
      Cell cell = (Cell) EntityList.get(i);
      if (cell != null) {
        for (int j = 0; j < list.size(); j++) {
          Cell cell2 = (Cell) list.get(j);
          if (cell2 != null && cell.actorId == cell2.actorId) {
            // The logged amount is the value before it is overwritten below.
            if (GameScreen.showDamage) {
              Game.log.show(Strings.damageTag, "+DAM: ", String.valueOf(cell.amount), (byte) 1, false);
            }
            cell.amount = cell2.amount;
            cell.hitKind = cell2.hitKind;
            // Fresh arrays are sized from cell2.codes, so cell2.values and cell2.extras must be at
            // least that long.
            cell.codes = new int[cell2.codes.length];
            cell.values = new int[cell2.codes.length];
            cell.extras = new int[cell2.codes.length];
            for (int k = 0; k < cell.codes.length; k++) {
              cell.codes[k] = cell2.codes[k];
              cell.values[k] = cell2.values[k];
              cell.extras[k] = cell2.extras[k];
            }
            break;
          }
        }
      }
    }
  }

  /**
   * Works through a list of Cell hits. Each hit lowers the struck actor's health. When attack is
   * true, it also runs the hit's effect codes, shows a damage number and reports a defeat.
   */
  public static void applyHits(ObjectList list, Actor source, boolean attack) {
    for (int i = 0; i < list.size(); i++) {
      Cell cell = (Cell) list.get(i);
      Actor targetActor = Actor.findById((int) cell.actorId, cell.side);
      if (targetActor == null) {
        // the struck actor is gone: drop its hit
        list.remove(cell);
        // Stepping i back keeps the element that shifted into this slot from being skipped.
        i--;
      } else if (targetActor.state != 4) {
        // Health only ever drops here. For example, hpLeft 30 with health 50 sets 30, while hpLeft
        // 60 leaves 50.
        if (cell.hpLeft < targetActor.health) {
          targetActor.health = cell.hpLeft;
        }
        if (attack) {
          boolean canDodge = applyHitEffect(cell, targetActor, source, source);
          // Style 15 is the default, 13 is used when the local player is the source, and 14 is
          // used for a kind-1 source, with the number negated. The kind-1 check runs last, so it
          // wins even for the local player.
          int hitStyle = 15;
          int showNum = cell.amount;
          if (source == GameScreen.localPlayer) {
            hitStyle = 13;
          }
          if (source.kind == 1) {
            hitStyle = 14;
            showNum = -showNum;
          }
          if (source == GameScreen.localPlayer && GameScreen.showDamage) {
            Game.log.show(Strings.damageTag, "+DAM: ", String.valueOf(cell.amount), (byte) 1, false);
          }
          // Numbers appear only when the local player deals or takes the hit, or when
          // Game.fullView is off.
          if (source == GameScreen.localPlayer || targetActor == GameScreen.localPlayer || !Game.fullView) {
            // A zero amount always uses style 17. Otherwise style 16 replaces the style chosen
            // above when applyHitEffect returned true.
            if (cell.amount == 0) {
              GameScreen.showHit(showNum, cell.hitKind, targetActor.posX, targetActor.posY - targetActor.height, (byte) 17);
            } else {
              if (canDodge) {
                hitStyle = 16;
              }
              GameScreen.showHit(showNum, cell.hitKind, targetActor.posX, targetActor.posY - targetActor.height, (byte) hitStyle);
            }
          }
          // The defeat check runs only on the attack path, after health was lowered above.
          if (targetActor.health <= 0) {
            targetActor.onDefeated(source);
          }
        }
      }
    }
  }

  /**
   * Runs each code in hit.codes in order. Returns true only if a 1010 code with amount above 1 was
   * seen. A 1010 code with amount 1 or less returns false at once, so later codes are not run.
   * Null arguments return false.
   */
  private static boolean applyHitEffect(Cell hit, Actor victim, Actor attacker, Actor effectOwner) {
    if (hit == null || victim == null || attacker == null) {
      return false;
    }
    boolean flag = false;
    for (int i = 0; i < hit.codes.length; i++) {
      switch (hit.codes[i]) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 15:
      case 16:
      case 17:
        // These codes are passed to the victim with the matching extras entry as their argument.
        victim.applyEffect((short) hit.codes[i], (short) hit.extras[i]);
        continue;
      case 12:
        // Code 12 shows the amount followed by Strings.damageSuffix above the victim.
        GameScreen.showText(hit.amount + Strings.damageSuffix, victim.posX, victim.posY - victim.height,
            (byte) 11);
        continue;
      case 1022:
      case 1021:
        // Codes 1021 and 1022 share effect 22, with variant 1 for 1021 and 0 for 1022, and carry
        // the attacker's id, kind and direction.
        GameScreen.spawnEffect((short) 22, (byte) (hit.codes[i] == 1021 ? 1 : 0), victim.posX, victim.posY
            - victim.height / 2, attacker.id, attacker.kind, (byte) attacker.moveDir, effectOwner);
        continue;
      case 1013:
        GameScreen.spawnEffect((short) 21, 0, victim.posX, victim.posY - victim.height / 2,
            (byte) victim.moveDir, effectOwner);
        continue;
      case 1010:
        if (hit.amount > 1) {
          GameScreen.spawnEffect((short) 20, 0, victim.posX, victim.posY - victim.height / 2,
              (byte) victim.moveDir, effectOwner);
          flag = true;
        } else {
          return false;
        }
        continue;
      case 1014:
        // Code 1014 passes both the victim's and the attacker's mid-body points to effect 23.
        GameScreen.spawnEffect((short) 23, 0, victim.posX, victim.posY - victim.height / 2,
            attacker.posX, attacker.posY - attacker.height / 2, (byte) victim.moveDir, effectOwner);
        continue;
      // Unrecognised codes are ignored.
      default:
        continue;
      }
    }
    return flag;
  }
}
