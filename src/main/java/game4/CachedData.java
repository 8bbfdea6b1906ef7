/*
 * Holds cached bytes, their owning loader, and a timestamp starting at -1.
 */
package game4;

public final class CachedData
{
	public ImageLoader owner;
	public long timestamp = -1L;
	public byte[] data;
}
