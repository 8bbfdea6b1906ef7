/*
 * Defines a wheel prize as an Item of type 105 whose title repeats its name; it draws as a slot
 * plus icon and offers a one-entry action menu.
 */
package game3;

public final class WheelPrize extends Item {

    public WheelPrize(final short id, final short templateId, final String name, final String description, final short[] attributes) {
        super();
        this.id = id;
        this.templateId = templateId;
        this.type = 105;
        this.name = name;
        this.description = description;
        this.title =name;
        this.attributes = attributes;
    }

    public final void drawItem(final Graphics graphics, final int x, final int y, final int mode) {
        final ImageData image = this.getImage();
        this.drawSlot(graphics, x, y, mode);
        if (image != null && image.image != null) {
            this.drawIcon(graphics, image, x, y);
        }
        else {
            // Until the icon loads, a loading animation shows, its frame chosen by the game tick.
            UiUtil.loadingAnim.drawFrame(Game.tick % UiUtil.loadingAnim.frameCount, x, y, 0, 3, graphics);
        }
    }

    public final ObjectList buildMenu(final byte context) {
        final ObjectList list = new ObjectList();
        // With lockState and bindState both zero, context 114 gives an empty menu and other
        // contexts give a stored or use entry by storage; otherwise only an info entry.
        if (context == 114 && this.lockState == 0 && this.bindState == 0) {
            return list;
        }
        if (this.lockState == 0 && this.bindState == 0) {
            if (this.storage == 4) { list.add(ListMenu.storedEntry);
            } else{ list.add(ListMenu.useEntry);}
        }
        else {
            list.add(ListMenu.infoEntry);
        }
        return list;
    }

}
