package game11;

/** A window asking about one entry (kind and entry). */
public class EffectRequest extends ItemEvent {

    public static EffectRequest instance;

    public byte kind;
    public EntityInfo entry;

    public EffectRequest(byte kind, EntityInfo entry) {
        this.kind = kind;
        this.entry = entry;
        setup(entry.name, null, null, true);
    }

    public void show(Object parent) {
        prepare();
        Game.showWindow(this);
    }
}
