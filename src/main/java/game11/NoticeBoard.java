package game11;

import javax.microedition.lcdui.Graphics;

/** The notice board shown on top of the world screen, if any. */
public class NoticeBoard {
    public static Object active;

    /** The message box's line in a strip under the top of the world screen. */
    public static void paint(Graphics g) {
        if (active != null) {
            g.setColor(0x000000);
            g.fillRect(0, GameWorld.hudTop + 52, Layout.screenWidth, Fonts.notice.getHeight() + 4);
            Fonts.notice.drawString(g, MessageBox.text, Layout.screenWidth / 2, GameWorld.hudTop + 54, 2);
        }
    }
}
