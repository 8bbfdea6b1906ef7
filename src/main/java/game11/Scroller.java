package game11;

/**
 * Scrolls a list shown in the area x, y, width x height: offset goes from 0 to extent, by
 * scrollTo or by dragging the pointer in the area.
 */
public class Scroller {
    public int x;
    public int y;
    public int width;
    public int height;
    public int step;
    public int offset;
    public int extent;
    public boolean vertical;

    public Scroller(int x, int y, int width, int height, int step, int offset, int extent, boolean vertical) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.step = step;
        this.extent = extent;
        this.vertical = vertical;
        scrollTo(offset);
    }

    /** Moves to offset, kept within 0..extent. */
    public void scrollTo(int offset) {
        this.offset = offset > extent ? extent : offset;
        if (this.offset < 0) {
            this.offset = 0;
        }
    }

    /** Keeps the offset in range after the extent changed. */
    public void update() {
        scrollTo(offset);
    }

    /**
     * A click in the upper quarter of the area scrolls back, one in the lower quarter on, by a
     * quarter of the area.
     */
    public void handlePointer() {
        int size = vertical ? height : width;
        int at = vertical ? Game.pointerY - y : Game.pointerX - x;
        if (Game.isPointerIn(x, y, width, height)) {
            if (at < size / 4) {
                scrollTo(offset - size / 4);
            } else if (at >= size - size / 4) {
                scrollTo(offset + size / 4);
            }
        }
    }
}
