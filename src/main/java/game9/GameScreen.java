/*
 * Runs the in-game screen: the world lists are static state shared with the rest of the client,
 * and the instance builds the in-game menus and handles their actions. Each menu item carries an
 * action id that comes back through onAction, which opens submenus or dialogs or sends requests
 * through ClientState. Each update applies queued spawners and skill packets to the players list,
 * advances characters, effects and notices, and moves the camera. It also moves effects queued by
 * the add helpers from pendingEffects into effects. Render then draws the map layers, merges
 * characters with layer-3 objects by depth, and paints effects, notices and the HUD on top.
 * cinitclone builds the static lists and clears sets them to null, so after clears they cannot be
 * used until cinitclone runs again.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;

/**
 * In-game screen. Owns the world containers (players, effects, numbers,
 * boats, spawners), the in-game menus, and the per-frame update and paint.
 */
public final class GameScreen extends BaseScreen {

    // ── world containers ────────────────────────────────────────────────
    public static Player player;
    /** Character the player currently targets. */
    public static Character target;
    /** Character picked from a menu; the actions in onAction apply to it. */
    public static Character selectedChar;
    /** Character followed while spectating. */
    public static Character watchedChar;
    /**
     * Holds the player, the other characters, and the items and ships that applySpawner creates.
     * Update drops entries marked removed once their linger time runs out, and render sorts the
     * list before its depth merge.
     */
    public static ObjectList players;
    /** Effects queued this frame; moved into effects on the next update. */
    private static ObjectList pendingEffects;
    /**
     * Running effects. A sleeping but not dead entry marks a slot that findFreeSlot hands to the
     * next effect. Update removes null and dead entries every frame.
     */
    public static ObjectList effects;
    /**
     * Notices from addNotice and its variants, painted in two passes by layer 0 and then layer 1.
     * New notices go in before the first sleeping entry found by findFreeSlot.
     */
    public static ObjectList numbers;
    /**
     * Every boat added through addBoat is also put into layer 3, so boats are drawn by the depth
     * merge in render, not by a loop of their own.
     */
    public static ObjectList boats;
    /**
     * Spawner records waiting to be applied. Update applies each one that is not consumed and
     * empties the list in the same frame, so a record lives at most one update.
     */
    public static ObjectList movingObjects;
    /**
     * Queued skill packets. Update consumes them from the head of the list, one at a time.
     */
    public static ObjectList fireObjects;
    /**
     * Reward objects. Render paints their back before the character merge and their front after
     * it, and update drops each one once it reports done.
     */
    private static ObjectList explosions;

    // Depth-sorted drawing of players against layer 3.
    private int playerDrawIndex;
    /**
     * Cursor into layer 3 during the same merge.
     */
    private int objectDrawIndex;
    /**
     * Character compared against the current layer-3 object in the merge. It is fallbackActor once
     * every player has been drawn.
     */
    private Character drawCurrent;
    /**
     * Sentinel with y set to 10000 in render, so that after the last player every remaining
     * layer-3 object wins the depth test and is drawn.
     */
    private Character fallbackActor = new Character();
    /**
     * Shared by the merge in render and by paintLayer. It always holds the object being examined
     * or painted.
     */
    private static Renderable drawTarget;
    /**
     * Sentinel with y 10000 used once layer 3 is exhausted, so the remaining characters win the
     * depth test.
     */
    private static Renderable defaultDrawable;
    public static Hud hud;

    // ── menu items ──────────────────────────────────────────────────────
    public MenuItem2 btnMainMenu;
    public MenuItem2 btnChat;
    public MenuItem2 btnSound;
    public MenuItem2 btnBag;
    public MenuItem2 btnMove;
    public MenuItem2 btnAttack;
    public MenuItem2 btnSkill;
    public MenuItem2 btnRecall;
    public MenuItem2 btnTask;
    public MenuItem2 btnGift;
    private MenuItem2 btnTrade;
    public MenuItem2 btnPet;
    public MenuItem2 btnStats;
    public MenuItem2 btnFriends;
    public MenuItem2 btnClan;
    public MenuItem2 btnMail;
    public MenuItem2 btnAchieve;
    public MenuItem2 btnMissions;
    public MenuItem2 btnEvent;
    public MenuItem2 btnSetting;
    public MenuItem2 btnExit;
    public MenuItem2 btnReport;
    public MenuItem2 btnWatchList;
    public MenuItem2 btnLeaveWatch;
    public MenuItem2 btnInfo;
    public MenuItem2 btnCraft;
    public MenuItem2 btnHelp;
    public MenuItem2 btnLabel;
    private MenuItem2 btnGuide;
    private MenuItem2 btnGuild;
    public MenuItem2 btnRanking;
    public MenuItem2 btnPayment;
    public MenuItem2 btnHelpDesk;
    private MenuItem2 btnTool;
    private MenuItem2 btnRestart;
    private MenuItem2 btnPause;
    private MenuItem2 btnSwapTeam;
    private MenuItem2 btnRecolor;
    private MenuItem2 btnSwitch;
    public MenuItem2 btnPlayerInfo;
    public MenuItem2 btnPartyLeave;
    public MenuItem2 btnVipGift;
    public MenuItem2 btnLockChat;
    private MenuItem2 btnVoice;
    private MenuItem2 btnSystem;
    public MenuItem2 btnRequest;
    public MenuItem2 btnCoin;
    public static MenuItem2 btnRank;
    public static MenuItem2 extraButton;
    public static MenuItem2 btnBoss;

    /** Number of active buffs in the buff window. */
    public static int missionCount;

    // ── camera state ────────────────────────────────────────────────────
    /** True while the camera is moved freely by the keys. */
    public static boolean freeCamera;
    /** True when the camera must not follow anyone. */
    public static boolean cameraLocked;
    /**
     * While true, update makes the first other type-0 character the watched one, and render paints
     * the spectate bar instead of the status and panel.
     */
    public static boolean spectating;
    /**
     * In free camera, the camera scrolls to dragStart minus dragOffset. handleInput changes the
     * offset in steps of 10 and keeps the result inside the camera bounds.
     */
    public static int dragOffsetX;
    public static int dragOffsetY;
    /**
     * Camera position captured when free camera begins. setMode instead copies the camera target
     * here when watch mode starts.
     */
    public static int dragStartX;
    public static int dragStartY;
    /**
     * Set to 40 each time a key moves the camera in watch mode.
     */
    public static int pointerHold;
    public static int pendingAction;
    /**
     * Painted right after the character merge and ticked once per update.
     */
    public static Overlay overlay;
    /**
     * Its front is painted after the map, and it is updated once per update.
     */
    public static Overlay weather;
    /** 0 = normal play; any other value = watch mode. */
    public static byte viewMode;
    /** Character the camera follows in watch mode; null = free camera. */
    public static Character followTarget;
    /**
     * Set when setMode enters watch mode.
     */
    public static boolean modeChanged;
    public static boolean extraFlag;
    public static boolean voiceOn;
    private Dialog2 dialog;
    public static ObjectList controllers;
    /**
     * Starts at -1. Case 6 of onAction enables Controller only when this is 10, 14, 15 or 16.
     */
    public static int lastScene;
    public static int turn;
    /** Frames left during which the camera shows another character. */
    public static int highlightTimer;
    /**
     * Vertical shift added to the HUD panels and to the boss labels painted on the right edge.
     */
    public static int hudOffset;
    /**
     * Boss labels. Update advances them each frame, render paints them once in the world with the
     * camera x, and paints them again at the right screen edge with hp and mp bars.
     */
    public static ObjectList labels;
    /**
     * Of these flags, isHidden reads allHidden, showTerrain, showChatBubbles and showTimers.
     * showNames is flipped by case 43 and mirrored in the checked label of btnTool.
     */
    public static boolean showHud;
    public static boolean showMinimap;
    public static boolean showNames;
    public static boolean showGrid;
    public static boolean showChatBubbles;
    public static boolean showTimers;
    public static boolean allHidden;
    public static boolean showTerrain;
    public static boolean showShadows;
    public static boolean showWater;
    public static boolean showFog;
    public static boolean showRanges;
    public static boolean showDebug;
    public static GameContext hint;
    public static boolean loading;
    // Tinted rectangle painted over the map.
    public int clipX;
    public int clipY;
    public int clipW;
    public int clipH;
    public int clipColor;
    /**
     * When true, render shades the whole map instead of the clip rectangle, at 24 pixels per tile.
     */
    public boolean clipEnabled = false;
    /**
     * Any nonzero value makes render draw the decor scene instead of the world, and makes update
     * move the ambient particles.
     */
    public static byte decorMode;
    // Screen shake offsets.
    public static int shakeX;
    public static int shakeY;
    /**
     * Ambient particles of the decor scene. startDecor fills the list and clearDecor empties it.
     */
    private static ObjectList ambientParticles;
    /**
     * Half the height of the decor band, a sixth of the display height. For a 320-pixel screen it
     * is 53, so the band is 106 pixels tall around y 240.
     */
    private static int bandHalf;
    /** Number of effects updated in the last frame. */
    private static int visibleCount;
    /**
     * Counts frames while App.bossState is 1 and this screen is shown without a dialog. At 50 it
     * triggers btnSystem.
     */
    private static int bossTimer;
    /**
     * Short-lived splat particles from addSplat. Update ages them and render draws them after the
     * map.
     */
    private static ObjectList splats;

    static {
        Static.regClass( 103 );
        // Runs at class load, so every static list exists before any instance or static helper is
        // used.
        cinitclone();
    }

    /**
     * Puts every static back to its starting value and builds new lists. It is also the only way
     * to rebuild the lists after clears has set them to null.
     */
    public static void cinitclone() {
        player = new Player();
        target = null;
        watchedChar = null;
        players = new ObjectList("GameScreen.vecPlayers");
        pendingEffects = new ObjectList("GameScreen.vecEffTam");
        effects = new ObjectList("GameScreen.vecEffect");
        numbers = new ObjectList("GameScreen.vecNum");
        boats = new ObjectList("GameScreen.vecBoat");
        movingObjects = new ObjectList("GameScreen.vecObjMove");
        fireObjects = new ObjectList("GameScreen.vecObjFire");
        explosions = new ObjectList();
        defaultDrawable = new Renderable();
        hud = new Hud();
        missionCount = 0;
        freeCamera = false;
        cameraLocked = false;
        spectating = false;
        pendingAction = 0;
        viewMode = 0;
        followTarget = null;
        modeChanged = false;
        extraFlag = false;
        voiceOn = true;
        lastScene = -1;
        turn = 0;
        hudOffset = 0;
        labels = new ObjectList("GameScreen.vecBigBossLittleGraden");
        new ObjectList("GameScreen.getItemLittle");
        showHud = true;
        showMinimap = false;
        showNames = true;
        showGrid = false;
        showChatBubbles = true;
        showTimers = true;
        allHidden = false;
        showTerrain = true;
        showShadows = false;
        showWater = false;
        showFog = false;
        showRanges = false;
        showDebug = false;
        decorMode = 0;
        shakeX = 0;
        shakeY = 0;
        ambientParticles = new ObjectList();
        // Computed once from Display.height at the time this runs. initParticle and the decor
        // painting in render both use it.
        bandHalf = Display.height / 6;
        bossTimer = 0;
        splats = new ObjectList();
    }

    // ── logic (methods) ─────────────────────────────────────────────────
    public final void onEnter() {
        App.gameScreen.leftSoftButton = null;
        App.gameScreen.rightSoftButton = null;
        App.gameScreen.overrideButton = null;
        Hud.tutorialStep = 0;
        // Runs after the soft buttons are cleared, and App.pendingScreen is cleared after it.
        super.onEnter();
        App.pendingScreen = null;
        setMode(viewMode);
        splats.removeAllElements();

        // The team mode decides the calls: 1 joins team 7, 2 leaves, and 3 does both, first
        // joining and then leaving.
        if (App.tileMap.hasTeams()) {
            if(Player.teamMode == 1 ||
                Player.teamMode == 3) {

                Player.joinTeam((byte) 7);
            }
            if(Player.teamMode == 2 ||
                Player.teamMode == 3) {

                Player.leaveTeam();
            }
        }
        // Cleared so that the highlight code in update builds a fresh switch button for this
        // visit.
        btnSwitch = null;
        countActiveMissions();
        ItemWindow.hasActiveTab = false;
        // hasActiveTab ends true only when the player has a guild, the item window exists and at
        // least one of its tabs is selected. The loop stops at the first selected tab.
        if (player.guild != null && App.itemWindow != null) {
            for (int i = 0; i < App.itemWindow.tabs.size(); i++) {
                Tab tab =
                    (Tab) App.itemWindow.tabs.elementAt(i);
                if (tab.selected) {
                    ItemWindow.hasActiveTab = true;
                    break;
                }
            }
        }
    }

    public final void onPause() {
        App.pauseFlag = 2;
    }

    /** Counts the active buffs of the buff window. */
    public static void countActiveMissions() {
        missionCount = 0;
        // missionCount stays 0 when the buff window or its list does not exist yet.
        if (App.buffWindow == null || App.buffWindow.buffs == null) return;
        for (int i = 0; i < App.buffWindow.buffs.size(); i++) {
            Buff buff =
                (Buff) App.buffWindow.buffs.elementAt(i);
            if (buff.active) missionCount++;
        }
    }

    public GameScreen() {
        btnMainMenu = new MenuItem2(Strings.mainMenu, 0, this);
        btnChat = new MenuItem2(Strings.chat, 1, this);
        btnExit = new MenuItem2(Strings.exit, 2, 0, this);
        btnSound = new MenuItem2(Strings.sound, 3, 1, this);
        btnBag = new MenuItem2(Strings.bag, 27, 2, this);
        btnReport = new MenuItem2(Strings.report, 28, this);
        btnMove = new MenuItem2(Strings.move, 6, 0, this);
        btnAttack = new MenuItem2(Strings.attack, 7, 0, this);
        btnSkill = new MenuItem2(Strings.skill, 8, 0, this);
        btnRank = new MenuItem2(Strings.rank, 9, 0, this);
        btnRecall = new MenuItem2(Strings.recall, 10, 0, this);
        btnTask = new MenuItem2(Strings.task, 11, 0, this);
        btnBoss = new MenuItem2(Strings.boss, 12, 0, this);
        btnGift = new MenuItem2(Strings.gift, 13, 0, this);
        btnInfo = new MenuItem2(Strings.bag, 13, 0, this);
        btnTrade = new MenuItem2(Strings.trade, 14, 0, this);
        btnPet = new MenuItem2(Strings.trade, 15, 0, this);
        btnStats = new MenuItem2(Strings.stats, 16, 0, this);
        btnFriends = new MenuItem2(Strings.confirm, 17, 0, this);

        btnClan = new MenuItem2(Strings.clan, 20, this);
        btnMail = new MenuItem2(Strings.mail, 21, this);
        btnAchieve = new MenuItem2(Strings.achieve, 22, this);
        btnMissions = new MenuItem2(Strings.missions, 23, this);
        btnMissions.hasBadge = true;
        btnEvent = new MenuItem2(Strings.touchModeLabel, 24, this);
        btnSetting = new MenuItem2(Strings.settings, 26, this);
        btnWatchList = new MenuItem2(Strings.stats, 29, this);

        // In touch mode the watch-list button is replaced by the wrapped form that BaseHandler
        // returns.
        if (App.touchMode) {
            btnWatchList = BaseHandler.wrapButton(btnWatchList, 1);
        }

        btnLeaveWatch = new MenuItem2(Strings.bag, 30, this);
        btnCraft = new MenuItem2(Strings.craft, 33, this);
        btnHelp = new MenuItem2(Strings.help, 35, this);
        btnLabel = new MenuItem2(
            new StringBuffer(String.valueOf(Strings.labelPrefix)).append(" ").append(Strings.labelSuffix).toString(), 36, this);
        btnGuide = new MenuItem2(Strings.guide, 37, this);
        new MenuItem2(Strings.bag, 38, this);

        btnGuild = new MenuItem2(Strings.guild, 39, this);
        btnRanking = new MenuItem2(Strings.ranking, 40, this);
        btnHelpDesk = new MenuItem2(Strings.helpDesk, 41, this);
        btnPayment = new MenuItem2(Strings.payment, 42, this);
        btnTool = new MenuItem2(Strings.tool, 43, this);
        btnSwitch = new MenuItem2(Strings.report, 47, this);
        btnPlayerInfo = new MenuItem2(Strings.playerInfo, 48, this);
        btnPartyLeave = new MenuItem2(Strings.partyLeave, 49, this);
        btnVipGift = new MenuItem2(Strings.rank, 52, this);
        btnLockChat = new MenuItem2("LockChat", 53, this);
        btnVoice = new MenuItem2(Strings.voice, 55, this);
        btnSystem = new MenuItem2(Strings.system, 57, this);
        btnRequest = new MenuItem2(Strings.request, 58, this);
        btnCoin = new MenuItem2(Strings.coin, 59, this);

        // Only key-driven devices get soft buttons here. In touch mode they stay unset.
        if (!App.touchMode) {
            rightSoftButton = btnMainMenu;
            leftSoftButton = btnMove;
        }

        new Shot();

    }

	/**
	 * Handles a menu action by id. Most cases act and return. Cases whose precondition fails, such
	 * as a missing selectedChar or target, break out and do nothing more.
	 */
	public final void onAction( int dataId, int value ) {
		switch ( dataId )
		{
			case 0:
				// Acts only on a target that exists and is not gone. Otherwise nothing happens.
				if (target != null && !target.isGone()) {
					player.actOnTarget();
					return;
				}
				break;
			case 1: {
				ObjectList chatMenu = new ObjectList();
				// The chat item is id 2 with value 1, so choosing it quits with code 1 at once.
				// btnExit has value 0 and goes through the confirmation first.
				chatMenu.addElement(new MenuItem2(Strings.chat, 2, 1, this));
				chatMenu.addElement(btnExit);
				App.showMenu(Strings.chatTitle, chatMenu, true);
				return;
			}
			case 2:
				// Value 0 shows a confirmation whose item carries value 2, so confirming comes
				// back here with value 2 and sends quit code 0. Value 1 sends code 1. Both quit
				// paths then go back a screen.
				if (value == 0) {
					App.showConfirm(Strings.exitConfirm, new MenuItem2(Strings.exit, 2, 2, this), true);
					return;
				}
				if (value == 1) {
					ClientState.instance().sendQuit((byte) 1);
					App.backScreen();
					return;
				}
				if (value == 2) {
					ClientState.instance().sendQuit((byte) 0);
					App.backScreen();
					return;
				}
				break;
			case 3:
				// Value is the option picked in the sound menu, narrowed to a byte.
				ClientState.instance().setSound((byte) value);
				return;
			case 4:
				App.menu.show(buildSideMenu(), 2, Strings.move);
				return;
			case 5:
				// Reached from the direction items that case 7 builds. Value is -1 for automatic
				// attack or 3 to 8 for a direction.
				ClientState.instance().sendAction((byte) value, (byte) 0 );
				App.backScreen();
				return;
			case 6: {
                // Respawn runs in this order: request, sound, respawn screen, stat refresh and
                // screen reset. Controller is enabled only after a scene of type 10, 14, 15 or 16.
                ClientState.instance().requestRespawn();
                App.sound.play((byte) 0);
                App.respawnScreen.open(this);
				player.updateStats();
                App.resetScreens();
				if (lastScene != 10 && lastScene != 14 && lastScene != 15 && lastScene != 16)
					break;
				Controller.enable(true);
				return;
			}
			case 7: {
				// A player with hp at or below 0 gets a message instead of the direction menu.
				if (player.hp <= 0)
				{
					App.showMessage( Strings.noHpMessage );
					return;
				}
				ObjectList dirMenu = new ObjectList();
				// The loop makes seven items. i = -1 gives the automatic item with value -1, and i
				// = 0..5 give values 3..8 with icon frame (i+3)*3; for example, i = 0 gives value
				// 3 and frame 9. attackOptions therefore needs at least nine entries.
				for (int i = -1; i < 6; i++) {
					MenuItem2 dirBtn;
					if (i == -1) {
						dirBtn = new MenuItem2(Strings.attackAuto,
							5, -1, this);
					} else {
						dirBtn = new MenuItem2(Strings.attackOptions[i + 3],
							5, i + 3, this);
						dirBtn.setIcon( BaseHandler.iconSheet, 3, (i + 3) * 3, 0 );
					}
					dirMenu.addElement(dirBtn);
				}
				App.menu.show(dirMenu, 2,
					Strings.attack);
				return;
			}
			case 8: {
				if (player.hp <= 0)
				{
					App.showMessage( Strings.noHpMessage );
					return;
				}
				// Sends -1 when dodge is 0 and 0 otherwise, and posts the matching notice in the
				// chat color.
				if (player.dodge == 0)
				{
					ClientState.instance().sendAction((byte) -1, (byte) 0);
					Hud.addMessage( Strings.dodgeOffMessage, ChatWindow.noticeColor);
					return;
				}
				ClientState.instance().sendAction((byte) 0, (byte) 0);
				Hud.addMessage( Strings.dodgeOnMessage, ChatWindow.noticeColor);
				return;
			}
			case 9:
				if (target != null) {
					target.interact();
					return;
				}
				break;
			case 10:
				// Only opens the team view when the player has team members. The view is reset
				// before it is opened.
				if (Player.teamMembers.size() > 0) {
					TeamView.instance().reset();
					TeamView.instance().open(App.gameScreen);
					return;
				}
				break;
			case 11:
				// Like cases 15, 20, 28, 35, 41, 52, 53, 54 and 58, this one acts on selectedChar
				// and does nothing when it is null.
				if (selectedChar != null) {
					ClientState.instance().requestInteract((byte) 0, selectedChar.id);
					return;
				}
				break;
			case 12:
				// When a user name is stored, logs in again with the stored name and password.
				// Otherwise it shows the account form.
				App.loginScreen.refresh();
				if (App.loginScreen.userField.getText().length() > 0) {
					App.loginScreen.login(false, (byte) 0,
					App.loginScreen.userField.getText(),
					App.loginScreen.passField.getText());
					return;
				}
				App.accountScreen.form.show();
				return;
			case 13:
				// Clears the remembered character slot before the login screen refreshes.
				ListCharScreen.lastSlot = -1;
				App.loginScreen.refresh();
				return;
			case 14:
				App.chatScreen.open(App.gameScreen);
				return;
			case 15:
				if (selectedChar != null)
				{
					openPrivateChat(selectedChar.name);
					return;
				}
				break;
			case 16: {
				ObjectList partyMenu = openPartyMenu();
				App.menu.show(partyMenu, 2,
					Strings.stats);
				return;
			}
			case 17:
				// Dialogs open only while this screen is current, with no side menu, no dialog and
				// the player not hidden.
				if (App.currentScreen == this && !App.sideMenu.visible && App.dialog == null && !Player.hidden) {
					Dialogs.instance().show();
					return;
				}
				break;
			case 18: {
				// Quick buy toggles: when it is on, it is switched off, saved, and the side menu
				// is rebuilt so the label loses its check. When it is off, the quick-buy dialog
				// opens.
				if (Player.quickBuyOn)
				{
					Player.quickBuyOn = false;
					DataCache.saveQuickBuy();
					refreshMenu();
					return;
				}
				QuickBuyDialog quickBuyDlg = new QuickBuyDialog();
				quickBuyDlg.init();
				App.showDialog(quickBuyDlg);
				return;
			}
			case 19: {
				ExchangeWindow exchangeWin = new ExchangeWindow();
				exchangeWin.init();
				App.showDialog(exchangeWin);
				return;
			}
			case 20:
				if (selectedChar != null)
				{
					ClientState.instance().sendFriendAction((byte) 0, selectedChar.id);
					return;
				}
				break;
			case 21:
				// With chat enabled the chat state opens. Otherwise friend action 2 is sent with
				// id 0.
				if (ChatState.enabled)
				{
					ChatState.instance().open(this);
					return;
				}
				ClientState.instance().sendFriendAction((byte) 2, 0);
				return;
			case 22:
				ClientState.instance().sendMailRequest( (byte) 2, (byte) 2, (byte) 0 );
				return;
			case 23:
				App.buffWindow.open(this);
				return;
			case 24:
				// Flips touchType between 0 and 1, and any value other than 0 becomes 0. The label
				// is then set to match the new type.
				if (Hud.touchType == 0)
				{
					Hud.touchType = 1;
				}
				else Hud.touchType = 0;
				btnEvent.label = Strings.touchModeLabel;
				if (Hud.touchType == 0)
				{
					btnEvent.label = Strings.touchModeAltLabel;
					Hud.addMessage( Strings.touchModeMessage, ChatWindow.noticeColor);
				}
				else
					Hud.addMessage( Strings.touchModeAltMessage, ChatWindow.noticeColor);
				// A failed save is printed and ignored, so the new type still applies for this
				// session.
				try
				{
					Random.saveRecord( "SUB_TYPETOUCH", new byte[] { Hud.touchType } );
				}
				catch (Exception e_)
				{
					e_.printStackTrace();
				}
				// The new touch type must be applied before the buttons are laid out again.
				Hud.applyTouchType();
				Hud.layoutButtons();
				return;
			case 25: {
				// Same toggle as case 18, for the prompt option.
				if (Player.promptOn)
				{
					Player.promptOn = false;
					DataCache.savePrompt();
					refreshMenu();
					return;
				}
				Prompt promptDlg = new Prompt();
				promptDlg.init();
				App.showDialog(promptDlg);
				return;
			}
			case 26: {
				// Both items use id 54, so the choice comes back as value 0 or 1 and is sent with
				// selectedChar in case 54.
				ObjectList settingsMenu = new ObjectList();
				settingsMenu.addElement( new MenuItem2(
					Strings.optionFirst,
					54,
					0,this) );
				settingsMenu.addElement( new MenuItem2(
					Strings.optionSecond,
					54,
						1,this) );
				App.menu.show(settingsMenu, 2,
					Strings.settings);
				return;
			}
			case 27:
				App.showConfirm(Strings.giftTitle, btnGift, true);
				return;
			case 28:
				if (selectedChar != null)
				{
					String pkName = selectedChar.name;
					ClientState.instance().requestPlayer(pkName);
					return;
				}
				break;
			case 29:
				// Only in watch mode. The menu starts with the stop item (id 32) and lists each
				// character whose team is not 0 as id 31, with the character id as value.
				if (viewMode != 0)
				{
					ObjectList watchMenu = new ObjectList();
					watchMenu.addElement(new MenuItem2(Strings.watchStop,
						32, this));
					for (int i = 0; i < players.size(); i++) {
						Character other =
								(Character) players.elementAt(i);
						if (other.team != 0) {
							watchMenu.addElement(new MenuItem2(
								new StringBuffer(String.valueOf(Strings.watchPrefix)).append(other.name).toString(),
								31,
								other.id, this));
						}
					}
					App.menu.show(watchMenu, 2,
						Strings.watchTitle);
					return;
				}
				break;
			case 30:
				if (viewMode != 0)
				{
					ClientState.instance().stopWatching();
					return;
				}
				break;
			case 31:
				// Looks up the chosen id with type 0, so the camera follows the character that
				// case 29 listed.
				followTarget = Character.find( value, (byte) 0 );
				return;
			case 32:
				followTarget = null;
				return;
			case 33:
				// The dialog field is shared with case 36, which replaces it. This case builds a
				// new dialog only while the field is null, and otherwise clears the text of the
				// stored one.
				if (dialog == null)
				{
					dialog = new Dialog2();
					MenuItem2 sendItem = new MenuItem2(Strings.confirm, 34, this);
					dialog.setup(
						Strings.craftPrompt, sendItem, false, Strings.craft
					);
				}
				else
				{
					dialog.input.setText("");
				}
				App.showDialog(dialog);
				return;
			case 34:
				// Sends whatever the dialog input holds when its confirm item (id 34) is chosen.
				ClientState.instance().sendText( (byte) 0, dialog.input.getText() );
				return;
			case 35:
				if (selectedChar != null)
				{
					ClientState.instance().sendGuildAction( (byte) 6, selectedChar.id, selectedChar.type, 0, "" );
					return;
				}
				break;
			case 36:
				// With languages available, the language menu is shown. On platform 1 a message is
				// shown instead. Otherwise an input dialog opens whose confirm item is btnGuide
				// (id 37).
				if( App.hasLanguages() ) {
					showLanguageMenu();
					return;
				}
				if( App.platform == 1 ) {
					App.showMessage( Strings.unsupportedMessage );
					break;
				}
				dialog = App.createInput( Strings.guidePrompt,
					Strings.guide, btnGuide );
				App.showDialog( dialog );
				return;
			case 37:
				// Sends the first two answers only when the dialog has at least two fields. The
				// sent message is shown in every case.
				if (dialog.fields != null) {
					String[] answers =
							new String[dialog.fields.length];
					for (int i = 0; i < dialog.fields.length; i++) {
						answers[i] = dialog.fields[i].getText();
					}
					if (answers.length >= 2) {
						ClientState.instance().sendGuideInfo(answers[0], answers[1]);
					}
				}
				App.showMessage(Strings.guideSent);
				return;
			case 38:
				App.showConfirm(Strings.infoTitle, btnInfo, true);
				return;
			case 39: {
				ObjectList skillMenu = new ObjectList();
				skillMenu.addElement( App.gameScreen.btnAttack );
				skillMenu.addElement( App.gameScreen.btnSkill );
				App.menu.show( skillMenu, 2, Strings.guild );
				return;
			}
			case 40:
				// Any guild state other than 1 sends request 9, shows a toast and sets the state
				// to 0. In state 1 the guild item window opens, created on first use.
				if (Player.guildState != 1)
				{
					ClientState.instance().sendGuildRequest((byte) 9, "", 0, (byte) 0);
					App.showToast(Strings.guildMessage, true);
					Player.guildState = 0;
					return;
				}
				if (player.guild != null) {
					if (App.itemWindow == null) App.itemWindow = new ItemWindow(player.guild);
					App.itemWindow.open(this);
					return;
				}
				break;
			case 41:
				if (selectedChar != null){
					ClientState.instance().sendGuildRequest( (byte) 10, "", selectedChar.id, (byte) 0 );
					return;
				}
				break;
			case 42:
				if (selectedChar != null && (selectedChar.guild != null)){
					ClientState.instance().sendGuildRequest( (byte) 11, "", selectedChar.guild.id, (byte) 0 );
					return;
				}
				break;
			case 43:
				showNames = !showNames;
				return;
			case 44:
				ClientState.instance().setOption( (byte) 0, (byte) value );
				return;
			case 45:
				ClientState.instance().setOption( (byte) 1, (byte) value );
				return;
			case 46: {
				// Any failure while reading or decoding the clipboard leaves the empty string.
				// Only text longer than 10 characters is shown; anything else gets the no-code
				// message.
				String copiedText = "";
				try {
					copiedText = GameMidlet.decodeText(GameMidlet.readClipboard());
				} catch (Exception e_) {}
				if((copiedText != null) && (( copiedText.length()) > 10)){
					App.showMessage( copiedText );
					return;
				}
				App.showMessage( Strings.noCodeMessage );
				return;
			}
			case 47:
				// Requests the first character in the list that is not the player, then stops.
				for (int i = 0; i < players.size(); i++) {
					Character other = (Character) players.elementAt(i);
					if (other != player) {
						String otherName = other.name;
						ClientState.instance().requestPlayer(otherName);
						return;
					}
				}
				return;
			case 48:
				// With no requests a message is shown. A single request is accepted. With several,
				// those with status 0 are accepted and the rest are set to 0, so a second press
				// accepts them too.
				if (Player.requests.size() == 0) {
					App.showMessage(Strings.noRequestsMessage);
					return;
				}
				if (Player.requests.size() == 1) {
					for (int i = 0; i < Player.requests.size(); i++) {
						PendingRequest request = (PendingRequest) Player.requests.elementAt(i);
						request.accept();
					}
					return;
				}
				for (int i = 0; i < Player.requests.size(); i++) {
					PendingRequest request = (PendingRequest) Player.requests.elementAt(i);
					if (request.status == 0) {
						request.accept();
					} else {
						request.status = 0;
					}
				}
				return;
			case 49: {
				ObjectList chatMenu;
				// Scene type 10 shows the quick-chat lines (id 50). Other scenes show the status
				// texts (id 51).
				if (GameConfig.sceneType == 10) {
					chatMenu = buildTrainMenu();
				} else {
					chatMenu = buildItemMenu();
				}
				App.menu.show(chatMenu, 2, Strings.partyLeave);
				return;
			}
			case 50: {
				// Channel 4 when the player's chat channel is 0, else 3.
				int channel = 3;
				if (Player.chatChannel == 0) {
					channel = 4;
				}
				// Sends the quick chat and also inserts it at the top of the local chat box right
				// away.
				ClientState.instance().sendChat((byte) 2, (byte) value, (byte) channel, player.name);
				ChatLine line = new ChatLine(new StringBuffer(String.valueOf(player.name)).append(": ").append(Strings.quickChats[value]).toString(),
						(byte) channel);
				Hud.chatBox.insert(line, 0);
				return;
			}
			case 51:
			// Value indexes statusTexts. Out-of-range values break without any effect.
			if( value >= 0 && value < Strings.statusTexts.length ) {
				player.status = Strings.statusTexts[ value ];
				ClientState.instance().sendCommand( Strings.statusTexts[ value ] );
				return;
			}
			break;
			case 52:
				if (selectedChar != null)
				{
					ClientState.instance().requestDetails( PacketHandler.requestType, selectedChar.id, selectedChar.type );
					return;
				}
				break;
			case 53:
				if (selectedChar != null) {
					ClientState.instance().sendCommand( new StringBuffer( "ops lockchat " ).append( selectedChar.name ).toString() );
					return;
				}
				break;
			case 54:
				if (selectedChar != null) {
					ClientState.instance().sendLetter( (byte) 0, selectedChar.id, (byte) value );
					return;
				}
				break;
			case 55:
				voiceOn = !voiceOn;
				DataCache.saveVoice();
				return;
			case 56:
				// An index inside languageCodes returns at once. Other values break. Either way,
				// nothing else happens here.
				if( value >= 0 && value < GameMidlet.languageCodes.length ) {
					return;
				}
				break;
			case 57:
			{
				// Built and initialised on each choice, then shown as an overlay rather than a
				// dialog.
				SystemWindow systemWin = new SystemWindow();
				systemWin.init();
				App.showOverlay(systemWin);
				return;
			}
			case 58:
			if( selectedChar != null ) {
				ClientState.instance().requestDetails((byte)2, selectedChar.id, selectedChar.type );
				return;
			}
			break;
			case 59:
			    ClientState.instance().sendPayment((byte)-91, (byte)0);
		        break;
			default:
				break;
			}
	}

	/**
	 * One item per language name, each with id 56 and its index as value, so onAction case 56
	 * receives the index.
	 */
	private void showLanguageMenu() {
		ObjectList langMenu = new ObjectList();
		for (int i = 0; i < GameMidlet.languageNames.length; i++) {
			MenuItem2 langItem =
					new MenuItem2(GameMidlet.languageNames[i],
							56, i, this);
			langItem.setIcon( BaseHandler.flagSheet, 1, 7, 2 );
			langMenu.addElement(langItem);
		}
		App.menu.show(langMenu, 2,
			Strings.guide);
	}

	/**
	 * Item i carries id 50 and value i, which case 50 uses to pick the quick-chat line.
	 */
	private ObjectList buildTrainMenu() {
		ObjectList hvMenu = new ObjectList();
		for (int i = 0; i < Strings.quickChats.length; i++) {
			hvMenu.addElement( new MenuItem2(
				Strings.quickChats[i], 50, i, this) );
		}
		return hvMenu;
	}

	/**
	 * Item i carries id 51 and value i, which case 51 checks against statusTexts.
	 */
	private ObjectList buildItemMenu() {
		ObjectList dsMenu = new ObjectList();
		for (int i = 0; i < Strings.statusTexts.length; i++) {
			dsMenu.addElement( new MenuItem2(
				Strings.statusTexts[i], 51, i, this) );
		}
		return dsMenu;
	}

	/** Builds the option menu; checked options get the checked prefix. */
	private ObjectList openPartyMenu() {
		ObjectList partyMenu = new ObjectList();
		// btnPause and btnRestart are built again on every call, so their labels and checked state
		// always follow the current Player flags.
		btnPause =
			new MenuItem2(
				new StringBuffer(String.valueOf(Strings.uncheckedPrefix)).append(Strings.promptOption).toString(),
				25, this);
		if (Player.promptOn) {
			btnPause.label =
				new StringBuffer(String.valueOf(Strings.checkedPrefix)).append(Strings.promptOption).toString();
			btnPause.checked = true;
		}

		btnRestart =
			new MenuItem2(
				new StringBuffer(String.valueOf(Strings.uncheckedPrefix)).append(Strings.quickBuyOption).toString(),
				18, this);
		if (Player.quickBuyOn) {
			btnRestart.label =
					 new StringBuffer(String.valueOf(Strings.checkedPrefix))
					 .append(Strings.quickBuyOption).toString();
			btnRestart.checked = true;
		}

		// btnTool is reused and relabeled: it is checked while showNames is true, and choosing it
		// flips the flag through case 43.
		if (showNames) {
	    btnTool.label =
	     new StringBuffer(String.valueOf(Strings.checkedPrefix)).append(Strings.tool).toString();
		} else {
	    btnTool.label =
	     new StringBuffer(String.valueOf(Strings.uncheckedPrefix)).append(Strings.tool).toString();
	    }

		partyMenu.addElement(new MenuItem2(Strings.exchangeOption, 19, this));
		partyMenu.addElement(btnRestart);
		partyMenu.addElement(btnPause);
		partyMenu.addElement(btnSystem);
		partyMenu.addElement(btnTool);

		// The swap-team item is checked with value 1 while teamSwapFlag is 0, and unchecked with
		// value 0 otherwise. Case 44 sends that value as option 0.
		btnSwapTeam =
			new MenuItem2(
				new StringBuffer(String.valueOf(Strings.checkedPrefix)).append(Strings.swapTeamOption).toString(),
				44, 1, this);
		if (player.teamSwapFlag != 0) {
			btnSwapTeam =
				new MenuItem2(
					new StringBuffer(String.valueOf(Strings.uncheckedPrefix)).append(Strings.swapTeamOption).toString(),
					44, 0, this);
		}
		// Only shown when petIndex is 0 or more. It uses the same checked and value pattern,
		// driven by recolorFlag and sent as option 1 through case 45.
		if (Player.petIndex >= 0) {
			btnRecolor =
				new MenuItem2(
					new StringBuffer(String.valueOf(Strings.checkedPrefix)).append(Strings.recolorOption).toString(),
					45, 1, this);
			if (player.recolorFlag != 0) {
				btnRecolor =
					new MenuItem2(
						new StringBuffer(String.valueOf(Strings.uncheckedPrefix)).append(Strings.recolorOption).toString(),
						45, 0, this);
			}
			partyMenu.addElement(btnRecolor);
		}
		partyMenu.addElement(btnSwapTeam);
		if (voiceOn) {
			btnVoice.label =
				new StringBuffer(String.valueOf(Strings.checkedPrefix)).append(Strings.voice).toString();
		} else {
			btnVoice.label =
				new StringBuffer(String.valueOf(Strings.uncheckedPrefix)).append(Strings.voice).toString();
		}
		partyMenu.addElement(btnVoice);
		return partyMenu;
	}

	/**
	 * Replaces the side menu items with a freshly built option list, so a toggled label shows at
	 * once.
	 */
	private void refreshMenu() {
		App.sideMenu.setItems( openPartyMenu() );
	}

    /**
	 * Builds the side menu. The recall item needs team members and the
	 * ranking item needs a guild.
	 */
	public final ObjectList buildSideMenu()
	{
		// Stats are refreshed first, so the menu reflects current data.
		player.updateStats();
		ObjectList menuList = new ObjectList();
		menuList.addElement( btnMail );
		menuList.addElement( btnAchieve );
		menuList.addElement( btnPlayerInfo );
		menuList.addElement( btnPartyLeave );
		menuList.addElement( btnCoin );
		menuList.addElement( btnMissions );
		menuList.addElement( btnGuild );
		if (Player.teamMembers.size() > 0)
		{
			menuList.addElement( btnRecall );
		}
		if (player.guild != null)
		{
			menuList.addElement( btnRanking );
		}
		menuList.addElement( btnTrade );
		menuList.addElement( btnStats );
		menuList.addElement( btnCraft );
		menuList.addElement( btnGift );

		return menuList;
	}

	public final void render( Canvas g )
	{
		// A timer above 100 shakes only vertically, and at 101 it is set to 0 and then decremented
		// to -1, which ends the shake. Values 1 to 100 shake on both axes, losing 1 per frame.
		shakeX=0;
		shakeY=0;
		if (GameConfig.shakeTimer > 0)
		{
			if (GameConfig.shakeTimer > 100) {
				shakeY = Random.nextSigned(3);
				if (GameConfig.shakeTimer == 101) {
					GameConfig.shakeTimer = 0;
				}
			} else {
				shakeY = Random.nextSigned(3);
				shakeX = Random.between(0, 2);
			}
			GameConfig.shakeTimer--;
		}
		// After both translations, drawing uses world coordinates. Screen-fixed shapes in the
		// decor scene therefore add camera.x and camera.y back.
		g.translate( shakeX, shakeY );
		g.translate( -BaseScreen.camera.x, -BaseScreen.camera.y );
		if( decorMode != 0 ) {
			// Decor scene: flat background with a horizontal band and particles.
			Canvas fs = g;
			fs.setColor( -13499120 );
			fs.fillRect( BaseScreen.camera.x, BaseScreen.camera.y, Display.width, Display.height );

			fs.setColor( -697986 );
			// The outer band is 2*bandHalf tall, centered three quarters down the screen. For a
			// 320-pixel screen that is 187 to 293 around 240, and the inner band spans 214 to 267.
			fs.fillRect( BaseScreen.camera.x,
				BaseScreen.camera.y + (Display.height / 4 * 3)
					- bandHalf,
				Display.width, bandHalf << 1 );

			fs.setColor( -690283 );
			fs.fillRect( BaseScreen.camera.x,
				BaseScreen.camera.y + (Display.height / 4 * 3)
					- (bandHalf / 2), Display.width,
				bandHalf );

			fs.setColor( -3534275 );
			// Borders 8 pixels thick sit just outside the outer band, and 4-pixel lines sit 12
			// pixels out.
			fs.fillRect( BaseScreen.camera.x,
				BaseScreen.camera.y + (Display.height / 4 * 3)
					- bandHalf - 8, Display.width, 8 );
			fs.fillRect( BaseScreen.camera.x,
				BaseScreen.camera.y + (Display.height / 4 * 3)
					+ bandHalf, Display.width, 8 );
			fs.setColor( -5238730 );
			fs.fillRect( BaseScreen.camera.x,
				BaseScreen.camera.y + (Display.height / 4 * 3)
					- bandHalf - 12, Display.width, 4 );
			fs.fillRect( BaseScreen.camera.x,
				BaseScreen.camera.y + (Display.height / 4 * 3)
					+ bandHalf + 8, Display.width, 4 );
			// One-pixel lines every 12 pixels across the band.
			fs.setColor( -814166 );
			// Lines run every 12 pixels from 12 above the band to 12 below it. A band of half 53
			// at 240 gives lines from 175 up to 295.
			for (int line = (Display.height / 4 * 3)
				- bandHalf - 12;
				line < (Display.height / 4 * 3)
					+ bandHalf + 12; line += 12) {
				fs.fillRect( BaseScreen.camera.x,
					BaseScreen.camera.y + line,
						Display.width, 1 );
			}

			for (int pi = 0; pi < ambientParticles.size();
						pi++) {
				Particle ap =
					(Particle) ambientParticles.elementAt(pi);
				// Only particles with mode 0 or 1 are drawn. initParticle picks the mode from a
				// smaller range inside the band, which is why more particles show there.
				if (ap.mode <= 1) {
					fs.setColor( ap.color );
					fs.fillRect(
						BaseScreen.camera.x
							+ ap.x - (ap.width / 2),
						BaseScreen.camera.y
							+ ap.y - (ap.height / 2),
						ap.width, ap.height );
				}
			}

			// Own effects behind the characters (layer -1).
			for (int i = 0; i < effects.size(); i++)
			{
				Actor2 eff =
					(Actor2) effects.elementAt( i );
				if (eff != null && eff.owner != null)
				{
					if ( (eff.owner == player) && (eff.layer == -1) &&
						(!eff.dead) && (!eff.sleeping) ) {
						eff.paint( g );
					}
				}
			}

			Random.sort( players );
			for (int p = 0; p < players.size(); p++)
			{
				Character pl =
					(Character) players.elementAt( p );

				// The decor scene draws only characters flagged inDecor, plus the player.
				if (!pl.removed
						&& (pl.inDecor
							|| (pl == player)))
				{
					pl.paint( g );
				}
			}

			// Own effects in front of the characters (layer >= 0).
			for (int i = 0; i < effects.size(); i++)
			{
				Actor2 eff =
					(Actor2) effects.elementAt( i );

				if (eff != null && eff.owner != null)
				{
					if ( (eff.owner == player) &&
						(eff.layer >= 0) && (!eff.dead) &&
						(!eff.sleeping) ) {
						eff.paint( g );
					}
				}
			}

		}
		else if (GameConfig.inWorld)
		{
        Canvas fs = g;
        if (App.eventScene != null) App.eventScene.paintBack(fs);
		// In the world, drawing goes back to front: labels, layers 0 and 1, the tile map, shading,
		// foreground, splats, layer 2, effects, the merged characters and layer 3, then numbers,
		// layers 4 and 5, and the HUD.
		for (int li = 0; li < labels.size(); li++)
		{
			Label lb =
				(Label) labels.elementAt( li );
			lb.paint( fs, BaseScreen.camera.x );
		}

		paintLayer( fs, 0 );
		paintLayer( fs, 1 );
		App.tileMap.paint( fs );
		// Shades the whole map at 24 pixels per tile. A 50 by 30 tile map gives a 1200 by 720
		// area.
		if( clipEnabled )
		fs.fillShade(0,0,
			App.tileMap.widthTiles * 24,
			App.tileMap.heightTiles * 24,clipColor);
	else if (clipW > 0)
fs.fillShadeRect( clipX,clipY, clipW,clipH, clipColor);
		if (App.eventScene != null) App.eventScene.paintFront(fs);
		if (weather != null) weather.paintFront(fs);

		for (int rp = 0; rp < splats.size(); rp++) {
			Particle rs =
				(Particle) splats.elementAt( rp );
			// Frame index is variant * 3 + frame. Variant is 0 or 1 and frame 0 to 2, so indexes 0
			// to 5 are used.
			if (rs.kind == 0) {
				BaseHandler.splatSheet.drawFrame( rs.variant * 3
					+ rs.frame, rs.x,
						rs.y, rs.mode, 3, fs );
			}
		}
		Hud.paintUnderlay(fs);

		// Icons on both sides of visible characters in scene type 10.
		if (GameConfig.sceneType == 10 && !App.lowEnd) {
			// The icon is loaded once and then drawn twice per visible character, unflipped and
			// flipped, half its width to each side of the head.
			for (int p = 0; p < players.size();
				p++) {
				Character cPlayer =
					(Character) players
						.elementAt(p);
				if (cPlayer.isOnScreen()
					&& !cPlayer.noIcon) {
					if (Hud.transformIcon == null) {
						Hud.transformIcon =
							ResourceLoader.loadImage(
								"/interface/lol11.png");
						Hud.transformIcon.prepare();
					}
					int offsetX = Hud.transformIcon.width / 2;
					fs.drawRegion( Hud.transformIcon, 0, 0,
						Hud.transformIcon.width,
						Hud.transformIcon.height, 0,
						cPlayer.headX
							- offsetX,
						cPlayer.headY, 3 );
					fs.drawRegion( Hud.transformIcon, 0, 0,
						Hud.transformIcon.width,
						Hud.transformIcon.height, 2,
						cPlayer.headX
							+ offsetX,
						cPlayer.headY, 3 );
				}
			}
		}
		paintLayer( fs, 2 );
        // Unlike the decor scene, this pass paints layer -1 effects of every owner, not just the
        // player's.
        for (int i = 0; i < effects.size(); i++)
        {
            Actor2 ex =
                (Actor2) effects.elementAt( i );
            if (ex != null && ex.layer == -1 && !ex.dead && !ex.sleeping) {
                ex.paint( g );
            }
        }
        for (int ex = 0; ex < explosions.size(); ex++)
        {
            Reward item =
                (Reward) explosions.elementAt( ex );
            if (item != null)
            {
                item.paintBack( fs );
            }
        }

        // Merge the depth-sorted players with the objects of layer 3.
        Random.sort( players );
        // Merge of two lists: an object is drawn before the current character when the character's
        // y + depth reaches the object's y (layerType 1) or the object's y + depthOffset (other
        // types). For example, with character 300, object 280 and offset 10, the object goes first
        // since 300 >= 290.
        playerDrawIndex = 0;
        objectDrawIndex = 0;
        // Both sentinels sit at 10000 so that whichever list runs out first loses every later
        // comparison, as long as real positions stay below that.
        fallbackActor.y = 10000;
        defaultDrawable.y = 10000;
        while (playerDrawIndex < players.size()
            || objectDrawIndex < GameConfig.layers[3].size())
        {
            try
            {
                drawCurrent = fallbackActor;
                drawTarget =
                    defaultDrawable;
                if (playerDrawIndex < players.size())
                {
                    drawCurrent =
                        (Character) players
                            .elementAt( playerDrawIndex );
                }
                if( objectDrawIndex < GameConfig.layers[3].size() )
                {
                    drawTarget =
                        (Renderable) GameConfig.layers[3]
                            .elementAt( objectDrawIndex );
                }

                if (drawTarget != null
                    && (((drawTarget.layerType == 1)
                        || ((drawCurrent.y + drawCurrent.depth) >= (drawTarget.y + GameConfig.depthOffset)))
                        && ((drawTarget.layerType != 1) || ((drawCurrent.y + drawCurrent.depth) >= drawTarget.y))))
                {
                    objectDrawIndex++;
                    if (drawTarget.isVisible())
                    drawTarget
                        .paint( g );
                    continue;
                }
                playerDrawIndex++;
                // A null entry in layer 3 would otherwise never pass the test, so its cursor is
                // advanced together with the player cursor.
                if (drawTarget == null)
                {
                    objectDrawIndex++;
                }
                // Characters neither near nor on screen are skipped, but their cursor still
                // advances.
                if (isDrawable(drawCurrent))
                {
                    drawCurrent.paint( g );
                }
            }
            catch( Exception cE_10 ) {}
        }
        if( overlay != null ) {
            overlay.paint( fs );
        }

		for ( int ws=0;ws <GameConfig.arrows.size(); ws++ )
		{
			Particle arrow =
				(Particle) GameConfig
					.arrows.elementAt( ws );
			// The arrow and its text move frameCount % 6 steps of (dx, dy) and jump back, so dx 2
			// cycles through offsets 0 to 10.
			fs.drawRegion( BaseHandler.arrowImage, 0, 0,
				12, 16,
				GameConfig.arrowTransforms[arrow.mode],
				arrow.x + (App.frameCount % 6)
					* arrow.dx,
				arrow.y + (App.frameCount % 6)
					* arrow.dy,
				3 );
			BaseHandler.drawText( fs,
				arrow.text,
				arrow.textX
					+ (App.frameCount % 6)
						* arrow.dx,
				arrow.textY
					+ (App.frameCount % 6)
						* arrow.dy,
						arrow.counter);
		}

		for (int ix = 0; ix < effects.size();
			ix++) {
			Actor2 id =
				(Actor2) effects.elementAt( ix );

			if (id != null && (id.layer == 0))
			{
				if( id.dead || id.sleeping ) continue;
				id.paint( g );
			}
		}

		for (int ig = 0; ig < explosions.size(); ig++) {
			Reward iu = (Reward) explosions.elementAt(ig);
			if (iu != null)
			{
				iu.paint( fs );
			}
		}

		for (int i = 0; i < numbers.size(); i++) {
			Actor2 actor =
				(Actor2) numbers.elementAt( i );
			if (actor != null
					&& (actor.layer == 0))
			{
				if( actor.dead || actor.sleeping ) continue;
				actor.paint( g );
			}
		}

		for (int ig = 0; ig < numbers.size(); ig++) {
			Actor2 iu =
				(Actor2) numbers.elementAt( ig );
			if (iu != null
					&& (iu.layer == 1))
			{
				if( iu.dead || iu.sleeping ) continue;
				iu.paint( g );
			}
		}
		if( App.effectLayer != null ) {
			App.effectLayer.paint( fs );
		}
		paintLayer( fs, 4 );
		paintLayer( fs, 5 );
		for (int i = 0; i < effects.size(); i++) {
			Actor2 ef =
				(Actor2) effects.elementAt( i );
			if( (ef != null) && (ef.layer == 1) )
			{
				if( ef.dead || ef.sleeping ) continue;
				ef.paint( g );
			}
		}
		// Nameplate and hp bar appear only in normal play, with part 1 shown. Types 0 and 2 get
		// the nameplate; types 0 and 1 get the hp bar unless the target's state is 4.
		if (!isHidden((byte) 1)
				&& target != null
				&& viewMode == 0) {
			if (target.type == 0 || target.type == 2) {
				target.paintNameplate( fs, target.level, 1 );
			}

			if (target.state != 4 && (target.type == 0 || target.type == 1))
			{
				target.paintHpBar(fs);
			}
		}

		// Chat bubbles depend on part 2. The player's own bubble is left out while the player is
		// hidden.
		if (!isHidden((byte) 2))
		{
			for (int ix = 0; ix < players.size();
				 ix++) {
				Character iid =
							(Character) players
								.elementAt( ix );
				if (((iid != player)
						|| !Player.hidden)
						&& iid.bubble != null)
				{
					iid.bubble.paint( fs );
				}
			}
		}

		Hud.paintOverlays( fs, true );

		// HUD elements are painted only while this screen is current.
		if (App.currentScreen == this) {
			if (viewMode == 0) {
				if (GameConfig.sceneType != 3 && !isHidden((byte) 1)) {
					Hud.paintMiniInfo(fs);
				}

				App.paintHud(fs);
				// The top bar needs this screen current, a scene type other than 3, part 1 shown,
				// and no side menu, dialog or popup open.
				if(App.currentScreen == App.gameScreen &&  GameConfig.sceneType!=3 && ! isHidden((byte) 1) &&  !App.sideMenu.visible &&  App.dialog== null && App.popup== null){
					Hud.beginTopBar( fs, 0, 0);
					hud.paint( fs );
					Hud.endTopBar(fs);
				}
				if (GameConfig.sceneType == 3)
				{
					// Scene type 3 replaces the status panel with a 100-pixel progress bar
					// centered on screen and the event score above it.
					Hud.paintProgressBar( fs,GameConfig.progress, GameConfig.progressMax, Display.centerX - 47, Display.height / 8, 100, 12, 15 );
					ChatWindow.font.drawString(fs,Player.eventScore, Display.centerX, Display.height / 8 - 10,  2);
				}
				else
				{
					if (!isHidden((byte) 1))
					{
						if( !spectating ) {
							Hud.paintStatus(fs);
							boolean bottomMenu = true;
							// Compact layout turns off the bottom menu part of the panel.
							if( App.compactLayout ) {
								bottomMenu = false;
							}
							Hud.paintPanel( fs, 3,
								3 + hudOffset,
								bottomMenu ,
								ChatWindow.headerColor);
						} else {
							Hud.paintSpectate( fs, player, watchedChar );
						}
					}
				}
			} else if (App.currentScreen == App.gameScreen &&  !App.sideMenu.visible &&  App.dialog == null)
			{
				App.paintHud(fs);
				Hud.paintWatchBar(fs);
				if (App.touchMode)
					super.paintTouchButtons(fs);
			}
			App.paintHud(fs);
			if (!isHidden((byte) 1))
			{
				hud.paintIndicators(fs);
			}
				if (App.dialog == null && App.popup == null &&  !App.sideMenu.visible)
				{
					if(App.touchMode) paintTouchButtons(fs);
					else paintSoftKeys(fs);
				}
				Hud.paintNotices(fs);
				if( Hud.activePopup == null ) {
						Hud.paintPanel( fs,  Display.centerX - (Hud.panelWidth / 2),
							0 + hudOffset,
								false, Hud.panelStyle );
	            }

			// Boss labels on the right edge with hp and mp bars.
			if (!isHidden((byte) 1))
			{
				// Each label sits 2 pixels from the right edge in a 26-pixel panel. Its icon
				// cycles frames 12 to 14 (kind 0) or 15 to 17 every 3 frames. A 44-pixel hp bar
				// follows 13 pixels down and the mp bar 5 pixels below that.
				for (int il = 0; il < labels.size(); il++)
				{
					Label testLabel =
						(Label) labels.elementAt( il );
					Canvas fs2 = fs;
					int iy = testLabel.posY + hudOffset;
					int ix = Display.width - testLabel.width - 2;
											int titleWidth = ChatWindow.font.stringWidth(testLabel.title);
						BaseHandler.drawPanel( fs2, ix, iy - 1,
											testLabel.width,26);
											if (testLabel.kind == 0)
												BaseHandler.iconSheet.drawFrame( 12 + (App.frameCount / 3 % 3), ix
												+ (testLabel.width / 2) - (titleWidth / 2) - 4, iy + 6, 0, 3, fs2 );
											else BaseHandler.iconSheet.drawFrame( 15 + (App.frameCount / 3 % 3), ix
												+ (testLabel.width / 2) - (titleWidth / 2) - 4, iy + 6, 0, 3, fs2 );
											BaseHandler.drawText( fs2, testLabel.title, ix
												+ (testLabel.width / 2)
												+ 6, iy, 2 );
											iy += 13;
					Hud.paintStatBar( fs2, (byte) 1,  testLabel.hp, testLabel.hpMax, ix + ( testLabel.width - 44 ) / 2, iy, 10, 4, 44, -1, false, 0, false, 0 );
					iy += 5;
					Hud.paintStatBar( fs2, (byte) 2,  testLabel.mp, testLabel.mpMax, ix + ( testLabel.width - 44 ) / 2, iy, 10, 4, 44, -1, false, 0, false, 0 );
				}
			}
			}
        }
        else {
        	// Outside the world only scene 5 (Map) and scene 8 (Input) draw anything here.
        	Canvas fs = g;
            if( GameConfig.sceneType == 5 ) {
                Map.paint( fs );
            }
            if( GameConfig.sceneType == 8 ) {
                Input.paint( fs );
            }
        }
        // Painted last in every branch, above everything else.
        hud.paintLast(g);
    }

	private static boolean isDrawable( Character ch )
	{
		// Null never draws. A character near the player draws even when it is off screen.
		if (ch == null) return false;
		if (Character.isNear(ch)) return true;
		if (ch.isOnScreen()  ) return true;
		return false;
	}

	private static void paintLayer( Canvas fs, int renWith )
	{
		// Leaves the last object of the layer in the shared drawTarget. Objects that are not
		// visible are skipped.
		for (int i = 0; i < GameConfig.layers[renWith].size();
		i++) {
			drawTarget =
				(Renderable) GameConfig.layers[renWith].elementAt( i );
			if( drawTarget.isVisible() )
			drawTarget.paint( fs );
		}
	}

	public final void update()
	{
			// Outside the world only the map or input scene updates, and scene 8 also applies and
			// empties the spawner queue. Everything else waits until the world is entered.
			if (!GameConfig.inWorld)
			{
				if (GameConfig.sceneType == 5)
				{
					Map.update();
				}
				if (GameConfig.sceneType == 8)
				{
				Input.update();
				for (int i= 0; i < movingObjects.size(); i++
						)
				{
					Spawner spawner =
						(Spawner) movingObjects
							.elementAt( i );
					if (!spawner.consumed)
					{
						applySpawner(spawner);
					}
					// Every record is removed whether it was applied or not, and i is moved back
					// so the next record, now at i, is not skipped.
					movingObjects.removeElementAt( i );
					i--;
				}
			}
			return;
		}

			// World updates run in a fixed order: effect layer, labels, tutorial, event scene,
			// layer 3, spawners, skill packets, characters, rewards, effects, notices, camera and
			// the pending-effect handover.
			if( App.effectLayer != null ) {
				App.effectLayer.update();
			}
				for( int li = 0; li < labels.size(); li++ ) {
					Label label =
						(Label) labels.elementAt( li );
					label.update();
				}
				// The tutorial stops updating once its step drops to -5 or below.
				if (Hud.tutorialStep > -5)
				{
					Hud.updateTutorial();
				}
				if (App.eventScene != null) { App.eventScene.tick(); App.eventScene.update(); }
            for (int i = 0; i < GameConfig.layers[3].size(); i++)
            {
                Renderable layerObject =
                    (Renderable) GameConfig.layers[3]
                        .elementAt( i );
                if (layerObject.layerType == 1 || layerObject.layerType == 1)
                {
                    layerObject.update();
                }
            }
			for (int i = 0; i < movingObjects.size(); i++
					) {
				Spawner spawner =
					(Spawner) movingObjects.elementAt( i );
				if (!spawner.consumed) {
					applySpawner(spawner);
				}
				movingObjects.removeElementAt( i );
				i--;
				continue;
			}

			// Skill packets queued for characters: apply each and drop it.
			try {
				// Each packet holds the caster short id and byte type, int hp, int mp, a short
				// skill id and a byte point count. Each point carries a short type, byte angle,
				// int first, an int extra only in format 0, int second, a byte count and that many
				// short x, y, frame triples.
				while (0 < fireObjects.size())
				{
					Packet packet =
						(Packet) fireObjects.elementAt( 0 );

					try
					{
						Character caster;
						if ( !Config2.connected
								|| (caster = Character.find((int) packet.data().readShort(), packet.data().readByte())) == null
								|| App.lowEnd && player != caster
									&& Character.distance( player.x, player.y, caster.x, caster.y ) >= 240 )
						{
							// When disconnected, when the caster is unknown, or on a low-end
							// device when another caster is 240 or more pixels away, the loop
							// stops and the packet stays at the head.
							break;
						}
						// Fades in only a caster whose show timer had run out, then keeps it shown
						// for 150 more frames.
						if (caster.showTimer <= 0)
						{
							caster.fadeIn = 20;
						}
						caster.showTimer = 150;
						caster.hp = packet.data().readInt();
						caster.mp = packet.data().readInt();
						short skillId =
							packet.data().readShort();
						byte numSpawn;
						// A packet with no points updates hp and mp but casts nothing before it is
						// removed.
						if ((numSpawn = packet.data().readByte()) <= 0)
						{
							fireObjects.removeElementAt( 0 );
							continue;
						}
						ObjectList points =
							new ObjectList();
						for (int is = 0; is < numSpawn; is++)
						{
							short type =
								packet.data().readShort();
							byte angle =
								packet.data().readByte();
							SpawnPoint point =
								new SpawnPoint(type,
									angle);
							int first =
								packet.data().readInt();
							int extra = 0;
							if ( packet.format == 0 )
							{
								extra = packet.data().readInt();
							}
							int second =
								packet.data().readInt();
							byte numMulti =
								packet.data().readByte();
							point.xs = new int[numMulti];
							point.ys = new int[numMulti];
							point.frames = new int[numMulti];
							for (int im = 0; im < numMulti; im++)
							{
								point.xs[im] = packet.data().readShort();
								point.ys[im] = packet.data().readShort();
								point.frames[im] = packet.data().readShort();
							}
							point.setup(first, second, extra);
							points.addElement(point);
						}
						caster.castSkill(new Command(
							(short) -1,
							skillId), points);
					}
					catch (Exception cE_6) {}
					fireObjects.removeElementAt( 0 );
				}
			} catch (Exception cE_8) {}
			for (int i = 0; i < players.size(); i++) {
				Character pl =
					(Character) players.elementAt( i );
				if (pl != null && !pl.removed) {
					pl.update();
					// The sort key is y + depth, the same sum the depth merge in render compares.
					pl.sortKey = pl.y
					+ pl.depth;
					if (pl.type == 0) {
						// Characters out of view for 1000 frames are dropped.
						if (isDrawable(pl)) {
							// A type-0 character out of view for 1000 frames in a row is marked
							// removed. Coming back into view resets the count.
							pl.offscreenTicks = 0;
						} else {
							pl.offscreenTicks++;
							if (pl.offscreenTicks >= 1000) {
								pl.removed = true;
							}
						}
						// Picks the first other type-0 character only while nothing is watched
						// yet.
						if (spectating && pl != player && watchedChar == null) {
							watchedChar = pl;
						}
					}
				}
				else if (App.lowEnd) {
					// Low-end devices drop removed or null entries at once. Elsewhere a removed
					// character keeps updating until lingerTicks reaches 0 and is then dropped.
					players.removeElementAt( i );
					i--;
					continue;
				}
				else if (pl != null && pl.lingerTicks > 0) {
					pl.lingerTicks--;
					pl.update();
					pl.sortKey = pl.y + pl.depth;
					continue;
				}
				else {
					players.removeElementAt( i );
					i--;
				}
			}

		for (int isr = 0; isr < explosions
				.size(); isr++) {
			Reward reward =
				(Reward) explosions.elementAt( isr );
			if (reward != null) {
				reward.update();
				if (reward.done) {
					explosions.removeElementAt( isr );
				}
			}
		}

		// Counts only the effects that actually update this frame. Sleeping ones are kept but not
		// counted.
		visibleCount = 0;
		for (int i = 0; i < effects.size(); i++) {
			Actor2 effect =
				(Actor2) effects.elementAt( i );
			if (effect != null && !effect.dead)
			{
				if( !effect.sleeping )
				{
					visibleCount++;
					effect.update();
				}

			}
			else
			{
				// Null and dead effects are removed, and i moves back to check the entry that
				// shifted into place.
				effects.removeElementAt( i );
				i--;
				continue;
			}
		}

		for (int i = 0; i < numbers.size(); i++) {
			Actor2 number =
				(Actor2) numbers.elementAt( i );
			if( number != null && !number.dead && !number.sleeping )
			{
				number.update();
			}
		}

		// When the highlight ends while the switch button is the override, the override is
		// cleared.
		if( highlightTimer > 0 )
		{
			highlightTimer--;
			if( (highlightTimer == 0)
				&& (overrideButton == btnSwitch) )
			{
				overrideButton = null;
			}
		}
		// Free camera scrolls to start minus offset. isFreeCameraMap is passed to scrollTo as its
		// third argument.
		if( freeCamera ) {
			BaseScreen.camera.scrollTo( dragStartX
				- dragOffsetX, dragStartY - dragOffsetY,
					isFreeCameraMap());
		}
		else
		{
			if (viewMode == 0) {
				 if( !cameraLocked ) {
				 	// The camera places the target half a screen from the left and two thirds
				 	// down. For a 320-pixel screen that is y minus 212; scene 7 uses four fifths,
				 	// y minus 256.
				 	boolean found = false;
					// While highlighting, show the boss (map 59) or another character.
					if( (highlightTimer > 0)
							&& (GameScreen.players.size() > 1) ) {
						// Map 59 shows the first type-1 character. Other maps show the first
						// character that is not the player. found stays false when nothing
						// matches, so the player view below still applies.
						for( int i = 0; i < GameScreen.players.size(); i++ ) {
							Character other = (Character) GameScreen.players.elementAt( i );
							if( App.tileMap.mapId == 59 ) {
								if( other.type == 1 )
								{
									BaseScreen.camera.setTarget( other.x - (Display.width / 2), other.y - (Display.height / 3 << 1) );
									found = true;
									break;
								}
							}
							else if( other != player ) {
								BaseScreen.camera.setTarget(   other.x - (Display.width / 2),  other.y - (Display.height / 3 << 1) );
								found = true;
								break;
							}
						}

						// Built only once per onEnter on maps other than 59. The unwrapped item
						// becomes the override and the wrapped one is stored in btnSwitch.
						if( (btnSwitch == null) && (App.tileMap.mapId != 59) ) {
							btnSwitch = new MenuItem2(Strings.report, 47, this);
							App.gameScreen.overrideButton = App.gameScreen.btnSwitch;
							App.gameScreen.btnSwitch = BaseHandler.wrapButton( App.gameScreen.btnSwitch, 0 );
						}
					}
						if( !found ) {
							if (GameConfig.sceneType == 7)
							{
								BaseScreen.camera.setTarget( player.x - (Display.width / 2),
									player.y - (Display.height / 5 << 2) );
							}
							else
							{
								BaseScreen.camera.setTarget( player.x - (Display.width / 2),
									player.y - (Display.height / 3 << 1));
							}
						}
					}
				}
				else if( followTarget == null) {
					BaseScreen.camera.scrollTo( dragStartX
						- dragOffsetX, dragStartY - dragOffsetY, isFreeCameraMap());
				} else {
					// Watch mode follows the chosen character with the same anchoring as normal
					// play. Without one it falls back to free scrolling.
					BaseScreen.camera.setTarget( followTarget.x
						- (Display.width / 2), followTarget.y - (Display.height / 3 << 1));
				}
			}
			// Runs every frame after the target is chosen, in both free and following modes.
			BaseScreen.camera.update();

			// A target that is gone is cleared together with its override button.
			if ((target != null) && target.isGone())
			{
				target = null;
				overrideButton = null;
			}

		// The size is read once and index 0 is always removed, so exactly the queued entries are
		// handled. An effect not ready at this point is dropped, not kept for later.
		int nUp = pendingEffects.size();
		for (int i = 0; i < nUp; i++)
		{
			Actor2 ea =
				(Actor2) pendingEffects.elementAt(0);
			if (ea.isReady())
			{
				// The effect is inserted before the first sleeping, not dead entry, or appended
				// when there is none.
				int slot = findFreeSlot(effects);
				if( slot == effects.size() )
				{
					effects.addElement( ea  );
				}
				else{
					effects.insertElementAt( ea, slot );
				}
			}
			pendingEffects.removeElementAt(0);
		}

		Hud.updateMessages();
			Hud.updatePopups();
			Hud.updateIcons();
		if (overlay != null) overlay.tick();
		if (weather != null) weather.update();

		for (int rUp = 0; rUp < splats.size(); rUp++)
		{
			Particle ra =
				(Particle) splats.elementAt( rUp );
			// Frame 1 starts at counter (lifetime/6)*4 and frame 2 at (lifetime/6)*5. A lifetime
			// of 18 switches at 12 and 15.
			ra.counter++;
			if (ra.kind == 0)
			{
				if (ra.counter == (((ra.lifetime / 6) << 2)))
				{
					ra.frame = 1;
				}
				if (ra.counter == (ra.lifetime / 6) * 5)
				{
					ra.frame = 2;
				}
				// A splat goes once its lifetime is reached while more than 20 exist, after one
				// and a half lifetimes (27 for 18), or at counter 100. rUp is moved back after the
				// removal.
				if( ((ra.counter >= ra.lifetime)
					&& (splats.size() > 20))
					|| (ra.counter > (ra.lifetime + (ra.lifetime / 2))) ||
					(ra.counter >= 100))
				{
					splats
						.removeElement( ra  );
					rUp--;
					continue;
				}
			}
		}

		// Particles leaving on the left re-enter on the right.
		if( decorMode != 0 ) {
			// A particle past x -10 re-enters up to a quarter screen beyond the right edge, at row
			// 5 + 10*index with a little jitter, and gets new random looks.
			for( int rt = 0; rt < ambientParticles.size();
				rt++ ) {
				Particle ap =
					(Particle) ambientParticles.elementAt( rt );
				ap.move();
				if (ap.x < -10)
				{
					ap.x = (Display.width + Random
						.nextInt(Display.width / 4));
					ap.y =
						(5
							+ (rt * 10))
							+ Random.nextSigned(4);
					initParticle(ap);
				}
			}
		}

		if (App.bossState == 1) {
			// The timer counts only while no dialog is open and this screen is current. At 50 the
			// state is reset and btnSystem (id 57) opens the system window.
			if (App.dialog == null && App.currentScreen == this) {
				bossTimer++;
			}
			if (bossTimer >= 50) {
				App.bossState = 0;
				App.gameScreen.btnSystem.perform();
			}
		}

		// Resource groups are released in turn; players are synced at 2100.
		int i_sm;
		// Over each 4000-frame cycle, actors are released at 1000, players synced at 2100, numbers
		// released at 2000, transports at 3000 and effects at 3999.
		if ((i_sm = App.frameCount % 4000) == 3999) {
			releaseResources( 1 );
		} else if (i_sm == 1000) {
			releaseResources( 2 );
		} else if (i_sm == 2000) {
			releaseResources( 3 );
		} else if (i_sm == 3000) {
			releaseResources( 4 );
		} else if (i_sm == 2100) {
			ClientState.instance().syncPlayers(players);
		}
		if( PacketHandler.reloadTimer > 0 )
		{
			// A reload counter that has reached 1000 forces an early map reload.
			if( GameConfig.reloadCounter == 1000 )
			{
				GameConfig.reloadCounter = 0;
				App.tileMap.reload();
			}
			PacketHandler.reloadTimer--;
			// When the timer reaches 10, the map reloads and every layer is sorted again.
			if( PacketHandler.reloadTimer == 10 )
			{
				App.tileMap.reload();
				for (int i = 0; i < GameConfig.layers.length;
					i++) {
					Random.sort(
						GameConfig.layers[i] );
				}
				return;
			}
		}
	}

	/**
	 * True if another effect may be added: at most 20 running effects on
	 * low-end devices, at most 100 otherwise.
	 */
	private static boolean hasFreeEffectSlot()
	{
		// With 21 or more running effects on a low-end device, or 101 or more elsewhere, no new
		// effect is accepted.
		if ((App.lowEnd && (visibleCount > 20))
				|| (visibleCount > 100))
		{
			return false;
		}
		return true;
	}

	public static void removeSpawner( short pKey, byte field )
	{
		// Marks matching type-0 records consumed. The next update removes them without applying
		// them.
		for (int i = 0; i < movingObjects.size(); i++) {
			Spawner spawner =
				(Spawner) movingObjects.elementAt( i );
			if (pKey == spawner.id && spawner.type == 0)
			{
				spawner.consumed = true;
			}
		}
	}

	/** Releases cached resources: 1 effects, 2 actors, 3 numbers, 4 transports; 0 as 1. */
	public static void releaseResources( int m )
	{
		// The blocks form an else-if chain, so each call releases at most one group.
		if (m == 0 || m == 1)
		{
			ResourceCache.releaseSet(Reward.resources, 120, false);
			ResourceCache.release( ResourceCache
					.effectFrames, 120, false);
			ResourceCache.release( ResourceCache
					.effectImages, 120, false);
			ResourceCache.release( ResourceCache
					.effectModules, 120, false);
			for (int ie = 0; ie < effects.size();
				ie++) {
				Actor2 ef =
					(Actor2) effects.elementAt( ie );
				// Sleeping effects are marked dead so the next update removes them from the list.
				if (ef.sleeping)
					ef.dead = true;
			}

		}

		else if (m == 0 || m == 2)
		{
			ResourceCache.release( ResourceCache
					.actorFrames, 120, false);
			ResourceCache.release( ResourceCache
					.actorImages, 120, false);
			CharPartLoader.release(
					CharPartLoader.parts,
							240);
			ResourceCache.release( ResourceCache
					.actorModules, 120, false);
		}

		else if (m == 0 || m == 3)
		{
			ResourceCache.release( ResourceCache
					.numberFrames, 120, false);
			ResourceCache.release( ResourceCache
					.numberImages, 120, false);
				ResourceCache.release( ResourceCache
						.numberModules, 120, false);
			ResourceCache.release( ResourceCache
					.numberData, 120, false);
			for (int i = 0; i < numbers.size(); i++) {
				Actor2 number =
					(Actor2) numbers.elementAt( i );
				// Sleeping notices become dead, so update and render skip them from then on.
				if (number.sleeping)
					number.dead = true;
			}

		}

		else if (m == 0 || m == 4)
		{
			ResourceCache.release( ResourceCache
					.transportFrames, 120, false);
			ResourceCache.release( ResourceCache
					.transportImages, 120, false);
			ResourceCache.release( ResourceCache
					.transportModules, 120, false);
			ResourceCache.release( ResourceCache
					.transportData, 120, false);
		}

		// Asks for garbage collection right after the caches are released.
		System.gc();
	}

	/**
	 * Creates the spawned object if it is unknown, otherwise moves the
	 * known character when it is out of its sync range.
	 */
	private static void applySpawner( Spawner spawner )
	{
		Character pl;
		if ((pl =
			Character.find(
			 (int) spawner.id, spawner.type)) == null)
		{
			// An unknown id of type 1 becomes an item, and types 0 and 2 become ships facing 0 or
			// 2 at random. Each one asks the server for its data. Other types create nothing.
			if (spawner.type == 1)
			{
						Character item;
						item =
							(Character) (new ItemBase(
							 spawner.id, spawner.x,
							spawner.y));
				players.addElement(item);
				ClientState.instance().requestItem( spawner.id );
				// spawnTime is set only after the request has been sent.
				item.spawnTime = App.now;
				return;
			}
			else if ((spawner.type == 0)
				|| (spawner.type == 2))
			{
				Character ship;
				ship = new ShipSprite(spawner.id,
					spawner.type, "", spawner.x, spawner.y);
				ship.direction = (Random.nextInt(2) == 0)
					? 0 : 2;
				players.addElement(ship);
				ClientState.instance().requestNpc( spawner.id );
	ship.spawnTime = App.now;
		return;
}
		}
		else
		{
			// A known character reacts only when the new position is at least syncRange from its
			// last sync point.
			if (Character.distance(pl.syncX,
						pl.syncY, spawner.x, spawner.y) >= pl.syncRange)
			{
				// The player only records the new sync point and sets forceSync; it gets no
				// destination.
				if (pl == player)
				{
					pl.syncX = spawner.x;
					pl.syncY = spawner.y;
					pl.forceSync = true;
					return;
				}
				// Characters in state 2 or 4, or locked on a target, ignore the move.
				if ((pl.state == 2) ||
						(pl.state == 4) || (pl.lockTarget != null))
				{
					return;
				}
				if (pl.moveDelay < 0)
				{
					// A negative delay gets 1 to 10 frames taken from frameCount, so characters do
					// not all start moving on the same frame.
					pl.moveDelay = (App.frameCount % 10) + 1;
				}
				pl.destX = spawner.x;
				pl.destY = spawner.y;
			}
		}
			return;
		}

	public final void handleInput() {
		if( viewMode == 0 ) {
			// Normal play hands keys to the player. Watch mode moves the camera instead.
			if( player != null ) {
				player.handleInput();
			}
		}
		else {
			// Watch mode: the keys move the camera by 10 pixels.
			boolean action = false;
			// Only one direction counts per frame, in the order 0, 2, 1, 3.
			if (App.isKeyDown(0)) {
				dragOffsetX += 10;
				action = true;
			} else if (App.isKeyDown(2)) {
				dragOffsetX -= 10;
				action = true;
			} else if (App.isKeyDown(1)) {
				dragOffsetY += 10;
				action = true;
			} else if (App.isKeyDown(3)) {
				dragOffsetY -= 10;
				action = true;
			}
			if (action) {
				pointerHold = 40;
				// The first key press captures the camera position and starts from zero offsets.
				// Later presses are clamped so the scroll position stays within 0 and maxX or
				// maxY.
				if (!freeCamera)
				{
					dragStartX = BaseScreen.camera.x;
					dragStartY = BaseScreen.camera.y;
					dragOffsetX = 0;
					dragOffsetY = 0;
					freeCamera = true;
				}
				else {
					// For example, a start of 50 with an offset of 60 gives -10, so the offset
					// becomes 50 and the camera stops at 0.
					if (dragStartX - dragOffsetX <= 0)
					{
						dragOffsetX = dragStartX;
					}
					if (dragStartX - dragOffsetX >= BaseScreen.camera.maxX)
					{
						dragOffsetX = dragStartX - BaseScreen.camera.maxX;
					}
					if( dragStartY - dragOffsetY <= 0 )
					{
						dragOffsetY = dragStartY;
					}
					if( dragStartY - dragOffsetY >= BaseScreen.camera.maxY )
					{
						dragOffsetY = dragStartY - BaseScreen.camera.maxY;
					}
				}
			}
		}
		// Runs in both modes after the mode-specific handling.
		super.handleInput();
	}

	public final void onPauseState() {
		super.onPauseState();
		// In the world, pausing goes to the HUD (normal or watch form) only while this screen is
		// current. Scenes 5 and 8 pause Map.
		if (GameConfig.inWorld)
		{
			if( App.currentScreen == App.gameScreen ) {
				if( viewMode == 0 ) {
					hud.pause();
				} else {
					hud.pauseWatch();
				}
			}
		}
		else
		{
			if (GameConfig.sceneType == 5 || (GameConfig.sceneType ==8)){
				Map.pause();}
		}
	}

	public static void addBoat( Layer boat, boolean isRenderWave )
	{
		boats.addElement( boat );
		GameConfig.layers[3].addElement( boat );
		// Without a sort the new boat stays at the end of layer 3, and the depth merge draws it
		// out of order until the layer is sorted again.
		if( isRenderWave )
		{
			Random.sort( GameConfig.layers[3] );
		}
	}
	public static void removeBoat( Layer boat ) {
		boats.removeElement( boat );
		GameConfig.layers[3].removeElement( boat );
	}

	public static void addPlayer( Character character ) {
		players.addElement( character );
	}

	public static Renderable createBar( String image,String text) {
		Bar et;
		et = new Bar(text);
		return et;
	}

	/** Marks all characters except the player and the player's type-10 objects as removed. */
	public static void clearPlayers() {
		// Entries are only marked removed, so update drops them (after any lingerTicks). The
		// player and its own type-10 objects stay.
		for (int i = 0; i < players.size(); i++) {
			Character item =
				(Character) players.elementAt( i );
			if (item != player && (item.type != 10 || item.ownerId != player.id))
			{
				item.removed = true;
			}
		}

		// Boats are forgotten here, and the shade rectangle and full-map shading are turned off.
		boats.removeAllElements();
		App.gameScreen.clipColor = 0;
		App.gameScreen.clipX = 0;
		App.gameScreen.clipY = 0;
		App.gameScreen.clipW = 0;
		App.gameScreen.clipH = 0;
		App.gameScreen.clipEnabled = false;
}

	public static void removeShips() {
		for (int i = 0; i < players.size(); i++) {
			Character item =
				(Character) players.elementAt( i );
			// Type-2 entries are removed at once, and i moves back so the shifted entry is
			// checked.
			if (item.type == 2) {
				players.removeElement( item );
				i--;
			}
		}
	}

	/**
	 * Index of the first effect that is sleeping but not dead, or the
	 * list size if there is none.
	 */
	public static int findFreeSlot(ObjectList vector)
	{
		int available = vector.size();
		for (int i = 0; i < vector.size(); i++) {
			Actor2 effect = (Actor2) vector.elementAt( i );
			if (effect.sleeping && !effect.dead)
			{
				return i;
			}
		}
		return available;
	}

	public static void addBullet(short fileDir, int fileLireID,
		int ct, int x, int y, byte isString,
			Character targetCharacter)
	{
	// Effects aimed at the player skip the cap check, so they are always queued.
	if (((targetCharacter != player)) && !hasFreeEffectSlot()) return;
	Bullet effect =
		new Bullet(fileDir, (byte) fileLireID,
			ct, x, y, isString,
				targetCharacter);
	pendingEffects.addElement( effect );
}

	public static void addBulletSimple(short fileDir, int resIDx,
		int resIDy, int idx, byte delay,
			Character targetCharacter)
	{
	if (((targetCharacter != player)) && !hasFreeEffectSlot()) return;
	Bullet effect =
		new Bullet(fileDir, (byte) resIDx,
			resIDy, idx, delay,
				targetCharacter);
	pendingEffects.addElement( effect );
}

	public static void addTimedBullet( short fileDir, int fileLireID,
		int ct, int x, int y, int duration,
			byte isString, Character targetCharacter)
	{
		if (((targetCharacter != player)) && !hasFreeEffectSlot()) return;
		Bullet effect =
			new Bullet(
				fileDir,
					(byte) fileLireID, ct,
						x, y,
							duration, isString,
								targetCharacter);
	pendingEffects.addElement( effect );
}

	public static void addDamageBullet(
		short fileDir, int fileLireID, int ct, int x, int y,
		short damageHP_A, byte damageMana_A,
		byte nodeDir, Character fTarget)
	{
		if ((fTarget != player) && !hasFreeEffectSlot())
		{
			return;
		}
		Bullet effect =
			new Bullet(
				fileDir,
					(byte) fileLireID, ct,
						x, y,
							damageHP_A,
								damageMana_A, nodeDir,
									fTarget, 0);
		pendingEffects.addElement( effect );
	}

	/** Creates the effect without queueing it and without the effect cap. */
	public static Actor2 createDamageBullet(
		short fileDir, int fileLireID, int ct, int x, int y,
		short damageHP_A, byte damageMana_A, byte nodeDir, Character fTarget)
	{
		return new Bullet(
			fileDir, (byte) fileLireID, ct, x, y,
			damageHP_A, damageMana_A, nodeDir, fTarget, 0);
	}

	public static void addDelayedDamageBullet(
		short fileDir, int fileLireID,
		int ct, int x, int y,
		short damageHP_A, byte damageMana_A,
		byte nodeDir, Character fTarget,
			int delay)
	{
		if ((fTarget != player) && !hasFreeEffectSlot())
		{
			return;
		}
		Bullet effect =
			new Bullet(
				fileDir,
					(byte) fileLireID, ct,
						x, y,
							damageHP_A,
								damageMana_A, nodeDir,
									fTarget, delay);
		pendingEffects.addElement( effect );
	}

	public static void addShot(Command command, Character character, ObjectList vector)
	{
		Shot shot = new Shot(command.id, 0, character, vector);
		// Shots are queued without the effect cap.
		pendingEffects.addElement( shot  );
	}

	public static void addSpawnShot( short fileDir, Character character,
		SpawnPoint bird, int x, int y)
	{
		ObjectList points =
			new ObjectList();
		points.addElement( bird );

		Shot shot =
			new Shot(-1, 0, character, points, x, y);
		pendingEffects.addElement( shot  );
	}

	public static void addCommandShot( Command command, Character character )
	{
		Shot shot =
			new Shot( command, character, command.x, command.y, command.radius );
		pendingEffects.addElement( shot  );
	}

	public static void addNotice( String text, int x, int y, byte tipe )
	{
		Notice notice = new Notice(text, x, y, tipe);
		int index;
		// New notices go in before the first sleeping notice, or at the end when there is none.
		if ((index = findFreeSlot(numbers)) == numbers.size()) {
			numbers.addElement( notice  );
			return;
		}
		numbers.insertElementAt(notice, index);
	}

	public static void addAnimatedNotice( String text,
		int x, int y, byte tipe, Animation animData,
			int snacks)
	{
		Notice notice =
			new Notice(text, x, y, tipe,
				animData, snacks);
		int index;
		if ((index = findFreeSlot(numbers)) == numbers.size()) {
			numbers.addElement( notice  );
			return;
		}
		numbers.insertElementAt(notice, index);
	}

	public static void addNumberNotice(int data, int x, int y, int d, byte k)
	{
		Notice notice = new Notice(data, x, y, d, k);
		int index;
		if ((index = findFreeSlot(numbers)) == numbers.size()) {
			numbers.addElement( notice  );
			return;
		}
		numbers.insertElementAt(notice, index);
	}

	public static Actor2 createSimpleBullet( short fileDir,
		int fileLireID, int x, int y,
			byte isString, Character fTarget )
	{
		Bullet effect =
				new Bullet(
				fileDir,
					(byte) 0, x, y,
					isString,
					null);
		return effect;
	}

	public static Actor2 createTimedBullet( short fileDir,
		int fileLireID, int ct, int x, int y, int duration )
		{
		Bullet effect =
				new Bullet(
				fileDir,
					(byte) fileLireID, ct, x, y,
				duration, (byte) 0,
					(Character) null);
				return effect;
		}


	public static Actor2 createFixedBullet( short fileDir,
		int fileLireID, int x, int y, int duration,
			byte isString, Character fTarget )
	{
		Bullet effect =
				new Bullet(
				(short) 144,
					(byte) 1, x, y,
				2300, (byte) 0,
					(Character) null);
		return effect;
	}

	/** Leaves decor mode and clears the decor flag of all characters. */
	public static void clearDecor()
	{
		decorMode = 0;
		ambientParticles.removeAllElements();
		for (int i = 0; i < players.size(); i++) {
			Character item =
				(Character) players.elementAt( i );
			if (item.inDecor)
			{
				item.inDecor = false;
			}
		}
	}

	/** Enters decor mode with one ambient particle per 10 pixels of screen height. */
	public static void startDecor()
	{
		// One particle per 10 pixels of height: a 320-pixel screen gets 32.
		int ambientCount = Display.height / 10;
		decorMode = 1;
		ambientParticles.removeAllElements();
		for (int i = 0; i < ambientCount; i++) {
			Particle ap;
			initParticle(ap = new Particle());
			ambientParticles.addElement( ap  );
		}
	}

	/**
	 * Gives the particle a random speed, size and color; particles inside
	 * the band are shown more often.
	 */
	private static Particle initParticle(Particle ap)
	{
		// The negative speed moves particles left. Height is a Random.range value halved by
		// integer division, so 5 becomes 2.
		ap.dx = -Random.range(25, 35);
		ap.width = Random.range(16, 30);
		ap.height = Random.range(2, 7) / 2;
		ap.color = -806463;
		if (Random.nextInt(4)
			== 3)
		{
			ap.color = -985749;
		}
		// Inside the band, mode comes from a smaller range than outside, so more band particles
		// land on modes 0 or 1 and get drawn.
		if ((ap.y >= ((Display.height / 4) * 3)
				- bandHalf - 12)
					&& (ap.y <= ((Display.height / 4) * 3) + bandHalf + 12))
		{
			ap.mode = Random.nextInt(4);
		}
		else
		{
			ap.mode = Random.nextInt(10);
		}
		return ap;
	}

	/** Switches between normal play (0) and watch mode. */
	public final void setMode(byte control)
	{
		viewMode = control;
		freeCamera = false;
		dragOffsetX = 0;
		dragOffsetY = 0;
		// Entering watch mode resets following and the override, sets the watch soft buttons, and
		// aims the camera at the player. Returning to 0 only resets the free camera and the
		// offsets.
		if (viewMode != 0)
		{
			modeChanged = true;
			followTarget = null;
			overrideButton = null;
			leftSoftButton = btnWatchList;
			rightSoftButton = btnLeaveWatch;
			BaseScreen.camera.setTarget( player.x  - (Display.width / 2),
						player.y - (Display.height / 3 << 1));
		// The drag start comes from the camera target, so the first free scroll starts from the
		// player view.
		dragStartX = BaseScreen.camera.targetX;
		dragStartY = BaseScreen.camera.targetY;
		}
	}

	public static void setCameraLocked( boolean b )
	{
			cameraLocked = b;
	}

	/** Adds a splat particle; skipped on low-end devices or when over 100 exist. */
	public static void addSplat(
		byte grade, int x, int y,
				int cast, byte wardId)
	{
		if (App.lowEnd || (splats.size() > 100))
		{
			return;
		}
		Particle rs = new Particle(x + Random.nextSigned(2), y + Random.nextSigned(2));
		rs.kind = 0;
		// The variant is wardId % 2. Once 50 or more splats exist, new ones get a shorter
		// lifetime.
		rs.variant = wardId % 2;
		if (splats.size() < 50)
		{
			rs.lifetime = Random.range(15, 25);
		}
		else {
			rs.lifetime = Random.range(8, 15);
		}
		rs.mode = cast;
		splats.addElement( rs  );
	}

	public static void addSplatEffect( short fileId, int x, int y, int frame )
	{
		addBulletSimple((short) 157, 0, x, y, (byte) frame, null);
	}

	public static void addController( int no, int flag )
	{
		Controller controller =
			new Controller( no, flag );
		controllers.addElement( controller  );
	}

	public static void requestByName( String name )
	{
		ClientState.instance().requestPlayer( name );
	}

	/** Opens the private chat with the given player. */
	public static void openPrivateChat( String name )
	{
		// A second tab with the system notice is added when SystemWindow holds this name under 1.
		// The chat screen opens after the post.
		App.chatScreen.addTab( name, "", "", (byte) 0, true );
		if (SystemWindow.contains(1, name)) {
			App.chatScreen.addTab( name, "", Strings.systemNotice, (byte) 0, true );
		}
		Buff.post(-1, (byte) 2, name, "", 0, 0);
		App.chatScreen.open(App.gameScreen);
	}

	/** True if the given part (0, 1 or 2) of the screen is hidden. */
	public static boolean isHidden( byte part )
	{
		// allHidden hides every part. Render uses part 1 to gate nameplates and HUD panels and
		// part 2 to gate chat bubbles.
		if (allHidden) {
			return true;
		}
		if (part == 0 && !showTerrain) {
			return true;
		}
		if (part == 1 && !showChatBubbles) {
			return true;
		}
		if (part == 2 && !showTimers) {
			return true;
		}
		return false;
	}

	/** True on maps 100 and 101. */
	private static boolean isFreeCameraMap()
	{
		if( (App.tileMap.mapId != 100)
			&&  !(App.tileMap.mapId == 101) ) return false;
		return true;
	}

	/**
	 * Id of the target if it is aggressive, otherwise of the first
	 * aggressive character within 160 pixels; -1 if none.
	 */
	public static short findNearbyTarget()
	{
		// The scan returns the first match in list order, not the nearest character.
		if (  (target != null) &&  (target.aggro > 0))
		{
			return  target.id;
		}
		for (int i = 0; i < players.size(); i++) {
			Character other =
				(Character) players.elementAt( i );
			if ( other.removed  || other.aggro <= 0)
			{
				continue;
			}
			int dis;
			if ((dis = Character.distance( player.x,
				player.y, other.x, other.y))
				<= 160)
			{
				return other.id;
			}
		}
		return -1;
	}

	public static void addExplosion( short fileId, int x, int y )
	{
		Reward explosion = new Reward(fileId, x, y);
		explosions.addElement( explosion );
	}

	public static Spawner findSpawner( short aData, byte atype)
	{
		for (int i = 0; i < movingObjects.size(); i++) {
			Spawner spawner =
				(Spawner) movingObjects.elementAt( i );
			// Only unconsumed records with the same id and type match. The first match wins.
			if( spawner.consumed != true && spawner.id == aData && spawner.type == atype )
			{
				return spawner;
			}
		}
		return null;
	}

	/** Finds a character in the players list by id. */
	public static  Character findPlayer( short aData )
	{
		for (int i = 0; i < players.size(); i++) {
			Character candidate =
			(Character) players.elementAt( i );
			if( candidate != null )
			{
				// Matches on id alone, whatever the character type.
				if( candidate.id == aData ) return candidate;
			}
		}
		return null;
	}

	/** Drops all static references and resets the static state. */
	public static void clears() {
		// Every list and reference becomes null. Using the screen again needs cinitclone first.
		player = null;
		target = null;
		selectedChar = null;
		watchedChar = null;
		players = null;
		pendingEffects = null;
		effects = null;
		numbers = null;
		boats = null;
		movingObjects = null;
		fireObjects = null;
		explosions = null;
		drawTarget = null;
		defaultDrawable = null;
		hud = null;
		btnRank = null;
		extraButton = null;
		btnBoss = null;
		missionCount = 0;
		freeCamera = false;
		cameraLocked = false;
		spectating = false;
		dragOffsetX = 0;
		dragOffsetY = 0;
		dragStartX = 0;
		dragStartY = 0;
		pointerHold = 0;
		pendingAction = 0;
		overlay = null;
		weather = null;
		viewMode = 0;
		followTarget = null;
		modeChanged = false;
		extraFlag = false;
		voiceOn = false;
		controllers = null;
		lastScene = 0;
		turn = 0;
		highlightTimer = 0;
		hudOffset = 0;
		labels = null;
		showHud = false;
		showMinimap = false;
		showNames = false;
		showGrid = false;
		showChatBubbles = false;
		showTimers = false;
		allHidden = false;
		showTerrain = false;
		showShadows = false;
		showWater = false;
		showFog = false;
		showRanges = false;
		showDebug = false;
		hint = null;
		loading = false;
		decorMode = 0;
		shakeX = 0;
		shakeY = 0;
		ambientParticles = null;
		bandHalf = 0;
		visibleCount = 0;
		bossTimer = 0;
		splats = null;
	}
}
