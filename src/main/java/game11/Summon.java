package game11;

/**
 * The active-item entry (category 9) of a summon effect. Its timer runs under the cooldown id
 * base + effect id, so it does not share a timer with a skill.
 */
public final class Summon extends Actor {
	
	public Summon(short iconId, short effectId, int cooldownBase) {
		super((byte) 9, effectId, (short) 0);
		this.iconId = iconId;
		this.cooldownId = (short) (cooldownBase + effectId);
	}
}
