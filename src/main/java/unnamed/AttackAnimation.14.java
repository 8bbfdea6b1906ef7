/*
 * Runs the per-tick visuals and movement for one attack, with one private handler per attack
 * style. Each handler reads the inherited tick count, maxSteps, host, side, owner, screen, launch
 * point (posX/posY), end point (endX/endY) and pendingState, then queues effects through screen.
 * Projectile or particle objects live in effects2: a handler adds them, advances or ages them
 * every tick, and removes each one as it finishes. A handler casts every entry to either Particle
 * or Projectile, so the pool must hold only one kind during an attack. Handlers finish by calling
 * applyEffects, usually once ticks reach maxSteps and effects2 is empty.
 */
package unnamed;

/**
 * Holds the state of one running attack: the target, saved host coordinates, a cursor into
 * EntityList, offset rows and two effect pools. The tick counter and the other shared fields are
 * inherited.
 */
public final class AttackAnimation extends Entity {

  // target of the current attack

  private Character target;

  // index into the host's EntityList for the next projectile

  private int spawnIndex;

  // coordinates saved between ticks

  private int savedX;

  /**
   * Paired with savedX. The sweep and volley handlers put the host back at these coordinates on
   * their return tick, so both must hold the start position before that tick.
   */
  private int savedY;

  /**
   * Rows read by updateRampAttack, where tick t uses row (t - 2) / 2. The first value of the row
   * shifts the launch point.
   */
  private int[][] offsets2;

  // effect pools for
  // multi-stage attack visuals

  private ObjectList effects2;

  /**
   * Second projectile pool. Only updateRampAttack advances it, and only when pendingState is 301.
   */
  private ObjectList effects3;

  /**
   * Base x for updateSpawnedShots, which launches shots from 20 pixels to the side the host faces.
   */
  private int savedX2;

  private int counter;

  // render attack animation

  private void paintWarnings()
  {
    // On tick 7 a timed effect is placed at the top of the host's head (host.y minus its full
    // height), with 250 as the timing argument.
    if (ticks == 7 && !targetGone(1))
      screen.addTimedEffect((short)30, 0, host.x, host.y - host.height, 250, side, owner);
    // Ticks 4 and 16 place a pair of effect-16 frames at the host's mid height. The second frame
    // sits 20 pixels further in the attack direction, which is left when side is 0.
    if ((ticks == 4 || ticks == 16) && !targetGone(1))
    {
      int nx = 20;
      if (side == 0)
        nx = -20;
      if (!targetGone(1))
      {
        screen.addEffect((short)16, 0, posX, host.y - (host.height / 2) - 10, side, owner);
        screen.addEffect((short)16, 1, posX + nx, host.y - (host.height / 2) - 10, side, owner);  
      }
    }
    // This block reads both target and host, and in this class such blocks are guarded with
    // targetGone(3). The effect is tied to the target's id and kind, and its flag is 2 when the
    // host stands left of the target.
    if (!targetGone(3) && (ticks == 5 || ticks == 17))
    {
      int nx = 0;
      if (host.x < target.x)
        nx = 2;
      // The source point is 18 pixels from host.x toward the attack side.
      int ng = 18;
      if (side == 0)
        ng = -18;
      screen.addTargetedEffect((short)27, 1, host.x + ng, host.y - host.footOffset - (host.height / 2), target.objectId, target.kind, (byte)nx, owner);
    }

    // end attack

    if (ticks >= maxSteps && effects2.size() == 0)
    {
      // Taken on every call from maxSteps onward while effects2 is empty. It places the closing
      // effect at endX/endY and then calls applyEffects.
      screen.addEffect((short)1, 0, endX, endY, side, owner);
      applyEffects();
    }
  }

  // render strike effects

  private void paintStrikeEffects()
  {
    // attack move 
    
    if (ticks == 5)
    {
      // There are three strikes, on ticks 5, 10 and 15. Each applies a mode to the target, shows
      // effect 10 or 19 plus 93 at the target's middle, and places an effect-16 frame beside the
      // host, mirrored when side is 0.
      int nx = 20;
      if (side == 0)
        nx = -20;
      applyMode(0, target);
      if (!targetGone(2))
      {
        screen.addEffect((short)10, 0, target.x, target.y - (target.height / 2), side, owner);
        screen.addEffect((short)93, 0, target.x, target.y - (target.height / 2), side, owner);
      }
      if (!targetGone(1))
        screen.addEffect((short)16, 1, posX + nx, host.y - (host.height / 2) - 10 + 5, side, owner);
    }

    // attack move
    
    if (ticks == 10)
    {
      // The second strike reaches 30 pixels out and uses frame 2 without the extra -10. Worked:
      // with host.y 200 and height 40, the frame-1 effects sit at y 175 (200-20-10+5) and frame 2
      // sits at y 185.
      int nx = 30;
      if (side == 0)
        nx = -30;
      applyMode(0, target);
      if (!targetGone(2))
      {
        screen.addEffect((short)10, 0, target.x, target.y - (target.height / 2), side, owner);
        screen.addEffect((short)93, 0, target.x, target.y - (target.height / 2), side, owner);
      }
      if (!targetGone(1))
        screen.addEffect((short)16, 2, posX + nx, host.y - (host.height / 2) + 5, side, owner);
    }

    // attack move
    
    if (ticks == 15)
    {
      int nx = 20;
      if (side == 0)
        nx = -20;
      // The third strike uses mode 1 and effect 19 where the first two use mode 0 and effect 10.
      applyMode(1, target);
      if (!targetGone(2))
      {
        screen.addEffect((short)19, 0, target.x, target.y - (target.height / 2), side, owner);
        screen.addEffect((short)93, 0, target.x, target.y - (target.height / 2), side, owner);
      }
      if (!targetGone(1))
        screen.addEffect((short)16, 1, posX + nx, host.y - (host.height / 2) - 10 + 5, side, owner);
    }
    
    // all effects finished

    if (ticks >= maxSteps)
      applyEffects();
  }

  // slide the host forward, then strike

  private void updateApproach()
  {
    // Ending here is not a return, so the slide and strike code below still runs in the same call.
    // The busy flag is cleared only when the host is screen.localPlayer.
    if (ticks >= maxSteps || targetGone(1))
    {
      applyEffects();
      if (host == screen.localPlayer)
        screen.setBusy(false);
    }
    
    // slide forward
    
    if (ticks < 7)
    {
      // While ticks is below 7 the host slides at three times its speed: negative x when side is
      // 0, positive otherwise.
      if (side == 0)
        host.velX = -host.speed * 3;
      else
        host.velX = host.speed * 3;
    }
    
    // stop movement
    
    else
      host.velX = 0;
      
    // strike
    
    if (ticks == 7)
    {
      // Tick 7 is the first tick at rest, so the strike lands right after the slide. Hit and flash
      // are scattered by randomNonZero(15) in x and randomInRange(0, (height/4)*3) above the feet,
      // e.g. randomInRange(0, 30) for height 40. Effect 0 is placed 20 pixels in front of the
      // host.
      applyMode(1, target);
      int nx = 20;
      if (side == 0)
        nx = -20;
      screen.addEffect((short)1, 0, target.x + RandomUtil.randomNonZero(15), target.y - RandomUtil.randomInRange(0, (target.height / 4) * 3), side, owner);
      screen.addEffect((short)93, 0, target.x + RandomUtil.randomNonZero(15), target.y - RandomUtil.randomInRange(0, (target.height / 4) * 3), side, owner);
      screen.addEffect((short)0, 0, host.x + nx, host.y - (host.height / 2) + 2, side, owner);
    }
  }

  private void updateProjectiles2()
  {
    // The dash runs only while ticks is below maxSteps and targetGone(1) is false. Otherwise the
    // else branch ends the attack at once.
    if (ticks < maxSteps && !targetGone(1))
    {
      if (ticks < 6)
      {
        if (side == 0)
          host.velX = -host.speed * 3;
        else
          host.velX = host.speed * 3;
        // On odd dash ticks a trail particle is dropped half a step behind the host. With velX 12
        // it sits 6 pixels left of host.x.
        if (ticks % 2 == 1)
        {
          Particle effectE = new Particle(host.x - host.velX / 2, host.y);
          effects2.add(effectE);
        }
      } else
        host.velX = 0;
      
      // Particles age by one per call and are dropped once age/2 reaches 3, which is age 6 through
      // integer division. The i-- revisits the index after removal so the next entry is not
      // skipped.
      for (int i = 0; i < effects2.size(); i++) {
        Particle effectE = (Particle)effects2.get(i);
        effectE.age++;
        if (effectE.age / 2 >= 3)
        {
          effects2.remove(effectE);
          i--;
        }
      }
      
      // strike
      
      if (ticks == 6)
      {
        // Tick 6 is the same call that sets velX to 0, so the strike coincides with the stop. It
        // applies mode 2, places effect 8 on the target and effect 0 20 pixels ahead of the host.
        applyMode(2, target);
        int nx = 20;
        if (side == 0)
          nx = -20;
        screen.addEffect((short)8, 0, target.x, target.y - host.height / 2, side, owner);
        screen.addEffect((short)0, 0, host.x + nx, host.y - (host.height / 2) + 2, side, owner);
      }
    } else 
    {
      applyEffects();
      if (host == screen.localPlayer)
        screen.setBusy(false);
    }      
  }
  
  // spawn projectiles from host's list attributes
  
  private void updateSpawnedShots()
  {
    // launch point follows the side the host faces
    
    if (!targetGone(1))
    {
      // The launch point moves 20 pixels left of savedX2 when facing is 0 and right otherwise.
      // posY is not changed here.
      if (host.facing == 0) 
        posX = (savedX2 - 20);
      else
        posX = (savedX2 + 20);
    }
    
    // create projectiles
    
    if (ticks > 5 && 
       (pendingState == 55 || pendingState == 31 || ticks >= 10) 
         && ticks % 3 == 0 && ticks <= maxSteps)
    {
      // Reached only on firing ticks: after tick 5, every third tick, up to and including
      // maxSteps. States 55 and 31 fire from tick 6 (6, 9, 12...), while others wait for tick 10
      // (12, 15...). Each firing tick consumes one EntityList entry, so n entries yield at most n
      // aimed shots.
      if (spawnIndex < EntityList.size()) {
        
        // one spawned entity = shoot one projectile at it
        
        Spawn magicE = (Spawn)EntityList.get(spawnIndex);
        // The cursor advances even when the entry is null or its character is not found, so a
        // missing entry costs a firing tick instead of stalling the queue.
        spawnIndex++;
        if (magicE != null) 
        {
          Character currEntity = Character.find((int) magicE.typeId, magicE.variant);
          if (currEntity != null)
          {
            // aim above the entity's feet
            int nudge = currEntity.height / 2;
            // States 56, 191 and 223 aim 20 pixels above the character's top instead of its
            // middle. Worked: height 40 gives a nudge of 60 rather than 20.
            if (pendingState == 56 || pendingState == 191 || pendingState == 223)
              nudge = (currEntity.height + 20);
              
            // project to entity's position
            
            Projectile shotE = configure(currEntity.x - posX, currEntity.y - nudge - posY, new Projectile());
            // The actor is kept so that on landing the hit effect can be tied to it instead of to
            // the impact point.
            shotE.targetActor = currEntity;
            effects2.add(shotE);
          }
        }
      } else if (pendingState == 223 && !Game.frozen) 
      {
        // extra projectiles once every spawn has been targeted
        
        int nx = 0;
        // Once the list is used up, state 223 keeps firing while Game.frozen is false. These shots
        // go to random offsets from the launch point and carry no targetActor.
        Projectile shotE2 = configure(RandomUtil.randomNonZero(100), -50 + RandomUtil.randomNonZero(60), new Projectile());
        effects2.add(shotE2);
      }
    }
    
    // projectile rendering
    
    for (int i = 0; i < effects2.size(); i++) 
    {
      // animate
      
      Projectile shotE2 = (Projectile)effects2.get(i);
      // Every shot, aimed or random, is advanced here. A shot lands when elapsed reaches duration.
      shotE2.update();
      
      // target has been reached, display final effect
      
      if (shotE2.elapsed >= shotE2.duration) 
      {
        // The landing effect depends on pendingState: 38 for state 31, 41 for 55, and effect 39
        // with frame 0, 1 or 2 for 56, 191 and 223. Any other state gets only the closing flash.
        if (pendingState == 31)
          screen.addEffect((short)38, 0, shotE2.impactX, shotE2.impactY, side, owner);
        else if (pendingState == 55)
          screen.addEffect((short)41, 0, shotE2.impactX, shotE2.impactY, side, owner);
        else if (pendingState == 56 || pendingState == 191
          || pendingState == 191 || pendingState == 223)
        {
           setEffectRange(5, 5, 10, true);
           int m = 0;
           if (pendingState == 191)
             m = 1;
           else if (pendingState == 223)
             m = 2;
             
           // homing projectile hit effect 

           if (shotE2.targetActor == null)
           {
             screen.addEffect((short)39, m, shotE2.impactX, shotE2.impactY, side, owner);
           }
           else
           {
             // An aimed shot ties effect 39 to the actor's id and kind, placed 20 pixels above the
             // actor's top.
             screen.addTargetedEffect(
               (short)39,
               m,
               shotE2.targetActor.x,
               shotE2.targetActor.y 
                 - shotE2.targetActor.height
                 - 20,
               shotE2.targetActor.objectId,
               shotE2.targetActor.kind,
               (byte)0,
               owner);
           }
        }
        
        // always end with the hit flash
        
        screen.addEffect((short)93, 1, shotE2.impactX, shotE2.impactY, side, owner);
        // Removing the shot and stepping i back keeps the loop on the element that moved into this
        // slot.
        effects2.remove(shotE2);
        i--;
      }
    }

    // The attack ends only after ticks have passed maxSteps (strictly greater) and every shot in
    // flight has landed, so shots fired on the last tick still finish.
    if (ticks > maxSteps && effects2.size() == 0)
      applyEffects();
  }
  
  // charge-up effects on the target
  
  private void paintChargeAnimation()
  {
    if (ticks < maxSteps)
    {
      // Fires on ticks 5, 10, 15 and so on while below maxSteps; with maxSteps 20 that is 5, 10
      // and 15. State 16 applies mode 0 with effect 3, state 51 applies mode 1 with effect 1, and
      // every state adds a scattered flash 93 frame 1.
      if (ticks > 4 && ticks % 5 == 0) 
      {
        if (!targetGone(2))
        {
          // effect depends on the attack type
          
          if (pendingState == 16)
          {
            applyMode(0, target);
            screen.addEffect((short)3, 0, target.x + RandomUtil.randomNonZero(15), target.y - RandomUtil.randomInRange(0, (target.height / 4) * 3), side, owner);
          }
          else if (pendingState == 51)
          {
            applyMode(1, target);
            screen.addEffect((short)1, 0, target.x + RandomUtil.randomNonZero(15), target.y - RandomUtil.randomInRange(0, (target.height / 4) * 3), side, owner);
          }
          screen.addEffect((short)93, 1, target.x + RandomUtil.randomNonZero(15), target.y - RandomUtil.randomInRange(0, (target.height / 4) * 3), side, owner);
        }
      }
    } else
      applyEffects();
  }
  
  // move the host for a period of time,
  // then release it with an effect at the end

  private void updateCapture()
  {
    // While the attack runs, the stored velocityX/velocityY are copied onto the host on every
    // call.
    if (ticks < maxSteps && !targetGone(1)) 
    {
      // move with the stored velocity unless the next tile blocks it
      
      host.velX = velocityX;
      host.velY = velocityY;
      // The tile checked is at the host's next position, its current position plus velocity. If
      // that tile is blocked, both components are zeroed and the host stays put for that tick.
      if (Config2.isBlocked(
          Game.TileMap.getTile(
            host.x + host.velX,
            host.y + host.velY)))
      {
        host.velX = 0;
        host.velY = 0;
      }
    } else 
    {
      // On release, a present host is stopped, its isDead flag is cleared and its script, if any,
      // is set back to state 0.
      if (!targetGone(1))
      {
        host.velX = 0;
        host.velY = 0;
        host.isDead = false;
        if (host.script != null)
          host.script.setState((byte)0);
      }
      
      // effect to signal end of attack
      
      int nx = 30;
      if (side == 0)
        nx = -30;
      if (!targetGone(1))
      {
        // State 29 ends with mode 2 and effect 26 placed 5 pixels above host.y. Other states use
        // effect 19 at mid height with mode 1. Both add flash 93 30 pixels toward the attack side.
        if (pendingState == 29)
        {
          applyMode(2, target);
          screen.addEffect((short)26, 0, host.x + nx, host.y - 5, side, owner);
        } else
        {
          screen.addEffect(
            (short)19, 
            0, 
            host.x + nx,
            host.y - host.height / 2, 
            side, 
            owner);
          applyMode(1, target);
        }
        screen.addEffect((short)93, 0, host.x + nx, host.y - (host.height / 2), side, owner);
      }
      // applyEffects runs on this branch whether or not the host is still there.
      applyEffects();
    }
  }

  // fire a projectile from the current position to the end point
  // and burst at the end point when it lands

  private void updateBulletBursts()
  {
    
    // The check comes before the pool is advanced, so the end is seen one call after the last
    // projectile is removed.
    if (ticks >= maxSteps && effects2.size() == 0)
      applyEffects();

    for (int i = 0; i < effects2.size(); i++)
    {
      Projectile mslE = (Projectile)effects2.get(i);
      mslE.update();
      if (mslE.elapsed >= mslE.duration) 
      {
        // Either phase bursts at endX/endY: a hit scattered by randomNonZero(20) in each axis,
        // plus effect 35 exactly at the end point.
        if (mslE.phase == 0)
        {
          screen.addEffect(
              (short)1, 
              0, 
              endX + RandomUtil.randomNonZero(20) ,
              endY + RandomUtil.randomNonZero(20),
              side, 
              owner);
            screen.addEffect((short)35, 0, endX, endY, side, owner);
        } 
        else if (mslE.phase == 1)
        {
          screen.addEffect(
              (short)1, 
              0, 
              endX + RandomUtil.randomNonZero(20) ,
              endY + RandomUtil.randomNonZero(20),
              side, 
              owner);
          screen.addEffect((short)35, 0, endX, endY, side, owner);
        }
        effects2.remove(mslE);
        i--;
      }
    }
    
    // The only projectile launches on tick 3, with a flash at posX/posY. configure receives the
    // distance to cover; for example, an end point of (300,100) from (100,120) gives (200,-20).
    if (ticks == 3)
    {
      Projectile mslE = configure(endX - posX, endY - posY, new Projectile());
      mslE.phase = 1;
      screen.addEffect(
          (short)1, 
          0, 
         posX,
         posY,
         side, 
          owner);
      effects2.add(mslE);
    }
  }

  // move the host away and back, firing projectiles on set ticks

  private void updateSweepAttack()
  {
    // Ends when ticks reach maxSteps with nothing in flight, or once targetGone(1) is true. The
    // rest of the method still runs on that call.
    if ((ticks >= maxSteps && effects2.size() == 0) 
       || targetGone(1))
      applyEffects();
      
    // projectile effects
      
    for (int i = 0; i < effects2.size(); i++)
    {
      Projectile mslE = (Projectile)effects2.get(i);
      mslE.update();
      if (mslE.elapsed >= mslE.duration)
      {
        setEffectRange(5, 5, 10, true);
        if (mslE.phase == 0)
        {
          screen.addEffect((short)1, 0, mslE.originX + RandomUtil.randomNonZero(20),
            mslE.originY + RandomUtil.randomNonZero(20), side, owner);
          screen.addEffect((short)35, 0, mslE.originX, mslE.originY, side, owner);
        } 
        else if (mslE.phase == 1)
        {
          screen.addEffect((short)1, 0, mslE.originX + RandomUtil.randomNonZero(20),
            mslE.originY + RandomUtil.randomNonZero(20), side, owner);
           screen.addEffect((short)35, 0, mslE.originX, mslE.originY, side, owner);
        }
        effects2.remove(mslE);
        i--;
      }
    }      
      
    // isDead is set on ticks 5 and 15 and cleared on ticks 9 and 19, giving two windows of four
    // ticks.
    if (ticks == 5 || ticks == 15)
      host.isDead = true;
      
    if (ticks == 7)
    {
      // host moves back and up or down by a random step
      
      host.x = host.x - waitTicks*10;
      host.y = host.y + (RandomUtil.randomSigned(1, 2)*20);
      posY = host.y - (host.height / 2);
      posX = host.x;
      posY = posY - 6;
      if (side == 0)
        posX = posX - 30;
      else
        posX = posX + 30;
    }

    if (ticks == 9 || ticks == 19)
      host.isDead = false;
      
     if (ticks == 17)
     {
       // host goes back to the saved point
       
       host.x = savedX;
       host.y = savedY;
       posY = host.y - (host.height / 2);
       posX = host.x;
       posY = posY - 6;
       if (side == 0)
         posX = posX - 30;
       else
         posX = posX + 30;
     }
     
     if (ticks == 3 || ticks == 10
       || ticks == 13 || ticks == 20 
         || ticks == 13)
     {
       // Shots go from 30 pixels in front of the host's middle to the target's middle, and the
       // first two arguments are that distance. Worked: host (100,200) h40 and target (250,190)
       // h30 give dx 250-130 = 120 and dy 175-180 = -5.
       if (!targetGone(3))
       {
         // generate projectile effects
      
         int nx = 30;
         if (side == 0)
           nx = -30;
         Projectile mslE = configureWith(target.x 
           - (host.x + nx),
             target.y - (target.height / 2) 
               - (host.y 
               - (host.height / 2)), new Projectile(),
               host.x + nx, 
               host.y 
                  - (host.height / 2),
               target.x,
               target.y - (target.height / 2));
         mslE.phase = 1;
         screen.addEffect((short)1, 0, posX, posY, side, owner);
         effects2.add(mslE);
       }
     }
  }

  // move the host away and back, firing a volley of projectiles
  
  private void updateVolleyAttack()
  {
    // Ends when ticks reach maxSteps with nothing in flight, or once targetGone(1) is true.
    if ((ticks >= maxSteps && effects2.size() == 0) 
       || targetGone(1))
      applyEffects();
      
    // projectiles
      
    for (int i = 0; i < effects2.size(); i++)
    {
      Projectile mslE = (Projectile)effects2.get(i);
      mslE.update();
      if (mslE.elapsed >= mslE.duration)
      {
        setEffectRange(5, 5, 10, true);
        // State 192 lands with effect 25 frame 4 and effect 108 frame 7. Other states use the
        // plain hit, adding 108 frame 5 only for the phase-2 shot fired on tick 10. Every landing
        // ends with effect 35.
        if (pendingState == 192)
        {
          screen.addEffect(
              (short)25, 4, mslE.originX + RandomUtil.randomNonZero(20),
              mslE.originY + RandomUtil.randomNonZero(20), side, owner
              );
          screen.addEffect((short)108, 7, mslE.originX, mslE.originY, side, owner);
        }
        else
        {
          screen.addEffect(
            (short)1, 0, mslE.originX + RandomUtil.randomNonZero(20),
            mslE.originY + RandomUtil.randomNonZero(20), side, owner
          );
          if (mslE.phase == 2)
            screen.addEffect((short)108, 5, mslE.originX, mslE.originY, side, owner);
        }
        screen.addEffect((short)35, 0, mslE.originX, mslE.originY, side, owner);
        effects2.remove(mslE);
        i--;
      }
    }

    // isDead runs from tick 5 to 9 and again from tick 14 to 15. On tick 15 the return to the
    // saved point happens before the clear below.
    if (ticks == 5 || ticks == 14)
      host.isDead = true;
      
    // Tick 7 shifts the host back by waitTicks*10 and vertically by randomSigned(1, 2)*20. The
    // launch point is then rebuilt from the new position.
    if (ticks == 7)
    {
      // host moves back and up or down by a random step
      
      host.x = host.x - waitTicks*10;
      host.y = host.y + (RandomUtil.randomSigned(1, 2)*20);
      posY = host.y - (host.height / 2);
      posX = host.x;
      posY = posY - 6;
      if (side == 0)
        posX = posX - 30;
      else
        posX = posX + 30;
    }
    if (ticks == 15)
    {
      // host goes back to the saved point
      
      host.x = savedX;
      host.y = savedY;
      posY = host.y - (host.height / 2);
      posX = host.x;
      posY = posY - 6;
      if (side == 0)
        posX = posX - 30;
      else
        posX = posX + 30;
    }

    if (ticks == 9 || ticks == 15)
      host.isDead = false;
    
     // create projectile effects
     
     if (ticks == 3 || ticks == 10
       || ticks == 13)
     {
       // Three shots, on ticks 3, 10 and 13, are aimed from 30 pixels in front of the host's
       // middle to the target's middle. The shot on tick 10 is marked phase 2.
       if (!targetGone(3))
       {
         int nx = 30;
         if (side == 0)
           nx = -30;
         Projectile mslE = configureWith(target.x 
           - (host.x + nx),
             target.y - (target.height / 2) 
               - (host.y 
               - (host.height / 2)), new Projectile(),
               host.x + nx, 
               host.y 
                  - (host.height / 2),
               target.x,
               target.y - (target.height / 2));
         mslE.phase = 1;
         if (ticks == 10)
           mslE.phase = 2;
         screen.addEffect((short)1, 0, posX, posY, side, owner);
         effects2.add(mslE);
       }
     }  
  }

  // fire projectiles from the offsets2 points around the host at the target

  private void updateRampAttack()
  {
    // exit when finished or the target is gone
    
    if ((ticks >= maxSteps && effects2.size() == 0) 
       || targetGone(1))
    {
      // Clearing isDead here undoes the set on tick 2 when the attack ends before tick 15.
      if (host != null)
        host.isDead = false;
      applyEffects();
    }
      
    for (int i = 0; i < effects2.size(); i++)
    {
      Projectile mslE = (Projectile)effects2.get(i);
      mslE.update();
      if (mslE.elapsed >= mslE.duration)
      {
        setEffectRange(5, 5, 10, true);
        // Phase-2 shots (those fired on ticks 8 and 14) land with effect 25 frame 3; the rest use
        // frame 4.
        int mslN = 4;
        if (mslE.phase == 2)
          mslN = 3;
        screen.addEffect((short)25, mslN, mslE.originX + RandomUtil.randomNonZero(20),
          mslE.originY + RandomUtil.randomNonZero(20), side, owner);
        screen.addEffect((short)108, 7, mslE.originX, mslE.originY, side, owner);
        screen.addEffect((short)35, 0, mslE.originX, mslE.originY, side, owner);
        effects2.remove(mslE);
        i--;
      }
    }
    
    // isDead is held from tick 2 and cleared on tick 15.
    if (ticks == 2)
      host.isDead = true;
    else if (ticks == 15)
      host.isDead = false;

    // shower target with projectiles
     
     if (ticks > 3 && ticks % 2 == 0)
     {
       if (!targetGone(3))
       {
         int spread = 25;
         // Even ticks from 4 pick row (ticks-2)/2, so tick 4 uses row 1 and tick 6 uses row 2.
         // Once the index passes the last row the method returns, which also skips the effects3
         // loop for that tick.
         int i = (ticks - 2) / 2;
         if (i >= offsets2.length)
           return;
           
         int nx = spread;
         if (side == 0)
           nx = -spread;
         // The shot starts at the offset point 25 pixels toward the attack side and ends at the
         // target's middle. Here the first two arguments are start minus end.
         Projectile mslE = configureWith(host.x 
           + offsets2[i][0] - target.x + nx,
             host.y 
               - (host.height / 2)
                 + offsets2[i][0]
                   - (target.y - (target.height / 2)), new Projectile(),
               host.x + offsets2[i][0] + nx, 
               host.y 
                  - (host.height / 2) + offsets2[i][0],
               target.x,
               target.y - (target.height / 2));
         mslE.phase = 1;
         if (ticks == 8 || ticks == 14)
           mslE.phase = 2;
         // The launch flash sits 10 pixels above the shot's start point.
         screen.addEffect((short)1, 0, host.x + offsets2[i][0] + nx, 
           host.y - (host.height / 2) + offsets2[i][0] - 10,
         side, owner);
         effects2.add(mslE);
       }
     }
     
     // advance the extra projectiles one after another

     if ((pendingState == 301))
     {
       for (int i = 0; i < effects3.size(); i++) {
         // Entry i begins moving once ticks exceed 4*i (i << 2): entry 0 from tick 1, entry 1 from
         // tick 5, entry 2 from tick 9. Entries are never removed here.
         if (ticks > (i << 2))
         {
           Projectile mslE = (Projectile)effects3.get(i);
           mslE.update();
         } 
       }
     }
  }

  // effects on the target and particles around the host

  private void updateSpawnEffects()
  {
    // Below maxSteps, each call may add target effects and adds one host particle while
    // Game.frozen is false. Particles are aged after either branch, so those left at the end still
    // expire.
    if (ticks >= maxSteps)
      applyEffects();
    else
    {
      if (ticks > 4 && ticks % 5 == 0) {
        if (target != null)
        {
          // Every fifth tick from 5 applies mode 1 and places effect 38 on the target. State 221
          // uses frame 3 instead of 1 when randomInt(2) returns 0.
          setEffectRange(5, 5, 10, true);
          applyMode(1, target);
          int mN = 1;
          if (pendingState == 221)
            if (RandomUtil.randomInt(2) == 0)
              mN = 3;
          screen.addEffect((short)38, mN, target.x + RandomUtil.randomNonZero(15), target.y - RandomUtil.randomInRange(0, (target.height / 4) * 3), side, owner);

          // The extra effect 108 appears only on tick 10 for most states, but on every fifth tick
          // for state 221.
          if (ticks == 10 || pendingState == 221)
          {
            int sN = 3;
            if (pendingState == 221)
              if (RandomUtil.randomInt(2) == 0)
                sN = 8;
            screen.addEffect((short)108, sN, target.x + RandomUtil.randomNonZero(15), 
              target.y - RandomUtil.randomInRange(0, (target.height / 4) * 3), side, owner);
          }
        }
      }
        
      // States 189 and 221 add effect 38 frame 2 on ticks 6, 9, 12 and so on. For state 221 it
      // becomes 138 when randomInt(2) returns 0, so sN is the effect id here, not a frame.
      if ((pendingState == 189 || pendingState == 221) && ticks > 4 && ticks % 3 == 0 && target != null) {
        int sN = 38;
        if (pendingState == 221)
          if (RandomUtil.randomInt(2) == 0)
            sN = 138;
        screen.addEffect((short)sN, 2, target.x + RandomUtil.randomNonZero(15), 
          target.y - RandomUtil.randomInRange(0, (target.height / 4) * 3), side, owner);
      }
      if (host != null && !Game.frozen)
      {
        // Particles spawn 20 pixels behind posX (to the right when side is 0), scattered by
        // randomNonZero(20) in x. The vertical scatter is half the host's height, e.g. 30 for
        // height 60, falling back to 25 when height is 1 or less.
        int startX = posX - 20;
        if (side == 0)
          startX = posX + 20;
        int rangeY = 25;
        if (host.height > 1)
          rangeY = host.height/2;
        Particle effectE = new Particle(startX + RandomUtil.randomNonZero(20), 
          posY + RandomUtil.randomNonZero(rangeY));
        if (pendingState == 221)
          if (RandomUtil.randomInt(2) == 0)
            effectE.frame = 1;
        effects2.add(effectE);
      }
    }

    for (int i = 0; i < effects2.size(); i++) {
      Particle effectE = (Particle)effects2.get(i);
      effectE.age++;
      // Each particle lives four calls: age runs 1, 2, 3, 4 and it is removed on reaching 4.
      if (effectE.age >= 4)
      {
        effects2.remove(effectE);
        i--;
      }
    }
  }
  
  // host fires projectiles at the entities
  // in its EntityList, one every other tick

  private void updateSpawnBullets() {
    
    // random tint on the host
    
    if (ticks >= 4) 
    {
      // From tick 4, whenever randomInt(2) returns 0, the host's tint is set from randomNonZero(2)
      // and copied into the inherited ClientState.
      if (host != null && RandomUtil.randomInt(2) == 0)
      {
        host.tint = RandomUtil.randomNonZero(2);
        super.ClientState = host.tint;
      }
        
      // init projectiles
      
      if (ticks % 2 == 0 && spawnIndex < EntityList.size()) {
        // On even ticks one EntityList entry is consumed. Each found character gets a shot aimed
        // at half the host's height above the character's y, with a random phase from
        // randomInt(6).
        Spawn magicE = (Spawn)EntityList.get(spawnIndex);
        // The cursor advances even when the entry is null or unmatched.
        spawnIndex++;
        if (magicE != null) {
          Character currEntity = Character.find((int) magicE.typeId, magicE.variant);
          if (currEntity != null) {
            Projectile mslE = configure(currEntity.x - posX, currEntity.y 
              - host.height/2 - posY, new Projectile());
            mslE.phase = RandomUtil.randomInt(6);
            effects2.add(mslE);
          }
        }
      }
    }
    
    // finish once every projectile has landed
    
    if (ticks >= maxSteps && effects2.size() == 0)
    {
      // The tint is reset to 0 only here, once maxSteps is reached and every shot has landed.
      if (host != null)
        host.tint = 0;
      applyEffects();
    }

    // projectiles

    for (int i = 0; i < effects2.size(); i++)
    {
      Projectile mslE = (Projectile)effects2.get(i);
      mslE.update();
      if (mslE.elapsed >= mslE.duration)
      {
        // State 49 lands with effect 1 and state 50 with effect 35. Every landing then adds flash
        // 93 frame 2.
        if (pendingState == 49)
        {
          screen.addEffect(
            (short)1, 0, mslE.impactX,
            mslE.impactY, side, owner);
        }
        else if (pendingState == 50)
        {
          screen.addEffect(
            (short)35, 0, mslE.impactX,
            mslE.impactY, side, owner);   
        }
        
        // hit flash
        
        screen.addEffect((short)93, 2, mslE.impactX, mslE.impactY,
          side, owner);
        effects2.remove(mslE);
        i--;
      }
    }
  }

  // strike the target every fifth tick with effects at the host

  private void updateFollowAttack() {
    // Runs on ticks divisible by five, so tick 0 counts too, and only while the target exists with
    // positive height.
    if (target != null && target.height > 0 && ticks % 5 == 0)
    {
      int mode = 0;
      // State 33 uses mode 2 and adds effect 8 on the target; other states use mode 0. applyMode
      // runs whether or not that effect was placed.
      if (pendingState == 33)
      {
        mode = 2;
        if (!targetGone(2))
          screen.addEffect((short)8, 0, target.x,
            target.y - target.height/2, side, owner);
      }
      applyMode(mode, target);
      if (!targetGone(1))
      {
        int offX = 28;
        // The offset here follows host.facing, not side.
        if (host.facing == 0)
          offX = -28;
        
        if (pendingState == 176)
        {
          // State 176 places effect 114 pulled back by waitTicks*8 (waitTicks << 3) and passes
          // host.facing where other calls pass side. Worked: height 60 gives (60/3)<<1 = 40, so y
          // is host.y - footOffset - 35.
          screen.addEffect((short)114, 0, host.x + offX - (waitTicks << 3), host.y 
            - host.footOffset - 
              ((host.height/3) << 1) + 5,
                (byte)host.facing, owner);
          screen.addEffect((short)10, 0, target.x,
            target.y - target.footOffset - target.height/2, side, owner);
        } 
        
        // default
        
        else 
        {
          // Other states place effect 25 with the chosen mode and flash 93 at the same point, 5
          // pixels lower than effect 114 would sit.
          screen.addEffect((short)25, mode, host.x + offX, host.y 
            - host.footOffset - 
              ((host.height/3) << 1) + 10,
                side, owner);
          screen.addEffect((short)93, 0, host.x + offX, host.y 
            - host.footOffset - 
              ((host.height/3) << 1) + 10,
                side, owner);
        }
        
      }
    }
    if (ticks >= maxSteps)
    {
      // State 176 adds one last effect 10 on the target before ending.
      if (pendingState == 176 && !targetGone(1))
        screen.addEffect((short)10, 0, target.x,
          target.y - target.footOffset - target.height/2, side, owner);
      applyEffects();
    }
  }
  
  // repeated hits, a pause effect, then a final hit

  private void updateEndingSequence()
  {
    
    if (ticks < 20) {
      // Ticks 0, 5, 10 and 15 set the target's phase to -6 and switch a kind-1 target whose state
      // is not 4 to state 3. They also show effect 8 on the target and effect 25 frame 2 beside
      // the host.
      if (ticks % 5 == 0) {
        
        int offX = 28;
        if (side == 0)
          offX = -28;
        if (!targetGone(2))
        {
          Entity.setPhase(-6, target);
          if (target.kind == 1 && target.state != 4)
            target.state = 3;
          screen.addEffect((short)8, 0, target.x,
            target.y - host.height/2, side, owner);  
        }
        if (!targetGone(1))
        {
          screen.addEffect((short)25, 2, host.x + offX, host.y 
            - host.footOffset - ((host.height/3) << 1) + 10, side, owner);
        }
      }
    }
    
    if (ticks == 20) {
      // Tick 20 places a timed effect with 450 as its timing argument, 15 pixels behind the launch
      // point. Nothing is queued from tick 21 to tick 31.
      int nx = -15;
      if (side == 0)
        nx = 15;
      screen.addTimedEffect((short)30, 0, posX + nx, posY, 450, side, owner);
    }
    
    // final hit
    
    if (ticks == 32) 
    {
      // Tick 32 is the final hit: mode 2 on the target, effect 8 on it, and effects 25 and 54
      // beside the host.
      setEffectRange(5, 5, 10, true);
      applyMode(2, target);
      
      int offX = 28;
      if (side == 0)
        offX = -28;

      if (!targetGone(2))
        screen.addEffect((short)8, 0, target.x, target.y - host.height/2, side, owner);  
        
      if (!targetGone(1))
      {
        screen.addEffect((short)25, 2, host.x + offX, host.y 
          - host.footOffset - ((host.height/3) << 1) + 10, side, owner);
        screen.addEffect((short)54, 0, host.x + offX, host.y 
          - host.footOffset - ((host.height/3) << 1) + 10, side, owner);
      }
    }
    
    // The end check follows the final hit, so with maxSteps of 32 both run in the same call.
    if (ticks >= maxSteps)
      applyEffects();
  }

}
