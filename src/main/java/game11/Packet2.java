package game11;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * One message from the server: its command id (see CommandIds) and its payload. reader() is one
 * DataInputStream over the payload, so every handler reads the fields in wire order.
 */
public final class Packet2 {

    public short id;

    /** Kind of a queued fire packet; the consumer reads an extra int per hit when it is 0. */
    public byte type;

    /** 1 once the packet stands in the fire queue. */
    public byte status;

    public byte[] data;

    private DataInputStream in;

    public Packet2(short id, byte[] data) {
        this.id = id;
        this.data = data;
        this.in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public final DataInputStream reader() {
        return this.in;
    }
}
