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
        for (int i = 0; i < options.length; i++) {
            lines.add(options[i].name);
        }
        setup(label, lines, null, true);
    }
}
