package game11;

import javax.microedition.lcdui.Graphics;

/** The tutorial the server steps through: its guide character, the line shown, and the step. */
public class Tutorial {

    public static Tutorial instance;

    public EntityFactory character;
    public String line = "";
    public short step;
    public byte state;
    public boolean done;
    public boolean skipped;

    public void showLine(String text) {
        line = text;
    }

    public void advance(byte newState) {
        state = newState;
    }

    /** The guide (a blank placeholder and its name) and the line, in a panel above the soft keys. */
    public void paint(Graphics g) {
        String[] rows = Fonts.normal.wrap(line, Layout.screenWidth - 48);
        int h = Math.max(36, (rows.length + 1) * Fonts.normal.getHeight() + 6);
        int y = Layout.screenHeight - Game.bottomBarHeight - h - 4;
        Assets.drawPanel(g, 2, y, Layout.screenWidth - 4, h, 0);
        g.setColor(0xA0A0C0);
        g.drawRect(6, y + 4, 28, 28);
        Fonts.notice.drawString(g, character != null ? character.name : "", 40, y + 3, 0);
        for (int i = 0; i < rows.length; i++) {
            Fonts.normal.drawString(g, rows[i], 40, y + 3 + (i + 1) * Fonts.normal.getHeight(), 0);
        }
    }
}
