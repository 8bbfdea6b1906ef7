/*
 * Sets up a skill effect that runs from a start point to an end point, filling both the fields
 * declared here and the ones inherited from Effect. Every constructor first builds the same lookup
 * tables, empties the lists and resets the counters. Only when Options.effectsOn is true does it
 * go on to fill the inherited Effect fields. One constructor takes its end point from a SkillInfo
 * and a waypoint path. Two others take a list of target references, resolve the first one with
 * Actor.find, aim at that actor's middle, and turn the caster toward it using the direction left
 * by computeDirection.
 */
package game4;

public final class BattleScene
  extends Effect {
  /**
   * Six rows of three ints, built identically by every constructor, so each instance holds its own
   * copy of the same table.
   */
  private int[][] frameOffsets;
  private int skillValue;
  private int tick;
  private int startOffsetX;
  private int startOffsetY;
  private int[][] pathPoints;
  private int[][] trailPoints;
  private int frameIndex;
  private Frame[] frames;
  private boolean finished;
  /**
   * Actor the effect is aimed at. The target-reference constructors resolve it from the first
   * reference, and it stays null when that lookup finds nothing.
   */
  private Actor target;
  private ObjectList particles;
  private ObjectList hitList;
  /**
   * Starts as an empty list in every constructor. The SkillInfo constructor replaces it with the
   * caller's path, which may be null.
   */
  private ObjectList waypoints;
  /**
   * Seven step values, with slot 0 left at its default of 0.
   */
  private short[] scaleSteps;
  private int phase;
  private int timer;
  private int radius;
  private int alpha;
  private int spin;
  /**
   * Twelve values from 0 to 330 in steps of 30.
   */
  private int[] angles;
  private int rotationSpeed;
  private int centerX;
  private int centerY;
  private int rotation;
  private int shakeTimer;
  private PathPoint fromPoint;
  private PathPoint toPoint;
  private int targetX;
  private int targetY;
  private int hitCount;

  /**
   * Takes direction, skill id, value, display mode and speed from info. It ends the effect at the
   * first waypoint and records the given actor as both target and caster.
   */
  public BattleScene(SkillInfo info, Actor target, int startX, int startY, ObjectList path) {
    int[][][] offsets = new int[4][][];
    offsets[0] = new int[][]{{4, -26, -23}, {1, -10, 20}};
    offsets[1] = new int[][]{{3, -15, -43}, {1, 5, -26}, {3, -28, -4}, {4, -28, 10}};
    int[][] offsets2 = new int[5][];
    int[] row0 = new int[3];
    row0[1] = -27;
    row0[2] = -90;
    offsets2[0] = row0;
    offsets2[1] = new int[]{3, -27, -76};
    offsets2[2] = new int[]{4, -22, -58};
    offsets2[3] = new int[]{2, -10, -30};
    int[] row4 = new int[3];
    row4[0] = 1;
    row4[2] = -14;
    offsets2[4] = row4;
    offsets[2] = offsets2;
    int[][] offsets3 = new int[4][];
    offsets3[0] = new int[]{3, -44, -70};
    int[] row1 = new int[3];
    row1[1] = -44;
    row1[2] = -45;
    offsets3[1] = row1;
    offsets3[2] = new int[]{4, -36, -21};
    int[] row3 = new int[3];
    row3[0] = 3;
    row3[1] = -24;
    offsets3[3] = row3;
    offsets[3] = offsets3;
    // Rows that contain zeros are made with new int[3] and filled one slot at a time, so the slots
    // left unset stay 0. For example, tableRow3 ends up as {0, -30, -20}.
    int[][] table = new int[6][];
    table[0] = new int[]{3, -15, -35};
    table[1] = new int[]{4, -25, -32};
    table[2] = new int[]{5, -25, -27};
    int[] tableRow3 = new int[3];
    tableRow3[1] = -30;
    tableRow3[2] = -20;
    table[3] = tableRow3;
    table[4] = new int[]{1, -30, -20};
    table[5] = new int[]{2, -30, -20};
    frameOffsets = table;
    tick = 0;
    frameIndex = 0;
    finished = false;
    particles = new ObjectList();
    hitList = new ObjectList();
    this.waypoints = new ObjectList();
    new ObjectList();
    // Slot 0 is never assigned, so the finished array is {0, 50, 75, 100, 20, 110, 30}.
    short[] steps = new short[7];
    steps[1] = 50;
    steps[2] = 75;
    steps[3] = 100;
    steps[4] = 20;
    steps[5] = 110;
    steps[6] = 30;
    scaleSteps = steps;
    // Slot 0 keeps its default, giving 0, 30, 60 up to 330.
    int[] angleTable = new int[12];
    angleTable[1] = 30;
    angleTable[2] = 60;
    angleTable[3] = 90;
    angleTable[4] = 120;
    angleTable[5] = 150;
    angleTable[6] = 180;
    angleTable[7] = 210;
    angleTable[8] = 240;
    angleTable[9] = 270;
    angleTable[10] = 300;
    angleTable[11] = 330;
    angles = angleTable;
    rotationSpeed = 15;
    rotation = 0;
    hitCount = 0;
    tick = 0;
    state = 0;
    // With effects off the constructor stops here. The tables and counters are ready and state is
    // 0, but the start, end, target and skill data keep whatever Effect gives them.
    if (!Options.effectsOn) {
      return;
    }
    this.startX = startX;
    this.startY = startY;
    // The caller's list replaces the empty one created above. A null path therefore leaves
    // waypoints null, which the check below allows for.
    this.waypoints = path;
    direction = info.direction;
    // the first waypoint, if any, gives the end position
    if (this.waypoints != null && this.waypoints.size() > 0) {
      PathPoint first = (PathPoint) this.waypoints.get(0);
      endX = first.x;
      endY = first.y;
    } else {
      // With no waypoints the effect ends where it starts. For example, a start of (40, 90) gives
      // an end of (40, 90).
      endX = startX;
      endY = startY;
    }
    // Every constructor that gets past the effects check sets both frame and animFrame to -1.
    frame = -1;
    this.target = target;
    removed = false;
    paused = false;
    animFrame = -1;
    skillId = info.skillId;
    skillValue = info.value;
    displayMode = info.displayMode;
    speed = info.speed;
    // The same actor serves as target and caster. playerSource is set true here without the player
    // and game-mode test that the target-reference constructors apply.
    caster = target;
    playerSource = true;
    repeatCount = 1;
  }

  /**
   * Fills only the tables, lists and counters. It assigns no state, path, target or inherited
   * Effect field, so all of those keep the values Effect gives them.
   */
  public BattleScene() {
    int[][][] offsets = new int[4][][];
    offsets[0] = new int[][]{{4, -26, -23}, {1, -10, 20}};
    offsets[1] = new int[][]{{3, -15, -43}, {1, 5, -26}, {3, -28, -4}, {4, -28, 10}};
    int[][] offsets2 = new int[5][];
    int[] row0 = new int[3];
    row0[1] = -27;
    row0[2] = -90;
    offsets2[0] = row0;
    offsets2[1] = new int[]{3, -27, -76};
    offsets2[2] = new int[]{4, -22, -58};
    offsets2[3] = new int[]{2, -10, -30};
    int[] row4 = new int[3];
    row4[0] = 1;
    row4[2] = -14;
    offsets2[4] = row4;
    offsets[2] = offsets2;
    int[][] offsets3 = new int[4][];
    offsets3[0] = new int[]{3, -44, -70};
    int[] row1 = new int[3];
    row1[1] = -44;
    row1[2] = -45;
    offsets3[1] = row1;
    offsets3[2] = new int[]{4, -36, -21};
    int[] row3 = new int[3];
    row3[0] = 3;
    row3[1] = -24;
    offsets3[3] = row3;
    offsets[3] = offsets3;
    int[][] table = new int[6][];
    table[0] = new int[]{3, -15, -35};
    table[1] = new int[]{4, -25, -32};
    table[2] = new int[]{5, -25, -27};
    int[] tableRow3 = new int[3];
    tableRow3[1] = -30;
    tableRow3[2] = -20;
    table[3] = tableRow3;
    table[4] = new int[]{1, -30, -20};
    table[5] = new int[]{2, -30, -20};
    frameOffsets = table;
    tick = 0;
    frameIndex = 0;
    finished = false;
    particles = new ObjectList();
    hitList = new ObjectList();
    waypoints = new ObjectList();
    new ObjectList();
    short[] steps = new short[7];
    steps[1] = 50;
    steps[2] = 75;
    steps[3] = 100;
    steps[4] = 20;
    steps[5] = 110;
    steps[6] = 30;
    scaleSteps = steps;
    int[] angleTable = new int[12];
    angleTable[1] = 30;
    angleTable[2] = 60;
    angleTable[3] = 90;
    angleTable[4] = 120;
    angleTable[5] = 150;
    angleTable[6] = 180;
    angleTable[7] = 210;
    angleTable[8] = 240;
    angleTable[9] = 270;
    angleTable[10] = 300;
    angleTable[11] = 330;
    angles = angleTable;
    rotationSpeed = 15;
    rotation = 0;
    hitCount = 0;
  }

  /**
   * Aims from the caster's vertical middle to the middle of the actor named by the first target
   * reference, and stores value as skillValue.
   */
  public BattleScene(int skillId, int value, Actor source, ObjectList targetRefs) {
    int[][][] offsets = new int[4][][];
    offsets[0] = new int[][]{{4, -26, -23}, {1, -10, 20}};
    offsets[1] = new int[][]{{3, -15, -43}, {1, 5, -26}, {3, -28, -4}, {4, -28, 10}};
    int[][] offsets2 = new int[5][];
    int[] row0 = new int[3];
    row0[1] = -27;
    row0[2] = -90;
    offsets2[0] = row0;
    offsets2[1] = new int[]{3, -27, -76};
    offsets2[2] = new int[]{4, -22, -58};
    offsets2[3] = new int[]{2, -10, -30};
    int[] row4 = new int[3];
    row4[0] = 1;
    row4[2] = -14;
    offsets2[4] = row4;
    offsets[2] = offsets2;
    int[][] offsets3 = new int[4][];
    offsets3[0] = new int[]{3, -44, -70};
    int[] row1 = new int[3];
    row1[1] = -44;
    row1[2] = -45;
    offsets3[1] = row1;
    offsets3[2] = new int[]{4, -36, -21};
    int[] row3 = new int[3];
    row3[0] = 3;
    row3[1] = -24;
    offsets3[3] = row3;
    offsets[3] = offsets3;
    int[][] table = new int[6][];
    table[0] = new int[]{3, -15, -35};
    table[1] = new int[]{4, -25, -32};
    table[2] = new int[]{5, -25, -27};
    int[] tableRow3 = new int[3];
    tableRow3[1] = -30;
    tableRow3[2] = -20;
    table[3] = tableRow3;
    table[4] = new int[]{1, -30, -20};
    table[5] = new int[]{2, -30, -20};
    frameOffsets = table;
    tick = 0;
    frameIndex = 0;
    finished = false;
    particles = new ObjectList();
    hitList = new ObjectList();
    waypoints = new ObjectList();
    new ObjectList();
    short[] steps = new short[7];
    steps[1] = 50;
    steps[2] = 75;
    steps[3] = 100;
    steps[4] = 20;
    steps[5] = 110;
    steps[6] = 30;
    scaleSteps = steps;
    int[] angleTable = new int[12];
    angleTable[1] = 30;
    angleTable[2] = 60;
    angleTable[3] = 90;
    angleTable[4] = 120;
    angleTable[5] = 150;
    angleTable[6] = 180;
    angleTable[7] = 210;
    angleTable[8] = 240;
    angleTable[9] = 270;
    angleTable[10] = 300;
    angleTable[11] = 330;
    angles = angleTable;
    rotationSpeed = 15;
    rotation = 0;
    hitCount = 0;
    tick = 0;
    state = 0;
    if (!Options.effectsOn) {
      return;
    }
    frame = -1;
    target = null;
    skillValue = value;
    removed = false;
    paused = false;
    // A null or empty targetRefs returns at once, leaving targets, skillId, caster and both points
    // unassigned.
    if (targetRefs != null && targetRefs.size() != 0) {
      targets = targetRefs;
      animFrame = -1;
      this.skillId = skillId;
      // The display mode comes from Defaults, not from the skill.
      displayMode = Defaults.displayMode;
      caster = source;
      TargetRef ref;
      // Only the first reference picks the target and the end point; the whole list is still kept
      // in targets.
      if ((ref = (TargetRef) targets.get(0)) != null) {
        target = Actor.find((int) ref.type, ref.id);
      }
      // If Actor.find returns null or no source was given, the constructor returns with start and
      // end unassigned.
      if (target != null && caster != null) {
        playerSource = false;
        // playerSource is true only when the caster is World.player and GameMode.current is not 3.
        if (caster == World.player && GameMode.current != 3) {
          playerSource = true;
        }
        repeatCount = 1;
        // start at the caster's middle, end at the target's middle
        startX = caster.posX;
        // Subtracting half the height moves the point up from posY to the actor's middle. For
        // example, posY 200 with height 40 gives 180.
        startY = caster.posY - caster.height / 2;
        endX = target.posX;
        endY = target.posY - target.height / 2;
        // A self-cast skips computeDirection and leaves the caster's facing as it was. Otherwise
        // the direction is computed after both points are assigned and copied to the caster's face
        // and move directions.
        if (caster != target) {
          computeDirection();
          caster.faceDirection = direction;
          caster.moveDirection = direction;
        }
        return;
      }
      return;
    }
  }

  /**
   * Works like the four-argument constructor, except that the start point comes from the caller
   * and skillValue is always 0.
   */
  public BattleScene(int skillId, int value, Actor source, ObjectList targetRefs, int startX, int startY) {
    int[][][] offsets = new int[4][][];
    offsets[0] = new int[][]{{4, -26, -23}, {1, -10, 20}};
    offsets[1] = new int[][]{{3, -15, -43}, {1, 5, -26}, {3, -28, -4}, {4, -28, 10}};
    int[][] offsets2 = new int[5][];
    int[] row0 = new int[3];
    row0[1] = -27;
    row0[2] = -90;
    offsets2[0] = row0;
    offsets2[1] = new int[]{3, -27, -76};
    offsets2[2] = new int[]{4, -22, -58};
    offsets2[3] = new int[]{2, -10, -30};
    int[] row4 = new int[3];
    row4[0] = 1;
    row4[2] = -14;
    offsets2[4] = row4;
    offsets[2] = offsets2;
    int[][] offsets3 = new int[4][];
    offsets3[0] = new int[]{3, -44, -70};
    int[] row1 = new int[3];
    row1[1] = -44;
    row1[2] = -45;
    offsets3[1] = row1;
    offsets3[2] = new int[]{4, -36, -21};
    int[] row3 = new int[3];
    row3[0] = 3;
    row3[1] = -24;
    offsets3[3] = row3;
    offsets[3] = offsets3;
    int[][] table = new int[6][];
    table[0] = new int[]{3, -15, -35};
    table[1] = new int[]{4, -25, -32};
    table[2] = new int[]{5, -25, -27};
    int[] tableRow3 = new int[3];
    tableRow3[1] = -30;
    tableRow3[2] = -20;
    table[3] = tableRow3;
    table[4] = new int[]{1, -30, -20};
    table[5] = new int[]{2, -30, -20};
    frameOffsets = table;
    tick = 0;
    frameIndex = 0;
    finished = false;
    particles = new ObjectList();
    hitList = new ObjectList();
    waypoints = new ObjectList();
    new ObjectList();
    short[] steps = new short[7];
    steps[1] = 50;
    steps[2] = 75;
    steps[3] = 100;
    steps[4] = 20;
    steps[5] = 110;
    steps[6] = 30;
    scaleSteps = steps;
    int[] angleTable = new int[12];
    angleTable[1] = 30;
    angleTable[2] = 60;
    angleTable[3] = 90;
    angleTable[4] = 120;
    angleTable[5] = 150;
    angleTable[6] = 180;
    angleTable[7] = 210;
    angleTable[8] = 240;
    angleTable[9] = 270;
    angleTable[10] = 300;
    angleTable[11] = 330;
    angles = angleTable;
    rotationSpeed = 15;
    rotation = 0;
    hitCount = 0;
    tick = 0;
    state = 0;
    if (!Options.effectsOn) {
      return;
    }
    frame = -1;
    target = null;
    skillValue = 0;
    removed = false;
    paused = false;
    // targetRefs must not be null here, because size() is called on it directly. An empty list
    // returns early with no targets set.
    if (targetRefs.size() == 0) {
      return;
    }
    targets = targetRefs;
    animFrame = -1;
    this.skillId = skillId;
    displayMode = Defaults.displayMode;
    caster = source;
    TargetRef ref;
    if ((ref = (TargetRef) targets.get(0)) != null) {
      target = Actor.find((int) ref.type, ref.id);
    }
    // A failed lookup or a null source ends construction with the caller's start point never
    // stored.
    if (target != null && caster != null) {
      playerSource = false;
      if (caster == World.player && GameMode.current != 3) {
        playerSource = true;
      }
      repeatCount = 1;
      // The start is the caller's point used as given, while the end is still moved up to the
      // target's middle.
      this.startX = startX;
      this.startY = startY;
      endX = target.posX;
      endY = target.posY - target.height / 2;
      if (caster != target) {
        computeDirection();
        caster.faceDirection = direction;
        caster.moveDirection = direction;
      }
      return;
    }
  }
}
