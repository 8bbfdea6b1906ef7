package game11;

/**
 * Frame tables of the ships' sprite strips, one row per mode (0 stand, 1 walk, 2 act, 3 hurt,
 * 4 down, 5 jump); each entry is a frame of the strip, whose frame count is the ship's
 * frameSpeed for that state.
 */
public final class Anims
{
    public static int[][] stand = {
        { 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 }, { 3, 3, 4, 4 }, { 2, 2, 2 }, { 1, 1 }, { 4 }, { 0 }
    };
    public static int[][] walk = {
        { 0, 0, 0 }, { 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 }, { 6, 6, 6 }, { 6, 6 }, { 6 }, { 0 }
    };
    public static int[][] attack = {
        { 0, 0 }, { 1, 1 }, { 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7 }, { 7, 7 }, { 7 }, { 0 }
    };
    public static int[][] sit = {
        { 0, 0, 1, 1 }, { 2, 2 }, { 3, 3 }, { 4, 4 }, { 5, 5, 6, 6 }, { 0 }
    };
    public static int[][] spawn = {
        { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8 }, { 0 }, { 0 }, { 0 }, { 8 }, { 0 }
    };
    public static int[][] dash = {
        { 0 }, { 0, 1 }, { 0, 1 }, { 1 }, { 1 }, { 0 }
    };
    public static int[][] basic = {
        { 0, 0, 0, 1, 1, 1 }, { 2, 2, 3, 3 }, { 4, 4 }, { 4 }, { 4 }, { 0 }
    };
}
