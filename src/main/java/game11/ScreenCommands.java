package game11;

/**
 * The command window of the server (its frame and OK button).
 * Stand-in for its refresh, which is not rebuilt and does nothing.
 */
public class ScreenCommands {
    public static WindowFrame frame;
    public static Button okButton;

    public static void refresh(boolean flag) {
    }
}
