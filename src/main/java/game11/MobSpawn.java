/*
 * Holds one map spawn entry: the constructor takes names, id, respawn delay, activation id, count
 * and flags, the setters add the id list, offsets and range, and spawn marks it active and
 * visible.
 */
package game11;

/** A spawn point of monsters on a map: names, ids, delay, count and range. */
public class MobSpawn {
    public short activateId;
    public boolean active;
    public byte changeable;
    public byte count;
    public int dir;
    public short id;
    public short[] ids;
    public String mapName;
    public String name;
    public String name2;
    public short offsetX;
    public short offsetY;
    public byte pathOffset;
    public byte rangeX;
    public byte rangeY;
    public short respawnDelay;
    public int spriteHeight;
    public int spriteWidth;
    public int tier;
    public boolean visible;

    /**
     * Offsets, range, ids, direction, tier, map name and sprite size keep their zero or null
     * defaults until something sets them.
     */
    public MobSpawn(String name, String name2, short id, short respawnDelay, short activateId, byte count, byte changeable, byte pathOffset) {
        this.name = name;
        this.name2 = name2;
        this.id = id;
        this.respawnDelay = respawnDelay;
        this.activateId = activateId;
        this.count = count;
        this.changeable = changeable;
        this.pathOffset = pathOffset;
    }

    /**
     * The array is stored as given, so later changes the caller makes to it show here too.
     */
    public void setIds(short[] ids) {
        this.ids = ids;
    }

    public void setOffsetX(short offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(short offsetY) {
        this.offsetY = offsetY;
    }

    public void setRange(byte rangeX, byte rangeY) {
        this.rangeX = rangeX;
        this.rangeY = rangeY;
    }

    public void spawn() {
        active = true;
        visible = true;
    }
}
