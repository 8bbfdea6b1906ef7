/*
 * An empty final class in game9 with no fields or methods.
 */
package game9;

public final class EffectBuffMarker {}
