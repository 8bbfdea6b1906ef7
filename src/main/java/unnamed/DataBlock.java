/*
 * Holds a block of bytes with an id (-1 until set) and its loader.
 */
package unnamed;

public final class DataBlock {
	public long id = -1;
	public byte[] data;
	public ResourceLoader loader;
}
