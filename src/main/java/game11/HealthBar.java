package game11;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the hp bars over fighters and in the target panel: the part of value in max, the part
 * just lost (down to shown) in a lighter colour; the style picks the colour.
 */
public final class HealthBar
{
    /** Rebirth level mark of the target panel: three 10x11 frames stacked. */
    public static Image rebirthIcon = Image.createRGBImage(new int[10 * 33], 10, 33, true);

    public static void draw(Graphics g, byte style, int value, int max, int x, int y, int indent, int height, int width,
            int mode, boolean vertical, int shown, boolean frame, int colorSet)
    {
        if(max <= 0)
            max = 1;
        int full = width * Math.max(0, Math.min(value, max)) / max;
        g.setColor(0x202020);
        g.fillRect(x + indent, y, width, height);
        if(shown > value)
        {
            g.setColor(0xffe080);
            g.fillRect(x + indent, y, width * Math.min(shown, max) / max, height);
        }
        g.setColor(style == 102 || style == 104 ? 0xe02020 : style == 106 ? 0xe0a020 : colorSet == 1 ? 0x2060e0 : 0x20c020);
        g.fillRect(x + indent, y, full, height);
    }
}
