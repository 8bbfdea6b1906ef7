/*
 * Declares a final class in game8 that has no members.
 */
package game8;

public final class BuffUtil {









}
