/*
 * Holds one wheel prize item with kind fixed at 105, draws it in a slot and builds its action
 * menu.
 */
package game11;

import javax.microedition.lcdui.Graphics;

public final class PrizeSlot extends Actor {
    public PrizeSlot(short id, short subId, String name, String description, short[] slotCodes) {
        this.itemId = id;
        this.subId = subId;
        this.kind = 105;
        this.description0 = name;
        this.shortDescription = description;
        setName(name);
        this.codes = slotCodes;
    }

    /**
     * Falls back to the prize sheet when the icon has no image; the sheet's frame cycles with
     * Game.tick, so tick 13 on a 4-frame sheet shows frame 1.
     */
    public final void drawSlot(Graphics graphics, int x, int y, int size) {
        Frame frame = getIcon();
        drawBase(graphics, x, y, size);
        if (frame != null && frame.image != null) {
            drawIcon(graphics, frame, x, y);
            return;
        }
        Assets.prizeSheet.drawFrame(Game.tick % Assets.prizeSheet.frameCount, x, y, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
    }

    public final ObjectList buildMenu(byte code) {
        ObjectList menu = new ObjectList();
        // Code 114 on an unflagged state-0 item yields an empty menu; otherwise state-0 unflagged
        // items get sell (category 4) or info, and all others get examine.
        if (code != 114 || state != 0 || flagged != 0) {
            if (state == 0 && flagged == 0) {
                if (category == 4) {
                    menu.add(ListMenu.ACTION_SELL);
                } else {
                    menu.add(ListMenu.ACTION_INFO);
                }
            } else {
                menu.add(ListMenu.ACTION_EXAMINE);
            }
        }
        return menu;
    }
}
