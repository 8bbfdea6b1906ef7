package game11;

/**
 * Skills cast by the preset auto cast: one row per skill, {skill id, 1 when switched on}.
 */
public final class SkillPresets {
	
	public static short[][] entries;
}
