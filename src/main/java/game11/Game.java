package game11;

import game11.com.silvershield.onepiece.GameMidlet;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The hub: the one canvas GameMidlet shows. Each frame it hands the received packets to the
 * handler, lets the open dialog, the popup menu or else the current screen read the keys, updates
 * the current screen and paints it with the menu and the dialog on top. It holds the key and
 * pointer state, the frame counter and clock, and the screens and panels the others reach as
 * Game.name.
 */
public final class Game extends Layout {

	public static Game instance;

	// Key indices: 0 left, 1 up, 2 right, 3 down, 5 fire, 12 left soft key, 13 right soft key;
	// the digit keys use their digit (so 1, 3, 5, 7, 9 are the hot bar, 4 and 6 turn tabs),
	// * is 10 and # is 11. keys[i] is set by a press and stays set until a reader releases it
	// or the frame ends; keyStates[i] stays set while the key is held. pads[i] marks the presses
	// of the keypad's own keys (digits, * and #; key codes above 0), which wasPressed reads, so
	// that the arrows and soft keys do not also press the hot bar's 1 and 3 or the menu keys.
	// The keypad's 0-3 and 5 set pads only: their indices belong to the arrows and fire.
	public static boolean[] keys = new boolean[64];
	public static boolean[] keyStates = new boolean[64];
	private static boolean[] pads = new boolean[64];
	private static boolean keyEvent;
	private static Vector calls = new Vector();

	public static boolean touchMode;
	public static boolean pointerClicked;
	public static int pointerX;
	public static int pointerY;

	public static int tick;
	public static long currentTime;
	public static long timeOffset;

	// The screens.
	public static BaseScreen currentScreen;
	public static BaseScreen pendingScreen;
	public static BaseScreen homeScreen;
	public static BaseScreen commandScreen;
	public static BaseScreen battleState;
	public static BaseScreen shopState;
	public static BaseScreen questScreen;
	public static LoginScreen loginScreen;
	public static GameScreen gameScreen;
	public static ListCharScreen listCharScreen;
	public static TeamMenu menuScreen;
	public static TaskScreen mapState;
	public static TabPanel tabPanel;
	public static SlotBoard slotBoard;
	public static ChatPanel chatPanel;
	public static InboxPanel inboxPanel;
	public static MenuPanels panels = new MenuPanels();

	// The popup menu and the open dialog window.
	public static Menu menu;
	public static Menu activeMenu;
	public static ItemEvent currentDialog;
	public static WindowFrame form;
	public static MenuScreen menuWindow;
	public static ItemEvent activeDialog;
	public static Dialog dialog;
	public static DialogOption[] dialogOptions;
	public static ItemEvent dialogWindow;

	// Windows and state the packet handlers keep here.
	public static TileMap tileMap;
	public static DoorState door;
	public static Flags loadingScreen;
	public static Decoder mapBackground;
	public static Cutscene mapEvent;
	public static Flags overlay;
	public static Flags screenManager = new Flags();
	public static Flags flags = new Flags();
	public static TimerConfig timerConfig;
	public static Panel panel = new Panel();
	public static Panel activePanel;
	public static Bitmap bitmap;
	public static Session session = new Session();
	public static ByteBlob itemStore = new ByteBlob();
	public static Controller activeController;
	public static ItemEvent playerData;
	public static Effect defaultOverlay;
	public static int defaultStyle;
	public static ButtonListener listener;
	public static String lastMessage;
	public static ObjectList updates = new ObjectList();

	// Settings and flags.
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_PAUSED = 2;
	public static int state = STATE_ACTIVE;
	public static int screenState;
	public static int screenTransition;
	public static int noticeState;
	public static int sceneMode;
	public static int paintMode;
	public static int version;
	public static int userType;
	public static int loginType;
	public static boolean frozen;
	public static boolean paused;
	public static boolean busy;
	public static boolean targeting;
	public static boolean lowGraphics;
	public static boolean smallScreen;
	public static boolean wideLayout;
	public static int lineHeight = 14;
	public static int bottomBarHeight = 20;
	public static int softKeyOffset = 30;

	public Game() {
		instance = this;
		smallScreen = screenWidth < 240;
		wideLayout = screenWidth > screenHeight;
		currentTime = System.currentTimeMillis();
		Settings.load();
		DataSaver.loadVersions();
		menu = new Menu();
		tileMap = new TileMap();
		chatPanel = new ChatPanel();
		inboxPanel = new InboxPanel();
		gameScreen = new GameScreen();
		// the world screen answers the server window's OK (action 3: sendSelectMode)
		listener = gameScreen;
		door = new DoorState();
		overlay = new Flags();
		loadingScreen = new Flags();
		menuScreen = TeamMenu.getInstance();
		mapState = TaskScreen.getInstance();
		ListCharScreen.getInstance();
		loginScreen = new LoginScreen();
		loginScreen.switchToMe();
	}

	/** Runs code from another thread on the game loop, at the start of the next frame. */
	public static void callSerially(Runnable call) {
		calls.addElement(call);
	}

	/** One frame: packets, input, then the current screen. */
	protected final void update() {
		tick++;
		currentTime = System.currentTimeMillis();
		while (calls.size() > 0) {
			((Runnable) calls.elementAt(0)).run();
			calls.removeElementAt(0);
		}
		ClientState.dispatch();
		// the fighters handed over by the packets (another player's info) show in their window
		while (updates.size() > 0) {
			showWindow((ActorUpdate) updates.get(0));
			updates.removeAt(0);
		}
		if (currentDialog != null) {
			currentDialog.update();
		} else if (activeDialog != null) {
			activeDialog.update();
		} else if (form != null) {
			form.update();
		} else if (menuWindow != null) {
			// the back (right soft) key presses the menu window's back button
			if (menuWindow.backButton != null && isKeyPressed(13)) {
				releaseKey(13);
				menuWindow.backButton.press();
			}
			menuWindow.update();
			// a menu window that has slid out (or picked an entry) goes away
			if (!menuWindow.active) {
				menuWindow = null;
			}
		} else if (menu.showing) {
			menu.update();
		} else if (currentScreen != null) {
			if (keyEvent) {
				currentScreen.keyPressed();
			}
			currentScreen.updateKeys();
			if (pointerClicked) {
				currentScreen.handleTouch();
			}
		}
		keyEvent = false;
		if (currentScreen != null) {
			currentScreen.update();
		}
		for (int i = 0; i < keys.length; i++) {
			keys[i] = false;
			pads[i] = false;
		}
		pointerClicked = false;
	}

	protected final void paint(Graphics g) {
		resetGraphics(g);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (currentScreen != null) {
			currentScreen.paint(g);
		}
		paintOverlay(g);
	}

	/** Paints the popup menu and the open dialog over the screen. */
	public static void paintOverlay(Graphics g) {
		resetGraphics(g);
		if (menu.showing) {
			menu.paint(g);
		}
		if (menuWindow != null) {
			menuWindow.draw(g);
		}
		if (form != null) {
			form.paint(g);
		}
		if (activeDialog != null) {
			activeDialog.draw(g);
		}
		if (currentDialog != null) {
			currentDialog.draw(g);
		}
	}

	/** Darkens what is painted so far, behind a window. */
	public static void drawBackdrop(Graphics g) {
		resetGraphics(g);
		for (int y = 0; y < screenHeight; y += 2) {
			g.setColor(0);
			g.drawLine(0, y, screenWidth, y);
		}
	}

	public static void resetGraphics(Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	// The keys.

	private static int keyIndex(int keyCode) {
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			return keyCode - Canvas.KEY_NUM0;
		}
		if (keyCode == Canvas.KEY_STAR) {
			return 10;
		}
		if (keyCode == Canvas.KEY_POUND) {
			return 11;
		}
		if (keyCode == -6) {
			return 12;
		}
		if (keyCode == -7) {
			return 13;
		}
		switch (instance.getGameAction(keyCode)) {
		case Canvas.LEFT:
			return 0;
		case Canvas.UP:
			return 1;
		case Canvas.RIGHT:
			return 2;
		case Canvas.DOWN:
			return 3;
		case Canvas.FIRE:
			return 5;
		}
		return -1;
	}

	/** A keypad digit on an arrow's or fire's index. */
	private static boolean padOnly(int keyCode, int i) {
		return keyCode > 0 && (i < 4 || i == 5);
	}

	protected final void keyPressed(int keyCode) {
		int i = keyIndex(keyCode);
		if (i >= 0) {
			if (!padOnly(keyCode, i)) {
				keys[i] = true;
				keyStates[i] = true;
			}
			pads[i] |= keyCode > 0;
			keyEvent = true;
		}
	}

	protected final void keyRepeated(int keyCode) {
		int i = keyIndex(keyCode);
		if (i >= 0 && !padOnly(keyCode, i)) {
			keys[i] = true;
		}
	}

	protected final void keyReleased(int keyCode) {
		int i = keyIndex(keyCode);
		if (i >= 0 && !padOnly(keyCode, i)) {
			keyStates[i] = false;
		}
	}

	/** Pressed since the frame began and not released by a reader yet. */
	public static boolean isKeyPressed(int key) {
		return keys[key];
	}

	/** Pressed on the keypad (not with the arrows) and not released by a reader yet. */
	public static boolean wasPressed(int key) {
		return pads[key];
	}

	/** Held down. */
	public static boolean isKeyDown(int key) {
		return keyStates[key];
	}

	/** Takes the key so no later reader sees it. */
	public static void releaseKey(int key) {
		keys[key] = false;
		keyStates[key] = false;
		pads[key] = false;
	}

	public static void clearInput() {
		for (int i = 0; i < keys.length; i++) {
			keys[i] = false;
			keyStates[i] = false;
			pads[i] = false;
		}
		pointerClicked = false;
	}

	public static void updateInput(boolean clear) {
		if (clear) {
			clearInput();
		}
	}

	public static boolean hasKeypad() {
		return !touchMode;
	}

	public static boolean menuKeysEnabled() {
		return !touchMode;
	}

	// The pointer.

	protected final void pressAt(int x, int y) {
		pointerX = x;
		pointerY = y;
		pointerClicked = true;
	}

	protected final void dragAt(int x, int y) {
		pointerX = x;
		pointerY = y;
	}

	protected final void releaseAt(int x, int y) {
		pointerX = x;
		pointerY = y;
	}

	public static boolean isPointerIn(int x, int y, int w, int h) {
		return pointerClicked && pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
	}

	// Screens, dialogs and menus.

	/** Opens an input window over the current screen. */
	public static void showForm(WindowFrame frame) {
		form = frame;
	}

	/** Opens a menu window over the current screen. */
	public static void showForm(MenuScreen menuScreen) {
		menuWindow = menuScreen;
	}

	/** Opens a dialog window over the current screen. */
	public static void showWindow(ItemEvent window) {
		window.resetState();
		currentDialog = window;
	}

	/** Closes the topmost open window. */
	public static void closeDialog() {
		if (currentDialog != null) {
			currentDialog = null;
		} else if (activeDialog != null) {
			activeDialog = null;
		} else if (form != null) {
			form = null;
		} else {
			menuWindow = null;
		}
	}

	public static void closeAll() {
		currentDialog = null;
		form = null;
		menuWindow = null;
		menu.close();
	}

	public static boolean hasPopup() {
		return currentDialog != null || form != null || menuWindow != null || menu.showing;
	}

	public static void showMessage(String text) {
		ItemEvent box = new ItemEvent();
		box.setup(text, null, null, true);
		showWindow(box);
	}

	/** A message that the player may also close with the back key (or not). */
	public static void showMessage(String text, boolean closable) {
		ItemEvent box = new ItemEvent();
		box.setup(text, null, null, closable);
		showWindow(box);
	}

	/** A question with the buttons that answer it. */
	public static void showConfirm(String text, ObjectList buttons, boolean closable) {
		ItemEvent box = new ItemEvent();
		box.setup(text, null, null, closable);
		for (int i = 0; buttons != null && i < buttons.size(); i++) {
			box.controls.insertAt(buttons.get(i), i);
		}
		showWindow(box);
	}

	public static void showConfirm(String text, Button button, boolean closable) {
		ItemEvent box = new ItemEvent();
		box.setup(text, null, button, closable);
		showWindow(box);
	}

	/** A prompt the server sent: its text, its id and its buttons. */
	public static void openPrompt(String text, boolean closable, int id, ObjectList buttons) {
		showConfirm(text, buttons, closable);
	}

	/** A wait box; only the cancellable one has a close button. */
	public static void showWaiting(String text, boolean cancellable) {
		showMessage(text, cancellable);
	}

	/** A menu of the server's entries; choosing one answers the server with its index. */
	public static Menu buildMenu(String[] entries, String title, int id) {
		ObjectList items = new ObjectList();
		for (int i = 0; i < entries.length; i++) {
			items.add(new Button(entries[i], 0, i, menu));
		}
		menu.show(items, 2, (byte) 0, id, title);
		return menu;
	}

	public static Menu buildServerMenu(String[] options, String content, int id) {
		return buildMenu(options, content, id);
	}

	public static ItemTable createItemTable(String title, ObjectList items) {
		ItemTable table = new ItemTable();
		table.setup(title, items, null, true);
		return table;
	}

	public static Result createResult(ObjectList options) {
		Result result = new Result();
		result.setup(null, options, null, true);
		return result;
	}

	public static WindowFrame createInputFrame(String title, String prompt, Button ok) {
		WindowFrame frame = new WindowFrame();
		frame.title = title;
		frame.prompt = prompt;
		frame.okButton = ok;
		return frame;
	}

	public static void enqueue(ActorUpdate update) {
		updates.add(update);
	}

	public static void refresh() {
		if (gameScreen != null && currentScreen == gameScreen) {
			gameScreen.refresh();
		}
	}

	public static void refreshData() {
	}

	public static void reset() {
		clearInput();
		closeAll();
	}

	public static void resetPanel() {
		if (panel != null) {
			panel.reset();
		}
	}

	public static void clearAll() {
		closeAll();
		updates.clear();
	}

	public static boolean isLowQuality() {
		return lowGraphics;
	}

	public static boolean hideCostumes() {
		return lowGraphics;
	}

	public static boolean isOnline() {
		return ClientState.connected;
	}

	public static boolean isOver() {
		return currentScreen != gameScreen;
	}

	public static boolean hasServerList() {
		return GameMidlet.serverNames.length > 1;
	}

	/** The client's clock as hh:mm. */
	public static String clockText() {
		long minutes = (System.currentTimeMillis() + timeOffset) / 60000L;
		int h = (int) (minutes / 60 % 24);
		int m = (int) (minutes % 60);
		return new StringBuffer().append(h < 10 ? "0" : "").append(h).append(m < 10 ? ":0" : ":").append(m).toString();
	}

	/** The window the icon menu's pages open in (TeamMenu, Tab.open). */
	public static TabDialog tabDialog = new TabDialog();
}
