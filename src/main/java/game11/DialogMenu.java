package game11;

/** A menu window of dialog options: kind, title, text, the options and the dialog id. */
public class DialogMenu extends ItemEvent {

    public byte kind;
    public short dialogId;
    public Player owner;
    public DialogOption[] options;

    public void setup(byte kind, String title, String text, DialogOption[] options, short dialogId) {
        this.kind = kind;
        this.dialogId = dialogId;
        this.options = options;
        ObjectList lines = new ObjectList();
        lines.add(text);
        for (int i = 0; i < options.length; i++) {
            lines.add(options[i].name);
        }
        setup(title, lines, null, true);
    }

    public void setup(byte kind, String title, String text, DialogOption[] options, short dialogId, Player owner) {
        this.owner = owner;
        setup(kind, title, text, options, dialogId);
    }
}
