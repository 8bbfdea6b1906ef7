package game11;

import javax.microedition.lcdui.Graphics;

/** The short scene played on map events: which one runs and how far it is. */
public class Cutscene {

    public static byte scene = -1;
    public static int frame;

    public static void start() {
        play((byte) 0);
    }

    public static void play(byte id) {
        scene = id;
        frame = 0;
    }

    public static void update() {
        if (scene >= 0) {
            frame++;
        }
    }

    public static void paint(Graphics g) {
    }

    public void reset() {
        scene = -1;
        frame = 0;
    }
}
