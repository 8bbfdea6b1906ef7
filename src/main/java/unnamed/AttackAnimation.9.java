/*
 * Runs one multi-tick attack animation. Each private update method is one attack style that reacts
 * to the current value of the inherited ticks counter. It spawns particles or projectiles into
 * effects2 (and effects3 for spawnWave), ages and removes them, and calls applyMode on characters
 * looked up from EntityList spawn entries through GameCharacter.find. Screen.addEffect places
 * visual effects at computed points. Phases that keep live objects call applyEffects only once
 * ticks has reached maxSteps and effects2 is empty, so trailing objects finish first. spawnIndex,
 * savedX2/savedY2 and victim carry state between calls and must be set before the phase that reads
 * them.
 */
package unnamed;

public final class AttackAnimation extends Entity
{
  private int[][] bendTable;
  private int damage;
  private int spawnIndex; // number of targets already handled by the current volley
  private int power;
  private int stage;
  private int[][] offsets;
  private int[][] offsets2;
  /**
   * Tick at which updateBurst stops laying trail particles and emits its single impact effect near
   * limitX/limitY.
   */
  private int limit;
  private Sprite[] sprite;
  private boolean active;
  /**
   * Character struck by the single-target phases (updatePlayerPhase, updateCaptureSequence,
   * updateSparks, updateFire), which read its position and height directly.
   */
  private GameCharacter victim;
  /**
   * Live objects of the current phase, either Particle or Projectile entries; each update method
   * casts entries back to the type it adds, so one phase's list must not mix both.
   */
  private ObjectList effects2;
  /**
   * Used only by spawnWave for the two centre bursts, which expire at their own lifetime rather
   * than after the fixed 3 ticks used for effects2.
   */
  private ObjectList effects3;
  /**
   * Shared scratch value: a saved target position in updatePlayerPhase and updateCaptureSequence,
   * the anchor updateFire returns posX to, and the scaled orbit offset in updateOrbit.
   */
  private int savedX2;
  private int savedY2;
  private int counter;

  /**
   * Expanding particle rings around posX/posY, then a hit on every listed target at tick 22.
   * applyEffects runs as soon as ticks reaches maxSteps, but the aging loops below still run on
   * that same call.
   */
  private void spawnWave()
  {
    if (ticks >= maxSteps)
    {
      applyEffects();
    }

    // Ring particles die at age 3; --i re-reads the slot that the removal shifted the next entry
    // into.
    for (int i = 0; i < effects2.size(); ++i)
    {
      Particle particle = (Particle)effects2.get(i);
      ++particle.age;
      if (particle.age >= 3)
      {
        effects2.remove(particle);
        --i;
      }
    }

    for (int i = 0; i < effects3.size(); ++i)
    {
      Particle particle = (Particle)effects3.get(i);
      ++particle.age;
      if (particle.age >= particle.lifetime)
      {
        effects3.remove(particle);
        --i;
      }
    }

    // Ticks 0 and 9 lay eight points 45 degrees apart on an ellipse with x radius 30 and y radius
    // 25; each radius times the cos or sin value is divided by 1000 before being added.
    if (ticks == 0 || ticks == 9)
    {
      int angle = 0;
      for (int n = 0; n < 8; ++n)
      {
        Particle particle;
        particle = new Particle(posX + (RandomUtil.cos(angle) * 30 / 1000), posY + (RandomUtil.sin(angle) * 25 / 1000));
        effects2.add(particle);
        angle += 45;
      }
    }

    if (ticks == 3 || ticks == 12)
    {
      int angle = 0;
      for (int n = 0; n < 12; ++n)
      {
        Particle particle;
        particle = new Particle(posX + (RandomUtil.cos(angle) * 40 / 1000), posY + (RandomUtil.sin(angle) * 30 / 1000));
        effects2.add(particle);
        angle += 30;
      }
    }

    // 16 steps of 22 degrees run from 0 to 330 degrees. The same tick also starts a kind 0 centre
    // burst in effects3 that lasts 4 ticks.
    if (ticks == 15)
    {
      int angle = 0;
      for (int n = 0; n < 16; ++n)
      {
        Particle particle;
        particle = new Particle(posX + (RandomUtil.cos(angle) * 55 / 1000), posY + (RandomUtil.sin(angle) * 35 / 1000));
        effects2.add(particle);
        angle += 22;
      }

      Particle particle;
      (particle = new Particle(posX, posY)).kind = 0;
      particle.lifetime = 4;
      effects3.add(particle);
    }

    if (ticks == 18)
    {
      Particle particle;
      (particle = new Particle(posX, posY)).kind = 1;
      particle.lifetime = 4;
      effects3.add(particle);
    }

    // Each spawn entry is resolved with GameCharacter.find and passed to applyMode with mode 2.
    // One closing effect is then placed at the wave centre.
    if (ticks == 22)
    {
      Spawn spawn;
      for (int i = 0; i < EntityList.size(); ++i)
      {
        if ((spawn = (Spawn)EntityList.get(i)) != null)
        {
          applyMode(2, GameCharacter.find((int)spawn.type, spawn.id));
        }
      }

      Screen.addEffect((short)121, 0, posX, posY, side, owner);
      return;
    }
  }

  /**
   * At tick 4 velocityX becomes waitTicks << 3, so 1 gives 8 and -1 gives -8. Every resolved
   * target is hit and gets its own effect. The phase ends at maxSteps without waiting on any list.
   */
  private void updateHold()
  {
    if (ticks == 4)
    {
      velocityX = waitTicks << 3;
      Spawn spawn;
      GameCharacter hit;
      for (int i = 0; i < EntityList.size(); ++i)
      {
        if ((spawn = (Spawn)EntityList.get(i)) != null && (hit = GameCharacter.find((int)spawn.type, spawn.id)) != null)
        {
          applyMode(2, hit);
          Screen.addEffect((short)42, 0, hit.x, hit.y, side, hit);
        }
      }
    }

    if (ticks >= maxSteps)
    {
      applyEffects();
    }
  }

  /**
   * Shots in this phase hit nothing on arrival. They alternate frames 2 and 3 by age parity, and
   * when they expire they leave an effect where they stopped.
   */
  private void updateProjectiles()
  {
    for (int i = 0; i < effects2.size(); ++i)
    {
      Projectile shot;
      (shot = (Projectile)effects2.get(i)).update();
      shot.frame = 2 + shot.age % 2;
      if (shot.age >= shot.life)
      {
        Screen.addEffect((short)122, 0, shot.x, shot.y, side, owner);
        effects2.removeAt(i);
        --i;
      }
    }

    // At tick 8 one shot per resolved target is aimed at the target's middle (y minus half its
    // height). configure derives the rest of the shot from that offset, and life is raised to at
    // least 3.
    if (ticks == 8)
    {
      Spawn spawn;
      GameCharacter hit;
      for (int i = 0; i < EntityList.size(); ++i)
      {
        if ((spawn = (Spawn)EntityList.get(i)) != null && (hit = GameCharacter.find((int)spawn.type, spawn.id)) != null)
        {
          Projectile shot;
          (shot = new Projectile()).x = posX;
          shot.y = posY;
          Projectile aimed;
          (aimed = configure(hit.x - shot.x, hit.y - hit.height / 2 - shot.y, shot)).aim = hit;
          aimed.frame = 1;
          if (aimed.life < 3)
          {
            aimed.life = 3;
          }

          effects2.add(aimed);
        }
        // Every entry is counted, null or not, so the loop below tops the volley up to five shots:
        // with spawnIndex at 0 and two entries, three untargeted shots follow.
        ++spawnIndex;
      }

      // Filler shots head 110 * waitTicks sideways plus random jitter, with aim left null. None
      // are added once five or more entries have been counted.
      for (int i = spawnIndex; i < 5; ++i)
      {
        Projectile shot;
        (shot = new Projectile()).x = posX;
        shot.y = posY;
        Projectile aimed;
        (aimed = configure(110 * waitTicks + RandomUtil.randomNonZero(50), RandomUtil.randomNonZero(40), shot)).aim = null;
        aimed.frame = 1;
        if (aimed.life < 3)
        {
          aimed.life = 3;
        }

        effects2.add(aimed);
      }
    }

    if (ticks >= maxSteps && effects2.size() == 0)
    {
      applyEffects();
    }
  }

  /**
   * isDead is true for ticks 0-3 and 9-12 and false otherwise. target sits beside victim from tick
   * 2 to tick 11, and victim is hit at tick 7.
   */
  private void updatePlayerPhase()
  {
    if (ticks >= 4 && (ticks < 9 || ticks >= 13))
    {
      target.isDead = false;
    }
    else
    {
      target.isDead = true;
    }

    // Saves target's position, then places target 30 * waitTicks to the side of victim and moves
    // the animation origin with it. targetGone(3) skips the whole step.
    if (ticks == 2 && !targetGone(3))
    {
      savedX2 = target.x;
      savedY2 = target.y;
      target.x = victim.x - waitTicks * 30;
      target.y = victim.y;
      posX = target.x;
      posY = target.y;
    }

    // Restores target to the position saved at tick 2.
    if (ticks == 11 && !targetGone(3))
    {
      target.x = savedX2;
      target.y = savedY2;
      posX = target.x;
      posY = target.y;
    }

    // The hit effect is jittered around a point 10 above victim's middle, then applyMode is called
    // on victim.
    if (ticks == 7)
    {
      Screen.addEffect((short)123, 1, victim.x + RandomUtil.randomNonZero(15), 
          victim.y - victim.height / 2 - 10 + RandomUtil.randomNonZero(15), side, owner);
      applyMode(2, victim);
    }

    if (ticks >= maxSteps)
    {
      applyEffects();
    }
  }

  /**
   * Every even tick from 10 to 18 fires a volley, five volleys in all. Aimed shots hit on arrival
   * and stay three more ticks before removal.
   */
  private void updateVolleys()
  {
    for (int i = 0; i < effects2.size(); ++i)
    {
      Projectile shot;
      (shot = (Projectile)effects2.get(i)).update();
      // Only aimed shots call applyMode, and only when age equals life.
      if (shot.age == shot.life && shot.aim != null)
      {
        Screen.addEffect((short)123, 3, shot.x, shot.y, side, owner);
        applyMode(2, shot.aim);
      }

      // A shot stays three ticks past its life; for example, life 6 means removal at age 9.
      if (shot.age >= shot.life + 3)
      {
        effects2.removeAt(i);
        --i;
      }
    }

    if (ticks >= 10 && ticks % 2 == 0 && ticks < 20)
    {
      // spawnIndex counts only non-null entries. Starting from 0 with every entry non-null, the
      // first volley brings it up to the list size and later volleys take the untargeted branch.
      // Any null entry keeps it below the size, so the targets are fired at again.
      if (spawnIndex < EntityList.size())
      {
        Spawn spawn;
        GameCharacter hit;
        for (int i = 0; i < EntityList.size(); ++i)
        {
          if ((spawn = (Spawn)EntityList.get(i)) != null)
          {
            if ((hit = GameCharacter.find((int)spawn.type, spawn.id)) != null)
            {
              Projectile shot;
              (shot = new Projectile()).x = posX;
              shot.y = posY;
              Projectile aimed;
              (aimed = configure(hit.x - shot.x, hit.y - hit.height / 2 - shot.y, shot)).aim = hit;
              aimed.frame = RandomUtil.randomInt(4);
              effects2.add(aimed);
            }
            ++spawnIndex;
          }
        }
      }
      else
      {
        // Untargeted shot aimed 150 * waitTicks out with random jitter; its life is extended by 5,
        // so it lasts longer than an aimed shot.
        Projectile shot;
        (shot = new Projectile()).x = posX;
        shot.y = posY;
        Projectile aimed;
        (aimed = configure(150 * waitTicks + RandomUtil.randomNonZero(50), RandomUtil.randomNonZero(40), 
                          shot)).aim = null;
        aimed.frame = RandomUtil.randomInt(4);
        aimed.life += 5;
        effects2.add(aimed);
      }
    }

    // target may act again from tick 20, after the last volley at tick 18.
    if (ticks == 20)
    {
      target.canAct = true;
    }

    if (ticks >= maxSteps && effects2.size() == 0)
    {
      applyEffects();
    }
  }

  /**
   * Every shot lands in this phase: at age == life it checks the tile under it, hits its aim if it
   * has one, and is removed at once.
   */
  private void updateShots()
  {
    for (int i = 0; i < effects2.size(); ++i)
    {
      Projectile shot;
      (shot = (Projectile)effects2.get(i)).update();
      // Only odd ages drop a trail effect, so trail points appear every other tick.
      if (shot.age % 2 == 1)
      {
        Screen.addEffect((short)66, 0, shot.x, shot.y, side, owner);
      }

      if (shot.age == shot.life)
      {
        int tile;
        // Tile values 0 and 2 get an extra pair of landing effects, the second placed 8 below the
        // first.
        if ((tile = Game.tileMap.tileAt(shot.x, shot.y)) == 0 || tile == 2)
        {
          Screen.addEffect((short)124, 0, shot.x, shot.y, side, owner);
          Screen.addEffect((short)125, 0, shot.x, shot.y + 8, side, owner);
        }

        if (shot.aim != null)
        {
          applyMode(2, shot.aim);
        }

        effects2.removeAt(i);
        --i;
      }
    }

    if (ticks == 10)
    {
      Spawn spawn;
      GameCharacter hit;
      for (int i = 0; i < EntityList.size(); ++i)
      {
        if ((spawn = (Spawn)EntityList.get(i)) != null && (hit = GameCharacter.find((int)spawn.type, spawn.id)) != null)
        {
          Projectile shot;
          (shot = new Projectile()).x = posX;
          shot.y = posY;
          Projectile aimed;
          (aimed = configure(hit.x - shot.x, hit.y - hit.height / 2 - shot.y, shot)).aim = hit;
          aimed.frame = 1;
          if (aimed.life < 3)
          {
            aimed.life = 3;
          }

          effects2.add(aimed);
        }
        ++spawnIndex;
      }

      // Filler shots here use randomSigned(60, 140) horizontally, independent of waitTicks, plus
      // random vertical jitter.
      for (int i = spawnIndex; i < 5; ++i)
      {
        Projectile shot;
        (shot = new Projectile()).x = posX;
        shot.y = posY;
        Projectile aimed;
        (aimed = configure(RandomUtil.randomSigned(60, 140), RandomUtil.randomNonZero(60), shot)).aim = null;
        aimed.frame = 1;
        if (aimed.life < 3)
        {
          aimed.life = 3;
        }

        effects2.add(aimed);
      }
    }

    if (ticks >= maxSteps && effects2.size() == 0)
    {
      applyEffects();
    }
  }

  /**
   * Shots start beside target and stick to their aim on arrival. They follow the aim for several
   * ticks before striking.
   */
  private void updateRetaliation()
  {
    for (int i = 0; i < effects2.size(); ++i)
    {
      Projectile shot;
      (shot = (Projectile)effects2.get(i)).update();
      // After arrival an aimed shot is re-pinned to its aim's middle on each update, so it tracks
      // a moving character.
      if (shot.age > shot.life && shot.aim != null)
      {
        shot.x = shot.aim.x;
        shot.y = shot.aim.y - shot.aim.height / 2;
      }

      // When age passes life + 5 the shot bursts, hits its aim and is removed. Only aimed shots
      // get this far, because untargeted ones are removed at age == life below.
      if (shot.age > shot.life + 5)
      {
        Screen.addEffect((short)123, 0, shot.x, shot.y, side, owner);
        applyMode(2, shot.aim);
        effects2.removeAt(i);
        --i;
      }

      // On arrival an untargeted shot bursts and is removed. An aimed shot has dx and dy zeroed
      // and snaps to its aim.
      if (shot.age == shot.life)
      {
        if (shot.aim == null)
        {
          Screen.addEffect((short)123, 0, shot.x, shot.y, side, owner);
          effects2.removeAt(i);
          --i;
        }
        else
        {
          shot.dx = 0;
          shot.dy = 0;
          shot.x = shot.aim.x;
          shot.y = shot.aim.y - shot.aim.height / 2;
        }
      }
    }

    // Fires only at tick 11 and only while targetGone(1) is false. The origin is 30 * waitTicks
    // beside target and 10 above its middle.
    if (ticks == 11 && !targetGone(1))
    {
      Spawn spawn;
      GameCharacter hit;
      for (int i = 0; i < EntityList.size(); ++i)
      {
        if ((spawn = (Spawn)EntityList.get(i)) != null && (hit = GameCharacter.find((int)spawn.type, spawn.id)) != null)
        {
          Projectile shot;
          (shot = new Projectile()).x = target.x + waitTicks * 30;
          shot.y = target.y - target.height / 2 - 10;
          Projectile aimed;
          (aimed = configure(hit.x - shot.x, hit.y - hit.height / 2 - shot.y, shot)).aim = hit;
          aimed.frame = 1;
          effects2.add(aimed);
        }
        ++spawnIndex;
      }

      // Fills up to five shots, counting from spawnIndex's current value. These use frame 0, while
      // aimed shots use frame 1.
      for (int i = spawnIndex; i < 5; ++i)
      {
        Projectile shot;
        (shot = new Projectile()).x = target.x + waitTicks * 30;
        shot.y = target.y - target.height / 2 - 10;
        Projectile aimed;
        (aimed = configure(RandomUtil.randomSigned(60, 140), RandomUtil.randomNonZero(60), shot)).aim = null;
        aimed.frame = 0;
        if (aimed.life < 3)
        {
          aimed.life = 3;
        }

        effects2.add(aimed);
      }
    }

    if (ticks >= maxSteps && effects2.size() == 0)
    {
      applyEffects();
    }
  }

  /**
   * isDead is true before tick 4. target is moved beside victim at tick 2, and victim is hit at
   * tick 14.
   */
  private void updateCaptureSequence()
  {
    if (ticks < 4)
    {
      target.isDead = true;
    }
    else
    {
      target.isDead = false;
    }

    if (ticks == 2 && !targetGone(3))
    {
      savedX2 = target.x;
      savedY2 = target.y;
      // targetGone(2) blocks only the move. The position is still saved, and the effect below is
      // still placed at the current posX/posY.
      if (!targetGone(2))
      {
        target.x = victim.x - waitTicks * 30;
        target.y = victim.y;
        posX = target.x;
        posY = target.y;
      }

      // This addEffect overload takes an extra 140 before side; the effect is placed 10 above
      // target's middle at the animation origin.
      Screen.addEffect((short)30, 0, posX, posY - target.height / 2 - 10, 140, side, owner);
    }

    if (ticks == 14)
    {
      Screen.addEffect((short)123, 0, victim.x + RandomUtil.randomNonZero(15), 
          victim.y - victim.height / 2 - 15 + RandomUtil.randomNonZero(15), side, owner);
      applyMode(2, victim);
    }

    if (ticks >= maxSteps)
    {
      applyEffects();
    }
  }

  /**
   * A single particle is launched at tick 10 and strikes victim when its own age reaches 10.
   */
  private void updateSparks()
  {
    for (int i = 0; i < effects2.size(); ++i)
    {
      Particle particle;
      (particle = (Particle)effects2.get(i)).update();
      // Starting from 9, vy drops by 1 per update up to age 10 and by 2 per update after that.
      if (particle.age > 10)
      {
        particle.vy -= 2;
      }
      else
      {
        --particle.vy;
      }

      // The hit is keyed to particle age, not ticks, and is skipped when targetGone(2).
      if (particle.age == 10 && !targetGone(2))
      {
        Screen.addEffect((short)123, 0, victim.x, victim.y - victim.height / 2, side, owner);
        applyMode(2, victim);
      }

      if (particle.age >= particle.lifetime)
      {
        effects2.remove(particle);
        --i;
      }
    }

    if (ticks == 10)
    {
      Particle particle = new Particle();
      // Uses limitX/limitY when targetGone(2); otherwise the origin is victim's middle.
      int originX = this.limitX;
      int originY = this.limitY;
      if (!targetGone(2))
      {
        originX = victim.x;
        originY = victim.y - victim.height / 2;
      }

      // The start is 240 * waitTicks behind the origin, exactly ten times vx (24 * waitTicks),
      // which matches the ten ticks before the age-10 hit. It also starts 55 above the origin.
      particle.x = originX - waitTicks * 240;
      particle.vx = 24 * waitTicks;
      particle.y = originY - 55;
      particle.vy = 9;
      particle.side = side;
      particle.lifetime = 20;
      effects2.add(particle);
    }

    if (ticks >= maxSteps && effects2.size() == 0)
    {
      applyEffects();
    }
  }

  /**
   * From tick 10 the origin shifts and gains horizontal velocity, then each tick lays a 12-tick
   * particle on the ellipse. At tick 20 every target gets applyMode with mode 1 rather than 2.
   */
  private void updateOrbit()
  {
    for (int i = 0; i < effects2.size(); ++i)
    {
      Particle particle = (Particle)effects2.get(i);
      ++particle.age;
      if (particle.age >= particle.lifetime)
      {
        effects2.removeAt(i);
        --i;
      }
    }

    if (ticks == 10)
    {
      // The origin moves 20 * waitTicks sideways, and a further 30 to the left when side is 0.
      posX += waitTicks * 20;
      if (side == 0)
      {
        posX -= 30;
      }

      scaleBase = 5;
      velocityX = waitTicks * scaleBase;
    }

    if (ticks > 10)
    {
      // point on a growing ellipse, advancing 30 degrees per tick
      int angle = 360 - ticks % 12 * 30;
      // The radius grows by 3 every 4 ticks and the x axis is two thirds of it. At tick 11 the
      // angle is 30 and the radius is 26 + 2 * 3 = 32, so the x amplitude is 64 / 3 = 21. Both
      // offsets are divided by 1000 when placed.
      int radius = 26 + ticks / 4 * 3;
      savedX2 = RandomUtil.cos(RandomUtil.normalizeAngle(angle)) * ((radius << 1) / 3);
      savedY2 = RandomUtil.sin(RandomUtil.normalizeAngle(angle)) * radius;
      // No particles are added from maxSteps on, so effects2 can empty and the phase can finish.
      if (ticks < maxSteps)
      {
        Particle particle;
        (particle = new Particle(posX + savedX2 / 1000, posY + savedY2 / 1000)).lifetime = 12;
        effects2.add(particle);
      }
    }

    if (ticks == 20)
    {
      Spawn spawn;
      GameCharacter hit;
      for (int i = 0; i < EntityList.size(); ++i)
      {
        if ((spawn = (Spawn)EntityList.get(i)) != null && (hit = GameCharacter.find((int)spawn.type, spawn.id)) != null)
        {
          applyMode(1, hit);
        }
      }
    }

    if (ticks >= maxSteps && effects2.size() == 0)
    {
      applyEffects();
    }
  }

  /**
   * Before tick limit, a 6-tick particle is left at posX/posY on each tick. At tick limit, one
   * effect lands within a random offset of limitX/limitY.
   */
  private void updateBurst()
  {
    for (int i = 0; i < effects2.size(); ++i)
    {
      Particle particle;
      (particle = (Particle)effects2.get(i)).update();
      if (particle.age >= particle.lifetime)
      {
        effects2.removeAt(i);
        --i;
      }
    }

    Particle particle;
    if (ticks == limit)
    {
      Screen.addEffect((short) 1, 0, limitX + RandomUtil.randomNonZero(12), limitY + RandomUtil.randomNonZero(12), side, owner);
    }
    else if(ticks < limit)
    {
      particle = new Particle();
      particle.x = posX;
      particle.y = posY;
      particle.lifetime = 6;
      effects2.add(particle);
    }

    if (ticks >= maxSteps && effects2.size() == 0)
    {
      applyEffects();
    }
  }

  /**
   * A 5-tick particle is laid at posX/posY on every tick before maxSteps, and one effect is placed
   * at limitX/limitY exactly at maxSteps. The phase completes once those particles age out.
   */
  private void updateFlash()
  {
    Particle particle;
    for (int i = 0; i < effects2.size(); ++i)
    {
      particle = (Particle)effects2.get(i);
      ++particle.age;
      if (particle.age >= particle.lifetime)
      {
        effects2.removeAt(i);
        --i;
      }
    }

    if (ticks < maxSteps)
    {
      (particle = new Particle(posX, posY)).lifetime = 5;
      effects2.add(particle);
    }

    if (ticks == maxSteps)
    {
      Screen.addEffect((short)25, 4, limitX, limitY, side, owner);
    }

    if (ticks >= maxSteps && effects2.size() == 0)
    {
      applyEffects();
    }
  }

  /**
   * Indexes buffer by ticks below maxSteps, so buffer needs at least maxSteps entries. repeatCount
   * 1 draws particle columns; any other value adds a single particle only on ticks whose buffer
   * entry is 2.
   */
  private void updateFire()
  {
    if (ticks == 2 || ticks == 4 || ticks == 6)
    {
      // Resets posX to 24 * waitTicks behind savedX2. This method never writes savedX2, so it must
      // already hold the anchor.
      posX = savedX2 - waitTicks * 24;
    }

    // The check comes before the add, so from 0 with waitTicks 1 the velocity climbs 2, 4, ... up
    // to 22.
    if (ticks >= 7 && velocityX <= 20)
    {
      velocityX += waitTicks << 1;
    }

    if (ticks == 8)
    {
      applyMode(2, victim);
      // repeatCount is narrowed to a byte for this effect's variant argument. The point is 10 *
      // waitTicks ahead of posX and 5 above target's middle.
      Screen.addEffect((short)132, (byte)this.repeatCount, posX + waitTicks * 10, target.y - target.height / 2 - 5, 0, side, owner);
    }

    for (int i = 0; i < effects2.size(); ++i)
    {
      Particle particle;
      (particle = (Particle)effects2.get(i)).update();
      // With repeatCount 0, particles switch to kind 0 at age 2.
      if (this.repeatCount == 0 && particle.age == 2)
      {
        particle.kind = 0;
      }

      if (particle.age >= particle.lifetime)
      {
        effects2.remove(particle);
        --i;
      }
    }

    if (ticks < maxSteps)
    {
      Particle particle;
      if (this.repeatCount == 1)
      {
        // a column of buffer[ticks] + 1 particles, the middle ones lasting longest
        for (int row = 0; row <= buffer[ticks]; ++row)
        {
          (particle = new Particle()).x = posX;
          // Rows are 20 apart and centred on posY. buffer[ticks] 2 gives rows at posY-20, posY and
          // posY+20 lasting 2, 4 and 2 ticks; 4 gives lifetimes 2, 4, 6, 4, 2; 0 or 1 give 2 for
          // every row.
          particle.y = posY - buffer[ticks] * 10 + row * 20;
          if (buffer[ticks] >= 2)
          {
            if (buffer[ticks] == 2)
            {
              if (row == 1)
              {
                particle.lifetime = 4;
              }
              else
              {
                particle.lifetime = 2;
              }
            }
            else if (buffer[ticks] == 3)
            {
              if (row == 1 || row == 2)
              {
                particle.lifetime = 4;
              }
              else
              {
                particle.lifetime = 2;
              }
            }
            else if (row == 2)
            {
              particle.lifetime = 6;
            }
            else if (row == 1 || row == 3)
            {
              particle.lifetime = 4;
            }
            else
            {
              particle.lifetime = 2;
            }
          }
          else
          {
            particle.lifetime = 2;
          }

          effects2.add(particle);
        }
      }
      else if (buffer[ticks] == 2)
      {
        (particle = new Particle()).x = posX;
        particle.y = posY;
        particle.kind = 1;
        particle.lifetime = 4;
        effects2.add(particle);
      }
    }

    if (ticks >= maxSteps && effects2.size() == 0)
    {
      applyEffects();
    }
  }

  /**
   * Holds the effect range from tick 2 to 22 and places the origin at tick 15 relative to the
   * display centre. From tick 22, every even tick up to 32 strikes either the listed targets or
   * random points near target.
   */
  private void updateIntro()
  {
    if (ticks >= 2 && ticks <= 22)
    {
      setEffectRange(2, 5, 12, true);
    }

    if (ticks == 15)
    {
      // Offsets are target's distance from Screen.focus, with the vertical one halved, added to
      // the display centre with small random jitter. savedX2/savedY2 become a point about 90 to
      // the left.
      int offsetX = target.x - Screen.focus.x;
      int offsetY = (target.y - Screen.focus.y) / 2;
      posX = Display.centerX + 30 + RandomUtil.randomNonZero(10) + offsetX;
      posY = Display.centerY + RandomUtil.randomNonZero(10) + offsetY;
      savedX2 = posX - 90 + RandomUtil.randomNonZero(10);
      savedY2 = posY + RandomUtil.randomNonZero(10);
    }

    if (ticks == 22)
    {
      Screen.addEffect((short)133, 0, target.x, target.y, side, owner);
      // pendingState 0xf3 adds a second effect here and lets the strikes below randomly use
      // variant 1.
      if (pendingState == 0xf3)
      {
        Screen.addEffect((short)113, 2, target.x, target.y, side, owner);
      }

      target.y += 3;
    }

    // variant is reset once per call, but once set to 1 inside the loop it stays 1 for the
    // remaining entries of that call.
    int variant = 0;
    if (ticks >= 22 && ticks % 2 == 0 && ticks <= 32)
    {
      if (spawnIndex < EntityList.size())
      {
        GameCharacter hit;
        for (int i = 0; i < EntityList.size(); ++i)
        {
          // Entries are read at spawnIndex, which advances on each pass, rather than at i.
          // Starting from 0, the first strike walks the whole list and leaves spawnIndex at its
          // size, so later strikes take the random branch.
          Spawn spawn = (Spawn)EntityList.get(spawnIndex);
          if (pendingState == 0xf3 && RandomUtil.randomInt(2) == 0)
          {
            variant = 1;
          }

          if (spawn != null && (hit = GameCharacter.find((int)spawn.type, spawn.id)) != null)
          {
            applyMode(2, hit);
            Screen.addEffect((short)134, variant, hit.x, hit.y, side, owner);
          }

          ++spawnIndex;
        }
      }
      else
      {
        if (pendingState == 0xf3 && RandomUtil.randomInt(2) == 0)
        {
          variant = 1;
        }

        // With no listed targets left, each strike lands at a random point around target.
        Screen.addEffect((short)134, variant, target.x + RandomUtil.randomSigned(110, 140), target.y + RandomUtil.randomSigned(10, 40), side, owner);
      }
    }

    if (ticks >= maxSteps && effects2.size() == 0)
    {
      applyEffects();
    }
  }
}
