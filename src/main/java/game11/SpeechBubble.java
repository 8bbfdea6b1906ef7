package game11;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The speech bubble over a fighter's head: a chat line, a quick-chat phrase (by id) or an
 * emote, kept at the point setPosition gives and done after a while.
 */
public class SpeechBubble
{
    public String text;
    public int x;
    public int y;
    public int ticks;
    public int duration;

    public final void setText(String text, boolean longer)
    {
        this.text = text;
        ticks = 0;
        duration = longer ? 100 : 60;
    }

    public final void setTextId(short id)
    {
        setText(Strings.quickMessages[id], true);
    }

    public final void setEmote(short emoteId, byte type, short value)
    {
        setText(Strings.emotes[emoteId % Strings.emotes.length], false);
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /** Counts a tick; true once its time is over. */
    public final boolean isDone()
    {
        return ++ticks >= duration;
    }

    public final void paint(Graphics g)
    {
        if(text == null)
            return;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int w = font.stringWidth(text) + 8;
        int h = font.getHeight() + 4;
        g.setColor(0xffffff);
        g.fillRoundRect(x - w / 2, y - h, w, h, 6, 6);
        g.setColor(0);
        g.drawRoundRect(x - w / 2, y - h, w, h, 6, 6);
        g.setFont(font);
        g.drawString(text, x, y - 2, Graphics.HCENTER | Graphics.BOTTOM);
    }
}
