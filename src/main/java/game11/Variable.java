package game11;

/**
 * A cooldown or status timer in milliseconds, kept in Player.statusMap under its id. Player's
 * update lowers remaining by the wall time since startTime.
 */
public final class Variable {
	
	public int remaining;
	public long startTime;
	public int duration;
	public byte type;
	
	/** The timer of the id; a new, ready one when there is none yet */
	public static Variable get(int id) {
		String key = String.valueOf(id);
		Variable timer;
		if((timer = (Variable) Player.statusMap.get(key)) == null) {
			timer = new Variable();
			timer.startTime = Game.currentTime;
			Player.statusMap.put(key, timer);
		}
		return timer;
	}
	
	public final boolean isReady() {
		return this.remaining <= 0;
	}
}
