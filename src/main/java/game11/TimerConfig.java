package game11;

/** The delays of the timed dialogs, and the timed dialog they open over a list. */
public class TimerConfig extends ItemEvent {

    public static short firstDelay;
    public static short secondDelay;
    public static short thirdDelay;
    /** The buttons of the plain timed dialog: ok, and cancel. */
    public static Button defaultItems = new Button(Strings.okText, 0, null);
    public static Button extraItems = new Button(Strings.cancel, 1, null);

    public byte kind;
    public int style;
    public long startTime;

    public TimerConfig(String title, ObjectList items, byte kind, int style) {
        this.kind = kind;
        this.style = style;
        setup(title, items, null, true);
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }
}
