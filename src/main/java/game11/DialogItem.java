package game11;

/** The item a dialog offers, and whether it opens on the world screen. */
public class DialogItem {
    public static Actor dialogItem;
    public static boolean open;
}
