/*
 * A game entity whose constructors copy position, layer, code, variant and owner data into fields
 * inherited from Entity, set status to 1 and call initState last. Loading the class registers it
 * through Static.regClass(77) and then builds a static three-by-three int table that all instances
 * share. One constructor first looks up a target Character, and if none is found it calls finish()
 * and returns early.
 */
package game8;

public final class EffectPainter extends Entity {
  /**
   * Shared by all instances; cinitclone replaces the whole array reference rather than editing
   * rows in place.
   */
  private static int[][] cache;

  static {
    // Registration runs before cache is filled, so cache is still null at that point.
    Static.regClass(77);
    cinitclone();
  }

  /**
   * Each call builds new rows, so references to an earlier table keep their old contents.
   */
  public static void cinitclone() {
    final int[][] rows = new int[3][];
    {
      final int[] row = new int[3];
      row[0] = -466912;
      row[1] = -479160;
      row[2] = -1;
      rows[0] = row;
    }
    {
      final int[] row = new int[3];
      row[0] = -9732096;
      row[1] = -4133256;
      row[2] = -1;
      rows[1] = row;
    }
    {
      final int[] row = new int[3];
      row[0] = -14369793;
      row[1] = -4790017;
      row[2] = -1;
      rows[2] = row;
    }
    cache = rows;
  }

  private ObjectList particles = new ObjectList();
  private ObjectList effects = new ObjectList();
  private Character target;
  private boolean active;

  private long startTime;

  private int angle;

  private byte variant;

  private int frameTick;
  private int frameIndex;
  {
    variant = 0;
    frameTick = 0;
    frameIndex = 0;
    active = true;
  }
  private int[] cellX;
  private int[] cellY;
  private int[][] cellGrid;
  private int baseY;
  private int ownerId;
  private int stepIndex = 0;
  private int[] angleTable;
  private int[] values;
  private int phase;
  private int width;
  private int height;

  /**
   * Only this constructor and the last one set ownerId and startTime; the others leave both at 0.
   */
  public EffectPainter(short code, byte variant, int x, int y, int ownerId, byte layer, Character player) {
    // Groups of three entries: 0,0,0,1,1,1 ... 4,4,4
    angleTable = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
    phase = 0;
    this.timer = 0;
    this.the_code = code;
    this.variant = variant;
    this.mapX = x;
    this.mapY = y;
    // The layer argument is kept in scrollX.
    this.scrollX = layer;
    this.ownerId = ownerId;
    startTime = Game.currentTime;
    this.parentEntity = player;
    this.status = 1;
    // initState runs only after every field above has been assigned.
    initState();
  }

  public EffectPainter(short code, byte variant, int x, int y, byte layer, Character player) {
    angleTable = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
    phase = 0;
    this.timer = 0;
    this.the_code = code;
    this.variant = variant;
    this.mapX = x;
    this.mapY = y;
    this.scrollX = layer;
    this.parentEntity = player;
    this.status = 1;
    initState();
  }

  /** Uses the fixed code 0xa9 and ignores the code, variant and layer arguments. */
  public EffectPainter(short code, byte variant, int x, int y, byte layer) {
    angleTable = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
    phase = 0;
    this.timer = 0;
    this.the_code = 0xa9;
    this.variant = 0;
    this.mapX = x;
    this.mapY = y;
    this.scrollX = 0;
    this.status = 1;
    initState();
  }

  public EffectPainter(short code, byte variant, int x, int y, int targetX, int targetY, byte layer, Character player) {
    angleTable = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
    phase = 0;
    this.timer = 0;
    this.the_code = code;
    this.variant = variant;
    this.mapX = x;
    this.mapY = y;
    // The target point is kept in eventX and eventY.
    this.eventX = targetX;
    this.eventY = targetY;
    this.scrollX = layer;
    this.parentEntity = player;
    this.status = 1;
    initState();
  }

  /** Follows the character found by id and kind; finishes at once if there is none. */
  public EffectPainter(short code, byte variant, int x, int y, short subId, byte kind, byte layer, Character player, int ownerId) {
    angleTable = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
    phase = 0;
    this.timer = 0;
    this.the_code = code;
    this.variant = variant;
    this.mapX = x;
    this.mapY = y;
    this.scrollX = layer;
    this.parentEntity = player;
    target = Character.findByIdAndKind((int) subId, kind);
    if (target == null) {
      // The early return skips setting status and calling initState.
      finish();
      return;
    }
    this.ownerId = ownerId;
    startTime = Game.currentTime;
    // The target's position goes into eventX and eventY before refresh() is called.
    this.eventX = target.posX;
    this.eventY = target.posY;
    refresh();
    this.status = 1;
    initState();
  }

}
