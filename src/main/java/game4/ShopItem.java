/*
 * Defines a shop entry built as an item of fixed type 5, with the item id in both id arguments,
 * stack size 2 and locked set. It draws as a normal item plus its icon. It loads that icon from
 * the icon sheet and returns null if loading throws.
 */
package game4;

public final class ShopItem extends Item {

    public ShopItem(byte type, short itemId, String displayName) {
        super((byte) 5, itemId, itemId, displayName, (byte) 0);
        stackSize = 2;
        locked = 1;
        name = displayName;
    }

    public final void sendMessage(String text, byte type, byte id) {
        super.owner.add(new Message(-1, 0, text, type, id));
    }

    public final void draw(Graphics g, int x, int y, int size) {
        super.draw(g, x, y, size);
        drawIcon(g, x, y, size);
    }

    /**
     * @return Icon metadata, or null if loading failed
     */
    public final ImageRef loadIcon() {
        ImageRef icon = null;
        try {
            icon = Resources.load(super.iconName, Resources.iconSheet, (short) 6000);
        } catch (Exception x) {
            x.printStackTrace();
        }
        return icon;
    }
}
