package game11;

/**
 * Auto pickup filter by category: [0] items, [1] equipment, [2] other drops. Level 0 takes all;
 * 3 turns the category off.
 */
public final class TargetFilter {
	
	public static byte[] levels = new byte[3];
}
