package game11;

import javax.microedition.lcdui.Graphics;

/**
 * A lasting effect on a fighter (a buff, a state mark): its id and level, drawn around the
 * fighter behind it (layer -1, a ring at the feet) or in front of it (a mark above the head).
 */
public class Effect
{
    public Fighter owner;
    public short id;
    public short level;
    public short iconId;
    public byte layer;
    public byte kind;
    public int range;
    public int offsetX;
    public int tick;
    public int duration;
    public boolean removed;

    public Effect(Fighter owner, short id, short level)
    {
        this.owner = owner;
        this.id = id;
        this.level = level;
        this.layer = (byte) (id % 2 == 0 ? -1 : 0);
    }

    public final void attach(Fighter owner)
    {
        this.owner = owner;
    }

    public final int getLevel()
    {
        return level;
    }

    public final void setOffsetX(int offsetX)
    {
        this.offsetX = offsetX;
    }

    /** A tick; an effect with a duration is removed once it has run out. */
    public void update()
    {
        tick++;
        if(duration > 0 && tick >= duration)
            removed = true;
    }

    /** A change the server sends for the effect of this id: state 0 ends it. */
    public final void apply(short effectId, byte state)
    {
        if(effectId == id && state == 0)
            removed = true;
    }

    /** Starts its time again. */
    public final void refresh()
    {
        tick = 0;
    }

    public void draw(Graphics g)
    {
        int x = owner.posX + offsetX;
        g.setColor(0x40c0ff);
        if(layer == -1)
            g.drawArc(x - 12, owner.posY - 4, 24, 8, 0, 360);
        else
            g.fillArc(x - 2, owner.posY - owner.bodyHeight - 8 - (tick / 4) % 3, 4, 4, 0, 360);
    }

    /** Drawn over the fighter whatever the layer; a plain effect has nothing there. */
    public void drawOver(Graphics g)
    {
    }
}
