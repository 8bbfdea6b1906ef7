package game11;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * The record stores: each named record store keeps one record, the data saved under its name
 * (server data caches "dataMon", "dataPotion" ..., the login "MAIN_user_pass" and
 * "MAIN_user_last", settings "SUB_AUTOHP", "SUB_AUTOMP", "SUB_SHOWEXTRAS").
 */
public final class DataSaver {
    /** The name last saved in "MAIN_user_last"; "" once the login records are deleted. */
    public static String lastLogin = "";
    /** The potion table to restore when a mode 4 map is left; null while none is kept. */
    public static byte[] savedState;
    /** The server's versions of the tables asked for at the sync, by record name; each is saved with its table. */
    public static Hashtable versions = new Hashtable();

    /** Saves data as the one record of the store name, replacing what it held. */
    public static void save(byte[] data, String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            Short version = (Short) versions.remove(name);
            if (version != null) {
                saveVersion(version.shortValue(), "Ver" + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    /** The record saved under name, or null when there is none. */
    public static byte[] load(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            return store.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /** A stream over the record saved under name, or null when there is none. */
    public static DataInputStream openStream(String name) {
        byte[] data = load(name);
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    public static void saveVersion(short version, String name) {
        save(new byte[]{(byte) (version >> 8), (byte) version}, name);
    }

    /** The version saved under name, or -1 when there is none. */
    public static short loadVersion(String name) {
        byte[] data = load(name);
        return data == null ? -1 : (short) (data[0] << 8 | data[1] & 0xFF);
    }

    /** At the start: the versions of the tables saved before, so that the sync loads them. */
    public static void loadVersions() {
        ClientState.monsterVersion = loadVersion("VerdataMon");
        ClientState.potionVersion = loadVersion("VerdataPotion");
        ClientState.attributeVersion = loadVersion("VerdataAttri");
        ClientState.mapNameVersion = loadVersion("VerdataNameMap");
        ClientState.potionQuestVersion = loadVersion("VerdataNamePotionquest");
        ClientState.imageVersion = loadVersion("VerdataImageSave");
        ClientState.upgradeVersion = loadVersion("VerdataUpgradeSave");
        ClientState.clanPotionVersion = loadVersion("VerdataPotionClan");
    }

    /** Keeps the account for the next login: user name and password. */
    public static void saveLogin(String user, String password) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(user);
            out.writeUTF(password);
            out.close();
            save(bytes.toByteArray(), "MAIN_user_pass");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps the name of the character last played. */
    public static void saveName(String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(name);
            out.close();
            save(bytes.toByteArray(), "MAIN_user_last");
            lastLogin = name;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveAutoHp() {
        save(new byte[]{(byte) (Player.autoHp ? 1 : 0)}, "SUB_AUTOHP");
    }

    public static void saveAutoMp() {
        save(new byte[]{(byte) (Player.autoMp ? 1 : 0)}, "SUB_AUTOMP");
    }

    public static void saveShowExtras() {
        save(new byte[]{(byte) (GameScreen.showExtras ? 1 : 0)}, "SUB_SHOWEXTRAS");
    }

    /** Loads a kept potion table back (see savedState). */
    public static void apply(byte[] state) {
        if (state != null) {
            try {
                PotionData.load(new DataInputStream(new ByteArrayInputStream(state)), false, (byte) 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
