/*
 * Runs tick-driven skill animations in which the player fights one target, draws each skill's
 * sprites, and applies hit entries to characters. The animate methods read the shared tick
 * counter, move the player and target at fixed tick numbers, spawn effects through GameScreen, and
 * call finishLevel once the tick reaches the duration or the targets are gone. The draw methods
 * read the same state: tick, base point, anchor, the effects and particles lists, and the
 * animation objects. drawMarker also writes frameDiv, which other drawers read. syncEntries copies
 * damage data from another list onto matching entries, and applyHits then applies entries to
 * characters, using applyEffect for statuses, extra effects and notices.
 */
package game5;

// Skill animation phases, their drawing, and hit application
public final class BattleScreen extends ActorBase {

  /**
   * X origin for the main sprite in drawBody; drawBodyShadow uses baseX instead.
   */
  private int savedX;
  /**
   * Offset pairs added to the base point by drawTrail, which reads rows 0 and 1 and both columns
   * of each row.
   */
  private int[][] offsets;
  /**
   * The single character the strike animations reposition around, lift and pass to applyToTarget.
   */
  private Player3 target;
  /**
   * Skill objects drawn each frame; depending on the drawer, elements are cast to Projectile or to
   * Particle, so the list must hold the type the active drawer expects.
   */
  private ObjectList effects;
  /**
   * Second object list, also cast to Projectile or Particle depending on the drawer.
   */
  private ObjectList particles;
  /**
   * Anchor point that drawSmoke adds to the player position and that drawSlash and drawFinisher
   * use as absolute coordinates.
   */
  private int anchorX;
  private int anchorY;
  private int auxValue;

  //--------------------------------------------------------------------------
  // Repeated strike: the player jumps next to the target and hits it
  //--------------------------------------------------------------------------

  private void animateStrike() {
    // The animation ends on timeout or when checkTargetsGone(3) reports true; the striking flag is
    // cleared only when checkTargetsGone(1) is false.
    if (this.tick >= this.duration || checkTargetsGone(3)) {
      if (!checkTargetsGone(1)) {
        this.player.striking = false;
      }
      finishLevel();
      return;
    }
    // tick % 10 is never above 9, so the pose is on only on ticks 10, 11, 20 and 21; tick 22 sets
    // it again below.
    if ((this.tick % 10 > 9 || this.tick % 10 <= 1) && this.tick > 5 && this.tick < 25) {
      this.player.striking = true;
    } else {
      this.player.striking = false;
    }
    // On ticks 1, 10 and 20 the player turns and jumps to the target. dir is -1 unless facing is
    // 2, and the player lands 30 px on the opposite side; for example, facing 2 with the target at
    // x 100 gives dir 1 and player x 70.
    if (this.tick == 1 || this.tick == 10 || this.tick == 20) {
      toggleDirection();
      this.dir = -1;
      if (this.facing == 2) {
        this.dir = 1;
      }
      this.player.direction = this.facing;
      this.player.posX = this.target.posX - this.dir * 30;
      this.player.posY = this.target.posY;
    }
    // Hits land on ticks 2, 7, 12, 17 and 22.
    if (this.tick < 24 && (this.tick % 10 == 2 || this.tick % 10 == 7)) {
      // Effect 108 shows only on ticks 2, 12 and 22, but variant 187 shows it on all five hit
      // ticks.
      if (this.tick % 10 == 2 || this.variant == 187) {
        GameScreen.spawnEffect((short)108, 7,
          this.target.posX - this.dir * 5, this.target.posY - this.target.height / 2 + Path.random(10),
          this.facing, this.owner);
      }
      applyDelayedOffset(5, 5, 10, true);
      GameScreen.spawnEffect((short)36, 0,
        this.player.posX + this.dir * 25, this.player.posY - this.player.altitude - (this.player.height / 3 << 1) + 10,
        this.facing, this.owner);
      // Variant 187 uses frame 4 of the hit spark instead of frame 0.
      int idx = 0;
      if (this.variant == 187) {
        idx = 4;
      }
      GameScreen.spawnEffect((short)25, idx,
        this.target.posX - this.dir * 5, this.target.posY - this.target.height / 2 + Path.random(10),
        this.facing, this.owner);
      if (this.variant == 187) {
        GameScreen.spawnEffect((short)119, 2,
          this.player.posX + this.dir * 25, this.player.posY - this.player.height / 2 + 2,
          (byte)this.player.direction, this.owner);
      }
      applyToTarget(0, this.target);
    }
    // Tick 22 ends the combo: the player turns again and is put back on the base point saved
    // before the skill.
    if (this.tick == 22) {
      this.player.striking = true;
      toggleDirection();
      this.dir = -1;
      if (this.facing == 2) {
        this.dir = 1;
      }
      this.player.direction = this.facing;
      this.player.posX = this.baseX;
      this.player.posY = this.baseY;
    }
  }

  //--------------------------------------------------------------------------
  // Knock-up: the target is lifted, held in the air and dropped again
  //--------------------------------------------------------------------------

  private void animateDash() {
    if (this.tick >= this.duration || checkTargetsGone(3)) {
      // Checks the same condition as the line above, so striking and the target's horizontal speed
      // are reset only on timeout while targets remain.
      if (!checkTargetsGone(3)) {
        this.player.striking = false;
        this.target.speedX = 0;
      }
      finishLevel();
      return;
    }
    // Tick 10 places the player 30 px from the target on the side opposite dir, without turning.
    if (this.tick == 10) {
      this.player.posX = this.target.posX - this.dir * 30;
      this.player.posY = this.target.posY;
    }
    if (this.tick == 12 || this.tick == 17) {
      if (this.variant == 177) {
        GameScreen.spawnEffect((short)19, 0,
          this.player.posX + this.dir * 25, this.player.posY - this.player.altitude - (this.player.height / 3 << 1) + 10,
          this.facing, this.owner);
        GameScreen.spawnEffect((short)108, 1,
          this.player.posX + this.dir * 25, this.player.posY - this.player.altitude - (this.player.height / 3 << 1) + 10,
          this.facing, this.owner);
      } else {
        GameScreen.spawnEffect((short)36, 0,
          this.player.posX + this.dir * 25, this.player.posY - this.player.altitude - (this.player.height / 3 << 1) + 10,
          this.facing, this.owner);
      }
      GameScreen.spawnEffect((short)25, 0,
        this.target.posX - this.dir * 5, this.target.posY - this.target.height / 2 + Path.random(10),
        this.facing, this.owner);
    }
    // The lift starts here: velocity 35, dropping by 5 each tick while positive, so over ticks 20
    // to 27 the added heights are 35, 30, 25, 20, 15, 10, 5 and 0, a rise of 140 above the
    // starting lift.
    if (this.tick == 20) {
      this.velocity = 35;
      this.player.striking = true;
    }
    if (this.tick >= 20 && this.tick <= 27) {
      // Altitude is set before lift grows, so the target shows the previous tick's height.
      this.target.altitude = this.lift;
      this.lift += this.velocity;
      if (this.velocity > 0) {
        this.velocity -= 5;
      }
      applyToTarget(-1, this.target);
    }
    if (this.tick == 25) {
      this.player.striking = false;
    }
    // Tick 23 lifts the player to altitude 105, turns it and places it beside the target, with a
    // timed effect of 400 at the player's raised position.
    if (this.tick == 23) {
      this.player.altitude = 105;
      toggleDirection();
      this.dir = -1;
      if (this.facing == 2) {
        this.dir = 1;
      }
      this.player.direction = this.facing;
      this.player.posX = this.target.posX - this.dir * 30;
      GameScreen.spawnTimedEffect((short)30, 0,
        this.player.posX - this.dir * 5, this.player.posY - this.player.height / 2 - this.player.altitude,
        400, this.facing, this.owner);
    }
    // From tick 23 the player, and from tick 27 the target, are held at altitude 105 until tick
    // 40; ticks 23 to 27 also fall in the lift window above, so tick 27 overwrites the lifted
    // height with 105.
    if (this.tick >= 23 && this.tick <= 40) {
      this.player.altitude = 105;
      if (this.tick >= 27) {
        this.target.altitude = 105;
      }
      applyToTarget(-1, this.target);
    }
    // Tick 40 is the slam: shake, hit effects, then the fall restarts from lift 120 with velocity
    // 10.
    if (this.tick == 40) {
      applyDelayedOffset(5, 5, 10, true);
      if (this.variant == 177) {
        GameScreen.spawnEffect((short)19, 0,
          this.player.posX + this.dir * 25, this.player.posY - this.player.altitude - (this.player.height / 3 << 1) + 10,
          this.facing, this.owner);
        GameScreen.spawnEffect((short)108, 1,
          this.player.posX + this.dir * 25, this.player.posY - this.player.altitude - (this.player.height / 3 << 1) + 10,
          this.facing, this.owner);
      } else {
        GameScreen.spawnEffect((short)36, 0,
          this.player.posX + this.dir * 25, this.player.posY - this.player.altitude - (this.player.height / 3 << 1) + 10,
          this.facing, this.owner);
        GameScreen.spawnEffect((short)35, 0,
          this.target.posX - this.dir * 5, this.target.posY - this.target.altitude - this.target.height / 2,
          this.facing, this.owner);
      }
      this.velocity = 10;
      this.lift = 120;
    }
    // Falls with growing speed: lift goes 110, 95, 75, 50, 20 and then -15, which is clamped to 0
    // on tick 46, while the target slides 15 px per tick in dir.
    if (this.tick >= 41 && this.tick <= 46) {
      this.lift -= this.velocity;
      this.target.altitude = this.lift;
      this.velocity += 5;
      if (this.target.altitude < 0) {
        this.target.altitude = 0;
      }
      this.target.speedX = this.dir * 15;
      this.player.update();
    }
    // Horizontal slide stops from tick 48; tick 47 keeps the last speed.
    if (this.tick > 47) {
      this.target.speedX = 0;
    }
  }

  //--------------------------------------------------------------------------
  // Triple strike on ticks 7, 10 and 13
  //--------------------------------------------------------------------------

  private void animateGuard() {
    if (this.tick >= this.duration || checkTargetsGone(3)) {
      if (!checkTargetsGone(3)) {
        this.player.striking = false;
        this.target.speedX = 0;
      }
      finishLevel();
      return;
    }
    // The player is placed beside the target once on tick 1 and stays there for all three hits.
    if (this.tick == 1) {
      this.player.posX = this.target.posX - this.dir * 30;
      this.player.posY = this.target.posY;
    }
    if (this.tick == 7 || this.tick == 10 || this.tick == 13) {
      applyToTarget(0, this.target);
      int idx = 1;
      // Frame 1 only when variant is 218 and the tick is 7 or 13; every other case uses frame 0.
      if (!(this.variant == 218 && this.tick != 10)) {
        idx = 0;
      }
      GameScreen.spawnEffect((short)36, idx,
        this.player.posX + this.dir * 25, this.player.posY - this.player.altitude - (this.player.height / 3 << 1) + 10,
        this.facing, this.owner);
      idx = 0;
      if (this.variant == 186) {
        idx = 4;
      }
      GameScreen.spawnEffect((short)25, idx,
        this.target.posX - this.dir * 5, this.target.posY - this.target.height / 2 + Path.random(10),
        this.facing, this.owner);
      // The middle hit on tick 10 adds effect 108, and variants 186 and 218 add a further effect
      // 119 frame.
      if (this.tick == 10) {
        GameScreen.spawnEffect((short)108, 7,
          this.player.posX + this.dir * 25, this.player.posY - this.player.altitude - (this.player.height / 3 << 1) + 10,
          this.facing, this.owner);
        if (this.variant == 186) {
          GameScreen.spawnEffect((short)119, 1,
            this.player.posX + this.dir * 25, this.player.posY - this.player.height / 2 + 2,
            this.facing, this.owner);
        }
        if (this.variant == 218) {
          GameScreen.spawnEffect((short)119, 4,
            this.player.posX + this.dir * 20, this.player.posY - this.player.height / 2 + 2,
            this.facing, this.owner);
        }
      }
    }
  }

  //--------------------------------------------------------------------------
  // Frames around the player's anchor point
  //--------------------------------------------------------------------------

  private void drawSmoke(Canvas canvas) {
    // Ticks 15 to 20 map through (tick-11)/3 to frames 1, 1, 2, 2, 2, 3; ticks 25 to 30 map
    // through (tick-25)/3 to 0, 0, 0, 1, 1, 1, drawn 10 px lower.
    if (this.tick >= 15 && this.tick <= 20) {
      this.mainAnim.draw((this.tick - 11) / 3,
        this.player.posX + this.anchorX,
        this.player.posY + this.anchorY,
        this.facing, 3, canvas);
    } else if (this.tick >= 25 && this.tick <= 30) {
      this.mainAnim.draw((this.tick - 25) / 3,
        this.player.posX + this.anchorX,
        this.player.posY + this.anchorY + 10,
        this.facing, 3, canvas);
    }
  }

  //--------------------------------------------------------------------------
  // Two frames at stored offsets from the base point
  //--------------------------------------------------------------------------

  private void drawTrail(Canvas canvas) {
    // Drawn only on ticks 11 to 17: ticks 11 and 12 use offset row 0 and frame 0, and ticks 13 to
    // 17 use row 1 and frame 1.
    if (this.tick > 10 && this.tick < 18) {
      int x = this.baseX + this.offsets[1][0];
      int y = this.baseY + this.offsets[1][1];
      int idx = 1;
      if (this.tick < 13) {
        x = this.baseX + this.offsets[0][0];
        y = this.baseY + this.offsets[0][1];
        idx = 0;
      }
      this.mainAnim.draw(idx, x, y, this.facing, 3, canvas);
    }
  }

  //--------------------------------------------------------------------------
  // Main sprite from the saved x, then both projectile lists
  //--------------------------------------------------------------------------

  private void drawBody(Canvas canvas) {
    if (this.tick < this.duration) {
      int idx;
      int x = this.savedX;
      // Frame is tick/2 for ticks 0 to 3 (0, 0, 1, 1), 2 for ticks 4 to 16, and 22-tick after 16
      // (17 gives 5, down to 22 giving 0).
      idx = this.tick / 2;
      // After tick 18 the sprite steps forward by spacing, and after tick 20 by twice spacing.
      if (this.tick > 16) {
        idx = 22 - this.tick;
        if (this.tick > 20) {
          x = this.savedX + (this.spacing << 1);
        } else if (this.tick > 18) {
          x = this.savedX + this.spacing;
        }
      } else if (this.tick >= 4) {
        idx = 2;
      }
      // Frame 2 is swapped for 3, so this drawer never shows frame 2; for example tick 20 gives
      // 22-20=2 and draws 3.
      if (idx == 2) {
        idx = 3;
      }
      // Ticks 10 to 12 also step forward one spacing.
      if (this.tick >= 10 && this.tick <= 12) {
        x = this.savedX + this.spacing;
      }
      this.mainAnim.draw(idx, x, this.baseY, this.facing, 3, canvas);
    }
    // Elements of effects are cast to Projectile and drawn with frame 0; particles use their own
    // tick to cycle sparkAnim frames.
    for (int i = 0; i < this.effects.size(); i++) {
      Projectile p = (Projectile) this.effects.get(i);
      this.effectAnim.draw(0, p.x, p.y, this.facing, 3, canvas);
    }
    for (int i = 0; i < this.particles.size(); i++) {
      Projectile p = (Projectile) this.particles.get(i);
      this.sparkAnim.draw(p.tick % this.sparkAnim.frameCount, p.x, p.y, this.facing, 3, canvas);
    }
  }

  //--------------------------------------------------------------------------
  // Main sprite from the base point, then the projectiles
  //--------------------------------------------------------------------------

  private void drawBodyShadow(Canvas canvas) {
    // Uses the same frame and step rules as drawBody but starts from baseX and keeps frame 2.
    if (this.tick < this.duration) {
      int idx;
      int x = this.baseX;
      idx = this.tick / 2;
      if (this.tick > 16) {
        idx = 22 - this.tick;
        if (this.tick > 20) {
          x = this.baseX + (this.spacing << 1);
        } else if (this.tick > 18) {
          x = this.baseX + this.spacing;
        }
      } else if (this.tick >= 4) {
        idx = 2;
      }
      if (this.tick >= 10 && this.tick <= 12) {
        x = this.baseX + this.spacing;
      }
      this.mainAnim.draw(idx, x, this.baseY, this.facing, 3, canvas);
    }
    for (int i = 0; i < this.effects.size(); i++) {
      Projectile p = (Projectile) this.effects.get(i);
      // Each projectile's own frame field chooses the effect frame here.
      drawFrame(canvas, this.effectAnim, p.frame, p.x, p.y);
    }
  }

  //--------------------------------------------------------------------------
  // Beams from the anchor point to each projectile
  //--------------------------------------------------------------------------

  private void drawSlash(Canvas canvas) {
    int yOff;
    int widthAdj = 5;
    // Beam growth: before tick 28 there is no extra width, on tick 28 the beams extend 5 px past
    // the anchor with the bottom effect raised 6 px, and after tick 28 they extend 10 px.
    if (this.tick == 28) {
      yOff = -6;
    } else if (this.tick > 28) {
      yOff = 0;
      widthAdj = 10;
    } else {
      widthAdj = 0;
      yOff = 0;
    }
    for (int i = 0; i < this.effects.size(); i++) {
      Projectile p = (Projectile) this.effects.get(i);
      // Each beam is three stacked rectangles of heights 14, 12 and 8 centred on anchorY. Facing 2
      // extends right from anchorX-widthAdj; for example anchor 100, projectile 160 and widthAdj
      // 10 give x 90 and width 70. Other facings end at anchorX+widthAdj.
      if (this.facing == 2) {
        canvas.setColor(-820712);
        canvas.fillRect(this.anchorX - widthAdj, this.anchorY - 7,
          Path.abs(p.x - this.anchorX) + widthAdj, 14);
        canvas.setColor(-791797);
        canvas.fillRect(this.anchorX - widthAdj, this.anchorY - 6,
          Path.abs(p.x - this.anchorX) + widthAdj, 12);
        canvas.setColor(-131587);
        canvas.fillRect(this.anchorX - widthAdj, this.anchorY - 4,
          Path.abs(p.x - this.anchorX) + widthAdj, 8);
      } else {
        canvas.setColor(-820712);
        canvas.fillRect(this.anchorX - Path.abs(p.x - this.anchorX), this.anchorY - 7,
          Path.abs(p.x - this.anchorX) + widthAdj, 14);
        canvas.setColor(-791797);
        canvas.fillRect(this.anchorX - Path.abs(p.x - this.anchorX), this.anchorY - 6,
          Path.abs(p.x - this.anchorX) + widthAdj, 12);
        canvas.setColor(-131587);
        canvas.fillRect(this.anchorX - Path.abs(p.x - this.anchorX), this.anchorY - 4,
          Path.abs(p.x - this.anchorX) + widthAdj, 8);
      }
      this.shardAnim.draw(0, p.x, p.y, this.facing, 3, canvas);
    }
    // Between ticks 9 and 41 the ground effect uses frame 2 until tick 16, frame 1 on ticks 16 and
    // 17, and frame 0 after, shifted by widthAdj against the facing.
    if (this.tick > 8 && this.tick < 42) {
      int dx = widthAdj;
      if (this.facing == 2) {
        dx = -widthAdj;
      }
      int idx = 0;
      if (this.tick < 16) {
        idx = 2;
      } else if (this.tick == 16 || this.tick == 17) {
        idx = 1;
      }
      this.effectAnim.draw(idx, this.baseX + dx, this.baseY + 38 + yOff,
        this.facing, 33, canvas);
    }
    if (this.tick >= 18 && this.tick <= 20) {
      this.sparkAnim.draw(this.tick % this.sparkAnim.frameCount,
        this.anchorX, this.anchorY, this.facing, 3, canvas);
    }
    // During the opening ticks, ticks 2 to 9 alternate frames 2, 2, 1, 1, 2, 2, 1, 1 from 1 +
    // (tick/2)%2, and ticks 0, 1, 10 and 11 use frame 0.
    if (this.tick < 12) {
      int idx = 1 + this.tick / 2 % 2;
      if (this.tick < 2 || this.tick > 9) {
        idx = 0;
      }
      this.mainAnim.draw(idx, this.baseX, this.baseY, this.facing, 17, canvas);
    }
    // The closing ticks use the same alternation until tick 46, then frame 0.
    if (this.tick > 40) {
      int idx = 1 + this.tick / 2 % 2;
      if (this.tick > 46) {
        idx = 0;
      }
      this.mainAnim.draw(idx, this.baseX, this.baseY, this.facing, 17, canvas);
    }
  }

  //--------------------------------------------------------------------------
  // Copies of the player drawn at each particle once it is old enough
  //--------------------------------------------------------------------------

  private void drawAfterimages(Canvas canvas) {
    for (int i = 0; i < this.particles.size(); i++) {
      Particle p = (Particle) this.particles.get(i);
      // New particles count sparkAnim down through frames 2, 1, 0; from age 3 a copy of the player
      // in its current frame and direction is drawn there.
      if (p.age < 3) {
        this.sparkAnim.draw(2 - p.age, p.x, p.y, this.facing, 33, canvas);
      } else {
        this.player.drawAt(canvas, p.x, p.y, this.player.frame, this.player.direction, true);
      }
      // After tick 20 an extra frame is drawn 20 px behind each copy (ahead when facing is 2) at
      // half player height; frameDiv must be nonzero.
      int dx = -20;
      if (this.facing == 2) {
        dx = 20;
      }
      if (this.tick > 20) {
        this.mainAnim.draw(this.tick / this.frameDiv % this.mainAnim.frameCount,
          p.x + dx, p.y - this.player.height / 2,
          this.facing, 3, canvas);
      }
    }
    if (this.tick > 20) {
      this.mainAnim.draw(this.tick / this.frameDiv % this.mainAnim.frameCount,
        this.baseX, this.baseY, this.facing, 3, canvas);
    }
  }

  //--------------------------------------------------------------------------
  // Frames beside the player and at the base point
  //--------------------------------------------------------------------------

  private void drawHeadFrames(Canvas canvas) {
    if (this.player != null) {
      // On tick 1 a single effect frame is drawn half a player height below the base point.
      if (this.tick == 1) {
        this.effectAnim.draw(0,
          this.baseX,
          this.baseY + this.player.height / 2,
          this.facing, 33, canvas);
      }
      // On ticks 9 to 11 and 26 to 32 frame 2 is drawn 16 px beside the player, moved to the other
      // side when facing is 0.
      if ((this.tick >= 9 && this.tick <= 11) || (this.tick > 25 && this.tick < 33)) {
        int dx = 16;
        if (this.facing == 0) {
          dx = -16;
        }
        this.mainAnim.draw(2, this.player.posX + dx,
          this.player.posY - this.player.height / 2 + 2,
          this.facing, 3, canvas);
      }
    }
    // Ticks 12 to 15 and 17 to 20 each play frames 0, 0, 1, 1 at the base point, first from
    // effectAnim and then from sparkAnim.
    if (this.tick >= 12 && this.tick <= 15) {
      this.effectAnim.draw((this.tick - 12) / 2,
        this.baseX, this.baseY, this.facing, 3, canvas);
    }
    if (this.tick >= 17 && this.tick <= 20) {
      this.sparkAnim.draw((this.tick - 17) / 2,
        this.baseX, this.baseY, this.facing, 3, canvas);
    }
    for (int i = 0; i < this.effects.size(); i++) {
      // Elements of effects are treated as Particle here, changing frame every two ticks of age.
      Particle p = (Particle) this.effects.get(i);
      this.effectAnim.draw(p.age / 2,
        p.x, p.y, this.facing, 33, canvas);
    }
  }

  //--------------------------------------------------------------------------
  // Same layout as above on earlier ticks, taking the player's altitude into account
  //--------------------------------------------------------------------------

  private void drawIntro(Canvas canvas) {
    // Same side frame as drawHeadFrames but on ticks 2, 3 and 17 to 21, raised by the player's
    // altitude; this check requires a player, while the later blocks do not.
    if (this.player != null
        && ((this.tick >= 2 && this.tick <= 3) || (this.tick > 16 && this.tick < 22))) {
      int dx = 16;
      if (this.facing == 0) {
        dx = -16;
      }
      this.mainAnim.draw(2, this.player.posX + dx,
        this.player.posY - this.player.height / 2 + 2 - this.player.altitude,
        this.facing, 3, canvas);
    }
    if (this.tick >= 3 && this.tick <= 6) {
      // (tick-3)/2 over ticks 3..6 gives frame numbers 0 and 1. The same happens on
      // ticks 8..11 below.
      this.effectAnim.draw((this.tick - 3) / 2,
        this.baseX, this.baseY, this.facing, 3, canvas);
    }
    if (this.tick >= 8 && this.tick <= 11) {
      this.sparkAnim.draw((this.tick - 8) / 2,
        this.baseX, this.baseY, this.facing, 3, canvas);
    }
    for (int i = 0; i < this.effects.size(); i++) {
      Particle p = (Particle) this.effects.get(i);
      this.effectAnim.draw(p.age / 2,
        p.x, p.y, this.facing, 33, canvas);
    }
    // Only variant 213 draws the second list, each particle's kind choosing the shard frame.
    if (this.variant == 213) {
      for (int i = 0; i < this.particles.size(); i++) {
        Particle p = (Particle) this.particles.get(i);
        this.shardAnim.draw(p.kind, p.x, p.y, this.facing, 33, canvas);
      }
    }
  }

  //--------------------------------------------------------------------------
  // Finisher animations, chosen by variant
  //--------------------------------------------------------------------------

  private void drawFinisher(Canvas canvas) {
    // From tick 4 the main animation steps one frame every frameDiv ticks, drawn one spacing
    // behind the base point.
    if (this.tick >= 4 && this.tick < this.duration) {
      this.mainAnim.draw((this.tick - 4) / this.frameDiv % this.mainAnim.frameCount,
        this.baseX - this.spacing, this.baseY, this.facing, 3, canvas);
    }
    // Variants 49 and 50 treat effects as projectiles: the effect frame comes from the
    // projectile's tick, and the spark frame from tick plus its frame field, both wrapped by frame
    // count.
    if (this.variant == 49 || this.variant == 50) {
      for (int i = 0; i < this.effects.size(); i++) {
        Projectile p = (Projectile) this.effects.get(i);
        if (this.effectAnim != null) {
          this.effectAnim.draw(p.tick % this.effectAnim.frameCount,
            p.x, p.y, this.facing, 3, canvas);
        }
        this.sparkAnim.draw((p.tick + p.frame) % this.sparkAnim.frameCount,
          p.x, p.y, this.facing, 3, canvas);
      }
    } else if (this.variant == 220) {
      // Variant 220 shows the anchor effect from tick 2 up to duration-2, changing frame every two
      // ticks.
      if (this.tick > 1 && this.tick < this.duration - 1 && this.effectAnim != null) {
        this.effectAnim.draw(this.tick / 2 % this.effectAnim.frameCount,
          this.anchorX, this.anchorY + 5, this.facing, 33, canvas);
      }
      for (int i = 0; i < this.particles.size(); i++) {
        Particle p = (Particle) this.particles.get(i);
        // A particle of age 0 is drawn as a spark whose frame is its kind, shifted 5 px along dir
        // and 4 px down; older particles pick shardAnim for kind 0 and altShardAnim otherwise,
        // with age as the frame.
        if (p.age == 0) {
          this.sparkAnim.draw(p.kind,
            p.x + this.dir * 5, p.y + 4, this.facing, 3, canvas);
        } else {
          if (p.kind == 0) {
            this.shardAnim.draw(p.age, p.x, p.y, this.facing, 3, canvas);
          } else {
            this.altShardAnim.draw(p.age, p.x, p.y, this.facing, 3, canvas);
          }
        }
      }
    } else {
      if (this.tick > 1 && this.tick < this.duration - 1 && this.effectAnim != null) {
        this.effectAnim.draw(this.tick / 2 % this.effectAnim.frameCount,
          this.anchorX, this.anchorY + 5, this.facing, 33, canvas);
      }
      for (int i = 0; i < this.particles.size(); i++) {
        Particle p = (Particle) this.particles.get(i);
        // Other variants draw age-0 particles as spark frame 0 and older ones as shard frame age,
        // ignoring kind.
        if (p.age == 0) {
          this.sparkAnim.draw(p.age, p.x, p.y, this.facing, 3, canvas);
        } else {
          this.shardAnim.draw(p.age, p.x, p.y, this.facing, 3, canvas);
        }
      }
    }
  }

  //--------------------------------------------------------------------------
  // Marker over the player, faster after tick 40
  //--------------------------------------------------------------------------

  private void drawMarker(Canvas canvas) {
    int cnt = 2;
    // Writes the shared frameDiv, which drawAfterimages and drawFinisher also read. Up to tick 40
    // the first two frames alternate every 4 ticks; afterwards all frames cycle every 2 ticks, for
    // example tick 44 gives frame 22 % frameCount.
    this.frameDiv = 4;
    if (this.tick > 40) {
      cnt = this.mainAnim.frameCount;
      this.frameDiv = 2;
    }
    this.mainAnim.draw(this.tick / this.frameDiv % cnt,
      this.player.posX, this.player.posY - this.player.height / 2, this.facing, 3, canvas);
  }

  //--------------------------------------------------------------------------
  // Aura on the player; each particle drawn in four orientations
  //--------------------------------------------------------------------------

  private void drawAura(Canvas canvas) {
    // The aura loops its first three frames every two ticks until tick 20, then runs through all
    // frames.
    int idx = 3;
    if (this.tick > 20) {
      idx = this.mainAnim.frameCount;
    }
    this.mainAnim.draw(this.tick / 2 % idx,
      this.player.posX, this.player.posY, this.facing, 3, canvas);
    for (int i = 0; i < this.effects.size(); i++) {
      // Each particle is drawn four times with orientations 0, 2, 1 and 3, each with its own
      // anchor flag; the frame switches between kind and kind+1 every three ticks of age.
      Particle p = (Particle) this.effects.get(i);
      this.effectAnim.draw(p.kind + p.age / 3 % 2, p.x, p.y, 0, 40, canvas);
      this.effectAnim.draw(p.kind + p.age / 3 % 2, p.x, p.y, 2, 36, canvas);
      this.effectAnim.draw(p.kind + p.age / 3 % 2, p.x, p.y, 1, 24, canvas);
      this.effectAnim.draw(p.kind + p.age / 3 % 2, p.x, p.y, 3, 0, canvas);
    }
  }

  //--------------------------------------------------------------------------
  // Copies damage and effect data onto the entries with the same target id
  //--------------------------------------------------------------------------

  public final void syncEntries(ObjectList other) {
    // Each non-null entry takes data from the first entry in other with the same targetId; entries
    // with no match keep their values. other must not be null.
    for (int i = 0; i < this.entries.size(); i++) {
      SpawnEntry e1 = (SpawnEntry) this.entries.get(i);
      if (e1 != null) {
        for (int j = 0; j < other.size(); j++) {
          SpawnEntry e2 = (SpawnEntry) other.get(j);
          if (e2 != null && e1.targetId == e2.targetId) {
            if (GameScreen.isWatching) {
              // Logs the entry's damage before it is overwritten.
              Game.messageLog.add(Strings.debugTitle, "+DAM: ",
                String.valueOf(e1.damage), (byte)1, false);
            }
            e1.damage = e2.damage;
            e1.hitKind = e2.hitKind;
            // New arrays are allocated, so later changes to other's arrays do not reach this
            // entry. All three are sized by other's effectCodes length, so its args and values
            // arrays must be at least that long.
            e1.effectCodes = new int[e2.effectCodes.length];
            e1.effectArgs = new int[e2.effectCodes.length];
            e1.effectValues = new int[e2.effectCodes.length];
            for (int k = 0; k < e1.effectCodes.length; k++) {
              e1.effectCodes[k] = e2.effectCodes[k];
              e1.effectArgs[k] = e2.effectArgs[k];
              e1.effectValues[k] = e2.effectValues[k];
            }
            break;
          }
        }
      }
    }
  }

  //--------------------------------------------------------------------------
  // Hit application; entries whose character is gone are removed
  //--------------------------------------------------------------------------

  public static void applyHits(ObjectList hits, Player3 attacker, boolean isEffect) {
    // Applies each hit entry to the character it names; with isEffect false only the hp sync and
    // the removal of missing characters happen.
    for (int i = 0; i < hits.size(); i++) {
      SpawnEntry se = (SpawnEntry) hits.get(i);
      Player3 player = Player3.find((int) se.targetId, se.targetType);
      if (player == null) {
        // Stepping i back keeps the loop from skipping the entry that shifts into this slot.
        hits.remove(se);
        i--;
        continue;
      }
      // Characters in state 4 are skipped but their entries stay in the list.
      if (player.state == 4) {
        continue;
      }
      // Hit points are only lowered to the entry's remaining value, never raised.
      if (se.remainingHp < player.hp) {
        player.hp = se.remainingHp;
      }
      if (isEffect) {
        // Effects are applied before any notice, whether or not a notice is shown, and
        // applyEffect's result decides the freeze notice type.
        boolean freeze = applyEffect(se, player, attacker, attacker);
        // Notice type is 15 by default and 13 when the local player attacks; an attacker on side 1
        // overrides both with 14 and shows negated damage.
        int ntype = 15;
        int dmg = se.damage;
        if (attacker == GameScreen.localPlayer) {
          ntype = 13;
        }
        if (attacker.side == 1) {
          ntype = 14;
          dmg = -dmg;
        }
        if (attacker == GameScreen.localPlayer && GameScreen.isWatching) {
          Game.messageLog.add(Strings.debugTitle, "+DAM: ",
            String.valueOf(se.damage), (byte)1, false);
        }
        // Notices are shown when the local player is involved on either side, or otherwise only
        // when the game is not frozen.
        if (attacker == GameScreen.localPlayer || player == GameScreen.localPlayer || !Game.frozen) {
          // Zero damage always uses notice type 17; nonzero damage uses 16 when effect 1010 was
          // shown, otherwise the type chosen above.
          if (se.damage == 0) {
            GameScreen.addNotice(dmg, se.hitKind, player.posX,
              player.posY - player.height, (byte)17);
          } else {
            if (freeze) {
              ntype = 16;
            }
            GameScreen.addNotice(dmg, se.hitKind, player.posX,
              player.posY - player.height, (byte)ntype);
          }
        }
        // The kill check runs after this entry's hp sync and effects.
        if (player.hp <= 0) {
          player.onKilled(attacker);
        }
      }
    }
  }

  //--------------------------------------------------------------------------
  // Skill effect application; true when effect 1010 was shown
  //--------------------------------------------------------------------------

  private static boolean applyEffect(SpawnEntry w, Player3 target, Player3 caster, Player3 owner) {
    // Any null argument returns false without applying anything; owner may be null.
    if (w == null || target == null || caster == null) {
      return false;
    }
    boolean isFreeze = false;
    // Codes are handled in array order, and caster and owner both receive the attacker when called
    // from applyHits.
    for (int i = 0; i < w.effectCodes.length; i++) {
      switch (w.effectCodes[i]) {
        case 1: case 2: case 3: case 4: case 5:
        case 6: case 7: case 8: case 9: case 10: case 15:
        case 16: case 17:
          // Status codes pass their code and value, both narrowed to short.
          target.addStatus((short) w.effectCodes[i], (short) w.effectValues[i]);
          break;
        // Code 12 shows the entry's damage with a text suffix above the target.
        case 12:
          GameScreen.addMessage(
            w.damage + Strings.amountSuffix,
            target.posX, target.posY - target.height, (byte)11);
          break;
        case 1013:
          GameScreen.spawnEffect((short)21, 0,
            target.posX, target.posY - target.height / 2, (byte)target.direction, owner);
          break;
        case 1014:
          GameScreen.addEffectFull((short)23, 0,
            target.posX, target.posY - target.height / 2,
            caster.posX, caster.posY - caster.height / 2,
            (byte)target.direction, owner);
          break;
        // Codes 1021 and 1022 share one burst effect: 1021 uses frame 1 and 1022 uses frame 0.
        case 1022: case 1021:
          GameScreen.spawnEffectBurst((short)22,
            (byte)(w.effectCodes[i] == 1021 ? 1 : 0),
            target.posX, target.posY - target.height / 2,
            caster.typeId, caster.side, (byte)caster.direction, owner);
          break;
        case 1010:
          // With damage of 1 or less, code 1010 returns false at once, so codes after it are never
          // applied; for example codes {1010, 3} with damage 1 add no status 3.
          if (w.damage <= 1) {
            return false;
          }
          GameScreen.spawnEffect((short)20, 0,
            target.posX, target.posY - target.height / 2, (byte)target.direction, owner);
          isFreeze = true;
          break;
        default:
          break;
      }
    }
    return isFreeze;
  }
}
