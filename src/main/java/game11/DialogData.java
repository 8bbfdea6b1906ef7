package game11;

/** A window of options the server offers about a target: kind, label, options, style, text. */
public class DialogData extends ItemEvent {

    public byte kind;
    public byte style;
    public DialogOption[] options;
    public Object target;

    public void setup(byte kind, String label, DialogOption[] options, byte style, String text, Object target) {
        this.kind = kind;
        this.style = style;
        this.options = options;
        this.target = target;
        ObjectList lines = new ObjectList();
        lines.add(text);
        setup(label, lines, null, true);
        for (int i = 0; i < options.length; i++) {
            controls.insertAt(new Button(options[i].name, kind, i, this), i);
        }
    }

    /** An option tells the server which one was chosen, with the target's id; any button closes. */
    public void handleAction(int action, int index) {
        if (action >= 0) {
            ClientState.getInstance().sendChoice(kind, target != null ? ((Actor) target).itemSub : -1, (byte) index);
        }
        dismiss();
    }
}
