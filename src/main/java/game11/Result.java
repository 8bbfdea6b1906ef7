package game11;

/** A window with the options of a result (tutorial done or skipped). */
public class Result extends ItemEvent {
}
