package game11;

/** A player effect record of an item list: effect id, time, durability, label and count. */
public class EffectDef extends Actor {

    public byte effectId;
    public short time;
    public short durability;

    public EffectDef(byte effectId, short time, short durability, String label, byte count) {
        this.effectId = effectId;
        this.time = time;
        this.durability = durability;
        this.label = label;
        this.count = count;
    }
}
