/*
 * Declares an empty final class with no members.
 */
package game3;

public final class BuffEffectTypes {}
