/*
 * An Item with category 2 and rank 1 whose title is its name: addMessage queues a ChatMessage in
 * messageList, drawItem adds a border over the base drawing, and loadImage fetches its icon from
 * ImageCache.
 */
package game5;

public final class InfoPanel  extends Item {


    public InfoPanel(byte kind, short id, String name) {
        super((byte) 5, id, id, name, (byte) 0);
        this.category = 2;
        this.rank = 1;
        this.title = name;
    }

    public final void addMessage(String message, byte tp, byte timeout) {
        messageList.add(new ChatMessage(-1, 0, message, tp, timeout));
    }

    public final void drawItem(Canvas g, int basex, int basey, int size) {
        super.drawItem(g, basex, basey, size);
        drawBorder(g, basex, basey, size);
    }

    public final AnimFrame loadImage() {

        AnimFrame img = null;
        try {
            img = ImageCache.get(this.imageId, ImageCache.iconKind, (short)6000);
            return img;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
