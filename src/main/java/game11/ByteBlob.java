package game11;

/** A window over raw data the server sent: its kind and bytes. */
public class ByteBlob extends ItemEvent {

    public byte kind;
    public byte[] data;

    public void setData(byte kind, byte[] data) {
        this.kind = kind;
        this.data = data;
    }

    public ByteBlob setData(byte[] data, byte kind) {
        setData(kind, data);
        return this;
    }
}
