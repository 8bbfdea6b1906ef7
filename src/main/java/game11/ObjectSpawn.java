package game11;

/** An object spawned on the map: type, instance, model and offset. */
public class ObjectSpawn {
    public short instanceId;
    public short modelId;
    public short objectType;
    public byte offset;

    public ObjectSpawn(short objectType, short instanceId, short modelId, byte offset) {
        this.objectType = objectType;
        this.instanceId = instanceId;
        this.modelId = modelId;
        this.offset = offset;
    }

}
