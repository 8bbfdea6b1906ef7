package game11;

/** An item shown in the character preview. */
public class PreviewItem {
    public int itemId;
}
