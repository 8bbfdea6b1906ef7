package game11;

import javax.microedition.lcdui.Graphics;

/**
 * Paints the sea band the character list stands on, over the lower part of the screen; loaded is
 * set once the data sync has finished.
 */
public final class Painter
{
    public static final int listCharBackground = 1;
    public static boolean loaded = false;
    private static int background = 0;
    // sea and shore line colours, one pair per background
    private static final int[][] colors = {
        {0x000000, 0x000000}, {0x1E5A9C, 0xE8D8A0}
    };

    public static void setBackground(int id)
    {
        background = id;
    }

    public static void paintBackground(Graphics g, int centerX)
    {
        int seaY = Layout.screenHeight - 80;
        g.setColor(colors[background][0]);
        g.fillRect(0, seaY, centerX << 1, Layout.screenHeight - seaY);
        g.setColor(colors[background][1]);
        g.fillRect(0, seaY, centerX << 1, 2);
    }
}
