/*
 * Wraps an entry as an Item of fixed type 5 with quantity 1, passing itemId for both ids.
 * sendMessage appends text blocks to its dialog, draw adds the icon over the base drawing, and
 * loadImage returns null when the cache lookup throws.
 */
package game8;

public final class TradeWindow extends Item {
    public TradeWindow(byte type, short itemId, String name) {
        super((byte) 5, itemId, itemId, name, (byte) 0);
        this.itemType = 2;
        this.quantity = 1;
        this.displayName = name;
    }

    public final void sendMessage(String text, byte kind, byte flag) {
        this.dialog.add(new ObjectBlock(-1, 0, text, kind, flag));
    }

    public final void draw(Graphics g, int x, int y, int size) {
        super.draw(g, x, y, size);
        this.drawIcon(g, x, y, size);
    }

    public final Icon loadImage() {
        Icon icon = null;

        try {
            icon = ResourceCache.get(this.iconId, ResourceCache.iconType, (short) 6000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return icon;
    }
}
