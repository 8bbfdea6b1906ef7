/*
 * Draws a one-line text box with a dark border, white while active and grey otherwise. It shows
 * its text, or its hint while the text is empty. The setters only store values, and paint reads
 * them on each call.
 */
package game11;

import javax.microedition.lcdui.Graphics;

/**
 * A one-line text box inside a tab; an empty box shows its hint. The text is set from the
 * device's text entry.
 */
public class InputField
{
    public int x;
    public int y;
    public int width;
    public String text = "";
    public String hint = "";
    public boolean active;

    public InputField(int x, int y, int width)
    {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    /**
     * One height for every field, used by paint for both the fill and the border.
     */
    public static int height()
    {
        return Game.lineHeight + 6;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void paint(Graphics g)
    {
        g.setColor(active ? 0xFFFFFF : 0xC0C0C0);
        g.fillRect(x, y, width, height());
        g.setColor(0x404040);
        // Width and height minus one, because drawRect covers one pixel more than its size and the
        // outline must stay on the filled box.
        g.drawRect(x, y, width - 1, height() - 1);
        // text must not be null here; an empty string selects the hint instead.
        if(text.length() > 0)
            Fonts.textFont.drawString(g, text, x + 3, y + 3, 0);
        else
            Fonts.textFont.drawString(g, hint, x + 3, y + 3, 0);
    }
}
