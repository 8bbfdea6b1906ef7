/*
 * Holds the shared state of a moving game object and the helpers for its travel and hits.
 * SetBounds splits a distance into a step count and per-step deltas at speed val. It either fills
 * a Projectile or stores the values in val6, xtmp and ytmp, which update then adds to the position
 * on each call. handleAttack steers the object toward a PlayerEntity one call at a time, counting
 * calls in val2 against val6, and calls onAttackComplete when it stops. applyHit and applyStun
 * write knockback and stun values into the target, with srcId, which updateFacing sets, choosing
 * the knockback sign.
 */
package game10;

public class Actor {
   public int id = 0;
   public int posXExt;
   public int val6;
   public int posX;
   public int posY;
   public int ajustedX;
   public int targetX;
   public int scale;
   public int mode;
   public int val;
   public int xtmp;
   public int ytmp;
   public int posYExt;
   public int len;
   public int sizeY;
   public int idx;
   public int aimOffset = 0;
   public int tmp;
   public byte val5 = 0;
   public int val3;
   public int speedVal;
   public short val4;
   public byte srcId;
   public int timer = 0;
   public int timerLimit;
   public long startTime;
   public int[] data;
   public boolean control;
   public boolean destroy;
   public boolean yMod = false;
   public SpriteSheet p1;
   public SpriteSheet p2;
   public SpriteSheet p3;
   public SpriteSheet p4;
   public SpriteSheet p5;
   public PlayerEntity ptrN;
   public PlayerEntity ptr;
   public boolean attack;
   public byte stype = 1;
   public ObjectList owner;
   public int val2 = 0;
   public int aimAngle;
   public int dx;
   public int dy;
   public int speed;
   // frame index for each of the 24 directions
   private int[] speedTable5;
   // extra draw parameter for each of the 24 directions
   private int[] speedTable6;
   // maps an angle step to one of the 24 directions
   private int[] speedTable2;

   /**
    * The three tables are indexed by direction 0 to 23.
    */
   public Actor() {
      this.speedTable5 = new int[]{0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2};
      this.speedTable6 = new int[]{2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 5, 1, 0, 0, 0, 0, 0, 7, 6, 6, 6, 6, 6, 2};
      this.speedTable2 = new int[]{12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13};
   }

   public void draw(RenderTarget target) {
   }

   public void draw(RenderTarget target, int offsetX, int offsetY) {
   }

   public boolean isActive() {
      return true;
   }

   /**
    * scale counts update calls, and the position advances by the per-step deltas SetBounds stored
    * in xtmp and ytmp.
    */
   public void update() {
      this.scale++;
      this.posX += this.xtmp;
      this.posY += this.ytmp;
   }

   public void message(ObjectList list) {
   }

   public final Projectile SetBounds(int distX, int distY, Projectile projectile) {
      // A zero axis is treated as 1, so the step values are computed from a nonzero offset.
      if (distY == 0) {
         distY = 1;
      }

      if (distX == 0) {
         distX = 1;
      }

      // val must be nonzero. steps is PlayerEntity.distance divided by val, at least 1. For
      // example, a distance of 50000 at val 10000 gives 5 steps, so distX 30000 and distY 40000
      // become steps of 6000 and 8000.
      int steps = PlayerEntity.distance(distX, distY) / this.val;
      if (steps == 0) {
         steps = 1;
      }

      int stepX = distX / steps;
      int stepY = distY / steps;
      if (FixedMath.abs(stepX) > FixedMath.abs(distX)) {
         stepX = distX;
      }

      if (FixedMath.abs(stepY) > FixedMath.abs(distY)) {
         stepY = distY;
      }

      // With a projectile, the start is this actor's position and the target is ajustedX and
      // targetX. Without one, the result drives this actor's own update and handleAttack's step
      // budget.
      if (projectile != null) {
         projectile.startX = this.posX;
         projectile.startY = this.posY;
         projectile.stepX = stepX;
         projectile.stepY = stepY;
         projectile.targetX = this.ajustedX;
         projectile.targetY = this.targetX;
         projectile.steps = steps;
         return projectile;
      } else {
         this.val6 = steps;
         this.xtmp = stepX;
         this.ytmp = stepY;
         return null;
      }
   }

   /**
    * Uses the same step computation as the overload above, but always writes into the given
    * projectile, which must be non-null, with caller-supplied start and end points.
    */
   public final Projectile SetBounds(int distX, int distY, Projectile projectile, int startX, int startY, int endX, int endY) {
      if (distY == 0) {
         distY = 1;
      }

      if (distX == 0) {
         distX = 1;
      }

      int steps = PlayerEntity.distance(distX, distY) / this.val;
      if (steps == 0) {
         steps = 1;
      }

      int stepX = distX / steps;
      int stepY = distY / steps;
      if (FixedMath.abs(stepX) > FixedMath.abs(distX)) {
         stepX = distX;
      }

      if (FixedMath.abs(stepY) > FixedMath.abs(distY)) {
         stepY = distY;
      }

      projectile.startX = startX;
      projectile.startY = startY;
      projectile.stepX = stepX;
      projectile.stepY = stepY;
      projectile.targetX = endX;
      projectile.targetY = endY;
      projectile.steps = steps;
      return projectile;
   }

   /**
    * Returns true once the attack ends, and false while the object is still moving toward the
    * target.
    */
   public final boolean handleAttack(PlayerEntity target, int unused) {
      if (target == null) {
         this.onAttackComplete();
         return true;
      } else {
         int diffX = target.x - this.posX;
         // Aims at the target's vertical midpoint, half its AABBHeight above target.y.
         int diffY = target.y - (target.AABBHeight >> 1) - this.posY;
         ++this.val2;
         // Ends when the object is within val/1000 on both axes, or when the call count val2
         // exceeds the step budget val6.
         if (FixedMath.abs(diffX) < this.val / 1000 && FixedMath.abs(diffY) < this.val / 1000 || this.val2 > this.val6) {
            this.onAttackComplete();
            return true;
         } else {
            // The aim turns only while the target is within 90 degrees of it or farther than 64
            // units (squared distance over 4096). Otherwise it keeps its heading.
            int angle = FixedMath.atan2(diffX, diffY);
            // turn towards the target by at most 15 degrees per step
            if (Math.abs(angle - this.aimAngle) < 90 || diffX * diffX + diffY * diffY > 4096) {
               // Within 15 degrees the aim snaps straight to the target angle.
               if (Math.abs(angle - this.aimAngle) < 15) {
                  this.aimAngle = angle;
               } else if (angle - this.aimAngle >= 0 && angle - this.aimAngle < 180 || angle - this.aimAngle < -180) {
                  this.aimAngle = FixedMath.wrapAngle(this.aimAngle + 15);
               } else {
                  this.aimAngle = FixedMath.wrapAngle(this.aimAngle - 15);
               }
            }

            // Speed grows by 2048 per call until it reaches or passes val.
            if (this.speed < this.val) {
               this.speed += 2048;
            }

            // The move adds the remaining offset and the heading velocity, shifted right by 10, so
            // the object is both pulled toward the target and pushed along aimAngle.
            this.dx = this.speed * FixedMath.cos(this.aimAngle) >> 10;
            this.dy = this.speed * FixedMath.sin(this.aimAngle) >> 10;
            int moveX = diffX + this.dx;
            this.posX += moveX >> 10;
            int moveY = diffY + this.dy;
            this.posY += moveY >> 10;
            return false;
         }
      }
   }

   public void onAttackComplete() {
   }

   /**
    * Strength -1 clears knockback and 0 sets only stun. Strengths 1 and 2 set knockback of 4 or 6,
    * negative when srcId is 0, with stun 16 or 20. Stun is written only if val3 is zero, so a
    * running stun is not restarted.
    */
   public final void applyHit(int strength, PlayerEntity target) {
      if (target != null && !target.isDie()) {
         if (strength == -1) {
            target.val4 = 0;
         }

         if (strength == 0) {
            if (target.val3 == 0) {
               target.val3 = 12;
            }
         } else if (strength == 1) {
            if (this.srcId == 0) {
               target.val4 = -4;
            } else {
               target.val4 = 4;
            }

            if (target.val3 == 0) {
               target.val3 = 16;
            }
         } else if (strength == 2) {
            if (this.srcId == 0) {
               target.val4 = -6;
            } else {
               target.val4 = 6;
            }

            if (target.val3 == 0) {
               target.val3 = 20;
            }
         }

         // Knockback is cancelled when GameData.state is 4, or when the target's val6 is 1 while
         // its state is 8, 9 or 19.
         if (GameData.state == 4) {
            target.val4 = 0;
         }

         if (target.val6 == 1 && (target.getState() == 9 || target.getState() == 8 || target.getState() == 19)) {
            target.val4 = 0;
         }

         // Only a target whose val2 is neither 4 nor 2 and whose val5 is positive enters state 3.
         // Otherwise both knockback and stun are cleared.
         if (target.val2 != 4 && target.val2 != 2 && target.val5 > 0) {
            target.val2 = 3;
            target.val1 = 0;
            target.applyHitState();
         } else {
            target.val4 = 0;
            target.val3 = 0;
         }
      }
   }

   /**
    * Unlike applyHit, this overwrites any running stun and needs no positive val5.
    */
   public static void applyStun(int stunTime, PlayerEntity target) {
      if (target != null && !target.isDie()) {
         target.val3 = stunTime;
         if (target.val2 != 4 && target.val2 != 2) {
            target.val2 = 3;
            target.val1 = 0;
         }
      }
   }

   /**
    * direction must be 0 to 23. It picks both the frame and the extra draw parameter from the two
    * tables.
    */
   public final void drawDirectional(RenderTarget target, SpriteSheet sheet, int direction, int x, int y) {
      sheet.drawFrame(this.speedTable5[direction], x, y, this.speedTable6[direction], 3, target);
   }

   /**
    * Angles above 15 and up to 345 map to index (angle-15)/15+1. For example, 100 gives index 6
    * and direction 6, and 345 gives index 23 and direction 13. Any other angle gives 12.
    */
   public final int angleToFrame(int angle) {
      return angle > 15 && angle <= 345 ? this.speedTable2[(angle - 15) / 15 + 1 > 24 ? 24 : (angle - 15) / 15 + 1] : 12;
   }

   /**
    * srcId 0 or 2 records which side of ajustedX the actor is on, and applyHit uses 0 for a
    * negative knockback.
    */
   public final void updateFacing() {
      this.srcId = 0;
      if (this.posX < this.ajustedX) {
         this.srcId = 2;
      }

   }
}
