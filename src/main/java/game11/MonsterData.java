/*
 * Reads monster records into a static table keyed by the id's decimal string; get looks up the
 * same key and yields null for an unknown id.
 */
package game11;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/** The monster table ("dataMon"): a name per monster id. */
public class MonsterData {

    public static Hashtable table = new Hashtable();

    public short id;
    public String name = "";

    public MonsterData(short id, String name) {
        this.id = id;
        this.name = name;
    }

    public static MonsterData get(int id) {
        return (MonsterData) table.get(String.valueOf(id));
    }

    /** A count, then id and name per monster. */
    public static void load(DataInputStream in, boolean fromServer) throws IOException {
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            // The id is read before the name; a repeated id replaces the earlier entry, and load
            // never clears entries already in the table.
            MonsterData monster = new MonsterData(in.readShort(), in.readUTF());
            table.put(String.valueOf(monster.id), monster);
        }
    }

    public static void load(DataInputStream in) throws IOException {
        load(in, false);
    }
}
