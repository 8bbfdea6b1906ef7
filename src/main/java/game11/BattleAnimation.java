package game11;

/**
 * One battle effect travelling from a start point toward a target point, built from a packet, or
 * from a target list resolved by server id.
 */
public final class BattleAnimation extends Actor2
{
    /**
     * Each row holds three values; their meaning is not shown here.
     */
    private int[][] frameOffsets = {
        { 3, -15, -35 },
        { 4, -25, -32 },
        { 5, -25, -27 },
        { 0, -30, -20 },
        { 1, -30, -20 },
        { 2, -30, -20 }
    };
    private int damage;
    private int phase;
    private int elapsed;
    private int duration;
    private int[][] sourcePoints;
    private int[][] targetPoints;
    private int frameIndex;
    private Sprite[] sprites;
    private boolean finished;
    private Fighter target;
    private ObjectList effects;
    private ObjectList particles;
    private ObjectList shots;
    private short[] speeds;
    private int currentX;
    private int currentY;
    private int velocityX;
    private int velocityY;
    private int life;
    private int[] angles;
    private int interval;
    private int originX;
    private int originY;
    private int rotation;
    private int scale;
    private Shot firstShot;
    private Shot secondShot;
    private int shakeX;
    private int shakeY;
    private int shakeTime;

    public BattleAnimation(Packet packet, Fighter fighter, int x, int y, ObjectList list)
    {
        phase = 0;
        frameIndex = 0;
        finished = false;
        effects = new ObjectList();
        particles = new ObjectList();
        shots = new ObjectList();
        speeds = new short[] { 0, 50, 75, 100, 20, 110, 30 };
        angles = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };
        interval = 15;
        rotation = 0;
        shakeTime = 0;
        phase = 0;
        status = 0;

        if(!Connection.active)
        {
            return;
        }

        startX = x;
        startY = y;
        // The passed list replaces the empty shot list made above, so shots may be null here.
        shots = list;
        direction = packet.direction;

        // Aim at the first shot's position when shots exist; otherwise the target point equals the
        // start point.
        if(shots != null && shots.size() > 0)
        {
            Shot shot = (Shot)shots.get(0);
            targetX = shot.x;
            targetY = shot.y;
        }
        else
        {
            targetX = x;
            targetY = y;
        }

        frame = -1;
        target = fighter;
        completed = false;
        started = false;
        targetIndex = -1;
        type = packet.type;
        damage = packet.damage;
        style = packet.style;
        variant = packet.variant;
        caster = fighter;
        shown = true;
        stage = 1;
    }

    /**
     * Sets only the shared defaults; positions, type and targets stay unset.
     */
    public BattleAnimation()
    {
        phase = 0;
        frameIndex = 0;
        finished = false;
        effects = new ObjectList();
        particles = new ObjectList();
        shots = new ObjectList();
        speeds = new short[] { 0, 50, 75, 100, 20, 110, 30 };
        angles = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };
        interval = 15;
        rotation = 0;
        shakeTime = 0;
    }

    public BattleAnimation(int type, int damage, Fighter fighter, ObjectList list, int x, int y)
    {
        phase = 0;
        frameIndex = 0;
        finished = false;
        effects = new ObjectList();
        particles = new ObjectList();
        shots = new ObjectList();
        speeds = new short[] { 0, 50, 75, 100, 20, 110, 30 };
        angles = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };
        interval = 15;
        rotation = 0;
        shakeTime = 0;
        phase = 0;
        status = 0;

        // With no active connection every constructor returns after the common defaults, leaving
        // positions, type and caster unset.
        if(!Connection.active)
        {
            return;
        }

        frame = -1;
        target = null;
        // This overload ignores its damage argument and always records zero.
        this.damage = 0;
        completed = false;
        started = false;
        // An empty target list returns before targets, type and caster are set; a null list fails
        // here, unlike the four-argument constructor, which checks for null.
        if(list.size() == 0)
        {
            return;
        }

        targets = list;
        targetIndex = -1;
        this.type = type;
        style = Game.defaultStyle;
        caster = fighter;
        SpawnEntry spawn;

        // Only the first entry of the target list picks the fighter to aim at; a null first entry
        // leaves target null and the constructor stops here.
        if((spawn = (SpawnEntry)targets.get(0)) != null)
        {
            target = Fighter.findByServerId((int)spawn.id, spawn.kind);
        }

        // If the target cannot be resolved from its server id, or there is no caster, the
        // animation stays with stage unset and shown untouched.
        if(target == null || caster == null)
        {
            return;
        }

        // Hidden by default; only the local player's own cast is shown, and not while Flags2.mode
        // is 3.
        shown = false;

        if(caster == GameScreen.localPlayer && Flags2.mode != 3)
        {
            shown = true;
        }

        stage = 1;
        startX = x;
        startY = y;
        // aim at the target's centre
        targetX = target.posX;
        targetY = target.posY - target.height / 2;

        if(caster != target)
        {
            updateDirection();
            caster.facing = direction;
            caster.moveDir = direction;
        }
    }

    public BattleAnimation(int type, int damage, Fighter fighter, ObjectList list)
    {
        phase = 0;
        frameIndex = 0;
        finished = false;
        effects = new ObjectList();
        particles = new ObjectList();
        shots = new ObjectList();
        speeds = new short[] { 0, 50, 75, 100, 20, 110, 30 };
        angles = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };
        interval = 15;
        rotation = 0;
        shakeTime = 0;
        phase = 0;
        status = 0;

        if(!Connection.active)
        {
            return;
        }

        frame = -1;
        target = null;
        this.damage = damage;
        completed = false;
        started = false;
        if(list == null || list.size() == 0)
        {
            return;
        }

        targets = list;
        targetIndex = -1;
        this.type = type;
        style = Game.defaultStyle;
        caster = fighter;
        SpawnEntry spawn;

        if((spawn = (SpawnEntry)targets.get(0)) != null)
        {
            target = Fighter.findByServerId((int)spawn.id, spawn.kind);
        }

        if(target == null || caster == null)
        {
            return;
        }

        shown = false;

        if(caster == GameScreen.localPlayer && Flags2.mode != 3)
        {
            shown = true;
        }

        stage = 1;
        // Start from the caster's vertical centre, half its height above posY.
        startX = caster.posX;
        startY = caster.posY - caster.height / 2;
        // aim at the target's centre
        targetX = target.posX;
        targetY = target.posY - target.height / 2;

        if(caster != target)
        {
            updateDirection();
            caster.facing = direction;
            caster.moveDir = direction;
        }
    }
}
