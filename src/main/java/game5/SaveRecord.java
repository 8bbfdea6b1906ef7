/*
 * Holds a record id (-1 until set), its loader and raw bytes.
 */
package game5;

public final class SaveRecord {
    
    public long id = -1;
    public ResourceLoader loader;
    public byte[] data;
}
