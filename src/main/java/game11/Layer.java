package game11;

/**
 * One drawing layer of a battle effect.
 */
public final class Layer
{
}
