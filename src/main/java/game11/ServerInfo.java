package game11;

/** One game server of the server list: its name, kind, load status font and player count. */
public class ServerInfo {

    public String name;
    public byte status;
    public Fonts statusFont;
    public short playerCount;

    public ServerInfo(String name, byte status) {
        this.name = name;
        this.status = status;
    }

    public void setStatus(Fonts font) {
        statusFont = font;
    }
}
