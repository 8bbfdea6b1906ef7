/*
 * An item starting as one unit in a stack capped at two; it queues prompt blocks on its window,
 * draws a badge over the base image and fetches its icon from the shared item sheet.
 */
package game6;

public final class ItemActor extends Item2 {

    public ItemActor(byte slot, short basePrice, String name) {
        super((byte) 5, basePrice, basePrice, name, (byte) 0);

        maxStack = 2;
        quantity = 1;
        label = name;
    }

    public final void showPrompt(String text, byte slot, byte code) {
        window.add(
                new ObjectBlock(
                        -1,
                        0,
                        text,
                        slot,
                        code));
    }

    public final void drawItem(Graphics g, int xPos, int yPos, int yOffset) {
        super.drawItem(g, xPos, yPos, yOffset);

        drawBadge(g, xPos, yPos, yOffset);
    }

    public final Icon loadImage() {
        Icon icon = null;

        // A cache failure is printed and swallowed, so callers receive null and must cope with a
        // missing icon.
        try {
            icon = ResourceCache.get(imageKey, ResourceCache.itemSheet, (short) 6000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return icon;
    }
}
