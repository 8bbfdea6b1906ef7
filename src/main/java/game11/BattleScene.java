package game11;

// Members used here but declared elsewhere in this class:
//   private void configureState()
//   private void finish()
public final class BattleScene extends Scene2 {
    private byte variant;
    private ObjectList sprites;
    private ObjectList effects;
    private int frameOffset;
    private int flags;
    private int count;
    private Fighter target;
    private boolean active;
    private int[] colors;
    private int[][] grid;
    private long startTime;
    private int delay;
    private int[] frames;
    private int idleTicks;
    private int[] frameIndices;
    private int frameIndex;
    private static int[][] cache;
    private int[] offsets;
    private int burst;
    private int cooldown;
    private int extraFrames;

    static {
        Static.regClass(77);
        cinitclone();
    }

    public static void cinitclone() {
        // Three rows of three ARGB colors, each ending in -1, which is opaque white.
        cache = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    public BattleScene(short sceneId, byte variant, int duration, int radius, byte mode, Fighter owner) {
        // Defaults are assigned first so the argument values written afterwards override them.
        this.variant = 0;
        this.sprites = new ObjectList();
        this.effects = new ObjectList();
        this.frameOffset = 0;
        this.flags = 0;
        this.idleTicks = 0;
        this.active = true;
        // Each of the five frame numbers repeats three times, so the animation advances one frame
        // every three ticks, 15 ticks per cycle.
        this.frameIndices = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.burst = 0;
        this.phase = 0;
        this.sceneId = sceneId;
        this.variant = variant;
        this.duration = duration;
        this.radius = radius;
        this.mode = mode;
        this.owner = owner;
        // Every constructor sets ready before configureState, so configureState always sees a
        // ready scene.
        this.ready = 1;
        this.configureState();
    }

    /**
     * The sceneId, variant and mode arguments are ignored here; this form always builds scene 169
     * with variant 0, mode 0 and no owner.
     */
    public BattleScene(short sceneId, byte variant, int duration, int radius, byte mode) {
        this.variant = 0;
        this.sprites = new ObjectList();
        this.effects = new ObjectList();
        this.frameOffset = 0;
        this.flags = 0;
        this.idleTicks = 0;
        this.active = true;
        this.frameIndices = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.burst = 0;
        this.phase = 0;
        this.sceneId = 169;
        this.variant = 0;
        this.duration = duration;
        this.radius = radius;
        this.mode = 0;
        this.ready = 1;
        this.configureState();
    }

    public BattleScene(short sceneId, byte variant, int duration, int radius, int originX, int originY, byte mode, Fighter owner) {
        this.variant = 0;
        this.sprites = new ObjectList();
        this.effects = new ObjectList();
        this.frameOffset = 0;
        this.flags = 0;
        this.idleTicks = 0;
        this.active = true;
        this.frameIndices = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.burst = 0;
        this.phase = 0;
        this.sceneId = sceneId;
        this.variant = variant;
        this.duration = duration;
        this.radius = radius;
        this.originX = originX;
        this.originY = originY;
        this.mode = mode;
        this.owner = owner;
        this.ready = 1;
        this.configureState();
    }

    public BattleScene(short sceneId, byte variant, int duration, int radius, int delay, byte mode, Fighter owner) {
        this.variant = 0;
        this.sprites = new ObjectList();
        this.effects = new ObjectList();
        this.frameOffset = 0;
        this.flags = 0;
        this.idleTicks = 0;
        this.active = true;
        this.frameIndices = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.burst = 0;
        this.phase = 0;
        this.sceneId = sceneId;
        this.variant = variant;
        this.duration = duration;
        this.radius = radius;
        this.mode = mode;
        this.delay = delay;
        // Delay is measured from the game time at construction, so startTime and delay are always
        // set together.
        this.startTime = Game.currentTime;
        this.owner = owner;
        this.ready = 1;
        this.configureState();
    }

    /**
     * Resolves the target from a server id; if no such fighter exists the scene is finished at
     * once and never marked ready or configured.
     */
    public BattleScene(short sceneId, byte variant, int duration, int radius, short targetId, byte targetType, byte mode, Fighter owner, int delay) {
        this.variant = 0;
        this.sprites = new ObjectList();
        this.effects = new ObjectList();
        this.frameOffset = 0;
        this.flags = 0;
        this.idleTicks = 0;
        this.active = true;
        this.frameIndices = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.burst = 0;
        this.phase = 0;
        this.sceneId = sceneId;
        this.variant = variant;
        this.duration = duration;
        this.radius = radius;
        this.mode = mode;
        this.owner = owner;
        this.target = Fighter.findByServerId((int) targetId, targetType);
        if (this.target == null) {
            this.finish();
        } else {
            this.delay = delay;
            this.startTime = Game.currentTime;
            // The scene starts at the target's current position, so originX and originY must be
            // set before initPosition runs.
            this.originX = this.target.posX;
            this.originY = this.target.posY;
            this.initPosition();
            this.ready = 1;
            this.configureState();
        }
    }

}
