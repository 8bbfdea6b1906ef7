package game11;

/** A small window with one notice text. */
public class NoticeWindow {
    public int style;
    public String text;
    public int x;
    public int y;

    public NoticeWindow(String text, int x, int y, int style) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.style = style;
    }

}
