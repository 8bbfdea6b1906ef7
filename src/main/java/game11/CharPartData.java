package game11;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The outfit parts ("dataCharPart"): per part id its pieces (image id and offset), and the
 * monster drop lists the handlers cache by monster id.
 */
public class CharPartData {

    /** Parts by id, as "id" -> CharPart. */
    public static Hashtable parts = new Hashtable();
    public static Hashtable partCache = new Hashtable();

    public static CharPart get(short id) {
        return (CharPart) parts.get(String.valueOf(id));
    }

    /** A count, then per part its id and a count of pieces (image id, x, y each). */
    public static void load(DataInputStream in, int version) throws IOException {
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            short id = in.readShort();
            PartSlot[] pieces = new PartSlot[in.readByte()];
            for (int j = 0; j < pieces.length; j++) {
                pieces[j] = new PartSlot(in.readShort(), in.readByte(), in.readByte());
            }
            parts.put(String.valueOf(id), new CharPart(pieces));
        }
    }

    /** Empties the table once it holds more than limit parts. */
    public static void clear(Hashtable table, int limit) {
        if (table.size() > limit) {
            table.clear();
        }
    }
}
