package game11;

/**
 * One chat line: its text and channel, and the sender id it came from.
 * setContent is a stand-in: the line's layout in a font is not rebuilt.
 */
public class ChatMessage {
    public byte channel;
    public int flagA;
    public int flagB;
    public short senderId;
    public String text;

    public ChatMessage(String text, byte channel) {
        this.text = text;
        this.channel = channel;
    }

    public ChatMessage() {
    }

    public void setContent(Fonts font) {
    }

    public void setId(short senderId) {
        this.senderId = senderId;
    }
}
