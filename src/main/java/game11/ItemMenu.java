package game11;

/** The item menu window: a title and its items; one item can be opened on its own. */
public class ItemMenu extends ItemEvent {

    public static ItemMenu instance;

    public byte special;

    public void setItems(String title, Actor[] actors) {
        ObjectList list = new ObjectList();
        for (int i = 0; i < actors.length; i++) {
            list.add(actors[i]);
        }
        setup(title, list, null, true);
    }

    public void openItem(Actor actor, byte special) {
        this.special = special;
        setItem(actor);
        show(null);
    }

    public void show(Object parent) {
        prepare();
        Game.showWindow(this);
    }
}
