/*
 * Runs the in-world game screen: it owns the shared static lists of players, effects, floating
 * numbers, map objects and queued network updates. Each frame update() drains queued object moves
 * and hit packets, ages and prunes actors and steers the camera, and drawScene() then paints the
 * world back to front, with players and layer-3 foreground elements interleaved by depth. Other
 * code feeds it through static helpers such as the addEffect methods, queueSkill, addMessage and
 * markObjRemoved, and effects wait in effectQueue until update() moves the ready ones into
 * effects. handleMenuAction dispatches the numbered commands of the Labels built here, and
 * handleInput with setMode switches between following the session player and a key-driven free
 * camera. initStatics creates the shared state and clears() nulls it, so every static list is null
 * after clears() until initStatics runs again.
 */
package game6;

import game6.com.silvershield.onepiece.GameMidlet;

/**
 * Extends BaseScreen and uses its inherited viewport and soft-key slots (leftCommand,
 * rightCommand, centerCommand); the handleInput and postUpdate overrides below call through to
 * super.
 */
public final class GameScreen extends BaseScreen {

    /**
     * The local player's actor: the effect helpers compare owners against it, and camera
     * following, drag start and distance checks all use its position.
     */
    public static Player2 session;
    /**
     * Current combat target; update clears it together with centerCommand once it reports dead,
     * and command 0 attacks it only while alive.
     */
    public static Player3 target;
    /**
     * Player chosen for social commands; the whisper, follow, report, lock-chat and other player
     * actions in handleMenuAction do nothing while it is null.
     */
    public static Player3 selected;
    /**
     * Player shown by the spectator HUD; while spectating, update fills it with the first
     * non-session teamType 0 player it meets if it is still null.
     */
    public static Player3 focusPlayer;
    /**
     * Every actor on the map, in paint order once Rng.sortByDepth has run; entries flagged removed
     * are pruned by update after any linger ticks.
     */
    public static ObjectList players;
    /**
     * Staging list for newly created effects; update moves the ready ones into effects once per
     * frame.
     */
    private static ObjectList effectQueue;
    /**
     * Active and recyclable effect actors; update removes finished or null entries and updates
     * only non-recyclable ones.
     */
    public static ObjectList effects;
    /**
     * Floating messages and numbers; they are updated each frame but not pruned there, and new
     * ones go in at the index findFreeSlot returns.
     */
    public static ObjectList numbers;
    /**
     * Map objects added through addEffectPair; each one is also placed in GameData.layers[3].
     */
    public static ObjectList boats;
    /**
     * Queued position updates for map actors, drained from the head in update; findObj and
     * markObjRemoved search it before that happens.
     */
    public static ObjectList objMoves;
    /**
     * Queued hit packets that update parses and turns into skill casts on the hit player.
     */
    public static ObjectList objFires;
    /**
     * Codec animations painted in two passes around the player layer and dropped from the list by
     * update once done.
     */
    private static ObjectList sprites;
    /**
     * Cursors and the sentinel player used by the depth merge in drawWorld; defaultPlayer stands
     * in once every real player has been handled.
     */
    private int playerIndex;
    private int fgIndex;
    private Player3 currentPlayer;
    private Player3 defaultPlayer;
    /**
     * Foreground element being painted; defaultFg is its sentinel with depth 10000 so the depth
     * merge can finish the player list after layer 3 runs out.
     */
    private static Element activeFg;
    private static Element defaultFg;
    public static ChatLog hud;
    public Label backButton;
    public Label menuButton;
    public Label volumeButton;
    public Label infoButton;
    public Label clanButton;
    public Label tradeButton;
    public Label lootButton;
    public Label characterButton;
    public Label partyButton;
    public Label gameMenuButton;
    private Label itemButton;
    public Label spellButton;
    public Label questButton;
    public Label inviteButton;
    public Label groupButton;
    public Label whisperButton;
    public Label ignoreButton;
    public Label zoomButton;
    public Label soundToggleButton;
    public Label cancelButton;
    public Label exitButton;
    public Label invitePlayerButton;
    public Label settingsButton;
    public Label modeActionButton;
    public Label mapButton;
    public Label emoteButton;
    public Label iconButton;
    public Label serverButton;
    private Label chatButton;
    private Label friendsButton;
    public Label bankButton;
    public Label sellButton;
    public Label optionsButton;
    private Label sortButton;
    private Label questMenuButton;
    private Label partyMenuButton;
    private Label actionSoundButton;
    private Label effectButton;
    private Label nextTargetButton;
    public Label rollButton;
    public Label spinButton;
    public Label moveButton;
    public Label lockChatLabel;
    private Label lockChatButton;
    private Label helpButton;
    public Label selectedCommandButton;
    public Label specialRequestButton;
    public static Label shopButton;
    public static Label unusedLabel;
    public static Label chatSendButton;
    /**
     * Number of marked entries in Game.inventoryPanel, recomputed from scratch by countMarked.
     */
    public static int markedCount;
    /**
     * True once the free camera has been scrolled; while set, update places the viewport at
     * dragStart minus dragOffset.
     */
    public static boolean dragging;
    public static boolean suspended;
    public static boolean spectating;
    /**
     * Accumulated key scroll, 10 px per held frame, subtracted from dragStart and clamped to the
     * map in handleInput.
     */
    public static int dragOffsetX;
    public static int dragOffsetY;
    public static int dragStartX;
    public static int dragStartY;
    /**
     * Set back to 40 on every scroll step in handleInput.
     */
    public static int dragTimer;
    public static int pendingMode;
    public static ActionState mapOverlay;
    public static ActionState overlayLayer;
    /**
     * 0 follows the session player with the normal HUD; any other value gives the free camera, the
     * mode bar and the settings and mode-action soft keys set by setMode.
     */
    public static byte mode;
    /**
     * In a non-zero mode, the player the camera follows; null makes update fall back to the drag
     * position.
     */
    public static Player3 cursorTarget;
    public static boolean wasInMode;
    public static boolean pendingReset;
    /**
     * Toggled by command 55 and persisted through DataChecksum.saveChatLock; buildOptionsMenu
     * shows it with the on or off prefix.
     */
    public static boolean lockChat;
    private WindowFrame dialog;
    public static ObjectList eventQueue;
    public static int levelId;
    public static int prevLevelId;
    /**
     * Frames during which update aims the camera at another player; when it reaches 0 it clears
     * centerCommand if that is still nextTargetButton.
     */
    public static int countdown;
    /**
     * Vertical shift added to the info line, the clock and the boss panels in the HUD.
     */
    public static int yOffset;
    /**
     * Task entries that update() advances, drawWorld paints at map depth, and the HUD shows as
     * panels with HP and MP bars at the right edge.
     */
    public static ObjectList bossEffects;
    public static boolean showHud;
    public static boolean showMinimap;
    public static boolean showNames;
    public static boolean fastMode;
    /**
     * Visibility switches read by isLayerHidden: allowMonsters governs layer 0, allowSelf layer 1,
     * allowPartner layer 2, and forceHide hides all of them.
     */
    public static boolean allowSelf;
    public static boolean allowPartner;
    public static boolean forceHide;
    public static boolean allowMonsters;
    public static boolean debugView;
    public static boolean flagE;
    public static boolean flagF;
    public static boolean flagG;
    public static boolean flagH;
    public static StatusEffect pendingEffect;
    public static boolean flagJ;
    /**
     * Darkening for drawWorld: clipFull darkens the whole map in clipColor, otherwise a positive
     * clipW draws a spotlight at clipX, clipY of size clipW by clipH; resetGameWorld zeroes them
     * all.
     */
    public int clipX;
    public int clipY;
    public int clipW;
    public int clipH;
    public int clipColor;
    public boolean clipFull = false;
    /**
     * Non-zero replaces the world with the flat banded rain scene in drawScene and animates
     * rainDrops in update; startRain sets 1 and clearRain sets 0.
     */
    public static byte weatherMode;
    /**
     * Per-frame screen shake offset taken from GameData.shakeTimer, reset to 0 at the start of
     * each drawScene.
     */
    public static int shakeX;
    public static int shakeY;
    private static ObjectList rainDrops;
    /**
     * Half-height of the central band of the rain scene, a sixth of Display.height; on a 320 px
     * display that is 53, so the band spans 187 to 293 around the line at 240.
     */
    private static int rainSpacing;
    /**
     * Active, non-recyclable effects counted in the last update; isSpecialMap refuses new effects
     * from other owners above 20 on low-end devices or above 100 otherwise.
     */
    private static int effectCount;
    /**
     * Counts frames with this screen active and no dialog while Game.tutorialState is 1; at 50 the
     * help command fires.
     */
    private static int tutorialTicks;
    /**
     * Short-lived blood particles, capped near 100 by spawnParticle and aged and removed in
     * update.
     */
    private static ObjectList particles;

    static {
        // Registers the class with Static under the id it passes, then builds the shared statics
        // before any instance is constructed.
        Static.regClass(103);
        initStatics();
    }

    /**
     * Creates fresh lists and default flag values, which also restores the state clears() nulled;
     * fields not assigned here, such as selected, countdown and mapOverlay, keep their current
     * values.
     */
    public static void initStatics() {
        session = new Player2();
        target = null;
        focusPlayer = null;
        players = new ObjectList("GameScreen.vecPlayers");
        effectQueue = new ObjectList("GameScreen.vecEffTam");
        effects = new ObjectList("GameScreen.vecEffect");
        numbers = new ObjectList("GameScreen.vecNum");
        boats = new ObjectList("GameScreen.vecBoat");
        objMoves = new ObjectList("GameScreen.vecObjMove");
        objFires = new ObjectList("GameScreen.vecObjFire");
        sprites = new ObjectList();
        defaultFg = new Element();
        hud = new ChatLog();
        markedCount = 0;
        dragging = false;
        suspended = false;
        spectating = false;
        pendingMode = 0;
        mode = 0;
        cursorTarget = null;
        wasInMode = false;
        pendingReset = false;
        lockChat = true;
        levelId = -1;
        prevLevelId = 0;
        yOffset = 0;
        bossEffects = new ObjectList("GameScreen.vecBigBossLittleGraden");
        new ObjectList("GameScreen.getItemLittle");
        showHud = true;
        showMinimap = false;
        showNames = true;
        fastMode = false;
        allowSelf = true;
        allowPartner = true;
        forceHide = false;
        allowMonsters = true;
        debugView = false;
        flagE = false;
        flagF = false;
        flagG = false;
        flagH = false;
        weatherMode = (byte) 0;
        shakeX = 0;
        shakeY = 0;
        rainDrops = new ObjectList();
        // Computed from Display.height when this runs, so the rain band uses the height known at
        // that moment.
        rainSpacing = Display.height / 6;
        tutorialTicks = 0;
        particles = new ObjectList();
    }

    /**
     * Builds the command Labels; the first number given to each Label matches a case in
     * handleMenuAction and a second number matches the argument that case checks, e.g. exitButton
     * uses 2 and 0, and case 2 with 0 asks for confirmation.
     */
    public GameScreen() {
        this.defaultPlayer = new Player3();
        this.backButton = new Label(Strings.back, 0, this);
        this.menuButton = new Label(Strings.menu, 1, this);
        this.exitButton = new Label(Strings.exit, 2, 0, this);
        this.volumeButton = new Label(Strings.volume, 3, 1, this);
        this.infoButton = new Label(Strings.select, 27, 2, this);
        this.invitePlayerButton = new Label(Strings.invitePlayer, 28, this);
        this.clanButton = new Label(Strings.game, 6, 0, this);
        this.tradeButton = new Label(Strings.trade, 7, 0, this);
        this.lootButton = new Label(Strings.loot, 8, 0, this);
        shopButton = new Label(Strings.shop, 9, 0, this);
        this.characterButton = new Label(Strings.character, 10, 0, this);
        this.partyButton = new Label(Strings.party, 11, 0, this);
        chatSendButton = new Label(Strings.send, 12, 0, this);
        this.gameMenuButton = new Label(Strings.gameMenu, 13, 0, this);
        // Uses command 13 like gameMenuButton, so confirming the map prompt of command 38 resets
        // the login selection just as the game-menu prompt does.
        this.mapButton = new Label(Strings.select, 13, 0, this);
        this.itemButton = new Label(Strings.item, 14, 0, this);
        this.spellButton = new Label(Strings.item, 15, 0, this);
        this.questButton = new Label(Strings.quest, 16, 0, this);
        this.inviteButton = new Label(Strings.confirm, 17, 0, this);
        this.groupButton = new Label(Strings.group, 20, this);
        this.whisperButton = new Label(Strings.whisper, 21, this);
        this.ignoreButton = new Label(Strings.ignore, 22, this);
        this.zoomButton = new Label(Strings.zoom, 23, this);
        this.zoomButton.emphasized = true;
        this.soundToggleButton = new Label(Strings.touchOn, 24, this);
        this.cancelButton = new Label(Strings.chatOptions, 26, this);
        this.settingsButton = new Label(Strings.quest, 29, this);
        // In demo mode the settings Label is replaced by the result of PacketHandler2.decorate,
        // and the soft keys below are left unset.
        if (Game.demoMode) {
            this.settingsButton = PacketHandler2.decorate(this.settingsButton, 1);
        }
        this.modeActionButton = new Label(Strings.select, 30, this);
        this.emoteButton = new Label(Strings.emote, 33, this);
        this.iconButton = new Label(Strings.icon, 35, this);
        this.serverButton = new Label(new StringBuffer().append(Strings.server).append(" ").append(Strings.serverList).toString(), 36, this);
        this.chatButton = new Label(Strings.changeServer, 37, this);
        new Label(Strings.select, 38, this);
        this.friendsButton = new Label(Strings.friends, 39, this);
        this.bankButton = new Label(Strings.bank, 40, this);
        this.optionsButton = new Label(Strings.options, 41, this);
        this.sellButton = new Label(Strings.sell, 42, this);
        this.sortButton = new Label(Strings.showNames, 43, this);
        this.nextTargetButton = new Label(Strings.invitePlayer, 47, this);
        this.rollButton = new Label(Strings.roll, 48, this);
        this.spinButton = new Label(Strings.spin, 49, this);
        this.moveButton = new Label(Strings.shop, 52, this);
        // Command 53 sends an ops lockchat command naming the selected player.
        this.lockChatLabel = new Label("LockChat", 53, this);
        this.lockChatButton = new Label(Strings.lockChat, 55, this);
        this.helpButton = new Label(Strings.help, 57, this);
        this.selectedCommandButton = new Label(Strings.selectedCommand, 58, this);
        this.specialRequestButton = new Label(Strings.specialRequest, 59, this);
        if (!Game.demoMode) {
            rightCommand = this.backButton;
            leftCommand = this.clanButton;
        }
        new BattleAnimation();
    }

    /**
     * Resets the soft keys of Game.localPlayer and the HUD fade, re-applies the current mode so
     * the free-camera commands return, and clears blood particles. Game.localPlayer is an instance
     * of this class, since private fields such as helpButton are read through it. Inventory and
     * weapon syncs run only once the tile map is loaded. It then recounts marked entries and sets
     * TabbedScreen.selectionChanged when any tab of an existing tabbed screen is highlighted and
     * the session has monster data.
     */
    public final void onEnter() {
        Game.localPlayer.leftCommand = null;
        Game.localPlayer.rightCommand = null;
        Game.localPlayer.centerCommand = null;
        ChatLog.fadeCounter = 0;
        super.onEnter();
        Game.pendingScreen = null;
        setMode(mode);
        particles.removeAllElements();
        if (Game.tileMap.isLoaded()) {
            // flagF 3 runs both syncs, inventory with byte 7 first and then weapons.
            if (Player2.flagF == 1 || Player2.flagF == 3) {
                Player2.syncInventory((byte) 7);
            }
            if (Player2.flagF == 2 || Player2.flagF == 3) {
                Player2.syncWeapons();
            }
        }
        // Cleared so update builds a new one the next time a countdown runs with other players
        // present.
        nextTargetButton = null;
        countMarked();
        TabbedScreen.selectionChanged = false;
        if (!(session.monsterData == null || Game.tabbedScreen == null)) {
            Tab tab;
            int i = 0;
            while (true) {
                if (i >= Game.tabbedScreen.tabs.size()) {
                    break;
                }
                tab = (Tab) Game.tabbedScreen.tabs.elementAt(i);
                if (tab.highlighted) {
                    TabbedScreen.selectionChanged = true;
                    break;
                }
                i++;
            }
        }
    }

    /**
     * Leaving the screen only sets Game.state to 2.
     */
    public final void onExit() {
        Game.state = 2;
    }

    /**
     * Recounts from zero; a missing panel or entry list leaves the count at 0, and every entry
     * must be a Friend or the cast fails.
     */
    public static void countMarked() {
        markedCount = 0;
        if (!(Game.inventoryPanel == null || Game.inventoryPanel.entries == null)) {
            Friend friend;
            int i = 0;
            while (i < Game.inventoryPanel.entries.size()) {
                friend = (Friend) Game.inventoryPanel.entries.elementAt(i);
                if (friend.marked) {
                    markedCount++;
                }
                i++;
            }
        }
    }

    /**
     * Dispatches command i with argument i2. Cases that need a target or a selected player fall
     * through to break when it is missing, so the command does nothing; the others end with return
     * once their action is done.
     */
    public final void handleMenuAction(int i, int i2) {
        switch (i) {
            case 0:
                // Attacks only a live target; a dead or missing one does nothing.
                if (target != null && !target.isDead()) {
                    session.attackTarget();
                    return;
                }
                break;
            case 1: {
                // Menu with a confirm entry carrying argument 1 and the exit button carrying
                // argument 0, both using command 2.
                ObjectList vector = new ObjectList();
                vector.addElement(new Label(Strings.menu, 2, 1, this));
                vector.addElement(this.exitButton);
                Game.showOptions(Strings.menuTitle, vector, true);
                return;
            }
            case 2:
                // Argument 0 asks for confirmation through a Label carrying 2; argument 1 sends
                // quit choice 1 and argument 2 sends quit choice 0, both closing the menus.
                if (i2 == 0) {
                    Game.showConfirm(Strings.exitConfirm, new Label(Strings.exit, 2, 2, this), true);
                    return;
                }
                if (i2 == 1) {
                    Network.getInstance().sendQuitChoice((byte) 1);
                    Game.closeMenus();
                    return;
                }
                if (i2 == 2) {
                    Network.getInstance().sendQuitChoice((byte) 0);
                    Game.closeMenus();
                    return;
                }
                break;
            case 3:
                Network.getInstance().sendOption((byte) i2);
                return;
            case 4:
                Game.screenStack.showList(buildMainMenu(), 2, Strings.game);
                return;
            case 5:
                Network.getInstance().sendAutoPlay((byte) i2, (byte) 0);
                Game.closeMenus();
                return;
            case 6:
                Network.getInstance().sendLogout();
                Game.soundManager.play((byte) 0);
                Game.screenManager.close(this);
                session.stopMoving();
                Game.showLogin();
                // After logging out, levels 10, 14, 15 and 16 also re-enable Event.
                if (levelId == 10 || levelId == 14 || levelId == 15 || levelId == 16) {
                    Event.enable(true);
                    return;
                }
                break;
            case 7: {
                // Both automatic-play commands refuse to run while session.levelHpBase is 0 or
                // less.
                if (session.levelHpBase <= 0) {
                    Game.showMessage(Strings.levelTooLow);
                    return;
                }
                ObjectList vector = new ObjectList();
                // i3 runs from -1 to 5: -1 gives the none entry with argument -1, the rest use
                // autoOptions[i3 + 3] with that index as argument and icon frame (i3 + 3) * 3; for
                // i3 = 0 that is option 3, argument 3, frame 9. The chosen argument reaches
                // command 5.
                for (int i3 = -1; i3 < 6; i3++) {
                    Label menuItem;
                    if (i3 == -1) {
                        menuItem = new Label(Strings.autoNone, 5, -1, this);
                    } else {
                        menuItem = new Label(Strings.autoOptions[i3 + 3], 5, i3 + 3, this);
                        menuItem.setIcon(PacketHandler2.iconSheet, 3, (i3 + 3) * 3, 0);
                    }
                    vector.addElement(menuItem);
                }
                Game.screenStack.showList(vector, 2, Strings.trade);
                return;
            }
            case 8:
                if (session.levelHpBase <= 0) {
                    Game.showMessage(Strings.levelTooLow);
                    return;
                }
                // huntMode 0 means automatic play is off, so the command starts it with -1; any
                // other value stops it with 0.
                if (session.huntMode == 0) {
                    Network.getInstance().sendAutoPlay((byte) -1, (byte) 0);
                    ChatLog.showToast(Strings.autoStarted, Fonts.notice);
                    return;
                }
                Network.getInstance().sendAutoPlay((byte) 0, (byte) 0);
                ChatLog.showToast(Strings.autoStopped, Fonts.notice);
                return;
            case 9:
                if (target != null) {
                    target.talk();
                    return;
                }
                break;
            case 10:
                // Opens the Controller only when the session has pets.
                if (Player2.pets.size() > 0) {
                    Controller.getInstance().reset();
                    Controller.getInstance().open(Game.localPlayer);
                    return;
                }
                break;
            case 11:
                if (selected != null) {
                    Network.getInstance().sendFollow((byte) 0, selected.entityId);
                    return;
                }
                break;
            case 12:
                Game.loginScreen.prepare();
                // With a user name already entered it logs in with the stored fields; otherwise it
                // triggers the start screen's default command.
                if (Game.loginScreen.userField.getText().length() > 0) {
                    Game.loginScreen.login(false, (byte) 0, Game.loginScreen.userField.getText(), Game.loginScreen.passwordField.getText());
                    return;
                }
                Game.startScreen.defaultCommand.activate();
                return;
            case 13:
                LoginState.selection = -1;
                Game.loginScreen.prepare();
                return;
            case 14:
                Game.messageScreen.open(Game.localPlayer);
                return;
            case 15:
                if (selected != null) {
                    sendWhisper(selected.displayName);
                    return;
                }
                break;
            case 16: {
                ObjectList vector = buildOptionsMenu();
                Game.screenStack.showList(vector, 2, Strings.quest);
                return;
            }
            case 17:
                // Opens the action panel only while this screen is active, the chat panel is
                // hidden, no dialog is up and the session is not busy.
                if (Game.activeScreen == this && !Game.chatPanel.visible && Game.activeDialog == null && !Player2.busy) {
                    ActionPanel.getInstance().open();
                    return;
                }
                break;
            case 18: {
                // While the quest alert flag is set, the command clears and saves it and rebuilds
                // the options menu instead of opening the dialog; the next press opens the quest
                // dialog.
                if (Player2.questAlert) {
                    Player2.questAlert = false;
                    DataChecksum.saveQuestFlag();
                    refreshOptionsMenu();
                    return;
                }
                QuestDialog quest = new QuestDialog();
                quest.init();
                Game.showScreen(quest);
                return;
            }
            case 19: {
                InventoryDialog inventory = new InventoryDialog();
                inventory.init();
                Game.showScreen(inventory);
                return;
            }
            case 20:
                if (selected != null) {
                    Network.getInstance().sendPlayerRequest((byte) 0, selected.entityId);
                    return;
                }
                break;
            case 21:
                if (Dialog.active) {
                    Dialog.getInstance().open(this);
                    return;
                }
                Network.getInstance().sendPlayerRequest((byte) 2, 0);
                return;
            case 22:
                Network.getInstance().sendPartyCommand((byte) 2, (byte) 2, (byte) 0);
                return;
            case 23:
                Game.inventoryPanel.open(this);
                return;
            case 24:
                // Flips ChatLog.touchType between 0 and 1; the label reads touchOff while the type
                // is 0 and touchOn otherwise. The byte is stored under SUB_TYPETOUCH, and a
                // storage error is only printed, so the settings are still saved and applied.
                if (ChatLog.touchType == 0) {
                    ChatLog.touchType = (byte) 1;
                } else {
                    ChatLog.touchType = (byte) 0;
                }
                this.soundToggleButton.text = Strings.touchOn;
                if (ChatLog.touchType == 0) {
                    this.soundToggleButton.text = Strings.touchOff;
                    ChatLog.showToast(Strings.touchOnNotice, Fonts.notice);
                } else {
                    ChatLog.showToast(Strings.touchOffNotice, Fonts.notice);
                }
                try {
                    Rng.saveRecord("SUB_TYPETOUCH", new byte[]{ChatLog.touchType});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ChatLog.saveSettings();
                ChatLog.applySettings();
                return;
            case 25: {
                // Same pattern as the quest alert: a set party alert is cleared, saved and redrawn
                // first, and only a later press opens the party dialog.
                if (Player2.partyAlert) {
                    Player2.partyAlert = false;
                    DataChecksum.savePartyFlag();
                    refreshOptionsMenu();
                    return;
                }
                PartyDialog party = new PartyDialog();
                party.init();
                Game.showScreen(party);
                return;
            }
            case 26: {
                ObjectList vector = new ObjectList();
                vector.addElement(new Label(Strings.reportFirst, 54, 0, this));
                vector.addElement(new Label(Strings.reportSecond, 54, 1, this));
                Game.screenStack.showList(vector, 2, Strings.chatOptions);
                return;
            }
            case 27:
                Game.showConfirm(Strings.gameMenuConfirm, this.gameMenuButton, true);
                return;
            case 28:
                if (selected != null) {
                    String name = selected.displayName;
                    Network.getInstance().sendPlayerName(name);
                    return;
                }
                break;
            case 29:
                // The follow list exists only in a non-zero mode: a none entry (command 32) plus
                // one entry per player whose rankBadge is non-zero, each carrying its entityId for
                // command 31, which points cursorTarget at that player.
                if (mode != 0) {
                    ObjectList vector = new ObjectList();
                    vector.addElement(new Label(Strings.followNone, 32, this));
                    for (int index = 0; index < players.size(); index++) {
                        Player3 p = (Player3) players.elementAt(index);
                        if (p.rankBadge != 0) {
                            vector.addElement(new Label(new StringBuffer().append(Strings.followPrefix).append(p.displayName).toString(), 31, p.entityId, this));
                        }
                    }
                    Game.screenStack.showList(vector, 2, Strings.followTitle);
                    return;
                }
                break;
            case 30:
                if (mode != 0) {
                    Network.getInstance().sendModeAction();
                    return;
                }
                break;
            case 31:
                cursorTarget = Player3.find(i2, (byte) 0);
                return;
            case 32:
                cursorTarget = null;
                return;
            case 33:
                // The emote dialog is built once and reused with its input cleared; its confirm
                // Label triggers command 34.
                if (this.dialog == null) {
                    this.dialog = new WindowFrame();
                    Label send = new Label(Strings.confirm, 34, this);
                    this.dialog.setup(Strings.emotePrompt, send, false, Strings.emote);
                } else {
                    this.dialog.input.setText("");
                }
                Game.showScreen(this.dialog);
                return;
            case 34:
                // Sends the text of this.dialog, which is the frame last assigned by command 33 or
                // 36.
                Network.getInstance().sendText((byte) 0, this.dialog.input.getText());
                return;
            case 35:
                if (selected != null) {
                    Network.getInstance().sendInteraction((byte) 6, selected.entityId, selected.teamType, 0, "");
                    return;
                }
                break;
            case 36:
                // Shows the server list when allowed; login type 1 only gets a message; otherwise
                // a credentials input frame is shown whose confirm Label is chatButton (command
                // 37).
                if (Game.canChangeServer()) {
                    showServerList();
                    return;
                }
                if (Game.loginType == 1) {
                    Game.showMessage(Strings.serverLocked);
                    break;
                }
                this.dialog = Game.createInputFrame(Strings.credentialsTitle, Strings.changeServer, this.chatButton);
                Game.showScreen(this.dialog);
                return;
            case 37: {
                // Reads every field of the frame but sends only the first two, and only when at
                // least two exist; the notice is shown even when nothing was sent.
                if (this.dialog.fields != null) {
                    String[] params = new String[this.dialog.fields.length];
                    for (int index = 0; index < this.dialog.fields.length; index++) {
                        params[index] = this.dialog.fields[index].getText();
                    }
                    if (params.length >= 2) {
                        Network.getInstance().sendCredentials(params[0], params[1]);
                    }
                }
                Game.showMessage(Strings.credentialsSent);
                return;
            }
            case 38:
                Game.showConfirm(Strings.mapConfirm, this.mapButton, true);
                return;
            case 39: {
                ObjectList vector = new ObjectList();
                vector.addElement(Game.localPlayer.tradeButton);
                vector.addElement(Game.localPlayer.lootButton);
                Game.screenStack.showList(vector, 2, Strings.friends);
                return;
            }
            case 40:
                // Any monsterState other than 1 sends request 9, shows a notice and resets the
                // state to 0; with state 1 and monster data the tabbed screen is created on first
                // use and then opened.
                if (Player2.monsterState != 1) {
                    Network.getInstance().sendMonsterRequest((byte) 9, "", 0, (byte) 0);
                    Game.showNotice(Strings.monsterNotice, true);
                    Player2.monsterState = 0;
                    return;
                }
                if (session.monsterData != null) {
                    if (Game.tabbedScreen == null) {
                        Game.tabbedScreen = new TabbedScreen(session.monsterData);
                    }
                    Game.tabbedScreen.open(this);
                    return;
                }
                break;
            case 41:
                if (selected != null) {
                    Network.getInstance().sendMonsterRequest((byte) 10, "", selected.entityId, (byte) 0);
                    return;
                }
                break;
            case 42:
                if (selected != null && selected.monsterData != null) {
                    Network.getInstance().sendMonsterRequest((byte) 11, "", selected.monsterData.id, (byte) 0);
                    return;
                }
                break;
            case 43:
                showNames = !showNames;
                return;
            case 44:
                Network.getInstance().sendToggle((byte) 0, (byte) i2);
                return;
            case 45:
                Network.getInstance().sendToggle((byte) 1, (byte) i2);
                return;
            case 46: {
                // An exception while reading or formatting leaves the empty string, and a code of
                // 10 characters or fewer is reported as no code.
                String readCode = "";
                try {
                    readCode = GameMidlet.formatCode(GameMidlet.readCode());
                } catch (Exception e) {
                }
                if (readCode != null && readCode.length() > 10) {
                    Game.showMessage(readCode);
                    return;
                }
                Game.showMessage(Strings.noCode);
                return;
            }
            case 47:
                // Sends the name of the first player in list order that is not the session, then
                // stops.
                for (int index = 0; index < players.size(); index++) {
                    Player3 p = (Player3) players.elementAt(index);
                    if (p != session) {
                        String name = p.displayName;
                        Network.getInstance().sendPlayerName(name);
                        return;
                    }
                }
                return;
            case 48:
                // No rolls shows a message, and a single roll is sent at once. With several, rolls
                // in state 0 are sent and all others are reset to state 0, so with one roll in
                // state 0 and one in state 1 the first press sends the first and the second press
                // sends the other.
                if (Player2.rolls.size() == 0) {
                    Game.showMessage(Strings.noRolls);
                    return;
                }
                if (Player2.rolls.size() == 1) {
                    for (int index = 0; index < Player2.rolls.size(); index++) {
                        RollEntry roll = (RollEntry) Player2.rolls.elementAt(index);
                        roll.send();
                    }
                    return;
                }
                for (int index = 0; index < Player2.rolls.size(); index++) {
                    RollEntry roll = (RollEntry) Player2.rolls.elementAt(index);
                    if (roll.state == 0) {
                        roll.send();
                    } else {
                        roll.state = 0;
                    }
                }
                return;
            case 49: {
                ObjectList vector;
                // mapType 10 offers emotes (command 50); other maps offer icons (command 51).
                if (GameData.mapType == 10) {
                    vector = buildEmoteMenu();
                } else {
                    vector = buildIconMenu();
                }
                Game.screenStack.showList(vector, 2, Strings.spin);
                return;
            }
            case 50: {
                // Chat channel 0 uses level 4 and any other uses 3; the emote is also added at the
                // top of the local chat log right away.
                int level = 3;
                if (Player2.chatChannel == 0) {
                    level = 4;
                }
                Network.getInstance().sendEmote((byte) 2, (byte) i2, (byte) level, session.displayName);
                ChatMessage emote = new ChatMessage(new StringBuffer().append(session.displayName).append(": ").append(Strings.emotes[i2]).toString(), (byte) level);
                ChatLog.messages.add(emote, 0);
                return;
            }
            case 51:
                // Out-of-range indexes do nothing; a valid one is stored as pendingMessage and
                // sent as a command.
                if (i2 >= 0 && i2 < Strings.icons.length) {
                    session.pendingMessage = Strings.icons[i2];
                    Network.getInstance().sendCommand(Strings.icons[i2]);
                    return;
                }
                break;
            case 52:
                if (selected != null) {
                    Network.getInstance().sendTargetAction(PacketHandler.targetMode, selected.entityId, selected.teamType);
                    return;
                }
                break;
            case 53:
                if (selected != null) {
                    Network.getInstance().sendCommand(new StringBuffer().append("ops lockchat ").append(selected.displayName).toString());
                    return;
                }
                break;
            case 54:
                if (selected != null) {
                    Network.getInstance().sendReport((byte) 0, selected.entityId, (byte) i2);
                    return;
                }
                break;
            case 55:
                lockChat = !lockChat;
                DataChecksum.saveChatLock();
                return;
            case 56:
                if (i2 >= 0 && i2 < GameMidlet.serverAddresses.length) {
                    return;
                }
                break;
            case 57: {
                FriendsScreen friendsScreen = new FriendsScreen();
                friendsScreen.init();
                Game.pushScreen(friendsScreen);
                return;
            }
            case 58:
                if (selected != null) {
                    Network.getInstance().sendTargetAction((byte) 2, selected.entityId, selected.teamType);
                    return;
                }
                break;
            case 59:
                Network.getInstance().sendSpecial((byte) -91, (byte) 0);
                break;
            default:
                break;
        }
    }

    /**
     * Lists GameMidlet.serverNames with command 56 and the server index as argument.
     */
    private void showServerList() {
        ObjectList servers = new ObjectList();
        for (int m = 0; m < GameMidlet.serverNames.length; m++) {
            Label l = new Label(GameMidlet.serverNames[m], 56, m, this);
            l.setIcon(PacketHandler2.serverIcons, 1, 7, 2);
            servers.addElement(l);
        }
        Game.screenStack.showList(servers, 2, Strings.changeServer);
    }

    /**
     * Entries carry their index so command 50 can look up Strings.emotes[i2].
     */
    private ObjectList buildEmoteMenu() {
        ObjectList list = new ObjectList();
        for (int i = 0; i < Strings.emotes.length; i++) {
            list.addElement(new Label(Strings.emotes[i], 50, i, this));
        }
        return list;
    }

    /**
     * Entries carry their index, which command 51 bounds-checks against Strings.icons.
     */
    private ObjectList buildIconMenu() {
        ObjectList list = new ObjectList();
        for (int i = 0; i < Strings.icons.length; i++) {
            list.addElement(new Label(Strings.icons[i], 51, i, this));
        }
        return list;
    }

    /**
     * Rebuilds the options entries from current state on each call, creating fresh party, quest,
     * action-sound and effect Labels and updating the text of the shared names and lock-chat
     * Labels. The order is inventory, quest alerts, party alerts, help, names, then the effect
     * entry when Player2.effectLevel is at least 0, action sound and chat lock.
     */
    private ObjectList buildOptionsMenu() {
        ObjectList menu = new ObjectList();
        this.partyMenuButton = new Label(new StringBuffer().append(Strings.offPrefix).append(Strings.partyAlerts).toString(), 25, this);
        if (Player2.partyAlert) {
            this.partyMenuButton.text = new StringBuffer().append(Strings.onPrefix).append(Strings.partyAlerts).toString();
            this.partyMenuButton.checked = true;
        }
        this.questMenuButton = new Label(new StringBuffer().append(Strings.offPrefix).append(Strings.questAlerts).toString(), 18, this);
        if (Player2.questAlert) {
            this.questMenuButton.text = new StringBuffer().append(Strings.onPrefix).append(Strings.questAlerts).toString();
            this.questMenuButton.checked = true;
        }
        if (showNames) {
            this.sortButton.text = new StringBuffer().append(Strings.onPrefix).append(Strings.showNames).toString();
        } else {
            this.sortButton.text = new StringBuffer().append(Strings.offPrefix).append(Strings.showNames).toString();
        }
        menu.addElement(new Label(Strings.inventory, 19, this));
        menu.addElement(this.questMenuButton);
        menu.addElement(this.partyMenuButton);
        menu.addElement(this.helpButton);
        menu.addElement(this.sortButton);
        // The Label's argument is the value command 44 sends: a setting of 0 shows on and sends 1,
        // any other setting shows off and sends 0; the effect entry does the same with command 45.
        this.actionSoundButton = new Label(new StringBuffer().append(Strings.onPrefix).append(Strings.actionSound).toString(), 44, 1, this);
        if (session.actionSoundSetting != 0) {
            this.actionSoundButton = new Label(new StringBuffer().append(Strings.offPrefix).append(Strings.actionSound).toString(), 44, 0, this);
        }
        if (Player2.effectLevel >= 0) {
            this.effectButton = new Label(new StringBuffer().append(Strings.onPrefix).append(Strings.effectsOption).toString(), 45, 1, this);
            if (session.effectSetting != 0) {
                this.effectButton = new Label(new StringBuffer().append(Strings.offPrefix).append(Strings.effectsOption).toString(), 45, 0, this);
            }
            menu.addElement(this.effectButton);
        }
        menu.addElement(this.actionSoundButton);
        if (lockChat) {
            this.lockChatButton.text = new StringBuffer().append(Strings.onPrefix).append(Strings.lockChat).toString();
        } else {
            this.lockChatButton.text = new StringBuffer().append(Strings.offPrefix).append(Strings.lockChat).toString();
        }
        menu.addElement(this.lockChatButton);
        return menu;
    }

    /**
     * Pushes a rebuilt options list into Game.chatPanel so toggled alert labels show their new
     * state at once.
     */
    private void refreshOptionsMenu() {
        Game.chatPanel.setItems(buildOptionsMenu());
    }

    /**
     * Stops the session player's movement first, then lists the social and game commands; the
     * character entry needs pets and the bank entry needs monster data.
     */
    public final ObjectList buildMainMenu() {
        session.stopMoving();
        ObjectList set = new ObjectList();
        set.addElement(this.whisperButton);
        set.addElement(this.ignoreButton);
        set.addElement(this.rollButton);
        set.addElement(this.spinButton);
        set.addElement(this.specialRequestButton);
        set.addElement(this.zoomButton);
        set.addElement(this.friendsButton);
        if (Player2.pets.size() > 0) {
            set.addElement(this.characterButton);
        }
        if (session.monsterData != null) {
            set.addElement(this.bankButton);
        }
        set.addElement(this.itemButton);
        set.addElement(this.questButton);
        set.addElement(this.emoteButton);
        set.addElement(this.gameMenuButton);
        return set;
    }

    /**
     * Applies screen shake and the camera translation, then paints one of four scenes: the rain
     * scene when weatherMode is set, the world when GameData.inWorld, or the background or
     * cutscene for map types 5 and 8; hud.paintTop runs last in every case.
     */
    public final void drawScene(Graphics g) {
        shakeX = 0;
        shakeY = 0;
        // Above 100 the timer gives vertical shake only and is set to 0 on reaching 101, ending at
        // -1 after the decrement; starting from 150 that is 50 frames. At 100 or below both axes
        // shake until it reaches 0.
        if (GameData.shakeTimer > 0) {
            if (GameData.shakeTimer > 100) {
                shakeY = Rng.nextSigned(3);
                if (GameData.shakeTimer == 101) {
                    GameData.shakeTimer = 0;
                }
            } else {
                shakeY = Rng.nextSigned(3);
                shakeX = Rng.nextBetween(0, 2);
            }
            GameData.shakeTimer--;
        }
        g.translate(shakeX, shakeY);
        // Subtracting the viewport after the shake makes all later coordinates world positions;
        // the rain scene adds viewport.x and viewport.y back to pin its bands to the screen.
        g.translate(-viewport.x, -viewport.y);
        if (weatherMode != 0) {
            int i;
            g.setColor(-13499120);
            // The rain scene paints flat colour bands around a line three quarters down the
            // screen: a band rainSpacing above and below it, a thinner inner band, edge strips,
            // and 1 px lines every 12 px.
            g.fillRect(viewport.x, viewport.y, Display.width, Display.height);
            g.setColor(-697986);
            g.fillRect(viewport.x, (viewport.y + ((Display.height / 4) * 3)) - rainSpacing, Display.width, rainSpacing << 1);
            g.setColor(-690283);
            g.fillRect(viewport.x, (viewport.y + ((Display.height / 4) * 3)) - (rainSpacing / 2), Display.width, rainSpacing);
            g.setColor(-3534275);
            g.fillRect(viewport.x, ((viewport.y + ((Display.height / 4) * 3)) - rainSpacing) - 8, Display.width, 8);
            g.fillRect(viewport.x, (viewport.y + ((Display.height / 4) * 3)) + rainSpacing, Display.width, 8);
            g.setColor(-5238730);
            g.fillRect(viewport.x, ((viewport.y + ((Display.height / 4) * 3)) - rainSpacing) - 12, Display.width, 4);
            g.fillRect(viewport.x, ((viewport.y + ((Display.height / 4) * 3)) + rainSpacing) + 8, Display.width, 4);
            g.setColor(-814166);
            for (int y = ((Display.height / 4) * 3) - rainSpacing - 12; y < ((Display.height / 4) * 3) + rainSpacing + 12; y += 12) {
                g.fillRect(viewport.x, viewport.y + y, Display.width, 1);
            }
            for (int i2 = 0; i2 < rainDrops.size(); i2++) {
                Particle p = (Particle) rainDrops.elementAt(i2);
                // Only drops with style 0 or 1 are painted; the others still move in update.
                if (p.style <= 1) {
                    g.setColor(p.color);
                    g.fillRect((viewport.x + p.x) - (p.width / 2), (viewport.y + p.y) - (p.height / 2), p.width, p.height);
                }
            }
            // Rain mode draws only effects owned by the session player, those at layer -1 under
            // the players and those at layer 0 or above over them.
            for (i = 0; i < effects.size(); i++) {
                Actor2 effect = (Actor2) effects.elementAt(i);
                if (effect != null && effect.owner != null && effect.owner == session && effect.layer == -1 && !effect.finished && !effect.recyclable) {
                    effect.paint(g);
                }
            }
            Rng.sortByDepth(players);
            for (i = 0; i < players.size(); i++) {
                Player3 player = (Player3) players.elementAt(i);
                // Other players appear only while flagged visibleInWeather, which clearRain
                // resets.
                if (!player.removed && (player.visibleInWeather || player == session)) {
                    player.paint(g);
                }
            }
            for (i = 0; i < effects.size(); i++) {
                Actor2 effect = (Actor2) effects.elementAt(i);
                if (effect != null && effect.owner != null && effect.owner == session && effect.layer >= 0 && !effect.finished && !effect.recyclable) {
                    effect.paint(g);
                }
            }
        } else if (GameData.inWorld) {
            drawWorld(g);
        } else if (GameData.mapType == 5) {
            Background.paint(g);
        } else if (GameData.mapType == 8) {
            Cutscene.paint(g);
        }
        hud.paintTop(g);
    }

    /**
     * Returns false for null; otherwise a player is drawable when Player3.isInView or its own
     * isOnScreen accepts it. update also uses it to age off-screen teamType 0 players.
     */
    private static boolean canDraw(Player3 o) {
        if (o == null) {
            return false;
        }
        if (Player3.isInView(o)) {
            return true;
        }
        if (o.isOnScreen()) {
            return true;
        }
        return false;
    }

    /**
     * Paints the visible elements of GameData.layers[index] in list order, leaving activeFg on the
     * last element.
     */
    private static void drawLayer(Graphics g, int index) {
        for (int i = 0; i < GameData.layers[index].size(); i++) {
            activeFg = (Element) GameData.layers[index].elementAt(i);
            if (activeFg.isVisible()) {
                activeFg.paint(g);
            }
        }
    }

    /**
     * Paints back to front: map effects below, boss tasks, layers 0 and 1, tiles, darkness, map
     * effects above, overlay, blood, marks, markers, layer 2, low effects and sprite backs, then
     * players merged with layer 3 by depth, then arrows, effects, floating numbers, layers 4 and
     * 5, target info, chat bubbles and the HUD. Anything moved earlier in this sequence ends up
     * behind what follows.
     */
    private void drawWorld(Graphics g) {
        int i;
        if (Game.mapEffects != null) {
            Game.mapEffects.paintBelow(g);
        }
        for (i = 0; i < bossEffects.size(); i++) {
            ((Task) bossEffects.elementAt(i)).paint(g, viewport.x);
        }
        drawLayer(g, 0);
        drawLayer(g, 1);
        Game.tileMap.paint(g);
        // Darkens the whole map at 24 px per tile, so 50 columns give 1200 px; otherwise a
        // positive clipW limits the darkness to a spotlight.
        if (this.clipFull) {
            g.fillDarkRect(0, 0, Game.tileMap.columns * 24, Game.tileMap.rows * 24, this.clipColor);
        } else if (this.clipW > 0) {
            g.fillSpotlight(this.clipX, this.clipY, this.clipW, this.clipH, this.clipColor);
        }
        if (Game.mapEffects != null) {
            Game.mapEffects.paintAbove(g);
        }
        if (overlayLayer != null) {
            overlayLayer.paintTop(g);
        }
        for (i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.elementAt(i);
            // Only kind 0 particles are painted; the sheet frame is variant * 3 + frame, so
            // variant 1 at frame 2 uses frame 5.
            if (pt.kind == 0) {
                PacketHandler2.bloodSheet.drawFrame((pt.variant * 3) + pt.frame, pt.x, pt.y, pt.style, 3, g);
            }
        }
        ChatLog.paintMarks(g);
        // On mapType 10, except on low-end devices, each on-screen player without markerHidden
        // gets the marker drawn twice at the head, left of headX and right of it with transform 2;
        // the image is loaded and prepared on first use.
        if (GameData.mapType == 10 && !Game.lowEndDevice) {
            for (i = 0; i < players.size(); i++) {
                Player3 player = (Player3) players.elementAt(i);
                if (player.isOnScreen() && !player.markerHidden) {
                    if (ChatLog.markerImage == null) {
                        ChatLog.markerImage = ResourceLoader.load("/interface/lol11.png");
                        ChatLog.markerImage.prepare();
                    }
                    g.drawRegion(ChatLog.markerImage, 0, 0, ChatLog.markerImage.width, ChatLog.markerImage.height, 0, player.headX - (ChatLog.markerImage.width / 2), player.headY, 3);
                    g.drawRegion(ChatLog.markerImage, 0, 0, ChatLog.markerImage.width, ChatLog.markerImage.height, 2, player.headX + (ChatLog.markerImage.width / 2), player.headY, 3);
                }
            }
        }
        drawLayer(g, 2);
        for (i = 0; i < effects.size(); i++) {
            Actor2 effect = (Actor2) effects.elementAt(i);
            if (effect != null && effect.layer == -1 && !effect.finished && !effect.recyclable) {
                effect.paint(g);
            }
        }
        for (i = 0; i < sprites.size(); i++) {
            Codec sprite = (Codec) sprites.elementAt(i);
            if (sprite != null) {
                sprite.paintBack(g);
            }
        }
        // Players are sorted first so the merge below walks both lists in ascending depth; layer 3
        // is kept sorted by addEffectPair and the reload step in update.
        Rng.sortByDepth(players);
        this.playerIndex = 0;
        this.fgIndex = 0;
        // Sentinels at depth 10000: once one list is used up, the other keeps being compared
        // against its sentinel and drains, so real positions must stay below that depth.
        this.defaultPlayer.posY = 10000;
        defaultFg.depth = 10000;
        // Merge players and foreground objects by depth so they overlap correctly.
        while (this.playerIndex < players.size() || this.fgIndex < GameData.layers[3].size()) {
            try {
                this.currentPlayer = this.defaultPlayer;
                activeFg = defaultFg;
                if (this.playerIndex < players.size()) {
                    this.currentPlayer = (Player3) players.elementAt(this.playerIndex);
                }
                if (this.fgIndex < GameData.layers[3].size()) {
                    activeFg = (Element) GameData.layers[3].elementAt(this.fgIndex);
                }
                // A foreground element is painted before the current player when the player's
                // depth (posY + depthOffset) reaches the element's depth, plus
                // GameData.layerOffset unless layerType is 1. Example: player at 200, element at
                // 180, offset 10, layerType 0: 200 >= 190, so the element is painted and the same
                // player is compared with the next element.
                if (activeFg != null
                        && (activeFg.layerType == 1 || this.currentPlayer.posY + this.currentPlayer.depthOffset >= activeFg.depth + GameData.layerOffset)
                        && (activeFg.layerType != 1 || this.currentPlayer.posY + this.currentPlayer.depthOffset >= activeFg.depth)) {
                    this.fgIndex++;
                    if (activeFg.isVisible()) {
                        activeFg.paint(g);
                    }
                    continue;
                }
                this.playerIndex++;
                // A null layer-3 entry is skipped along with the player so the loop still
                // advances.
                if (activeFg == null) {
                    this.fgIndex++;
                }
                if (canDraw(this.currentPlayer)) {
                    this.currentPlayer.paint(g);
                }
            } catch (Exception e) {
            }
        }
        if (mapOverlay != null) {
            mapOverlay.paint(g);
        }
        // Arrows step along dx and dy by Game.tick % 6, so each loops through six positions; tick
        // 14 with dx 2 shifts by 4 px.
        for (i = 0; i < GameData.arrows.size(); i++) {
            Particle pt = (Particle) GameData.arrows.elementAt(i);
            g.drawRegion(PacketHandler2.arrowImage, 0, 0, 12, 16, GameData.arrowTransforms[pt.style], pt.x + ((Game.tick % 6) * pt.dx), pt.y + ((Game.tick % 6) * pt.dy), 3);
            PacketHandler2.drawOutlinedText(g, pt.text, pt.textX + ((Game.tick % 6) * pt.dx), pt.textY + ((Game.tick % 6) * pt.dy), pt.age);
        }
        for (i = 0; i < effects.size(); i++) {
            Actor2 effect = (Actor2) effects.elementAt(i);
            if (effect != null && effect.layer == 0 && !effect.finished && !effect.recyclable) {
                effect.paint(g);
            }
        }
        for (i = 0; i < sprites.size(); i++) {
            Codec sprite = (Codec) sprites.elementAt(i);
            if (sprite != null) {
                sprite.paintFront(g);
            }
        }
        // Floating numbers are painted in two passes so layer 1 entries sit above layer 0.
        for (i = 0; i < numbers.size(); i++) {
            Actor2 effect = (Actor2) numbers.elementAt(i);
            if (effect != null && effect.layer == 0 && !effect.finished && !effect.recyclable) {
                effect.paint(g);
            }
        }
        for (i = 0; i < numbers.size(); i++) {
            Actor2 effect = (Actor2) numbers.elementAt(i);
            if (effect != null && effect.layer == 1 && !effect.finished && !effect.recyclable) {
                effect.paint(g);
            }
        }
        if (Game.eventOverlay != null) {
            Game.eventOverlay.paint(g);
        }
        drawLayer(g, 4);
        drawLayer(g, 5);
        for (i = 0; i < effects.size(); i++) {
            Actor2 effect = (Actor2) effects.elementAt(i);
            if (effect != null && effect.layer == 1 && !effect.finished && !effect.recyclable) {
                effect.paint(g);
            }
        }
        // Target marker and info need layer 1 shown and mode 0; teamType 0 or 2 get the marker,
        // and 0 or 1 get the info unless state is 4.
        if (!isLayerHidden((byte) 1) && target != null && mode == 0) {
            if (target.teamType == 0 || target.teamType == 2) {
                target.drawMarker(g, target.highlightFrame, 1);
            }
            if (target.state != 4 && (target.teamType == 0 || target.teamType == 1)) {
                target.drawInfo(g);
            }
        }
        if (!isLayerHidden((byte) 2)) {
            for (int k = 0; k < players.size(); k++) {
                Player3 fh = (Player3) players.elementAt(k);
                // Chat bubbles are shown for every player except the session's own while
                // Player2.busy.
                if ((fh != session || !Player2.busy) && fh.chatBubble != null) {
                    fh.chatBubble.paint(g);
                }
            }
        }
        ChatLog.paintNotices(g, true);
        // All HUD parts below are drawn only while this screen is the active one.
        if (Game.activeScreen == this) {
            if (mode == 0) {
                if (GameData.mapType != 3 && !isLayerHidden((byte) 1)) {
                    ChatLog.paintStatus(g);
                }
                Game.paintOverlay(g);
                // The HUD panel needs Game.localPlayer to be the active screen, a map type other
                // than 3, layer 1 shown, and no chat panel, dialog or open tabbed screen.
                if (Game.activeScreen == Game.localPlayer && GameData.mapType != 3 && !isLayerHidden((byte) 1) && !Game.chatPanel.visible
                        && Game.activeDialog == null && Game.tabbedScreenOpen == null) {
                    ChatLog.beginHud(g, 0, 0);
                    hud.paint(g);
                    ChatLog.endHud(g);
                }
                // Map type 3 shows a progress bar and status text in place of the player bars.
                if (GameData.mapType == 3) {
                    ChatLog.paintProgress(g, GameData.progress, GameData.progressMax, Display.centerX - 47, Display.height / 8, 100, 12, 15);
                    Fonts.regular.drawString(g, Player2.statusText, Display.centerX, (Display.height / 8) - 10, 2);
                } else if (!isLayerHidden((byte) 1)) {
                    // Spectators see ChatLog.paintSpectator for the session and focusPlayer
                    // instead of bars and info.
                    if (!spectating) {
                        ChatLog.paintPlayerBars(g);
                        boolean drawHint = true;
                        if (Game.hideHints) {
                            drawHint = false;
                        }
                        ChatLog.paintInfo(g, 3, 3 + yOffset, drawHint, Fonts.hint);
                    } else {
                        ChatLog.paintSpectator(g, session, focusPlayer);
                    }
                }
            } else if (Game.activeScreen == Game.localPlayer && !Game.chatPanel.visible && Game.activeDialog == null) {
                Game.paintOverlay(g);
                ChatLog.paintModeBar(g);
                if (Game.demoMode) {
                    super.drawTopBar(g);
                }
            }
            Game.paintOverlay(g);
            if (!isLayerHidden((byte) 1)) {
                hud.paintChat(g);
            }
            if (Game.activeDialog == null && Game.tabbedScreenOpen == null && !Game.chatPanel.visible) {
                if (Game.demoMode) {
                    drawTopBar(g);
                } else {
                    drawBottomBar(g);
                }
            }
            ChatLog.paintPopups(g);
            // The clock line is centred using ChatLog.clockWidth and skipped while a ChatLog
            // overlay is up.
            if (ChatLog.overlay == null) {
                ChatLog.paintInfo(g, Display.centerX - (ChatLog.clockWidth / 2), 0 + yOffset, false, ChatLog.clockFont);
            }
            if (!isLayerHidden((byte) 1)) {
                // Each boss panel is right-aligned 2 px from the edge at boss.top + yOffset; the
                // icon cycles through three frames every 3 ticks (12 to 14 for kind 0, 15 to 17
                // otherwise), and 44 px HP and MP bars follow 13 and 18 px down, centred, e.g. at
                // left + 28 for width 100.
                for (i = 0; i < bossEffects.size(); i++) {
                    Task boss = (Task) bossEffects.elementAt(i);
                    int top = boss.top + yOffset;
                    int left = Display.width - boss.width - 2;
                    int titleWidth = Fonts.regular.stringWidth(boss.title);
                    PacketHandler2.drawPanel(g, left, top - 1, boss.width, 26);
                    if (boss.kind == 0) {
                        PacketHandler2.iconSheet.drawFrame(12 + Game.tick / 3 % 3, left + boss.width / 2 - titleWidth / 2 - 4, top + 6, 0, 3, g);
                    } else {
                        PacketHandler2.iconSheet.drawFrame(15 + Game.tick / 3 % 3, left + boss.width / 2 - titleWidth / 2 - 4, top + 6, 0, 3, g);
                    }
                    PacketHandler2.drawOutlinedText(g, boss.title, left + boss.width / 2 + 6, top, 2);
                    top += 13;
                    ChatLog.paintBar(g, (byte) 1, boss.hp, boss.hpMax, left + (boss.width - 44) / 2, top, 10, 4, 44, -1, false, 0, false, 0);
                    top += 5;
                    ChatLog.paintBar(g, (byte) 2, boss.mp, boss.mpMax, left + (boss.width - 44) / 2, top, 10, 4, 44, -1, false, 0, false, 0);
                }
            }
        }
    }

    /**
     * Advances one frame. Outside the world it runs only the background, or for map type 8 the
     * cutscene plus queued object moves. In the world it ticks overlays and boss tasks, applies
     * queued moves and hit packets, updates and prunes players, sprites and effects, places the
     * camera, promotes queued effects, ages particles and rain, and runs the tutorial,
     * cache-release and map-reload timers.
     */
    public final void update() {
        if (!GameData.inWorld) {
            if (GameData.mapType == 5) {
                Background.update();
            }
            if (GameData.mapType == 8) {
                Cutscene.update();
                while (0 < objMoves.size()) {
                    ParticleEffect obj = (ParticleEffect) objMoves.elementAt(0);
                    if (!obj.removed) {
                        applyObjUpdate(obj);
                    }
                    objMoves.removeElementAt(0);
                }
                return;
            }
            return;
        }
        if (Game.eventOverlay != null) {
            Game.eventOverlay.update();
        }
        for (int b = 0; b < bossEffects.size(); b++) {
            ((Task) bossEffects.elementAt(b)).update();
        }
        if (ChatLog.fadeCounter > -5) {
            ChatLog.updateFade();
        }
        if (Game.mapEffects != null) {
            Game.mapEffects.tick();
            Game.mapEffects.update();
        }
        // Only layer-3 elements with layerType 1 are animated here.
        for (int i = 0; i < GameData.layers[3].size(); i++) {
            Element element = (Element) GameData.layers[3].elementAt(i);
            if (element.layerType == 1 || element.layerType == 1) {
                element.update();
            }
        }
        // Moves are consumed from the head; entries flagged by markObjRemoved are dropped without
        // being applied.
        while (0 < objMoves.size()) {
            ParticleEffect pa = (ParticleEffect) objMoves.elementAt(0);
            if (!pa.removed) {
                applyObjUpdate(pa);
            }
            objMoves.removeElementAt(0);
        }
        try {
            // Each packet holds a short id and byte kind of the hit player, int HP and max, short
            // skill id and byte entry count, then per entry a short id, byte type, int damage, an
            // extra int only when packet.type is 0, int value, byte hit count and three shorts per
            // hit.
            while (0 < objFires.size()) {
                Packet packet = (Packet) objFires.elementAt(0);
                try {
                    Player3 player;
                    // Effects disabled, an unknown player, or on a low-end device another player
                    // 240 px or more from the session ends the drain for this update without
                    // removing the head packet.
                    if (!Settings.effectsEnabled
                            || (player = Player3.find((int) packet.reader().readShort(), packet.reader().readByte())) == null
                            || Game.lowEndDevice && session != player
                                    && Player3.distance(session.posX, session.posY, player.posX, player.posY) >= 240) {
                        break;
                    }
                    // The flash starts only when the previous hit timer has run out, and each hit
                    // resets the timer to 150.
                    if (player.hitTimer <= 0) {
                        player.hitFlash = 20;
                    }
                    player.hitTimer = 150;
                    player.levelHpBase = packet.reader().readInt();
                    player.hpMax = packet.reader().readInt();
                    short skillId = packet.reader().readShort();
                    byte count = packet.reader().readByte();
                    // A zero or negative entry count drops the packet without casting a skill.
                    if (count <= 0) {
                        objFires.removeElementAt(0);
                        continue;
                    }
                    ObjectList tamage = new ObjectList();
                    for (int n = 0; n < count; n++) {
                        short entryId = packet.reader().readShort();
                        byte entryType = packet.reader().readByte();
                        SpawnEntry entry = new SpawnEntry(entryId, entryType);
                        int damage = packet.reader().readInt();
                        int extra = 0;
                        if (packet.type == 0) {
                            extra = packet.reader().readInt();
                        }
                        int value = packet.reader().readInt();
                        byte hitCount = packet.reader().readByte();
                        entry.hitIds = new int[hitCount];
                        entry.hitValues = new int[hitCount];
                        entry.hitFlags = new int[hitCount];
                        for (int k = 0; k < hitCount; k++) {
                            entry.hitIds[k] = packet.reader().readShort();
                            entry.hitValues[k] = packet.reader().readShort();
                            entry.hitFlags[k] = packet.reader().readShort();
                        }
                        entry.setDamage(damage, value, extra);
                        tamage.addElement(entry);
                    }
                    player.castSkill(new SkillCast((short) -1, skillId), tamage);
                } catch (Exception e) {
                }
                // A parse exception is swallowed and the packet is still removed, so one bad
                // packet does not stop the ones behind it.
                objFires.removeElementAt(0);
            }
        } catch (Exception e2) {
        }
        for (int i = 0; i < players.size(); i++) {
            Player3 player2 = (Player3) players.elementAt(i);
            if (player2 != null && !player2.removed) {
                player2.update();
                player2.sortDepth = player2.posY + player2.depthOffset;
                if (player2.teamType == 0) {
                    // Off-view teamType 0 players count up in shieldValue each update, 1000 in a
                    // row flags them removed, and coming back into view resets the count.
                    if (canDraw(player2)) {
                        player2.shieldValue = 0;
                    } else {
                        player2.shieldValue++;
                        if (player2.shieldValue >= 1000) {
                            player2.removed = true;
                        }
                    }
                    // While spectating, the first non-session teamType 0 player seen becomes the
                    // focus.
                    if (spectating && player2 != session && focusPlayer == null) {
                        focusPlayer = player2;
                    }
                }
            } else if (Game.lowEndDevice) {
                // Removed or null entries are dropped at once on low-end devices; elsewhere they
                // keep updating for their lingerTicks and are dropped after. The index steps back
                // after each removal.
                players.removeElementAt(i);
                i--;
            } else if (player2 != null && player2.lingerTicks > 0) {
                player2.lingerTicks--;
                player2.update();
                player2.sortDepth = player2.posY + player2.depthOffset;
            } else {
                players.removeElementAt(i);
                i--;
            }
        }
        for (int i = 0; i < sprites.size(); i++) {
            Codec sprite = (Codec) sprites.elementAt(i);
            if (sprite != null) {
                sprite.update();
                if (sprite.done) {
                    // The index is stepped back after removal so the sprite following a
                    // finished one still updates this frame.
                    sprites.removeElementAt(i);
                    i--;
                }
            }
        }
        // effectCount is rebuilt every frame from the active effects and read by isSpecialMap.
        effectCount = 0;
        for (int i = 0; i < effects.size(); i++) {
            Actor2 effect = (Actor2) effects.elementAt(i);
            if (effect != null && !effect.finished) {
                // Recyclable effects stay in the list without updating so findFreeSlot can place
                // new ones in front of them; finished or null entries are removed.
                if (!effect.recyclable) {
                    effectCount++;
                    effect.update();
                }
            } else {
                effects.removeElementAt(i);
                i--;
            }
        }
        // Numbers are updated but not removed here; unloadImages finishes the recyclable ones.
        for (int i = 0; i < numbers.size(); i++) {
            Actor2 number = (Actor2) numbers.elementAt(i);
            if (number != null && !number.finished && !number.recyclable) {
                number.update();
            }
        }
        // countdown steps down once per frame, and reaching 0 clears the centre command only when
        // it is still nextTargetButton.
        if (countdown > 0 && --countdown == 0 && centerCommand == nextTargetButton) {
            centerCommand = null;
        }
        // Camera target: the drag position while dragging; in mode 0 and not suspended, another
        // player during a countdown or else the session; in other modes cursorTarget or the drag
        // position. Following puts the player at half width and two thirds down: on a 240 by 320
        // display the view goes to x - 120, y - 212.
        if (dragging) {
            viewport.moveTo(dragStartX - dragOffsetX, dragStartY - dragOffsetY, isSpecialLevel());
        } else if (mode == 0) {
            if (!suspended) {
                boolean found = false;
                if (countdown > 0 && players.size() > 1) {
                    for (int l1 = 0; l1 < players.size(); l1++) {
                        Player3 player2 = (Player3) players.elementAt(l1);
                        // Map 59 looks for a teamType 1 player instead of any other player.
                        if (Game.tileMap.mapId == 59) {
                            if (player2.teamType == 1) {
                                viewport.moveTo(player2.posX - (Display.width / 2), player2.posY - ((Display.height / 3) << 1));
                                found = true;
                                break;
                            }
                        } else if (player2 != session) {
                            viewport.moveTo(player2.posX - (Display.width / 2), player2.posY - ((Display.height / 3) << 1));
                            found = true;
                            break;
                        }
                    }
                    // Built while it is null, except on map 59, and set as Game.localPlayer's
                    // centre command before that screen's stored reference is replaced by the
                    // decorated Label.
                    if (this.nextTargetButton == null && Game.tileMap.mapId != 59) {
                        this.nextTargetButton = new Label(Strings.invitePlayer, 47, this);
                        Game.localPlayer.centerCommand = Game.localPlayer.nextTargetButton;
                        Game.localPlayer.nextTargetButton = PacketHandler2.decorate(Game.localPlayer.nextTargetButton, 0);
                    }
                }
                if (!found) {
                    // Map type 7 places the session four fifths down instead, 256 px on a 320 px
                    // display.
                    if (GameData.mapType == 7) {
                        viewport.moveTo(session.posX - (Display.width / 2), session.posY - ((Display.height / 5) << 2));
                    } else {
                        viewport.moveTo(session.posX - (Display.width / 2), session.posY - ((Display.height / 3) << 1));
                    }
                }
            }
        } else if (cursorTarget == null) {
            viewport.moveTo(dragStartX - dragOffsetX, dragStartY - dragOffsetY, isSpecialLevel());
        } else {
            viewport.moveTo(cursorTarget.posX - (Display.width / 2), cursorTarget.posY - ((Display.height / 3) << 1));
        }
        viewport.update();
        // Dead targets are dropped together with the centre command.
        if (target != null && target.isDead()) {
            target = null;
            centerCommand = null;
        }
        // Only the entries present at the start are handled, so effects queued during this loop
        // wait a frame. Every handled entry leaves the queue, but only ready ones join effects, at
        // the index findFreeSlot returns.
        int queued = effectQueue.size();
        for (int l1 = 0; l1 < queued; l1++) {
            Actor2 ef = (Actor2) effectQueue.elementAt(0);
            if (ef.isReady()) {
                int slot = findFreeSlot(effects);
                if (slot == effects.size()) {
                    effects.addElement(ef);
                } else {
                    effects.insertElementAt(ef, slot);
                }
            }
            effectQueue.removeElementAt(0);
        }
        ChatLog.updateNotices();
        ChatLog.updateToasts();
        ChatLog.updatePopups();
        if (mapOverlay != null) {
            mapOverlay.update();
        }
        if (overlayLayer != null) {
            overlayLayer.animate();
        }
        // Kind 0 particles switch to frame 1 at four sixths and frame 2 at five sixths of
        // lifetime, so lifetime 18 gives ages 12 and 15. They are removed at their lifetime when
        // more than 20 exist, past one and a half lifetimes (27 here), or at age 100.
        for (int i = 0; i < particles.size(); i++) {
            Particle pt = (Particle) particles.elementAt(i);
            pt.age++;
            if (pt.kind == 0) {
                if (pt.age == (pt.lifetime / 6) << 2) {
                    pt.frame = 1;
                }
                if (pt.age == (pt.lifetime / 6) * 5) {
                    pt.frame = 2;
                }
                if ((pt.age >= pt.lifetime && particles.size() > 20) || pt.age > pt.lifetime + (pt.lifetime / 2) || pt.age >= 100) {
                    // removeElement plus i-- keeps the particle that shifts into this index from
                    // being skipped.
                    particles.removeElement(pt);
                    i--;
                }
            }
        }
        if (weatherMode != 0) {
            for (int i = 0; i < rainDrops.size(); i++) {
                Particle drop = (Particle) rainDrops.elementAt(i);
                drop.update();
                // Drops that pass 10 px beyond the left edge restart up to a quarter screen width
                // past the right edge, on a row near i * 10 + 5, and get new speed, size, colour
                // and style.
                if (drop.x < -10) {
                    drop.x = Display.width + Rng.nextInt(Display.width / 4);
                    drop.y = 5 + (i * 10) + Rng.nextSigned(4);
                    initRainDrop(drop);
                }
            }
        }
        // After 50 qualifying frames the tutorial state ends and the help command of
        // Game.localPlayer is activated.
        if (Game.tutorialState == 1) {
            if (Game.activeDialog == null && Game.activeScreen == this) {
                tutorialTicks++;
            }
            if (tutorialTicks >= 50) {
                Game.tutorialState = 0;
                Game.localPlayer.helpButton.activate();
            }
        }
        // Spreads cache releases over a 4000-tick cycle: group 1 at 3999, 2 at 1000, 3 at 2000, 4
        // at 3000, and the player list is sent at 2100.
        int phase = Game.tick % 4000;
        if (phase == 3999) {
            unloadImages(1);
        } else if (phase == 1000) {
            unloadImages(2);
        } else if (phase == 2000) {
            unloadImages(3);
        } else if (phase == 3000) {
            unloadImages(4);
        } else if (phase == 2100) {
            Network.getInstance().sendPlayerList(players);
        }
        // While the reload timer runs, a reloadCounter of 1000 forces a reload and resets the
        // counter, and when the timer drops to 10 the map reloads and every layer is resorted by
        // depth, ending the update.
        if (PacketHandler.reloadTimer > 0) {
            if (GameData.reloadCounter == 1000) {
                GameData.reloadCounter = 0;
                Game.tileMap.reload();
            }
            if (--PacketHandler.reloadTimer == 10) {
                Game.tileMap.reload();
                for (int i = 0; i < GameData.layers.length; i++) {
                    Rng.sortByDepth(GameData.layers[i]);
                }
                return;
            }
        }
    }

    /**
     * Gate for effects not owned by the session: false once effectCount exceeds 20 on a low-end
     * device or 100 anywhere, so 30 active effects block them only on low-end devices.
     */
    private static boolean isSpecialMap() {
        if (Game.lowEndDevice && effectCount > 20 || effectCount > 100) {
            return false;
        }
        return true;
    }

    /**
     * Flags every queued move with this id and kind so update and findObj ignore it; the entries
     * stay in the list until drained.
     */
    public static void markObjRemoved(short id, byte type) {
        for (int i = 0; i < objMoves.size(); i++) {
            ParticleEffect effect = (ParticleEffect) objMoves.elementAt(i);
            if (id == effect.id && effect.kind == type) {
                effect.removed = true;
            }
        }
    }

    /**
     * Releases resource caches by group, passing 120 to each release call and 240 for character
     * parts, then requests garbage collection. The branches form an else-if chain, so a call
     * releases one group and group 0 takes the first branch. Groups 1 and 3 also finish recyclable
     * effects and numbers, so update removes those effects and findFreeSlot stops choosing them.
     */
    public static void unloadImages(int group) {
        if (group == 0 || group == 1) {
            ResourceCache.releaseAll(Codec.cache, 120, false);
            ResourceCache.release(ResourceCache.effectImages, 120, false);
            ResourceCache.release(ResourceCache.effectFrames, 120, false);
            ResourceCache.release(ResourceCache.effectMasks, 120, false);
            for (int i = 0; i < effects.size(); i++) {
                Actor2 effect = (Actor2) effects.elementAt(i);
                if (effect.recyclable) {
                    effect.finished = true;
                }
            }
        } else if (group == 0 || group == 2) {
            ResourceCache.release(ResourceCache.bodyImages, 120, false);
            ResourceCache.release(ResourceCache.headImages, 120, false);
            CharPartLoader.release(CharPartLoader.parts, 240);
            ResourceCache.release(ResourceCache.weaponImages, 120, false);
        } else if (group == 0 || group == 3) {
            ResourceCache.release(ResourceCache.numberImages, 120, false);
            ResourceCache.release(ResourceCache.numberFrames, 120, false);
            ResourceCache.release(ResourceCache.iconImages, 120, false);
            ResourceCache.release(ResourceCache.iconFrames, 120, false);
            for (int i = 0; i < numbers.size(); i++) {
                Actor2 effect = (Actor2) numbers.elementAt(i);
                if (effect.recyclable) {
                    effect.finished = true;
                }
            }
        } else if (group == 0 || group == 4) {
            ResourceCache.release(ResourceCache.mapImages, 120, false);
            ResourceCache.release(ResourceCache.mapFrames, 120, false);
            ResourceCache.release(ResourceCache.tileImages, 120, false);
            ResourceCache.release(ResourceCache.tileFrames, 120, false);
        }
        System.gc();
    }

    /**
     * Unknown ids create an actor: kind 1 a Mob with a mob-info request, kinds 0 and 2 a ShipActor
     * facing 0 or 2 at random with a player-info request; other kinds are ignored. Known actors
     * react only when the update is at least syncThreshold from their last sync point: the session
     * takes it as a position correction, others not in state 2 or 4 and without a vehicle get a
     * new walk target.
     */
    private static void applyObjUpdate(ParticleEffect update) {
        Player3 player3 = Player3.find((int) update.id, update.kind);
        if (player3 == null) {
            if (update.kind == 1) {
                Player3 mob = new Mob(update.id, update.x, update.y);
                players.addElement(mob);
                Network.getInstance().requestMobInfo(update.id);
                mob.lastUpdate = Game.frameTime;
                return;
            }
            if (update.kind == 0 || update.kind == 2) {
                Player3 ship = new ShipActor(update.id, update.kind, "", update.x, update.y);
                ship.facing = Rng.nextInt(2) == 0 ? 0 : 2;
                players.addElement(ship);
                Network.getInstance().requestPlayerInfo(update.id);
                ship.lastUpdate = Game.frameTime;
                return;
            }
        } else if (Player3.distance(player3.syncX, player3.syncY, update.x, update.y) >= player3.syncThreshold) {
            if (player3 == session) {
                player3.syncX = update.x;
                player3.syncY = update.y;
                player3.positionCorrected = true;
                return;
            }
            if (player3.state != 2 && player3.state != 4 && player3.vehicle == null) {
                // A negative moveDelay becomes Game.tick % 10 + 1, a value from 1 to 10; tick 27
                // gives 8.
                if (player3.moveDelay < 0) {
                    player3.moveDelay = (Game.tick % 10) + 1;
                }
                player3.targetX = update.x;
                player3.targetY = update.y;
            }
        }
    }

    /**
     * Mode 0 passes keys to the session player; other modes scroll the free camera, and BaseScreen
     * input runs afterwards in both cases.
     */
    public final void handleInput() {
        if (mode == 0) {
            if (session != null) {
                session.handleKeys();
            }
        } else {
            boolean change = false;
            // One direction per frame, checked in the order 0, 2, 1, 3, each moving 10 px.
            if (Game.isKeyHeld(0)) {
                dragOffsetX += 10;
                change = true;
            } else if (Game.isKeyHeld(2)) {
                dragOffsetX -= 10;
                change = true;
            } else if (Game.isKeyHeld(1)) {
                dragOffsetY += 10;
                change = true;
            } else if (Game.isKeyHeld(3)) {
                dragOffsetY -= 10;
                change = true;
            }
            if (change) {
                dragTimer = 40;
                // The first scroll records the viewport as the start and zeroes the offsets, so
                // that frame does not move the view.
                if (!dragging) {
                    dragStartX = viewport.x;
                    dragStartY = viewport.y;
                    dragOffsetX = 0;
                    dragOffsetY = 0;
                    dragging = true;
                } else {
                    // Clamps dragStart - dragOffset into 0..maxX and 0..maxY; start 100 with
                    // offset 110 gives -10, so the offset becomes 100 and the view sits at 0.
                    if (dragStartX - dragOffsetX <= 0) {
                        dragOffsetX = dragStartX;
                    }
                    if (dragStartX - dragOffsetX >= viewport.maxX) {
                        dragOffsetX = dragStartX - viewport.maxX;
                    }
                    if (dragStartY - dragOffsetY <= 0) {
                        dragOffsetY = dragStartY;
                    }
                    if (dragStartY - dragOffsetY >= viewport.maxY) {
                        dragOffsetY = dragStartY - viewport.maxY;
                    }
                }
            }
        }
        super.handleInput();
    }

    /**
     * After BaseScreen's pass, routes input to Background on map types 5 and 8 outside the world,
     * or to the HUD when Game.localPlayer is the active screen, using the mode handler outside
     * mode 0.
     */
    public final void postUpdate() {
        super.postUpdate();
        if (!GameData.inWorld) {
            if (GameData.mapType == 5 || GameData.mapType == 8) {
                Background.handleInput();
            }
            return;
        }
        if (Game.activeScreen == Game.localPlayer) {
            if (mode == 0) {
                hud.handleInput();
                return;
            }
            hud.handleModeInput();
        }
    }

    /**
     * Adds the object to boats and to layer 3; without sort it stays at the end of layer 3 until
     * something resorts it, and the depth merge in drawWorld walks that list in order.
     */
    public static void addEffectPair(MapObject object, boolean sort) {
        boats.addElement(object);
        GameData.layers[3].addElement(object);
        if (sort) {
            Rng.sortByDepth(GameData.layers[3]);
        }
    }

    /**
     * Takes the object out of both lists that addEffectPair fills.
     */
    public static void removeSprite(MapObject object) {
        boats.removeElement(object);
        GameData.layers[3].removeElement(object);
    }

    public static void addPlayer(Player3 player) {
        players.addElement(player);
    }

    /**
     * Builds a Widget from spriteName alone; setId is not read.
     */
    public static Element createWidget(String setId, String spriteName) {
        Element widget = new Widget(spriteName);
        return widget;
    }

    /**
     * Flags every player removed except the session and teamType 10 actors whose ownerId is the
     * session's entity id, leaving update to prune them, empties boats and zeroes the darkness
     * settings on Game.localPlayer.
     */
    public static void resetGameWorld() {
        for (int i = 0; i < players.size(); i++) {
            Player3 player3 = (Player3) players.elementAt(i);
            if (player3 != session && (player3.teamType != 10 || player3.ownerId != session.entityId)) {
                player3.removed = true;
            }
        }
        boats.removeAllElements();
        Game.localPlayer.clipColor = 0;
        Game.localPlayer.clipX = 0;
        Game.localPlayer.clipY = 0;
        Game.localPlayer.clipW = 0;
        Game.localPlayer.clipH = 0;
        Game.localPlayer.clipFull = false;
    }

    /**
     * Removes teamType 2 players; the i-- before i++ re-checks the index the next player shifted
     * into.
     */
    public static void removeDummies() {
        int i = 0;
        while (i < players.size()) {
            Player3 player3 = (Player3) players.elementAt(i);
            if (player3.teamType == 2) {
                players.removeElement(player3);
                i--;
            }
            i++;
        }
    }

    /**
     * Returns the index of the first recyclable, unfinished entry, or the size when none exists.
     * Callers insert at that index, putting the new actor just before that entry, and an index
     * equal to the size appends; every entry must be a non-null Actor2.
     */
    public static int findFreeSlot(ObjectList vector) {
        int size = vector.size();
        for (int i = 0; i < vector.size(); i++) {
            Actor2 effect = (Actor2) vector.elementAt(i);
            if (effect.recyclable && !effect.finished) {
                return i;
            }
        }
        return size;
    }

    /**
     * Each addEffect helper queues an EffectPainter only for the session's own effects or while
     * isSpecialMap allows more; update then promotes the queue into effects.
     */
    public static void addEffectSimple(short effectId, int kind, int x, int y, int duration, byte direction, Player3 owner) {
        if (owner == session || isSpecialMap()) {
            effectQueue.addElement(new EffectPainter(effectId, (byte) kind, x, y, duration, direction, owner));
        }
    }

    /**
     * Same gate as addEffectSimple, for a painter built without a duration.
     */
    public static void addEffectShort(short effectId, int kind, int x, int y, byte direction, Player3 owner) {
        if (owner == session || isSpecialMap()) {
            effectQueue.addElement(new EffectPainter(effectId, (byte) kind, x, y, direction, owner));
        }
    }

    /**
     * Same gate, for a painter that also takes an end point endX, endY.
     */
    public static void addEffectFull(short effectId, int kind, int x, int y, int endX, int endY, byte direction, Player3 owner) {
        if (owner == session || isSpecialMap()) {
            effectQueue.addElement(new EffectPainter(effectId, (byte) kind, x, y, endX, endY, direction, owner));
        }
    }

    /**
     * Queues a painter with a target id, level and a delay of 0; addEffectIndexed passes its own
     * delay instead.
     */
    public static void addEffectSprite(short effectId, int kind, int x, int y, short targetId, byte level, byte direction, Player3 owner) {
        if (owner == session || isSpecialMap()) {
            EffectPainter painter = new EffectPainter(effectId, (byte) kind, x, y, targetId, level, direction, owner, 0);
            effectQueue.addElement(painter);
        }
    }

    /**
     * Builds the same painter as addEffectSprite without the gate or the queue, leaving placement
     * to the caller.
     */
    public static Actor2 createEffect(short effectId, int kind, int x, int y, short targetId, byte level, byte direction, Player3 owner) {
        return new EffectPainter(effectId, (byte) kind, x, y, targetId, level, direction, owner, 0);
    }

    public static void addEffectIndexed(short effectId, int kind, int x, int y, short targetId, byte level, byte direction, Player3 owner, int delay) {
        if (owner == session || isSpecialMap()) {
            EffectPainter painter = new EffectPainter(effectId, (byte) kind, x, y, targetId, level, direction, owner, delay);
            effectQueue.addElement(painter);
        }
    }

    /**
     * Skill animations skip the isSpecialMap gate and go straight to effectQueue, as do queueSpawn
     * and queueAction.
     */
    public static void queueSkill(SkillCast skill, Player3 caster, ObjectList targets) {
        effectQueue.addElement(new BattleAnimation(skill.id, 0, caster, targets));
    }

    /**
     * Wraps one spawn entry in a list and queues it with skill id -1 at x, y.
     */
    public static void queueSpawn(short effectId, Player3 caster, SpawnEntry entry, int x, int y) {
        ObjectList entries = new ObjectList();
        entries.addElement(entry);
        effectQueue.addElement(new BattleAnimation(-1, 0, caster, entries, x, y));
    }

    public static void queueAction(SkillCast skill, Player3 caster) {
        effectQueue.addElement(new BattleAnimation(skill, caster, skill.targetX, skill.targetY, skill.level));
    }

    /**
     * Places a message in numbers at findFreeSlot's index; the other addMessage helpers do the
     * same with other Message constructors.
     */
    public static void addMessage(String message, int x, int y, byte colour) {
        Message m = new Message(message, x, y, colour);
        int i = findFreeSlot(numbers);
        if (i == numbers.size()) {
            numbers.addElement(m);
        } else {
            numbers.insertElementAt(m, i);
        }
    }

    public static void addMessageWithSprite(String text, int x, int y, byte type, Sprite sprite, int tick) {
        Message m = new Message(text, x, y, type, sprite, tick);
        int i = findFreeSlot(numbers);
        if (i == numbers.size()) {
            numbers.addElement(m);
        } else {
            numbers.insertElementAt(m, i);
        }
    }

    public static void addMessageInts(int x, int y, int endX, int tick, byte life) {
        Message m = new Message(x, y, endX, tick, life);
        int i = findFreeSlot(numbers);
        if (i == numbers.size()) {
            numbers.addElement(m);
        } else {
            numbers.insertElementAt(m, i);
        }
    }

    /**
     * Returns an unqueued painter with kind 0 and a null owner, whatever kind and owner are
     * passed.
     */
    public static Actor2 createEffectSimple(short effectId, int kind, int x, int y, byte direction, Player3 owner) {
        return new EffectPainter(effectId, (byte) 0, x, y, direction, null);
    }

    public static Actor2 createEffectRaw(short effectId, int kind, int x, int y, int endX, int endY) {
        return new EffectPainter(effectId, (byte) kind, x, y, endX, endY, (byte) 0, null);
    }

    /**
     * Returns a painter with fixed id 144, kind 1 and duration 2300 at x, y; the other arguments
     * are not read.
     */
    public static Actor2 createEffectBig(short effectId, int kind, int x, int y, int duration, byte direction, Player3 owner) {
        return new EffectPainter((short) 144, (byte) 1, x, y, 2300, (byte) 0, null);
    }

    /**
     * Turns the rain scene off, discards the drops and clears visibleInWeather on every player.
     */
    public static void clearRain() {
        weatherMode = (byte) 0;
        rainDrops.removeAllElements();
        for (int i = 0; i < players.size(); i++) {
            Player3 player3 = (Player3) players.elementAt(i);
            if (player3.visibleInWeather) {
                player3.visibleInWeather = false;
            }
        }
    }

    /**
     * Creates Display.height / 10 drops, 32 on a 320 px display, each given speed, size, colour
     * and style by initRainDrop; positions are set when update wraps a drop past the left edge.
     */
    public static void startRain() {
        int count = Display.height / 10;
        weatherMode = (byte) 1;
        rainDrops.removeAllElements();
        for (int m = 0; m < count; m++) {
            Particle drop = new Particle();
            initRainDrop(drop);
            rainDrops.addElement(drop);
        }
    }

    /**
     * Gives a leftward speed from nextInRange(25, 35), a width from nextInRange(16, 30) and a
     * height of half a nextInRange(2, 7) value, plus one of two colours, the second when
     * nextInt(4) is 3. Drops inside the central band take their style from nextInt(4) instead of
     * nextInt(10), so more of them get the painted styles 0 and 1.
     */
    private static Particle initRainDrop(Particle drop) {
        drop.dx = -Rng.nextInRange(25, 35);
        drop.width = Rng.nextInRange(16, 30);
        drop.height = Rng.nextInRange(2, 7) / 2;
        drop.color = -806463;
        if (Rng.nextInt(4) == 3) {
            drop.color = -985749;
        }
        if (drop.y >= ((Display.height / 4) * 3) - rainSpacing - 12 && drop.y <= ((Display.height / 4) * 3) + rainSpacing + 12) {
            drop.style = Rng.nextInt(4);
        } else {
            drop.style = Rng.nextInt(10);
        }
        return drop;
    }

    /**
     * Any mode change cancels dragging and zeroes the offsets. A non-zero mode also records
     * wasInMode, drops cursorTarget and the centre command, sets the settings and mode-action soft
     * keys, and aims the viewport at the session so dragStart begins at that target.
     */
    public final void setMode(byte newMode) {
        mode = newMode;
        dragging = false;
        dragOffsetX = 0;
        dragOffsetY = 0;
        if (mode != 0) {
            wasInMode = true;
            cursorTarget = null;
            centerCommand = null;
            leftCommand = this.settingsButton;
            rightCommand = this.modeActionButton;
            viewport.moveTo(session.posX - (Display.width / 2), session.posY - ((Display.height / 3) << 1));
            dragStartX = viewport.targetX;
            dragStartY = viewport.targetY;
        }
    }

    /**
     * While true, update in mode 0 leaves the camera where it is.
     */
    public static void setSuspended(boolean special) {
        suspended = special;
    }

    /**
     * Adds a blood particle jittered by up to 2 px, skipped on low-end devices or once more than
     * 100 exist. Lifetime comes from 15 to 25 under 50 particles and 8 to 15 above, and the
     * variant is effect % 2.
     */
    public static void spawnParticle(byte type, int x, int y, int style, byte effect) {
        if (!Game.lowEndDevice && particles.size() <= 100) {
            Particle pt = new Particle(x + Rng.nextSigned(2), y + Rng.nextSigned(2));
            pt.kind = 0;
            pt.variant = effect % 2;
            if (particles.size() < 50) {
                pt.lifetime = Rng.nextInRange(15, 25);
            } else {
                pt.lifetime = Rng.nextInRange(8, 15);
            }
            pt.style = style;
            particles.addElement(pt);
        }
    }

    /**
     * Queues effect 157 at (world, effect) with id as direction and a null owner through
     * addEffectShort.
     */
    public static void spawnHit(short type, int world, int effect, int id) {
        addEffectShort((short) 157, 0, world, effect, (byte) id, null);
    }

    /**
     * Appends an Event at x, y to the shared eventQueue.
     */
    public static void queueEvent(int x, int y) {
        eventQueue.addElement(new Event(x, y));
    }

    /**
     * Sends the text through sendPlayerName, the same call the name-sending commands use.
     */
    public static void sendChat(String text) {
        Network.getInstance().sendPlayerName(text);
    }

    /**
     * Opens a conversation with the named player, adds a second one tagged as friend when
     * FriendsScreen lists the name under 1, records the name with Friend.add, then shows the
     * message screen.
     */
    public static void sendWhisper(String text) {
        Game.messageScreen.addConversation(text, "", "", (byte) 0, true);
        if (FriendsScreen.contains(1, text)) {
            Game.messageScreen.addConversation(text, "", Strings.friendTag, (byte) 0, true);
        }
        Friend.add(-1, (byte) 2, text, "", 0, 0);
        Game.messageScreen.open(Game.localPlayer);
    }

    /**
     * forceHide hides every layer; otherwise layers 0, 1 and 2 follow allowMonsters, allowSelf and
     * allowPartner, and any other layer value is shown.
     */
    public static boolean isLayerHidden(byte layer) {
        if (forceHide) {
            return true;
        }
        if (layer == (byte) 0 && !allowMonsters) {
            return true;
        }
        if (layer == (byte) 1 && !allowSelf) {
            return true;
        }
        if (layer == (byte) 2 && !allowPartner) {
            return true;
        }
        return false;
    }

    /**
     * Maps 100 and 101 pass true as the third viewport.moveTo argument for drag positions.
     */
    private static boolean isSpecialLevel() {
        return Game.tileMap.mapId == 100 || Game.tileMap.mapId == 101;
    }

    /**
     * Keeps the current target when it is interactable; otherwise returns the first player in list
     * order, not distance order, that is not removed, is interactable and lies within 160 px of
     * the session, or -1 when none does.
     */
    public static short findNearestPlayerId() {
        if (target == null || target.interactable <= 0) {
            for (int i = 0; i < players.size(); i++) {
                Player3 player3 = (Player3) players.elementAt(i);
                if (!(player3.removed || player3.interactable <= 0 || Player3.distance(session.posX, session.posY, player3.posX, player3.posY) > 160)) {
                    return player3.entityId;
                }
            }
            return -1;
        }
        return target.entityId;
    }

    /**
     * Queues a Codec animation that update removes once it reports done.
     */
    public static void addSprite(short effectId, int id, int playerScore) {
        sprites.addElement(new Codec(effectId, id, playerScore));
    }

    /**
     * Finds a pending move by id and kind, ignoring entries flagged removed.
     */
    public static ParticleEffect findObj(short id, byte type) {
        for (int i = 0; i < objMoves.size(); i++) {
            ParticleEffect effect = (ParticleEffect) objMoves.elementAt(i);
            if (!effect.removed && effect.id == id && effect.kind == type) {
                return effect;
            }
        }
        return null;
    }

    /**
     * Linear search of players by entityId alone, skipping null entries; returns the first match
     * or null.
     */
    public static Player3 findPlayerById(short id) {
        for (int i = 0; i < players.size(); i++) {
            Player3 o = (Player3) players.elementAt(i);
            if (o != null && o.entityId == id) {
                return o;
            }
        }
        return null;
    }

    /**
     * Nulls every shared list and reference and zeroes the flags; several flags end false here
     * although initStatics starts them true, such as lockChat, showHud, showNames, allowSelf,
     * allowPartner and allowMonsters. Until initStatics runs again, any method that touches the
     * lists fails on null.
     */
    public static void clears() {
        session = null;
        target = null;
        selected = null;
        focusPlayer = null;
        players = null;
        effectQueue = null;
        effects = null;
        numbers = null;
        boats = null;
        objMoves = null;
        objFires = null;
        sprites = null;
        activeFg = null;
        defaultFg = null;
        hud = null;
        shopButton = null;
        unusedLabel = null;
        chatSendButton = null;
        markedCount = 0;
        dragging = false;
        suspended = false;
        spectating = false;
        dragOffsetX = 0;
        dragOffsetY = 0;
        dragStartX = 0;
        dragStartY = 0;
        dragTimer = 0;
        pendingMode = 0;
        mapOverlay = null;
        overlayLayer = null;
        mode = (byte) 0;
        cursorTarget = null;
        wasInMode = false;
        pendingReset = false;
        lockChat = false;
        eventQueue = null;
        levelId = 0;
        prevLevelId = 0;
        countdown = 0;
        yOffset = 0;
        bossEffects = null;
        showHud = false;
        showMinimap = false;
        showNames = false;
        fastMode = false;
        allowSelf = false;
        allowPartner = false;
        forceHide = false;
        allowMonsters = false;
        debugView = false;
        flagE = false;
        flagF = false;
        flagG = false;
        flagH = false;
        pendingEffect = null;
        flagJ = false;
        weatherMode = (byte) 0;
        shakeX = 0;
        shakeY = 0;
        rainDrops = null;
        rainSpacing = 0;
        effectCount = 0;
        tutorialTicks = 0;
        particles = null;
    }
}
