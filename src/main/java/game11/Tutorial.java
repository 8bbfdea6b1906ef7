package game11;

/** The tutorial the server steps through: its guide character, the line shown, and the step. */
public class Tutorial {

    public static Tutorial instance;

    public EntityFactory character;
    public String line = "";
    public short step;
    public byte state;
    public boolean done;
    public boolean skipped;

    public void showLine(String text) {
        line = text;
    }

    public void advance(byte newState) {
        state = newState;
    }
}
