package game11.com.silvershield.onepiece;

import game11.Game;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: startApp creates the hub canvas (Game), shows it and starts its loop thread.
 * The server is a setting: the system property or JAD property "game.host" (default
 * 127.0.0.1) and "game.port" (default 19000).
 */
public class GameMidlet extends MIDlet {

	public static GameMidlet instance;
	public static String host = "127.0.0.1";
	public static int port = 19000;
	public static String[] serverNames = new String[0];
	public static String[] serverAddresses = new String[0];

	private Game game;

	public GameMidlet() {
		instance = this;
	}

	protected void startApp() {
		if (game != null) {
			return;
		}
		host = setting("game.host", host);
		port = Integer.parseInt(setting("game.port", String.valueOf(port)));
		serverAddresses = new String[] { host + ":" + port };
		serverNames = new String[] { host };
		game = new Game();
		Display.getDisplay(this).setCurrent(game);
		new Thread(game).start();
	}

	private String setting(String name, String fallback) {
		String value = System.getProperty(name);
		if (value == null) {
			value = getAppProperty(name);
		}
		return value == null ? fallback : value;
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		Game.clears();
	}

	/** Leaves the program (the server asked the client to stop). */
	public static void performAction() {
		Game.clears();
		instance.notifyDestroyed();
	}

	/** This one and the four below hand the text back as it is. */
	public static String filterText(String text) {
		return text;
	}

	public static String decodeText(String text) {
		return text;
	}

	public static String convertText(String text) {
		return text;
	}

	public static String fixText(String text) {
		return text;
	}

	public static String processText(String text) {
		return text;
	}

	/** Drops the saved images so that they are fetched again. */
	public static void clearImageCache() {
		deleteRecord("VerdataImageSave");
	}

	public static void deleteRecord(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	/** The platform, screen size and free memory, separated by ';'. */
	public static String getClientInfo() {
		Runtime rt = Runtime.getRuntime();
		return new StringBuffer().append(System.getProperty("microedition.platform")).append(';').append(Game.screenWidth).append('x')
				.append(Game.screenHeight).append(';').append(rt.freeMemory() / 1024).append('/').append(rt.totalMemory() / 1024).append("K").toString();
	}

	public static String formatInfo(String info) {
		return info.replace(';', '\n');
	}
}
