package game11;

/** Routes locally made chat lines. */
public class ChatState {

    /** Puts a line made on the client into the chat panel. */
    public static void send(ChatMessage message) {
        Game.chatPanel.addMessage("", "", message.text, (byte) 1, false);
    }
}
