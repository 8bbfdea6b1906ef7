package game11;

/**
 * A panel screen (Game.panel, and the one the server's command 8 opens): a text with its style
 * and mode, the range it shows, and the panel it is attached to.
 */
public class Panel extends BaseScreen {

    public static Panel current;

    public String text = "";
    public int style;
    public byte mode;
    public int range;
    public Object parent;

    public void init() {
        text = "";
        style = 0;
    }

    public void attach(Object parent) {
        this.parent = parent;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public void reset() {
        text = "";
        range = 0;
    }
}
