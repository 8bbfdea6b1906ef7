/*
 * Empty effect type with a no-argument constructor and no state.
 */
package game7;

/**
 * 特效Noop
 */
public final class NoopEffect {
	public NoopEffect() {
	}
}
