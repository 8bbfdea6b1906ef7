/*
 * An inventory actor of type 5 whose icon id is gfxId and whose label is the name. It keeps a list
 * of sub-items, draws its icon with a decoration on top, and loads that icon from the cache's icon
 * group.
 */
package game11;

import javax.microedition.lcdui.Graphics;

public final class ShopItemSlot extends Actor {

    public ShopItemSlot(byte type, short gfxId, String name) {
        super((byte) 5, gfxId, gfxId, name, (byte) 0);
        this.stackLimit = 1;
        this.label = name;
    }

    public final void addSubItem(String path, byte count, byte subtype) {
        this.subItems.add(new ObjectBlock(-1, 0, path, count, subtype));
    }

    public final void drawIcon(Graphics g, int x, int y, int size) {
        super.drawIcon(g, x, y, size);
        this.drawDecoration(g, x, y, size);
    }

    public final Frame loadImage() {
        Frame img = null;
        // A failed lookup is printed and leaves null, so callers get null for a missing icon.
        try {
            img = ResourceCache.get(this.iconId, ResourceCache.iconGroup, (short) 6000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
