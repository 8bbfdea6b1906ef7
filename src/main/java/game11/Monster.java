package game11;

import javax.microedition.lcdui.Graphics;

/** A monster of the map, made when the server reports or spawns one the client has not met yet. */
public class Monster extends NpcObject {

    public int monsterId;

    public Monster(int id, int x, int y) {
        this.charId = (short) id;
        this.sideType = 1;
        this.monsterId = id;
        this.posX = x;
        this.posY = y;
    }

    public void paint(Graphics g) {
        paintCharacter(g, 0);
        drawHpBar(g);
        drawName(g, (byte) 0, 0);
    }
}
