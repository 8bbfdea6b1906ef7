package game11;

/** Routes locally made chat lines. */
public class ChatState {

    public static void send(ChatMessage chatMessage) {
    }
}
