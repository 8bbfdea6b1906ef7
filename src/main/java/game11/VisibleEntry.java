package game11;

/** One of the two visible ranges of the player (Player.visibleRange) */
public final class VisibleEntry {
}
