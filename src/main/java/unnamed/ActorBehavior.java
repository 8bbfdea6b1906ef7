/*
 * Creates an Entity whose constructors each fill in type, position, mode, layer and sometimes
 * owner, target and count, then set state to 1 and call applyState. Loading the class registers it
 * under id 77 and fills angleTable, which all instances share. The targeted constructor looks up
 * its GameCharacter first and kills the behaviour when the lookup returns null.
 */
package unnamed;

public final class ActorBehavior extends Entity {

    static {
        // Runs once at class load, so angleTable is filled before any constructor can run.
        Static.regClass(77);
        cinitclone();
    }

    private static int[][] angleTable;

    /**
     * Each call replaces angleTable with a fresh three-row array.
     */
    public static void cinitclone() {
        angleTable = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    private byte mode = 0;
    private ObjectList particles = new ObjectList();
    private ObjectList bufferB = new ObjectList();
    private int offsetX = 0;
    private int counter = 0;
    private int baseY;
    private GameCharacter target;
    private boolean active = true;
    private int[] frameDelays;
    private int[][] colorTable;
    private long startTime;
    private int count = 0;
    private int[] cellWidths;
    private int extraCount = 0;
    private int[] angles = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
    private int level;
    private int[] palette;
    private int lastVariant = 0;
    private int anchorX;
    private int anchorY;

    public ActorBehavior(short typeId, byte mode, int posX, int posY, short targetId, byte targetType, byte layer, GameCharacter owner, int count) {
        tick = 0;
        this.typeId = typeId;

        this.mode = mode;
        this.posX = posX;
        this.posY = posY;

        this.layer = layer;

        this.owner = owner;

        // Without a resolvable target the behaviour removes itself.
        target = GameCharacter.find((int) targetId, targetType);
        // On this path the constructor stops after kill: state stays unset, applyState is not
        // called, and count, startTime and the target coordinates keep their defaults.
        if (target == null) {
            kill();
        } else {

            this.count = count;
            startTime = Game.currentTime;

            // The target position is copied once here and updateDirection follows. Later moves of
            // the target do not change these fields from this constructor.
            targetX = target.x;
            targetY = target.y;
            updateDirection();

            // Every constructor sets state to 1 immediately before applyState, so applyState
            // always starts from state 1.
            state = 1;

            applyState();
        }
    }

    public ActorBehavior(short typeId, byte mode, int posX, int posY, byte layer, GameCharacter owner) {
        tick = 0;
        this.typeId = typeId;

        this.mode = mode;
        this.posX = posX;
        this.posY = posY;

        this.layer = layer;

        this.owner = owner;

        state = 1;

        applyState();
    }

    public ActorBehavior(short typeId, byte mode, int posX, int posY, byte layer) {
        tick = 0;
        this.typeId = 169;

        this.mode = 0;

        this.posX = posX;
        this.posY = posY;

        this.layer = 0;

        state = 1;

        applyState();
    }

    public ActorBehavior(short typeId, byte mode, int posX, int posY, int targetX, int targetY, byte layer, GameCharacter owner) {
        tick = 0;
        this.typeId = typeId;

        this.mode = mode;

        this.posX = posX;
        this.posY = posY;

        this.targetX = targetX;
        this.targetY = targetY;

        this.layer = layer;

        this.owner = owner;

        state = 1;

        applyState();
    }

    public ActorBehavior(short typeId, byte mode, int posX, int posY, int count, byte layer, GameCharacter owner) {
        tick = 0;
        this.typeId = typeId;

        this.mode = mode;
        this.posX = posX;
        this.posY = posY;

        this.layer = layer;

        this.count = count;
        // Only the constructors that take a count record startTime. The others leave it at zero.
        startTime = Game.currentTime;

        this.owner = owner;

        state = 1;

        applyState();
    }
}
