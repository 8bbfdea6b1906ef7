/*
 * Runs the in-world screen: it keeps the shared world state in static fields (actors, effects,
 * floating numbers, the spawn and attack queues, dust and rain particles) and drives that state
 * once per frame. `update` drains the spawn queue and the attack-packet queue, ticks actors and
 * effects, moves queued effects into the live list, and steers the camera. `paint` then draws the
 * world back to front, merging actors with layer-3 drawables by depth, and draws the HUD on top.
 * Menu items built here carry a numeric action id and a param, which come back to `handleAction`.
 * `cinitclone` builds the shared state and `clears` nulls it, so `cinitclone` must run again
 * before the screen is reused.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;

public final class GameScreen extends ScreenBase {
	public static Player player;
	public static Actor target;
	public static Actor selected;
	public static Actor focusTarget;
	public static ObjectList players;
	/**
	 * Holds newly created effects until `update` calls `prepare()` on them; those that prepare are
	 * moved into `effects`, and the rest are dropped.
	 */
	private static ObjectList effectQueue;
	/**
	 * Live effects that `update` ticks and `paint` draws by their layer value (-1, 0 or 1).
	 * Finished but not dead entries stay in the list as reusable slots, and dead or null ones are
	 * removed in `update`.
	 */
	public static ObjectList effects;
	/**
	 * Floating texts and numbers; new entries take the first finished, not dead slot found by
	 * `findFreeSlot`, or are appended.
	 */
	public static ObjectList numbers;
	public static ObjectList boats;
	/**
	 * Queue of `SpawnData`, drained from the head on every `update`; entries marked handled are
	 * removed without being applied.
	 */
	public static ObjectList movingObjects;
	/**
	 * Queue of attack-result packets. The head stays queued when its actor cannot be resolved yet,
	 * so it is retried on the next frame.
	 */
	public static ObjectList firingObjects;
	private static ObjectList floatTexts;
	/**
	 * Cursors into `players` and layer 3 for the depth merge in `paint`; they are reset on every
	 * frame.
	 */
	private int actorIndex;
	private int drawIndex;
	private Actor currentActor;
	/**
	 * Sentinel with y 10000, used in the depth merge once every real actor has been drawn, so that
	 * the remaining drawables always win the comparison.
	 */
	private Actor defaultActor = new Actor();
	private static Drawable currentDrawable;
	/**
	 * Drawable counterpart of `defaultActor`, used once layer 3 is exhausted.
	 */
	private static Drawable defaultDrawable;
	public static Hud2 hud;
	public MenuItem menuMain;
	public MenuItem menuCharacter;
	public MenuItem menuSettings;
	public MenuItem menuConfirm;
	public MenuItem menuCancel;
	public MenuItem menuUse;
	public MenuItem menuDrop;
	public MenuItem menuMission;
	public MenuItem menuInvite;
	public MenuItem menuTouchType;
	private MenuItem menuStats;
	public MenuItem menuPlayers;
	public MenuItem menuBag;
	public MenuItem menuShop;
	public MenuItem menuFlagA;
	public MenuItem menuTeam;
	public MenuItem menuTitle;
	public MenuItem menuGift;
	public MenuItem menuNews;
	public MenuItem menuRank;
	public MenuItem menuInfo;
	public MenuItem menuExit;
	public MenuItem menuSkillBack;
	public MenuItem menuEditSend;
	public MenuItem menuHelp;
	public MenuItem menuLeave;
	public MenuItem menuRecruit;
	public MenuItem menuMap;
	private MenuItem menuShopAlt;
	private MenuItem menuMapOptions;
	public MenuItem menuCall;
	public MenuItem menuRename;
	public MenuItem menuDetail;
	private MenuItem menuPvp;
	private MenuItem menuAutoLoot;
	private MenuItem menuFlagB;
	private MenuItem menuMuteA;
	private MenuItem menuMuteB;
	private MenuItem menuLockAlt;
	public MenuItem menuLock;
	public MenuItem menuLockChat;
	public MenuItem menuChatAlt;
	public MenuItem menuChatInput;
	private MenuItem menuChatOpt;
	private MenuItem menuCharOpt;
	public MenuItem menuTrain;
	public MenuItem menuShortcut;
	public static MenuItem menuBattle;
	public static MenuItem menuCallAlt;
	public static MenuItem menuLogin;
	/**
	 * Count of unread message dialogs, recomputed by `countSelected`.
	 */
	public static int selectedCount;
	/**
	 * When set, `update` scrolls the viewport to (`shakeBaseX` - `shakeX`, `shakeBaseY` -
	 * `shakeY`) instead of following the player.
	 */
	public static boolean freeCamera;
	public static boolean locked;
	public static boolean observing;
	/**
	 * Free-camera offsets that the direction keys change by 10 in `updateKeys`, measured from the
	 * base position in `shakeBaseX`/`shakeBaseY`.
	 */
	public static int shakeX;
	public static int shakeY;
	/**
	 * Viewport position captured when free camera starts, or set by `setMode` from the viewport
	 * target.
	 */
	public static int shakeBaseX;
	public static int shakeBaseY;
	/**
	 * Set to 40 whenever a free-camera key moves the view.
	 */
	public static int actionCount;
	public static int lastAction;
	public static Status status;
	public static Status status2;
	/**
	 * 0 is normal play with the camera on the player; any other value switches to the camera and
	 * edit commands set up in `setMode`.
	 */
	public static byte mode;
	/**
	 * In a non-zero mode the camera follows this actor; when it is null the free-camera position
	 * is used.
	 */
	public static Actor hoverActor;
	public static boolean loading;
	public static boolean sceneReady;
	public static boolean chatEnabled;
	private InputDialog dialog;
	public static ObjectList alerts;
	public static int lastScene;
	public static int spawnTimer;
	/**
	 * Counts down in `update`; while it is above zero and more than one actor is present, the
	 * camera looks at another actor instead of the player.
	 */
	public static int flashTicks;
	public static int topOffset;
	public static ObjectList bigBossNodes;
	public static boolean showHud;
	public static boolean showMap;
	public static boolean compact;
	public static boolean hideAll;
	/**
	 * Visibility flags that `isLocked` reads: layer 1 covers target and HUD info, layer 2 covers
	 * chat bubbles, and `allHidden` overrides all of them.
	 */
	public static boolean layer1Visible;
	public static boolean layer2Visible;
	public static boolean allHidden;
	public static boolean layer0Visible;
	public static boolean ghosted;
	public static boolean pendingRefresh;
	public static boolean pendingRelease;
	public static boolean pendingReload;
	public static boolean pendingSync;
	public static ItemRef selectedItemRef;
	public static boolean clearPending;
	/**
	 * Rectangle and color of the overlay drawn over the tile map; `fullClip` covers the whole map
	 * instead, and `clipW` 0 disables the rectangle.
	 */
	public int clipX;
	public int clipY;
	public int clipW;
	public int clipH;
	public int clipColor;
	public boolean fullClip = false;
	/**
	 * A non-zero value makes `paint` draw only the rain scene (backdrop, bands, drops, the
	 * player's effects and cutscene actors) instead of the world.
	 */
	public static byte weatherMode;
	public static int shakeOffX;
	public static int shakeOffY;
	private static ObjectList rainDrops;
	/**
	 * Half-height of the band around three quarters down the screen; `cinitclone` sets it to
	 * height / 6, for example 53 on a 320-pixel screen.
	 */
	private static int rainSpan;
	/**
	 * Number of live, unfinished effects counted in the last `update`; `canAddEffect` compares it
	 * against its caps.
	 */
	private static int drawnCount;
	/**
	 * Frames counted while a mail notice is pending; at 50 the mail screen opens.
	 */
	private static int mapTimer;
	/**
	 * Dust particles added by `addDust` and aged in `update`.
	 */
	private static ObjectList particles;
	/**
	 * The attack packet at the head of `firingObjects`, with the actor id and type already read
	 * from its stream, kept so a retried packet is not read twice.
	 */
	private static PacketReader headPacket;
	private static short headId;
	private static byte headType;

	static {
		Static.regClass(103);
		// Builds the shared lists and default flags as soon as the class loads, so the static
		// members exist before any instance does.
		cinitclone();
	}

	/**
	 * Creates fresh lists and resets the flags to their starting values; this undoes `clears`,
	 * which nulls the same fields.
	 */
	public static void cinitclone() {
		player = new Player();
		target = null;
		focusTarget = null;
		players = new ObjectList("GameScreen.vecPlayers");
		effectQueue = new ObjectList("GameScreen.vecEffTam");
		effects = new ObjectList("GameScreen.vecEffect");
		numbers = new ObjectList("GameScreen.vecNum");
		boats = new ObjectList("GameScreen.vecBoat");
		movingObjects = new ObjectList("GameScreen.vecObjMove");
		firingObjects = new ObjectList("GameScreen.vecObjFire");
		floatTexts = new ObjectList();
		defaultDrawable = new Drawable();
		hud = new Hud2();
		selectedCount = 0;
		freeCamera = false;
		locked = false;
		observing = false;
		lastAction = 0;
		mode = 0;
		hoverActor = null;
		loading = false;
		sceneReady = false;
		chatEnabled = true;
		lastScene = -1;
		spawnTimer = 0;
		topOffset = 0;
		bigBossNodes = new ObjectList("GameScreen.vecBigBossLittleGraden");
		new ObjectList("GameScreen.getItemLittle");
		showHud = true;
		showMap = false;
		compact = true;
		hideAll = false;
		layer1Visible = true;
		layer2Visible = true;
		allHidden = false;
		layer0Visible = true;
		ghosted = false;
		pendingRefresh = false;
		pendingRelease = false;
		pendingReload = false;
		pendingSync = false;
		weatherMode = 0;
		shakeOffX = 0;
		shakeOffY = 0;
		rainDrops = new ObjectList();
		// Depends on `DisplayInfo.height` being known when this runs; `paint` and `resetRainDrop`
		// both use this span.
		rainSpan = DisplayInfo.height / 6;
		mapTimer = 0;
		particles = new ObjectList();
	}

	/**
	 * Prepares the screen each time it is shown. It drops the local player's soft-key commands,
	 * re-applies the stored mode, clears dust, resumes any pending player actions, and recomputes
	 * the unread count and the party flag.
	 */
	public final void onEnter() {
		Game.localPlayer.leftCommand = null;
		Game.localPlayer.centerCommand = null;
		Game.localPlayer.rightCommand = null;
		Hud2.noticeCounter = 0;
		super.onEnter();
		Game.screen = null;
		// Re-applying the current mode resets the free camera and, in a non-zero mode, reinstalls
		// the edit commands.
		setMode(mode);
		particles.removeAllElements();
		// Pending actions are only resumed once the map is ready. A `pendingFlags` value of 1
		// sends action 7, 2 resumes auto mode, and 3 does both.
		if (Game.tileMap.isReady()) {
			if (Player.pendingFlags == 1 || Player.pendingFlags == 3) {
				Player.sendAction((byte) 7);
			}
			if (Player.pendingFlags == 2 || Player.pendingFlags == 3) {
				Player.resumeAuto();
			}
		}
		menuLockAlt = null;
		countSelected();
		// Reset first so that a party with no flagged member leaves it false; the scan stops at
		// the first flagged member, which is also the end of the method.
		ItemScreen.hasFlaggedMember = false;
		if (player.party != null && Game.itemScreen != null) {
			for (int i = 0; i < Game.itemScreen.members.size(); i++) {
				PartyMember partyMember;
				if ((partyMember = (PartyMember) Game.itemScreen.members.elementAt(i)).flagged) {
					ItemScreen.hasFlaggedMember = true;
					return;
				}
			}
		}
	}

	public final void resetMode() {
		Game.screenState = 2;
	}

	/**
	 * Counts the message dialogs marked unread; the count stays 0 when the message list or its
	 * vector is absent.
	 */
	public static void countSelected() {
		selectedCount = 0;
		if (Game.messageList != null && Game.messageList.messages != null) {
			for (int i = 0; i < Game.messageList.messages.size(); i++) {
				Dialogs dialogs;
				if ((dialogs = (Dialogs) Game.messageList.messages.elementAt(i)).unread) {
					selectedCount++;
				}
			}
		}
	}

	/**
	 * Builds every menu item once. The second constructor argument is the action id passed to
	 * `handleAction`, and the optional third argument is its param; for example, `menuInfo` is
	 * action 2 with param 0, which asks for confirmation.
	 */
	public GameScreen() {
		menuMain = new MenuItem(Strings.attack, 0, this);
		menuCharacter = new MenuItem(Strings.stayHere, 1, this);
		menuInfo = new MenuItem(Strings.returnHome, 2, 0, this);
		menuSettings = new MenuItem(Strings.selectOption, 3, 1, this);
		menuConfirm = new MenuItem(Strings.ok, 27, 2, this);
		menuExit = new MenuItem(Strings.chat, 28, this);
		menuCancel = new MenuItem(Strings.menu, 6, 0, this);
		menuUse = new MenuItem(Strings.fightMode, 7, 0, this);
		menuDrop = new MenuItem(Strings.autoFight, 8, 0, this);
		menuBattle = new MenuItem(Strings.interact, 9, 0, this);
		menuMission = new MenuItem(Strings.tasks, 10, 0, this);
		menuInvite = new MenuItem(Strings.invite, 11, 0, this);
		menuLogin = new MenuItem(Strings.login, 12, 0, this);
		menuTouchType = new MenuItem(Strings.logout, 13, 0, this);
		// Shares action 13 with `menuTouchType`, so both reset the login screen when activated.
		menuHelp = new MenuItem(Strings.ok, 13, 0, this);
		menuStats = new MenuItem(Strings.message, 14, 0, this);
		menuPlayers = new MenuItem(Strings.message, 15, 0, this);
		menuBag = new MenuItem(Strings.options, 16, 0, this);
		menuShop = new MenuItem(Strings.confirm, 17, 0, this);
		this.menuFlagA = new MenuItem(Strings.viewInfo, 20, this);
		this.menuTeam = new MenuItem(Strings.guide, 21, this);
		this.menuTitle = new MenuItem(Strings.ranking, 22, this);
		this.menuGift = new MenuItem(Strings.inbox, 23, this);
		this.menuGift.important = true;
		this.menuNews = new MenuItem(Strings.touchType, 24, this);
		this.menuRank = new MenuItem(Strings.pvp, 26, this);
		this.menuSkillBack = new MenuItem(Strings.options, 29, this);
		// On touch devices the options item is replaced by a decorated copy, and no soft keys are
		// bound below.
		if (Game.touchMode) {
			this.menuSkillBack = Art.decorate(this.menuSkillBack, 1);
		}
		this.menuEditSend = new MenuItem(Strings.ok, 30, this);
		this.menuLeave = new MenuItem(Strings.broadcast, 33, this);
		this.menuRecruit = new MenuItem(Strings.requestJoin, 35, this);
		this.menuMap = new MenuItem(new StringBuffer(String.valueOf(Strings.upgrade))
				.append(" ").append(Strings.account).toString(), 36,
				this);
		this.menuShopAlt = new MenuItem(Strings.upgradeTitle, 37, this);
		new MenuItem(Strings.ok, 38, this);
		this.menuMapOptions = new MenuItem(Strings.mapMenu, 39, this);
		this.menuCall = new MenuItem(Strings.party, 40, this);
		this.menuDetail = new MenuItem(Strings.partyInvite, 41, this);
		this.menuRename = new MenuItem(Strings.partyJoin, 42, this);
		this.menuPvp = new MenuItem(Strings.compactView, 43, this);
		this.menuLockAlt = new MenuItem(Strings.chat, 47, this);
		this.menuLock = new MenuItem(Strings.trackQuest, 48, this);
		this.menuLockChat = new MenuItem(Strings.quickChat, 49,
				this);
		this.menuChatAlt = new MenuItem(Strings.interact, 52, this);
		this.menuChatInput = new MenuItem("LockChat", 53, this);
		this.menuChatOpt = new MenuItem(Strings.chatDisplay, 55,
				this);
		this.menuCharOpt = new MenuItem(Strings.mail, 57,
				this);
		this.menuTrain = new MenuItem(Strings.follow, 58, this);
		this.menuShortcut = new MenuItem(Strings.shortcut, 59, this);
		// With physical keys, the center soft key attacks and the left soft key opens the menu.
		if (!Game.touchMode) {
			centerCommand = this.menuMain;
			leftCommand = this.menuCancel;
		}
		new SkillEffect();
	}

	/**
	 * Dispatches a menu action by id; `param` is the value stored in the `MenuItem`. Actions that
	 * act on `selected` or `target` just break when it is null, so a stale menu does nothing.
	 */
	public final void handleAction(int action, int param) {

		switch (action) {
		case 0:
			if (target == null || target.isDead()) {
				break;
			}
			// Attacks only when a live target exists; a dead or missing target falls through to
			// the end of the method.
			player.attackTarget();
			return;
		case 1:
			// Offers two choices that both route to action 2: param 1 returns at once, and param 0
			// (`menuInfo`) asks for confirmation first.
			ObjectList vector = new ObjectList();
			vector.addElement(
					new MenuItem(Strings.stayHere, 2, 1, this));
			vector.addElement(this.menuInfo);
			Game.showOptions(Strings.returnPrompt, vector, true);
			return;
		case 2:
			// Param 0 shows a confirmation whose OK carries param 2. Param 2 then sends return
			// type 0, while param 1 sends return type 1 directly; either one closes the dialog.
			if (param == 0) {
				Game.showConfirm(Strings.returnConfirm, new MenuItem(
						Strings.returnHome, 2, 2, this),
						true);
				return;
			} else if (param == 1) {
				Network.getInstance().requestReturn((byte) 1);
				Game.closeDialog();
				return;
			} else if (param == 2) {
				Network.getInstance().requestReturn((byte) 0);
				Game.closeDialog();
				return;
			}
			break;
		case 3:
			Network.getInstance().sendSelection((byte) param);
			return;
		case 4:
			Game.menuList.show(buildMainMenu(), 2, Strings.menu);
			return;
		case 5:
			Network.getInstance().sendFightMode((byte) param, (byte) 0);
			Game.closeDialog();
			break;
		case 6:
			// Logs out, switches music, starts loading and resets the session; the notice box is
			// shown again only when the last scene was 10, 14, 15 or 16.
			Network.getInstance().logout();
			Game.music.play((byte) 0);
			Game.loading.start(this);
			player.refreshStats();
			Game.resetSession();
			if (lastScene != 10 && lastScene != 14 && lastScene != 15
					&& lastScene != 16) {
				break;
			}
			NoticeBox.setVisible(true);
			return;
		case 7:
			if (player.hp <= 0) {
				Game.showMessage(Strings.deadNotice);
				return;
			}
			{
				// Builds seven entries. At i = -1 the entry is "none" with param -1; i = 0 to 5
				// map to names and params 3 to 8, with icon frame (i + 3) * 3, so i = 0 gives name
				// index 3, param 3 and frame 9. Each entry sends its param through action 5.
				ObjectList list = new ObjectList();
				for (int i = -1; i < 6; i++) {
					MenuItem item;
					if (i == -1) {
						item = new MenuItem(Strings.fightModeNone, 5, -1,
								this);
					} else {
						item = new MenuItem(Strings.fightModeNames[i + 3], 5, i + 3,
								this);
						item.setIcon(Art.icons, 3, (i + 3) * 3, 0);
					}
					list.addElement(item);
				}
				Game.menuList.show(list, 2, Strings.fightMode);
				return;
			}
		case 8:
			if (player.hp <= 0) {
				Game.showMessage(Strings.deadNotice);
				return;
			}
			// The request chosen depends on the current `autoMode` (0 sends -1, anything else
			// sends 0); `autoMode` itself is not changed here.
			if (player.autoMode == 0) {
				Network.getInstance().sendFightMode((byte) -1, (byte) 0);
				Hud2.showNotice(Strings.autoFightOn, Hud.noticeFont);
			} else {
				Network.getInstance().sendFightMode((byte) 0, (byte) 0);
				Hud2.showNotice(Strings.autoFightOff, Hud.noticeFont);
			}
			return;
		case 9:
			if (target == null) {
				break;
			}
			target.openActions();
			return;
		case 10:
			if (Player.tasks.size() <= 0) {
				break;
			}
			Controller.getInstance().reset();
			Controller.getInstance().show(Game.localPlayer);
			return;
		case 11:
			if (selected == null) {
				break;
			}
			Network.getInstance().sendInvite((byte) 0, selected.id);
			return;
		case 12:
			Game.loginScreen.reset();
			// A saved username logs in directly with the stored password field; otherwise the
			// server list opens so one can be chosen.
			if (Game.loginScreen.usernameField.getText().length() > 0) {
				Game.loginScreen.login(false, (byte) 0, Game.loginScreen.usernameField.getText(), Game.loginScreen.passwordField.getText());
				return;
			} else {
				Game.serverScreen.list.show();
				return;
			}
		case 13:
			ListCharScreen.selectedIndex = -1;
			Game.loginScreen.reset();
			return;
		case 14:
			Game.chatScreen.show(Game.localPlayer);
			return;
		case 15:
			if (selected == null) {
				break;
			}
			sendWhisper(selected.name);
			return;
		case 16:
			ObjectList list2 = buildOptionsMenu();
			Game.menuList.show(list2, 2, Strings.options);
			return;
		case 17:
			// The quest log opens only when this screen is in front, with no menu or popup open
			// and the player not busy.
			if (Game.currentScreen == this && !Game.activeMenu.isOpen && Game.popup == null && !Player.busy) {
				QuestLog.getInstance().open();
				return;
			}
			break;
		case 18:
			// While auto-loot is on, this item switches it off, saves it and rebuilds the open
			// options list; while it is off, the item opens a new bag screen.
			if (Player.autoLoot) {
				Player.autoLoot = false;
				OptionStore.saveAutoLoot();
				refreshOptionsMenu();
				return;
			} else {
				BagScreen bagScreen = new BagScreen();
				bagScreen.init();
				Game.showScreen(bagScreen);
				return;
			}
		case 19:
			ShopScreen shopScreen = new ShopScreen();
			shopScreen.init();
			Game.showScreen(shopScreen);
			return;
		case 20:
			if (selected == null) {
				break;
			}
			Network.getInstance().sendPlayerAction((byte) 0, selected.id);
			return;
		case 21:
			if (Tutorial.active) {
				Tutorial.getInstance().start(this);
			} else {
				Network.getInstance().sendRequest((byte) 2, 0);
			}
			return;
		case 22:
			Network.getInstance().sendCommand((byte) 2, (byte) 2, (byte) 0);
			return;
		case 23:
			Game.messageList.show(this);
			return;
		case 24:
			// Flips `touchType` between 0 and 1, relabels the menu item, and shows the matching
			// notice.
			if (Hud2.touchType == 0) {
				Hud2.touchType = 1;
			} else {
				Hud2.touchType = 0;
			}
			this.menuNews.text = Strings.touchType;
			if (Hud2.touchType == 0) {
				this.menuNews.text = Strings.touchTypeDefault;
				Hud2.showNotice(Strings.touchTypeNotice, Hud.noticeFont);
			} else {
				Hud2.showNotice(Strings.touchTypeAltNotice, Hud.noticeFont);
			}
			// Saves the new value as a one-byte record; if saving throws, the trace is printed and
			// the controls are still reloaded below.
			try {
				MathUtil.saveRecord("SUB_TYPETOUCH", new byte[] { Hud2.touchType });
			} catch (Exception e) {
				e.printStackTrace();
			}
			Hud2.reloadControls();
			Hud2.layoutControls();
			return;
		case 25:
			// Same pattern as action 18: turns auto-skill off if it is on, otherwise opens the
			// skill screen.
			if (Player.autoSkill) {
				Player.autoSkill = false;
				OptionStore.saveAutoSkill();
				refreshOptionsMenu();
				return;
			} else {
				SkillScreen skillScreen = new SkillScreen();
				skillScreen.init();
				Game.showScreen(skillScreen);
				return;
			}
		case 26:
			// Both entries route to action 54, with param 0 or 1 as the PvP request kind for the
			// selected actor.
			ObjectList pvpSubmenu = new ObjectList();
			pvpSubmenu.addElement(new MenuItem(Strings.pvpFriendly, 54, 0,
					this));
			pvpSubmenu.addElement(new MenuItem(Strings.pvpDeath, 54, 1,
					this));
			Game.menuList.show(pvpSubmenu, 2, Strings.pvp);
			return;
		case 27:
			Game.showConfirm(Strings.logoutPrompt, this.menuTouchType, true);
			return;
		case 28:
			if (selected == null) {
				break;
			}
			String name = selected.name;
			Network.getInstance().requestChat(name);
			return;
		case 29:
			// Only in a non-zero mode: lists "self" (action 32, which clears `hoverActor`) plus
			// every actor with a non-zero `teamId` (action 31 with the actor's id) as camera
			// targets.
			if (mode != 0) {
				ObjectList cameraList = new ObjectList();
				cameraList.addElement(new MenuItem(Strings.cameraSelf, 32, this));
				for (int i = 0; players.size() > i; i++) {
					Actor actor;
					if ((actor = (Actor) players.elementAt(i)).teamId != 0) {
						cameraList.addElement(new MenuItem(new StringBuffer(
								String.valueOf(Strings.cameraPrefix)).append(actor.name)
								.toString(), 31, actor.id, this));
					}
				}
				Game.menuList.show(cameraList, 2, Strings.cameraTitle);
				return;
			}
			break;
		case 30:
			if (mode != 0) {
				Network.getInstance().sendCameraDone();
				return;
			}
			break;
		case 31:
			hoverActor = Actor.find(param, (byte) 0);
			return;
		case 32:
			hoverActor = null;
			return;
		case 33:
			// The broadcast dialog is created on first use and reused afterwards with its field
			// cleared.
			if (dialog == null) {
				this.dialog = new InputDialog();
				this.dialog.setup(Strings.broadcastPrompt, new MenuItem(Strings.confirm,
						34, this), false,
						Strings.broadcast);
			} else {
				this.dialog.field.setText("");
			}
			Game.showScreen(this.dialog);
			return;
		case 34:
			Network.getInstance().sendText((byte) 0, this.dialog.field.getText());
			return;
		case 35:
			if (selected == null) {
				break;
			}
			Network.getInstance().sendTargetRequest((byte) 6, selected.id,
					selected.type, 0, "");
			return;
		case 36:
			// When links can open, a link menu is shown; on platform 1 only a message appears;
			// otherwise an input dialog whose confirm item is action 37.
			if (Game.canOpenLinks()) {
				showLinkMenu();
			} else if (Game.platform == 1) {
				Game.showMessage(Strings.upgradeUnavailable);
				break;
			} else {
				this.dialog = Game.createInputDialog(Strings.upgradePrompt, Strings.upgradeTitle,
						this.menuShopAlt);
				Game.showScreen(this.dialog);
			}
			return;
		case 37:
			// Collects every field's text and sends the first two when at least two exist; the
			// confirmation message is shown either way.
			if (this.dialog.fields != null) {
				String as[] = new String[this.dialog.fields.length];
				for (int k1 = 0; k1 < this.dialog.fields.length; k1++) {
					as[k1] = this.dialog.fields[k1].getText();
				}
				if (as.length >= 2) {
					Network.getInstance().sendAccountInfo(as[0], as[1]);
				}
			}
			Game.showMessage(Strings.upgradeSent);
			return;
		case 38:
			Game.showConfirm(Strings.exitPrompt, this.menuHelp, true);
			return;
		case 39:
			ObjectList list5 = new ObjectList();
			list5.addElement(Game.localPlayer.menuUse);
			list5.addElement(Game.localPlayer.menuDrop);
			Game.menuList.show(list5, 2, Strings.mapMenu);
			return;
		case 40:
			// With any party state other than 1, this sends a leave command and resets the state
			// to 0. With state 1 and a party, it opens the party screen, creating it once on first
			// use.
			if (Player.partyState != 1) {
				Network.getInstance().sendPartyCommand((byte) 9, "", 0,
						(byte) 0);
				Game.showNotice(Strings.partyLeft, true);
				Player.partyState = 0;
				return;
			} else if (player.party != null) {
				if (Game.itemScreen == null) {
					Game.itemScreen = new ItemScreen(player.party);
				}
				Game.itemScreen.show(this);
				return;
			}
			break;
		case 41:
			if (selected == null) {
				break;
			}
			Network.getInstance().sendPartyCommand((byte) 10, "", selected.id, (byte) 0);
			return;
		case 42:
			if (selected == null || selected.party == null) {
				break;
			}
			Network.getInstance().sendPartyCommand((byte) 11, "", selected.party.id,
					(byte) 0);
			return;
		case 43:
			compact = !compact;
			return;
		case 44:
			Network.getInstance().sendSetting((byte) 0, (byte) param);
			return;
		case 45:
			Network.getInstance().sendSetting((byte) 1, (byte) param);
			return;
		case 46:
			// Starts from an empty string so a failed read shows the "no device id" message; only
			// ids longer than 10 characters are displayed.
			String s = "";
			try {
				s = GameMidlet.readDeviceId(GameMidlet.getMidlet());
			} catch (Exception ex) {
			}
			if (s != null && s.length() > 10) {
				Game.showMessage(s);
			} else {
				Game.showMessage(Strings.noDeviceId);
			}
			return;
		case 47:
			// Opens a chat with the first actor in list order that is not the local player, then
			// stops.
			for (int i = 0; players.size() > i; i++) {
				Actor actor;
				if ((actor = (Actor) players.elementAt(i)) != player) {
					String s1 = actor.name;
					Network.getInstance().requestChat(s1);
					return;
				}
			}
			return;
		case 48:
			// With one quest it is always tracked. With several, each quest is toggled: those at
			// `trackState` 0 are tracked, and the others are reset to 0.
			if (Player.quests.size() == 0) {
				Game.showMessage(Strings.noQuests);
			} else if (Player.quests.size() == 1) {
				for (int i = 0; i < Player.quests.size(); i++) {
					Quest quest;
					(quest = (Quest) Player.quests.elementAt(i)).track();
				}
			} else {
				for (int i = 0; i < Player.quests.size(); i++) {
					Quest quest;
					if ((quest = (Quest) Player.quests.elementAt(i)).trackState == 0) {
						quest.track();
					} else {
						quest.trackState = 0;
					}
				}
			}
			return;
		case 49:
			ObjectList vector2;
			// Scene type 10 offers the quick-chat phrases (action 50); any other scene offers the
			// status texts (action 51).
			if (Collision.sceneType == 10) {
				vector2 = buildQuickChatMenu();
			} else {
				vector2 = buildStatusMenu();
			}
			Game.menuList.show(vector2, 2, Strings.quickChat);
			return;
		case 50:
			// The channel byte is 4 for faction 0 and 3 otherwise. The phrase is sent by index and
			// also echoed into the local chat log with the player's name.
			int b = 3;
			if (Player.faction == 0) {
				b = 4;
			}
			Network.getInstance().sendChatMessage((byte) 2, (byte) param,
					(byte) b, player.name);
			ChatMessage chatMessage = new ChatMessage(new StringBuffer(
					String.valueOf(player.name)).append(": ")
					.append(Strings.quickChatPhrases[param]).toString(), (byte) b);
			Hud2.chatLog.addMessage(chatMessage, 0);
			return;
		case 51:
			// The param must index `Strings.statusTexts`; out-of-range values break without
			// sending anything.
			if (param < 0 || param >= Strings.statusTexts.length) {
				break;
			}
			player.statusText = Strings.statusTexts[param];
			Network.getInstance().sendMessage(Strings.statusTexts[param]);
			return;
		case 52:
			if (selected == null) {
				break;
			}
			Network.getInstance().sendInteraction(PacketHandler.interactType,
					selected.id, selected.type);
			return;
		case 53:
			if (selected == null) {
				break;
			}
			Network.getInstance().sendMessage(
					(new StringBuffer("ops lockchat ")).append(
							selected.name).toString());
			return;
		case 54:
			if (selected == null) {
				break;
			}
			Network.getInstance().sendPvpRequest((byte) 0, selected.id,
					(byte) param);
			return;
		case 55:
			chatEnabled = !chatEnabled;
			OptionStore.saveChatSetting();
			return;
		case 56:
			if (param < 0 || param >= GameMidlet.linkUrls.length) {
				break;
			}
			return;
		case 57:
			MailScreen mailScreen = new MailScreen();
			mailScreen.init();
			Game.showScreenOver(mailScreen);
			return;
		case 58:
			if (selected == null) {
				break;
			}
			Network.getInstance().sendInteraction((byte) 2,
					selected.id, selected.type);
			return;
		case 59:
			Network.getInstance().sendShortcut((byte) -91, (byte) 0);
			break;
		}
	}

	/**
	 * Builds one item per link name, each with action 56 and its index as param.
	 */
	private void showLinkMenu() {
		ObjectList list = new ObjectList();
		for (int i = 0; i < GameMidlet.linkNames.length; i++) {
			MenuItem menuItem;
			(menuItem = new MenuItem(GameMidlet.linkNames[i], 56,
					i, this)).setIcon(Art.linkIcons, 1, 7, 2);
			list.addElement(menuItem);
		}
		Game.menuList.show(list, 2, Strings.upgradeTitle);
	}

	/**
	 * One item per quick-chat phrase, with action 50 and the phrase index as param.
	 */
	private ObjectList buildQuickChatMenu() {
		ObjectList vector = new ObjectList();
		for (int i = 0; i < Strings.quickChatPhrases.length; i++) {
			vector.addElement(new MenuItem(Strings.quickChatPhrases[i], 50, i, this));
		}
		return vector;
	}

	/**
	 * One item per status text, with action 51 and the text index as param.
	 */
	private ObjectList buildStatusMenu() {
		ObjectList vector = new ObjectList();
		for (int i = 0; i < Strings.statusTexts.length; i++) {
			vector.addElement(new MenuItem(Strings.statusTexts[i], 51, i, this));
		}
		return vector;
	}

	/**
	 * Rebuilds the options list on each call so the labels show the current state. Toggles are
	 * prefixed "on" or "off" from `Player` flags, `compact` and `chatEnabled`. Each mute item
	 * carries the value to send: 1 while unmuted, 0 while muted. The world-mute item appears only
	 * when `guildId` is 0 or more.
	 */
	private ObjectList buildOptionsMenu() {
		ObjectList vector = new ObjectList();
		this.menuFlagB = new MenuItem(new StringBuffer(
				String.valueOf(Strings.offPrefix)).append(Strings.autoSkillLabel).toString(),
				25, this);
		if (Player.autoSkill) {
			this.menuFlagB.text = (new StringBuffer(
					String.valueOf(Strings.onPrefix)).append(Strings.autoSkillLabel))
					.toString();
			this.menuFlagB.checked = true;
		}
		this.menuAutoLoot = new MenuItem(new StringBuffer(
				String.valueOf(Strings.offPrefix)).append(Strings.autoLootLabel).toString(), 18,
				this);
		if (Player.autoLoot) {
			this.menuAutoLoot.text = (new StringBuffer(
					String.valueOf(Strings.onPrefix)).append(Strings.autoLootLabel))
					.toString();
			this.menuAutoLoot.checked = true;
		}
		if (compact) {
			this.menuPvp.text = new StringBuffer(
					String.valueOf(Strings.onPrefix)).append(Strings.compactView)
					.toString();
		} else {
			this.menuPvp.text = new StringBuffer(
					String.valueOf(Strings.offPrefix)).append(Strings.compactView)
					.toString();
		}
		vector.addElement(new MenuItem(Strings.shopLabel, 19, this));
		vector.addElement(this.menuAutoLoot);
		vector.addElement(this.menuFlagB);
		vector.addElement(this.menuCharOpt);
		vector.addElement(this.menuPvp);
		this.menuMuteA = new MenuItem(new StringBuffer(
				String.valueOf(Strings.onPrefix)).append(Strings.muteChat).toString(),
				44, 1, this);
		if (player.chatMuted != 0) {
			this.menuMuteA = new MenuItem(new StringBuffer(
					String.valueOf(Strings.offPrefix)).append(Strings.muteChat).toString(),
					44, 0, this);
		}
		if (Player.guildId >= 0) {
			this.menuMuteB = new MenuItem(new StringBuffer(
					String.valueOf(Strings.onPrefix)).append(Strings.muteWorld).toString(),
					45, 1, this);
			if (player.worldMuted != 0) {
				this.menuMuteB = new MenuItem(
						new StringBuffer(String.valueOf(Strings.offPrefix)).append(
								Strings.muteWorld).toString(), 45, 0, this);
			}
			vector.addElement(this.menuMuteB);
		}
		vector.addElement(this.menuMuteA);
		if (chatEnabled) {
			this.menuChatOpt.text = new StringBuffer(
					String.valueOf(Strings.onPrefix)).append(Strings.chatDisplay)
					.toString();
		} else {
			this.menuChatOpt.text = new StringBuffer(
					String.valueOf(Strings.offPrefix)).append(Strings.chatDisplay)
					.toString();
		}
		vector.addElement(this.menuChatOpt);
		return vector;
	}

	/**
	 * Replaces the items of the open menu, so a toggle takes effect visibly without closing the
	 * menu.
	 */
	private void refreshOptionsMenu() {
		Game.activeMenu.setItems(buildOptionsMenu());
	}

	/**
	 * Refreshes player stats, then lists the main menu in fixed order; the mission item appears
	 * only when tasks exist, and the party item only while in a party.
	 */
	public final ObjectList buildMainMenu() {
		player.refreshStats();
		ObjectList vector = new ObjectList();
		vector.addElement(menuTeam);
		vector.addElement(menuTitle);
		vector.addElement(menuLock);
		vector.addElement(this.menuLockChat);
		vector.addElement(this.menuShortcut);
		vector.addElement(this.menuGift);
		vector.addElement(this.menuMapOptions);
		if (Player.tasks.size() > 0) {
			vector.addElement(this.menuMission);
		}
		if (player.party != null) {
			vector.addElement(this.menuCall);
		}
		vector.addElement(this.menuStats);
		vector.addElement(this.menuBag);
		vector.addElement(this.menuLeave);
		vector.addElement(this.menuTouchType);
		return vector;
	}

	/**
	 * Draws one frame. It applies any screen shake, translates to world coordinates, and then
	 * draws one of three scenes: the rain scene, the tile-map world, or a mini-scene for scene
	 * types 5 and 8. The HUD overlay is always drawn last.
	 */
	public final void paint(GameGraphics g) {
		shakeOffX = 0;
		shakeOffY = 0;
		// Values above 100 shake only vertically and stop once the counter reaches 101, where it
		// is zeroed and then decremented to -1; values from 1 to 100 also jitter horizontally
		// until they reach 0.
		if (Collision.shakeTicks > 0) {
			if (Collision.shakeTicks > 100) {
				shakeOffY = MathUtil.randomOffset(3);
				if (Collision.shakeTicks == 101) {
					Collision.shakeTicks = 0;
				}
			} else {
				shakeOffY = MathUtil.randomOffset(3);
				shakeOffX = MathUtil.randomInt(0, 2);
			}
			Collision.shakeTicks--;
		}
		// After translating by the shake and then by the negative viewport, screen-fixed
		// rectangles below add `viewport.x` and `viewport.y` back.
		g.translate(shakeOffX, shakeOffY);
		g.translate(-viewport.x, -viewport.y);
		if (weatherMode != 0) {
			g.setColor(-13499120);
			g.fillRect(viewport.x, viewport.y, DisplayInfo.width, DisplayInfo.height);
			g.setColor(-697986);
			// The bands are centered three quarters down the screen. With height 320 and
			// `rainSpan` 53, the center is 240 and the main band covers 187 to 293, with edge
			// strips 8 and 4 pixels outside it.
			g.fillRect(viewport.x, viewport.y + DisplayInfo.height / 4 * 3 - rainSpan, DisplayInfo.width, rainSpan * 2);
			g.setColor(-690283);
			g.fillRect(viewport.x, viewport.y + DisplayInfo.height / 4 * 3 - rainSpan / 2, DisplayInfo.width, rainSpan);
			g.setColor(-3534275);
			g.fillRect(viewport.x, viewport.y + DisplayInfo.height / 4 * 3 - rainSpan - 8, DisplayInfo.width, 8);
			g.fillRect(viewport.x, viewport.y + DisplayInfo.height / 4 * 3 + rainSpan, DisplayInfo.width, 8);
			g.setColor(-5238730);
			g.fillRect(viewport.x, viewport.y + DisplayInfo.height / 4 * 3 - rainSpan - 12, DisplayInfo.width, 4);
			g.fillRect(viewport.x, viewport.y + DisplayInfo.height / 4 * 3 + rainSpan + 8, DisplayInfo.width, 4);
			g.setColor(-814166);
			// Draws one-pixel lines every 12 pixels across the band, from 12 pixels above it to 12
			// pixels below it.
			for (int i = DisplayInfo.height / 4 * 3 - rainSpan - 12; i < DisplayInfo.height / 4 * 3 + rainSpan + 12; i += 12) {
				g.fillRect(viewport.x, viewport.y + i, DisplayInfo.width, 1);
			}
			for (int i = 0; i < rainDrops.size(); i++) {
				Particle p;
				// Only drops with frame 0 or 1 are drawn. `resetRainDrop` picks the frame from 0
				// to 3 inside the band and 0 to 9 outside it, so about half the drops show inside
				// the band and about a fifth outside.
				if ((p = (Particle) rainDrops.elementAt(i)).frame <= 1) {
					g.setColor(p.color);
					g.fillRect(viewport.x + p.x - p.width / 2, viewport.y + p.y - p.height / 2, p.width, p.height);
				}
			}
			for (int i = 0; i < effects.size(); i++) {
				Entity entity;
				// Only the player's own effects are drawn in the rain scene: layer -1 before the
				// actors and layer 0 or above after them.
				if ((entity = (Entity) effects.elementAt(i)) != null && entity.owner != null && entity.owner == player && entity.layer == -1 && !entity.dead && !entity.finished) {
					entity.paint(g);
				}
			}
			MathUtil.sortByDepth(players);
			for (int i = 0; i < players.size(); i++) {
				Actor actor;
				// Besides the player, only actors flagged as in a cutscene are drawn here.
				if (!(actor = (Actor) players.elementAt(i)).removed && (actor.inCutscene || actor == player)) {
					actor.paint(g);
				}
			}
			for (int i = 0; i < effects.size(); i++) {
				Entity entity;
				if ((entity = (Entity) effects.elementAt(i)) != null && entity.owner != null && entity.owner == player && entity.layer >= 0 && !entity.dead && !entity.finished) {
					entity.paint(g);
				}
			}
		} else if (Collision.worldActive) {
			// World draw order: background, boss nodes, layers 0 and 1, the tile map and its
			// overlay, the background front, dust, ground marks, markers, layer 2 and layer -1
			// effects, then the depth-merged actors and layer 3.
			if (Game.background != null) {
				Game.background.paint(g);
			}
			for (int i = 0; i < bigBossNodes.size(); i++) {
				Npc npc;
				(npc = (Npc) bigBossNodes.elementAt(i)).paint(g, viewport.x);
			}
			paintLayer(g, 0);
			paintLayer(g, 1);
			Game.tileMap.paint(g);
			if (this.fullClip) {
				// Tiles are 24 pixels, so the full overlay spans the map's column and row counts
				// times 24.
				g.fillOverlay(0, 0, Game.tileMap.columns * 24, Game.tileMap.rows * 24, this.clipColor);
			} else if (this.clipW > 0) {
				g.fillOverlayRect(this.clipX, this.clipY, this.clipW, this.clipH, this.clipColor);
			}
			if (Game.background != null) {
				Game.background.paintFront(g);
			}
			if (status2 != null) {
				status2.paintBack(g);
			}
			for (int i = 0; i < particles.size(); i++) {
				Particle particle;
				// Only dust (`kind` 0) is drawn; the sprite frame is `variant` * 3 + `phase`, so
				// the phase changes set in `update` advance the animation.
				if ((particle = (Particle) particles.elementAt(i)).kind == 0) {
					Art.dustSprite.paintFrame(particle.variant * 3 + particle.phase, particle.x, particle.y, particle.frame, 3, g);
				}
			}
			Hud2.paintGroundMarks(g);
			if (Collision.sceneType == 10 && !Game.lowEnd) {
				for (int i = 0; i < players.size(); i++) {
					Actor actor;
					if ((actor = (Actor) players.elementAt(i)).isHighlighted() && !actor.defeated) {
						// The marker image is loaded and prepared on first use, then drawn twice
						// with transforms 0 and 2, either side of the actor's head.
						if (Hud2.markerImage == null) {
							(Hud2.markerImage = ImageLoader.load("/interface/lol11.png")).prepare();
						}
						g.drawRegion(Hud2.markerImage, 0, 0, Hud2.markerImage.width, Hud2.markerImage.height, 0, actor.headX - Hud2.markerImage.width / 2, actor.headY, 3);
						g.drawRegion(Hud2.markerImage, 0, 0, Hud2.markerImage.width, Hud2.markerImage.height, 2, actor.headX + Hud2.markerImage.width / 2, actor.headY, 3);
					}
				}
			}
			paintLayer(g, 2);
			for (int i = 0; i < effects.size(); i++) {
				Entity entity;
				if ((entity = (Entity) effects.elementAt(i)) != null && entity.layer == -1 && !entity.dead && !entity.finished) {
					entity.paint(g);
				}
			}
			FloatText floatText;
			for (int i = 0; i < floatTexts.size(); i++) {
				if ((floatText = (FloatText) floatTexts.elementAt(i)) != null) {
					floatText.paintBack(g);
				}
			}
			MathUtil.sortByDepth(players);
			// Merges the depth-sorted actor list with layer 3 (kept sorted by `addEntity` and the
			// map reload in `update`). Each step draws whichever comes first, and the y-10000
			// sentinels take over once a list runs out.
			this.actorIndex = 0;
			this.drawIndex = 0;
			this.defaultActor.y = 10000;
			defaultDrawable.y = 10000;
			// Draw actors and layer-3 objects interleaved by depth
			while (this.actorIndex < players.size() || this.drawIndex < Collision.layers[3].size()) {
				try {
					this.currentActor = this.defaultActor;
					currentDrawable = defaultDrawable;
					if (this.actorIndex < players.size()) {
						this.currentActor = (Actor) players.elementAt(this.actorIndex);
					}
					if (this.drawIndex < Collision.layers[3].size()) {
						currentDrawable = (Drawable) Collision.layers[3].elementAt(this.drawIndex);
					}
					// A drawable goes first when the actor's y + `depthOffset` reaches the
					// drawable's y, plus `Collision.depthOffset` unless the drawable has kind 1.
					// For example, an actor at 200 with offset 0 meets a kind-0 tree at 190 with
					// global offset 5: 200 >= 195, so the tree is drawn first and the actor ends
					// up in front.
					if (currentDrawable != null
							&& (currentDrawable.kind == 1 || this.currentActor.y + this.currentActor.depthOffset >= currentDrawable.y + Collision.depthOffset)
							&& (currentDrawable.kind != 1 || this.currentActor.y + this.currentActor.depthOffset >= currentDrawable.y)) {
						this.drawIndex++;
						if (currentDrawable.isVisible()) {
							currentDrawable.paint(g);
						}
						continue;
					}
					this.actorIndex++;
					// A null entry in layer 3 is skipped together with the actor step, so the
					// drawable cursor still moves forward.
					if (currentDrawable == null) {
						this.drawIndex++;
					}
					if (isVisible(this.currentActor)) {
						this.currentActor.paint(g);
					}
				} catch (Exception ex) {
				}
			}
			if (status != null) {
				status.paint(g);
			}
			for (int i = 0; i < Collision.arrows.size(); i++) {
				Particle particle = (Particle) Collision.arrows.elementAt(i);
				// `Game.frame` % 6 multiplies the step, so an arrow with `dx` 2 shifts 0, 2, ...
				// 10 pixels and then jumps back.
				g.drawRegion(Art.arrowImage, 0, 0, 12, 16, Collision.arrowFrames[particle.frame], particle.x + Game.frame % 6 * particle.dx, particle.y + Game.frame % 6 * particle.dy, 3);
				Art.drawOutlinedText(g, particle.text, particle.textX + Game.frame % 6 * particle.dx, particle.textY + Game.frame % 6 * particle.dy, particle.counter);
			}
			for (int i = 0; i < effects.size(); i++) {
				Entity entity;
				if ((entity = (Entity) effects.elementAt(i)) != null && entity.layer == 0 && !entity.dead && !entity.finished) {
					entity.paint(g);
				}
			}
			for (int i = 0; i < floatTexts.size(); i++) {
				if ((floatText = (FloatText) floatTexts.elementAt(i)) != null) {
					floatText.paint(g);
				}
			}
			Entity entity;
			for (int i = 0; i < numbers.size(); i++) {
				if ((entity = (Entity) numbers.elementAt(i)) != null && entity.layer == 0 && !entity.dead && !entity.finished) {
					entity.paint(g);
				}
			}
			for (int i = 0; i < numbers.size(); i++) {
				if ((entity = (Entity) numbers.elementAt(i)) != null && entity.layer == 1 && !entity.dead && !entity.finished) {
					entity.paint(g);
				}
			}
			if (Game.overlay != null) {
				Game.overlay.paint(g);
			}
			paintLayer(g, 4);
			paintLayer(g, 5);
			for (int i = 0; i < effects.size(); i++) {
				if ((entity = (Entity) effects.elementAt(i)) != null && entity.layer == 1 && !entity.dead && !entity.finished) {
					entity.paint(g);
				}
			}
			// The target's HP bar is drawn for types 0 and 2, and its name for types 0 and 1
			// unless its state is 4; neither is drawn while layer 1 is locked or in a non-zero
			// mode.
			if (!isLocked((byte) 1) && target != null && mode == 0) {
				if (target.type == 0 || target.type == 2) {
					target.paintHpBar(g, target.hpPercent, 1);
				}
				if (target.state != 4 && (target.type == 0 || target.type == 1)) {
					target.paintName(g);
				}
			}
			if (!isLocked((byte) 2)) {
				for (int i = 0; i < players.size(); i++) {
					Actor actor;
					// The local player's bubble is hidden while `Player.busy` is set; other
					// actors' bubbles always show when present.
					if (((actor = (Actor) players.elementAt(i)) != player || !Player.busy) && actor.chatBubble != null) {
						actor.chatBubble.paint(g);
					}
				}
			}
			Hud2.paintTexts(g, true);
			if (Game.currentScreen == this) {
				if (mode == 0) {
					if (Collision.sceneType != 3 && !isLocked((byte) 1)) {
						Hud2.paintTargetInfo(g);
					}
					Game.paintDialogs(g);
					// Touch controls are drawn only when the local player's screen is in front,
					// the scene is not type 3, and no menu, popup or notice is open.
					if (Game.currentScreen == Game.localPlayer && Collision.sceneType != 3 && !isLocked((byte) 1) && !Game.activeMenu.isOpen && Game.popup == null && Game.notice == null) {
						Hud2.beginTranslate(g, 0, 0);
						hud.paintControls(g);
						Hud2.endTranslate(g);
					}
					// Scene type 3 replaces the player panel with a progress bar and score text
					// near the top center.
					if (Collision.sceneType == 3) {
						Hud2.paintProgress(g, Collision.progress, Collision.progressMax, DisplayInfo.halfWidth - 47, DisplayInfo.height / 8, 100, 12, 15);
						Hud.font.drawString(g, Player.scoreText, DisplayInfo.halfWidth, DisplayInfo.height / 8 - 10, 2);
					} else if (!isLocked((byte) 1)) {
						if (!observing) {
							Hud2.paintPlayerInfo(g);
							boolean showHint = true;
							if (Game.hintHidden) {
								showHint = false;
							}
							Hud2.paintStatus(g, 3, 3 + topOffset, showHint, Hud.hintFont);
						} else {
							Hud2.paintObserved(g, player, focusTarget);
						}
					}
				} else if (Game.currentScreen == Game.localPlayer && !Game.activeMenu.isOpen && Game.popup == null) {
					Game.paintDialogs(g);
					Hud2.paintEditMode(g);
					if (Game.touchMode) {
						super.paintTouchCommands(g);
					}
				}
				Game.paintDialogs(g);
				if (!isLocked((byte) 1)) {
					hud.paintJoystick(g);
				}
				if (Game.popup == null && Game.notice == null && !Game.activeMenu.isOpen) {
					if (Game.touchMode) {
						paintTouchCommands(g);
					} else {
						paintCommands(g);
					}
				}
				Hud2.paintNotices(g);
				if (Hud2.activeNotice == null) {
					// The small status line is drawn at top center only while no notice is active,
					// shifted down by `topOffset`.
					Hud2.paintStatus(g, DisplayInfo.halfWidth - Hud2.noticeWidth / 2, 0 + topOffset, false, Hud2.statusFont);
				}
				if (!isLocked((byte) 1)) {
					Npc npc;
					for (int i = 0; i < bigBossNodes.size(); i++) {
						npc = (Npc) bigBossNodes.elementAt(i);
						// Each boss gets a panel at the right edge. The name is centered, followed
						// by an animated icon (frames 12 to 14 in state 0, 15 to 17 otherwise, one
						// step every 3 frames) and then 44-pixel HP and MP bars 13 and 18 pixels
						// below the top.
						int i1 = npc.y + topOffset;
						int i2 = DisplayInfo.width - npc.width - 2;
						int a1 = Hud.font.stringWidth(npc.name);
						Art.drawPanel(g, i2, i1 - 1, npc.width, 26);
						if (npc.state == 0) {
							Art.icons.paintFrame(12 + Game.frame / 3 % 3, i2 + npc.width / 2 - a1 / 2 - 4, i1 + 6, 0, 3, g);
						} else {
							Art.icons.paintFrame(15 + Game.frame / 3 % 3, i2 + npc.width / 2 - a1 / 2 - 4, i1 + 6, 0, 3, g);
						}
						Art.drawOutlinedText(g, npc.name, i2 + npc.width / 2 + 6, i1, 2);
						i1 += 13;
						Hud2.paintBar(g, (byte) 1, npc.hp, npc.maxHp, i2 + (npc.width - 44) / 2, i1, 10, 4, 44, -1, false, 0, false, 0);
						i1 += 5;
						Hud2.paintBar(g, (byte) 2, npc.mp, npc.maxMp, i2 + (npc.width - 44) / 2, i1, 10, 4, 44, -1, false, 0, false, 0);
					}
				}
			}
		} else {
			if (Collision.sceneType == 5) {
				RaftScene.paint(g);
			}
			if (Collision.sceneType == 8) {
				ForestScene.paint(g);
			}
		}
		hud.paintOverlay(g);
	}

	/**
	 * An actor is drawn when it is inside the view or highlighted; null is never drawn.
	 */
	private static boolean isVisible(Actor actor) {
		if (actor == null) {
			return false;
		}
		if (Actor.isInView(actor)) {
			return true;
		}
		if (actor.isHighlighted()) {
			return true;
		}
		return false;
	}

	/**
	 * Draws every visible drawable of one collision layer in list order, using the shared
	 * `currentDrawable` slot.
	 */
	private static void paintLayer(GameGraphics graphics, int index) {
		for (int i1 = 0; i1 < Collision.layers[index].size(); i1++) {
			if ((currentDrawable = (Drawable) Collision.layers[index].elementAt(i1)).isVisible()) {
				currentDrawable.paint(graphics);
			}
		}
	}

	/**
	 * Advances one frame. Outside the world, only the mini-scene runs, and for scene type 8 the
	 * spawn queue is drained too. In the world, the steps run in this order: overlays and bosses,
	 * layer-3 drawables, spawns, attack packets, actors, float texts, effects, camera, the effect
	 * queue, particles, rain, mail, periodic unloading and map reload.
	 */
	public final void update() {
		if (!Collision.worldActive) {
			if (Collision.sceneType == 5) {
				RaftScene.update();
			}
			if (Collision.sceneType == 8) {
				ForestScene.update();
				while (0 < movingObjects.size()) {
					SpawnData spawn;
					if (!(spawn = (SpawnData) movingObjects.elementAt(0)).handled) {
						spawn(spawn);
					}
					movingObjects.removeElementAt(0);
				}
				return;
			}
			return;
		}
		if (Game.overlay != null) {
			Game.overlay.update();
		}
		for (int i = 0; i < bigBossNodes.size(); i++) {
			Npc npc;
			(npc = (Npc) bigBossNodes.elementAt(i)).update();
		}
		// The notice counter keeps advancing until it falls to -5 or below.
		if (Hud2.noticeCounter > -5) {
			Hud2.updateNoticeCounter();
		}
		if (Game.background != null) {
			Game.background.update();
			Game.background.animate();
		}
		Drawable drawable;
		for (int i = 0; i < Collision.layers[3].size(); i++) {
			// Only layer-3 drawables of kind 1 are updated here.
			if (((drawable = (Drawable) Collision.layers[3].elementAt(i)).kind == 1) || (drawable.kind == 1)) {
				drawable.update();
			}
		}
		// Drains the whole spawn queue from the head, applying only entries not already marked
		// handled.
		while (0 < movingObjects.size()) {
			SpawnData spawn;
			if (!(spawn = (SpawnData) movingObjects.elementAt(0)).handled) {
				spawn(spawn);
			}
			movingObjects.removeElementAt(0);
		}
		// Apply queued attack packets
		try {
			// Each packet holds HP and MP, a skill id, then a count of hit entries. Each entry
			// carries an id, a type, damage, an extra int only in format 0, the remaining value,
			// and a list of (id, value, duration) shorts.
			while (0 < firingObjects.size()) {
				PacketReader packet = (PacketReader) firingObjects.elementAt(0);
				try {
					Actor actor;
					// The short id and byte type are read once per head packet and kept, so a
					// packet left in the queue is retried with the same id and type.
					if (!Camera.ready) {
						// `break` leaves the packet at the head, so the whole queue waits for the
						// next frame while the camera is not ready.
						break;
					}
					// The id and type are read only on the first attempt for a packet, because its
					// stream has already moved past them on a retry.
					if (packet != headPacket) {
						headId = packet.stream().readShort();
						headType = packet.stream().readByte();
						headPacket = packet;
					}
					// An unknown actor, or on low-end devices one 240 or more units from the
					// player, holds the queue until a later frame.
					if ((actor = Actor.find((int) headId, headType)) == null
							|| (Game.lowEnd
									&& player != actor && Actor.distance(
									player.x, player.y, actor.x, actor.y) >= 240)) {
						break;
					}
					// The hit flash starts only when the actor was out of combat; every hit then
					// restarts the combat timer at 150.
					if (actor.combatTimer <= 0) {
						actor.hitFlash = 20;
					}
					actor.combatTimer = 150;
					actor.hp = packet.stream().readInt();
					actor.mp = packet.stream().readInt();
					short readShort = packet.stream().readShort();
					byte readByte;
					// A packet with no hit entries is dropped after updating HP and MP; `continue`
					// skips the removal at the end of the loop so it is not removed twice.
					if ((readByte = packet.stream().readByte()) <= 0) {
						firingObjects.removeElementAt(0);
						continue;
					}
					ObjectList vector = new ObjectList();
					for (int i = 0; i < readByte; i++) {
						short id = packet.stream().readShort();
						byte type = packet.stream().readByte();
						SpawnEntry spawnEntry = new SpawnEntry(id, type);
						int damage = packet.stream().readInt();
						int extra = 0;
						if (packet.format == 0) {
							extra = packet.stream().readInt();
						}
						int remaining = packet.stream().readInt();
						byte effectCount = packet.stream().readByte();
						spawnEntry.effectIds = new int[effectCount];
						spawnEntry.effectValues = new int[effectCount];
						spawnEntry.effectDurations = new int[effectCount];
						for (int i2 = 0; i2 < effectCount; i2++) {
							spawnEntry.effectIds[i2] = packet.stream().readShort();
							spawnEntry.effectValues[i2] = packet.stream().readShort();
							spawnEntry.effectDurations[i2] = packet.stream().readShort();
						}
						spawnEntry.setResult(damage, remaining, extra);
						vector.addElement(spawnEntry);
					}
					// Hands the skill id and the parsed entries to the actor, which plays the
					// attack.
					actor.performAttack(new Attack((short) -1, readShort), vector);
				} catch (Exception ex) {
				}
				// Reached after a successful apply or after an exception inside the inner block,
				// so a packet that fails to parse is discarded.
				firingObjects.removeElementAt(0);
			}
		} catch (Exception ex) {
		}
		Actor actor;
		for (int i = 0; i < players.size(); i++) {
			if ((actor = (Actor) players.elementAt(i)) != null
					&& !actor.removed) {
				actor.update();
				actor.sortY = actor.y + actor.depthOffset;
				// A type-0 actor out of view and not highlighted counts idle updates and is marked
				// removed at 1000. While observing, the first such actor other than the player
				// becomes the focus.
				if (actor.type == 0) {
					if (isVisible(actor)) {
						actor.idleTicks = 0;
					} else {
						actor.idleTicks++;
						if (actor.idleTicks >= 1000) {
							actor.removed = true;
						}
					}
					if (observing && actor != player && focusTarget == null) {
						focusTarget = actor;
					}
				}
			} else if (Game.lowEnd) {
				players.removeElementAt(i);
				i--;
			} else if (actor != null && actor.lingerTicks > 0) {
				actor.lingerTicks--;
				actor.update();
				actor.sortY = actor.y + actor.depthOffset;
			} else {
				players.removeElementAt(i);
				i--;
			}
		}
		for (int i = 0; i < floatTexts.size(); i++) {
			FloatText floatText;
			if ((floatText = (FloatText) floatTexts.elementAt(i)) != null) {
				floatText.update();
				if (floatText.done) {
					floatTexts.removeElementAt(i);
				}
			}
		}
		drawnCount = 0;
		// Null and dead effects are removed. Finished ones stay as reusable slots but are neither
		// updated nor counted in `drawnCount`.
		for (int i = 0; i < effects.size(); i++) {
			Entity entity;
			if ((entity = (Entity) effects.elementAt(i)) != null && !entity.dead) {
				if (!entity.finished) {
					drawnCount++;
					entity.update();
				}
			} else {
				effects.removeElementAt(i);
				i--;
			}
		}
		for (int i = 0; i < numbers.size(); i++) {
			Entity entity;
			if ((entity = (Entity) numbers.elementAt(i)) != null && !entity.dead
					&& !entity.finished) {
				entity.update();
			}
		}
		if (flashTicks > 0) {
			flashTicks--;
			// When the flash ends, the extra chat command created during it is taken off the right
			// soft key.
			if (flashTicks == 0 && rightCommand == menuLockAlt) {
				rightCommand = null;
			}
		}
		if (freeCamera) {
			viewport.scrollTo(shakeBaseX - shakeX, shakeBaseY - shakeY, isFreeScrollMap());
		} else if (mode == 0) {
			if (!locked) {
				boolean focused = false;
				// During a flash the camera looks at another actor: on map 59 the first type-1
				// actor, elsewhere the first actor that is not the player.
				if (flashTicks > 0 && players.size() > 1) {
					for (int i = 0; i < players.size(); i++) {
						Actor other = (Actor) players.elementAt(i);
						if (Game.tileMap.mapId == 59) {
							if (other.type == 1) {
								viewport.lookAt(other.x - DisplayInfo.width / 2, other.y
										- (DisplayInfo.height / 3 << 1));
								focused = true;
								break;
							}
						} else if (other != player) {
							viewport.lookAt(other.x - DisplayInfo.width / 2, other.y
									- (DisplayInfo.height / 3 << 1));
							focused = true;
							break;
						}
					}
					// A chat command (action 47) is created once per visit, since `onEnter` clears
					// it, and placed on the right soft key, except on map 59.
					if (this.menuLockAlt == null && Game.tileMap.mapId != 59) {
						this.menuLockAlt = new MenuItem(Strings.chat,
								47, this);
						Game.localPlayer.rightCommand = Game.localPlayer.menuLockAlt;
						Game.localPlayer.menuLockAlt = Art
								.decorate(Game.localPlayer.menuLockAlt, 0);
					}
				}
				if (!focused) {
					if (Collision.sceneType == 7) {
						viewport.lookAt(player.x - DisplayInfo.width / 2, player.y
								- (DisplayInfo.height / 5 << 2));
					} else {
						// The subtraction places the player two thirds of the way down the screen,
						// for example 212 pixels on a 320-pixel screen (320/3 = 106, shifted left
						// by 1); scene type 7 uses four fifths instead (64 << 2 = 256).
						viewport.lookAt(player.x - DisplayInfo.width / 2, player.y
								- (DisplayInfo.height / 3 << 1));
					}
				}
			}
		} else if (hoverActor == null) {
			viewport.scrollTo(shakeBaseX - shakeX, shakeBaseY - shakeY, isFreeScrollMap());
		} else {
			viewport.lookAt(hoverActor.x - DisplayInfo.width / 2, hoverActor.y
					- (DisplayInfo.height / 3 << 1));
		}
		viewport.update();
		// A dead target is dropped together with the command that acted on it.
		if (target != null && target.isDead()) {
			target = null;
			rightCommand = null;
		}
		// Only the entries queued before this point are processed; anything queued by a
		// `prepare()` call waits until the next frame.
		int effectCount = effectQueue.size();
		Entity entity;
		int i;
		for (i = 0; i < effectCount; i++) {
			if ((entity = (Entity) effectQueue.elementAt(0)).prepare()) {
				int i1;
				// A prepared effect takes the first finished slot or is appended at the end.
				if ((i1 = findFreeSlot(effects)) == effects.size()) {
					effects.addElement(entity);
				} else {
					effects.insertElementAt(entity, i1);
				}
			}
			effectQueue.removeElementAt(0);
		}
		Hud2.updateEffects();
		Hud2.updateBuffs();
		Hud2.updateChat();
		if (status != null) {
			status.update();
		}
		if (status2 != null) {
			status2.tick();
		}
		for (i = 0; i < particles.size(); i++) {
			Particle particle = (Particle) particles.elementAt(i);
			particle.counter++;
			if (particle.kind == 0) {
				// Dust ages in phases. With life 18, phase 1 starts at counter 12 ((18/6) << 2)
				// and phase 2 at 15. The particle is removed at its life if more than 20 exist,
				// otherwise at 1.5 × life (27), and never later than 100.
				if (particle.counter == particle.life / 6 << 2) {
					particle.phase = 1;
				}
				if (particle.counter == particle.life / 6 * 5) {
					particle.phase = 2;
				}
				if ((particle.counter >= particle.life && particles.size() > 20)
						|| particle.counter > particle.life + particle.life / 2
						|| particle.counter >= 100) {
					particles.removeElement(particle);
					i--;
				}
			}
		}
		if (weatherMode != 0) {
			for (i = 0; i < rainDrops.size(); i++) {
				Particle particle;
				(particle = (Particle) rainDrops.elementAt(i)).update();
				// A drop that leaves the left edge re-enters within a quarter screen width to the
				// right, at row 5 + i * 10 with a small random offset, so each drop keeps its own
				// row.
				if (particle.x < -10) {
					particle.x = DisplayInfo.width + MathUtil.random(DisplayInfo.width / 4);
					particle.y = 5 + i * 10 + MathUtil.randomOffset(4);
					resetRainDrop(particle);
				}
			}
		}
		// The mail screen opens after 50 frames during which this screen is in front with no
		// popup; the pending flag is then cleared.
		if (Game.mailPending == 1) {
			if (Game.popup == null && Game.currentScreen == this) {
				mapTimer++;
			}
			if (mapTimer >= 50) {
				mapTimer = 0;
				Game.mailPending = 0;
				Game.localPlayer.menuCharOpt.activate();
			}
		}
		// Every 4000 frames each resource stage is unloaded once, at frames 3999, 1000, 2000 and
		// 3000 of the cycle, and nearby players are reported at frame 2100.
		if ((i = Game.frame % 4000) == 3999) {
			unloadStage(1);
		} else if (i == 1000) {
			unloadStage(2);
		} else if (i == 2000) {
			unloadStage(3);
		} else if (i == 3000) {
			unloadStage(4);
		} else if (i == 2100) {
			Network.getInstance().sendNearbyPlayers(players);
		}
		// During a map reload countdown the map reloads when the reload counter hits 1000, and
		// again at tick 10, when every collision layer is re-sorted by depth so the merge in
		// `paint` stays ordered.
		if (PacketHandler.mapReloadTicks > 0) {
			if (Collision.reloadCounter == 1000) {
				Collision.reloadCounter = 0;
				Game.tileMap.reload();
			}
			PacketHandler.mapReloadTicks--;
			if (PacketHandler.mapReloadTicks == 10) {
				Game.tileMap.reload();
				for (int i1 = 0; i1 < Collision.layers.length; i1++) {
					MathUtil.sortByDepth(Collision.layers[i1]);
				}
			}
		}
	}

	/**
	 * Effects not owned by the player are refused once more than 20 (on low-end devices) or more
	 * than 100 active effects were counted in the last update.
	 */
	private static boolean canAddEffect() {
		if (Game.lowEnd && drawnCount > 20) {
			return false;
		}
		if (drawnCount > 100) {
			return false;
		}
		return true;
	}

	/**
	 * Marks queued spawns with the given id and type 0 as handled, so the next drain skips them.
	 */
	public static void removeSpawn(short id, byte type) {
		for (int i = 0; i < movingObjects.size(); i++) {
			SpawnData spawn = (SpawnData) movingObjects.elementAt(i);
			if (id == spawn.id && spawn.type == 0) {
				spawn.handled = true;
			}
		}
	}

	/**
	 * Unloads one resource group per section number (1 skill assets, 2 monsters and sounds, 3
	 * items and NPCs, 4 map data) and then asks for garbage collection. Sections 1 and 3 also mark
	 * finished effects or numbers dead so a later `update` drops them.
	 */
	public static void unloadStage(int section) {
		if (section == 0 || section == 1) {
			Loader.unloadImages(FloatText.images, 120, false);
			Loader.unload(Loader.skillImages, 120, false);
			Loader.unload(Loader.skillFrames, 120, false);
			Loader.unload(Loader.skillData, 120, false);
			Entity entity;
			for (int i = 0; i < effects.size(); i++) {
				if ((entity = (Entity) effects.elementAt(i)).finished) {
					entity.dead = true;
				}
			}
		} else if (section == 0 || section == 2) {
			Loader.unload(Loader.monsterImages, 120, false);
			Loader.unload(Loader.monsterFrames, 120, false);
			SoundPlayer.unload(SoundPlayer.sounds, 240);
			Loader.unload(Loader.monsterData, 120, false);
		} else if (section == 0 || section == 3) {
			Loader.unload(Loader.itemImages, 120, false);
			Loader.unload(Loader.itemFrames, 120, false);
			Loader.unload(Loader.npcImages, 120, false);
			Loader.unload(Loader.npcFrames, 120, false);
			Entity entity;
			for (int i = 0; i < numbers.size(); i++) {
				if ((entity = (Entity) numbers.elementAt(i)).finished) {
					entity.dead = true;
				}
			}
		} else if (section == 0 || section == 4) {
			Loader.unload(Loader.mapImages, 120, false);
			Loader.unload(Loader.mapFrames, 120, false);
			Loader.unload(Loader.mapObjects, 120, false);
			Loader.unload(Loader.mapData, 120, false);
		}
		System.gc();
	}

	/**
	 * Applies one spawn entry. An unknown id creates a monster (type 1) or a ship facing 0 or 2 at
	 * random (types 0 and 2) and requests its details; other types are ignored. A known actor is
	 * moved only when the new position is at least its `syncRange` from its last server position.
	 */
	private static void spawn(SpawnData spawn) {
		Actor actor;
		if ((actor = Actor.find((int) spawn.id, spawn.type)) == null) {
			if (spawn.type == 1) {
				Monster monster = (Monster) (actor = new Monster(
						spawn.id, spawn.x, spawn.y));
				players.addElement(monster);
				Network.getInstance().requestMonsterInfo(spawn.id);
				actor.spawnTime = Game.now;
				return;
			}
			if (spawn.type == 0 || spawn.type == 2) {
				(actor = new PlayerShip(
						spawn.id, spawn.type, "", spawn.x, spawn.y)).direction = MathUtil.random(2) == 0 ? 0 : 2;
				players.addElement(actor);
				Network.getInstance().requestPlayerInfo(spawn.id);
				actor.spawnTime = Game.now;
			}
		} else {
			if (Actor.distance(actor.serverX, actor.serverY, spawn.x, spawn.y) >= actor.syncRange) {
				// The local player just records the server position and requests a forced sync
				// instead of walking.
				if (actor == player) {
					actor.serverX = spawn.x;
					actor.serverY = spawn.y;
					actor.forceSync = true;
					return;
				}
				// Actors in state 2 or 4, or in the middle of a skill, keep their current
				// movement.
				if (actor.state == 2 || actor.state == 4 || actor.currentSkill != null) {
					return;
				}
				// A negative delay is replaced by 1 to 10, taken from the frame number, so that
				// actors do not all start moving on the same frame.
				if (actor.moveDelay < 0) {
					actor.moveDelay = Game.frame % 10 + 1;
				}
				actor.destX = spawn.x;
				actor.destY = spawn.y;
			}
		}
	}

	/**
	 * In mode 0 the player handles the keys. In other modes the direction keys pan the free camera
	 * 10 pixels per press, one direction per call.
	 */
	public final void updateKeys() {
		if (mode == 0) {
			if (player != null) {
				player.handleKeys();
			}
		} else {
			boolean flag = false;
			if (Game.isKeyPressed(0)) {
				shakeX += 10;
				flag = true;
			} else if (Game.isKeyPressed(2)) {
				shakeX -= 10;
				flag = true;
			} else if (Game.isKeyPressed(1)) {
				shakeY += 10;
				flag = true;
			} else if (Game.isKeyPressed(3)) {
				shakeY -= 10;
				flag = true;
			}
			if (flag) {
				actionCount = 40;
				// The first press captures the viewport position as the base. Later presses clamp
				// the view between 0 and the viewport maximum; for example, base 100 with `shakeX`
				// 110 would reach -10, so `shakeX` becomes 100 and the view sits at 0.
				if (!freeCamera) {
					shakeBaseX = viewport.x;
					shakeBaseY = viewport.y;
					shakeX = 0;
					shakeY = 0;
					freeCamera = true;
				} else {
					if (shakeBaseX - shakeX <= 0) {
						shakeX = shakeBaseX;
					}
					if (shakeBaseX - shakeX >= viewport.maxX) {
						shakeX = shakeBaseX - viewport.maxX;
					}
					if (shakeBaseY - shakeY <= 0) {
						shakeY = shakeBaseY;
					}
					if (shakeBaseY - shakeY >= viewport.maxY) {
						shakeY = shakeBaseY - viewport.maxY;
					}
				}
			}
		}
		super.updateKeys();
	}

	/**
	 * Outside the world, scene types 5 and 8 both route touches to `RaftScene`. In the world,
	 * touch controls are updated only while the local player's screen is in front, with play or
	 * free-camera controls chosen by mode.
	 */
	public final void updatePointer() {
		super.updatePointer();
		if (!Collision.worldActive) {
			if (Collision.sceneType == 5 || Collision.sceneType == 8) {
				RaftScene.handleTouch();
			}
			return;
		}
		if (Game.currentScreen == Game.localPlayer) {
			if (mode == 0) {
				hud.updateControls();
			} else {
				hud.updateFreeControls();
			}
		}
	}

	/**
	 * Adds the entity to both `boats` and layer 3; pass `flag` false to add several entities and
	 * sort once afterwards, because `paint` relies on layer 3 being sorted by depth.
	 */
	public static void addEntity(EntityData entityData, boolean flag) {
		boats.addElement(entityData);
		Collision.layers[3].addElement(entityData);
		if (flag) {
			MathUtil.sortByDepth(Collision.layers[3]);
		}
	}

	/**
	 * Removes the entity from both lists that `addEntity` put it in.
	 */
	public static void removeEntity(EntityData entityData) {
		boats.removeElement(entityData);
		Collision.layers[3].removeElement(entityData);
	}

	public static void addActor(Actor c) {
		players.addElement(c);
	}

	/**
	 * Only the second argument is used for the label text.
	 */
	public static Drawable createLabel(String s, String text) {
		return new TextLabel(text);
	}

	/**
	 * Marks every actor removed except the player and type-10 actors owned by the player; `update`
	 * drops them later, after any linger ticks. Also clears the map overlay.
	 */
	public static void clearWorld() {
		for (int index = 0; index < players.size(); index++) {
			Actor c;
			if ((c = (Actor) players.elementAt(index)) != player
					&& (c.type != 10 || c.ownerId != player.id)) {
				c.removed = true;
			}
		}
		boats.removeAllElements();
		Game.localPlayer.clipColor = 0;
		Game.localPlayer.clipX = 0;
		Game.localPlayer.clipY = 0;
		Game.localPlayer.clipW = 0;
		Game.localPlayer.clipH = 0;
		Game.localPlayer.fullClip = false;
	}

	/**
	 * Removes type-2 actors from the list immediately, stepping the index back after each removal
	 * so the next element is not skipped.
	 */
	public static void removeTransientActors() {
		for (int index = 0; index < players.size(); index++) {
			Actor actor;
			if ((actor = (Actor) players.elementAt(index)).type == 2) {
				players.removeElement(actor);
				index--;
			}
		}
	}

	/**
	 * Returns the index of the first finished, not dead entity, or the list size when there is
	 * none. Callers treat the size as "append" and otherwise insert at that index, ahead of the
	 * finished entry.
	 */
	public static int findFreeSlot(ObjectList entities) {
		int i1 = entities.size();
		for (int i = 0; i < entities.size(); i++) {
			Entity o;
			if ((o = (Entity) entities.elementAt(i)).finished && !o.dead) {
				i1 = i;
				break;
			}
		}
		return i1;
	}

	/**
	 * The `add*Effect` methods queue a new painter for the next `update`; effects owned by the
	 * player bypass the cap in `canAddEffect`.
	 */
	public static void addEffect(short id, int i1, int x, int y, int z, byte b1,
			Actor owner) {
		if (owner != player && !canAddEffect()) {
			return;
		}
		EffectPainter painter = new EffectPainter(id, (byte) i1, x, y, z, b1,
				owner);
		effectQueue.addElement(painter);
	}

	public static void addEffectAt(short id, int i1, int x, int y, byte b1,
			Actor owner) {
		if (owner != player && !canAddEffect()) {
			return;
		}
		EffectPainter painter = new EffectPainter(id, (byte) i1, x, y, b1,
				owner);
		effectQueue.addElement(painter);
	}

	public static void addEffectSized(short id, int i1, int x, int y, int r, int v,
			byte b1, Actor owner) {
		if (owner != player && !canAddEffect()) {
			return;
		}
		EffectPainter painter = new EffectPainter(id, (byte) i1, x, y, r, v, b1,
				owner);
		effectQueue.addElement(painter);
	}

	public static void addDirectedEffect(short id, int i1, int x, int y, short d, byte b1,
			byte b2, Actor owner) {
		if (owner != player && !canAddEffect()) {
			return;
		}
		EffectPainter painter = new EffectPainter(id, (byte) i1, x, y, d, b1,
				b2, owner, 0);
		effectQueue.addElement(painter);
	}

	/**
	 * Builds the same effect as `addDirectedEffect` but returns it without queuing it or applying
	 * the cap.
	 */
	public static Entity createEffect(short id, int i1, int x, int y, short d, byte b1,
			byte b2, Actor owner) {
		return new EffectPainter(id, (byte) i1, x, y, d,
				b1, b2, owner, 0);
	}

	public static void addDelayedEffect(short id, int i1, int x, int y, short d, byte b1,
			byte b2, Actor owner, int z) {
		if (owner != player && !canAddEffect()) {
			return;
		}
		EffectPainter painter = new EffectPainter(id, (byte) i1, x, y, d, b1,
				b2, owner, z);
		effectQueue.addElement(painter);
	}

	/**
	 * Skill, hit and command effects are queued without the cap check.
	 */
	public static void addSkillEffect(Attack attack, Actor owner,
			ObjectList list) {
		SkillEffect skillEffect = new SkillEffect(attack.skillId, 0, owner, list);
		effectQueue.addElement(skillEffect);
	}

	public static void addHitEffect(short id, Actor owner,
			SpawnEntry spawnEntry, int damage, int param) {
		ObjectList list;
		(list = new ObjectList()).addElement(spawnEntry);
		SkillEffect skillEffect = new SkillEffect(-1, 0, owner,
				list, damage, param);
		effectQueue.addElement(skillEffect);
	}

	public static void addCommandEffect(Attack attack, Actor owner) {
		SkillEffect skillEffect = new SkillEffect(attack, owner,
				attack.targetX, attack.targetY, attack.duration);
		effectQueue.addElement(skillEffect);
	}

	/**
	 * Floating texts go straight into `numbers`, reusing the first finished slot.
	 */
	public static void addFloatingText(String text, int x, int y, byte fontSize) {
		FloatingText floatingText = new FloatingText(text, x, y,
				fontSize);
		int i1;
		if ((i1 = findFreeSlot(numbers)) == numbers.size()) {
			numbers.addElement(floatingText);
			return;
		}
		numbers.insertElementAt(floatingText, i1);
	}

	public static void addFloatingTextWithIcon(String text, int x, int y, byte fontSize,
			SpriteSheet icon, int param) {
		FloatingText floatingText = new FloatingText(text, x, y,
				fontSize, icon, param);
		int i2;
		if ((i2 = findFreeSlot(numbers)) == numbers.size()) {
			numbers.addElement(floatingText);
			return;
		}
		numbers.insertElementAt(floatingText, i2);
	}

	public static void addFloatingNumber(int value, int x, int y, int param,
			byte fontSize) {
		FloatingText floatingNumber = new FloatingText(value, x, y,
				param, fontSize);
		int i1;
		if ((i1 = findFreeSlot(numbers)) == numbers.size()) {
			numbers.addElement(floatingNumber);
			return;
		}
		numbers.insertElementAt(floatingNumber, i1);
	}

	public static Entity createEffectBasic(short id, int type, int x, int y, byte b1,
			Actor owner) {
		return new EffectPainter(id, (byte) 0, x, y,
				b1, null);
	}

	public static Entity createEffectTimed(short id, int type, int x, int y, int r, int v) {
		return new EffectPainter(id, (byte) type, x, y,
				r, v, (byte) 0, null);
	}

	public static Entity createEffectFixed(short id, int type, int x, int y, int z, byte b1,
			Actor owner) {
		return new EffectPainter((short) 144, (byte) 1,
				x, y, 2300, (byte) 0, null);
	}

	/**
	 * Ends the rain scene and clears every actor's cutscene flag, so the world draw shows actors
	 * normally again.
	 */
	public static void stopRain() {
		weatherMode = 0;
		rainDrops.removeAllElements();
		for (int i = 0; i < players.size(); i++) {
			Actor actor;
			if ((actor = (Actor) players.elementAt(i)).inCutscene) {
				actor.inCutscene = false;
			}
		}
	}

	/**
	 * Creates one drop per 10 pixels of screen height, for example 32 drops on a 320-pixel screen.
	 */
	public static void startRain() {
		int count = DisplayInfo.height / 10;
		weatherMode = 1;
		rainDrops.removeAllElements();
		for (int i1 = 0; i1 < count; i1++) {
			Particle particle;
			resetRainDrop(particle = new Particle());
			rainDrops.addElement(particle);
		}
	}

	/**
	 * Gives the drop a leftward speed of 25 to 35, a width of 16 to 30 and a height of 1 to 3 (2
	 * to 7 halved), with a 1 in 4 chance of the second color. The frame range depends on whether
	 * the drop's y lies in the band, which decides how often `paint` draws it.
	 */
	private static Particle resetRainDrop(Particle particle) {
		particle.dx = -MathUtil.randomRange(25, 35);
		particle.width = MathUtil.randomRange(16, 30);
		particle.height = MathUtil.randomRange(2, 7) / 2;
		particle.color = -806463;
		if (MathUtil.random(4) == 3) {
			particle.color = -985749;
		}
		if (particle.y >= DisplayInfo.height / 4 * 3 - rainSpan - 12
				&& particle.y <= DisplayInfo.height / 4 * 3 + rainSpan + 12) {
			particle.frame = MathUtil.random(4);
		} else {
			particle.frame = MathUtil.random(10);
		}
		return particle;
	}

	/**
	 * Stores the mode and stops free camera. A non-zero mode also sets the loading flag, clears
	 * the hover actor, installs the options and send commands, and centers the view on the player,
	 * taking that target as the free-camera base.
	 */
	public final void setMode(byte mode) {
		GameScreen.mode = mode;
		freeCamera = false;
		shakeX = 0;
		shakeY = 0;
		if (GameScreen.mode != 0) {
			loading = true;
			hoverActor = null;
			rightCommand = null;
			leftCommand = this.menuSkillBack;
			centerCommand = this.menuEditSend;
			viewport.lookAt(player.x - DisplayInfo.width / 2, player.y
					- (DisplayInfo.height / 3 << 1));
			GameScreen.shakeBaseX = viewport.targetX;
			GameScreen.shakeBaseY = viewport.targetY;
		}
	}

	public static void setLocked(boolean flag) {
		locked = flag;
	}

	/**
	 * Adds nothing on low-end devices or once more than 100 particles exist. Life is 15 to 25
	 * frames while fewer than 50 exist and 8 to 15 after that, and the variant alternates with the
	 * parity of `time`.
	 */
	public static void addDust(byte b, int x, int y, int frame, byte time) {
		if (Game.lowEnd || particles.size() > 100) {
			return;
		}
		Particle particle;
		(particle = new Particle(x + MathUtil.randomOffset(2), y
					+ MathUtil.randomOffset(2))).kind = 0;
		particle.variant = time % 2;
		if (particles.size() < 50) {
			particle.life = MathUtil.randomRange(15, 25);
		} else {
			particle.life = MathUtil.randomRange(8, 15);
		}
		particle.frame = frame;
		particles.addElement(particle);
	}

	public static void addDustAt(short type, int x, int y, int c) {
		addEffectAt((short) 157, 0, x, y, (byte) c,
				null);
	}

	public static void addAlert(int x, int y) {
		NoticeBox alert = new NoticeBox(x, y);
		alerts.addElement(alert);
	}

	public static void sendChat(String msg) {
		Network.getInstance().requestChat(msg);
	}

	/**
	 * Opens a chat tab for the name, plus a second tab labeled with the unread-mail text when a
	 * mail conversation with that name exists. It then opens the dialog conversation and shows the
	 * chat screen.
	 */
	public static void sendWhisper(String msg) {
		Game.chatScreen.addTab(msg, "", "", (byte) 0, true);
		if (MailScreen.hasConversation(1, msg)) {
			Game.chatScreen.addTab(msg, "", Strings.unreadMail, (byte) 0, true);
		}
		Dialogs.openConversation(-1, (byte) 2, msg,
				"", 0, 0);
		Game.chatScreen.show(Game.localPlayer);
	}

	/**
	 * `allHidden` locks everything. Modes 0, 1 and 2 follow their own layer flags, and any other
	 * mode is never locked.
	 */
	public static boolean isLocked(byte mode) {
		if (allHidden) {
			return true;
		}
		if (mode == 0 && !layer0Visible) {
			return true;
		}
		if (mode == 1 && !layer1Visible) {
			return true;
		}
		if (mode == 2 && !layer2Visible) {
			return true;
		}
		return false;
	}

	/**
	 * Free scrolling is limited to maps 100 and 101.
	 */
	private static boolean isFreeScrollMap() {
		if (Game.tileMap.mapId != 100 && Game.tileMap.mapId != 101) {
			return false;
		}
		return true;
	}

	/**
	 * Prefers the current target when it is attackable; otherwise returns the first attackable,
	 * non-removed actor in list order within 160 units of the player, or -1 when none is found.
	 */
	public static short findAttackableId() {
		if (target != null && target.attackable > 0) {
			return target.id;
		}
		Actor o;
		for (int i = 0; i < players.size(); i++) {
			if (!(o = (Actor) players.elementAt(i)).removed) {
				int i1;
				if (o.attackable > 0
						&& (i1 = Actor.distance(player.x, player.y,
								o.x, o.y)) <= 160) {
					return o.id;
				}
			}
		}
		return -1;
	}

	public static void addFloatTextAt(short id, int x, int y) {
		FloatText t = new FloatText(id, x, y);
		floatTexts.addElement(t);
	}

	/**
	 * Returns the first pending (not handled) spawn with a matching id and type, or null.
	 */
	public static SpawnData findSpawn(short id, byte type) {
		SpawnData spawnData;
		for (int i = 0; i < movingObjects.size(); i++) {
			if (!(spawnData = (SpawnData) movingObjects.elementAt(i)).handled
					&& spawnData.id == id && spawnData.type == type) {
				return spawnData;
			}
		}
		return null;
	}

	/**
	 * Matches on id alone, so actors of different types that share an id resolve to the first one
	 * in the list.
	 */
	public static Actor findActorById(short id) {
		Actor actor;
		for (int i = 0; i < players.size(); i++) {
			if ((actor = (Actor) players.elementAt(i)) != null
					&& actor.id == id) {
				return actor;
			}
		}
		return null;
	}

	/**
	 * Nulls the shared lists and resets the flags. Several values differ from `cinitclone` (for
	 * example `chatEnabled` and the layer flags become false), so `cinitclone` must run before the
	 * screen is used again.
	 */
	public static void clears() {
		player = null;
		target = null;
		selected = null;
		focusTarget = null;
		players = null;
		effectQueue = null;
		effects = null;
		numbers = null;
		boats = null;
		movingObjects = null;
		firingObjects = null;
		floatTexts = null;
		currentDrawable = null;
		defaultDrawable = null;
		hud = null;
		menuBattle = null;
		menuCallAlt = null;
		menuLogin = null;
		selectedCount = 0;
		freeCamera = false;
		locked = false;
		observing = false;
		shakeX = 0;
		shakeY = 0;
		shakeBaseX = 0;
		shakeBaseY = 0;
		actionCount = 0;
		lastAction = 0;
		status = null;
		status2 = null;
		mode = 0;
		hoverActor = null;
		loading = false;
		sceneReady = false;
		chatEnabled = false;
		alerts = null;
		lastScene = 0;
		spawnTimer = 0;
		flashTicks = 0;
		topOffset = 0;
		bigBossNodes = null;
		showHud = false;
		showMap = false;
		compact = false;
		hideAll = false;
		layer1Visible = false;
		layer2Visible = false;
		allHidden = false;
		layer0Visible = false;
		ghosted = false;
		pendingRefresh = false;
		pendingRelease = false;
		pendingReload = false;
		pendingSync = false;
		selectedItemRef = null;
		clearPending = false;
		weatherMode = 0;
		shakeOffX = 0;
		shakeOffY = 0;
		rainDrops = null;
		rainSpan = 0;
		drawnCount = 0;
		mapTimer = 0;
		particles = null;
	}
}
