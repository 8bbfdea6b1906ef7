/*
 * Runs the main in-game screen. It keeps the world's shared static state: characters, effects,
 * floating numbers, drops, queued move and skill packets, particles and bubbles. update() advances
 * that state once per frame, render() draws it in a fixed back-to-front order, and handleAction()
 * carries out the commands picked from menus and soft keys. Server data arrives through
 * movingObjectsList and firingObjectsList, which update() drains to create or move characters and
 * to start skill animations. Effects are spawned into pendingEffects and only join effectsList on
 * the next update(). cinitclone() sets the starting static values, and clears() nulls them, so
 * cinitclone() must run again before the screen is reused.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

public final class GameScreen extends Arena {
	/**
	 * Character the user controls. Loops over playersList compare entries against it by identity,
	 * to skip it or to treat it specially.
	 */
	public static Player2 localPlayer;
	/**
	 * Character the player is interacting with. update() clears it, together with the centre
	 * command, once isGone() is true, and render() draws its selection marker and info only in
	 * view mode 0.
	 */
	public static GameCharacter interactTarget;
	/**
	 * Target of the trade, info, report, lock-chat and trigger commands. Every case that uses it
	 * first checks it against null.
	 */
	public static GameCharacter selectedTarget;
	public static GameCharacter spectateTarget;
	public static ObjectList playersList;
	/**
	 * Effects created by the spawn methods. They wait here until the next update(), which calls
	 * prepare() on each one and keeps only those for which it returns true.
	 */
	private static ObjectList pendingEffects;
	/**
	 * Live effects, drawn in three passes by layer (-1, 0 and 1). update() removes null and
	 * finished entries, but keeps idle ones as slots that findFreeSlot can reuse.
	 */
	public static ObjectList effectsList;
	/**
	 * Floating numbers, drawn in layers 0 and 1. update() never removes entries from this list;
	 * new numbers reuse idle, unfinished slots through findFreeSlot.
	 */
	public static ObjectList numbersList;
	/**
	 * Drops added by addDrop. Each one is also placed in Config2.layers[3], so it gets drawn in
	 * the y-sorted merge.
	 */
	public static ObjectList boatsList;
	/**
	 * Queued position events from the server. update() empties this list every frame and applies
	 * only the entries whose handled flag is still false.
	 */
	public static ObjectList movingObjectsList;
	/**
	 * Queued skill packets (NetMessage). They are read one by one in update(), and only while
	 * BattleState.active is true.
	 */
	public static ObjectList firingObjectsList;
	/**
	 * Projectiles. Each one is drawn in two passes, back and front, and update() removes it once
	 * it reports finished.
	 */
	private static ObjectList bulletsList;
	/**
	 * Read cursors into playersList and Config2.layers[3]. render() uses them while merging the
	 * two lists by y.
	 */
	private int playerIndex;
	private int moverIndex;
	private GameCharacter drawCharacter;
	/**
	 * Placeholder character with y set to 10000. The merge in render() uses it once playersList is
	 * used up, so the remaining layer-3 objects are drawn.
	 */
	private GameCharacter sentinel = new GameCharacter();
	private static Drawable currentDrawable;
	/**
	 * Placeholder drawable with y set to 10000. It takes over once layer 3 is used up, so the
	 * remaining characters are drawn.
	 */
	private static Drawable defaultDrawable;
	public static ShipState shipState;
	public Attribute btnBack;
	public Attribute btnInfo;
	public Attribute btnSound;
	public Attribute btnExit;
	public Attribute btnChat;
	public Attribute btnTrade;
	public Attribute btnParty;
	public Attribute btnSkill;
	public Attribute btnItems;
	public Attribute btnSystem;
	private Attribute btnFriend;
	public Attribute btnGuild;
	public Attribute btnWorld;
	public Attribute btnAlly;
	public Attribute btnEquip;
	public Attribute btnStatus;
	public Attribute btnEffects;
	public Attribute btnTouch;
	public Attribute btnSubType;
	public Attribute btnTrigger;
	public Attribute btnOptions;
	public Attribute btnClose;
	public Attribute btnAutoMode;
	public Attribute btnHide;
	public Attribute btnNext;
	public Attribute btnAttack;
	public Attribute btnDefend;
	public Attribute btnChatTab;
	private Attribute btnSayTo;
	private Attribute btnPlayerMenu;
	public Attribute btnRiding;
	public Attribute btnDropAll;
	public Attribute btnDrop;
	private Attribute btnLock;
	private Attribute btnTalk;
	private Attribute btnPrivate;
	private Attribute btnPet;
	private Attribute btnPet2;
	private Attribute btnBarcode;
	public Attribute btnMail;
	public Attribute btnCommand;
	public Attribute btnTitle;
	public Attribute btnLockChat;
	private Attribute btnShowHud;
	private Attribute btnDetail;
	public Attribute btnClan;
	public Attribute btnReport;
	public static Attribute btnMap;
	public static Attribute btnAux;
	public static Attribute btnHelp;
	/**
	 * Number of friends whose online flag is set. countOwnedItems() recomputes it.
	 */
	public static int ownedCount;
	/**
	 * While this is true, the camera scrolls to (dragStartX - dragOffsetX, dragStartY -
	 * dragOffsetY) instead of following anyone.
	 */
	public static boolean dragging;
	public static boolean cameraLocked;
	public static boolean spectatorMode;
	public static int dragOffsetX;
	public static int dragOffsetY;
	public static int dragStartX;
	public static int dragStartY;
	/**
	 * handleInput sets this to 40 on every frame in which a pan key is held.
	 */
	public static int dragTimer;
	public static int zoomLevel;
	public static ActionState weatherEffect;
	public static ActionState overlayEffect;
	/**
	 * 0 means normal play, where the camera follows the local player and the full HUD is shown.
	 * Any other value means a free or spectating camera driven by dragging or by cameraTarget.
	 */
	public static byte viewMode;
	public static GameCharacter cameraTarget;
	public static boolean cameraPending;
	public static boolean forceRefresh;
	public static boolean showNames;
	private WindowFrame dialogFrame;
	private WindowFrame attackFrame;
	public static ObjectList overlayQueue;
	public static int sceneId;
	public static int sceneAux;
	/**
	 * Counts down once per frame in update(). While it is above 0, the camera can focus on another
	 * character, and when it reaches 0 the close button is taken off the centre command.
	 */
	public static int statusTimer;
	public static int hudOffset;
	public static ObjectList bossList;
	public static boolean hudVisible;
	public static boolean effectsVisible;
	public static boolean autoLock;
	public static boolean mapLocked;
	public static boolean allowLayer1;
	public static boolean allowLayer2;
	public static boolean allLayersHidden;
	public static boolean allowLayer0;
	public static boolean flagD;
	public static boolean flagE;
	public static boolean flagF;
	public static boolean flagG;
	public static boolean flagH;
	public static StatusEffect statusEffect;
	public static boolean reloadPending;
	/**
	 * Tint rectangle in map coordinates. render() fills it with clipColor when clipW is positive,
	 * or tints the whole map when clipFull is set.
	 */
	public int clipX;
	public int clipY;
	public int clipW;
	public int clipH;
	public int clipColor;
	public boolean clipFull = false;
	/**
	 * Any non-zero value makes render() draw the bubble scene instead of the map, and makes
	 * update() move the bubbles.
	 */
	public static byte bubbleMode;
	public static int shakeX;
	public static int shakeY;
	private static ObjectList bubblesList;
	/**
	 * Half-height of the central band in the bubble scene. It is screenHeight/6, so a
	 * 320-pixel-tall screen gives 53.
	 */
	private static int barHeight;
	/**
	 * Number of effects that were not idle during the last update(). canDrawEffects() uses it to
	 * decide whether new effects are allowed.
	 */
	private static int visibleCount;
	/**
	 * Counts frames while an info panel is waiting to be shown. At 50, update() opens it.
	 */
	private static int autoIdleTicks;
	/**
	 * Smoke particles from spawnParticle(). spawnParticle() stops adding more once the list holds
	 * over 100.
	 */
	private static ObjectList particlesList;

	static {
		// The class registers itself with Static.regClass before any of its static fields are
		// given values.
		Static.regClass(103);
		cinitclone();
	}

	/**
	 * Gives the static fields their starting values and creates empty lists. clears() is its
	 * counterpart. barHeight is computed from Config.screenHeight here, so Config must be set
	 * before this runs.
	 */
	public static void cinitclone() {
		localPlayer = new Player2();
		interactTarget = null;
		spectateTarget = null;
		playersList = new ObjectList("GameScreen.vecPlayers");
		pendingEffects = new ObjectList("GameScreen.vecEffTam");
		effectsList = new ObjectList("GameScreen.vecEffect");
		numbersList = new ObjectList("GameScreen.vecNum");
		boatsList = new ObjectList("GameScreen.vecBoat");
		movingObjectsList = new ObjectList("GameScreen.vecObjMove");
		firingObjectsList = new ObjectList("GameScreen.vecObjFire");
		bulletsList = new ObjectList();
		defaultDrawable = new Drawable();
		shipState = new ShipState();
		ownedCount = 0;
		dragging = false;
		cameraLocked = false;
		spectatorMode = false;
		zoomLevel = 0;
		viewMode = 0;
		cameraTarget = null;
		cameraPending = false;
		forceRefresh = false;
		showNames = true;
		sceneId = -1;
		sceneAux = 0;
		hudOffset = 0;
		bossList = new ObjectList("GameScreen.vecBigBossLittleGraden");
		new ObjectList("GameScreen.getItemLittle");
		hudVisible = true;
		effectsVisible = false;
		autoLock = true;
		mapLocked = false;
		allowLayer1 = true;
		allowLayer2 = true;
		allLayersHidden = false;
		allowLayer0 = true;
		flagD = false;
		flagE = false;
		flagF = false;
		flagG = false;
		flagH = false;
		bubbleMode = 0;
		shakeX = 0;
		shakeY = 0;
		bubblesList = new ObjectList();
		barHeight = Config.screenHeight / 6;
		autoIdleTicks = 0;
		particlesList = new ObjectList();
	}

	/**
	 * Prepares the screen each time it becomes active. It clears the three soft commands, resets
	 * the fade step, reapplies the current view mode (which also resets dragging), empties the
	 * particles, requests startup data, recounts online friends and flags unread mount tabs.
	 */
	public final void onStart() {
		GameCanvas.gameScreen.leftCommand = null;
		GameCanvas.gameScreen.rightCommand = null;
		GameCanvas.gameScreen.centerCommand = null;
		ShipState.fadeStep = 0;
		super.onStart();
		GameCanvas.previousScreen = null;
		// Calling setViewMode with the current mode resets the drag state, and in a non-zero mode
		// it also re-centres the camera on the local player.
		setViewMode(viewMode);
		particlesList.clear();

		if (GameCanvas.tileMap.isReady()) {
			// startupFlags works as two bits. 1 requests data kind 7, 2 requests the extra data,
			// and 3 requests both. Nothing is requested until the tile map is ready.
			if (Player2.startupFlags == 1 || Player2.startupFlags == 3) {
				Player2.requestData((byte) 7);
			}
			if (Player2.startupFlags == 2 || Player2.startupFlags == 3) {
				Player2.requestExtra();
			}
		}
		// Clearing the button lets update() build a new close button the next time statusTimer
		// moves the camera onto another character.
		btnBarcode = null;
		countOwnedItems();
		TabbedPanel.changed = false;
		// TabbedPanel.changed becomes true only when the player has mount info, the panel exists
		// and at least one of its tabs is unread. Otherwise it stays false.
		if (localPlayer.mountInfo == null || GameCanvas.tabbedPanel == null) {
			return;
		}
		for (int i = 0; i < GameCanvas.tabbedPanel.tabs.size(); ++i) {
			Tab tab;
			if (!(tab = (Tab) GameCanvas.tabbedPanel.tabs.get(i)).unread) {
				continue;
			}
			TabbedPanel.changed = true;
			return;
		}
	}

	public final void onBack() {
		GameCanvas.exitMode = 2;
	}

	/**
	 * Counts the entries in the friend list whose online flag is set. The result is 0 when the
	 * list or its friends are null.
	 */
	public static void countOwnedItems() {
		ownedCount = 0;
		if (GameCanvas.friendList == null || GameCanvas.friendList.friends == null) {
			return;
		}
		for (int i = 0; i < GameCanvas.friendList.friends.size(); ++i) {
			Friend friend;
			if (!(friend = (Friend) GameCanvas.friendList.friends.get(i)).online) {
				continue;
			}
			++ownedCount;
		}
	}

	/**
	 * Builds the command buttons. In each Attribute, the second number is the action code passed
	 * back to handleAction, and the optional third number is its arg. For example, btnOptions
	 * (code 2, arg 0) leads to the confirm dialog in case 2.
	 */
	public GameScreen() {
		this.btnBack = new Attribute(Strings.backText, 0, this);
		this.btnInfo = new Attribute(Strings.infoText, 1, this);
		this.btnOptions = new Attribute(Strings.optionsText, 2, 0, this);
		this.btnSound = new Attribute(Strings.soundText, 3, 1, this);
		this.btnExit = new Attribute(Strings.cancelText, 27, 2, this);
		this.btnClose = new Attribute(Strings.closeText, 28, this);

		this.btnChat = new Attribute(Strings.chatText, 6, 0, this);
		this.btnTrade = new Attribute(Strings.tradeText, 7, 0, this);
		this.btnParty = new Attribute(Strings.partyText, 8, 0, this);

		GameScreen.btnMap = new Attribute(Strings.mapText, 9, 0, this);
		this.btnSkill = new Attribute(Strings.skillText, 10, 0, this);
		this.btnItems = new Attribute(Strings.itemsText, 11, 0, this);
		GameScreen.btnHelp = new Attribute(Strings.helpText, 12, 0, this);
		this.btnSystem = new Attribute(Strings.systemText, 13, 0, this);
		this.btnNext = new Attribute(Strings.cancelText, 13, 0, this);
		this.btnFriend = new Attribute(Strings.friendText, 14, 0, this);
		this.btnGuild = new Attribute(Strings.friendText, 15, 0, this);
		this.btnWorld = new Attribute(Strings.worldText, 16, 0, this);
		this.btnAlly = new Attribute(Strings.okText, 17, 0, this);
		this.btnEquip = new Attribute(Strings.equipText, 20, this);
		this.btnStatus = new Attribute(Strings.statusText, 21, this);
		this.btnEffects = new Attribute(Strings.effectsText, 22, this);
		this.btnTouch = new Attribute(Strings.touchText, 23, this);
		this.btnTouch.highlighted = true;
		this.btnSubType = new Attribute(Strings.subTypeText, 24, this);
		this.btnTrigger = new Attribute(Strings.triggerText, 26, this);

		this.btnAutoMode = new Attribute(Strings.worldText, 29, this);
		// On touch screens, the auto-mode button is wrapped with icon 1.
		if (GameCanvas.touchScreen)
			this.btnAutoMode = BaseCanvas.withIcon(this.btnAutoMode, 1);
		this.btnHide = new Attribute(Strings.cancelText, 30, this);
		this.btnAttack = new Attribute(Strings.attackText, 33, this);
		this.btnDefend = new Attribute(Strings.defendText, 35, this);
		this.btnChatTab = new Attribute(new StringBuffer(String.valueOf(Strings.chatTabText))
				.append(" ").append(Strings.chatTabSuffix).toString(), 36, this);
		this.btnSayTo = new Attribute(Strings.sayToText, 37, this);
		new Attribute(Strings.cancelText, 38, this);

		this.btnPlayerMenu = new Attribute(Strings.playerMenuText, 39, this);
		this.btnRiding = new Attribute(Strings.ridingText, 40, this);
		this.btnDrop = new Attribute(Strings.dropText, 41, this);
		this.btnDropAll = new Attribute(Strings.dropAllText, 42, this);
		this.btnLock = new Attribute(Strings.lockText, 43, this);
		this.btnBarcode = new Attribute(Strings.closeText, 47, this);
		this.btnMail = new Attribute(Strings.mailText, 48, this);
		this.btnCommand = new Attribute(Strings.commandText, 49, this);
		this.btnTitle = new Attribute(Strings.mapText, 52, this);

		this.btnLockChat = new Attribute("LockChat", 53, this);
		this.btnShowHud = new Attribute(Strings.showHudText, 55, this);
		this.btnDetail = new Attribute(Strings.detailText, 57, this);
		this.btnClan = new Attribute(Strings.clanText, 58, this);
		this.btnReport = new Attribute(Strings.reportText, 59, this);
		// Devices without touch get Back on the right soft key and Chat on the left. Touch devices
		// leave both soft keys empty.
		if (!GameCanvas.touchScreen) {
			this.rightCommand = this.btnBack;
			this.leftCommand = this.btnChat;
		}
		new AttackAnimation();
	}

	/**
	 * Carries out the action code of a selected Attribute, with arg holding the value attached to
	 * that item. Several cases build menus whose entries return here with another code. For
	 * example, the trade menu's entries come back as code 5 with their option index.
	 */
	public final void handleAction(int action, int arg) {
		switch (action) {
		case 0:
			if (GameScreen.interactTarget != null && !GameScreen.interactTarget.isGone()) {
				GameScreen.localPlayer.isActive();
			}
			break;
		case 1:
		{
			// Shows an options dialog with two entries, both using code 2: an info entry with arg
			// 1 and btnOptions with arg 0.
			GameScreen this0 = this;
			ObjectList vector;
			(vector = new ObjectList()).add(new Attribute(Strings.infoText, 2, 1, this0));
			vector.add(this0.btnOptions);
			GameCanvas.showChoiceDialog(Strings.optionsTitle, vector, true);
		}
		break;
		case 2:
			// arg 0 asks for confirmation with a command that returns code 2 with arg 2. arg 1
			// sends option 1 and arg 2 sends option 0, and both close the dialog.
			if (arg == 0) {
				GameCanvas.showConfirmDialog(Strings.confirmText, new Attribute(Strings.optionsText, 2, 2, this), true);
			} else if (arg == 1) {
				EventBus.getInstance().sendOption((byte) 1);
				GameCanvas.closeDialog();
			} else if (arg == 2) {
				EventBus.getInstance().sendOption((byte) 0);
				GameCanvas.closeDialog();
			}
			break;
		case 3:
			// The arg is cut down to a byte before it is sent as the sound setting.
			EventBus.getInstance().sendSoundSetting((byte) arg);
			break;
		case 4:
			GameCanvas.menuLauncher.show(this.buildActionMenu(), 2, Strings.chatText);
			break;
		case 5:
			EventBus.getInstance().sendMode((byte) arg, (byte) 0);
			GameCanvas.closeDialog();
			break;
		case 6:
			EventBus.getInstance().logout();
			GameCanvas.sessionState.setState((byte) 0);
			GameCanvas.transitionScreen.setPrevious(this);
			GameScreen.localPlayer.stopMoving();
			GameCanvas.returnToLogin();

			// After returning to login, scenes 10, 14, 15 and 16 make HudOverlay visible again.
			if (sceneId == 10 || sceneId == 14 || sceneId == 15 || sceneId == 16) {
				HudOverlay.setVisible(true);
			}
			break;
		case 7:
		{
			// A player whose hp is 0 or less gets a message instead of the trade menu.
			if (GameScreen.localPlayer.hp <= 0) {
				GameCanvas.showMessage(Strings.deadMessage);
				break;
			}
			ObjectList vector = new ObjectList();
			// i runs from -1 to 5, which gives seven entries. The first is a cancel entry with arg
			// -1. The other six use tradeOptions[3] to [8] with args 3 to 8 and icon frames 9, 12
			// and so on up to 24. All of them come back as code 5, which sends the arg as a mode.
			for (int i = -1; i < 6; ++i) {
				Object unused = null;
				Attribute command;
				if (i == -1) {
					command = new Attribute(Strings.tradeCancelText, 5, -1, this);
				} else {
					(command = new Attribute(Strings.tradeOptions[i + 3], 5, i + 3, this)).setIcon(BaseCanvas.iconSheet, 3,
							(i + 3) * 3, 0);
				}
				vector.add(command);
			}
			GameCanvas.menuLauncher.show(vector, 2, Strings.tradeText);
		}
		break;
		case 8:
			if (GameScreen.localPlayer.hp <= 0) {
				GameCanvas.showMessage(Strings.deadMessage);
			} else if (GameScreen.localPlayer.pkMode == 0) {
				EventBus.getInstance().sendMode((byte) -1, (byte) 0);
				ShipState.showToast(Strings.pkOffMessage, Fonts.toastFont);
			} else {
				EventBus.getInstance().sendMode((byte) 0, (byte) 0);
				ShipState.showToast(Strings.pkOnMessage, Fonts.toastFont);
			}
			break;
		case 9:
			if (GameScreen.interactTarget != null) {
				GameScreen.interactTarget.inspect();
			}
			break;
		case 10:
			// The skill controller opens only when the player knows at least one skill.
			if (Player2.skills.size() > 0) {
				Controller.getInstance().reset();
				Controller.getInstance().show(GameCanvas.gameScreen);
			}
			break;
		case 11:
			if (GameScreen.selectedTarget != null) {
				EventBus.getInstance().requestItems((byte) 0, GameScreen.selectedTarget.objectId);
			}
			break;
		case 12:
			// When a username is stored, login runs again at once with the stored username and
			// password. Otherwise the server login form is shown.
			GameCanvas.loginScreen.onStart();
			if (GameCanvas.loginScreen.usernameField.getText().length() > 0) {
				GameCanvas.loginScreen.login(false, (byte) 0, GameCanvas.loginScreen.usernameField.getText(),
						GameCanvas.loginScreen.passwordField.getText());
			} else {
				GameCanvas.serverScreen.loginForm.onStart();
			}
			break;
		case 13:
			CharListScreen.lockedIndex = -1;
			GameCanvas.loginScreen.onStart();
			break;
		case 14:
			GameCanvas.chatScreen.show(GameCanvas.gameScreen);
			break;
		case 15:
			if (GameScreen.selectedTarget != null) {
				GameScreen.postChat(GameScreen.selectedTarget.displayName);
			}
			break;
		case 16:
		{
			ObjectList vector = this.buildMenuEntries();
			GameCanvas.menuLauncher.show(vector, 2, Strings.worldText);
		}
		break;
		case 17:
			// The keyboard opens only while this screen is current, no menu or dialog is open, and
			// godMode is off.
			if (GameCanvas.currentScreen == this && !GameCanvas.menu.visible && GameCanvas.activeDialog == null
					&& !Player2.godMode) {
				InputManager.getInstance().openKeyboard();
			}
			break;
		case 18:
		{
			// Turning auto attack off happens right away: it is saved and the open menu is rebuilt
			// so its caption flips. Turning it on opens a SettingsPanel instead.
			if (Player2.autoAttack) {
				Player2.autoAttack = false;
				DataCache.saveAutoAttack();
				this.refreshMenu();
			} else {
				SettingsPanel sprite;
				(sprite = new SettingsPanel()).init();
				GameCanvas.showWindow(sprite);
			}
		}
		break;
		case 19:
		{
			Sound sprite;
			(sprite = new Sound()).init();
			GameCanvas.showWindow(sprite);
		}
		break;
		case 20:
			if (GameScreen.selectedTarget != null) {
				EventBus.getInstance().requestInfo((byte) 0, GameScreen.selectedTarget.objectId);
			}
			break;
		case 21:
			if (PreferencesPanel.enabled) {
				PreferencesPanel.getInstance().show(this);
			} else {
				EventBus.getInstance().requestInfo((byte) 2, 0);
			}
			break;
		case 22:
			EventBus.getInstance().requestEffects((byte) 2, (byte) 2, (byte) 0);
			break;
		case 23:
			GameCanvas.friendList.show(this);
			break;
		case 24:
			// touchType flips between 0 and 1. With 0, the button shows subTypeAltText and the
			// default toast; with 1, it shows subTypeText and the alternative toast.
			if (ShipState.touchType == 0) {
				ShipState.touchType = 1;
			} else {
				ShipState.touchType = 0;
			}
			this.btnSubType.caption = Strings.subTypeText;
			if (ShipState.touchType == 0) {
				this.btnSubType.caption = Strings.subTypeAltText;
				ShipState.showToast(Strings.touchTypeDefaultMessage, Fonts.toastFont);
			} else {
				ShipState.showToast(Strings.touchTypeAltMessage, Fonts.toastFont);
			}
			// The new value is saved in the record "SUB_TYPETOUCH". If saving fails, only the
			// stack trace is printed, and the setting is still applied below.
			try {
				RandomUtil.saveRecord("SUB_TYPETOUCH", new byte[] { ShipState.touchType });
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			ShipState.applyTouchType();
			ShipState.resetTouchKeys();
			break;
		case 25:
		{
			// Works like case 18, but for auto target: turning it off saves at once and rebuilds
			// the menu, while turning it on opens an OptionPanel.
			if (Player2.autoTarget) {
				Player2.autoTarget = false;
				DataCache.saveAutoTarget();
				this.refreshMenu();
			} else {
				OptionPanel sprite;
				(sprite = new OptionPanel()).init();
				GameCanvas.showWindow(sprite);
			}
		}
		break;
		case 26:
		{
			ObjectList vector;
			(vector = new ObjectList()).add(new Attribute(Strings.triggerFirstText, 54, 0, this));
			vector.add(new Attribute(Strings.triggerSecondText, 54, 1, this));
			GameCanvas.menuLauncher.show(vector, 2, Strings.triggerText);
		}
		break;
		case 27:
			GameCanvas.showConfirmDialog(Strings.systemConfirmText, this.btnSystem, true);
			break;
		case 28:
			if (GameScreen.selectedTarget != null) {
				String chatRecipient;
				EventBus.getInstance().sendPlayerName(chatRecipient = GameScreen.selectedTarget.displayName);
			}
			break;
		case 29:
			// Only in a non-zero view mode, builds a spectate menu. It has a free-camera entry
			// (code 32) and one entry per character whose spectatable flag is non-zero (code 31,
			// arg objectId).
			if (GameScreen.viewMode != 0) {
				GameScreen this0 = this;
				ObjectList vector = new ObjectList();
				vector.add(new Attribute(Strings.freeCameraText, 32, this0));
				for (int i = 0; i < GameScreen.playersList.size(); ++i) {
					GameCharacter character;
					if ((character = (GameCharacter) GameScreen.playersList.get(i)).spectatable == 0) {
						continue;
					}
					vector.add(new Attribute(new StringBuffer(String.valueOf(Strings.spectatePrefix))
							.append(character.displayName).toString(), 31, character.objectId, this0));
				}
				GameCanvas.menuLauncher.show(vector, 2, Strings.spectateTitle);
			}
			break;
		case 30:
			if (GameScreen.viewMode != 0) {
				EventBus.getInstance().requestSpectate();
			}
			break;
		case 31:
			// Looks the character up by id with kind 0. If none is found, cameraTarget is null and
			// update() goes back to drag scrolling.
			GameScreen.cameraTarget = GameCharacter.find(arg, (byte) 0);
			break;
		case 32:
			GameScreen.cameraTarget = null;
			break;
		case 33:
			// The attack prompt window is created again unless it is already the current dialog,
			// in which case its text is only cleared. Its OK command returns code 34, which sends
			// the typed text.
			if (this.dialogFrame == null || this.dialogFrame != this.attackFrame) {
				this.dialogFrame = this.attackFrame = new WindowFrame();
				Attribute command = new Attribute(Strings.okText, 34, this);
				this.dialogFrame.setup(Strings.attackPrompt, command, false,
						Strings.attackText);
			} else {
				this.dialogFrame.inputField.setText("");
			}
			GameCanvas.showWindow(this.dialogFrame);
			break;
		case 34:
			EventBus.getInstance().sendText((byte) 0, this.dialogFrame.inputField.getText());
			break;
		case 35:
			if (GameScreen.selectedTarget != null) {
				EventBus.getInstance().sendAction((byte) 6, GameScreen.selectedTarget.objectId,
						GameScreen.selectedTarget.kind, 0, "");
			}
			break;
		case 36:
		{
			// When the server menu is in use, a server list is shown instead (entries use code
			// 56). Guests (loginType 1) are refused. Everyone else gets an input dialog whose
			// command, btnSayTo, returns code 37.
			if (GameCanvas.useServerMenu()) {
				this.showPlayerMenu();
				break;
			}
			GameScreen this0 = this;
			if (GameCanvas.loginType == 1) {
				GameCanvas.showMessage(Strings.guestNotAllowedMessage);
				break;
			}
			this0.dialogFrame = GameCanvas.createInputDialog(Strings.sayToPrompt, Strings.sayToText,
					this0.btnSayTo);
			GameCanvas.showWindow(this0.dialogFrame);
		}
		break;
		case 37:
		{
			Object unused = null;
			// Only the first two input fields are sent, as name and message. The sent notice is
			// shown even when there are no fields or fewer than two.
			if (this.dialogFrame.inputFields != null) {
				String[] string = new String[this.dialogFrame.inputFields.length];
				for (int i = 0; i < this.dialogFrame.inputFields.length; ++i) {
					string[i] = this.dialogFrame.inputFields[i].getText();
				}
				if (string.length >= 2) {
					String name = string[0];
					String message = string[1];
					EventBus.getInstance().sendMessage(name, message);
				}
			}
			GameCanvas.showMessage(Strings.messageSentText);
		}
		break;
		case 38:
			GameCanvas.showConfirmDialog(Strings.nextConfirmText, this.btnNext, true);
			break;
		case 39:
		{
			ObjectList vector;
			(vector = new ObjectList()).add(GameCanvas.gameScreen.btnTrade);
			vector.add(GameCanvas.gameScreen.btnParty);
			GameCanvas.menuLauncher.show(vector, 2, Strings.playerMenuText);
		}
		break;
		case 40:
			// If rideStatus is anything but 1, command 9 is sent and rideStatus is set to 0. If it
			// is 1 and the player has mount info, the mount panel opens, and it is created the
			// first time it is needed.
			if (Player2.rideStatus != 1) {
				EventBus.getInstance().sendCommand((byte) 9, "", 0, (byte) 0);
				GameCanvas.showNotice(Strings.ridingMessage, true);
				Player2.rideStatus = 0;
			} else if (GameScreen.localPlayer.mountInfo != null) {
				if (GameCanvas.tabbedPanel == null) {
					GameCanvas.tabbedPanel = new TabbedPanel(GameScreen.localPlayer.mountInfo);
				}
				GameCanvas.tabbedPanel.show(this);
				break;
			}
			break;
		case 41:
			if (GameScreen.selectedTarget != null) {
				EventBus.getInstance().sendCommand((byte) 10, "", GameScreen.selectedTarget.objectId, (byte) 0);
			}
			break;
		case 42:
			if (GameScreen.selectedTarget != null && GameScreen.selectedTarget.mountInfo != null) {
				EventBus.getInstance().sendCommand((byte) 11, "", GameScreen.selectedTarget.mountInfo.ownerId, (byte) 0);
			}
			break;
		case 43:
			GameScreen.autoLock = !GameScreen.autoLock;
			break;
		case 44:
			EventBus.getInstance().setPetOption((byte) 0, (byte) arg);
			break;
		case 45:
			EventBus.getInstance().setPetOption((byte) 1, (byte) arg);
			break;
		case 46:
		{
			String servers = "";
			// Any exception leaves servers as an empty string. Text of 10 characters or fewer is
			// treated as no server list.
			try {
				servers = GameMidlet.fetchText(GameMidlet.getServerAddress());
			} catch (Exception url) {
			}
			if (servers != null && servers.length() > 10) {
				GameCanvas.showMessage(servers);
			} else {
				GameCanvas.showMessage(Strings.noServerMessage);
			}
		}
		break;
		case 47:
			// Sends the name of the first character in playersList that is not the local player,
			// then returns.
			for (int i = 0; i < GameScreen.playersList.size(); ++i) {
				GameCharacter character;
				if ((character = (GameCharacter) GameScreen.playersList.get(i)) == GameScreen.localPlayer) {
					continue;
				}
				String nickname;
				EventBus.getInstance().sendPlayerName(nickname = character.displayName);
				return;
			}
			break;
		case 48:
			// With exactly one uniform item, it is used whatever its state. With several, those in
			// state 0 are used and the rest are set back to state 0, so they are used on the next
			// press.
			if (Player2.uniform.size() == 0) {
				GameCanvas.showMessage(Strings.noMailMessage);
			} else if (Player2.uniform.size() == 1) {
				for (int i = 0; i < Player2.uniform.size(); ++i) {
					UniformItem uniformItem;
					(uniformItem = (UniformItem) Player2.uniform.get(i)).use();
				}
			} else {
				for (int i = 0; i < Player2.uniform.size(); ++i) {
					UniformItem uniformItem;
					if ((uniformItem = (UniformItem) Player2.uniform.get(i)).state == 0) {
						uniformItem.use();
					} else {
						uniformItem.state = 0;
					}
				}
			}
			break;
		case 49:
		{
			ObjectList vector;
			// Map type 10 shows the emote list (code 50). Every other map type shows the command
			// list (code 51).
			if (Config2.mapType == 10) {
				vector = this.buildPlayerItems();
			} else {
				vector = this.buildAllItems();
			}
			GameCanvas.menuLauncher.show(vector, 2, Strings.commandText);
		}
		break;
		case 50:
		{
			// The sex byte is 4 when Player2.gender is 0 and 3 otherwise. The emote goes to the
			// server and is also added as the newest line of the local chat log.
			byte sex = 3;
			if (Player2.gender == 0) {
				sex = 4;
			}
			EventBus.getInstance().sendEmote((byte) 2, (byte) arg, sex, GameScreen.localPlayer.displayName);
			ChatMessage message = new ChatMessage(new StringBuffer(String.valueOf(GameScreen.localPlayer.displayName))
					.append(": ").append(Strings.emotes[arg]).toString(), sex);
			ShipState.chatLog.insert(message, 0);
		}
		break;
		case 51:
			// An arg outside the commands array is ignored. A valid one becomes the player's chat
			// status and is sent as chat.
			if (arg >= 0 && arg < Strings.commands.length) {
				GameScreen.localPlayer.chatStatus = Strings.commands[arg];
				EventBus.getInstance().sendChat(Strings.commands[arg]);
			}
			break;
		case 52:
			if (GameScreen.selectedTarget != null) {
				EventBus.getInstance().sendRequest(PacketHandler.requestKind, GameScreen.selectedTarget.objectId,
						GameScreen.selectedTarget.kind);
			}
			break;
		case 53:
			if (GameScreen.selectedTarget != null) {
				// Sends a chat line made of the "ops lockchat " prefix followed by the target's
				// display name.
				EventBus.getInstance().sendChat(new StringBuffer("ops lockchat ")
						.append(GameScreen.selectedTarget.displayName).toString());
			}
			break;
		case 54:
			if (GameScreen.selectedTarget != null) {
				EventBus.getInstance().sendTrigger((byte) 0, GameScreen.selectedTarget.objectId, (byte) arg);
			}
			break;
		case 55:
			GameScreen.showNames = !GameScreen.showNames;
			DataCache.saveShowNames();
			break;
		case 56:
			if (arg >= 0 && arg < GameMidlet.serverHosts.length) {
			}
			break;
		case 57:
		{
			InfoPanel opt;
			(opt = new InfoPanel()).init();
			GameCanvas.pushWindow(opt);
		}
		break;
		case 58:
			if (GameScreen.selectedTarget != null) {
				EventBus.getInstance().sendRequest((byte) 2, GameScreen.selectedTarget.objectId, GameScreen.selectedTarget.kind);
			}
			break;
		case 59:
			EventBus.getInstance().sendReport((byte) -91, (byte) 0);
		}
	}

	/**
	 * Lists one entry per server name, each with code 56 and its index as arg, and shows each with
	 * the same icon frame from the server icon sheet.
	 */
	private void showPlayerMenu() {
		ObjectList vector = new ObjectList();
		for (int i = 0; i < GameMidlet.serverNames.length; ++i) {
			Attribute command;
			(command = new Attribute(GameMidlet.serverNames[i], 56, i, this)).setIcon(
					BaseCanvas.serverIcons, 1, 7, 2);
			vector.add(command);
		}
		GameCanvas.menuLauncher.show(vector, 2, Strings.sayToText);
	}

	/**
	 * Lists one entry per emote, each with code 50 and the emote's index as arg.
	 */
	private ObjectList buildPlayerItems() {
		ObjectList vector = new ObjectList();
		for (int i = 0; i < Strings.emotes.length; ++i) {
			vector.add(new Attribute(Strings.emotes[i], 50, i, this));
		}
		return vector;
	}

	/**
	 * Lists one entry per chat command, each with code 51 and the command's index as arg.
	 */
	private ObjectList buildAllItems() {
		ObjectList vector = new ObjectList();
		for (int i = 0; i < Strings.commands.length; ++i) {
			vector.add(new Attribute(Strings.commands[i], 51, i, this));
		}
		return vector;
	}

	/**
	 * Builds the settings menu. Each toggle's caption names the action that selecting it will
	 * take: the turn-off prefix while the feature is on, the turn-on prefix while it is off. The
	 * order is sound, auto attack, auto target, detail, lock, the second pet (only when
	 * secondPetIndex >= 0), the first pet, and then names.
	 */
	private ObjectList buildMenuEntries() {
		ObjectList vec = new ObjectList();
		this.btnPrivate = new Attribute(new StringBuffer(String.valueOf(Strings.turnOnPrefix))
				.append(Strings.autoTargetText).toString(), 25, this);
		if (Player2.autoTarget) {
			this.btnPrivate.caption = new StringBuffer(String.valueOf(Strings.turnOffPrefix))
					.append(Strings.autoTargetText).toString();
			this.btnPrivate.checked = true;
		}
		this.btnTalk = new Attribute(new StringBuffer(String.valueOf(Strings.turnOnPrefix))
				.append(Strings.autoAttackText).toString(), 18, this);
		if (Player2.autoAttack) {
			this.btnTalk.caption = new StringBuffer(String.valueOf(Strings.turnOffPrefix))
					.append(Strings.autoAttackText).toString();
			this.btnTalk.checked = true;
		}

		if (GameScreen.autoLock) {
			this.btnLock.caption = new StringBuffer(String.valueOf(Strings.turnOffPrefix)).append(Strings.lockText).toString();
		} else {
			this.btnLock.caption = new StringBuffer(String.valueOf(Strings.turnOnPrefix)).append(Strings.lockText).toString();
		}

		vec.add(new Attribute(Strings.soundSettingsText, 19, this));
		vec.add(this.btnTalk);
		vec.add(this.btnPrivate);
		vec.add(this.btnDetail);
		vec.add(this.btnLock);
		// When petSetting is 0, the entry reads turn off and sends arg 1. Otherwise it reads turn
		// on and sends arg 0. Case 44 passes that arg to setPetOption.
		this.btnPet = new Attribute(new StringBuffer(String.valueOf(Strings.turnOffPrefix))
				.append(Strings.petText).toString(), 44, 1, this);
		if (GameScreen.localPlayer.petSetting != 0) {
			this.btnPet = new Attribute(new StringBuffer(String.valueOf(Strings.turnOnPrefix))
					.append(Strings.petText).toString(), 44, 0, this);
		}
		if (Player2.secondPetIndex >= 0) {
			this.btnPet2 = new Attribute(new StringBuffer(String.valueOf(Strings.turnOffPrefix))
					.append(Strings.secondPetText).toString(), 45, 1, this);
			if (GameScreen.localPlayer.secondPetSetting != 0) {
				this.btnPet2 = new Attribute(new StringBuffer(String.valueOf(Strings.turnOnPrefix))
						.append(Strings.secondPetText).toString(), 45, 0, this);
			}
			vec.add(this.btnPet2);
		}
		vec.add(this.btnPet);
		if (GameScreen.showNames) {
			this.btnShowHud.caption = new StringBuffer(String.valueOf(Strings.turnOffPrefix)).append(Strings.showHudText).toString();
		} else {
			this.btnShowHud.caption = new StringBuffer(String.valueOf(Strings.turnOnPrefix)).append(Strings.showHudText).toString();
		}
		vec.add(this.btnShowHud);
		return vec;
	}

	/**
	 * Rebuilds the entries and puts them into the menu that is already open, so toggled captions
	 * update without reopening it.
	 */
	private void refreshMenu() {
		ObjectList vec = this.buildMenuEntries();
		GameCanvas.menu.setItems(vec);
	}

	/**
	 * Stops the player's movement before building the main action list. Skills appear only when
	 * the player knows at least one, and riding only when the player has mount info.
	 */
	public final ObjectList buildActionMenu() {
		GameScreen.localPlayer.stopMoving();
		ObjectList vec;
		(vec = new ObjectList()).add(this.btnStatus);
		vec.add(this.btnEffects);
		vec.add(this.btnMail);
		vec.add(this.btnCommand);
		vec.add(this.btnReport);
		vec.add(this.btnTouch);
		vec.add(this.btnPlayerMenu);
		if (Player2.skills.size() > 0) {
			vec.add(this.btnSkill);
		}
		if (GameScreen.localPlayer.mountInfo != null) {
			vec.add(this.btnRiding);
		}
		vec.add(this.btnFriend);
		vec.add(this.btnWorld);
		vec.add(this.btnAttack);
		vec.add(this.btnSystem);
		return vec;
	}

	public final void render(GameGraphics g) {
		// Shake is worked out again every frame. While shakeTicks is above 100, only y shakes. A
		// value of 101 is set to 0 and then decremented to -1, which stops the shaking. Values
		// from 1 to 100 shake both axes and count down to 0.
		GameScreen.shakeX = 0;
		GameScreen.shakeY = 0;

		if (Config2.shakeTicks > 0) {
			if (Config2.shakeTicks > 100) {
				GameScreen.shakeY += RandomUtil.randomSigned(3);
				if (Config2.shakeTicks == 101) {
					Config2.shakeTicks = 0;
				}
			} else {
				GameScreen.shakeY += RandomUtil.randomSigned(3);
				GameScreen.shakeX += RandomUtil.randomBetween(0, 2);
			}
			--Config2.shakeTicks;
		}

		g.translate(GameScreen.shakeX, GameScreen.shakeY);
		// After this translation, world coordinates land on the screen. Full-screen rectangles
		// below add camera.x and camera.y back in to cancel it.
		g.translate(-Arena.camera.x, -Arena.camera.y);

		// In the bubble scene, the backdrop and bands are centred at three quarters of the screen
		// height. With a height of 320 and barHeight 53, the centre is 240 and the band spans 187
		// to 293. Only the local player's effects are drawn, and the characters drawn are those
		// underwater plus the local player.
		if (GameScreen.bubbleMode != 0) {
			GameGraphics g2 = g;
			GameScreen this0 = this;
			g2 = (g = g2);
			g2.setColor(-13499120);
			g.fillRect(Arena.camera.x, Arena.camera.y, Config.screenWidth, Config.screenHeight);
			g.setColor(-697986);
			g.fillRect(Arena.camera.x, Arena.camera.y + Config.screenHeight / 4 * 3 - GameScreen.barHeight,
					Config.screenWidth, GameScreen.barHeight << 1);
			g.setColor(-690283);
			g.fillRect(Arena.camera.x, Arena.camera.y + Config.screenHeight / 4 * 3 - GameScreen.barHeight / 2,
					Config.screenWidth, GameScreen.barHeight);
			g.setColor(-3534275);
			g.fillRect(Arena.camera.x,
					Arena.camera.y + Config.screenHeight / 4 * 3 - GameScreen.barHeight - 8,
					Config.screenWidth, 8);
			g.fillRect(Arena.camera.x, Arena.camera.y + Config.screenHeight / 4 * 3 + GameScreen.barHeight,
					Config.screenWidth, 8);
			g.setColor(-5238730);
			g.fillRect(Arena.camera.x,
					Arena.camera.y + Config.screenHeight / 4 * 3 - GameScreen.barHeight - 12,
					Config.screenWidth, 4);
			g.fillRect(Arena.camera.x, Arena.camera.y + Config.screenHeight / 4 * 3 + GameScreen.barHeight + 8,
					Config.screenWidth, 4);
			g.setColor(-814166);
			// Draws one-pixel lines every 12 pixels, from 12 above the band to 12 below it.
			for (int j = Config.screenHeight / 4 * 3 - GameScreen.barHeight - 12; j < Config.screenHeight
					/ 4 * 3 + GameScreen.barHeight + 12; j += 12) {
				g.fillRect(Arena.camera.x, Arena.camera.y + j, Config.screenWidth, 1);
			}
			for (int i = 0; i < GameScreen.bubblesList.size(); ++i) {
				Particle bubble;
				// Only bubbles whose frame is 0 or 1 are drawn in this frame.
				if ((bubble = (Particle) GameScreen.bubblesList.get(i)).frame <= 1) {
					g.setColor(bubble.color);
					g.fillRect(
							Arena.camera.x + bubble.x - bubble.width / 2,
							Arena.camera.y + bubble.y - bubble.height / 2,
							bubble.width, bubble.height);
				}
			}
			for (int i = 0; i < GameScreen.effectsList.size(); ++i) {
				Entity actor;
				if ((actor = (Entity) GameScreen.effectsList.get(i)) == null
						|| actor.owner == null
						|| actor.owner != GameScreen.localPlayer
						|| actor.layer != -1 || actor.finished || actor.idle) {
					continue;
				}
				actor.paint(g);
			}
			RandomUtil.sortByY(GameScreen.playersList);
			for (int i = 0; i < GameScreen.playersList.size(); ++i) {
				GameCharacter character;
				if ((character = (GameCharacter) GameScreen.playersList
						.get(i)).expired
						|| (!(character.underwater || character == GameScreen.localPlayer))) {
					continue;
				}
				character.paint(g);
			}
			for (int i = 0; i < GameScreen.effectsList.size(); ++i) {
				Entity actor;
				if ((actor = (Entity) GameScreen.effectsList.get(i)) == null
						|| actor.owner == null
						|| actor.owner != GameScreen.localPlayer
						|| actor.layer < 0 || actor.finished || actor.idle) {
					continue;
				}
				actor.paint(g);
			}
		} else if (!(Config2.mapLoaded)) {
			GameGraphics g2 = g;
			if (Config2.mapType == 5) {
				Background.paint(g2);
			}
			if (Config2.mapType == 8) {
				Cutscene.paint(g2);
			}
		} else {
			GameGraphics g2 = g;
			GameScreen this0 = this;

			if (GameCanvas.mapAnimation != null) {
				GameCanvas.mapAnimation.paintBack(g2);
			}

			for (int i = 0; i < GameScreen.bossList.size(); ++i) {
				Slot boss;
				(boss = (Slot) GameScreen.bossList
						.get(i)).paint(g2, Arena.camera.x);
			}
			// From here on, later draws cover earlier ones, in this order: map layers 0 and 1,
			// tiles, the tint, animations, smoke, ground marks, layer 2, effects, and characters
			// merged with layer 3 by y. After them come the floating numbers, layers 4 and 5, and
			// finally the HUD.
			GameScreen.drawLayer(g2, 0);
			GameScreen.drawLayer(g2, 1);

			GameCanvas.tileMap.paint(g2);

			// The full-map tint covers columns*24 by rows*24 pixels. Otherwise, a positive clipW
			// tints only the clip rectangle.
			if (this0.clipFull) {
				g2.fillOverlay(0, 0, GameCanvas.tileMap.columns * 24, GameCanvas.tileMap.rows * 24, this0.clipColor);
			} else if (this0.clipW > 0) {
				g2.fillTinted(this0.clipX, this0.clipY, this0.clipW, this0.clipH,
						this0.clipColor);
			}

			if (GameCanvas.mapAnimation != null) {
				GameCanvas.mapAnimation.paintFront(g2);
			}

			if (GameScreen.overlayEffect != null) {
				GameScreen.overlayEffect.paintFront(g2);
			}

			// Only type-0 particles are drawn. The frame index variant*3+stage picks one of three
			// stages for each variant.
			for (int i = 0; i < GameScreen.particlesList.size(); ++i) {
				Particle steam;
				if ((steam = (Particle) GameScreen.particlesList
						.get(i)).type != 0) {
					continue;
				}
				BaseCanvas.smokeSheet.drawFrame(steam.variant * 3 + steam.stage, steam.x, steam.y, steam.frame, 3,
						g2);
			}

			ShipState.paintGroundMarks(g2);

			// PVP maps mark flagged characters with an icon on both sides
			if (Config2.mapType == 10 && !GameCanvas.frozen) {
				for (int i = 0; i < GameScreen.playersList.size(); ++i) {
					GameCharacter character;
					if (!(character = (GameCharacter) GameScreen.playersList
							.get(i)).isMarked()) {
						continue;
					}
					if (character.hidden) {
						continue;
					}
					// The icon is loaded the first time it is needed and kept in
					// ShipState.pvpIcon. It is then drawn twice, with transforms 0 and 2, half its
					// width to each side of the head.
					if (ShipState.pvpIcon == null) {
						ShipState.pvpIcon = ResourceLoader.loadImage("/interface/lol11.png");
						ShipState.pvpIcon.prepare();
					}
					g2.drawRegion(ShipState.pvpIcon, 0, 0, ShipState.pvpIcon.width,
							ShipState.pvpIcon.height, 0, character.headX
									- ShipState.pvpIcon.width / 2, character.headY,
							3);
					g2.drawRegion(ShipState.pvpIcon, 0, 0, ShipState.pvpIcon.width,
							ShipState.pvpIcon.height, 2, character.headX
									+ ShipState.pvpIcon.width / 2, character.headY,
							3);
				}
			}

			GameScreen.drawLayer(g2, 2);

			for (int i = 0; i < GameScreen.effectsList.size(); ++i) {
				Entity actor;
				if ((actor = (Entity) GameScreen.effectsList
						.get(i)) == null || actor.layer != -1 || actor.finished
						|| actor.idle) {
					continue;
				}
				actor.paint(g2);
			}

			for (int i = 0; i < GameScreen.bulletsList.size(); ++i) {
				Shot bullet;
				if ((bullet = (Shot) GameScreen.bulletsList
						.get(i)) != null) {
					bullet.paintBack(g2);
				}
			}

			// Characters and layer-3 objects are merged in order of their y position
			RandomUtil.sortByY(GameScreen.playersList);
			// Both lists must already be sorted by y, which is why playersList is sorted just
			// above. Each pass draws whichever item is nearer the top. Example: a character at y
			// 200 with sortOffset 5, against a drawable at y 210 with depthBias 0, gives 205 <
			// 210, so the character is drawn first.
			this0.playerIndex = 0;
			this0.moverIndex = 0;
			this0.sentinel.y = 10000;
			GameScreen.defaultDrawable.y = 10000;
			while (this0.playerIndex < GameScreen.playersList.size()
					|| this0.moverIndex < Config2.layers[3].size()) {
				try {
					this0.drawCharacter = this0.sentinel;
					GameScreen.currentDrawable = GameScreen.defaultDrawable;
					if (this0.playerIndex < GameScreen.playersList.size()) {
						this0.drawCharacter = (GameCharacter) GameScreen.playersList
								.get(this0.playerIndex);
					}
					if (this0.moverIndex < Config2.layers[3].size()) {
						GameScreen.currentDrawable = (Drawable) Config2.layers[3]
								.get(this0.moverIndex);
					}
					// Drawables with sortMode 1 are compared without Config2.depthBias. A null
					// drawable entry always lets the character go first.
					if ((GameScreen.currentDrawable == null
							|| (GameScreen.currentDrawable.sortMode != 1 && this0.drawCharacter.y
									+ this0.drawCharacter.sortOffset < GameScreen.currentDrawable.y
									+ Config2.depthBias) || (GameScreen.currentDrawable.sortMode == 1 && this0.drawCharacter.y
							+ this0.drawCharacter.sortOffset < GameScreen.currentDrawable.y))) {
						++this0.playerIndex;
						// When the drawable entry is null, its cursor moves on together with the
						// player cursor, so the null entry is stepped over.
						if (GameScreen.currentDrawable == null) {
							++this0.moverIndex;
						}
						// The cursor moves on before the visibility check, so characters that are
						// off screen and unmarked are skipped without stalling the loop.
						if (!GameScreen.isVisibleTarget(this0.drawCharacter)) {
							continue;
						}
						GameCharacter character = this0.drawCharacter;
						this0.drawCharacter.paint(g2);
					} else {
						++this0.moverIndex;
						if (!GameScreen.currentDrawable.isActive()) {
							continue;
						}
						GameScreen.currentDrawable.paint(g2);
					}
				} catch (Exception except) {
				}
			}

			if (GameScreen.weatherEffect != null) {
				GameScreen.weatherEffect.paintBack(g2);
			}

			for (int i = 0; i < Config2.statusEffects.size(); ++i) {
				Particle effect = (Particle) Config2.statusEffects.get(i);
				// Status icons are 12x16 pixels and drift by dx and dy once per frame for six
				// frames, then jump back. With dx 2, the offsets run 0, 2, 4, 6, 8, 10 and then 0
				// again.
				g2.drawRegion(
						BaseCanvas.statusIcons,
						0,
						0,
						12,
						16,
						Config2.iconTransforms[effect.frame],
						effect.x + GameCanvas.frameCount % 6 * effect.dx,
						effect.y + GameCanvas.frameCount % 6
								* effect.dy, 3);
				BaseCanvas.drawText(g2,
						effect.text, effect.textX + GameCanvas.frameCount % 6 * effect.dx,
						effect.textY + GameCanvas.frameCount % 6 * effect.dy,
						effect.age);
			}

			for (int i = 0; i < GameScreen.effectsList.size(); ++i) {
				Entity actor;
				if ((actor = (Entity) GameScreen.effectsList
						.get(i)) == null || actor.layer != 0 || actor.finished
						|| actor.idle) {
					continue;
				}
				actor.paint(g2);
			}

			for (int i = 0; i < GameScreen.bulletsList.size(); ++i) {
				Shot bullet;
				if ((bullet = (Shot) GameScreen.bulletsList
						.get(i)) != null) {
					bullet.paintFront(g2);
				}
			}

			for (int i = 0; i < GameScreen.numbersList.size(); ++i) {
				Entity actor;
				if ((actor = (Entity) GameScreen.numbersList
						.get(i)) == null || actor.layer != 0 || actor.finished
						|| actor.idle) {
					continue;
				}
				actor.paint(g2);
			}

			for (int i = 0; i < GameScreen.numbersList.size(); ++i) {
				Entity actor;
				if ((actor = (Entity) GameScreen.numbersList
						.get(i)) == null || actor.layer != 1 || actor.finished
						|| actor.idle) {
					continue;
				}
				actor.paint(g2);
			}

			if (GameCanvas.overlayScreen != null) {
				GameCanvas.overlayScreen.render(g2);
			}

			GameScreen.drawLayer(g2, 4);

			GameScreen.drawLayer(g2, 5);

			for (int i = 0; i < GameScreen.effectsList.size(); ++i) {
				Entity actor;
				if ((actor = (Entity) GameScreen.effectsList
						.get(i)) == null || actor.layer != 1 || actor.finished
						|| actor.idle) {
					continue;
				}
				actor.paint(g2);
			}

			// Hiding layer 1 removes the selection and target info, and hiding layer 2 removes
			// name tags. allLayersHidden hides both.
			if (!GameScreen
					.isLayerHidden((byte) 1)) {
				if (GameScreen.interactTarget != null
						&& GameScreen.viewMode == 0) {
					// Kinds 0 and 2 get the selection marker. Kinds 0 and 1 get the info panel,
					// unless their state is 4.
					if (GameScreen.interactTarget.kind == 0 || GameScreen.interactTarget.kind == 2) {
						GameScreen.interactTarget.paintSelection(g2, GameScreen.interactTarget.markerFrame, 1);
					}
					if (GameScreen.interactTarget.state != 4
							&& (GameScreen.interactTarget.kind == 0 || GameScreen.interactTarget.kind == 1)) {
						GameScreen.interactTarget.paintInfo(g2);
					}
				}
			}

			if (!GameScreen
					.isLayerHidden((byte) 2)) {
				for (int i = 0; i < GameScreen.playersList.size(); ++i) {
					GameCharacter character;
					if (((character = (GameCharacter) GameScreen.playersList
							.get(i)) == GameScreen.localPlayer && Player2.godMode)
							|| character.nameTag == null) {
						continue;
					}
					character.nameTag.paint(g2);
				}
			}

			ShipState.paintMessages(g2, true);
			// The HUD is drawn only while this screen is the current one. View mode 0 gets the
			// full HUD, and other modes get the spectator HUD.
			if (GameCanvas.currentScreen == this0) {
				if (GameScreen.viewMode == 0) {
					if (Config2.mapType != 3
							&& !GameScreen
									.isLayerHidden((byte) 1)) {
						ShipState.paintTargetInfo(g2);
					}
					GameCanvas.paintDialogs(g2);
					if (GameCanvas.currentScreen == GameCanvas.gameScreen
							&& Config2.mapType != 3
							&& !GameScreen
									.isLayerHidden((byte) 1)
							&& !GameCanvas.menu.visible && GameCanvas.activeDialog == null
							&& GameCanvas.activePopup == null) {
						ShipState.beginHud(g2, 0, 0);
						this0.shipState.paint(g2);
						ShipState.endHud(g2);
					}
					// Map type 3 replaces the status bar with a progress bar and a centred score
					// line.
					if (Config2.mapType == 3) {
						ShipState.paintProgress(g2, Config2.progress, Config2.progressMax, Config.centerX - 47,
								Config.screenHeight / 8, 100, 12, 15);
						Fonts.defaultFont.drawString(g2, Player2.scoreText, Config.centerX,
								Config.screenHeight / 8 - 10, 2);
					} else if (!GameScreen
							.isLayerHidden((byte) 1)) {
						if (!GameScreen.spectatorMode) {
							ShipState.paintStatusBar(g2);
							boolean black = true;
							// In the compact HUD, paintInfo is called with its black flag set to
							// false.
							if (GameCanvas.compactHud) {
								black = false;
							}
							ShipState.paintInfo(g2, 3,
									3 + GameScreen.hudOffset, black,
									Fonts.hudFont);
						} else {
							ShipState.paintSpectatorInfo(g2, GameScreen.localPlayer, GameScreen.spectateTarget);
						}
					}
				} else if (GameCanvas.currentScreen == GameCanvas.gameScreen
						&& !GameCanvas.menu.visible && GameCanvas.activeDialog == null) {
					GameCanvas.paintDialogs(g2);
					ShipState.paintSpectatorHud(g2);
					if (GameCanvas.touchScreen) {
						super.paintTouchCommands(g2);
					}
				}
				GameCanvas.paintDialogs(g2);

				if (!GameScreen
						.isLayerHidden((byte) 1)) {
					this0.shipState.paintOverlay(g2);
				}

				if (GameCanvas.activeDialog == null
						&& GameCanvas.activePopup == null
						&& !GameCanvas.menu.visible) {
					if (GameCanvas.touchScreen)
						this0.paintTouchCommands(g2);
					else
						this0.paintCommands(g2);
				}

				ShipState.paintTopBar(g2);
				if (ShipState.infoOverride == null) {
					ShipState.paintInfo(g2,
							Config.centerX - ShipState.infoWidth / 2, 0 + GameScreen.hudOffset,
							false, ShipState.infoFont);
				}

				if (!GameScreen
						.isLayerHidden((byte) 1)) {
					// Each boss slot is drawn as a panel at the right edge, at x = screenWidth -
					// width - 2. Its icon cycles through three frames, changing every three
					// frames: 12 to 14 in state 0 and 15 to 17 otherwise. For example, frameCount
					// 7 gives 7/3%3 = 2, so frame 14 or 17. The hp and mp bars sit 13 and 18
					// pixels below the slot's top.
					for (int i = 0; i < GameScreen.bossList.size(); ++i) {
						Slot slot = (Slot) GameScreen.bossList.get(i);
						int y = slot.top + GameScreen.hudOffset;
						int x = Config.screenWidth - slot.width - 2;
						int w = Fonts.defaultFont.stringWidth(slot.name);
						BaseCanvas.drawPanel(g2, x, y - 1, slot.width, 26);
						if (slot.state == 0) {
							BaseCanvas.iconSheet.drawFrame(12 + GameCanvas.frameCount / 3 % 3, x
									+ slot.width / 2
									- w / 2 - 4,
									y + 6, 0, 3, g2);
						} else {
							BaseCanvas.iconSheet.drawFrame(15 + GameCanvas.frameCount / 3 % 3, x
									+ slot.width / 2
									- w / 2 - 4,
									y + 6, 0, 3, g2);
						}

						BaseCanvas.drawText(g2, slot.name, x + slot.width / 2 + 6, y, 2);
						y += 13;
						ShipState.paintBar(g2, (byte) 1, slot.hp, slot.maxHp,
								x + (slot.width - 44) / 2, y, 10, 4, 44,
								-1, false, 0, false, 0);
						y += 5;
						ShipState.paintBar(g2, (byte) 2, slot.mp, slot.maxMp,
								x + (slot.width - 44) / 2, y, 10, 4, 44,
								-1, false, 0, false, 0);
					}
				}
			}
		}

		// paintTop runs last in every mode, including the bubble scene and the unloaded map.
		shipState.paintTop(g);
	}

	/**
	 * A character counts as visible when it is on screen or marked. A null character is never
	 * visible. update() uses this to age characters and render() uses it to skip them.
	 */
	private static boolean isVisibleTarget(GameCharacter target) {
		if (target == null) {
			return false;
		}
		if (GameCharacter.isOnScreen(target)) {
			return true;
		}
		if (target.isMarked()) {
			return true;
		}
		return false;
	}

	/**
	 * Paints every active drawable in Config2.layers[layerIdx], in list order. It uses the static
	 * currentDrawable as its loop variable.
	 */
	private static void drawLayer(GameGraphics g, int layerIdx) {
		for (int j = 0; j < Config2.layers[layerIdx].size(); ++j) {
			if (!(currentDrawable = (Drawable) Config2.layers[layerIdx].get(j))
					.isActive()) {
				continue;
			}
			currentDrawable.paint(g);
		}
	}

	public final void update() {
		// While the map is not loaded, map type 5 only updates the background and returns. Only
		// type 8 goes on, after its cutscene update, to drain the move events.
		if (!Config2.mapLoaded) {
			GameScreen this0 = this;
			if (Config2.mapType == 5) {
				Background.update();
			}
			if (Config2.mapType == 8) {
				Cutscene.update();
			} else {
				return;
			}
			int j = 0;
			// j never moves off 0. Each pass removes the head of the list, so the loop ends once
			// the list is empty.
			while (j < GameScreen.movingObjectsList.size()) {
				ParticleEffect eff;
				if (!(eff = (ParticleEffect) GameScreen.movingObjectsList
						.get(j)).handled) {
					GameScreen.applyMoveEvent(eff);
				}
				GameScreen.movingObjectsList.removeAt(j);
			}
			return;
		}
		if (GameCanvas.overlayScreen != null) {
			GameCanvas.overlayScreen.update();
		}
		for (int i = 0; i < GameScreen.bossList.size(); ++i) {
			Slot boss;
			(boss = (Slot) GameScreen.bossList.get(i)).update();
		}
		// The fade keeps advancing while fadeStep is above -5.
		if (ShipState.fadeStep > -5) {
			ShipState.updateFade();
		}

		if (GameCanvas.mapAnimation != null) {
			GameCanvas.mapAnimation.update();
			GameCanvas.mapAnimation.animate();
		}

		// Only layer-3 drawables whose sortMode is 1 are updated here.
		for (int i = 0; i < Config2.layers[3].size(); ++i) {
			Drawable drawable;
			if ((drawable = (Drawable) Config2.layers[3].get(i)).sortMode != 1
					&& drawable.sortMode != 1) {
				continue;
			}
			drawable.update();
		}
		int j = 0;
		while (j < GameScreen.movingObjectsList.size()) {
			ParticleEffect eff;
			if (!(eff = (ParticleEffect) GameScreen.movingObjectsList
					.get(j)).handled) {
				GameScreen.applyMoveEvent(eff);
			}
			GameScreen.movingObjectsList.removeAt(j);
		}
		// Packet layout: attacker id (short) and kind (byte), hp and mp (int), skill id (short),
		// and target count (byte). Each target then has id (short), kind (byte), hp (int), mp
		// (int, only when pk.type is 0), a second hp (int) and a node count (byte), followed by x,
		// y and time (shorts) for each node.
		try {
			int i = 0;
			while (i < GameScreen.firingObjectsList.size()) {
				NetMessage pk = (NetMessage) GameScreen.firingObjectsList.get(i);
				try {
					GameCharacter character;
					if (!BattleState.active) {
						// If battle is inactive, the loop stops and the packet stays queued
						// unread, so it is retried on the next frame.
						break;
					}
					if ((character = GameCharacter.find(
									(int) pk.reader().readShort(),
									pk.reader().readByte())) == null) {
						// A packet whose attacker is unknown is dropped, as its id and kind are
						// already read.
						GameScreen.firingObjectsList.removeAt(i);
						continue;
					}
					if (GameCanvas.frozen
							&& GameScreen.localPlayer != character
							&& GameCharacter.distance(GameScreen.localPlayer.x,
									GameScreen.localPlayer.y,
									character.x, character.y) >= 240) {
						// While frozen, skills from characters 240 or more away from the local
						// player are not played. The packet is dropped and the next one is read.
						GameScreen.firingObjectsList.removeAt(i);
						continue;
					}
					// The flash starts only when the character was out of combat. Each packet
					// resets its combat timer to 150.
					if (character.combatTicks <= 0) {
						character.flashTicks = 20;
					}
					character.combatTicks = 150;
					character.hp = pk.reader().readInt();
					character.mp = pk.reader().readInt();
					short skillId = pk.reader().readShort();
					byte total;
					// A count of zero or less drops the packet without playing any skill.
					if ((total = pk.reader().readByte()) <= 0) {
						GameScreen.firingObjectsList.removeAt(i);
						continue;
					}
					ObjectList targets = new ObjectList();
					for (int n = 0; n < total; ++n) {
						short objectId = pk.reader().readShort();
						byte kind = pk.reader().readByte();
						Spawn target = new Spawn(objectId, kind);
						int hp = pk.reader().readInt();
						int mp = 0;
						if (pk.type == 0) {
							mp = pk.reader().readInt();
						}
						int hp2 = pk.reader().readInt();
						byte nodes = pk.reader().readByte();
						target.pathX = new int[nodes];
						target.pathY = new int[nodes];
						target.pathTime = new int[nodes];
						for (int k = 0; k < nodes; ++k) {
							target.pathX[k] = pk.reader().readShort();
							target.pathY[k] = pk.reader().readShort();
							target.pathTime[k] = pk.reader().readShort();
						}
						// setStats takes hp, then the second hp, then mp, which is not the order
						// they were read in.
						target.setStats(hp, hp2, mp);
						targets.add(target);
					}
					character.useSkill(new Packet((short) -1, skillId), targets);
				} catch (Exception e2) {
				}
				// A packet is removed whether its skill played or reading it threw, so a bad
				// packet is never retried.
				GameScreen.firingObjectsList.removeAt(i);
			}
		} catch (Exception e2) {
		}

		// Live characters are updated and their sortY is refreshed. Kind-0 characters count the
		// frames they stay unseen and expire after 1000 in a row. In spectator mode, the first
		// other kind-0 character becomes spectateTarget if none is set.
		for (int i = 0; i < GameScreen.playersList.size(); ++i) {
			GameCharacter character;
			if ((character = (GameCharacter) GameScreen.playersList
					.get(i)) != null && !character.expired) {
				character.update();
				character.sortY = character.y + character.sortOffset;
				if (character.kind != 0) {
					continue;
				}
				if (GameScreen.isVisibleTarget(character)) {
					character.idleTicks = 0;
				} else {
					++character.idleTicks;
				}
				if (character.idleTicks >= 1000) {
					character.expired = true;
				}
				if (!GameScreen.spectatorMode
						|| character == GameScreen.localPlayer
						|| GameScreen.spectateTarget != null) {
					continue;
				}
				GameScreen.spectateTarget = character;
				continue;
			} else if (GameCanvas.frozen) {
				GameScreen.playersList.removeAt(i);
				--i;
				continue;
			} else if (character != null && character.fadeTicks > 0) {
				--character.fadeTicks;
				character.update();
				character.sortY = character.y + character.sortOffset;
				continue;
			}
			GameScreen.playersList.removeAt(i);
			--i;
		}

		for (int i = 0; i < GameScreen.bulletsList.size(); ++i) {
			Shot bullet;
			if ((bullet = (Shot) GameScreen.bulletsList
					.get(i)) != null) {
				bullet.update();
				if (bullet.finished) {
					GameScreen.bulletsList.removeAt(i);
					--i;
				}
			}
		}

		// Null and finished effects are removed. Idle ones stay in the list without being updated
		// or counted, so visibleCount counts only active effects.
		GameScreen.visibleCount = 0;
		for (int i = 0; i < GameScreen.effectsList.size(); ++i) {
			Entity actor;
			if ((actor = (Entity) GameScreen.effectsList
					.get(i)) == null || actor.finished) {
				GameScreen.effectsList.removeAt(i);
				--i;
			} else {
				if (actor.idle) {
					continue;
				}
				++GameScreen.visibleCount;
				actor.update();
			}
		}

		for (int i = 0; i < GameScreen.numbersList.size(); ++i) {
			Entity actor;
			if ((actor = (Entity) GameScreen.numbersList
					.get(i)) == null || actor.finished || actor.idle) {
				continue;
			}
			actor.update();
		}

		// When statusTimer reaches 0 on this frame, the close button leaves the centre command,
		// but only if it is still the one shown there.
		if (GameScreen.statusTimer > 0
				&& --GameScreen.statusTimer == 0) {
			if (this.centerCommand == this.btnBarcode) {
				this.centerCommand = null;
			}
		}

		// The camera target is chosen in this order: drag scrolling, then following in view mode 0
		// unless locked, then scrolling in other modes without a target, then the chosen
		// cameraTarget.
		if (GameScreen.dragging) {
			Arena.camera.scrollTo(GameScreen.dragStartX
					- GameScreen.dragOffsetX,
					GameScreen.dragStartY
							- GameScreen.dragOffsetY,
					GameScreen.isZoomed());
		} else if (GameScreen.viewMode == 0) {
			if (!GameScreen.cameraLocked) {
				boolean done = false;
				// While statusTimer runs and more than one character exists, the camera focuses on
				// the first other character, or on map 59 the first kind-1 character. Outside map
				// 59, the close button is created once.
				if (GameScreen.statusTimer > 0) {
					if (GameScreen.playersList.size() > 1) {
						for (int i = 0; i < GameScreen.playersList.size(); ++i) {
							GameCharacter target;
							if (GameCanvas.tileMap.mapId == 59) {
								if ((target = (GameCharacter) GameScreen.playersList.get(i)).kind != 1) {
									continue;
								}
							} else {
								if ((target = (GameCharacter) GameScreen.playersList.get(i)) == GameScreen.localPlayer) {
									continue;
								}
							}
							// Focus offsets place the target half a screen from the left and two
							// thirds of the way down. For a height of 320, that is 320/3 = 106,
							// then 106<<1 = 212 pixels.
							Arena.camera.focusOn(target.x - Config.screenWidth / 2,
									target.y - (Config.screenHeight / 3 << 1));
							done = true;
							break;
						}
						if (this.btnBarcode == null
								&& GameCanvas.tileMap.mapId != 59) {
							this.btnBarcode = new Attribute(Strings.closeText, 47, this);
							GameCanvas.gameScreen.centerCommand = GameCanvas.gameScreen.btnBarcode;
							GameCanvas.gameScreen.btnBarcode = BaseCanvas.withIcon(GameCanvas.gameScreen.btnBarcode, 0);
						}
					}
				}
				if (!done) {
					// Map type 7 places the player four fifths of the way down instead: 320/5 =
					// 64, then 64<<2 = 256.
					if (Config2.mapType == 7) {
						Arena.camera.focusOn(GameScreen.localPlayer.x
								- Config.screenWidth / 2,
								GameScreen.localPlayer.y
										- (Config.screenHeight / 5 << 2));
					} else {
						Arena.camera.focusOn(GameScreen.localPlayer.x
								- Config.screenWidth / 2,
								GameScreen.localPlayer.y
										- (Config.screenHeight / 3 << 1));
					}
				}
			}
		} else if (GameScreen.cameraTarget == null) {
			Arena.camera.scrollTo(GameScreen.dragStartX
					- GameScreen.dragOffsetX,
					GameScreen.dragStartY
							- GameScreen.dragOffsetY,
					GameScreen.isZoomed());
		} else {
			Arena.camera.focusOn(GameScreen.cameraTarget.x
					- Config.screenWidth / 2, GameScreen.cameraTarget.y
					- (Config.screenHeight / 3 << 1));
		}
		// The camera is updated after its target is chosen, every frame and in every mode.
		Arena.camera.update();

		if (GameScreen.interactTarget != null
				&& GameScreen.interactTarget.isGone()) {
			GameScreen.interactTarget = null;
			this.centerCommand = null;
		}

		// count is fixed before the loop, so effects queued during prepare() wait until the next
		// frame. An effect whose prepare() returns false is taken off the queue without being
		// retried.
		int count = GameScreen.pendingEffects.size();
		for (int i = 0; i < count; ++i) {
			Entity effect;
			if ((effect = (Entity) GameScreen.pendingEffects.get(0))
					.prepare()) {
				int pos;
				// findFreeSlot returns the list size when there is no idle slot, and then the
				// effect is appended. Otherwise it goes in at that index with insertAt.
				if ((pos = findFreeSlot(GameScreen.effectsList)) == GameScreen.effectsList
						.size()) {
					GameScreen.effectsList.add(effect);
				} else {
					GameScreen.effectsList.insertAt(effect, pos);
				}
			}
			GameScreen.pendingEffects.removeAt(0);
		}

		ShipState.updateMessages();
		ShipState.updateNotices();
		ShipState.updateEffects();

		if (GameScreen.weatherEffect != null) {
			GameScreen.weatherEffect.update();
		}

		if (GameScreen.overlayEffect != null) {
			GameScreen.overlayEffect.animate();
		}

		for (int i = 0; i < GameScreen.particlesList.size(); ++i) {
			Particle particle = (Particle) GameScreen.particlesList
					.get(i);
			Particle particle2 = particle;
			// Each particle ages once per frame. For example, lifetime 18 reaches stage 1 at age
			// 12 and stage 2 at age 15. It is removed at age 18 when more than 20 particles exist,
			// otherwise at age 28 (past 27), and never lives past age 100.
			particle.age++;

			if (particle2.type == 0) {
				if (particle2.age == particle2.lifetime / 6 << 2) {
					particle2.stage = 1;
				}
				if (particle2.age == particle2.lifetime / 6 * 5) {
					particle2.stage = 2;
				}
				if (particle2.age >= particle2.lifetime && GameScreen.particlesList.size() > 20
						|| particle2.age > particle2.lifetime + particle2.lifetime / 2
						|| particle2.age >= 100) {
					GameScreen.particlesList.remove(particle2);
					--i;
				}
			}
		}

		if (GameScreen.bubbleMode != 0) {
			Particle bubble;
			for (int i = 0; i < GameScreen.bubblesList.size(); ++i) {
				(bubble = (Particle) GameScreen.bubblesList
						.get(i)).update();
				// A bubble that passes x -10 comes back on the right, offset by up to a quarter
				// screen width. Its y becomes 5 + i*10 plus up to 4 either way, and it is
				// initialised again for that height.
				if (bubble.x >= -10) {
					continue;
				}
				bubble.x = Config.screenWidth + RandomUtil.random(Config.screenWidth / 4);
				bubble.y = 5 + i * 10 + RandomUtil.randomSigned(4);
				GameScreen.initBubble(bubble);
			}
		}
		// While an info panel is waiting, frames are counted only when no dialog is open and this
		// screen is current. At 50 frames, the detail button fires, which is code 57 and opens the
		// InfoPanel.
		if (GameCanvas.showInfoPending == 1) {
			if (GameCanvas.activeDialog == null && GameCanvas.currentScreen == this) {
				++GameScreen.autoIdleTicks;
			}
			if (GameScreen.autoIdleTicks >= 50) {
				GameCanvas.showInfoPending = 0;
				GameCanvas.gameScreen.btnDetail.perform();
			}
		}

		// caches are trimmed in stages spread over a 4000-frame cycle
		int phase;
		// At phase 3999 stage 1 runs, at 1000 stage 2, at 2000 stage 3 and at 3000 stage 4, while
		// phase 2100 syncs the player list with the server.
		if ((phase = GameCanvas.frameCount % 4000) == 3999) {
			GameScreen.cleanupAssets(1);
		} else if (phase == 1000) {
			GameScreen.cleanupAssets(2);
		} else if (phase == 1000 * 2) {
			GameScreen.cleanupAssets(3);
		} else if (phase == 1000 * 3) {
			GameScreen.cleanupAssets(4);
		} else if (phase == 2100) {
			EventBus.getInstance().syncPlayers(GameScreen.playersList);
		}

		// The reload countdown drops by one each frame. At 10, the tile map is refreshed and every
		// layer is sorted by y again, which the render merge depends on. A reloadTimer of exactly
		// 1000 causes an immediate refresh and resets the timer.
		if (PacketHandler.reloadCountdown > 0) {
			if (Config2.reloadTimer == 1000) {
				Config2.reloadTimer = 0;
				GameCanvas.tileMap.refresh();
			}
			if (--PacketHandler.reloadCountdown == 10) {
				GameCanvas.tileMap.refresh();
				for (int i = 0; i < Config2.layers.length; ++i) {
					RandomUtil.sortByY(Config2.layers[i]);
				}
			}
		}
	}

	/**
	 * Returns false when over 100 effects were active last frame, or over 20 while frozen. The
	 * spawn methods use this to skip effects from anyone but the local player.
	 */
	private static boolean canDrawEffects() {
		boolean result = true;
		if ((GameCanvas.frozen && GameScreen.visibleCount > 20)
				|| GameScreen.visibleCount > 100) {
			result = false;
		}
		return result;
	}

	/**
	 * Marks every queued move event with this objectId and kind 0 as handled, so update() drops it
	 * without applying it.
	 */
	public static void markMoveEventDone(short objectId, byte attackKind) {
		for (int i = 0; i < GameScreen.movingObjectsList.size(); ++i) {
			ParticleEffect eff;
			if ((eff = (ParticleEffect) GameScreen.movingObjectsList
					.get(i)).objectId == objectId && eff.kind == 0) {
				eff.handled = true;
			}
		}
	}

	/**
	 * Each stage trims one group of caches to 120 entries (240 for animation frames) and then
	 * calls System.gc(). Stage 1 also marks idle effects as finished, so update() removes them.
	 * Stage 3 marks idle floating numbers as finished, so findFreeSlot no longer reuses them.
	 */
	public static void cleanupAssets(int stage) {
		if (stage == 0 || stage == 1) {
			ResourceCache.trimImages(Shot.images, 120, false);
			ResourceCache.trim(
					ResourceCache.skillImages, 120, false);
			ResourceCache.trim(ResourceCache.skillFrames, 120, false);
			ResourceCache.trim(ResourceCache.skillData, 120, false);
			for (int i = 0; i < GameScreen.effectsList.size(); ++i) {
				Entity effect;
				if (!(effect = (Entity) GameScreen.effectsList
						.get(i)).idle) {
					continue;
				}
				effect.finished = true;
			}
		} else if (stage == 0 || stage == 2) {
			ResourceCache.trim(ResourceCache.itemImages, 120, false);
			ResourceCache.trim(ResourceCache.itemIcons, 120, false);
			AnimationCache.trim(
					AnimationCache.frames, 240);
			ResourceCache.trim(ResourceCache.itemData, 120, false);
		} else if (stage == 0 || stage == 3) {
			ResourceCache.trim(ResourceCache.npcImages, 120, false);
			ResourceCache.trim(ResourceCache.npcFrames, 120, false);
			ResourceCache.trim(ResourceCache.npcData, 120, false);
			ResourceCache.trim(ResourceCache.npcIcons, 120, false);
			for (int i = 0; i < GameScreen.numbersList.size(); ++i) {
				Entity effect;
				if (!(effect = (Entity) GameScreen.numbersList
						.get(i)).idle) {
					continue;
				}
				effect.finished = true;
			}
		} else if (stage == 0 || stage == 4) {
			ResourceCache.trim(ResourceCache.mapImages, 120, false);
			ResourceCache.trim(ResourceCache.mapTiles, 120, false);
			ResourceCache.trim(ResourceCache.mapObjects, 120, false);
			ResourceCache.trim(ResourceCache.mapData, 120, false);
		}
		System.gc();
	}

	/**
	 * An unknown character is created at the event position: a Monster for kind 1, or a PlayerShip
	 * facing 0 or 2 at random for kinds 0 and 2. Its details are then requested from the server.
	 * Events of other kinds for unknown ids are ignored.
	 */
	private static void applyMoveEvent(ParticleEffect eff) {
		GameCharacter character;
		if ((character = GameCharacter.find((int) eff.objectId,
				eff.kind)) == null) {
			if (eff.kind == 1) {
				GameCharacter character2;
				Monster monster = (Monster) (character2 = new Monster(
						eff.objectId, eff.x, eff.y));
				GameScreen.playersList.add(monster);
				EventBus.getInstance().requestMonster(eff.objectId);
				character2.spawnTime = GameCanvas.timestamp;
			} else if (eff.kind == 0 || eff.kind == 2) {
				GameCharacter character2;
				(character2 = new PlayerShip(eff.objectId, eff.kind, "",
						eff.x, eff.y)).facing = RandomUtil
						.random(2) == 0 ? 0 : 2;
				GameScreen.playersList.add(character2);
				EventBus.getInstance().requestPlayer(eff.objectId);
				character2.spawnTime = GameCanvas.timestamp;
			}
		} else if (GameCharacter.distance(character.serverX, character.serverY,
				eff.x,
				eff.y) >= character.syncRange) {
			// For the local player, only the server position is recorded and flagged. Other
			// characters get a new target, unless their state is 2 or 4 or they are running an
			// action.
			if (character == GameScreen.localPlayer) {
				character.serverX = eff.x;
				character.serverY = eff.y;
				character.positionChanged = true;
			} else if (character.state != 2
					&& character.state != 4
					&& character.currentAction == null) {
				// A negative moveDelay becomes frameCount%10+1, which is from 1 to 10, so
				// characters arriving in the same frame do not all start moving together.
				if (character.moveDelay < 0) {
					character.moveDelay = GameCanvas.frameCount % 10 + 1;
				}
				character.targetX = eff.x;
				character.targetY = eff.y;
			}
		}
	}

	/**
	 * In view mode 0, input goes to the local player. In other modes, held direction keys pan 10
	 * pixels per frame, one axis at a time, with key 0 taking priority, then 2, 1 and 3.
	 */
	public final void handleInput() {
		if (GameScreen.viewMode == 0) {
			if (GameScreen.localPlayer != null) {
				GameScreen.localPlayer.processInput();
			}
		} else {
			boolean walk = false;
			if (GameCanvas.isKeyHeld(0)) {
				GameScreen.dragOffsetX += 10;
				walk = true;
			} else if (GameCanvas.isKeyHeld(2)) {
				GameScreen.dragOffsetX -= 10;
				walk = true;
			} else if (GameCanvas.isKeyHeld(1)) {
				GameScreen.dragOffsetY += 10;
				walk = true;
			} else if (GameCanvas.isKeyHeld(3)) {
				GameScreen.dragOffsetY -= 10;
				walk = true;
			}
			if (walk) {
				GameScreen.dragTimer = 40;
				// The first frame with a key held only starts the drag, recording the camera
				// position and zeroing the offsets, so the step added on that frame is discarded.
				if (!GameScreen.dragging) {
					GameScreen.dragStartX = Arena.camera.x;
					GameScreen.dragStartY = Arena.camera.y;
					GameScreen.dragOffsetX = 0;
					GameScreen.dragOffsetY = 0;
					GameScreen.dragging = true;
				} else {
					// Keeps the camera inside 0 to maxX and 0 to maxY. Example: dragStartX 30 with
					// offset 40 gives -10, so the offset becomes 30 and the camera stops at x 0.
					if (GameScreen.dragStartX - GameScreen.dragOffsetX <= 0) {
						GameScreen.dragOffsetX = GameScreen.dragStartX;
					}
					if (GameScreen.dragStartX - GameScreen.dragOffsetX >= Arena.camera.maxX) {
						GameScreen.dragOffsetX = GameScreen.dragStartX
								- Arena.camera.maxX;
					}
					if (GameScreen.dragStartY - GameScreen.dragOffsetY <= 0) {
						GameScreen.dragOffsetY = GameScreen.dragStartY;
					}
					if (GameScreen.dragStartY - GameScreen.dragOffsetY >= Arena.camera.maxY) {
						GameScreen.dragOffsetY = GameScreen.dragStartY
								- Arena.camera.maxY;
					}
				}
			}
		}
		super.handleInput();
	}

	/**
	 * Runs the base frame logic, then passes key handling to the background while the map is
	 * unloaded (types 5 and 8), or to the HUD in normal or spectator form.
	 */
	public final void onFrame() {
		super.onFrame();
		if (!(Config2.mapLoaded)) {
			if (Config2.mapType == 5 || Config2.mapType == 8) {
				Background.handleKeys();
			}
		} else if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
			if (GameScreen.viewMode == 0) {
				this.shipState.handleKeys();
			} else {
				this.shipState.handleSpectatorKeys();
			}
		}
	}

	/**
	 * The drop goes into both boatsList and layer 3. Passing true sorts layer 3 by y straight
	 * away, which the render merge needs to draw it in the right order.
	 */
	public static void addDrop(Drop drop, boolean flag) {
		GameScreen.boatsList.add(drop);
		Config2.layers[3].add(drop);
		if (flag) {
			RandomUtil.sortByY(Config2.layers[3]);
		}
	}

	/**
	 * Takes the drop out of both lists that addDrop puts it in.
	 */
	public static void removeDrop(Drop drop) {
		GameScreen.boatsList.remove(drop);
		Config2.layers[3].remove(drop);
	}

	public static void addPlayer(GameCharacter character) {
		GameScreen.playersList.add(character);
	}

	/**
	 * Builds a Decompressor from buf and returns it as a Drawable. id is not used.
	 */
	public static Drawable makeDrawable(String id, String buf) {
		Drawable drawable;
		return drawable = new Decompressor(buf);
	}

	/**
	 * Marks every character as expired except the local player and kind-10 characters whose
	 * ownerId is the local player's id. update() then removes them. It also empties boatsList and
	 * resets the tint to none.
	 */
	public static void clearPlayerTargets() {
		for (int i = 0; i < GameScreen.playersList.size(); ++i) {
			GameCharacter character;
			if ((character = (GameCharacter) GameScreen.playersList
					.get(i)) == GameScreen.localPlayer
					|| (character.kind == 10 && character.ownerId == GameScreen.localPlayer.objectId)) {
				continue;
			}
			character.expired = true;
		}
		GameScreen.boatsList.clear();
		GameCanvas.gameScreen.clipColor = 0;
		GameCanvas.gameScreen.clipX = 0;
		GameCanvas.gameScreen.clipY = 0;
		GameCanvas.gameScreen.clipW = 0;
		GameCanvas.gameScreen.clipH = 0;
		GameCanvas.gameScreen.clipFull = false;
	}

	/**
	 * Removes every kind-2 character at once, stepping i back after each removal so the next entry
	 * is not skipped.
	 */
	public static void removeDeadPlayers() {
		for (int i = 0; i < GameScreen.playersList.size(); ++i) {
			GameCharacter actor;
			if ((actor = (GameCharacter) GameScreen.playersList
					.get(i)).kind == 2) {
				GameScreen.playersList.remove(actor);
				--i;
			}
		}
	}

	/**
	 * Returns the index of the first entry that is idle and not finished, or the list size when
	 * there is none, which is 0 for an empty list. Entries must be Entity objects.
	 */
	public static int findFreeSlot(ObjectList vec) {
		int defaultIdx = vec.size();
		for (int i = 0; i < vec.size(); ++i) {
			Entity effect;
			if (!(effect = (Entity) vec
					.get(i)).idle || effect.finished) {
				continue;
			}
			defaultIdx = i;
			break;
		}
		return defaultIdx;
	}

	/**
	 * Queues the effect in pendingEffects. When canDrawEffects() fails, effects owned by anyone
	 * but the local player are skipped, and a null owner counts as not local. The other spawn
	 * methods follow the same rule.
	 */
	public static void spawnEffect(short skillId, int state, int x, int y, int animSpeed, byte repeat, GameCharacter owner) {
		if (owner != GameScreen.localPlayer && !GameScreen.canDrawEffects()) {
			return;
		}
		ActorBehavior effect = new ActorBehavior(skillId, (byte) state, x, y, animSpeed, repeat, owner);
		GameScreen.pendingEffects.add(effect);
	}

	public static void spawnEffectSimple(short spriteType, int state, int x, int y, byte repeat, GameCharacter owner) {
		if (owner != GameScreen.localPlayer && !GameScreen.canDrawEffects()) {
			return;
		}
		ActorBehavior effecte = new ActorBehavior(spriteType, (byte) state, x, y, repeat, owner);
		GameScreen.pendingEffects.add(effecte);
	}

	public static void spawnEffectWide(short skillId, int state, int x, int y, int wrap, int colors, byte text, GameCharacter owner) {
		if (owner != GameScreen.localPlayer && !GameScreen.canDrawEffects()) {
			return;
		}
		ActorBehavior effect = new ActorBehavior(skillId, (byte) state, x, y, wrap, colors, text, owner);
		GameScreen.pendingEffects.add(effect);
	}

	public static void spawnEffectSized(short skillId, int state, int x, int y, short color, byte size, byte repeat, GameCharacter owner) {
		if (owner != GameScreen.localPlayer && !GameScreen.canDrawEffects()) {
			return;
		}
		ActorBehavior effecte = new ActorBehavior(skillId, (byte) state, x, y, color, size, repeat, owner, 0);
		GameScreen.pendingEffects.add(effecte);
	}

	/**
	 * Only builds the effect. The caller must add it to a list itself.
	 */
	public static Entity createEffect(short skillId, int state, int x, int y, short color, byte size, byte repeat, GameCharacter owner) {
		return new ActorBehavior(skillId, (byte) state, x, y, color, size, repeat, owner, 0);
	}

	public static void spawnEffectIndexed(short skillId, int state, int x, int y, short speed, byte idx, byte repeat, GameCharacter owner, int duration) {
		if (owner != GameScreen.localPlayer && !GameScreen.canDrawEffects()) {
			return;
		}
		ActorBehavior effect = new ActorBehavior(skillId, (byte) state, x, y, speed, idx, repeat, owner, duration);
		GameScreen.pendingEffects.add(effect);
	}

	/**
	 * Packet-driven attack animations are queued without the canDrawEffects limit.
	 */
	public static void spawnPacketEffect(Packet pk, GameCharacter owner, ObjectList targets) {
		AttackAnimation attz = new AttackAnimation(pk.skillId, 0,
				owner, targets);
		GameScreen.pendingEffects.add(attz);
	}

	public static void spawnSpawnEffect(short skillId, GameCharacter owner, Spawn target, int a, int b) {
		ObjectList targets;
		(targets = new ObjectList()).add(target);
		AttackAnimation attz = new AttackAnimation(-1, 0, owner,
				targets, a, b);
		GameScreen.pendingEffects.add(attz);
	}

	public static void spawnPacketEffect2(Packet pk, GameCharacter owner) {
		AttackAnimation attz = new AttackAnimation(pk, owner,
				pk.x, pk.y, pk.delay);
		GameScreen.pendingEffects.add(attz);
	}

	/**
	 * Places the number in the first reusable idle slot, or appends it when there is none. The two
	 * methods below work the same way.
	 */
	public static void addNumber(String text, int x, int y, byte type) {
		FloatingNumber dmg = new FloatingNumber(text, x, y, type);
		int flag;
		if ((flag = GameScreen
				.findFreeSlot(GameScreen.numbersList)) == GameScreen.numbersList
				.size()) {
			GameScreen.numbersList.add(dmg);
		} else {
			GameScreen.numbersList.insertAt(dmg, flag);
		}
	}

	public static void addNumberSprite(String str, int x, int y, byte transform, GameSprite sprite, int style) {
		FloatingNumber dmg = new FloatingNumber(str, x, y, transform, sprite, style);
		int flag;
		if ((flag = GameScreen
				.findFreeSlot(GameScreen.numbersList)) == GameScreen.numbersList
				.size()) {
			GameScreen.numbersList.add(dmg);
		} else {
			GameScreen.numbersList.insertAt(dmg, flag);
		}
	}

	public static void addNumberAt(int val, int x, int y, int type, byte layerId) {
		FloatingNumber not = new FloatingNumber(val, x, y, type,
				layerId);
		int slot;
		if ((slot = GameScreen
				.findFreeSlot(GameScreen.numbersList)) == GameScreen.numbersList
				.size()) {
			GameScreen.numbersList.add(not);
		} else {
			GameScreen.numbersList.insertAt(not, slot);
		}
	}

	public static Entity createEffectSimple(short skillId, int state, int x, int y, byte repeat, GameCharacter owner) {
		return new ActorBehavior(skillId, (byte) 0, x, y, repeat, null);
	}

	/**
	 * Builds an effect without an owner and without queueing it.
	 */
	public static Entity createEffectFull(short skillId, int state, int x, int y, int animSpeed, int repeat) {
		return new ActorBehavior(skillId, (byte) state, x, y, animSpeed, repeat, (byte) 0, null);
	}

	public static Entity createEffectAlt(short skillId, int state, int x, int y, int animSpeed, byte repeat, GameCharacter owner) {
		return new ActorBehavior((short) 144, (byte) 1, x, y, 2300, (byte) 0, null);
	}

	/**
	 * Stops the bubble scene and clears the underwater flag on every character, so render() goes
	 * back to drawing the map.
	 */
	public static void endBubbles() {
		GameScreen.bubbleMode = 0;
		GameScreen.bubblesList.clear();
		for (int i = 0; i < GameScreen.playersList.size(); ++i) {
			GameCharacter character;
			if (!(character = (GameCharacter) GameScreen.playersList
					.get(i)).underwater) {
				continue;
			}
			character.underwater = false;
		}
	}

	/**
	 * Creates screenHeight/10 bubbles, 32 for a 320-pixel-tall screen.
	 */
	public static void startBubbles() {
		int total = Config.screenHeight / 10;
		GameScreen.bubbleMode = 1;
		GameScreen.bubblesList.clear();
		for (int i = 0; i < total; ++i) {
			Particle bubble;
			GameScreen.initBubble(bubble = new Particle());
			GameScreen.bubblesList.add(bubble);
		}
	}

	/**
	 * Bubbles move left at 25 to 35 per step, and their height is halved by integer division.
	 * Bubbles inside the band pick their frame from random(4) rather than random(10), and only
	 * frames 0 and 1 are drawn, so they show up more often.
	 */
	private static Particle initBubble(Particle bubble) {
		bubble.dx = -RandomUtil.randomRange(25, 35);
		bubble.width = RandomUtil.randomRange(16, 30);
		bubble.height = RandomUtil.randomRange(2, 7) / 2;
		bubble.color = -806463;
		if (RandomUtil.random(4) == 3) {
			bubble.color = -985749;
		}
		if (bubble.y >= Config.screenHeight / 4 * 3 - GameScreen.barHeight - 12
				&& bubble.y <= Config.screenHeight / 4 * 3 + GameScreen.barHeight + 12) {
			bubble.frame = RandomUtil.random(4);
		} else {
			bubble.frame = RandomUtil.random(10);
		}
		return bubble;
	}

	/**
	 * Any mode change resets dragging. In a non-zero mode, this also sets the spectator soft
	 * commands and clears the camera target. It centres the camera on the local player and saves
	 * that spot as the drag start, so panning begins from there.
	 */
	public final void setViewMode(byte mode) {
		GameScreen.viewMode = mode;
		GameScreen.dragging = false;
		GameScreen.dragOffsetX = 0;
		GameScreen.dragOffsetY = 0;
		if (GameScreen.viewMode != 0) {
			GameScreen.cameraPending = true;
			GameScreen.cameraTarget = null;
			this.centerCommand = null;
			this.leftCommand = this.btnAutoMode;
			this.rightCommand = this.btnHide;
			Arena.camera.focusOn(GameScreen.localPlayer.x - Config.screenWidth / 2,
					GameScreen.localPlayer.y - (Config.screenHeight / 3 << 1));
			GameScreen.dragStartX = Arena.camera.targetX;
			GameScreen.dragStartY = Arena.camera.targetY;
		}
	}

	public static void setCameraLocked(boolean locked) {
		GameScreen.cameraLocked = locked;
	}

	/**
	 * No particle is added while frozen or once over 100 exist. The position is jittered by up to
	 * 2 pixels. Lifetime is 15 to 25 while fewer than 50 particles exist, and 8 to 15 after that.
	 */
	public static void spawnParticle(byte type, int x, int y, int sprite, byte seed) {
		if (GameCanvas.frozen || GameScreen.particlesList.size() > 100) {
			return;
		}
		Particle effect;
		(effect = new Particle(x + RandomUtil.randomSigned(2), y + RandomUtil.randomSigned(2)))
				.type = 0;
		effect.variant = seed % 2;
		if (GameScreen.particlesList.size() < 50) {
			effect.lifetime = RandomUtil.randomRange(15, 25);
		} else {
			effect.lifetime = RandomUtil.randomRange(8, 15);
		}
		effect.frame = sprite;
		GameScreen.particlesList.add(effect);
	}

	/**
	 * Queues sprite type 157 at x, y through spawnEffectSimple, so the same effect limit applies.
	 */
	public static void spawnTrail(short objectId, int x, int y, int repeat) {
		GameScreen.spawnEffectSimple((short) 157, 0, x, y, (byte) repeat, null);
	}

	public static void queueOverlay(int eId, int duration) {
		HudOverlay overlay = new HudOverlay(eId, duration);
		GameScreen.overlayQueue.add(overlay);
	}

	public static void sendRaw(String args) {
		EventBus.getInstance().sendPlayerName(args);
	}

	/**
	 * Adds the message to the chat screen, plus a second line with the offline notice when
	 * InfoPanel.contains(1, message) is true. It then records a contact and opens the chat screen.
	 */
	public static void postChat(String message) {
		GameCanvas.chatScreen.addMessage(message, "", "", (byte) 0, true);
		if (InfoPanel.contains(1, message)) {
			GameCanvas.chatScreen.addMessage(message, "", Strings.offlineNotice, (byte) 0, true);
		}
		Friend.addContact(-1, (byte) 2, message, "", 0, 0);
		GameCanvas.chatScreen.show(GameCanvas.gameScreen);
	}

	/**
	 * allLayersHidden hides every index. Indexes 0 to 2 can also be hidden one by one, and any
	 * other index is hidden only by allLayersHidden.
	 */
	public static boolean isLayerHidden(byte index) {
		if (GameScreen.allLayersHidden) {
			return true;
		}
		if (index == 0 && !GameScreen.allowLayer0) {
			return true;
		}
		if (index == 1 && !GameScreen.allowLayer1) {
			return true;
		}
		if (index == 2 && !GameScreen.allowLayer2) {
			return true;
		}
		return false;
	}

	/**
	 * The camera scrolls in zoomed form only on maps 100 and 101.
	 */
	private static boolean isZoomed() {
		boolean zoomed = false;
		if (GameCanvas.tileMap.mapId == 100
				|| GameCanvas.tileMap.mapId == 101) {
			zoomed = true;
		}
		return zoomed;
	}

	/**
	 * Returns interactTarget's id when it has actions. Otherwise it returns the first character in
	 * list order that is not expired, has actions and is within 160 of the local player, or -1 if
	 * there is none.
	 */
	public static short findNearestPlayerId() {
		if (GameScreen.interactTarget != null
				&& GameScreen.interactTarget.actionCount > 0) {
			return GameScreen.interactTarget.objectId;
		}
		for (int i = 0; i < GameScreen.playersList.size(); ++i) {
			GameCharacter character;
			if ((character = (GameCharacter) GameScreen.playersList
					.get(i)).expired || character.actionCount <= 0) {
				continue;
			}
			int distance = GameCharacter.distance(GameScreen.localPlayer.x,
					GameScreen.localPlayer.y,
					character.x, character.y);
			if (distance > 160) {
				continue;
			}
			return character.objectId;
		}
		return -1;
	}

	public static void addBullet(short objectId, int x, int kind) {
		Shot bullet = new Shot(objectId, x, kind);
		GameScreen.bulletsList.add(bullet);
	}

	/**
	 * Returns the first unhandled queued move event with this id and kind, or null.
	 */
	public static ParticleEffect findMoveEvent(short objectId, byte type) {
		for (int i = 0; i < GameScreen.movingObjectsList.size(); ++i) {
			ParticleEffect eff;
			if (!(eff = (ParticleEffect) GameScreen.movingObjectsList
					.get(i)).handled && eff.objectId == objectId && eff.kind == type) {
				return eff;
			}
		}
		return null;
	}

	/**
	 * Matches by objectId alone, whatever the kind, and skips null entries.
	 */
	public static GameCharacter findPlayerById(short targetId) {
		for (int i = 0; i < GameScreen.playersList.size(); ++i) {
			GameCharacter actor;
			if ((actor = (GameCharacter) GameScreen.playersList
					.get(i)) != null && actor.objectId == targetId) {
				return actor;
			}
		}
		return null;
	}

	/**
	 * Nulls every list and reference and sets the flags to false, which differs from the defaults
	 * cinitclone uses. Methods that read these lists will throw NullPointerException until
	 * cinitclone() runs again.
	 */
	public static void clears() {
		GameScreen.localPlayer = null;
		GameScreen.interactTarget = null;
		GameScreen.selectedTarget = null;
		GameScreen.spectateTarget = null;
		GameScreen.playersList = null;
		GameScreen.pendingEffects = null;
		GameScreen.effectsList = null;
		GameScreen.numbersList = null;
		GameScreen.boatsList = null;
		GameScreen.movingObjectsList = null;
		GameScreen.firingObjectsList = null;
		GameScreen.bulletsList = null;
		GameScreen.currentDrawable = null;
		GameScreen.defaultDrawable = null;
		GameScreen.shipState = null;
		GameScreen.btnMap = null;
		GameScreen.btnAux = null;
		GameScreen.btnHelp = null;
		GameScreen.ownedCount = 0;
		GameScreen.dragging = false;
		GameScreen.cameraLocked = false;
		GameScreen.spectatorMode = false;
		GameScreen.dragOffsetX = 0;
		GameScreen.dragOffsetY = 0;
		GameScreen.dragStartX = 0;
		GameScreen.dragStartY = 0;
		GameScreen.dragTimer = 0;
		GameScreen.zoomLevel = 0;
		GameScreen.weatherEffect = null;
		GameScreen.overlayEffect = null;
		GameScreen.viewMode = 0;
		GameScreen.cameraTarget = null;
		GameScreen.cameraPending = false;
		GameScreen.forceRefresh = false;
		GameScreen.showNames = false;
		GameScreen.overlayQueue = null;
		GameScreen.sceneId = 0;
		GameScreen.sceneAux = 0;
		GameScreen.statusTimer = 0;
		GameScreen.hudOffset = 0;
		GameScreen.bossList = null;
		GameScreen.hudVisible = false;
		GameScreen.effectsVisible = false;
		GameScreen.autoLock = false;
		GameScreen.mapLocked = false;
		GameScreen.allowLayer1 = false;
		GameScreen.allowLayer2 = false;
		GameScreen.allLayersHidden = false;
		GameScreen.allowLayer0 = false;
		GameScreen.flagD = false;
		GameScreen.flagE = false;
		GameScreen.flagF = false;
		GameScreen.flagG = false;
		GameScreen.flagH = false;
		GameScreen.statusEffect = null;
		GameScreen.reloadPending = false;
		GameScreen.bubbleMode = 0;
		GameScreen.shakeX = 0;
		GameScreen.shakeY = 0;
		GameScreen.bubblesList = null;
		GameScreen.barHeight = 0;
		GameScreen.visibleCount = 0;
		GameScreen.autoIdleTicks = 0;
		GameScreen.particlesList = null;
	}

}
