package game11;

import javax.microedition.lcdui.Graphics;

/**
 * A number or short text shown over the world where something happened (damage, healing,
 * gains): it rises for a while and is then finished. Its kind picks the colour; a text may
 * have an icon before it.
 */
public class NumberEffect extends Scene2
{
    private static final int[] COLORS = { 0xffffff, 0xff4040, 0x40ff40, 0x4080ff, 0x40c0ff, 0xffff40 };
    public String text;
    public byte kind;
    public int color;
    public Sprite icon;
    public int delay;
    public int age;

    public NumberEffect(String text, int x, int y, byte kind)
    {
        this.text = text;
        this.posX = x;
        this.posY = y;
        this.kind = kind;
        this.color = COLORS[(kind & 0xff) % COLORS.length];
    }

    public NumberEffect(String text, int x, int y, byte kind, Sprite icon, int delay)
    {
        this(text, x, y, kind);
        this.icon = icon;
        this.delay = delay;
    }

    /** color is the hit's number style (hitType, 0 for a plain hit), not an RGB value: kind colours it. */
    public NumberEffect(int value, int x, int y, int color, byte kind)
    {
        this(String.valueOf(value), x, y, kind);
    }

    /** Waits its delay, rises two pixels a tick for ten ticks and is finished at tick 25. */
    public void update()
    {
        if(delay > 0)
        {
            delay--;
            return;
        }
        age++;
        if(age <= 10)
            posY -= 2;
        if(age >= 25)
            finished = true;
    }

    public void paint(Graphics g)
    {
        if(delay > 0)
            return;
        int x = posX;
        if(icon != null)
        {
            icon.drawFrame(0, x - 8, posY, 0, Graphics.HCENTER | Graphics.VCENTER, g);
            x += 8;
        }
        g.setColor(0);
        g.drawString(text, x + 1, posY + 1, Graphics.HCENTER | Graphics.BOTTOM);
        g.setColor(color);
        g.drawString(text, x, posY, Graphics.HCENTER | Graphics.BOTTOM);
    }
}
