package game11;

/** The server chosen on the login screen: an index into GameMidlet.serverNames/serverAddresses. */
public class ServerSelect {

	public static int selectedIndex;
}
