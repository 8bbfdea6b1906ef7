package game11;

/** Base of the item dialogs (trade chest, item lists): a window with a footer button. */
public class Dialog3 extends ItemEvent {

    /** Set when an item changed under an open dialog; the menu screens redraw it. */
    public static boolean pendingRedraw;

    public Button footer;

    /** Opens the dialog over the current screen. */
    public void activate() {
        prepare();
        Game.showWindow(this);
    }
}
