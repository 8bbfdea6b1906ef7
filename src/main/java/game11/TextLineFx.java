package game11;

import javax.microedition.lcdui.Graphics;

/**
 * A short text (with an optional icon before it) that waits delay ticks, rises for a second and
 * is then finished; the lucky wheel shows the prize count with it.
 */
public class TextLineFx extends Scene2
{
    private String text;
    private byte align;
    private Sprite icon;
    private int delay;
    private int age;

    public TextLineFx(String text, int x, int y, byte align, Sprite icon, int delay)
    {
        this.text = text;
        this.posX = x;
        this.posY = y;
        this.align = align;
        this.icon = icon;
        this.delay = delay;
    }

    public void update()
    {
        if(delay > 0)
        {
            delay--;
            return;
        }
        age++;
        // rises two pixels a tick for ten ticks, then stands until tick 30
        if(age <= 10)
            posY -= 2;
        if(age >= 30)
            finished = true;
    }

    public void paint(Graphics g)
    {
        if(delay > 0)
            return;
        int textX = posX;
        if(icon != null)
        {
            icon.drawFrame(0, posX - 12, posY, 0, Graphics.HCENTER | Graphics.VCENTER, g);
            textX = posX;
        }
        Fonts.normal.drawString(g, text, textX, posY - 6, align == 3 ? 0 : 2);
    }
}
