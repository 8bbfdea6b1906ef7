package game11;

/** The servers the server listed, in arrival order. */
public class ServerList {

    public static ObjectList servers = new ObjectList();

    public static void add(ServerInfo server) {
        servers.add(server);
    }
}
