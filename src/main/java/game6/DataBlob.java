/*
 * Holds bytes, a timestamp starting at -1, and their owning loader.
 */
package game6;

public final class DataBlob
{
	public byte[] data;
    public long timestamp = -1;
    public ResourceLoader owner;
}
