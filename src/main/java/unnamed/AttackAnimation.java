/*
 * Builds a one-shot attack animation entity in one of four ways. Each constructor first resets the
 * same per-instance tables and counters. Only when BattleState.enabled is set does it go on to
 * fill the inherited Entity fields: start and end points, targets, ticks, pendingState, startTime,
 * visibility and stage. The Packet form copies its timing and damage from the packet and aims at
 * the first projectile in the list. The state forms take a list whose first element is a Spawn,
 * use it to look up the aimed-at character, and turn the attacker toward it.
 */
package unnamed;

public final class AttackAnimation extends Entity
{
    /**
     * Six rows of three ints each, assigned the same way by every constructor.
     */
    private int[][] level1;
    private int damage;
    private int spawnIndex;
    private int x2;
    private int y2;
    private int[][] level2;
    private int[][] level3;
    private int x1;
    private Sprite[] effects;
    private boolean spawned;
    /**
     * Character the animation is aimed at; super.target is kept separately and, in the state
     * constructors, is the one turned to face it.
     */
    private Character target;
    private ObjectList effects2;
    private ObjectList effects3;
    /**
     * Starts as a fresh list, but the Packet constructor replaces it with the caller's list when
     * battles are enabled.
     */
    private ObjectList bullets;
    private short[] costs;
    private int spawnX;
    private int spawnY;
    private int spawnYOffset;
    private int x3;
    private int y3;
    private int[] angles;
    private int bulletDelay;
    private int bulletCount;
    private int idleFrame;
    private int delayCounter;
    private int index;
    private Projectile currentProjectile;
    private Projectile previousProjectile;
    private int dodgeCount;
    private int dodgeCooldown;
    private int burstCount;

    public AttackAnimation(Packet p, Character target, int x, int y, ObjectList bullets)
    {
        // Built but never stored; only the last group of offsets is kept.
        int[][][] poseOffsets = new int[][][] { new int[][] { new int[] {4, -26, -23}, new int[] {1, -10, 20} }, new int[][] { new int[] {3, -15, -43}, new int[] {1, 5, -26}, new int[] {3, -28, -4}, new int[] {4, -28, 10} }, new int[][] { new int[] {0, -27, -90}, new int[] {3, -27, -76}, new int[] {4, -22, -58}, new int[] {2, -10, -30}, new int[] {1, 0, -14} }, new int[][] { new int[] {3, -44, -70}, new int[] {0, -44, -45}, new int[] {4, -36, -21}, new int[] {3, -24, 0} } };
        this.level1 = new int[][] { new int[] {3, -15, -35}, new int[] {4, -25, -32}, new int[] {5, -25, -27}, new int[] {0, -30, -20}, new int[] {1, -30, -20}, new int[] {2, -30, -20} };
        this.spawnIndex = 0;
        this.x1 = 0;
        this.spawned = false;
        this.effects2 = new ObjectList();
        this.effects3 = new ObjectList();
        this.bullets = new ObjectList();
        new ObjectList();
        // Seven fixed short values, set identically by every constructor.
        this.costs = new short[] { 0, 50, 75, 100, 20, 110, 30 };
        // Twelve entries in steps of 30, from 0 to 330.
        this.angles = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };
        this.bulletDelay = 15;
        this.delayCounter = 0;
        this.burstCount = 0;

        spawnIndex = 0;
        heightHint = 0;

        // With battles disabled the object keeps only the defaults above, and every inherited
        // field stays as Entity leaves it.
        if (!BattleState.enabled) {
            return;
        }

        this.startX = x;
        this.startY = y;
        this.bullets = bullets;
        this.side = p.side;
        // A null or empty list makes the end point equal the start, so there is no travel; for
        // example, x=100, y=40 with an empty list gives an end of (100, 40).
        if (this.bullets == null || this.bullets.size () <= 0) {
            this.endX = x;
            this.endY = y;
        } else {
            // The first element must be a Projectile, or this cast throws ClassCastException.
            Projectile projectile = (Projectile) this.bullets.get (0);
            this.endX = projectile.x;
            this.endY = projectile.y;
        }
        // Every constructor that passes the enabled check sets baseX to -1.
        this.baseX = -1;
        this.target = target;
        super.finished = false;
        super.blocked = false;
        // ticks starts at -1 on every enabled path that gets this far.
        ticks = -1;
        pendingState = p.pendingState;
        damage = p.damage;
        startTime = p.startTime;
        speedLevel = p.speedLevel;
        // Here the inherited target and this.target are the same character, unlike in the state
        // constructors.
        super.target = target;
        super.visible = true;
        super.stage = 1;
    }

    /**
     * Sets up only the tables and counters. It makes no battle check and leaves every inherited
     * field at its Entity default.
     */
    public AttackAnimation()
    {
        // Built but never stored; only the last group of offsets is kept.
        int[][][] poseOffsets = new int[][][] { new int[][] { new int[] {4, -26, -23}, new int[] {1, -10, 20} }, new int[][] { new int[] {3, -15, -43}, new int[] {1, 5, -26}, new int[] {3, -28, -4}, new int[] {4, -28, 10} }, new int[][] { new int[] {0, -27, -90}, new int[] {3, -27, -76}, new int[] {4, -22, -58}, new int[] {2, -10, -30}, new int[] {1, 0, -14} }, new int[][] { new int[] {3, -44, -70}, new int[] {0, -44, -45}, new int[] {4, -36, -21}, new int[] {3, -24, 0} } };
        this.level1 = new int[][] { new int[] {3, -15, -35}, new int[] {4, -25, -32}, new int[] {5, -25, -27}, new int[] {0, -30, -20}, new int[] {1, -30, -20}, new int[] {2, -30, -20} };
        this.spawnIndex = 0;
        this.x1 = 0;
        this.spawned = false;
        this.effects2 = new ObjectList();
        this.effects3 = new ObjectList();
        this.bullets = new ObjectList();
        new ObjectList();
        this.costs = new short[] { 0, 50, 75, 100, 20, 110, 30 };
        this.angles = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };
        this.bulletDelay = 15;
        this.delayCounter = 0;
        this.burstCount = 0;
    }

    /**
     * Builds an attack from a state id and damage, aimed at the character named by the first Spawn
     * in bullets and starting from the attacker's centre.
     */
    public AttackAnimation(int state, int damage, Character target, ObjectList bullets)
    {
        // Built but never stored; only the last group of offsets is kept.
        int[][][] poseOffsets = new int[][][] { new int[][] { new int[] {4, -26, -23}, new int[] {1, -10, 20} }, new int[][] { new int[] {3, -15, -43}, new int[] {1, 5, -26}, new int[] {3, -28, -4}, new int[] {4, -28, 10} }, new int[][] { new int[] {0, -27, -90}, new int[] {3, -27, -76}, new int[] {4, -22, -58}, new int[] {2, -10, -30}, new int[] {1, 0, -14} }, new int[][] { new int[] {3, -44, -70}, new int[] {0, -44, -45}, new int[] {4, -36, -21}, new int[] {3, -24, 0} } };
        this.level1 = new int[][] { new int[] {3, -15, -35}, new int[] {4, -25, -32}, new int[] {5, -25, -27}, new int[] {0, -30, -20}, new int[] {1, -30, -20}, new int[] {2, -30, -20} };
        this.spawnIndex = 0;
        this.x1 = 0;
        this.spawned = false;
        this.effects2 = new ObjectList();
        this.effects3 = new ObjectList();
        this.bullets = new ObjectList();
        new ObjectList();
        this.costs = new short[] { 0, 50, 75, 100, 20, 110, 30 };
        this.angles = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };
        this.bulletDelay = 15;
        this.delayCounter = 0;
        this.burstCount = 0;

        spawnIndex = 0;
        heightHint = 0;

        if (!BattleState.enabled) {
            return;
        }

        this.baseX = -1;
        this.target = null;
        this.damage = damage;
        super.finished = false;
        super.blocked = false;
        // An empty or null list returns here, after finished and blocked are reset but before
        // ticks, pendingState, the targets, visibility and stage are set.
        if (bullets == null || bullets.size () == 0) {
            return;
        }
        // The caller's list is kept in the inherited listener, not in this.bullets.
        listener = bullets;
        ticks = -1;
        pendingState = state;
        startTime = Game.currentTime;
        super.target = target;
        // The list's first element must be a Spawn; a null first element leaves this.target null.
        Spawn spawn = (Spawn) listener.get (0);
        if (spawn != null) {
            this.target = Character.find ((int) spawn.spawnId, spawn.spawnVariant);
        }
        // If either character is missing, construction stops with stage and visible left at their
        // defaults.
        if (this.target == null || super.target == null) {
            return;
        }
        // Starts hidden and is shown only when the attacker is GameScreen.localPlayer and
        // Config2.mode is not 3.
        super.visible = false;
        if (super.target == GameScreen.localPlayer &&
            Config2.mode != 3) {
            super.visible = true;
        }
        super.stage = 1;
        this.startX = super.target.x;
        // Uses the vertical centre with integer division; for example, y=200 and height=50 give
        // 175, and an odd height of 51 also gives 175.
        this.startY = super.target.y - super.target.height / 2;
        this.endX = this.target.x;
        this.endY = this.target.y - this.target.height / 2;
        // An attacker aimed at itself is not turned; otherwise this.side, as updateSide() leaves
        // it, is written to both facing fields.
        if (super.target != this.target) {
            updateSide ();
            super.target.facing = this.side;
            super.target.lastFacing = this.side;
        }
    }

    /**
     * Same flow as the previous constructor, but the start point is the given x and y, and bullets
     * must be non-null because size() is called on it directly.
     */
    public AttackAnimation(int state, int damage, Character target, ObjectList bullets, int x, int y)
    {
        // Built but never stored; only the last group of offsets is kept.
        int[][][] poseOffsets = new int[][][] { new int[][] { new int[] {4, -26, -23}, new int[] {1, -10, 20} }, new int[][] { new int[] {3, -15, -43}, new int[] {1, 5, -26}, new int[] {3, -28, -4}, new int[] {4, -28, 10} }, new int[][] { new int[] {0, -27, -90}, new int[] {3, -27, -76}, new int[] {4, -22, -58}, new int[] {2, -10, -30}, new int[] {1, 0, -14} }, new int[][] { new int[] {3, -44, -70}, new int[] {0, -44, -45}, new int[] {4, -36, -21}, new int[] {3, -24, 0} } };
        this.level1 = new int[][] { new int[] {3, -15, -35}, new int[] {4, -25, -32}, new int[] {5, -25, -27}, new int[] {0, -30, -20}, new int[] {1, -30, -20}, new int[] {2, -30, -20} };
        this.spawnIndex = 0;
        this.x1 = 0;
        this.spawned = false;
        this.effects2 = new ObjectList();
        this.effects3 = new ObjectList();
        this.bullets = new ObjectList();
        new ObjectList();
        this.costs = new short[] { 0, 50, 75, 100, 20, 110, 30 };
        this.angles = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };
        this.bulletDelay = 15;
        this.delayCounter = 0;
        this.burstCount = 0;

        spawnIndex = 0;
        heightHint = 0;

        if (!BattleState.enabled) {
            return;
        }

        this.baseX = -1;
        this.target = null;
        // Damage is taken from the argument, as in the previous constructor.
        this.damage = damage;
        super.finished = false;
        super.blocked = false;
        if (bullets.size () == 0) {
            return;
        }
        listener = bullets;
        ticks = -1;
        pendingState = state;
        startTime = Game.currentTime;
        super.target = target;
        Spawn spawn = (Spawn) listener.get (0);
        if (spawn != null) {
            this.target = Character.find ((int) spawn.spawnId, spawn.spawnVariant);
        }
        if (this.target == null || super.target == null) {
            return;
        }
        super.visible = false;
        if (super.target == GameScreen.localPlayer &&
            Config2.mode != 3) {
            super.visible = true;
        }
        super.stage = 1;
        // Only the start point differs from the previous constructor; the end is still the
        // target's vertical centre.
        this.startX = x;
        this.startY = y;
        this.endX = this.target.x;
        this.endY = this.target.y - this.target.height / 2;
        if (super.target != this.target) {
            updateSide ();
            super.target.facing = this.side;
            super.target.lastFacing = this.side;
        }
    }
}
