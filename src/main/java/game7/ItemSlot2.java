/*
 * Defines an item fixed at slot kind 2 with a stack limit of one. It draws its label on top of the
 * base slot and loads its image through the shared resource cache.
 */
package game7;

public final class ItemSlot2 extends Item {
    public ItemSlot2(byte kind, short itemId, String label) {
        super((byte) 5, itemId, itemId, label, (byte) 0);
        this.slotKind = 2;
        this.stackLimit = 1;
        this.label = label;
    }
    
    public final void sendMessage(String text, byte b, byte b2) {
        host.add(new ObjectBlock(-1, 0, text, b, b2));
    }
    
    public final void drawSlot(final Graphics graphics, final int x, final int y, final int kind) {
        super.drawSlot(graphics, x, y, kind);
        this.drawLabel(graphics, x, y, kind);
    }
    
    public final Icon loadImage() {
        Icon icon = null;
        // A failed load is printed and returns null, so callers must handle a missing icon.
        try {
            icon = ResourceCache.get(this.imageKey, ResourceCache.imageCache, (short)6000);
        }
        catch (Exception ex) {
            final Exception error = ex;
            ex.printStackTrace();
        }
        return icon;
    }
}
