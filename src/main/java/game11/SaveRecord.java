/*
 * Holds a byte payload, a stamp starting at -1, and its owning loader.
 */
package game11;

public final class SaveRecord {

    public byte[] data;
    public long stamp;
    public ResourceLoader owner;

    public SaveRecord() {
        stamp = -1;
    }
}
