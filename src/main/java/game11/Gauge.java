package game11;

/**
 * An upgrade-style item window the server drives: state 1 shows its text, 3 ends it; level,
 * label, amount and the chosen item go with it.
 */
public class Gauge extends ExtraData {
    /** The window of the enchant messages and the one of the amount messages. */
    public static Gauge instance;
    public static Gauge current;

    public int state;
    public String label;
    public String title;
    public int level;
    public int selectedId = -1;
    public int amount;
    public int style;
    public int value;
    public int visible;

    public Gauge(byte type) {
        super(type);
    }

    /** Back to the start: no text, nothing chosen. */
    public void reset() {
        state = 0;
        text = null;
        selectedId = -1;
        dirty = true;
    }
}
