package game11;

/** The status effect shown over the world screen (GameScreen.statusEffect) */
public final class StatusEffect {
}
