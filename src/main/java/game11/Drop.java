package game11;

/** One drop of a monster: item, quantity and rate. */
public class Drop {
    public short itemId;
    public byte quantity;
    public byte rate;
}
