/*
 * Holds the shared position, velocity, steering and hit-reaction logic for actors, while the hook
 * methods that do nothing here (onEvent, onReached, draw, drawAt) are meant to be overridden.
 * fillBounds splits a displacement into equal steps sized by range. It either loads a Projectile
 * or sets the actor's own velocity and step budget (scaleFactor), which advance then adds to the
 * position on each tick. steerToward counts calls in stepCount against that budget while turning
 * heading gradually. applyTurn and applyAnim put a Player3 into state 3 with a hit timer, and the
 * push direction comes from side as set by updateSide.
 */
package game5;

public class ActorBase
{

  public int range;
  public int cornerSpeed;
  public boolean active, visible;
  public Animation idleSprite, walkSprite, runSprite, turnSprite, fallSprite;
  public int scaleFactor;
  public ObjectList listener;
  public int offsetX;
  public int speed;
  public int offsetY;
  public int pivotX;
  public int parentView;
  public Player3 target, goal;
  public byte side;
  public byte stance;
  public boolean dirty;
  public int hitCount;
  public boolean paused;
  public int limitX, limitY;
  public int posX, posY;
  public short layer;
  private int[] frameTable;
  private int[] delayTable;
  private int[] speedTable;
  public int tickCount;
  public int accelX, accelY;
  public int velX, velY;
  public byte facing;
  public int cycle;
  public int stepCount;
  public int[] pathPoints;
  public int tickTimer;
  public int heading;
  public int actionCount;
  public int pivotY;
  public long stamp;
  public int spare;
  public int counter, marker;

  public ActorBase()
  {
    dirty = false;
    facing = 1;
    stepCount = 0;
    cycle = 0;
    tickTimer = 0;
    pivotY = 0;
    stance = 0;
    // The three 24-entry tables are read only by index: speedTable by lookupSpeed, and frameTable
    // and delayTable together by drawFrame, so indices must stay within 0..23.
    frameTable = (new int[] { 
      0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 
      1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 
      2, 1, 1, 2 });
    delayTable = (new int[] {
      2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 
      5, 1, 0, 0, 0, 0, 0, 7, 6, 6, 
      6, 6, 6, 2 });
    speedTable = (new int[] {
      12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 
      2, 1, 0, 23, 22, 21, 20, 19, 18, 17, 
      16, 15, 14, 13 });
  }

  public boolean canUpdate()
  {
    return true;
  }

  public void advance()
  {
    tickCount++;
    posX += velX;
    posY += velY;
  }

  public void onEvent(ObjectList objectlist)
  {
  }

  /**
   * Angles fall into 15-degree bins, and anything outside (15, 345] returns 12, the same as
   * speedTable[0]. For example, 100 gives (85 / 15) + 1 = 6, so the result is 6.
   */
  public final int lookupSpeed(int angle)
  {
    if(angle > 15 && angle <= 345)
    {
      int index = ((angle - 15) / 15) + 1;
      if(index > 24)
      {
        index = 24;
      }
      return speedTable[index];
    }
    return 12;
  }

  /**
   * Zero deltas become 1 so the path is never degenerate. The step count is magnitude divided by
   * range, with a minimum of 1. If magnitude gave 5000 with range 1000, then steps = 5, stepX = dx
   * / 5 and stepY = dy / 5.
   */
  public final Projectile fillBounds(int dx, int dy, Projectile projectile)
  {
    if(dy == 0)
    {
      dy = 1;
    }
    if(dx == 0)
    {
      dx = 1;
    }
    int steps = 0;
    int count = 0;
    if((steps = Player3.magnitude(dx, dy) / range) == 0)
    {
      steps = 1;
    }
    int stepX = dx / steps;
    int stepY = dy / steps;
    if(MathUtil.abs(stepX) > MathUtil.abs(dx))
    {
      stepX = dx;
    }
    if(MathUtil.abs(stepY) > MathUtil.abs(dy))
    {
      stepY = dy;
    }
    if(projectile != null)
    {
      projectile.x = posX;
      projectile.y = posY;
      projectile.stepX = stepX;
      projectile.stepY = stepY;
      // The projectile's target is taken from limitX and limitY, not from dx and dy.
      projectile.targetX = limitX;
      projectile.targetY = limitY;
      projectile.steps = steps;
    } else
    {
      // no projectile given: the actor itself moves along the path
      scaleFactor = steps;
      velX = stepX;
      velY = stepY;
    }
    return projectile;
  }

  /**
   * Uses the same step calculation as fillBounds, but start and target are passed in and
   * projectile must be non-null.
   */
  public final Projectile fillBoundsRaw(int dx, int dy, Projectile projectile, int startX, int startY, int targetX, int targetY)
  {
    if(dy == 0)
    {
      dy = 1;
    }
    if(dx == 0)
    {
      dx = 1;
    }
    int steps = 0;
    int count = 0;
    if((steps = Player3.magnitude(dx, dy) / range) == 0)
    {
      steps = 1;
    }
    int stepX = dx / steps;
    int stepY = dy / steps;
    if(MathUtil.abs(stepX) > MathUtil.abs(dx))
    {
      stepX = dx;
    }
    if(MathUtil.abs(stepY) > MathUtil.abs(dy))
    {
      stepY = dy;
    }
    projectile.x = startX;
    projectile.y = startY;
    projectile.stepX = stepX;
    projectile.stepY = stepY;
    projectile.targetX = targetX;
    projectile.targetY = targetY;
    projectile.steps = steps;
    return projectile;
  }

  /**
   * side is 2 when the actor is left of limitX and 0 otherwise. applyTurn pushes right for any
   * non-zero side.
   */
  public final void updateSide()
  {
    side = 0;
    if(posX < limitX)
    {
      side = 2;
    }
  }

  public final boolean steerToward(Player3 p, int flags)
  {
    if(p == null)
    {
      onReached();
      return true;
    }
    int dx = p.x - posX;
    int dy = (p.y - (p.height >> 1)) - posY;
    stepCount++;
    // A null target, arriving within range / 1000 on both axes, or exceeding the scaleFactor step
    // budget all end steering through onReached and return true.
    if((MathUtil.abs(dx) < range / 1000 && MathUtil.abs(dy) < range / 1000) || stepCount > scaleFactor)
    {
      onReached();
      return true;
    }
    // turn the heading toward the target by at most 15 degrees per step
    if(Math.abs(MathUtil.angle(dx, dy) - heading) < 90 || dx * dx + dy * dy > 4096)
    {
      // Turning happens only when the target lies within 90 degrees of heading or more than 64
      // units away (squared distance above 4096).
      if(Math.abs(MathUtil.angle(dx, dy) - heading) < 15)
      {
        heading = MathUtil.angle(dx, dy);
      } else
      {
        // Turns positive when the difference is in [0, 180) or below -180, taking the shorter way
        // across the wrap. With a target at 10 and a heading of 350, the difference is -340, so
        // heading + 15 goes through normalizeAngle.
        if((MathUtil.angle(dx, dy) - heading >= 0 && MathUtil.angle(dx, dy) - heading < 180) || MathUtil.angle(dx, dy) - heading < -180)
        {
          heading = MathUtil.normalizeAngle(heading + 15);
        } else
        {
          heading = MathUtil.normalizeAngle(heading - 15);
        }
      }
    }
    // speed grows by 2048 per call until it reaches range, so it can overshoot range by up to
    // 2047.
    if(speed < range)
    {
      speed += 2048;
    }
    offsetX = (speed * MathUtil.cos(heading)) >> 10;
    offsetY = (speed * MathUtil.sin(heading)) >> 10;
    // The remaining delta and the heading offset are summed and shifted right by 10, so each call
    // moves about 1/1024 of that sum.
    posX += (dx + offsetX) >> 10;
    posY += (dy + offsetY) >> 10;
    return false;
  }

  public void onReached()
  {
  }

  public void draw(Canvas canvas)
  {
  }

  public void drawAt(Canvas canvas, int x, int y)
  {
  }

  public final void drawFrame(Canvas canvas, Animation animation, int index, int x, int y)
  {
    animation.draw(frameTable[index], x, y, delayTable[index], 3, canvas);
  }

  /**
   * strength -1 clears the push only. 0 sets the timer to 12, 1 pushes 4 with a timer of 16, and 2
   * pushes 6 with a timer of 20. The timer is set only when it is currently zero.
   */
  public final void applyTurn(int strength, Player3 p)
  {
    if(p == null || p.isImmune())
    {
      return;
    }
    if(strength == -1)
    {
      p.pushX = 0;
    }
    if(strength == 0)
    {
      if(p.hitTimer == 0)
      {
        p.hitTimer = 12;
      }
    } else
    if(strength == 1)
    {
      if(side == 0)
      {
        p.pushX = -4;
      } else
      {
        p.pushX = 4;
      }
      if(p.hitTimer == 0)
      {
        p.hitTimer = 16;
      }
    } else
    if(strength == 2)
    {
      if(side == 0)
      {
        p.pushX = -6;
      } else
      {
        p.pushX = 6;
      }
      if(p.hitTimer == 0)
      {
        p.hitTimer = 20;
      }
    }
    if(GameData.gameMode == 4)
    {
      p.pushX = 0;
    }
    if(p.mode == 1 && (p.getKind() == 9 || p.getKind() == 8 || p.getKind() == 19))
    {
      p.pushX = 0;
    }
    // Targets in state 4 or 2, or with no health, lose both push and timer instead of being hit.
    if(p.state != 4 && p.state != 2 && p.health > 0)
    {
      p.state = 3;
      p.stateTimer = 0;
      p.onHit();
    } else
    {
      p.pushX = 0;
      p.hitTimer = 0;
    }
  }

  /**
   * Unlike applyTurn, this always overwrites hitTimer, applies no push, skips the health check and
   * does not call onHit.
   */
  public static void applyAnim(int timer, Player3 p)
  {
    if(p == null || p.isImmune())
    {
      return;
    }
    p.hitTimer = timer;
    if(p.state != 4 && p.state != 2)
    {
      p.state = 3;
      p.stateTimer = 0;
    }
  }

}
