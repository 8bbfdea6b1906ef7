/*
 * Builds a battle effect actor on top of ActorBase, with four constructors that each fill the same
 * lookup tables and counters first. The three constructors that take arguments then return early
 * unless CameraState.enabled is set. Past that check, they record a start point and a target
 * point, plus the level, flags, effect type and owning player. The constructor that takes a Coord
 * aims from a given point at the first Projectile in the spawn list. The two constructors that
 * take a level look up the target player at the first SpawnEntry's position, and only go on when
 * both players exist.
 */
package game5;

public final class BattleScreen extends ActorBase {
    /**
     * Six rows of three ints. Every constructor assigns the same values.
     */
    private int[][] collisionGrid;

    private int effectType;

    /**
     * Every constructor resets this to zero. The three constructors that take arguments do it
     * twice, once while filling the tables and again just before the camera check.
     */
    private int spawnIndex;

    private int savedX;
    private int savedY;

    private int[][] offsets;
    private int[][] offsets2;

    private int savedDelay;


    private Animation[] animations;

    private boolean paused;

    /**
     * The player the effect aims at. The Coord constructor receives it directly. The level
     * constructors find it at the first spawn entry's position, and it stays null if nobody stands
     * there.
     */
    private Player3 target;

    private ObjectList effects;
    private ObjectList particles;
    /**
     * Starts as a fresh list. The Coord constructor replaces it with the caller's spawns, which
     * may be null.
     */
    private ObjectList effects2;
    /**
     * Seven short values, the same in every constructor.
     */
    private short[] spawnOffsets;

    private int anchorX;
    private int anchorY;


    private int burstCount;


    private int deltaY;


    private int angle;
    /**
     * Twelve multiples of 30 from 0 to 330, so index i holds i*30. For example, index 3 gives 90
     * and index 11 gives 330.
     */
    private int[] angleSteps;

    /**
     * Starts at 15 in every constructor.
     */
    private int hitCount;


    private int bounceCount;
    private int burstCount2;

    private int bounceCount2;
    private int chargeCount;
    private Projectile leftHitbox;
    private Projectile endPoint;

    private int cooldown;

    private int comboStep;

    private int bounceSpeed;



    /**
     * Takes its timing, level, effect, flags and kind from command, and takes its start point from
     * the arguments. Target acts as both the aim and the source.
     */
    public BattleScreen(Coord command, Player3 target, int startX, int startY, ObjectList spawns) {
        // Built but never stored anywhere.
        int[][][] frameOffsets = new int[][][] {
                new int[][] {
                        new int[] { 4, -26, -23 },
                        new int[] { 1, -10, 20 }
                },
                new int[][] {
                        new int[] { 3, -15, -43 },
                        new int[] { 1, 5, -26 },
                        new int[] { 3, -28, -4 },
                        new int[] { 4, -28, 10 }
                },
                new int[][] {
                        new int[] { 0, -27, -90 },
                        new int[] { 3, -27, -76 },
                        new int[] { 4, -22, -58 },
                        new int[] { 2, -10, -30 },
                        new int[] { 1, 0, -14 }
                },
                new int[][] {
                        new int[] { 3, -44, -70 },
                        new int[] { 0, -44, -45 },
                        new int[] { 4, -36, -21 },
                        new int[] { 3, -24, 0 }
                }
        };
        collisionGrid = new int[][] {
                new int[] { 3, -15, -35 },
                new int[] { 4, -25, -32 },
                new int[] { 5, -25, -27 },
                new int[] { 0, -30, -20 },
                new int[] { 1, -30, -20 },
                new int[] { 2, -30, -20 }
        };


        spawnIndex = 0;


        savedDelay = 0;
        paused = false;

        effects = new ObjectList();
        particles = new ObjectList();


        effects2 = new ObjectList();
        new ObjectList();
        spawnOffsets = new short[] { 0, 50, 75, 100, 20, 110, 30 };




        angleSteps = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };


        hitCount = 15;


        bounceCount2 = 0;


        bounceSpeed = 0;



        spawnIndex = 0;
        phase = 0;

        // With the camera disabled, the object keeps only the tables and zeroed counters. No
        // positions, stamp, owner or mode are set.
        if (!CameraState.enabled) {
            return;
        }

        this.startX = startX;
        this.startY = startY;
        // This overwrites the list created a few lines above, so later code sees the caller's
        // spawns, including a null.
        this.effects2 = spawns;

        stamp = command.time;

        // A null or empty list makes the target equal to the start point, so a start of (40, 60)
        // gives a target of (40, 60). Otherwise the first element is cast to Projectile, and any
        // other type there throws ClassCastException.
        if (this.effects2 == null || effects2.size() <= 0) {
            targetX = startX;
            targetY = startY;
        } else {
            Projectile proj = (Projectile) this.effects2.get(0);
            targetX = proj.x;
            targetY = proj.y;
        }

        // Stage starts at -1 in every constructor that passes the camera check.
        stage = -1;
        this.target = target;
        locked = false;
        hidden = false;

        lastIndex = -1;

        level = command.level;
        effectType = command.effect;
        flags = command.flags;
        kind = command.kind;

        // Source and target are the same player here. Unlike the level constructors, this one sets
        // isLocal to true without checking the local player or the client role.
        source = target;

        isLocal = true;
        mode = 1;
    }



    /**
     * Fills only the tables and counters. It neither resets phase nor checks CameraState, so any
     * positions, players and stamps are left as ActorBase initialises them.
     */
    public BattleScreen() {
        // Built but never stored anywhere.
        int[][][] frameOffsets = new int[][][] {
                new int[][] {
                        new int[] { 4, -26, -23 },
                        new int[] { 1, -10, 20 }
                },
                new int[][] {
                        new int[] { 3, -15, -43 },
                        new int[] { 1, 5, -26 },
                        new int[] { 3, -28, -4 },
                        new int[] { 4, -28, 10 }
                },
                new int[][] {
                        new int[] { 0, -27, -90 },
                        new int[] { 3, -27, -76 },
                        new int[] { 4, -22, -58 },
                        new int[] { 2, -10, -30 },
                        new int[] { 1, 0, -14 }
                },
                new int[][] {
                        new int[] { 3, -44, -70 },
                        new int[] { 0, -44, -45 },
                        new int[] { 4, -36, -21 },
                        new int[] { 3, -24, 0 }
                }
        };
        collisionGrid = new int[][] {
                new int[] { 3, -15, -35 },
                new int[] { 4, -25, -32 },
                new int[] { 5, -25, -27 },
                new int[] { 0, -30, -20 },
                new int[] { 1, -30, -20 },
                new int[] { 2, -30, -20 }
        };


        spawnIndex = 0;


        savedDelay = 0;
        paused = false;

        effects = new ObjectList();
        particles = new ObjectList();

        effects2 = new ObjectList();
        new ObjectList();
        spawnOffsets = new short[] { 0, 50, 75, 100, 20, 110, 30 };



        angleSteps = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };




        hitCount = 15;


        bounceCount2 = 0;


        bounceSpeed = 0;

    }


    /**
     * Aims from the source player's centre at whichever player stands on the first spawn entry.
     * Here the level and the flags come from the arguments and GameConfig rather than from a
     * Coord.
     */
    public BattleScreen(int level, int effectType, Player3 sourcePlayer, ObjectList spawns) {
        // Built but never stored anywhere.
        int[][][] frameOffsets = new int[][][] {
                new int[][] {
                        new int[] { 4, -26, -23 },
                        new int[] { 1, -10, 20 }
                },
                new int[][] {
                        new int[] { 3, -15, -43 },
                        new int[] { 1, 5, -26 },
                        new int[] { 3, -28, -4 },
                        new int[] { 4, -28, 10 }
                },
                new int[][] {
                        new int[] { 0, -27, -90 },
                        new int[] { 3, -27, -76 },
                        new int[] { 4, -22, -58 },
                        new int[] { 2, -10, -30 },
                        new int[] { 1, 0, -14 }
                },
                new int[][] {
                        new int[] { 3, -44, -70 },
                        new int[] { 0, -44, -45 },
                        new int[] { 4, -36, -21 },
                        new int[] { 3, -24, 0 }
                }
        };
        collisionGrid = new int[][] {
                new int[] { 3, -15, -35 },
                new int[] { 4, -25, -32 },
                new int[] { 5, -25, -27 },
                new int[] { 0, -30, -20 },
                new int[] { 1, -30, -20 },
                new int[] { 2, -30, -20 }
        };


        spawnIndex = 0;


        savedDelay = 0;
        paused = false;

        effects = new ObjectList();
        particles = new ObjectList();

        effects2 = new ObjectList();
        new ObjectList();
        spawnOffsets = new short[] { 0, 50, 75, 100, 20, 110, 30 };



        angleSteps = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };




        hitCount = 15;


        bounceCount2 = 0;


        bounceSpeed = 0;

        spawnIndex = 0;
        phase = 0;

        // Returning here leaves target, spawnList, source and mode unset, the same as in the other
        // argument constructors.
        if (!CameraState.enabled) {
            return;
        }

        stage = -1;
        target = null;
        this.effectType = effectType;
        locked = false;
        hidden = false;

        // When the spawn list is null or empty, target has already been cleared and effectType
        // stored, but no source, level or spawnList is recorded.
        if (spawns == null || spawns.size() == 0) {
            return;
        }

        spawnList = spawns;
        lastIndex = -1;

        this.level = level;
        flags = GameConfig.defaultFlags;

        source = sourcePlayer;

        // The first entry must be a SpawnEntry. Its x is cast to int before the lookup, while y is
        // passed as it is.
        SpawnEntry spawn = (SpawnEntry)spawnList.get(0);
        if (spawn != null) {
            target = Player3.findAt((int)spawn.x, spawn.y);
        }

        // Without both a target and a source, the actor keeps mode 0 and has no start or target
        // coordinates.
        if (target == null || source == null) {
            return;
        }

        isLocal = false;
        // Only the local player's effects count as local, and even those do not when
        // ClientInfo.role is 3.
        if (source == GameScreen.localPlayer && ClientInfo.role != 3) {
            isLocal = true;
        }

        mode = 1;
        // The start point is the source's vertical midpoint. For example, posY 200 and height 50
        // give startY 175. The target's point at the next lines is computed the same way.
        startX = source.posX;
        startY = source.posY - source.height / 2;
        targetX = target.posX;
        targetY = (target.posY - target.height / 2);
        // A player targeting itself skips setupLinks and leaves the source's lockStamp and
        // holdStamp untouched. Otherwise both stamps receive the actor's inherited stamp, which
        // this constructor never assigns.
        if (source != target) {
            setupLinks();
            source.lockStamp = stamp;
            source.holdStamp = stamp;
        }
    }



    /**
     * This constructor is like the one above, but the caller supplies the start point.
     */
    public BattleScreen(int level, int effectType, Player3 sourcePlayer, ObjectList spawns, int startX, int startY) {
        // Built but never stored anywhere.
        int[][][] frameOffsets = new int[][][] {
                new int[][] {
                        new int[] { 4, -26, -23 },
                        new int[] { 1, -10, 20 }
                },
                new int[][] {
                        new int[] { 3, -15, -43 },
                        new int[] { 1, 5, -26 },
                        new int[] { 3, -28, -4 },
                        new int[] { 4, -28, 10 }
                },
                new int[][] {
                        new int[] { 0, -27, -90 },
                        new int[] { 3, -27, -76 },
                        new int[] { 4, -22, -58 },
                        new int[] { 2, -10, -30 },
                        new int[] { 1, 0, -14 }
                },
                new int[][] {
                        new int[] { 3, -44, -70 },
                        new int[] { 0, -44, -45 },
                        new int[] { 4, -36, -21 },
                        new int[] { 3, -24, 0 }
                }
        };
        // The table setup matches the other constructors, so the collisionGrid, angleSteps and
        // spawnOffsets values are the same in every instance.
        collisionGrid = new int[][] {
                new int[] { 3, -15, -35 },
                new int[] { 4, -25, -32 },
                new int[] { 5, -25, -27 },
                new int[] { 0, -30, -20 },
                new int[] { 1, -30, -20 },
                new int[] { 2, -30, -20 }
        };


        spawnIndex = 0;


        savedDelay = 0;
        paused = false;

        effects = new ObjectList();
        particles = new ObjectList();

        effects2 = new ObjectList();
        new ObjectList();
        spawnOffsets = new short[] { 0, 50, 75, 100, 20, 110, 30 };



        angleSteps = new int[] { 0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330 };




        hitCount = 15;


        bounceCount2 = 0;


        bounceSpeed = 0;


        spawnIndex = 0;
        phase = 0;
        // As in the other argument constructors, a disabled camera stops setup before any player
        // or position is read.
        if (!CameraState.enabled) {
            return;
        }


        stage = -1;
        target = null;
        // The effectType argument is stored as in the constructor above.
        this.effectType = effectType;
        locked = false;
        hidden = false;


        // Unlike the constructor above, this check calls size() on spawns directly.
        if (spawns.size() == 0) {
            return;
        }

        spawnList = spawns;
        lastIndex = -1;


        this.level = level;
        flags = GameConfig.defaultFlags;

        source = sourcePlayer;

        // The target is looked up exactly as in the constructor above, from the first SpawnEntry's
        // position.
        SpawnEntry spawn = (SpawnEntry)spawnList.get(0);
        if (spawn != null) {
            target = Player3.findAt((int)spawn.x, spawn.y);
        }

        if (target == null || source == null) {
            return;
        }

        // Locality follows the same rule as above: the source must be GameScreen.localPlayer and
        // ClientInfo.role must not be 3.
        isLocal = false;
        if (source == GameScreen.localPlayer && ClientInfo.role != 3) {
            isLocal = true;
        }

        mode = 1;

        // Unlike the constructor above, the start point comes from the caller rather than from the
        // source's centre. The target point is still the found player's vertical midpoint.
        this.startX = startX;
        this.startY = startY;
        targetX = target.posX;
        targetY = (target.posY - target.height / 2);
        // As above, links and stamps are set only when the source and target are different
        // players.
        if (source != target) {
            setupLinks();
            source.lockStamp = stamp;
            source.holdStamp = stamp;
        }
    }
}
