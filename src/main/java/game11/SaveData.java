package game11;

import java.util.Hashtable;

/**
 * What a map load brought: its tile and NPC data, portals, ambience and title. Loaded maps are
 * kept by map id (cache); templates holds the maps a later switch can reuse.
 */
public class SaveData {

    public static Hashtable cache = new Hashtable();
    public static Hashtable templates = new Hashtable();

    public byte[] primaryData;
    public byte[] secondaryData;
    public ObjectList portals = new ObjectList();
    public ObjectList effects = new ObjectList();
    public int ambientType;
    public int ambientValue;
    public byte[] layout;
    public int sessionFlag;
    public String title = "";
    public String chatLine = "";

    public void setMapData(byte[] data) {
        primaryData = data;
    }

    public void setNpcData(byte[] data) {
        secondaryData = data;
    }
}
