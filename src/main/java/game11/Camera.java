package game11;

/**
 * The world view: (x, y) is the world point at the screen's top left. It glides toward its
 * target, is kept inside the map (0 … maxX, 0 … maxY) and shakes while shake counts down.
 */
public class Camera
{
    public static int shake;
    public static boolean paused;
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public int maxX;
    public int maxY;

    public final void setTarget(int x, int y)
    {
        targetX = clamp(x, maxX);
        targetY = clamp(y, maxY);
    }

    /** With snap the view jumps to the target at once. */
    public final void setTarget(int x, int y, boolean snap)
    {
        setTarget(x, y);
        if(snap)
        {
            this.x = targetX;
            this.y = targetY;
        }
    }

    /** Sets the view limits from the size of the map and of the screen. */
    public final void setBounds(int mapWidth, int mapHeight)
    {
        maxX = Math.max(0, mapWidth - Layout.screenWidth);
        maxY = Math.max(0, mapHeight - Layout.screenHeight);
    }

    public final void update()
    {
        if(paused)
            return;
        x += (targetX - x) / 3;
        y += (targetY - y) / 3;
        if(Rand.abs(targetX - x) < 3)
            x = targetX;
        if(Rand.abs(targetY - y) < 3)
            y = targetY;
        if(shake > 0)
        {
            shake--;
            x += (shake & 1) == 0 ? shake : -shake;
        }
    }

    private static int clamp(int value, int max)
    {
        if(value > max)
            value = max;
        if(value < 0)
            value = 0;
        return value;
    }
}
