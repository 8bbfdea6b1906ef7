/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package game4;

public final class BuffEffectStub {
}
