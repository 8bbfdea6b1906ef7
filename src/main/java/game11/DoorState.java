package game11;

/**
 * The map's door (Game.door) at its tile, and whether it is closed. Opening or closing it sets
 * the tile it stands on.
 */
public final class DoorState {
	
	public static boolean closed;
	public int tileX;
	public int tileY;
	
	public final void open(int tileX, int tileY) {
		this.tileX = tileX;
		this.tileY = tileY;
		closed = false;
	}
	
	public final void close(int tileX, int tileY) {
		this.tileX = tileX;
		this.tileY = tileY;
		closed = true;
	}
}
