package game11;

/** An effect record of an item list: effect id, level, label and count. */
public class FxEffect extends Actor {

    public byte effectId;

    public FxEffect(byte effectId, short level, String label, byte count) {
        this.effectId = effectId;
        this.level = (byte) level;
        this.label = label;
        this.count = count;
    }
}
