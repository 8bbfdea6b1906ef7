package game11;

/**
 * A line segment of a spoke effect: from (startX, startY) to (endX, endY), moved by
 * (stepX, stepY) each tick; a filled one is drawn two pixels wide.
 */
public class Quad
{
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int stepX;
    public int stepY;
    public boolean filled;
    public int colorIndex;
    public int tier;
    public int index;

    public void init(int startX, int startY, int endX, int endY, int stepX, int stepY, boolean filled)
    {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.stepX = stepX;
        this.stepY = stepY;
        this.filled = filled;
    }

    public void update()
    {
        startX += stepX;
        startY += stepY;
        endX += stepX;
        endY += stepY;
    }
}
