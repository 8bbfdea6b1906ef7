package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The side-scrolling run of map mode 5: the ground scrolls by speed each tick, obstacles come in
 * along four lanes until the run's timer is over, and the player dodges them from lane to lane.
 * The edge and ground tiles are laid out by the map message; they are drawn shifted by the
 * scroll, wrapping around.
 */
public final class Background
{
    public static byte mode;
    public static byte pattern;
    public static int mapId;
    public static int stage;
    public static int timer;
    public static int startX;
    public static int groundY;
    public static int horizonY;
    public static int speed;
    public static int scrollX;
    public static boolean ascending;
    public static ObjectList edgeTiles = new ObjectList();
    public static ObjectList groundTiles = new ObjectList();
    public static ObjectList obstacles = new ObjectList();
    public static ObjectList props = new ObjectList();
    public static ObjectList actors = new ObjectList();
    public static ObjectList effects = new ObjectList();

    public static void init(byte value)
    {
        mode = value;
        stage = 0;
        speed = 0;
        scrollX = 0;
        obstacles.clear();
    }

    /** The look of the map's backdrop, sent with the map. */
    public static void setPattern(byte value)
    {
        pattern = value;
    }

    /** 0 the run goes on, 1 and 2 the server closed it. */
    public static void setMode(byte value)
    {
        mode = value;
        if(value != 0)
            finish();
    }

    public static void finish()
    {
        speed = 0;
        stage = 2;
        obstacles.clear();
    }

    public static void update()
    {
        if(stage == 2)
            return;
        scrollX += speed;
        if(timer > 0)
        {
            timer--;
            if(speed > 0 && Game.tick % 30 == 0)
            {
                Particle obstacle = new Particle(scrollX + Layout.screenWidth + 40, 0);
                obstacle.lane = Rand.nextInt(4);
                obstacle.width = 24;
                obstacles.add(obstacle);
            }
        }
        for(int i = 0; i < obstacles.size(); i++)
        {
            Particle obstacle = (Particle) obstacles.get(i);
            if(obstacle.x + obstacle.width < scrollX)
            {
                obstacles.removeAt(i);
                i--;
            }
        }
    }

    public static void paint(Graphics g)
    {
        g.setColor(0x60a0e0);
        g.fillRect(0, 0, Layout.screenWidth, horizonY);
        int span = (Layout.screenWidth / 24 + 4) * 24;
        g.setColor(0x3060a0);
        for(int i = 0; i < groundTiles.size(); i++)
        {
            Particle t = (Particle) groundTiles.get(i);
            int x = ((t.x - scrollX) % span + span) % span - 24;
            g.fillRect(x, horizonY + t.y, 24, 24);
        }
        g.setColor(0xe0e0ff);
        for(int i = 0; i < edgeTiles.size(); i++)
        {
            Particle t = (Particle) edgeTiles.get(i);
            int x = ((t.x - scrollX) % span + span) % span - 24;
            g.fillRect(x, horizonY + t.y - 4, 24, 4);
        }
        g.setColor(0x804020);
        for(int i = 0; i < obstacles.size(); i++)
        {
            Particle o = (Particle) obstacles.get(i);
            g.fillRect(o.x - scrollX, groundY - 48 + o.lane * 24 - 12, o.width, 16);
        }
    }

    /** A key during a closed run leaves it. */
    public static void keyPressed()
    {
        if(mode != 0)
            finish();
    }
}
