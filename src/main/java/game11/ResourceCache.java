package game11;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Numbered images that the server sends. The server's images land in the cacheN tables, keyed by
 * their number minus the table's base N (PacketHandler.dispatchWidgetMessage). A group (effects,
 * parts, icons ...) keeps the entries in use, taken from the table of the base that the caller
 * names, and drops those unused for a while (clear). An image not yet sent draws nothing.
 */
public final class ResourceCache extends Hashtable {
    public static ResourceCache cache0 = new ResourceCache();
    public static ResourceCache cache1000 = new ResourceCache();
    public static ResourceCache cache2000 = new ResourceCache();
    public static ResourceCache cache3000 = new ResourceCache();
    public static ResourceCache cache4000 = new ResourceCache();
    public static ResourceCache cache4500 = new ResourceCache();
    public static ResourceCache cache5000 = new ResourceCache();
    public static ResourceCache cache6000 = new ResourceCache();
    public static ResourceCache cache6500 = new ResourceCache();
    public static ResourceCache cache7000 = new ResourceCache();
    public static ResourceCache cache8000 = new ResourceCache();
    public static ResourceCache cache9000 = new ResourceCache();
    public static ResourceCache cache10000 = new ResourceCache();
    public static ResourceCache cache20000 = new ResourceCache();
    public static ResourceCache cache22000 = new ResourceCache();
    public static ResourceCache cache23000 = new ResourceCache();
    public static ResourceCache cache24000 = new ResourceCache();
    public static ResourceCache cache25000 = new ResourceCache();

    public static ResourceCache TYPE_EFFECT = new ResourceCache();
    public static ResourceCache TYPE_PART = new ResourceCache();
    public static ResourceCache bank = new ResourceCache();
    public static ResourceCache sound = new ResourceCache();
    public static ResourceCache spriteGroup = new ResourceCache();
    public static ResourceCache iconGroup = new ResourceCache();
    public static ResourceCache itemIcons = new ResourceCache();
    public static ResourceCache effectSprites = new ResourceCache();
    public static ResourceCache effects = new ResourceCache();
    public static ResourceCache skillEffects = new ResourceCache();
    public static ResourceCache hitEffects = new ResourceCache();
    public static ResourceCache numbers = new ResourceCache();
    public static ResourceCache icons = new ResourceCache();
    public static ResourceCache items = new ResourceCache();
    public static ResourceCache npcParts = new ResourceCache();
    public static ResourceCache heads = new ResourceCache();
    public static ResourceCache bodies = new ResourceCache();
    public static ResourceCache legs = new ResourceCache();
    public static ResourceCache weapons = new ResourceCache();
    public static ResourceCache monsters = new ResourceCache();
    public static ResourceCache bosses = new ResourceCache();
    public static ResourceCache boats = new ResourceCache();

    /** Set while the received resources are also written to EventLog2.recorder. */
    public static boolean recording;

    /** When each entry of this group was last asked for, by key. */
    private Hashtable lastUsed = new Hashtable();

    public static boolean isRecording() {
        return recording;
    }

    /** The server table that holds the images numbered from base. */
    private static ResourceCache table(int base) {
        switch (base) {
            case 1000: return cache1000;
            case 2000: return cache2000;
            case 3000: return cache3000;
            case 4000: return cache4000;
            case 4500: return cache4500;
            case 5000: return cache5000;
            case 6000: return cache6000;
            case 6500: return cache6500;
            case 7000: return cache7000;
            case 8000: return cache8000;
            case 9000: return cache9000;
            case 10000: return cache10000;
            case 20000: return cache20000;
            case 22000: return cache22000;
            case 23000: return cache23000;
            case 24000: return cache24000;
            case 25000: return cache25000;
            default: return cache0;
        }
    }

    /**
     * The entry of image id in group, taken from the server table of base; null while the server
     * has not sent it.
     */
    public static Frame get(short id, ResourceCache group, short base) {
        String key = String.valueOf(id);
        Frame entry = (Frame) group.get(key);
        if (entry == null) {
            entry = (Frame) table(base).get(key);
            if (entry == null) {
                return null;
            }
            group.put(key, entry);
        }
        group.lastUsed.put(key, new Long(System.currentTimeMillis()));
        return entry;
    }

    /** Like get, but an image not sent yet gives an empty entry (its image is null). */
    public static Frame load(short id, ResourceCache group, short base) {
        Frame entry = get(id, group, base);
        return entry != null ? entry : new Frame(null);
    }

    /**
     * Drops the entries of a table unused for the given number of seconds, or all of them.
     */
    public static void clear(Hashtable group, int seconds, boolean all) {
        long now = System.currentTimeMillis();
        Enumeration keys = group.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Long used = group instanceof ResourceCache ? (Long) ((ResourceCache) group).lastUsed.get(key) : null;
            if (all || used == null || now - used.longValue() > seconds * 1000L) {
                group.remove(key);
                if (group instanceof ResourceCache) {
                    ((ResourceCache) group).lastUsed.remove(key);
                }
            }
        }
    }

    /** Plays sound id of group. */
    public static void playEffect(short id, ResourceCache group, short base) {
        group.play(String.valueOf(id));
    }

    /** Plays the sound with the given key; the server sends no sound data, so nothing plays. */
    public void play(String key) {
    }
}
