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
        setup(title, lines, null, true);
        for (int i = 0; i < options.length; i++) {
            controls.insertAt(new Button(options[i].name, kind, i, this), i);
        }
    }

    /** An option tells the server which one was chosen, with the dialog's id; any button closes. */
    public void handleAction(int action, int index) {
        if (action >= 0) {
            ClientState.getInstance().sendChoice(kind, dialogId, (byte) index);
        }
        dismiss();
    }

    public void setup(byte kind, String title, String text, DialogOption[] options, short dialogId, Player owner) {
        this.owner = owner;
        setup(kind, title, text, options, dialogId);
    }
}
