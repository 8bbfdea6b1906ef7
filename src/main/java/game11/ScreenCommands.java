package game11;

/** The command window of the server (its frame and OK button). */
public class ScreenCommands {
    public static WindowFrame frame;
    public static Button okButton;

    public static void refresh(boolean flag) {
    }
}
