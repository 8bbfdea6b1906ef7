/*
 * Animation is an Entity whose five constructors share one setup. Each resets the per-instance
 * fields, copies the caller's position and other values, then sets state to 1 and calls
 * applyState. The constructors differ in where the target comes from: a looked-up player's centre,
 * an explicit point, or none. The static block registers class id 77 and then builds a table that
 * all instances share.
 */
package game3;

//class 77
public final class Animation extends Entity {

    private byte variant;
    private ObjectList particles;
    private ObjectList backBuffer;
    private int baseIndex;
    private int frameIndex;
    private int extraCount;

    /**
     * Set only by the constructor that searches for a player; the other constructors leave it
     * null.
     */
    private Player2 target;
    private boolean active;
    private int[] frameIds;
    private int[][] frameTable;
    private long startTime;
    private int phase;
    private int[] colorTable;

    private int phase2;

    // Group index per slot: three slots each for groups 0 to 4.
    private int[] frameGroups;
    private int groupCount;

    /**
     * Static, so every instance reads the same three rows of three ints, which cinitclone fills.
     */
    private static int[][] frameTable2;
    private int[] angles;

    private int chaseSetup;
    private int chainSegments;

    private int maxDist;

    static {
        // Registration runs before cinitclone, so frameTable2 is still null at that moment.
        Static.regClass(77);
        cinitclone();
    }

    /**
     * Public, so a later call swaps in a new array for every instance rather than editing the old
     * one.
     */
    public static void cinitclone() {
        frameTable2 = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    public Animation(short kind, byte variant, int posX, int posY, short searchId, byte searchGroup, byte layer, Player2 owner, int phase) {
        this.variant = 0;
        this.particles = new ObjectList();
        this.backBuffer = new ObjectList();
        this.baseIndex = 0;
        this.frameIndex = 0;

        this.active = true;

        // A new array per instance, so changing one animation's groups leaves the others
        // untouched.
        this.frameGroups = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.chaseSetup = 0;

        this.counter = 0;

        this.kind = kind;

        this.variant = variant;
        this.posX = posX;
        this.posY = posY;
        this.layer = layer;
        this.owner = owner;
        // The null check below shows findPlayer can come back empty for an unknown id or group.
        this.target = Player2.findPlayer(searchId, searchGroup);

        // With no player found, finish runs and the constructor returns early. Phase, startTime,
        // the target point and state keep their defaults, and neither applyTemplate nor applyState
        // runs.
        if (this.target == null) {
            this.finish();
            return;
        }

        this.phase = phase;
        this.startTime = Game.currentTime;
        // The player's centre is copied once here, so later player movement does not update the
        // target point.
        this.targetX = this.target.centerX;
        this.targetY = this.target.centerY;
        // Runs before state becomes 1 and before applyState, so it sees the object's earlier
        // state.
        this.applyTemplate();
        this.state = 1;
        this.applyState();
    }

    /**
     * Records phase and startTime but sets no target, so targetX and targetY keep whatever Entity
     * gives them.
     */
    public Animation(short kind, byte variant, int posX, int posY, int phase, byte layer, Player2 owner) {
        this.variant = 0;
        this.particles = new ObjectList();
        this.backBuffer = new ObjectList();
        this.baseIndex = 0;
        this.frameIndex = 0;
        this.active = true;

        this.frameGroups = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.chaseSetup = 0;

        this.counter = 0;

        this.kind = kind;
        this.variant = variant;
        this.posX = posX;
        this.posY = posY;
        this.layer = layer;
        this.phase = phase;
        this.startTime = Game.currentTime;
        this.owner = owner;
        this.state = 1;
        this.applyState();
    }

    /**
     * Sets neither phase nor startTime, so both stay 0.
     */
    public Animation(short kind, byte variant, int posX, int posY, byte layer, Player2 owner) {
        this.variant = 0;
        this.particles = new ObjectList();
        this.backBuffer = new ObjectList();
        this.baseIndex = 0;
        this.frameIndex = 0;
        this.active = true;

        this.frameGroups = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.chaseSetup = 0;

        this.counter = 0;

        this.kind = kind;
        this.variant = variant;
        this.posX = posX;
        this.posY = posY;
        this.layer = layer;
        this.owner = owner;
        this.state = 1;
        this.applyState();
    }

    /**
     * Takes the target point directly from the caller instead of from a player.
     */
    public Animation(short kind, byte variant, int posX, int posY, int targetX, int targetY, byte layer, Player2 owner) {
        this.variant = 0;
        this.particles = new ObjectList();
        this.backBuffer = new ObjectList();
        this.baseIndex = 0;
        this.frameIndex = 0;

        this.active = true;

        this.frameGroups = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.chaseSetup = 0;

        this.counter = 0;

        this.kind = kind;
        this.variant = variant;
        this.posX = posX;
        this.posY = posY;
        this.targetX = targetX;
        this.targetY = targetY;
        this.layer = layer;
        this.owner = owner;
        this.state = 1;
        this.applyState();
    }

    /**
     * Ignores its kind, variant and layer arguments and sets kind 169, variant 0 and layer 0
     * itself. Owner is never assigned.
     */
    public Animation(short unusedKind, byte unusedVariant, int posX, int posY, byte unusedLayer) {
        this.variant = 0;
        this.particles = new ObjectList();
        this.backBuffer = new ObjectList();
        this.baseIndex = 0;
        this.frameIndex = 0;

        this.active = true;

        this.frameGroups = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
        this.chaseSetup = 0;

        this.counter = 0;

        this.kind = 169;
        this.variant = 0;
        this.posX = posX;
        this.posY = posY;
        this.layer = 0;

        this.state = 1;
        this.applyState();
    }

}
