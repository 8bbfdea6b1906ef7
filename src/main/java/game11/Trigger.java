package game11;

/** A map event a character reacts to (Fighter.onEvent). */
public class Trigger
{
}
