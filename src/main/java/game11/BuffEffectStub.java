/*
 * Declares an empty final class with no fields or methods.
 */
package game11;

public final class BuffEffectStub {
}
