/*
 * Holds a byte payload, its version (starting at -1) and its loader.
 */
package game10;

public final class SaveRecord {
    public byte[] data;
    public long version = -1L;
    public ResourceLoader owner;
}
