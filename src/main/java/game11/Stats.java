package game11;

/** The stat bonuses a character, item or potion carries; set as a whole by the data handlers. */
public class Stats
{
}
