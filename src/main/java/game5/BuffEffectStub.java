/*
 * Declares an empty final type that has no fields, constructors or methods.
 */
package game5;

public final class BuffEffectStub {
}
