package game11;

/**
 * The record of received resources and named data while recording is on (ResourceCache): the
 * recorder keeps the LogEvents in arrival order; snapshot() hands out what was kept so far.
 */
public class EventLog2 {

    public static EventLog2 instance = new EventLog2();
    public static ObjectList recorder = new ObjectList();

    public void add(LogEvent event) {
        recorder.add(event);
    }

    public Object snapshot() {
        ObjectList copy = new ObjectList();
        for (int i = 0; i < recorder.size(); i++) {
            copy.add(recorder.get(i));
        }
        return copy;
    }
}
