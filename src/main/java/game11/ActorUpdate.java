package game11;

import javax.microedition.lcdui.Graphics;

/**
 * The info window of another player (PacketHandler.readPlayerInfo, the answer to an info
 * request), shown by the game loop (Game.enqueue): the character as it looks, its name, HP and MP.
 */
public class ActorUpdate extends ItemEvent {
    public Fighter fighter;

    public ActorUpdate(Fighter fighter) {
        this.fighter = fighter;
        ObjectList lines = new ObjectList();
        lines.add(fighter.hp + "/" + fighter.maxHp + " " + Strings.hpSuffix);
        lines.add(fighter.mp + " " + Strings.mpSuffix);
        setup(fighter.name, lines, null, true);
    }

    public void draw(Graphics g) {
        super.draw(g);
        fighter.drawPreview(g, x + dialogWidth - 30, y + dialogHeight / 2 + 10, true);
    }
}
