package game11;

/** One recorded resource or named data (id or name and bytes). */
public class LogEvent {
    public byte[] data;
    public short id;
    public String name;

    public LogEvent(short id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public LogEvent(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

}
