package game11;

/**
 * A labelled group of equipment slots (start to end) with its rewards, and the item that
 * stands in it. SlotManager holds the groups the server sent.
 */
public class Slot {

    public byte id;
    public short start;
    public short end;
    public String label;
    public ActorSlot[] rewards;
    public Actor item;
    public Actor entry;
    public int value;

    public Slot(byte id, short start, short end, String label, ActorSlot[] rewards) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.label = label;
        this.rewards = rewards;
    }

    /** Puts the item into the first group whose range holds its slot. */
    public static void store(Actor item) {
        for (int i = 0; i < SlotManager.groups.length; i++) {
            Slot group = SlotManager.groups[i];
            if (item.slot >= group.start && item.slot <= group.end) {
                group.item = item;
                group.entry = item;
                return;
            }
        }
    }
}
