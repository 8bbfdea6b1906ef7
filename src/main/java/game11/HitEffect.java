package game11;

import javax.microedition.lcdui.Graphics;

/**
 * A state a hit leaves on a fighter for a while (stun, freeze, hide …): its id, how long it
 * lasts, its type (1 blocks the fighter's actions) and kind (2 hides the body). Drawn behind and
 * in front of the fighter until its time runs out.
 */
public class HitEffect
{
    public short id;
    public int duration;
    public byte type;
    public byte kind;
    public int tick;
    public boolean finished;

    public HitEffect(short id, int duration)
    {
        this.id = id;
        this.duration = duration;
    }

    public HitEffect(short id, int duration, byte type, byte kind)
    {
        this(id, duration);
        this.type = type;
        this.kind = kind;
    }

    public void update()
    {
        tick++;
        if(duration > 0 && tick >= duration)
            finished = true;
    }

    /** Stars turning above the head of a stopped fighter. */
    public void drawFront(Graphics g, int x, int y, int height)
    {
        if(type != 1)
            return;
        g.setColor(0xffff40);
        for(int i = 0; i < 3; i++)
        {
            int a = (tick * 12 + i * 120) % 360;
            g.fillRect(x + Rand.cos(a) * 10 / 1024 - 1, y - height - 6 + Rand.sin(a) * 3 / 1024, 3, 3);
        }
    }

    /** A shadow ring under the fighter. */
    public void drawBack(Graphics g, int x, int y, int height)
    {
        g.setColor(0x8080ff);
        g.drawArc(x - 10, y - 3, 20, 6, 0, 360);
    }
}
