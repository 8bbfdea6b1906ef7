/*
 * Holds an empty final class with only a no-argument constructor.
 */
package game6;

public final class EffectPlaceholder {

    public EffectPlaceholder() {
    }
}
