package game11;

import game11.com.silvershield.onepiece.GameMidlet;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The first screen: server, user name and password, and the login row. Up and down choose a row;
 * left and right change the server; fire on a name row opens a form to type it, fire on the
 * login row logs in. The names saved by the last login fill the fields.
 */
public final class LoginScreen extends BaseScreen implements CommandListener {

	public TextField userField = new TextField(Strings.userLabel, "", 32, TextField.ANY);
	public TextField passwordField = new TextField(Strings.passLabel, "", 32, TextField.PASSWORD);
	/** 0: the form shows; 1: waiting for the server's answer. */
	public int step;
	public int row;
	private Form form;
	private Command okCommand = new Command(Strings.loginText, Command.OK, 1);

	public LoginScreen() {
		form = new Form(Strings.loginTitle);
		form.append(userField);
		form.append(passwordField);
		form.addCommand(okCommand);
		form.setCommandListener(this);
		centerCommand = new Button(Strings.loginText, 0, this);
		DataInputStream in = DataSaver.openStream("MAIN_user_pass");
		if (in != null) {
			try {
				userField.setString(in.readUTF());
				passwordField.setString(in.readUTF());
			} catch (IOException e) {
			}
		}
	}

	public void onEnter() {
		reset();
	}

	public void reset() {
		step = 0;
		row = ServerSelect.selectedIndex < 0 ? 0 : userField.getString().length() > 0 ? 3 : 1;
	}

	/**
	 * Without a connection, opens it: the server answers with its data versions, and once they are
	 * synced PacketHandler.handleDataSync calls this again, which sends the user name and password.
	 */
	public void login(boolean silent, byte type, String user, String password) {
		Game.loginType = type;
		step = 1;
		if (ClientState.connected) {
			ClientState.getInstance().sendLogin(user, password);
		} else {
			try {
				ClientState.getInstance().connect();
			} catch (IOException e) {
			}
		}
		if (!ClientState.connected) {
			step = 0;
			Game.showMessage(Strings.serverClosed);
		}
	}

	public void handleAction(int action, int index) {
		if (row == 0) {
			ServerSelect.selectedIndex = Math.max(0, ServerSelect.selectedIndex);
			row = 1;
		} else if (row < 3) {
			Display.getDisplay(GameMidlet.instance).setCurrent(form);
		} else if (step == 0 && ServerSelect.selectedIndex >= 0) {
			login(false, (byte) 0, userField.getString(), passwordField.getString());
		}
	}

	/** OK on the form goes back to the canvas. */
	public void commandAction(Command c, Displayable d) {
		Display.getDisplay(GameMidlet.instance).setCurrent(Game.instance);
		row = 3;
	}

	public void updateKeys() {
		if (Game.isKeyPressed(1)) {
			Game.releaseKey(1);
			row = (row + 3) % 4;
		} else if (Game.isKeyPressed(3)) {
			Game.releaseKey(3);
			row = (row + 1) % 4;
		} else if (row == 0 && (Game.isKeyPressed(0) || Game.isKeyPressed(2))) {
			int n = GameMidlet.serverNames.length;
			ServerSelect.selectedIndex = (ServerSelect.selectedIndex + (Game.isKeyPressed(0) ? n - 1 : 1)) % n;
			Game.releaseKey(0);
			Game.releaseKey(2);
		}
		super.updateKeys();
	}

	public void handleTouch() {
		if (Game.pointerClicked) {
			int h = Fonts.normal.getHeight() + 8;
			int i = (Game.pointerY - (Layout.centerY - 2 * h)) / h;
			if (i >= 0 && i < 4) {
				row = i;
				handleAction(0, 0);
			}
		}
	}

	public void paint(Graphics g) {
		int h = Fonts.normal.getHeight() + 8;
		int y = Layout.centerY - 2 * h;
		Fonts.title.drawString(g, Strings.loginTitle, Layout.centerX, y - h, 2);
		String[] lines = new String[4];
		// Logging out clears the choice (-1): the row then waits for left or right.
		lines[0] = ServerSelect.selectedIndex >= 0 ? "< " + GameMidlet.serverNames[ServerSelect.selectedIndex] + " >" : "< >";
		lines[1] = Strings.userLabel + ": " + userField.getString();
		StringBuffer stars = new StringBuffer();
		for (int i = passwordField.getString().length(); i > 0; i--) {
			stars.append('*');
		}
		lines[2] = Strings.passLabel + ": " + stars.toString();
		lines[3] = step == 1 ? Strings.textWaiting : Strings.loginText;
		for (int i = 0; i < 4; i++) {
			if (i == row) {
				g.setColor(0x505080);
				g.fillRect(Layout.centerX - 80, y + i * h, 160, h - 2);
			}
			Fonts.normal.drawString(g, lines[i], Layout.centerX, y + i * h + 3, 2);
		}
	}
}
