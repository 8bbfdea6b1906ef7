package game11;

/** The one-line message box of the loading and transfer messages, with its state. */
public class MessageBox {

    public static String text = "";
    public static int counter;
    public static int state;
    public static short targetId;
    public static Object source;

    public static void show(String message) {
        text = message;
        NoticeBoard.active = message;
    }

    public static void setState(int newState, short id) {
        state = newState;
        targetId = id;
    }
}
