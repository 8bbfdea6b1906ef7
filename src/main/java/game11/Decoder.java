package game11;

import javax.microedition.lcdui.Graphics;

/**
 * A map effect placed by the server (id and position), and the effect data it loads.
 * Stand-in: the map effects are not rebuilt; it keeps their place and draws nothing.
 */
public class Decoder {
    public static java.util.Hashtable cache = new java.util.Hashtable();
    public boolean done;
    public short id;
    public int x;
    public int y;

    public Decoder(short id, int x, int y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public static void load(byte[] data) {
    }

    public void paintBack(Graphics g) {
    }

    public void paintFront(Graphics g) {
    }

    public void update() {
    }

    public void scroll() {
    }
}
