package game11;

import java.util.Hashtable;

/** The running cooldown and status timers (Variable) by id */
public final class StatusTable extends Hashtable {
}
