/*
 * Creates one visual effect actor and sets it up through one of five constructors. Each
 * constructor copies position and identity fields, sets level to 1 and ends with configureState,
 * so that method sees every field already assigned. The static block registers class id 77 and
 * fills the shared angleTable. The target-bound constructor instead calls markDone and skips all
 * setup when its target cannot be found.
 */
package game6;

public final class EffectPainter extends Actor2 {
    private byte kind = 0;
    private ObjectList particles = new ObjectList();
    private ObjectList effects = new ObjectList();
    private int frameOffset = 0;
    private int gridIndex = 0;
    private int anchor;
    private Actor target;
    private boolean active = true;
    private int[] frameSequence;
    private int[][] patterns;
    private long startTime;
    private int counter;
    private int[] cells;
    private int colorIndex = 0;
    /**
     * Each value 0 to 4 appears three times, so index i gives i / 3; for example, index 7 gives 2.
     */
    private int[] frameTable = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
    private int frame;
    private static int[][] angleTable;
    private int[] palette;
    private int paletteIndex = 0;
    private int count;
    private int limit;

    static {
        Static.regClass(77);
        // cinitclone is public, so angleTable can be rebuilt by calling it again after class
        // initialisation.
        cinitclone();
    }

    public static void cinitclone() {
        // Three rows of three values, each row ending in -1.
        angleTable = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    public EffectPainter(short typeId, byte kind, int x, int y, int counter, byte variant, Actor owner) {
        this.state = 0;
        this.kindId = typeId;
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.variant = variant;
        this.counter = counter;
        // Only the constructors that take a counter record startTime; the others leave it at 0.
        this.startTime = Game.currentTime;
        this.owner = owner;
        this.level = 1;
        this.configureState();
    }

    public EffectPainter(short typeId, byte kind, int x, int y, byte variant, Actor owner) {
        this.state = 0;
        this.kindId = typeId;
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.variant = variant;
        this.owner = owner;
        this.level = 1;
        this.configureState();
    }

    /**
     * kindId is always 169 and kind and variant are always 0, whatever arguments are passed.
     */
    public EffectPainter(short spriteId, byte kind, int x, int y, byte flags) {
        this.state = 0;
        this.kindId = 169;
        this.kind = 0;
        this.x = x;
        this.y = y;
        this.variant = 0;
        this.level = 1;
        this.configureState();
    }

    public EffectPainter(short typeId, byte kind, int x, int y, int offsetX, int offsetY, byte variant, Actor owner) {
        this.state = 0;
        this.kindId = typeId;
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.variant = variant;
        this.owner = owner;
        this.level = 1;
        this.configureState();
    }

    public EffectPainter(short typeId, byte kind, int x, int y, short actorId, byte actorKind, byte variant, Actor owner, int counter) {
        this.state = 0;
        this.kindId = typeId;
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.variant = variant;
        this.owner = owner;
        this.target = Actor.find((int) actorId, actorKind);
        // With no matching actor, the effect is marked done and level, counter and configureState
        // are left untouched.
        if (this.target == null) {
            this.markDone();
        } else {
            this.counter = counter;
            this.startTime = Game.currentTime;
            // The offsets take the target's position before syncPosition runs, so the sync starts
            // from the target's current coordinates.
            this.offsetX = this.target.posX;
            this.offsetY = this.target.posY;
            this.syncPosition();
            this.level = 1;
            this.configureState();
        }
    }

}
