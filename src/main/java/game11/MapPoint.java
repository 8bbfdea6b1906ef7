package game11;

/**
 * A point on the map, in map pixels.
 */
public final class MapPoint
{
    public int x;
    public int y;
}
