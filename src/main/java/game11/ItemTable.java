package game11;

/** A window listing items; current is the list shown. */
public class ItemTable extends ItemEvent {

    public static ObjectList current;
}
