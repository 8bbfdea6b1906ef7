package game11;

/** A window listing players (kind, entries, title, style); its closable and active flags. */
public class DialogScreen extends ItemEvent {

    public static DialogScreen instance;

    public byte kind;
    public byte style;
    public boolean closable = true;
    public boolean active = true;

    public DialogScreen(byte kind, ObjectList entries, String title, byte style) {
        this.kind = kind;
        this.style = style;
        setup(title, entries, null, true);
    }

    /** Dialog kinds whose entries carry only id and name (no appearance, no stats). */
    public static boolean usesShortEntries(byte kind) {
        return false;
    }

    public void show(Object parent) {
        prepare();
        Game.showWindow(this);
    }
}
