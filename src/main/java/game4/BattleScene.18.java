/*
 * A set of per-tick routines for different battle moves, each reading tickCount and using only its
 * own tick numbers to move the caster (jumpOffset, velX, invisible, posX/posY), start screen
 * shakes, call applyTurn on targets and spawn effects through gameScreen.spawnEffect. Moves with
 * projectiles keep them in the effects, effects2 or debris lists; each tick the list is walked,
 * every item is advanced, and spent items are removed with the index stepped back so the next item
 * is not skipped. Most routines finish by calling applyHits once tickCount reaches stepScideOffset
 * and their list is empty. The routines that read seedTime end instead when game.time - seedTime
 * reaches originIndex. oIter is a cursor that persists between ticks, so successive volleys can
 * walk the listener cells or the players list one entry at a time.
 */
package game4;

public final class BattleScene extends Effect
{
  /**
   * Index of the next listener cell to aim at in updateRain and updateSeekers, and of the next
   * player to scan in updateAim; it is not reset between ticks.
   */
  private int oIter;
  private int[][] offsets;
  /**
   * Main character struck by most moves; its posX, posY and height are read with no null check in
   * many routines.
   */
  private Character target;
  /**
   * Holds Bullets or Particles depending on the routine that fills it, and each routine casts to
   * the type it expects, so a list must only ever be driven by one routine.
   */
  private ObjectList effects;
  /**
   * Short-lived trail particles in updateBullets and updateRing, but seeker Bullets in
   * updateSeekers.
   */
  private ObjectList effects2;
  private ObjectList debris;
  /**
   * Spiral emitter position: originX in thousandths of a pixel, originY in whole pixels.
   */
  private int originX;
  private int originY;
  private int auxCounter;

  private void updateIntro2()
  {
    // Once the end is reached, the caster is restored and hits are applied on this and every later
    // call.
    if ((tickCount > stepScideOffset) || isIdle(1))
    {
      if (!isIdle(1))
      {
        caster.targetX = casterX;
        caster.invisible = false;
        caster.jumpOffset = 0;
      }
      applyTurn(0, this.target);
      applyHits();
    }
    else
    {
      // Ticks 0-4 lift the caster 0, 40, 80, 120, 160 while it moves at velX, and ticks 5-7 hide
      // it; invisible is only cleared again in the end branch above.
      if (tickCount < 5)
      {
        caster.jumpOffset = 40 * tickCount;
        caster.velX = velX;
      }
      else if (tickCount < 8)
      {
        caster.invisible = true;
      }
      if (tickCount == 5)
      {
        // Teleports the hidden caster onto limitX and stops it, ready to land on the next tick.
        caster.posX = limitX;
        caster.velX = 0;
        caster.jumpOffset = 100;
      }
      if (tickCount == 6)
      {
        setTimedShake(2, 5, 10, false);
        caster.jumpOffset = 0;
        applyTurn(1, this.target);
        // Spark at the target's mid-height, jittered by randomOffset(5) on each axis, plus effect
        // 90 just below the target's feet.
        gameScreen.spawnEffect((short)1, 0,
          limitX + MathUtil.randomOffset(5),
          target.posY - (target.height / 2) + MathUtil.randomOffset(5),
          side, anchor);
        gameScreen.spawnEffect((short)90, 0,
          limitX, target.posY + 10, side, anchor);
      }
    }
  }

  private void updateCharge()
  {
    // There is no else, so the hop schedule below still runs after the end condition has been met.
    if ((tickCount > stepScideOffset) || isIdle(1))
    {
      if (!isIdle(1))
      {
        caster.targetX = casterX;
        caster.jumpOffset = 0;
        caster.velX = 0;
      }
      applyHits();
    }
    // Outward hop: ticks 0-2 give heights 0, 10, 20 and ticks 3-5 give 30, 20, 10, and tick 6
    // lands.
    if (tickCount < 3)
    {
      caster.jumpOffset = 10 * (tickCount);
      caster.velX = velX;
    }
    else if (tickCount < 6)
    {
      caster.jumpOffset = 10 * (6 - tickCount);
      caster.velX = velX;
    }
    if (tickCount == 6)
    {
      caster.jumpOffset = 0;
      caster.velX = 0;
    }
    if (tickCount == 17)
    {
      // Flips moveDir between 0 and 2 and sets velX to -20 when the new direction is 0, or to +20
      // otherwise, so the second hop heads the other way.
      caster.moveDir = (caster.moveDir == 0) ? 2 : 0;
      velX = 20;
      if (caster.moveDir == 0)
      {
        velX = -20;
      }
      applyTurn(0, this.target);
    }
    if ((tickCount == 8) || (tickCount == 13))
    {
      gameScreen.spawnEffect((short)1, 0,
        limitX + MathUtil.randomOffset(5),
        target.posY - (target.height / 2) + MathUtil.randomOffset(5),
        side, anchor);
    }
    // Return hop: ticks 18-21 give 5, 10, 15, 20 and ticks 22-25 give 15, 10, 5, 0.
    if (tickCount > 17)
    {
      if (tickCount < 22)
      {
        caster.jumpOffset = 5 * (tickCount - 17);
        caster.velX = velX;
      }
      else if (tickCount < 26)
      {
        caster.jumpOffset = 5 * (25 - tickCount);
        caster.velX = velX;
      }
    }
  }

  private void updateBullets()
  {
    Bullet b;
    // Each bullet drops a trail particle at its current point with a random head-layer frame
    // before it moves; when its age reaches its life, a spark is shown on the character it was
    // aimed at and it is removed.
    for (int i=0; i<effects.size(); ++i)
    {
      b = (Bullet)(effects.get(i));
      Particle p = new Particle(b.x, b.y);
      p.frame = MathUtil.randomBelow(headLayer.frameCount);
      effects2.add(p);
      b.update();
      if (b.age >= b.life)
      {
        gameScreen.spawnEffect((short)1, 0,
          b.owner.posX + MathUtil.randomOffset(5),
          b.owner.posY - (b.owner.height / 2) + MathUtil.randomOffset(5),
          side, anchor);
        effects.remove(b);
        --i;
      }
    }
    // Trail particles are gone after two ticks.
    for (int i=0; i<effects2.size(); ++i)
    {
      Particle p = (Particle)(effects2.get(i));
      ++(p.age);
      if (p.age >= 2)
      {
        effects2.remove(p);
        --i;
      }
    }
    // On tick 2 one bullet is launched per listener cell that resolves to a character; null cells
    // and unknown ids are skipped, and each bullet aims at that character's mid-height relative to
    // the caster.
    if (tickCount == 2)
    {
      for (int i=0; i<listener.size(); ++i)
      {
        Cell cell = (Cell)(listener.get(i));
        if (cell == null)
        {
          continue;
        }
        Character ch = Character.findById((int)cell.characterId, cell.slot);
        if (ch != null)
        {
          b = new Bullet();
          b = fitToBounds(ch.posX - casterX,
            ch.posY - (ch.height / 2) - casterY,
            b);
          b.owner = ch;
          effects.add(b);
        }
      }
    }
    // Waits for every bullet to land, so the hits can come later than stepScideOffset.
    if ((tickCount >= stepScideOffset) && (effects.size() == 0))
    {
      applyHits();
    }
  }

  private void updateBurst2()
  {
    // Leap: ticks 0-4 rise by 70 per tick (0 to 280), ticks 5-10 hold at 330, and ticks 11-13 drop
    // as (13 - t) * 110, giving 220, 110, 0.
    if ((tickCount < stepScideOffset) && !isIdle(1))
    {
      if (tickCount < 5)
      {
        caster.jumpOffset = 70 * tickCount;
      }
      else if ((tickCount >= 5) && (tickCount <= 10))
      {
        caster.jumpOffset = 330;
      }
      else if (tickCount <= 13)
      {
        caster.jumpOffset = (13 - tickCount) * 110;
      }
      if (tickCount == 10)
      {
        // The caster is moved to the landing point while it is at the top of the leap.
        caster.posX = limitX;
        caster.posY = limitY;
      }
      if (tickCount == 13)
      {
        // Landing tick: shake, a spark on the target unless isIdle(2), impact effect 9, and for
        // mode 22 an extra effect 45 drawn 20 below the landing point.
        setTimedShake(3, 5, 10, false);
        caster.jumpOffset = 0;
        if (!isIdle(2))
        {
          gameScreen.spawnEffect((short)1, 0,
            limitX + MathUtil.randomOffset(5),
            target.posY - (target.height / 2) + MathUtil.randomOffset(5),
            side, anchor);
        }
        gameScreen.spawnEffect((short)9, 0, limitX, limitY, side, anchor);
        applyTurn(2, target);
        if (mode == 22)
        {
          gameScreen.spawnEffect((short)45, 0, limitX, limitY + 20, side,
            anchor);
        }
      }
    }
    else
    {
      // Runs on every call from stepScideOffset on, or whenever isIdle(1) holds, returning the
      // caster to casterX.
      if (!isIdle(1))
      {
        caster.targetX = casterX;
      }
      applyHits();
    }
  }

  private void updateHoming()
  {
    if (tickCount == 12)
    {
      // With more than one listener entry, every resolved character is struck; otherwise only
      // target is.
      if (listener.size() > 1)
      {
        for (int i=0; i<listener.size(); ++i)
        {
          Cell cell = (Cell)(listener.get(i));
          if (cell == null)
          {
            continue;
          }
          Character ch = Character.findById((int)cell.characterId, cell.slot);
          if (ch != null)
          {
            applyTurn(1, ch);
          }
        }
      }
      else
      {
        applyTurn(1, target);
      }
      gameScreen.spawnEffect((short)8, 0, limitX, limitY, side, anchor);
      // The sword particle starts at offsets[4][0] from casterX and 30 below casterY, and travels
      // 10 px per tick for 12 ticks, leftward unless side is 2.
      Particle sword = new Particle(casterX + (offsets[4][0]),
        casterY + 30);
      sword.velX = -10;
      if (side == 2)
      {
        sword.velX = 10;
      }
      sword.lifetime = 12;
      effects.add(sword);
    }
    if (tickCount == 13)
    {
      setTimedShake(1, 6, 12, false);
      // The streak runs from the sword's start to a point 12 steps of dir ahead, 120 px, which
      // matches the sword's own 12-tick flight.
      int dir = -10; if (side == 2) dir = 10;
      gameScreen.spawnEffect((short)62, 0,
        casterX + (offsets[4][0]), casterY + 30,
        (casterX + (offsets[4][0])) + (dir * 12),
        (casterY + 30),
        side, anchor);
    }
    Particle p;
    for (int i=0; i<effects.size(); ++i)
    {
      p = (Particle)(effects.get(i));
      p.update();
      // The frame flickers between 0 and 1 until the last two ticks of the particle's lifetime,
      // then holds at 2.
      if (p.age < (p.lifetime-2))
      {
        p.frame = MathUtil.randomBelow(2);
      }
      else
      {
        p.frame = 2;
      }
      if ((tickCount % 3) == 0)
      {
        gameScreen.spawnEffect((short)59, 0, p.posX, p.posY, side,
          anchor);
      }
      if (p.age >= p.lifetime)
      {
        effects.remove(p);
        --i;
      }
    }
    if ((tickCount >= stepScideOffset) && (effects.size() == 0))
    {
      applyHits();
    }
  }

  private void updateDuel()
  {
    // Ends once the bullet chain is over after stepScideOffset, or at once if isIdle(3); the
    // caster's active action goes back to state 0.
    if ((((tickCount >= stepScideOffset) && (effects.size() == 0)) ||
       isIdle(3)))
    {
      if (!isIdle(1) && (caster.activeAction != null))
      {
        caster.activeAction.setState((byte)0);
      }
      applyHits();
    }
    if (tickCount == 2)
    {
      setTimedShake(3, 5, 10, false);
      // The caster hides and a kind 0 bullet leaves from its point toward the target's mid-height.
      caster.invisible = true;
      if (caster.activeAction != null)
      {
        caster.activeAction.setState((byte)1);
      }
      Bullet bullet = new Bullet();
      int xOff = target.posX - casterX,
        yOff = target.posY - (target.height / 2) - casterY;
      bullet.owner = target;
      bullet = fitToBounds(xOff, yOff, bullet);
      bullet.kind = 0;
      bullet.side = side;
      effects.add(bullet);
    }
    // Kind 0 leaves the caster, kind 1 goes on to the target and
    // kind 2 flies back to the caster.
    Bullet b;
    for (int i=0; i<effects.size(); ++i)
    {
      b = (Bullet)(effects.get(i));
      b.update();
      // An expired kind 2 bullet brings the caster back; for the other kinds the == test makes the
      // strike fire only on the one tick when age equals life.
      if (b.age >= b.life)
      {
        if (b.kind == 2)
        {
          caster.invisible = false;
          if (caster.activeAction != null)
          {
            caster.activeAction.setState((byte)0);
          }
          effects.remove(b);
          --i;
        }
        else if (b.age == b.life)
        {
          gameScreen.spawnEffect((short)8, 0, limitX, limitY,
            side, anchor);
          applyTurn(1, target);
        }
      }
      // At age 8 a kind 0 bullet is replaced by a kind 1 bullet from its current point to the
      // target; the new side is 2 if side is 0, and 0 otherwise.
      if ((b.kind == 0) && (b.age >= 8))
      {
        Bullet b2 = new Bullet();
        int xOff2 = target.posX - b.x,
          yOff2 = target.posY - (target.height / 2) - b.y;
        b2.owner = target;
        b2 = setBounds(xOff2, yOff2, b2, b.x, b.y,
          target.posX, target.posY - (target.height / 2));
        b2.kind = 1;
        b2.side = (side == 0) ? 2 : 0;
        effects.add(b2);
        effects.remove(b);
        --i;
      }
      else if ((b.age >= 22) && (b.kind == 1))
      {
        // The speed is set to 20 before setBounds builds the kind 2 bullet that flies from the
        // kind 1 bullet's point back to casterX, casterY.
        speed = 20;
        Bullet b2 = new Bullet();
        int xOff2 = casterX - b.x,
          yOff2 = casterY - b.y;
        b2 = setBounds(xOff2, yOff2, b2, b.x, b.y, casterX, casterY);
        b2.kind = 2;
        b2.side = side;
        effects.add(b2);
        effects.remove(b);
        --i;
      }
    }
  }

  private void updateVolley2()
  {
    Particle p;
    // Particles are only aged here; this routine never removes them.
    for (int i=0; i<effects.size(); ++i)
    {
      p = (Particle)(effects.get(i));
      ++(p.age);
    }
    if (tickCount == 6)
    {
      setTimedShake(3, 5, 10, false);
      // Same target choice as updateHoming, but each struck character gets its own effect 8 at
      // mid-height.
      if (listener.size() > 1)
      {
        for (int i=0; i<listener.size(); ++i)
        {
          Cell cell = (Cell)(listener.get(i));
          if (cell == null)
          {
            continue;
          }
          Character ch = Character.findById((int)cell.characterId, cell.slot);
          if (ch != null)
          {
            gameScreen.spawnEffect((short)8, 0, ch.posX,
              ch.posY - (ch.height / 2), side, anchor);
            applyTurn(1, ch);
          }
        }
      }
      else
      {
        gameScreen.spawnEffect((short)8, 0, limitX, limitY,
          side, anchor);
        applyTurn(1, target);
      }
    }
    // Ends on tick alone, whatever the list holds.
    if (tickCount >= stepScideOffset)
    {
      applyHits();
    }
  }

  private void updateWarning()
  {
    if ((tickCount < stepScideOffset) && !isIdle(1))
    {
      // Hop over ticks 10-15: heights 0, 10, 20, then 30, 20, 10, landing on tick 16.
      if ((tickCount >= 10) && (tickCount <= 16))
      {
        if (tickCount < 13)
        {
          caster.jumpOffset = 10 * (tickCount - 10);
          caster.velX = velX;
        }
        else if (tickCount < 16)
        {
          caster.jumpOffset = 10 * (16 - tickCount);
          caster.velX = velX;
        }
        if (tickCount == 16)
        {
          if (!isIdle(2))
          {
            // The strike mark sits two thirds of the way up the target; for height 60 that is posY
            // - 40 + 10.
            gameScreen.spawnEffect((short)25, 0, target.posX,
              target.posY - ((target.height / 3) << 1) + 10,
              side, anchor);
          }
          caster.jumpOffset = 0;
          caster.velX = 0;
          applyTurn(1, target);
        }
      }
      if (tickCount == 18)
      {
        // Effect 30 drawn 10 below the caster, with 200 passed as its extra argument.
        gameScreen.spawnEffect((short)30, 0, casterX, casterY + 10,
          200, side, anchor);
      }
      // Second strike at tick 26, marked 5 px higher than the first.
      if (tickCount == 26)
      {
        if (!isIdle(2))
        {
          setTimedShake(2, 5, 10, false);
          gameScreen.spawnEffect((short)25, 0, target.posX,
            target.posY - ((target.height / 3) << 1) + 5,
            side, anchor);
        }
        caster.jumpOffset = 0;
        caster.velX = 0;
        applyTurn(1, target);
      }
    }
    else
    {
      applyHits();
    }
  }

  private void updateRoar()
  {
    // Two strikes, at ticks 12 and 27, skipped while isIdle(2) holds.
    if (((tickCount == 12) || (tickCount == 27)) && !isIdle(2))
    {
      setTimedShake(2, 5, 10, false);
      gameScreen.spawnEffect((short)25, 0, target.posX,
        target.posY - ((target.height / 3) << 1) + 10,
        side, anchor);
      applyTurn(0, target);
    }
    if (tickCount == 15)
    {
      gameScreen.spawnEffect((short)30, 0, casterX, casterY,
        300, side, anchor);
    }
    // Nothing here adds to effects, so the list check only matters if it was filled before this
    // routine ran.
    if ((tickCount >= stepScideOffset) && (effects.size() == 0))
    {
      applyHits();
    }
  }

  private void updateRain()
  {
    // From tick 10 until stepScideOffset, a volley every 4 ticks.
    if ((tickCount >= 10) && (tickCount < stepScideOffset) &&
      ((tickCount % 4) == 0))
    {
      // Ticks divisible by 8 aim at the next listener cell while any remain; other volley ticks,
      // and all volleys once the cells are used up, fire two decoys at random points 120 +/- 30 px
      // to the side (mirrored when side is 0) and +/- 50 px vertically. For example, ticks 12 and
      // 20 fire decoys, and ticks 16 and 24 are aimed.
      if (((tickCount % 8) != 0) || (oIter >= listener.size()))
      {
        for (int i=0; i<2; ++i)
        {
          Bullet b = new Bullet();
          int xOff = 120 + MathUtil.randomOffset(30),
            yOff = MathUtil.randomOffset(50);
          if (side == 0)
          {
            xOff = -xOff;
          }
          b = fitToBounds(xOff, yOff, b);
          effects.add(b);
        }
      }
      else
      {
        Cell cell = (Cell)(listener.get(oIter));
        // The cursor advances even when the cell is null or its character cannot be found, and the
        // shake below still runs in those cases.
        ++oIter;
        if (cell != null)
        {
          Character ch = Character.findById((int)cell.characterId, cell.slot);
          if (ch != null)
          {
            Bullet b = new Bullet();
            int xOff = ch.posX - casterX,
              yOff = ch.posY - (ch.height / 2) - casterY;
            b.owner = ch;
            b = fitToBounds(xOff, yOff, b);
            effects.add(b);
          }
        }
        setTimedShake(3, 5, 10, false);
      }
    }
    Bullet b;
    for (int i=0; i<effects.size(); ++i)
    {
      b = (Bullet)(effects.get(i));
      b.update();
      if (b.age >= b.life)
      {
        gameScreen.spawnEffect((short)61, 0, b.x, b.y, side, anchor);
        // Only aimed bullets have an owner, so decoys splash without striking anyone.
        if (b.owner != null)
        {
          applyTurn(0, b.owner);
        }
        effects.remove(b);
        --i;
      }
    }
    if ((tickCount >= stepScideOffset) && (effects.size() == 0))
    {
      applyHits();
    }
  }

  private void updateDrop()
  {
    // Three drops, at ticks 10, 14 and 18, aimed at the target's mid-height unless isIdle(2).
    if ((((tickCount == 10) || (tickCount == 14)) || (tickCount == 18)) &&
      !isIdle(2))
    {
      Bullet b = new Bullet();
      int xOff = target.posX - casterX,
        yOff = target.posY - (target.height / 2) - casterY;
      b = fitToBounds(xOff, yOff, b);
      effects.add(b);
    }
    Bullet b;
    for (int i=0; i<effects.size(); ++i)
    {
      b = (Bullet)(effects.get(i));
      b.update();
      if (b.age >= b.life)
      {
        gameScreen.spawnEffect((short)61, 0, b.x, b.y, side, anchor);
        // Each landing strikes the target only when MathUtil.randomBelow(3) returns 0.
        if (MathUtil.randomBelow(3) == 0)
        {
          applyTurn(0, target);
        }
        effects.remove(b);
        --i;
      }
    }
    if ((tickCount >= stepScideOffset) && (effects.size() == 0))
    {
      applyHits();
    }
  }

  private void updateSpray()
  {
    // A single shot is fired four ticks before stepScideOffset.
    if ((tickCount == (stepScideOffset - 4)) && !isIdle(2))
    {
      Bullet b = new Bullet();
      int xOff = target.posX - casterX,
        yOff = target.posY - (target.height / 2) - casterY;
      b = fitToBounds(xOff, yOff, b);
      effects.add(b);
    }
    Bullet b;
    for (int i=0; i<effects.size(); ++i)
    {
      b = (Bullet)(effects.get(i));
      b.update();
      // Mode 150 picks variant 1 and mode 113 variant 0, both drawn as effect 60; any other mode
      // picks 2, which draws effects 34 and 87 with the current phase instead.
      int cF = 0;
      if (mode == 150)
      {
        cF = 1;
      }
      else if (mode != 113)
      {
        cF = 2;
      }
      if (b.age >= b.life)
      {
        if (cF < 2)
        {
          gameScreen.spawnEffect((short)60, cF, b.x, b.y, side, anchor);
        }
        else
        {
          gameScreen.spawnEffect((short)34, 0, b.x, b.y, side, anchor);
          gameScreen.spawnEffect((short)87, this.phase, b.x, b.y,
            side, anchor);
        }
        effects.remove(b);
        --i;
      }
    }
    if ((tickCount >= stepScideOffset) && (effects.size() == 0))
    {
      applyHits();
    }
  }

  private void updateTicks()
  {
    // Strikes on ticks 0, 3, 6 and 9, each with a spark within 15 px of the limit point and a
    // shake.
    if ((tickCount < 10) && ((tickCount % 3) == 0))
    {
      applyTurn(0, target);
      gameScreen.spawnEffect((short)1, 0, limitX + MathUtil.randomOffset(15),
        limitY + MathUtil.randomOffset(15), side, anchor);
      setTimedShake(3, 5, 10, false);
    }
    if (tickCount >= stepScideOffset)
    {
      applyHits();
    }
  }

  private void updateSweep()
  {
    // From tick 4 every particle in the list uses kind 2.
    if (tickCount == 4)
    {
      Particle p;
      for (int i=0; i<effects.size(); ++i)
      {
        p = (Particle)(effects.get(i));
        p.kind = 2;
      }
    }
    if (tickCount == 12)
    {
      for (int i=0; i<effects.size(); ++i)
      {
        Particle p = (Particle)(effects.get(i));
        // The particles are placed 20 px in front of the caster (to its right when side is 0), or
        // at casterX when isIdle(1) holds, and stacked 4 px apart from 28 above the caster's posY:
        // -28, -24, -20 and so on.
        if (!isIdle(1))
        {
          if (side == 0)
          {
            p.posX = caster.posX + 20;
          }
          else
          {
            p.posX = caster.posX - 20;
          }
        }
        else
        {
          p.posX = casterX;
        }
        p.posY = caster.posY - 28 + (i * 4);
        p.velX = velX;
      }
    }
    Particle s;
    for (int i=0; i<effects.size(); ++i)
    {
      s = (Particle)(effects.get(i));
      s.update();
      // Only the first particle is tested; every fourth tick it strikes the target if it is within
      // 30 px of it horizontally.
      if (!isIdle(2) && (i == 0) && ((tickCount % 4) == 0) &&
        (MathUtil.absolute(s.posX - target.posX) < 30))
      {
        gameScreen.spawnEffect((short)1, 0,
          target.posX + MathUtil.randomOffset(5),
          target.posY - (target.height / 2) + MathUtil.randomOffset(5),
          side, anchor);
        applyTurn(0, target);
      }
    }
    if (tickCount >= stepScideOffset)
    {
      if (!isIdle(1))
      {
        // At the end the caster is pinned and stopped; between tick 12 and the end it keeps pace
        // with the particles at velX.
        caster.pinned = true;
        caster.velX = 0;
      }
      applyHits();
    }
    else if (tickCount >= 12)
    {
      if (!isIdle(1))
      {
        caster.velX = velX;
      }
    }
  }

  private void updateSeekers()
  {
    // From tick 12, every 4 ticks until stepScideOffset.
    if ((tickCount > 10) && (tickCount < stepScideOffset) &&
      ((tickCount % 4) == 0))
    {
      // Each listener cell is used once through oIter, and its bullet carries the character as
      // owner; after the cells run out, shots land within 30 px of the target unless isIdle(2),
      // with no owner.
      if (oIter < listener.size())
      {
        Cell cell = (Cell)(listener.get(oIter));
        ++oIter;
        if (cell != null)
        {
          Character ch = Character.findById((int)cell.characterId, cell.slot);
          if (ch != null)
          {
            int xOff = ch.posX - casterX,
              yOff = ch.posY - (ch.height / 2) - casterY;
            Bullet b = new Bullet();
            b = fitToBounds(xOff, yOff, b);
            // A visual variant from randomBelow(3) is stored in the bullet's kind.
            b.kind = MathUtil.randomBelow(3);
            b.owner = ch;
            effects2.add(b);
          }
        }
      }
      else if (!isIdle(2))
      {
        int xOff = target.posX + MathUtil.randomOffset(30) - casterX,
          yOff = target.posY + MathUtil.randomOffset(30) -
            (target.height / 2) - casterY;
        Bullet b = new Bullet();
        b = fitToBounds(xOff, yOff, b);
        b.kind = MathUtil.randomBelow(3);
        effects2.add(b);
      }
    }
    Bullet b;
    for (int i=0; i<effects2.size(); ++i)
    {
      b = (Bullet)(effects2.get(i));
      b.update();
      // Owned bullets burst on their character's current mid-height and pass its id and kind on;
      // unowned ones burst where they stopped.
      if (b.age >= b.life)
      {
        if (b.owner != null)
        {
          gameScreen.spawnEffect((short)55, 0, b.owner.posX,
            b.owner.posY - (b.owner.height / 2),
            b.owner.id, b.owner.kind,
            side, anchor);
        }
        else
        {
          gameScreen.spawnEffect((short)55, 0, b.x, b.y, side, anchor);
        }
        effects2.remove(b);
        --i;
      }
    }
    if ((tickCount >= stepScideOffset) && (effects2.size() == 0))
    {
      applyHits();
    }
  }

  private void updateBounce()
  {
    for (int i=0; i<effects.size(); ++i)
    {
      Particle p = (Particle)(effects.get(i));
      // Each particle moves between posY 0 and -30; the direction flips before the move, so the
      // particle can pass a bound by up to one step. For example, velY 8 at posY 2 becomes -8 and
      // the particle moves to -6.
      if ((p.velY > 0) && (p.posY >= 0))
      {
        p.velY = -(p.velY);
      }
      else if ((p.velY < 0) && (p.posY <= -30))
      {
        p.velY = -(p.velY);
      }
      p.posY += p.velY;
    }
    if ((tickCount == 30) && !isIdle(1))
    {
      // Tick 30 moves the caster to the limit point unless isIdle(1).
      caster.posX = limitX;
      caster.posY = limitY;
    }
    if (tickCount >= stepScideOffset)
    {
      applyHits();
    }
  }

  private void updateSpiral()
  {
    // velocityY gains spanX each tick, so the vertical motion keeps speeding up while originX
    // drifts by deltaX thousandths per tick.
    velocityY += spanX;
    originX += deltaX;
    originY += velocityY;
    // On the end tick the emitter snaps to the limit point and effect 68 is spawned there.
    if (tickCount == stepScideOffset)
    {
      // originX is kept in thousandths of a pixel.
      originX = limitX * 1000;
      originY = limitY;
      gameScreen.spawnEffect((short)68, 0, limitX, limitY + 10,
        side, anchor);
    }
    if (tickCount < stepScideOffset)
    {
      Particle p;
      // Before the end, one particle is emitted per tick at the emitter's whole-pixel point;
      // originX 12500 gives posX 12. About one in three uses headLayer, the rest tailLayer.
      for (int i=0; i<1; ++i)
      {
        p = new Particle();
        p.posX = originX / 1000;
        p.posY = originY;
        if (MathUtil.randomBelow(3) == 0)
        {
          p.layer = headLayer;
        }
        else
        {
          p.layer = tailLayer;
        }
        effects.add(p);
      }
    }
    else if (effects.size() == 0)
    {
      // Hits wait until every trail particle has expired.
      applyHits();
    }
    Particle p;
    for (int i=0; i<effects.size(); ++i)
    {
      p = (Particle)(effects.get(i));
      ++(p.age);
      // Trail particles last 8 ticks.
      if (p.age >= 8)
      {
        effects.remove(p);
        --i;
      }
    }
  }

  private void updateRise()
  {
    // Debris starts aging after tick 10; nothing here removes it.
    if (tickCount > 10)
    {
      Bullet b;
      for (int i=0; i<debris.size(); ++i)
      {
        b = (Bullet)(debris.get(i));
        ++(b.age);
      }
    }
    // The end is timed from seedTime, not by tickCount.
    if ((game.time - seedTime) >= originIndex)
    {
      applyHits();
    }
  }

  private void updateTimeout()
  {
    if ((tickCount == 5) && !isIdle(1))
    {
      // Effect 30, variant 2, at the caster's mid-height, given the time left minus 200; for
      // originIndex 3000 and 500 elapsed that is 2300. The short cast wraps values outside -32768
      // to 32767.
      gameScreen.spawnEffect((short)30, 2, caster.posX,
        caster.posY - (caster.height / 2),
        (short)(originIndex - (game.time - seedTime) - 200L),
        side, anchor);
    }
    if ((game.time - seedTime) >= originIndex)
    {
      applyHits();
    }
  }

  private void updateRing()
  {
    if ((tickCount == 5) && !isIdle(1))
    {
      gameScreen.spawnEffect((short)30, 2, caster.posX,
        caster.posY - (caster.height / 2),
        (short)(originIndex - (game.time - seedTime) - 200L),
        side, anchor);
      // The caster's point is saved here and used as the origin for the waves below.
      casterX = caster.posX;
      casterY = caster.posY;
    }
    Particle p;
    if ((tickCount == 20) || (tickCount == 40))
    {
      // At ticks 20 and 40 a column of four particles, 20 px apart from 30 above casterY, starts
      // 20 * headingOffset ahead and moves 40 * headingOffset per step.
      for (int i=0; i<4; ++i)
      {
        p = new Particle();
        p.posX = casterX + (headingOffset * 20);
        p.posY = casterY - 30 + (i * 20);
        p.velX = (headingOffset * 40);
        effects.add(p);
      }
    }
    for (int i=0; i<effects2.size(); ++i)
    {
      p = (Particle)(effects2.get(i));
      ++(p.age);
      // A trail frame advances on each even age after 6, and the trail is removed once its frame
      // passes 2.
      if ((p.age > 6) && ((p.age % 2) == 0))
      {
        ++(p.frame);
      }
      if (p.frame > 2)
      {
        effects2.remove(p);
        --i;
      }
    }
    for (int i=0; i<effects.size(); ++i)
    {
      p = (Particle)(effects.get(i));
      ++(p.age);
      // A particle leaves a trail copy and steps forward at ages 1, 4, 7, 10 and 13, which is five
      // steps, for example 200 px with headingOffset 1, before it expires after age 13.
      if (((p.age % 3) == 1))
      {
        Particle p2 = new Particle();
        p2.posX = p.posX;
        p2.posY = p.posY;
        effects2.add(p2);
        p.posX += p.velX;
      }
      if (p.age > 13)
      {
        effects.remove(p);
        --i;
      }
    }
    if ((game.time - seedTime) >= originIndex)
    {
      applyHits();
    }
  }

  private void updateBurstRing()
  {
    // Waves at ticks 3, 9, 15, 21 and 27; tickCount / 6 is 0 to 4, so the columns sit 20, 60, 100,
    // 140 and 180 px times headingOffset ahead.
    if ((tickCount < 30) && ((tickCount % 6) == 3))
    {
      setTimedShake(3, 5, 10, false);
      for (int i=0; i<4; ++i)
      {
        gameScreen.spawnEffect((short)52, 0,
          casterX + (headingOffset * 20) +
            (headingOffset * (tickCount / 6) * 40),
          casterY - 30 + (i * 20),
          side, anchor);
      }
    }
    if (tickCount >= stepScideOffset)
    {
      applyHits();
    }
  }

  private void updateWaveRing()
  {
    Bullet b;
    for (int i=0; i<debris.size(); ++i)
    {
      b = (Bullet)(debris.get(i));
      // A debris bullet still at age 0 gets its shake and impact effects once, then is removed at
      // age 8.
      if (b.age == 0)
      {
        setTimedShake(2, 6, 10, false);
        gameScreen.spawnEffect((short)63, 0, b.x, b.y, side, anchor);
        gameScreen.spawnEffect((short)59, 0, b.x, b.y, side, anchor);
      }
      ++(b.age);
      if (b.age >= 8)
      {
        debris.remove(b);
        --i;
      }
    }
    // Waits for all debris to clear after stepScideOffset.
    if ((tickCount >= stepScideOffset) && (debris.size() == 0))
    {
      applyHits();
    }
  }

  private void updateRaise()
  {
    // Same as updateRise, but the debris starts aging only after tick 25.
    if (tickCount > 25)
    {
      Bullet b;
      for (int i=0; i<debris.size(); ++i)
      {
        b = (Bullet)(debris.get(i));
        ++(b.age);
      }
    }
    if ((game.time - seedTime) >= originIndex)
    {
      applyHits();
    }
  }

  private void updateAim()
  {
    if (tickCount == 5)
    {
      gameScreen.spawnEffect((short)30, 2, caster.posX,
        caster.posY - (caster.height / 2),
        (short)(originIndex - (game.time - seedTime) - 200L),
        side, anchor);
    }
    Character ch;
    // On roughly one call in six (randomBelow(6) == 0), the players list is scanned from oIter,
    // skipping the caster, for the first player within 220 of the caster.
    if (MathUtil.randomBelow(6) == 0)
    {
      for (int i=oIter; i<(gameScreen.players.size()); ++i)
      {
        ch = (Character)(gameScreen.players.get(i));
        // While the scan starts at the last entry, oIter is set back to 0 so the next scan can
        // wrap around if no one is found.
        if (oIter == (gameScreen.players.size() - 1))
        {
          oIter = 0;
        }
        if (ch == caster)
        {
          continue;
        }
        if (Character.distanceBetween(caster.posX, caster.posY, ch.posX,
          ch.posY) <= 220)
        {
          // The cursor moves past the marked player, wrapping to 0 at the end, so the next mark
          // goes to a different player where one is in range.
          oIter = i+1;
          if (oIter >= gameScreen.players.size())
          {
            oIter = 0;
          }
          gameScreen.spawnEffect((short)22, 0, ch.posX,
            ch.posY - (ch.height / 2),
            caster.id, caster.kind, (byte)caster.moveDir,
            anchor);
          break;
        }
      }
    }
    // Ends on the seedTime timer, or at once if isIdle(1) holds.
    if (((game.time - seedTime) >= originIndex) || isIdle(1))
    {
      applyHits();
    }
  }
}
