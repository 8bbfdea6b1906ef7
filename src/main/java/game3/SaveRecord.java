/*
 * Pairs a byte payload with its owning loader and a save time, -1 initially.
 */
package game3;

public final class SaveRecord {

    public ResourceLoader owner;
    public byte[] data;
    public long savedAt = -1L;

}
