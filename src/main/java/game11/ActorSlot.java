package game11;

/** One reward of a slot group or bay: an id and an amount. */
public class ActorSlot {

    public int id;
    public int amount;

    public ActorSlot(byte id, int amount) {
        this.id = id;
        this.amount = amount;
    }
}
