/*
 * Drives a battle animation as a set of per-tick routines, each of which plays one timed sequence
 * keyed to the inherited tickCount. Each routine follows the same pattern. It first advances and
 * prunes the shared effects and effects2 lists, then fires spawns, Renderer effects and Player
 * state changes when tickCount reaches certain values. Targets come from walking EntityList spawn
 * points and resolving each one through Actor.findById, and those actors receive applyTurn. Once
 * tickCount reaches stepScale, the routine calls applyHits, and most routines wait until their
 * lists are empty before doing so. The lists and the spawnIndex cursor are shared, so each routine
 * assumes they hold only the entry type it casts to.
 */
package game4;

public final class BattleScene extends Actor2 {
   /**
    * Cursor into EntityList shared by the tenth and seventeenth routines; nothing in this class
    * resets it, so it starts from the field default of 0.
    */
   private int spawnIndex;
   private Actor target;
   /**
    * Holds Bullet entries in some routines and Particle entries in others; each routine casts
    * every entry to its own type, so the list must not carry entries of the other type into it.
    */
   private ItemList effects;
   /**
    * Secondary particle list: trails, sparks and flickers that are ticked and dropped once their
    * age reaches their life.
    */
   private ItemList effects2;
   private int stepCount;

   private void updateFirstPhase() {
      int i;
      Particle ps;
      // Existing particles are advanced before any new ones are added below, so particles spawned
      // during this call are not ticked until the next call.
      for(i = 0; i < effects2.size(); ++i) {
         ps = (Particle)effects2.get(i);
         ps.tick();
         if (ps.age >= ps.life) {
            effects2.remove(ps);
            // Stepping i back after a removal keeps the entry that moved into slot i from being
            // skipped; every pruning loop in this class relies on the same step.
            --i;
         }
      }

      for(i = 0; i < effects.size(); ++i) {
         Bullet bullet = (Bullet)effects.get(i);
         bullet.tick();
         // In mode 234 while not paused, each bullet also leaves a three-tick particle with frame
         // 1, on top of the rising spark added below.
         if (this.mode == 234 && !Game.paused) {
            Particle ps2;
            (ps2 = new Particle()).x = bullet.x;
            ps2.y = bullet.y;
            ps2.life = 3;
            ps2.frame = 1;
            effects2.add(ps2);
         }

         (ps = new Particle()).x = bullet.x;
         ps.y = bullet.y;
         ps.vx = 0;
         ps.vy = -RandomUtil.nextRange(1, 3);
         ps.life = RandomUtil.nextRange(3, 6);
         effects2.add(ps);
         // A bullet that has run its duration is removed, and at that moment it triggers a shake,
         // a random shakeTime and three effects at its last position.
         if (bullet.elapsed >= bullet.duration) {
            this.setTimedShake(5, 6, 12, true);
            GameData.shakeTime = RandomUtil.nextRange(6, 12);
            Renderer.playEffect((short)18, 0, bullet.x, bullet.y, this.side, Player2);
            Renderer.playEffect((short)63, 0, bullet.x, bullet.y, this.side, Player2);
            Renderer.playEffect((short)110, 0, bullet.x, bullet.y, this.side, Player2);
            effects.remove(bullet);
            --i;
         }
      }

      // During the first five ticks, each call has a random chance of emitting one rising particle
      // near this actor's position.
      if (this.tickCount <= 5 && RandomUtil.nextBounded(3) == 0) {
         (ps = new Particle()).x = this.posX + RandomUtil.nextInt(15);
         ps.y = this.posY + RandomUtil.nextBounded(20);
         ps.vx = RandomUtil.nextInt(3);
         ps.vy = -RandomUtil.nextRange(3, 7);
         ps.life = RandomUtil.nextRange(6, 10);
         effects2.add(ps);
      }

      // The Player is disabled at tick 8, hidden at tick 10 and restored at tick 26, but only
      // while isIdle(1) is false at each of those ticks.
      if (this.tickCount == 8 && !this.isIdle(1)) {
         Player.enabled = false;
      }

      if (this.tickCount == 10 && !this.isIdle(1)) {
         Player.invisible = true;
      }

      // The && operators bind tighter than ||, so volleys always fire at ticks 15 and 20, and at
      // ticks 12 and 17 only in mode 234 while not paused.
      if (this.tickCount == 15 || this.tickCount == 20 || (this.tickCount == 12 || this.tickCount == 17) && this.mode == 234 && !Game.paused) {
         // The launch point sits behind the heading and high above this actor. For example, with
         // posX 100 and headingOffset 1, x is 60 plus nextInt(30), and y is posY - 160 plus
         // nextInt(20).
         int x = this.posX - this.headingOffset * 40 + RandomUtil.nextInt(30);
         int y = this.posY - 160 + RandomUtil.nextInt(20);
         for(i = 0; i < EntityList.size(); ++i) {
            SpawnPoint p;
            Actor a;
            if ((p = (SpawnPoint)EntityList.get(i)) != null && (a = Actor.findById((int)p.id, p.type)) != null) {
               Bullet bullet = new Bullet();
               int randX = RandomUtil.nextInt(15);
               int randY = RandomUtil.nextInt(10);
               // setBounds receives the delta from the launch point to a jittered point on the
               // actor, then the start and end points, and the bullet it returns is the one
               // tracked.
               Bullet bullet2 = this.setBounds(a.posX + randX - x, a.posY + randY - y, bullet, x, y, a.posX + randX, a.posY + randY);
               effects.add(bullet2);
            }
         }
      }

      if (this.tickCount == 26 && !this.isIdle(1)) {
         Player.jumpOffset = 0;
         Player.invisible = false;
         Player.enabled = true;
      }

      // applyHits waits both for stepScale and for every bullet and particle to finish, so a
      // long-lived particle can hold back the hit.
      if (this.tickCount >= this.stepScale && effects.size() == 0 && effects2.size() == 0) {
         this.applyHits();
      }

   }

   private void updateSecondPhase() {
      int i;
      Particle ps;
      for(i = 0; i < effects2.size(); ++i) {
         ps = (Particle)effects2.get(i);
         ps.tick();
         if (ps.age >= ps.life) {
            effects2.remove(ps);
            --i;
         }
      }

      for(i = 0; i < effects.size(); ++i) {
         Bullet bullet = (Bullet)effects.get(i);
         bullet.tick();
         (ps = new Particle()).x = bullet.x;
         ps.y = bullet.y;
         ps.vx = 0;
         ps.vy = -RandomUtil.nextRange(1, 3);
         ps.life = RandomUtil.nextRange(3, 6);
         effects2.add(ps);
         if (bullet.elapsed >= bullet.duration) {
            this.setTimedShake(5, 5, 10, false);
            Renderer.playEffect((short)18, 0, bullet.x, bullet.y, this.side, Player2);
            effects.remove(bullet);
            --i;
         }
      }

      // This routine has a shorter emission window and a lower spawn chance than the first one,
      // and its Player hide and restore ticks (9, 11 and 18) are shifted.
      if (this.tickCount <= 7 && RandomUtil.nextBounded(4) == 0) {
         (ps = new Particle()).x = this.posX + RandomUtil.nextInt(15);
         ps.y = this.posY + RandomUtil.nextBounded(20);
         ps.vx = RandomUtil.nextInt(3);
         ps.vy = -RandomUtil.nextRange(3, 7);
         ps.life = RandomUtil.nextRange(6, 10);
         effects2.add(ps);
      }

      if (this.tickCount == 9 && !this.isIdle(1)) {
         Player.enabled = false;
      }

      if (this.tickCount == 11 && !this.isIdle(1)) {
         Player.invisible = true;
      }

      // Every bullet starts directly above its own actor. The start x is a.posX and the start y is
      // the shared height drawn above this actor, so each bullet falls nearly straight down.
      if (this.tickCount == 15) {
         int y = this.posY - 160 + RandomUtil.nextInt(20);
         for(i = 0; i < EntityList.size(); ++i) {
            SpawnPoint p;
            Actor a;
            if ((p = (SpawnPoint)EntityList.get(i)) != null && (a = Actor.findById((int)p.id, p.type)) != null) {
               Bullet bullet = new Bullet();
               int randX = RandomUtil.nextInt(15);
               int randY = RandomUtil.nextInt(10);
               Bullet bullet2 = this.setBounds(a.posX + randX - a.posX, a.posY + randY - y, bullet, a.posX, y, a.posX + randX, a.posY + randY);
               effects.add(bullet2);
            }
         }
      }

      if (this.tickCount == 18 && !this.isIdle(1)) {
         Player.jumpOffset = 0;
         Player.invisible = false;
         Player.enabled = true;
      }

      if (this.tickCount >= this.stepScale && effects.size() == 0 && effects2.size() == 0) {
         this.applyHits();
      }

   }

   /**
    * This routine ages particles directly instead of calling tick, so its particles never move or
    * use their own life.
    */
   private void updateThirdPhase() {
      int i;
      Particle ps;
      for(i = 0; i < effects2.size(); ++i) {
         ps = (Particle)effects2.get(i);
         ++ps.age;
         // Integer division halves the lifespan scale: with fadeFrames 3, a particle is dropped
         // once its age reaches 6.
         if (ps.age / 2 >= Config.fadeFrames) {
            effects2.remove(ps);
            --i;
         }
      }

      for(i = 0; i < effects.size(); ++i) {
         Bullet bullet = (Bullet)effects.get(i);
         bullet.tick();
         // A trail particle is left behind only on even ticks.
         if (this.tickCount % 2 == 0) {
            (ps = new Particle()).x = bullet.x;
            ps.y = bullet.y;
            effects2.add(ps);
         }

         // Bullets in this routine are removed only on the tick where elapsed equals duration
         // exactly.
         if (bullet.elapsed == bullet.duration) {
            Renderer.playEffect((short)18, 0, bullet.x, bullet.y, this.side, Player2);
            effects.remove(bullet);
            --i;
         }
      }

      if (this.tickCount == 8) {
         for(i = 0; i < EntityList.size(); ++i) {
            SpawnPoint p;
            Actor a;
            if ((p = (SpawnPoint)EntityList.get(i)) != null && (a = Actor.findById((int)p.id, p.type)) != null) {
               Bullet bullet = new Bullet();
               // The bullet runs from this actor's position to each actor's vertical middle, which
               // is posY minus half its height.
               Bullet bullet2 = this.setBounds(a.posX - this.posX, a.posY - a.height / 2 - this.posY, bullet, this.posX, this.posY, a.posX, a.posY - a.height / 2);
               effects.add(bullet2);
            }
         }
      }

      if (this.tickCount >= this.stepScale && effects.size() == 0 && effects2.size() == 0) {
         this.applyHits();
      }

   }

   /**
    * At tick 3 this routine plays one effect beside this actor at the Player's mid height. After
    * that it does nothing until stepScale.
    */
   private void drawFourthPhase() {
      if (this.tickCount == 3 && !this.isIdle(1)) {
         int perspectiveOffset = 20;
         // The side-0 check selects which side the effect appears on: the offset is -20 for side 0
         // and +20 for any other side.
         if (this.side == 0) {
            perspectiveOffset = -20;
         }

         Renderer.playEffect((short)72, 2, this.posX + perspectiveOffset, Player.posY - Player.height / 2, this.side, Player2);
      }

      // This branch has no list to drain, so the stun, the impact effect near limitX/limitY and
      // applyHits all run on the first call at or past stepScale.
      if (this.tickCount >= this.stepScale) {
         if (!this.isIdle(1)) {
            Player.stunned = true;
         }

         Renderer.playEffect((short)1, 0, this.limitX + RandomUtil.nextInt(15), this.limitY + RandomUtil.nextInt(15), this.side, Player2);
         this.applyHits();
      }

   }

   private void drawFifthPhase() {
      // Everything happens at tick 16: a double effect and applyTurn(1) on every resolved actor, a
      // fixed shake of 10, and a 4-unit drop of the Player unless isIdle(1) is true.
      if (this.tickCount == 16) {
         for(int i = 0; i < EntityList.size(); ++i) {
            SpawnPoint p;
            Actor a;
            if ((p = (SpawnPoint)EntityList.get(i)) != null && (a = Actor.findById((int)p.id, p.type)) != null) {
               Renderer.playEffect((short)63, 0, a.posX, a.posY, this.side, Player2);
               Renderer.playEffect((short)59, 0, a.posX, a.posY, this.side, Player2);
               this.applyTurn(1, a);
            }
         }

         GameData.shakeTime = 10;
         if (!this.isIdle(1)) {
            Player.posY += 4;
         }
      }

      if (this.tickCount >= this.stepScale) {
         this.applyHits();
      }

   }

   private void drawSixthPhase() {
      // The routine does nothing before stepScale. From then on it applies hits and then plays one
      // effect per actor.
      if (this.tickCount >= this.stepScale) {
         this.applyHits();

         for(int i = 0; i < EntityList.size(); ++i) {
            SpawnPoint p;
            Actor a;
            if ((p = (SpawnPoint)EntityList.get(i)) != null && (a = Actor.findById((int)p.id, p.type)) != null) {
               // The vertical jitter reaches up to three quarters of the actor's height. The
               // division happens first, so a height of 42 gives 42/4*3 = 30, and the point lands
               // between 10 and 40 above posY.
               Renderer.playEffect((short)4, 0, a.posX + RandomUtil.nextInt(15), a.posY - RandomUtil.nextRange(0, a.height / 4 * 3) - 10, this.side, Player2);
               this.applyTurn(1, a);
            }
         }

      }
   }

   private void updateSeventhPhase() {
      int i;
      Particle ps;
      for(i = 0; i < effects2.size(); ++i) {
         ps = (Particle)effects2.get(i);
         ps.tick();
         if (ps.age >= ps.life) {
            effects2.removeAt(i);
            --i;
         }
      }

      for(i = 0; i < effects.size(); ++i) {
         Bullet bullet = (Bullet)effects.get(i);
         bullet.tick();
         // Tying the trail to the bullet's even elapsed counts leaves a four-tick particle on
         // every other step of each bullet.
         if (bullet.elapsed % 2 == 0) {
            (ps = new Particle(bullet.x, bullet.y)).life = 4;
            effects2.add(ps);
         }

         if (bullet.elapsed >= bullet.duration) {
            effects.removeAt(i);
            --i;
         }
      }

      // At tick 9 the Player is moved to 48 units behind the target along the heading.
      if (this.tickCount == 9 && !this.isIdle(2)) {
         if (this.mode == 235 && !Game.paused) {
            // The bullet path is computed from the Player's old position before the position is
            // overwritten below; swapping the two steps would give the bullet a zero-length path.
            int xVel = target.posX - this.headingOffset * 48 - Player.posX;
            int yVel = target.posY - Player.posY;
            // The bullet's start coordinates and x deltas are scaled by 10.
            Bullet bullet = new Bullet(Player.posX * 10, Player.posY * 10);
            this.setBounds(xVel * 10, yVel * 10, bullet, Player.posX * 10, Player.posY * 10, (target.posX - this.headingOffset * 48) * 10, target.posY * 10);
            effects.add(bullet);
         }

         Player.posX = target.posX - this.headingOffset * 48;
         Player.posY = target.posY;
      }

      if (this.tickCount == 12 && !this.isIdle(1)) {
         Player.invisible = false;
      }

      if (this.tickCount == 15) {
         if (!this.isIdle(2)) {
            this.setTimedShake(10, 5, 10, true);
            SpawnPoint p;
            Actor a;
            // With more than one spawn point, each resolved actor gets its own effects and
            // applyTurn(1). With one or none, the effects are clustered on target instead.
            if (EntityList.size() > 1) {
               for(i = 0; i < EntityList.size(); ++i) {
                  if ((p = (SpawnPoint)EntityList.get(i)) != null && (a = Actor.findById((int)p.id, p.type)) != null) {
                     Renderer.playEffect((short)63, 0, a.posX + 10, a.posY, this.side, a);
                     Renderer.playEffect((short)98, 0, a.posX, a.posY + 5, this.side, a);
                     Renderer.playEffect((short)110, 0, a.posX, a.posY + 5, this.side, a);
                     Renderer.playEffect((short)108, 5, a.posX, a.posY - a.height / 2, this.side, a);
                     this.applyTurn(1, a);
                  }
               }
            } else {
               Renderer.playEffect((short)63, 0, target.posX, target.posY, this.side, Player2);
               Renderer.playEffect((short)63, 0, target.posX - 10, target.posY, this.side, Player2);
               Renderer.playEffect((short)63, 0, target.posX + 10, target.posY, this.side, Player2);
               Renderer.playEffect((short)98, 0, target.posX, target.posY + 5, this.side, Player2);
               Renderer.playEffect((short)59, 0, target.posX, target.posY + 5, this.side, Player2);
               Renderer.playEffect((short)110, 0, target.posX, target.posY + 5, this.side, Player2);
               Renderer.playEffect((short)108, 5, target.posX, target.posY - target.height / 2, this.side, Player2);
            }

            if (this.mode == 235 && !Game.paused) {
               Renderer.playEffect((short)54, 10, target.posX, target.posY, this.side, Player2);
            }
         }

         // applyTurn(2, target) runs at tick 15 whether or not isIdle(2) is true.
         this.applyTurn(2, target);
      }

      if (this.tickCount >= this.stepScale) {
         if (!this.isIdle(1)) {
            Player.invisible = false;
         }

         this.applyHits();
      }

   }

   private void updateEighthPhase() {
      Particle p;
      // Puffs rise on every even tick up to stepScale - 3. For example, with stepScale 20 the last
      // puff is at tick 16.
      if (this.tickCount % 2 == 0 && this.tickCount <= this.stepScale - 3) {
         (p = new Particle(this.posX + RandomUtil.nextInt(10), this.posY + 10 + RandomUtil.nextInt(10))).vx = RandomUtil.nextInt(3);
         p.vy = -RandomUtil.nextRange(3, 5);
         p.life = RandomUtil.nextRange(10, 14);
         effects.add(p);
      }

      int i;
      // The empty-list check runs before the pruning loop below, so applyHits fires on the call
      // after the last puff expires.
      if (this.tickCount >= this.stepScale && effects.size() == 0) {
         this.applyHits();
      }

      for(i = 0; i < effects.size(); ++i) {
         p = (Particle)effects.get(i);
         p.tick();
         if (p.age >= p.life) {
            effects.remove(p);
            --i;
         }
      }

      if (this.tickCount == 13 && !this.isIdle(1)) {
         i = 1;
         // The variant argument of effect 54 is 1, or 11 in mode 236 while not paused.
         if (this.mode == 236 && !Game.paused) {
            i = 11;
         }

         Renderer.playEffect((short)54, i, Player.posX, Player.posY - Player.height / 2, this.side, Player2);
      }

      if (this.tickCount == 15) {
         for(i = 0; i < EntityList.size(); ++i) {
            SpawnPoint p2;
            Actor a;
            if ((p2 = (SpawnPoint)EntityList.get(i)) != null && (a = Actor.findById((int)p2.id, p2.type)) != null) {
               // This effect is placed at target rather than at a, so it is replayed at the same
               // spot once for each resolved actor.
               Renderer.playEffect((short)63, 0, target.posX, target.posY, this.side, Player2);
               Renderer.playEffect((short)99, 0, a.posX, a.posY, this.side, Player2);
               Renderer.playEffect((short)59, 0, a.posX, a.posY, this.side, Player2);
               this.applyTurn(1, a);
            }
         }
      }

   }

   private void updateNinthPhase() {
      // At tick 5 a single effect and applyTurn(1) are aimed at target, unless isIdle(2) is true.
      // At tick 8 this actor's own velX is cleared.
      if (this.tickCount == 5 && !this.isIdle(2)) {
         Renderer.playEffect((short)57, 0, target.posX, target.posY - target.height / 2, this.side, Player2);
         this.applyTurn(1, target);
      }

      if (this.tickCount == 8) {
         this.velX = 0;
      }

      if (this.tickCount >= this.stepScale) {
         this.applyHits();
      }

   }

   private void updateTenthPhase() {
      // Strikes fire on every third tick after tick 10, that is at ticks 12, 15, 18 and so on; the
      // flag argument is 1 only in mode 240.
      if (this.tickCount > 10 && this.tickCount % 3 == 0) {
         int flag = 0;
         if (this.mode == 240) {
            flag = 1;
         }

         SpawnPoint p;
         Actor a;
         // Each strike consumes one spawn point. Once all are used, each later strike has a random
         // chance of a stray effect within a box offset from target.
         if (this.spawnIndex < EntityList.size()) {
            p = (SpawnPoint)EntityList.get(this.spawnIndex);
            ++this.spawnIndex;
            if (p != null && (a = Actor.findById((int)p.id, p.type)) != null) {
               Renderer.playEffect((short)113, flag, a.posX, a.posY, this.side, Player2);
               this.applyTurn(2, a);
            }
         } else if (RandomUtil.nextBounded(2) == 0) {
            Renderer.playEffect((short)113, flag, target.posX + RandomUtil.nextInt(160), target.posY + RandomUtil.nextInt(80), this.side, Player2);
         }

         // The shake runs on every strike tick, including ticks where nothing else is played.
         this.setTimedShake(3, 5, 10, false);
      }

      if (this.tickCount >= this.stepScale) {
         this.applyHits();
      }

   }

   private void drawEleventhPhase() {
      // The else branch means the tick that reaches stepScale applies hits without also turning
      // the actors. Before stepScale, every fourth tick turns each resolved actor, and an effect
      // is added only when isIdle(2) is false.
      if (this.tickCount >= this.stepScale) {
         this.applyHits();
      } else if (this.tickCount % 4 == 0) {
         for(int i = 0; i < EntityList.size(); ++i) {
            SpawnPoint p;
            Actor a;
            if ((p = (SpawnPoint)EntityList.get(i)) != null && (a = Actor.findById((int)p.id, p.type)) != null) {
               this.applyTurn(1, a);
               if (!this.isIdle(2)) {
                  Renderer.playEffect((short)1, 0, a.posX + RandomUtil.nextInt(10), a.posY - a.height / 2 + RandomUtil.nextInt(10), this.side, Player2);
               }
            }
         }

      }
   }

   private void updateTwelfthPhase() {
      int i;
      Actor a;
      Bullet bullet;
      for(i = 0; i < effects.size(); ++i) {
         bullet = (Bullet)effects.get(i);
         bullet.tick();
         // The hit lands on the tick elapsed equals duration, but the bullet stays for six more
         // ticks. For example, a duration of 8 hits at 8 and is removed at 14, which delays
         // applyHits.
         if (bullet.elapsed == bullet.duration) {
            Renderer.playEffect((short)1, 0, bullet.x + RandomUtil.nextInt(10), bullet.y + RandomUtil.nextInt(10), this.side, Player2);
            this.applyTurn(1, bullet.owner);
         }

         if (bullet.elapsed >= bullet.duration + 6) {
            effects.remove(bullet);
            --i;
         }
      }

      if (this.tickCount == 2) {
         for(i = 0; i < EntityList.size(); ++i) {
            SpawnPoint p;
            if ((p = (SpawnPoint)EntityList.get(i)) != null && (a = Actor.findById((int)p.id, p.type)) != null) {
               (bullet = new Bullet()).x = this.posX;
               bullet.y = this.posY;
               // fitToBounds receives the delta from this actor to the target's vertical middle;
               // the bullet it returns records the target as owner so the hit can be applied
               // later.
               Bullet bullet2 = this.fitToBounds(a.posX - bullet.x, a.posY - a.height / 2 - bullet.y, bullet);
               bullet2.owner = a;
               bullet2.dir = 0;
               // dir is 2 when the target lies to the right of this actor and 0 otherwise.
               if (this.posX < a.posX) {
                  bullet2.dir = 2;
               }

               effects.add(bullet2);
            }
         }
      }

      if (this.tickCount >= this.stepScale && effects.size() == 0) {
         this.applyHits();
      }

   }

   private void updateThirteenthPhase() {
      if (!this.isIdle(1)) {
         // Ticks 4 through 10 inclusive push the Player at speed along the heading; any other tick
         // zeroes its velX. Nothing changes when isIdle(1) is true.
         if (this.tickCount >= 4 && this.tickCount <= 10) {
            Player.velX = this.speed * this.headingOffset;
         } else {
            Player.velX = 0;
         }
      }

      if (this.tickCount >= this.stepScale) {
         if (!this.isIdle(2)) {
            // The effect is aimed at the target's middle, raised by its jumpOffset.
            Renderer.playEffect((short)10, 0, target.posX, target.posY - target.jumpOffset - target.height / 2, this.side, Player2);
         }

         this.applyHits();
      }

   }

   private void updateFourteenthPhase() {
      int i;
      Particle p;
      for(i = 0; i < effects.size(); ++i) {
         p = (Particle)effects.get(i);
         p.tick();
         // The frame rises during the first four ticks (ages 0 to 3 give 0, 0, 1, 1), holds at 2,
         // then falls. For example, with life 32, ages 4 to 30 show 2, and age 31 shows 1.
         if (p.age < 4) {
            p.frame = p.age / 2;
         } else if (p.age >= 4 && p.age <= p.life - 2) {
            p.frame = 2;
         } else {
            p.frame = p.life - p.age;
         }

         if (p.age >= p.life) {
            effects.removeAt(i);
            --i;
         }
      }

      // At tick 2 one long-lived particle is placed under each resolved actor, plus four scattered
      // in a box offset from target when target is set.
      if (this.tickCount == 2) {
         for(i = 0; i < EntityList.size(); ++i) {
            Actor a;
            SpawnPoint p2;
            if ((p2 = (SpawnPoint)EntityList.get(i)) != null && (a = Actor.findById((int)p2.id, p2.type)) != null) {
               (p = new Particle()).x = a.posX;
               p.y = a.posY + 4;
               p.life = 30 + RandomUtil.nextBounded(12);
               Renderer.playEffect((short)10, 0, a.posX, a.posY - a.jumpOffset - a.height / 2, this.side, Player2);
               effects.add(p);
            }
         }

         if (target != null) {
            for(i = 0; i < 4; ++i) {
               (p = new Particle()).x = target.posX + RandomUtil.nextInt(160);
               p.y = target.posY + 4 + RandomUtil.nextInt(80);
               p.life = 30 + RandomUtil.nextBounded(12);
               effects.add(p);
            }
         }
      }

      if (this.tickCount >= this.stepScale && effects.size() == 0) {
         this.applyHits();
      }

   }

   private void updateFifteenthPhase() {
      // At tick 10 this actor gains velocity along the heading, unless isIdle(2) is true.
      if (this.tickCount == 10 && !this.isIdle(2)) {
         this.velX = this.headingOffset * this.speed;
      }

      if (this.tickCount == 15) {
         // The four lines start at x offsets of 0, 10, 20 and 30 along the heading, at heights
         // from 30 above posY down to posY, and all end at posX + velX*20 on their own row.
         Renderer.playLine((short)62, 0, this.posX, this.posY - 30, this.posX + this.velX * 20, this.posY - 30, this.side, Player2);
         Renderer.playLine((short)62, 0, this.posX + 10 * this.headingOffset, this.posY - 20, this.posX + this.velX * 20, this.posY - 20, this.side, Player2);
         Renderer.playLine((short)62, 0, this.posX + 20 * this.headingOffset, this.posY - 10, this.posX + this.velX * 20, this.posY - 10, this.side, Player2);
         Renderer.playLine((short)62, 0, this.posX + 30 * this.headingOffset, this.posY, this.posX + this.velX * 20, this.posY, this.side, Player2);
      }

      // The tick is mapped onto phase: -1 before tick 10, 0 for ticks 10–13, 1 for ticks 14–29 and
      // 2 for ticks 30–34. From tick 35 on, phase keeps whatever value it had.
      if (this.tickCount < 10) {
         this.phase = -1;
      } else if (this.tickCount < 14) {
         this.phase = 0;
      } else if (this.tickCount < 30) {
         this.phase = 1;
      } else if (this.tickCount < 35) {
         this.phase = 2;
      }

      if (this.tickCount >= this.stepScale) {
         this.applyHits();

         for(int i = 0; i < EntityList.size(); ++i) {
            SpawnPoint p;
            Actor a;
            if ((p = (SpawnPoint)EntityList.get(i)) != null && (a = Actor.findById((int)p.id, p.type)) != null) {
               this.applyTurn(2, a);
            }
         }

      }
   }

   private void updateSixteenthPhase() {
      // The Player is hidden from tick 2 through tick 25 and shown on every other tick.
      if (this.tickCount > 1 && this.tickCount < 26) {
         Player.invisible = true;
      } else {
         Player.invisible = false;
      }

      int i;
      Particle ps;
      for(i = 0; i < effects2.size(); ++i) {
         ps = (Particle)effects2.get(i);
         ps.tick();
         // While phase is 1, secondary particles flicker between random frames.
         if (this.phase == 1) {
            ps.frame = RandomUtil.nextBounded(2);
         }

         if (ps.age >= ps.life) {
            effects2.remove(ps);
            --i;
         }
      }

      for(i = 0; i < effects.size(); ++i) {
         Particle p = (Particle)effects.get(i);
         p.tick();
         // In mode 241 the main particle leaves a trail. During phase 1 the trail is two drifting
         // sparks below it; otherwise it is a single three-tick flicker with a random frame.
         if (this.mode == 241) {
            Particle p2 = new Particle(p.x, p.y);
            if (this.phase == 1) {
               p2.x = p.x + p.vx + RandomUtil.nextInt(5);
               p2.y = p.y + p.vy + 5 + RandomUtil.nextInt(15);
               p2.life = 10;
               p2.vx = RandomUtil.nextInt(2);
               p2.vy = -RandomUtil.nextBetween(2, 5);
               (ps = new Particle(p.x + p.vx + RandomUtil.nextInt(5), p.y + p.vy + 5 + RandomUtil.nextInt(15))).life = 10;
               ps.vx = RandomUtil.nextInt(2);
               ps.vy = -RandomUtil.nextBetween(2, 5);
               effects2.add(ps);
            } else {
               p2.life = 3;
               p2.frame = RandomUtil.nextBounded(3);
            }

            effects2.add(p2);
         }

         // The vertical velocity drops by 1 per call up to age 10 and by 2 per call after that,
         // which bends the path upward.
         if (p.age > 10) {
            p.vy -= 2;
         } else {
            --p.vy;
         }

         // When the main particle reaches age 10, one hit is played on the target, with a stronger
         // effect pair during phase 1. This is skipped when isIdle(2) is true.
         if (p.age == 10 && !this.isIdle(2)) {
            if (this.phase == 1) {
               Renderer.playEffect((short)118, 0, target.posX, target.posY - target.height / 2, this.side, Player2);
               Renderer.playEffect((short)54, 0, target.posX, target.posY - target.height / 2, this.side, Player2);
            } else {
               Renderer.playEffect((short)1, 0, target.posX, target.posY - target.height / 2, this.side, Player2);
            }

            this.applyTurn(2, target);
         }

         if (p.age >= p.life) {
            effects.remove(p);
            --i;
         }
      }

      if (this.tickCount == 4) {
         Particle p3 = new Particle();
         int startX = this.limitX;
         int startY = this.limitY;
         // The particle aims at limitX/limitY unless isIdle(2) is false, in which case it aims at
         // the target's middle.
         if (!this.isIdle(2)) {
            startX = target.posX;
            startY = target.posY - target.height / 2;
         }

         // The particle starts 240 units behind the aim point. That distance is ten of its 24-unit
         // horizontal steps, matching the age-10 hit check above.
         p3.x = startX - this.headingOffset * 240;
         p3.vx = 24 * this.headingOffset;
         p3.y = startY - 55;
         p3.vy = 9;
         p3.kind = this.side;
         p3.life = 20;
         effects.add(p3);
      }

      if (this.tickCount >= this.stepScale && effects.size() == 0) {
         this.applyHits();
      }

   }

   private void updateSeventeenthPhase() {
      int i;
      for(i = 0; i < effects.size(); ++i) {
         Particle p = (Particle)effects.get(i);
         p.tick();
         if (p.age >= p.life) {
            effects.removeAt(i);
            --i;
         }
      }

      // Bursts run on every even tick after tick 10 and before stepScale.
      if (this.tickCount > 10 && this.tickCount < this.stepScale && this.tickCount % 2 == 0) {
         Particle p2;
         // While spawnIndex has not passed the spawn count, a burst turns actors and advances
         // spawnIndex. After that, each burst adds only a stray particle near target.
         if (this.spawnIndex < EntityList.size()) {
            for(i = 0; i < EntityList.size(); ++i) {
               SpawnPoint p3;
               Actor a;
               if ((p3 = (SpawnPoint)EntityList.get(this.spawnIndex)) != null && (a = Actor.findById((int)p3.id, p3.type)) != null) {
                  (p2 = new Particle()).x = a.posX * 10;
                  p2.y = (a.posY + 4) * 10;
                  p2.vx = RandomUtil.nextInt(30);
                  p2.vy = RandomUtil.nextInt(30);
                  p2.life = 15 + RandomUtil.nextBounded(6);
                  Renderer.playEffect((short)10, 0, a.posX, a.posY - a.jumpOffset - a.height / 2, this.side, Player2);
                  this.applyTurn(2, a);
                  effects.add(p2);
               }

               ++this.spawnIndex;
            }
         } else {
            (p2 = new Particle()).x = (target.posX + RandomUtil.nextInt(100)) * 10;
            p2.y = (target.posY + RandomUtil.nextInt(80)) * 10;
            p2.vx = RandomUtil.nextInt(30);
            p2.vy = RandomUtil.nextInt(30);
            p2.life = 10 + RandomUtil.nextBounded(6);
            effects.add(p2);
         }
      }

      // applyHits waits for stepScale and for every burst particle to expire.
      if (this.tickCount >= this.stepScale && effects.size() == 0) {
         this.applyHits();
      }

   }
}
