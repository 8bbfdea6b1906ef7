package game11;

import javax.microedition.lcdui.Graphics;

/** The marker of a move target on the map (tile x, tile y); it blinks while it stands. */
public class MapTarget {

    public byte tileX;
    public byte tileY;
    public int ticks;

    public MapTarget(byte tileX, byte tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
    }

    public void tick() {
        ticks++;
    }

    public void update() {
        tick();
    }

    public void paintBack(Graphics g) {
        if (ticks % 10 < 5) {
            int x = tileX * GameData.tileSize + GameData.tileSize / 2 - BaseScreen.camera.x;
            int y = tileY * GameData.tileSize + GameData.tileSize / 2 - BaseScreen.camera.y;
            g.setColor(0xffff00);
            g.drawArc(x - 6, y - 3, 12, 6, 0, 360);
        }
    }

    public void paintFront(Graphics g) {
    }
}
