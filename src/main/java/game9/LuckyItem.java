/*
 * Describes an item of kind 105 whose label also serves as its short label. It draws its loaded
 * frame icon over the base, or an animated placeholder until that icon is ready, and builds a
 * context menu from its stage, flag and tier.
 */
package game9;

public final class LuckyItem extends DataLoader {
    public LuckyItem(final short itemId, final short variant, final String label, final String description, final short[] frames) {
        super.itemId = itemId;
        super.variant = variant;
        super.kind = 105;
        super.label = label;
        super.shortLabel = label;
        super.description = description;
        super.frames = frames;
    }

    @Override
    public final void drawItem(final Canvas canvas, final int n, final int n2, final int anchor) {
        final ImageHolder frameIcon = this.getFrameIcon();
        super.drawBase(canvas, n, n2, anchor);
        if (frameIcon != null && frameIcon.image != null) {
            super.drawImageItem(canvas, frameIcon, n, n2);
        }
        else {
            // Placeholder frame cycles with the global tick, wrapping at the sprite set's frame
            // count.
            BaseHandler.spriteSet.drawFrame(App.tick % BaseHandler.spriteSet.count, n, n2, 0, 3, canvas);
        }
    }

    @Override
    public final ObjectList buildMenu(final byte b) {
        final ObjectList list = new ObjectList();
        // With b equal to 114 and both stage and flag zero, the list is returned empty.
        if (b != 114 || super.stage != 0 || super.flag != 0) {
            if (super.stage == 0 && super.flag == 0) {
                if (super.tier == 4) {
                    list.add(MessageScreen.optionsMenu);
                }
                else {
                    list.add(MessageScreen.defaultMenu);
                }
            }
            else {
                list.add(MessageScreen.emptyMenu);
            }
        }
        return list;
    }
}
