package game11;

/**
 * A shot, bullet or projectile of an effect flying toward a target point. It moves either in
 * steps (advance(): one of steps moves of (stepX, stepY), as Scene2.fitToBounds sets them) or
 * by its speed (dx, dy per tick); update() ages it by a tick and moves it the way that is set.
 */
public class Shot
{
    public int x;
    public int y;
    public int startX;
    public int startY;
    public int originX;
    public int originY;
    public int endX;
    public int endY;
    public int destX;
    public int destY;
    public int targetX;
    public int targetY;
    public int hitX;
    public int hitY;
    public int dx;
    public int dy;
    public int vx;
    public int vy;
    public int velX;
    public int velY;
    public int stepX;
    public int stepY;
    public int speed;
    public int step;
    public int steps;
    public int age;
    public int elapsed;
    public int delay;
    public int duration;
    public int lifetime;
    public int maxLife;
    public int lingerTicks;
    public int kind;
    public int variant;
    public int frame;
    public int facing;
    public int phase;
    public int stage;
    public int layer;
    public int color;
    public int size;
    public int column;
    public int key;
    public int tracking;
    public int leading;
    public int variance;
    public boolean done;
    public Fighter target;
    public Fighter victim;
    public Fighter aimTarget;
    public Fighter owner;

    public Shot()
    {
    }

    public Shot(int x, int y)
    {
        this.x = x;
        this.y = y;
        startX = x;
        startY = y;
    }

    /** One of the steps toward the target point. */
    public void advance()
    {
        step++;
        x += stepX;
        y += stepY;
    }

    public void update()
    {
        age++;
        if(steps > 0)
        {
            advance();
        } else
        {
            x += dx;
            y += dy;
        }
    }
}
