package game11;

/**
 * Builds the small rectangular tables the screens and handlers fill row by row.
 */
public final class ArrayUtil
{
    public static int[][] create(int rows, int cols)
    {
        return new int[rows][cols];
    }

    public static byte[][] newByteGrid(int rows, int cols)
    {
        return new byte[rows][cols];
    }
}
