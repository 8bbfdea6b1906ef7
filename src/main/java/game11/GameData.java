package game11;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The state of the current map and the tables the server sends once per session (map names,
 * item names, the local events and map entries). The handlers write it, the world reads it.
 */
public class GameData {

    /** Side of a map tile in pixels. */
    public static int tileSize = 24;

    public static int mapType;
    public static int mode;
    public static int gameMode;
    public static int platform;
    public static byte zone;
    public static byte area;
    public static boolean groundMode;
    public static boolean hasMapData;
    public static boolean active;

    /** Drawing layers of the map objects; layer 3 is sorted by y with the players. */
    public static ObjectList[] layers = {new ObjectList(), new ObjectList(), new ObjectList(), new ObjectList(), new ObjectList(), new ObjectList()};
    public static int layerOffset;
    public static ObjectList particleList = new ObjectList();
    public static ObjectList effectList = new ObjectList();
    public static ObjectList arrows = new ObjectList();
    public static int[] arrowTransforms = {2, 0, 6, 3};
    public static Cutscene animator = new Cutscene();

    /** Rows of {fromMap, toMap, eventType + 1, argA, argB}. */
    public static short[][] localEvents;
    /** Rows of six shorts per map entry. */
    public static short[][] mapEntries;
    public static short[][] spawnTable;
    public static byte[] flagList;
    public static short[] idList;
    public static String[] infoLines;
    public static String[] sounds = {"", "", "", ""};

    public static int bossHp;
    public static int bossMaxHp;
    private static String boss = "";
    public static int scoreA;
    public static int scoreB;
    public static int progress;
    public static int progressMax;
    public static int shake;
    public static int shakeTicks;
    public static int soundCue;
    public static int phase;
    public static int reloadCounter;
    public static int stepCount;
    public static int loadCount;

    /** Map names and item names by id, as the server's tables give them. */
    public static String[] mapNames = new String[0];
    public static java.util.Hashtable itemNames = new java.util.Hashtable();

    public static String bossName() {
        return boss;
    }

    /** Tiles 1 and up block walking. */
    public static boolean isBlocked(int tile) {
        return tile > 0;
    }

    /** Map names: a count, then that many texts. */
    public static void loadNameMap(DataInputStream in, boolean fromServer) throws IOException {
        int n = in.readShort();
        mapNames = new String[n];
        for (int i = 0; i < n; i++) {
            mapNames[i] = in.readUTF();
        }
    }

    /** Item names: a count, then id and text pairs. */
    public static void loadItemMap(DataInputStream in, boolean fromServer) throws IOException {
        int n = in.readShort();
        itemNames.clear();
        for (int i = 0; i < n; i++) {
            short id = in.readShort();
            itemNames.put(String.valueOf(id), in.readUTF());
        }
    }

    public static void load(DataInputStream in, boolean fromServer) throws IOException {
        loadNameMap(in, fromServer);
    }

    public static void load(DataInputStream in) throws IOException {
        loadNameMap(in, false);
    }
}
