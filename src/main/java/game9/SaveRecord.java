/*
 * Bundles a byte payload with its timestamp, starting at -1, and its source.
 */
package game9;

public final class SaveRecord {
    public long timestamp = -1L;
    public byte[] data;
    public ResourceLoader source;
}
