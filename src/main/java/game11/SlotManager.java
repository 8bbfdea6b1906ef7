package game11;

/** The slot groups of the own character, as the character info gives them. */
public class SlotManager {

    public static Slot[] groups = new Slot[0];

    public static void setSlots(Slot[] slots) {
        groups = slots;
    }
}
