package game11;

import javax.microedition.lcdui.Graphics;

public class Scene2
{
  public int frameCount = 0;

  public int pivotX;
  public int stepLimit;
  public int posX;
  public int posY;
  public int originX;
  public int originY;
  public int tick;
  public int unitSize;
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
  public int stepCounter = 0;

  public int heading;

  public int offsetX;

  public int offsetY;

  public int speed;

  private int[] weightTable;

  private int[] modeTable;

  private int[] rankTable;


  public Scene2() {
    this.weightTable = new int[24];
    this.weightTable[2] = 2;
    this.weightTable[3] = 1;
    this.weightTable[4] = 1;
    this.weightTable[5] = 2;
    this.weightTable[8] = 2;
    this.weightTable[9] = 1;
    this.weightTable[10] = 1;
    this.weightTable[11] = 2;
    this.weightTable[14] = 2;
    this.weightTable[15] = 1;
    this.weightTable[16] = 1;
    this.weightTable[17] = 2;
    this.weightTable[20] = 2;
    this.weightTable[21] = 1;
    this.weightTable[22] = 1;
    this.weightTable[23] = 2;

    this.modeTable = new int[24];
    this.modeTable[0] = 2;
    this.modeTable[1] = 2;
    this.modeTable[2] = 3;
    this.modeTable[3] = 3;
    this.modeTable[4] = 3;
    this.modeTable[5] = 4;
    this.modeTable[6] = 5;
    this.modeTable[7] = 5;
    this.modeTable[8] = 5;
    this.modeTable[9] = 5;
    this.modeTable[10] = 5;
    this.modeTable[11] = 1;
    this.modeTable[17] = 7;
    this.modeTable[18] = 6;
    this.modeTable[19] = 6;
    this.modeTable[20] = 6;
    this.modeTable[21] = 6;
    this.modeTable[22] = 6;
    this.modeTable[23] = 2;

    this.rankTable = new int[24];
    this.rankTable[0] = 12;
    this.rankTable[1] = 11;
    this.rankTable[2] = 10;
    this.rankTable[3] = 9;
    this.rankTable[4] = 8;
    this.rankTable[5] = 7;
    this.rankTable[6] = 6;
    this.rankTable[7] = 5;
    this.rankTable[8] = 4;
    this.rankTable[9] = 3;
    this.rankTable[10] = 2;
    this.rankTable[11] = 1;
    this.rankTable[13] = 23;
    this.rankTable[14] = 22;
    this.rankTable[15] = 21;
    this.rankTable[16] = 20;
    this.rankTable[17] = 19;
    this.rankTable[18] = 18;
    this.rankTable[19] = 17;
    this.rankTable[20] = 16;
    this.rankTable[21] = 15;
    this.rankTable[22] = 14;
    this.rankTable[23] = 13;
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
    this.tick++;
    this.posX += this.stepX;
    this.posY += this.stepY;
  }

  public void handleEvent(ObjectList obj) {}

  public final Shot fitToBounds(int tx, int ty, Shot m)
  {
    // A zero delta becomes 1 so the direction is never a pure axis of zero length.
    if (ty == 0) ty = 1;
    if (tx == 0)
      tx = 1;
    int i = 0;
    int j = 0;
    // i is the number of steps, about distance / scale. It is at least 1, so the divisions below
    // can't divide by zero.
    if ((i = Fighter.length(tx, ty) / this.scale) == 0)
      i = 1;
    j = tx / i;
    int k = ty / i;
    // A per-step move never exceeds the whole delta. For example, tx = 5 with i = 1 gives j = 5,
    // not more.
    if (Rand.abs(j) > Rand.abs(tx)) j = tx;
    if (Rand.abs(k) > Rand.abs(ty)) { k = ty;
    }
    // With no shot given, the motion goes into this object and null is returned.
    if (m != null) {
      m.x = this.posX;
      m.y = this.posY;
      m.stepX = j;
      m.stepY = k;
      m.originX = this.originX;
      m.originY = this.originY;
      m.steps = i;
    } else {
      this.stepLimit = i;
      this.stepX = j;
      this.stepY = k;
    }
    return m;
  }

  public final Shot applyBounds(int n, int m, Shot r, int i, int j, int k, int l) {
    if (m == 0) m = 1;
    if (n == 0)
      n = 1;
    int o = 0;
    int p = 0;
    if ((o = Fighter.length(n, m) / this.scale) == 0)
      o = 1;
    p = n / o;
    int q = m / o;
    if (Rand.abs(p) > Rand.abs(n)) p = n;
    if (Rand.abs(q) > Rand.abs(m)) { q = m;
    }
    r.x = i;
    r.y = j;
    r.stepX = p;
    r.stepY = q;
    r.originX = k;
    r.originY = l;
    r.steps = o;
    return r;
  }

  // Steers toward the target; returns true once it is reached or the step limit runs out.
  public final boolean trackTarget(Fighter f, int n)
  {
    if (f == null) {
      reset();
      return true;
    }
    int i = f.posX - this.posX;
    // Aims at the target's vertical middle: posY minus half its height.
    int j = f.posY - (f.bodyHeight >> 1) - this.posY;
    this.stepCounter += 1;
    // Arrival needs both axes closer than scale / 1000. The step count is checked here too, so a
    // target that can't be reached still ends once stepLimit calls have passed.
    if (((Rand.abs(i) < this.scale / 1000) && (Rand.abs(j) < this.scale / 1000)) || (this.stepCounter > this.stepLimit)) {
      reset();
      return true;
    }
    int k = Rand.angle(i, j);
    // The gap to the target angle is taken across 0/360, from -180 to 179.
    int gap = Rand.wrapAngle(k - this.heading + 180) - 180;

    // The heading changes only when the target lies within 90 degrees of it, or is more than 64
    // units away (squared distance 4096). A close target behind the mover is passed rather than
    // circled.
    if ((Math.abs(gap) < 90) || (i * i + j * j > 4096)) {
      // Turning is capped at 15 degrees per call. A smaller gap snaps straight to the target
      // angle.
      if (Math.abs(gap) < 15) {
        this.heading = k;
      } else if (((k - this.heading >= 0) && (k - this.heading < 180)) || (k - this.heading < -180))
      {
        this.heading = Rand.wrapAngle(this.heading + 15);
      } else {
        this.heading = Rand.wrapAngle(this.heading - 15);
      }
    }
    // Speed climbs by 2048 per call until it reaches scale. The last step can overshoot scale by
    // up to 2047.
    if (this.speed < this.scale) this.speed += 2048;
    this.offsetX = (this.speed * Rand.cos(this.heading) >> 10);
    this.offsetY = (this.speed * Rand.sin(this.heading) >> 10);
    this.posX += (i + this.offsetX) >> 10;
    this.posY += (j + this.offsetY) >> 10;
    return false;
  }

  public void reset() {}

  public final void applyAlignment(int f, Fighter n)
  {
    if ((n == null) || (n.offMap)) { return;
    }
    if (f == -1) n.pullSpeed = 0;
    if (f == 0) {
      // Stun is set only when none is running, so repeated hits don't extend it. The push is still
      // replaced.
      if (n.stunFrames == 0) n.stunFrames = 12;
    } else if (f == 1) {
      if (this.direction == 0) { n.pullSpeed = -4;
      } else {
        n.pullSpeed = 4;
      }
      if (n.stunFrames == 0) n.stunFrames = 16;
    } else if (f == 2) {
      if (this.direction == 0) { n.pullSpeed = -6;
      } else {
        n.pullSpeed = 6;
      }
      if (n.stunFrames == 0) n.stunFrames = 20;
    }

    if (GameData.mode == 4) n.pullSpeed = 0;

    if ((n.sideType == 1) && ((n.mode == 9) || (n.mode == 8) || (n.mode == 19)))
    {
      n.pullSpeed = 0;
    }
    // Fighters in moveState 4 or 2, or with no health left, get neither push nor stun and don't
    // enter the hurt state.
    if ((n.mode == 4) || (n.mode == 2) || (n.hp <= 0)) {
      n.pullSpeed = 0;
      n.stunFrames = 0;
      return;
    }
    n.mode = 3;
    n.frameIndex = 0;
    n.stopMoving();
  }

  /** Pushes a fighter that can be moved sideways by push (negative to the left). */
  public static void knockBack(int push, Fighter f) {
    if ((f == null) || (f.offMap)) return;
    f.pullSpeed = push;
  }

  public static void setHitStun(int hitStun, Fighter f) {
    // Unlike applyAlignment, this overwrites any stun already running.
    if ((f == null) || (f.offMap)) return;
    f.stunFrames = hitStun;

    if ((f.mode == 4) || (f.mode == 2)) {
      return;
    }
    f.mode = 3;
    f.frameIndex = 0;
  }

  public final void drawPart(Graphics g, Sprite v, int n, int x, int y) {
    // n must be 0..23 to index all three tables.
    v.drawFrame(this.weightTable[n], x, y, this.modeTable[n], 3, g);
  }

  public final int sizeFor(int alt) {
    // Angles of 15 or below, and above 345, give 12. Otherwise each 15-degree band picks one
    // entry: alt 30 gives (15 / 15) + 1 = 2, so rankTable[2] = 10. At most, alt 345 gives 23.
    if ((alt > 15) && (alt <= 345)) {
      int i = (alt - 15) / 15 + 1;
      if (i > 24) i = 24;
      return this.rankTable[i];
    }
    return 12;
  }

  // A shot fitted the same way, its duration set to the step count (BattleAnimation's timed shots).
  public final Shot fitParticle(int tx, int ty, Shot p) {
    fitToBounds(tx, ty, p);
    p.duration = p.steps;
    return p;
  }

  public final Shot applyParticleBounds(int n, int m, Shot p, int i, int j, int k, int l) {
    applyBounds(n, m, p, i, j, k, l);
    p.duration = p.steps;
    return p;
  }
}
