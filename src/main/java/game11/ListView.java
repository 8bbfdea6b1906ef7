/*
 * Wraps an entry list in an untitled window; select moves its cursor, and show prepares it before
 * handing it to Game.showWindow.
 */
package game11;

/** A window listing entries, one of them selected. */
public class ListView extends ItemEvent {

    public static ListView instance;

    public int count;

    public ListView(ObjectList entries, int count) {
        this.count = count;
        setup(null, entries, null, true);
    }

    public void select(byte index) {
        cursor = index;
    }

    public void show(Object parent) {
        prepare();
        Game.showWindow(this);
    }
}
