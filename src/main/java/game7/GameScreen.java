/*
 * Runs the in-map game screen. Static lists hold the players, effects, floating numbers, shockwave
 * rings, map items and queued network packets, and the single instance drives them each frame.
 * update drains the objMove and objFire queues, advances actors, particles and the camera, and
 * then moves pendingEffects into effects. render draws map layers, a depth-merged pass of players
 * and layer-3 objects, effects, numbers and the HUD in a fixed order. handleCommand dispatches
 * button presses by action code, and the static add methods let other code queue effects between
 * frames; cinitclone builds the shared state and clears drops it.
 */
package game7;

import f.com.silvershield.onepiece.GameMidlet;

public final class GameScreen extends BaseScreen {
    /**
     * The local player. Many checks compare against it by identity: effects it owns skip the
     * budget, it is always drawn in the storm scene, and the camera follows it.
     */
    public static Player localPlayer;
    /**
     * Actor under the cursor or selection. update nulls it once isRemoved reports true. render
     * draws its marker and health bar only in normal view.
     */
    public static Player2 hoverTarget;
    /**
     * Target of the many per-target commands in handleCommand. Each of those cases checks it for
     * null first and otherwise does nothing.
     */
    public static Player2 selectedTarget;
    /**
     * In versus mode, update fills this with the first non-local kind-0 player while it is null.
     * render passes it to the versus HUD.
     */
    public static Player2 cameraTarget;
    /**
     * Every actor on the map, including the local player. render sorts it by depth every frame,
     * and update deletes entries that are null or removed.
     */
    public static ObjectList players;
    /**
     * Effects created since the last update. They only become live, and only if start() returns
     * true, when update moves them into effects.
     */
    private static ObjectList pendingEffects;
    /**
     * Live effects. render draws them in passes by layer (-1, 0, 1). Entries that are finished but
     * not removed stay in the list as reusable slots for findFreeSlot.
     */
    public static ObjectList effects;
    /**
     * Floating notifiers. render draws them in two passes, layer 0 and then layer 1. update
     * advances them but does not delete them.
     */
    public static ObjectList numbers;
    /**
     * Map items that were added through addMapItem; each of them is also in layer 3.
     */
    public static ObjectList boats;
    /**
     * Queue of position updates. update drains it from the head every frame, and items flagged
     * handled are discarded without being applied.
     */
    public static ObjectList objMove;
    /**
     * Queue of skill-cast packets, parsed and consumed head-first in update.
     */
    public static ObjectList objFire;
    /**
     * Shockwave rings. Each is painted behind and in front of the actors, and removed once
     * finished.
     */
    private static ObjectList rings;
    /**
     * Cursors into players and layer 3 during the depth merge in render.
     */
    private int playerIndex;
    private int objIndex;
    /**
     * Actor being compared in the depth merge. It falls back to defaultActor once the players are
     * exhausted.
     */
    private Player2 currentActor;
    /**
     * Sentinel actor. render sets its y to 10000, so once no players are left it loses every depth
     * comparison against ordinary objects.
     */
    private Player2 defaultActor = new Player2();
    private static Overlay currentObj;
    /**
     * Sentinel overlay with y 10000, used once the layer-3 objects are exhausted so that the
     * remaining players are drawn.
     */
    private static Overlay defaultObj;
    /**
     * HUD and chat state. It paints the controls, hints and overlay, and receives touches while
     * this screen is current.
     */
    public static ChatState chatState;
    public Button backButton;
    public Button menuButton;
    public Button levelButton;
    public Button helpButton;
    public Button bagButton;
    public Button equipButton;
    public Button skillButton;
    public Button partyButton;
    public Button mailButton;
    public Button friendsButton;
    private Button serverButton;
    public Button helpMenuButton;
    public Button autoButton;
    public Button inviteButton;
    public Button zoomButton;
    public Button groupButton;
    public Button settingsButton;
    public Button questButton;
    public Button lobbyButton;
    public Button giftButton;
    public Button statusButton;
    public Button exitButton;
    public Button sysButton;
    public Button viewExitButton;
    public Button chatButton;
    public Button inputButton;
    public Button targetInfoButton;
    public Button logoutButton;
    private Button titleButton;
    private Button rankButton;
    public Button sortButton;
    public Button tipButton;
    public Button newsButton;
    private Button musicButton;
    private Button settingsToggleButton;
    private Button questToggleButton;
    private Button sceneButton;
    private Button gamesButton;
    private Button followButton;
    public Button noticeButton;
    public Button listButton;
    public Button tagButton;
    public Button lockChatButton;
    private Button sayButton;
    private Button soundButton;
    public Button targetActionButton;
    public Button exitMenuButton;
    public static Button tradeButton;
    public static Button extraButton;
    public static Button guildButton;
    /**
     * Number of selected friend entries, recomputed by countSelectedPlayers.
     */
    public static int playerCount;
    /**
     * True while a camera pan is active. The camera target is then dragStart minus drag on each
     * axis.
     */
    public static boolean dragging;
    public static boolean frozenFlag;
    public static boolean versusMode;
    /**
     * Accumulated pan offsets, changed by 10 per key press in handleInput.
     */
    public static int dragX;
    public static int dragY;
    /**
     * Camera position captured when a pan begins.
     */
    public static int dragStartX;
    public static int dragStartY;
    public static int dragTimer;
    public static int pendingState;
    /**
     * Painted after the actor merge, on top of the players.
     */
    public static MapTarget weather;
    /**
     * Painted over the tile map before the actors.
     */
    public static MapTarget snow;
    /**
     * 0 means normal play, where the local player's keys drive movement. Any other value is a
     * spectating camera that pans freely or follows focusPlayer.
     */
    public static byte viewMode;
    /**
     * Player the spectator camera follows. Commands 31 and 32 set and clear it.
     */
    public static Player2 focusPlayer;
    public static boolean viewModeUsed;
    public static boolean spectating;
    public static boolean autoMode;
    /**
     * Input frame shared by the input command (33/34) and the code dialog (36/37). Command 37
     * reads the inputs of whatever frame command 36 last stored here.
     */
    private Frame menuFrame;
    /**
     * Queue filled by addAction.
     */
    public static ObjectList pendingActions;
    /**
     * Starts at -1. After a return to town, the values 10, 14, 15 and 16 turn on auto-run.
     */
    public static int battleType;
    public static int eventCounter;
    /**
     * Counts down once per frame in update. While it is positive and more than one player is
     * present, the camera watches another player.
     */
    public static int watchTicks;
    /**
     * Vertical offset added to the info box and boss bar positions in the HUD.
     */
    public static int hudOffsetY;
    /**
     * Boss bars. Each is updated every frame and painted twice: once in world space with the
     * camera x, and once in the HUD at the right screen edge.
     */
    public static ObjectList bossBars;
    public static boolean showTalk;
    public static boolean showNames;
    public static boolean musicOn;
    public static boolean autoFight;
    public static boolean showHud;
    public static boolean showBubbles;
    /**
     * isHidden returns true for every category while this is set.
     */
    public static boolean hideAllUi;
    public static boolean showStatus;
    public static boolean lowGraphics;
    public static boolean muteEffects;
    public static boolean hideNames;
    public static boolean hideMonsters;
    public static boolean hidePets;
    public static StatusEffect statusEffect;
    public static boolean statusActive;
    /**
     * Dimmed rectangle in world coordinates. render draws it only when clipW is positive, and
     * clearMapObjects resets it.
     */
    public int clipX;
    public int clipY;
    public int clipW;
    public int clipH;
    public int clipColor;
    /**
     * When set, the dim covers the whole map instead of the clip rectangle.
     */
    public boolean clipAll = false;
    /**
     * Nonzero switches render to the storm scene. startStorm sets it and stopStorm clears it.
     */
    public static byte modeFlag;
    /**
     * Screen-shake offsets, recomputed at the start of every render.
     */
    public static int shakeX;
    public static int shakeY;
    /**
     * Storm streak particles. Only levels 0 and 1 are drawn.
     */
    private static ObjectList sparks;
    /**
     * Height unit of the storm band, fixed from the screen height when cinitclone runs; for a
     * 320-pixel screen it is 53.
     */
    private static int rowHeight;
    /**
     * Count of live, unfinished effects from the last update, read by canAddEffect.
     */
    private static int visibleEffectCount;
    /**
     * Frames counted toward the automatic chat opening in update.
     */
    private static int idleTicks;
    /**
     * Blood particles, capped by addBlood and expired in update.
     */
    private static ObjectList emitters;

    static {
        // Registers class id 103 and then builds the default state. cinitclone is public, so it
        // can rebuild that state later, for example after clears.
        Static.regClass(103);
        cinitclone();
    }

    /**
     * Replaces every shared list and the local player with fresh objects and resets the option
     * flags to their defaults. References to the old player or lists held elsewhere keep pointing
     * at the discarded objects. selectedTarget, weather, snow, pendingActions and watchTicks are
     * not assigned here.
     */
    public static void cinitclone() {
        localPlayer = new Player();
        hoverTarget = null;
        cameraTarget = null;
        players = new ObjectList("GameScreen.vecPlayers");
        pendingEffects = new ObjectList("GameScreen.vecEffTam");
        effects = new ObjectList("GameScreen.vecEffect");
        numbers = new ObjectList("GameScreen.vecNum");
        boats = new ObjectList("GameScreen.vecBoat");
        objMove = new ObjectList("GameScreen.vecObjMove");
        objFire = new ObjectList("GameScreen.vecObjFire");
        rings = new ObjectList();
        defaultObj = new Overlay();
        chatState = new ChatState();
        playerCount = 0;
        dragging = false;
        frozenFlag = false;
        versusMode = false;
        pendingState = 0;
        viewMode = 0;
        focusPlayer = null;
        viewModeUsed = false;
        spectating = false;
        autoMode = true;
        battleType = -1;
        eventCounter = 0;
        hudOffsetY = 0;
        bossBars = new ObjectList("GameScreen.vecBigBossLittleGraden");
        new ObjectList("GameScreen.getItemLittle");
        showTalk = true;
        showNames = false;
        musicOn = true;
        autoFight = false;
        showHud = true;
        showBubbles = true;
        hideAllUi = false;
        showStatus = true;
        lowGraphics = false;
        muteEffects = false;
        hideNames = false;
        hideMonsters = false;
        hidePets = false;
        modeFlag = 0;
        shakeX = 0;
        shakeY = 0;
        sparks = new ObjectList();
        // Integer division: a 320-pixel screen gives 53, so the storm band is 106 pixels tall.
        rowHeight = Config2.screenHeight / 6;
        idleTicks = 0;
        emitters = new ObjectList();
    }

    /**
     * Clears the soft commands before the base reset, then reapplies the current view mode. In a
     * spectating mode that reassigns the commands and resets the pan. It also clears blood
     * particles, applies event-map extras, recounts selected friends and recomputes the clan
     * unread flag.
     */
    public final void resetState() {
        Game.gameScreen.leftCommand = null;
        Game.gameScreen.rightCommand = null;
        Game.gameScreen.centerCommand = null;
        ChatState.alertTimer = 0;
        super.resetState();
        Game.pendingScreen = null;
        this.setViewMode(GameScreen.viewMode);
        GameScreen.emitters.removeAllElements();
        // Event mode 3 matches both tests below, so it applies mode 7 and the extras together.
        if (Game.tileMap.isEventMap()) {
            if (Player.eventMode == 1 || Player.eventMode == 3) {
                Player.applyEventMode((byte)7);
            }
            if (Player.eventMode == 2 || Player.eventMode == 3) {
                Player.applyEventExtras();
            }
        }
        // Dropping the follow button lets update create and badge a new one when watching starts
        // again.
        this.followButton = null;
        GameScreen.countSelectedPlayers();
        Directory.hasUnread = false;
        // The flag stays false without a clan or clan panel, and becomes true on the first unread
        // tab found.
        if (GameScreen.localPlayer.clan != null && Game.clanPanel != null) {
            for (int i = 0; i < Game.clanPanel.tabs.size(); ++i) {
                final Tab tab = (Tab)Game.clanPanel.tabs.elementAt(i);
                if (tab.unread) {
                    Directory.hasUnread = true;
                    break;
                }
            }
        }
    }

    public final void onLeave() {
        // Records return state 2 when the screen is left.
        Game.returnState = 2;
    }

    /**
     * Counts friend entries whose selected flag is set. The count stays 0 when the friend panel or
     * its entries are null.
     */
    public static void countSelectedPlayers() {
        GameScreen.playerCount = 0;
        if (Game.friendPanel != null && Game.friendPanel.entries != null) {
            for (int i = 0; i < Game.friendPanel.entries.size(); ++i) {
                final Friend friend = (Friend)Game.friendPanel.entries.elementAt(i);
                if (friend.selected) {
                    ++GameScreen.playerCount;
                }
            }
        }
    }

    /**
     * The integer after each caption is the action code that handleCommand switches on, and the
     * optional second integer arrives as n2. For example, statusButton carries code 2 with value
     * 0, so pressing it opens the revive confirmation. Buttons that share a code, such as
     * friendsButton and chatButton (13), run the same case.
     */
    public GameScreen() {
        this.backButton = new Button(Strings.backLabel, 0, this);
        this.menuButton = new Button(Strings.menuLabel, 1, this);
        this.statusButton = new Button(Strings.statusLabel, 2, 0, this);
        this.levelButton = new Button(Strings.levelLabel, 3, 1, this);
        this.helpButton = new Button(Strings.helpLabel, 27, 2, this);
        this.exitButton = new Button(Strings.exitLabel, 28, this);
        this.bagButton = new Button(Strings.bagLabel, 6, 0, this);
        this.equipButton = new Button(Strings.equipLabel, 7, 0, this);
        this.skillButton = new Button(Strings.skillLabel, 8, 0, this);
        GameScreen.tradeButton = new Button(Strings.tradeLabel, 9, 0, this);
        this.partyButton = new Button(Strings.partyLabel, 10, 0, this);
        this.mailButton = new Button(Strings.mailLabel, 11, 0, this);
        GameScreen.guildButton = new Button(Strings.guildLabel, 12, 0, this);
        this.friendsButton = new Button(Strings.friendsLabel, 13, 0, this);
        this.chatButton = new Button(Strings.helpLabel, 13, 0, this);
        this.serverButton = new Button(Strings.serverLabel, 14, 0, this);
        this.helpMenuButton = new Button(Strings.serverLabel, 15, 0, this);
        this.autoButton = new Button(Strings.optionsLabel, 16, 0, this);
        this.inviteButton = new Button(Strings.okLabel, 17, 0, this);
        this.zoomButton = new Button(Strings.zoomLabel, 20, this);
        this.groupButton = new Button(Strings.groupLabel, 21, this);
        this.settingsButton = new Button(Strings.settingsLabel, 22, this);
        this.questButton = new Button(Strings.questLabel, 23, this);
        this.questButton.highlighted = true;
        this.lobbyButton = new Button(Strings.touchTypeLabel, 24, this);
        this.giftButton = new Button(Strings.giftLabel, 26, this);
        this.sysButton = new Button(Strings.optionsLabel, 29, this);
        // In touch mode the system button is wrapped with badge 1.
        if (Game.touchMode) {
            this.sysButton = BaseHandler.withBadge(this.sysButton, 1);
        }
        this.viewExitButton = new Button(Strings.helpLabel, 30, this);
        this.inputButton = new Button(Strings.inputLabel, 33, this);
        this.targetInfoButton = new Button(Strings.targetInfoLabel, 35, this);
        this.logoutButton = new Button(String.valueOf(Strings.logoutPrefix) + " " + Strings.logoutSuffix, 36, this);
        this.titleButton = new Button(Strings.titleLabel, 37, this);
        new Button(Strings.helpLabel, 38, this);
        this.rankButton = new Button(Strings.rankLabel, 39, this);
        this.sortButton = new Button(Strings.sortLabel, 40, this);
        this.newsButton = new Button(Strings.newsLabel, 41, this);
        this.tipButton = new Button(Strings.tipLabel, 42, this);
        this.musicButton = new Button(Strings.musicLabel, 43, this);
        this.followButton = new Button(Strings.exitLabel, 47, this);
        this.noticeButton = new Button(Strings.noticeLabel, 48, this);
        this.listButton = new Button(Strings.listLabel, 49, this);
        this.tagButton = new Button(Strings.tradeLabel, 52, this);
        this.lockChatButton = new Button("LockChat", 53, this);
        this.sayButton = new Button(Strings.sayLabel, 55, this);
        this.soundButton = new Button(Strings.soundLabel, 57, this);
        this.targetActionButton = new Button(Strings.targetActionLabel, 58, this);
        this.exitMenuButton = new Button(Strings.exitMenuLabel, 59, this);
        // Without touch, the soft keys start as back on the right and bag on the left.
        if (!Game.touchMode) {
            this.rightCommand = this.backButton;
            this.leftCommand = this.bagButton;
        }
        new SkillEffect();
    }

    /**
     * Dispatches a button action. n selects the case and n2 carries the button's value, such as a
     * player id, list index or mode. Several cases open menus whose buttons route back here with
     * another code, so one feature can span several cases. Unknown codes do nothing.
     */
    public final void handleCommand(final int n, final int n2) {
        switch (n) {
            case 0: {
                // Interaction needs a hover target that is still present.
                if (GameScreen.hoverTarget != null && !GameScreen.hoverTarget.isRemoved()) {
                    GameScreen.localPlayer.interact();
                    break;
                }
                break;
            }
            case 1: {
                // Offers two revive paths. The new button (code 2, value 1) revives with mode 1
                // directly. statusButton (code 2, value 0) first asks for confirmation, and the
                // confirm button (value 2) then revives with mode 0.
                final ObjectList list = new ObjectList();
                list.addElement(new Button(Strings.menuLabel, 2, 1, this));
                list.addElement(this.statusButton);
                Game.showCommandDialog(Strings.menuTitle, list, true);
                break;
            }
            case 6: {
                // Requests the return to town, resets the respawn dialog, starts the transition,
                // halts the local player and closes the dialogs. Only the listed battle types turn
                // on auto-run afterwards.
                Network.getInstance().sendReturnTown();
                Game.respawnDialog.setMode((byte)0);
                Game.screenTransition.start(this);
                GameScreen.localPlayer.stopMoving();
                Game.clearDialogs();
                if (GameScreen.battleType == 10 || GameScreen.battleType == 14 || GameScreen.battleType == 15 || GameScreen.battleType == 16) {
                    Action.setAutoRun(true);
                    break;
                }
                break;
            }
            case 7: {
                // Blocked while the local player has no hp.
                if (GameScreen.localPlayer.hp <= 0) {
                    Game.showMessage(Strings.noHpMessage);
                    break;
                }
                final ObjectList list2 = new ObjectList();
                // Builds seven entries. i = -1 gives a "none" entry with value -1, and i = 0..5
                // give labels pkModeLabels[3..8] with values 3..8. For example, i = 2 gives value
                // 5 and icon frame 15. Every entry uses code 5, which sends n2 as the PK mode.
                for (int i = -1; i < 6; ++i) {
                    Button button;
                    if (i == -1) {
                        button = new Button(Strings.noneLabel, 5, -1, this);
                    }
                    else {
                        button = new Button(Strings.pkModeLabels[i + 3], 5, i + 3, this);
                        button.setIcon(BaseHandler.icons, 3, (i + 3) * 3, 0);
                    }
                    list2.addElement(button);
                }
                Game.popupMenu.open(list2, 2, Strings.equipLabel);
                break;
            }
            case 8: {
                if (GameScreen.localPlayer.hp <= 0) {
                    Game.showMessage(Strings.noHpMessage);
                    break;
                }
                // Toggles PK. A current mode of 0 sends -1 and shows the off notice; any other
                // mode sends 0 and shows the on notice.
                if (GameScreen.localPlayer.pkMode == 0) {
                    Network.getInstance().sendPkMode((byte)-1, (byte)0);
                    ChatState.showNotice(Strings.pkOffMessage, Fonts.noticeFont);
                    break;
                }
                Network.getInstance().sendPkMode((byte)0, (byte)0);
                ChatState.showNotice(Strings.pkOnMessage, Fonts.noticeFont);
                break;
            }
            case 9: {
                if (GameScreen.hoverTarget != null) {
                    GameScreen.hoverTarget.showActions();
                    break;
                }
                break;
            }
            case 10: {
                // The controller opens only when a party exists.
                if (Player.partyList.size() > 0) {
                    Controller.getInstance().reset();
                    Controller.getInstance().open(Game.gameScreen);
                    break;
                }
                break;
            }
            case 11: {
                if (GameScreen.selectedTarget != null) {
                    Network.getInstance().sendViewInfo((byte)0, GameScreen.selectedTarget.id);
                    break;
                }
                break;
            }
            case 12: {
                // Returns to the login screen. A stored user name triggers an immediate re-login
                // with the stored password; otherwise the selection menu opens.
                Game.loginScreen.show();
                if (Game.loginScreen.userInput.getText().length() > 0) {
                    Game.loginScreen.login(false, (byte)0, Game.loginScreen.userInput.getText(), Game.loginScreen.passwordInput.getText());
                    break;
                }
                Game.selectScreen.menu.show();
                break;
            }
            case 13: {
                ScreenFlag.selection = -1;
                Game.loginScreen.show();
                break;
            }
            case 14: {
                Game.messenger.open(Game.gameScreen);
                break;
            }
            case 15: {
                if (GameScreen.selectedTarget != null) {
                    openChatWith(GameScreen.selectedTarget.name);
                    break;
                }
                break;
            }
            case 16: {
                Game.popupMenu.open(this.buildSettingsList(), 2, Strings.optionsLabel);
                break;
            }
            case 17: {
                // The renderer opens only when this screen is current with no command bar, dialog
                // or hidden self.
                if (Game.currentScreen != this || Game.commandBar.visible || Game.currentDialog != null || Player.selfHidden) {
                    break;
                }
                Renderer.getInstance().open();
                break;
            }
            case 2: {
                // Value 0 opens the confirmation, whose button carries value 2. Values 1 and 2
                // send the revive mode and close the dialog. Other values do nothing.
                if (n2 == 0) {
                    Game.showConfirmDialog(Strings.confirmTitle, new Button(Strings.statusLabel, 2, 2, this), true);
                    break;
                }
                if (n2 == 1) {
                    Network.getInstance().sendRevive((byte)1);
                    Game.closeDialog();
                    break;
                }
                if (n2 == 2) {
                    Network.getInstance().sendRevive((byte)0);
                    Game.closeDialog();
                    break;
                }
                break;
            }
            case 3: {
                // n2 is narrowed to a byte before sending, so values above 127 wrap.
                Network.getInstance().sendLevelChoice((byte)n2);
                break;
            }
            case 4: {
                Game.popupMenu.open(this.getMainCommands(), 2, Strings.bagLabel);
                break;
            }
            case 5: {
                // Receives the choices built by case 7; the value -1 is sent as is.
                Network.getInstance().sendPkMode((byte)n2, (byte)0);
                Game.closeDialog();
                break;
            }
            case 18: {
                // While the event notice flag is set, a press only clears and saves it and
                // rebuilds the open menu so the caption changes. Later presses open the settings
                // screen.
                if (Player.eventNotice) {
                    Player.eventNotice = false;
                    Storage.saveEventNotice();
                    this.refreshSettingsMenu();
                    break;
                }
                final SettingsScreen settingsScreen = new SettingsScreen();
                settingsScreen.init();
                Game.setScreen(settingsScreen);
                break;
            }
            case 19: {
                final HelpScreen helpScreen = new HelpScreen();
                helpScreen.init();
                Game.setScreen(helpScreen);
                break;
            }
            case 20: {
                if (GameScreen.selectedTarget != null) {
                    Network.getInstance().sendRequest((byte)0, GameScreen.selectedTarget.id);
                    break;
                }
                break;
            }
            case 21: {
                if (EventPanel.enabled) {
                    EventPanel.getInstance().open(this);
                    break;
                }
                Network.getInstance().sendRequest((byte)2, 0);
                break;
            }
            case 22: {
                Network.getInstance().sendMapAction((byte)2, (byte)2, (byte)0);
                break;
            }
            case 23: {
                Game.friendPanel.open(this);
                break;
            }
            case 24: {
                // Flips the touch type between 0 and 1, updates the caption and notice, and saves
                // it as a one-byte record. A failed save is only printed, and the new type is
                // applied either way.
                if (ChatState.touchType == 0) {
                    ChatState.touchType = 1;
                }
                else {
                    ChatState.touchType = 0;
                }
                // The caption defaults to the main label and switches to the alternate one when
                // the new type is 0.
                this.lobbyButton.caption = Strings.touchTypeLabel;
                if (ChatState.touchType == 0) {
                    this.lobbyButton.caption = Strings.touchTypeAltLabel;
                    ChatState.showNotice(Strings.touchTypeMessage, Fonts.noticeFont);
                }
                else {
                    ChatState.showNotice(Strings.touchTypeAltMessage, Fonts.noticeFont);
                }
                try {
                    Utils.saveRecord("SUB_TYPETOUCH", new byte[] { ChatState.touchType });
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                ChatState.applyTouchType();
                ChatState.resetTouchKeys();
                break;
            }
            case 25: {
                // Same pattern as case 18: the first press after a quest notice clears and saves
                // the flag; later presses open the quest screen.
                if (Player.questNotice) {
                    Player.questNotice = false;
                    Storage.saveQuestNotice();
                    this.refreshSettingsMenu();
                    break;
                }
                final QuestScreen questScreen = new QuestScreen();
                questScreen.init();
                Game.setScreen(questScreen);
                break;
            }
            case 26: {
                final ObjectList list3 = new ObjectList();
                // Both gift entries use code 54, and their values 0 and 1 are forwarded for the
                // selected target.
                list3.addElement(new Button(Strings.giftFirstLabel, 54, 0, this));
                list3.addElement(new Button(Strings.giftSecondLabel, 54, 1, this));
                Game.popupMenu.open(list3, 2, Strings.giftLabel);
                break;
            }
            case 27: {
                Game.showConfirmDialog(Strings.helpTitle, this.friendsButton, true);
                break;
            }
            case 28: {
                if (GameScreen.selectedTarget != null) {
                    final String name = GameScreen.selectedTarget.name;
                    Network.getInstance().sendFindPlayer(name);
                    break;
                }
                break;
            }
            case 29: {
                // Spectator only. Lists a free-camera entry (code 32) plus one watch entry per
                // player with a nonzero team. Each watch entry carries the player id, which case
                // 31 resolves with kind 0.
                if (GameScreen.viewMode != 0) {
                    final ObjectList list4 = new ObjectList();
                    list4.addElement(new Button(Strings.freeCameraLabel, 32, this));
                    for (int j = 0; j < GameScreen.players.size(); ++j) {
                        final Player2 player = (Player2)GameScreen.players.elementAt(j);
                        if (player.team != 0) {
                            list4.addElement(new Button(new StringBuffer(String.valueOf(Strings.watchPrefix)).append(player.name).toString(), 31, player.id, this));
                        }
                    }
                    Game.popupMenu.open(list4, 2, Strings.watchTitle);
                    break;
                }
                break;
            }
            case 30: {
                if (GameScreen.viewMode != 0) {
                    // Leaving the view is requested only while spectating; the server reply is
                    // expected to change the mode.
                    Network.getInstance().sendLeaveView();
                    break;
                }
                break;
            }
            case 31: {
                GameScreen.focusPlayer = Player2.find(n2, (byte)0);
                break;
            }
            case 32: {
                GameScreen.focusPlayer = null;
                break;
            }
            case 33: {
                // The input frame is built once and reused. Later openings clear the previous
                // text.
                if (this.menuFrame == null) {
                    this.menuFrame = new Frame();
                    final Button button2 = new Button(Strings.okLabel, 34, this);
                    this.menuFrame.setup(Strings.inputPrompt, button2, false, Strings.inputLabel);
                }
                else {
                    this.menuFrame.input.setText("");
                }
                Game.setScreen(this.menuFrame);
                break;
            }
            case 34: {
                Network.getInstance().sendInput((byte)0, this.menuFrame.input.getText());
                break;
            }
            case 35: {
                if (GameScreen.selectedTarget != null) {
                    Network.getInstance().sendInteract((byte)6, GameScreen.selectedTarget.id, GameScreen.selectedTarget.kind, 0, "");
                    break;
                }
                break;
            }
            case 36: {
                // A payment menu takes priority. Platform type 1 only gets a message; otherwise a
                // two-field code dialog opens, and its confirm button triggers case 37.
                if (Game.hasPaymentMenu()) {
                    this.showPaymentOptions();
                    break;
                }
                if (Game.platformType == 1) {
                    Game.showMessage(Strings.unsupportedMessage);
                    break;
                }
                this.menuFrame = Game.createInputDialog(Strings.codeTitle, Strings.titleLabel, this.titleButton);
                Game.setScreen(this.menuFrame);
                break;
            }
            case 37: {
                // Collects every field, but sends only the first two, and only when at least two
                // exist. The confirmation message is shown whether or not anything was sent.
                if (this.menuFrame.inputs != null) {
                    final String[] array = new String[this.menuFrame.inputs.length];
                    for (int k = 0; k < this.menuFrame.inputs.length; ++k) {
                        array[k] = this.menuFrame.inputs[k].getText();
                    }
                    if (array.length >= 2) {
                        Network.getInstance().sendCode(array[0], array[1]);
                    }
                }
                Game.showMessage(Strings.codeSentMessage);
                break;
            }
            case 38: {
                Game.showConfirmDialog(Strings.chatTitle, this.chatButton, true);
                break;
            }
            case 39: {
                final ObjectList list5 = new ObjectList();
                list5.addElement(Game.gameScreen.equipButton);
                list5.addElement(Game.gameScreen.skillButton);
                Game.popupMenu.open(list5, 2, Strings.rankLabel);
                break;
            }
            case 40: {
                // Unless a request is pending (state 1), a press sends clan action 9 and resets
                // the state to 0. With a pending request and a clan, it opens the clan directory,
                // creating it on the first use.
                if (Player.clanRequestState != 1) {
                    Network.getInstance().sendClanAction((byte)9, "", 0, (byte)0);
                    Game.showMessage(Strings.clanRequestMessage, true);
                    Player.clanRequestState = 0;
                    break;
                }
                if (GameScreen.localPlayer.clan != null) {
                    if (Game.clanPanel == null) {
                        Game.clanPanel = new Directory(GameScreen.localPlayer.clan);
                    }
                    Game.clanPanel.open(this);
                    break;
                }
                break;
            }
            case 41: {
                if (GameScreen.selectedTarget != null) {
                    Network.getInstance().sendClanAction((byte)10, "", GameScreen.selectedTarget.id, (byte)0);
                    break;
                }
                break;
            }
            case 42: {
                if (GameScreen.selectedTarget != null && GameScreen.selectedTarget.clan != null) {
                    Network.getInstance().sendClanAction((byte)11, "", GameScreen.selectedTarget.clan.id, (byte)0);
                    break;
                }
                break;
            }
            case 43: {
                // Only flips the flag; the caption changes the next time buildSettingsList runs.
                GameScreen.musicOn = !GameScreen.musicOn;
                break;
            }
            case 44: {
                // Setting 0 is trade and setting 1 is duel. n2 comes from the on/off button built
                // in buildSettingsList, which is 1 or 0.
                Network.getInstance().sendSetting((byte)0, (byte)n2);
                break;
            }
            case 45: {
                Network.getInstance().sendSetting((byte)1, (byte)n2);
                break;
            }
            case 46: {
                // Any failure while encoding leaves the empty string. Text of 10 characters or
                // fewer, or null, counts as no info.
                String info = "";
                try {
                    info = GameMidlet.encodeInfo(GameMidlet.getDeviceInfo());
                }
                catch (Exception ex2) {}
                if (info != null && info.length() > 10) {
                    Game.showMessage(info);
                    break;
                }
                Game.showMessage(Strings.noInfoMessage);
                break;
            }
            case 47: {
                // Sends a find request for the first player in the list that is not the local
                // player, and then stops.
                for (int l = 0; l < GameScreen.players.size(); ++l) {
                    final Player2 player2 = (Player2)GameScreen.players.elementAt(l);
                    if (player2 != GameScreen.localPlayer) {
                        final String name2 = player2.name;
                        Network.getInstance().sendFindPlayer(name2);
                        break;
                    }
                }
                break;
            }
            case 48: {
                // With one invite it is accepted. With several, those in state 0 are accepted and
                // the rest are set to state 0, so a later press accepts any of them still listed.
                if (Player.invites.size() == 0) {
                    Game.showMessage(Strings.noInvitesMessage);
                    break;
                }
                if (Player.invites.size() == 1) {
                    for (int n4 = 0; n4 < Player.invites.size(); ++n4) {
                        final Invite invite = (Invite)Player.invites.elementAt(n4);
                        invite.accept();
                    }
                    break;
                }
                for (int n5 = 0; n5 < Player.invites.size(); ++n5) {
                    final Invite invite2 = (Invite)Player.invites.elementAt(n5);
                    if (invite2.state == 0) {
                        invite2.accept();
                    }
                    else {
                        invite2.state = 0;
                    }
                }
                break;
            }
            case 49: {
                ObjectList list8;
                // Map type 10 gets the quick-chat list (code 50); other maps get the status list
                // (code 51).
                if (Config.mapType == 10) {
                    list8 = this.buildQuickChatList();
                }
                else {
                    list8 = this.buildStatusList();
                }
                Game.popupMenu.open(list8, 2, Strings.listLabel);
                break;
            }
            case 50: {
                // Chat channel 0 maps to channel 4 and any other channel to 3. The message is sent
                // and also echoed into the local chat log with the player's name.
                int channel = 3;
                if (Player.chatChannel == 0) {
                    channel = 4;
                }
                Network.getInstance().sendQuickChat((byte)2, (byte)n2, (byte)channel, GameScreen.localPlayer.name);
                final ChatMessage message = new ChatMessage(String.valueOf(GameScreen.localPlayer.name) + ": " + Strings.quickChats[n2], (byte)channel);
                ChatState.chatLog.addMessage(message, 0);
                break;
            }
            case 51: {
                // Out-of-range values are ignored. Otherwise the text is set as the local bubble
                // and sent.
                if (n2 >= 0 && n2 < Strings.statusTexts.length) {
                    GameScreen.localPlayer.chatText = Strings.statusTexts[n2];
                    Network.getInstance().sendText(Strings.statusTexts[n2]);
                    break;
                }
                break;
            }
            case 52: {
                if (GameScreen.selectedTarget != null) {
                    // The action type comes from PacketHandler, so the packet handler decides what
                    // this button does.
                    Network.getInstance().sendTargetAction(PacketHandler.actionType, GameScreen.selectedTarget.id, GameScreen.selectedTarget.kind);
                    break;
                }
                break;
            }
            case 53: {
                if (GameScreen.selectedTarget != null) {
                    Network.getInstance().sendText(new StringBuffer("ops lockchat ").append(GameScreen.selectedTarget.name).toString());
                    break;
                }
                break;
            }
            case 54: {
                if (GameScreen.selectedTarget != null) {
                    Network.getInstance().sendTargetOption((byte)0, GameScreen.selectedTarget.id, (byte)n2);
                    break;
                }
                break;
            }
            case 55: {
                // The say option toggles autoMode and saves it immediately.
                GameScreen.autoMode = !GameScreen.autoMode;
                Storage.saveChatOption();
                break;
            }
            case 56: {
                if (n2 >= 0 && n2 < GameMidlet.paymentCodes.length) {
                    break;
                }
                break;
            }
            case 57: {
                final ChatScreen chatScreen = new ChatScreen();
                chatScreen.init();
                Game.showOverlay(chatScreen);
                break;
            }
            case 58: {
                if (GameScreen.selectedTarget != null) {
                    Network.getInstance().sendTargetAction((byte)2, GameScreen.selectedTarget.id, GameScreen.selectedTarget.kind);
                    break;
                }
                break;
            }
            case 59: {
                Network.getInstance().sendSystem((byte)-91, (byte)0);
                break;
            }
        }
    }

    /**
     * One entry per payment name, each with code 56 and its index as the value.
     */
    private void showPaymentOptions() {
        final ObjectList list = new ObjectList();
        for (int i = 0; i < GameMidlet.paymentNames.length; ++i) {
            final Button button = new Button(GameMidlet.paymentNames[i], 56, i, this);
            button.setIcon(BaseHandler.paymentIcons, 1, 7, 2);
            list.addElement(button);
        }
        Game.popupMenu.open(list, 2, Strings.titleLabel);
    }

    /**
     * Each quick-chat line becomes a code-50 entry whose value is its index in Strings.quickChats.
     */
    private ObjectList buildQuickChatList() {
        final ObjectList list = new ObjectList();
        for (int i = 0; i < Strings.quickChats.length; ++i) {
            list.addElement(new Button(Strings.quickChats[i], 50, i, this));
        }
        return list;
    }

    /**
     * Each status text becomes a code-51 entry indexed into Strings.statusTexts, which case 51
     * bounds-checks.
     */
    private ObjectList buildStatusList() {
        final ObjectList list = new ObjectList();
        for (int i = 0; i < Strings.statusTexts.length; ++i) {
            list.addElement(new Button(Strings.statusTexts[i], 51, i, this));
        }
        return list;
    }

    /**
     * Rebuilds the toggle buttons on every call so their captions and checked state follow the
     * current flags. Trade uses the on caption with value 1 when tradeFlag is 0, and the off
     * caption with value 0 otherwise. The duel entry appears only when duelLevel is not negative,
     * and follows the same mapping from duelFlag.
     */
    private ObjectList buildSettingsList() {
        final ObjectList list = new ObjectList();
        this.questToggleButton = new Button(new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.questNoticeLabel).toString(), 25, this);
        if (Player.questNotice) {
            this.questToggleButton.caption = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.questNoticeLabel).toString();
            this.questToggleButton.checked = true;
        }
        this.settingsToggleButton = new Button(new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.eventNoticeLabel).toString(), 18, this);
        if (Player.eventNotice) {
            this.settingsToggleButton.caption = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.eventNoticeLabel).toString();
            this.settingsToggleButton.checked = true;
        }
        if (GameScreen.musicOn) {
            this.musicButton.caption = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.musicLabel).toString();
        }
        else {
            this.musicButton.caption = new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.musicLabel).toString();
        }
        list.addElement(new Button(Strings.helpScreenLabel, 19, this));
        list.addElement(this.settingsToggleButton);
        list.addElement(this.questToggleButton);
        list.addElement(this.soundButton);
        list.addElement(this.musicButton);
        this.sceneButton = new Button(new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.tradeSettingLabel).toString(), 44, 1, this);
        if (GameScreen.localPlayer.tradeFlag != 0) {
            this.sceneButton = new Button(new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.tradeSettingLabel).toString(), 44, 0, this);
        }
        if (Player.duelLevel >= 0) {
            this.gamesButton = new Button(new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.duelSettingLabel).toString(), 45, 1, this);
            if (GameScreen.localPlayer.duelFlag != 0) {
                this.gamesButton = new Button(new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.duelSettingLabel).toString(), 45, 0, this);
            }
            list.addElement(this.gamesButton);
        }
        list.addElement(this.sceneButton);
        if (GameScreen.autoMode) {
            this.sayButton.caption = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.sayLabel).toString();
        }
        else {
            this.sayButton.caption = new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.sayLabel).toString();
        }
        list.addElement(this.sayButton);
        return list;
    }

    private void refreshSettingsMenu() {
        // Replaces the command bar items so an open settings menu shows toggles that just changed.
        Game.commandBar.setItems(this.buildSettingsList());
    }

    /**
     * Halts the local player before listing the commands. The party entry needs a party and the
     * sort entry needs a clan; the other entries always appear in this order.
     */
    public final ObjectList getMainCommands() {
        localPlayer.stopMoving();
        final ObjectList vector = new ObjectList();
        vector.addElement(this.groupButton);
        vector.addElement(this.settingsButton);
        vector.addElement(this.noticeButton);
        vector.addElement(this.listButton);
        vector.addElement(this.exitMenuButton);
        vector.addElement(this.questButton);
        vector.addElement(this.rankButton);
        if (Player.partyList.size() > 0) {
            vector.addElement(this.partyButton);
        }
        if (localPlayer.clan != null) {
            vector.addElement(this.sortButton);
        }
        vector.addElement(this.serverButton);
        vector.addElement(this.autoButton);
        vector.addElement(this.inputButton);
        vector.addElement(this.friendsButton);
        return vector;
    }

    public final void render(final Graphics graphics) {
        // Shake values between 1 and 100 jitter both axes and count down to 0. Above 100 only the
        // y axis jitters, and reaching 101 ends the shake at once: 150 shakes vertically for 50
        // frames, then the counter is set to 0 and the decrement leaves it at -1.
        GameScreen.shakeX = 0;
        GameScreen.shakeY = 0;
        if (Config.shakeTicks > 0) {
            if (Config.shakeTicks > 100) {
                GameScreen.shakeY = Utils.randomOffset(3);
                if (Config.shakeTicks == 101) {
                    Config.shakeTicks = 0;
                }
            }
            else {
                GameScreen.shakeY = Utils.randomOffset(3);
                GameScreen.shakeX = Utils.randomInt(0, 2);
            }
            --Config.shakeTicks;
        }
        // Shake first, then the camera, so later drawing uses world coordinates. Screen-fixed
        // shapes add the camera position back.
        graphics.translate(GameScreen.shakeX, GameScreen.shakeY);
        graphics.translate(-BaseScreen.camera.x, -BaseScreen.camera.y);
        // Storm scene: a full-screen backdrop with a band centred at three quarters of the height.
        // For a 320-pixel screen the centre is 240, rowHeight is 53, the outer band spans 187 to
        // 293, and the edge strips and 12-pixel lines run from 175 to about 305.
        if (GameScreen.modeFlag != 0) {
            graphics.setColor(-13499120);
            graphics.fillRect(BaseScreen.camera.x, BaseScreen.camera.y, Config2.screenWidth, Config2.screenHeight);
            graphics.setColor(-697986);
            graphics.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + Config2.screenHeight / 4 * 3 - GameScreen.rowHeight, Config2.screenWidth, GameScreen.rowHeight << 1);
            graphics.setColor(-690283);
            graphics.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + Config2.screenHeight / 4 * 3 - GameScreen.rowHeight / 2, Config2.screenWidth, GameScreen.rowHeight);
            graphics.setColor(-3534275);
            graphics.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + Config2.screenHeight / 4 * 3 - GameScreen.rowHeight - 8, Config2.screenWidth, 8);
            graphics.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + Config2.screenHeight / 4 * 3 + GameScreen.rowHeight, Config2.screenWidth, 8);
            graphics.setColor(-5238730);
            graphics.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + Config2.screenHeight / 4 * 3 - GameScreen.rowHeight - 12, Config2.screenWidth, 4);
            graphics.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + Config2.screenHeight / 4 * 3 + GameScreen.rowHeight + 8, Config2.screenWidth, 4);
            graphics.setColor(-814166);
            for (int i = Config2.screenHeight / 4 * 3 - GameScreen.rowHeight - 12; i < Config2.screenHeight / 4 * 3 + GameScreen.rowHeight + 12; i += 12) {
                graphics.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + i, Config2.screenWidth, 1);
            }
            // Sparks are centred on their x and y, and only levels 0 and 1 are drawn.
            for (int j = 0; j < GameScreen.sparks.size(); ++j) {
                final Particle spark = (Particle)GameScreen.sparks.elementAt(j);
                if (spark.level <= 1) {
                    graphics.setColor(spark.color);
                    graphics.fillRect(BaseScreen.camera.x + spark.x - spark.width / 2, BaseScreen.camera.y + spark.y - spark.height / 2, spark.width, spark.height);
                }
            }
            for (int k = 0; k < GameScreen.effects.size(); ++k) {
                final Actor2 effect = (Actor2)GameScreen.effects.elementAt(k);
                // Only effects owned by the local player appear in the storm: layer -1 before the
                // actors, and layers 0 and up after them.
                if (effect != null && effect.owner != null && effect.owner == GameScreen.localPlayer && effect.layer == -1 && !effect.removed && !effect.finished) {
                    effect.paint(graphics);
                }
            }
            Utils.sortByDepth(GameScreen.players);
            for (int l = 0; l < GameScreen.players.size(); ++l) {
                final Player2 player = (Player2)GameScreen.players.elementAt(l);
                // Other players need stormVisible; the local player is drawn regardless.
                if (!player.removed && (player.stormVisible || player == GameScreen.localPlayer)) {
                    player.paint(graphics);
                }
            }
            for (int n4 = 0; n4 < GameScreen.effects.size(); ++n4) {
                final Actor2 effect2 = (Actor2)GameScreen.effects.elementAt(n4);
                if (effect2 != null && effect2.owner != null && effect2.owner == GameScreen.localPlayer && effect2.layer >= 0 && !effect2.removed && !effect2.finished) {
                    effect2.paint(graphics);
                }
            }
        }
        else if (Config.mapReady) {
            if (Game.mapEffect != null) {
                Game.mapEffect.paint(graphics);
            }
            for (int n5 = 0; n5 < GameScreen.bossBars.size(); ++n5) {
                final Summon bar = (Summon)GameScreen.bossBars.elementAt(n5);
                bar.paint(graphics, BaseScreen.camera.x);
            }
            paintLayer(graphics, 0);
            paintLayer(graphics, 1);
            Game.tileMap.paint(graphics);
            if (this.clipAll) {
                // The map is sized in 24-pixel tiles, so a 40 by 30 map dims a 960 by 720
                // rectangle.
                graphics.fillAlpha(0, 0, Game.tileMap.columns * 24, Game.tileMap.rows * 24, this.clipColor);
            }
            else if (this.clipW > 0) {
                graphics.fillDimmed(this.clipX, this.clipY, this.clipW, this.clipH, this.clipColor);
            }
            if (Game.mapEffect != null) {
                Game.mapEffect.paintOver(graphics);
            }
            if (GameScreen.snow != null) {
                GameScreen.snow.paintOver(graphics);
            }
            for (int n6 = 0; n6 < GameScreen.emitters.size(); ++n6) {
                final Particle blood = (Particle)GameScreen.emitters.elementAt(n6);
                if (blood.kind == 0) {
                    // Frame index is variant * 3 + frame, so variant 1 at frame 2 draws index 5.
                    BaseHandler.bloodFrames.drawFrame(blood.variant * 3 + blood.frame, blood.x, blood.y, blood.level, 3, graphics);
                }
            }
            ChatState.paintMapNames(graphics);
            // Only on map type 10, and not on low-end devices. The marker image is loaded and
            // prepared on first use, then drawn twice around each qualifying head: left of centre
            // with transform 0 and right of it with transform 2.
            if (Config.mapType == 10 && !Game.lowEnd) {
                for (int n7 = 0; n7 < GameScreen.players.size(); ++n7) {
                    final Player2 player2 = (Player2)GameScreen.players.elementAt(n7);
                    if (player2.isAlwaysDrawn() && !player2.hideMarker) {
                        if (ChatState.markerImage == null) {
                            (ChatState.markerImage = ImageLoader.load("/interface/lol11.png")).prepare();
                        }
                        graphics.drawRegion(ChatState.markerImage, 0, 0, ChatState.markerImage.width, ChatState.markerImage.height, 0, player2.headX - ChatState.markerImage.width / 2, player2.headY, 3);
                        graphics.drawRegion(ChatState.markerImage, 0, 0, ChatState.markerImage.width, ChatState.markerImage.height, 2, player2.headX + ChatState.markerImage.width / 2, player2.headY, 3);
                    }
                }
            }
            paintLayer(graphics, 2);
            for (int n8 = 0; n8 < GameScreen.effects.size(); ++n8) {
                final Actor2 effect3 = (Actor2)GameScreen.effects.elementAt(n8);
                if (effect3 != null && effect3.layer == -1 && !effect3.removed && !effect3.finished) {
                    effect3.paint(graphics);
                }
            }
            for (int n9 = 0; n9 < GameScreen.rings.size(); ++n9) {
                final Shockwave ring = (Shockwave)GameScreen.rings.elementAt(n9);
                if (ring != null) {
                    ring.paintBack(graphics);
                }
            }
            Utils.sortByDepth(GameScreen.players);
            this.playerIndex = 0;
            this.objIndex = 0;
            // Reset every frame, because the sentinels rely on this y to lose the comparison when
            // their side is exhausted.
            this.defaultActor.y = 10000;
            GameScreen.defaultObj.y = 10000;
            // merge the depth-sorted players with the layer-3 map objects, drawing whichever is further back first
            while (this.playerIndex < GameScreen.players.size() || this.objIndex < Config.layers[3].size()) {
                try {
                    this.currentActor = this.defaultActor;
                    GameScreen.currentObj = GameScreen.defaultObj;
                    if (this.playerIndex < GameScreen.players.size()) {
                        this.currentActor = (Player2)GameScreen.players.elementAt(this.playerIndex);
                    }
                    if (this.objIndex < Config.layers[3].size()) {
                        GameScreen.currentObj = (Overlay)Config.layers[3].elementAt(this.objIndex);
                    }
                    // Objects with draw mode 1 compare the actor's foot y to the object's y
                    // directly. Others add Config.depthOffset. For example, an actor at y 200
                    // against an object at y 180 with offset 30 gives 200 >= 210, which is false,
                    // so the actor is drawn first.
                    if (GameScreen.currentObj != null && (GameScreen.currentObj.drawMode == 1 || this.currentActor.y + this.currentActor.offsetY >= GameScreen.currentObj.y + Config.depthOffset)
                            && (GameScreen.currentObj.drawMode != 1 || this.currentActor.y + this.currentActor.offsetY >= GameScreen.currentObj.y)) {
                        ++this.objIndex;
                        if (GameScreen.currentObj.isVisible()) {
                            GameScreen.currentObj.paint(graphics);
                        }
                        continue;
                    }
                    ++this.playerIndex;
                    // A null entry in layer 3 is stepped over here, because it can never satisfy
                    // the object test.
                    if (GameScreen.currentObj == null) {
                        ++this.objIndex;
                    }
                    if (isVisible(this.currentActor)) {
                        this.currentActor.paint(graphics);
                    }
                }
                catch (Exception ex) {}
            }
            if (GameScreen.weather != null) {
                GameScreen.weather.paint(graphics);
            }
            for (int n10 = 0; n10 < Config.arrows.size(); ++n10) {
                final Particle arrow = (Particle)Config.arrows.elementAt(n10);
                // Arrows slide over a 6-frame cycle: with speedY 2 the offset goes 0, 2, 4, 6, 8,
                // 10 and then back to 0. Labels move with them.
                graphics.drawRegion(BaseHandler.arrowImage, 0, 0, 12, 16, Config.arrowTransforms[arrow.level], arrow.x + Game.frameCount % 6 * arrow.speedX, arrow.y + Game.frameCount % 6 * arrow.speedY, 3);
                BaseHandler.drawOutlined(graphics, arrow.label, arrow.labelX + Game.frameCount % 6 * arrow.speedX, arrow.labelY + Game.frameCount % 6 * arrow.speedY, arrow.ticks);
            }
            for (int n11 = 0; n11 < GameScreen.effects.size(); ++n11) {
                final Actor2 effect4 = (Actor2)GameScreen.effects.elementAt(n11);
                if (effect4 != null && effect4.layer == 0 && !effect4.removed && !effect4.finished) {
                    effect4.paint(graphics);
                }
            }
            for (int n12 = 0; n12 < GameScreen.rings.size(); ++n12) {
                final Shockwave ring2 = (Shockwave)GameScreen.rings.elementAt(n12);
                if (ring2 != null) {
                    ring2.paintFront(graphics);
                }
            }
            for (int n13 = 0; n13 < GameScreen.numbers.size(); ++n13) {
                final Actor2 number = (Actor2)GameScreen.numbers.elementAt(n13);
                if (number != null && number.layer == 0 && !number.removed && !number.finished) {
                    number.paint(graphics);
                }
            }
            for (int n14 = 0; n14 < GameScreen.numbers.size(); ++n14) {
                final Actor2 number2 = (Actor2)GameScreen.numbers.elementAt(n14);
                if (number2 != null && number2.layer == 1 && !number2.removed && !number2.finished) {
                    number2.paint(graphics);
                }
            }
            if (Game.overlay != null) {
                Game.overlay.paint(graphics);
            }
            paintLayer(graphics, 4);
            paintLayer(graphics, 5);
            for (int n15 = 0; n15 < GameScreen.effects.size(); ++n15) {
                final Actor2 effect5 = (Actor2)GameScreen.effects.elementAt(n15);
                if (effect5 != null && effect5.layer == 1 && !effect5.removed && !effect5.finished) {
                    effect5.paint(graphics);
                }
            }
            if (!isHidden((byte)1) && GameScreen.hoverTarget != null && GameScreen.viewMode == 0) {
                // The marker is drawn for kinds 0 and 2. The health bar is drawn for kinds 0 and 1
                // unless actionState is 4.
                if (GameScreen.hoverTarget.kind == 0 || GameScreen.hoverTarget.kind == 2) {
                    GameScreen.hoverTarget.paintMarker(graphics, GameScreen.hoverTarget.markerColor, 1);
                }
                if (GameScreen.hoverTarget.actionState != 4 && (GameScreen.hoverTarget.kind == 0 || GameScreen.hoverTarget.kind == 1)) {
                    GameScreen.hoverTarget.paintHealth(graphics);
                }
            }
            if (!isHidden((byte)2)) {
                for (int n16 = 0; n16 < GameScreen.players.size(); ++n16) {
                    final Player2 player3 = (Player2)GameScreen.players.elementAt(n16);
                    // The local player's bubble is skipped while the player is hidden.
                    if ((player3 != GameScreen.localPlayer || !Player.selfHidden) && player3.chatBubble != null) {
                        player3.chatBubble.paint(graphics);
                    }
                }
            }
            ChatState.paintNotices(graphics, true);
            // The HUD is drawn only while this screen is current. Normal view gets the status,
            // dialogs and controls (the controls only when nothing else is open), then either the
            // map type 3 progress bar or the minimap with info box, or the versus panel.
            if (Game.currentScreen == this) {
                if (GameScreen.viewMode == 0) {
                    if (Config.mapType != 3 && !isHidden((byte)1)) {
                        ChatState.paintStatus(graphics);
                    }
                    Game.paintDialogs(graphics);
                    if (Game.currentScreen == Game.gameScreen && Config.mapType != 3 && !isHidden((byte)1) && !Game.commandBar.visible && Game.currentDialog == null && Game.currentPopup == null) {
                        ChatState.beginOffset(graphics, 0, 0);
                        GameScreen.chatState.paintControls(graphics);
                        ChatState.endOffset(graphics);
                    }
                    if (Config.mapType == 3) {
                        // A 100-wide bar at one eighth of the screen height, with the battle timer
                        // 10 pixels above it.
                        ChatState.paintProgress(graphics, Config.progress, Config.progressMax, Config2.centerX - 47, Config2.screenHeight / 8, 100, 12, 15);
                        Fonts.smallFont.drawString(graphics, Player.battleTimeText, Config2.centerX, Config2.screenHeight / 8 - 10, 2);
                    }
                    else if (!isHidden((byte)1)) {
                        if (!GameScreen.versusMode) {
                            ChatState.paintMiniMap(graphics);
                            boolean showIcons = true;
                            if (Game.hideStatusIcons) {
                                showIcons = false;
                            }
                            ChatState.paintInfoBox(graphics, 3, 3 + GameScreen.hudOffsetY, showIcons, Fonts.mediumFont);
                        }
                        else {
                            ChatState.paintVersus(graphics, GameScreen.localPlayer, GameScreen.cameraTarget);
                        }
                    }
                }
                else if (Game.currentScreen == Game.gameScreen && !Game.commandBar.visible && Game.currentDialog == null) {
                    Game.paintDialogs(graphics);
                    ChatState.paintViewMode(graphics);
                    if (Game.touchMode) {
                        super.paintTouchCommands(graphics);
                    }
                }
                Game.paintDialogs(graphics);
                if (!isHidden((byte)1)) {
                    GameScreen.chatState.paintHints(graphics);
                }
                if (Game.currentDialog == null && Game.currentPopup == null && !Game.commandBar.visible) {
                    if (Game.touchMode) {
                        this.paintTouchCommands(graphics);
                    }
                    else {
                        this.paintSoftCommands(graphics);
                    }
                }
                ChatState.paintTopBar(graphics);
                if (ChatState.topMessage == null) {
                    // When no top message is shown, the top-centre info box takes its place.
                    ChatState.paintInfoBox(graphics, Config2.centerX - ChatState.topWidth / 2, 0 + GameScreen.hudOffsetY, false, ChatState.topFont);
                }
                if (!isHidden((byte)1)) {
                    // HUD boss bars sit at the right edge, 26 pixels tall. Icon frames cycle every
                    // 3 frames through 12 to 14 in state 0 and 15 to 17 otherwise; frame count 7
                    // gives 14 or 17. An hp gauge 13 pixels down and an mp gauge 5 below it are
                    // each 44 wide and centred.
                    for (int n17 = 0; n17 < GameScreen.bossBars.size(); ++n17) {
                        final Summon bar2 = (Summon)GameScreen.bossBars.elementAt(n17);
                        int barY = bar2.top + GameScreen.hudOffsetY;
                        final int barX = Config2.screenWidth - bar2.width - 2;
                        final int nameWidth = Fonts.smallFont.getWidth(bar2.name);
                        BaseHandler.drawBox(graphics, barX, barY - 1, bar2.width, 26);
                        if (bar2.state == 0) {
                            BaseHandler.icons.drawFrame(12 + Game.frameCount / 3 % 3, barX + bar2.width / 2 - nameWidth / 2 - 4, barY + 6, 0, 3, graphics);
                        }
                        else {
                            BaseHandler.icons.drawFrame(15 + Game.frameCount / 3 % 3, barX + bar2.width / 2 - nameWidth / 2 - 4, barY + 6, 0, 3, graphics);
                        }
                        BaseHandler.drawOutlined(graphics, bar2.name, barX + bar2.width / 2 + 6, barY, 2);
                        barY += 13;
                        ChatState.paintGauge(graphics, (byte)1, bar2.hp, bar2.maxHp, barX + (bar2.width - 44) / 2, barY, 10, 4, 44, -1, false, 0, false, 0);
                        barY += 5;
                        ChatState.paintGauge(graphics, (byte)2, bar2.mp, bar2.maxMp, barX + (bar2.width - 44) / 2, barY, 10, 4, 44, -1, false, 0, false, 0);
                    }
                }
            }
        }
        else {
            // While the map is not ready, only the background (type 5) or cutscene (type 8) is
            // drawn.
            if (Config.mapType == 5) {
                Background.paint(graphics);
            }
            if (Config.mapType == 8) {
                Cutscene.paint(graphics);
            }
        }
        // Painted last in every branch, so the chat overlay sits above everything else.
        GameScreen.chatState.paintOverlay(graphics);
    }

    /**
     * Null is never visible. Otherwise the player is visible when in view or flagged as always
     * drawn.
     */
    private static boolean isVisible(final Player2 player2) {
        if (player2 == null) {
            return false;
        }
        if (Player2.isInView(player2)) {
            return true;
        }
        if (player2.isAlwaysDrawn()) {
            return true;
        }
        return false;
    }

    /**
     * Draws layer n in list order, skipping objects that report themselves invisible. It also
     * leaves currentObj pointing at the last entry.
     */
    private static void paintLayer(final Graphics graphics, final int n) {
        for (int i = 0; i < Config.layers[n].size(); ++i) {
            if ((GameScreen.currentObj = (Overlay)Config.layers[n].elementAt(i)).isVisible()) {
                GameScreen.currentObj.paint(graphics);
            }
        }
    }

    /**
     * Advances one frame. Before the map is ready only the background or cutscene runs, plus move
     * draining for cutscenes. After that the frame queues, actors, effects, camera and periodic
     * cache freeing are processed in a fixed order.
     */
    public final void update() {
        if (!Config.mapReady) {
            if (Config.mapType == 5) {
                Background.update();
            }
            if (Config.mapType == 8) {
                Cutscene.update();
                // Moves that arrive during a cutscene are still applied, so actors are in place
                // when the map opens.
                while (0 < GameScreen.objMove.size()) {
                    final Item item = (Item)GameScreen.objMove.elementAt(0);
                    if (!item.handled) {
                        applyMove(item);
                    }
                    GameScreen.objMove.removeElementAt(0);
                }
            }
            return;
        }
        if (Game.overlay != null) {
            Game.overlay.update();
        }
        for (int i = 0; i < GameScreen.bossBars.size(); ++i) {
            ((Summon)GameScreen.bossBars.elementAt(i)).update();
        }
        // Alerts keep updating until the timer falls to -5.
        if (ChatState.alertTimer > -5) {
            ChatState.updateAlerts();
        }
        if (Game.mapEffect != null) {
            Game.mapEffect.update();
            Game.mapEffect.animate();
        }
        for (int j = 0; j < Config.layers[3].size(); ++j) {
            final Overlay overlay = (Overlay)Config.layers[3].elementAt(j);
            // Only draw-mode-1 objects in layer 3 animate here.
            if (overlay.drawMode == 1 || overlay.drawMode == 1) {
                overlay.update();
            }
        }
        // Each queued move is applied unless markMoveHandled flagged it, and every entry is
        // removed whether applied or not.
        while (0 < GameScreen.objMove.size()) {
            final Item item2 = (Item)GameScreen.objMove.elementAt(0);
            if (!item2.handled) {
                applyMove(item2);
            }
            GameScreen.objMove.removeElementAt(0);
        }
        try {
            while (0 < GameScreen.objFire.size()) {
                final PacketReader reader = (PacketReader)GameScreen.objFire.elementAt(0);
                try {
                    Player2 caster;
                    // A packet is dropped from processing when the session is inactive, the caster
                    // is unknown, or, on low-end devices, a non-local caster is 240 or more away.
                    // An inactive session stops the loop with the packet still at the head of
                    // objFire, so the packets behind it wait for a later frame; in the other cases
                    // the packet is discarded.
                    if (!Session.active) {
                        break;
                    }
                    if ((caster = Player2.find((int)reader.stream().readShort(), reader.stream().readByte())) == null
                            || Game.lowEnd && GameScreen.localPlayer != caster && Player2.distance(GameScreen.localPlayer.x, GameScreen.localPlayer.y, caster.x, caster.y) >= 240) {
                        GameScreen.objFire.removeElementAt(0);
                        continue;
                    }
                    // A hidden bar starts a 20-frame fade. Every cast refreshes the display time
                    // to 150 frames.
                    if (caster.hpBarTicks <= 0) {
                        caster.hpBarFade = 20;
                    }
                    caster.hpBarTicks = 150;
                    // The rest of the packet is read in wire order: hp int, mp int, skill short
                    // and target count byte. Each target then has an id short, a type byte, an
                    // int, an extra int only when reader.kind is 0, an int, a hit count byte, and
                    // per hit x, y and damage shorts.
                    caster.hp = reader.stream().readInt();
                    caster.mp = reader.stream().readInt();
                    final short skillId = reader.stream().readShort();
                    final byte targetCount;
                    // With no targets the hp and mp still apply, but no skill is cast.
                    if ((targetCount = reader.stream().readByte()) <= 0) {
                        GameScreen.objFire.removeElementAt(0);
                        continue;
                    }
                    final ObjectList targets = new ObjectList();
                    for (int n = 0; n < targetCount; ++n) {
                        final short targetId = reader.stream().readShort();
                        final byte targetType = reader.stream().readByte();
                        final SpawnEntry entry = new SpawnEntry(targetId, targetType);
                        final int int1 = reader.stream().readInt();
                        int int2 = 0;
                        if (reader.kind == 0) {
                            int2 = reader.stream().readInt();
                        }
                        final int int3 = reader.stream().readInt();
                        final byte hitCount = reader.stream().readByte();
                        // A negative hit count throws when the array is created. The inner catch
                        // swallows it and the packet is removed below.
                        entry.hitX = new int[hitCount];
                        entry.hitY = new int[hitCount];
                        entry.hitDamage = new int[hitCount];
                        for (int n2 = 0; n2 < hitCount; ++n2) {
                            entry.hitX[n2] = reader.stream().readShort();
                            entry.hitY[n2] = reader.stream().readShort();
                            entry.hitDamage[n2] = reader.stream().readShort();
                        }
                        // Note the argument order: first int, third int, then the kind-0 extra.
                        entry.setDamage(int1, int3, int2);
                        targets.addElement(entry);
                    }
                    // The cast uses a map object with id -1, carrying only the skill id.
                    caster.castSkill(new MapObject((short)(-1), skillId), targets);
                }
                catch (Exception ex) {}
                GameScreen.objFire.removeElementAt(0);
            }
        }
        catch (Exception ex2) {}
        for (int n3 = 0; n3 < GameScreen.players.size(); ++n3) {
            final Player2 player = (Player2)GameScreen.players.elementAt(n3);
            // Live players are updated and get their sort key. A kind-0 player that stays out of
            // view for 1000 consecutive frames is flagged removed.
            if (player != null && !player.removed) {
                player.update();
                player.sortY = player.y + player.offsetY;
                if (player.kind == 0) {
                    if (isVisible(player)) {
                        player.offscreenTicks = 0;
                    }
                    else {
                        ++player.offscreenTicks;
                        if (player.offscreenTicks >= 1000) {
                            player.removed = true;
                        }
                    }
                    if (GameScreen.versusMode && player != GameScreen.localPlayer && GameScreen.cameraTarget == null) {
                        GameScreen.cameraTarget = player;
                    }
                }
            }
            else if (Game.lowEnd) {
                GameScreen.players.removeElementAt(n3);
                --n3;
            }
            else if (player != null && player.lingerTicks > 0) {
                --player.lingerTicks;
                player.update();
                player.sortY = player.y + player.offsetY;
            }
            else {
                GameScreen.players.removeElementAt(n3);
                --n3;
            }
        }
        for (int n4 = 0; n4 < GameScreen.rings.size(); ++n4) {
            final Shockwave ring = (Shockwave)GameScreen.rings.elementAt(n4);
            if (ring != null) {
                ring.update();
                if (ring.finished) {
                    GameScreen.rings.removeElementAt(n4);
                    --n4;
                }
            }
        }
        // Counts effects that are neither removed nor finished. Finished ones stay as slots, and
        // null or removed ones are deleted.
        GameScreen.visibleEffectCount = 0;
        for (int n5 = 0; n5 < GameScreen.effects.size(); ++n5) {
            final Actor2 effect = (Actor2)GameScreen.effects.elementAt(n5);
            if (effect != null && !effect.removed) {
                if (!effect.finished) {
                    ++GameScreen.visibleEffectCount;
                    effect.update();
                }
            }
            else {
                GameScreen.effects.removeElementAt(n5);
                --n5;
            }
        }
        for (int n6 = 0; n6 < GameScreen.numbers.size(); ++n6) {
            final Actor2 number = (Actor2)GameScreen.numbers.elementAt(n6);
            if (number != null && !number.removed && !number.finished) {
                number.update();
            }
        }
        // The counter only decrements while positive. When it reaches 0 the centre command is
        // cleared if it is still the follow button.
        if (GameScreen.watchTicks > 0 && --GameScreen.watchTicks == 0 && this.centerCommand == this.followButton) {
            this.centerCommand = null;
        }
        // Active pans win. Normal view follows the local player unless frozen, or, while watching,
        // the first other player (on map 59, the first kind-1 actor). Spectating follows
        // focusPlayer or the pan.
        if (GameScreen.dragging) {
            BaseScreen.camera.moveTo(GameScreen.dragStartX - GameScreen.dragX, GameScreen.dragStartY - GameScreen.dragY, isFreeCameraMap());
        }
        else if (GameScreen.viewMode == 0) {
            if (!GameScreen.frozenFlag) {
                boolean found = false;
                if (GameScreen.watchTicks > 0 && GameScreen.players.size() > 1) {
                    for (int n7 = 0; n7 < GameScreen.players.size(); ++n7) {
                        final Player2 player2 = (Player2)GameScreen.players.elementAt(n7);
                        if (Game.tileMap.mapId == 59) {
                            if (player2.kind == 1) {
                                // The target is placed at horizontal centre and two thirds down:
                                // on a 240 by 320 screen the camera goes to x - 120, y - 212.
                                BaseScreen.camera.lookAt(player2.x - Config2.screenWidth / 2, player2.y - (Config2.screenHeight / 3 << 1));
                                found = true;
                                break;
                            }
                        }
                        else if (player2 != GameScreen.localPlayer) {
                            BaseScreen.camera.lookAt(player2.x - Config2.screenWidth / 2, player2.y - (Config2.screenHeight / 3 << 1));
                            found = true;
                            break;
                        }
                    }
                    // The follow button is created once per watch and never on map 59. The centre
                    // command gets the plain button and the field then holds the badged one.
                    if (this.followButton == null && Game.tileMap.mapId != 59) {
                        this.followButton = new Button(Strings.exitLabel, 47, this);
                        Game.gameScreen.centerCommand = Game.gameScreen.followButton;
                        Game.gameScreen.followButton = BaseHandler.withBadge(Game.gameScreen.followButton, 0);
                    }
                }
                if (!found) {
                    if (Config.mapType == 7) {
                        // Map type 7 puts the player four fifths down instead: y - 256 on a
                        // 320-pixel screen.
                        BaseScreen.camera.lookAt(GameScreen.localPlayer.x - Config2.screenWidth / 2, GameScreen.localPlayer.y - (Config2.screenHeight / 5 << 2));
                    }
                    else {
                        BaseScreen.camera.lookAt(GameScreen.localPlayer.x - Config2.screenWidth / 2, GameScreen.localPlayer.y - (Config2.screenHeight / 3 << 1));
                    }
                }
            }
        }
        else if (GameScreen.focusPlayer == null) {
            BaseScreen.camera.moveTo(GameScreen.dragStartX - GameScreen.dragX, GameScreen.dragStartY - GameScreen.dragY, isFreeCameraMap());
        }
        else {
            BaseScreen.camera.lookAt(GameScreen.focusPlayer.x - Config2.screenWidth / 2, GameScreen.focusPlayer.y - (Config2.screenHeight / 3 << 1));
        }
        BaseScreen.camera.update();
        if (GameScreen.hoverTarget != null && GameScreen.hoverTarget.isRemoved()) {
            GameScreen.hoverTarget = null;
            this.centerCommand = null;
        }
        // move queued effects into the effect list, reusing a finished slot when one is free
        for (int size = GameScreen.pendingEffects.size(), n8 = 0; n8 < size; ++n8) {
            final Actor2 pending = (Actor2)GameScreen.pendingEffects.elementAt(0);
            if (pending.start()) {
                int slot;
                if ((slot = findFreeSlot(GameScreen.effects)) == GameScreen.effects.size()) {
                    GameScreen.effects.addElement(pending);
                }
                else {
                    GameScreen.effects.insertElementAt(pending, slot);
                }
            }
            GameScreen.pendingEffects.removeElementAt(0);
        }
        ChatState.updateNotices();
        ChatState.updateChat();
        ChatState.updateTop();
        if (GameScreen.weather != null) {
            GameScreen.weather.update();
        }
        if (GameScreen.snow != null) {
            GameScreen.snow.animate();
        }
        for (int n10 = 0; n10 < GameScreen.emitters.size(); ++n10) {
            final Particle particle = (Particle)GameScreen.emitters.elementAt(n10);
            ++particle.ticks;
            if (particle.kind == 0) {
                // With lifetime 18, frame 1 starts at tick 12 and frame 2 at tick 15. The particle
                // is removed at tick 18 if more than 20 exist, at tick 28 otherwise, and at tick
                // 100 at the latest.
                if (particle.ticks == particle.lifetime / 6 << 2) {
                    particle.frame = 1;
                }
                if (particle.ticks == particle.lifetime / 6 * 5) {
                    particle.frame = 2;
                }
                if (particle.ticks >= particle.lifetime && GameScreen.emitters.size() > 20 || particle.ticks > particle.lifetime + particle.lifetime / 2 || particle.ticks >= 100) {
                    GameScreen.emitters.removeElement(particle);
                    --n10;
                }
            }
        }
        if (GameScreen.modeFlag != 0) {
            for (int n11 = 0; n11 < GameScreen.sparks.size(); ++n11) {
                final Particle spark = (Particle)GameScreen.sparks.elementAt(n11);
                spark.update();
                // A spark leaving the left edge re-enters beyond the right edge, up to a quarter
                // screen further, in a row set by its index (index 3 gives about y 35), and is
                // re-rolled.
                if (spark.x < -10) {
                    spark.x = Config2.screenWidth + Utils.random(Config2.screenWidth / 4);
                    spark.y = 5 + n11 * 10 + Utils.randomOffset(4);
                    resetSpark(spark);
                }
            }
        }
        if (Game.autoOpenState == 1) {
            // Counts only frames with no dialog open on this screen. After 50 such frames the
            // state resets and soundButton (code 57) is pressed, which opens the chat screen.
            if (Game.currentDialog == null && Game.currentScreen == this) {
                ++GameScreen.idleTicks;
            }
            if (GameScreen.idleTicks >= 50) {
                Game.autoOpenState = 0;
                GameScreen.idleTicks = 0;
                Game.gameScreen.soundButton.perform();
            }
        }
        // release cached images in phases spread over the frame counter
        final int phase = Game.frameCount % 4000;
        // Over each 4000-frame cycle, cache groups 1 to 4 are freed at separate frames and the
        // player list is sent at frame 2100.
        if (phase == 3999) {
            freeCaches(1);
        }
        else if (phase == 1000) {
            freeCaches(2);
        }
        else if (phase == 2000) {
            freeCaches(3);
        }
        else if (phase == 3000) {
            freeCaches(4);
        }
        else if (phase == 2100) {
            Network.getInstance().sendPlayerList(GameScreen.players);
        }
        // A counter at 1000 resets and reloads the map. When reloadTicks counts down to 10, the
        // map reloads again and every layer is re-sorted, so a start of 15 reloads on the fifth
        // frame.
        if (PacketHandler.reloadTicks > 0) {
            if (Config.reloadCounter == 1000) {
                Config.reloadCounter = 0;
                Game.tileMap.reload();
            }
            if (--PacketHandler.reloadTicks == 10) {
                Game.tileMap.reload();
                for (int n13 = 0; n13 < Config.layers.length; ++n13) {
                    Utils.sortByDepth(Config.layers[n13]);
                }
            }
        }
    }

    /**
     * The limit is 20 live effects on low-end devices and 100 otherwise. It uses last frame's
     * count, so effects queued this frame are not included.
     */
    private static boolean canAddEffect() {
        return (!Game.lowEnd || GameScreen.visibleEffectCount <= 20) && GameScreen.visibleEffectCount <= 100;
    }

    /**
     * Flags every queued move that matches both id and type, so the next drain discards them
     * instead of applying them.
     */
    public static void markMoveHandled(final short n, final byte b) {
        for (int i = 0; i < GameScreen.objMove.size(); ++i) {
            final Item item = (Item)GameScreen.objMove.elementAt(i);
            if (n == item.id && item.type == b) {
                item.handled = true;
            }
        }
    }

    /**
     * Releases one cache group, chosen by the first branch whose test matches n, then requests
     * garbage collection. Group 1 also flags finished effects removed, so update deletes them
     * instead of reusing them; group 3 does the same for finished numbers.
     */
    public static void freeCaches(final int n) {
        if (n == 0 || n == 1) {
            WindowFrame.releaseFrames(Shockwave.frames, 120, false);
            WindowFrame.release(WindowFrame.effectImages, 120, false);
            WindowFrame.release(WindowFrame.itemImages, 120, false);
            WindowFrame.release(WindowFrame.iconImages, 120, false);
            for (int i = 0; i < GameScreen.effects.size(); ++i) {
                final Actor2 effect = (Actor2)GameScreen.effects.elementAt(i);
                if (effect.finished) {
                    effect.removed = true;
                }
            }
        }
        else if (n == 0 || n == 2) {
            WindowFrame.release(WindowFrame.bodyImages, 120, false);
            WindowFrame.release(WindowFrame.legImages, 120, false);
            SpriteCache.release(SpriteCache.frames, 240);
            WindowFrame.release(WindowFrame.weaponImages, 120, false);
        }
        else if (n == 0 || n == 3) {
            WindowFrame.release(WindowFrame.monsterImages, 120, false);
            WindowFrame.release(WindowFrame.npcImages, 120, false);
            WindowFrame.release(WindowFrame.mobImages, 120, false);
            WindowFrame.release(WindowFrame.petImages, 120, false);
            for (int j = 0; j < GameScreen.numbers.size(); ++j) {
                final Actor2 number = (Actor2)GameScreen.numbers.elementAt(j);
                if (number.finished) {
                    number.removed = true;
                }
            }
        }
        else if (n == 0 || n == 4) {
            WindowFrame.release(WindowFrame.bossImages, 120, false);
            WindowFrame.release(WindowFrame.mountImages, 120, false);
            WindowFrame.release(WindowFrame.wingImages, 120, false);
            WindowFrame.release(WindowFrame.hairImages, 120, false);
        }
        System.gc();
    }

    /**
     * Creates an unknown actor at the move's position: type 1 becomes a Monster and types 0 and 2
     * become a ship facing direction 0 or 2. Details are then requested from the server, and other
     * types are ignored. A known actor reacts only when the move lies at least syncRange from its
     * last sync point.
     */
    private static void applyMove(final Item item) {
        final Player2 found = Player2.find((int)item.id, item.type);
        if (found == null) {
            if (item.type == 1) {
                final Monster monster = new Monster(item.id, item.x, item.y);
                GameScreen.players.addElement(monster);
                Network.getInstance().requestMonster(item.id);
                monster.spawnTime = Game.currentTime;
                return;
            }
            if (item.type == 0 || item.type == 2) {
                final PlayerShip ship;
                (ship = new PlayerShip(item.id, item.type, "", item.x, item.y)).direction = ((Utils.random(2) == 0) ? 0 : 2);
                GameScreen.players.addElement(ship);
                Network.getInstance().requestPlayer(item.id);
                ship.spawnTime = Game.currentTime;
            }
        }
        else if (Player2.distance(found.syncX, found.syncY, item.x, item.y) >= found.syncRange) {
            // The local player only records the corrected position and flags it as pending.
            if (found == GameScreen.localPlayer) {
                found.syncX = item.x;
                found.syncY = item.y;
                found.syncPending = true;
            }
            else if (found.actionState != 2 && found.actionState != 4 && found.target == null) {
                if (found.moveDelay < 0) {
                    found.moveDelay = Game.frameCount % 10 + 1;
                }
                found.destX = item.x;
                found.destY = item.y;
            }
        }
    }

    public final void handleInput() {
        // Normal view hands keys to the local player. Spectating pans 10 pixels per frame in one
        // direction, checked in key order 0 to 3.
        if (GameScreen.viewMode == 0) {
            if (GameScreen.localPlayer != null) {
                GameScreen.localPlayer.handleKeys();
            }
        }
        else {
            boolean moved = false;
            if (Game.isKeyPressed(0)) {
                GameScreen.dragX += 10;
                moved = true;
            }
            else if (Game.isKeyPressed(2)) {
                GameScreen.dragX -= 10;
                moved = true;
            }
            else if (Game.isKeyPressed(1)) {
                GameScreen.dragY += 10;
                moved = true;
            }
            else if (Game.isKeyPressed(3)) {
                GameScreen.dragY -= 10;
                moved = true;
            }
            if (moved) {
                GameScreen.dragTimer = 40;
                // The first press only records the start position and zeroes the offsets, so the
                // camera does not move on that frame.
                if (!GameScreen.dragging) {
                    GameScreen.dragStartX = BaseScreen.camera.x;
                    GameScreen.dragStartY = BaseScreen.camera.y;
                    GameScreen.dragX = 0;
                    GameScreen.dragY = 0;
                    GameScreen.dragging = true;
                }
                else {
                    // Keeps the pan target between 0 and camera.maxX (and maxY). For example, with
                    // start x 50, a dragX of 60 would give -10, so dragX is set to 50 and the
                    // target is 0.
                    if (GameScreen.dragStartX - GameScreen.dragX <= 0) {
                        GameScreen.dragX = GameScreen.dragStartX;
                    }
                    if (GameScreen.dragStartX - GameScreen.dragX >= BaseScreen.camera.maxX) {
                        GameScreen.dragX = GameScreen.dragStartX - BaseScreen.camera.maxX;
                    }
                    if (GameScreen.dragStartY - GameScreen.dragY <= 0) {
                        GameScreen.dragY = GameScreen.dragStartY;
                    }
                    if (GameScreen.dragStartY - GameScreen.dragY >= BaseScreen.camera.maxY) {
                        GameScreen.dragY = GameScreen.dragStartY - BaseScreen.camera.maxY;
                    }
                }
            }
        }
        // Base input runs after the view handling in both modes.
        super.handleInput();
    }

    /**
     * Base pointer handling runs first. Before the map is ready, only map types 5 and 8 take
     * touches. Afterwards, touches go to the chat state by view mode, and only while this is the
     * current screen.
     */
    public final void handlePointer() {
        super.handlePointer();
        if (!Config.mapReady) {
            if (Config.mapType == 5 || Config.mapType == 8) {
                Background.handleTouch();
            }
            return;
        }
        if (Game.currentScreen == Game.gameScreen) {
            if (GameScreen.viewMode == 0) {
                GameScreen.chatState.handleTouch();
                return;
            }
            GameScreen.chatState.handleViewTouch();
        }
    }

    /**
     * Puts the item both in boats and in layer 3. Passing false leaves layer 3 unsorted until a
     * later sort.
     */
    public static void addMapItem(final MapItem mapItem, final boolean sort) {
        GameScreen.boats.addElement(mapItem);
        Config.layers[3].addElement(mapItem);
        if (sort) {
            Utils.sortByDepth(Config.layers[3]);
        }
    }

    /**
     * Takes the item out of both lists that addMapItem put it in.
     */
    public static void removeMapItem(final MapItem mapItem) {
        GameScreen.boats.removeElement(mapItem);
        Config.layers[3].removeElement(mapItem);
    }

    public static void addPlayer(final Player2 player2) {
        GameScreen.players.addElement(player2);
    }

    public static Overlay createLoader(final String filename, final String s) {
        return new Loader(s);
    }

    /**
     * Flags every player removed except the local player and kind-10 actors owned by the local
     * player. Boats are emptied but layer 3 is left alone, and the dim is reset.
     */
    public static void clearMapObjects() {
        for (int i = 0; i < GameScreen.players.size(); ++i) {
            final Player2 player;
            if ((player = (Player2)GameScreen.players.elementAt(i)) != GameScreen.localPlayer && (player.kind != 10 || player.ownerId != GameScreen.localPlayer.id)) {
                player.removed = true;
            }
        }
        GameScreen.boats.removeAllElements();
        Game.gameScreen.clipColor = 0;
        Game.gameScreen.clipX = 0;
        Game.gameScreen.clipY = 0;
        Game.gameScreen.clipW = 0;
        Game.gameScreen.clipH = 0;
        Game.gameScreen.clipAll = false;
    }

    /**
     * Deletes kind-2 actors immediately instead of flagging them, stepping the index back after
     * each deletion.
     */
    public static void removeShips() {
        for (int i = 0; i < GameScreen.players.size(); ++i) {
            final Player2 player = (Player2)GameScreen.players.elementAt(i);
            if (player.kind == 2) {
                GameScreen.players.removeElement(player);
                --i;
            }
        }
    }

    /**
     * Returns the index of the first finished, unremoved entry, or the list size when there is
     * none, which tells callers to append.
     */
    public static int findFreeSlot(final ObjectList vector) {
        final int size = vector.size();
        for (int i = 0; i < vector.size(); ++i) {
            final Actor2 effect = (Actor2)vector.elementAt(i);
            if (effect.finished && !effect.removed) {
                return i;
            }
        }
        return size;
    }

    /**
     * Effects owned by the local player bypass the budget; any other owner, including null, is
     * dropped when canAddEffect fails. Accepted effects are only queued and go live on the next
     * update.
     */
    public static void addEffect(final short n, final int n2, final int n3, final int n4, final int n5, final byte b, final Player2 player2) {
        if (player2 != GameScreen.localPlayer && !canAddEffect()) {
            return;
        }
        final Effect effect = new Effect(n, (byte)n2, n3, n4, n5, b, player2);
        GameScreen.pendingEffects.addElement(effect);
    }

    public static void addEffect(final short n, final int n2, final int n3, final int n4, final byte b, final Player2 player2) {
        if (player2 != GameScreen.localPlayer && !canAddEffect()) {
            return;
        }
        final Effect effect = new Effect(n, (byte)n2, n3, n4, b, player2);
        GameScreen.pendingEffects.addElement(effect);
    }

    public static void addEffect(final short n, final int n2, final int n3, final int n4, final int n5, final int n6, final byte b, final Player2 player2) {
        if (player2 != GameScreen.localPlayer && !canAddEffect()) {
            return;
        }
        final Effect effect = new Effect(n, (byte)n2, n3, n4, n5, n6, b, player2);
        GameScreen.pendingEffects.addElement(effect);
    }

    /**
     * Passes 0 as the final constructor argument; the overload below takes it explicitly.
     */
    public static void addEffect(final short n, final int n2, final int n3, final int n4, final short n5, final byte b, final byte b2, final Player2 player2) {
        if (player2 != GameScreen.localPlayer && !canAddEffect()) {
            return;
        }
        final Effect effect = new Effect(n, (byte)n2, n3, n4, n5, b, b2, player2, 0);
        GameScreen.pendingEffects.addElement(effect);
    }

    /**
     * Builds the effect without queuing it or checking the budget, leaving both to the caller.
     */
    public static Actor2 createEffect(final short n, final int n2, final int n3, final int n4, final short n5, final byte b, final byte b2, final Player2 player2) {
        final Effect effect = new Effect(n, (byte)n2, n3, n4, n5, b, b2, player2, 0);
        return effect;
    }

    public static void addEffect(final short n, final int n2, final int n3, final int n4, final short n5, final byte b, final byte b2, final Player2 player2, final int n6) {
        if (player2 != GameScreen.localPlayer && !canAddEffect()) {
            return;
        }
        final Effect effect = new Effect(n, (byte)n2, n3, n4, n5, b, b2, player2, n6);
        GameScreen.pendingEffects.addElement(effect);
    }

    /**
     * Skill effects are queued without any budget check.
     */
    public static void addSkillEffect(final MapObject mapObject, final Player2 player2, final ObjectList list) {
        final SkillEffect effect = new SkillEffect(mapObject.effectId, 0, player2, list);
        GameScreen.pendingEffects.addElement(effect);
    }

    /**
     * Wraps the single target in a list and uses effect id -1, passing the two extra ints through.
     */
    public static void addSkillEffect(final short n, final Player2 player2, final SpawnEntry spawnEntry, final int n2, final int n3) {
        final ObjectList list = new ObjectList();
        list.addElement(spawnEntry);
        final SkillEffect effect = new SkillEffect(-1, 0, player2, list, n2, n3);
        GameScreen.pendingEffects.addElement(effect);
    }

    public static void addSkillEffect(final MapObject mapObject, final Player2 player2) {
        final SkillEffect effect = new SkillEffect(mapObject, player2, mapObject.x, mapObject.y, mapObject.duration);
        GameScreen.pendingEffects.addElement(effect);
    }

    /**
     * Notifiers skip the pending queue and the budget, going straight into numbers at a reused
     * slot index or the end.
     */
    public static void addNumber(final String s, final int n, final int n2, final byte b) {
        final Notifier notifier = new Notifier(s, n, n2, b);
        int slot;
        if ((slot = findFreeSlot(GameScreen.numbers)) == GameScreen.numbers.size()) {
            GameScreen.numbers.addElement(notifier);
        }
        else {
            GameScreen.numbers.insertElementAt(notifier, slot);
        }
    }

    public static void addNumber(final String s, final int n, final int n2, final byte b, final Sprite sprite, final int n3) {
        final Notifier notifier = new Notifier(s, n, n2, b, sprite, n3);
        int slot;
        if ((slot = findFreeSlot(GameScreen.numbers)) == GameScreen.numbers.size()) {
            GameScreen.numbers.addElement(notifier);
        }
        else {
            GameScreen.numbers.insertElementAt(notifier, slot);
        }
    }

    public static void addNumber(final int n, final int n2, final int n3, final int n4, final byte b) {
        final Notifier notifier = new Notifier(n, n2, n3, n4, b);
        int slot;
        if ((slot = findFreeSlot(GameScreen.numbers)) == GameScreen.numbers.size()) {
            GameScreen.numbers.addElement(notifier);
        }
        else {
            GameScreen.numbers.insertElementAt(notifier, slot);
        }
    }

    public static Actor2 createEffect(final short n, final int n2, final int n3, final int n4, final byte b, final Player2 player2) {
        final Effect effect = new Effect(n, (byte)0, n3, n4, b, null);
        return effect;
    }

    /**
     * Builds without queuing; the byte argument is 0 and there is no owner.
     */
    public static Actor2 createEffect(final short n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final Effect effect = new Effect(n, (byte)n2, n3, n4, n5, n6, (byte)0, null);
        return effect;
    }

    public static Actor2 createEffect(final short n, final int n2, final int n3, final int n4, final int n5, final byte b, final Player2 player2) {
        final Effect effect = new Effect((short)144, (byte)1, n3, n4, 2300, (byte)0, null);
        return effect;
    }

    /**
     * Ends the storm scene and clears stormVisible on every player, so they drop out of the storm
     * filter.
     */
    public static void stopStorm() {
        GameScreen.modeFlag = 0;
        GameScreen.sparks.removeAllElements();
        for (int i = 0; i < GameScreen.players.size(); ++i) {
            final Player2 player = (Player2)GameScreen.players.elementAt(i);
            if (player.stormVisible) {
                player.stormVisible = false;
            }
        }
    }

    /**
     * Spawns one spark per 10 pixels of screen height, so a 320-pixel screen gets 32.
     */
    public static void startStorm() {
        final int count = Config2.screenHeight / 10;
        GameScreen.modeFlag = 1;
        GameScreen.sparks.removeAllElements();
        for (int i = 0; i < count; ++i) {
            final Particle spark = new Particle();
            resetSpark(spark);
            GameScreen.sparks.addElement(spark);
        }
    }

    /**
     * Sparks move left at a speed from randomBetween(25, 35), negated. The colour switches when
     * random(4) returns 3. Inside the band, levels come from the smaller range, so more band
     * sparks pass render's level <= 1 test.
     */
    private static Particle resetSpark(final Particle particle) {
        particle.speedX = -Utils.randomBetween(25, 35);
        particle.width = Utils.randomBetween(16, 30);
        particle.height = Utils.randomBetween(2, 7) / 2;
        particle.color = -806463;
        if (Utils.random(4) == 3) {
            particle.color = -985749;
        }
        if (particle.y >= Config2.screenHeight / 4 * 3 - GameScreen.rowHeight - 12 && particle.y <= Config2.screenHeight / 4 * 3 + GameScreen.rowHeight + 12) {
            particle.level = Utils.random(4);
        }
        else {
            particle.level = Utils.random(10);
        }
        return particle;
    }

    /**
     * Every switch cancels the pan. A nonzero mode clears focus, installs the view soft keys,
     * centres the camera on the local player and records that target as the pan start. Mode 0
     * leaves the commands as they are.
     */
    public final void setViewMode(final byte viewMode) {
        GameScreen.viewMode = viewMode;
        GameScreen.dragging = false;
        GameScreen.dragX = 0;
        GameScreen.dragY = 0;
        if (GameScreen.viewMode != 0) {
            GameScreen.viewModeUsed = true;
            GameScreen.focusPlayer = null;
            this.centerCommand = null;
            this.leftCommand = this.sysButton;
            this.rightCommand = this.viewExitButton;
            BaseScreen.camera.lookAt(GameScreen.localPlayer.x - Config2.screenWidth / 2, GameScreen.localPlayer.y - (Config2.screenHeight / 3 << 1));
            GameScreen.dragStartX = BaseScreen.camera.targetX;
            GameScreen.dragStartY = BaseScreen.camera.targetY;
        }
    }

    public static void setFrozen(final boolean frozen) {
        // While set, the normal-view camera stops following anyone.
        GameScreen.frozenFlag = frozen;
    }

    /**
     * Skipped on low-end devices or beyond 100 particles. The position is jittered, and lifetimes
     * are shorter once 50 or more particles exist.
     */
    public static void addBlood(final byte n, final int n2, final int n3, final int n4, final byte b) {
        if (Game.lowEnd) {
            return;
        }
        if (GameScreen.emitters.size() > 100) {
            return;
        }
        final Particle particle = new Particle(n2 + Utils.randomOffset(2), n3 + Utils.randomOffset(2));
        particle.kind = 0;
        particle.variant = b % 2;
        if (GameScreen.emitters.size() < 50) {
            particle.lifetime = Utils.randomBetween(15, 25);
        }
        else {
            particle.lifetime = Utils.randomBetween(8, 15);
        }
        particle.level = n4;
        GameScreen.emitters.addElement(particle);
    }

    public static void addHitEffect(final short n, final int n2, final int n3, final int n4) {
        // n is not used. The effect has no owner, so it is subject to the effect budget.
        addEffect((short)157, 0, n2, n3, (byte)n4, null);
    }

    public static void addAction(final int n, final int n2) {
        final Action action = new Action(n, n2);
        GameScreen.pendingActions.addElement(action);
    }

    public static void requestPlayer(final String s) {
        Network.getInstance().sendFindPlayer(s);
    }

    /**
     * Adds a messenger entry, plus a tagged second entry when ChatScreen already holds the name
     * under 1. It then records a friend with id -1 and type 2, and opens the messenger.
     */
    public static void openChatWith(final String s) {
        Game.messenger.addEntry(s, "", "", (byte)0, true);
        if (ChatScreen.contains(1, s)) {
            Game.messenger.addEntry(s, "", Strings.friendTag, (byte)0, true);
        }
        Friend.add(-1, (byte)2, s, "", 0, 0);
        Game.messenger.open(Game.gameScreen);
    }

    /**
     * hideAllUi hides everything. Otherwise 0 follows showStatus, 1 follows showHud and 2 follows
     * showBubbles; any other value is never hidden.
     */
    public static boolean isHidden(final byte b) {
        if (GameScreen.hideAllUi) {
            return true;
        }
        if (b == 0 && !GameScreen.showStatus) {
            return true;
        }
        if (b == 1 && !GameScreen.showHud) {
            return true;
        }
        if (b == 2 && !GameScreen.showBubbles) {
            return true;
        }
        return false;
    }

    private static boolean isFreeCameraMap() {
        // Maps 100 and 101 pass true to the camera when panning.
        return Game.tileMap.mapId == 100 || Game.tileMap.mapId == 101;
    }

    /**
     * Prefers the hover target when its weight is positive. Otherwise it returns the first
     * weighted, unremoved player within 160 in list order, which is not necessarily the nearest,
     * and -1 when there is none.
     */
    public static short findTargetId() {
        if (GameScreen.hoverTarget != null && GameScreen.hoverTarget.targetWeight > 0) {
            return GameScreen.hoverTarget.id;
        }
        for (int i = 0; i < GameScreen.players.size(); ++i) {
            final Player2 player = (Player2)GameScreen.players.elementAt(i);
            if (!player.removed && player.targetWeight > 0) {
                final int distance = Player2.distance(GameScreen.localPlayer.x, GameScreen.localPlayer.y, player.x, player.y);
                if (distance <= 160) {
                    return player.id;
                }
            }
        }
        return -1;
    }

    /**
     * Rings go live immediately, without the pending queue or the budget.
     */
    public static void addShockwave(final short n, final int n2, final int n3) {
        final Shockwave ring = new Shockwave(n, n2, n3);
        GameScreen.rings.addElement(ring);
    }

    /**
     * Returns the first unhandled queued move matching both id and type, or null.
     */
    public static Item findMove(final short objectID, final byte b) {
        for (int i = 0; i < GameScreen.objMove.size(); ++i) {
            final Item item = (Item)GameScreen.objMove.elementAt(i);
            if (!item.handled && item.id == objectID && item.type == b) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches on id alone, ignoring kind, and returns the first hit.
     */
    public static Player2 findPlayer(final short n) {
        for (int i = 0; i < GameScreen.players.size(); ++i) {
            final Player2 player;
            if ((player = (Player2)GameScreen.players.elementAt(i)) != null && player.id == n) {
                return player;
            }
        }
        return null;
    }

    /**
     * Nulls every shared list and reference. Static methods that touch these lists fail until
     * cinitclone rebuilds them.
     */
    public static void clears() {
        GameScreen.localPlayer = null;
        GameScreen.hoverTarget = null;
        GameScreen.selectedTarget = null;
        GameScreen.cameraTarget = null;
        GameScreen.players = null;
        GameScreen.pendingEffects = null;
        GameScreen.effects = null;
        GameScreen.numbers = null;
        GameScreen.boats = null;
        GameScreen.objMove = null;
        GameScreen.objFire = null;
        GameScreen.rings = null;
        GameScreen.currentObj = null;
        GameScreen.defaultObj = null;
        GameScreen.chatState = null;
        GameScreen.tradeButton = null;
        GameScreen.extraButton = null;
        GameScreen.guildButton = null;
        GameScreen.playerCount = 0;
        GameScreen.dragging = false;
        GameScreen.frozenFlag = false;
        GameScreen.versusMode = false;
        GameScreen.dragX = 0;
        GameScreen.dragY = 0;
        GameScreen.dragStartX = 0;
        GameScreen.dragStartY = 0;
        GameScreen.dragTimer = 0;
        GameScreen.pendingState = 0;
        GameScreen.weather = null;
        GameScreen.snow = null;
        GameScreen.viewMode = 0;
        GameScreen.focusPlayer = null;
        GameScreen.viewModeUsed = false;
        GameScreen.spectating = false;
        GameScreen.autoMode = false;
        GameScreen.pendingActions = null;
        GameScreen.battleType = 0;
        GameScreen.eventCounter = 0;
        GameScreen.watchTicks = 0;
        GameScreen.hudOffsetY = 0;
        GameScreen.bossBars = null;
        GameScreen.showTalk = false;
        GameScreen.showNames = false;
        GameScreen.musicOn = false;
        GameScreen.autoFight = false;
        GameScreen.showHud = false;
        GameScreen.showBubbles = false;
        GameScreen.hideAllUi = false;
        GameScreen.showStatus = false;
        GameScreen.lowGraphics = false;
        GameScreen.muteEffects = false;
        GameScreen.hideNames = false;
        GameScreen.hideMonsters = false;
        GameScreen.hidePets = false;
        GameScreen.statusEffect = null;
        GameScreen.statusActive = false;
        GameScreen.modeFlag = 0;
        GameScreen.shakeX = 0;
        GameScreen.shakeY = 0;
        GameScreen.sparks = null;
        GameScreen.rowHeight = 0;
        GameScreen.visibleEffectCount = 0;
        GameScreen.idleTicks = 0;
        GameScreen.emitters = null;
    }
}
