package game11;

/** An element of the world panel layout. */
public class Element {
}
