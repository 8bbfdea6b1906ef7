package game11;

/**
 * One cell of the hotbar: a skill (packet) or an item (actor). Setting one clears the other.
 */
public final class TileCell {
	
	public Packet packet;
	public Actor actor;
	public int level;
	
	public final void set(Packet packet, int level) {
		this.packet = packet;
		this.actor = null;
		this.level = level;
	}
	
	public final void set(Actor actor) {
		this.actor = actor;
		this.packet = null;
	}
}
