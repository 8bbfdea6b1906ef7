/*
 * A plain holder of effect state: the effects set and read almost all fields directly. Only vx and
 * vy move it in update(); the other speed fields (velX, speedX, dx and the like) are never applied
 * here.
 */
package game11;

/**
 * One small moving dot, spark or piece of debris of an effect. The effects set and read the
 * fields themselves; update() ages it by one tick and moves it by its speed.
 */
public class Particle
{
    public int x;
    public int y;
    public int startX;
    public int startY;
    public int offsetX;
    public int labelX;
    public int labelY;
    public int vx;
    public int vy;
    public int velX;
    public int velY;
    public int velocityX;
    public int dx;
    public int dy;
    public int speed;
    public int speedX;
    public int speedY;
    public int altSpeed;
    public int heading;
    public int spin;
    public int age;
    public int maxAge;
    public int lifetime;
    public int life;
    public int tick;
    public int delay;
    public int duration;
    public int holdAt;
    public int counter;
    public int kind;
    public int type;
    public int variant;
    public int style;
    public int mode;
    public int state;
    public int phase;
    public int level;
    public int frame;
    public int facing;
    public int side;
    public int corner;
    public int lane;
    public int row;
    public int group;
    public int tag;
    public int param;
    public int flag;
    public int arrowType;
    public int color;
    public int width;
    public int height;
    public int altitude;
    public int lift;
    public boolean dead;
    public boolean hidden;
    public boolean highlighted;
    public String label;
    public Sprite sprite;
    public Fighter target;
    public Fighter fighter;
    public Fighter owner;

    public Particle()
    {
    }

    /**
     * All other fields stay 0, so without a vx or vy it stays in place.
     */
    public Particle(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * One tick: x 10 with vx 3 becomes 13 and age goes up by one; nothing here checks age against
     * maxAge or lifetime.
     */
    public void update()
    {
        age++;
        x += vx;
        y += vy;
    }

    /**
     * Has exactly the same effect as update().
     */
    public void advance()
    {
        update();
    }
}
