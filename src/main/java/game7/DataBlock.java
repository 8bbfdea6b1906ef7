/*
 * Byte buffer paired with a timestamp, -1 until set, and its ImageLoader owner.
 */
package game7;

public final class DataBlock {
    public byte[] data;
    public long timestamp = -1L;
    public ImageLoader owner;
}
