package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The dialog layer of the character screen and its expanded state.
 * Stand-in: the layer is not rebuilt; it draws nothing.
 */
public class Dialog {
    public static boolean isExpanded;

    public void paintBackground(Graphics g) {
    }

    public void paintForeground(Graphics g) {
    }

    public void paintMiddle(Graphics g) {
    }

    public void reset() {
    }

    public void update() {
    }
}
