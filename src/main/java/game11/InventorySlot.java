package game11;

/** One attribute or drop of an item: its kind and amount, and the slot it fills. */
public class InventorySlot {

    public int kind;
    public int amount;
    public int slot;
    public int attrId;
    public int value;

    public InventorySlot(byte kind, short amount) {
        this.kind = kind;
        this.attrId = kind;
        this.amount = amount;
        this.value = amount;
    }

    public InventorySlot(int kind, int amount, int slot) {
        this.kind = kind;
        this.attrId = kind;
        this.amount = amount;
        this.value = amount;
        this.slot = slot;
    }
}
