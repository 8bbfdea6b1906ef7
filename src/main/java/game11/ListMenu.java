package game11;

/** A list dialog of items and the actions on them (sell, info, examine). */
public class ListMenu extends Dialog3 {

    public static final int ACTION_SELL = 0;
    public static final int ACTION_INFO = 1;
    public static final int ACTION_EXAMINE = 2;

    public byte mode;
    public int style;

    public ListMenu(String title, ObjectList items, byte mode, int style) {
        this.mode = mode;
        this.style = style;
        setup(title, items, null, true);
    }
}
