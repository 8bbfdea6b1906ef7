/*
 * Holds the state of a moving effect that either travels in straight steps or homes in on a
 * fighter, draws sprite frames that depend on direction, and applies push and stun to fighters.
 * fitToBounds and applyBounds split a delta into a step count and a per-step move. They write the
 * result either to a Shot or to this object's stepX, stepY and stepLimit, and update then adds
 * stepX and stepY to the position on each tick. trackTarget instead turns the heading toward a
 * fighter and ends once stepLimit calls have passed. Three 24-entry tables map a direction kind to
 * a sprite frame and a draw transform, and sizeFor maps an angle band to a kind. paint, paintAt,
 * reset and handleEvent do nothing here.
 */
package game11;

import javax.microedition.lcdui.Graphics;

public class Scene2
{
  public int frameCount = 0;

  public int pivotX;
  /**
   * Upper bound on trackTarget calls before it gives up; fitToBounds sets it when no Shot is
   * given.
   */
  public int stepLimit;
  public int posX;
  public int posY;
  public int originX;
  public int originY;
  public int tick;
  public int unitSize;
  /**
   * Length of one step: fitToBounds divides the path length by it, trackTarget caps speed at it
   * and treats offsets under scale / 1000 as arrival.
   */
  public int scale;
  public int stepX;
  public int stepY;
  public int slotA;
  public int slotB;
  public int slotC;
  public int slotD;
  public int slotE = 0;

  public int slotF;
  public byte flagsByte = 0;

  public int slotG;

  public int slotH;
  public short slotShort;
  /**
   * Push side for applyAlignment: 0 gives a negative pullSpeed, any other value a positive one.
   */
  public byte direction;
  public int slotI = 0;

  public int targetState;
  public long timestamp;
  public int[] pathBuffer;
  public boolean moving;
  public boolean turning;
  public boolean active = false;

  public Sprite primaryPart;

  public Sprite secondaryPart;

  public Sprite tertiaryPart;

  public Sprite quaternaryPart;

  public Sprite quinaryPart;

  public Fighter targetA;

  public Fighter targetB;
  public boolean finished;
  public byte layer = 1;

  public ObjectList listener;
  public ObjectList targets;
  public Fighter owner;
  public Fighter caster;
  public short skillId;
  public int targetId = -1;
  public int phase;
  public boolean pooled;
  public boolean cancelled;
  public int angle;
  public int travel;
  public int velX;
  public int velY;
  public int speedX;
  public int speedY;
  /**
   * Counts trackTarget calls against stepLimit; nothing in this class clears it.
   */
  public int stepCounter = 0;

  /**
   * Current travel angle in degrees, turned by at most 15 per trackTarget call.
   */
  public int heading;

  public int offsetX;

  public int offsetY;

  /**
   * Grows by 2048 per trackTarget call while below scale, so it can end up to 2047 above scale.
   */
  public int speed;

  private int[] frameTable;

  private int[] transformTable;

  private int[] kindTable;


  public Scene2() {
    // Entries left unset are 0, so frame values repeat every 6 kinds as 0, 0, 2, 1, 1, 2.
    this.frameTable = new int[24];
    this.frameTable[2] = 2;
    this.frameTable[3] = 1;
    this.frameTable[4] = 1;
    this.frameTable[5] = 2;
    this.frameTable[8] = 2;
    this.frameTable[9] = 1;
    this.frameTable[10] = 1;
    this.frameTable[11] = 2;
    this.frameTable[14] = 2;
    this.frameTable[15] = 1;
    this.frameTable[16] = 1;
    this.frameTable[17] = 2;
    this.frameTable[20] = 2;
    this.frameTable[21] = 1;
    this.frameTable[22] = 1;
    this.frameTable[23] = 2;

    // Kinds 12 to 16 keep transform 0.
    this.transformTable = new int[24];
    this.transformTable[0] = 2;
    this.transformTable[1] = 2;
    this.transformTable[2] = 3;
    this.transformTable[3] = 3;
    this.transformTable[4] = 3;
    this.transformTable[5] = 4;
    this.transformTable[6] = 5;
    this.transformTable[7] = 5;
    this.transformTable[8] = 5;
    this.transformTable[9] = 5;
    this.transformTable[10] = 5;
    this.transformTable[11] = 1;
    this.transformTable[17] = 7;
    this.transformTable[18] = 6;
    this.transformTable[19] = 6;
    this.transformTable[20] = 6;
    this.transformTable[21] = 6;
    this.transformTable[22] = 6;
    this.transformTable[23] = 2;

    // Kinds 0 to 11 hold 12 minus the index and 13 to 23 hold 36 minus the index; kind 12 stays 0,
    // which sizeFor returns for angles 180 to 194.
    this.kindTable = new int[24];
    this.kindTable[0] = 12;
    this.kindTable[1] = 11;
    this.kindTable[2] = 10;
    this.kindTable[3] = 9;
    this.kindTable[4] = 8;
    this.kindTable[5] = 7;
    this.kindTable[6] = 6;
    this.kindTable[7] = 5;
    this.kindTable[8] = 4;
    this.kindTable[9] = 3;
    this.kindTable[10] = 2;
    this.kindTable[11] = 1;
    this.kindTable[13] = 23;
    this.kindTable[14] = 22;
    this.kindTable[15] = 21;
    this.kindTable[16] = 20;
    this.kindTable[17] = 19;
    this.kindTable[18] = 18;
    this.kindTable[19] = 17;
    this.kindTable[20] = 16;
    this.kindTable[21] = 15;
    this.kindTable[22] = 14;
    this.kindTable[23] = 13;
  }

  public void paint(Graphics g) {}

  public void paintAt(Graphics g, int x, int y) {}

  /** Called once before the effect joins the running effects; false drops it. */
  public boolean prepare() {
    return true;
  }

  public void setTargets(ObjectList targets) {
    this.targets = targets;
  }

  public boolean isEnabled() {
    return true;
  }

  public void update() {
    // Straight-line motion only; the step count is not checked against stepLimit here.
    this.tick++;
    this.posX += this.stepX;
    this.posY += this.stepY;
  }

  public void handleEvent(ObjectList obj) {}

  /**
   * Zero deltas become 1 so the path has a length and each move keeps a sign. With a length of
   * 3000 and scale 1000, steps is 3, and tx = 900 gives moveX = 300. Integer division drops the
   * remainder, so steps times moveX can fall short of tx.
   */
  public final Shot fitToBounds(int tx, int ty, Shot shot)
  {
    if (ty == 0) ty = 1;
    if (tx == 0)
      tx = 1;
    int steps = 0;
    int moveX = 0;
    // steps is about distance / scale. It is at least 1, so the divisions below
    // can't divide by zero.
    if ((steps = Fighter.length(tx, ty) / this.scale) == 0)
      steps = 1;
    moveX = tx / steps;
    int moveY = ty / steps;
    // A per-step move never exceeds the whole delta. For example, tx = 5 with steps = 1 gives moveX = 5,
    // not more.
    if (Rand.abs(moveX) > Rand.abs(tx)) moveX = tx;
    if (Rand.abs(moveY) > Rand.abs(ty)) { moveY = ty;
    }
    // With a Shot, the effect's own position and origin become the shot's start; without one, the
    // result drives this effect's update and the stepLimit that trackTarget checks. The argument
    // is returned as given, so null stays null.
    if (shot != null) {
      shot.x = this.posX;
      shot.y = this.posY;
      shot.stepX = moveX;
      shot.stepY = moveY;
      shot.originX = this.originX;
      shot.originY = this.originY;
      shot.steps = steps;
    } else {
      this.stepLimit = steps;
      this.stepX = moveX;
      this.stepY = moveY;
    }
    return shot;
  }

  /**
   * Same split as fitToBounds, but start and origin come from the arguments, and shot must not be
   * null because it is always written.
   */
  public final Shot applyBounds(int dx, int dy, Shot shot, int x, int y, int originX, int originY) {
    if (dy == 0) dy = 1;
    if (dx == 0)
      dx = 1;
    int steps = 0;
    int moveX = 0;
    if ((steps = Fighter.length(dx, dy) / this.scale) == 0)
      steps = 1;
    moveX = dx / steps;
    int moveY = dy / steps;
    if (Rand.abs(moveX) > Rand.abs(dx)) moveX = dx;
    if (Rand.abs(moveY) > Rand.abs(dy)) { moveY = dy;
    }
    shot.x = x;
    shot.y = y;
    shot.stepX = moveX;
    shot.stepY = moveY;
    shot.originX = originX;
    shot.originY = originY;
    shot.steps = steps;
    return shot;
  }

  // Steers toward the target; returns true once it is reached or the step limit runs out.
  public final boolean trackTarget(Fighter target, int n)
  {
    if (target == null) {
      reset();
      return true;
    }
    int dx = target.posX - this.posX;
    // Aims at the vertical middle of the target, half of bodyHeight above its posY.
    int dy = target.posY - (target.bodyHeight >> 1) - this.posY;
    this.stepCounter += 1;
    // Both axes must be inside the threshold to count as arrival; going past stepLimit also ends
    // tracking, and both exits call reset first.
    if (((Rand.abs(dx) < this.scale / 1000) && (Rand.abs(dy) < this.scale / 1000)) || (this.stepCounter > this.stepLimit)) {
      reset();
      return true;
    }
    int targetAngle = Rand.angle(dx, dy);
    // The gap to the target angle is taken across 0/360, from -180 to 179.
    int gap = Rand.wrapAngle(targetAngle - this.heading + 180) - 180;

    // The heading changes only when the target is less than 90 degrees off or more than 64 units
    // away (4096 is 64 squared), so a close target behind keeps the old heading.
    if ((Math.abs(gap) < 90) || (dx * dx + dy * dy > 4096)) {
      if (Math.abs(gap) < 15) {
        this.heading = targetAngle;
      } else if (((targetAngle - this.heading >= 0) && (targetAngle - this.heading < 180)) || (targetAngle - this.heading < -180))
      {
        this.heading = Rand.wrapAngle(this.heading + 15);
      } else {
        this.heading = Rand.wrapAngle(this.heading - 15);
      }
    }
    if (this.speed < this.scale) this.speed += 2048;
    this.offsetX = (this.speed * Rand.cos(this.heading) >> 10);
    this.offsetY = (this.speed * Rand.sin(this.heading) >> 10);
    // The shift moves 1/1024 of the remaining delta plus the heading offset per call, rounding
    // toward negative infinity for negative sums.
    this.posX += (dx + this.offsetX) >> 10;
    this.posY += (dy + this.offsetY) >> 10;
    return false;
  }

  public void reset() {}

  public final void applyAlignment(int knockLevel, Fighter f)
  {
    if ((f == null) || (f.offMap)) { return;
    }
    if (knockLevel == -1) f.pullSpeed = 0;
    // Stun is set only when the fighter has none, so a running stun is neither lengthened nor cut.
    // Levels other than -1 to 2 change neither push nor stun but still put the fighter into mode
    // 3.
    if (knockLevel == 0) {
      if (f.stunFrames == 0) f.stunFrames = 12;
    } else if (knockLevel == 1) {
      if (this.direction == 0) { f.pullSpeed = -4;
      } else {
        f.pullSpeed = 4;
      }
      if (f.stunFrames == 0) f.stunFrames = 16;
    } else if (knockLevel == 2) {
      if (this.direction == 0) { f.pullSpeed = -6;
      } else {
        f.pullSpeed = 6;
      }
      if (f.stunFrames == 0) f.stunFrames = 20;
    }

    // Global mode 4, and side type 1 fighters in modes 9, 8 or 19, keep the stun but lose the
    // push.
    if (GameData.mode == 4) f.pullSpeed = 0;

    if ((f.sideType == 1) && ((f.mode == 9) || (f.mode == 8) || (f.mode == 19)))
    {
      f.pullSpeed = 0;
    }
    // Fighters in mode 4 or 2, or with no health left, get neither push nor stun and don't
    // enter the hurt state.
    if ((f.mode == 4) || (f.mode == 2) || (f.hp <= 0)) {
      f.pullSpeed = 0;
      f.stunFrames = 0;
      return;
    }
    // Mode 3 with frame 0 restarts the hurt state; stopMoving runs after the mode change.
    f.mode = 3;
    f.frameIndex = 0;
    f.stopMoving();
  }

  /** Pushes a fighter that can be moved sideways by push (negative to the left). */
  public static void knockBack(int push, Fighter f) {
    if ((f == null) || (f.offMap)) return;
    f.pullSpeed = push;
  }

  /**
   * Unlike applyAlignment, the stun overwrites any current value, health is not checked and
   * movement is not stopped.
   */
  public static void setHitStun(int hitStun, Fighter f) {
    if ((f == null) || (f.offMap)) return;
    f.stunFrames = hitStun;

    if ((f.mode == 4) || (f.mode == 2)) {
      return;
    }
    f.mode = 3;
    f.frameIndex = 0;
  }

  /**
   * A kind returned by sizeFor can be passed straight in.
   */
  public final void drawPart(Graphics g, Sprite sprite, int kind, int x, int y) {
    // kind must be 0..23 to index all three tables.
    sprite.drawFrame(this.frameTable[kind], x, y, this.transformTable[kind], Graphics.HCENTER | Graphics.VCENTER, g);
  }

  public final int sizeFor(int alt) {
    // Angles of 15 or below, and above 345, give 12. Otherwise each 15-degree band picks one
    // entry: alt 30 gives (15 / 15) + 1 = 2, so kindTable[2] = 10. At most, alt 345 gives 23.
    if ((alt > 15) && (alt <= 345)) {
      int i = (alt - 15) / 15 + 1;
      if (i > 24) i = 24;
      return this.kindTable[i];
    }
    return 12;
  }

  // A shot fitted the same way, its duration set to the step count (BattleAnimation's timed shots).
  public final Shot fitParticle(int tx, int ty, Shot p) {
    // p must not be null, since duration is set after the fit, and it ends up equal to the step
    // count.
    fitToBounds(tx, ty, p);
    p.duration = p.steps;
    return p;
  }

  /**
   * Same as fitParticle, but the start and origin are given explicitly through applyBounds.
   */
  public final Shot applyParticleBounds(int dx, int dy, Shot p, int x, int y, int originX, int originY) {
    applyBounds(dx, dy, p, x, y, originX, originY);
    p.duration = p.steps;
    return p;
  }
}
