/*
 * Gathers reply texts in one untitled window: each showReply appends a line and keeps the latest
 * action, and show displays it.
 */
package game11;

/** The window of replies to menu messages. */
public class MenuView extends ItemEvent {

    public static MenuView instance;

    public byte action;

    public MenuView() {
        setup(null, new ObjectList(), null, true);
    }

    public void showReply(byte action, String text) {
        this.action = action;
        items.add(text);
    }

    public void show(Object parent) {
        prepare();
        Game.showWindow(this);
    }
}
