/*
 * Holds a window of entries tagged with a kind and page, built by setup at construction; show
 * prepares it, then passes it to Game.showWindow.
 */
package game11;

/** A window of entries by kind and page. */
public class ScreenState extends ItemEvent {

    public static ScreenState instance;

    public byte kind;
    public byte page;

    public ScreenState(ObjectList entries, byte kind, byte page) {
        this.kind = kind;
        this.page = page;
        setup(null, entries, null, true);
    }

    public void show(Object parent) {
        prepare();
        Game.showWindow(this);
    }
}
