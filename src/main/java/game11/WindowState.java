package game11;

/** A window of entries by kind; busy while it waits for the server. */
public class WindowState extends ItemEvent {

    public static WindowState instance;

    public byte kind;
    public boolean busy = true;

    public WindowState(byte kind, ObjectList entries) {
        this.kind = kind;
        setup(null, entries, null, true);
    }

    public void show(Object parent) {
        prepare();
        Game.showWindow(this);
    }
}
