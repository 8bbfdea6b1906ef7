/*
 * Holds a byte array with its owning loader and an update stamp that starts at -1.
 */
package game8;

public final class ByteBlock {
	public byte data[];
	public long lastUpdate;
	public ImageLoader owner;

	public ByteBlock() {

		lastUpdate = -1L;
	}
}
